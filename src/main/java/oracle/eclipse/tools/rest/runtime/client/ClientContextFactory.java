package oracle.eclipse.tools.rest.runtime.client;

/**
 * Creates client contexts.
 */
public interface ClientContextFactory {

    /**
     * @return A client context without any connection assigned
     */
    ClientContext create();

    /**
     * @return A client context whose requests go to the named connection
     */
    ClientContext create(String connectionName);
}
