// Stand-in for the mobile framework's provider change support: keeps listeners and calls each one.
package oracle.adfmf.java.beans;

import java.util.ArrayList;
import java.util.List;

public class ProviderChangeSupport {

    private final Object source;

    private final List<ProviderChangeListener> listeners = new ArrayList<>();

    public ProviderChangeSupport(Object source) {
        this.source = source;
    }

    public void addProviderChangeListener(ProviderChangeListener listener) {
        listeners.add(listener);
    }

    public void removeProviderChangeListener(ProviderChangeListener listener) {
        listeners.remove(listener);
    }

    public void fireProviderChange(ProviderChangeEvent event) {
        new ArrayList<>(listeners).forEach(listener -> listener.providerChange(event));
    }
}
