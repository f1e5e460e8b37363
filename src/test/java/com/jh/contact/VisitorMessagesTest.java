/*
 * Tests the message tab's session rows for a one-to-one contact. A SocketPeer connected as LISI
 * sends XNS_CHAT_MSG frames to ZHANGSAN, the logged-in account, and the app stores them in
 * NewlyContactsHelper under the CONTACTS scene and shows a row on the message home. The test opens
 * the conversation twice, checks that a second message updates the same row and leaves no unread
 * count, then pins and deletes the row through the long-click dialog. The home is built through an
 * ActivityController so it can be paused and resumed.
 */
package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.market.adapter.VisitorMessageAdapter;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** The message tab's rows: a contact's conversation opens from its row with its stored messages, again on a second opening, and the row is pinned and deleted. */
@RunWith(RobolectricTestRunner.class)
public class VisitorMessagesTest {
	private static final String ZHANGSAN = "5d1e0c1a-0000-4000-8000-000000000101";
	private static final String LISI = "5d1e0c1a-0000-4000-8000-000000000102";
	/**
	 * CONTACTS is the sceneType the frames carry and also the key the NewlyContactsHelper rows are
	 * queried by.
	 */
	private static final String CONTACTS = "1920af7d-2aae-416c-a5e7-bcd108f91455";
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
	 * Returns the adapter index of the first row with that name, or -1 if there is none; callers
	 * add one to turn the index into a list position.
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
	public void aContactsRowOpensTheConversationAndIsPinnedThenDeleted() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid", "5c3e0a10-0000-4000-8000-000000000811",
					"msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000811\",\"fromid\":\"" + LISI
							+ "\",\"userName\":\"李四\",\"type\":1,\"message\":\"明天见\",\"sceneType\":\"" + CONTACTS + "\"}]]");
		}
		// The message is sent before any home exists, so the test waits for the stored row rather
		// than for a view.
		AppFlow.idleUntil(() -> !NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), CONTACTS, 0).isEmpty());
		AppFlow.click(main, "消息");
		// The home is built by hand from the intent that main started, so the controller is kept
		// for the pause and resume later.
		ActivityController<HomePagerActivity> homeScreen = Robolectric.buildActivity(HomePagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		HomePagerActivity home = homeScreen.get();
		ListView sessions = (ListView) home.findViewById(R.id.lv_news);
		VisitorMessageAdapter adapter = (VisitorMessageAdapter) ((HeaderViewListAdapter) sessions.getAdapter()).getWrappedAdapter();
		AppFlow.idleUntil(() -> rowOf(adapter.getList(), "李四") >= 0);
		// getView on the wrapped adapter takes the adapter index rather than the list position, so
		// no header offset is added here.
		assertEquals("明天见", ((TextView) adapter.getView(rowOf(adapter.getList(), "李四"), null, sessions)
				.findViewById(R.id.tv_msg_content)).getText().toString());

		// The +1 is the list's one header view: adapter row 0 is list position 1.
		sessions.performItemClick(null, rowOf(adapter.getList(), "李四") + 1, 0);
		ContactDetailActivity chat = AppFlow.next(home);
		assertEquals("李四", chat.getTitle().toString());
		ListView messages = (ListView) chat.findViewById(R.id.contactlistview);
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 1);
		assertEquals("明天见", ((ChatMsgEntity) messages.getAdapter().getItem(0)).getMessage());

		// Reopened a second time from the home, it still shows the message; the next one keeps the row.
		chat.finish();
		sessions.performItemClick(null, rowOf(adapter.getList(), "李四") + 1, 0);
		Activity again = AppFlow.next(home);
		AppFlow.idleUntil(() -> ((ListView) again.findViewById(R.id.contactlistview)).getAdapter().getCount() == 1);
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			// This second frame arrives while the conversation is open, and the home's adapter is
			// watched for a row whose content is the new text.
			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid", "5c3e0a10-0000-4000-8000-000000000812",
					"msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000812\",\"fromid\":\"" + LISI
							+ "\",\"userName\":\"李四\",\"type\":1,\"message\":\"好的\",\"sceneType\":\"" + CONTACTS + "\"}]]");
		}
		AppFlow.idleUntil(() -> adapter.getList().stream().anyMatch(row -> "好的".equals(row.getMsgContent())));
		// There is still only one row for the contact, because the new message updated it instead
		// of adding a second row.
		assertEquals(1, adapter.getList().stream().filter(row -> "李四".equals(row.getName())).count());
		// Received in the open conversation, it is read: back on the home, the message tab counts nothing.
		again.finish();
		// Pausing and resuming the kept controller runs the home's onPause and onResume before the
		// badge is read; a GONE tv_total means no unread count.
		homeScreen.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.tv_total).getVisibility());

		sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, rowOf(adapter.getList(), "李四") + 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_top).performClick();
		// Pinning moves the row to index 0 and marks the stored row as top.
		assertEquals(0, rowOf(adapter.getList(), "李四"));
		assertTrue(NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), CONTACTS, 0).get(0).isTop());

		// Position 1 is the pinned row, since the header sits at position 0 and adapter row 0 at
		// position 1.
		sessions.getOnItemLongClickListener().onItemLongClick(sessions, null, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		// The adapter drops the row at once, but the stored row may be removed later, so the test
		// waits for it.
		assertEquals(-1, rowOf(adapter.getList(), "李四"));
		AppFlow.idleUntil(() -> NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(), CONTACTS, 0).isEmpty());
	}
}
