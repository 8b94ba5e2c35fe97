/*
 * Gson maps a coin reply into this class: a success value kept as a String, a message and an int
 * coin count.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EarnCoinsResponseModel implements Serializable {

    @SerializedName("success")
    public String success;
    @SerializedName("message")
    public String message;
    @SerializedName("coin")
    public int coin;
}
