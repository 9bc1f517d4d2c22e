/*
 * Tests ValdelixUtils.createRequest. It turns an EventBuilder named logSource into an EventData
 * whose only parameter, under ParamKey, is a ParamValue with the given tag and encoding.
 */
package app.measurement.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.support.v4.media.ValdelixUtils;

import events.EventData;
import properties.ParamKey;
import properties.ParamValue;
import properties.RequestData;

import org.junit.Test;

public class EventBuilderTest {
    @Test
    public void createRequestGivesTheDescriptorWithItsFieldValue() {
        EventBuilder builder = new EventBuilder("logSource", 1);
        // A builder with nothing added builds an empty parameter map.
        assertTrue(builder.build().params.isEmpty());

        EventData descriptor = ValdelixUtils.createRequest(3, RequestData.SIGNED, builder);
        assertEquals("logSource", descriptor.name);
        assertEquals(1, descriptor.params.size());
        ParamValue value = (ParamValue) descriptor.params.get(ParamKey.class);
        assertEquals(3, value.tag);
        assertSame(RequestData.SIGNED, value.encoding);

        // A later value goes into the next descriptor, not the one already built.
        EventData next = ValdelixUtils.createRequest(4, RequestData.DEFAULT, builder);
        assertEquals(4, ((ParamValue) next.params.get(ParamKey.class)).tag);
        assertEquals(3, ((ParamValue) descriptor.params.get(ParamKey.class)).tag);
        // A built descriptor's parameters are read-only.
        assertThrows(UnsupportedOperationException.class, () -> descriptor.params.clear());
    }
}
