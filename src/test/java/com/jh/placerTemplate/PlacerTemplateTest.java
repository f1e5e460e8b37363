/*
 * Builds whatever activity the format configuration names for "placer", after AppFlow.mainScreen.
 * It checks the five menu cells by label, and checks that clicking the fifth cell starts
 * NormalWebActivity. It also checks that the carousel's caption changes after five seconds of
 * main-looper time. The private find walks the view tree to reach widgets by class rather than by
 * id.
 */
package com.jh.placerTemplate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.jh.component.format.FormatConfigLoader;
import com.jh.normalwebcomponent.NormalWebActivity;
import com.jh.placerTemplate.placer.widget.carouselFigureView.CarouselFigureView;
import com.jh.placerTemplate.placer.widget.gridView.SonGridView;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class PlacerTemplateTest {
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
	public void placerScreenShowsTheGridOfMenuItemsAndTurnsTheCarousel() throws Exception {
		AppFlow.mainScreen();
		// The activity class is read from the format configuration at run time, so the test
		// follows whatever screen "placer" maps to; asSubclass throws ClassCastException if that
		// class is not an Activity.
		Class<? extends Activity> screen = Class
				.forName(FormatConfigLoader.newInstance().getFormats().get("placer").getActivity())
				.asSubclass(Activity.class);
		Activity placer = Robolectric.buildActivity(screen).setup().get();
		View root = placer.getWindow().getDecorView();

		SonGridView grid = find(root, SonGridView.class);
		Adapter cells = grid.getAdapter();
		assertEquals(5, cells.getCount());
		String[] names = { "首页", "网页", "行业应用", "企业通讯录", "商城" };
		for (int i = 0; i < names.length; i++) {
			// Each cell is built straight from the adapter with no convertView, so every check
			// gets a fresh view, independent of what the grid has laid out.
			View cell = cells.getView(i, null, grid);
			assertEquals(names[i], find(cell, TextView.class).getText().toString());
		}
		// The click goes to the first child of the cell's ll_item, not to the cell view itself.
		View mall = ((ViewGroup) cells.getView(4, null, grid).findViewById(R.id.ll_item)).getChildAt(0);
		mall.performClick();
		ShadowLooper.idleMainLooper();
		Intent web = shadowOf(placer).getNextStartedActivity();
		assertEquals(NormalWebActivity.class.getName(), web.getComponent().getClassName());

		CarouselFigureView carousel = find(root, CarouselFigureView.class);
		TextView title = (TextView) carousel.findViewById(R.id.image_desc);
		// Waits for the carousel to become visible before reading its first caption.
		AppFlow.idleUntil(() -> carousel.getVisibility() == View.VISIBLE);
		assertEquals("新故事", title.getText().toString());
		// Moves the main looper's clock five seconds ahead; the carousel is expected to have
		// turned to its next caption by then.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
		assertEquals("欢迎", title.getText().toString());
	}

	/**
	 * Depth-first, pre-order search: it returns root itself if root matches, otherwise the first
	 * match among the children in index order, or null when nothing matches. The callers use the
	 * result directly, so a missing widget surfaces as a NullPointerException.
	 */
	private static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
