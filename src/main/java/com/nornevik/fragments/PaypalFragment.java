/*
 * Runs the payment checkout page in a WebView and turns its custom-scheme result URLs into
 * navigation. init reads the order items from the fragment arguments, then replays a checkout
 * response saved in preferences through apiResponse with code 8. Depending on whether that
 * response's post_data is empty, the page is opened with a GET in startWebViews or a POST in
 * startWebView. Both WebView clients hand finished URLs to pageLoad. On cancel pageLoad leaves the
 * screen once; on completion it logs a purchase and opens OrderConfirmationFragment with the same
 * data plus the order id. Back presses reach onBackWebView, which walks the WebView history before
 * popping the fragment.
 */
package com.nornevik.fragments;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.interfaces.WebViewListener;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.BaseActivity;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PaypalFragment extends FragmentBase<BaseActivity> implements OnApiResponse, WebViewListener {
    private View view;
    private String TAG = PaypalFragment.class.getName();
    private WebView webView;
    private ImageButton ivBack;
    /**
     * Lets a cancel URL trigger the back navigation only once, since pageLoad can see the same URL
     * from more than one callback.
     */
    private boolean isCancel = false;
    /**
     * item and itemShoes come from the arguments; pageLoad reads their fields for analytics and
     * forwards both to the confirmation screen.
     */
    private SizeNPriceModel.Data item;
    private LoadEventResponseModel.Data itemShoes = null;
    private String defaultCountry;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned as is, so the checkout page is not loaded a second time.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.paypal_activity, container, false);
        try {
            // Registers this fragment as the activity's WebViewListener, the interface that
            // declares onBackWebView.
            activity.setWebViewListener(this);
            init();
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.PAYMENT;
    }


    /**
     * Argument keys "data", "shoesData" and "defaultCountry" match the ones pageLoad passes on;
     * without arguments these fields stay null.
     */
    private void init() {

        if (getArguments() != null) {
            item = (SizeNPriceModel.Data) getArguments().getSerializable("data");
            itemShoes = (LoadEventResponseModel.Data) getArguments().getSerializable("shoesData");
            defaultCountry = getArguments().getString("defaultCountry");
        }
        webView = (WebView) view.findViewById(R.id.webView1);
        WebSettings webViewSettings = webView.getSettings();
        webViewSettings.setBuiltInZoomControls(true);
        webViewSettings.setSupportZoom(true);
        ivBack = (ImageButton) view.findViewById(R.id.btnBack);
        String data = PreferenceConnector.readString(activity, "PAYAPALPROFILEPRODUCTDATA", "");
        // The saved response is treated as if it had just arrived from the network; 8 is the only
        // request code apiResponse handles.
        apiResponse(data, 8);

    }


    @Override
    public void apiResponse(String data, int request) {
        switch (request) {
            case 8:
                try {
                    JSONTokener tk = new JSONTokener(data);
                    JSONObject jObject;
                    try {
                        jObject = new JSONObject(tk);
                        if (jObject.has("success")) {
                            if (jObject.getInt("success") == 1) {
                                JSONObject jObjData = jObject.getJSONObject("data");
                                JSONObject postdata = jObjData.getJSONObject("post_data");
                                if (postdata.length() == 0) {
                                    startWebViews(jObjData.getString("url"));
                                } else {
                                    // The whole post_data object becomes one URL-encoded string
                                    // used as the POST body, e.g. {"a":"b c"} becomes
                                    // %7B%22a%22%3A%22b+c%22%7D.
                                    String postDataString = postdata.toString();
                                    String encodedDataBytes = URLEncoder.encode(postDataString, "UTF-8");
                                    byte[] postData = encodedDataBytes.getBytes();
                                    startWebView(jObjData.getString("url"), postData);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void requestTimeout(int i) {
        activity.onBackPressed();
    }

    @Override
    public void apiResponseError(int i, int i1) {
        activity.onBackPressed();
    }

    /**
     * POST variant: every navigation inside the checkout host is re-posted with the same body.
     */
    private void startWebView(String url, final byte[] postData) {
        final String checkoutHost = Uri.parse(url).getHost();
        webView.setWebViewClient(new WebViewClient() {
            Dialog dialogs;

            // Navigations within the checkout host are sent as a POST carrying the checkout data
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String host = Uri.parse(url).getHost();
                // Other hosts, or a URL whose host could not be parsed, return false so the
                // WebView loads them itself.
                if (checkoutHost != null && checkoutHost.equalsIgnoreCase(host)) {
                    view.postUrl(url, postData);
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!activity.isFinishing())
                    if (dialogs == null) {
                        dialogs = new Dialog(activity);
                        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogs.setContentView(R.layout.progressdialogue);
                        dialogs.setCancelable(false);
                        if (dialogs.getWindow() != null) {
                            dialogs.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialogs.getWindow().setDimAmount(0);
                        }
                        dialogs.show();
                    }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    Log.e(TAG, "startWebView URL-" + url);
                    // Each finished page is checked by pageLoad, so result URLs reached by
                    // ordinary loads are handled too.
                    pageLoad(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.postUrl(url, postData);
    }

    /**
     * GET variant, used when the response has no post data.
     */
    private void startWebViews(String urls) {
        webView.setWebViewClient(new WebViewClient() {
            Dialog dialogs;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Result URLs in the app's scheme hide the WebView and go straight to pageLoad;
                // every other URL is loaded in the same view.
                if (Uri.parse(url).getScheme().endsWith("kixifyapp")) {
                    webView.setVisibility(View.INVISIBLE);
                    pageLoad(url);
                    return true;
                } else {
                    view.loadUrl(url);
                    return true;
                }

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (!activity.isFinishing())
                    if (dialogs == null) {
                        dialogs = new Dialog(activity);
                        dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogs.setContentView(R.layout.progressdialogue);
                        dialogs.setCancelable(false);
                        if (dialogs.getWindow() != null) {
                            dialogs.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            dialogs.getWindow().setDimAmount(0);
                        }
                        dialogs.show();
                    }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    if (dialogs != null) {
                        dialogs.dismiss();
                    }
                    Log.e(TAG, "startWebViews URL-" + url);
                    pageLoad(url);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(urls);

    }

    @Override
    public void onResume() {
        super.onResume();

        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name", "Payment Activity");

        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

    // Checkout results come back as kixifyapp:// URLs; the order JSON is in the fragment part
    public void pageLoad(String newurl) {
        if (Uri.parse(newurl).getScheme().endsWith("kixifyapp")) {
            // Hosts are matched by suffix; other hosts in the scheme are ignored.
            if (Uri.parse(newurl).getHost().endsWith("checkout_cancel")) {
                if (!isCancel) {
                    activity.onBackPressed();
                    isCancel = true;
                }
            } else if (Uri.parse(newurl).getHost().endsWith("checkout_complete")) {
                try {
                    // The fragment is percent-decoded before parsing, e.g.
                    // #%7B%22order_id%22%3A%2212%22%7D gives {"order_id":"12"} and orderId "12".
                    String urlFragment = Uri.parse(newurl).getEncodedFragment();
                    String decodUrlFragment = Uri.decode(urlFragment);
                    JSONObject jsonObject = new JSONObject(decodUrlFragment);
                    Log.e("Order Response", jsonObject.toString());
                    String orderId = jsonObject.getString("order_id");
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                    Bundle bundle = new Bundle();
                    bundle.putString("orderId", orderId);
                    bundle.putString("userId", getCurrentUserId());
                    bundle.putString("userName", getCurrentUserName());
                    bundle.putString("productId", String.valueOf(itemShoes.id));
                    bundle.putString("productName", itemShoes.title);
                    bundle.putString("productPrice", item.total_price);
                    bundle.putString("styleCode", itemShoes.styleCode);
                    mFirebaseAnalytics.logEvent("purchase", bundle);
                    Log.e("PaypalAcivity", "startWebViews:" + decodUrlFragment);
                    OrderConfirmationFragment orderConfirmationFragment = new OrderConfirmationFragment();
                    Bundle b = new Bundle();
                    b.putSerializable("data", item);
                    b.putSerializable("shoesData", itemShoes);
                    b.putString("defaultCountry", defaultCountry);
                    // order_id must be a decimal integer string; Integer.parseInt throws
                    // NumberFormatException otherwise, which the JSONException handler below does
                    // not catch.
                    b.putInt("orderid", Integer.parseInt(orderId));
                    orderConfirmationFragment.setArguments(b);
                    activity.switchFragment(orderConfirmationFragment);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }

    }


    @Override
    public void onBackWebView() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            activity.popBackStack();
        }
    }
}
