/*
 * An AdViewCore for the given activity and SDK type that closes on the back key and is set full
 * screen.
 */
package app.ad;

import android.app.Activity;

import app.ads.internal.RequestState;
import app.ads.internal.SdkType;

public final class FullScreenAdDialog extends AdViewCore {

    public FullScreenAdDialog(Activity activity, SdkType sdkType,
			RequestState requestState) {
		super(activity, sdkType, requestState);
        setCloseOnBackKey(true);
        setIsFullScreen(true);
	}
}
