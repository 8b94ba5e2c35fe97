/*
 * Gson maps a brand list into this class: an int success code, msg and error strings, and Data
 * entries, each with an id, brand_name, a String checked value and subtypes.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BrandTypeModel {

    @SerializedName("success")
    public int success;
    @SerializedName("msg")
    public String msg;
    @SerializedName("error")
    public String error;
    @SerializedName("data")
    public List<Data> data;


    public static class Data {
        @SerializedName("id")
        public int id;
        @SerializedName("brand_name")
        public String brand_name;
        @SerializedName("checked")
        public String checked;
        @SerializedName("subtypes")
        public List<Subtypes> subtypes;
    }

    /**
     * Subtypes declares no fields, so Gson builds an empty object for each subtypes element and
     * drops whatever that element contained.
     */
    public static class Subtypes {
    }
}
