/*
 * Sets up the up arrow on the action bar and keeps this activity as mContext for subclasses.
 */
package com.jh.contact.ccp.activity;

import android.content.Context;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the contact component's screens: the action bar with a way back, and the context.
 */
public class BaseActivity extends SherlockActivity {
	protected Context mContext;
	protected ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mContext and mActionBar are null until this runs, so subclasses must call super.onCreate
		// first.
		mContext = this;
		mActionBar = getSupportActionBar();
		if (mActionBar != null) {
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
	}

	/**
	 * The action bar library's form of requestWindowFeature.
	 */
	public boolean requestWindowFeature(long featureId) {
		// The long is narrowed to an int, so only its low 32 bits reach the platform method.
		return requestWindowFeature((int) featureId);
	}

	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		setProgressBarIndeterminateVisibility(visible);
	}
}
