/*
 * Adapts dom4j's default document to the office tree's interfaces. Most overrides call the dom4j
 * code and then cast the result or return this, so callers get this package's Element, Node and
 * Document types and can chain calls. The property map, style sheet and dispatch handler are
 * created on first request, so a document that never uses them holds none. dispose clears all
 * three along with the content, and a later getter call creates fresh ones.
 */
package orge.dom4j.tree;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import orge.dom4j.Document;
import orge.dom4j.DocumentFactory;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.Node;
import orge.dom4j.io.DispatchHandler;
import orge.html.css.WStyleSheet;

/**
 * The document behaviour of the office tree on top of dom4j's document: the file it was read
 * from, the header properties found before the markup, the style sheet its STYLE and LINK
 * elements fill, and the handlers that process elements while it is read.
 */
public abstract class AbstractDocument extends org.dom4j.tree.DefaultDocument implements Document {

    private static final long serialVersionUID = 1L;

    /**
     * Null until setFileName is called; nothing else in this class reads or changes it.
     */
    private String fileName;

    /**
     * Null until the first addProperty, so a fresh document answers getProperty with null without
     * making a map; adding the same name twice keeps the later value.
     */
    private Map<String, String> properties;

    private WStyleSheet styleSheet;

    /**
     * Null until getDispatchHandler or setDispatchHandler; after setDispatchHandler(null), the
     * next get creates a new handler.
     */
    private DispatchHandler dispatchHandler;

    /**
     * False by default; it is only stored here.
     */
    private boolean skipComment;

    @Override
    public DocumentFactory getDocumentFactory() {
        // A dom4j factory of another type is never returned; the package's shared instance
        // replaces it, so the result is always this package's DocumentFactory.
        org.dom4j.DocumentFactory factory = super.getDocumentFactory();
        return factory instanceof DocumentFactory ? (DocumentFactory) factory
                : DocumentFactory.getInstance();
    }

    @Override
    public Element getRootElement() {
        // The cast assumes the root came from this package's factory; a root of another dom4j
        // element type throws ClassCastException.
        return (Element) super.getRootElement();
    }

    @Override
    public Element getParent() {
        return null;
    }

    @Override
    public Document getDocument() {
        return this;
    }

    @Override
    public Node detach() {
        // A document cannot be detached, so this does nothing except return the document.
        return this;
    }

    @Override
    public Node node(int index) {
        return (Node) super.node(index);
    }

    @Override
    public Element addElement(String name) {
        return (Element) super.addElement(name);
    }

    @Override
    public Element addElement(org.dom4j.QName qname) {
        return (Element) super.addElement(qname);
    }

    @Override
    public Element addElement(String qualifiedName, String namespaceURI) {
        return (Element) super.addElement(qualifiedName, namespaceURI);
    }

    @Override
    public Document addComment(String comment) {
        // Returns this rather than dom4j's result so chained calls keep this package's Document
        // type.
        super.addComment(comment);
        return this;
    }

    @Override
    public Document addProcessingInstruction(String target, String text) {
        super.addProcessingInstruction(target, text);
        return this;
    }

    @Override
    public Element getHead() {
        return htmlChild("HEAD");
    }

    @Override
    public Element getBody() {
        return htmlChild("BODY");
    }

    private Element htmlChild(String name) {
        Element root = getRootElement();
        // With no root, or a root not named HTML in any letter case, there is no head or body and
        // the result is null.
        if (root == null || !"HTML".equalsIgnoreCase(root.getName())) {
            return null;
        }
        // Only direct children of the root are searched, and the first case-insensitive match
        // wins, so a root "html" with a child "Body" answers getBody. A BODY nested deeper is not
        // found.
        for (int i = 0, size = root.nodeCount(); i < size; i++) {
            org.dom4j.Node node = root.node(i);
            if (node instanceof Element && name.equalsIgnoreCase(node.getName())) {
                return (Element) node;
            }
        }
        return null;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Object getProperty(String name) {
        // Null both before any property is added and when the name is absent.
        return properties == null ? null : properties.get(name);
    }

    @Override
    public void addProperty(String name, String value) {
        if (properties == null) {
            properties = new HashMap<String, String>();
        }
        properties.put(name, value);
    }

    @Override
    public WStyleSheet getWStyleSheet() {
        // Kept once made, so every caller that fills it while the document is read shares one
        // object.
        if (styleSheet == null) {
            styleSheet = new WStyleSheet();
        }
        return styleSheet;
    }

    @Override
    public DispatchHandler getDispatchHandler() {
        if (dispatchHandler == null) {
            dispatchHandler = new DispatchHandler();
        }
        return dispatchHandler;
    }

    @Override
    public void setDispatchHandler(DispatchHandler handler) {
        this.dispatchHandler = handler;
    }

    @Override
    public void addHandler(String path, ElementHandler handler) {
        // Goes through getDispatchHandler, so the first addHandler creates the dispatcher.
        // removeHandler does the same and creates one even when there is nothing to remove.
        getDispatchHandler().addHandler(path, handler);
    }

    @Override
    public void removeHandler(String path) {
        getDispatchHandler().removeHandler(path);
    }

    @Override
    public boolean isSkipComment() {
        return skipComment;
    }

    @Override
    public void setSkipComment(boolean skip) {
        this.skipComment = skip;
    }

    /**
     * A document holds no text itself; the text goes to the root element.
     */
    @Override
    public Document addText(String text) {
        // For example, addText("x") on a document whose root is BODY adds "x" to BODY.
        Element root = getRootElement();
        if (root == null) {
            throw new org.dom4j.IllegalAddException("A document without root element cannot hold text");
        }
        root.addText(text);
        return this;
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
     * Disposes the tree and drops the handlers, style sheet and properties.
     */
    @Override
    public void dispose() {
        // The root's subtree is disposed before the content list is cleared; the local variable
        // keeps the root reachable for that call.
        Element root = getRootElement();
        if (root != null) {
            root.dispose();
        }
        clearContent();
        if (dispatchHandler != null) {
            // reset is called before the field is cleared, so a caller that still holds this
            // handler, such as one passed to setDispatchHandler, sees it reset.
            dispatchHandler.reset();
            dispatchHandler = null;
        }
        // After dispose, getWStyleSheet and getDispatchHandler return new objects, not null.
        styleSheet = null;
        properties = null;
    }
}
