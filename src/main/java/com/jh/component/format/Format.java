/*
 * Immutable holder for the activity name that FormatConfigLoader reads for one layoutType.
 */
package com.jh.component.format;

/**
 * One main-screen layout of format.xml: the activity that a layoutType opens.
 */
public class Format {
	private String activity;

	public Format(String activity) {
		this.activity = activity;
	}

	public String getActivity() {
		return activity;
	}
}
