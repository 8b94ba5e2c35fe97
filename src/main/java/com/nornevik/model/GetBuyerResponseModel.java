/*
 * Gson maps a buyer record into this class: ids, user name, email, device type and token. It also
 * holds nested Address and Platform objects, and the Platform carries a double commissionRate.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetBuyerResponseModel implements Serializable {

    @SerializedName("id")
    public int id;
    @SerializedName("userName")
    public String userName;
    @SerializedName("platformId")
    public int platformId;
    @SerializedName("platformUserId")
    public int platformUserId;
    @SerializedName("email")
    public String email;
    @SerializedName("deviceType")
    public int deviceType;
    @SerializedName("deviceToken")
    public String deviceToken;
    @SerializedName("address")
    public Address address;
    @SerializedName("platform")
    public Platform platform;

    /**
     * Platform and Address are non-static inner classes, so each instance holds a reference to its
     * enclosing GetBuyerResponseModel and cannot be created without one.
     */
    public class Platform implements Serializable {
        @SerializedName("id")
        public int id;
        @SerializedName("platformKixifyId")
        public String platformKixifyId;
        @SerializedName("platformName")
        public String platformName;
        /**
         * commissionRate is a double, so arithmetic on it carries binary floating-point rounding,
         * and a rate such as 0.1 is not held exactly.
         */
        @SerializedName("commissionRate")
        public double commissionRate;
    }

    public class Address implements Serializable {

        /**
         * This Address has an id of its own and camelCase names, unlike the capitalised
         * BuyerRequestModel.Address, so the two types are not interchangeable.
         */
        @SerializedName("id")
        public int id;
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("street1")
        public String street1;
        @SerializedName("street2")
        public String street2;
        @SerializedName("city")
        public String city;
        @SerializedName("stateName")
        public String stateName;
        @SerializedName("stateId")
        public int stateId;
        @SerializedName("countryId")
        public int countryId;
        @SerializedName("countryIsoCode2")
        public String countryIsoCode2;
        @SerializedName("countryIsoCode3")
        public String countryIsoCode3;
        @SerializedName("postalCode")
        public String postalCode;
        @SerializedName("phoneNumber")
        public String phoneNumber;
        @SerializedName("countryName")
        public String countryName;
    }
}
