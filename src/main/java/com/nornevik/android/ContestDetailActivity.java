/*
 * Shows one giveaway, picked by list position from FreeKicks.listContest, with an image pager,
 * dates or a coin target, the terms, a winner list, and buttons to enter or share it. onCreate
 * reads the contest, fills the views through initWidgets and wires every button. When a user id is
 * stored, it asks the server whether that user already joined and swaps the enter and status
 * buttons to match. Entering, coin rewards and the Twitter text are each fetched by an AsyncTask
 * that posts to a GlobalUrl endpoint, parses one JSON line and branches on its "success" string.
 * The static ProgressDialog pd is shown by a caller before a request and dismissed from that
 * request's callbacks.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.nornevik.android.fragments.FreeKicks;
import com.nornevik.android.pageindicator.ScrollingTextView;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ContestDetailActivity extends Activity {
	/**
	 * Only written to the bundle in onSaveInstanceState and read back in onRestoreInstanceState
	 * under PENDING_REQUEST_BUNDLE_KEY.
	 */
	boolean pendingRequest;
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";


	/**
	 * Static, so one dialog reference is shared by every instance; each show call overwrites it,
	 * and each callback dismisses whichever dialog it refers to at that moment.
	 */
	static ProgressDialog pd;
	ImageButton btnBack, btnEnterContest, btnCheckContest;
	TableRow layoutShoesMoreInfo;
	TableRow targetRow;
	TextView txtContestTitle, txtContestCoins, txtStartContestDate,
			txtEndContestDate, txtShoesMoreInfo, txtTargetCoins;
	ScrollingTextView txtContestTerms;
	SimpleViewPagerIndicator pageIndicator;
	/**
	 * The contest on screen, taken from FreeKicks.listContest in onCreate; every listener, adapter
	 * and request below reads it, so it must be set before initWidgets runs.
	 */
	ItemContest itemContest;
	LinearLayout layoutContestDates;
	ListView listWinners;
	/**
	 * Static so other code can reach the winners adapter; initWidgets builds a new one on each
	 * call.
	 */
	public static WinnerListAdapter mAdapterList;
	ViewPager pagerContestImages;
	/**
	 * Page count for the image pager: one master image plus every entry of listImages, set in
	 * onCreate before the adapter is attached.
	 */
	private static int NUM_AWESOME_VIEWS;
	private ImagePagerAdapter mViewPagerAdapter;
	boolean isFav = false;
	/**
	 * Index into FreeKicks.listContest from the "position" intent extra, 0 when the extra is
	 * absent.
	 */
	int seletectedPosition;

	ImageButton btnFacebook, btnTwitter, btnChat, btnInstagram, btnAddEventToCalendarEnd,
			btnEmail;

	ScrollView sv;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Created in onCreate for the startup connection check; later checks go through
	 * isInternetAvailable instead.
	 */
	ConnectionDetector cd;

	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";
	Button buttonRequest;

	TextView winnertitle;

@SuppressLint("NewApi")
@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contest_details);
		// permitAll lifts the StrictMode thread policy on API levels above 9, so network or disk
		// work started on the UI thread is not rejected by StrictMode.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		cd = new ConnectionDetector(getApplicationContext());

		// Check if Internet present
		if (!cd.isConnectingToInternet()) {
			// Internet Connection is not present
			alert.showAlertDialog(ContestDetailActivity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);

		} else {

			// Reached only when ConnectionDetector reports a connection; otherwise only the alert
			// is shown and no view is filled or wired.
			seletectedPosition = getIntent().getIntExtra("position", 0);

			// Any exception while loading the contest or wiring views, such as an out-of-range
			// position or a null field, ends in finish(), so the screen closes instead of showing
			// half filled.
			try {

				// Throws IndexOutOfBoundsException when the list is shorter than the position,
				// which the catch below turns into finish().
				itemContest = FreeKicks.listContest.get(seletectedPosition);
				// initWidgets needs itemContest already set, because it picks row visibility from
				// its flag and winner list.
				initWidgets();

				// Example: with three extra images the pager has four pages, page 0 for
				// master_image and pages 1 to 3 for listImages entries 0 to 2.
				NUM_AWESOME_VIEWS = itemContest.listImages.size() + 1;
				txtContestCoins.setText(itemContest.require_coins);
				txtContestTitle.setText(itemContest.contest_name);

				// flag 0 is a dated giveaway showing start and end dates; any other flag is a
				// coin-pool giveaway shown as "coinpool of targetCoins", matching the rows
				// initWidgets made visible.
				if (itemContest.flag == 0) {
					txtStartContestDate
							.setText(setDateFormat(itemContest.cont_startdate));
					txtEndContestDate
							.setText(setDateFormat(itemContest.cont_enddate));
				} else {
					txtTargetCoins.setText(itemContest.coinpool + " of "
							+ itemContest.targetCoins);
				}
				// equals runs first, so a null kof_link throws here and closes the activity
				// through the outer catch; an empty link hides the more-info row and leaves the
				// text without a click listener.
				if (itemContest.kof_link.equals("") || itemContest.kof_link.length() <= 0) {
					layoutShoesMoreInfo.setVisibility(View.GONE);

				} else {
					txtShoesMoreInfo
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											Intent.ACTION_VIEW);
									intent.setData(Uri
											.parse(itemContest.kof_link));
									startActivity(intent);
									overridePendingTransition(
											R.anim.trans_left_in,
											R.anim.trans_left_out);

								}
							});

				}
				// The scrolling movement method lets the terms scroll inside the 6 or 7 lines
				// initWidgets allows.
				txtContestTerms.setMovementMethod(new ScrollingMovementMethod());
				txtContestTerms.setText(itemContest.termsandcondition);

				// Attached after NUM_AWESOME_VIEWS is set, since the adapter's getCount returns
				// that field.
				mViewPagerAdapter = new ImagePagerAdapter();
				pagerContestImages.setAdapter(mViewPagerAdapter);
				pagerContestImages.setCurrentItem(0, true);
				pageIndicator.setViewPager(pagerContestImages);
				pageIndicator.notifyDataSetChanged();

				// verify current user or not
				SharedPreferences cUser1 = getApplicationContext()
						.getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
				// The server status check runs only for a stored USER_ID; without one both buttons
				// keep their layout defaults.
				String user_id = cUser1.getString("USER_ID", null);

				// check available
				if (user_id != null) {
					// pd is shown here and dismissed in checkUserForContest's onPostExecute.
					if (isInternetAvailable()) {
						pd = ProgressDialog.show(this, "", "Loading...", true,
								false);
						checkUserForContest(itemContest.id);
					} else {
						Toast.makeText(getApplicationContext(),
								"Internet service not available",
								Toast.LENGTH_LONG).show();
					}
				}

				// Log the hash of the app's signing certificate
				try {
					// Computes a SHA digest of each signing certificate of this package and logs
					// it Base64-encoded; both checked exceptions are swallowed, so a failure here
					// does not affect the rest of setup.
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
				// setOnPageChangeListener keeps a single listener, so this one replaces the
				// listener installed in initWidgets and only the indicator refresh stays active.
				pagerContestImages
						.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int pos) {
								pageIndicator.notifyDataSetChanged();
							}

							@Override
							public void onPageScrolled(int position,
									float positionOffset,
									int positionOffsetPixels) {
							}

							@Override
							public void onPageScrollStateChanged(int state) {
							}
						});

				btnEnterContest.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Login is judged by a stored USERNAME; logged-in users get a confirmation
						// quoting require_coins, others a dialog that can open Signin.
						if (check_current_user()) {

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									ContestDetailActivity.this);
								alertDialog.setTitle("Enter Giveaway");	
								alertDialog.setMessage("Are you sure you want to enter? This giveaway requires "+itemContest.require_coins+" coins");
								
								alertDialog.setPositiveButton("Yes",
										new DialogInterface.OnClickListener() {

										public void onClick(
												DialogInterface dialog,
												int which) {

											// pd is shown before EnterContest, whose onPostExecute
											// dismisses it before anything else.
											if (isInternetAvailable()) {

												pd = ProgressDialog.show(
														ContestDetailActivity.this,
														"", "Loading...", true,
														false);
												EnterContest();
											} else {
												Toast
														.makeText(
																getApplicationContext(),
																"Internet service not available",
																Toast.LENGTH_LONG)
														.show();
											}

										}
									});
							alertDialog.setNegativeButton("No",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});				

							// Showing Alert Message
							alertDialog.show();
						} else {
							final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									ContestDetailActivity.this);
							alertDialog.setTitle("Login");
							alertDialog	.setMessage("To enter, you must be logged in");
								alertDialog.setPositiveButton("Login",
										new DialogInterface.OnClickListener() {

											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent i = new Intent(
														ContestDetailActivity.this,
														Signin.class);
												startActivity(i);
												overridePendingTransition(
														R.anim.trans_left_in,
														R.anim.trans_left_out);
												dialog.dismiss();
											}
										});
							alertDialog.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {

										public void onClick(DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									});					

							// Showing Alert Message
							alertDialog.show();									
						}

					}
				});

				btnAddEventToCalendarEnd.setOnClickListener(new View.OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						try 
						{
							// setDateFormat turns the stored yyyy-MM-dd end date into MM/dd/yyyy,
							// which this format parses back to local midnight; if the stored text
							// does not match, setDateFormat returns it unchanged, parse throws,
							// and the catch shows the error toast.
							SimpleDateFormat sdf1a = new SimpleDateFormat(
									"MM/dd/yyyy");
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", sdf1a.parse(
									setDateFormat(itemContest.cont_enddate))
									.getTime());
							// The event lasts one day: 24*60*60*1000 = 86,400,000 milliseconds
							// after its start.
							intent.putExtra("endTime", sdf1a.parse(
									setDateFormat(itemContest.cont_enddate))
									.getTime() + (24 * 60 * 60 * 1000));
							intent.putExtra("title", itemContest.contest_name);
							

							startActivity(intent);
							overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
								
						} catch (Exception e) {
							Toast.makeText(
									getApplicationContext(),
									"Error while adding event to calendar",
									Toast.LENGTH_LONG).show();
							e.printStackTrace();
						}
					}
				});
				
				//Twitter Btn
				btnTwitter.setOnClickListener(new View.OnClickListener() 
				{
						@Override
					public void onClick(View view) 
					{
						// pd is dismissed in loginToTwitter's onPostExecute, whatever the request
						// returns.
						if (isInternetAvailable()) 
						{
							pd = ProgressDialog.show(ContestDetailActivity.this,"", "Sharing...",true, false);
							loginToTwitter();
						} 
						else 
						{
							Toast.makeText(getApplicationContext(),"Internet service not available",Toast.LENGTH_LONG).show();
						}
					}
				});

				// Facebook Btn
				btnFacebook.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// pd is dismissed by each callback of loginToFacebookAndPost, and after a
						// successful post by its UI-thread runnable.
						if (isInternetAvailable()) {
							pd = ProgressDialog.show(ContestDetailActivity.this,"", "Sharing...", true, false);
							loginToFacebookAndPost();
						} else {
							Toast.makeText(getApplicationContext(),"Internet service not available",	Toast.LENGTH_LONG).show();
						}

					}
				});

				// Instagram Button
				btnInstagram.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						try {
							if (isInstagramInstalled()) {

								// Download and JPEG encoding run on a plain thread; only the share
								// intent is posted back with runOnUiThread.
								new Thread(new Runnable() {
								@Override
								public void run() {
								try {
								File outputDir = Environment.getExternalStorageDirectory();
								// The temp file goes to external storage, so the receiving app can
								// open it through the file Uri passed below.
								final File tempFile = File.createTempFile("temp_instagram_ShoeStore", ".jpg",
												outputDir);
								FileOutputStream fOut = new FileOutputStream(tempFile);

								URL url = new URL(itemContest.master_image);

								InputStream picin = url.openStream();
								// decodeStream returns null when the bytes are not an image, and
								// compress then throws; the catch only prints it, so nothing is
								// shared and the user sees no message.
								Bitmap bitmap = BitmapFactory
										.decodeStream(picin);

								bitmap.compress(Bitmap.CompressFormat.JPEG,
										95, fOut);

								Log.i("asds", tempFile.length() + ","
										+ tempFile.getAbsolutePath());

								fOut.flush();
								fOut.close();
								bitmap.recycle();
								runOnUiThread(new Runnable() {
								@Override
								public void run() {
								try {

								Intent shareIntent = new Intent(
										android.content.Intent.ACTION_SEND);
								shareIntent.setType("image/*");

								shareIntent
										.putExtra(
												android.content.Intent.EXTRA_STREAM,
												Uri.fromFile(tempFile));

								// Setting the package sends the image straight to that app without
								// a chooser; the outer check has already confirmed it is
								// installed.
								shareIntent.setPackage("com.instagram.android");
								startActivity(shareIntent);
								overridePendingTransition(
										R.anim.trans_left_in,
										R.anim.trans_left_out);
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
								});
								} catch (Exception e) {
									e.printStackTrace();
								}
								}
								}).start();

							} else {
								Toast.makeText(
										getApplicationContext(),
										"Instagram Application is not installed in your device",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});

				// Chat Button
				btnChat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String str = "Just entered to Win Free "
								+ itemContest.contest_name
								+ " on @ShoeStoreApp App #FreeKicks via http://shoestore.example";

						try {
							// ACTION_VIEW with the mms-sms type opens a messaging app with
							// sms_body prefilled; when no app handles it, startActivity throws and
							// the catch shows the toast.
							Intent sendIntent = new Intent(Intent.ACTION_VIEW);
							sendIntent.putExtra("sms_body", str);
							sendIntent.setType("vnd.android-dir/mms-sms");
							startActivity(sendIntent);
							overridePendingTransition(R.anim.trans_left_in,
									R.anim.trans_left_out);
						} catch (Exception e) {
							Toast.makeText(getApplicationContext(),
									"Sorry no Messaging support found",
									Toast.LENGTH_SHORT).show();
						}
					}
				});

				// Email Button
				btnEmail.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						final String str = "Just entered to Win Free "
								+ itemContest.contest_name
								+ " on @ShoeStoreApp App #FreeKicks via http://shoestore.example";

						// Same download and encode steps as the Instagram button, with a different
						// temp file prefix; str is final so the background and UI runnables can
						// both read it.
						new Thread(new Runnable() {
						@Override
						public void run() {
						try {
							File outputDir = Environment.getExternalStorageDirectory();
							final File tempFile = File.createTempFile("temp_email_ShoeStore",
									".jpg", outputDir);
							FileOutputStream fOut = new FileOutputStream(tempFile);

							URL url = new URL(itemContest.master_image);

							InputStream picin = url.openStream();
							Bitmap bitmap = BitmapFactory.decodeStream(picin);

							bitmap.compress(Bitmap.CompressFormat.JPEG, 95,
									fOut);

							Log.i("asds", tempFile.length() + ","
									+ tempFile.getAbsolutePath());

							fOut.flush();
							fOut.close();
							bitmap.recycle();
							runOnUiThread(new Runnable() {
							@Override
							public void run() {
							try {

							// text/html with EXTRA_STREAM attaches the JPEG; the chooser lets the
							// user pick a mail app, and the subject joins the contest name with
							// the raw start date string.
							Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/html");

							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											itemContest.contest_name
													+ " Start on "
													+ itemContest.cont_startdate);
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_TEXT,
											str);
							emailIntent.putExtra(
									android.content.Intent.EXTRA_STREAM,
									Uri.fromFile(tempFile));

							ContestDetailActivity.this.startActivity(Intent
									.createChooser(emailIntent,
											"Send E-mail using"));
							} catch (Exception e) {
								e.printStackTrace();
							}
							}
							});

						} catch (Exception e) {
							e.printStackTrace();
						}
						}
						}).start();
					}
				});

			} catch (Exception ex) {
				finish();
			}
		}

	}

	/**
	 * Asks the Facebook SDK for publish_stream permission, then in onComplete posts kof_link to
	 * the user's feed with the fresh access token. A reply containing "OAuthException" is only
	 * printed, and the coin reward is still requested. Each path (success, cancel, SDK error,
	 * dialog error or a thrown exception) dismisses pd.
	 */
	public void loginToFacebookAndPost() {
		Cons.fb.authorize(ContestDetailActivity.this,
				new String[] { "publish_stream" },
				GlobalUrl.facebook_arg, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						try {

							Bundle bundle = new Bundle();

							bundle.putString("link", itemContest.kof_link);
							
							bundle.putString("access_token", Cons.fb.getAccessToken());

							// request sends a synchronous POST to the graph path and returns the
							// response body as a string.
							String result = Cons.fb.request("me/feed", bundle, "POST");

							if (result.indexOf("OAuthException") > -1) {
								System.out.println("OAuthException:");
							}
							// The coin request and dismissal are posted to the UI thread, since
							// addCoinsAfterSharing creates an AsyncTask and shows toasts.
							runOnUiThread(new Runnable() {
								public void run() {
									addCoinsAfterSharing("facebook");
									pd.dismiss();
								}
							});
						} catch (Exception e) {
							System.out.println(getClass() + "PostTofacebook :: " + e);
							pd.dismiss();
						}
					}

					@Override
					public void onCancel() {
						System.out.println(" Cancel ");
						pd.dismiss();

					}

					@Override
					public void onFacebookError(FacebookError e) {
						System.out.println(" Facebook Error ");
						pd.dismiss();

					}

					@Override
					public void onError(DialogError e) {
						System.out.println(" Facebook Dialog Error ");
						pd.dismiss();

					}

				});
	}

	/*
	 * Initialize widgets..
	 */
	private void initWidgets() {

		// Looks up the views, then sets their visibility from itemContest, so itemContest must be
		// assigned before this runs.
		targetRow = (TableRow) findViewById(R.id.target);
		layoutContestDates = (LinearLayout) findViewById(R.id.layoutContestDates);
		layoutShoesMoreInfo = (TableRow) findViewById(R.id.layoutShoesMoreInfo);
		listWinners = (ListView) findViewById(R.id.listWinners);
		mAdapterList = new WinnerListAdapter(this);
		// set the adapter for the list view
		listWinners.setAdapter(mAdapterList);

		Helper.getListViewSize(listWinners);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		pagerContestImages = (ViewPager) findViewById(R.id.pagerContestImages);
		pageIndicator = (SimpleViewPagerIndicator) findViewById(R.id.pageIndicator);
		txtShoesMoreInfo = (TextView) findViewById(R.id.txtShoesMoreInfo);
		btnAddEventToCalendarEnd = (ImageButton) findViewById(R.id.btnAddEventToCalendarEnd);

		txtContestCoins = (TextView) findViewById(R.id.txtCoinsValue);
		txtContestTitle = (TextView) findViewById(R.id.txtContestTitle);
		txtStartContestDate = (TextView) findViewById(R.id.txtStartEventDate);
		txtEndContestDate = (TextView) findViewById(R.id.txtEndEventDate);
		txtTargetCoins = (TextView) findViewById(R.id.txtTarget);
		txtContestTerms = (ScrollingTextView) findViewById(R.id.txtContestTerms);

		// Contest and social sharing buttons
		btnEnterContest = (ImageButton) findViewById(R.id.btnEnterContest);
		btnCheckContest = (ImageButton) findViewById(R.id.btnchechContest);
		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
		btnInstagram = (ImageButton) findViewById(R.id.btnInstagram);
		btnEmail = (ImageButton) findViewById(R.id.btnEmail);
		btnChat = (ImageButton) findViewById(R.id.btnChat);

		// Dated giveaways show the date block and six terms lines; coin-pool giveaways show the
		// target row and allow seven terms lines.
		if (itemContest.flag == 0) {
			layoutContestDates.setVisibility(View.VISIBLE);
			targetRow.setVisibility(View.GONE);
			txtContestTerms.setMaxLines(6);
		} else {
			txtContestTerms.setMaxLines(7);
			layoutContestDates.setVisibility(View.GONE);
			targetRow.setVisibility(View.VISIBLE);
		}

		winnertitle = (TextView) findViewById(R.id.listWinnerstitle);
		// The heading is hidden when the winner list is empty; the list view stays, with zero
		// rows.
		if (itemContest.winnerlist.size() > 0) {
			winnertitle.setVisibility(View.VISIBLE);
		} else {
			winnertitle.setVisibility(View.GONE);
		}

		sv = (ScrollView) findViewById(R.id.scrollView1);
		// Posted so the scroll runs after the first layout pass, leaving the screen opened at the
		// top.
		sv.post(new Runnable() {
			public void run() {
				sv.scrollTo(0, 0);
			}
		});

		// Returning false leaves each touch to the pager's own handling.
		pagerContestImages.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false;
			}
		});
		pagerContestImages
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
						// While a page scrolls, the pager asks its parents, such as the
						// ScrollView, not to intercept its touches; onCreate later replaces this
						// listener.
						pagerContestImages
								.requestDisallowInterceptTouchEvent(true);
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});

	}

	/**
	 * Builds one row per name in itemContest.winnerlist; the row's button only shows a local toast
	 * naming that winner.
	 */
	public class WinnerListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public WinnerListAdapter(Activity context) {

			// The inflater comes from the enclosing activity's getSystemService rather than from
			// the context argument.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return itemContest.winnerlist.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the winner name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			ViewHolder holder;

			// Only inflate a new View when the view supplied by ListView is
			// null.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.winners_list, null);
			}

			final String name = itemContest.winnerlist.get(position);

			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			// A fresh holder is made on every call and is not stored as the view's tag, so both
			// children are looked up each time.
			holder.txtTitleContest = (TextView) convertView
					.findViewById(R.id.txtTitleContest);
			holder.btnTwitter = (ImageButton) convertView
					.findViewById(R.id.image_twitter);

			holder.txtTitleContest.setText(name);

			// A new listener is set on each bind, so a recycled row's button always names the
			// winner now at that position.
			holder.btnTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(),
							"Twitted Successfully for " + name,
							Toast.LENGTH_SHORT).show();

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
	 * Requests the sharing reward for the given type ("facebook" from the Facebook flow) when a
	 * non-empty USER_ID is stored; without one it only shows a toast. On success "1" the server's
	 * coin total replaces COINS in the COIN_MANAGE preferences.
	 */
	public void addCoinsAfterSharing(final String type) {
		SharedPreferences cUser = getApplicationContext()
				.getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
		final String user_id = cUser.getString("USER_ID", null);
		if (user_id != null && !user_id.equals("")) {
			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {

					JSONObject finalResult = null;
					try {
						String url;

						HttpClient httpClient = new DefaultHttpClient();
						// Parameters travel in the query string of a POST that has no body.
						url = GlobalUrl.globalurl
								+ "api/Registration/Getsocialsharingcoin?user_id="
								+ user_id + "&type=" + type;
						HttpPost httpPost = new HttpPost(url);
						Log.i("URL", url);
						HttpResponse response = httpClient.execute(httpPost);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent(), "UTF-8"));

						// Only the first line of the body is parsed, so the server must send its
						// JSON on one line; any parse failure is caught and null is returned.
						String json = reader.readLine();
						JSONTokener tokener = new JSONTokener(json);
						finalResult = new JSONObject(tokener);

						Log.i("Response", finalResult.toString() + "");

					} catch (ClientProtocolException e) {
						Log.i("Exception",
								"ClientProtocolException : " + e.getMessage());

					} catch (IOException e) {
						Log.i("Exception", "IOException : " + e.getMessage());

					} catch (Exception e) {

						e.printStackTrace();
						Log.i("Exception",
								"Http Response : " + e.getMessage());
					}
					return finalResult;
				}

				@Override
				protected void onPostExecute(JSONObject finalResult) {

					// A null result, or a reply without "success", ends with no message.
					if (finalResult != null && finalResult.has("success")) {
						try {
							if (finalResult.getString("success").equals("1")) {
								SharedPreferences coinsSP = getApplicationContext()
										.getSharedPreferences("COIN_MANAGE",
												MODE_PRIVATE);
								SharedPreferences.Editor editorSP = coinsSP
										.edit();

								editorSP.putString("COINS",
										finalResult.getString("coin"));
								editorSP.commit();
								// getString throws JSONException for a missing key rather than
								// returning null, so a reply without facebookcoin lands in the
								// catch after the new coin total was already committed.
								if (finalResult.getString("facebookcoin") != null) {
									Toast.makeText(
											ContestDetailActivity.this,
											"You have earned "
													+ finalResult
															.getString("facebookcoin")
													+ " Sneaker Coins for sharing on Facebook",
											Toast.LENGTH_SHORT).show();
								} else {
									if (finalResult.getString("twittercoin") != null) {
										Toast.makeText(
												ContestDetailActivity.this,
												"You have earned "
														+ finalResult
																.getString("twittercoin")
														+ " Sneaker Coins for sharing on Twitter",
												Toast.LENGTH_SHORT).show();
									}
								}
							} else if (finalResult.getString("success").equals(
									"0")) {
								// Success "0" is reported with the same text as the no-user case.
								Toast.makeText(ContestDetailActivity.this,
										"Shared on facebook.",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			};

			// The connection is checked again here; without one the task is never executed.
			if (isInternetAvailable()) {
				AddCoinsAfterSharing.execute();

			} else {
				Toast.makeText(getApplicationContext(),
						"Internet service not available", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(this, "Shared on facebook.", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/*
	 * Contest Checking,
	 */
	private void checkUserForContest(final int id) {
		// Asks the server whether the stored user is in contest id and switches buttons: "1" shows
		// the joined image on btnCheckContest, "0" shows btnEnterContest, "2" shows the
		// winner-pending image, and any other value leaves both as laid out.
		AsyncTask<Void, Void, JSONObject> waitForCompletion = new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {

				JSONObject finalResult = null;
				try {

					SharedPreferences cUser = getApplicationContext()
							.getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
					String user_id = cUser.getString("USER_ID", null);
					HttpClient httpClient = new DefaultHttpClient();
					// USER_ID is read again here; onCreate only calls this when it was non-null.
					String url = GlobalUrl.globalurl
							+ "api/Contests/userexistcontest?user_id=" + user_id
							+ "&contest_id=" + id;

					HttpPost httpPost = new HttpPost(url);

					Log.i("URL", url);

					HttpResponse response = httpClient.execute(httpPost);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					String json = reader.readLine();
					JSONTokener tokener = new JSONTokener(json);
					finalResult = new JSONObject(tokener);

					Log.i("Response", finalResult.toString() + "");

				} catch (ClientProtocolException e) {
					Log.i("Exception",
							"ClientProtocolException : " + e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception",
							"Http Response : " + e.getMessage());
				}
				return finalResult;
			}

			@Override
			protected void onPostExecute(final JSONObject finalResult) {

				if (finalResult != null) {
					// onPostExecute already runs on the UI thread, so runOnUiThread runs this
					// action at once.
					runOnUiThread(new Runnable() {
						public void run() {

							if (finalResult.has("success")) {
								try {
									if (finalResult.getString("success")
											.equals("1")) {

										btnCheckContest
												.setImageResource(R.drawable.android_join_btn);
										btnCheckContest
												.setVisibility(View.VISIBLE);
										btnEnterContest
												.setVisibility(View.GONE);

									} else if (finalResult.getString("success")
											.equals("0")) {
										btnEnterContest
												.setImageResource(R.drawable.android_enter_contest_btn);
										btnEnterContest
												.setVisibility(View.VISIBLE);
										btnCheckContest
												.setVisibility(View.GONE);

									} else if (finalResult.getString("success")
											.equals("2")) {
										btnCheckContest
												.setImageResource(R.drawable.android_winner_pendding);
										btnCheckContest
												.setVisibility(View.VISIBLE);
										btnEnterContest
												.setVisibility(View.GONE);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							// pd is dismissed on both the parsed-reply path and the null path
							// below.
							pd.dismiss();
						}
					});
				} else {
					pd.dismiss();
				}

			}
		};

		// verify Internet connection
		if (isInternetAvailable()) {

			waitForCompletion.execute();

		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Serves NUM_AWESOME_VIEWS pages, each a newly inflated item_viewpager view whose image AQuery
	 * loads while showing its progress view.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return NUM_AWESOME_VIEWS;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			View view = View.inflate(ContestDetailActivity.this,
					R.layout.item_viewpager, null);
			AQuery aq = new AQuery(view);
			ImageView imgShoes = (ImageView) view.findViewById(R.id.imgShoes);

			// First page shows the master image, the rest the extra images
			if (position == 0) {
				// Page 0 shows master_image and page n shows listImages.get(n - 1); the two false
				// flags turn off AQuery's memory and file caching.
				aq.id(imgShoes).progress(R.id.progress)
						.image(itemContest.master_image, false, false);
			} else {
				aq.id(imgShoes).progress(R.id.progress)
						.image(itemContest.listImages.get(position - 1), false,
								false);
			}

			// Returning the view as the page key is what makes isViewFromObject's identity check
			// match.
			collection.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position,
				Object view) {
			// The cast needs the root of item_viewpager to be a LinearLayout, otherwise removal
			// throws ClassCastException.
			collection.removeView((LinearLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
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

			// No pager state is saved, so restoreState never receives anything to restore.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {

		}
	}

	// Set date format
	private String setDateFormat(String initialD) {
		// Reorders yyyy-MM-dd text to month/day/year; parse reads from the start and ignores
		// trailing text, so a value with a time part still converts, without the time. On a parse
		// failure the input comes back unchanged.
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

	private boolean isInstagramInstalled() {
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			// getApplicationInfo throws NameNotFoundException when the package is absent, which is
			// how a false result arises.
			pm.getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// Check if there is any connectivity
	public boolean isInternetAvailable() {

		// getActiveNetworkInfo returns null with no active network, and the && chain stops there
		// before isConnected is called.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()
				&& cm.getActiveNetworkInfo().isAvailable();

	}

	/**
	 * Results from activities started here are not handled.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The field's current value is the default when the bundle lacks the key.
		pendingRequest = savedInstanceState.getBoolean(
				PENDING_REQUEST_BUNDLE_KEY, pendingRequest);

	}

	// Enter Assign Contest API
	private void EnterContest() {
		// Posts the entry with the contest id and its require_coins. onPostExecute first dismisses
		// pd, then branches on the "success" string and, for failures, on the exact "error" text.
		AsyncTask<Void, Integer, JSONObject> EnterContestAsync = new AsyncTask<Void, Integer, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {

				JSONObject finalResult = null;
				try {
					SharedPreferences cUser = getApplicationContext()
							.getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
					String user_id = cUser.getString("USER_ID", null);

					HttpClient httpClient = new DefaultHttpClient();
					String url = GlobalUrl.globalurl
							+ "api/Contests/getcontestuseridupdate?user_id="
							+ user_id + "&contest_id=" + itemContest.id
							+ "&coin=" + itemContest.require_coins;

					HttpPost httpPost = new HttpPost(url);

					Log.i("URL", url);

					HttpResponse response = httpClient.execute(httpPost);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					String json = reader.readLine();
					JSONTokener tokener = new JSONTokener(json);
					finalResult = new JSONObject(tokener);

					Log.i("Response", finalResult.toString() + "");

				} catch (ClientProtocolException e) {
					Log.i("Exception",
							"ClientProtocolException : " + e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception",
							"Http Response : " + e.getMessage());
				}
				return finalResult;
			}

			@Override
			protected void onPostExecute(JSONObject finalResult) {

				pd.dismiss();

				if (finalResult != null) {
					if (finalResult.has("success")) {
						try {
							// 1. Success equals 1
							if (finalResult.getString("success").equals("1")) {
								// The coin total is read before any view changes, so a reply
								// missing "coin" sends the whole success branch to the catch.
								String coins = finalResult.getString("coin");
								// Coin-pool giveaways also refresh the "pool of target" text from
								// the reply's coin_pool and target_coin.
								if (itemContest.flag != 0) {
									txtTargetCoins.setText(finalResult
											.getString("coin_pool")
											+ " of "
											+ finalResult
													.getString("target_coin"));
								}
								final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
										ContestDetailActivity.this);
								alertDialog.setTitle("Confirmation");
								alertDialog
										.setMessage("You have successfully joined this giveaway");
								alertDialog
										.setPositiveButton("OK",
												new DialogInterface.OnClickListener() {

													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												});

								alertDialog.show();

								SharedPreferences cUser = getApplicationContext()
										.getSharedPreferences("COIN_MANAGE",
												MODE_PRIVATE);
								final SharedPreferences.Editor editor = cUser
										.edit();
								// The server's remaining coin total replaces the stored COINS
								// value.
								editor.putString("COINS", coins);
								editor.commit();

								btnEnterContest.setVisibility(View.GONE);
								btnCheckContest.setVisibility(View.VISIBLE);
								btnCheckContest
										.setImageResource(R.drawable.android_join_btn);

							} else if (finalResult.getString("success").equals(
									"0")) {
								// Error texts are compared exactly; any other text, like success
								// "-1", produces no message.
								if (finalResult.getString("error").equals(
										"The coins are not available.")) {
									// Call Dialog box
									AlertDialog alertDialog = new AlertDialog.Builder(
											ContestDetailActivity.this)
											.setMessage(
													"You don't have sufficient sneaker coins to join this giveaway, would you like to get some?")
											.setTitle("Insufficient Coins")
											.setPositiveButton(
													"Yes",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {

															// "Yes" opens In_App_Activity to get more coins;
															// "No" only cancels the dialog.
															Intent i = new Intent(
																	ContestDetailActivity.this,
																	In_App_Activity.class);
															startActivity(i);
														}
													})
											.setNegativeButton(
													"No",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															dialog.cancel();
														}
													}).create();
									alertDialog.show();
								} else if (finalResult.getString("error")
										.equals("Error Storing data")) {
									Toast.makeText(getApplicationContext(),
											"Error Occured. Please Try Again!",
											Toast.LENGTH_SHORT).show();

								} else if (finalResult.getString("error")
										.equals("User already participated.")) {
									Toast.makeText(getApplicationContext(),
											"User already participated.",
											Toast.LENGTH_SHORT).show();

									btnCheckContest
											.setImageResource(R.drawable.android_join_btn);
									btnCheckContest.setVisibility(View.VISIBLE);
									btnEnterContest.setVisibility(View.GONE);
								}
							} else if (finalResult.getString("success").equals(
									"-1")) {

							} else if (finalResult.getString("success").equals(
									"2")) {
								// Both success "2" errors switch btnCheckContest to the
								// winner-pending image and hide the enter button before showing
								// their dialog.
								if (finalResult.getString("error").equals(
										"Target Coin Already Reached.")) {
									final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
											ContestDetailActivity.this);
									alertDialog
											.setMessage("Sorry, Target Coin Already Reached.");
									btnCheckContest
											.setImageResource(R.drawable.android_winner_pendding);
									btnEnterContest.setVisibility(View.GONE);
									btnCheckContest.setVisibility(View.VISIBLE);
									alertDialog.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});

									alertDialog.show();
								} else if (finalResult.getString("error")
										.equals("The contest is over waiting.")) {
									btnCheckContest
											.setImageResource(R.drawable.android_winner_pendding);
									btnEnterContest.setVisibility(View.GONE);
									btnCheckContest.setVisibility(View.VISIBLE);

									final AlertDialog.Builder alertDialog = new AlertDialog.Builder(
											ContestDetailActivity.this);
									alertDialog
											.setMessage("Sorry, The contest is over");
									alertDialog.setPositiveButton("Ok",
											new DialogInterface.OnClickListener() {

												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});

									alertDialog.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();

						}
					}

				}
			}
		};

		if (isInternetAvailable()) {
			EnterContestAsync.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	// Twitter sharing
	private void loginToTwitter() {
		// Fetches the tweet template with flag=1 and builds the status: a non-empty
		// twitter_cust_message is used as is, otherwise a default line with the trimmed contest
		// name ending in twitter_id_message. TwitterWebviewActivity gets the status plus the
		// master_ipad_image URL, or an empty NoURL extra when a custom message has image_allow
		// other than "1".
		AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected void onPreExecute() {

				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Void... params) {

				try {
					HttpClient httpClient = new DefaultHttpClient();
					String url = GlobalUrl.globalurl
							+ "api/Postmaster/GetInviteSneaker?flag=1";

					HttpPost httpPost = new HttpPost(url);

					Log.i("URL", url);

					HttpResponse response = httpClient.execute(httpPost);

					BufferedReader reader = new BufferedReader(
							new InputStreamReader(response.getEntity()
									.getContent(), "UTF-8"));
					String json = reader.readLine();
					JSONTokener tokener = new JSONTokener(json);
					JSONObject finalResult = new JSONObject(tokener);

					Log.i("Response", finalResult.toString() + "");
					if (finalResult.has("success")) {
						if (finalResult.getString("success").equals("1")) {
							JSONObject obj = finalResult.getJSONObject("data");
							try {
								String strend = obj
										.getString("twitter_id_message");
								String str;
								String id_message = obj
										.getString("twitter_cust_message");
								if (!id_message.equals("")) {
									str = id_message;
									if (obj.getString("image_allow").equals(
											"1")) {
										// startActivity and overridePendingTransition are called
										// from doInBackground, off the UI thread.
										Intent webIntent = new Intent(
												ContestDetailActivity.this,
												TwitterWebviewActivity.class);
										webIntent.putExtra("STATUS", str);
										webIntent.putExtra("URL",
												itemContest.master_ipad_image);
										startActivity(webIntent);
									} else {
										Intent webIntent = new Intent(
												ContestDetailActivity.this,
												TwitterWebviewActivity.class);
										webIntent.putExtra("STATUS", str);
										webIntent.putExtra("NoURL", "");
										startActivity(webIntent);
									}
								} else {
									str = "Entered to Win #FreeKicks "
											+ itemContest.contest_name.trim()
											+ " on shoestoreapp.example " + strend;
									Intent webIntent = new Intent(
											ContestDetailActivity.this,
											TwitterWebviewActivity.class);
									webIntent.putExtra("STATUS", str);
									webIntent.putExtra("URL",
											itemContest.master_ipad_image);
									startActivity(webIntent);
								}

								overridePendingTransition(R.anim.trans_left_in,
										R.anim.trans_left_out);

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}

				} catch (ClientProtocolException e) {
					Log.i("Exception",
							"ClientProtocolException : " + e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception",
							"Http Response : " + e.getMessage());
				}
				// Always null; onPostExecute ignores the value and only dismisses pd.
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				runOnUiThread(new Runnable() {
					public void run() {

						pd.dismiss();
					}
				});
			}
		};

		if (isInternetAvailable()) {
			waitForCompletion.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG).show();
		}
	}

	// Verify current user or not
	public boolean check_current_user() {
		// Login here is judged by USERNAME, while the server requests use USER_ID; an empty name
		// counts as logged out.
		boolean user_present = false;
		SharedPreferences cUser = getApplicationContext()
				.getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
		String username = cUser.getString("USERNAME", null);
		if ((username != null && !username.equals(""))) {
			user_present = true;
		}

		return user_present;
	}

	@Override
	public void onBackPressed() {
		// When the Twitter web view is visible, back hides it and layoutTwitter and stays on this
		// screen; the right-slide transition is applied in both cases.
		if (findViewById(R.id.webView1).getVisibility() == View.VISIBLE) {
			findViewById(R.id.webView1).setVisibility(View.GONE);
			findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

	}
}
