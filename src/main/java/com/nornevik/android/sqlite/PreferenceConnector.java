package com.nornevik.android.sqlite;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings (tab, refine and event filters, device id, PayPal hand-over data) kept in one
 * private preferences file; every read takes the value to answer when the key was never written.
 */
public class PreferenceConnector {

    /**
     * Every setting of the app lives under this file name. Renaming it leaves all stored values
     * behind.
     */
    public static final String PREF_NAME = "KOF_PREFERENCES";
    public static final int MODE = Context.MODE_PRIVATE;

    public static void writeBoolean(Context context, String key, boolean value) {
        // apply writes to disk in the background. A read right after it in the same process
        // already sees the new value.
        getEditor(context).putBoolean(key, value).apply();
    }

    public static boolean readBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void writeInteger(Context context, String key, int value) {
        getEditor(context).putInt(key, value).apply();
    }

    public static int readInteger(Context context, String key, int defValue) {
        // A key stored with another type makes this read throw ClassCastException, so each key
        // must keep one type.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void writeString(Context context, String key, String value) {
        getEditor(context).putString(key, value).apply();
    }

    public static String readString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, MODE);
    }

    public static SharedPreferences.Editor getEditor(Context context) {
        // Each write opens its own editor, so consecutive writes are applied one by one, not as
        // one batch.
        return getPreferences(context).edit();
    }
}
