// Stand-in for the mobile framework's property change listener.
package oracle.adfmf.java.beans;

public interface PropertyChangeListener {

    void propertyChange(PropertyChangeEvent event);
}
