package orge.html.sax;

import orge.dom4j.Document;

/**
 * Processes an HTML document while it is read: parser is called once the head is read (or the
 * body starts), when the processor registers its element handlers on the document, and
 * endDocument when the whole document is read.
 */
public interface IProcessor {

    void parser(Document document);

    void endDocument(Document document);
}
