package com.jh.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.common.bean.ContextDTO;
import com.jh.contact.domain.ChatMsgEntity;
import com.jh.contact.domain.NewlyContactsDto;
import com.jh.contact.model.db.NewlyContactsHelper;
import com.jh.market.contact.activity.HomePagerActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;

/** One-to-one contact chat: the app's user talks with a second user, a socket client of the test's own. */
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

	/** The second user's connection to the message socket, in its line format. */
	static final class Peer implements AutoCloseable {
		final Socket socket;
		final BufferedReader in;

		Peer(String uid) throws Exception {
			socket = new Socket("127.0.0.1", 3888);
			socket.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
			Map<String, byte[]> login = new LinkedHashMap<>();
			put(login, "xns", "SYS");
			put(login, "cmd", "LOGIN");
			put(login, "uid", uid);
			put(login, "appid", "8a5b3c2d-0000-4000-8000-000000000001");
			put(login, "device", "peer");
			put(login, "channel", "center");
			send(login);
		}

		static void put(Map<String, byte[]> p, String key, String value) {
			p.put(key, value.getBytes(StandardCharsets.UTF_8));
		}

		void send(Map<String, byte[]> p) throws Exception {
			StringBuilder line = new StringBuilder();
			for (Map.Entry<String, byte[]> e : p.entrySet()) {
				line.append(line.length() > 0 ? " " : "").append(e.getKey()).append('=')
						.append(Base64.getEncoder().encodeToString(e.getValue()));
			}
			OutputStream out = socket.getOutputStream();
			out.write(line.append('\n').toString().getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}

		Map<String, byte[]> read() throws Exception {
			Map<String, byte[]> p = new LinkedHashMap<>();
			for (String field : in.readLine().split(" ")) {
				int eq = field.indexOf('=');
				p.put(field.substring(0, eq), Base64.getDecoder().decode(field.substring(eq + 1)));
			}
			return p;
		}

		@Override
		public void close() throws Exception {
			socket.close();
		}
	}

	@Test
	public void aTextGoesToTheOtherUserAndTheAnswerIsShownAndKept() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "消息");
		HomePagerActivity home = AppFlow.next(main);
		AppFlow.click(home, "联系人");
		final ListView contacts = (ListView) home.findViewById(R.id.list_view);
		AppFlow.idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > contacts.getHeaderViewsCount());
		contacts.performItemClick(null, contacts.getHeaderViewsCount(), 0);
		ContactDetailActivity chat = AppFlow.next(home);

		try (Peer lisi = new Peer(LISI)) {
			((EditText) chat.findViewById(R.id.et_message)).setText("你好，李四");
			chat.findViewById(R.id.btn_send).performClick();
			AppFlow.idleUntil(() -> true);
			Map<String, byte[]> got = lisi.read();
			assertEquals("XNS_CHAT_MSG", new String(got.get("xns"), StandardCharsets.UTF_8));
			assertEquals(ZHANGSAN, new String(got.get("fromuid"), StandardCharsets.UTF_8));
			assertTrue(new String(got.get("msg"), Charset.forName("GBK")).contains("你好，李四"));

			Map<String, byte[]> answer = new LinkedHashMap<>();
			Peer.put(answer, "xns", "XNS_CHAT_MSG");
			Peer.put(answer, "cmd", "SEND_MSG");
			Peer.put(answer, "touid", ZHANGSAN);
			Peer.put(answer, "msgid", "5c3e0a10-0000-4000-8000-000000000801");
			answer.put("msg", ("[[{\"msgId\":\"5c3e0a10-0000-4000-8000-000000000801\",\"fromid\":\"" + LISI
					+ "\",\"userName\":\"李四\",\"type\":1,\"message\":\"收到\",\"sceneType\":\"1920af7d-2aae-416c-a5e7-bcd108f91455\"}]]")
					.getBytes("GBK"));
			lisi.send(answer);
		}
		final ListView messages = (ListView) chat.findViewById(R.id.contactlistview);
		AppFlow.idleUntil(() -> messages.getAdapter().getCount() == 2);
		ChatMsgEntity received = (ChatMsgEntity) messages.getAdapter().getItem(1);
		assertEquals("收到", received.getMessage());
		List<NewlyContactsDto> sessions = NewlyContactsHelper.getInstance().query(ContextDTO.getCurrentUserId(),
				"1920af7d-2aae-416c-a5e7-bcd108f91455", 0);
		assertEquals("收到", sessions.get(0).getMsgContent());
	}
}
