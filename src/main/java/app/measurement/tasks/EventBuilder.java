/*
 * Collects parameters for an EventData and freezes them on build. A null map becomes an empty
 * immutable map; otherwise a copy is wrapped as unmodifiable, so later putValue calls leave events
 * already built unchanged. putValue creates the map lazily and always stores under the ParamKey
 * class object, so each call replaces the previous value.
 */
package app.measurement.tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.EventData;
import properties.ParamKey;
import properties.ParamValue;

public final class EventBuilder {

    public Map params;
    public final String name;

    public EventBuilder(String name, int i) {
        if (i != 1) {
            this.name = name;
            return;
        }
        this.params = null;
        this.name = name;
    }

    public final EventData build() {
        Map map;
        if (this.params == null) {
            map = Collections.emptyMap();
        } else {
            map = Collections.unmodifiableMap(new HashMap(this.params));
        }
        return new EventData(this.name, map);
    }

    public final void putValue(ParamValue value) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        this.params.put(ParamKey.class, value);
    }

    public final String getName() {
        return this.name;
    }

    public final Map getParams() {
        return this.params;
    }

    /**
     * This constructor keeps the caller's map itself, so putValue writes into it and getParams
     * returns that same map.
     */
    public EventBuilder(String name, HashMap hashmap) {
        this.name = name;
        this.params = hashmap;
    }
}
