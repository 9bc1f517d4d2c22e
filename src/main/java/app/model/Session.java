/*
 * Immutable holder tying a ttl value to a Marker, a Transport and an Options object. Nothing is
 * checked, so fields hold whatever was passed.
 */
package app.model;

import transport.Transport;

public final class Session {
    /**
     * time-to-live
     */
    public final long ttl;

    /**
     * SDK上のMarker
     */
    public final Marker marker;

    /**
     * SDK上のTransport
     */
    public final Transport transport;

    /**
     * SDK上のOptions
     */
    public final Options options;

    public Session(long ttl, Marker marker, Transport transport, Options options) {
        this.ttl = ttl;
        this.marker = marker;
        this.transport = transport;
        this.options = options;
    }
}
