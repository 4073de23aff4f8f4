/*
 * Adds an escape flag to dom4j's attribute. getParent and getDocument cast their results to this
 * package's types, detach returns the attribute itself, and dispose unlinks it from its element.
 */
package orge.dom4j.tree;

import org.dom4j.QName;

import orge.dom4j.Attribute;
import orge.dom4j.Document;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * The attribute class of the office tree; its value is escaped on output unless that is turned
 * off.
 */
public class DefaultAttribute extends org.dom4j.tree.DefaultAttribute implements Attribute {

    private static final long serialVersionUID = 1L;

    /**
     * True by default. AbstractElement.addAttribute with escape false clears it, and XMLWriter
     * then writes the value between quotes without escaping.
     */
    private boolean escapeText = true;

    public DefaultAttribute(String name, String value) {
        // The name-only constructor builds its QName through this package's factory, with no
        // namespace.
        super(DocumentFactory.getInstance().createQName(name), value);
    }

    public DefaultAttribute(QName qname, String value) {
        super(qname, value);
    }

    public DefaultAttribute(org.dom4j.Element parent, QName qname, String value) {
        super(parent, qname, value);
    }

    @Override
    public void setEscapeText(boolean escape) {
        this.escapeText = escape;
    }

    @Override
    public boolean isEscapeText() {
        return escapeText;
    }

    @Override
    public Element getParent() {
        return (Element) super.getParent();
    }

    @Override
    public Document getDocument() {
        return (Document) super.getDocument();
    }

    @Override
    public Node detach() {
        super.detach();
        return this;
    }

    /** Drops the link to the owning element. */
    @Override
    public void dispose() {
        setParent(null);
    }
}
