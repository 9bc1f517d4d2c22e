/*
 * Answers the certificate-error dialog. Both buttons cancel the pending load, and button 0 then
 * tries to open the store listing named by the market URI, ignoring any failure such as no app to
 * handle it.
 */
package jp.obririx.prospia;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.SslErrorHandler;

import settings.AppSettings;

public final class SslDialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final SslErrorHandler handler;

    public SslDialogClickListener(SslErrorHandler handler, int which) {
        this.which = which;
        this.handler=handler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch(which) {
            case 0:
                // cancel comes before the intent, so the load is refused even if starting the
                // store fails.
                handler.cancel();
                try{
                    AppSettings.webView.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.chrome")));
                }
                catch(Exception e){
                }
                break;
            default:
                handler.cancel();
                break;
        }
    }
}
