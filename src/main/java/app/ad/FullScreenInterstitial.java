/*
 * An AdViewCore that is set to full screen and to close on the back key when it is constructed.
 */
package app.ad;

import android.app.Activity;
import app.ads.internal.RequestState;
import app.ads.internal.SdkType;

public final class FullScreenInterstitial extends AdViewCore {

    public FullScreenInterstitial(Activity activity, SdkType sdk, RequestState state) {
        super(activity, sdk, state);
        setCloseOnBackKey(true);
        setIsFullScreen(true);
    }

}
