/*
 * Runs a product search screen that sends two GET requests per keyword to the search host over one
 * shared AsyncHttpClient. One request fetches the trending feed (trending=true) for a vertical
 * list; the other fetches the count and shop results, which fill a two-column grid and a header
 * showing the keyword and result count. Recent keywords are kept in SharedPreferences, newest
 * first, and the list shows at most three of them. Each list pages by appending a null placeholder
 * row near its end, then after 500 ms increasing its page counter and sending a new request.
 * Response handlers either append a page or rebuild the adapter. Typing, clearing, focus changes
 * and taps on the result header switch between the recent, search, result and grid containers.
 */
package com.nornevik.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.nornevik.adapter.ShopProductListAdapter;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.model.ShopModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.ui.ShopActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.GlobalUrl;
import com.nornevik.utills.ItemOffsetDecoration;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment hosted by a BaseActivity. It also receives OnApiResponse callbacks, which getShopFeed
 * triggers with request code 11.
 */
public class TrendingSearchFragment extends FragmentBase<BaseActivity> implements OnApiResponse {
    /**
     * Opened in onCreateView under "RECENT_SEARCH". addSearchKeywordInRecent writes through it, so
     * onCreateView must run before any keyword is saved.
     */
    SharedPreferences pref;
    private String TAG = TrendingSearchFragment.class.getName();
    /**
     * Created lazily by getCount or getTrending and shared by both, so cancelling its requests
     * stops the count and trending requests together.
     */
    private AsyncHttpClient client;
    /**
     * Shop results shown in the grid. While the next page loads, the list ends with a null entry
     * that the adapter renders as a loading row.
     */
    private ArrayList<ShopModel.Data> allShopList;
    private View view;
    /**
     * Last text seen by afterTextChanged. The load-more callbacks read it when they fire, and the
     * count handler uses it to label the result header.
     */
    private String searchKeyWord = "";
    private LinearLayout llNoResult;
    private ProgressWheel progressWheel;
    private GridLayoutManager mGridLayoutManager;
    private RecyclerView mRecyclerView;
    /**
     * Trending rows. Like allShopList, it ends with a null placeholder while a further page is
     * loading.
     */
    private ArrayList<SearchResponseModel.Data> allTrendingList;
    private TrendingAdapter mAdapter;
    /**
     * pageNoTrending is sent as the from= value of the trending URL. totalCountTrending comes from
     * the response total and is compared with the list size to decide whether another page is
     * requested.
     */
    private int pageNoTrending = 1, totalCountTrending = 0;
    /**
     * isLoadMoreTrending makes the handler append instead of rebuild. isLoadingTrending stops a
     * second load-more until a trending response arrives.
     */
    private boolean isLoadMoreTrending = false, isLoadingTrending = false;
    private LinearLayout llContainerResult;
    private TextView tvSearchName, tvResultCount, tvTrending;
    private View viewDivider;
    private EditText etSearch;

    /**
     * Detaches the inflated view from its parent. The back button's handler also calls this
     * directly after an IllegalStateException, then retries the back press.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeView(view);
        }
    }

    private ImageView ivClearSearch;
    /**
     * Iteration order of this set is the display order of the recent list.
     * addSearchKeywordInRecent rebuilds it with the newest keyword first.
     */
    private Set<String> alRecent = new LinkedHashSet<>();
    private RecyclerView listRecent;
    private RecentAdapter mRecentAdapter;
    private TextView tvRecent;

    /**
     * Inflates the layout and binds the views, then starts loading the first trending page with an
     * empty keyword. It also loads the stored recent keywords, sets up both lists and attaches the
     * input and click listeners before returning the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_trending_search, container, false);
        ImageView ivClose = (ImageView) view.findViewById(R.id.btnBack);
        etSearch = (EditText) view.findViewById(R.id.edit_text_search);
        ivClearSearch = (ImageView) view.findViewById(R.id.clearSearch);
        llNoResult = (LinearLayout) view.findViewById(R.id.ll_no_offers);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_trending);
        llContainerResult = (LinearLayout) view.findViewById(R.id.ll_container_result);
        tvSearchName = (TextView) view.findViewById(R.id.tv_search_name);
        tvResultCount = (TextView) view.findViewById(R.id.tv_result_count);
        viewDivider = view.findViewById(R.id.view_divider);
        tvTrending = (TextView) view.findViewById(R.id.tv_trending);
        llContainerRecent = (LinearLayout) view.findViewById(R.id.ll_container_recents);
        tvRecent = (TextView) view.findViewById(R.id.tv_recent);
        listRecent = (RecyclerView) view.findViewById(R.id.list_recent);
        llContainerSearch = (LinearLayout) view.findViewById(R.id.ll_container_search);
        listUpcoming = (RecyclerView) view.findViewById(R.id.list_upcoming);
        allTrendingList = new ArrayList<>();
        // Trending paging is reset before the first request, so the response rebuilds the list
        // instead of appending to it.
        initLoading();
        getTrending("");

        pref = activity.getSharedPreferences("RECENT_SEARCH", Context.MODE_PRIVATE);
        alRecent = pref.getStringSet("recent_search", new HashSet<String>());
        // With no stored keywords, the recent heading and list start hidden.
        // addSearchKeywordInRecent makes them visible again.
        if (alRecent != null && alRecent.size() <= 0) {
            tvRecent.setVisibility(View.GONE);
            listRecent.setVisibility(View.GONE);
        }
        listRecent.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        mRecentAdapter = new RecentAdapter(getContext());
        listRecent.setAdapter(mRecentAdapter);
        // The adapter receives an array copied from the set, so later set changes appear only
        // after another doRefresh.
        mRecentAdapter.doRefresh(alRecent.toArray(new String[alRecent.size()]));


        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Spacing between trending rows comes from the searchgridspcing dimension.
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.searchgridspcing);
        mRecyclerView.addItemDecoration(itemDecoration);

        allShopList = new ArrayList<>();
        // Shop paging starts at page 1 and in replace mode, so the first count response rebuilds
        // the grid.
        pageNo = 1;
        isLoadMore = false;
        try {
            // The grid has two columns. setLayoutSpan decides how many columns each row takes, and
            // any exception here is only logged.
            mGridLayoutManager = new GridLayoutManager(activity, 2);
            listUpcoming.setLayoutManager(mGridLayoutManager);
            setLayoutSpan();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Tapping the result header hides the recent, result and search containers and shows only
        // the shop grid.
        llContainerResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llContainerRecent.setVisibility(View.GONE);
                llContainerResult.setVisibility(View.GONE);
                llContainerSearch.setVisibility(View.GONE);
                listUpcoming.setVisibility(View.VISIBLE);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
        });

        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty input hides the clear button and the progress wheel. It also empties the
                // trending list and detaches its adapter so no stale rows remain.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    ivClearSearch.setVisibility(View.GONE);
                    if (progressWheel.getVisibility() == View.VISIBLE) {
                        progressWheel.setVisibility(View.GONE);
                    }
                    if (allTrendingList != null) {
                        allTrendingList.clear();
                        mRecyclerView.setAdapter(null);
                    }

                } else {
                    ivClearSearch.setVisibility(View.VISIBLE);
                    ivClearSearch.setImageResource(R.drawable.ic_close);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                Debug.e(TAG, "EXPLORE WORD-" + editable.toString());
                searchKeyWord = editable.toString();
                // Cancelling pending requests on every keystroke keeps responses for an earlier
                // keyword from arriving after the new one; count and trending requests share one
                // client, so both are cancelled.
                if (client != null) {
                    client.cancelAllRequests(true);
                }

                // Example: typing "ab" after "a" cancels the requests for "a", resets both page
                // counters to 1, clears the trending rows and sends count and trending requests
                // with from=1 for "ab".
                if (editable.length() > 0) {
                    if (progressWheel.getVisibility() == View.GONE) {
                        progressWheel.setVisibility(View.VISIBLE);
                    }
                    llNoResult.setVisibility(View.GONE);
                    // Resetting the trending and shop pages to 1 makes a new keyword start from the
                    // first page and replace the lists instead of appending to them.
                    initLoading();
                    pageNo = 1;
                    isLoadMore = false;
                    //Clear previous results before searching for the new keyword
                    if (allTrendingList != null) {
                        allTrendingList.clear();
                        mRecyclerView.setAdapter(null);
                    }
                    searchKeyword(editable.toString());
                    llContainerSearch.setVisibility(View.VISIBLE);
                    llContainerRecent.setVisibility(View.GONE);
                } else {
                    // When the text becomes empty, the field keeps focus and the recent container
                    // replaces the search results.
                    etSearch.setCursorVisible(true);
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.requestFocus();
                    etSearch.setFocusable(true);

                    llContainerSearch.setVisibility(View.GONE);
                    llContainerRecent.setVisibility(View.VISIBLE);
                }
            }
        });
        etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The recent list appears on focus only while no keyword is typed, so focusing a
                // filled field keeps the current results.
                if (hasFocus && searchKeyWord.length() <= 0) {
                    llContainerSearch.setVisibility(View.GONE);
                    llContainerRecent.setVisibility(View.VISIBLE);
                }
            }
        });
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action saves the keyword. Returning false leaves the
                // event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchKeyWord.length() > 0) {
                        addSearchKeywordInRecent(searchKeyWord);
                    }
                    Utils.hideSoftKeyboard(activity);
                }
                return false;
            }
        });
        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") runs the text watcher first, which cancels pending requests and
                // clears the trending rows. Because of that order, the trending request sent next
                // is not cancelled.
                etSearch.setText("");
                llContainerSearch.setVisibility(View.GONE);
                llContainerRecent.setVisibility(View.VISIBLE);
                listUpcoming.setVisibility(View.GONE);
                // Trending paging is reset first so the reload with an empty keyword starts from
                // the first page and replaces the list.
                initLoading();
                getTrending("");
                pageNo = 1;
                pageNoTrending = 1;
            }
        });
        return view;
    }


    /**
     * Normal shop rows (view type 1) take one of the two columns, and type 2 rows span the full
     * width. Type 2 is the loading row for a null entry. The lookup reads mShopAdapter, so it only
     * works while that adapter is set.
     */
    public void setLayoutSpan() {
        mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (mShopAdapter.getItemViewType(position)) {
                    case 1:
                        return 1;
                    case 2:
                        return mGridLayoutManager.getSpanCount(); //number of columns in the grid
                    default:
                        return -1;
                }
            }
        });
    }

    private ShopProductListAdapter mShopAdapter;
    /**
     * Sent as the from= value of the count URL and as the "page" field of getShopFeed.
     */
    private int pageNo = 1;
    /**
     * Set from the count response (total) or the shop feed response (totalEvents). It is compared
     * with allShopList's size to decide whether another page is requested.
     */
    private int totalCount = 0;
    private RecyclerView listUpcoming;
    /**
     * isLoading stops repeated shop load-more requests until a response clears it. isLoadMore
     * selects append over rebuild in the shop handlers.
     */
    private boolean isLoading = false, isLoadMore = false;
    private LinearLayout llContainerSearch, llContainerRecent;


    /**
     * Posts a JSON body built around the current pageNo and tags the call with code 11, so
     * apiResponse handles the reply. Without connectivity, it hides the progress wheel and grid
     * and sends nothing.
     */
    public void getShopFeed() {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            listUpcoming.setVisibility(View.GONE);
            return;
        }

        JSONObject j = new JSONObject();
        StringEntity se = null;

        try {
            j.put("keys", "");
            j.put("page", pageNo);
            j.put("today", "");
            j.put("ads", "");
            j.put("event_type", "");
            // Putting a null value with org.json removes the key, so the body has no "type" field.
            j.put("type", null);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", j.toString());
        try {
            // If encoding fails, se stays null and that null is passed on to getJsonData.
            se = new StringEntity(j.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "http://app.sneakerapi.example/mobile/api/v3/release/shop";
        Log.e("URL", url);
        getJsonData(this, 11, url, se);
    }

    /**
     * Handles only code 11. On success == 1, it takes totalCount from totalEvents and either
     * appends a page or appends and rebuilds the grid adapter. A null result skips parsing, but
     * the progress wheel is still hidden.
     */
    @Override
    public void apiResponse(String result, int api) {
        if (api == 11) {
            try {
                if (result != null) {
                    Log.e(TAG, "UPCOMING DATA" + result);
                    try {
                        isLoading = false;
                        ShopModel model = new Gson().fromJson(result, ShopModel.class);
                        if (model.success == 1) {
                            totalCount = model.totalEvents;
                            if (isLoadMore) {
                                removeLoading();
                                allShopList.addAll(model.data);
                                mShopAdapter.setLoaded();
                                mShopAdapter.notifyDataSetChanged();
                            } else {
                                allShopList.addAll(model.data);
                                mShopAdapter = null;
                                listUpcoming.setAdapter(null);
                                setShopAdapter();
                            }
                        } else {
                            removeLoading();
                            if (!TextUtils.isEmpty(model.error))
                                Toast.makeText(activity, model.error.toString(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                progressWheel.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Any request code hides the progress wheel and the trending list. The same applies to
     * apiResponseError below.
     */
    @Override
    public void requestTimeout(int api) {
        progressWheel.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void apiResponseError(int api, int errorCode) {
        progressWheel.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Empty or null results hide the grid and no adapter is created. Otherwise the adapter is
     * created if needed and refreshed, attached only when the grid has none, and given a new
     * load-more listener on every call.
     */
    public void setShopAdapter() {

        if (allShopList == null || allShopList.isEmpty()) {
            listUpcoming.setVisibility(View.GONE);
            return;
        }

        if (mShopAdapter == null) {
            mShopAdapter = new ShopProductListAdapter(getActivity());
        }
        mShopAdapter.doRefresh(allShopList, listUpcoming);
        if (listUpcoming.getAdapter() == null) {
            listUpcoming.setAdapter(mShopAdapter);

        }
        mShopAdapter.setOnLoadMoreListener(new ShopProductListAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                Log.e("DEVLOG", totalCount + " :: " + allShopList.size());
                // Example: totalCount 45 with 20 rows loaded adds a null row (size 21). After 500
                // ms it requests from=2 through getCount with the keyword current at that moment.
                // removeLoadingShop later drops the null before the page is appended.
                if (!isLoading && totalCount >= allShopList.size()) {
                    allShopList.add(null);
                    if (mShopAdapter != null) {
                        mShopAdapter.notifyDataSetChanged();
                    }
                    isLoading = true;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pageNo++;
                            isLoadMore = true;
                            getCount(searchKeyWord);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Moves the keyword to the front: it is removed if already present, inserted at index 0 of a
     * copied list, and the list is turned back into an ordered set. Example: stored ["a","b"] plus
     * "b" gives ["b","a"]. commit writes synchronously before the list refreshes.
     */
    private void addSearchKeywordInRecent(String searchKeyWord) {
        if (alRecent.contains(searchKeyWord)) {
            alRecent.remove(searchKeyWord);
        }

        List<String> tempRecent = new ArrayList<>(alRecent);
        tempRecent.add(0, searchKeyWord);
        alRecent = new LinkedHashSet<>(tempRecent);
        pref.edit().putStringSet("recent_search", alRecent).commit();

        if (alRecent != null && alRecent.size() > 0) {
            tvRecent.setVisibility(View.VISIBLE);
            listRecent.setVisibility(View.VISIBLE);
        }
        mRecentAdapter.doRefresh(alRecent.toArray(new String[alRecent.size()]));
    }

    @Override
    public Screen getCode() {
        return Screen.SHOP_SEARCH;
    }

    /**
     * Resets only trending paging. Shop paging (pageNo, isLoadMore) is reset separately by its
     * callers.
     */
    public void initLoading() {
        pageNoTrending = 1;
        isLoadMoreTrending = false;
    }

    /**
     * Count is requested before trending, and both go through the same client, so one
     * cancelAllRequests stops both.
     */
    private void searchKeyword(String searchKeyWord) {
        getCount(searchKeyWord);
        getTrending(searchKeyWord);
    }

    /**
     * Requests 20 results starting at pageNo for the keyword, with the timeout set to 30 seconds
     * on every call. Without connectivity, it only hides the progress wheel.
     */
    private void getCount(String searchKeyWord) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        if (client == null) {
            client = new AsyncHttpClient();
        }
        client.setTimeout(30 * 1000);

        String url = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?size=20&from=" +pageNo+"&instock=any&keyword="+searchKeyWord;
        Log.e("URL", url);
        client.get(activity, url, new GetCountResponseHandler());

    }

    /**
     * Same request shape as getCount but with pageNoTrending and trending=true, handled by
     * GetTrendingSearchFeedResponseHandler.
     */
    private void getTrending(String searchKeyWord) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            return;
        }
        if (client == null) {
            client = new AsyncHttpClient();
        }
        client.setTimeout(30 * 1000);

        String url = "http://" + GlobalUrl.SEARCH_HOST + "/api/v1/search?size=20&from=" + pageNoTrending + "&instock=any&keyword="+searchKeyWord+"&trending=true";
        Log.e("URL", url);
        client.get(activity, url, new GetTrendingSearchFeedResponseHandler());

    }

    /**
     * Attaches and refreshes the trending adapter only when rows exist. The load-more callback
     * reads the searchKeyWord field when it fires, so the next page uses the keyword current at
     * that time. The progress wheel is hidden even when nothing is shown.
     */
    public void setFeedAdapter() {
        if (allTrendingList != null && !allTrendingList.isEmpty()) {
            if (mAdapter == null) {
                mAdapter = new TrendingAdapter(activity);
            }
            mAdapter.doRefresh(allTrendingList, mRecyclerView);
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
            }
            mAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Example: totalCountTrending 60 with 20 rows adds a null row (size 21) and
                    // locks further loads. After 500 ms it requests from=2.
                    if (!isLoadingTrending && totalCountTrending >= allTrendingList.size()) {
                        allTrendingList.add(null);

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        isLoadingTrending = true;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageNoTrending++;
                                isLoadMoreTrending = true;
                                // Only the trending feed is requested for the next page; the shop
                                // count is not requested again.
                                getTrending(searchKeyWord);
                            }
                        }, 500);
                    }
                }
            });
        }
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Removes the last trending entry, expecting it to be the null loading row, then notifies from
     * the new size onward. Example: size 21 with the null at index 20 removes index 20 and calls
     * notifyItemRemoved(20).
     */
    public void removeLoading() {
        if (allTrendingList != null && allTrendingList.size() > 0) {
            allTrendingList.remove(allTrendingList.size() - 1);
            mAdapter.notifyItemRemoved(allTrendingList.size());
            mAdapter.notifyItemRangeChanged(allTrendingList.size(), mAdapter.getItemCount());
        }
    }

    /**
     * Shop grid counterpart of removeLoading, driven by mShopAdapter.
     */
    public void removeLoadingShop() {
        if (allShopList != null && allShopList.size() > 0) {
            allShopList.remove(allShopList.size() - 1);
            mShopAdapter.notifyItemRemoved(allShopList.size());
            mShopAdapter.notifyItemRangeChanged(allShopList.size(), mShopAdapter.getItemCount());
        }
    }

    /**
     * Parses the body with Gson and treats it as usable if success == 1 or data is non-empty. In
     * replace mode it appends onto a list that callers clear beforehand, then rebuilds the
     * adapter. The trending heading is shown only while rows remain.
     */
    public class GetTrendingSearchFeedResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                isLoadingTrending = false;
                SearchResponseModel model = new Gson().fromJson(new String(responseBody), SearchResponseModel.class);
                if (model.success == 1 || (model.data != null && model.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    totalCountTrending = model.total;
                    if (isLoadMoreTrending) {
                        removeLoading();
                        allTrendingList.addAll(model.data);
                        mAdapter.setLoaded();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        allTrendingList.addAll(model.data);
                        mAdapter = null;
                        mRecyclerView.setAdapter(null);
                        setFeedAdapter();
                    }
                } else {
                    // An unusable response drops the last row. The no-results view appears only
                    // when the list is then empty.
                    removeLoading();
                    if (allTrendingList.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                    }
                }
                if (allTrendingList.size() > 0) {
                    tvTrending.setVisibility(View.VISIBLE);
                } else {
                    tvTrending.setVisibility(View.GONE);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Fills the result header and the shop grid from a ShopModel response, reading model.total
     * rather than the totalEvents that apiResponse uses.
     */
    public class GetCountResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                Log.e(TAG, "COUNT RESPONSE-" + new String(responseBody));
                isLoading = false;
                ShopModel model = new Gson().fromJson(new String(responseBody), ShopModel.class);
                if (model.success == 1 || (model.data != null && model.data.size() > 0)) {
                    llNoResult.setVisibility(View.GONE);
                    totalCount = model.total;
                    tvSearchName.setText(searchKeyWord);
                    // Example: total 137 shows "137+" next to the keyword. The header and divider
                    // are shown only for a non-empty keyword.
                    tvResultCount.setText(totalCount + "+");
                    if (searchKeyWord.length() > 0) {
                        llContainerResult.setVisibility(View.VISIBLE);
                        viewDivider.setVisibility(View.VISIBLE);
                    } else {
                        llContainerResult.setVisibility(View.GONE);
                        viewDivider.setVisibility(View.GONE);
                    }
                    // isLoadMore is only set by the shop list's scroll callback and is cleared for a
                    // new keyword, so a first search or a new keyword replaces the adapter instead
                    // of appending.
                    if (isLoadMore) {
                        removeLoadingShop();
                        allShopList.addAll(model.data);
                        mShopAdapter.setLoaded();
                        mShopAdapter.notifyDataSetChanged();
                    } else {
                        // Replace mode clears old shop rows here, because the text watcher clears
                        // only the trending list.
                        allShopList.clear();
                        allShopList.addAll(model.data);
                        mShopAdapter = null;
                        listUpcoming.setAdapter(null);
                        setShopAdapter();
                    }
                } else {
                    removeLoadingShop();
                    if (allFeedList.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            progressWheel.setVisibility(View.GONE);
            Log.e(TAG, "FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Checked by GetCountResponseHandler to decide whether the no-results view is shown.
     */
    private ArrayList<SearchResponseModel.Data> allFeedList;

    /**
     * Shows trending rows from a list shared with the fragment. A null entry becomes a loading
     * row. Its scroll listener calls the fragment's load-more callback.
     */
    public static class TrendingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private ArrayList<SearchResponseModel.Data> myFeedShoesList;
        private OnLoadMoreListener mOnLoadMoreListener;
        private int lastVisibleItem;
        private boolean loading;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;
        /**
         * With a threshold of 1, load-more fires once the last visible position plus 1 reaches the
         * item count. Example: 20 items with position 19 visible gives 20 <= 20.
         */
        private int visibleThreshold = 1, totalItemCount;

        public TrendingAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Keeps a reference to the caller's list, not a copy, so the fragment's later additions
         * appear after a notify call. Each call also adds another scroll listener to the view.
         */
        public void doRefresh(ArrayList<SearchResponseModel.Data> shoesList,
                              RecyclerView Recyclerview) {
            this.myFeedShoesList = shoesList;
            onScroll(Recyclerview);
            notifyDataSetChanged();
        }

        /**
         * Only a LinearLayoutManager gets a scroll listener, so other managers never trigger
         * load-more.
         */
        public void onScroll(final RecyclerView recyclerView) {
            if (recyclerView
                    .getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView
                        .getLayoutManager();
                recyclerView
                        .addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView,
                                                   int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                totalItemCount = linearLayoutManager
                                        .getItemCount();
                                lastVisibleItem = linearLayoutManager
                                        .findLastVisibleItemPosition();
                                // After firing, loading stays true until the fragment calls
                                // setLoaded, which happens only in the append branch of the
                                // trending handler.
                                if (!loading
                                        && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                                    // onLoad next Page/
                                    if (mOnLoadMoreListener != null) {
                                        mOnLoadMoreListener.onLoadMore();
                                    }
                                    loading = true;
                                }
                            }

                            @Override
                            public void onScrollStateChanged(
                                    RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                // The keyboard is hidden as soon as the user starts dragging the list.
                                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                    Utils.hideSoftKeyboard((Activity) mContext);
                                }
                            }
                        });
            }
        }

        /**
         * Unlocks load-more after a page has been appended.
         */
        public void setLoaded() {
            loading = false;
        }

        public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
            this.mOnLoadMoreListener = mOnLoadMoreListener;
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            public ProgressWheel progressBar;

            public LoadingViewHolder(View v) {
                super(v);
                progressBar = (ProgressWheel) v.findViewById(R.id.progressBar1);
            }
        }

        /**
         * View type 1 inflates the trending item layout. Any other type inflates the loading row.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            if (viewType == VIEW_TYPE_ITEM) {
                View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shoes_trending, parent, false);
                vh = new MyViewHolder(mainGroup);
            } else {
                View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                vh = new LoadingViewHolder(mainGroup);
            }
            return vh;
        }

        /**
         * Binds only real rows, since loading rows have nothing to fill. Any exception during
         * binding is logged and the row is left partly bound.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                try {
                    final SearchResponseModel.Data data = myFeedShoesList.get(position);
                    MyViewHolder itemHolder = (MyViewHolder) holder;

                    try {
                        if (itemHolder.imgShoePreview != null) {
                            Utils.picassoLoadImage(data.thumb_ipad_master_image, itemHolder.imgShoePreview);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                    itemHolder.txtTitleShoes.setText(data.title);

                    String input_date = data.event_date;
                    // event_date is read as month/day/four-digit year and shown as abbreviated
                    // month, day and year in upper case. If parsing fails, the date text is left
                    // unchanged.
                    SimpleDateFormat dt1 = new SimpleDateFormat("MM/dd/yyyy");
                    SimpleDateFormat dt_out = new SimpleDateFormat("MMM. dd, yyyy");
                    Date tempDate = null;
                    try {
                        tempDate = dt1.parse(input_date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (tempDate != null) {
                        itemHolder.txtReleaseDate.setText(dt_out.format(tempDate).toUpperCase());
                    }

                    if (data.prices != null) {
                        // The price appears only when all three regional prices are positive.
                        // Example: canada 189.6, usa 180.4, world 200 round to 190, 180 and 200,
                        // so "$180" is shown.
                        if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                            itemHolder.txtLowPrice.setVisibility(View.VISIBLE);
                            int lowPrices = Math.min((int) Math.round(data.prices.canada), Math.min((int) Math.round(data.prices.world), (int) Math.round(data.prices.usa)));
                            String strToSpan = mContext.getString(R.string.buy_now_from) + " $" + lowPrices;
                            SpannableString spanStr = new SpannableString(strToSpan);
                            // Only the part from the "$" to the end of the text is colored green.
                            spanStr.setSpan(new ForegroundColorSpan(Color.GREEN), strToSpan.indexOf("$"), strToSpan.length(), 0);
                            itemHolder.txtLowPrice.setText(spanStr);
                        } else {
                            itemHolder.txtLowPrice.setVisibility(View.GONE);
                        }
                    } else {
                        itemHolder.txtLowPrice.setVisibility(View.GONE);
                    }

                    itemHolder.relItem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                            Bundle b = new Bundle();
                            // The details fragment gets the row id as a string. Hosts other than
                            // ShopActivity or ReleaseActivity ignore the click.
                            b.putString("id", String.valueOf(data.id));
                            fragment.setArguments(b);
                            if (mContext instanceof ShopActivity) {
                                ((ShopActivity) mContext).switchFragment(fragment);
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


        /**
         * Holds the trending row views. onBindViewHolder uses the image, title, date, price and
         * item container.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView imgShoePreview;
            TextView txtTitleShoes, txtReleaseDate, txtLowPrice;
            RelativeLayout relItem, relAds;
            PublisherAdView publisherAdView;
            MoPubView moPubView;


            public MyViewHolder(View item) {
                super(item);
                imgShoePreview = (ImageView) item
                        .findViewById(R.id.imgShoePreview);
                txtTitleShoes = (TextView) item
                        .findViewById(R.id.txtTitleShoes);
                relItem = (RelativeLayout) item.findViewById(R.id.rel_item);
                relAds = (RelativeLayout) item.findViewById(R.id.rel_ad);
                publisherAdView = (PublisherAdView) item.findViewById(R.id.publisherAdView);
                moPubView = (MoPubView) item.findViewById(R.id.moPubAdview);
                txtLowPrice = (TextView) item.findViewById(R.id.txtLowPrice);
                txtReleaseDate = (TextView) item.findViewById(R.id.txtReleaseDate);
            }
        }

        @Override
        public int getItemCount() {
            // Returns zero until doRefresh supplies a list.
            return (myFeedShoesList != null) ? myFeedShoesList.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry marks the loading row. getSpanSize relies on the same type numbers for
            // the shop grid.
            return myFeedShoesList.get(position) != null ? VIEW_TYPE_ITEM
                    : VIEW_TYPE_LOADING;
        }
    }

    /**
     * Callback that the adapters use to ask the fragment for the next page.
     */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }


    /**
     * Inner, non-static class because taps write to etSearch and call addSearchKeywordInRecent on
     * the fragment.
     */
    public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private String[] myFeedShoesList;

        public RecentAdapter(Context context) {
            this.mContext = context;
        }

        /**
         * Keeps the array as given and redraws the whole list.
         */
        public void doRefresh(String[] shoesList) {
            this.myFeedShoesList = shoesList;
            notifyDataSetChanged();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View mainGroup = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_static, parent, false);
            return new MyViewHolder(mainGroup);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                try {
                    MyViewHolder itemHolder = (MyViewHolder) holder;
                    itemHolder.tvRecent.setText(myFeedShoesList[position]);
                    // Setting the text triggers the text watcher, which runs a search. The keyword
                    // then moves to the front of the recent list, and the keyboard is hidden only
                    // while the activity is still running.
                    itemHolder.tvRecent.setOnClickListener(view -> {
                        etSearch.setText(myFeedShoesList[position]);
                        addSearchKeywordInRecent(myFeedShoesList[position]);
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Utils.hideSoftKeyboard(getActivity());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tvRecent;

            public MyViewHolder(View item) {
                super(item);
                tvRecent = (TextView) item
                        .findViewById(R.id.tvTitle);
            }
        }

        @Override
        public int getItemCount() {
            // Shows at most the first three keywords. doRefresh must supply an array before the
            // list is measured, which onCreateView does right after setAdapter.
            return Math.min(myFeedShoesList.length, 3);
        }
    }

}
