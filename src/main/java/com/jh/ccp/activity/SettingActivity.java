/*
 * Builds the settings screen: it shows or hides rows by the signed-in user's status code, loads
 * per-user toggle states and the contact-list model, and routes each tap to another screen, a
 * confirmation dialog or a storage call. Toggle and model values are stored per user, keyed by
 * mOwnerid, so initData must set that id before any stored value is read or written. Switching the
 * contact model saves the choice, closes the app's activities through ActivityManager and restarts
 * HomePagerActivity. Logout and the delete callback share one progress dialog, which is closed
 * through mHandler or onDestroy.
 */
package com.jh.ccp.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.ActivityManager;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.utils.CCPUtil;
import com.jh.ccp.utils.DataCleanManager;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertView;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.contact.framework.EventHandler;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.pelmedor.commonlib.R;

public class SettingActivity extends BaseActivity
		implements OnClickListener, OnCheckedChangeListener {

	/**
	 * Dialog for picking the contact model; contactModelAlter builds a new one each time it opens,
	 * and the radio listeners close it through this field.
	 */
	private Dialog builder;

	private View mAccountMine;

	private ToggleButton mHandset;

	private ToggleButton mScreencap;

	private ToggleButton mAutoLoadImg;

	private View mLinAutoLoadImg;

	private ToggleButton mNoticeImform;

	private View mNoticeInformView;

	private View mLinShakingScreen;

	private View mSetPhoneVoice;

	private View mLanguage;

	private View mTheme;

	private View mClearCache;

	/**
	 * Size the delete-size callback compares each reported size against before it closes the
	 * progress dialog.
	 */
	private float mChcheSize;

	private String mOwnerid;

	private View mClearChartHistory;

	private View mUpdateContact;

	private View mChangeContact;

	private TextView tvModel;

	/**
	 * True selects the department contact model, false the plain contact model; it is read from
	 * the "isChecked" preferences in initData, defaults to true, and only the model dialog changes
	 * it.
	 */
	private boolean isDept = true;

	private View mRemindSettings;

	private ProgressDialog mProgressDialog;
	/**
	 * Message codes from the delete callback: 1 is sent on success and 0 on failure, and both
	 * close the progress dialog and show the same finish toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mProgressDialog.dismiss();
				showToast(R.string.str_toast_clear_finish);
				break;
			case 1:
				mProgressDialog.dismiss();
				showToast(R.string.str_toast_clear_finish);
				break;
				default:
					break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_set));
		setContentView(R.layout.activity_setting);
		// initView must run first because initData writes into the views it looks up, and the
		// toggles need their listeners before initData sets them.
		initView();
		initData();
	}

	private void initView() {
		mAccountMine = findViewById(R.id.bt_account_mine);
		mRemindSettings = findViewById(R.id.bt_remind_settings);
		mLanguage = findViewById(R.id.bt_i18n);// 设置语言
		mTheme = findViewById(R.id.bt_theme);// 设置主题
		mClearCache = findViewById(R.id.bt_clear_cache);
		mClearChartHistory = findViewById(R.id.bt_clear_chart_history);
		mUpdateContact = findViewById(R.id.bt_update_contact);
		mChangeContact = findViewById(R.id.bt_change_contact);
		mSetPhoneVoice = findViewById(R.id.lin_set_phone_voice);
		mLinShakingScreen = findViewById(R.id.lin_shaking_screen);
		mNoticeInformView = findViewById(R.id.lin_set_notice_inform);
		mLinAutoLoadImg = findViewById(R.id.lin_auto_load_img);
		
		mHandset = (ToggleButton) findViewById(R.id.bt_set_phone_voice);
		mNoticeImform = (ToggleButton) findViewById(R.id.bt_set_notice_inform);
		mScreencap = (ToggleButton) findViewById(R.id.bt_shaking_screen);
		mAutoLoadImg = (ToggleButton) findViewById(R.id.bt_auto_load_img);

		mAccountMine.setOnClickListener(this);
		mRemindSettings.setOnClickListener(this);
		mLanguage.setOnClickListener(this);
		mTheme.setOnClickListener(this);
		mClearCache.setOnClickListener(this);
		mClearChartHistory.setOnClickListener(this);
		mUpdateContact.setOnClickListener(this);
		mChangeContact.setOnClickListener(this);
		mHandset.setOnCheckedChangeListener(this);
		mNoticeImform.setOnCheckedChangeListener(this);
		mScreencap.setOnCheckedChangeListener(this);
		mAutoLoadImg.setOnCheckedChangeListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		tvModel = (TextView) findViewById(R.id.tv_contact_model);
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The status code comes from the login service's last user id, not from mOwnerid, which
		// initData has not set yet at this point.
		int userFlag = StoreUtils.getInstance().getUserStatusCode(mContext, ILoginService.getIntance().getLastUserId());
		// Codes 1 and 2 keep every row visible; every other code hides the rows listed under
		// default.
		switch (userFlag) {
			case 1:
			case 2:
				break;
			case 4:
				mLinAutoLoadImg.setVisibility(View.GONE);
				mNoticeInformView.setVisibility(View.GONE);
			// Case 4 has no break, so it runs on into default and hides the same rows as any
			// unlisted code.
			default:
				// 其他用户类型隐藏大部分设置项
				mLinAutoLoadImg.setVisibility(View.GONE);
				mNoticeInformView.setVisibility(View.GONE);
				mAccountMine.setVisibility(View.GONE);
				mLanguage.setVisibility(View.GONE);
				mTheme.setVisibility(View.GONE);
				mUpdateContact.setVisibility(View.GONE);
				mChangeContact.setVisibility(View.GONE);
				mSetPhoneVoice.setVisibility(View.GONE);
				mLinShakingScreen.setVisibility(View.GONE);
				break;
		}
	}

	private void initData() {
		//初始化用户账号
		StoreUtils.getInstance().getOrgUserInfo(this);
		mOwnerid = OrgUserInfoDTO.getInstance().getUserId();

        SharedPreferences sp = mContext.getSharedPreferences("isChecked", 0);
        // Preferences file "isChecked" maps each user id to that user's model flag, so each
        // account keeps its own choice; a user with no entry gets the department model.
        isDept = sp.getBoolean(mOwnerid, true);
        if (isDept) {
            tvModel.setText(R.string.str_contact_dept_model);
        } else {
            tvModel.setText(R.string.str_contact_model);
        }

		// Listeners are already attached, so any setChecked that changes a toggle's state calls
		// onCheckedChanged and writes the same loaded value back for mOwnerid.
		boolean ischecked = StoreUtils.getInstance().getAudioMode(mContext, mOwnerid);
		mHandset.setChecked(ischecked);
		boolean checked = StoreUtils.getInstance().getCropMode(mContext, mOwnerid);
		mScreencap.setChecked(checked);

		boolean isAtuoLoadImg = StoreUtils.getInstance().getAutoLoadImg(mContext, mOwnerid);
		mAutoLoadImg.setChecked(isAtuoLoadImg);

		boolean isNoticeInform = StoreUtils.getInstance().getNoticeInform(mContext, mOwnerid);
		mNoticeImform.setChecked(isNoticeInform);
	}

	@Override
	public void onClick(View v) {
		// Taps that arrive too soon after the previous one are dropped, so one double tap cannot
		// open a screen or dialog twice.
		if (!CCPUtil.isFastDoubleClick()) {
			int id = v.getId();
			if (id == R.id.bt_account_mine) {
				Intent intent = new Intent(mContext, AccountManagerActivity.class);
				startActivity(intent);

			} else if (id == R.id.bt_remind_settings) {
				Intent intent = new Intent(mContext, RemindSetActivity.class);
				startActivity(intent);

			} else //语言
			if (id == R.id.bt_i18n) {
				Intent intent = new Intent(mContext, LanguageActivity.class);
				startActivity(intent);

			} else //主题
			if (id == R.id.bt_theme) {
				Intent intent = new Intent(mContext, ThemeActivity.class);
				startActivity(intent);

			} else if (id == R.id.bt_clear_cache) {
				Intent intent = new Intent(mContext, ClearCacheActivity.class);
				startActivity(intent);
			} else if (id == R.id.bt_clear_chart_history) {
				showClearChatHistoryDialog();
			} else if (id == R.id.bt_change_contact) {
				contactModelAlter();
			} else if (id == R.id.bt_update_contact) {
				updateContactAlert();
            } else if (id == R.id.logout) {
                showLogoutDialog();
            }

		}
	}

	/**
	 * 更新联系人
	 */
	private void updateContactAlert() {

		AlertView alertView = new AlertView(mContext);
		alertView.setTitle(R.string.str_prompt);
		alertView.setContent(R.string.str_contact_update_tips);
		alertView.setCanceledOnTouchOutside(false);
		// On confirm, only an "action_manual_update" broadcast is sent; the toast appears right
		// away, not when the update finishes.
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("action_manual_update");
				sendBroadcast(intent);
				showToast(R.string.str_contact_updateing);
			}
		});
		alertView.show();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each toggle writes its new state to its own StoreUtils setting for the current user; a
		// button not listed here writes nothing.
		if (buttonView == mHandset)
			StoreUtils.getInstance().setAudioMode(mContext, mOwnerid, isChecked);
		else if (buttonView == mScreencap)
			StoreUtils.getInstance().setCropMode(mContext, mOwnerid, isChecked);
		else if (buttonView == mAutoLoadImg)
			StoreUtils.getInstance().setAutoLoadImg(mContext, mOwnerid, isChecked);
		else if (buttonView == mNoticeImform)
			StoreUtils.getInstance().setNoticeInform(mContext, mOwnerid, isChecked);
	}

	private void contactModelAlter() {
		builder = new Dialog(mContext, R.style.process_dialog);
        View alert = View.inflate(mContext, R.layout.dialog_sex_chose_layout, null);

		TextView title = (TextView) alert.findViewById(R.id.tv_title);
		title.setText(getString(R.string.str_contact_change));

		RadioButton deptBtn = (RadioButton) alert.findViewById(R.id.tv_boy);
		deptBtn.setText(getString(R.string.str_contact_dept_model));
		RadioButton contactBtn = (RadioButton) alert.findViewById(R.id.tv_gril);
		contactBtn.setText(getString(R.string.str_contact_model));
		// The radio for the current model starts checked, so tapping it changes nothing.
		if (isDept) {
			deptBtn.setChecked(true);
		} else {
			contactBtn.setChecked(true);
		}

		deptBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				builder.dismiss();
				// Only a real change saves and restarts; picking the model already in use just
				// closes the dialog.
				if (!isDept) {
					isDept = true;
					saveState();
					// Closes the app's activities through ActivityManager before starting a fresh
					// HomePagerActivity on tab 0, so the home screen is rebuilt under the new
					// model.
					ActivityManager.exit();

					Intent intent = new Intent(mContext, HomePagerActivity.class);
					intent.putExtra("home_tab_index", 0);
					intent.putExtra("hasmore", false);
					startActivity(intent);
					finish();
				}
			}
		});

		contactBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				builder.dismiss();
				if (isDept) {
					isDept = false;
					saveState();

					ActivityManager.exit();

					Intent intent = new Intent(mContext, HomePagerActivity.class);
					intent.putExtra("home_tab_index", 0);
					intent.putExtra("hasmore", false);
					startActivity(intent);
					finish();
				}
			}
		});
		builder.setContentView(alert);
		builder.setCanceledOnTouchOutside(true);
		builder.show();
	}

	private void saveState() {
		// Same "isChecked" file and user-id key that initData reads; MODE_PRIVATE is the same mode
		// as the 0 used there.
		SharedPreferences mySharedPreferences = getSharedPreferences("isChecked", Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = mySharedPreferences.edit();
		editor.putBoolean(mOwnerid, isDept);
		// commit writes synchronously, so the new flag is stored before the activities are closed
		// and restarted.
		editor.commit();
	}

	@Override
	protected void onDestroy() {
		// Closes the logout progress dialog if it is still showing when the activity goes away.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	private void showClearChatHistoryDialog() {

		AlertView alertView = new AlertView(mContext);
		alertView.setTitle(R.string.str_set);
		alertView.setContent(R.string.str_is_clear_chat_history);
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The status code is read again here, this time for mOwnerid, and it decides which
				// tables are cleared.
				int key = StoreUtils.getInstance().getUserStatusCode(mContext, mOwnerid);
				switch (key) {
					// Code 2 clears both contact tables and then runs on into case 1, which
					// deletes the message summaries and chat contents; code 1 deletes only those
					// two.
					case 2:
						ContactDetailHelper.getInstance().clearDB(mOwnerid);
						NewlyContactsHelper.getInstance().clearDB(mOwnerid);
					case 1:
						SummaryDao.getInstance(mContext).deleteMessageSummary(mOwnerid);
						ChatContentDao.getInstance(mContext).deletChatContents(mOwnerid);
						break;
					// Codes 3 and 4 clear only the contact tables and then post onChatChanged with
					// "clear_db" so listeners can react.
					case 4:
					case 3:
						ContactDetailHelper.getInstance().clearDB(mOwnerid);
						NewlyContactsHelper.getInstance().clearDB(mOwnerid);
						EventHandler.notifyEvent(EventHandler.Event.onChatChanged,"clear_db");
						break;
						// Any other code deletes nothing, yet the success toast below is still
						// shown.
						default:
							break;
				}
				showToast(R.string.str_del_message_success);
			}
		});
		alertView.show();
	}

	private void showLogoutDialog() {
		AlertView alertView = new AlertView(mContext);
		alertView.setTitle(R.string.str_logout);
		alertView.setContent(R.string.str_out_log);
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mProgressDialog.setMessage(getString(R.string.str_logouting));
				// The progress dialog stays up while logOut runs; onDestroy closes it if the
				// activity is torn down.
				mProgressDialog.show();
				CCPAppinit.getInstance(mContext).logOut(false, false);
			}
		});
		alertView.show();
	}

	/**
	 * Delete callback: progress goes to the UI thread directly, while completion goes through
	 * mHandler.
	 */
	private DataCleanManager.GetCallBack callback = new DataCleanManager.GetCallBack() {

		@Override
		public void setDeleteSize(final long size) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Example: with mChcheSize at 2048, a reported 1024 keeps the dialog open and
					// 2048 or more closes it.
					if (size >= mChcheSize)
						mProgressDialog.dismiss();
				}
			});
		}

		@Override
		public void success() {
			mHandler.sendEmptyMessage(1);
		}

		@Override
		public void fail() {
			mHandler.sendEmptyMessage(0);
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		// Every menu item returns true, so all are marked as handled; only the home button does
		// anything, closing this screen.
		if (i == android.R.id.home) {
			finish();
		}
		return true;
	}
}
