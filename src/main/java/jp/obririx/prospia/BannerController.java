/*
 * Singleton that owns the banner popup and its flags, and serializes open and close requests
 * through a queue drained by a BannerTask. enqueueRequest offers to the queue and, holding the
 * instance lock, starts a task only when the task field is null. The task clears that field in
 * onPostExecute under the same lock and starts a new task if requests remain. setUserId pushes a
 * pending user id into the ad SDK configuration and stores it encrypted in the SDK preferences,
 * while listener and handler classes write the ready and visible flags.
 */
package jp.obririx.prospia;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.concurrent.LinkedBlockingQueue;

import ad.ActionCallback;
import ad.ActionType;
import ad.AdSession;
import app.ads.internal.SdkConfig;
import app.ads.internal.SdkType;
import logging.Logger2;
import settings.AppSettings;
import app.storage.PrefsCrypto;
import app.storage.UdidInitializer;

public final class BannerController {
    public static BannerController s_instance;
    public RelativeLayout layout;
    public float scale;
    public PopupWindow popup;
    public AsyncTask task = null;
    public BannerState state = BannerState.BANNER_NONE;
    /**
     * Last request acted on; it starts as CLOSE, so BannerTask skips an initial close request as a
     * repeat.
     */
    public BannerRequest request = BannerRequest.BANNER_CLOSE_REQUEST;
    /**
     * Raw queue of BannerRequest values, filled by enqueueRequest and drained by
     * BannerTask.doInBackground.
     */
    public final LinkedBlockingQueue requestQueue = new LinkedBlockingQueue();
    public boolean closeRequested = false;
    public BerettaJNI activity = null;
    public boolean ready = false;
    public String userId = null;
    public boolean topReady = false;
    public boolean bottomReady = false;
    public boolean userIdDirty = false;
    public boolean visible = false;
    public boolean bottomVisible = false;
    public boolean loaded = false;
    public int stateCode = 0;

    public static BannerController getInstance() {
        if (s_instance == null) {
            s_instance = new BannerController();
        }
        return s_instance;
    }

    public final void setUserId() {
        // Acts only while userIdDirty is set and never clears it, so repeated calls repeat the
        // write and the SET_USERID action.
        if (this.userIdDirty) {
            String userId = this.userId;
            // Needs a non-null id and ready settings; an empty id is then turned into null, so
            // passing an empty string clears the SDK user id.
            if (userId != null && AppSettings.isReady(null)) {
                Logger2.logDebug("##### set userid = " + userId);
                if (TextUtils.isEmpty(userId)) {
                    userId = null;
                }
                // The SDK flags are cleared whenever the stored id differs, and also whenever the
                // stored id is null, even if the new id is null too.
                if (SdkConfig.getUserId() == null || !SdkConfig.getUserId().equals(userId)) {
                    SdkConfig.flags.clear();
                }
                SdkConfig.userId = userId;
                SharedPreferences preferences = AppSettings.getPreferences(SdkType.SDK_VALDELIX);
                if (preferences != null) {
                    SharedPreferences.Editor editor = preferences.edit();
                    // The id is stored encrypted under a hashed key, and commit writes it
                    // synchronously before the SDK is notified below.
                    editor.putString(PrefsCrypto.sha256Hex("userid0519"), PrefsCrypto.encrypt("userid0519", SdkConfig.userId));
                    editor.commit();
                }
                UdidInitializer.initialize(new ActionCallback(new AdSession(0), ActionType.SET_USERID, null));
            }
        }
    }

    public final void close() {
        // A close is queued only while visible is true; otherwise the call does nothing.
        if (visible) {
            closeRequested = false;
            enqueueRequest(BannerRequest.BANNER_CLOSE_REQUEST);
        }
    }

    public final void enqueueRequest(BannerRequest request) {
        // The offer happens before the lock, so a running task may take this request itself; if
        // that task is already finishing, onPostExecute sees the non-empty queue and starts a new
        // one.
        requestQueue.offer(request);
        synchronized(this) {
            if (task == null) {
                task = new BannerTask(this).execute(new Void[]{null, null, null});
            }
            return;
        }
    }
}
