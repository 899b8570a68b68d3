package oracle.eclipse.tools.rest.runtime.client;

import java.net.URI;
import java.util.List;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;

/**
 * The response to a request.
 */
public interface ResponseObject {

    URI getRequestURI();

    HTTPMethod getRequestMethod();

    int getStatusCode();

    String getStatusReason();

    String getMediaType();

    /**
     * @return The charset parameter of the media type, or <code>null</code>
     */
    String getCharset();

    /**
     * Each value of a repeated header is its own pair, so compare names without regard to case.
     */
    List<NameValuePair> getHeaders();

    /**
     * null when the response has no Location header. The value may be relative, e.g. "/api/there".
     */
    URI getLocation();

    /**
     * @return The entity as text, or <code>null</code>
     */
    String getEntity();

    /**
     * @return The entity as bytes, or <code>null</code>
     */
    byte[] getEntityBytes();
}
