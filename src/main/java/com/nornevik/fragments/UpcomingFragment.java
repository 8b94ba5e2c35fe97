/*
 * Shows a paged list of upcoming releases with native ads mixed in, plus pull-to-refresh and
 * load-more. Both fetch methods post the same body to the release-list endpoint through
 * getJsonData under request id 1; the refined one adds a "type" array taken from the
 * SELECTED_SUB_TYPES preference. isRefine, read from IS_REFINE_SET, picks which one runs.
 * apiResponse either appends a page when isLoadMore is set or rebuilds the adapters through
 * setFeedAdapter. The fields pageNo, isLoadMore, isLoading, isSwipeRefresh and totalCount carry
 * the paging state between these calls, and a null entry at the end of allFeedList stands for the
 * loading row.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.nornevik.adapter.UpcomingListAdapter;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.SearchResponseModel;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpcomingFragment extends BaseFragment implements OnApiResponse {

    private View view;
    private RecyclerView mRecyclerView;
    private UpcomingListAdapter mAdapter;
    public ProgressWheel progressWheel;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String TAG = "UpcomingFragment";
    private ArrayList<SearchResponseModel.Data> allFeedList;
    private boolean isRefine;
    /**
     * The page number starts at 1. It is raised before a load-more request and lowered again by
     * endFailedRequest when that request fails.
     */
    private int pageNo = 1;
    private boolean isLoadMore = false;
    private boolean isSwipeRefresh = false;
    /**
     * Holds total_events from the last successful response and is compared against
     * allFeedList.size() before loading more.
     */
    private int totalCount = 0;
    /**
     * Stays true while a request is in flight so that scrolling cannot start a second load-more.
     */
    private boolean isLoading = false;
    private MoPubRecyclerAdapter mAdAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached view is returned without fetching again, so the list keeps the data it already
        // has.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.recylerview_layout, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressWheel = view.findViewById(R.id.progressBar1);
        mRecyclerView = view.findViewById(R.id.list_upcoming);

        isRefine = PreferenceConnector.readBoolean(getActivity().getApplicationContext(), "IS_REFINE_SET", false);
        allFeedList = new ArrayList<>();
        pageNo = 1;
        isLoadMore = false;
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets paging to page 1 and drops the adapter; setting isLoading keeps
                // onLoadMore from firing while the refresh runs.
                isLoadMore = false;
                isSwipeRefresh = true;
                pageNo = 1;
                isLoading = true;
                if (allFeedList != null) {
                    allFeedList.clear();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    mAdapter = null;
                }

                if (!isRefine) {
                    getUpcomingFeed();
                } else {
                    getBrandUpcomingFeed(false);
                }

            }
        });
        progressWheel.setVisibility(View.VISIBLE);
        if (!isRefine) {
            getUpcomingFeed();
        } else {
            getBrandUpcomingFeed(false);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        isRefine = PreferenceConnector.readBoolean(getActivity().getApplicationContext(), "IS_REFINE_SET", false);
    }


    public void initNativeAdapterAds() {
        final ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_list_layout)
                .mainImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .build();

        final MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                viewBinder);

        // The ad adapter wraps mAdapter and is the adapter actually set on the RecyclerView, and
        // it is only built when mAdapter has just been created.
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), mAdapter);
        mAdAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        mRecyclerView.setAdapter(mAdAdapter);
        mAdAdapter.loadAds(getResources().getString(R.string.mopub_nativead_id));

    }

    public void getUpcomingFeed() {

        if (!isConnectingToInternet()) {
            endFailedRequest();
            return;
        }

        // Page 1 always starts from an empty list with no adapter attached; during a swipe refresh
        // the wheel stays hidden because the refresh layout shows its own spinner.
        if (pageNo == 1) {
            if (!isSwipeRefresh) {
                progressWheel.setVisibility(View.VISIBLE);
            }
            isLoadMore = false;
            if (allFeedList != null) {
                allFeedList.clear();
                mRecyclerView.setAdapter(null);
            }
        }


        JSONObject json = new JSONObject();
        try {
            json.put("keys", "");
            json.put("page", pageNo);
            json.put("today", "");
            json.put("ads", "1");
            json.put("event_type", "upcoming");
            // With org.json, putting null removes the key, so this body has no "type" field at
            // all.
            json.put("type", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", json.toString());

        StringEntity params = null;
        try {
            params = new StringEntity(json.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String BASE_URL_EVENT_LIST = "http://app.example/mobile/api/v3/release/list";
        Log.e("URL", "http://1app.example/mobile/api/v3/release/list");
        // Request id 1 is the only id that apiResponse handles.
        getJsonData(UpcomingFragment.this, 1, BASE_URL_EVENT_LIST, params);
    }


    public void getBrandUpcomingFeed(boolean isFilter) {

        if (!isConnectingToInternet()) {
            endFailedRequest();
            return;
        }

        // A filter change always restarts at page 1, which clears the list below.
        if (isFilter) {
            pageNo = 1;
        }

        if (pageNo == 1) {
            if (!isSwipeRefresh) {
                progressWheel.setVisibility(View.VISIBLE);
            }
            isLoadMore = false;
            if (allFeedList != null) {
                allFeedList.clear();
                mRecyclerView.setAdapter(null);
            }
        }

        String strUrl = PreferenceConnector.readString(getActivity(), "SELECTED_SUB_TYPES", "");
        // The preference is split on commas and any whitespace around them, so "a , b,c" becomes
        // [a, b, c].
        List<String> items = Arrays.asList(strUrl.split("\\s*,\\s*"));

        JSONObject json = new JSONObject();
        try {
            json.put("keys", "");
            json.put("page", pageNo);
            json.put("today", "");
            json.put("ads", "1");
            json.put("event_type", "upcoming");
            json.put("type", new JSONArray(items));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", json.toString());

        StringEntity params = null;
        try {
            params = new StringEntity(json.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String BASE_URL_EVENT_LIST = "http://app.example/mobile/api/v3/release/list";
        Log.e("URL", BASE_URL_EVENT_LIST);
        getJsonData(UpcomingFragment.this, 1, BASE_URL_EVENT_LIST, params);
    }


    public void setFeedAdapter() {
        if (allFeedList != null && !allFeedList.isEmpty()) {

            // apiResponse sets mAdapter to null before calling this for a first page, so each
            // first page gets a new list adapter and a new ad wrapper.
            if (mAdapter == null) {
                mAdapter = new UpcomingListAdapter(getActivity());
                initNativeAdapterAds();
            }
            mAdapter.doRefresh(allFeedList, mRecyclerView);
            mRecyclerView.setVisibility(View.VISIBLE);
            // The listener is installed again on every call, which replaces the previous one.
            mAdapter.setOnLoadMoreListener(new UpcomingListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // With totalCount 40 and 20 rows loaded, 40 >= 20, so page 2 is requested;
                    // while isLoading is true, further scroll triggers are ignored.
                    if (!isLoading && totalCount >= allFeedList.size()) {
                        // The null entry is the loading row; removeLoading takes it off again when
                        // the reply or a failure comes in.
                        allFeedList.add(null);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                        isLoading = true;
                        // After 500 ms the page number is raised and the same fetch variant runs,
                        // with isLoadMore set so that the reply is appended.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pageNo += 1;
                                isLoadMore = true;
                                if (!isRefine) {
                                    getUpcomingFeed();
                                } else {
                                    getBrandUpcomingFeed(false);
                                }
                            }
                        }, 500);
                    }
                }
            });
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        progressWheel.setVisibility(View.GONE);
    }


    /**
     * Removes whatever is last in the list and tells the adapter about it; after a load-more that
     * last item is the null loading row.
     */
    public void removeLoading() {
        if (allFeedList != null && allFeedList.size() > 0) {
            allFeedList.remove(allFeedList.size() - 1);
            mAdapter.notifyItemRemoved(allFeedList.size());
            mAdapter.notifyItemRangeChanged(allFeedList.size(), mAdapter.getItemCount());
        }
    }

    @Override
    public void apiResponse(String response, int requestId) {
        try {
            // The spinners are hidden before any check, so even a null response clears them.
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);

            if (requestId == 1) {
                if (response == null) {
                    return;
                }

                Log.e(TAG, "UPCOMING DATA" + response);
                isLoading = false;

                try {
                    SearchResponseModel searchResponseModel = new Gson().fromJson(response, SearchResponseModel.class);

                    if (searchResponseModel.success == 1) {
                        totalCount = searchResponseModel.total_events;

                        // On load-more, the loading row comes off, the page is appended, and
                        // setLoaded lets the adapter trigger again; otherwise the list is refilled
                        // and both adapters are rebuilt.
                        if (isLoadMore == true) {
                            removeLoading();
                            allFeedList.addAll(searchResponseModel.data);
                            mAdapter.setLoaded();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            allFeedList.addAll(searchResponseModel.data);
                            mAdapter = null;
                            mRecyclerView.setAdapter(null);
                            setFeedAdapter();
                        }
                    } else {
                        // A reply with success other than 1 only removes the last item and keeps
                        // the current pageNo.
                        removeLoading();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestTimeout(int requestId) {
        endFailedRequest();
    }

    @Override
    public void apiResponseError(int requestId, int statusCode) {
        endFailedRequest();
    }

    /**
     * If a load-more fails, the loading row is removed and pageNo goes back one, so that the next
     * scroll asks for the same page again; for example, a failed page 3 leaves pageNo at 2. Any
     * other failure hides the list.
     */
    private void endFailedRequest() {
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (isLoading && isLoadMore && mAdapter != null) {
            removeLoading();
            pageNo -= 1;
            mAdapter.setLoaded();
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
        isLoading = false;
    }

}
