// Stand-in for the measurement service's screen store (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import app.measurement.tasks.GuardedComponent;

public class zziz extends GuardedComponent {
    public volatile zzir current;
    public volatile zzir previous;

    public zziz(zzgd owner) {
        super(owner);
    }

    /** The screen to put on an event, none when withScreen is false. */
    public zzir t(boolean withScreen) {
        return withScreen ? current : null;
    }

    /** Records a screen change and, when logEvent, logs screen_view with the new screen. */
    public void r(zzir current, zzir previous, long time, boolean logEvent, Bundle params) {
        this.current = current;
        this.previous = previous;
        if (logEvent) {
            zzlp.A(current, params, true);
            zzik events = ((zzgd) handler).p;
            zzgd.j(events);
            events.u("auto", "screen_view", params);
        }
    }

    @Override
    public boolean onInitialize() {
        return false;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onFailure() {
    }
}
