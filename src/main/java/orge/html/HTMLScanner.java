package orge.html;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.NamespaceContext;
import org.apache.xerces.xni.QName;
import org.apache.xerces.xni.XMLAttributes;
import org.apache.xerces.xni.XMLDocumentHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.cyberneko.html.filters.DefaultFilter;

import orge.html.ext.WXMLDocumentHandler;

/**
 * The HTML scanner (NekoHTML's) with what the office reader adds before the tag balancer sees the
 * events: a prefixed name such as "O:P", "ST1:PLACE" or an attribute's "x:num" is split, the
 * local part becoming the local name and the prefix the uri, as the document handler expects; and
 * "name:value" lines before the first tag (the header of HTML from the clipboard) go to the
 * handler's addtionalInfo instead of becoming text.
 */
public class HTMLScanner extends org.cyberneko.html.HTMLScanner {

    /**
     * Strings of text runs shared by the documents read, by hash, so that the many repeats of
     * short runs are held once.
     */
    public static final Map<Integer, Object> STRING_POOL = Collections
            .synchronizedMap(new HashMap<Integer, Object>());

    private final org.cyberneko.html.HTMLConfiguration configuration;

    private final EarlyFilter earlyFilter = new EarlyFilter();

    public HTMLScanner(org.cyberneko.html.HTMLConfiguration configuration) {
        this.configuration = configuration;
    }

    /** The platform file name or path as a URI path ("C:\a" gives "/C:/a"). */
    public static String fixURI(String str) {
        return org.cyberneko.html.HTMLScanner.fixURI(str);
    }

    /**
     * The URL with each space, control and non-ASCII character percent-encoded as its UTF-8 bytes,
     * so that java.net.URL opens it; the characters that give the URL its form are kept.
     */
    public static String encodeURL(String url) {
        StringBuilder sb = new StringBuilder(url.length());
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c <= 0x20 || c >= 0x7F) {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xF, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /** The hash of the chars, the same as String.hashCode of the text they hold. */
    public static int hash(char[] chars, int offset, int length) {
        int hash = 0;
        for (int i = offset, end = offset + length; i < end; i++) {
            hash = 31 * hash + chars[i];
        }
        return hash;
    }

    /** Releases the shared strings, after a large document. */
    public static void dispose() {
        STRING_POOL.clear();
    }

    @Override
    public void setDocumentHandler(XMLDocumentHandler handler) {
        earlyFilter.setDocumentHandler(handler);
        super.setDocumentHandler(earlyFilter);
    }

    private final class EarlyFilter extends DefaultFilter {

        private final StringBuilder leadingText = new StringBuilder();

        private boolean seenElement;

        @Override
        public void startDocument(XMLLocator locator, String encoding, NamespaceContext context,
                Augmentations augs) throws XNIException {
            leadingText.setLength(0);
            seenElement = false;
            super.startDocument(locator, encoding, context, augs);
        }

        @Override
        public void characters(XMLString text, Augmentations augs) throws XNIException {
            if (seenElement) {
                super.characters(text, augs);
            } else {
                leadingText.append(text.ch, text.offset, text.length);
            }
        }

        @Override
        public void comment(XMLString text, Augmentations augs) throws XNIException {
            flushLeadingText();
            super.comment(text, augs);
        }

        @Override
        public void doctypeDecl(String root, String publicId, String systemId, Augmentations augs)
                throws XNIException {
            flushLeadingText();
            super.doctypeDecl(root, publicId, systemId, augs);
        }

        @Override
        public void startElement(QName element, XMLAttributes attributes, Augmentations augs)
                throws XNIException {
            flushLeadingText();
            seenElement = true;
            super.startElement(splitPrefix(element), splitPrefixes(attributes), augs);
        }

        @Override
        public void emptyElement(QName element, XMLAttributes attributes, Augmentations augs)
                throws XNIException {
            flushLeadingText();
            seenElement = true;
            super.emptyElement(splitPrefix(element), splitPrefixes(attributes), augs);
        }

        @Override
        public void endElement(QName element, Augmentations augs) throws XNIException {
            super.endElement(splitPrefix(element), augs);
        }

        @Override
        public void endDocument(Augmentations augs) throws XNIException {
            flushLeadingText();
            super.endDocument(augs);
        }

        private XMLAttributes splitPrefixes(XMLAttributes attributes) {
            QName name = new QName();
            for (int i = attributes.getLength(); --i >= 0;) {
                attributes.getName(i, name);
                attributes.setName(i, splitPrefix(name));
            }
            return attributes;
        }

        private QName splitPrefix(QName element) {
            String rawname = element.rawname;
            int index = rawname == null ? -1 : rawname.indexOf(':');
            if (index > 0 && element.prefix == null) {
                String prefix = rawname.substring(0, index);
                element.setValues(prefix, rawname.substring(index + 1), rawname, prefix);
            }
            return element;
        }

        /**
         * Text before the first tag whose lines all read "name:value" is header information;
         * any other text is passed on.
         */
        private void flushLeadingText() {
            if (leadingText.length() == 0) {
                return;
            }
            String text = leadingText.toString();
            leadingText.setLength(0);
            String[] lines = text.split("\r\n|\r|\n");
            boolean header = false;
            for (String line : lines) {
                String trimmed = line.trim();
                if (trimmed.length() == 0) {
                    continue;
                }
                if (trimmed.indexOf(':') <= 0 || trimmed.indexOf('<') >= 0) {
                    header = false;
                    break;
                }
                header = true;
            }
            XMLDocumentHandler handler = configuration.getDocumentHandler();
            if (header && handler instanceof WXMLDocumentHandler) {
                for (String line : lines) {
                    String trimmed = line.trim();
                    if (trimmed.length() > 0) {
                        ((WXMLDocumentHandler) handler).addtionalInfo(trimmed);
                    }
                }
            } else {
                char[] chars = text.toCharArray();
                super.characters(new XMLString(chars, 0, chars.length), null);
            }
        }
    }
}
