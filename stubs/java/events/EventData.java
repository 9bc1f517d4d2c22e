// Stand-in for Firebase encoders' field descriptor (outside code, renamed; also named u3.Request):
// a name and its properties, as EventBuilder builds it.
package events;

import java.util.Map;

public final class EventData {
    public final String name;
    public final Map params;

    public EventData(String name, Map params) {
        this.name = name;
        this.params = params;
    }
}
