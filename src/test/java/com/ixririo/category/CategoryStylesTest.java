/*
 * Runs the story platform's category page through each layout style against the StandInServer.
 * Every style must list the same categories, show the carousel's story and leave out a category
 * that has no stories. The test then adds a story to that empty category on the server and pulls
 * the list to refresh. It ends by checking that a category with subcategories and one with stories
 * open different screens.
 */
package com.ixririo.category;

import static com.ixririo.category.CategoryFlow.categories;
import static com.ixririo.category.CategoryFlow.pull;
import static com.ixririo.category.CategoryFlow.text;
import static com.ixririo.category.CategoryFlow.waitForText;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ixririo.category.activity.CategoryStoryActivity;
import com.ixririo.category.activity.SecondCategoryActivity;
import com.ixririo.category.fragment.CategoryBaseFragment;
import com.ixririo.category.fragment.CategoryStyleFourFragment;
import com.ixririo.category.fragment.CategoryStyleSevenFragment;
import com.ixririo.category.fragment.CategoryStyleSixFragment;
import com.ixririo.category.fragment.CategoryStyleThreeFragment;
import com.ixririo.category.fragment.CategoryStyleTwoFragment;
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
public class CategoryStylesTest {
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
	public void eachCategoryStyleListsTheCategoriesWithTheCarouselAndOpensThem() throws Exception {
		EnterpriseTemplateContentActivity content = categories();
		// Top level: a category with stories below it and one with its own; the empty one is left out.
		assertNotNull(text(content, "名著"));
		// 科普 has no stories, so it is not listed.
		assertNull(text(content, "科普"));
		// The carousel's story text comes after the categories, so it is waited for.
		waitForText(content, "小红帽");

		for (CategoryBaseFragment style : new CategoryBaseFragment[] { new CategoryStyleTwoFragment(),
				new CategoryStyleThreeFragment(), new CategoryStyleFourFragment(), new CategoryStyleSixFragment(),
				new CategoryStyleSevenFragment() }) {
			// Swaps in the style's fragment, which loads anew, so both texts are waited for again.
			content.SwitchingNavigation(style);
			waitForText(content, "寓言");
			waitForText(content, "小红帽");
			// The style's class name is the failure message, so a failing run names the style.
			assertNull(style.getClass().getSimpleName(), text(content, "科普"));
		}

		// A story added to the empty category shows it after a pull-down.
		CategoryFlow.post("StorySV.svc/CreateStory", "{\"arg\":{\"Name\":\"月亮\",\"CategoryId\":\"cat-science\"}}");
		// A 200-pixel downward drag on the category list triggers the refresh that brings the new
		// story's category in.
		pull((RefreshableListView) content.findViewById(R.id.list_category), 200);
		waitForText(content, "科普");

		AppFlow.click(content, "名著");
		// 名著 has subcategories, so it opens SecondCategoryActivity.
		SecondCategoryActivity second = AppFlow.next(content);
		waitForText(second, "经典童话");
		AppFlow.click(content, "寓言");
		// 寓言 has stories of its own, so it opens the story list.
		CategoryStoryActivity stories = AppFlow.next(content);
		waitForText(stories, "寓言故事1");
	}
}
