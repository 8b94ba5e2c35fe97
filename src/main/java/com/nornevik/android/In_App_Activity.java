/*
 * Offers four fixed coin packs and starts a purchase for the pack whose buy image is tapped. After
 * a completed purchase it reports the coins to the server and stores the returned balance.
 * onCreate starts the billing service and registers mTransactionHandler with BillingHelper, and
 * the handler reads BillingHelper.latestPurchase when a message arrives. Row position selects the
 * product: rows 0 to 3 map to inapp_id_1 to inapp_id_4, matching the order the packs are added. A
 * separate image opens the earn-coins web view instead.
 */
package com.nornevik.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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

public class In_App_Activity extends Activity {

	public static ArrayList<ItemInApp> listInApp;
	public static InAppListAdapter mAdapter;
	
	ListView listViewContest;
	ImageButton cancel;
	ImageView earn_coins;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_in_app);
		// Color 0 is fully transparent, so only the layout itself is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		
		listViewContest = (ListView) findViewById(R.id.listViewInApp);
		listInApp = new ArrayList<ItemInApp>();
		mAdapter = new InAppListAdapter(In_App_Activity.this);
		cancel = (ImageButton) findViewById(R.id.imageButton_cross);
		earn_coins = (ImageView) findViewById(R.id.img_earn_coin);

		// The list itself takes no selection; purchases start from each row's buy image.
		listViewContest.setEnabled(false);
		listViewContest.setAdapter(mAdapter);

		// Order matters: row position picks the product id in the buy listener, so the first entry
		// pairs with inapp_id_1.
		listInApp.add(new ItemInApp("100 Coins for  ", "$0.99"));
		listInApp.add(new ItemInApp("400 Coins for  ", "$2.99"));
		listInApp.add(new ItemInApp("1000 Coins for  ", "$4.99"));
		listInApp.add(new ItemInApp("3000 Coins for  ", "$9.99"));

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		earn_coins.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent previewMessage = new Intent(In_App_Activity.this,
						EarnCoinsWebView.class);
				previewMessage.putExtra("from", "InApp");
				startActivity(previewMessage);
				// Finished after starting the web view, so going back from there does not return
				// here.
				finish();
				overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
			}
		});
		
		startService(new Intent(In_App_Activity.this, BillingService.class));
		// The handler must be registered here for purchase results to reach AfterInAppSuccess.
		BillingHelper.setCompletedHandler(mTransactionHandler);
	}

	public Handler mTransactionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.i("Handler In app Billing", "Transaction complete");
			Log.i("Handler In app Billing", "Transaction status: " + BillingHelper.latestPurchase.purchaseState);
			Log.i("Handler In app Billing", "Item purchased is: " + BillingHelper.latestPurchase.productId);
			
			// Only completed purchases credit coins; a product id matching none of the four ids is
			// ignored.
			if(BillingHelper.latestPurchase.isPurchased())
			{				
				if(BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_1))
				{					
					AfterInAppSuccess(GlobalUrl.inapp_id_1_coins);
				}
				else if(BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_2))
				{
					AfterInAppSuccess(GlobalUrl.inapp_id_2_coins);
				}
				else if(BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_3))
				{
					AfterInAppSuccess(GlobalUrl.inapp_id_3_coins);
				}
				else if(BillingHelper.latestPurchase.productId.equals(GlobalUrl.inapp_id_4))
				{
					AfterInAppSuccess(GlobalUrl.inapp_id_4_coins);
				}				
			}
		}
	};	
	

	public class InAppListAdapter extends BaseAdapter {

		private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		public InAppListAdapter(Activity context) {
			super();
		}

		@Override
		public int getCount() {
			return listInApp.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_in_app, null);
			}

			ItemInApp item;
			ViewHolder holder;

			item = listInApp.get(position);

			holder = new ViewHolder();

			holder.textView_coins = (TextView) convertView.findViewById(R.id.textView_coins);
			holder.textView_price = (TextView) convertView.findViewById(R.id.textView_price);
			holder.imgBuy = (ImageView) convertView.findViewById(R.id.imgBuy);

			holder.textView_coins.setText(item.coins);
			holder.textView_price.setText(item.price);

			holder.imgBuy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When billing is unsupported the tap is only logged and the screen stays
					// open.
					if (BillingHelper.isBillingSupported()) 
	    			{
	    				if(position == 0)
	    					BillingHelper.requestPurchase(In_App_Activity.this, GlobalUrl.inapp_id_1);
	    				else if (position == 1)
	    					BillingHelper.requestPurchase(In_App_Activity.this, GlobalUrl.inapp_id_2);
	    				else if (position == 2)
	    					BillingHelper.requestPurchase(In_App_Activity.this, GlobalUrl.inapp_id_3);
	    				else if (position == 3)
	    					BillingHelper.requestPurchase(In_App_Activity.this, GlobalUrl.inapp_id_4);
	    				
	    				// The screen closes right after the request is made, whatever its outcome.
	    				finish();
					} 
					else 
					{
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
		
	/**
	 * Reports a purchase to the server for the stored user id (empty if none is stored) and, on
	 * success, saves the server's coin value under COIN_MANAGE and COINS.
	 */
	public void AfterInAppSuccess(String coins_value)
	{
		int success = 0;
		JSONObject finalResult = null;		
		SharedPreferences pref = getApplicationContext().getSharedPreferences("CURRENT_USER", 0);
		String userid = pref.getString("USER_ID", "");
		
		HttpClient httpClient = new DefaultHttpClient();
		// Both values travel as query parameters, e.g. user 12 buying 400 coins posts
		// ...?user_id=12&coin_value=400.
		String url = GlobalUrl.globalurl + "api/Registration/inapppurchase?user_id="+userid+"&coin_value="+coins_value;
		HttpPost httpPost = new HttpPost(url);
		Log.i("URL", url);

		try 
		{
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader reader = new BufferedReader( new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			String json = reader.readLine();
			JSONTokener tokener = new JSONTokener(json);
			finalResult = new JSONObject(tokener);
			Log.i("Response", finalResult.toString() + "");

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Any network or parse error leaves finalResult null and success at 0, so nothing is
		// saved.
		if (finalResult != null) {
			try {
				success = Integer.parseInt(finalResult.getString("success"));
			} catch (JSONException e1) {			
				e1.printStackTrace();
			}
		}

		if (success == 1) {
			try {				
				// The stored value is the server's coin string as is, not a local sum; a reply
				// with coin 1400 stores 1400.
				String coins = finalResult.getString("coin");
				SharedPreferences pref1 = getApplicationContext().getSharedPreferences("COIN_MANAGE", 0);
				SharedPreferences.Editor editor1 = pref1.edit();
				editor1.putString("COINS", coins);
				editor1.commit();				
			} catch (JSONException e) {
				e.printStackTrace();
			}			
		}
	}	
	
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides out to the right, mirroring the left slide used when screens are opened.
		overridePendingTransition(R.anim.trans_right_in,R.anim.trans_right_out);	
	}

}
