/*
 * Receives one contest's winner details through Gson: the status fields and a Data record with the
 * contest's id, name, start, end and winner dates, an iPhone image, a list of image URLs and a
 * list of Winners. Each winner carries a user id, username, profile image, Twitter handle and
 * email. All classes are Serializable.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WinnerDetailsModel implements Serializable {


    @SerializedName("error")
    public String error;
    @SerializedName("msg")
    public String msg;
    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {

        @SerializedName("id")
        public int id;
        @SerializedName("contest_name")
        public String contest_name;
        @SerializedName("cont_startdate")
        public String cont_startdate;
        @SerializedName("cont_enddate")
        public String cont_enddate;
        @SerializedName("master_iphone_image")
        public String master_iphone_image;
        @SerializedName("winner_date")
        public String winner_date;
        /**
         * This field is declared as ArrayList rather than List, so Gson builds an ArrayList here;
         * it stays null when the key is absent.
         */
        @SerializedName("images")
        public ArrayList<String> images;
        @SerializedName("winners")
        public List<Winners> winners;
    }

    public static class Winners implements Serializable{

        @SerializedName("user_id")
        public int user_id;
        @SerializedName("username")
        public String username;
        @SerializedName("profile_image")
        public String profile_image;
        @SerializedName("twitterhandler")
        public String twitterhandler;
        @SerializedName("email")
        public String email;
    }
}
