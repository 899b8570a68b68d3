/*
 * Wraps a MAF PropertyChangeListener so it can be registered where an AttributeChangeListener is
 * expected. Each attribute change is copied field by field, including the timestamp, into a new
 * MAF PropertyChangeEvent and passed to the wrapped listener. Equality and hash code depend only
 * on the wrapped listener. Two adapters around the same listener are therefore equal, so a new
 * adapter matches one registered earlier.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import java.util.Objects;

import oracle.adfmf.java.beans.PropertyChangeEvent;
import oracle.adfmf.java.beans.PropertyChangeListener;
import oracle.eclipse.tools.rest.runtime.datatype.AttributeChangeEvent;
import oracle.eclipse.tools.rest.runtime.datatype.AttributeChangeListener;

/**
 * Adapter from the {@link PropertyChangeListener} to Service SDK's {@link AttributeChangeListener}
 */
public final class PropertyChangeListenerAdapter implements AttributeChangeListener {

    private PropertyChangeListener mafListener;

    /**
     * Constructor.
     * 
     * @param mafListener non-null mafListener to adapt to {@link AttributeChangeListener}
     */
    public PropertyChangeListenerAdapter(PropertyChangeListener mafListener) {
        super();
        // Objects.requireNonNull throws NullPointerException at construction, so every adapter
        // holds a listener.
        this.mafListener = Objects.requireNonNull(mafListener);
    }

    public PropertyChangeListener getAdaptedListener() {
        return mafListener;
    }

    @Override
    public void attributeChanged(AttributeChangeEvent event) {
        PropertyChangeEvent mafEvent = new PropertyChangeEvent(event.getSource(), event.getAttributeName(),
                event.getOldValue(), event.getNewValue(), event.getTimestamp());
        mafListener.propertyChange(mafEvent);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mafListener == null) ? 0 : mafListener.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass() is compared rather than instanceof, so equality only holds between exact
        // PropertyChangeListenerAdapter instances.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PropertyChangeListenerAdapter other = (PropertyChangeListenerAdapter) obj;
        return Objects.equals(other.mafListener, mafListener);
    }

}
