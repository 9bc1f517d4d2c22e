package app.measurement.tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import events.EventData;
import properties.ParamKey;
import properties.ParamValue;

/**
 * Builds an EventData from a name and an optional map; with no params the map is empty.
 */
public final class EventBuilder {

    public Map params;
    public final String name;

    /**
     * Both branches set only the name; params stays null until putValue or the map constructor
     * fills it.
     */
    public EventBuilder(String str, int i) {
        if (i != 1) {
            this.name = str;
            return;
        }
        this.params = null;
        this.name = str;
    }

    public final EventData build() {
        Map map;
        if (this.params == null) {
            map = Collections.emptyMap();
        } else {
            // The copy means later putValue calls do not change an EventData already built.
            map = Collections.unmodifiableMap(new HashMap(this.params));
        }
        String str = this.name;
        return new EventData(str, map);
    }

    public final void putValue(ParamValue value) {
        if (this.params == null) {
            this.params = new HashMap();
        }
        // All values share the one ParamKey class key, so each put replaces the last.
        this.params.put(ParamKey.class, value);
    }

    public final String getName() {
        return this.name;
    }

    public final Map getParams() {
        return this.params;
    }

    public EventBuilder(String str, HashMap hashmap) {
        this.name = str;
        this.params = hashmap;
    }
}
