/*
 * Static wrappers that build the app's single notification channel, set each of its options, and
 * point a notification builder at it; NotificationChannel needs API 26.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Color;
import android.net.Uri;

/**
 * API 26 notification-channel calls (androidx.core's helper, renamed), with the app's one channel
 * and its settings.
 */
public final class NotificationApi26 {
	/**
	 * Shared by createChannel and setChannelId, so notifications go to the channel that was
	 * created.
	 */
	public static final String CHANNEL_ID = "default";

	private NotificationApi26() {
	}

	public static NotificationChannel createChannel(String name) {
		return new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
	}

	/**
	 * Channel options take effect only if set before the channel is registered with
	 * NotificationManager; later changes are ignored.
	 */
	public static void enableLights(NotificationChannel channel) {
		channel.enableLights(true);
	}

	public static void setLightColor(NotificationChannel channel) {
		channel.setLightColor(Color.BLUE);
	}

	public static void setSound(NotificationChannel channel, Uri sound) {
		// AUDIO_ATTRIBUTES_DEFAULT gives the sound the notification usage attributes.
		channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
	}

	public static void enableVibration(NotificationChannel channel) {
		channel.enableVibration(true);
	}

	public static void setVibrationPattern(NotificationChannel channel) {
		// The first value is the delay before vibrating, then on and off alternate: start at once,
		// vibrate 250 ms, pause 250 ms, vibrate 250 ms.
		channel.setVibrationPattern(new long[] {0, 250, 250, 250});
	}

	public static void setShowBadge(NotificationChannel channel) {
		channel.setShowBadge(true);
	}

	public static void setLockscreenVisibility(NotificationChannel channel) {
		// Public shows the notification's full content on the lock screen.
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
	}

	public static void setChannelId(Notification.Builder builder) {
		builder.setChannelId(CHANNEL_ID);
	}
}
