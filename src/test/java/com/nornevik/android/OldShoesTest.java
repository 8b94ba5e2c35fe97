/*
 * Robolectric tests of the older shoe screens: the favourites list, the hype lists and their
 * detail, and a release's details. Signing in always goes through the real must-log-in dialog and
 * the Signin screen, via signInFromDialog. Favouriting is checked on the stub server once the
 * details screen's static progress dialog closes. The hype test also checks that the loading
 * dialog closes when offline and when the page is left mid-load, by holding tasks with a no-op
 * executor.
 */
package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.Hype;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;
import com.nornevik.ui.BuyDialog;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Shoe details, favourites, and the hype lists and their detail (favourite). */
@RunWith(RobolectricTestRunner.class)
public class OldShoesTest {

	/**
	 * Runs after every test, including failed ones.
	 */
	@After
	public void settle() {
		OldApp.settle();
	}

	@Test
	public void favouritesAskForSignInThenListTheUsersShoes() throws Exception {
		// Nobody is signed in, so Favourites shows the must-log-in dialog.
		MainActivity main = OldApp.main();
		OldApp.menu(main, "Favourites");
		assertEquals("You must be logged in to see Favorites",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		main = signInFromDialog(main);
		OldApp.menu(main, "Favourites");
		ListView list = (ListView) main.findViewById(R.id.listViewFavorites);
		// The signed-in user sneakerhead has five favourites on the stub.
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0); // opens the shoe's details
		// Rows open the details screen with "FavoritesActivity" as their origin.
		assertEquals("FavoritesActivity", shadowOf(main).getNextStartedActivity().getStringExtra("from"));
	}

	@Test
	public void hypeByPeriodThenFavouriteADetail() throws Exception {
		StubServer.reset();
		OldApp.signIn("sneakerhead", "kicks123");
		MainActivity main = OldApp.main();
		// The favourites finish loading before Hype opens, so their requests do not interleave
		// with the hype lists.
		OldApp.waitFor("the favourites", () -> MainActivity.listMainFavoriteEvents.size() == 5);
		Hype hype = OldApp.menu(main, "Hype");
		// 20 upcoming entries, then 3 for the week.
		OldApp.waitFor("the upcoming hype", () -> Hype.listUpcoming.size() == 20);
		hype.getView().findViewById(R.id.button_week).performClick();
		OldApp.waitFor("the week's hype", () -> Hype.listWeek.size() == 3);
		ListView list = (ListView) hype.getView().findViewById(R.id.listViewHype);
		list.performItemClick(null, 0, 0);
		HypeActivityDetail detail = OldApp.next(main, HypeActivityDetail.class);
		assertEquals("adidas Ultraboost 1.0", OldApp.text(detail, R.id.txtShoesName));

		// The dialog is read through a supplier, so each wait sees the dialog the latest click
		// created.
		favouriteAndUnfavourite(detail, 27, () -> HypeActivityDetail.pd);
	}

	/** Hype's loading dialog closes when there is no network, and when its page goes mid-load. */
	@Test
	public void hypeLoadingDialogClosesOfflineAndWhenThePageGoes() {
		// The current network info is kept so it can be put back after the offline part.
		ConnectivityManager network = (ConnectivityManager) OldApp.install()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		// A null active network is what makes the app treat itself as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		MainActivity main = OldApp.main();
		Hype hype = OldApp.menu(main, "Hype");
		// Offline, Hype's loading dialog must not stay up.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Back online before the week click, so this time a load starts.
		shadowOf(network).setActiveNetworkInfo(online);
		// The no-op executor keeps the week's load from ever finishing.
		ShadowPausedAsyncTask.overrideExecutor(load -> { }); // the week's list is still loading
		hype.getView().findViewById(R.id.button_week).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		OldApp.menu(main, "More");
		assertFalse(loading.isShowing());
	}

	@Test
	public void aShoesDetailsFavouritesAfterSignInAddsToCalendarAndBuys() throws Exception {
		StubServer.reset();
		ShoesDetailsActivity detail = firstRelease(OldApp.main());
		assertEquals("Nike Air Max 90", OldApp.text(detail, R.id.txtShoesName));
		// A favourite tapped while logged out opens the must-log-in dialog.
		detail.findViewById(R.id.btnFavorite).performClick();
		assertEquals("You must Login to mark Favourites",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Signing in from that dialog opens a new main screen, so the first release is opened
		// again from there.
		ShoesDetailsActivity shoe = firstRelease(signInFromDialog(detail));

		favouriteAndUnfavourite(shoe, 14, () -> ShoesDetailsActivity.pd);

		shoe.findViewById(R.id.btnAddEventToCalendar).performClick();
		// Adding to the calendar starts an ACTION_EDIT intent carrying the shoe's name as its
		// title.
		Intent event = shadowOf(shoe).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, event.getAction());
		assertEquals("Nike Air Max 90", event.getStringExtra("title"));
		shoe.findViewById(R.id.buttonbuy).performClick();
		// Buying opens BuyDialog with the product link in the "kixify" extra.
		Intent buy = shadowOf(shoe).getNextStartedActivity();
		assertEquals(BuyDialog.class.getName(), buy.getComponent().getClassName());
		assertEquals("http://www.kixify.com/product/nike-air-max-90-infrared", buy.getStringExtra("kixify"));
	}

	/**
	 * The must-log-in dialog's OK on {@code from}: the Signin screen, where sneakerhead signs in, then
	 * the sliding-menu screen it opens, once the user's favourites have come.
	 */
	private static MainActivity signInFromDialog(Activity from) {
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		Signin signin = OldApp.next(from, Signin.class);
		OldApp.type(signin, R.id.edtUsername, "sneakerhead");
		OldApp.type(signin, R.id.edtPassword, "kicks123");
		signin.findViewById(R.id.btnSignin).performClick();
		// Signin finishes itself only on a successful answer.
		OldApp.waitFor("the sign-in", () -> signin.isFinishing());
		MainActivity main = OldApp.next(signin, MainActivity.class);
		// The new main screen is returned only after its five favourites have loaded.
		OldApp.waitFor("the favourites", () -> MainActivity.listMainFavoriteEvents.size() == 5);
		return main;
	}

	/**
	 * Signed in as sneakerhead on a details screen: favourite and unfavourite reach the server (each
	 * checked once the screen's progress dialog is gone, as its flag flips only on the answer).
	 */
	private static void favouriteAndUnfavourite(Activity detail, int shoeId, Supplier<ProgressDialog> pd)
			throws Exception {
		// The trailing comma keeps id 14 from matching longer ids such as 143.
		String favourite = "\"shoes_id\":" + shoeId + ",";
		detail.findViewById(R.id.btnFavorite).performClick();
		OldApp.waitFor("the favourite's answer", () -> !pd.get().isShowing());
		assertTrue(favourites().contains(favourite));
		detail.findViewById(R.id.btnFavorite).performClick();
		OldApp.waitFor("the unfavourite's answer", () -> !pd.get().isShowing());
		assertFalse(favourites().contains(favourite));
	}

	/** Waits for the release list and opens its first shoe. */
	static ShoesDetailsActivity firstRelease(MainActivity main) throws Exception {
		ListView list = (ListView) main.findViewById(R.id.listViewShoesList);
		OldApp.waitForList("the releases", list, () -> Release.listShoes.size() == 11);
		// The first shoe sits right after the header views.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return OldApp.next(main, ShoesDetailsActivity.class);
	}

	private static String favourites() {
		// Asks the stub server directly for the favourites stored under user_id 1.
		return StubServer.call("POST", "/kofapp/index.php/api/Registration/GetFavouriteListData?user_id=1");
	}
}
