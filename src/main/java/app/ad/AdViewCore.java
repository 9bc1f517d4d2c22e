/*
 * A JavaScript-enabled WebView that hosts an ad and stays hidden until loading completes. show
 * attaches it at full size, with margins, to a parent and adds a centered spinner in a sibling
 * layout. It then pushes the view onto a per-SDK-type stack in DialogRegistry and starts a
 * watchdog, whose AdCloseHandler later starts a session or fails. closeWithoutCallback marks the
 * view closed, hides the spinner, removes the view from its stack, restores any stored orientation
 * and dismisses the top dialog. closeWithCallback does all of that and then tells the container's
 * listener. AdCloseHandler reads the closed flag, so a late wait result sees that the view is
 * gone.
 */
package app.ad;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Stack;

import ad.ClickCallback;
import app.ads.internal.AdFormat;
import app.ads.internal.MutexWatchdog;
import app.ads.internal.Position;
import app.ads.internal.RequestState;
import app.ads.internal.SdkType;
import app.ads.internal.WebViewListener;
import logging.Logger2;
import app.tasks.MainThreadTask;

public class AdViewCore extends WebView {

    public static final int DEFAULT_STATE = 0;
    /**
     * Always this instance, assigned in the constructor.
     */
    public final AdViewCore self;
    public final Activity activity;
    public final RequestState listenerContainer;
    public final SdkType placement;
    /**
     * Last visibility requested through setVisibility, stored even when it was not applied.
     */
    public int visibility;
    /**
     * Gates setVisibility: until this is true, requests are only recorded.
     */
    public boolean loadComplete;

    public boolean closeOnBackKey;
    public boolean fullScreen;
    public boolean interstitial;

    /**
     * When non-null, this is applied to the activity during closeWithoutCallback.
     */
    public Integer requestedOrientation;
    public ProgressBar progressBar;
    public PopupWindow popup;
    /**
     * Set by closeWithoutCallback; AdCloseHandler checks it so that it does not start a session
     * for a view that has already closed.
     */
    public boolean closed;

    public AdViewCore(Activity activity, SdkType placement,
                      RequestState listenerContainer) {
        super(activity);

        this.visibility = DEFAULT_STATE;
        this.loadComplete = false;
        this.closeOnBackKey = false;
        this.fullScreen = false;
        this.interstitial = false;

        this.requestedOrientation = null;
        this.progressBar = null;
        this.closed = false;

        this.placement = placement;
        this.activity = activity;
        this.listenerContainer = listenerContainer;
        this.self = this;
        // This calls the superclass directly because the override would only record GONE while
        // loadComplete is false, leaving the view shown.
        super.setVisibility(View.GONE);
        getSettings().setJavaScriptEnabled(true);
        // Exposes a WebAppBridge to page scripts under the global name ValdelixJSObject; this
        // needs JavaScript enabled on the line above.
        addJavascriptInterface(new WebAppBridge(), "ValdelixJSObject");
    }

    /**
     * It touches views directly, so it must run on the UI thread; AdViewPlacer posts it there with
     * runOnUiThread.
     */
    public static void show(AdViewCore adView, ViewGroup parent, Rect bounds,
                            AdFormat adType, String adUrl,
                            Position listener, String extra) {
        int left;
        int top;
        int right;
        int bottom;

        // A null rect means no inset, so the view fills the parent.
        if (bounds == null) {
            bounds = new Rect(0, 0, 0, 0);
        }
        left = bounds.left;
        top = bounds.top;
        right = bounds.right;
        bottom = bounds.bottom;

        ViewGroup.MarginLayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The rect's fields are used as margins, not coordinates: Rect(10, 20, 10, 20) insets 10
        // on the left and right and 20 on the top and bottom.
        params.setMargins(left, top, right, bottom);
        parent.addView(adView, params);
        parent.bringToFront();

        adView.setFocusable(true);
        adView.setFocusableInTouchMode(true);
        // Falls back to touch-mode focus when normal focus is refused.
        if (!adView.requestFocus()) {
            adView.requestFocusFromTouch();
        }

        // The container shares the ad's params and is added after it, so the spinner layer lies
        // over the ad in the same area.
        ViewGroup container = new RelativeLayout(adView.activity);
        parent.addView(container, params);

        ProgressBar progressBar = new ProgressBar(adView.activity, null, android.R.attr.progressBarStyle);
        ViewGroup.LayoutParams pbParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(pbParams);

        RelativeLayout.LayoutParams pbParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        pbParams2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        container.addView(progressBar, pbParams2);
        progressBar.bringToFront();
        // Storing the spinner lets hideProgressBar reach it when the view closes.
        adView.setProgressBar(progressBar);
        adView.showProgressBar();

        boolean isInterstitial = adType == AdFormat.INTERSTITIAL;
        adView.setIsInterstitial(isInterstitial);

        ClickCallback clickCallback = new ClickCallback(
                adView, extra, adUrl, adType, listener, 1);
        AdCloseHandler closeHandler = new AdCloseHandler(adView, clickCallback);

        // Track the opened view on the stack kept per SDK type.
        HashMap<SdkType, Stack<AdViewCore>> dialogStacks = DialogRegistry.dialogStacks;
        SdkType sdkType = adView.placement;
        // The stack is created on first use for a type; the put is harmless when the stack already
        // existed.
        Stack<AdViewCore> stack = dialogStacks.get(sdkType);
        if (stack == null) {
            stack = new Stack<>();
        }
        stack.push(adView);
        dialogStacks.put(sdkType, stack);

        // The watchdog later calls closeHandler.onWaitFinished, which decides between starting a
        // session and failing.
        MutexWatchdog.startWatchdog(null, closeHandler);
    }

    private void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    private void setProgressBarVisibility(int visibility) {
        View view = this.progressBar;
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Only a full-screen view is brought forward and refocused; inline views are left unchanged.
     */
    public final void refocus() {
        if (this.fullScreen) {
            ((ViewGroup) getParent()).bringToFront();
            bringToFront();
            setFocusable(true);
            setFocusableInTouchMode(true);
            if (!requestFocus()) {
                requestFocusFromTouch();
            }
        }
    }

    @Override
    public final int computeHorizontalScrollRange() {
        // Reporting a range of zero tells the framework there is no horizontal content to scroll.
        return 0;
    }

    /**
     * Does nothing when the view was built without a listener container.
     */
    public final void notifyFailed(Throwable t) {
        RequestState container = this.listenerContainer;
        if (container != null) {
            Logger2.log("### ValdelixAdViewCore: call OnFailedOpen()");
            container.reportException(t);
        }
    }

    public final void closeWithCallback() {
        Logger2.log("### ValdelixAdViewCore: close called");
        // Teardown runs before the listener is told, so onClosed sees the view already marked
        // closed and unregistered.
        closeWithoutCallback();

        RequestState container = this.listenerContainer;
        if (container != null) {
            Logger2.log("### ValdelixAdViewCore: call OnClosed()");
            Logger2.log("ValdelixListenerContainer OnClosed()");
            WebViewListener listener = container.listener;
            if (listener != null) {
                Logger2.log("ValdelixListenerContainer OnClosed() webViewListener2");
                listener.onClosed(container);
            }
        }
    }

    public final void closeWithoutCallback() {
        // The flag is set first so that a concurrent wait result seen by AdCloseHandler stops
        // early.
        this.closed = true;
        hideProgressBar();
        HashMap<SdkType, Stack<AdViewCore>> dialogStacks = DialogRegistry.dialogStacks;
        SdkType sdkType = this.placement;
        Stack<AdViewCore> stack = dialogStacks.get(sdkType);
        if (stack != null) {
            // remove drops this view wherever it sits in the stack, not only from the top.
            stack.remove(this);
            dialogStacks.put(sdkType, stack);
        }
        Logger2.log("### ValdelixAdViewCore: closeWithoutCallback called");
        if (this.requestedOrientation != null) {
            this.activity.setRequestedOrientation(this.requestedOrientation);
        }
        // Queues a MainThreadTask for this view on the UI thread, because this method may be
        // called off it.
        activity.runOnUiThread(new MainThreadTask(13, this, this));
        DialogRegistry.dismissTopDialog();
    }

    public final void hideProgressBar() {
        Logger2.log("### ValdelixAdViewCore: setProgressBarInvisible");
        setProgressBarVisibility(4);
    }

    public final void showProgressBar() {
        Logger2.log("### ValdelixAdViewCore: setProgressBarVisible");
        setProgressBarVisibility(View.VISIBLE);
    }

    public RequestState getValdelixListenerContainer() {
        return this.listenerContainer;
    }

    public boolean getCloseOnBackKey() {
        return this.closeOnBackKey;
    }

    @Override
    public final void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // As in refocus, only a full-screen view takes focus back; an inline view lets it go.
        if (!focused && this.fullScreen) {
            setFocusable(true);
            setFocusableInTouchMode(true);
            if (!requestFocus()) {
                requestFocusFromTouch();
            }
        }
    }

    public void setCloseOnBackKey(boolean closeOnBackKey) {
        this.closeOnBackKey = closeOnBackKey;
    }

    public void setIsFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setIsInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    public void setLoadComplete(boolean loadComplete) {
        this.loadComplete = loadComplete;
    }

    // The requested visibility is only applied once loading has completed.
    @Override
    public void setVisibility(int visibility) {
        // The value is stored whether or not it is applied, so the latest request is kept.
        if (this.loadComplete) {
            super.setVisibility(visibility);
        }
        this.visibility = visibility;
    }
}
