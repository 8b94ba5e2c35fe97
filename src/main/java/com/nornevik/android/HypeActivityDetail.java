/*
 * Shows the details of one item chosen from the ranked or upcoming lists held statically in
 * HypeActivity or Hype, and offers favouriting, a calendar entry and sharing by Twitter, Facebook,
 * Instagram, SMS and email. onCreate picks the item from the "from" and "position" extras, fills
 * the text views and an image pager, then wires each button. Favouriting changes
 * MainActivity.listMainFavoriteEvents at once, shows the static progress dialog pd and starts an
 * AsyncTask that posts through one of the getJSONFromUrl overloads; its onPostExecute then settles
 * the list, the star icon and pd. Facebook sharing reuses pd and ends in addCoinsAfterSharing,
 * which stores the coin total the server returns. onStart and onStop report screen views to Google
 * Analytics.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nornevik.android.fragments.Hype;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.pageindicator.ScrollingTextView;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Holds the chosen item and its widgets. Views are bound and listeners attached only when onCreate
 * finds a connection, so without one every widget field below stays null.
 */
public class HypeActivityDetail extends Activity {

	/**
	 * Found by initWidgets; each listener is attached in the connected branch of onCreate.
	 */
	ImageButton btnBack, btnFavorite, btnTwitter, btnFacebook, btnInstagram,
			btnEmail, btnChat, btnAddEventToCalendar;
	ConnectionDetector cd;
	TableRow layoutShoesMoreInfo;
	TextView txtShoesPrice, txtShoesName, txtShoesColorWay, txtShoesBrand,
			txtEventDate, txtShoesMoreInfo;
	ScrollingTextView txtShoesDescription;
	/**
	 * isFav tracks whether itemShoes is in the shared favourites list and decides whether a tap on
	 * the star adds or removes it. pendingRequest is only saved to and restored from the instance
	 * state bundle.
	 */
	boolean isFav = false, pendingRequest;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Index into whichever list the "from" extra selects; it defaults to 0 when the "position"
	 * extra is absent.
	 */
	int seletectedPosition;
	ScrollView sv;
	Button buttonRequest;
	/**
	 * Static, so it is shared by every instance of this screen. The favourite and Facebook paths
	 * show it before starting work, and each of their completion paths dismisses it.
	 */
	static ProgressDialog pd;
	/**
	 * Page count read by ImagePagerAdapter.getCount: one page for the lead thumbnail plus one per
	 * gallery image, so an item with 3 images gives 4 pages. Being static, it holds the value set
	 * by the latest onCreate.
	 */
	private static int NUM_AWESOME_VIEWS;
	/**
	 * The item on display, taken from a static list by reference rather than passed in the Intent.
	 */
	ItemShoes itemShoes;

	// ViewPager
	ViewPager pagerShoesImages;
	SimpleViewPagerIndicator pageIndicator;
	private ImagePagerAdapter mViewPagerAdapter;

	/**
	 * Without a connection only an alert is shown and no layout is set, so none of the widget
	 * setup below runs and onStart has to find the item on its own.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Instagram and email handlers open the image URL on the main thread; permitting
		// everything keeps StrictMode from flagging those reads on API levels above 9.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		cd = new ConnectionDetector(getApplicationContext());
		// Everything from setContentView onward depends on this check; the offline branch leaves
		// the screen empty apart from the alert.
		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(HypeActivityDetail.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
		} else {
			// The layout must be set before initWidgets, since every findViewById there looks
			// inside it.
			setContentView(R.layout.activity_hype_detail);
			initWidgets();

			// Get Hype Item details from previous activity
			if (getIntent().hasExtra("from")) {
				// Each branch reads from the HypeActivity list when it is not empty and otherwise
				// from the matching Hype list, and records the tab as hypeAll 1 to 5. For example
				// "Week" with position 2 takes listWeek.get(2) and sets hypeAll to 2. A "from"
				// value matching none of the five labels leaves itemShoes null.
				if (getIntent().getStringExtra("from").equals("All Time")) {
					seletectedPosition = getIntent()
							.getIntExtra("position", 0);
					if (HypeActivity.listAllTime.size() != 0) {
						itemShoes = HypeActivity.listAllTime
								.get(seletectedPosition);
						HypeActivity.hypeAll = 1;
					} else {
						itemShoes = Hype.listAllTime.get(seletectedPosition);
						Hype.hypeAll = 1;
					}
				} else if (getIntent().getStringExtra("from").equals("Week")) {
					seletectedPosition = getIntent()
							.getIntExtra("position", 0);
					if (HypeActivity.listWeek.size() != 0) {
						itemShoes = HypeActivity.listWeek
								.get(seletectedPosition);
						HypeActivity.hypeAll = 2;
					} else {
						itemShoes = Hype.listWeek.get(seletectedPosition);
						Hype.hypeAll = 2;
					}
				} else if (getIntent().getStringExtra("from").equals("Month")) {
					seletectedPosition = getIntent()
							.getIntExtra("position", 0);
					if (HypeActivity.listMonth.size() != 0) {
						itemShoes = HypeActivity.listMonth
								.get(seletectedPosition);
						HypeActivity.hypeAll = 3;
					} else {
						itemShoes = Hype.listMonth.get(seletectedPosition);
						Hype.hypeAll = 3;
					}
				} else if (getIntent().getStringExtra("from").equals("Year")) {
					seletectedPosition = getIntent()
							.getIntExtra("position", 0);
					if (HypeActivity.listYear.size() != 0) {
						itemShoes = HypeActivity.listYear
								.get(seletectedPosition);
						HypeActivity.hypeAll = 4;
					} else {
						itemShoes = Hype.listYear.get(seletectedPosition);
						Hype.hypeAll = 4;
					}
				} else if (getIntent().getStringExtra("from").equals("Upcoming")) {
					seletectedPosition = getIntent()
							.getIntExtra("position", 0);
					if (HypeActivity.listUpcoming.size() != 0) {
						itemShoes = HypeActivity.listUpcoming.get(seletectedPosition);
						HypeActivity.hypeAll = 5;
					} else {
						itemShoes = Hype.listUpcoming.get(seletectedPosition);
						Hype.hypeAll = 5;
					}
				}
			}
			// Set number of views in ViewPager depending on the shoes images
			// available
			NUM_AWESOME_VIEWS = (itemShoes.listImages.size() + 1);

			// The price is shown with a leading dollar sign; the other fields are copied as they
			// are.
			txtShoesPrice.setText("$" + itemShoes.price);
			txtShoesName.setText(itemShoes.title);
			txtShoesColorWay.setText(itemShoes.style);
			txtShoesBrand.setText(itemShoes.type);
			txtEventDate.setText(itemShoes.event_date);
			// The more-info row is clickable only when kof_link has text; otherwise the whole row
			// is hidden. kof_link must be non-null here, since equals is called on it.
			if (!itemShoes.kof_link.equals("") && itemShoes.kof_link.length() > 0) {
				txtShoesMoreInfo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens kof_link in whatever app handles ACTION_VIEW for that URI, usually
						// a browser.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(itemShoes.kof_link));
						startActivity(intent);
						overridePendingTransition(R.anim.trans_left_in,
								R.anim.trans_left_out);
					}
				});
				
			}else{
				layoutShoesMoreInfo.setVisibility(View.GONE);
			}
			// The movement method lets the long description scroll inside its own view even though
			// the screen sits in a ScrollView.
			txtShoesDescription
					.setMovementMethod(new ScrollingMovementMethod());
			txtShoesDescription.setText(itemShoes.description);

			// ViewPager Initialization
			mViewPagerAdapter = new ImagePagerAdapter();
			// The adapter reads NUM_AWESOME_VIEWS and itemShoes at this point, so both must be set
			// before setAdapter; the indicator is then bound to the pager and refreshed.
			pagerShoesImages.setAdapter(mViewPagerAdapter);
			// displaying first image
			pagerShoesImages.setCurrentItem(0, true);
			// Binding a ViewPager to Indicator
			pageIndicator.setViewPager(pagerShoesImages);
			// Notify Data Change Adapter
			pageIndicator.notifyDataSetChanged();

			// Getting HashKey for facebook sharing
			try {
				// Each signing certificate of the package is digested with SHA and logged in
				// Base64. Nothing else reads the result, and a missing package or algorithm just
				// skips the log.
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

			// Check for Shoes in Favourite list
			if (MainActivity.listMainFavoriteEvents.size() > 0) {
				// Compares ids rather than object identity, because the favourites list may hold
				// other objects for the same item. Each mismatch resets the icon to inactive until
				// a match sets it active and stops; with ids [4, 9] and item 9, the first pass
				// sets inactive and the second sets active.
				int n = MainActivity.listMainFavoriteEvents.size();
				for (int i = 0; i < n; i++) {
					if ((MainActivity.listMainFavoriteEvents.get(i).id == itemShoes.id)) {
						isFav = true;
						btnFavorite.setImageResource(R.drawable.ic_button_favorite_active);
						break;
					} else {
						isFav = false;
						btnFavorite.setImageResource(R.drawable.ic_button_favorite_inactive);
					}
				}
			} else {
				isFav = false;
				btnFavorite.setImageResource(R.drawable.ic_button_favorite_inactive);
			}

			// Both directions need a non-empty USERNAME in the "CURRENT_USER" preferences and a
			// live connection; without a login a dialog offers the sign-in screen instead.
			btnFavorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (isFav) {
						
						// USERNAME only decides whether the user counts as logged in; the server
						// requests themselves send USER_ID from the same file.
						SharedPreferences passengerInfo = getApplicationContext()
								.getSharedPreferences("CURRENT_USER",
										Context.MODE_PRIVATE);
						String USERNAME = passengerInfo.getString("USERNAME",
								null);
						if (USERNAME != null && !USERNAME.equals("")) {
							// Check for internet service is working or not
							if (isInternetAvailable()) {

								// Removing Item from Favorite list
								int n = MainActivity.listMainFavoriteEvents.size();
								// Removes the first entry with a matching id before the request is
								// sent; unfavoriteShoe adds itemShoes back if the server does not
								// confirm.
								for (int i = 0; i < n; i++) {
									if (MainActivity.listMainFavoriteEvents
											.get(i).id == itemShoes.id) {
										MainActivity.listMainFavoriteEvents
												.remove(i);
										break;
									}
								}
								// Non-cancelable, so the user cannot tap again until
								// unfavoriteShoe dismisses it in onPostExecute or in its offline
								// branch.
								pd = ProgressDialog.show(
										HypeActivityDetail.this, "",
										"Loading...", true, false);
								unfavoriteShoe();
							} else {
								Toast.makeText(getApplicationContext(),
										"Internet service not available",
										Toast.LENGTH_LONG).show();
							}
						} else {

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									HypeActivityDetail.this);
							alertDialog
									.setMessage("You must Login to mark Favourites");
							alertDialog.setPositiveButton("Login",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											// Opens Signin on top of this screen; returning keeps
											// this screen, so the user can tap the star again once
											// logged in.
											Intent i = new Intent(
													HypeActivityDetail.this,
													Signin.class);
											startActivity(i);
											dialog.dismiss();
											overridePendingTransition(
													R.anim.trans_left_in,
													R.anim.trans_left_out);
										}
									});
							// Setting Negative "Cancel" Button
							alertDialog.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							alertDialog.show();
						}
					} else {
						SharedPreferences passengerInfo = getApplicationContext()
								.getSharedPreferences("CURRENT_USER",
										Context.MODE_PRIVATE);
						String USERNAME = passengerInfo.getString("USERNAME",
								null);
						if (USERNAME != null && !USERNAME.equals("")) {

							// Check for internet service is working or not
							if (isInternetAvailable()) {
								// Adding Item to Favorite list
								MainActivity.listMainFavoriteEvents
										.add(itemShoes);
								// The item is added before the request so the shared list reflects
								// the tap at once; favoriteShoe removes it again unless the server
								// confirms.
								pd = ProgressDialog.show(
										HypeActivityDetail.this, "",
										"Loading...", true, false);
								favoriteShoe();
							} else {
								Toast.makeText(getApplicationContext(),
										"Internet service not available",
										Toast.LENGTH_LONG).show();
							}
						} else {
							// Same sign-in prompt as in the unfavourite branch.
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									HypeActivityDetail.this);
							alertDialog
									.setMessage("You must Login to mark Favourites");
							alertDialog.setPositiveButton("Login",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {

											Intent i = new Intent(
													HypeActivityDetail.this,
													Signin.class);
											startActivity(i);
											dialog.dismiss();
											overridePendingTransition(
													R.anim.trans_left_in,
													R.anim.trans_left_out);
										}
									});
							// Setting Negative "Cancel" Button
							alertDialog.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});

							alertDialog.show();
						}
					}
				}
			});

			// Routes through onBackPressed so the Twitter web view check and the exit animation
			// also apply to this button.
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// Set an OnChangeListener
			pagerShoesImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				// setOnPageChangeListener keeps a single listener, so this one replaces the
				// listener installed in initWidgets and its onPageScrolled no longer runs.
				@Override
				public void onPageSelected(int pos) {
					pageIndicator.notifyDataSetChanged();
				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});

			// Add event to calendar
			btnAddEventToCalendar.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("SimpleDateFormat")
				@Override
				public void onClick(View v) {
					// event_date must parse as MM/dd/yyyy; a parse failure, or no app handling the
					// intent, lands in the catch and shows a toast.
					try {
						// Convert string date to Millisecond from 1 January
						// 1970, 00:00:00
						SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

						Intent intent = new Intent(Intent.ACTION_EDIT);
						// Asks the calendar app to open an event editor. The end time is the
						// parsed midnight plus 24*60*60*1000 = 86,400,000 ms, so the event spans
						// one whole day in local time.
						intent.setType("vnd.android.cursor.item/event");
						intent.putExtra("beginTime",
								df.parse(itemShoes.event_date).getTime());
						intent.putExtra("endTime",
								df.parse(itemShoes.event_date).getTime()
										+ (24 * 60 * 60 * 1000));
						intent.putExtra("title", itemShoes.title);
						intent.putExtra("description", itemShoes.description);
						startActivity(intent);
						overridePendingTransition(R.anim.trans_left_in,
								R.anim.trans_left_out);
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(),
								"Error while adding event to calendar",
								Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
			});

			// SHARING ON TWITTER
			btnTwitter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Check for internet service is working or not
					if (isInternetAvailable()) {
						// The status text is built and sent to a web view screen; this handler
						// only checks connectivity first.
						postStatusOnTwitter();
					} else {
						Toast.makeText(getApplicationContext(),
								"Internet service not available",
								Toast.LENGTH_LONG).show();
					}
				}
			});

			// SHARING ON FACEBOOK
			btnFacebook.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Check for internet service is working or not
					if (isInternetAvailable()) {
						// The progress dialog is shown only when online; an offline tap does
						// nothing, with no toast. loginToFacebookAndPost dismisses the dialog on
						// every outcome.
						pd = ProgressDialog.show(HypeActivityDetail.this, "",
								"Sharing...", true, false);
						loginToFacebookAndPost();
					}
				}
			});

			// SHARING ON INSTAGRAM
			btnInstagram.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					try {

						// Instagram needs a local file, so the master image is downloaded, decoded
						// and written as a JPEG at quality 95 to a temp file on external storage;
						// createTempFile adds a unique part to the name. Any failure is only
						// printed.
						if (isInstagramInstalled()) {

							File mediaStorageDir = Environment
									.getExternalStorageDirectory();
							File myFile = File.createTempFile(
									"temp_instagram_ShoeDrop", ".jpg",
									mediaStorageDir);
							FileOutputStream fOut = new FileOutputStream(myFile);
							URL url = new URL(itemShoes.master_image);
							InputStream picin = url.openStream();
							Bitmap bitmap = BitmapFactory
									.decodeStream(picin);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
							Log.i("asds", myFile.length() + "," + myFile.getAbsolutePath());
							fOut.flush();
							fOut.close();
							bitmap.recycle();

							// Setting the package sends the image straight to Instagram without a
							// chooser; the temp file is passed as a file URI.
							Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							shareIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(myFile));
							shareIntent.setPackage("com.instagram.android");
							startActivity(shareIntent);
							overridePendingTransition(R.anim.trans_left_in,
									R.anim.trans_left_out);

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

			// Share by SMS
			btnChat.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same text as the email body: title, release date and price.
					String message = itemShoes.title + " release on "
							+ itemShoes.event_date + " for $" + itemShoes.price
							+ " via http://shoedrop.example";
					try {
						/************ USING BY SMS ************/
						Intent sendIntent = new Intent(Intent.ACTION_VIEW);
						sendIntent.putExtra("sms_body", message);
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

			// Share by Email
			btnEmail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String bodyText = itemShoes.title + " release on "
							+ itemShoes.event_date + " for $" + itemShoes.price
							+ " via http://shoedrop.example";
					try {
						// Downloads the master image to a temp JPEG exactly as the Instagram
						// handler does, then attaches it with a subject and body and lets the user
						// choose an app. Any failure is only printed, with no toast.
						File mediaStorageDir = Environment
								.getExternalStorageDirectory();
						File myFile = File.createTempFile(
								"temp_email_ShoeDrop", ".jpg",
								mediaStorageDir);
						FileOutputStream fOut = new FileOutputStream(myFile);
						URL url = new URL(itemShoes.master_image);
						InputStream picin = url.openStream();
						Bitmap bitmap = BitmapFactory
								.decodeStream(picin);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
						Log.i("asds", myFile.length() + "," + myFile.getAbsolutePath());
						fOut.flush();
						fOut.close();
						bitmap.recycle();

						final Intent emailIntent = new Intent(
								Intent.ACTION_SEND);
						emailIntent.setType("text/html");
						emailIntent.putExtra(Intent.EXTRA_SUBJECT,
								itemShoes.title + " release on "
										+ itemShoes.event_date);
						emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText);
						emailIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(myFile));
						HypeActivityDetail.this.startActivity(Intent
								.createChooser(emailIntent, "Send E-mail using"));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// FACEBOOK POSTING
	public void loginToFacebookAndPost() {

		// Authorizes with the publish_stream permission; onComplete then posts kof_link to the
		// user's feed with the current access token. Every listener path dismisses pd, so the
		// dialog shown by the Facebook button never stays up.
		Cons.fb.authorize(this, new String[] { "publish_stream" },
				GlobalUrl.facebook_arg, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {

						try {
							Bundle parameters = new Bundle();

							parameters.putString("link", itemShoes.kof_link);
							parameters.putString("access_token",
									Cons.fb.getAccessToken());
							String string = Cons.fb.request("me/feed",
									parameters, "POST");
							// An OAuthException in the response is only printed; the coin request
							// below still follows.
							if (string.indexOf("OAuthException") > -1) {
								System.out.println("OAuthException:");
							}

							// Run on the UI thread because addCoinsAfterSharing shows toasts and
							// starts an AsyncTask, and pd belongs to the UI.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									addCoinsAfterSharing("facebook");
									pd.dismiss();
								}
							});

						} catch (Exception error) {
							System.out
									.println(getClass() + "PostTofacebook :: "
											+ error);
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

	/**
	 * Reads USER_ID from "CURRENT_USER". When it is set and a connection exists, a background POST
	 * asks the server for the sharing reward of the given type, and a "success" of "1" stores the
	 * new total under COINS in "COIN_MANAGE". Without a USER_ID only the plain shared toast
	 * appears.
	 */
	public void addCoinsAfterSharing(final String type) {
		SharedPreferences selectedRoutes = getApplicationContext()
				.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);

		final String user_id = selectedRoutes.getString("USER_ID", null);

		if (user_id != null && !user_id.equals("")) {

			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {

					/************ Make Post Call To Web Server ***********/

					JSONObject finalResult = null;
					BufferedReader reader = null;
					// Send data
					try {
						// Defined URL where to send data
						HttpClient httpClient = new DefaultHttpClient();
						// user_id and type go into the query string as they are, and the POST
						// carries no body.
						String url = GlobalUrl.globalurl
								+ "api/Registration/Getsocialsharingcoin?user_id="
								+ user_id + "&type=" + type;

						HttpPost httpPost = new HttpPost(url);

						Log.i("URL", url);

						// Execute HTTP Post Request
						HttpResponse response = httpClient.execute(httpPost);

						// Get the Response
						reader = new BufferedReader(new InputStreamReader(
								response.getEntity().getContent(), "UTF-8"));

						// Only the first line of the response is parsed, so the server must return
						// the whole JSON object on one line.
						String json = reader.readLine();

						JSONTokener tokener = new JSONTokener(json);
						finalResult = new JSONObject(tokener);
						Log.i("Response", finalResult.toString() + "");

					} catch (ClientProtocolException e) {
						Log.i("Exception", "ClientProtocolException : "
								+ e.getMessage());
					} catch (IOException e) {
						Log.i("Exception", "IOException : " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Exception", "Http Response : " + e.getMessage());
					}

					// Stays null on any failure, and onPostExecute then does nothing.
					return finalResult;

				}

				@Override
				protected void onPostExecute(JSONObject finalResult) {
					if (finalResult != null) {
						if (finalResult.has("success")) {
							try {
								// "success" is compared as a string, so "1" and "0" are the only
								// values handled; anything else shows no message.
								if (finalResult.getString("success").equals("1")) {
									SharedPreferences sharedPreferencesCoin = getApplicationContext()
											.getSharedPreferences("COIN_MANAGE",
													Context.MODE_PRIVATE);
									SharedPreferences.Editor editorSP = sharedPreferencesCoin
											.edit();
									// The new coin total is committed before the toast is built.
									// If "facebookcoin" is absent, getString throws, the catch
									// below ends the handling and no toast appears, though the
									// total is already stored.
									editorSP.putString("COINS",
											finalResult.getString("coin"));
									editorSP.commit();
									if (finalResult.getString("facebookcoin") != null) {
										Toast.makeText(
												HypeActivityDetail.this,
												"You have earned "
														+ finalResult
																.getString("facebookcoin")
														+ " Sneaker Coins for sharing on Facebook",
												Toast.LENGTH_SHORT).show();
									} else if (finalResult
											.getString("twittercoin") != null) {
										Toast.makeText(
												HypeActivityDetail.this,
												"You have earned "
														+ finalResult
																.getString("twittercoin")
														+ " Sneaker Coins for sharing on Twitter",
												Toast.LENGTH_SHORT).show();
									}
								}else if(finalResult.getString("success").equals("0")){
									// A "0" from the server still counts as shared, only without a
									// reward.
									Toast.makeText(HypeActivityDetail.this,
											"Shared on facebook.",
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};

			if (isInternetAvailable()) {
				AddCoinsAfterSharing.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Internet service not available", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			// Users who are not logged in get only this confirmation; no coin request is made.
			Toast.makeText(HypeActivityDetail.this, "Shared on facebook.",
					Toast.LENGTH_SHORT).show();
		}

	}

	// TASK FOR FAVORITE THE SHOES
	@SuppressLint("SimpleDateFormat")
	private void favoriteShoe() {

		// Posts the full item record through getJSONFromUrl(url). onPostExecute reads "success" as
		// an integer; a missing key leaves 0 and shows the retry toast.
		AsyncTask<Void, Void, JSONObject> favoriteshoeAsync = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {

				/************ Make Post Call To Web Server ***********/
				JSONObject json = null;
				try {

					json = getJSONFromUrl(GlobalUrl.globalurl
							+ "api/Registration/favroutieslist");

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}

				return json;

			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (json != null) {
					int success = 0;

					try {
						success = Integer.parseInt(json.getString("success"));
					} catch (JSONException e) {

						e.printStackTrace();
					}
					if (success == 1) {
						isFav = true;
						btnFavorite
								.setImageResource(R.drawable.ic_button_favorite_active);

						// SEND EVENT TO GOOGLE ANALYTICS
						EasyTracker.getInstance(HypeActivityDetail.this)
								.activityStart(HypeActivityDetail.this);
						Tracker myTracker = GoogleAnalytics.getInstance(
								HypeActivityDetail.this).getTracker(
								Cons.googleAnalyticsTrackerid);
						myTracker.set("&cd", "Favorited: " + itemShoes.title);
						myTracker.send(MapBuilder.createAppView().build());
					} else if (success == 0) {
						Toast.makeText(HypeActivityDetail.this,
								"Error updating. Try Again!", Toast.LENGTH_LONG)
								.show();
					}

				}
				// The list entry added before the request is taken back unless it succeeded.
				if (!isFav) {
					// remove(Object) drops the first entry equal to itemShoes, which is the object
					// the click handler added.
					MainActivity.listMainFavoriteEvents.remove(itemShoes);
				}
				pd.dismiss();
			}
		};

		// Offline, onPostExecute never runs, so the optimistic add is undone and pd dismissed
		// here.
		if (isInternetAvailable()) {
			favoriteshoeAsync.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG)
					.show();
			MainActivity.listMainFavoriteEvents.remove(itemShoes);
			pd.dismiss();
		}
	}

	// TASK FOR UnFAVORITE THE SHOES
	@SuppressLint("SimpleDateFormat")
	private void unfavoriteShoe() {

		// Sends only the user and item ids through the two-argument getJSONFromUrl; onPostExecute
		// mirrors favoriteShoe with the roles of add and remove swapped.
		AsyncTask<Void, Void, JSONObject> favoriteshoeAsync = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {

				/************ Make Post Call To Web Server ***********/
				JSONObject json = null;
				try {

					json = getJSONFromUrl(String.valueOf(itemShoes.id),
							GlobalUrl.globalurl
									+ "api/Registration/unfavroutieslist");

				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}

				return json;

			}

			@Override
			protected void onPostExecute(JSONObject json) {
				if (json != null) {
					int success = 0;

					try {
						success = Integer.parseInt(json.getString("success"));
					} catch (JSONException e) {

						e.printStackTrace();
					}
					if (success == 1) {
						isFav = false;
						btnFavorite
								.setImageResource(R.drawable.ic_button_favorite_inactive);

						// SEND EVENT TO GOOGLE ANALYTICS
						EasyTracker.getInstance(HypeActivityDetail.this)
								.activityStart(HypeActivityDetail.this);
						Tracker myTracker = GoogleAnalytics.getInstance(
								HypeActivityDetail.this).getTracker(
								Cons.googleAnalyticsTrackerid);
						myTracker.set("&cd", "Unfavorited: " + itemShoes.title);
						myTracker.send(MapBuilder.createAppView().build());
					} else if (success == 0) {
						Toast.makeText(HypeActivityDetail.this,
								"Error updating. Try Again!", Toast.LENGTH_LONG)
								.show();
					}

				}
				// The list entry removed before the request is put back unless it succeeded.
				if (isFav) {
					MainActivity.listMainFavoriteEvents.add(itemShoes);
				}
				pd.dismiss();
			}
		};

		if (isInternetAvailable()) {
			favoriteshoeAsync.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG)
					.show();
			// Offline, the entry removed by the click handler is put back here, since
			// onPostExecute will not run.
			MainActivity.listMainFavoriteEvents.add(itemShoes);
			pd.dismiss();
		}
	}

	// function get json from url
	// by making HTTP POST request
	static InputStream is = null;
	/**
	 * Shared by both getJSONFromUrl overloads and reset at the start of each call; both callers
	 * here run them inside doInBackground.
	 */
	static JSONObject jObj = null;
	static String json = "";

	/**
	 * Wraps {"user_id", "shoes_id"} in an array under "data" and sends that JSON text as the form
	 * field "data". Returns the parsed reply, or null when the request, read or parse fails.
	 */
	public JSONObject getJSONFromUrl(String shoesid, String url) {
		is = null;
		json = "";
		jObj = null;

		// Making HTTP request
		try {
			SharedPreferences selectedRoutes = getApplicationContext()
					.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
			// A null USER_ID is left out of the JSON object, because org.json's put removes a key
			// whose value is null.
			final String user_id = selectedRoutes.getString("USER_ID", null);
			// defaultHttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			/************ CREATING JSON DATA ************/

			JSONObject parent = new JSONObject();
			JSONArray jsonArray = new JSONArray();

			try {
				JSONObject json = new JSONObject();

				json.put("user_id", user_id);
				json.put("shoes_id", shoesid);

				jsonArray.put(json);

				parent.put("data", jsonArray);
			} catch (Exception e) {

			}
			pairs.add(new BasicNameValuePair("data", parent.toString()));

			httpPost.setHeader("Content-type", "application/json");

			httpPost.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			// Reads the body as ISO-8859-1, one line at a time, appending a newline after each. If
			// the request failed, is is null, the reader throws, the catch logs it and json stays
			// "".
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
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

		// try parse the string to a JSON object
		try {
			// An empty or non-JSON body throws here, so jObj stays null and the caller gets null.
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		// return JSON object
		return jObj;

	}

	/**
	 * Sends the whole item as one record with isFav fixed to "1", wrapped as {"data":[{...}]} in
	 * the form field "data"; the reply is read and parsed as in the other overload.
	 */
	public JSONObject getJSONFromUrl(String url) {
		is = null;
		json = "";
		jObj = null;

		// Making HTTP request
		try {
			SharedPreferences selectedRoutes = getApplicationContext()
					.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
			final String user_id = selectedRoutes.getString("USER_ID", null);
			// defaultHttpClient
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			try {
				JSONObject parent = new JSONObject();
				JSONArray jsonArray = new JSONArray();

				JSONObject json = new JSONObject();
				json.put("kof_link", itemShoes.kof_link);
				json.put("type", itemShoes.type);
				json.put("description", itemShoes.description);
				json.put("shoes_price", itemShoes.price);
				json.put("isFav", "1");
				json.put("shoes_id", String.valueOf(itemShoes.id));
				// listImages as a list string loses its brackets and spaces, so [a, b] becomes
				// "a,b"; any space inside an image URL is removed as well.
				json.put("images", itemShoes.listImages.toString().replace("[", "")
						.replace("]", "").replace(" ", ""));
				json.put("style", itemShoes.style);
				json.put("shoes_name", itemShoes.title);
				json.put("master_image", itemShoes.master_image);
				json.put("event_date", itemShoes.event_date);
				json.put("thumb", itemShoes.thumb_ipad_master_image);
				json.put("kxf_link", itemShoes.kxf_link);
				json.put("user_id", user_id);

				jsonArray.put(json);

				parent.put("data", jsonArray);

				Log.i("JSON DATA", parent.toString());
				// The pair is added inside the try, so if any put fails the request goes out with
				// an empty form.
				pairs.add(new BasicNameValuePair("data", parent.toString()));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			httpPost.setHeader("Content-type", "application/json");

			httpPost.setEntity(new UrlEncodedFormEntity(pairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			is = httpEntity.getContent();

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is,
					"iso-8859-1"), 8);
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

		// try parse the string to a JSON object
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing data " + e.toString());
		}

		// return JSON object
		return jObj;

	}

	/**
	 * Must run after setContentView; it binds every widget field used later in onCreate and sets
	 * up the pager's touch handling.
	 */
	private void initWidgets() {

		layoutShoesMoreInfo = (TableRow) findViewById(R.id.layoutShoesMoreInfo);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnFavorite = (ImageButton) findViewById(R.id.btnFavorite);
		pagerShoesImages = (ViewPager) findViewById(R.id.pagerShoesImages);
		pageIndicator = (SimpleViewPagerIndicator) findViewById(R.id.pageIndicator);
		btnAddEventToCalendar = (ImageButton) findViewById(R.id.btnAddEventToCalendar);
		txtShoesPrice = (TextView) findViewById(R.id.txtShoesPrice);
		txtShoesName = (TextView) findViewById(R.id.txtShoesName);
		txtShoesColorWay = (TextView) findViewById(R.id.txtShoesColorWay);
		txtShoesBrand = (TextView) findViewById(R.id.txtShoesBrand);
		txtEventDate = (TextView) findViewById(R.id.txtEventDate);
		txtShoesMoreInfo = (TextView) findViewById(R.id.txtShoesMoreInfo);
		txtShoesDescription = (ScrollingTextView) findViewById(R.id.txtShoesDescription);
		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
		btnInstagram = (ImageButton) findViewById(R.id.btnInstagram);
		btnEmail = (ImageButton) findViewById(R.id.btnEmail);
		btnChat = (ImageButton) findViewById(R.id.btnChat);
		sv = (ScrollView) findViewById(R.id.scrollView);
		// Posted so the scroll runs after layout, which makes the screen open at the top even when
		// a child takes focus further down.
		sv.post(new Runnable() {
			public void run() {
				sv.scrollTo(0, 0);
			}
		});
		// Touching the pager stops the ScrollView from intercepting the gesture, so horizontal
		// swipes reach the pager. Returning false still lets the pager handle the touch itself.
		pagerShoesImages.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
		// Replaced by the listener set later in onCreate, since the pager keeps only one such
		// listener.
		pagerShoesImages.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Disallow the touch request for parent scroll on touch of
				// child view
				pagerShoesImages.requestDisallowInterceptTouchEvent(true);

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	/**
	 * Method to check instagram is installed or not
	 */
	private boolean isInstagramInstalled() {

		// getApplicationInfo throws NameNotFoundException when the Instagram package is absent,
		// which turns into false.
		PackageManager pm = getPackageManager();
		boolean app_installed = false;
		try {
			pm.getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null network info, meaning no active network, gives false before isConnected is
		// called.
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()
				&& cm.getActiveNetworkInfo().isAvailable();
	}

	public void logoutProc() {

		SharedPreferences sharedPreferences = getApplicationContext()
				.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
		// The login type is read before the clear below erases it; both preference files and the
		// shared favourites list are emptied.
		String login_type = sharedPreferences.getString("LOGINTYPE", null);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();
		editor.commit();
		SharedPreferences sharedPreferencesCoin = getApplicationContext()
				.getSharedPreferences("COIN_MANAGE", Context.MODE_PRIVATE);
		SharedPreferences.Editor editorCoin = sharedPreferencesCoin.edit();
		editorCoin.clear();
		editorCoin.commit();

		MainActivity.listMainFavoriteEvents.clear();

		if (Integer.parseInt(login_type) == 1) {
		} else if (Integer.parseInt(login_type) == 2) {
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Falls back to the current field value when the bundle has no entry for the key.
		pendingRequest = savedInstanceState.getBoolean(
				PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	/**
	 * Bundle key used by onSaveInstanceState and onRestoreInstanceState for pendingRequest.
	 */
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";

	/************************* TWITTER *****************************/

	private void postStatusOnTwitter() {

		/* Posting to Twitter into webview */
		String bodyText = itemShoes.title + " release on "
				+ itemShoes.event_date + " for $" + itemShoes.price
				+ " via @ShoeDrop #ShoeDropApp";
		// Only hands the status text and master_ipad_image to TwitterWebviewActivity; the posting
		// happens on that screen.
		Intent i = new Intent(this, TwitterWebviewActivity.class);
		i.putExtra("STATUS", bodyText);
		i.putExtra("URL", itemShoes.master_ipad_image);
		startActivity(i);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// When the Twitter web view in this layout is showing, back hides it and its container
		// instead of leaving the screen. The exit animation is applied in both cases.
		if (findViewById(R.id.webView1) != null
				&& findViewById(R.id.webView1).getVisibility() == View.VISIBLE) {
			findViewById(R.id.webView1).setVisibility(View.GONE);
			findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
		
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	public void OnResume() {
		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(HypeActivityDetail.this).activityStart(
				HypeActivityDetail.this);
		Tracker myTracker = GoogleAnalytics.getInstance(HypeActivityDetail.this)
				.getTracker(Cons.googleAnalyticsTrackerid);
		// Keep the item chosen in onCreate; only fall back to the upcoming list
		if (itemShoes == null) {
			// onStart runs after onCreate, so this fallback applies only when onCreate set no
			// item, as when offline or with an unknown "from". It tries the upcoming lists; if
			// both are empty itemShoes stays null and no screen view is sent.
			seletectedPosition = getIntent().getIntExtra("position", 0);
			if (HypeActivity.listUpcoming.size() != 0) {
				itemShoes = HypeActivity.listUpcoming.get(seletectedPosition);
			} else if (Hype.listUpcoming.size() != 0) {
				itemShoes = Hype.listUpcoming.get(seletectedPosition);
			}
		}
		if (itemShoes != null) {
			// The screen name carries the item title, so each viewed item is reported separately.
			myTracker.set("&cd", "HT Details: " + itemShoes.title);
			myTracker.send(MapBuilder.createAppView().build());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the activityStart call in onStart.
		EasyTracker.getInstance(this).activityStop(this);

	}

	/**
	 * ViewPager custom Adapter
	 * 
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Set in onCreate before the adapter is attached.
			return NUM_AWESOME_VIEWS;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			// Page 0 shows thumb_ipad_master_image and page p shows listImages.get(p - 1), so page
			// 2 shows the second gallery image. AQuery loads the image with its memory and file
			// caches turned off and shows the progress view while it loads.
			View view = View.inflate(HypeActivityDetail.this,
					R.layout.item_viewpager, null);
			AQuery aq = new AQuery(view);
			ImageView imgShoes = (ImageView) view.findViewById(R.id.imgShoes);
			try {
				if (position == 0) {
					aq.id(imgShoes)
							.progress(R.id.progress)
							.image(itemShoes.thumb_ipad_master_image, false,
									false);
				} else {

					aq.id(imgShoes)
							.progress(R.id.progress)
							.image(itemShoes.listImages.get(position - 1),
									false, false);
				}
				// Added only when the load call does not throw; on failure the view is still
				// returned but never attached.
				collection.addView(view, 0);
			} catch (Exception e) {

			}

			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// The cast needs the root of item_viewpager to be a LinearLayout.
			collection.removeView((LinearLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so identity is enough to match them.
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
			// Returns no state, so pages are rebuilt from itemShoes after a restore.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

	}
}
