/*
 * Runs the profile tab. A logged-in user sees MyProfileFragment and anyone else sees
 * SignInFragment. It registers itself with its parent TabHostActivity as the NotificationListener,
 * so order notifications are shown here. An order id opens the message detail for that order, and
 * a main-order notification reopens the profile on its order tab. The pager adapter gives the
 * profile page at position 0 and settings at any other position, with numPages as its count.
 */
package com.nornevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nornevik.android.R;
import com.nornevik.fragments.MessageDetailFragment;
import com.nornevik.fragments.MyProfileFragment;
import com.nornevik.fragments.SettingFragment;
import com.nornevik.fragments.SignInFragment;
import com.nornevik.interfaces.NotificationListener;
import com.nornevik.utills.Utils;

public class ProfileActivity extends BaseActivity implements NotificationListener {

    /**
     * Copied from the "isOrderTab" extra and passed to MyProfileFragment as an argument of the
     * same name.
     */
    private boolean isOrder = false;
    public int numPages = 2;
    private ViewPager viewPager;
    private MyProfileFragment fragment;
    private ScreenSlidePagerAdapter mPagerAdapter;
    public int freeKicksCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(this, R.layout.activity_container);
        ((TabHostActivity) getParent()).setNotificationListener(this);

        if (isLogin()) {
            if (getIntent() != null) {
                isOrder = getIntent().getBooleanExtra("isOrderTab", false);
            }
            fragment = new MyProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOrderTab", isOrder);
            fragment.setArguments(bundle);
            switchFragment(fragment, savedInstanceState == null);

        } else {
            // Passes true only on a fresh start, not when the activity is rebuilt from saved
            // state.
            switchFragment(new SignInFragment(), savedInstanceState == null);
        }
    }

    public Fragment getProfileFragment() {
        // Returns a new instance on each call, so the pager never reuses a fragment object.
        return new MyProfileFragment();
    }

    public Fragment getSettingFragment() {
        return new SettingFragment();
    }

    @Override
    public void onBackPressed() {
        Utils.hideSoftKeyboard(this);
        // PROFILE moves to tab 0 and PAYMENT gives back to the web view listener.
        // ORDER_CONFIRMATION reopens TabHostActivity on its order tab. Any other fragment handles
        // back itself first.
        switch (getFragmentBase().getCode()) {
            case PROFILE:
                setRedirectTab(0);
                break;

            case PAYMENT:
                if (webViewListener != null)
                    webViewListener.onBackWebView();
                break;

            case ORDER_CONFIRMATION:
                Intent intent = new Intent(this, TabHostActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("isOrderTab", true);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_left_in,
                        R.anim.trans_left_out);
                finish();
                break;

            default:
                if (getFragmentBase().onBack())
                    super.onBackPressed();
                break;
        }
    }

    @Override
    public void onOrderIdListener(String OrderId, boolean isConfirmOrder) {
        try {
            MessageDetailFragment messageDetailFragment = new MessageDetailFragment();
            Bundle bundle = new Bundle();
            // The order id must be a decimal integer: "42" becomes 42. A value such as "A12"
            // throws NumberFormatException, which is caught, so no fragment is shown.
            bundle.putInt("orderId", Integer.parseInt(OrderId));
            messageDetailFragment.setArguments(bundle);
            switchFragment(messageDetailFragment);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEventIdListener(String eventId) {
    }

    @Override
    public void onOrderIdMainListener(String OrderId, boolean isConfirmOrder) {
        try {
            // Replaces the stored profile fragment with a new one that always opens on the order
            // tab, whatever the notification carries.
            fragment = new MyProfileFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isOrderTab", true);
            fragment.setArguments(bundle);
            switchFragment(fragment);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Log.e("PAGER_POSITION", "" + position);
            // Position 0 is the profile page and any other position gives settings.
            if (position == 0) {
                return getProfileFragment();
            } else {
                return getSettingFragment();
            }
        }

        @Override
        public int getCount() {
            return numPages;
        }
    }
}
