// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): User, a Twitter account as the
// API describes it.
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String screenName;
    public final String profileImageUrl;

    public User(long id, String screenName, String profileImageUrl) {
        this.id = id;
        this.screenName = screenName;
        this.profileImageUrl = profileImageUrl;
    }

    public long getId() {
        return id;
    }
}
