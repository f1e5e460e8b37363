package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.adapter.NoticeAdapter;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;

/** The org's notices (组织内容共享), from the chat platform's home, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	static final String LI_ID = "5d1e0c1a-0000-4000-8000-000000000102";
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Logs the account in from the chat platform's home and opens the notices as its Explore row does. */
	static NoticeActivity notices(String account, String password, boolean foreign) {
		HomePagerActivity home = CcpFlow.home();
		CcpFlow.login(home, account, password);
		CcpFlow.waitForStatus(account.equals("13800000003") ? 3 : 1);
		AppFlow.idleUntil(() -> !OrgUserInfoDTO.getInstance().getUserId().isEmpty());
		CCPAppinit.getInstance(home).setNoticeForeign(foreign);
		home.startActivity(new Intent(home, NoticeActivity.class));
		return AppFlow.next(home);
	}

	static List<NoticeContentDTO> shown(NoticeActivity activity) {
		return ((NoticeAdapter) ((ListView) activity.findViewById(R.id.lv_notice)).getAdapter()).getNoticeList();
	}

	/** Another user publishes a public notice through the server's service. */
	static void publish(String userId, String text, boolean foreign) throws Exception {
		String service = foreign ? "Pelmedor.AMP.SNS.SV.NoticeSV.svc" : "Pelmedor.AMP.CBC.SV.NoticeSV.svc";
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/" + service
				+ "/PublishNotice").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("{\"cusNoticeDto\":{\"id\":\"" + java.util.UUID.randomUUID() + "\",\"usrId\":\"" + userId
					+ "\",\"noticeContent\":\"" + text + "\",\"IsPublic\":true}}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, conn.getResponseCode());
		conn.getInputStream().close();
	}

	/** A finger dragged over the view from one height to another. */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@SuppressWarnings("unchecked")
	private List<Object> serverNotices(String key) {
		return (List<Object>) server.data(key);
	}

	@Test
	public void theListLoadsFromTheServerRefreshesOnAPullDownAndLoadsMoreAtItsEnd() throws Exception {
		for (int i = 1; i <= 9; i++) {
			publish(LI_ID, "通知" + i, false);
		}
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 10);
		assertEquals("通知9", shown(list).get(0).getNoticeContent());

		publish(LI_ID, "新的通知", false);
		View refresh = list.findViewById(R.id.notice_refresh_view);
		drag(refresh, 100, 400);
		AppFlow.idleUntil(() -> "新的通知".equals(shown(list).get(0).getNoticeContent()));

		ListView listView = (ListView) list.findViewById(R.id.lv_notice);
		listView.setSelection(shown(list).size() - 1);
		AppFlow.idleUntil(() -> listView.getLastVisiblePosition() == shown(list).size() - 1);
		drag(refresh, 400, 100);
		AppFlow.idleUntil(() -> shown(list).size() == 12);
		assertEquals("研发部的新同事今天入职，欢迎！", shown(list).get(11).getNoticeContent());
		assertEquals(1, shown(list).get(10).getNoticeComment().size());
	}

	@Test
	public void theForeignNoticesComeFromTheSnsServiceAlone() throws Exception {
		publish(LI_ID, "外部的分享", true);
		NoticeActivity list = notices("13800000001", "123456", true);
		AppFlow.idleUntil(() -> shown(list).size() == 1);
		assertEquals("外部的分享", shown(list).get(0).getNoticeContent());
		assertEquals(1, serverNotices("snsNotices").size());
	}
}
