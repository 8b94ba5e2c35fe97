package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.internal.NativeProtocol;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.fragments.FullImageFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.ChartFullActivity;
import com.nornevik.ui.TwitterWebviewActivity;
import com.nornevik.utills.Utils;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** J11-J15: a release's details, reached from the Release tab's Upcoming list. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseDetailsTest {

    @Before
    public void server() {
        StubServer.reset();
    }

    /** The server's view of release {@code id}: {data, related}. */
    static JsonObject view(int id) {
        return JsonParser.parseString(StubServer.call("POST", "/kofapp/api/v3/release/view?id=" + id))
                .getAsJsonObject();
    }

    /** The server's approved style photos of {@code sku}. */
    static JsonArray styles(String sku) {
        return JsonParser.parseString(StubServer.call("GET", "/api/Image?pageSize=50&sku=" + sku))
                .getAsJsonObject().getAsJsonObject("data").getAsJsonArray("images");
    }

    /** Launches the app, opens the Release tab and taps the Upcoming row showing {@code title}. */
    static ReleaseDetailsFragment openFromReleaseTab(String title) {
        return openFromReleaseTab(Host.launch(), title);
    }

    static ReleaseDetailsFragment openFromReleaseTab(Host host, String title) {
        BaseActivity release = (BaseActivity) host.openTab(0);
        Host.idleUntil("upcoming rows", () -> {
            RecyclerView list = release.findViewById(R.id.list_upcoming);
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        Host.clickRow(release.findViewById(R.id.list_upcoming), title);
        return shown(release);
    }

    /** Waits until the screen shows a release's details, and answers them. */
    static ReleaseDetailsFragment shown(BaseActivity screen) {
        Host.idleUntil("release details", () -> screen.getFragmentBase() instanceof ReleaseDetailsFragment
                && screen.getFragmentBase().getView().findViewById(R.id.coordinatorLayout).getVisibility() == View.VISIBLE);
        return (ReleaseDetailsFragment) screen.getFragmentBase();
    }

    /** Taps the related release {@code id} on {@code details}, and answers its details. */
    static ReleaseDetailsFragment openRelated(ReleaseDetailsFragment details, int id) {
        JsonArray items = view(Integer.parseInt(details.getArguments().getString("id")))
                .getAsJsonObject("related").getAsJsonArray("items");
        ViewGroup related = details.getView().findViewById(R.id.ll_related);
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAsJsonObject().get("id").getAsInt() == id) {
                related.getChildAt(i).findViewById(R.id.rel_item).performClick();
            }
        }
        BaseActivity screen = (BaseActivity) details.getActivity();
        Host.idleUntil("related release", () -> screen.getFragmentBase() != details);
        return shown(screen);
    }

    private static String text(ReleaseDetailsFragment details, int id) {
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void detailsShowTheServersReleaseAndOpenRelated() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        JsonObject answer = view(8);
        JsonObject data = answer.getAsJsonObject("data");
        assertEquals("RETAIL $" + data.get("price").getAsString(), text(details, R.id.txtShoesPrice));
        assertEquals(data.get("style").getAsString().toUpperCase(), text(details, R.id.txtShoesColorWay));
        assertEquals(String.format("%,d WANTS", data.get("wants").getAsInt()), text(details, R.id.txtTotalLike));
        assertTrue(text(details, R.id.txtShoesDescription).startsWith(data.get("description").getAsString()));
        JsonObject prices = data.getAsJsonObject("prices");
        assertEquals("Buy Now from $" + Math.min(prices.get("usa").getAsInt(),
                Math.min(prices.get("canada").getAsInt(), prices.get("world").getAsInt())), text(details, R.id.btnBuyNow));
        assertEquals(LocalDate.parse(data.get("event_date").getAsString(), DateTimeFormatter.ofPattern("MM/dd/yyyy"))
                .format(DateTimeFormatter.ofPattern("MMM dd, yyyy", Locale.US)).toUpperCase(),
                text(details, R.id.txtTitleReleases));
        assertEquals(1 + data.getAsJsonArray("images").size(),
                ((ViewPager) details.getView().findViewById(R.id.pagerShoesImages)).getAdapter().getCount());
        ViewGroup related = details.getView().findViewById(R.id.ll_related);
        JsonArray items = answer.getAsJsonObject("related").getAsJsonArray("items");
        assertEquals(items.size(), related.getChildCount());

        ReleaseDetailsFragment other = openRelated(details, 7);
        assertEquals(view(7).getAsJsonObject("data").get("style").getAsString().toUpperCase(),
                text(other, R.id.txtShoesColorWay));
        RecyclerView onFeet = other.getView().findViewById(R.id.recycle_view_onfeet);
        Host.idleUntil("on-feet photos", () -> onFeet.getAdapter() != null);
        assertEquals(styles("FV5029-006").size(), onFeet.getAdapter().getItemCount());
    }

    static void signIn(int id, String name) {
        // the app ran before: the launcher keeps a user signed in only when it knows the version
        RuntimeEnvironment.getApplication().getSharedPreferences("APPVERSION", 0).edit()
                .putString("VERSION", "3.4.0").commit();
        RuntimeEnvironment.getApplication().getSharedPreferences("CURRENT_USER", 0).edit()
                .putString("USER_ID", String.valueOf(id)).putString("USERNAME", name)
                .putString("EMAIL", name + "@nornevik.example").putString("LOGINTYPE", "0").commit();
    }

    /** Whether the server's want list of user {@code user} holds release {@code release}. */
    private static boolean wants(int user, int release) {
        for (JsonElement w : JsonParser.parseString(StubServer.state()).getAsJsonObject().getAsJsonArray("wants")) {
            JsonObject o = w.getAsJsonObject();
            if (o.get("user_id").getAsInt() == user && o.get("release_id").getAsInt() == release) {
                return true;
            }
        }
        return false;
    }

    private static int heart(ReleaseDetailsFragment details) {
        ImageView heart = details.getView().findViewById(R.id.btnFavorite);
        return shadowOf(heart.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void wantAndUnwantChangeTheCountAndTheServersList() {
        signIn(1, "sneakerhead");
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        int wants = view(8).getAsJsonObject("data").get("wants").getAsInt();
        assertEquals(R.drawable.btn_want_black_new, heart(details));

        details.getView().findViewById(R.id.btnFavorite).performClick();
        Host.idleUntil("the want", () -> text(details, R.id.txtTotalLike).equals(String.format("%,d WANTS", wants + 1)));
        assertEquals(R.drawable.btn_want_selected_new, heart(details));
        assertTrue(wants(1, 8));

        details.getView().findViewById(R.id.btnFavorite).performClick();
        Host.idleUntil("the un-want", () -> text(details, R.id.txtTotalLike).equals(String.format("%,d WANTS", wants)));
        assertEquals(R.drawable.btn_want_black_new, heart(details));
        assertFalse(wants(1, 8));
    }

    @Test
    public void wantWhenSignedOutPromptsToSignInAndSendsNothing() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        String before = JsonParser.parseString(StubServer.state()).getAsJsonObject().get("wants").toString();
        details.getView().findViewById(R.id.btnFavorite).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("You must be logged in to do this.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(before, JsonParser.parseString(StubServer.state()).getAsJsonObject().get("wants").toString());
        assertEquals(R.drawable.btn_want_black_new, heart(details));
    }

    /** Empties the record of started activities. */
    private static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    private static Intent started(String what) {
        Host.idleUntil(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The more sheet's {@code choice}, as a tap on "more" and then on it. */
    private static void more(ReleaseDetailsFragment details, int choice) {
        details.getView().findViewById(R.id.ivMore).performClick();
        ShadowDialog.getLatestDialog().findViewById(choice).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareSheetSendsAndCopiesTheReleasesLink() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        View sheet = details.getView().findViewById(R.id.action_sheet);
        more(details, R.id.btnShare);
        assertEquals(View.VISIBLE, sheet.getVisibility());
        for (int target : new int[] {R.id.btnTwitter, R.id.btnFacebook, R.id.btnInstagram, R.id.btnEmail, R.id.btnChat}) {
            assertTrue(details.getView().findViewById(target).isShown());
        }

        forgetStarted();
        details.getView().findViewById(R.id.btnChat).performClick();
        Intent chooser = started("the chooser");
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        JsonObject data = view(8).getAsJsonObject("data");
        String shared = "Air Jordan 4 Retro GS release on " + data.get("event_date").getAsString()
                + " for $160 via http://releases.example #KoFapp ";
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith(shared));
        assertEquals(data.get("kof_link").getAsString(), linked(text.substring(shared.length())));
        assertEquals(View.GONE, sheet.getVisibility());

        more(details, R.id.btnShare);
        details.getView().findViewById(R.id.btnTwitter).performClick();
        Intent twitter = started("the Twitter screen");
        assertEquals(TwitterWebviewActivity.class.getName(), twitter.getComponent().getClassName());
        assertTrue(twitter.getStringExtra("STATUS").startsWith(shared + "https://bnc.lt/a/"));

        more(details, R.id.btnCopy);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        Host.idleUntil("the copied link", clipboard::hasPrimaryClip);
        assertEquals(data.get("kof_link").getAsString(),
                linked(clipboard.getPrimaryClip().getItemAt(0).getText().toString()));
    }

    /**
     * The release page a Branch link leads to. Without a Branch key (none is made) the SDK opens
     * no session and answers its long link, whose data holds the link's parameters.
     */
    private static String linked(String link) {
        assertTrue(link, link.startsWith("https://bnc.lt/a/"));
        String data = new String(Base64.getDecoder().decode(Uri.parse(link).getQueryParameter("data")),
                StandardCharsets.UTF_8);
        return JsonParser.parseString(data).getAsJsonObject().get("$fallback_url").getAsString();
    }

    private static int coins(int user) {
        for (JsonElement u : JsonParser.parseString(StubServer.state()).getAsJsonObject().getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("id").getAsInt() == user) {
                return u.getAsJsonObject().get("coins").getAsInt();
            }
        }
        throw new AssertionError("no user " + user);
    }

    @Test
    public void completedFacebookShareEarnsCoins() {
        signIn(1, "sneakerhead");
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        int before = coins(1);
        more(details, R.id.btnShare);
        forgetStarted();
        details.getView().findViewById(R.id.btnFacebook).performClick();
        Intent dialog = started("Facebook's share dialog");
        // Facebook's dialog, as it closes after posting, answers with the post's id
        Bundle posted = new Bundle();
        posted.putString("post_id", "10001");
        shadowOf(details.getActivity()).receiveResult(dialog, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(dialog, posted, null));
        Host.idleUntil("the sharing coins", () -> coins(1) > before);
    }

    /** The server's price history of {@code styleCode}. */
    private static JsonObject history(String styleCode) {
        return JsonParser.parseString(StubServer.call("GET", "/api/stylecode/getPrice/style_code/" + styleCode))
                .getAsJsonObject();
    }

    /** Opens "more" until it offers the chart (once the price history has come), and answers it. */
    private static Dialog moreWithChart(ReleaseDetailsFragment details) {
        Host.idleUntil("the chart choice", () -> {
            details.getView().findViewById(R.id.ivMore).performClick();
            Dialog more = ShadowDialog.getLatestDialog();
            if (more.findViewById(R.id.btnChart).getVisibility() == View.VISIBLE) {
                return true;
            }
            more.dismiss();
            return false;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Whether {@code chart} draws the average prices of {@code history}, oldest first. */
    private static void assertDraws(JsonObject history, LineChart chart) {
        JsonArray prices = history.getAsJsonObject("data").getAsJsonArray("prices");
        List<Entry> average = chart.getData().getDataSets().get(2).getEntries();
        assertEquals(prices.size(), average.size());
        for (int i = 0; i < prices.size(); i++) {
            assertEquals(prices.get(i).getAsJsonObject().get("average_price").getAsFloat(), average.get(i).getY(), 0.001);
        }
    }

    @Test
    public void chartAndLandscapeShowTheServersPriceHistory() {
        // the device has an accelerometer, which tells how it is held
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ReleaseDetailsFragment details = openRelated(openFromReleaseTab("AIR JORDAN 4 RETRO GS"), 7);
        JsonObject history = history("FV5029-006");
        JsonArray prices = history.getAsJsonObject("data").getAsJsonArray("prices");

        moreWithChart(details).findViewById(R.id.btnChart).performClick();
        assertTrue(details.getView().findViewById(R.id.ll_chart).isShown());
        assertEquals("$" + Utils.numberFormat(2, history.getAsJsonObject("data").get("market_price").getAsDouble()),
                text(details, R.id.tvMarketValue));
        assertEquals("Last updated " + prices.get(prices.size() - 1).getAsJsonObject().get("date").getAsString(),
                text(details, R.id.tv_last_updated));
        assertDraws(history, details.getView().findViewById(R.id.chart));

        forgetStarted();
        // turned onto its side: gravity along the device's x axis
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {-9.81f, 0f, 0f}).build());
        Intent full = started("the full-screen chart");
        ChartFullActivity chart = Robolectric.buildActivity(ChartFullActivity.class, full).setup().get();
        assertEquals(view(7).getAsJsonObject("data").get("title").getAsString(),
                ((TextView) chart.findViewById(R.id.item_name)).getText().toString());
        assertDraws(history, chart.findViewById(R.id.chart));
    }

    @Test
    public void chartIsOfferedFromThreePrices() {
        ReleaseDetailsFragment details = openRelated(openFromReleaseTab("AIR JORDAN 4 RETRO GS"), 7);
        moreWithChart(details).dismiss();
        JsonObject history = history("FV5029-006");
        JsonArray prices = history.getAsJsonObject("data").getAsJsonArray("prices");
        for (int n : new int[] {2, 3}) {
            // the price history answer, as the server would send it with only n prices
            while (prices.size() > n) {
                prices.remove(0);
            }
            details.apiResponse(history.toString(), 12);
            details.getView().findViewById(R.id.ivMore).performClick();
            Dialog more = ShadowDialog.getLatestDialog();
            assertEquals(n + " prices", n >= 3, more.findViewById(R.id.btnChart).getVisibility() == View.VISIBLE);
            more.dismiss();
            prices = history("FV5029-006").getAsJsonObject("data").getAsJsonArray("prices");
            history.getAsJsonObject("data").add("prices", prices);
        }
    }

    @Test
    public void tappedImageShowsFullScreenAndSwipesThroughTheReleasesImages() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        ViewPager pager = details.getView().findViewById(R.id.pagerShoesImages);
        pager.getChildAt(0).findViewById(R.id.imgShoes).performClick();
        BaseActivity screen = (BaseActivity) details.getActivity();
        Host.idleUntil("the full-screen image", () -> screen.getFragmentBase() instanceof FullImageFragment);
        ViewPager full = screen.getFragmentBase().getView().findViewById(R.id.pagerShoesImages);
        assertEquals(1 + view(8).getAsJsonObject("data").getAsJsonArray("images").size(), full.getAdapter().getCount());

        for (int page = 1; page < full.getAdapter().getCount(); page++) {
            full.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            full.layout(0, 0, 1080, 1920);
            full.beginFakeDrag();
            full.fakeDragBy(-700);
            full.endFakeDrag();
            for (int frame = 0; frame < 60; frame++) {
                // the frames drawn while the page settles
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                full.computeScroll();
            }
            assertEquals(page, full.getCurrentItem());
        }
    }

    /** What the buy button shows for the release answer with these buy links and region prices. */
    private static String buyNow(ReleaseDetailsFragment details, int showBuyLinks, double usa, double canada, double world) {
        JsonObject answer = view(8);
        JsonObject data = answer.getAsJsonObject("data");
        data.addProperty("show_buy_links", showBuyLinks);
        data.getAsJsonObject("prices").addProperty("usa", usa);
        data.getAsJsonObject("prices").addProperty("canada", canada);
        data.getAsJsonObject("prices").addProperty("world", world);
        details.apiResponse(answer.toString(), 5);
        TextView buy = details.getView().findViewById(R.id.btnBuyNow);
        return buy.getVisibility() == View.VISIBLE ? buy.getText().toString() : "hidden";
    }

    @Test
    public void buyNowFromShowsTheLowestRoundedRegionPrice() {
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        // the release answer, as the server would send it with other prices
        assertEquals("Buy Now from $190", buyNow(details, 1, 210.4, 189.6, 199));
        assertEquals("Buy Now from $199", buyNow(details, 1, 210.4, 199.4, 199.2));
        assertEquals("Buy Now", buyNow(details, 1, 210, 0, 199));
        assertEquals("hidden", buyNow(details, 0, 210, 189, 199));
    }

    @Test
    public void refusedUnwantKeepsTheCountAndTellsTheServersError() {
        StubServer.call("POST", "/kofapp/api/v3/want/add?user_id=1&release_id=8");
        signIn(1, "sneakerhead");
        ReleaseDetailsFragment details = openFromReleaseTab("AIR JORDAN 4 RETRO GS");
        String count = text(details, R.id.txtTotalLike);
        assertEquals(R.drawable.btn_want_selected_new, heart(details));
        // un-wanted meanwhile on another device
        StubServer.call("POST", "/kofapp/api/v3/want/remove?user_id=1&release_id=8");

        details.getView().findViewById(R.id.btnFavorite).performClick();
        Host.idleUntil("the server's answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("This release is not in your wants.", ShadowToast.getTextOfLatestToast());
        assertEquals(count, text(details, R.id.txtTotalLike));
        assertEquals(R.drawable.btn_want_selected_new, heart(details));
    }
}
