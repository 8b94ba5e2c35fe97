/*
 * Shows a coin store where the user picks one of four paid coin packs, opens a free-coins help
 * page, or watches a MoPub rewarded video for free coins. onClick stores the chosen pack in
 * position, and the purchase button turns that index into a product id for the billing processor
 * built in onCreate. onProductPurchased maps the bought id to a coin amount, and inAppSuccess
 * reports it to the server. The reward path runs showRewardAdDialog, loadRewardAd, the video
 * listener, getDailyReward and showAlertDialogs in that order. Both server handlers save the
 * returned balance under COINS in the COIN_MANAGE preferences.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.EarnCoinsRequestModel;
import com.nornevik.model.EarnCoinsResponseModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.ExploreActivity;
import com.nornevik.ui.HelpWebViewActivity;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.GlobalUrl;
import com.nornevik.utills.ProgressWheel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import util.BillingProcessor;
import util.TransactionDetails;

/**
 * Inherits activity, mTracker, getCurrentUserId and the progress dialog helpers used below from
 * FragmentBase or its ancestors, and acts as the click listener for every pack row and the
 * purchase button.
 */
public class PurchaseCoinFragment extends FragmentBase<BaseActivity> implements OnClickListener {
    private static final String TAG = PurchaseCoinFragment.class.getName();

    private View view;
    private TextView txt100, txt50, txt400, txt1000, txt3000;
    private TextView txtPrice;
    private ImageButton btnBack;
    private ImageView img100, img50;
    private ImageView img400;
    private ImageView img1000;
    private ImageView img3000;
    /**
     * Selected paid pack: -1 for none (also set by the free and reward rows), 0 to 3 for the
     * $0.99, $2.99, $4.99 and $9.99 rows; the purchase button reads it to pick inapp_id_1 to
     * inapp_id_4.
     */
    private int position = -1;
    private BillingProcessor bp;

    private ProgressWheel progressWheel;
    /**
     * Coin value from the last successful reward response; handed to the target fragment when the
     * reward alert is dismissed, and stays 0 if no reward response arrived.
     */
    private int rewardedCoins;
    /**
     * Becomes true only in onBillingInitialized; while it is false, onClick rejects every tap with
     * a toast.
     */
    private boolean readyToPurchase = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These callbacks complete the purchase flow: the purchase button starts a purchase,
        // onActivityResult passes the result back to the billing processor, and onProductPurchased
        // credits the coins.
        bp = new BillingProcessor(activity, GlobalUrl.LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                Debug.e(TAG, "onProductPurchased: " + productId);

                // Shown before the server call and hidden by InAppResponseHandler on both success
                // and failure.
                showProgressDialog();

                // Product ids are matched case-insensitively, and each maps to its coin amount
                // from GlobalUrl; an id matching none of the four makes no server call.
                if (productId.equalsIgnoreCase(GlobalUrl.inapp_id_1)) {
                    inAppSuccess(GlobalUrl.inapp_id_1_coins);
                } else if (productId.equalsIgnoreCase(GlobalUrl.inapp_id_2)) {
                    inAppSuccess(GlobalUrl.inapp_id_2_coins);
                } else if (productId.equalsIgnoreCase(GlobalUrl.inapp_id_3)) {
                    inAppSuccess(GlobalUrl.inapp_id_3_coins);
                } else if (productId.equalsIgnoreCase(GlobalUrl.inapp_id_4)) {
                    inAppSuccess(GlobalUrl.inapp_id_4_coins);
                }
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                // Errors are only logged; the user sees no message and position keeps its value.
                Debug.e(TAG, "onBillingError: " + Integer.toString(errorCode));
            }

            @Override
            public void onBillingInitialized() {
                Debug.e(TAG, "onBillingInitialized: ");
                readyToPurchase = true;
            }

            @Override
            public void onPurchaseHistoryRestored() {
                Debug.e(TAG, "onPurchaseHistoryRestored: ");
                // Only logs the owned products and subscriptions; nothing is credited here.
                for (String sku : bp.listOwnedProducts()) {
                    Debug.d(TAG, "Owned Managed Product: " + sku);
                }
                for (String sku : bp.listOwnedSubscriptions()) {
                    Debug.d(TAG, "Owned Subscription: " + sku);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached in the field, so a recreated fragment view returns the same
        // instance and init and the listener wiring are not repeated.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.activity_in_app, container, false);

        init();

        // Attached after init, so it replaces the fragment listener that init put on btnBack. Back
        // taps therefore skip onClick and its readiness check, and they pop back only when the
        // host is an ExploreActivity or ProfileActivity.
        btnBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (activity != null && activity instanceof ExploreActivity)
                    activity.onBackPressed();
                if (activity != null && activity instanceof ProfileActivity)
                    activity.onBackPressed();
            }
        });
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.PURCHASE_COIN;
    }

    /**
     * Looks up the labels, tick images, pack rows and purchase button in the inflated layout and
     * routes their clicks to onClick; it must run after view is inflated.
     */
    private void init() {
        txt100 = (TextView) view.findViewById(R.id.txt100);
        txt50 = (TextView) view.findViewById(R.id.txt50);
        txt400 = (TextView) view.findViewById(R.id.txt400);
        txt1000 = (TextView) view.findViewById(R.id.txt1000);
        txt3000 = (TextView) view.findViewById(R.id.txt3000);

        txtPrice = (TextView) view.findViewById(R.id.txtPrice);

        img50 = (ImageView) view.findViewById(R.id.img50);
        img100 = (ImageView) view.findViewById(R.id.img100);
        img400 = (ImageView) view.findViewById(R.id.img400);
        img1000 = (ImageView) view.findViewById(R.id.img1000);
        img3000 = (ImageView) view.findViewById(R.id.img3000);

        RelativeLayout rlFree = (RelativeLayout) view.findViewById(R.id.RLFree);
        RelativeLayout rl50 = (RelativeLayout) view.findViewById(R.id.RL50);
        RelativeLayout rl100 = (RelativeLayout) view.findViewById(R.id.RL100);
        RelativeLayout rl400 = (RelativeLayout) view.findViewById(R.id.RL400);
        RelativeLayout rl1000 = (RelativeLayout) view.findViewById(R.id.RL1000);
        RelativeLayout rl3000 = (RelativeLayout) view.findViewById(R.id.RL3000);

        Button purchaseButton = (Button) view.findViewById(R.id.btnPurchase);

        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        progressWheel = (ProgressWheel) view.findViewById(io.branch.referral.R.id.progressBar);
        rlFree.setOnClickListener(this);
        rl50.setOnClickListener(this);
        rl100.setOnClickListener(this);
        rl400.setOnClickListener(this);
        rl1000.setOnClickListener(this);
        rl3000.setOnClickListener(this);
        btnBack.setOnClickListener(this);

        purchaseButton.setOnClickListener(this);
    }

    /**
     * Reports a completed purchase by posting the current user id and the pack's coin value as
     * query parameters with no body and a 30 000 ms timeout; InAppResponseHandler processes the
     * reply.
     */
    private void inAppSuccess(String coin) {

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);
        String url = String.format("http://app.coinshop.example/kofapp/api/Registration/inapppurchase?user_id=%1$s&&coin_value=%2$s", getCurrentUserId(), coin);
        Log.e("Url", url);
        httpClient.post(activity, url, null, new InAppResponseHandler());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees every activity result first, so a purchase it started
        // completes here; results it does not claim go to the default handling.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Releases the billing processor created in onCreate before the fragment is torn down.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        // Covers every clickable id, including the free and reward rows, so nothing on this screen
        // responds before billing is ready.
        if (!readyToPurchase) {
            Toast.makeText(activity, "Billing not initialized, Please restart your app.", Toast.LENGTH_SHORT).show();
            return;
        }

        switch (v.getId()) {

            // Free row: clears the paid selection, shows $0.0, and opens the help web view with
            // the extra from=InApp, using a left-sliding transition.
            case R.id.RLFree:

                img100.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img3000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img400.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                txt100.setTextColor(getResources().getColor(R.color.black));
                txt400.setTextColor(getResources().getColor(R.color.black));
                txt1000.setTextColor(getResources().getColor(R.color.black));
                txt3000.setTextColor(getResources().getColor(R.color.black));
                txtPrice.setText("$0.0");
                position = -1;

                Intent intent = new Intent(activity, HelpWebViewActivity.class);
                intent.putExtra("from", "InApp");
                startActivity(intent);
                activity.overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
                break;

            // Reward row: clears all ticks and highlights and asks whether to watch a rewarded
            // video. It leaves no paid pack selected, so the purchase button does nothing until a
            // paid row is tapped.
            case R.id.RL50:
                img50.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img100.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img3000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img400.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));

                txt50.setTextColor(getResources().getColor(R.color.black));
                txt100.setTextColor(getResources().getColor(R.color.black));
                txt400.setTextColor(getResources().getColor(R.color.black));
                txt1000.setTextColor(getResources().getColor(R.color.black));
                txt3000.setTextColor(getResources().getColor(R.color.black));
                showRewardAdDialog(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.show_reward_ad_alert));

                position = -1;
                txtPrice.setText("$0.0");
                break;
            // Each paid row ticks its own image, colours its label red, resets the others, shows
            // its price and stores its index. For example, tapping RL400 leaves position 1 and
            // $2.99, which the purchase button turns into inapp_id_2.
            case R.id.RL100:

                img100.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tick));
                img50.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img3000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img400.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                txt100.setTextColor(getResources().getColor(R.color.red));
                txt50.setTextColor(getResources().getColor(R.color.black));
                txt400.setTextColor(getResources().getColor(R.color.black));
                txt1000.setTextColor(getResources().getColor(R.color.black));
                txt3000.setTextColor(getResources().getColor(R.color.black));
                txtPrice.setText("$0.99");
                position = 0;
                break;
            case R.id.RL400:

                img100.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img50.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img3000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img400.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tick));
                txt100.setTextColor(getResources().getColor(R.color.black));
                txt50.setTextColor(getResources().getColor(R.color.black));
                txt400.setTextColor(getResources().getColor(R.color.red));
                txt1000.setTextColor(getResources().getColor(R.color.black));
                txt3000.setTextColor(getResources().getColor(R.color.black));
                txtPrice.setText("$2.99");
                position = 1;
                break;
            case R.id.RL1000:

                img100.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img50.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tick));
                img3000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img400.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                txt100.setTextColor(getResources().getColor(R.color.black));
                txt50.setTextColor(getResources().getColor(R.color.black));
                txt400.setTextColor(getResources().getColor(R.color.black));
                txt1000.setTextColor(getResources().getColor(R.color.red));
                txt3000.setTextColor(getResources().getColor(R.color.black));
                txtPrice.setText("$4.99");
                position = 2;
                break;
            case R.id.RL3000:

                img100.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img50.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img1000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                img3000.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_tick));
                img400.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_plus));
                txt100.setTextColor(getResources().getColor(R.color.black));
                txt50.setTextColor(getResources().getColor(R.color.black));
                txt400.setTextColor(getResources().getColor(R.color.black));
                txt1000.setTextColor(getResources().getColor(R.color.black));
                txt3000.setTextColor(getResources().getColor(R.color.red));
                txtPrice.setText("$9.99");
                position = 3;
                break;

            // Position -1 matches none of the branches below, so pressing purchase with nothing
            // selected does nothing.
            case R.id.btnPurchase:
                Log.d(TAG, "In App Purcahse Events");
                // an already owned product is consumed first so it can be bought again
                if (position == 0) {
                    if (bp.isPurchased(GlobalUrl.inapp_id_1)) {
                        // If consumption returns false, no purchase is launched and the tap has no
                        // visible effect apart from the log line.
                        Boolean consumed = bp.consumePurchase(GlobalUrl.inapp_id_1);
                        Debug.e(TAG, "===Successfully consumed===" + consumed);
                        if (consumed) {
                            bp.purchase(activity, GlobalUrl.inapp_id_1);
                        }
                    } else {
                        bp.purchase(activity, GlobalUrl.inapp_id_1);
                    }
                } else if (position == 1) {
                    if (bp.isPurchased(GlobalUrl.inapp_id_2)) {
                        Boolean consumed = bp.consumePurchase(GlobalUrl.inapp_id_2);
                        Debug.e(TAG, "===Successfully consumed===" + consumed);
                        if (consumed) {
                            bp.purchase(activity, GlobalUrl.inapp_id_2);
                        }
                    } else {
                        bp.purchase(activity, GlobalUrl.inapp_id_2);
                    }
                } else if (position == 2) {
                    if (bp.isPurchased(GlobalUrl.inapp_id_3)) {
                        Boolean consumed = bp.consumePurchase(GlobalUrl.inapp_id_3);
                        Debug.e(TAG, "===Successfully consumed===" + consumed);
                        if (consumed) {
                            bp.purchase(activity, GlobalUrl.inapp_id_3);
                        }
                    } else {
                        bp.purchase(activity, GlobalUrl.inapp_id_3);
                    }
                } else if (position == 3) {
                    if (bp.isPurchased(GlobalUrl.inapp_id_4)) {
                        Boolean consumed = bp.consumePurchase(GlobalUrl.inapp_id_4);
                        Debug.e(TAG, "===Successfully consumed===" + consumed);
                        if (consumed) {
                            bp.purchase(activity, GlobalUrl.inapp_id_4);
                        }
                    } else {
                        bp.purchase(activity, GlobalUrl.inapp_id_4);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen sends one Analytics screen view and
        // one AppsFlyer screen_view event named Purchase Coin.
        mTracker.setScreenName("Purchase Coin");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "Purchase Coin");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

    /**
     * The completion callback is empty, so nothing waits for SDK initialization before the video
     * load is requested.
     */
    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
            }
        };
    }

    /**
     * Starts the rewarded-video path: it initializes MoPub with the ad unit id from resources,
     * requests a rewarded video for that id and registers the listener that shows it. It is called
     * from the Yes button of showRewardAdDialog, which has already made the progress wheel
     * visible.
     */
    private void loadRewardAd() {

        Log.e(TAG, "AD ID-" + getResources().getString(R.string.mopub_rewardad_id));
        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder(getResources().getString(R.string.mopub_rewardad_id))
                .withLogLevel(MoPubLog.LogLevel.DEBUG)
                .withLegitimateInterestAllowed(false)
                .build();
        MoPub.initializeSdk(activity, sdkConfiguration, initSdkListener());
        MoPubRewardedVideos.loadRewardedVideo(getResources().getString(R.string.mopub_rewardad_id));
        MoPub.onCreate(activity);
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(String adUnitId) {
                // The video is shown as soon as it loads, so the wheel is hidden once playback is
                // requested.
                MoPubRewardedVideos.showRewardedVideo(getResources().getString(R.string.mopub_rewardad_id));
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedVideoLoadFailure(String adUnitId, MoPubErrorCode errorCode) {
                Log.e(TAG, "adUnitId-" + adUnitId);
                Log.e(TAG, "Reward Ad Fail-" + errorCode);
                progressWheel.setVisibility(View.GONE);
                // The failure text appears through showAlertDialogs, whose OK button still pops
                // back and notifies the target fragment.
                showAlertDialogs(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.reward_fail));
            }

            @Override
            public void onRewardedVideoStarted(String adUnitId) {

            }

            @Override
            public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {

            }

            // Closing the video, not completing it, triggers the server reward call; the wheel
            // stays visible until GetDailyRewardResponseHandler hides it.
            @Override
            public void onRewardedVideoClosed(String adUnitId) {
                Log.e(TAG, "REWARD ADD CLOSED");
                progressWheel.setVisibility(View.VISIBLE);
                getDailyReward();
            }

            @Override
            public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
                Log.e(TAG, "REWARD ADD COMPLETED");
                Log.e(TAG, "REWARD-" + reward.getAmount());
            }

            @Override
            public void onRewardedVideoClicked(String adUnitId) {
            }
        });
    }

    /**
     * Builds the earn request for the current user with a fixed 50 coins and ad type video,
     * serializes it to JSON with Gson, and posts it as an application/json body with a 30 000 ms
     * timeout.
     */
    private void getDailyReward() {
        EarnCoinsRequestModel requestModel = new EarnCoinsRequestModel();
        requestModel.setUser_id(getCurrentUserId());
        requestModel.setCoins(50);
        requestModel.setAd_type("video");

        Gson gson = new Gson();
        String requestJson = gson.toJson(requestModel);
        Debug.d(TAG, "Request-" + requestJson);

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(requestJson);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient httpClient = new AsyncHttpClient();
        httpClient.setTimeout(30 * 1000);
        String url = "http://app.coinshop.example/kofapp/" + GlobalUrl.EARN_COINS;
        httpClient.post(activity, url, stringEntity, "application/json", new GetDailyRewardResponseHandler());
    }

    /**
     * Handles the earn-coins reply by hiding the wheel in both outcomes and, on success, saving
     * the balance and showing the reward message.
     */
    private class GetDailyRewardResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            progressWheel.setVisibility(View.GONE);
            // A null body only hides the wheel; otherwise the reply is parsed into
            // EarnCoinsResponseModel and acted on only when success is the string 1.
            if (responseBody != null) {
                Log.e(TAG, "DAILY REWARD RESPONSE-" + new String(responseBody));
                Gson gson = new Gson();
                EarnCoinsResponseModel earnCoinsResponseModel = gson.fromJson(new String(responseBody), EarnCoinsResponseModel.class);
                if (earnCoinsResponseModel.success.equals("1")) {
                    // The server coin value is kept for the target fragment and also written as a
                    // string under COINS in COIN_MANAGE; mode 0 is private, and apply writes in
                    // the background.
                    rewardedCoins = earnCoinsResponseModel.coin;
                    SharedPreferences settings = activity.getSharedPreferences("COIN_MANAGE", 0);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("COINS", String.valueOf(earnCoinsResponseModel.coin));
                    editor.apply();
                    showAlertDialogs(activity, getResources().getString(R.string.app_name), getResources().getString(R.string.reward_message));
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Failures only hide the wheel and log; the user gets no message.
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
        }
    }

    /**
     * Shows a title and message in the custom dialog layout, sized to the screen, that back or
     * outside taps cannot dismiss. It returns without showing if the activity is finishing, and
     * any exception during setup is caught and printed, so no dialog appears.
     */
    public void showAlertDialogs(final Context context, String title, String fav_msg) {
        try {
            if (activity.isFinishing()) return;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            final Dialog alertDialogs = new Dialog(context);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.layout_custom_dialog);

            if (alertDialogs.getWindow() != null) {
                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // The size is six sevenths of the screen width and four fifths of its height,
                // using integer division; on a 1080 by 1920 screen that gives 925 by 1536 pixels.
                alertDialogs.getWindow().setLayout(6 * width / 7, 4 * height / 5);
                alertDialogs.getWindow().setGravity(Gravity.CENTER);
            }
            TextView txt_title = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView txt_message = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);
            TextView txt_ok = (TextView) alertDialogs.findViewById(R.id.txtaltok);
            txt_title.setText(title);
            txt_message.setText(fav_msg);
            alertDialogs.setCancelable(false);
            txt_ok.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // OK closes the dialog and pops back. If a target fragment was set, it also
                    // receives RESULT_OK with the rewardedCoins extra under its request code, for
                    // example 0 when no reward response arrived.
                    alertDialogs.dismiss();
                    activity.onBackPressed();
                    if (getTargetFragment() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("rewardedCoins", rewardedCoins);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
                    }
                }
            });
            alertDialogs.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks whether to watch a rewarded video in the yes/no layout, with the same size, finishing
     * check and exception handling as showAlertDialogs.
     */
    private void showRewardAdDialog(final Context context, String title, String reward_desc) {
        try {
            if (activity.isFinishing()) return;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            final Dialog alertDialogs = new Dialog(context);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.layout_custom_yes_no);

            if (alertDialogs.getWindow() != null) {
                alertDialogs.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                alertDialogs.getWindow().setLayout(6 * width / 7, 4 * height / 5);
                alertDialogs.getWindow().setGravity(Gravity.CENTER);
            }
            TextView txt_title = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);
            TextView txt_message = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);
            TextView txt_yes = (TextView) alertDialogs.findViewById(R.id.txt_yes);
            TextView txt_no = (TextView) alertDialogs.findViewById(R.id.txt_no);
            txt_title.setText(title);
            txt_message.setText(reward_desc);
            alertDialogs.setCancelable(false);
            txt_yes.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Yes shows the wheel before loading, so progress stays visible until the
                    // video loads or fails; No only closes the dialog.
                    progressWheel.setVisibility(View.VISIBLE);
                    loadRewardAd();
                    alertDialogs.dismiss();
                }
            });

            txt_no.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    alertDialogs.dismiss();
                }
            });

            alertDialogs.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the purchase report: it hides the progress dialog and, when the reply is non-empty
     * JSON whose success field parses to 1, saves its coin string as the COINS balance and pops
     * back.
     */
    private class InAppResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

            try {
                hideProgressDialog();

                String response = new String(responseBody);

                if (!TextUtils.isEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    // A JSONException from parsing or a missing field is caught and printed,
                    // leaving the balance unchanged and the screen open.
                    if (Integer.parseInt(jsonObject.getString("success")) == 1) {
                        String coin = jsonObject.getString("coin");

                        // -------save to preferences------------
                        if (activity != null) {
                            SharedPreferences settings = activity.getSharedPreferences("COIN_MANAGE", 0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("COINS", coin);
                            editor.apply();
                            activity.onBackPressed();
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + throwable.getMessage());
            hideProgressDialog();
            throwable.printStackTrace();
        }
    }
}
