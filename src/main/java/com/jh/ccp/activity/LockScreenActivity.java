/*
 * Reuses the setup screen's layout and pattern listener, but checks the drawn pattern against the
 * stored one instead of saving it.
 */
package com.jh.ccp.activity;

import android.content.Intent;

import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.LockPatternView;
import com.pelmedor.commonlib.R;

import java.util.List;

/**
 * Shown while the lock state is set, on the pattern view of {@link LockSetupActivity}: the user's
 * saved pattern unlocks the app, another is refused.
 */
public class LockScreenActivity extends LockSetupActivity {
	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		String ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// Compares the pattern's string form with the string stored for the current user; a match
		// clears the lock state and closes the screen.
		if (LockPatternView.patternToString(pattern).equals(StoreUtils.getInstance().getDeviceLock(this, ownerid))) {
			StoreUtils.getInstance().setLockState(this, ownerid, false);
			finish();
		} else {
			// A wrong pattern is cleared so the user can draw again.
			showToast(R.string.str_lock_wrong);
			((LockPatternView) findViewById(R.id.lock_pattern)).clearPattern();
		}
	}

	/** BaseActivity's onResume opens this screen while locked; it is not opened again over itself. */
	@Override
	public void startActivity(Intent intent) {
		// Intents for any other screen start as usual.
		if (!getComponentName().equals(intent.getComponent())) {
			super.startActivity(intent);
		}
	}
}
