/*
 * Drives one group's life end to end against a StandInServer started once for the whole class. The
 * user logs in, and a socket peer for another member creates a group; the test then waits until
 * the app's group store holds it. The peer's group message must show up as the only session row,
 * and the user's reply typed on the chat screen must reach the peer with this group's id and user
 * id. Renames, member limits, member removals and the peer's own quit must each land in the stored
 * group. Every wait goes through AppFlow.idleUntil, because the app handles the socket traffic
 * asynchronously.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.ccp.activity.ChatActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.GroupInfoDTO;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.jh.ccp.contact.view.NPCMessageViewNew;
import com.jh.ccp.dao.GroupDao;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** The chat platform's groups: made by another member, fetched, talked in, renamed, resized and cut. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {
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
	 * Reads the group as the app has stored it for the ZHANG_ID user. It is null until the app has
	 * saved it, and the polls below rely on that.
	 */
	private static GroupInfoDTO group(String groupid) {
		return GroupDao.getInstance(RuntimeEnvironment.getApplication()).findGroup(CcpFlow.ZHANG_ID, groupid);
	}

	@Test
	public void aGroupThatAnotherMemberMakesIsFetchedAndItsMessagesGoBothWays() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// Waits for the platform connection and for the home to know its own user id before any
		// socket traffic starts; otherwise group(...) would look under an owner the app is not
		// using yet.
		CcpFlow.waitForStatus(1);
		AppFlow.idleUntil(() -> CcpFlow.ZHANG_ID.equals(OrgUserInfoDTO.getInstance().getUserId()));
		AppFlow.click(main, "企业沟通");
		HomePagerActivity home = AppFlow.next(main);
		NPCMessageViewNew sessions = (NPCMessageViewNew) home.findViewById(R.id.home_message_view);
		// A second socket client logged in as the LI_ID user. Try-with-resources closes it even
		// when an assertion fails inside.
		try (SocketPeer li = new SocketPeer(SessionsTest.LI_ID, "ccp")) {
			li.send("xns", "CCP_GROUP_MSG", "cmd", "CREATE_GROUP", "fromuid", SessionsTest.LI_ID, "grpname", "周会", "grpusers",
					"[\"" + CcpFlow.ZHANG_ID + "\",\"" + SessionsTest.WANG_ID + "\"]");
			// The create reply's ret must be "1", and its groupid is the key for every later send
			// and lookup in this test.
			Map<String, String> created = li.read("CREATE_GROUP_RSP");
			assertEquals("1", created.get("ret"));
			String groupid = created.get("groupid");
			AppFlow.idleUntil(() -> group(groupid) != null);
			assertEquals("周会", group(groupid).getGroupName());

			li.send("xns", "CCP_GROUP_MSG", "cmd", "SEND_MSG", "fromuid", SessionsTest.LI_ID, "groupid", groupid, "msgid",
					"5c3e0a10-0000-4000-8000-000000000911", "msg", "{\"content\":\"周会改到三点\",\"filetype\":0}");
			// rows is the live list behind the session view, so the poll sees it fill without
			// fetching it again. Exactly one row is expected, and it carries the group's name as
			// its title.
			List<MessageSummary> rows = sessions.getSummaries();
			AppFlow.idleUntil(() -> rows.size() == 1 && "周会改到三点".equals(rows.get(0).getContent()));
			assertEquals("周会", rows.get(0).getChatTitle());

			((ListView) sessions.findViewById(R.id.lv_news)).performItemClick(null, 1, 0);
			ChatActivity chat = AppFlow.next(home);
			((EditText) chat.findViewById(R.id.chat_input)).setText("收到");
			chat.findViewById(R.id.chat_send).performClick();
			// The reply reaches the peer as SEND_MSG, and its fields show it went to this group
			// from the logged-in user.
			Map<String, String> got = li.read("SEND_MSG");
			assertEquals(groupid, got.get("groupid"));
			assertEquals(CcpFlow.ZHANG_ID, got.get("fromuid"));
			assertTrue(got.get("msg").contains("收到"));
			ListView messages = (ListView) chat.findViewById(R.id.chat_list);
			// shown is the count once the reply is in the list, so index shown - 1 is the reply.
			// The poll waits for its isfail flag to reach 2 after the peer has received it.
			int shown = messages.getAdapter().getCount();
			AppFlow.idleUntil(() -> ((ChatEntity) messages.getAdapter().getItem(shown - 1)).getIsfail() == 2);

			// The three changes are sent back to back without waiting. Only the removal is polled;
			// the name and size are asserted right after it, so the test relies on the app
			// applying the commands in the order they arrive.
			li.send("xns", "CCP_GROUP_MSG", "cmd", "CCP_MODIFY_GROUP", "fromuid", SessionsTest.LI_ID, "groupid", groupid,
					"groupname", "周例会");
			li.send("xns", "CCP_GROUP_MSG", "cmd", "SET_PEOPLE_NUM", "fromuid", SessionsTest.LI_ID, "groupid", groupid,
					"maxpeople", "50");
			li.send("xns", "CCP_GROUP_MSG", "cmd", "DELETE_GRPUSER", "fromuid", SessionsTest.LI_ID, "groupid", groupid,
					"delusers", "[\"" + SessionsTest.WANG_ID + "\"]");
			AppFlow.idleUntil(() -> !group(groupid).getMembers().contains(SessionsTest.WANG_ID));
			assertEquals("周例会", group(groupid).getGroupName());
			assertEquals(50, group(groupid).getMaxMembers());
			// Each change is told in the chat as a line of its own.
			AppFlow.idleUntil(() -> messages.getAdapter().getCount() == shown + 3);

			// The peer quits with isManager "1". Once it has left, the stored group names the
			// logged-in user as manager, so management passes to a remaining member.
			li.send("xns", "CCP_GROUP_MSG", "cmd", "USER_QUIT_GROUP", "fromuid", SessionsTest.LI_ID, "groupid", groupid,
					"isManager", "1");
			assertEquals("1", li.read("USER_QUIT_GROUP_RSP").get("ret"));
			AppFlow.idleUntil(() -> !group(groupid).getMembers().contains(SessionsTest.LI_ID));
			assertEquals(CcpFlow.ZHANG_ID, group(groupid).getManagerid());
		}
	}
}
