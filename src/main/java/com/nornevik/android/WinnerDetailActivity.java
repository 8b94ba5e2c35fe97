/*
 * Shows one contest's details taken from FreeKicks.listWinner at the index in the "position"
 * intent extra. It fills in the coins, title and terms, then either the start and end dates or a
 * coin target, depending on flag. It also shows a swipeable image pager and a list of winners.
 * onCreate checks connectivity first and does all setup only when online. It assigns itemContest
 * before initWidgets, because initWidgets and both adapters read it. The calendar button sends the
 * end date to the system calendar editor, and each winner row can open TwitterWebviewActivity with
 * a prepared congratulation status.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.nornevik.android.fragments.FreeKicks;
import com.nornevik.android.pageindicator.ScrollingTextView;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WinnerDetailActivity extends Activity {

	public static  WinnerListAdapter mAdapterList = null;

	TableRow layoutShoesMoreInfo, targetRow;
	LinearLayout layoutContestDates;
	ListView listWinners;

	ImageButton btnBack, btnAddEventToCalendarEnd;
	ViewPager pagerContestImages;

	private ImagePagerAdapter mViewPagerAdapter;
	/**
	 * Page count read by ImagePagerAdapter.getCount: one page for master_image plus one per extra
	 * image, set in onCreate before the adapter is attached.
	 */
	private static int NUM_AWESOME_VIEWS = 0;
	TextView winnertitle;

	ScrollingTextView txtContestTerms;
	TextView txtContestCoins, txtContestTitle, txtTargetCoins,
			txtStartContestDate, txtEndContestDate;

	ScrollView sv;

	SimpleViewPagerIndicator pageIndicator;

	Button buttonRequest;

	/**
	 * Bundle key under which pendingRequest survives activity recreation.
	 */
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";

	boolean pendingRequest;
	static ProgressDialog pd;

	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	
	int seletectedPosition;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_winner_details);

		// Lifts StrictMode thread checks on API levels above 9 by permitting everything on this
		// thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		cd = new ConnectionDetector(getApplicationContext());

		// Check if Internet present
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(
					WinnerDetailActivity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
		} else {

			// Defaults to index 0 when the extra is absent, so FreeKicks.listWinner must be
			// non-empty and hold an entry at the passed index.
			seletectedPosition = getIntent().getIntExtra("position", 0);
			itemContest = FreeKicks.listWinner.get(seletectedPosition);

			// Must follow the itemContest assignment, since initWidgets reads its flag and
			// winnerlist.
			initWidgets();

			// For example, 3 extra images give 4 pages: page 0 is master_image and pages 1 to 3
			// are listImages 0 to 2.
			NUM_AWESOME_VIEWS = 1 + itemContest.listImages.size();

			txtContestCoins.setText(itemContest.require_coins);
			txtContestTitle.setText(itemContest.contest_name);

			// Flag 0 shows the formatted start and end dates; any other value shows progress such
			// as "120 of 500" from coinpool and targetCoins. This matches the row visibility
			// chosen in initWidgets.
			if (itemContest.flag == 0) {
				txtStartContestDate.setText(setDateFormat(itemContest.cont_startdate));
				txtEndContestDate.setText(setDateFormat(itemContest.cont_enddate));
			} else {
				txtTargetCoins.setText(itemContest.coinpool + " of "
						+ itemContest.targetCoins);
			}

			// A movement method lets the terms text scroll inside its own view.
			txtContestTerms.setMovementMethod(new ScrollingMovementMethod());
			txtContestTerms.setText(itemContest.termsandcondition);
			
			mViewPagerAdapter = new ImagePagerAdapter();
			pagerContestImages.setAdapter(mViewPagerAdapter);
			pagerContestImages.setCurrentItem(0, true);
			pageIndicator.setViewPager(pagerContestImages);
			pageIndicator.notifyDataSetChanged();

			// Logs the Base64 SHA digest of each signing certificate of this package; a lookup or
			// digest failure is swallowed and setup continues.
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						"com.nornevik.android", PackageManager.GET_SIGNATURES);
				for (Signature signature : info.signatures) {
					MessageDigest md = MessageDigest.getInstance("SHA");
					md.update(signature.toByteArray());
					Log.d("YOURHASH KEY:",
							Base64.encodeToString(md.digest(), Base64.DEFAULT));
				}
			} catch (PackageManager.NameNotFoundException e) {

			} catch (NoSuchAlgorithmException e) {

			}

			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onBackPressed();

				}
			});

			// setOnPageChangeListener keeps a single listener, so this one, set after initWidgets,
			// replaces the listener set there; it refreshes the indicator on each page change.
			pagerContestImages
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

						@Override
						public void onPageSelected(int pos) {

							pageIndicator.notifyDataSetChanged();
						}

						@Override
						public void onPageScrolled(int arg0, float arg1,
								int arg2) {

						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});


			btnAddEventToCalendarEnd
					.setOnClickListener(new View.OnClickListener() {

						@SuppressLint("SimpleDateFormat")
						@Override
						public void onClick(View v) {

							try {
								// The end date is first rewritten by setDateFormat to MM/dd/yyyy
								// and then parsed with this same pattern. If setDateFormat
								// returned the raw string because it failed to parse, this parse
								// throws and the toast is shown.
								SimpleDateFormat format = new SimpleDateFormat(
										"MM/dd/yyyy");
								Intent intent = new Intent(Intent.ACTION_EDIT);
								intent.setType("vnd.android.cursor.item/event");
								intent.putExtra(
										"beginTime",
										format.parse(
														setDateFormat(itemContest.cont_enddate))
												.getTime());
								// The end time is one day after the begin time: 24*60*60*1000 =
								// 86,400,000 ms. Both times use the contest end date at midnight,
								// local time.
								intent.putExtra(
										"endTime",
										format.parse(
												setDateFormat(itemContest.cont_enddate))
												.getTime()
												+ 24
												* 60
												* 60
												* 1000);
								intent.putExtra("title",
										itemContest.contest_name);
								startActivity(intent);
							} catch (Exception e) {
								Toast.makeText(
										getApplicationContext(),
										"Error while adding event to calendar",
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}

							// Runs whether or not the intent started, because it sits outside the
							// try.
							overridePendingTransition(R.anim.trans_left_in,
									R.anim.trans_left_out);

						}
					});

		}

	}

	/**
	 * Binds the views, attaches the winner adapter and sets visibility from itemContest, so
	 * itemContest must already be set.
	 */
	private void initWidgets() {

		layoutShoesMoreInfo = (TableRow) findViewById(R.id.layoutShoesMoreInfo);
		targetRow = (TableRow) findViewById(R.id.target);
		layoutContestDates = (LinearLayout) findViewById(R.id.layoutContestDates);
		listWinners = (ListView) findViewById(R.id.listWinners);
		mAdapterList = new WinnerListAdapter(this);
		listWinners.setAdapter(mAdapterList);

		Helper.getListViewSize(listWinners);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		pagerContestImages = (ViewPager) findViewById(R.id.pagerContestImages);
		pageIndicator = (SimpleViewPagerIndicator) findViewById(R.id.pageIndicator);
		btnAddEventToCalendarEnd = (ImageButton) findViewById(R.id.btnAddEventToCalendarEnd);
		txtContestCoins = (TextView) findViewById(R.id.txtCoinsValue);
		txtContestTitle = (TextView) findViewById(R.id.txtContestTitle);
		txtStartContestDate = (TextView) findViewById(R.id.txtStartEventDate);
		txtEndContestDate = (TextView) findViewById(R.id.txtEndEventDate);
		txtContestTerms = (ScrollingTextView) findViewById(R.id.txtContestTerms);

		txtTargetCoins = (TextView) findViewById(R.id.txtTarget);

		if (itemContest.flag == 0) {
			layoutContestDates.setVisibility(View.VISIBLE);
			targetRow.setVisibility(View.GONE);
		} else {
			layoutContestDates.setVisibility(View.GONE);
			targetRow.setVisibility(View.VISIBLE);
		}
		
		winnertitle = (TextView) findViewById(R.id.listWinnerstitle);

		// The winners heading is hidden when the winner list is empty.
		if (itemContest.winnerlist.size() > 0) {
			winnertitle.setVisibility(View.VISIBLE);
		} else {
			winnertitle.setVisibility(View.GONE);
		}
		
		sv = (ScrollView) findViewById(R.id.scrollView1);
		// Posting defers the scroll to the top until after the pending layout pass, so the view
		// starts at the top once the content is measured.
		sv.post(new Runnable() {
			public void run() {
				sv.scrollTo(0, 0);
			}
		});

		pagerContestImages.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				// Stops the pager's ancestors, including the enclosing scroll view, from taking
				// over the gesture. Returning false still lets the pager handle the touch itself.
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		pagerContestImages
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

						pagerContestImages
								.requestDisallowInterceptTouchEvent(true);

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});

	}

	/**
	 * Converts "yyyy-MM-dd" to "MM/dd/yyyy", so 2014-06-15 becomes 06/15/2014. If parsing fails
	 * the string is returned unchanged.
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
	
	/**
	 * Pager pages are not recycled or saved: each page is inflated fresh, loads its image through
	 * AQuery with a progress view, and is removed on destroy.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public void startUpdate(ViewGroup container) {

		}

		@Override
		public int getCount() {
			return NUM_AWESOME_VIEWS;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			// Inflated without a parent; the page is attached explicitly below.
			View view = View.inflate( 
													WinnerDetailActivity.this,
													R.layout.item_viewpager,
													null);
			// AndroidQuery
			AQuery aq = new AQuery(view);

			ImageView imgShoes = (ImageView) view.findViewById(R.id.imgShoes);

			// Position 0 is the master image; any later position p maps to listImages index p - 1.
			if (position == 0) {
				aq.id(imgShoes).progress(R.id.progress)
						.image(itemContest.master_image, false, false);
			} else {
				aq.id(imgShoes).progress(R.id.progress)
						.image(itemContest.listImages.get(position - 1),
								false, false);
			}

			collection.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {

			// The cast assumes item_viewpager's root view is a LinearLayout.
			collection.removeView((LinearLayout) view);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are keyed by the view itself, since instantiateItem returns the view it added.
			return view == object;
		}

		@Override
		public void finishUpdate(ViewGroup container) {

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

	}
	

	AlertDialogManager alert = new AlertDialogManager();
	ConnectionDetector cd;

	
	/**
	 * True only when an active network exists and reports both connected and available; a missing
	 * active network gives false.
	 */
	public boolean isInternetAvailable() {

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()
				&& cm.getActiveNetworkInfo().isAvailable()) {

			return true;
		}

		return false;
	}
	

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	WinnerList itemContest;
	boolean isFav = false;

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Falls back to the current value when the bundle holds no entry.
		pendingRequest = savedInstanceState.getBoolean(
				PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	/**
	 * One row per name in itemContest.winnerlist; the row's Twitter handle is read from
	 * twitter_handler at the same index.
	 */
	public class WinnerListAdapter extends BaseAdapter {

		/** Stores inflated layout */
		private LayoutInflater inflater;

		public WinnerListAdapter(Activity context) {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {

			return itemContest.winnerlist.size();

		}

		public Object getItem(int position) {
			// Returns the position itself rather than the winner string.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			if (convertView == null) {

				// Inflated without a parent; recycled rows are reused as passed in.
				convertView = inflater.inflate(R.layout.winners_list, null);

			}

			final String name = itemContest.winnerlist.get(position);
			// Requires twitter_handler to hold at least as many entries as winnerlist, because
			// both are read at the same position.
			final String twitter_handler = itemContest.twitter_handler.get(position);

			// A new holder is built on every call and never stored on the row, so the views are
			// looked up again each time.
			ViewHolder holder = new ViewHolder();

			holder.txtTitleContest = (TextView) convertView
					.findViewById(R.id.txtTitleContest);
			holder.btnTwitter = (ImageButton) convertView
					.findViewById(R.id.image_twitter);

			holder.txtTitleContest.setText(name);
			
			// INVISIBLE rather than GONE keeps the button's space, so rows stay aligned whether or
			// not a handle exists.
			if(twitter_handler!=null && !twitter_handler.equals("")){
				holder.btnTwitter.setVisibility(View.VISIBLE);
			}else{
			
				holder.btnTwitter.setVisibility(View.INVISIBLE);
			}

			// A new listener is attached on each bind, so a recycled row always posts for its
			// current winner's handle.
			holder.btnTwitter
					.setOnClickListener(new View.OnClickListener() {

						
						@Override
						public void onClick(View v) {
							
							String twitterText = "Congratulations @"
									+ twitter_handler + " for winning "
									+ itemContest.contest_name 
									+ " on @SneakerHub" + " App"
									+ " #FreeKicks ";
							postStatusOnTwitter(twitterText);
							
						}
					});


			return convertView;

		}

		private class ViewHolder {

			TextView txtTitleContest;
			ImageButton btnTwitter;

		}
	}

	/**
	 * Opens the Twitter web view screen with the status text, the contest's master_ipad_image URL
	 * and the "WINNERTWITTER" marker as extras.
	 */
	private void postStatusOnTwitter(String str) {
		Intent i = new Intent(WinnerDetailActivity.this,
				TwitterWebviewActivity.class);
		i.putExtra("STATUS", str);
		i.putExtra("URL", itemContest.master_ipad_image);
		i.putExtra("EXTRA", "WINNERTWITTER");
		startActivity(i);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		

	}

	@Override
	public void onBackPressed() {

		// When the web view is showing, back hides it and the Twitter layout instead of leaving
		// the screen.
		if (findViewById(R.id.webView1).getVisibility() == View.VISIBLE) {
			findViewById(R.id.webView1).setVisibility(View.GONE);
			findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
		}
		else
		super.onBackPressed();
		// Outside the else, so the transition is applied in both branches.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

}
