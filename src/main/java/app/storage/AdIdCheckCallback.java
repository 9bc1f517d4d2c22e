/*
 * Turns the outcome of the background advertising ID lookup held in AdIdState into a success or an
 * error on a listener. It also clears cached API data whenever the identifier differs from the one
 * stored in SdkConfig.lastResult. isFinished reports done once AdIdState.checking is cleared.
 * onWaitFinished then handles one of three cases: the lookup failed, ad tracking is limited (the
 * identifier becomes the empty string), or an ID is present. The chosen identifier is written back
 * to SdkConfig.lastResult, so the next call compares against it.
 */
package app.storage;

import android.support.v4.media.ValdelixUtils;
import android.text.TextUtils;

import logging.Logger2;
import app.ad.RecommendAdManager;
import app.ads.internal.ApiCache;
import app.ads.internal.SdkConfig;

import java.util.Objects;

import jp.valdelix.sdk.common.ValdelixException;

public final class AdIdCheckCallback extends Logger2 {

    /**
     * Receiver of the result; may be null, in which case results are dropped.
     */
    public final Logger2 listener;

    public AdIdCheckCallback(Logger2 listener) {
        this.listener = listener;
    }

    @Override
    public final void onWaitFinished(boolean z) {
        // The lookup failed: error code 14 is reported, and lastResult and the caches stay as they
        // are.
        if (!AdIdState.available) {
            if (this.listener != null) {
                this.listener.onError(new ValdelixException(14));
            }
        } else if (AdIdState.isAdTrackingLimited()) {
            // With no listener this branch changes nothing, not even lastResult or the caches.
            if (this.listener != null) {
                // A non-empty previous ID differs from the empty one about to be stored, so all
                // cached API results, flags and recommend ad data are dropped. An already empty
                // value skips the wipe.
                if (!TextUtils.isEmpty(SdkConfig.lastResult)) {
                    Logger2.log("##### udid was changed: " + SdkConfig.lastResult + " => ");
                    ApiCache.values.clear();
                    ApiCache.expiries.clear();
                    SdkConfig.flags.clear();
                    SdkConfig.testMode = true;
                    RecommendAdManager.clearAdData();
                    String recAdKey = RecommendAdManager.getAdResponseKey();
                    ApiCache.values.remove(recAdKey);
                    ApiCache.expiries.remove(recAdKey);
                    String recTempKey = RecommendAdManager.getTemplateDataKey();
                    ApiCache.values.remove(recTempKey);
                    ApiCache.expiries.remove(recTempKey);
                }
                // The empty string marks the limited-tracking state, which the ID branch below
                // checks for.
                SdkConfig.lastResult = "";
                this.listener.onSuccess("");
            }
        } else {
            String res = AdIdState.getAdId();
            // Lookup available but no ID: error code 1 is reported, and lastResult keeps its old
            // value.
            if (TextUtils.isEmpty(res)) {
                if (this.listener != null) {
                    this.listener.onError(new ValdelixException(1));
                }
                return;
            }

            ValdelixUtils.logMessage("### get udid from adid. udid=", res);
            // A missing previous value is represented as NULL, so the comparison below counts a
            // first ID as a change. For example, lastResult null and res abc clears the caches but
            // keeps the recommend data.
            String beforeUdid = "NULL";
            if (SdkConfig.lastResult != null) {
                beforeUdid = SdkConfig.lastResult;
            }

            if (!Objects.equals(res, beforeUdid)) {
                Logger2.log("##### udid was changed: " + beforeUdid + " => " + res);
                ApiCache.values.clear();
                ApiCache.expiries.clear();
                SdkConfig.flags.clear();
                SdkConfig.testMode = true;
                // Recommend ad data is cleared only when the previous value was the empty
                // limited-tracking marker. For example, lastResult empty and res abc clears it,
                // while lastResult xyz and res abc does not.
                if (!beforeUdid.equals("NULL") && SdkConfig.lastResult.equals("")) {
                    RecommendAdManager.clearAdData();
                    String recAdKey = RecommendAdManager.getAdResponseKey();
                    ApiCache.values.remove(recAdKey);
                    ApiCache.expiries.remove(recAdKey);
                    String recTempKey = RecommendAdManager.getTemplateDataKey();
                    ApiCache.values.remove(recTempKey);
                    ApiCache.expiries.remove(recTempKey);
                }
            }
            SdkConfig.lastResult = res;
            if (this.listener != null) {
                this.listener.onSuccess(res);
            }
        }
    }

    /**
     * True once AdIdFetcher, or a failed start in AdIdState, has cleared the checking flag.
     */
    @Override
    public final boolean isFinished() {
        return !AdIdState.checking;
    }
}
