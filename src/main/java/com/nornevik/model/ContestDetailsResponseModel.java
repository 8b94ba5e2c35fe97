/*
 * Gson maps one contest's details into this class: a status envelope of int success, msg and error
 * around a Data record. Data holds contest dates, an image list, coin figures, entry and
 * participant totals, and terms text. It also holds a Current_user block with a user id, profile
 * image, username and entry count.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ContestDetailsResponseModel implements Serializable {

    @SerializedName("success")
    public int success;
    @SerializedName("msg")
    public String msg;
    @SerializedName("error")
    public String error;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("id")
        public int id;
        /**
         * is_external, is_ads, flag and user_exsist are kept as raw ints with no interpretation
         * here, and any missing key reads 0.
         */
        @SerializedName("is_external")
        public int is_external;
        @SerializedName("contest_name")
        public String contest_name;
        /**
         * Start, end and winner dates stay as unparsed Strings, so any date comparison must parse
         * them first.
         */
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
        @SerializedName("master_image")
        public String master_image;
        @SerializedName("images")
        public ArrayList<String> images;
        @SerializedName("flag")
        public int flag;
        @SerializedName("require_coins")
        public int require_coins;
        /**
         * coin_pool is an int and target_coin a String here, the reverse of
         * EnteredDataResponseModel. A non-numeric coin_pool value makes Gson throw
         * JsonSyntaxException while parsing.
         */
        @SerializedName("coin_pool")
        public int coin_pool;
        @SerializedName("target_coin")
        public String target_coin;
        /**
         * SerializedName strings must match the JSON keys character for character, so these keys
         * keep their exact spelling, and changing one would leave its field at 0.
         */
        @SerializedName("user_exsist")
        public int user_exsist;
        @SerializedName("total_enteries")
        public int total_enteries;
        @SerializedName("total_participats")
        public int total_participats;
        @SerializedName("termsandcondition")
        public String termsandcondition;
        @SerializedName("current_user")
        public Current_user current_user;
    }

    /**
     * Current_user is a static nested class, so Gson can create it without an enclosing response
     * object.
     */
    public static class Current_user implements Serializable {
        @SerializedName("user_id")
        public int user_id;
        @SerializedName("profile_image")
        public String profile_image;
        @SerializedName("username")
        public String username;
        @SerializedName("entries")
        public int entries;
    }
}
