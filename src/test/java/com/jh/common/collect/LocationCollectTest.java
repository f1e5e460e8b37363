package com.jh.common.collect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;

import com.jh.common.collect.db.CollectHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testsupport.AppFlow;

@RunWith(RobolectricTestRunner.class)
public class LocationCollectTest {

	@Test
	public void aLocationFixIsStoredAsABehaviourRecord() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS is off when the app starts, and turned on afterwards.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		AppFlow.mainScreen();
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setAccuracy(12f);
		fix.setTime(1700000000000L);
		shadowOf(locations).simulateLocation(fix);
		// The address lookup runs on the task pool, and the record is stored after it.
		AppFlow.idleUntil(() -> DatabaseUtils.queryNumEntries(CollectHelper.getInstance(app).getReadableDatabase(),
				CollectHelper.TABLE_LOCATION) > 0);

		Cursor cursor = CollectHelper.getInstance(app).getReadableDatabase()
				.query(CollectHelper.TABLE_LOCATION, new String[] { "record" }, null, null, null, null, null);
		assertEquals(1, cursor.getCount());
		assertTrue(cursor.moveToLast());
		JSONObject record = new JSONObject(cursor.getString(0));
		cursor.close();
		assertEquals("39.9", record.getString("Latitude"));
		assertEquals("116.4", record.getString("Longitude"));
		assertEquals("gps", record.getString("Provider"));
		assertEquals(1700000000000L, record.getLong("LocalTime"));
		assertEquals("8a5b3c2d-0000-4000-8000-000000000001", record.getString("AppId"));
		assertEquals(CollectConfig.getInstanceId(), record.getString("SessionId"));
	}
}
