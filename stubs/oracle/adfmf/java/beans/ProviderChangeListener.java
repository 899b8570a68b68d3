// Stand-in for the mobile framework's provider change listener.
package oracle.adfmf.java.beans;

public interface ProviderChangeListener {

    void providerChange(ProviderChangeEvent event);
}
