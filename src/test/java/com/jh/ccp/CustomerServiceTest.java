/*
 * Follows a visitor's question to the customer-service user Li and his reply. Li logs in with
 * status 2 and waits until his scene type is the presales scene. A SocketPeer playing the visitor
 * Wang then sends one message. The path runs from the platform's sessions through the assistant's
 * message page and the service inbox to the chat, where Li's reply must reach the visitor's socket
 * carrying the same scene type. The server runs once per class.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.contact.ContactDetailActivity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.util.AdvertiseSetting;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.CSMessageActivity;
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

/** The customer-service inbox: the service user (李四) sees a visitor's conversation and answers it. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
	private static final String LI_ID = "5d1e0c1a-0000-4000-8000-000000000102";
	private static final String PRESALES = "5c3e0a10-0000-4000-8000-000000000501";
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
	 * Returns -1 when no row has that name, which is what the idle wait polls against.
	 */
	private static int rowOf(List<NewlyContactsDto> rows, String name) {
		for (int i = 0; i < rows.size(); i++) {
			if (name.equals(rows.get(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theServiceUserSeesAVisitorsConversationAndAnswersIt() throws Exception {
		Activity main = AppFlow.loggedIn("13800000002", "654321");
		CcpFlow.waitForStatus(2);
		AppFlow.idleUntil(() -> PRESALES.equals(AdvertiseSetting.getInstance().getUserSceneType(LI_ID)));
		// The platform's sessions show the assistant's row once a visitor writes; it opens the visitors' messages.
		AppFlow.click(main, "企业沟通");
		HomePagerActivity home = AppFlow.next(main);
		NPCMessageViewNew sessions = (NPCMessageViewNew) home.findViewById(R.id.home_message_view);
		// The list is kept by reference; it fills in place when the visitor's message arrives.
		List<MessageSummary> rows = sessions.getSummaries();
		try (SocketPeer visitor = new SocketPeer(CcpFlow.WANG_ID, "center")) {
			// The visitor's message is a JSON array nested in an array. Each entry carries its
			// sender, type, text and scene type.
			visitor.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", LI_ID, "msgid", "5c3e0a10-0000-4000-8000-000000000821",
					"msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000821\",\"fromid\":\"" + CcpFlow.WANG_ID
							+ "\",\"userName\":\"王五\",\"type\":1,\"message\":\"这本书还有货吗\",\"sceneType\":\"" + PRESALES
							+ "\",\"source\":1}]]");
			AppFlow.idleUntil(() -> rows.size() == 1);
			assertEquals("对外沟通助手", rows.get(0).getChatTitle());
			assertEquals("这本书还有货吗", rows.get(0).getContent());
			ListView list = (ListView) sessions.findViewById(R.id.lv_news);
			list.performItemClick(null, 1, 0);
			com.jh.market.contact.activity.HomePagerActivity assistant = AppFlow.next(home);
			// Opened with setTheme, it is the message page alone, under the assistant's name.
			assertEquals("对外沟通助手", assistant.getSupportActionBar().getTitle().toString());
			assertEquals(android.view.View.GONE, assistant.findViewById(R.id.switch_layout).getVisibility());
			ListView messages = (ListView) assistant.findViewById(R.id.lv_news);
			VisitorMessageAdapter adapter = (VisitorMessageAdapter) ((HeaderViewListAdapter) messages.getAdapter()).getWrappedAdapter();
			AppFlow.idleUntil(() -> rowOf(adapter.getList(), "客服助手") >= 0);
			// The message list is wrapped in a HeaderViewListAdapter, so the row's data index is
			// shifted by one to give its list position.
			messages.performItemClick(null, rowOf(adapter.getList(), "客服助手") + 1, 0);
			CSMessageActivity inbox = AppFlow.next(assistant);
			// The inbox's list is the first child of the content view, which has no id of its own.
			ListView visitors = (ListView) ((android.view.ViewGroup) inbox.findViewById(android.R.id.content)).getChildAt(0);
			// The row is built directly from the adapter so the name can be read without laying
			// out the list.
			android.view.View row = visitors.getAdapter().getView(0, null, visitors);
			assertEquals("王五", ((android.widget.TextView) row.findViewById(R.id.tv_user_name)).getText().toString());
			visitors.performItemClick(null, 0, 0);
			ContactDetailActivity chat = AppFlow.next(inbox);
			assertEquals("王五", chat.getTitle().toString());

			((EditText) chat.findViewById(R.id.et_message)).setText("有的，今天发货");
			chat.findViewById(R.id.btn_send).performClick();
			// The condition holds at once, so this only gives the send one pass through AppFlow's
			// idle step.
			AppFlow.idleUntil(() -> true);
			Map<String, String> got = visitor.read("SEND_MSG");
			assertEquals(LI_ID, got.get("fromuid"));
			assertTrue(got.get("msg").contains("有的，今天发货"));
			assertTrue(got.get("msg").contains(PRESALES));
		}
	}
}
