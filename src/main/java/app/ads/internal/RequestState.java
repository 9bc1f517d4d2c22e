/*
 * Holds a request's name, ad format, tag and listener, and reports errors on that request to the
 * listener, passing itself as the source.
 */
package app.ads.internal;

import jp.valdelix.sdk.common.ValdelixException;

public final class RequestState {

    public AdFormat type = null;
    public String name = null;
    public String tag = null;
    public WebViewListener listener = null;

    public RequestState() {
        this.name = null;
        this.tag = null;
        this.type = null;
        this.listener = null;
    }

    public RequestState(String name, AdFormat type, String tag, WebViewListener listener) {
        this.name = name;
        this.tag = tag;
        this.type = type;
        this.listener = listener;
    }

    /** Reports an error to the listener and fires onFinished. */
    public final void reportError(int code, String message, ValdelixException cause) {
        // With no listener the error is dropped. Otherwise onError always comes before onFinished,
        // so listeners can treat onFinished as the end of the request.
        if (this.listener != null) {
            this.listener.onError(this, code, message, cause);
            this.listener.onFinished();
        }
    }

    /** Reports an unexpected exception to the listener and fires onFinished. */
    public final void reportException(Throwable error) {
        if (this.listener != null) {
            // Unexpected exceptions are reported with the fixed code 1000.
            this.listener.onError(this, 1000, "Unexpexted error.", error);
            this.listener.onFinished();
        }
    }
}
