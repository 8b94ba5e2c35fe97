package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.FreeKicks;
import com.nornevik.android.fragments.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** O4 contests and winners, O5 my contests. */
@RunWith(RobolectricTestRunner.class)
public class OldContestsTest {

	@Test
	public void contestsByDateAndPoolAndTheirWinners() throws Exception {
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();
		FreeKicks page = OldApp.menu(main, "#FreeKicks");
		ListView list = (ListView) page.getView().findViewById(R.id.listViewShoesList);
		OldApp.waitForList("the open contests", list, () -> FreeKicks.listContest.size() == 4);
		assertEquals("Yeezy 700 Wave Runner Pool", FreeKicks.listContest.get(0).contest_name);
		page.getView().findViewById(R.id.coinwise).performClick();
		OldApp.waitForList("the coin pools", list, () -> FreeKicks.listContest.size() == 2);
		assertEquals(1, FreeKicks.listContest.get(1).flag);
		page.getView().findViewById(R.id.winnerwise).performClick();
		OldApp.waitForList("the winners", list, () -> FreeKicks.listWinner.size() == 3);

		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		WinnerDetailActivity winner = OldApp.next(main, WinnerDetailActivity.class);
		assertEquals("Air Jordan 11 Cherry Giveaway", OldApp.text(winner, R.id.txtContestTitle));
	}

	@Test
	public void myContestsListDeleteAndDetail() throws Exception {
		StubServer.reset();
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();
		OldApp.menu(main, "#FreeKicks");
		main.findViewById(R.id.btnRefine).performClick();
		MyContestActivity mine = OldApp.next(main, MyContestActivity.class);
		OldApp.waitFor("my contests", () -> MyContestActivity.listContest.size() == 3);
		ListView list = (ListView) mine.findViewById(R.id.listViewContest);

		// an open contest stays until its winner is drawn
		list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Active giveaway", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		// the finished one with a winner goes
		assertEquals("Dunk Low Panda Pool", MyContestActivity.listContest.get(2).contest_name);
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		OldApp.waitFor("the deletion", () -> MyContestActivity.listContest.size() == 2);
		assertFalse(StubServer.call("POST", "/kofapp/index.php/api/Contests/getcontestuseridlist?user_id=1")
				.contains("Dunk Low Panda Pool"));

		// the detail, and its invite to tweet
		list.performItemClick(null, 0, 0);
		MyContestDetail detail = OldApp.next(mine, MyContestDetail.class);
		assertEquals("Nike SB Dunk Jarritos Coin Pool", OldApp.text(detail, R.id.txtContestTitle));
		detail.findViewById(R.id.btnTwitter).performClick();
		OldApp.waitFor("the tweet screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		assertEquals(TwitterWebviewActivity.class.getName(),
				shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}
}
