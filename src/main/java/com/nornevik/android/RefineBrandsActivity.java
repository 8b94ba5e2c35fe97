/*
 * Lets the user tick brands and their sub-brands in an expandable list with an "All" header row,
 * then stores the choice in preferences on leaving. Rows are built from the static list
 * Release.listBrandTypes, and each row view carries its brand or sub-brand id as its tag, which
 * the click listeners read to toggle that id in selectedTypes. The value -1 in selectedTypes
 * stands for "All" and moves with the header tick: it is added once every id in
 * listIdsAllBrandTypes is selected and removed when any is unticked. Both back paths call
 * storeSelectedTypes for a non-empty selection, writing a comma-separated id string and a display
 * string of names, and set IS_REFINE_SET so the calling screen's Search takes effect.
 */
package com.nornevik.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornevik.android.fragments.Release;
import com.nornevik.android.sqlite.PreferenceConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class RefineBrandsActivity extends Activity {

	ImageButton btnBack;
	TextView txtHeaderRefineOption;
	ExpandableListView listViewRefineOptions;
	ExpandableAdapter mAdapter;
	/**
	 * Every brand id followed by its sub-brand ids, filled by getAllBrandIds; a selection
	 * containing all of these is treated as "All".
	 */
	ArrayList<Integer> listIdsAllBrandTypes;

	/**
	 * Ticked ids in the order they were picked, plus -1 while "All" is on; this order becomes the
	 * order of the stored id string.
	 */
	ArrayList<Integer> selectedTypes = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refine_brands);
		
		initWidgets();
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only a non-empty selection over a non-empty brand list sets the flag; otherwise
				// both stored strings are emptied so the refine screen shows no brands.
				if(selectedTypes.size() > 0 && Release.listBrandTypes.size() > 0){
					PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", true);
					storeSelectedTypes();
				} else {
					PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES", "");
					PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", "");
				}
				finish();
				overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
			}
		});
		
		//OnChildClickListener for ExpandableListView
		
		listViewRefineOptions.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// The tag is the sub-brand id set in getChildView.
				if(!selectedTypes.contains((Integer)v.getTag())){
					selectedTypes.add((Integer)v.getTag());
					ArrayList<ItemSubBrand> list = Release.listBrandTypes.get(groupPosition).listSubTypes;
					ArrayList<Integer> subTypeIds = new ArrayList<Integer>();
					for(int i=0; i<list.size(); i++){
						subTypeIds.add(list.get(i).id);
					}
					// The parent brand id joins once every sibling is ticked, e.g. with sub-brands
					// 4 and 5 under brand 2, ticking 4 then 5 leaves [4, 5, 2].
					if(selectedTypes.containsAll(subTypeIds)){
						selectedTypes.add((Integer)Release.listBrandTypes.get(groupPosition).id);
					}
					if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
						selectedTypes.add((Integer) (-1));
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
					}
				} else {					
					// Unticking a child also unticks its parent brand and "All", since neither is
					// complete any more.
					selectedTypes.remove((Integer)v.getTag());
					if(selectedTypes.contains((Integer)Release.listBrandTypes.get(groupPosition).id)){
						selectedTypes.remove(selectedTypes.indexOf((Integer)Release.listBrandTypes.get(groupPosition).id));
					}
					if (selectedTypes.contains((Integer) (-1))) {
						selectedTypes.remove(selectedTypes.indexOf((Integer) (-1)));
						txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				}
				// Rebinding the rows makes their tick icons follow selectedTypes.
				mAdapter.notifyDataSetChanged();
				return false;
			}
		});
		
		//OnGroupClickListener for ExpandableListView	
		
		listViewRefineOptions.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				
				// A brand with sub-brands toggles together with all its children; a brand without
				// any toggles only its own id.
				if(Release.listBrandTypes.get(groupPosition).listSubTypes.size() > 0){
					if(selectedTypes.contains((Integer)v.getTag())){
						selectedTypes.remove((Integer)v.getTag());
						ArrayList<ItemSubBrand> listSubTypes = Release.listBrandTypes.get(groupPosition).listSubTypes;
						for(int i=0; i<listSubTypes.size(); i++){
							if(selectedTypes.contains(listSubTypes.get(i).id)){
								selectedTypes.remove(selectedTypes.indexOf(listSubTypes.get(i).id));
							}
						}
						if(selectedTypes.contains((Integer) (-1))){
							selectedTypes.remove(selectedTypes.indexOf((Integer) (-1)));
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					} else {
						selectedTypes.add((Integer)v.getTag());
						ArrayList<ItemSubBrand> listSubTypes = Release.listBrandTypes.get(groupPosition).listSubTypes;
						for(int i=0; i<listSubTypes.size(); i++){
							// Only missing ids are added, so children ticked one by one earlier
							// are not duplicated.
							if(!selectedTypes.contains(listSubTypes.get(i).id)){
								selectedTypes.add(listSubTypes.get(i).id);
							}
						}
						if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
							selectedTypes.add((Integer) (-1));
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else {
					if(selectedTypes.contains((Integer)v.getTag())){
						selectedTypes.remove((Integer)v.getTag());
						if(selectedTypes.contains((Integer) (-1))){
							selectedTypes.remove(selectedTypes.indexOf((Integer) (-1)));
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						}
					} else {
						selectedTypes.add((Integer)v.getTag());
						if (selectedTypes.containsAll(listIdsAllBrandTypes)) {
							selectedTypes.add((Integer) (-1));
							txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
						}
					}
					mAdapter.notifyDataSetChanged();
				}
				// Returning false keeps the list's default group handling, so the click also
				// expands or collapses the group.
				return false;
			}
		});
	}

	
	/*
	 * 	initializing activity widgets
	 */
	
	private void initWidgets() {
		
		// Built first so the completeness checks in the click listeners compare against the full
		// id list.
		getAllBrandIds();
		
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		listViewRefineOptions = (ExpandableListView)findViewById(R.id.listViewRefineOptions);
		mAdapter = new ExpandableAdapter();
		listViewRefineOptions.setIndicatorBounds(0, 35);
		LayoutInflater inflater = getLayoutInflater();
		ViewGroup header = (ViewGroup)inflater.inflate(R.layout.item_refine_option, listViewRefineOptions, false);
		
		// The false argument makes the header non-selectable in the list, so its clicks reach only
		// the listener set on txtHeaderRefineOption below.
		listViewRefineOptions.addHeaderView(header, null, false);
		
		// With no brands no adapter is attached.
		if(Release.listBrandTypes.size() > 0){
			listViewRefineOptions.setAdapter(mAdapter);
		}
		String prefSelectedTypes = PreferenceConnector.readString(getApplicationContext(), "SELECTED_SUB_TYPES", "");
		if(prefSelectedTypes.equals("")){
			selectedTypes.clear();
		} else {
			// Expects the comma-separated ids written by storeSelectedTypes, e.g. "2,4,5" becomes
			// [2, 4, 5].
			String[] fetchArray = prefSelectedTypes.split(",");
			for(int i=0; i<fetchArray.length; i++){
				selectedTypes.add(Integer.parseInt(fetchArray[i]));
			}
		}
		
		txtHeaderRefineOption = (TextView)header.findViewById(R.id.txtRefineOption);
		ImageView imgGroupIndicator = (ImageView)header.findViewById(R.id.imgGroupIndicator);
		imgGroupIndicator.setVisibility(View.INVISIBLE);
		txtHeaderRefineOption.setText("All");
		
		String prefSelectedTypesWithNames = PreferenceConnector.readString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", "");
		// The stored id string never holds -1; a saved "All" is recorded in the names string, so
		// -1 is restored from there.
		if(prefSelectedTypesWithNames.equals("All")){
			selectedTypes.add((Integer)(-1));
			txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
		}
		
		
		//OnClickListener for Header of ExpandableListView
		
		txtHeaderRefineOption.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Turning "All" off empties the whole selection; turning it on rebuilds it with -1
				// plus every sub-brand id and brand id.
				if(selectedTypes.contains((Integer)(-1))){
					selectedTypes.clear();					
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else{
					selectedTypes.clear();
					selectedTypes.add((Integer)(-1));
					txtHeaderRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
					for(int i=0; i<Release.listBrandTypes.size(); i++){
						if(Release.listBrandTypes.get(i).listSubTypes.size() > 0){
							for(int j=0; j<Release.listBrandTypes.get(i).listSubTypes.size(); j++){
								selectedTypes.add(Release.listBrandTypes.get(i).listSubTypes.get(j).id);
							}
							selectedTypes.add(Release.listBrandTypes.get(i).id);
						} else {
							selectedTypes.add(Release.listBrandTypes.get(i).id);
						}
					}
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		
		// Groups with sub-brands start expanded.
		for(int i=0; i<Release.listBrandTypes.size(); i++){
			if(Release.listBrandTypes.get(i).listSubTypes.size() > 0){
				listViewRefineOptions.expandGroup(i);
			}
		}
	}

	
	/*
	 * 	setting press hardware back button click event to store brands in Preferences
	 */
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Same store-or-clear rule as btnBack, applied after the default back handling.
		if(selectedTypes.size() > 0 && Release.listBrandTypes.size() > 0){
			
			PreferenceConnector.writeBoolean(getApplicationContext(), "IS_REFINE_SET", true);
			storeSelectedTypes();
		} else {
			PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES", "");
			PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", "");
		}
		finish();
	}
	
	
	/*
	 * 	ExpandableListView BaseAdapter 
	 */
	
	class ExpandableAdapter extends BaseExpandableListAdapter{

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			if(convertView == null){			
				LayoutInflater inflater = (LayoutInflater)RefineBrandsActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_refine_option, parent, false);
				// The wider left padding sets child rows in from group rows.
				convertView.setPadding(25, 5, 5, 5);
			}
			
			TextView txtSubType = (TextView)convertView.findViewById(R.id.txtRefineOption);			
			ImageView imgGroupIndicator = (ImageView)convertView.findViewById(R.id.imgGroupIndicator);
			imgGroupIndicator.setVisibility(View.INVISIBLE);
			txtSubType.setText(Release.listBrandTypes.get(groupPosition).listSubTypes.get(childPosition).brand_name);
			int mId = Release.listBrandTypes.get(groupPosition).listSubTypes.get(childPosition).id;			
			if(selectedTypes.contains(mId)){
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			} else {
				txtSubType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			// onChildClick reads this tag to know which id to toggle.
			convertView.setTag(mId);
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return Release.listBrandTypes.get(groupPosition).listSubTypes.size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return Release.listBrandTypes.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			
			if(convertView == null){			
				LayoutInflater inflater = (LayoutInflater)RefineBrandsActivity.this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.item_refine_option, parent, false);
			}
			
			ImageView imgGroupIndicator = (ImageView)convertView.findViewById(R.id.imgGroupIndicator);			
			TextView txtRefineOption = (TextView)convertView.findViewById(R.id.txtRefineOption);
			txtRefineOption.setText(Release.listBrandTypes.get(groupPosition).brand_name);
			
			int mId = Release.listBrandTypes.get(groupPosition).id;
			if(selectedTypes.contains(mId)){
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_tick, 0);
			} else {
				txtRefineOption.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
						
			if(Release.listBrandTypes.get(groupPosition).listSubTypes.size() > 0){
				imgGroupIndicator.setVisibility(View.VISIBLE);
				// Called on every bind, so a group with sub-brands is expanded again whenever it
				// is redrawn.
				listViewRefineOptions.expandGroup(groupPosition);
			} else {
				imgGroupIndicator.setVisibility(View.INVISIBLE);
			}			
			// Set on every bind because group views are reused between positions.
			imgGroupIndicator.setImageResource(R.drawable.ic_down);
			// onGroupClick reads this tag to know which brand id to toggle.
			convertView.setTag(mId);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}		
	}
	
	
	/*
	 * 	Storing preferences related to Brand selection
	 */
	
	private void storeSelectedTypes(){
		
		Log.i("storeSelectedTypes()", selectedTypes.toString());
			
		// -1 is taken out of selectedTypes itself, so the stored ids hold only real ids and the
		// names string is just "All". If -1 was the only entry, neither preference is written and
		// the earlier values stay.
		if(selectedTypes.contains((Integer)(-1))){
			selectedTypes.remove(selectedTypes.indexOf((Integer)(-1)));
			if(selectedTypes.size() > 0){
				String ids = "";
				for(int i=0; i<selectedTypes.size(); i++){
					if(i==0){
						ids += selectedTypes.get(0);
					} else {
						ids += ","+selectedTypes.get(i);
					}
				}
				PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES", ids);
				PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", "All");
			}
		} else {
			// Brand and sub-brand ids both get names here, so selecting brand 2 with children 4
			// and 5 lists all three names.
			HashMap<Integer, String> map = getIdBrandMapping();
			ArrayList<String> list = new ArrayList<String>();
			if(selectedTypes.size() > 0){
				String ids = "";
				for(int i=0; i<selectedTypes.size(); i++){
					if(i==0){
						ids += selectedTypes.get(0);
					} else {
						ids += ","+selectedTypes.get(i);
					}
					// A selected id with no brand in the map has no name, so nothing is listed
					// for it.
					if(map.get(selectedTypes.get(i)) != null){
						list.add(map.get(selectedTypes.get(i)));
					}
				}
				
				// Names are sorted ignoring case while ids keep pick order, e.g. ids [12, 5] named
				// "nike" and "Adidas" store "12,5" and "Adidas, nike".
				Collections.sort(list, new Comparator<String>() {

					@Override
					public int compare(String lhs, String rhs) {
						 return lhs.compareToIgnoreCase(rhs);
					}
					
				});
				
				PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES", ids);
				// List.toString gives "[a, b]"; stripping the brackets leaves the ", "-joined
				// names.
				PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", list.toString().replace("[", "").replace("]", ""));
			} else {
				PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES", "");
				PreferenceConnector.writeString(getApplicationContext(), "SELECTED_SUB_TYPES_NAMES", "");
			}
		}
	}
	
	
	/*
	 * 	
	 * 	getting id's of brand present in listBrandTypes
	 */
	
	private void getAllBrandIds() {
		// Rebuilt from scratch on each call, brand id first and then its sub-brand ids.
		listIdsAllBrandTypes = new ArrayList<Integer>();
		for(int i=0; i<Release.listBrandTypes.size(); i++){
			listIdsAllBrandTypes.add(Release.listBrandTypes.get(i).id);
			if(Release.listBrandTypes.get(i).listSubTypes.size() > 0){
				for(int j=0; j<Release.listBrandTypes.get(i).listSubTypes.size(); j++){
					ItemSubBrand item = Release.listBrandTypes.get(i).listSubTypes.get(j);
					listIdsAllBrandTypes.add(item.id);
				}
			}
		}
	}
	
	
	/*
	 * 	
	 * 	creating hashmap for id : brand name mapping
	 */
	
	@SuppressLint("UseSparseArrays")
	private HashMap<Integer, String> getIdBrandMapping() {
		// Brands and sub-brands share one map, keyed by id, for the name lookups in
		// storeSelectedTypes.
		HashMap<Integer, String> map = new HashMap<Integer, String>();
		
		for(int i=0; i<Release.listBrandTypes.size(); i++){
			map.put(Release.listBrandTypes.get(i).id, Release.listBrandTypes.get(i).brand_name);
			if(Release.listBrandTypes.get(i).listSubTypes.size() > 0){
				for(int j=0; j<Release.listBrandTypes.get(i).listSubTypes.size(); j++){
					ItemSubBrand item = Release.listBrandTypes.get(i).listSubTypes.get(j);
					map.put(item.id, item.brand_name);
				}
			}
		}
		return map;
	}
}
