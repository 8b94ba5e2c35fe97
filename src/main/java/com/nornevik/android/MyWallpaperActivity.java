/*
 * Shows the signed-in user's wallpapers in a cover-flow carousel and opens a detail screen for the
 * one tapped. onCreate calls initWidgets, which binds the adapter to the static list
 * selectedItemCompanies. If a network is up, onCreate then shows a progress dialog and starts
 * WallpaperTaskDownload. In the background that task clears the list and fetches the user's
 * wallpaper list through getJSONFromUrl. onPostExecute then dismisses the dialog, turns the "data"
 * array into ItemWallpaper entries and refreshes the adapter. A tap passes the item's position to
 * MyWallpaperDetail, which looks it up in the same static list, so list order must match carousel
 * positions.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.coverflow.CoverFlow;
import com.android.coverflow.CoverFlowAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyWallpaperActivity extends Activity implements CoverFlowAdapter.IWeCallYouClick {

	int selectedPosition;
	/**
	 * Static so MyWallpaperDetail can index it by carousel position; the adapter holds this same
	 * instance, so after initWidgets it must be changed in place (cleared, appended) rather than
	 * reassigned.
	 */
	public static ArrayList<ItemWallpaper> selectedItemCompanies=new ArrayList<ItemWallpaper>();
	public static ItemWallpaper selectedItemCompany=null;
	private CoverFlowAdapter mAdapter;
	ProgressDialog pd;
	ImageButton btn_back;
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	
	private CoverFlow carousel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_carousel_mywall);
		initWidgets();

		// Without a network no task runs, so the carousel stays empty and no request is made.
		if (isInternetAvailable()) {
			// Indeterminate and not cancelable; onPostExecute dismisses it on every outcome of the
			// task.
			pd = ProgressDialog.show(MyWallpaperActivity.this, "", "Loading...", true, false);
			new WallpaperTaskDownload().execute();
		} else {
			Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
		}

		carousel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1,
			      int pos, long arg3) {
				Intent previewMessage=new Intent(MyWallpaperActivity.this, MyWallpaperDetail.class);
				// The adapter position equals the index into selectedItemCompanies, which the
				// detail screen uses to pick its item.
				previewMessage.putExtra("Position", pos);
				startActivity(previewMessage);
				overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void initWidgets() {

		// Gives pd a value before any download; onCreate replaces it with the shown dialog when a
		// network is available.
		pd = new ProgressDialog(MyWallpaperActivity.this);
		btn_back=(ImageButton)findViewById(R.id.btnBack);
		// Assigned before the adapter is built so that both share one list instance, which the
		// download task later fills.
		selectedItemCompanies=new ArrayList<ItemWallpaper>();
		carousel = (CoverFlow) findViewById(R.id.carousel);
		mAdapter = new CoverFlowAdapter(this,this, selectedItemCompanies,"MyWallapaper");
		carousel.setAdapter(mAdapter);
		carousel.setAnimationDuration(1000);
		// The list is still empty here, so size()/2 is 0 and the first slot is selected.
		carousel.setSelection(selectedItemCompanies.size()/2, true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	public boolean isInternetAvailable(){
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null with no active network, so that check comes first and
		// short-circuits the two calls after it.
		return cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
	}

	@Override
	public void onWeCallYouClick() {

	}
	
	/**
	 * Sends a POST with no body and reads only the first line of the response as UTF-8 JSON, so a
	 * body spread over several lines is parsed from its first line only. Any exception is logged
	 * and null is returned, so callers must handle null.
	 */
	public JSONObject getJSONFromUrl(String url) {
     
        JSONObject jObj = null;
       
 
        // Making HTTP request
        try {
            // defaultHttpClient
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
 
            HttpResponse httpResponse = httpClient.execute(httpPost);
            BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            String json = bufReader.readLine();
            
            JSONTokener tokener = new JSONTokener(json);
            jObj = new JSONObject(tokener);
            
            
        } catch (ClientProtocolException e) {
            Log.i("Exception","ClientProtocolException : "+e.getMessage());
        } catch (IOException e) {
        	Log.i("Exception","IOException : "+e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("Exception","Http Response : "+e.getMessage());
        }

        return jObj;
    }
	
	class WallpaperTaskDownload extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... urls) {
			JSONObject jsonReturn = null;
			
			try {
				// A missing USER_ID gives null, which string concatenation puts into the query as
				// the text "null".
				SharedPreferences userLoggedIn = getApplicationContext().getSharedPreferences("CURRENT_USER",0);
				String user_id = userLoggedIn.getString("USER_ID",null);
				
				// Emptied before each request so a reload does not append duplicates;
				// onPostExecute refills it.
				selectedItemCompanies.clear();
				jsonReturn = getJSONFromUrl(GlobalUrl.globalurl + "api/Wallpaper/Mywallpaperlist?user_id="+user_id);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonReturn;
			
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Dismissed before any check so the dialog also closes when the request failed and
			// json is null.
			pd.dismiss();
			
			if (json != null) {
				// Stays 0 when the field is missing, so neither branch below runs.
				int success = 0;
				try {
					success = Integer.parseInt(json.getString("success"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// IF SUCCESSFUL THEN FILL THE CAROUSEL.
				if(success==1){
					
					try {
						// Each element becomes one ItemWallpaper in array order; a JSONException
						// partway keeps the entries already added but skips notifyDataSetChanged.
						JSONArray results = json.getJSONArray("data");
						for(int i=0;i<results.length();i++){
							JSONObject c = results.getJSONObject(i);
							selectedItemCompanies.add(new ItemWallpaper(c.getInt("id"),c.getString("wallpaper_name"),
									c.getString("thumb_ipad_master_image"),c.getString("master_ipad_image"),
									c.getString("master_iphone_image"),c.getString("master_image"),c.getString("require_coins"),
									c.getString("kof_link")));
						}
						
						// Called once after all appends so the carousel picks up the whole list.
						mAdapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
          		} else if(success==-1){
					try {
						if(json.getString("error").equals("Session Token Expire.")){
							
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
