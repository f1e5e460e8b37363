/*
 * Adds a header line above the inflated content and a footer line below it, so the content ends up
 * at index 1. onInterceptTouchEvent takes over a vertical drag of more than 60 pixels when the
 * content is at its top or end. onTouchEvent starts the matching refresh on release. The
 * refreshing flag blocks further pulls until the matching complete method runs.
 */
package com.jh.common.about.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Wraps a list (its content, from the layout): pulling down at the list's top asks the header
 * listener to refresh, pulling up at its end asks the footer listener for more; the header and
 * footer lines say what happens until the caller says it is complete.
 */
public class PullToRefreshView extends LinearLayout {
	/**
	 * Raw pixels, not dp, so the drag needed is physically shorter on dense screens.
	 */
	private static final int PULL_DISTANCE = 60;

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView header;
	private TextView footer;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean noRefresh;
	private boolean noAddMore;
	/**
	 * True from the start of a refresh until its complete call. While it is set, drags are neither
	 * intercepted nor acted on.
	 */
	private boolean refreshing;
	private float downY;
	private String lastUpdated = "";

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = line(context);
		footer = line(context);
		footer.setText("上拉加载更多");
	}

	private static TextView line(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, 16, 0, 16);
		view.setVisibility(GONE);
		return view;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs after the layout's children are added, so index 0 puts the header above them and
		// the footer goes last.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * No pull-down refresh when true.
	 */
	public void setNoRefresh(boolean noRefresh) {
		this.noRefresh = noRefresh;
	}

	/**
	 * No pull-up loading when true.
	 */
	public void setNoAddMore(boolean noAddMore) {
		this.noAddMore = noAddMore;
	}

	public void setFootViewVisible(boolean visible) {
		footer.setVisibility(visible ? VISIBLE : GONE);
	}

	public void setLastUpdated(String lastUpdated) {
		this.lastUpdated = lastUpdated == null ? "" : lastUpdated;
	}

	/**
	 * Starts a refresh as if the user had pulled down.
	 */
	public void headerRefreshing() {
		// Also the path a released pull-down takes. refreshing stays true until
		// onHeaderRefreshComplete runs.
		refreshing = true;
		header.setText("正在刷新...");
		header.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		footer.setText("正在加载...");
		footer.setVisibility(VISIBLE);
		footerListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		setLastUpdated(lastUpdated == null ? null : lastUpdated.toString());
		onHeaderRefreshComplete();
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
		footer.setText("上拉加载更多");
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			// Not intercepting the down event lets the list receive the gesture. Only later moves
			// may take it over.
			return false;
		}
		if (event.getAction() != MotionEvent.ACTION_MOVE || refreshing) {
			return false;
		}
		float dy = event.getY() - downY;
		// The content is used only when header, content and footer are all present. With no
		// content, atTop and atEnd both count as true.
		View list = getChildCount() > 2 ? getChildAt(1) : null;
		if (dy > PULL_DISTANCE && !noRefresh && headerListener != null && atTop(list)) {
			// The release prompt, with the last-updated text, appears as soon as the drag passes
			// the threshold, before the finger lifts.
			header.setText("松开刷新 " + lastUpdated);
			header.setVisibility(VISIBLE);
			return true;
		}
		if (dy < -PULL_DISTANCE && !noAddMore && footerListener != null && atEnd(list)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = event.getY() - downY;
			// A pull-down acts only if the intercept showed the header. For example, a 100-pixel
			// drag that starts at the list's top triggers a refresh.
			if (dy > PULL_DISTANCE && header.getVisibility() == VISIBLE) {
				headerRefreshing();
			} else if (dy < -PULL_DISTANCE && !noAddMore && footerListener != null) {
				footerRefreshing();
			}
		}
		// Consumes every event, so the rest of the drag keeps arriving here after interception.
		return true;
	}

	private static boolean atTop(View list) {
		if (list instanceof AbsListView) {
			AbsListView l = (AbsListView) list;
			// At the top when the list is empty, or when the first row is visible and its top edge
			// is not above the list's.
			return l.getChildCount() == 0 || l.getFirstVisiblePosition() == 0 && l.getChildAt(0).getTop() >= 0;
		}
		return list == null || list.getScrollY() == 0;
	}

	private static boolean atEnd(View list) {
		if (list instanceof AbsListView) {
			AbsListView l = (AbsListView) list;
			// At the end when the list is empty or the last adapter item is at least partly
			// visible. Content that is not a list always counts as at its end.
			return l.getChildCount() == 0 || l.getLastVisiblePosition() == l.getCount() - 1;
		}
		return true;
	}
}
