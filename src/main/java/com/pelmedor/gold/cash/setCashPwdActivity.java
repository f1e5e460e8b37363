/*
 * The application arrives in the "applyDto" extra and is passed on unchanged. The password goes to
 * the server through GoldService.setTransCode for the static wallet user. Only after the server
 * accepts it does the screen open submitApplyActivity and close itself.
 */
package com.pelmedor.gold.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.service.GoldService;

/**
 * Sets the transaction password (6 digits, typed twice), then goes on to submit the application.
 */
public class setCashPwdActivity extends BaseActivity {
	private ApplyWithdrawDTO applyDto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_cash_pwd);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.gold_set_pwd);
		applyDto = (ApplyWithdrawDTO) getIntent().getSerializableExtra("applyDto");
	}

	public void nextStep(View view) {
		final String pwd = ((EditText) findViewById(R.id.et_pwd)).getText().toString();
		String again = ((EditText) findViewById(R.id.et_pwd_again)).getText().toString();
		// The input is not trimmed. "123456" passes, while "12345", "12a456" or a trailing space
		// fails, and so does any mismatch between the two fields.
		if (!pwd.matches("\\d{6}") || !pwd.equals(again)) {
			BaseToastV.getInstance(this).showToastShort(getString(R.string.gold_pwd_rule));
			return;
		}
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				new GoldService().setTransCode(GoldMainActivity.userId, pwd);
			}

			@Override
			public void success() {
				// Finishing here keeps this screen off the back stack once the password is saved.
				Intent i = new Intent(setCashPwdActivity.this, submitApplyActivity.class);
				i.putExtra("applyDto", applyDto);
				startActivity(i);
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				// On failure the screen stays open and shows the message, so the user can try
				// again.
				BaseToastV.getInstance(setCashPwdActivity.this).showToastShort(errorMessage);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}
}
