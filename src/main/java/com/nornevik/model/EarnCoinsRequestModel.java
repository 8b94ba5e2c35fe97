package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Body of the reward for watching a rewarded video, posted as JSON to the coin service's
 * GlobalUrl.EARN_COINS, e.g. {"user_id":"1","coins":50,"ad_type":"video"}; the answer is an
 * {@link EarnCoinsResponseModel} holding the new balance.
 */
public class EarnCoinsRequestModel implements Serializable {

    @SerializedName("user_id")
    private String user_id;
    /**
     * coins goes out as a JSON number, while user_id goes out as a string, as in the example
     * above.
     */
    @SerializedName("coins")
    private int coins;
    @SerializedName("ad_type")
    private String ad_type;

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public void setAd_type(String ad_type) {
        this.ad_type = ad_type;
    }
}
