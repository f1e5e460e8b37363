/*
 * Sizes a list to its content so that a surrounding scroll view, not the list, does the scrolling.
 */
package com.jh.commercia.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;

/**
 * Helpers of the news screens.
 */
public class Utils {

	/**
	 * Makes a list inside a scrolling page as tall as all its rows, so that it shows them all.
	 */
	public static void setListViewHeightBasedOnChildren(ExpandableListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height. Rows
			// are built fresh each time, with no recycled view.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: three 40-pixel rows with a 2-pixel divider give 120 + 2
		// × 2 = 124.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
