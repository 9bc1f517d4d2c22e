/*
 * Callback contract through which WebView ad display reports state changes; most callbacks receive
 * the RequestState of the request involved.
 */
package app.ads.internal;

/**
 *  WebView 表示状態を通知するリスナ
 */
public interface WebViewListener {

    /**
     * WebView表示が完了した時にコールされます。
     */
    void onOpened(RequestState requestState);

    /**
     * 閉じられた場合にコールされます。
     */
    void onClosed(RequestState requestState);

    void onHttpError(RequestState requestState, int errorCode, String message);

    void onError(RequestState requestState, int errorCode, String message, Throwable t);

    void onReady(RequestState requestState);

    void onFinished();
    
}
