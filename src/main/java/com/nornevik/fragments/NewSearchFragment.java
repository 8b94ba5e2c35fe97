/*
 * A search screen with two parallel sections, calendar and shop. Each section has a trending list,
 * a result-count banner, a paged two-column grid and a banner slider. Each keystroke cancels
 * pending requests and clears both grids. It then asks each section for trending items and a total
 * count, and a positive count chains into the first grid page. Sort, gender and size choices come
 * from inline chips or a popup and live in shared fields. The isFilter_Calendar and isFilter_Shop
 * flags route refresh, load-more and resume to the filter endpoint. Paging appends a null
 * placeholder, advances a page counter after a delay, and lets each response handler append to or
 * replace the shared list.
 */
package com.nornevik.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nornevik.adapter.SizeStaticAdapter;
import com.nornevik.android.BannerCollectionFragment;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.ImageSliderModel;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.ExploreActivity;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.utills.GlobalUrl;
import com.nornevik.utills.ItemOffsetDecoration;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewSearchFragment extends FragmentBase<BaseActivity> {

    /**
     * Tag for every Log call in this class, including those in the inner response handlers.
     */
    private String TAG = NewSearchFragment.class.getName();
    private View view;
    private RelativeLayout main_content;
    private ProgressWheel progressWheel;
    private EditText et_search;
    private LinearLayout llNoResult;
    private TextView tvCancel, tvFilter;
    private ImageView ivClear;
    /**
     * Holds the most recently created AsyncHttpClient; every request method overwrites it, so only
     * the last request's client can be reached here when the next keystroke cancels pending work.
     */
    private AsyncHttpClient client;
    /**
     * Clients from trending, count and plain search requests are added here so afterTextChanged
     * can cancel all of them at once; filter, gender-sorting and banner clients are not added.
     */
    private final ArrayList<AsyncHttpClient> searchClients = new ArrayList<>();
    /**
     * Current query text, written in afterTextChanged before any request for that keystroke is
     * built, and read by every feed request, the Done action and the focus listener.
     */
    private String searchKeyWord = "";
    /**
     * Sent as the "Type" value of the af_search analytics event; this fragment does not reassign
     * it.
     */
    private String EVENT_TYPE = "Upcoming";
    private LinearLayout ll_Tab, ll_CalendarTab, ll_ShopTab;
    private TextView tv_Calendar, tv_Shop;
    private HorizontalScrollView horizontal_Scroll;
    private LinearLayout ll_Gender;
    private TextView tv_Upcoming, tv_Past;
    private TextView tv_Men, tv_Women, tv_Youth;
    /**
     * After a tab click exactly one of these is true; event and gender chips and FilterData use
     * them to decide which section to refetch.
     */
    private boolean isCalendarTab = true, isShopTab = false;
    /**
     * Toggle state of the inline chips; the popup listeners write the same flags, so inline chips
     * and popup chips share one selection.
     */
    private boolean isUpcoming = false, isPast = false, isMen = false, isWomen = false, isYouth = false;
    //CALENDER
    private LinearLayout ll_Result_Calendar, ll_Recent, ll_Trending_Calendar;
    private TextView tvSearchName_Calendar, tvResultCount_Calendar;
    private RecyclerView listRecent, list_trending_Calendar;
    private CoordinatorLayout coordinate_main_calendar;
    private ViewPager view_pager_image_calendar;
    private SwipeRefreshLayout searchSwipeRefreshLayout_Calendar;
    private GridLayoutManager mSearchLayoutManager_Calendar;
    private GridAdapter mSearchAdapter_Calendar;
    private RecyclerView mSearchRecyclerView_Calendar;
    /**
     * Sent as the "from" value of calendar search and filter requests; reset to 0 for a first page
     * and raised by one for each load-more.
     */
    private int sPageNo_Calendar = 0;
    /**
     * True while the next calendar response should be appended to the list instead of replacing
     * it.
     */
    private boolean sIsLoadMore_Calendar = false;
    /**
     * Server total from the last calendar response, compared with the list size to decide whether
     * another page is requested.
     */
    private int sTotalCount_Calendar = 0;
    /**
     * Blocks the load-more listener while a calendar request is outstanding; each response handler
     * clears it.
     */
    private boolean sIsLoading_Calendar = false;
    private TrendingAdapter trendingAdapter_Calendar;
    /**
     * Backing list handed by reference to the calendar GridAdapter, so changes here appear after a
     * notify call; during load-more its last entry is a null placeholder.
     */
    private ArrayList<SearchResponseModel.Data> allSearchList_Calendar = new ArrayList<>();
    private ArrayList<SearchResponseModel.Data> trendingList_Calendar = new ArrayList<>();
    //SHOP
    private LinearLayout ll_Result_Shop, ll_Trending_Shop;
    private TextView tvSearchName_Shop, tvResultCount_Shop;
    private RecyclerView list_trending_Shop;
    private CoordinatorLayout coordinate_main_shop;
    private ViewPager view_pager_image_shop;
    private SwipeRefreshLayout searchSwipeRefreshLayout_Shop;
    private GridLayoutManager mSearchLayoutManager_Shop;
    private GridAdapter mSearchAdapter_Shop;
    private RecyclerView mSearchRecyclerView_Shop;
    private int sPageNo_Shop = 0;
    private boolean sIsLoadMore_Shop = false;
    private int sTotalCount_Shop = 0;
    private boolean sIsLoading_Shop = false;
    private TrendingAdapter trendingAdapter_Shop;
    private ArrayList<SearchResponseModel.Data> allSearchList_Shop = new ArrayList<>();
    private ArrayList<SearchResponseModel.Data> trendingList_Shop = new ArrayList<>();
    //SORT, FILTER
    private String sortBy = "";
    private String sortOrder = "";
    /**
     * Gender and size sent to the filter endpoint; empty means not chosen.
     */
    private String style_Gender = "";
    private String style_Size = "";
    /**
     * Chooses the filter endpoint instead of plain search for pull-to-refresh, load-more and
     * onResume in each section.
     */
    private boolean isFilter_Calendar = false, isFilter_Shop = false;
    //SIZE ADAPTER
    private boolean isExpand = false;
    private TextView tab_Upcoming, tab_Past;
    private TextView tab_LowPrice, tab_HighPrice;
    private boolean isTabLowerPrice = false, isTabHigherPrice = false;
    private TextView tab_Men, tab_Women, tab_Youth;
    private RecyclerView rcv_Size;
    private SizeStaticAdapter adapter;
    /**
     * Size labels shown in the popup's six-column grid; the chosen label becomes style_Size.
     */
    private String[] strings = {"1", "1.5", "2", "2.5", "3", "3.5", "4", "4.5", "5", "5.5", "6", "6.5", "7", "7.5", "8", "8.5", "9", "9.5", "10", "10.5", "11", "11.5", "12", "12.5", "13", "13.5", "14", "14.5", "15", "15.5"};
    /**
     * Index of the chosen size in the popup grid, -1 for none; it outlives the popup so the next
     * opening passes it to SizeStaticAdapter and expands the grid.
     */
    int position = -1;
    //IMAGE SLIDER
    private ArrayList<ImageSliderModel.Data> ImagesArray = new ArrayList<>();
    /**
     * One handler carries both pagers' auto-advance loops so onDestroy can stop both with a single
     * call.
     */
    private final Handler sliderHandler = new Handler();
    //EVENT AND SIZE TAB SELECTED FOR SHOW FILTER COUNT
    private int event, gender, size;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view kept from an earlier call is returned as is, so listeners, lists and the banner
        // request are set up only on the first call.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_new_search, container, false);
        // Any exception during setup is printed and the partly wired view is still returned.
        try {
            main_content = (RelativeLayout) view.findViewById(R.id.main_content);
            progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar);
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
            //CALENDER
            ll_Result_Calendar = (LinearLayout) view.findViewById(R.id.ll_Result);
            tvSearchName_Calendar = (TextView) view.findViewById(R.id.tv_search_name);
            tvResultCount_Calendar = (TextView) view.findViewById(R.id.tv_result_count);
            ll_Recent = (LinearLayout) view.findViewById(R.id.ll_Recent);
            listRecent = (RecyclerView) view.findViewById(R.id.list_recent);
            //TRENDING CALENDAR RECENT
            ll_Trending_Calendar = (LinearLayout) view.findViewById(R.id.ll_Trending);
            list_trending_Calendar = (RecyclerView) view.findViewById(R.id.list_trending);
            //SEARCH LIST
            searchSwipeRefreshLayout_Calendar = (SwipeRefreshLayout) view.findViewById(R.id.searchSwipeRefreshLayout);
            mSearchRecyclerView_Calendar = (RecyclerView) view.findViewById(R.id.list_search);
            //SHOP
            ll_Result_Shop = (LinearLayout) view.findViewById(R.id.ll_Result_Shop);
            tvSearchName_Shop = (TextView) view.findViewById(R.id.tv_search_name_Shop);
            tvResultCount_Shop = (TextView) view.findViewById(R.id.tv_result_count_Shop);
            //TRENDING SHOP
            ll_Trending_Shop = (LinearLayout) view.findViewById(R.id.ll_Trending_Shop);
            list_trending_Shop = (RecyclerView) view.findViewById(R.id.list_trending_Shop);
            //SEARCH LIST
            searchSwipeRefreshLayout_Shop = (SwipeRefreshLayout) view.findViewById(R.id.searchSwipeRefreshLayout_Shop);
            mSearchRecyclerView_Shop = (RecyclerView) view.findViewById(R.id.list_search_Shop);
            //IMAGE SLIDER
            coordinate_main_calendar = (CoordinatorLayout) view.findViewById(R.id.coordinate_main_calendar);
            view_pager_image_calendar = (ViewPager) view.findViewById(R.id.view_pager_image_calendar);
            coordinate_main_shop = (CoordinatorLayout) view.findViewById(R.id.coordinate_main_shop);
            view_pager_image_shop = (ViewPager) view.findViewById(R.id.view_pager_image_shop);
            // The banner request starts before the tabs are wired, so the slider can fill while
            // the rest of the screen loads.
            setImageSlider();
            // Highlights Calendar to match the default isCalendarTab true.
            setTab(tv_Calendar);
            //TAB CALENDER
            tv_Calendar.setOnClickListener(v -> {
                setTab(tv_Calendar);
                ll_CalendarTab.setVisibility(View.VISIBLE);
                ll_ShopTab.setVisibility(View.GONE);
                isCalendarTab = true;
                isShopTab = false;
                removeStyleTab_Type();
                sIsLoading_Calendar = true;
                getSearchFeed(searchKeyWord);
                // While the no-result panel is showing, both sections' trending and result panels
                // are hidden so only that message remains.
                if (llNoResult.getVisibility() == View.VISIBLE) {
                    ll_Trending_Calendar.setVisibility(View.GONE);
                    ll_Result_Calendar.setVisibility(View.GONE);
                    ll_Trending_Shop.setVisibility(View.GONE);
                    ll_Result_Shop.setVisibility(View.GONE);
                }
            });
            //TAB SHOP
            tv_Shop.setOnClickListener(v -> {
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
            });
            //SET STYLE TAB
            setStyleTab_Listener();
            searchInitLoading();
            //CALENDER
            mSearchLayoutManager_Calendar = new GridLayoutManager(activity, 2);
            mSearchRecyclerView_Calendar.setLayoutManager(mSearchLayoutManager_Calendar);
            //SPACE BETWEEN EACH COLUMN
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.searchgridspcing);
            mSearchRecyclerView_Calendar.addItemDecoration(itemDecoration);
            //TRENDING CALENDER
            list_trending_Calendar.setNestedScrollingEnabled(false);
            list_trending_Calendar.setLayoutManager(new LinearLayoutManager(getActivity()));
            list_trending_Calendar.addItemDecoration(itemDecoration);
            //SHOP
            mSearchLayoutManager_Shop = new GridLayoutManager(activity, 2);
            mSearchRecyclerView_Shop.setLayoutManager(mSearchLayoutManager_Shop);
            //SPACE BETWEEN EACH COLUMN
            mSearchRecyclerView_Shop.addItemDecoration(itemDecoration);
            //TRENDING SHOP
            list_trending_Shop.setNestedScrollingEnabled(false);
            list_trending_Shop.setLayoutManager(new LinearLayoutManager(getActivity()));
            list_trending_Shop.addItemDecoration(itemDecoration);
            //get Trending Feed
            getTrendingFeed_Calendar("");
            getTrendingFeed_Shop("");
            // View type 1 (a real item) takes one of the two columns and type 2 (the null
            // placeholder) takes the whole row. For example, 20 items plus a placeholder lay out
            // as 10 rows and one full-width spinner row. The lookup reads the adapter field, so
            // that field has to be set whenever the grid has items.
            mSearchLayoutManager_Calendar.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (mSearchAdapter_Calendar.getItemViewType(position)) {
                        case 1:
                            return 1;
                        case 2:
                            return mSearchLayoutManager_Calendar.getSpanCount();
                        default:
                            return -1;
                    }
                }
            });
            // Pull-to-refresh drops the list and the adapter and reloads from page zero, through
            // the filter endpoint if a calendar filter is active.
            searchSwipeRefreshLayout_Calendar.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    sIsLoadMore_Calendar = false;
                    sIsLoading_Calendar = true;
                    if (allSearchList_Calendar != null) {
                        allSearchList_Calendar.clear();
                        // The RecyclerView and the field are cleared together, so the next
                        // first-page response builds and attaches a fresh GridAdapter through
                        // setSearchAdapter.
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        mSearchAdapter_Calendar = null;
                    }
                    if (!isFilter_Calendar) {
                        sPageNo_Calendar = 0;
                        isFilter_Calendar = false;
                        getSearchFeed(searchKeyWord);
                    } else {
                        sPageNo_Calendar = 0;
                        getFilterFeed_Calendar();
                    }
                }
            });
            //SHOP LIST
            mSearchLayoutManager_Shop.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    switch (mSearchAdapter_Shop.getItemViewType(position)) {
                        case 1:
                            return 1;
                        case 2:
                            return mSearchLayoutManager_Shop.getSpanCount();
                        default:
                            return -1;
                    }
                }
            });
            // Shop version of the refresh handler, choosing between getSearchFeed_Shop and
            // getFilterFeed_Shop.
            searchSwipeRefreshLayout_Shop.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    sIsLoadMore_Shop = false;
                    sIsLoading_Shop = true;
                    if (allSearchList_Shop != null) {
                        allSearchList_Shop.clear();
                        mSearchRecyclerView_Shop.setAdapter(null);
                        mSearchAdapter_Shop = null;
                    }
                    if (!isFilter_Shop) {
                        sPageNo_Shop = 0;
                        isFilter_Shop = false;
                        getSearchFeed_Shop(searchKeyWord);
                    } else {
                        sPageNo_Shop = 0;
                        getFilterFeed_Shop();
                    }
                }
            });
            // Starts in typing mode with the search field focused.
            searchEnable();
            // Any touch on the field puts the screen back into typing mode; returning false leaves
            // the touch to the EditText, so cursor placement still works.
            et_search.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    searchEnable();
                    return false;
                }
            });
            // Tapping the calendar result banner leaves typing mode and opens the full calendar
            // grid with the gender chips and the Filter button.
            ll_Result_Calendar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideSoftKeyboard(getActivity());
                    // A non-focusable field marks browsing mode; onResume and afterTextChanged
                    // test isFocusable() to tell the two modes apart.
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
            ll_Result_Shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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
            // Cancel leaves the screen through cancelSearch.
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelSearch();
                }
            });
            //FILTER
            tvFilter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilterPopup();
                }
            });
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Emptying the field clears the calendar and shop results and detaches their adapters,
                    // so stale cards do not stay under an empty query.
                    if (TextUtils.isEmpty(et_search.getText().toString())) {
                        //CALENDAR
                        if ((allSearchList_Calendar != null)) {
                            allSearchList_Calendar.clear();
                            mSearchRecyclerView_Calendar.setAdapter(null);
                            ivClear.setVisibility(View.GONE);
                        }
                        //SHOP
                        if ((allSearchList_Shop != null)) {
                            allSearchList_Shop.clear();
                            mSearchRecyclerView_Shop.setAdapter(null);
                            ivClear.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs after every change, including the clear button's setText("").
                    Log.e(TAG, "SEARCH WORD-" + s.toString());
                    // Every keystroke cancels the requests still pending on the most recent
                    // client and on every search client started since the previous keystroke.
                    if (client != null) {
                        // Cancelling first keeps responses for an older query from landing in
                        // lists rebuilt for the new one.
                        client.cancelAllRequests(true);
                    }
                    for (AsyncHttpClient searchClient : searchClients) {
                        searchClient.cancelAllRequests(true);
                    }
                    searchClients.clear();
                    // Stored before any request is built, so count, trending and search requests
                    // all read the new text.
                    searchKeyWord = s.toString();
                    // Analytics event sent on every change, including clearing, with the keyword
                    // and EVENT_TYPE.
                    Map<String, Object> eventValue_afSearch = new HashMap<>();
                    eventValue_afSearch.put("Keyword", searchKeyWord);
                    eventValue_afSearch.put("Type", EVENT_TYPE);
                    AppsFlyerLib.getInstance().trackEvent(getActivity(), "af_search", eventValue_afSearch);
                    // Non-empty text resets paging, clears both grids, shows all four panels and
                    // sends the count requests. The count handlers then load each section's first
                    // page.
                    if (s.length() > 0) {
                        ivClear.setVisibility(View.VISIBLE);
                        llNoResult.setVisibility(View.GONE);
                        searchInitLoading();
                        //CALENDAR CLEAR
                        if ((allSearchList_Calendar != null)) {
                            allSearchList_Calendar.clear();
                            mSearchRecyclerView_Calendar.setAdapter(null);
                        }
                        //SHOP CLEAR
                        if ((allSearchList_Shop != null)) {
                            allSearchList_Shop.clear();
                            mSearchRecyclerView_Shop.setAdapter(null);
                        }
                        ll_Result_Calendar.setVisibility(View.VISIBLE);
                        ll_Trending_Calendar.setVisibility(View.VISIBLE);
                        ll_Result_Shop.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.VISIBLE);
                        // Both result banners repeat the query next to their counts.
                        tvSearchName_Calendar.setText(et_search.getText().toString());
                        tvSearchName_Shop.setText(et_search.getText().toString());
                        //GET RESULT FOR TOTAL COUNT
                        getResultCount_Calendar(s.toString());
                        getResultCount_Shop(s.toString());
                        //REMOVE TAB FILTER AND SELECTION
                        if (et_search.isFocusable()) {
                            removeStyleTab_Type();
                        }
                    } else {
                        // Empty text puts focus and the cursor back in the field and hides both
                        // result banners, since there is nothing to count.
                        et_search.setCursorVisible(true);
                        et_search.setFocusableInTouchMode(true);
                        et_search.requestFocus();
                        et_search.setFocusable(true);
                        ll_Result_Calendar.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }
            });
            et_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Gaining focus with no keyword hides both result banners.
                    if (hasFocus) {
                        if ((searchKeyWord.length() <= 0)) {
                            ll_Result_Calendar.setVisibility(View.GONE);
                            ll_Result_Shop.setVisibility(View.GONE);
                        }
                    }
                }
            });
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                public boolean onEditorAction(TextView textview, int actionId, KeyEvent keyEvent) {
                    // Done with a keyword switches both sections from their trending and banner
                    // panels to the full grid screen. The keyboard is hidden and browsing mode
                    // entered whether or not a keyword is set. Returning false leaves the event
                    // unconsumed.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if ((searchKeyWord.length() > 0)) {
                            tvCancel.setVisibility(View.GONE);
                            tvFilter.setVisibility(View.VISIBLE);
                            ll_Tab.setVisibility(View.GONE);
                            ll_Trending_Calendar.setVisibility(View.GONE);
                            ll_Result_Calendar.setVisibility(View.GONE);
                            ll_Gender.setVisibility(View.VISIBLE);
                            coordinate_main_calendar.setVisibility(View.VISIBLE);
                            ll_Trending_Shop.setVisibility(View.GONE);
                            ll_Result_Shop.setVisibility(View.GONE);
                            coordinate_main_shop.setVisibility(View.VISIBLE);
                        }
                        Utils.hideSoftKeyboard(getActivity());
                        et_search.setFocusable(false);
                    }
                    return false;
                }
            });
            // The clear button empties the text, which runs the empty-text paths in the watcher,
            // and returns to typing mode. If the no-result panel was showing, it refetches
            // keyword-less trending for both sections and restores both trending panels.
            ivClear.setOnClickListener(clearClick -> {
                ivClear.setVisibility(View.GONE);
                et_search.setText("");
                searchEnable();
                if (llNoResult.getVisibility() == View.VISIBLE) {
                    getTrendingFeed_Calendar("");
                    getTrendingFeed_Shop("");
                    llNoResult.setVisibility(View.GONE);
                    ll_Trending_Calendar.setVisibility(View.VISIBLE);
                    ll_Trending_Shop.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Typing mode: the field gets focus, Cancel replaces Filter, the tab row and trending panels
     * show, and both grid screens and the gender chips hide. The result banners show only when
     * text is present. A visible no-result panel then hides all four panels again.
     */
    private void searchEnable() {
        et_search.setFocusableInTouchMode(true);
        et_search.setFocusable(true);
        et_search.requestFocus();
        tvCancel.setVisibility(View.VISIBLE);
        tvFilter.setVisibility(View.GONE);
        ll_Tab.setVisibility(View.VISIBLE);
        ll_Trending_Calendar.setVisibility(View.VISIBLE);
        coordinate_main_calendar.setVisibility(View.GONE);
        ll_Trending_Shop.setVisibility(View.VISIBLE);
        coordinate_main_shop.setVisibility(View.GONE);
        ll_Gender.setVisibility(View.GONE);
        if (TextUtils.isEmpty(et_search.getText().toString())) {
            ll_Result_Calendar.setVisibility(View.GONE);
            ll_Result_Shop.setVisibility(View.GONE);
        } else {
            ll_Result_Calendar.setVisibility(View.VISIBLE);
            ll_Result_Shop.setVisibility(View.VISIBLE);
        }
        if (llNoResult.getVisibility() == View.VISIBLE) {
            ll_Trending_Calendar.setVisibility(View.GONE);
            ll_Result_Calendar.setVisibility(View.GONE);
            ll_Trending_Shop.setVisibility(View.GONE);
            ll_Result_Shop.setVisibility(View.GONE);
        }
    }

    /**
     * Leaves via the activity's back handling. If that throws IllegalStateException, onDestroyView
     * is called and back is tried once more; an exception from that retry is not caught by the
     * sibling clause.
     */
    private void cancelSearch() {
        try {
            activity.onBackPressed();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            onDestroyView();
            activity.onBackPressed();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //BANNER SLIDER SET
    private void setImageSlider() {
        // With isConnectingToInternet false, the spinner is hidden and no banners are requested;
        // the pagers keep their layout visibility.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        // The banner client sits in the shared client field until another request replaces it, and
        // it is not added to searchClients.
        client = new AsyncHttpClient();
        // Every request in this class uses a 30000 ms timeout.
        client.setTimeout(30000);
        String sendUrl = "http://banners.example/?app_id=YOUR_APP_ID&active=true";
        Log.e(TAG, "BANNER IMAGE URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetImages());
    }

    /**
     * Handles the banner response: fills ImagesArray and starts the slider, or hides both pagers
     * when the response has no entries.
     */
    public class GetImages extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                // The body is decoded with the platform default charset before Gson parses it, as
                // in every handler here.
                String response = new String(responseBody);
                Log.e(TAG, "IMAGE SLIDER RESPONSE-" + response);
                ImageSliderModel responseModel = new Gson().fromJson(response, ImageSliderModel.class);
                if ((responseModel.data != null) && (responseModel.data.size() > 0)) {
                    view_pager_image_calendar.setVisibility(View.VISIBLE);
                    view_pager_image_shop.setVisibility(View.VISIBLE);
                    // Entries are appended, not replaced; setImageSlider runs only from the first
                    // onCreateView because later calls return the cached view.
                    ImagesArray.addAll(responseModel.data);
                    Log.e("IMAGES SIZE", " ---> " + ImagesArray.size());
                    loadAutoImageSlider();
                } else {
                    Log.e(TAG, "EMPTY IMAGE ---> NULL");
                    view_pager_image_calendar.setVisibility(View.GONE);
                    view_pager_image_shop.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A failure is only logged; the progress wheel and pager visibility are left unchanged.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Log.e(TAG, "IMAGE SLIDER FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    //BANNER AUTO RUN SLIDER
    private void loadAutoImageSlider() {
        // One adapter instance serves both pagers; each pager asks it for views in its own
        // container, so the banners are inflated once per pager.
        SlidingImage_Adapter adapter = new SlidingImage_Adapter(getActivity(), ImagesArray);
        view_pager_image_calendar.setAdapter(adapter);
        // Each call starts a separate loop on sliderHandler, so the two pagers advance
        // independently every 4000 ms.
        setHandler(view_pager_image_calendar);
        view_pager_image_shop.setAdapter(adapter);
        setHandler(view_pager_image_shop);
    }

    //BANNER SWIPE HANDLER
    private void setHandler(ViewPager viewPager) {
        // Each call starts its own self-reposting loop that advances one page every 4000 ms.
        // onDestroy removes it.
        final Handler handler = sliderHandler;
        final int delay = 4000;
        handler.postDelayed(new Runnable() {
            public void run() {
                // Advances by one page each tick.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
                handler.postDelayed(this, delay);
            }
        }, delay);
    }

    //BANNER SLIDER ADAPTER
    private class SlidingImage_Adapter extends PagerAdapter {

        private LayoutInflater inflater;
        private Context context;
        private ArrayList<ImageSliderModel.Data> list;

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
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity is plain
            // equality of views.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching and then added at index 0, which gives the pager exactly
            // one child per instantiated page.
            View imageLayout = inflater.inflate(R.layout.sliding_images_layout, view, false);
            ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
            String imgUrl = list.get(position).image;
            Glide.with(context).load(imgUrl).into(imageView);
            view.addView(imageLayout, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 passes direction_id to ReleaseDetailsFragment under "id"; any other
                    // type passes it to BannerCollectionFragment under "direction_id". Both go
                    // through activity.switchFragment.
                    if (list.get(position).type == 1) {
                        ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", list.get(position).direction_id);
                        fragment.setArguments(bundle);
                        activity.switchFragment(fragment);
                    } else {
                        BannerCollectionFragment fragment = new BannerCollectionFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("direction_id", list.get(position).direction_id);
                        fragment.setArguments(bundle);
                        activity.switchFragment(fragment);
                    }
                }
            });
            return imageLayout;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }

    }

    //SET CALENDER TAB
    private void setStyleTab_Listener() {
        tv_Upcoming.setOnClickListener(listener -> {
            if (!isUpcoming) {
                event_Selected(tv_Upcoming, "desc");
                // Set after event_Selected, because that call runs empty_EventType and would clear
                // the flag.
                isUpcoming = true;
            } else {
                event_UnSelected(tv_Upcoming);
            }
        });
        tv_Past.setOnClickListener(listener -> {
            if (!isPast) {
                event_Selected(tv_Past, "asc");
                isPast = true;
            } else {
                event_UnSelected(tv_Past);
            }
        });
        tv_Men.setOnClickListener(listener -> {
            if (!isMen) {
                // Gender flags are set after gender_Selected for the same reason: it calls
                // empty_Gender first.
                gender_Selected(tv_Men, "men");
                isMen = true;
            } else {
                gender_UnSelected(tv_Men);
            }
        });
        tv_Women.setOnClickListener(listener -> {
            if (!isWomen) {
                gender_Selected(tv_Women, "women");
                isWomen = true;
            } else {
                gender_UnSelected(tv_Women);
            }
        });
        tv_Youth.setOnClickListener(listener -> {
            if (!isYouth) {
                gender_Selected(tv_Youth, "youth");
                isYouth = true;
            } else {
                gender_UnSelected(tv_Youth);
            }
        });
    }

    /**
     * Clears both section tabs, then highlights the one passed in.
     */
    private void setTab(TextView _tv) {
        //REMOVE BACKGROUND
        tv_Calendar.setBackgroundResource(0);
        tv_Calendar.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Shop.setBackgroundResource(0);
        tv_Shop.setTextColor(ContextCompat.getColor(activity, R.color.black));
        //SET BACKGROUND
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Refreshes the Filter label from the three counters before highlighting, so callers must set
     * event, gender and size first. Clears both event chips and highlights the one passed in.
     */
    private void setEventTypeTab(TextView _tv) {
        //REMOVE BACKGROUND
        int filterCount = event + gender + size;
        tvFilter.setText(String.format("Filter (%d)", filterCount));
        tv_Upcoming.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Upcoming.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tv_Past.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Past.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        //SET BACKGROUND
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Gender counterpart of setEventTypeTab: updates the label, clears all three gender chips,
     * then highlights the chosen one.
     */
    private void setGenderTypeTab(TextView _tv) {
        //REMOVE BACKGROUND
        int filterCount = event + gender + size;
        tvFilter.setText(String.format("Filter (%d)", filterCount));
        tv_Men.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Men.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tv_Women.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Women.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tv_Youth.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tv_Youth.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        //SET BACKGROUND
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Highlights a chip without touching the Filter label or any other chip.
     */
    private void active_EventTypeTab(TextView _tv) {
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Unhighlights one chip. This is used for both inline and popup chips, including gender and
     * price ones. It also rewrites the label: a counter sum above zero shows "Filter (n)", zero
     * shows plain "Filter". For example, event 0, gender 1 and size 0 give "Filter (1)".
     */
    private void inactive_EventTypeTab(TextView _tv) {
        int filterCount = event + gender + size;
        if (filterCount > 0) {
            tvFilter.setText(String.format("Filter (%d)", filterCount));
        } else {
            tvFilter.setText("Filter");
        }
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.black));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
    }

    /**
     * Clears sort, gender and the size counter for both sections, takes both out of filter mode,
     * resets paging and scrolls the chip row back to its start. style_Size and position are left
     * as they are.
     */
    private void removeStyleTab_Type() {
        searchInitLoading();
        tvFilter.setText("Filter");
        isFilter_Calendar = false;
        isFilter_Shop = false;
        empty_Gender();
        empty_EventType();
        size = 0;
        // Scrolls the horizontal chip row back to its leftmost chip.
        horizontal_Scroll.fullScroll(View.FOCUS_LEFT);
        //REMOVE BACKGROUND
        inactive_EventTypeTab(tv_Upcoming);
        inactive_EventTypeTab(tv_Past);
        inactive_EventTypeTab(tv_Men);
        inactive_EventTypeTab(tv_Women);
        inactive_EventTypeTab(tv_Youth);
    }

    //EVENT AND GENDER SELECTED
    private void event_Selected(TextView _tv, String _sortOrder) {
        empty_EventType();
        event = 1;
        setEventTypeTab(_tv);
        sortBy = "event_date";
        sortOrder = _sortOrder;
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
     * Clears the event choice and refetches the active section. It stays in filter mode only if a
     * gender is still chosen. For example, with men and Upcoming selected, tapping Upcoming again
     * sends a filter request with style_gender men and an empty sort.
     */
    private void event_UnSelected(TextView _tv) {
        empty_EventType();
        inactive_EventTypeTab(_tv);
        searchInitLoading();
        progressWheel.setVisibility(View.VISIBLE);
        if (isCalendarTab) {
            isFilter_Calendar = !style_Gender.isEmpty();
            if (style_Gender.isEmpty()) {
                getSearchFeed(searchKeyWord);
            } else {
                getFilterFeed_Calendar();
            }
        } else {
            isFilter_Shop = !style_Gender.isEmpty();
            if (style_Gender.isEmpty()) {
                getSearchFeed_Shop(searchKeyWord);
            } else {
                getFilterFeed_Shop();
            }
        }
    }

    /**
     * Same flow as event_Selected, but it stores the gender in style_Gender instead of the sort
     * fields.
     */
    private void gender_Selected(TextView _tv, String _style_gender) {
        empty_Gender();
        gender = 1;
        setGenderTypeTab(_tv);
        style_Gender = _style_gender;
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
     * Clears the gender choice. The active section stays filtered only if a sort is still chosen;
     * otherwise it returns to plain keyword search.
     */
    private void gender_UnSelected(TextView _tv) {
        empty_Gender();
        inactive_EventTypeTab(_tv);
        searchInitLoading();
        progressWheel.setVisibility(View.VISIBLE);
        if (isCalendarTab) {
            isFilter_Calendar = !sortBy.isEmpty();
            if (sortBy.isEmpty()) {
                getSearchFeed(searchKeyWord);
            } else {
                getFilterFeed_Calendar();
            }
        } else {
            isFilter_Shop = !sortBy.isEmpty();
            if (sortBy.isEmpty()) {
                getSearchFeed_Shop(searchKeyWord);
            } else {
                getFilterFeed_Shop();
            }
        }
    }

    /**
     * Clears gender state and its counter but not the Filter label; callers update the label
     * afterwards.
     */
    private void empty_Gender() {
        isMen = false;
        isWomen = false;
        isYouth = false;
        style_Gender = "";
        gender = 0;
    }

    /**
     * Clears sort state and its counter.
     */
    private void empty_EventType() {
        isUpcoming = false;
        isPast = false;
        sortBy = "";
        sortOrder = "";
        event = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // In typing mode the keyboard is shown again.
        if (et_search.isFocusable()) {
            Utils.showKeyboard(getActivity());
        } else {
            // In browsing mode all search panels stay hidden so the grid screen remains. An empty
            // calendar list is reloaded from page zero through whichever endpoint the calendar
            // filter flag selects; the shop list is not reloaded here.
            ll_Tab.setVisibility(View.GONE);
            ll_Result_Calendar.setVisibility(View.GONE);
            ll_Trending_Calendar.setVisibility(View.GONE);
            ll_Result_Shop.setVisibility(View.GONE);
            ll_Trending_Shop.setVisibility(View.GONE);
            if ((allSearchList_Calendar.isEmpty())) {
                sPageNo_Calendar = 0;
                if (!isFilter_Calendar) {
                    getSearchFeed(searchKeyWord);
                } else {
                    getFilterFeed_Calendar();
                }
            }
            //TAB CHACKER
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

    /**
     * Resets page counters and append mode for both sections; lists and loading flags are left
     * alone.
     */
    public void searchInitLoading() {
        sPageNo_Calendar = 0;
        sIsLoadMore_Calendar = false;
        sPageNo_Shop = 0;
        sIsLoadMore_Shop = false;
    }

    //FILTER SEARCH
    private void getFilterFeed_Calendar() {
        // With isConnectingToInternet false, the spinner and the calendar refresh indicator are
        // stopped and nothing is sent.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            return;
        }
        // Twenty results per page from the current page counter, with no stock restriction and no
        // trending, plus the stored sort, gender and size; empty selections are sent as empty
        // values.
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
        // This client is not added to searchClients, so a keystroke cancels it only while it is
        // still the latest client.
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search";
        Log.e("URL FILTER CALENDAR", sendUrl);
        Log.e("Params FILTER CALENDAR", params.toString());
        client.get(activity, sendUrl, params, new GetFilterResponseHandler_Calendar());
    }

    /**
     * Parses the calendar filter response and either appends a load-more page or replaces the
     * list. It also handles the no-result panel and the page rollback on failure.
     */
    public class GetFilterResponseHandler_Calendar extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "CALENDAR FILTER RESPONSE-" + response);
                sIsLoading_Calendar = false;
                progressWheel.setVisibility(View.GONE);
                // The grid was hidden when the filter started; any response makes it visible
                // again.
                searchSwipeRefreshLayout_Calendar.setVisibility(View.VISIBLE);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                // A response counts as usable when success is 1 or data is non-empty. A success of
                // 1 with no entries takes this branch, and then setSearchAdapter does nothing,
                // leaving the grid empty without the no-result panel.
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = responseModel.total;
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (sIsLoadMore_Calendar) {
                        // Load-more path: drop the null placeholder, append the page, and release
                        // the adapter's scroll latch so the next end-of-list scroll can fire.
                        removeLoading_Calendar();
                        allSearchList_Calendar.addAll(myFeedShoesList);
                        mSearchAdapter_Calendar.setLoaded();
                        mSearchAdapter_Calendar.notifyDataSetChanged();
                    } else {
                        allSearchList_Calendar.clear();
                        allSearchList_Calendar.addAll(myFeedShoesList);
                        // Clearing the adapter field and the RecyclerView's adapter makes
                        // setSearchAdapter create and attach a new GridAdapter. That new adapter's
                        // load-more listener sees isFilter_Calendar and keeps paging through the
                        // filter endpoint.
                        mSearchAdapter_Calendar = null;
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        setSearchAdapter();
                    }
                } else {
                    // Neither success nor data: a load-more drops only the placeholder, a first page
                    // clears the list. The no-result panel appears only if nothing is left.
                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                    } else {
                        allSearchList_Calendar.clear();
                        mSearchRecyclerView_Calendar.setAdapter(null);
                    }
                    if (allSearchList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "CALENDAR GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
            sIsLoading_Calendar = false;
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Calendar.setVisibility(View.VISIBLE);
            // A trailing null means a load-more page failed. The placeholder is removed, the latch
            // released and the page counter stepped back, so the next scroll to the end asks for
            // the same page again. For example, a failed page 3 rolls back to 2 and the retry
            // raises it to 3.
            if (!allSearchList_Calendar.isEmpty() && allSearchList_Calendar.get(allSearchList_Calendar.size() - 1) == null) {
                removeLoading_Calendar();
                mSearchAdapter_Calendar.setLoaded();
                sPageNo_Calendar = sPageNo_Calendar - 1;
            }
        }
    }

    /**
     * Shop counterpart of getFilterFeed_Calendar, with the same parameters and the shop page
     * counter.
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
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search";
        Log.e("URL FILTER SHOP", sendUrl);
        Log.e("Params FILTER SHOP", params.toString());
        client.get(activity, sendUrl, params, new GetFilterResponseHandler_shop());
    }

    /**
     * Shop counterpart of the calendar filter handler, working on the shop list, adapter and
     * panels.
     */
    public class GetFilterResponseHandler_shop extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "SHOP FILTER RESPONSE-" + response);
                sIsLoading_Shop = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Shop.setVisibility(View.VISIBLE);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = responseModel.total;
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                        allSearchList_Shop.addAll(myFeedShoesList);
                        mSearchAdapter_Shop.setLoaded();
                        mSearchAdapter_Shop.notifyDataSetChanged();
                    } else {
                        allSearchList_Shop.clear();
                        allSearchList_Shop.addAll(myFeedShoesList);
                        mSearchAdapter_Shop = null;
                        mSearchRecyclerView_Shop.setAdapter(null);
                        setSearchAdapter_Shop();
                    }
                } else {
                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                    } else {
                        allSearchList_Shop.clear();
                        mSearchRecyclerView_Shop.setAdapter(null);
                    }
                    if (allSearchList_Shop.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "SHOP GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
            sIsLoading_Shop = false;
            progressWheel.setVisibility(View.GONE);
            searchSwipeRefreshLayout_Shop.setVisibility(View.VISIBLE);
            // Same page rollback as the calendar filter failure, applied to the shop counters.
            if (!allSearchList_Shop.isEmpty() && allSearchList_Shop.get(allSearchList_Shop.size() - 1) == null) {
                removeLoading_Shop();
                mSearchAdapter_Shop.setLoaded();
                sPageNo_Shop = sPageNo_Shop - 1;
            }
        }
    }

    /**
     * Sends a trending search for one gender with no sort or size parameters. The response goes to
     * GetGenderResponseHandler_Calendar, which builds the grid through setGenderSorting_Calendar.
     */
    private void getGenderSorting_Calender(String _gender) {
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
        params.put("style_gender", _gender);
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search";
        Log.e("URL CALENDAR GENDER", sendUrl);
        Log.e("Params CALENDAR GENDER", params.toString());
        client.get(activity, sendUrl, params, new GetGenderResponseHandler_Calendar());
    }

    /**
     * Shop counterpart of getGenderSorting_Calender, differing only in page counter and response
     * handler.
     */
    private void getGenderSorting_Shop(String _gender) {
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
        params.put("style_gender", _gender);
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search";
        Log.e("URL SHOP GENDER", sendUrl);
        Log.e("Params SHOP GENDER", params.toString());
        client.get(activity, sendUrl, params, new GetGenderResponseHandler_Shop());
    }

    /**
     * Like the filter handler, except a first page is bound through setGenderSorting_Calendar.
     * Failure only stops the refresh indicator.
     */
    public class GetGenderResponseHandler_Calendar extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "CALENDAR GENDER SORTING RESPONSE-" + response);
                sIsLoading_Calendar = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Calendar.setVisibility(View.VISIBLE);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = responseModel.total;
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                        allSearchList_Calendar.addAll(myFeedShoesList);
                        mSearchAdapter_Calendar.setLoaded();
                        mSearchAdapter_Calendar.notifyDataSetChanged();
                    } else {
                        // Replaces the list in place, so the adapter built next shares the same
                        // list object.
                        allSearchList_Calendar.clear();
                        allSearchList_Calendar.addAll(myFeedShoesList);
                        mSearchAdapter_Calendar = null;
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        setGenderSorting_Calendar();
                    }
                } else {
                    removeLoading_Calendar();
                    if (allSearchList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
     * Shop counterpart of GetGenderResponseHandler_Calendar, building the grid through
     * setGenderSorting_Shop.
     */
    public class GetGenderResponseHandler_Shop extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "SHOP GENDER SORTING RESPONSE-" + response);
                sIsLoading_Shop = false;
                progressWheel.setVisibility(View.GONE);
                searchSwipeRefreshLayout_Shop.setVisibility(View.VISIBLE);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = responseModel.total;
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                        allSearchList_Shop.addAll(myFeedShoesList);
                        mSearchAdapter_Shop.setLoaded();
                        mSearchAdapter_Shop.notifyDataSetChanged();
                    } else {
                        allSearchList_Shop.clear();
                        allSearchList_Shop.addAll(myFeedShoesList);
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "SHOP GENDER SORTING FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    //GET EVENT AND GENDER TRENDING
    private void getTrendingFeed_Calendar(String _keyword) {
        // Trending for calendar: five entries from offset 0 with instock=none and trending=true.
        // The keyword is concatenated into the URL as is, and the client is registered for
        // keystroke cancellation.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        searchClients.add(client);
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?keyword="
                + _keyword + "&size=5&from=0&instock=none&trending=true";
        Log.e(TAG, "CALENDAR TRENDING SEARCH URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetTrendingFeedResponseHandler_Calendar());
    }

    /**
     * Replaces the calendar trending list on a usable response. Otherwise it shows the no-result
     * panel only if no earlier trending entries remain, so an empty response for a new keyword
     * keeps the previous trending items on screen.
     */
    public class GetTrendingFeedResponseHandler_Calendar extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                String response = new String(responseBody);
                Log.e(TAG, "TRENDING CALENDAR SEARCH RESPONSE-" + response);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (trendingList_Calendar != null) {
                        // The list is cleared in place before adding, so the trending adapter,
                        // which holds this same list, never shows old and new entries together.
                        trendingList_Calendar.clear();
                        trendingAdapter_Calendar = null;
                    }
                    trendingList_Calendar.addAll(myFeedShoesList);
                    trendingAdapter_Calendar = null;
                    // Detaching here makes setTrendingSearchAdapter attach the freshly created
                    // adapter.
                    list_trending_Calendar.setAdapter(null);
                    setTrendingSearchAdapter();
                    Log.e("SIZE", " ---> " + trendingList_Calendar.size());
                } else {
                    if (trendingList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "TRENDING CALENDAR FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Shop trending differs from calendar only in instock=any and its handler.
     */
    private void getTrendingFeed_Shop(String _keyword) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        searchClients.add(client);
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?keyword="
                + _keyword + "&size=5&from=0&instock=any&trending=true";
        Log.e(TAG, "SHOP TRENDING SEARCH URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetTrendingFeedResponseHandler_Shop());
    }

    /**
     * Shop counterpart of the calendar trending handler.
     */
    public class GetTrendingFeedResponseHandler_Shop extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                String response = new String(responseBody);
                Log.e(TAG, "TRENDING SHOP SEARCH RESPONSE-" + response);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (trendingList_Shop != null) {
                        trendingList_Shop.clear();
                        trendingAdapter_Shop = null;
                    }
                    trendingList_Shop.addAll(myFeedShoesList);
                    trendingAdapter_Shop = null;
                    list_trending_Shop.setAdapter(null);
                    setTrendingSearchAdapter_Shop();
                    Log.e("SIZE", " TRENDING SHOP ---> " + trendingList_Shop.size());
                } else {
                    if (trendingList_Shop.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "TRENDING SHOP FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    //EVENT AND GENDER TRENDING ADAPTER
    private void setTrendingSearchAdapter() {
        // Does nothing for an empty list. Otherwise it creates the adapter if needed, points it at
        // the list and attaches it only when the RecyclerView has no adapter.
        if (trendingList_Calendar != null && !trendingList_Calendar.isEmpty()) {
            if (trendingAdapter_Calendar == null) {
                trendingAdapter_Calendar = new NewSearchFragment.TrendingAdapter(getActivity());
            }
            trendingAdapter_Calendar.doRefresh(trendingList_Calendar);
            if (list_trending_Calendar.getAdapter() == null)
                list_trending_Calendar.setAdapter(trendingAdapter_Calendar);
        }
    }

    private void setTrendingSearchAdapter_Shop() {
        if (trendingList_Shop != null && !trendingList_Shop.isEmpty()) {
            if (trendingAdapter_Shop == null) {
                trendingAdapter_Shop = new NewSearchFragment.TrendingAdapter(getActivity());
            }
            trendingAdapter_Shop.doRefresh(trendingList_Shop);
            if (list_trending_Shop.getAdapter() == null)
                list_trending_Shop.setAdapter(trendingAdapter_Shop);
        }
    }

    /**
     * Refreshes the calendar trending list for the same keyword and asks for a total. It uses size
     * 20, from=1 and instock=none; the handler reads only the total from this response.
     */
    private void getResultCount_Calendar(String _keyword) {
        if (!isConnectingToInternet()) {
            return;
        }
        getTrendingFeed_Calendar(_keyword);
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        searchClients.add(client);
        //from=1
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?keyword="
                + _keyword + "&size=20&from=1&instock=none";
        Log.e(TAG, "CALENDAR RESULT URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetResultCountFeedResponseHandler());
    }

    /**
     * Turns the calendar count response into the banner number and, when there are results, starts
     * the first grid page.
     */
    public class GetResultCountFeedResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "RESULT CALENDAR RESPONSE-" + response);
                // Clearing the loading flag here lets load-more work even though this response
                // fills no list.
                sIsLoading_Calendar = false;
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = responseModel.total;
                    // The first page is requested only for a positive total, a non-empty keyword
                    // and a banner not GONE. Once Done or the banner tap has hidden it, the
                    // handler just records the total. For example, total 45 while typing shows
                    // "45" and requests page zero.
                    if ((sTotalCount_Calendar > 0) && (!(searchKeyWord.isEmpty()))) {
                        if (ll_Result_Calendar.getVisibility() != View.GONE) {
                            ll_Result_Calendar.setVisibility(View.VISIBLE);
                            tvResultCount_Calendar.setText(String.valueOf(sTotalCount_Calendar));
                            getSearchFeed(searchKeyWord);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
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
     * Shop counterpart of getResultCount_Calendar, with instock=any.
     */
    private void getResultCount_Shop(String _keyword) {
        if (!isConnectingToInternet()) {
            return;
        }
        getTrendingFeed_Shop(_keyword);
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        searchClients.add(client);
        //from=1
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?keyword="
                + _keyword + "&size=20&from=1&instock=any";
        Log.e(TAG, "SHOP RESULT URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetResultCountFeedResponseHandler_Shop());
    }

    /**
     * Shop counterpart of the calendar count handler, starting getSearchFeed_Shop on a positive
     * total.
     */
    public class GetResultCountFeedResponseHandler_Shop extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "RESULT SHOP RESPONSE-" + response);
                sIsLoading_Shop = false;
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = responseModel.total;
                    if ((sTotalCount_Shop > 0) && (!(searchKeyWord.isEmpty()))) {
                        if (ll_Result_Shop.getVisibility() != View.GONE) {
                            ll_Result_Shop.setVisibility(View.VISIBLE);
                            tvResultCount_Shop.setText(String.valueOf(sTotalCount_Shop));
                            getSearchFeed_Shop(searchKeyWord);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "RESULT SHOP FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    //SHOW DATA WHEN SEARCH
    private void getSearchFeed(String _keyword) {
        // Offline, calendar pull-to-refresh is disabled and nothing is sent; the refresh control
        // stays disabled until something enables it again.
        if (!isConnectingToInternet()) {
            searchSwipeRefreshLayout_Calendar.setEnabled(false);
            return;
        }
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        searchClients.add(client);
        // Plain keyword search: twenty per page from the calendar page counter, with instock=none
        // and no sort, gender or size.
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?keyword="
                + _keyword + "&size=20&from=" + sPageNo_Calendar + "&instock=none";
        Log.e(TAG, "CALENDAR SEARCH URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetSearchFeedResponseHandler());
    }

    /**
     * Handles the plain calendar search. Load-more responses are appended and first pages replace
     * the list; the no-result panel shows whenever the list ends up empty.
     */
    public class GetSearchFeedResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Calendar.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "SEARCH CALENDAR RESPONSE-" + response);
                sIsLoading_Calendar = false;
                progressWheel.setVisibility(View.GONE);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Calendar = responseModel.total;
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                        allSearchList_Calendar.addAll(myFeedShoesList);
                        mSearchAdapter_Calendar.setLoaded();
                        mSearchAdapter_Calendar.notifyDataSetChanged();
                    } else {
                        allSearchList_Calendar.clear();
                        allSearchList_Calendar.addAll(myFeedShoesList);
                        mSearchAdapter_Calendar = null;
                        mSearchRecyclerView_Calendar.setAdapter(null);
                        setSearchAdapter();
                        // A success of 1 with no entries leaves the list empty after replacement,
                        // so the no-result panel and hidden calendar panels are set here.
                        if (allSearchList_Calendar.isEmpty()) {
                            llNoResult.setVisibility(View.VISIBLE);
                            ll_Trending_Calendar.setVisibility(View.GONE);
                            ll_Result_Calendar.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An unusable response during load-more removes only the placeholder and keeps
                    // the loaded pages; on a first page the list and grid are emptied.
                    if (sIsLoadMore_Calendar) {
                        removeLoading_Calendar();
                    } else {
                        allSearchList_Calendar.clear();
                        mSearchRecyclerView_Calendar.setAdapter(null);
                    }
                    if (allSearchList_Calendar.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Calendar.setVisibility(View.GONE);
                        ll_Result_Calendar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Failure only stops the refresh indicator; sIsLoading_Calendar and any placeholder are
         * left as they are.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Calendar.setRefreshing(false);
            Log.e(TAG, "SEARCH CALENDAR FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Shop counterpart of getSearchFeed, with instock=any and the shop page counter.
     */
    private void getSearchFeed_Shop(String _keyword) {
        if (!isConnectingToInternet()) {
            searchSwipeRefreshLayout_Shop.setEnabled(false);
            return;
        }
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        searchClients.add(client);
        String sendUrl = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?keyword="
                + _keyword + "&size=20&from=" + sPageNo_Shop + "&instock=any";
        Log.e(TAG, "SHOP SEARCH URL ---> " + sendUrl);
        client.get(activity, sendUrl, new GetSearchFeedResponseHandler_Shop());
    }

    /**
     * Shop counterpart of GetSearchFeedResponseHandler.
     */
    public class GetSearchFeedResponseHandler_Shop extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                searchSwipeRefreshLayout_Shop.setRefreshing(false);
                String response = new String(responseBody);
                Log.e(TAG, "SEARCH SHOP RESPONSE-" + response);
                sIsLoading_Shop = false;
                progressWheel.setVisibility(View.GONE);
                SearchResponseModel responseModel = new Gson().fromJson(response, SearchResponseModel.class);
                if ((responseModel.success == 1) || ((responseModel.data != null) && (responseModel.data.size() > 0))) {
                    llNoResult.setVisibility(View.GONE);
                    sTotalCount_Shop = responseModel.total;
                    List<SearchResponseModel.Data> myFeedShoesList = responseModel.data;
                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                        allSearchList_Shop.addAll(myFeedShoesList);
                        mSearchAdapter_Shop.setLoaded();
                        mSearchAdapter_Shop.notifyDataSetChanged();
                    } else {
                        allSearchList_Shop.clear();
                        allSearchList_Shop.addAll(myFeedShoesList);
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
                    if (sIsLoadMore_Shop) {
                        removeLoading_Shop();
                    } else {
                        allSearchList_Shop.clear();
                        mSearchRecyclerView_Shop.setAdapter(null);
                    }
                    if (allSearchList_Shop.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                        ll_Trending_Shop.setVisibility(View.GONE);
                        ll_Result_Shop.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            searchSwipeRefreshLayout_Shop.setRefreshing(false);
            Log.e(TAG, "SEARCH SHOP FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Removes the last entry, which callers expect to be the null placeholder, and notifies the
     * adapter for that position and everything after it. For example, 20 items plus the
     * placeholder become 20, with a removal notice at index 20. An empty list is left untouched; a
     * non-empty list needs the adapter to be set.
     */
    public void removeLoading_Calendar() {
        if ((allSearchList_Calendar != null) && (allSearchList_Calendar.size() > 0)) {
            allSearchList_Calendar.remove(allSearchList_Calendar.size() - 1);
            mSearchAdapter_Calendar.notifyItemRemoved(allSearchList_Calendar.size());
            mSearchAdapter_Calendar.notifyItemRangeChanged(allSearchList_Calendar.size(), mSearchAdapter_Calendar.getItemCount());
        }
    }

    /**
     * Shop counterpart of removeLoading_Calendar.
     */
    public void removeLoading_Shop() {
        if ((allSearchList_Shop != null) && (allSearchList_Shop.size() > 0)) {
            allSearchList_Shop.remove(allSearchList_Shop.size() - 1);
            mSearchAdapter_Shop.notifyItemRemoved(allSearchList_Shop.size());
            mSearchAdapter_Shop.notifyItemRangeChanged(allSearchList_Shop.size(), mSearchAdapter_Shop.getItemCount());
        }
    }

    //GRID ADAPTER
    public static class GridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * These values match the cases in the fragment's span lookups: 1 fills one column, 2 fills
         * the row.
         */
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        private Context mContext;
        private ArrayList<SearchResponseModel.Data> myFeedShoesList;
        private OnLoadMoreListener mOnLoadMoreListener;
        /**
         * type 1 (calendar) shows the date on each card and any other value hides it.
         */
        private int lastVisibleItem, totalItemCount, type;
        /**
         * Latch set when load-more fires and cleared by setLoaded; while set, further scrolls do
         * not call the listener.
         */
        private boolean loading;
        /**
         * Load-more fires once the last visible position is within one of the end. With 20 items,
         * the last visible index 19 gives 20 <= 20 and fires; index 18 gives 20 <= 19 and does
         * not.
         */
        private int visibleThreshold = 1;

        public GridAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the caller's list by reference instead of copying it, then registers a scroll
         * listener on the given RecyclerView before redrawing.
         */
        public void doRefresh(ArrayList<SearchResponseModel.Data> _myFeedShoesList, RecyclerView _mRecyclerView, int _type) {
            myFeedShoesList = _myFeedShoesList;
            type = _type;
            onScroll(_mRecyclerView);
            notifyDataSetChanged();
        }

        public void onScroll(RecyclerView _mRecyclerView) {
            RecyclerView.LayoutManager mLayoutManager = _mRecyclerView.getLayoutManager();
            // Only a GridLayoutManager gets the end-of-list listener; other managers get no
            // load-more behaviour.
            if (mLayoutManager instanceof GridLayoutManager) {
                final GridLayoutManager layoutManager = (GridLayoutManager) mLayoutManager;
                _mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = layoutManager.getItemCount();
                        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                        if (!loading
                                && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                            // End has been reached
                            if (mOnLoadMoreListener != null) {
                                mOnLoadMoreListener.onLoadMore();
                            }
                            // The latch is set even without a listener, so no further callback
                            // fires until setLoaded.
                            loading = true;
                        }
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Starting a drag hides the keyboard; this casts mContext to Activity, so
                        // the adapter needs an Activity context.
                        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                            Utils.hideSoftKeyboard((Activity) mContext);
                        }
                    }
                });
            }
        }

        public void setLoaded() {
            loading = false;
        }

        public interface OnLoadMoreListener {
            void onLoadMore();
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder;
            // Every type other than VIEW_TYPE_ITEM, including the placeholder type, gets the
            // loading layout.
            if (viewType == VIEW_TYPE_ITEM) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid_search, parent, false);
                viewHolder = new MyViewHolder(rootView);
            } else {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.grid_loading_item, parent, false);
                viewHolder = new LoadingViewHolder(rootView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Loading rows need no data, so only item rows are bound.
            if (holder instanceof MyViewHolder) {
                try {
                    final SearchResponseModel.Data pojo = myFeedShoesList.get(position);
                    final MyViewHolder myViewHolder = ((MyViewHolder) holder);
                    if (type == 1) {
                        myViewHolder.date.setVisibility(View.VISIBLE);
                    } else {
                        myViewHolder.date.setVisibility(View.GONE);
                    }
                    try {
                        if (myViewHolder.imgShoePreview != null) {
                            // OutOfMemoryError from the image load is caught so one image does not
                            // stop the rest of the card from binding.
                            Utils.picassoLoadImage(pojo.thumb_iphone_master_image, myViewHolder.imgShoePreview);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                    myViewHolder.txtTitleShoes.setText(pojo.title);
                    String dateStr = pojo.event_date;
                    // event_date is read in this pattern and shown as the month abbreviation, two
                    // spaces and the day, then upper-cased; for example 2021-03-05T10:00:00.000Z
                    // becomes "MAR  05" in an English locale.
                    SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                    SimpleDateFormat postFormater = new SimpleDateFormat("MMM  dd");
                    Date dateObj = null;
                    try {
                        dateObj = curFormater.parse(dateStr);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (dateObj != null) {
                        String newDateStr = postFormater.format(dateObj);
                        myViewHolder.date.setText(newDateStr.toUpperCase());
                    }
                    if ((pojo.prices != null)) {
                        // A price shows only when all three regional prices are positive, as the
                        // lowest of the three after rounding. For example, canada 180.4, world
                        // 175.6 and usa 190 round to 180, 176 and 190, giving "$176". Otherwise
                        // INVISIBLE keeps the label's space in the card.
                        if (pojo.prices.canada > 0 && pojo.prices.usa > 0 && pojo.prices.world > 0) {
                            myViewHolder.btnPrice.setVisibility(View.VISIBLE);
                            int minPrice = (int) Math.round(pojo.prices.canada);
                            int isHigher = (int) Math.round(pojo.prices.world);
                            if (isHigher < minPrice) {
                                minPrice = isHigher;
                            }
                            isHigher = (int) Math.round(pojo.prices.usa);
                            if (isHigher < minPrice) {
                                minPrice = isHigher;
                            }
                            String textDLP = "$" + minPrice;
                            myViewHolder.btnPrice.setText(textDLP);
                        } else {
                            myViewHolder.btnPrice.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        myViewHolder.btnPrice.setVisibility(View.INVISIBLE);
                    }
                    myViewHolder.relItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the release detail for this entry's id; a context that is
                            // neither ExploreActivity nor ReleaseActivity ignores the tap.
                            ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                            Bundle bundle = new Bundle();
                            bundle.putString("id", String.valueOf(pojo.id));
                            fragment.setArguments(bundle);
                            if (mContext instanceof ExploreActivity) {
                                ((ExploreActivity) mContext).switchFragment(fragment);
                            } else if (mContext instanceof ReleaseActivity) {
                                ((ReleaseActivity) mContext).switchFragment(fragment);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        @Override
        public int getItemCount() {
            return myFeedShoesList != null ? myFeedShoesList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the placeholder and gets the loading type; a null or empty list
            // returns 0.
            return myFeedShoesList != null && myFeedShoesList.size() > 0 ? myFeedShoesList.get(position) != null ? VIEW_TYPE_ITEM : VIEW_TYPE_LOADING : 0;
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressWheel progressBar;

            public LoadingViewHolder(View view) {
                super(view);
                progressBar = (ProgressWheel) view.findViewById(R.id.progressBar);
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            ImageView imgShoePreview;
            TextView txtTitleShoes, date;
            TextView btnPrice;
            RelativeLayout relItem;

            public MyViewHolder(View view) {
                super(view);
                relItem = (RelativeLayout) view.findViewById(R.id.rel_item);
                imgShoePreview = (ImageView) view.findViewById(R.id.imgShoePreview);
                txtTitleShoes = (TextView) view.findViewById(R.id.txtTitleShoes);
                btnPrice = (TextView) view.findViewById(R.id.btnPrice);
                date = (TextView) view.findViewById(R.id.date);
            }
        }
    }

    //GENDER SORTING ADAPTER, LOAD MORE ONLY ADVANCES THE PAGE
    public void setGenderSorting_Calendar() {
        // Does nothing for an empty list. Otherwise it reuses or creates the calendar adapter with
        // dates shown, attaches it if the grid has none, and installs a load-more listener.
        if ((allSearchList_Calendar != null && !allSearchList_Calendar.isEmpty())) {
            if (mSearchAdapter_Calendar == null) {
                mSearchAdapter_Calendar = new NewSearchFragment.GridAdapter(getActivity());
            }
            mSearchAdapter_Calendar.doRefresh(allSearchList_Calendar, mSearchRecyclerView_Calendar, 1);
            if (mSearchRecyclerView_Calendar.getAdapter() == null)
                mSearchRecyclerView_Calendar.setAdapter(mSearchAdapter_Calendar);
            mSearchAdapter_Calendar.setOnLoadMoreListener(new NewSearchFragment.GridAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!sIsLoading_Calendar) {
                        // More pages are requested while the server total is above the number
                        // of loaded entries. For example, total 45 with 40 loaded appends a
                        // placeholder and fetches; with 45 loaded it stops.
                        if (sTotalCount_Calendar > allSearchList_Calendar.size()) {
                            // The null entry appears at once as a full-width spinner row through
                            // the span lookup; sIsLoading_Calendar keeps another scroll from
                            // adding a second one.
                            allSearchList_Calendar.add(null);
                            if (mSearchAdapter_Calendar != null)
                                mSearchAdapter_Calendar.notifyDataSetChanged();
                            sIsLoading_Calendar = true;
                            // The counter change waits 500 ms on a new main-thread Handler that
                            // onDestroy does not clear.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sPageNo_Calendar = sPageNo_Calendar + 1;
                                    sIsLoadMore_Calendar = true;
                                }
                            }, 500);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shop counterpart of setGenderSorting_Calendar; type 2 hides card dates.
     */
    public void setGenderSorting_Shop() {
        if ((allSearchList_Shop != null && !allSearchList_Shop.isEmpty())) {
            if (mSearchAdapter_Shop == null) {
                mSearchAdapter_Shop = new NewSearchFragment.GridAdapter(getActivity());
            }
            mSearchAdapter_Shop.doRefresh(allSearchList_Shop, mSearchRecyclerView_Shop, 2);
            if (mSearchRecyclerView_Shop.getAdapter() == null)
                mSearchRecyclerView_Shop.setAdapter(mSearchAdapter_Shop);
            mSearchAdapter_Shop.setOnLoadMoreListener(new NewSearchFragment.GridAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!sIsLoading_Shop) {
                        if (sTotalCount_Shop > allSearchList_Shop.size()) {
                            allSearchList_Shop.add(null);
                            if (mSearchAdapter_Shop != null)
                                mSearchAdapter_Shop.notifyDataSetChanged();
                            sIsLoading_Shop = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sPageNo_Shop = sPageNo_Shop + 1;
                                    sIsLoadMore_Shop = true;
                                }
                            }, 500);
                        }
                    }
                }
            });
        }
    }

    /**
     * Binds the calendar list to the grid and installs the load-more listener used for plain and
     * filtered search. Empty lists are ignored, so a first page with no entries leaves the grid
     * detached.
     */
    public void setSearchAdapter() {
        if ((allSearchList_Calendar != null && !allSearchList_Calendar.isEmpty())) {
            if (mSearchAdapter_Calendar == null) {
                mSearchAdapter_Calendar = new NewSearchFragment.GridAdapter(getActivity());
            }
            mSearchAdapter_Calendar.doRefresh(allSearchList_Calendar, mSearchRecyclerView_Calendar, 1);
            if (mSearchRecyclerView_Calendar.getAdapter() == null)
                mSearchRecyclerView_Calendar.setAdapter(mSearchAdapter_Calendar);
            mSearchAdapter_Calendar.setOnLoadMoreListener(new NewSearchFragment.GridAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!sIsLoading_Calendar) {
                        // Paging continues while the server total exceeds the list size. For
                        // example, total 45 with 20 loaded appends a placeholder, so the list
                        // holds 21 entries. After 500 ms the counter goes from 0 to 1 and the next
                        // page is fetched; the handler then drops the placeholder and appends.
                        if (sTotalCount_Calendar > allSearchList_Calendar.size()) {
                            allSearchList_Calendar.add(null);
                            if (mSearchAdapter_Calendar != null)
                                mSearchAdapter_Calendar.notifyDataSetChanged();
                            sIsLoading_Calendar = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sPageNo_Calendar = sPageNo_Calendar + 1;
                                    sIsLoadMore_Calendar = true;
                                    // The endpoint is chosen when the delay ends, not when
                                    // scrolling started, so a filter applied during those 500 ms
                                    // affects this page.
                                    if (!isFilter_Calendar) {
                                        getSearchFeed(searchKeyWord);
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

    /**
     * Shop counterpart of setSearchAdapter, with dates hidden and shop paging fields.
     */
    public void setSearchAdapter_Shop() {
        if ((allSearchList_Shop != null && !allSearchList_Shop.isEmpty())) {
            if (mSearchAdapter_Shop == null) {
                mSearchAdapter_Shop = new NewSearchFragment.GridAdapter(getActivity());
            }
            mSearchAdapter_Shop.doRefresh(allSearchList_Shop, mSearchRecyclerView_Shop, 2);
            if (mSearchRecyclerView_Shop.getAdapter() == null)
                mSearchRecyclerView_Shop.setAdapter(mSearchAdapter_Shop);
            mSearchAdapter_Shop.setOnLoadMoreListener(new NewSearchFragment.GridAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!sIsLoading_Shop) {
                        if (sTotalCount_Shop > allSearchList_Shop.size()) {
                            allSearchList_Shop.add(null);
                            if (mSearchAdapter_Shop != null)
                                mSearchAdapter_Shop.notifyDataSetChanged();
                            sIsLoading_Shop = true;
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    sPageNo_Shop = sPageNo_Shop + 1;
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

    /**
     * Plain list adapter for trending items. It has no placeholder handling, so its list must hold
     * no nulls.
     */
    public static class TrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;
        private ArrayList<SearchResponseModel.Data> list;

        public TrendingAdapter(Context context) {
            mContext = context;
        }

        /**
         * Keeps the caller's list by reference; clearing that list elsewhere empties this adapter
         * after the next notify.
         */
        public void doRefresh(ArrayList<SearchResponseModel.Data> _list) {
            list = _list;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoes_trending, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final SearchResponseModel.Data pojo = list.get(position);
                final MyViewHolder myViewHolder = ((MyViewHolder) holder);
                Utils.picassoLoadImage(pojo.thumb_iphone_master_image, myViewHolder.imgShoePreview);
                myViewHolder.txtTitleShoes.setText(pojo.title);
                String dateStr = pojo.event_date;
                SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
                // Trending dates use a longer form than the grid, for example "MAR. 05, 2021" in
                // an English locale, and the date view is made visible only when parsing succeeds.
                SimpleDateFormat postFormater = new SimpleDateFormat("MMM. dd, yyyy");
                Date dateObj = null;
                try {
                    dateObj = curFormater.parse(dateStr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                if (dateObj != null) {
                    String newDateStr = postFormater.format(dateObj);
                    myViewHolder.txtReleaseDate.setVisibility(View.VISIBLE);
                    myViewHolder.txtReleaseDate.setText(newDateStr.toUpperCase());
                }
                if ((pojo.prices != null)) {
                    if (pojo.prices.canada > 0 && pojo.prices.usa > 0 && pojo.prices.world > 0) {
                        myViewHolder.btnPrice.setVisibility(View.VISIBLE);
                        int minPrice = (int) Math.round(pojo.prices.canada);
                        int isHigher = (int) Math.round(pojo.prices.world);
                        if (isHigher < minPrice) {
                            minPrice = isHigher;
                        }
                        isHigher = (int) Math.round(pojo.prices.usa);
                        if (isHigher < minPrice) {
                            minPrice = isHigher;
                        }
                        // The label is the buy_now_from string followed by " $" and the lowest
                        // rounded price. The green span runs from the first "$" to the end, so
                        // only the amount is green; for example "… $176" colours "$176". Without a
                        // full set of prices the label is GONE, taking no space.
                        String textDLP = mContext.getString(R.string.buy_now_from) + " $" + minPrice;
                        SpannableString spannable = new SpannableString(textDLP);
                        spannable.setSpan(new ForegroundColorSpan(Color.GREEN), textDLP.indexOf("$"), textDLP.length(), 0);
                        myViewHolder.btnPrice.setText(spannable);
                    } else {
                        myViewHolder.btnPrice.setVisibility(View.GONE);
                    }
                } else {
                    myViewHolder.btnPrice.setVisibility(View.GONE);
                }
                myViewHolder.relItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden before switching, which casts mContext to
                        // Activity.
                        Utils.hideSoftKeyboard((Activity) mContext);
                        ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("id", String.valueOf(pojo.id));
                        fragment.setArguments(bundle);
                        if (mContext instanceof ExploreActivity) {
                            ((ExploreActivity) mContext).switchFragment(fragment);
                        } else if (mContext instanceof ReleaseActivity) {
                            ((ReleaseActivity) mContext).switchFragment(fragment);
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

            ImageView imgShoePreview;
            TextView txtTitleShoes;
            TextView btnPrice, txtReleaseDate;
            RelativeLayout relItem;

            public MyViewHolder(View view) {
                super(view);
                relItem = (RelativeLayout) view.findViewById(R.id.rel_item);
                imgShoePreview = (ImageView) view.findViewById(R.id.imgShoePreview);
                txtTitleShoes = (TextView) view.findViewById(R.id.txtTitleShoes);
                // The price label is bound to the txtLowPrice view of the trending layout.
                btnPrice = (TextView) view.findViewById(R.id.txtLowPrice);
                txtReleaseDate = (TextView) view.findViewById(R.id.txtReleaseDate);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes every pending runnable on sliderHandler, which stops both banner loops before
        // the fragment goes away.
        sliderHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public Screen getCode() {
        // Overrides FragmentBase's hook with the shop search screen code.
        return Screen.SHOP_SEARCH;
    }


    //SORT, FILTER SELECTION
    private void showFilterPopup() {
        // Builds the filter popup each time it opens. Sort, gender and size choices made in the
        // popup change the shared fields at once, and requests are sent only from Apply or back.
        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.layout_filter_popup, null);
        try {
            // Full width and content height, focusable so it takes key and touch input, shown
            // centred over main_content.
            PopupWindow popupWindow = new PopupWindow(popupView,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);

            popupWindow.setFocusable(true);
            popupWindow.showAtLocation(main_content, Gravity.CENTER, 0, 0);

            // The content view's parent is the popup's own window view; its layout params are set
            // to FLAG_DIM_BEHIND with a dim amount of 0 and pushed back through the WindowManager.
            View container = (View) popupWindow.getContentView().getParent();
            WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.0f;
            wm.updateViewLayout(container, p);
            ImageButton btnBack = (ImageButton) popupView.findViewById(R.id.btnBack);
            TextView tvReset = (TextView) popupView.findViewById(R.id.tv_Reset);
            // The tab_ fields now point at this popup's views, so listeners, Reset and the
            // highlight helpers act on the popup currently open.
            tab_Upcoming = (TextView) popupView.findViewById(R.id.tv_Upcoming);
            tab_Past = (TextView) popupView.findViewById(R.id.tv_Past);
            tab_LowPrice = (TextView) popupView.findViewById(R.id.tv_LowPrice);
            tab_HighPrice = (TextView) popupView.findViewById(R.id.tv_HighPrice);
            tab_Men = (TextView) popupView.findViewById(R.id.tv_Men);
            tab_Women = (TextView) popupView.findViewById(R.id.tv_Women);
            tab_Youth = (TextView) popupView.findViewById(R.id.tv_Youth);
            ImageView ivArrow = (ImageView) popupView.findViewById(R.id.iv_ArrowSize);
            rcv_Size = (RecyclerView) popupView.findViewById(R.id.rcv_Size);
            TextView tvApply = (TextView) popupView.findViewById(R.id.tv_Filter);
            //SET LISTENERS
            if (!isFilter_Calendar && !isFilter_Shop) {
                ResetFilterData();
            }
            setSortBy_FilterListener();
            setGender_FilterListener();

            // Six sizes per row; the adapter gets the remembered position, and a reset just before
            // it already installed one with position -1.
            GridLayoutManager mSearchLayoutManager_ForFilter = new GridLayoutManager(activity, 6);
            rcv_Size.setLayoutManager(mSearchLayoutManager_ForFilter);
            ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.searchgridspcing);
            rcv_Size.addItemDecoration(itemDecoration);
            adapter = new SizeStaticAdapter(activity,
                    new ArrayList<>(Arrays.asList(strings)), position);
            rcv_Size.setAdapter(adapter);
            // A size tap only stores the label, its index and the size counter; no request is sent
            // and setFilter is not called.
            adapter.setClickListener((view, _size, _position) -> {
                style_Size = _size;
                position = _position;
                size = 1;
                Log.e(TAG, " SIZE ---> " + _size);
            });
            // A remembered size opens the popup with the size grid expanded and the arrow pointing
            // up.
            if (position > -1) {
                rcv_Size.setVisibility(View.VISIBLE);
                isExpand = true;
                ivArrow.setImageResource(R.drawable.ic_up_arrow);
            }
            //SET TAB SELECTED
            if (sortBy.equalsIgnoreCase("event_date") && sortOrder.equalsIgnoreCase("desc")) {
                setSortByTab_Filer(tab_Upcoming);
            } else if (sortBy.equalsIgnoreCase("price") && sortOrder.equalsIgnoreCase("asc")) {
                setSortByTab_Filer(tab_LowPrice);
            } else if (sortBy.equalsIgnoreCase("price") && sortOrder.equalsIgnoreCase("desc")) {
                setSortByTab_Filer(tab_HighPrice);
            }
            if (style_Gender.equalsIgnoreCase("men")) {
                setGenderTab_Filter(tab_Men);
            } else if (style_Gender.equalsIgnoreCase("women")) {
                setGenderTab_Filter(tab_Women);
            } else if (style_Gender.equalsIgnoreCase("youth")) {
                setGenderTab_Filter(tab_Youth);
            }

            // Back applies the choices only when a popup chip marked the sections filtered or a
            // filter was already active, then closes the popup.
            btnBack.setOnClickListener(v -> {
                if (isFilter_Calendar || isFilter_Shop) {
                    FilterData();
                }
                popupWindow.dismiss();
            });
            // Reset clears popup and inline state without sending a request; if a filter was
            // active, a later Apply or back runs FilterData with all counters zero and returns the
            // section to plain search.
            tvReset.setOnClickListener(v -> {
                ResetFilterData();
            });
            // Toggles the size grid and flips the arrow; isExpand carries the state to the next
            // opening.
            ivArrow.setOnClickListener(v -> {
                if (!isExpand) {
                    rcv_Size.setVisibility(View.VISIBLE);
                    isExpand = true;
                    ivArrow.setImageResource(R.drawable.ic_up_arrow);
                } else {
                    rcv_Size.setVisibility(View.GONE);
                    isExpand = false;
                    ivArrow.setImageResource(R.drawable.ic_down_arrow);
                }
            });
            // Apply closes the popup first and then applies.
            tvApply.setOnClickListener(v -> {
                popupWindow.dismiss();
                FilterData();
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //APPLY FILTER
    private void FilterData() {
        // Rebuilds the counters from the fields, one per non-empty field. For example, a price
        // sort plus size "9" with no gender gives event 1, gender 0, size 1 and "Filter (2)". The
        // counters are set before the chip calls because those calls write the label from them.
        progressWheel.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(sortBy)) {
            event = 1;
        } else {
            event = 0;
        }
        if (!TextUtils.isEmpty(style_Gender)) {
            gender = 1;
        } else {
            gender = 0;
        }
        if (!TextUtils.isEmpty(style_Size)) {
            size = 1;
        } else {
            size = 0;
        }
        // Only the event_date descending sort has an inline chip lit here; other sorts leave
        // Upcoming cleared. Each gender chip is lit or cleared to match style_Gender.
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
        // With nothing chosen, both sections leave filter mode and the active one reloads plain
        // search from page zero. Raising sIsLoading keeps load-more quiet until the response
        // replaces the list.
        if (event == 0 && gender == 0 && size == 0) {
            searchInitLoading();
            isFilter_Calendar = false;
            isFilter_Shop = false;
            if (isCalendarTab) {
                searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
                sIsLoading_Calendar = true;
                getSearchFeed(searchKeyWord);
            } else if (isShopTab) {
                searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);
                sIsLoading_Shop = true;
                getSearchFeed_Shop(searchKeyWord);
            }
            return;
        }
        // Otherwise only the active section refetches from page zero through the filter endpoint.
        // The other section keeps its list, but setFilter has marked it filtered, so its next
        // refresh or load-more also uses the filter endpoint.
        if (isCalendarTab) {
            searchSwipeRefreshLayout_Calendar.setVisibility(View.GONE);
            sPageNo_Calendar = 0;
            sIsLoadMore_Calendar = false;
            isFilter_Calendar = true;
            getFilterFeed_Calendar();
        } else if (isShopTab) {
            searchSwipeRefreshLayout_Shop.setVisibility(View.GONE);
            sPageNo_Shop = 0;
            sIsLoadMore_Shop = false;
            isFilter_Shop = true;
            getFilterFeed_Shop();
        }
    }

    //RESET FILTER
    private void ResetFilterData() {
        // The popup chips are cleared while the old counters still stand. The label they write is
        // then overwritten by the plain "Filter" and the inline resets below.
        inactive_EventTypeTab(tab_Upcoming);
        inactive_EventTypeTab(tab_Past);
        inactive_EventTypeTab(tab_LowPrice);
        inactive_EventTypeTab(tab_HighPrice);
        inactive_EventTypeTab(tab_Men);
        inactive_EventTypeTab(tab_Women);
        inactive_EventTypeTab(tab_Youth);
        position = -1;
        // A fresh size adapter with position -1 shows the grid with no size selected.
        adapter = new SizeStaticAdapter(activity,
                new ArrayList<>(Arrays.asList(strings)), position);
        rcv_Size.setAdapter(adapter);
        empty_FilterSelection();
        //RESET MAIN TAB
        searchInitLoading();
        tvFilter.setText("Filter");
        empty_Gender();
        empty_EventType();
        size = 0;
        //REMOVE BACKGROUND
        inactive_EventTypeTab(tv_Upcoming);
        inactive_EventTypeTab(tv_Past);
        inactive_EventTypeTab(tv_Men);
        inactive_EventTypeTab(tv_Women);
        inactive_EventTypeTab(tv_Youth);
    }

    /**
     * Clears every popup choice, including style_Size and the size index, and zeroes the size
     * counter; the event and gender counters are zeroed by the caller.
     */
    private void empty_FilterSelection() {
        position = -1;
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
        size = 0;
    }

    //SELECT FILTER
    private void setFilter() {
        // Called when any popup sort or gender chip is turned on; both sections are marked
        // filtered at once, and FilterData later decides from the counters whether a filter really
        // applies.
        isFilter_Calendar = true;
        isFilter_Shop = true;
    }

    /**
     * Four mutually exclusive popup sort chips: Upcoming is event_date descending, Past event_date
     * ascending, Low price ascending, High price descending. Turning one on clears the other three
     * flags; turning the active one off empties both sort fields but leaves the isFilter flags
     * set.
     */
    private void setSortBy_FilterListener() {
        tab_Upcoming.setOnClickListener(listener -> {
            if (!isUpcoming) {
                setSortByTab_Filer(tab_Upcoming);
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
        tab_Past.setOnClickListener(listener -> {
            if (!isPast) {
                setSortByTab_Filer(tab_Past);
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
        tab_LowPrice.setOnClickListener(listener -> {
            if (!isTabLowerPrice) {
                setSortByTab_Filer(tab_LowPrice);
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
        tab_HighPrice.setOnClickListener(listener -> {
            if (!isTabHigherPrice) {
                setSortByTab_Filer(tab_HighPrice);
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
     * Three mutually exclusive popup gender chips writing men, women or youth to style_Gender;
     * turning the active one off empties it.
     */
    private void setGender_FilterListener() {
        tab_Men.setOnClickListener(listener -> {
            if (!isMen) {
                setGenderTab_Filter(tab_Men);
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
        tab_Women.setOnClickListener(listener -> {
            if (!isWomen) {
                setGenderTab_Filter(tab_Women);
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
        tab_Youth.setOnClickListener(listener -> {
            if (!isYouth) {
                setGenderTab_Filter(tab_Youth);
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
     * Clears all four popup sort chips, then highlights the chosen one; unlike setEventTypeTab it
     * does not touch the Filter label.
     */
    private void setSortByTab_Filer(TextView _tv) {
        //REMOVE BACKGROUND
        tab_Upcoming.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Upcoming.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_Past.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Past.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_LowPrice.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_LowPrice.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_HighPrice.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_HighPrice.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        //SET BACKGROUND
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }

    /**
     * Clears the three popup gender chips, then highlights the chosen one, leaving the Filter
     * label unchanged.
     */
    private void setGenderTab_Filter(TextView _tv) {
        //REMOVE BACKGROUND
        tab_Men.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Men.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_Women.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Women.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        tab_Youth.setTextColor(ContextCompat.getColor(activity, R.color.black));
        tab_Youth.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_border));
        //SET BACKGROUND
        _tv.setTextColor(ContextCompat.getColor(activity, R.color.white_text));
        _tv.setBackground(ContextCompat.getDrawable(activity, R.drawable.bg_black_tab));
    }
}
