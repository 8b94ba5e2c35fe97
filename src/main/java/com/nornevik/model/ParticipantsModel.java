/*
 * Maps one page of a participant list from JSON via Gson: the status fields error, msg and
 * success, the paging values page, perpage and total_items, and a list of Data entries with each
 * user's id, name, profile image and entries count.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ParticipantsModel implements Serializable{


    @SerializedName("error")
    public String error;
    @SerializedName("msg")
    public String msg;
    /**
     * page and perpage stay 0 when their keys are absent.
     */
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

    /**
     * Data implements Serializable, so a model with a non-null data list can be serialized.
     */
    public static class Data implements Serializable {

        @SerializedName("entries")
        public int entries;
        @SerializedName("profile_image")
        public String profile_image;
        @SerializedName("user_id")
        public int user_id;
        @SerializedName("username")
        public String username;
    }
}
