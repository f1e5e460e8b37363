/*
 * Stand-in for the maker's ActionBarSherlock fork (not served by a registry): an options menu,
 * written over Android's own android.view.Menu with the members the app calls.
 */
package com.actionbarsherlock.view;

public class Menu {
	final android.view.Menu menu;

	public Menu(android.view.Menu menu) {
		this.menu = menu;
	}

	public MenuItem findItem(int id) {
		return MenuItem.wrap(menu.findItem(id));
	}

	public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		return MenuItem.wrap(menu.add(groupId, itemId, order, title));
	}

	public MenuItem add(CharSequence title) {
		return MenuItem.wrap(menu.add(title));
	}
}
