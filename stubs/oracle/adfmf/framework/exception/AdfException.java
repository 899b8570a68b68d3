// Stand-in for the mobile framework's exception with a message bundle and key.
package oracle.adfmf.framework.exception;

public class AdfException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public AdfException(String severity, String bundleName, String key, Object[] params) {
        super(severity + " " + bundleName + " " + key);
    }
}
