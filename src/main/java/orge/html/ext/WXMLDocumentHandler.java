package orge.html.ext;

import org.apache.xerces.xni.XMLDocumentHandler;

/**
 * The document handler of the HTML reader: besides the document events it receives the style
 * sheets, links, charset and header lines the scanner finds.
 */
public interface WXMLDocumentHandler extends XMLDocumentHandler {

    /** The text of a STYLE element, once the element is complete. */
    void parseStyle(String data);

    /** Called when the HEAD element is complete, so that its LINK to a style sheet is followed. */
    void processLinkNode();

    /** The charset the document is read in, and again when a META element names another. */
    void setHTMLEncoding(String encoding);

    /**
     * A "name:value" line that precedes the markup, such as "SourceURL:http://..." in HTML taken
     * from the clipboard.
     */
    void addtionalInfo(String addtionalInfo);
}
