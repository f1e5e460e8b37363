package com.ixririo.videoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.ixririo.videoplay.activity.VideoActivity;
import com.ixririo.videoplay.widget.VideoView;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {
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
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/** From the start: the story platform's category "动画", its first video. */
	static VideoActivity openVideo(String category, String story) {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		AppFlow.idleUntil(() -> AppFlow.findText(content.getWindow().getDecorView(), category) != null);
		AppFlow.click(content, category);
		FragmentActivity stories = AppFlow.next(content);
		AppFlow.idleUntil(() -> AppFlow.findText(stories.getWindow().getDecorView(), story) != null);
		android.view.View row = AppFlow.findText(stories.getWindow().getDecorView(), story);
		while (!(row.getParent() instanceof android.widget.ListView)) {
			row = (android.view.View) row.getParent();
		}
		android.widget.ListView list = (android.widget.ListView) row.getParent();
		list.performItemClick(row, list.getPositionForView(row), 0);
		ShadowLooper.idleMainLooper();
		return AppFlow.next(stories);
	}

	static VideoView videoView(Activity video) {
		return (VideoView) ((android.view.ViewGroup) video.findViewById(R.id.video_view)).getChildAt(0);
	}

	@Test
	public void aVideoStoryPlaysItsDefinitionsAndEpisodes() {
		VideoActivity video = openVideo("动画", "小熊过河第1集");
		AppFlow.idleUntil(() -> videoView(video).isPlaying());
		assertEquals(FILES + "bear1.mp4", videoView(video).getVideoURI().toString());

		// The high definition is the second address that GetVideoInfo gave.
		AppFlow.idleUntil(() -> video.findViewById(R.id.rb_top_0).getVisibility() == android.view.View.VISIBLE);
		AppFlow.click(video, "标清");
		AppFlow.idleUntil(() -> videoView(video).isPlaying());
		assertEquals(FILES + "bear1_hd.mp4", videoView(video).getVideoURI().toString());

		// The next episode of the series.
		AppFlow.click(video, "下一集");
		AppFlow.idleUntil(() -> "story-cartoon-02".equals(video.getStory().getId()) && videoView(video).isPlaying());
		assertEquals(FILES + "bear2.mp4", videoView(video).getVideoURI().toString());
		assertTrue(AppFlow.findText(video.getWindow().getDecorView(), "小熊过河第2集") != null);
	}
}
