/*
 * Shows two notification switches, release reminder and price alert, and keeps them in step with a
 * server. The screen restores both from stored booleans and requests an auth token; the token's
 * access_token is saved in authToken once apiResponse receives it. After that, whenever either
 * switch changes, both switch states are posted with the token as a bearer header. The current
 * switch states are written back to local storage only after the server answers 200, and tapping a
 * label flips its switch through the same path.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationFragment extends FragmentBase<ProfileActivity> implements OnApiResponse {

    private static final String TAG = NotificationFragment.class.getName();
    private View view;
    private ImageButton btnBackApp;
    private TextView tvReleaseReminder, tvPriceAlert;
    private ToggleButton tbReleaseReminder, tbPriceAlert;
    /**
     * Null until the token reply arrives in apiResponse; each status request reads it when
     * building its Authorization header.
     */
    private String authToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the kept view skips re-inflation, the token request and the listener setup on
        // later calls.
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.activity_notifications, container, false);
        initWidgets();
        // The token request is asynchronous, so authToken is not yet set when this method
        // continues.
        getAuthToken();
        // The stored states are applied before any checked-change listener is attached, so
        // restoring them posts nothing to the server.
        tbPriceAlert.setChecked(Utils.getBooleanFromUserDefaults(activity,"priceAlert"));
        tbReleaseReminder.setChecked(Utils.getBooleanFromUserDefaults(activity,"releaseReminder"));
        // Backgrounds are set by hand here because the listeners that normally swap them are not
        // attached yet.
        if (tbPriceAlert.isChecked())
            tbPriceAlert.setBackgroundResource(R.drawable.notification_on);
        else
            tbPriceAlert.setBackgroundResource(R.drawable.notification_off);

        if (tbReleaseReminder.isChecked())
            tbReleaseReminder.setBackgroundResource(R.drawable.notification_on);
        else
            tbReleaseReminder.setBackgroundResource(R.drawable.notification_off);

        btnBackApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ProfileActivity) activity).onBackPressed();
            }
        });
        tbReleaseReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    tbReleaseReminder.setBackgroundResource(R.drawable.notification_on);
                else
                    tbReleaseReminder.setBackgroundResource(R.drawable.notification_off);
                // Each change posts both switches' current states, not just the one that changed.
                setNotificationStatus();

            }
        });

        tbPriceAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    tbPriceAlert.setBackgroundResource(R.drawable.notification_on);
                else
                    tbPriceAlert.setBackgroundResource(R.drawable.notification_off);
                setNotificationStatus();
            }
        });
        tvPriceAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setChecked fires the switch's checked-change listener, so a label tap also
                // updates the background and posts.
                tbPriceAlert.setChecked(!tbPriceAlert.isChecked());
            }
        });
        tvReleaseReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tbReleaseReminder.setChecked(!tbReleaseReminder.isChecked());
            }
        });

        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.NOTIFICATION;
    }

    /*
        Initialising Widget
     */
    private void initWidgets() {
        btnBackApp = (ImageButton) view.findViewById(R.id.btnBack);
        tvReleaseReminder = (TextView) view.findViewById(R.id.txtReleaseReminder);
        tvPriceAlert = (TextView) view.findViewById(R.id.txtPriceAlert);
        tbReleaseReminder = (ToggleButton) view.findViewById(R.id.toggleReleaseReminder);
        tbPriceAlert = (ToggleButton) view.findViewById(R.id.togglePriceAlert);

    }

    /**
     * Shared by the get and set requests. On status 200 it saves the switches' current checked
     * states rather than anything read from the response body. On failure nothing is saved, so the
     * switches on screen and the stored values can differ until the next success.
     */
    private class NotificationStatusHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (statusCode == 200) {
                Log.e("NotificationStatusHandler :: ", "success");
                Utils.saveBooleanToUserDefaults(activity,"releaseReminder",tbReleaseReminder.isChecked());
                Utils.saveBooleanToUserDefaults(activity,"priceAlert",tbPriceAlert.isChecked());
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            error.printStackTrace();
        }

    }

    @Override
    public void apiResponseError(int requestCode, int errorCode) {
    }



    @Override
    public void requestTimeout(int requestCode) {

    }

    private void getAuthToken() {
        // Offline, no token is requested and authToken keeps its current value.
        if (!isConnectingToInternet()) {
            return;
        }
        RequestParams params = new RequestParams();
        // Credentials go as form parameters, and request code 9 ties the reply to the matching
        // branch in apiResponse.
        params.put("username", "user@example.com");
        params.put("password", "YOUR_PASSWORD");

        getData(NotificationFragment.this, 9, "http://api.service.example/auth/token", params);
    }

    @Override
    public void apiResponse(String response, int requestCode) {
        // Only replies for request code 9 are handled, and a null response leaves authToken
        // unchanged; otherwise Gson parses the reply into GetAuthTokenResponseModel and its
        // access_token is kept.
        if (requestCode == 9) {
            if (response != null) {
                Log.e(TAG, "GET AUTH TOKEN RESPONSE received");
                GetAuthTokenResponseModel result = new Gson().fromJson(response,
                        GetAuthTokenResponseModel.class);
                authToken = result.access_token;
            }

        }

    }

    private void getNotificationStatus(){
        if (!isConnectingToInternet()){
            return;
        }
        RequestParams params = new RequestParams();
        // The user id goes as a query parameter on this GET, and the reply reaches the same
        // handler, which on 200 saves the switch states rather than reading the reply.
        params.put("userId",getCurrentUserId());
        Log.e("Url","http://api.service.example/api/User/GetNotificationStatus");
        AsyncHttpClient client = new AsyncHttpClient();
        // 30000 ms gives the request a 30-second timeout.
        client.setTimeout(30000);
        client.addHeader("Authorization", "Bearer " + authToken);
        client.get(activity, "http://api.service.example/api/User/GetNotificationStatus", params, new NotificationStatusHandler());
    }

    private void setNotificationStatus(){
        if (!isConnectingToInternet()){
            return;
        }
        // The body holds the user id and both switch states as JSON booleans, read at the moment
        // of the call.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",getCurrentUserId());
            jsonObject.put("releaseReminder",tbReleaseReminder.isChecked());
            jsonObject.put("priceAlert",tbPriceAlert.isChecked());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("setNotificationStatus Params",jsonObject.toString());
        // If the encoding step throws, entity stays null and the post is still sent.
        StringEntity entity = null;
        try{
             entity=new StringEntity(jsonObject.toString());
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
        Log.e("Url","http://api.service.example/api/User/SetNotificationStatus");
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("Authorization", "Bearer " + authToken);
        // Sent as application/json, and the response goes to a new NotificationStatusHandler,
        // which saves the states on 200.
        client.post(activity, "http://api.service.example/api/User/SetNotificationStatus", entity, "application/json",new NotificationStatusHandler());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a screen_view event named Notification on every resume.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("screen_name", "Notification");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", map);
    }

}
