/*
 * Gson maps one page of contests into this class. It holds an int success code, msg and error, the
 * paging fields page, perpage and total_items, and Data entries with name, image, dates, winner
 * and flags.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FreeKicksModel implements Serializable {

    @SerializedName("success")
    public int success;
    @SerializedName("msg")
    public String msg;
    @SerializedName("error")
    public String error;
    /**
     * Paging values are stored as received, and nothing here checks that data holds at most
     * perpage entries or works out a page count from total_items.
     */
    @SerializedName("page")
    public int page;
    @SerializedName("perpage")
    public int perpage;
    @SerializedName("total_items")
    public int total_items;
    @SerializedName("data")
    public List<Data> data;

    /**
     * Data has the same fields as EnteredDataResponseModel.Data minus the three coin fields.
     */
    public static class Data implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("is_external")
        public int is_external;
        @SerializedName("contest_name")
        public String contest_name;
        @SerializedName("image")
        public String image;
        @SerializedName("cont_startdate")
        public String cont_startdate;
        @SerializedName("cont_enddate")
        public String cont_enddate;
        @SerializedName("winner_date")
        public String winner_date;
        @SerializedName("winner")
        public String winner;
        @SerializedName("is_ads")
        public int is_ads;
        /**
         * open is a String while flag is an int, and both are stored as received without
         * interpretation.
         */
        @SerializedName("open")
        public String open;
        @SerializedName("flag")
        public int flag;
    }
}
