// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): TwitterAuthClient. Twitter's
// authorisation screen can't be had here, so authorize shows none and keeps the sign-in pending (a
// newer one replaces it); onActivityResult answers it from an authorisation result: RESULT_OK with
// the token extras ("tk", "ts", "user_id", "screen_name") signs in, anything else fails.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    private static final String TAG = "TwitterAuthClient";

    /** The request code of Twitter's authorisation result. */
    public static final int AUTH_REQUEST_CODE = 140;

    private static Callback<TwitterSession> pending;

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        // A null or finishing activity fails the callback here, whereas Twitter Kit throws on null
        // and only logs when finishing.
        if (activity == null || activity.isFinishing()) {
            callback.failure(new TwitterException("Cannot authorize, activity is finishing."));
            return;
        }
        Callback<TwitterSession> replaced;
        synchronized (TwitterAuthClient.class) {
            replaced = pending;
            pending = callback;
        }
        // Twitter Kit keeps the earlier sign-in and fails the newer one; this stub fails the
        // earlier.
        if (replaced != null) {
            // no result came for the earlier sign-in; a new one takes its place
            replaced.failure(new TwitterException("Authorize failed, a newer request took its place."));
        }
        Log.d(TAG, "Twitter sign-in is not available here; waiting for an authorisation result");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != AUTH_REQUEST_CODE) {
            return;
        }
        Callback<TwitterSession> callback;
        synchronized (TwitterAuthClient.class) {
            callback = pending;
            pending = null;
        }
        if (callback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null
                && data.getStringExtra("ts") != null) {
            callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0),
                    data.getStringExtra("screen_name"))));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            callback.failure(new TwitterException("Authorize failed, request was canceled."));
        } else {
            callback.failure(new TwitterException("Authorize failed."));
        }
    }
}
