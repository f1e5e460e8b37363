/*
 * Lazily creates one shared instance and queues bind-account tasks on ConcurrenceExcutor.
 * BundBankAccountTask is an inner class, so it is built from a manager instance. The task posts
 * the account with the wallet user's id and reports the outcome through IBundAccountCallBack.
 */
package com.pelmedor.gold.cash;

import android.content.Context;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.service.GoldService;

/**
 * Runs the wallet's account tasks off the main thread.
 */
public class CashTaskManager {
	private static CashTaskManager instance;

	private CashTaskManager() {
	}

	/**
	 * Synchronized so that two first calls cannot each create an instance.
	 */
	public static synchronized CashTaskManager getInstance(Context context) {
		if (instance == null) {
			instance = new CashTaskManager();
		}
		return instance;
	}

	public void execBundAccountTask(BundBankAccountTask task) {
		ConcurrenceExcutor.getInstance().addTask(task);
	}

	public interface IBundAccountCallBack {
		/** code 0: bound, and {@code dto} is the new account; else refused. */
		void doTaskAddAccount(int code, AccountDTO dto);
	}

	/** Binds an account to the wallet's user. */
	public class BundBankAccountTask extends BaseTask {
		private final AddAccountDTO dto;
		private final IBundAccountCallBack callBack;
		private AccountDTO account;

		public BundBankAccountTask(AddAccountDTO dto, IBundAccountCallBack callBack) {
			this.dto = dto;
			this.callBack = callBack;
		}

		@Override
		public void doTask() throws JHException {
			// Reads the static userId, which startGoldApp sets, so the bind runs for the user the
			// wallet was opened for.
			dto.setUserId(GoldMainActivity.userId);
			account = new GoldService().addAccount(dto);
		}

		@Override
		public void success() {
			callBack.doTaskAddAccount(0, account);
		}

		@Override
		public void fail(String errorMessage) {
			// Any failure reaches the callback as code 1 with a null account.
			callBack.doTaskAddAccount(1, null);
		}
	}
}
