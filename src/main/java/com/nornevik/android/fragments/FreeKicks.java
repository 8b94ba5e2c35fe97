/*
 * Shows a pull-to-refresh list with three modes picked by a segmented radio group: contests by
 * date, contests from the target-contest endpoint, and contest winners. GetList and GetWinner each
 * fetch one page on a background task, parse the JSON into a private temporary list, and merge it
 * into the static listContest or listWinner on the UI thread. The adapter reads whichever list the
 * current mode selects, and binding the row second from the end starts the next page. The
 * isLoading flag keeps fetches from overlapping. A generation counter lets results from tasks
 * started before a mode switch be dropped. The lists, adapter and paging state are static fields,
 * so they outlive any one fragment instance.
 */
package com.nornevik.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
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
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nornevik.android.Cons;
import com.nornevik.android.ContestDetailActivity;
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.ItemContest;
import com.nornevik.android.PullToRefresh.PullToRefreshListView;
import com.nornevik.android.R;
import com.nornevik.android.SocialLikeFollowActivity;
import com.nornevik.android.WinnerDetailActivity;
import com.nornevik.android.WinnerList;
import com.nornevik.android.segment.SegmentedRadioGroup;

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
import org.json.JSONObject;
import org.json.JSONTokener;

public class FreeKicks extends Fragment implements RadioGroup.OnCheckedChangeListener {
	PullToRefreshListView listViewContest;
	/**
	 * Winner rows, filled only by GetWinner's onPostExecute; a winner click passes the row index
	 * as the "position" extra.
	 */
	public static ArrayList<WinnerList> listWinner;
	/**
	 * Contest and ad rows, filled only by GetList's onPostExecute; initWidgets replaces it with an
	 * empty list on every onCreateView.
	 */
	public static ArrayList<ItemContest> listContest;
	ProgressDialog pd;
	/**
	 * Set in onPreExecute and cleared only by a task whose generation is still current; while it
	 * is true, scroll paging and pull-to-refresh start no new request.
	 */
	boolean isLoading = false;
	View view;
	/**
	 * When true, the next page that has rows replaces the list instead of being appended to it;
	 * refresh and mode switches set it, scroll paging clears it.
	 */
	public static boolean isFromPullToRefresh = false;
	/**
	 * Cleared when a fetch returns a non-null result, which means the server reported no data;
	 * refresh and mode switches set it again.
	 */
	public static boolean isMorePageAvailable = true;
	/**
	 * One-based page number sent in the request URL, read on the background thread; it is reset to
	 * 1 on refresh or mode switch.
	 */
	public static int currentEventPage = 1;
	/**
	 * datewise chooses between the two contest endpoints in GetList; winnerwise chooses the winner
	 * list for the adapter, the click handler and refresh.
	 */
	boolean datewise = true;
	boolean winnerwise = false;
	/**
	 * Bumped on every mode switch; each fetch captures it at start. Example: page 2 of contests is
	 * loading (captured 0) when the user picks winners (now 1), so that contest page is discarded
	 * and cannot clear isLoading for the winner fetch.
	 */
	int listGeneration = 0;
	SegmentedRadioGroup segmentText;

	public static ContestListAdapter mAdapter;

	public FreeKicks() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in a field because initWidgets finds every child view through it.
		view = inflater.inflate(R.layout.activity_contest_refresh, null);

		// Must run before the listeners below, since it assigns segmentText and listViewContest.
		// Its check(R.id.datewise) happens before the checked-change listener is attached, so it
		// fires no callback, and the first load comes from the GetList call further down.
		initWidgets();
		segmentText.setOnCheckedChangeListener(this);

		listViewContest.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int pos, long id) {

				// Clicks are routed by mode, and pos indexes the static list of that mode.
				if (winnerwise == false) {
					if (listContest.size() > 0) {

						// is_ads "0" is an ordinary contest and opens its detail screen by index;
						// "1" is an ad.
						if (listContest.get(pos).is_ads.equals("0")) {

							Intent previewMessage = new Intent(getActivity(),
									ContestDetailActivity.class);
							Log.i("ContestDetailActivity", "selected pos:"
									+ pos);
							previewMessage.putExtra("position", pos);
							startActivity(previewMessage);
							getActivity().overridePendingTransition(
									R.anim.trans_left_in, R.anim.trans_left_out);

						} else if (listContest.get(pos).is_ads.equals("1")) {

							// For ads, is_external "0" opens kof_link inside the app with the
							// contest name as title. "1" opens the browser on kof_link if it
							// starts with "http", otherwise on kxf_link if that does; if neither
							// does, nothing opens.
							if (listContest.get(pos).is_external.equals("0")) {

								Intent vendor = new Intent(getActivity(),
										SocialLikeFollowActivity.class);
								vendor.putExtra("link",
										listContest.get(pos).kof_link);
								vendor.putExtra("title",
										listContest.get(pos).contest_name);
								startActivity(vendor);
								getActivity().overridePendingTransition(
										R.anim.trans_left_in,
										R.anim.trans_left_out);

							} else if (listContest.get(pos).is_external
									.equals("1"))

							{

								if (listContest.get(pos).kof_link
										.startsWith("http")) {

									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(listContest.get(pos).kof_link));
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.trans_left_in,
											R.anim.trans_left_out);

								} else if (listContest.get(pos).kxf_link
										.startsWith("http")) {

									Intent intent = new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(listContest.get(pos).kxf_link));
									intent.addCategory(Intent.CATEGORY_BROWSABLE);
									startActivity(intent);
									getActivity().overridePendingTransition(
											R.anim.trans_left_in,
											R.anim.trans_left_out);

								}

							}

							// Runs for every ad click, whether or not a link was opened, and
							// records a screen view named "RT Ads: " plus the contest name.
							EasyTracker tracker = EasyTracker
									.getInstance(getActivity());
							tracker.activityStart(getActivity());

							Tracker googleTracker = GoogleAnalytics
									.getInstance(getActivity()).getTracker(
											Cons.googleAnalyticsTrackerid);

							googleTracker.set("&cd",
									"RT Ads: " + listContest.get(pos).contest_name);

							// Send a screen view.
							googleTracker.send(MapBuilder.createAppView().build());

						}

					}

				} else {

					if (listWinner.size() > 0) {

						Intent previewMessage = new Intent(getActivity(),
								WinnerDetailActivity.class);
						Log.i("WinnerDetailActivity", "selected pos:" + pos);
						previewMessage.putExtra("position", pos);
						startActivity(previewMessage);
						getActivity().overridePendingTransition(
								R.anim.trans_left_in, R.anim.trans_left_out);

					}

				}
			}
		});

		// set event pull to refresh listener in listview
		listViewContest.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// While a fetch is running, the pull gesture is ended at once without a new
				// request.
				if (!isLoading) {

					if (isInternetAvailable()) {
						// Resets paging so the result of this fetch replaces the list from page 1
						// instead of adding to it.
						isFromPullToRefresh = true;
						isMorePageAvailable = true;
						isLoading = false;
						currentEventPage = 1;

						if (winnerwise == false) {

							GetList();

						} else {

							GetWinner();

						}

					} else {
						Toast.makeText(getActivity(),
								"Internet service not available",
								Toast.LENGTH_LONG).show();
						// Without this, the list header would stay in its refreshing state when
						// there is no network.
						listViewContest.onRefreshComplete();
					}

				} else {
					// update last updated date
					listViewContest.onRefreshComplete();

				}

			}
		});

		if (isInternetAvailable()) {

			// On first creation pd is the unshown dialog made in initWidgets, so a new spinner
			// dialog is shown; this also keeps two loading dialogs from stacking.
			if (!pd.isShowing()) {
				pd = ProgressDialog.show(getActivity(), "", "Loading...", true,
						false);
			}

			GetList();

		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
		}

		return view;
	}

	private void initWidgets() {
		listViewContest = (PullToRefreshListView) view
				.findViewById(R.id.listViewShoesList);
		listViewContest.setShowLastUpdatedText(true);

		// Fresh static lists and page 1 on every view creation, so rows left by an earlier
		// instance are discarded.
		listContest = new ArrayList<>();
		listWinner = new ArrayList<>();
		mAdapter = new ContestListAdapter(getActivity());
		pd = new ProgressDialog(getActivity());

		segmentText = (SegmentedRadioGroup) view
				.findViewById(R.id.segment_text);
		segmentText.check(R.id.datewise);

		currentEventPage = 1;
		listViewContest.setAdapter(mAdapter);
	}

	// converts yyyy-MM-dd into MM/dd/yyyy
	private String setDateFormat(String initialD) {
		// DateFormat.parse(String) needs only a matching prefix, so text after the date, such as a
		// time part, is ignored rather than rejected.
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj = null;
		try {
			dateObj = curFormater.parse(initialD);
		} catch (ParseException e) {

			e.printStackTrace();
			// Unparseable input is shown as it came from the server.
			return initialD;

		}

		SimpleDateFormat postFormater = new SimpleDateFormat("MM/dd/yyyy");

		return postFormater.format(dateObj);
	}

	@SuppressLint("SimpleDateFormat")
	private void GetList() {
		// Each call inflates its own loading footer, so a finishing task removes only the footer
		// it added.
		final ViewGroup footer = (ViewGroup) getActivity()
				.getLayoutInflater().inflate(
						com.nornevik.android.R.layout.item_loading,
						listViewContest, false);
		// Rows are parsed into this private list off the main thread and copied into listContest
		// only in onPostExecute, so the adapter's list changes only on the UI thread.
		final ArrayList<ItemContest> tempListContest = new ArrayList<>();
		final int generation = listGeneration;

		AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listViewContest.addFooterView(footer, null, false);
				// Set on the UI thread before doInBackground starts, so a second trigger during
				// this fetch sees it at once.
				isLoading = true;

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					HttpClient httpClient = new DefaultHttpClient();

					String url = "";

					// The date mode and the target-coin mode differ only in endpoint; both request
					// ads and the current page.
					if (datewise == true) {

						url = GlobalUrl.globalurl
								+ "api/Contests/getcontestlist?ads=1&page="
								+ currentEventPage;

					} else {

						url = GlobalUrl.globalurl
								+ "api/Contests/gettargetcontestlist?ads=1&page="
								+ currentEventPage;

					}

					HttpPost httpPost = new HttpPost(url);
					Log.i("URL", url);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));
					// Only the first line of the body is parsed, so the JSON has to arrive on a
					// single line.
					String json = reader.readLine();

					JSONTokener tokener = new JSONTokener(json);
					JSONObject finalResult = new JSONObject(tokener);
					Log.i("Response", "" + finalResult.toString());

					// Return convention: null means a page was parsed or an error occurred, so
					// paging continues; true means "No Data Available" on page 1, so the list is
					// cleared; false means the same message on a later page, so paging stops with
					// the rows already shown.
					if (finalResult.has("success")) {

						if (finalResult.getString("success").equals("1")) {

							JSONArray arrData = finalResult.getJSONArray("data");
							for (int i = 0; i < arrData.length(); i++) {
								JSONObject obj = arrData.getJSONObject(i);

								// A missing "images" key yields an empty image list, not an error.
								ArrayList<String> list = new ArrayList<>();
								JSONArray arrImages;

								if (obj.has("images")) {

									arrImages = obj.getJSONArray("images");

									if (arrImages.length() > 0) {

										for (int j = 0; j < arrImages.length(); j++) {

											list.add(arrImages.getString(j));

										}

									}

								}

								ArrayList<String> names = new ArrayList<>();
								ArrayList<String> coins = new ArrayList<>();

								// names and coins are parallel lists; index j holds the same
								// user's name and coin value.
								if (obj.has("user_detail")) {

									arrImages = obj.getJSONArray("user_detail");

									if (arrImages.length() > 0) {

										for (int j = 0; j < arrImages.length(); j++) {

											names.add(arrImages.getJSONObject(j)
													.getString("user_name"));

											coins.add(arrImages.getJSONObject(j)
													.getString("coin"));

										}

									}

								}

								// getString and getInt throw if a key is missing. The generic
								// catch then returns null, but rows parsed earlier in this page
								// stay in tempListContest and are still merged.
								ItemContest item = new ItemContest(obj.getInt("id"),
										obj.getString("contest_name"),
										obj.getString("cont_startdate"),
										obj.getString("cont_enddate"),
										obj.getString("winner_date"),
										obj.getString("thumb_ipad_master_image"),
										obj.getString("master_ipad_image"),
										obj.getString("master_image"),
										obj.getString("require_coins"),
										obj.getString("termsandcondition"), list,
										obj.getString("winner"),
										obj.getString("kof_link"),
										obj.getString("kxf_link"), names, coins,
										obj.getString("target_coin"),
										obj.getString("coin_pool"),
										obj.getInt("flag"), obj.getString("open"),
										obj.getString("is_ads"),
										obj.getString("is_external"));

								tempListContest.add(item);

							}

							// Null, not true, so onPostExecute leaves isMorePageAvailable set and
							// paging continues.
							return null;

						} else if (finalResult.getString("success").equals("0")) {

							if (finalResult.getString("data").equals(
									"No Data Available")) {

								if (currentEventPage == 1) {

									return true;

								}

								return false;

							}

						}

					}

				} catch (ClientProtocolException e) {
					Log.i("Exception", "ClientProtocolException : "
							+ e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				try {

					// Results from a task started before the last mode switch are ignored. An
					// empty first page clears the list, so the previous mode's rows do not stay on
					// screen.
					if (generation == listGeneration && result != null) {
						isMorePageAvailable = false;
						if (result) {
							listContest.clear();
						}
					}

					// Example: page 1 returns 10 rows, so the list holds 10 and currentEventPage
					// becomes 2, and binding position 8 requests page 2. The page number moves
					// only when rows arrive, so a page that comes back empty is requested again on
					// the next trigger.
					if (tempListContest.size() > 0 && generation == listGeneration) {

						if (isFromPullToRefresh) {

							listContest.clear();
						}
						listContest.addAll(tempListContest);
						tempListContest.clear();
						currentEventPage++;

					}

					// The footer is removed and the refresh ended for every task, stale ones
					// included, because each task owns its footer.
					listViewContest.removeFooterView(footer);
					listViewContest.onRefreshComplete();

					mAdapter.notifyDataSetChanged();

					// A stale task leaves isLoading alone, so it does not unlock paging while the
					// current mode's fetch is still running.
					if (generation == listGeneration) {
						isLoading = false;
					}

				} catch (Exception e) {

					e.printStackTrace();

				}

				// Outside the try, so the dialog is dismissed even if merging throws.
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		};

		// Connectivity is checked again because scroll paging calls this method directly.
		if (isInternetAvailable()) {

			waitForCompletion.execute();

		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
			listViewContest.onRefreshComplete();
		}

	}

	/**
	 * Needs the fragment attached to an activity. It returns true only when active network info
	 * exists and reports both connected and available.
	 */
	public boolean isInternetAvailable() {

		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()
				&& cm.getActiveNetworkInfo().isAvailable()) {
			return true;
		} else {

			return false;
		}

	}

	/**
	 * Has no list of its own: it reads the static listContest or listWinner chosen by winnerwise,
	 * and a new instance is set on the list at every mode switch.
	 */
	public class ContestListAdapter extends BaseAdapter {

		private LayoutInflater inflater = null;

		public ContestListAdapter(Activity context) {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Activity.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Allocated fresh on each getView and not stored on the row view, so it only groups
		 * lookups within one call.
		 */
		private class ViewHolder {
			ImageView imgContestPreview, imgWinner;
			TextView txtTitleContest, txtContestCoins, txtStartDate, txtStatus;
		}

		@Override
		public int getCount() {

			// The count follows the mode flag, so switching modes changes which static list the
			// rows come from.
			if (winnerwise == false) {

				return listContest.size();

			} else {

				return listWinner.size();

			}
		}

		@Override
		public Object getItem(int position) {
			// Unused by the click handler, which reads the static lists by position.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = inflater.inflate(
						com.nornevik.android.R.layout.item_contest, null);
			}

			AQuery aq = new AQuery(convertView);
			if (winnerwise == false) {
				// load the next page when the list nears its end
				if (isMorePageAvailable) {
					// Paging trigger: binding the row second from the end. Example: 10 rows
					// trigger at position 8. With a single row the target is -1, which is never
					// bound, so a one-row page starts no further loads.
					if (position == (listContest.size() - 2)) {
						if (!isLoading) {

							isFromPullToRefresh = false;
							GetList();

						}

					}

				}

				// Any exception while binding is swallowed, and the recycled row keeps whatever it
				// showed before.
				try {

					ItemContest item = listContest.get(position);

					final ViewHolder holder = new ViewHolder();
					holder.imgContestPreview = (ImageView) convertView
							.findViewById(R.id.imgContestPreview);
					holder.txtTitleContest = (TextView) convertView
							.findViewById(R.id.txtTitleContest);
					holder.txtContestCoins = (TextView) convertView
							.findViewById(R.id.txtContestCoins);
					holder.txtStartDate = (TextView) convertView
							.findViewById(R.id.txtStartDate);

					holder.txtStatus = (TextView) convertView
							.findViewById(R.id.txtStatus);

					holder.imgWinner = (ImageView) convertView
							.findViewById(R.id.outside_imageview);

					// Values other than "Y" or "N" leave the recycled row's earlier status text.
					if (item.open.equals("Y")) {
						holder.txtStatus.setText("Open");
					} else if (item.open.equals("N")) {
						holder.txtStatus.setText("Closed");
					}

					// The winner badge is hidden for every contest row in this mode.
					holder.imgWinner.setVisibility(View.GONE);

					// AQuery loads the image with both memory and file caching turned off, showing
					// the row's progress view meanwhile.
					aq.id(holder.imgContestPreview).progress(R.id.progress)
							.image(item.master_image, false, false);
					holder.txtTitleContest.setText(item.contest_name);

					// flag 0 rows show the formatted end date; any other flag shows coin pool
					// progress against the target.
					if (item.flag == 0) {

						holder.txtStartDate.setText("Ends:  "
								+ setDateFormat(item.cont_enddate));

					} else {
						holder.txtStartDate
								.setText("Target Coins   " + item.coinpool
										+ " of " + item.targetCoins);

					}
					// Ad rows use plain text that can wrap to two lines and hide the status and
					// coin fields that contests show.
					if (item.is_ads.equals("0")) {
						holder.txtStartDate.setTypeface(Typeface.DEFAULT_BOLD);
						holder.txtStartDate.setMaxLines(1);
						holder.txtStatus.setVisibility(View.VISIBLE);
						holder.txtContestCoins.setVisibility(View.VISIBLE);
					} else if (item.is_ads.equals("1")) {
						holder.txtStartDate.setTypeface(Typeface.DEFAULT);
						holder.txtStartDate.setMaxLines(2);
						holder.txtStatus.setVisibility(View.GONE);
						holder.txtContestCoins.setVisibility(View.GONE);
					}

					holder.txtContestCoins.setText(item.require_coins + " Coins");
				} catch (Exception ex) {
				}

			} else {

				// load the next page when the list nears its end
				if (isMorePageAvailable) {
					if (position == (listWinner.size() - 2)) {

						if (!isLoading) {

							isFromPullToRefresh = false;
							GetWinner();

						}

					}

				}

				// Unlike the contest branch, winner binding is not wrapped in a try, so an
				// exception here reaches the list view.
				WinnerList item = listWinner.get(position);
				final ViewHolder holder = new ViewHolder();
				holder.imgContestPreview = (ImageView) convertView
						.findViewById(R.id.imgContestPreview);
				holder.txtTitleContest = (TextView) convertView
						.findViewById(R.id.txtTitleContest);
				holder.txtContestCoins = (TextView) convertView
						.findViewById(R.id.txtContestCoins);
				holder.txtStartDate = (TextView) convertView
						.findViewById(R.id.txtStartDate);

				holder.txtStatus = (TextView) convertView
						.findViewById(R.id.txtStatus);

				aq.id(holder.imgContestPreview).progress(R.id.progress)
						.image(item.master_image, false, false);
				// Every winner row is labelled closed, and its date line uses winner_date instead
				// of the end date.
				holder.txtStatus.setText("Closed");
				holder.txtTitleContest.setText(item.contest_name);

				if (item.flag == 0) {

					holder.txtStartDate.setText("Ended:  "
							+ setDateFormat(item.winner_date));

				} else {
					holder.txtStartDate.setText("Target Coins   " + item.coinpool
							+ " of " + item.targetCoins);

				}

				holder.txtContestCoins.setVisibility(View.GONE);

			}

			return convertView;
		}

	}

	@Override
	public void onPause() {
		super.onPause();

		// Dismissed here so the dialog is not left attached to the activity window while the
		// fragment is paused.
		if (pd != null && pd.isShowing()) {

			pd.dismiss();

		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// Each mode change bumps the generation, resets paging, sets a new adapter, shows the
		// loading dialog and fetches page 1. Without a network, none of the state changes and only
		// a toast is shown.
		if (group == segmentText) {

			if (checkedId == R.id.datewise) {

				if (isInternetAvailable()) {

					datewise = true;
					winnerwise = false;
					listGeneration++;

					currentEventPage = 1;
					isFromPullToRefresh = true;
					isMorePageAvailable = true;
					mAdapter = new ContestListAdapter(getActivity());
					listViewContest.setShowLastUpdatedText(true);
					listViewContest.setAdapter(mAdapter);

					if (!pd.isShowing()) {
						pd = ProgressDialog.show(getActivity(), "",
								"Loading...", true, false);
					}

					GetList();

				} else {

					Toast.makeText(getActivity(),
							"Internet service not available", Toast.LENGTH_LONG)
							.show();

				}

			} else if (checkedId == R.id.coinwise) {

				if (isInternetAvailable()) {

					// datewise false makes GetList use the target-contest endpoint while staying
					// in contest mode.
					datewise = false;
					winnerwise = false;
					listGeneration++;

					currentEventPage = 1;

					isFromPullToRefresh = true;
					isMorePageAvailable = true;
					mAdapter = new ContestListAdapter(getActivity());
					listViewContest.setShowLastUpdatedText(true);
					listViewContest.setAdapter(mAdapter);

					if (!pd.isShowing()) {
						pd = ProgressDialog.show(getActivity(), "",
								"Loading...", true, false);
					}

					GetList();

				} else {

					Toast.makeText(getActivity(),
							"Internet service not available", Toast.LENGTH_LONG)
							.show();

				}

			}

			else if (checkedId == R.id.winnerwise) {

				if (isInternetAvailable()) {

					currentEventPage = 1;

					isFromPullToRefresh = true;
					isMorePageAvailable = true;

					// datewise is left as it was; only the winner flag and the fetch method differ
					// from the other two modes.
					winnerwise = true;
					listGeneration++;

					mAdapter = new ContestListAdapter(getActivity());
					listViewContest.setShowLastUpdatedText(true);
					listViewContest.setAdapter(mAdapter);

					if (!pd.isShowing()) {
						pd = ProgressDialog.show(getActivity(), "",
								"Loading...", true, false);
					}

					GetWinner();

				} else {

					Toast.makeText(getActivity(),
							"Internet service not available", Toast.LENGTH_LONG)
							.show();

				}

			}

		}

	}

	@SuppressLint("SimpleDateFormat")
	private void GetWinner() {
		final ViewGroup footer = (ViewGroup) getActivity()
				.getLayoutInflater().inflate(
						com.nornevik.android.R.layout.item_loading,
						listViewContest, false);
		final ArrayList<WinnerList> tempListShoes = new ArrayList<>();
		final int generation = listGeneration;

		AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listViewContest.addFooterView(footer, null, false);
				isLoading = true;

			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					HttpClient httpClient = new DefaultHttpClient();

					String url = GlobalUrl.globalurl
							+ "api/Contests/getcontestwinnerlist?paging=1&page="
							+ currentEventPage;

					HttpPost httpPost = new HttpPost(url);
					Log.i("URL", url);
					HttpResponse httpResponse = httpClient.execute(httpPost);
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(httpResponse.getEntity()
									.getContent(), "UTF-8"));
					String json = reader.readLine();

					JSONTokener tokener = new JSONTokener(json);
					JSONObject finalResult = new JSONObject(tokener);
					Log.i("Response", "" + finalResult.toString());

					if (finalResult.has("success")) {

						if (finalResult.getString("success").equals("1")) {

							JSONArray arrData = finalResult.getJSONArray("data");

							for (int i = 0; i < arrData.length(); i++) {
								JSONObject obj = arrData.getJSONObject(i);

								ArrayList<String> list = new ArrayList<>();
								JSONArray arrImages;

								if (obj.has("images")) {

									arrImages = obj.getJSONArray("images");

									if (arrImages.length() > 0) {

										for (int j = 0; j < arrImages.length(); j++) {

											list.add(arrImages.getString(j));

										}

									}

								}

								ArrayList<String> names = new ArrayList<>();
								ArrayList<String> coins = new ArrayList<>();

								ArrayList<String> twitter_handler = new ArrayList<>();

								if (obj.has("user_detail")) {

									arrImages = obj.getJSONArray("user_detail");

									if (arrImages.length() > 0) {

										for (int j = 0; j < arrImages.length(); j++) {

											names.add(arrImages.getJSONObject(j)
													.getString("user_name"));

											coins.add(arrImages.getJSONObject(j)
													.getString("coin"));

											// A third parallel list beside names and coins; a user
											// entry without "twitterhandler" throws and ends
											// parsing of this page.
											twitter_handler
													.add(arrImages
															.getJSONObject(j)
															.getString(
																	"twitterhandler"));

										}

									}

								}

								// Winners are keyed by "contest_id", while contest rows use "id".
								WinnerList item = new WinnerList(
										obj.getInt("contest_id"), obj
												.getString("contest_name"),
										obj.getString("cont_startdate"),
										obj.getString("cont_enddate"),
										obj.getString("winner_date"),
										obj.getString("thumb_ipad_master_image"),
										obj.getString("master_ipad_image"),
										obj.getString("master_image"),
										obj.getString("require_coins"),
										obj.getString("termsandcondition"),
										list, obj.getString("winner"),
										obj.getString("kof_link"),
										obj.getString("kxf_link"), names, coins,
										twitter_handler,
										obj.getString("target_coin"),
										obj.getString("coin_pool"), obj
												.getInt("flag"));

								tempListShoes.add(item);

							}

							return null;

						} else if (finalResult.getString("success").equals("0")) {

							// Any "0" response stops paging, whatever the page number, and unlike
							// GetList it never clears listWinner.
							return false;

						}

					}

				} catch (ClientProtocolException e) {
					Log.i("Exception", "ClientProtocolException : "
							+ e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}

				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// A non-null result only stops paging; the rows already shown are kept.
				if (generation == listGeneration && result != null) {
					isMorePageAvailable = false;
				}

				if (tempListShoes.size() > 0 && generation == listGeneration) {

					if (isFromPullToRefresh) {

						listWinner.clear();
					}
					listWinner.addAll(tempListShoes);
					tempListShoes.clear();
					currentEventPage++;

				}

				listViewContest.removeFooterView(footer);
				listViewContest.onRefreshComplete();

				mAdapter.notifyDataSetChanged();

				if (generation == listGeneration) {
					isLoading = false;
				}

				// This onPostExecute has no try, so an exception before this point leaves the
				// dialog showing.
				if (pd.isShowing()) {
					pd.dismiss();
				}
			}
		};

		if (isInternetAvailable()) {

			waitForCompletion.execute();

		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
			listViewContest.onRefreshComplete();
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		EasyTracker tracker = EasyTracker
				.getInstance(getActivity());
		tracker.activityStart(getActivity());

		Tracker googleTracker = GoogleAnalytics
				.getInstance(getActivity()).getTracker(
						Cons.googleAnalyticsTrackerid);

		// Records a screen view for this tab each time the fragment starts.
		googleTracker.set("&cd", "FreeKicks tab");

		// Send a screen view.
		googleTracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the activityStart call made in onStart.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
