/*
 * Drives the screen where a user asks to join the organisation whose id is read from appId.xml in
 * the app's assets. A tap on the apply button checks the network, the account format and the name,
 * and shows a progress dialog. It then chains asynchronous tasks: the org's permit status,
 * resolving the account to a user id, a membership check, and fetching the user's head icon.
 * Depending on the org's check type, the user is either joined at once through an approve task or
 * an apply message is sent over the socket together with the admin list. Socket results come back
 * through the listener registered in onCreate and cleared in onDestroy.
 */
package com.jh.ccp.org.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.activity.BaseActivity;
import com.jh.common.login.LoginActivity;
import com.jh.ccp.message.CCPMessageHandler;
import com.jh.ccp.message.protocol.CCPSocketApi;
import com.jh.ccp.org.model.AllowOrgStatusRes;
import com.jh.ccp.org.model.ApplyDTO;
import com.jh.ccp.org.model.CheckAccountRes;
import com.jh.ccp.org.model.CheckOrgUserReq;
import com.jh.ccp.org.model.JoinOrgDeptDTO;
import com.jh.ccp.org.model.JoinOrgDeptMainDTO;
import com.jh.ccp.org.model.JoinOrgDeptRep;
import com.jh.ccp.org.model.UserNameIconDTO;
import com.jh.ccp.org.utils.OrgStatusUtil;
import com.jh.ccp.org.utils.callback.IApplyOrgMessageListener;
import com.jh.ccp.org.utils.callback.IApproveApplyOrgCallback;
import com.jh.ccp.org.utils.callback.ICheckAccountCallback;
import com.jh.ccp.org.utils.callback.ICheckOrgUserCallback;
import com.jh.ccp.org.utils.callback.IGetAppAdministartorCallback;
import com.jh.ccp.org.utils.callback.IGetUserNameIconCallback;
import com.jh.ccp.org.utils.callback.IQueryAllowOrgStatusCallback;
import com.jh.ccp.org.utils.task.ApproveApplyOrgTask;
import com.jh.ccp.org.utils.task.CheckAccountTask;
import com.jh.ccp.org.utils.task.CheckOrgUserStatusTask;
import com.jh.ccp.org.utils.task.GetAppAdministratorTask;
import com.jh.ccp.org.utils.task.GetUserIconNameTask;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.ClearEditText;
import com.jh.chatPlatformInterface.model.CCPAppConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.util.GsonUtil;
import com.pelmedor.commonlib.R;

import java.util.UUID;

/**
 * @ClassName: ApplyOrgActivity
 * @Description:加入组织申请界面
 */
public class ApplyOrgActivity extends BaseActivity implements View.OnClickListener, IApplyOrgMessageListener {
	private ClearEditText number;
	private EditText applyReason;
	private ClearEditText name;// 申请人姓名
	private Button apply;
	/**
	 * Read from the "userCode" extra, -1 when absent; 3 marks an applicant who is already logged
	 * in (see isLoginUser).
	 */
	private int userCode;// 标记登录类型
	private String account;// 登录用户申请时传递进来
	/**
	 * Eleven digits starting with 1 and a second digit from 3 to 8: "13812345678" matches, while
	 * "12812345678" and "1381234567" do not.
	 */
	private String phonePattern = "^[1][3-8]\\d{9}$";
	private String mailPattern = "[a-z0-9A-Z_\\.-]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}";
	private ProgressDialog mProgressDialog;
	/**
	 * 使用第三方账号申请加入组织时，保存该账号的用户ID
	 */
	public static String currentPrivateUserId;
	/**
	 * Milliseconds (5 s) that the single retry of applyJoinOrg in sendApplyJoinMessage waits.
	 */
	private long delay = 5 * 1000;
	/**
	 * Created together with the activity on the main thread, so runnables posted to it run there;
	 * its handleMessage is empty and it serves only for postDelayed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

		}

	};

	/**
	 * The view lookup must come before getIntentData, which writes into those fields, and the
	 * dialog must exist before a click can show it. Registering as the apply listener routes
	 * socket send results to sendSuccess and sendFail; the CCPSocketApi return value is discarded.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("加入组织申请");
		setContentView(R.layout.activity_apply_org);
		setView();
		getIntentData();
		initProgressDialog();
		CCPMessageHandler.getInstance().setApplyListener(this);
		CCPSocketApi.getInstance(mContext);
	}

	private void setView() {
		number = (ClearEditText) findViewById(R.id.et_telnumber);
		applyReason = (EditText) findViewById(R.id.et_apply_reason);
		name = (ClearEditText) findViewById(R.id.et_name);
		apply = (Button) findViewById(R.id.btn_apply);
		// The button starts disabled and changes only through the watcher on the name field; the
		// account field has no watcher.
		apply.setEnabled(false);
		apply.setOnClickListener(this);
		name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Enables the button only when both the name and the account have non-blank text.
				if (ApplyOrgActivity.this.name.getText().toString().trim().length() > 0 && number.getText().toString().trim().length() > 0) {
					apply.setEnabled(true);
				} else {
					apply.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged runs after onTextChanged for the same edit, so this check on
				// the name's raw length, spaces included, sets the state that stands.
				if (s.length() <= 0) {
					apply.setEnabled(false);
				} else {
					apply.setEnabled(true);
				}
			}

		});
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			userCode = intent.getIntExtra("userCode", -1);
			if (isLoginUser()) {
				account = intent.getStringExtra("account");
				// The hidden account field still holds the account, so onClick validates it
				// against the phone and mail patterns just like a typed one; the name is prefilled
				// from the logged-in user.
				number.setText(account);
				number.setEnabled(false);
				number.setFocusable(false);
				number.setClearIconVisible(false);
				number.setVisibility(View.GONE);
				name.setText(ContextDTO.getInstance().getLoginUserName());
			}
		}
	}

	private boolean checkPhoneNumber(String number) {
		boolean result = false;
		// Null or empty gives false; otherwise the whole string must match, because String.matches
		// anchors the pattern at both ends.
		if (TextUtils.isEmpty(number)) {
			result = false;
		} else {
			return number.matches(phonePattern);
		}
		return result;
	}

	private boolean checkMail(String mail) {
		boolean result = false;
		// Same rule as checkPhoneNumber, using the mail pattern.
		if (TextUtils.isEmpty(mail)) {
			result = false;
		} else {
			return mail.matches(mailPattern);
		}
		return result;
	}

	private boolean checkApplyName(String name) {
		return !TextUtils.isEmpty(name);
	}

	/**
	 * @Title: isLoginUser
	 * @Description: 检查是否是登录用户的申请
	 * @return boolean 是否是登录用户申请
	 * @throws
	 */
	private boolean isLoginUser() {
		// Only the value 3 counts; the default -1 and any other code take the account-entry path.
		return userCode == 3;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener keeps later socket results from reaching this finished screen.
		CCPMessageHandler.getInstance().setApplyListener(null);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_apply) {
			dissmissKey(v);
			// The checks run in order: network first, then the account must match either pattern,
			// then the name must be non-empty. Each failure shows its own toast, and only when all
			// pass is the dialog shown and getAccountInfo started.
			String contentNumber = number.getText().toString().trim();
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(com.pelmedor.commonlib.R.string.str_no_network);
			} else if (checkPhoneNumber(contentNumber) || checkMail(contentNumber)) {
				if (checkApplyName(name.getText().toString().trim())) {
					// 开始申请操作
					mProgressDialog.show();
					getAccountInfo();
				} else {
					BaseToastV.getInstance(this).showToastShort("请检查姓名");
				}
			} else {
				BaseToastV.getInstance(this).showToastShort("请检查账号");
			}
		}
	}

	/**
	 * @Title: checkOrgUserStatus
	 * @Description:验证是否是组织用户
	 * @param userId
	 * @param dto
	 * @param checkType
	 *            是否需要验证进行验证 true则走正常申请流程 fasle则直接加入组织
	 * @param isLogin
	 *            是否登录用户操作
	 * @return void 返回类型
	 * @throws
	 */
	private void checkOrgUserStatus(final String userId, final ApplyDTO dto, final boolean checkType, final boolean isLogin) {
		// A member is told to log in: the logged-in applicant is sent to LoginActivity while this
		// screen stays, and others have the screen closed. A non-member goes on to
		// getLoginUserInfo with the same arguments while the dialog stays open.
		CheckOrgUserReq req = new CheckOrgUserReq();
		req.setOrgId(AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));
		req.setUserId(userId);
		CheckOrgUserStatusTask task = new CheckOrgUserStatusTask(mContext, req, new ICheckOrgUserCallback() {

			@Override
			public void isOrgUser() {
				mProgressDialog.dismiss();
				if (isLogin) {
					BaseToastV.getInstance(mContext).showToastShort("您已是该组织用户，请登录");
					LoginActivity.startLogin(mContext);
				} else {
					BaseToastV.getInstance(mContext).showToastShort(dto.getUseraccount() + "已是该组织用户，请直接登录");
					finish();
				}
			}

			@Override
			public void isNotOrgUser() {
				getLoginUserInfo(userId, dto, checkType, isLogin);

			}

			@Override
			public void fail() {
				mProgressDialog.dismiss();
				BaseToastV.getInstance(mContext).showToastShort("申请失败");
			}
		});
		excuteTask(task);
	}

	/**
	 * The dialog can be cancelled with back but not by touching outside it; the cancel listener
	 * does nothing.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("申请加入组织");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});
	}

	private void dissmissKey(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, so all menu selections are consumed here; only home closes
		// the screen.
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}
		return true;
	}

	/**
	 * @Title: startApply
	 * @Description: 申请加入组织
	 * @param @param context
	 * @param @param userCode 用户类型
	 * @param @param account 用户账号名称
	 * @return void 返回类型
	 * @throws
	 */
	public static void startApply(Context context, int userCode, String account, String userId) {
		// Puts the code and account into the extras that getIntentData reads.
		Intent intent = new Intent(context, ApplyOrgActivity.class);
		intent.putExtra("userCode", userCode);
		intent.putExtra("account", account);
		context.startActivity(intent);
	}

	/**
	 * Opens this screen from its menu item as the Explore row does: a logged-in user outside the org
	 * (status 3) applies with the account; an anonymous user (4) is sent to log in first.
	 */
	public void viewActivity(Context context) {
		// The code is looked up by the last logged-in user id; codes other than 3 and 4 do
		// nothing.
		int userCode = StoreUtils.getInstance().getUserStatusCode(context, ILoginService.getIntance().getLastUserId());
		if (userCode == 3) {
			startApply(context, userCode, ILoginService.getIntance().getAccount(),
					ILoginService.getIntance().getLastUserId());
		} else if (userCode == 4) {
			LoginActivity.startLogin(context);
		}
	}

	private void getAccountInfo() {
		CCPAppinit.getInstance(mContext).setOrgStatus(new IQueryAllowOrgStatusCallback() {
			@Override
			public void queryAllowOrgStatus(AllowOrgStatusRes res) {
				// Permit and check type are read from OrgStatusUtil, not from res. A permit of 1
				// goes on to permitApply; 2 means the admin has not enabled applying; any other
				// value, such as 0, is a failure. Both non-permit cases dismiss the dialog.
				int isPermit = OrgStatusUtil.getInstance().getOrgStatus();
				boolean checkType = OrgStatusUtil.getInstance().getOrgCheckType();
				if (isPermit == 1) {
					permitApply(checkType);
				} else if (isPermit == 2) {
					mProgressDialog.dismiss();
					BaseToastV.getInstance(mContext).showToastShort("申请加入组织功能管理员未开通，请等待");
				} else {
					mProgressDialog.dismiss();
					BaseToastV.getInstance(mContext).showToastShort("申请失败");
				}
			}
		});
	}

	private void permitApply(final boolean checkType) {
		// The DTO carries the reason, the name and the account; the head icon is added later in
		// getLoginUserInfo.
		final ApplyDTO dto = new ApplyDTO();
		dto.setContent(applyReason.getText().toString().trim());
		dto.setUsername(name.getText().toString().trim());
		if (isLoginUser()) {
			dto.setUseraccount(account);
			// A logged-in applicant already has a user id, so the account lookup is skipped.
			checkOrgUserStatus(ILoginService.getIntance().getLastUserId(), dto, checkType, true);
		} else {
			dto.setUseraccount(number.getText().toString().trim());
			// Resolves the typed account to a user id first; res.getData() is the id passed on to
			// the membership check.
			CheckAccountTask task = new CheckAccountTask(number.getText().toString().trim());
			task.setCallback(new ICheckAccountCallback() {
				@Override
				public void getUserAccountInfo(CheckAccountRes res) {
					// A null result, empty data or the all-zero id are all treated as an
					// unregistered account: the dialog is dismissed, a register toast is shown and
					// the screen closes.
					if (res == null || TextUtils.isEmpty(res.getData()) || "00000000-0000-0000-0000-000000000000".equals(res.getData())) {
						mProgressDialog.dismiss();
						BaseToastV.getInstance(mContext).showToastShort("您不是IU平台用户，请先注册");
						finish();
					} else {
						checkOrgUserStatus(res.getData(), dto, checkType, false);
					}
				}
			});
			excuteTask(task);
		}
	}

	/**
	 * @Title: getLoginUserInfo
	 * @Description: 获取用户名称和头像
	 * @param userId
	 * @param dto
	 * @param checkType
	 *            是否需要验证进行验证 true则走正常申请流程 fasle则直接加入组织
	 * @return void 返回类型
	 * @throws
	 */
	private void getLoginUserInfo(final String userId, final ApplyDTO dto, final boolean checkType, final boolean isLogin) {
		GetUserIconNameTask task = new GetUserIconNameTask(userId, new IGetUserNameIconCallback() {

			@Override
			public void getUserNameIcon(UserNameIconDTO res) {
				// A null result ends the chain with the dialog dismissed and a failure toast.
				if (res != null) {
					res.setUserId(userId);
					dto.setHeaderIcon(res.getHeadIcon());
					// With checkType false no approval is asked. The join request holds the
					// account, the user id, the org id from appId.xml and a fresh random UUID as
					// dept id, and goes straight to ApproveApplyOrgTask.
					if (!checkType) {
						JoinOrgDeptMainDTO joininfo = new JoinOrgDeptMainDTO();
						JoinOrgDeptDTO joinOrgDeptDto = new JoinOrgDeptDTO();
						joinOrgDeptDto.setAccount(dto.getUseraccount());
						joinOrgDeptDto.setDeptId(UUID.randomUUID().toString());
						joinOrgDeptDto.setOrgId(AppSystem.getInstance().readXMLFromAssets("appId.xml", "orgId"));
						joinOrgDeptDto.setUserId(userId);
						joininfo.setJoinOrgDeptDto(joinOrgDeptDto);
						ApproveApplyOrgTask task = new ApproveApplyOrgTask(joininfo, new IApproveApplyOrgCallback() {
							@Override
							public void approveApplyOrgMessage(JoinOrgDeptRep res) {
								mProgressDialog.dismiss();
								if (res != null && res.isIsSuccess()) {
									// On success a logged-in user has their data cleared through
									// CCPAppinit and the screen is left open; otherwise a toast
									// names the account and the screen closes.
									if (ILoginService.getIntance().isUserLogin()) {// 登录用户，则需要清除数据
										CCPAppinit.getInstance(mContext).clearUserData(false, false, true);
									} else {
										BaseToastV.getInstance(mContext).showToastShort("管理员已同意" + dto.getUseraccount() + "的申请");
										finish();
									}
								} else {
									BaseToastV.getInstance(mContext).showToastShort("申请失败");
								}
							}
						}, mContext);
						excuteTask(task);
					} else {
						// With checkType true the application goes over the socket. A logged-in
						// user's socket is started for their own id before sending. Any other
						// applicant goes through sendApplyJoinMessageWithPrivate, and their id is
						// kept in the static currentPrivateUserId.
						if (isLogin) {
							PlatformPlug_in.getInstance().initSocket(mContext, true, CCPAppConfig.getAppId(), res.getUserId());
							sendApplyJoinMessage(res.getUserId(),GsonUtil.format(dto));
						}else{
							sendApplyJoinMessageWithPrivate(res.getUserId(),GsonUtil.format(dto));
							currentPrivateUserId = res.getUserId();
						}
					}
				} else {
					mProgressDialog.dismiss();
					BaseToastV.getInstance(mContext).showToastShort("申请失败");
				}
			}
		});
		excuteTask(task);
	}

	/** 
	 * @Title: sendApplyJoinMessageWithPrivate 
	 * @Description: 第三方注册后，使用第三方账号申请加入组织
	 * @param @param userId
	 * @param @param format   
	 * @return void  
	 * @throws 
	 */
	protected void sendApplyJoinMessageWithPrivate(final String userId,
			final String format) {
		// Closing and restarting the sockets runs on a new thread rather than the main thread;
		// sendApplyJoinMessage is then called from that thread once initSocket returns.
		new Thread(new Runnable() {

			@Override
			public void run() {
				PlatformPlug_in.getInstance().closeAllSocket();
				PlatformPlug_in.getInstance().initSocket(mContext, true,
						CCPAppConfig.getAppId(), userId);
				sendApplyJoinMessage(userId, format);
			}
		}).start();
	}

	/** 
	 * @Title: sendApplyJoinMessage 
	 * @Description: 发送申请加入消息
	 * @param @param applyUserId
	 * @param @param msg   
	 * @return void  
	 * @throws 
	 */ 
	private void sendApplyJoinMessage(final String applyUserId, final String msg) {
		GetAppAdministratorTask task = new GetAppAdministratorTask(new IGetAppAdministartorCallback() {

			@Override
			public void getAdministratorList(final String listStr) {
				// An empty admin list ends the chain as a failure; otherwise the serialized
				// ApplyDTO is sent together with the list.
				if (TextUtils.isEmpty(listStr)) {
					// 获取管理员列表失败
					mProgressDialog.dismiss();
					BaseToastV.getInstance(mContext).showToastShort("申请失败");
				} else {
					try {
						CCPSocketApi.getInstance(mContext).applyJoinOrg(applyUserId, msg, listStr);
					}catch (Exception e) {
						// If the first send throws, the instance is fetched again and one more try
						// is posted to the main-thread handler after delay (5000 ms); a second
						// exception shows the failure toast. For a send that does not throw, the
						// outcome arrives later through sendSuccess or sendFail.
						CCPSocketApi.getInstance(mContext);
	 
						// 延迟后重试一次
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									CCPSocketApi.getInstance(mContext).applyJoinOrg(applyUserId, msg, listStr);
								} catch (Exception e2) {
									mProgressDialog.dismiss();
									BaseToastV.getInstance(mContext).showToastShort("申请失败");
								}
							}
						}, delay);
					}
				}
			}
		});
		excuteTask(task);
	}

	@Override
	public void sendSuccess(String msgid, String sendtime) {
		// The socket's answer arrives on its own thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				BaseToastV.getInstance(ApplyOrgActivity.this).showToastShort("申请成功，等待审核");
				finish();
			}
		});
	}

	@Override
	public void sendFail() {
		// Unlike sendSuccess, a failure leaves the screen open so the user can apply again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mProgressDialog.dismiss();
				BaseToastV.getInstance(ApplyOrgActivity.this).showToastShort("申请失败");
			}
		});
	}

}
