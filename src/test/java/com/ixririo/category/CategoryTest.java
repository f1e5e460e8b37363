package com.ixririo.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.ixririo.category.activity.CategoryStoryActivity;
import com.ixririo.category.activity.SecondCategoryActivity;
import com.ixririo.category.fragment.CategoryBaseFragment;
import com.ixririo.category.fragment.CategoryStyleFourFragment;
import com.ixririo.category.fragment.CategoryStyleSevenFragment;
import com.ixririo.category.fragment.CategoryStyleSixFragment;
import com.ixririo.category.fragment.CategoryStyleThreeFragment;
import com.ixririo.category.fragment.CategoryStyleTwoFragment;
import com.ixririo.category.fragment.StoryBaseFragment;
import com.ixririo.publiccomponent.refreshable.PullToRefreshBase;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/**
	 * The story platform's entry, for a user who has logged in (the stories are kept per user): the main
	 * screen's "故事" item opens the content page with the top-level categories.
	 */
	private static EnterpriseTemplateContentActivity categories() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "故事");
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity content = AppFlow.next(main);
		waitForText(content, "寓言");
		return content;
	}

	private static void waitForText(Activity activity, String text) {
		AppFlow.idleUntil(() -> AppFlow.findText(activity.getWindow().getDecorView(), text) != null);
	}

	private static View text(Activity activity, String text) {
		return AppFlow.findText(activity.getWindow().getDecorView(), text);
	}

	@Test
	public void eachCategoryStyleListsTheCategoriesWithTheCarouselAndOpensThem() throws Exception {
		EnterpriseTemplateContentActivity content = categories();
		// Top level: a category with stories below it and one with its own; the empty one is left out.
		assertNotNull(text(content, "名著"));
		assertNull(text(content, "科普"));
		waitForText(content, "小红帽");

		for (CategoryBaseFragment style : new CategoryBaseFragment[] { new CategoryStyleTwoFragment(),
				new CategoryStyleThreeFragment(), new CategoryStyleFourFragment(), new CategoryStyleSixFragment(),
				new CategoryStyleSevenFragment() }) {
			content.SwitchingNavigation(style);
			waitForText(content, "寓言");
			waitForText(content, "小红帽");
			assertNull(style.getClass().getSimpleName(), text(content, "科普"));
		}

		// A story added to the empty category shows it after a pull-down.
		post("StorySV.svc/CreateStory", "{\"arg\":{\"Name\":\"月亮\",\"CategoryId\":\"cat-science\"}}");
		((RefreshableListView) content.findViewById(R.id.list_category)).setRefreshing();
		waitForText(content, "科普");

		AppFlow.click(content, "名著");
		SecondCategoryActivity second = AppFlow.next(content);
		waitForText(second, "经典童话");
		AppFlow.click(content, "寓言");
		CategoryStoryActivity stories = AppFlow.next(content);
		waitForText(stories, "寓言故事1");
	}

	@Test
	public void aCategorysStoriesComeThirtyAPageAndPullingUpLoadsTheRest() {
		EnterpriseTemplateContentActivity content = categories();
		AppFlow.click(content, "寓言");
		FragmentActivity stories = AppFlow.next(content);
		ListView list = ((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh)).getRefreshableView();
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 30);
		// In the category's own order: the page starts with its first story.
		waitForText(stories, "寓言故事1");
		StoryBaseFragment fragment = (StoryBaseFragment) stories.getSupportFragmentManager()
				.findFragmentById(R.id.content_frame);
		((PullToRefreshBase.OnRefreshListener2<ListView>) fragment)
				.onPullUpToRefresh((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh));
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 31);
	}

	private static void post(String method, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandInServer.DEFAULT_PORT
				+ "/Pelmedor.AMP.MVP.SV." + method).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}
}
