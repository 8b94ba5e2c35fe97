/*
 * Runs a paged search screen that shows results in a two-column grid. Typing, switching between
 * the Upcoming and Past tabs, or pulling to refresh resets paging, clears the list and posts a
 * JSON query; the response handler parses it and either rebuilds the adapter or appends a page.
 * Scrolling near the end adds a null placeholder row, increments the page number and requests the
 * next page. The listeners and network callbacks share pageNo, isLoadMore, isLoading and
 * allFeedList, so a new query needs initLoading before getSearchFeed. With the isShop argument,
 * the tabs are hidden and an empty event type is sent.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.Gson;
import com.nornevik.adapter.SearchAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ItemOffsetDecoration;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends FragmentBase<BaseActivity> {
    /**
     * Kept so onDestroyView can detach this same view from its parent.
     */
    private View view;

    /**
     * Holds the most recent client so the next edit can cancel requests still in flight;
     * getSearchFeed replaces it on every call.
     */
    private AsyncHttpClient client;
    private String TAG = SearchFragment.class.getName();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ProgressWheel progressWheel;
    private RecyclerView mRecyclerView;
    private EditText etSearch;
    private ImageView ivClearSearch;
    private Button btnUpComing, btnPast;
    private LinearLayout llNoResult;

    private SearchAdapter mAdapter;
    /**
     * PRODUCT_TYPE is sent as event_type in the request body, while PRODUCT_TYPE_EVENT only goes
     * into the analytics search event; both are set from isShop and then by the tab buttons.
     */
    private String PRODUCT_TYPE = null, PRODUCT_TYPE_EVENT = null;
    private String UPCOMING_TYPE = "Upcoming";
    private String PAST_TYPE = "Past";
    private String searchKeyWord = "";
    /**
     * One-based page to request: reset by initLoading, incremented before a load-more request and
     * decremented again if that request fails.
     */
    private int pageNo = 1;
    /**
     * Backing list for the adapter; while a next page is loading, its last entry is a null that
     * stands for the loading row.
     */
    private ArrayList<SearchResponseModel.Data> allFeedList;

    /**
     * Tells the response handler whether to append to the current adapter (true) or build a fresh
     * one (false).
     */
    private boolean isLoadMore = false;
    /**
     * Taken from total_events of the last successful response and compared with the list size to
     * decide whether another page is requested.
     */
    private int totalCount = 0;
    private boolean isLoading = false;

    private boolean isShop;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Detaches the inflated view from whatever parent still holds it; the back button handler
        // also calls this directly.
        if (view != null) {
            ViewGroup parentViewGroup = (ViewGroup) view.getParent();
            if (parentViewGroup != null) {
                parentViewGroup.removeView(view);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_search, container, false);
        if (getArguments() != null) {
            // A missing argument leaves isShop false, so the Past type is used.
            isShop = getArguments().getBoolean("isShop", false);
        }

        // Shop mode sends an empty event type but reports Upcoming to analytics; otherwise both
        // start as Past.
        if (isShop) {
            PRODUCT_TYPE = "";
            PRODUCT_TYPE_EVENT = UPCOMING_TYPE;
        } else {
            PRODUCT_TYPE = PAST_TYPE;
            PRODUCT_TYPE_EVENT = PAST_TYPE;
        }

        View upcomingEventTabs = view.findViewById(R.id.search_filter);
        View separator2 = view.findViewById(R.id.separator2);
        // In shop mode the tab row is hidden, so the type set above cannot change.
        if (isShop) {
            upcomingEventTabs.setVisibility(View.GONE);
            separator2.setVisibility(View.GONE);
        }

        ImageView buttonBack = (ImageView) view.findViewById(R.id.btnBack);
        etSearch = (EditText) view.findViewById(R.id.edit_text_search);
        ivClearSearch = (ImageView) view.findViewById(R.id.clearSearch);
        btnUpComing = (Button) view.findViewById(R.id.btnUpComming);
        btnPast = (Button) view.findViewById(R.id.btn_past);
        llNoResult = (LinearLayout) view.findViewById(R.id.ll_no_offers);

        final PublisherAdView mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
        final MoPubView moPubView = (MoPubView) view.findViewById(R.id.moPubAdview);
        // Both ad views start hidden, and nothing in this class shows them.
        mPublisherAdView.setVisibility(View.GONE);
        moPubView.setVisibility(View.GONE);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressBar1);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.list_upcoming);

        // Created before any listener is attached, because each listener clears this list.
        allFeedList = new ArrayList<>();

        initLoading();

        mRecyclerView.setHasFixedSize(false);
        final GridLayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.searchgridspcing);
        mRecyclerView.addItemDecoration(itemDecoration);

        //Set the span size for the different view types
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //Normal items take one column, the loading row takes the whole row.
                if (mAdapter != null && position < mAdapter.getItemCount()) {
                    switch (mAdapter.getItemViewType(position)) {
                        case 1:
                            return 1;
                        case 2:
                            return mLayoutManager.getSpanCount();
                        default:
                            break;
                    }
                }
                return -1;
            }
        });

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh repeats the current keyword from page 1 in replace mode.
                initLoading();

                // While this flag is true, the load-more listener requests no further pages. It is
                // cleared when a response succeeds or fails.
                isLoading = true;
                if (allFeedList != null) {
                    allFeedList.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    // Dropping the reference makes setFeedAdapter build a new adapter when the
                    // first page arrives.
                    mAdapter = null;
                }

                getSearchFeed(searchKeyWord);
            }
        });

        buttonBack.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // If onBackPressed throws IllegalStateException, the view is detached and back is
                // tried once more; any other exception is only printed.
                try {
                    activity.onBackPressed();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    onDestroyView();
                    try {
                        activity.onBackPressed();
                    } catch (IllegalStateException retryError) {
                        retryError.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An emptied field hides the clear icon and spinner and detaches the adapter, so
                // the grid shows nothing.
                if (TextUtils.isEmpty(etSearch.getText().toString())) {
                    ivClearSearch.setVisibility(View.GONE);

                    if (progressWheel.getVisibility() == View.VISIBLE) {
                        progressWheel.setVisibility(View.GONE);
                    }

                    if (allFeedList != null) {
                        allFeedList.clear();
                        mRecyclerView.setAdapter(null);
                    }
                } else {
                    ivClearSearch.setVisibility(View.VISIBLE);
                    ivClearSearch.setImageResource(R.drawable.ic_close);
                }
            }

            public void afterTextChanged(Editable s) {

                // Every edit, clearing included, logs an analytics event and cancels pending
                // requests; only non-empty text starts a new page-1 search. Typing three letters
                // quickly fires three searches, and any earlier one still pending is cancelled by
                // the next edit.
                Debug.e(TAG, "EXPLORE WORD-" + s.toString());

                searchKeyWord = s.toString();

                Map<String, Object> eventValue = new HashMap<>();
                eventValue.put("Keyword", searchKeyWord);
                eventValue.put("Type", PRODUCT_TYPE_EVENT);
                AppsFlyerLib.getInstance().trackEvent(activity, "af_search", eventValue);

                if (client != null) {
                    client.cancelAllRequests(true);
                }

                if (s.length() > 0) {
                    if (progressWheel.getVisibility() == View.GONE) {
                        progressWheel.setVisibility(View.VISIBLE);
                    }

                    llNoResult.setVisibility(View.GONE);
                    initLoading();

                    if (allFeedList != null) {
                        allFeedList.clear();
                        mRecyclerView.setAdapter(null);
                    }

                    getSearchFeed(s.toString());
                } else {
                    // With empty text no request is made; the field just keeps focus and a visible
                    // cursor.
                    etSearch.setCursorVisible(true);
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.requestFocus();
                    etSearch.setFocusable(true);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Searching already follows each edit, so the search key only hides the keyboard;
                // returning false leaves the default editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftKeyboard(activity);
                }
                return false;
            }
        });

        ivClearSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher, which clears the results.
                etSearch.setText("");
            }
        });

        btnUpComing.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnUpComing.setTextColor(getResources().getColor(R.color.red));
                btnPast.setTextColor(getResources().getColor(R.color.gray));

                // Switching tabs resets paging and the list; a request is made only if a keyword
                // exists, otherwise the new type applies to the next search typed.
                PRODUCT_TYPE = UPCOMING_TYPE;
                PRODUCT_TYPE_EVENT = UPCOMING_TYPE;

                initLoading();
                if (allFeedList != null) {
                    allFeedList.clear();
                    mRecyclerView.setAdapter(null);
                }

                if (!searchKeyWord.equals("")) {
                    progressWheel.setVisibility(View.VISIBLE);
                    getSearchFeed(searchKeyWord);
                }
            }
        });

        btnPast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnUpComing.setTextColor(getResources().getColor(R.color.gray));
                btnPast.setTextColor(getResources().getColor(R.color.red));

                // Mirrors the Upcoming handler with the Past type and colours swapped.
                PRODUCT_TYPE = PAST_TYPE;
                PRODUCT_TYPE_EVENT = PAST_TYPE;

                initLoading();
                if (allFeedList != null) {
                    allFeedList.clear();
                    mRecyclerView.setAdapter(null);
                }

                if (!searchKeyWord.equals("")) {
                    progressWheel.setVisibility(View.VISIBLE);
                    getSearchFeed(searchKeyWord);
                }
            }
        });

        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.SHOP_SEARCH;
    }

    /**
     * Puts paging back to the first page in replace mode; isLoading is left as it is.
     */
    public void initLoading() {
        pageNo = 1;
        isLoadMore = false;
    }

    /**
     * Shared cleanup after a failed or skipped request. Only when a load-more is pending and the
     * last entry is still the null placeholder does it remove that row, roll pageNo back so the
     * next scroll retries the same page, and tell the adapter loading ended. A failed request for
     * page 3 leaves pageNo at 2.
     */
    private void endFailedLoad() {
        isLoading = false;
        mSwipeRefreshLayout.setRefreshing(false);
        if (isLoadMore && allFeedList != null && !allFeedList.isEmpty()
                && allFeedList.get(allFeedList.size() - 1) == null) {
            removeLoading();
            pageNo--;
            if (mAdapter != null) {
                mAdapter.setLoaded();
            }
        }
    }

    private void getSearchFeed(String searchWord) {

        // Without a connection, no request is made and pull-to-refresh is disabled. Only a pending
        // loading row is removed from the current list.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            endFailedLoad();
            mSwipeRefreshLayout.setEnabled(false);
            return;
        }

        // The swipe layout is disabled for each request; nothing in this class enables it again.
        mSwipeRefreshLayout.setEnabled(false);
        client = new AsyncHttpClient();
        client.setTimeout(30 * 1000);

        // Request body: the keyword, the one-based page and the current event type, plus fields
        // sent empty.
        JSONObject myJsonObj = new JSONObject();
        try {
            myJsonObj.put("keys", searchWord);
            myJsonObj.put("page", pageNo);
            myJsonObj.put("today", "");
            myJsonObj.put("ads", "");
            myJsonObj.put("event_type", PRODUCT_TYPE);
            myJsonObj.put("type", null);

        } catch (JSONException e) {

            e.printStackTrace();
        }

        Log.e("Input Params", myJsonObj.toString());

        StringEntity params = null;
        try {
            params = new StringEntity(myJsonObj.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();
        }

        Log.e("URL", "http://app.shoefeed.example/api/v3/release/search");
        // The handler's callbacks reach the thread that created it, here the UI thread, which is
        // why they update views directly.
        client.post(activity, "http://app.shoefeed.example/api/v3/release/search", params, "application/json", new GetUpComingSearchFeedResponseHandler());
    }


    public class GetUpComingSearchFeedResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers,
                              byte[] responseBody) {


            // Any exception in this path, including a body Gson cannot parse, is only printed.
            try {
                progressWheel.setVisibility(View.GONE);
                mSwipeRefreshLayout.setRefreshing(false);

                Log.e(TAG, "EXPLORE RESPONSE-" + new String(responseBody));

                // Cleared before parsing, so a later scroll can ask for another page even if
                // handling below fails.
                isLoading = false;

                Gson gson = new Gson();
                SearchResponseModel mSearchResponseModel = gson.fromJson(new String(responseBody), SearchResponseModel.class);

                // On a load-more, the placeholder is removed before appending so new items follow
                // the last real result. With 20 items, scrolling adds a null (21 entries); a
                // 20-item page 2 then removes it (20) and appends (40). Otherwise the list was
                // cleared by the caller, and the adapter is rebuilt.
                if (mSearchResponseModel.success == 1) {
                    llNoResult.setVisibility(View.GONE);
                    totalCount = mSearchResponseModel.total_events;

                    if (isLoadMore) {
                        removeLoading();
                        allFeedList.addAll(mSearchResponseModel.data);
                        mAdapter.setLoaded();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        allFeedList.addAll(mSearchResponseModel.data);
                        mAdapter = null;
                        mRecyclerView.setAdapter(null);
                        setFeedAdapter();
                    }
                } else {
                    // On a non-success reply, the last entry is dropped, which is the placeholder
                    // during a load-more; the empty view shows only if nothing remains.
                    removeLoading();
                    if (allFeedList.isEmpty()) {
                        llNoResult.setVisibility(View.VISIBLE);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            // Spinner and refresh indicator are stopped here, and endFailedLoad also rolls back a
            // pending load-more.
            endFailedLoad();
            Log.e(TAG, "FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Creates the adapter only if none exists, hands it the list, attaches it only when the
     * RecyclerView has none, and registers the load-more listener again. With an empty list it
     * only hides the spinner.
     */
    public void setFeedAdapter() {

        if (allFeedList != null && !allFeedList.isEmpty()) {

            if (mAdapter == null) {
                mAdapter = new SearchAdapter(activity);
            }

            mAdapter.doRefresh(allFeedList, mRecyclerView);

            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
            }

            mAdapter.setOnLoadMoreListener(new SearchAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // More pages are assumed while totalCount is at least the list size: with
                    // totalCount 45, a size of 40 loads the next page and a size of 60 does not.
                    // Equal values still request one.
                    if (!isLoading && totalCount >= allFeedList.size()) {

                        // This null is the loading row that removeLoading or endFailedLoad later
                        // removes.
                        allFeedList.add(null);

                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }

                        isLoading = true;

                        // The page bump and request are delayed by 500 ms; isLoading is already
                        // true, so further scroll callbacks are ignored meanwhile.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageNo++;
                                isLoadMore = true;
                                getSearchFeed(searchKeyWord);
                            }
                        }, 500);
                    }
                }
            });
        }

        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Removes the last entry, expected to be the placeholder, and notifies removal at its old
     * index; the adapter must exist whenever the list is non-empty.
     */
    public void removeLoading() {
        if (allFeedList != null && allFeedList.size() > 0) {
            allFeedList.remove(allFeedList.size() - 1);
            mAdapter.notifyItemRemoved(allFeedList.size());
            mAdapter.notifyItemRangeChanged(allFeedList.size(), mAdapter.getItemCount());
        }
    }

}
