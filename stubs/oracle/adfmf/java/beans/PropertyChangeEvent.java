// Stand-in for the mobile framework's property change event.
package oracle.adfmf.java.beans;

import java.util.EventObject;

public class PropertyChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String propertyName;

    private final Object oldValue;

    private final Object newValue;

    private final long timestamp;

    public PropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue, long timestamp) {
        super(source);
        this.propertyName = propertyName;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.timestamp = timestamp;
    }

    public String getPropertyName() {
        return propertyName;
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
