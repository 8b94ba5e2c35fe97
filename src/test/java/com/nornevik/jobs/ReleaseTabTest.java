/*
 * Exercises the Release tab: the paged Upcoming and Past lists, pull-to-refresh, brand refine,
 * banners, best sellers, trending, news and sponsored rows. Expected rows are rebuilt from
 * StubServer answers for the same request paths, with rows() following the Upcoming row format,
 * and compared with Host.rows of the list on screen. Every test starts with releaseTab(), which
 * launches, opens tab 0 and waits until the Upcoming list has rows. Later steps wait with
 * Host.idleUntil or settle(), since answers need time to arrive after the clicks that ask for
 * them.
 */
package com.nornevik.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.nornevik.Host;
import com.nornevik.StubServer;
import com.nornevik.android.BannerCollectionFragment;
import com.nornevik.android.R;
import com.nornevik.fragments.NewsDetailsFragment;
import com.nornevik.fragments.PopularEventFragment;
import com.nornevik.fragments.RefineBrandsFragment;
import com.nornevik.fragments.ReleaseFragment;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.NewsWebViewActivity;
import com.nornevik.ui.SocialLikeFollowActivity;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/** The Release tab's lists, refine, best sellers, banners, trending, news and sponsored rows. */
@RunWith(RobolectricTestRunner.class)
public class ReleaseTabTest {

    @Before
    public void server() {
        StubServer.reset();
    }

    /** The server's release list of {@code eventType} (and any further params), page {@code page}. */
    private static JsonArray releases(String eventType, int page) {
        // eventType is joined in as is, so it can carry extra params such as
        // "upcoming&type=1,2,3"; ads=1 is always sent.
        return StubServer.json("POST", "/kofapp/api/v3/release/list?ads=1&event_type=" + eventType + "&page=" + page)
                .getAsJsonArray("data");
    }

    /** The rows UpcomingListAdapter shows for {@code pages}: title, date, and the lowest price when every region has one. */
    private static List<String> rows(JsonArray... pages) throws Exception {
        // Each row is "TITLE | MMM. dd, yyyy", upper-cased, from event_date parsed as MM/dd/yyyy,
        // with the price part added only when needed.
        List<String> rows = new ArrayList<>();
        for (JsonArray page : pages) {
            for (JsonElement e : page) {
                JsonObject r = e.getAsJsonObject();
                String row = r.get("title").getAsString().toUpperCase() + " | " + new SimpleDateFormat("MMM. dd, yyyy")
                        .format(new SimpleDateFormat("MM/dd/yyyy").parse(r.get("event_date").getAsString())).toUpperCase();
                JsonObject p = r.getAsJsonObject("prices");
                // Int minimum of the three regions; with 210, 0 and 199, low is 0 and the row has
                // no price part.
                int low = Math.min(p.get("usa").getAsInt(), Math.min(p.get("canada").getAsInt(), p.get("world").getAsInt()));
                rows.add(low > 0 ? row + " | Buy Now from $" + low : row);
            }
        }
        return rows;
    }

    /** Launches the app and opens the Release tab, its upcoming list loaded. */
    private static ReleaseFragment releaseTab() {
        BaseActivity release = (BaseActivity) Host.launch().openTab(0);
        // The Release tab's fragment, holding the Upcoming, Past and news page fragments.
        ReleaseFragment tab = (ReleaseFragment) release.getFragmentBase();
        Host.idleUntil("upcoming rows", () -> count(list(tab.upcomingFragment)) > 0);
        return tab;
    }

    private static RecyclerView list(androidx.fragment.app.Fragment page) {
        // Null until the page fragment has a view, which count() treats as no rows.
        return page.getView() == null ? null : page.getView().findViewById(R.id.list_upcoming);
    }

    private static int count(RecyclerView list) {
        // A missing list or adapter counts as 0, so waits can poll before the list exists.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Scrolls {@code list} to its last row, as a user's fling to the end does. */
    private static void scrollToEnd(RecyclerView list) {
        // Jumps to the last row and then scrolls 10 px more; the paging tests expect this to ask
        // for the next page.
        list.scrollToPosition(count(list) - 1);
        list.scrollBy(0, 10);
    }

    /** Lets two seconds pass on the clock, and one in the real world for answers to come. */
    private static void settle() throws InterruptedException {
        // Ten rounds: 200 ms of looper time and 100 ms of real sleep each, two seconds and one
        // second in all.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The title of the release whose details {@code screen} shows. */
    private static String detailsTitle(BaseActivity screen) {
        return text(ReleaseDetailsTest.shown(screen).getView(), R.id.txtShoesName);
    }

    private static void back(BaseActivity screen, ReleaseFragment tab) {
        // Back must return the Release tab fragment with a view before the caller reads it.
        screen.onBackPressed();
        Host.idleUntil("the Release tab", () -> screen.getFragmentBase() == tab && tab.getView() != null);
    }

    @Test
    public void upcomingListPagesAndRefreshes() throws Exception {
        ReleaseFragment tab = releaseTab();
        RecyclerView list = list(tab.upcomingFragment);
        // The first page of upcoming releases.
        assertEquals(rows(releases("upcoming", 1)), Host.rows(list));
        ImageView image = list.getChildAt(0).findViewById(R.id.imgShoePreview);
        Host.idleUntil("a release image", () -> image.getDrawable() != null);

        scrollToEnd(list);
        // Pages hold 11 rows, so two pages give 22.
        Host.idleUntil("page 2", () -> count(list) == 22);
        assertEquals(rows(releases("upcoming", 1), releases("upcoming", 2)), Host.rows(list));

        // SwipeRefreshLayout keeps its listener in the private field mListener; reading it by
        // reflection triggers a refresh without a gesture.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(
                tab.upcomingFragment.getView().findViewById(R.id.swipeRefreshLayout), "mListener");
        pull.onRefresh();
        // Refresh starts over at page 1 only: 11 rows.
        Host.idleUntil("page 1 again", () -> count(list) == 11);
        assertEquals(rows(releases("upcoming", 1)), Host.rows(list));
    }

    @Test
    public void pastListShowsThePastReleases() throws Exception {
        ReleaseFragment tab = releaseTab();
        // btnRecent switches to the Past list.
        tab.getView().findViewById(R.id.btnRecent).performClick();
        Host.idleUntil("past rows", () -> count(list(tab.pastFragment)) > 0);
        assertEquals(rows(releases("past", 1)), Host.rows(list(tab.pastFragment)));
    }

    @Test
    public void pagingStopsAtTheLastPage() throws Exception {
        RecyclerView list = list(releaseTab().upcomingFragment);
        scrollToEnd(list);
        Host.idleUntil("page 2", () -> count(list) == 22);
        scrollToEnd(list);
        // Page 3 adds 3 rows (25 - 22), fewer than a full page, so it is the last.
        Host.idleUntil("page 3", () -> count(list) == 25);
        List<String> all = rows(releases("upcoming", 1), releases("upcoming", 2), releases("upcoming", 3));
        assertEquals(all, Host.rows(list));

        // Scrolling past the last page again; settle gives any request time to come back, and the
        // rows must stay the same.
        scrollToEnd(list);
        settle();
        assertEquals(all, Host.rows(list));
    }

    /** Opens the refine screen from the Release tab's icon; answers its brand list, loaded. */
    private static ListView openRefine(ReleaseFragment tab) {
        BaseActivity release = (BaseActivity) tab.getActivity();
        // img_setting is the refine icon on the tab.
        tab.getView().findViewById(R.id.img_setting).performClick();
        Host.idleUntil("the refine screen", () -> release.getFragmentBase() instanceof RefineBrandsFragment);
        ListView brands = release.getFragmentBase().getView().findViewById(R.id.listViewRefineOptions);
        Host.idleUntil("the brands", () -> brands.getAdapter() != null);
        // Laying out the list makes it create child views, which brands() reads through
        // getChildAt.
        Host.layout(brands);
        return brands;
    }

    /** The brand names the refine list shows, its "All" header first; taps those in {@code tap}. */
    private static List<String> brands(ListView brands, String... tap) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read; child 0 is the "All" header, and i is passed as both
        // position and id.
        for (int i = 0; i < brands.getChildCount(); i++) {
            names.add(text(brands.getChildAt(i), R.id.txtRefineOption));
            // A name in tap is clicked when its row is reached, once for each row with that name.
            if (List.of(tap).contains(names.get(i))) {
                brands.performItemClick(brands.getChildAt(i), i, i);
            }
        }
        return names;
    }

    /** Taps the refine button, which goes back to the Release tab. */
    private static void refine(ReleaseFragment tab) {
        BaseActivity release = (BaseActivity) tab.getActivity();
        release.getFragmentBase().getView().findViewById(R.id.btnRefine).performClick();
        Host.idleUntil("the Release tab", () -> release.getFragmentBase() == tab && tab.getView() != null);
    }

    private static int refineIcon(ReleaseFragment tab) {
        return shadowOf(((ImageView) tab.getView().findViewById(R.id.img_setting)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void refineByBrandReloadsTheUpcomingListFiltered() throws Exception {
        ReleaseFragment tab = releaseTab();
        // The plain refine icon shows while no filter is set.
        assertEquals(R.drawable.ic_btn_refine, refineIcon(tab));
        ListView brands = openRefine(tab);
        List<String> names = new ArrayList<>(List.of("All"));
        // The expected names are "All" then each brand_name from the types answer, in order.
        for (JsonElement b : StubServer.json("POST", "/app/api/v3/release/types").getAsJsonArray("data")) {
            names.add(b.getAsJsonObject().get("brand_name").getAsString());
        }
        assertEquals(names, brands(brands, "Jordan", "Nike", "Adidas"));
        refine(tab);

        RecyclerView list = list(tab.upcomingFragment);
        // Choosing Jordan, Nike and Adidas is expected to request type=1,2,3.
        List<String> page1 = rows(releases("upcoming&type=1,2,3", 1));
        Host.idleUntil("the filtered list", () -> Host.rows(list).equals(page1));
        // The icon switches to its selected drawable once a filter is active.
        assertEquals(R.drawable.icon_refine_selected, refineIcon(tab));
        List<String> both = rows(releases("upcoming&type=1,2,3", 1), releases("upcoming&type=1,2,3", 2));
        scrollToEnd(list);
        // Filtered paging must reach the size of both filtered pages.
        Host.idleUntil("filtered page 2", () -> count(list) == both.size());
        assertEquals(both, Host.rows(list));
    }

    @Test
    public void aPastFilterThatMatchesNothingEmptiesThePastList() throws Exception {
        ReleaseFragment tab = releaseTab();
        tab.getView().findViewById(R.id.btnRecent).performClick();
        Host.idleUntil("past rows", () -> count(list(tab.pastFragment)) > 0);
        // The server has no past releases of type 5, checked before refining.
        assertEquals(0, releases("past&type=5", 1).size());

        ListView brands = openRefine(tab);
        // The toggle on the refine screen must be checked when it opens from the Past list.
        assertTrue(((ToggleButton) ((BaseActivity) tab.getActivity()).getFragmentBase().getView().findViewById(R.id.toggle)).isChecked());
        brands(brands, "Reebok");
        refine(tab);
        // Also waits for the progress bar to be gone, so an empty list means the answer came, not
        // that it is still loading.
        Host.idleUntil("the empty answer", () -> tab.pastFragment.getView() != null && count(list(tab.pastFragment)) == 0
                && tab.pastFragment.getView().findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // The pager stays on item 2, the Past list's page.
        assertEquals(2, ((ViewPager) tab.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void bestSellersAndBannersOpenTheirReleaseOrCollection() {
        ReleaseFragment tab = releaseTab();
        BaseActivity release = (BaseActivity) tab.getActivity();
        ViewPager slider = tab.getView().findViewById(R.id.view_pager_image);
        JsonArray banners = StubServer.json("GET", "/?app_id=YOUR_APP_ID&active=true").getAsJsonArray("data");
        Host.idleUntil("banners", () -> slider.getAdapter() != null);
        assertEquals(banners.size(), slider.getAdapter().getCount());
        JsonObject first = banners.get(0).getAsJsonObject();
        JsonObject second = banners.get(1).getAsJsonObject();
        // Banner type 1 opens the release named by direction_id; type 2 opens a collection.
        assertEquals(1, first.get("type").getAsInt());
        assertEquals(2, second.get("type").getAsInt());
        // instantiateItem builds the banner pages directly, so both can be clicked without
        // swiping; these views are kept and reused after going back.
        View releaseBanner = ((View) slider.getAdapter().instantiateItem(slider, 0)).findViewById(R.id.image);
        View collectionBanner = ((View) slider.getAdapter().instantiateItem(slider, 1)).findViewById(R.id.image);

        releaseBanner.performClick();
        assertEquals(ReleaseDetailsTest.view(first.get("direction_id").getAsInt())
                .getAsJsonObject("data").get("title").getAsString().toUpperCase(), detailsTitle(release));
        PagerAdapter loaded = slider.getAdapter();
        back(release, tab);
        // Going back reloads the banners into a new adapter, so the wait is for one other than the
        // adapter before.
        Host.idleUntil("banners again", () -> slider.getAdapter() != loaded);
        assertEquals(banners.size(), slider.getAdapter().getCount());

        collectionBanner.performClick();
        Host.idleUntil("the collection", () -> release.getFragmentBase() instanceof BannerCollectionFragment);
        RecyclerView grid = release.getFragmentBase().getView().findViewById(R.id.grid_shop);
        // The collection's items come from the shop endpoint keyed by the banner's direction_id.
        JsonArray items = StubServer.json("POST", "/kofapp/api/v3/release/shop?collection_id="
                + second.get("direction_id").getAsString()).getAsJsonArray("data");
        Host.idleUntil("collection items", () -> count(grid) == items.size());
        List<String> shown = Host.rows(grid);
        for (int i = 0; i < items.size(); i++) {
            // Each row must contain its item's title, index by index.
            assertTrue(shown.get(i), shown.get(i).contains(items.get(i).getAsJsonObject().get("title").getAsString()));
        }
        back(release, tab);

        RecyclerView strip = tab.getView().findViewById(R.id.rv_bestsellers);
        JsonArray best = StubServer.json("POST", "/kofapp/api/v3/release/bestseller").getAsJsonArray("data");
        Host.idleUntil("best sellers", () -> count(strip) == best.size());
        // Creates and binds a holder for row 2 directly, so the row can be clicked without
        // scrolling the strip.
        RecyclerView.ViewHolder row = strip.getAdapter().createViewHolder(strip, 0);
        strip.getAdapter().bindViewHolder(row, 2);
        row.itemView.performClick();
        assertEquals(best.get(2).getAsJsonObject().get("title").getAsString().toUpperCase(), detailsTitle(release));
    }

    @Test
    public void trendingListsEachPeriodsPopularReleases() {
        ReleaseFragment tab = releaseTab();
        BaseActivity release = (BaseActivity) tab.getActivity();
        tab.getView().findViewById(R.id.btnTrending).performClick();
        List<ListView> pages = new ArrayList<>();
        // One PopularEventFragment per period, matched by its "type" argument.
        String[] periods = {"all", "week", "month", "year", "upcoming"};
        Host.idleUntil("the five trending lists", () -> {
            // Cleared on each poll so a partial try leaves no duplicates; pages follow the order
            // of periods.
            pages.clear();
            for (String period : periods) {
                for (androidx.fragment.app.Fragment f : release.getFragmentBase().getChildFragmentManager().getFragments()) {
                    if (f instanceof PopularEventFragment && period.equals(f.getArguments().getString("type"))
                            && ((ListView) f.getView().findViewById(R.id.list_upcoming)).getAdapter() != null) {
                        pages.add(f.getView().findViewById(R.id.list_upcoming));
                    }
                }
            }
            return pages.size() == periods.length;
        });
        for (int p = 0; p < periods.length; p++) {
            JsonArray popular = StubServer.json("GET", "/app/api/v3/release/popular/" + periods[p]).getAsJsonArray("data");
            ListView list = pages.get(p);
            assertEquals(periods[p], popular.size(), list.getAdapter().getCount());
            for (int i = 0; i < popular.size(); i++) {
                assertEquals(popular.get(i).getAsJsonObject().get("title").getAsString().toUpperCase(),
                        text(list.getAdapter().getView(i, null, list), R.id.txtTitleShoes));
            }
        }
        ListView week = pages.get(1);
        // Taps row 1 of the week list; a fresh row is built again to read its title.
        week.getAdapter().getView(1, null, week).findViewById(R.id.mainLayout).performClick();
        assertEquals(text(week.getAdapter().getView(1, null, week), R.id.txtTitleShoes), detailsTitle(release));
    }

    @Test
    public void newsListsTheFeedAndSharesAnArticle() throws Exception {
        ReleaseFragment tab = releaseTab();
        BaseActivity release = (BaseActivity) tab.getActivity();
        tab.getView().findViewById(R.id.btn_news).performClick();
        RecyclerView list = list(tab.newsListFragment);
        Host.idleUntil("news rows", () -> count(list) > 0);
        // The news feed is XML; each item element is one row, in feed order.
        NodeList items = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(StubServer.call("GET", "/Nornevik")))).getElementsByTagName("item");
        List<String> rows = Host.rows(list);
        assertEquals(items.getLength(), rows.size());
        for (int i = 0; i < rows.size(); i++) {
            String title = ((Element) items.item(i)).getElementsByTagName("title").item(0).getTextContent();
            // Rows read "title | N days ago", with days, hrs or minutes in singular or plural.
            assertTrue(rows.get(i), rows.get(i).matches(java.util.regex.Pattern.quote(title) + " \\| \\d+ (days?|hrs?|minutes?) ago"));
        }
        ImageView thumbnail = list.getChildAt(0).findViewById(R.id.imgShoePreview);
        Host.idleUntil("a thumbnail", () -> thumbnail.getDrawable() != null);

        Element item = (Element) items.item(0);
        String title = item.getElementsByTagName("title").item(0).getTextContent();
        Host.clickRow(list, title);
        Host.idleUntil("the article", () -> release.getFragmentBase() instanceof NewsDetailsFragment);
        View article = release.getFragmentBase().getView();
        assertEquals(title, text(article, R.id.txt_title_shoes));
        // The article body from content:encoded is loaded through loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) article.findViewById(R.id.wv_news)).getLastLoadDataWithBaseURL().data
                .contains(item.getElementsByTagName("content:encoded").item(0).getTextContent()));

        Host.forgetStarted();
        article.findViewById(R.id.btn_share).performClick();
        Intent chooser = Host.started("the share sheet");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Two spaces come before the made link, which is the last space-separated word.
        assertTrue(text, text.matches(Pattern.quote(title + " via @nornevik #KoFapp  ")
                + "http://app\\.sneakerhub\\.example/l/\\d+"));

        // Launching the shared link must open NewsWebViewActivity, which loads the item's link.
        Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(text.substring(text.lastIndexOf(' ') + 1))));
        Intent page = Host.started("the article's page");
        assertEquals(NewsWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(item.getElementsByTagName("link").item(0).getTextContent(), shadowOf((WebView) Robolectric
                .buildActivity(NewsWebViewActivity.class, page).setup().get().findViewById(R.id.wv_news)).getLastLoadedUrl());
    }

    @Test
    public void sponsoredRowsOpenTheirLinkInTheAppOrTheBrowser() {
        ReleaseFragment tab = releaseTab();
        RecyclerView list = list(tab.upcomingFragment);
        // Row 3 of pages 1 and 2 are sponsored; is_external 0 opens in the app and 1 in the
        // browser.
        JsonObject inApp = releases("upcoming", 1).get(3).getAsJsonObject();
        JsonObject external = releases("upcoming", 2).get(3).getAsJsonObject();
        assertEquals(0, inApp.get("is_external").getAsInt());
        assertEquals(1, external.get("is_external").getAsInt());

        // Rows show titles upper-cased, so the click looks for that form.
        Host.clickRow(list, inApp.get("title").getAsString().toUpperCase());
        Intent open = Host.started("the sponsored page");
        assertEquals(SocialLikeFollowActivity.class.getName(), open.getComponent().getClassName());
        // The in-app sponsored page loads kof_link in its web view and shows the plain title.
        SocialLikeFollowActivity page = Robolectric.buildActivity(SocialLikeFollowActivity.class, open).setup().get();
        assertEquals(inApp.get("kof_link").getAsString(),
                shadowOf((WebView) page.findViewById(R.id.webViewSocialMedia)).getLastLoadedUrl());
        assertEquals(inApp.get("title").getAsString(), text(page.getWindow().getDecorView(), R.id.txtTitleSocialMediaName));

        scrollToEnd(list);
        // At least 22, as the check only needs page 2 present.
        Host.idleUntil("page 2", () -> count(list) >= 22);
        Host.clickRow(list, external.get("title").getAsString().toUpperCase());
        Intent browse = Host.started("the browser");
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The browser intent is ACTION_VIEW with kof_link as its data.
        assertEquals(Uri.parse(external.get("kof_link").getAsString()), browse.getData());
    }
}
