package orge.html;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLConfigurationException;
import org.apache.xerces.xni.parser.XMLDocumentFilter;
import org.cyberneko.html.HTMLEventInfo;
import org.cyberneko.html.filters.DefaultFilter;

import orge.html.ext.WXMLDocumentHandler;
import orge.html.sax.IProcessor;

/**
 * The HTML parser configuration of the office reader (NekoHTML's pipeline). It hands the document
 * handler, besides the document events, the text of each STYLE element, the end of the head for
 * its style sheet LINK, and the charset the document is read in. The tree keeps a table's rows
 * where the source has them: a TBODY that the source does not have is not added, so the
 * importers' paths (".../TABLE/TR") match. As a document fragment the input is read as XML: no
 * tags are balanced or added and attribute names keep their case (element names are upper case,
 * as the readers of the parts compare them: PRESENTATION, SLIDE, FILE).
 */
public class HTMLConfiguration extends org.cyberneko.html.HTMLConfiguration {

    public static final String DOCUMENT_FRAGMENT = "http://cyberneko.org/html/features/document-fragment";

    private static final String DEFAULT_ENCODING = "http://cyberneko.org/html/properties/default-encoding";

    private final List<IParserLister> listeners = new ArrayList<IParserLister>();

    private int fileType;

    /**
     * The processor the documents are read for; it registers its handlers on the document, so the
     * configuration itself takes nothing from it.
     */
    public HTMLConfiguration(IProcessor processor) {
        super();
        // prefixes are split by the scanner, which keeps the prefix as the element's uri
        setFeature(NAMESPACES, false);
        // marks the elements the tag balancer adds, so that an added TBODY can be left out
        setFeature(AUGMENTATIONS, true);
        setProperty(FILTERS, new XMLDocumentFilter[] { new HandlerFilter() });
    }

    @Override
    protected org.cyberneko.html.HTMLScanner createDocumentScanner() {
        return new HTMLScanner(this);
    }

    @Override
    public void setFeature(String featureId, boolean state) throws XMLConfigurationException {
        super.setFeature(featureId, state);
        if (DOCUMENT_FRAGMENT.equals(featureId)) {
            super.setFeature(BALANCE_TAGS, !state);
            super.setProperty(NAMES_ELEMS, "upper");
            super.setProperty(NAMES_ATTRS, state ? "no-change" : "lower");
        }
    }

    /**
     * Adds a listener to the parser's events. NekoHTML reads the start of a document again
     * itself when a META element changes the charset, without repeating events, so a document
     * is never restarted and no RESTART event is sent.
     */
    public void addIParserListener(IParserLister listener) {
        listeners.add(listener);
    }

    public void removeIParserListener(IParserLister listener) {
        listeners.remove(listener);
    }

    /**
     * The charset of the main file, used when the file names none itself; null keeps the
     * default.
     */
    public void setMainFileCharset(String charset) {
        if (charset != null && charset.length() > 0) {
            setProperty(DEFAULT_ENCODING, charset);
        }
    }

    /**
     * The kind of HTML the file holds, as HTMLParser.analyzeHTMLType gives it (15 plain, 16 Word,
     * 17 Excel, 18 PowerPoint).
     */
    public void setFileType(int type) {
        this.fileType = type;
    }

    public int getFileType() {
        return fileType;
    }

    /**
     * The last stage before the document handler: collects STYLE text, and reports the end of
     * the head and the charset.
     */
    private final class HandlerFilter extends DefaultFilter {

        private StringBuilder styleText;

        /** For each open TBODY, whether it was added by the tag balancer and left out. */
        private final ArrayDeque<Boolean> tbodies = new ArrayDeque<Boolean>();

        private WXMLDocumentHandler target() {
            XMLDocumentHandler handler = getDocumentHandler();
            return handler instanceof WXMLDocumentHandler ? (WXMLDocumentHandler) handler : null;
        }

        @Override
        public void startDocument(XMLLocator locator, String encoding, NamespaceContext context,
                Augmentations augs) throws XNIException {
            styleText = null;
            tbodies.clear();
            super.startDocument(locator, encoding, context, augs);
            WXMLDocumentHandler handler = target();
            if (handler != null && encoding != null) {
                handler.setHTMLEncoding(encoding);
            }
        }

        @Override
        public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
                throws XNIException {
            checkCharset(element, attributes);
            if ("TBODY".equalsIgnoreCase(element.rawname)) {
                boolean added = isSynthesized(augs);
                tbodies.push(added);
                if (added) {
                    return;
                }
            }
            super.startElement(element, attributes, augs);
            if ("STYLE".equalsIgnoreCase(element.rawname)) {
                styleText = new StringBuilder();
            }
        }

        @Override
        public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs)
                throws XNIException {
            checkCharset(element, attributes);
            super.emptyElement(element, attributes, augs);
        }

        @Override
        public void characters(XMLString text, Augmentations augs) throws XNIException {
            if (styleText != null) {
                styleText.append(text.ch, text.offset, text.length);
            }
            super.characters(text, augs);
        }

        @Override
        public void endElement(QName element, Augmentations augs) throws XNIException {
            WXMLDocumentHandler handler = target();
            if (handler != null) {
                if (styleText != null && "STYLE".equalsIgnoreCase(element.rawname)) {
                    String text = styleText.toString();
                    styleText = null;
                    handler.parseStyle(text);
                } else if ("HEAD".equalsIgnoreCase(element.rawname)) {
                    handler.processLinkNode();
                }
            }
            if ("TBODY".equalsIgnoreCase(element.rawname) && !tbodies.isEmpty() && tbodies.pop()) {
                return;
            }
            super.endElement(element, augs);
        }

        private boolean isSynthesized(Augmentations augs) {
            Object info = augs == null ? null : augs.getItem(AUGMENTATIONS);
            return info instanceof HTMLEventInfo && ((HTMLEventInfo) info).isSynthesized();
        }

        /** A META element's charset, from charset= or from a content-type's "charset=". */
        private void checkCharset(QName element, XMLAttributes attributes) {
            if (!"META".equalsIgnoreCase(element.rawname)) {
                return;
            }
            String charset = null;
            for (int i = 0, count = attributes.getLength(); i < count; i++) {
                String name = attributes.getQName(i).toLowerCase(Locale.ROOT);
                String value = attributes.getValue(i);
                if ("charset".equals(name)) {
                    charset = value;
                } else if ("content".equals(name) && value != null) {
                    int index = value.toLowerCase(Locale.ROOT).indexOf("charset=");
                    if (index >= 0) {
                        charset = value.substring(index + 8).trim();
                        int end = charset.indexOf(';');
                        if (end >= 0) {
                            charset = charset.substring(0, end).trim();
                        }
                    }
                }
            }
            WXMLDocumentHandler handler = target();
            if (charset != null && charset.length() > 0 && handler != null) {
                handler.setHTMLEncoding(charset);
            }
        }
    }
}
