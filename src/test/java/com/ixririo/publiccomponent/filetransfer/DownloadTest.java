/*
 * Tests the video player's cache tab: an episode is downloaded and stored, and the tab reports a
 * lack of room or of network. One StandInServer serves the class, and every media source is
 * reported 60 seconds long so the player can play. cacheTab opens the first cartoon episode and
 * its cache tab; cache taps an episode and 开始缓存 and accepts a mobile-data prompt if one appears.
 * The download runs in the background, so the tests poll the download database until the row
 * appears.
 */
package com.ixririo.publiccomponent.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.GridView;

import com.ixririo.publiccomponent.StoryCoreTest;
import com.ixririo.publiccomponent.db.DownloadDBService;
import com.ixririo.publiccomponent.entity.MyDowloadStoryDTO;
import com.ixririo.publiccomponent.entity.StoryExpandDTO;
import com.ixririo.publiccomponent.util.FileServicerType;
import com.ixririo.publiccomponent.util.StoryUtil;
import com.ixririo.videoplay.VideoPlayTest;
import com.ixririo.videoplay.activity.VideoActivity;
import com.jh.common.login.ILoginService;
import com.jh.net.JHHttpClient;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import standin.StandInServer;
import testsupport.AppFlow;

/** The video player's cache tab: the chosen episode's file is downloaded to the record folder. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * Shared by all tests in the class and stopped once after the last.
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

	@Before
	public void player() {
		// Set before each test, since each test's player prepares its media again.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** The first episode's player, with its cache tab open. */
	private static VideoActivity cacheTab() {
		VideoActivity video = VideoPlayTest.play(VideoPlayTest.openCategory("动画", "小熊过河第1集"), "小熊过河第1集");
		GridView episodes = (GridView) video.findViewById(R.id.ll_content_3_grid);
		// Waits for the episode grid to load before opening the tab, and then for the label "2" so
		// more than one episode can be chosen.
		AppFlow.idleUntil(() -> episodes.getAdapter().getCount() > 1);
		AppFlow.click(video, "缓存");
		AppFlow.idleUntil(() -> AppFlow.findText(episodes, "2") != null);
		return video;
	}

	/** Taps the episode's number and 开始缓存, agreeing to use mobile data when asked (not on WiFi). */
	private static void cache(VideoActivity video, String episode) {
		AppFlow.findText(video.findViewById(R.id.ll_content_3_grid), episode).performClick();
		// Resetting the shadows means any dialog or toast seen afterwards comes from this click.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		AppFlow.click(video, "开始缓存");
		if (ShadowAlertDialog.getLatestAlertDialog() != null) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void theCacheTabDownloadsTheEpisodeToTheRecordFolder() throws Exception {
		// Arguments are block count, free blocks and available blocks; 50000 available blocks
		// leaves room for the file.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		VideoActivity video = cacheTab();
		cache(video, "1");
		AppFlow.idleUntil(() -> video.getString(R.string.added_load_list).equals(ShadowToast.getTextOfLatestToast()));
		String user = ILoginService.getIntance().getLastUserId();
		DownloadDBService downloads = new DownloadDBService(video);
		// The download finishes in the background; a row with an id in the downloaded table marks
		// the end.
		AppFlow.idleUntil(() -> downloads.queryDownloadedStory(user, "story-cartoon-01").getId() != null);
		MyDowloadStoryDTO row = downloads.queryDownloadedStory(user, "story-cartoon-01");
		// 200 is the status a finished row is expected to carry.
		assertEquals(200, row.getDownloadStatus());
		File file = new File(TransferManager.getDownloadPath(row.getMediaUrl(), FileServicerType.videoDownload));
		assertTrue(file.getPath(), file.getPath().contains("/com.jh.mvp/record/"));
		// The file the server serves for the row's media URL must match the saved file byte for
		// byte.
		byte[] served = JHHttpClient.readStream(new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT + "/Files/"
				+ row.getMediaUrl()).openStream());
		assertArrayEquals(served, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void withoutRoomOrWithoutANetworkItSaysSo() {
		// Only 100 available blocks: the app must refuse with the no-memory toast and store no
		// pending row.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100, 100);
		VideoActivity video = cacheTab();
		cache(video, "1");
		AppFlow.idleUntil(() -> ShadowToast.showedToast(video.getString(R.string.download_no_memory)));
		assertNull(new DownloadDBService(video).queryUnDownloadStory(ILoginService.getIntance().getLastUserId(),
				"story-cartoon-01").getId());

		// With no active network the toast must be there right after the click, so it is checked
		// without waiting.
		shadowOf((ConnectivityManager) video.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cache(video, "2");
		assertEquals(video.getString(R.string.errcode_network_unavailable), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadNotYetFinishedIsNotAmongTheDownloadedStories() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		String user = ILoginService.getIntance().getLastUserId();
		StoryExpandDTO story = StoryCoreTest.keepStory(main, "story-core-audio");
		DownloadDBService downloads = new DownloadDBService(main);
		// What the download button stores before the file is there.
		downloads.insertUnDownloadStory(user, story.getId(), story.getMediaUrl(),
				TransferManager.getDownloadPath(story.getMediaUrl(), FileServicerType.audio));
		assertTrue(downloads.queryDownloadedStorys(user, StoryUtil.MediaType.all).isEmpty());
	}
}
