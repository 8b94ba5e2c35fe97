/*
 * Gson maps a slider listing into this class. It holds code, count, size, from and total counters,
 * a detail string, and Data entries with an id, link, image, ranking, type, active flag and
 * modification time.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ImageSliderModel implements Serializable {

    @SerializedName("code")
    public int code;
    @SerializedName("count")
    public int count;
    @SerializedName("size")
    public int size;
    @SerializedName("from")
    public int from;
    @SerializedName("total")
    public int total;
    @SerializedName("data")
    public List<Data> data;
    @SerializedName("detail")
    public String detail;

    public static class Data implements Serializable {
        /**
         * time_modified is an int, so a value above 2147483647 makes Gson fail with
         * JsonSyntaxException while parsing the whole reply.
         */
        @SerializedName("time_modified")
        public int time_modified;
        @SerializedName("type")
        public int type;
        @SerializedName("id")
        public String id;
        @SerializedName("link")
        public String link;
        @SerializedName("image")
        public String image;
        @SerializedName("ranking")
        public int ranking;
        @SerializedName("active")
        public boolean active;
        @SerializedName("direction_id")
        public String direction_id;
    }
}
