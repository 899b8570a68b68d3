// Stand-in for the mobile framework's internal utilities: joining an end point and a request URI.
package oracle.adfmf.framework.internal;

public class AdfmfJavaUtilitiesInternal {

    /**
     * Joins the two with one "/" between; a null or empty end point gives the request URI, an
     * empty request URI the end point.
     */
    public static String concatenateServerEndpointAndRequestURI(String endPoint, String requestURI) {
        if (endPoint == null || endPoint.isEmpty()) {
            return requestURI;
        }
        if (requestURI == null || requestURI.isEmpty()) {
            return endPoint;
        }
        return endPoint.replaceAll("/+$", "") + "/" + requestURI.replaceAll("^/+", "");
    }
}
