/*
 * Checks a category's story list, reached from the category screen, against a local server shared
 * by the whole class. A helper opens the 寓言 category and waits for its first full page. One test
 * scrolls to the end and pulls up for more stories. The other hands the list's fragment a carousel
 * entry and checks that a tap on that extra top row starts nothing. After each test the app is
 * left to go quiet, so pending work does not spill into the next test.
 */
package com.ixririo.category;

import static com.ixririo.category.CategoryFlow.categories;
import static com.ixririo.category.CategoryFlow.pull;
import static com.ixririo.category.CategoryFlow.waitForText;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.ixririo.category.fragment.StoryBaseFragment;
import com.ixririo.category.view.carousel.CarouselData;
import com.ixririo.publiccomponent.ad.controller.ADSpUtil;
import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.jh.common.login.ILoginService;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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

	/** The story list of 寓言, opened from the categories, with its first page of 30 in. */
	private static FragmentActivity fables() {
		EnterpriseTemplateContentActivity content = categories();
		AppFlow.click(content, "寓言");
		FragmentActivity stories = AppFlow.next(content);
		ListView list = ((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh)).getRefreshableView();
		// The helper returns only once exactly 30 rows are in, so callers can count on the first
		// page having loaded.
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 30);
		return stories;
	}

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void aCategorysStoriesComeThirtyAPageAndPullingUpLoadsTheRest() {
		FragmentActivity stories = fables();
		ListView list = ((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh)).getRefreshableView();
		// In the category's own order: the page starts with its first story.
		waitForText(stories, "寓言故事1");
		// Selecting row 29, the last of the 30, puts the list at its end, so the upward pull below
		// acts as a load-more gesture.
		list.setSelection(29);
		pull((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh), -200);
		// The count going from 30 to 31 shows that the next page brought the one story left.
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 31);
	}

	@Test
	public void aTapOnTheCarouselRowAboveTheStoriesOpensNoStory() {
		FragmentActivity stories = fables();
		ListView list = ((RefreshableListView) stories.findViewById(R.id.storystyletwo_refresh)).getRefreshableView();
		// The list's own ad answer (none) is in, so it no longer resets the carousel.
		AppFlow.idleUntil(() -> !ADSpUtil.getInstance(stories)
				.getADDataWithStoryId("cat-fables_" + ILoginService.getIntance().getLastUserId()).isEmpty());
		// An ad for the list comes in: the carousel takes the first row.
		RecommendStoryDTO story = new RecommendStoryDTO();
		story.setName("丑小鸭");
		CarouselData turn = new CarouselData();
		turn.setDataType(CarouselData.CarouselDataType.recommendStory);
		turn.setStoryDto(story);
		List<CarouselData> turns = new ArrayList<>();
		turns.add(turn);
		((StoryBaseFragment) stories.getSupportFragmentManager().findFragmentById(R.id.content_frame))
				.notifyAdsDataChanged(turns);
		// The carousel row is added above the 30 stories, so a count of 31 shows the fragment took
		// the entry.
		AppFlow.idleUntil(() -> list.getAdapter().getCount() == 31);
		// Drains the activities started earlier. getNextStartedActivity removes each intent it
		// returns, so the check after the tap sees only what the tap itself started.
		while (shadowOf(stories).getNextStartedActivity() != null) {
		}
		list.performItemClick(null, 0, 0);
		assertNull(shadowOf(stories).getNextStartedActivity());
	}
}
