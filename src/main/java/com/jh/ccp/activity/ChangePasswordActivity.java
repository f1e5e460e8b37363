/*
 * Lets the signed-in user change their login password. Three input fields are watched so that the
 * action-bar confirm button is enabled only while each trimmed entry has a valid length. Pressing
 * that button or the keyboard Done key runs local checks against the saved password, then queues a
 * ChangePasswordTask on the shared ConcurrenceExcutor. A progress dialog covers the request, and
 * cancelling it cancels the task. The result callback either clears the saved password and offers
 * a logout, or shows a toast. mBtn is assigned only in onCreateOptionsMenu, yet the watchers and
 * cancelAllTask both use it.
 */
package com.jh.ccp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.CCPAppinit;
import com.jh.ccp.dao.task.ChangePasswordTask;
import com.jh.ccp.view.AlertView;
import com.jh.ccp.view.ClearEditText;
import com.jh.common.dialog.ProgressDialog;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.regisiter.callback.resultCallBack;
import com.pelmedor.commonlib.R;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
	private TextView mAccount;
	private ClearEditText mOldPassword;
	private ClearEditText mNewPassword;
	private ClearEditText mConfirmPassword;
	private ProgressDialog mProgressDialog;
	private AlertView alertView;
	private TextView mBtn;

	/**
	 * Shared singleton executor; changePassword appends each new task to it.
	 */
	private ConcurrenceExcutor excutor;
	/**
	 * Latest queued request, kept so cancelAllTask can cancel it; null until the first submission.
	 */
	private ChangePasswordTask changePasswordTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setTitle("修改登录密码");
		setContentView(R.layout.activity_change_password);
		excutor = ConcurrenceExcutor.getInstance();
		initView();
		initProgress();
	}
	
	private void initProgress() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("正在修改,请稍后...");
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The back key may dismiss the progress dialog but touching outside may not; cancelling
		// goes through the listener below, which stops the request and re-enables the button.
		mProgressDialog.setCancelable(true); 
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancelAllTask();
			}
		});
		
		// Single-button prompt used to report a successful change; its confirm listener is set in
		// changePassword when the success result arrives.
		alertView = new AlertView(mContext);
		alertView.setTitle(getString(R.string.str_prompt));
		alertView.setCanceledOnTouchOutside(true);
		alertView.setCancelable(false);
		alertView.hideCancel();
	}

	private void initView() {
		mAccount = (TextView) findViewById(R.id.tv_myaccount);
		// Shows the account saved at login; it is only displayed here, never edited.
		mAccount.setText(SharedPreferencesUtil.getInstance().getAccount());
		mOldPassword =  (ClearEditText) findViewById(R.id.et_old_password);
		mNewPassword =  (ClearEditText) findViewById(R.id.et_new_password);
		mConfirmPassword =  (ClearEditText) findViewById(R.id.et_confirm_password);
		mOldPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Every edit to any of the three fields re-evaluates whether the confirm button
				// may be enabled.
				IsCanRegister();
			}
		});
		mNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			  // Emptying the new password also wipes the confirmation, so a previously matching
			  // value cannot linger.
			  if(s.length() == 0){
			    mConfirmPassword.setText("");
			  }
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				IsCanRegister();
			}
			
		});
		mConfirmPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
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
		mConfirmPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {   
				boolean flag = false;
				// Only the Done action is handled; for other actions flag stays false so the
				// default editor behaviour runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

					// Same length window as IsCanRegister: old and confirm must be 6 to 15 trimmed
					// characters, new 6 to 11. For example, a 12-character new password fails here
					// and shows the generic message.
					if(mOldPassword.getText().toString().trim().length()>5
							&&mOldPassword.getText().toString().trim().length()<16&&mNewPassword.getText().toString().trim().length()>5&&
							mNewPassword.getText().toString().trim().length()<12&&mConfirmPassword.getText().toString().trim().length()>5
							&&mConfirmPassword.getText().toString().trim().length()<16){
						// Checks run in the same order as onClick: old password against the
						// locally saved one, then new equals confirm, then new differs from old.
						// The request is sent only when all three pass.
						if (!mOldPassword.getText().toString().trim().equals(SharedPreferencesUtil.getInstance().getPassword())){
							showToast("当前密码不正确");
						}else if (!mNewPassword.getText().toString().trim().equals(mConfirmPassword.getText().toString().trim())){
							showToast("两次输入密码不一致");
						}else if (mOldPassword.getText().toString().trim().equals(mNewPassword.getText().toString().trim())){
							showToast("新密码不能和旧密码一样");
						}else {
							mProgressDialog.show();
							changePassword();
						}
						// The action counts as consumed whenever the lengths are valid, even if
						// one of the checks above showed a toast.
						flag = true;
					}else{
						showToast("您输入的信息不正确");
					}
				} 
				return flag;
			}
		});
	}
	
	@Override
    public void onBackPressed() {
        // Cancels any pending request before the activity finishes.
        cancelAllTask();
        super.onBackPressed();
	}
	
	private void cancelAllTask() {
        if (changePasswordTask != null) {
            changePasswordTask.cancelTask();
        }
        mBtn.setEnabled(true);
    }
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first BACK event goes to onBackPressed; auto-repeated events from a held key
        // fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		// Normally reached once IsCanRegister has enabled the button, so the length rules hold;
		// the content checks mirror the keyboard Done path.
		if(!mOldPassword.getText().toString().trim().equals(SharedPreferencesUtil.getInstance().getPassword())){
			showToast("当前密码不正确");
		}else if(!mNewPassword.getText().toString().trim().equals(mConfirmPassword.getText().toString().trim())){
			showToast("两次输入密码不一致");
		}else if(mOldPassword.getText().toString().trim().equals(mNewPassword.getText().toString().trim())){
			showToast("新密码不能和旧密码一样");
		}else {
			mProgressDialog.show();
			changePassword();
		}
	}

	private void changePassword() {
        // All three values are sent trimmed, matching what the checks compared. The field is
        // replaced on each call, so cancelAllTask reaches only the latest task.
        changePasswordTask = new ChangePasswordTask(mContext, mOldPassword.getText().toString().trim(), 
                mNewPassword.getText().toString().trim(), 
                mConfirmPassword.getText().toString().trim(), new resultCallBack<Object>(){

            @Override
            public void success(Object result) {
                mProgressDialog.dismiss();
                // The result is compared with status strings: "200" means success, "300" means a
                // wrong old password, and anything else is a generic failure.
                if(result.equals("200")){
                    // Clears the stored password before the user is asked to log in again.
                    SharedPreferencesUtil.getInstance().savePassword("");
                    alertView.setContent("密码修改成功,请重新登录");
                    alertView.setOnConfirmListener(new DialogInterface.OnClickListener() {
                         
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming the success prompt logs the user out through CCPAppinit.
                            CCPAppinit.getInstance(ChangePasswordActivity.this).logOut(false, false);
                        }
                    });
                    alertView.show(); 
                }else if(result.equals("300")){
                    showToast("修改失败,旧密码有误");
                }else{
                    showToast("修改密码失败");
                }
               
            }

            @Override
            public void failed(String errMsg) {
                // Task failures dismiss the progress dialog and show the message as given.
                mProgressDialog.dismiss();
                showToast(errMsg);
            }

            @Override
            public void failed(String errMsg, String statusCode) {
                
            }
	        
	    });
	    excutor.appendTask(changePasswordTask);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_publish_notice, menu);
		LinearLayout ll = (LinearLayout) menu.findItem(R.id.menu_publish_notice).getActionView();
		mBtn = (TextView) ll.findViewById(R.id.menu_btn_send);
		mBtn.setText(getString(R.string.str_ok));
		// Starts disabled; IsCanRegister enables it once all three fields have valid lengths.
		mBtn.setEnabled(false);
		mBtn.setOnClickListener(this);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// The Up button finishes directly without going through cancelAllTask.
			finish();
		}
		return true;
	}
	
	/**
	 * Enables the confirm button only while the trimmed lengths are old 6–15, new 6–11 and confirm
	 * 6–15. For example, old 8, new 11, confirm 11 enables it, while new 12 disables it.
	 */
	private void IsCanRegister(){
		if(mOldPassword.getText().toString().trim().length()>5
				&& mOldPassword.getText().toString().trim().length()<16
				&& mNewPassword.getText().toString().trim().length()>5
				&& mNewPassword.getText().toString().trim().length()<12
				&& mConfirmPassword.getText().toString().trim().length()>5
				&& mConfirmPassword.getText().toString().trim().length()<16){
			mBtn.setEnabled(true);
		}else{
			mBtn.setEnabled(false);
		}
	}
}
