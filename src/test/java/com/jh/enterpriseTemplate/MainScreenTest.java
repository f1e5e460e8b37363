/*
 * Runs the app from its start screen: skipping the start screen starts the main activity, which
 * the test builds from that intent, and a depth-first search finds its bottom menu. The test
 * checks the menu's item count, the first 15 labels and their red-point visibility. It also checks
 * what the first three items do when clicked: the first restarts the main activity, the second
 * sends a view intent for a web address, and the third shows a toast for a missing component.
 */
package com.jh.enterpriseTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateMainActivity;
import com.jh.enterpriseTemplate.menu.view.MainMenuView;
import com.jh.startpage.activity.InitAcitivity;
import com.pelmedor.commonlib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Test
	public void bottomMenuShowsTheMenuAssetAndRunsEachItemsClick() {
		// The redpoint preference custom is written before any activity is built, so it is already
		// stored when the menu is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("redpoint", Context.MODE_PRIVATE).edit()
				.putInt("custom", View.VISIBLE).commit();
		InitAcitivity start = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// Skip hands over to the main screen, and the intent it started is used to build
		// EnterpriseTemplateMainActivity directly.
		start.findViewById(R.id.btnSkip).performClick();
		Intent main = shadowOf(start).getNextStartedActivity();
		EnterpriseTemplateMainActivity activity = Robolectric
				.buildActivity(EnterpriseTemplateMainActivity.class, main).setup().get();

		MainMenuView menu = findMenu((ViewGroup) activity.findViewById(android.R.id.content));
		assertEquals(22, menu.getChildCount());
		String[] labels = { "首页", "网页", "行业应用", "企业通讯录", "故事", "搜索故事", "我的故事", "新闻", "企业沟通", "消息",
				"发动态", "发卡片", "发列表", "发图集", "商城" };
		// Only items 1 and 14 show their red point; every other item among the first 15 keeps it
		// invisible.
		int[] points = { View.INVISIBLE, View.VISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
				View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE, View.INVISIBLE,
				View.INVISIBLE, View.INVISIBLE, View.VISIBLE };
		for (int i = 0; i < labels.length; i++) {
			View item = menu.getChildAt(i);
			assertEquals(labels[i], ((TextView) item.findViewById(R.id.label)).getText().toString());
			assertEquals(points[i], item.findViewById(R.id.homebutton_point).getVisibility());
		}

		menu.getChildAt(0).performClick();
		// The start screen's shadow is read after each click, and the test expects it to return
		// the intent that menu item started.
		assertEquals(EnterpriseTemplateMainActivity.class.getName(),
				shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		menu.getChildAt(1).performClick();
		Intent web = shadowOf(start).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://127.0.0.1:18765/Files/start_img.png", web.getDataString());
		menu.getChildAt(2).performClick();
		// The third item's component is not in the app, so it shows a toast, and exactly one toast
		// has been shown in this test.
		assertEquals("没有集成相关组件", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowToast.shownToastCount() == 1);
	}

	/**
	 * Searches the view tree depth first and returns the first MainMenuView found, or null when
	 * the tree has none.
	 */
	private MainMenuView findMenu(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof MainMenuView) {
				return (MainMenuView) child;
			}
			if (child instanceof ViewGroup && findMenu((ViewGroup) child) != null) {
				return findMenu((ViewGroup) child);
			}
		}
		return null;
	}
}
