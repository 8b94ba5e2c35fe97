/*
 * Gson maps a paged list of style images into this class: a message, a boolean success, and Data
 * holding Images entries with count and totalPages. Each Images entry is what the like, share and
 * image-click listeners receive. It carries image URLs, the owner, sku, likes and the userLike
 * flag.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyStyleResponseModel implements Serializable {

    @SerializedName("message")
    public String message;
    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("images")
        public List<Images> images;
        /**
         * count and totalPages are taken from the reply as given, and nothing here relates them to
         * images.size().
         */
        @SerializedName("count")
        public int count;
        @SerializedName("totalPages")
        public int totalPages;
    }

    public static class Images implements Serializable {
        /**
         * eventId is an int here but a String in AddYourStyleResponseModel.Data.
         */
        @SerializedName("eventId")
        public int eventId;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("shoeImage")
        public String shoeImage;
        @SerializedName("thumbUrl")
        public String thumbUrl;
        @SerializedName("username")
        public String username;
        @SerializedName("sku")
        public String sku;
        @SerializedName("platform")
        public int platform;
        /**
         * likes and userLike are separate fields, so changing one locally does not update the
         * other.
         */
        @SerializedName("likes")
        public int likes;
        @SerializedName("created")
        public String created;
        @SerializedName("deviceType")
        public int deviceType;
        @SerializedName("id")
        public int id;
        @SerializedName("profileUrl")
        public String profileUrl;
        @SerializedName("title")
        public String title;
        @SerializedName("userLike")
        public boolean userLike;
    }
}
