/*
 * Drives the login screen end to end against a StandInServer that is started once for the class on
 * its default port. It covers a right account and password, wrong credentials refused by the
 * server, and empty fields refused on the device. loginScreen opens the main screen, asks
 * LoginActivity to start and returns the activity that was launched; type fills both fields and
 * presses the button. After each test the app is left to go quiet so that background work from one
 * test cannot land in the next.
 */
package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.jh.common.bean.ContextDTO;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Shared by every test in the class: it is started before the first test and stopped after the
	 * last, so all logins reach the same port.
	 */
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	private static LoginActivity loginScreen() {
		Activity main = AppFlow.mainScreen();
		LoginActivity.startLogin(main);
		return AppFlow.next(main);
	}

	private static void type(LoginActivity login, String account, String password) {
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		// Both fields are filled before the click because the button reads them at the moment it
		// is pressed.
		login.findViewById(R.id.login_button).performClick();
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void aRegisteredAccountLogsInAndTheSessionIsKept() {
		LoginActivity login = loginScreen();
		type(login, "13800000001", "123456");
		// The login screen finishing is the sign of success; idling until then lets the server's
		// reply come back through the looper.
		AppFlow.idleUntil(login::isFinishing);
		ILoginService service = ILoginService.getIntance();
		assertTrue(service.isUserLogin());
		// The service and ContextDTO must report the same user id, and the account is kept exactly
		// as it was typed.
		assertEquals("5d1e0c1a-0000-4000-8000-000000000101", service.getLoginUserId());
		assertEquals("13800000001", service.getAccount());
		assertEquals("5d1e0c1a-0000-4000-8000-000000000101", ContextDTO.getCurrentUserId());
		assertTrue(SharedPreferencesUtil.getInstance().isLogin());
	}

	@Test
	public void aWrongPasswordOrAnUnknownAccountIsRefusedWithTheServersReason() {
		LoginActivity login = loginScreen();
		type(login, "13800000001", "wrong1");
		// A refusal shows only a toast, so the test waits for one to appear and then checks that
		// its text is the server's message for that case.
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户密码错误", ShadowToast.getTextOfLatestToast());
		// Clearing the toast is needed, otherwise the next wait would end at once on the old one.
		ShadowToast.reset();
		type(login, "13999999999", "123456");
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户帐号不存在", ShadowToast.getTextOfLatestToast());
		// After both refusals the screen stays open and no session is recorded.
		assertFalse(login.isFinishing());
		assertFalse(ILoginService.getIntance().isUserLogin());
	}

	@Test
	public void anEmptyFieldIsAskedForBeforeAnyCall() {
		LoginActivity login = loginScreen();
		type(login, "", "123456");
		// There is no idling here: the toast must appear during the click itself, so the
		// empty-field check runs before any network call.
		assertEquals(login.getString(R.string.login_empty_account), ShadowToast.getTextOfLatestToast());
		type(login, "13800000001", "");
		assertEquals(login.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());
	}
}
