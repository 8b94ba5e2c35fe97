/*
 * Runs the releases tab. It hosts ReleaseFragment, asks for a second back press within two seconds
 * before leaving, and registers with the parent TabHostActivity for notifications. An event id
 * opens the release details for that event. Order notifications do nothing here. On the confirmed
 * second back press, the saved release filter preferences are reset to their start values before
 * leaving.
 */
package com.nornevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.fragments.ReleaseDetailsFragment;
import com.nornevik.fragments.ReleaseFragment;
import com.nornevik.interfaces.NotificationListener;
import com.nornevik.utills.Utils;

public class ReleaseActivity extends BaseActivity implements NotificationListener {

    /**
     * Set by the first back press on the release list and cleared 2000 ms later.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this, R.layout.activity_container);

        ((TabHostActivity) getParent()).setNotificationListener(this);

        ReleaseFragment fragment = new ReleaseFragment();
        switchFragment(fragment, savedInstanceState == null);
    }

    @Override
    public void onBackPressed() {
        Utils.hideSoftKeyboard(this);
        switch (getFragmentBase().getCode()) {
            // For example, a first press at 0 s shows the toast. A second press at 1.5 s exits,
            // but a second press at 2.5 s finds the flag cleared and shows the toast again.
            case RELEASE:
                if (doubleBackToExitPressedOnce) {
                    // Resets the filters: event type "upcoming", refine off and empty subtype ids
                    // and names, so the list starts unfiltered next time.
                    PreferenceConnector.writeString(getApplicationContext(), "EVENT_TYPE", "upcoming");
                    PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", false);
                    PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES", "");
                    PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", "");
                    super.onBackPressed();
                    return;
                }

                this.doubleBackToExitPressedOnce = true;
                Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doubleBackToExitPressedOnce = false;
                    }
                }, 2000);
                break;

            case REFINE:
                // On the refine screen, back goes to the refine brand listener, if one is set,
                // instead of leaving.
                if (refineBrandListener != null)
                    refineBrandListener.onRefineBrands();
                break;

            case PAYMENT:
                if (webViewListener != null)
                    webViewListener.onBackWebView();
                break;

            case ORDER_CONFIRMATION:
                // Reopens TabHostActivity, clearing the activities above it, with "isOrderTab" set
                // so it opens on the order tab.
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
    public void onOrderIdListener(String OrderId, boolean isMessage) {

    }

    @Override
    public void onEventIdListener(String eventId) {
        ReleaseDetailsFragment releaseDetailsFragment = new ReleaseDetailsFragment();
        Bundle bundle = new Bundle();
        // The event id is passed unchanged as the "id" string argument of the details fragment.
        bundle.putString("id", eventId);
        releaseDetailsFragment.setArguments(bundle);
        switchFragment(releaseDetailsFragment);
    }

    @Override
    public void onOrderIdMainListener(String OrderId, boolean isConfirmOrder) {

    }
}
