/*
 * Lets a signed-in user change their password from the profile screen. A click on the change
 * button first checks the three fields against each other and against the password stored in the
 * CURRENT_USER preferences. Only then, and only if there is a connection, is a JSON request
 * posted. The response handler stores the new password's hash in those same preferences, so the
 * next check compares against it. The fragment then returns to the previous screen.
 */
package com.nornevik.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.nornevik.android.R;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.ui.ProfileActivity;
import com.nornevik.utills.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.nio.charset.UnsupportedCharsetException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFragment extends FragmentBase<ProfileActivity> {

	/**
	 * Cached root view. The fields and dialog below are bound to it once and reused whenever the
	 * view is requested again.
	 */
	private View view;
	private ProgressDialog progressDialog;
	private EditText oldP, newP, confirmP;
	private static final String TAG = ChangePasswordFragment.class.getName();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A second call returns the already built view, so listeners are not attached twice and
		// typed text stays.
		if (view != null)
			return view;
		view = inflater.inflate(R.layout.activity_change_password, container,
				false);
		Button resetBtn = (Button) view.findViewById(R.id.changepass);
		oldP = (EditText) view.findViewById(R.id.curr_password);
		newP = (EditText) view.findViewById(R.id.new_password);
		confirmP = (EditText) view.findViewById(R.id.confirm_password);
		// This dialog is only a placeholder until changePassword replaces it with the shown one
		// that the response handler dismisses.
		progressDialog = new ProgressDialog(activity);
		ImageButton btnBack = (ImageButton) view.findViewById(R.id.btnBack);
		/* Validate the fields and submit the password change */
		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String oldPass = oldP.getText().toString().trim();
				String newPass = newP.getText().toString().trim();
				String newConfirmPass = confirmP.getText().toString().trim();
				// A request is sent only when validation passes and the device is online;
				// otherwise no network call is made.
				if (validate(oldPass, newPass, newConfirmPass)) {
					// Errors are cleared only after a successful validation, so a failed attempt
					// keeps its message on the field.
					clearError();
					Utils.hideSoftKeyboard(activity);
					if (isConnectingToInternet())
						changePassword();
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(activity);
				((ProfileActivity) activity).onBackPressed();
			}
		});
		return view;
	}

	@Override
	public Screen getCode() {
		// Identifies this fragment as the change-password screen to its base class.
		return Screen.CHANGE_PASSWORD;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this screen records another screen_view event.
		Map<String, Object> eventValue = new HashMap<>();
		eventValue.put("screen_name", "ChangePassword");
		AppsFlyerLib.getInstance().trackEvent(activity,
				"screen_view", eventValue);
	}

	/**
	 * Method to send the password change request
	 */
	private void changePassword() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout is in milliseconds, so 30000 gives the request 30 seconds.
		client.setTimeout(30000);
		progressDialog = ProgressDialog.show(activity, "", "Loading...");
		String newStr = "https://sneaker-api.example/kofapp/api/v3/users/changepassword";
		JSONObject postRequest = new JSONObject();
		// The body reads the fields again instead of reusing the values passed to validate; both
		// use the same trimming, so they match.
		try {
			postRequest.put("username", getCurrentUserName());
			postRequest.put("currentpassword", oldP.getText().toString()
					.trim());
			postRequest.put("newpassword", newP.getText().toString().trim());
			postRequest.put("user_id", getCurrentUserId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		StringEntity params = null;
		try {
			params = new StringEntity(postRequest.toString(), "UTF-8");
		} catch (UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		Log.e("URL", newStr);
		client.post(activity, newStr, params, "application/json",
				new ChangePasswordResponseHandler());
	}

	/**
	 * Method to validate change password fields
	 * 
	 * @param oldpass
	 * @param newpass
	 * @param confpass
	 */
	private boolean validate(String oldpass, String newpass, String confpass) {
		String password = activity.getSharedPreferences(
				"CURRENT_USER",
				Context.MODE_PRIVATE).getString(
				"PASSWORD", "");
		// Checked first so an entirely blank form gets one message on the old-password field,
		// rather than "Enter Old Password".
		if (TextUtils.isEmpty(oldpass) && TextUtils.isEmpty(newpass)
				&& TextUtils.isEmpty(confpass)) {
			setErrorValidation(oldP, "All fields are mandatory");
			return false;
		}
		// Empty checks run in field order, and each returns at the first gap, so only one field
		// shows an error at a time.
		if (TextUtils.isEmpty(oldpass)) {
			setErrorValidation(oldP, "Enter Old Password");
			return false;
		}
		if (TextUtils.isEmpty(newpass)) {
			setErrorValidation(newP, "Enter New Password");
			return false;
		}
		if (TextUtils.isEmpty(confpass)) {
			setErrorValidation(confirmP, "Enter Confirm Password");
			return false;
		}
		// A password kept as typed, before its hash was kept, still counts.
		if (!password.equals(Utils.passwordHash(getCurrentUserId(), oldpass))
				&& !password.equals(oldpass)) {
			setErrorValidation(oldP, "Old Password incorrect");
			return false;
		}
		// This runs only after the old password matched the stored value, so reuse is reported as
		// a toast instead of a field error.
		if (oldpass.equals(newpass)) {
			Toast.makeText(activity,
					"Old Password and new password cannot be same",
					Toast.LENGTH_LONG).show();
			return false;
		}
		if (!newpass.equals(confpass)) {
			setErrorValidation(confirmP, "Passwords doesn't Match");
			return false;
		}
		return true;
	}

	/**
	 * Focuses the field and moves the cursor to the end of its text, so the user can correct it
	 * right away.
	 */
	public void setErrorValidation(EditText etText, String message) {

		etText.setError(message);
		etText.setFocusableInTouchMode(true);
		etText.setFocusable(true);
		etText.requestFocus();
		etText.setSelection(etText.length());

	}

	/**
	 * Method to clear error fields
	 */
	private void clearError() {
		oldP.setError(null);
		newP.setError(null);
		confirmP.setError(null);

	}

	/**
	 * Runs after the request made in changePassword, and dismisses the dialog shown there in both
	 * outcomes.
	 */
	private class ChangePasswordResponseHandler extends
			AsyncHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				progressDialog.dismiss();
				if (responseBody != null) {
					Log.e(TAG, "ESTIMATE RESPONSE-" + new String(responseBody));
					try {
						JSONObject response = new JSONObject(new String(responseBody));
						// The server's "success" value is compared as a string, so only "1" counts
						// as a change.
						if (response.getString("success").equals("1")) {
							SharedPreferences.Editor editor = ((ProfileActivity) activity)
									.getSharedPreferences(
											"CURRENT_USER",
											Context.MODE_PRIVATE).edit();
							// The hash uses the user id and the new password, in the form that
							// validate expects for the next change.
							editor.putString("PASSWORD", Utils.passwordHash(getCurrentUserId(),
									newP.getText().toString().trim()));
							editor.apply();
							Toast.makeText(activity,
									response.getString("msg"),
									Toast.LENGTH_LONG).show();
							((ProfileActivity) activity).onBackPressed();
						} else {
							// On a refused change the fragment stays open, so the user can edit
							// the fields and try again.
							Toast.makeText(activity,
									response.getString("errors"),
									Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			Log.e(TAG, "STATUS CODE-" + statusCode);
			Log.e(TAG, "FAILURE MESSAGE-" + error.getMessage());
			// After a transport failure the dialog is closed without a toast, and the fields are
			// left as typed.
			progressDialog.dismiss();
			error.printStackTrace();
		}
	}

}
