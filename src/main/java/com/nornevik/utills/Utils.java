/*
 * Static helpers that Android screens call directly: showing and hiding the soft keyboard, pulling
 * image sources out of HTML with Jsoup, reading and writing SharedPreferences, formatting numbers,
 * hashing passwords and loading images with Picasso. Only the static preferences field is shared,
 * and only the integer helpers assign and read it. Stored values are spread over several
 * preference files: integers in "KOF", booleans and strings in "KoFPref", the profile picture in
 * "SocialHandle" and coins in "COIN_MANAGE". A value must therefore be read with the helper that
 * matches the one that wrote it.
 */
package com.nornevik.utills;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornevik.android.R;
import com.nornevik.model.ShopModel;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class Utils {
    private final static String TAG = "Utils";
    /**
     * Reassigned to the "KOF" file on every integer save or read; the boolean and string helpers
     * use a local instance and leave this field alone.
     */
    public static SharedPreferences preferences;

    public static void showKeyboard(Activity activity) {
        if (activity.getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the keyboard state, so calling this while the keyboard is
            // already up hides it; nothing happens when no view in the activity has focus.
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        try {
            if (activity.getCurrentFocus() != null) {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // The focused view's window token tells the input manager which window's keyboard
                // to close; any exception is printed and swallowed, so callers never fail here.
                inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String parseHtmlImageString(String html) {
        try {
            Document doc;
            doc = Jsoup.parse(html);
            // The attribute-regex selector matches img tags whose src contains .png, .jpg, .jpeg
            // or .gif in any letter case; the pattern is unanchored, so "a.PNG?x=1" also matches.
            Elements img = doc.select("img[src~=(?i)\\.(png|jpe?g|gif)]");
            if (!img.isEmpty()) {
                // Only the first match in document order is returned; no match and a parse error
                // both yield an empty string.
                return img.get(0).attr("src");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static ArrayList<String> parseHtml(String html) {
        ArrayList<String> imageNames = new ArrayList<>();
        try {
            Document doc;
            doc = Jsoup.parse(html);
            Elements img = doc.select("img[src~=(?i)\\.(png|jpe?g|gif)]");
            String strLink = "";
            for (Element e : img) {
                strLink = e.attr("src");
                imageNames.add(strLink);
            }
            // HTML with no matching images gives an empty list, while an exception gives null, so
            // callers must handle both results.
            return imageNames;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void saveIntegerToUserDefaults(Context activity, String key, int value) {
        Log.d(TAG, "Saving:" + key + ":" + value);
        preferences = activity.getSharedPreferences("KOF", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // commit writes synchronously, and the success flag it returns is ignored.
        editor.commit();
    }

    public static int getIntegerFromUserDefaults(Context activity,
                                                 String key) {
        Log.d(TAG, "Get:" + key);
        preferences = activity.getSharedPreferences("KOF", Context.MODE_PRIVATE);
        // A key that was never saved reads as 0, the same as a stored 0.
        return preferences.getInt(key, 0);
    }

    public static void saveBooleanToUserDefaults(Context activity, String key,
                                                 boolean value) {
        Log.d(TAG, "Saving:" + key + ":" + value);
        SharedPreferences.Editor editor = activity.getSharedPreferences("KoFPref",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static Boolean getBooleanFromUserDefaults(Context activity, String key) {
        Log.d(TAG, "Get:" + key);
        SharedPreferences preferences = activity.getSharedPreferences(
                "KoFPref", Context.MODE_PRIVATE);
        return preferences.getBoolean(key, false);
    }

    public static void saveToUserDefaults(Context activity, String key,
                                          String value) {
        Log.d(TAG, "Saving:" + key + ":" + value);
        SharedPreferences.Editor editor = activity.getSharedPreferences("KoFPref",
                Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getFromUserDefaults(Context activity, String key) {
        Log.d(TAG, "Get:" + key);
        SharedPreferences preferences = activity.getSharedPreferences(
                "KoFPref", Context.MODE_PRIVATE);
        // Missing keys read as an empty string; integers saved with saveIntegerToUserDefaults live
        // in another file and are never seen here.
        return preferences.getString(key, "");
    }

    public static String getUserAgent() {
        String model = Build.MODEL;
        String bRand = Build.BRAND;
        // For example, brand "x", model "y" and release "13" give "x y Android 13".
        return bRand + " " + model + " Android " + Build.VERSION.RELEASE;
    }

    public static String numberFormat(int num, double price) {
        NumberFormat nf = NumberFormat.getInstance();
        // Only the minimum is set, so the default maximum number of fraction digits still applies
        // unless num exceeds it. For example, numberFormat(2, 1234.5) in an English locale gives
        // "1,234.50", including the grouping separator.
        nf.setMinimumFractionDigits(num);
        return nf.format(price);
    }

    /**
     * What CURRENT_USER keeps as "PASSWORD": the SHA-256, in hex, of the user id and password, so
     * the change-password screens can check the old password without the password being stored.
     */
    public static String passwordHash(String userId, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((userId + ":" + password).getBytes(StandardCharsets.UTF_8));
            // Signum 1 makes the digest a positive number, and %064x left-pads with zeros, so the
            // result is always 64 lowercase hex characters even when the digest starts with zero
            // bytes.
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so reaching this line means a broken
            // runtime rather than a recoverable error.
            throw new IllegalStateException(e);
        }
    }

    public static String getRandomString() {
        final char[] chars = "ab12cd34ef78ghijklmn90opqrstuvw56xyz".toCharArray();
        final StringBuilder sb = new StringBuilder();
        final Random random = new Random();
        // Draws five characters independently from the fixed alphabet, so a character can repeat;
        // java.util.Random is not a cryptographic source.
        for (int i = 0; i < 5; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        return sb.toString();
    }

    public static void picassoLoadImage(final String url, ImageView imageView, int placeHolder) {
        if (TextUtils.isEmpty(url) || imageView == null)
            return;
        try {
            String fbUrl = url;
            // Facebook graph images are loaded over https
            if (fbUrl.contains("graph.facebook.com")) {
                fbUrl = fbUrl.replace("http://", "https://");
            }
            Picasso.get().load(fbUrl).into(imageView);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public static void picassoLoadImage(final String url, ImageView imageView) {
        // Passes a colour resource as the placeholder to the three-argument overload.
        picassoLoadImage(url, imageView, R.color.myDrawerBackground);
    }

    public static void picassoLoadImage(final int url, ImageView imageView) {
        if (imageView == null)
            return;
        try {
            // Here the int is a resource id, which Picasso loads directly.
            Picasso.get().load(url).into(imageView);

        } catch (OutOfMemoryError outofmem) {
            outofmem.printStackTrace();
        }
    }

    public static String getFbProfilePic(String fbId) {
        // The id is appended without escaping, and the large size is always requested.
        return "https://graph.facebook.com/" + fbId + "/picture?type=large";
    }

    public static String getCurrentUserPic(Context context) {
        if (context == null)
            return "";
        SharedPreferences preferences = context.getSharedPreferences(
                    "SocialHandle", Context.MODE_PRIVATE);
        // Returns null when no picture was stored but an empty string when context is null, so
        // callers can get two different empty values.
        String profilePic = preferences.getString("profile_pic", null);
        return profilePic;
    }

    public static void setCurrentUserPic(Context context, String profilePic) {
        if (context == null)
            return;
        SharedPreferences preferences = context.getSharedPreferences(
                "SocialHandle", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("profile_pic", profilePic);
        editor.commit();
    }

    public static String getCoin(Context context) {
        if (context == null)
            return "0";
        SharedPreferences preferences = context.getSharedPreferences(
                "COIN_MANAGE", Context.MODE_PRIVATE);
        // The coin total is stored as a string and reads as "0" both when it is unset and when
        // context is null.
        String totalCoin = preferences.getString("COINS", "0");
        return totalCoin;
    }

    public static ArrayList<ShopModel.Data> listOfTrendingShoes(Context context) {
        String trendingJsonList = SaveSharedPreference
                .getStringFromUserDefaults(
                        context,
                        "trending_details");
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the element type that erasure would otherwise
        // drop, so Gson builds ShopModel.Data objects instead of generic maps.
        Type type = new TypeToken<List<ShopModel.Data>>() {
        }.getType();
        // Gson builds an ArrayList for a List type, which is what lets the result be assigned
        // here; a null or empty stored string gives null.
        ArrayList<ShopModel.Data> listOfTrendingList = gson.fromJson(
                trendingJsonList, type);
        return listOfTrendingList;
    }
}
