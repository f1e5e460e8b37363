/*
 * Tests publishing a forum post with one audio clip, either picked from the device through
 * LocalAudiosActivity or recorded in the forum screen. Before each test, a fresh StandInServer is
 * started and a 4096-byte cache file becomes the only song in a media-store provider. A
 * MediaPlayer shadow is also set to report 42000 ms for any source. Each test walks the UI and
 * feeds the picker's result back with receiveResult. It then waits for isAllCompleted, publishes,
 * and reads the first "news" record the server stored. After each test the server is stopped and
 * AppFlow.waitForQuiet runs.
 */
package com.jh.publish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ixririo.audiorecord.activity.LocalAudiosActivity;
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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import standin.ServerRecords;
import standin.StandInServer;
import testsupport.AppFlow;

/** A forum post with one audio clip, picked from the device (request 40) or recorded, uploaded and published. */
@RunWith(RobolectricTestRunner.class)
public class PublishAudioTest {
	/**
	 * Per test rather than static: it is started in start() and stopped in stop().
	 */
	private StandInServer server;

	/** The device's media store, holding the one song that the test puts there. */
	public static class AudioProvider extends ContentProvider {
		/**
		 * Written by start() before the provider is created; it is static because Robolectric, not
		 * the test, builds the provider instance.
		 */
		static String song;

		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the selection and order and always returns one row, filled positionally into the
		 * caller's projection as title, song path and 42000L. MatrixCursor.addRow throws
		 * IllegalArgumentException unless the projection has exactly three columns.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor songs = new MatrixCursor(projection);
			songs.addRow(new Object[] { "海边的歌", song, 42000L });
			return songs;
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
		// Any existing file of non-zero size serves; the test never reads its bytes.
		File song = new File(RuntimeEnvironment.getApplication().getCacheDir(), "sea.mp3");
		try (FileOutputStream out = new FileOutputStream(song)) {
			out.write(new byte[4096]);
		}
		AudioProvider.song = song.getPath();
		// Registers the provider under MediaStore.AUTHORITY, so media-store queries in this test
		// reach AudioProvider.
		Robolectric.buildContentProvider(AudioProvider.class).create(MediaStore.AUTHORITY);
		// Every MediaPlayer source reports 42000 ms, matching the cursor's 42000L; 42000 ms is the
		// 42 seconds expected in fileSecond and in the post's seconds.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(42000, 0));
	}

	@After
	public void stop() {
		server.stop();
		// Runs after the server stops and before the next test's start() opens a new server on the
		// same port.
		AppFlow.waitForQuiet();
	}

	@Test
	public void aPickedAudioClipIsHeardUploadedAndPublishedWithThePost() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "发动态");
		PublishForumActivity forum = AppFlow.next(main);
		forum.findViewById(R.id.radio).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_from_location).performClick();
		ShadowActivity.IntentForResult request = shadowOf(forum).getNextStartedActivityForResult();
		// Request code 40 is the pick-from-device request named in the class comment.
		assertEquals(40, request.requestCode);
		Intent pick = request.intent;
		LocalAudiosActivity audios = Robolectric.buildActivity(LocalAudiosActivity.class, pick).setup().get();
		ListView list = (ListView) audios.findViewById(R.id.local_audios_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("海边的歌", ((android.widget.TextView) row).getText().toString());
		// Position 0 is the only song; the assertion below expects the picker to finish once the
		// song is chosen.
		list.performItemClick(row, 0, 0);
		assertTrue(audios.isFinishing());
		Intent picked = shadowOf(audios).getResultIntent();
		assertEquals(AudioProvider.song, picked.getStringExtra("filepath"));
		// 42000 ms arrive as 42 whole seconds.
		assertEquals(42, picked.getLongExtra("fileSecond", 0));
		// The original pick intent is passed back so Robolectric matches the result to the forum
		// screen's pending request.
		shadowOf(forum).receiveResult(pick, Activity.RESULT_OK, picked);

		// The clip plays in the screen's play view; keeping it uploads it.
		assertEquals(View.VISIBLE, forum.findViewById(R.id.recordaudio_play).getVisibility());
		forum.findViewById(R.id.recordaudio_play).findViewById(R.id.commit).performClick();
		// Waits until isAllCompleted holds, so the publish below runs after the clip's upload.
		AppFlow.idleUntil(forum::isAllCompleted);
		((EditText) forum.findViewById(R.id.et_content)).setText("听听海边的声音");
		// Clears earlier toasts, so the wait below ends only on a toast raised by this publish.
		ShadowToast.reset();
		forum.findViewById(R.id.publish).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> news = ServerRecords.of(server, "news").get(0);
		assertEquals("听听海边的声音", news.get("title"));
		// mediaType 0 marks the audio post; the video test expects 1 for its post.
		assertEquals(0L, ((Number) news.get("mediaType")).longValue());
		assertEquals(42L, ((Number) news.get("seconds")).longValue());
		// Only non-emptiness is checked, since the server chooses the URL.
		assertTrue(String.valueOf(news.get("mediaUrl")).length() > 0);
	}

	@Test
	public void aClipRecordedInTheScreenIsUploadedAndPublishedWithThePost() {
		// A mounted card with room to record.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, 50000 free and 50000 available for the external storage path,
		// so the recorder sees room to record.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "发动态");
		PublishForumActivity forum = AppFlow.next(main);
		forum.findViewById(R.id.radio).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_new).performClick();
		View record = forum.findViewById(R.id.recordaudio_record);
		assertEquals(View.VISIBLE, record.getVisibility());
		// Ready and paused: the pause button starts it, done ends it after ten seconds.
		record.findViewById(R.id.recorder_pause).performClick();
		// Moves the main looper's clock 12 seconds ahead, past the ten seconds after which done
		// ends the recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		record.findViewById(R.id.recorder_stop).performClick();
		assertEquals(View.VISIBLE, forum.findViewById(R.id.recordaudio_play).getVisibility());
		forum.findViewById(R.id.recordaudio_play).findViewById(R.id.commit).performClick();
		AppFlow.idleUntil(forum::isAllCompleted);
		((EditText) forum.findViewById(R.id.et_content)).setText("我录的一段话");
		ShadowToast.reset();
		forum.findViewById(R.id.publish).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> news = ServerRecords.of(server, "news").get(0);
		assertEquals("我录的一段话", news.get("title"));
		assertEquals(0L, ((Number) news.get("mediaType")).longValue());
		// No seconds value is asserted here, since the test does not fix the recorded length.
		assertTrue(String.valueOf(news.get("mediaUrl")).length() > 0);
	}

	@Test
	public void aPickedClipWithoutTextIsPublishedUnderTheDefaultName() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "发动态");
		PublishForumActivity forum = AppFlow.next(main);
		forum.findViewById(R.id.radio).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_select_from_location).performClick();
		Intent pick = shadowOf(forum).getNextStartedActivityForResult().intent;
		LocalAudiosActivity audios = Robolectric.buildActivity(LocalAudiosActivity.class, pick).setup().get();
		ListView list = (ListView) audios.findViewById(R.id.local_audios_list);
		// Picks the one song the same way as the first test, without its intermediate checks.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		shadowOf(forum).receiveResult(pick, Activity.RESULT_OK, shadowOf(audios).getResultIntent());
		forum.findViewById(R.id.recordaudio_play).findViewById(R.id.commit).performClick();
		AppFlow.idleUntil(forum::isAllCompleted);
		ShadowToast.reset();
		// The content box is left empty before publishing.
		forum.findViewById(R.id.publish).performClick();
		AppFlow.idleUntil(() -> ShadowToast.getLatestToast() != null);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// With no text typed, the post's title falls back to "多媒体数据".
		assertEquals("多媒体数据", ServerRecords.of(server, "news").get(0).get("title"));
	}
}
