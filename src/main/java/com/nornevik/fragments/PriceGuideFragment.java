/*
 * Loads a paged list of price-guide entries from a JSON POST endpoint and shows them in a
 * RecyclerView wrapped by a native-ad adapter. A fragment argument picks one of two modes: a
 * browse mode that loads the first page at once and opens a search instance on tap, and a search
 * mode that queries on each non-empty text change. The request builder, the response handler and
 * the adapter's load-more callback share the paging state pageNo, isLoadMore, isLoading and
 * totalCount. A null entry at the end of the list marks the loading row, and removeLoading drops
 * the last entry again. Each fresh load (first page, pull-to-refresh, new keyword) clears the
 * list, detaches the adapter and lets setAdapter build a new one.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.nornevik.adapter.PriceGuideListAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.model.PriceGuideModel;
import com.nornevik.ui.PriceGuideActivity;
import com.nornevik.utills.Debug;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceGuideFragment extends FragmentBase<PriceGuideActivity> {
    /**
     * Cached after the first inflate so onCreateView can hand back the same view, list and state
     * instead of reloading.
     */
    private View view;    
    private RecyclerView mRecyclerView;

    /**
     * Backing list for the adapter; during a load-more it ends with a null placeholder.
     */
    private ArrayList<PriceGuideModel.Data> allPriceGuideList;

    private PriceGuideListAdapter mAdapter;
    private ProgressWheel progressWheel;
    private AsyncHttpClient client;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Page number sent as "page"; starts at 1 and is reset to 1 by every fresh load.
     */
    private int pageNo = 1;
    /**
     * Tells the response handler to append to the current list instead of rebuilding the adapter.
     */
    private boolean isLoadMore = false;

    /**
     * Taken from total_events in each successful response and compared with the list size before
     * requesting another page.
     */
    private int totalCount = 0;
    /**
     * Blocks further load-more requests while one is pending; onSuccess clears it.
     */
    private boolean isLoading = false;
    private String TAG = PriceGuideFragment.class.getName();

    /**
     * Sent as "keys"; stays empty in browse mode and holds the latest typed text in search mode.
     */
    private String searchKeyWord = "";
    private EditText etSearch;
    private ImageView ivClearSearch;
    private boolean isSearch = false;

    /**
     * Instance method that builds a separate fragment, so callers first need an instance, as in
     * new PriceGuideFragment().getInstance(true); the flag is read back in onCreateView.
     */
    public PriceGuideFragment getInstance(boolean flag) {
        PriceGuideFragment mPriceGuideFragment = new PriceGuideFragment();
        Bundle args = new Bundle();
        args.putBoolean("isSearch", flag);
        mPriceGuideFragment.setArguments(args);
        return mPriceGuideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.fragment_upcoming_new, container, false);

        // Without arguments isSearch stays false and the fragment runs in browse mode.
        if(getArguments() != null){
            isSearch = getArguments().getBoolean("isSearch");
        }

        LinearLayout llSearch = view.findViewById(R.id.ll_search);
        LinearLayout datePicker = view.findViewById(R.id.searchbar);
        RelativeLayout appbar = view.findViewById(R.id.appbar);
        mSwipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        progressWheel = view.findViewById(R.id.progressBar1);
        mRecyclerView = view.findViewById(R.id.list_upcoming);
        view.findViewById(R.id.view).setVisibility(View.VISIBLE);

        ((TextView)view.findViewById(R.id.tvSearchTitle)).setText("Search");

        // Search mode swaps the app bar for the search bar and shows no spinner until the user
        // types.
        if(isSearch){
            appbar.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);
            progressWheel.setVisibility(View.GONE);

            ImageView btnBack = view.findViewById(R.id.btnBack);
            etSearch = view.findViewById(R.id.edit_text_search);
            ivClearSearch = view.findViewById(R.id.clearSearch);

            etSearch.setFocusableInTouchMode(true);
            etSearch.setFocusable(true);
            etSearch.requestFocus();
            Utils.showKeyboard(activity);

            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.onBackPressed();
                }
            });

            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the field is emptied, the results are cleared here; afterTextChanged
                    // then cancels pending requests but makes no new one.
                    if (TextUtils.isEmpty(etSearch.getText().toString())) {
                        ivClearSearch.setVisibility(View.GONE);
                        onTextChangedCall();
                    } else {
                        ivClearSearch.setVisibility(View.VISIBLE);
                        ivClearSearch.setImageResource(R.drawable.ic_close);

                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    afterTextChangedCall(s);
                }
            });

            etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        Utils.hideSoftKeyboard(activity);
                    }
                    // Returning false leaves the editor's default handling of the action in place.
                    return false;
                }
            });

            ivClearSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Setting empty text fires the text watcher, which clears the results.
                    etSearch.setText("");
                    etSearch.setFocusableInTouchMode(true);
                    etSearch.setFocusable(true);
                    etSearch.requestFocus();
                    Utils.showKeyboard(activity);
                }
            });
        } else {
            appbar.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.GONE);
            progressWheel.setVisibility(View.VISIBLE);

            if(llSearch != null) {
                llSearch.setVisibility(View.VISIBLE);
                llSearch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Search opens as a new fragment instance through the activity rather than
                        // switching modes in place.
                        PriceGuideFragment fragment = new PriceGuideFragment().getInstance(true);
                        ((PriceGuideActivity)activity).switchFragment(fragment);
                    }
                });
            }

        }

        // Resetting paging before the first request means its response takes the rebuild path in
        // the handler.
        allPriceGuideList = new ArrayList<>();
        pageNo = 1;
        isLoadMore = false;
        mRecyclerView.setHasFixedSize(false);
        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Search mode waits for typed text before making a request.
        if(!isSearch) {
            getPriceguideFeed(searchKeyWord);
        }

        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Setting isLoading stops load-more from stacking a page request on top of
                        // the refresh.
                        isLoading = true;
                        isLoadMore = false;
                        pageNo = 1;
                        if (allPriceGuideList != null) {
                            allPriceGuideList.clear();
                            mRecyclerView.setAdapter(null);
                        }
                        getPriceguideFeed(searchKeyWord);
                    }
                }
        );
        return view;
    }

    public void getPriceguideFeed(String keyWord) {
        // Offline, no request is made; the spinner, refresh indicator and list are hidden.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
            mRecyclerView.setVisibility(View.GONE);
            return;
        }
        // Pull-to-refresh is turned off while searching.
        if(isSearch) {
            mSwipeRefreshLayout.setEnabled(false);
        }
        // A new client per call; the field keeps the latest so afterTextChangedCall can cancel its
        // requests.
        client = new AsyncHttpClient();
        client.setTimeout(30000);
        JSONObject params = new JSONObject();
        try {
            // Body fields: keys holds the keyword, page the current pageNo, event_type is empty
            // and type is null.
            params.put("keys", keyWord)
                    .put("page", pageNo)
                    .put("event_type", "")
                    .put("type",null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", params.toString());

        StringEntity entity = null;

        try {
            // If the charset is rejected, entity stays null and is still passed to post.
            entity = new StringEntity(params.toString(), "UTF-8");
        } catch (UnsupportedCharsetException e) {
            e.printStackTrace();

        }
        Log.e("URL", "http://app.shoeshop.example/app/api/v3/release/priceguide");
        client.post(activity, "http://app.shoeshop.example/app/api/v3/release/priceguide", entity, "application/json", new GetPriceguideResponseHandler());
    }

    public class GetPriceguideResponseHandler extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                progressWheel.setVisibility(View.GONE);
                if (mSwipeRefreshLayout != null)
                    mSwipeRefreshLayout.setRefreshing(false);
                Log.e(TAG, "EXPLORE RESPONSE-" + new String(responseBody));
                isLoading = false;
                PriceGuideModel mPriceGuideModel = new Gson().fromJson(new String(responseBody), PriceGuideModel.class);
                // success equal to 1 marks a usable page; any other value shows the server's error
                // text when it has one.
                if (mPriceGuideModel.success == 1) {
                    totalCount = mPriceGuideModel.total_events;
                    if (isLoadMore) {
                        // For a page after the first, the null placeholder is removed before the
                        // new entries are appended, and setLoaded lets the adapter fire load-more
                        // again.
                        removeLoading();
                        allPriceGuideList.addAll(mPriceGuideModel.data);
                        mAdapter.setLoaded();
                        mAdapter.notifyDataSetChanged();
                    } else {
                        allPriceGuideList.addAll(mPriceGuideModel.data);
                        // Nulling mAdapter makes setAdapter create a new adapter and a new ad
                        // wrapper for the first page.
                        mAdapter = null;
                        mRecyclerView.setAdapter(null);
                        setAdapter();
                    }
                } else {
                    if (!TextUtils.isEmpty(mPriceGuideModel.error)) {
                        Toast.makeText(activity, mPriceGuideModel.error, Toast.LENGTH_SHORT).show();
                    }
                    // Drops the last entry, which is the null placeholder when a further page was
                    // being requested.
                    removeLoading();
                }
            } catch (Exception e) {
                e.printStackTrace();
                removeLoading();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // Hides the whole list, including pages that were already shown.
            progressWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            if (mSwipeRefreshLayout != null)
                mSwipeRefreshLayout.setRefreshing(false);
            removeLoading();
            Log.e(TAG, "FAILURE CODE-" + statusCode);
            error.printStackTrace();
        }

    }

    /**
     * With an empty list the RecyclerView is hidden and no load-more listener is registered.
     */
    public void setAdapter() {
        if (allPriceGuideList != null && !allPriceGuideList.isEmpty()) {

            // The ad wrapper is created only together with a new adapter; later calls reuse both
            // and only pass the list in again.
            if (mAdapter == null) {
                mAdapter = new PriceGuideListAdapter(getActivity());
                initNativeAdapterAds();
            }
            mAdapter.doRefresh(allPriceGuideList,mRecyclerView);
            mRecyclerView.setVisibility(View.VISIBLE);

            mAdapter.setOnLoadMoreListener(new PriceGuideListAdapter.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (!isLoading) {
                        // Example: totalCount 40 with 20 entries gives 40 >= 20, so a null row is
                        // added (size 21) and page 2 is requested after 500 ms.
                        if (totalCount >= allPriceGuideList.size()) {
                            // null entry shows the loading row until the next page arrives
                            allPriceGuideList.add(null);
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                            isLoading = true;
                            // isLoading is already true during the 500 ms delay, so scroll
                            // callbacks in that window are ignored.
                            new Handler().postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    pageNo++;
                                    isLoadMore = true;
                                    getPriceguideFeed(searchKeyWord);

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
     * Needs mAdapter already assigned, as setAdapter does; the ad adapter, not mAdapter, becomes
     * the RecyclerView's adapter.
     */
    public  void initNativeAdapterAds(){

        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.native_ad_priceguide_layout)
                .mainImageId(R.id.native_icon_image)
                .titleId(R.id.native_title).build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        MoPubRecyclerAdapter mMoPubRecyclerAdapter = new MoPubRecyclerAdapter(activity, mAdapter);
        mMoPubRecyclerAdapter.registerAdRenderer(moPubStaticNativeAdRenderer);
        mRecyclerView.setAdapter(mMoPubRecyclerAdapter);
        // The ad unit id comes from string resources.
        mMoPubRecyclerAdapter.loadAds(getResources().getString(R.string.mopub_nativead_id));

    }

    @Override
    public Screen getCode() {
        return Screen.PRICE;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Expects mAdapter to exist once the list has entries, which setAdapter sets up.
        if (allPriceGuideList != null && allPriceGuideList.size() > 0) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes the last entry, whatever it holds. Example: size 21 removes index 20, then notifies
     * removal at 20 and a range change from 20; on an empty list nothing happens.
     */
    public void removeLoading() {
        if (allPriceGuideList != null && allPriceGuideList.size() > 0) {
            allPriceGuideList.remove(allPriceGuideList.size() - 1);
            mAdapter.notifyItemRemoved(allPriceGuideList.size());
            mAdapter.notifyItemRangeChanged(allPriceGuideList.size(), mAdapter.getItemCount());
        }
    }



    /**
     * Hides the spinner, empties the list and detaches the adapter so no old results stay on
     * screen.
     */
    public void onTextChangedCall() {

        if (progressWheel.getVisibility() == View.VISIBLE) {
            progressWheel.setVisibility(View.GONE);
        }

        if (allPriceGuideList != null) {
            allPriceGuideList.clear();
            mRecyclerView.setAdapter(null);
        }
    }

    public void afterTextChangedCall(Editable s) {
        Debug.e(TAG, "EXPLORE WORD-" + s.toString());

        // Stored so that pull-to-refresh and load-more reuse the latest keyword.
        this.searchKeyWord = s.toString();
        if (client != null) {
            // Cancelling the requests of the previous keystroke keeps a slower, older response
            // from filling the list.
            client.cancelAllRequests(true);
        }
        if (s.length() > 0) {
            if (progressWheel.getVisibility() == View.GONE) {
                progressWheel.setVisibility(View.VISIBLE);
            }
            // Resets paging so the response for the new keyword rebuilds the list from page 1.
            initLoading();
            if (allPriceGuideList != null) {
                allPriceGuideList.clear();
                mRecyclerView.setAdapter(null);

            }
            getPriceguideFeed(s.toString());
        }
    }

    /**
     * Returns paging to page 1 and turns off append mode before a fresh request.
     */
    public void initLoading() {
        pageNo = 1;
        isLoadMore = false;
    }

}
