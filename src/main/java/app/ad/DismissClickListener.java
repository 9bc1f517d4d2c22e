/*
 * Click handler that dismisses the host interstitial's popup, if there is one, and then closes the
 * host through its callback.
 */
package app.ad;

import android.view.View;
import android.widget.PopupWindow;
import logging.Logger2;

public final class DismissClickListener implements View.OnClickListener {
    public final FullScreenInterstitial host;

    public DismissClickListener(FullScreenInterstitial host) {
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        AdViewCore self = this.host;
        Logger2.log("### vgInterstitial: closed by click");
        PopupWindow popup = self.popup;
        if (popup != null) {
            try {
                popup.dismiss();
            } catch (IllegalArgumentException e) {
                // popup is no longer attached to the window
            }
            // Cleared even when dismiss threw, so a second click skips the dismiss;
            // closeWithCallback runs in either case.
            self.popup = null;
        }
        self.closeWithCallback();
    }
}
