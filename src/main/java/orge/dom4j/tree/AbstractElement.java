/*
 * Adapts dom4j's default element to the office tree's Element interface. Most overrides call the
 * dom4j code and return this or a cast result, so chained calls and look-ups give this package's
 * types. The add methods for conditional blocks and style rules create IFElement and StyleRule
 * children and return the new child rather than this element, so content can be added inside it.
 * dispose walks the subtree depth-first through each child's own dispose.
 */
package orge.dom4j.tree;

import java.util.List;

import org.dom4j.QName;

import orge.dom4j.Attribute;
import orge.dom4j.Document;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * The element behaviour of the office tree on top of dom4j's element: navigation that returns
 * this package's types, the conditional blocks and style rules of the HTML export, per-node
 * escaping, case-insensitive attribute look-ups, and disposal.
 */
public abstract class AbstractElement extends org.dom4j.tree.DefaultElement implements Element {

    private static final long serialVersionUID = 1L;

    /**
     * False by default. XMLWriter reads it: an element with the flag set is written with indenting
     * and newlines turned off, and its plain attributes are written without escaping.
     */
    private boolean ignoreFormat;

    protected AbstractElement(String name) {
        // The name-only constructor builds its QName through this package's factory, with no
        // namespace.
        super(DocumentFactory.getInstance().createQName(name));
    }

    protected AbstractElement(QName qname) {
        super(qname);
    }

    protected AbstractElement(QName qname, int attributeCount) {
        super(qname, attributeCount);
    }

    protected AbstractElement(String name, org.dom4j.Namespace namespace) {
        super(DocumentFactory.getInstance().createQName(name, namespace));
    }

    /**
     * Every element of the tree makes its children through this package's factory, whatever
     * factory its name came from.
     */
    @Override
    public DocumentFactory getDocumentFactory() {
        return DocumentFactory.getInstance();
    }

    /**
     * The attribute list, made with room for size attributes when the element has none yet. The
     * HTML reader fills it directly.
     */
    @Override
    public List attributeList(int size) {
        return super.attributeList(size);
    }

    @Override
    public Element getParent() {
        // The cast assumes the parent is this package's Element; another dom4j element as parent
        // throws ClassCastException.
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

    @Override
    public Node node(int index) {
        return (Node) super.node(index);
    }

    /**
     * Adds a child element. A prefix that no namespace in scope declares (HTML output writes
     * "o:p" and the like without declarations) stays part of the plain name.
     */
    @Override
    public Element addElement(String name) {
        // For example, "o:p" with no "o" prefix declared in scope becomes a child named "o:p" made
        // by the factory, while "v:shape" with "v" declared goes to dom4j, which resolves the
        // namespace. The test is index > 0, so a name starting with a colon also goes to dom4j.
        int index = name.indexOf(':');
        if (index > 0 && getNamespaceForPrefix(name.substring(0, index)) == null) {
            Element node = getDocumentFactory().createElement(name);
            add(node);
            return node;
        }
        return (Element) super.addElement(name);
    }

    @Override
    public Element addElement(QName qname) {
        return (Element) super.addElement(qname);
    }

    @Override
    public Element addElement(String qualifiedName, String namespaceURI) {
        return (Element) super.addElement(qualifiedName, namespaceURI);
    }

    @Override
    public Element addAttribute(String name, String value) {
        super.addAttribute(name, value);
        return this;
    }

    @Override
    public Element addAttribute(QName qName, String value) {
        super.addAttribute(qName, value);
        return this;
    }

    @Override
    public Element addAttribute(String name, String value, boolean escape) {
        // Adds the attribute through dom4j, then looks it up by name to set the flag. Only this
        // package's Attribute type carries the flag; if no attribute of that name exists
        // afterwards, nothing is set.
        super.addAttribute(name, value);
        org.dom4j.Attribute attribute = super.attribute(name);
        if (attribute instanceof Attribute) {
            ((Attribute) attribute).setEscapeText(escape);
        }
        return this;
    }

    @Override
    public Element addText(String text) {
        super.addText(text);
        return this;
    }

    @Override
    public Element addText(String text, boolean escape) {
        // Escaped text takes the dom4j path. Unescaped text is built here as a DefaultText and
        // added directly; XMLWriter writes such text as it is.
        if (escape) {
            return addText(text);
        }
        add(new DefaultText(text, false));
        return this;
    }

    @Override
    public Element addCDATA(String cdata) {
        super.addCDATA(cdata);
        return this;
    }

    @Override
    public Element addComment(String comment) {
        super.addComment(comment);
        return this;
    }

    @Override
    public Element addNamespace(String prefix, String uri) {
        super.addNamespace(prefix, uri);
        return this;
    }

    @Override
    public Element addEntity(String name, String text) {
        super.addEntity(name, text);
        return this;
    }

    @Override
    public Element element(String name) {
        return (Element) super.element(name);
    }

    @Override
    public Element element(QName qName) {
        return (Element) super.element(qName);
    }

    @Override
    public Attribute attribute(int index) {
        return (Attribute) super.attribute(index);
    }

    @Override
    public Attribute attribute(String name) {
        return (Attribute) super.attribute(name);
    }

    @Override
    public Attribute attribute(QName qName) {
        return (Attribute) super.attribute(qName);
    }

    @Override
    public Element createCopy() {
        return (Element) super.createCopy();
    }

    @Override
    public String attributeValue(String name, boolean ignoreCase) {
        // A case-sensitive look-up is left to dom4j. Otherwise this is a linear scan over
        // getName(), ignoring case, that returns the first match, so "STYLE" finds "style". It
        // returns null when nothing matches.
        if (!ignoreCase) {
            return attributeValue(name);
        }
        for (int i = 0, size = attributeCount(); i < size; i++) {
            org.dom4j.Attribute attribute = super.attribute(i);
            if (name.equalsIgnoreCase(attribute.getName())) {
                return attribute.getValue();
            }
        }
        return null;
    }

    @Override
    public boolean removeAttribute(String name, boolean ignoreCase) {
        // Only the first match is removed, and the method returns at once, so the loop never goes
        // on over a list it has just changed. It returns false when nothing matches.
        for (int i = 0, size = attributeCount(); i < size; i++) {
            org.dom4j.Attribute attribute = super.attribute(i);
            String attributeName = attribute.getName();
            if (ignoreCase ? name.equalsIgnoreCase(attributeName) : name.equals(attributeName)) {
                return remove(attribute);
            }
        }
        return false;
    }

    @Override
    public Element addIFComment(String condition) {
        // Conditional comments are always of the BLOCK type with the comment flag set;
        // addIFElement takes the caller's type and clears the comment flag.
        Element element = new IFElement(condition, IFElement.BLOCK, true);
        add(element);
        return element;
    }

    @Override
    public Element addIFElement(String condition, short type) {
        Element element = new IFElement(condition, type, false);
        add(element);
        return element;
    }

    @Override
    public Element addSpeicalElement(String name, short type) {
        Element element = new StyleRule(name, type);
        add(element);
        return element;
    }

    @Override
    public void setIgnoreFormat(boolean ignore) {
        this.ignoreFormat = ignore;
    }

    @Override
    public boolean isIgnoreFormat() {
        return ignoreFormat;
    }

    @Override
    public List content(boolean live) {
        return live ? content() : contentList();
    }

    @Override
    public void removeAllChild() {
        clearContent();
    }

    /**
     * Disposes the children, then drops the content and the attributes.
     */
    @Override
    public void dispose() {
        // Each child disposes its own subtree first. Nodes that are not this package's Node are
        // skipped but are still dropped by clearContent.
        List<org.dom4j.Node> children = contentList();
        for (int i = 0, size = children.size(); i < size; i++) {
            org.dom4j.Node child = children.get(i);
            if (child instanceof Node) {
                ((Node) child).dispose();
            }
        }
        clearContent();
        // Clearing the list returned by attributeList() empties this element's attributes.
        attributeList().clear();
    }
}
