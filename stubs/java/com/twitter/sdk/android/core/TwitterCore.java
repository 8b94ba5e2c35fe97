// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): TwitterCore. logIn hands the
// sign-in to TwitterAuthClient; Twitter's sign-in service can't be had here, so the answer comes only
// when an authorisation result is fed back through TwitterLoginButton.onActivityResult.
package com.twitter.sdk.android.core;

import android.app.Activity;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterCore {

    private static TwitterCore instance;

    private TwitterCore() {
    }

    public static synchronized TwitterCore getInstance() {
        // Twitter Kit throws here until Twitter is initialised; this stub never does.
        if (instance == null) {
            instance = new TwitterCore();
        }
        return instance;
    }

    public void logIn(Activity activity, Callback<TwitterSession> callback) {
        new TwitterAuthClient().authorize(activity, callback);
    }
}
