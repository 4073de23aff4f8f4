package orge.dom4j;

/**
 * An XML namespace (prefix and URI) that the exporters declare on their root elements. Read
 * documents hold their namespace declarations as these nodes in the elements' content.
 */
public class Namespace extends org.dom4j.Namespace implements Node {

    private static final long serialVersionUID = 1L;

    public Namespace(String prefix, String uri) {
        super(prefix, uri);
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

    /**
     * A namespace holds only its two immutable strings and no cache entry, so there is nothing to
     * release; the exporters call this when they drop their namespace fields.
     */
    public void dispose() {
    }
}
