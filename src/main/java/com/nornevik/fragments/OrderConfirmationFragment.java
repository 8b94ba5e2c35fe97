/*
 * Shows the confirmation screen for a placed order. It fills the order number, today's date and
 * the country-specific shipping and total from the fragment arguments, builds an image pager for
 * the product, and then runs a chain of three network calls. The token reply reaches apiResponse
 * with code 9, which stores the access token and calls getBuyer. The buyer handler stores the
 * buyer and calls getEstimatedDelivery, whose handler shows or hides the estimated delivery row.
 * One progress dialog spans the whole chain: it is shown before the token request and hidden where
 * the chain stops. The view-order row passes orderId and the token on to OrderDetailFragment.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.ImagePagerAdapter;
import com.nornevik.android.R;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.EstimateRequestModel;
import com.nornevik.model.EstimatedDeliveryResponseModel;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetBuyerResponseModel;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Debug;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class OrderConfirmationFragment extends FragmentBase<BaseActivity> implements
		OnApiResponse {
	private View view;
	private String TAG = OrderConfirmationFragment.class.getName();
	private String defaultCountry;
	private ViewPager pagerShoesImages;
	private SimpleViewPagerIndicator pageIndicator;
	/**
	 * Price data from the "data" argument; init reads its shipping and total_prices for the chosen
	 * country, and getEstimatedDelivery sends its nid.
	 */
	private SizeNPriceModel.Data item;
	private LoadEventResponseModel.Data itemShoes = null;
	/**
	 * Buyer reply, stored only when it has a non-null address; getEstimatedDelivery reads the
	 * country and state ids from it.
	 */
	private GetBuyerResponseModel buyerAddress;
	/**
	 * Bearer token from the token reply; null until apiResponse sets it, then used by getBuyer,
	 * getEstimatedDelivery and the view-order click.
	 */
	private String authToken;
	private TextView tvEstimatedDeliveryValue;
	private ImageButton ivBack;
	private RelativeLayout relEstimatedDelivery;
	private RelativeLayout relViewOrder;
	/**
	 * Order number from the "orderid" argument, 0 when absent; the detail screen receives it under
	 * the key "orderId".
	 */
	private int orderId = 0;

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Detaches the inflated view from any parent container when the fragment's view is torn
		// down, since this field still holds a reference to it.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeView(view);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_order_confirmation,
				container, false);
		try {
			// Arguments are read before init because init formats item, defaultCountry and orderId
			// into the text fields.
			if (getArguments() != null) {
				item = (SizeNPriceModel.Data) getArguments().getSerializable("data");
				itemShoes = (LoadEventResponseModel.Data) getArguments().getSerializable("shoesData");
				defaultCountry = getArguments().getString("defaultCountry");
				orderId = getArguments().getInt("orderid", 0);
			}
			// init must run here, before the pager code below, because it is what assigns
			// pagerShoesImages, pageIndicator, ivBack and relViewOrder.
			init();
			// Only starts the asynchronous chain and returns; the buyer and estimate results
			// arrive later through the handlers.
			getAuthToken();

			// The master image goes first, then the extra images, so a master plus three extras
			// gives four pages with the master at index 0.
			ArrayList<String> images = new ArrayList<>();
			if (itemShoes.masterImage != null)
				images.add(itemShoes.masterImage);
			if (itemShoes.images != null && itemShoes.images.size() > 0)
				images.addAll(itemShoes.images);
			// The adapter and indicator are set only when there is at least one image; otherwise
			// the pager stays without an adapter.
			if (images.size() > 0) {
				ImagePagerAdapter adapter = new ImagePagerAdapter(activity,
						images);
				pagerShoesImages.setAdapter(adapter);
				pagerShoesImages.setCurrentItem(0, true);
				// The indicator is bound after the adapter is set, so it can read the page count.
				pageIndicator.setViewPager(pagerShoesImages);
				pageIndicator.notifyDataSetChanged();
			}

			ivBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});

			relViewOrder.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					OrderDetailFragment fragment = new OrderDetailFragment();
					Bundle args = new Bundle();
					args.putInt("orderId", orderId);
					// Passes whatever token the token reply had stored by the time of the tap.
					args.putString("authToken", authToken);
					fragment.setArguments(args);
					activity.switchFragment(fragment);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	}

	@Override
	public Screen getCode() {
		return Screen.ORDER_CONFIRMATION;
	}

	private void init() {
		ivBack = (ImageButton) view.findViewById(R.id.btnBack);
		TextView txtOrder = (TextView) view.findViewById(R.id.txt_order_value);
		TextView txt_date = (TextView) view.findViewById(R.id.txt_date_value);
		TextView txt_shiping = (TextView) view
				.findViewById(R.id.txt_shipping_value);
		TextView txt_Total = (TextView) view
				.findViewById(R.id.txt_total_value);
		relViewOrder = (RelativeLayout) view
				.findViewById(R.id.rel_view_order);
		tvEstimatedDeliveryValue = (TextView) view
				.findViewById(R.id.txt_estimated_delivery_value);
		relEstimatedDelivery = (RelativeLayout) view
				.findViewById(R.id.rel_estimated_delivery);

		pagerShoesImages = (ViewPager) view.findViewById(R.id.pagerShoesImages);
		pageIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.pageIndicator);
		// Concatenating with "" turns the int into text, so 1042 shows as "1042".
		txtOrder.setText("" + orderId);
		// Uses the device's current date, not a server value; the pattern gives an abbreviated
		// month, a period, a two-digit day and the year, all upper-cased.
		txt_date.setText(new SimpleDateFormat("MMM. dd, yyyy").format(new Date()).toUpperCase());

		// The country match ignores case, so "US" picks shipping.us and total_prices.us; for any
		// other or empty code, both fields keep their layout text.
		if (!TextUtils.isEmpty(defaultCountry)) {
			if (defaultCountry.equalsIgnoreCase("in")) {
				txt_shiping.setText("$" + item.shipping.in);
				txt_Total.setText("$" + item.total_prices.in);
			} else if (defaultCountry.equalsIgnoreCase("us")) {
				txt_shiping.setText("$" + item.shipping.us);
				txt_Total.setText("$" + item.total_prices.us);
			} else if (defaultCountry.equalsIgnoreCase("ca")) {
				txt_shiping.setText("$" + item.shipping.ca);
				txt_Total.setText("$" + item.total_prices.ca);
			}
		}
	}

	/**
	 * Requests an API token; the result arrives in apiResponse with code 9
	 * and then loads the buyer and the delivery estimate.
	 */
	private void getAuthToken() {

		// When offline, it returns before the dialog is shown, so no chain runs and no dialog
		// appears.
		if (!isConnectingToInternet()) {
			return;
		}

		showProgressDialog();
		// The request is sent as form parameters with two fixed fields.
		RequestParams params = new RequestParams();
		params.put("username", "api-user@app.example");
		params.put("password", "YOUR_API_PASSWORD");

		// Code 9 is the value apiResponse checks to tell this reply apart.
		getData(this, 9,
				"http://app-management.example/auth/token",
				params);
	}

	@Override
	public void apiResponse(String response, int apicode) {
		// Only code 9 with a body is handled. On success the dialog stays up, because getBuyer
		// continues the chain and its handlers hide it.
		if (apicode == 9 && response != null) {

			try {
				Log.e(TAG, "GET AUTH TOKEN RESPONSE received");

				GetAuthTokenResponseModel getAuthTokenResponseModel = new Gson()
						.fromJson(response,
								GetAuthTokenResponseModel.class);

				authToken = getAuthTokenResponseModel.access_token;

				getBuyer();
			} catch (Exception e) {
				e.printStackTrace();
				hideProgressDialog();
			}

		}

	}

	@Override
	public void requestTimeout(int resultcode) {
		hideProgressDialog();
	}

	@Override
	public void apiResponseError(int resultcode, int arg) {
		hideProgressDialog();
	}

	/**
	 * Builds the estimate request with Gson from EstimateRequestModel, using item.nid plus the
	 * buyer's country and state ids, and posts it with the bearer token. Called only from
	 * GetBuyerResponseHandler after buyerAddress is set.
	 */
	private void getEstimatedDelivery() {

		AsyncHttpClient client = new AsyncHttpClient();
		// 30000 ms, so each request gets 30 seconds.
		client.setTimeout(30000);

		EstimateRequestModel requestModel = new EstimateRequestModel();

		requestModel.setNid(String.valueOf(item.nid));

		EstimateRequestModel.Location location = new EstimateRequestModel.Location();
		// The numeric ids are sent as strings.
		location.setCountry(String.valueOf(buyerAddress.address.countryId));
		location.setRegion(String.valueOf(buyerAddress.address.stateId));

		requestModel.setLocation(location);

		Gson gson = new Gson();
		String getParamStringTemp = gson.toJson(requestModel);
		Debug.d(TAG, "Request-" + getParamStringTemp);

		StringEntity entity = null;
		try {
			entity = new StringEntity(getParamStringTemp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		client.addHeader("Authorization", "Bearer " + authToken);
		Log.e(TAG, "URL-" + KOFApplication.getServerURL() + "app/product/estimate");
		// The JSON string is sent with content type application/json, and
		// GetEstimateDeliveryResponseHandler receives the reply.
		client.post(activity, KOFApplication.getServerURL() + "app/product/estimate", entity,
				"application/json", new GetEstimateDeliveryResponseHandler());

	}

	@Override
	public void onResume() {
		super.onResume();
		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("screen_name", "OrderConfirmation Activity");
		// Logs a screen_view event with this screen name on every resume, so returning to the
		// screen counts again.
		AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
	}

	/**
	 * The last step of the chain; it hides the progress dialog on every path, success or failure.
	 */
	private class GetEstimateDeliveryResponseHandler extends
			AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] header, byte[] responseBody) {
			if (responseBody != null) {
				try {
					Log.e(TAG, "ESTIMATE RESPONSE-" + new String(responseBody));

					EstimatedDeliveryResponseModel responseModel = new Gson()
							.fromJson(new String(responseBody),
									EstimatedDeliveryResponseModel.class);

					// A success flag of exactly 1 shows the row with the server's
					// estimated_delivery text; any other value hides the row.
					if (responseModel.success == 1) {
						relEstimatedDelivery.setVisibility(View.VISIBLE);
						tvEstimatedDeliveryValue.setText(responseModel.data.estimated_delivery);
					} else {
						relEstimatedDelivery.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			// This sits outside the body check and the try, so the dialog is hidden even when the
			// body is null or parsing throws.
			hideProgressDialog();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			Log.e(TAG, "STATUS CODE-" + statusCode);
			Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
			error.printStackTrace();
			hideProgressDialog();
		}
	}

	/**
	 * GETs the buyer record for the current user, with the id from getCurrentUserId appended to
	 * the path and the bearer token in the header.
	 */
	private void getBuyer() {

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30000);
		client.addHeader("Authorization", "Bearer " + authToken);
		Log.e(TAG, "URL-http://app-management.example/api/Buyer/GetBuyer/kof/" + getCurrentUserId());
		RequestParams params = new RequestParams();
		client.get(activity, "http://app-management.example/api/Buyer/GetBuyer/kof/" + getCurrentUserId(),
				params, new GetBuyerResponseHandler());

	}

	/**
	 * The chain continues to getEstimatedDelivery only when the body parses to a model with a
	 * non-null address; every other path ends the chain and hides the dialog.
	 */
	private class GetBuyerResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] body) {
			try {
				if (body != null) {
					Log.e(TAG, "GET BUYER RESPONSE-" + new String(body));
					GetBuyerResponseModel responseModel = new Gson().fromJson(
							new String(body),
							GetBuyerResponseModel.class);

					if (responseModel != null) {
						if (responseModel.address != null) {
							buyerAddress = responseModel;
							getEstimatedDelivery();
						} else {
							hideProgressDialog();
						}

					} else {
						hideProgressDialog();
					}

				} else {
					hideProgressDialog();
				}

			} catch (Exception e) {
				e.printStackTrace();
				hideProgressDialog();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {

			Log.e(TAG, "STATUS CODE-" + statusCode);
			Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
			error.printStackTrace();
			hideProgressDialog();
		}
	}
}
