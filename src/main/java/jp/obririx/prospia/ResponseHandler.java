/*
 * Callback that turns the result of a visibility check into BannerController's visible flag for
 * kind 0, or bottomVisible for other kinds. A failure clears the flag. A success with the Integer
 * 1 sets it, any other Integer clears it, and a non-Integer leaves it unchanged. For kinds other
 * than 0, every success then also starts a list-format ad request through the loader.
 */
package jp.obririx.prospia;

import ad.ClickCallback;
import app.ads.internal.AdFormat;
import app.ads.internal.SessionCallback;
import logging.Logger2;
import app.recommend.CountCallback;
import app.recommend.RecommendBase;
import app.recommend.AdLoader;
import settings.AppSettings;

public final class ResponseHandler extends Logger2 {
    public final int kind;
    public final SessionCallback owner;

    public ResponseHandler(SessionCallback owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onFailure(Throwable throwable) {
        switch (kind) {
            case 0:
                throwable.getMessage();
                ((BannerController) owner.target).visible = false;
                return;
            default:
                throwable.getMessage();
                ((BannerController) owner.target).bottomVisible = false;
                return;
        }
    }

    @Override
    public final void onSuccess(Object object) {
        switch (kind) {
            case 0:
                if ((object instanceof Integer)) {
                    int visible = (Integer) object;
                    switch (visible) {
                        case 0:
                            ((BannerController) owner.target).visible = false;
                            break;
                        case 1:
                            ((BannerController) owner.target).visible = true;
                            break;
                        default:
                            ((BannerController) owner.target).visible = false;
                            break;
                    }
                }
                return;
            default:
                if ((object instanceof Integer)) {
                    int visible = (Integer) object;
                    Integer.toString(visible);
                    switch (visible) {
                        case 0:
                            ((BannerController) owner.target).bottomVisible = false;
                            break;
                        case 1:
                            ((BannerController) owner.target).bottomVisible = true;
                            break;
                        default:
                            ((BannerController) owner.target).bottomVisible = false;
                            break;
                    }
                }
                // This follow-up runs even when bottomVisible was just cleared or the result was
                // not an Integer.
                AdFormat adFormat = AdFormat.LIST;
                // A new SessionCallback of kind 4 wraps this handler and is passed to both
                // readiness checks and to the click callback.
                SessionCallback callback = new SessionCallback(this, 4);
                if (AppSettings.isReady(callback)) {
                    AdLoader core = RecommendBase.core;
                    // Readiness is checked again after reading the loader; if either check fails,
                    // no request is made.
                    if (AppSettings.isReady(callback)) {
                        CountCallback countCallback = new CountCallback(callback, 1);
                        ClickCallback clickCallback = new ClickCallback(core, adFormat, countCallback, callback);
                        try {
                            core.execute(clickCallback);
                        } catch (Exception throwable) {
                            // Exceptions from execute are logged through the inherited
                            // logException and do not propagate.
                            logException(throwable);
                        }
                    }
                }
                return;
        }
    }
}
