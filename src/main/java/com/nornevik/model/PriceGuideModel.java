/*
 * Maps one page of price-guide results from JSON via Gson: the status fields error, msg and
 * success, paging by page, perpage and total_events, and a list of Data entries. Each entry holds
 * an id, title, image, event date, market price and its amount and percentage change. These
 * classes are not Serializable.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PriceGuideModel {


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
    @SerializedName("total_events")
    public int total_events;
    @SerializedName("data")
    public List<Data> data;

    public static class Data {

        @SerializedName("amount_change")
        public double amount_change;
        @SerializedName("event_date")
        public String event_date;
        @SerializedName("id")
        public int id;
        @SerializedName("image")
        public String image;
        @SerializedName("market_price")
        public double market_price;
        @SerializedName("percentage_change")
        public double percentage_change;
        @SerializedName("title")
        public String title;
    }


}
