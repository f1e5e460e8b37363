/*
 * Plays video stories through the real screens. openCategory logs in and goes from the story entry
 * through a category to its story list, and play taps a row and returns the VideoActivity it
 * opens. The first test checks the first episode's address, the second address after a definition
 * tap, and the move to episode two. The second test lists a pre-roll ad on the server and uploads
 * its file. On the first play the video starts while the ad is cached. On the second play the
 * cached ad runs with a countdown before the video.
 */
package com.ixririo.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixririo.publiccomponent.db.BBSDatabase;

import com.ixririo.videoplay.activity.VideoActivity;
import com.ixririo.videoplay.widget.VideoView;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
	/**
	 * Base of every file address on the local server. The expected video URIs are built from it.
	 */
	private static final String FILES = "http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Files/";
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** The device's player: every video lasts a minute and is ready at once. */
	@Before
	public void player() {
		// MediaInfo(60000, 0) is a 60000 ms duration with no preparation delay, so every source is
		// ready at once and lasts one minute.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** From the start: the story platform's category, its list of stories. */
	public static FragmentActivity openCategory(String category, String story) {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		// The category list comes from the server, so the category text must be on screen before
		// it is clicked.
		AppFlow.idleUntil(() -> AppFlow.findText(content.getWindow().getDecorView(), category) != null);
		AppFlow.click(content, category);
		FragmentActivity stories = AppFlow.next(content);
		AppFlow.idleUntil(() -> AppFlow.findText(stories.getWindow().getDecorView(), story) != null);
		return stories;
	}

	/** Taps the story in the list; returns the video screen it opens. */
	public static VideoActivity play(FragmentActivity stories, String story) {
		// The found view is the text inside a row. Climbing parents until one sits directly in a
		// ListView yields the row itself.
		android.view.View row = AppFlow.findText(stories.getWindow().getDecorView(), story);
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (android.view.View) row.getParent();
		}
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		// performItemClick with the row's own position runs the list's item listener as a real tap
		// would.
		list.performItemClick(row, list.getPositionForView(row), 0);
		ShadowLooper.idleMainLooper();
		return AppFlow.next(stories);
	}

	static VideoView videoView(Activity video) {
		// The player is the first child placed inside the video_view container, not the container
		// itself.
		return (VideoView) ((android.view.ViewGroup) video.findViewById(R.id.video_view)).getChildAt(0);
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void aVideoStoryPlaysItsDefinitionsAndEpisodes() {
		VideoActivity video = play(openCategory("动画", "小熊过河第1集"), "小熊过河第1集");
		AppFlow.idleUntil(() -> videoView(video).isPlaying());
		assertEquals(FILES + "bear1.mp4", videoView(video).getVideoURI().toString());

		// The high definition is the second address that GetVideoInfo gave.
		AppFlow.idleUntil(() -> video.findViewById(R.id.rb_top_0).getVisibility() == android.view.View.VISIBLE);
		AppFlow.click(video, "标清");
		AppFlow.idleUntil(() -> videoView(video).isPlaying());
		assertEquals(FILES + "bear1_hd.mp4", videoView(video).getVideoURI().toString());

		// The next episode of the series.
		AppFlow.click(video, "下一集");
		// Both conditions are needed, because checking isPlaying alone could still see the first
		// episode playing.
		AppFlow.idleUntil(() -> "story-cartoon-02".equals(video.getStory().getId()) && videoView(video).isPlaying());
		assertEquals(FILES + "bear2.mp4", videoView(video).getVideoURI().toString());
		assertTrue(AppFlow.findText(video.getWindow().getDecorView(), "小熊过河第2集") != null);
	}

	/**
	 * A pre-roll that the ad service lists is fetched while the video plays at once the first time;
	 * the next time it plays first, counting down, and then the video.
	 */
	@Test
	@SuppressWarnings("unchecked")
	public void aListedPreRollIsCachedThenPlaysBeforeTheVideo() throws Exception {
		// Registers MediaStoreOfTheDevice under the MediaStore authority, so the app's media
		// queries reach it.
		Robolectric.setupContentProvider(MediaStoreOfTheDevice.class, MediaStore.AUTHORITY);
		// The file is 2048 zero bytes. Playing time comes from the provider set in player, not
		// from the file.
		upload("ad_pre.mp4", new byte[2048]);
		// An ad entry as the server's ad list holds it: app id, product type, ad id and the
		// uploaded file's address. LinkedHashMap keeps the fields in this order.
		java.util.Map<String, Object> ad = new java.util.LinkedHashMap<>();
		ad.put("AppId", "8a5b3c2d-0000-4000-8000-000000000001");
		ad.put("ProductType", 19L);
		ad.put("ADId", "ad-pre-1");
		ad.put("ImageUrl", FILES + "ad_pre.mp4");
		((java.util.List<Object>) server.data("ads")).add(ad);

		FragmentActivity stories = openCategory("动画", "小熊过河第1集");
		VideoActivity first = play(stories, "小熊过河第1集");
		AppFlow.idleUntil(() -> videoView(first).isPlaying());
		assertEquals(FILES + "bear1.mp4", videoView(first).getVideoURI().toString());
		// The ad counts as cached once video_advertise holds a row with success = 1.
		AppFlow.idleUntil(() -> cachedAds(first) == 1);
		// Backing out closes this screen so the second play starts a new VideoActivity.
		first.onBackPressed();

		VideoActivity second = play(stories, "小熊过河第1集");
		AppFlow.idleUntil(() -> videoView(second).isPlaying());
		// A local path starting with / and ending in .mp4 shows the cached ad is playing rather
		// than the network video.
		assertTrue(videoView(second).getVideoURI().toString().endsWith(".mp4"));
		assertTrue(videoView(second).getVideoURI().toString().startsWith("/"));
		// Advances one second of ad play before reading the countdown.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(android.view.View.VISIBLE, second.findViewById(R.id.rl_ad_video_container).getVisibility());
		// What is left of the ad: its minute less the second played.
		String left = ((TextView) second.findViewById(R.id.tv_ad_surplus)).getText().toString();
		// 60 seconds less the one just played gives 59, or 58 if the tick lands on the boundary.
		assertTrue(left, left.matches("5[89]秒"));
		// The ad ends: the video itself.
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		// Sixty seconds cover the ad's whole minute. The wait then looks for an http address,
		// since the ad file also plays in the same view.
		AppFlow.idleUntil(() -> videoView(second).isPlaying() && videoView(second).getVideoURI().toString().startsWith("http"));
		assertEquals(FILES + "bear1.mp4", videoView(second).getVideoURI().toString());
		// Once the ad ends, its container is hidden.
		assertEquals(android.view.View.GONE, second.findViewById(R.id.rl_ad_video_container).getVisibility());
	}

	private static int cachedAds(Activity activity) {
		// count(*) always returns exactly one row, so moveToFirst needs no check. The try block
		// closes the cursor.
		try (Cursor c = BBSDatabase.getDatabaseHelper(activity).getReadableDatabase()
				.rawQuery("select count(*) from video_advertise where success = 1", null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	private static void upload(String name, byte[] bytes) throws Exception {
		// POSTs the bytes to the server's upload endpoint under the given name. Asserting 200
		// stops the test early if the upload is not accepted.
		HttpURLConnection c = (HttpURLConnection) new URL(FILES + "Upload?name=" + name).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(bytes);
		}
		assertEquals(200, c.getResponseCode());
	}

	/** The device's media index, which knows each video file as 15 seconds long. */
	public static class MediaStoreOfTheDevice extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			// Whatever is asked, one row comes back: the first selection argument echoed as the
			// file path, with 15000 ms as its duration.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION });
			c.addRow(new Object[] { args[0], 15000 });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes to the index change nothing and report no result.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
