/*
 * Fills a radio group from the accounts in the "bankinfo" extra, keeping a parallel list so a
 * button's position picks its account. Binding another account goes through
 * BundBankAccountActivity for a result, and the returned account joins the list already checked.
 * nextStep checks the inputs, builds an ApplyWithdrawDTO from them and the chosen account, and
 * hands both to ApplyCashActivityNew.
 */
package com.pelmedor.gold.cash;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseToastV;
import com.pelmedor.commonlib.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the account to draw cash to (or binds another one) and takes the gold to turn into cash and a
 * phone; next opens the confirmation page.
 */
public class AcountSelectActivityNew extends BaseActivity {
	/**
	 * The request code passed when the bind screen is launched for a result.
	 */
	private static final int REQUEST_ADD_ACCOUNT = 1;

	/**
	 * Kept in the same order as the radio buttons in group, so index i here matches the i-th child
	 * there.
	 */
	private final List<AccountDTO> accounts = new ArrayList<AccountDTO>();
	private RadioGroup group;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_select);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.gold_select_account);
		group = (RadioGroup) findViewById(R.id.rg_accounts);
		AccountsListInfoDTO info = (AccountsListInfoDTO) getIntent().getSerializableExtra("bankinfo");
		if (info != null && info.getData() != null) {
			for (AccountDTO account : info.getData()) {
				addAccount(account);
			}
		}
	}

	private void addAccount(AccountDTO account) {
		RadioButton button = new RadioButton(this);
		// RadioGroup needs a unique id on each button to check it and to report which one is
		// checked.
		button.setId(View.generateViewId());
		button.setText(account.getM_Item2() + "  " + account.getM_Item3());
		group.addView(button);
		accounts.add(account);
		// Each added button becomes the checked one, so after loading, the last account is
		// preselected.
		group.check(button.getId());
	}

	public void addAccount(View view) {
		Intent intent = new Intent(this, BundBankAccountActivity.class);
		// Opened with "fromselect" set to true, so the bind screen can tell it was opened from
		// this picker.
		intent.putExtra("fromselect", true);
		startActivityForResult(intent, REQUEST_ADD_ACCOUNT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 403 && data != null) {
			// Goes through addAccount(AccountDTO), so the returned account is appended to both
			// lists and becomes the checked button.
			addAccount((AccountDTO) data.getSerializableExtra("addaccount"));
		}
	}

	public void nextStep(View view) {
		// With nothing checked, the id is -1, findViewById returns null, and indexOfChild returns
		// -1.
		int checked = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
		String gold = ((EditText) findViewById(R.id.et_gold)).getText().toString().trim();
		String phone = ((EditText) findViewById(R.id.et_phone)).getText().toString().trim();
		// isDigitsOnly accepts the empty string, so isEmpty is the check that rejects a blank gold
		// field. "12a" fails the digits check, and "  12 " passes as "12" after trimming.
		if (checked < 0 || !TextUtils.isDigitsOnly(gold) || TextUtils.isEmpty(gold) || TextUtils.isEmpty(phone)) {
			BaseToastV.getInstance(this).showToastShort(getString(R.string.gold_apply_incomplete));
			return;
		}
		// checked is the button's position, which is the same as the account's index in accounts.
		AccountDTO account = accounts.get(checked);
		ApplyWithdrawDTO apply = new ApplyWithdrawDTO();
		apply.setGold(Long.parseLong(gold));
		apply.setDrawer(account.getM_Item3());
		apply.setPhone(phone);
		apply.setAccountId(account.getM_Item1());
		Intent intent = new Intent(this, ApplyCashActivityNew.class);
		intent.putExtra("applyDto", apply);
		intent.putExtra("accountDto", account);
		startActivity(intent);
	}

	public void onBack(View v) {
		finish();
	}
}
