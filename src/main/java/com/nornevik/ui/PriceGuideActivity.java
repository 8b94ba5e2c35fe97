/*
 * Hosts the price guide fragment in the shared container and routes the back key by the code of
 * the fragment currently shown.
 */
package com.nornevik.ui;

import android.content.Intent;
import android.os.Bundle;

import com.nornevik.android.R;
import com.nornevik.fragments.PriceGuideFragment;
import com.nornevik.utills.Utils;

public class PriceGuideActivity extends BaseActivity {

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(this, R.layout.activity_container);

        // The fragment comes from getInstance(false), called on a fresh PriceGuideFragment, and is
        // added as a new fragment only on a fresh start.
        PriceGuideFragment fragment = new PriceGuideFragment().getInstance(false);
        switchFragment(fragment, savedInstanceState == null);
    }

    @Override
    public void onBackPressed() {
        Utils.hideSoftKeyboard(this);
        switch (getFragmentBase().getCode()) {
            case PRICE:
                // With entries on the back stack, the fragment's onBack decides whether the
                // activity goes back. With an empty stack, back switches to tab 0 instead.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    if (getFragmentBase().onBack())
                        super.onBackPressed();
                } else
                    setRedirectTab(0);
                break;

            case PAYMENT:
                if (webViewListener != null)
                    webViewListener.onBackWebView();
                break;

            // Reopens TabHostActivity, clearing the activities above it, with "isOrderTab" set so
            // it opens on the order tab.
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
}
