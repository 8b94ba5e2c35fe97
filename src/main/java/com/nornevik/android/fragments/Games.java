/*
 * Shows one fixed web page in a WebView and keeps every followed link inside it. While a page
 * loads, the WebView is hidden and a progress bar is shown; when loading ends, the two swap back.
 */
package com.nornevik.android.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.nornevik.android.R;

public class Games extends Fragment {

	View view;
	WebView webViewSocialMedia;
	ProgressBar dialog;
	String link = "http://app.sneakerhub.example/help_game.html";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.activity_news_fragment, null);
		initWidgets();
		// Loaded after initWidgets so the client is already set and the first page also toggles
		// the progress bar.
		webViewSocialMedia.loadUrl(link);

		return view;
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWidgets() {

		dialog = (ProgressBar) view.findViewById(R.id.progressBar1);

		webViewSocialMedia = (WebView) view.findViewById(R.id.webViewNews);

		// A scale of 1 together with overview mode and a wide viewport makes the page zoom out to
		// fit the screen width.
		webViewSocialMedia.setInitialScale(1);
		webViewSocialMedia.getSettings().setJavaScriptEnabled(true);
		webViewSocialMedia.getSettings().setLoadWithOverviewMode(true);
		webViewSocialMedia.getSettings().setSupportZoom(false);
		webViewSocialMedia.getSettings().setUseWideViewPort(true);
		webViewSocialMedia.getSettings().setDefaultZoom(
				WebSettings.ZoomDensity.FAR);

		webViewSocialMedia.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Hidden on every page start, including links, until onPageFinished shows it
				// again.
				webViewSocialMedia.setVisibility(View.GONE);
				dialog.setVisibility(View.VISIBLE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation inside this WebView
				// instead of handing the URL to another app.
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
