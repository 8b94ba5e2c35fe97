/*
 * Lets a signed-in user change their password. A click reads the three fields and checks them with
 * validate against the PASSWORD kept in CURRENT_USER. Only when they pass and a network is present
 * does it show the progress dialog and start ChangePasswordTask. The task posts the form in the
 * background through Signin.postForm. Back on the main thread, a success stores the new password's
 * hash under PASSWORD and closes the screen. The pd field is shared: the click handler creates the
 * dialog and the task's onPostExecute dismisses it.
 */
package com.nornevik.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.nornevik.utills.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Password change of the older version's account screen, for users who signed in with a user
 * name and password. It checks the fields the way the main version's ChangePasswordFragment does
 * and sends the change to the same server path (over http, as every call of the older version
 * goes); the new password is then kept for the next check.
 */
public class ChangePassword extends Activity {

	/**
	 * Endpoint ChangePasswordTask posts its form to.
	 */
	static final String CHANGE_PASSWORD_URL = "http://sneaker-api.example/kofapp/api/v3/users/changepassword";

	EditText oldP, newP, confirmP;
	Button resetBtn;
	ImageButton btnBack;
	/**
	 * Null until the first accepted click; created in the click handler and dismissed in
	 * onPostExecute.
	 */
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		resetBtn = (Button) findViewById(R.id.changepass);
		oldP = (EditText) findViewById(R.id.curr_password);
		newP = (EditText) findViewById(R.id.new_password);
		confirmP = (EditText) findViewById(R.id.confirm_password);
		btnBack = (ImageButton) findViewById(R.id.btnBack);

		resetBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Values are trimmed before both checking and sending, so " abc " is treated as
				// "abc".
				String oldPass = oldP.getText().toString().trim();
				String newPass = newP.getText().toString().trim();
				String confirmPass = confirmP.getText().toString().trim();
				// The network is checked only after the fields pass, so invalid input never shows
				// the dialog.
				if (validate(oldPass, newPass, confirmPass)) {
					if (new ConnectionDetector(ChangePassword.this).isConnectingToInternet()) {
						// Indeterminate and not cancelable, so the screen is blocked until the
						// answer dismisses it.
						pd = ProgressDialog.show(ChangePassword.this, "", "Loading...", true, false);
						// Argument order matters: index 0 is the old password and index 1 the new
						// one, as doInBackground reads them.
						new ChangePasswordTask().execute(oldPass, newPass);
					} else {
						Toast.makeText(getApplicationContext(),
								"Internet service not available", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** Marks the first field in error and returns false, or returns true when all are fine. */
	private boolean validate(String oldpass, String newpass, String confpass) {
		// The stored value is either a hash or the plain password. When no one is signed in, the
		// default is used.
		String password = currentUser().getString("PASSWORD", "");
		// Checked before the single-field checks, so a fully empty form gets one message on the
		// first field. Checks run in order and the first failure wins: old typed and the other two
		// empty gives "Enter New Password".
		if (oldpass.equals("") && newpass.equals("") && confpass.equals("")) {
			return setError(oldP, "All fields are mandatory");
		}
		if (oldpass.equals("")) {
			return setError(oldP, "Enter Old Password");
		}
		if (newpass.equals("")) {
			return setError(newP, "Enter New Password");
		}
		if (confpass.equals("")) {
			return setError(confirmP, "Enter Confirm Password");
		}
		// A password kept as typed, before its hash was kept, still counts.
		if (!password.equals(Utils.passwordHash(currentUser().getString("USER_ID", ""), oldpass))
				&& !password.equals(oldpass)) {
			// A wrong old password is reported before the old-equals-new and confirm checks run.
			return setError(oldP, "Old Password incorrect");
		}
		// A toast, not a field error, because the problem spans two fields; focus stays where it
		// was.
		if (oldpass.equals(newpass)) {
			Toast.makeText(this, "Old Password and new password cannot be same",
					Toast.LENGTH_LONG).show();
			return false;
		}
		// Compared after trimming, so "abc " and "abc" match.
		if (!newpass.equals(confpass)) {
			return setError(confirmP, "Passwords doesn't Match");
		}
		return true;
	}

	/**
	 * Always returns false, so validate can return its result directly.
	 */
	private boolean setError(EditText field, String message) {
		field.setError(message);
		field.requestFocus();
		return false;
	}

	/**
	 * The same preference file Signin.saveCurrentUser writes and the logout clears.
	 */
	private SharedPreferences currentUser() {
		return getSharedPreferences("CURRENT_USER", Context.MODE_PRIVATE);
	}

	class ChangePasswordTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Set on the background thread in doInBackground and read in onPostExecute, which
		 * AsyncTask runs after it.
		 */
		String newPassword;

		@Override
		protected JSONObject doInBackground(String... params) {
			newPassword = params[1];
			SharedPreferences pref = currentUser();
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("user_id", pref.getString("USER_ID", "")));
			form.add(new BasicNameValuePair("username", pref.getString("USERNAME", "")));
			form.add(new BasicNameValuePair("currentpassword", params[0]));
			form.add(new BasicNameValuePair("newpassword", params[1]));
			// Null when the server cannot be reached or answers with something that is not JSON.
			return Signin.postForm(CHANGE_PASSWORD_URL, form);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Guarded because the dialog may already be gone.
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Server not reachable. Please try again.",
						Toast.LENGTH_LONG).show();
			} else if (result.optString("success").equals("1")) {
				SharedPreferences.Editor editor = currentUser().edit();
				// Hashed with the stored user id, so the next validate matches through the hash
				// comparison rather than the plain-text one.
				editor.putString("PASSWORD",
						Utils.passwordHash(currentUser().getString("USER_ID", ""), newPassword));
				editor.commit();
				Toast.makeText(getApplicationContext(), result.optString("msg"),
						Toast.LENGTH_LONG).show();
				// The screen closes only on success; on failure it stays so the user can try
				// again.
				onBackPressed();
			} else {
				Toast.makeText(getApplicationContext(), result.optString("errors"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Shared by the back button and a successful change, so both leave with the same slide
	 * animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
