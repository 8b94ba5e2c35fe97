package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a like or unlike of one on-feet style photo, posted as JSON to .../api/Image/Like;
 * like=true adds the user's like, like=false removes it.
 */
public class OnFeetImageLikeRequestModel {

    /**
     * The ids go out as JSON numbers and the keys are camel case, unlike the snake_case bodies of
     * the cart and coin requests.
     */
    @SerializedName("imageId")
    private int imageId;
    @SerializedName("userId")
    private int userId;
    @SerializedName("platform")
    private String platform;
    @SerializedName("like")
    private boolean like;

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setLike(boolean like) {
        this.like = like;
    }
}
