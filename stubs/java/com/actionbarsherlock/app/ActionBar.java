/*
 * Stand-in for the maker's ActionBarSherlock fork (not served by a registry): the action bar,
 * written over Android's own android.app.ActionBar with the members the app calls.
 */
package com.actionbarsherlock.app;

/**
 * Unlike ActionBarSherlock's abstract ActionBar, this stub is concrete and only forwards each call
 * to the platform android.app.ActionBar.
 */
public class ActionBar {
	private final android.app.ActionBar bar;

	ActionBar(android.app.ActionBar bar) {
		this.bar = bar;
	}

	public void setTitle(CharSequence title) {
		bar.setTitle(title);
	}

	public void setTitle(int resId) {
		bar.setTitle(resId);
	}

	public CharSequence getTitle() {
		return bar.getTitle();
	}

	public void setDisplayShowTitleEnabled(boolean show) {
		bar.setDisplayShowTitleEnabled(show);
	}

	public void setDisplayShowHomeEnabled(boolean show) {
		bar.setDisplayShowHomeEnabled(show);
	}

	public void setDisplayHomeAsUpEnabled(boolean show) {
		bar.setDisplayHomeAsUpEnabled(show);
	}

	public void setDisplayUseLogoEnabled(boolean use) {
		bar.setDisplayUseLogoEnabled(use);
	}

	public void setLogo(int resId) {
		bar.setLogo(resId);
	}

	public void setIcon(int resId) {
		bar.setIcon(resId);
	}

	public void show() {
		bar.show();
	}

	public void hide() {
		bar.hide();
	}
}
