// Stand-in for Twitter Kit for Android (com.twitter.sdk.android): Callback, told the outcome of a
// sign-in or API call.
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
