/*
 * Shows one order's details. onCreateView reads orderId and authToken from the arguments, as
 * OrderConfirmationFragment puts them there, binds the views in init, shows the progress wheel and
 * requests the order by id with the bearer token. GetOrderByIdResponseHandler parses the reply
 * into orderDetailsResponseModel and fills the product image, title, size and date, status, money
 * fields and shipping address. It then chooses between the tracking link and the estimated
 * delivery row. The wheel is hidden when offline, on success and on failure. The help and
 * track-order taps open other fragments, and track-order reads the stored model.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.OrderDetailsResponseModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailFragment extends FragmentBase<BaseActivity> {
    private View view;
    private String TAG = OrderDetailFragment.class.getName();
    private int orderId;
    private TextView tvHelp, tvTrackOrder, tvShoesTitle, tvSizeDate,
            tvTitle, tvPrice, tvShippingValue, tvTotalValue, tvName,
            tvAddress, tvCountry, tvCity, tvEstimatedDelivery;
    private ImageView ivShoes;
    /**
     * Set only by the response handler; it stays null until the order reply is parsed, and the
     * track-order click reads it.
     */
    private OrderDetailsResponseModel orderDetailsResponseModel;
    private ImageButton ivBack;
    private RelativeLayout relEstimatedDelivery;
    private LinearLayout ll_SalesTax;
    private TextView txt_sales_tax_value;
    private ProgressWheel progressWheel;
    private View separator;
    private TextView tvOrderStatus;
    /**
     * Token from the "authToken" argument, sent as the bearer token of the order request.
     */
    private String authToken;

    /**
     * Detaches the inflated view from any parent container when the fragment's view is torn down,
     * since this field still holds a reference to it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_order_detail, container, false);

        if (getArguments() != null) {
            // Defaults to 0 when the caller gave no "orderId".
            orderId = getArguments().getInt("orderId", 0);
            authToken = getArguments().getString("authToken");
        }
        init();
        // Shown before the request starts; hidden by getOrderById when offline, or by the response
        // handler.
        progressWheel.setVisibility(View.VISIBLE);
        getOrderById();
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        tvHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the order id is passed to the message screen.
                MessageDetailFragment fragment = new MessageDetailFragment();
                Bundle args = new Bundle();
                args.putInt("orderId", orderId);
                fragment.setArguments(args);
                activity.switchFragment(fragment);
            }
        });

        tvTrackOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShippingInfoFragment fragment = new ShippingInfoFragment();
                Bundle args = new Bundle();
                // Reads the tracking number from the loaded model, so this depends on the order
                // reply having been parsed first.
                args.putString("trackNumber", orderDetailsResponseModel.trackingNumber);
                fragment.setArguments(args);
                activity.switchFragment(fragment);
            }
        });

        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.ORDER_DETAIL;
    }

    private void init() {
        ivBack = (ImageButton) view.findViewById(R.id.btnBack);
        ivShoes = (ImageView) view.findViewById(R.id.imgShoePreview);
        tvHelp = (TextView) view.findViewById(R.id.tv_help);
        tvTrackOrder = (TextView) view.findViewById(R.id.tv_track_order);
        tvOrderStatus = (TextView) view.findViewById(R.id.tv_order_status);
        tvTitle = (TextView) view.findViewById(R.id.txt_title);
        tvShoesTitle = (TextView) view.findViewById(R.id.tv_shoes_title);
        tvSizeDate = (TextView) view.findViewById(R.id.tv_size_date);
        tvShippingValue = (TextView) view
                .findViewById(R.id.txt_shipping_value);
        tvTotalValue = (TextView) view.findViewById(R.id.txt_total_value);
        tvName = (TextView) view.findViewById(R.id.txt_name);
        tvAddress = (TextView) view.findViewById(R.id.txt_address);
        tvCountry = (TextView) view.findViewById(R.id.txt_country);
        tvPrice = (TextView) view.findViewById(R.id.tv_price);
        tvCity = (TextView) view.findViewById(R.id.txt_city);
        tvEstimatedDelivery = (TextView) view
                .findViewById(R.id.txt_estimated_delivery);
        progressWheel = (ProgressWheel) view
                .findViewById(R.id.progressBar);
        separator = view.findViewById(R.id.separator3);
        relEstimatedDelivery = (RelativeLayout) view.findViewById(R.id.rel_estimated_delivery);
        ll_SalesTax = (LinearLayout) view.findViewById(R.id.ll_SalesTax);
        txt_sales_tax_value = (TextView) view.findViewById(R.id.txt_sales_tax_value);

    }

    private void getOrderById() {

        // When offline, it hides the wheel and stops, and every field keeps its layout text.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        RequestParams params = new RequestParams();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        // 30000 ms, so the request gets 30 seconds.
        asyncHttpClient.setTimeout(30000);
        asyncHttpClient.addHeader("Authorization",
                "Bearer " + authToken);
        asyncHttpClient
                .get(activity, "http://app-management.example/api/v2/order/GetOrderById//kof/" + orderId,
                        params, new GetOrderByIdResponseHandler());

    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "OrderDetails Activity");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

    private class GetOrderByIdResponseHandler extends
            AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
            try {
                // The wheel is hidden first, so it is gone even if parsing or filling the fields
                // throws later.
                progressWheel.setVisibility(View.GONE);
                if (responseBody != null) {
                    Log.e(TAG, "ORDER DETAIL RESPONSE-"
                            + new String(responseBody));
                    orderDetailsResponseModel = new Gson().fromJson(
                            new String(responseBody),
                            OrderDetailsResponseModel.class);

                    if (orderDetailsResponseModel != null) {

                        // Only the first product item is shown; its image loads only when its
                        // image list has at least one entry, and then the first URL is used.
                        List<String> arrayList = orderDetailsResponseModel.orderProductItems.get(0).images;

                        if(arrayList != null && arrayList.size() > 0){
                            String imgurl = orderDetailsResponseModel.orderProductItems.get(0).images.get(0);
                            Utils.picassoLoadImage(imgurl, ivShoes);
                        }

                        tvShoesTitle.setText("" + orderDetailsResponseModel.orderProductItems.get(0).name);

                        // The server timestamp is parsed with the ISO-style pattern and
                        // reformatted into the same short month style as the confirmation screen.
                        String strGetDate = orderDetailsResponseModel.orderCreated;
                        SimpleDateFormat desiredDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                        SimpleDateFormat sdfscheduletime = new SimpleDateFormat("MMM. dd, yyyy");
                        // This inner try means a bad or unparsable date leaves tvSizeDate as it
                        // was, while the fields below are still filled.
                        try {
                            if (!TextUtils.isEmpty(strGetDate)) {
                                Date dt = desiredDate.parse(strGetDate);
                                Debug.e("", "Date ->" + dt);
                                if (dt != null) {
                                    String formatedDate = sdfscheduletime
                                            .format(dt);
                                    // For example, size 10 gives "SIZE 10 / " followed by the
                                    // upper-cased date.
                                    tvSizeDate.setText("SIZE " + orderDetailsResponseModel.orderProductItems.get(0).size + " / " + formatedDate.toUpperCase());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        tvTitle.setText("ORDER# " + orderDetailsResponseModel.orderId);
                        tvPrice.setText("$" + orderDetailsResponseModel.orderSubTotal);
                        // The raw status "payment_received" gets a readable label; any other
                        // status is upper-cased as is, so "shipped" shows "SHIPPED".
                        if (orderDetailsResponseModel.orderStatus.equals("payment_received")) {
                            tvOrderStatus.setText("PAYMENT RECEIVED");
                        } else {
                            tvOrderStatus.setText("" + orderDetailsResponseModel.orderStatus.toUpperCase());
                        }
                        // Shipping and tax go through Utils.numberFormat, while subtotal and total
                        // are shown as received, each prefixed with "$".
                        tvShippingValue.setText("$" + Utils.numberFormat(2, orderDetailsResponseModel.orderShipping));

                        tvTotalValue.setText("$" + orderDetailsResponseModel.orderTotal);

                        txt_sales_tax_value.setText("$" + Utils.numberFormat(2,orderDetailsResponseModel.orderTax));

                        tvName.setText(orderDetailsResponseModel.shippingAddress.firstName + " " + orderDetailsResponseModel.shippingAddress.lastName);
                        String address1 = "", address2 = "", country = "" ;
                        address1 = orderDetailsResponseModel.shippingAddress.street1;
                        address2 = orderDetailsResponseModel.shippingAddress.street2;
                        country = orderDetailsResponseModel.shippingAddress.countryName;
                        // The city line is always built and set; for example, city "A", state "B"
                        // and postal code "123" give "A, B 123".
                        String city = orderDetailsResponseModel.shippingAddress.city + ", " + orderDetailsResponseModel.shippingAddress.stateName + " " + orderDetailsResponseModel.shippingAddress.postalCode;


                        // street2 is appended after a space only when street1 is present; an empty
                        // street1 hides the whole address line, even if street2 has text.
                        if (!TextUtils.isEmpty(address1)) {
                            String address = "";
                            if(!TextUtils.isEmpty(address2)){
                                address = address1 + " " + address2;
                            }
                            else{
                                address = address1;
                            }
                            tvAddress.setText(address);
                        }else{
                            tvAddress.setVisibility(View.GONE);
                        }

                        // An empty country name hides the country line instead of showing blank
                        // text.
                        if (!TextUtils.isEmpty(country)) {
                            tvCountry.setText(country);
                        } else
                            tvCountry.setVisibility(View.GONE);

                        tvCity.setText(city);


                        // With no tracking number, the estimated delivery row and its separator
                        // show only when expectedDelivery has text; with a tracking number, the
                        // track link replaces that row.
                        if (TextUtils.isEmpty(orderDetailsResponseModel.trackingNumber)) {


                            if (!TextUtils.isEmpty(orderDetailsResponseModel.expectedDelivery)) {
                                separator.setVisibility(View.VISIBLE);
                                relEstimatedDelivery.setVisibility(View.VISIBLE);
                                tvEstimatedDelivery.setText(orderDetailsResponseModel.expectedDelivery.toUpperCase());
                            } else {
                                separator.setVisibility(View.GONE);
                                relEstimatedDelivery.setVisibility(View.GONE);
                            }


                        } else {
                            // Set visible only in this branch, so track-order appears only for
                            // orders that have a tracking number.
                            tvTrackOrder.setVisibility(View.VISIBLE);
                            separator.setVisibility(View.GONE);
                            relEstimatedDelivery.setVisibility(View.GONE);
                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] header,
                              byte[] responseBody, Throwable error) {
            // On failure, the wheel is hidden and every field keeps its layout text.
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "STATUS CODE-" + statusCode);
            Log.e(TAG, "ERROR-" + error.getMessage());
            error.printStackTrace();
        }
    }
}
