/*
 * Starts BerettaJNI under Robolectric and checks what its start wires up and how it reacts
 * afterwards: audio broadcasts feeding soundAllMute and silentMode, the keep-screen-on flag, the
 * delayed immersive re-apply, toasts, the crash log written by its default exception handler, an
 * analytics switch read from the ad-tracking setting, and a messaging sync that waits for
 * connectivity. Receivers and posted work run on the main looper, so each step idles it before
 * asserting. setUp installs a recording handler before the activity starts, and the crash tests
 * rely on the activity's handler passing each crash on to it.
 */
package jp.obririx.prospia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.SyncTask;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import logging.Logger2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BerettaJNITest {
    /**
     * The first throwable to reach the handler set in setUp; compareAndSet from null means a later
     * crash never overwrites it.
     */
    private final AtomicReference<Throwable> previous = new AtomicReference<>();
    private BerettaJNI jni;

    @Before
    public void setUp() {
        // Installed before the activity is built: the start puts CrashLogHandler in its place, and
        // the crash tests expect that handler to forward to this one, which stores the throwable
        // in previous.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> previous.compareAndSet(null, e));
        jni = Robolectric.buildActivity(BerettaJNI.class).setup().get();
    }

    /**
     * Counts receivers registered on the application whose filters match a bare intent with this
     * action; one means the start registered exactly one.
     */
    private int receiversFor(String action) {
        return shadowOf(jni.getApplication()).getReceiversForIntent(new Intent(action)).size();
    }

    @Test
    public void startShowsTheBaseLayoutAndRegistersItsParts() {
        assertSame(jni, BerettaJNI.get());
        ViewGroup content = jni.findViewById(android.R.id.content);
        assertSame(jni.getBaseLayout(), content.getChildAt(0));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogHandler);
        assertEquals(1, receiversFor("android.media.VOLUME_CHANGED_ACTION"));
        assertEquals(1, receiversFor(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(1, receiversFor(Intent.ACTION_HEADSET_PLUG));
        assertEquals(1, receiversFor(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
    }

    @Test
    public void analyticsIsOffWhileAdTrackingIsLimited() throws InterruptedException {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.versionCode = 12451000;
        shadowOf(jni.getPackageManager()).installPackage(gms);
        Settings.Secure.putInt(jni.getContentResolver(), "limit_ad_tracking", 1);
        // A second start, made after the services package is installed and limit_ad_tracking is 1
        // in the secure settings, so its wrapper reads the limited state.
        GoogleMobileServiceWrapper wrapper = Robolectric.buildActivity(BerettaJNI.class).setup().get().gmsWrapper;
        // both starts' checks (setUp's and this one's) have reached the engine
        long done = 0;
        // Polls up to 500 times at 10 ms, about five seconds, stopping once two matching log lines
        // exist: the sleep gives time to work the looper does not run, and each idle runs what was
        // posted to the main looper meanwhile.
        for (int i = 0; i < 500 && done < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            done = ShadowLog.getLogsForTag("BerettaJNI").stream().filter(log -> log.msg.startsWith("AnalyticsCollectionEnabled:")).count();
        }
        assertEquals(2, done);
        assertFalse(wrapper.analyticsCollectionEnabled);
    }

    private void broadcast(Intent intent) {
        jni.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds the volume-changed broadcast with previous value, new value and stream type extras;
     * the parameter named previous hides the field of that name.
     */
    private static Intent volume(int previous, int now, int stream) {
        return new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", previous)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", now)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream);
    }

    @Test
    public void soundStateReachesTheEngine() {
        // Muting the music stream (5 to 0) sets soundAllMute; a ring stream going 0 to 3 leaves it
        // set, and only unmuting music (0 to 3) clears it.
        broadcast(volume(5, 0, AudioManager.STREAM_MUSIC));
        assertTrue(jni.soundAllMute);
        broadcast(volume(0, 3, AudioManager.STREAM_RING));
        assertTrue(jni.soundAllMute);
        broadcast(volume(0, 3, AudioManager.STREAM_MUSIC));
        assertFalse(jni.soundAllMute);

        AudioManager audio = (AudioManager) jni.getSystemService(Context.AUDIO_SERVICE);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        // Vibrate counts as silent; the next broadcast carries no ringer extra and brings
        // silentMode back to 0.
        assertEquals(1, jni.silentMode);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION));
        assertEquals(0, jni.silentMode);

        // with headphones in, silent mode leaves sound on
        audio.setWiredHeadsetOn(true);
        broadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_SILENT));
        assertEquals(0, jni.silentMode);

        // The headset and noisy broadcasts carry no ringer mode, so the real ringer mode is set
        // first; with it silent, unplugging gives 1, plugging in gives 0 and becoming noisy gives
        // 1 again.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(1, jni.silentMode);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertEquals(0, jni.silentMode);
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(1, jni.silentMode);
        // With the ringer back to normal, neither unplugging nor becoming noisy makes the state
        // silent.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertEquals(0, jni.silentMode);
        broadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(0, jni.silentMode);
    }

    @Test
    public void screenKeepsOnGoesImmersiveAndToasts() {
        jni.SetKeepScreenOn(true);
        assertTrue((jni.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        jni.SetKeepScreenOn(false);
        assertEquals(0, jni.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // a system UI change re-applies the immersive UI 200 ms later
        View decor = jni.getWindow().getDecorView();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Calls the listener the activity registered on the decor view directly; the idle runs
        // only what is due now, leaving the re-apply as the next task, 200 ms after the current
        // uptime.
        shadowOf(decor).getOnSystemUiVisibilityChangeListener().onSystemUiVisibilityChange(0);
        looper.idle();
        assertEquals(SystemClock.uptimeMillis() + 200, looper.getNextScheduledTaskTime().toMillis());
        looper.idleFor(Duration.ofMillis(200));
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);

        jni.ShowToast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The hidden callback drops the activity's reference to the toast, leaving mToast null.
        new ToastCallback(jni).onToastHidden();
        assertNull(jni.mToast);
    }

    @Test
    public void crashLogHoldsTraceThreadAndMessage() throws Exception {
        Thread thread = new Thread("worker");
        RuntimeException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, crash);
        // The log holds the stack trace, then the thread id, then the message, each part after a
        // line of two dashes; for a thread with id 42 it would end in \n--\nthread:42\n--\nboom.
        String log = new String(Files.readAllBytes(new File(Logger2.getCrashLogPath()).toPath()), "UTF-8");
        assertTrue(log.startsWith("java.lang.IllegalStateException: boom\n"));
        assertTrue(log.contains("\tat jp.obririx.prospia.BerettaJNITest"));
        assertTrue(log.endsWith("\n--\nthread:" + thread.getId() + "\n--\nboom"));
        assertSame(crash, previous.get());
    }

    @Test
    public void crashGoesOnWhenTheLogCannotBeWritten() {
        // A directory at the log path makes writing the file fail; the crash must still reach the
        // handler set in setUp.
        new File(Logger2.getCrashLogPath()).mkdirs();
        RuntimeException crash = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), crash);
        assertSame(crash, previous.get());
    }

    @Test
    public void messagingRetriesOnceConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) jni.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, running the sync task registers one connectivity receiver
        // instead of syncing, and a broadcast while still offline leaves syncCount at 0.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        FirebaseMessaging messaging = new FirebaseMessaging(jni.getApplication());
        new SyncTask(messaging).run();
        String action = "android.net.conn.CONNECTIVITY_CHANGE";
        assertEquals(1, receiversFor(action));
        broadcast(new Intent(action));
        assertEquals(0, messaging.syncCount);

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Once Wi-Fi is connected the broadcast triggers one sync and the receiver unregisters
        // itself, so a further broadcast adds nothing.
        broadcast(new Intent(action));
        assertEquals(0, receiversFor(action));
        assertEquals(1, messaging.syncCount);
        broadcast(new Intent(action));
        assertEquals(1, messaging.syncCount);
    }
}
