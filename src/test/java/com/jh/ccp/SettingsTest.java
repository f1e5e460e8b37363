/*
 * Tests the settings screen opened from the explore tab and the screens it leads to: toggles,
 * contact mode, clearing the history, the visitor's rows, themes, clearing the cache and language.
 * Rows are found as a user finds them, by their visible text through row() and toggle(), and they
 * are clicked through tap(), which RemindTest also uses. Each test logs in through CcpFlow and
 * opens SettingActivity. It then acts and checks what StoreUtils, SharedPreferences, the DAOs or
 * the files hold, and which activities finish or start. A StandInServer runs for each test, and
 * after it stops the app is left to settle.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.jh.ccp.activity.ClearCacheActivity;
import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.ThemeActivity;
import com.jh.common.app.util.CommonUtils;
import com.jh.squareinterface.entry.AppEnvironment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import java.io.File;
import java.io.FileOutputStream;
import testsupport.AppFlow;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.bean.ChatEntity;
import com.jh.ccp.bean.MessageSummary;
import com.jh.ccp.dao.ChatContentDao;
import com.jh.ccp.dao.NoticeMainDao;
import com.jh.ccp.dao.SummaryDao;
import com.jh.ccp.utils.StoreUtils;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import standin.StandInServer;

/** The chat platform's settings and the screens they open, from the explore tab's settings row. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// Started for each test on the fixed port, which the previous test's @After has already
		// freed.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		AppFlow.waitForQuiet();
	}

	/** A tap half a second after the last one (the platform's screens drop a second tap within half a second). */
	static void tap(View view) throws InterruptedException {
		// Sleeps before the click rather than after, so that any earlier tap, even one made in
		// another helper, is at least half a second back.
		Thread.sleep(500);
		view.performClick();
	}

	/** The row that shows {@code text} on the screen, as a user finds it. */
	static View row(android.app.Activity screen, String text) {
		// findText searches from the window's decor view and also returns rows that are hidden;
		// the visitor test relies on this to check rows that are not shown.
		View row = AppFlow.findText(screen.getWindow().getDecorView(), text);
		if (row == null) {
			throw new AssertionError("no \"" + text + "\" on " + screen.getClass().getSimpleName());
		}
		return row;
	}

	/** The toggle in the row labelled {@code label}. */
	static CompoundButton toggle(android.app.Activity screen, String label) {
		// The label's parent is taken as the row, and its first CompoundButton child is returned
		// as the toggle; a toggle nested deeper than that is not found.
		android.view.ViewGroup row = (android.view.ViewGroup) row(screen, label).getParent();
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof CompoundButton) {
				return (CompoundButton) row.getChildAt(i);
			}
		}
		throw new AssertionError("no toggle beside \"" + label + "\"");
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void theTogglesAreKeptForTheUserAndShownAgain() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		// Voice through the earpiece and shake-to-screenshot start off, pictures and notice alerts on.
		for (String label : new String[] { "听筒模式", "摇一摇截屏", "自动加载图片", "动态通知" }) {
			// Each toggle is flipped once, so the first two end up on and the last two off.
			tap(toggle(settings, label));
		}
		StoreUtils store = StoreUtils.getInstance();
		// The values are stored per user id, and an unknown id reads false for audio mode.
		assertTrue(store.getAudioMode(app(), CcpFlow.ZHANG_ID) && store.getCropMode(app(), CcpFlow.ZHANG_ID));
		assertFalse(store.getAutoLoadImg(app(), CcpFlow.ZHANG_ID) || store.getNoticeInform(app(), CcpFlow.ZHANG_ID));
		assertFalse(store.getAudioMode(app(), "another-user"));
		// Reopening the settings from the same home shows that the toggles are read back from
		// storage and not kept in the finished screen.
		settings.finish();
		SettingActivity again = CcpFlow.explore(home, R.id.setting);
		assertTrue(toggle(again, "摇一摇截屏").isChecked());
		assertFalse(toggle(again, "动态通知").isChecked());
	}

	@Test
	public void theContactModeIsSavedAndRestartsTheHome() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		// The contact-mode label shows the first mode before any change.
		assertEquals("部门模式", ((android.widget.TextView) settings.findViewById(R.id.tv_contact_model)).getText().toString());
		tap(row(settings, "切换通讯录模式"));
		// tv_gril in the dialog picks the other mode, which is stored as false under the user's id
		// in the isChecked preferences; true is only the default passed to getBoolean.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_gril).performClick();
		assertFalse(app().getSharedPreferences("isChecked", 0).getBoolean(CcpFlow.ZHANG_ID, true));
		// The change finishes both the home and the settings and starts HomePagerActivity again on
		// tab 0; -1 would only show if the extra were missing.
		assertTrue(home.isFinishing() && settings.isFinishing());
		Intent restart = shadowOf(settings).getNextStartedActivity();
		assertEquals(HomePagerActivity.class.getName(), restart.getComponent().getClassName());
		assertEquals(0, restart.getIntExtra("home_tab_index", -1));
	}

	@Test
	public void clearingTheHistoryEmptiesTheSummariesAndTheChats() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		// A summary and a chat message for the user are written straight into the DAOs, so no
		// conversation with the server is needed.
		MessageSummary summary = new MessageSummary();
		summary.setOwnerid(CcpFlow.ZHANG_ID);
		summary.setChatid("chat-1");
		summary.setContent("你好");
		SummaryDao.getInstance(app()).updateMessageSummary(summary);
		ChatEntity chat = new ChatEntity();
		chat.setOwnerid(CcpFlow.ZHANG_ID);
		chat.setChatid("chat-1");
		chat.setMessageid("msg-1");
		chat.setContent("你好");
		ChatContentDao.getInstance(app()).addChatContent(chat);

		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		tap(row(settings, "清空聊天记录"));
		// alert_ok confirms the clear, after which both the summaries and the chat message looked
		// up by its id must be gone.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		assertTrue(SummaryDao.getInstance(app()).findMessageSummarys(CcpFlow.ZHANG_ID).isEmpty());
		assertNull(ChatContentDao.getInstance(app()).getChatEntityToMsgId(CcpFlow.ZHANG_ID, "msg-1"));
	}

	@Test
	public void aVisitorSeesOnlyTheRowsForEveryone() throws Exception {
		// Status 3 is the visitor login, as in RemindTest.
		HomePagerActivity home = CcpFlow.home("13800000003", "123456", 3);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		for (String text : new String[] { "账号安全", "语言", "主题", "切换通讯录模式" }) {
			// row() finds hidden rows too, so isShown separates hidden rows from missing ones, and
			// a missing row fails inside row().
			assertFalse(text, row(settings, text).isShown());
		}
		// The toggles go with their rows.
		for (String label : new String[] { "听筒模式", "摇一摇截屏", "自动加载图片", "动态通知" }) {
			assertFalse(label, toggle(settings, label).isShown());
		}
		// The rows meant for everyone must still be shown to the visitor.
		for (String text : new String[] { "通知设置", "清除缓存", "清空聊天记录", "退出登录" }) {
			assertTrue(text, row(settings, text).isShown());
		}
	}

	@Test
	public void aPickedThemeIsSavedAndTheHomeStartsInIt() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		tap(row(settings, "主题"));
		ThemeActivity themes = AppFlow.next(settings);
		GridView grid = (GridView) themes.findViewById(R.id.gv_theme);
		// Four themes are offered; adapter position 1 is the green one, and picking it stores
		// theme index 2, so the stored index is not the position.
		assertEquals(4, grid.getAdapter().getCount());
		View green = grid.getAdapter().getView(1, null, grid);
		assertEquals("绿色", ((android.widget.TextView) green).getText().toString());
		green.performClick();
		assertEquals(2, CommonUtils.getThemeIndex(app()));
		// Picking a theme finishes both the theme screen and the home, and AppFlow.next returns
		// the restarted home.
		assertTrue(themes.isFinishing() && home.isFinishing());
		HomePagerActivity restarted = AppFlow.next(themes);
		// AppEnvironment.ThemeId is a static field, checked against the green style.
		assertEquals(R.style.ThemeGreen_squ, AppEnvironment.ThemeId);
		assertEquals(0, restarted.getIntent().getIntExtra("home_tab_index", -1));
	}

	@Test
	public void theChosenCachedPicturesAndTheCachedNoticesAreDeleted() throws Exception {
		// Two files of 2048 bytes are written into the image cache directory before login, so that
		// the clear screen can list them.
		File dir = new File(com.jh.ccp.Constants.STORAGE_PATH_CACHE_IMAGE);
		dir.mkdirs();
		File one = new File(dir, "one.jpg"), two = new File(dir, "two.jpg");
		for (File f : new File[] { one, two }) {
			try (FileOutputStream out = new FileOutputStream(f)) {
				out.write(new byte[2048]);
			}
		}
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		// The org's notices, listed once, are kept on the device.
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// External storage is marked mounted just before this, and the wait for two shown notices
		// makes sure the DAO holds them before the cache is cleared.
		com.jh.ccp.activity.NoticeActivity notices = CcpFlow.explore(home, R.id.micro_share);
		AppFlow.idleUntil(() -> NoticeTest.shown(notices).size() == 2);
		// The DAO's count is checked before the clear, so the empty list at the end shows that the
		// clear removed the notices.
		assertEquals(2, NoticeMainDao.getInstance(home).getNotieList(Long.MAX_VALUE, 20, false).size());
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		tap(row(settings, "清除缓存"));
		ClearCacheActivity clear = AppFlow.next(settings);
		ListView list = (ListView) clear.findViewById(R.id.clear_list);
		// The options menu is created by hand with a PopupMenu's Menu, which gives the screen a
		// menu before the 删除 click below.
		clear.onCreateOptionsMenu(new PopupMenu(clear, list).getMenu());
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		// Position 1 is chosen, and its path is read so the test can check afterwards that exactly
		// that file was deleted.
		list.performItemClick(row, 1, 1);
		String picked = ((com.jh.ccp.bean.ClearItemInfo) list.getAdapter().getItem(1)).getPath();
		AppFlow.click(clear, "删除");
		// The exclusive-or holds only when exactly one of the two cached files is gone.
		assertTrue(one.exists() ^ two.exists());
		assertTrue(!new File(picked).exists());
		assertEquals(2, list.getAdapter().getCount());
		// Clearing the cache also empties the stored notices, checked through the DAO with the
		// clear screen as its Context.
		assertTrue(NoticeMainDao.getInstance(clear).getNotieList(Long.MAX_VALUE, 20, false).isEmpty());
	}

	@Test
	public void theChosenLanguageIsKeptAndTheScreensOpenInIt() throws Exception {
		HomePagerActivity home = CcpFlow.home("13800000001", "123456", 1);
		SettingActivity settings = CcpFlow.explore(home, R.id.setting);
		tap(row(settings, "语言"));
		com.jh.ccp.activity.LanguageActivity language = AppFlow.next(settings);
		((android.widget.RadioButton) language.findViewById(R.id.rb_language_en)).setChecked(true);
		// Checking the English radio button by itself stores button state 2 for the user and
		// finishes the language screen.
		assertEquals(2, StoreUtils.getInstance().getButtonState(app(), CcpFlow.ZHANG_ID));
		assertTrue(language.isFinishing());
		SettingActivity again = CcpFlow.explore(home, R.id.setting);
		// A settings screen opened afterwards has the English locale in its configuration.
		assertEquals(java.util.Locale.ENGLISH, again.getResources().getConfiguration().locale);
	}
}
