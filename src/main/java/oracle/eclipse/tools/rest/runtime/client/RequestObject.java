package oracle.eclipse.tools.rest.runtime.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;

/**
 * A request: its method, URI and headers.
 */
public class RequestObject {

    private final HTTPMethod method;

    private final URI uri;

    /**
     * Only the headers can change after construction; the method and the URI are fixed.
     */
    private final List<NameValuePair> headers = new ArrayList<>();

    /**
     * No null checks are made. The URI may be relative, e.g. "/items".
     */
    public RequestObject(HTTPMethod method, URI uri) {
        this.method = method;
        this.uri = uri;
    }

    public HTTPMethod getMethod() {
        return method;
    }

    public URI getURI() {
        return uri;
    }

    /**
     * @return The request headers; the list can be modified
     */
    public List<NameValuePair> getHeaders() {
        return headers;
    }
}
