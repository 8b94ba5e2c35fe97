/*
 * Starts the older app from its splash screen with a signed-in user and checks what follows: the
 * push registration flag after three seconds of looper time, the switch to the main screen on the
 * Releases page, the user's five favourites, and the slide-out menu opening and then closing on
 * Back.
 */
package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;
import com.nornevik.android.sqlite.PreferenceConnector;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older version's own start, push registration, a signed-in user's favourites, the menu. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {

	@After
	public void settle() {
		OldApp.settle();
	}

	@Test
	public void splashRegistersForPushAndOpensTheMenuScreenWithFavourites() throws Exception {
		OldApp.signIn("sneakerhead", "kicks123");
		// Built directly instead of through OldApp.start, so the splash is not on OldApp's screen
		// stack.
		SplashScreenActivity splash = org.robolectric.Robolectric
				.buildActivity(SplashScreenActivity.class).setup().get();

		// three seconds of splash, then Pushwoosh answers (registration fails here) and it moves on
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		// The default passed is true, so false here means the flag was written as false.
		assertFalse(PreferenceConnector.readBoolean(splash, "IS_GCM_ID_SUBMITTED_1", true));
		assertTrue(splash.isFinishing());
		// The finished splash has started the main screen, which next() takes from it and starts.
		MainActivity main = OldApp.next(splash, MainActivity.class);
		assertEquals("Releases", ((TextView) main.findViewById(R.id.txtTitleReleases)).getText().toString());
		assertTrue(main.getSupportFragmentManager()
				.findFragmentById(R.id.activity_main_content_fragment) instanceof Release);

		// the seed user wants five releases, newest first
		OldApp.waitFor("favourites", () -> MainActivity.listMainFavoriteEvents.size() == 5);
		assertTrue(MainActivity.listMainFavoriteEvents.get(0).listImages.get(0).startsWith("http://"));

		View menu = main.findViewById(R.id.activity_main_menu_listview);
		main.findViewById(R.id.btnSlide).performClick();
		// One second of looper time lets the menu's slide finish before its visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertTrue(menu.isShown());
		// Back closes the open menu instead of finishing the screen, as the last assertion shows.
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(menu.isShown());
		assertFalse(main.isFinishing());
	}
}
