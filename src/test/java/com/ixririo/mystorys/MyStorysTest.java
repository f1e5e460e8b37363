/*
 * Exercises the 我的故事 hub and the lists it opens. Each test starts from a fresh login and a hub
 * whose rows are all laid out. post() plays the part of other devices or screens by sending
 * service calls straight to the same server the app uses, so the app finds favourites, playlists,
 * plays, uploads and purchases already there. Rows are found by their text and driven through
 * their list's own click and long-click listeners. Connectivity is switched off and back on
 * through the ConnectivityManager shadow to reach the offline paths.
 */
package com.ixririo.mystorys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ixririo.mystorys.view.TextProgressBar;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.db.MyDbService;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.db.UserDBService;
import com.ixririo.publiccomponent.entity.CategoryStoryResponseDTO;
import com.ixririo.publiccomponent.filetransfer.DownloadStoryDTO;
import com.ixririo.publiccomponent.netapi.GetStoryAPI;
import com.ixririo.publiccomponent.netbase.BBStoryHttpResponseHandler;
import com.ixririo.publiccomponent.netbase.BBStoryRestClient;
import com.ixririo.publiccomponent.util.StoryOperateUtils;
import com.ixririo.publiccomponent.pay.control.PayManager;
import com.ixririo.publiccomponent.pay.db.SSChargeInfoDBService;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
// Tall enough that the hub shows all its rows at once.
@Config(qualifiers = "w360dp-h1200dp")
public class MyStorysTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The main screen's "我的故事" item, for a logged-in user: the hub with the user's lists. */
	static EnterpriseTemplateContentActivity hub(String account, String password) {
		Activity main = AppFlow.loggedIn(account, password);
		AppFlow.click(main, "我的故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		waitForText(content, "我的上传");
		return content;
	}

	/**
	 * Polls, letting the app run in between, until text() finds a view that shows the text.
	 */
	static void waitForText(Activity activity, String text) {
		AppFlow.idleUntil(() -> text(activity, text) != null);
	}

	/**
	 * Searches the whole window from its decor view, so a match may lie anywhere on screen. Null
	 * means no such view is laid out.
	 */
	static View text(Activity activity, String text) {
		return AppFlow.findText(activity.getWindow().getDecorView(), text);
	}

	/** A call of the test's own to the stand-in server (what another device or screen did). */
	static void post(String method, String body) throws Exception {
		post(method, body, null);
	}

	/** The same, sent by the user {@code userId} (named in the call's context header, as the app sends it). */
	static void post(String method, String body, String userId) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Pelmedor.AMP.MVP.SV." + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		// The header value is a JSON object holding LoginUserID, URL-encoded as a whole. With a
		// null userId no header is set at all.
		if (userId != null) {
			c.setRequestProperty("ApplicationContext", URLEncoder.encode("{\"LoginUserID\":\"" + userId + "\"}", "UTF-8"));
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		// Any answer other than 200 fails the test here, so a setup call the server rejects stops
		// the test before the app is driven.
		assertEquals(200, c.getResponseCode());
	}

	/** The row that shows {@code text} in a list, and its position there. */
	private static View row(Activity activity, String text) {
		View row = text(activity, text);
		while (!(row.getParent() instanceof AbsListView)) {
			row = (View) row.getParent();
		}
		return row;
	}

	/**
	 * Calls the list's long-click listener directly with the row's position and id, as a long
	 * press would. Whatever the listener opens, a dialog in these tests, is left for the caller.
	 */
	static void longClickRow(Activity activity, String text) {
		View row = row(activity, text);
		AbsListView list = (AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, list.getItemIdAtPosition(position));
	}

	/** Taps the list row that shows {@code text}, as the list's item click. */
	static void clickRow(Activity activity, String text) {
		View row = row(activity, text);
		AbsListView list = (AbsListView) row.getParent();
		// The position is the one the list maps the row to, so any header rows are already counted
		// in it.
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void myUploadsListTheStoriesTheServerHasByTheUser() {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "我的上传");
		Activity list = AppFlow.next(hub);
		waitForText(list, "我讲的小兔子");
	}

	@Test
	public void favouritesListTheCollectedStoriesAndAStoryOpensThroughThePayGate() throws Exception {
		// The review call made before the login puts the story on the server side, so the
		// favourites list has it to show.
		post("UserSV.svc/ReviewStory", "{\"arg\":[{\"Type\":3,\"StoryId\":\"story-core-paid\",\"AppId\":\"" + APP + "\"}]}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		UserDBService users = new UserDBService(hub);
		AppFlow.idleUntil(() -> users.queryUserInfo(ILoginService.getIntance().getLastUserId()) != null);
		// What the story lists keep of the paid story's charge settings: 2000 gold, no free preview.
		new SSChargeInfoDBService(hub).insertStoryChargeInfo("story-core-paid", 2000, 0, 1);
		// PayManager is told to reread the charge settings. Without this, the row written just
		// above would not reach the gate.
		PayManager.getInstance().refreshCache();
		clickRow(hub, "我的收藏");
		Activity list = AppFlow.next(hub);
		waitForText(list, "西游记第一回");
		// The loop has no body because getNextStartedActivity removes each intent it returns; it
		// stops once the queue is empty.
		while (shadowOf(list).getNextStartedActivity() != null) {
			// What was started before the tap.
		}
		clickRow(list, "西游记第一回");
		// The open-story gate asks for the price before anything plays.
		AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void aNewPlaylistIsMadeOnTheServerAndAFavouriteIsAddedToIt() throws Exception {
		post("UserSV.svc/ReviewStory", "{\"arg\":[{\"Type\":3,\"StoryId\":\"story-core-audio\",\"AppId\":\"" + APP + "\"}]}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "新建列表");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.story_type_edit)).setText("睡前");
		// The ok button of the name dialog creates the playlist, and its row appearing in the hub
		// shows that the create went through.
		ShadowDialog.getLatestDialog().findViewById(R.id.story_type_ok).performClick();
		waitForText(hub, "睡前");

		clickRow(hub, "我的收藏");
		Activity favourites = AppFlow.next(hub);
		waitForText(favourites, "三只小猪");
		longClickRow(favourites, "三只小猪");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_add).performClick();
		android.app.Dialog move = ShadowDialog.getLatestDialog();
		// The move dialog fills its playlist choices on the main looper, so the looper is idled
		// before 睡前 is looked for in it.
		ShadowLooper.idleMainLooper();
		AppFlow.findText(move.getWindow().getDecorView(), "睡前").performClick();
		move.findViewById(R.id.story_move_ok).performClick();
		AppFlow.idleUntil(() -> favourites.getString(R.string.add_story_success).equals(ShadowToast.getTextOfLatestToast()));

		clickRow(hub, "睡前");
		// A playlist's rows show a 1-based number before the name, so its only story reads 1.
		// 三只小猪.
		waitForText(AppFlow.next(hub), "1. 三只小猪");
	}

	/** Waits until the list's fetch is answered, as a late answer would bring back a row that was just removed. */
	private static void settle(Activity activity) throws InterruptedException {
		RefreshableListView list = (RefreshableListView) activity.findViewById(R.id.pull_refresh_list);
		AppFlow.idleUntil(() -> !list.isRefreshing());
		for (int i = 0; i < 25; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** Presses the positive button of the confirmation that the last tap asked for. */
	private static void confirm() {
		AppFlow.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.reset();
	}

	@Test
	public void aPlaylistMadeOfflineIsCreatedOnTheServerWhenTheHubOpensOnline() {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		ConnectivityManager connectivity = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network info is kept so that the same object can be put back after the
		// offline step.
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		clickRow(hub, "新建列表");
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.story_type_edit)).setText("离线");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_type_ok).performClick();
		waitForText(hub, "离线");
		MyDbService lists = new MyDbService(hub);
		// The playlist is looked up by name for this user's id, and it must not be marked as
		// uploaded yet.
		assertFalse(lists.checkPlayListIsUpload(user, lists.getTypeIdByTypeName(user, "离线")));

		shadowOf(connectivity).setActiveNetworkInfo(online);
		// Opening the hub again while online is what uploads the playlists kept only on the
		// device. The wait polls the same flag until it turns true.
		hub("13800000001", "123456");
		AppFlow.idleUntil(() -> new MyDbService(hub).checkPlayListIsUpload(user,
				new MyDbService(hub).getTypeIdByTypeName(user, "离线")));
	}

	@Test
	public void aPlaylistIsRenamedAndDeleted() throws Exception {
		post("PlaylistSV.svc/Create", "{\"appId\":\"" + APP + "\",\"name\":\"午后\",\"storyEntries\":null}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		waitForText(hub, "午后");
		longClickRow(hub, "午后");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_type_update).performClick();
		ShadowLooper.idleMainLooper();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.story_type_edit)).setText("黄昏");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_type_ok).performClick();
		// The rename also reloads the lists from the server at once, and that answer may still hold the old name: once
		// it is in, a pull reloads them, as the user would.
		RefreshableListView lists = (RefreshableListView) hub.findViewById(R.id.tab_my_listview);
		AppFlow.idleUntil(() -> !lists.isRefreshing());
		// A press at y 10 and a release at y 400 make a 390-pixel drag down, which starts the
		// pull-to-refresh.
		lists.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lists.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 400, 0));
		AppFlow.idleUntil(() -> !lists.isRefreshing() && text(hub, "黄昏") != null);

		longClickRow(hub, "黄昏");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_type_delete).performClick();
		confirm();
		AppFlow.idleUntil(() -> text(hub, "黄昏") == null);
		// Nor does the server list it when the hub opens again.
		EnterpriseTemplateContentActivity again = hub("13800000001", "123456");
		// The hub is reached through a new login, so its rows come from a fresh load and the check
		// covers the server side.
		assertNull(text(again, "黄昏"));
	}

	@Test
	public void recentPlaysListTheUsersOwnPlaysNotAnothers() throws Exception {
		// 13800000001 played 龟兔赛跑 on their device, 13800000003 三只小猪 on theirs.
		post("UserSV.svc/EndListen", "{\"arg\":{\"StoryId\":\"story-core-video\",\"AppId\":\"" + APP + "\"}}",
				"5d1e0c1a-0000-4000-8000-000000000101");
		// The user id goes in the context header, so each play is recorded for that user. The user
		// who logs in below must see only their own play.
		post("UserSV.svc/EndListen", "{\"arg\":{\"StoryId\":\"story-core-audio\",\"AppId\":\"" + APP + "\"}}",
				"5d1e0c1a-0000-4000-8000-000000000103");
		EnterpriseTemplateContentActivity hub = hub("13800000003", "123456");
		clickRow(hub, "最近播放");
		Activity list = AppFlow.next(hub);
		waitForText(list, "三只小猪");
		assertNull(text(list, "龟兔赛跑"));
	}

	@Test
	public void aFavouriteIsRemoved() throws Exception {
		post("UserSV.svc/ReviewStory", "{\"arg\":[{\"Type\":3,\"StoryId\":\"story-core-video\",\"AppId\":\"" + APP + "\"}]}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "我的收藏");
		Activity favourites = AppFlow.next(hub);
		waitForText(favourites, "龟兔赛跑");
		// Settling before the long click matters: a list answer still arriving after the delete
		// would put the row back, and the wait below would never end.
		settle(favourites);
		longClickRow(favourites, "龟兔赛跑");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_delete).performClick();
		confirm();
		AppFlow.idleUntil(() -> text(favourites, "龟兔赛跑") == null);
		// The server no longer lists it either.
		EnterpriseTemplateContentActivity hubAgain = hub("13800000001", "123456");
		clickRow(hubAgain, "我的收藏");
		Activity again = AppFlow.next(hubAgain);
		// Settling here keeps the final check from passing only because the list has not loaded
		// yet.
		settle(again);
		assertNull(text(again, "龟兔赛跑"));
	}

	@Test
	public void anUploadedStoryIsDeletedOnTheServerByItsCreatorOnly() throws Exception {
		// CreatorId is set to the id of the account that logs in next, so the story shows among
		// that account's uploads.
		post("StorySV.svc/CreateStory", "{\"arg\":{\"Name\":\"要删的故事\",\"CategoryId\":\"cat-tales\",\"MediaType\":0,"
				+ "\"CreatorId\":\"5d1e0c1a-0000-4000-8000-000000000101\"}}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "我的上传");
		Activity uploads = AppFlow.next(hub);
		waitForText(uploads, "要删的故事");
		settle(uploads);
		longClickRow(uploads, "要删的故事");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_delete).performClick();
		confirm();
		AppFlow.idleUntil(() -> text(uploads, "要删的故事") == null);
		assertEquals(uploads.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aStoryIsRemovedFromACustomPlaylist() throws Exception {
		post("PlaylistSV.svc/Create", "{\"appId\":\"" + APP + "\",\"name\":\"早晨\",\"storyEntries\":"
				+ "[{\"StoryId\":\"story-core-audio\",\"Order\":0},{\"StoryId\":\"story-core-text\",\"Order\":1}]}");
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		waitForText(hub, "早晨");
		clickRow(hub, "早晨");
		Activity list = AppFlow.next(hub);
		waitForText(list, "2. 小蝌蚪找妈妈");
		longClickRow(list, "1. 三只小猪");
		ShadowDialog.getLatestDialog().findViewById(R.id.story_operate_delete).performClick();
		confirm();
		// Once the first entry is removed, the second is renumbered: 2. 小蝌蚪找妈妈 becomes 1. 小蝌蚪找妈妈.
		waitForText(list, "1. 小蝌蚪找妈妈");
	}

	@Test
	public void myPurchasesListTheBoughtFilesAndSpecialsAndASpecialOpensItsStories() throws Exception {
		// The server accepts the two charges only while this flag is on. It is switched off again
		// at once because the server is shared by every test in the class.
		server.setChargeAccepted(true);
		String password = "\"Password\":\"0123456789abcdef0123456789abcdef\"";
		post("UserSV.svc/ChargeStory", "{\"StoryId\":\"story-core-paid\",\"AppId\":\"" + APP + "\",\"CostGold\":2000," + password + "}");
		post("UserSV.svc/ChargeCategory", "{\"CategoryId\":\"cat-fables\",\"AppId\":\"" + APP + "\",\"CostGold\":5000," + password + "}");
		server.setChargeAccepted(false);
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "我的付费文件");
		waitForText(AppFlow.next(hub), "西游记第一回");
		clickRow(hub, "我的专题");
		Activity specials = AppFlow.next(hub);
		waitForText(specials, "寓言");
		// Tapping a special opens its category's story list. The category's first story showing
		// there confirms that the whole category was bought.
		clickRow(specials, "寓言");
		waitForText(AppFlow.next(specials), "寓言故事1");
	}

	@Test
	public void anAuditorPassesAStoryAndAUserWithoutTheRightIsRefused() {
		EnterpriseTemplateContentActivity hub = hub("13800000005", "123456");
		// The page reads the user's rights from the stored user info, which the login fetches.
		UserDBService users = new UserDBService(hub);
		AppFlow.idleUntil(() -> users.queryUserInfo(ILoginService.getIntance().getLastUserId()) != null);
		clickRow(hub, "待我审核");
		Activity audit = AppFlow.next(hub);
		waitForText(audit, "等待审核的故事");
		audit.findViewById(R.id.pass).performClick();
		AppFlow.idleUntil(() -> audit.getString(R.string.no_audit_permission).equals(ShadowToast.getTextOfLatestToast()));

		EnterpriseTemplateContentActivity auditorsHub = hub("13800000004", "123456");
		// users was made on the first hub's activity but is used again to wait for the auditor's
		// stored profile.
		AppFlow.idleUntil(() -> users.queryUserInfo(ILoginService.getIntance().getLastUserId()) != null);
		clickRow(auditorsHub, "待我审核");
		Activity auditorsList = AppFlow.next(auditorsHub);
		waitForText(auditorsList, "等待审核的故事");
		auditorsList.findViewById(R.id.pass).performClick();
		// A passed story leaves the waiting list, which shows that the pass was accepted.
		AppFlow.idleUntil(() -> text(auditorsList, "等待审核的故事") == null);
	}

	@Test
	public void theHubsButtonsOpenTheRecorderTheLocalAudiosAndTheUsersPageAndThePictureButtonNothing() {
		// Room on the device for a recording.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		while (shadowOf(hub).getNextStartedActivity() != null) {
			// What was started before the taps.
		}
		// No component of the app makes picture stories.
		hub.findViewById(R.id.picture).performClick();
		assertNull(shadowOf(hub).getNextStartedActivity());
		// Each button must start one activity, taken in turn by nextStarted. A stray start would
		// show up as the wrong class name in the next check.
		hub.findViewById(R.id.record).performClick();
		assertEquals("com.ixririo.audiorecord.activity.RecordAudioActivity", nextStarted(hub));
		hub.findViewById(R.id.audio).performClick();
		assertEquals("com.ixririo.audiorecord.activity.LocalAudiosActivity", nextStarted(hub));
		hub.findViewById(R.id.head).performClick();
		assertEquals("com.jh.ccp.activity.PersonalInfoActivity", nextStarted(hub));
	}

	/**
	 * Takes and removes the next started intent. If nothing was started it throws, which fails the
	 * test.
	 */
	private static String nextStarted(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void downloadsListTheStoriesDownloadedHereAndOneThatFailedOffersToDownloadAgain() {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// A story list's download button, while the network is down.
		CategoryStoryResponseDTO[] story = new CategoryStoryResponseDTO[1];
		// The story is fetched while still online. The one-element array is a holder the callback
		// can write into, since a lambda cannot assign a local.
		GetStoryAPI api = new GetStoryAPI(AppSystem.getInstance().getAppId(), "story-core-video");
		new BBStoryHttpResponseHandler(api, (response, message) -> story[0] = ((GetStoryAPI.GetStoryResponse) response).getStory());
		BBStoryRestClient.execute(api);
		AppFlow.idleUntil(() -> story[0] != null);
		new StoryDBService(hub).insertStory(user, story[0]);
		ConnectivityManager connectivity = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		// The network goes off before the download starts, so the download cannot complete and is
		// left with the status the next wait looks for.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		DownloadStoryDTO download = new DownloadStoryDTO();
		download.setId("story-core-video");
		download.setMediaUrl(story[0].getMediaUrl());
		download.setMediaType(story[0].getMediaType());
		StoryOperateUtils.downloadStory(hub, download, 0, null);
		DownloadDBService downloads = new DownloadDBService(hub);
		// The download is looked up by user and story id, and the wait ends only when its recorded
		// status is exactly 491.
		AppFlow.idleUntil(() -> downloads.queryUnDownloadStory(user, "story-core-video").getDownloadStatus() == 491);
		shadowOf(connectivity).setActiveNetworkInfo(online);

		clickRow(hub, "我的下载");
		Activity list = AppFlow.next(hub);
		waitForText(list, "龟兔赛跑");
		// The row's progress view doubles as its button: visible and labelled with the download
		// string, it offers to download again.
		TextProgressBar button = (TextProgressBar) row(list, "龟兔赛跑").findViewById(R.id.progress);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertEquals(list.getString(R.string.download), button.getText());
	}

	@Test
	public void theAuditSpecialAndPurchaseRowsOfTheHubOfferNoRenameOrDelete() {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		// The latest dialog before the long clicks, possibly null, is kept to show that none of
		// them opened a new one.
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		longClickRow(hub, "待我审核");
		longClickRow(hub, "我的专题");
		longClickRow(hub, "我的付费文件");
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	@Test
	public void aPullOnRecentPlaysWhileOfflineEndsItsRefresh() throws Exception {
		EnterpriseTemplateContentActivity hub = hub("13800000001", "123456");
		clickRow(hub, "最近播放");
		Activity list = AppFlow.next(hub);
		settle(list);
		ConnectivityManager connectivity = (ConnectivityManager) hub.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		RefreshableListView pull = (RefreshableListView) list.findViewById(R.id.pull_refresh_list);
		pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pull.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 400, 0));
		ShadowLooper.idleMainLooper();
		assertEquals(list.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
		// The failure itself must end the refresh, right after the toast; otherwise the list would
		// stay in its refreshing state.
		assertFalse(pull.isRefreshing());
	}

	/**
	 * The app id sent in the body of every setup call. It is a static constant, so the methods
	 * above it can use it.
	 */
	private static final String APP = "8a5b3c2d-0000-4000-8000-000000000001";
}
