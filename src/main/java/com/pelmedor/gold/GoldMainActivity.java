/*
 * Opens the wallet after storing the last signed-in user in a static field that the other wallet
 * screens and tasks read. Each time the screen resumes, a task loads the gold balance and the
 * account list from GoldService, then fills the amount labels and rebuilds the account rows; a
 * failure only shows a toast. The loaded accounts are kept so that applyCash can pass them on to
 * the account picker.
 */
package com.pelmedor.gold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.pelmedor.commonlib.R;
import com.pelmedor.gold.cash.AccountDTO;
import com.pelmedor.gold.cash.AccountsListInfoDTO;
import com.pelmedor.gold.cash.AcountSelectActivityNew;
import com.pelmedor.gold.cash.BundBankAccountActivity;
import com.pelmedor.gold.service.GoldService;

import java.util.List;

/**
 * The wallet's home: the user's gold, its cash value (1000 gold make 1), the bound accounts, and the
 * rows that bind an account and apply for cash.
 */
public class GoldMainActivity extends BaseActivity {
	/** The wallet's user, set when the wallet opens. */
	public static String userId;

	/**
	 * Holds the last loaded balance and accounts. Both stay at 0 and null until a load succeeds,
	 * and a failed load leaves the earlier values in place.
	 */
	private long gold;
	private List<AccountDTO> accounts;

	/**
	 * Sets userId from the last signed-in user before launching, so every wallet call that follows
	 * uses that user.
	 */
	public static void startGoldApp(Context context) {
		userId = ILoginService.getIntance().getLastUserId();
		Intent intent = new Intent(context, GoldMainActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a Context that is
		// not an Activity, and throws without it.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the wallet from its menu item, as the chat platform's Explore row "my gold" does. */
	public void viewActivity(Context context) {
		startGoldApp(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_main);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.gold_my_gold);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading on every resume refreshes the screen after returning from binding an account or
		// applying for cash.
		excuteTask(new BaseTask() {
			// Results go into the task's own fields first, so the activity's fields change only
			// when the load succeeds.
			private long loadedGold;
			private List<AccountDTO> loadedAccounts;

			@Override
			public void doTask() throws JHException {
				GoldService service = new GoldService();
				loadedGold = service.getUserGold(userId);
				loadedAccounts = service.getAccounts(userId);
			}

			@Override
			public void success() {
				// Copies the results, then shows the gold and its cash value. The cash is a whole
				// number when the gold divides by 1000 (3000 gives 3) and a decimal otherwise
				// (2500 gives 2.5).
				gold = loadedGold;
				accounts = loadedAccounts;
				((TextView) findViewById(R.id.tv_gold_amont)).setText(String.valueOf(gold));
				((TextView) findViewById(R.id.tv_money_amont)).setText(gold % 1000 == 0 ? String.valueOf(gold / 1000) : String.valueOf(gold / 1000.0));
				LinearLayout list = (LinearLayout) findViewById(R.id.ll_accounts);
				// Clears the earlier rows so that each resume does not append the accounts a
				// second time.
				list.removeAllViews();
				for (AccountDTO account : accounts) {
					TextView row = new TextView(GoldMainActivity.this);
					row.setText(account.getM_Item2() + "  " + account.getM_Item3());
					list.addView(row);
				}
			}

			@Override
			public void fail(String errorMessage) {
				BaseToastV.getInstance(GoldMainActivity.this).showToastShort(getString(R.string.gold_load_failed));
			}
		});
	}

	public void bindAccount(View view) {
		startActivity(new Intent(this, BundBankAccountActivity.class));
	}

	public void applyCash(View view) {
		// Does nothing until a load has succeeded and set accounts.
		if (accounts == null) {
			return;
		}
		AccountsListInfoDTO info = new AccountsListInfoDTO();
		info.setData(accounts);
		Intent intent = new Intent(this, AcountSelectActivityNew.class);
		// The picker reads the list back from the "bankinfo" extra. Both the wrapper and
		// AccountDTO are Serializable, so the list fits in the Intent.
		intent.putExtra("bankinfo", info);
		startActivity(intent);
	}

	public void onBack(View v) {
		finish();
	}
}
