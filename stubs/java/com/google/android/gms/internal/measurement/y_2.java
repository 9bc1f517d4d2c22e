// Stand-in for Play Billing's ProductDetailsParams builder (outside code, renamed library):
// c = the ProductDetails, d = the offer token. The constructor's argument is unused.
package com.google.android.gms.internal.measurement;

import android.support.v4.media.ValdelixUtils;

public final class y_2 {
    public Object c;
    public Object d;

    public y_2(ValdelixUtils unused) {
    }
}
