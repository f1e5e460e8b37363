package com.ixririo.category;

import static com.ixririo.category.CategoryFlow.pull;
import static com.ixririo.category.CategoryFlow.waitForText;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.ixririo.category.activity.SearchActivity;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void hotKeywordsShowAndAQueryListsTheStoriesItFindsButAnEmptyOneIsNotSent() {
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "搜索故事");
		SearchActivity search = AppFlow.next(main);
		waitForText(search, "丑小鸭");

		AppFlow.click(search, "查找");
		assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());

		((EditText) ((ViewGroup) search.findViewById(R.id.search2)).getChildAt(0)).setText("寓言故事1");
		AppFlow.click(search, "查找");
		ListView results = ((RefreshableListView) search.findViewById(R.id.list_search_result2)).getRefreshableView();
		// 寓言故事1 and 寓言故事10 to 19.
		AppFlow.idleUntil(() -> results.getAdapter().getCount() == 11);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pullingUpAddsTheNextPageOfResultsBelowTheFirst() {
		for (int i = 10; i < 70; i++) {
			Map<String, Object> story = new LinkedHashMap<>();
			story.put("Id", "story-idiom-" + i);
			story.put("Name", "成语故事" + i);
			story.put("CategoryId", "cat-fables");
			story.put("MediaType", 0);
			story.put("PublishTime", "/Date(17600000" + i + "000+0800)/");
			((List<Object>) server.data("stories")).add(story);
		}
		Activity main = AppFlow.loggedIn("13800000001", "123456");
		AppFlow.click(main, "搜索故事");
		SearchActivity search = AppFlow.next(main);
		((EditText) ((ViewGroup) search.findViewById(R.id.search2)).getChildAt(0)).setText("成语故事");
		AppFlow.click(search, "查找");
		RefreshableListView view = (RefreshableListView) search.findViewById(R.id.list_search_result2);
		ListView results = view.getRefreshableView();
		AppFlow.idleUntil(() -> results.getAdapter().getCount() == 50);
		results.setSelection(49);
		pull(view, -200);
		AppFlow.idleUntil(() -> results.getAdapter().getCount() == 60);
	}
}
