/*
 * Lists the signed-in user's giveaway entries fetched from the server and lets the user open or
 * leave them. onCreate wires the list and buttons, then, when a network is up, shows a progress
 * dialog and calls GetList. GetList's AsyncTask posts the user id, parses the reply into
 * ItemContest objects and swaps them into the static listContest behind mAdapter. A tap passes
 * only the row position to MyContestDetail; a long press can call DeleteUser, which posts the
 * contest id and, on success, removes that position from listContest.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class MyContestActivity extends Activity {


	ListView listViewContest;	

	/**
	 * Static, so other classes can reach it; initWidgets assigns a new empty list on every
	 * onCreate, dropping whatever an earlier instance held.
	 */
	public static ArrayList<ItemContest> listContest;
	public static ContestListAdapter mAdapter;
	
	ProgressDialog pd;
	
	ImageButton btnBack;
	boolean isLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycontest);
		
		// Must run first, because the listeners below are attached to views that stay null until
		// initWidgets looks them up.
		initWidgets();
		
		//For selecting contest
		listViewContest.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> arg0, View arg1,int pos, long arg3)
            {
            	// Ignores taps before any data arrives; the position sent to the detail screen is
            	// an index into listContest.
            	if(listContest.size() > 0)
        		{
            		Intent previewMessage = new Intent(MyContestActivity.this, MyContestDetail.class);
            		Log.i("MyContestDetail", "selected pos:" + pos);
            		previewMessage.putExtra("position", pos);
            		startActivity(previewMessage);
            		
            		// Placed directly after startActivity so the slide-in animation applies to
            		// this transition.
            		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        		}
            }

        });
		
		//For deleting contest
		listViewContest.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	       		    
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view,final int position, long arg3) {
		    	
		    	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyContestActivity.this);
 
	            // Setting Dialog Title
	            alertDialog.setTitle("Delete Giveaway");

	            // Setting Dialog Message
	            alertDialog.setMessage("Do you want to Delete this Giveaway ?");

	            // On pressing Yes button
	            alertDialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog,int which) {
	            	
	            	// winner_name holds the server's winner value; only "Y" or "y" allows
	            	// deletion, and any other value, including an empty string, shows the
	            	// active-giveaway dialog instead.
	            	if(listContest.get(position).winner_name.equals("Y") || listContest.get(position).winner_name.equals("y") )
	        		{
	            		// The contest id goes to the server; the position is used afterwards to
	            		// drop the local row.
	            		DeleteUser(listContest.get(position).id,position);
	        		}
	        		else
	        		{
	        			AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyContestActivity.this);
	 
	        	        // Setting Dialog Title
	        	        alertDialog.setTitle("Active giveaway");

	        	        // Setting Dialog Message
	        	        alertDialog.setMessage("You cannot delete this giveaway until winner is announced");
	        	        
	        	        // On pressing OK button
	        	        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	        	        public void onClick(DialogInterface dialog,int which) {
	        	        	
	        	        	dialog.cancel();
	        	        }
	        	        });
	        	        alertDialog.show();
	        		}
	            }
	            });
	            
	            // on pressing cancel button
	            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            dialog.cancel();
	            }
	            });
	            alertDialog.show();
	            // Returning true consumes the long press, so the ordinary click handler does not
	            // also open the detail screen.
	            return true;
	        }
	    });
		
		btnBack.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				// Called right after finish so the closing uses the right-slide animation.
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
		
		// The progress dialog is shown only when online. GetList repeats the check before starting
		// its task, and the task's completion or onPause dismisses the dialog.
		if(isInternetAvailable())
		{
			pd = ProgressDialog.show(this, "", "Loading...", true, false);
			GetList();
		}
		else
			Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
		
	}


	private void initWidgets() {
		listViewContest = (ListView) findViewById(R.id.listViewContest);
		// The adapter reads this static list directly, so the list must exist before the adapter
		// is attached.
		listContest = new ArrayList<ItemContest>();
		mAdapter = new ContestListAdapter(this);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		
		listViewContest.setAdapter(mAdapter);
		
	}
	
	/**
	 * Turns a year-month-day string into month/day/year. DateFormat.parse reads from the start of
	 * the text and may ignore trailing characters, so a value with a time after the date still
	 * converts. Text that does not begin with a parseable date is returned unchanged.
	 */
	private String setDateFormat(String initialD) {
		
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj = null;
	
		try {
			dateObj = curFormater.parse(initialD);
		} catch (ParseException e) {
			
			e.printStackTrace();
			return initialD;
		}
	
		SimpleDateFormat postFormater = new SimpleDateFormat("MM/dd/yyyy");
	
		String newDateStr = postFormater.format(dateObj);
		
		return newDateStr;
	}
	
	

	@SuppressLint("SimpleDateFormat")
	private void GetList() {
		// Loading row shown under the list while the request runs; it is inflated against the
		// ListView for layout params but not attached until onPreExecute.
		final ViewGroup footer = (ViewGroup)getLayoutInflater().inflate(
				R.layout.item_loading, listViewContest, false);

		// Rows are collected here and copied into listContest only after parsing ends. A
		// JSONException partway through still leaves the rows parsed before it.
		final ArrayList<ItemContest> tempListShoes = new ArrayList<ItemContest>();
		
		AsyncTask<Void, Void, JSONObject> waitForCompletion = new AsyncTask<Void, Void, JSONObject>()
		{
			@Override 
			protected void onPreExecute() {
				super.onPreExecute();
				
				// Passing false makes the loading row unselectable, so taps on it do not reach the
				// item click handler.
				listViewContest.addFooterView(footer,null,false);
				isLoading = true;
				
			}

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject finalResult = null;
				
				try {
					
					// Reads the id stored under CURRENT_USER; if none is saved, string
					// concatenation puts the text null into the URL.
					String user_id = getApplicationContext().getSharedPreferences("CURRENT_USER", MODE_PRIVATE).getString("USER_ID", null);
					
					HttpClient httpClient = new DefaultHttpClient();
					
					String url = GlobalUrl.globalurl + "api/Contests/getcontestuseridlist?user_id=" + user_id;
					
					HttpPost httpPost = new HttpPost(url);
					
					Log.i("URL", url);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));  
					// Only the first line of the body is read, so the server's JSON must arrive on
					// one line.
					String json = reader.readLine();
					
					JSONTokener tokener = new JSONTokener(json);
                    finalResult = new JSONObject(tokener);
                    Log.i("Response", ""+ finalResult.toString());

				}
				catch (ClientProtocolException e)
				{
					Log.i("Exception", "ClientProtocolException : " + e.getMessage());
				} 
				catch (IOException e)
				{
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
				    e.printStackTrace();
				    Log.i("Exception", "Http Response : " + e.getMessage());
				} 
				
				// Null after any network or parse failure; onPostExecute then skips parsing, which
				// leaves an empty list and leads to the no-entries dialog.
				return finalResult;
			}
			
			@Override 
			protected void onPostExecute(JSONObject finalResult)
			{
				// Only success "1" fills rows; "0", "-1" and any other code add nothing, so the
				// empty-list dialog follows.
				if(finalResult != null && finalResult.has("success"))
				{
					try {
						
						if(finalResult.getString("success").equals("1"))
						{
							JSONArray arrData = finalResult.getJSONArray("data");
							
							for (int i = 0; i < arrData.length(); i++) {
								
								JSONObject obj = arrData.getJSONObject(i);
								
								ArrayList<String> list = new ArrayList<String>();
								
								// A missing or empty images array gives an empty list rather than
								// null, so ItemContest always receives a list.
								if(obj.has("images")){
									JSONArray arrImages=obj.getJSONArray("images");
									
									if(arrImages.length() > 0)
									{
										for (int j = 0; j < arrImages.length(); j++) {
											list.add(arrImages.getString(j));
										}
									}
								}
								
								
								ArrayList<String> names=new ArrayList<String>();
								ArrayList<String> coins=new ArrayList<String>();
								
								// names and coins are filled in the same loop, so index j in one
								// pairs with index j in the other; for example, the second
								// user_detail entry lands at index 1 in both.
								if(obj.has("user_detail")){
									JSONArray userD=obj.getJSONArray("user_detail");
									
									if(userD.length()>0){
										for (int j = 0; j < userD.length(); j++) {
											
											 names.add(userD.getJSONObject(j).getString("user_name"));
											 coins.add(userD.getJSONObject(j).getString("coin"));
											 
										}
									}
								}
								
								// Any missing key makes getString or getInt throw; the catch below
								// then ends the loop, keeping only earlier rows. The server's
								// winner value goes into winner_name, and is_ads and is_external
								// are set to empty strings.
								ItemContest item = new ItemContest(obj.getInt("id"),
										obj.getString("contest_name"),
										obj.getString("cont_startdate"),
										obj.getString("cont_enddate"),
										obj.getString("winner_date"),
										obj.getString("thumb_ipad_master_image"),
										obj.getString("master_ipad_image"),
										obj.getString("master_image"),
										obj.getString("require_coins"),
										obj.getString("termsandcondition"),
										list,
										obj.getString("winner"),
										obj.getString("kof_link"),
										obj.getString("kxf_link"),
										names,
										coins,
										obj.getString("target_coin"),
										obj.getString("coin_pool"),
										obj.getInt("flag"),
										obj.getString("open"),
										
										"",
										"");
								
								tempListShoes.add(item);
							}
						}
						else if(finalResult.getString("success").equals("0"))
						{
							
						}
						else if(finalResult.getString("success").equals("-1"))
						{
							
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
			
				}
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Clearing and refilling, rather than assigning a new list, keeps the same
						// object that the adapter and other classes read from.
						listContest.clear();
						listContest.addAll(tempListShoes);
						mAdapter.notifyDataSetChanged();
						
						if(pd != null && pd.isShowing())
						{
							pd.dismiss();
						}
						isLoading = false;
						// Removes the loading row added in onPreExecute, once the new rows are in
						// place.
						listViewContest.removeFooterView(footer);
						
                        // Also reached after a network or parse failure, so the same dialog covers
                        // both "no data" and "no usable reply".
                        if(listContest.size() == 0)
                        {
                        	AlertDialog.Builder alertDialog = new AlertDialog.Builder(MyContestActivity.this);
           	 
                            // Setting Dialog Title
                            alertDialog.setTitle("No Entires Found");

                            // Setting Dialog Message
                            alertDialog.setMessage("You are currently not associated with any open giveaways");
                
                            // On pressing Ok button
                            alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int which) {
                            
                            	dialog.dismiss();
                            }
                            });
          
                            alertDialog.show();
                        }
					}
				});
				
			}
			
		};
		
		// When offline the task never starts, so onPreExecute adds no footer.
		if(isInternetAvailable())
		{
			waitForCompletion.execute();
		}
		else
			Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available; with no active network it returns false.
	 */
	public boolean isInternetAvailable() {  
		 
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		
		   if(cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable())
		   {
			return true;
		   }
		   return false;
	
	}
	
	/**
	 * Renders listContest rows. getCount reads the static list and getItem returns null, so code
	 * that needs a row's data indexes listContest itself.
	 */
	public class ContestListAdapter extends BaseAdapter {

		
		private LayoutInflater inflater = null;
		
		public ContestListAdapter(Activity context) {
			inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return listContest.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi=convertView;
			// A recycled row is reused as is, so each field below must be set on every call to
			// avoid showing a previous row's values.
			if (convertView == null) {
				vi = inflater.inflate(R.layout.item_contest, null);
			}
			// AQuery shows the view with id progress while the image loads; with both flags false
			// it skips its memory and file caches.
			AQuery aq = new AQuery(vi);
			ItemContest item = listContest.get(position);

			// The holder is local and never stored on the view, so the view lookups run again for
			// every row.
			ViewHolder holder = new ViewHolder();

			holder.imgContestPreview = (ImageView) vi.findViewById(R.id.imgContestPreview);
			holder.txtTitleContest = (TextView) vi.findViewById(R.id.txtTitleContest);
			holder.txtContestCoins = (TextView) vi.findViewById(R.id.txtContestCoins);
			holder.txtStartDate = (TextView) vi.findViewById(R.id.txtStartDate);
			holder.txtStatus = (TextView) vi.findViewById(R.id.txtStatus);
			
			holder.imgWinner = (ImageView) vi.findViewById(R.id.outside_imageview);
			
			// Only "Y" and "N" set the text; any other value leaves whatever the layout or a
			// recycled row already shows.
			if(item.open.equals("Y"))
				holder.txtStatus.setText("Open");
			else if(item.open.equals("N"))
				holder.txtStatus.setText("Closed");
			
			holder.imgWinner.setVisibility(View.GONE);
			
			aq.id(holder.imgContestPreview).progress(R.id.progress).image(item.master_image, false, false);
			holder.txtTitleContest.setText(item.contest_name);
			
			// Flag 0 shows the end date; any other flag shows pooled coins against the target. For
			// example, coinpool "40" and targetCoins "100" give "Target Coins   40 of 100".
			if(item.flag==0)
				holder.txtStartDate.setText("Ends:  " + setDateFormat(item.cont_enddate));
			else
				holder.txtStartDate.setText("Target Coins   "+item.coinpool+" of "+item.targetCoins);
			
			// The coin text is hidden in every row.
			holder.txtContestCoins.setVisibility(View.INVISIBLE);

			return vi;
		}
		private class ViewHolder
		{
			ImageView imgContestPreview;
			TextView txtTitleContest;
			TextView txtContestCoins;
			TextView txtStartDate;
			TextView txtStatus;
			ImageView imgWinner;
		}

	}
	
	
	@SuppressLint("SimpleDateFormat")
	private void DeleteUser(final int id, final int position) {
		
		AsyncTask<Void, Void, Boolean> DeleteUserAsync = new AsyncTask<Void, Void, Boolean>()
		{
			@Override 
			protected  Boolean doInBackground(Void... params) {
				try {
					
					String user_id = getApplicationContext().getSharedPreferences("CURRENT_USER", MODE_PRIVATE).getString("USER_ID", null);
					
					HttpClient httpClient = new DefaultHttpClient();
					
					// Both ids travel in the query string of a POST that has no body.
					String url = GlobalUrl.globalurl + "api/Contests/contestuserdelete?user_id=" + user_id + "&contest_id=" + id;
					
					HttpPost httpPost = new HttpPost(url);
					
					Log.i("URL", url);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));  
					String json = reader.readLine();
					
					JSONTokener tokener = new JSONTokener(json);
                    JSONObject finalResult = new JSONObject(tokener);
                    Log.i("Response", ""+ finalResult.toString());
                    
                    // Returns true only for success "1"; "0", other codes, a missing key or any
                    // exception all end at the final false.
                    if(finalResult.has("success")){
						
						if(finalResult.getString("success").equals("1")){
							

							
							return true;
							}
						else if(finalResult.getString("success").equals("0"))
						{
							return false;
						}
					}
				}
				catch (ClientProtocolException e)
				{
					Log.i("Exception", "ClientProtocolException : " + e.getMessage());
				} 
				catch (IOException e)
				{
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
				    e.printStackTrace();
				    Log.i("Exception", "Http Response : " + e.getMessage());
				} 
				return false;
			}
			
			@Override 
			protected void onPostExecute(final Boolean result)
			{
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {

						if(result)
						{
							// Removes by index, then refreshes the adapter so the row disappears.
							listContest.remove(position);
							mAdapter.notifyDataSetChanged();
							Toast.makeText(getApplicationContext(), "Removed Successfully", Toast.LENGTH_SHORT).show();
						}
						else
						{
							Toast.makeText(MyContestActivity.this, "Error Occured. Try Again !", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		
	
		if(isInternetAvailable())
		{
			DeleteUserAsync.execute();
		}
		else
			Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
		
	}

	/**
	 * Dismisses the loading dialog when the screen pauses so it is not left attached to a hidden
	 * window; nothing shows it again on resume.
	 */
	@Override
	public void onPause() {
	    super.onPause();
	    if(pd != null && pd.isShowing())
		{
	    	pd.dismiss();
		}
	}
	
}
