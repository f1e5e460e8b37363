package com.jh.common.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;

import java.io.IOException;
import java.util.List;

/**
 * Listens to the device's GPS and hands each fix, as a LocationInfo with the
 * addresses found for it, to the listener that saves it.
 */
public class LocationService implements LocationListener {
	/**
	 * Minimum time between two fixes, in milliseconds.
	 */
	private static final long MIN_TIME = 60 * 1000;

	public interface ISaveLocation {
		void saveLocationInfo(LocationInfo location, boolean uploadImmediately);
	}

	private Context context;
	private ISaveLocation saver;

	LocationService(Context context, ISaveLocation saver) {
		this.context = context.getApplicationContext();
		this.saver = saver;
	}

	void start() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// One registration, on the GPS (the collection keeps each fix's speed); the passive provider
		// would hand the same fix over a second time.
		if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
			try {
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, 0, this, Looper.getMainLooper());
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		final LocationInfo info = new LocationInfo(location.getLatitude(), location.getLongitude(), location.getTime(),
				location.getProvider(), location.getAccuracy(), location.getSpeed());
		// The geocoder waits on the network, so it runs on the task pool; the fix is saved on the main thread after it.
		ConcurrenceExcutor.getInstance().addTask(new BaseTask() {
			@Override
			public void doTask() {
				if (Geocoder.isPresent()) {
					try {
						List<Address> found = new Geocoder(context).getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
						if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
							info.getAddresses().add(found.get(0).getAddressLine(0));
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void success() {
				saver.saveLocationInfo(info, false);
			}
		});
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
