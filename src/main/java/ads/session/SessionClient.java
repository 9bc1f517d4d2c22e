/*
 * Assembles the string parameters for an ad session request and starts sessions through a chain of
 * callbacks tied to one shared static pool. buildParams reads shared state from SdkConfig and
 * AdIdState and adds udid, user_id and rturl only when their conditions hold. For reward ads it
 * also adds a SHA-256 signature over the sorted pending parameters followed by a decoded secret.
 * startSession builds three callbacks, each wrapping the next, and hands the outermost to
 * MutexWatchdog together with the static lock.
 */
package ads.session;

import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import concurrent.WorkerPool;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.SdkAvailabilityCallback;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import app.ads.internal.SessionStartCallback;
import app.storage.AdIdState;
import app.storage.PrefsCrypto;
import logging.Logger2;
import util.EntryComparator;

/**
 * Builds request parameters for ad sessions and starts sessions one at a time under a shared lock.
 */
public final class SessionClient
{
    /**
     * Ad kind given at construction; it is passed into each callback that startSession builds.
     */
    public final SdkType adType;
    /**
     * A single pool shared by all instances and passed to MutexWatchdog on each start.
     */
    public static final WorkerPool lock = new WorkerPool(0);
    public static boolean started;

    public SessionClient(SdkType adType) { this.adType = adType; }

    /**
     * Returns a new map on each call; a null userId or rturl leaves that key out, and
     * SdkConfig.pendingParams is copied in last, so its entries replace any key of the same name.
     */
    public static HashMap<String,String> buildParams(SdkType adType,
                                                      String adUdid,
                                                      String userId,
                                                      String rturl)
    {
        HashMap<String,String> params = new HashMap<>();
        boolean isReward = (adType == SdkType.SDK_REWARD);

        // The grouping is isReward OR (tracking not limited AND lastResult non-empty), so reward
        // ads always send udid, even when tracking is limited.
        boolean canSendUdid = isReward || (!AdIdState.isAdTrackingLimited()) && !TextUtils.isEmpty(SdkConfig.lastResult);
        if (canSendUdid) {
            params.put("udid", adUdid);
        }
        if (userId != null) params.put("user_id", userId);
        if (rturl != null) params.put("rturl", rturl);
        if (isReward) {
            // Copies the pending entries so that sorting does not reorder the shared map.
            ArrayList<Map.Entry<String, String>> entries = new ArrayList<>(SdkConfig.pendingParams.entrySet());
            String encryptedSecret = PrefsCrypto.decryptLegacy(
                    "lsk00519",
                    "0A78FEBE1D4E2EDF006DD13EADF4E5052306C6D11F50FA815040F54252CA4CCEE3FB92110D83A55B6D5FCBEFC7D9F34826ADF7EDD2C92DF1555FB615A7F6BF2DD445AB6497C9913F204AACE3605F710C8F0E8A9BE855557ECEA4C30501B4756E4F84A97756FD1A414457D0D09DBF6449C630DBD689A366864574EC33234CF8B107FCA2A57A379C3A4AD683544050E35A"
            );
            // The sort order fixes the exact string that is hashed; a different order gives a
            // different signature.
            Collections.sort(entries, new EntryComparator(4));
            StringBuilder sb = new StringBuilder();
            // Each pair becomes key=value&, so {a=1, b=2} gives "a=1&b=2&" and the secret follows
            // directly after the last &.
            for (Map.Entry<String, String> entry : entries) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            StringBuilder encryptedSb = new StringBuilder();
            // Rotates ASCII letters by 13 places and leaves every other character alone, e.g. 'a'
            // becomes 'n', 'N' becomes 'A', and '7' stays '7'.
            for (int i = 0; i < encryptedSecret.length(); i++) {
                char c = encryptedSecret.charAt(i);
                if ((c >= 'a' && c <= 'm') || (c >= 'A' && c <= 'M')) c = (char) (c + 13);
                else if ((c >= 'n' && c <= 'z') || (c >= 'N' && c <= 'Z')) c = (char) (c - 13);
                encryptedSb.append(c);
            }
            sb.append(encryptedSb.toString());
            String signString = sb.toString();
            byte[] messageDigest = null;
            // If SHA-256 cannot be obtained, the exception is swallowed, messageDigest stays null,
            // and the signature key is stored with a null value.
            try { MessageDigest digest = MessageDigest.getInstance("SHA-256"); digest.update(signString.getBytes(StandardCharsets.UTF_8)); messageDigest = digest.digest(); } catch (Exception ignored) { }
            String signature = null;
            if (messageDigest != null) {
                StringBuilder hexString = new StringBuilder();
                // Each byte is masked to 0..255 and padded to two lower-case hex digits, e.g. byte
                // -1 gives "ff" and byte 10 gives "0a", so a 32-byte digest yields 64 characters.
                for (byte b : messageDigest) {
                    int i = (b & 0xFF);
                    if (i < 16) hexString.append("0");
                    hexString.append(Integer.toHexString(i));
                }
                signature = hexString.toString();
            }
            params.put("signature", signature);
        }
        params.putAll(SdkConfig.pendingParams); // Add custom params if any
        return params;
    }

    /**
     * Starts a session by chaining the start callbacks and handing them to the worker pool.
     */
    public final void startSession(Logger2 lg)
    {
        Logger2.log("##########" + " startSession called. " + "##########");
        // The callbacks are built innermost first: ChainedCallback, wrapped by
        // SessionStartCallback, wrapped by SdkAvailabilityCallback; only the outermost one is
        // handed on.
        ChainedCallback callback = new ChainedCallback(this, lg, 0);
        SessionStartCallback sessionStartCallback = new SessionStartCallback(1, lg, this, callback);
        SdkAvailabilityCallback sdkCallback = new SdkAvailabilityCallback(this, sessionStartCallback, lg, 1);
        // Every instance passes the same static lock here, whatever its adType.
        MutexWatchdog.startWatchdog(lock, sdkCallback);
    }
}
