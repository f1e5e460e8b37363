/*
 * Runs the phone-number registration screen: the user enters a phone number, a picture captcha, an
 * SMS code and a password, and must accept the usage agreement. Text watchers and the agreement
 * checkbox re-check field lengths after each change to enable or disable the get-code and register
 * buttons. The get-code click sends AuthCodeTask with the captcha's cookies; a "201" reply
 * switches to the new flow and sends GetCaptchaTask, and a successful send starts a 120-second
 * countdown on the handler. Registering checks the password pattern and mIsGained, then runs
 * RegisterTask or RegisterNewTask depending on mIsOrgRegister. All tasks go to one shared
 * ConcurrenceExcutor, and only the two task fields are cancelled on dialog cancel or destroy.
 */
package com.jh.ccp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.utils.NetUtils;
import com.jh.ccp.utils.SoftInputUtils;
import com.jh.ccp.utils.StringUtils;
import com.jh.common.app.application.AppSystem;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.regisiter.bean.ChangeAccountAuthCodeNewDTO;
import com.jh.common.regisiter.bean.PreUserRegDTO;
import com.jh.common.regisiter.bean.RegReturnInfoDTO;
import com.jh.common.regisiter.bean.RegisterReqestDTO;
import com.jh.common.regisiter.bean.SecurityCodeReqestDTO;
import com.jh.common.regisiter.bean.UserDTO;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.common.regisiter.task.AuthCodeTask;
import com.jh.common.regisiter.task.GetCaptchaTask;
import com.jh.common.regisiter.task.RegisterNewTask;
import com.jh.common.regisiter.task.RegisterTask;
import com.jh.common.regisiter.view.CaptchaView;
import com.pelmedor.commonlib.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;

/**
 * 注册流程
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Close hides the agreement panel, code requests the SMS code, and register submits the form.
	 */
	private Button mBtnClose, mBtnCode, mBtnRegister;
	private CheckBox mIsAgree;
	private TextView mTvLogin, mShowDeclare;
	private View mVDeclare;
	private TextView mTvDeclare;

	private ProgressDialog mProgressDialog;

	private EditText mEtPhone, mEtCptcha, mEtCode, mEtPassword;
	/**
	 * Supplies the picture captcha and its response cookies (getResCookie), which are sent with
	 * each code request; getCaptchaPic reloads the image after failures.
	 */
	private CaptchaView mCaptcha;

	/**
	 * Shared executor instance from getInstance; every request task is appended to it.
	 */
	private ConcurrenceExcutor excutor;

	// task
	private AuthCodeTask auchCodeTask;
	/**
	 * cancelTask cancels only this field and auchCodeTask; the GetCaptchaTask and RegisterNewTask
	 * built later are local variables.
	 */
	private RegisterTask registerTask;
	// 最近一次正则表达式是否匹配
	private boolean isMatched;

	/**
	 * Phone number captured when the code is requested; the "201" branch passes this value to
	 * getSecurityCode, so edits to the phone field after the click do not change that follow-up
	 * request.
	 */
	private String mPhoneValue;

	/**
	 * Seconds left on the resend countdown; reset to 120 once it reaches zero.
	 */
	private int recLen = 120;
	/**
	 * mIsOrgRegister 默认为true，服务端返回201时为false，改走新注册流程
	 */
	private boolean mIsOrgRegister = true;
	
	/**
	 * mIsGained 默认false，点击获取验证码后变为true
	 */
	private boolean mIsGained = false;

	/**
	 * Each message 1 decrements recLen, updates the label and schedules the next tick one second
	 * later. Starting from 120, the label reads 119s down to 1s; at 0 it restores the default text
	 * and re-enables the button. Restoring that exact text matters because isCanGetCode compares
	 * the label against R.string.str_get_registcode.
	 */
	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				recLen--;
				mBtnCode.setText("重新获取(" + recLen + "s)");
				if (recLen > 0) {
					Message message = handler.obtainMessage(1);
					handler.sendMessageDelayed(message, 1000);
				} else {
					recLen = 120;
					mBtnCode.setText(R.string.str_get_registcode);
					mBtnCode.setEnabled(true);
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Read once when the field is initialised; "1" under publicCCP in appId.xml selects the plain
	 * success message in registerUserNew.
	 */
	private boolean isThePublic = "1".equals(AppSystem.getInstance().readXMLFromAssets("appId.xml", "publicCCP"));

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		excutor = ConcurrenceExcutor.getInstance();
		initView();
		initData();
	}

	// init view
	private void initView() {
		mEtPhone = (EditText) findViewById(R.id.et_phone);
		mEtCptcha = (EditText) findViewById(R.id.et_captcha);
		mCaptcha = (CaptchaView) findViewById(R.id.v_captcha);
		mEtCode = (EditText) findViewById(R.id.et_code);
		mEtPassword = (EditText) findViewById(R.id.et_password);
		mBtnCode = (Button) findViewById(R.id.btn_code);
		mBtnRegister = (Button) findViewById(R.id.btn_register);
		mTvLogin = (TextView) findViewById(R.id.tv_login);
		mIsAgree = (CheckBox) findViewById(R.id.chb_read);

		mVDeclare = findViewById(R.id.layout_declare);
		mTvDeclare = (TextView) findViewById(R.id.tv_content);
		mShowDeclare = (TextView) findViewById(R.id.tv_use_read);
		mBtnClose = (Button) findViewById(R.id.btn_close);

		// Underlines from the first "使用协议" through the end of the label. The label text must
		// contain that phrase, because indexOf returns -1 otherwise and setSpan does not accept a
		// negative start.
		String declare = mShowDeclare.getText().toString();
		SpannableString spannableString = new SpannableString(declare);
		UnderlineSpan span = new UnderlineSpan();
		int start = spannableString.toString().indexOf("使用协议");
		int end = spannableString.toString().length();
		spannableString.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mShowDeclare.setText(spannableString);

		mBtnClose.setVisibility(View.VISIBLE);
		mBtnClose.setOnClickListener(this);
		mShowDeclare.setOnClickListener(this);
		mBtnCode.setOnClickListener(this);
		mBtnRegister.setOnClickListener(this);
		mTvLogin.setOnClickListener(this);
		mIsAgree.setOnCheckedChangeListener(this);

		initProgressDialog();
		
		// The second call replaces the first, so the field ends up with the plain number input
		// type.
		mEtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
		mEtPhone.setInputType(InputType.TYPE_CLASS_NUMBER);

		// editText addTextChangedListener
		mEtPhone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A phone change can affect both buttons; the code and password watchers below
				// only re-check the register button.
				isCanGetCode();
				IsCanRegister();
			}
		});
		mEtCptcha.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				isCanGetCode();
				IsCanRegister();
			}
		});
		mEtCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				IsCanRegister();
			}
		});

		mEtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				IsCanRegister();
			}
		});

		mEtPassword
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard Done action hides the IME and submits only when the
						// IsCanRegister conditions hold. Returning true consumes the action; false
						// lets default handling run.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							// 隐藏软键盘
							InputMethodManager imm = (InputMethodManager) v
									.getContext().getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(),
									0);

							if (mEtPhone.getText().toString().trim().length() == 11
									&& mEtCode.getText().toString().trim()
											.length() != 0
									&& mEtPassword.getText().toString().trim()
											.length() > 5
									&& mEtCptcha.getText().toString().trim()
											.length() > 3 && mIsAgree.isChecked()) {
								startRegiester();
								return true;
							} else {
								showToast("您输入的信息不正确");
							}

						}
						return false;

					}
				});
	}

	/**
	 * One dialog serves both code requests and registration, and its message is reset before each
	 * show. Outside touches do not dismiss it, but back cancels it, which triggers cancelTask.
	 */
	private void initProgressDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(getString(R.string.str_is_access_to_invite_code));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						cancelTask();
					}
				});
	}

	/**
	 * If opening the asset fails, inputStream stays null and is still handed to readTextFile; the
	 * panel text is set only when content comes back non-null.
	 */
	private void initData() {
		AssetManager assetManager = getAssets();
		InputStream inputStream = null;
		try {
			inputStream = assetManager.open("protectPrivacyDeclare.txt");
		} catch (IOException e) {
			e.printStackTrace();
		}
		String content = StringUtils.readTextFile(inputStream);
		if (content != null) {
			mTvDeclare.setText(content);
		}
	}

	/**
	 * get auth code
	 */
	private void getAuthCode() {
		// Validates the phone number, then requests an SMS code with the typed picture code and
		// the captcha cookies.
		mPhoneValue = mEtPhone.getText().toString().trim();
		// Requires 11 digits with an allowed prefix: "13812345678" matches (13[0-9] takes "138",
		// \d{8} takes the rest), while "12012345678" fails because 12 is not listed.
		String check = "^((13[0-9])|(15[0-9])|(18[0,0-9])|(14[0,5-9])|(17[0,5-9]))\\d{8}$";
		// isConform writes its result to the shared isMatched field, so that field must be read
		// right after this call.
		isConform(mPhoneValue, check);
		if (isMatched) {
			mProgressDialog.setMessage(getString(R.string.str_is_access_to_invite_code));
			mProgressDialog.show();

			ChangeAccountAuthCodeNewDTO accountdto = new ChangeAccountAuthCodeNewDTO();
			accountdto.setGenAuthCodeType(0);
			accountdto.setNewAccount(mPhoneValue);
			accountdto.setPicAuthCode(mEtCptcha.getText().toString().trim());

			SecurityCodeReqestDTO reqDto = new SecurityCodeReqestDTO();
			reqDto.setChangeAccountDTO(accountdto);
			
			Header[] head = mCaptcha.getResCookie();
			String iwCode = AppSystem.getInstance().readXMLFromAssets("appId.xml", "IweAccount");
			auchCodeTask = new AuthCodeTask(mContext, accountdto, iwCode, head,
					new resultCallBack<Object>() {
						@Override
						public void success(Object result) {
							mProgressDialog.dismiss();
							// The status comes back as a string. "200" means sent; "400" sends the
							// user to login as an existing account; "201" switches to the new
							// registration flow; anything else reloads the picture.
							if (result.equals("200")) {
								mBtnCode.setEnabled(false);
								showToast(R.string.str_toast_mes_send_check_out);
								Message msg = new Message();
								msg.what = 1;
								// Only msg.what is used; sendEmptyMessage(1) runs the first tick
								// at once, so the label shows 119s immediately.
								handler.sendEmptyMessage(msg.what);
							} else if(result.equals("400")){
								showToast(R.string.str_toast_old_user_login);

								LoginActivity.startLogin(mContext);
								finish();
							} else if(result.equals("201")){
								mIsOrgRegister = false;
								// The dialog is still showing here and is dismissed by
								// getSecurityCode's callbacks. mIsOrgRegister stays false for the
								// rest of this activity, so startRegiester will use
								// registerUserNew.
								getSecurityCode(mPhoneValue);
								
							}else {
								mCaptcha.getCaptchaPic();
								showToast(R.string.str_toast_failed_to_get_verification_code);
							}
						}

						// A single-argument failure is treated as a wrong picture code: the
						// captcha field is cleared and a new image is fetched.
						@Override
						public void failed(String errMsg) {
							mProgressDialog.dismiss();
							showToast("图形验证码不正确");
							mEtCptcha.setText("");
							mCaptcha.getCaptchaPic();
						}
						@Override
						public void failed(String errMsg, String statusCode) {
							mProgressDialog.dismiss();
							
						}

					});
			excutor.appendTask(auchCodeTask);
		} else {
			showToast(R.string.str_toast_phone_number_is_invalid);
		}

	}

	/**
	 * Second-step code request for the new flow. It builds the same account DTO but wraps it in
	 * SecurityCodeReqestDTO for GetCaptchaTask, whereas AuthCodeTask receives the account DTO
	 * directly. On success it starts the same countdown as the "200" branch.
	 */
	private void getSecurityCode(String value) {

		ChangeAccountAuthCodeNewDTO accountdto = new ChangeAccountAuthCodeNewDTO();
		accountdto.setGenAuthCodeType(0);
		accountdto.setNewAccount(value);
		accountdto.setPicAuthCode(mEtCptcha.getText().toString().trim());

		SecurityCodeReqestDTO reqDto = new SecurityCodeReqestDTO();
		reqDto.setChangeAccountDTO(accountdto);
		Header[] head = mCaptcha.getResCookie();
	
		GetCaptchaTask task = new GetCaptchaTask(head,mContext, reqDto, new resultCallBack<String>() {

			@Override
			public void success(String result) {
				mProgressDialog.dismiss();
				mBtnCode.setEnabled(false);
				showToast(R.string.str_toast_mes_send_check_out);
				Message msg = new Message();
				msg.what = 1;
				handler.sendEmptyMessage(msg.what);
			}

			@Override
			public void failed(String errMsg,String statusCode) {
				mProgressDialog.dismiss();
				showToast(errMsg);
				mCaptcha.getCaptchaPic();
				
			}
			@Override
			public void failed(String errMsg) {
				mProgressDialog.dismiss();
				showToast("图形验证码不正确");
				mEtCptcha.setText("");
				mCaptcha.getCaptchaPic();
				
			}
		});
		excutor.appendTask(task);

	
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnCode) {
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
			} else {
				
				// Set before getAuthCode runs, whether or not the phone passes validation or the
				// request succeeds; it only records that the button was pressed with a network
				// available.
				mIsGained = true;
				getAuthCode();
			}
		} else if (v == mBtnRegister) {
			startRegiester();
		} else if (v == mTvLogin) {
			LoginActivity.startLogin(mContext);
			finish();
		} else if (v == mShowDeclare) {
			// Hides the keyboard first so it does not cover the expanding panel.
			SoftInputUtils.hideSoftInputMethod(mContext);
			setDeclare(mVDeclare, true);
		} else if (v == mBtnClose) {
			setDeclare(mVDeclare, false);
		}
	}

	private void startRegiester() {
		// Allows only letters, digits, underscore and CJK unified ideographs (U+4E00 to U+9FA5).
		// For example, "abc_123" passes and "abc-123" fails. The length of at least 6 is enforced
		// separately by IsCanRegister.
		String check = "^[a-zA-Z0-9_\u4E00-\u9FA5]+$";
		isConform(mEtPassword.getText().toString().trim(), check);
		if (isMatched) {
			if (!NetUtils.isNetworkConnected(mContext)) {
				showToast(R.string.str_no_network);
			} else {
				if(mIsGained){
					if(mIsOrgRegister){
						registerUser();
					}else {
						registerUserNew();
					}
				}else {
					showToast("请获取验证码");
				}

			}
		} else {
			showToast("密码格式不正确");
		}

	}

	/**
	 * Original flow: sends account, SMS code, password and the IweAccount value from appId.xml.
	 * The result is cast to RegReturnInfoDTO; on success it goes to login, otherwise it shows the
	 * returned message.
	 */
	private void registerUser() {
		String phone = mEtPhone.getText().toString().trim();
		String code = mEtCode.getText().toString().trim();
		 String password = mEtPassword.getText().toString().trim();

		String iwCode = AppSystem.getInstance().readXMLFromAssets("appId.xml", "IweAccount");

		PreUserRegDTO regUserDTO = new PreUserRegDTO();
		regUserDTO.setAccount(phone);
		regUserDTO.setAuthCode(code);
		regUserDTO.setPassword(password);
		regUserDTO.setIWeCode(iwCode);

		mProgressDialog.setMessage(getString(R.string.str_registering));
		mProgressDialog.show();

		registerTask = new RegisterTask(mContext, regUserDTO,
				new resultCallBack<Object>() {

					@Override
					public void success(Object result) {
						mProgressDialog.dismiss();
						RegReturnInfoDTO reultInfo = (RegReturnInfoDTO) result;
						if (reultInfo.isIsSuccess()) {
							mProgressDialog.dismiss();
							showToast("加入组织成功");
							LoginActivity.startLogin(mContext);
							finish();
						} else {
							showToast(reultInfo.getMessage().toString());
						}
					}

					@Override
					public void failed(String errMsg) {
						mProgressDialog.dismiss();
						mCaptcha.getCaptchaPic();
						showToast(errMsg);
					}
					@Override
					public void failed(String errMsg, String statusCode) {
						mProgressDialog.dismiss();
						mCaptcha.getCaptchaPic();
						
					}
				});
		excutor.appendTask(registerTask);
	}

	/**
	 * New flow: the user name is the phone number, the id is the last logged-in user id from
	 * ILoginService, and accountType is 0. Any success goes to login, with the toast chosen by
	 * isThePublic.
	 */
	private void registerUserNew() {
		String phone = mEtPhone.getText().toString().trim();
		String code = mEtCode.getText().toString().trim();
		String password = mEtPassword.getText().toString().trim();

		UserDTO userInfo = new UserDTO();
		userInfo.setName(phone);
		userInfo.setId(ILoginService.getIntance().getLastUserId());
		userInfo.setPassword(password);
		userInfo.setAccountType(0);
		
		RegisterReqestDTO reqDto = new RegisterReqestDTO();
		reqDto.setAuthCode(code);
		reqDto.setUserInfoDTO(userInfo);


		mProgressDialog.setMessage(getString(R.string.str_registering));
		mProgressDialog.show();

		RegisterNewTask registerTask = new RegisterNewTask(mContext,reqDto,new resultCallBack<String>() {

				@Override
				public void success(String result) {
					mProgressDialog.dismiss();
					
					if(isThePublic){
						showToast("注册成功");
					}else{
						showToast("您不是该组织的邀请用户，请获得邀请后登录");
					}

					LoginActivity.startLogin(mContext);
					finish();
				}

				@Override
				public void failed(String errMsg,String statusCode) {
					mProgressDialog.dismiss();
					mCaptcha.getCaptchaPic();
					if (!TextUtils.isEmpty(errMsg)) {
						// For the two "not a member" messages, "注册失败" is toasted first and then
						// errMsg is toasted after it.
						if("您不是该组织的用户".equals(errMsg) || "您不是该组织用户".equals(errMsg)){
							showToast("注册失败");
						}
						showToast(errMsg);
					} else {
						showToast("注册失败");
					}
				}

				@Override
				public void failed(String errMsg) {
					mProgressDialog.dismiss();
					mCaptcha.getCaptchaPic();
					if (!TextUtils.isEmpty(errMsg)) {
						if("您不是该组织的用户".equals(errMsg) || "您不是该组织用户".equals(errMsg)){
							showToast("注册失败");
						}
						showToast(errMsg);
					} else {
						showToast("注册失败");
					}
					
				}
			});

		excutor.appendTask(registerTask);
	}

	/**
	 * Enables register only when the phone has exactly 11 characters, the SMS code is non-empty,
	 * the password has at least 6 characters, the picture code has at least 4, and the agreement
	 * is checked. Only lengths are checked here; the patterns are checked on submit.
	 */
	private void IsCanRegister() {
		if (mEtPhone.getText().toString().trim().length() == 11
				&& mEtCode.getText().toString().trim().length() != 0
				&& mEtPassword.getText().toString().trim().length() > 5
				&& mEtCptcha.getText().toString().trim().length() > 3 && mIsAgree.isChecked()) {
			mBtnRegister.setEnabled(true);
		} else {
			mBtnRegister.setEnabled(false);
		}
	}

	private void isCanGetCode() {
		// While the countdown label shows "重新获取(Ns)", the text comparison fails, so the button
		// stays disabled even when both fields are valid.
		if (mEtPhone.getText().toString().trim().length() == 11 && mEtCptcha.getText().toString().trim().length() > 3
				&& mBtnCode.getText().toString().equals(getString(R.string.str_get_registcode))) {
			mBtnCode.setEnabled(true);
		} else {
			mBtnCode.setEnabled(false);
		}
	}
	
	/**
	 * 展开动画
	 * 
	 * @param view
	 * @param isVisbled
	 */
	public static void setDeclare(View view, boolean isVisbled) {
		// The default animation shrinks the view from full size to zero around its centre; showing
		// replaces it with a grow from zero. Visibility changes at once, so a hidden panel becomes
		// GONE immediately and the 500 ms animation runs on the view as it disappears.
		Animation animation = new ScaleAnimation(1.0f, 0, 1.0f, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		if (isVisbled) {
			animation = new ScaleAnimation(0, 1.0f, 0, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
		animation.setDuration(500);
		view.setAnimation(animation);
	}

	private void isConform(String value, String check) {
		// The pattern is compiled on every call, and matches() requires the whole string to fit.
		Pattern regex = Pattern.compile(check);
		Matcher matcher = regex.matcher(value);
		isMatched = matcher.matches();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home finishes the activity; true is returned for every item, so all selections count as
		// handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels pending tasks so their callbacks do not act on a destroyed screen.
		cancelTask();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		IsCanRegister();
	}
	
	@Override
	public void onBackPressed(){
		// Back closes an open agreement panel first; only otherwise does it leave the screen.
		if(mVDeclare.getVisibility() == View.VISIBLE){
			setDeclare(mVDeclare, false);
		}else{
			super.onBackPressed();
		}
	}

	private void cancelTask() {
		// The null checks cover tasks that were never created, for example when no code was ever
		// requested.
		if (auchCodeTask != null) {
			auchCodeTask.cancelTask();
		}
		if (registerTask != null) {
			registerTask.cancelTask();
		}
	}
}
