/*
 * Holds a Gson-parsed size and price reply: a default_country, a message, a success code, and a
 * list of Data entries, one for each size. Each entry keeps its prices as strings and nests
 * Shipping and Total_prices, each split into ca, in and us values. Every class is Serializable.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SizeNPriceModel implements Serializable {


    @SerializedName("default_country")
    public String default_country;
    @SerializedName("message")
    public String message;
    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public List<Data> data;

    public static class Data implements Serializable{

        @SerializedName("gender")
        public String gender;
        @SerializedName("headerPos")
        public int headerPos;
        @SerializedName("nid")
        public int nid;
        @SerializedName("oid")
        public String oid;
        /**
         * The prices arrive as strings, so callers must parse them before doing any arithmetic; a
         * missing key gives null, not 0.
         */
        @SerializedName("product_price")
        public String product_price;
        @SerializedName("shipping")
        public Shipping shipping;
        @SerializedName("size")
        public String size;
        @SerializedName("size_price")
        public String size_price;
        @SerializedName("total_price")
        public String total_price;
        @SerializedName("total_prices")
        public Total_prices total_prices;


    }

    public static class Shipping implements Serializable{

        @SerializedName("ca")
        public String ca;
        /**
         * The field named in maps the JSON key in, and Shipping and Total_prices use the same
         * three keys.
         */
        @SerializedName("in")
        public String in;
        @SerializedName("us")
        public String us;
    }

    public static class Total_prices implements Serializable{

        @SerializedName("ca")
        public String ca;
        @SerializedName("in")
        public String in;
        @SerializedName("us")
        public String us;
    }
}
