/*
 * Shows the page named by the "link" extra in a WebView, with a progress wheel until the first
 * page finishes loading. It extends AppCompatActivity directly rather than BaseActivity. Leaving
 * through back or the back button sets RESULT_OK for the caller.
 */
package com.nornevik.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.nornevik.android.R;
import com.nornevik.utills.ProgressWheel;

public class NewsWebViewActivity extends AppCompatActivity {

    private WebView webViewNews;
    private ProgressWheel progressWheel;
    private ImageButton ivBack;
    Intent intent;
    String link;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_web_view);

        intent  = getIntent();
        link = intent.getStringExtra("link");

        init();

        // Only onPageFinished is overridden, so the wheel is hidden after the first load and never
        // shown again. Followed links still load inside this WebView because a client is set.
        webViewNews.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressWheel.setVisibility(View.GONE);
            }
        });

        webViewNews.loadUrl(link);

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the result is set the same way as for the hardware
                // back key.
                onBackPressed();
            }
        });
    }

    private void init() {
        ivBack = (ImageButton) findViewById(R.id.btnBack);
        webViewNews = (WebView) findViewById(R.id.wv_news);
        progressWheel = (ProgressWheel) findViewById(R.id.progressbar);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is set before finish, so the caller receives it.
        setResult(RESULT_OK);
        overridePendingTransition(R.anim.trans_right_in,
                R.anim.trans_right_out);
        finish();
        super.onBackPressed();
    }
}
