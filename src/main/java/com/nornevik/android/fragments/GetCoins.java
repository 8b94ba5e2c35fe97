/*
 * Shows four fixed coin packs in a list and starts a billing purchase when a row's buy icon is
 * tapped, provided BillingHelper reports billing as supported. onCreateView builds the widgets,
 * starts BillingService and registers mTransactionHandler with BillingHelper. The handler later
 * reads BillingHelper.latestPurchase and maps its product id to a coin value. AfterInAppSuccess
 * posts that value with the stored user id to the server and saves the returned coin total in the
 * "COIN_MANAGE" preferences. A separate image opens EarnCoinsWebView.
 */
package com.nornevik.android.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornevik.android.EarnCoinsWebView;
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.ItemInApp;
import com.nornevik.android.R;
import com.nornevik.inapppurchase.BillingHelper;
import com.nornevik.inapppurchase.BillingService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class GetCoins extends Fragment {

	View view;
	ListView listViewContest;
	/**
	 * Static and shared by every instance; each initWidgets call replaces it, so the adapter reads
	 * whichever list was made last.
	 */
	public static ArrayList<ItemInApp> listInApp;
	public static InAppListAdapter mAdapter;
	ImageView earn_coins;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With a null parent, the root's layout params from the XML are not applied.
		view = inflater.inflate(R.layout.activity_in_app_fragement, null);
		initWidgets();

		earn_coins.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				Intent previewMessage = new Intent(GetCoins.this.getActivity(),
						EarnCoinsWebView.class);
				previewMessage.putExtra("from", "InApp");

				GetCoins.this.startActivity(previewMessage);
				GetCoins.this.getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

			}
		});

		

		// The handler is handed to BillingHelper on every view creation, so completions go to the
		// handler of the most recently created view.
		getActivity().startService(new Intent(getActivity(), BillingService.class));

		// pass activity transaction handler to helper
		BillingHelper.setCompletedHandler(mTransactionHandler);

		return view;
	}

	public void initWidgets() {
		listViewContest = (ListView) view.findViewById(R.id.listViewInApp);
		listInApp = new ArrayList<ItemInApp>();
		mAdapter = new InAppListAdapter(getActivity());
		earn_coins = (ImageView) view.findViewById(R.id.img_earn_coin);

		// Row clicks on the list itself are off; purchases start only from each row's buy icon
		// listener.
		listViewContest.setEnabled(false);

		// The adapter is attached before the rows are added, but all four are in place before this
		// method returns, so they show on first layout without notifyDataSetChanged.
		listViewContest.setAdapter(mAdapter);

		// Row order matters: positions 0 to 3 map to inapp_id_1 to inapp_id_4 in getView, so
		// reordering or adding rows needs matching branches there.
		listInApp.add(new ItemInApp("100 Coins for  ", "$0.99"));
		listInApp.add(new ItemInApp("400 Coins for  ", "$2.99"));
		listInApp.add(new ItemInApp("1000 Coins for  ", "$4.99"));
		listInApp.add(new ItemInApp("3000 Coins for  ", "$9.99"));
	}

	public class InAppListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		/**
		 * The context argument is unused; the inflater comes from getActivity(), so the adapter
		 * must be built while the fragment is attached.
		 */
		public InAppListAdapter(Activity context) {
			// Create LayoutInflator object
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return listInApp.size(); // Return the count
		}

		/**
		 * Returns null; getView reads listInApp directly by position instead.
		 */
		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused, and a new one is inflated only when none is passed
			// in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_in_app, null);
			}
			final ItemInApp item = listInApp.get(position);

			// The holder is never stored as a tag, so the three views are looked up again on every
			// bind.
			ViewHolder holder = new ViewHolder();

			holder.textView_coins = (TextView) convertView.findViewById(R.id.textView_coins);
			holder.textView_price = (TextView) convertView.findViewById(R.id.textView_price);
			holder.imgBuy = (ImageView) convertView.findViewById(R.id.imgBuy);

			holder.textView_coins.setText(item.coins);
			holder.textView_price.setText(item.price);

			// The listener is set again on each bind, so a recycled row always buys for its
			// current position.
			holder.imgBuy.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					if (BillingHelper.isBillingSupported()) {

						// Any position above 3 starts no purchase.
						if (position == 0)
						{
							BillingHelper.requestPurchase(GetCoins.this.getActivity(), GlobalUrl.inapp_id_1);
						}
						else if (position == 1)
						{
							BillingHelper.requestPurchase(GetCoins.this.getActivity(), GlobalUrl.inapp_id_2);
						}
						else if (position == 2)
						{
							BillingHelper.requestPurchase(GetCoins.this.getActivity(), GlobalUrl.inapp_id_3);
						}
						else if (position == 3)
						{
							BillingHelper.requestPurchase(GetCoins.this.getActivity(), GlobalUrl.inapp_id_4);
						}
					}
					else {

						Log.i("In App Purchase", "Can't purchase on this device");
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			TextView textView_coins, textView_price;
			ImageView imgBuy;
		}

	}

	// Create a handler for updating UI on purchase completion
	public Handler mTransactionHandler = new Handler() {
		// The message contents are ignored; all details come from BillingHelper.latestPurchase.
		public void handleMessage(Message msg) {
			Log.i("Handler In app Billing", "Transaction complete");
			Log.i("Handler In app Billing", "Transaction status: " + BillingHelper.latestPurchase.purchaseState);
			Log.i("Handler In app Billing", "Item purchased is: " + BillingHelper.latestPurchase.productId);

			if (BillingHelper.latestPurchase.isPurchased()) {

				// A product id that matches none of the four credits no coins.
				if (BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_1)) {
					AfterInAppSuccess(GlobalUrl.inapp_id_1_coins);
				} else if (BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_2)) {
					AfterInAppSuccess(GlobalUrl.inapp_id_2_coins);
				} else if (BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_3)) {
					AfterInAppSuccess(GlobalUrl.inapp_id_3_coins);
				} else if (BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_4)) {
					AfterInAppSuccess(GlobalUrl.inapp_id_4_coins);
				}

			}
		}
	};

	/**
	 * The user id and coin value go in the query string of a POST with no body. The first response
	 * line is parsed as JSON. For example, {"success":"1","coin":"500"} gives success 1 and stores
	 * "500". A failed request or failed parse leaves success at 0, and nothing is saved.
	 */
	public void AfterInAppSuccess(String coins_value) {

		int success = 0;

		JSONObject finalResult = null;
		SharedPreferences pref = getActivity().getSharedPreferences("CURRENT_USER", 0);
		// Falls back to an empty user id when none is stored.
		String userid = pref.getString("USER_ID", "");

		HttpClient httpClient = new DefaultHttpClient();
		/*
		 * HttpPost object
		 */

		String url = GlobalUrl.globalurl + "api/Registration/inapppurchase?user_id=" + userid + "&coin_value=" + coins_value;
		HttpPost httpPost = new HttpPost(url);

		Log.i("URL", url);

		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);

			BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

			// Only the first line is read, so the JSON must fit on one line.
			String json1 = rd.readLine();
			JSONTokener jtoken = new JSONTokener(json1);
			finalResult = new JSONObject(jtoken);

			Log.i("Response", "" + finalResult.toString());
		} catch (ClientProtocolException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} catch (JSONException e) {

			e.printStackTrace();
		}

		if (finalResult != null) {
			try {
				success = Integer.parseInt(finalResult.getString("success"));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		// success can only be 1 after finalResult was parsed, so finalResult is non-null here.
		if (success == 1) {

			try {

				String coins = finalResult.getString("coin");

				// manage sharedpreferences
				SharedPreferences.Editor editor = getActivity().getSharedPreferences("COIN_MANAGE", 0).edit();

				// The server's coin value is stored as a string, replacing the previous total, and
				// commit writes it synchronously.
				editor.putString("COINS", coins);
				editor.commit();

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}
}
