/*
 * Holds one location fix as values fixed at construction, plus a mutable address list that callers
 * fill in after the fix is built.
 */
package com.jh.common.location;

import java.util.ArrayList;
import java.util.List;

/**
 * One location fix: where, when, by which provider, how exact and how fast, and the addresses
 * found for it.
 */
public class LocationInfo {
	private double latitude;
	private double longitude;
	private long time;
	private String provider;
	private float range;
	private float velocity;
	/**
	 * Starts empty and is handed out live by getAddresses, so callers add to it in place;
	 * LocationService adds at most one line.
	 */
	private List<String> addresses = new ArrayList<String>();

	public LocationInfo(double latitude, double longitude, long time, String provider, float range, float velocity) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.time = time;
		this.provider = provider;
		this.range = range;
		this.velocity = velocity;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public long getTime() {
		return time;
	}

	public String getProvider() {
		return provider;
	}

	/**
	 * The fix's accuracy in metres.
	 */
	public float getRange() {
		return range;
	}

	/**
	 * The speed in metres a second.
	 */
	public float getVelocity() {
		return velocity;
	}

	public List<String> getAddresses() {
		return addresses;
	}
}
