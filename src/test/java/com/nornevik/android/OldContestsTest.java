/*
 * Drives the older app's contest screens through OldApp against StubServer: the #FreeKicks page's
 * date, coin-pool and winner lists, the signed-in user's own contests, the offline detail, and
 * entering a contest. Each test taps views or list rows, then waits on the screens' static lists
 * or static progress dialog until the background answers land, and checks both the screen and what
 * the server now reports. The @After hook lets leftover background tasks finish, so none of their
 * answers reaches the main looper while the next test sets up. Tests that change server data, by
 * deleting a contest or spending coins, call StubServer.reset first.
 */
package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.FreeKicks;
import com.nornevik.android.fragments.MainActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Contests and winners, and my contests. */
@RunWith(RobolectricTestRunner.class)
public class OldContestsTest {

	@After
	public void settle() {
		OldApp.settle();
	}

	@Test
	public void contestsByDateAndPoolAndTheirWinners() throws Exception {
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();
		FreeKicks page = OldApp.menu(main, "#FreeKicks");
		ListView list = (ListView) page.getView().findViewById(R.id.listViewShoesList);
		OldApp.waitForList("the open contests", list, () -> FreeKicks.listContest.size() == 4);
		assertEquals("Yeezy 700 Wave Runner Pool", FreeKicks.listContest.get(0).contest_name);
		// The coin button reloads the same ListView, so the wait is again on the shared static
		// list, now two pools long; the second pool carries flag 1.
		page.getView().findViewById(R.id.coinwise).performClick();
		OldApp.waitForList("the coin pools", list, () -> FreeKicks.listContest.size() == 2);
		assertEquals(1, FreeKicks.listContest.get(1).flag);
		page.getView().findViewById(R.id.winnerwise).performClick();
		// Winner mode fills a separate static list, listWinner, that is shown in the same
		// ListView.
		OldApp.waitForList("the winners", list, () -> FreeKicks.listWinner.size() == 3);

		// ListView positions count the header rows first, so position getHeaderViewsCount() is the
		// first winner.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// The list sits in a fragment of the main screen, so the main activity starts the detail
		// and next() reads it from there.
		WinnerDetailActivity winner = OldApp.next(main, WinnerDetailActivity.class);
		assertEquals("Air Jordan 11 Cherry Giveaway", OldApp.text(winner, R.id.txtContestTitle));
	}

	@Test
	public void myContestsListDeleteAndDetail() throws Exception {
		StubServer.reset();
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();
		OldApp.menu(main, "#FreeKicks");
		// The title-bar button, with the #FreeKicks page shown, opens the user's own contests.
		main.findViewById(R.id.btnRefine).performClick();
		MyContestActivity mine = OldApp.next(main, MyContestActivity.class);
		OldApp.waitFor("my contests", () -> MyContestActivity.listContest.size() == 3);
		ListView list = (ListView) mine.findViewById(R.id.listViewContest);

		// an open contest stays until its winner is drawn
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		// Confirming the long-press prompt on row 0 brings a refusal alert instead of a deletion,
		// and the list keeps its three rows.
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Active giveaway", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// the finished one with a winner goes
		assertEquals("Dunk Low Panda Pool", MyContestActivity.listContest.get(2).contest_name);
		// Row 2 is checked by name just above, so this deletion targets the finished pool.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		// The deletion goes through the server: the list drops from three rows to two only once
		// its answer is back, and the server's list for user 1 then no longer names the pool.
		OldApp.waitFor("the deletion", () -> MyContestActivity.listContest.size() == 2);
		assertFalse(StubServer.call("POST", "/kofapp/index.php/api/Contests/getcontestuseridlist?user_id=1")
				.contains("Dunk Low Panda Pool"));

		// the detail, and its invite to tweet
		list.performItemClick(null, 0, 0);
		// After the deletion row 0 is the coin pool, whose name becomes the detail's title.
		MyContestDetail detail = OldApp.next(mine, MyContestDetail.class);
		assertEquals("Nike SB Dunk Jarritos Coin Pool", OldApp.text(detail, R.id.txtContestTitle));
		detail.findViewById(R.id.btnTwitter).performClick();
		// The tweet screen starts only after a background step; peeking does not consume the
		// started intent, which the assertion below then takes.
		OldApp.waitFor("the tweet screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(TwitterWebviewActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	/** Offline, my contest's detail shows only the connection alert, and Back after OK closes it. */
	@Test
	public void myContestDetailOfflineClosesOnBack() {
		Application app = OldApp.install();
		// A null active network makes the app's connectivity check see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// The detail is started directly, with position 0 as its extra, and no user signed in.
		MyContestDetail detail = OldApp.start(MyContestDetail.class,
				new Intent(app, MyContestDetail.class).putExtra("position", 0));
		assertEquals("Internet Connection Error", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		// Once OK has dismissed the alert, Back finishes the screen.
		detail.onBackPressed();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void enterNeedsSignInSpendsCoinsOrBuysThemAndInvites() throws Exception {
		StubServer.reset();
		// Robolectric gives each test a new application, so with no signIn here no user is saved
		// and entering must first ask to sign in.
		MainActivity main = OldApp.main();
		FreeKicks page = OldApp.menu(main, "#FreeKicks");
		ListView list = (ListView) page.getView().findViewById(R.id.listViewShoesList);
		OldApp.waitForList("the open contests", list, () -> FreeKicks.listContest.size() == 4);

		// logged out: entering asks to sign in
		ContestDetailActivity detail = open(main, list);
		// open() picks the second open contest, whose title is checked here.
		assertEquals("Air Jordan 4 Bred Reimagined Giveaway", OldApp.text(detail, R.id.txtContestTitle));
		detail.findViewById(R.id.btnEnterContest).performClick();
		// Confirming the sign-in prompt starts the Signin screen instead of entering.
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Signin.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// 1250 coins: the entry costs 100 and the button switches
		OldApp.signIn("sneakerhead", "kicks123");
		// signIn writes the user into the same application's preferences, so the detail already
		// open sees that user on this tap without being restarted.
		detail.findViewById(R.id.btnEnterContest).performClick();
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		// pd is the detail screen's static progress dialog; it closes once the entry's answer is
		// in.
		OldApp.waitFor("the entry", () -> !ContestDetailActivity.pd.isShowing());
		assertEquals("Confirmation", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnchechContest).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btnEnterContest).getVisibility());
		// 1250 coins less the 100 entry leaves 1150, both in the COIN_MANAGE preferences and on
		// the server.
		assertEquals("1150", OldApp.pref("COIN_MANAGE", "COINS"));
		assertTrue(StubServer.call("POST", "/kofapp/index.php/api/Contests/usercoinvalue?user_id=1").contains("\"1150\""));

		// invite: the server's tweet text goes to the tweet screen
		detail.findViewById(R.id.btnTwitter).performClick();
		// The invite first fetches its tweet text from the server, again behind pd.
		OldApp.waitFor("the tweet screen", () -> !ContestDetailActivity.pd.isShowing());
		Intent tweet = shadowOf(detail).getNextStartedActivity();
		assertEquals(TwitterWebviewActivity.class.getName(), tweet.getComponent().getClassName());
		// The STATUS extra must be the server's twitter_cust_message for flag 1.
		assertEquals(new JSONObject(StubServer.call("POST", "/kofapp/index.php/api/Postmaster/GetInviteSneaker?flag=1"))
				.getJSONObject("data").getString("twitter_cust_message"), tweet.getStringExtra("STATUS"));

		// 40 coins: entering leads to buying coins
		OldApp.signIn("solecollector", "solepass");
		// A new detail screen is opened so its entry check runs for the second user; with 40 coins
		// the enter button is still offered.
		detail = open(main, list);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btnEnterContest).getVisibility());
		detail.findViewById(R.id.btnEnterContest).performClick();
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		OldApp.waitFor("the refusal", () -> !ContestDetailActivity.pd.isShowing());
		// 40 coins are short of the 100 entry, so the server's answer brings the refusal alert.
		assertEquals("Insufficient Coins", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		// next() also asserts that the screen started after OK is In_App_Activity, where coins are
		// bought.
		OldApp.next(detail, In_App_Activity.class);
		// The refused entry leaves the second user's balance at 40 on the server.
		assertTrue(StubServer.call("POST", "/kofapp/index.php/api/Contests/usercoinvalue?user_id=2").contains("\"40\""));
	}

	/** Opens the second open contest and waits for its entry check. */
	private static ContestDetailActivity open(MainActivity main, ListView list) {
		// Header rows come first, so header count plus one is the second contest; the id 1 matches
		// that row.
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		ContestDetailActivity detail = OldApp.next(main, ContestDetailActivity.class);
		// pd can still be null if this screen never created its progress dialog, which counts as
		// done.
		OldApp.waitFor("the entry check", () -> ContestDetailActivity.pd == null || !ContestDetailActivity.pd.isShowing());
		return detail;
	}
}
