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

	public int getMinute() {
		return minute;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}
}
