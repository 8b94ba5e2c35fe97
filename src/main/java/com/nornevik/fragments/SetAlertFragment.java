/*
 * Lets the user pick a size and price for a shoe and register a price alert for it, after which
 * the shoe is added to the user's want list. onCreateView reads the size list and shoe from the
 * arguments, starts fetching an auth token, and groups the sizes by gender for a sticky-header
 * picker dialog. Tapping an entry stores it in selectData and fills the size, price and
 * notification labels. Set Alarm then chains two POSTs: priceCreate uses the fetched token, and
 * only on HTTP 200 does favoriteShoes run. A reply from that second call hides the progress wheel
 * and leaves the screen.
 */
package com.nornevik.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.adapter.ImagePagerAdapter;
import com.nornevik.adapter.SizeStickyHeaderAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ProgressWheel;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SetAlertFragment extends FragmentBase<BaseActivity> implements OnApiResponse {

    /**
     * Filled asynchronously by apiResponse when request 9 returns, then read by priceCreate as the
     * bearer token.
     */
    private String authToken;
    private String TAG = SetAlertFragment.class.getName();
    private View view;
    private ArrayList<SizeNPriceModel.Data> dataList = null;
    private LoadEventResponseModel.Data itemShoes = null;
    private TextView tvSizeValue;
    private TextView tvPriceValue;
    private ProgressWheel progressWheel;
    private TextView tv_notification_text;
    /**
     * Starts as an empty object rather than null and is replaced by the tapped list entry, so the
     * Set Alarm check really depends on the price label being filled.
     */
    private SizeNPriceModel.Data selectData = new SizeNPriceModel.Data();
    private SizeStickyHeaderAdapter mAdapterNew;
    private String defaultCountry;
    /**
     * Distinct genders in first-seen order; an index into this list becomes an entry's headerPos.
     */
    private ArrayList<String> genderArray = new ArrayList<>();
    /**
     * The same entries as dataList, reordered so that each gender's sizes are contiguous, as the
     * sticky-header adapter needs.
     */
    private ArrayList<SizeNPriceModel.Data> stickyDataList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Returning the cached view skips reading the arguments and rebuilding the lists, so the
        // grouping loops run once per fragment instance and stickyDataList never gains duplicate
        // entries.
        if (view != null) {
            return view;
        } else {
            view = inflater.inflate(R.layout.fragment_set_alert, container, false);
        }

        // dataList and itemShoes are dereferenced below without null checks, so the "data" and
        // "shoesData" arguments must be supplied.
        if (getArguments() != null) {
            dataList = (ArrayList<SizeNPriceModel.Data>) getArguments().getSerializable("data");
            itemShoes = (LoadEventResponseModel.Data) getArguments().getSerializable("shoesData");
            defaultCountry = getArguments().getString("defaultCountry");
        }
        // Started before the views are wired, so the token is normally present by the time the
        // user presses Set Alarm.
        getAuthToken();

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        tvSizeValue = (TextView) view.findViewById(R.id.txt_size_value);
        tvPriceValue = (TextView) view.findViewById(R.id.txt_price_value);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);

        RelativeLayout relSize = (RelativeLayout) view.findViewById(R.id.rel_size);
        TextView btnSetAlarm = (TextView) view.findViewById(R.id.btnSetAlarm);
        ViewPager pagerShoesImages = view.findViewById(R.id.pagerShoesImages);

        tv_notification_text = view.findViewById(R.id.tv_notification_text);

        // The master image comes first, followed by the gallery images; the pager gets an adapter
        // only when at least one image exists.
        ArrayList<String> images = new ArrayList<>();
        images.clear();
        if (!TextUtils.isEmpty(itemShoes.masterImage)) {
            images.add(itemShoes.masterImage);
        }
        if (itemShoes.images != null && itemShoes.images.size() > 0) {
            images.addAll(itemShoes.images);
        }

        if (images.size() > 0) {
            pagerShoesImages.setAdapter(new ImagePagerAdapter(activity, images));
            pagerShoesImages.setCurrentItem(0, true);
        }

        // contains is case-sensitive, so the genders are collected exactly as spelled, in the
        // order they first appear.
        for (int i = 0; i < dataList.size(); i++) {
            if (!genderArray.contains(dataList.get(i).gender)) {
                genderArray.add(dataList.get(i).gender);
            }
        }

        // Group sizes by gender; headerPos is the gender's section index
        for (int i = 0; i < genderArray.size(); i++) {
            for (int j = 0; j < dataList.size(); j++) {
                if (genderArray.get(i).equalsIgnoreCase(dataList.get(j).gender)) {
                    SizeNPriceModel.Data data = dataList.get(j);
                    // This sets headerPos on the same objects that dataList holds; for genders
                    // [Men, Women, Men], stickyDataList becomes [entry0, entry2, entry1] with
                    // headerPos 0, 0, 1.
                    data.headerPos = i;
                    stickyDataList.add(data);
                }
            }
        }


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        relSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showSizeSelectDialog();


            }
        });
        btnSetAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The price label is filled only after a picker tap for the "in", "us" or "ca"
                // country, so an empty label means no usable selection has been made.
                if (selectData == null || TextUtils.isEmpty(tvPriceValue.getText().toString())) {
                    Toast.makeText(activity, "Please Select Size", Toast.LENGTH_SHORT).show();
                    return;
                }
                priceCreate();
            }
        });

        return view;

    }

    @Override
    public Screen getCode() {
        return Screen.SET_ALERT;
    }

    /**
     * Goes through the base class's getData with request ID 9, which apiResponse matches; when
     * offline it returns without a request and authToken stays unset.
     */
    private void getAuthToken() {
        if (!isConnectingToInternet()) {
            return;
        }
        RequestParams requestParams = new RequestParams();
        requestParams.put("username", "alerts@service.example");
        requestParams.put("password", "YOUR_API_PASSWORD");


        getData(this, 9, "https://app-management.example/auth/token", requestParams);
    }


    /**
     * Only request 9 is handled; a null response leaves the previous token in place.
     */
    @Override
    public void apiResponse(String response, int requestID) {
        if (requestID == 9) {
            if (response != null) {
                Log.e(TAG, "GET AUTH TOKEN RESPONSE received");
                authToken = new Gson().fromJson(response, GetAuthTokenResponseModel.class).access_token;
            }
        }
    }

    @Override
    public void requestTimeout(int requestID) {

    }

    @Override
    public void apiResponseError(int requestID, int errorCode) {

    }

    /**
     * First step of the alert flow: it shows the progress wheel and posts the alert as JSON, and
     * PriceCreateResponseHandler continues with favoriteShoes or hides the wheel again.
     */
    private void priceCreate() {


        if (!isConnectingToInternet()) {
            return;
        }
        progressWheel.setVisibility(View.VISIBLE);

        String url = "https://app-management.example/api/Notification/price/create";
        int genderValue = 0;

        // The server expects a number, matched without regard to case: "Men" maps to 1, "women" to
        // 2, and any other value (for example "Kids") to 3.
        if (selectData.gender.equalsIgnoreCase("Men")) {
            genderValue = 1;
        } else if (selectData.gender.equalsIgnoreCase("Women")) {
            genderValue = 2;
        } else {
            genderValue = 3;
        }

        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("styleCode", itemShoes.styleCode);
            jsonParams.put("size", selectData.size);
            jsonParams.put("price", selectData.total_price);
            jsonParams.put("userId", getCurrentUserId());
            jsonParams.put("gender", genderValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("priceCreate Params", jsonParams.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("Url", url);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        // The header is built from authToken at call time, so it depends on the request-9 response
        // having already arrived.
        client.addHeader("Authorization", "Bearer " + authToken);
        client.post(activity, url, entity, "application/json",
                new PriceCreateResponseHandler());


    }

    /**
     * Second step, reached only after the alert is created; the progress wheel shown by
     * priceCreate stays visible until FavouriteResponseHandler hides it.
     */
    private void favoriteShoes() {

        if (!isConnectingToInternet()) {
            return;
        }

        String url = "http://app.shop.example/kofapp/api/v3/want/add";

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        JSONObject jsonParams = new JSONObject();

        try {
            jsonParams.put("user_id", getCurrentUserId());
            jsonParams.put("release_id", String.valueOf(itemShoes.id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonParams.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("Url", url);
        client.post(activity, url, entity, "application/json",
                new FavouriteResponseHandler());
    }

    /**
     * Builds a new bottom-anchored dialog on every tap: full width, 600 pixels high, on a
     * transparent background, and cancellable.
     */
    private void showSizeSelectDialog() {

        View dialogView = activity.getLayoutInflater().inflate(R.layout.size_price_select_layout, null);
        final StickyListHeadersListView mstickyList = (StickyListHeadersListView) dialogView.findViewById(R.id.lv_size);


        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, 600);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
        dialog.setCancelable(true);
        dialog.show();
        activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);


        // With no entries the dialog opens without an adapter or click listener and can only be
        // cancelled.
        if (stickyDataList != null && stickyDataList.size() > 0) {
            mAdapterNew = new SizeStickyHeaderAdapter(activity, stickyDataList);
            mstickyList.setAdapter(mAdapterNew);

            mstickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> listView, final View view, int position, long id) {
                    // position indexes stickyDataList directly because the adapter was built from
                    // that same list.
                    mAdapterNew.doRefresh(position);

                    selectData = stickyDataList.get(position);
                    tvSizeValue.setText(selectData.gender + " " + selectData.size);

                    // The country code chooses which per-country total is shown; for any other
                    // code the price label keeps its previous text.
                    if (defaultCountry.equalsIgnoreCase("in")) {
                        tvPriceValue.setText("$" + selectData.total_prices.in);

                    } else if (defaultCountry.equalsIgnoreCase("us")) {
                        tvPriceValue.setText("$" + selectData.total_prices.us);
                    } else if (defaultCountry.equalsIgnoreCase("ca")) {
                        tvPriceValue.setText("$" + selectData.total_prices.ca);
                    }

                    tv_notification_text.setVisibility(View.VISIBLE);
                    // The notification text copies the price label, so it shows whatever the
                    // country branch above produced.
                    tv_notification_text.setText("Send me a notification if anyone selling " + itemShoes.title + " (" + selectData.gender + " " + selectData.size + ") for less than " + tvPriceValue.getText().toString());

                    dialog.dismiss();
                }
            });
        }
    }


    /**
     * Handles the want-list reply: an analytics wishlist event is sent only when "success" is 1,
     * then the screen closes.
     */
    private class FavouriteResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (response != null) {
                try {
                    JSONObject jsonResult = new JSONObject(new String(response));
                    Log.e(TAG, "ADD_FAVOURITE RESPONSE-" + jsonResult.toString());
                    if (jsonResult.getInt("success") == 1) {

                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("shoe_name", itemShoes.title);
                        eventValue.put("shoe_price", itemShoes.price);
                        eventValue.put("event_date", itemShoes.eventDate);
                        eventValue.put("style_code", itemShoes.styleCode);
                        eventValue.put("style", itemShoes.style);
                        eventValue.put("product_id", itemShoes.id);
                        eventValue.put("isFav", itemShoes.userWant);
                        eventValue.put("user_id", getCurrentUserId());
                        AppsFlyerLib.getInstance().trackEvent(activity, "af_add_to_wishlist", eventValue);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Runs for every success callback, including a null body, a "success" other than 1 or
            // a JSON parse error, so the screen is always left.
            progressWheel.setVisibility(View.GONE);
            activity.onBackPressed();

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + e.getMessage());
            e.printStackTrace();
            progressWheel.setVisibility(View.GONE);
            // On failure the fragment stays open, so the user can press Set Alarm again.
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();


        }

    }


    /**
     * Handles the alert-creation reply and chains to favoriteShoes only on HTTP 200.
     */
    private class PriceCreateResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {

            // Any other success status is treated like a failure: the wheel is hidden and a toast
            // is shown.
            if (statusCode == 200) {
                favoriteShoes();

            } else {
                progressWheel.setVisibility(View.GONE);
                Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + e.getMessage());
            e.printStackTrace();
            progressWheel.setVisibility(View.GONE);
            Toast.makeText(activity, "Something went wrong", Toast.LENGTH_SHORT).show();


        }

    }
}
