// Stand-in for the mobile framework's REST service adapter: real HTTP over HttpURLConnection, with
// connections read through Utility.
package oracle.adfmf.dc.ws.rest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.framework.internal.AdfmfJavaUtilitiesInternal;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.maf.api.dc.ws.rest.RestServiceAdapter;

public class RestServiceAdapterImpl implements RestServiceAdapter {

    private String connectionName;

    private String requestURI;

    private String requestMethod;

    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    private int retryLimit;

    private boolean redirect = true;

    private String credStoreKey;

    private boolean secureConnection;

    private int status;

    private String statusReason;

    private String contentType;

    private Map<String, List<String>> responseHeaders = Collections.emptyMap();

    private String location;

    public RestServiceAdapterImpl(String connectionName, String requestURI, String requestMethod) {
        this.connectionName = connectionName;
        this.requestURI = requestURI;
        this.requestMethod = requestMethod;
    }

    @Override
    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    /**
     * @return The url of the connection's RefAddresses/XmlRefAddr/Contents/urlconnection, or
     *         <code>null</code> when there is no such connection
     */
    @Override
    public String getConnectionEndPoint(String connectionName) {
        XmlAnyDefinition node = getConnectionRefAndSetSecurity(connectionName);
        for (String child : new String[] { "RefAddresses", "XmlRefAddr", "Contents", "urlconnection" }) {
            node = (node == null) ? null : node.getChildDefinition(child);
        }
        return (node == null) ? null : node.getAttributeStringValue("url");
    }

    protected XmlAnyDefinition getConnectionRefAndSetSecurity(String connectionName) {
        XmlAnyDefinition ref = Utility.getConnection(connectionName);
        if (ref != null) {
            String key = ref.getAttributeStringValue("adfCredentialStoreKey");
            setCredStoreKey(key);
            setSecureConnection(Utility.isNotEmpty(key));
        }
        return ref;
    }

    protected void setCredStoreKey(String credStoreKey) {
        this.credStoreKey = credStoreKey;
    }

    protected void setSecureConnection(boolean secureConnection) {
        this.secureConnection = secureConnection;
    }

    @Override
    public void setRequestURI(String requestURI) {
        this.requestURI = requestURI;
    }

    @Override
    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public void setRedirect(boolean redirect) {
        this.redirect = redirect;
    }

    @Override
    public void clearRequestProperties() {
        requestProperties.clear();
    }

    @Override
    public void addRequestProperty(String name, String value) {
        requestProperties.put(name, value);
    }

    /**
     * Applies the request properties to the connection.
     */
    protected void setCustomHeaders(HttpConnection connection, Object httpHeadersValue) throws IOException {
        for (Map.Entry<?, ?> header : ((Map<?, ?>) httpHeadersValue).entrySet()) {
            connection.setRequestProperty((String) header.getKey(), (String) header.getValue());
        }
    }

    /**
     * Sends the request to the connection's end point, retrying an I/O failure up to the retry
     * limit.
     *
     * @throws AdfInvocationRuntimeException For a status of 400 or more
     */
    @Override
    public byte[] sendReceive(String payload) throws IOException {
        String url = AdfmfJavaUtilitiesInternal
                .concatenateServerEndpointAndRequestURI(getConnectionEndPoint(connectionName), requestURI);
        for (int attempt = 0;; attempt++) {
            try {
                return exchange(url, payload);
            } catch (IOException e) {
                if (attempt >= retryLimit) {
                    throw e;
                }
            }
        }
    }

    private byte[] exchange(String url, String payload) throws IOException {
        status = 0;
        statusReason = null;
        contentType = null;
        responseHeaders = Collections.emptyMap();
        location = null;
        // Unlike the framework's adapter, which adds the login's authentication to requests on a
        // secured connection, this stub sends no credentials: credStoreKey and secureConnection
        // are only stored.
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        try {
            connection.setInstanceFollowRedirects(redirect);
            connection.setRequestMethod(requestMethod);
            setCustomHeaders(connection::setRequestProperty, requestProperties);
            if (payload != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(payload.getBytes(StandardCharsets.UTF_8));
                }
            }
            status = connection.getResponseCode();
            statusReason = connection.getResponseMessage();
            contentType = connection.getContentType();
            responseHeaders = connection.getHeaderFields();
            location = connection.getHeaderField("Location");
            if (status >= 400) {
                throw new AdfInvocationRuntimeException(status, statusReason);
            }
            try (InputStream in = connection.getInputStream()) {
                return in.readAllBytes();
            }
        } finally {
            connection.disconnect();
        }
    }

    @Override
    public String send(String payload) throws IOException {
        return Utility.bytesToString(sendReceive(payload));
    }

    @Override
    public int getResponseStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusReason() {
        return statusReason;
    }

    public void setStatusReason(String statusReason) {
        this.statusReason = statusReason;
    }

    @Override
    public String getResponseContentType() {
        return contentType;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getLocation() {
        return location;
    }
}
