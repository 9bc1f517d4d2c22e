/*
 * Posts local notifications and reads stored registration and Play services state.
 * showNotification builds a tap intent to BerettaJNI that carries the id, clears any notification
 * under that id, sets up a channel on API 26 and later, then posts a notification titled with the
 * app name. getRegistrationId2 returns a saved id only while the stored app version matches the
 * installed one.
 */
package app.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Build;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import jp.obririx.prospia.BerettaJNI;
import jp.obririx.prospia.R;

public final class NotificationHelper {
    public static NotificationHelper instance;
    public final Activity activity;
    public String registrationId = "";

    public NotificationHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The id serves as both the PendingIntent request code and the notification id, so distinct
     * ids keep separate entries and a repeated id replaces both.
     */
    public static void showNotification(int id, Context context, String message) {
        PendingIntent pendingIntent;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
        Intent intent = new Intent(context, BerettaJNI.class);
        intent.putExtra("local_notification_id", id);
        // API 31 and above require a mutability flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        notificationManager.cancel(id);
        String channelName = context.getString(R.string.notification_categ_default);
        // Channels exist only from API 26, so this block and the later setChannelId call are
        // skipped on older releases. The message also becomes the channel description.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationApi26.createChannel(channelName);
            channel.setDescription(message);
            NotificationApi26.enableLights(channel);
            NotificationApi26.setLightColor(channel);
            NotificationApi26.setSound(channel, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            NotificationApi26.enableVibration(channel);
            NotificationApi26.setVibrationPattern(channel);
            NotificationApi26.setShowBadge(channel);
            NotificationApi26.setLockscreenVisibility(channel);
            notificationManager.createNotificationChannel(channel);
        }
        Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.small_icon);
        builder.setContentTitle(context.getString(R.string.app_name)).setContentText(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationApi26.setChannelId(builder);
        }
        builder.setContentIntent(pendingIntent);
        notificationManager.notify(id, builder.build());
    }

    public static String getRegistrationId2(Activity activity) {
        SharedPreferences sharedPreferences = activity.getSharedPreferences("BerettaJNI", Context.MODE_PRIVATE);
        String registrationId = sharedPreferences.getString("registration_id", "");
        // If nothing was saved, or an empty string was saved, the method returns "" without
        // checking the version.
        if (registrationId.isEmpty()) {
            return "";
        }
        // A missing appVersion reads as Integer.MIN_VALUE, which a positive versionCode never
        // equals, so an id without a stored version is treated as stale.
        int storedVersion = sharedPreferences.getInt("appVersion", Integer.MIN_VALUE);
        try {
            // For example, an id saved under versionCode 41 is dropped once build 42 is installed,
            // and the method returns "".
            if (storedVersion != activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
                return "";
            }
            "getRegistrationId() returns ".concat(registrationId);
            return registrationId;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public final boolean checkPlayServices() throws Exception {
        int status = GooglePlayServicesUtilLight.b(activity, GooglePlayServicesUtil.e);
        if (status == 0) {
            return true;
        }
        boolean resolvable = false;
        // Only status codes 1, 2, 3 and 9 take this path; any other nonzero status reaches the
        // throw at the end.
        if (status == 1 || status == 2 || status == 3 || status == 9) {
            resolvable = true;
        }
        if (resolvable) {
            // When this check returns true, 18 is passed on instead of the original status.
            if (true == GooglePlayServicesUtilLight.c(activity, status)) {
                status = 18;
            }
            // The object built from the status, 9000 and the activity is shown at once, and false
            // is returned without waiting on it.
            GoogleApiAvailability.d.c(status, 9000, activity, null).show();
            return false;
        }
        throw new Exception("GCM: GooglePlayService available checking is NG");
    }
}
