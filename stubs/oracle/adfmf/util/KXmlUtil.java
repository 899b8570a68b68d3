// Stand-in for the mobile framework's XML loader, parsing with the JDK.
package oracle.adfmf.util;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public final class KXmlUtil {

    private static final KXmlUtil INSTANCE = new KXmlUtil();

    public static KXmlUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Reads the stream, closing it, and returns its first element named rootName, or
     * <code>null</code> when it has none.
     */
    public <T> T loadFromXml(InputStream stream, Class<T> type, String rootName) {
        try (InputStream in = stream) {
            Element root = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
                    .getElementsByTagName(rootName).item(0);
            return (root == null) ? null : type.cast(new XmlAnyDefinition(root));
        } catch (IOException | ParserConfigurationException | SAXException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
