/*
 * Tests the chat platform's conversation list on the home screen, using SocketPeer clients that
 * push chat messages as other users through a StandInServer shared by the whole class. Messages
 * arrive through chat(), which sends SEND_MSG from a peer to CcpFlow.ZHANG_ID. The tests then wait
 * with AppFlow.idleUntil for InitInterface's unread count, the home badge or the NPCMessageViewNew
 * summaries to catch up. The second test stops and restarts the server to drive a failed send and
 * a resend by tap, and it reassigns the static field so that @AfterClass stops the restarted
 * server.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.ccp.openInterface.InitInterface;
import com.jh.ccp.plug_in.PlatformPlug_in;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** The chat platform's conversations: one row a chat with its unread count, the home's badge, pin and delete. */
@RunWith(RobolectricTestRunner.class)
public class SessionsTest {
	/**
	 * Peer user ids, which the summary rows are expected to carry as their chat ids.
	 */
	static final String LI_ID = "5d1e0c1a-0000-4000-8000-000000000102";
	static final String WANG_ID = "5d1e0c1a-0000-4000-8000-000000000103";
	/**
	 * Static and shared by both tests; the resend test replaces it with a new server, and
	 * stopServer stops whichever one is current.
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

	/**
	 * Runs before each test, so the first test's wait on getUserId waits for this login instead of
	 * passing at once on the value left by an earlier test.
	 */
	@Before
	public void freshProcess() {
		// A fresh process holds no org user yet (an earlier test's stays in the static).
		OrgUserInfoDTO.getInstance().setUserId(null);
	}

	/** A text from the user to 张三 on the chat platform's socket. */
	static void chat(SocketPeer peer, String fromId, String msgid, String text) throws Exception {
		// The fields go as key/value pairs after the command: touid is always the logged-in user,
		// and msgid is the id each test gives, so every message is distinct.
		peer.send("xns", "CCP_CHAT_MSG", "cmd", "SEND_MSG", "fromuid", fromId, "touid", CcpFlow.ZHANG_ID, "msgid", msgid,
				"msg", "{\"content\":\"" + text + "\",\"filetype\":0}");
	}

	@After
	public void waitForTheAppToSettle() {
		// Waits once per test for the app's remaining work, because the server itself is stopped
		// only after the whole class has run.
		AppFlow.waitForQuiet();
	}

	@Test
	public void eachChatIsOneRowWithItsUnreadCountWhichOpeningClears() throws Exception {
		// Declared outside the try so that the asserts made after the peers close can still use
		// them.
		HomePagerActivity home;
		NPCMessageViewNew sessions;
		TextView badge;
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		CcpFlow.waitForStatus(1);
		// Waiting for the org user id makes sure the app has set up its user before any message
		// arrives.
		AppFlow.idleUntil(() -> CcpFlow.ZHANG_ID.equals(OrgUserInfoDTO.getInstance().getUserId()));
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp"); SocketPeer wang = new SocketPeer(WANG_ID, "ccp")) {
			// Two arrive before the home is open, one while it is.
			chat(li, LI_ID, "5c3e0a10-0000-4000-8000-000000000901", "在吗");
			chat(li, LI_ID, "5c3e0a10-0000-4000-8000-000000000902", "开会了");
			// Two unread messages from one peer give a count of 2 before any home screen exists.
			AppFlow.idleUntil(() -> InitInterface.getInstance().getNoReadCount() == 2);
			AppFlow.click(main, "企业沟通");
			home = AppFlow.next(main);
			sessions = (NPCMessageViewNew) home.findViewById(R.id.home_message_view);
			// The badge shows the unread total, and the waits below poll its text.
			TextView shown = badge = (TextView) home.findViewById(R.id.home_total_count);
			AppFlow.idleUntil(() -> "2".contentEquals(shown.getText()));
			chat(wang, WANG_ID, "5c3e0a10-0000-4000-8000-000000000903", "收到");
			// A third message from the other peer raises the badge to 3.
			AppFlow.idleUntil(() -> "3".contentEquals(shown.getText()));
		}
		// The same rows list is asserted again after the pin and the delete below, so the test
		// relies on it following those changes.
		List<MessageSummary> rows = sessions.getSummaries();
		// Three messages give two rows, one for each chat: WANG_ID's newer chat comes first, and
		// LI_ID's row holds its last text.
		assertEquals(2, rows.size());
		assertEquals(WANG_ID, rows.get(0).getChatid());
		assertEquals("开会了", rows.get(1).getContent());
		assertEquals(3, InitInterface.getInstance().getNoReadCount());

		ListView list = (ListView) sessions.findViewById(R.id.lv_news);
		// ListView positions run one past the summary index (the resend test opens its only row at
		// position 1), so position 2 opens LI_ID's chat with its two messages.
		list.performItemClick(null, 2, 0);
		ChatActivity chat = AppFlow.next(home);
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		assertEquals(2, messages.getAdapter().getCount());
		// Opening the chat clears its two unread messages and leaves WANG_ID's one.
		AppFlow.idleUntil(() -> "1".contentEquals(badge.getText()));
		assertEquals(1, InitInterface.getInstance().getNoReadCount());

		// Pinned, 李四's chat goes first; deleted, 王五's goes from the list and the badge.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		// tv_top in the long-click dialog pins LI_ID's row, which moves it to index 0 of rows.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
		assertEquals(LI_ID, rows.get(0).getChatid());
		// Position 2 now holds WANG_ID's row; deleting it removes its one unread message, so the
		// badge is hidden and the count drops to 0.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		assertEquals(1, rows.size());
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(0, InitInterface.getInstance().getNoReadCount());
		// After the view is refreshed, the wait requires a single row that is still pinned.
		sessions.notifyMessageView();
		AppFlow.idleUntil(() -> rows.size() == 1 && rows.get(0).isTop());
	}

	@Test
	public void aTextSentWhileTheNetworkIsDownFailsAndATapResendsItOnceTheNetworkIsBack() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		// Waits for the platform's connection, so that the incoming message and the first send
		// both go through the socket.
		AppFlow.idleUntil(() -> PlatformPlug_in.getInstance().isConnected(true));
		NPCMessageViewNew sessions = (NPCMessageViewNew) home.findViewById(R.id.home_message_view);
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			chat(li, LI_ID, "5c3e0a10-0000-4000-8000-000000000904", "在吗");
			// The peer closes after the row appears, and the conversation is then opened at list
			// position 1.
			AppFlow.idleUntil(() -> sessions.getSummaries().size() == 1);
		}
		((ListView) sessions.findViewById(R.id.lv_news)).performItemClick(null, 1, 0);
		ChatActivity chat = AppFlow.next(home);
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);

		// The network is lost, and with it the connection: the text is marked failed.
		server.stop();
		// Waiting for isConnected(true) to turn false makes the send below happen with no
		// connection, so the text is marked failed.
		AppFlow.idleUntil(() -> !PlatformPlug_in.getInstance().isConnected(true));
		((EditText) chat.findViewById(R.id.chat_input)).setText("在的");
		chat.findViewById(R.id.chat_send).performClick();
		// Index 1 of the chat list is the sent text, placed after the received one at index 0;
		// getIsfail reads 1 for failed and, after the resend, 2.
		AppFlow.idleUntil(() -> ((ChatEntity) messages.getAdapter().getItem(1)).getIsfail() == 1);
		// The failed state shows in the row view's text2 as the str_chat_failed string.
		TextView state = (TextView) messages.getAdapter().getView(1, null, messages).findViewById(android.R.id.text2);
		assertEquals(chat.getString(R.string.str_chat_failed), state.getText().toString());

		// The network is back: the connection opens again, and a tap resends the text, which 李四 gets and the server confirms.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		// The connectivity broadcast tells the app that the network changed, and the wait then
		// needs both the server and the platform to report the user as connected.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppFlow.idleUntil(() -> server.isOnline(CcpFlow.ZHANG_ID) && PlatformPlug_in.getInstance().isConnected(true));
		// LI_ID's peer is opened before the tap so that it can read the resent SEND_MSG.
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			messages.performItemClick(null, 1, 0);
			// Returns the next SEND_MSG the peer receives, as a map of its fields.
			Map<String, String> got = li.read("SEND_MSG");
			assertEquals(CcpFlow.ZHANG_ID, got.get("fromuid"));
			assertTrue(got.get("msg").contains("在的"));
			AppFlow.idleUntil(() -> ((ChatEntity) messages.getAdapter().getItem(1)).getIsfail() == 2);
		}
	}
}
