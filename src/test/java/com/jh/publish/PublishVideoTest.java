/*
 * Tests a forum post with one video, either recorded in VideoCamera or picked through
 * LocalVideosActivity from a media-store provider. For a recording, the file's metadata and
 * midpoint frame are fed to Robolectric's MediaMetadataRetriever shadow before the result is
 * delivered. Each test starts a StandInServer and registers free space for the external storage
 * directory. The picked-video test also creates a file one byte over 100 MiB and registers the
 * provider itself. openVideoChoice logs in, opens the forum screen and taps its video button,
 * leaving the chooser dialog for the test to answer.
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
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.ixririo.videorecord.activity.LocalVideosActivity;
import com.ixririo.videorecord.activity.VideoCamera;
import com.jh.publish.activity.PublishForumActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Map;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

/** A forum post with one video, recorded through the video component's camera or picked from the device. */
@RunWith(RobolectricTestRunner.class)
public class PublishVideoTest {
	/**
	 * Per test: started in start() and stopped in stop().
	 */
	private StandInServer server;

	/** The device's media store, holding the one video that the test puts there. */
	public static class VideoProvider extends ContentProvider {
		/**
		 * Set only by the oversize test, before it creates the provider.
		 */
		static String video;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Always one row, filled positionally into the projection as path, 30000L and "big.mp4";
		 * addRow throws IllegalArgumentException unless the projection has exactly three columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor videos = new MatrixCursor(projection);
			videos.addRow(new Object[] { video, 30000L, "big.mp4" });
			return videos;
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
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
		// A card with room to record.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
	}

	@After
	public void stop() {
		server.stop();
		AppFlow.waitForQuiet();
	}

	/**
	 * Returns with the video chooser dialog still showing; callers pick tv_select_new or
	 * tv_select_from_location from it.
	 */
	private static PublishForumActivity openVideoChoice() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "发动态");
		PublishForumActivity forum = AppFlow.next(main);
		forum.findViewById(R.id.video).performClick();
		return forum;
	}

	@Test
	public void aRecordedVideoIsUploadedWithItsFirstFrameAndPublishedWithThePost() {
		PublishForumActivity forum = openVideoChoice();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_new).performClick();
		ShadowActivity.IntentForResult request = shadowOf(forum).getNextStartedActivityForResult();
		VideoCamera camera = Robolectric.buildActivity(VideoCamera.class, request.intent).setup().get();
		camera.findViewById(R.id.video_camera_record).performClick();
		// Twelve seconds of main-looper time pass between the two record clicks; the length is
		// then read back from the result rather than assumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		camera.findViewById(R.id.video_camera_record).performClick();
		Intent recorded = shadowOf(camera).getResultIntent();
		String path = recorded.getStringExtra("filepath");
		long seconds = recorded.getLongExtra("fileSecond", 0);

		// The recorded file's frames, as the device's decoder would give them: the thumbnail is
		// the frame at the middle of the video.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
		// The duration is given in milliseconds, so a fileSecond of 12 would give "12000".
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
		// Frame times are in microseconds: for a 12-second video, seconds * 1000 * 1000 / 2 gives
		// 6,000,000.
		ShadowMediaMetadataRetriever.addFrame(path, seconds * 1000 * 1000 / 2, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
		// The retriever data is registered before the result is delivered to the forum screen.
		shadowOf(forum).receiveResult(request.intent, Activity.RESULT_OK, recorded);
		AppFlow.idleUntil(forum::isAllCompleted);

		((EditText) forum.findViewById(R.id.et_content)).setText("河边的一段视频");
		ShadowToast.reset();
		forum.findViewById(R.id.publish).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> news = ServerRecords.of(server, "news").get(0);
		assertEquals("河边的一段视频", news.get("title"));
		// mediaType 1 marks a video post; the audio tests expect 0.
		assertEquals(1L, ((Number) news.get("mediaType")).longValue());
		assertEquals(seconds, ((Number) news.get("seconds")).longValue());
		assertTrue(String.valueOf(news.get("mediaUrl")).length() > 0);
		// The cover URL points through the server's GetFile address.
		assertTrue(String.valueOf(news.get("coverUrl")).contains("GetFile?fileURL="));
	}

	@Test
	public void aPickedVideoOverOneHundredMegabytesIsRefused() throws Exception {
		File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.mp4");
		try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {
			// 100 * 1024 * 1024 + 1 = 104,857,601 bytes, one byte over 100 MiB; setLength sizes
			// the file without the test writing any content.
			f.setLength(100L * 1024 * 1024 + 1);
		}
		VideoProvider.video = big.getPath();
		// Registered only after VideoProvider.video is set, so the provider returns the oversized
		// file.
		Robolectric.buildContentProvider(VideoProvider.class).create(MediaStore.AUTHORITY);
		PublishForumActivity forum = openVideoChoice();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_from_location).performClick();
		ShadowActivity.IntentForResult request = shadowOf(forum).getNextStartedActivityForResult();
		LocalVideosActivity videos = Robolectric.buildActivity(LocalVideosActivity.class, request.intent).setup().get();
		ListView list = (ListView) videos.findViewById(R.id.local_videos_list);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(forum).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(videos).getResultIntent());
		// Runs the main-looper tasks posted by the result, so that the refusal toast has been
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("上传视频最大为100兆", ShadowToast.getTextOfLatestToast());
		// The refused video leaves the screen with uploads not completed.
		assertFalse(forum.isAllCompleted());
		big.delete();
	}
}
