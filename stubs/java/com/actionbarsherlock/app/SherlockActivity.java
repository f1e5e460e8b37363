/*
 * Stand-in for the maker's ActionBarSherlock fork (not served by a registry): the activity with an
 * action bar and options menu, written over Android's own ones. The fork's own members (isSetting,
 * setShowTitle, showToast, excuteTask) come from the app's base activity and are written here as
 * the app calls them.
 */
package com.actionbarsherlock.app;

import android.os.Bundle;
import android.view.Window;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.jh.common.collect.BaseCollectActivity;

public class SherlockActivity extends BaseCollectActivity {
	private boolean showTitle = true;
	private ActionBar actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (!showTitle) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Whether the screen shows the title bar; call it before onCreate.
	 */
	public void setShowTitle(boolean showTitle) {
		this.showTitle = showTitle;
	}

	public ActionBar getSupportActionBar() {
		if (actionBar == null && getActionBar() != null) {
			actionBar = new ActionBar(getActionBar());
		}
		return actionBar;
	}

	/**
	 * Shows or hides the title bar's busy spinner (requested with FEATURE_INDETERMINATE_PROGRESS).
	 */
	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		setProgressBarIndeterminateVisibility(visible);
	}

	public MenuInflater getSupportMenuInflater() {
		return new MenuInflater(this);
	}

	@Override
	public final boolean onCreateOptionsMenu(android.view.Menu menu) {
		return onCreateOptionsMenu(new Menu(menu));
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns false, so a screen that does not override it gets no options menu;
		// ActionBarSherlock's default returns true.
		return false;
	}

	@Override
	public final boolean onOptionsItemSelected(android.view.MenuItem item) {
		return onOptionsItemSelected(MenuItem.wrap(item)) || super.onOptionsItemSelected(item);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}
}
