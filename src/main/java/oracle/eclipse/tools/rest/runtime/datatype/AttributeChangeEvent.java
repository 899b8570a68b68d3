package oracle.eclipse.tools.rest.runtime.datatype;

import java.util.EventObject;

/**
 * Tells that an attribute of the source changed from an old to a new value at a given time.
 */
public class AttributeChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String attributeName;

    private final Object oldValue;

    private final Object newValue;

    /**
     * The timestamp is the value the caller passed in, never read from the clock; its unit is up
     * to the caller.
     */
    private final long timestamp;

    public AttributeChangeEvent(Object source, String attributeName, Object oldValue, Object newValue,
            long timestamp) {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
        this.attributeName = attributeName;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.timestamp = timestamp;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public Object getNewValue() {
        return newValue;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
