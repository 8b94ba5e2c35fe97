package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the "app/setting/provinces" request: the country whose provinces are wanted, by its
 * numeric id sent as a string, e.g. {"country_id":"1"}.
 */
public class StateRequestModel implements Serializable {

    /**
     * Kept as a String, so the id is quoted in the JSON: "1", not 1.
     */
    @SerializedName("country_id")
    private String country_id;

    public void setCountry_id(String country_id) {
        this.country_id = country_id;
    }
}
