/*
 * A dom4j comment whose getParent and getDocument return this package's types, whose detach
 * returns the comment itself, and whose dispose unlinks it from its element.
 */
package orge.dom4j.tree;

import orge.dom4j.Comment;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * The comment class of the office tree.
 */
public class DefaultComment extends org.dom4j.tree.DefaultComment implements Comment {

    private static final long serialVersionUID = 1L;

    public DefaultComment(String text) {
        super(text);
    }

    @Override
    public Element getParent() {
        // The cast assumes the parent is this package's Element.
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
