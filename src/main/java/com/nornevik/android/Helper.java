package com.nornevik.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Layout help for lists placed inside a ScrollView, where a ListView would otherwise show only one
 * row.
 */
public class Helper {

	/**
	 * Sets the list's height to the sum of its rows' heights plus the dividers between them, so
	 * every row is shown and the surrounding ScrollView does the scrolling.
	 */
	public static void getListViewSize(ListView myListView) {
		ListAdapter myListAdapter = myListView.getAdapter();
		if (myListAdapter == null) {
			return;
		}
		int totalHeight = 0;
		int count = myListAdapter.getCount();
		for (int size = 0; size < count; size++) {
			// A null convertView makes the adapter build a fresh row for each measure, so the rows
			// the list itself shows are not reused here.
			View listItem = myListAdapter.getView(size, null, myListView);
			// UNSPECIFIED in both directions lets each row take its natural height.
			listItem.measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED));
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = myListView.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = totalHeight
				+ (myListView.getDividerHeight() * Math.max(count - 1, 0));
		myListView.setLayoutParams(params);
		myListView.requestLayout();
	}
}
