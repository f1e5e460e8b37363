/*
 * Shows the login form, checks the two fields locally and runs ILoginService.login as a
 * ConcurrenceExcutor task. Components are notified and the screen finishes only when the task
 * completes with no refusal. The other buttons open the two registration screens or a dialog that
 * queues an EmailFindPasswordTask for the address entered. Each answer is shown as a toast.
 */
package com.jh.common.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.ccp.activity.CodeRegisterActivity;
import com.jh.ccp.activity.RegisterActivity;
import com.jh.ccp.dao.task.EmailFindPasswordTask;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.common.regisiter.callback.resultCallBack;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;

/**
 * The login screen: signs the account in through ILoginService, then tells the components and
 * closes. It also leads to registration and to the reset of a forgotten password by e-mail.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mAccount;
	private EditText mPassword;

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, as Android requires when an
	 * activity is started from, for example, the application context.
	 */
	public static void startLogin(Context context) {
		Intent intent = new Intent(context, LoginActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mAccount = (EditText) findViewById(R.id.login_account);
		mPassword = (EditText) findViewById(R.id.login_password);
		// Prefills the account that the last successful login saved through SharedPreferencesUtil;
		// the password field is left empty.
		mAccount.setText(SharedPreferencesUtil.getInstance().getAccount());
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_register).setOnClickListener(this);
		findViewById(R.id.login_code_register).setOnClickListener(this);
		findViewById(R.id.login_forget).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			login();
		} else if (v.getId() == R.id.login_register) {
			startActivity(new Intent(this, RegisterActivity.class));
		} else if (v.getId() == R.id.login_code_register) {
			startActivity(new Intent(this, CodeRegisterActivity.class));
		} else if (v.getId() == R.id.login_forget) {
			askMail();
		}
	}

	/**
	 * Asks for the account's e-mail and has the service send the reset mail there.
	 */
	private void askMail() {
		final EditText mail = new EditText(this);
		mail.setHint(R.string.login_forget_hint);
		new AlertDialog.Builder(this).setTitle(R.string.login_forget).setView(mail)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String account = mail.getText().toString().trim();
						// An empty address reuses the hint text as the warning, and no task is
						// queued.
						if (TextUtils.isEmpty(account)) {
							toast(getString(R.string.login_forget_hint));
							return;
						}
						ConcurrenceExcutor.getInstance().addTask(new EmailFindPasswordTask(account,
								new resultCallBack<Object>() {
									@Override
									public void success(Object result) {
										// The result is cast to ReturnInfoExt: success shows the
										// sent text, a null result shows the generic failure, and
										// anything else shows the server's message.
										ReturnInfoExt info = (ReturnInfoExt) result;
										toast(info != null && info.isIsSuccess() ? getString(R.string.login_forget_sent)
												: info == null ? getString(R.string.str_toast_login_fail) : info.getMessage());
									}

									@Override
									public void failed(String errMsg) {
										toast(getString(R.string.str_toast_login_fail));
									}
								}));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void login() {
		// Both fields are trimmed, so spaces around the password are dropped before it is sent and
		// saved.
		final String account = mAccount.getText().toString().trim();
		final String password = mPassword.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			toast(getString(R.string.login_empty_account));
			return;
		}
		if (TextUtils.isEmpty(password)) {
			toast(getString(R.string.login_empty_password));
			return;
		}
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			// Set in doTask and read in success afterwards: null means logged in, and a string is
			// the server's refusal.
			private String refusal;

			@Override
			public void doTask() throws JHException {
				refusal = ILoginService.getIntance().login(LoginActivity.this, account, password);
			}

			@Override
			public void success() {
				// Only a null refusal counts as logged in; an empty refusal falls back to the
				// generic failure text.
				if (refusal == null) {
					ILoginService.getIntance().notifyLogin(getApplicationContext());
					finish();
				} else {
					toast(TextUtils.isEmpty(refusal) ? getString(R.string.str_toast_login_fail) : refusal);
				}
			}

			@Override
			public void fail(String errorMessage) {
				toast(getString(R.string.str_toast_login_fail));
			}
		});
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
