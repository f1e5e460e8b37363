package com.jh.common.collect;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;

/** Base of the screens that show short messages and a loading dialog while they wait for the server. */
public class BaseCollectActivity extends BaseActivity {
	private ProgressDialog mLoading;

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showLoading(int resId) {
		showLoading(getString(resId));
	}

	public void showLoading(String text) {
		if (mLoading == null) {
			mLoading = new ProgressDialog(this);
			mLoading.setCancelable(true);
		}
		mLoading.setMessage(text);
		if (!isFinishing()) {
			mLoading.show();
		}
	}

	public void hideLoading() {
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		hideLoading();
		super.onDestroy();
	}
}
