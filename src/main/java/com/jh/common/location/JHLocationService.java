/*
 * Starts location collection by building a LocationService for the saver and registering it at
 * once; each call registers another listener.
 */
package com.jh.common.location;

import android.content.Context;

public class JHLocationService {

	/**
	 * Starts listening to the device's location; each fix goes to the saver.
	 */
	public static void startLocationService(Context context, LocationService.ISaveLocation saver) {
		new LocationService(context, saver).start();
	}
}
