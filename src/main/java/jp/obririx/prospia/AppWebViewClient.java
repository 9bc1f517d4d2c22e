/*
 * Drives the app's WebView page lifecycle through AppSettings. It toggles the activity's progress
 * indicator, injects the stored UUID and script when a page finishes, and answers certificate
 * errors with a dialog whose buttons both cancel the load. For each navigation it decides whether
 * the URL stays in the WebView or goes to an external app.
 */
package jp.obririx.prospia;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import settings.AppSettings;

public final class AppWebViewClient extends WebViewClient {
    @Override
    public void onPageFinished(WebView view, String url){
        super.onPageFinished(view, url);
        AppSettings.activity.setProgressBarIndeterminateVisibility(false);
        // JavaScript is switched on only when there is something to inject, and setUUID is issued
        // before the stored script.
        if(AppSettings.script != null || AppSettings.uuid != null) {
            AppSettings.webView.getSettings().setJavaScriptEnabled(true);
        }
        if (AppSettings.uuid != null) {
            AppSettings.webView.loadUrl("javascript:setUUID('"+AppSettings.uuid+"');");
        }
        if (AppSettings.script != null) {
            AppSettings.webView.loadUrl("javascript:"+AppSettings.script);
        }
        AppSettings.webView.setFocusable(true);
        AppSettings.webView.setFocusableInTouchMode(true);
        AppSettings.webView.requestFocus(View.FOCUS_DOWN);
        AppSettings.pageLoaded=true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        super.onPageStarted(view, url, favicon);
        AppSettings.activity.setProgressBarIndeterminateVisibility(true);
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error){
        final AlertDialog.Builder builder;
        String strErrorMsg = "";
        // Every primary error code, not only SSL_UNTRUSTED, gives the same message with the
        // numeric code appended.
        switch (error.getPrimaryError()) {
            case SslError.SSL_UNTRUSTED:
            default:
                strErrorMsg = "証明書の検証に失敗しました。(Code:" + error.getPrimaryError() + ")" +
                        "\n※この問題は端末にインストールされている「Google Chrome」を最新バージョンにアップデートする事で解決する場合があります。";
                break;
        }
        builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(strErrorMsg);
        // Both buttons cancel the load; index 0 also tries to open a store page.
        builder.setPositiveButton("アップデート",new SslDialogClickListener(handler,0));
        builder.setNegativeButton("キャンセル",new SslDialogClickListener(handler,1));
        final AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url){
        boolean bOpenExternal = false;
        if (url.startsWith("browser://")) {
            url = url.replace("browser://", "http://");
            bOpenExternal = true;
        } else if (url.startsWith("browsers://")) {
            url = url.replace("browsers://", "https://");
            bOpenExternal = true;
        }

        if (url.endsWith("#browser")) {
            url = url.replace("#browser", "");
            bOpenExternal = true;
        }

        if (false == bOpenExternal) {
            boolean bIsWhiteListUrl = false;
            String strHost = Uri.parse(url).getHost();
            // Only the first four allowedHosts entries are checked, so the array needs at least
            // four. A URL whose host parses as null is never whitelisted and goes external.
            for (int iCnt = 0; iCnt < 4; iCnt++) {
                if (strHost != null && isAllowedHost(strHost, AppSettings.allowedHosts[iCnt])) {
                    bIsWhiteListUrl = true;
                }
            }
            if (false == bIsWhiteListUrl) {
                bOpenExternal = true;
            }
        }

        if (true == bOpenExternal) {
            // Intentで開く
            try {
                // Any failure to start the viewer, such as no app for the URL, is swallowed, yet
                // true is still returned, so the WebView does not load the URL either.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                //NOP
            }
            return true;		// WebViewで表示しない
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    // Matches the host itself or one of its subdomains
    private static boolean isAllowedHost(String host, String allowed) {
        // Example: .host.com matches a.host.com but not host.com; host.com matches host.com and
        // a.host.com but not myhost.com.
        if (allowed.startsWith(".")) {
            return host.endsWith(allowed);
        }
        return host.equals(allowed) || host.endsWith("." + allowed);
    }
}
