// Stand-in for a renamed merged class (outside code), two sides:
// - Play Billing's ProductDetailsParams builder: c = the ProductDetails, d = the offer token; the
//   constructor's argument is unused.
// - androidx.core's CallbackWithHandler, which hands a font fetch's result to the request's
//   callback (c) on the callback's handler (d).
package com.google.android.gms.internal.measurement;

import android.os.Handler;
import android.support.v4.media.ValdelixUtils;

import compat.TypefaceImpl;
import dispatch.ErrorRunnable;
import fetch.DispatchRunnable;
import fetch.FetchResult;

public class y_2 {
    public Object c;
    public Object d;

    public y_2(ValdelixUtils unused) {
    }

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
