/*
 * Checked exception for client context failures, built from either a message or an underlying
 * cause.
 */
package oracle.eclipse.tools.rest.runtime.client;

/**
 * Failure of a client context operation.
 */
public class ClientException extends Exception {

    private static final long serialVersionUID = 1L;

    public ClientException(String message) {
        super(message);
    }

    public ClientException(Throwable cause) {
        super(cause);
    }
}
