package orge.dom4j;

import orge.dom4j.io.DispatchHandler;
import orge.html.css.WStyleSheet;

/**
 * A document of the office XML tree. A document read from HTML also carries its file name, the
 * header properties that preceded the markup, its style sheet and the handlers that process
 * elements as they are read.
 */
public interface Document extends Branch, org.dom4j.Document {

    @Override
    Element getRootElement();

    @Override
    Document addComment(String comment);

    @Override
    Document addProcessingInstruction(String target, String text);

    /** The HEAD element of an HTML document, or null. */
    Element getHead();

    /** The BODY element of an HTML document, or null. */
    Element getBody();

    String getFileName();

    void setFileName(String fileName);

    /** A header property, such as SourceURL, read before the markup; null when absent. */
    Object getProperty(String name);

    void addProperty(String name, String value);

    /** The style sheet that the document's STYLE and LINK elements fill. */
    WStyleSheet getWStyleSheet();

    DispatchHandler getDispatchHandler();

    void setDispatchHandler(DispatchHandler handler);

    /** Registers a handler for the elements at this path ("/HTML/BODY/TABLE/TR"). */
    void addHandler(String path, ElementHandler handler);

    void removeHandler(String path);

    /** True when comments read from the source are to be left out of the tree. */
    boolean isSkipComment();

    void setSkipComment(boolean skip);
}
