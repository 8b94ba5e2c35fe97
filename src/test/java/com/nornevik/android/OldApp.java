package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.fragments.FreeKicks;
import com.nornevik.android.fragments.Hype;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The host's part for the older version's tests: install, sign-in, menu taps, screens, waiting. */
final class OldApp {

	private static Application installed;
	/** The screens started so far, bottom first. */
	private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

	private OldApp() {
	}

	/** Starts the server; the app gets a signing certificate and the statics of a new process. */
	static Application install() {
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// A new Application marks a new test. Statics are not reset along with it, so they go back
		// to a fresh process's values and the screen stack is dropped.
		if (app != installed) {
			installed = app;
			stack.clear();
			Cons.isFirstTime = true;
			Release.isMorePageAvailable = true;
			FreeKicks.isMorePageAvailable = true;
			Hype.hypeAll = 5;
			Cons.fb = new Facebook(Cons.FACEBOOK_APP_ID);
			// Gives the package one signature, so code that reads its signing certificate finds
			// one.
			shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
					.signatures = new Signature[] {new Signature("nornevik test certificate".getBytes())};
		}
		return app;
	}

	/** Signs in as the Signin screen does, with the server's answer. */
	static void signIn(String username, String password) throws Exception {
		Application app = install();
		JSONObject answer = new JSONObject(StubServer.call("POST",
				"/kofapp/index.php/api/Registration/login?username=" + username + "&password=" + password));
		Signin.saveCurrentUser(app, answer.getJSONObject("data"), password);
	}

	/** Taps a button of the last dialog (it calls its listener through the looper). */
	static void answer(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String pref(String file, String key) {
		// install must have run first. An absent key gives null.
		return installed.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, null);
	}

	/** Runs the main looper while answers come in from other threads, until done holds (at once if it holds). */
	static void waitFor(String what, BooleanSupplier done) {
		// Skips the looper entirely when done already holds.
		if (!done.getAsBoolean()) {
			Host.idleUntil(what, done);
		}
	}

	/** Waits until a paged list shows this with no page loading (a drawn frame may start one). */
	static void waitForList(String what, ListView list, BooleanSupplier shown) {
		// The list has a footer only while a page is loading.
		BooleanSupplier settled = () -> shown.getAsBoolean() && list.getFooterViewsCount() == 0;
		waitFor(what, settled);
		// A drawn frame may start the next page, which shows a footer, and the second wait covers
		// that load.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		waitFor(what, settled);
	}

	/**
	 * After each test: lets the screens' background tasks finish and deliver their answers (which
	 * may start more), so that none reaches the main looper while the next test sets up. Only the
	 * app's own tasks count: libraries' tasks (Facebook's) may wait on services that never come.
	 */
	static void settle() {
		// Counts only threads named AsyncTask that are running a com.nornevik frame.
		BooleanSupplier idle = () -> Thread.getAllStackTraces().entrySet().stream()
				.noneMatch(t -> t.getKey().getName().startsWith("AsyncTask") && Arrays.stream(t.getValue())
						.anyMatch(frame -> frame.getClassName().startsWith("com.nornevik.")));
		// Loops because an answer delivered during the idle can start another task.
		do {
			waitFor("the background tasks", idle);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		} while (!idle.getAsBoolean());
	}

	/** The sliding-menu screen, as the splash opens it. */
	static MainActivity main() {
		return start(MainActivity.class, new Intent(install(), MainActivity.class));
	}

	/** Starts a screen as the platform does: destroys finished ones and what CLEAR_TOP clears. */
	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		boolean clear = false;
		for (Iterator<ActivityController<? extends Activity>> i = stack.iterator(); i.hasNext();) {
			ActivityController<? extends Activity> c = i.next();
			// clear turns true at the first screen of the started class and stays true. That
			// screen and all above it are destroyed, and a fresh instance is built rather than the
			// old one reused.
			clear |= (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && screen.isInstance(c.get());
			if (clear || c.get().isFinishing()) {
				c.pause().stop().destroy();
				i.remove();
			}
		}
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		stack.add(controller);
		return controller.get();
	}

	/** Starts the screen the given one opened last and returns it. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when the screen opened a different activity. If it opened none, the null intent
		// throws.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return start(screen, intent);
	}

	/** Taps the menu row with this title and returns the page it shows. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T menu(MainActivity main, String title) {
		ListView menu = (ListView) main.findViewById(R.id.activity_main_menu_listview);
		int row = 0;
		// A title that no row has runs off the list with an IndexOutOfBoundsException.
		while (!MainActivity.listShoe.get(row).title.equals(title)) {
			row++;
		}
		// The row view comes straight from the adapter, so the tap needs no laid-out menu.
		MainActivity.mAdapterList.getView(row, null, menu).findViewById(R.id.btnSlideSearch).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (T) main.getSupportFragmentManager().findFragmentById(R.id.activity_main_content_fragment);
	}
}
