package oracle.eclipse.tools.rest.runtime.restapi;

/**
 * The HTTP methods a request can use.
 */
public enum HTTPMethod {
    /**
     * The names match the HTTP method tokens, so valueOf accepts an upper-cased token. Any other
     * token fails.
     */
    GET, POST, PUT, DELETE, HEAD
}
