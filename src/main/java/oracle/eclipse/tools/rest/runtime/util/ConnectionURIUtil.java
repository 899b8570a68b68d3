package oracle.eclipse.tools.rest.runtime.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConnectionURIUtil {

    /**
     * The name ends at the first '/', '?' or '#'. DOTALL lets the rest span line breaks.
     */
    private static final Pattern CONNECTION_URI = Pattern.compile("connection://([^/?#]*)(.*)", Pattern.DOTALL);

    private ConnectionURIUtil() {
    }

    /**
     * Splits a connection-style URI, "connection://NAME/path?query", into the connection name and
     * the rest of the URI.
     *
     * @return {NAME, "/path?query"}, or an empty array for any other URI
     */
    public static String[] parseConnectionURI(String uri) {
        Matcher matcher = CONNECTION_URI.matcher(uri);
        return matcher.matches() ? new String[] { matcher.group(1), matcher.group(2) } : new String[0];
    }
}
