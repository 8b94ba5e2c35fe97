package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.AddressFragment;
import com.nornevik.android.R;
import com.nornevik.fragments.BuyFragment;
import com.nornevik.fragments.BuyOfferFragment;
import com.nornevik.fragments.OrderConfirmationFragment;
import com.nornevik.fragments.OrderDetailFragment;
import com.nornevik.fragments.PaypalFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.fragments.SizeNPriceFragment;
import com.nornevik.model.SizeNPriceModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.BuyDialog;
import com.nornevik.ui.HelpWebViewActivity;
import com.nornevik.ui.KixifyWebViewActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Buying a pair from a release's "Buy Now", signed in. */
@RunWith(RobolectricTestRunner.class)
public class BuyingTest {

    /** Seed release 4, in the shop: Men 8.5 $211 first (shipping us $14, ca $22, in $38; CA tax 7.25%). */
    private static final String LOW_OG = "Air Jordan 1 Low OG";

    @Before
    public void server() {
        // Every test starts from the seed data, since tests here place orders, save buyers and
        // sell sizes.
        StubServer.reset();
    }

    @Test
    public void buyNowPaysThroughCheckoutAndConfirmsTheOrder() {
        BaseActivity shop = buyNowInShop(signIn(1, "sneakerhead"), LOW_OG);
        StickyListHeadersListView sizes = shop.findViewById(R.id.lv_size);
        // $211 for Men 8.5 plus $14 of US shipping, the default column, shows as $225.
        assertEquals("8.5 $225", sizeRow(sizes, 0));
        assertEquals("6 $245", sizeRow(sizes, 4));
        // Rows 0 to 3 sit under MEN and row 4 starts WOMEN, so row 4's "6 $245" is a women's size.
        assertEquals("MEN", header(sizes, 3));
        assertEquals("WOMEN", header(sizes, 4));
        assertEquals(View.GONE, shop.findViewById(R.id.img_alarm).getVisibility()); // the price alert stays hidden

        // Waits until the buy screen has filled delivery and tax from the servers.
        openBuy(shop, sizes, 0, R.id.txt_estimated_delivery_value, R.id.txt_sales_tax_value);
        assertEquals("8.5", text(shop, R.id.txt_size_value));
        // User 1's saved address shows its two street lines on two lines.
        assertEquals("1200 MARKET STREET\nApt 4B", text(shop, R.id.txt_address_value));
        // Read before paying, to compare with the order the server records afterwards.
        String shipping = text(shop, R.id.txt_shipping_value), delivery = text(shop, R.id.txt_estimated_delivery_value),
                tax = text(shop, R.id.txt_sales_tax_value), total = text(shop, R.id.txt_total_value);
        shop.findViewById(R.id.rel_purchase).performClick();
        Host.idleUntil("the checkout page", () -> shown(shop) instanceof PaypalFragment);
        WebView web = shop.findViewById(R.id.webView1);
        // The checkout URL is whatever the checkout fragment loaded into the WebView.
        String checkout = shadowOf(web).getLastLoadedUrl();
        browse(web, checkout, redirectOf(checkout));
        Host.idleUntil("the confirmation", () -> shown(shop) instanceof OrderConfirmationFragment
                && !text(shop, R.id.txt_estimated_delivery_value).isEmpty());

        // orderOf gives null when no matching order exists, which is how the cancel test checks
        // that nothing was bought.
        JsonObject order = orderOf(1, "8.5");
        assertNotNull(order);
        assertEquals(money(order, "shipping"), shipping);
        assertEquals(order.get("expected").getAsString(), delivery);
        // The tax text is "$" plus Double's own text, not money()'s two decimals, so a tax of 16.3
        // would read "$16.3".
        assertEquals("$" + order.get("tax").getAsDouble(), tax);
        assertEquals(money(order, "total"), total);
        assertEquals(order.get("id").getAsString(), text(shop, R.id.txt_order_value));
        // Today's date in the default locale, upper-cased, is the order date.
        assertEquals(new SimpleDateFormat("MMM. dd, yyyy").format(new Date()).toUpperCase(),
                text(shop, R.id.txt_date_value));
        assertEquals(shipping, text(shop, R.id.txt_shipping_value));
        assertEquals(delivery, text(shop, R.id.txt_estimated_delivery_value));
        // The confirmation's total is the size's total for the default shipping column, before tax.
        assertEquals(String.format(Locale.US, "$%.2f", order.get("subtotal").getAsDouble()
                + order.get("shipping").getAsDouble()), text(shop, R.id.txt_total_value));

        shop.findViewById(R.id.rel_view_order).performClick();
        // The title is filled by the order's answer, so the wait covers it as well as the
        // fragment.
        Host.idleUntil("the order", () -> shown(shop) instanceof OrderDetailFragment
                && !text(shop, R.id.txt_title).isEmpty());
        assertEquals("ORDER# " + order.get("id").getAsString(), text(shop, R.id.txt_title));
        assertEquals(order.get("name").getAsString(), text(shop, R.id.tv_shoes_title));
    }

    /** The checkout answers: a cancelled page goes back, a size sold meanwhile is refused. */
    @Test
    public void cancelledCheckoutGoesBack_andASizeSoldMeanwhileIsRefused() throws IOException {
        BaseActivity shop = buyNowInShop(signIn(1, "sneakerhead"), LOW_OG);
        openBuy(shop, shop.findViewById(R.id.lv_size), 0, R.id.txt_sales_tax_value);
        shop.findViewById(R.id.rel_purchase).performClick();
        Host.idleUntil("the checkout page", () -> shown(shop) instanceof PaypalFragment);
        WebView web = shop.findViewById(R.id.webView1);
        String checkout = shadowOf(web).getLastLoadedUrl();
        // The "/cancel" page's link sends the client back to the buy screen.
        browse(web, checkout, redirectOf(checkout + "/cancel"));
        Host.idleUntil("the buy screen", () -> shown(shop) instanceof BuyFragment);
        // After the cancel the server holds no order for user 1 in size 8.5.
        assertNull(orderOf(1, "8.5"));

        // Another buyer pays for the same pair before this one taps Purchase again.
        SizeNPriceModel.Data size = (SizeNPriceModel.Data) shown(shop).getArguments().getSerializable("data");
        // User 2 pays for the same pair through the server, so it is sold before user 1 taps
        // Purchase again.
        redirectOf(StubServer.checkout(2, size.nid, size.oid));
        shop.findViewById(R.id.rel_purchase).performClick();
        // The refusal is a dialog, and the buy screen stays in place.
        assertEquals("This size is no longer available.", dialogMessage());
        assertTrue(shown(shop) instanceof BuyFragment);
    }

    /** Shipping outside the US and Canada takes the "in" column; the checkout names a missing region. */
    @Test
    public void buyerAbroadPaysWorldShipping_andIsAskedForCountryAndProvince() throws IOException {
        BaseActivity shop = buyNowInShop(signIn(1, "sneakerhead"), LOW_OG);
        // A token from the server's auth endpoint authorises the buyer write below.
        String token = JsonParser.parseString(StubServer.post("http://api.example/auth/token",
                "username=user%40example.com&password=PASSWORD_PLACEHOLDER", null))
                .getAsJsonObject().get("access_token").getAsString();
        // Saves user 1's address with CountryId 3 and StateId 0: a country outside the US and
        // Canada, with no state.
        StubServer.post("http://api.example/api/Buyer", "{\"platformUserId\":1,\"address\":{\"FirstName\":\"Sam\","
                + "\"LastName\":\"Rivera\",\"Street1\":\"10 DOWNING STREET\",\"City\":\"London\","
                + "\"PostalCode\":\"SW1A 2AA\",\"CountryId\":3,\"StateId\":0}}", token);
        openBuy(shop, shop.findViewById(R.id.lv_size), 0, R.id.txt_estimated_delivery_value);
        assertEquals("10 DOWNING STREET", text(shop, R.id.txt_address_value));
        // Outside the US and Canada the "in" column applies: $38 shipping and $211 + $38 = $249,
        // with no sales tax row.
        assertEquals("$38.00", text(shop, R.id.txt_shipping_value));
        assertEquals("$249.00", text(shop, R.id.txt_total_value));
        assertFalse(shop.findViewById(R.id.ll_SalesTax).isShown());
        shop.findViewById(R.id.rel_purchase).performClick();
        // Both problems come in one message, joined by a comma.
        assertEquals("Please choose a country we ship to.,Please choose a state or province.", dialogMessage());
    }

    @Test
    public void releaseWithNoSizesForSaleOffersTheMarketplaces() {
        Host host = signIn(1, "sneakerhead");
        // Tab 0 holds the release list; its upcoming rows load in the background, so the wait
        // needs more than one row.
        BaseActivity release = (BaseActivity) host.openTab(0);
        RecyclerView upcoming = release.findViewById(R.id.list_upcoming);
        Host.idleUntil("upcoming rows", () -> upcoming.getAdapter() != null && upcoming.getAdapter().getItemCount() > 1);
        Host.clickRow(upcoming, "ADIDAS YEEZY BOOST 700"); // seed release 26: no sizes for sale
        TextView buy = awaitDetails(release);
        // Clears the starts recorded so far, so that Host.started reads the one this tap makes.
        Host.forgetStarted();
        buy.performClick();
        Intent choice = Host.started("the marketplace choice");
        assertEquals(BuyDialog.class.getName(), choice.getComponent().getClassName());

        // The release's own data is read from the server, to compare with what the dialog and its
        // pages show.
        JsonObject data = StubServer.json("POST", "/app/api/v3/release/view?id=26").getAsJsonObject("data");
        // The dialog is built from the captured intent, as the platform would start it.
        BuyDialog dialog = Robolectric.buildActivity(BuyDialog.class, choice).setup().get();
        assertEquals(data.get("title").getAsString(), ((TextView) dialog.findViewById(R.id.txtBuyTitle)).getText().toString());
        dialog.findViewById(R.id.btnBuyKixify).performClick();
        Intent kixify = shadowOf(dialog).getNextStartedActivity();
        // The marketplace page must load the release's kixify_buy_link.
        KixifyWebViewActivity page = Robolectric.buildActivity(KixifyWebViewActivity.class, kixify).setup().get();
        assertEquals(data.get("kixify_buy_link").getAsString(),
                shadowOf((WebView) page.findViewById(R.id.webViewNews)).getLastLoadedUrl());

        // The host has a browser for the eBay page.
        String ebay = data.get("ebay_buy_link\u200f").getAsString();
        // An activity is registered for ACTION_VIEW with CATEGORY_BROWSABLE on the link, so the
        // package manager finds one; a new dialog is built after that.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(ebay))
                        .addCategory(Intent.CATEGORY_BROWSABLE), browser);
        BuyDialog again = Robolectric.buildActivity(BuyDialog.class, choice).setup().get();
        again.findViewById(R.id.btnBuyEbay).performClick();
        // The second dialog's button starts ACTION_VIEW on the link itself.
        Intent opened = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(ebay, opened.getDataString());
    }

    /** The host's geocoder: the place the Places stand-in answers for 290 Bremner Boulevard. */
    @Implements(Geocoder.class)
    public static class TorontoGeocoder {
        /**
         * Whatever the coordinates, it answers one Canadian address, 290 Bremner Boulevard in
         * Toronto, Ontario, and ignores maxResults.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address a = new Address(Locale.CANADA);
            a.setSubThoroughfare("290");
            a.setThoroughfare("Bremner Boulevard");
            a.setLocality("Toronto");
            a.setPostalCode("M5V 3L9");
            a.setAdminArea("Ontario");
            a.setCountryName("Canada");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = TorontoGeocoder.class)
    public void addressFromPlacesIsSaved_andTheBuyScreenRepricesShipping() {
        // User 2 has no saved address, so Purchase first asks for shipping details.
        BaseActivity shop = buyNowInShop(signIn(2, "solecollector"), LOW_OG);
        openBuy(shop, shop.findViewById(R.id.lv_size), 0);
        shop.findViewById(R.id.rel_purchase).performClick();
        assertEquals("Select shipping details", dialogMessage());

        shop.findViewById(R.id.rel_address).performClick();
        // The address form is ready once its six countries have loaded.
        Host.idleUntil("the countries", () -> shown(shop) instanceof AddressFragment
                && ((Spinner) shop.findViewById(R.id.spnCountry)).getCount() == 6);
        ((EditText) shop.findViewById(R.id.et_address)).setText("290 Bremner");
        RecyclerView suggestions = shop.findViewById(R.id.rv_address);
        // Typing into the address field brings suggestions from the server's places answer.
        Host.idleUntil("suggestions", () -> suggestions.getAdapter().getItemCount() > 0);
        assertEquals(Collections.singletonList("290 Bremner Boulevard, Toronto, ON M5V 3L9, Canada"),
                Host.rows(suggestions));
        // Choosing the suggestion fills the form: Canada is set, its four provinces load and
        // Ontario is chosen.
        Host.clickRow(suggestions, "290 Bremner");
        Spinner provinces = shop.findViewById(R.id.spnState);
        Host.idleUntil("Canada's provinces", () -> provinces.getCount() == 4
                && "Ontario".equals(text(shop, R.id.et_state)));
        assertEquals("Canada", text(shop, R.id.et_country));

        confirmAddress(shop);  // no name yet: refused
        // The first-name field shows the bfname string as its error, and no buyer 2 reaches the
        // server.
        assertEquals(shop.getString(R.string.bfname), ((EditText) shop.findViewById(R.id.et_first_name)).getError().toString());
        assertFalse(StubServer.stateJson().getAsJsonObject("buyers").has("2"));

        ((EditText) shop.findViewById(R.id.et_first_name)).setText("Lee");
        ((EditText) shop.findViewById(R.id.et_last_name)).setText("Park");
        // With both names the address saves and the buy screen prices again.
        confirmAddress(shop);
        Host.idleUntil("the buy screen", () -> shown(shop) instanceof BuyFragment
                && !text(shop, R.id.txt_sales_tax_value).isEmpty());
        assertEquals("290 BREMNER BOULEVARD", text(shop, R.id.txt_address_value).trim());
        assertEquals("$22.00", text(shop, R.id.txt_shipping_value));
        // Canada takes the ca column: $211 + $22 shipping + $27.43 tax = $260.43.
        assertEquals("$27.43", text(shop, R.id.txt_sales_tax_value));
        assertEquals("$260.43", text(shop, R.id.txt_total_value));
        JsonObject saved = StubServer.stateJson().getAsJsonObject("buyers").getAsJsonObject("2");
        assertEquals("Canada", saved.get("countryName").getAsString());
        // Ontario is saved by its state id, 21, next to the country name.
        assertEquals(21, saved.get("stateId").getAsInt());
    }

    /** A country with no provinces (Germany) takes the typed state, and the address is saved. */
    @Test
    public void addressInACountryWithoutProvincesIsSavedWithTheTypedState() {
        BaseActivity shop = buyNowInShop(signIn(2, "solecollector"), LOW_OG);
        openBuy(shop, shop.findViewById(R.id.lv_size), 0);
        shop.findViewById(R.id.rel_address).performClick();
        // The form opens on the first country, whose state spinner holds five entries.
        Host.idleUntil("the first country's states", () -> shown(shop) instanceof AddressFragment
                && ((Spinner) shop.findViewById(R.id.spnState)).getCount() == 5);
        Spinner countries = shop.findViewById(R.id.spnCountry);
        Spinner provinces = shop.findViewById(R.id.spnState);
        // Position 4 of the six countries is Germany.
        countries.setSelection(4);
        // Germany has no provinces: the spinner hides and the typed state field shows instead.
        Host.idleUntil("Germany's (empty) provinces", () -> "Germany".equals(text(shop, R.id.et_country))
                && shop.findViewById(R.id.et_state).isShown() && !provinces.isShown());

        ((EditText) shop.findViewById(R.id.et_first_name)).setText("Lena");
        ((EditText) shop.findViewById(R.id.et_last_name)).setText("Vogel");
        ((EditText) shop.findViewById(R.id.et_address)).setText("Friedrichstrasse 43");
        ((EditText) shop.findViewById(R.id.et_city)).setText("Berlin");
        ((EditText) shop.findViewById(R.id.et_zip)).setText("10117");
        ((EditText) shop.findViewById(R.id.et_state)).setText("Berlin");
        confirmAddress(shop);
        Host.idleUntil("the buy screen", () -> shown(shop) instanceof BuyFragment);
        assertEquals("FRIEDRICHSTRASSE 43", text(shop, R.id.txt_address_value).trim());
        // Germany is outside the US and Canada, so shipping is the $38 "in" column.
        assertEquals("$38.00", text(shop, R.id.txt_shipping_value));
        JsonObject saved = StubServer.stateJson().getAsJsonObject("buyers").getAsJsonObject("2");
        assertEquals("Germany", saved.get("countryName").getAsString());
        // The typed state is saved by name, as there is no id for it.
        assertEquals("Berlin", saved.get("stateName").getAsString());
    }

    @Test
    public void offerScreenPricesTheSize_andItsFaqOpensHelp() {
        BaseActivity shop = buyNowInShop(signIn(1, "sneakerhead"), LOW_OG);
        StickyListHeadersListView sizes = shop.findViewById(R.id.lv_size);
        // The make-offer button on size row 0 opens the offer screen for that size.
        sizes.getAdapter().getView(0, null, sizes.getWrappedList()).findViewById(R.id.tv_make_offer).performClick();
        Host.idleUntil("the offer screen", () -> shown(shop) instanceof BuyOfferFragment);
        assertEquals("8.5", text(shop, R.id.txt_size_value));
        // Buy now is the same $225 as the size row, that is $211 + $14.
        assertEquals("$225", text(shop, R.id.tv_buy_now));
        assertEquals("$112", text(shop, R.id.tv_top_offer));
        assertEquals("$168", text(shop, R.id.et_your_offer));

        // Clears earlier starts, so the start read next comes from the FAQ tap.
        Host.forgetStarted();
        shop.findViewById(R.id.tv_faq).performClick();
        Intent help = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpWebViewActivity.class.getName(), help.getComponent().getClassName());
        HelpWebViewActivity page = Robolectric.buildActivity(HelpWebViewActivity.class, help).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webViewSocialMedia)).getLastLoadedUrl();
        assertEquals("http://app.sneakerhub.example/help#help", url);
        // The URL's #help anchor has a matching section on the fetched page.
        assertTrue(StubServer.fetch(url).contains("<section id=\"help\">"));
    }

    // ------------------------------------------------------------------ the user's steps

    /** Signed in as sign-in leaves it (the app version recorded), then the program's start. */
    private static Host signIn(int id, String name) {
        // Records the user id and name as a finished sign-in would, plus the email preference,
        // before the app starts.
        Host.signedIn(id, name);
        Host.prefs("USER_EMAIL").edit().putString("EMAIL", name + "@nornevik.example").commit();
        return Host.launch();
    }

    /** The Shop tab (shown first) → the product titled {@code title} → Buy Now → its sizes. */
    private static BaseActivity buyNowInShop(Host host, String title) {
        // The Shop tab is shown first, so the current activity is the shop.
        BaseActivity shop = (BaseActivity) host.current();
        Host.idleUntil("shop rows", () -> Host.shownList(shop) != null);
        // The product row is found by its title text.
        Host.clickRow(Host.shownList(shop), title);
        awaitDetails(shop).performClick();
        Host.idleUntil("the sizes", () -> shown(shop) instanceof SizeNPriceFragment);
        return shop;
    }

    private static TextView awaitDetails(BaseActivity a) {
        // Buy Now shows only once the release details have arrived, so its visibility is part of
        // the wait.
        Host.idleUntil("the release", () -> shown(a) instanceof ReleaseDetailsFragment
                && a.findViewById(R.id.btnBuyNow).getVisibility() == View.VISIBLE);
        return a.findViewById(R.id.btnBuyNow);
    }

    /** Taps size {@code i}; waits for the buy screen to hear from the servers and show the views {@code ids}. */
    private static void openBuy(BaseActivity shop, StickyListHeadersListView sizes, int i, int... ids) {
        // The row view is built by the adapter and passed with the click, so the list's listener
        // gets a real view at position i.
        sizes.getWrappedList().performItemClick(sizes.getAdapter().getView(i, null, sizes.getWrappedList()), i, i);
        // Done when the buy screen shows, no dialog such as a progress one is up, and each view in
        // ids has text; with no ids only the first two conditions count.
        Host.idleUntil("the buy screen", () -> {
            if (!(shown(shop) instanceof BuyFragment) || ShadowDialog.getLatestDialog().isShowing()) {
                return false;
            }
            for (int id : ids) {
                if (text(shop, id).isEmpty()) {
                    return false;
                }
            }
            return true;
        });
    }

    private static void confirmAddress(BaseActivity shop) {
        shop.findViewById(R.id.rel_add_address).performClick();
        // The confirm button lives in the dialog that the add-address tap opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_confirm).performClick();
    }

    /** The browser's part: the checkout page loads, then sends the WebView on to its redirect. */
    private static void browse(WebView web, String page, String redirect) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        // onPageFinished comes first, as a real page load would send it, then the redirect.
        client.onPageFinished(web, page);
        client.shouldOverrideUrlLoading(web, redirect);
    }

    /** Loads a page of the stand-in as a browser does and answers the kixifyapp:// URL it goes on to. */
    private static String redirectOf(String url) {
        Matcher m = Pattern.compile("href=\"(kixifyapp://[^\"]*)\"").matcher(StubServer.fetch(url));
        assertTrue(url + " redirects to the app", m.find());
        return m.group(1);
    }

    // ------------------------------------------------------------------ reading the screen

    private static Fragment shown(Activity a) {
        // getFragmentBase gives the fragment the activity shows now.
        return ((BaseActivity) a).getFragmentBase();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String sizeRow(StickyListHeadersListView sizes, int i) {
        // Built from the adapter, so rows off the screen can be read too, as "size price".
        View row = sizes.getAdapter().getView(i, null, sizes.getWrappedList());
        return ((TextView) row.findViewById(R.id.tv_row_size)).getText() + " "
                + ((TextView) row.findViewById(R.id.tv_row_price)).getText();
    }

    private static String header(StickyListHeadersListView sizes, int i) {
        // Headers come from the sticky adapter by row position, so rows 3 and 4 give different
        // genders.
        View h = ((se.emilsjolander.stickylistheaders.StickyListHeadersAdapter) sizes.getAdapter())
                .getHeaderView(i, null, sizes.getWrappedList());
        return ((TextView) h.findViewById(R.id.tv_header_gender)).getText().toString();
    }

    /** The message of the app's alert dialog, once it shows. */
    private static String dialogMessage() {
        // Waits for a showing dialog that has a txtaltmsg view, skipping dialogs with no message
        // view.
        Host.idleUntil("a message", () -> ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtaltmsg) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        return ((TextView) d.findViewById(R.id.txtaltmsg)).getText().toString();
    }

    private static String money(JsonObject o, String key) {
        // US locale and two decimals: 22.0 becomes "$22.00".
        return String.format(Locale.US, "$%.2f", o.get(key).getAsDouble());
    }

    // ------------------------------------------------------------------ the stand-in server

    /** The order the server holds for user {@code userId}'s pair of seed release 4 in {@code size}. */
    private static JsonObject orderOf(int userId, String size) {
        // Scans the orders in state order and returns the first match; release 4 is LOW_OG.
        for (JsonElement e : StubServer.stateJson().getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("user_id").getAsInt() == userId && o.get("release_id").getAsInt() == 4
                    && o.get("size").getAsString().equals(size)) {
                return o;
            }
        }
        return null;
    }
}
