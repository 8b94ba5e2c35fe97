/*
 * Shows a buy/offer screen for one shoe size, with prices, the buyer's saved address and an
 * estimated delivery time. onCreateView reads the size, shoe and country from the fragment
 * arguments, binds the views and prices, and fills an image pager. It then starts a chain of
 * network calls: getAuthToken → apiResponse (request code 9) → getBuyer → GetBuyerResponseHandler
 * → getEstimatedDelivery → GetEstimateDeliveryResponseHandler. The authToken and buyerAddress
 * fields carry results from one step to the next. Coming back from AddressActivity reprices the
 * screen by the chosen country and runs getBuyer again.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.ImagePagerAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.BuyerRequestModel;
import com.nornevik.model.EstimateRequestModel;
import com.nornevik.model.EstimatedDeliveryResponseModel;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetBuyerResponseModel;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.AddressActivity;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.HelpWebViewActivity;
import com.nornevik.utills.Debug;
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

public class BuyOfferFragment extends FragmentBase<BaseActivity> implements OnApiResponse {

    /**
     * Inflated layout, kept across onCreateView calls so that a recreated view hierarchy reuses
     * the same views and listeners.
     */
    private View view;
    private ImageButton ivBack;
    private SizeNPriceModel.Data item;
    private TextView tvFaq, tvSizeValue, tvAddressValue, tvTopOfferPrice,
            tvBuyNowPrice;
    private String defaultCountry;
    private String TAG = BuyOfferFragment.class.getName();
    private ProgressWheel progressWheel;
    private RelativeLayout relAddress, relEstimatedDelivery;
    private TextView relPurchase;
    /**
     * Set only by GetBuyerResponseHandler when the response has an address; getEstimatedDelivery
     * reads its country and state ids, and the address click passes it to AddressActivity.
     */
    private GetBuyerResponseModel buyerAddress;
    /**
     * Filled from the request-code-9 response and sent as a Bearer header by getBuyer and
     * getEstimatedDelivery.
     */
    private String authToken;
    private TextView tvEstimatedDeliveryValue;
    private LoadEventResponseModel.Data itemShoes = null;
    /**
     * Request code for AddressActivity; onActivityResult acts only on results that carry this
     * code.
     */
    private int REQ_ADDRESS = 1001;
    private ArrayList<SizeNPriceModel.Data> dataList = null;
    private EditText etYouroffer;
    private ImagePagerAdapter mViewPagerAdapter;
    private ViewPager pagerShoesImages;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            // A cached view is returned as is, so binding, pricing and the token request run only
            // on the first inflation.
            if (view != null)
                return view;
            view = inflater.inflate(R.layout.fragment_offer_buynow, container,
                    false);

            // Keys "data", "shoesData" and "defaultCountry" supply the size row, the shoe images
            // and the price column. If the arguments are missing, these fields stay null and the
            // first use below throws into the catch at the end.
            if (getArguments() != null) {
                item = (SizeNPriceModel.Data) getArguments()
                        .getSerializable("data");
                itemShoes = (LoadEventResponseModel.Data) getArguments()
                        .getSerializable("shoesData");
                defaultCountry = getArguments().getString("defaultCountry");
            }
            init();
            int tempPrice = 0;

            // Chooses the price column by country code and rounds the parsed float. For example,
            // "us" with "199.5" gives 200. Any code other than in, us or ca leaves tempPrice at 0.
            if (defaultCountry.equalsIgnoreCase("in"))
                tempPrice = Math.round(Float
                        .parseFloat(item.total_prices.in));
            else if (defaultCountry
                    .equalsIgnoreCase("us"))
                tempPrice = Math.round(Float
                        .parseFloat(item.total_prices.us));
            else if (defaultCountry
                    .equalsIgnoreCase("ca"))
                tempPrice = Math.round(Float
                        .parseFloat(item.total_prices.ca));

            tvSizeValue.setText(item.size + "");
            // The other two prices come from tempPrice by integer division, done left to right.
            // For 200, top offer is 200/2 = 100 and your offer is 200/4*3 = 150. For 199, they are
            // 99 and 49*3 = 147.
            tvBuyNowPrice.setText("$" + tempPrice);
            //show topoffer price
            tvTopOfferPrice.setText("$" + tempPrice / 2);
            //your offer edittext
            etYouroffer.setText("$" + tempPrice / 4 * 3);
            // The field is not focusable at first, so it takes no focus when the screen opens. The
            // first touch turns on focus-in-touch mode, and returning false lets the EditText
            // still handle that touch itself.
            etYouroffer.setFocusable(false);
            etYouroffer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent m) {
                    etYouroffer.setFocusableInTouchMode(true);
                    return false;
                }
            });
            //purchase button click
            relPurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            //click on faq
            tvFaq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the help page with "from" set to "settings" and slides the new screen
                    // in from the left.
                    Intent intent = new Intent(activity,
                            HelpWebViewActivity.class);
                    intent.putExtra("from", "settings");
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.trans_left_in,
                            R.anim.trans_left_out);
                }
            });
            //click to change address
            relAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent AddressIntent = new Intent(activity,
                            AddressActivity.class);
                    // Passes the current buyer, when one has loaded, to AddressActivity; the
                    // edited address comes back through onActivityResult with REQ_ADDRESS.
                    if (buyerAddress != null)
                        AddressIntent.putExtra("AddressInfo", buyerAddress);
                    startActivityForResult(AddressIntent, REQ_ADDRESS);
                    activity.overridePendingTransition(R.anim.push_up_in,
                            R.anim.push_up_out);
                }
            });
            //click back
            ivBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
            //create list
            final ArrayList<String> mShoiesImagesList = new ArrayList<>();
            // Builds the pager list in order: the master image first (if it is not empty), then
            // each extra image.
            mShoiesImagesList.clear();
            //add master image
            if(!TextUtils.isEmpty(itemShoes.masterImage)){
                mShoiesImagesList.add(itemShoes.masterImage);
            }//if we got multiple image
            if(itemShoes.images!=null&&itemShoes.images.size()>0){
                for(int i=0;i<itemShoes.images.size();i++){
                    mShoiesImagesList.add(itemShoes.images.get(i));
                }
            }
            //set viewpager
            if(mShoiesImagesList.size()>0) {
                mViewPagerAdapter = new ImagePagerAdapter(activity,mShoiesImagesList);
                pagerShoesImages.setAdapter(mViewPagerAdapter);
                pagerShoesImages.setCurrentItem(0,true);
            }
            // Starts the network chain that ends by filling the address and estimated delivery
            // rows.
            getAuthToken();
        } catch (Exception e) {
            // Any exception stops the setup steps that remain, but the view inflated so far is
            // still returned.
            e.printStackTrace();
        }
        return view;

    }

    @Override
    public Screen getCode() {
        return Screen.BUY_OFFER;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a "screen_view" analytics event named "Buy" each time the fragment resumes.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "Buy");
        AppsFlyerLib.getInstance().trackEvent(activity,
                "screen_view", eventValue);
    }

    private void init() {
        ivBack = (ImageButton) view.findViewById(R.id.btnBack);
        tvFaq = (TextView) view.findViewById(R.id.tv_faq);
        tvSizeValue = (TextView) view.findViewById(R.id.txt_size_value);
        tvAddressValue = (TextView) view.findViewById(R.id.txt_address_value);
        tvTopOfferPrice = (TextView) view.findViewById(R.id.tv_top_offer);
        etYouroffer = (EditText) view.findViewById(R.id.et_your_offer);
        tvBuyNowPrice = (TextView) view.findViewById(R.id.tv_buy_now);
        progressWheel = (ProgressWheel) view
                .findViewById(io.branch.referral.R.id.progressBar);
        relAddress = (RelativeLayout) view.findViewById(R.id.rel_address);
        relPurchase = (TextView) view.findViewById(R.id.rel_purchase);
        relEstimatedDelivery = (RelativeLayout) view
                .findViewById(R.id.rel_estimated_delivery);
        tvEstimatedDeliveryValue = (TextView) view
                .findViewById(R.id.txt_estimated_delivery_value);
        pagerShoesImages = (ViewPager) view.findViewById(R.id.pagerShoesImages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the address screen is handled; a null Intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_ADDRESS) {
            if (data == null)
                return;
            try {
                // Fetches the buyer again, which also runs the delivery estimate again for the new
                // address.
                getBuyer();
                BuyerRequestModel info = (BuyerRequestModel) data
                        .getExtras().getSerializable("AddressInfo");
                if (info != null) {
                    int tempPrice = 0;
                    tvAddressValue.setText(info.getAddress().getStreet1() + "");

                    // Reprices by the address's country name instead of defaultCountry. "United
                    // States" uses us and "Canada" uses ca. Any other name, such as "Mexico",
                    // falls back to the in column. The derived prices below follow the same rules
                    // as in onCreateView.
                    if (info.getAddress().getCountryName()
                            .equalsIgnoreCase("United States"))
                        tempPrice = Math.round(Float
                                .parseFloat(item.total_prices.us));
                    else if (info.getAddress().getCountryName()
                            .equalsIgnoreCase("Canada"))
                        tempPrice = Math.round(Float
                                .parseFloat(item.total_prices.ca));
                    else
                        tempPrice = Math.round(Float
                                .parseFloat(item.total_prices.in));
                    tvBuyNowPrice.setText("$" + tempPrice);
                    //show topoffer price
                    tvTopOfferPrice.setText("$" + tempPrice / 2);
                    //your offer edittext
                    etYouroffer.setText("$" + tempPrice / 4 * 3);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Get Auth Token
     */
    private void getAuthToken() {
        // With no connection, nothing is requested, so the address and estimate rows are never
        // filled.
        if (!isConnectingToInternet())
            return;
        // The progress dialog stays up through the chain and is hidden by one of the response
        // handlers.
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.put("username", "service-account@buyer-service.example");
        params.put("password", "YOUR_API_PASSWORD");
        // Request code 9 sends the reply to the matching case in apiResponse.
        getData(BuyOfferFragment.this, 9,
                "https://buyer-service.example/auth/token", params);
    }

    @Override
    public void apiResponse(String result, int requestCode) {
        switch (requestCode) {
            case 9:
                // Only request code 9 is handled. A token reply is parsed into authToken, and then
                // the buyer lookup starts.
                if (result != null) {
                    try {
                        GetAuthTokenResponseModel response = new Gson()
                                .fromJson(result,
                                        GetAuthTokenResponseModel.class);
                        authToken = response.access_token;
                        getBuyer();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

        }
    }

    @Override
    public void requestTimeout(int requestCode) {
        // On a timeout or an API error, only the progress wheel is hidden; no later step of the
        // chain runs.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void apiResponseError(int requestCode, int errorCode) {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Posts a JSON body with the product nid and the buyer's country and state ids, and sends
     * authToken as a Bearer header. This needs buyerAddress to be set, which
     * GetBuyerResponseHandler does just before the call.
     */
    private void getEstimatedDelivery() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);

        EstimateRequestModel request = new EstimateRequestModel();
        request.setNid(String.valueOf(item.nid));
        EstimateRequestModel.Location location = new EstimateRequestModel.Location();
        location.setCountry(String.valueOf(buyerAddress.address.countryId));
        location.setRegion(String.valueOf(buyerAddress.address.stateId));

        request.setLocation(location);
        String json = new Gson().toJson(request);
        Debug.e(TAG, "Request-" + json);

        // If encoding fails, the entity stays null and the post goes out with no body.
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        client.addHeader("Authorization", "Bearer " + authToken);

        Log.e(TAG, "URL-" + KOFApplication.getServerURL()
                + "app/product/estimate");
        // The estimate endpoint is the application server URL plus "app/product/estimate"; the
        // reply goes to GetEstimateDeliveryResponseHandler.
        client.post(activity, KOFApplication.getServerURL()
                        + "app/product/estimate", entity, "application/json",
                new GetEstimateDeliveryResponseHandler());
    }

    /**
     * GETs the buyer record for the current user id with the bearer token. GetBuyerResponseHandler
     * handles the reply and either goes on to the estimate or hides the progress dialog.
     */
    private void getBuyer() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(30000);
        client.addHeader("Authorization", "Bearer " + authToken);
        Log.e(TAG, "URL-https://buyer-service.example/api/Buyer/GetBuyer/kof/"
                + getCurrentUserId());
        RequestParams params = new RequestParams();
        client.get(activity, "https://buyer-service.example/api/Buyer/GetBuyer/kof/"
                + getCurrentUserId(), params,
                new GetBuyerResponseHandler());
    }

    /**
     * Last step of the chain: it shows or hides the delivery row and always hides the progress
     * dialog.
     */
    private class GetEstimateDeliveryResponseHandler extends
            AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                try {
                    Log.e(TAG, "ESTIMATE RESPONSE-" + new String(responseBody));
                    EstimatedDeliveryResponseModel estimationModel = new Gson()
                            .fromJson(new String(responseBody),
                                    EstimatedDeliveryResponseModel.class);
                    // The row is shown with the estimated delivery text only when success is 1;
                    // any other value hides it.
                    if (estimationModel.success == 1) {
                        relEstimatedDelivery.setVisibility(View.VISIBLE);
                        tvEstimatedDeliveryValue
                                .setText(estimationModel.data.estimated_delivery);
                    } else
                        relEstimatedDelivery.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();

                }
            }
            // Runs for a null body and after parse errors too, so the dialog never stays up after
            // a reply.
            hideProgressDialog();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            error.printStackTrace();
            hideProgressDialog();
        }
    }

    /**
     * Fills the address row from the buyer record and passes control to getEstimatedDelivery. On
     * every other path it hides the progress dialog.
     */
    private class GetBuyerResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            if (responseBody != null) {
                try {
                    Log.e(TAG, "GET BUYER RESPONSE-" + new String(responseBody));
                    GetBuyerResponseModel response = new Gson().fromJson(
                            new String(responseBody), GetBuyerResponseModel.class);
                    if (response != null) {
                        // Only a record that has an address is stored in buyerAddress and leads to
                        // the estimate request. A missing address, an empty reply or a parse error
                        // ends the chain.
                        if (response.address != null) {
                            tvAddressValue.setText(response.address.street1);
                            buyerAddress = response;
                            getEstimatedDelivery();
                        } else
                            hideProgressDialog();
                    } else
                        hideProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                    hideProgressDialog();
                }
            } else
                hideProgressDialog();
        }

        /**
         * On an HTTP failure, the status and message are logged and the progress dialog is hidden.
         * buyerAddress keeps its earlier value.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
            error.printStackTrace();
            hideProgressDialog();
        }
    }
}
