/*
 * Holds three pieces of state: the current column list, red-point counts by column id, and the
 * selected index. setTestList rebuilds the tabs and reapplies stored counts and the selection.
 * Tabs only move the pager given to setViewPager. Nothing here listens to the pager, so the caller
 * must call buttonSelected when the page changes.
 */
package com.jh.commercia.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.commercia.bean.ReturnPartDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The column bar of the news home: one tab a column, the shown one marked, a red point on a
 * column that has news not shown yet; a tab turns the pager to its column.
 */
public class PluginScrollViewCommercia extends HorizontalScrollView {
	/**
	 * The scroll view's single child. Tabs are added in list order, so tab index i always matches
	 * column index i, and hasNew relies on that.
	 */
	private final LinearLayout tabs;
	private List<ReturnPartDTO> parts = new ArrayList<ReturnPartDTO>();
	/** Red-point counts by column id; they stay when the columns are set again. */
	private final Map<String, Integer> newCounts = new HashMap<String, Integer>();
	private ViewPager viewPager;
	private int selected;

	public PluginScrollViewCommercia(Context context, AttributeSet attrs) {
		super(context, attrs);
		tabs = new LinearLayout(context);
		addView(tabs);
	}

	public void setTestList(List<ReturnPartDTO> list) {
		parts = list;
		tabs.removeAllViews();
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < list.size(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(list.get(i).getPartName());
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(pad, pad / 2, pad, pad / 2);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager != null) {
						viewPager.setCurrentItem(position);
					}
				}
			});
			tabs.addView(tab);
			// Counts recorded for a column id before this list arrived, or kept across rebuilds,
			// are shown on the new tab.
			Integer count = newCounts.get(list.get(i).getPartId());
			hasNew(list.get(i).getPartId(), count == null ? 0 : count);
		}
		// The previous selection survives a rebuild while it is still in range. With five columns,
		// a selected index of 6 falls back to 0.
		buttonSelected(selected < list.size() ? selected : 0);
	}

	public void setViewPager(ViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public void buttonSelected(int position) {
		selected = position;
		for (int i = 0; i < tabs.getChildCount(); i++) {
			((TextView) tabs.getChildAt(i)).setTextColor(i == position ? Color.RED : Color.DKGRAY);
		}
	}

	/**
	 * Shows a red point on the column's tab while count is above 0.
	 */
	public void hasNew(String partId, int count) {
		// The count is stored even when no tab has this id yet, so a later setTestList can show
		// it.
		newCounts.put(partId, count);
		for (int i = 0; i < parts.size(); i++) {
			if (parts.get(i).getPartId().equals(partId)) {
				GradientDrawable dot = null;
				if (count > 0) {
					dot = new GradientDrawable();
					dot.setShape(GradientDrawable.OVAL);
					dot.setColor(Color.RED);
					int size = (int) (6 * getResources().getDisplayMetrics().density);
					// setCompoundDrawables needs explicit bounds; 6 dp is 12 px at density 2.0. A
					// count of 0 or less leaves dot null and removes any existing point.
					dot.setBounds(0, 0, size, size);
				}
				((TextView) tabs.getChildAt(i)).setCompoundDrawables(null, null, dot, null);
			}
		}
	}

	/**
	 * Whether the column at this position has a red point.
	 */
	public boolean hasNew(int position) {
		// Positions out of range and columns with no stored count both read as false.
		Integer count = position < parts.size() ? newCounts.get(parts.get(position).getPartId()) : null;
		return count != null && count > 0;
	}
}
