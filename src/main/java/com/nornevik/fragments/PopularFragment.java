/*
 * Hosts five period tabs (all time, week, month, year, upcoming) as a ViewPager of
 * PopularEventFragment pages, with a row of buttons that mirror the pager. The selected tab lives
 * in currentTab and is persisted under the "CURRENT_TAB" preference: onCreateView seeds it with 2
 * on first use, init reads it back to open the pager and colour the buttons, and onDestroy writes
 * it back. Button clicks go through onTabClick and swipes through onPageSelected, and both update
 * currentTab and the button colours so the two stay in step. AppsFlyer events and a Google
 * Analytics screen view record visits and tab choices.
 */
package com.nornevik.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.analytics.HitBuilders;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.ui.ReleaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * activity and mTracker are inherited from FragmentBase and used for preferences, navigation and
 * analytics.
 */
public class PopularFragment extends FragmentBase<ReleaseActivity> implements View.OnClickListener {
    private View view;
    private ViewPager viewPager;
    /**
     * Holds 2 (Month) until init replaces it with the stored value.
     */
    private int currentTab = 2;
    private Button btnAllTime, btnWeek, btnMonth, btnYear, btnUpcomming;
    private ImageButton btnBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept, so a later call returns it without re-inflating, re-running
        // init or re-sending the entry events.
        if (view != null) {
            return view;
        }
        view = inflater.inflate(R.layout.activity_popular, container, false);
        // -1 marks a tab that was never stored; seeding 2 gives init a valid index to read back.
        if (PreferenceConnector.readInteger(activity, "CURRENT_TAB", -1) == -1) {
            PreferenceConnector.writeInteger(activity, "CURRENT_TAB", 2);
        }
        init();
        Map<String, Object> screenParams = new HashMap<String, Object>();
        screenParams.put("Screen_Name", "Popular");
        // Two entry events are sent: a content view for the screen, then a "Popular" event whose
        // type is always "Upcoming", whichever tab opens.
        AppsFlyerLib.getInstance().trackEvent(activity, com.appsflyer.AFInAppEventType.CONTENT_VIEW, screenParams);
        Map<String, Object> screen_params = new HashMap<String, Object>();
        screen_params.put("type", "Upcoming");
        AppsFlyerLib.getInstance().trackEvent(activity, "Popular", screen_params);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((ReleaseActivity) activity).onBackPressed();
            }
        });
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.POPULAR;
    }

    @Override
    public void onDestroy() {
        // The selected tab is saved so the next instance of this screen reopens on it.
        PreferenceConnector.writeInteger(activity, "CURRENT_TAB", currentTab);
        super.onDestroy();
    }

    private void init() {
        btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        btnAllTime = (Button) view.findViewById(R.id.btnAllTime);
        btnWeek = (Button) view.findViewById(R.id.btnWeek);
        btnMonth = (Button) view.findViewById(R.id.btnMonth);
        btnYear = (Button) view.findViewById(R.id.btnYear);
        btnUpcomming = (Button) view.findViewById(R.id.btnUpcomming);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        btnAllTime.setOnClickListener(this);
        btnWeek.setOnClickListener(this);
        btnMonth.setOnClickListener(this);
        btnYear.setOnClickListener(this);
        btnUpcomming.setOnClickListener(this);
        // Pages are built with the child fragment manager, so they belong to this fragment.
        MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // currentTab is read from preferences first, so selection and colour open on the saved tab.
        currentTab = PreferenceConnector.readInteger(activity, "CURRENT_TAB", -1);
        viewPager.setCurrentItem(currentTab);
        setTabBtnColor(currentTab);
        // With a limit of count minus one (4), all five pages stay alive, so switching tabs does
        // not recreate a page and run its getFeed again.
        viewPager.setOffscreenPageLimit(adapter.getCount() - 1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            //Override Methods of OnPageChangeListener
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int arg0) {
                // Swipes update the saved tab and button colours the same way button clicks do.
                PopularFragment.this.currentTab = arg0;
                PopularFragment.this.setTabBtnColor(arg0);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Button ids map to pager indices in the order of MyPagerAdapter's type array: all 0, week
        // 1, month 2, year 3, upcoming 4.
        switch (view.getId()) {
            case R.id.btnAllTime:
                onTabClick(0, "All Time");
                break;
            case R.id.btnMonth:
                onTabClick(2, "Month");
                break;
            case R.id.btnUpcomming:
                onTabClick(4, "Upcoming");
                break;
            case R.id.btnWeek:
                onTabClick(1, "Week");
                break;
            case R.id.btnYear:
                onTabClick(3, "Year");
                break;
        }
    }

    /**
     * Logs the choice, recolours the buttons and moves the pager; when the page changes,
     * onPageSelected then re-applies the same index.
     */
    public void onTabClick(int position, String type) {
        Map<String, Object> screen_params = new HashMap<String, Object>();
        screen_params.put("type", type);
        AppsFlyerLib.getInstance().trackEvent(activity, "Popular", screen_params);
        setTabBtnColor(position);
        currentTab = position;
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A screen view is sent on every resume, not only on creation.
        mTracker.setScreenName("Popular");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        Map<String, Object> screen_params = new HashMap<String, Object>();
        screen_params.put("screen_name", "Popular");
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", screen_params);
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Index order must match the button indices in onClick and the cases in setTabBtnColor.
         */
        private String type[] = new String[]{"all", "week", "month", "year", "upcoming"};

        MyPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int pos) {
            // getInstance is called on a throwaway instance and returns a separate fragment
            // carrying the type argument.
            return new PopularEventFragment().getInstance(type[pos]);
        }

        @Override
        public int getCount() {
            return type.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are generic, e.g. position 3 gives "Page 3".
            return "Page " + position;
        }
    }

    /**
     * Greys all five buttons so that exactly one can be marked afterwards.
     */
    public void setDisabled() {
        btnWeek.setTextColor(getResources().getColor(R.color.gray));
        btnMonth.setTextColor(getResources().getColor(R.color.gray));
        btnYear.setTextColor(getResources().getColor(R.color.gray));
        btnUpcomming.setTextColor(getResources().getColor(R.color.gray));
        btnAllTime.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Greys every button, then turns the one for tab red; an index outside 0 to 4 leaves all of
     * them grey.
     */
    public void setTabBtnColor(int tab) {
        setDisabled();
        switch (tab) {
            case 0:
                btnAllTime.setTextColor(getResources().getColor(R.color.red));
                break;
            case 1:
                btnWeek.setTextColor(getResources().getColor(R.color.red));
                break;
            case 2:
                btnMonth.setTextColor(getResources().getColor(R.color.red));
                break;
            case 3:
                btnYear.setTextColor(getResources().getColor(R.color.red));
                break;
            case 4:
                btnUpcomming.setTextColor(getResources().getColor(R.color.red));
                break;
        }
    }
}
