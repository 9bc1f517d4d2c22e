// Stand-in for the measurement service's event sink and user-property store (outside code, renamed): only what the project calls.
package com.google.android.gms.measurement.internal;

import android.os.Bundle;

import app.measurement.tasks.GuardedComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class zzik extends GuardedComponent {
    // events logged, oldest first
    public final List<Event> events = Collections.synchronizedList(new ArrayList<>());
    // user properties by name
    public final Map<String, Object> userProperties = Collections.synchronizedMap(new HashMap<>());

    public zzik(zzgd owner) {
        super(owner);
    }

    /** Logs an event. */
    public void u(String origin, String name, Bundle params) {
        events.add(new Event(origin, name, new Bundle(params)));
    }

    /** Sets a user property. */
    public void D(long time, Object value, String origin, String name) {
        userProperties.put(name, value);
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

    public static final class Event {
        public final String origin;
        public final String name;
        public final Bundle params;

        Event(String origin, String name, Bundle params) {
            this.origin = origin;
            this.name = name;
            this.params = params;
        }
    }
}
