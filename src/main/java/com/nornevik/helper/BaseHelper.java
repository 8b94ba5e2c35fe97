package com.nornevik.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.utills.Debug;
import com.nornevik.utills.GlobalUrl;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.SocketTimeoutException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * What {@link com.nornevik.ui.BaseActivity}, {@link FragmentBase} and
 * {@link com.nornevik.fragments.BaseFragment} share: the API calls answered through
 * {@link OnApiResponse}, the signed-in user kept in the "CURRENT_USER" preferences, the network
 * check and the coins for sharing.
 */
public class BaseHelper {

    private static final String TAG = "BaseHelper";

    /** Connect and response time-out of the API calls, in milliseconds (loopj takes values
     *  under 1000 as its 10 s default). */
    public static int requestTimeoutMillis = 30 * 1000;

    // ------------------------------------------------------------------ API calls

    /** POST of form parameters; the answer goes to {@code listener} under {@code requestCode}. */
    public static void getData(Context context, OnApiResponse listener, int requestCode, String url,
                               RequestParams params) {
        Debug.i(TAG, "POST " + url + " " + params);
        newClient().post(context, url, params, new ApiResponseHandler(listener, requestCode, url));
    }

    /** POST of a JSON body. */
    public static void getJsonData(Context context, OnApiResponse listener, int requestCode, String url,
                                   StringEntity body) {
        Debug.i(TAG, "POST JSON " + url);
        newClient().post(context, url, body, "application/json",
                new ApiResponseHandler(listener, requestCode, url));
    }

    /** GET without parameters. */
    public static void getData1(Context context, OnApiResponse listener, int requestCode, String url) {
        Debug.i(TAG, "GET " + url);
        newClient().get(context, url, new ApiResponseHandler(listener, requestCode, url));
    }

    /**
     * A new client per call, so each request uses the current requestTimeoutMillis.
     */
    private static AsyncHttpClient newClient() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(requestTimeoutMillis);
        return client;
    }

    /**
     * Hands a reply to the listener on the main thread: the body of a success, the status of an
     * HTTP error, or a time-out.
     */
    private static class ApiResponseHandler extends AsyncHttpResponseHandler {
        private final OnApiResponse listener;
        private final int requestCode;
        private final String url;

        ApiResponseHandler(OnApiResponse listener, int requestCode, String url) {
            // Callbacks run on the main thread because the listeners touch views and dialogs.
            super(Looper.getMainLooper());
            this.listener = listener;
            this.requestCode = requestCode;
            this.url = url;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // A null body is passed on as "". Parsing "" as JSON then fails in the listener.
            // Decoded with the platform default charset.
            String result = responseBody == null ? "" : new String(responseBody);
            Debug.d(TAG, url + " -> " + statusCode + " " + result);
            listener.apiResponse(result, requestCode);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, url + " -> " + statusCode + " " + error);
            // The whole cause chain is checked, so a wrapped socket or connect time-out still
            // counts as a time-out.
            if (isTimeout(error)) {
                listener.requestTimeout(requestCode);
            } else {
                listener.apiResponseError(statusCode, requestCode);
            }
        }
    }

    static boolean isTimeout(Throwable error) {
        // Stops at a null cause. Throwable.getCause never returns the throwable itself.
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof SocketTimeoutException || t instanceof ConnectTimeoutException) {
                return true;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------ network and user

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network also counts as offline.
        return info != null && info.isConnected() && info.isAvailable();
    }

    private static SharedPreferences currentUser(Context context) {
        // Read through the application context, so any context finds the same file without holding
        // an activity.
        return context.getApplicationContext().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
    }

    /** The signed-in user's id, "" when nobody is signed in. */
    public static String getCurrentUserId(Context context) {
        // A missing id and a stored "" both read as "". isLogin takes that to mean signed out.
        String id = currentUser(context).getString("USER_ID", null);
        return id == null ? "" : id;
    }

    public static String getCurrentUserName(Context context) {
        String name = currentUser(context).getString("USERNAME", null);
        return name == null ? "" : name;
    }

    public static boolean isLogin(Context context) {
        return !getCurrentUserId(context).isEmpty();
    }

    /** Upper-cases the first letter of every word ("new york" -> "New York"). */
    public static String capitalize(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        boolean startOfWord = true;
        // Only a letter after whitespace, or the first one, is raised, and the rest stays as it
        // is: "nEW  york" gives "NEW  York". null and "" come back unchanged.
        for (char c : text.toCharArray()) {
            sb.append(startOfWord ? Character.toUpperCase(c) : c);
            startOfWord = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ coins for sharing

    /**
     * Asks the coin service for the coins a signed-in user earns for sharing on {@code type}
     * (facebook, twitter, sneaker), stores the new balance under COIN_MANAGE/COINS and tells the
     * user. A signed-out user only hears that the post was shared.
     */
    public static void addCoinsAfterSharing(final Context context, final String type) {
        // Toasts and the callback use the application context because the reply can come after the
        // activity is gone.
        final Context app = context.getApplicationContext();
        // Used only in messages: "facebook" becomes "Facebook". The service receives type as
        // given.
        final String network = capitalize(type);
        String userId = getCurrentUserId(context);
        if (userId.isEmpty()) {
            Toast.makeText(app, "Shared on " + network + ".", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isConnectingToInternet(context)) {
            Toast.makeText(app, "Internet service not available", Toast.LENGTH_LONG).show();
            return;
        }
        RequestParams query = new RequestParams();
        query.put("user_id", userId);
        query.put("type", type);
        // user_id and type go in the query string, and the POST has no body.
        String url = AsyncHttpClient.getUrlWithQueryString(true,
                GlobalUrl.COIN_URL + GlobalUrl.SOCIAL_SHARING_COINS, query);
        Debug.i(TAG, "URL " + url);
        newClient().post(context, url, null, new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject result = new JSONObject(new String(responseBody));
                    // Compared as text, so a numeric 1 and a string "1" both count.
                    if ("1".equals(result.optString("success"))) {
                        app.getSharedPreferences("COIN_MANAGE", Context.MODE_PRIVATE).edit()
                                .putString("COINS", result.getString("coin")).apply();
                        // The earned amount comes from "<type>coin" (e.g. "facebookcoin"), else
                        // from "<type>", else "".
                        String earned = result.optString(type + "coin", result.optString(type));
                        Toast.makeText(app, "You have earned " + earned + " Sneaker Coins for sharing on "
                                + network, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(app, "Shared on " + network + ".", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Debug.e(TAG, "sharing coins: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failed request is only logged. The user is not told.
                Debug.e(TAG, "sharing coins: " + statusCode + " " + error);
            }
        });
    }
}
