/*
 * Shows a ranked list of shoes for one of five tabs (all time, week, month, year, upcoming), each
 * loaded from its own server path. The static hypeAll code and static lists and adapters persist
 * the selected tab and its rows across view and fragment re-creation. onCreateView builds the
 * widgets, restores the remembered tab and fetches its data; after that, onCheckedChanged swaps
 * the adapter and fetches whenever the segmented control changes. getHypeList posts in an
 * AsyncTask, parses the JSON reply into ItemShoes, copies the rows into the tab's list on the main
 * thread and then dismisses the progress dialog. Tapping a row opens HypeActivityDetail with the
 * row index and the tab label.
 */
package com.nornevik.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.RadioGroup;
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
import com.nornevik.android.HypeActivityDetail;
import com.nornevik.android.ItemShoes;
import com.nornevik.android.R;
import com.nornevik.android.segment.SegmentedRadioGroup;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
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

public class Hype extends Fragment implements RadioGroup.OnCheckedChangeListener {

	View view;
	SegmentedRadioGroup segmentText;

	/**
	 * Adapters hold these same list objects, so onPostExecute clears and refills them in place
	 * rather than replacing them.
	 */
	public static ArrayList<ItemShoes> listUpcoming = new ArrayList<ItemShoes>();
	public static ArrayList<ItemShoes> listAllTime = new ArrayList<ItemShoes>();
	public static ArrayList<ItemShoes> listWeek = new ArrayList<ItemShoes>();
	public static ArrayList<ItemShoes> listMonth = new ArrayList<ItemShoes>();
	public static ArrayList<ItemShoes> listYear = new ArrayList<ItemShoes>();

	/**
	 * The adapters are recreated on each tab change; the week, month and year ones stay null until
	 * that tab has been selected once.
	 */
	public static HypeListAdapter mAdapterUpcoming;
	public static HypeListAdapter mAdapterAllTime;
	public static HypeListAdapter mAdapterWeek;
	public static HypeListAdapter mAdapterMonth;
	public static HypeListAdapter mAdapterYear;

	ConnectionDetector cd;
	ProgressDialog pd;
	AlertDialogManager alert = new AlertDialogManager();

	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	/**
	 * Tab code: 1 all time, 2 week, 3 month, 4 year, 5 upcoming. The default 5 opens the upcoming
	 * tab first, and being static it remembers the last tab.
	 */
	public static int hypeAll = 5;

	ListView listViewHype;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_hype_fragment, null);
		initWidgets();
		// These check calls run before the listener is attached at the end of setup, so they fire
		// no fetch; each branch calls getHypeList itself.
		segmentText.check(R.id.button_two);

		if (hypeAll == 1) {
			segmentText.check(R.id.button_one);
			// initWidgets leaves pd as an unshown dialog, so this normally shows a new
			// indeterminate, non-cancelable one that getHypeList dismisses.
			if (!pd.isShowing()) {
				pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
			}
			getHypeList(listAllTime, "api/Contests/GetTopAllTime", mAdapterAllTime);
		} else if (hypeAll == 2) {
			segmentText.check(R.id.button_week);
			if (!pd.isShowing()) {
				pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
			}
			getHypeList(listWeek, "api/Contests/GetWeeklydata", mAdapterWeek);
		} else if (hypeAll == 3) {
			segmentText.check(R.id.button_month);
			if (!pd.isShowing()) {
				pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
			}
			getHypeList(listMonth, "api/Contests/GetMonthlydata", mAdapterMonth);
		} else if (hypeAll == 4) {
			segmentText.check(R.id.button_year);
			if (!pd.isShowing()) {
				pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
			}
			getHypeList(listYear, "api/Contests/GetYearlydata", mAdapterYear);
		} else if (hypeAll == 5) {
			segmentText.check(R.id.button_two);
			if (!pd.isShowing()) {
				pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
			}
			getHypeList(listUpcoming, "api/Contests/UpcommingData", mAdapterUpcoming);
		}

		// Attached only after the remembered tab is checked, so restoring the selection does not
		// start a second fetch.
		segmentText.setOnCheckedChangeListener(this);

		listViewHype.setOnItemClickListener(new AdapterView.OnItemClickListener() { // Item
																		// click
																		// event
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

				Intent previewMessage = new Intent(Hype.this.getActivity(), HypeActivityDetail.class);

				// The detail screen receives the row index and, as "from", the label of the tab
				// that was active at the time of the tap.
				previewMessage.putExtra("position", pos);

				if (hypeAll == 1) {

					previewMessage.putExtra("from", "All Time");
				} else if (hypeAll == 2) {

					previewMessage.putExtra("from", "Week");
				} else if (hypeAll == 3) {

					previewMessage.putExtra("from", "Month");
				} else if (hypeAll == 4) {

					previewMessage.putExtra("from", "Year");
				} else if (hypeAll == 5) {

					previewMessage.putExtra("from", "Upcoming");
				}

				Hype.this.startActivity(previewMessage);
				// Slide-in animation for the detail screen, applied right after starting it.
				Hype.this.getActivity().overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});

		return view;
	}

	/**
	 * Must run before onCreateView touches pd or segmentText. It rebuilds only the all-time and
	 * upcoming adapters and reuses the static week, month and year adapters as they are.
	 */
	private void initWidgets() {

		listViewHype = (ListView) view.findViewById(R.id.listViewHype);

		mAdapterAllTime = new HypeListAdapter(getActivity(), listAllTime);
		mAdapterUpcoming = new HypeListAdapter(getActivity(), listUpcoming);
		if (hypeAll == 1)
			listViewHype.setAdapter(mAdapterAllTime);
		else if (hypeAll == 2)
			listViewHype.setAdapter(mAdapterWeek);
		else if (hypeAll == 3)
			listViewHype.setAdapter(mAdapterMonth);
		else if (hypeAll == 4)
			listViewHype.setAdapter(mAdapterYear);
		else if (hypeAll == 5)
			listViewHype.setAdapter(mAdapterUpcoming);
		// Gives pd a non-null, unshown dialog, so the isShowing checks and onDestroyView's dismiss
		// have something to act on.
		pd = new ProgressDialog(getActivity());

		segmentText = ((SegmentedRadioGroup) view.findViewById(R.id.segment_text));
	}

	/**
	 * Row count follows the size of the shared list, so a clear/addAll followed by
	 * notifyDataSetChanged is enough to refresh the view.
	 */
	public class HypeListAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		ArrayList<ItemShoes> listShoes;

		public HypeListAdapter(Activity context, ArrayList<ItemShoes> listShoes) {
			// Create LayoutInflator object
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.listShoes = listShoes;
		}

		public int getCount() {
			return listShoes.size(); // Return the count
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			// Reuses a recycled row when one is given and inflates item_hype only otherwise.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_hype, null);
			}

			// Any failure while binding is printed and the row is returned with whatever it
			// already showed.
			try {

				AQuery aq = new AQuery(convertView);

				ItemShoes item = listShoes.get(position);

				ViewHolder holder = new ViewHolder();

				holder.srno = (TextView) convertView.findViewById(R.id.outside_srno);
				holder.imgShoePreview = (ImageView) convertView.findViewById(R.id.imgShoePreview);
				holder.txtTitleShoes = (TextView) convertView.findViewById(R.id.txtTitleShoes);
				holder.txtShoesColor = (TextView) convertView.findViewById(R.id.txtShoesColor);
				holder.txtReleaseDate = (TextView) convertView.findViewById(R.id.txtReleaseDate);
				holder.txtShoesPrice = (TextView) convertView.findViewById(R.id.txtShoesPrice);

				((AQuery) aq.id(holder.imgShoePreview).progress(R.id.progress)).image(item.master_ipad_image, false, false);

				// Rank is 1-based: position 0 shows "1".
				holder.srno.setText(String.valueOf(position + 1));
				holder.txtTitleShoes.setText(item.title);
				holder.txtShoesColor.setText(item.style);
				holder.txtReleaseDate.setText(item.event_date);
				// Price gets a "$" prefix, so "120" shows as "$120".
				holder.txtShoesPrice.setText("$" + item.price);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		private class ViewHolder {
			TextView srno, txtTitleShoes, txtShoesColor, txtShoesPrice, txtReleaseDate;
			ImageView imgShoePreview;
		}

	}

	/**
	 * Callers show pd before calling; it is dismissed when the task finishes, or at once when
	 * there is no network.
	 */
	@SuppressLint("SimpleDateFormat")
	private void getHypeList(final ArrayList<ItemShoes> listShoes, final String urlShoes, final BaseAdapter adapt) {

		// Rows collect here on the background thread and reach listShoes only in onPostExecute, so
		// the adapter's list changes only on the main thread.
		final ArrayList<ItemShoes> loaded = new ArrayList<ItemShoes>();
		final AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

			protected void onPreExecute() {
				super.onPreExecute();
			}

			protected Boolean doInBackground(Void... params) {
				try {
					HttpClient httpClient = new DefaultHttpClient();

					// Full URL is the shared base plus the tab's relative path, e.g. base +
					// "api/Contests/GetWeeklydata".
					String url = GlobalUrl.globalurl + urlShoes;
					HttpPost httpPost = new HttpPost(url);

					Log.i("URL", url);

					HttpResponse httpResponse = httpClient.execute(httpPost);

					BufferedReader rd = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));

					// Only the first line of the body is parsed, so the whole JSON reply must
					// arrive on one line.
					String json1 = rd.readLine();
					JSONTokener jtoken = new JSONTokener(json1);
					JSONObject finalResult = new JSONObject(jtoken);

					Log.i("Response", "" + finalResult.toString());

					// Rows are read only when "success" reads as "1"; otherwise loaded stays empty
					// and the tab's list is cleared afterwards.
					if (finalResult.has("success") && finalResult.getString("success").equals("1")) {

						try {
							JSONArray data = finalResult.getJSONArray("data");

							for (int i = 0; i < data.length(); i++) {

								JSONObject c = data.getJSONObject(i);
								ArrayList<String> list = new ArrayList<String>();

								if (c.has("images")) {
									// Images arrive as one comma-separated string. Entries
									// containing "/gallery_images" are kept as they are, and
									// others get Cons.globalimageurl prepended:
									// "a.jpg,/gallery_images/b.jpg" gives [globalimageurl +
									// "a.jpg", "/gallery_images/b.jpg"].
									String[] arrImages = c.getString("images").split(",");
									for (int j = 0; j < arrImages.length; j++) {
										String img = arrImages[j];
										if (img.contains("/gallery_images")) {
											list.add(arrImages[j]);
										} else {
											list.add(Cons.globalimageurl + arrImages[j]);
										}
									}
								}

								// master_image fills two constructor slots. event_date is
								// reformatted by setDateFormat, and any missing key throws
								// JSONException.
								loaded.add(new com.nornevik.android.ItemShoes(c.getInt("shoes_id"), c.getString("shoes_name"), c.getString("style"),
										c.getString("master_image"), c.getString("master_image"), c.getString("thumb"), c.getString("type"),
										c.getString("description"), setDateFormat(c.getString("event_date")), c.getString("shoes_price"), c.getString("kof_link"),
										c.getString("kxf_link"), list, "", "", "", "", "", "", ""));
							}
						} catch (JSONException e) {
							// A bad element ends the loop, but items already added remain in
							// loaded and are still shown.
							e.printStackTrace();
						}

					}

				} catch (ClientProtocolException e) {
					// Network and read failures only log; loaded stays empty. The task returns
					// null in every case, and onPostExecute ignores it.
					Log.i("Exception", "ClientProtocolException : " + e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}
				return null;
			}

			protected void onPostExecute(Boolean result) {
				try {
					// Runs on the main thread. The old rows are replaced in full, so a failed
					// fetch leaves the tab empty.
					listShoes.clear();
					listShoes.addAll(loaded);
					adapt.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Dismissed after the list update so the spinner covers the whole load.
				pd.dismiss();
			}
		};

		// When offline no task starts, so the list keeps its previous rows and only the dialog and
		// a toast respond.
		if (isInternetAvailable()) {

			waitForCompletion.execute();
		} else {
			pd.dismiss();
			Toast.makeText(getActivity(), "Internet service not available", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Turns "yyyy-MM-dd" into "MM/dd/yyyy": "2014-03-07" becomes "03/07/2014". parse reads only
	 * the leading date, so trailing text such as a time still works, and input that does not parse
	 * is returned unchanged.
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

	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Reacts only to the fragment's segmented control. Each branch builds a fresh adapter on
		// the tab's static list, shows the dialog, fetches, then records the tab code.
		if (group == segmentText) {
			if (checkedId == R.id.button_one) {

				mAdapterAllTime = new HypeListAdapter(getActivity(), listAllTime);
				listViewHype.setAdapter(mAdapterAllTime);
				if (!pd.isShowing()) {
					pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
				}
				getHypeList(listAllTime, "api/Contests/GetTopAllTime", mAdapterAllTime);
				// Set right after the fetch starts; the fetch is asynchronous, and the click
				// handler reads this value later to label the tab.
				hypeAll = 1;

			} else if (checkedId == R.id.button_two) {

				mAdapterUpcoming = new HypeListAdapter(getActivity(), listUpcoming);
				listViewHype.setAdapter(mAdapterUpcoming);

				if (!pd.isShowing()) {
					pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
				}
				getHypeList(listUpcoming, "api/Contests/UpcommingData", mAdapterUpcoming);
				hypeAll = 5;

			} else if (checkedId == R.id.button_week) {

				mAdapterWeek = new HypeListAdapter(getActivity(), listWeek);
				listViewHype.setAdapter(mAdapterWeek);
				if (!pd.isShowing()) {
					pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
				}
				getHypeList(listWeek, "api/Contests/GetWeeklydata", mAdapterWeek);
				hypeAll = 2;

			} else if (checkedId == R.id.button_month) {

				mAdapterMonth = new HypeListAdapter(getActivity(), listMonth);
				listViewHype.setAdapter(mAdapterMonth);
				if (!pd.isShowing()) {
					pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
				}
				getHypeList(listMonth, "api/Contests/GetMonthlydata", mAdapterMonth);
				hypeAll = 3;

			} else if (checkedId == R.id.button_year) {

				mAdapterYear = new HypeListAdapter(getActivity(), listYear);
				listViewHype.setAdapter(mAdapterYear);
				if (!pd.isShowing()) {
					pd = ProgressDialog.show(getActivity(), "", "Loading...", true, false);
				}
				getHypeList(listYear, "api/Contests/GetYearlydata", mAdapterYear);
				hypeAll = 4;

			}
		}
	}

	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()
				|| !cm.getActiveNetworkInfo().isAvailable()) {
			return false;
		} else
			return true;

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Closes the dialog if the view goes away while a load is still running.
		pd.dismiss();
	}

	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker session start here is paired with activityStop in onStop.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());

		Tracker easyTracker = GoogleAnalytics.getInstance(getActivity()).getTracker(Cons.googleAnalyticsTrackerid);
		// "&cd" sets the screen name for the app-view hit sent on the next line.
		easyTracker.set("&cd", "Hype tab");
		easyTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
