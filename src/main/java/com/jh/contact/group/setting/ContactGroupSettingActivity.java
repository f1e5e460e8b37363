/*
 * Drives a group chat settings screen: it reads the group id and an owner flag from the launching
 * intent, shows the stored approval and mute switch states, and reacts to taps. Flipping either
 * switch builds a task carrying the new switch state and passes it to excuteTask. The quit button
 * opens a confirm dialog, and on confirmation a QuitGroupTask runs on the activity's own executor.
 * Its callbacks share the progress dialog and the isOwner flag with the rest of the screen. The
 * activity also registers with UserNotInGroupInterface so it can react when the current user
 * leaves this group by other means.
 */
package com.jh.contact.group.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.contact.RemindSettingActivity;
import com.jh.contact.ccp.activity.BaseActivity;
import com.jh.contact.group.callback.IQuitGroupCallback;
import com.jh.contact.group.model.QuitGroupReq;
import com.jh.contact.group.task.QuitGroupTask;
import com.jh.contact.group.task.SetGroupApproveTask;
import com.jh.contact.group.task.SetGroupGagTask;
import com.jh.contact.group.utils.ContactGroupUtil;
import com.jh.contact.model.db.ContactDetailHelper;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.ccp.view.AlertView;
import com.pelmedor.commonlib.R;

/**
 * @Description 群聊设置
 * 
 */
public class ContactGroupSettingActivity extends BaseActivity implements
		View.OnClickListener, UserNotInGroupInterface.IUserNotInGroupInterface {
	/** 消息免打扰 **/
	private RelativeLayout cc_contact_group_setting_message_rl;
	/** 群聊信息 **/
	private RelativeLayout cc_contact_group_setting_info_rl;
	/** 管理员控制 **/
	private RelativeLayout cc_contact_group_setting_admin_rl;
	/** 入群审核 **/
	private RelativeLayout cc_contact_group_setting_approve_rl;
	/** 审核功能开关 **/
	private ToggleButton cc_contact_group_setting_approve_fuc_iv;
	/** 设置管理员 **/
	private RelativeLayout cc_contact_group_setting_administrator_rl;
	/** 群内禁言 **/
	private RelativeLayout cc_contact_group_setting_gag_rl;
	/** 禁言功能开关 **/
	private ToggleButton cc_contact_group_setting_gag_fuc_iv;
	/** 邀请新成员 **/
	private RelativeLayout cc_contact_group_setting_invite_rl;
	/** 退出群聊 **/
	private Button cc_contact_group_quit_bt;
	/** 群组id **/
	private String groupId;
	/** 标示当前用户是否是群主 **/
	private boolean isOwner = false;

	private TextView cc_contact_group_setting_approve_message;
	
	
	private TextView cc_contact_group_setting_gag_message;
	/**
	 * 进度提示框
	 */
	private ProgressDialog progressDialog;

	/**
	 * Runs the quit-group task submitted from the confirm dialog; it is created in onCreate, so no
	 * quit can be confirmed before then.
	 */
	private ConcurrenceExcutor excutor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cc_contact_group_setting);
		mActionBar.setLogo(android.R.color.transparent);
		mActionBar.setIcon(android.R.color.transparent);
		mActionBar.setTitle("群组设置");
		excutor = new ConcurrenceExcutor(10);
		// initData must come before initView, because initView uses groupId to look up the stored
		// switch states.
		initData();
		initView();
		// Must run after initView, since it calls methods on the view fields that initView
		// assigns.
		setOnClickListener();
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			// A missing extra counts as owner, but a null intent leaves the field at false;
			// groupId stays null in either case when not supplied.
			isOwner = intent.getBooleanExtra("isOwner", true);
			groupId = intent.getStringExtra("groupId");
		}
	}

	private void setOnClickListener() {
		cc_contact_group_setting_message_rl.setOnClickListener(this);
		cc_contact_group_setting_info_rl.setOnClickListener(this);
		cc_contact_group_setting_admin_rl.setOnClickListener(this);
		// The listener goes on the toggle itself, not on its row, which gets no listener.
		cc_contact_group_setting_approve_fuc_iv.setOnClickListener(this);
		cc_contact_group_setting_administrator_rl.setOnClickListener(this);
		cc_contact_group_setting_gag_fuc_iv.setOnClickListener(this);
		cc_contact_group_setting_invite_rl.setOnClickListener(this);
		cc_contact_group_quit_bt.setOnClickListener(this);
	}

	private void initView() {
		cc_contact_group_setting_message_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_message_rl);
		cc_contact_group_setting_info_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_info_rl);
		cc_contact_group_setting_admin_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_admin_rl);
		cc_contact_group_setting_approve_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_approve_rl);
		cc_contact_group_setting_approve_fuc_iv = (ToggleButton) findViewById(R.id.cc_contact_group_setting_approve_fuc_iv);
		cc_contact_group_setting_administrator_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_administrator_rl);
		cc_contact_group_setting_gag_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_gag_rl);
		cc_contact_group_setting_gag_fuc_iv = (ToggleButton) findViewById(R.id.cc_contact_group_setting_gag_fuc_iv);
		cc_contact_group_setting_invite_rl = (RelativeLayout) findViewById(R.id.cc_contact_group_setting_invite_rl);
		cc_contact_group_quit_bt = (Button) findViewById(R.id.cc_contact_group_quit_bt);

		cc_contact_group_setting_approve_message = (TextView) findViewById(R.id.cc_contact_group_setting_approve_message);
		cc_contact_group_setting_gag_message = (TextView) findViewById(R.id.cc_contact_group_setting_gag_message);
		
		if (isOwner) {
		} else {
		}
		// These rows are hidden, but their listeners are still attached in setOnClickListener, so
		// showing a row again will route its taps through onClick.
		cc_contact_group_setting_info_rl.setVisibility(android.view.View.GONE);
		cc_contact_group_setting_admin_rl.setVisibility(android.view.View.GONE);
		cc_contact_group_setting_administrator_rl.setVisibility(android.view.View.GONE);
		cc_contact_group_setting_invite_rl.setVisibility(android.view.View.GONE);
		cc_contact_group_setting_approve_message.setVisibility(android.view.View.GONE);
		cc_contact_group_setting_gag_message.setVisibility(android.view.View.GONE);
		
		//默认不显示
		cc_contact_group_setting_approve_rl.setVisibility(android.view.View.GONE);
		cc_contact_group_setting_gag_rl.setVisibility(android.view.View.GONE);
		
		//获取群审核开关信息
		int groupApproveStatus=ContactGroupUtil.getInstance(mContext).getGroupApproveStatus(groupId);
		// A status of 2 checks the toggle and 1 unchecks it; any other value leaves the toggle at
		// its layout default.
		if(groupApproveStatus==2)
			{
			cc_contact_group_setting_approve_fuc_iv.setChecked(true);
			}
			else if(groupApproveStatus==1)
			{
			cc_contact_group_setting_approve_fuc_iv.setChecked(false);
			}
		//获取群禁言开关信息
		int groupGagStatus=ContactGroupUtil.getInstance(mContext).getGroupGagStatus(groupId);
		// Uses the same mapping as approval: 1 unchecks the toggle, 2 checks it, and any other
		// value leaves it unchanged.
		if(groupGagStatus==1)
			{
			cc_contact_group_setting_gag_fuc_iv.setChecked(false);
			}
		else if(groupGagStatus==2)
			{
			cc_contact_group_setting_gag_fuc_iv.setChecked(true);
			}
		// Built once and shared by the quit flow and onDestroy; the quit confirm later replaces
		// this message with its own.
		progressDialog = new ProgressDialog(mContext, true);
		progressDialog.setMessage("正在设置...");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ends the screen on the action bar home button but still passes the item to the
		// superclass.
		if (android.R.id.home == item.getItemId()) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Fills the two extras that initData reads; call it with a non-null groupId, since the switch
	 * lookups and userNotInGroup compare against it.
	 */
	public static void startContactGroupSettingActivity(Context context,
			boolean isOwner, String groupId) {
		Intent intent = new Intent(context, ContactGroupSettingActivity.class);
		intent.putExtra("isOwner", isOwner);
		intent.putExtra("groupId", groupId);
		context.startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registration happens on every resume and removal only in onDestroy, so notices keep
		// arriving while the activity is stopped.
		UserNotInGroupInterface.getInstance().addNotify(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			// Dismissing here keeps the dialog from outliving the activity if a quit is still in
			// progress.
			progressDialog.dismiss();
		}
		UserNotInGroupInterface.getInstance().removeNotify(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id; the two toggles start network tasks, the quit button opens a
		// dialog, and the other hidden rows only show a toast.
		if (v.getId() == R.id.cc_contact_group_setting_message_rl) {
			Intent intent=new Intent(mContext,RemindSettingActivity.class);
			intent.putExtra("squareId", groupId);
			intent.putExtra("groupType", "group_self_build_message");
			startActivity(intent);
		} else if (v.getId() == R.id.cc_contact_group_setting_info_rl) {
			BaseToastV.getInstance(mContext).showToastShort("群信息设置");
		} else if (v.getId() == R.id.cc_contact_group_setting_admin_rl) {
			BaseToastV.getInstance(mContext).showToastShort("管理群成员");
		} else if (v.getId() == R.id.cc_contact_group_setting_approve_fuc_iv) {
			BaseToastV.getInstance(mContext).showToastShort("入群审核");
			// By the time onClick runs the toggle has already flipped, so isChecked passes the
			// state the user just chose.
			SetGroupApproveTask task=new SetGroupApproveTask(groupId, cc_contact_group_setting_approve_fuc_iv.isChecked());
			excuteTask(task);
		} else if (v.getId() == R.id.cc_contact_group_setting_administrator_rl) {
			BaseToastV.getInstance(mContext).showToastShort("设置管理员");
		} else if (v.getId() == R.id.cc_contact_group_setting_gag_fuc_iv) {
			BaseToastV.getInstance(mContext).showToastShort("群内禁言");
			SetGroupGagTask task=new SetGroupGagTask(groupId, cc_contact_group_setting_gag_fuc_iv.isChecked());
			excuteTask(task);
		} else if (v.getId() == R.id.cc_contact_group_setting_invite_rl) {
			BaseToastV.getInstance(mContext).showToastShort("邀请新成员");
		} else if (v.getId() == R.id.cc_contact_group_quit_bt) {
			showQuitGroupDialog();
		}
	}

	@Override
	public boolean userNotInGroup(String groupid,int type) {
		// Returns true only when the notice is about this screen's group; type 1 toasts a removal,
		// type 2 a dissolution, and any other type shows no toast but still triggers the quit
		// listener.
		if(groupid.equals(groupId)){
			if(type == 1){
				BaseToastV.getInstance(mContext).showToastShort("您被踢出群");
			}
			else if(type == 2){
				BaseToastV.getInstance(mContext).showToastShort("群已解散");
			}
			if(QuitGroupInterface.getInstance().getQuitGroup() != null){
				QuitGroupInterface.getInstance().getQuitGroup().quitGroupSuccess(mContext);
			}
			return true;
		} else {
			return false;
		}
	}
	private void showQuitGroupDialog() {
		// The dialog text depends on isOwner: owners are warned that the group will be dissolved,
		// and other members are asked to confirm leaving.
		final AlertView alertView = new AlertView(mContext);
		alertView.setTitle("提示");
		if(!isOwner){
			alertView.setContent("确定退出该群？");
		} else {
			alertView.setContent("你将退出并解散该群，此操作不可撤销，确定解散吗？");
		}
		alertView.setCanceledOnTouchOutside(true);
		alertView.setOkText("确认");

		alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shows the dialog only if it is not already visible, so a second confirmation
				// does not stack another one.
				progressDialog.setMessage("请稍后...");
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
				QuitGroupReq req = new QuitGroupReq();
				req.setSquareId(groupId);
				// The request is tied to the last logged-in user, which is the same id later used
				// to clear local data.
				req.setUserId(ILoginService.getIntance().getLastUserId());
				QuitGroupTask task = new QuitGroupTask(req);
				task.setCallback(new IQuitGroupCallback() {

					@Override
					public void quitGroupSuccess(String squareId, String userId) {
						// Each callback dismisses the progress dialog before doing anything else,
						// so it closes whether the quit succeeds or fails.
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (isOwner) {
							BaseToastV.getInstance(mContext).showToastShort(
									"解散群组成功");
						} else {
							BaseToastV.getInstance(mContext).showToastShort(
									"退出群组成功");
						}
						// Removes this square's cached rows from both local stores, keyed by the
						// current user and the squareId returned by the task rather than the
						// field.
						NewlyContactsHelper.getInstance().deleteSquareData(
								ILoginService.getIntance().getLastUserId(),
								squareId);
						ContactDetailHelper.getInstance().deleteSquareData(
								ILoginService.getIntance().getLastUserId(),
								squareId);
						// Lets any registered quit listener react, as userNotInGroup does when the
						// user is removed by others.
						if (QuitGroupInterface.getInstance().getQuitGroup() != null) {
							QuitGroupInterface.getInstance().getQuitGroup()
									.quitGroupSuccess(mContext);
						}
					}

					@Override
					public void quitGroupFail(String string) {
						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						if (isOwner) {
							BaseToastV.getInstance(mContext).showToastShort(
									"解散群组失败");
						} else {
							BaseToastV.getInstance(mContext).showToastShort(
									"退出群组失败");
						}
					}
				});
				// The task only runs after confirmation; cancelling the dialog or tapping outside
				// it submits nothing.
				excutor.addTask(task);
				
			}
		});
		alertView.show();
	}
}
