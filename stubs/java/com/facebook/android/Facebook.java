// Stand-in for the old Facebook Android SDK (com.facebook.android, 3.x and before): Facebook, the
// session object. Facebook's sign-in and Graph API can't be had here: authorize answers the
// listener's onError at once, no access token is ever held, and request answers what the Graph API
// answers a call without an access token (an OAuthException, code 2500).
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    private static final String TAG = "Facebook";

    private static final String NO_TOKEN_ERROR = "{\"error\":{\"message\":\"An active access token must be"
            + " used to query information about the current user.\",\"type\":\"OAuthException\",\"code\":2500}}";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;

    public Facebook(String appId) {
        if (appId == null) {
            throw new IllegalArgumentException("You must specify your application ID when instantiating "
                    + "a Facebook object. See README for details.");
        }
        this.appId = appId;
    }

    public void authorize(Activity activity, String[] permissions, int activityCode,
                          DialogListener listener) {
        Log.d(TAG, "Facebook sign-in is not available here (app " + appId + ")");
        listener.onError(new DialogError("Facebook sign-in is not available"));
    }

    /** Always null: no sign-in ever completes. */
    public String getAccessToken() {
        return null;
    }

    /** Ends the session; answers "true" as the old SDK's logout did. */
    String logout() {
        return "true";
    }

    public String request(String graphPath, Bundle parameters, String httpMethod)
            throws IOException, MalformedURLException {
        return NO_TOKEN_ERROR;
    }
}
