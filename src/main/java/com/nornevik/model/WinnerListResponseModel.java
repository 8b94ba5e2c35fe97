/*
 * Maps one page of contest winners from JSON via Gson: the status fields, paging by page, perpage
 * and total_items, and a list of Data entries. Each entry gives a contest's id, name, start, end
 * and winner dates, an image, a flag, a winner string, and is_ads and is_external markers. All
 * classes are Serializable.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WinnerListResponseModel implements Serializable {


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
    @SerializedName("total_items")
    public int total_items;
    @SerializedName("data")
    public List<Data> data;

    public static class Data implements Serializable{

        @SerializedName("cont_enddate")
        public String cont_enddate;
        @SerializedName("cont_startdate")
        public String cont_startdate;
        @SerializedName("contest_name")
        public String contest_name;
        @SerializedName("flag")
        public String flag;
        /**
         * id is an int here, while WinnerList keeps its id as a String, so moving values between
         * the two needs a conversion.
         */
        @SerializedName("id")
        public int id;
        @SerializedName("image")
        public String image;
        @SerializedName("is_ads")
        public int is_ads;
        @SerializedName("is_external")
        public int is_external;
        @SerializedName("winner")
        public String winner;
        @SerializedName("winner_date")
        public String winner_date;
    }
}
