/*
 * Lets the user choose between a "past" and an "upcoming" release status as a refine filter,
 * showing a tick drawable beside the chosen row. The choice starts from the stored EVENT_TYPE
 * preference, which defaults to "upcoming". Tapping a row changes it only in memory. It is written
 * back, together with IS_REFINE_SET set to true, only when the user leaves through the back button
 * or the system back key.
 */
package com.nornevik.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.nornevik.android.sqlite.PreferenceConnector;

public class RefineReleaseStatusActivity extends Activity {

	ImageButton btnBack;

	TextView txtReleaseStatusPast, txtReleaseStatusUpcoming;

	/**
	 * In-memory choice. The handlers here assign only "past" or "upcoming", but onCreate can load
	 * any stored string into it.
	 */
	String selectedReleaseStatus = "upcoming";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine_release_status);

		// Must run before the tick setup below, which uses the views this call looks up.
		initWidgets();

		selectedReleaseStatus = PreferenceConnector.readString(
				getApplicationContext(), "EVENT_TYPE", "upcoming");

		// Any stored value other than "past" takes the else branch and ticks the upcoming row. For
		// example, a stored "all" would show as upcoming while the field still holds "all" until a
		// row is tapped.
		if (selectedReleaseStatus.equals("past")) {
			// The four arguments are left, top, right and bottom drawables, so the tick appears on
			// the right; 0 removes that drawable.
			txtReleaseStatusPast.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_tick, 0);
			txtReleaseStatusUpcoming.setCompoundDrawablesWithIntrinsicBounds(0,
					0, 0, 0);
		} else {
			txtReleaseStatusPast.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					0, 0);
			txtReleaseStatusUpcoming.setCompoundDrawablesWithIntrinsicBounds(0,
					0, R.drawable.ic_tick, 0);
		}

		// ///////////////
		// BUTTON EVENTS
		// ///////////////

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Both preferences are written even if the choice never changed, so IS_REFINE_SET
				// becomes true whenever the user leaves this screen.
				PreferenceConnector.writeString(getApplicationContext(),
						"EVENT_TYPE", selectedReleaseStatus);
				PreferenceConnector.writeBoolean(getApplicationContext(),
						"IS_REFINE_SET", true);

				finish();
				// Called after finish() so the slide animation replaces the default exit
				// transition.
				overridePendingTransition(R.anim.trans_right_in,
						R.anim.trans_right_out);

			}
		});

		txtReleaseStatusPast.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only the field and the ticks change here; nothing is persisted until the user
				// leaves the screen.
				selectedReleaseStatus = "past";

				txtReleaseStatusPast.setCompoundDrawablesWithIntrinsicBounds(0,
						0, R.drawable.ic_tick, 0);
				txtReleaseStatusUpcoming
						.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

			}
		});

		txtReleaseStatusUpcoming.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedReleaseStatus = "upcoming";

				txtReleaseStatusPast.setCompoundDrawablesWithIntrinsicBounds(0,
						0, 0, 0);
				txtReleaseStatusUpcoming
						.setCompoundDrawablesWithIntrinsicBounds(0, 0,
								R.drawable.ic_tick, 0);

			}
		});

	}

	private void initWidgets() {
		btnBack = (ImageButton) findViewById(R.id.btnBack);

		txtReleaseStatusPast = (TextView) findViewById(R.id.txtReleaseStatusPast);
		txtReleaseStatusUpcoming = (TextView) findViewById(R.id.txtReleaseStatusUpcoming);
	}

	@Override
	public void onBackPressed() {

		// Stores the same values as the back button, so both ways of leaving save the choice.
		PreferenceConnector.writeString(getApplicationContext(), "EVENT_TYPE",
				selectedReleaseStatus);
		PreferenceConnector.writeBoolean(getApplicationContext(),
				"IS_REFINE_SET", true);

		finish();
		super.onBackPressed();
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
}// End Of Class
