/*
 * Runs the org-join flow end to end under Robolectric with a local StandInServer. The app is
 * logged in as 王五, a visitor, or as 张三, the administrator, and a SocketPeer plays the other side:
 * it reads what the app sends and sends answers back. apply() and answer() cover the visitor side:
 * the application reaches the peer as RESPOSE_JOINORG_PUSH, and the answer quotes that push's
 * msgid as joinid. sendApplication(), approveScreen() and choose() cover the administrator side:
 * the peer's JOINORG is stored in ApplyMessageDao, the approve list shows it, and the chosen
 * button sends JOINORG_NOTIFY to the peer.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.dao.DeptInfoDao;
import com.jh.ccp.dao.UserInfoDao;
import com.jh.common.login.LoginActivity;
import com.jh.ccp.org.activity.ApplyOrgActivity;
import com.jh.ccp.org.activity.ApproveApplyOrgMessageActivity;
import com.jh.ccp.org.activity.DeptListApplyOrgActivity;
import com.jh.ccp.org.utils.dao.ApplyMessageDao;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import static org.robolectric.Shadows.shadowOf;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** Joining the org: a visitor applies, the administrator agrees or refuses, the applicant is told. */
@RunWith(RobolectricTestRunner.class)
public class OrgTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// A fresh process holds no org user yet (the home waits for the one who logs in; an earlier test's stays in the static).
		com.jh.ccp.bean.OrgUserInfoDTO.getInstance().setUserId(null);
		// The static keeps this flag between tests, just as it keeps the user id.
		com.jh.ccp.bean.OrgUserInfoDTO.getInstance().setHasAddEmployee(false);
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		AppFlow.waitForQuiet();
	}

	/** 王五, a visitor, applies from Explore; the application that reaches the administrator. */
	private static Map<String, String> apply(SocketPeer admin) throws Exception {
		// Logs in as 王五 and waits for status 3, the status the refused applicant is later checked
		// to keep.
		HomePagerActivity home = CcpFlow.home("13800000003", "123456", 3);
		ApplyOrgActivity apply = CcpFlow.explore(home, R.id.apply_org_ll);
		// For a logged-in user the form hides the phone field and fills in the name.
		assertEquals(View.GONE, apply.findViewById(R.id.et_telnumber).getVisibility());
		assertEquals("王五", ((TextView) apply.findViewById(R.id.et_name)).getText().toString());
		((EditText) apply.findViewById(R.id.et_apply_reason)).setText("想加入研发部");
		apply.findViewById(R.id.btn_apply).performClick();
		// The screen closes once the application has gone through, so the toast is checked only
		// after that.
		AppFlow.idleUntil(apply::isFinishing);
		assertEquals("申请成功，等待审核", ShadowToast.getTextOfLatestToast());
		// The administrator's peer gets the application next; answer() quotes its msgid as joinid.
		Map<String, String> push = admin.next();
		assertEquals("RESPOSE_JOINORG_PUSH", push.get("cmd"));
		assertEquals(CcpFlow.WANG_ID, push.get("fromuid"));
		assertTrue(push.get("msg"), push.get("msg").contains("想加入研发部"));
		return push;
	}

	/** The administrator's answer to the application ("1" agree, "0" refuse), as their app sends it. */
	private static void answer(SocketPeer admin, Map<String, String> push, String agree) throws Exception {
		// Sent as 张三 to 王五; joinid ties the answer to the pushed application, and msg carries the
		// applicant's account and id.
		admin.send("xns", "CCP_DEPT_MSG", "cmd", "RESPOSE_JOINORG", "fromuid", CcpFlow.ZHANG_ID, "touid", CcpFlow.WANG_ID,
				"appid", APP_ID, "msgid", "join-1", "joinid", push.get("msgid"), "orgid", ORG_ID, "agree", agree, "msg",
				"{\"fromaccount\":\"13800000003\",\"fromid\":\"" + CcpFlow.WANG_ID + "\",\"adminname\":\"张三\"}");
		// The next thing the peer gets is RESPOSE_JOINORG; reading it here makes later reads start
		// after it.
		assertEquals("RESPOSE_JOINORG", admin.next().get("cmd"));
	}

	@Test
	public void aVisitorsApplicationReachesTheAdministratorAndTheAgreementMakesThemAnOrgUser() throws Exception {
		try (SocketPeer admin = new SocketPeer(CcpFlow.ZHANG_ID, "ccp")) {
			Map<String, String> push = apply(admin);

			// The administrator's app puts 王五 into a department and answers "1".
			java.net.HttpURLConnection join = (java.net.HttpURLConnection) new java.net.URL(
					"http://127.0.0.1:18765/Pelmedor.AMP.CBC.SV.OrgSV.svc/JoinOrgDept").openConnection();
			join.setDoOutput(true);
			join.getOutputStream().write(("{\"joinOrgDeptDto\":{\"OrgId\":\"" + ORG_ID + "\",\"UserId\":\"" + CcpFlow.WANG_ID
					+ "\",\"DeptId\":\"5d1e0c1a-0000-4000-8000-000000000301\"}}").getBytes("UTF-8"));
			assertTrue(new String(join.getInputStream().readAllBytes(), "UTF-8").contains("\"IsSuccess\":true"));
			// Done before the answer is sent, so the answer reaches an app that is in front.
			CcpFlow.appInFront();
			answer(admin, push, "1");
			// After an agreement the status reaches 1, the status the administrator's login also
			// waits for, and the static isOrgUser flag must be set.
			CcpFlow.waitForStatus(1);
			assertTrue(com.jh.chatPlatformInterface.constants.ChatPlatformConstants.isOrgUser);
		}
	}

	@Test
	public void aRefusedApplicantIsToldAndStaysAVisitor() throws Exception {
		try (SocketPeer admin = new SocketPeer(CcpFlow.ZHANG_ID, "ccp")) {
			answer(admin, apply(admin), "0");
			NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Searches every notification, not a single id, for the refusal text naming 王五's
			// account.
			AppFlow.idleUntil(() -> shadowOf(notifications).getAllNotifications().stream().anyMatch(n -> String
					.valueOf(n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)).contains("拒绝了13800000003的加入申请")));
			// Still status 3, as after 王五's login in apply().
			assertEquals(3, CcpFlow.status(CcpFlow.WANG_ID));
		}
	}

	@Test
	public void aSecondVisitorAppliesAfterTheFirstLogsOut() throws Exception {
		try (SocketPeer admin = new SocketPeer(CcpFlow.ZHANG_ID, "ccp")) {
			apply(admin);
			SettingActivity settings = CcpFlow.explore(null, R.id.setting);
			SettingsTest.row(settings, "退出登录").performClick();
			// Confirms the logout dialog; status 4 has to be reached before the login screen is
			// used.
			ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
			CcpFlow.waitForStatus(4);
			LoginActivity login = AppFlow.next(settings); // the login screen that the logout opens
			((EditText) login.findViewById(R.id.login_account)).setText("13800000005");
			((EditText) login.findViewById(R.id.login_password)).setText("123456");
			// A second visitor account logs in, and its status must also reach 3.
			login.findViewById(R.id.login_button).performClick();
			CcpFlow.waitForStatus(3);
			ApplyOrgActivity apply = CcpFlow.explore(null, R.id.apply_org_ll);
			// No reason is typed this time; the application still goes out, and the peer sees the
			// new account's id as fromuid.
			apply.findViewById(R.id.btn_apply).performClick();
			AppFlow.idleUntil(apply::isFinishing);
			assertEquals("5d1e0c1a-0000-4000-8000-000000000105", admin.next().get("fromuid"));
		}
	}

	/**
	 * The appid and orgid sent in every socket message of these tests.
	 */
	private static final String APP_ID = "8a5b3c2d-0000-4000-8000-000000000001";
	private static final String ORG_ID = "8a5b3c2d-0000-4000-8000-0000000000a1";

	/** 王五's application to the administrator, on the socket. */
	private static void sendApplication(SocketPeer wang) throws Exception {
		// Sent by the peer playing 王五 to 张三; approveScreen() waits for the app to store it.
		wang.send("xns", "CCP_DEPT_MSG", "cmd", "JOINORG", "fromuid", CcpFlow.WANG_ID, "touid", CcpFlow.ZHANG_ID,
				"appid", APP_ID, "msgid", "apply-1", "orgid", ORG_ID, "msg",
				"{\"useraccount\":\"13800000003\",\"username\":\"王五\",\"content\":\"想加入研发部\"}");
		// The peer reads its JOINORG back before the test goes on.
		assertEquals("JOINORG", wang.read().get("cmd"));
	}

	/** The administrator's app lists 王五's application; the approve screen opened from Explore. */
	private static ApproveApplyOrgMessageActivity approveScreen(HomePagerActivity home) throws Exception {
		// Waits until exactly one unread application for 张三 is stored, so the list opened next has
		// its row.
		AppFlow.idleUntil(() -> ApplyMessageDao.getInstance(RuntimeEnvironment.getApplication())
				.findUnReadApplyOrg(CcpFlow.ZHANG_ID) == 1);
		ApproveApplyOrgMessageActivity approve = CcpFlow.explore(home, R.id.my_add_friends_apply);
		ListView list = (ListView) approve.findViewById(R.id.apporve_ll);
		// The adapter fills after the screen opens, so the count is polled.
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 1);
		return approve;
	}

	/** The application's row, its approve button tapped and the dialog's choice picked. */
	/** The department screen builds its tree from the stored departments, which the login loads after the users. */
	private static void colleaguesAndDepartmentsStored() {
		// Both waits are needed: two stored users do not mean that the departments are stored yet.
		AppFlow.idleUntil(() -> UserInfoDao.getInstance(RuntimeEnvironment.getApplication()).getUserInfo().size() == 2);
		AppFlow.idleUntil(() -> !DeptInfoDao.getInstance(RuntimeEnvironment.getApplication()).getDeptInfo().isEmpty());
	}

	private static View choose(ApproveApplyOrgMessageActivity approve, String choice) {
		ListView list = (ListView) approve.findViewById(R.id.apporve_ll);
		// Row 0 is built straight from the adapter, so its buttons act on the first application.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("王五", ((TextView) row.findViewById(R.id.tv_approve_name)).getText().toString());
		// Taps 审核 on the row, then the given choice in the dialog it opens.
		AppFlow.click(row, "审核");
		AppFlow.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice);
		// Returned to the caller; the tests here do not use it.
		return row;
	}

	@Test
	public void theAdministratorPutsTheApplicantIntoADepartment() throws Exception {
		CcpFlow.loggedIn("13800000001", "123456", 1); // 我的同事 and 同事申请 straight from the menu, 企业沟通 unopened
		colleaguesAndDepartmentsStored();
		// Two entries in 我的同事, matching the two stored users.
		assertEquals(2, ((ListView) CcpFlow.explore(null, R.id.my_add_friends).findViewById(R.id.lv_local_contacts)).getCount());
		CcpFlow.appInFront();
		try (SocketPeer wang = new SocketPeer(CcpFlow.WANG_ID, "ccp")) {
			sendApplication(wang);
			ApproveApplyOrgMessageActivity approve = approveScreen(null);
			choose(approve, "同意");

			// 同意 starts the department picker for a result; the test builds that picker itself
			// from the same intent.
			Intent pick = shadowOf(approve).getNextStartedActivityForResult().intent;
			DeptListApplyOrgActivity depts = Robolectric.buildActivity(DeptListApplyOrgActivity.class, pick).setup().get();
			ListView tree = (ListView) depts.findViewById(R.id.list_view_approve_apply);
			AppFlow.idleUntil(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
			// Checks the last row of the department tree.
			tree.getAdapter().getView(tree.getAdapter().getCount() - 1, null, tree).findViewById(R.id.box_layout).performClick();
			// A PopupMenu supplies a real Menu to build the options menu into, so its send button
			// can be clicked.
			android.view.Menu menu = new android.widget.PopupMenu(depts, tree).getMenu();
			depts.onCreateOptionsMenu(menu);
			menu.findItem(R.id.menu_publish_notice).getActionView().findViewById(R.id.menu_btn_send).performClick();
			assertTrue(depts.isFinishing());
			// Hands the picker's result back to the approve screen by hand; after this the peer
			// gets JOINORG_NOTIFY with agree 1.
			shadowOf(approve).receiveResult(pick, shadowOf(depts).getResultCode(), shadowOf(depts).getResultIntent());

			Map<String, String> answer = wang.next();
			assertEquals("JOINORG_NOTIFY", answer.get("cmd"));
			assertEquals("1", answer.get("agree"));
			AppFlow.idleUntil(() -> "已同意".equals(ShadowToast.getTextOfLatestToast()));
		}
	}

	@Test
	public void aDepartmentTappedAgainIsNoLongerTheChosenOne() throws Exception {
		CcpFlow.loggedIn("13800000001", "123456", 1);
		colleaguesAndDepartmentsStored();
		// Opened directly with an empty ApplyOrgList as agreeitem, so only the selection behaviour
		// is exercised.
		DeptListApplyOrgActivity depts = Robolectric.buildActivity(DeptListApplyOrgActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DeptListApplyOrgActivity.class)
						.putExtra("agreeitem", new com.jh.ccp.org.model.ApplyOrgList())).setup().get();
		ListView tree = (ListView) depts.findViewById(R.id.list_view_approve_apply);
		AppFlow.idleUntil(() -> tree.getAdapter() != null && tree.getAdapter().getCount() > 0);
		View box = tree.getAdapter().getView(tree.getAdapter().getCount() - 1, null, tree).findViewById(R.id.box_layout);
		android.view.Menu menu = new android.widget.PopupMenu(depts, tree).getMenu();
		depts.onCreateOptionsMenu(menu);
		View confirm = menu.findItem(R.id.menu_publish_notice).getActionView().findViewById(R.id.menu_btn_send);
		// Checked, then unchecked: nothing is chosen, so confirm keeps the screen open.
		box.performClick();
		box.performClick();
		confirm.performClick();
		assertFalse(depts.isFinishing());
		// Checked once more: with a department chosen, confirm finishes the screen.
		box.performClick();
		confirm.performClick();
		assertTrue(depts.isFinishing());
	}

	@Test
	public void theApplicationsAreListedTwentyAtATimeAndAPullUpListsTheRest() throws Exception {
		CcpFlow.loggedIn("13800000001", "123456", 1);
		CcpFlow.appInFront();
		// None yet: the no-data panel says so.
		ApproveApplyOrgMessageActivity empty = CcpFlow.explore(null, R.id.my_add_friends_apply);
		// This empty screen stays open and is the one that reloads as the applications below
		// arrive.
		AppFlow.idleUntil(() -> AppFlow.findText(empty.findViewById(R.id.rl_no_data), "您未收到加入组织的申请") != null);

		// 21 visitors apply, each from their own app, the last one first.
		for (int i = 21; i >= 1; i--) {
			// The number fills the last two digits: i = 21 gives an id ending 0921 and i = 1 one
			// ending 0901, with names 申请人21 down to 申请人1.
			String id = String.format("5d1e0c1a-0000-4000-8000-0000000009%02d", i);
			try (SocketPeer visitor = new SocketPeer(id, "ccp")) {
				visitor.send("xns", "CCP_DEPT_MSG", "cmd", "JOINORG", "fromuid", id, "touid", CcpFlow.ZHANG_ID, "appid", APP_ID,
						"msgid", "apply-" + i, "orgid", ORG_ID, "msg", "{\"username\":\"申请人" + i + "\",\"content\":\"想加入\"}");
				// Each peer reads its echo before it closes.
				visitor.read();
			}
			Thread.sleep(2); // each its own send time
		}
		// The open screen reloads with each; once it heads the list with the last, 同事申请 is opened anew (one load).
		ListView shown = (ListView) empty.findViewById(R.id.apporve_ll);
		// 申请人1 is sent last, so finding it at the head of the list means the newest-first list has
		// taken all 21.
		AppFlow.idleUntil(() -> shown.getCount() > 0 && AppFlow.findText(shown.getAdapter().getView(0, null, shown), "申请人1") != null);

		ApproveApplyOrgMessageActivity approve = CcpFlow.explore(null, R.id.my_add_friends_apply);
		ListView list = (ListView) approve.findViewById(R.id.apporve_ll);
		// A fresh load shows 20 of the 21, the newest first.
		AppFlow.idleUntil(() -> list.getCount() == 20);
		// The loading text is still in the view tree, but hidden once the page has loaded.
		assertFalse(AppFlow.findText(approve.getWindow().getDecorView(), "数据加载中,请稍候……").isShown());
		// A finger pulls up on the screen at the list's end.
		list.setSelection(19);
		AppFlow.idleUntil(() -> list.getLastVisiblePosition() == 19);
		NoticeTest.drag(approve.getWindow().getDecorView(), 400, 100);
		// The pull loads the rest: one more row, 申请人21, the oldest, which ends the list.
		AppFlow.idleUntil(() -> list.getCount() == 21);
		assertNotNull(AppFlow.findText(list.getAdapter().getView(20, null, list), "申请人21"));
	}

	@Test
	public void anApplicationSentWhileTheAdministratorIsOfflineIsListedAtTheLogin() throws Exception {
		// The peer sends before 张三 logs in, so the application has to be delivered by the login.
		try (SocketPeer wang = new SocketPeer(CcpFlow.WANG_ID, "ccp")) {
			sendApplication(wang);
			HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
			CcpFlow.appInFront();
			choose(approveScreen(home), "拒绝");
			// Choosing 拒绝 answers the peer with agree 0.
			assertEquals("0", wang.next().get("agree"));
		}
	}

	@Test
	public void theAdministratorRefusesAndTheApplicantIsAnsweredNo() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		CcpFlow.appInFront();
		try (SocketPeer wang = new SocketPeer(CcpFlow.WANG_ID, "ccp")) {
			sendApplication(wang);
			ApproveApplyOrgMessageActivity approve = approveScreen(home);
			choose(approve, "拒绝");
			Map<String, String> answer = wang.next();
			assertEquals("JOINORG_NOTIFY", answer.get("cmd"));
			assertEquals("0", answer.get("agree"));
			AppFlow.idleUntil(() -> "已拒绝".equals(ShadowToast.getTextOfLatestToast()));
			// The stored application now has approve type 0 after the refusal.
			assertEquals(0, ApplyMessageDao.getInstance(approve).getApplyMessages(CcpFlow.ZHANG_ID, "0", ORG_ID, 1).get(0).getApproveType());
		}
	}
}
