/*
 * Collects a bank name, holder name, account number and account type (personal or company) to bind
 * a new bank account. nextStep requires all three texts to be non-empty and the number, with
 * spaces removed, to be 12 to 19 characters long. It then builds an AddAccountDTO and runs
 * CashTaskManager's BundBankAccountTask behind a progress view. On success, when started with
 * "fromselect" true, it returns the new AccountDTO as result 403 under "addaccount"; otherwise it
 * opens AcountSelectActivityNew with a one-item list. It finishes in both cases, and on failure it
 * shows a toast and stays open.
 */
package com.pelmedor.gold.cash;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.app.util.BaseToastV;
import com.jh.common.collect.BaseCollectActivity;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.util.ViewUtil;

import java.util.ArrayList;

/**
 * 绑定银行账户
 */
public class BundBankAccountActivity extends BaseCollectActivity implements View.OnClickListener {
	/**
	 * Set to this in onCreate and used for toasts, the progress view and the task manager.
	 */
	private Context context;
	private EditText bankName;
	private EditText userName;
	private EditText bankNumber;
	private TextView personBank;
	private TextView comBank;
	private ImageView personLine;
	private ImageView comLine;

	/**
	 * Stays 0 until the company tab is tapped; onClick switches it between 0 and 3, and nextStep
	 * copies it into the DTO.
	 */
	private int type = 0;
	// 0代表个人，3代表企业
	private boolean isFromSelect = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The feature must be requested before setContentView, because Android rejects window
		// features once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 取消标题
		setContentView(R.layout.activity_bund_bank);
		context = this;
		((TextView) (findViewById(R.id.tv_title))).setText("添加账号");
		initView();

		Intent intent = getIntent();
		// Without an intent or without the extra, isFromSelect stays false and a successful save
		// opens the select screen.
		if (intent != null) {
			isFromSelect = intent.getBooleanExtra("fromselect", false);
		}
	}

	private void initView() {
		bankName = (EditText) findViewById(R.id.bund_et_enter_gold_bankname);
		userName = (EditText) findViewById(R.id.bund_et_enter_gold_username);
		bankNumber = (EditText) findViewById(R.id.bund_et_enter_gold_number);

		personBank = (TextView) findViewById(R.id.bund_tv_person_bank);
		comBank = (TextView) findViewById(R.id.bund_tv_com_bank);

		personLine = (ImageView) findViewById(R.id.bund_iv_person_bank_line);
		comLine = (ImageView) findViewById(R.id.bund_iv_com_bank_line);

		personBank.setOnClickListener(this);
		comBank.setOnClickListener(this);
		// Registers spacing on the number field with ' ' and 4; nextStep strips spaces before
		// validating, so the display spaces never count toward the length.
		BankAccountManager.getInstance().setNumberAddSpaceL2R(bankNumber, ' ', 4, null);
	}

	public void onBack(View v) {
		finish();
	}

	// 下一步
	public void nextStep(View view) {
		String uName = userName.getText().toString().trim();
		String bName = bankName.getText().toString().trim();
		// For example, "1234 5678 9012 3456" is 19 characters as typed but 16 after the spaces are
		// removed.
		String bNumber = bankNumber.getText().toString().replace(" ", "").trim();
		if (!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(bName) && !TextUtils.isEmpty(bNumber)) {
			// Only the length is checked: 11 is rejected, 12 and 19 are accepted, and 20 is
			// rejected.
			if (bNumber.length() >= 12 && bNumber.length() <= 19) {
				// 账号12-19位
				AddAccountDTO dto = new AddAccountDTO();
				dto.setAcntName(uName);
				dto.setBank(bName);
				dto.setAcntNumber(bNumber);
				dto.setType(type);
				// The progress view is shown before the task runs and is dismissed first in the
				// callback, whatever the result code.
				ViewUtil.showProgressView(context, R.string.loading);
				CashTaskManager.getInstance(context).execBundAccountTask(
						CashTaskManager.getInstance(context).new BundBankAccountTask(dto, new CashTaskManager.IBundAccountCallBack() {
							@Override
							public void doTaskAddAccount(int code, AccountDTO dto) {

								ViewUtil.dimissProgressView(BundBankAccountActivity.this);
								// Only code 0 counts as success; any other code shows the failure
								// toast and keeps the form open.
								if (code == 0) {
									// 请求成功
									BaseToastV.getInstance(context).showToastShort("添加账户成功");
									// 跳转相应界面
									if (isFromSelect) {
										Intent intent = new Intent();
										intent.putExtra("addaccount", dto);
										// Hands the new account back to the caller with result
										// code 403.
										BundBankAccountActivity.this.setResult(403, intent);
										
									} else {
										// 设置给acntSelect界面
										AccountsListInfoDTO listinfo = new AccountsListInfoDTO();
										ArrayList<AccountDTO> info = new ArrayList<AccountDTO>();
										info.add(dto);
										listinfo.setData(info);

										// Wraps the single new account in an AccountsListInfoDTO
										// under the "bankinfo" key.
										Intent intent = new Intent(BundBankAccountActivity.this, AcountSelectActivityNew.class);
										intent.putExtra("bankinfo", listinfo);
										startActivity(intent);
									}
									// Runs on both success paths, so the form closes after a
									// successful save.
									BundBankAccountActivity.this.finish();
								} else {
									BaseToastV.getInstance(context).showToastShort("添加账户失败");
								}

							}
						}));
			} else {
				BaseToastV.getInstance(context).showToastShort("请输入12位到19位数字账号");
			}

		} else {
			// 用户信息没有填写完整
			BaseToastV.getInstance(context).showToastShort("请您先完善账户信息");
		}

	}

	@Override
	public void onClick(View v) {
		// Compares views by identity; clicking either tab sets type and shows only that tab's
		// underline.
		if (personBank == v) {
			// 设置银行账户类型为个人
			type = 0;
			personLine.setVisibility(View.VISIBLE);
			comLine.setVisibility(View.INVISIBLE);
		} else if (comBank == v) {
			// 设置银行账户类型为企业
			type = 3;
			personLine.setVisibility(View.INVISIBLE);
			comLine.setVisibility(View.VISIBLE);
		}
	}

}
