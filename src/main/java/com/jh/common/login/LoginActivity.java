package com.jh.common.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;

/**
 * The login screen: signs the account in through ILoginService, then tells the components and
 * closes.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
	private EditText mAccount;
	private EditText mPassword;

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
		mAccount.setText(SharedPreferencesUtil.getInstance().getAccount());
		findViewById(R.id.login_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.login_button) {
			login();
		}
	}

	private void login() {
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
			private String refusal;

			@Override
			public void doTask() throws JHException {
				refusal = ILoginService.getIntance().login(LoginActivity.this, account, password);
			}

			@Override
			public void success() {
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
