package orge.dom4j.io;

import java.io.StringReader;

import org.xml.sax.InputSource;

/**
 * The reader the importers create for the XML parts of office files; external entities resolve to nothing.
 */
public class ESAXReader extends SAXReader {

    public ESAXReader() {
        super();
        setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    }

    public ESAXReader(boolean validating) {
        super(validating);
        setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    }
}
