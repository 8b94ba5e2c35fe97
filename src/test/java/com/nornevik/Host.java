package com.nornevik;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornevik.ui.SplashScreenActivity;
import com.nornevik.ui.TabHostActivity;

import io.branch.referral.Branch;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part under Robolectric, for the start command and the tests. Robolectric's TabHost
 * records intent tabs but does not start their activities, so this starts the current tab's
 * activity itself, with the real TabHostActivity as its parent, and keeps it while the host lives
 * (as the platform's LocalActivityManager does).
 */
public final class Host {

    /** How long a screen may take to show a server's answer. */
    public static final long TIMEOUT_MS = 20000;

    /** Stands in for the certificate an installed app is signed with. */
    private static final byte[] SIGNING_CERTIFICATE = "nornevik test signing certificate".getBytes();

    /**
     * Robolectric makes a new application for each test, so install() does its work once per test.
     */
    private static Application installed;

    /**
     * The platform's "normal" permissions that the manifest asks for: installing grants them (the
     * SDKs check INTERNET before they call out); the others are asked for at run time.
     */
    private static final Set<String> INSTALL_TIME_PERMISSIONS =
            Set.of(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);

    public final TabHostActivity tabHost;
    /**
     * Tab activities by tab tag, so showing a tab again answers the activity started for it
     * before.
     */
    private final Map<String, Activity> started = new HashMap<>();

    private Host(TabHostActivity tabHost) {
        this.tabHost = tabHost;
    }

    /** Runs the launcher until it opens the tab screen, then opens that screen. */
    public static Host launch() {
        return launch(null);
    }

    /** As {@link #launch()}, the launcher started with {@code intent} (a link's, say). */
    public static Host launch(Intent intent) {
        install();
        // Branch ends its session when the app leaves the screen and starts a new one when it comes
        // back; Robolectric stops no activity and Branch's singleton outlives each test's
        // application, so each launch ends the last session here.
        Branch.getInstance().resetUserSession();
        // A private field of Branch's singleton, set back by reflection; setField throws if Branch
        // no longer has that field.
        ReflectionHelpers.setField(Branch.getInstance(), "isInitReportedThroughCallBack", false);
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        idleUntil("the splash screen to open the tabs",
                () -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Anything other than the tab screen (the splash sending the user elsewhere) stops the
        // launch here.
        if (!TabHostActivity.class.getName().equals(next.getComponent().getClassName())) {
            throw new IllegalStateException("the splash screen opened " + next);
        }
        return open(next);
    }

    /**
     * Opens the tab screen with the given intent, as a notification or deep link would. Robolectric's
     * TabActivity.getTabHost() answers a TabHost of its own; like the platform's, it is made to
     * answer the one in the screen's layout.
     */
    public static Host open(Intent intent) {
        install();
        ActivityController<TabHostActivity> controller =
                Robolectric.buildActivity(TabHostActivity.class, intent);
        // live is set before setup(), because PlatformTabHost starts the first tab during this
        // activity's onCreate and has to find its host then. controller.get() is the same instance
        // that setup() then drives.
        live = new Host(controller.get());
        TabHostActivity tabHost = controller.setup().get();
        // Done after setup() so later calls to tabs() answer the layout's TabHost.
        ReflectionHelpers.setField(Shadow.extract(tabHost), "tabhost",
                tabHost.findViewById(android.R.id.tabhost));
        return live;
    }

    /** The tab screen opened last, whose tabs {@link PlatformTabHost} starts. */
    private static Host live;

    /**
     * Robolectric's TabHost made to start a tab's activity when the tab becomes current (the first
     * tab added, or one set current), as the platform's does: also inside the tab screen's own
     * onCreate, so the tab activities that register there as its listener hear of the ids it was
     * opened with (a notification's). For test classes or methods that say
     * {@code @Config(shadows = Host.PlatformTabHost.class)}.
     */
    @Implements(TabHost.class)
    public static class PlatformTabHost extends ShadowTabHost {
        @RealObject
        private TabHost real;

        @Override
        @Implementation
        protected void addTab(TabHost.TabSpec spec) {
            // The current tab is below 0 until a first tab is added.
            boolean first = getCurrentTab() < 0;
            super.addTab(spec);
            if (first) {
                startCurrent();
            }
        }

        @Override
        @Implementation
        protected void setCurrentTab(int index) {
            super.setCurrentTab(index);
            startCurrent();
        }

        private void startCurrent() {
            // Reacts only to the live tab screen's own TabHost; TabHosts of other screens, or of
            // an earlier host, start nothing.
            if (live != null && live.tabHost.findViewById(android.R.id.tabhost) == real) {
                // During onCreate the shadow still answers its own TabHost, so it is pointed at
                // the real one before current() reads tabs().
                ReflectionHelpers.setField(Shadow.extract(live.tabHost), "tabhost", real);
                live.current();
            }
        }
    }

    /**
     * Does what installing and starting the app does on a device and Robolectric leaves out: the
     * app gets a signing certificate (the splash logs its hash), its install-time permissions, and
     * the content providers its manifest declares are created (PicassoProvider hands Picasso.get()
     * its context).
     */
    @SuppressWarnings("unchecked")
    private static void install() {
        Application app = RuntimeEnvironment.getApplication();
        if (app == installed) {
            return;
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature(SIGNING_CERTIFICATE)};
        try {
            PackageInfo info = app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                // create() passes the manifest's ProviderInfo, so the provider gets its declared
                // authority before its onCreate.
                Robolectric.buildContentProvider(
                        (Class<ContentProvider>) Class.forName(provider.name)).create(provider);
            }
            for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions) {
                if (INSTALL_TIME_PERMISSIONS.contains(permission)) {
                    shadowOf(app).grantPermissions(permission);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Set only after everything succeeded, so a failed install is tried again on the next
        // call.
        installed = app;
    }

    /** The app's preferences file {@code name}. */
    public static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * Signed in as {@code name} (user {@code id}), as sign-in leaves it, on a run whose version the
     * splash has recorded (it signs out a user it has no version for).
     */
    public static void signedIn(int id, String name) {
        // commit() writes at once, so the values are in place before the next activity reads them.
        prefs("CURRENT_USER").edit().putString("USER_ID", String.valueOf(id)).putString("USERNAME", name)
                .putString("EMAIL", name + "@nornevik.example").putString("LOGINTYPE", "0").commit();
        prefs("APPVERSION").edit().putString("VERSION", "3.4.0").commit();
    }

    /** Waits for the app to start an activity, and answers its intent. */
    public static Intent started(String what) {
        idleUntil(what, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent from the record, so each call answers the next
        // started activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Empties the record of started activities. */
    public static void forgetStarted() {
        // The empty body is the point: each call removes one intent until none are left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    public TabHost tabs() {
        return tabHost.getTabHost();
    }

    /** The title (tag) of the tab shown now. */
    public String currentTitle() {
        return tabs().getCurrentTabTag();
    }

    /** Selects tab {@code index}, as a tap on it does, and returns its activity. */
    public Activity openTab(int index) {
        // Under PlatformTabHost the tab's activity is already started inside setCurrentTab;
        // current() then finds it in started.
        tabs().setCurrentTab(index);
        return current();
    }

    /** The activity of the tab shown now, started the first time the tab is shown. */
    public Activity current() {
        ShadowTabHost shadowTabHost = shadowOf(tabs());
        TabHost.TabSpec spec = shadowTabHost.getCurrentTabSpec();
        String tag = tabs().getCurrentTabTag();
        // Keyed by tag, so two tabs with the same tag share one activity.
        Activity activity = started.get(tag);
        if (activity == null) {
            Intent intent = shadowOf(spec).getContentAsIntent();
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(activityClass(intent), intent);
            // The parent is set before setup(), so the tab activity's onCreate already sees the
            // tab screen as getParent().
            shadowOf(controller.get()).setParent(tabHost);
            activity = controller.setup().get();
            started.put(tag, activity);
        }
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper, letting the clock go on in small steps while answers come in on other
     * threads, until {@code done} holds; fails after {@link #TIMEOUT_MS}.
     */
    public static void idleUntil(String what, BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Timed by the wall clock, because answers come from real threads. The looper's clock
        // moves 100 ms each round while only 20 ms of real time is slept, so delayed posts run
        // well before their real delay.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            looper.idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            // Checked after done, so a condition met in the last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag before failing, so the runner can still see the
                // interrupt.
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The first shown list on {@code screen} that has rows, or null. */
    public static RecyclerView shownList(Activity screen) {
        return firstList(screen.getWindow().getDecorView());
    }

    private static RecyclerView firstList(View view) {
        // isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
        // are skipped.
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof RecyclerView) {
            RecyclerView list = (RecyclerView) view;
            // An empty list is passed over and the search goes on depth-first in child order.
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                return list;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = firstList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every row of the list as the texts it shows, joined by " | ": each row is bound by the
     * list's own adapter, whether it is scrolled into view or not. Rows showing no text (a
     * loading footer) are left out.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<String> rows(RecyclerView list) {
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder that is not attached to the list, and binding it runs
            // the adapter's bind code again, listeners and image loads included.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            texts(holder.itemView, texts);
            // Rows without text are dropped, so an index into the result need not match the
            // adapter position.
            if (!texts.isEmpty()) {
                rows.add(String.join(" | ", texts));
            }
        }
        return rows;
    }

    /** The texts {@code view} shows (itself or the shown views in it), joined by " | ". */
    public static String textOf(View view) {
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        return String.join(" | ", texts);
    }

    private static void texts(View view, List<String> out) {
        // Only this view's own flag is checked: INVISIBLE and GONE views are skipped, but an
        // ancestor's visibility is not looked at.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and edit fields are TextViews too, so their labels and typed text count.
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Lays {@code view} out as on a screen 1080 wide, as tall as its content. */
    public static void layout(View view) {
        // AT_MOST with a very large height lets the view take the height of its content.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    /**
     * The first row of {@code list} that shows {@code text} (any row for null), the list laid out
     * as on a screen. Fails when no row shows the text.
     */
    public static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A substring match on the joined text, so the text may span the " | " between two
            // views.
            if (text == null || textOf(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    /**
     * Taps the first row of {@code list} that shows {@code text} (any row for null), as a user
     * does: the row's first view that listens for clicks (the row itself or a view in it) is
     * clicked.
     */
    public static void clickRow(RecyclerView list, String text) {
        View clickable = firstClickable(row(list, text));
        if (clickable == null) {
            throw new AssertionError("the row showing " + text + " takes no taps");
        }
        // performClick runs the listener at once, on this thread.
        clickable.performClick();
    }

    /** The view itself, or the first view in it, that listens for clicks. */
    public static View firstClickable(View view) {
        // Only OnClickListeners count; views with only long-click or touch listeners are passed
        // over.
        if (view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = firstClickable(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
