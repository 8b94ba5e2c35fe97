/*
 * Holds a Gson-parsed list of popular items: the status fields error, msg and success, plus Data
 * entries, each with an id, title, image, style code, event date and a Prices record of canada,
 * usa and world amounts. None of these classes implements Serializable, so they cannot be written
 * with Java serialization.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PopularDataModel {



    @SerializedName("error")
    public String error;
    @SerializedName("msg")
    public String msg;
    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public List<Data> data;

    public static class Data {

        @SerializedName("event_date")
        public String event_date;
        @SerializedName("id")
        public int id;
        @SerializedName("image")
        public String image;
        @SerializedName("prices")
        public Prices prices;
        @SerializedName("style_code")
        public String style_code;
        @SerializedName("title")
        public String title;
    }

    public static class Prices {

        @SerializedName("canada")
        public double canada;
        @SerializedName("usa")
        public double usa;
        @SerializedName("world")
        public double world;
    }


}
