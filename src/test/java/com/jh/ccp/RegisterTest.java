/*
 * Walks the two registration screens under Robolectric against a local StandInServer, which
 * records every captcha and SMS code it issues. last() reads the newest record of a kind back from
 * the server, so the tests can type the code the picture or the text message holds without seeing
 * either. registerScreen() goes from the home to the login screen to the register screen and waits
 * for the captcha picture. askCode() must come after that wait so a captcha is on record. A fresh
 * server is started before each test and stopped after it.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.jh.ccp.activity.CodeRegisterActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.RegisterActivity;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.AlertView;
import com.jh.common.login.LoginActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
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

	/** What the server holds last under the key for the account (an SMS code, a captcha). */
	@SuppressWarnings("unchecked")
	private String last(String key, String field) {
		// server.data gives the records under the key as a list of maps, and the final element is
		// the most recent. A missing or empty list gives null, while a missing field gives the
		// string "null" through String.valueOf.
		List<Object> list = (List<Object>) server.data(key);
		return list == null || list.isEmpty() ? null : String.valueOf(((Map<String, Object>) list.get(list.size() - 1)).get(field));
	}

	private RegisterActivity registerScreen() {
		HomePagerActivity home = CcpFlow.home();
		LoginActivity.startLogin(home);
		LoginActivity login = AppFlow.next(home);
		login.findViewById(R.id.login_register).performClick();
		RegisterActivity register = AppFlow.next(login);
		// Until the picture is set there may be no captcha on record for askCode to read.
		AppFlow.idleUntil(() -> ((ImageView) register.findViewById(R.id.v_captcha)).getDrawable() != null);
		return register;
	}

	private static void set(RegisterActivity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the phone and the captcha the picture shows, and asks for the SMS code. */
	private void askCode(RegisterActivity screen, String phone) {
		set(screen, R.id.et_phone, phone);
		set(screen, R.id.et_captcha, last("captchas", "Code"));
		// Asks for an SMS code; the typed captcha is the last one the server recorded.
		screen.findViewById(R.id.btn_code).performClick();
	}

	@Test
	public void aNewPhoneRegistersWithTheSmsCodeAndGoesToTheLoginScreen() {
		RegisterActivity screen = registerScreen();
		askCode(screen, "13911112222");
		AppFlow.idleUntil(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
		set(screen, R.id.et_code, last("smsCodes", "Code"));
		set(screen, R.id.et_password, "abc123");
		// Everything is typed, but while the agreement box is unchecked the register button stays
		// disabled.
		assertFalse(screen.findViewById(R.id.btn_register).isEnabled());
		((CheckBox) screen.findViewById(R.id.chb_read)).setChecked(true);
		screen.findViewById(R.id.btn_register).performClick();
		AppFlow.idleUntil(screen::isFinishing);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// A successful registration finishes the screen and starts the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		CcpFlow.login(screen, "13911112222", "abc123");
		// The new account logs in with status 3, like the visitor accounts in OrgTest.
		CcpFlow.waitForStatus(3);
	}

	@Test
	public void anInvitedPhoneJoinsTheOrg() {
		RegisterActivity screen = registerScreen();
		// This phone gets 加入组织成功 instead of 注册成功, and its login reaches status 1 like the org
		// members' logins.
		askCode(screen, "13900000001");
		AppFlow.idleUntil(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
		set(screen, R.id.et_code, last("smsCodes", "Code"));
		set(screen, R.id.et_password, "abc123");
		((CheckBox) screen.findViewById(R.id.chb_read)).setChecked(true);
		screen.findViewById(R.id.btn_register).performClick();
		AppFlow.idleUntil(screen::isFinishing);
		assertEquals("加入组织成功", ShadowToast.getTextOfLatestToast());
		CcpFlow.login(screen, "13900000001", "abc123");
		CcpFlow.waitForStatus(1);
	}

	@Test
	public void aBadNumberAWrongCaptchaAndAWrongSmsCodeAreRefused() {
		RegisterActivity screen = registerScreen();
		set(screen, R.id.et_phone, "12012345678");
		set(screen, R.id.et_captcha, "0000");
		screen.findViewById(R.id.btn_code).performClick();
		// The number is refused on the screen itself, so the toast is there at once, with no wait.
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

		// The captcha actually shown; the typed one is made to differ from it, 1111 if it is 0000
		// and 0000 otherwise.
		String shown = last("captchas", "Code");
		Drawable picture = ((ImageView) screen.findViewById(R.id.v_captcha)).getDrawable();
		set(screen, R.id.et_phone, "13911113333");
		set(screen, R.id.et_captcha, shown.equals("0000") ? "1111" : "0000");
		screen.findViewById(R.id.btn_code).performClick();
		AppFlow.idleUntil(() -> "图形验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
		// the screen asks for a new picture after a wrong one
		AppFlow.idleUntil(() -> ((ImageView) screen.findViewById(R.id.v_captcha)).getDrawable() != picture);

		// Asks again with the new picture's code, which last() now returns.
		askCode(screen, "13911113333");
		AppFlow.idleUntil(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
		// The SMS code really sent; the typed one differs from it the same way, 111111 if it is
		// 000000 and 000000 otherwise.
		String code = last("smsCodes", "Code");
		set(screen, R.id.et_code, code.equals("000000") ? "111111" : "000000");
		set(screen, R.id.et_password, "abc123");
		((CheckBox) screen.findViewById(R.id.chb_read)).setChecked(true);
		screen.findViewById(R.id.btn_register).performClick();
		AppFlow.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong SMS code leaves the screen open.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void anInvitationCodeRegistersLogsInAndSavesTheOrgUser() {
		HomePagerActivity home = CcpFlow.home();
		LoginActivity.startLogin(home);
		LoginActivity login = AppFlow.next(home);
		// The invitation route has its own screen, reached through login_code_register.
		login.findViewById(R.id.login_code_register).performClick();
		CodeRegisterActivity screen = AppFlow.next(login);
		((EditText) screen.findViewById(R.id.et_tel_phone)).setText("13900000002");
		((EditText) screen.findViewById(R.id.et_invite_code)).setText("135791");
		screen.findViewById(R.id.btn_register).performClick();
		// The first invitation code is refused; the second is accepted, and an AlertView dialog
		// shows.
		AppFlow.idleUntil(() -> "邀请码不正确".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.et_invite_code)).setText("246810");
		screen.findViewById(R.id.btn_register).performClick();
		AppFlow.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertView && ShadowDialog.getLatestDialog().isShowing());
		// Read back from StoreUtils before the check, so the account checked is the one the
		// registration stored.
		StoreUtils.getInstance().getOrgUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("13900000002", OrgUserInfoDTO.getInstance().getLoginAccount());
	}
}
