/*
 * Shows a full-screen splash, records a screen view, then decides where to go. On start, a
 * background task fetches the advertising ID and stores it under "device_id". It then compares the
 * version saved in the "APPVERSION" preferences with the hard-coded current version to decide
 * whether to save it, clear stored user data, or just navigate. startIntent opens a Branch session
 * with the launch intent's data. It then either opens TabHostActivity with deep-link extras or
 * waits three seconds and opens it plainly.
 */
package com.nornevik.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.nornevik.KOFApplication;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.utills.Utils;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SplashScreenActivity extends BaseActivity {
    /**
     * Set in onCreate and used in onResume, so onResume depends on onCreate having run first.
     */
    Tracker mTracker;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fullscreen flags are set before setContentView, so the layout is drawn without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_splash_screen);
        KOFApplication application = (KOFApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Logs whatever string is saved under the "device_tokne" key.
        Log.e("FCM TOKEN", Utils.getFromUserDefaults(this, "device_tokne"));


        // For each signing signature of the "com.nornevik.android" package, logs a Base64 SHA-1
        // digest. Both exceptions are swallowed, so a failure here only skips the logging and the
        // splash continues.
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.nornevik.android",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("SplashScreen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void onStart() {
        super.onStart();


        // The advertising ID lookup runs off the main thread. Its result is handed to
        // onPostExecute, which runs on the main thread and does all the navigation.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                AdvertisingIdClient.Info idInfo=null;
                try {
                    idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If either the lookup or getId fails, the empty default is returned.
                String advertId = "";
                if (idInfo !=null){
                    try {
                        advertId = idInfo.getId();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return advertId;
            }

            @Override
            protected void onPostExecute(String advertId) {
                // "device_id" is reset first so that an ID saved on an earlier launch is not kept
                // when this lookup returned empty.
                Utils.saveToUserDefaults(SplashScreenActivity.this, "device_id", "");
                if(!advertId.isEmpty()) {
                    Log.e("AdvertisingIdClient==> ", advertId);
                    Utils.saveToUserDefaults(SplashScreenActivity.this, "device_id", advertId);
                }

                // If not logged in, the version is saved and navigation starts. If logged in with
                // no saved version, stored data is cleared. If the saved version matches,
                // navigation starts directly. If it differs, the new version is saved first.
                if (!isLogin()) {
                    setVersion();
                    startIntent();
                } else {
                    if (TextUtils.isEmpty(getVersion())) {
                        // startIntent is not called here because logOut calls it in onPostExecute
                        // once the clearing finishes. setVersion runs straight away, before that
                        // background work ends.
                        new logOut().execute();
                        setVersion();
                    } else if (TextUtils.equals(getVersion(), getCurrentAppVersion())) {
                        startIntent();
                    } else {
                        setVersion();
                        startIntent();
                    }
                }
            }
        }.execute();

    }

    /**
     * Writes the current version under "VERSION". apply() updates the in-memory value at once and
     * persists it asynchronously.
     */
    public void setVersion() {
        SharedPreferences appVersionPreference = getApplicationContext().getSharedPreferences("APPVERSION", MODE_PRIVATE);
        SharedPreferences.Editor editor = appVersionPreference.edit();
        editor.putString("VERSION", getCurrentAppVersion());
        editor.apply();
    }

    public String getVersion() {
        SharedPreferences appVersionPreference = getApplicationContext().getSharedPreferences("APPVERSION", MODE_PRIVATE);
        // Returns null if nothing was ever saved, which the caller treats as empty through
        // TextUtils.isEmpty.
        return appVersionPreference.getString("VERSION", null);
    }



    public void startIntent() {

        Branch branch = Branch.getInstance();
        // The listener decides the destination from the link data. The launch intent's data is
        // passed in, so it must be the newest intent (see onNewIntent).
        branch.initSession(new Branch.BranchUniversalReferralInitListener() {
            @Override
            public void onInitFinished(BranchUniversalObject branchUniversalObject, LinkProperties linkProperties, BranchError error) {
                if (error == null) {
                    if (branchUniversalObject != null) {
                        // A link whose metadata has "content" takes priority over "id". The "link"
                        // extra is what TabHostActivity uses to open its web view.
                        if (branchUniversalObject.getMetadata().containsKey("content")) {
                            Intent i = new Intent(SplashScreenActivity.this, TabHostActivity.class);
                            i.putExtra("newsDetail", false);
                            i.putExtra("title", branchUniversalObject.getTitle());
                            i.putExtra("description", branchUniversalObject.getDescription());
                            i.putExtra("imageUrl", branchUniversalObject.getImageUrl());
                            i.putExtra("content", branchUniversalObject.getMetadata().get("content"));
                            i.putExtra("date", branchUniversalObject.getMetadata().get("date"));
                            i.putExtra("link", branchUniversalObject.getMetadata().get("link"));
                            startActivity(i);
                            finish();
                        } else if(branchUniversalObject.getMetadata().containsKey("id")) {
                            Intent i = new Intent(SplashScreenActivity.this, TabHostActivity.class);
                            // TabHostActivity reads this extra in its onNewIntent.
                            i.putExtra("eventId", branchUniversalObject.getMetadata().get("id"));
                            startActivity(i);
                            finish();
                        } else {
                            // A Branch error, a missing object, or metadata with neither key all
                            // fall back to the plain delayed launch.
                            initializeTimer();
                        }
                    } else {
                        initializeTimer();
                    }
                } else {
                    initializeTimer();
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets startIntent read the data of the latest launch instead
        // of the first one.
        this.setIntent(intent);
    }



    /**
     * The Runnable is posted to a Handler bound to the calling thread's looper. It opens the tabs
     * after 3000 ms, then finishes so that Back does not return to the splash.
     */
    private void initializeTimer() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashScreenActivity.this, TabHostActivity.class));
                finish();
            }
        }, 3000);
    }

    public String getCurrentAppVersion() {
        // This is the version compared against the stored one. Changing it sends logged-in users
        // through the "different version" branch once, which only saves the new value.
        String version = "3.4.0";
        return version;
    }



    /**
     * Clears the stored current-user, coin and social-handle preferences and resets the tab and
     * refine flags. It then continues to navigation.
     */
    private class logOut extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            //Manage Current User Data
            SharedPreferences currentUserData =
                    getSharedPreferences("CURRENT_USER", MODE_PRIVATE);
            SharedPreferences.Editor edit2 = currentUserData.edit();
            edit2.clear();
            edit2.apply();

            //Manage Coin Data
            SharedPreferences coinManage =
                    getSharedPreferences("COIN_MANAGE", MODE_PRIVATE);
            SharedPreferences.Editor edit5 = coinManage.edit();
            edit5.clear();
            edit5.apply();

            //Manage Social handle data
            SharedPreferences socialData =
                    getSharedPreferences("SocialHandle", MODE_PRIVATE);
            SharedPreferences.Editor edit4 = socialData.edit();
            edit4.clear();
            edit4.apply();


            // -1 is written as the "CURRENT_TAB" value, and both refine flags are set to false.
            PreferenceConnector.writeInteger(SplashScreenActivity.this, "CURRENT_TAB", -1);

            PreferenceConnector.writeBoolean(SplashScreenActivity.this, "IS_REFINE_SET", false);
            PreferenceConnector.writeBoolean(SplashScreenActivity.this, "IS_FROM_REFINE", false);


            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread after the clearing, so navigation starts only once the
            // preferences have been emptied.
            startIntent();
        }
    }


}
