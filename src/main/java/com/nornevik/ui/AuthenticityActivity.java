package com.nornevik.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.android.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The static "authenticity guarantee" page, opened from the guarantee row of the size list. It
 * slides up when opened and slides back down when closed.
 */
public class AuthenticityActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authenticity);
        ImageButton btnBack = (ImageButton) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sent on every resume, so coming back to this page from elsewhere counts as another view.
        Map<String, Object> eventValue = new HashMap<>();
        eventValue.put("screen_name", "Authenticity");
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "screen_view", eventValue);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Must come right after super.onBackPressed() finishes the page. There is no enter
        // animation for the screen behind; this page slides down, matching how it opened.
        overridePendingTransition(0, R.anim.push_down_out);
    }
}
