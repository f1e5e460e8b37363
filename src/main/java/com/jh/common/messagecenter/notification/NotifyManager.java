/*
 * A process-wide singleton that builds and posts notifications whose tap delivers a broadcast.
 * Three switches, set beforehand, decide the sound, light and vibration defaults of every later
 * notification.
 */
package com.jh.common.messagecenter.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.jh.common.app.application.AppSystem;

/**
 * Notifications of pushed messages.
 */
public class NotifyManager {
	private static NotifyManager manager = new NotifyManager();
	/**
	 * Whether a pushed message's notification rings and lights the LED.
	 */
	private boolean soundAndLED = true;
	/**
	 * Sound plays only when both this and soundAndLED are true.
	 */
	private boolean hasSound = true;
	private boolean hasVibrate = true;

	public static NotifyManager getManager() {
		return manager;
	}

	public void setSoundAndLED(boolean soundAndLED) {
		this.soundAndLED = soundAndLED;
	}

	public void setHasSound(boolean hasSound) {
		this.hasSound = hasSound;
	}

	public void setHasVibrate(boolean hasVibrate) {
		this.hasVibrate = hasVibrate;
	}

	/**
	 * Shows a notification (the content view when one is given) whose tap sends the intent as a
	 * broadcast, to the receiver that the intent names by its action.
	 */
	public void notifyMessageToBroadcastReceiver(String ticker, int icon, String title, String content,
			Intent intent, int notifyId, int requestCode, RemoteViews contentView) {
		Context context = AppSystem.getInstance().getContext();
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same
		// requestCode, so requestCode keeps apart notifications that must carry different intents.
		PendingIntent pi = PendingIntent.getBroadcast(context, requestCode, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// Example: soundAndLED true, hasSound false and hasVibrate true give DEFAULT_LIGHTS |
		// DEFAULT_VIBRATE; with soundAndLED false, vibration is the only default that can remain.
		int defaults = (hasSound && soundAndLED ? Notification.DEFAULT_SOUND : 0)
				| (soundAndLED ? Notification.DEFAULT_LIGHTS : 0) | (hasVibrate ? Notification.DEFAULT_VIBRATE : 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon)
				.setTicker(ticker).setContentTitle(title).setContentText(content).setContentIntent(pi)
				.setDefaults(defaults).setAutoCancel(true);
		// A custom view replaces the standard title and text layout; posting with a notifyId that
		// is already shown replaces that notification.
		if (contentView != null) {
			builder.setContent(contentView);
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notifyId, builder.build());
	}
}
