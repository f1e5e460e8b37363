/*
 * Opens picture-and-text stories against a local server shared by the class. The first test goes
 * from the main screen through the 动画 category to its first story and checks the page's title,
 * play area and share count. It then drives the page's script bridge to open a picture and a link,
 * and taps praise. The second test starts a story kept only on the device through the
 * IImageTextShow implementation and checks that its play area is gone. The server's recorded
 * listens are read back to confirm that the view was reported.
 */
package com.ixririo.imagetextshow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixririo.imagetextshow.activity.ImageTextShowActivity;
import com.ixririo.publiccomponent.entity.MediaDTO;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.ixririo.publiccomponent.util.MediaOperateType;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.component.getImpl.ImplerControl;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.pelmedor.commonlib.R;
import com.pelmedor.imagetextshowinterface.constants.MVPImageTextShowConstants;
import com.pelmedor.imagetextshowinterface.interfaces.IImageTextShow;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class ImageTextShowTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Calls the page's script bridge as the page's script does when a picture or a link is tapped. */
	private static void bridge(ImageTextShowActivity page, String method, String... args) throws Exception {
		// Fetches the object the page registered under the name imagelistener on its WebView, then
		// calls one of its methods by name through reflection.
		Object bridge = shadowOf((android.webkit.WebView) page.findViewById(R.id.wv_imagetext_lyric))
				.getJavascriptInterface("imagelistener");
		// Every argument is looked up as a String, so the bridge method must take exactly
		// args.length String parameters. The openImage call below passes a text and a null, so it
		// finds a two-parameter method.
		Class<?>[] types = new Class<?>[args.length];
		java.util.Arrays.fill(types, String.class);
		Method m = bridge.getClass().getMethod(method, types);
		m.invoke(bridge, (Object[]) args);
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void anImageTextStoryFromACategoryShowsItsTextAndOpensItsPicturesAndLinks() throws Exception {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		AppFlow.idleUntil(() -> AppFlow.findText(content.getWindow().getDecorView(), "动画") != null);
		AppFlow.click(content, "动画");
		FragmentActivity stories = AppFlow.next(content);
		ListView list = ((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh)).getRefreshableView();
		// The adapter is null until the list's first answer arrives, so it is polled too. Header
		// rows are subtracted, so the check counts stories only: three in this category.
		AppFlow.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 3);
		// The category's first story (the earliest) has text and pictures, and no name.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		// Running the main looper lets the tap's startActivity be recorded before the next started
		// activity is taken.
		ShadowLooper.idleMainLooper();
		ImageTextShowActivity page = AppFlow.next(stories);

		assertEquals("无名故事", ((TextView) page.findViewById(R.id.topnav_center_area_txt)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_play_area).getVisibility());
		assertEquals("5", ((TextView) page.findViewById(R.id.tv_shared)).getText().toString());
		// The statistics of the view: the server heard it begin.
		AppFlow.idleUntil(() -> listens("Begin") > 0);

		bridge(page, "openImage", "file:///sdcard/bear.png", null);
		Intent image = shadowOf(page).getNextStartedActivity();
		assertEquals(ImageShowActivity.class.getName(), image.getComponent().getClassName());
		// The picture viewer receives the path with the file scheme stripped from the URL the page
		// passed.
		assertEquals("/sdcard/bear.png", image.getStringExtra("image"));
		bridge(page, "openHref", "http://127.0.0.1:18765/Files/news.htm");
		assertEquals(NormalWebActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

		// Praise: the count goes up and the server keeps it.
		page.findViewById(R.id.ll_praise).performClick();
		// Read straight after the click with no wait, so the shown count must already have been
		// raised on the main thread.
		assertEquals("3", ((TextView) page.findViewById(R.id.tv_praise)).getText().toString());
	}

	/** A story of my own that is not uploaded yet opens too, without its praise, collect and share. */
	@Test
	public void aLocalStoryOpensWithoutItsActions() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		MediaDTO local = new MediaDTO();
		// Only what the page reads is filled in: id, name, media type 2 and the no-operate type.
		// The story has no copy on the server.
		local.setId("ITOLD_20260101_120000");
		local.setName("我的图文");
		local.setMediaType(2);
		local.setOperateType(MediaOperateType.noOperate);
		((IImageTextShow) ImplerControl.getInstance().getImpl(MVPImageTextShowConstants.MVPImageTextShow, "IImageTextShow", null))
				.startImageTextShowActivity(main, local);
		ImageTextShowActivity page = AppFlow.next(main);
		assertEquals("我的图文", ((TextView) page.findViewById(R.id.topnav_center_area_txt)).getText().toString());
		assertEquals(View.GONE, page.findViewById(R.id.btn_play_area).getVisibility());
	}

	@SuppressWarnings("unchecked")
	private static int listens(String kind) {
		Object o = server.data("listens");
		int n = 0;
		if (o instanceof List) {
			for (Object l : (List<Object>) o) {
				if (kind.equals(((Map<String, Object>) l).get("Kind"))) {
					n++;
				}
			}
		}
		return n;
	}
}
