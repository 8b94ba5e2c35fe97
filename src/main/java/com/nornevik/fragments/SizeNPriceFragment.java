/*
 * Shows one shoe's sizes grouped under sticky gender headers and, when a row is tapped, posts cart
 * stats and opens a buy screen for that size. onCreateView reads the "data", "shoesData" and
 * "defaultCountry" arguments, then init regroups dataList by gender into stickyDataList, setting
 * each item's headerPos to its group index. The adapter, the row click and redirectToOffer all
 * index into stickyDataList. A tapped row becomes selectData, which cart_CheckOut and
 * redirectIntent both read, so it has to be stored before either of them runs.
 */
package com.nornevik.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.adapter.SizeStickyHeaderAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.AuthenticityActivity;
import com.nornevik.ui.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class SizeNPriceFragment extends FragmentBase<BaseActivity> {

    private String TAG = SizeNPriceFragment.class.getName();
    private View view;
    private SizeStickyHeaderAdapter m_adapterNew;
    private ArrayList<SizeNPriceModel.Data> dataList;
    private ArrayList<String> genderArray;
    /**
     * Starts as an empty Data instead of null; the row click replaces it before cart_CheckOut or
     * redirectIntent reads it.
     */
    private SizeNPriceModel.Data selectData = new SizeNPriceModel.Data();
    private ImageView img_alarm;
    /**
     * Same items as dataList, reordered so that rows of one gender sit together in order of first
     * appearance; adapter positions are indexes into this list.
     */
    private ArrayList<SizeNPriceModel.Data> stickyDataList;
    private LoadEventResponseModel.Data itemShoes = null;
    private String defaultCountry;
    private ImageButton ivBack;

    @Override
    public Screen getCode() {
        return Screen.SIZE_PRICE;
    }

    public View onCreateView(LayoutInflater inflate, ViewGroup container, Bundle savedInstanceState) {
        // A view that was already built is returned as is, so init does not run again and the
        // lists keep their earlier contents.
        if (view != null) {
            return view;
        }
        view = inflate.inflate(R.layout.activity_price, container, false);
        genderArray = new ArrayList<>();
        dataList = new ArrayList<>();
        stickyDataList = new ArrayList<>();

        // Without arguments, dataList stays an empty list and itemShoes stays null, so init sets
        // no adapter and no row click.
        if (getArguments() != null) {
            // A missing "data" key makes dataList null, which init checks before grouping.
            dataList = (ArrayList<SizeNPriceModel.Data>) getArguments().getSerializable("data");
            itemShoes = (LoadEventResponseModel.Data) getArguments().getSerializable("shoesData");
            defaultCountry = getArguments().getString("defaultCountry");
        }
        init();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });
        img_alarm.setVisibility(View.GONE);
        img_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local named activity shadows the inherited field, which is why the switch
                // below has to go through SizeNPriceFragment.this.activity.
                SetAlertFragment activity = new SetAlertFragment();
                Bundle args = new Bundle();
                args.putSerializable("data", dataList);
                args.putSerializable("shoesData", itemShoes);
                args.putString("defaultCountry", defaultCountry);
                activity.setArguments(args);
                SizeNPriceFragment.this.activity.switchFragment(activity);
            }
        });
        return view;
    }

    private void init() {

        img_alarm = view.findViewById(R.id.img_alarm);
        RelativeLayout rel_gaurantee_shipping = view.findViewById(R.id.rel_gaurantee_shipping);
        StickyListHeadersListView lv_size = view.findViewById(R.id.lv_size);

        ivBack = view.findViewById(R.id.btnBack);
        rel_gaurantee_shipping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(activity, AuthenticityActivity.class));
                activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        });

        // For genders [Men, Women, Men], genderArray becomes [Men, Women] and stickyDataList
        // becomes [item0, item2, item1] with headerPos 0, 0, 1.
        if (dataList != null && dataList.size() > 0) {
            for (int i = 0; i < dataList.size(); i++) {
                // The distinct check is case-sensitive but the match below ignores case, so
                // genders that differ only in case each collect the rows of both.
                if (!genderArray.contains(dataList.get(i).gender)) {
                    genderArray.add(dataList.get(i).gender);
                }
            }

            if (genderArray != null && genderArray.size() > 0) {
                for (int i = 0; i < genderArray.size(); i++) {
                    for (int j = 0; j < dataList.size(); j++) {
                        if (genderArray.get(i).equalsIgnoreCase(dataList.get(j).gender)) {
                            SizeNPriceModel.Data data = dataList.get(j);
                            // This sets the field on the same object held in dataList, so the list
                            // passed to SetAlertFragment also carries headerPos.
                            data.headerPos = i;
                            stickyDataList.add(data);
                        }
                    }
                }
            }

            if (stickyDataList != null && stickyDataList.size() > 0) {
                m_adapterNew = new SizeStickyHeaderAdapter(activity, stickyDataList, this);
                lv_size.setAdapter(m_adapterNew);
                lv_size.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // selectData is stored before cart_CheckOut and redirectIntent because
                        // both of them read it.
                        m_adapterNew.doRefresh(position);
                        selectData = stickyDataList.get(position);
                        cart_CheckOut();
                        redirectIntent();
                    }
                });
            }
        }
    }


    //Redirect intent
    private void redirectIntent() {
        // Unlike SetAlertFragment, BuyFragment gets the single selected Data under "data" rather
        // than the whole list.
        BuyFragment activity = new BuyFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", selectData);
        args.putSerializable("shoesData", itemShoes);
        args.putString("defaultCountry", defaultCountry);
        activity.setArguments(args);
        this.activity.switchFragment(activity);
    }


    /**
     * pos is an index into stickyDataList, in the order the adapter was built with; a pos outside
     * that list throws.
     */
    public void redirectToOffer(int pos) {
        BuyOfferFragment activity = new BuyOfferFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", stickyDataList.get(pos));
        args.putSerializable("shoesData", itemShoes);
        args.putString("defaultCountry", defaultCountry);
        activity.setArguments(args);
        this.activity.switchFragment(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen_view event is sent on every resume, not only the first.
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("screen_name", "SizeNPrice Activity");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValues);
    }


    //region CHeckout

    private void cart_CheckOut() {
        // When offline, no stats are sent and nothing is shown, and the caller still goes on to
        // redirectIntent.
        if (!isConnectingToInternet()) {
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        String BASE_URL = "http://search-service.example:9000/api/v1/cart/stats";

        // itemShoes is null when the arguments had no "shoesData", and reading its fields then
        // throws a NullPointerException that the JSONException catch does not handle.
        JSONObject json = new JSONObject();
        try {
            json.put("username", getCurrentUserId());
            json.put("product_id", itemShoes.id);
            json.put("app_id", "kof");
            json.put("image_url", itemShoes.masterImage);
            json.put("title", itemShoes.title);
            json.put("size", selectData.size);
            json.put("size_type", selectData.gender);
            json.put("price", selectData.total_price);
            json.put("platform", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", json.toString());

        // If encoding fails, params stays null and the post below is made with a null entity.
        StringEntity params = null;
        try {
            params = new StringEntity(json.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", BASE_URL);

        // The reply is only logged, and by then the row click has already switched to BuyFragment.
        client.post(activity, BASE_URL, params, "application/json", new GetCartCheckoutResponseHandler());
    }


    public class GetCartCheckoutResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int respcode, Header[] headers, byte[] responseBody) {
            try {
                // The body is decoded with the platform default charset.
                Log.e(TAG, "CART CHECKOUT RESPONSE-" + new String(responseBody));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int respcode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            Log.e(TAG, "CART FAILURE CODE-" + respcode);
            error.printStackTrace();
        }
    }
    //endregion

}
