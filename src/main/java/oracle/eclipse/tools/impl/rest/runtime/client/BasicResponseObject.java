/*
 * Mutable ResponseObject that a client fills in through setters after a request completes; the
 * getters return the stored values. The header list is fixed at construction and only grows,
 * either through putHeaders or through the live list getHeaders returns. The charset is not
 * stored; it is parsed from the media type on each call.
 */
package oracle.eclipse.tools.impl.rest.runtime.client;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.eclipse.tools.rest.runtime.NameValuePair;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;

/**
 * A response object filled in by its setters.
 */
public class BasicResponseObject implements ResponseObject {

    /**
     * The request this response answers, kept so a caller can match them up.
     */
    private URI requestURI;

    private HTTPMethod requestMethod;

    private int statusCode;

    private String statusReason;

    private String mediaType;

    /**
     * Final and returned directly, so callers and putHeaders add to this same list.
     */
    private final List<NameValuePair> headers = new ArrayList<>();

    private URI location;

    private String entity;

    private byte[] entityBytes;

    /**
     * Adds each header value as a header of its own; the status line (null key) is skipped.
     */
    public static void putHeaders(BasicResponseObject response, Map<String, List<String>> headers) {
        headers.forEach((name, values) -> {
            if (name != null) {
                // A name with several values, such as two Set-Cookie lines, yields one pair per
                // value, in the order the map and its lists give.
                values.forEach(value -> response.headers.add(new NameValuePair(name, value)));
            }
        });
    }

    @Override
    public URI getRequestURI() {
        return requestURI;
    }

    public void setRequestURI(URI requestURI) {
        this.requestURI = requestURI;
    }

    @Override
    public HTTPMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(HTTPMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    @Override
    public String getStatusReason() {
        return statusReason;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }

    @Override
    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    @Override
    public String getCharset() {
        if (mediaType != null) {
            // For "text/plain; charset=\"UTF-8\"" the segments are "text/plain", which has no '='
            // and is skipped, and "charset=\"UTF-8\"", which yields UTF-8 once quotes are removed.
            // The parameter name matches case-insensitively, and the first charset found wins.
            for (String parameter : mediaType.split(";")) {
                String[] pair = parameter.trim().split("=", 2);
                if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                    return pair[1].trim().replace("\"", "");
                }
            }
        }
        // Also reached when the media type is null or has no charset parameter.
        return null;
    }

    @Override
    public List<NameValuePair> getHeaders() {
        return headers;
    }

    @Override
    public URI getLocation() {
        return location;
    }

    public void setLocation(URI location) {
        this.location = location;
    }

    @Override
    public String getEntity() {
        return entity;
    }

    @Override
    public byte[] getEntityBytes() {
        // The stored array itself is returned, so changes to it are seen by every later caller.
        return entityBytes;
    }

    /**
     * Text and bytes are set together, so the caller keeps them consistent; either may be null.
     */
    public void setEntity(String entity, byte[] entityBytes) {
        this.entity = entity;
        this.entityBytes = entityBytes;
    }
}
