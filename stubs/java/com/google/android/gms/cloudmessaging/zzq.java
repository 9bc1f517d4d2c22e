// Stand-in for Play services' messaging IPC error (outside code, renamed): the project names only the type.
package com.google.android.gms.cloudmessaging;

public final class zzq extends Exception {
    public zzq(String message) {
        super(message);
    }
}
