/*
 * Robolectric tests that drive the older account screens end to end against StubServer, using
 * OldApp's helpers to open screens, type, answer dialogs and wait. They cover buying coins through
 * billing and opening the earn-coins page, and a full sign-up, password change, Facebook handle,
 * balance and log-out run. They also cover the Twitter handle round trip through the browser and
 * the app's callback. Each test resets the stub server first, and settle runs after each. Results
 * are checked both in the app's preferences and by asking the stub server directly.
 */
package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.GetCoins;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.MyAccount;
import com.nornevik.inapppurchase.BillingHelper;
import com.nornevik.utills.Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Getting coins, and my account (with the Twitter handle from Twitter's sign-in). */
@RunWith(RobolectricTestRunner.class)
public class OldAccountTest {

	/**
	 * Runs after every test, including failed ones.
	 */
	@After
	public void settle() {
		OldApp.settle();
	}

	@Test
	public void coinsAreBoughtOnlyWhenBillingIsPaidAndEarnCoinsOpens() throws Exception {
		// Clears server state left by other tests, such as coins bought or passwords changed.
		StubServer.reset();
		// The user is signed in before the main screen is opened.
		OldApp.signIn("solecollector", "solepass");
		MainActivity main = OldApp.main();
		GetCoins page = OldApp.menu(main, "Get Sneaker Coins");
		ListView packs = (ListView) page.getView().findViewById(R.id.listViewInApp);
		// Gets the buy button of the first pack's row by building that row from the list's
		// adapter.
		View buy100 = packs.getAdapter().getView(0, null, packs).findViewById(R.id.imgBuy);
		buy100.performClick(); // billing answers unpaid: no purchase
		assertNull(BillingHelper.latestPurchase);
		// The paid flag is set in both places: BillingHelper on the app side and the stub server's
		// billing state.
		BillingHelper.setPaidForTests(true);
		StubServer.call("POST", "/__billing?paid=1");
		// The finally block restores unpaid billing on both sides even if the wait fails, so later
		// tests start unpaid.
		try {
			buy100.performClick();
			// The purchase is confirmed by the stored balance reaching "140".
			OldApp.waitFor("the bought coins", () -> "140".equals(OldApp.pref("COIN_MANAGE", "COINS")));
		} finally {
			BillingHelper.setPaidForTests(false);
			StubServer.call("POST", "/__billing?paid=0");
		}
		page.getView().findViewById(R.id.img_earn_coin).performClick();
		EarnCoinsWebView earn = OldApp.next(main, EarnCoinsWebView.class);
		assertEquals("http://app.shoeportal.example/help.html#earn",
				shadowOf((WebView) earn.findViewById(R.id.webViewSocialMedia)).getLastLoadedUrl());
	}

	@Test
	public void signUpChangePasswordFacebookHandleCoinsAndLogOut() throws Exception {
		StubServer.reset();
		MainActivity main = OldApp.main();
		// Logged out, Favourites shows the must-log-in dialog; its positive button leads to
		// Signin.
		OldApp.menu(main, "Favourites"); // logged out: "You must be logged in" > Login > Sign up
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		Signin signin = OldApp.next(main, Signin.class);
		signin.findViewById(R.id.txtSignup).performClick();
		Signup signup = OldApp.next(signin, Signup.class);
		OldApp.type(signup, R.id.edtUsername, "freshkicks");
		OldApp.type(signup, R.id.edtEmail, "fresh@kicks.example");
		OldApp.type(signup, R.id.edtPassword, "fresh123");
		OldApp.type(signup, R.id.edtConfirmPassword, "fresh123");
		signup.findViewById(R.id.btnSignup).performClick();
		// Sign-up finishing its screen is the sign that the server accepted the new account.
		OldApp.waitFor("the sign-up", () -> signup.isFinishing());
		MainActivity home = OldApp.next(signup, MainActivity.class);

		MyAccount account = OldApp.menu(home, "My Account");
		// A new account shows a balance of 100 coins.
		OldApp.waitFor("the coin balance", () -> OldApp.text(home, R.id.mybadge).equals("My Sneaker Coins: 100"));

		account.getView().findViewById(R.id.signup).performClick(); // "Change Password"
		ChangePassword change = OldApp.next(home, ChangePassword.class);
		OldApp.type(change, R.id.curr_password, "fresh123");
		OldApp.type(change, R.id.new_password, "fresher456");
		OldApp.type(change, R.id.confirm_password, "fresher456");
		change.findViewById(R.id.changepass).performClick();
		// Passes once PASSWORD holds the new password hashed with the user id, which is what
		// ChangePasswordTask stores on success.
		OldApp.waitFor("the new password", () -> Utils.passwordHash(OldApp.pref("CURRENT_USER", "USER_ID"), "fresher456")
				.equals(OldApp.pref("CURRENT_USER", "PASSWORD")));

		account.getView().findViewById(R.id.facebookhandle).performClick();
		// The stub answers with the handle "Kicks Fan", which is kept in SocialHandle and shown on
		// the account screen.
		OldApp.waitFor("the Facebook handle", () -> "Kicks Fan".equals(OldApp.pref("SocialHandle", "FACEBOOKHANDLE")));
		assertEquals("Facebook Handle: Kicks Fan", OldApp.text(home, R.id.facebookhandle));

		account.getView().findViewById(R.id.signout).performClick();
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		OldApp.waitFor("the log-out", () -> "Log Out Successful".equals(ShadowToast.getTextOfLatestToast()));
		// After log-out the user name is gone from CURRENT_USER, so the lookup returns null.
		assertNull(OldApp.pref("CURRENT_USER", "USERNAME"));
		// Signing in with the new password is not refused, which shows the change reached the
		// server and not just the preferences.
		assertFalse(StubServer.call("POST", "/kofapp/index.php/api/Registration/login?username=freshkicks"
				+ "&password=fresher456").contains("\"success\":0"));
	}

	@Test
	public void theTwitterHandleComesFromSigningInOnTwitter() throws Exception {
		StubServer.reset();
		OldApp.signIn("solecollector", "solepass");
		MainActivity main = OldApp.main();
		OldApp.menu(main, "My Account").getView().findViewById(R.id.twitterhandle).performClick();
		// The handle button opens Twitter's sign-in page in a browser; the test waits for that
		// intent.
		OldApp.waitFor("the browser", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent browser = shadowOf(main).getNextStartedActivity(); // Twitter's sign-in page
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString(), browser.getDataString()
				.startsWith("https://api.twitter.com/oauth/authenticate?oauth_token="));
		// The test plays the browser: it posts the page's query with a chosen screen name to the
		// stub.
		String page = StubServer.call("POST", "/oauth/authenticate?" + browser.getData().getQuery()
				+ "&screen_name=solecollects"); // signing in on it
		// The flag (?s) lets .* span line breaks, so the location.href target is found anywhere in
		// the page.
		String back = page.replaceAll("(?s).*location.href=\"([^\"]*)\".*", "$1"); // oauth://t4jsetting?...
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(back)).addCategory(Intent.CATEGORY_BROWSABLE);
		// The callback's handler is resolved from the manifest, as the browser would find it.
		callback.setComponent(main.getPackageManager().resolveActivity(callback, 0).activityInfo.getComponentName());
		MainActivity called = OldApp.start(MainActivity.class, callback); // the browser calls the app back
		OldApp.menu(called, "My Account");
		// The handle is stored once My Account opens on the called-back screen.
		OldApp.waitFor("the handle", () -> "solecollects".equals(OldApp.pref("SocialHandle", "TWITTERHANDLE")));
		MainActivity home = OldApp.next(called, MainActivity.class);
		OldApp.menu(home, "My Account");
		assertEquals("Twitter: @solecollects", OldApp.text(home, R.id.twitterhandle));
		// The handle is also stored server-side, since it comes back in a later login answer.
		assertTrue(StubServer.call("POST", "/kofapp/index.php/api/Registration/login?username=solecollector"
				+ "&password=solepass").contains("\"twitter_handle\":\"solecollects\""));
	}
}
