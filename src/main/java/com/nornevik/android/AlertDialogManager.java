package com.nornevik.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a one-button alert, e.g. "Internet Connection Error" when a screen opens offline.
 */
public class AlertDialogManager {

	/**
	 * @param status true marks a success (tick icon), false a failure (cross icon), null shows no
	 *            icon
	 */
	public void showAlertDialog(Context context, String title, String message,
			Boolean status) {
		// Created first and filled afterwards, so the positive button can be added with setButton.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		if (status != null) {
			alertDialog.setIcon(status ? R.drawable.ic_tick : R.drawable.ic_close);
		}
		// The only button merely dismisses the dialog; nothing follows from it.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// Needs a context that can show a window, such as an Activity.
		alertDialog.show();
	}
}
