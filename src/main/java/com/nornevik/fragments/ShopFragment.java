/*
 * Shows a product feed in a two-column paged grid and, once the search box is touched, switches to
 * a search mode with Calendar and Shop result tabs, trending lists, result counts, chip and popup
 * filters, and an auto-advancing banner. The main feed comes back through apiResponse with code
 * 11. Every other request is an AsyncHttpClient GET whose inner handler class parses the JSON with
 * Gson into a list. Each list has its own page, load-more and loading state, but the sort, gender
 * and size fields are shared, so the chip bar, the popup and FilterData must keep them and the
 * isFilter flags in step.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nornevik.adapter.ShopProductListAdapter;
import com.nornevik.adapter.SizeStaticAdapter;
import com.nornevik.android.BannerCollectionFragment;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.ImageSliderModel;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.model.ShopModel;
import com.nornevik.ui.ShopActivity;
import com.nornevik.utills.GlobalUrl;
import com.nornevik.utills.ItemOffsetDecoration;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main feed arrives through the OnApiResponse callbacks. The banner, search, trending, count
 * and filter requests each report to their own AsyncHttpResponseHandler inner class, and those
 * classes change this fragment's views and fields directly from their callbacks.
 */
public class ShopFragment extends FragmentBase<ShopActivity> implements OnApiResponse {


    private String TAG = ShopFragment.class.getName();
    private View view;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressWheel progressWheel;
    private ShopProductListAdapter mAdapter;
    /**
     * Backing list of the main grid. The load-more listener appends a null entry to mark the
     * loading row, and removeLoading later takes it off again.
     */
    private ArrayList<ShopModel.Data> allShopList = new ArrayList<>();
    /**
     * True while a next page is being fetched, so that the response appends to allShopList instead
     * of clearing it and rebuilding the adapter.
     */
    private boolean isLoadMore = false;
    /**
     * Main feed page. It starts at 1 on the shop endpoint and at 0 on the filter endpoint, where
     * it is sent as from. Each load-more adds 1, and a failed load-more in endFailedRequest takes
     * the 1 back.
     */
    private int pageNo = 1;
    /**
     * Total from the last main-feed response: totalEvents from the shop endpoint and total from
     * the filter endpoint. Load-more only runs while this is at least the number of loaded
     * entries.
     */
    private int totalCount = 0;
    /**
     * Set while a main-feed request is in flight so the load-more listener does not start a second
     * one; the responses and endFailedRequest clear it.
     */
    private boolean isLoading = false;
    private GridLayoutManager mLayoutManager;
    private EditText et_search;
    private LinearLayout llNoResult;
    /**
     * Text last seen by the TextWatcher. Tab switches, refreshes, load-more, chip actions and the
     * filter popup all reuse it as the keyword for both result tabs.
     */
    private String searchKeyWord = "";
    private TextView tvCancel;
    private TextView tvFilter;
    private ImageView ivClear;
    /**
     * Sent as the Type value of each search analytics event; no shown code changes it.
     */
    private String EVENT_TYPE = "Upcoming";
    /**
     * Client of the most recently started request. Each request method creates a new client and
     * stores it here, so afterTextChanged can only cancel requests started on the client held at
     * that moment.
     */
    private AsyncHttpClient client;
    /**
     * Set when a trending row opens a detail screen, so that onResume reopens the keyboard instead
     * of resetting the search panels.
     */
    private boolean isTrending = false;
    private RelativeLayout main_content;
    private LinearLayout ll_Tab;
    private LinearLayout ll_CalendarTab;
    private LinearLayout ll_ShopTab;
    private TextView tv_Calendar;
    private TextView tv_Shop;
    private HorizontalScrollView horizontal_Scroll;
    private LinearLayout ll_Gender;


    // ---- Calendar Tab For Search Result ---//

    private RecyclerView list_trending_Calendar;
    private LinearLayout ll_Result_Calendar;
    private TextView tvSearchName_Calendar;
    private TextView tvResultCount_Calendar;
    private LinearLayout ll_Trending_Calendar;
    /**
     * Calendar results page, sent as the from parameter. searchInitLoading and every new query or
     * filter put it back to 0, and each load-more adds 1.
     */
    private int sPageNo_Calendar = 0;
    private GridLayoutManager mSearchLayoutManager_Calendar;
    /**
     * True while a Calendar load-more is pending, so the next Calendar response appends instead of
     * replacing the list.
     */
    private boolean sIsLoadMore_Calendar = false;
    /**
     * Total from the last Calendar response. Load-more continues while it is at least the number
     * of loaded Calendar entries.
     */
    private int sTotalCount_Calendar = 0;
    /**
     * Blocks a second Calendar load-more while one is pending. It is set before tab fetches and
     * load-more, and cleared by the Calendar response handlers on success.
     */
    private boolean sIsLoading_Calendar = false;
    private SwipeRefreshLayout searchSwipeRefreshLayout_Calendar;
    private RecyclerView mSearchRecyclerView_Calendar;
    private GridAdapter mSearchAdapter_Calendar;
    /**
     * Created in onCreateView before any handler can write to it. Null entries in it are load-more
     * placeholders.
     */
    private ArrayList<SearchResponseModel.Data> allSearchList_Calendar;
    private TrendingAdapter trendingAdapter_Calendar;
    /**
     * Calendar trending items. The trending handler clears and refills this same list object on
     * each usable response.
     */
    private ArrayList<SearchResponseModel.Data> trendingList_Calendar = new ArrayList<>();


    // ---- Shop Tab For Search Result ---//

    private RecyclerView list_trending;
    private LinearLayout ll_Result_Shop;
    private TextView tvSearchName_Shop;
    private TextView tvResultCount_Shop;

    /**
     * Shop paging state, mirroring the Calendar fields: the page sent as from, the append flag,
     * the reported total and the in-flight guard.
     */
    private int sPageNo_Shop = 0;
    private GridLayoutManager mSearchLayoutManager_Shop;
    private boolean sIsLoadMore_Shop = false;
    private int sTotalCount_Shop = 0;
    private boolean sIsLoading_Shop = false;
    private LinearLayout ll_Trending_Shop;
    private LinearLayout ll_Recent;
    private RecyclerView listRecent;
    private SwipeRefreshLayout searchSwipeRefreshLayout_Shop;
    private RecyclerView mSearchRecyclerView_Shop;
    private GridAdapter mSearchAdapter_Shop;
    private ArrayList<SearchResponseModel.Data> allSearchList_Shop;
    private TrendingAdapter trendingAdapter;
    private ArrayList<SearchResponseModel.Data> trendingList = new ArrayList<>();
    private TextView tab_Upcoming;
    private TextView tab_Past;
    private TextView tab_Men;
    private TextView tab_Women;
    private TextView tab_Youth;
    private CoordinatorLayout coordinate_main_calendar;
    private CoordinatorLayout coordinate_main_shop;
    /**
     * Sort field and direction sent to the filter endpoint. Upcoming sends event_date with desc
     * and Past sends it with asc; the price chips send price with asc or desc; both are empty when
     * no sort is chosen.
     */
    private String sortBy = "";
    private String sortOrder = "";
    private TextView tv_Upcoming;
    private TextView tv_Past;
    private TextView tv_Men;
    private TextView tv_Women;
    private TextView tv_Youth;
    /**
     * When true, refresh and load-more of the main grid go to the filter endpoint instead of the
     * shop endpoint. The _Calendar and _Shop flags do the same for the two result tabs.
     */
    private boolean isFilter = false;
    private boolean isFilter_Calendar = false;
    private boolean isFilter_Shop = false;
    private TextView tab_LowPrice;
    private TextView tab_HighPrice;
    private RecyclerView rcv_Size;
    /**
     * Whether the popup's size grid is open. The arrow toggles it, and a chosen size opens it when
     * the popup is shown.
     */
    private boolean isExpand = false;
    private boolean isTabLowerPrice = false;
    private boolean isTabHigherPrice = false;
    private CoordinatorLayout coordinate_main;
    // --- Banner ---//
    private ArrayList<ImageSliderModel.Data> ImagesArray = new ArrayList<ImageSliderModel.Data>();
    private ViewPager view_pager_image, view_pager_image_calendar, view_pager_image_shop;
    /**
     * One handler carries the auto-advance runnables of all three pagers, so onDestroy can drop
     * every one of them with a single call.
     */
    private final Handler sliderHandler = new Handler();
    private int currentPage = 0;
    /**
     * Size labels for the popup's size grid, running from 1 to 15.5 in half steps (30 entries).
     * The chosen label is sent as style_size.
     */
    private String[] strings = {"1", "1.5", "2", "2.5", "3", "3.5", "4", "4.5", "5", "5.5", "6", "6.5", "7", "7.5", "8", "8.5", "9", "9.5", "10", "10.5","11","11.5","12","12.5","13","13.5","14","14.5","15","15.5"};
    private SizeStaticAdapter adapter;
    /**
     * Index of the chosen size in strings, or -1 for none. It is passed to SizeStaticAdapter to
     * mark the selection, and it decides whether the size grid opens expanded.
     */
    private int position = -1;
    /**
     * Which result tab is showing: Calendar when isCalendarTab is set, Shop when isShopTab is set,
     * and the main feed when both are false, as after cancelSearch. The chip handlers treat
     * anything but Calendar as Shop.
     */
    private boolean isCalendarTab = false, isShopTab = false;
    /**
     * Toggle states of the chips. A tap on a chip whose flag is already set takes the unselect
     * path instead.
     */
    private boolean isUpcoming = false, isPast = false, isMen = false, isWomen = false, isYouth = false;
    /**
     * Gender sent as style_gender: men, women, youth, or empty for none.
     */
    private String style_Gender = "";
    private String style_Size = "";
    /**
     * Each is 0 or 1 and tells whether a sort, a gender or a size is applied. Their sum is the
     * number in the Filter label; for example, a sort plus a size gives Filter (2).
     */
    private int event,gender,size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept and returned again when the view is recreated. This avoids
        // adding listeners twice and keeps the lists, filters and banner instead of fetching them
        // again.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.activity_shop, container, false);

        try {
            main_content = (RelativeLayout) view.findViewById(R.id.main_content);
            mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
            mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
            progressWheel = (ProgressWheel) view.findViewById(io.branch.referral.R.id.progressBar);
            et_search = (EditText) view.findViewById(R.id.edit_text_search);
            llNoResult = (LinearLayout) view.findViewById(R.id.ll_no_result);

            tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
            tvFilter = (TextView) view.findViewById(R.id.tv_Filter);
            ivClear = (ImageView) view.findViewById(R.id.clearSearch);
            ll_Tab = (LinearLayout) view.findViewById(R.id.ll_Tab);
            ll_CalendarTab = (LinearLayout) view.findViewById(R.id.ll_CalendarTab);
            ll_ShopTab = (LinearLayout) view.findViewById(R.id.ll_ShopTab);
            tv_Calendar = (TextView) view.findViewById(R.id.tv_Calendar);
            tv_Shop = (TextView) view.findViewById(R.id.tv_Shop);
            horizontal_Scroll = (HorizontalScrollView) view.findViewById(R.id.horizontal_Scroll);
            ll_Gender = (LinearLayout) view.findViewById(R.id.ll_Gender);
            tv_Upcoming = (TextView) view.findViewById(R.id.tv_Upcoming);
            tv_Past = (TextView) view.findViewById(R.id.tv_Past);
            tv_Men = (TextView) view.findViewById(R.id.tv_Men);
            tv_Women = (TextView) view.findViewById(R.id.tv_Women);
            tv_Youth = (TextView) view.findViewById(R.id.tv_Youth);

            //  ------------ Calendar Tab --------------   //
            ll_Result_Calendar = (LinearLayout) view.findViewById(R.id.ll_Result);
            // The Calendar tab uses the layout's unsuffixed ids and the Shop tab uses the _Shop
            // ones.
            tvSearchName_Calendar = (TextView) view.findViewById(R.id.tv_search_name);
            tvResultCount_Calendar = (TextView) view.findViewById(R.id.tv_result_count);
            ll_Trending_Calendar = (LinearLayout) view.findViewById(R.id.ll_Trending);
            list_trending_Calendar = (RecyclerView) view.findViewById(R.id.list_trending);
            searchSwipeRefreshLayout_Calendar = (SwipeRefreshLayout) view.findViewById(R.id.searchSwipeRefreshLayout);
            mSearchRecyclerView_Calendar = (RecyclerView) view.findViewById(R.id.list_search);

            //  ------------ Shop Tab --------------   //
            ll_Result_Shop = (LinearLayout) view.findViewById(R.id.ll_Result_Shop);
            tvSearchName_Shop = (TextView) view.findViewById(R.id.tv_search_name_Shop);
            tvResultCount_Shop = (TextView) view.findViewById(R.id.tv_result_count_Shop);
            ll_Recent = (LinearLayout) view.findViewById(R.id.ll_Recent_Shop);
            listRecent = (RecyclerView) view.findViewById(R.id.list_recent_Shop);
            ll_Trending_Shop = (LinearLayout) view.findViewById(R.id.ll_Trending_Shop);
            list_trending = (RecyclerView) view.findViewById(R.id.list_trending_Shop);
            searchSwipeRefreshLayout_Shop = (SwipeRefreshLayout) view.findViewById(R.id.searchSwipeRefreshLayout_Shop);
            mSearchRecyclerView_Shop = (RecyclerView) view.findViewById(R.id.list_search_Shop);


            // The main feed and both result grids each have their own banner pager inside their
            // own CoordinatorLayout. searchEnable and cancelSearch swap these containers, and the
            // banner request started next needs all three pagers found.
            coordinate_main = (CoordinatorLayout) view.findViewById(R.id.coordinate_main);
            view_pager_image = (ViewPager) view.findViewById(R.id.view_pager_image);
            coordinate_main_calendar = (CoordinatorLayout) view.findViewById(R.id.coordinate_main_calendar);
            view_pager_image_calendar = (ViewPager) view.findViewById(R.id.view_pager_image_calendar);
            coordinate_main_shop = (CoordinatorLayout) view.findViewById(R.id.coordinate_main_shop);
            view_pager_image_shop = (ViewPager) view.findViewById(R.id.view_pager_image_shop);

            // ---- Handling Banner Loading ... ---//
            setImageSlider();

            // ---- Handling Top Tab
            tv_Calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching to Calendar clears every chip and popup filter, then loads
                    // Calendar results for the current keyword from page 0.
                    setTab(tv_Calendar);
                    ll_CalendarTab.setVisibility(View.VISIBLE);
                    ll_ShopTab.setVisibility(View.GONE);
                    isCalendarTab = true;
                    isShopTab = false;
                    removeStyleTab_Type();
                    // Set before the fetch so the load-more listener cannot fire while this first
                    // page is pending.
                    sIsLoading_Calendar = true;
                    getSearchFeed_Calendar(searchKeyWord);
                    // While the no-result panel is up, the trending and result rows of both tabs
                    // stay hidden, so only that panel shows.
                    if (llNoResult.getVisibility() == View.VISIBLE) {
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }
            });

            // Same as the Calendar tab, but shows the Shop panel and loads Shop results.
            tv_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTab(tv_Shop);
                    ll_CalendarTab.setVisibility(View.GONE);
                    ll_ShopTab.setVisibility(View.VISIBLE);
                    isCalendarTab = false;
                    isShopTab = true;
                    removeStyleTab_Type();
                    sIsLoading_Shop = true;
                    getSearchFeed_Shop(searchKeyWord);
                    if (llNoResult.getVisibility() == View.VISIBLE) {
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }
            });

            // ----- Handling Gender + Event Type Tab --//

            setStyleTab_Listener();
            // These lists must exist before any search handler runs, because the handlers clear
            // and append to them without checking for null.
            allSearchList_Shop = new ArrayList<>();
            allSearchList_Calendar = new ArrayList<>();
            // The main feed starts at page 1 on the shop endpoint.
            pageNo = 1;
            isLoadMore = false;
            // Both result tabs start from page 0 with no append pending.
            searchInitLoading();

            mRecyclerView.setHasFixedSize(false);
            // Two-column grid. setLayoutSpan below decides which items take one column and which
            // take both.
            mLayoutManager = new GridLayoutManager(activity, 2);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // One decoration instance is reused for this grid, both trending lists and both result
            // grids, so they all get the same spacing.
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.searchgridspcing);
            mRecyclerView.addItemDecoration(itemDecoration);

            // Must come after setLayoutManager, because it installs the span lookup on
            // mLayoutManager.
            setLayoutSpan();
            // First page of the main feed; the answer comes back through apiResponse.
            getShopFeed();

            // --- Trending Calendar Feed --//
            getTrendingFeed_Calendar("");
            // With an empty keyword each tab gets its default trending items, five per tab; the
            // Calendar request was started on the line above.
            getTrendingFeed_Shop("");

            // Pull-to-refresh drops the whole list and detaches the adapter, so the response
            // builds a fresh one. With a filter active the filter endpoint is asked again from 0;
            // otherwise the shop endpoint restarts at page 1.
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                allShopList.clear();
                isLoadMore = false;
                isLoading = true;
                if (allShopList != null) {
                    allShopList.clear();
                    mRecyclerView.setAdapter(null);
                }
                if (!isFilter) {
                    pageNo = 1;
                    isFilter = false;
                    getShopFeed();
                } else {
                    pageNo = 0;
                    getFilterFeed();
                }
            });

            // --- TRENDING --- //
            list_trending.setNestedScrollingEnabled(false);
            // Trending lists have nested scrolling turned off so they scroll with their parent,
            // and they show one item per row.
            list_trending.setLayoutManager(new LinearLayoutManager(activity));
            list_trending.addItemDecoration(itemDecoration);

            mSearchLayoutManager_Shop = new GridLayoutManager(activity, 2);
            mSearchRecyclerView_Shop.setLayoutManager(mSearchLayoutManager_Shop);
            mSearchRecyclerView_Shop.addItemDecoration(itemDecoration);

            mSearchLayoutManager_Calendar = new GridLayoutManager(activity, 2);
            mSearchRecyclerView_Calendar.setLayoutManager(mSearchLayoutManager_Calendar);
            mSearchRecyclerView_Calendar.addItemDecoration(itemDecoration);

            list_trending_Calendar.setNestedScrollingEnabled(false);
            list_trending_Calendar.setLayoutManager(new LinearLayoutManager(getActivity()));
            list_trending_Calendar.addItemDecoration(itemDecoration);


            // ---- SHOP SPANNED COUNT ----//
            mSearchLayoutManager_Shop.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Result items (type 1) fill one of the two columns, and the loading row (type
                    // 2) spans the full width. Type 0 only comes from an empty list, for which no
                    // position is laid out.
                    switch (mSearchAdapter_Shop.getItemViewType(i)) {
                        case 1:
                            return 1;
                        case 2:
                            return mSearchLayoutManager_Shop.getSpanCount();
                        default:
                            return -1;
                    }
                }
            });

            // Shop refresh. Clearing the list and nulling mSearchAdapter_Shop makes the next
            // response build a new GridAdapter. Both branches restart at page 0, and an active
            // filter keeps its sort, gender and size.
            searchSwipeRefreshLayout_Shop.setOnRefreshListener(() -> {
                sIsLoadMore_Shop = false;
                sIsLoading_Shop = true;
                if (allSearchList_Shop != null) {
                    allSearchList_Shop.clear();
                    mSearchAdapter_Shop = null;
                    mSearchRecyclerView_Shop.setAdapter(null);
                }
                if (!isFilter_Shop) {
                    sPageNo_Shop = 0;
                    isFilter_Shop = false;
                    getSearchFeed_Shop(searchKeyWord);
                } else {
                    sPageNo_Shop = 0;
                    getFilterFeed_Shop();
                }
            });


            // ---- CALENDAR SPANNED COUNT ----//
            mSearchLayoutManager_Calendar.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Same span rule for the Calendar results.
                    switch (mSearchAdapter_Calendar.getItemViewType(i)) {
                        case 1:
                            return 1;
                        case 2:
                            return mSearchLayoutManager_Calendar.getSpanCount();
                        default:
                            return -1;
                    }
                }
            });

            // Calendar refresh, working the same way as the Shop refresh above.
            searchSwipeRefreshLayout_Calendar.setOnRefreshListener(() -> {

                sIsLoadMore_Calendar = false;
                sIsLoading_Calendar = true;
                if (allSearchList_Calendar != null) {
                    allSearchList_Calendar.clear();
                    mSearchAdapter_Calendar = null;
                    mSearchRecyclerView_Calendar.setAdapter(null);
                }
                if (!isFilter_Calendar) {
                    sPageNo_Calendar = 0;
                    isFilter_Calendar = false;
                    getSearchFeed_Calendar(searchKeyWord);
                } else {
                    sPageNo_Calendar = 0;
                    getFilterFeed_Calendar();
                }
            });

            //---  Handling Search
            et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
            // The field stays non-focusable until touched, so the keyboard only opens after the
            // touch listener has switched the screen into search mode.
            et_search.setFocusable(false);
            et_search.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {

                    // Returning false lets the EditText handle the touch itself, so the cursor and
                    // keyboard still respond.
                    searchEnable();
                    return false;
                }
            });

            // Tapping the Shop result row leaves typing mode and shows the Shop result grid with
            // the chip bar.
            ll_Result_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideSoftKeyboard(getActivity());
                    et_search.setFocusable(false);
                    tvCancel.setVisibility(View.GONE);
                    tvFilter.setVisibility(View.VISIBLE);
                    ll_Tab.setVisibility(View.GONE);
                    ll_Trending_Shop.setVisibility(View.GONE);
                    ll_Result_Shop.setVisibility(View.GONE);
                    ll_Gender.setVisibility(View.VISIBLE);
                    coordinate_main_shop.setVisibility(View.VISIBLE);

                }
            });

            // Tapping the Calendar result row does the same for the Calendar result grid.
            ll_Result_Calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Utils.hideSoftKeyboard(getActivity());
                    et_search.setFocusable(false);
                    tvCancel.setVisibility(View.GONE);
                    tvFilter.setVisibility(View.VISIBLE);
                    ll_Tab.setVisibility(View.GONE);
                    ll_Trending_Calendar.setVisibility(View.GONE);
                    ll_Result_Calendar.setVisibility(View.GONE);
                    ll_Gender.setVisibility(View.VISIBLE);
                    coordinate_main_calendar.setVisibility(View.VISIBLE);

                }
            });

            // Cancel leaves search mode and returns to the main feed.
            tvCancel.setOnClickListener(view -> {
                cancelSearch();
            });

            // The text watcher drives the search: every change cancels pending requests, logs an
            // analytics event and, for non-empty text, fetches counts and trending for the
            // keyword.
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // As soon as the text becomes empty, the Shop results are dropped and the
                    // clear icon is hidden.
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        if (allSearchList_Shop != null) {
                            allSearchList_Shop.clear();
                            mSearchRecyclerView_Shop.setAdapter(null);
                            ivClear.setVisibility(View.GONE);
                        } else if (allSearchList_Calendar != null) {
                            allSearchList_Calendar.clear();
                            mSearchRecyclerView_Calendar.setAdapter(null);
                            ivClear.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.e(TAG, "SEARCH WORD-" + s.toString());
                    // Requests still pending on the current client are cancelled so that their
                    // results do not arrive after this change's.
                    if (client != null) {
                        client.cancelAllRequests(true);
                    }
                    searchKeyWord = s.toString();

                    // One analytics search event is sent per text change, carrying the current
                    // keyword and EVENT_TYPE.
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("Keyword", searchKeyWord);
                    eventValue.put("Type", EVENT_TYPE);
                    AppsFlyerLib.getInstance().trackEvent(getActivity(), AFInAppEventType.SEARCH, eventValue);

                    // Non-empty text resets both tabs to page 0, empties the Shop list, and shows
                    // both tabs' result and trending rows with the typed text.
                    if (s.length() >= 1) {

                        ivClear.setVisibility(View.VISIBLE);
                        llNoResult.setVisibility(View.GONE);
                        searchInitLoading();
                        if (allSearchList_Shop != null) {
                            allSearchList_Shop.clear();
                            mSearchRecyclerView_Shop.setAdapter(null);
                        } else if (allSearchList_Calendar != null) {
                            allSearchList_Calendar.clear();
                            mSearchRecyclerView_Calendar.setAdapter(null);
                        }
                        ll_Result_Shop.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.VISIBLE);
                        ll_Result_Calendar.setVisibility(View.VISIBLE);
                        ll_Trending_Calendar.setVisibility(View.VISIBLE);
                        tvSearchName_Shop.setText(et_search.getText().toString());
                        tvSearchName_Calendar.setText(et_search.getText().toString());

                        // Counts are fetched only while the field is focusable. searchEnable and
                        // the empty-text branch turn focusability on; Done, the result rows and
                        // cancelSearch turn it off. Each count call also refreshes that tab's
                        // trending list, and the filters are reset.
                        if (et_search.isFocusable()) {
                            getResultCount_Shop(s.toString());
                            getResultCount_Calendar(s.toString());
                            removeStyleTab_Type();
                        }
                    } else {

                        // With the text empty, the field is made focusable and focused again and
                        // both result rows are hidden.
                        et_search.setCursorVisible(true);
                        et_search.setFocusableInTouchMode(true);
                        et_search.requestFocus();
                        et_search.setFocusable(true);
                        ll_Result_Shop.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);

                    }

                }
            });

            et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // When the field gains focus with no keyword, the result rows stay hidden
                    // because there is no count to show.
                    if (hasFocus) {
                        if (searchKeyWord.length() <= 0) {
                            ll_Result_Shop.setVisibility(View.GONE);
                            ll_Result_Calendar.setVisibility(View.GONE);
                        }
                    }
                }
            });

            et_search.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    // Done with a keyword switches both tabs from the typing view to their result
                    // grids; with an empty keyword it only closes the keyboard.
                    if (searchKeyWord.length() > 0) {

                        // --- For Shop Tab --//
                        tvCancel.setVisibility(View.GONE);
                        tvFilter.setVisibility(View.VISIBLE);
                        ll_Tab.setVisibility(View.GONE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                        coordinate_main_shop.setVisibility(View.VISIBLE);

                        // --- For Calendar Tab --//
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                        ll_Gender.setVisibility(View.VISIBLE);
                        coordinate_main_calendar.setVisibility(View.VISIBLE);

                    }

                    Utils.hideSoftKeyboard(getActivity());
                    // Dropping focusability here stops afterTextChanged from requesting counts
                    // until the field is touched again.
                    et_search.setFocusable(false);
                }
                // Returning false leaves the default handling of the action in place.
                return false;
            });

            // ---- FILTER POPUP ----//
            tvFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilterPopup();
                }
            });

            ivClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // setText fires the TextWatcher's empty branch, which clears the Shop results;
                    // searchEnable then returns to the typing view.
                    ivClear.setVisibility(View.GONE);
                    et_search.setText("");
                    searchEnable();
                    // If the last search showed the no-result panel, the default trending lists
                    // are requested again and their rows are shown.
                    if (llNoResult.getVisibility() == View.VISIBLE) {
                        getTrendingFeed_Calendar("");
                        getTrendingFeed_Shop("");
                        llNoResult.setVisibility(View.GONE);
                        ll_Trending_Calendar.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.VISIBLE);
                    }
                }
            });

        } catch (Exception ex) {
            // Any exception while wiring the view is printed, and the partly set-up view is still
            // returned.
            ex.printStackTrace();
        }
        return view;
    }


    //--- Image Slider ---//
    private void setImageSlider() {

        // Without a connection the banner is not requested, and the pagers keep the visibility the
        // layout gave them.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        client = new AsyncHttpClient();
        // 30000 ms, so a stalled request fails after 30 seconds. The other requests use the same
        // timeout.
        client.setTimeout(30000);

        Log.e(TAG, "BANNER IMAGE URL ---> " + "http://banner.example/?app_id=YOUR_APP_ID&active=true");
        // GetImages fills ImagesArray and then starts the auto slider.
        client.get(activity, "http://banner.example/?app_id=YOUR_APP_ID&active=true", new GetImages());
    }

    // --- Auto Image Slider ---//
    private void loadAutoImageSlider() {

        // One adapter instance serves all three pagers. Each pager asks it for its own page views,
        // and all of them read the same ImagesArray.
        SlidingImage_Adapter adapter = new SlidingImage_Adapter(getActivity(), ImagesArray);

        // ---- For Main Feed --//
        view_pager_image.setAdapter(adapter);

        // Each setHandler call posts its own runnable, so after this method three runnables
        // advance the three pagers independently.
        setHandler(view_pager_image);

        // ---- For Calendar --//
        view_pager_image_calendar.setAdapter(adapter);
        setHandler(view_pager_image_calendar);

        // ---- For Shop --//
        view_pager_image_shop.setAdapter(adapter);
        setHandler(view_pager_image_shop);

    }

    private void setHandler(ViewPager viewPager) {
        // Each pager gets its own runnable on the shared sliderHandler, which onDestroy clears. The
        // runnable advances one page every PERIOD_MS and posts itself again, so the first move
        // happens after 4000 ms and the next ones every 4000 ms after that.
        final Handler handler = sliderHandler;
        final long DELAY_MS = 4000;//delay in milliseconds before task is to be executed
        final long PERIOD_MS = 4000;
        final Runnable runnable = new Runnable() {
            public void run() {
                // ViewPager clamps an index past the end to the last page. With 3 images the pager
                // goes 0, 1, 2 and then stays on 2 while the runnable keeps reposting itself.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                handler.postDelayed(this, PERIOD_MS);
            }
        };
        handler.postDelayed(runnable, DELAY_MS);
    }

    // --- Handling Tab Event ---//

    private void setStyleTab_Listener() {
        // Upcoming sorts by event date descending and Past ascending. event_Selected clears the
        // event state first, so at most one event chip is on.
        tv_Upcoming.setOnClickListener(view -> {
            if (!isUpcoming) {
                event_Selected(tv_Upcoming, "desc");
                isUpcoming = true;
            } else {
                event_UnSelected(tv_Upcoming);
            }
        });

        tv_Past.setOnClickListener(view -> {
            if (!isPast) {
                event_Selected(tv_Past, "asc");
                isPast = true;
            } else {
                event_UnSelected(tv_Past);
            }
        });

        // The gender chips work the same way: selecting one clears the others, and tapping the
        // active one removes the gender.
        tv_Men.setOnClickListener(view -> {
            if (!isMen) {
                gender_Selected(tv_Men, "men");
                isMen = true;
            } else {
                gender_UnSelected(tv_Men);
            }
        });

        tv_Women.setOnClickListener(view -> {
            if (!isWomen) {
                gender_Selected(tv_Women, "women");
                isWomen = true;
            } else {
                gender_UnSelected(tv_Women);
            }
        });

        tv_Youth.setOnClickListener(view -> {
            if (!isYouth) {
                gender_Selected(tv_Youth, "youth");
                isYouth = true;
            } else {
                gender_UnSelected(tv_Youth);
            }
        });

    }

    /**
     * Resets both top tabs to black text with no background, then highlights the given one.
     */
    private void setTab(TextView textview) {

        tv_Calendar.setBackgroundResource(0);
        tv_Calendar.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Shop.setBackgroundResource(0);
        tv_Shop.setTextColor(ContextCompat.getColor(activity, R.color.black));
        textview.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        textview.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));

    }

    /**
     * Callers set the counters before calling, so the label already counts this selection; for
     * example, event 1, gender 1 and size 0 give Filter (2). Unlike inactive_EventTypeTab, it
     * writes the number even when the sum is 0.
     */
    private void setEventTypeTab(TextView textView) {
        int filter = event + gender + size;
        tvFilter.setText(String.format("Filter (%d)", filter));
        tv_Upcoming.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Upcoming.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tv_Past.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Past.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    private void setGenderTypeTab(TextView textView) {
        int filter = event + gender + size;
        tvFilter.setText(String.format("Filter (%d)", filter));
        tv_Men.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Men.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tv_Women.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Women.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tv_Youth.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Youth.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Highlights one chip without resetting the others or the Filter label.
     */
    private void active_EventTypeTab(TextView textView) {
        textView.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Used for chips in both the bar and the popup. The label shows a count only when it is above
     * 0, so clearing the last choice turns it back into plain Filter.
     */
    private void inactive_EventTypeTab(TextView textView) {
        int filter = event + gender + size;
        if (filter > 0) {
            tvFilter.setText(String.format("Filter (%d)", filter));
        } else {
            tvFilter.setText("Filter");
        }
        textView.setTextColor(ContextCompat.getColor(activity, R.color.black));
        textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
    }

    /**
     * Resets paging, every filter field and flag, the size choice and the chip colours, and
     * scrolls the chip bar back to its start. The counters are zeroed before the
     * inactive_EventTypeTab calls, so the label they write ends as plain Filter.
     */
    private void removeStyleTab_Type() {
        searchInitLoading();
        tvFilter.setText("Filter");
        isFilter = false;
        isFilter_Calendar = false;
        isFilter_Shop = false;
        empty_Gender();
        empty_EventType();
        size = 0;
        style_Size = "";
        position = -1;
        horizontal_Scroll.fullScroll(HorizontalScrollView.FOCUS_LEFT);

        inactive_EventTypeTab(tv_Upcoming);
        inactive_EventTypeTab(tv_Past);
        inactive_EventTypeTab(tv_Men);
        inactive_EventTypeTab(tv_Women);
        inactive_EventTypeTab(tv_Youth);
    }

    /**
     * Empties the event state before setting event to 1, because setEventTypeTab reads the
     * counters for the label. Any tab other than Calendar, including the main-feed state, filters
     * the Shop results from page 0.
     */
    private void event_Selected(TextView textview, String order) {
        empty_EventType();
        event = 1;
        setEventTypeTab(textview);
        sortBy = "event_date";
        sortOrder = order;
        progressWheel.setVisibility(View.VISIBLE);
        if (isCalendarTab) {
            sPageNo_Calendar = 0;
            sIsLoadMore_Calendar = false;
            isFilter_Calendar = true;
            getFilterFeed_Calendar();
            // The result grid is hidden until the filter response handler makes it visible again.
            searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
        } else {
            sPageNo_Shop = 0;
            sIsLoadMore_Shop = false;
            isFilter_Shop = true;
            getFilterFeed_Shop();
            searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);
        }
    }

    /**
     * Removing the event sort keeps filtering while a gender is still chosen. Otherwise the tab
     * falls back to a plain keyword search, with paging reset by searchInitLoading.
     */
    private void event_UnSelected(TextView textview) {
        empty_EventType();
        inactive_EventTypeTab(textview);
        searchInitLoading();
        progressWheel.setVisibility(View.VISIBLE);
        if (isCalendarTab) {
            isFilter_Calendar = false;
            if (style_Gender.isEmpty()) {
                getSearchFeed_Calendar(searchKeyWord);
            } else {
                isFilter_Calendar = true;
                getFilterFeed_Calendar();
            }
        } else {
            isFilter_Shop = false;
            if (style_Gender.isEmpty()) {
                getSearchFeed_Shop(searchKeyWord);
            } else {
                isFilter_Shop = true;
                getFilterFeed_Shop();
            }
        }
    }

    /**
     * The parameter shadows the gender counter, hence this.gender. style_Gender holds the text
     * value that is sent to the server.
     */
    private void gender_Selected(TextView textview, String gender) {
        empty_Gender();
        this.gender = 1;
        setGenderTypeTab(textview);
        style_Gender = gender;
        progressWheel.setVisibility(View.VISIBLE);
        if (isCalendarTab) {
            sPageNo_Calendar = 0;
            sIsLoadMore_Calendar = false;
            isFilter_Calendar = true;
            getFilterFeed_Calendar();
            searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
        } else {
            sPageNo_Shop = 0;
            sIsLoadMore_Shop = false;
            isFilter_Shop = true;
            getFilterFeed_Shop();
            searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);

        }
    }

    /**
     * Mirror of event_UnSelected: filtering continues only while a sort is still set.
     */
    private void gender_UnSelected(TextView textview) {
        empty_Gender();
        inactive_EventTypeTab(textview);
        searchInitLoading();
        progressWheel.setVisibility(View.VISIBLE);
        if (isCalendarTab) {
            isFilter_Calendar = false;
            if (sortBy.isEmpty()) {
                getSearchFeed_Calendar(searchKeyWord);
            } else {
                isFilter_Calendar = true;
                getFilterFeed_Calendar();
            }
        } else {
            isFilter_Shop = false;
            if (sortBy.isEmpty()) {
                getSearchFeed_Shop(searchKeyWord);
            } else {
                isFilter_Shop = true;
                getFilterFeed_Shop();
            }
        }
    }

    /**
     * Clears the gender selection and its counter but not the chip colours, which the callers set.
     */
    private void empty_Gender() {
        isMen = false;
        isWomen = false;
        isYouth = false;
        style_Gender = "";
        gender = 0;
    }

    /**
     * Clears the sort fields and the event counter. A price sort chosen in the popup is cleared
     * here too, since it uses the same fields.
     */
    private void empty_EventType() {
        isUpcoming = false;
        isPast = false;
        sortBy = "";
        sortOrder = "";
        event = 0;
    }

    /**
     * Same span rule as the result grids, applied to the main grid's adapter: type 1 takes one
     * column and type 2 takes the full row.
     */
    public void setLayoutSpan() {
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                switch (mAdapter.getItemViewType(i)) {
                    case 1:
                        return 1;
                    case 2:
                        return mLayoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });
    }

    //--- GetFilterFeed ---//
    private void getFilterFeed() {
        // Main-feed filter request. Unset choices are sent as empty strings, the page size is
        // fixed at 20, and the current pageNo is sent as from.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyword", searchKeyWord);
        params.put("size", "20");
        params.put("from", pageNo);
        params.put("instock", "any");
        params.put("trending", "false");
        params.put("sortby", sortBy);
        params.put("sortorder", sortOrder);
        params.put("style_gender", style_Gender);
        params.put("style_size", style_Size);

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        Log.e("URL FILTER", "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search");
        Log.e("Params FILTER", params.toString());
        // GetFilterResponseHandler fills allShopList the same way apiResponse does.
        client.get(activity, "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search", params, new GetFilterResponseHandler());
    }

    /**
     * Without a connection, endFailedRequest clears the spinners and either rolls back a load-more
     * or hides the grid.
     */
    public void getShopFeed() {
        if (!isConnectingToInternet()) {
            endFailedRequest();
            return;
        }

        JSONObject jsonParams = new JSONObject();

        StringEntity entity = null;
        try {
            // org.json removes a key whose put value is null, so the request body carries no type
            // key.
            jsonParams.put("keys", "");
            jsonParams.put("page", pageNo);
            jsonParams.put("today", "");
            jsonParams.put("ads", "");
            jsonParams.put("event_type", "");
            jsonParams.put("type", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonParams.toString());
        try {
            entity = new StringEntity(jsonParams.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "http://app.example/app/api/v3/release/shop");
        // Code 11 sends the answer to the case 11 branch of apiResponse.
        getJsonData(this, 11, "http://app.example/app/api/v3/release/shop", entity);
    }

    @Override
    public void apiResponse(String responseData, int valueCode) {
        try {
            // Only code 11 is handled; any other code is ignored.
            switch (valueCode) {
                case 11:
                    if (responseData != null) {

                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                        Log.e(TAG, "UPCOMING DATA" + responseData);
                        try {
                            this.isLoading = false;
                            Gson gson = new Gson();
                            ShopModel module = gson.fromJson(responseData, ShopModel.class);

                            // On success the total is taken from totalEvents. A load-more response
                            // drops the placeholder and appends; otherwise the list is replaced
                            // and a new adapter is built.
                            if (module.success == 1) {
                                this.totalCount = module.totalEvents;
                                if (isLoadMore) {
                                    removeLoading();
                                    allShopList.addAll(module.data);
                                    mAdapter.setLoaded();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    allShopList.clear();
                                    allShopList.addAll(module.data);
                                    mAdapter = null;
                                    mRecyclerView.setAdapter(null);
                                    setShopAdapter();
                                }
                            } else {
                                // On a failed result the last entry is removed, which is the
                                // placeholder when a load-more was pending, and the server's error
                                // text is shown if there is one.
                                removeLoading();
                                if (!TextUtils.isEmpty(module.error)) {
                                    Toast.makeText(activity, module.error.toString(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The spinners are stopped even when parsing threw, because this runs outside
                    // the inner try.
                    progressWheel.setVisibility(View.GONE);
                    if ((mSwipeRefreshLayout != null)) {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setShopAdapter() {
        // An empty list hides the grid. Otherwise the adapter is created if missing, given the
        // list, attached if the grid has none, and given the load-more listener.
        if (allShopList != null && !allShopList.isEmpty()) {
            if (mAdapter == null) {
                mAdapter = new ShopProductListAdapter(getActivity());
            }

            mAdapter.doRefresh(allShopList, mRecyclerView);

            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            mAdapter.setOnLoadMoreListener(new ShopProductListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    if (!isLoading) {   // if not loading more items just proceed
                        if (totalCount >= allShopList.size()) {  // if total items count is greater then the currently loaded count only load more
                            // The null entry is the loading row, and isLoading then blocks further
                            // triggers until a response or endFailedRequest clears it. For
                            // example, with totalCount 45 and 40 entries loaded, 45 >= 40, so page
                            // 2 becomes 3.
                            allShopList.add(null);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            isLoading = true;
                            // The page only advances when the runnable runs, 500 ms later. The
                            // request then goes to whichever endpoint isFilter selects at that
                            // moment.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pageNo++;
                                    isLoadMore = true;
                                    if (!isFilter) {
                                        getShopFeed();
                                    } else {
                                        getFilterFeed();
                                    }
                                }
                            }, 500);
                        }
                    }
                }
            });
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Like setShopAdapter, except that attaching the adapter does not change the grid's
     * visibility.
     */
    public void setShopAdapter_Filter() {
        if (allShopList != null && !allShopList.isEmpty()) {
            if (mAdapter == null) {
                mAdapter = new ShopProductListAdapter(getActivity());
            }

            mAdapter.doRefresh(allShopList, mRecyclerView);

            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
            }
            mAdapter.setOnLoadMoreListener(new ShopProductListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {

                    if (!isLoading) {   // if not loading more items just proceed
                        if (totalCount >= allShopList.size()) {  // if total items count is greater then the currently loaded count only load more
                            allShopList.add(null);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            isLoading = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pageNo++;
                                    isLoadMore = true;
                                }
                            }, 500);
                        }
                    }
                }
            });
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestTimeout(int Value) {
        endFailedRequest();
    }

    @Override
    public void apiResponseError(int Value, int errorCode) {
        endFailedRequest();
    }

    /**
     * Shared by the offline case, timeouts and error responses.
     */
    private void endFailedRequest() {
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        // A failed load-more removes the placeholder and steps pageNo back, so the next attempt
        // asks for the same page again (3 becomes 2, then 3 on retry). setLoaded re-arms the
        // adapter. Any other failure hides the grid.
        if (isLoading && isLoadMore && mAdapter != null) {
            removeLoading();
            pageNo -= 1;
            mAdapter.setLoaded();
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        isLoading = false;
    }

    //--- Search Method ---//
    private void searchEnable() {
        // For Search
        et_search.setFocusableInTouchMode(true);
        // Enters the typing view: the main grid and both result grids are hidden, and the top
        // tabs, cancel button and trending rows are shown. The Shop tab shows unless Calendar was
        // last chosen.
        et_search.setFocusable(true);
        et_search.requestFocus();
        ll_Tab.setVisibility(View.VISIBLE);
        coordinate_main.setVisibility(View.GONE);
        tvCancel.setVisibility(View.VISIBLE);
        tvFilter.setVisibility(View.GONE);
        ll_Trending_Shop.setVisibility(View.VISIBLE);
        ll_Trending_Calendar.setVisibility(View.VISIBLE);
        ll_Gender.setVisibility(View.GONE);

        // --- Shop Tab --//
        coordinate_main_shop.setVisibility(View.GONE);

        // --- Calendar Tab --//
        coordinate_main_calendar.setVisibility(View.GONE);


        if (isCalendarTab) {
            ll_CalendarTab.setVisibility(View.VISIBLE);
            ll_ShopTab.setVisibility(View.GONE);
            isCalendarTab = true;
            isShopTab = false;
        } else {
            ll_CalendarTab.setVisibility(View.GONE);
            ll_ShopTab.setVisibility(View.VISIBLE);
            isCalendarTab = false;
            isShopTab = true;
        }

        // --- Result Count -- //

        if (TextUtils.isEmpty(et_search.getText().toString())) {
            // Result rows are shown only when there is text in the box.
            ll_Result_Shop.setVisibility(View.GONE);
            ll_Result_Calendar.setVisibility(View.GONE);
        } else {
            ll_Result_Shop.setVisibility(View.VISIBLE);
            ll_Result_Calendar.setVisibility(View.VISIBLE);
        }

        // The no-result panel overrides the rows shown above.
        if (llNoResult.getVisibility() == View.VISIBLE) {
            ll_Trending_Calendar.setVisibility(View.GONE);
            ll_Result_Calendar.setVisibility(View.GONE);
            ll_Trending_Shop.setVisibility(View.GONE);
            ll_Result_Shop.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves search mode for the main feed. Both tab flags become false, so later filter actions
     * apply to the main grid.
     */
    private void cancelSearch() {
        isTrending = false;
        isCalendarTab = false;
        isShopTab = false;
        isFilter_Calendar = false;
        isFilter_Shop = false;
        isFilter = false;
        Utils.hideSoftKeyboard(getActivity());
        tvCancel.setVisibility(View.GONE);
        tvFilter.setVisibility(View.VISIBLE);
        // setText runs the TextWatcher's empty branch first, which makes the field focusable and
        // focused. The setFocusable(false) on the next line has to come after it to undo that.
        et_search.setText("");
        et_search.setFocusable(false);
        ll_Tab.setVisibility(View.GONE);
        ll_CalendarTab.setVisibility(View.GONE);
        ll_ShopTab.setVisibility(View.GONE);
        coordinate_main.setVisibility(View.VISIBLE);
        ll_Gender.setVisibility(View.GONE);
        searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);
        searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
        llNoResult.setVisibility(View.GONE);

        // Reloads the default trending lists so the next search starts from them.
        getTrendingFeed_Calendar("");
        getTrendingFeed_Shop("");
    }


    @Override
    public void onResume() {
        super.onResume();
        // Coming back from a detail screen opened from a trending row reopens the keyboard and
        // leaves the panels as they were.
        if (isTrending) {
            Utils.showKeyboard(getActivity());
        } else {
            // Otherwise the typing rows are hidden and, if no Shop results are loaded, Shop
            // results are fetched again, filtered from page 0 when a Shop filter is active. On the
            // first display this asks for results with the empty keyword.
            ll_Result_Shop.setVisibility(View.GONE);
            ll_Trending_Shop.setVisibility(View.GONE);
            ll_Result_Calendar.setVisibility(View.GONE);
            ll_Trending_Calendar.setVisibility(View.GONE);
            if (allSearchList_Shop.isEmpty()) {
                if (!isFilter_Shop) {
                    getSearchFeed_Shop(searchKeyWord);
                } else {
                    sPageNo_Shop = 0;
                    getFilterFeed_Shop();
                }
            }

            // Re-highlights the chip bar from the saved sort and gender values.
            if (sortBy.equalsIgnoreCase("event_date")) {
                if (sortOrder.equalsIgnoreCase("desc")) {
                    setEventTypeTab(tv_Upcoming);
                } else if (sortOrder.equalsIgnoreCase("asc")) {
                    setEventTypeTab(tv_Past);
                }
            }

            if (style_Gender.equalsIgnoreCase("men")) {
                setGenderTypeTab(tv_Men);
            } else if (style_Gender.equalsIgnoreCase("women")) {
                setGenderTypeTab(tv_Women);
            } else if (style_Gender.equalsIgnoreCase("youth")) {
                setGenderTypeTab(tv_Youth);
            }
        }
    }

    // --- Resets paging state of both search result lists ----//
    public void searchInitLoading() {
        // The in-flight flags are not changed here.
        sPageNo_Shop = 0;
        sIsLoadMore_Shop = false;
        sPageNo_Calendar = 0;
        sIsLoadMore_Calendar = false;
    }

    //--- Filter Feed ---//

    private void getFilterFeed_Calendar() {
        // Calendar filter request with the shared sort, gender and size. Unlike the plain Calendar
        // search it sends instock=any, and it pages with sPageNo_Calendar.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyword", searchKeyWord);
        params.put("size", "20");
        params.put("from", sPageNo_Calendar);
        params.put("instock", "any");
        params.put("trending", "false");
        params.put("sortby", sortBy);
        params.put("sortorder", sortOrder);
        params.put("style_gender", style_Gender);
        params.put("style_size", style_Size);

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        Log.e("URL FILTER CALENDAR", "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search");
        Log.e("Params FILTER CALENDAR", params.toString());
        client.get(activity, "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search", params, new GetFilterResponseHandler_Calendar());
    }

    /**
     * The same filter request for the Shop tab, paged with sPageNo_Shop and answered by
     * GetFilterResponseHandler_shop.
     */
    private void getFilterFeed_Shop() {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyword", searchKeyWord);
        params.put("size", "20");
        params.put("from", sPageNo_Shop);
        params.put("instock", "any");
        params.put("trending", "false");
        params.put("sortby", sortBy);
        params.put("sortorder", sortOrder);
        params.put("style_gender", style_Gender);
        params.put("style_size", style_Size);

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        Log.e("URL FILTER SHOP", "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search");
        Log.e("Params FILTER SHOP", params.toString());
        client.get(activity, "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search", params, new GetFilterResponseHandler_shop());
    }

    //--- Filter Feed ---//

    //--- Gender Sorting ---//

    private void getGenderSorting_Calender(String gender) {
        // Gender-only request: trending is true and no sort or size is sent. The answer is shown
        // through setGenderSorting_Calendar.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyword", searchKeyWord);
        params.put("size", "20");
        params.put("from", sPageNo_Calendar);
        params.put("instock", "any");
        params.put("trending", "true");
        params.put("style_gender", gender);

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        Log.e("URL CALENDAR GENDER", "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search");
        Log.e("Params CALENDAR GENDER", params.toString());
        client.get(activity, "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search", params, new GetGenderResponseHandler_Calendar());
    }

    /**
     * Handles gender-only Calendar results. It hides the spinner and shows the result grid before
     * parsing.
     */
    public class GetGenderResponseHandler_Calendar extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                Log.e(TAG, "CALENDAR GENDER SORTING RESPONSE-" + new String(responseBody));
                sIsLoading_Calendar = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Calendar.setVisibility(View.VISIBLE);

                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                // A response counts as usable when success is 1 or when it carries any data.
                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = module.total;
                    List<SearchResponseModel.Data> list = module.data;

                    // Appends when a load-more was pending; otherwise it replaces the list and
                    // builds a new adapter.
                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                        allSearchList_Calendar.addAll(list);
                        mSearchAdapter_Calendar.setLoaded();
                        mSearchAdapter_Calendar.notifyDataSetChanged();
                    } else {
                        allSearchList_Calendar.clear();
                        allSearchList_Calendar.addAll(list);
                        mSearchAdapter_Calendar = null;
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        setGenderSorting_Calendar();
                    }

                } else {
                    // Otherwise the last entry is removed and, if nothing is left, the no-result
                    // panel replaces the Calendar result row.
                    removeLoading_Calendar();
                    if (allSearchList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "CALENDAR GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Shop counterpart of getGenderSorting_Calender, paged with the Shop page number.
     */
    private void getGenderSorting_Shop(String gender) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        RequestParams params = new RequestParams();
        params.put("keyword", searchKeyWord);
        params.put("size", "20");
        params.put("from", sPageNo_Shop);
        params.put("instock", "any");
        params.put("trending", "true");
        params.put("style_gender", gender);

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        Log.e("URL SHOP GENDER", "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search");
        Log.e("Params SHOP GENDER", params.toString());
        client.get(activity, "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search", params, new GetGenderResponseHandler_Shop());
    }

    public class GetGenderResponseHandler_Shop extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                Log.e(TAG, "SHOP GENDER SORTING RESPONSE-" + new String(responseBody));
                sIsLoading_Shop = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Shop.setVisibility(View.VISIBLE);

                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                // Same handling as the Calendar version, applied to the Shop list and adapter.
                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = module.total;
                    List<SearchResponseModel.Data> list = module.data;

                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                        allSearchList_Shop.addAll(list);
                        mSearchAdapter_Shop.setLoaded();
                        mSearchAdapter_Shop.notifyDataSetChanged();
                    } else {
                        allSearchList_Shop.clear();
                        allSearchList_Shop.addAll(list);
                        mSearchAdapter_Shop = null;
                        mSearchRecyclerView_Shop.setAdapter(null);
                        setGenderSorting_Shop();
                    }

                } else {
                    removeLoading_Shop();
                    if (allSearchList_Shop.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "SHOP GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    //--- Gender Sorting ---//

    //--- Trending Search Result  ---//
    private void getTrendingFeed_Calendar(String keyWord) {
        // Asks for 5 trending items from 0 with instock=none, the same stock value the plain
        // Calendar search uses. An empty keyword gives the default list.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        // The keyword is appended to the query exactly as typed.
        String URL = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search" + "?keyword=" + keyWord + "&size=5&from=0&instock=none&trending=true";
        Log.e(TAG, "CALENDAR TRENDING SEARCH URL ---> " + URL);
        client.get(activity, URL, new GetTrendingFeedResponseHandler_Calendar());
    }

    /**
     * Shop version of the trending request, sent with instock=any.
     */
    private void getTrendingFeed_Shop(String keyWord) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String URL = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search" + "?keyword=" + keyWord + "&size=5&from=0&instock=any&trending=true";
        Log.e(TAG, "SHOP TRENDING SEARCH URL ---> " + URL);
        client.get(activity, URL, new GetTrendingFeedResponseHandler_Shop());
    }

    public class GetTrendingFeedResponseHandler_Calendar extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                Log.e(TAG, "TRENDING CALENDAR SEARCH RESPONSE-" + new String(responseBody));

                Gson gson = new Gson();
                SearchResponseModel model = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                // A usable response replaces the contents of the trending list. The adapter is
                // dropped and detached so that setTrendingSearchAdapter_Calendar attaches a new
                // one.
                if (model.success == 1 || (model.data != null && model.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    List<SearchResponseModel.Data> list = model.data;
                    if (trendingList_Calendar != null) {
                        trendingList_Calendar.clear();
                        trendingAdapter_Calendar = null;
                    }
                    trendingList_Calendar.addAll(list);
                    trendingAdapter_Calendar = null;
                    list_trending_Calendar.setAdapter(null);

                    setTrendingSearchAdapter_Calendar();

                    Log.e("SIZE", " TRENDING CALENDAR ---> " + trendingList_Calendar.size());

                } else {

                    // With no data and no earlier trending items, the no-result panel replaces the
                    // trending and result rows.
                    if (trendingList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure stops the Calendar results' refresh indicator and logs the status code;
            // the trending list keeps its items.
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "TRENDING CALENDAR FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    public class GetTrendingFeedResponseHandler_Shop extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                Log.e(TAG, "TRENDING SHOP SEARCH RESPONSE-" + new String(responseBody));

                Gson gson = new Gson();
                SearchResponseModel model = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                // Same as the Calendar trending handler, applied to the Shop trending list.
                if (model.success == 1 || (model.data != null && model.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    List<SearchResponseModel.Data> list = model.data;
                    if (trendingList != null) {
                        trendingList.clear();
                        trendingAdapter = null;
                    }
                    trendingList.addAll(list);
                    trendingAdapter = null;
                    list_trending.setAdapter(null);
                    setTrendingSearchAdapter_Shop();

                    Log.e("SIZE", " TRENDING SHOP ---> " + trendingList.size());

                } else {

                    if (trendingList.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "TRENDING SHOP FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    // -- Calendar Trending Adapter ---//
    private void setTrendingSearchAdapter_Calendar() {
        // Does nothing for an empty list, so the row stays without the adapter its caller
        // detached.
        if (trendingList_Calendar != null) {
            if (!trendingList_Calendar.isEmpty()) {
                if (trendingAdapter_Calendar == null) {
                    trendingAdapter_Calendar = new TrendingAdapter(getActivity());
                }

                trendingAdapter_Calendar.doRefresh(trendingList_Calendar);
                // Attaches only when the list has no adapter; otherwise doRefresh alone redraws
                // it.
                if (list_trending_Calendar.getAdapter() == null) {
                    list_trending_Calendar.setAdapter(trendingAdapter_Calendar);
                }
            }
        }
    }

    // -- Shop Trending Adapter ---//
    public void setTrendingSearchAdapter_Shop() {
        // Shop version; it uses the trendingAdapter and list_trending fields.
        if (trendingList != null) {
            if (!trendingList.isEmpty()) {
                if (trendingAdapter == null) {
                    trendingAdapter = new TrendingAdapter(getActivity());
                }

                trendingAdapter.doRefresh(trendingList);
                if (list_trending.getAdapter() == null) {
                    list_trending.setAdapter(trendingAdapter);
                }
            }
        }
    }

    //--- Trending Search Result ---//


    //--- Results Count Search --//
    private void getResultCount_Calendar(String keyWord) {
        // Refreshes the Calendar trending list for the keyword, then requests a page only to read
        // its total. The trending request runs on the client created inside
        // getTrendingFeed_Calendar, and the field then points at the count request's client.
        if (!isConnectingToInternet()) {
            return;
        }

        getTrendingFeed_Calendar(keyWord);
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String URL = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search" + "?keyword=" + keyWord + "&size=20&from=1&instock=none";
        Log.e(TAG, "CALENDAR RESULT URL ---> " + URL);
        client.get(activity, URL, new GetResultCountFeedResponseHandler_Calendar());
    }

    public class GetResultCountFeedResponseHandler_Calendar extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                Log.e(TAG, "RESULT CALENDAR RESPONSE-" + new String(responseBody));
                sIsLoading_Calendar = false;
                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);
                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = module.total;
                    // The count is shown only for a positive total, a non-empty keyword and a
                    // result row that has not been hidden meanwhile. For example, a total of 134
                    // shows 134 and then loads Calendar results for the keyword from
                    // sPageNo_Calendar.
                    if (sTotalCount_Calendar > 0) {
                        if (!searchKeyWord.isEmpty()) {
                            // A row hidden after the request went out (by Done, cancel or cleared
                            // text) stays hidden when a late count arrives.
                            if (ll_Result_Calendar.getVisibility() != View.GONE) {
                                ll_Result_Calendar.setVisibility(View.VISIBLE);
                                tvResultCount_Calendar.setText(String.valueOf(sTotalCount_Calendar));
                                getSearchFeed_Calendar(searchKeyWord);
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "RESULT CALENDAR FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Shop version of the count request, sent with instock=any.
     */
    private void getResultCount_Shop(String keyWord) {
        if (!isConnectingToInternet()) {
            return;
        }

        getTrendingFeed_Shop(keyWord);
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String URL = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search" + "?keyword=" + keyWord + "&size=20&from=1&instock=any";
        Log.e(TAG, "SHOP RESULT URL ---> " + URL);
        client.get(activity, URL, new GetResultCountFeedResponseHandler_Shop());
    }

    public class GetResultCountFeedResponseHandler_Shop extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                sIsLoading_Shop = false;
                Log.e(TAG, "RESULT SHOP RESPONSE-" + new String(responseBody));

                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = module.total;
                    // Same rules as the Calendar count handler, applied to the Shop row and list.
                    if (sTotalCount_Shop > 0) {
                        if (!searchKeyWord.isEmpty()) {
                            if (ll_Result_Shop.getVisibility() != View.GONE) {
                                ll_Result_Shop.setVisibility(View.VISIBLE);
                                tvResultCount_Shop.setText(String.valueOf(sTotalCount_Shop));
                                getSearchFeed_Shop(searchKeyWord);
                            }
                        }
                    }
                }


            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "RESULT SHOP FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }
    //--- Results Count Search --//


    //--- Gender Sorting --//
    public void setGenderSorting_Calendar() {
        // Builds or refreshes the Calendar grid for gender-only results. Type 1 tells GridAdapter
        // to show release dates.
        if (allSearchList_Calendar != null) {
            if (!allSearchList_Calendar.isEmpty()) {
                if (mSearchAdapter_Calendar == null) {
                    mSearchAdapter_Calendar = new GridAdapter(getActivity());
                }

                mSearchAdapter_Calendar.doRefresh(allSearchList_Calendar, mSearchRecyclerView_Calendar, 1);

                if (mSearchRecyclerView_Calendar.getAdapter() == null) {
                    mSearchRecyclerView_Calendar.setAdapter(mSearchAdapter_Calendar);
                }

                mSearchAdapter_Calendar.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        if (!sIsLoading_Calendar) {   // if not loading more items just proceed
                            if (sTotalCount_Calendar >= allSearchList_Calendar.size()) {  // if total items count is greater then the currently loaded count only load more
                                // The null entry marks the loading row, which GridAdapter lays
                                // across the full width.
                                allSearchList_Calendar.add(null);
                                if (mSearchAdapter_Calendar != null) {
                                    mSearchAdapter_Calendar.notifyDataSetChanged();
                                }
                                sIsLoading_Calendar = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sPageNo_Calendar++;
                                        sIsLoadMore_Calendar = true;
                                    }
                                }, 500);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shop version; type 2 hides the dates.
     */
    public void setGenderSorting_Shop() {
        if (allSearchList_Shop != null) {
            if (!allSearchList_Shop.isEmpty()) {
                if (mSearchAdapter_Shop == null) {
                    mSearchAdapter_Shop = new GridAdapter(getActivity());
                }

                mSearchAdapter_Shop.doRefresh(allSearchList_Shop, mSearchRecyclerView_Shop, 2);

                if (mSearchRecyclerView_Shop.getAdapter() == null) {
                    mSearchRecyclerView_Shop.setAdapter(mSearchAdapter_Shop);
                }

                mSearchAdapter_Shop.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        if (!sIsLoading_Shop) {   // if not loading more items just proceed
                            if (sTotalCount_Shop >= allSearchList_Shop.size()) {  // if total items count is greater then the currently loaded count only load more
                                allSearchList_Shop.add(null);
                                if (mSearchAdapter_Shop != null) {
                                    mSearchAdapter_Shop.notifyDataSetChanged();
                                }
                                sIsLoading_Shop = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sPageNo_Shop++;
                                        sIsLoadMore_Shop = true;
                                    }
                                }, 500);
                            }
                        }
                    }
                });
            }
        }
    }
    //--- Gender Sorting --//

    //--- Search Result ---//
    private void getSearchFeed_Calendar(String keyWord) {
        // Offline, the spinner is hidden and pull-to-refresh on the Calendar results is disabled.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Calendar.setEnabled(false);
            return;
        }

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        // Plain search: 20 items from sPageNo_Calendar with instock=none. For example, page 2
        // gives from=2.
        String URL = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search" + "?keyword=" + keyWord + "&size=20&from=" + sPageNo_Calendar + "&instock=none";
        Log.e(TAG, "CALENDAR SEARCH URL ---> " + URL);
        client.get(activity, URL, new GetSearchFeedResponseHandler_Calendar());
    }

    /**
     * Handles plain Calendar search results, including the first page after a count and each
     * load-more page.
     */
    public class GetSearchFeedResponseHandler_Calendar extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                Log.e(TAG, "SEARCH CALENDAR RESPONSE-" + new String(responseBody));
                sIsLoading_Calendar = false;
                progressWheel.setVisibility(View.GONE);

                Gson gson = new Gson();
                SearchResponseModel model = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                // The response is used when success is 1 or it has data, and its total feeds the
                // load-more check.
                if (model.success == 1 || (model.data != null && model.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = model.total;
                    List<SearchResponseModel.Data> list = model.data;

                    // After a load-more, the placeholder is removed before the new items are
                    // appended, and setLoaded re-arms the scroll trigger.
                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                        allSearchList_Calendar.addAll(list);
                        mSearchAdapter_Calendar.setLoaded();
                        mSearchAdapter_Calendar.notifyDataSetChanged();
                    } else {
                        allSearchList_Calendar.clear();
                        allSearchList_Calendar.addAll(list);
                        mSearchAdapter_Calendar = null;
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        setSearchAdapter_Calendar();
                        // A success with no items still shows the no-result panel.
                        if (allSearchList_Calendar.isEmpty()) {
                            llNoResult.setVisibility(View.VISIBLE);
                            ll_Trending_Calendar.setVisibility(View.GONE);
                            ll_Result_Calendar.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // An unusable response removes the last entry (a pending placeholder) and
                    // shows the no-result panel if nothing is loaded.
                    removeLoading_Calendar();
                    if (allSearchList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "SEARCH CALENDAR FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Shop search, the same as the Calendar search but sent with instock=any.
     */
    private void getSearchFeed_Shop(String keyWord) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Shop.setEnabled(false);
            return;
        }

        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String URL = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search" + "?keyword=" + keyWord + "&size=20&from=" + sPageNo_Shop + "&instock=any";
        Log.e(TAG, "SHOP SEARCH URL ---> " + URL);
        client.get(activity, URL, new GetSearchFeedResponseHandler_Shop());
    }


    //--- Search Result ---//

    public class GetSearchFeedResponseHandler_Shop extends AsyncHttpResponseHandler {
        /**
         * Same handling as the Calendar search handler, applied to the Shop list, adapter and
         * rows.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                Log.e(TAG, "SEARCH SHOP RESPONSE-" + new String(responseBody));
                sIsLoading_Shop = false;
                progressWheel.setVisibility(View.GONE);

                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = module.total;
                    List<SearchResponseModel.Data> list = module.data;

                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                        allSearchList_Shop.addAll(list);
                        mSearchAdapter_Shop.setLoaded();
                        mSearchAdapter_Shop.notifyDataSetChanged();
                    } else {
                        allSearchList_Shop.clear();
                        allSearchList_Shop.addAll(list);
                        mSearchAdapter_Shop = null;
                        mSearchRecyclerView_Shop.setAdapter(null);
                        setSearchAdapter_Shop();
                        if (allSearchList_Shop.isEmpty()) {
                            llNoResult.setVisibility(View.VISIBLE);
                            ll_Trending_Shop.setVisibility(View.GONE);
                            ll_Result_Shop.setVisibility(View.GONE);
                        }
                    }

                } else {
                    removeLoading_Shop();
                    if (allSearchList_Shop.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "SEARCH SHOP FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }


    //--- Remove LoadMore Item ---//


    public void removeLoading() {
        // Removes whatever entry is last, so it relies on the load-more placeholder being there
        // when a page was pending. For example, with 20 items plus the placeholder, index 20 is
        // removed and the adapter is told item 20 went.
        if (allShopList != null && allShopList.size() > 0) {
            allShopList.remove(allShopList.size() - 1);
            mAdapter.notifyItemRemoved(allShopList.size());
            mAdapter.notifyItemRangeChanged(allShopList.size(), mAdapter.getItemCount());
        }
    }

    /**
     * Same removal for the Calendar results and their adapter.
     */
    public void removeLoading_Calendar() {
        if (allSearchList_Calendar != null && allSearchList_Calendar.size() > 0) {
            allSearchList_Calendar.remove(allSearchList_Calendar.size() - 1);
            mSearchAdapter_Calendar.notifyItemRemoved(allSearchList_Calendar.size());
            mSearchAdapter_Calendar.notifyItemRangeChanged(allSearchList_Calendar.size(), mSearchAdapter_Calendar.getItemCount());
        }
    }

    /**
     * Same removal for the Shop results and their adapter.
     */
    public void removeLoading_Shop() {
        if (allSearchList_Shop != null && allSearchList_Shop.size() > 0) {
            allSearchList_Shop.remove(allSearchList_Shop.size() - 1);
            mSearchAdapter_Shop.notifyItemRemoved(allSearchList_Shop.size());
            mSearchAdapter_Shop.notifyItemRangeChanged(allSearchList_Shop.size(), mSearchAdapter_Shop.getItemCount());
        }
    }

    //--- Remove LoadMore Item ---//

    //--- Search Result Adapter ---//
    public void setSearchAdapter_Shop() {

        // Builds or refreshes the Shop result grid (type 2, no dates) and installs the load-more
        // listener. That listener advances the page after 500 ms and refetches through the filter
        // or the plain search, depending on isFilter_Shop.
        if (allSearchList_Shop != null) {
            if (!allSearchList_Shop.isEmpty()) {
                if (mSearchAdapter_Shop == null) {
                    mSearchAdapter_Shop = new GridAdapter(getActivity());
                }

                mSearchAdapter_Shop.doRefresh(allSearchList_Shop, mSearchRecyclerView_Shop, 2);

                if (mSearchRecyclerView_Shop.getAdapter() == null) {
                    mSearchRecyclerView_Shop.setAdapter(mSearchAdapter_Shop);
                }

                mSearchAdapter_Shop.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        if (!sIsLoading_Shop) {   // if not loading more items just proceed
                            if (sTotalCount_Shop >= allSearchList_Shop.size()) {  // if total items count is greater then the currently loaded count only load more
                                // For example, with a total of 57 and 40 entries, 57 >= 40: the
                                // placeholder makes 41 entries, and page 0 becomes 1 when the
                                // runnable runs.
                                allSearchList_Shop.add(null);
                                if (mSearchAdapter_Shop != null) {
                                    mSearchAdapter_Shop.notifyDataSetChanged();
                                }
                                sIsLoading_Shop = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sPageNo_Shop++;
                                        sIsLoadMore_Shop = true;
                                        if (!isFilter_Shop) {
                                            getSearchFeed_Shop(searchKeyWord);
                                        } else {
                                            getFilterFeed_Shop();
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Calendar counterpart; type 1 makes GridAdapter show release dates.
     */
    public void setSearchAdapter_Calendar() {

        if (allSearchList_Calendar != null) {
            if (!allSearchList_Calendar.isEmpty()) {
                if (mSearchAdapter_Calendar == null) {
                    mSearchAdapter_Calendar = new GridAdapter(getActivity());
                }

                mSearchAdapter_Calendar.doRefresh(allSearchList_Calendar, mSearchRecyclerView_Calendar, 1);

                if (mSearchRecyclerView_Calendar.getAdapter() == null) {
                    mSearchRecyclerView_Calendar.setAdapter(mSearchAdapter_Calendar);
                }

                mSearchAdapter_Calendar.setOnLoadMoreListener(new GridAdapter.OnLoadMoreListener() {
                    @Override
                    public void onLoadMore() {

                        if (!sIsLoading_Calendar) {   // if not loading more items just proceed
                            if (sTotalCount_Calendar >= allSearchList_Calendar.size()) {  // if total items count is greater then the currently loaded count only load more
                                allSearchList_Calendar.add(null);
                                if (mSearchAdapter_Calendar != null) {
                                    mSearchAdapter_Calendar.notifyDataSetChanged();
                                }
                                sIsLoading_Calendar = true;
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        sPageNo_Calendar++;
                                        sIsLoadMore_Calendar = true;
                                        if (!isFilter_Calendar) {
                                            getSearchFeed_Calendar(searchKeyWord);
                                        } else {
                                            getFilterFeed_Calendar();
                                        }
                                    }
                                }, 500);
                            }
                        }
                    }
                });
            }
        }
    }

    //--- Search Result Adapter -- //

    //--- Trending Adapter ---//

    public class TrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Non-static, so that a row tap can set the fragment's isTrending. The row list is
         * whatever doRefresh was last given.
         */
        private Context mContext;
        private ArrayList<SearchResponseModel.Data> list;


        public TrendingAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the caller's list itself rather than a copy, so later changes to it show on the
         * next notify.
         */
        public void doRefresh(ArrayList<SearchResponseModel.Data> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_shoes_trending, parent, false);

            return new TrendingAdapter.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final SearchResponseModel.Data data = list.get(position);
                TrendingAdapter.MyViewHolder myViewHolder = (TrendingAdapter.MyViewHolder) holder;

                Utils.picassoLoadImage(data.thumb_iphone_master_image, myViewHolder.imgShoePreview);
                myViewHolder.txtTitleShoes.setText(data.title);

                // Release dates arrive in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. The Z is
                // matched as a literal, so the time is read in the device's default time zone, and
                // it is shown as the month abbreviation, day and year in upper case.
                String timeOfRelease = data.event_date;
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM. dd, yyyy");
                Date newDate = null;
                try {
                    newDate = spf.parse(timeOfRelease);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // If parsing fails, the date view is left as it was.
                if (newDate != null) {
                    myViewHolder.txtReleaseDate.setVisibility(View.VISIBLE);
                    myViewHolder.txtReleaseDate.setText(monthDateFormat.format(newDate).toUpperCase());
                }

                if (data.prices != null) {
                    // A price shows only when all three regional prices are positive. The lowest
                    // of them, each rounded, follows the buy-now text, coloured green from the $
                    // to the end. For example, 180.4, 175.6 and 179.5 round to 180, 176 and 180,
                    // giving $176.
                    if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                        myViewHolder.btnPrice.setVisibility(View.VISIBLE);
                        int minPrice = Math.min((int) Math.round(data.prices.canada), Math.min((int) Math.round(data.prices.world), (int) Math.round(data.prices.usa)));
                        String text = mContext.getString(R.string.buy_now_from) + " $" + minPrice;
                        Spannable spanText = new SpannableString(text);
                        spanText.setSpan(new ForegroundColorSpan(Color.GREEN), text.indexOf("$"), text.length(), 0);
                        myViewHolder.btnPrice.setText(spanText);
                    } else {
                        myViewHolder.btnPrice.setVisibility(View.GONE);
                    }
                } else {
                    myViewHolder.btnPrice.setVisibility(View.GONE);
                }

                myViewHolder.relItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Marks the return trip so that onResume reopens the keyboard. The detail
                        // screen receives the item id as a string.
                        isTrending = true;
                        Utils.hideSoftKeyboard((Activity) mContext);
                        ReleaseDetailsFragment createFragment;
                        createFragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(data.id));
                        createFragment.setArguments(bundle);
                        // The fragment is switched only when the context is the ShopActivity.
                        if (mContext instanceof ShopActivity) {
                            ((ShopActivity) mContext).switchFragment(createFragment);

                        }

                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            return list != null ? list.size() : 0;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout relItem;
            ImageView imgShoePreview;
            TextView txtTitleShoes;
            TextView txtReleaseDate;
            TextView btnPrice;

            public MyViewHolder(View view) {
                super(view);
                relItem = (RelativeLayout) view.findViewById(R.id.rel_item);
                imgShoePreview = (ImageView) view.findViewById(R.id.imgShoePreview);
                txtTitleShoes = (TextView) view.findViewById(R.id.txtTitleShoes);
                btnPrice = (TextView) view.findViewById(R.id.txtLowPrice);
                txtReleaseDate = (TextView) view.findViewById(R.id.txtReleaseDate);
            }
        }
    }

    //---- Trending Adapter ---//

    //--- GRID ADAPTER ---//

    public static class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Type 1 is a result item and type 2 is the loading row. The fragment supplies the list, a
         * display type (1 for Calendar with dates, 2 for Shop without) and a load-more listener.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        private ArrayList<SearchResponseModel.Data> myFeedShoesList;
        private Context mContext;
        private OnLoadMoreListener mOnLoadMoreListener;
        private boolean loading;
        /**
         * Load-more fires when the last visible position is within this many items of the end.
         */
        private int visibleThreshold = 1;
        private int lastVisibleItem, totalItemCount;
        private int type;

        public GridAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Keeps the caller's list, stores the display type, and adds a scroll listener to the
         * given RecyclerView before redrawing.
         */
        public void doRefresh(ArrayList<SearchResponseModel.Data> feedShoesList, RecyclerView recyclerView, int i) {
            this.myFeedShoesList = feedShoesList;
            this.type = i;
            onScroll(recyclerView);
            notifyDataSetChanged();
        }

        /**
         * Only a GridLayoutManager gets the load-more trigger; any other manager gets no listener.
         */
        public void onScroll(RecyclerView recyclerView) {

            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // For example, with 20 items and position 19 visible, 20 <= 19 + 1, so
                        // onLoadMore runs once and loading stays true until setLoaded is called.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore();
                            }
                            loading = true;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Starting a drag closes the keyboard.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            Utils.hideSoftKeyboard((Activity) mContext);
                        }
                    }
                });
            }
        }

        /**
         * Called by the response handlers after a page is appended, so the scroll trigger can fire
         * again.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.mOnLoadMoreListener = onLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            RecyclerView.ViewHolder vh;
            // Type 1 gets the grid item layout; type 2 and any other value get the loading layout.
            switch (viewType) {

                case VIEW_TYPE_ITEM: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_search, parent, false);
                    vh = new MyViewHolder(view);
                }
                break;
                case VIEW_TYPE_LOADING:
                default: {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_loading_item, parent, false);
                    vh = new GridAdapter.LoadingViewHolder(view);
                }
            }

            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            if (holder instanceof MyViewHolder) {
                final SearchResponseModel.Data data = myFeedShoesList.get(position);
                MyViewHolder myViewHolder = (MyViewHolder) holder;

                // Dates are shown only in the Calendar grid.
                if (type == 1) {
                    myViewHolder.date.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.date.setVisibility(View.GONE);
                }

                // Prefers the item's own image and falls back to thumb_ipad_master_image. An
                // OutOfMemoryError while loading is printed instead of ending the app.
                try {
                    if (myViewHolder.imgShoePreview != null) {
                        if (data.image != null && data.image.length() > 0) {
                            Utils.picassoLoadImage(data.image, myViewHolder.imgShoePreview);
                        } else {
                            Utils.picassoLoadImage(data.thumb_ipad_master_image, myViewHolder.imgShoePreview);
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                myViewHolder.txtTitleShoes.setText(data.title);
                myViewHolder.txtTitleShoes.setText(data.title);

                // Same date parse as the trending rows, shown as the upper-cased month
                // abbreviation and day.
                String timeOfRelease = data.event_date;
                SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                SimpleDateFormat monthDateFormat = new SimpleDateFormat("MMM  dd");
                Date newDate = null;
                try {
                    newDate = spf.parse(timeOfRelease);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (newDate != null) {
                    myViewHolder.date.setText(monthDateFormat.format(newDate).toUpperCase());
                }

                // INVISIBLE rather than GONE keeps the space the price takes in the cell. For
                // example, prices of 99.5, 101.2 and 100 round to 100, 101 and 100, so $100 is
                // shown.
                if (data.prices != null) {
                    if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                        myViewHolder.btnPrice.setVisibility(View.VISIBLE);
                        int minPrice = Math.min((int) Math.round(data.prices.canada), Math.min((int) Math.round(data.prices.world), (int) Math.round(data.prices.usa)));
                        String text = "$" + minPrice;
                        myViewHolder.btnPrice.setText(text);
                    } else {
                        myViewHolder.btnPrice.setVisibility(View.INVISIBLE);
                    }
                } else {
                    myViewHolder.btnPrice.setVisibility(View.INVISIBLE);
                }

                myViewHolder.relItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opens the detail screen for this item's id through the hosting activity.
                        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(data.id));
                        releaseDetailsFragment.setArguments(bundle);
                        ((ShopActivity) mContext).switchFragment(releaseDetailsFragment);

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return myFeedShoesList != null ? myFeedShoesList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the loading row (type 2); an empty or missing list gives 0.
            return myFeedShoesList != null && myFeedShoesList.size() > 0 ? (myFeedShoesList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING) : 0;
        }

        /**
         * Implemented by the fragment to fetch the next page.
         */
        public interface OnLoadMoreListener {
            void onLoadMore();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            RelativeLayout relItem;
            ImageView imgShoePreview;
            TextView txtTitleShoes;
            TextView btnPrice;
            TextView date;

            public MyViewHolder(View view) {
                super(view);
                relItem = (RelativeLayout) view.findViewById(R.id.rel_item);
                imgShoePreview = (ImageView) view.findViewById(R.id.imgShoePreview);
                txtTitleShoes = (TextView) view.findViewById(R.id.txtTitleShoes);
                btnPrice = (TextView) view.findViewById(R.id.btnPrice);
                date = (TextView) view.findViewById(R.id.date);
            }
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressWheel progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = (ProgressWheel) view.findViewById(io.branch.referral.R.id.progressBar);
            }
        }
    }


    //--- Filter Feed Response Handler ---//
    public class GetFilterResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Main-grid filter response. It makes the grid visible again after FilterData hid it.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                mSwipeRefreshLayout.setRefreshing(false);
                Log.e(TAG, "FILTER RESPONSE-" + new String(responseBody));
                isLoading = false;

                Gson gson = new Gson();
                ShopModel dataModel = gson.fromJson(new String(responseBody), ShopModel.class);

                if (dataModel.success == 1 || (dataModel.data != null && dataModel.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    // Unlike the shop endpoint, the filter endpoint's total is read from total.
                    totalCount = dataModel.total;
                    List<ShopModel.Data> list = dataModel.data;
                    if (isLoadMore) {
                        removeLoading();
                        allShopList.addAll(list);
                        mAdapter.setLoaded();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        allShopList.clear();
                        allShopList.addAll(list);
                        mAdapter = null;
                        mRecyclerView.setAdapter(null);
                        setShopAdapter();
                    }
                } else {
                    // An unusable response removes the placeholder and shows the no-result panel
                    // if nothing is loaded.
                    removeLoading();
                    if (allShopList.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            progressWheel.setVisibility(View.GONE);
            if ((mSwipeRefreshLayout != null)) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            mSwipeRefreshLayout.setRefreshing(false);
            Log.e(TAG, "FILTER FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Calendar filter response. It shows the result grid that the chip and popup actions hid, then
     * appends or replaces like the plain search handler.
     */
    public class GetFilterResponseHandler_Calendar extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                Log.e(TAG, "CALENDAR FILTER RESPONSE-" + new String(responseBody));
                sIsLoading_Calendar = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Calendar.setVisibility(View.VISIBLE);

                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = module.total;
                    List<SearchResponseModel.Data> list = module.data;

                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                        allSearchList_Calendar.addAll(list);
                        mSearchAdapter_Calendar.setLoaded();
                        mSearchAdapter_Calendar.notifyDataSetChanged();
                    } else {
                        allSearchList_Calendar.clear();
                        allSearchList_Calendar.addAll(list);
                        mSearchAdapter_Calendar = null;
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        setSearchAdapter_Calendar();
                    }

                } else {
                    removeLoading_Calendar();
                    if (allSearchList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "CALENDAR GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Shop version of the filter response handler, applied to the Shop list, adapter and grid.
     */
    public class GetFilterResponseHandler_shop extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                Log.e(TAG, "SHOP FILTER RESPONSE-" + new String(responseBody));
                sIsLoading_Shop = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Shop.setVisibility(View.VISIBLE);

                Gson gson = new Gson();
                SearchResponseModel module = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                if (module.success == 1 || (module.data != null && module.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = module.total;
                    List<SearchResponseModel.Data> list = module.data;

                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                        allSearchList_Shop.addAll(list);
                        mSearchAdapter_Shop.setLoaded();
                        mSearchAdapter_Shop.notifyDataSetChanged();
                    } else {
                        allSearchList_Shop.clear();
                        allSearchList_Shop.addAll(list);
                        mSearchAdapter_Shop = null;
                        mSearchRecyclerView_Shop.setAdapter(null);
                        setSearchAdapter_Shop();
                    }

                } else {
                    removeLoading_Shop();
                    if (allSearchList_Shop.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "SHOP GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }


    //... Banner ... //

    private class SlidingImage_Adapter extends PagerAdapter {


        /**
         * Banner pages read the list passed in. Type and direction_id on each entry decide where a
         * tap leads.
         */
        private ArrayList<ImageSliderModel.Data> list;
        private LayoutInflater inflater;
        private Context context;

        public SlidingImage_Adapter(Context context, ArrayList<ImageSliderModel.Data> list) {
            this.context = context;
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.sliding_images_layout, container, false);


            // Each page is one image, loaded by Glide from the entry's image URL.
            final ImageView imageView = (ImageView) imageLayout.findViewById(com.facebook.R.id.image);

            String url = list.get(position).image;
            Glide.with(context).load(url).into(imageView);

            container.addView(imageLayout, 0);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Type 1 banners open a single release, with direction_id as its id. Any other
                    // type opens a collection keyed by direction_id.
                    if (list.get(position).type == 1) {
                        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", list.get(position).direction_id);
                        releaseDetailsFragment.setArguments(bundle);
                        ((ShopActivity) activity).switchFragment(releaseDetailsFragment);
                    } else {

                        BannerCollectionFragment bannerCollectionFragment = new BannerCollectionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("direction_id", list.get(position).direction_id);
                        bannerCollectionFragment.setArguments(bundle);
                        ((ShopActivity) activity).switchFragment(bannerCollectionFragment);

                    }

                }
            });

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so the key object and the view are the
            // same.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem added.
            container.removeView((View) object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {

        }

        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Banner response. The pager views are only shown once there are entries to display.
     */
    public class GetImages extends AsyncHttpResponseHandler {


        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                Log.e(TAG, "IMAGE SLIDER RESPONSE-" + new String(responseBody));

                Gson gson = new Gson();
                ImageSliderModel model = gson.fromJson(new String(responseBody), ImageSliderModel.class);

                // With entries, all three pagers are shown and the entries are appended to
                // ImagesArray before the shared adapter and timers are set up. With none, the
                // pagers are hidden.
                if (model.data != null && model.data.size() > 0) {
                    view_pager_image.setVisibility(View.VISIBLE);
                    view_pager_image_calendar.setVisibility(View.VISIBLE);
                    view_pager_image_shop.setVisibility(View.VISIBLE);
                    ImagesArray.addAll(model.data);
                    Log.e("IMAGES SIZE", " ---> " + ImagesArray.size());
                    loadAutoImageSlider();

                } else {
                    Log.e(TAG, "EMPTY IMAGE ---> NULL");
                    view_pager_image.setVisibility(View.GONE);
                    view_pager_image_calendar.setVisibility(View.GONE);
                    view_pager_image_shop.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            // A failed banner request only logs, and the pagers keep their visibility.
            Log.e(TAG, "IMAGE SLIDER FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    //--- Filter PopUp ---//

    private void showFilterPopup() {

        // Inflated without a parent, because the PopupWindow hosts it.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View Viewlayout = inflater.inflate(R.layout.layout_filter_popup, null);

        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;

        // Full width and wrap-content height. Focusable, so taps and keys go to the popup while it
        // is open.
        final PopupWindow mPopupWindow = new PopupWindow(Viewlayout, width, height);
        mPopupWindow.setFocusable(true);
        mPopupWindow.showAtLocation(main_content, Gravity.CENTER, 0, 0);
        // The content view's parent is the popup's window view, which exists only after
        // showAtLocation, so this has to follow it. FLAG_DIM_BEHIND with dimAmount 0 sets the flag
        // without darkening anything.
        View container = (View) mPopupWindow.getContentView().getParent();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
        p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        p.dimAmount = 0.0f;
        wm.updateViewLayout(container, p);

        ImageButton btnBack = (ImageButton) Viewlayout.findViewById(R.id.btnBack);
        TextView tvResetFilter = (TextView) Viewlayout.findViewById(R.id.tv_Reset);
        // The tab_ fields are pointed at this popup's views each time it opens, so ResetFilterData
        // and the listeners act on the popup that is showing.
        tab_Upcoming = (TextView) Viewlayout.findViewById(R.id.tv_Upcoming);
        tab_Past = (TextView) Viewlayout.findViewById(R.id.tv_Past);
        tab_LowPrice = (TextView) Viewlayout.findViewById(R.id.tv_LowPrice);
        tab_HighPrice = (TextView) Viewlayout.findViewById(R.id.tv_HighPrice);
        tab_Men = (TextView) Viewlayout.findViewById(R.id.tv_Men);
        tab_Women = (TextView) Viewlayout.findViewById(R.id.tv_Women);
        tab_Youth = (TextView) Viewlayout.findViewById(R.id.tv_Youth);
        ImageView iv_Arrow = (ImageView) Viewlayout.findViewById(R.id.iv_ArrowSize);
        rcv_Size = (RecyclerView) Viewlayout.findViewById(R.id.rcv_Size);
        TextView tv_FilterApply = (TextView) Viewlayout.findViewById(R.id.tv_Filter);

        // When no list is filtered, the popup opens with every choice and counter cleared.
        if (!isFilter && !isFilter_Calendar && !isFilter_Shop) {
            ResetFilterData();
        }

        setSortBy_FilterListener();
        setGender_FilterListener();

        // Six columns lay the 30 sizes out in 5 rows.
        GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 6);

        rcv_Size.setLayoutManager(mLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.searchgridspcing);
        rcv_Size.addItemDecoration(itemDecoration);

        // position marks the previously chosen size, if any.
        adapter = new SizeStaticAdapter(activity, new ArrayList<>(Arrays.asList(strings)), position);
        rcv_Size.setAdapter(adapter);
        // A tap only records the size; it is sent and counted when the filter is applied.
        adapter.setClickListener((view, data, pos) -> {
            style_Size = data;
            position = pos;
            Log.e(TAG, " SIZE ---> " + data);
        });

        // A chosen size reopens the grid expanded.
        if (position > -1) {
            rcv_Size.setVisibility(View.VISIBLE);
            isExpand = true;
            iv_Arrow.setImageResource(R.drawable.ic_up_arrow);
        }

        // Restores the sort chip highlight from the saved sort values.
        if (sortBy.equalsIgnoreCase("event_date") && sortOrder.equalsIgnoreCase("desc")) {
            setSortByTab(tab_Upcoming);
        } else if (sortBy.equalsIgnoreCase("price") && sortOrder.equalsIgnoreCase("asc")) {
            setSortByTab(tab_LowPrice);
        } else if (sortBy.equalsIgnoreCase("price") && sortOrder.equalsIgnoreCase("desc")) {
            setSortByTab(tab_HighPrice);
        }

        if (style_Gender.equalsIgnoreCase("men")) {
            setGenderTab(tab_Men);
        } else if (style_Gender.equalsIgnoreCase("women")) {
            setGenderTab(tab_Women);
        } else if (style_Gender.equalsIgnoreCase("youth")) {
            setGenderTab(tab_Youth);
        }

        // Back applies the current choices when any list is marked filtered, then closes the
        // popup.
        btnBack.setOnClickListener(view -> {
            if (isFilter || isFilter_Calendar || isFilter_Shop) {
                FilterData();
            }
            mPopupWindow.dismiss();

        });


        // Reset clears the choices and chips but sends nothing until Back or Apply.
        tvResetFilter.setOnClickListener(view -> {

            ResetFilterData();

        });


        iv_Arrow.setOnClickListener(view -> {

            if (!isExpand) {
                rcv_Size.setVisibility(View.VISIBLE);
                isExpand = true;
                iv_Arrow.setImageResource(R.drawable.ic_up_arrow);
            } else {
                rcv_Size.setVisibility(View.GONE);
                isExpand = false;
                iv_Arrow.setImageResource(R.drawable.ic_down_arrow);
            }

        });


        // Apply closes the popup and then sends the filter.
        tv_FilterApply.setOnClickListener(view -> {

            mPopupWindow.dismiss();
            FilterData();

        });

    }

    private void FilterData() {
        // Turns the current sort, gender and size into the 0/1 counters, syncs the chip bar, then
        // reloads the visible list. For example, a price sort with no gender and size 9.5 gives
        // event 1, gender 0, size 1, and the label Filter (2).
        progressWheel.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(sortBy)) {
            event = 1 ;
        }else {
            event = 0;
        }
        if (!TextUtils.isEmpty(style_Gender)){
            gender = 1;
        }else {
            gender = 0;
        }

        if (!TextUtils.isEmpty(style_Size)){
            size = 1;
        }else {
            size = 0;
        }

        // The bar's Upcoming chip is lit only for the event_date/desc sort.
        if (sortBy.equalsIgnoreCase("event_date") && sortOrder.equalsIgnoreCase("desc")) {
            setEventTypeTab(tv_Upcoming);
        } else {
            inactive_EventTypeTab(tv_Upcoming);
        }

        if (style_Gender.equalsIgnoreCase("men")) {
            setGenderTypeTab(tv_Men);
        } else {
            inactive_EventTypeTab(tv_Men);
        }

        if (style_Gender.equalsIgnoreCase("women")) {
            setGenderTypeTab(tv_Women);
        } else {
            inactive_EventTypeTab(tv_Women);
        }

        if (style_Gender.equalsIgnoreCase("youth")) {
            setGenderTypeTab(tv_Youth);
        } else {
            inactive_EventTypeTab(tv_Youth);
        }

        // With nothing selected, the filter flags are cleared and the visible list reloads
        // unfiltered: the tab's plain search from page 0, or the main feed from page 1.
        if (event == 0 && gender == 0 && size == 0){
            isFilter_Calendar = false;
            isFilter_Shop = false;
            isFilter = false;
            if (isCalendarTab) {
                searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
                sPageNo_Calendar = 0;
                sIsLoadMore_Calendar = false;
                sIsLoading_Calendar = true;
                getSearchFeed_Calendar(searchKeyWord);
            }else if (isShopTab){
                searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);
                sPageNo_Shop = 0;
                sIsLoadMore_Shop = false;
                sIsLoading_Shop = true;
                getSearchFeed_Shop(searchKeyWord);
            }else{
                mSwipeRefreshLayout.setVisibility(View.GONE);
                pageNo = 1;
                isLoadMore = false;
                isLoading = true;
                getShopFeed();
            }
        }else {
            // Otherwise the visible list is filtered from the start at page 0, and its grid is
            // hidden until the filter response shows it.
            if (isCalendarTab) {
                searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
                sPageNo_Calendar = 0;
                sIsLoadMore_Calendar = false;
                isFilter_Calendar = true;
                getFilterFeed_Calendar();
            } else if (isShopTab) {
                searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);
                sPageNo_Shop = 0;
                isFilter_Shop = true;
                sIsLoadMore_Shop = false;
                getFilterFeed_Shop();
            } else {
                mSwipeRefreshLayout.setVisibility(View.GONE);
                pageNo = 0;
                isFilter = true;
                isLoadMore = false;
                getFilterFeed();
            }

        }

    }

    /**
     * Works on the popup's tab_ views and size grid, then clears the shared filter state and the
     * chip bar.
     */
    private void ResetFilterData() {
        inactive_EventTypeTab(tab_Upcoming);
        inactive_EventTypeTab(tab_Past);
        inactive_EventTypeTab(tab_LowPrice);
        inactive_EventTypeTab(tab_HighPrice);
        inactive_EventTypeTab(tab_Men);
        inactive_EventTypeTab(tab_Women);
        inactive_EventTypeTab(tab_Youth);

        position = -1;
        // A new size adapter with -1 shows no size as chosen.
        adapter = new SizeStaticAdapter(activity, new ArrayList<>(Arrays.asList(strings)), position);
        rcv_Size.setAdapter(adapter);
        // Clears the selections, resets paging and zeroes the counters before the inactive calls,
        // so the label ends as plain Filter.
        empty_FilterSelection();
        searchInitLoading();
        tvFilter.setText("Filter");
        empty_Gender();
        empty_EventType();
        size = 0;
        inactive_EventTypeTab(tv_Upcoming);
        inactive_EventTypeTab(tv_Past);
        inactive_EventTypeTab(tv_Men);
        inactive_EventTypeTab(tv_Women);
        inactive_EventTypeTab(tv_Youth);
    }

    /**
     * Clears every popup choice and toggle, but not the event, gender and size counters.
     */
    private void empty_FilterSelection() {
        sortBy = "";
        sortOrder = "";
        style_Gender = "";
        style_Size = "";
        isUpcoming = false;
        isPast = false;
        isTabLowerPrice = false;
        isTabHigherPrice = false;
        isMen = false;
        isWomen = false;
        isYouth = false;
    }

    /**
     * Any popup chip choice marks all three lists as filtered, so Back applies it even without
     * Apply.
     */
    private void setFilter() {
        isFilter = true;
        isFilter_Calendar = true;
        isFilter_Shop = true;
    }


    /**
     * The four sort chips share sortBy and sortOrder, so picking one clears the other toggles, and
     * tapping the active chip clears the sort. Nothing is requested until Back or Apply.
     */
    private void setSortBy_FilterListener() {
        tab_Upcoming.setOnClickListener(view -> {
            if (!isUpcoming) {
                setSortByTab(tab_Upcoming);
                setFilter();
                isUpcoming = true;
                isPast = false;
                isTabLowerPrice = false;
                isTabHigherPrice = false;
                sortBy = "event_date";
                sortOrder = "desc";
            } else {
                inactive_EventTypeTab(tab_Upcoming);
                isUpcoming = false;
                sortBy = "";
                sortOrder = "";
            }

        });

        tab_Past.setOnClickListener(view -> {
            if (!isPast) {
                setSortByTab(tab_Past);
                setFilter();
                isUpcoming = false;
                isPast = true;
                isTabLowerPrice = false;
                isTabHigherPrice = false;
                sortBy = "event_date";
                sortOrder = "asc";
            } else {
                inactive_EventTypeTab(tab_Past);
                isPast = false;
                sortBy = "";
                sortOrder = "";
            }

        });

        tab_LowPrice.setOnClickListener(view -> {

            if (!isTabLowerPrice) {
                setSortByTab(tab_LowPrice);
                setFilter();
                isUpcoming = false;
                isPast = false;
                isTabLowerPrice = true;
                isTabHigherPrice = false;
                sortBy = "price";
                sortOrder = "asc";
            } else {
                inactive_EventTypeTab(tab_LowPrice);
                isTabLowerPrice = false;
                sortBy = "";
                sortOrder = "";
            }

        });

        tab_HighPrice.setOnClickListener(view -> {

            if (!isTabHigherPrice) {
                setSortByTab(tab_HighPrice);
                setFilter();
                isUpcoming = false;
                isPast = false;
                isTabLowerPrice = false;
                isTabHigherPrice = true;
                sortBy = "price";
                sortOrder = "desc";
            } else {
                inactive_EventTypeTab(tab_HighPrice);
                isTabHigherPrice = false;
                sortBy = "";
                sortOrder = "";
            }

        });
    }

    /**
     * Popup gender chips allow one choice at a time, and tapping the active one clears it. Only
     * the fields change until the filter is applied.
     */
    private void setGender_FilterListener() {
        tab_Men.setOnClickListener(view -> {

            if (!isMen) {
                setGenderTab(tab_Men);
                setFilter();
                isMen = true;
                isWomen = false;
                isYouth = false;
                style_Gender = "men";
            } else {
                inactive_EventTypeTab(tab_Men);
                isMen = false;
                style_Gender = "";
            }

        });

        tab_Women.setOnClickListener(view -> {

            if (!isWomen) {
                setGenderTab(tab_Women);
                setFilter();
                isMen = false;
                isWomen = true;
                isYouth = false;
                style_Gender = "women";
            } else {
                inactive_EventTypeTab(tab_Women);
                isWomen = false;
                style_Gender = "";
            }

        });

        tab_Youth.setOnClickListener(view -> {

            if (!isYouth) {
                setGenderTab(tab_Youth);
                setFilter();
                isMen = false;
                isWomen = false;
                isYouth = true;
                style_Gender = "youth";
            } else {
                inactive_EventTypeTab(tab_Youth);
                isYouth = false;
                style_Gender = "";
            }

        });
    }

    /**
     * Resets all four popup sort chips to black-bordered, then highlights the given one.
     */
    private void setSortByTab(TextView textView) {
        tab_Upcoming.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Upcoming.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_Past.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Past.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_LowPrice.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_LowPrice.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_HighPrice.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_HighPrice.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));

        textView.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Resets the three popup gender chips, then highlights the given one.
     */
    private void setGenderTab(TextView textView) {
        tab_Men.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Men.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_Women.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Women.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_Youth.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Youth.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));

        textView.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        textView.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    //--- Filter PopUp ---//

    @Override
    public void onDestroy() {
        // A null token removes every runnable and message on sliderHandler, stopping all three
        // banner timers before the fragment goes away.
        sliderHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public Screen getCode() {
        return Screen.SHOP;
    }
}
