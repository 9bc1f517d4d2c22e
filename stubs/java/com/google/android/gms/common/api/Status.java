// Stand-in for Play services' Status (outside code): a status code, 0 for success.
package com.google.android.gms.common.api;

public final class Status {
    public final int code;

    public Status(int code) {
        this.code = code;
    }
}
