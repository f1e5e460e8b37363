package com.jh.common.about.activity;

/**
 * The feedback screen's settings.
 */
public class FeedBackActivityNew {
	/**
	 * Whether a feedback reply's notification rings and lights the LED.
	 */
	public static boolean soundAndLED = true;
}
