/*
 * Checks FragmentBase's request callbacks and its sign-in gate, with a local JDK HttpServer for
 * the network cases. setUp hosts a ProbeFragment in a bare BaseActivity; each request test fires
 * one call and runs the looper until one of the probe's three callbacks records an answer string,
 * whose text shows which path fired and with which codes. tearDown puts back the static request
 * timeout and stops the server.
 */
package com.nornevik.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import com.nornevik.Host;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.ui.BaseActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class FragmentBaseTest {

    /** A screen that records how its API calls answered. */
    public static class ProbeFragment extends FragmentBase<BaseActivity> implements OnApiResponse {
        /**
         * Null until a callback runs; awaitAnswer waits for it to be set.
         */
        String answer;

        @Override
        public Screen getCode() {
            return Screen.RELEASE;
        }

        @Override
        public void apiResponse(String result, int requestCode) {
            answer = "body " + requestCode + " " + result;
        }

        @Override
        public void apiResponseError(int responseCode, int requestCode) {
            // The request code comes first, then the HTTP status: /fail with code 12 gives "error
            // 12 500".
            answer = "error " + requestCode + " " + responseCode;
        }

        @Override
        public void requestTimeout(int requestCode) {
            answer = "timeout " + requestCode;
        }
    }

    public static class HostActivity extends BaseActivity {
    }

    private HttpServer server;
    private String base;
    private ProbeFragment fragment;
    /**
     * Field initialisers run when JUnit builds the test instance, before setUp, so this holds the
     * value before any test lowers it; the field is static, hence the restore in tearDown.
     */
    private final int savedTimeout = BaseHelper.requestTimeoutMillis;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/fail", exchange -> {
            // Status 500 with length -1 sends no body at all.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/slow", exchange -> {
            try {
                // Four seconds, longer than the 1 s timeout the test sets, and no response is ever
                // sent.
                Thread.sleep(4000);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        // The JDK server's default executor runs handlers on one thread; a pool keeps the sleeping
        // handler from holding up others.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();

        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        activity.setContentView(activity, com.nornevik.android.R.layout.activity_container);
        fragment = new ProbeFragment();
        activity.switchFragment(fragment, true);
        // Running the looper lets the fragment transaction commit before getFragmentBase is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(fragment, activity.getFragmentBase());
    }

    @After
    public void tearDown() {
        BaseHelper.requestTimeoutMillis = savedTimeout;
        server.stop(0);
    }

    private String awaitAnswer() {
        // The callbacks run on the main looper, so the wait keeps running it until answer is set.
        Host.idleUntil("the answer", () -> fragment.answer != null);
        return fragment.answer;
    }

    @Test
    public void httpErrorStatusReachesApiResponseError() throws Exception {
        fragment.getData1(fragment, 12, base + "/fail");
        assertEquals("error 12 500", awaitAnswer());
    }

    @Test
    public void slowServerReachesRequestTimeout() throws Exception {
        BaseHelper.requestTimeoutMillis = 1000; // loopj's shortest: below 1 s it uses its 10 s default
        fragment.getJsonData(fragment, 5, base + "/slow", null);
        assertEquals("timeout 5", awaitAnswer());
    }

    @Test
    public void signInGateAsksSignedOutUsersToLogIn() {
        // No user is saved yet, so the gate returns false and shows its prompt.
        assertFalse(fragment.checkLoginDialog());
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.dismiss();

        // commit writes at once, so the gate sees USER_ID and USERNAME on its next call.
        fragment.activity.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE).edit()
                .putString("USER_ID", "1").putString("USERNAME", "sneakerhead").commit();
        // reset clears the recorded latest dialog, so the null below means no new prompt was
        // shown.
        ShadowAlertDialog.reset();
        assertTrue(fragment.checkLoginDialog());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
