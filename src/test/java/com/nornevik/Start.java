package com.nornevik;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README, "Start"): starts the stand-in server, runs the launcher, lands on the
 * tab it restores and prints what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        StubServer.start();
        Host host = Host.launch();
        Activity screen = host.current();
        // The tab's rows arrive from the server after launch, so the screen is read only once a
        // list is shown.
        Host.idleUntil("the " + host.currentTitle() + " tab to list its rows",
                () -> Host.shownList(screen) != null);
        // Looked up again after the wait, since before it the list could still be missing.
        RecyclerView list = Host.shownList(screen);

        StringBuilder out = new StringBuilder();
        out.append("Tab: ").append(host.currentTitle())
                .append(" (").append(screen.getClass().getSimpleName()).append(")\n");
        for (String row : Host.rows(list)) {
            out.append("  ").append(row).append('\n');
        }
        System.out.print(out);
    }
}
