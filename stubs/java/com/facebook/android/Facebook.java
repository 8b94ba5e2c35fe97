// Stand-in for the old Facebook Android SDK (com.facebook.android, 3.x and before): Facebook, the
// session object. Facebook's sign-in and Graph API can't be had here: authorize answers the
// listener's onError at once, no access token is ever held, and request answers what the Graph API
// answers a call without a valid token (an OAuthException, code 190).
package com.facebook.android;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

    private static final String TAG = "Facebook";

    /** WebViewClient.ERROR_CONNECT: the dialog could not reach Facebook. */
    private static final int ERROR_CONNECT = -6;
    private static final String OAUTH_URL = "https://m.facebook.com/dialog/oauth";

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    private final String appId;
    private String accessToken;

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
        listener.onError(new DialogError("Facebook sign-in is not available", ERROR_CONNECT,
                OAUTH_URL + "?client_id=" + appId));
    }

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
        String token = parameters == null ? null : parameters.getString("access_token");
        if (token == null) {
            token = accessToken;
        }
        JSONObject error = new JSONObject();
        try {
            error.put("message", token == null
                    ? "An active access token must be used to query information about the current user."
                    : "Invalid OAuth access token.");
            error.put("type", "OAuthException");
            error.put("code", token == null ? 2500 : 190);
            return new JSONObject().put("error", error).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
