/*
 * Presents a refine screen with two rows that open the brand and release-status pickers, plus
 * cancel and search buttons. The preference flag IS_REFINE_SET links them: opening a picker clears
 * it, the brand picker sets it to true when it returns with a selection, and Search does nothing
 * unless it is true. onResume reloads the stored brand names and release status, so the rows show
 * whatever a picker saved before returning.
 */
package com.nornevik.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nornevik.android.fragments.MainActivity;
import com.nornevik.android.fragments.Release;
import com.nornevik.android.sqlite.PreferenceConnector;

public class RefineActivity extends Activity {
	ImageButton btnCancel, btnSearch;
	LinearLayout layoutBrands, layoutReleaseStatus;
	TextView txtSelectedBrands, txtSelectedReleaseStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine);
		initWidgets();
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
		layoutBrands.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the flag before the picker opens keeps Search inert unless the picker
				// writes it back as true before returning.
				PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", false);
				Intent intent = new Intent(getApplicationContext(), RefineBrandsActivity.class);
				startActivity(intent);		
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
		
		layoutReleaseStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", false);
				Intent intent = new Intent(getApplicationContext(), RefineReleaseStatusActivity.class);
				startActivity(intent);		
				overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
			}
		});
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When the flag is false nothing happens, for example after leaving the brand
				// picker with nothing selected.
				if(PreferenceConnector.readBoolean(getApplicationContext(), "IS_REFINE_SET", false)==true){
					Intent intent = new Intent(getApplicationContext(), MainActivity.class);
					// CLEAR_TOP brings an existing MainActivity forward and drops the activities
					// above it, this screen among them.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					Cons.isFirstTime = false;
					Release.first = false;
					Release.currentEventPage = 1;
					finish();
					
					// finish() only schedules the close, so this write still runs and leaves the
					// flag false for the next visit.
					PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", false);
					overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
				}
			}
		});
		
		
	}
	
	private void initWidgets() {
		btnCancel = (ImageButton) findViewById(R.id.btnCancel);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		layoutBrands = (LinearLayout) findViewById(R.id.layoutBrands);
		layoutReleaseStatus = (LinearLayout) findViewById(R.id.layoutReleaseStatus);
		txtSelectedBrands = (TextView) findViewById(R.id.txtSelectedBrands);
		txtSelectedReleaseStatus = (TextView) findViewById(R.id.txtSelectedReleaseStatus);
	}
	
	
	@Override
	protected void onResume() {
		txtSelectedBrands.setText(PreferenceConnector.readString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", ""));
		String releaseType = PreferenceConnector.readString(getApplicationContext(), "EVENT_TYPE", "upcoming");
		// The empty check keeps setCharAt(0) from failing; otherwise only the first letter is
		// capitalised after lowercasing, so "UPCOMING" or the default "upcoming" both show as
		// "Upcoming".
		if(releaseType!=null && !releaseType.equals("")){
			StringBuilder rackingSystemSb = new StringBuilder(releaseType.toLowerCase());
			rackingSystemSb.setCharAt(0, Character.toUpperCase(rackingSystemSb.charAt(0)));
			releaseType = rackingSystemSb.toString();
		}
		txtSelectedReleaseStatus.setText(releaseType);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the flag on destroy stops a selection from this visit enabling Search on a
		// later one.
		PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", false);
	}
}
