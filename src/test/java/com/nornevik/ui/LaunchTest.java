/*
 * Tests the launcher under Robolectric: before each test the stub server is reset, then
 * Host.launch starts the app and the test checks the title and activity class of the screen it
 * lands on. The first-launch test waits for the shop list, then compares its rows in order with
 * the titles in the server's answer to the first shop page. The restore test writes LAST_TAB into
 * the preferences before launching, so the launcher reads it when it starts.
 */
package com.nornevik.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.sqlite.PreferenceConnector;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher opens the tab screen on the tab last shown, the Shop tab the first time. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Runs before each test, so every test starts from a freshly reset stub server.
     */
    @Before
    public void server() {
        StubServer.reset();
    }

    @Test
    public void firstLaunchListsTheServersShopItems() {
        Host host = Host.launch();
        assertEquals("Shop", host.currentTitle());
        Activity shop = host.current();
        assertTrue(shop instanceof ShopActivity);
        // Rows are read only after Host.shownList stops returning null for the shop screen; before
        // that there would be no list to compare.
        Host.idleUntil("shop rows", () -> Host.shownList(shop) != null);

        // The expected titles are taken from the same POST response that the shop screen loads, so
        // the test follows whatever items the stub server holds rather than a fixed list.
        JsonArray items = StubServer.json("POST", "/app/api/v3/release/shop?page=1").getAsJsonArray("data");
        List<String> rows = Host.rows(Host.shownList(shop));
        assertEquals(items.size(), rows.size());
        for (int i = 0; i < items.size(); i++) {
            String title = items.get(i).getAsJsonObject().get("title").getAsString();
            // Rows are matched by prefix because a row's text may carry more after the title; row
            // i must match item i, so order matters too.
            assertTrue(rows.get(i) + " shows " + title, rows.get(i).startsWith(title));
        }
    }

    @Test
    public void launchRestoresTheLastTab() {
        PreferenceConnector.writeString(RuntimeEnvironment.getApplication(), "LAST_TAB", "Price");
        Host host = Host.launch();
        assertEquals("Price", host.currentTitle());
        assertTrue(host.current() instanceof PriceGuideActivity);
    }
}
