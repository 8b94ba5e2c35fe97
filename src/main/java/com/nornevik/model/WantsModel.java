/*
 * Maps a wants reply from JSON via Gson: the status fields error, msg and success, a Wants record
 * of estimate, past and upcoming counts, and a list of Data entries with an id, title, image and
 * event date. Only the outer class is Serializable; Wants and Data are not.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WantsModel implements Serializable {


    @SerializedName("error")
    public String error;
    @SerializedName("msg")
    public String msg;
    @SerializedName("success")
    public int success;
    @SerializedName("wants")
    public Wants wants;
    @SerializedName("data")
    public List<Data> data;

    public static class Wants {

        @SerializedName("estimate")
        public int estimate;
        @SerializedName("past")
        public int past;
        @SerializedName("upcoming")
        public int upcoming;
    }

    public static class Data {

        @SerializedName("event_date")
        public String event_date;
        @SerializedName("id")
        public int id;
        @SerializedName("image")
        public String image;
        @SerializedName("title")
        public String title;
    }
}
