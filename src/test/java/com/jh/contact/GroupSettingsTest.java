/*
 * Tests a group's settings screen against one StandInServer shared by all three tests, so server
 * state carries over from test to test in name order. The member test quits GROUP, the owner test
 * then dissolves it, and the last test dissolves NEWCOMERS through a direct HTTP call made in its
 * owner's name. Each test logs an account in and has a SocketPeer post a group message so that the
 * group gets a session row. The settings are then opened from that row's chat menu. Checks read
 * both the app's local state (AdvertiseSetting, NewlyContactsHelper) and the server's squares data
 * through members.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.group.setting.ContactGroupSettingActivity;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** A self-built group's settings: do-not-disturb, and quitting, which the server and the local rows follow; its owner is offered to dissolve it, which its members' homes follow. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the member quits first, and the owner stays the owner
public class GroupSettingsTest {
	private static final String ZHANGSAN = "5d1e0c1a-0000-4000-8000-000000000101";
	private static final String LISI = "5d1e0c1a-0000-4000-8000-000000000102";
	private static final String WANGWU = "5d1e0c1a-0000-4000-8000-000000000103";
	/**
	 * GROUP is the self-built group the first two tests use; NEWCOMERS is the group whose owner is
	 * the peer in the last test.
	 */
	private static final String GROUP = "5c3e0a10-0000-4000-8000-000000000602";
	private static final String NEWCOMERS = "5c3e0a10-0000-4000-8000-000000000601";
	/**
	 * The field is static, so server data changed by one test is what the next test sees.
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

	/** Opens the message home from the main screen and lets the peer say something in the group; returns the home. */
	private static HomePagerActivity groupInHome(Activity main, String peer, String peerName, String group, String groupName,
			String msgId) throws Exception {
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		// The device's task list: the message home is in front (the group's handler asks before it notifies).
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(home, HomePagerActivity.class);
		// Replaces the shadow ActivityManager's task list with the single task built above.
		shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		try (SocketPeer member = new SocketPeer(peer, "center")) {
			// The frame sets reback, and the app must answer with a SEND_MSG_RSP whose groupid
			// matches; it is read before the peer closes.
			member.send("xns", "XNS_GROUP_MSG", "cmd", "SEND_MSG", "fromuid", peer, "groupid", group, "msgid", msgId,
					"reback", "1", "msg", "{\"msgId\":\"" + msgId + "\",\"fromid\":\"" + peer
							+ "\",\"userName\":\"" + peerName + "\",\"type\":1,\"message\":\"下午开会\",\"squareName\":\"" + groupName + "\"}");
			assertEquals(group, member.read("SEND_MSG_RSP").get("groupid"));
		}
		// The message text appearing in the home's view tree signals that the group now has a
		// session row.
		AppFlow.idleUntil(() -> AppFlow.findText(home.getWindow().getDecorView(), "下午开会") != null);
		return home;
	}

	/** Logs the account in, lets the peer say something in the group 项目组 and opens the group's settings from its row and the chat's menu item. */
	private static ContactGroupSettingActivity groupSettings(String account, String password, String peer,
			String peerName, String msgId) throws Exception {
		HomePagerActivity home = groupInHome(AppFlow.loggedIn(account, password), peer, peerName, GROUP, "项目组", msgId);
		ListView sessions = (ListView) home.findViewById(R.id.lv_news);
		List<NewlyContactsDto> rows = ((VisitorMessageAdapter) ((HeaderViewListAdapter) sessions.getAdapter())
				.getWrappedAdapter()).getList();
		// Every row whose square name matches is clicked, and AppFlow.next then takes the chat
		// activity that was started.
		for (int i = 0; i < rows.size(); i++) {
			if ("项目组".equals(rows.get(i).getSquareName())) {
				sessions.performItemClick(null, i + sessions.getHeaderViewsCount(), 0);
			}
		}
		ContactDetailActivity chat = AppFlow.next(home);
		// The settings screen is reached through the chat's options menu item, not opened
		// directly.
		shadowOf(chat).clickMenuItem(R.id.menu_group_setting);
		return AppFlow.next(chat);
	}

	/**
	 * Returns the member list of the server's square with that id, or null when no square has it;
	 * the tests take null as the sign that a group was dissolved.
	 */
	private static List<?> members(String group) {
		for (Object o : (List<?>) server.data("squares")) {
			if (group.equals(((Map<?, ?>) o).get("squareId"))) {
				return (List<?>) ((Map<?, ?>) o).get("members");
			}
		}
		return null;
	}

	@After
	public void waitForTheAppToSettle() {
		// Lets the app finish pending work before the next test, which reuses the same server.
		AppFlow.waitForQuiet();
	}

	@Test
	public void aMemberSilencesTheGroupThenQuitsIt() throws Exception {
		ContactGroupSettingActivity settings = groupSettings("13800000001", "123456", LISI, "李四",
				"5c3e0a10-0000-4000-8000-000000000703");

		settings.findViewById(R.id.cc_contact_group_setting_message_rl).performClick();
		RemindSettingActivity remind = AppFlow.next(settings);
		((Switch) ((ViewGroup) remind.findViewById(android.R.id.content)).getChildAt(0)).setChecked(true);
		assertFalse(AdvertiseSetting.getInstance().isReceiveSquareMsg(ZHANGSAN, GROUP));

		settings.findViewById(R.id.cc_contact_group_quit_bt).performClick();
		// The plain quit confirmation appears because this account is not the owner; the owner
		// test expects the dissolve text from the same button.
		assertEquals("确定退出该群？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		AppFlow.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		// Quitting starts the ccp HomePagerActivity, which is a different class from the market
		// home imported above.
		assertEquals(com.jh.ccp.activity.HomePagerActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The server's member list no longer holds the account, and no local rows of type
		// group_self_build_message remain for the user.
		assertFalse(members(GROUP).contains(ZHANGSAN));
		assertTrue(NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), "group_self_build_message", 0)
				.isEmpty());
	}

	@Test
	public void theOwnersSettingsOfferToDissolveTheGroup() throws Exception {
		// The second account owns the group, so the same quit button offers to dissolve it
		// instead.
		ContactGroupSettingActivity settings = groupSettings("13800000002", "654321", WANGWU, "王五",
				"5c3e0a10-0000-4000-8000-000000000704");

		settings.findViewById(R.id.cc_contact_group_quit_bt).performClick();
		assertEquals("你将退出并解散该群，此操作不可撤销，确定解散吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_content)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		// Success shows a toast, and the test waits for it before reading the server.
		AppFlow.idleUntil(() -> "解散群组成功".equals(ShadowToast.getTextOfLatestToast()));
		// Here members returns null, meaning the square itself is gone from the server data.
		assertNull(members(GROUP));
	}

	@Test
	public void aMembersHomeDropsTheGroupItsOwnerDissolved() throws Exception {
		Activity main = AppFlow.loggedIn("13800000002", "654321");
		// ZHANGSAN speaks in NEWCOMERS first, so the logged-in member has the group's row before
		// the owner dissolves it.
		HomePagerActivity home = groupInHome(main, ZHANGSAN, "张三", NEWCOMERS, "新手交流群", "5c3e0a10-0000-4000-8000-000000000705");
		// Its owner, 张三, dissolves it from his app.
		HttpURLConnection exit = (HttpURLConnection) new URL(
				"http://127.0.0.1:18765/Pelmedor.AMP.SNS.SV.AppSquareUserQuerySV.svc/ExitSquare").openConnection();
		exit.setDoOutput(true);
		exit.getOutputStream().write(("{\"req\":{\"squareId\":\"" + NEWCOMERS + "\",\"userId\":\"" + ZHANGSAN + "\"}}").getBytes("UTF-8"));
		// The reply must report IsSuccess true, and the square must then be gone from the server.
		assertTrue(new String(exit.getInputStream().readAllBytes(), "UTF-8").contains("\"IsSuccess\":true"));
		assertNull(members(NEWCOMERS));
		// The home that is already open must show the dissolution notice on its own, without being
		// reopened.
		AppFlow.idleUntil(() -> AppFlow.findText(home.getWindow().getDecorView(), "群主已解散该群") != null);

		AppFlow.click(main, "消息");
		HomePagerActivity again = AppFlow.next(main);
		// A freshly opened home shows the notice too, and its session list has no row naming the
		// group.
		AppFlow.idleUntil(() -> AppFlow.findText(again.getWindow().getDecorView(), "群主已解散该群") != null);
		assertNull(AppFlow.findText(again.findViewById(R.id.lv_news), "新手交流群"));
	}
}
