/*
 * Shows a paged list of release events mixed with ads from a web service, with a segmented control
 * that switches between upcoming and past events. onCreateView wires the click, pull-to-refresh
 * and segment listeners, then starts the first load through GetList. GetList runs the request on
 * an AsyncTask, parses rows into temporary lists off the main thread, and merges them into the
 * static listShoes and listBrandTypes in onPostExecute. The adapter's getView asks for the next
 * page when the second-to-last row is drawn. Paging state lives in static fields, and
 * listGeneration lets a segment switch ignore loads started before it.
 */
package com.nornevik.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.ItemBrands;
import com.nornevik.android.ItemShoes;
import com.nornevik.android.ItemSubBrand;
import com.nornevik.android.PullToRefresh.PullToRefreshListView;
import com.nornevik.android.R;
import com.nornevik.android.ShoesDetailsActivity;
import com.nornevik.android.SocialLikeFollowActivity;
import com.nornevik.android.segment.SegmentedRadioGroup;
import com.nornevik.android.sqlite.PreferenceConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Listens to the segment control itself, so onCheckedChanged receives every check change on
 * segmentText.
 */
public class Release extends Fragment implements RadioGroup.OnCheckedChangeListener {

	View view;
	PullToRefreshListView listViewShoesList;
	ShoesListAdapter mAdapter;
	/**
	 * Rows drawn by the adapter, in list-position order. initWidgets replaces it with a new empty
	 * list each time the view is created.
	 */
	public static ArrayList<ItemShoes> listShoes;
	public static ArrayList<ItemBrands> listBrandTypes;
	boolean isInternet = true;
	/**
	 * When true, the next load that returns rows clears listShoes before adding them. Refresh and
	 * segment switches set it, and getView's paging clears it so pages are appended.
	 */
	public static boolean isFromPullToRefresh = false;
	/**
	 * Cleared only when the server answers with the "Data Not Found" error. Refresh and segment
	 * switches set it again.
	 */
	public static boolean isMorePageAvailable = true;
	/**
	 * One-based page number sent with the next request. It is incremented only when a page arrives
	 * for the current generation.
	 */
	public static int currentEventPage = 1;
	/**
	 * Set in onPreExecute and cleared in onPostExecute. It stops pull-to-refresh and getView
	 * paging from starting a second load while one is running.
	 */
	boolean isLoading = false;
	/**
	 * Incremented on each segment switch. Every GetList task captures the value when it starts and
	 * compares it when it finishes.
	 */
	int listGeneration = 0;
	ProgressDialog pd;
	public static SegmentedRadioGroup segmentText;
	/**
	 * Chooses the event_type sent when Cons.isFirstTime is set. Otherwise the saved EVENT_TYPE
	 * preference is used.
	 */
	boolean upcoming = true;
	/**
	 * While false, onCheckedChanged ignores segment changes. onPostExecute sets it back to true.
	 */
	public static boolean first = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_release, null);

		// Must run before the listener calls below, because it assigns listViewShoesList and
		// segmentText.
		initWidgets();

		segmentText.setOnCheckedChangeListener(this);

		listViewShoesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {

				// Clicks on an empty list are ignored.
				if (listShoes.size() > 0) {
					// is_ads "0" opens the detail screen with the row position. "1" logs an ad
					// view and then opens the ad link. Any other value does nothing.
					if (listShoes.get(pos).is_ads.equals("0")) {
						// Open detail page ..
						Intent previewMessage = new Intent(getActivity(),
								ShoesDetailsActivity.class);
						Log.i("ShoesDetailsActivity", "selected pos:" + pos);
						previewMessage.putExtra("position", pos);
						startActivity(previewMessage);
						getActivity().overridePendingTransition(
								R.anim.trans_left_in, R.anim.trans_left_out);
					} else if (listShoes.get(pos).is_ads.equals("1")) {
						// Open ad page ..
						EasyTracker easyTracker = EasyTracker
								.getInstance(getActivity());
						easyTracker.activityStart(getActivity());

						// Sends an app-view hit whose screen name is "RT Ads: " followed by the ad
						// title.
						Tracker easyTracker2 = GoogleAnalytics.getInstance(
								getActivity()).getTracker(
								Cons.googleAnalyticsTrackerid);
						easyTracker2.set("&cd", "RT Ads: "
								+ listShoes.get(pos).title);
						easyTracker2.send(MapBuilder.createAppView()
								.build());

						// is_external "0" opens the link inside the app with its title. "1" hands
						// the link to a browser.
						if (listShoes.get(pos).is_external.equals("0")) {

							Intent previewMessage = new Intent(getActivity(),
									SocialLikeFollowActivity.class);
							previewMessage
									.putExtra("link", listShoes.get(pos).kof_link);
							previewMessage
									.putExtra("title", listShoes.get(pos).title);
							startActivity(previewMessage);
							getActivity().overridePendingTransition(
									R.anim.trans_left_in, R.anim.trans_left_out);
						} else if (listShoes.get(pos).is_external.equals("1")) {
							// kof_link is used first if it starts with "http", then kxf_link. If
							// neither does, nothing opens.
							if (listShoes.get(pos).kof_link.startsWith("http")) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse(listShoes.get(pos).kof_link));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								startActivity(intent);
								getActivity()
										.overridePendingTransition(
												R.anim.trans_left_in,
												R.anim.trans_left_out);
							} else if (listShoes.get(pos).kxf_link
									.startsWith("http")) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri
										.parse(listShoes.get(pos).kxf_link));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								startActivity(intent);
								getActivity()
										.overridePendingTransition(
												R.anim.trans_left_in,
												R.anim.trans_left_out);
							}
						}
					}
				}
			}
		});

		listViewShoesList.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Do work to refresh the list here.
				if (!isLoading) {
					isFromPullToRefresh = true;
					isMorePageAvailable = true;
					isLoading = false;
					currentEventPage = 1;
					GetList();
				} else {
					listViewShoesList.onRefreshComplete();
				}
			}
		});

		// On a first run the saved segment is not read. The task loads upcoming events and stores
		// "upcoming" as EVENT_TYPE.
		if (Cons.isFirstTime) {
			upcoming = true;
			first = true;
			GetList();

		} else {
			// Clearing first makes the check call below restore the saved segment without firing a
			// second load from onCheckedChanged.
			first = false;
			// EVENT_TYPE defaults to "upcoming" when nothing has been saved.
			if (PreferenceConnector.readString(getActivity(), "EVENT_TYPE",
					"upcoming").equals("upcoming")) {
				upcoming = true;
				segmentText.check(R.id.upcomingR);
				GetList();

			} else {
				upcoming = false;
				segmentText.check(R.id.pastR);
				GetList();
			}
		}

		return view;
	}

	/**
	 * Resets the page to 1 and creates new empty shared lists. The adapter reads listShoes each
	 * time it is called, so it sees the new list.
	 */
	public void initWidgets() {

		listViewShoesList = (PullToRefreshListView) view
				.findViewById(R.id.listViewShoesList);
		listViewShoesList.setShowLastUpdatedText(true);
		mAdapter = new ShoesListAdapter(getActivity());

		segmentText = (SegmentedRadioGroup) view
				.findViewById(R.id.segment_text);
		// This runs before onCreateView registers the change listener, so it does not start a
		// load.
		segmentText.check(R.id.upcomingR);

		currentEventPage = 1;
		listBrandTypes = new ArrayList<ItemBrands>();
		listShoes = new ArrayList<ItemShoes>();

		listViewShoesList.setAdapter(mAdapter);

		// A never-shown dialog, so onPostExecute and onDestroyView can call isShowing and dismiss
		// without a null check.
		pd = new ProgressDialog(getActivity());

	}

	@SuppressLint("SimpleDateFormat")
	private void GetList() {
		// A loading row shown at the list's end. onPreExecute adds it and onPostExecute removes
		// it.
		final ViewGroup footer = (ViewGroup) getActivity()
				.getLayoutInflater().inflate(R.layout.item_loading,
						listViewShoesList, false);
		// Filled on the background thread, so the shared lists are changed only on the main thread
		// in onPostExecute.
		final ArrayList<ItemShoes> tempListShoes = new ArrayList<ItemShoes>();
		final ArrayList<ItemBrands> tempListBrandTypes = new ArrayList<ItemBrands>();
		// Captured at start; onPostExecute compares it to listGeneration to tell whether a segment
		// switch happened meanwhile.
		final int generation = listGeneration;

		AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				listViewShoesList.addFooterView(footer, null, false);
				isLoading = true;
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				// call web-service and fill shoes list

				BufferedReader reader;
				Boolean outcome = null;
				try {
					HttpClient Client = new DefaultHttpClient();
					// Example: page 3, first run, upcoming gives
					// "api/events/EventList?ads=1&page=3&event_type=upcoming". The same values
					// also go in the form body below.
					String SetServerString = GlobalUrl.globalurl
							+ "api/events/EventList?ads=1&page=" + currentEventPage;

					// Create Request to server and get response

					List<NameValuePair> params1 = new ArrayList<NameValuePair>();

					// First run: type is sent empty, and event_type comes from the upcoming flag
					// and is saved for later launches.
					if (Cons.isFirstTime) {
						params1.add(new BasicNameValuePair("type", ""));
						if (upcoming) {
							PreferenceConnector.writeString(getActivity(),
									"EVENT_TYPE", "upcoming");
							params1.add(new BasicNameValuePair("event_type",
									"upcoming"));
							SetServerString = SetServerString
									+ "&event_type=upcoming";
						} else {
							PreferenceConnector.writeString(getActivity(),
									"EVENT_TYPE", "past");
							params1.add(new BasicNameValuePair("event_type",
									"past"));
							SetServerString = SetServerString
									+ "&event_type=past";
						}

					} else {
						// Later runs: type comes from SELECTED_SUB_TYPES, default empty, and
						// event_type from EVENT_TYPE, default "upcoming".
						params1.add(new BasicNameValuePair("type",
								PreferenceConnector.readString(getActivity(),
										"SELECTED_SUB_TYPES", "")));
						params1.add(new BasicNameValuePair("event_type",
								PreferenceConnector.readString(getActivity(),
										"EVENT_TYPE", "upcoming")));

						SetServerString = SetServerString
								+ "&event_type="
								+ PreferenceConnector.readString(getActivity(),
										"EVENT_TYPE", "upcoming")
								+ "&type="
								+ PreferenceConnector.readString(getActivity(),
										"SELECTED_SUB_TYPES", "");

					}

					HttpPost Post;
					Post = new HttpPost(SetServerString);
					Log.i("URL", SetServerString);
					Post.setEntity(new UrlEncodedFormEntity(params1));

					HttpResponse response = Client.execute(Post);

					reader = new BufferedReader(new InputStreamReader(response
							.getEntity().getContent(), "UTF-8"));
					// Only the first line of the body is read, so the whole JSON object must
					// arrive on a single line.
					String json = reader.readLine();
					JSONTokener tokener = new JSONTokener(json);
					JSONObject finalResult = new JSONObject(tokener);

					// success "1" parses rows and brand types. success "0" may end paging and
					// still refreshes the types if they are present.
					if (finalResult.has("success")) {
						if (finalResult.getString("success").equals("1")) {
							// success JSON
							JSONArray arrData = finalResult.getJSONArray("data");
							for (int i = 0; i < arrData.length(); i++) {
								JSONObject obj = arrData.getJSONObject(i);
								ArrayList<String> list = new ArrayList<String>();
								// images is optional; its entries are kept as strings.
								if (obj.has("images")) {
									JSONArray arrImages = obj
											.getJSONArray("images");
									if (arrImages.length() > 0) {
										for (int i1 = 0; i1 < arrImages
												.length(); i1++) {
											list.add(arrImages.getString(i1));
										}
									}
								}
								String brand_name = "";
								String kof_link = "";
								String kxf_link = "";

								// The brand name comes from the first element of the type array.
								if (obj.has("type")) {
									JSONArray typeData = obj
											.getJSONArray("type");
									brand_name = typeData.getJSONObject(0)
											.getString("brand_name");

								}

								if (obj.has("kof_link")) {
									kof_link = obj.getString("kof_link");
								}
								if (obj.has("kxf_link")) {
									kxf_link = obj.getString("kxf_link");
								}
								// Parses and reformats with the same pattern, which pads fields:
								// "1/5/2014" becomes "01/05/2014". A date in another form throws,
								// which stops parsing at this row and leaves outcome null.
								SimpleDateFormat formatter = new SimpleDateFormat(
										"MM/dd/yyyy");
								Date dateObj = formatter.parse(obj
										.getString("event_date"));
								SimpleDateFormat newFormat = new SimpleDateFormat(
										"MM/dd/yyyy");
								String event_date = newFormat.format(dateObj);
								// Every key read with getString or getInt here must be present, or
								// a JSONException stops parsing at this row.
								ItemShoes item = new ItemShoes(obj.getInt("id"), obj
										.getString("title"), obj
										.getString("style"), obj
										.getString("thumb_ipad_master_image"), obj
										.getString("master_ipad_image"), obj
										.getString("master_image"), brand_name, obj
										.getString("description"), event_date,
										obj.getString("price"), kof_link, kxf_link,
										list, obj.getString("created_on"), obj
												.getString("updated_on"), obj
												.getString("is_ads"), // 0 for
																		// event,
																		// 1 for
																		// ads
										obj.getString("is_external"),
										obj.getString("kixify_buy_link"),
										obj.getString("ebay_buy_link\u200f"),
										obj.getString("show_buy_links"));
								tempListShoes.add(item);
							}
							// The page counter only advances after a successful response. A failed
							// or empty response leaves it unchanged, so the next attempt asks for
							// the same page again. onPostExecute advances it.
							outcome = true;
							JSONArray arrTypes = finalResult
									.getJSONArray("types");
							tempListBrandTypes.clear();
							// Each type becomes an ItemBrands holding its subtypes as ItemSubBrand
							// entries. An empty subtypes array gives an empty list.
							for (int i = 0; i < arrTypes.length(); i++) {
								ArrayList<ItemSubBrand> list = new ArrayList<ItemSubBrand>();
								JSONArray arrSubTypes = arrTypes
										.getJSONObject(i).getJSONArray(
												"subtypes");
								if (arrSubTypes.length() > 0) {
									for (int i1 = 0; i1 < arrSubTypes.length(); i1++) {
										JSONObject objSub = arrSubTypes
												.getJSONObject(i1);
										ItemSubBrand subBrandItem = new ItemSubBrand(
												objSub.getInt("id"), objSub
														.getString("brand_name"));
										list.add(subBrandItem);
									}
								}

								ItemBrands brandItem = new ItemBrands(arrTypes
										.getJSONObject(i).getInt("id"),
										arrTypes.getJSONObject(i).getString(
												"brand_name"), list);
								tempListBrandTypes.add(brandItem);
							}
						} else if (finalResult.getString("success").equals("0")) {
							// error JSON

							if (finalResult.getString("error").equals(
									"Data Not Found")) {
								// This is the only place that ends paging (in onPostExecute). Any
								// other error text keeps isMorePageAvailable true.
								outcome = false;
							}

							// In the error branch, types is optional and is parsed the same way as
							// in the success branch.
							if (finalResult.has("types")) {

								JSONArray arrTypes = finalResult
										.getJSONArray("types");
								tempListBrandTypes.clear();
								for (int i = 0; i < arrTypes.length(); i++) {
									ArrayList<ItemSubBrand> list = new ArrayList<ItemSubBrand>();
									JSONArray arrSubTypes = arrTypes
											.getJSONObject(i).getJSONArray(
													"subtypes");
									if (arrSubTypes.length() > 0) {
										for (int i1 = 0; i1 < arrSubTypes
												.length(); i1++) {
											JSONObject objSub = arrSubTypes
													.getJSONObject(i1);
											ItemSubBrand subBrandItem = new ItemSubBrand(
													objSub.getInt("id"), objSub
															.getString("brand_name"));
											list.add(subBrandItem);
										}
									}

									ItemBrands brandItem = new ItemBrands(arrTypes
											.getJSONObject(i).getInt("id"),
											arrTypes.getJSONObject(i).getString(
													"brand_name"), list);
									tempListBrandTypes.add(brandItem);
								}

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
				// true: a page arrived, false: no more pages, null: neither. The rows are carried
				// by the two temporary lists.
				return outcome;
			}

			@Override
			protected void onPostExecute(Boolean result) {

				// Closes the dialog that a segment switch opened.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// Turns segment handling back on once the first load after a restore finishes.
				first = true;
				try {
					// A task started before a segment switch leaves the paging state and the rows
					// to the new segment's load.
					if (generation == listGeneration && result != null) {
						if (result) {
							currentEventPage++;
						} else {
							isMorePageAvailable = false;
						}
					}

					// Rows from a task of an older generation are dropped. Example: with 10 rows
					// shown, a refresh that returns 10 rows leaves 10, while paging leaves 20.
					if (tempListShoes.size() > 0 && generation == listGeneration) {
						if (isFromPullToRefresh) {
							listShoes.clear();
						}
						listShoes.addAll(tempListShoes);
					}

					// Brand types replace the old ones whenever any arrive, whatever the
					// generation.
					if (tempListBrandTypes.size() > 0) {
						listBrandTypes.clear();
						listBrandTypes.addAll(tempListBrandTypes);
					}

					listViewShoesList.removeFooterView(footer);
					listViewShoesList.onRefreshComplete();
					mAdapter.notifyDataSetChanged();
					// A task from an older generation leaves isLoading set, because the newer task
					// started after the switch owns it.
					if (generation == listGeneration) {
						isLoading = false;
					}
				} catch (Exception e) {

				}

			}
		};

		// When offline, no task runs. The user sees a toast and the refresh animation is ended.
		if (isInternetAvailable()) {
			waitForCompletion.execute();
		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
			listViewShoesList.onRefreshComplete();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dismisses the progress dialog when the fragment's view is destroyed.
		pd.dismiss();
	}

	/**
	 * Returns true only when an active network exists and reports itself both connected and
	 * available.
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
	 * Draws rows straight from the static listShoes, so getCount always follows the current list
	 * after notifyDataSetChanged.
	 */
	public class ShoesListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public ShoesListAdapter(Activity context) {
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);

		}

		@Override
		public int getCount() {
			return listShoes.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The row position is used as the row id.
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			AQuery aq;

			final ViewHolder holder;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_shoes, null);
			}

			aq = new AQuery(convertView);

			// load the next page when the list nears its end
			if (isMorePageAvailable) {
				// Paging fires only when this exact position is drawn. Example: with 20 rows,
				// drawing position 18 loads the next page. A list with fewer than two rows never
				// reaches it.
				if (position == listShoes.size() - 2 && !isLoading) {
					// The next page is appended rather than replacing the list.
					isFromPullToRefresh = false;
					GetList();
				}
			}
			final ItemShoes item = listShoes.get(position);
			holder = new ViewHolder();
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

			((AQuery) aq.id(holder.imgShoePreview).progress(R.id.progress))
					.image(item.thumb_ipad_master_image, false, false);

			holder.txtTitleShoes.setText(item.title);
			holder.txtShoesColor.setText(item.style);
			holder.txtReleaseDate.setText(item.event_date);
			// Example: a price of "120" is shown as "$120".
			holder.txtShoesPrice.setText("$" + item.price);

			// Recycled rows may come from the other kind, so both branches set visibility. Ads
			// hide date and price and allow two lines of style.
			if (item.is_ads.equals("0")) {
				holder.txtReleaseDate.setVisibility(View.VISIBLE);
				holder.txtShoesPrice.setVisibility(View.VISIBLE);
				holder.txtShoesColor.setMaxLines(1);
			} else if (item.is_ads.equals("1")) {
				holder.txtReleaseDate.setVisibility(View.GONE);
				holder.txtShoesPrice.setVisibility(View.GONE);
				holder.txtShoesColor.setMaxLines(2);
			}

			return convertView;
		}

		private class ViewHolder {
			ImageView imgShoePreview;
			TextView txtTitleShoes;
			TextView txtShoesColor;
			TextView txtReleaseDate;
			TextView txtShoesPrice;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Both branches do the same things except the segment value. They start a new generation,
		// reset paging, set a fresh adapter, save the choice, show one dialog, and load page 1.
		if (group == segmentText) {
			if (first) {
				if (checkedId == R.id.upcomingR) {
					if (isInternetAvailable()) {
						upcoming = true;
						currentEventPage = 1;
						isFromPullToRefresh = true;
						isMorePageAvailable = true;
						// Makes any load still running for the previous segment skip its paging
						// changes and rows in onPostExecute.
						listGeneration++;
						mAdapter = new ShoesListAdapter(getActivity());
						listViewShoesList.setShowLastUpdatedText(true);
						listViewShoesList.setAdapter(mAdapter);
						PreferenceConnector.writeString(getActivity(),
								"EVENT_TYPE", "upcoming");

						// Keeps a second dialog from opening when one is already showing.
						if (!pd.isShowing()) {
							pd = ProgressDialog.show(getActivity(), "",
									"Loading...", true, false);
						}
						GetList();
					} else {
						// Offline, the segment stays checked but the list, the saved choice and
						// the paging state are left as they were.
						Toast.makeText(getActivity(),
								"Internet service not available",
								Toast.LENGTH_LONG).show();
					}

				} else if (checkedId == R.id.pastR) {
					if (isInternetAvailable()) {
						upcoming = false;
						currentEventPage = 1;
						isFromPullToRefresh = true;
						isMorePageAvailable = true;
						listGeneration++;
						mAdapter = new ShoesListAdapter(getActivity());
						listViewShoesList.setShowLastUpdatedText(true);
						listViewShoesList.setAdapter(mAdapter);
						PreferenceConnector.writeString(getActivity(),
								"EVENT_TYPE", "past");

						if (!pd.isShowing()) {
							pd = ProgressDialog.show(getActivity(), "",
									"Loading...", true, false);
						}
						GetList();
					} else {
						Toast.makeText(getActivity(),
								"Internet service not available",
								Toast.LENGTH_LONG).show();
					}

				}
			}
		}

	}

}
