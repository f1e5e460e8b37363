/*
 * Takes the application from the "applyDto" extra and reads the typed password when the button is
 * pressed. It then posts both with the wallet user's id through GoldService.submitApplyWithdraw on
 * a task.
 */
package com.pelmedor.gold.cash;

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
 * Submits the cash application with the transaction password; the server records it.
 */
public class submitApplyActivity extends BaseActivity {
	private ApplyWithdrawDTO applyDto;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_submit_apply);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.applay_cash);
		applyDto = (ApplyWithdrawDTO) getIntent().getSerializableExtra("applyDto");
	}

	public void nextStep(View view) {
		// Read as typed, without trimming; GoldService sends it as the code field.
		final String pwd = ((EditText) findViewById(R.id.et_pwd)).getText().toString();
		excuteTask(new BaseTask() {
			@Override
			public void doTask() throws JHException {
				new GoldService().submitApplyWithdraw(GoldMainActivity.userId, applyDto, pwd);
			}

			@Override
			public void success() {
				BaseToastV.getInstance(submitApplyActivity.this).showToastShort(getString(R.string.gold_apply_done));
				// On success the screen closes after the toast. On failure it stays open, so the
				// password can be typed again.
				finish();
			}

			@Override
			public void fail(String errorMessage) {
				BaseToastV.getInstance(submitApplyActivity.this).showToastShort(errorMessage);
			}
		});
	}

	public void onBack(View v) {
		finish();
	}
}
