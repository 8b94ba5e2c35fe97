package com.nornevik.utills;

import android.util.Log;

/**
 * Log wrapper: messages go to logcat only while {@link #DEBUG} is on, so release builds can switch
 * the app's logging off in one place.
 */
public class Debug {

    /**
     * Public and not final, so logging can be switched at run time.
     */
    public static boolean DEBUG = true;

    public static void e(String tag, String msg) {
        if (DEBUG) {
            // String.valueOf turns a null msg into "null"; Log throws on a null message.
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }
}
