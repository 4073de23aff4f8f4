/*
 * Makes every node of the office tree as this package's Default* classes, so callers get this
 * package's interfaces back instead of dom4j's plain nodes. Element and attribute names made from
 * strings go through a QName cache whose methods first try dom4j's own QName creation and, only
 * when dom4j rejects the name, keep it as given in a RawQName. The shared instance is what
 * DocumentHelper and SAXReader build with.
 */
package orge.dom4j;

import orge.dom4j.tree.DefaultAttribute;
import orge.dom4j.tree.DefaultCDATA;
import orge.dom4j.tree.DefaultComment;
import orge.dom4j.tree.DefaultDocument;
import orge.dom4j.tree.DefaultElement;
import orge.dom4j.tree.DefaultText;
import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.RawQName;

import org.dom4j.tree.QNameCache;

/**
 * Makes the nodes of the office tree. Names that XML forbids but HTML output and HTML input use
 * (an empty name, a style selector such as "@page Section1") are kept as given.
 */
public class DocumentFactory extends org.dom4j.DocumentFactory {

    private static final long serialVersionUID = 1L;

    /**
     * One shared factory; DocumentHelper and both SAXReader constructors make their nodes through
     * it.
     */
    private static final DocumentFactory INSTANCE = new DocumentFactory();

    public static DocumentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Document createDocument() {
        // The document is linked to this factory before it is returned, so anything that asks the
        // document for its factory gets this one.
        DefaultDocument document = new DefaultDocument();
        document.setDocumentFactory(this);
        return document;
    }

    @Override
    public Document createDocument(String encoding) {
        // Built on the no-argument form, so the factory link is in place before the encoding is
        // set.
        Document document = createDocument();
        document.setXMLEncoding(encoding);
        return document;
    }

    @Override
    public Document createDocument(org.dom4j.Element rootElement) {
        // Created first and given its root afterwards, by the same path as the other forms.
        Document document = createDocument();
        document.setRootElement(rootElement);
        return document;
    }

    @Override
    public Element createElement(org.dom4j.QName qname) {
        return new DefaultElement(qname);
    }

    @Override
    public Element createElement(String name) {
        // The name goes through createQName and so through the cache below: a name such as "@page
        // Section1" yields an element with a RawQName rather than an exception.
        return createElement(createQName(name));
    }

    @Override
    public Element createElement(String qualifiedName, String namespaceURI) {
        return createElement(createQName(qualifiedName, namespaceURI));
    }

    @Override
    public Attribute createAttribute(org.dom4j.Element owner, org.dom4j.QName qname, String value) {
        return new DefaultAttribute(qname, value);
    }

    @Override
    public Attribute createAttribute(org.dom4j.Element owner, String name, String value) {
        return createAttribute(owner, createQName(name), value);
    }

    @Override
    public CDATA createCDATA(String text) {
        return new DefaultCDATA(text);
    }

    @Override
    public Comment createComment(String text) {
        return new DefaultComment(text);
    }

    @Override
    public Text createText(String text) {
        if (text == null) {
            // Null is refused here instead of becoming a text node with no content.
            throw new IllegalArgumentException("Adding text to an XML document must not be null");
        }
        return new DefaultText(text);
    }

    @Override
    public Namespace createNamespace(String prefix, String uri) {
        return new Namespace(prefix, uri);
    }

    /**
     * A conditional comment block; see Element.addIFComment and addIFElement for the types.
     */
    public Element createIFComment(String condition, short type) {
        return new IFElement(condition, type, true);
    }

    @Override
    protected QNameCache createQNameCache() {
        // Each of the three overrides tries dom4j's normal creation first; only an
        // IllegalArgumentException, thrown for a name XML does not allow, sends the name unchanged
        // into a RawQName with whatever namespace and qualified name were given.
        return new QNameCache(this) {
            @Override
            protected org.dom4j.QName createQName(String name) {
                try {
                    return super.createQName(name);
                } catch (IllegalArgumentException e) {
                    // Only a bare name is known here, so the namespace and the qualified name are
                    // null.
                    return new RawQName(name, null, null);
                }
            }

            @Override
            protected org.dom4j.QName createQName(String name, org.dom4j.Namespace namespace) {
                try {
                    return super.createQName(name, namespace);
                } catch (IllegalArgumentException e) {
                    return new RawQName(name, namespace, null);
                }
            }

            @Override
            protected org.dom4j.QName createQName(String name, org.dom4j.Namespace namespace,
                    String qualifiedName) {
                try {
                    return super.createQName(name, namespace, qualifiedName);
                } catch (IllegalArgumentException e) {
                    return new RawQName(name, namespace, qualifiedName);
                }
            }
        };
    }
}
