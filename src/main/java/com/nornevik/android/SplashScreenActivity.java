/*
 * Shows a splash screen, then after three seconds either opens MainActivity, if
 * IS_GCM_ID_SUBMITTED_1 is already true, or starts push registration through PushManager.
 * Registration results arrive as broadcasts. One receiver passes registration events through
 * checkMessage to a doOn handler; the other passes push messages straight to doOnMessageReceive.
 * Each handler writes the registration flag and id to preferences, then opens MainActivity and
 * finishes. The receivers exist only after registerGCM runs.
 */
package com.nornevik.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;

import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.sqlite.PreferenceConnector;

public class SplashScreenActivity extends Activity {

	ProgressDialog dialog;

	/**
	 * Controls whether registerReceivers also listens for push messages; nothing here sets it to
	 * false.
	 */
	boolean broadcastPush = true;

	public static String regId;

	public static boolean boolIsPosted = false;

	Thread splashTread = null;

	/**
	 * Set by registerGCM; onResume re-registers the receivers only when this is true.
	 */
	private boolean receiversStarted = false;

	// Registration Receiver
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver() {

		@Override
		public void onRegisterActionReceive(Context context, Intent intent) {
			// Sends the registration broadcast to checkMessage, which picks a handler by which
			// extra the broadcast carries.
			checkMessage(intent);
		}
	};

	AsyncTask<Void, Void, Void> mRegisterTask;

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	private static final String APP_ID = "YOUR_PUSHWOOSH_APP_ID";

	private BroadcastReceiver mReceiver = new BasePushMessageReceiver() {

		@Override
		protected void onMessageReceive(Intent intent) {
			// Reads the message payload from the pw_data_json_string extra.
			SplashScreenActivity.this.doOnMessageReceive(intent.getExtras()
					.getString("pw_data_json_string"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);

		// /////////////////////////
		// GCM REGISTERATION
		// /////////////////////////

		if (PreferenceConnector.readBoolean(getApplicationContext(),
				"IS_GCM_ID_SUBMITTED_1", false)) {
			// The 3000 ms delay keeps the splash visible. The flag is true only after
			// doOnRegistered has run on an earlier launch, so registration is skipped.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {

					startActivity(new Intent(SplashScreenActivity.this,
							MainActivity.class));
					finish();
				}
			}, 3000);
		} else {
			// Here navigation waits for a registration broadcast, because each doOn handler is
			// what opens MainActivity.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					registerGCM();
				}
			}, 3000);
		}

	}

	// /////////////////////////
	// GCM CLASS IMPLEMENTATION
	// ///////////////////////////

	public void registerGCM() {
		// Set before registering, so a pause and resume during registration re-registers the
		// receivers.
		receiversStarted = true;
		// Receivers are registered before onStartup so that registration results broadcast
		// afterwards can be caught.
		registerReceivers();
		PushManager pushManager = new PushManager(this, APP_ID, SENDER_ID);
		PushManager.setMultiNotificationMode(getApplicationContext());
		pushManager.onStartup(this);
	}

	public void registerReceivers() {
		// Both action strings start with this app's package name, so only broadcasts carrying that
		// prefix match.
		IntentFilter intentFilter = new IntentFilter(getPackageName()
				+ ".action.PUSH_MESSAGE_RECEIVE");

		if (broadcastPush) {
			registerReceiver(mReceiver, intentFilter);
		}

		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName()
				+ "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers() {

		// Unregister receivers on pause
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, for example on a pause before registerGCM ran; the exception is
			// swallowed so both calls are always attempted.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			// pass.
		}

		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			// pass through
		}
	}

	// Check Message
	private void checkMessage(Intent intent) {
		// The extras are checked in a fixed order, so only the first one present is handled.
		if (null != intent) {
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) {
				doOnMessageReceive(intent.getExtras().getString(
						"PUSH_RECEIVE_EVENT"));
			} else if (intent.hasExtra("REGISTER_EVENT")) {
				doOnRegistered(intent.getExtras().getString(
						"REGISTER_EVENT"));
			} else if (intent.hasExtra("UNREGISTER_EVENT")) {
				doOnUnregisteredError(intent.getExtras().getString(
						"UNREGISTER_EVENT"));
			} else if (intent.hasExtra("REGISTER_ERROR_EVENT")) {
				doOnRegisteredError(intent.getExtras().getString(
						"REGISTER_ERROR_EVENT"));
			} else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) {
				doOnUnregistered(intent.getExtras().getString(
						"UNREGISTER_ERROR_EVENT"));
			}
			resetIntentValues();
		}
	}

	public void doOnRegistered(String registrationId) {

		// A true flag makes later launches skip registration and go straight to MainActivity after
		// the delay.
		PreferenceConnector.writeBoolean(getApplicationContext(),
				"IS_GCM_ID_SUBMITTED_1", true);
		PreferenceConnector.writeString(getApplicationContext(),
				"GCM_REG_ID_1", registrationId);

		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	public void doOnRegisteredError(String errorId) {

		// This handler and the two unregister handlers clear the flag and id, so the next launch
		// tries registration again. They still open MainActivity, so the app is not blocked.
		PreferenceConnector.writeBoolean(getApplicationContext(),
				"IS_GCM_ID_SUBMITTED_1", false);
		PreferenceConnector.writeString(getApplicationContext(),
				"GCM_REG_ID_1", "");

		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	public void doOnUnregistered(String registrationId) {

		PreferenceConnector.writeBoolean(getApplicationContext(),
				"IS_GCM_ID_SUBMITTED_1", false);
		PreferenceConnector.writeString(getApplicationContext(),
				"GCM_REG_ID_1", "");

		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	public void doOnUnregisteredError(String errorId) {

		PreferenceConnector.writeBoolean(getApplicationContext(),
				"IS_GCM_ID_SUBMITTED_1", false);
		PreferenceConnector.writeString(getApplicationContext(),
				"GCM_REG_ID_1", "");

		startActivity(new Intent(this, MainActivity.class));
		finish();

	}

	public void doOnMessageReceive(String message) {

		// Like the error handlers, a received message clears the stored flag and id before opening
		// MainActivity.
		PreferenceConnector.writeBoolean(getApplicationContext(),
				"IS_GCM_ID_SUBMITTED_1", false);
		PreferenceConnector.writeString(getApplicationContext(),
				"GCM_REG_ID_1", "");

		startActivity(new Intent(this, MainActivity.class));
		finish();
	}

	private void resetIntentValues() {
		// Works on the activity's own launch intent, not the broadcast. It removes only the first
		// event extra found, in the same order checkMessage uses, and stores the intent back with
		// setIntent.
		Intent mainAppIntent = getIntent();

		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT")) {
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_EVENT");
		} else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
		} else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT")) {
			mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
		}

		setIntent(mainAppIntent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unregistering first is harmless when onPause has already dropped the receivers, since
		// failures are swallowed, and it stops them being registered twice.
		if (receiversStarted) {
			unregisterReceivers();
			registerReceivers();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The receivers are dropped on every pause, and onResume registers them again once
		// registration has started.
		unregisterReceivers();
	}

}
