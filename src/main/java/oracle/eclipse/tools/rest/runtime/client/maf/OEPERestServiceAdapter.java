/*
 * Extends the MAF REST adapter for the REST client with four behaviours: a fixed endpoint
 * override, connection definitions loaded from a supplied stream, invocation errors turned into
 * status values, and a Bearer token. Connection XML is parsed lazily on the first getConnections
 * call and cached until the supplier is replaced or dispose runs. Without a supplier, lookups go
 * to the framework's own connections. sendReceive turns off the JVM-wide redirect-following flag
 * for the call and restores it afterwards. When an access token is set, setCustomHeaders adds it
 * after the framework's headers.
 */
package oracle.eclipse.tools.rest.runtime.client.maf;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.function.Supplier;
import java.util.logging.Level;

import javax.microedition.io.HttpConnection;

import oracle.adfmf.dc.ws.rest.RestServiceAdapterImpl;
import oracle.adfmf.framework.exception.AdfException;
import oracle.adfmf.framework.exception.AdfInvocationRuntimeException;
import oracle.adfmf.util.KXmlUtil;
import oracle.adfmf.util.Utility;
import oracle.adfmf.util.XmlAnyDefinition;
import oracle.eclipse.tools.impl.rest.runtime.client.BasicResponseObject;

/**
 * Custom REST Service Adapter used by the MAF REST client.
 */
final class OEPERestServiceAdapter extends RestServiceAdapterImpl {

    private String forcedEndPoint;

    private Supplier<? extends InputStream> connectionsSupplier;

    /**
     * Parsed "References" document from connectionsSupplier. It is null until first use and is
     * reset whenever the supplier changes or dispose is called.
     */
    private XmlAnyDefinition connections;

    private String access_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    /**
     * Constructor that initializes RestServiceAdapter for REST Invocation with redirects disabled.
     */
    public OEPERestServiceAdapter() {
        super("", "", "");
        // Redirects are off on the adapter; sendReceive also turns off the JVM-wide
        // HttpURLConnection default.
        setRedirect(false);
    }

    public void dispose() {
        connectionsSupplier = null;
        connections = null;
    }

    public void setForcedEndPoint(String forcedEndPoint) {
        this.forcedEndPoint = forcedEndPoint;
    }

    public String getForcedEndPoint() {
        return forcedEndPoint;
    }

    public void setConnectionsSupplier(Supplier<? extends InputStream> connectionsSupplier) {
        // Dropping the cache makes the next getConnections re-read from the new supplier instead
        // of returning the old document.
        this.connections = null;
        this.connectionsSupplier = connectionsSupplier;
    }

    public Supplier<? extends InputStream> getConnectionsSupplier() {
        return connectionsSupplier;
    }

    @Override
    public String getConnectionEndPoint(String connName) {
        // A non-null forced endpoint wins for every connection name; otherwise the framework
        // resolves the name.
        return getForcedEndPoint() != null ? getForcedEndPoint() : super.getConnectionEndPoint(connName);
    }

    protected XmlAnyDefinition getConnection(String connection) {
        // Picks the Reference child whose name attribute matches the connection.
        return getConnections().getChildDefinition("Reference", "name", connection);
    }

    protected XmlAnyDefinition getConnections() {
        Supplier<? extends InputStream> supplier = getConnectionsSupplier();
        if (supplier != null) {
            if (connections == null) {
                // silence framework logging while loading
                Level level = Utility.FrameworkLogger.getLevel();
                // Logging is switched off during parsing. The finally block restores the saved
                // level even when loading throws.
                Utility.FrameworkLogger.setLevel(Level.OFF);

                try (InputStream stream = supplier.get()) {
                    connections = (XmlAnyDefinition) KXmlUtil.getInstance().loadFromXml(stream,
                            XmlAnyDefinition.class, "References");
                } catch (IOException e) {
                    // IOException from reading or closing the stream is rethrown unchecked, and
                    // connections stays null so a later call retries the load.
                    throw new UncheckedIOException(e);
                } finally {
                    Utility.FrameworkLogger.setLevel(level);
                }

            }

            return connections;
        } else {
            // Without a supplier, the framework's connections are returned on every call and are
            // not cached here.
            return Utility.getConnections();
        }
    }

    @Override
    public synchronized byte[] sendReceive(String payload) throws IOException {
        // getFollowRedirects is a JVM-wide static setting, so the previous value is saved and
        // restored in finally to limit the change to this call.
        boolean followRedirects = HttpURLConnection.getFollowRedirects();
        try {
            HttpURLConnection.setFollowRedirects(false);
            return super.sendReceive(payload);
        } catch (AdfInvocationRuntimeException e) {
            // An invocation error becomes the adapter's status code and a null body, so callers
            // must check the status instead of catching.
            setStatus(e.getErrorCode());
            return null;
        } catch (Exception e) {
            // Only a message equal to "connection refused", ignoring case, is mapped to status 400
            // "Bad Request" with a null body. Every other exception propagates.
            if ("connection refused".equalsIgnoreCase(e.getMessage())) {
                setStatus(HttpURLConnection.HTTP_BAD_REQUEST);
                setStatusReason("Bad Request");
                return null;
            }

            throw e;
        } finally {
            HttpURLConnection.setFollowRedirects(followRedirects);
        }

    }

    public void populateResponseObject(BasicResponseObject responseObject) {

        // URI.create throws IllegalArgumentException when the Location value is not a valid URI.
        // The status reason is copied whether or not a location exists.
        if (getLocation() != null) {
            responseObject.setLocation(URI.create(getLocation()));
        }

        responseObject.setStatusReason(getStatusReason());
    }

    protected XmlAnyDefinition getConnectionRefAndSetSecurity(String connection) {

        XmlAnyDefinition ref = getConnection(connection);
        if (ref != null) {
            // update credential store key and security related variables
            try {
                String credStoreKey;
                setCredStoreKey(null);
                setSecureConnection(false);
                credStoreKey = (String) ref.getAttributeValue("adfCredentialStoreKey");
                if (Utility.isNotEmpty(credStoreKey)) {
                    setCredStoreKey(null);
                    setSecureConnection(false);
                }
            } catch (Exception e) {
                // Any exception while reading the credential store key is replaced by an
                // AdfException with code ADF-MF-11069.
                throw new AdfException("ERROR", "oracle.eclipse.tools.rest.runtime.client.maf", "ADF-MF-11069", null);
            }
        }

        return ref;
    }

    @Override
    protected void setCustomHeaders(HttpConnection connection, Object httpHeadersValue) throws IOException {
        super.setCustomHeaders(connection, httpHeadersValue);
        
        // Applied after the framework's custom headers, so the Bearer token is the last
        // Authorization value set on the connection.
        if (access_token != null) {
            connection.setRequestProperty("Authorization", new StringBuilder("Bearer ").append(access_token).toString());
        }
    }
}
