/*
 * Receives one order's details from JSON through Gson: money totals, status and dates, tracking
 * data, a nested ShippingAddress and a list of OrderProductItems. Every class here implements
 * Serializable, so the parsed order can be passed whole through Java serialization. Keys missing
 * from the JSON leave the strings, the address and the item list null, while numeric and boolean
 * fields stay at 0 or false.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class OrderDetailsResponseModel implements Serializable {

    @SerializedName("currency")
    public String currency;
    /**
     * This field stays false when the key is missing, so false alone cannot tell an undelivered
     * order from an absent value.
     */
    @SerializedName("delivered")
    public boolean delivered;
    @SerializedName("deliveredDate")
    public String deliveredDate;
    @SerializedName("expectedDelivery")
    public String expectedDelivery;
    @SerializedName("orderCreated")
    public String orderCreated;
    @SerializedName("orderId")
    public int orderId;
    /**
     * The amounts are kept as doubles, exactly as sent; no code here checks that orderSubTotal,
     * orderTax and orderShipping add up to orderTotal.
     */
    @SerializedName("orderShipping")
    public double orderShipping;
    @SerializedName("orderStatus")
    public String orderStatus;
    @SerializedName("orderSubTotal")
    public double orderSubTotal;
    @SerializedName("orderTax")
    public double orderTax;
    @SerializedName("orderTotal")
    public double orderTotal;
    @SerializedName("orderUpdated")
    public String orderUpdated;
    /**
     * ShippingAddress and OrderProductItems implement Serializable, so Java serialization
     * of this object also covers these fields.
     */
    @SerializedName("shippingAddress")
    public ShippingAddress shippingAddress;
    @SerializedName("trackingNumber")
    public String trackingNumber;
    @SerializedName("trackingUrl")
    public String trackingUrl;
    @SerializedName("orderProductItems")
    public List<OrderProductItems> orderProductItems;

    /**
     * ShippingAddress is static, so Gson and callers can create it without an enclosing order
     * instance.
     */
    public static class ShippingAddress implements Serializable {

        @SerializedName("city")
        public String city;
        @SerializedName("company")
        public String company;
        /**
         * countryId and stateId are ints and read as 0 when absent, while the ISO codes and names
         * are kept as strings.
         */
        @SerializedName("countryId")
        public int countryId;
        @SerializedName("countryIsoCode2")
        public String countryIsoCode2;
        @SerializedName("countryIsoCode3")
        public String countryIsoCode3;
        @SerializedName("countryName")
        public String countryName;
        @SerializedName("emailAddress")
        public String emailAddress;
        @SerializedName("firstName")
        public String firstName;
        @SerializedName("lastName")
        public String lastName;
        @SerializedName("phoneNumber")
        public String phoneNumber;
        @SerializedName("postalCode")
        public String postalCode;
        @SerializedName("stateCode")
        public String stateCode;
        @SerializedName("stateId")
        public int stateId;
        @SerializedName("stateName")
        public String stateName;
        @SerializedName("street1")
        public String street1;
        @SerializedName("street2")
        public String street2;
    }

    /**
     * Each OrderProductItems is one entry of orderProductItems, with a line's id, unit price,
     * quantity and size; brand and images are string lists that stay null when their keys are
     * missing.
     */
    public static class OrderProductItems implements Serializable {

        @SerializedName("itemId")
        public int itemId;
        @SerializedName("name")
        public String name;
        @SerializedName("price")
        public double price;
        @SerializedName("qty")
        public int qty;
        @SerializedName("size")
        public String size;
        @SerializedName("sizeId")
        public int sizeId;
        @SerializedName("styleCode")
        public String styleCode;
        @SerializedName("brand")
        public List<String> brand;
        @SerializedName("images")
        public List<String> images;
    }
}
