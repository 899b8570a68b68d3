// Stand-in for the mobile framework's utilities. Its connections come from the XML file named by the
// system property adfmf.connections, which keeps secrets plain: unobfuscate returns its input.
package oracle.adfmf.util;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.util.logging.Logger;

import org.w3c.dom.Element;

public class Utility {

    public static final Logger FrameworkLogger = Logger.getLogger("oracle.adfmf.framework");

    /**
     * @return The application's connections; none when adfmf.connections is not set
     */
    public static XmlAnyDefinition getConnections() {
        String file = System.getProperty("adfmf.connections");
        if (file == null) {
            return new XmlAnyDefinition((Element) null);
        }
        try {
            return KXmlUtil.getInstance().loadFromXml(new FileInputStream(file), XmlAnyDefinition.class, "References");
        } catch (FileNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static XmlAnyDefinition getConnection(String name) {
        return getConnections().getChildDefinition("Reference", "name", name);
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static String bytesToString(byte[] bytes) {
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static char[] unobfuscate(char[] value) {
        return value;
    }
}
