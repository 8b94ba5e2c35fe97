/*
 * Shows shipment tracking details for a tracking number passed in the arguments. onCreateView
 * inflates the layout, wires the back button and posts the number to the server's track endpoint.
 * When the reply's success flag is "1", its HTML "data" field is rendered in a WebView; any other
 * flag shows the server message and leaves the screen. onResume logs a screen-view analytics event
 * on each resume.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.KOFApplication;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShippingInfoFragment extends FragmentBase<BaseActivity> {

    private View view;
    private WebView webView_shiiping;
    private ImageView shipping_onBack;
    private String trackingNumber;
    private String TAG = ShippingInfoFragment.class.getName();

    /**
     * Detaches the inflated view from its parent when the fragment's view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(view);
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.shipping_infoactivity, container, false);

        Bundle bundle = getArguments();
        if (bundle != null) {
            trackingNumber = bundle.getString("trackNumber");
            Log.e("trackingNumber", "" + trackingNumber);
        }

        // Going back does not end this method: init and the track request still run for an empty
        // number.
        if (TextUtils.isEmpty(trackingNumber)) {
            activity.onBackPressed();
        }
        init();

        shipping_onBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        getTrackOrder();


        return view;


    }

    @Override
    public Screen getCode() {
        return Screen.SHIPPING_INFO;
    }

    /**
     * Must run before the click listener is set, since it assigns shipping_onBack.
     */
    private void init() {

        webView_shiiping = (WebView) view.findViewById(R.id.webView_shiiping);
        shipping_onBack = (ImageView) view.findViewById(R.id.btnBack);

    }

    /**
     * Posts {"number": trackingNumber} as JSON; when offline it returns without a request and the
     * WebView stays blank.
     */
    private void getTrackOrder() {
        if (!isConnectingToInternet()) {
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("number", trackingNumber);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Debug.e(TAG, "Request-" + jsonParams);

        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e(TAG, "URL-" + KOFApplication.getServerURL() + "app/setting/track");

        client.post(activity, KOFApplication.getServerURL() + "app/setting/track", entity, "application/json",
                new TrackOrderResponseHandler());

    }

    /**
     * Fires on every resume, not only the first display, so returning to this screen logs another
     * view.
     */
    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "ShippingInfo Activity");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

    private class TrackOrderResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (response != null) {
                Log.e(TAG, "ESTIMATE RESPONSE-" + new String(response));
                try {
                    JSONObject jsonResult = new JSONObject(new String(response));
                    // getString turns a numeric value into text, so both 1 and "1" pass this
                    // check.
                    if (jsonResult.getString("success").equalsIgnoreCase("1")) {

                        // The server's HTML is prefixed with an opening div that sets left
                        // alignment, 15px Calibri and black text.
                        String webData = "<div style='text-align:left; font-size:15px;" +
                                "font-family:Calibri;" +
                                "color:#000000;'>" + jsonResult.getString("data");


                        // Links tapped in the tracking HTML open inside this WebView rather than
                        // in an outside browser.
                        webView_shiiping.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                view.loadUrl(url);
                                return true;
                            }
                        });
                        String mimeType = "text/html";
                        String encoding = "UTF-8";
                        String html = "<font color='#000000' size='3'>" + webData;
                        // Empty base and history URLs; the font wrapper sets black, size-3 text
                        // around the styled div.
                        webView_shiiping.loadDataWithBaseURL("", html, mimeType, encoding, "");
                        Debug.e("Html String ", "" + webData);
                    } else {
                        // The server's message explains the failed lookup before the screen
                        // closes.
                        Toast.makeText(activity, jsonResult.getString("message"), Toast.LENGTH_LONG).show();
                        activity.onBackPressed();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + e.getMessage());
            e.printStackTrace();
        }

    }


}
