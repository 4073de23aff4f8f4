package orge.dom4j.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Writes the office tree as HTML: no XML declaration, void elements (BR, IMG, META, ...) without
 * an end tag, other empty elements with one, and the text of SCRIPT and STYLE elements and CDATA
 * sections as it is.
 */
public class HTMLWriter extends XMLWriter {

    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("AREA",
            "BASE", "BASEFONT", "BR", "COL", "FRAME", "HR", "IMG", "INPUT", "ISINDEX", "LINK",
            "META", "PARAM", "WBR"));

    private static final Set<String> RAW_TEXT_ELEMENTS = new HashSet<String>(
            Arrays.asList("SCRIPT", "STYLE"));

    /** Depth of SCRIPT and STYLE elements around the node being written. */
    private int rawTextDepth;

    public HTMLWriter(OutputStream out) throws UnsupportedEncodingException {
        super(out, createDefaultFormat());
    }

    public HTMLWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
        super(out, format);
    }

    public HTMLWriter(Writer writer) {
        super(writer, createDefaultFormat());
    }

    public HTMLWriter(Writer writer, OutputFormat format) {
        super(writer, format);
    }

    private static OutputFormat createDefaultFormat() {
        OutputFormat format = new OutputFormat("  ", true);
        format.setTrimText(false);
        return format;
    }

    @Override
    protected void writeDeclaration() throws IOException {
    }

    @Override
    protected void writeElement(org.dom4j.Element element) throws IOException {
        boolean rawText = RAW_TEXT_ELEMENTS.contains(element.getName().toUpperCase(Locale.ROOT));
        if (rawText) {
            rawTextDepth++;
        }
        try {
            super.writeElement(element);
        } finally {
            if (rawText) {
                rawTextDepth--;
            }
        }
    }

    @Override
    protected void writeEmptyElementClose(String qualifiedName) throws IOException {
        writer.write('>');
        if (!VOID_ELEMENTS.contains(qualifiedName.toUpperCase(Locale.ROOT))) {
            writer.write("</");
            writer.write(qualifiedName);
            writer.write('>');
        }
    }

    @Override
    protected void writeNodeText(org.dom4j.Node node) throws IOException {
        if (rawTextDepth > 0) {
            writeRaw(node.getText());
        } else {
            super.writeNodeText(node);
        }
    }

    @Override
    protected void writeString(String text) throws IOException {
        if (rawTextDepth > 0) {
            writeRaw(text);
        } else {
            super.writeString(text);
        }
    }

    @Override
    protected void writeCDATA(String text) throws IOException {
        writeRaw(text);
    }

    /**
     * Flushes and closes the output; the writer is not used afterwards.
     */
    public void dispose() throws IOException {
        flush();
        close();
    }
}
