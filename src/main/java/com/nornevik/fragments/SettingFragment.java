package com.nornevik.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.login.LoginManager;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.ui.TabHostActivity;
import com.nornevik.utills.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of the signed-in user, opened from the profile's settings icon: change the password,
 * notification preferences, the orders (customer support) and log out. The argument "OrderCount"
 * is the number of orders the profile counted; log out clears what the app's log-out clears and
 * starts the tabs again, where the Profile tab shows the sign-in screen.
 */
public class SettingFragment extends FragmentBase<ProfileActivity> implements View.OnClickListener {

    /**
     * Also set as the fragment's view through the value onCreateView returns.
     */
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_setting, container, false);

        ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
        TextView txtChangePassword = (TextView) view.findViewById(R.id.txtChangePassword);
        TextView txtNotifications = (TextView) view.findViewById(R.id.txtNotifications);
        TextView txtCustomerSupport = (TextView) view.findViewById(R.id.txtCustomerSupport);
        TextView txtOrderCount = (TextView) view.findViewById(R.id.txtOrderCount);
        TextView txtLogOut = (TextView) view.findViewById(R.id.txtLogOut);

        // No arguments, or no "OrderCount" key, reads as 0.
        int orderCount = getArguments() != null ? getArguments().getInt("OrderCount", 0) : 0;
        // For example, 3 shows "(3)". Zero or a negative count hides the label, and GONE takes no
        // space.
        if (orderCount > 0) {
            txtOrderCount.setText("(" + orderCount + ")");
            txtOrderCount.setVisibility(View.VISIBLE);
        } else {
            txtOrderCount.setVisibility(View.GONE);
        }

        btnBack.setOnClickListener(this);
        txtChangePassword.setOnClickListener(this);
        txtNotifications.setOnClickListener(this);
        txtCustomerSupport.setOnClickListener(this);
        txtLogOut.setOnClickListener(this);
        return view;
    }

    @Override
    public Screen getCode() {
        return Screen.SETTING;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                // The keyboard is hidden before leaving so it doesn't stay open over the previous
                // screen.
                Utils.hideSoftKeyboard(activity);
                activity.onBackPressed();
                break;
            case R.id.txtChangePassword:
                activity.switchFragment(new ChangePasswordFragment());
                break;
            case R.id.txtNotifications:
                activity.switchFragment(new NotificationFragment());
                break;
            case R.id.txtCustomerSupport:
                activity.switchFragment(new OrderListFragment());
                break;
            case R.id.txtLogOut:
                logOut();
                break;
            default:
                break;
        }
    }

    /**
     * Forgets the user (as SplashScreenActivity.logOut and MyProfileFragment.logOut do): the user,
     * coin and social preferences, the tab and refine flags and the notification switches, and the
     * Facebook session of a Facebook sign-in. Then the tabs start again on the last open tab, so
     * the Profile tab shows the sign-in screen.
     */
    private void logOut() {
        SharedPreferences currentUser = activity.getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
        // Read before the clear below. Afterwards it would always be the default "0", and the
        // Facebook session would never be ended.
        String loginType = currentUser.getString("LOGINTYPE", "0");
        // commit writes each cleared file before the tab activity is started further down.
        currentUser.edit().clear().commit();
        activity.getSharedPreferences("COIN_MANAGE", Context.MODE_PRIVATE).edit().clear().commit();
        activity.getSharedPreferences("SocialHandle", Context.MODE_PRIVATE).edit().clear().commit();

        PreferenceConnector.writeInteger(activity, "CURRENT_TAB", -1);
        PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET", false);
        PreferenceConnector.writeBoolean(activity, "IS_FROM_REFINE", false);

        Utils.saveBooleanToUserDefaults(activity, "enableNotification", false);
        Utils.saveBooleanToUserDefaults(activity, "releaseReminder", false);
        Utils.saveBooleanToUserDefaults(activity, "priceAlert", false);

        // Only a LOGINTYPE of "1" ends the Facebook session. "0", the value of an email sign-in
        // and the default, skips it.
        if ("1".equals(loginType)) {
            LoginManager.getInstance().logOut();
        }

        Intent intent = new Intent(activity, TabHostActivity.class);
        // CLEAR_TOP finishes the activities above a running TabHostActivity instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Must follow startActivity directly to apply to this transition.
        activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
        // Finished so that Back cannot return to the settings of the signed-out user.
        activity.finish();
        Toast.makeText(activity, R.string.setting_logged_out, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "Setting");
        // onResume also runs when coming back from a child screen, so every return counts as a
        // view.
        AppsFlyerLib.getInstance().trackEvent(activity, "screen_view", eventValue);
    }
}
