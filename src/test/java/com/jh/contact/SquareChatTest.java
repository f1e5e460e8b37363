/*
 * Tests a square's chat room end to end. The room is opened from the contacts' square row and then
 * the square list, and its history loads from the StandInServer. A message typed by the logged-in
 * user must reach a SocketPeer connected as LISI, and frames the peer sends must appear in the
 * room. The server is started and stopped around every test, so each test begins with the server's
 * own data: one history message. The second test posts a product-card message and checks that its
 * title shows.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.contact.domain.ChatMsgEntity;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** A square's members talk in one room, whose history comes from the server. */
@RunWith(RobolectricTestRunner.class)
public class SquareChatTest {
	private static final String LISI = "5d1e0c1a-0000-4000-8000-000000000102";
	private static final String SQUARE = "5c3e0a10-0000-4000-8000-000000000601";
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		// Waiting after the stop lets the app's pending work end before the next test starts
		// another server on the same port.
		AppFlow.waitForQuiet();
	}

	/** Opens the square 新手交流群 from the message home's contacts. */
	private static ContactDetailActivity openRoom() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		AppFlow.click(home, "联系人");
		// Once the user's squares have come, the square row leads to their list.
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		// Waits until no view under the contacts list shows 群聊 any more, and only then looks for
		// 群组.
		AppFlow.idleUntil(() -> AppFlow.findText(contacts, "群聊") == null);
		android.view.View row = AppFlow.findText(contacts, "群组");
		// findText returns the view holding the text, which may not be clickable itself, so the
		// loop climbs to the nearest clickable ancestor: the row.
		while (!row.isClickable()) {
			row = (android.view.View) row.getParent();
		}
		row.performClick();
		SquareListActivity squares = AppFlow.next(home);
		android.view.View name = AppFlow.findText(squares.getWindow().getDecorView(), "新手交流群");
		((ListView) name.getParent()).performItemClick(name, 0, 0);
		ContactDetailActivity room = AppFlow.next(squares);
		return room;
	}

	@Test
	public void aSquaresHistoryIsShownAndItsMembersMessagesReachEachOther() throws Exception {
		ContactDetailActivity room = openRoom();
		final ListView messages = (ListView) room.findViewById(R.id.contactlistview);
		// A count of one means the server's single history message has loaded and nothing else has
		// arrived yet.
		AppFlow.idleUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
		assertEquals("大家好", ((ChatMsgEntity) messages.getAdapter().getItem(0)).getMessage());

		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			((EditText) room.findViewById(R.id.et_message)).setText("我是张三");
			room.findViewById(R.id.btn_send).performClick();
			// The condition is already true, so this only gives the app one idle pass to send
			// before the peer reads.
			AppFlow.idleUntil(() -> true);
			Map<String, String> got = lisi.read("SEND_MSG");
			// A frame sent to a square carries squareid rather than touid.
			assertEquals(SQUARE, got.get("squareid"));
			assertTrue(got.get("msg").contains("我是张三"));
			lisi.send("xns", "XNS_SQUARE_MSG", "cmd", "SEND_MSG", "fromuid", LISI, "squareid", SQUARE, "msgid",
					"5c3e0a10-0000-4000-8000-000000000702", "msg", "{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000702\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"欢迎张三\"}");
			// Three items are the history message, the user's own message and the peer's; the
			// peer's message sits at index 2.
			AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 3);
		}
		assertEquals("欢迎张三", ((ChatMsgEntity) messages.getAdapter().getItem(2)).getMessage());
		List<?> history = (List<?>) server.data("squareMessages");
		// The server has stored both new messages next to the one it started with, which makes
		// three.
		assertEquals(3, history.size());
	}

	@Test
	public void aProductPostedInTheSquareIsShownAsItsCard() throws Exception {
		ContactDetailActivity room = openRoom();
		final ListView messages = (ListView) room.findViewById(R.id.contactlistview);
		AppFlow.idleUntil(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 1);
		// A product card has no avatar: it is shown with its title.
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			// The message has type 60, and its text holds fields separated by ":::"; the test
			// waits until the first field, 周末特价, appears among the messages.
			lisi.send("xns", "XNS_SQUARE_MSG", "cmd", "SEND_MSG", "fromuid", LISI, "squareid", SQUARE, "msgid",
					"5c3e0a10-0000-4000-8000-000000000703", "msg", "{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000703\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":60,\"message\":\"周末特价:::新鲜水果:::客服小王\"}");
			AppFlow.idleUntil(() -> AppFlow.findText(messages, "周末特价") != null);
		}
	}
}
