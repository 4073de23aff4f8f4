package orge.dom4j.io;

/**
 * The reader the importers create for the XML parts of office files.
 */
public class ESAXReader extends SAXReader {

    public ESAXReader() {
        super();
    }

    public ESAXReader(boolean validating) {
        super(validating);
    }
}
