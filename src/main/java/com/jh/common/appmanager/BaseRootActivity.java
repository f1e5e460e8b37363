package com.jh.common.appmanager;

import android.widget.Toast;

import com.jh.app.util.BaseActivity;

/**
 * Base of the screens that can open the app's task, such as the start page.
 */
public class BaseRootActivity extends BaseActivity {

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
