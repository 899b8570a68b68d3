// Stand-in for the mobile framework's XML element type, over a JDK DOM element.
package oracle.adfmf.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XmlAnyDefinition {

    /** The element; <code>null</code> for an empty definition. */
    private final Element element;

    public XmlAnyDefinition(Element element) {
        this.element = element;
    }

    public XmlAnyDefinition(XmlAnyDefinition definition) {
        this(definition == null ? null : definition.element);
    }

    /**
     * @return The attribute's value, or <code>null</code> when it is missing
     */
    public Object getAttributeValue(String name) {
        return (element != null && element.hasAttribute(name)) ? element.getAttribute(name) : null;
    }

    public String getAttributeStringValue(String name) {
        return (String) getAttributeValue(name);
    }

    public List<XmlAnyDefinition> getChildDefinitions(String name) {
        List<XmlAnyDefinition> children = new ArrayList<>();
        for (Node node = (element == null) ? null : element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getNodeName())) {
                children.add(new XmlAnyDefinition((Element) node));
            }
        }
        return children;
    }

    /**
     * @return The first child of that name, or <code>null</code>
     */
    public XmlAnyDefinition getChildDefinition(String name) {
        List<XmlAnyDefinition> children = getChildDefinitions(name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * @return The first child of that name whose attribute has the value, or <code>null</code>
     */
    public XmlAnyDefinition getChildDefinition(String name, String attribute, String value) {
        return getChildDefinitions(name).stream()
                .filter(child -> Objects.equals(value, child.getAttributeValue(attribute)))
                .findFirst().orElse(null);
    }
}
