/*
 * Gives root screens an empty init hook to override and a helper that shows a short toast with the
 * given text.
 */
package com.jh.common.appmanager;

import android.widget.Toast;

import com.jh.app.util.BaseActivity;

/**
 * Base of the screens that can open the app's task, such as the start page.
 */
public class BaseRootActivity extends BaseActivity {

	/**
	 * Sets the screen's views up; screens that need it override this.
	 */
	public void init() {
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
