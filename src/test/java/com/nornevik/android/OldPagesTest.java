/*
 * Walks the older app's menu pages after sign-in: News with its share button, Games, the Buy &
 * Sell row that leaves for the browser, the "More" list's four screens, and a tweet from a shoe's
 * detail that earns coins. Robolectric's WebView loads nothing, so tests read the last URL a
 * WebView was asked to load and call its client's callbacks by hand. Coin checks start from the
 * seed user's 1250 and expect 1260 after one 10-coin reward, which is why the tests that earn
 * coins reset the server first.
 */
package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** News with share for coins, games, buy and sell, "More", and tweeting for coins. */
@RunWith(RobolectricTestRunner.class)
public class OldPagesTest {

	@After
	public void settle() {
		OldApp.settle();
	}

	@Test
	public void newsSharesForCoinsGamesShowAndBuyAndSellOpensTheBrowser() throws Exception {
		StubServer.reset();
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();

		OldApp.menu(main, "News");
		WebView news = (WebView) main.findViewById(R.id.webViewNews);
		assertEquals("http://www.sneakermag.example", shadowOf(news).getLastLoadedUrl());
		assertEquals(View.VISIBLE, main.findViewById(R.id.btnBack).getVisibility());
		// Sent by hand, as a real page load would, before the share button is used.
		shadowOf(news).getWebViewClient().onPageFinished(news, "http://www.sneakermag.example");
		main.findViewById(R.id.btnRefine).performClick(); // share, in the title bar
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Facebook
		// 1250 + 10 for the Facebook share gives 1260 in the COIN_MANAGE preferences.
		OldApp.waitFor("the share coins", () -> "1260".equals(OldApp.pref("COIN_MANAGE", "COINS")));
		assertEquals("You have earned 10 Sneaker Coins for sharing on Facebook", ShadowToast.getTextOfLatestToast());

		OldApp.menu(main, "Games");
		// Games reuses the same webViewNews view, now loaded with the game help page and titled
		// Games.
		WebView games = (WebView) main.findViewById(R.id.webViewNews);
		assertEquals("http://app.sneakerhub.example/help_game.html", shadowOf(games).getLastLoadedUrl());
		assertEquals("Games", OldApp.text(main, R.id.txtTitleReleases));

		OldApp.menu(main, "Buy & Sell Sneakers");
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.kixify.com", browser.getDataString());
		// The browser row only starts an ACTION_VIEW intent; the Games page stays in the content
		// frame.
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment)
				instanceof com.nornevik.android.fragments.Games);
	}

	@Test
	public void moreLeadsToFreeStuffGamesKixifyAndMyWallpapers() throws Exception {
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();
		OldApp.menu(main, "More");
		ListView more = (ListView) main.findViewById(R.id.listViewMore);
		// Four rows, which open() below taps one by one in order.
		assertEquals(4, more.getAdapter().getCount());
		assertEquals("http://promo.shoeportal.example/", loaded(open(main, more, 0, FreeStuff.class)));
		assertEquals("http://app.shoeportal.example/help_game.html", loaded(open(main, more, 1, GamesActivity.class)));
		assertEquals("http://www.kixify.com", loaded(open(main, more, 2, KixifyLink.class)));
		// The wallpapers screen loads its list in the background, so the wait is on its static
		// list reaching two.
		open(main, more, 3, MyWallpaperActivity.class);
		OldApp.waitFor("my wallpapers", () -> MyWallpaperActivity.selectedItemCompanies.size() == 2);
	}

	@Test
	public void aTweetEarnsCoinsOnceTwitterAnswers() throws Exception {
		StubServer.reset();
		OldApp.signIn("sneakerhead", "kicks123");
		// Opens the first release's shoe detail through OldShoesTest's helper.
		ShoesDetailsActivity shoe = OldShoesTest.firstRelease(OldApp.main());
		shoe.findViewById(R.id.btnTwitter).performClick();
		TwitterWebviewActivity screen = OldApp.next(shoe, TwitterWebviewActivity.class);
		assertTrue(screen.getIntent().hasExtra("URL")); // the shoe's picture
		WebView web = (WebView) screen.findViewById(R.id.webview);
		String signIn = shadowOf(web).getLastLoadedUrl(); // Twitter's sign-in page, with the request token
		assertTrue(signIn, signIn.startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));
		// The client gets the callback URL StubServer builds for this sign-in page and user; true
		// means the app takes that URL instead of the WebView loading it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				StubServer.twitterSignIn(signIn, "sneakerhead")));
		OldApp.waitFor("the tweet coins", () -> "1260".equals(OldApp.pref("COIN_MANAGE", "COINS")));
		assertEquals("You have earned 10 Sneaker Coins for sharing on Twitter", ShadowToast.getTextOfLatestToast());
		// After the tweet is posted and the coins granted, the screen finishes itself.
		assertTrue(screen.isFinishing());
		// The server's state must hold a tweet whose text is exactly the STATUS extra.
		assertTrue(StubServer.state().contains("\"text\":\"" + screen.getIntent().getStringExtra("STATUS") + "\""));
	}

	private static Activity open(MainActivity main, ListView more, int row, Class<? extends Activity> screen) {
		// The row index serves as both position and id, as the More list has no header rows.
		more.performItemClick(null, row, row);
		return OldApp.next(main, screen);
	}

	private static String loaded(Activity screen) {
		// Each More screen shows its page in a view with the id webViewSocialMedia.
		return shadowOf((WebView) screen.findViewById(R.id.webViewSocialMedia)).getLastLoadedUrl();
	}
}
