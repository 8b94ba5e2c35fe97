// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): TwitterException, the error a
// failed sign-in or API call reports.
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
