/*
 * Waits for a pattern on the lock view and, once one is drawn, saves it for the current user and
 * closes.
 */
package com.jh.ccp.activity;

import android.os.Bundle;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.LockPatternView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * Sets the screen-lock pattern (from the account screen): the pattern drawn is kept for the user
 * as "useLock".
 */
public class LockSetupActivity extends com.jh.ccp.activity.BaseActivity implements LockPatternView.OnPatternListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock);
		((LockPatternView) findViewById(R.id.lock_pattern)).setOnPatternListener(this);
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// Stored under the current user's id, which LockScreenActivity reads back to compare.
		StoreUtils.getInstance().setDeviceLock(this, OrgUserInfoDTO.getInstance().getUserId(), pattern);
		showToast(R.string.str_lock_saved);
		finish();
	}
}
