package com.ixririo.category;

import static com.ixririo.category.CategoryFlow.categories;
import static com.ixririo.category.CategoryFlow.pull;
import static com.ixririo.category.CategoryFlow.waitForText;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class StoryListTest {
	private static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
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
		list.setSelection(29);
		pull((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh), -200);
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 31);
	}
}
