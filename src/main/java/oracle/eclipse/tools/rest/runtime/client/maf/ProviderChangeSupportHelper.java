package oracle.eclipse.tools.rest.runtime.client.maf;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import oracle.adfmf.java.beans.ProviderChangeEvent;
import oracle.adfmf.java.beans.ProviderChangeListener;
import oracle.adfmf.java.beans.ProviderChangeSupport;

/**
 * Helper class that associates {@link ProviderChangeSupport} delegates to a specific source object.
 */
public class ProviderChangeSupportHelper {

    /**
     * Default shared {@link ProviderChangeSupportHelper} helper.
     */
    public static final ProviderChangeSupportHelper DEFAULT = new ProviderChangeSupportHelper();

    /**
     * Keyed by source using its equals/hashCode and holds strong references; entries stay until
     * reset() is called.
     */
    private Map<Object, ProviderChangeSupport> supportMap;

    /**
     * Default constructor.
     * 
     * @see ProviderChangeSupportHelper#DEFAULT
     */
    public ProviderChangeSupportHelper() {
        super();
        supportMap = new HashMap<>();
    }

    /**
     * Resets this {@link ProviderChangeSupportHelper} removing all support instances.
     */
    public void reset() {
        supportMap.clear();
    }

    /**
     * Null source or listener is silently ignored; returns this for chaining.
     */
    public ProviderChangeSupportHelper addProviderChangeListener(Object source, ProviderChangeListener listener) {
        if (source != null && listener != null) {
            getProviderChangeSupport(source).addProviderChangeListener(listener);
        }

        return this;
    }

    /**
     * Removing still creates a support instance for a source that had none.
     */
    public ProviderChangeSupportHelper removeProviderChangeListener(Object source, ProviderChangeListener listener) {
        if (source != null && listener != null) {
            getProviderChangeSupport(source).removeProviderChangeListener(listener);
        }

        return this;
    }

    /**
     * A null event is ignored, but a non-null event with a null source throws
     * NullPointerException.
     */
    public ProviderChangeSupportHelper fireProviderChangeEvent(Object source, ProviderChangeEvent event)
            throws NullPointerException {

        if (event != null) {
            getProviderChangeSupport(Objects.requireNonNull(source)).fireProviderChange(event);
        }

        return this;
    }

    /**
     * Retrieves the {@link ProviderChangeSupport} linked to a given source, creating it if needed.
     * 
     * @param source the source object
     * @return the {@link ProviderChangeSupport} instance if {@code source} is non null, {@code null} if {@code source}
     *         is {@code null}.
     */
    public ProviderChangeSupport getProviderChangeSupport(Object source) {
        // The support for a source is created lazily with that source as its event source.
        return source != null ? supportMap.computeIfAbsent(source, ProviderChangeSupport::new) : null;
    }

}
