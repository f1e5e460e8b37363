/*
 * Base activity for these screens: it removes the title bar and action bar and publishes the
 * chosen theme's style id.
 */
package com.ixririo.publiccomponent.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;

import com.jh.common.app.util.CommonUtils;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.squareinterface.entry.AppEnvironment;
import com.pelmedor.commonlib.R;

public class MVPBaseActivity extends BaseCollectActivity {


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, which is why this runs
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		hideActionBar();
		int vId = getThemeId(this);
		// A single global field, so the activity created last sets the value every other reader
		// sees.
		AppEnvironment.ThemeId = vId;
	}


	/**
	 * Maps the stored theme index to a style. For example, 3 gives ThemeBlue_squ, and any index
	 * outside 1 to 4, such as 0 or 7, falls back to red.
	 */
	public int getThemeId(Context context) {
		int mThemeId = CommonUtils.getThemeIndex(context);
		switch (mThemeId) {
			case 1:
				return R.style.ThemeRed_squ;
			case 2:
				return R.style.ThemeGreen_squ;
			case 3:
				return R.style.ThemeBlue_squ;
			case 4:
				return R.style.ThemeBlack_squ;
			default:
				return R.style.ThemeRed_squ;
		}
	}


	@SuppressLint("NewApi")
	protected void hideActionBar() {
		// getActionBar exists only from Honeycomb on, and the bar can still be null when the theme
		// has none.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}
}
