// Stand-in for the old Facebook Android SDK (com.facebook.android, 3.x and before): Facebook, the
// session object. Facebook's sign-in page can't be had here: authorize signs in at once, as if the
// person had signed in there as the stand-in account below, and keeps a stand-in access token.
// Signed in, request answers as the Graph API does: "me" the account (id, name), a post a new post
// id; without a sign-in, what it answers a call without an access token (an OAuthException, code
// 2500). logout ends the session.
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    private static final String ACCOUNT_ID = "100000000000007";
    private static final String ACCOUNT_NAME = "Kicks Fan";

    private static final String NO_TOKEN_ERROR = "{\"error\":{\"message\":\"An active access token must be"
            + " used to query information about the current user.\",\"type\":\"OAuthException\",\"code\":2500}}";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;
    private int posts;

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating "
                    + "a Facebook object. See README for details.");
        }
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode,
                          DialogListener listener) {
        accessToken = "stand-in token of app " + appId;
        listener.onComplete(new Bundle());
    }

    /** Null until a sign-in completes. */
    public String getAccessToken() {
        return accessToken;
    }

    /** Ends the session; answers "true" as the old SDK's logout did. */
    String logout() {
        accessToken = null;
        return "true";
    }

    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws IOException, MalformedURLException {
        if (accessToken == null) {
            return NO_TOKEN_ERROR;
        }
        if (graphPath.equals("me")) {
            return "{\"id\":\"" + ACCOUNT_ID + "\",\"name\":\"" + ACCOUNT_NAME + "\"}";
        }
        return "{\"id\":\"" + ACCOUNT_ID + "_" + ++posts + "\"}";
    }
}
