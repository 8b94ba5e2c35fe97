/*
 * Shows one sneaker release, chosen by position from one of two shared static lists, with an image
 * pager, text details and buttons to buy, favourite, share and add a calendar event. onCreate
 * resolves the item, binds views through initWidgets and wires the click listeners; onStart
 * resolves it again for an analytics screen view, and onResume re-syncs the favourite icon with
 * MainActivity.listMainFavoriteEvents. Favouriting edits that shared list at once, then posts to
 * the server from an AsyncTask through a getJSONFromUrl overload, and the reply sets isFav and the
 * icon. Downloads and requests run off the main thread and report back through onPostExecute or
 * runOnUiThread.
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
import android.content.SharedPreferences.Editor;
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.nornevik.android.fragments.Favorite;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;
import com.nornevik.android.pageindicator.ScrollingTextView;
import com.nornevik.android.pageindicator.SimpleViewPagerIndicator;
import com.nornevik.ui.BuyDialog;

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
 * View fields stay null until initWidgets runs, which happens only when onCreate finds a
 * connection; itemShoes is set in both onCreate and onStart from the same intent extras.
 */
@SuppressWarnings("deprecation")
public class ShoesDetailsActivity extends Activity {

	ScrollingTextView txtShoesDescription;

	TextView txtShoesPrice;

	TextView txtShoesName;

	TextView txtShoesColorWay;
	TextView txtShoesBrand;
	TextView txtEventDate;
	TextView txtShoesMoreInfo;

	ImageButton btnBack;
	ImageButton btnFacebook;
	ImageButton btnTwitter;
	ImageButton btnFavorite;

	ViewPager pagerShoesImages;

	SimpleViewPagerIndicator pageIndicator;

	ScrollView sv;

	/**
	 * The release on screen; every listener reads it at click time, so it must be set before any
	 * button is used.
	 */
	ItemShoes itemShoes;

	/**
	 * Carried across configuration changes by onSaveInstanceState and onRestoreInstanceState under
	 * PENDING_REQUEST_BUNDLE_KEY.
	 */
	boolean pendingRequest;
	ImageButton btnAddEventToCalendar, btnInstagram;

	ImageButton btnChat, btnEmail;

	TableRow layoutShoesMoreInfo;

	Button buttonbuy;

	/**
	 * Page count for the image pager: the extra images plus one for the main image. Being static,
	 * it holds the value written by whichever instance of this activity ran onCreate last.
	 */
	private static int NUM_AWESOME_VIEWS;

	/**
	 * Mirrors whether itemShoes is in MainActivity.listMainFavoriteEvents; the favourite click
	 * uses it to choose between adding and removing.
	 */
	boolean isFav = false;

	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";

	/**
	 * Static progress dialog shared by the favourite and Facebook flows; each flow shows it before
	 * starting and its completion callbacks dismiss it.
	 */
	static ProgressDialog pd;
	ConnectionDetector cd;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Index into the source list, taken from the position extra with a default of 0.
	 */
	int seletectedPosition;

	/**
	 * Without a connection only an alert is shown and no layout is set, so every view field stays
	 * null. Otherwise the item is resolved, views filled and listeners wired inside one try; any
	 * exception there, such as a position outside the source list or a null show_buy or kof_link,
	 * is printed and the activity finishes.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lifts every StrictMode thread check on API levels above 9, so blocking calls made on the
		// main thread are neither reported nor stopped by the policy.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		cd = new ConnectionDetector(getApplicationContext());

		if (!cd.isConnectingToInternet()) {
			alert.showAlertDialog(ShoesDetailsActivity.this,
					"Internet Connection Error",
					"Please connect to working Internet connection", false);
		

		} else {
			setContentView(R.layout.activity_shoes_details);
			initWidgets();
			try {
				// The presence of the from extra, whatever its value, selects the favourites list
				// instead of the release list; both branches read position with a default of 0.
				if (this.getIntent().hasExtra("from")) {
					seletectedPosition = this.getIntent().getIntExtra(
							"position", 0);
					itemShoes = Favorite.listFavoriteEvents
							.get(seletectedPosition);
					// Hidden here for favourites, but the show_buy check below runs for both
					// sources and sets the final visibility.
					buttonbuy.setVisibility(View.GONE);

				} else {
					seletectedPosition = this.getIntent().getIntExtra(
							"position", 0);
					Log.i("ShoesDetailsActivity",
							"selected pos:" + seletectedPosition);
					itemShoes = Release.listShoes.get(seletectedPosition);
					buttonbuy.setVisibility(View.VISIBLE);

				}

				// Page 0 shows master_ipad_image and pages 1 to n show listImages; for example
				// three extra images give four pages.
				NUM_AWESOME_VIEWS = itemShoes.listImages.size() + 1;

				txtShoesPrice.setText("$" + itemShoes.price);
				txtShoesName.setText(itemShoes.title);
				txtShoesColorWay.setText(itemShoes.style);
				txtShoesBrand.setText(itemShoes.type);
				txtEventDate.setText(itemShoes.event_date);

				// The string "0" hides the buy button; any other value shows it.
				if (itemShoes.show_buy.equals("0")) {
					buttonbuy.setVisibility(View.GONE);

				} else {
					buttonbuy.setVisibility(View.VISIBLE);

				}

				// An empty link hides the whole more-info row; otherwise tapping the text opens
				// the link through an ACTION_VIEW intent.
				if (itemShoes.kof_link.equals("")
						|| !(itemShoes.kof_link.length() > 0)) {
					layoutShoesMoreInfo.setVisibility(View.GONE);

				} else {
					txtShoesMoreInfo.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent browserIntent = new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(itemShoes.kof_link));
							startActivity(browserIntent);
							overridePendingTransition(R.anim.trans_left_in,
									R.anim.trans_left_out);
						}
					});
				}
				// ScrollingMovementMethod lets the description scroll inside its own view.
				txtShoesDescription
						.setMovementMethod(new ScrollingMovementMethod());
				txtShoesDescription.setText(itemShoes.description);

				// The adapter reads NUM_AWESOME_VIEWS and itemShoes, so both must be set before it
				// is attached.
				mViewPagerAdapter = new ImagePagerAdapter();
				pagerShoesImages.setAdapter(mViewPagerAdapter);
				pagerShoesImages.setCurrentItem(0, true);

				pageIndicator.setViewPager(pagerShoesImages);
				pageIndicator.notifyDataSetChanged();
			
				// Computes a SHA digest of each signing certificate of this package and logs it in
				// Base64; lookup and algorithm failures are swallowed and leave the screen
				// untouched.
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
				
				// Sets the favourite state by id: the loop stops at the first match with the
				// active icon, and each earlier miss sets the inactive one. For list ids 4 and 7
				// and an item id of 7, the first pass sets inactive and the second sets active and
				// breaks.
				if (MainActivity.listMainFavoriteEvents.size() > 0) {
					int n = MainActivity.listMainFavoriteEvents.size();
					for (int i = 0; i < n; i++) {
						if (MainActivity.listMainFavoriteEvents.get(i).id == itemShoes.id) {
							isFav = true;
							btnFavorite
									.setImageResource(R.drawable.ic_button_favorite_active);
							break;
						} else {
							isFav = false;
							btnFavorite
									.setImageResource(R.drawable.ic_button_favorite_inactive);
						}
					}
				} else {
					isFav = false;
					btnFavorite
							.setImageResource(R.drawable.ic_button_favorite_inactive);
				}

				// A missing or empty USERNAME in CURRENT_USER shows a login prompt instead of
				// changing anything; a logged-in user toggles the favourite.
				btnFavorite.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						SharedPreferences current_user = getApplicationContext()
								.getSharedPreferences("CURRENT_USER",
										Context.MODE_PRIVATE);
						String username = current_user.getString(
								"USERNAME", null);
						if (username == null || username.equals("")) {
							AlertDialog.Builder alertDialog = new AlertDialog.Builder(
									ShoesDetailsActivity.this);

							// Setting Dialog Message
							alertDialog
									.setMessage("You must Login to mark Favourites");
							// Login opens Signin; the favourite is not changed, and onResume
							// re-reads the shared list when this screen returns.
							alertDialog.setPositiveButton("Login",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Intent i = new Intent(
													ShoesDetailsActivity.this,
													Signin.class);
											startActivity(i);
											dialog.dismiss();
											overridePendingTransition(
													R.anim.trans_left_in,
													R.anim.trans_left_out);
										}
									});

							alertDialog.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();

										}
									});

							// Showing Alert Message
							alertDialog.show();
						} else {

							// Removes the first entry with the same id from the shared list before
							// the server call; unfavoriteShoe then posts the change, and its reply
							// sets the icon and isFav.
							if (isFav) {
								if (isInternetAvailable()) {
									pd = ProgressDialog.show(
											ShoesDetailsActivity.this, "",
											"Loading...", true, false);

									int n = MainActivity.listMainFavoriteEvents
											.size();
									for (int i = 0; i < n; i++) {
										if (MainActivity.listMainFavoriteEvents
												.get(i).id == itemShoes.id) {
											MainActivity.listMainFavoriteEvents
													.remove(i);
											break;
										}
									}

									unfavoriteShoe();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Internet service not available",
											Toast.LENGTH_LONG).show();
								}
							} else {
								if (isInternetAvailable()) {
									pd = ProgressDialog.show(
											ShoesDetailsActivity.this, "",
											"Loading...", true, false);
									// Added to the shared list before the server replies;
									// favoriteShoe then posts the change and sets the icon on
									// success.
									MainActivity.listMainFavoriteEvents
											.add(itemShoes);
									favoriteShoe();
								} else {
									Toast.makeText(
											getApplicationContext(),
											"Internet service not available",
											Toast.LENGTH_LONG).show();
								}
							}
						}
					}
				});

				btnBack.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						onBackPressed();
					}
				});

				// Opens BuyDialog with the two buy links and the title as extras.
				buttonbuy.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent i = new Intent(getApplicationContext(),
								BuyDialog.class);
						i.putExtra("kixify", itemShoes.kixify_buy);
						i.putExtra("ebay", itemShoes.ebay_buy);
						i.putExtra("title", itemShoes.title);
						startActivity(i);
						overridePendingTransition(R.anim.push_up_in,
								R.anim.push_up_out);
					}
				});

				// ViewPager keeps one page-change listener, so this replaces the one set in
				// initWidgets; the touch listener there is what still asks parents not to
				// intercept swipes.
				pagerShoesImages
						.setOnPageChangeListener(new OnPageChangeListener() {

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

				// Parses event_date as MM/dd/yyyy into local midnight and makes the event end
				// 86,400,000 ms later, a full day. A date that does not parse throws, and the
				// catch shows a toast.
				btnAddEventToCalendar.setOnClickListener(new OnClickListener() {

					@SuppressLint("SimpleDateFormat")
					@Override
					public void onClick(View v) {
						try {
							SimpleDateFormat sdf = new SimpleDateFormat(
									"MM/dd/yyyy");
							Intent intent = new Intent(Intent.ACTION_EDIT);
							intent.setType("vnd.android.cursor.item/event");
							intent.putExtra("beginTime", sdf.parse(
									itemShoes.event_date).getTime());
							intent.putExtra("endTime",
									sdf.parse(itemShoes.event_date).getTime()
											+ (24 * 60 * 60 * 1000)
											);
							intent.putExtra("title", itemShoes.title);
							intent.putExtra("description",
									itemShoes.description);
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

				// Connectivity is checked here; postStatusOnTwitter only builds the status and
				// hands it to TwitterWebviewActivity.
				btnTwitter.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isInternetAvailable()) {
							postStatusOnTwitter();
						} else {
							Toast.makeText(getApplicationContext(),
									"Internet service not available",
									Toast.LENGTH_LONG).show();
						}
					}
				});

				// The Sharing progress dialog is shown before login so each callback in
				// loginToFacebookAndPost can dismiss it.
				btnFacebook.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isInternetAvailable()) {
							pd = ProgressDialog.show(ShoesDetailsActivity.this,
									"", "Sharing...", true, false);
							loginToFacebookAndPost();
						} else {
							Toast.makeText(getApplicationContext(),
									"Internet service not available",
									Toast.LENGTH_LONG).show();
						}
					}
				});

				// The image is shared as a file URI, so a background thread downloads
				// thumb_ipad_master_image, writes it as a JPEG at quality 95 to a temp file in
				// external storage, then starts ACTION_SEND aimed at the Instagram package back on
				// the UI thread. Failures inside the thread are only printed.
				btnInstagram.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							if (isInstagramInstalled()) {
								new Thread(new Runnable() {
								@Override
								public void run() {
								try {
								File outputDir = Environment
										.getExternalStorageDirectory();
								// createTempFile adds a unique part to the name, so each share
								// writes a new file.
								final File tempFile = File.createTempFile(
										"temp_instagram_SneakerReleases", ".jpg",
										outputDir);
								FileOutputStream fOut = new FileOutputStream(
										tempFile);
								URL url = new URL(
										itemShoes.thumb_ipad_master_image);
								InputStream picin = url.openStream();
								// decodeStream returns null for data it cannot decode; compress
								// then throws and the catch below only prints it.
								Bitmap bitmap = BitmapFactory
										.decodeStream(picin);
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

								Intent shareIntent = new Intent();
								shareIntent.setAction(Intent.ACTION_SEND);
								shareIntent.setType("image/*");
								shareIntent.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(tempFile));
								shareIntent
										.setPackage("com.instagram.android");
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

				// Builds the same share text as the other buttons and opens the messaging app with
				// it as sms_body; a missing handler ends in the toast.
				btnChat.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String str = itemShoes.title + " release on "
								+ itemShoes.event_date + " for $"
								+ itemShoes.price
								+ " via http://sneakerreleases.example";

						try {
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

				// Downloads master_image the same way as the Instagram share, then offers a
				// chooser for an email with title and date as subject, the share text as body and
				// the JPEG attached.
				btnEmail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						final String str = itemShoes.title + " release on "
								+ itemShoes.event_date + " for $"
								+ itemShoes.price
								+ " via http://sneakerreleases.example";

						new Thread(new Runnable() {
						@Override
						public void run() {
						try {
							File outputDir = Environment
									.getExternalStorageDirectory();
							final File tempFile = File.createTempFile(
									"temp_email_SneakerReleases", ".jpg", outputDir);
							FileOutputStream fOut = new FileOutputStream(
									tempFile);
							URL url = new URL(itemShoes.master_image);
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

							final Intent emailIntent = new Intent(
									android.content.Intent.ACTION_SEND);
							emailIntent.setType("text/html");
							emailIntent
									.putExtra(
											android.content.Intent.EXTRA_SUBJECT,
											itemShoes.title + " release on "
													+ itemShoes.event_date);
							emailIntent.putExtra(
									android.content.Intent.EXTRA_TEXT, str);
							emailIntent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(tempFile));
							startActivity(Intent.createChooser(emailIntent,
									"Send E-mail using"));
							}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
						}
						}).start();
					}
				});
			} catch (Exception e) {
				// Reached by any failure in the setup above; finishing closes the half-filled
				// screen.
				e.printStackTrace();

				finish();
			}
		}
	}

	/**
	 * Calls authorize on Cons.fb with the publish_stream permission and GlobalUrl.facebook_arg. On
	 * completion it posts kof_link with the access token to me/feed and, back on the UI thread,
	 * claims share coins and dismisses the progress dialog. Cancel and both error callbacks only
	 * print and dismiss it.
	 */
	public void loginToFacebookAndPost() {

		Cons.fb.authorize(ShoesDetailsActivity.this,
				new String[] {

				"publish_stream" },
				GlobalUrl.facebook_arg, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						try {

							Bundle parameters = new Bundle();
							parameters.putString("link",
									itemShoes.kof_link);
							parameters.putString("access_token",
									Cons.fb.getAccessToken());

							// A reply containing OAuthException is only printed; the coin request
							// still follows.
							String _response = Cons.fb.request("me/feed",
									parameters, "POST");
							if (_response.indexOf("OAuthException") > -1) {
								System.out.println("OAuthException:");
							}

							runOnUiThread(new Runnable() {
								public void run() {
									Log.e("Link For Shoes:",
											itemShoes.kof_link);
									addCoinsAfterSharing("facebook");
									pd.dismiss();
								}
							});

						} catch (Exception e) {
							System.out.println(getClass()
									+ "PostTofacebook :: " + e);
							pd.dismiss();
						}
					}

					public void onCancel() {
						System.out.println(" Cancel ");
						pd.dismiss();
					}

					public void onFacebookError(FacebookError e) {
						System.out.println(" Facebook Error ");
						pd.dismiss();
					}

					public void onError(DialogError e) {
						System.out.println(" Facebook Dialog Error ");
						pd.dismiss();
					}
				});
	}

	/**
	 * Only a user with a non-empty USER_ID triggers the coin request; anyone else just sees the
	 * shared toast. type is sent as given.
	 */
	public void addCoinsAfterSharing(final String type) {
		SharedPreferences sp = getApplicationContext()
				.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
		final String user_id = sp.getString("USER_ID", null);
		if (user_id != null && !user_id.equals("")) {

			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {
					JSONObject finalResult = null;
					try {

						HttpClient httpClient = new DefaultHttpClient();
						// Both values travel in the query string of a POST with no body.
						String url = GlobalUrl.globalurl
								+ "api/Registration/Getsocialsharingcoin?user_id="
								+ user_id + "&type=" + type;
						HttpPost httpPost = new HttpPost(url);
						Log.i("URL", url);
						HttpResponse httpResponse = httpClient
								.execute(httpPost);

						BufferedReader reader;
						reader = new BufferedReader(new InputStreamReader(
								httpResponse.getEntity().getContent(), "UTF-8"));

						// Only the first line of the reply is parsed, so the JSON object must
						// arrive on one line; a null or malformed line ends in the generic catch
						// and the task returns null.
						String json = reader.readLine();
						JSONTokener tokener = new JSONTokener(json);
						finalResult = new JSONObject(tokener);
						Log.i("Response", "" + finalResult.toString());
					} catch (ClientProtocolException e) {
						Log.i("Exception", "ClientProtocolException : "
								+ e.getMessage());
					} catch (IOException e) {
						Log.i("Exception",
								"IOException : " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Exception", "Http Response : " + e.getMessage());
					}
					return finalResult;
				}

				protected void onPostExecute(JSONObject finalResult) {
					// success "1" stores the new coin total under COINS in COIN_MANAGE and shows
					// the earned amount; "0" shows a plain shared toast; a null result or a
					// missing success key shows nothing.
					if (finalResult != null && finalResult.has("success")) {
						try {
							if (finalResult.getString("success").equals("1")) {

								SharedPreferences coins = getApplicationContext()
										.getSharedPreferences("COIN_MANAGE",
												Context.MODE_PRIVATE);

								Editor editorSP = coins.edit();
								editorSP.putString("COINS",
										finalResult.getString("coin"));
								editorSP.commit();

								// getString throws JSONException for an absent key, so a reply
								// without facebookcoin ends in the catch with the coin total
								// already saved.
								if (finalResult.getString("facebookcoin") != null) {
									Toast.makeText(
											ShoesDetailsActivity.this,
											"You have earned "
													+ finalResult
															.getString("facebookcoin")
													+ " Sneaker Coins for sharing on Facebook",
											Toast.LENGTH_SHORT).show();
								} else if (finalResult
										.getString("twittercoin") != null) {
									Toast.makeText(
											ShoesDetailsActivity.this,
											"You have earned "
													+ finalResult
															.getString("twittercoin")
													+ " Sneaker Coins for sharing on Twitter",
											Toast.LENGTH_SHORT).show();
								}

							} else if (finalResult.getString("success")
									.equals("0")) {
								Toast.makeText(ShoesDetailsActivity.this,
										"Shared on facebook.",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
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
			Toast.makeText(ShoesDetailsActivity.this, "Shared on facebook.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Posts through the one-argument getJSONFromUrl, which sends isFav "1" with the item and user
	 * ids. On success 1 it sets isFav, the active icon and an analytics screen view named after
	 * the title; on 0 it shows a retry toast, and a missing success key also leaves 0. The
	 * progress dialog is dismissed in onPostExecute, including after a null reply.
	 */
	@SuppressLint("SimpleDateFormat")
	private void favoriteShoe() {

		AsyncTask<Void, Void, JSONObject> favoriteshoeAsync = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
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
						EasyTracker.getInstance(ShoesDetailsActivity.this)
								.activityStart(ShoesDetailsActivity.this);
						Tracker t = GoogleAnalytics
								.getInstance(ShoesDetailsActivity.this)
								.getTracker(Cons.googleAnalyticsTrackerid);
						t.set("&cd", "Favorited: " + itemShoes.title);
						t.send(MapBuilder.createAppView().build());

					} else if (success == 0) {
						Toast.makeText(ShoesDetailsActivity.this,
								"Error updating. Try Again!", Toast.LENGTH_LONG)
								.show();
					}
				}
				pd.dismiss();
			}
		};
		if (isInternetAvailable()) {
			favoriteshoeAsync.execute();

		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Counterpart of favoriteShoe that posts through the two-argument getJSONFromUrl with only the
	 * user and item ids; success 1 clears isFav and shows the inactive icon.
	 */
	@SuppressLint("SimpleDateFormat")
	private void unfavoriteShoe() {

		AsyncTask<Void, Void, JSONObject> favoriteshoeAsync = new AsyncTask<Void, Void, JSONObject>() {

			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject json = null;
				try {

					json = getJSONFromUrl(String.valueOf(itemShoes.id),
							GlobalUrl.globalurl + "api/Registration/unfavroutieslist");
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}
				return json;
			}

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
						EasyTracker.getInstance(ShoesDetailsActivity.this)
								.activityStart(ShoesDetailsActivity.this);
						Tracker t = GoogleAnalytics
								.getInstance(ShoesDetailsActivity.this)
								.getTracker(Cons.googleAnalyticsTrackerid);
						t.set("&cd", "Unfavorited: " + itemShoes.title);
						t.send(MapBuilder.createAppView().build());

					} else if (success == 0) {
						Toast.makeText(ShoesDetailsActivity.this,
								"Error updating. Try Again!", Toast.LENGTH_LONG)
								.show();
					}
				}
				pd.dismiss();
			}
		};
		if (isInternetAvailable()) {
			favoriteshoeAsync.execute();
		} else {
			Toast.makeText(getApplicationContext(),
					"Internet service not available", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Posts a JSON object whose data array holds one object with user_id and shoes_id, then parses
	 * the whole reply as one JSON object. user_id comes from CURRENT_USER and may be null. A
	 * failed request leaves is null, the reader then throws, json stays empty and parsing fails,
	 * so the caller gets null.
	 */
	public JSONObject getJSONFromUrl(String shoesid, String url) {
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

		try {

			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
			final String user_id = pref.getString("USER_ID", null);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			JSONObject parent = new JSONObject();
			JSONArray jsonArray = new JSONArray();
			try {
				JSONObject settings = new JSONObject();
				settings.put("user_id", user_id);
				settings.put("shoes_id", shoesid);

				jsonArray.put(settings);

				parent.put("data", jsonArray);

			} catch (Exception e) {

			}
			pair.add(new BasicNameValuePair("data", parent.toString()));

			// The body is URL-encoded form data whose single field, data, carries the JSON text;
			// the Content-type header is set to application/json.
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(new UrlEncodedFormEntity(pair));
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
			// Decodes the reply as ISO-8859-1 with an 8-character buffer, appending a newline
			// after every line before parsing.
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
	 * Same flow as the two-argument overload, but the object also carries isFav "1" and takes
	 * shoes_id from itemShoes. The payload is logged before sending; if building it throws, an
	 * empty form is posted.
	 */
	public JSONObject getJSONFromUrl(String url) {
		InputStream is = null;
		JSONObject jObj = null;
		String json = "";

		try {

			SharedPreferences pref = getApplicationContext()
					.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
			final String user_id = pref.getString("USER_ID", null);

			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> pair = new ArrayList<NameValuePair>();
			try {
				JSONObject parent = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				JSONObject settings = new JSONObject();
				settings.put("isFav", "1");
				settings.put("shoes_id", String.valueOf(itemShoes.id));
				settings.put("user_id", user_id);
				jsonArray.put(settings);

				parent.put("data", jsonArray);
				Log.i("JSON DATA", parent.toString());
				pair.add(new BasicNameValuePair("data", parent.toString()));

			} catch (JSONException e) {
				e.printStackTrace();
			}

			httpPost.setHeader("Content-type", "application/json");
			httpPost.setEntity(new UrlEncodedFormEntity(pair));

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
	 * Must run after setContentView, since every lookup searches that layout; it also sets up
	 * scrolling and touch handling for the pager inside the scroll view.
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
		buttonbuy = (Button) findViewById(R.id.buttonbuy);

		sv = (ScrollView) findViewById(R.id.scrollView);
		// Posted so the scroll to the top runs after layout, once the ScrollView has content to
		// position.
		sv.post(new Runnable() {

			@Override
			public void run() {
				sv.scrollTo(0, 0);
			}
		});

		// Stops the parent from intercepting touches that start on the pager, so horizontal swipes
		// are not taken by the vertical scroll; returning false leaves the event to the pager
		// itself.
		pagerShoesImages.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});

		pagerShoesImages.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
			}

			@Override
			public void onPageScrolled(int pos, float arg1, int arg2) {
				pagerShoesImages.requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	private ImagePagerAdapter mViewPagerAdapter;

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, which maps to
	 * false.
	 */
	private boolean isInstagramInstalled() {
		boolean app_installed = false;
		try {
			getPackageManager().getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * True only when an active network exists and reports both connected and available; the
	 * network info is fetched again for each check.
	 */
	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected()
				&& cm.getActiveNetworkInfo().isAvailable();

	}

	/**
	 * logout user from app.
	 */
	public void logoutProc() {
		// LOGINTYPE is read before the clear empties CURRENT_USER. The coin preferences and the
		// shared favourites list are cleared too; a missing LOGINTYPE makes parseInt(null) throw
		// NumberFormatException after all three clears have run.
		SharedPreferences current_user = getApplicationContext()
				.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
		final String login_type = current_user.getString("LOGINTYPE",
				null);

		Editor editor = current_user.edit();
		editor.clear();
		editor.commit();

		SharedPreferences coins = getApplicationContext().getSharedPreferences(
				"COIN_MANAGE", Context.MODE_PRIVATE);

		Editor editorCoin = coins.edit();
		editorCoin.clear();
		editorCoin.commit();

		MainActivity.listMainFavoriteEvents.clear();

		if (Integer.parseInt(login_type) == 1) {

		} else if (Integer.parseInt(login_type) == 2) {

		}

	}

	/**
	 * Builds one page per image of itemShoes, loading each with AQuery and a progress view; no
	 * pager state is saved or restored.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return NUM_AWESOME_VIEWS;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {

			// Inflated without a parent and added at index 0; the view itself is returned as the
			// key, so isViewFromObject compares by identity.
			View view = View
					.inflate(ShoesDetailsActivity.this,
							R.layout.item_viewpager, null);
			AQuery aq = new AQuery(view);
			ImageView imgShoes = (ImageView) view.findViewById(R.id.imgShoes);
			// Page 0 loads master_ipad_image and page p loads listImages at p-1; page 2, for
			// example, shows the second extra image.
			if (position == 0) {
				aq.id(imgShoes).progress(R.id.progress)
						.image(itemShoes.master_ipad_image, false, (false));
			} else {
				aq.id(imgShoes)
						.progress(R.id.progress)
						.image(itemShoes.listImages.get((position - 1)), false,
								(false));
			}
			collection.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// The cast requires the root of item_viewpager to be a LinearLayout; any other root
			// type throws ClassCastException here.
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
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Keeps the current value when the key is absent from the bundle.
		pendingRequest = savedInstanceState.getBoolean(
				PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	}

	/**
	 * Builds the share text with a hashtag and opens TwitterWebviewActivity, passing it as STATUS
	 * and master_ipad_image as URL.
	 */
	private void postStatusOnTwitter() {

		String str = itemShoes.title + " release on " + itemShoes.event_date
				+ " for $" + itemShoes.price
				+ " via http://sneakerreleases.example #SneakerReleasesApp";

		Intent i = new Intent(this, TwitterWebviewActivity.class);
		i.putExtra("STATUS", str);
		i.putExtra("URL", itemShoes.master_ipad_image);
		this.startActivity(i);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

	}

	/**
	 * Repeats the favourite scan from onCreate each time the screen returns to the foreground, so
	 * changes made to the shared list elsewhere show on the icon. Any exception, such as one from
	 * an unbound button, finishes the activity.
	 */
	@Override
	public void onResume() {
		try {
			super.onResume();
			if (MainActivity.listMainFavoriteEvents.size() > 0) {
				int n = MainActivity.listMainFavoriteEvents.size();
				for (int i = 0; i < n; i++) {
					if (MainActivity.listMainFavoriteEvents.get(i).id == itemShoes.id) {
						isFav = true;
						btnFavorite
								.setImageResource(R.drawable.ic_button_favorite_active);
						break;
					} else {
						isFav = false;
						btnFavorite
								.setImageResource(R.drawable.ic_button_favorite_inactive);
					}
				}
			} else {
				isFav = false;
				btnFavorite
						.setImageResource(R.drawable.ic_button_favorite_inactive);
			}
		} catch (Exception e) {
			finish();
		}
	}

	/**
	 * While webView1 is visible, Back hides it and layoutTwitter instead of leaving; the
	 * right-slide transition is applied in both cases. Both ids must exist in the current layout.
	 */
	@Override
	public void onBackPressed() {
		if (findViewById(R.id.webView1).getVisibility() == View.VISIBLE) {
			findViewById(R.id.webView1).setVisibility(View.GONE);
			findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
		overridePendingTransition(R.anim.trans_right_in,
				R.anim.trans_right_out);
	}

	/**
	 * Runs after onCreate and on each return from the stopped state, resolving itemShoes from the
	 * same extras and sending a screen view prefixed FT for favourites or RT for releases.
	 * Failures are swallowed, so analytics never stops the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();

		try {
			EasyTracker.getInstance(this).activityStart(this);
			Tracker tracker = GoogleAnalytics.getInstance(this).getTracker(
					Cons.googleAnalyticsTrackerid);
			if (this.getIntent().hasExtra("from")) {
				seletectedPosition = this.getIntent().getIntExtra("position",
						0);
				itemShoes = Favorite.listFavoriteEvents.get(seletectedPosition);
				String shoeName = itemShoes.title;
				tracker.set("&cd", "FT  Details: " + shoeName);
				tracker.send(MapBuilder.createAppView().build());
			} else {
				seletectedPosition = this.getIntent().getIntExtra("position",
						0);
				Log.i("ShoesDetailsActivity",
						"selected pos:" + seletectedPosition);
				itemShoes = Release.listShoes.get(seletectedPosition);
				String shoeName = itemShoes.title;
				tracker.set("&cd", "RT  Details: " + shoeName);
				tracker.send(MapBuilder.createAppView().build());
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Pairs with activityStart in onStart.
	 */
	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
