// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): AccountService. Twitter's API can't
// be had here, so verifyCredentials answers the session's own account as the API would, its picture
// on Twitter's image host (pbs.twimg.com, which stubs/hosts sends to the stand-in server).
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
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
            callback.success(new Result<>(new User(session.getUserId(), session.getUserName(),
                    "https://pbs.twimg.com/profile_images/" + session.getUserId() + "/"
                            + session.getUserName() + "_normal.jpg")));
        }
    }
}
