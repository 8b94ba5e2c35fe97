/*
 * Drives a single-item checkout screen: it reads the chosen size and price entry, the product data
 * and a default country from the fragment arguments, shows prices for that country and pages
 * through the product images. On creation it chains network calls. getAuthToken obtains a bearer
 * token through getData, and apiResponse stores it and calls getBuyer. The buyer response fills in
 * the address, reprices shipping and total by the buyer's country, then requests the estimated
 * delivery and the sales tax. The buyer model in buyerAddress gates the purchase and feeds every
 * later request body. On success, purchase stores the returned URL and opens PaypalFragment, while
 * the address row opens AddressFragment, whose result comes back through onActivityResult.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.ImagePagerAdapter;
import com.nornevik.android.AddressFragment;
import com.nornevik.android.R;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.BuyerRequestModel;
import com.nornevik.model.EstimateRequestModel;
import com.nornevik.model.EstimatedDeliveryResponseModel;
import com.nornevik.model.ExpressCheckOutRequestModel;
import com.nornevik.model.GetAuthTokenResponseModel;
import com.nornevik.model.GetBuyerResponseModel;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.PaypalInfoApiResponse;
import com.nornevik.model.SalesTaxResponseModel;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.HelpWebViewActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnApiResponse so that getData can report the token request back through apiResponse,
 * requestTimeout and apiResponseError; the inherited activity field is used as the context for
 * every request, dialog and fragment switch.
 */
public class BuyFragment extends FragmentBase<BaseActivity> implements OnApiResponse {

	/**
	 * Inflated once and kept, so onCreateView can hand back the same view hierarchy, with its
	 * filled-in values, when the fragment is shown again.
	 */
	private View view;
	private ImageButton ivBack;
	private TextView tvFaq;
	private TextView tvSizeValue;
	private TextView tvAddressValue;
	private TextView tvShippingvalue;
	private TextView tvTotalValue;

	/**
	 * Last parsed GetBuyer response; it is copied into buyerAddress only when it carries an
	 * address.
	 */
	private GetBuyerResponseModel getBuyerResponseModel;


	private RelativeLayout relAddress;
	private RelativeLayout relPurchase;
	private RelativeLayout relEstimatedDelivery;
	private TextView tvEstimatedDeliveryValue;

	/**
	 * Size and price entry passed in under "data"; it supplies the size, the per-country shipping
	 * and total prices, nid and oid, and it is forwarded unchanged to PaypalFragment.
	 */
	private SizeNPriceModel.Data item;

	private ProgressWheel progressWheel;
	/**
	 * Set by apiResponse from the token call and sent as the Bearer header by getBuyer and
	 * getEstimatedDelivery; it stays null until the token response has been parsed.
	 */
	private String authToken;
	/**
	 * Stays null until a GetBuyer response with an address arrives; the purchase click refuses to
	 * call buy while it is null, and buy, getEstimatedDelivery and getSalesTaxValue all read its
	 * fields directly.
	 */
	private GetBuyerResponseModel buyerAddress;
	/**
	 * Overwritten with the parsed current user id each time buy or getSalesTaxValue builds a
	 * request.
	 */
	int userId = 0;
	private String TAG= BuyFragment.class.getName();

	/**
	 * Two-letter code from the arguments; only "in", "us" and "ca" (any case) pick a price column,
	 * and other values leave the layout's own text in place.
	 */
	private String defaultCountry;
	private ViewPager pagerShoesImages;
	private SimpleViewPagerIndicator pageIndicator;


		/**
		 * Product passed in under "shoesData"; it supplies the image list and is forwarded to
		 * PaypalFragment.
		 */
		private LoadEventResponseModel.Data itemShoes=null;
	/**
	 * Request code handed to setTargetFragment, so the AddressFragment result is matched by this
	 * value in onActivityResult.
	 */
	private int REQ_ADDRESS=1001;

	private LinearLayout ll_SalesTax;
	private TextView txt_sales_tax_value;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Returning the cached view skips re-reading the arguments and re-issuing the token,
		// buyer, estimate and tax calls when the fragment comes back from the back stack.
		if (view != null) {
			return view;
		}
		view = inflater.inflate(R.layout.activity_buy, container, false);


		// Every step below shares this one catch, so a null item, defaultCountry or itemShoes
		// stops the steps after it. That includes the click listeners and getAuthToken, yet the
		// view is still returned.
		try {
			if (getArguments() != null) {
				item = (SizeNPriceModel.Data) getArguments().getSerializable("data");
				itemShoes=(LoadEventResponseModel.Data)getArguments().getSerializable("shoesData");
				defaultCountry = getArguments().getString("defaultCountry");
			}

			// Must run before any view field is touched, because init is what looks up every
			// widget.
			init();

			tvSizeValue.setText(item.size+"");

			// These initial prices are provisional; GetBuyerResponseHandler replaces them based on
			// the buyer's country name once the address loads.
			if (defaultCountry.equalsIgnoreCase("in")){
				tvShippingvalue.setText("$"+item.shipping.in);
				tvTotalValue.setText("$"+item.total_prices.in);
			}else if (defaultCountry.equalsIgnoreCase("us")){
				tvShippingvalue.setText("$"+item.shipping.us);
				tvTotalValue.setText("$"+item.total_prices.us);
			}else if (defaultCountry.equalsIgnoreCase("ca")){
				tvShippingvalue.setText("$"+item.shipping.ca);
				tvTotalValue.setText("$"+item.total_prices.ca);
			}

			relPurchase.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.hideSoftKeyboard(activity);

					// A missing buyer address means the GetBuyer call has not succeeded yet, so
					// purchase is blocked with a message instead of sending a request without
					// shipping data.
					if (buyerAddress==null){

						showAlertDialogs(activity,"","Select shipping details");
					}else {

						// The wheel is shown here and hidden by BuyResponseHandler on success or
						// failure.
						progressWheel.setVisibility(View.VISIBLE);
						          buy();


					}
				}
			});

			relAddress.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					AddressFragment addressFragment =  new AddressFragment();
					// Setting this fragment as the target with REQ_ADDRESS is what routes
					// AddressFragment's result into onActivityResult.
					addressFragment.setTargetFragment(BuyFragment.this, REQ_ADDRESS);

					Bundle bundle = new Bundle();
					// The current buyer model, possibly null, is passed so that AddressFragment
					// can prefill its form.
					bundle.putSerializable("AddressInfo", buyerAddress);
					addressFragment.setArguments(bundle);
					activity.switchFragment(addressFragment);


				}
			});

			tvFaq.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(activity, HelpWebViewActivity.class);
					intent.putExtra("from", "settings");
					startActivity(intent);
					activity.overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);

				}
			});

			ivBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.onBackPressed();
				}
			});


			ArrayList<String> imageslist = new ArrayList<>();

			// The master image goes first, so the pager opens on it at index 0, followed by any
			// extra images in their given order.
			imageslist.clear();
			if (!TextUtils.isEmpty(itemShoes.masterImage)) {
				imageslist.add(itemShoes.masterImage);
			}

			if ((itemShoes.images) != null && itemShoes.images.size() > 0) {
				imageslist.addAll(itemShoes.images);
			}
			// With no images at all, the pager and indicator get no adapter and stay empty.
			if (imageslist.size() > 0) {
				ImagePagerAdapter imgadt = new ImagePagerAdapter(activity, imageslist);
				pagerShoesImages.setAdapter(imgadt);
				pagerShoesImages.setCurrentItem(0,true);
				pageIndicator.setViewPager(pagerShoesImages);
				pageIndicator.notifyDataSetChanged();
			}

			// Starts the token, buyer, estimate and tax chain; nothing later has a token until
			// this call's response reaches apiResponse.
			getAuthToken();

		}catch (Exception e){
			e.printStackTrace();
		}

		return view;
	}

	@Override
	public Screen getCode() {
		return Screen.BUY;
	}

    @Override
    public void onResume() {
        super.onResume();

        // Sends a screen_view event each time the fragment resumes, including when it returns from
        // AddressFragment.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name","Buy");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

    private void init(){
        ivBack = (ImageButton) view.findViewById(R.id.btnBack);

        tvFaq = (TextView) view.findViewById(R.id.tv_faq);
        tvSizeValue = (TextView) view.findViewById(R.id.txt_size_value);
        tvAddressValue = (TextView) view.findViewById(R.id.txt_address_value);
        tvShippingvalue = (TextView) view.findViewById(R.id.txt_shipping_value);
        tvTotalValue = (TextView) view.findViewById(R.id.txt_total_value);
        // The progress wheel id comes from another library's R class, so it only resolves if the
        // activity_buy layout uses that same id.
        progressWheel = (ProgressWheel) view.findViewById(io.branch.referral.R.id.progressBar);
        relAddress = (RelativeLayout) view.findViewById(R.id.rel_address);
        relPurchase = (RelativeLayout) view.findViewById(R.id.rel_purchase);
        relEstimatedDelivery = (RelativeLayout) view.findViewById(R.id.rel_estimated_delivery);
        tvEstimatedDeliveryValue = (TextView) view.findViewById(R.id.txt_estimated_delivery_value);

        pagerShoesImages = (ViewPager) view.findViewById(R.id.pagerShoesImages);
        pageIndicator = (SimpleViewPagerIndicator) view.findViewById(R.id.pageIndicator);

//################## SALES TAX VIEWS ##############
        ll_SalesTax = (LinearLayout) view.findViewById(R.id.ll_SalesTax);
        txt_sales_tax_value = (TextView) view.findViewById(R.id.txt_sales_tax_value);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for the address request code with non-null extras is handled; any
        // other result leaves the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQ_ADDRESS) {

                if (data!=null){
                    try{
                        if (data.getExtras()!=null){
                            // A fresh GetBuyer call is started before the returned model is read.
                            // When it answers, its handler overwrites the address and prices set
                            // here and runs the estimate and tax calls again.
                            getBuyer();
                            // The BuyerRequestModel under "AddressInfo" gives immediate feedback
                            // while the buyer refetch is still in flight.
                            BuyerRequestModel buyRequest = (BuyerRequestModel) data.getExtras().getSerializable("AddressInfo");

                            if (buyRequest!=null){

                                tvAddressValue.setText(buyRequest.getAddress().getStreet1()+"");

                                // The second street line is added on a new line only when it is
                                // present and non-empty.
                                if (buyRequest.getAddress().getStreet2()!=null && buyRequest.getAddress().getStreet2().length()>0){
                                    tvAddressValue.setText(tvAddressValue.getText().toString()+"\n"+buyRequest.getAddress().getStreet2());
                                }

                                // Pricing is chosen by full country name here, not by code:
                                // "United States" and "Canada" pick their columns and every other
                                // country falls back to the "in" column.
                                if (buyRequest.getAddress().getCountryName().equalsIgnoreCase("United States")){
                                    tvShippingvalue.setText("$"+item.shipping.us);
                                    tvTotalValue.setText("$"+item.total_prices.us);
                                }else if (buyRequest.getAddress().getCountryName().equalsIgnoreCase("Canada")){
                                    tvShippingvalue.setText("$"+item.shipping.ca);
                                    tvTotalValue.setText("$"+item.total_prices.ca);
                                }
                                else{
                                    tvShippingvalue.setText("$"+item.shipping.in);
                                    tvTotalValue.setText("$"+item.total_prices.in);
                                }

                            }

                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

        }


    }

	public void showAlertDialogs(Context context, String title, String message) {
		try {

			// Skips the dialog while the activity is finishing, because showing a Dialog on a
			// finishing activity can throw.
			if (activity.isFinishing()) return;

            DisplayMetrics displaymetrics = getResources().getDisplayMetrics();

            int width = displaymetrics.widthPixels;
            int height = displaymetrics.heightPixels;

            final Dialog alertDialogs = new Dialog(context);
            alertDialogs.requestWindowFeature(Window.FEATURE_NO_TITLE);
            alertDialogs.setContentView(R.layout.layout_custom_dialog);

            if (alertDialogs.getWindow() != null) {
                alertDialogs.getWindow().setBackgroundDrawable(
                        new ColorDrawable(Color.TRANSPARENT));
                // Sizes the dialog as six sevenths of the screen width and four fifths of its
                // height; for example, 1080 by 1920 pixels gives 6480 / 7 = 925 by 7680 / 5 =
                // 1536.
                alertDialogs.getWindow().setLayout((width * 6) / 7,(height * 4) / 5);
                alertDialogs.getWindow().setGravity(Gravity.CENTER);
            }
            TextView txtaltTitle = (TextView) alertDialogs.findViewById(R.id.txtaltTitle);

            TextView txtaltmsg = (TextView) alertDialogs.findViewById(R.id.txtaltmsg);

            TextView txtaltok = (TextView) alertDialogs.findViewById(R.id.txtaltok);

            txtaltTitle.setText(title);
            txtaltmsg.setText(message);
            // The dialog cannot be dismissed with back or an outside tap, so the OK label's
            // listener is the only way to close it.
            alertDialogs.setCancelable(false);

            txtaltok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialogs.dismiss();
                }
            });
            alertDialogs.show();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void cart_CheckOut() {

		if (!isConnectingToInternet()) {
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);

		JSONObject jobj = new JSONObject();

		try {

			jobj.put("username", getCurrentUserId());
			jobj.put("product_id", itemShoes.id);
			jobj.put("app_id", "kof");
			jobj.put("image_url", itemShoes.masterImage);
			jobj.put("title", itemShoes.title);
			jobj.put("size", tvSizeValue.getText().toString());
			jobj.put("size_type", item.gender);
			jobj.put("price", item.total_price);
			jobj.put("platform", "android");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		Log.e("Input Params", jobj.toString());
		StringEntity entity=null;
		try {
			entity = new StringEntity(jobj.toString());
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


		Log.e("URL", "http://stats-api.example:9000/api/v1/cart/stats");
		client.post(activity, "http://stats-api.example:9000/api/v1/cart/stats", entity, "application/json",
				new GetCartCheckoutResponseHandler());
	}

		/**
		 * Returns the lower-case hex MD5 of the string's bytes in the platform default charset, 32
		 * characters for the 16 digest bytes; if MD5 is unavailable it returns an empty string.
		 */
		private static String md5(final String s) {
			final String MD5 = "MD5";
			try {
				// Create MD5 Hash
				MessageDigest digest = java.security.MessageDigest
						.getInstance(MD5);
				digest.update(s.getBytes());
				byte messageDigest[] = digest.digest();

				// Create Hex String
				StringBuilder hexString = new StringBuilder();
				for (byte aMessageDigest : messageDigest) {
					// Masking with 0xFF turns a negative byte into 0 to 255, so byte -1 becomes
					// "ff"; the padding loop then turns a one-digit value such as 0x0A from "a"
					// into "0a", keeping two characters per byte.
					StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
					while (h.length() < 2)
						h.insert(0, "0");
					hexString.append(h);
				}
				return hexString.toString();

			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			return "";
		}

		/**
		 * Called only from the purchase click after buyerAddress has been checked, so the null
		 * checks on it are left to the caller.
		 */
		private void buy(){
			if (!isConnectingToInternet()) {
				return;
			}

			try{

			    Map<String, Object> eventValue = new HashMap<String, Object>();
			    // The analytics price is sent as the constant 200 in USD, whatever the displayed
			    // total is.
			    eventValue.put("af_price", 200);
                eventValue.put("af_content_id", item.nid);
                eventValue.put("af_quantity", "1");
                eventValue.put("af_currency", "USD");

                AppsFlyerLib.getInstance().trackEvent(activity, "af_initiated_checkout", eventValue);

				ExpressCheckOutRequestModel express = new ExpressCheckOutRequestModel();
				express.setPrimary_email(buyerAddress.email);
				express.setFirst_name(buyerAddress.address.firstName);
				express.setLast_name(buyerAddress.address.lastName);
				express.setStreet1(buyerAddress.address.street1);
				express.setStreet2(buyerAddress.address.street2);
				express.setCity(buyerAddress.address.city);
				express.setCountry(buyerAddress.address.countryId);
				express.setProvince(buyerAddress.address.stateId);
				express.setPostal_code(buyerAddress.address.postalCode);
				// Both the user id and item.oid must be decimal integers; a NumberFormatException
				// here lands in the outer catch and no request is sent.
				userId = Integer.parseInt(getCurrentUserId());
				express.setKof_uid(userId);
				ExpressCheckOutRequestModel.Item i = express.new Item();
				i.setNid(item.nid);
				i.setSize(Integer.parseInt(item.oid));
				express.setItem(i);
				express.setComments("");
				express.setCompany("");
				express.setPhone(buyerAddress.address.phoneNumber);

				String deviceToken = Utils.getFromUserDefaults(activity,"device_tokne");
				String DEVICE_UNIQUE_ID = PreferenceConnector.readString(activity,"device_unique_id","");

				// The request body is the Gson serialization of the model, so the JSON field names
				// follow its Java field names.
				String data = new Gson().toJson(express);
				Debug.e(TAG, "Request-" + data);

				StringEntity entity = null;
				try {
					entity = new StringEntity(data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}


				// The access token header is the MD5 of the user id plus a fixed suffix
				String accessKey = getCurrentUserId() + "+ACCESS_KEY_SALT_PLACEHOLDER";

				AsyncHttpClient client = new AsyncHttpClient();
				client.setTimeout(30 * 1000);
				client.addHeader("Device-token", deviceToken);
				client.addHeader("Device-udid", DEVICE_UNIQUE_ID);
				// Device token and unique id come from stored preferences and are sent as read,
				// even if empty or null.
				client.addHeader("KofKixify-access-token", md5(accessKey));



				String url=KOFApplication.getServerURL() + "app/cart/expresscheckout";
				// The server URL comes from KOFApplication, and BuyResponseHandler receives the
				// result.
				client.post(activity, url, entity, "application/json", new BuyResponseHandler());
			}catch (Exception e){
				e.printStackTrace();
			}
		}


		/**
		 * Shows the progress dialog and sends the credentials through getData under function code
		 * 9, which apiResponse matches to parse the token.
		 */
		private void getAuthToken() {
			if (!isConnectingToInternet()) {
				return;
			}
			showProgressDialog();

			RequestParams params = new RequestParams();
			params.put("username","USERNAME_PLACEHOLDER");
			params.put("password", "PASSWORD_PLACEHOLDER");

			getData(this, 9, "http://app-backend.example/auth/token", params);
		}

		@Override
		public void apiResponse(String response, int afunction) {
			// Only function code 9 is handled, so responses for any other code are ignored.
			if (afunction == 9) {
				if (response != null) {
					try {
						GetAuthTokenResponseModel auth = new Gson().fromJson(response, GetAuthTokenResponseModel.class);
						authToken = auth.access_token;
						// The buyer lookup needs the token in its Authorization header, which is
						// why it starts only after the token has been stored.
						getBuyer();
					} catch (Exception e) {
						progressWheel.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void requestTimeout(int afunction) {
			// Both failure callbacks hide the wheel whatever the function code, which stops the
			// chain before getBuyer is ever called.
			progressWheel.setVisibility(View.GONE);
		}

		@Override
		public void apiResponseError(int afunction, int error_code) {
			progressWheel.setVisibility(View.GONE);
		}

		/**
		 * Sends the product nid together with the buyer's country and state ids, all as strings,
		 * and uses the stored bearer token; it reads buyerAddress without a check, so it must run
		 * only after the buyer has loaded.
		 */
		private void getEstimatedDelivery() {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(30 * 1000);
			EstimateRequestModel request = new EstimateRequestModel();
			request.setNid(String.valueOf(item.nid));
			EstimateRequestModel.Location location = new EstimateRequestModel.Location();
			location.setCountry(String.valueOf(buyerAddress.address.countryId));
			location.setRegion(String.valueOf(buyerAddress.address.stateId));
			request.setLocation(location);

			String data = new Gson().toJson(request);
			Debug.e(TAG, "Request-" + data);

			StringEntity entity = null;
			try {
				entity = new StringEntity(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			client.addHeader("Authorization", "Bearer " + authToken);
			Log.e(TAG, "URL-" + KOFApplication.getServerURL() + "app/product/estimate");
			client.post(activity, KOFApplication.getServerURL() + "app/product/estimate", entity, "application/json",
					new GetEstimateDeliveryResponseHandler());
		}

	private void getBuyer() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(30 * 1000);
		// The user id is added to the path, and the params object stays empty.
		client.addHeader("Authorization", "Bearer " + authToken);
		Log.e(TAG, "URL-" + "http://app-backend.example/api/Buyer/GetBuyer/kof/" + getCurrentUserId());
		RequestParams params=new RequestParams();
		client.get(activity, "http://app-backend.example/api/Buyer/GetBuyer/kof/" + getCurrentUserId(), params,
				new GetBuyerResponseHandler());
	}


//###################### GET SALES TAX ####################
	private void getSalesTaxValue(){

		if (!isConnectingToInternet()) {
			return;
		}

		try{

            Map<String, Object> eventValue = new HashMap<String, Object>();
            eventValue.put("af_price", 200);
            eventValue.put("af_content_id", item.nid);
            eventValue.put("af_quantity", "1");
            eventValue.put("af_currency", "USD");

            AppsFlyerLib.getInstance().trackEvent(activity, "af_initiated_checkout", eventValue);

			ExpressCheckOutRequestModel express = new ExpressCheckOutRequestModel();
			express.setPrimary_email(buyerAddress.email);
			express.setFirst_name(buyerAddress.address.firstName);
			express.setLast_name(buyerAddress.address.lastName);
			express.setStreet1(buyerAddress.address.street1);
			express.setStreet2(buyerAddress.address.street2);
			express.setCity(buyerAddress.address.city);
			express.setCountry(buyerAddress.address.countryId);
			express.setProvince(buyerAddress.address.stateId);
			express.setPostal_code(buyerAddress.address.postalCode);
			userId = Integer.parseInt(getCurrentUserId());
			express.setKof_uid(userId);
			ExpressCheckOutRequestModel.Item i = express.new Item();
			i.setNid(item.nid);
			i.setSize(Integer.parseInt(item.oid));
			express.setItem(i);
			express.setComments("");
			express.setCompany("");
			express.setPhone(buyerAddress.address.phoneNumber);

			String deviceToken = Utils.getFromUserDefaults(activity,"device_tokne");
			String DEVICE_UNIQUE_ID = PreferenceConnector.readString(activity,"device_unique_id","");

			String data = new Gson().toJson(express);
			Debug.e(TAG, "Sales tax Request-" + data);

			StringEntity entity = null;
			try {
				entity = new StringEntity(data);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String accessKey = getCurrentUserId() + "+ACCESS_KEY_SALT_PLACEHOLDER";

			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(30 * 1000);
			client.addHeader("Device-token", deviceToken);
			client.addHeader("Device-udid", DEVICE_UNIQUE_ID);
			client.addHeader("KofKixify-access-token", md5(accessKey));

			String url="http://www.shop-backend.example/app/cart/taxes";
			client.post(activity, url, entity, "application/json", new SalesTaxResponseHandler());
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	// ################# SALES TAX RESPONSE
	public class SalesTaxResponseHandler extends AsyncHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try
			{

				progressWheel.setVisibility(View.GONE);
				if (responseBody != null) {
					Log.e(TAG, "SALES TAX RESPONSE-" + new String(responseBody));
					SalesTaxResponseModel salesTax = new Gson().fromJson(new String(responseBody), SalesTaxResponseModel.class);
					if (salesTax.success == 1) {
						ll_SalesTax.setVisibility(View.VISIBLE);
						txt_sales_tax_value.setText(String.format("$%s", salesTax.data.tax.amount));

						double salesTaxAmount = salesTax.data.tax.amount;
						// The total is parsed back from the label text, so it must hold a plain
						// number after removing "$"; otherwise parsing throws, the catch swallows
						// it, and the tax line stays visible without the total changing.
						String originalPrice = tvTotalValue.getText().toString().replace("$", "");
						double totalAmount = Double.parseDouble(originalPrice);
						double finalAmount = totalAmount + Double.valueOf(salesTaxAmount);

						tvTotalValue.setText(String.format("$%.2f", finalAmount));
					} else {
						ll_SalesTax.setVisibility(View.GONE);

					}

				}
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "FAIL");
			Log.e(TAG, "STATUS CODE-" + statusCode);
			Log.e(TAG, "ERROR-" + error.getMessage());
			error.printStackTrace();
		}
	}

	/**
	 * Handles the GetBuyer response. With an address, it stores it in buyerAddress, shows the
	 * street lines, reprices by country name and then starts the estimate and tax calls. Without
	 * one, it only hides the progress dialog.
	 */
	private class GetBuyerResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				if (responseBody != null) {
					Log.e(TAG, "GET BUYER RESPONSE-" + new String(responseBody));
					getBuyerResponseModel = new Gson().fromJson(new String(responseBody), GetBuyerResponseModel.class);
					if (getBuyerResponseModel!=null && getBuyerResponseModel.address!=null){

						tvAddressValue.setText(getBuyerResponseModel.address.street1);

						if (getBuyerResponseModel.address.street2!=null && getBuyerResponseModel.address.street2.length()>0){
							tvAddressValue.setText(tvAddressValue.getText().toString()+"\n"+getBuyerResponseModel.address.street2);
						}
						// Assigned before the country check, so purchase is enabled even if the
						// pricing code below throws.
						buyerAddress=getBuyerResponseModel;

						if (buyerAddress.address.countryName.equalsIgnoreCase("United States")){
							tvShippingvalue.setText("$"+item.shipping.us);
							tvTotalValue.setText("$"+item.total_prices.us);
						}else if (buyerAddress.address.countryName.equalsIgnoreCase("Canada")){
							tvShippingvalue.setText("$"+item.shipping.ca);
							tvTotalValue.setText("$"+item.total_prices.ca);
						}else{
							tvShippingvalue.setText("$"+item.shipping.in);
							tvTotalValue.setText("$"+item.total_prices.in);
						}





						// Both calls start at once and their responses can arrive in either order.
						// The estimate handler hides the progress dialog and the tax handler hides
						// the wheel.
						getEstimatedDelivery();

						getSalesTaxValue();

					}else{
						hideProgressDialog();

					}

				}else{
					hideProgressDialog();

				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any exception while parsing or updating the views ends the chain here with the
				// dialog hidden.
				hideProgressDialog();

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "STATUS CODE-" + statusCode);
			Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
			error.printStackTrace();
			hideProgressDialog();
		}
	}

		private class GetEstimateDeliveryResponseHandler extends AsyncHttpResponseHandler {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (responseBody != null) {
					try {
						Log.e(TAG, "ESTIMATE RESPONSE-" + new String(responseBody));
						EstimatedDeliveryResponseModel estimate = new Gson().fromJson(new String(responseBody), EstimatedDeliveryResponseModel.class);
						// The estimated delivery row is shown only when success is 1; any other
						// value hides it.
						if (estimate.success == 1) {
							relEstimatedDelivery.setVisibility(View.VISIBLE);
							tvEstimatedDeliveryValue.setText(estimate.data.estimated_delivery);
						} else
							relEstimatedDelivery.setVisibility(View.GONE);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// The dialog is hidden even if the body is null or parsing failed, because this
				// call closes the loading sequence.
				hideProgressDialog();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "STATUS CODE-" + statusCode);
				Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
				error.printStackTrace();
				hideProgressDialog();
			}
		}

	/**
	 * Handles the express checkout response. Success 1 moves on to PaypalFragment, and any other
	 * value shows the server's message or an error pulled from its "errors" field.
	 */
	public class BuyResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try
			{
				progressWheel.setVisibility(View.GONE);
				if (responseBody != null) {
					Log.e(TAG, "BUY RESPONSE-" + new String(responseBody));

					PaypalInfoApiResponse expressReponse = new Gson().fromJson(new String(responseBody), PaypalInfoApiResponse.class);

					if (expressReponse.getSuccess() == 1) {
						// The payment URL and the full response body are saved in preferences,
						// where they are stored under these keys.
						PreferenceConnector.writeString(activity,"PAYPALURL",expressReponse.getData().getUrl());
						PreferenceConnector.writeString(activity,"PAYAPALPROFILEPRODUCTDATA",new String(responseBody));

						PaypalFragment payPalProfileFragment = new PaypalFragment();
						Bundle bundle = new Bundle();
						// The same three arguments this fragment received are passed on, so the
						// next screen gets the same item, product and country.
						bundle.putSerializable("data", item);
						bundle.putSerializable("shoesData",itemShoes);
						bundle.putString("defaultCountry", defaultCountry);
						payPalProfileFragment.setArguments(bundle);
						activity.switchFragment(payPalProfileFragment);
					} else{

					// An empty message means the error text has to be pulled from the raw JSON
					// instead of the parsed model.
					if (TextUtils.isEmpty(expressReponse.getMessage())){

						try {
							JSONObject object = new JSONObject(new String(responseBody));

						if (object.has("errors")){
							Object error = object.get("errors");

							if (error instanceof JSONArray) {

								JSONArray imageObject = object.getJSONArray("errors");
								// When "errors" is an array, only its first element is shown.
								showAlertDialogs(activity,getResources().getString(R.string.app_name),imageObject.get(0).toString());
							}else if (error instanceof JSONObject) {
								JSONObject errorObject = object.getJSONObject("errors");
								// An errors object is checked for key "0" first, then "paypal".
								// Otherwise "country" and "province" are joined with a comma, and
								// getString throws a JSONException, caught below with no dialog
								// shown, if either key is missing.
								if (errorObject.has("0")){
									showAlertDialogs(activity,getResources().getString(R.string.app_name),errorObject.getString("0"));
								}

								else if (errorObject.has("paypal")) {
									showAlertDialogs(activity,getResources().getString(R.string.app_name),errorObject.getString("paypal"));
								}else {
									showAlertDialogs(activity, getResources().getString(R.string.app_name), errorObject.getString("country") + "," + errorObject.getString("province"));
								}
							}

						}
						else{
							// A response with neither a message nor an "errors" field is shown as
							// a missing shipping address.
							showAlertDialogs(activity, getResources().getString(R.string.app_name), "Select shipping address" );
						}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
					else {
						showAlertDialogs(activity, getResources().getString(R.string.app_name), expressReponse.getMessage());
					}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Hides the wheel that the purchase click showed, so the user can tap again; the only
			// other output is the logged status and error.
			progressWheel.setVisibility(View.GONE);

			Log.e(TAG, "FAIL");
			Log.e(TAG, "STATUS CODE-" + statusCode);
			Log.e(TAG, "ERROR-" + error.getMessage());
			error.printStackTrace();
		}
	}


	public class GetCartCheckoutResponseHandler extends AsyncHttpResponseHandler{

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try
			{
				progressWheel.setVisibility(View.GONE);
				Log.e(TAG, "CART CHECKOUT RESPONSE-" + new String(responseBody));
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			progressWheel.setVisibility(View.GONE);

			Log.e(TAG, "CART FAILURE CODE-" + statusCode);

			error.printStackTrace();

		}
	}


	}
