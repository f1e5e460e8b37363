/*
 * Tests the four publish screens opened from main-screen menu items, covering their input checks
 * shown as toasts, tag entry, picture upload through SelectPicActivity and the back-key prompt. It
 * also checks the org id a post carries before and after switching users. Before each test,
 * MenuBinder's static binder is cleared by reflection, a StandInServer is started, and a 64×48 PNG
 * is written to the cache and served as the only row of a media-store provider. open, addPicture
 * and publish chain the shared steps. publish resets toasts and waits for the next one, so each
 * call checks only the toast of its own click.
 */
package com.jh.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.commercia.bean.ReturnNewsDTO;
import com.jh.commercia.utils.HttpRequestUtil;
import com.jh.common.login.LoginActivity;
import com.jh.publish.activity.PublishBaseActivity;
import com.jh.publish.activity.PublishCardActivity;
import com.jh.publish.activity.PublishForumActivity;
import com.jh.publish.activity.PublishImageCollectionsActivity;
import com.jh.publish.activity.PublishListActivity;
import com.jh.publish.activity.SelectPicActivity;
import com.jh.publish.utils.Constants;
import com.jh.templateinterface.menu.clickbinder.MenuBinder;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.List;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

/**
 * Each publish screen, opened from its main-screen menu item by a user logged in through the app's
 * login screen: pictures picked from the media store, uploaded to the stand-in file server, then the
 * post published to the stand-in news server.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishTest {
	/**
	 * Per test: started in start() and stopped in stop().
	 */
	private StandInServer server;

	/** The device's media store, holding the pictures that the test puts there. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Written by start() before the provider is created; it is static because Robolectric
		 * builds the provider instance.
		 */
		static String picture;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Whatever the query, returns one row with a single DATA column holding the picture path,
		 * regardless of the requested projection.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor pictures = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			pictures.addRow(new Object[] { picture });
			return pictures;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void start() throws Exception {
		// The menu's click binder keeps the first main screen it was built for, for the JVM's life:
		// each test's app starts with a new one.
		Field binder = MenuBinder.class.getDeclaredField("binder");
		binder.setAccessible(true);
		binder.set(null, null);
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "trip.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// A real encoded PNG, so code that decodes the picked file gets a valid 64×48 image;
			// PNG is lossless and ignores the quality argument of 100.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MediaProvider.picture = picture.getPath();
		// Routes media-store queries for this test to MediaProvider.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
	}

	@After
	public void stop() {
		server.stop();
		// Runs after the server stops and before the next test's start() reuses the port.
		AppFlow.waitForQuiet();
	}

	/** Starts the app, logs a user in and opens the publish screen of the menu item {@code name}. */
	private static <T extends Activity> T open(String name) {
		// Every test here logs in with this member account; the logout test then switches to
		// another account.
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, name);
		return AppFlow.next(main);
	}

	/** Picks the media store's picture through the screen's picture button and waits for its upload. */
	private static void addPicture(PublishBaseActivity screen, int button) {
		// Some screens raise a chooser dialog on the picture button and others start the picker
		// directly; the check below covers both cases.
		screen.findViewById(button).performClick();
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_from_location).performClick();
		}
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		SelectPicActivity select = Robolectric.buildActivity(SelectPicActivity.class, pick).setup().get();
		((ListView) select.findViewById(R.id.lv_pics)).setItemChecked(0, true);
		AppFlow.click(select, "完成");
		// Waits for the picker to finish so that its result intent has been set.
		AppFlow.idleUntil(select::isFinishing);
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		// Waits for the picture upload before the caller publishes.
		AppFlow.idleUntil(screen::isAllCompleted);
	}

	/**
	 * Despite its name, refusal is whatever toast the publish click should raise, including the
	 * success text "发布成功".
	 */
	private static void publish(Activity screen, String refusal) {
		ShadowToast.reset();
		screen.findViewById(R.id.publish).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aForumPostWithTagsAndAPictureIsPublishedAndTheScreenCloses() throws Exception {
		PublishForumActivity forum = open("发动态");
		// With nothing typed, the publish is refused with "请输入内容".
		publish(forum, "请输入内容");

		((EditText) forum.findViewById(R.id.et_content)).setText("今天去海边看日出，风很大，浪也很大，但是很美");
		forum.findViewById(R.id.label).performClick();
		TextView tags = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.et_lable);
		// The second tag has six characters, one over the five-character limit, which raises the
		// toast asserted below.
		tags.setText("旅行 海边日出啊啊");
		tags.getRootView().findViewById(R.id.tv_ok).performClick();
		assertEquals("每个标签限5个字", ShadowToast.getTextOfLatestToast());
		tags.setText("旅行 海边");
		tags.getRootView().findViewById(R.id.tv_ok).performClick();
		// With the space-separated tags accepted, the second tag, "海边", is shown in label_2.
		assertEquals("海边", ((TextView) forum.findViewById(R.id.label_2)).getText().toString());

		addPicture(forum, R.id.image);
		publish(forum, "发布成功");
		assertTrue(forum.isFinishing());
		// The post, named by its first 20 characters, heads its news column.
		List<ReturnNewsDTO> column = HttpRequestUtil.getMoreNews(Constants.getSetting("lvTwoPartId"), 0);
		// The content has 22 characters; the title keeps the first 20, dropping the final "很美".
		assertEquals("今天去海边看日出，风很大，浪也很大，但是", column.get(0).getTitle());
		// The org member's post carries the org that the org login let them into (appId.xml's orgId).
		assertEquals("8a5b3c2d-0000-4000-8000-0000000000a1", ServerRecords.of(server, "news").get(0).get("orgId"));
	}

	@Test
	public void aNonMembersPostAfterAMembersLogoutCarriesTheDefaultOrg() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		// Each waitForStatus call holds the flow until the app reaches the given status: logout
		// starts after the first wait, the second login after the second.
		AppFlow.waitForStatus(1);
		AppFlow.click(main, "设置");
		AppFlow.click(AppFlow.next(main), "退出登录");
		// Confirms the logout prompt.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
		AppFlow.waitForStatus(4);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText("13800000003");
		((EditText) login.findViewById(R.id.login_password)).setText("123456");
		login.findViewById(R.id.login_button).performClick();
		AppFlow.waitForStatus(3);
		// The same main activity instance is used again after the second login.
		AppFlow.click(main, "发动态");
		PublishForumActivity forum = AppFlow.next(main);
		((EditText) forum.findViewById(R.id.et_content)).setText("访客的动态");
		publish(forum, "发布成功");
		assertEquals("00000000-0000-0000-0000-000000000000", ServerRecords.of(server, "news").get(0).get("orgId"));
	}

	@Test
	public void aCardNeedsATitleAndAPicture() {
		PublishCardActivity card = open("发卡片");
		// The card checks the title first and the picture only after a title is given.
		publish(card, "请输入标题");
		((EditText) card.findViewById(R.id.et_title)).setText("周末市集");
		((EditText) card.findViewById(R.id.et_content)).setText("摊位很多");
		publish(card, "请上传图片");
		addPicture(card, R.id.image);
		publish(card, "发布成功");
		assertTrue(card.isFinishing());
	}

	@Test
	public void aListPostNeedsATitle() {
		PublishListActivity list = open("发列表");
		((EditText) list.findViewById(R.id.et_content)).setText("一、早起；二、跑步");
		publish(list, "请输入标题");
		// A refused publish leaves the screen open.
		assertFalse(list.isFinishing());
		((EditText) list.findViewById(R.id.et_title)).setText("每日清单");
		publish(list, "发布成功");
		assertTrue(list.isFinishing());
	}

	@Test
	public void anImageCollectionNeedsATitleAndPictures() {
		PublishImageCollectionsActivity images = open("发图集");
		((EditText) images.findViewById(R.id.et_title)).setText("秋天");
		publish(images, "请上传图片");
		// Image collections take pictures through photo_album rather than image.
		addPicture(images, R.id.photo_album);
		publish(images, "发布成功");
		assertTrue(images.isFinishing());
	}

	@Test
	public void backOnATypedPostAsksBeforeTheScreenCloses() {
		PublishForumActivity forum = open("发动态");
		((EditText) forum.findViewById(R.id.et_content)).setText("还没写完的动态");
		// Both the down and the up events are sent, forming a complete back press.
		forum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		forum.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// With text typed, the back press raises a dialog and leaves the screen open.
		assertFalse(forum.isFinishing());
	}
}
