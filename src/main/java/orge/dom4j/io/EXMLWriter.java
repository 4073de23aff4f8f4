package orge.dom4j.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.dom4j.Element;

/**
 * The XML writer of the office exporters, which write large documents in pieces: the start tag
 * of an element, its children one at a time as they are finished, then its end tag.
 */
public class EXMLWriter extends XMLWriter {

    public EXMLWriter() {
        super();
    }

    public EXMLWriter(OutputStream out) throws UnsupportedEncodingException {
        super(out);
    }

    public EXMLWriter(OutputStream out, String encoding) throws UnsupportedEncodingException {
        super(out, createFormat(encoding));
    }

    public EXMLWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
        super(out, format);
    }

    private static OutputFormat createFormat(String encoding) {
        OutputFormat format = new OutputFormat();
        format.setEncoding(encoding);
        return format;
    }

    /** Writes the start tag of the element with its attributes and namespace declarations. */
    public void writeBeginElement(Element element) throws IOException {
        writeOpen(element);
    }

    /** Writes the end tag of the element. */
    public void writeEndElement(Element element) throws IOException {
        writeClose(element);
    }
}
