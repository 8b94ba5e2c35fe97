package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.Hype;
import com.nornevik.android.fragments.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** O6 favourites, O7 hype lists and their detail (favourite, share for coins). */
@RunWith(RobolectricTestRunner.class)
public class OldShoesTest {

	@Test
	public void favouritesAskForSignInThenListTheUsersShoes() throws Exception {
		MainActivity main = OldApp.main();
		OldApp.menu(main, "Favourites");
		assertEquals("You must be logged in to see Favorites",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		OldApp.answer(AlertDialog.BUTTON_POSITIVE);
		Signin signin = OldApp.next(main, Signin.class);
		OldApp.type(signin, R.id.edtUsername, "sneakerhead");
		OldApp.type(signin, R.id.edtPassword, "kicks123");
		signin.findViewById(R.id.btnSignin).performClick();
		OldApp.waitFor("the sign-in", () -> signin.isFinishing());

		main = OldApp.next(signin, MainActivity.class);
		OldApp.waitFor("the favourites", () -> MainActivity.listMainFavoriteEvents.size() == 5);
		OldApp.menu(main, "Favourites");
		ListView list = (ListView) main.findViewById(R.id.listViewFavorites);
		assertEquals(5, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0); // opens O3's details
		assertEquals("FavoritesActivity", shadowOf(main).getNextStartedActivity().getStringExtra("from"));
	}

	private static String favourites() {
		return StubServer.call("POST", "/kofapp/index.php/api/Registration/GetFavouriteListData?user_id=1");
	}
}
