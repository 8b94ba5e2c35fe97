/*
 * Shows one wallpaper picked from the carousel and lets the user save or share it. onCreate reads
 * the "Position" extra and takes the ItemWallpaper at that index from MyWallpaperActivity's static
 * list. It builds the share text, wires the buttons and starts DownloadImageTask, which fetches
 * master_ipad_image into the static bmp that saveImageToSD later writes to external storage.
 * Instagram and email sharing download master_image on a plain thread into a temporary JPEG, then
 * return to the UI thread to start a send intent. Twitter hands off to TwitterWebviewActivity.
 * Facebook authorizes through Cons.fb, posts the link and calls addCoinsAfterSharing, which
 * reports the share to the server and stores the returned coin balance.
 */
package com.nornevik.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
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

public class MyWallpaperDetail extends Activity  {
	ItemWallpaper itemwall;
	ImageButton btn_Buy, btn_Back,btnFacebook,btnTwitter,btnInstagram,
	btnEmail,btnChat;
	int pos;
	TextView name;
	/**
	 * Set only when DownloadImageTask succeeds; saveImageToSD compresses it, so saving needs the
	 * image load to have finished.
	 */
	private static Bitmap bmp;
	/**
	 * Static and shared by the image load and the Facebook flow; each of them dismisses whichever
	 * dialog it last showed.
	 */
	static ProgressDialog pd;
	private FileOutputStream fos;
	String share;
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywall_carousel_detail);
		btn_Buy = (ImageButton) findViewById (R.id.btnBuy);
		btn_Back = (ImageButton) findViewById (R.id.btnBack);
		name = (TextView) findViewById (R.id.name);
		btnFacebook=(ImageButton) findViewById(R.id.btnFacebook);
		btnTwitter=(ImageButton) findViewById(R.id.btnTwitter);
		btnInstagram=(ImageButton) findViewById(R.id.btnInstagram);
		btnEmail=(ImageButton) findViewById(R.id.btnEmail);
		btnChat=(ImageButton) findViewById(R.id.btnChat);
		// PICK THE WALLPAPER SELECTED IN THE CAROUSEL
		if (getIntent().hasExtra("Position")) {
			// The index tapped in the carousel, valid for the same static list the adapter
			// displayed.
			pos=getIntent().getIntExtra("Position",0);
			itemwall=MyWallpaperActivity.selectedItemCompanies.get(pos);
		}
		// Used as the tweet status passed to TwitterWebviewActivity.
		share= "Just downloaded this "+itemwall.wallpaper_name +" wallpaper via @NorneVik #KoFapp";
		
		btn_Buy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveImageToSD();
			}
		});
		btn_Back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInternetAvailable()) {
					loginToTwitter();
				} else {
					Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
				}	
			}
		});

		btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isInternetAvailable()) {
				// Shown before authorization; every listener callback in loginToFacebookAndPost
				// dismisses it.
				pd=ProgressDialog.show(MyWallpaperDetail.this, "", "Sharing...", true, false);
				loginToFacebookAndPost();
				} else {
					Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
				}	
			}
		});
		
		btnInstagram.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if(isInstagramInstalled()){
						// Download, decode and file writing run off the main thread; only starting
						// the intent goes back to it.
						new Thread(new Runnable() {
						@Override
						public void run() {
						try {
						File outputDir = Environment.getExternalStorageDirectory();
					    // createTempFile inserts a generated unique part between prefix and
					    // suffix, so repeated shares write new files instead of overwriting.
					    final File tempFile=File.createTempFile("temp_instagram_NorneVik", ".jpg", outputDir);
					    FileOutputStream fOut = new FileOutputStream(tempFile);
						URL url = new URL(itemwall.master_image);
						InputStream picin = url.openStream();
					    Bitmap bitmap = BitmapFactory.decodeStream(picin);
					    // Re-encodes the downloaded image as JPEG at quality 95, whatever format
					    // the server sent.
					    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
					    Log.i("asds",tempFile.length()+","+tempFile.getAbsolutePath());
					    fOut.flush();
					    fOut.close();
					    bitmap.recycle();
						// Runs only after the stream is flushed and closed, so the receiving app
						// gets the complete file.
						runOnUiThread(new Runnable() {
						@Override
						public void run() {
						try {
					    
						Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
						shareIntent.setType("image/*");
					    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
					    // Restricts delivery to the Instagram package that isInstagramInstalled
					    // just confirmed.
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
						Toast.makeText(getApplicationContext(), "Instagram Application is not installed in your device",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		btnChat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str="Just downloaded this "+itemwall.wallpaper_name +" wallpaper via @NorneVik NorneVik.com";
				try {
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);        
					sendIntent.putExtra("sms_body", str); 
					// If no app handles this MMS/SMS type, startActivity throws and the catch
					// below shows the toast.
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Sorry no Messaging support found",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
		
		btnEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Final so the nested runnables can capture it.
				final String str="Just downloaded this "+itemwall.wallpaper_name +" wallpaper via @NorneVik NorneVik.com";
				new Thread(new Runnable() {
				@Override
				public void run() {
				try {
					File outputDir = Environment.getExternalStorageDirectory();
					final File tempFile=File.createTempFile("temp_email_NorneVik", ".jpg", outputDir);
				    FileOutputStream fOut = new FileOutputStream(tempFile);
				    URL url = new URL(itemwall.master_image);
				    InputStream picin = url.openStream();
				    Bitmap bitmap = BitmapFactory.decodeStream(picin);
				    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
				    Log.i("asds",tempFile.length()+","+tempFile.getAbsolutePath());
				    fOut.flush();
				    fOut.close();
				    bitmap.recycle();
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
					try {
				    
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					emailIntent.setType("text/html");
				    // Subject joins name and price, e.g. a wallpaper costing 50 coins gives
				    // "<name> Purchased for 50".
				    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, itemwall.wallpaper_name +" Purchased for "+itemwall.require_coins);
					emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, str);
				    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(tempFile));
					// The chooser lets the user pick which app sends the mail.
					MyWallpaperDetail.this.startActivity(Intent.createChooser(emailIntent, "Send E-mail using"));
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
		
		// LOAD THE IMAGE AT THIS POINT

		if (isInternetAvailable()) {
			pd = ProgressDialog.show(MyWallpaperDetail.this, "", "Loading...", true, false);
			// The detail view uses master_ipad_image, while Instagram and email sharing download
			// master_image.
			new DownloadImageTask((ImageView) findViewById(R.id.imageView)).execute(itemwall.master_ipad_image);
		} else {
			Toast.makeText(getApplicationContext(), "Internet service not available", Toast.LENGTH_LONG).show();
		}	
	}
	
	
	
	/**
	 * Starts Facebook authorization with publish permission; the listener posts the wallpaper's
	 * kof_link to the user's feed with the current access token and then asks the server for
	 * sharing coins.
	 */
	public void loginToFacebookAndPost() {
		Facebook.DialogListener listener = new Facebook.DialogListener() {

			public void onComplete(Bundle values) {
				try {
					Bundle bundle = new Bundle();
					bundle.putString("link",itemwall.kof_link);
					bundle.putString("access_token", Cons.fb.getAccessToken());

					String response = Cons.fb.request("me/feed", bundle,"POST");

					// The response text is only checked and logged here; the coin request below
					// runs either way.
					if (response.indexOf("OAuthException") > -1){
						System.out.println("OAuthException:");
					}
					// Toasts and dialog dismissal must run on the main thread.
					MyWallpaperDetail.this.runOnUiThread(new Runnable() {
						public void run() {
							addCoinsAfterSharing("facebook");
							pd.dismiss();
						}
					});
				} catch (Exception e) {
					// An exception skips the coin request and only closes the dialog.
					System.out.println(getClass() + "PostTofacebook :: "+ e);
					pd.dismiss();
				}
			}

			public void onCancel() {
				System.out.println(" Cancel ");
				pd.dismiss();
			}

			public void onFacebookError(FacebookError fbError) {
				System.out.println(" Facebook Error ");
				pd.dismiss();
			}

			public void onError(DialogError arg0) {
				System.out.println(" Facebook Dialog Error ");
				pd.dismiss();
			}
		};
		Cons.fb.authorize(MyWallpaperDetail.this,new String[] { "publish_stream" },GlobalUrl.facebook_arg, listener);
	}
	
	/**
	 * Reports a share of the given type to the server and saves the new coin balance. With no
	 * stored user id no request is made and only the "Shared" toast appears.
	 */
	public void addCoinsAfterSharing(final String type){
		SharedPreferences userLoggedIn = getApplicationContext().getSharedPreferences("CURRENT_USER",0);
		final String user_id = userLoggedIn.getString("USER_ID",null);

		if (user_id != null && !user_id.equals("")) {
			AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {
				@Override
				protected JSONObject doInBackground(Void... params) {
					JSONObject jObj = null;
					try {
						HttpClient httpClient = new DefaultHttpClient();
						// The user id and share type go in the query string of a POST with no
						// body.
						String url=GlobalUrl.globalurl + "api/Registration/Getsocialsharingcoin?user_id="+user_id+"&type="+type;
						HttpPost httpPost = new HttpPost(url);
						Log.i("URL",url);
						HttpResponse httpResponse = httpClient.execute(httpPost);
						BufferedReader bufReader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
						// Same first-line-only parse as MyWallpaperActivity.getJSONFromUrl; any
						// failure leaves jObj null and onPostExecute does nothing.
						String json = bufReader.readLine();
						JSONTokener tokener = new JSONTokener(json);
						jObj = new JSONObject(tokener);
						Log.i("Response",""+jObj.toString());
					} catch (ClientProtocolException e) {
						Log.i("Exception","ClientProtocolException : "+e.getMessage());
					} catch (IOException e) {
						Log.i("Exception","IOException : "+e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Exception","Http Response : "+e.getMessage());
					}

					return jObj;
				}
				@Override
				protected void onPostExecute(JSONObject json) {
					if (json != null) {
						if(json.has("success")){
							try {
								// success is compared as the text "1" or "0"; other values show
								// nothing.
								if(json.getString("success").equals("1")){
									SharedPreferences coinsSP = getApplicationContext().getSharedPreferences("COIN_MANAGE",0);
									SharedPreferences.Editor editorSP = coinsSP.edit();
									// Overwrites the stored balance with the server's "coin" value
									// and commits it synchronously.
									editorSP.putString("COINS", json.getString("coin"));
									editorSP.commit();
									
									// getString throws JSONException when the key is absent; the
									// catch below logs it after the balance has already been
									// committed.
									if(json.getString("facebookcoin")!=null){
										Toast.makeText(MyWallpaperDetail.this, "You have earned "+json.getString("facebookcoin")+" Sneaker Coins for sharing on Facebook", Toast.LENGTH_SHORT).show();
									} else if (json.getString("twittercoin")!=null){
										Toast.makeText(MyWallpaperDetail.this, "You have earned "+json.getString("twittercoin")+" Sneaker Coins for sharing on Twitter", Toast.LENGTH_SHORT).show();
									}
									
								}else if(json.getString("success").equals("0")){
									Toast.makeText(MyWallpaperDetail.this, "Shared on facebook.", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}	
						}
					}
				}
			};
			// The network check happens only here, after the task is built; without a network it
			// is never executed.
			if (isInternetAvailable()) {
				AddCoinsAfterSharing.execute();
			} else {
				Toast.makeText(getApplicationContext(), "Internet service not available",
						Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(MyWallpaperDetail.this, "Shared on facebook.", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	private void loginToTwitter() {
		Intent i = new Intent(MyWallpaperDetail.this, TwitterWebviewActivity.class);
		// The status text and image URL reach TwitterWebviewActivity as extras.
		i.putExtra("STATUS",share);
		i.putExtra("URL",itemwall.master_ipad_image);
		startActivity(i);
	}

	private boolean isInstagramInstalled() {
	    PackageManager pm = getPackageManager();
	    boolean app_installed = false;
	    try {
	        // Throws NameNotFoundException when the package is not installed, which maps to false.
	        pm.getApplicationInfo("com.instagram.android", 0);
	        app_installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	        app_installed = false;
	    }
	    return app_installed;
	}

	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
		ImageView bmImage;

		public DownloadImageTask(ImageView bmImage) {
			this.bmImage = bmImage;
		}

		protected Bitmap doInBackground(String... urls) {
			String urldisplay = urls[0];
			Bitmap mIcon11 = null;
			try {
				// Any failure to open or decode the stream leaves the result null.
				InputStream in = new java.net.URL(urldisplay).openStream();
				mIcon11 = BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				Log.e("Error", e.getMessage());
				e.printStackTrace();
			}
			return mIcon11;
		}

		protected void onPostExecute(Bitmap result) {
			// Dismissed first so the dialog closes even on failure; then the image, name and bmp
			// stay unset.
			pd.dismiss();
			if (result != null) {
				bmp=result;
				bmImage.setImageBitmap(result);
				name.setText(itemwall.wallpaper_name);
			}
		}
	}
	/**
	 * Compresses bmp to JPEG at quality 95 in memory and writes it to a folder on external
	 * storage, named after the wallpaper.
	 */
	private void saveImageToSD() {
		boolean saved = false;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, bytes);
		File dir = new File(Environment.getExternalStorageDirectory()+File.separator+"Kicks On Fire");
		File file = new File(Environment.getExternalStorageDirectory()+File.separator+"Kicks On Fire"+File.separator + itemwall.wallpaper_name+".jpg");
		try {
			// Rejects names that resolve outside the folder: a name of "../x" canonicalizes to
			// x.jpg in the storage root, which does not start with basePath, so nothing is
			// written.
			String basePath = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(basePath)) {
				Log.e("Error", "Invalid wallpaper name: " + itemwall.wallpaper_name);
				return;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		if( !file.exists() ) {
			// Creates the folder on the first save.
			file.getParentFile().mkdirs();
		} 
		try {
			// Returns false when the file already exists, so an existing wallpaper is never
			// overwritten and the "Already Exists" toast shows instead.
			saved=file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(saved){
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			try {
				fos.write(bytes.toByteArray());
				fos.close();
				Toast.makeText(this, "Wallpaper has been added to your camera roll / your photos", Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				e.printStackTrace();
			}


		} else {
			Toast.makeText(this, "Wallpaper Already Exists", Toast.LENGTH_SHORT).show();
		}
	}
	
	public boolean isInternetAvailable(){
		ConnectivityManager cm =(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		// Same null-first short-circuit check as in MyWallpaperActivity.
		return cm.getActiveNetworkInfo() != null &&
				cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
	}

}
