/*
 * Shows the help web page in a WebView, adding a section anchor chosen by the "from" extra. While
 * each page loads, the WebView is hidden and a progress bar takes its place. Every link the user
 * follows is loaded in the same WebView.
 */
package com.nornevik.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.android.R;

import java.util.HashMap;
import java.util.Map;

public class HelpWebViewActivity extends BaseActivity {

    boolean isUrlLoading = true;
    TextView txtTitleReleases;
    ImageButton btnBackApp;
    WebView webViewEarnCoins;
    ProgressBar dialog;
    /**
     * Base address. onCreate may add an anchor to it before it is loaded.
     */
    String link = "http://app.sneakerhub.example/help";
    private static final String TAG = HelpWebViewActivity.class.getName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_coins_webview);
        if (getIntent().hasExtra("from")) {
            String from = getIntent().getStringExtra("from");
            // "settings" adds "#help" and "InApp" adds "#earn". Any other value, or no extra at
            // all, loads the base page.
            if (from.equals("settings")) {
                link += "#help";
            } else if (from.equals("InApp")) {
                link += "#earn";
            }
        }
        initWidgets();
        btnBackApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish is called before the slide-right transition is set, which then applies to
                // this screen's exit.
                finish();
                overridePendingTransition(R.anim.trans_right_in,
                        R.anim.trans_right_out);
            }
        });

        webViewEarnCoins.loadUrl(link);
    }

    private void initWidgets() {
        dialog = (ProgressBar) findViewById(R.id.progressBar1);
        btnBackApp = (ImageButton) findViewById(R.id.btnBack);
        webViewEarnCoins = (WebView) findViewById(R.id.webViewSocialMedia);
        txtTitleReleases = (TextView) findViewById(R.id.txtTitleReleases);

        // JavaScript is on and file access is off for the loaded pages.
        webViewEarnCoins.getSettings().setJavaScriptEnabled(true);
        webViewEarnCoins.getSettings().setAllowFileAccess(false);

        webViewEarnCoins.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the page until onPageFinished shows it again, so a half-drawn page never
                // appears.
                webViewEarnCoins.setVisibility(View.GONE);
                dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the URL here and returns true, so navigation stays in this WebView instead
                // of going to another app.
                isUrlLoading = true;
                view.loadUrl(url);
                Log.i("URL", url);
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                isUrlLoading = false;
                webViewEarnCoins.setVisibility(View.VISIBLE);
                dialog.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Closes the screen with the same slide-right transition as the back button.
     */
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("screen_name", "Help Activity");
        // Reports a "screen_view" tagged "Help Activity" each time the screen resumes.
        AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "screen_view", eventValue);
    }
}
