package com.nornevik.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.nornevik.StubServer;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older version's own start: its splash leads to the sliding-menu screen, which opens. */
@RunWith(RobolectricTestRunner.class)
public class OldSplashTest {

    @Test
    public void splashOpensTheSlideMenuScreenOnTheReleases() {
        StubServer.start();
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();

        // three seconds of splash, then the push registration answers (it fails here) and the
        // splash moves on
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Releases", ((TextView) main.findViewById(R.id.txtTitleReleases)).getText().toString());
        assertTrue(main.getSupportFragmentManager()
                .findFragmentById(R.id.activity_main_content_fragment) instanceof Release);
    }
}
