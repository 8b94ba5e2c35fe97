package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Reply to a like or unlike of a style photo: the photo's like state for the user and its new
 * like count, which the list writes back into MyStyleResponseModel.Images.
 */
public class OnFeetLikeResponseModel implements Serializable {

    /**
     * success is a boolean here. The estimate and province replies carry an int instead, so the
     * two kinds cannot be tested alike.
     */
    @SerializedName("success")
    public boolean success;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("id")
        public int id;
        /**
         * The user's like state after the request, to be stored as given rather than toggled.
         */
        @SerializedName("userLike")
        public boolean userLike;
        @SerializedName("likes")
        public int likes;
    }
}
