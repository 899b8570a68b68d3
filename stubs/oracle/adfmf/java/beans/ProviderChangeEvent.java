// Stand-in for the mobile framework's provider change event.
package oracle.adfmf.java.beans;

import java.util.EventObject;

public class ProviderChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public ProviderChangeEvent(Object source) {
        super(source);
    }
}
