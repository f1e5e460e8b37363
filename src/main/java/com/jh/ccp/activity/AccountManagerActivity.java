/*
 * Account security screen built on BaseActivity. The account label is read once in initView from
 * SharedPreferencesUtil, while the lock status is read again from StoreUtils for the current user
 * on every onResume. The lock-setup row opens LockSetupActivity only while no device lock is
 * stored, and the password row always opens ChangePasswordActivity.
 */
package com.jh.ccp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.common.login.SharedPreferencesUtil;
import com.pelmedor.commonlib.R;

/**
 * Account security screen: shows the stored account name and opens the password-change and
 * lock-setup screens.
 */
public class AccountManagerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Set to true once a stored device lock is seen; nothing resets it, so it stays true for the
	 * life of this instance.
	 */
	private boolean isLock = false;
	private String ownerid = "";
	private TextView mTVAccount;
	private TextView mChangePassword;
	private View mTvLockSetting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_account_safe));

		setContentView(R.layout.activity_account_manager);

		initView();
	}

	private void initView() {
		mTVAccount = (TextView) findViewById(R.id.tv_current_account);

		mChangePassword = (TextView) findViewById(R.id.bt_reset_password);
		mChangePassword.setOnClickListener(this);
		mTvLockSetting = findViewById(R.id.bt_lock_setting);
		mTvLockSetting.setOnClickListener(this);

		mTVAccount.setText(SharedPreferencesUtil.getInstance().getAccount());

	}

	@Override
	protected void onResume() {
		super.onResume();

		ownerid = OrgUserInfoDTO.getInstance().getUserId();
		// Any non-empty stored lock value for this user counts as locked.
		if (!StoreUtils.getInstance().getDeviceLock(mContext, ownerid).equals("")) {
			isLock = true;
		}

	}

	@Override
	public void onClick(View v) {
		if (mTvLockSetting == v) {
			// The click is ignored when a lock already exists.
			if (!isLock) {
				Intent intent = new Intent(mContext, LockSetupActivity.class);
				startActivity(intent);
			}
		} else if (mChangePassword == v) {
			Intent intent = new Intent(mContext, ChangePasswordActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}

		// Every item is reported as handled.
		return true;

	}

}
