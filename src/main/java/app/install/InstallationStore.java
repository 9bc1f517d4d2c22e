/*
 * Serves several unrelated jobs through two untyped fields, resource and config, whose types are
 * set by the constructor used: a cross-process file lock, a JSON store of installation state,
 * numbered init steps, and purchase results. Each method casts the fields to the types it needs,
 * so calling it on an instance built by another constructor throws ClassCastException. For state,
 * a caller takes the lock with acquireLock, reads or writes through an instance built from an
 * InstallationConfig, then calls releaseLock on the lock holder.
 */
package app.install;

import android.content.Context;
import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import billing.BillingResult;

import builder.InstallationEntryBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.HashMap;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixException;

import org.json.JSONException;
import org.json.JSONObject;

import app.ads.internal.SdkEnvironment;
import app.ads.internal.InitResponseHandler;
import app.ads.internal.InitStepCallback;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.ads.internal.SettingsResponseHandler;

import app.storage.UdidInitializer;

import local.InstallationEntry;
import local.InstallationStatus;

import logging.Logger2;

import jp.obririx.prospia.BillingManager;
import jp.obririx.prospia.ProductType;

import platform.InstallationConfig;

public final class InstallationStore {
    /**
     * Holds a FileChannel, the lazily built state File, an SdkEnvironment or a ProductType,
     * depending on the constructor.
     */
    public Object resource;
    /**
     * Holds a FileLock, an InstallationConfig, a Logger2 callback or a BillingManager, depending
     * on the constructor.
     */
    public Object config;

    public InstallationStore(FileChannel channel, FileLock lock) {
        this.resource = channel;
        this.config = lock;
    }

    /**
     * Acquires a lock across processes for exclusive access to the persisted installation data.
     *
     * @param context required for accessing files.
     * @return the lock holder if acquired, otherwise null.
     */
    public static InstallationStore acquireLock(Context context) {
        // Declared outside the try so the catch can undo whatever was opened before a failure.
        FileChannel channel = null;
        FileLock lock = null;

        try {
            // A fixed file in the app's files directory, so every process of the app contends for
            // the same lock.
            File lockFile = new File(context.getFilesDir(), "generatefid.lock");
            RandomAccessFile file = new RandomAccessFile(lockFile, "rw");
            channel = file.getChannel();

            // Blocks until an exclusive lock on the whole file is granted; throws
            // OverlappingFileLockException if this JVM already holds an overlapping lock on it.
            lock = channel.lock();
            return new InstallationStore(channel, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            // On failure the partial lock and channel are released and closed, and errors from
            // that cleanup are ignored.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignore) {
                    // Not able to release lock.
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignore2) {
                    // Not able to close channel.
                }
            }
        }

        // Null means the lock was not obtained, so callers must check before touching the state.
        return null;
    }

    /**
     * Method can be invoked only if caller has lock (obtained through {@link #acquireLock}).
     *
     * @return {@link InstallationEntry}
     */
    public final InstallationEntry readState() {
        JSONObject jsonObject;

        // The whole file is read in 16 KiB chunks until read returns -1, then parsed as one JSON
        // object.
        ByteArrayOutputStream contents = new ByteArrayOutputStream();
        byte[] buf = new byte[1024 * 16];
        try (FileInputStream fs = new FileInputStream(getStateFile())) {
            while (true) {
                int n = fs.read(buf, 0, buf.length);
                if (n < 0) {
                    break;
                }
                contents.write(buf, 0, n);
            }

            jsonObject = new JSONObject(contents.toString());
        } catch (IOException | JSONException e) {
            // A missing file, read error or malformed JSON yields an empty object, so every field
            // below falls back to its default: null strings, status 0 and times 0.
            jsonObject = new JSONObject();
        }

        String fid = jsonObject.optString("Fid", null);

        // Status holds the enum ordinal written by writeState; the default 0 selects
        // InstallationStatus's first constant, and an ordinal outside the enum's range throws
        // ArrayIndexOutOfBoundsException at the values() lookup.
        int installStatus = jsonObject.optInt("Status", 0);

        String authToken = jsonObject.optString("AuthToken", null);

        String refreshToken = jsonObject.optString("RefreshToken", null);

        long creationTime = jsonObject.optLong("TokenCreationEpochInSecs", 0);

        long expiresIn = jsonObject.optLong("ExpiresInSecs", 0);

        String fisError = jsonObject.optString("FisError", null);

        InstallationEntryBuilder builder = new InstallationEntryBuilder();
        builder.tokenCreationEpochInSecs = 0L;
        builder.setRegistrationStatus(InstallationStatus.ATTEMPT_MIGRATION);
        builder.expiresInSecs = 0L;
        builder.firebaseInstallationId = fid;
        builder.setRegistrationStatus(InstallationStatus.values()[installStatus]);
        builder.authToken = authToken;
        builder.refreshToken = refreshToken;
        builder.tokenCreationEpochInSecs = creationTime;
        builder.expiresInSecs = expiresIn;
        builder.fisError = fisError;
        return builder.build();
    }

    /**
     * Method can be invoked only if caller has lock (obtained through {@link #acquireLock}).
     *
     * @param persistedInstallationEntry contains the installation details.
     */
    public final void writeState(InstallationEntry persistedInstallationEntry) {
        try {
            JSONObject jsonObject = new JSONObject();
            // Keys must match those readState looks up; org.json's put with a null value removes
            // the key, so null fields are simply absent and read back as null.
            jsonObject.put("Fid", persistedInstallationEntry.firebaseInstallationId);
            jsonObject.put("Status", persistedInstallationEntry.registrationStatus.ordinal());
            jsonObject.put("AuthToken", persistedInstallationEntry.authToken);
            jsonObject.put("RefreshToken", persistedInstallationEntry.refreshToken);
            jsonObject.put(
                    "TokenCreationEpochInSecs", persistedInstallationEntry.tokenCreationEpochInSecs);
            jsonObject.put("ExpiresInSecs", persistedInstallationEntry.expiresInSecs);
            jsonObject.put("FisError", persistedInstallationEntry.fisError);

            // config must be an InstallationConfig here, so this runs on an instance built by the
            // one-argument constructor, not on the lock holder.
            InstallationConfig firebaseApp = (InstallationConfig) config;

            firebaseApp.checkNotDeleted();
            // Write to a temporary file, so partially written data is not published.
            File tmpFile =
                    File.createTempFile("PersistedInstallation", "tmp", firebaseApp.applicationContext.getFilesDir());
            try (FileOutputStream fileOutputStream = new FileOutputStream(tmpFile)) {
                fileOutputStream.write(jsonObject.toString().getBytes("UTF-8"));
            }
            // A failed rename becomes an IOException that the catch below swallows like every
            // other I/O or JSON error, so a failed write leaves the old file in place and reports
            // nothing.
            if (!tmpFile.renameTo(getStateFile())) {
                throw new IOException("unable to rename the tmpfile to PersistedInstallation");
            }

        } catch (IOException | JSONException ignore) {
        }
    }

    /**
     * Method can be invoked only if caller has lock (obtained through {@link #acquireLock}).
     */
    public final void releaseLock() {
        // Valid only on the acquireLock holder, whose config is the FileLock and resource the
        // FileChannel; the lock is released before the channel is closed, and I/O errors are
        // ignored.
        try {
            ((FileLock) config).release();
            ((FileChannel) resource).close();
        } catch (IOException ignored) {

        }
    }

    /**
     * Builds the state file path once, with double-checked locking on this; if resource already
     * holds something other than a File, the cast below throws.
     */
    public final File getStateFile() {
        if (resource == null) {
            synchronized (this) {
                if (resource == null) {
                    InstallationConfig firebaseApp = (InstallationConfig) config;
                    firebaseApp.checkNotDeleted();
                    File filesDirectory = firebaseApp.applicationContext.getFilesDir();
                    String preferenceFileName =
                            "PersistedInstallation." + firebaseApp.getPersistenceKey() + ".json";
                    resource = new File(filesDirectory, preferenceFileName);
                }
            }
        }
        return (File) resource;
    }

    /**
     * Starts one numbered init step, and positions other than 1 to 4 do nothing; steps 1 to 3
     * report to an InitStepCallback wrapping this instance with index position - 1, while step 4
     * reports to the Logger2 held in config.
     */
    public final void runStep(final int position) {
        switch (position) {
            case 1: {
                Logger2.log("########## valdelix initialize started. ##########");
                UdidInitializer.initialize(new InitStepCallback(this, 0));
                break;
            }
            case 2: {
                InitStepCallback cb = new InitStepCallback(this, 1);
                // The resource field must hold an SdkEnvironment here: the environment asked for,
                // whose host is asked for the settings.
                SdkEnvironment env = (SdkEnvironment) this.resource;
                Logger2.log("########## get App Env Setting started. ##########");
                // The environment is published to SdkConfig before the settings request is posted;
                // the response handler also receives it directly.
                SdkConfig.environment = env;
                androidx.activity.result.g_2 event = androidx.activity.result.g_2.forSdk(SdkType.SDK_VALDELIX);
                HashMap params = new HashMap();
                // Only the saved parameters are sent to the URL built from 39, and the response
                // goes to a SettingsResponseHandler holding the step callback, this instance and
                // the environment.
                params.putAll(SdkConfig.savedParams);
                event.post(ValdelixUtils.buildUrl(39), params, new SettingsResponseHandler(0, cb, this, env));
                break;
            }
            case 3: {
                InitStepCallback cb = new InitStepCallback(this, 2);
                String valdelixId = SdkConfig.sdkName;
                String userId = SdkConfig.lastResult;
                String token = null;
                // Fails through the callback without any request when no user id is stored in
                // SdkConfig.lastResult.
                if (TextUtils.isEmpty(userId)) {
                    cb.onError(new ValdelixException("UDID not set"));
                } else if (TextUtils.isEmpty(token)) {
                    cb.onError(new ValdelixException("CountryCode not set"));
                } else {
                    androidx.activity.result.g_2 event = androidx.activity.result.g_2.forSdk((SdkType) null);
                    HashMap params = new HashMap();
                    params.put("udid", userId);
                    params.put("country_code", token);
                    // appli_id is added only when the SDK name is non-empty; saved parameters are
                    // added last, so they replace any of these keys they share.
                    if (!TextUtils.isEmpty(valdelixId)) {
                        params.put("appli_id", valdelixId);
                    }
                    params.putAll(SdkConfig.savedParams);
                    event.post(ValdelixUtils.buildUrl(40), params, new InitResponseHandler(cb, 0));
                }
                break;
            }
            case 4: {
                // In this step config is the caller's Logger2, handed straight to the response
                // handler instead of a step callback.
                Logger2 cb = (Logger2) this.config;
                Logger2.log("########## get App Setting started. ##########");
                androidx.activity.result.g_2 event = androidx.activity.result.g_2.forSdk(SdkType.SDK_VALDELIX);
                HashMap params = new HashMap();
                params.putAll(SdkConfig.savedParams);
                event.post(ValdelixUtils.buildUrl(38), params, new InitResponseHandler(cb, 1));
                break;
            }
        }
    }

    public final void onPurchasesResult(BillingResult billingResult, List<Purchase> list) {
        // Both product-type branches apply the same rule to each non-null purchase: a purchased
        // one is removed by its a() value and added to resumedPurchases, a pending one is added;
        // other states are skipped.
        BillingManager manager = (BillingManager) this.config;
        if (billingResult.responseCode == 0) {
            if ((ProductType) this.resource == ProductType.Subs) {
                for (Purchase purchase : list) {
                    if (purchase != null) {
                        if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                            manager.removePurchase(purchase.a());
                            ((BillingManager) this.config).resumedPurchases.add(purchase);
                        } else if (purchase.b() == Purchase.PurchaseState.PENDING) {
                            manager.addPurchase(purchase);
                        }
                    }
                }
            } else {
                for (Purchase purchase : list) {
                    if (purchase != null) {
                        if (purchase.b() == Purchase.PurchaseState.PURCHASED) {
                            manager.removePurchase(purchase.a());
                            ((BillingManager) this.config).resumedPurchases.add(purchase);
                        } else if (purchase.b() == Purchase.PurchaseState.PENDING) {
                            manager.addPurchase(purchase);
                        }
                    }
                }
            }
            // itemListStatus becomes 2 on code 0, 4 on codes 1 or 8, and 3 with a status message
            // otherwise; for example code 5 yields "Error(5): [completePurchasedTransactionAsync]
            // " followed by the debug message.
            manager.itemListStatus = 2;
        } else if (billingResult.responseCode == 1 ||
                billingResult.responseCode == 8) {
            manager.itemListStatus = 4;
        } else {
            manager.statusMessage = "Error(" + billingResult.responseCode + "): [completePurchasedTransactionAsync] " + billingResult.debugMessage;
            manager.itemListStatus = 3;
        }

        // Runs after every branch, so the error mapping also sees successful results.
        manager.mapErrorCode(billingResult);
    }

    /**
     * State-file instance: config is the app config and resource stays null until getStateFile
     * fills it.
     */
    public InstallationStore(InstallationConfig firebaseApp) {
        this.config = firebaseApp;
    }

    /** The init-step side: the environment asked for, and the callback the steps report to. */
    public InstallationStore(SdkEnvironment environment, Logger2 callback) {
        this.resource = environment;
        this.config = callback;
    }

    /**
     * Purchase-result instance: onPurchasesResult reads the manager from config and the product
     * type from resource.
     */
    public InstallationStore(BillingManager manager, ProductType productType) {
        this.config = manager;
        this.resource = productType;
    }
}
