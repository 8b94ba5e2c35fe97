/*
 * Shows the page named by the "link" extra in a WebView, with an optional heading from the "title"
 * extra. JavaScript is on and may open windows. Every link followed stays in the same WebView, and
 * a progress bar replaces the page while each page loads.
 */
package com.nornevik.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.R;

public class SocialLikeFollowActivity extends BaseActivity {

    String title;
    String link;
    TextView txtTitle;
    ImageButton btnBack;
    WebView webViewSocialMedia;
    ProgressBar dialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_likefollow);

        link = getIntent().getStringExtra("link");
        initWidgets();

        // Without a "title" extra, the heading keeps the text set by the layout.
        if (getIntent().hasExtra("title")) {
            title = getIntent().getStringExtra("title");
            txtTitle.setText(title);
        }
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed runs before the slide-right transition is set.
                onBackPressed();
                overridePendingTransition(R.anim.trans_right_in,
                        R.anim.trans_right_out);
            }
        });
        webViewSocialMedia.loadUrl(link);

    }

    private void initWidgets() {

        txtTitle = (TextView) findViewById(R.id.txtTitleSocialMediaName);
        btnBack = (ImageButton) findViewById(R.id.btnBack);
        webViewSocialMedia = (WebView) findViewById(R.id.webViewSocialMedia);

        dialog = (ProgressBar) findViewById(R.id.progressBar1);

        webViewSocialMedia.getSettings().setJavaScriptEnabled(true);
        // Lets the page's scripts open windows without a user gesture.
        webViewSocialMedia.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webViewSocialMedia.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Hides the page until onPageFinished shows it again, and shows the progress bar
                // meanwhile.
                webViewSocialMedia.setVisibility(View.GONE);
                dialog.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads the URL here and returns true, so every followed link stays in this
                // WebView.
                view.loadUrl(url);
                return true;

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webViewSocialMedia.setVisibility(View.VISIBLE);
                dialog.setVisibility(View.GONE);
            }
        });
    }
}
