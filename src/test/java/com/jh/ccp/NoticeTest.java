/*
 * Tests the notice feed against a StandInServer started fresh for each test. Notices and comments
 * are seeded by posting JSON straight to the server's services, and the app is driven through its
 * screens. Results are checked both in the shown list and in the server's stored data, read
 * through server.data. The static helpers build JSON bodies by concatenation, open the feed after
 * login, reach rows, popups and details, and hand picked pictures and range results back through
 * Robolectric shadows. Tests that take the network away stop the server and null the field, so
 * stopServer skips the stop; some of them start it again on the same port.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jh.ccp.activity.UserInfoListActivity;
import com.jh.ccp.activity.VisualGroupActivity;
import com.jh.ccp.activity.VisualRangeActivity;
import com.jh.ccp.dao.UserInfoDao;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.dao.ChatContentDao;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import com.jh.ccp.activity.PersonalShareActivity;
import com.jh.ccp.activity.PublishLinkNoticeActivity;
import com.jh.ccp.activity.ShareLinkActivity;
import com.jh.ccp.adapter.PersonalShareAdapter;
import com.jh.ccp.dao.NoticeCommentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.NoticePraiseDao;
import org.robolectric.shadows.ShadowEnvironment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.jh.ccp.activity.ContactDetailsActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.NoticeActivity;
import com.jh.ccp.activity.PublishNoticeActivity;
import com.jh.ccp.activity.ShareDetailsActivity;
import com.jh.ccp.view.ChooseHeadDialog;
import com.jh.ccp.adapter.NoticeAdapter;
import com.jh.ccp.bean.NoticeContentDTO;
import com.jh.ccp.bean.OrgUserInfoDTO;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;
import testsupport.SocketPeer;

/** The org's notices (组织内容共享), from the chat platform's home, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {
	/**
	 * Ids of two colleagues of the logged-in user. They serve as notice writers, commenters, group
	 * members and socket peers, and other tests in the package use them too.
	 */
	static final String LI_ID = "5d1e0c1a-0000-4000-8000-000000000102";
	static final String WANG_ID = "5d1e0c1a-0000-4000-8000-000000000103";
	/**
	 * Not final, because tests that stop it early set it to null so that stopServer does not stop
	 * it twice.
	 */
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
		AppFlow.waitForQuiet();
	}

	/** Logs the org member in, opens the chat platform's home and its Explore row of the org's (or foreign) notices. */
	static NoticeActivity notices(String account, String password, boolean foreign) {
		HomePagerActivity home = CcpFlow.home(account, password, 1);
		// The device's storage card is in (the row needs it).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// foreign picks the other Explore row; the last test shows its notices come from the SNS
		// service path only.
		return CcpFlow.explore(home, foreign ? R.id.foreign_micro_share : R.id.micro_share);
	}

	/**
	 * The adapter's own notice list, so a poll on it sees loads, refreshes and sends as they land.
	 * Index 0 is the head of the list.
	 */
	static List<NoticeContentDTO> shown(NoticeActivity activity) {
		return ((NoticeAdapter) ((ListView) activity.findViewById(R.id.lv_notice)).getAdapter()).getNoticeList();
	}

	/** A user publishes a public notice through the server's service (as their app would); its id. */
	static String publish(String userId, String text, boolean foreign) throws Exception {
		// A fresh random id, so publishes never collide and the caller can find the notice on the
		// server by it.
		String id = java.util.UUID.randomUUID().toString();
		// foreign chooses the SNS service path, otherwise the CBC one. The text goes into the JSON
		// as is, so callers pass text without quotes or backslashes.
		post(foreign ? "Pelmedor.AMP.SNS.SV.NoticeSV.svc/PublishNotice" : "Pelmedor.AMP.CBC.SV.NoticeSV.svc/PublishNotice",
				"{\"cusNoticeDto\":{\"id\":\"" + id + "\",\"usrId\":\"" + userId + "\",\"noticeContent\":\"" + text
						+ "\",\"IsPublic\":true}}");
		return id;
	}

	/** A user shares a web page, or pictures, as a notice through the server's service; its id. */
	static String publish(String userId, String text, String link, String photos) throws Exception {
		String id = java.util.UUID.randomUUID().toString();
		// A link adds a cusWebUrlDto with the page as url, a fixed title and the text again as its
		// content. photos is a comma-separated list of addresses and fills both photoUrl and
		// smphoto_url. Each part is left out when its argument is null.
		post("Pelmedor.AMP.CBC.SV.NoticeSV.svc/PublishNotice", "{\"cusNoticeDto\":{\"id\":\"" + id + "\",\"usrId\":\"" + userId
				+ "\",\"noticeContent\":\"" + text + "\",\"IsPublic\":true"
				+ (link == null ? "" : ",\"cusWebUrlDto\":{\"url\":\"" + link + "\",\"title\":\"商城\",\"content\":\"" + text + "\"}")
				+ (photos == null ? "" : ",\"photoUrl\":\"" + photos + "\",\"smphoto_url\":\"" + photos + "\"") + "}}");
		return id;
	}

	static View row(NoticeActivity list, int position) {
		ListView listView = (ListView) list.findViewById(R.id.lv_notice);
		// getChildAt counts only the views on screen, so the list position is shifted by the first
		// visible position. A row scrolled out of view gives null.
		return listView.getChildAt(position - listView.getFirstVisiblePosition());
	}

	/** The praise and comment popup of a row, tapped open (a tap right after it closed only closes it). */
	static View popup(NoticeActivity list, int position) {
		NoticeAdapter adapter = (NoticeAdapter) ((ListView) list.findViewById(R.id.lv_notice)).getAdapter();
		// The adapter's popup window is null before the first tap. The loop taps until the popup
		// exists and shows, then returns its content view so the caller can reach the praise and
		// comment buttons.
		do {
			row(list, position).findViewById(R.id.iv_comment_notice).performClick();
		} while (adapter.getPopupWindow() == null || !adapter.getPopupWindow().isShowing());
		return adapter.getPopupWindow().getContentView();
	}

	/**
	 * Waits for the colleagues that the home loads. The platform's statics outlive a test, so the
	 * home may have loaded them before this test's org login ended; the load runs again.
	 */
	static void colleagues(NoticeActivity list) {
		CCPAppinit.getInstance(list).loadUserInfoList(list);
		// The load is done once the LI_ID colleague is in the local user table.
		AppFlow.idleUntil(() -> UserInfoDao.getInstance(list).getUserInfo(LI_ID) != null);
	}

	/** Taps the row of the screen's list that shows the text. */
	static void pick(Activity activity, String text) {
		// Searches the whole window for the text, then clicks the item through its parent, so the
		// view holding the text must be a direct child of a ListView.
		View row = AppFlow.findText(activity.getWindow().getDecorView(), text);
		ListView list = (ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** The notices that the server lists to the user, as its answer's text. */
	static String listedTo(String userId) throws Exception {
		// Asks the GetNotice service for the first page of up to 20 notices for the user and
		// returns the raw JSON, so callers check who sees what by searching its text.
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Pelmedor.AMP.CBC.SV.NoticeSV.svc/GetNotice").openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(("{\"noticepara\":{\"userId\":\"" + userId + "\",\"noticePager\":1,\"count\":20}}").getBytes(StandardCharsets.UTF_8));
		}
		return new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** The range screen that the publish screen's range row opens, its controller kept to come back to it. */
	static ActivityController<VisualRangeActivity> range(PublishNoticeActivity publish) {
		publish.findViewById(R.id.tv_notice_range).performClick();
		// The range row starts its screen for a result. Building that screen from the same intent
		// with setup runs it through create, start and resume, so its views are live.
		return Robolectric.buildActivity(VisualRangeActivity.class, shadowOf(publish).getNextStartedActivityForResult().intent)
				.setup();
	}

	/** Back from the range screen: its result goes to the publish screen. */
	static void back(PublishNoticeActivity publish, VisualRangeActivity range) {
		// Finishes the range screen first, then hands its result code and result data to the
		// publish screen the way onActivityResult would get them.
		range.finish();
		shadowOf(publish).receiveResult(shadowOf(publish).peekNextStartedActivityForResult() == null ? range.getIntent()
				: range.getIntent(), shadowOf(range).getResultCode(), shadowOf(range).getResultIntent());
	}

	/** A user comments on a notice through the server's service. */
	static void comment(String noticeId, String userId, String text) throws Exception {
		// As in publish, the text enters the JSON as is, and each comment gets its own random id.
		post("Pelmedor.AMP.CBC.SV.NoticeSV.svc/AddComment", "{\"cusCommentDto\":{\"id\":\"" + java.util.UUID.randomUUID()
				+ "\",\"noticeId\":\"" + noticeId + "\",\"cometUsrId\":\"" + userId + "\",\"cometContent\":\"" + text + "\"}}");
	}

	private static void post(String path, String json) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/" + path)
				.openConnection();
		conn.setDoOutput(true);
		try (OutputStream out = conn.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// Any answer other than 200 fails the test at once. The response stream is then opened and
		// closed to end the exchange.
		assertEquals(200, conn.getResponseCode());
		conn.getInputStream().close();
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> onServer(String noticeId, String list) {
		// The named list of the stored notice, such as noticeSupport or noticeComment.
		// serverNotice gives null for an unknown id, so the lookup throws in that case.
		return (List<Map<String, Object>>) serverNotice(noticeId).get(list);
	}

	/** The details of the notice at the head of the list, opened by its 全文 (a long notice's). */
	static ShareDetailsActivity details(NoticeActivity list) {
		// Clicks the first 全文 found, so the long notice must be the one showing it at the head of
		// the list.
		AppFlow.click(list, "全文");
		return AppFlow.next(list);
	}

	static void comment(ShareDetailsActivity details, String text) {
		EditText field = (EditText) details.findViewById(R.id.et_share_comment);
		// Robolectric's activity reports the focus that a test gives it.
		shadowOf(details).setCurrentFocus(field);
		field.setText(text);
		details.findViewById(R.id.bt_share_send).performClick();
	}

	/**
	 * Long enough for the list to offer 全文 on it, which details relies on.
	 */
	static final String LONG = "下周一起公司搬到新的办公楼，地址是科技园南区八号楼十二层。请大家本周五下班前把个人物品装箱，"
			+ "箱子上写好名字和部门，行政部会统一安排搬运。新办公楼的门禁卡周一早上在前台领取，领取时请带上工牌。"
			+ "搬家期间网络和电话可能会中断半天，有紧急事务请提前处理。如有问题请联系行政部李四，谢谢大家的配合！";

	/** A finger dragged over the view from one height to another. */
	static void drag(View view, float fromY, float toY) {
		// A down, a move and an up 10 ms apart at x 100, sent through dispatchTouchEvent. The
		// first test drags down to refresh from the top and up at the list's end to load more.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, toY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@SuppressWarnings("unchecked")
	private List<Object> serverNotices(String key) {
		// Raw data the server keeps under the key, such as notices or snsNotices, cast without a
		// check.
		return (List<Object>) server.data(key);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> serverNotice(String id) {
		// Linear search by id over the server's stored notices; null when none matches.
		for (Object n : serverNotices("notices")) {
			if (id.equals(((Map<String, Object>) n).get("id"))) {
				return (Map<String, Object>) n;
			}
		}
		return null;
	}

	/** Picks a picture of the gallery (a file the test draws) for the publish screen. */
	static void pickPicture(Activity publish, String name, int color) throws Exception {
		// The gallery picture is a 64 by 48 PNG of a single colour, written to the app's cache
		// directory. Each call takes its own file name so two picks stay apart.
		java.io.File file = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (OutputStream out = new java.io.FileOutputStream(file)) {
			bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}
		publish.findViewById(R.id.bt_add_picture).performClick();
		// The add button starts a picker for a result. The test answers it as if the file had been
		// chosen, with RESULT_OK and the file's URI as data.
		Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
		shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
	}

	/** The publish screen's send button (its action bar's). */
	static void send(Activity publish) {
		// Clicks the menu item through the shadow, which calls the activity's item handler without
		// showing an action bar.
		shadowOf(publish).clickMenuItem(R.id.menu_publish_notice);
	}

	static PublishNoticeActivity publishScreen(NoticeActivity list, String text) {
		// Opens the publish screen from the list's 发布动态 entry and fills the text; the caller still
		// has to call send.
		AppFlow.click(list, "发布动态");
		PublishNoticeActivity publish = AppFlow.next(list);
		((EditText) publish.findViewById(R.id.et_notice_content)).setText(text);
		return publish;
	}

	@Test
	public void theListLoadsFromTheServerRefreshesOnAPullDownAndLoadsMoreAtItsEnd() throws Exception {
		// With no seeding, the feed shows the server's own two notices, as the other tests show.
		// Nine more make eleven, and the first load shows ten of them, newest first.
		for (int i = 1; i <= 9; i++) {
			publish(LI_ID, "通知" + i, false);
		}
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 10);
		assertEquals("通知9", shown(list).get(0).getNoticeContent());

		publish(LI_ID, "新的通知", false);
		View refresh = list.findViewById(R.id.notice_refresh_view);
		// Pulling down 300 pixels refreshes from the top, bringing the notice published after the
		// first load to the head.
		drag(refresh, 100, 400);
		AppFlow.idleUntil(() -> "新的通知".equals(shown(list).get(0).getNoticeContent()));

		ListView listView = (ListView) list.findViewById(R.id.lv_notice);
		// Scrolls to the last shown row and waits until it is really on screen, because the upward
		// drag loads more only at the list's end.
		listView.setSelection(shown(list).size() - 1);
		AppFlow.idleUntil(() -> listView.getLastVisiblePosition() == shown(list).size() - 1);
		drag(refresh, 400, 100);
		// Twelve in all now: the ten refreshed ones, then the two oldest from the next page. The
		// second-to-last has one comment, and the last is the server's oldest notice.
		AppFlow.idleUntil(() -> shown(list).size() == 12);
		assertEquals("研发部的新同事今天入职，欢迎！", shown(list).get(11).getNoticeContent());
		assertEquals(1, shown(list).get(10).getNoticeComment().size());
	}

	@Test
	public void aNoticeWithTwoPicturesIsCompressedUploadedAndPublishedAndHeadsTheList() throws Exception {
		NoticeActivity list = notices("13800000001", "123456", false);
		// Two rows means only the server's own notices are listed before publishing.
		AppFlow.idleUntil(() -> shown(list).size() == 2);
		PublishNoticeActivity publish = publishScreen(list, "两张照片");
		pickPicture(publish, "red.png", 0xFFFF0000);
		pickPicture(publish, "blue.png", 0xFF0000FF);
		send(publish);
		assertTrue(publish.isFinishing());
		// The wait ends when the new notice heads the list with sendState 0; the failure test
		// below shows 1 means failed.
		AppFlow.idleUntil(() -> "两张照片".equals(shown(list).get(0).getNoticeContent()) && shown(list).get(0).getSendState() == 0);
		NoticeContentDTO mine = shown(list).get(0);
		// The photo field holds the uploaded addresses under the server's Files path,
		// comma-separated, and the server stores the same string. Downloading the second address
		// must decode to a bitmap.
		String[] photos = mine.getPhotoUrl().split(",");
		assertEquals(2, photos.length);
		assertTrue(photos[0].startsWith("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Files/"));
		assertEquals(mine.getPhotoUrl(), serverNotice(mine.getId()).get("photoUrl"));
		HttpURLConnection download = (HttpURLConnection) new URL(photos[1]).openConnection();
		assertEquals(200, download.getResponseCode());
		assertTrue(android.graphics.BitmapFactory.decodeStream(download.getInputStream()) != null);
	}

	@Test
	public void aNoticeThatCannotBePublishedShowsAsFailedAndAnEmptyOneIsRefused() {
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 2);
		// Two spaces count as empty, so the send is refused with a toast and the screen stays
		// open.
		PublishNoticeActivity publish = publishScreen(list, "  ");
		send(publish);
		assertEquals(list.getString(R.string.str_content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(!publish.isFinishing());
		((EditText) publish.findViewById(R.id.et_notice_content)).setText("发不出去");
		// With the server gone, the send cannot reach it. The notice still heads the list with
		// sendState 1 and the fail label. The field is nulled so stopServer skips the stop.
		server.stop();
		server = null;
		send(publish);
		AppFlow.idleUntil(() -> "发不出去".equals(shown(list).get(0).getNoticeContent()) && shown(list).get(0).getSendState() == 1);
		assertTrue(AppFlow.findText(list.findViewById(R.id.lv_notice), list.getString(R.string.str_send_fail)).isShown());
	}

	@Test
	public void praiseCommentAndReplyReachTheServerAndAnEmptyCommentIsRefused() throws Exception {
		// LONG makes the notice offer 全文. The seeded comment gives it one comment, and the feed
		// shows three notices with this one first.
		String id = publish(LI_ID, LONG, false);
		comment(id, LI_ID, "大家有问题吗");
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 3 && shown(list).get(0).getNoticeComment().size() == 1);
		ShareDetailsActivity details = details(list);

		// The comment icon opens the praise and comment choices. The praise is checked through the
		// server's noticeSupport list, which must hold the logged-in user's id.
		details.findViewById(R.id.iv_comment_notice).performClick();
		details.findViewById(R.id.bt_notice_praise).performClick();
		AppFlow.idleUntil(() -> onServer(id, "noticeSupport").size() == 1);
		assertEquals(CcpFlow.ZHANG_ID, onServer(id, "noticeSupport").get(0).get("support_UId"));

		details.findViewById(R.id.iv_comment_notice).performClick();
		details.findViewById(R.id.bt_notice_comment).performClick();
		// A blank comment is refused with the empty-content toast, so the server still holds only
		// the seeded comment until the real one arrives.
		comment(details, "  ");
		assertEquals(details.getString(R.string.str_content_cannot_be_empty), ShadowToast.getTextOfLatestToast());
		comment(details, "没有问题");
		AppFlow.idleUntil(() -> onServer(id, "noticeComment").size() == 2);

		ListView comments = (ListView) details.findViewById(R.id.lv_notice_comment);
		// Tapping the seeded comment makes the next comment a reply to it. The server stores its
		// writer LI_ID as replyuid and the logged-in user as the comment's writer.
		comments.performItemClick(null, 0, 0);
		comment(details, "周五见");
		AppFlow.idleUntil(() -> onServer(id, "noticeComment").size() == 3);
		Map<String, Object> reply = onServer(id, "noticeComment").get(2);
		assertEquals("周五见", reply.get("cometContent"));
		assertEquals(LI_ID, reply.get("replyuid"));
		assertEquals(CcpFlow.ZHANG_ID, reply.get("cometUsrId"));
	}

	@Test
	public void touchingTheCommentsAndGoingUpBeforeTypingCloseTheDetailsWithoutACrash() throws Exception {
		String id = publish(LI_ID, LONG, false);
		comment(id, LI_ID, "大家有问题吗");
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 3 && shown(list).get(0).getNoticeComment().size() == 1);
		ShareDetailsActivity details = details(list);
		// Dragging over the comments before any typing, then pressing the up button, must finish
		// the details.
		drag(details.findViewById(R.id.lv_notice_comment), 100, 300);
		shadowOf(details).clickMenuItem(android.R.id.home);
		assertTrue(details.isFinishing());
	}

	@Test
	public void aCommentWrittenAfterTheDetailsReloadedShowsAndItsDeleteRemovesIt() throws Exception {
		String id = publish(LI_ID, LONG, false);
		comment(id, LI_ID, "大家有问题吗");
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 3 && shown(list).get(0).getNoticeComment().size() == 1);
		ShareDetailsActivity details = details(list);
		// News of a comment on one's notices reloads the open details.
		details.updateNow();
		AppFlow.idleUntil(() -> true);
		ListView comments = (ListView) details.findViewById(R.id.lv_notice_comment);
		details.findViewById(R.id.iv_comment_notice).performClick();
		comment(details, "没有问题");
		AppFlow.idleUntil(() -> onServer(id, "noticeComment").size() == 2);
		assertEquals(2, comments.getAdapter().getCount());

		// The long click is sent straight to the listener for position 1, the comment just
		// written. The dialog's second button deletes it, and the list drops to one.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		((ChooseHeadDialog) ShadowDialog.getLatestDialog()).btnTwo.performClick();
		assertEquals(1, comments.getAdapter().getCount());
	}

	@Test
	public void deletingOnesOwnCommentAndNoticeRemovesThemEverywhere() throws Exception {
		// Both the notice and its comment belong to the logged-in user, so both can be deleted
		// from the details.
		String id = publish(CcpFlow.ZHANG_ID, LONG, false);
		comment(id, CcpFlow.ZHANG_ID, "补充一句");
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 3 && shown(list).get(0).getNoticeComment().size() == 1);
		ShareDetailsActivity details = details(list);

		ListView comments = (ListView) details.findViewById(R.id.lv_notice_comment);
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		((ChooseHeadDialog) ShadowDialog.getLatestDialog()).btnTwo.performClick();
		// The server confirms the comment delete when its noticeComment list is empty.
		AppFlow.idleUntil(() -> onServer(id, "noticeComment").isEmpty());

		details.findViewById(R.id.btn_delete_notice).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		assertTrue(details.isFinishing());
		// The details finish with result code 1001. The server keeps the notice but sets invalid,
		// so serverNotice still finds it, and the list goes back to the server's two notices.
		assertEquals(1001, shadowOf(details).getResultCode());
		AppFlow.idleUntil(() -> Boolean.TRUE.equals(serverNotice(id).get("invalid")));
		AppFlow.idleUntil(() -> shown(list).size() == 2);
		assertTrue(!id.equals(shown(list).get(0).getId()));
	}

	@Test
	public void aPraiseAndACommentMadeOfflineAreKeptAsFailedAndSentWhenTheNetworkReturns() throws Exception {
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 2);
		// The id of the second row, kept before the server stops so the server lists can be read
		// later.
		String id = shown(list).get(1).getId();
		server.stop();
		server = null;
		// popup opens the row's popup afresh for each button. With no server, the praise and the
		// comment stay in their stores' failed lists.
		popup(list, 1).findViewById(R.id.bt_notice_praise).performClick();
		popup(list, 1).findViewById(R.id.bt_notice_comment).performClick();
		((EditText) list.findViewById(R.id.et_share_comment)).setText("网络断了也能评论");
		list.findViewById(R.id.bt_share_send).performClick();
		AppFlow.idleUntil(() -> NoticePraiseDao.getInstance(list).getSendFailPraiseList().size() == 1
				&& NoticeCommentDao.getInstance(list).getSendFailCommentList().size() == 1);

		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		// Restarting on the same port and sending the connectivity broadcast leads the app to
		// resend both. Once the server holds them, both failed lists empty.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppFlow.idleUntil(() -> onServer(id, "noticeSupport").size() == 1 && onServer(id, "noticeComment").size() == 1);
		assertEquals("网络断了也能评论", onServer(id, "noticeComment").get(0).get("cometContent"));
		AppFlow.idleUntil(() -> NoticePraiseDao.getInstance(list).getSendFailPraiseList().isEmpty()
				&& NoticeCommentDao.getInstance(list).getSendFailCommentList().isEmpty());
	}

	@Test
	public void aNoticeLeftSendingIsFailedAtTheNextStartAndItsResendPublishesIt() throws Exception {
		NoticeActivity list = notices("13800000001", "123456", false);
		PublishNoticeActivity publish = publishScreen(list, "没发完的");
		// Publishing with the server down puts the notice at the head. The test then sets state 3
		// and saves it back through NoticeMainDao, as if the app had stopped mid-send.
		server.stop();
		server = null;
		send(publish);
		AppFlow.idleUntil(() -> "没发完的".equals(shown(list).get(0).getNoticeContent()));
		NoticeContentDTO stuck = shown(list).get(0);
		stuck.setSendState(3);
		NoticeMainDao.getInstance(list).addNotice(stuck, false);

		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		// Opening the feed again after a new login shows that notice with state 1. The row's fail
		// area resends it, and the server then holds it under the same id.
		NoticeActivity again = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(again).size() == 3);
		assertEquals(1, shown(again).get(0).getSendState());
		row(again, 0).findViewById(R.id.rl_send_fail).performClick();
		AppFlow.idleUntil(() -> serverNotice(stuck.getId()) != null && shown(again).get(0).getSendState() == 0);
		assertEquals("没发完的", serverNotice(stuck.getId()).get("noticeContent"));
	}

	@Test
	public void aUsersAlbumListsTheirNoticesWithTheirPictures() throws Exception {
		String base = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Files/";
		// Two picture addresses in one comma-separated field, which the album counts as 共2张.
		publish(LI_ID, "新办公室", null, base + "a.png," + base + "b.png");
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 3);
		row(list, 0).findViewById(R.id.tv_notice_writer).performClick();
		PersonalShareActivity album = AppFlow.next(list);
		ListView rows = (ListView) album.findViewById(R.id.lv_personal_share);
		AppFlow.idleUntil(() -> rows.getAdapter().getCount() == 2);
		List<NoticeContentDTO> notices = ((PersonalShareAdapter) rows.getAdapter()).getNoticeList();
		assertEquals("新办公室", notices.get(0).getNoticeContent());
		assertEquals("本周五下午三点在三楼会议室开全员会", notices.get(1).getNoticeContent());
		// The album lists this notice and the server's older notice by the same writer, newest
		// first, and both rows show their date.
		assertTrue(notices.get(0).isShowDate() && notices.get(1).isShowDate());
		assertTrue(AppFlow.findText(rows, "共2张").isShown());

		// The same album from the writer's card (the header of a notice's details), its album row.
		colleagues(list);
		rows.getChildAt(0).findViewById(R.id.rl_share).performClick();
		ShareDetailsActivity details = AppFlow.next(album);
		details.findViewById(R.id.header_view).performClick();
		ContactDetailsActivity card = AppFlow.next(details);
		// With two pictures among the writer's notices, the card shows its second picture slot and
		// hides the third.
		assertTrue(card.findViewById(R.id.img_photo_two).getVisibility() == View.VISIBLE
				&& card.findViewById(R.id.img_photo_three).getVisibility() == View.GONE);
		SettingsTest.tap(card.findViewById(R.id.lin_my_photo));
		PersonalShareActivity again = AppFlow.next(card);
		ListView cardRows = (ListView) again.findViewById(R.id.lv_personal_share);
		AppFlow.idleUntil(() -> cardRows.getAdapter().getCount() == 2);
		assertEquals("新办公室", ((PersonalShareAdapter) cardRows.getAdapter()).getNoticeList().get(0).getNoticeContent());
	}

	@Test
	public void aLinkNoticeOpensInTheViewerWhichCopiesItAndSharesItAgainWithItsFirstPicture() throws Exception {
		String page = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Mobile/Index";
		publish(LI_ID, "看看这个页面", page, null);
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 3);
		colleagues(list);
		row(list, 0).findViewById(R.id.rl_notice_link).performClick();
		ShareLinkActivity viewer = AppFlow.next(list);
		WebView web = (WebView) viewer.findViewById(R.id.webView);
		// The viewer loads the link's url as given.
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The page's script reports its first big picture through prompt().
		shadowOf(web).getWebChromeClient().onJsPrompt(web, page, "obtain.setPicUrl", "http://127.0.0.1/first.jpg",
				new JsPromptResult(new JsResult.ResultReceiver() {
					@Override
					public void onJsResultComplete(JsResult result) {
					}
				}));

		shadowOf(viewer).clickMenuItem(R.id.menu_link_copy_link);
		ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(page, clipboard.getText().toString());
		// The peer is opened before forwarding, so it is connected when the chat message goes out.
		// It must receive SEND_MSG from the logged-in user with the page in it.
		try (SocketPeer li = new SocketPeer(LI_ID, "ccp")) {
			shadowOf(viewer).clickMenuItem(R.id.menu_link_forward);
			UserInfoListActivity forward = AppFlow.next(viewer);
			pick(forward, "李四");
			assertEquals(viewer.getString(R.string.str_forward_sent), ShadowToast.getTextOfLatestToast());
			List<ChatEntity> chat = ChatContentDao.getInstance(viewer).getChatContents(CcpFlow.ZHANG_ID, LI_ID);
			assertTrue(chat.get(chat.size() - 1).getContent().contains(page));
			AppFlow.idleUntil(() -> true);
			Map<String, String> got = li.read("SEND_MSG");
			assertEquals(CcpFlow.ZHANG_ID, got.get("fromuid"));
			assertTrue(got.get("msg"), got.get("msg").contains(page));
		}
		// Under Robolectric no app resolves the browser intent, so the viewer toasts that nothing
		// supports it.
		shadowOf(viewer).clickMenuItem(R.id.menu_link_open_browser);
		assertEquals(viewer.getString(R.string.str_application_of_no_support), ShadowToast.getTextOfLatestToast());

		shadowOf(viewer).clickMenuItem(R.id.menu_link_micro_share);
		PublishLinkNoticeActivity share = AppFlow.next(viewer);
		((EditText) share.findViewById(R.id.et_notice_content)).setText("值得一看");
		send(share);
		// The share becomes the fourth notice and heads the server's list. Its link keeps the url,
		// the picture reported through the prompt, and the new text.
		AppFlow.idleUntil(() -> serverNotices("notices").size() == 4);
		@SuppressWarnings("unchecked")
		Map<String, Object> link = (Map<String, Object>) ((Map<String, Object>) serverNotices("notices").get(0)).get("cusWebUrlDto");
		assertEquals(page, link.get("url"));
		assertEquals("http://127.0.0.1/first.jpg", link.get("firstPicUrl"));
		assertEquals("值得一看", link.get("content"));
	}

	@Test
	public void aNoticeForAGroupReachesItsMembersAloneAndAPrivateOneNoOne() throws Exception {
		NoticeActivity list = notices("13800000001", "123456", false);
		AppFlow.idleUntil(() -> shown(list).size() == 2);
		colleagues(list);
		// First a private notice: choosing private on the range screen and going back labels the
		// range row 私密.
		PublishNoticeActivity publish = publishScreen(list, "只有自己看");
		VisualRangeActivity range = range(publish).get();
		range.findViewById(R.id.rb_private).performClick();
		back(publish, range);
		assertEquals("私密", ((TextView) publish.findViewById(R.id.tv_notice_range)).getText().toString());
		send(publish);

		publish = publishScreen(list, "项目组看");
		ActivityController<VisualRangeActivity> rangeScreen = range(publish);
		rangeScreen.get().findViewById(R.id.tv_set_group).performClick();
		VisualGroupActivity group = AppFlow.next(rangeScreen.get());
		// The group name field is reached by position, as the first child of the first view under
		// the content root.
		ViewGroup form = (ViewGroup) ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("项目组");
		pick(group, "李四");
		AppFlow.click(group, "保存");
		assertTrue(group.isFinishing());
		// Pausing and resuming the range screen shows the saved group in its list, and picking it
		// sets the range before going back.
		rangeScreen.pause().resume();
		ListView groups = (ListView) rangeScreen.get().findViewById(R.id.lv_group);
		assertEquals(1, groups.getAdapter().getCount());
		groups.performItemClick(null, 0, 0);
		back(publish, rangeScreen.get());
		send(publish);

		// Two new notices on top of the server's two. The head is the group notice: not public,
		// with LI_ID as its allowed user.
		AppFlow.idleUntil(() -> serverNotices("notices").size() == 4);
		@SuppressWarnings("unchecked")
		Map<String, Object> forGroup = (Map<String, Object>) serverNotices("notices").get(0);
		assertEquals("项目组看", forGroup.get("noticeContent"));
		assertEquals(false, forGroup.get("IsPublic"));
		assertEquals(LI_ID, forGroup.get("authuids"));
		// The server lists the group notice to LI_ID but not to WANG_ID, and the private notice
		// only to its writer.
		assertTrue(listedTo(LI_ID).contains("项目组看") && !listedTo(LI_ID).contains("只有自己看"));
		assertTrue(!listedTo(WANG_ID).contains("项目组看"));
		assertTrue(listedTo(CcpFlow.ZHANG_ID).contains("只有自己看"));
	}

	@Test
	public void theForeignNoticesComeFromTheSnsServiceAlone() throws Exception {
		// Published on the SNS path, this notice is the only one in the foreign feed and in
		// snsNotices, so the CBC notices never show there.
		publish(LI_ID, "外部的分享", true);
		NoticeActivity list = notices("13800000001", "123456", true);
		AppFlow.idleUntil(() -> shown(list).size() == 1);
		assertEquals("外部的分享", shown(list).get(0).getNoticeContent());
		assertEquals(1, serverNotices("snsNotices").size());
	}
}
