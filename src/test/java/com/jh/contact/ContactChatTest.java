package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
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

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** One-to-one contact chat: the app's user talks with a second user, a socket client of the test's own; the message home counts what is unread. */
@RunWith(RobolectricTestRunner.class)
public class ContactChatTest {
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

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void aTextGoesToTheOtherUserAndTheAnswerIsShownAndKept() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid",
					"5c3e0a10-0000-4000-8000-000000000800", "msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000800\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"在吗\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]");
		}
		final TextView unread = (TextView) home.findViewById(R.id.tv_total);
		AppFlow.idleUntil(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());
		AppFlow.click(home, "联系人");
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		AppFlow.idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > contacts.getHeaderViewsCount());
		contacts.performItemClick(null, contacts.getHeaderViewsCount(), 0);
		ContactDetailActivity chat = AppFlow.next(home);
		// The chat opens with what is stored: 李四's first message.
		final ListView messages = (ListView) chat.findViewById(R.id.contactlistview);
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 1);
		assertEquals("在吗", ((ChatMsgEntity) messages.getAdapter().getItem(0)).getMessage());

		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			((EditText) chat.findViewById(R.id.et_message)).setText("你好，李四");
			chat.findViewById(R.id.btn_send).performClick();
			AppFlow.idleUntil(() -> true);
			Map<String, String> got = lisi.read();
			assertEquals("XNS_CHAT_MSG", got.get("xns"));
			assertEquals(ZHANGSAN, got.get("fromuid"));
			assertTrue(got.get("msg").contains("你好，李四"));

			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid",
					"5c3e0a10-0000-4000-8000-000000000801", "msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000801\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"收到\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]");
		}
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 3);
		ChatMsgEntity received = (ChatMsgEntity) messages.getAdapter().getItem(2);
		assertEquals("收到", received.getMessage());
		List<NewlyContactsDto> sessions = NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(),
				"1920af7d-2aae-416c-a5e7-bcd108f91455", 0);
		assertEquals("收到", sessions.get(0).getMsgContent());
	}

	@Test
	public void aStoredMessagesMentionsAreKeptWhenTheChatOpens() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid",
					"5c3e0a10-0000-4000-8000-000000000805", "msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000805\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"@张三 在吗\",\"content\":{\"mentions\":[{\"userId\":\""
							+ ZHANGSAN + "\",\"userName\":\"张三\",\"start\":0,\"end\":2}]},\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]");
		}
		AppFlow.idleUntil(() -> !NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(),
				"1920af7d-2aae-416c-a5e7-bcd108f91455", 0).isEmpty());
		AppFlow.click(home, "联系人");
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		AppFlow.idleUntil(() -> AppFlow.findText(contacts, "李四") != null);
		tap(contacts, "李四");
		ListView messages = (ListView) AppFlow.next(home).findViewById(R.id.contactlistview);
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 1);
		// Read back from the store, the message still names whom it mentions.
		ChatMsgEntity stored = (ChatMsgEntity) messages.getAdapter().getItem(0);
		assertEquals("张三", stored.getContent().getMentions().get(0).getUserName());
	}

	/** Taps the row of the list that shows the text. */
	private static void tap(ListView list, String text) {
		View row = AppFlow.findText(list, text);
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The texts that the chat shows, once it shows {@code count} messages. */
	private static List<String> shown(Activity chat, int count) {
		final ListView messages = (ListView) chat.findViewById(R.id.contactlistview);
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == count);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			texts.add(((ChatMsgEntity) messages.getAdapter().getItem(i)).getMessage());
		}
		return texts;
	}

	@Test
	public void aChatOpenedFromTheListIsOneRowAndOneHistoryWhicheverWayItIsReopened() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		ActivityController<HomePagerActivity> homeScreen = Robolectric.buildActivity(HomePagerActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		HomePagerActivity home = homeScreen.get();
		AppFlow.click(home, "联系人");
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		AppFlow.idleUntil(() -> AppFlow.findText(contacts, "李四") != null);
		tap(contacts, "李四");
		ContactDetailActivity chat = AppFlow.next(home);
		AppFlow.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()); // its history (none yet) is in
		List<String> both = Arrays.asList("下午三点的评审会你来吗", "来，我把原型图也带上");
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			((EditText) chat.findViewById(R.id.et_message)).setText(both.get(0));
			AppFlow.click(chat, "发送");
			assertTrue(lisi.next().get("msg").contains(both.get(0)));
			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid",
					"5c3e0a10-0000-4000-8000-000000000802", "msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000802\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"" + both.get(1)
							+ "\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]");
		}
		assertEquals(both, shown(chat, 2));
		// Read in the open chat: back on the home, the message tab counts nothing.
		chat.finish();
		homeScreen.pause().resume();
		assertEquals(View.GONE, home.findViewById(R.id.tv_total).getVisibility());

		// Reopened from the list, then from its one row on the message home, it shows both.
		tap(contacts, "李四");
		Activity again = AppFlow.next(home);
		assertEquals(both, shown(again, 2));
		again.finish();
		AppFlow.click(home, "消息");
		ListView sessions = (ListView) home.findViewById(R.id.lv_news);
		VisitorMessageAdapter rows = (VisitorMessageAdapter) ((HeaderViewListAdapter) sessions.getAdapter()).getWrappedAdapter();
		AppFlow.idleUntil(() -> AppFlow.findText(sessions, "李四") != null);
		assertEquals(1, rows.getList().stream().filter(row -> "李四".equals(row.getName())).count());
		tap(sessions, "李四");
		assertEquals(both, shown(AppFlow.next(home), 2));
	}

	@Test
	public void aMessageOfATypeThatTheAppDoesNotShowLeavesTheRestOfItsBatch() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		try (SocketPeer lisi = new SocketPeer(LISI, "center")) {
			lisi.send("xns", "XNS_CHAT_MSG", "cmd", "SEND_MSG", "touid", ZHANGSAN, "msgid",
					"5c3e0a10-0000-4000-8000-000000000803", "msg", "[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000804\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":99,\"message\":\"新功能\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"},"
							+ "{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000803\",\"fromid\":\""
							+ LISI + "\",\"userName\":\"李四\",\"type\":1,\"message\":\"在吗\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]");
		}
		final TextView unread = (TextView) home.findViewById(R.id.tv_total);
		AppFlow.idleUntil(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals("1", unread.getText().toString());
	}
}
