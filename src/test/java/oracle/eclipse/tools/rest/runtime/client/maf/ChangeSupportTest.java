/*
 * Checks the MAF change-support adapters. A PropertyChangeListenerAdapter must forward an
 * AttributeChangeEvent to its wrapped listener with every field intact. Two adapters over the same
 * listener must be equal with equal hash codes. ProviderChangeSupportHelper must keep listeners
 * per source, must drop a removed listener, and after reset must hand out a new support object.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.eclipse.tools.rest.runtime.datatype.AttributeChangeEvent;

class ChangeSupportTest {

    @Test
    void propertyChangeListenerAdapterForwardsEvent() {
        List<PropertyChangeEvent> events = new ArrayList<>();
        PropertyChangeListener listener = events::add;
        Object source = new Object();
        // The timestamp 42L must arrive as the event's timestamp, next to source, name, old value
        // 1 and new value 2.
        new PropertyChangeListenerAdapter(listener).attributeChanged(new AttributeChangeEvent(source, "name", 1, 2, 42L));
        PropertyChangeEvent event = events.get(0);
        assertEquals(List.of(source, "name", 1, 2, 42L), List.of(event.getSource(), event.getPropertyName(),
                event.getOldValue(), event.getNewValue(), event.getTimestamp()));
        assertEquals(new PropertyChangeListenerAdapter(listener), new PropertyChangeListenerAdapter(listener));
        assertEquals(new PropertyChangeListenerAdapter(listener).hashCode(),
                new PropertyChangeListenerAdapter(listener).hashCode());
    }

    @Test
    void providerChangeListenersAreKeptPerSource() {
        List<Object> calls = new ArrayList<>();
        ProviderChangeListener a = e -> calls.add("a");
        ProviderChangeListener b = e -> calls.add("b");
        // Chaining relies on add returning the helper; listener a is registered under "A" and b
        // under "B".
        ProviderChangeSupportHelper helper = new ProviderChangeSupportHelper()
                .addProviderChangeListener("A", a).addProviderChangeListener("B", b);
        // Firing for "A" reaches only a, so calls holds just "a".
        helper.fireProviderChangeEvent("A", new ProviderChangeEvent("A"));
        assertEquals(List.of("a"), calls);
        // After a is removed, a second firing for "A" adds nothing, and calls stays ["a"].
        helper.removeProviderChangeListener("A", a).fireProviderChangeEvent("A", new ProviderChangeEvent("A"));
        assertEquals(List.of("a"), calls);
        Object before = helper.getProviderChangeSupport("B");
        helper.reset();
        // Reset must replace the support object kept for "B", not just clear it.
        assertNotSame(before, helper.getProviderChangeSupport("B"));
    }
}
