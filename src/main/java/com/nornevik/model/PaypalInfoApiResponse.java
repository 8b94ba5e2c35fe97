/*
 * Gson reads a PayPal info reply into private fields: a success code, a message, and a nested data
 * object with a paypal_type, a url and a post_data object. Callers reach these values only through
 * the getters and setters, while Gson fills the fields directly by reflection and does not use the
 * accessors.
 */
package com.nornevik.model;

import com.google.gson.annotations.SerializedName;

public class PaypalInfoApiResponse {


    @SerializedName("data")
    private data data;
    @SerializedName("message")
    private String message;
    @SerializedName("success")
    private int success;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public data getData() {
        return data;
    }

    public void setData(data data) {
        this.data = data;
    }

    /**
     * The data class is a non-static inner class with the same name as the field that holds it, so
     * each instance keeps a reference to an enclosing PaypalInfoApiResponse.
     */
    public class data {

        @SerializedName("paypal_type")
        private String paypal_type;
        @SerializedName("url")
        private String url;
        @SerializedName("post_data")
        private post_data post_data;

        public String getPaypal_type() {
            return paypal_type;
        }

        public void setPaypal_type(String paypal_type) {
            this.paypal_type = paypal_type;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public post_data getPost_data() {
            return post_data;
        }

        public void setPost_data(post_data post_data) {
            this.post_data = post_data;
        }
    }

    public class errors {

        @SerializedName("paypal")
        private String paypal;

        public String getPaypal() {
            return paypal;
        }

        public void setPaypal(String paypal) {
            this.paypal = paypal;
        }
    }

    /**
     * post_data declares no fields, so Gson keeps none of the keys found inside a post_data
     * object.
     */
    public class post_data { }
}
