/*
 * Robolectric tests drive the app's Explore tab and Free-Kicks giveaway screens against a stub
 * server, then check both what the views show and what the server's records hold afterwards. Each
 * test optionally signs in through signIn, launches the host, opens a tab and walks the UI with
 * tap, which asserts the view is shown, clicks it and drains the main looper so posted work runs
 * before the next assertion. Asynchronous loads are awaited with Host.idleUntil conditions rather
 * than fixed sleeps. Most expected values are read back from the stub server's JSON through
 * StubServer.json, so the assertions follow the seeded data instead of hard-coded lists.
 */
package com.nornevik.jobs;

import static com.nornevik.StubServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.FacebookActivity;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.NativeProtocol;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.fragments.CollectionFragment;
import com.nornevik.fragments.ContestDetailFragment;
import com.nornevik.fragments.EarnMoreEntriesFragment;
import com.nornevik.fragments.FreeKicksFragment;
import com.nornevik.fragments.PurchaseCoinFragment;
import com.nornevik.fragments.WinnerEnteredDetailFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Utils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Search tab's Explore page, its collection, and the Free-Kicks giveaways. */
@RunWith(RobolectricTestRunner.class)
public class ExploreFreeKicksTest {

    /**
     * Runs before every test so entries, coin balances and uploads made by one test cannot leak
     * into another; checks such as an entries object of size 0 depend on this.
     */
    @Before
    public void server() {
        StubServer.reset();
    }

    // ------------------------------------------------------------------ the jobs

    @Test
    public void exploreShowsTheServersStylePhotosHeadersAndBanner() throws IOException {
        // Uploads go over real HTTP before the activity launches, so the Explore load already
        // finds them on the server.
        for (int i = 1; i <= 7; i++) {
            uploadStylePhoto(1, "my pair " + i); // pending photos, shown to their owner only
        }
        signIn(1, "sneakerhead");
        // Tab 1 is the Search tab; the cast is needed for getFragmentBase and the fragment-scoped
        // lookups below.
        BaseActivity explore = (BaseActivity) Host.launch().openTab(1);
        RecyclerView grid = explore.findViewById(R.id.grid_mystyle);
        // The adapter is only set once the photo response arrives, so waiting for it keeps the
        // count below from being read on an empty grid.
        Host.idleUntil("the style photos", () -> grid.getAdapter() != null);
        // The remaining item comes from a second page that only loads on scroll, exercised at the
        // end of this test.
        assertEquals(18, grid.getAdapter().getItemCount()); // the first page of the server's 19
        View small = grid.getLayoutManager().findViewByPosition(0);
        View large = grid.getLayoutManager().findViewByPosition(1);
        // Position 1 is a large tile, twice the height of the small one at position 0; the delta
        // of 4 pixels absorbs layout rounding.
        assertEquals(2 * small.getHeight(), large.getHeight(), 4);
        assertEquals(2, ((ViewPager) explore.findViewById(R.id.pagerShoesImages)).getAdapter().getCount());
        // The divider turns visible only once the banner has loaded; the placeholder image checked
        // next is the banner that freeKicks later taps.
        Host.idleUntil("the Free-Kicks banner",
                () -> explore.findViewById(R.id.view_ad_divider).getVisibility() == View.VISIBLE);
        assertNotNull(((ImageView) explore.findViewById(R.id.iv_ad_placeholder)).getDrawable());

        NestedScrollView page = explore.findViewById(R.id.nestedScrollView);
        // Child height minus viewport height is the furthest scroll offset, e.g. 3000 minus 1200
        // gives 1800, which reaches the bottom and triggers the next page.
        page.scrollTo(0, page.getChildAt(0).getMeasuredHeight() - page.getMeasuredHeight());
        // After the second page the grid holds 19 items and the appended one at position 18 uses
        // view type 1.
        Host.idleUntil("the next page of photos", () -> grid.getAdapter().getItemCount() == 19
                && grid.getAdapter().getItemViewType(18) == 1);
    }

    @Test
    public void aHeaderImageOpensTheCollectionWithPrices() {
        // No sign-in here; the collection is reached signed out.
        BaseActivity explore = (BaseActivity) Host.launch().openTab(1);
        ViewPager headers = explore.findViewById(R.id.pagerShoesImages);
        tap(headers.getChildAt(0).findViewById(R.id.imgShoes));
        assertTrue(explore.getFragmentBase() instanceof CollectionFragment);
        // view searches the current fragment, so it must run after the tap has switched to the
        // collection.
        RecyclerView grid = (RecyclerView) view(explore, R.id.grid_shop);
        Host.idleUntil("the collection", () -> grid.getAdapter() != null);

        // The expected rows are the server's first shop page, read with the same request the app
        // makes.
        JsonArray items = StubServer.json("POST", "/feedapp/api/v3/release/shop?page=1").getAsJsonArray("data");
        List<String> rows = Host.rows(grid);
        assertEquals(items.size(), rows.size());
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            JsonObject p = item.getAsJsonObject("prices");
            // A row shows the lowest of the three regional prices rounded to whole dollars: usa
            // 189.99, canada 175.4, world 180 gives 175.4, and Math.round makes "$175"; 175.5
            // would round up to 176.
            long lowest = Math.round(Math.min(p.get("usa").getAsDouble(),
                    Math.min(p.get("canada").getAsDouble(), p.get("world").getAsDouble())));
            assertEquals(item.get("title").getAsString() + " | $" + lowest, rows.get(i));
        }
    }

    @Test
    public void freeKicksListsOpenEnteredAndPastWinnersAndASwipeRemovesAnEntry() {
        signIn(1, "sneakerhead");
        BaseActivity a = freeKicks();
        RecyclerView list = (RecyclerView) view(a, R.id.list_freekicks);
        // The open tab is the one shown when the Free-Kicks page first opens.
        assertShows(list, "open");
        showTab(a, R.id.btnWinner);
        assertShows(list, "pastwinners");
        showTab(a, R.id.btn_entered);
        assertShows(list, "entered");
        // Entered rows carry ENDING while the contest still runs and ENDED once it is over.
        assertTrue(rowText(list, "NIKE SB DUNK JARRITOS").contains("ENDING "));
        assertTrue(rowText(list, "SAMBA OG").contains("ENDED "));

        // Deleting goes through a confirmation dialog whose title is checked before confirming.
        tap(Host.row(list, "DUNK LOW PANDA POOL").findViewById(R.id.delete)); // its winner is out
        assertEquals("Delete Giveaway", dialogText(R.id.txtaltTitle));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        // The list is waited on, since the row only goes after the server answers the delete.
        Host.idleUntil("the row to go", () -> list.getAdapter().getItemCount() == 2);
        // Entries are keyed by user id, so key "1" is the signed-in user's entry.
        assertFalse(contest(6).getAsJsonObject("entries").has("1"));
        assertEquals(2, Host.rows(list).size());
    }

    @Test
    public void enteringAContestSpendsItsCoinsOnTheServer() {
        signIn(1, "sneakerhead");
        Host host = Host.launch();
        BaseActivity a = openContest(freeKicks(host), "YEEZY 700 WAVE RUNNER POOL");
        // The contest details as the app requests them for user 1, used for the entrant count and
        // image count.
        JsonObject c = StubServer.json("POST", "/app/api/v3/freekicks/view?id=3&user_id=1").getAsJsonObject("data");
        assertEquals("500 COINS TO ENTER", text(a, R.id.txtCoins));
        assertEquals(c.get("total_enteries").getAsInt() + " Entrants", text(a, R.id.txt_entrants));
        assertEquals("83% COMPLETE", text(a, R.id.txtpercentage)); // 2500 of 3000 coins
        // The bar holds the same integer percent as the label, 83 for a pool filled 2500 of 3000.
        assertEquals(83, ((ProgressBar) view(a, R.id.progressBar)).getProgress());
        // The header pager has one page more than the contest's image array.
        assertEquals(1 + c.getAsJsonArray("images").size(),
                ((ViewPager) view(a, R.id.pagerShoesImages)).getAdapter().getCount());

        tap(view(a, R.id.btnEnterContest));
        assertTrue(dialogText(R.id.txtaltmsg).endsWith("requires 500 coins"));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        // Entering swaps the enter button for the check-contest button, so the wait is on the new
        // button appearing.
        Host.idleUntil("the entered state", () -> view(a, R.id.btnchechContest).isShown());
        assertFalse(view(a, R.id.btnEnterContest).isShown());
        // 750 is the signed-in user's 1250 less the 500-coin entry.
        assertEquals(750, user(1).get("coins").getAsInt());
        assertTrue(contest(3).getAsJsonObject("entries").has("1"));

        // Tab 4 shows the balance; it is awaited because the profile fills its coin text
        // asynchronously.
        Activity profile = host.openTab(4);
        Host.idleUntil("the new balance", () -> "750".equals(String.valueOf(
                ((TextView) profile.findViewById(R.id.txtCoin)).getText())));
    }

    @Test
    public void earnMoreEntriesListsParticipantsEntersAndASharePaysCoins() {
        signIn(1, "sneakerhead");
        // This giveaway costs 100 coins, so one entry takes the user from 1250 to 1150.
        BaseActivity a = openContest(freeKicks(), "AIR JORDAN 4 BRED");
        tap(view(a, R.id.btn_user_entry));
        assertTrue(a.getFragmentBase() instanceof EarnMoreEntriesFragment);
        RecyclerView people = (RecyclerView) view(a, R.id.rv_participants);
        Host.idleUntil("the participants", () -> people.getAdapter() != null);
        JsonArray entrants = StubServer.json("POST", "/sneakerapp/api/v3/freekicks/participats?id=1&page=1")
                .getAsJsonArray("data");
        List<String> rows = Host.rows(people);
        // Row 0 is a heading, so participant i is compared with row i + 1.
        assertEquals(entrants.size() + 1, rows.size()); // a heading, then one row a participant
        for (int i = 0; i < entrants.size(); i++) {
            JsonObject p = entrants.get(i).getAsJsonObject();
            int n = p.get("entries").getAsInt();
            // Only counts above 1 take the plural: 1 gives "1 ENTRY | name", 3 gives "3 ENTRIES |
            // name", and 0 would also read "ENTRY".
            assertEquals(n + (n > 1 ? " ENTRIES | " : " ENTRY | ") + p.get("username").getAsString(), rows.get(i + 1));
        }

        tap(view(a, R.id.rel_enter));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        // The share button shows once the entry has been recorded.
        Host.idleUntil("the entry", () -> view(a, R.id.rel_share).isShown());
        assertEquals("1 ENTRY", text(a, R.id.txt_user_entry));
        assertEquals(1150, user(1).get("coins").getAsInt());

        a.onBackPressed();
        // Draining the looper lets the back-stack pop finish before the detail view is queried.
        shadowOf(Looper.getMainLooper()).idle();
        Host.idleUntil("the contest again", () -> view(a, R.id.btnchechContest).isShown());
        tap(view(a, R.id.btnShare));
        tap(view(a, R.id.btnFacebook));
        // Facebook's share screen (its service can't be had) posts and hands back its answer.
        Intent shared = NativeProtocol.createProtocolResultIntent(started(FacebookActivity.class), postId(), null);
        // The result goes straight to the current fragment with the SDK's share request code, so
        // its callback registered for sharing handles it.
        a.getFragmentBase().onActivityResult(CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                Activity.RESULT_OK, shared);
        // The completed share pays 10 coins, from 1150 to 1160.
        Host.idleUntil("the sharing coins", () -> user(1).get("coins").getAsInt() == 1160);
        // The balance must reach the app's local coin store too, not only the server.
        Host.idleUntil("the stored balance", () -> "1160".equals(Utils.getCoin(a)));
    }

    @Test
    public void aWinnerDetailShowsTheContestItsEndAndItsWinner() {
        signIn(1, "sneakerhead");
        BaseActivity a = freeKicks();
        RecyclerView list = (RecyclerView) view(a, R.id.list_freekicks);
        showTab(a, R.id.btnWinner);
        tap(Host.row(list, "AIR JORDAN 11 CHERRY").findViewById(R.id.rel_item));
        assertTrue(a.getFragmentBase() instanceof WinnerEnteredDetailFragment);
        // The winner record for contest 5, used for the end date and the image count.
        JsonObject c = StubServer.json("POST", "/kofapp/api/v3/freekicks/winners/id/5").getAsJsonObject("data");
        Host.idleUntil("the winner", () -> text(a, R.id.txtWinnerName).length() > 0);
        assertEquals("AIR JORDAN 11 CHERRY GIVEAWAY", text(a, R.id.txtShoesName));
        assertEquals("ENDED " + LocalDate.parse(c.get("cont_enddate").getAsString())
                .format(DateTimeFormatter.ofPattern("MMM. dd, yyyy", Locale.US)).toUpperCase(), text(a, R.id.txtEndDate));
        assertEquals("CHERRYPICKER", text(a, R.id.txtWinnerName));
        // Unlike the contest detail, the winner pager has exactly one page per image.
        assertEquals(c.getAsJsonArray("images").size(),
                ((ViewPager) view(a, R.id.pagerShoesImages)).getAdapter().getCount());
    }

    // ------------------------------------------------------------------ the rules they rest on

    @Test
    public void signedOutTheEnteredListIsHiddenAndEnteringAsksForSignIn() {
        // No signIn call, so the app runs signed out.
        Host host = Host.launch();
        BaseActivity a = freeKicks(host);
        assertEquals(View.GONE, view(a, R.id.btn_entered).getVisibility());
        openContest(a, "AIR JORDAN 4 BRED");
        tap(view(a, R.id.btnEnterContest));
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You must be logged in to do this.", shadowOf(gate).getMessage().toString());
        // The positive button of the login gate leads to the Profile tab.
        tap(gate.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Profile", host.currentTitle());
        // Nothing reaches the server while signed out.
        assertEquals(0, contest(1).getAsJsonObject("entries").size());
    }

    @Test
    public void tooFewCoinsLeadToBuyingCoins() {
        // 40 coins is below the 100 this giveaway costs.
        signIn(2, "solecollector"); // 40 coins; the giveaway takes 100
        BaseActivity a = openContest(freeKicks(), "AIR JORDAN 4 BRED");
        tap(view(a, R.id.btnEnterContest));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        // The server's refusal arrives asynchronously as a custom dialog, whose confirm button
        // leads to buying coins.
        Host.idleUntil("the coins answer", () -> "Insufficient Coins".equals(dialogText(R.id.txtaltTitle)));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        assertTrue(a.getFragmentBase() instanceof PurchaseCoinFragment);
        // A refused entry leaves the balance and the entries untouched.
        assertEquals(40, user(2).get("coins").getAsInt());
        assertEquals(0, contest(1).getAsJsonObject("entries").size());
    }

    @Test
    public void enteringTwiceSpendsTheCoinsOnce() {
        signIn(1, "sneakerhead");
        BaseActivity a = openContest(freeKicks(), "AIR JORDAN 4 BRED");
        // User 1 is already entered on the server before the app tries, so the tap below is a
        // second attempt.
        StubServer.call("POST", "/app/api/v3/freekicks/enteruser?id=1&user_id=1"); // from another device
        tap(view(a, R.id.btnEnterContest));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        Host.idleUntil("the entered state", () -> view(a, R.id.btnchechContest).isShown());
        // The second attempt ends in the entered state with the ENTERED label.
        assertEquals("ENTERED", text(a, R.id.tv_earn_more_entries));
        // Only one 100-coin charge shows: 1250 less 100 is 1150.
        assertEquals(1150, user(1).get("coins").getAsInt());
    }

    @Test
    public void aFullCoinPoolTakesNoMoreEntries() {
        signIn(2, "solecollector");
        BaseActivity a = freeKicks();
        // The pool is filled before the contest opens, so the detail reads it as full.
        StubServer.call("POST", "/app/api/v3/freekicks/enteruser?id=3&user_id=1"); // fills 3000 of 3000
        openContest(a, "YEEZY 700 WAVE RUNNER POOL");
        // 3000 of 3000 coins gives 100 percent.
        assertEquals("100% COMPLETE", text(a, R.id.txtpercentage));
        tap(view(a, R.id.btnEnterContest));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        // The refusal comes as a platform AlertDialog, not the custom dialog used for
        // confirmations.
        Host.idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sorry, Target Coin Already Reached.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(contest(3).getAsJsonObject("entries").has("2"));
        // The refused user keeps all 40 coins.
        assertEquals(40, user(2).get("coins").getAsInt());
    }

    @Test
    public void anEndedContestWaitsForItsWinnerAndStaysOnTheList() {
        signIn(1, "sneakerhead");
        BaseActivity a = freeKicks();
        RecyclerView list = (RecyclerView) view(a, R.id.list_freekicks);
        showTab(a, R.id.btn_entered);
        // SAMBA OG has ended but its winner is not drawn, so the server refuses the delete.
        tap(Host.row(list, "SAMBA OG").findViewById(R.id.delete));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_yes));
        assertEquals("You cannot delete this giveaway until winner is announced",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused delete leaves the entry in place.
        assertTrue(contest(7).getAsJsonObject("entries").has("1"));

        tap(Host.row(list, "SAMBA OG").findViewById(R.id.rel_item));
        assertTrue(a.getFragmentBase() instanceof ContestDetailFragment);
        Host.idleUntil("the contest", () -> text(a, R.id.txtCoins).length() > 0);
        // An ended, undrawn contest shows only the pending button, neither enter nor check.
        assertTrue(view(a, R.id.btnpending).isShown());
        assertFalse(view(a, R.id.btnEnterContest).isShown());
        assertFalse(view(a, R.id.btnchechContest).isShown());
    }

    /** A winner page whose winner is not drawn yet closes the share sheet on Message and shares nothing. */
    @Test
    public void aWinnerPageBeforeTheDrawSharesNothingByMessage() {
        BaseActivity a = freeKicks();
        showTab(a, R.id.btnWinner);
        // Opened as a tap on a past winner opens it, for Samba OG, which has ended but is not drawn yet.
        WinnerEnteredDetailFragment detail = new WinnerEnteredDetailFragment();
        Bundle id = new Bundle();
        id.putInt("id", 7);
        detail.setArguments(id);
        a.switchFragment(detail);
        // Draining the looper commits the fragment switch and starts its request.
        shadowOf(Looper.getMainLooper()).idle();
        Host.idleUntil("the server's answer",
                () -> "The winner has not been announced yet.".equals(ShadowToast.getTextOfLatestToast()));
        // Clears activities started so far, so the final check only sees what the share sheet
        // starts.
        Host.forgetStarted();
        tap(view(a, R.id.btnShare));
        // btnChat is the Message choice of the share sheet.
        tap(view(a, R.id.btnChat));
        assertFalse(view(a, R.id.action_sheet).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ the user's steps

    /** Signed in as sign-in leaves it (the app version recorded), before the program's start. */
    private static void signIn(int id, String name) {
        // The coin preference is seeded from the server's user record so the app's cached balance
        // matches the server's before launch.
        Host.signedIn(id, name);
        Host.prefs("COIN_MANAGE").edit().putString("COINS", user(id).get("coins").getAsString()).commit();
    }

    private static BaseActivity freeKicks() {
        // Each call launches a fresh host.
        return freeKicks(Host.launch());
    }

    /** The Search tab → the Free-Kicks banner → its open contests. */
    private static BaseActivity freeKicks(Host host) {
        BaseActivity explore = (BaseActivity) host.openTab(1);
        // The banner on the Explore page opens the Free-Kicks list.
        tap(explore.findViewById(R.id.iv_ad_placeholder));
        assertTrue(explore.getFragmentBase() instanceof FreeKicksFragment);
        RecyclerView list = (RecyclerView) view(explore, R.id.list_freekicks);
        Host.idleUntil("the open contests", () -> list.getAdapter() != null);
        return explore;
    }

    private static void showTab(BaseActivity a, int tab) {
        // The list is looked up before the tap so the wait watches the same view.
        RecyclerView list = (RecyclerView) view(a, R.id.list_freekicks);
        tap(view(a, tab));
        Host.idleUntil("the list", () -> list.getAdapter() != null);
    }

    /** Taps the open contest titled {@code title} and waits for its details. */
    private static BaseActivity openContest(BaseActivity a, String title) {
        // The row is found by its visible title, then its item area is tapped to open the detail.
        tap(Host.row((RecyclerView) view(a, R.id.list_freekicks), title).findViewById(R.id.rel_item));
        assertTrue(a.getFragmentBase() instanceof ContestDetailFragment);
        Host.idleUntil("the contest", () -> text(a, R.id.txtCoins).length() > 0);
        return a;
    }

    private static void tap(View v) {
        // A hidden view fails the test here with the view in the message, instead of being clicked
        // silently.
        assertTrue(v + " is shown", v.isShown());
        v.performClick();
        // Idling runs the work the click posted, so callers see its result at once.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(BaseActivity a, int id) {
        // Looks inside the current fragment's view only, so ids used by several screens resolve on
        // the screen now shown; it must not be called before the fragment has a view.
        return a.getFragmentBase().getView().findViewById(id);
    }

    private static String text(BaseActivity a, int id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Reads from the most recent dialog, so it must follow the tap that opened it.
     */
    private static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String rowText(RecyclerView list, String title) {
        // Returns an empty string when no row matches, so a contains check then fails rather than
        // throwing.
        return Host.rows(list).stream().filter(r -> r.contains(title)).findFirst().orElse("");
    }

    /** The list shows the server's contests of that kind for user 1, in its order. */
    private static void assertShows(RecyclerView list, String kind) {
        // kind is the path segment: "open", "pastwinners" or "entered"; page 1 and user 1 are
        // fixed, so this only fits tests signed in as user 1.
        JsonArray contests = StubServer.json("POST", "/api/v3/freekicks/" + kind + "?page=1&user_id=1")
                .getAsJsonArray("data");
        List<String> rows = Host.rows(list);
        // The kind doubles as the failure message, naming which tab miscounted.
        assertEquals(kind, contests.size(), rows.size());
        for (int i = 0; i < contests.size(); i++) {
            String name = contests.get(i).getAsJsonObject().get("contest_name").getAsString();
            // Rows show contest names upper-cased, so the server's name is upper-cased before
            // matching.
            assertTrue(rows.get(i) + " shows " + name, rows.get(i).contains(name.toUpperCase()));
        }
    }

    /** The activity the app started last of that class, as the host got it. */
    private static Intent started(Class<? extends Activity> screen) {
        // Each call to getNextStartedActivity removes an intent, so the loop empties the queue and
        // keeps the last match.
        Intent found = null;
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Intents without a component are skipped.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                found = i;
            }
        }
        assertNotNull(screen.getSimpleName() + " started", found);
        return found;
    }

    private static Bundle postId() {
        Bundle result = new Bundle();
        result.putString("post_id", "4711_1");
        return result;
    }

    // ------------------------------------------------------------------ the server

    private static JsonObject contest(int id) {
        // The server's stored contest record, read after a test to check its entries.
        return StubServer.byId("contests", id);
    }

    /** A style photo {@code userId} sends in, as the My Style upload does; it waits for approval. */
    private static void uploadStylePhoto(int userId, String title) throws IOException {
        // The request is built by hand as multipart form data with boundary "B".
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/api/Image").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
        // The placeholders are the field name, an optional header suffix such as a file name, and
        // the value.
        String part = "--B\r\nContent-Disposition: form-data; name=\"%s\"%s\r\n\r\n%s\r\n";
        String body = String.format(part, "UserId", "", userId) + String.format(part, "Title", "", title)
                + String.format(part, "uploadedFile", "; filename=\"pair.png\"", "png") + "--B--\r\n";
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and fails the test unless the server accepted it.
        assertEquals(200, c.getResponseCode());
    }
}
