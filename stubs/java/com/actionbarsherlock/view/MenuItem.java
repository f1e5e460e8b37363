/*
 * Stand-in for the maker's ActionBarSherlock fork (not served by a registry): a menu item, written
 * over Android's own android.view.MenuItem with the members the app calls.
 */
package com.actionbarsherlock.view;

import android.view.View;

public class MenuItem {
	final android.view.MenuItem item;

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(MenuItem item);
	}

	public static final int SHOW_AS_ACTION_NEVER = android.view.MenuItem.SHOW_AS_ACTION_NEVER;

	MenuItem(android.view.MenuItem item) {
		this.item = item;
	}

	public static MenuItem wrap(android.view.MenuItem item) {
		return item == null ? null : new MenuItem(item);
	}

	public int getItemId() {
		return item.getItemId();
	}

	public View getActionView() {
		return item.getActionView();
	}

	public MenuItem setVisible(boolean visible) {
		item.setVisible(visible);
		return this;
	}

	public MenuItem setIcon(int iconRes) {
		item.setIcon(iconRes);
		return this;
	}

	public MenuItem setIcon(android.graphics.drawable.Drawable icon) {
		item.setIcon(icon);
		return this;
	}

	public void setShowAsAction(int actionEnum) {
		item.setShowAsAction(actionEnum);
	}

	public MenuItem setTitle(int title) {
		item.setTitle(title);
		return this;
	}

	public MenuItem setTitle(CharSequence title) {
		item.setTitle(title);
		return this;
	}

	public MenuItem setOnMenuItemClickListener(final OnMenuItemClickListener listener) {
		item.setOnMenuItemClickListener(listener == null ? null : new android.view.MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(android.view.MenuItem clicked) {
				return listener.onMenuItemClick(MenuItem.this);
			}
		});
		return this;
	}
}
