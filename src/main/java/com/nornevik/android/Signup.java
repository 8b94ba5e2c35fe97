/*
 * Validates the form on each tap of the sign-up button, checks the connection, then posts the user
 * name, e-mail and password to the registration endpoint on a background task. The request and its
 * answer go through Signin.postForm and Signin.onAccountAnswer, so a failed call or a refusal
 * shows the same dialog as sign-in, and success stores the user and reopens the main screen. The
 * click handler shows the progress dialog field and the task dismisses it.
 */
package com.nornevik.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Registration screen of the older version. A new account is signed in at once, the same way
 * Signin keeps a user.
 */
public class Signup extends Activity {

	// The server refuses shorter passwords
	private static final int MIN_PASSWORD_LENGTH = 6;

	EditText edtUsername, edtEmail, edtPassword, edtConfirmPassword;
	Button btnSignup;
	ImageButton btnBack;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		initWidgets();

		btnSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = edtUsername.getText().toString().trim();
				String email = edtEmail.getText().toString().trim();
				String password = edtPassword.getText().toString().trim();
				String confirm = edtConfirmPassword.getText().toString().trim();
				// validate stops at the first bad field, so only one error shows at a time; all
				// four values are trimmed first, so surrounding spaces never count.
				if (validate(username, email, password, confirm)) {
					if (new ConnectionDetector(Signup.this).isConnectingToInternet()) {
						// The dialog cannot be cancelled, which keeps a second tap from starting
						// another request while one is running.
						pd = ProgressDialog.show(Signup.this, "", "Loading...", true, false);
						// RegisterTask reads its parameters by index, so this order (user name,
						// e-mail, password) must stay.
						new RegisterTask().execute(username, email, password);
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

	private void initWidgets() {
		edtUsername = (EditText) findViewById(R.id.edtUsername);
		edtEmail = (EditText) findViewById(R.id.edtEmail);
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
		btnSignup = (Button) findViewById(R.id.btnSignup);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
	}

	/** Marks the first field in error and returns false, or returns true when all are fine. */
	private boolean validate(String username, String email, String password, String confirm) {
		if (username.equals("")) {
			return setError(edtUsername, "Enter Username");
		}
		// An empty e-mail fails this full-string match too, so it needs no separate check.
		if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
			return setError(edtEmail, "Enter a valid Email");
		}
		// Counted after trimming: "abc12 " becomes five characters and is refused.
		if (password.length() < MIN_PASSWORD_LENGTH) {
			return setError(edtPassword, "Password must be at least "
					+ MIN_PASSWORD_LENGTH + " characters");
		}
		if (!password.equals(confirm)) {
			return setError(edtConfirmPassword, "Passwords doesn't Match");
		}
		return true;
	}

	private boolean setError(EditText field, String message) {
		field.setError(message);
		field.requestFocus();
		return false;
	}

	class RegisterTask extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Written in doInBackground and read in onPostExecute, which runs after it, so
		 * onAccountAnswer can store the hash of the typed password.
		 */
		String password;

		@Override
		protected JSONObject doInBackground(String... params) {
			password = params[2];
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("username", params[0]));
			form.add(new BasicNameValuePair("email", params[1]));
			form.add(new BasicNameValuePair("password", params[2]));
			// postForm returns null when the server cannot be reached or its answer is not JSON;
			// onAccountAnswer then shows the "Server not reachable" message.
			return Signin.postForm(GlobalUrl.globalurl + "api/Registration/register", form);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			Signin.onAccountAnswer(Signup.this, result, password);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
