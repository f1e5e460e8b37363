/*
 * Backs SystemFacade with the device's real clock.
 */
package com.ixririo.publiccomponent.util;

import android.content.Context;

/** The device's own system services. */
public class RealSystemFacade implements SystemFacade {
	private final Context mContext;

	public RealSystemFacade(Context context) {
		mContext = context;
	}

	@Override
	public long currentTimeMillis() {
		// Wall-clock time, which moves if the device's time is changed.
		return System.currentTimeMillis();
	}
}
