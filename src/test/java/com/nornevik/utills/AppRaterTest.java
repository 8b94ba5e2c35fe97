/*
 * Walks AppRater through one scenario on a single Robolectric activity, sharing its preferences
 * file across the phases. Many launches on day one give no dialog. After clearing the preferences
 * and backdating the first launch, one launch short of LAUNCHES_UNTIL_PROMPT still gives none. The
 * next launch shows the dialog, and after "No, thanks" twice the count of launches shows nothing.
 */
package com.nornevik.utills;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    /**
     * 4 × 24 × 60 × 60 × 1000 = 345,600,000 ms, which the test takes to be past AppRater's waiting
     * period.
     */
    private static final long FOUR_DAYS = 4L * 24 * 60 * 60 * 1000;

    @Test
    public void asksAfterEnoughLaunchesAndDaysAndNeverAgainAfterNoThanks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SharedPreferences prefs = activity.getSharedPreferences(AppRater.PREFS_NAME, Context.MODE_PRIVATE);

        // Many launches on the first day: no prompt yet
        for (int i = 0; i < 10; i++) {
            AppRater.app_launched(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Days enough but too few launches: still none
        prefs.edit().clear().commit();
        AppRater.app_launched(activity);
        // This comes after one launch on the cleared preferences, so the time that launch stored
        // is overwritten with one four days old.
        prefs.edit().putLong(AppRater.KEY_FIRST_LAUNCH, System.currentTimeMillis() - FOUR_DAYS).commit();
        // With a count of N, the launch above plus N−2 here make N−1 launches, one short of the
        // prompt.
        for (int i = 1; i < AppRater.LAUNCHES_UNTIL_PROMPT - 1; i++) {
            AppRater.app_launched(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The launch that reaches the count asks
        AppRater.app_launched(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        // "No, thanks" is remembered: no more prompts, however often the app starts
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The click's dismissal goes through the main looper, so the looper is idled before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Forgets the dialog already shown, so the assertNull below can only see dialogs from the
        // launches that follow.
        ShadowAlertDialog.reset();
        // Twice the count is used so that any launch-count threshold would be crossed again if the
        // refusal were not kept.
        for (int i = 0; i < 2 * AppRater.LAUNCHES_UNTIL_PROMPT; i++) {
            AppRater.app_launched(activity);
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
