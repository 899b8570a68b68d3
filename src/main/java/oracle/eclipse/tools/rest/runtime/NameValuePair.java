package oracle.eclipse.tools.rest.runtime;

/**
 * A name and its value, such as a request or response header.
 */
public final class NameValuePair {

    private final String name;

    private final String value;

    /**
     * Neither part is checked for null. equals is not overridden, so pairs compare by identity.
     */
    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
