package logging;

import android.util.Log;

import java.io.File;

import jp.obririx.prospia.BerettaJNI;

/**
 * The SDK's log calls, all under one tag, and the base of its callbacks: a request reports to
 * onSuccess/onFailure, and MutexWatchdog polls isFinished and then calls onWaitFinished.
 */
public abstract class Logger2 {
    public static final String TAG = "Valdelix";

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String message) {
        log(message);
    }

    public static void logDebug(String message) {
        log(message);
    }

    public static void logInfo(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void logTagged(int priority, String tag, String message) {
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void error(Throwable error) {
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void logError(Throwable error) {
        error(error);
    }

    public static void logException(Throwable error) {
        error(error);
    }

    /** The file CrashLogHandler writes an uncaught exception to, in the activity's files. */
    public static String getCrashLogPath() {
        return new File(BerettaJNI.get().getFilesDir(), "crash.log").getPath();
    }

    public void onSuccess(Object result) {
    }

    public void onFailure(Throwable error) {
    }

    public boolean isFinished() {
        return true;
    }

    public void onWaitFinished(boolean completed) {
    }
}
