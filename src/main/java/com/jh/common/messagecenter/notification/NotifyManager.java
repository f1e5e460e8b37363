package com.jh.common.messagecenter.notification;

/**
 * Notifications of pushed messages.
 */
public class NotifyManager {
	private static NotifyManager manager = new NotifyManager();
	/**
	 * Whether a pushed message's notification rings and lights the LED.
	 */
	private boolean soundAndLED = true;

	public static NotifyManager getManager() {
		return manager;
	}

	public void setSoundAndLED(boolean soundAndLED) {
		this.soundAndLED = soundAndLED;
	}
}
