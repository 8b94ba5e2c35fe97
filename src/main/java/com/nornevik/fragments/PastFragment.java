/*
 * Shows a paged list of past releases fetched from a JSON API, optionally filtered by sub-types
 * saved in preferences. onCreateView builds the views once and starts the first page request;
 * swipe-to-refresh and scroll-to-end either restart at page 1 or ask for the next page. Each
 * request is sent with code 2 to getJsonData, and the reply comes back through apiResponse, which
 * either appends a page in place or rebuilds the adapter through setFeedAdapter. The flags pageNo,
 * isLoadMore, isLoading and isSwipeRefresh are shared by these callbacks. stopLoading uses them to
 * undo a failed load-more.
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

public class PastFragment extends BaseFragment implements OnApiResponse {

    private View view;
    private RecyclerView mRecyclerView;
    private UpcomingListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ArrayList<SearchResponseModel.Data> allFeedList;
    private ProgressWheel progressWheel;

    private String TAG = PastFragment.class.getName();
    /**
     * 1-based page to request; onLoadMore increments it before a load-more request and stopLoading
     * decrements it when that request fails, so the next scroll retries the same page.
     */
    private int pageNo = 1;
    /**
     * isLoadMore marks the in-flight request as an extra page, so replies append and errors keep
     * the list visible; isSwipeRefresh keeps the progress wheel hidden while the swipe indicator
     * is already showing.
     */
    private boolean isLoadMore = false, isSwipeRefresh = false;
    /**
     * total_events from the last successful reply, compared with the list size in onLoadMore to
     * decide whether another page is requested.
     */
    private int totalCount = 0;
    /**
     * Blocks overlapping load-more requests; set when a load-more or refresh starts, cleared on
     * any reply or failure.
     */
    private boolean isLoading = false;
    /**
     * Read only in onCreateView; it picks between getPastFeed and getBrandPastFeed for every later
     * request.
     */
    private boolean isRefine;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Reusing the cached view keeps the list and paging state and skips a second initial
        // request.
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
        progressWheel.setVisibility(View.VISIBLE);
        if (!isRefine) {
            getPastFeed();
        } else {
            getBrandPastFeed(false);
        }
        // Refresh restarts at page 1 and empties the list before asking again.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            isLoadMore = false;
            isSwipeRefresh = true;
            pageNo = 1;
            isLoading = true;
            if (allFeedList != null) {
                allFeedList.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                // A null adapter makes the reply path build a new adapter and ad wrapper through
                // setFeedAdapter.
                mAdapter = null;
            }
            if (!isRefine) {
                getPastFeed();
            } else {
                getBrandPastFeed(false);
            }
        });
        return view;
    }

    /**
     * The ad wrapper takes mAdapter as its inner adapter and is what the RecyclerView displays, so
     * mAdapter must already exist; setFeedAdapter creates it just before calling here.
     */
    public void initNativeAdapterAds() {
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_list_layout)
                .mainImageId(R.id.native_icon_image)
                .titleId(R.id.native_title)
                .build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer =
                new MoPubStaticNativeAdRenderer(viewBinder);
        MoPubRecyclerAdapter moPubRecyclerAdapter =
                new MoPubRecyclerAdapter(getActivity(), mAdapter);
        moPubRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);

        mRecyclerView.setAdapter(moPubRecyclerAdapter);
        moPubRecyclerAdapter.loadAds(getResources().getString(R.string.mopub_nativead_id));
    }

    public void getPastFeed() {
        // Offline handling matches the error callbacks: spinners stop, a first-page list is
        // hidden, and a pending load-more is rolled back.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (!isLoadMore) {
                mRecyclerView.setVisibility(View.GONE);
            }
            stopLoading();
            return;
        }
        // On page 1 the old rows are dropped and the adapter detached, so stale items are not
        // shown while the reply is pending.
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
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keys", "");
            jsonObject.put("page", pageNo);
            jsonObject.put("today", "");
            jsonObject.put("ads", "1");
            jsonObject.put("event_type", "past");
            // org.json's put with a null value leaves the key out, so the unfiltered request
            // carries no "type".
            jsonObject.put("type", null);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonObject.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "http://1app.releases.example/kofapp/api/v3/release/list");
        getJsonData(this, 2, "http://app.releases.example/kofapp/api/v3/release/list", entity);

    }

    /**
     * Same request as getPastFeed plus the saved sub-type filter; resetPage forces page 1 before
     * the page-1 clearing runs.
     */
    public void getBrandPastFeed(boolean resetPage) {
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            if (!isLoadMore) {
                mRecyclerView.setVisibility(View.GONE);
            }
            stopLoading();
            return;
        }
        if (resetPage) {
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

        // The comma-separated preference is split with surrounding whitespace removed, e.g. "a ,
        // b" gives ["a", "b"], sent as the "type" array.
        List<String> brandType = Arrays.asList(PreferenceConnector.readString(getActivity(), "SELECTED_SUB_TYPES", "").split("\\s*,\\s*"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("keys", "");
            jsonObject.put("page", pageNo);
            jsonObject.put("today", "");
            jsonObject.put("ads", "1");
            jsonObject.put("event_type", "past");
            jsonObject.put("type", new JSONArray(brandType));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonObject.toString());
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "http://app.releases.example/kofapp/api/v3/release/list");
        getJsonData(this, 2, "http://app.releases.example/kofapp/api/v3/release/list", entity);
    }

    /**
     * Needs at least one item, otherwise the list is hidden. A new adapter and ad wrapper are
     * created only when mAdapter is null, while the load-more listener is set again on each call.
     */
    public void setFeedAdapter() {
        if (allFeedList != null && !allFeedList.isEmpty()) {
            if (mAdapter == null) {
                mAdapter = new UpcomingListAdapter(getActivity());
                initNativeAdapterAds();
            }
            mAdapter.doRefresh(allFeedList, mRecyclerView);
            mRecyclerView.setVisibility(View.VISIBLE);
            mAdapter.setOnLoadMoreListener(new UpcomingListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isLoading) {
                        // Loads while the server total is at least the current size, e.g.
                        // totalCount 25 with 20 items adds the placeholder and asks for the next
                        // page.
                        if (totalCount >= allFeedList.size()) {
                            // A null entry is shown as the loading row
                            allFeedList.add(null);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            isLoading = true;
                            // The request goes out 500 ms after the placeholder row is added, on
                            // this thread's looper.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    pageNo++;
                                    isLoadMore = true;
                                    if (!isRefine) {
                                        getPastFeed();
                                    } else {
                                        getBrandPastFeed(false);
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
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Removes whatever is last, expected to be the loading placeholder, and tells the adapter that
     * this position and the rows after it changed; mAdapter must be set whenever the list is
     * non-empty.
     */
    public void removeLoading() {
        if (allFeedList != null) {
            if (allFeedList.size() > 0) {
                allFeedList.remove(allFeedList.size() - 1);
                mAdapter.notifyItemRemoved(allFeedList.size());
                mAdapter.notifyItemRangeChanged(allFeedList.size(), mAdapter.getItemCount());
            }
        }
    }

    /**
     * Acts only for a failed load-more: drops the placeholder, steps pageNo back and clears the
     * adapter's loading state. isLoading is cleared in every case.
     */
    private void stopLoading() {
        if (isLoading && isLoadMore) {
            removeLoading();
            pageNo--;
            if (mAdapter != null) {
                mAdapter.setLoaded();
            }
        }
        isLoading = false;
    }

    @Override
    public void apiResponse(String apiResponse, int request) {
        try {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            switch (request) {
                case 2:
                    if (apiResponse != null) {
                        Log.e(TAG, "PAST DATA" + apiResponse);
                        try {
                            isLoading = false;
                            SearchResponseModel searchResponseModel = new Gson().fromJson(apiResponse, SearchResponseModel.class);
                            if (searchResponseModel.success == 1) {
                                totalCount = searchResponseModel.total_events;
                                // A load-more reply replaces the placeholder with the new items in
                                // place; a first-page reply fills the emptied list and rebuilds
                                // the adapter.
                                if (isLoadMore) {
                                    removeLoading();
                                    allFeedList.addAll(searchResponseModel.data);
                                    mAdapter.setLoaded();
                                    mAdapter.notifyDataSetChanged();
                                } else {
                                    allFeedList.addAll(searchResponseModel.data);
                                    // Clearing both references makes setFeedAdapter create a fresh
                                    // adapter and ad wrapper for the new list.
                                    mAdapter = null;
                                    mRecyclerView.setAdapter(null);
                                    setFeedAdapter();
                                }
                            } else {
                                // When success is not 1, the last row is removed, which for a
                                // load-more is the placeholder.
                                removeLoading();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestTimeout(int request) {
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (!isLoadMore) {
            mRecyclerView.setVisibility(View.GONE);
        }
        stopLoading();
    }

    @Override
    public void apiResponseError(int request, int error) {
        progressWheel.setVisibility(View.GONE);
        mSwipeRefreshLayout.setRefreshing(false);
        if (!isLoadMore) {
            mRecyclerView.setVisibility(View.GONE);
        }
        stopLoading();
    }
}
