package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Switch;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.group.setting.ContactGroupSettingActivity;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** A self-built group's settings: do-not-disturb, and quitting, which the server and the local rows follow. */
@RunWith(RobolectricTestRunner.class)
public class GroupSettingsTest {
	private static final String ZHANGSAN = "5d1e0c1a-0000-4000-8000-000000000101";
	private static final String LISI = "5d1e0c1a-0000-4000-8000-000000000102";
	private static final String GROUP = "5c3e0a10-0000-4000-8000-000000000602";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void aMemberSilencesTheGroupThenQuitsIt() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			lisi.send("xns", "XNS_GROUP_MSG", "cmd", "SEND_MSG", "fromuid", LISI, "groupid", GROUP, "msgid",
					"5c3e0a10-0000-4000-8000-000000000703", "reback", "1", "msg", "{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000703\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"下午开会\",\"squareName\":\"项目组\"}");
			assertEquals(GROUP, lisi.read("SEND_MSG_RSP").get("groupid"));
		}
		AppFlow.idleUntil(() -> AppFlow.findText(home.getWindow().getDecorView(), "项目组") != null);
		ListView sessions = (ListView) home.findViewById(R.id.lv_news);
		List<NewlyContactsDto> rows = ((VisitorMessageAdapter) ((HeaderViewListAdapter) sessions.getAdapter())
				.getWrappedAdapter()).getList();
		for (int i = 0; i < rows.size(); i++) {
			if ("项目组".equals(rows.get(i).getSquareName())) {
				sessions.performItemClick(null, i + sessions.getHeaderViewsCount(), 0);
			}
		}
		ContactDetailActivity chat = AppFlow.next(home);
		shadowOf(chat).clickMenuItem(R.id.menu_group_setting);
		ContactGroupSettingActivity settings = AppFlow.next(chat);

		settings.findViewById(R.id.cc_contact_group_setting_message_rl).performClick();
		RemindSettingActivity remind = AppFlow.next(settings);
		((Switch) ((ViewGroup) remind.findViewById(android.R.id.content)).getChildAt(0)).setChecked(true);
		assertFalse(AdvertiseSetting.getInstance().isReceiveSquareMsg(ZHANGSAN, GROUP));

		settings.findViewById(R.id.cc_contact_group_quit_bt).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		AppFlow.idleUntil(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(com.jh.ccp.activity.HomePagerActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> group = null;
		for (Object o : (List<?>) server.data("squares")) {
			if (GROUP.equals(((Map<?, ?>) o).get("squareId"))) {
				group = (Map<String, Object>) o;
			}
		}
		assertFalse(((List<?>) group.get("members")).contains(ZHANGSAN));
		assertTrue(NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), "group_self_build_message", 0)
				.isEmpty());
	}
}
