// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices): GoogleAnalytics, which hands out
// trackers for a property id. Nothing is sent anywhere; trackers only log their hits locally.
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** A tracker of a property id (every caller sets the screen name before it sends). */
    public Tracker getTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
