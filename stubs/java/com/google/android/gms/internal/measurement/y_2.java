// Stand-in for a renamed merged class (outside code). Font side: androidx.core's CallbackWithHandler,
// which hands a font fetch's result to the request's callback on the callback's handler.
package com.google.android.gms.internal.measurement;

import android.os.Handler;

import compat.TypefaceImpl;
import dispatch.ErrorRunnable;
import fetch.DispatchRunnable;
import fetch.FetchResult;

public class y_2 {
    public Object c;
    public Object d;

    /** Kind 4: the font request callback c, called on handler d. */
    public y_2(int kind, TypefaceImpl callback, Handler handler) {
        this.c = callback;
        this.d = handler;
    }

    /** Posts the typeface, or the failure code, to the callback. */
    public void g(FetchResult result) {
        if (result.result == 0) {
            ((Handler) d).post(new DispatchRunnable(this, c, result.typeface, 0));
        } else {
            ((Handler) d).post(new ErrorRunnable(this, (TypefaceImpl) c, result.result));
        }
    }
}
