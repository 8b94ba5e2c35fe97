/*
 * Gson maps a country list into this class: an int success, a message, and the data array read
 * into countryDataList as pairs of id and name.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CountryResponseModel implements Serializable {

    @SerializedName("success")
    public int success;
    @SerializedName("message")
    public String message;
    /**
     * The field name differs from its JSON key, data, and only the SerializedName annotation links
     * the two.
     */
    @SerializedName("data")
    public ArrayList<CountryData> countryDataList;

    public class CountryData implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
    }
}
