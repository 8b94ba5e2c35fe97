/*
 * Drives the app under Robolectric from three entry points: a push handed to the messaging
 * service, a view intent carrying a shared link, and repeated launches counted toward a rating
 * prompt. StubServer.reset() runs before each test, so the server state that assertions read
 * begins from its reset. Pushes go through push(), which builds the service, hands it a data
 * message with the given meta JSON and reads back the first notification the notification
 * manager's shadow holds. tap() then starts the tab screen with the intent saved in that
 * notification's content PendingIntent. Tests that open tabs run with the Host tab-host shadow.
 */
package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.firebase.KofFirebaseMessagingService;
import com.nornevik.fragments.MessageDetailFragment;
import com.nornevik.fragments.MyProfileFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.GetOrderByKofIdResponseModel.Orders;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Utils;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The deep link, the push notification and the rate prompt: each from the program's start. */
@RunWith(RobolectricTestRunner.class)
public class PushDeepLinkRateTest {

    /**
     * The Robolectric application, used by the helpers for system services and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() {
        // Runs before each test, so server state read later, such as messages marked read or links
        // made, is not left over from another test.
        StubServer.reset();
    }

    /** Hands the messaging service a push as the push service would, and answers what it posted. */
    private Notification push(String meta) {
        // A fresh service for each push; create() runs its onCreate before any message is handed
        // over.
        KofFirebaseMessagingService service =
                Robolectric.buildService(KofFirebaseMessagingService.class).create().get();
        // Only the data payload is set: "message" becomes the notification text and "meta" is the
        // JSON that decides where a tap leads.
        service.onMessageReceived(new RemoteMessage.Builder("kof@fcm.googleapis.com")
                .addData("message", "Tap to see").addData("meta", meta).build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes index 0 of the posted notifications; if nothing was posted, List.get throws
        // IndexOutOfBoundsException.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Opens a notification: the tab screen starts with its intent. */
    private static Host tap(Notification notification) {
        // getSavedIntent answers the intent wrapped in the PendingIntent, so the tab screen starts
        // with what a tap would deliver.
        return Host.open(shadowOf(notification.contentIntent).getSavedIntent());
    }

    @Test
    @Config(shadows = Host.PlatformTabHost.class)
    public void priceAlertWithImageShowsBigPictureAndOpensTheReleaseOnTheReleaseTab() {
        KofFirebaseMessagingService service =
                Robolectric.buildService(KofFirebaseMessagingService.class).create().get();
        // The token step needs no tab screen; the stored key is read back under the spelling
        // "device_tokne" exactly as written.
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", Utils.getFromUserDefaults(app, "device_tokne"));

        // A price-alert for event 8 with an image URL; the later EXTRA_PICTURE check shows the URL
        // leads to a big-picture notification.
        Notification notification = push("{\"action\":\"price-alert\",\"eventId\":\"8\","
                + "\"imageUrl\":\"http://app.sneakerhub.example/appimages/alert8.png\"}");
        assertEquals("Tap to see", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));

        // the tab screen stays on its last tab; the release waits on the Release tab
        Host host = tap(notification);
        // Tab 0 is the Release tab; since the tab screen reopens on its last tab, the test
        // switches there itself before waiting for the details.
        BaseActivity release = (BaseActivity) host.openTab(0);
        ReleaseDetailsFragment details = ReleaseDetailsTest.shown(release);
        assertEquals("AIR JORDAN 4 RETRO GS",
                ((TextView) details.getView().findViewById(R.id.txtShoesName)).getText().toString());
    }

    @Test
    @Config(shadows = Host.PlatformTabHost.class)
    public void orderNotificationsOpenTheOrdersMessagesOrTheOrdersOnTheProfileTab() {
        Host.signedIn(1, "sneakerhead");
        // A "message" action with orderId 1001 must land on the Profile tab, showing that order's
        // message thread.
        Host host = tap(push("{\"action\":\"message\",\"meta\":{\"orderId\":\"1001\"}}"));
        assertEquals("Profile", host.currentTitle());
        BaseActivity profile = (BaseActivity) host.current();
        // Waits for both the fragment swap and its list, because the thread's rows come after the
        // fragment appears.
        Host.idleUntil("the order's messages", () -> profile.getFragmentBase() instanceof MessageDetailFragment
                && Host.shownList(profile) != null);
        assertEquals("ORDER# 1001", ((TextView) profile.getFragmentBase().getView()
                .findViewById(R.id.txt_title)).getText().toString());
        assertEquals(2, Host.rows(Host.shownList(profile)).size());
        // the support's answer was read
        assertTrue(StubServer.stateJson().getAsJsonArray("messages").get(1).getAsJsonObject().get("read").getAsBoolean());

        // "order-main" carries its id under orderId_main, not orderId, and leads to the profile's
        // order list instead of a single thread.
        Host orders = tap(push("{\"action\":\"order-main\",\"meta\":{\"orderId_main\":\"1002\"}}"));
        BaseActivity profile2 = (BaseActivity) orders.current();
        ListView list = profile2.findViewById(R.id.lvSwipe);
        // The order list has header views, so it counts as loaded only once getCount passes
        // getHeaderViewsCount.
        Host.idleUntil("the orders", () -> profile2.getFragmentBase() instanceof MyProfileFragment
                && list.getCount() > list.getHeaderViewsCount());
        // The first data row is right after the headers: order 1002 is expected above 1001.
        assertEquals(1002, ((Orders) list.getItemAtPosition(list.getHeaderViewsCount())).orderId);
        assertEquals(1001, ((Orders) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).orderId);
    }

    /** A shared release's link, opened from the launcher, shows that release; a link never made opens the tabs only. */
    @Test
    @Config(shadows = Host.PlatformTabHost.class)
    public void sharedReleaseLinkOpensTheReleasesDetails() {
        // Makes a real shared link by opening release 8 from the Release tab and copying its link;
        // this is itself one launch before the deep-link launches.
        Uri link = Uri.parse(ReleaseDetailsTest.copiedLink(ReleaseDetailsTest.openFromReleaseTab("AIR JORDAN 4 RETRO GS")));

        // Launching with ACTION_VIEW and that link, as the launcher does, must show the same
        // release's details.
        BaseActivity release = (BaseActivity) Host.launch(new Intent(Intent.ACTION_VIEW, link)).current();
        assertEquals("AIR JORDAN 4 RETRO GS", ((TextView) ReleaseDetailsTest.shown(release).getView()
                .findViewById(R.id.txtShoesName)).getText().toString());

        // For a link number with no record, the tab screen's intent must carry neither an eventId
        // nor a link extra.
        Intent opened = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.sneakerhub.example/l/99")))
                .tabHost.getIntent();
        assertFalse(opened.hasExtra("eventId"));
        assertFalse(opened.hasExtra("link"));
    }

    /** Time passes: the rate prompt's first counted launch moves {@code days} days back. */
    private void installedDaysAgo(int days) {
        // Mode 0 is private. The current date_firstlaunch defaults to 0 if absent; e.g. 3 days
        // subtracts 259,200,000 ms. commit() writes synchronously, so the next launch reads the
        // moved value.
        SharedPreferences rater = app.getSharedPreferences("apprater", 0);
        rater.edit().putLong("date_firstlaunch",
                rater.getLong("date_firstlaunch", 0) - Duration.ofDays(days).toMillis()).commit();
    }

    /** The seventh start, three days after the first, asks for a rating; "later" starts over. */
    @Test
    public void ratePromptAfterEnoughLaunchesAndLaterStartsTheCountAgain() {
        // The first launch gives date_firstlaunch a value for installedDaysAgo to move back.
        Host.launch();
        installedDaysAgo(3);
        // Launches 2 to 6: six in all, so even with three days passed no dialog may show yet.
        for (int i = 2; i < 7; i++) {
            Host.launch();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The seventh launch must show the prompt.
        Host.launch();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        // The neutral button is the "later" choice; idling the main looper runs the work its click
        // posts.
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the recorded dialog so the final check sees only dialogs from later launches.
        ShadowAlertDialog.reset();
        // Moving the first launch back again rules out the day limit, so no prompt on the next
        // launch shows the count was restarted.
        installedDaysAgo(3);
        Host.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
