/*
 * Lets the user pick which brand types to filter releases by, and whether to see past or upcoming
 * events, and saves the choice through PreferenceConnector. Building the view starts a network
 * fetch of all brand types. When the reply arrives, apiResponse fills the brand list and setData
 * attaches the adapter, the header row and any stored selection. Row clicks, the "All" header and
 * the adapter share selectedTypes, where -1 stands for "every type chosen". The refine buttons, or
 * the activity through the listener hook, end in onRefineBrands, which stores the selection as
 * comma-separated ids and display names and pops back.
 */
package com.nornevik.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.nornevik.android.R;
import com.nornevik.android.sqlite.PreferenceConnector;
import com.nornevik.helper.FragmentBase;
import com.nornevik.helper.Screen;
import com.nornevik.interfaces.OnApiResponse;
import com.nornevik.interfaces.RefineBrandsListener;
import com.nornevik.model.BrandTypeModel;
import com.nornevik.ui.ReleaseActivity;
import com.nornevik.utills.Debug;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RefineBrandsFragment extends FragmentBase<ReleaseActivity> implements
		OnApiResponse, RefineBrandsListener {
	
	private View view;

	private static final String TAG = RefineBrandsFragment.class.getName();

	private TextView txtRelease, txtupcoming;

	private ToggleButton toggle;

	private ListView listViewRefineOptions;

	private Button btnCancel;

	private LinearLayout btnRefine, btnEnableRefine;

	private ExpandableAdapter mAdapter;

	/**
	 * Every brand type from the last successful response; it backs the adapter and the id-to-name
	 * map.
	 */
	private ArrayList<BrandTypeModel.Data> arrayListBrand = new ArrayList<>();


	/**
	 * Ids of all brand types, compared against the selection to decide when "All" is reached; null
	 * until a successful response assigns it.
	 */
	private ArrayList<Integer> listIdsAllBrandTypes;

	/**
	 * Chosen brand ids in click order, plus -1 whenever all types are chosen.
	 */
	private ArrayList<Integer> selectedTypes = new ArrayList<>();

	private TextView txtHeaderRefineOption;

	public RefineBrandsFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_refine_brands, container,
				false);

		// Registers this fragment so the activity can trigger onRefineBrands itself.
		activity.setRefineBrandListener(this);

		// Must run before the lines below, which use the views it looks up; it also starts the
		// brand fetch.
		initWidgets();

		// Red marks the active choice, and a checked toggle means past events; upcoming is the
		// default when nothing is stored.
		if (PreferenceConnector.readString(activity, "EVENT_TYPE", "upcoming")
				.equals("past")) {
			txtupcoming.setTextColor(getResources().getColor(R.color.dark_gray));
			txtRelease.setTextColor(getResources().getColor(R.color.red));
			toggle.setChecked(true);
		} else {

			txtupcoming.setTextColor(getResources().getColor(R.color.red));
			txtRelease.setTextColor(getResources().getColor(R.color.dark_gray));
			toggle.setChecked(false);
		}

		// Positions are shifted by one because the header row takes position 0 and cannot be
		// clicked, so row 1 maps to data index 0. The id is removed as an Integer object so
		// List.remove matches by value, not by index.
		listViewRefineOptions
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// if the selectedTypes already contain that particular type then remove it from the list
						if (selectedTypes.contains(mAdapter.getData().get(position -1).id)) {
							// removing current type
							selectedTypes.remove(new Integer(mAdapter.getData().get(position -1).id));
							// Deselecting any one type breaks "All", so the sentinel and the
							// header tick go.
							if (selectedTypes.contains(-1)) {
								int index = selectedTypes.indexOf(-1);
								selectedTypes.remove(index);
								txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus, 0);
							}
						} else {
							// adding current type
							selectedTypes.add(mAdapter.getData().get(position -1).id);
							// Example: with all ids [3, 5] and [3] selected, clicking 5 gives [3,
							// 5], which covers all of them, so -1 is appended and the header shows
							// a tick.
							if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
								selectedTypes.add(-1);
								txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
							}
						}
						// Redraws the rows so each one's tick or plus follows the new selection.
						mAdapter.notifyDataSetChanged();

					}
				});

		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// By the time this runs the ToggleButton has already flipped its checked state, so
				// isChecked gives the new value. The event type is written at once, not only on
				// refine.
				if (toggle.isChecked()) {
					txtupcoming.setTextColor(getResources().getColor(
							R.color.dark_gray));
					txtRelease.setTextColor(getResources().getColor(
							R.color.red));
					PreferenceConnector.writeString(activity, "EVENT_TYPE",
							"past");
					toggle.setBackgroundResource(R.drawable.toogle_on);
				} else {

					txtupcoming
							.setTextColor(getResources().getColor(R.color.red));
					txtRelease.setTextColor(getResources().getColor(
							R.color.dark_gray));
					PreferenceConnector.writeString(activity, "EVENT_TYPE",
							"upcoming");
					toggle.setBackgroundResource(R.drawable.toogle_off);
				}
			}
		});

		// Tapping either label sets the toggle directly, mirroring the toggle's own handler.
		txtupcoming.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				txtupcoming.setTextColor(getResources().getColor(R.color.red));
				txtRelease.setTextColor(getResources().getColor(
						R.color.dark_gray));
				PreferenceConnector.writeString(activity, "EVENT_TYPE",
						"upcoming");
				toggle.setChecked(false);
				toggle.setBackgroundResource(R.drawable.toogle_off);
			}
		});

		txtRelease.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				txtupcoming.setTextColor(getResources().getColor(
						R.color.dark_gray));
				txtRelease.setTextColor(getResources().getColor(R.color.red));
				toggle.setChecked(true);
				toggle.setBackgroundResource(R.drawable.toogle_on);
				PreferenceConnector.writeString(activity, "EVENT_TYPE", "past");

			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancel restores the defaults (upcoming events, no refine, no stored types), then
				// leaves.
				PreferenceConnector.writeBoolean(activity, "IS_FROM_REFINE",
						true);
				PreferenceConnector.writeString(activity, "EVENT_TYPE",
						"upcoming");
				PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET",
						false);
				PreferenceConnector.writeString(activity,
						"SELECTED_SUB_TYPES", "");
				PreferenceConnector.writeString(activity,
						"SELECTED_SUB_TYPES_NAMES", "");
				activity.popBackStack();
			}
		});

		btnRefine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Saves the toggle's event type, records whether any types are chosen, flags the
				// return from this screen, then stores the types and pops back.
				if (toggle.isChecked()) {
					PreferenceConnector.writeString(activity, "EVENT_TYPE",
							"past");
				} else {
					PreferenceConnector.writeString(activity, "EVENT_TYPE",
							"upcoming");
				}

				if (selectedTypes != null && selectedTypes.size() > 0) {
					PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET",
							true);
				} else
					PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET",
							false);

				PreferenceConnector
						.writeBoolean(activity, "IS_FROM_REFINE", true);

				onRefineBrands();
			}

		});

		btnEnableRefine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the refine button, but it leaves the event type as the toggle handlers
				// already wrote it.
				if (selectedTypes != null && selectedTypes.size() > 0) {
					PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET",
							true);
				} else
					PreferenceConnector.writeBoolean(activity, "IS_REFINE_SET",
							false);

				PreferenceConnector
						.writeBoolean(activity, "IS_FROM_REFINE", true);

				onRefineBrands();
			}
		});

		return view;
	}
	@Override
	public Screen getCode() {
		return Screen.REFINE;
	}

	private void initWidgets() {
		listViewRefineOptions = (ListView) view
				.findViewById(R.id.listViewRefineOptions);
		btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnRefine = (LinearLayout) view.findViewById(R.id.btnRefine);
		btnEnableRefine = (LinearLayout) view
				.findViewById(R.id.btnEnableRefine);
		txtRelease = (TextView) view.findViewById(R.id.txtRelease);
		txtupcoming = (TextView) view.findViewById(R.id.txtupcoming);
		toggle = (ToggleButton) view.findViewById(R.id.toggle);
		getAllBrandIds();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows only one of the two refine buttons, picked by whether a refine was set before.
		if (PreferenceConnector
				.readBoolean(activity, "IS_REFINE_SET", false)) {
			btnEnableRefine.setVisibility(View.VISIBLE);
			btnRefine.setVisibility(View.GONE);
		} else {
			btnEnableRefine.setVisibility(View.GONE);
			btnRefine.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onRefineBrands() {
		// Types are stored only once the brand list has loaded, since the names come from it;
		// otherwise both keys are cleared.
		if (selectedTypes.size() > 0 && arrayListBrand.size() > 0) {
			storeSelectedTypes();
		} else {
			PreferenceConnector.writeString(activity, "SELECTED_SUB_TYPES", "");
			PreferenceConnector.writeString(activity,
					"SELECTED_SUB_TYPES_NAMES", "");
		}
		activity.popBackStack();
	}

	private void storeSelectedTypes() {
		Debug.i("storeSelectedTypes()", selectedTypes.toString());

		// -1 marks that "All" is selected; it is dropped and the names are stored as "All"
		if (selectedTypes.contains(-1)) {
			// The sentinel is removed from selectedTypes itself before joining. Example: [3, 5,
			// -1] stores "3,5" with the name "All". If only -1 was present, neither key is written
			// here.
			int index = selectedTypes.indexOf(-1);
			selectedTypes.remove(index);
			if (selectedTypes.size() > 0) {
				StringBuilder selected = new StringBuilder();
				// Joins the ids with commas and no spaces, which is the format setData splits on.
				for (int i = 0; i < selectedTypes.size(); i++) {
					if (i == 0)
						selected.append(selectedTypes.get(0));
					else {
						selected.append(",");
						selected.append(selectedTypes.get(i));
					}
				}
				PreferenceConnector.writeString(activity,
						"SELECTED_SUB_TYPES", selected.toString());
				PreferenceConnector.writeString(activity,
						"SELECTED_SUB_TYPES_NAMES", "All");
			}
		} else {
			HashMap<Integer, String> brandHashMap = getIdBrandMapping();
			ArrayList<String> listSelectedBrandNames = new ArrayList<>();
			if (selectedTypes.size() > 0) {

				StringBuilder selected = new StringBuilder();
				for (int i = 0; i < selectedTypes.size(); i++) {
					if (i == 0)
						selected.append(selectedTypes.get(0));
					else {
						selected.append(",");
						selected.append(selectedTypes.get(i));
					}
					// A name is looked up for each id, so an id missing from the brand list adds
					// null.
					listSelectedBrandNames.add(brandHashMap.get(selectedTypes
							.get(i)));
				}

				// Names are sorted case-insensitively while the ids keep click order; a null name
				// compares equal to anything.
				Collections.sort(listSelectedBrandNames,
						new Comparator<String>() {
							@Override
							public int compare(final String object1,
									final String object2) {
								if (object1 != null && object2 != null) {
									return object1
											.compareToIgnoreCase(object2);
								} else {
									return 0;
								}
							}
						});

				PreferenceConnector.writeString(activity,
						"SELECTED_SUB_TYPES", selected.toString());
				// The list's toString gives "[alpha, Beta]", and stripping the brackets leaves
				// "alpha, Beta".
				PreferenceConnector.writeString(activity, "SELECTED_SUB_TYPES_NAMES",
						listSelectedBrandNames.toString()
								.replace("[", "")
								.replace("]", ""));
			} else {
				PreferenceConnector.writeString(activity, "SELECTED_SUB_TYPES", "");
				PreferenceConnector.writeString(activity, "SELECTED_SUB_TYPES_NAMES", "");
			}
		}

	}

	private void getAllBrandIds() {
		// With no connection no request is made and the brand list stays empty.
		if (!isConnectingToInternet()) {
			return;
		}
		Log.e("URL", "http://app.sneakers.example/app/api/v3/release/types");
		// Request id 13 is what apiResponse checks to recognise this reply.
		getData1( this,
				13, "http://app.sneakers.example/app/api/v3/release/types");
	}

	/**
	 * Builds an id-to-name map from the loaded brands; a repeated id keeps the last name.
	 */
	private HashMap<Integer, String> getIdBrandMapping() {
		HashMap<Integer, String> hashMap = new HashMap<>();

		for (int i = 0; i < arrayListBrand.size(); i++) {
			hashMap.put(arrayListBrand.get(i).id,
					arrayListBrand.get(i).brand_name);
		}
		return hashMap;
	}
	@Override
	public void apiResponse(String responseMessage, int requestId) {
		// Only replies to the brand-type request are handled; any parse or other exception is
		// printed and dropped.
		if (requestId == 13) {
			try {
				if (responseMessage != null) {
					Log.e(TAG, "BRAND DATA" + responseMessage);
					BrandTypeModel model = new Gson().fromJson(responseMessage,
							BrandTypeModel.class);

					// On success both lists are filled from model.data before setData builds the
					// rows; otherwise the server's error is shown as a toast.
					if (model.success == 1) {
						listIdsAllBrandTypes = new ArrayList<>();
						arrayListBrand.addAll(model.data);
						ArrayList<BrandTypeModel.Data> datas = (ArrayList<BrandTypeModel.Data>) model.data;

						if (datas != null && datas.size() > 0) {
							for (int i = 0; i < datas.size(); i++) {
								listIdsAllBrandTypes.add(datas.get(i).id);
							}
						}

						setData();
					} else
						Toast.makeText(activity, model.error,
								Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setData() {
		mAdapter = new ExpandableAdapter();
		ViewGroup header = (ViewGroup) activity.getLayoutInflater().inflate(
				R.layout.item_refine_option, listViewRefineOptions, false);

		// The header reuses the row layout as a non-selectable "All" row at position 0.
		listViewRefineOptions.addHeaderView(header, null, false);

		// The adapter is attached only when at least one brand was loaded.
		if (arrayListBrand != null && arrayListBrand.size() > 0)
			listViewRefineOptions.setAdapter(mAdapter);

		String selectedTypesString = PreferenceConnector.readString(activity,
				"SELECTED_SUB_TYPES", "");

		Debug.e("", "======SELECTED_SUB_TYPES========>>>" + selectedTypesString );

		// Rebuilds the selection from the stored comma-separated ids, so "3,5" gives [3, 5].
		if (selectedTypesString.equals("")){
			selectedTypes.clear();
		} else {
			String[] typeStrings = selectedTypesString.split(",");
			for(String type: typeStrings){
				selectedTypes.add(Integer.parseInt(type));
			}
		}

		// Header Code
		txtHeaderRefineOption = (TextView) header
				.findViewById(R.id.txtRefineOption);
		txtHeaderRefineOption.setText("All");
		String selectedBrands = PreferenceConnector.readString(activity,
				"SELECTED_SUB_TYPES_NAMES", "");
		// Stored ids never include -1, so a stored name of "All" is what brings back the sentinel
		// and the header tick.
		if (selectedBrands.equals("All")) {
			selectedTypes.add(-1);
			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_tick, 0);
		} else {
			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_plus, 0);
		}

		txtHeaderRefineOption.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The header switches between nothing selected and every loaded id plus -1.
				if (selectedTypes.contains(-1)) {
					selectedTypes.clear();
					txtHeaderRefineOption
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.ic_plus, 0);
				} else {
					selectedTypes.clear();
					selectedTypes.add(-1);
					txtHeaderRefineOption
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.ic_tick, 0);
					for (int i = 0; i < arrayListBrand.size(); i++) {
						selectedTypes.add(arrayListBrand.get(i).id);
					}
				}

				mAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void apiResponseError(int errorCode, int requestId) {

	}

	@Override
	public void requestTimeout(int requestId) {

	}

	/**
	 * Shows one row per loaded brand, with a tick when its id is selected and a plus otherwise;
	 * notifyDataSetChanged redraws it after the selection changes.
	 */
	class ExpandableAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return arrayListBrand.size();
		}

		@Override
		public BrandTypeModel.Data getItem(int position) {
			return arrayListBrand.get(position);
		}

		public ArrayList<BrandTypeModel.Data> getData() {
			return arrayListBrand;
		}

		@Override
		public long getItemId(int i) {
			// Item ids are just the positions.
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			try {
				// Clears focus from whichever view holds it before drawing the row.
				View currentFocusEditText = ((ReleaseActivity) activity)
						.getCurrentFocus();
				if (null != currentFocusEditText) {
					currentFocusEditText.clearFocus();
				}
				final int id = arrayListBrand.get(position).id;

				// view holder caches the row's text view
				ViewHolder viewHolder;

				// Inflates a row only when no recycled view is given, and caches its text view in
				// the tag for reuse.
				if (view == null) {
					LayoutInflater layoutInflater = (LayoutInflater) ((ReleaseActivity) activity)
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					viewHolder = new ViewHolder();
					if (layoutInflater != null) {
						view = layoutInflater.inflate(
								R.layout.item_refine_option, parent, false);
						viewHolder.txtRefineOption = (TextView) view
								.findViewById(R.id.txtRefineOption);
						view.setTag(viewHolder);
					}
				} else
					viewHolder = (ViewHolder) view.getTag();

				viewHolder.txtRefineOption.setText(arrayListBrand.get(position).brand_name);

				Log.e("FILTER_ADAPTER", "SELECTED_TYPE :: " + Arrays.toString(selectedTypes.toArray()));
				// The tick depends only on the row's id, so the -1 sentinel never matches a row.
				if (selectedTypes.contains(id)) {
					Log.e("FILTER_ADAPTER", "SELECTED :: " + arrayListBrand.get(position).id + " :: " + arrayListBrand.get(position).brand_name);
					viewHolder.txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
				} else {
					Log.e("FILTER_ADAPTER", "NOT_SELECTED :: " + arrayListBrand.get(position).id + " :: " + arrayListBrand.get(position).brand_name);
					viewHolder.txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_plus, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return view;
		}

		public class ViewHolder {
			public TextView txtRefineOption;
		}
	}
}
