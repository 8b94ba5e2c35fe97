package com.nornevik;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.branch.referral.Branch;

/**
 * The application: keeps a static reference to itself so that code without a Context can reach
 * the app's shared preferences, hands out the Google Analytics tracker and names the shop backend.
 */
public class KOFApplication extends Application {

    /** Google Analytics property the screens report to. */
    private static final String GA_PROPERTY_ID = "UA-00000000-1";

    /** Base of the shop backend (app/setting/*, app/product/*, app/cart/*, app/category/*). */
    private static final String SERVER_URL = "http://www.shop-backend.example/";

    /**
     * Null until onCreate runs; getInstance returns null and getSharedPreference throws if called
     * before that.
     */
    private static KOFApplication instance;

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so code started from here on can already reach the
        // app through getInstance.
        instance = this;
        // SplashScreenActivity opens its deep-link session through Branch.getInstance().
        Branch.getAutoInstance(this);
    }

    public static KOFApplication getInstance() {
        return instance;
    }

    /**
     * The default tracker for this application, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        // Made on the first call and reused after; the method is synchronized so two threads never
        // each make their own tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(GA_PROPERTY_ID);
        }
        return mTracker;
    }

    /**
     * Base URL of the shop backend, ending in "/", to which callers append the path.
     */
    public static String getServerURL() {
        return SERVER_URL;
    }

    public static SharedPreferences getSharedPreference(String name, int mode) {
        return instance.getSharedPreferences(name, mode);
    }
}
