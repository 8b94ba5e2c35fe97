package com.nornevik.android;

import android.content.Context;

import com.nornevik.helper.BaseHelper;

/**
 * Tells whether the device has a working network connection before a screen starts a download.
 */
public class ConnectionDetector {

	private Context context;

	public ConnectionDetector(Context context) {
		this.context = context;
	}

	/**
	 * True only when the active network is both available and connected; false when there is no
	 * active network at all.
	 */
	public boolean isConnectingToInternet() {
		// Nothing is cached: each caller asks again right before its own request.
		return BaseHelper.isConnectingToInternet(context);
	}
}
