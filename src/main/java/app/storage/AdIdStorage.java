/*
 * Keeps small per-key text files in a folder named after settings.packageName on shared external
 * storage, and fetches an app list through the API cache or a network post. writeAdId stores one
 * semicolon-separated line in a file named after the host app's package. readAdId parses such a
 * file by key and accepts it only for the current SDK version, and deleteAdId removes one. Each
 * file operation first requires the storage state to be mounted and otherwise does nothing.
 */
package app.storage;

import android.os.Environment;
import android.provider.BaseColumns;

import android.support.v4.media.ValdelixUtils;
import ad.OwnAdCallback;
import logging.Logger2;
import app.ads.internal.ApiCache;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;

public final class AdIdStorage implements BaseColumns {

    public final SdkType settings;

    public AdIdStorage(SdkType sdf) {
        this.settings = sdf;
    }

    /**
     * Returns {field 0, field 3} of <udid>.txt, with field 3 null when the line has only three
     * fields. It returns null when storage is unmounted, the folder or file is missing, there are
     * fewer than three fields, the third field differs from SdkConfig.sdkVersion, or reading
     * fails. For example, a;b;v;d with v current gives {a, d}.
     */
    public static String[] readAdId(AdIdStorage adIdStorage, String udid) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return null;
        }

        String adId = null;
        String udid2 = null;
        String sdkVersion = null;
        File dir = new File(Environment.getExternalStorageDirectory(), adIdStorage.settings.packageName);
        if (!dir.exists()) {
            return null;
        }

        String fileName = dir.getPath() + "/" + udid + ".txt";
        File file = new File(fileName);
        if (file.exists()) {
            try {
                InputStream is = new FileInputStream(file);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                String[] splited = (new String(buffer)).split(";");
                if (splited.length >= 3) {
                    adId = splited[0];
                    sdkVersion = splited[2];
                    if (splited.length >= 4) {
                        udid2 = splited[3];
                    }
                    if (SdkConfig.sdkVersion.equals(sdkVersion)) {
                        Logger2.log("ADID found (ES): " + udid + " => " + adId + "/" + udid2);
                        return new String[]{adId, udid2};
                    }
                }
                return null;
            } catch (Exception e) {
                Logger2.logException(e);
                return null;
            }
        }
        return null;
    }

    public static void deleteAdId(AdIdStorage adIdStorage, String udid) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return;
        }

        File dir = new File(Environment.getExternalStorageDirectory(), adIdStorage.settings.packageName);
        if (!dir.exists()) {
            return;
        }

        String fileName = dir.getPath() + "/" + udid + ".txt";
        File file = new File(fileName);
        if (file.exists()) {
            if (file.delete()) {
                ValdelixUtils.logMessage("deleted: ", fileName);
            } else {
                ValdelixUtils.logMessage("delete failed: ", fileName);
            }
        }
    }

    /**
     * A cached APP_A1 array is handed to the listener synchronously. Otherwise the request posts a
     * copy of SdkConfig.savedParams, so later edits to that map do not reach it, and OwnAdCallback
     * delivers the result.
     */
    public final void requestAppliList(Logger2 listener) {
        JSONArray res = (JSONArray) ApiCache.get("APP_A1");
        if (res != null) {
            Logger2.log("=== get Appli list (APP_A1) : cached");
            listener.onSuccess(res);
            return;
        }
        Logger2.log(">>> get Appli list (APP_A1)");
        androidx.activity.result.g_2.forSdk(SdkType.SDK_VALDELIX).post(ValdelixUtils.buildUrl(37), new HashMap<>(SdkConfig.savedParams), new OwnAdCallback(this, listener, 1));
    }

    /**
     * Overwrites the file with udid;adId;sdkVersion;distName in UTF-8, the separator readAdId
     * splits on. Any failure is only logged.
     */
    public final void writeAdId(String udid, String adId, String sdkVersion, String distName) {
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            return;
        }

        File dir = new File(Environment.getExternalStorageDirectory(), settings.packageName);
        if (!dir.exists()) {
            // mkdir creates only the last folder level, relying on the external storage root
            // existing.
            dir.mkdir();
        }

        String fileName = dir.getPath() + "/" + SdkConfig.appContext.getPackageName() + ".txt";
        File file = new File(fileName);
        file.getParentFile().mkdir();

        try {
            FileOutputStream fos = new FileOutputStream(file, false);
            OutputStreamWriter ow = new OutputStreamWriter(fos, StandardCharsets.UTF_8);
            BufferedWriter bw = new BufferedWriter(ow);
            bw.write(udid + ";" + adId + ";" + sdkVersion + ";" + distName);
            bw.flush();
            bw.close();
            Logger2.log("wrote ADID: " + fileName + " => " + udid + "/" + sdkVersion + "(" + distName + ")");
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
