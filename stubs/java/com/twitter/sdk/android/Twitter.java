// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): Twitter, the kit's entry point for
// API clients.
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterSession;

public class Twitter {

    private Twitter() {
    }

    /**
     * Builds a new client on every call, whereas Twitter Kit keeps one per session.
     */
    public static TwitterApiClient getApiClient(TwitterSession session) {
        return new TwitterApiClient(session);
    }
}
