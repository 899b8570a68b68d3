// Stand-in for the mobile framework's HTTP connection type: only the member this project calls.
package javax.microedition.io;

import java.io.IOException;

/**
 * Unlike the MIDP interface, this one extends no Connection type and has a single method, so a
 * method reference can stand for it.
 */
public interface HttpConnection {

    void setRequestProperty(String key, String value) throws IOException;
}
