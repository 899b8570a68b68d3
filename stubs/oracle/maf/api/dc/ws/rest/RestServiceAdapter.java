// Stand-in for the mobile framework's REST service adapter API: only the members this project calls.
package oracle.maf.api.dc.ws.rest;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface RestServiceAdapter {

    void setConnectionName(String connectionName);

    String getConnectionEndPoint(String connectionName);

    void setRequestURI(String requestURI);

    void setRequestMethod(String requestMethod);

    void setRetryLimit(int retryLimit);

    void clearRequestProperties();

    void addRequestProperty(String name, String value);

    /**
     * Sends the request and returns the response body.
     */
    byte[] sendReceive(String payload) throws IOException;

    /**
     * Sends the request and returns the response body as text.
     */
    String send(String payload) throws IOException;

    int getResponseStatus();

    String getResponseContentType();

    Map<String, List<String>> getResponseHeaders();
}
