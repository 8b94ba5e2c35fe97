/*
 * Hosts ShopFragment in the shared container and routes the back key by the code of the fragment
 * currently shown.
 */
package com.nornevik.ui;

import android.content.Intent;
import android.os.Bundle;

import com.nornevik.android.R;
import com.nornevik.fragments.ShopFragment;
import com.nornevik.utills.Utils;

public class ShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(this, R.layout.activity_container);

        ShopFragment fragment = new ShopFragment();
        // Passes true only on a fresh start, not when the activity is rebuilt from saved state.
        switchFragment(fragment, savedInstanceState == null);
    }

    @Override
    public void onBackPressed() {
        Utils.hideSoftKeyboard(this);
        // SHOP moves to tab 0 and PAYMENT gives back to the web view listener. ORDER_CONFIRMATION
        // reopens TabHostActivity on its order tab. Any other fragment goes back only when its
        // onBack returns true.
        switch (getFragmentBase().getCode()) {

            case SHOP:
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
}
