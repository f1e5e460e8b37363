/*
 * Finds the first BOTTOM_MENU item of type function that has no invoke class, invoke activity or
 * URL, and clicks it on the main screen. It then checks that an EnterpriseTemplateContentActivity
 * opens carrying a SideiItemDto, whose component name must be the item's package and whose part
 * name must be the item's name. The page's back button must finish the page.
 */
package com.jh.enterpriseTemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateContentActivity;
import com.jh.enterpriseTemplate.menu.MenuControllerImpl;
import com.jh.templateinterface.menu.clickbinder.JHMenuItem;
import com.jh.templateinterface.model.SideiItemDto;
import com.pelmedor.commonlib.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;
import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class ContentPageTest {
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
	public void itemWithNoClassActivityOrUrlOpensItsComponentsContentPage() {
		Activity main = AppFlow.mainScreen();
		JHMenuItem item = null;
		for (JHMenuItem each : MenuControllerImpl.getInstance().getMenuItems("BOTTOM_MENU")) {
			// The loop keeps the first match; if nothing matches, item stays null and
			// assertNotNull fails with its message.
			if (TextUtils.isEmpty(each.getInvokeClassName()) && TextUtils.isEmpty(each.getInvokeActivity())
					&& TextUtils.isEmpty(each.getURL()) && "function".equals(each.getType())) {
				item = each;
				break;
			}
		}
		assertNotNull("the menu asset lists a component item", item);

		AppFlow.click(main, item.getName());
		// Runs the tasks posted to the main looper so the page has been started before
		// AppFlow.next reads it.
		ShadowLooper.idleMainLooper();
		EnterpriseTemplateContentActivity page = AppFlow.next(main);
		// The page carries the menu item as a serialized SideiItemDto under the key fragment.
		SideiItemDto dto = (SideiItemDto) page.getIntent().getSerializableExtra("fragment");
		assertEquals(item.getPackage(), dto.getComponentName());
		assertEquals(item.getName(), dto.getPartName());

		page.findViewById(R.id.btnBack).performClick();
		assertTrue(page.isFinishing());
	}
}
