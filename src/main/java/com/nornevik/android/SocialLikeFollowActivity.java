/*
 * Shows the web page named by the "link" intent extra in a WebView, with an optional "title" extra
 * shown in the header. A custom WebViewClient hides the WebView and shows a progress bar while
 * each page loads, then swaps them back when the page finishes. Followed links also stay inside
 * this WebView. The back button defers to onBackPressed and then plays a slide transition.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SocialLikeFollowActivity extends Activity {

	WebView webViewSocialMedia;

	ProgressBar dialog;

	ImageButton btnBack;

	TextView txtTitle;

	String link, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_likefollow);

		link = getIntent().getStringExtra("link");

		initWidgets();

		// Without a title extra, the header keeps whatever text the layout gives it.
		if (getIntent().hasExtra("title")) {
			title = getIntent().getStringExtra("title");
			txtTitle.setText(title);
		}

		// ///////////////////////////////////
		// BUTTON EVENTS
		// ///////////////////////////////////

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SocialLikeFollowActivity.this.onBackPressed();
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);
			}
		});

		// Runs after initWidgets, so the client is already installed and the first page load also
		// shows the progress bar.
		webViewSocialMedia.loadUrl(link);

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {

		txtTitle = (TextView) findViewById(R.id.txtTitleSocialMediaName);

		btnBack = (ImageButton) findViewById(R.id.btnBack);

		webViewSocialMedia = (WebView) findViewById(R.id.webViewSocialMedia);

		dialog = (ProgressBar) findViewById(R.id.progressBar1);

		// Lets page scripts run and open windows without a user gesture.
		webViewSocialMedia.getSettings().setJavaScriptEnabled(true);
		webViewSocialMedia.getSettings()
				.setJavaScriptCanOpenWindowsAutomatically(true);

		webViewSocialMedia.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// onPageStarted fires for each navigation, so the page is hidden again on every
				// link or redirect until onPageFinished shows it.
				webViewSocialMedia.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads the URL into this same view and returns true, so the navigation is not
				// handed to another app.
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
