/*
 * Gson maps an order list into this class: a count and Orders entries with id, status, creation
 * time and OrderProductItems. Each of those items holds a name and a single images value.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GetOrderByKofIdResponseModel implements Serializable {

    /**
     * count is read independently of orders, so it need not equal orders.size().
     */
    @SerializedName("count")
    public int count;
    @SerializedName("orders")
    public List<Orders> orders;

    public static class Orders implements Serializable {
        @SerializedName("orderId")
        public int orderId;
        @SerializedName("orderStatus")
        public String orderStatus;
        @SerializedName("orderCreated")
        public String orderCreated;
        @SerializedName("orderProductItems")
        public List<OrderProductItems> orderProductItems;
    }

    public static class OrderProductItems implements Serializable {
        @SerializedName("name")
        public String name;
        /**
         * images is a single String, not a list, so a JSON array under this key would fail to
         * parse.
         */
        @SerializedName("images")
        public String images;
    }
}
