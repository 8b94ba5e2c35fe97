/*
 * Runs a Twitter OAuth sign-in inside a WebView, then posts a tweet built from the launching
 * intent's extras, optionally with a picture. onCreate fetches a request token for the fixed
 * callback and loads the authentication page. It catches the redirect to that callback and reads
 * the verifier from it. The verifier goes to ImageTask when an IMAGE byte array was passed, and to
 * TwitterFeedTask otherwise; that task may download a picture from the URL extra. Both tasks trade
 * the verifier for an access token, post the status, and on success call addCoinsAfterSharing,
 * which reports the share to a server and stores the returned coin count. The static twitter and
 * requestToken set in onCreate must stay paired until a task reads them.
 */
package com.nornevik.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

public class TwitterWebviewActivity extends Activity {

	static final String PREF_KEY_OAUTH_TOKEN = "oauth_token";
	static final String PREF_KEY_OAUTH_SECRET = "oauth_token_secret";
	static final String URL_TWITTER_OAUTH_VERIFIER = "oauth_verifier";
	/**
	 * The WebView client matches redirects against this value, so it must be the same string
	 * passed to getOAuthRequestToken for the verifier redirect to be caught instead of loaded.
	 */
	static final String CALLBACK = "oauth://t4jtwitterwebview";
	/**
	 * Static, so every instance shares it; onCreate writes it and the background tasks read it to
	 * exchange the verifier.
	 */
	private static RequestToken requestToken;
	private static Twitter twitter;
	byte[] kofImage;
	String statusIntent;
	String urlIntent;
	/**
	 * image picks ImageTask. url starts true, so the feed task attaches a downloaded picture
	 * unless NoURL arrives. news, sneakerheads and winnertwitter pick the result shown after a
	 * successful post.
	 */
	boolean image = false;
	boolean url =true;
	boolean news= false;
	boolean sneakerheads= false;
	boolean winnertwitter = false;
	
	ProgressBar dialog;
	ProgressDialog pd;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_webview);
		
		// Above API 9, a permit-all thread policy lets the getOAuthRequestToken network call below
		// run on the UI thread without a StrictMode violation.
		if(Build.VERSION.SDK_INT>9){
			StrictMode.ThreadPolicy policy = new
			StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		dialog = (ProgressBar)findViewById(R.id.progressBar1);
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey(Cons.TWITTER_CONSUMER_KEY);
		builder.setOAuthConsumerSecret(Cons.TWITTER_CONSUMER_SECRET);
		Configuration configuration = builder.build();
	
		TwitterFactory factory = new TwitterFactory(configuration);
		twitter = factory.getInstance();
		// Reset to null first, so a failed fetch leaves it null and onCreate takes the error-toast
		// branch that finishes the activity.
		requestToken = null;
		try {
			requestToken = twitter.getOAuthRequestToken(CALLBACK);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
		// The launching intent must carry extras with a STATUS string; it becomes the tweet text
		// in both tasks.
		statusIntent = (String)(getIntent().getExtras().get("STATUS"));
		// Only the first of URL, IMAGE and NoURL that is present counts. For example, an intent
		// with both URL and IMAGE posts through the feed task with the downloaded picture.
		if(getIntent().hasExtra("URL")) {
			urlIntent = (String)(getIntent().getExtras().get("URL"));
			image = false;
			url = true;
		} else if(getIntent().hasExtra("IMAGE")) {
			// This branch leaves url at its previous value, but ImageTask never reads url.
			kofImage = (byte[]) (getIntent().getExtras().get("IMAGE"));
			image = true;
		} else if(getIntent().hasExtra("NoURL")) {
			image = false;
			url = false;
		}

		// NEWS and SNEAKERHEAD clear each other. WINNERTWITTER only sets its own flag, and the
		// feed task honours it only when neither other flag is set. Any other value leaves all
		// three false, which gives the "twitter" coin type.
		if(getIntent().hasExtra("EXTRA")) {
			if(getIntent().getExtras().get("EXTRA").equals("NEWS")){
				news = true; sneakerheads = false;
			} else if(getIntent().getExtras().get("EXTRA").equals("SNEAKERHEAD")) {
				news = false; sneakerheads = true;
			} else if(getIntent().getExtras().get("EXTRA").equals("WINNERTWITTER")) {
				winnertwitter = true;
			}
		}
		if (requestToken != null) {
		
			// This local shadows the boolean url field inside this block and holds the
			// authentication page address.
			String url = requestToken.getAuthenticationURL();
			final WebView webView = (WebView) findViewById(R.id.webview);
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
					// Each page load hides the WebView behind the progress bar; onPageFinished
					// reverses this.
					webView.setVisibility(View.GONE);
					dialog.setVisibility(View.VISIBLE);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					boolean parsed = false;
					if (url.contains(CALLBACK)) {
						Uri twitterRedUri = Uri.parse(url);
						// oAuth verifier
						String verifier = twitterRedUri
								.getQueryParameter(URL_TWITTER_OAUTH_VERIFIER);

						// The verifier is null when the redirect lacks that parameter, and the
						// task receives it as is.
						if(image)
							new ImageTask().execute(verifier);
						else
							new TwitterFeedTask().execute(verifier);
						
						Log.i("WebView", "Twitter");
						parsed = true;
					}
					// Returning true stops the WebView from loading the callback scheme; every
					// other URL returns false and loads normally.
					return parsed;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					webView.setVisibility(View.VISIBLE);
					dialog.setVisibility(View.GONE);
					// Focus is requested so the sign-in fields on the loaded page receive keyboard
					// input.
					webView.setFocusable(true);
					webView.setFocusableInTouchMode(true);
					webView.requestFocus(View.FOCUS_DOWN);
				}
			});
			webView.loadUrl(url);
		} else {	
			// Reached only when no request token could be fetched; the activity closes with the
			// slide animation.
			Toast.makeText(this, "Oops, there was a problem with your tweet", Toast.LENGTH_SHORT).show();
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}
	}

	/**
	 * Posts the status with the IMAGE bytes and returns 1 on success or 0 on any exception.
	 */
	class ImageTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			// An indeterminate, non-cancelable dialog held in the pd field, which the other task
			// and onPause also use.
			pd = ProgressDialog.show(TwitterWebviewActivity.this, "", "Sharing...", true, false);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int flag = 1;
			try {
				 // Uses the static client from onCreate, the one that issued requestToken. The
				 // access token then builds a fresh client below, whose local name shadows the
				 // static field.
				 AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);

				 Log.e("Twitter OAuth Token", "> received");

				 ConfigurationBuilder builder = new ConfigurationBuilder();          
				 builder.setOAuthConsumerKey(Cons.TWITTER_CONSUMER_KEY);        
				 builder.setOAuthConsumerSecret(Cons.TWITTER_CONSUMER_SECRET);

				 Configuration configuration = builder.build();
				 TwitterFactory factory = new TwitterFactory(configuration);
				 Twitter twitter = factory.getInstance(accessToken);

				 twitter4j.Status response = null;

				 StatusUpdate statusUpdate = new StatusUpdate(statusIntent);
				    
				 	// Bitmap object
					Bitmap bitmap = BitmapFactory.decodeByteArray(kofImage, 0, kofImage.length);

					// Exposing Bitmap as Bytes
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					// The bytes are decoded and re-encoded as JPEG at quality 95, so any format
					// BitmapFactory reads is uploaded as JPEG. Undecodable bytes give a null
					// bitmap, compress throws, and the catch sets flag to 0.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
					byte[] bitMapData = stream.toByteArray();
					ByteArrayInputStream bis = new ByteArrayInputStream(bitMapData);
					// The string is the media name sent with the upload stream.
					statusUpdate .setMedia("Kicks On Fire", bis);  

					response = twitter.updateStatus(statusUpdate);
					Log.d("Status", "> " + response.getText());				 
			} catch (Exception e) {
				// Error in updating status
				Log.e("Twitter Login Error", "> " + e.getMessage());
				// Every failure, whether the token exchange, decoding or upload, maps to 0.
				flag = 0;
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			
			// On success, sneakerheads gives the "sneaker" coin type and everything else gives
			// "twitter"; news and winnertwitter do not change that here.
			if(result == 1) {
				if(sneakerheads)
					addCoinsAfterSharing("sneaker");
				else
					addCoinsAfterSharing("twitter");
			}else {
					Toast.makeText(getApplicationContext(), "Oops, there was a problem with your tweet", Toast.LENGTH_LONG).show();
			}
			pd.dismiss();
			// finish runs right after addCoinsAfterSharing starts its own AsyncTask, so that
			// request and its toasts complete while the activity is finishing.
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}
	}
	
	class TwitterFeedTask extends AsyncTask<String, Void, Integer> {
		protected void onPreExecute() {
			super.onPreExecute();
			pd = ProgressDialog.show(TwitterWebviewActivity.this, "", "Sharing...", true, false);
		}
		
		@Override
		protected Integer doInBackground(String... params) {
			int flag = 1;
			try {
				 AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, params[0]);

				 Log.e("Twitter OAuth Token", "> received");

				 ConfigurationBuilder builder = new ConfigurationBuilder();          
				 builder.setOAuthConsumerKey(Cons.TWITTER_CONSUMER_KEY);        
				 builder.setOAuthConsumerSecret(Cons.TWITTER_CONSUMER_SECRET);

				 Configuration configuration = builder.build();
				 TwitterFactory factory = new TwitterFactory(configuration);
				 Twitter twitter = factory.getInstance(accessToken);

				 twitter4j.Status response = null;

				 StatusUpdate statusUpdate = new StatusUpdate(statusIntent);

				// When url is false (NoURL), the tweet is text only. Otherwise urlIntent is opened
				// and the picture is downloaded on this background thread, then re-encoded as
				// JPEG.
				if(url) {
					URL imageurlIntent = new URL(urlIntent);
				    InputStream picin;
					picin = imageurlIntent.openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(picin);

					// Exposing Bitmap as Bytes
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
					byte[] bitMapData = stream.toByteArray();
					ByteArrayInputStream bis = new ByteArrayInputStream(bitMapData);
					statusUpdate .setMedia("Kicks On Fire", bis);  
				}

				response = twitter.updateStatus(statusUpdate);
				Log.d("Status", "> " + response.getText());				 
			} catch (Exception e) {
				// Error in updating status
				Log.e("Twitter Login Error", "> " + e.getMessage());
				flag = 0;
			}
			return flag;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			if(result == 1) {
				// The order of checks matters. EXTRA=WINNERTWITTER shows a plain toast and earns
				// no coins, SNEAKERHEAD sends "sneaker", and NEWS or no EXTRA sends "twitter".
				if(winnertwitter && !news && !sneakerheads)
					Toast.makeText(TwitterWebviewActivity.this, "Tweet Shared Successfully !!", Toast.LENGTH_SHORT).show();
				else if(sneakerheads)
					addCoinsAfterSharing("sneaker");
				else {
					addCoinsAfterSharing("twitter");
				}
			}else {
				Toast.makeText(TwitterWebviewActivity.this, "Oops, there was a problem with your tweet", Toast.LENGTH_SHORT).show();		
			}
			// This dismisses only if the dialog is still showing, because onPause may already have
			// dismissed it.
			if(pd!=null && pd.isShowing()) {
				pd.dismiss();
			}
			finish();
			overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
		}
	}
	
	/**
	 * Reads USER_ID from the CURRENT_USER preferences. A missing or empty id skips the server and
	 * just shows "Tweet sent".
	 */
	public void addCoinsAfterSharing(final String type) {
		SharedPreferences sp = getApplicationContext().getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
		final String user_id = sp.getString("USER_ID", null);
		if(user_id!=null && !user_id.equals("")) {
			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				JSONObject finalResult = null;	
					try {		
						HttpClient httpclient = new DefaultHttpClient();
						String finalurl=""; 
						
						// user_id and type travel in the query string of a POST that has no body.
						finalurl = GlobalUrl.globalurl+"api/Registration/Getsocialsharingcoin?user_id="+user_id+"&type="+type;
						
						HttpPost httppost = new HttpPost(finalurl);
						Log.i("URL",finalurl);
						HttpResponse response = httpclient.execute(httppost);
						BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
						// Only the first line of the response body is parsed, so the server must
						// return the JSON object on one line. Non-JSON text throws, is logged, and
						// leaves finalResult null.
						String json = reader.readLine();
						JSONTokener tokener = new JSONTokener(json);
						finalResult = new JSONObject(tokener);
						Log.i("Response", ""+finalResult.toString());
					}catch (ClientProtocolException e) {
						Log.i("Exception","ClientProtocolException : "+e.getMessage());	
					}catch (IOException e) {
						Log.i("Exception","IOException : "+e.getMessage());		
					}catch (Exception e) {
						e.printStackTrace();
						Log.i("Exception","Http Response : "+e.getMessage());
					}
				return finalResult;   
			}
			@Override  
			protected void onPostExecute(JSONObject finalResult) {
				
				// success "1" stores the coin field as a string under COINS in COIN_MANAGE and
				// then chooses a message from data. success "0" shows "Tweet sent", and any other
				// value shows nothing.
				if(finalResult != null && finalResult.has("success")) {
					try {						
						if(finalResult.getString("success").equals("1")) {
							SharedPreferences coinSP = getApplicationContext().getSharedPreferences("COIN_MANAGE", MODE_PRIVATE);
							Editor coinManage = coinSP.edit();
							coinManage.putString("COINS", finalResult.getString("coin"));
							coinManage.commit();
							
							// "Twitter" is checked before "Sneaker", so a data string containing
							// both shows the twittercoin amount.
							if(finalResult.getString("data").contains("Twitter"))
								Toast.makeText(TwitterWebviewActivity.this, "You have earned "+finalResult.getString("twittercoin")+" Sneaker Coins for sharing on Twitter", Toast.LENGTH_SHORT).show();
							else if(finalResult.getString("data").contains("Sneaker"))
								Toast.makeText(TwitterWebviewActivity.this, "You have earned "+finalResult.getString("sneaker")+" Sneaker Coins for sharing on Twitter", Toast.LENGTH_SHORT).show();
						}else if(finalResult.getString("success").equals("0")){
							Toast.makeText(TwitterWebviewActivity.this, "Tweet sent", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}					
				}
			};

			// Connectivity is checked before starting. Offline, the server call is skipped and
			// only a toast appears.
			if(isInternetAvailable()) {
				AddCoinsAfterSharing.execute();
			} else {
				Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(TwitterWebviewActivity.this, "Tweet sent", Toast.LENGTH_SHORT).show();			
		}
	}
	
	public boolean isInternetAvailable() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when an active network exists and is both connected and available; a
		// null active network means none.
		if (cm.getActiveNetworkInfo() == null || !cm.getActiveNetworkInfo().isConnected()
				|| !cm.getActiveNetworkInfo().isAvailable()) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here means a later feed-task onPostExecute skips its own dismiss because
		// isShowing is false.
		if(pd!=null && pd.isShowing()) {
			pd.dismiss();
		}
	}
}
