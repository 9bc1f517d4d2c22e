// Stand-in for Play services' OAuth Scope (outside code, renamed): j is the scope's URI.
package com.google.android.gms.common.api;

public final class Scope {
    public final String j;

    public Scope(String uri) {
        this.j = uri;
    }
}
