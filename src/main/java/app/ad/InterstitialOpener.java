/*
 * Builds the on-screen frame for a full-screen interstitial and hands ad placement to AdViewPlacer
 * on the UI thread. It sizes a transparent PopupWindow to the whole window, stores it on the host
 * so DismissClickListener can close it, and adds a focused RelativeLayout as the ad container. It
 * then locks the activity to its current orientation, keeping the previous request on the host.
 * Last, it computes a rect of margins for the ad, either from a touch point or by fitting a fixed
 * design slot into the window.
 */
package app.ad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import app.ads.internal.AdFormat;
import app.ads.internal.Position;
import logging.Logger2;

public final class InterstitialOpener implements Runnable {
    public final String adId;
    public final String adSlot;
    public final FullScreenInterstitial host;
    /**
     * When set, the ad area starts at this point and margin applies; when null, the area is fitted
     * to the design slot.
     */
    public final Point touchPoint;

    public final Position anchor;

    public final int margin;
    public InterstitialOpener(FullScreenInterstitial host, String adId, String adSlot, Point touchPoint, int margin, Position anchor) {
        this.host = host;
        this.adId = adId;
        this.adSlot = adSlot;
        this.touchPoint = touchPoint;
        this.margin = margin;
        this.anchor = anchor;
    }

    @Override
    public final void run() {
        // A null anchor falls back to Position.TOP for the placer.
        Position pos = this.anchor != null ? this.anchor : Position.TOP;
        Logger2.log("########## openMainNative test ##########");
        Activity activity = host.activity;


        LinearLayout vgParent = new LinearLayout(activity);
        vgParent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

        int w, h;

        // API 30 and up take the current window bounds; older versions take the display's real
        // size and copy the decor view's system UI flags onto the layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowMetrics windowMetrics;
            windowMetrics = wm.getCurrentWindowMetrics();
            w = windowMetrics.getBounds().width();
            h = windowMetrics.getBounds().height();
        } else {
            vgParent.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());

            Point p = new Point(0, 0);
            wm.getDefaultDisplay().getRealSize(p);
            w = p.x;
            h = p.y;
        }

        host.popup = new PopupWindow(activity);
        if (this.touchPoint != null) {
            // Both colours have zero alpha, so the layout is transparent in either case.
            vgParent.setBackgroundColor(Color.argb(0, 0, 255, 0));
        } else {
            vgParent.setBackgroundColor(Color.argb(0x00, 0x00, 0x00, 0x00));
        }
        host.popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        host.popup.setContentView(vgParent);


        host.popup.setWidth(w);
        host.popup.setHeight(h);
        // Shifting the drop-down up by its own height lays the popup over the decor view instead
        // of below it.
        host.popup.showAsDropDown(activity.getWindow().getDecorView(), 0, -h);

        RelativeLayout vgAd = new RelativeLayout(activity);
        vgParent.setOnClickListener(new DismissClickListener(host));
        vgParent.addView(vgAd, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        vgAd.setVisibility(View.VISIBLE);
        vgAd.setFocusable(true);
        vgAd.setFocusableInTouchMode(true);
        // Falls back to requestFocusFromTouch when a plain focus request is refused.
        if (!vgAd.requestFocus()) {
            vgAd.requestFocusFromTouch();
        }

        Configuration config = activity.getResources().getConfiguration();
        int rotation;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The window manager's display: an activity context need not carry one of its own
            // (Robolectric's has none, and getDisplay throws there).
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        } else {
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        }
        // Rotations of 180 and 270 degrees select the reverse variant of the current orientation.
        boolean isReverse = (rotation == Surface.ROTATION_180 || rotation == Surface.ROTATION_270);
        // Device drawn area is not default orientation.

        int originSlotWidth, originSlotHeight;
        int orientation;
        Rect padding;
        // Portrait uses a 608 by 844 design slot with 24 and 8 pixels of side padding; landscape
        // uses 784 by 632 with 4 at top and bottom.
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            orientation = isReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            padding = new Rect(24, 0, 8, 0);

            originSlotWidth = 608;
            originSlotHeight = 844;

        } else {
            orientation = isReverse ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            padding = new Rect(0, 4, 0, 4);

            originSlotWidth = 784;
            originSlotHeight = 632;

        }

        // The previous requested orientation is kept on the host before the lock is applied.
        host.requestedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(orientation);

        // The rect holds the margins of the ad area.
        Rect outRect;
        if (this.touchPoint != null) {
            int rightMargin = margin;
            int bottomMargin = margin;
            int right = w - rightMargin - touchPoint.x;
            int bottom = h - bottomMargin - touchPoint.y;

            int left = this.touchPoint.x;
            int top = this.touchPoint.y + 1;

            // Example: window 1080 by 1920, touch at (100, 200) and margin 10 give right 970 and
            // bottom 1710, so the rect is (100, 201, 970, 1770) with the extra 60 on the bottom.
            outRect = new Rect(left, top, right, bottom + 60);
        } else {
            int originWidth = originSlotWidth;
            int originHeight = originSlotHeight;
            // vgParent fills the popup of w x h; its own size is still 0 before layout.
            int slotWidth = w - (padding.left + padding.right);
            int slotHeight = h - (padding.top + padding.bottom);

            double scaleX = slotWidth / (originWidth * 1.0);
            double scaleY = slotHeight / (originHeight * 1.0);
            // The smaller scale keeps the whole slot inside the window, and the leftover space
            // becomes equal offsets. Example, landscape 1920 by 1080: slot 1920 by 1072, scales
            // 2.449 and 1.696, content about 1329 by 1072, offsets 295 and 0, rect (295, 4, 295,
            // 4).
            double scale = Math.min(scaleX, scaleY);
            double contentWidth = originWidth * scale;
            double contentHeight = originHeight * scale;

            int offsetX = (slotWidth - (int) contentWidth) / 2;
            int offsetY = (slotHeight - (int) contentHeight) / 2;
            int left = padding.left + offsetX;
            int top = padding.top + offsetY;
            // Right and bottom mirror left and top: each is that side's padding plus the same
            // centring offset.
            int right = padding.right + offsetX;
            int bottom = padding.bottom + offsetY;
            outRect = new Rect(left, top, right, bottom);
            Logger2.log("#### IST: " + slotWidth + "," + slotHeight + " , " + scale + " : " + scaleX + "/" + scaleY);
            Logger2.log("#### IST:P: " + originWidth + "," + originHeight + " / " + contentWidth + "," + contentHeight);
            Logger2.log("#### IST:P: " + outRect.left + "," + outRect.top + "," + outRect.right + "," + outRect.bottom);
        }
        // AdViewPlacer receives the container, the margin rect, the interstitial format, both ids,
        // the resolved anchor and the literal 1.
        activity.runOnUiThread(new AdViewPlacer(host, vgAd, outRect, AdFormat.INTERSTITIAL, adId, pos, adSlot, 1));
    }
}
