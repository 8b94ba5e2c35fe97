/*
 * Maps one page of search results from JSON via Gson: the status fields error, msg and success,
 * the paging fields page, perpage, total and total_events, and a list of Data entries. Each entry
 * describes an item by id, title, slug, style code and event date, along with several image
 * variants, two link strings, and a Prices record with canada, usa and world amounts. All classes
 * are Serializable.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SearchResponseModel implements Serializable {


    @SerializedName("error")
    public String error;
    @SerializedName("msg")
    public String msg;
    @SerializedName("page")
    public int page;
    @SerializedName("perpage")
    public int perpage;
    @SerializedName("success")
    public int success;
    /**
     * total and total_events are separate JSON keys, and both are kept; each is 0 if its key is
     * missing.
     */
    @SerializedName("total")
    public int total;
    @SerializedName("total_events")
    public int total_events;
    @SerializedName("data")
    public List<Data> data;

    public static class Data implements Serializable {

        @SerializedName("event_date")
        public String event_date;
        @SerializedName("id")
        public int id;
        @SerializedName("image")
        public String image;
        /**
         * is_ads and is_external are ints rather than booleans, and they read 0 when their keys
         * are absent.
         */
        @SerializedName("is_ads")
        public int is_ads;
        @SerializedName("is_external")
        public int is_external;
        @SerializedName("kof_link")
        public String kof_link;
        @SerializedName("kxf_link")
        public String kxf_link;
        @SerializedName("master_image")
        public String master_image;
        @SerializedName("prices")
        public Prices prices;
        @SerializedName("slug")
        public String slug;
        @SerializedName("style_code")
        public String style_code;
        @SerializedName("thumb_ipad_master_image")
        public String thumb_ipad_master_image;
        @SerializedName("thumb_iphone_master_image")
        public String thumb_iphone_master_image;
        @SerializedName("title")
        public String title;
    }

    public static class Prices implements Serializable {

        @SerializedName("canada")
        public double canada;
        @SerializedName("usa")
        public double usa;
        @SerializedName("world")
        public double world;
    }
}
