/*
 * Gson maps one event page into this class: an int success, msg and error around a Data record and
 * a Related block. Data holds the event text, date, flags, prices, style code, several link
 * strings, images and brand Type entries. Related holds a total and Items, each with its own
 * Prices. The snake_case JSON keys reach the camelCase fields through SerializedName.
 */
package com.nornevik.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoadEventResponseModel implements Serializable {

    @Expose
    @SerializedName("success")
    public int success;
    @Expose
    @SerializedName("msg")
    public String msg;
    @Expose
    @SerializedName("error")
    public String error;
    @Expose
    @SerializedName("data")
    public Data data;
    @Expose
    @SerializedName("related")
    public Related related;

    public static class Data implements Serializable {
        @Expose
        @SerializedName("id")
        public int id;
        /**
         * isExternal, showBuyLinks, isAds and userWant are int flags, so a missing key reads 0.
         */
        @Expose
        @SerializedName("is_external")
        public int isExternal;
        @Expose
        @SerializedName("show_buy_links")
        public int showBuyLinks;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("description")
        public String description;
        @Expose
        @SerializedName("event_date")
        public String eventDate;
        @Expose
        @SerializedName("wants")
        public int wants;
        @Expose
        @SerializedName("is_ads")
        public int isAds;
        /**
         * prices is a structured Prices object while price is a plain String, and the two are
         * filled independently from different keys.
         */
        @Expose
        @SerializedName("prices")
        public Prices prices;
        @Expose
        @SerializedName("style")
        public String style;
        @Expose
        @SerializedName("style_code")
        public String styleCode;
        @Expose
        @SerializedName("price")
        public String price;
        /**
         * Link fields are kept as raw Strings with no URL parsing, so a null or empty value
         * reaches the caller unchanged.
         */
        @Expose
        @SerializedName("uri")
        public String uri;
        @Expose
        @SerializedName("kxf_link")
        public String kxfLink;
        @Expose
        @SerializedName("kof_link")
        public String kofLink;
        @Expose
        @SerializedName("ebay_buy_link\u200f")
        public String ebayBuyLink;
        @Expose
        @SerializedName("kixify_buy_link")
        public String kixifyBuyLink;
        @Expose
        @SerializedName("search_ebay")
        public String searchEbay;
        @Expose
        @SerializedName("search_kixify")
        public String searchKixify;
        @Expose
        @SerializedName("master_image")
        public String masterImage;
        @Expose
        @SerializedName("images")
        public List<String> images;
        /**
         * type is a list of Type brand entries, each an id and brand name, rather than a single
         * value.
         */
        @Expose
        @SerializedName("type")
        public List<Type> type;
        @Expose
        @SerializedName("user_want")
        public int userWant;
    }

    public static class Related implements Serializable {
        @Expose
        @SerializedName("total")
        public int total;
        @Expose
        @SerializedName("items")
        public List<Items> items;
    }

    public static class Type implements Serializable {
        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("brand_name")
        public String brandName;
    }

    /**
     * Prices is shared by Data and Items, and its double fields read 0.0 when a region key is
     * absent.
     */
    public static class Prices implements Serializable {
        @Expose
        @SerializedName("world")
        public double world;
        @Expose
        @SerializedName("usa")
        public double usa;
        @Expose
        @SerializedName("canada")
        public double canada;
    }

    /**
     * Items is a reduced event summary holding an id, external flag, title, date, image and
     * Prices.
     */
    public static class Items implements Serializable {
        @Expose
        @SerializedName("id")
        public int id;
        @Expose
        @SerializedName("is_external")
        public int isExternal;
        @Expose
        @SerializedName("title")
        public String title;
        @Expose
        @SerializedName("event_date")
        public String eventDate;
        @Expose
        @SerializedName("image")
        public String image;
        @Expose
        @SerializedName("prices")
        public Prices prices;
    }
}
