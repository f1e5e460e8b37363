package com.jh.common.collect;

import android.widget.Toast;

import com.jh.app.util.BaseActivity;

/**
 * Base of the screens of the app's components: runs their tasks and shows their short messages.
 */
public class BaseCollectActivity extends BaseActivity {

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
