/*
 * Builds the explore screen: a header pager over two bundled images, a banner, and a three-column
 * grid of user images that loads one page at a time as the user scrolls. onCreateView inflates and
 * wires everything once, then starts getMyStyle and loadBanner. When the scroll view reaches the
 * bottom, styleLoadMore appends a null loading row and, after a short delay, asks for the next
 * page. GetOnFeetResponseHandner then appends the images and clears the loading flags. The grid's
 * tile sizes come from the count list of marked positions, which checkPositionForSpan extends and
 * the item decoration also receives. JSON request results arrive in apiResponse and are routed by
 * request code (5, 14 or 4).
 */
package com.nornevik.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.nornevik.adapter.FreeKicksAdapter;
import com.nornevik.adapter.MyStyleAdapter;
import com.nornevik.adapter.RecyclerViewAdapter;
import com.nornevik.adapter.SpannedGridLayoutManager;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.FreeKicksModel;
import com.nornevik.model.LoadEventResponseModel;
import com.nornevik.model.MyStyleResponseModel;
import com.nornevik.model.ShopModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ItemDecorations;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;
import com.nornevik.utills.WrapContentLinearLayoutManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the OnApiResponse callback for the JSON requests it starts, and as the bind listener for
 * best-seller rows.
 */
public class ExploreFragment extends FragmentBase<BaseActivity> implements OnApiResponse, RecyclerViewAdapter.OnViewBindListener {

    private static final String TAG = ExploreFragment.class.getName();
    /**
     * Tells the image-page handler whether a response belongs to a follow-up page (append to the
     * grid) or the first page (build a new adapter); set in styleLoadMore and reset only in
     * onCreateView.
     */
    boolean isLoadMore = false;
    private View view;
    private ProgressWheel progressWheel;
    private RecyclerView rvBestSellers, mStyleRecyclerView, mFreeKicksRecyclerView;
    private TextView tvShoesTitle;
    /**
     * Backs the best-seller row; bindView indexes into it by adapter position, so it must match
     * the list given to that adapter.
     */
    private List<ShopModel.Data> bestSellerList;
    private FreeKicksAdapter mFreekicksAdapter;
    private MyStyleAdapter mStyleAdapter;
    /**
     * One-based page index sent with each image request; it rises before each follow-up request
     * and falls back by one when a follow-up request fails.
     */
    private int pageNo = 1;
    /**
     * Grid data shared with the style adapter; while a page is loading, its last entry is a null
     * placeholder that removeLoading takes off.
     */
    private ArrayList<MyStyleResponseModel.Images> allImageList;
    private NestedScrollView nestedScrollView;
    /**
     * Server-reported total number of images; styleLoadMore asks for more only while it exceeds
     * allImageList's size, and an empty image response sets it to zero.
     */
    private int totalCount = 0;
    /**
     * True from the moment styleLoadMore queues a page until that request succeeds or fails, so a
     * second page is never queued while one is in flight.
     */
    private boolean isLoading = false;
    /**
     * Ascending adapter positions that render as 2x2 tiles, seeded with 1 in onCreateView;
     * checkPositionForSpan grows it on demand, and the same list instance goes to the item
     * decoration.
     */
    private ArrayList<Integer> count = new ArrayList<>();
    private LinearLayout llSearch;
    /**
     * Scroll-side guard that keeps the bottom-of-scroll check from calling styleLoadMore again
     * until the current page settles.
     */
    private boolean loading;
    private View viewAdDivider;
    private ImageView ivAdPlaceHolder;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the view inflated earlier, so setup, the seeding of count and the first requests
        // run once per fragment instance.
        if (view != null) {
            return view;
        }
        view = layoutInflater.inflate(R.layout.fragment_explore, container, false);
        nestedScrollView = view.findViewById(R.id.nestedScrollView);
        ViewPager pagerShoesImages = view.findViewById(R.id.pagerShoesImages);
        tvShoesTitle = view.findViewById(R.id.tv_shoes_title);
        progressWheel = view.findViewById(R.id.progressbar);
        TextView tvViewAll = view.findViewById(R.id.tv_viewall);
        rvBestSellers = view.findViewById(R.id.rv_bestsellers);
        mStyleRecyclerView = view.findViewById(R.id.grid_mystyle);
        mFreeKicksRecyclerView = view.findViewById(R.id.list_freekicks);
        ivAdPlaceHolder = view.findViewById(R.id.iv_ad_placeholder);

        llSearch = view.findViewById(R.id.ll_search);
        viewAdDivider = view.findViewById(R.id.view_ad_divider);
        TextView tvSearchTitle = view.findViewById(R.id.tvSearchTitle);
        // Forces the search bar label regardless of the layout's text; tapping the bar opens
        // NewSearchFragment with isShop set to false.
        tvSearchTitle.setText("Search");
        if (llSearch != null) {
            llSearch.setVisibility(View.VISIBLE);
            llSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewSearchFragment searchFragment = new NewSearchFragment();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isShop", false);
                    searchFragment.setArguments(bundle);
                    activity.switchFragment(searchFragment);
                }
            });
        }
        progressWheel.setVisibility(View.VISIBLE);
        // The free-kicks list is not fixed in size because its contents arrive later from a
        // response, while the best-seller row keeps a fixed size and scrolls horizontally.
        mFreeKicksRecyclerView.setHasFixedSize(false);
        mFreeKicksRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));

        rvBestSellers.setHasFixedSize(true);
        rvBestSellers.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));

        // Starts the grid state fresh; these resets only take effect on the first inflation
        // because of the early return above.
        allImageList = new ArrayList<>();
        pageNo = 1;
        isLoadMore = false;

        // Seeds the mark list with position 1, which is the base checkPositionForSpan counts from.
        count.add(1);
        final SpannedGridLayoutManager mLayoutManager = new SpannedGridLayoutManager(
                new SpannedGridLayoutManager.GridSpanLookup() {
                    @Override
                    public SpannedGridLayoutManager.SpanInfo getSpanInfo(int position) {
                        // View type 2 spans the full row
                        if (mStyleAdapter.getItemViewType(position) == 2)
                            return new SpannedGridLayoutManager.SpanInfo(3, 1);

                        // Logs the whole mark list on every span lookup, which happens once per
                        // laid-out grid position.
                        Log.e("STYLE_DATA", "" + Arrays.toString(count.toArray()));

                        // Marked positions get 2x2 items
                        if (checkPositionForSpan(position))
                            return new SpannedGridLayoutManager.SpanInfo(2, 2);
                        else {
                            // Unmarked positions take one column and one row of the three-column
                            // grid.
                            return new SpannedGridLayoutManager.SpanInfo(1, 1);
                        }
                    }
                },
                3,  // number of columns
                1f
        );

        mLayoutManager.setAutoMeasureEnabled(true);
        mStyleRecyclerView.setLayoutManager(mLayoutManager);
        // The decoration receives the grid spacing, the column count and the mark list, so it is
        // handed the same positions that get 2x2 spans.
        mStyleRecyclerView.addItemDecoration(new ItemDecorations(getResources().getDimensionPixelSize(R.dimen.gridspcing)
                , 3, count));
        mStyleRecyclerView.setHasFixedSize(false);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // on scroll change we are checking when users scroll as bottom.
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // Fires only once the scroll offset reaches the content height minus the
                    // viewport height (the bottom) and the user is scrolling down. For example,
                    // with content 3000 px tall and a viewport of 1800 px, scrollY must be at
                    // least 1200.
                    if (scrollY >= v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight() &&
                            scrollY > oldScrollY) {
                        int visibleItemCount = mLayoutManager.getChildCount();
                        int totalItemCount = mLayoutManager.getItemCount();
                        int pastVisibleItems = mLayoutManager.getFirstVisibleItemPosition();

                        // `loading` guards against repeated triggers while a page is pending. It
                        // is cleared in the handler when a load-more response with images arrives
                        // or a request fails, or through setLoaded.
                        if (!loading) {
                            // Requests more only when the grid's last child is on screen. For
                            // example, with first visible position 10, 8 children and 18 items, 10
                            // + 8 = 18 meets the total.
                            if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                                styleLoadMore();
                                // Set after the call, so styleLoadMore runs before the guard is
                                // raised; isLoading inside it still blocks a second request.
                                loading = true;
                            }
                        }
                    }
                }
            }
        });

        // load image list for viewpager
        List<Integer> imageList = new ArrayList<>();
        // The pager images are drawable resource IDs, not URLs; ImagePagerAdapter hands each ID to
        // Utils.picassoLoadImage.
        imageList.add(R.drawable.header_1);
        imageList.add(R.drawable.header_2);

        if (imageList.size() > 0) {
            ImagePagerAdapter pagerAdapter = new ImagePagerAdapter(activity, (ArrayList<Integer>) imageList);
            pagerShoesImages.setAdapter(pagerAdapter);
            pagerShoesImages.setCurrentItem(0, true);
        }


        // Loads page 1 of the grid; the response handler builds the adapter once images arrive.
        getMyStyle();


        tvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setRedirectTab(2);
            }
        });

        // The banner image doubles as a shortcut into FreeKicksFragment.
        ivAdPlaceHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.switchFragment(new FreeKicksFragment());
            }
        });

        loadBanner();
        return view;
    }

    /**
     * Chooses the next gap between marked positions: 8 when true, 10 when false. It flips after
     * each mark and keeps its value across calls.
     */
    private boolean isLeft = true;

    /**
     * Reports whether position should be a 2x2 tile, first extending count when position lies past
     * the last mark. Starting from [1] with isLeft true, a lookup for position 5 walks i from 0 to
     * 99 and adds 9, 19, 27, 37, 45, 55, 63, 73, 81, 91 and 99, leaving isLeft false; 5 is not in
     * the list, so the result is false. A later lookup past 99 scans from 99 to 198 and adds 109,
     * 117, 127 and so on up to 189.
     */
    public boolean checkPositionForSpan(int position) {
        if (count != null) {
            if (count.size() >= 1) {
                int value = count.get(count.size() - 1);
                if (value < position) {
                    int count1 = count.get(count.size() - 1);
                    int count2 = 0;
                    // When the last mark is 1, the scan starts at 0 rather than 1; either way the
                    // first new mark, 9, falls inside the range.
                    if (count.get(count.size() - 1) > 1) {
                        count2 = count.get(count.size() - 1);
                    }
                    // Each extension covers at most the hundred values after the last mark, so
                    // only marks that land inside that window are added.
                    for (int i = count2; i < (count2 + 100); i++) {
                        int left = count1 + (isLeft ? 8 : 10);
                        if (left == i) {
                            count.add(left);
                            count1 = left;
                            isLeft = !isLeft;
                        }
                    }
                }

                if (count.contains(position))
                    return true;
                else
                    return false;
            }
        }
        return false;
    }

    /**
     * Handles each image-page response: it parses the JSON with Gson, records data.count as
     * totalCount, and either appends to the live adapter or rebuilds it.
     */
    private class GetOnFeetResponseHandner extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                Log.e(TAG, "ON FEET RESPONSE-" + new String(responseBody));
                // Cleared before parsing, so a response that fails to parse still lets the next
                // page be requested.
                isLoading = false;
                String response = new String(responseBody);
                // An empty body leaves the grid and flags untouched apart from hiding the progress
                // wheel.
                if (!TextUtils.isEmpty(response)) {
                    MyStyleResponseModel responseModel = new Gson().fromJson(response, MyStyleResponseModel.class);
                    if (responseModel.data.images != null) {
                        totalCount = responseModel.data.count;
                        if (isLoadMore) {
                            // The null placeholder added by styleLoadMore is still the last entry,
                            // so it must go before the new images are appended behind it.
                            removeLoading();
                            allImageList.addAll(responseModel.data.images);
                            mStyleAdapter.notifyDataSetChanged();
                            loading = false;
                        } else {
                            allImageList.addAll(responseModel.data.images);
                            // For the first page the old adapter is dropped and detached, so
                            // setAdapter builds a new one and attaches it.
                            mStyleAdapter = null;
                            mStyleRecyclerView.setAdapter(null);
                            setAdapter();
                        }
                    } else {
                        totalCount = 0;
                        // A response with no images removes the last entry, which on a follow-up
                        // page is the loading placeholder.
                        removeLoading();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the try block, so the wheel is hidden even when parsing throws.
            progressWheel.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failed request resets `isLoading` and `loading`, drops the placeholder and steps
            // the page back, so the same page can be requested again.
            isLoading = false;
            loading = false;
            if (isLoadMore) {
                removeLoading();
                // Undoes the increment made before the request, so the next scroll to the bottom
                // asks for the same page.
                pageNo = pageNo - 1;
            }
            progressWheel.setVisibility(View.GONE);
            error.printStackTrace();
        }
    }

    /**
     * Fetches the banner JSON and shows its imageUrl in the ad placeholder; without a connection
     * nothing is requested, and failures leave the placeholder as it is.
     */
    private void loadBanner() {
        if (!isConnectingToInternet()) {
            return;
        }

        final String BANNER_URL_STILL = "https://media-service.example/banner/getbanner?bannerType=free_kicks_banner";
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(BANNER_URL_STILL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String bannerResponse = new String(responseBody);
                    if (bannerResponse.length() > 0) {
                        JSONObject jsonObject = new JSONObject(bannerResponse);
                        String mImageUrl = null;
                        if (jsonObject.has("enable")) {
                            boolean isEnable = jsonObject.getBoolean("enable");
                        }
                        if (jsonObject.has("type")) {
                            String bannerType = jsonObject.getString("type");
                        }
                        if (jsonObject.has("imageUrl")) {
                            mImageUrl = jsonObject.getString("imageUrl");
                        }

                        if (mImageUrl != null && mImageUrl.length() > 0) {
                            // URLs containing ".gif" go through Glide's animated GIF loader; all
                            // others use Utils.picassoLoadImage.
                            if (mImageUrl.contains(".gif")) {
                                Glide.with(ExploreFragment.this).asGif().load(mImageUrl).into(ivAdPlaceHolder);
                            } else {
                                Utils.picassoLoadImage(mImageUrl, ivAdPlaceHolder);
                            }
                            // The divider appears only once a non-empty image URL has been found.
                            viewAdDivider.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }

    /**
     * Lets outside callers lift the scroll guard, the same way a successful follow-up page does.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Requests event details with a fixed id and the current user; request code 5 selects the
     * event branch of apiResponse, which sets tvShoesTitle.
     */
    private void loadRelatedEvent() {
        if (!isConnectingToInternet()) {
            return;
        }
        JSONObject jsonMainObject = new JSONObject();
        try {
            jsonMainObject.put("id", "5594");
            jsonMainObject.put("user_id", getCurrentUserId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonMainObject.toString());
        StringEntity stringEntity = null;
        try {
            // If the body cannot be encoded, stringEntity stays null and is still passed on.
            stringEntity = new StringEntity(jsonMainObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("URL", "https://api.release-service.example/kofapp/api/v3/release/view");
        getJsonData(this, 5, "https://api.release-service.example/kofapp/api/v3/release/view", stringEntity);
    }

    /**
     * Requests the best-seller list; request code 14 routes the result to the branch of
     * apiResponse that fills rvBestSellers.
     */
    public void getBestSellers() {
        if (!isConnectingToInternet()) {
            return;
        }
        JSONObject jsonMainObject = new JSONObject();
        try {
            jsonMainObject.put("keys", "");
            jsonMainObject.put("page", "");
            jsonMainObject.put("today", "");
            jsonMainObject.put("ads", "");
            jsonMainObject.put("event_type", "");
            // Putting null through org.json's put removes any "type" mapping, so the body carries
            // no type key at all.
            jsonMainObject.put("type", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonMainObject.toString());

        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonMainObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("URL", "https://api.release-service.example/kofapp/api/v3/release/bestseller");
        getJsonData(this, 14, "https://api.release-service.example/kofapp/api/v3/release/bestseller", stringEntity);
    }

    /**
     * Get my style images list
     */
    private void getMyStyle() {
        if (!isConnectingToInternet()) {
            return;
        }

        // Builds query parameters for the current pageNo with a page size of 18 and chronological
        // order; the 10-second timeout applies to this client only.
        String userId = getCurrentUserId();
        RequestParams params = new RequestParams();
        params.put("order", "chronological");
        params.put("userId", userId);
        params.put("page", pageNo);
        params.put("pageSize", 18);
        params.put("sku", "");

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(10 * 1000);
        Log.e("URL", "https://media-service.example/api/Image");
        Log.e("Params", params.toString());
        // Passing the activity ties the request to that context; the outcome goes to a new
        // GetOnFeetResponseHandner.
        client.get(activity, "https://media-service.example/api/Image", params, new GetOnFeetResponseHandner());
    }

    /**
     * Shows the grid only when there are images, reusing an existing adapter and attaching it only
     * if the view has none. An empty or null list hides the grid instead.
     */
    public void setAdapter() {
        if (allImageList != null && !allImageList.isEmpty()) {
            if (mStyleAdapter == null) {
                mStyleAdapter = new MyStyleAdapter(ExploreFragment.this.getActivity());
            }
            mStyleAdapter.doRefresh(allImageList, null);

            if (mStyleRecyclerView.getAdapter() == null) {
                mStyleRecyclerView.setAdapter(mStyleAdapter);
                mStyleRecyclerView.setVisibility(View.VISIBLE);
            }

        } else {
            mStyleRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Set more data to recyclerview
     */
    public void styleLoadMore() {
        // isLoading blocks a second queued page until the pending one settles. For example, with
        // totalCount 40 and 18 images held, page 2 is queued; once 40 are held, nothing more is
        // requested.
        if (!isLoading) {
            // Requests more pages only while the server total is above the local list size.
            if (totalCount > allImageList.size()) {
                // null entry acts as the loading row
                allImageList.add(null);
                if (mStyleAdapter != null) {
                    mStyleAdapter.notifyDataSetChanged();
                }
                // Posted so the scroll runs after the new placeholder row has been laid out, which
                // brings the loading row into view.
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                isLoading = true;
                // The request waits 500 ms. pageNo and isLoadMore change only when the Runnable
                // runs, just before getMyStyle reads pageNo.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo = pageNo + 1;
                        isLoadMore = true;
                        getMyStyle();
                    }
                }, 500);
            }
        }
    }

    /**
     * Removes the last entry of allImageList, which is expected to be the null placeholder, then
     * notifies the adapter at the removed index. For example, 18 images plus the placeholder gives
     * a size of 19; the entry at index 18 goes and notifyItemRemoved(18) is sent.
     */
    public void removeLoading() {
        if (allImageList != null && allImageList.size() > 0) {
            allImageList.remove(allImageList.size() - 1);
            mStyleAdapter.notifyItemRemoved(allImageList.size());
            mStyleAdapter.notifyItemRangeChanged(allImageList.size(), mStyleAdapter.getItemCount());
        }
    }

    /**
     * Requests page 1 of open contests for the current user; request code 4 routes the result to
     * the free-kicks branch of apiResponse.
     */
    private void getContestList() {
        if (!isConnectingToInternet()) {
            return;
        }
        JSONObject jsonMainObject = new JSONObject();
        try {
            jsonMainObject.put("page", 1);
            jsonMainObject.put("user_id", getCurrentUserId());
            jsonMainObject.put("instock", "none");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.e("Input Params", jsonMainObject.toString());
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(jsonMainObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        Log.e("URL", "https://api.release-service.example/kofapp/api/v3/freekicks/open");

        getJsonData(this, 4, "https://api.release-service.example/kofapp/api/v3/freekicks/open", stringEntity);

    }

    @Override
    public Screen getCode() {
        return Screen.EXPLORE;
    }

    /**
     * Routes JSON results from getJsonData by request code: 5 is event details, 14 is best
     * sellers, 4 is open contests. A null response is ignored.
     */
    @Override
    public void apiResponse(String response, int from) {
        if (response != null) {

            try {
                JSONObject mainObject = new JSONObject(response);
                // A "success" value of "0" ends handling early. If the key is missing or the body
                // is not a JSON object, the exception is caught and the branches below still run.
                if (mainObject.getString("success").equals("0")) {
                    Log.e(TAG, "FAILURE RESPONSE-" + response);
                    return;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (from == 5) {
                    Log.e(TAG, "LOAD EVENT RESPONSE-" + response);
                    LoadEventResponseModel loadEventModel = new Gson().fromJson(response, LoadEventResponseModel.class);
                    if (loadEventModel.success == 1) {

                        final LoadEventResponseModel.Data loadEvent = loadEventModel.data;
                        tvShoesTitle.setText(loadEvent.title);
                        // Collects the master image first, followed by any further event images,
                        // in that order.
                        ArrayList images = new ArrayList<>();
                        if (loadEvent.masterImage != null) {
                            images.add(loadEvent.masterImage);
                        }

                        if (loadEvent.images != null && loadEvent.images.size() > 0) {
                            images.addAll(loadEvent.images);
                        }

                    }
                } else if (from == 14) {
                    Log.e(TAG, "BESTSELLER DATA" + response);
                    ShopModel model = new Gson().fromJson(response, ShopModel.class);
                    if (model.success == 1) {
                        // model.data replaces the list that bindView reads, and a new adapter is
                        // built on it with this fragment as the row binder.
                        bestSellerList = new ArrayList<>();
                        bestSellerList = model.data;
                        RecyclerViewAdapter mRvBestSellersAdapter = new RecyclerViewAdapter((ArrayList<ShopModel.Data>) bestSellerList, R.layout.list_best_sellers, this);
                        rvBestSellers.setAdapter(mRvBestSellersAdapter);
                    } else {
                        // On failure, the server's error text is shown only when it is non-empty.
                        if (!TextUtils.isEmpty(model.error)) {
                            Toast.makeText(activity, model.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (from == 4) {
                    Log.e(TAG, "CONTEST DATA" + response);
                    FreeKicksModel freeKicksModel = new Gson().fromJson(response, FreeKicksModel.class);
                    if (freeKicksModel.success == 1) {
                        // Copied into a new list before being handed to the adapter; an empty
                        // contest list leaves the free-kicks section unchanged.
                        ArrayList contestList = new ArrayList<>(freeKicksModel.data);
                        if (!contestList.isEmpty()) {
                            // The adapter is created once and refreshed with the "open" status on
                            // later responses, and attached only if the list has none yet.
                            if (mFreekicksAdapter == null) {
                                mFreekicksAdapter = new FreeKicksAdapter(activity, true);
                            }
                            mFreekicksAdapter.doRefresh(contestList, null, "open");
                            if (mFreeKicksRecyclerView.getAdapter() == null) {
                                mFreeKicksRecyclerView.setAdapter(mFreekicksAdapter);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void requestTimeout(int from) {
        // A timeout and an error response both set the progress wheel visible; neither handler
        // hides it again.
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void apiResponseError(int from, int error) {
        progressWheel.setVisibility(View.VISIBLE);
    }

    @Override
    public void bindView(View view, final int position) {
        if (activity != null) {
            ImageView imgBestseller = view.findViewById(R.id.img_bestseller);
            Utils.picassoLoadImage(bestSellerList.get(position).image, imgBestseller);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReleaseDetailsFragment fragment = new ReleaseDetailsFragment();
                    Bundle bundle = new Bundle();
                    // The release id is passed as a string argument under "id" to
                    // ReleaseDetailsFragment.
                    bundle.putString("id", String.valueOf(bestSellerList.get(position).id));
                    fragment.setArguments(bundle);
                    activity.switchFragment(fragment);
                }
            });

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> eventValues = new HashMap<String, Object>();
        eventValues.put("screen_name", "Explore Screen");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValues);
    }

    /**
     * Shows the header images as pages; each page's view is its own key object, and a tap on any
     * page opens CollectionFragment with an empty argument bundle.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        ArrayList<Integer> imageList;
        Context context;

        public ImagePagerAdapter(Context context, ArrayList<Integer> imageList) {
            this.imageList = imageList;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list yields zero pages rather than throwing.
            if (imageList != null) {
                return imageList.size();
            } else {
                return 0;
            }
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the inflated page view
            // itself as the key.
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int index) {

            View view = View.inflate(context, R.layout.item_viewpager, null);
            ImageView imageView = view.findViewById(R.id.imgShoes);
            // An OutOfMemoryError while loading the image is caught, so the page is still added
            // without its image.
            try {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (imageList != null && imageList.size() > 0) {
                    Utils.picassoLoadImage(imageList.get(index), imageView);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CollectionFragment collectionFragment = new CollectionFragment();
                    Bundle bundle = new Bundle();
                    collectionFragment.setArguments(bundle);

                    activity.switchFragment(collectionFragment);
                }
            });
            // Pages are inserted at index 0 of the container; the pager positions them by index,
            // not by child order.
            container.addView(view, 0);
            return view;

        }

        @Override
        public void destroyItem(ViewGroup container, int index, Object object) {
            // The cast requires the root view of item_viewpager to be a LinearLayout; any other
            // root type would throw here.
            container.removeView((LinearLayout) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {

        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {

        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

    }

}
