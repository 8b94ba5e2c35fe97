/*
 * Tests a release's details screen: what it shows from the server's view answer, related releases,
 * the buy button's price, want and unwant, sharing, the price chart and the full-screen image
 * pager. Expected values come from StubServer JSON for the same requests the app makes, so
 * assertions follow server data instead of fixed copies. Several helpers are package-visible and
 * reused by the other tests here: openFromReleaseTab launches and taps an Upcoming row, shown
 * waits for the details fragment, openRelated follows a related row and copiedLink reads the
 * clipboard after Copy. Some tests edit a server answer and hand it to the fragment's apiResponse
 * to drive it directly.
 */
package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.internal.NativeProtocol;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.android.TwitterWebviewActivity;
import com.nornevik.fragments.FullImageFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.ChartFullActivity;
import com.nornevik.utills.Utils;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** A release's details, reached from the Release tab's Upcoming list. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseDetailsTest {

    @Before
    public void server() {
        StubServer.reset();
    }

    /** The server's answer for release {@code id}: {data, related}. */
    static JsonObject view(int id) {
        // The id goes as a query parameter on a POST; the answer's "data" holds the release and
        // "related" its related items.
        return StubServer.json("POST", "/kofapp/api/v3/release/view?id=" + id);
    }

    /** The server's approved style photos of {@code sku}. */
    static JsonArray styles(String sku) {
        // Page size 50; answers the data.images array.
        return StubServer.json("GET", "/api/Image?pageSize=50&sku=" + sku).getAsJsonObject("data").getAsJsonArray("images");
    }

    /** The server's price history of release 7. */
    private static JsonObject history() {
        // The style code is fixed, so only tests that open release 7 may compare against this
        // history.
        return StubServer.json("GET", "/api/stylecode/getPrice/style_code/FV5029-006");
    }

    /** Launches the app, opens the Release tab and taps the Upcoming row showing {@code title}. */
    static ReleaseDetailsFragment openFromReleaseTab(String title) {
        // Each call starts a new launch; pass a Host to reuse one already open.
        return openFromReleaseTab(Host.launch(), title);
    }

    static ReleaseDetailsFragment openFromReleaseTab(Host host, String title) {
        // Tab 0 is the Release tab; list_upcoming is its Upcoming list.
        BaseActivity release = (BaseActivity) host.openTab(0);
        RecyclerView list = release.findViewById(R.id.list_upcoming);
        // Rows come after the list exists, so clickRow waits for a non-empty adapter instead of
        // finding nothing.
        Host.idleUntil("upcoming rows", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        Host.clickRow(list, title);
        return shown(release);
    }

    /** Waits until {@code screen} shows a release's details, and answers them. */
    static ReleaseDetailsFragment shown(BaseActivity screen) {
        // Also requires the coordinator layout to be shown, so callers never read views of a
        // details fragment that has not appeared yet.
        Host.idleUntil("release details", () -> screen.getFragmentBase() instanceof ReleaseDetailsFragment
                && screen.getFragmentBase().getView().findViewById(R.id.coordinatorLayout).isShown());
        return (ReleaseDetailsFragment) screen.getFragmentBase();
    }

    /** Taps the related release {@code id} on {@code details}, and answers its details. */
    static ReleaseDetailsFragment openRelated(ReleaseDetailsFragment details, int id) {
        // The related ids come from the server answer for the release now shown, read from its
        // "id" argument string, since the related rows follow the items' order.
        JsonArray items = view(Integer.parseInt(details.getArguments().getString("id")))
                .getAsJsonObject("related").getAsJsonArray("items");
        ViewGroup related = details.getView().findViewById(R.id.ll_related);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                // Child i of ll_related stands for item i; if no item has the id, nothing is
                // clicked and the wait below cannot succeed.
                related.getChildAt(i).findViewById(R.id.rel_item).performClick();
            }
        }
        BaseActivity screen = (BaseActivity) details.getActivity();
        // Waits for a fragment other than the one passed in, so shown() does not hand back the old
        // details.
        Host.idleUntil("related release", () -> screen.getFragmentBase() != details);
        return shown(screen);
    }

    private static String text(ReleaseDetailsFragment details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    private static int heart(ReleaseDetailsFragment details) {
        // getCreatedFromResId answers the drawable resource the heart image was made from, so
        // tests compare R.drawable ids.
        return shadowOf(((ImageView) details.getView().findViewById(R.id.btnFavorite)).getDrawable()).getCreatedFromResId();
    }

    /** A tap on "more", then on {@code choice} in its sheet. */
    private static void more(ReleaseDetailsFragment details, int choice) {
        // Opens the more sheet, clicks the choice in the latest dialog, then idles so work the
        // click posts has run.
        details.getView().findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsShowTheServersReleaseAndOpenRelated() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        // Release 8 is the one the tapped row opens; the test compares every field with its
        // answer.
        JsonObject answer = view(8);
        JsonObject data = answer.getAsJsonObject("data");
        JsonObject prices = data.getAsJsonObject("prices");
        assertEquals("RETAIL $" + data.get("price").getAsString(), text(details, R.id.txtShoesPrice));
        assertEquals(data.get("style").getAsString().toUpperCase(), text(details, R.id.txtShoesColorWay));
        // event_date arrives as MM/dd/yyyy and is expected as the US month abbreviation, day and
        // year, upper-cased.
        assertEquals(LocalDate.parse(data.get("event_date").getAsString(), DateTimeFormatter.ofPattern("MM/dd/yyyy"))
                .format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)).toUpperCase(),
                text(details, R.id.txtTitleReleases));
        // startsWith lets the screen add text after the server's description.
        assertTrue(text(details, R.id.txtShoesDescription).startsWith(data.get("description").getAsString()));
        // %,d groups thousands: 1234 wants is expected as "1,234 WANTS".
        assertEquals(String.format("%,d WANTS", data.get("wants").getAsInt()), text(details, R.id.txtTotalLike));
        // The lowest of the three region prices, each read as an int.
        assertEquals("Buy Now from $" + Math.min(prices.get("usa").getAsInt(),
                Math.min(prices.get("canada").getAsInt(), prices.get("world").getAsInt())), text(details, R.id.btnBuyNow));
        // The pager holds one page more than the images array.
        assertEquals(1 + data.getAsJsonArray("images").size(),
                ((ViewPager) details.getView().findViewById(R.id.pagerShoesImages)).getAdapter().getCount());
        // ll_related has one child per related item.
        assertEquals(answer.getAsJsonObject("related").getAsJsonArray("items").size(),
                ((ViewGroup) details.getView().findViewById(R.id.ll_related)).getChildCount());

        // Release 7, a related item of 8, has on-feet photos for style FV5029-006.
        ReleaseDetailsFragment other = openRelated(details, 7);
        assertEquals(view(7).getAsJsonObject("data").get("style").getAsString().toUpperCase(),
                text(other, R.id.txtShoesColorWay));
        RecyclerView onFeet = other.getView().findViewById(R.id.recycle_view_onfeet);
        Host.idleUntil("on-feet photos", () -> onFeet.getAdapter() != null);
        assertEquals(styles("FV5029-006").size(), onFeet.getAdapter().getItemCount());
    }

    /** What the buy button shows for the release answer with these buy links and region prices. */
    private static String buyNow(ReleaseDetailsFragment details, int showBuyLinks, double usa, double canada, double world) {
        // A new copy of release 8's answer is edited and handed to apiResponse, as if the server
        // had sent it with these values.
        JsonObject answer = view(8);
        JsonObject data = answer.getAsJsonObject("data");
        data.addProperty("show_buy_links", showBuyLinks);
        data.getAsJsonObject("prices").addProperty("usa", usa);
        data.getAsJsonObject("prices").addProperty("canada", canada);
        data.getAsJsonObject("prices").addProperty("world", world);
        details.apiResponse(answer.toString(), 5);
        // Answers "hidden" when the button is not shown, so one string covers both states.
        return details.getView().findViewById(R.id.btnBuyNow).isShown() ? text(details, R.id.btnBuyNow) : "hidden";
    }

    @Test
    public void buyNowFromShowsTheLowestRoundedRegionPrice() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        // the release's answer, as the server would send it with other prices
        assertEquals("Buy Now from $190", buyNow(details, 1, 210.4, 189.6, 199));
        // From the line above, 189.6 shows as $190, so the price is rounded, not cut; here 199.2
        // is lowest and rounds down to $199.
        assertEquals("Buy Now from $199", buyNow(details, 1, 210.4, 199.4, 199.2));
        // A zero region price leaves plain "Buy Now" with no amount.
        assertEquals("Buy Now", buyNow(details, 1, 210, 0, 199));
        // show_buy_links 0 hides the button whatever the prices.
        assertEquals("hidden", buyNow(details, 0, 210, 189, 199));
    }

    /** Whether the server's want list of user 1 holds release 8. */
    private static boolean wanted() {
        // True for any row with user_id 1 and release_id 8, so duplicates also count as wanted.
        for (JsonElement w : StubServer.stateJson().getAsJsonArray("wants")) {
            if (w.getAsJsonObject().get("user_id").getAsInt() == 1 && w.getAsJsonObject().get("release_id").getAsInt() == 8) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void wantAndUnwantChangeTheCountAndTheServersList() {
        Host.signedIn(1, "sneakerhead");
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        // The baseline count comes from the server answer before any tap.
        int wants = view(8).getAsJsonObject("data").get("wants").getAsInt();
        assertEquals(R.drawable.btn_want_black_new, heart(details));

        details.getView().findViewById(R.id.btnFavorite).performClick();
        // Waits on the label reaching wants + 1; the icon and the server's list are checked only
        // after.
        Host.idleUntil("the want", () -> text(details, R.id.txtTotalLike).equals(String.format("%,d WANTS", wants + 1)));
        assertEquals(R.drawable.btn_want_selected_new, heart(details));
        assertTrue(wanted());

        details.getView().findViewById(R.id.btnFavorite).performClick();
        Host.idleUntil("the un-want", () -> text(details, R.id.txtTotalLike).equals(String.format("%,d WANTS", wants)));
        assertEquals(R.drawable.btn_want_black_new, heart(details));
        assertFalse(wanted());
    }

    @Test
    public void wantWhenSignedOutPromptsToSignInAndSendsNothing() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        // A JSON string snapshot of the wants array, compared after the tap to show nothing was
        // sent.
        String wants = StubServer.stateJson().getAsJsonArray("wants").toString();
        details.getView().findViewById(R.id.btnFavorite).performClick();
        // Two seconds of looper time let the sign-in dialog appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("You must be logged in to do this.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(wants, StubServer.stateJson().getAsJsonArray("wants").toString());
        assertEquals(R.drawable.btn_want_black_new, heart(details));
    }

    /** The page a Branch short link leads to: the fallback address the stand-in keeps in its Nth record for link N. */
    private static String linked(String link) {
        // Made links are this prefix plus the link's number N, counted from 1.
        String made = "http://app.sneakerhub.example/l/";
        assertTrue(link, link.startsWith(made));
        // Record N - 1 of branch_links; the fallback URL sits under data.data.
        return StubServer.stateJson().getAsJsonArray("branch_links").get(Integer.parseInt(link.substring(made.length())) - 1)
                .getAsJsonObject().getAsJsonObject("data").getAsJsonObject("data").get("$fallback_url").getAsString();
    }

    @Test
    public void shareSheetSendsAndCopiesTheReleasesLink() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        more(details, R.id.btnShare);
        // All five share targets must be visible once Share is picked.
        for (int target : new int[] {R.id.btnTwitter, R.id.btnFacebook, R.id.btnInstagram, R.id.btnEmail, R.id.btnChat}) {
            assertTrue(details.getView().findViewById(target).isShown());
        }
        // Clears earlier recorded starts so Host.started finds the chooser from this tap.
        Host.forgetStarted();
        details.getView().findViewById(R.id.btnChat).performClick();
        // The chooser carries the real send intent in EXTRA_INTENT.
        Intent send = Host.started("the chooser").getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        JsonObject data = view(8).getAsJsonObject("data");
        // The fixed text before the made link; the rest of the shared text after it is the link
        // itself.
        String shared = "Air Jordan 4 Retro GS release on " + data.get("event_date").getAsString()
                + " for $160 via http://releases.example #KoFapp ";
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(shared));
        // The link at the end of the text must lead to the release's kof_link.
        assertEquals(data.get("kof_link").getAsString(), linked(text.substring(shared.length())));
        // Sending also closes the action sheet.
        assertFalse(details.getView().findViewById(R.id.action_sheet).isShown());

        // The copied link leads to the same kof_link as the shared one.
        assertEquals(data.get("kof_link").getAsString(), linked(copiedLink(details)));
    }

    /** The link "more" → Copy puts on the clipboard. */
    static String copiedLink(ReleaseDetailsFragment details) {
        more(details, R.id.btnCopy);
        ClipboardManager clipboard = RuntimeEnvironment.getApplication().getSystemService(ClipboardManager.class);
        // The copy may complete only after the link is made, so the clipboard is polled.
        Host.idleUntil("the copied link", clipboard::hasPrimaryClip);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private static int coins() {
        // User 1's coins as the server holds them.
        return StubServer.user(1).get("coins").getAsInt(); // sneakerhead
    }

    @Test
    public void tweetFromTheShareSheetPostsTheReleaseWithItsPictureAndEarnsCoins() {
        Host.signedIn(1, "sneakerhead");
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        more(details, R.id.btnShare);
        Host.forgetStarted();
        details.getView().findViewById(R.id.btnTwitter).performClick();
        Intent intent = Host.started("the Twitter screen");
        // The Twitter screen gets the release's master image URL in the "URL" extra.
        assertEquals(view(8).getAsJsonObject("data").get("master_image").getAsString(), intent.getStringExtra("URL"));
        TwitterWebviewActivity twitter = Robolectric.buildActivity(TwitterWebviewActivity.class, intent).setup().get();
        WebView web = twitter.findViewById(R.id.webview);
        // Hands the web client the URL that StubServer.twitterSignIn builds from the last loaded
        // page for sneakerhead; the client must take it over and return true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                StubServer.twitterSignIn(shadowOf(web).getLastLoadedUrl(), "sneakerhead")));
        // The reward is read from the COIN_MANAGE preferences, where COINS is stored as a string
        // and must become "1260".
        Host.idleUntil("the sharing coins", () -> "1260".equals(Host.prefs("COIN_MANAGE").getString("COINS", null)));
        JsonArray tweets = StubServer.stateJson().getAsJsonObject("twitter").getAsJsonArray("tweets");
        // The posted tweet's text equals the STATUS extra handed to the screen.
        assertEquals(intent.getStringExtra("STATUS"), tweets.get(0).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void completedFacebookShareEarnsCoins() {
        Host.signedIn(1, "sneakerhead");
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        // Baseline coins before sharing.
        int before = coins();
        more(details, R.id.btnShare);
        Host.forgetStarted();
        details.getView().findViewById(R.id.btnFacebook).performClick();
        Intent dialog = Host.started("Facebook's share dialog");
        // Facebook's dialog closes after posting, answering with the post's id
        Bundle posted = new Bundle();
        // A post_id in the result marks the share as completed.
        posted.putString("post_id", "10001");
        // Delivers RESULT_OK with a result intent built by the Facebook SDK's NativeProtocol, as
        // the dialog closing after a post would.
        shadowOf(details.getActivity()).receiveResult(dialog, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog, posted, null));
        // Any increase passes; the amount is not checked.
        Host.idleUntil("the sharing coins", () -> coins() > before);
    }

    /** Opens "more" until it offers the chart (once the price history has come), and answers it. */
    private static Dialog moreWithChart(ReleaseDetailsFragment details) {
        // Each try opens the sheet; without a visible chart choice the dialog is dismissed so the
        // next try starts clean, and a matching dialog is left open for the caller.
        Host.idleUntil("the chart choice", () -> {
            details.getView().findViewById(R.id.ivMore).performClick();
            Dialog more = ShadowDialog.getLatestDialog();
            boolean chart = more.findViewById(R.id.btnChart).getVisibility() == View.VISIBLE;
            if (!chart) {
                more.dismiss();
            }
            return chart;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** That {@code chart} draws the average prices of {@code history}, oldest first. */
    private static void assertDraws(JsonObject history, LineChart chart) {
        JsonArray prices = history.getAsJsonObject("data").getAsJsonArray("prices");
        // Data set 2 is the average-price line; entries are compared index by index, so the order
        // must match the server's.
        List<Entry> average = chart.getData().getDataSets().get(2).getEntries();
        assertEquals(prices.size(), average.size());
        for (int i = 0; i < prices.size(); i++) {
            // A tolerance of 0.001 allows for getY being a float.
            assertEquals(prices.get(i).getAsJsonObject().get("average_price").getAsFloat(), average.get(i).getY(), 0.001);
        }
    }

    @Test
    public void chartAndLandscapeShowTheServersPriceHistory() {
        // the device has an accelerometer, which tells how it is held
        SensorManager sensors = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The rotation event sent later needs a registered accelerometer to reach the screen's
        // listener.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Release 7, reached as a related release of 8, is the one with the FV5029-006 history.
        ReleaseDetailsFragment details = openRelated(openFromReleaseTab("AIR JORDAN 4 RETRO GS"), 7);
        JsonObject history = history();
        JsonArray prices = history.getAsJsonObject("data").getAsJsonArray("prices");

        moreWithChart(details).findViewById(R.id.btnChart).performClick();
        assertTrue(details.getView().findViewById(R.id.ll_chart).isShown());
        assertEquals("$" + Utils.numberFormat(2, history.getAsJsonObject("data").get("market_price").getAsDouble()),
                text(details, R.id.tvMarketValue));
        // "Last updated" shows the date of the last price entry.
        assertEquals("Last updated " + prices.get(prices.size() - 1).getAsJsonObject().get("date").getAsString(),
                text(details, R.id.tv_last_updated));
        assertDraws(history, details.getView().findViewById(R.id.chart));

        // Clears recorded starts so the full-screen chart's intent is the one found.
        Host.forgetStarted();
        // turned onto its side: gravity along the device's x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {-9.81f, 0, 0}).build());
        // Turning the device must start ChartFullActivity; the test builds it from the recorded
        // intent.
        ChartFullActivity chart = Robolectric.buildActivity(ChartFullActivity.class, Host.started("the full-screen chart"))
                .setup().get();
        assertEquals(view(7).getAsJsonObject("data").get("title").getAsString(),
                ((TextView) chart.findViewById(R.id.item_name)).getText().toString());
        // The full-screen chart draws the same average prices.
        assertDraws(history, chart.findViewById(R.id.chart));
    }

    @Test
    public void chartIsOfferedFromThreePrices() {
        ReleaseDetailsFragment details = openRelated(openFromReleaseTab("AIR JORDAN 4 RETRO GS"), 7);
        // Waiting for the chart choice first makes sure the real history has loaded, so the edited
        // answers below replace it.
        moreWithChart(details).dismiss();
        for (int n : new int[] {2, 3}) {
            // the price history, as the server would send it with only its last n prices
            JsonObject history = history();
            JsonArray prices = history.getAsJsonObject("data").getAsJsonArray("prices");
            // Removes from the front, keeping the last n entries.
            while (prices.size() > n) {
                prices.remove(0);
            }
            details.apiResponse(history.toString(), 12);
            details.getView().findViewById(R.id.ivMore).performClick();
            Dialog more = ShadowDialog.getLatestDialog();
            // Two prices hide the chart choice; three show it.
            assertEquals(n + " prices", n >= 3, more.findViewById(R.id.btnChart).getVisibility() == View.VISIBLE);
            more.dismiss();
        }
    }

    @Test
    public void tappedImageShowsFullScreenAndSwipesThroughTheReleasesImages() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        ViewPager pager = details.getView().findViewById(R.id.pagerShoesImages);
        // Taps the image on the first page.
        pager.getChildAt(0).findViewById(R.id.imgShoes).performClick();
        BaseActivity screen = (BaseActivity) details.getActivity();
        Host.idleUntil("the full-screen image", () -> screen.getFragmentBase() instanceof FullImageFragment);
        ViewPager full = screen.getFragmentBase().getView().findViewById(R.id.pagerShoesImages);
        // The full-screen pager has the same page count as the details pager.
        assertEquals(1 + view(8).getAsJsonObject("data").getAsJsonArray("images").size(), full.getAdapter().getCount());

        for (int page = 1; page < full.getAdapter().getCount(); page++) {
            // The pager needs a width for a drag to move pages, so it is measured and laid out at
            // 1080 by 1920 before each drag.
            full.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            full.layout(0, 0, 1080, 1920);
            full.beginFakeDrag();
            // A 700 px drag to the left over the 1080 px page; after settling it must have moved
            // exactly one page.
            full.fakeDragBy(-700);
            full.endFakeDrag();
            // 60 frames of 16 ms, about 960 ms; computeScroll advances the pager's scroller each
            // frame.
            for (int frame = 0; frame < 60; frame++) { // the frames drawn while the page settles
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                full.computeScroll();
            }
            // After each drag the current item equals the loop's page.
            assertEquals(page, full.getCurrentItem());
        }
    }
}
