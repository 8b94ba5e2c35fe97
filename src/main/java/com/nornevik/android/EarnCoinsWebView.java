/*
 * Shows a remote help page in a WebView, jumping to a section picked by the caller's "from" extra.
 * onCreate finishes the link first, then initWidgets sets up the views and the WebViewClient, then
 * the page loads. While a page loads, a progress bar takes the WebView's place. Both the on-screen
 * back button and the system back key close the activity with a slide-right animation.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class EarnCoinsWebView extends Activity {

	WebView webViewEarnCoins;
	ImageButton btnBackApp;
	ProgressBar dialog;
	boolean isUrlLoading = true;
	/**
	 * Base URL only; onCreate may add a fragment before anything loads.
	 */
	String link = "http://app.shoeportal.example/help.html";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_earn_coins_webview);
		// Jump to the section of the help page that matches the caller
		if (getIntent().hasExtra("from")) {
			if (getIntent().getStringExtra("from").equals("settings")) {
				link = link + "#help";
			} else if (getIntent().getStringExtra("from").equals("InApp")) {
				link = link + "#earn";
			}
		}

		// Must run before the listener and loadUrl below, because it is what assigns btnBackApp
		// and webViewEarnCoins.
		initWidgets();
		btnBackApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EarnCoinsWebView.this.finish();
				// Called right after finish so this animation is used for the exit.
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);

			}
		});
		webViewEarnCoins.loadUrl(link);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		dialog = (ProgressBar) findViewById(R.id.progressBar1);
		btnBackApp = (ImageButton) findViewById(R.id.btnBackApp);
		webViewEarnCoins = (WebView) findViewById(R.id.webViewSocialMedia);
		webViewEarnCoins.getSettings().setJavaScriptEnabled(true);
		webViewEarnCoins.getSettings().setPluginsEnabled(true);
		webViewEarnCoins.getSettings().setAllowFileAccess(false);

		webViewEarnCoins.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				

				super.onPageStarted(view, url, favicon);
				// Hidden while loading and shown again in onPageFinished, so only the progress bar
				// is seen mid-load.
				webViewEarnCoins.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isUrlLoading = true;
				// Loads every clicked link in this same view and returns true, which tells WebView
				// the navigation has been handled; each URL is logged under the "URL" tag.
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

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		EarnCoinsWebView.this.finish();
		// Gives the system back key the same slide-right exit as btnBackApp.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
