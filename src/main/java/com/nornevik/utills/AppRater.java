package com.nornevik.utills;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.nornevik.android.R;

import java.lang.ref.WeakReference;

/**
 * The "rate this app" prompt. Every start of the tab screen counts as a launch; once the app has
 * been launched {@link #LAUNCHES_UNTIL_PROMPT} times and the first launch is at least
 * {@link #DAYS_UNTIL_PROMPT} days ago, the user is asked to rate it in the store:
 * <ul>
 * <li>"Rate" opens the app's store page and the prompt never comes back;</li>
 * <li>"Remind me later" (or backing out of the dialog) starts the count again: launches and days
 * are counted from now;</li>
 * <li>"No, thanks" is remembered and the prompt never comes back.</li>
 * </ul>
 */
public class AppRater {

    private static final String TAG = "AppRater";

    static final String PREFS_NAME = "apprater";
    static final String KEY_DONT_SHOW_AGAIN = "dontshowagain";
    static final String KEY_LAUNCH_COUNT = "launch_count";
    static final String KEY_FIRST_LAUNCH = "date_firstlaunch";

    static final int DAYS_UNTIL_PROMPT = 3;
    static final int LAUNCHES_UNTIL_PROMPT = 7;

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** The prompt on screen, so a second start of the screen does not stack another one. */
    private static WeakReference<AlertDialog> showing = new WeakReference<>(null);

    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // After "Rate" or "No, thanks" launches are no longer counted at all.
        if (prefs.getBoolean(KEY_DONT_SHOW_AGAIN, false)) {
            return;
        }

        long now = System.currentTimeMillis();
        // This launch is included, so the 7th start is the first that can prompt.
        long launchCount = prefs.getLong(KEY_LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_LAUNCH_COUNT, launchCount);
        // 0 means no first launch is stored yet, so this launch is stamped as the first.
        if (firstLaunch == 0) {
            firstLaunch = now;
            editor.putLong(KEY_FIRST_LAUNCH, firstLaunch);
        }
        editor.apply();

        // Both must hold. E.g. with the first launch on day 0, a 7th launch on day 2 does not
        // prompt, but the next launch after day 3 does.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && now >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
            showRateDialog(context, prefs);
        }
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        // A dialog started on a finishing activity would leak its window or fail to attach.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog current = showing.get();
        if (current != null && current.isShowing()) {
            return;
        }

        String appName = context.getString(R.string.app_name);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.apprater_title, appName))
                .setMessage(context.getString(R.string.apprater_message, appName))
                .setPositiveButton(context.getString(R.string.apprater_rate, appName), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stored before the store opens, so the prompt stays off whatever happens
                        // there.
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                        openStorePage(context);
                    }
                })
                .setNeutralButton(R.string.apprater_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        remindLater(prefs);
                    }
                })
                .setNegativeButton(R.string.apprater_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        remindLater(prefs);
                    }
                })
                .create();
        // Touching outside does not cancel. Only back does, and that counts as "Remind me later".
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // Only used to block a second prompt while this one is on screen; once dismissed it no
        // longer blocks.
        showing = new WeakReference<>(dialog);
    }

    /** Counts launches and days again from now. */
    private static void remindLater(SharedPreferences prefs) {
        // The count restarts at 0, so the next prompt needs seven more launches and three more
        // days.
        prefs.edit()
                .putLong(KEY_LAUNCH_COUNT, 0)
                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                .apply();
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            // Without FLAG_ACTIVITY_NEW_TASK this needs the context given to app_launched to be an
            // Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            // No store app on the device: the store's web page instead
            Log.e(TAG, "no store app, opening the web page", e);
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
