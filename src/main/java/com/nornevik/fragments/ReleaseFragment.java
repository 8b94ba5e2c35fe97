/*
 * Shows the release calendar: a three-page pager of upcoming, news and past lists under a row of
 * tab buttons, a horizontal best-seller strip and an auto-advancing banner slider. onCreateView
 * reuses one cached root view and calls init to bind views and create the pager adapter once. It
 * then starts two network loads: a best-seller POST whose reply reaches apiResponse under code 14,
 * and a banner GET handled by GetImages, which fills ImagesArray and starts the slider timer on
 * the shared handler. The chosen tab is stored as the EVENT_TYPE preference and read on creation
 * and in onResume, where a return from the refine screen reloads the matching child list. Tab
 * highlighting goes through setTabTextColor, whose codes differ from pager positions: past is page
 * 2 but color code 3.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.nornevik.KOFApplication;
import com.nornevik.adapter.RecyclerViewAdapter;
import com.nornevik.android.BannerCollectionFragment;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.model.ImageSliderModel;
import com.nornevik.model.ShopModel;
import com.nornevik.ui.BaseActivity;
import com.nornevik.utills.SaveSharedPreference;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.mopub.mobileads.MoPubView;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the callback for its own best-seller request, and as the bind listener for each
 * best-seller row.
 */
public class ReleaseFragment extends FragmentBase<BaseActivity> implements OnApiResponse, RecyclerViewAdapter.OnViewBindListener  {

    /**
     * Root view kept after the view is destroyed so onCreateView can reuse it instead of inflating
     * again; init reassigns the view fields from it on each pass.
     */
    private View view;
    private ViewPager viewPager;
    private Button btnPopular, btnPast, btnUpcomming, btnNews;
    private RecyclerView rvBestSellers;
    private PublisherAdView mPublisherAdView;

    private MoPubView moPubView;
    private TextView tvViewAll;
    private Tracker mTracker;
    private static final String TAG = ReleaseFragment.class.getName();
    /**
     * Banner data shared with the slider adapter by reference; GetImages clears and refills this
     * same list before setting a new adapter.
     */
    private ArrayList<ImageSliderModel.Data> ImagesArray = new ArrayList<>();
    private ViewPager view_pager_image;
    private ImageView imgSetting;
    /**
     * Main-thread handler used only for the slider timer, so removeCallbacksAndMessages(null) on
     * it cancels only the slider posts.
     */
    private final Handler handler = new Handler();

    /**
     * Set by the MyPagerAdapter constructor, then overwritten with the instances the child manager
     * shows; setUpcomingTab and setPastTab call into these and skip them when null.
     */
    public UpcomingFragment upcomingFragment;
    public PastFragment pastFragment;
    public NewsListFragment newsListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so the reused root is detached from its old container
        // before being returned; otherwise adding it again would throw.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_release, container, false);
        } else {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
        // Runs on every onCreateView, including when the cached view is reused, so listeners and
        // both network requests are set up each time; the pager keeps its adapter and pages.
        init();
        // Each creation sets a fresh horizontal layout manager; the strip's adapter changes only
        // when a best-seller reply succeeds.
        rvBestSellers.setHasFixedSize(true);
        rvBestSellers.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL,false));
        getBestSellers();
        setImageSlider();
        // EVENT_TYPE picks the starting page; any value other than upcoming, including past, opens
        // page 2.
        String eventType = PreferenceConnector.readString(activity, "EVENT_TYPE", "upcoming");
        if (eventType.equals("upcoming"))
        {
            // UPCOMING
            setTabTextColor(0);
            viewPager.setCurrentItem(0, false);
        }
        else {
            // PAST
            setTabTextColor(3);
            // Pager position 2 is past, while setTabTextColor uses 3 for past because its code 2
            // means trending.
            viewPager.setCurrentItem(2, false);
        }
        tvViewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // View all asks the activity to switch to its tab 2.
                activity.setRedirectTab(2);
            }
        });
        btnUpcomming.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // UPCOMING
                setTabTextColor(0);
                // Storing upcoming makes the next creation, or a return from refine, open this
                // page. The slider is shown again because the news tab hides it.
                PreferenceConnector.writeString(activity, "EVENT_TYPE", "upcoming");
                viewPager.setCurrentItem(0, false);
                view_pager_image.setVisibility(View.VISIBLE);
            }
        });
        btnPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // TRENDING
                activity.switchFragment(new PopularFragment());
            }
        });
        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // NEWS
                mPublisherAdView.setVisibility(View.GONE);
                moPubView.setVisibility(View.GONE);
                setTabTextColor(1);
                viewPager.setCurrentItem(1, false);
                view_pager_image.setVisibility(View.GONE);
            }
        });
        btnPast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PAST
                setTabTextColor(3);
                // Past leaves the slider's visibility as it is, so after news the slider stays
                // hidden until upcoming is tapped or a banner reply arrives.
                PreferenceConnector.writeString(activity, "EVENT_TYPE", "past");
                viewPager.setCurrentItem(2, false);
            }
        });
        // Keeps the highlighted button in step with swipes, turning page 2 into color code 3;
        // swipes do not write EVENT_TYPE.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    // UPCOMING
                    setTabTextColor(0);
                }
                else if (position == 1) {
                    // NEWS
                    setTabTextColor(1);
                }  else if (position == 2) {
                    // PAST
                    setTabTextColor(3);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        return view;
    }

    /**
     * Looks up every view from the cached root and gives the pager its adapter once, which sets
     * the public child fragment fields.
     */
    public void init(){
        // Fetched here so that onResume, which runs after onCreateView, can send the screen view.
        mTracker = ((KOFApplication) activity.getApplication()).getDefaultTracker();
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // With a cached root the pager keeps its adapter, so the child fragments and public fields
        // are created only on the first pass.
        if (viewPager.getAdapter() == null)
            viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        btnPopular = (Button) view.findViewById(R.id.btnTrending);
        btnPast = (Button) view.findViewById(R.id.btnRecent);
        btnUpcomming = (Button) view.findViewById(R.id.btnUpComming);
        btnNews = (Button) view.findViewById(R.id.btn_news);
        rvBestSellers = (RecyclerView) view.findViewById(R.id.rv_bestsellers);
        tvViewAll = (TextView) view.findViewById(R.id.tv_viewall);
        mPublisherAdView = (PublisherAdView) view.findViewById(R.id.publisherAdView);
        moPubView = (MoPubView) view.findViewById(R.id.moPubAdview);
        view_pager_image = view.findViewById(R.id.view_pager_image);
        // Both ad views start hidden, and nothing here shows them again.
        mPublisherAdView.setVisibility(View.GONE);
        moPubView.setVisibility(View.GONE);
        imgSetting = view.findViewById(R.id.img_setting);
        // Tapping opens RefineBrandsFragment; onResume sets this icon's image from IS_REFINE_SET.
        imgSetting.setOnClickListener(v -> activity.switchFragment(new RefineBrandsFragment()));
        // SEARCH VIEW
        LinearLayout llsearch = (LinearLayout) view.findViewById(R.id.ll_search);
        TextView tvSearchTitle = (TextView) view.findViewById(R.id.tvSearchTitle);
        tvSearchTitle.setText("Search");
        // The search row is shown and made to open NewSearchFragment only when the layout contains
        // ll_search.
        if(llsearch != null)
        {
            llsearch.setVisibility(View.VISIBLE);
            llsearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewSearchFragment searchFragment = new NewSearchFragment();
                    activity.switchFragment(searchFragment);
                }
            });
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the row; this method and showRefineIcon do nothing until
     * init has set imgSetting.
     */
    public void hideRefineIcon()
    {
        if(imgSetting != null) {
            imgSetting.setVisibility(View.INVISIBLE);
        }
    }

    public void showRefineIcon()
    {
        if(imgSetting != null) {
            imgSetting.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts a JSON body of empty strings. org.json removes a key that is put with a null value, so
     * type is not sent at all.
     */
    public void getBestSellers(){
        if(!isConnectingToInternet())
        {
            // When offline, nothing is sent and the strip keeps its current adapter.
            return;
        }
        JSONObject rootObject = new JSONObject();
        try {
            rootObject.put("keys", "");
            rootObject.put("page", "");
            rootObject.put("today", "");
            rootObject.put("ads", "");
            rootObject.put("event_type", "");
            rootObject.put("type", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.e("Input Params", rootObject.toString());
        StringEntity stringEntity = null;
        try {
            stringEntity = new StringEntity(rootObject.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.e("URL", "http://api.sneakers.example/kofapp/api/v3/release/bestseller");
        // Request code 14 is the one apiResponse handles, and this fragment is passed as the
        // callback.
        getJsonData(this, 14, "http://api.sneakers.example/kofapp/api/v3/release/bestseller", stringEntity);
    }

    /**
     * Replaced by each successful reply and read by position in bindView, so it must be the same
     * list given to the current adapter.
     */
    private List<ShopModel.Data> bestSellerList;

    @Override
    public void apiResponse(String string, int requestCode) {

        // Only code 14 is handled; any other code is ignored.
        switch (requestCode) {
            case 14:

                try {
                    if(string!=null) {
                        Log.e(TAG, "BEST SELLER DATA" + string);
                        // Any exception, such as a reply Gson cannot parse, is printed and leaves
                        // the strip as it was.
                        ShopModel shopModel = new Gson().fromJson(string, ShopModel.class);
                        if (shopModel.success == 1) {
                            List<ShopModel.Data> data = shopModel.data;
                            // The data list is saved as JSON under trending_details before the
                            // strip is rebuilt.
                            String trending_details = new Gson().toJson(data);
                            SaveSharedPreference.saveStringToUserDefaults(getActivity(), "trending_details", trending_details);
                            bestSellerList = new ArrayList<>();
                            bestSellerList = shopModel.data;
                            // A new adapter is built for each reply, with this fragment as its
                            // bind listener.
                            RecyclerViewAdapter adapter = new RecyclerViewAdapter((ArrayList) bestSellerList, R.layout.list_best_sellers, this);
                            rvBestSellers.setAdapter(adapter);
                        } else {
                            // When success is not 1, a toast shows the server error, but only if
                            // that error is non-empty.
                            if (!TextUtils.isEmpty(shopModel.error))
                                Toast.makeText(activity, shopModel.error, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Errors and timeouts are ignored, so a failed best-seller request leaves the strip unchanged.
     */
    @Override
    public void apiResponseError(int i, int i1) {

    }

    @Override
    public void requestTimeout(int i) {

    }

    @Override
    public void bindView(View view, int position) {
        // Rows bound after the fragment loses its activity are skipped.
        if (activity == null) {
            return;
        }
        ImageView imgBestSeller = (ImageView) view.findViewById(R.id.img_bestseller);
        Utils.picassoLoadImage(bestSellerList.get(position).image, imgBestSeller);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is read from bestSellerList at the bound position when the row is tapped,
                // and it is passed on as a string.
                gotoReleaseDetail(String.valueOf(bestSellerList.get(position).id));
            }
        });
    }

    /**
     * Passes the id under the key id to ReleaseDetailsFragment and lets the activity swap it in;
     * type 1 banners build the same fragment inline.
     */
    public void gotoReleaseDetail(String id)
    {
        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        releaseDetailsFragment.setArguments(args);
        activity.switchFragment(releaseDetailsFragment);
    }


    private void setImageSlider()
    {
        if(!isConnectingToInternet())
        {
            return;
        }
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // A new client is made on each call, with a timeout of 30000 ms, which is 30 s; GetImages
        // handles the reply.
        httpClient.setTimeout(30000);
        String url = "http://banners.example/?app_id=YOUR_APP_ID&active=true";
        Log.e(TAG, "BANNER IMAGE URL ---> "+url);

        httpClient.get(activity, url, new GetImages());
    }

    /**
     * Parses the banner reply into ImagesArray, then either shows the slider and starts its timer
     * or hides it.
     */
    public class GetImages extends AsyncHttpResponseHandler {

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                // The bytes are decoded with the platform's default charset.
                String response = new String(responseBody);
                Log.e(TAG, "IMAGE SLIDER RESPONSE-" + response);
                Gson gson = new Gson();
                ImageSliderModel feedModel = (ImageSliderModel) gson.fromJson(response, ImageSliderModel.class);
                // A null or empty data list hides the slider rather than showing an empty pager,
                // and ImagesArray keeps its earlier contents.
                if (feedModel.data != null && feedModel.data.size() > 0) {
                    view_pager_image.setVisibility(View.VISIBLE);
                    // Cleared and refilled in place, because earlier adapters hold this same list
                    // object.
                    ImagesArray.clear();
                    ImagesArray.addAll(feedModel.data);
                    Log.e("IMAGES SIZE", " ---> "+ImagesArray.size());
                    loadAutoImageSlider();
                } else {
                    Log.e(TAG, "EMPTY IMAGE ---> NULL");
                    view_pager_image.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            // A failure is only logged, so the slider keeps whatever state it had.
            Log.e(TAG, "IMAGE SLIDER FAILURE CODE-"+statusCode);
            error.printStackTrace();
        }
    }

    /**
     * Each call clears any earlier slider timer before starting a new self-reposting one; the
     * timer is removed when the view is destroyed.
     */
    private void loadAutoImageSlider() {

        // A new adapter is set on each banner reply, built on the shared ImagesArray.
        view_pager_image.setAdapter(new SlidingImage_Adapter(getActivity(), ImagesArray));
        // Advance the banner slider every 4 seconds
        handler.removeCallbacksAndMessages(null);
        final Runnable Update = new Runnable() {
            public void run() {
                // Moves one page past the current page, so a manual swipe shifts where the next
                // tick lands: after a swipe to page 2, the next tick goes to page 3.
                view_pager_image.setCurrentItem((view_pager_image.getCurrentItem() + 1));
                handler.postDelayed(this, 4000);
            }
        };
        handler.postDelayed(Update, 4000);

    }

    /**
     * Each page object is the inflated view itself, which is why isViewFromObject compares with
     * equals.
     */
    private class SlidingImage_Adapter extends PagerAdapter {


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
        public Object instantiateItem(ViewGroup view, final int position) {
            View imageLayout = inflater.inflate(R.layout.sliding_images_layout, view, false);

            ImageView imageView = (ImageView) imageLayout
                    .findViewById(R.id.image);
            String imageUrl = list.get(position).image;
            Glide.with(context).load(imageUrl).into(imageView);
            // Inserted at index 0, and the same view is returned as the page's key.
            view.addView(imageLayout, 0);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Type 1 opens release details with direction_id passed as its id; any other
                    // type opens the banner collection with the key direction_id.
                    if(list.get(position).type==1)
                    {
                        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
                        Bundle args = new Bundle();
                        args.putString("id", list.get(position).direction_id);
                        releaseDetailsFragment.setArguments(args);
                        activity.switchFragment(releaseDetailsFragment);
                    }
                    else {
                        BannerCollectionFragment bannerCollectionFragment = new BannerCollectionFragment();
                        Bundle args = new Bundle();
                        args.putString("direction_id", list.get(position).direction_id);
                        bannerCollectionFragment.setArguments(args);
                        activity.switchFragment(bannerCollectionFragment);
                    }
                }
            });

            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * No state is saved or restored; pages are rebuilt from the list.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Three fixed pages: 0 upcoming, 1 news, 2 past.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 3;

        /**
         * Creating the adapter also creates fresh child fragments and stores them in the public
         * fields that getItem returns.
         */
        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            upcomingFragment = new UpcomingFragment();
            pastFragment = new PastFragment();
            newsListFragment = new NewsListFragment();
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Keeps the public fields on the instances the child manager actually shows
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When the child manager already holds a fragment for a page, for example after a
            // restore, super returns that fragment without calling getItem, so the fields are
            // updated to match.
            Object item = super.instantiateItem(container, position);
            if (position == 0 && item instanceof UpcomingFragment) {
                upcomingFragment = (UpcomingFragment) item;
            } else if (position == 1 && item instanceof NewsListFragment) {
                newsListFragment = (NewsListFragment) item;
            } else if (position == 2 && item instanceof PastFragment) {
                pastFragment = (PastFragment) item;
            }
            return item;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0: // Upcoming
                    return upcomingFragment;
                case 1: // News
                    return newsListFragment;
                case 2: // Past
                    return pastFragment;
                // Only positions 0 to 2 occur, because getCount returns 3.
                default:
                    return null;
            }
        }

        // Returns the page title
        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are simply Page 0 to Page 2.
            return "Page " + position;
        }

    }

    @Override
    public Screen getCode() {
        return Screen.RELEASE;
    }

    /**
     * Shows on the refine icon whether a filter is set; reloads only when returning from the refine
     * screen, marked by IS_FROM_REFINE, and the flag is cleared afterwards so a later resume
     * reloads nothing.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {

            mTracker.setScreenName("Release Calendar");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            // IS_REFINE_SET picks the icon image and whether the reload is brand-filtered;
            // IS_FROM_REFINE decides whether any reload happens.
            boolean is_refine_set = PreferenceConnector.readBoolean(activity.getApplicationContext(), "IS_REFINE_SET", false);
            boolean is_from_refine = PreferenceConnector.readBoolean(activity.getApplicationContext(), "IS_FROM_REFINE", false);
            updateRefineIcon(is_refine_set);
            if(is_from_refine)
            {
                // With refine set and EVENT_TYPE past, the filtered past list is reloaded. With
                // refine set and an empty or unknown type, upcoming is reloaded unfiltered. With
                // refine not set and any type but upcoming, past is reloaded unfiltered.
                String eventType = PreferenceConnector.readString(activity, "EVENT_TYPE", "");
                if (is_refine_set) {
                    switch (eventType)
                    {
                        case "upcoming":
                            setUpcomingTab(true);
                            break;
                        case "past":
                            setPastTab(true);
                            break;
                        default:
                            setUpcomingTab(false);
                            break;
                    }
                }
                else {
                    if(eventType.equals("upcoming"))
                    {
                        setUpcomingTab(false);
                    }
                    else {
                        setPastTab(false);
                    }
                }
                PreferenceConnector.writeBoolean(activity, "IS_FROM_REFINE", false);
            }
        } catch (Exception e) {
            // Any exception in tracking or reloading is printed, and the resume goes on.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        // Stops the slider timer before the view goes, because the runnable keeps using
        // view_pager_image and reposting itself.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /**
     * Unlike the buttons, this scrolls to the page with animation before reloading; true asks for
     * the brand-filtered feed.
     */
    public void setUpcomingTab(boolean isRefined)
    {
        setTabTextColor(0);
        viewPager.setCurrentItem(0);
        if(upcomingFragment!=null) {
            if (isRefined) {
                upcomingFragment.getBrandUpcomingFeed(true);
            } else {
                upcomingFragment.getUpcomingFeed();
            }
        }
    }

    /**
     * Works like setUpcomingTab, but for page 2 with color code 3.
     */
    public void setPastTab(boolean isRefined)
    {
        setTabTextColor(3);
        viewPager.setCurrentItem(2);
        if(pastFragment!=null) {
            if (isRefined) {
                pastFragment.getBrandPastFeed(true);
            } else {
                pastFragment.getPastFeed();
            }
        }
    }

    /**
     * Needs imgSetting from init, so onResume depends on onCreateView having run first.
     */
    private void updateRefineIcon(boolean is_refine_set)
    {
        if(is_refine_set)
        {
            imgSetting.setImageResource(R.drawable.icon_refine_selected);
        }
        else
        {
            imgSetting.setImageResource(R.drawable.ic_btn_refine);
        }
    }


    /**
     * Turns one button red and the others grey. Codes are 0 upcoming, 1 news, 2 trending and 3
     * past; any other value changes nothing.
     */
    public void setTabTextColor(int pos)
    {
        switch (pos)
        {
            case 0:
                // UPCOMING
                btnUpcomming.setTextColor(getResources().getColor(R.color.red));
                btnPast.setTextColor(getResources().getColor(R.color.gray));
                btnPopular.setTextColor(getResources().getColor(R.color.gray));
                btnNews.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 1:
                // NEWS
                btnUpcomming.setTextColor(getResources().getColor(R.color.gray));
                btnNews.setTextColor(getResources().getColor(R.color.red));
                btnPast.setTextColor(getResources().getColor(R.color.gray));
                btnPopular.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 2:
                // TRENDING
                btnUpcomming.setTextColor(getResources().getColor(R.color.gray));
                btnPast.setTextColor(getResources().getColor(R.color.gray));
                btnPopular.setTextColor(getResources().getColor(R.color.red));
                btnNews.setTextColor(getResources().getColor(R.color.gray));
                break;
            case 3:
                // PAST
                btnUpcomming.setTextColor(getResources().getColor(R.color.gray));
                btnPopular.setTextColor(getResources().getColor(R.color.gray));
                btnNews.setTextColor(getResources().getColor(R.color.gray));
                btnPast.setTextColor(getResources().getColor(R.color.red));
                break;
            default:
                break;
        }
    }
}
