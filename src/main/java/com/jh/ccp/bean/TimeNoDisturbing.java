/*
 * Stores an hour and a minute for the quiet hours and renders them as a zero-padded string.
 */
package com.jh.ccp.bean;

import java.io.Serializable;

/**
 * A time of day of the quiet hours.
 */
public class TimeNoDisturbing implements Serializable {
	private int hour;
	private int minute;

	public int getHour() {
		return hour;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	/**
	 * The time as the quiet hours are stored and shown: "HH:mm".
	 */
	@Override
	public String toString() {
		// Nothing clamps the fields, so hour 7 and minute 5 give "07:05", and hour 25 prints as
		// "25".
		return String.format("%02d:%02d", hour, minute);
	}
}
