/*
 * Checks two parts of the category component under Robolectric against the StandInServer: the
 * story list a host can embed through IGetCategoryStoryFragment, and the recommended-story
 * carousel on the category page. find and storyPage walk the view tree depth-first, the first by
 * view type and the second by the story tagged on a view. The carousel is waited on by both
 * sleeping the thread and idling the looper until its page moves.
 */
package com.ixririo.category;

import static com.ixririo.category.CategoryFlow.categories;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ixririo.publiccomponent.entity.RecommendStoryDTO;
import com.ixririo.publiccomponent.push.MVPMessageManager;
import com.ixririo.publiccomponent.refreshable.RefreshableListView;
import com.jh.component.getImpl.ImplerControl;
import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.pelmedor.categoryinterface.interfaces.ICategoryStoryView;
import com.pelmedor.categoryinterface.interfaces.IGetCategoryStoryFragment;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class CategoryStoryViewTest {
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
	 * Returns the root itself if it is of the type, else the first match in child order, or null;
	 * non-group views have no children to search.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) return (T) root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) return found;
		}
		return null;
	}

	/** The carousel's page that shows the story. */
	private static View storyPage(View root, String name) {
		// Pages carry their RecommendStoryDTO under the tag_turn_oo key; the first view whose
		// tagged story has the given name is returned, searching depth-first.
		Object story = root.getTag(R.id.tag_turn_oo);
		if (story instanceof RecommendStoryDTO && name.equals(((RecommendStoryDTO) story).getName())) return root;
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = storyPage(((ViewGroup) root).getChildAt(i), name);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void theEmbeddedViewListsACategoryAndClearsItsMarkAndTheCarouselTurnsAndOpensAStory() throws Exception {
		EnterpriseTemplateContentActivity content = categories();

		// A host embeds a category's stories through the component's interface; a pushed story marked it new.
		MVPMessageManager.getInstance().addNewMessage("", "cat-fables");
		// The implementation is fetched by component name and interface name, as a host would get
		// it, not constructed directly.
		IGetCategoryStoryFragment component = (IGetCategoryStoryFragment) ImplerControl.getInstance()
				.getImpl("MVPCategory", IGetCategoryStoryFragment.InterfaceName, null);
		ICategoryStoryView view = component.getCategoryStoryView(content, "", "cat-fables");
		view.getCategoryStorysFromLocal();
		ListView list = find(view, RefreshableListView.class).getRefreshableView();
		AppFlow.idleUntil(() -> list.getAdapter().getCount() >= 20);
		// Loading the list cleared the new mark set above.
		assertFalse(MVPMessageManager.getInstance().hasNewMessage("cat-fables"));

		// The recommended stories' carousel on the category page turns by itself to the next story.
		ViewPager pager = find(content.getWindow().getDecorView(), ViewPager.class);
		// The carousel starts on its first page.
		assertEquals(0, pager.getCurrentItem());
		// At most 80 rounds of a 100 ms real sleep plus 100 ms of looper time, about 8 seconds of
		// each, stopping as soon as the page leaves 0.
		for (int i = 0; i < 80 && pager.getCurrentItem() == 0; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		// Exactly one turn: the second page, whose story text is then on screen.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(CategoryFlow.text(content, "丑小鸭") != null);

		// Tapping it runs the open-story gate and opens the video player.
		View page = storyPage(pager, "丑小鸭");
		// The click goes to the page view found by its tagged story, not to its text.
		page.performClick();
		// The open runs asynchronously, so the started activity is polled for.
		AppFlow.idleUntil(() -> shadowOf(content).peekNextStartedActivity() != null);
		// The player is named by class string, since the test refers to no video-player type.
		assertEquals("com.ixririo.videoplay.activity.VideoActivity",
				shadowOf(content).getNextStartedActivity().getComponent().getClassName());
	}
}
