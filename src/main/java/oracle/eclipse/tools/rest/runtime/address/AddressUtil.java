package oracle.eclipse.tools.rest.runtime.address;

import java.net.URI;

public final class AddressUtil {

    private AddressUtil() {
    }

    /**
     * Returns the scheme and authority of a URI, e.g. "http://host:8080" for
     * "http://host:8080/a/b?c".
     */
    public static String getSchemeAuthority(String uri) {
        URI parsed = URI.create(uri);
        return parsed.getScheme() + "://" + parsed.getRawAuthority();
    }
}
