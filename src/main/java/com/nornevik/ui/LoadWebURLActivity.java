/*
 * Shows a web page in a full-screen WebView with a bottom toolbar (back, forward, refresh, home)
 * and a sliding share bar, and sends the current page or a touched image out through SMS, email, a
 * share dialog, a tweet screen or a photo app. The page address comes from the static webUrl,
 * which onCreate loads once initWidgets has bound the views and installed the WebViewClient. That
 * client sets and clears isUrlLoading, and the share paths check it before building their text
 * from webViewTitle and the page URL. Share-bar buttons go to onClick, which stores the touched
 * element's hit-test URL in img_url and passes a case number to shareInnerLinkVia. Scrolling hides
 * or shows the toolbar, and a rightward fling goes back.
 */
package com.nornevik.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.nornevik.android.R;
import com.nornevik.android.TwitterWebviewActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ObservableWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class LoadWebURLActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = LoadWebURLActivity.class.getName();

	/**
	 * Static so that goBack and goForward can reach it without an instance. It holds the view of
	 * the most recently created activity and stays null until initWidgets runs.
	 */
	static ObservableWebView webViewNews;

	/**
	 * Must be set before the activity starts, because onCreate loads whatever it holds at that
	 * moment.
	 */
	public static String webUrl = "";

	ImageView imgGoBack, imgGoForward, imgRefresh, imgShare, imgHome;

	Button btnInstagram, btnC, btnMsg, btnEmail, btnfacebook, btnTwitter;
	LinearLayout LLHeader, LLHeaderShare;

	ProgressBar dialog;
	Button buttonRequest;
	/**
	 * flag is true while scrolling has hidden the toolbar. flag2 is true while the share bar is
	 * hidden, and each toggle flips it.
	 */
	boolean flag = false, flag2 = true;

	/**
	 * img_url holds the hit-test URL of the element last touched when a share button was pressed.
	 * URL is read back from the WebView after each finished load, while current_url is the address
	 * passed to onPageFinished.
	 */
	String current_url, facebookPostMsg, twitterPostMsg, img_url, URL = "";
	String webViewTitle = "";

	/**
	 * Last vertical scroll offset seen by the scroll callback. It is static, so the value carries
	 * over to the next instance.
	 */
	public static int lastValue;

	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";
	boolean pendingRequest;

	String htmlContentDescription = "", htmlImageLink = "";
	/**
	 * isUrlLoading is true from a link click until onPageFinished, and share actions refuse with a
	 * toast while it is set. isFromInnerClicked chooses which extras postTwitter sends.
	 */
	boolean isUrlLoading = true, isFav = false, isFromInnerClicked;

	CallbackManager callbackManager;
	static ProgressDialog pd;

	/**
	 * Walks the start tags whose name attribute matches key, ignoring case. It returns the content
	 * attribute of the first match that is a meta element and skips other matches by resuming at
	 * each tag's end. When no tag matches, or the scan reaches the end of the source, it returns
	 * the fixed site description instead, so a missing tag yields text rather than null.
	 */
	private static String getMetaValue(Source source, String key) {
		int pos = 0;
		StartTag metaTag;
		while (pos < source.length()) {
			metaTag = source.getNextStartTag(pos, "name", key, false);
			if (metaTag == null)
				return "SneakerHub.example is the #1 online sneaker magazine for sneaker news, updates and release dates for brands such as Air Jordans, Nike, Reebok and more.";
			if (metaTag.getName() == HTMLElementName.META)
				return metaTag.getAttributeValue("content");
			pos = metaTag.getEnd();
		}
		return "SneakerHub.example is the #1 online sneaker magazine for sneaker news, updates and release dates for brands such as Air Jordans, Nike, Reebok and more.";
	}

	/**
	 * Appends eight characters, each picked at random from 36 lowercase letters and digits, giving
	 * 36^8 (about 2.8 trillion) possible suffixes. The result names saved images, so collisions
	 * are unlikely but not ruled out.
	 */
	public static String generateRandomString() {
		String SALTCHARS = "0123456789qwertyuiopasdfghjklzxcvbnm";
		StringBuilder salt = new StringBuilder();
		Random rnd = new Random();
		while (salt.length() < 8) { // length of the random string.
			int index = rnd.nextInt(SALTCHARS.length());
			salt.append(SALTCHARS.charAt(index));
		}
		String saltStr = salt.toString();
		return "SneakerHub_" + saltStr;
	}

	/**
	 * Static helper that acts on webViewNews. It is only valid after some activity has run
	 * initWidgets, and it does nothing when there is no history in that direction.
	 */
	public static void goBack() {
		if (webViewNews.canGoBack()) {
			webViewNews.goBack();
		}
	}

	public static void goForward() {
		if (webViewNews.canGoForward()) {
			webViewNews.goForward();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_news_fragment);
		initWidgets();
		// Reserves space under the page equal to the toolbar height so the bar does not cover
		// content. The scroll callback later sets this margin to 0 and back again.
		MarginLayoutParams marginParams = (MarginLayoutParams) webViewNews
				.getLayoutParams();
		marginParams.bottomMargin = LLHeader.getHeight();
		webViewNews.setLayoutParams(marginParams);
		webViewNews.requestLayout();
		webViewNews.loadUrl(webUrl);
		// The custom detector turns a rightward fling into back navigation; see
		// CustomeGestureDetector.
		webViewNews.setGestureDetector(new GestureDetector(
				new CustomeGestureDetector()));

		imgShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				// When the share bar is hidden it slides up and is shown, otherwise it slides down
				// and is hidden, and flag2 records the new state. The long-click listener below
				// toggles the bar in the same way.
				if (flag2) {
					Animation bottomUp = AnimationUtils.loadAnimation(
							LoadWebURLActivity.this, R.anim.bottom_up);
					LLHeaderShare.startAnimation(bottomUp);
					LLHeaderShare.setVisibility(View.VISIBLE);
					flag2 = false;
				} else {
					Animation bottomDown = AnimationUtils.loadAnimation(
							LoadWebURLActivity.this, R.anim.bottom_down);
					LLHeaderShare.startAnimation(bottomDown);
					LLHeaderShare.setVisibility(View.GONE);
					flag2 = true;
				}

			}
		});

		imgGoBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (webViewNews.canGoBack()) {
					webViewNews.goBack();
				}
			}
		});

		imgGoForward.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (webViewNews.canGoForward()) {
					webViewNews.goForward();
				}
			}
		});

		imgRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reloads by running script inside the page. This relies on JavaScript being
				// enabled in initWidgets.
				webViewNews.loadUrl("javascript:window.location.reload( true )");
			}
		});

		imgHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Home leaves the activity the same way as the back key, including its slide
				// animation.
				onBackPressed();
			}
		});

		webViewNews
				.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
					@Override
					public void onScroll(int dx, int dy) {
						Debug.e("", "onScroll===>>>" + dx + "\n" + dy);
						// A growing offset means the user is moving down the page, so the toolbar
						// is hidden and the margin dropped to 0. Any offset that is not larger
						// shows the bar again. For example, lastValue 120 with dy 180 hides the
						// bar, and a later dy of 150 shows it. flag stops each branch from
						// restarting its animation on every scroll event.
						if (lastValue < dy) {
							if (!flag) {
								Animation bottomDown = AnimationUtils
										.loadAnimation(LoadWebURLActivity.this,
												R.anim.bottom_down);
								LLHeader.startAnimation(bottomDown);
								LLHeader.setVisibility(View.GONE);
								MarginLayoutParams marginParams = (MarginLayoutParams) webViewNews
										.getLayoutParams();
								marginParams.bottomMargin = 0;
								webViewNews.setLayoutParams(marginParams);
								webViewNews.requestLayout();
								flag = true;
							}

						} else {
							if (flag) {
								Animation bottomUp = AnimationUtils
										.loadAnimation(LoadWebURLActivity.this,
												R.anim.bottom_up);
								LLHeader.startAnimation(bottomUp);
								LLHeader.setVisibility(View.VISIBLE);
								MarginLayoutParams marginParams = (MarginLayoutParams) webViewNews
										.getLayoutParams();
								marginParams.bottomMargin = LLHeader.getHeight();
								webViewNews.setLayoutParams(marginParams);
								webViewNews.requestLayout();
								flag = false;
							}
						}
						// Stored after the comparison so that the next event is compared against
						// this one.
						lastValue = dy;
					}
				});
		webViewNews.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (flag2) {
					Animation bottomUp = AnimationUtils.loadAnimation(
							LoadWebURLActivity.this, R.anim.bottom_up);
					LLHeaderShare.startAnimation(bottomUp);
					LLHeaderShare.setVisibility(View.VISIBLE);
					flag2 = false;
				} else {
					Animation bottomDown = AnimationUtils.loadAnimation(
							LoadWebURLActivity.this, R.anim.bottom_down);
					LLHeaderShare.startAnimation(bottomDown);
					LLHeaderShare.setVisibility(View.GONE);
					flag2 = true;
				}

				// Returning false leaves the long press unconsumed, so the WebView's own
				// long-press handling still runs.
				return false;
			}
		});

	}

	@Override
	public void onBackPressed() {
		// The transition override comes after the call that ends the activity, which is where
		// Android applies it in place of the default exit animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}

	private void initWidgets() {
		dialog = (ProgressBar) this.findViewById(R.id.progressBar1);
		imgGoBack = (ImageView) this.findViewById(R.id.imgGoBack);
		imgGoForward = (ImageView) this.findViewById(R.id.imgGoForward);
		imgRefresh = (ImageView) this.findViewById(R.id.imgRefresh);
		LLHeader = (LinearLayout) this.findViewById(R.id.LLHeader);
		imgShare = (ImageView) this.findViewById(R.id.imgShare);
		imgHome = (ImageView) this.findViewById(R.id.imgHome);

		btnInstagram = (Button) this.findViewById(R.id.btnInstagram);
		btnC = (Button) this.findViewById(R.id.btnC);
		btnMsg = (Button) this.findViewById(R.id.btnMsg);
		btnEmail = (Button) this.findViewById(R.id.btnEmail);
		btnfacebook = (Button) this.findViewById(R.id.btnfacebook);
		btnTwitter = (Button) this.findViewById(R.id.btnTwitter);
		LLHeaderShare = (LinearLayout) this.findViewById(R.id.LLHeaderShare);

		// btnC gets the shared listener, but onClick has no case for it, so clicking it only
		// closes the share bar.
		btnC.setOnClickListener(this);
		btnMsg.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		btnfacebook.setOnClickListener(this);
		btnTwitter.setOnClickListener(this);
		btnInstagram.setOnClickListener(this);
		webViewNews = (ObservableWebView) findViewById(R.id.webViewNews);
		webViewNews.getSettings().setJavaScriptEnabled(true);
		webViewNews.getSettings().setAllowFileAccess(false);
		webViewNews.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webViewNews.requestFocus(View.FOCUS_DOWN);
		// The client keeps every navigation inside this WebView and maintains the loading state
		// that the share actions check.
		webViewNews.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The page is hidden behind the progress bar for each load and shown again in
				// onPageFinished.
				webViewNews.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);
				Log.i("Webview", "Start");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads here instead of going to another app. Marking the state as
				// loading makes share actions wait for the new page.
				isUrlLoading = true;
				Log.i("Webview", "Loading");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				try {
					
					// The flag is cleared first, so share actions become available even if the
					// metadata fetch below fails.
					isUrlLoading = false;
					Log.i("Webview", "Finished");
					webViewNews.setVisibility(View.VISIBLE);
					dialog.setVisibility(View.GONE);
					current_url = url;
					webViewTitle = view.getTitle();
					URL = webViewNews.getUrl();

					// Each arrow switches to its selected drawable only when there is history in
					// that direction.
					if (webViewNews.canGoBack()) {
						imgGoBack
								.setImageResource(R.drawable.ic_webview_right_arrow_selected);
					} else {
						imgGoBack
								.setImageResource(R.drawable.ic_webview_right_arrow);
					}

					if (webViewNews.canGoForward()) {
						imgGoForward
								.setImageResource(R.drawable.ic_webview_left_arrow_selected);
					} else {
						imgGoForward
								.setImageResource(R.drawable.ic_webview_left_arrow);
					}

					// Fetches the page a second time: the Jericho parser reads the meta
					// description, and Jsoup (10 second timeout) finds the first image inside a
					// link in a post div. Any exception here, including a timeout, falls back to
					// the default icon link.
					try {
						Source htmlContent = new Source(new URL(url));
						htmlContentDescription = getMetaValue(htmlContent,
								"description");

						Document doc = Jsoup
								.connect(url)
								.timeout(10000).get();
						if (doc != null) {
							Element link = doc.select("div.type-post a img")
									.first();
							if (link != null) {
								htmlImageLink = link.attr("src");
							} else {
								// Pages with no such image also get the default icon link.
								htmlImageLink = "http://app.sneakerhub.example/appimages/Icon-72@2x.png";
							}

						}
					} catch (Exception e) {
						htmlImageLink = "http://app.sneakerhub.example/appimages/Icon-72@2x.png";
						e.printStackTrace();
					}
				} catch (java.lang.ExceptionInInitializerError e) {
					e.printStackTrace();
					Debug.e(TAG, "========ExceptionInInitializerError========");
				} catch (java.lang.NoClassDefFoundError e) {
					e.printStackTrace();
					Debug.e(TAG, "========NoClassDefFoundError========");
				}

			}
		});

		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Reached from shareInnerLinkVia case 1 after the user confirms. It downloads img_url and
	 * writes it under the public Pictures directory with a random name. When
	 * isConnectingToInternet returns false, nothing runs, not even the progress dialog.
	 */
	private void downloadImageFromWebView(final String img_url) {
		final ProgressDialog dialog = new ProgressDialog(LoadWebURLActivity.this);
		dialog.setTitle("");
		dialog.setMessage("Downloading image...");
		dialog.setCancelable(true);
		
		AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
			// Carries the outcome, 1 for success and 0 for failure, because doInBackground returns
			// null. onPostExecute reads this field to pick the toast.
			int status = 0;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					URL url = new URL(img_url);
					InputStream instream = (InputStream) url.getContent();

					// The whole image is buffered in memory, at most 8192 bytes per read. A
					// 20,000-byte body takes at least three reads (8192, 8192, 3616) before read
					// returns -1.
					byte[] buf = new byte[8192];
					int n = 0;
					ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
					while ((n = instream.read(buf)) != -1) {
						bytestream.write(buf, 0, n);
					}
					String random_name = generateRandomString() + ".jpg";
					Log.i("Random Name", "" + random_name);
					File destination = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
							random_name);
					// createNewFile only runs for a new name. If a file with that name already
					// exists, the stream below writes over it.
					if (!destination.exists()) {
						destination.createNewFile();
					}
					FileOutputStream outstream = new FileOutputStream(
							destination);

					outstream.write(bytestream.toByteArray());
					outstream.close();
					status = 1;
				} catch (MalformedURLException e) {
					e.printStackTrace();
					status = 0;
				} catch (IOException e) {
					e.printStackTrace();
					status = 0;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (status == 1) {
					Toast.makeText(LoadWebURLActivity.this,
							"image downloaded successfully to your device",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(LoadWebURLActivity.this,
							"Error while downloading image", Toast.LENGTH_LONG)
							.show();
				}
				dialog.dismiss();
			}
		};
		if(isConnectingToInternet())
			asyncTask.execute();
	}

	/**
	 * Shares the page itself rather than a touched element: 0 tweet, 1 share dialog, 2 SMS, 3
	 * email, and any other value does nothing. Each case shows a toast instead while a page is
	 * loading. The tweet and share-dialog cases also do nothing when isConnectingToInternet is
	 * false.
	 */
	private void ShareLinkVia(int pos, Context con) {
		switch (pos) {
		case 0: {
			if (!isUrlLoading) {
				twitterPostMsg = webViewTitle + " " + webViewNews.getUrl()
						+ " @SneakerHub";
				if(isConnectingToInternet())
					postTwitter(con);
			} else {
				Toast.makeText(con, "Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case 1: {
			if (!isUrlLoading) {
				facebookPostMsg = webViewTitle + " " + webViewNews.getUrl()
						+ " via SneakerHub.example";
				if(isConnectingToInternet())
					shareRequest(con);
			} else {
				Toast.makeText(con, "Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			}

			break;
		}
		case 2: { // open messages
			if (!isUrlLoading) {
				try {
					// Starting this messaging intent throws when no app handles it, and the catch
					// turns that into a toast.
					Intent sendIntent = new Intent("android.intent.action.VIEW");
					String sms = webViewTitle + " " + webViewNews.getUrl();
					sendIntent.putExtra("sms_body", sms);
					sendIntent.setType("vnd.android-dir/mms-sms");
					con.startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(con, "Sorry no Messaging support found",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(con, "Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		case 3: { // open email
			if (!isUrlLoading) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("plain/text");
				intent.putExtra(android.content.Intent.EXTRA_TEXT,
						webViewTitle + " " + webViewNews.getUrl());
				con.startActivity(Intent.createChooser(intent, "Send E-mail using"));
			} else {
				Toast.makeText(con, "Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Asks the package manager for the hard-coded package id; NameNotFoundException means that app
	 * is not installed.
	 */
	private boolean isInstagramInstalled() {
		boolean appInstalled = false;
		try {
			this.getPackageManager().getApplicationInfo(
					"com.instagram.android", 0);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;
	}

	/**
	 * The case numbers come from onClick: 2 tweet, 3 share dialog, 4 photo app, 5 email, 6 SMS.
	 * Case 0 reloads, and case 1 asks before saving the image. Cases 2 to 6 require isUrlLoading
	 * to be false, and the tweet and share-dialog cases also need a connection.
	 */
	private void shareInnerLinkVia(final int pos, final String img_url) {
		switch (pos) {
		case 0: {// Reload
			// Loads the WebView's current address again, so the normal client callbacks run for
			// it.
			webViewNews.loadUrl(webViewNews.getUrl());
			break;
		}
		case 1: {// Save image
			AlertDialog dialog = new AlertDialog.Builder(
					LoadWebURLActivity.this)
					.setMessage("Sure want to save the selected image to your phone?")
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									downloadImageFromWebView(img_url);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			dialog.show();
			break;
		}
		case 2: { // share twitter
			if (!isUrlLoading) {
				twitterPostMsg = webViewTitle + " via " + webViewNews.getUrl()
						+ " @SneakerHub";
				if(isConnectingToInternet())
					postTwitter();
			} else {
				Toast.makeText(LoadWebURLActivity.this,
						"Please wait, URL is loading.", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		case 3: { // share facebook
			if (!isUrlLoading) {
				facebookPostMsg = webViewTitle + " via " + webViewNews.getUrl();
				if(isConnectingToInternet())
					shareRequest();
			} else {
				Toast.makeText(LoadWebURLActivity.this,
						"Please wait, URL is loading.", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		case 4: { // instagram
			if (!isUrlLoading) {
				try {
					if (isInstagramInstalled()) {
						// RetrieveFeedTask fetches and shares the image off the main thread.
						new RetrieveFeedTask().execute(img_url);
					} else {
						Toast.makeText(
								LoadWebURLActivity.this,
								"Instagram Application is not installed in your device",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(LoadWebURLActivity.this,
						"Please wait, URL is loading.", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		case 5: { // open email
			if (!isUrlLoading) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("application/image");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, webViewTitle + " via " + webViewNews.getUrl());

				Uri streamUri = img_url != null ? Uri.parse(img_url) : null;
				String streamScheme = streamUri != null ? streamUri.getScheme() : null;
				if ("http".equalsIgnoreCase(streamScheme)
						|| "https".equalsIgnoreCase(streamScheme)) {
					emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, streamUri);
				}
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} else {
				Toast.makeText(LoadWebURLActivity.this,
						"Please wait, URL is loading.", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
		case 6: { // open messages
			if (!isUrlLoading) {
				try {
					Intent sendIntent = new Intent("android.intent.action.VIEW");
					String sms = webViewTitle + " " + webViewNews.getUrl();
					sendIntent.putExtra("sms_body", sms);
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(LoadWebURLActivity.this,
							"Sorry no Messaging support found",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(LoadWebURLActivity.this,
						"Please wait, URL is loading.", Toast.LENGTH_LONG)
						.show();
			}

			break;
		}
		default:
			break;
		}
	}

	/**
	 * Decodes a bitmap using img_url as a file path, wraps it in one-photo content and shows the
	 * share dialog. A successful share calls addCoinsAfterSharing with its fixed tag, an error
	 * shows a toast, and any exception while building is only printed.
	 */
	private void shareRequest() {
		try {
			Bitmap shareImage = BitmapFactory.decodeFile(img_url);
			SharePhoto photo = new SharePhoto.Builder().setBitmap(shareImage)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo).build();
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							addCoinsAfterSharing("facebook");
						}
						@Override
						public void onError(FacebookException error) {
							Toast.makeText(
									LoadWebURLActivity.this,
									"" + error.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onCancel() {
						}
					});

			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Forwarding to callbackManager is what delivers the share dialog's result to the callbacks
	 * registered in shareRequest. callbackManager is created at the end of initWidgets.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Runs the same steps as the no-argument shareRequest, and the dialog is still built on this
	 * activity.
	 */
	private void shareRequest(Context con) {
		try {
			Bitmap shareImage = BitmapFactory.decodeFile(img_url);
			SharePhoto photo = new SharePhoto.Builder().setBitmap(shareImage)
					.build();
			SharePhotoContent content = new SharePhotoContent.Builder()
					.addPhoto(photo).build();
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.registerCallback(callbackManager,
					new FacebookCallback<Sharer.Result>() {
						@Override
						public void onSuccess(Sharer.Result result) {
							addCoinsAfterSharing("facebook");
						}
						@Override
						public void onError(FacebookException error) {
							Toast.makeText(
									LoadWebURLActivity.this,
									"" + error.getLocalizedMessage(),
									Toast.LENGTH_SHORT).show();
						}
						@Override
						public void onCancel() {
						}
					});
			shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens TwitterWebviewActivity with the status text. When isFromInnerClicked is set it also
	 * passes img_url under URL; otherwise it passes an empty NoURL extra.
	 */
	private void postTwitter() {
		if (!isFromInnerClicked) {
			Intent intent = new Intent(this, TwitterWebviewActivity.class);
			intent.putExtra("STATUS", twitterPostMsg);
			intent.putExtra("NoURL", "");
			intent.putExtra("EXTRA", "NEWS");
			startActivity(intent);
		} else {
			Intent intent = new Intent(this, TwitterWebviewActivity.class);
			intent.putExtra("STATUS", twitterPostMsg);
			intent.putExtra("URL", img_url);
			intent.putExtra("EXTRA", "NEWS");
			startActivity(intent);
		}
	}

	/**
	 * Makes the same choice of extras, but starts the screen from the given context.
	 */
	private void postTwitter(Context con) {
		if (!isFromInnerClicked) {
			Intent intent = new Intent(con, TwitterWebviewActivity.class);
			intent.putExtra("STATUS", twitterPostMsg);
			intent.putExtra("NoURL", "");
			intent.putExtra("EXTRA", "NEWS");
			con.startActivity(intent);
		} else {
			Intent intent = new Intent(con, TwitterWebviewActivity.class);
			intent.putExtra("STATUS", twitterPostMsg);
			intent.putExtra("URL", img_url);
			intent.putExtra("EXTRA", "NEWS");
			con.startActivity(intent);
		}
	}

	/**
	 * Downloads the image, re-encodes it as JPEG at quality 95 into a new temp file in the
	 * external storage root, and sends it with the page title and URL through ACTION_SEND, limited
	 * to the photo app's package. It reads the img_url field, which onClick set to the value
	 * passed to execute. Failures are stored in exception, and the task returns null either way.
	 */
	class RetrieveFeedTask extends AsyncTask<String, Void, String> {

		private Exception exception;

		protected String doInBackground(String... urls) {
			try {
				File dir = Environment.getExternalStorageDirectory();
				File file = File.createTempFile("temp_instagram_SneakerHub",
						".jpg", dir);
				FileOutputStream fOutputStream = new FileOutputStream(file);
				URL url = new URL(img_url);
				Debug.e(TAG, "==========webViewNews.getUrl()========" + URL);
				// decodeStream returns null for data it cannot decode, which makes compress throw
				// and sends control to the catch.
				Bitmap bmp = BitmapFactory.decodeStream(url.openStream());
				bmp.compress(Bitmap.CompressFormat.JPEG, 95, fOutputStream);
				Log.i("asds",file.length()+","+file.getAbsolutePath());
				fOutputStream.flush();
				fOutputStream.close();
				bmp.recycle();

				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/*");
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				shareIntent.putExtra(Intent.EXTRA_TEXT, webViewTitle + " "
						+ URL);
				shareIntent.setPackage("com.instagram.android");
				startActivity(shareIntent);
			} catch (Exception e) {
				this.exception = e;

				return null;
			}
			return null;
		}

		protected void onPostExecute(String feed) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View view) {

		// Captured before the share bar is hidden. It describes the element last touched in the
		// page, and getExtra gives that element's URL, which may be null for plain content.
		WebView.HitTestResult result = webViewNews.getHitTestResult();

		// Every share-bar click closes the bar first and resets flag2, so the next toggle shows it
		// again.
		Animation bottomDown = AnimationUtils.loadAnimation(
				LoadWebURLActivity.this, R.anim.bottom_down);
		LLHeaderShare.startAnimation(bottomDown);
		LLHeaderShare.setVisibility(View.GONE);
		flag2 = true;

		switch (view.getId()) {

		case R.id.btnTwitter: {
			if (result != null) {
				isFromInnerClicked = true;
				img_url = result.getExtra();
				Log.i("IMAGE URL", "" + img_url);
				shareInnerLinkVia(2, img_url);
			}
			break;
		}
		case R.id.btnfacebook: {

			if (result != null) {
				isFromInnerClicked = true;
				img_url = result.getExtra();
				Log.i("IMAGE URL", "" + img_url);
				shareInnerLinkVia(3, img_url);
			}
			break;
		}
		case R.id.btnMsg: {
			if (result != null) {
				isFromInnerClicked = true;
				img_url = result.getExtra();
				Log.i("IMAGE URL", "" + img_url);
				shareInnerLinkVia(6, img_url);
			}
			break;
		}
		case R.id.btnEmail: {
			if (result != null) {
				isFromInnerClicked = true;
				img_url = result.getExtra();
				Log.i("IMAGE URL", "" + img_url);
				shareInnerLinkVia(5, img_url);
			}
			break;
		}
			
		case R.id.btnInstagram: {
			if (result != null) {
				isFromInnerClicked = true;
				img_url = result.getExtra();
				Log.i("IMAGE URL", "" + img_url);
				shareInnerLinkVia(4, img_url);
			}
			break;
		}

		default:
			break;
		}
	}
	/**
	 * Fires only for single-pointer flings that move more than 100 px right, no more than 20 px
	 * upward, and faster than 200 px/s horizontally. For example, from (40,300) to (200,310) at
	 * 900 px/s gives dx 160 and dy 10, so it goes back in page history, or leaves the activity
	 * when there is no history. Other flings return false and are not consumed.
	 */
	private class CustomeGestureDetector extends
	GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			if (e1 != null && e2 != null) {
				if (e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1) {
					try {
						// left to right swipe
						if (e2.getX() - e1.getX() > 100
								&& e2.getY() - e1.getY() > -20
								&& Math.abs(velocityX) > 200) {
							Debug.e(TAG,"Left to Right  ");
							if (webViewNews.canGoBack()) {
								webViewNews.goBack();
							} else {
								onBackPressed();
							}
							return true;
						}
					} catch (Exception e) {
					}
				}
			}
			return false;
		}
	}
}
