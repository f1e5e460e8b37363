/*
 * Drives the reminder settings screen through the UI under Robolectric, against a StandInServer
 * that is started before and stopped after every test. Each test logs in through CcpFlow, opens
 * the explore tab's settings, taps the reminder button and takes the RemindSetActivity that
 * AppFlow.next reports as started. It then flips toggles or sets the quiet hours and checks both
 * the views and what StoreUtils and AdvertiseSetting hold under the user's id. The find helper
 * walks a dialog's view tree to reach the DateTimePicker, whose first two children are the start
 * and end TimePickers.
 */
package com.jh.ccp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jh.ccp.activity.HomePagerActivity;
import com.jh.ccp.activity.RemindSetActivity;
import com.jh.ccp.activity.SettingActivity;
import com.jh.ccp.utils.StoreUtils;
import com.jh.ccp.view.DateTimePicker;
import com.jh.contact.util.AdvertiseSetting;
import com.pelmedor.commonlib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;
import testsupport.AppFlow;

/** The reminders and quiet hours, from the settings of the explore tab. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		// DEFAULT_PORT is fixed, so the previous test's server must already be stopped by
		// stopServer before this start.
		server = StandInServer.start(StandInServer.DEFAULT_PORT);
	}

	@After
	public void stopServer() {
		server.stop();
		// Called after the server stops, so any work the app still has running ends here and not
		// during the next test.
		AppFlow.waitForQuiet();
	}

	private static Context app() {
		// The Robolectric application, which is the Context that StoreUtils reads its per-user
		// values through.
		return RuntimeEnvironment.getApplication();
	}

	/** The reminder settings of the user who logs in, through the explore tab and the settings. */
	private static RemindSetActivity reminders(String account, int status) throws InterruptedException {
		// The password is the same in every test, and the status is passed straight through: 1 in
		// the user tests and 3 in the visitor test.
		HomePagerActivity home = CcpFlow.home(account, "123456", status);
		// R.id.setting selects the explore tab's settings entry, and the overload below then opens
		// the reminders from it.
		return reminders(CcpFlow.explore(home, R.id.setting));
	}

	private static RemindSetActivity reminders(SettingActivity settings) throws InterruptedException {
		// SettingsTest.tap sleeps half a second before clicking, because these screens drop a
		// second tap within that time.
		SettingsTest.tap(settings.findViewById(R.id.bt_remind_settings));
		// AppFlow.next returns the activity that settings started, typed by inference from this
		// method's return type.
		return AppFlow.next(settings);
	}

	private static String text(RemindSetActivity remind, int id) {
		return ((TextView) remind.findViewById(id)).getText().toString();
	}

	private static boolean checked(RemindSetActivity remind, int id) {
		return ((CompoundButton) remind.findViewById(id)).isChecked();
	}

	@Test
	public void theTogglesAndTheQuietHoursAreKeptForTheUser() throws Exception {
		// The SettingActivity is kept so that the reminders can be opened a second time from it,
		// after the first screen has finished.
		SettingActivity settings = CcpFlow.explore(CcpFlow.home("13800000001", "123456", 1), R.id.setting);
		RemindSetActivity remind = reminders(settings);
		// A user starts with all three toggles on and with quiet hours from 22:00 to 08:00.
		assertTrue(checked(remind, R.id.btn_set_new_inform) && checked(remind, R.id.btn_set_shake)
				&& checked(remind, R.id.btn_set_prompt_tone));
		assertEquals("22:00", text(remind, R.id.remind_set_time_start));
		assertEquals("08:00", text(remind, R.id.remind_set_time_end));
		// Turning shake off is stored only under this user's id: WANG_ID still reads true, and
		// AdvertiseSetting's vibrate flag follows the change.
		remind.findViewById(R.id.btn_set_shake).performClick();
		StoreUtils store = StoreUtils.getInstance();
		assertFalse(store.isShake(app(), CcpFlow.ZHANG_ID));
		assertTrue(store.isShake(app(), CcpFlow.WANG_ID));
		assertFalse(AdvertiseSetting.getInstance().getIsNotifyVibrate(CcpFlow.ZHANG_ID));

		// The picker shows the stored hours; only the start is changed, the end stays.
		AppFlow.click(remind, "免打扰时段（点击设置）");
		// The dialog is the latest one Robolectric saw opened, which is the one the click just
		// above showed.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		DateTimePicker picker = find(dialog.getWindow().getDecorView(), DateTimePicker.class);
		// Child 0 of the DateTimePicker is the start picker and child 1 the end picker, and their
		// hours, 22 and 8, come from the stored times.
		TimePicker start = (TimePicker) picker.getChildAt(0);
		TimePicker end = (TimePicker) picker.getChildAt(1);
		assertEquals(22, (int) start.getHour());
		assertEquals(8, (int) end.getHour());
		start.setHour(23);
		start.setMinute(30);
		// Only the start is moved to 23:30 before confirming, so the end must still read 08:00
		// afterwards.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending tasks so that whatever the positive button posted has
		// updated the text and the store before the asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("23:30", text(remind, R.id.remind_set_time_start));
		assertEquals("23:30", store.getStartTime(app(), CcpFlow.ZHANG_ID));
		assertEquals("08:00", store.getEndTime(app(), CcpFlow.ZHANG_ID));

		// Finishing the screen and reopening it from the same settings shows that the values are
		// read back from storage and not left in the old screen's views.
		remind.finish();
		RemindSetActivity again = reminders(settings);
		assertFalse(checked(again, R.id.btn_set_shake));
		assertTrue(checked(again, R.id.btn_set_prompt_tone));
		assertEquals("23:30", text(again, R.id.remind_set_time_start));
	}

	@Test
	public void newMessagesOffSilencesShakeAndTone() throws Exception {
		RemindSetActivity remind = reminders("13800000001", 1);
		// Switching new messages off also switches shake and tone off, both in the store and on
		// screen, and makes the shake toggle unclickable.
		remind.findViewById(R.id.btn_set_new_inform).performClick();
		StoreUtils store = StoreUtils.getInstance();
		assertFalse(store.isNewInform(app(), CcpFlow.ZHANG_ID) || store.isShake(app(), CcpFlow.ZHANG_ID)
				|| store.isPromptTone(app(), CcpFlow.ZHANG_ID));
		assertFalse(checked(remind, R.id.btn_set_shake) || checked(remind, R.id.btn_set_prompt_tone));
		assertFalse(remind.findViewById(R.id.btn_set_shake).isClickable());
		// AdvertiseSetting's show flag follows the new-message toggle as well.
		assertFalse(AdvertiseSetting.getInstance().getIsNotifyShow(CcpFlow.ZHANG_ID));
		// The second click turns it back on; only isNewInform and clickability are checked
		// afterwards, not whether shake and tone come back on.
		remind.findViewById(R.id.btn_set_new_inform).performClick();
		assertTrue(store.isNewInform(app(), CcpFlow.ZHANG_ID) && remind.findViewById(R.id.btn_set_shake).isClickable());

	}

	@Test
	public void aVisitorHasNoQuietHours() throws Exception {
		RemindSetActivity remind = reminders("13800000003", 3);
		// With status 3 the quiet-hours row is GONE, while the new-message toggle stays visible.
		assertEquals(View.GONE, remind.findViewById(R.id.remind_set_no_disturbing).getVisibility());
		assertEquals(View.VISIBLE, remind.findViewById(R.id.btn_set_new_inform).getVisibility());
	}

	/**
	 * Depth-first search in child order that returns the first view of the type, the root
	 * included, and null when none matches.
	 */
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
