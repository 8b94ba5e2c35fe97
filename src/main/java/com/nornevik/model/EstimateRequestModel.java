/*
 * Callers fill this write-only request through the setters, and a JSON serializer reads the
 * private fields by their @SerializedName keys, so those keys set the wire format, not the Java
 * names.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the "app/product/estimate" request: the product and where it ships to, as
 * {"nid":"...","location":{"country":"<countryId>","region":"<stateId>"}}.
 */
public class EstimateRequestModel implements Serializable {

    @SerializedName("nid")
    private String nid;
    @SerializedName("location")
    private Location location;

    public void setNid(String nid) {
        this.nid = nid;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Being static, a Location can be created on its own and handed to setLocation, and a field
     * never set stays null.
     */
    public static class Location implements Serializable {
        @SerializedName("country")
        private String country;
        @SerializedName("region")
        private String region;

        public void setCountry(String country) {
            this.country = country;
        }

        public void setRegion(String region) {
            this.region = region;
        }
    }
}
