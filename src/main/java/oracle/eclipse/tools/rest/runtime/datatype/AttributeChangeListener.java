package oracle.eclipse.tools.rest.runtime.datatype;

import java.util.EventListener;

/**
 * Listener notified when an attribute of a data object changes.
 */
public interface AttributeChangeListener extends EventListener {

    /**
     * The event carries the attribute's name, old value, new value and timestamp.
     */
    void attributeChanged(AttributeChangeEvent event);
}
