/*
 * Work that BannerTask posts to the UI thread. Kind 0 builds and shows the top banner popup and
 * requests an ad area into its layout. Any other kind closes the first plain ad view for the
 * loader's SDK, disables the loader and dismisses the popup. Both paths end by clearing the task's
 * waiting flag, which releases the background loop in BannerTask that polls it, and the popup and
 * layout made by kind 0 are kept on the controller so the close path can reach them.
 */
package jp.obririx.prospia;

import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.AbstractCollection;
import java.util.Iterator;

import app.ad.AdViewCore;
import app.ad.DialogRegistry;
import app.ad.PlainAdView;
import app.ads.internal.AdFormat;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.RequestState;
import app.ads.internal.SdkType;
import download.DownloadHolder;
import jp.valdelix.sdk.common.ValdelixException;
import logging.Logger2;
import app.recommend.AdAreaCallback;
import app.recommend.MutexCheckCallback;
import app.recommend.RecommendBase;
import app.recommend.AdLoader;
import settings.AppSettings;

public final class BannerRunnable implements Runnable {
    public final int kind;
    public final BannerTask task;

    public BannerRunnable(BannerTask task, int kind) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                BannerController controller = this.task.controller;
                // The width is 640 scaled units; with scale 1.5 that gives 960 px.
                int width = (int) (controller.scale * 640.0F);
                controller.layout = new RelativeLayout(controller.activity);
                controller.popup = new PopupWindow(controller.activity);
                controller.popup.setWidth(width);
                // The height is width × 0.234375, a 640:150 ratio; a 960 px width gives a 225 px
                // height.
                controller.popup.setHeight((int) (width * 0.234375F));
                // With clipping off, the popup may extend past the screen edges.
                controller.popup.setClippingEnabled(false);
                controller.layout.setBackgroundColor(Color.BLACK);
                controller.popup.setContentView(controller.layout);
                // Pins the popup to the top center.
                controller.popup.showAtLocation(controller.activity.getBaseLayout(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
                AdFormat format = AdFormat.AREA_RECTANGLE;
                Rect rect = new Rect(0, 0, 0, 0);
                BerettaJNI jni = controller.activity;
                RelativeLayout relativeLayout = controller.layout;
                DownloadHolder caller = new DownloadHolder(this, 13);
                RequestState state = new RequestState("same request code", format, "ADL_TOP", caller);
                // Readiness is checked both before and after reading the loader; if either check
                // fails, nothing is requested, but waiting is still cleared below.
                if (AppSettings.isRequestReady(null, state)) {
                    AdLoader core = RecommendBase.core;
                    Logger2.logDebug("########## RecommendNetworkCore.openAdAreaNative (ADL_TOP) ########## ");
                    if (AppSettings.isRequestReady(null, state)) {
                        // Without an activity, the request is failed through the state with code
                        // 1001 instead of being opened.
                        if (jni == null) {
                            state.reportError(1001, "Parameter error.", new ValdelixException(2));
                        } else {
                            AdAreaCallback areaCallback = new AdAreaCallback(core, state, jni, relativeLayout, rect, format);
                            MutexCheckCallback checkCallback = new MutexCheckCallback(core, state, format, areaCallback);
                            // The loader is re-enabled before the watchdog starts; the close path
                            // sets disabled back to true.
                            core.disabled = false;
                            Logger2.logDebug("########## RecommendNetworkCore.openAdAreaNative ValdelixMutex.WaitFor ########## ");
                            // This call does not wait for the ad area; opening continues through
                            // checkCallback and areaCallback.
                            MutexWatchdog.startWatchdog(null, checkCallback);
                        }
                    }
                }
                // Cleared on every path of kind 0, including failed readiness checks, so the
                // BannerTask loop always resumes.
                this.task.waiting = false;
                return;
            }
            default: {
                BerettaJNI jni = this.task.controller.activity;
                if (AppSettings.isReady(null)) {
                    AdLoader core = RecommendBase.core;
                    if (AppSettings.isReady(null) && jni != null) {
                        // dismiss the first plain ad view registered for this SDK
                        while (true) {
                            SdkType sdkType = core.sdkType;
                            AbstractCollection views = DialogRegistry.dialogStacks.get(sdkType);
                            AdViewCore existing = null;
                            if (views != null) {
                                Iterator iterator = views.iterator();
                                while (iterator.hasNext()) {
                                    AdViewCore candidate = (AdViewCore) iterator.next();
                                    // An exact class match, so subclasses of PlainAdView are not
                                    // chosen.
                                    if (candidate.getClass() == PlainAdView.class) {
                                        existing = candidate;
                                        break;
                                    }
                                }
                            }
                            if (existing == null) {
                                break;
                            }
                            try {
                                existing.closeWithCallback();
                                break;
                            } catch (Exception e) {
                                Logger2.logException(e);
                                break;
                            }
                        }
                    }
                    // Set whenever settings are ready, even when the activity is null and no view
                    // was closed.
                    core.disabled = true;
                }
                BannerController controller = this.task.controller;
                controller.popup.dismiss();
                // Only the close path returns the state to NONE; after an open, the state stays as
                // BannerTask set it, BUSY.
                controller.state = BannerState.BANNER_NONE;
                this.task.waiting = false;
                return;
            }
        }
    }
}
