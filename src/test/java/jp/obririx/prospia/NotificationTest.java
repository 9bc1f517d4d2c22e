/*
 * Robolectric tests of the activity's notification side: local notifications posted through
 * ShowLocalNotification, the registration id stored in the BerettaJNI preferences, and the Play
 * services check in NotificationHelper. Each test builds a fresh activity and inspects
 * Robolectric's shadows for the notification manager, saved pending intents and dialogs.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import app.notify.NotificationHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private BerettaJNI jni;

    @Before
    public void setUp() {
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
    }

    @Test
    public void localNotificationReplacesTheOneWithItsId() {
        jni.ShowLocalNotification(7, "first");
        // The same id 7 twice, so the second post replaces the first and only one notification
        // with the later text remains.
        jni.ShowLocalNotification(7, "energy is full");
        NotificationManager notifications = (NotificationManager) jni.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(notifications);
        assertEquals(1, manager.size());
        Notification notification = manager.getNotification(7);
        assertEquals("energy is full", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Prospia", notification.extras.getString(Notification.EXTRA_TITLE));
        // The channel the notification names is created with the name default.
        assertEquals("default", notifications.getNotificationChannel(notification.getChannelId()).getName());
        // The tap intent reopens BerettaJNI and carries the notification id under
        // local_notification_id.
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(BerettaJNI.class.getName(), intent.getComponent().getClassName());
        assertEquals(7, intent.getIntExtra("local_notification_id", 0));
    }

    @Test
    public void registrationIdIsDroppedOnAVersionChange() {
        // Mode 0 is MODE_PRIVATE; the id is stored next to appVersion 0, and with that version the
        // getter returns it.
        jni.getSharedPreferences("BerettaJNI", 0).edit().putString("registration_id", "reg-1").putInt("appVersion", 0).commit();
        assertEquals("reg-1", NotificationHelper.getRegistrationId2(jni));
        // Only appVersion changes here, so the empty result comes from the version mismatch alone.
        jni.getSharedPreferences("BerettaJNI", 0).edit().putInt("appVersion", 2).commit();
        assertEquals("", NotificationHelper.getRegistrationId2(jni));
    }

    @Test
    public void missingPlayServicesShowsTheErrorDialog() throws Exception {
        // No Play services package is installed in this test, so the check returns false and the
        // error dialog is shown.
        assertFalse(NotificationHelper.instance.checkPlayServices());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
    }
}
