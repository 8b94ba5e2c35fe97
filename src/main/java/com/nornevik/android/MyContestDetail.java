/*
 * Shows one contest, picked from MyContestActivity.listContest by the "position" intent extra,
 * once a connection check passes, and offers ways to share it. onCreate sets the layout and calls
 * initWidgets, which binds views and picks the date layout or the target-coins row by
 * itemContest.flag. onCreate then fills the texts, the image pager and the button listeners. The
 * pager shows master_image followed by listImages, and the winner list reads
 * itemContest.winnerlist. Sharing goes to the calendar, Twitter, Facebook, Instagram, SMS and
 * email. A completed Facebook post calls addCoinsAfterSharing, which asks the server for coins and
 * stores the returned balance in preferences.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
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
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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

public class MyContestDetail extends Activity {
	ScrollView sv;
	ConnectionDetector cd;
	boolean isFav = false;
	/**
	 * Public and static, so it holds the winner adapter of the most recently created screen;
	 * initWidgets replaces it on every onCreate that gets past the connection check.
	 */
	public static WinnerListAdapter mAdapterList;
	ViewPager pagerContestImages;
	SimpleViewPagerIndicator pageIndicator;
	private ImagePagerAdapter	mViewPagerAdapter;
	/**
	 * Page count for ImagePagerAdapter: the master image plus every entry of listImages. Being
	 * static, it is shared by all instances and holds the value from the last onCreate.
	 */
	private static int				NUM_AWESOME_VIEWS;
	ScrollingTextView		txtContestTerms;
	AlertDialogManager alert = new AlertDialogManager();
	/**
	 * Shared progress dialog. The Facebook button shows it, and it is dismissed by the Facebook
	 * callbacks or by onPostExecute of the Twitter task when it is showing.
	 */
	static ProgressDialog pd;
	static InputStream is = null;
	static JSONObject jObj = null;
	static String json = "";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API levels above 9 the thread policy permits everything, so StrictMode does not flag
		// disk or network work done on the main thread.
		if (Build.VERSION.SDK_INT > 9) {
		      StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		      StrictMode.setThreadPolicy(policy);
		    }
		
		// Without a connection only the alert is shown. No layout is set and none of the setup
		// below runs.
		cd = new ConnectionDetector(getApplicationContext());
	     	 
        // Check for Internet connection
        if (!cd.isConnectingToInternet()) {
            // Internet connection is not present
            alert.showAlertDialog(MyContestDetail.this, "Internet Connection Error",
                    "Please connect to working Internet connection", false);
        }
        else
        {
          setContentView(R.layout.activity_mycontest_detail);
		
        // A missing extra falls back to index 0 of the list that MyContestActivity keeps in a
        // static field.
        seletectedPosition = this.getIntent().getIntExtra("position", 0);
		itemContest = MyContestActivity.listContest.get(seletectedPosition);
		// initWidgets must come after setContentView and after itemContest is assigned, because it
		// looks up views and reads itemContest.flag and winnerlist.
		initWidgets();
		// set num of page indicator accroding to number of images
		NUM_AWESOME_VIEWS = itemContest.listImages.size() + 1;
		// set data according in views
		txtContestCoins.setText(itemContest.require_coins);
		txtContestTitle.setText(itemContest.contest_name);
		// flag 0 is a dated contest, and both dates pass through setDateFormat. Any other flag
		// shows "coinpool of targetCoins" in the row that initWidgets made visible for that case.
		if(itemContest.flag==0){
		txtStartContestDate.setText(setDateFormat(itemContest.cont_startdate));
		txtEndContestDate.setText(setDateFormat(itemContest.cont_enddate));
		}
		else{
			txtTargetCoins.setText(itemContest.coinpool + " of "
					+ itemContest.targetCoins);
		}
		// ScrollingMovementMethod lets the terms text scroll inside its own view.
		txtContestTerms.setMovementMethod(new ScrollingMovementMethod());
		txtContestTerms.setText(itemContest.termsandcondition);

		// The adapter reads NUM_AWESOME_VIEWS set above. With three extra images the pager has
		// four pages: page 0 shows master_image and page 2 shows listImages.get(1).
		mViewPagerAdapter = new ImagePagerAdapter();
		pagerContestImages.setAdapter(mViewPagerAdapter);
		pagerContestImages.setCurrentItem(0, true);
		pageIndicator.setViewPager(pagerContestImages);
		pageIndicator.notifyDataSetChanged();		
		
			// log the hash of the app's signing certificate
			try {
		        // For each signing certificate of the package, logs the Base64 form of its SHA
		        // digest. A missing package or algorithm is ignored and setup continues.
		        PackageInfo info = getPackageManager().getPackageInfo(
		                "com.nornevik.android", 
		                PackageManager.GET_SIGNATURES);
		        for (Signature signature : info.signatures) {
		            MessageDigest md = MessageDigest.getInstance("SHA");
		            md.update(signature.toByteArray());
		            Log.d("YOURHASH KEY:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
		        }
		    } catch (NameNotFoundException e) {

		    } catch (NoSuchAlgorithmException e) {

		    }
	    
		    
			// Goes through onBackPressed, so a visible web view is hidden first instead of the
			// screen closing.
			btnBack.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
				onBackPressed();
				}
			});

			pagerContestImages.setOnPageChangeListener(new OnPageChangeListener() {
				public void onPageScrollStateChanged(int state) {
				}

				public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
				}

				// Redraws the indicator on every page change so it marks the current page.
				public void onPageSelected(int pos) {
					pageIndicator.notifyDataSetChanged();
					
				}
			});
		

		btnAddEventToCalendarEnd.setOnClickListener(new OnClickListener() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				try {
					SimpleDateFormat s = new SimpleDateFormat("MM/dd/yyyy");
					Intent intent = new Intent(Intent.ACTION_EDIT);
					intent.setType("vnd.android.cursor.item/event");
					// The end date is reformatted to MM/dd/yyyy and parsed back, which gives local
					// midnight of that day in milliseconds.
					intent.putExtra("beginTime", s.parse(setDateFormat(itemContest.cont_enddate)).getTime());
					// Adding 86400000 ms (24 hours) makes the event cover the whole end day. If
					// setDateFormat returned the raw text because it could not parse it, parse
					// throws here and the catch shows the error toast.
					intent.putExtra("endTime", s.parse(setDateFormat(itemContest.cont_enddate)).getTime()+86400000);
					intent.putExtra("title", itemContest.contest_name);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),"Error while adding event to calendar", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		});
		btnTwitter.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Connectivity is checked here, and postStatusOnTwitter checks it again before it
				// starts its task.
				if(isInternetAvailable()){
				postStatusOnTwitter();
				}else{
					  Toast.makeText(getApplicationContext(), "Internet service not available",Toast.LENGTH_LONG).show();				
				}
			}
		});
		btnFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isInternetAvailable()){
						// The last argument makes the dialog non-cancelable, so it closes only
						// when a Facebook callback dismisses it.
						pd = ProgressDialog.show(MyContestDetail.this, "","Sharing...", true, false);
						loginToFacebookAndPost();
				}else{
					  Toast.makeText(getApplicationContext(), "Internet service not available",Toast.LENGTH_LONG).show();				
				}
			}
		});
		btnInstagram.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (isInstagramInstalled()) {
						// The download and the file write run on a new thread. Only the share
						// intent is sent back to the UI thread through runOnUiThread.
						new Thread(new Runnable() {
						@Override
						public void run() {
						try {
						FileOutputStream fOut;
						File file = Environment.getExternalStorageDirectory();
						// createTempFile puts a unique part between the prefix and ".jpg", so each
						// share writes a new file in the root of external storage.
						final File mypath = File.createTempFile("temp_instagram_SneakerApp", ".jpg", file);
						fOut = new FileOutputStream(mypath);
						URL url = new URL(itemContest.master_image);
						InputStream picin = url.openStream();
						// decodeStream returns null for data it cannot decode. compress then
						// throws, and the outer catch only prints the trace, so nothing is shared.
						Bitmap bitmap = BitmapFactory.decodeStream(picin);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
						Log.i("asds", mypath.length() + "," + mypath.getAbsolutePath());
						fOut.flush();
						fOut.close();
						bitmap.recycle();
						runOnUiThread(new Runnable() {
						@Override
						public void run() {
						try {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mypath));
						// setPackage limits ACTION_SEND to the Instagram app, whose presence
						// isInstagramInstalled confirmed before this thread started.
						shareIntent.setPackage("com.instagram.android");
						startActivity(shareIntent);
						overridePendingTransition(R.anim.trans_left_in,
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
						Toast.makeText(getApplicationContext(),	"Instagram Application is not installed in your device",Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnChat.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String message = "Just entered to Win Free "
						+ itemContest.contest_name + " on @SneakerApp App #FreeKicks via http://sneakerapp.example";
				try {
					// ACTION_VIEW with the mms-sms type opens a messaging app with sms_body
					// prefilled. If no app handles it, startActivity throws and the catch shows
					// the toast.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
					sendIntent.putExtra("sms_body", message);
					sendIntent.setType("vnd.android-dir/mms-sms");
					startActivity(sendIntent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),	"Sorry no Messaging support found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		btnEmail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String message = "Just entered to Win Free "
						+ itemContest.contest_name + " on @SneakerApp App #FreeKicks via http://sneakerapp.example";
				// Downloads and writes the image the same way as the Instagram handler, then
				// attaches it to the email on the UI thread.
				new Thread(new Runnable() {
				@Override
				public void run() {
				try {
					FileOutputStream fOut;
					File fileFolder = Environment.getExternalStorageDirectory();
					final File mypath = File.createTempFile("temp_email_SneakerApp", ".jpg", fileFolder);
					fOut = new FileOutputStream(mypath);
					URL url = new URL(itemContest.master_image);
					InputStream picin = url.openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(picin);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fOut);
					Log.i("asds", mypath.length() + "," + mypath.getAbsolutePath());
					fOut.flush();
					fOut.close();
					bitmap.recycle();
					runOnUiThread(new Runnable() {
					@Override
					public void run() {
					try {
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/html");
					// The subject uses cont_startdate exactly as stored, not the setDateFormat
					// form shown on screen.
					emailIntent.putExtra(Intent.EXTRA_SUBJECT,itemContest.contest_name + " Start on "	+ itemContest.cont_startdate);
					emailIntent.putExtra(Intent.EXTRA_TEXT, message);
					emailIntent.putExtra(Intent.EXTRA_STREAM,Uri.fromFile(mypath));
					startActivity(Intent.createChooser(emailIntent, "Send E-mail using"));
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
		
        }
	}
	/**
	 * Binds every view field and sets visibility from itemContest, so itemContest must already be
	 * assigned. flag 0 shows the date layout and hides the target row, and any other flag does the
	 * reverse. The winners title shows only when winnerlist has at least one entry.
	 */
	@SuppressWarnings("deprecation")
	private void initWidgets() {
		layoutShoesMoreInfo = (TableRow) findViewById(R.id.layoutShoesMoreInfo);
		targetRow=(TableRow) findViewById(R.id.target);
		layoutContestDates = (LinearLayout) findViewById(R.id.layoutContestDates);
		listWinners=(ListView)findViewById(R.id.listWinners);
		mAdapterList=new WinnerListAdapter(this);
		listWinners.setAdapter(mAdapterList);
		Helper.getListViewSize(listWinners);
		txtTargetCoins = (TextView) findViewById(R.id.txtTarget);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		pagerContestImages = (ViewPager) findViewById(R.id.pagerContestImages);
		pageIndicator = (SimpleViewPagerIndicator) findViewById(R.id.pageIndicator);
		btnAddEventToCalendarEnd = (ImageButton) findViewById(R.id.btnAddEventToCalendarEnd);
		txtContestCoins = (TextView) findViewById(R.id.txtCoinsValue);
		txtContestTitle = (TextView) findViewById(R.id.txtContestTitle);
		txtStartContestDate = (TextView) findViewById(R.id.txtStartEventDate);
		txtEndContestDate = (TextView) findViewById(R.id.txtEndEventDate);
		txtContestTerms = (ScrollingTextView) findViewById(R.id.txtContestTerms);
		btnTwitter = (ImageButton) findViewById(R.id.btnTwitter);
		btnFacebook = (ImageButton) findViewById(R.id.btnFacebook);
		btnInstagram = (ImageButton) findViewById(R.id.btnInstagram);
		btnEmail = (ImageButton) findViewById(R.id.btnEmail);
		btnChat = (ImageButton) findViewById(R.id.btnChat);
		if(itemContest.flag==0)
		{layoutContestDates.setVisibility(View.VISIBLE);targetRow.setVisibility(View.GONE);}
		else
		{layoutContestDates.setVisibility(View.GONE);targetRow.setVisibility(View.VISIBLE);}
		
		winnertitle=(TextView)findViewById(R.id.listWinnerstitle);
		if(itemContest.winnerlist.size()>0)
		{winnertitle.setVisibility(View.VISIBLE);}
		else
		{winnertitle.setVisibility(View.GONE);}
		sv = (ScrollView) findViewById(R.id.scrollView1);
		// Posting the scroll queues it behind the pending UI-thread work, so the page is left at
		// the top once layout has run.
		sv.post(new Runnable() {
			public void run() {
				sv.scrollTo(0, 0);
			}
		});
	
		// Returning false leaves every touch to the pager's own handling.
		pagerContestImages.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				return false;
			}
		});
		pagerContestImages.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				// keep the parent scroll view from taking over horizontal swipes
				pagerContestImages.requestDisallowInterceptTouchEvent(true);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {				
			}
		});
	}

	int seletectedPosition;

	/**
	 * The contest on screen. It is set once in onCreate and read by both adapters and by every
	 * share handler.
	 */
	ItemContest itemContest;
	ImageButton btnFacebook, btnAddEventToCalendarEnd, btnTwitter,
			btnEmail, btnInstagram, btnBack, btnChat;
	Button buttonRequest;
	LinearLayout layoutContestDates;
	TableRow layoutShoesMoreInfo,targetRow;
	TextView txtContestCoins, txtContestTitle, txtStartContestDate,
			txtEndContestDate, txtTargetCoins ,winnertitle;
	ListView listWinners;

	/**
	 * Builds one page per image of itemContest. Position 0 shows master_image, and position n
	 * shows listImages.get(n - 1).
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		public int getCount() {
			return NUM_AWESOME_VIEWS;
		}

		public Object instantiateItem(ViewGroup collection, int position) {
			View view =  View.inflate(MyContestDetail.this,R.layout.item_viewpager, null);
			AQuery aq = new AQuery(view);
			ImageView imgShoes = (ImageView) view.findViewById(R.id.imgShoes);
			if (position == 0) {
				// AQuery loads the URL into imgShoes and shows the progress view while it loads.
				// The two false flags turn off its memory and file caches for this image.
				aq.id(imgShoes).progress(R.id.progress).image(itemContest.master_image, false, false);
			} else {
				aq.id(imgShoes).progress(R.id.progress).image(itemContest.listImages.get(position-1), false, false);
			}
			collection.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			// The cast requires the root view of item_viewpager to be a LinearLayout; any other
			// root type throws ClassCastException here.
			collection.removeView((LinearLayout) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as its key, so an identity check is
			// enough.
			return view == object;
		}

		@Override
		public void finishUpdate(ViewGroup arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so restoreState has nothing to read.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup arg0) {
		}
	}

	/**
	 * Authorizes the shared Cons.fb session with publish_stream and then posts kof_link to the
	 * user's feed. After the post, addCoinsAfterSharing("facebook") runs on the UI thread and the
	 * dialog from the Facebook button is dismissed. Cancel, Facebook errors, dialog errors and
	 * exceptions only dismiss the dialog.
	 */
	public void loginToFacebookAndPost() {

		Cons.fb.authorize(this,new String[] { "publish_stream" },GlobalUrl.facebook_arg,new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
						try {
							Bundle parameters = new Bundle();
							parameters.putString("link", itemContest.kof_link);
							parameters.putString("access_token", Cons.fb.getAccessToken());
							String result = Cons.fb.request("me/feed", parameters,"POST");
							// A reply that contains OAuthException is only printed; the coin
							// request still follows.
							if (result.indexOf("OAuthException") > -1)
								System.out.println("OAuthException:");
							
						
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									addCoinsAfterSharing("facebook");
									pd.dismiss();
								}
							});
						
						} catch (Exception e) {
							System.out.println(getClass() + "PostTofacebook :: "+ e);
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
	 * With no stored USER_ID, or an empty one, it only shows the shared toast. Otherwise, if the
	 * device is online, it sends a POST with user_id and type as query parameters and handles the
	 * JSON reply in onPostExecute.
	 */
	public void addCoinsAfterSharing(final String type){
		SharedPreferences sp = getApplicationContext().getSharedPreferences("CURRENT_USER",MODE_PRIVATE);
		final String user_id = sp.getString("USER_ID", null);
		if(user_id!=null && !user_id.equals("")){
		AsyncTask<Void, Void, JSONObject> AddCoinsAfterSharing = new AsyncTask<Void, Void, JSONObject>() {
			protected JSONObject doInBackground(Void... params) {
				JSONObject finalResult = null;
				String url;
				try {
					HttpClient httpClient = new DefaultHttpClient();
					url = GlobalUrl.globalurl+"api/Registration/Getsocialsharingcoin?user_id="+user_id+"&type="+type;
					HttpPost httpPost = new HttpPost(url);
					Log.i("URL", url);
					HttpResponse httpresponse = httpClient.execute(httpPost);
					BufferedReader r = new BufferedReader(new InputStreamReader(httpresponse.getEntity().getContent(),"UTF-8"));
					// Only the first line of the body is read, so the JSON reply must fit on one
					// line.
					String inputStr = r.readLine();
					JSONTokener tokener = new JSONTokener(inputStr);
					finalResult = new JSONObject(tokener);
					Log.i("Response", "" + finalResult.toString());
				} catch (ClientProtocolException e) {
					Log.i("Exception", "ClientProtocolException : "	+ e.getMessage());
				} catch (IOException e) {
					Log.i("Exception", "IOException : " + e.getMessage());
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Exception", "Http Response : " + e.getMessage());
				}
				// Stays null after any failure, and onPostExecute then does nothing.
				return finalResult;
			}
			@Override
			protected void onPostExecute(JSONObject finalResult) {
				if (finalResult != null) {
					if (finalResult.has("success")) {
						try {
							// When success is "1", the returned coin total replaces COINS in
							// COIN_MANAGE before the toast. getString throws JSONException for a
							// missing key; the catch absorbs it, and the stored coins are already
							// committed by then. When success is "0" only the shared toast
							// appears, and any other value does nothing.
							if (finalResult.getString("success").equals("1")) {
								SharedPreferences SPNotificationID = getApplicationContext().getSharedPreferences("COIN_MANAGE", MODE_PRIVATE);
								Editor ed = SPNotificationID.edit();									
								ed.putString("COINS",finalResult.getString("coin"));
								ed.commit();
							
									if(finalResult.getString("facebookcoin")!=null)
									{
										Toast.makeText(MyContestDetail.this, "You have earned "+finalResult.getString("facebookcoin")+" Sneaker Coins for sharing on Facebook", Toast.LENGTH_SHORT).show();
									}else if(finalResult.getString("twittercoin")!=null)
									{
										Toast.makeText(MyContestDetail.this, "You have earned "+finalResult.getString("twittercoin")+" Sneaker Coins for sharing on Twitter", Toast.LENGTH_SHORT).show();
									}	

							}else if(finalResult.getString("success").equals("0")){
								
								Toast.makeText(MyContestDetail.this, "Shared on facebook.", Toast.LENGTH_SHORT).show();
							}	
						} catch (JSONException e) {
							
							e.printStackTrace();
						}
					
					}
				} 
			}
		};
			// Check Internet service is available
			  if(isInternetAvailable()){
				  AddCoinsAfterSharing.execute();
			  }else{
				  Toast.makeText(getApplicationContext(), "Internet service not available",Toast.LENGTH_LONG).show();
			  }
		}else{
			Toast.makeText(MyContestDetail.this, "Shared on facebook.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Turns yyyy-MM-dd text into MM/dd/yyyy, in the default locale and time zone. parse reads only
	 * the leading part it matches, so a trailing time part is ignored. Text that does not parse
	 * comes back unchanged.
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
		String d = postFormater.format(dateObj);
		return d;
	}

	private boolean isInstagramInstalled() {
		boolean app_installed = false;
		try {
			PackageManager pm = getPackageManager();
			// Throws NameNotFoundException when the package is absent, which leaves app_installed
			// false.
			pm.getApplicationInfo("com.instagram.android", 0);
			app_installed = true;
		} catch (NameNotFoundException e) {
		}
		return app_installed;
	}
	public boolean isInternetAvailable()
	{ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	// True only when an active network exists and it is both connected and available. The null
	// check stops the evaluation before the later calls.
	return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected() && cm.getActiveNetworkInfo().isAvailable();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * Key under which pendingRequest survives recreation of the activity. On restore, the current
	 * value is kept when the key is absent.
	 */
	static final String PENDING_REQUEST_BUNDLE_KEY = "com.nornevik.android:PendingRequest";
	boolean pendingRequest;
	 @Override
  	  protected void onRestoreInstanceState(Bundle savedInstanceState) {
	      super.onRestoreInstanceState(savedInstanceState);
	      pendingRequest = savedInstanceState.getBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	 }
 
	  @Override
	  protected void onSaveInstanceState(Bundle outState) {
	      super.onSaveInstanceState(outState);
	      outState.putBoolean(PENDING_REQUEST_BUNDLE_KEY, pendingRequest);
	    }
	  
	/**
	 * Fetches the share text from the server and opens TwitterWebviewActivity with it. Nothing
	 * opens unless the reply has success "1" and a data object. Network, parsing and
	 * activity-start failures are only logged.
	 */
	private void postStatusOnTwitter() {
			
			AsyncTask<Void, Void, Boolean> waitForCompletion = new AsyncTask<Void, Void, Boolean>() {

				protected void onPreExecute() {
					super.onPreExecute();
				}

				@SuppressWarnings("deprecation")
				protected Boolean doInBackground(Void... params) {
					JSONObject finalResult = null;
					try {
						HttpClient httpClient = new DefaultHttpClient();
						String url = GlobalUrl.globalurl+"api/Postmaster/GetInviteSneaker?flag=1";
						HttpPost httpPost = new HttpPost(url);
						Log.i("URL", url);
					
						HttpResponse httpresponse = httpClient.execute(httpPost);
						BufferedReader r = new BufferedReader(new InputStreamReader(	httpresponse.getEntity().getContent(),"UTF-8"));
						String inputStr = r.readLine();
						JSONTokener tokener = new JSONTokener(inputStr);
						finalResult = new JSONObject(tokener);
						Log.i("Response", "" + finalResult.toString());

						if (finalResult.has("success")) {
							if (finalResult.getString("success").equals("1"))
							{
								JSONObject obj=finalResult.getJSONObject("data");
								try {
									String strend=obj.getString("twitter_id_message");
								    String cust_msg= obj.getString("twitter_cust_message");
									// A non-empty twitter_cust_message is used as the status as it
									// stands. image_allow "1" passes master_ipad_image as URL; any
									// other value passes an empty NoURL extra instead.
									if(!cust_msg.equals("")){
										String status=cust_msg;
									if(obj.getString("image_allow").equals("1")){
										Intent intent = new Intent(MyContestDetail.this,TwitterWebviewActivity.class);
										intent.putExtra("STATUS", status);
										intent.putExtra("URL",itemContest.master_ipad_image);
										startActivity(intent);}
									else{ 
										Intent intent = new Intent(MyContestDetail.this,TwitterWebviewActivity.class);
										intent.putExtra("STATUS", status);
										intent.putExtra("NoURL","");
										startActivity(intent);}
									}else{
								
								// With no custom message, the status is built from the trimmed
								// contest name plus twitter_id_message, and the image URL is
								// always passed.
								String status="Entered to Win #FreeKicks "+itemContest.contest_name.trim()+ " on sneakerapp.example "+ strend;
								Intent intent = new Intent(MyContestDetail.this,TwitterWebviewActivity.class);
								intent.putExtra("STATUS", status);
								intent.putExtra("URL",itemContest.master_ipad_image);
								startActivity(intent);
								}
								overridePendingTransition(R.anim.trans_left_in,R.anim.trans_left_out);
								}
								catch (Exception e) {				
									e.printStackTrace();
								}
							}
						}
					} catch (ClientProtocolException e) {
						Log.i("Exception", "ClientProtocolException : "+ e.getMessage());
					} catch (IOException e) {
						Log.i("Exception", "IOException : " + e.getMessage());
					} catch (Exception e) {
						e.printStackTrace();
						Log.i("Exception", "Http Response : " + e.getMessage());
					}
					// The result is always null. onPostExecute only dismisses pd if it is still
					// showing.
					return null;
				}

				protected void onPostExecute(Boolean result) {
					runOnUiThread(new Runnable() {
						public void run() {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						}
					});
				}
			};
			// Check Internet service is available
			  if(isInternetAvailable()){
				  waitForCompletion.execute();
			  }else{
				  Toast.makeText(getApplicationContext(), "Internet service not available",Toast.LENGTH_LONG).show();
			  }

	}
	@Override
	public void onBackPressed() {
		// When webView1 exists in the layout and is visible, back hides it together with
		// layoutTwitter instead of leaving the screen.
		if(findViewById(R.id.webView1) != null && findViewById(R.id.webView1).getVisibility()==View.VISIBLE)
		{   findViewById(R.id.webView1).setVisibility(View.GONE);
			findViewById(R.id.layoutTwitter).setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
	/**
	 * One row per name in itemContest.winnerlist. getItem and getItemId both return the position.
	 */
	public class WinnerListAdapter extends BaseAdapter { 
		private LayoutInflater inflater = null; 
		public WinnerListAdapter(Activity context) { 
			inflater = (LayoutInflater) MyContestDetail.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		} 
		public int getCount() { 
			return itemContest.winnerlist.size();
		} 
		public Object getItem(int position) { 
			return position; 
		} 
		public long getItemId(int position) { 
			return position; 
		} 
		public View getView(int position, View convertView, ViewGroup parent) { 
			// A recycled convertView is reused, but its views are looked up again on every call.
			if(convertView ==null) convertView = inflater.inflate(R.layout.winners_list, null); 
			final String name = itemContest.winnerlist.get(position);
			final ViewHolder holder = new ViewHolder();
			holder.txtTitleContest = (TextView) convertView.findViewById(R.id.txtTitleContest);
			holder.btnTwitter=(ImageButton)convertView.findViewById(R.id.image_twitter);
			holder.txtTitleContest.setText(name);
			// The Twitter icon on a row only shows a toast with that winner's name.
			holder.btnTwitter.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Toast.makeText(getApplicationContext(), "Twitted Successfully for " +name, Toast.LENGTH_SHORT).show();
				}
			});
			
			return convertView; } 
		
		private class ViewHolder { TextView txtTitleContest; ImageButton btnTwitter; } }

}
