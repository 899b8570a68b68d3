package oracle.eclipse.tools.rest.runtime.client;

/**
 * A value that makes up the body of a request.
 */
public class InputObject {

    private final Object value;

    /**
     * Any object may be given, null included. It is turned into text only when the body is built.
     */
    public InputObject(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
