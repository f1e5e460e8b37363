/*
 * Shows a confirmation screen for a cash withdrawal, filled from the ApplyWithdrawDTO and
 * AccountDTO passed in the "applyDto" and "accountDto" extras. Pressing next starts a loading
 * animation and runs a background task that asks GoldService whether GoldMainActivity.userId
 * already has a transaction code. On success it opens submitApplyActivity when a code exists and
 * setCashPwdActivity otherwise, forwarding applyDto. onCreate reads fields of both DTOs directly,
 * so the caller must supply both extras.
 */
package com.pelmedor.gold.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.AnimationUtil;

public class ApplyCashActivityNew extends BaseCollectActivity {

	private TextView tv_money_amont; // 抵用现金数额
	private TextView tv_gold_amont; // 花费金币数额
	private TextView tv_contact; // 联系人
	private TextView tv_telephone; // 电话
	private LinearLayout ll_bank_acnt;// 银行账户layout
	private TextView tv_bankname; // 银行账号名称
	private TextView tv_bank_acnt; // 银行账号（尾号）
	private TextView tv_uesrname; // 银行用户名
	private TextView tv_alipay_acnt; // 支付宝账号

	/**
	 * Read from the intent in onCreate, shown on screen, and forwarded to the next screen.
	 */
	private ApplyWithdrawDTO applyDto;
	/**
	 * Used only to fill in the bank name and tail-number fields.
	 */
	private AccountDTO accountDto;

	private GoldService goldService;
	private AnimationUtil animationUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_cash_new);
		goldService = new GoldService();
		((TextView) (findViewById(R.id.tv_title))).setText(R.string.applay_cash);
		// These keys must match the ones the starting screen used with putExtra.
		applyDto = (ApplyWithdrawDTO) getIntent().getSerializableExtra("applyDto");
		accountDto = (AccountDTO) getIntent().getSerializableExtra("accountDto");
		tv_money_amont = (TextView) findViewById(R.id.tv_money_amont);
		tv_gold_amont = (TextView) findViewById(R.id.tv_gold_amont);
		tv_contact = (TextView) findViewById(R.id.tv_contact_name);
		tv_telephone = (TextView) findViewById(R.id.tv_telephone);
		ll_bank_acnt = (LinearLayout) findViewById(R.id.ll_bank_cnt);
		tv_bankname = (TextView) findViewById(R.id.tv_bank_name);
		tv_bank_acnt = (TextView) findViewById(R.id.tv_bank_acnt);
		tv_uesrname = (TextView) findViewById(R.id.tv_acnt_username);
		tv_alipay_acnt = (TextView) findViewById(R.id.tv_alipay_acnt);
		// Tied to the iv_loading view; started in nextStep and stopped in both success and fail.
		animationUtil = new AnimationUtil(this, findViewById(R.id.iv_loading));
		// Shows the gold amount divided by 1000; for example, 5000 takes the first branch and 2500
		// takes the second, giving 2.5.
		tv_money_amont.setText(applyDto.getGold() % 1000 == 0 ? applyDto.getGold() / 1000 + ""
				: applyDto.getGold() / 1000.0 + "");
		tv_gold_amont.setText(applyDto.getGold() + "");
		tv_contact.setText(applyDto.getDrawer());
		tv_telephone.setText(applyDto.getPhone());
		// Splits M_Item2 on the tail-number marker: the text before it becomes the bank name, and
		// the text after it, with the marker added back, becomes the account field, so
		// "Name尾号1234" gives "Name" and "尾号1234".
		tv_bankname.setText(accountDto.getM_Item2().split("尾号")[0]);
		tv_bank_acnt.setText("尾号" + accountDto.getM_Item2().split("尾号")[1]);
		// The account user name shows the drawer from applyDto, not a field from accountDto.
		tv_uesrname.setText(applyDto.getDrawer());
	}

	/**
	 * 下一步
	 * 
	 * @param view
	 */
	public void nextStep(View view) {
		animationUtil.startAnimation();
		// The animation is started before the task runs, so it spins until success or fail stops
		// it.
		excuteTask(new CodeCheckTask());
	}

	public void onBack(View v) {
		finish();
	}

	private class CodeCheckTask extends BaseTask {

		private boolean isHas;

		@Override
		public void doTask() throws JHException {
			try {
				// Stores the answer in isHas for success() to read; any exception is rewrapped as
				// JHException so the task reports failure.
				isHas = goldService.isHasTransCode(GoldMainActivity.userId);
			} catch (Exception e) {
				e.printStackTrace();
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			// Only stops the animation; no message is shown and the screen stays open.
			animationUtil.stopAnimation();
		}

		@Override
		public void success() {
			animationUtil.stopAnimation();
			// 跳转到相应界面
			startNewActivity(isHas ? submitApplyActivity.class : setCashPwdActivity.class);
		}

		/**
		 * Forwards only applyDto to the next screen; accountDto is not passed on.
		 */
		private void startNewActivity(Class<?> class1) {
			Intent i = new Intent(ApplyCashActivityNew.this, class1);
			i.putExtra("applyDto", applyDto);
			ApplyCashActivityNew.this.startActivity(i);
		}

	}
}
