/*
 * Receives a sales tax reply through Gson: a message, a success code, a list of error strings, and
 * a Data object that pairs a Tax result with a Valid_address. Tax gives the amount, rate, taxable
 * amount, name, id and jurisdiction. Valid_address echoes the delivery street, city and postal
 * code, and holds the country and zone as int ids.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SalesTaxResponseModel implements Serializable {


    @SerializedName("message")
    public String message;
    @SerializedName("success")
    public int success;
    @SerializedName("data")
    public Data data;
    @SerializedName("errors")
    public List<String> errors;

    /**
     * Data, Tax and Valid_address are Serializable, so the whole response can be serialized.
     */
    public static class Data implements Serializable {

        @SerializedName("tax")
        public Tax tax;
        @SerializedName("valid_address")
        public Valid_address valid_address;
    }

    public static class Tax implements Serializable {

        @SerializedName("amount")
        public double amount;
        @SerializedName("id")
        public int id;
        @SerializedName("jurisdiction")
        public String jurisdiction;
        @SerializedName("name")
        public String name;
        /**
         * rate and amount are stored as sent; no code here derives amount from rate times
         * taxable_amount.
         */
        @SerializedName("rate")
        public double rate;
        @SerializedName("taxable_amount")
        public double taxable_amount;
    }

    public static class Valid_address implements Serializable {

        @SerializedName("delivery_city")
        public String delivery_city;
        /**
         * delivery_country and delivery_zone are ints, so they read as 0 when missing from the
         * JSON.
         */
        @SerializedName("delivery_country")
        public int delivery_country;
        @SerializedName("delivery_postal_code")
        public String delivery_postal_code;
        @SerializedName("delivery_street1")
        public String delivery_street1;
        @SerializedName("delivery_street2")
        public String delivery_street2;
        @SerializedName("delivery_zone")
        public int delivery_zone;
    }
}
