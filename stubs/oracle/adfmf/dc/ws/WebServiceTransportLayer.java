// Stand-in for the mobile framework's web service transport: the status reason phrases only.
package oracle.adfmf.dc.ws;

import org.apache.http.impl.EnglishReasonPhraseCatalog;

public class WebServiceTransportLayer {

    /**
     * @return The standard reason phrase of an HTTP status code, or <code>null</code>
     */
    public static String getCustomHttpStatusMessage(int code) {
        return EnglishReasonPhraseCatalog.INSTANCE.getReason(code, null);
    }
}
