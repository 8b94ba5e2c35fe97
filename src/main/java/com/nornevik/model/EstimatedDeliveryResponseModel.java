package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Answer of "app/product/estimate"; with success 1, data.estimated_delivery holds the delivery
 * window as text ready to show.
 */
public class EstimatedDeliveryResponseModel implements Serializable {

    /**
     * 1 means success. Test it before reading data, since only then is estimated_delivery
     * described as holding the window.
     */
    @SerializedName("success")
    public int success;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public Data data;

    public static class Data implements Serializable {
        @SerializedName("nid")
        public String nid;
        @SerializedName("estimated_delivery")
        public String estimated_delivery;
    }
}
