/*
 * Runs an in-app browser for a promo site, with back, forward, home and exit buttons. onCreate
 * calls initWidgets first, because the listeners and the first load use the views it looks up. The
 * back and forward buttons move through the WebView's history. Home clears the history and the
 * current content, then reloads the start link. A progress bar replaces the WebView while each
 * page loads, as in the other web screens.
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

public class FreeStuff extends Activity {

	/**
	 * btnBackApp leaves the activity; btnBack, btnNext and btnHome drive the WebView.
	 */
	ImageButton btnBack, btnNext, btnHome, btnBackApp;
	WebView webViewSocialMedia;
	ProgressBar dialog;
	boolean isUrlLoading = true;
	String link = "http://promo.shoeportal.example/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_stuff);

		initWidgets();
		btnBackApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through onBackPressed, so exiting here acts the same as the system back
				// key.
				FreeStuff.this.onBackPressed();

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On the first page there is nothing to go back to, so the tap does nothing.
				if (webViewSocialMedia.canGoBack()) {
					webViewSocialMedia.goBack();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webViewSocialMedia.canGoForward()) {
					webViewSocialMedia.goForward();
				}
			}
		});

		btnHome.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the back/forward list and blanks the shown content before the start link
				// is loaded again.
				webViewSocialMedia.clearHistory();
				webViewSocialMedia.clearView();
				webViewSocialMedia.loadUrl(link);

			}
		});
		webViewSocialMedia.loadUrl(link);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {
		dialog = (ProgressBar) findViewById(R.id.progressBar1);
		btnHome = (ImageButton) findViewById(R.id.btnHome);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnNext = (ImageButton) findViewById(R.id.btnNext);
		btnBackApp = (ImageButton) findViewById(R.id.btnBackApp);

		webViewSocialMedia = (WebView) findViewById(R.id.webViewSocialMedia);
		webViewSocialMedia.getSettings().setJavaScriptEnabled(true);
		webViewSocialMedia.getSettings().setPluginsEnabled(true);
		webViewSocialMedia.getSettings().setAllowFileAccess(false);
         webViewSocialMedia.requestFocus(View.FOCUS_DOWN);
         // Opens pages at 20 percent zoom; together with the wide viewport and built-in zoom
         // controls below, the user can zoom in from there.
         webViewSocialMedia.setInitialScale(20);
         webViewSocialMedia.getSettings().setBuiltInZoomControls(true);
		webViewSocialMedia.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		// This is the same settings object that the getSettings calls above change.
		final WebSettings webSettings = webViewSocialMedia.getSettings();
		    webSettings.setUseWideViewPort(true);

		webViewSocialMedia.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				view.setVisibility(View.GONE);

				dialog.setVisibility(View.VISIBLE);

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				isUrlLoading = true;
				// Keeps each followed link inside this WebView and returns true to mark the
				// navigation as handled.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				isUrlLoading = false;
				view.setVisibility(View.VISIBLE);
				dialog.setVisibility(View.GONE);
			}
		});

	}
}
