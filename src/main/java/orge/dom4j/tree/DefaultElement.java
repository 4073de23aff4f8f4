package orge.dom4j.tree;

import org.dom4j.QName;

/**
 * The element class of the office tree.
 */
public class DefaultElement extends AbstractElement {

    private static final long serialVersionUID = 1L;

    public DefaultElement(String name) {
        super(name);
    }

    public DefaultElement(QName qname) {
        super(qname);
    }

    public DefaultElement(QName qname, int attributeCount) {
        super(qname, attributeCount);
    }

    public DefaultElement(String name, org.dom4j.Namespace namespace) {
        super(name, namespace);
    }
}
