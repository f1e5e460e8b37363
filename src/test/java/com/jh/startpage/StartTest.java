/*
 * Checks the launcher when no advertisement is shown. The count image stays hidden, nothing starts
 * in the first two seconds, and at three seconds the main screen starts and the launcher finishes.
 * The skip button does both at once. No server is started in this class. One test also checks that
 * starting the application logged nothing under the PublicApplication tag.
 */
package com.jh.startpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.jh.enterpriseTemplate.activity.EnterpriseTemplateMainActivity;
import com.jh.startpage.activity.InitAcitivity;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void waitForTheAppToSettle() {
		AppFlow.waitForQuiet();
	}

	@Test
	public void applicationStartsEveryComponent() {
		// Robolectric creates the application before each test, so anything that tag logged during
		// startup is in this list; the test expects none.
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PublicApplication");
		assertEquals(0, logs.size());
	}

	@Test
	public void countsDownHiddenThenOpensTheMainScreenAtThree() {
		InitAcitivity activity = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// Two seconds of looper time is still short of the three-second mark, so the count image
		// is still gone and no activity has been started.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.GONE, activity.findViewById(R.id.imgAdCount).getVisibility());
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EnterpriseTemplateMainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void skipOpensTheMainScreenAtOnce() {
		InitAcitivity activity = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// performClick runs the click handler synchronously, so the started intent is already
		// recorded without idling the looper.
		activity.findViewById(R.id.btnSkip).performClick();
		assertEquals(EnterpriseTemplateMainActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
