/*
 * Drives sign-up by phone number and invitation code, then tries an automatic login and loads the
 * user's organization info. Taps on the register button or the keyboard Done action run
 * startCodeRegist, which hands the task to ConcurrenceExcutor. Its callback resCodeRegistSuccess
 * either shows a prompt, falls back to LoginActivity, or calls autoLogin. autoLogin runs
 * startLogin, and a successful login runs getOrgUserInfo, then saveLoginInfo. The three task
 * fields are shared so that cancelAllTask can stop whichever step is running, and dialogDis closes
 * the progress dialog on every end path.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.bean.HasFeatureDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.bean.RegistReqDTO;
import com.jh.ccp.bean.RegistResDTO;
import com.jh.ccp.dao.task.CheckEmployeeManageTask;
import com.jh.ccp.dao.task.ITaskCallBack;
import com.jh.ccp.dao.task.LoginTask;
import com.jh.ccp.dao.task.RegistTask;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.pelmedor.commonlib.R;

public class CodeRegisterActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText mEtTelPhone, mEtInviteCode;
	private View mBtRegister;
	private String mTelPhone;
	private String mInviteCode;
	private TextView mUseAccount;
	/**
	 * The three task references are kept only so that cancelAllTask can stop them; each is
	 * replaced when its step starts again.
	 */
	private RegistTask mRegistTask;
	private LoginTask mLoginTask;
	private CheckEmployeeManageTask mCheckTask;
	private ConcurrenceExcutor excutor;
	/**
	 * These mode values are passed to showLoginSuccessDialog to choose the prompt text and where
	 * the confirm button leads.
	 */
	private static final int LOGIN_PROMPT = 1;
	private static final int REGISTER_PROMPT = 2;
	private ProgressDialog mProgressDialog;
	/**
	 * Set by autoLogin and read later by saveLoginInfo, so it must be filled before the login
	 * chain reaches that method.
	 */
	private String account = "";
	private String password = "";
	/**
	 * The handler has no message logic; it exists only so that dialogDis can post work to the
	 * thread that created the activity.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_code);
		initView();
		initProgressDialog();
		initEditText();
		initData();
	}

	private void initView() {
		mEtTelPhone = (EditText) findViewById(R.id.et_tel_phone);
		mEtInviteCode = (EditText) findViewById(R.id.et_invite_code);
		mBtRegister = findViewById(R.id.btn_register);
		mUseAccount = (TextView) findViewById(R.id.tv_use_account);
		mUseAccount.setOnClickListener(this);
		mBtRegister.setOnClickListener(this);
	}

	private void initEditText() {
		// The phone field is capped at 11 characters and the invite code at 6, so the length
		// checks below can only pass with exactly 6 code digits.
		mEtTelPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		mEtTelPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
		// This second setInputType call replaces the number type set just above, so the phone
		// field ends up with the phone keypad.
		mEtTelPhone
				.setInputType(InputType.TYPE_CLASS_PHONE);
		mEtInviteCode.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		mEtInviteCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Register is enabled only when the trimmed phone is non-empty and the trimmed code has
		// more than 5 characters. For example, phone "1" with code "123456" enables it, and code
		// "12345" disables it.
		mEtInviteCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (mEtTelPhone.getText().toString().trim().length() > 0
						&& mEtInviteCode.getText().toString().trim().length() > 5) {
					mBtRegister.setEnabled(true);
				} else {
					mBtRegister.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Mirrors the invite watcher from the phone side but uses untrimmed lengths, so a phone
		// made only of spaces still enables the button here.
		mEtTelPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0
						&& mEtInviteCode.getText().length() > 5) {
					mBtRegister.setEnabled(true);
				} else {
					mBtRegister.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0
						&& mEtInviteCode.getText().length() > 5) {
					mBtRegister.setEnabled(true);
				} else {
					// Clearing the phone also clears the invite code, which makes the invite
					// watcher disable the button again.
					if (s.length() == 0) {
						mEtInviteCode.setText("");
					}
					mBtRegister.setEnabled(false);
				}
			}
		});
		// The Done action checks lengths more strictly than the watchers do. A 9-digit phone fails
		// here even though the button was enabled, and returning false leaves the action to the
		// default handling.
		mEtInviteCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v
							.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (mEtTelPhone.getText().length() < 10
							|| mEtInviteCode.getText().length() < 6) {
						showToast("您输入的信息不正确");
						return false;
					}
					if (!NetUtils.isNetworkConnected(mContext)) {
						showToast(R.string.str_no_network);
					} else {
						mProgressDialog.show();
						startCodeRegist();
						mBtRegister.setEnabled(true);
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The user can cancel with back but not by touching outside. Cancelling stops every pending
	 * task, so none of their callbacks continues the chain.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.str_login_regist));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				cancelAllTask();
			}
		});
	}

	/**
	 * Each task is null until its step first runs, so only the steps already started get
	 * cancelled.
	 */
	private void cancelAllTask() {
		if (null != mRegistTask) {
			mRegistTask.cancelTask();
		}

		if (null != mLoginTask) {
			mLoginTask.cancelTask();
		}

		if (null != mCheckTask) {
			mCheckTask.cancelTask();
		}
	}

	private void initData() {
		excutor = ConcurrenceExcutor.getInstance();
		// This sets the button's initial state, because the text watchers fire only on later
		// edits.
		if (mEtTelPhone.getText().toString().trim().length() == 0
				|| mEtInviteCode.getText().toString().trim().length() == 0) {
			mBtRegister.setEnabled(false);
		}
	}

	/**
	 * Builds the request from the trimmed field values and queues it. The progress dialog must
	 * already be showing, because every failure path calls dialogDis.
	 */
	private void startCodeRegist() {
		mTelPhone = mEtTelPhone.getText().toString().trim();
		mInviteCode = mEtInviteCode.getText().toString().trim();
		RegistReqDTO regist = new RegistReqDTO();
		regist.setInvitationCode(mInviteCode);
		regist.setInviteeAccount(mTelPhone);
		mRegistTask = new RegistTask(regist, new ITaskCallBack() {
			@Override
			public void success(Object obj) {
				resCodeRegistSuccess(obj);
			}

			@Override
			public void fail(Object obj) {
				super.fail(obj);
				dialogDis();
				showToast(R.string.str_toast_register_fail);
			}
		});
		excutor.appendTask(mRegistTask);
	}

	/**
	 * Results are routed by the success flag, then by status code. A success with "201" or "202"
	 * shows the registered prompt. A success with any other non-null code starts an automatic
	 * login. A success with a null code goes straight to LoginActivity.
	 */
	private void resCodeRegistSuccess(Object obj) {
		RegistResDTO org = (RegistResDTO) obj;
		if (org == null) {
			dialogDis();
			showToast(R.string.str_toast_register_fail);
		} else {
			String code = org.getStatusCode();
			if (org.isIsSuccess()) {
				if (code != null) {
					// Both codes end the flow at the manual-login prompt without trying an
					// automatic login.
					if (code.equals("201") || code.equals("202")) {
						dialogDis();
						showLoginSuccessDialog(REGISTER_PROMPT);
					} else {
						autoLogin(org);
					}
				} else {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
					showToast(R.string.str_toast_register_200);
				}
			} else {
				// Each failure code maps to its own toast, and an unknown or null code falls back
				// to the generic fail message.
				dialogDis();
				if (code != null) {
					if (code.equals("500")) {
						showToast(R.string.str_toast_register_500);
					} else if (code.equals("400")) {
						showToast(R.string.str_toast_register_400);
					} else if (code.equals("401")) {
						showToast(R.string.str_toast_register_401);
					} else if (code.equals("402")) {
						showToast(R.string.str_toast_register_402);
					} else if (code.equals("403")) {
						showToast(R.string.str_toast_register_403);
					} else if (code.equals("404")) {
						showToast(R.string.str_toast_register_404);
					} else if (code.equals("600")) {
						showToast(R.string.str_toast_register_600);
					} else if (code.equals("601")) {
						showToast(R.string.str_toast_register_601);
					} else if (code.equals("202")) {
						showToast(R.string.str_toast_register_202);
					} else {
						showToast(R.string.str_toast_register_fail);

					}
				} else {
					showToast(R.string.str_toast_register_fail);

				}
			}

		}
	}

	/**
	 * Without a network the user is sent to LoginActivity. Otherwise the returned invitee account
	 * becomes the login name and its last six characters become the password. For example,
	 * "13812345678" has length 11, so substring(5, 11) gives "345678".
	 */
	private void autoLogin(RegistResDTO resDTO) {
		if (!NetUtils.isNetworkConnected(mContext)) {
			Intent intent = new Intent(getApplicationContext(),
					LoginActivity.class);
			startActivity(intent);
			finish();
			showToast(R.string.str_no_network);
		} else {
			if (resDTO != null) {
				if (resDTO.isIsSuccess()
						&& resDTO.getInvitieeAccount() != null) {
					account = resDTO.getInvitieeAccount();
					// If the account has 6 or fewer characters, password keeps its previous value,
					// which is "" on the first try.
					if (account.length() > 6) {
						password = account.substring(account.length() - 6,
								account.length());
					}
					startLogin(account, password);
				} else {
					dialogDis();
					if (resDTO.getMessage() != null
							&& !(resDTO.getMessage()).equals("")) {
						dialogDis();
						showToast(resDTO.getMessage().toString());

					} else {
						dialogDis();
						showToast(R.string.str_toast_register_fail);
					}
				}
			} else {
				dialogDis();
				showToast(R.string.str_toast_register_fail_null);
			}
		}
	}

	/**
	 * The progress dialog is closed before login starts, so the later steps run with no dialog
	 * showing.
	 */
	private void startLogin(String account, String password) {
		dialogDis();
		mLoginTask = new LoginTask(mContext, account, password,
				new ITaskCallBack() {
					@Override
					public void success() {
						super.success();
						getOrgUserInfo();
					}

					@Override
					public void fail(Object obj) {
						dialogDis();
						String error = (String) obj;
						// Server messages are shown as they are, unless they contain "runtime" in
						// any letter case, which shows the generic login-fail text instead.
						if (!error.toLowerCase().contains("runtime")) {
							BaseToastV
									.getInstance(
											AppSystem.getInstance().getContext())
									.showToastLong((String) obj);
						} else {
							showToast(R.string.str_toast_login_fail);

						}

					}
				});
		excutor.appendTask(mLoginTask);
	}

	/**
	 * The employee id is read from the ContextDTO singleton at the moment login succeeds, and the
	 * check result is then handed to saveLoginInfo.
	 */
	private void getOrgUserInfo() {
		HasFeatureDTO hasFeatureDTO = new HasFeatureDTO();
		hasFeatureDTO.setEmployeeId(ContextDTO.getInstance().getEmployeeId());
		// This re-creates the executor reference if it is null, because this step is reached from
		// a callback and not from onCreate.
		if (excutor == null) {
			excutor = ConcurrenceExcutor.getInstance();
		}
		mCheckTask = new CheckEmployeeManageTask(hasFeatureDTO,
				new ITaskCallBack() {

					@Override
					public void success(Object obj) {
						saveLoginInfo(obj);

					}

					@Override
					public void fail() {
						dialogDis();
						showToast(R.string.str_toast_login_fail);
					}

					@Override
					public void fail(Object obj) {
						dialogDis();
						showToast(obj.toString());
					}

				});
		excutor.appendTask(mCheckTask);
	}

	/**
	 * Stores the account name and the org info cast from the result, then shows the login-success
	 * prompt. A result of another type would throw here.
	 */
	private void saveLoginInfo(Object obj) {
		SharedPreferencesUtil.getInstance().saveAccount(account);
		OrgUserInfoDTO org = (OrgUserInfoDTO) obj;
		StoreUtils
				.getInstance()
				.saveOrgUserInfo(AppSystem.getInstance().getContext(),
						org);
		dialogDis();
		showLoginSuccessDialog(LOGIN_PROMPT);
	}

	/**
	 * "Use account" switches to LoginActivity and closes this screen. Register repeats the
	 * Done-action flow without its length check.
	 */
	@Override
	public void onClick(View v) {
		if (v == mUseAccount) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), LoginActivity.class);
			mContext.startActivity(intent);
			finish();
		} else if (v == mBtRegister) {
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
			} else {
				mProgressDialog.show();
				startCodeRegist();
				mBtRegister.setEnabled(true);

			}
		}
	}

	/**
	 * Returns true for every item, so only the home item has an effect and no other item is passed
	 * on.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			finish();
		}
		return true;
	}

	/**
	 * Stops any running task before leaving, so none of their callbacks starts a new activity
	 * afterwards.
	 */
	@Override
	public void onBackPressed() {
		cancelAllTask();
		super.onBackPressed();
	}

	/**
	 * The cancel button is hidden and back cannot dismiss the dialog, so the confirm action is the
	 * expected way out. The chosen mode sets both the message and the confirm target, and an
	 * unknown mode shows a dialog with only a title.
	 */
	private void showLoginSuccessDialog(int wicth) {
		AlertView alertView = new AlertView(mContext);
		alertView.setTitle(getString(R.string.str_prompt));
		alertView.setCanceledOnTouchOutside(true);
		alertView.setCancelable(false);
		alertView.hideCancel();
		switch (wicth) {
		case LOGIN_PROMPT:
			alertView.setContent(getString(R.string.str_hint_login_success));
			alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A first login opens the guide screen. Otherwise the home pager opens on tab
					// 0 with hasmore set to false.
					if (StoreUtils.getInstance().isFirstLogin(mContext)) {
						// 首次登陆引导页面
						Intent intent = new Intent(mContext,
								FirstGuideActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(mContext,
								HomePagerActivity.class);
						intent.putExtra("home_tab_index", 0);
						intent.putExtra("hasmore", false);
						startActivity(intent);
					}
					finish();
				}
			});
			break;
		case REGISTER_PROMPT:
			alertView.setContent(getString(R.string.str_hint_register_success));
			alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			});
			break;
		default:
			break;

		}

		alertView.show();
	}

	/**
	 * Dismissal is posted through mHandler, so it runs on the thread that created the activity,
	 * whichever thread calls this method.
	 */
	private void dialogDis() {
		mHandler.post(new Runnable() {
			public void run() {
				mProgressDialog.dismiss();
			}
		});

	}

}
