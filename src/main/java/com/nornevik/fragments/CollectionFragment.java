/*
 * Shows a collection screen with a header image pager, fixed title and description text, and a
 * two-column grid of shop items that are fetched page by page from a remote feed. onCreateView
 * builds the views once and calls getShopFeed for page 1. Near the bottom of the outer
 * NestedScrollView, the scroll listener calls shopLoadMore, which appends a null footer entry and
 * after 500 ms increments pageNo and requests again. apiResponse either appends to allShopList and
 * refreshes the adapter (load-more) or rebuilds the adapter (first page), while timeouts and
 * errors go through cancelLoadMore. Two flags coordinate this: loading gates the scroll listener
 * and isLoading gates shopLoadMore.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.nornevik.adapter.RecyclerLoadMoreAdapter;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.ShopModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.ItemOffsetDecoration;
import com.nornevik.utills.ProgressWheel;
import com.nornevik.utills.Utils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds each grid row through RecyclerLoadMoreAdapter's bind callback and receives the network
 * callbacks for request code 11 through OnApiResponse.
 */
public class CollectionFragment extends FragmentBase<BaseActivity> implements RecyclerLoadMoreAdapter.OnViewBindListener, OnApiResponse {

    private static final String TAG = CollectionFragment.class.getName();
    private View view;
    private NestedScrollView nestedScrollView;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private RecyclerLoadMoreAdapter mAdapter;
    /**
     * Backing list handed to the adapter by doRefresh; during a load-more it ends with a null
     * footer entry, which removeLoading drops by removing the last element.
     */
    private ArrayList<ShopModel.Data> allShopList;
    /**
     * Gates the scroll listener: set there after shopLoadMore, cleared by a parsed response and by
     * cancelLoadMore.
     */
    private boolean loading;
    private TextView tvShoesTitle;
    private TextView tvShoesDesc;
    private ProgressWheel progressWheel;
    /**
     * One-based page number sent as "page"; the delayed runnable in shopLoadMore increments it and
     * cancelLoadMore steps it back when a pending load-more fails.
     */
    private int pageNo = 1;
    /**
     * Server-reported total from totalEvents; it stays 0 until a successful response, so
     * shopLoadMore adds no footer before then.
     */
    private int totalCount = 0;
    /**
     * True from the moment shopLoadMore adds its footer, so repeated scroll events cannot queue a
     * second page request.
     */
    private boolean isLoading = false;

    @Override
    public Screen getCode() {
        return Screen.COLLECTION;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached view skips inflation, resetting and refetching, so a recreated
        // fragment view keeps its list, page number and adapter.
        if (view != null)
            return view;
        view = inflater.inflate(R.layout.fragment_collection, container, false);
        TextView tvAppbarTitle = (TextView) view.findViewById(R.id.appbar_title);
        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);

        tvAppbarTitle.setVisibility(View.VISIBLE);
        tvAppbarTitle.setText(getString(R.string.collection));

        ViewPager mPagerCollectionImages = (ViewPager) view.findViewById(R.id.pagerShoesImages);
        nestedScrollView = (NestedScrollView) view.findViewById(R.id.nestedScrollView);
        tvShoesTitle = (TextView) view.findViewById(R.id.tv_shoes_title);
        tvShoesDesc = (TextView) view.findViewById(R.id.tv_shoes_description);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.grid_shop);
        progressWheel = (ProgressWheel) view.findViewById(R.id.progressbar);

        progressWheel.setVisibility(View.VISIBLE);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Paging state is reset only on first inflation, since the cached path has already
        // returned.
        allShopList = new ArrayList<>();
        pageNo = 1;
        isLoadMore = false;
        ArrayList<Integer> imageList = new ArrayList<>();
        imageList.add(R.drawable.header_1);
        imageList.add(R.drawable.header_2);
        if (imageList.size() > 0) {
            // The pager starts on the first of the two header drawables.
            mPagerCollectionImages.setAdapter(new ImagePagerAdapter(activity, imageList));
            mPagerCollectionImages.setCurrentItem(0, true);
        }
        tvShoesTitle.setText("AIR JORDAN 11 SPACE JAM RETURNS");
        tvShoesDesc.setText("This Nike Vapor Street Flyknit features a mix of River Rock, Light Cream and Sail accents across its Flyknit upper. Details include large contrasting black Swooshes across the sides and ankle collar area, and it's topped off by a speckled cream sole to complete the design altogether.");
        // Two columns; the span lookup below decides how many of them each row takes.
        mLayoutManager = new GridLayoutManager(activity, 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        RecyclerView.ItemDecoration itemDecoration = new ItemOffsetDecoration(activity, R.dimen.searchgridspcing);
        mRecyclerView.addItemDecoration(itemDecoration);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 1, a shop item, takes one of the two columns.
                int type = mAdapter.getItemViewType(position);
                switch (type) {
                    case 1:
                        return 1;
                    case 2:
                        // the loading footer spans the whole row
                        return mLayoutManager.getSpanCount();
                    default:
                        return -1;
                }
            }
        });
        // Requests page 1; pageNo is 1 and isLoadMore false here, so the response goes through the
        // adapter-building branch of apiResponse.
        getShopFeed();

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Fires only while scrolling down and once the offset reaches the content height
                // minus the viewport height, e.g. content 3000 px in an 1800 px viewport triggers
                // at scrollY 1200 or more.
                if (v.getChildAt(v.getChildCount() - 1) != null && scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) && scrollY > oldScrollY) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    // Asks for more once the first visible position plus the visible count reaches
                    // the item count, e.g. 4 visible rows starting at position 6 with 10 items
                    // gives 10 >= 10.
                    if (!loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        shopLoadMore();
                        // Set after shopLoadMore so the next scroll event is ignored until
                        // a response clears it, even when shopLoadMore added nothing because all
                        // items are already shown.
                        loading = true;
                    }
                }
            }
        });
        return view;
    }

    public void getShopFeed() {
        // With no connection the spinner and the grid are hidden and no request is made; a pending
        // load-more is undone and the page number rolled back.
        if (!isConnectingToInternet()) {
            progressWheel.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
            cancelLoadMore();
            return;
        }
        // Only "page" changes between requests; the other fields are sent empty, and "type" is
        // given null.
        JSONObject param = new JSONObject();
        StringEntity entity = null;
        try {
            param.put("keys", "");
            param.put("page", pageNo);
            param.put("today", "");
            param.put("ads", "");
            param.put("event_type", "");
            param.put("type", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", param.toString());
        // If encoding fails, entity stays null and that null is still passed to getJsonData.
        try {
            entity = new StringEntity(param.toString());
        } catch (UnsupportedEncodingException ee) {
            ee.printStackTrace();
        }
        Log.e("URL", "http://app.sneakerfeed.example/feedapp/api/v3/release/shop");
        // Request code 11 is what apiResponse checks to recognise this feed's response.
        getJsonData(CollectionFragment.this, 11, "http://app.sneakerfeed.example/feedapp/api/v3/release/shop", entity);
    }

    @Override
    public void apiResponse(String widgeturl, int reqCode) {
        // Only request code 11 with a non-null body is parsed; the spinner is hidden afterwards
        // whatever the outcome.
        if (reqCode == 11 && widgeturl != null)
            try {
                Log.e(TAG, "UPCOMING DATA" + widgeturl);
                try {
                    // The flags are cleared before parsing, so a body that fails to parse still
                    // lets a later scroll ask again.
                    isLoading = false;
                    loading = false;
                    Gson gson = new Gson();
                    ShopModel upcomingModel = gson.fromJson(widgeturl, ShopModel.class);
                    if (upcomingModel.success == 1) {
                        totalCount = upcomingModel.totalEvents;
                        // On load-more, removeLoading drops the trailing footer before the new
                        // page is appended, so the footer never ends up between two pages.
                        if (isLoadMore) {
                            removeLoading();
                            allShopList.addAll(upcomingModel.data);
                            mAdapter.setLoaded();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            allShopList.addAll(upcomingModel.data);
                            mAdapter = null;
                            mRecyclerView.setAdapter(null);
                            setShopAdapter();
                        }
                    } else {
                        // When success is not 1, the last list entry is removed, and a non-empty
                        // server error is shown as a toast.
                        removeLoading();
                        if (!TextUtils.isEmpty(upcomingModel.error)) {
                            Toast.makeText(activity, upcomingModel.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        // Runs for every call, including other request codes and null bodies.
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    public void requestTimeout(int reqCode) {
        // A timed-out request clears the spinner and undoes any pending load-more.
        progressWheel.setVisibility(View.GONE);
        cancelLoadMore();
    }

    @Override
    public void apiResponseError(int reqCode, int statusCode) {
        progressWheel.setVisibility(View.GONE);
        cancelLoadMore();
    }

    /**
     * Undoes shopLoadMore only when a load-more was pending, e.g. a failed request for page 3
     * returns pageNo to 2 so the next scroll at the bottom requests page 3 again.
     */
    private void cancelLoadMore() {
        if (isLoading) {
            removeLoading();
            pageNo--;
        }
        isLoading = false;
        loading = false;
    }

    /**
     * Creates the adapter only when it is null and attaches it only when the view has none, so
     * later calls just refresh the data; an empty list hides the grid instead.
     */
    public void setShopAdapter() {
        if (allShopList != null && !allShopList.isEmpty()) {
            if (mAdapter == null)
                mAdapter = new RecyclerLoadMoreAdapter(R.layout.shop_grid_item, CollectionFragment.this);
            mAdapter.doRefresh(allShopList, null);
            if (mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mAdapter);
                mRecyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            mRecyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * False makes the next response rebuild the adapter; once the delayed runnable sets it true,
     * it stays true until onCreateView runs its reset again.
     */
    boolean isLoadMore = false;

    public void shopLoadMore() {
        // isLoading stays true from the footer being added until a response, timeout or error
        // clears it.
        if (!isLoading) {
            // A footer is added only while the list is smaller than the server total.
            if (totalCount > allShopList.size()) {
                // a null entry shows the loading footer
                allShopList.add(null);
                // The adapter can still be null here, because setShopAdapter creates it only for a
                // non-empty first page.
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                // Posting defers the scroll until after the footer is laid out, so the view
                // scrolls down to show it.
                nestedScrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        nestedScrollView.fullScroll(View.FOCUS_DOWN);
                    }
                });
                isLoading = true;
                // pageNo is incremented only when the delayed request starts, e.g. with 20 of 45
                // items on page 1, the footer appears and page 2 is requested 500 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pageNo++;
                        isLoadMore = true;
                        getShopFeed();
                    }
                }, 500);
            }
        }
    }

    @Override
    public void bindView(View holderView, int position) {
        try {
            // The row position indexes allShopList directly; any exception while binding is caught
            // and printed, so one bad row does not stop the others.
            final ShopModel.Data data = allShopList.get(position);
            ImageView imgPopular = (ImageView) holderView.findViewById(R.id.imgPopular);
            TextView btnPrice = (TextView) holderView.findViewById(R.id.btnPrice);
            TextView title = (TextView) holderView.findViewById(com.facebook.R.id.title);
            final TextView condition = (TextView) holderView.findViewById(R.id.condition);
            final RelativeLayout mainContent = (RelativeLayout) holderView.findViewById(R.id.main_content);


            condition.setVisibility(View.GONE);

            if (imgPopular != null) {
                try {
                    // An OutOfMemoryError while loading the image is caught, so the row still gets
                    // its title and price.
                    Utils.picassoLoadImage(data.image, imgPopular);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
            title.setText(data.title);
            if (data.prices == null) {
                btnPrice.setVisibility(View.INVISIBLE);
            } else if (data.prices.canada > 0 && data.prices.usa > 0 && data.prices.world > 0) {
                btnPrice.setVisibility(View.VISIBLE);
                int minimumValue = (int) (Math.round(data.prices.canada));
                int altValue = (int) (Math.round(data.prices.world));
                if (minimumValue > altValue) {
                    minimumValue = altValue;
                }
                altValue = (int) (Math.round(data.prices.usa));
                if (minimumValue > altValue) {
                    minimumValue = altValue;
                }
                btnPrice.setText("$" + minimumValue);
            } else {
                btnPrice.setVisibility(View.INVISIBLE);
            }
            mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes whatever the last entry is and notifies removal at its old index, e.g. with 21
     * entries it removes index 20 and then signals a range change from index 20 onward.
     */
    public void removeLoading() {
        if (allShopList != null && allShopList.size() > 0) {
            allShopList.remove(allShopList.size() - 1);
            mAdapter.notifyItemRemoved(allShopList.size());
            mAdapter.notifyItemRangeChanged(allShopList.size(), mAdapter.getItemCount());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "Collection Screen");
        // Logs a screen_view analytics event each time the fragment resumes.
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }

    /**
     * Pages through drawable resource ids; instantiateItem returns the inflated view itself, which
     * is why isViewFromObject compares by identity.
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
            if (imageList != null)
                return imageList.size();
            else
                return 0;
        }

        @Override
        public void startUpdate(ViewGroup container) {

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = View.inflate(context, R.layout.item_viewpager, null);
            ImageView imgShoes = (ImageView) view.findViewById(R.id.imgShoes);

            try {
                imgShoes.setScaleType(ImageView.ScaleType.FIT_XY);
                if (imageList != null && imageList.size() > 0) {
                    // The position indexes imageList, and the drawable id is loaded into the
                    // page's image view through Utils.picassoLoadImage.
                    Utils.picassoLoadImage(imageList.get(position).intValue(), imgShoes);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            container.addView(view, 0);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object removed is the root view that instantiateItem added and returned.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        /**
         * No pager state is saved, and restoreState ignores what it is given.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

}
