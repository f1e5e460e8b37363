/*
 * Stand-in for the maker's ActionBarSherlock fork (not served by a registry): inflates a menu
 * resource through Android's own inflater.
 */
package com.actionbarsherlock.view;

import android.content.Context;

public class MenuInflater {
	private final android.view.MenuInflater inflater;

	public MenuInflater(Context context) {
		inflater = new android.view.MenuInflater(context);
	}

	public void inflate(int menuRes, Menu menu) {
		inflater.inflate(menuRes, menu.menu);
	}
}
