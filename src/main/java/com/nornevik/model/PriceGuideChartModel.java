/*
 * Carries price-guide chart data parsed by Gson: the status fields, then one Data record with a
 * market price, highest and lowest prices, amount and percentage change, and a list of Prices
 * points. Each point gives an average, a highest and a lowest price, a count and three date
 * strings. All classes are Serializable.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PriceGuideChartModel implements Serializable {


    @SerializedName("error")
    public String error;
    @SerializedName("msg")
    public String msg;
    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable{

        @SerializedName("amount_change")
        public double amount_change;
        @SerializedName("highest_price")
        public double highest_price;
        @SerializedName("lowest_price")
        public double lowest_price;
        @SerializedName("market_price")
        public double market_price;
        @SerializedName("percentage_change")
        public double percentage_change;
        /**
         * The chart points are kept in JSON order; nothing here sorts them by date or item_date.
         */
        @SerializedName("prices")
        public List<Prices> prices;
    }

    public static class Prices implements Serializable{

        @SerializedName("average_price")
        public double average_price;
        @SerializedName("count")
        public int count;
        @SerializedName("created")
        public String created;
        @SerializedName("date")
        public String date;
        @SerializedName("highest_price")
        public double highest_price;
        @SerializedName("item_date")
        public String item_date;
        @SerializedName("lowest_price")
        public double lowest_price;
    }
}
