/*
 * Exercises the platform's account lifecycle: login for each user status, logout from settings,
 * being kicked by a login elsewhere, reconnection by MessageService, password change and
 * password-reset mail. A fresh StandInServer runs for every test, and waitForQuiet after stopping
 * it keeps late callbacks out of the next test. Most tests open the platform home first through
 * loggedIn and then log in from it. They then wait on CcpFlow.waitForStatus, because the status
 * code is what the platform sets once login has finished. Shared singletons such as OrgUserInfoDTO
 * and ILoginService are read directly to check the results.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jh.ccp.activity.AccountManagerActivity;
import com.jh.ccp.activity.ChangePasswordActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.service.MessageService;
import com.jh.chatPlatformInterface.constants.ChatPlatformConstants;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.Socket;
import java.util.Base64;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		AppFlow.waitForQuiet();
	}

	/**
	 * Unlike CcpFlow.loggedIn, this opens the platform home as a guest first and then logs in from
	 * it. It returns once the expected status (1 org, 2 service, 3 visitor) has been stored.
	 */
	private HomePagerActivity loggedIn(String account, String password, int status) {
		HomePagerActivity home = CcpFlow.home();
		CcpFlow.login(home, account, password);
		CcpFlow.waitForStatus(status);
		return home;
	}

	@Test
	public void anOrgMemberLogsInAndThePlatformKeepsItsUserAndSocket() {
		loggedIn("13800000001", "123456", 1);
		// Both conditions are needed: the org user's profile loads and the socket registers with
		// the server independently, in no fixed order.
		AppFlow.idleUntil(() -> "张三".equals(OrgUserInfoDTO.getInstance().getName()) && server.isOnline(CcpFlow.ZHANG_ID));
		assertTrue(ChatPlatformConstants.isOrgUser);
		assertEquals("研发部", OrgUserInfoDTO.getInstance().getDeptName());
		assertEquals("13800000001", SharedPreferencesUtil.getInstance().getAccount());
		assertEquals("123456", SharedPreferencesUtil.getInstance().getPassword());
	}

	@Test
	public void aCustomerServiceUserGetsStatusTwoAndANonMemberBecomesAVisitor() {
		loggedIn("13800000002", "654321", 2);
		// A second login on top of the first must replace it. The status wait only passes once the
		// visitor's code 3 has been set.
		loggedIn("13800000003", "123456", 3);
		assertTrue(ILoginService.getIntance().isUserLogin());
	}

	@Test
	public void logoutFromSettingsClosesTheSocketAndLogsInAnonymously() {
		HomePagerActivity home = loggedIn("13800000001", "123456", 1);
		AppFlow.idleUntil(() -> server.isOnline(CcpFlow.ZHANG_ID));
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		SettingsTest.row(settings, "退出登录").performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		// Status 4 is the anonymous login that follows logout. The test then waits for the server
		// to see the socket close, because that happens asynchronously.
		CcpFlow.waitForStatus(4);
		AppFlow.idleUntil(() -> !server.isOnline(CcpFlow.ZHANG_ID));
		assertFalse(ILoginService.getIntance().isUserLogin());
		assertFalse(CcpFlow.ZHANG_ID.equals(ILoginService.getIntance().getLastUserId()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// apply_org_ll is one of CcpFlow's menu rows, so it opens from the main screen's menu. For
		// a guest, that menu item leads to the login screen instead.
		assertEquals(LoginActivity.class, CcpFlow.explore(home, R.id.apply_org_ll).getClass()); // 加入组织 sends the guest to log in
	}

	@Test
	public void aLoginOnAnotherDeviceLogsThisOneOut() throws Exception {
		loggedIn("13800000001", "123456", 1);
		// The platform's socket (it logs in once the org user is loaded).
		AppFlow.idleUntil(() -> com.jh.ccp.plug_in.PlatformPlug_in.getInstance().isConnected(true));
		// Opens a second connection and writes one newline-terminated line of space-separated
		// key=value pairs, each value Base64-encoded. It claims Zhang's uid from a different
		// device, and the app is expected to show the kicked-out toast and fall back to anonymous
		// status 4.
		try (Socket other = new Socket("127.0.0.1", 3888)) {
			OutputStream out = other.getOutputStream();
			out.write(("xns=" + b64("SYS") + " cmd=" + b64("LOGIN") + " uid=" + b64(CcpFlow.ZHANG_ID) + " device="
					+ b64("another-phone") + " channel=" + b64("ccp") + "\n").getBytes("US-ASCII"));
			out.flush();
			AppFlow.idleUntil(() -> "账号在别处登录".equals(ShadowToast.getTextOfLatestToast()));
			CcpFlow.waitForStatus(4);
		}
		assertFalse(ILoginService.getIntance().isUserLogin());
	}

	private static String b64(String text) {
		// Uses the platform's default charset, which only matters for non-ASCII input; every value
		// encoded here is ASCII.
		return Base64.getEncoder().encodeToString(text.getBytes());
	}

	@Test
	public void theMessageServiceOpensTheSocketOfALoggedInUser() {
		loggedIn("13800000001", "123456", 1);
		AppFlow.idleUntil(() -> "张三".equals(OrgUserInfoDTO.getInstance().getName()) && server.isOnline(CcpFlow.ZHANG_ID));
		// The socket is closed and the test waits for it to be down before creating the service,
		// so the reconnect it then waits for can only come from MessageService.
		com.jh.ccp.plug_in.PlatformPlug_in.getInstance().closeAllSocket();
		AppFlow.idleUntil(() -> !com.jh.ccp.plug_in.PlatformPlug_in.getInstance().isConnected(true));
		Robolectric.buildService(MessageService.class).create();
		AppFlow.idleUntil(() -> com.jh.ccp.plug_in.PlatformPlug_in.getInstance().isConnected(true));
	}

	private ChangePasswordActivity changePasswordScreen(HomePagerActivity home) {
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		SettingsTest.row(settings, "账号安全").performClick();
		AccountManagerActivity account = AppFlow.next(settings);
		SettingsTest.row(account, "修改登录密码").performClick();
		return AppFlow.next(account);
	}

	/** The field whose hint is {@code hint}, as a user finds it. */
	private static EditText field(ChangePasswordActivity screen, String hint) {
		// Searches the focusable views of the whole window rather than using ids, and matches on
		// the hint text the user sees. It fails with an AssertionError naming the hint when no
		// field matches.
		for (android.view.View view : screen.getWindow().getDecorView().getFocusables(android.view.View.FOCUS_DOWN)) {
			if (view instanceof EditText && hint.contentEquals(((EditText) view).getHint())) {
				return (EditText) view;
			}
		}
		throw new AssertionError("no field \"" + hint + "\"");
	}

	private static void type(ChangePasswordActivity screen, String old, String fresh, String again) {
		field(screen, "当前密码").setText(old);
		field(screen, "新密码").setText(fresh);
		EditText confirm = field(screen, "确认新密码");
		confirm.setText(again);
		// The Done action on the confirm field submits the form; no button is pressed.
		confirm.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	@Test
	public void changingThePasswordChecksTheOldOneAndTheRepeatThenLogsOut() {
		HomePagerActivity home = loggedIn("13800000003", "123456", 3);
		ChangePasswordActivity screen = changePasswordScreen(home);
		// Three attempts in order: a wrong old password gives one toast, mismatched new passwords
		// give another, and only the third attempt succeeds. The success dialog appears
		// asynchronously, so the test waits for it to be showing with its OK button before
		// clicking.
		type(screen, "000000", "abcdef", "abcdef");
		assertEquals("当前密码不正确", ShadowToast.getTextOfLatestToast());
		type(screen, "123456", "abcdef", "abcdeg");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(screen, "123456", "abcdef", "abcdef");
		AppFlow.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		CcpFlow.waitForStatus(4);
		// Confirming logs out to status 4 and clears the stored password to an empty string.
		// Logging in again with the new password then yields visitor status 3.
		assertEquals("", SharedPreferencesUtil.getInstance().getPassword());
		CcpFlow.login(home, "13800000003", "abcdef");
		CcpFlow.waitForStatus(3);
	}

	@Test
	public void theLoginScreenSendsAResetMailToARegisteredAddressOnly() {
		HomePagerActivity home = CcpFlow.home();
		LoginActivity.startLogin(home);
		LoginActivity login = AppFlow.next(home);
		for (String mail : new String[] { "zhangsan@example.com", "nobody@example.com" }) {
			// Resetting the toasts makes each idle wait for the toast of this address, not the
			// previous one's.
			ShadowToast.reset();
			login.findViewById(R.id.login_forget).performClick();
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			((EditText) shadowOf(dialog).getView()).setText(mail);
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		}
		// Only the last toast is checked, the unknown address's. The server recording exactly one
		// reset mail shows the registered address succeeded.
		assertEquals("该邮箱未注册", ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((java.util.List<?>) server.data("resetMails")).size());
	}
}
