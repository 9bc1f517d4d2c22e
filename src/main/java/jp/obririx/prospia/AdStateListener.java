/*
 * Turns ad web-view lifecycle callbacks into the ready flags of a BannerController: kind 0 drives
 * topReady and every other kind drives bottomReady. Only onOpened sets a flag to true, while
 * closing, errors, HTTP errors and finishing all clear it. So a flag stays true only from an open
 * until the next terminal event on that listener.
 */
package jp.obririx.prospia;

import app.ads.internal.RequestState;
import app.ads.internal.WebViewListener;

public final class AdStateListener implements WebViewListener {
    public final int kind;
    public final BannerController owner;

    public AdStateListener(BannerController owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClosed(RequestState requestState) {
        switch (kind) {
            case 0:
                owner.topReady = false;
                return;
            default:
                owner.bottomReady = false;
                return;
        }
    }

    @Override
    public final void onReady(RequestState requestState) {
        // For kind 0 onReady changes nothing, but for other kinds it clears bottomReady, so on a
        // bottom listener a later onReady undoes an earlier onOpened.
        switch (kind) {
            case 0:
                return;
            default:
                owner.bottomReady = false;
                return;
        }
    }

    @Override
    public final void onError(RequestState requestState, int error_code, String error_message, Throwable error) {
        switch (kind) {
            case 0:
                owner.topReady = false;
                return;
            default:
                owner.bottomReady = false;
                return;
        }
    }

    @Override
    public final void onOpened(RequestState requestState) {
        // This is the only callback that sets a ready flag to true.
        switch (kind) {
            case 0:
                owner.topReady = true;
                return;
            default:
                owner.bottomReady = true;
                return;
        }
    }

    @Override
    public final void onHttpError(RequestState requestState, int status_code, String reason_phrase) {
        switch (kind) {
            case 0:
                owner.topReady = false;
                return;
            default:
                owner.bottomReady = false;
                return;
        }
    }

    @Override
    public final void onFinished() {
        switch (kind) {
            case 0:
                owner.topReady = false;
                return;
            default:
                owner.bottomReady = false;
                return;
        }
    }
}
