/*
 * A Runnable that places an AdViewCore on screen in two passes. With mode 0 it wraps the view's
 * future area in a full-size RelativeLayout inside the given parent, or inside the activity's
 * content view when the parent is null. It then posts a copy of itself with mode 1 to the UI
 * thread. Any mode other than 0 calls AdViewCore.show with the stored arguments.
 */
package app.ad;

import android.app.Activity;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ads.internal.AdFormat;
import app.ads.internal.Position;

public final class AdViewPlacer implements Runnable {

    /**
     * 0 selects the wrapping pass; every other value shows the view directly.
     */
    public final int mode;
    public final AdViewCore adView;

    public final ViewGroup parent;
    public final Rect bounds;
    public final AdFormat adType;
    public final String adUrl;
    public final Position listener;
    public final String extra;

    public AdViewPlacer(AdViewCore adView, ViewGroup parent, Rect bounds,
                  AdFormat adType, String adUrl, Position listener, String extra, int mode) {
        this.mode = mode;
        this.adView = adView;
        this.parent = parent;
        this.bounds = bounds;
        this.adType = adType;
        this.adUrl = adUrl;
        this.listener = listener;
        this.extra = extra;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            default -> {
                AdViewCore.show(this.adView, this.parent, this.bounds, this.adType, this.adUrl,
                        this.listener, this.extra);
            }
            case 0 -> {
                // Mode 0 needs a PlainAdView; any other AdViewCore subclass throws
                // ClassCastException here.
                AdViewCore adViewCore = (PlainAdView) this.adView;
                Activity activity = adViewCore.activity;

                ViewGroup targetView = this.parent;
                if (targetView == null) {
                    targetView = (ViewGroup) activity.findViewById(android.R.id.content);
                }

                // Wrap the ad in its own full-size layout, then place it on the UI thread.
                RelativeLayout frameView = new RelativeLayout(activity);
                RelativeLayout.LayoutParams frameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                targetView.addView(frameView, frameParams);

                // The new layout becomes show's parent, so the bounds margins apply inside the
                // wrapper, not the original parent.
                AdViewPlacer postDelayedRunner = new AdViewPlacer(adViewCore, frameView,
                        this.bounds, this.adType, this.adUrl, this.listener, this.extra, 1);
                activity.runOnUiThread(postDelayedRunner);
            }
        }
    }
}
