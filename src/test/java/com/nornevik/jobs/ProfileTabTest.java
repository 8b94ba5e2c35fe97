/*
 * Robolectric tests of the fifth tab (openTab(4)): sign-in, wants, orders and their message
 * threads, coin packs, the video reward, profile pictures and settings. Most tests start from
 * openProfile. It writes the shared preferences a signed-in user 1 has, launches the app and waits
 * for the profile with a given order count. Each step then clicks a view and polls Host.idleUntil
 * until BaseActivity.getFragmentBase shows the next fragment with loaded data. Results are checked
 * on screen, in the StubServer's state or user(1), and in SharedPreferences. order(i) buys through
 * the server before the profile opens, so the count passed to openProfile must include those
 * orders.
 */
package com.nornevik.jobs;

import static com.nornevik.Host.prefs;
import static com.nornevik.StubServer.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.fragments.ChangePasswordFragment;
import com.nornevik.fragments.FreeKicksFragment;
import com.nornevik.fragments.MessageDetailFragment;
import com.nornevik.fragments.MyProfileFragment;
import com.nornevik.fragments.NotificationFragment;
import com.nornevik.fragments.OrderDetailFragment;
import com.nornevik.fragments.OrderListFragment;
import com.nornevik.fragments.PurchaseCoinFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.fragments.SettingFragment;
import com.nornevik.fragments.ShippingInfoFragment;
import com.nornevik.fragments.SignInFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Utils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import util.BillingProcessor;

/** The Profile tab (the fifth tab), with the stand-in server's sneakerhead (user 1). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {

    @Before
    public void server() {
        // The reset gives every test the same seed data: two orders for user 1, five wants and the
        // same coin balance.
        StubServer.reset();
    }

    // ------------------------------------------------------------------ sign in

    @Test
    public void signInShowsTheProfile_andOpensTheSignedInScreens() {
        Host host = Host.launch();
        // With no stored user, the Profile tab shows the sign-in form first.
        BaseActivity profile = (BaseActivity) host.openTab(4);
        assertTrue(shown(profile) instanceof SignInFragment);
        signIn(profile, "sneakerhead", "kicks123");
        // The profile counts as loaded once it shows 2 orders and 5 wants rows.
        awaitProfile(profile, 2);
        assertEquals("SNEAKERHEAD", text(profile, R.id.appbar_title));
        // The coin balance is shown abbreviated; the balance the coin tests read as 1250 appears
        // here as "1.3K".
        assertEquals("1.3K", text(profile, R.id.txtCoin));
        assertEquals("1", prefs("CURRENT_USER").getString("USER_ID", null));
        // The stored password is a hash of the user id "1" together with the typed password, not
        // the typed text itself.
        assertEquals(Utils.passwordHash("1", "kicks123"), prefs("CURRENT_USER").getString("PASSWORD", null));

        // The Search tab's giveaways gate "Entered" on the signed-in user.
        BaseActivity explore = (BaseActivity) host.openTab(1);
        explore.findViewById(R.id.iv_ad_placeholder).performClick();
        // The fragment swap happens on a later pass of the main loop, so the check waits instead
        // of asserting at once.
        Host.idleUntil("the giveaways", () -> shown(explore) instanceof FreeKicksFragment);
        assertTrue(explore.findViewById(R.id.btn_entered).isShown());
    }

    @Test
    public void signInRefusesAnEmptyFieldAndAWrongPassword_storingNothing() {
        BaseActivity profile = (BaseActivity) Host.launch().openTab(4);
        signIn(profile, "", "kicks123");
        // An empty username is refused on the field itself, through EditText.setError.
        assertEquals("Enter Username", error(profile, R.id.et_username));
        // A password of a single space counts as empty and gets the "Enter Password" field error.
        signIn(profile, "sneakerhead", " ");
        assertEquals("Enter Password", error(profile, R.id.et_password));
        // Neither field error shows an alert dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A password one character off reaches the server and is refused with an alert.
        signIn(profile, "sneakerhead", "kicks124");
        Host.idleUntil("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Invalid username or password.".equals(String.valueOf(
                        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue(shown(profile) instanceof SignInFragment);
        // A refused sign-in leaves both preference files without any entries.
        assertTrue(prefs("CURRENT_USER").getAll().isEmpty());
        assertTrue(prefs("COIN_MANAGE").getAll().isEmpty());
    }

    // ------------------------------------------------------------------ wants

    @Test
    public void wantsAreListedFilteredByTheDropDown_andATapOpensTheRelease() {
        BaseActivity profile = openProfile(2);
        ListView wants = profile.findViewById(R.id.listview);
        // txtwants shows the total count; the upcoming (3) and past (2) filters below add up to
        // these 5.
        assertEquals("5", text(profile, R.id.txtwants));

        profile.findViewById(R.id.txt_dropdown).performClick();
        profile.findViewById(R.id.txtFavUpcoming).performClick();
        // Choosing a filter from the dropdown reloads the list, so the row count is polled rather
        // than read at once.
        Host.idleUntil("upcoming wants", () -> rows(wants).size() == 3);
        assertEquals("UPCOMING WANTS", text(profile, R.id.txtUpcomingLabel));
        assertTrue(rows(wants).get(0), rows(wants).get(0).startsWith("NIKE SB DUNK LOW"));
        profile.findViewById(R.id.txt_dropdown).performClick();
        profile.findViewById(R.id.txtFavPast).performClick();
        Host.idleUntil("past wants", () -> rows(wants).size() == 2);
        assertTrue(rows(wants).get(0).startsWith("AIR JORDAN 4 RETRO | OCT."));

        // tapRow clicks the first row containing the text, here the past want whose release id is
        // 7.
        tapRow(wants, "AIR JORDAN 4 RETRO");
        Host.idleUntil("the release", () -> shown(profile) instanceof ReleaseDetailsFragment);
        assertEquals("7", shown(profile).getArguments().getString("id"));
    }

    // ------------------------------------------------------------------ orders

    @Test
    public void ordersListTheNewOrder_itsDetail_andTracking() throws IOException {
        // Buys one pair before the profile opens, which makes 2 seed orders plus 1 new one, hence
        // openProfile(3).
        JsonObject bought = order(0);
        BaseActivity profile = openProfile(3);
        profile.findViewById(R.id.ll_free_kicks).performClick();
        ListView orders = profile.findViewById(R.id.lvSwipe);
        Host.idleUntil("the orders", () -> rows(orders).size() == 3);
        // The new order is listed first, its row starting with the uppercased product name and
        // ending with its status.
        assertTrue(rows(orders).get(0), rows(orders).get(0).startsWith(bought.get("name").getAsString().toUpperCase()));
        assertTrue(rows(orders).get(0).endsWith("/ PAYMENT RECEIVED"));

        tapRow(orders, bought.get("name").getAsString().toUpperCase());
        awaitOrder(profile);
        assertEquals("ORDER# " + bought.get("id").getAsInt(), text(profile, R.id.txt_title));
        assertEquals(bought.get("name").getAsString(), text(profile, R.id.tv_shoes_title));
        assertEquals("PAYMENT RECEIVED", text(profile, R.id.tv_order_status));
        // The total is shown as "$" followed by the double's default text, so 120 would read
        // "$120.0".
        assertEquals("$" + bought.get("total").getAsDouble(), text(profile, R.id.txt_total_value));
        assertEquals("Lee Park", text(profile, R.id.txt_name));
        assertEquals("1 Main St", text(profile, R.id.txt_address));
        // An order that has not shipped shows no tracking link.
        assertFalse(profile.findViewById(R.id.tv_track_order).isShown());

        // The shipped seed order 1001 has a tracking number.
        profile.onBackPressed();
        // Back returns to the profile, and the orders list is opened again before the seed order
        // 1001 is tapped.
        Host.idleUntil("the orders", () -> shown(profile) instanceof MyProfileFragment);
        profile.findViewById(R.id.ll_free_kicks).performClick();
        Host.idleUntil("the orders", () -> rows(orders).size() == 3);
        tapRow(orders, "ROYAL REIMAGINED");
        awaitOrder(profile);
        assertEquals("SHIPPED", text(profile, R.id.tv_order_status));
        profile.findViewById(R.id.tv_track_order).performClick();
        // The carrier page is loaded into the WebView as data, so the check reads the last
        // loadDataWithBaseURL call rather than a URL.
        Host.idleUntil("the carrier's page", () -> shown(profile) instanceof ShippingInfoFragment
                && shadowOf((WebView) profile.findViewById(R.id.webView_shiiping)).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf((WebView) profile.findViewById(R.id.webView_shiiping)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Tracking number 1Z999AA10123456784, order #1001"));
    }

    @Test
    public void ordersComeTwentyAPage_theNextLoadingAtTheEnd() throws IOException {
        // Nineteen purchases plus the 2 seed orders give 21 orders: a full first page of 20, and 1
        // more on the second page.
        for (int i = 0; i < 19; i++) {
            order(i);
        }
        BaseActivity profile = openProfile(21);
        profile.findViewById(R.id.ll_free_kicks).performClick();
        ListView orders = profile.findViewById(R.id.lvSwipe);
        Host.idleUntil("the first page", () -> rows(orders).size() == 20);
        // Laying the list out shows its last row, which makes the list fetch the next page.
        Host.layout(orders);
        Host.idleUntil("the second page", () -> rows(orders).size() == 21);
        // The single row on the second page is the oldest seed order.
        assertTrue(rows(orders).get(20).startsWith("AIR JORDAN 1 RETRO HIGH OG ROYAL REIMAGINED"));
    }

    // ------------------------------------------------------------------ messages

    @Test
    public void anOrdersHelpShowsItsThread_andSendingAddsTheMessage() {
        BaseActivity profile = openProfile(2);
        profile.findViewById(R.id.ll_free_kicks).performClick();
        ListView orders = profile.findViewById(R.id.lvSwipe);
        // With no new purchase, only the 2 seed orders are listed.
        Host.idleUntil("the orders", () -> rows(orders).size() == 2);
        tapRow(orders, "ROYAL REIMAGINED");
        awaitOrder(profile);
        profile.findViewById(R.id.tv_help).performClick();
        // The help link of order 1001 opens its thread of 2 messages; the second is the seller's
        // reply.
        RecyclerView thread = awaitThread(profile, 2);
        assertTrue(Host.rows(thread).get(1), Host.rows(thread).get(1).contains("It shipped today with UPS"));

        ((EditText) profile.findViewById(R.id.edtChat)).setText("Can you deliver to my office?");
        profile.findViewById(R.id.btnSend).performClick();
        // Sending appends the message, so the thread grows from 2 to 3 rows.
        Host.idleUntil("the sent message", () -> thread.getAdapter().getItemCount() == 3);
        assertTrue(Host.rows(thread).get(2).contains("Can you deliver to my office?"));
        JsonArray messages = StubServer.stateJson().getAsJsonArray("messages");
        // The server keeps messages in order, so the last entry is the one just sent, tied to
        // order 1001.
        JsonObject sent = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals(1001, sent.get("order_id").getAsInt());
        assertEquals("Can you deliver to my office?", sent.get("text").getAsString());
    }

    // ------------------------------------------------------------------ buy coins

    @Test
    public void coinPacksShow_andAnUnpaidPurchaseAddsNoCoins() {
        BaseActivity profile = openProfile(2);
        PurchaseCoinFragment coins = openCoins(profile);
        // The five pack labels are joined with spaces and compared in one string, which also
        // checks their order.
        assertEquals("50 COINS (WATCH A VIDEO) 100 COINS 400 COINS 1000 COINS 3000 COINS", text(profile, R.id.txt50)
                + " " + text(profile, R.id.txt100) + " " + text(profile, R.id.txt400) + " " + text(profile, R.id.txt1000)
                + " " + text(profile, R.id.txt3000));
        profile.findViewById(R.id.RL400).performClick();
        // Selecting the 400-coin pack shows its price.
        assertEquals("$2.99", text(profile, R.id.txtPrice));
        // Billing is not marked paid here, so the purchase adds nothing on the server or in prefs,
        // and the coins screen stays open as the same fragment.
        profile.findViewById(R.id.btnPurchase).performClick();
        assertEquals(1250, user(1).get("coins").getAsInt());
        assertEquals("1250", prefs("COIN_MANAGE").getString("COINS", null));
        assertTrue(shown(profile) == coins);
    }

    @Test
    public void aPaidPurchaseIsCreditedByTheServer() {
        BaseActivity profile = openProfile(2);
        openCoins(profile);
        // Marks the purchase paid both in the app's BillingProcessor and on the server, since each
        // side checks payment.
        BillingProcessor.setPaidForTests(true);
        StubServer.call("POST", "/__billing?paid=1");
        try {
            profile.findViewById(R.id.RL1000).performClick();
            profile.findViewById(R.id.btnPurchase).performClick();
            Host.idleUntil("the profile", () -> shown(profile) instanceof MyProfileFragment);
        } finally {
            BillingProcessor.setPaidForTests(false);
            StubServer.call("POST", "/__billing?paid=0");
        }
        // The 1000-coin pack on top of 1250 gives 2250, on the server and in the local prefs.
        assertEquals(2250, user(1).get("coins").getAsInt());
        assertEquals("2250", prefs("COIN_MANAGE").getString("COINS", null));
    }

    // ------------------------------------------------------------------ coins for a video

    @Test
    public void aWatchedVideoEarnsFiftyCoins() {
        BaseActivity profile = openProfile(2);
        openCoins(profile);
        profile.findViewById(R.id.RL50).performClick();
        // The 50-coin pack first asks for confirmation in the app's own dialog, whose message is
        // read from txtaltmsg.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(profile.getString(R.string.show_reward_ad_alert),
                ((TextView) confirm.findViewById(R.id.txtaltmsg)).getText().toString());
        confirm.findViewById(R.id.txt_yes).performClick();
        // dialogMessage is null until a dialog with that message exists, so equals returns false
        // instead of throwing while the poll waits.
        Host.idleUntil("the reward", () -> profile.getString(R.string.reward_message).equals(dialogMessage()));
        // Watching the video adds 50 to 1250.
        assertEquals(1300, user(1).get("coins").getAsInt());
        assertEquals("1300", prefs("COIN_MANAGE").getString("COINS", null));

        // Closing the reward dialog goes back to the profile, whose coin count shows the new 1300.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtaltok).performClick();
        assertTrue(shown(profile) instanceof MyProfileFragment);
        assertEquals("1300", text(profile, R.id.txtCoin));
    }

    // ------------------------------------------------------------------ profile picture

    @Test
    public void aFacebookPictureIsSentAndShown() throws Exception {
        BaseActivity profile = openProfile(2);
        profile.findViewById(R.id.imgProfilePic).performClick();
        // Clears the record of started activities, so Host.started returns the log-in intent the
        // Facebook button starts and not an earlier one.
        Host.forgetStarted();
        profile.findViewById(R.id.btnFacebook).performClick();
        Intent login = Host.started("Facebook's log-in");
        assertEquals(FacebookActivity.class.getName(), login.getComponent().getClassName());

        // Facebook's log-in (the service can't be had) signs in user 4711 and hands back its token.
        AccessToken token = new AccessToken("fb-token", "fb-app", "4711", Collections.singleton("public_profile"),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000),
                new Date(), new Date(System.currentTimeMillis() + 3600000));
        // Delivers the SDK-shaped result to the profile as if the Facebook log-in screen had
        // returned it.
        shadowOf(profile).receiveResult(login, Activity.RESULT_OK, facebookLogin(login, token));

        String picture = "https://graph.facebook.com/4711/picture?type=large";
        // The picture is loaded asynchronously, so the test waits until the ImageView holds a
        // bitmap.
        Host.idleUntil("the picture", () -> ((ImageView) profile.findViewById(R.id.imgProfilePic))
                .getDrawable() instanceof BitmapDrawable);
        // The picture URL for user 4711 is stored on the server and in the local user data.
        assertEquals(picture, user(1).get("profile_url").getAsString());
        assertEquals(picture, Utils.getCurrentUserPic(profile));
        // Logging out of the SDK's LoginManager singleton keeps this token from remaining in the
        // SDK's shared state for other tests.
        LoginManager.getInstance().logOut();
    }

    @Test
    public void aTwitterPictureIsSentAndShown() {
        BaseActivity profile = openProfile(2);
        MyProfileFragment me = (MyProfileFragment) shown(profile);
        profile.findViewById(R.id.imgProfilePic).performClick();
        profile.findViewById(R.id.btnTwitter).performClick();
        // Calls the fragment's onActivityResult directly with request code 140 and the token,
        // secret, user id and screen name extras it reads.
        me.onActivityResult(140, Activity.RESULT_OK, new Intent().putExtra("tk", "tw-token")
                .putExtra("ts", "tw-secret").putExtra("user_id", 4711L).putExtra("screen_name", "samkicks"));
        Host.idleUntil("the picture", () -> ((ImageView) profile.findViewById(R.id.imgProfilePic))
                .getDrawable() instanceof BitmapDrawable);
        // Only the host prefix of the stored URL is checked.
        assertTrue(user(1).get("profile_url").getAsString().startsWith("https://pbs.twimg.com/"));
    }

    // ------------------------------------------------------------------ settings

    @Test
    public void settingsLeadToPasswordNotificationsOrders_andLogOut() {
        BaseActivity profile = openProfile(2);
        SettingFragment settings = openSettings(profile);
        // Settings shows the user's order count in brackets.
        assertEquals("(2)", text(profile, R.id.txtOrderCount));

        profile.findViewById(R.id.txtChangePassword).performClick();
        Host.idleUntil("change password", () -> shown(profile) instanceof ChangePasswordFragment);
        changePassword(profile, "kicks123", "pässwort1"); // stored exactly as typed, accent and all
        // A successful change goes back to the same settings fragment instance, with a toast.
        Host.idleUntil("settings", () -> shown(profile) == settings);
        assertEquals("Password changed successfully.", ShadowToast.getTextOfLatestToast());
        assertEquals("pässwort1", user(1).get("password").getAsString());

        profile.findViewById(R.id.txtNotifications).performClick();
        Host.idleUntil("notifications", () -> shown(profile) instanceof NotificationFragment);
        // The switch is tapped only after the notifications fragment has set its authToken field,
        // read by reflection.
        Host.idleUntil("the service token", () -> ReflectionHelpers.getField(shown(profile), "authToken") != null);
        profile.findViewById(R.id.txtPriceAlert).performClick();
        // The price-alert switch is saved locally, then checked on the server; release_reminder
        // stays false because it was not touched.
        Host.idleUntil("the saved switch", () -> Utils.getBooleanFromUserDefaults(profile, "priceAlert"));
        assertTrue(user(1).get("price_alert").getAsBoolean());
        assertFalse(user(1).get("release_reminder").getAsBoolean());

        profile.onBackPressed();
        Host.idleUntil("settings", () -> shown(profile) == settings);
        profile.findViewById(R.id.txtCustomerSupport).performClick();
        // Customer support opens the orders list; the test waits for both the fragment and its 2
        // rows.
        Host.idleUntil("the orders", () -> shown(profile) instanceof OrderListFragment
                && rows(profile.findViewById(R.id.lvSwipe)).size() == 2);
        tapRow(profile.findViewById(R.id.lvSwipe), "ROYAL REIMAGINED");
        awaitThread(profile, 2);

        // Two backs go from the thread to the orders list, then to settings.
        profile.onBackPressed();
        profile.onBackPressed();
        Host.idleUntil("settings", () -> shown(profile) == settings);
        profile.findViewById(R.id.txtLogOut).performClick();
        // Log out starts a new activity and finishes the current one.
        Intent restart = shadowOf(profile).getNextStartedActivity();
        assertTrue(profile.isFinishing());
        // Logging out empties these three preference files and clears the price-alert flag.
        assertTrue(prefs("CURRENT_USER").getAll().isEmpty());
        assertTrue(prefs("COIN_MANAGE").getAll().isEmpty());
        assertTrue(prefs("SocialHandle").getAll().isEmpty());
        assertFalse(Utils.getBooleanFromUserDefaults(profile, "priceAlert"));
        // Opening the restart intent and its fifth tab shows the sign-in form again.
        assertTrue(shown((Activity) Host.open(restart).openTab(4)) instanceof SignInFragment);
    }

    @Test
    public void theServerRefusesAStaleCurrentPassword() throws IOException {
        BaseActivity profile = openProfile(2);
        openSettings(profile).getView().findViewById(R.id.txtChangePassword).performClick();
        Host.idleUntil("change password", () -> shown(profile) instanceof ChangePasswordFragment);
        // Meanwhile the password was changed on another device.
        StubServer.post("https://sneaker-api.example/kofapp/api/v3/users/changepassword",
                "{\"user_id\":1,\"currentpassword\":\"kicks123\",\"newpassword\":\"elsewhere1\"}", null);
        changePassword(profile, "kicks123", "kicks456");
        Host.idleUntil("the refusal", () -> "Current password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // The server keeps the other device's password.
        assertEquals("elsewhere1", user(1).get("password").getAsString());
        // The local hash still belongs to kicks123, because a refused change writes nothing.
        assertEquals(Utils.passwordHash("1", "kicks123"), prefs("CURRENT_USER").getString("PASSWORD", null));
    }

    // ------------------------------------------------------------------ the user's steps

    private static void signIn(BaseActivity profile, String name, String password) {
        ((EditText) profile.findViewById(R.id.et_username)).setText(name);
        ((EditText) profile.findViewById(R.id.et_password)).setText(password);
        // Only this tap submits the form; the fields above are just filled.
        profile.findViewById(R.id.btn_sign_in).performClick();
    }

    /** Signed in as sign-in leaves sneakerhead (the splash has recorded the app version), the program's start, then the Profile tab. */
    private static BaseActivity openProfile(int orders) {
        // Adds to Host.signedIn the password hash and coin balance a real sign-in stores; commit
        // writes synchronously, so launch reads them.
        Host.signedIn(1, "sneakerhead");
        prefs("CURRENT_USER").edit().putString("PASSWORD", Utils.passwordHash("1", "kicks123")).commit();
        prefs("COIN_MANAGE").edit().putString("COINS", "1250").commit();
        BaseActivity profile = (BaseActivity) Host.launch().openTab(4);
        awaitProfile(profile, orders);
        return profile;
    }

    private static void awaitProfile(BaseActivity profile, int orders) {
        // The guard that listview exists comes before rows, since rows cannot read a missing list.
        Host.idleUntil("the profile", () -> shown(profile) instanceof MyProfileFragment
                && String.valueOf(orders).equals(text(profile, R.id.txtFreeKicks)) && profile.findViewById(R.id.listview) != null
                && rows(profile.findViewById(R.id.listview)).size() == 5);
    }

    private static PurchaseCoinFragment openCoins(BaseActivity profile) {
        // ll_coins opens the coin packs; the fragment is returned so tests can check it is still
        // the one shown.
        profile.findViewById(R.id.ll_coins).performClick();
        Host.idleUntil("the coin packs", () -> shown(profile) instanceof PurchaseCoinFragment);
        return (PurchaseCoinFragment) shown(profile);
    }

    private static SettingFragment openSettings(BaseActivity profile) {
        profile.findViewById(R.id.img_setting).performClick();
        Host.idleUntil("settings", () -> shown(profile) instanceof SettingFragment);
        return (SettingFragment) shown(profile);
    }

    private static void changePassword(BaseActivity profile, String current, String next) {
        ((EditText) profile.findViewById(R.id.curr_password)).setText(current);
        ((EditText) profile.findViewById(R.id.new_password)).setText(next);
        ((EditText) profile.findViewById(R.id.confirm_password)).setText(next);
        // The confirm field gets the same text as the new password.
        profile.findViewById(R.id.changepass).performClick();
    }

    private static void awaitOrder(BaseActivity profile) {
        // The detail counts as loaded once its status text is non-empty; text returns "" while the
        // view is missing.
        Host.idleUntil("the order", () -> shown(profile) instanceof OrderDetailFragment
                && !text(profile, R.id.tv_order_status).isEmpty());
    }

    private static RecyclerView awaitThread(BaseActivity profile, int messages) {
        // Waits for an exact message count, so a thread that has loaded only part of its messages
        // does not pass.
        Host.idleUntil("the thread", () -> shown(profile) instanceof MessageDetailFragment
                && ((RecyclerView) profile.findViewById(R.id.recycler_view)).getAdapter() != null
                && ((RecyclerView) profile.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == messages);
        return profile.findViewById(R.id.recycler_view);
    }

    /** What Facebook's log-in screen hands back to the app's log-in request {@code login}: {@code token}. */
    private static Intent facebookLogin(Intent login, AccessToken token) throws Exception {
        // Reads the log-in request that the SDK packed into the start intent's bundle.
        Object asked = login.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // Looks up the SDK's static factory for a token result by reflection, using the request's
        // runtime class and AccessToken as the parameter types.
        Method result = Class.forName("com.facebook.login.LoginClient$Result")
                .getDeclaredMethod("createTokenResult", asked.getClass(), AccessToken.class);
        result.setAccessible(true);
        // The result goes under the key that the SDK's log-in fragment reads from the returned
        // intent.
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, asked, token));
    }

    // ------------------------------------------------------------------ reading the screen

    private static Fragment shown(Activity a) {
        // Throws ClassCastException if the activity is not a BaseActivity.
        return ((BaseActivity) a).getFragmentBase();
    }

    private static String text(Activity a, int id) {
        View v = a.findViewById(id);
        // Returns "" for a missing view, so poll conditions can call it before the screen is
        // built.
        return v == null ? "" : ((TextView) v).getText().toString();
    }

    /** The message of the app's own dialog shown last. */
    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when there is no dialog or the latest dialog has no txtaltmsg view.
        return d == null || d.findViewById(R.id.txtaltmsg) == null ? null
                : ((TextView) d.findViewById(R.id.txtaltmsg)).getText().toString();
    }

    private static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        // Null when the field shows no error.
        return e == null ? null : e.toString();
    }

    /** Each row of a profile list (its header and loading row left out) as the texts it shows. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Starts after the header views and checks the adapter on each pass, so a list with no
        // adapter gives no rows.
        for (int i = list.getHeaderViewsCount(); list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // getView with a null view to reuse builds a new row view for each position.
            String row = Host.textOf(list.getAdapter().getView(i, null, list));
            // Blank rows, such as the loading row, are skipped; 1 header and 6 adapter rows with
            // one blank give 4 rows.
            if (!row.isEmpty()) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** Taps the row showing {@code text}, as a user does. */
    private static void tapRow(ListView list, String text) {
        // Indexing matches rows: it starts after the headers and uses the same adapter positions.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Host.textOf(row).contains(text)) {
                // The click goes to rel_item inside the freshly built row, which is where the
                // row's click handler is attached.
                row.findViewById(R.id.rel_item).performClick();
                return;
            }
        }
        // Lists the rows that were seen, so a failed tap shows what the list held.
        throw new AssertionError("no row shows " + text + ": " + rows(list));
    }

    // ------------------------------------------------------------------ the stand-in server

    /** Buys the {@code i}th pair for sale for sneakerhead through the checkout page, as BuyingTest does; the new order. */
    private static JsonObject order(int i) throws IOException {
        // Takes the i-th listing for sale from the server state; the server holds at least 19,
        // since one test buys i from 0 to 18.
        JsonObject pair = StubServer.stateJson().getAsJsonArray("listings").get(i).getAsJsonObject();
        // Fetches user 1's checkout URL for the listing's nid and oid, which creates the order on
        // the server.
        StubServer.fetch(StubServer.checkout(1, pair.get("nid"), pair.get("oid")));
        JsonArray orders = StubServer.stateJson().getAsJsonArray("orders");
        // The server appends orders, so the last entry is the one just created.
        return orders.get(orders.size() - 1).getAsJsonObject();
    }
}
