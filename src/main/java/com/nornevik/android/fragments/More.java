/*
 * Fills a list with the names of extra screens and opens the screen of a tapped row. Titles and
 * activity classes sit in two lists that addEntry keeps index-aligned, so a row's position picks
 * its class, while the adapter shows the titles. The wallpapers entry is appended last, and only
 * when the CURRENT_USER preferences hold a non-empty USERNAME.
 */
package com.nornevik.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.nornevik.android.FreeStuff;
import com.nornevik.android.GamesActivity;
import com.nornevik.android.KixifyLink;
import com.nornevik.android.MyWallpaperActivity;
import com.nornevik.android.R;

import java.util.ArrayList;

/**
 * The menu's "More" page: the screens that have no menu entry of their own. "My Wallpapers" lists
 * the signed-in user's wallpapers, so it is only offered to a signed-in user, like the coins and
 * account entries of the menu.
 */
public class More extends Fragment {

	View view;
	ListView listViewMore;
	/**
	 * Row titles, index-aligned with listScreens.
	 */
	ArrayList<String> listTitles;
	ArrayList<Class<?>> listScreens;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_more_fragment, null);
		// Must follow the inflate, because initWidgets looks the list up in view.
		initWidgets();

		listViewMore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int pos, long id) {
				// pos is the row index, which is also the index of that row's class in
				// listScreens.
				Intent intent = new Intent(getActivity(), listScreens.get(pos));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.trans_left_in,
						R.anim.trans_left_out);
			}
		});
		return view;
	}

	public void initWidgets() {
		listViewMore = (ListView) view.findViewById(R.id.listViewMore);
		listTitles = new ArrayList<String>();
		listScreens = new ArrayList<Class<?>>();
		addEntry("Free Stuff", FreeStuff.class);
		addEntry("Sneaker Games", GamesActivity.class);
		addEntry("Shop on Kixify", KixifyLink.class);
		String username = getActivity().getSharedPreferences("CURRENT_USER",
				Context.MODE_PRIVATE).getString("USERNAME", null);
		// A null or empty name leaves only the first three rows.
		if (username != null && !username.equals("")) {
			addEntry("My Wallpapers", MyWallpaperActivity.class);
		}
		listViewMore.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.item_more,
				R.id.txtMoreTitle, listTitles));
	}

	/**
	 * Appending to both lists together keeps them the same length and in the same order.
	 */
	private void addEntry(String title, Class<?> screen) {
		listTitles.add(title);
		listScreens.add(screen);
	}
}
