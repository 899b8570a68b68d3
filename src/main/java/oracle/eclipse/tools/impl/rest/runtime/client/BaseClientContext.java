/*
 * Common base for client contexts, implementing the public interface by delegating sending, path
 * lookup and closing to doSend, getConnectionPath(String) and doClose. It stores the connection
 * name, interceptor, monitor and a property map for subclasses to read. It also turns any
 * non-ClientException failure of a send or path lookup into a ClientException. Subclasses get two
 * helpers: a cancellation check against the monitor and a body builder for the inputs.
 */
package oracle.eclipse.tools.impl.rest.runtime.client;

import java.util.HashMap;
import java.util.Map;

import oracle.eclipse.tools.rest.runtime.client.ClientContext;
import oracle.eclipse.tools.rest.runtime.client.ClientException;
import oracle.eclipse.tools.rest.runtime.client.InputObject;
import oracle.eclipse.tools.rest.runtime.client.RequestObject;
import oracle.eclipse.tools.rest.runtime.client.ResponseObject;
import oracle.eclipse.tools.rest.runtime.restapi.HTTPMethod;

/**
 * Base of the client contexts: holds their settings and turns failures into ClientException.
 */
public abstract class BaseClientContext implements ClientContext {

    /**
     * The live map is returned to callers, not a copy, so properties they put here become this
     * context's settings.
     */
    private final Map<String, Object> initializationProperties = new HashMap<>();

    /**
     * Null when the context has no named connection; getConnectionPath() passes it on as it
     * stands.
     */
    private String connectionName;

    private RequestInterceptor requestInterceptor;

    private Monitor monitor;

    @Override
    public Map<String, Object> getInitializationProperties() {
        return initializationProperties;
    }

    public String getConnectionName() {
        return connectionName;
    }

    public void setConnectionName(String connectionName) {
        this.connectionName = connectionName;
    }

    public RequestInterceptor getRequestInterceptor() {
        return requestInterceptor;
    }

    @Override
    public void setRequestInterceptor(RequestInterceptor requestInterceptor) {
        this.requestInterceptor = requestInterceptor;
    }

    public Monitor getMonitor() {
        return monitor;
    }

    @Override
    public void setMonitor(Monitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public ResponseObject send(RequestObject request, InputObject... inputs) throws ClientException {
        try {
            // A ClientException from doSend is rethrown unchanged, and any other exception is
            // wrapped, so callers only ever see ClientException.
            return doSend(request, inputs);
        } catch (ClientException e) {
            throw e;
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    @Override
    public String getConnectionPath() throws ClientException {
        try {
            return getConnectionPath(getConnectionName());
        } catch (Exception e) {
            throw new ClientException(e);
        }
    }

    @Override
    public void close() throws ClientException {
        // Unlike send, failures here are not wrapped; doClose already declares ClientException
        // only.
        doClose();
    }

    /**
     * @throws ClientException When the monitor has cancelled the request
     */
    protected void checkMonitorCanceled() throws ClientException {
        // With no monitor set, a request can never be cancelled this way.
        if (monitor != null && monitor.isCanceled()) {
            throw new ClientException("Request canceled");
        }
    }

    /**
     * @return <code>null</code> for a GET request or no inputs, else the input values as text, in
     *         order
     */
    protected String computeBody(RequestObject request, InputObject[] inputs) {
        // HEAD, DELETE and the other methods still get a body when inputs are given; only GET is
        // excluded.
        if (request.getMethod() == HTTPMethod.GET || inputs == null || inputs.length == 0) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        for (InputObject input : inputs) {
            // Values are joined with no separator through their string form, so inputs "a" and 2
            // give "a2".
            body.append(input.getValue());
        }
        return body.toString();
    }

    protected abstract ResponseObject doSend(RequestObject request, InputObject[] inputs) throws Exception;

    protected abstract String getConnectionPath(String connectionName) throws Exception;

    protected abstract void doClose() throws ClientException;
}
