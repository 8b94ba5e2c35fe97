/*
 * Runs the app's main screen: a slide-out menu list beside a content area whose fragment is
 * swapped when a menu entry is tapped, under a title bar whose text and action button change with
 * each section. initWidgets builds the menu entries, attaches the adapter, shows the Releases
 * section and, for a logged-in user with a network connection, starts a background download of the
 * user's favourites. The download posts the stored user id, parses the JSON reply and fills the
 * static listMainFavoriteEvents list on the UI thread. The title text doubles as state: the action
 * button's handler reads it to choose what to run, so the title must stay in step with the section
 * shown.
 */
package com.nornevik.android.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.android.Cons;
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.HypeActivity;
import com.nornevik.android.ItemShoes;
import com.nornevik.android.MyContestActivity;
import com.nornevik.android.POJO.MenuItems;
import com.nornevik.android.R;
import com.nornevik.android.RefineActivity;
import com.nornevik.android.sqlite.PreferenceConnector;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	/**
	 * Static and shared; replaced on each initWidgets call, cleared on the download's worker
	 * thread and filled in onPostExecute, so it stays empty until the download completes.
	 */
	public static ArrayList<ItemShoes> listMainFavoriteEvents;
	ListView lvMenu;
	public static MenuListAdapter mAdapterList;
	/**
	 * Menu entries in display order: 8 for a guest, 10 for a logged-in user, so a row position
	 * does not always equal the matching index in listMenus.
	 */
	public static ArrayList<MenuItems> listShoe;
	TextView tvTitle;
	/**
	 * Screen size in pixels, set in initWidgets from the default display.
	 */
	public static int mWidth, mHeight;

	ImageButton btnRefine, btnBack, btnNext, btMenu;
	MainLayout mainLayout;

	/**
	 * Section titles; the click handlers compare the title bar text and entry titles against these
	 * by index, so reordering or renaming one changes which branch runs.
	 */
	String listMenus[] = { "Releases", "#FreeKicks", "Favourites", "Hype",
			"News", "Buy & Sell Sneakers", "Get Sneaker Coins", "Games",
			"My Account", "More" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The root view is cast to MainLayout, which supplies the menu open/close state used by
		// toggleMenu and onBackPressed.
		mainLayout = (MainLayout) getLayoutInflater().inflate(
				R.layout.main_fragment, null);
		setContentView(mainLayout);

		// Must run before the listeners below, because it looks up the buttons they are attached
		// to.
		initWidgets();
		
		btMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleMenu(v);
			}
		});

		btnRefine.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dispatches on the current title rather than on the fragment shown. In Releases,
				// when Cons.isFirstTime is set, the saved sub-type selection and its names are
				// blanked before the refine screen opens.
				if (tvTitle.getText().toString().equals(listMenus[0])) {
					if (Cons.isFirstTime) {
						PreferenceConnector.writeString(
								getApplicationContext(),
								"SELECTED_SUB_TYPES", "");
						PreferenceConnector.writeString(
								getApplicationContext(),
								"SELECTED_SUB_TYPES_NAMES",
								"");
					}
					Intent previewMessage = new Intent(MainActivity.this,
							RefineActivity.class);
					startActivity(previewMessage);
					overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);

				} else if (tvTitle.getText().toString().equals(listMenus[1])) {
					Intent previewMessage = new Intent(MainActivity.this,
							MyContestActivity.class);
					startActivity(previewMessage);
					overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				} else if (tvTitle.getText().toString().equals(listMenus[2])) {
					Intent previewMessage = new Intent(MainActivity.this,
							HypeActivity.class);
					startActivity(previewMessage);
					overridePendingTransition(R.anim.trans_left_in,
							R.anim.trans_left_out);
				} else if (tvTitle.getText().toString().equals(listMenus[4])) {
					// Relies on the content fragment being a News instance whenever the title
					// reads News; any other fragment makes the cast throw.
					News fragment = (News) getSupportFragmentManager()
							.findFragmentById(
									R.id.activity_main_content_fragment);
					fragment.goShare(MainActivity.this);
				}

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and forward go through static News methods; these buttons are made visible
				// only in the News section.
				News.goBack();

			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				News.goForward();

			}
		});
	}

	public void initWidgets() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mHeight = displaymetrics.heightPixels;
		mWidth = displaymetrics.widthPixels;

		listMainFavoriteEvents = new ArrayList<ItemShoes>();
		listShoe = new ArrayList<MenuItems>();
		listShoe.add(new MenuItems(listMenus[0], R.drawable.release_ipad));
		listShoe.add(new MenuItems(listMenus[1], R.drawable.freekicks_ipad));
		listShoe.add(new MenuItems(listMenus[2], R.drawable.favorite_ipad));
		listShoe.add(new MenuItems(listMenus[3], R.drawable.hype_ipad));
		listShoe.add(new MenuItems(listMenus[4], R.drawable.news_ipad));
		listShoe.add(new MenuItems(listMenus[5], R.drawable.buynsell_ipad));
		// A null or empty name counts as logged out, both for the menu entries and for the
		// favourites download below.
		String username = getApplicationContext()
				.getSharedPreferences("CURRENT_USER",
						Context.MODE_PRIVATE)
				.getString("USERNAME", null);
		// Coins and account entries are only offered to logged-in users
		if (username != null && !username.equals("")) {
			listShoe.add(new MenuItems(listMenus[6], R.drawable.getcoins_ipad));
		}
		listShoe.add(new MenuItems(listMenus[7], R.drawable.games_ipad));
		if (username != null && !username.equals("")) {
			listShoe.add(new MenuItems(listMenus[8],
					R.drawable.my_account_ipad));
		}
		listShoe.add(new MenuItems(listMenus[9], R.drawable.more_ipad));

		// The adapter is attached only after listShoe is filled, since getCount and getView read
		// it directly.
		lvMenu = (ListView) findViewById(R.id.activity_main_menu_listview);
		mAdapterList = new MenuListAdapter(getApplicationContext());
		lvMenu.setAdapter(mAdapterList);

		btnRefine = (ImageButton) findViewById(R.id.btnRefine);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btMenu = (ImageButton) findViewById(R.id.btnSlide);
		tvTitle = (TextView) findViewById(R.id.txtTitleReleases);

		// The dialog is shown before the task starts and is dismissed in onPostExecute whatever
		// the outcome.
		if (username != null && !username.equals("") && isInternetAvailable()) {
			pd = ProgressDialog.show(this, "", "Loading...", true, false);
			new FavouritesTaskDownload().execute();
		}
		// The first section is Releases, added rather than replaced because the content container
		// starts empty.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Release fragment = new Release();
		ft.add(R.id.activity_main_content_fragment, fragment);
		ft.commit();
		btnRefine.setVisibility(View.VISIBLE);
		btnRefine.setImageResource(R.drawable.ic_btn_refine);
		tvTitle.setText(listMenus[0]);

	}

	public void toggleMenu(View v) {
		mainLayout.toggleMenu();
	}

	/**
	 * Builds one row per listShoe entry; all navigation is done by a listener on each row's
	 * button, not by the ListView.
	 */
	public class MenuListAdapter extends BaseAdapter implements View.OnClickListener {
		private LayoutInflater inflater = (LayoutInflater) getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public MenuListAdapter(Context context) {
		}

		@Override
		public int getCount() {
			return listShoe.size();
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
			if (convertView == null)
				convertView = inflater.inflate(R.layout.item_menu, null);
			// The click branch matches on the entry title, not the position, so the sections stay
			// correct even though guests get fewer rows.
			final MenuItems item = listShoe.get(position);
			ViewHolder holder = new ViewHolder();
			holder.btnSlideSearch = (Button) convertView
					.findViewById(R.id.btnSlideSearch);
			holder.btnSlideSearch.setText(item.title);
			holder.btnSlideSearch.setCompoundDrawablesWithIntrinsicBounds(
					item.imageResource, 0, 0, 0);
			// A new listener is set on every bind, so a recycled row acts on the entry it now
			// shows.
			holder.btnSlideSearch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String selectedItem = item.title;
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					Fragment fragment = null;
					// Each branch sets the title, the action button's image and visibility, and
					// the back/next visibility before creating the section's fragment.
					if (selectedItem.compareTo(listMenus[0]) == 0) {
						btnRefine.setVisibility(View.VISIBLE);
						btnRefine.setImageResource(R.drawable.ic_btn_refine);
						tvTitle.setText(listMenus[0]);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						fragment = new Release();
					} else if (selectedItem.compareTo(listMenus[1]) == 0) {
						// The name is read at click time, so the contest button reflects a login
						// made after the menu was built.
						String USERNAME = getSharedPreferences(
								"CURRENT_USER",
								Context.MODE_PRIVATE).getString(
								"USERNAME", null);
						if (USERNAME != null && !USERNAME.equals("")) {
							btnRefine.setVisibility(View.VISIBLE);
							btnRefine
									.setImageResource(R.drawable.anroid_contest_btn);
						} else {
							btnRefine.setVisibility(View.GONE);
						}
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						tvTitle.setText(listMenus[1]);
						fragment = new FreeKicks();
					} else if (selectedItem.compareTo(listMenus[2]) == 0) {
						tvTitle.setText(listMenus[2]);
						btnRefine.setVisibility(View.VISIBLE);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						btnRefine.setImageResource(R.drawable.hype_btn);
						fragment = new Favorite();
					} else if (selectedItem.compareTo(listMenus[3]) == 0) {
						tvTitle.setText(listMenus[3]);
						btnRefine.setVisibility(View.GONE);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						fragment = new Hype();
					} else if (selectedItem.compareTo(listMenus[4]) == 0) {
						btnRefine.setVisibility(View.VISIBLE);
						btnRefine.setImageResource(R.drawable.ic_share);
						tvTitle.setText(listMenus[4]);
						btnBack.setVisibility(View.VISIBLE);
						btnNext.setVisibility(View.VISIBLE);
						fragment = new News();
					} else if (selectedItem.compareTo(listMenus[5]) == 0) {
						// Opens an external web page in the browser through ACTION_VIEW; fragment
						// stays null, so the current content is kept.
						String url = "http://www.kixify.com";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					} else if (selectedItem.compareTo(listMenus[6]) == 0) {
						tvTitle.setText(listMenus[6]);
						btnRefine.setVisibility(View.GONE);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						fragment = new GetCoins();
					} else if (selectedItem.compareTo(listMenus[7]) == 0) {
						tvTitle.setText(listMenus[7]);
						btnRefine.setVisibility(View.GONE);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						fragment = new Games();
					} else if (selectedItem.compareTo(listMenus[8]) == 0) {
						tvTitle.setText(listMenus[8]);
						btnRefine.setVisibility(View.GONE);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						fragment = new MyAccount();
					} else if (selectedItem.compareTo(listMenus[9]) == 0) {
						tvTitle.setText(listMenus[9]);
						btnRefine.setVisibility(View.GONE);
						btnBack.setVisibility(View.GONE);
						btnNext.setVisibility(View.GONE);
						fragment = new More();
					}

					// Only a chosen fragment triggers the replace, which drops the previous
					// section's fragment from the container.
					if (fragment != null) {
						ft.replace(R.id.activity_main_content_fragment,
								fragment);
						ft.commit();
						tvTitle.setText(selectedItem);
					}

					// The menu is closed after every tap, including the browser entry.
					mainLayout.toggleMenu();
				}
			});
			return convertView;
		}

		@Override
		public void onClick(View v) {
			Toast.makeText(getApplicationContext(), "From OnClick:" + v.getId(),
					Toast.LENGTH_SHORT).show();
		}

		private class ViewHolder {
			Button btnSlideSearch;
		}

	}

	/**
	 * The HTTP request runs in doInBackground; parsing and list updates happen on the UI thread in
	 * onPostExecute.
	 */
	class FavouritesTaskDownload extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... urls) {
			JSONObject json = null;
			try {
				// Emptied before the request, so a failed request leaves the list empty rather
				// than stale.
				listMainFavoriteEvents.clear();
				json = getJSONFromUrl(GlobalUrl.globalurl
						+ "api/Registration/GetFavouriteListData");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return json;
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			int success = 0;
			try {

				// json is null when the request or parse failed; the exception is caught and
				// success stays 0, so nothing is added. A non-numeric "success" throws
				// NumberFormatException, also caught with the same result.
				success = Integer.parseInt(json.getString("success"));
			} catch (JSONException e1) {
				e1.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (success == 1) {

				try {
					// A JSONException on any item ends the loop; items added before it stay in the
					// list.
					JSONArray data = json.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject c = data.getJSONObject(i);
						ArrayList<String> list = new ArrayList<String>();
						if (c.has("images")) {
							String images = c.getString("images");
							String[] arrImages = images.split(",");

							// Gallery images come with their own path, others are relative to the image host
							for (int j = 0; j < arrImages.length; j++) {
								String img = arrImages[j];
								if (img.contains("/gallery_images")) {
									list.add(arrImages[j]);

								} else {
									list.add(Cons.globalimageurl + arrImages[j]);
								}

							}
						}
						// event_date is reformatted by setDateFormat, master_image fills two
						// consecutive arguments, and the trailing arguments are empty strings.
						listMainFavoriteEvents.add(new ItemShoes(c
								.getInt("shoes_id"), c.getString("shoes_name"),
								c.getString("style"), c
										.getString("master_image"), c
										.getString("master_image"), c
										.getString("thumb"), c
										.getString("type"), c
										.getString("description"),
								setDateFormat(c.getString("event_date")), c
										.getString("shoes_price"), c
										.getString("kof_link"), c
										.getString("kxf_link"), list, "", "",
								"", "", "", "", ""));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Progress dialog for the favourites download, shown in initWidgets and dismissed by
	 * FavouritesTaskDownload.
	 */
	ProgressDialog pd;

	/**
	 * Posts the form fields user_id, taken from the CURRENT_USER preferences, and isFav set to 1,
	 * then reads the body as ISO-8859-1 text. If the request fails, the stream stays null, reading
	 * it throws and is logged, the text stays unparsable, and the method returns null.
	 */
	public JSONObject getJSONFromUrl(String url) {
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";
		try {
			String user_id = getApplicationContext()
					.getSharedPreferences("CURRENT_USER",
							Context.MODE_PRIVATE).getString("USER_ID",
							null);
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("user_id", user_id));
			nameValuePairs.add(new BasicNameValuePair("isFav", "1"));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Each line read gets a newline appended, so the body's line breaks become a single
			// newline before parsing.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			json = sb.toString();
		} catch (Exception e) {
			Log.e("Buffer Error", "Error converting result " + e.toString());
		}

		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}
		return jObj;
	}

	/**
	 * Returns true only when there is an active network that reports both connected and available;
	 * with no active network it returns false.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(getApplicationContext().CONNECTIVITY_SERVICE);

		if (connec.getActiveNetworkInfo() != null
				&& connec.getActiveNetworkInfo().isConnected()
				&& connec.getActiveNetworkInfo().isAvailable()) {
			return true;
		} else {
			return false;
		}

	}

	@Override
	public void onBackPressed() {
		// Back first closes an open menu; only with the menu closed does it fall through to the
		// default back behaviour.
		if (mainLayout.isMenuShown()) {
			mainLayout.toggleMenu();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Converts a year-month-day string to month/day/year. parse reads from the start and ignores
	 * any text after the date, such as a time part.
	 */
	private String setDateFormat(String initialD) {
		SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
		Date dateObj = null;
		try {
			// On a parse failure the string is returned unchanged.
			dateObj = curFormater.parse(initialD);
		} catch (ParseException e) {
			e.printStackTrace();
			return initialD;
		}
		SimpleDateFormat postFormater = new SimpleDateFormat("MM/dd/yyyy");
		return postFormater.format(dateObj);
	}
}
