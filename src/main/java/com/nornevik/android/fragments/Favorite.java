/*
 * Shows the signed-in user's favourite shoes, copied from MainActivity.listMainFavoriteEvents into
 * a static list that the inner adapter re-copies each time the ListView asks for its count. On
 * creation the "CURRENT_USER" preferences decide the screen: with no username a dialog offers to
 * open Signin and no adapter is attached; with a username the list is shown, plus a notice when it
 * is empty. Tapping a row opens ShoesDetailsActivity with the row index. checkUser and EnterHype
 * form a two-step server flow: the first asks whether the user already has the hype feature and
 * opens HypeActivity if so, otherwise it offers an unlock that calls the second, which either
 * stores the returned coin balance and opens HypeActivity or sends the user to In_App_Activity.
 * onStart and onStop report the screen to Google Analytics.
 */
package com.nornevik.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nornevik.android.AlertDialogManager;
import com.nornevik.android.ConnectionDetector;
import com.nornevik.android.Cons;
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.HypeActivity;
import com.nornevik.android.In_App_Activity;
import com.nornevik.android.ItemShoes;
import com.nornevik.android.R;
import com.nornevik.android.ShoesDetailsActivity;
import com.nornevik.android.Signin;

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
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Favorite extends Fragment {

	ListView listViewFavorites;
	View view;
	ProgressDialog pd;
	/**
	 * Static and public, so it outlives this fragment instance and any holder of the class can
	 * reach the last adapter built.
	 */
	public static ShoesListAdapter mAdapter;
	/**
	 * Shared static snapshot of the main favourites list; each getCount call overwrites it, and
	 * row clicks pass indexes into it.
	 */
	public static ArrayList<ItemShoes> listFavoriteEvents = new ArrayList<ItemShoes>();
	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with no parent, so layout params from a container are not applied to the root.
		view = inflater.inflate(R.layout.activity_favorites, null);
		listFavoriteEvents.clear();
		// Filled before initWidgets, because initWidgets checks its size to decide whether to show
		// the empty-list dialog.
		listFavoriteEvents.addAll(MainActivity.listMainFavoriteEvents);
		// Must run before the listener is set, since it assigns listViewFavorites.
		initWidgets();

		listViewFavorites.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				Intent previewMessage = new Intent(getActivity(),
						ShoesDetailsActivity.class);
				// pos is the row index within listFavoriteEvents; the "from" tag names this screen
				// as the source of that index.
				previewMessage.putExtra("position", pos);
				previewMessage.putExtra("from", "FavoritesActivity");
				startActivity(previewMessage);
				// Called right after startActivity so the slide animation applies to this
				// transition.
				getActivity().overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});

		return view;
	}

	private void initWidgets() {

		listViewFavorites = (ListView) view
				.findViewById(R.id.listViewFavorites);
		mAdapter = new ShoesListAdapter(getActivity());

		// Mode 0 is private mode; the default null covers a user who never signed in.
		String username = getActivity().getSharedPreferences("CURRENT_USER", 0)
				.getString("USERNAME", null);

		// Both a missing and an empty username count as logged out.
		if (username !=null && !username.equals("")) {
			// The adapter is attached only for a logged-in user, so a logged-out user sees an
			// empty list behind the login dialog.
			listViewFavorites.setAdapter(mAdapter);
			if(listFavoriteEvents.size() == 0)
			{
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

                alertDialog.setMessage("No Favourites found");         
                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                }
                });
                alertDialog.show();
			}
		} 
		else 
		{			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
			alertDialog.setTitle("Login");
			alertDialog.setMessage("You must be logged in to see Favorites");
			alertDialog.setPositiveButton("Login", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent i = new Intent(getActivity(), Signin.class);
				// The dialog is dismissed after Signin starts; this fragment does not reload
				// favourites when the user comes back.
				startActivity(i);
				dialog.dismiss();
				getActivity().overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
				}
			});
			alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			}
			});
			alertDialog.show();
		}
	}

	/**
	 * Asks the server whether the stored user already has the hype feature, then either opens
	 * HypeActivity or offers to unlock it for coins.
	 */
	public void checkUser() {
		AsyncTask<Void, Void, JSONObject> checkHypeUser = new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... arg0) {
				JSONObject finalResult = null;
				try {

					String user_id = getActivity().getSharedPreferences(
							"CURRENT_USER", 0).getString("USER_ID", null);

					HttpClient httpClient = new DefaultHttpClient();
					// The id is appended to the query string as is and the POST has no body; a
					// missing USER_ID becomes the text "null" through string concatenation.
					String url = GlobalUrl.globalurl
							+ "api/Contests/CheckHypeUserCheck?user_id="
							+ user_id;
					HttpPost httpPost = new HttpPost(url);
					Log.i("URL", url);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));

					// Only the first line of the body is parsed, so the JSON must arrive on a
					// single line.
					String response = bufferedReader.readLine();
					JSONTokener tokener = new JSONTokener(response);
					finalResult = new JSONObject(tokener);
					Log.i("Response", "" + finalResult.toString());

				} catch (ClientProtocolException e) {
					Log.i("Exception", "ClientProtocolException : "
							+ e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}
				return finalResult;
			}

			// Runs on the UI thread, so dialogs and activity starts are allowed here.
			protected void onPostExecute(JSONObject finalResult) {
				// Dismissed only if a progress dialog was set; nothing in this class assigns it.
				if (pd != null) {
					pd.dismiss();
				}
				try {
					if (finalResult != null) {
						if (finalResult.has("success")) {
							// Success is compared as a string, so "1" and "0" must arrive as
							// values that getString returns in that exact form.
							if (finalResult.getString("success").equals("1")) {
								// Hype already unlocked, open it.
								Intent previewMessage = new Intent(
										getActivity(), HypeActivity.class);
								startActivity(previewMessage);
								getActivity().overridePendingTransition(
										R.anim.trans_left_in,
										R.anim.trans_left_out);

							} else if (finalResult.getString("success").equals(
									"0")) {
								// Only this exact error text leads to the unlock offer; any other
								// "0" error is ignored, and a missing "error" key throws and lands
								// in the catch below.
								if (finalResult.getString("error").equals(
										"hype does not exist.")) {
									// Hype not unlocked yet, offer to buy it.
									AlertDialog alertDialog = new AlertDialog.Builder(
											getActivity())
											.setMessage(
													"Would you like to unlock this feature for 100 sneaker coins?")
											.setTitle("Hype Feature")
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															// Yes starts the second request, which spends the
															// coins.
															EnterHype();
														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.cancel();
														}
													}).create();
									alertDialog.show();
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		// Offline, a toast is shown and no request is sent.
		if (isInternetAvailable()) {
			checkHypeUser.execute();
		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
		}
	}

	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// False when there is no active network; otherwise the network must be both connected and
		// available.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()
				&& cm.getActiveNetworkInfo().isAvailable();
	}

	/**
	 * Asks the server to unlock the feature against the user's coins and reacts to the reply:
	 * success opens HypeActivity, too few coins offers the in-app purchase screen, a storage error
	 * shows a toast.
	 */
	private void EnterHype() {
		AsyncTask<Void, Integer, JSONObject> EnterHypeAsync = new AsyncTask<Void,Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... arg0) {
				JSONObject finalResult = null;

				try {

					String user_id = getActivity().getSharedPreferences(
							"CURRENT_USER", 0).getString("USER_ID", null);

					HttpClient httpClient = new DefaultHttpClient();
					// Same request pattern as checkUser, aimed at the coin endpoint; the same
					// single-line and swallowed-exception rules apply.
					String url = GlobalUrl.globalurl
							+ "api/Contests/CheckHypeCoin?user_id="
							+ user_id;
					HttpPost httpPost = new HttpPost(url);
					Log.i("URL", url);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));

					String response = bufferedReader.readLine();
					JSONTokener tokener = new JSONTokener(response);
					finalResult = new JSONObject(tokener);
					Log.i("Response", "" + finalResult.toString());

				} catch (ClientProtocolException e) {
					Log.i("Exception", "ClientProtocolException : "
							+ e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}
				return finalResult;
			}

			protected void onPostExecute(JSONObject finalResult) {
				try {
					if (finalResult != null) {
						if (finalResult.has("success")) {

							if (finalResult.getString("success").equals("1")) {
								// Enter Hype !
								// Store coins 
								 String coins = finalResult.getString("coin");
								 // The balance returned with a success reply is saved as a string
								 // under "COINS" in the separate "COIN_MANAGE" preferences.
								 SharedPreferences current_user = getActivity()
											.getSharedPreferences("COIN_MANAGE", 0);
								 SharedPreferences.Editor editor = current_user.edit();
								 editor.putString("COINS", coins);
								 // commit writes synchronously, so the balance is saved before
								 // HypeActivity starts.
								 editor.commit();
								
								Intent previewMessage = new Intent(
										getActivity(), HypeActivity.class);
								startActivity(previewMessage);
								getActivity().overridePendingTransition(
										R.anim.trans_left_in,
										R.anim.trans_left_out);
							} else if (finalResult.getString("success").equals(
									"0")) {
								// Insufficient coins
								if (finalResult.getString("error").equals(
										"The coins are not available.."))
								{
									// User Does not have sufficient coins!
									AlertDialog alertDialog = new AlertDialog.Builder(
											getActivity())
											.setMessage(
													"You don't have sufficient sneaker coins to but this feature, would you like to buy some?")
											.setTitle("Insufficient Coins")
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															Intent i = new Intent(
																	getActivity(),
																	In_App_Activity.class);
															startActivity(i);
															getActivity()
																	.overridePendingTransition(
																			R.anim.trans_left_in,
																			R.anim.trans_left_out);
														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int whichButton) {
															dialog.cancel();
														}
													}).create();
									alertDialog.show();
								} else if (finalResult.getString("error")
										.equals("Error Storing data")) {
									// A reply of success "0" with "Error Storing data" only shows
									// a retry message; no state is changed.
									Toast.makeText(
											getActivity(), "Error Occured. Please Try Again!", 
											Toast.LENGTH_SHORT).show();
								}
							} else if (finalResult.getString("success").equals(
									"-1")) {
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		if (isInternetAvailable()) {
			EnterHypeAsync.execute();
		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Non-static inner class so it can use the fragment's getActivity() and the shared static
	 * list; the constructor argument is not used.
	 */
	public class ShoesListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public ShoesListAdapter(Activity context) {

			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Refresh from the main list every time the count is requested
			listFavoriteEvents.clear();
			// Copying here keeps the list that getView indexes the same size as the count just
			// returned, as long as the main list does not change between the two calls.
			listFavoriteEvents.addAll(MainActivity.listMainFavoriteEvents);
			return listFavoriteEvents.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			// The row position doubles as the id, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused as is; only a new row is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shoes, null);
			}

			AQuery aq = new AQuery(convertView);

			// position is valid because getCount just sized the list from the same source.
			final ItemShoes item = listFavoriteEvents.get(position);

			ViewHolder holder = new ViewHolder();

			holder.imgShoePreview = (ImageView) convertView
					.findViewById(R.id.imgShoePreview);
			holder.txtTitleShoes = (TextView) convertView
					.findViewById(R.id.txtTitleShoes);
			holder.txtShoesColor = (TextView) convertView
					.findViewById(R.id.txtShoesColor);
			holder.txtReleaseDate = (TextView) convertView
					.findViewById(R.id.txtReleaseDate);
			holder.txtShoesPrice = (TextView) convertView
					.findViewById(R.id.txtShoesPrice);

			// AQuery loads the thumbnail URL into the image view and shows the progress view while
			// it loads; the two false flags turn off its memory and file caches, so the image is
			// fetched again on each bind.
			aq.id(holder.imgShoePreview).progress(R.id.progress)
					.image(item.thumb_ipad_master_image, false, false);

			holder.txtTitleShoes.setText(item.title);
			holder.txtShoesColor.setText(item.style);
			holder.txtReleaseDate.setText(item.event_date);
			// The price is shown with a dollar sign in front, so a price of "120" appears as
			// "$120".
			holder.txtShoesPrice.setText("$" + item.price);

			Log.i("GetView", "Called");

			return convertView;
		}

		private class ViewHolder {
			ImageView imgShoePreview;
			TextView txtTitleShoes, txtShoesColor, txtReleaseDate,
					txtShoesPrice;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the analytics session with the host activity; onStop must end it with
		// activityStop.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		Tracker mTracker = GoogleAnalytics.getInstance(getActivity())
				.getTracker(Cons.googleAnalyticsTrackerid);
		// "&cd" sets the screen name that goes with the app-view hit sent next.
		mTracker.set("&cd", "Favorites tab");
		mTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
