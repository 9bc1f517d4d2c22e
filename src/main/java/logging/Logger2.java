package logging;

import android.util.Log;

import android.content.SharedPreferences;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.ads.internal.SdkType;
import app.storage.PrefsCrypto;
import jp.obririx.prospia.BerettaJNI;
import settings.AppSettings;

/**
 * The SDK's log calls, all under one tag, and the base of its callbacks: a request reports to
 * onSuccess/onFailure (or onResult/onError), and MutexWatchdog polls isFinished and then calls
 * onWaitFinished.
 */
public abstract class Logger2 {
    public static final String TAG = "Valdelix";

    public static void log(String message) {
        // String.valueOf logs a null message as "null" instead of failing.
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
        // priority is an android.util.Log level, such as Log.WARN.
        Log.println(priority, tag, String.valueOf(message));
    }

    public static void error(Throwable error) {
        // Logged with the throwable's stack trace.
        Log.e(TAG, String.valueOf(error), error);
    }

    public static void logError(Throwable error) {
        error(error);
    }

    public static void logException(Throwable error) {
        error(error);
    }

    // Click ids registered from ad pages, {"data": [{appli_id, click_id, package_name, created_at}]},
    // kept encrypted in the SDK's preferences; null until loadClickIds finds some.
    public static JSONObject clickIds;
    /**
     * Both the preference key (its SHA-256 hex) and the encryption key come from this constant, so
     * changing it leaves stored click ids unreadable.
     */
    private static final String CLICK_ID_KEY = "clickid0519";

    public static synchronized void loadClickIds() {
        SharedPreferences prefs = AppSettings.getPreferences(SdkType.SDK_VALDELIX);
        // No preferences (no context yet) or no stored value both leave clickIds null.
        String stored = prefs == null ? null : prefs.getString(PrefsCrypto.sha256Hex(CLICK_ID_KEY), null);
        String json = stored == null ? null : PrefsCrypto.decrypt(CLICK_ID_KEY, stored);
        try {
            // Stored text that is not valid JSON counts as no click ids.
            clickIds = json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            clickIds = null;
        }
    }

    public static synchronized void saveClickIds() {
        SharedPreferences prefs = AppSettings.getPreferences(SdkType.SDK_VALDELIX);
        // Nothing is written before the SDK has a context, or while there are no ids.
        if (prefs == null || clickIds == null) return;
        // commit writes at once, so the ids are stored when this returns.
        prefs.edit().putString(PrefsCrypto.sha256Hex(CLICK_ID_KEY), PrefsCrypto.encrypt(CLICK_ID_KEY, clickIds.toString())).commit();
    }

    /** Adds a click id, with the ad's app id and package, to the stored ones. */
    public static synchronized void saveClickId(String clickId, String appliId, String packageName) {
        // Reloads first so the new entry is added to what is stored, not to an older copy in
        // memory.
        loadClickIds();
        try {
            // The first click id starts an empty data array.
            if (clickIds == null) clickIds = new JSONObject().put("data", new JSONArray());
            JSONObject entry = new JSONObject();
            entry.put("appli_id", appliId);
            entry.put("click_id", clickId);
            entry.put("package_name", packageName);
            entry.put("created_at", System.currentTimeMillis());
            // No duplicate check: the same click id saved twice is stored twice.
            clickIds.getJSONArray("data").put(entry);
            // Without a context the save does nothing and the entry stays in memory only.
            saveClickIds();
        } catch (JSONException e) {
            logException(e);
        }
    }

    /**
     * base, then "?" when asQuery and there are params, then key=value pairs joined by "&"; values
     * are URL-encoded only when encode is set, and null values are left out.
     */
    public static StringBuilder buildRequestUrl(String base, boolean encode, HashMap params, boolean asQuery) {
        StringBuilder builder = new StringBuilder(base);
        // No params: the base comes back as it is, with no "?".
        if (params == null || params.isEmpty()) return builder;
        // "&" when the base already has a query; if every value is null this mark is still added.
        if (asQuery) builder.append(base.contains("?") ? "&" : "?");
        List<String> keys = new ArrayList<>();
        for (Object key : params.keySet()) keys.add(String.valueOf(key));
        // Sorted keys give the same URL for the same params: {b=2, a=1} gives "base?a=1&b=2".
        Collections.sort(keys);
        String separator = "";
        for (String key : keys) {
            Object value = params.get(key);
            // The separator is set only after a pair is written, so a skipped null leaves no stray
            // "&".
            if (value == null) continue;
            String text = String.valueOf(value);
            builder.append(separator).append(key).append('=')
                    .append(encode ? URLEncoder.encode(text, StandardCharsets.UTF_8) : text);
            separator = "&";
        }
        return builder;
    }

    /** The file CrashLogHandler writes an uncaught exception to, in the activity's files. */
    public static String getCrashLogPath() {
        return new File(BerettaJNI.get().getFilesDir(), "crash.log").getPath();
    }

    // onResult/onError are the same two calls under other names: a callback overrides one
    // spelling, and a call under either reaches it (relaying guards the case of neither).
    private boolean relaying;

    public void onSuccess(Object result) {
        // One flag guards both pairs: with neither name overridden, onSuccess calls onResult,
        // whose call back into onSuccess returns here instead of recursing forever.
        if (relaying) return;
        relaying = true;
        try { onResult(result); } finally { relaying = false; }
    }

    public void onResult(Object result) {
        onSuccess(result);
    }

    public void onFailure(Throwable error) {
        if (relaying) return;
        relaying = true;
        try { onError(error); } finally { relaying = false; }
    }

    public void onError(Throwable error) {
        onFailure(error);
    }

    public boolean isFinished() {
        // By default a callback is finished at once, so the watchdog does not wait.
        return true;
    }

    /**
     * Does nothing unless a callback overrides it.
     */
    public void onWaitFinished(boolean completed) {
    }
}
