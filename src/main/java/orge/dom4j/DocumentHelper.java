/*
 * Static shortcuts to the shared DocumentFactory, so every document and element made here has the
 * office tree's types and the factory's tolerant naming.
 */
package orge.dom4j;

/**
 * Creates the office tree's documents and elements through the shared DocumentFactory.
 */
public final class DocumentHelper {

    /**
     * Only the static methods are meant to be used.
     */
    private DocumentHelper() {
    }

    public static Document createDocument() {
        return DocumentFactory.getInstance().createDocument();
    }

    public static Document createDocument(org.dom4j.Element rootElement) {
        return DocumentFactory.getInstance().createDocument(rootElement);
    }

    public static Element createElement(org.dom4j.QName qname) {
        return DocumentFactory.getInstance().createElement(qname);
    }

    public static Element createElement(String name) {
        return DocumentFactory.getInstance().createElement(name);
    }
}
