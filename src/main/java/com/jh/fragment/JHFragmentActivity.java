/*
 * Gives fragment screens one progress dialog, created on first use and reused, so later
 * showLoading calls only replace its message.
 */
package com.jh.fragment;

import android.support.v4.app.FragmentActivity;

import com.jh.common.dialog.ProgressDialog;
import com.jh.dialog.IDialog;

/**
 * Base of the app's screens that host fragments; its fragments show their loading indicator on it.
 */
public class JHFragmentActivity extends FragmentActivity implements IDialog {
	private ProgressDialog mLoading;

	@Override
	public void showLoading(String message) {
		if (mLoading == null) {
			mLoading = new ProgressDialog(this);
		}
		mLoading.setMessage(message);
		mLoading.show();
	}

	@Override
	public void hideLoading() {
		// Hiding before any showLoading does nothing.
		if (mLoading != null) {
			mLoading.dismiss();
		}
	}
}
