/*
 * Shows and edits one user's notification preferences: whether new-message alerts show, vibrate
 * and sound, plus a do-not-disturb start and end time. On creation it reads each value from
 * StoreUtils, keyed by the current user id, and puts it into three toggles and two labels. Each
 * toggle change is written back through StoreUtils and mirrored into AdvertiseSetting. Times are
 * edited with a picker dialog on API 11 and above, or with a four-field text dialog below that,
 * and both save the text they place in the labels.
 */
package com.jh.ccp.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.TimeNoDisturbing;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertEditDateView;
import com.jh.ccp.view.DateTimePickerDialog;
import com.jh.common.login.ILoginService;
import com.jh.contact.util.AdvertiseSetting;
import com.pelmedor.commonlib.R;

public class RemindSetActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton newInform;

	private ToggleButton shake;

	private ToggleButton promptTone;

	/**
	 * Values loaded from storage in initData; they only set the toggles' starting states.
	 */
	private boolean mNewInform;

	private boolean mShake;

	private boolean mPromptTone;
	private boolean isNewInform;// 是否显示新消息提示

	private boolean isShake;// 新信息提示 是否震动

	private boolean isPromptTone;// 新息提示 是否发声

	// 设置免打扰开始结束时间
	private String startTime;
	private String endTime;
	private TextView mTimeStart;
	private TextView mTimeEnd;
	private AlertEditDateView mAlertEditDate;
	/**
	 * User id that keys every stored and mirrored setting, taken from OrgUserInfoDTO after
	 * StoreUtils has loaded the org user info.
	 */
	private String mOwnerId;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle(getString(R.string.str_notifications_settings));
		setContentView(R.layout.activity_remind_set_view);
		 // initView must run first, because initData reads mOwnerId and the views that initView
		 // sets.
		 initView();
		 initData();
	}

	private void initView() {
		StoreUtils.getInstance().getOrgUserInfo(this);
		mOwnerId = OrgUserInfoDTO.getInstance().getUserId();
		
		newInform = (ToggleButton) findViewById(R.id.btn_set_new_inform);
		shake = (ToggleButton) findViewById(R.id.btn_set_shake);
		promptTone = (ToggleButton) findViewById(R.id.btn_set_prompt_tone);
		mTimeStart=(TextView) findViewById(R.id.remind_set_time_start);
		mTimeEnd=(TextView) findViewById(R.id.remind_set_time_end);
		findViewById(R.id.remind_set_no_disturbing).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 3.0 及以上使用时间选择器，否则使用输入框
				if (Build.VERSION.SDK_INT >= 11) {
					showDialog();
				} else {
					showEditDialog();
				}
			}
		});
		// For status codes 3 and 4 the do-not-disturb row and its divider are hidden, so neither
		// time dialog can be opened; any other code shows them.
		int userFlag = StoreUtils.getInstance().getUserStatusCode(mContext, ILoginService.getIntance().getLastUserId());
		if (userFlag == 4 || userFlag == 3) {
			findViewById(R.id.remind_set_no_disturbing).setVisibility(View.GONE);
			findViewById(R.id.my_view_1dp).setVisibility(View.GONE);
		}else { 
			findViewById(R.id.remind_set_no_disturbing).setVisibility(View.VISIBLE);
			findViewById(R.id.my_view_1dp).setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		
		// 新消息
		mNewInform = StoreUtils.getInstance().isNewInform(mContext,
				mOwnerId);
		newInform.setChecked(mNewInform);
		// With alerts off, vibrate and sound can't be toggled by tapping, but their checked state
		// still shows the stored value.
		if (!mNewInform) {
			shake.setClickable(false);
			promptTone.setClickable(false);
		}
		// 震动
		mShake = StoreUtils.getInstance().isShake(mContext, mOwnerId);
		shake.setChecked(mShake);
		// 提示音
		mPromptTone = StoreUtils.getInstance().isPromptTone(mContext,
				mOwnerId);
		promptTone.setChecked(mPromptTone);
		mTimeStart.setText(StoreUtils.getInstance().getStartTime(mContext, mOwnerId));

		mTimeEnd.setText(StoreUtils.getInstance().getEndTime(mContext, mOwnerId));
		// 点击监听
		newInform.setOnCheckedChangeListener(this);
		shake.setOnCheckedChangeListener(this);
		promptTone.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == newInform) {
			if (isChecked) {
				isNewInform = true;

				shake.setClickable(true);
				promptTone.setClickable(true);
			} else {
				// Turning alerts off also unchecks vibrate and sound; those setChecked calls
				// re-enter this method through the shake and promptTone branches when the state
				// changes, which stores false for each before the buttons are locked.
				isNewInform = false;
				isShake = false;
				isPromptTone = false;
				shake.setChecked(false);
				promptTone.setChecked(false);
				shake.setClickable(false);
				promptTone.setClickable(false);
			}
			// Only the main flag is stored here, while all three flags are mirrored to
			// AdvertiseSetting; isShake and isPromptTone hold whatever this listener last set them
			// to, or false if nothing has yet.
			StoreUtils.getInstance().saveStateNewInform(mContext,
					mOwnerId, isNewInform);
			AdvertiseSetting.getInstance().setIsNotifyShow(mOwnerId, isNewInform);
			AdvertiseSetting.getInstance().setIsNotifyVibrate(mOwnerId, isShake);
			AdvertiseSetting.getInstance().setIsNotifySound(mOwnerId, isPromptTone);
		} else if (buttonView == shake) {
			mNewInform = StoreUtils.getInstance().isNewInform(
					mContext, mOwnerId);
			mPromptTone = StoreUtils.getInstance().isPromptTone(mContext,
					mOwnerId);
			if (isChecked) {
				isShake = true;

			} else {
				isShake = false;

			}
			StoreUtils.getInstance().saveStateShake(mContext,
					mOwnerId, isShake);
			AdvertiseSetting.getInstance().setIsNotifyVibrate(mOwnerId, isShake);

		} else if (buttonView == promptTone) {

			if (isChecked) {
				isPromptTone = true;

			} else {
				isPromptTone = false;

			}
			StoreUtils.getInstance().saveStatePromptTone(mContext,
					mOwnerId, isPromptTone);
			AdvertiseSetting.getInstance().setIsNotifySound(mOwnerId, isPromptTone);

		}
	}
	/**
	 * The picker's two callbacks each show and save one bound on its own, so the start and end
	 * times are stored as separate steps.
	 */
	public void showDialog( ) { 
       DateTimePickerDialog dialog = new DateTimePickerDialog(this); 
       dialog.setOnDateTimeSetListenerStart(new DateTimePickerDialog.OnDateTimeSetListenerStart() {
		
		@Override
		public void OnDateTimeSetStart(AlertDialog dialog, TimeNoDisturbing date) {
			mTimeStart.setText(date.toString());
			// The label text, not the TimeNoDisturbing object, is what gets saved.
			startTime = mTimeStart.getText().toString();
			StoreUtils.getInstance().saveStartTime(mContext,mOwnerId, startTime);
			
		}
	}); 

       dialog.setOnDateTimeSetListenerEnd(new DateTimePickerDialog.OnDateTimeSetListenerEnd() {
		
		@Override
		public void OnDateTimeSetEnd(AlertDialog dialog, TimeNoDisturbing date) {
			mTimeEnd.setText(date.toString());
			endTime = mTimeEnd.getText().toString();
			StoreUtils.getInstance().saveEndTime(mContext,mOwnerId, endTime);
		}
	}); 
       dialog.show(); 
	} 
	/**
	 * Confirm handler for the text dialog: it rejects empty or out-of-range fields with a toast,
	 * pads single digits, then shows and saves the start and end times.
	 */
	private DialogInterface.OnClickListener mModifyListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			String shour = mAlertEditDate.getStartHourText();
			String smin = mAlertEditDate.getStartMinText();
			String ehour = mAlertEditDate.getEndHourText();
			String emin = mAlertEditDate.getEndMinText();
			// Empty fields are checked first because Integer.parseInt throws on an empty string.
			if ("".equals(shour) || "".equals(smin) || "".equals(ehour) || "".equals(emin)) {
				showToast(R.string.str_toast_time_format_wrong);
				return;
			}
			int startHour = Integer.parseInt(shour);
			int startMin = Integer.parseInt(smin);
			int endHour = Integer.parseInt(ehour);
			int endMin = Integer.parseInt(emin);

			// Hours must be 0 to 23 and minutes 0 to 59; for example, 24:00 is rejected.
			if (startHour < 0 || startHour >= 24 || startMin < 0 || startMin >= 60 || endHour < 0 || endHour >= 24 || endMin < 0 || endMin >= 60) {
				showToast(R.string.str_toast_time_format_wrong);
				return;
			}
			// Only one-character fields are padded, so "7" becomes "07"; a two-character field
			// such as "23" is kept as typed.
			if (shour.length() == 1) {
				shour = format(startHour);
			}
			if (smin.length() == 1) {
				smin = format(startMin);
			}
			if (ehour.length() == 1) {
				ehour = format(endHour);
			}
			if (emin.length() == 1) {
				emin = format(endMin);
			}
			
			// Start and end are not compared, so a range like 22:00 to 07:00 is stored as entered.
			String textStarTime = shour + ":" + smin;
			mTimeStart.setText(textStarTime);
			startTime = mTimeStart.getText().toString();
			
			StoreUtils.getInstance().saveStartTime(mContext,mOwnerId, startTime);
			
			String textEndTime = ehour + ":" + emin;
			mTimeEnd.setText(textEndTime);
			endTime = mTimeEnd.getText().toString();
			StoreUtils.getInstance().saveEndTime(mContext,mOwnerId, endTime);
			
		}
	};

	private void showEditDialog() {
		// The stored time is split at the colon, so "08:30" gives "08" and "30", which prefill the
		// hour and minute fields.
		String[] split = StoreUtils.getInstance().getStartTime(mContext,mOwnerId).split(":");
		String shour = split[0];
		String smin = split[1];

		String[] split2 = StoreUtils.getInstance().getEndTime(mContext,mOwnerId).split(":");

		String ehour = split2[0];
		String emin = split2[1];

		// A new view is made on each call and kept in mAlertEditDate, so mModifyListener reads the
		// fields of the dialog currently shown.
		mAlertEditDate = new AlertEditDateView(mContext);
		mAlertEditDate.setTitle(R.string.str_set);
		mAlertEditDate.setContent(shour, smin, ehour, emin);

		mAlertEditDate.setOnConfirmListener(mModifyListener);
		mAlertEditDate.show();
	}
	/**
	 * Zero-pads to two digits: 5 gives "05" and 12 stays "12"; callers pass values already checked
	 * to be 0 to 59.
	 */
	public String format(int time) {
		String string = String.valueOf(time);
		if (time < 10) {
			string = "0" + string;
		}
		return string;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Only the action bar home button is handled, and it closes the screen; true is returned
		// for every item, so each selection counts as handled.
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}

		return true;
	}
}
