/*
 * Drives the story comment page in Robolectric: sending, replying and deleting, paging with pull
 * gestures, and the replies panel. One StandInServer serves every test in the class, and its
 * records outlive each test. Tests therefore filter server records by story or text, or compare
 * counts taken before an action. Helpers find the inner ListView of the RefreshableListView, type
 * into the send box, wait for a toast, open the replies panel and replay a drag as touch events.
 * Each test waits for the app to go quiet, so work left over from one test cannot reach the next.
 */
package com.ixririo.publiccomponent.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixririo.publiccomponent.comment.activity.CommentActivity;
import com.ixririo.publiccomponent.comment.net.CreateCommentAPI;
import com.ixririo.publiccomponent.comment.net.CreateReplyAPI;
import com.ixririo.publiccomponent.comment.net.DeleteCommentAPI;
import com.ixririo.publiccomponent.db.StoryDBService;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.view.CommentOperateDialog;
import com.ixririo.videoplay.VideoPlayTest;
import com.jh.common.app.application.AppSystem;
import com.jh.common.login.ILoginService;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

import com.ixririo.publiccomponent.StoryCoreTest;

/** Comments on a story: the page the story screens open with the story's id, after the start and a login. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {
	/**
	 * Static so it lives across all tests; records made in one test are still present in the next.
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

	private static CommentActivity open(Activity from, String storyId) {
		Intent intent = new Intent(from, CommentActivity.class).putExtra("storyId", storyId);
		// setup() takes the activity through create, start and resume, so its first load of
		// comments has begun when it is returned.
		CommentActivity page = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
		return page;
	}

	/** The story tapped in its category's list, and the player's 评论 button. */
	private static CommentActivity openFromPlayer(Activity stories, String story) {
		// The matched view is a label inside the row; the loop climbs to the ListView's direct
		// child, the only view getPositionForView maps to a position.
		View row = AppFlow.findText(stories.getWindow().getDecorView(), story);
		while (!(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		ListView rows = (ListView) row.getParent();
		int position = rows.getPositionForView(row);
		rows.performItemClick(row, position, rows.getItemIdAtPosition(position));
		// Idling lets the click's queued work start the player before AppFlow.next looks for it.
		ShadowLooper.idleMainLooper();
		Activity player = AppFlow.next(stories);
		player.findViewById(R.id.ll_comment).performClick();
		return AppFlow.next(player);
	}

	private static ListView list(CommentActivity page) {
		// Rows live in the ListView that the RefreshableListView wraps, so every lookup and click
		// in these tests goes through it.
		return ((RefreshableListView) page.findViewById(R.id.comment_refresh_listview)).getRefreshableView();
	}

	private static void type(CommentActivity page, String text) {
		EditText edit = findEdit(page);
		edit.setText(text);
		AppFlow.click(page, "发送");
	}

	private static EditText findEdit(CommentActivity page) {
		android.view.ViewGroup sendView = (android.view.ViewGroup) page.findViewById(R.id.comment_sendview);
		// Takes the EditText to be the first child of the send bar; any other first child makes
		// this cast fail.
		return (EditText) sendView.getChildAt(0);
	}

	private static void awaitToast(String text) {
		// Only the most recent toast is compared, so a later toast that replaces the awaited one
		// keeps this waiting.
		AppFlow.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void commentReplyAndDeleteOnesOwnCommentMovingTheStorysCount() {
		Activity main = StoryCoreTest.loggedInWithProfile();
		String story = "story-core-video";
		StoryCoreTest.keepStory(main, story);
		// Baseline count from the local database; both the local and server counts are checked
		// against it after sending and after deleting.
		int count = new StoryDBService(main).queryStory(story).getCommentCount();
		CommentActivity page = open(main, story);
		// Waiting for the empty-comments toast means the first load has finished before anything
		// is typed.
		awaitToast(page.getString(R.string.comment_empty));

		// Whitespace-only text must not reach the server, so the comment record count may not
		// change.
		int sent = ServerRecords.of(server, "comments").size();
		type(page, "   ");
		assertEquals(sent, ServerRecords.of(server, "comments").size());

		// A sent comment adds one to the story's count both locally and on the server: count 3
		// becomes 4 in both.
		type(page, "真好听");
		awaitToast(page.getString(R.string.comment_send_success));
		assertEquals(count + 1, new StoryDBService(main).queryStory(story).getCommentCount());
		assertEquals(count + 1L, StoryCoreTest.serverStory(story).getCommentCount());
		assertTrue(AppFlow.findText(list(page), "真好听") != null);

		// Tapping the first row makes the next send a reply to that comment, which this takes to
		// be the newest, at the top.
		list(page).performItemClick(list(page).getChildAt(0), 0, 0);
		type(page, "谢谢");
		awaitToast(page.getString(R.string.comment_reply_send_sucess));
		List<Map<String, Object>> replies = ServerRecords.of(server, "replies");
		assertEquals("谢谢", replies.get(0).get("ReplyContent"));
		// The reply toast can come before the list shows the reply, so the looper is idled before
		// the row is looked up.
		ShadowLooper.idleMainLooper();
		assertTrue(AppFlow.findText(list(page), "谢谢") != null);

		// The listener is called directly; the long-press menu, its delete item and the confirm
		// dialog's positive button follow in that order.
		list(page).getOnItemLongClickListener().onItemLongClick(list(page), list(page).getChildAt(0), 0, 0);
		CommentOperateDialog menu = (CommentOperateDialog) ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.story_operate_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(page.getString(R.string.delete_success));
		// After the delete both counts are back to the baseline; the server's count is a long,
		// hence the cast.
		assertEquals(count, new StoryDBService(main).queryStory(story).getCommentCount());
		assertEquals((long) count, StoryCoreTest.serverStory(story).getCommentCount());
		assertNull(AppFlow.findText(list(page), "真好听"));
	}

	@Test
	public void pullUpLoadsTheNextPageWhoseCommentGoneElsewhereIsRefusedAndPullDownReloads() {
		// The menu's 故事 and the category 童话, logged in.
		Activity stories = VideoPlayTest.openCategory("童话", "三只小猪");
		String story = "story-core-audio";
		// Twenty-one comments, one more than the 20 rows the first load shows, so 第1条 lands on the
		// second page.
		for (int i = 1; i <= 21; i++) {
			StoryCoreTest.call(new CreateCommentAPI(AppSystem.getInstance().getAppId(), story, "第" + i + "条", null, null,
					ILoginService.getIntance().getLastUserId()));
		}
		CommentActivity page = openFromPlayer(stories, "三只小猪");
		AppFlow.idleUntil(() -> list(page).getCount() == 20);
		assertTrue(AppFlow.findText(list(page), "第21条") != null);

		pull(page, -300);
		// Pulling up at the list's end appends the second page: 20 rows become 21.
		AppFlow.idleUntil(() -> list(page).getCount() == 21);

		// The oldest comment, on the second page, was deleted on another device: the server refuses.
		Map<String, Object> gone = ServerRecords.of(server, "comments").stream()
				.filter(c -> "第1条".equals(c.get("CommentContent"))).findFirst().get();
		StoryCoreTest.call(new DeleteCommentAPI(AppSystem.getInstance().getAppId(),
				ILoginService.getIntance().getLastUserId(), (String) gone.get("CommentId")));
		// A ListView has children only for rows on screen, so the list is scrolled to its end
		// before the oldest row is looked up.
		list(page).setSelection(list(page).getCount() - 1);
		ShadowLooper.idleMainLooper();
		int position = list(page).getPositionForView(AppFlow.findText(list(page), "第1条"));
		// getChildAt counts only visible children, so the position is offset by the first visible
		// position.
		list(page).getOnItemLongClickListener().onItemLongClick(list(page), list(page).getChildAt(position
				- list(page).getFirstVisiblePosition()), position, 0);
		((CommentOperateDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.story_operate_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(page.getString(R.string.delete_failed));
		// The refused delete keeps the row, in its place.
		assertEquals(21, list(page).getCount());
		list(page).setSelection(position);
		ShadowLooper.idleMainLooper();
		assertEquals(position, list(page).getPositionForView(AppFlow.findText(list(page), "第1条")));
		// 21 created less the one deleted through the API leaves 20; the filter by story keeps
		// other tests' comments out.
		assertEquals(20, ServerRecords.of(server, "comments").stream().filter(c -> story.equals(c.get("StoryId"))).count());

		StoryCoreTest.call(new CreateCommentAPI(AppSystem.getInstance().getAppId(), story, "新评论", null, null,
				ILoginService.getIntance().getLastUserId()));
		// pull only scrolls for an upward drag, so the list is sent to its top before the downward
		// pull.
		list(page).setSelection(0);
		ShadowLooper.idleMainLooper();
		pull(page, 300);
		AppFlow.idleUntil(() -> AppFlow.findText(list(page), "新评论") != null);
		// The server now has 21 comments for the story, yet the list shows 20: a pull-down reload
		// replaces the rows with the first page instead of adding to them.
		assertEquals(20, list(page).getCount());
		assertFalse(((RefreshableListView) page.findViewById(R.id.comment_refresh_listview)).isRefreshing());
	}

	@Test
	public void aReplyDeletedInTheRepliesPanelLeavesThePanelToOpenAgain() {
		Activity main = StoryCoreTest.loggedInWithProfile();
		String story = "story-core-text";
		String user = ILoginService.getIntance().getLastUserId();
		// Seven replies on one comment; the comment's row offers 2 more (openReplies(page, 2)), so
		// it shows 5 inline.
		StoryCoreTest.call(new CreateCommentAPI(AppSystem.getInstance().getAppId(), story, "有七条回复", null, null, user));
		String commentId = (String) ServerRecords.of(server, "comments").stream()
				.filter(c -> "有七条回复".equals(c.get("CommentContent"))).findFirst().get().get("CommentId");
		for (int i = 1; i <= 7; i++) {
			StoryCoreTest.call(new CreateReplyAPI(AppSystem.getInstance().getAppId(), commentId, "回复" + i, null, null,
					user, user));
		}
		CommentActivity page = open(main, story);
		AppFlow.idleUntil(() -> AppFlow.findText(list(page), "有七条回复") != null);
		openReplies(page, 2);
		ListView replies = (ListView) page.findViewById(R.id.comment_reply_listview);
		// The adapter count includes header and footer rows, which are taken off before comparing
		// with the reply count.
		AppFlow.idleUntil(() -> replies.getAdapter().getCount() - replies.getHeaderViewsCount()
				- replies.getFooterViewsCount() == 7);

		// The first reply row sits just after the header rows, at the header count.
		replies.getOnItemLongClickListener().onItemLongClick(replies, replies.getChildAt(replies.getHeaderViewsCount()),
				replies.getHeaderViewsCount(), 0);
		((CommentOperateDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.story_operate_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		awaitToast(page.getString(R.string.delete_success));
		page.findViewById(R.id.comment_reply_hidn).performClick();
		ShadowLooper.idleMainLooper();

		// After one reply is deleted, 6 replies leave 1 more than the 5 shown; finding that row
		// and seeing 6 replies shows the panel reopens with the new count.
		openReplies(page, 1);
		AppFlow.idleUntil(() -> replies.getAdapter().getCount() - replies.getHeaderViewsCount()
				- replies.getFooterViewsCount() == 6);
	}

	/** Taps the comment's "more replies" row, which tells the {@code more} replies not shown and opens its replies panel. */
	private static void openReplies(CommentActivity page, int more) {
		// The row text is the start string, the count, then the end string.
		View row = AppFlow.findText(list(page), page.getString(R.string.comment_more_reply_start) + more
				+ page.getString(R.string.comment_more_reply_end));
		// Climbs to the list's direct child so the click uses a real row position.
		while (row.getParent() != list(page)) {
			row = (View) row.getParent();
		}
		int position = list(page).getPositionForView(row);
		list(page).performItemClick(row, position, 0);
		ShadowLooper.idleMainLooper();
	}

	/** Drags the list by {@code dy} pixels (negative: up, at the list's end) and lets go. */
	private static void pull(CommentActivity page, int dy) {
		RefreshableListView view = (RefreshableListView) page.findViewById(R.id.comment_refresh_listview);
		if (dy < 0) {
			// An upward drag only pages when the list is at its end, so it scrolls there first.
			list(page).setSelection(list(page).getCount() - 1);
			ShadowLooper.idleMainLooper();
		}
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down at the middle, then two moves 50 ms apart: with a height of 800 and dy -300, y goes
		// 400, 250, 100, and lifts at 100.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2f, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
