package oracle.eclipse.tools.rest.runtime.client;

import java.util.List;
import java.util.Map;

/**
 * Sends REST requests, optionally through a named connection.
 */
public interface ClientContext {

    /**
     * Lets a caller replace the payload of a request before it is sent.
     */
    interface RequestInterceptor {

        /**
         * @param payloadType The payload type, <code>null</code> when the request takes no payload
         * @return The payload to send, or <code>null</code> to keep the given one
         */
        Object handlePayload(RequestObject request, List<InputObject> inputs, Class<?> payloadType, Object payload);
    }

    /**
     * Receives the context's log lines and can cancel a request.
     */
    interface Monitor {

        void log(String message);

        /**
         * Checked before a request is sent. Returning true makes the send fail with
         * ClientException.
         */
        boolean isCanceled();
    }

    /**
     * @return The modifiable properties that configure this context
     */
    Map<String, Object> getInitializationProperties();

    /**
     * Every failure surfaces as ClientException. inputs may be empty.
     */
    ResponseObject send(RequestObject request, InputObject... inputs) throws ClientException;

    /**
     * @return The end point of this context's connection
     */
    String getConnectionPath() throws ClientException;

    /**
     * Replaces any interceptor set earlier; only one is kept.
     */
    void setRequestInterceptor(RequestInterceptor requestInterceptor);

    /**
     * Replaces any monitor set earlier.
     */
    void setMonitor(Monitor monitor);

    /**
     * Ends the context's use of its connection resources.
     */
    void close() throws ClientException;
}
