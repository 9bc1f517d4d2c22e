/*
 * Runnable that, when run, makes the target AdViewCore show its progress bar for mode 0, or
 * refocus for any other mode value.
 */
package app.ads.internal;

import app.ad.AdViewCore;

/**
 * Runnable for deferred progress-bar display and focus restoration.
 */
public final class DeferredTask implements Runnable {

    public final int mode;
    public final AdViewCore target;

    public DeferredTask(AdViewCore target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> target.showProgressBar();
            default -> target.refocus();
        }
    }
}
