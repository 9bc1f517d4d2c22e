// Stand-in for Play services' API connection handler (outside code, renamed): only what the project calls.
package com.google.android.gms.common.api.internal;

public class zabq {
    public boolean connected = true;
    public int suspendedCause = -1;

    /** The connection was suspended for cause: it stays down until it connects again. */
    public void f(int cause) {
        connected = false;
        suspendedCause = cause;
    }
}
