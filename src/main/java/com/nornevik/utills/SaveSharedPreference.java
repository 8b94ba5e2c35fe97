package com.nornevik.utills;

import android.content.Context;

/**
 * String preferences under the names its callers use; they live in the same "KoFPref" file as
 * {@link Utils#saveToUserDefaults} and {@link Utils#getFromUserDefaults}.
 */
public class SaveSharedPreference {

    public static void saveStringToUserDefaults(Context context, String key, String value) {
        // Same file and keys as Utils, so either class reads what the other saved under a key.
        Utils.saveToUserDefaults(context, key, value);
    }

    public static String getStringFromUserDefaults(Context context, String key) {
        return Utils.getFromUserDefaults(context, key);
    }
}
