/*
 * Maps one page of shop items from JSON through Gson: the status fields, paging values, counts,
 * and a list of Data entries. Each entry has an id, title, images, style code, event date and
 * Prices amounts for canada, usa and world. Some Java names differ from their JSON keys, such as
 * totalEvents for total_events and eventDate for event_date.
 */
package com.nornevik.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ShopModel implements Serializable {


    @Expose
    @SerializedName("error")
    public String error;
    @Expose
    @SerializedName("msg")
    public String msg;
    @Expose
    @SerializedName("page")
    public int page;
    @Expose
    @SerializedName("perpage")
    public int perpage;
    @Expose
    @SerializedName("success")
    public int success;
    @Expose
    @SerializedName("total_events")
    public int totalEvents;
    @Expose
    @SerializedName("data")
    public List<Data> data;
    @Expose
    @SerializedName("count")
    public int count;
    @SerializedName("total")
    public int total;

    public static class Data {

        @Expose
        @SerializedName("event_date")
        public String eventDate;
        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("image")
        public String image;
        @Expose
        @SerializedName("prices")
        public Prices prices;
        @Expose
        @SerializedName("style_code")
        public String styleCode;
        @Expose
        @SerializedName("title")
        public String title;
        @SerializedName("master_image")
        public String master_image;
        @SerializedName("thumb_ipad_master_image")
        public String thumb_ipad_master_image;


    }

    public static class Prices {

        @Expose
        @SerializedName("canada")
        public double canada;
        @Expose
        @SerializedName("usa")
        public double usa;
        @Expose
        @SerializedName("world")
        public double world;
    }
}
