// Stand-in for Google Analytics v3 (libGoogleAnalyticsServices): Tracker. It keeps the fields set
// on it ("&cd" = screen name, ...) and logs each hit; nothing is recorded remotely.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

    private static final String TAG = "GAv3Tracker";

    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId) {
        fields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            fields.remove(key);
        } else {
            fields.put(key, value);
        }
    }

    /** Merges the hit's parameters over the tracker's fields and logs the result. */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        if (params != null) {
            hit.putAll(params);
        }
        Log.d(TAG, "hit (not sent): " + hit);
    }
}
