// Stand-in for the mobile framework's failed-invocation exception, carrying the HTTP status.
package oracle.adfmf.framework.exception;

public class AdfInvocationRuntimeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public AdfInvocationRuntimeException(int errorCode, String message) {
        super(errorCode + " " + message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
