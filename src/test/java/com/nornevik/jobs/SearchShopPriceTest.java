/*
 * Robolectric tests that drive the app's Shop tab, the Release tab's search screen and the price
 * guide against StubServer. They compare what each list shows with the JSON the stub returns for
 * the same request. Each test launches the app through Host and taps, types or scrolls. It then
 * polls with Host.idleUntil until a RecyclerView's rows match the expected server items, and
 * checks counts, filter labels or the details screen a row opens. Shared helpers fetch a stub
 * answer by method and path, build the filter query string, match rows by title and price, and
 * open a row's details.
 */
package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.R;
import com.nornevik.fragments.NewSearchFragment;
import com.nornevik.fragments.PriceGuideFragment;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.ui.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Search, the Shop tab and the price guide. */
@RunWith(RobolectricTestRunner.class)
public class SearchShopPriceTest {

    @Before
    public void server() {
        // Runs before every test, so each test starts from StubServer's reset state and not from
        // whatever an earlier test left.
        StubServer.reset();
    }

    /** The server's answer's items for {@code path}. */
    private static JsonArray data(String method, String path) {
        // Gson's getAsJsonArray returns null when the answer has no data member, so callers would
        // then fail on size() or iteration.
        return StubServer.json(method, path).getAsJsonArray("data");
    }

    private static JsonArray search(String query) {
        // The query is appended after '?' exactly as given, with no encoding, so it must match the
        // app's request string character for character.
        return data("GET", "/api/v1/search?" + query);
    }

    /** The filter request the chips and the filter popup send, with those values. */
    private static JsonArray filtered(String keyword, String sortBy, String order, String gender, String size) {
        // For example, filtered("jordan", "event_date", "asc", "men", "") gives
        // keyword=jordan&size=20&from=0&instock=any&trending=false&sortby=event_date&sortorder=asc&style_gender=men&style_size=.
        // Empty values stay as empty parameters, and instock is any here, unlike the plain
        // search's none.
        return search("keyword=" + keyword + "&size=20&from=0&instock=any&trending=false&sortby=" + sortBy
                + "&sortorder=" + order + "&style_gender=" + gender + "&style_size=" + size);
    }

    private static int count(RecyclerView list) {
        // A list with no adapter yet counts as zero rows, so waits can poll before the screen has
        // set one.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /**
     * Whether {@code list} shows {@code items} in order: each row its item's title and, only when
     * all three region prices are set, the lowest of them.
     */
    private static boolean shows(RecyclerView list, JsonArray items) {
        // The size check comes first, so the rows.get(i) and items.get(i) calls below stay in
        // range.
        if (count(list) != items.size()) {
            return false;
        }
        List<String> rows = Host.rows(list);
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            JsonObject p = item.getAsJsonObject("prices");
            // Prices are rounded to whole dollars before comparing. For usa 120.4, canada 129.6
            // and world 125, that gives 120, 130 and 125, so the row must end with "$120".
            long usa = Math.round(p.get("usa").getAsDouble());
            long ca = Math.round(p.get("canada").getAsDouble());
            long world = Math.round(p.get("world").getAsDouble());
            String row = rows.get(i);
            // A zero or negative price in any region, e.g. canada 0, means the row must contain no
            // "$" at all.
            boolean priced = usa > 0 && ca > 0 && world > 0;
            // The title is matched as a prefix and the price as a suffix, so any separator the row
            // text has between them is ignored.
            if (!row.startsWith(item.get("title").getAsString())
                    || (priced ? !row.endsWith("$" + Math.min(usa, Math.min(ca, world))) : row.contains("$"))) {
                return false;
            }
        }
        return true;
    }

    private static void await(String what, RecyclerView list, JsonArray items) {
        try {
            // Host.idleUntil's AssertionError is caught only to rethrow it with what the list
            // shows and the server's titles, keeping the original as the cause.
            Host.idleUntil(what, () -> shows(list, items));
        } catch (AssertionError e) {
            List<String> titles = new ArrayList<>();
            items.forEach(item -> titles.add(item.getAsJsonObject().get("title").getAsString()));
            // An empty list prints "nothing" instead of reading its rows.
            throw new AssertionError(what + ": shows " + (count(list) > 0 ? Host.rows(list) : "nothing")
                    + ", server " + titles, e);
        }
    }

    /** Scrolls {@code list}, once laid out, to its last row, as a user's fling does. */
    private static void scrollToEnd(RecyclerView list) {
        // Waiting until no layout is pending gives scrollToPosition laid-out children to act on.
        // The large scrollBy afterwards pushes past the last row so the list's scroll handling
        // sees the end.
        Host.idleUntil("the list laid out", () -> !list.isLayoutRequested());
        list.scrollToPosition(count(list) - 1);
        list.scrollBy(0, 100000);
    }

    private static String text(View screen, int id) {
        // Throws ClassCastException if the view with this id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the Release tab's search screen. */
    private static NewSearchFragment openSearch(BaseActivity release) {
        // Clicks ll_search on the tab's current fragment, then waits until the activity's current
        // fragment has become a NewSearchFragment.
        Host.idleUntil("release tab", () -> release.getFragmentBase() != null);
        release.getFragmentBase().getView().findViewById(R.id.ll_search).performClick();
        Host.idleUntil("search screen", () -> release.getFragmentBase() instanceof NewSearchFragment);
        return (NewSearchFragment) release.getFragmentBase();
    }

    /** Taps row {@code i} of {@code list}, which shows {@code item}, and checks its details show. */
    private static void opensDetails(BaseActivity screen, RecyclerView list, int i, JsonObject item) {
        // Finds the row by its shown text from Host.rows rather than by adapter position.
        Host.clickRow(list, Host.rows(list).get(i));
        ReleaseDetailsFragment details = ReleaseDetailsTest.shown(screen);
        // The details fragment must have received the item's id as a String argument named "id".
        assertEquals(item.get("id").getAsString(), details.getArguments().getString("id"));
        JsonObject view = ReleaseDetailsTest.view(item.get("id").getAsInt()).getAsJsonObject("data");
        // The colorway view must show the stub's details style upper-cased with the default
        // locale.
        assertEquals(view.get("style").getAsString().toUpperCase(), text(details.getView(), R.id.txtShoesColorWay));
    }

    // ---------------------------------------------------------------- the Shop tab

    @Test
    public void shopTabLoadsMoreShowsBannersAndOpensAnItem() {
        // The screen current right after launch is used as the Shop screen.
        BaseActivity shop = (BaseActivity) Host.launch().current();
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        ViewPager banners = shop.findViewById(R.id.view_pager_image);
        JsonArray page1 = data("POST", "/app/api/v3/release/shop?page=1");
        await("shop page 1", list, page1);
        Host.idleUntil("banners", () -> banners.getAdapter() != null);
        assertTrue(banners.isShown());
        // One banner page is expected for each item in the stub's active-banners answer.
        assertEquals(data("GET", "/?app_id=YOUR_APP_ID&active=true").size(), banners.getAdapter().getCount());

        scrollToEnd(list);
        // The copy lets page 2 be appended for the combined expectation without changing page1.
        JsonArray two = page1.deepCopy();
        two.addAll(data("POST", "/app/api/v3/release/shop?page=2"));
        await("shop pages 1 and 2", list, two);
        opensDetails(shop, list, 12, two.get(12).getAsJsonObject());
    }

    // ---------------------------------------------------------------- search

    @Test
    public void releaseTabSearchCountsListsFiltersAndOpensAResult() {
        BaseActivity release = (BaseActivity) Host.launch().openTab(0);
        View screen = openSearch(release).getView();
        RecyclerView trending = screen.findViewById(R.id.list_trending);
        // Before anything is typed, the trending list comes from an empty-keyword request for 5
        // trending items.
        await("trending", trending, search("keyword=&size=5&from=0&instock=none&trending=true"));

        EditText field = screen.findViewById(R.id.edit_text_search);
        field.setText("jordan");
        // Typing alone, with no editor action, refreshes trending for the keyword.
        await("trending for jordan", trending, search("keyword=jordan&size=5&from=0&instock=none&trending=true"));
        // The result count shown is the size of the size=100, instock=none answer, not of the
        // 20-item results page.
        String total = String.valueOf(search("keyword=jordan&size=100&from=0&instock=none").size());
        Host.idleUntil("result count", () -> total.equals(text(screen, R.id.tv_result_count)));

        // Done submits the search, which must show the calendar-style layout and the first 20
        // results.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        RecyclerView results = screen.findViewById(R.id.list_search);
        assertTrue(screen.findViewById(R.id.coordinate_main_calendar).isShown());
        await("results", results, search("keyword=jordan&size=20&from=0&instock=none"));

        screen.findViewById(R.id.tv_Men).performClick();
        // The Men chip alone sends gender men with empty sort fields.
        await("men", results, filtered("jordan", "", "", "men", ""));
        screen.findViewById(R.id.tv_Past).performClick();
        // The Past chip adds sortby=event_date ascending while keeping gender men, and the label
        // then counts both filters.
        JsonArray menPast = filtered("jordan", "event_date", "asc", "men", "");
        await("men, oldest first", results, menPast);
        assertEquals("Filter (2)", text(screen, R.id.tv_Filter));
        opensDetails(release, results, 1, menPast.get(1).getAsJsonObject());
    }

    @Test
    public void shopTabSearchCountsInStockItemsAndOpensAResult() {
        BaseActivity shop = (BaseActivity) Host.launch().current();
        View screen = shop.getFragmentBase().getView();
        EditText field = screen.findViewById(R.id.edit_text_search);
        // A synthetic ACTION_DOWN at (5, 5), with equal down and event times, is dispatched to the
        // field before the text is set.
        long now = SystemClock.uptimeMillis();
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        field.setText("nike");
        RecyclerView trending = screen.findViewById(R.id.list_trending_Shop);
        await("trending for nike", trending, search("keyword=nike&size=5&from=0&instock=any&trending=true"));
        // Both the Shop count and the Shop results come from this one instock=any, size=20 answer.
        JsonArray inStock = search("keyword=nike&size=20&from=0&instock=any");
        Host.idleUntil("result count",
                () -> String.valueOf(inStock.size()).equals(text(screen, R.id.tv_result_count_Shop)));

        // Clicking the result bar must make the Shop result list visible.
        screen.findViewById(R.id.ll_Result_Shop).performClick();
        RecyclerView results = screen.findViewById(R.id.list_search_Shop);
        assertTrue(results.isShown());
        await("in-stock results", results, inStock);
        opensDetails(shop, results, 0, inStock.get(0).getAsJsonObject());
    }

    @Test
    public void searchPagesAndSendsThePopupsSortAndSize() {
        BaseActivity release = (BaseActivity) Host.launch().openTab(0);
        View screen = openSearch(release).getView();
        EditText field = screen.findViewById(R.id.edit_text_search);
        field.setText("a");
        RecyclerView results = screen.findViewById(R.id.list_search);
        // In the Release search, typing "a" alone already fills the result list with page 1.
        JsonArray all = search("keyword=a&size=20&from=0&instock=none");
        await("page 1", results, all);
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        scrollToEnd(results);
        // The next page's request has from=1 after from=0, so from counts pages of 20 rather than
        // rows.
        all.addAll(search("keyword=a&size=20&from=1&instock=none"));
        await("pages 1 and 2", results, all);

        screen.findViewById(R.id.tv_Filter).performClick();
        // Reads the content view of the popup the Filter tap just opened, through Robolectric's
        // shadow of the application.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // High price maps to sortby=price desc, and the arrow opens the size list where the row
        // "10" is picked.
        popup.findViewById(R.id.tv_HighPrice).performClick();
        popup.findViewById(R.id.iv_ArrowSize).performClick();
        Host.clickRow(popup.findViewById(R.id.rcv_Size), "10");
        // The popup's own Filter button applies the choices, and the screen's label then reads
        // "Filter (2)" for sort plus size.
        popup.findViewById(R.id.tv_Filter).performClick();
        await("size 10, dearest first", results, filtered("a", "price", "desc", "", "10"));
        assertEquals("Filter (2)", text(screen, R.id.tv_Filter));

        screen.findViewById(R.id.tv_Filter).performClick();
        // The popup is fetched again because the second Filter tap opens a new window.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_Reset).performClick();
        popup.findViewById(R.id.tv_Filter).performClick();
        // Reset then apply returns to the plain instock=none request, and the label drops its
        // count.
        await("no filter", results, search("keyword=a&size=20&from=0&instock=none"));
        assertEquals("Filter", text(screen, R.id.tv_Filter));
    }

    @Test
    public void countsAreAllReleasesOnCalendarAndInStockOnShop() {
        BaseActivity release = (BaseActivity) Host.launch().openTab(0);
        View screen = openSearch(release).getView();
        ((EditText) screen.findViewById(R.id.edit_text_search)).setText("nike");
        // The Release count comes from the size=100, instock=none answer, and the Shop count from
        // the size=20, instock=any answer, for the same keyword.
        String all = String.valueOf(search("keyword=nike&size=100&from=0&instock=none").size());
        JsonArray inStock = search("keyword=nike&size=20&from=0&instock=any");
        Host.idleUntil("both counts", () -> all.equals(text(screen, R.id.tv_result_count))
                && String.valueOf(inStock.size()).equals(text(screen, R.id.tv_result_count_Shop)));
        // The stub's two answers must differ in size, or this test could not tell the two counts
        // apart.
        assertFalse(all.equals(String.valueOf(inStock.size())));
        // Switches the search screen to its Shop side before opening the Shop results.
        screen.findViewById(R.id.tv_Shop).performClick();
        screen.findViewById(R.id.ll_Result_Shop).performClick();
        await("shop results", screen.findViewById(R.id.list_search_Shop), inStock);
    }

    // ---------------------------------------------------------------- the price guide

    /** Whether the price list shows {@code items}: title, market price and percent change. */
    private static boolean showsPrices(RecyclerView list, JsonArray items) {
        if (count(list) != items.size()) {
            return false;
        }
        List<String> rows = Host.rows(list);
        for (int i = 0; i < items.size(); i++) {
            JsonObject item = items.get(i).getAsJsonObject();
            // With market_price 1234.5, percentage_change -3.456 and title "X", want is "$1,234.50
            // | -3.46% | X". Locale.US fixes the comma grouping and the dot decimal.
            String want = String.format(Locale.US, "$%,.2f | %,.2f%% | %s", item.get("market_price").getAsDouble(),
                    item.get("percentage_change").getAsDouble(), item.get("title").getAsString());
            if (!rows.get(i).contains(want)) {
                return false;
            }
        }
        return true;
    }

    private static RecyclerView priceList(BaseActivity price) {
        // The list is looked up on the current fragment each time, so it returns a different view
        // once the price search screen replaces the guide.
        return price.getFragmentBase().getView().findViewById(R.id.list_upcoming);
    }

    @Test
    public void priceTabListsLoadsMoreSearchesAndOpensTheChart() {
        // Tab index 3 is expected to hold the PriceGuideFragment.
        BaseActivity price = (BaseActivity) Host.launch().openTab(3);
        Host.idleUntil("price tab", () -> price.getFragmentBase() instanceof PriceGuideFragment);
        RecyclerView list = priceList(price);
        JsonArray all = data("POST", "/app/api/v3/release/priceguide?page=1");
        Host.idleUntil("price page 1", () -> showsPrices(list, all));
        scrollToEnd(list);
        all.addAll(data("POST", "/app/api/v3/release/priceguide?page=2"));
        Host.idleUntil("price pages 1 and 2", () -> showsPrices(list, all));

        price.getFragmentBase().getView().findViewById(R.id.ll_search).performClick();
        // Waits for the search screen by noticing that priceList no longer returns the guide's
        // original list.
        Host.idleUntil("price search", () -> priceList(price) != list);
        ((EditText) price.getFragmentBase().getView().findViewById(R.id.edit_text_search)).setText("jordan 4");
        // The space in the keys parameter appears as %20 in the request path.
        JsonArray found = data("POST", "/app/api/v3/release/priceguide?page=1&keys=jordan%204");
        Host.idleUntil("price search results", () -> showsPrices(priceList(price), found));
        // The search must have narrowed the list below the two loaded guide pages.
        assertTrue(found.size() < all.size());

        JsonObject item = found.get(0).getAsJsonObject();
        opensDetails(price, priceList(price), 0, item);
        View details = price.getFragmentBase().getView();
        // The opened details screen must show its chart, with the market value formatted like the
        // list, e.g. 1234.5 as "$1,234.50".
        Host.idleUntil("chart", () -> details.findViewById(R.id.ll_chart).isShown());
        assertEquals(String.format(Locale.US, "$%,.2f", item.get("market_price").getAsDouble()),
                text(details, R.id.tvMarketValue));
    }

    @Test
    public void priceListEndsWhereTheServerAnswersNoMore() {
        BaseActivity price = (BaseActivity) Host.launch().openTab(3);
        Host.idleUntil("price tab", () -> price.getFragmentBase() instanceof PriceGuideFragment);
        RecyclerView list = priceList(price);
        // The page-3 answer supplies both the expected final row count, total_events, and the
        // end-of-list message, error.
        JsonObject last = StubServer.json("POST", "/app/api/v3/release/priceguide?page=3");
        int total = last.get("total_events").getAsInt();
        // Page 1 must bring exactly 10 rows before scrolling.
        Host.idleUntil("price page 1", () -> count(list) == 10);
        scrollToEnd(list);
        Host.idleUntil("price page 2", () -> Host.rows(list).size() == total);
        scrollToEnd(list);
        // Scrolling past the last page must show the page-3 error text as the latest toast.
        Host.idleUntil("end of list", () -> last.get("error").getAsString().equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(total, count(list));
        // A further scroll at the end must not add rows.
        scrollToEnd(list);
        assertEquals(total, count(list));
    }

    @Test
    public void gridShowsAPriceOnlyWhenAllThreeRegionPricesAreSet() {
        BaseActivity shop = (BaseActivity) Host.launch().current();
        String date = "'event_date':'2026-05-01T00:00:00.000Z'";
        // Three items cover the price cases: all three regions set, canada 0, and no prices object
        // at all. Gson's fromJson reads the single-quoted JSON leniently.
        String json = "[{'id':1,'title':'All','prices':{'usa':120.4,'canada':129.6,'world':125}," + date + "},"
                + "{'id':2,'title':'No Canada','prices':{'usa':120,'canada':0,'world':125}," + date + "},"
                + "{'id':3,'title':'None'," + date + "}]";
        ArrayList<SearchResponseModel.Data> items = new Gson().fromJson(json,
                new TypeToken<ArrayList<SearchResponseModel.Data>>() { }.getType());
        RecyclerView grid = new RecyclerView(shop);
        grid.setLayoutManager(new GridLayoutManager(shop, 2));
        NewSearchFragment.GridAdapter adapter = new NewSearchFragment.GridAdapter(shop);
        // The adapter is filled through doRefresh before being attached to the grid.
        adapter.doRefresh(items, grid, 2);
        grid.setAdapter(adapter);
        // Only "All" gets a price: 120.4, 129.6 and 125 round to 120, 130 and 125, and the lowest
        // is 120.
        assertEquals(Arrays.asList("All | $120", "No Canada", "None"), Host.rows(grid));
    }
}
