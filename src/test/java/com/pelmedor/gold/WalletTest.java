/*
 * Drives the wallet end to end through AppFlow. A StandInServer is started fresh for every test,
 * so what one test binds or spends does not carry into the next. Each test logs in, opens
 * GoldMainActivity and waits until the gold amount text is filled. It then follows the screens
 * each button starts through AppFlow.next and asserts on view texts and toasts. The amounts show a
 * fixed rate of 1000 gold to 1: 12500 shows as 12.5, 5000 as 5 and 7500 as 7.5.
 */
package com.pelmedor.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmedor.commonlib.R;
import com.pelmedor.gold.cash.AcountSelectActivityNew;
import com.pelmedor.gold.cash.ApplyCashActivityNew;
import com.pelmedor.gold.cash.BundBankAccountActivity;
import com.pelmedor.gold.cash.setCashPwdActivity;
import com.pelmedor.gold.cash.submitApplyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppFlow;

/**
 * The wallet, opened from the main screen's menu item 我的金币 (GoldMainActivity.startGoldApp, as the CCP
 * Explore tab's hidden "my gold" row opens it), by a user logged in through the app's login screen, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		// The server stops first, then waitForQuiet runs whatever background work has posted, so
		// it does not run inside the next test.
		server.stop();
		AppFlow.waitForQuiet();
	}

	/**
	 * Starts the app, logs the user who holds 12500 gold in, and opens the wallet from its menu item.
	 */
	private static GoldMainActivity wallet() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "我的金币");
		return shown(AppFlow.next(main));
	}

	/** Opens the wallet again from {@code from} and waits for the server's answer. */
	private static GoldMainActivity open(Activity from) {
		// Starts the wallet directly instead of through the menu, so it loads its data from the
		// server again; this is how tests see what the server kept after a bind or an application.
		GoldMainActivity.startGoldApp(from);
		return shown(AppFlow.next(from));
	}

	private static GoldMainActivity shown(GoldMainActivity wallet) {
		// The amount arrives from the server, so an empty gold amount text means the answer has
		// not been applied yet; idleUntil fails after ten seconds.
		AppFlow.idleUntil(() -> text(wallet, R.id.tv_gold_amont).length() > 0);
		return wallet;
	}

	/**
	 * The id must name a TextView (an EditText qualifies); any other view type fails the cast.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Binds an account from the wallet's row and returns the account list it opens. */
	private static AcountSelectActivityNew bind(GoldMainActivity wallet, String number) {
		AppFlow.click(wallet, "添加银行账号");
		BundBankAccountActivity bind = AppFlow.next(wallet);
		type(bind, R.id.bund_et_enter_gold_bankname, "建设银行");
		type(bind, R.id.bund_et_enter_gold_username, "张三");
		type(bind, R.id.bund_et_enter_gold_number, number);
		AppFlow.click(bind, "下一步");
		// Waiting for isFinishing makes sure the bind screen has acted on the server's answer
		// before next looks for the screen it started.
		AppFlow.idleUntil(bind::isFinishing);
		return AppFlow.next(bind);
	}

	@Test
	public void walletHomeShowsTheUsersGoldItsCashAndNoAccountYet() {
		GoldMainActivity wallet = wallet();
		assertEquals("12500", text(wallet, R.id.tv_gold_amont));
		assertEquals("12.5", text(wallet, R.id.tv_money_amont));
		assertEquals(0, ((LinearLayout) wallet.findViewById(R.id.ll_accounts)).getChildCount());
	}

	@Test
	public void aBoundAccountIsGroupedAsTypedKeptByTheServerAndListed() {
		GoldMainActivity wallet = wallet();
		AppFlow.click(wallet, "添加银行账号");
		BundBankAccountActivity bind = AppFlow.next(wallet);
		// The number field regroups typed digits in fours: the 17 digits 62220000111122223 read
		// back as 6222 0000 1111 2222 3.
		type(bind, R.id.bund_et_enter_gold_number, "62220000111122223");
		assertEquals("6222 0000 1111 2222 3", text(bind, R.id.bund_et_enter_gold_number));

		AcountSelectActivityNew select = bind(wallet, "62220000111122223");
		// The list labels an account as the bank name, 尾号 with the last four digits (2223 here),
		// two spaces, then the holder name.
		assertNotNull(AppFlow.findText(select.getWindow().getDecorView(), "建设银行尾号2223  张三"));
		// Reopening the wallet reloads from the server, so a single row here shows that the server
		// kept the account.
		LinearLayout accounts = (LinearLayout) open(wallet).findViewById(R.id.ll_accounts);
		assertEquals(1, accounts.getChildCount());
		assertEquals("建设银行尾号2223  张三", ((TextView) accounts.getChildAt(0)).getText().toString());
	}

	@Test
	public void aShortOrIncompleteAccountIsRefusedBeforeAnyCall() {
		GoldMainActivity wallet = wallet();
		AppFlow.click(wallet, "添加银行账号");
		BundBankAccountActivity bind = AppFlow.next(wallet);
		type(bind, R.id.bund_et_enter_gold_bankname, "建设银行");
		type(bind, R.id.bund_et_enter_gold_number, "62220000111");
		AppFlow.click(bind, "下一步");
		// With the holder name still empty, the completeness check gives the first toast before
		// the number's length is looked at.
		assertEquals("请您先完善账户信息", ShadowToast.getTextOfLatestToast());
		type(bind, R.id.bund_et_enter_gold_username, "张三");
		AppFlow.click(bind, "下一步");
		// With the form now complete, the 11-digit number fails the 12-to-19-digit rule and the
		// bind screen stays open.
		assertEquals("请输入12位到19位数字账号", ShadowToast.getTextOfLatestToast());
		assertFalse(bind.isFinishing());
	}

	@Test
	public void applyingForCashSetsTheTransactionPasswordThenTheServerRecordsTheApplication() {
		// Binds the 16-digit 6222000011112222, which ends in 2222, and reopens the wallet so the
		// new account is loaded before applying.
		GoldMainActivity wallet = open(bind(wallet(), "6222000011112222"));

		AppFlow.click(wallet, "申请提现");
		AcountSelectActivityNew select = AppFlow.next(wallet);
		// Applies for 5000 of the 12500 gold; the confirmation shows it as 5 at the 1000-to-1
		// rate.
		type(select, R.id.et_gold, "5000");
		type(select, R.id.et_phone, "13800000001");
		AppFlow.click(select, "下一步");
		ApplyCashActivityNew apply = AppFlow.next(select);
		assertEquals("5", text(apply, R.id.tv_money_amont));
		assertEquals("5000", text(apply, R.id.tv_gold_amont));
		assertEquals("张三", text(apply, R.id.tv_contact_name));
		assertEquals("13800000001", text(apply, R.id.tv_telephone));
		assertEquals("建设银行", text(apply, R.id.tv_bank_name));
		assertEquals("尾号2222", text(apply, R.id.tv_bank_acnt));

		AppFlow.click(apply, "下一步");
		// peekNextStartedActivity only looks and leaves the intent in place for AppFlow.next to
		// take. The next screen is started only after a server call, so this loop waits for it.
		AppFlow.idleUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
		// No transaction password is set yet for this user, so the confirmation leads to the
		// set-password screen.
		setCashPwdActivity setPwd = AppFlow.next(apply);
		type(setPwd, R.id.et_pwd, "135790");
		type(setPwd, R.id.et_pwd_again, "135790");
		AppFlow.click(setPwd, "下一步");
		AppFlow.idleUntil(setPwd::isFinishing);
		submitApplyActivity submit = AppFlow.next(setPwd);
		// Cleared so that the idleUntil below waits for the toast from this submission, not an
		// earlier one.
		ShadowToast.reset();
		// 000000 differs from the password just set (135790), so the submission is refused with a
		// toast and the screen stays open for a retry.
		type(submit, R.id.et_pwd, "000000");
		AppFlow.click(submit, "提交申请");
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("交易密码错误", ShadowToast.getTextOfLatestToast());
		type(submit, R.id.et_pwd, "135790");
		AppFlow.click(submit, "提交申请");
		AppFlow.idleUntil(submit::isFinishing);
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());

		GoldMainActivity after = open(wallet);
		// 12500 − 5000 = 7500 gold, shown as 7.5; this shows the server deducted the amount once
		// the application succeeded.
		assertEquals("7500", text(after, R.id.tv_gold_amont));
		assertEquals("7.5", text(after, R.id.tv_money_amont));

		// With a password kept, the next application goes straight to submitting it.
		AppFlow.click(apply, "下一步");
		// The earlier confirmation screen is clicked again. getNextStartedActivity takes the
		// intent only to check its class, without building the screen.
		AppFlow.idleUntil(() -> shadowOf(apply).peekNextStartedActivity() != null);
		assertEquals(submitApplyActivity.class.getName(),
				shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
	}
}
