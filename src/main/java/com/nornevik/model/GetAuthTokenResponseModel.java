/*
 * Gson maps a token reply into this class, holding access_token and its expires_in value as an
 * int.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GetAuthTokenResponseModel implements Serializable {

    @SerializedName("expires_in")
    public int expires_in;

    @SerializedName("access_token")
    public String access_token;
}
