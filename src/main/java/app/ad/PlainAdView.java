/*
 * An AdViewCore that is neither full screen nor closed by the back key, so refocus and
 * onFocusChanged leave its focus alone.
 */
package app.ad;

import android.app.Activity;

import app.ads.internal.RequestState;
import app.ads.internal.SdkType;

public final class PlainAdView extends AdViewCore {

    public PlainAdView(Activity activity, SdkType sdkType,
                       RequestState stateContainer) {
        super(activity, sdkType, stateContainer);
        setCloseOnBackKey(false);
        setIsFullScreen(false);
    }
}
