package com.nornevik.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nornevik.android.fragments.MainActivity;
import com.nornevik.utills.Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Sign-in screen of the older version: checks the user name (or e-mail) and password with the
 * server and keeps the signed-in user in the CURRENT_USER preferences every older screen reads.
 * On success the main screen is opened again, so its menu and favourites follow the new user.
 */
public class Signin extends Activity {

	EditText edtUsername, edtPassword;
	Button btnSignin;
	TextView txtSignup;
	ImageButton btnBack;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin);
		initWidgets();

		btnSignin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String username = edtUsername.getText().toString().trim();
				String password = edtPassword.getText().toString().trim();
				if (username.equals("")) {
					edtUsername.setError("Enter Username");
					edtUsername.requestFocus();
				} else if (password.equals("")) {
					edtPassword.setError("Enter Password");
					edtPassword.requestFocus();
				} else if (new ConnectionDetector(Signin.this).isConnectingToInternet()) {
					pd = ProgressDialog.show(Signin.this, "", "Loading...", true, false);
					new LoginTask().execute(username, password);
				} else {
					Toast.makeText(getApplicationContext(), "Internet service not available",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		txtSignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Signin.this, Signup.class));
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
				finish();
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
		edtPassword = (EditText) findViewById(R.id.edtPassword);
		btnSignin = (Button) findViewById(R.id.btnSignin);
		txtSignup = (TextView) findViewById(R.id.txtSignup);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
	}

	class LoginTask extends AsyncTask<String, Void, JSONObject> {

		String password;

		@Override
		protected JSONObject doInBackground(String... params) {
			password = params[1];
			List<NameValuePair> form = new ArrayList<NameValuePair>();
			form.add(new BasicNameValuePair("username", params[0]));
			form.add(new BasicNameValuePair("password", params[1]));
			return postForm(GlobalUrl.globalurl + "api/Registration/login", form);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (pd != null && pd.isShowing()) {
				pd.dismiss();
			}
			onAccountAnswer(Signin.this, result, password);
		}
	}

	/**
	 * Posts a form and returns the first line of the answer as JSON, or null when the server
	 * cannot be reached or answers something else.
	 */
	static JSONObject postForm(String url, List<NameValuePair> form) {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			Log.i("URL", url);
			HttpResponse response = httpClient.execute(httpPost);
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));
			String json = reader.readLine();
			reader.close();
			JSONObject finalResult = new JSONObject(new JSONTokener(json));
			Log.i("Response", "" + finalResult.toString());
			return finalResult;
		} catch (Exception e) {
			Log.i("Exception", "Http Response : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Handles the server's answer to a sign-in or registration: on success the user is stored and
	 * the main screen opened again; otherwise the server's reason is shown and the screen stays.
	 */
	static void onAccountAnswer(Activity activity, JSONObject result, String password) {
		try {
			if (result != null && result.getString("success").equals("1")) {
				saveCurrentUser(activity, result.getJSONObject("data"), password);
				Toast.makeText(activity, result.optString("msg", "Login successful."),
						Toast.LENGTH_SHORT).show();
				Intent i = new Intent(activity, MainActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				activity.startActivity(i);
				activity.finish();
				activity.overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String message = result == null ? "Server not reachable. Please try again."
				: result.optString("error", "Please try again.");
		new AlertDialog.Builder(activity).setTitle("Sorry").setMessage(message)
				.setPositiveButton("OK", null).show();
	}

	/**
	 * Keeps the signed-in user: id, name, e-mail, login type and password hash in CURRENT_USER, the
	 * coin balance in COIN_MANAGE and the social handles in SocialHandle (the preferences the older
	 * screens and the logout read and clear).
	 */
	static void saveCurrentUser(Context context, JSONObject data, String password)
			throws JSONException {
		SharedPreferences.Editor user = context.getSharedPreferences("CURRENT_USER",
				Context.MODE_PRIVATE).edit();
		user.putString("USER_ID", data.getString("user_id"));
		user.putString("USERNAME", data.getString("username"));
		user.putString("EMAIL", data.optString("email"));
		user.putString("LOGINTYPE", data.optString("login_type", "0"));
		user.putString("PASSWORD", Utils.passwordHash(data.getString("user_id"), password));
		user.commit();

		SharedPreferences.Editor coins = context.getSharedPreferences("COIN_MANAGE",
				Context.MODE_PRIVATE).edit();
		coins.putString("COINS", data.optString("coins", "0"));
		coins.commit();

		SharedPreferences.Editor social = context.getSharedPreferences("SocialHandle",
				Context.MODE_PRIVATE).edit();
		social.clear();
		if (!data.optString("twitter_handle").equals("")) {
			social.putString("TWITTERHANDLE", data.optString("twitter_handle"));
		}
		if (!data.optString("facebook_handle").equals("")) {
			social.putString("FACEBOOKHANDLE", data.optString("facebook_handle"));
		}
		social.commit();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}
