/*
 * Gson maps a reply into this class: a message, a boolean success flag and one Data record. Data
 * describes a single style image entry with its sku, event, device, user, image URL and like count
 * fields.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AddYourStyleResponseModel implements Serializable {

    @SerializedName("message")
    public String message;
    @SerializedName("success")
    public boolean success;
    @SerializedName("data")
    public Data data;

    /**
     * Data is a non-static inner class, so each instance keeps a reference to its enclosing
     * response, and Java serialization of a Data therefore writes that response too.
     */
    public class Data implements Serializable {
        @SerializedName("sku")
        public String sku;
        @SerializedName("description")
        public String description;
        @SerializedName("platform")
        public int platform;
        /**
         * eventId is a String here, while MyStyleResponseModel.Images reads the same key as an
         * int.
         */
        @SerializedName("eventId")
        public String eventId;
        @SerializedName("title")
        public String title;
        @SerializedName("deviceType")
        public int deviceType;
        @SerializedName("deviceToken")
        public String deviceToken;
        @SerializedName("imageUrl")
        public String imageUrl;
        @SerializedName("username")
        public String username;
        @SerializedName("profileUrl")
        public String profileUrl;
        @SerializedName("likes")
        public int likes;
        @SerializedName("created")
        public String created;
        @SerializedName("userId")
        public int userId;
        @SerializedName("id")
        public int id;
    }
}
