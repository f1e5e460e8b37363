/*
 * Checks the group-event path. A SocketPeer connected as LISI pushes an XNS_GROUP_MSG
 * ADD_JOIN_GROUP frame to the logged-in account and expects the app's acknowledgement, which
 * echoes the cmd and msgid. The test then finds the 群通知 session row on a freshly opened message
 * home and opens the notice list. The notice must show the event's name and content joined by a
 * full-width colon.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.group.notice.GroupNoticeMessageListActivity;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** A group event from the server is stored, acknowledged and listed under the group notices. */
@RunWith(RobolectricTestRunner.class)
public class GroupNoticeTest {
	private static final String ZHANGSAN = "5d1e0c1a-0000-4000-8000-000000000101";
	private static final String LISI = "5d1e0c1a-0000-4000-8000-000000000102";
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
	public void aJoinNoticeIsAcknowledgedAndListed() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		// The home is opened once before the frame is sent, but that instance is not kept; the
		// home used for the checks comes from the second click.
		AppFlow.next(main);
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			// The frame sets reback, and the test reads an acknowledgement right after sending;
			// msg carries the group name, the content and the list of invited users.
			lisi.send("xns", "XNS_GROUP_MSG", "cmd", "ADD_JOIN_GROUP", "touid", ZHANGSAN, "fromuid", LISI, "groupid",
					"5c3e0a10-0000-4000-8000-000000000601", "msgid", "5c3e0a10-0000-4000-8000-000000000901", "ret", "1", "reback", "1",
					"msg", "{\"name\":\"新手交流群\",\"content\":\"李四邀请你加入群聊\",\"messageType\":3,\"uData\":[{\"userId\":\""
							+ ZHANGSAN + "\",\"userName\":\"张三\"}]}");
			// A read with no filter takes the next frame from the app, so the acknowledgement must
			// be the first thing the app sends to this peer.
			Map<String, String> ack = lisi.read();
			assertEquals("ADD_JOIN_GROUP", ack.get("cmd"));
			assertEquals("5c3e0a10-0000-4000-8000-000000000901", ack.get("msgid"));
		}
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		ListView sessions = (ListView) home.findViewById(R.id.lv_news);
		// The ListView wraps the VisitorMessageAdapter in a HeaderViewListAdapter; unwrapping it
		// gives the live row list, so the wait below sees later reloads.
		List<NewlyContactsDto> rows = ((VisitorMessageAdapter) ((HeaderViewListAdapter) sessions.getAdapter())
				.getWrappedAdapter()).getList();
		AppFlow.idleUntil(() -> rows.stream().anyMatch(row -> "群通知".equals(row.getName())));
		for (int i = 0; i < rows.size(); i++) {
			if ("群通知".equals(rows.get(i).getName())) {
				// The adapter index plus the header count gives the list position; with one
				// header, row 0 is position 1.
				sessions.performItemClick(null, i + sessions.getHeaderViewsCount(), 0);
			}
		}
		GroupNoticeMessageListActivity notices = AppFlow.next(home);
		// The expected text is the msg's name 新手交流群, then a full-width colon, then its content.
		assertNotNull(AppFlow.findText(notices.getWindow().getDecorView(), "新手交流群：李四邀请你加入群聊"));
	}
}
