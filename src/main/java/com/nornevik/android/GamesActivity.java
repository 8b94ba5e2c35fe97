/*
 * Shows a fixed games help page in a reused layout, setting its title to "Games" in code.
 * initWidgets sets up the view so the page fits the screen width with zoom off. It also adds a
 * client that shows a progress bar in place of the WebView until each page finishes. The back
 * button sends the tap through onBackPressed.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

public class GamesActivity extends Activity {

	ImageButton btnBack;
	TextView title;
	WebView webViewSocialMedia;
	ProgressBar dialog;
	String link = "http://app.shoeportal.example/help_game.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social_likefollow);

		initWidgets();

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GamesActivity.this.onBackPressed();

			}
		});

		webViewSocialMedia.loadUrl(link);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		title = (TextView) findViewById(R.id.txtTitleSocialMediaName);
		// The title is set here because this layout's title view is shared, and its text comes
		// from code.
		title.setText("Games");

		dialog = (ProgressBar) findViewById(R.id.progressBar1);
		webViewSocialMedia = (WebView) findViewById(R.id.webViewSocialMedia);
		// Scale 1 asks for the smallest zoom the page allows; with overview mode and the wide
		// viewport, the page opens fitted to the screen width.
		webViewSocialMedia.setInitialScale(1);
		webViewSocialMedia.getSettings().setJavaScriptEnabled(true);
		webViewSocialMedia.getSettings().setAllowFileAccess(false);
		webViewSocialMedia.getSettings().setLoadWithOverviewMode(true);
		// Zoom is turned off so the user cannot move away from the fitted layout.
		webViewSocialMedia.getSettings().setSupportZoom(false);
		webViewSocialMedia.getSettings().setUseWideViewPort(true);

		webViewSocialMedia.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		webViewSocialMedia.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				webViewSocialMedia.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Followed links open in this same view, and returning true marks them as handled.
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
