/*
 * Maps a JSON response with Gson onto an error flag and one nested Data record describing a
 * picture post: its id, like state and count, picture, product SKU, poster, title and timestamp.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class OnFeetDetailResponseModel implements Serializable {


    @SerializedName("data")
    public Data data;

    @SerializedName("error")
    public boolean error;


    /**
     * Data is a non-static inner class, so each instance holds a hidden reference to its enclosing
     * model, and Java serialization writes that enclosing model as well.
     */
    public class Data implements Serializable{


        @SerializedName("id")
        public int id;
        @SerializedName("liked")
        public boolean liked;
        @SerializedName("likes")
        public int likes;
        @SerializedName("picture")
        public String picture;
        @SerializedName("productSKU")
        public String productSKU;
        @SerializedName("profilePicUrl")
        public String profilePicUrl;
        @SerializedName("timestamp")
        public String timestamp;
        @SerializedName("title")
        public String title;
        @SerializedName("userId")
        public String userId;
        @SerializedName("username")
        public String username;
    }
}
