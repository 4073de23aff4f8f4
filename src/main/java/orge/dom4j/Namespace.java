package orge.dom4j;

/**
 * An XML namespace (prefix and URI) that the exporters declare on their root elements.
 */
public class Namespace extends org.dom4j.Namespace {

    private static final long serialVersionUID = 1L;

    public Namespace(String prefix, String uri) {
        super(prefix, uri);
    }

    /**
     * A namespace holds only its two immutable strings and no cache entry, so there is nothing to
     * release; the exporters call this when they drop their namespace fields.
     */
    public void dispose() {
    }
}
