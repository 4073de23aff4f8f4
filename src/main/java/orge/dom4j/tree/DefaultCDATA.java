package orge.dom4j.tree;

import orge.dom4j.CDATA;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * The CDATA class of the office tree; HTML output writes its text as it is (script bodies).
 */
public class DefaultCDATA extends org.dom4j.tree.DefaultCDATA implements CDATA {

    private static final long serialVersionUID = 1L;

    public DefaultCDATA(String text) {
        super(text);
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
