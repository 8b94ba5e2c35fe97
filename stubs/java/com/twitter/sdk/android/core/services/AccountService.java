// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): AccountService. Twitter's API can't
// be had here, so verifyCredentials answers failure.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {

    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        if (session == null) {
            callback.failure(new TwitterException("Must have a valid session"));
        } else {
            callback.failure(new TwitterException("Twitter API is not available"));
        }
    }
}
