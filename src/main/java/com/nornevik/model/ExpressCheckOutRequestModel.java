/*
 * Builds the body for checkout and tax calculation. A caller fills the shipping and buyer fields
 * through setters, creates an Item from this instance and sets it. A JSON serializer then writes
 * the private fields under their @SerializedName keys. Nothing here checks the values; the object
 * only carries them.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of "app/cart/expresscheckout" and "app/cart/taxes": the shipping address, the buyer and the
 * one item bought. Country and province are ids; the item is the listing nid and its size offer id.
 */
public class ExpressCheckOutRequestModel implements Serializable {

    @SerializedName("primary_email")
    private String primary_email;
    @SerializedName("first_name")
    private String first_name;
    @SerializedName("last_name")
    private String last_name;
    @SerializedName("company")
    private String company;
    @SerializedName("street1")
    private String street1;
    @SerializedName("street2")
    private String street2;
    @SerializedName("city")
    private String city;
    /**
     * Primitive ints default to 0, so a country or province never set is sent as 0 rather than
     * left null like an unset string field.
     */
    @SerializedName("country")
    private int country;
    @SerializedName("province")
    private int province;
    @SerializedName("postal_code")
    private String postal_code;
    @SerializedName("phone")
    private String phone;
    @SerializedName("comments")
    private String comments;
    /**
     * The buyer id is an int here while BaseHelper keeps the user id as a string, so the caller
     * must convert it; unset, it is 0.
     */
    @SerializedName("kof_uid")
    private int kof_uid;
    @SerializedName("item")
    private Item item;

    public void setPrimary_email(String primary_email) {
        this.primary_email = primary_email;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setStreet1(String street1) {
        this.street1 = street1;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(int country) {
        this.country = country;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setKof_uid(int kof_uid) {
        this.kof_uid = kof_uid;
    }

    public void setItem(Item item) {
        this.item = item;
    }

    /**
     * Inner class: callers create it from a request instance, as express.new Item().
     */
    public class Item implements Serializable {
        /**
         * Both item ids are ints that default to 0, so an Item left unfilled still serializes with
         * zero ids.
         */
        @SerializedName("nid")
        private int nid;
        @SerializedName("size")
        private int size;

        public void setNid(int nid) {
            this.nid = nid;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
