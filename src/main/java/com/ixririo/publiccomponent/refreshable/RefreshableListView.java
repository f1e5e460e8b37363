/*
 * Supplies PullToRefreshBase with a ListView and the two edge tests that gate pulls. The top test
 * passes when the first row sits at or below the top padding, and the end test when the last row's
 * bottom sits at or above the bottom padding. An empty list passes both tests.
 */
package com.ixririo.publiccomponent.refreshable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A list that refreshes when pulled down at its top or up at its end. */
public class RefreshableListView extends PullToRefreshBase<ListView> {
	public RefreshableListView(Context context) {
		super(context);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView list = new ListView(context);
		// Giving the list the framework id android.R.id.list lets code that looks the list up by
		// that id find it.
		list.setId(android.R.id.list);
		return list;
	}

	public void setEmptyView(View emptyView) {
		getRefreshableView().setEmptyView(emptyView);
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		return list.getCount() == 0 || (list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop()));
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		if (list.getLastVisiblePosition() < count - 1) {
			return false;
		}
		View last = list.getChildAt(list.getChildCount() - 1);
		// last is null when no row views exist yet, and that counts as ready.
		return last == null || last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
