/*
 * Shows a news site in a WebView and lets the user share the current page, or a long-pressed
 * image, through Twitter, Facebook, SMS, email or Instagram, or save the image to the device.
 * onCreateView inflates the layout and calls initWidgets, whose WebViewClient tracks loading in
 * isUrlLoading and, after each page, scrapes its meta description and first post image on a worker
 * thread. goShare (page menu) and the long-press image menu set isFromInnerClicked and img_url,
 * then dispatch to ShareLinkVia or shareInnerLinkVia, which build twitterPostMsg or
 * facebookPostMsg and call postTwitter or shareRequest. A successful Facebook post comes back
 * through WallPostRequestListener, which calls addCoinsAfterSharing to fetch a coin balance from a
 * server and store it in shared preferences. The static webViewNews and pd are shared with static
 * helpers and SDK callbacks, so onCreateView must run before goBack or goForward, and pd must be
 * shown before shareRequest.
 */
package com.nornevik.android.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Settings;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nornevik.android.Cons;
import com.nornevik.android.GlobalUrl;
import com.nornevik.android.R;
import com.nornevik.android.TwitterWebviewActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

import net.htmlparser.jericho.HTMLElementName;
import net.htmlparser.jericho.Source;
import net.htmlparser.jericho.StartTag;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class News extends Fragment {

	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";

	View view;

	private AsyncFacebookRunner mAsyncRunner;

	Button buttonRequest;
	boolean pendingRequest;

	/**
	 * webViewTitle is captured when a page finishes loading and starts every share text; the two
	 * message fields are rebuilt by the share menus just before each share.
	 */
	String webViewTitle = "", twitterPostMsg, facebookPostMsg;
	/**
	 * Progress dialog shown just before a Facebook share starts; the authorize callbacks and the
	 * request listener dismiss it, so it must be assigned before shareRequest runs.
	 */
	static ProgressDialog pd;
	/* webView common widget */
	static WebView webViewNews;
	ProgressBar dialog;

	/**
	 * URL of the last page that finished loading; the page-level Facebook share posts it as the
	 * link.
	 */
	String current_url;

	/**
	 * Written by the background scrape in onPageFinished; htmlImageLink falls back to a fixed icon
	 * URL when no post image is found or either fetch fails.
	 */
	String htmlContentDescription = "", htmlImageLink = "";
	/**
	 * isUrlLoading starts true and is set again in shouldOverrideUrlLoading, then cleared in
	 * onPageFinished; share options refuse to run while it is true, so nothing can be shared
	 * before the first page finishes.
	 */
	boolean isUrlLoading = true, isFav = false;

	/**
	 * Looks up the spinner and WebView inside view, so view must already be inflated; onCreateView
	 * calls this right after inflating.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		dialog = (ProgressBar) view.findViewById(R.id.progressBar1);

		webViewNews = (WebView) view.findViewById(R.id.webViewNews);
		webViewNews.getSettings().setPluginsEnabled(true);
		webViewNews.getSettings().setJavaScriptEnabled(true);
		webViewNews.getSettings().setAllowFileAccess(false);
		webViewNews.requestFocus(View.FOCUS_DOWN);

		// The runner wraps whatever Cons.fb instance exists when the view is created, and both
		// shareRequest overloads send their Graph requests through it.
		mAsyncRunner = new AsyncFacebookRunner(Cons.fb);

		webViewNews.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hide the page and show the spinner for the duration of the load; onPageFinished
				// reverses both.
				webViewNews.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);
				Log.i("Webview", "Start");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isUrlLoading = true;
				Log.i("Webview", "Loading");
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				isUrlLoading = false;
				Log.i("Webview", "Finished");
				webViewNews.setVisibility(View.VISIBLE);
				dialog.setVisibility(View.GONE);
				// Record the finished page's URL and title; the share handlers read the title, and
				// the Facebook feed post reads current_url.
				current_url = url;
				webViewTitle = view.getTitle();
				// The scrape makes two network requests for the same URL, so it runs off the UI
				// thread: Jericho parses it for the description meta tag, and Jsoup with a 10
				// second timeout finds the first image inside a link in a div.type-post. Results
				// land in fields read elsewhere, so they may still hold the previous page's values
				// until this thread ends.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							htmlContentDescription = getMetaValue(new Source(new URL(
									url)), "description");
							Document doc = Jsoup.connect(url).timeout(10 * 1000).get();
							if (doc != null) {
								Element element = doc.select("div.type-post a img")
										.first();
								if (element != null) {
									htmlImageLink = element.attr("src");
								} else {
									// The page loaded but has no matching post image, so use the
									// fixed icon URL.
									htmlImageLink = "http://app.sneakermag.example/app/images/Icon-72@2x.png";
								}
							}
						} catch (Exception e1) {
							// A failure in either fetch also leaves the fallback icon; if the
							// description lookup itself threw, htmlContentDescription keeps its
							// previous value.
							htmlImageLink = "http://app.sneakermag.example/app/images/Icon-72@2x.png";
							e1.printStackTrace();
						}
					}
				}).start();
			}
		});

		// Adds access-token logging to the Facebook SDK's global settings, affecting every session
		// in the process.
		Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);

	}

	/**
	 * Scans for start tags whose name attribute matches metaName case-insensitively and returns
	 * the content attribute of the first one that is a meta tag. Non-meta matches are skipped by
	 * resuming the search at their end. Example: with a div name=description before a meta
	 * name=description, the first hit is the div, pos moves past it, and the second search returns
	 * the meta's content. With no match left it returns a fixed default description.
	 */
	private static String getMetaValue(Source source, String metaName) {
		for (int pos = 0; pos < source.length();) {
			// meta element in header must have "name" attribute equal
			// (case-insensitive) to metaName
			StartTag startTag = source.getNextStartTag(pos, "name", metaName,
					false);
			// attribute was not found
			if (startTag == null)
				return "sneakermag.example is the #1 online sneaker magazine for sneaker news, updates and release dates for brands such as Air Jordans, Nike, Reebok and more.";
			// attribute was found; return value of content attribute
			if (startTag.getName() == HTMLElementName.META)
				return startTag.getAttributeValue("content");
			// Resume after this non-meta tag so each pass moves forward and the loop ends.
			pos = startTag.getEnd();
		}
		// attribute was not found
		return "sneakermag.example is the #1 online sneaker magazine for sneaker news, updates and release dates for brands such as Air Jordans, Nike, Reebok and more.";
	}

	/*
	 * Background Async Task to download the image at img_url into the public
	 * Pictures directory
	 */
	private void downloadImageFromWebView(final String img_url) {
		// The dialog appears in onPreExecute and closes in onPostExecute; it is cancelable, but
		// cancelling only hides it while the task keeps running.
		final ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle("");
		dialog.setMessage("Downloading image...");

		dialog.setCancelable(true);

		AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {
			// status carries the outcome from the worker thread to onPostExecute: 1 once the file
			// is written, 0 after a URL or IO failure. doInBackground returns null, so
			// onPostExecute checks status instead of its result argument.
			int status;

			@Override
			protected void onPreExecute() {

				super.onPreExecute();

				dialog.show();
			}

			@Override
			protected Boolean doInBackground(Void... params) {
				try {

					// The whole image is read into memory in 8 KB chunks before any file is
					// created, so a failed download leaves no file behind.
					URL url = new URL(img_url);
					InputStream is = (InputStream) url.getContent();
					byte[] buffer = new byte[8192];
					int bytesRead;
					ByteArrayOutputStream output = new ByteArrayOutputStream();

					while ((bytesRead = is.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);

					}
					// The file name is a fixed prefix, eight random characters from
					// generateRandomString and a .jpg suffix, whatever the image's real format.
					String randImageName = generateRandomString() + ".jpg";
					Log.i("Random Name", "" + randImageName);
					File f = new File(
							Environment
									.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
									+ File.separator + randImageName);
					// An existing file with the same name is reused, and the stream below
					// overwrites its contents.
					if (!f.exists()) {
						f.createNewFile();
					}

					FileOutputStream fo = new FileOutputStream(f);
					fo.write(output.toByteArray());
					status = 1;
					fo.close();
				} catch (MalformedURLException e) {
					status = 0;
					e.printStackTrace();
				} catch (IOException e) {

					status = 0;
					e.printStackTrace();
				}
				return null;

			}

			@Override
			protected void onPostExecute(Boolean result) {

				if (status == 1) {
					Toast.makeText(getActivity(),
							"image downloaded successfully to your device",
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "Error while downloading image",
							Toast.LENGTH_LONG).show();
				}
				dialog.dismiss();
			}
		};
		// Connectivity is checked before execute, so when offline the task never starts and the
		// dialog is never shown.
		if (isInternetAvailable()) {
			waitForCompletion.execute();
		} else {
			Toast.makeText(getActivity(), "Internet service not available",
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * True only when an active network exists and reports both connected and available. This
	 * overload takes the context from its caller, as the goShare path does; the no-argument form
	 * below uses getActivity() and needs the fragment attached.
	 */
	public boolean isInternetAvailable(Context cxt) {
		ConnectivityManager cm = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected() && cm
				.getActiveNetworkInfo().isAvailable());
	}

	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getActivity()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isConnected() && cm
				.getActiveNetworkInfo().isAvailable());
	}

	/*
	 * Generate new random file name
	 */
	public static String generateRandomString() {
		// Draws eight characters uniformly from the 36 digits and lowercase letters, giving 36^8,
		// about 2.8 trillion, possible names, with a new Random on each call.
		StringBuffer randStr = new StringBuffer();
		String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
		Random random = new Random();
		for (int i = 0; i < 8; i++) {
			int number = random.nextInt(ALLOWED_CHARACTERS.length());
			char ch = ALLOWED_CHARACTERS.charAt(number);
			randStr.append(ch);
		}
		return "SneakerMag_" + randStr.toString();
	}

	/**
	 * Handles the page-level menu from goShare; pos is the index into its items (0 Twitter, 1
	 * Facebook, 2 Message, 3 Email), so the cases must keep that order. Each option is refused
	 * with a toast while isUrlLoading is true, and the text uses webViewNews.getUrl() rather than
	 * current_url.
	 */
	private void ShareLinkVia(int pos, Context cxt) {
		switch (pos) {
		case 0: // Twitter
			if (!isUrlLoading) {
				// The tweet is the title, a space, the WebView's current URL, then a fixed handle
				// tag.
				twitterPostMsg = (webViewTitle + " " + webViewNews.getUrl() + " @SneakerMag")
						.toString();
				if (isInternetAvailable(cxt))
					postTwitter(cxt);
				else
					Toast.makeText(
							cxt,
							"Internet service not available",
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(
						cxt,
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			break;
		case 1: // Facebook
			if (!isUrlLoading) {
				facebookPostMsg = (webViewTitle + " " + webViewNews.getUrl() + " via sneakermag.example")
						.toString();
				if (isInternetAvailable(cxt)) {
					// Shown non-cancelable before authorization starts; the Facebook callbacks
					// dismiss it once a result or error arrives.
					pd = ProgressDialog.show((Context) cxt, "", "Sharing...",
							true, false);
					shareRequest(cxt);
				} else
					Toast.makeText(
							cxt,
							"Internet service not available",
							Toast.LENGTH_LONG).show();

			} else
				Toast.makeText(
						cxt,
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();

			break;
		case 2: // Message
			if (!isUrlLoading) {
				try {
					// SMS goes through ACTION_VIEW with the mms-sms type; if no app handles it,
					// startActivity throws and the catch shows a toast.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", (webViewTitle + " " + webViewNews
							.getUrl()).toString());
					sendIntent.setType("vnd.android-dir/mms-sms");
					cxt.startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(cxt,
							"Sorry no Messaging support found", Toast.LENGTH_SHORT)
							.show();
				}
			} else
				Toast.makeText(
						cxt,
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			break;
		case 3: // Email
			if (!isUrlLoading) {
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// A chooser lets the user pick the mail app; the body is the title and URL.
				emailIntent.setType("plain/text");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						(webViewTitle + " " + webViewNews.getUrl()).toString());
				cxt.startActivity(Intent.createChooser(emailIntent, "Send E-mail using"));

			} else
				Toast.makeText(
						cxt,
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();

			break;
		default:
			break;
		}
	}

	/**
	 * Selects what shareRequest and postTwitter send: true after the image long-press menu (photo
	 * upload, image URL), false after goShare (page link). It keeps its value until the next menu
	 * choice sets it.
	 */
	boolean isFromInnerClicked = false;

	/**
	 * Handles the long-press image menu; which is the index into the seven items built in
	 * onCreateView, so the cases must keep that order, and img_url is the pressed image's hit-test
	 * extra.
	 */
	private void shareInnerLinkVia(final int which, final String img_url) {
		switch (which) {
		case 0: // Reload current page
			// Index 0 reloads whatever page the WebView currently shows.
			webViewNews.loadUrl(webViewNews.getUrl());
			break;
		case 1:
			// Asks for confirmation before calling downloadImageFromWebView; Cancel only closes
			// the dialog.
			AlertDialog dialogConfirm = new AlertDialog.Builder(getActivity())
					.setMessage(
							"Sure want to save the selected image to your phone?")
					.setPositiveButton("Save",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									downloadImageFromWebView(img_url);
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
								}
							}).create();
			dialogConfirm.show();
			break;
		case 2: // Twitter
			if (!isUrlLoading) {
				// Image shares put " via " between title and URL; postTwitter then attaches
				// img_url because isFromInnerClicked is true.
				twitterPostMsg = (webViewTitle + " via " + webViewNews.getUrl() + " @SneakerMag")
						.toString();
				if (isInternetAvailable())
					postTwitter();
				else
					Toast.makeText(
							getActivity(),
							"Internet service not available",
							Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(
						getActivity(),
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			break;
		case 3: // Facebook

			if (!isUrlLoading) {
				facebookPostMsg = (webViewTitle + " via " + webViewNews.getUrl())
						.toString();
				if (isInternetAvailable()) {
					// The same progress-dialog contract as the page menu applies; this overload of
					// shareRequest authorizes with getActivity().
					pd = ProgressDialog.show(getActivity(), "", "Sharing...",
							true, false);
					shareRequest();
				} else
					Toast.makeText(
							getActivity(),
							"Internet service not available",
							Toast.LENGTH_LONG).show();

			} else
				Toast.makeText(
						getActivity(),
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();

			break;
		case 4: // Instagram

			if (!isUrlLoading) {
				try {
					if (isInstagramInstalled()) {
						final Activity activity = getActivity();
						// Download and JPEG re-encoding at quality 95 run on a worker thread; the
						// share intent is started back on the UI thread through the activity
						// captured before the thread began.
						new Thread(new Runnable() {
						@Override
						public void run() {
						try {
						File outputDir = Environment
								.getExternalStorageDirectory();
						// createTempFile adds a unique middle part to the fixed prefix, so
						// repeated shares write separate files in the external storage root.
						final File tempFile = File.createTempFile(
								"temp_instagram_SneakerMag", ".jpg", outputDir);
						FileOutputStream fOut = new FileOutputStream(tempFile);

						URL url = new URL(img_url);
						InputStream picin = (InputStream) url.openStream();
						// decodeStream returns null for data it cannot decode, so compress then
						// throws, the outer catch only logs it and no intent is sent.
						Bitmap bitmap = BitmapFactory.decodeStream(picin);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
						Log.i("asds", tempFile.length() + ","
								+ tempFile.getAbsolutePath());
						fOut.flush();
						fOut.close();
						bitmap.recycle();
						activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
						try {

						Intent shareIntent = new Intent(
								android.content.Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(tempFile));
						// setPackage limits the share to the package that isInstagramInstalled
						// checked for.
						shareIntent.setPackage("com.instagram.android");
						startActivity(shareIntent);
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
						Toast.makeText(getActivity(),
								"Instagram Application is not installed in your device",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else
				Toast.makeText(
						getActivity(),
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			break;
		case 5: // Email

			if (!isUrlLoading) {

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				// The image is attached by its web URL parsed as a Uri, alongside the text body.
				emailIntent.setType("application/image");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						(webViewTitle + " via " + webViewNews.getUrl()).toString());
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
						Uri.parse(img_url));
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));

			} else
				Toast.makeText(
						getActivity(),
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();

			break;
		case 6: // Message
			if (!isUrlLoading) {
				try {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", (webViewTitle + " " + webViewNews
							.getUrl()).toString());
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(
							getActivity(),
							"Sorry no Messaging support found",
							Toast.LENGTH_SHORT).show();
				}
			} else
				Toast.makeText(
						getActivity(),
						"Please wait, URL is loading.",
						Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	/**
	 * getApplicationInfo throws NameNotFoundException when the package is absent, which becomes
	 * false here.
	 */
	private boolean isInstagramInstalled() {
		boolean app_installed = false;
		try {
			getActivity().getPackageManager().getApplicationInfo(
					"com.instagram.android", 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	// go back in webview links
	public static void goBack() {
		// Static so the host can call it directly; it requires onCreateView to have run, since
		// webViewNews is null before that.
		if (webViewNews.canGoBack())
			webViewNews.goBack();
	}

	// go forward in webview links
	public static void goForward() {
		if (webViewNews.canGoForward())
			webViewNews.goForward();
	}
	
	/**
	 * Image URL from the last long-press menu choice; postTwitter and the Facebook photo upload
	 * read it, and the page menu leaves it unchanged.
	 */
	String img_url;
	
	/**
	 * Public entry for the page share menu; it takes a Context so the host can supply one, and
	 * clears isFromInnerClicked so later shares send the page link instead of an image.
	 */
	public void goShare(final Context cxt) {

		AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		builder.setTitle("Share link via:").setItems(
				new String[] { 
						"Twitter", 
						"Facebook", 
						"Message", 
						"Email" 
						}, 
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isFromInnerClicked = false;
						ShareLinkVia(which, cxt);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}

	// Posting to facebook using the facebook SDK

	private void shareRequest() {

		// Authorizes with publish_stream, then in onComplete either downloads img_url, re-encodes
		// it as JPEG at quality 95 and posts the bytes to me/photos under "source", or posts
		// current_url to me/feed as "link". The Graph response arrives in WallPostRequestListener,
		// which dismisses pd.
		Cons.fb.authorize(getActivity(), new String[] { "publish_stream" },
				GlobalUrl.facebook_arg, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						Bundle postParams = new Bundle();
						// isFromInnerClicked chooses between the photo upload and the link post.
						if (isFromInnerClicked) {
							try {
								URL url = new URL(img_url);

								InputStream picin = (InputStream) url
										.openStream();
								Bitmap bitmap = BitmapFactory
										.decodeStream(picin);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 95,
										stream);
								byte[] byteArray = stream.toByteArray();
								postParams.putByteArray("source", byteArray);
								mAsyncRunner.request("me/photos", postParams,
										"POST", new WallPostRequestListener(),
										null);
							} catch (Exception e) {
								System.out.println(this.getClass()
										+ "PostTofacebook :: " + e);
							}
						} else {
							postParams.putString("link", current_url);
							Log.e("Link For news:", current_url);

							try {
								mAsyncRunner.request("me/feed", postParams,
										"POST", new WallPostRequestListener(),
										null);
							} catch (Exception e) {
								System.out.println(this.getClass()
										+ "PostTofacebook :: " + e);
							}
						}
					}

					@Override
					public void onFacebookError(FacebookError e) {

						// Authorization errors and cancellation each dismiss the shared progress
						// dialog.
						System.out.println(" Facebook Error ");
						pd.dismiss();
					}

					@Override
					public void onError(DialogError e) {

						System.out.println(" Facebook Dialog Error ");
						pd.dismiss();
					}

					@Override
					public void onCancel() {

						System.out.println(" Cancel ");
						pd.dismiss();
					}
				});
	}

	// Facebook wall post request listener
	public class WallPostRequestListener implements AsyncFacebookRunner.RequestListener {

		/**
		 * Context for toasts, preferences and runOnUiThread; it must be an Activity, because
		 * onComplete casts it to one.
		 */
		Context cxt;

		public WallPostRequestListener() {
			// The no-argument form binds to the fragment's activity at the moment the listener is
			// built.
			cxt = getActivity();
		}
		
		public WallPostRequestListener(Context cxt) {
			this.cxt = cxt; 
		}

		@Override
		public void onComplete(final String response, final Object state) {
			// pd is dismissed as soon as any response arrives; the later dismiss calls in the
			// branches repeat this.
			pd.dismiss();
			Log.d("Facebook-Example", "Got response: " + response);

			((Activity) cxt).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					System.out.println("ActivityEnd  postToWall: Got response: " + response);
					// The response text is checked in order: null, empty or "false"; then any
					// occurrence of "341"; then "190"; anything else counts as success and earns
					// coins. A response containing both numbers takes the "341" branch.
					if (response == null || response.equals("") || response.equals("false")) {
						Toast.makeText(cxt, "Blank response.", Toast.LENGTH_SHORT).show();
						pd.dismiss();
					} else if (response.contains("341")) {
						Toast.makeText(cxt, "Post request limit reached", Toast.LENGTH_SHORT).show();
						pd.dismiss();
					} else if (response.contains("190")) {
						// Swaps the shared session for a new Facebook object with the same app id,
						// so the next share has to authorize again.
						Cons.fb = null;
						Toast.makeText(cxt, "Please Reauthorize again !", Toast.LENGTH_SHORT).show();
						Cons.fb = new Facebook(Cons.FACEBOOK_APP_ID);
						pd.dismiss();
					} else { // add coins after sharing
						// Success goes to the context overload, so preferences and toasts use this
						// listener's context.
						addCoinsAfterSharing("facebook", cxt);
					}
				}
			});
		}
		@Override
		public void onIOException(IOException e, Object state) {
			pd.dismiss();
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {

		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			pd.dismiss();
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			pd.dismiss();
		}
	}
	
	
	/**
	 * The same flow as shareRequest() except it authorizes with the given context cast to Activity
	 * and hands that context to the listener; ShareLinkVia calls it with the context from goShare.
	 */
	private void shareRequest( final Context cxt) {

		Cons.fb.authorize((Activity) cxt, new String[] { "publish_stream" },
				GlobalUrl.facebook_arg, new Facebook.DialogListener() {
					@Override
					public void onComplete(Bundle values) {
						Bundle postParams = new Bundle();
						if (isFromInnerClicked) {
							try {
								URL url = new URL(img_url);

								InputStream picin = (InputStream) url
										.openStream();
								Bitmap bitmap = BitmapFactory
										.decodeStream(picin);
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 95,
										stream);
								byte[] byteArray = stream.toByteArray();
								postParams.putByteArray("source", byteArray);
								mAsyncRunner.request("me/photos", postParams,
										"POST", new WallPostRequestListener(cxt),
										null);
							} catch (Exception e) {
								System.out.println(this.getClass()
										+ "PostTofacebook :: " + e);
							}
						} else {
							postParams.putString("link", current_url);
							Log.e("Link For news:", current_url);

							try {
								mAsyncRunner.request("me/feed", postParams,
										"POST", new WallPostRequestListener(cxt),
										null);
							} catch (Exception e) {
								System.out.println(this.getClass()
										+ "PostTofacebook :: " + e);
							}
						}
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

					@Override
					public void onCancel() {

						System.out.println(" Cancel ");
						pd.dismiss();
					}
				});
	}

	/* Social media coins updation async task */
	public void addCoinsAfterSharing(final String type) {
		// Only a non-empty USER_ID in the CURRENT_USER preferences triggers the server call;
		// otherwise it only confirms the share with a toast.
		SharedPreferences CURRENT_USER = getActivity().getSharedPreferences(
				"CURRENT_USER", Context.MODE_PRIVATE);
		final String user_id = CURRENT_USER.getString("USER_ID", null);
		if (user_id != null && !user_id.equals("")) {
			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {

					JSONObject finalResult = null;
					try {
						HttpClient httpClient = new DefaultHttpClient();
						// Parameters travel in the query string of an empty POST; for example,
						// user_id 42 and type facebook give a URL ending in
						// Getsocialsharingcoin?user_id=42&type=facebook.
						String url = GlobalUrl.globalurl
								+ "api/Registration/Getsocialsharingcoin?user_id="
								+ user_id + "&type=" + type;
						HttpPost httpPost = new HttpPost(url);
						Log.i("URL", "" + url);

						HttpResponse response = httpClient.execute(httpPost);

						BufferedReader rd = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent(), "UTF-8"));

						// Only the first line of the body is parsed, so the JSON must arrive on
						// one line; any parse failure reaches the generic catch and the method
						// returns null.
						String json = rd.readLine();

						JSONTokener tokener = new JSONTokener(json);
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

				@Override
				protected void onPostExecute(JSONObject finalResult) {
					// A null result, or one with no "success" key, shows nothing.
					if (finalResult != null && finalResult.has("success")) {
						try {
							if (finalResult.getString("success").equals("1")) {
								SharedPreferences COIN_MANAGE = getActivity()
										.getSharedPreferences("COIN_MANAGE",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = COIN_MANAGE.edit();
								// success "1" stores the returned total "coin" as a string under
								// COINS in COIN_MANAGE.
								editor.putString("COINS",
										finalResult.getString("coin"));
								editor.commit();

								// getString throws JSONException when a key is missing, which the
								// catch below absorbs after COINS has already been committed.
								if (finalResult.getString("facebookcoin") != null) {
									Toast.makeText(
											getActivity(),
											"You have earned "
													+ finalResult
															.getString("facebookcoin")
													+ " Sneaker Coins for sharing on Facebook",
											Toast.LENGTH_SHORT).show();
								} else if (finalResult.getString("twittercoin") != null) {
									Toast.makeText(
											getActivity(),
											"You have earned "
													+ finalResult
															.getString("twittercoin")
													+ " Sneaker Coins for sharing on Twitter",
											Toast.LENGTH_SHORT).show();
								}

							} else if (finalResult.getString("success").equals(
									"0")) {

								// success "0" still reports the share as done, using the page
								// title.
								Toast.makeText(getActivity(),
										webViewTitle
												+ " shared on facebook successfully",
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			};
			// Connectivity is checked only after the user lookup; when offline, no coins are
			// requested.
			if (isInternetAvailable()) {
				AddCoinsAfterSharing.execute();
			} else {
				Toast.makeText(getActivity(),
						"Internet service not available", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "Shared on facebook.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/* Social media coins updation async task */
	public void addCoinsAfterSharing(final String type, final Context cxt) {
		// Same as the single-argument form except that the coin preferences and result toasts use
		// cxt; the user lookup and connectivity check still call getActivity(), so the fragment
		// must be attached.
		SharedPreferences CURRENT_USER = getActivity().getSharedPreferences(
				"CURRENT_USER", Context.MODE_PRIVATE);
		final String user_id = CURRENT_USER.getString("USER_ID", null);
		if (user_id != null && !user_id.equals("")) {
			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {

				@Override
				protected JSONObject doInBackground(Void... params) {

					JSONObject finalResult = null;
					try {
						HttpClient httpClient = new DefaultHttpClient();
						String url = GlobalUrl.globalurl
								+ "api/Registration/Getsocialsharingcoin?user_id="
								+ user_id + "&type=" + type;
						HttpPost httpPost = new HttpPost(url);
						Log.i("URL", "" + url);

						HttpResponse response = httpClient.execute(httpPost);

						BufferedReader rd = new BufferedReader(
								new InputStreamReader(response.getEntity()
										.getContent(), "UTF-8"));

						String json = rd.readLine();

						JSONTokener tokener = new JSONTokener(json);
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

				@Override
				protected void onPostExecute(JSONObject finalResult) {
					if (finalResult != null && finalResult.has("success")) {
						try {
							if (finalResult.getString("success").equals("1")) {
								SharedPreferences COIN_MANAGE = cxt
										.getSharedPreferences("COIN_MANAGE",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = COIN_MANAGE.edit();
								editor.putString("COINS",
										finalResult.getString("coin"));
								editor.commit();

								if (finalResult.getString("facebookcoin") != null) {
									Toast.makeText(
											cxt,
											"You have earned "
													+ finalResult
															.getString("facebookcoin")
													+ " Sneaker Coins for sharing on Facebook",
											Toast.LENGTH_SHORT).show();
								} else if (finalResult.getString("twittercoin") != null) {
									Toast.makeText(
											cxt,
											"You have earned "
													+ finalResult
															.getString("twittercoin")
													+ " Sneaker Coins for sharing on Twitter",
											Toast.LENGTH_SHORT).show();
								}

							} else if (finalResult.getString("success").equals(
									"0")) {

								Toast.makeText(cxt,
										webViewTitle
												+ " shared on facebook successfully",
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
				Toast.makeText(getActivity(),
						"Internet service not available", Toast.LENGTH_LONG)
						.show();
			}
		} else {
			Toast.makeText(getActivity(), "Shared on facebook.",
					Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 * Twitter-tweet
	 */
	private void postTwitter() {
		// Both branches open TwitterWebviewActivity with the prepared status and EXTRA set to
		// NEWS; a page share adds an empty NoURL extra, and an image share adds URL holding
		// img_url instead.
		if (!isFromInnerClicked) {
			Intent i = new Intent(getActivity(), TwitterWebviewActivity.class);
			i.putExtra("STATUS", twitterPostMsg);
			i.putExtra("NoURL", "");
			i.putExtra("EXTRA", "NEWS");
			startActivity(i);
		} else {
			Intent i = new Intent(getActivity(), TwitterWebviewActivity.class);
			i.putExtra("STATUS", twitterPostMsg);
			i.putExtra("URL", img_url);
			i.putExtra("EXTRA", "NEWS");
			startActivity(i);
		}

	}
	
	private void postTwitter(final Context cxt ) {
		if (!isFromInnerClicked) {
			// Context overload for the page menu; it builds the same intents but starts them from
			// cxt.
			Intent i = new Intent(cxt, TwitterWebviewActivity.class);
			i.putExtra("STATUS", twitterPostMsg);
			i.putExtra("NoURL", "");
			i.putExtra("EXTRA", "NEWS");
			cxt.startActivity(i);
		} else {
			Intent i = new Intent(cxt, TwitterWebviewActivity.class);
			i.putExtra("STATUS", twitterPostMsg);
			i.putExtra("URL", img_url);
			i.putExtra("EXTRA", "NEWS");
			cxt.startActivity(i);
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// view must be set before initWidgets looks up its children; the start page is loaded
		// right after.
		view = inflater.inflate(R.layout.activity_news_fragment, null);

		initWidgets();
		webViewNews.loadUrl("http://www.sneakermag.example"); // default page

		// Long click on an image opens the sharing options
		webViewNews.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {

				// Only image hits, plain or inside a link, open the menu; for those, getExtra
				// supplies the image URL.
				final WebView.HitTestResult result = webViewNews.getHitTestResult();
				if (result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Share link via:").setItems(
							new String[] { 
									"Open link",
									"Download Image",
									"Share on Twitter",
									"Share on Facebook",
									"Share on Instagram",
									"Send via Email", 
									"Send via Message" 
									}, 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Set before dispatch so postTwitter and shareRequest take the
									// image path.
									isFromInnerClicked = true;
									img_url = result.getExtra();
									Log.i("IMAGE URL", "" + img_url);
									shareInnerLinkVia(which, img_url);
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
				// Returning false leaves the long press unconsumed, so the WebView's own
				// long-press handling still runs.
				return false;
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts analytics tracking for the activity and sends an app view whose screen name is
		// "News tab" through the tracker for Cons.googleAnalyticsTrackerid.
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		Tracker trak = GoogleAnalytics.getInstance(getActivity()).getTracker(
				Cons.googleAnalyticsTrackerid);
		trak.set("&cd", "News tab");
		trak.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onStop() {
		super.onStop();
		// Ends the tracking started in onStart.
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}
}
