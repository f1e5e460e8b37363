/*
 * Gives component screens short toasts, by resource or by text, and one reusable waiting dialog
 * that showLoading opens and that hideLoading or the screen's destruction closes.
 */
package com.jh.common.collect;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.jh.app.util.BaseActivity;

/**
 * Base of the screens of the app's components: runs their tasks and shows their short messages.
 */
public class BaseCollectActivity extends BaseActivity {
	private ProgressDialog mLoading;

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** Shows a waiting dialog with the message until {@link #hideLoading()}. */
	public void showLoading(int resId) {
		// The dialog is made once and reused, so repeated calls only change the message.
		if (mLoading == null) {
			mLoading = new ProgressDialog(this);
		}
		mLoading.setMessage(getString(resId));
		// A finishing activity does not show the dialog, since its window is going away.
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
		// Dismissing the dialog before the activity is destroyed keeps it from outliving its
		// window.
		hideLoading();
		super.onDestroy();
	}
}
