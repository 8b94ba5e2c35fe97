/*
 * Gson maps a list of contests into this class under an int success, msg and error envelope. Each
 * Data entry holds the contest name, image, start, end and winner dates, flags and coin
 * requirements.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class EnteredDataResponseModel implements Serializable {

    @SerializedName("success")
    public int success;
    @SerializedName("msg")
    public String msg;
    @SerializedName("error")
    public String error;
    @SerializedName("data")
    public List<Data> data;

    /**
     * Data has every field of FreeKicksModel.Data plus require_coins, coin_pool and target_coin.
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
        @SerializedName("open")
        public String open;
        @SerializedName("flag")
        public int flag;
        @SerializedName("require_coins")
        public int require_coins;
        /**
         * coin_pool is a String and target_coin an int here, the opposite of
         * ContestDetailsResponseModel, so values moved between the two models need converting.
         */
        @SerializedName("coin_pool")
        public String coin_pool;
        @SerializedName("target_coin")
        public int target_coin;
    }

}
