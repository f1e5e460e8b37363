/*
 * Builds one notification from the last message of a batch, and it replaces any earlier one
 * because it always uses the same id. The reminder switches in AdvertiseSetting decide whether it
 * is shown and whether it sounds and vibrates. From Android 8 these settings go into a
 * notification channel chosen for each combination; before that they go into the builder's
 * defaults. Tapping it opens HomePagerActivity in a new task, and cancelNotification removes it.
 */
package com.jh.contact.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.market.contact.activity.HomePagerActivity;
import com.jh.publicContactinterface.model.MessageBody;

import java.util.List;

/**
 * The notification of the contact component's new messages: the last sender and text, opening
 * the message home; sound and vibration as the user's reminder settings say.
 */
public class NotificationUtilAdviews {
	private static final int ID = 0x6c63;
	private static final String CHANNEL = "contact_messages";
	private static final NotificationUtilAdviews instance = new NotificationUtilAdviews();

	public static NotificationUtilAdviews getInstance() {
		return instance;
	}

	private NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void showNotification(List<MessageBody> messages) {
		Context context = AppSystem.getInstance().getContext();
		String userId = ContextDTO.getCurrentUserId();
		AdvertiseSetting setting = AdvertiseSetting.getInstance();
		// Nothing is posted for an empty batch or when the user has turned notifications off.
		if (messages.isEmpty() || !setting.getIsNotifyShow(userId)) {
			return;
		}
		// Only the last message's sender and text are shown.
		MessageBody last = messages.get(messages.size() - 1);
		Notification.Builder builder;
		boolean sound = setting.getIsNotifySound(userId);
		boolean vibrate = setting.getIsNotifyVibrate(userId);
		if (Build.VERSION.SDK_INT >= 26) {
			// A channel's sound and vibration cannot be changed by the app once the channel
			// exists, so each combination gets its own id: sound only gives
			// contact_messages_sound, and neither gives contact_messages_silent.
			String channelId = sound && vibrate ? CHANNEL
					: CHANNEL + (sound ? "_sound" : vibrate ? "_vibrate" : "_silent");
			NotificationChannel channel = new NotificationChannel(channelId, channelId,
					NotificationManager.IMPORTANCE_DEFAULT);
			if (!sound) {
				channel.setSound(null, null);
			}
			channel.enableVibration(vibrate);
			// Creating a channel that already exists leaves it as it is, so this can repeat on
			// every call.
			manager(context).createNotificationChannel(channel);
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		// Read by the builder before Android 8; from Android 8 the channel decides.
		int defaults = 0;
		if (sound) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (vibrate) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Intent intent = new Intent(context, HomePagerActivity.class);
		// Needed because the context is the application's, not an activity's.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.setSmallIcon(setting.getAppIcon()).setContentTitle(last.getUserName())
				.setContentText(last.getMessage()).setDefaults(defaults).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
		manager(context).notify(ID, builder.build());
	}

	public void cancelNotification() {
		manager(AppSystem.getInstance().getContext()).cancel(ID);
	}
}
