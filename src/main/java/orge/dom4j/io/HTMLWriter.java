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
 * sections as it is. Spaces of escaped text are written as &amp;nbsp;, spaces of unescaped text as
 * they are.
 */
public class HTMLWriter extends XMLWriter {

    private static final Set<String> VOID_ELEMENTS = new HashSet<String>(Arrays.asList("AREA",
            "BASE", "BASEFONT", "BR", "COL", "FRAME", "HR", "IMG", "INPUT", "ISINDEX", "LINK",
            "META", "PARAM", "WBR"));

    /** Elements that sit in a line of text: white space beside them shows as a space. */
    private static final Set<String> INLINE_ELEMENTS = new HashSet<String>(Arrays.asList("A",
            "B", "BIG", "BR", "FONT", "I", "IMG", "S", "SMALL", "SPAN", "STRIKE", "SUB", "SUP", "U"));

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

    /** Text or elements of a line of text: written as they are. */
    @Override
    protected boolean isMixed(org.dom4j.Element element) {
        for (int i = 0, size = element.nodeCount(); i < size; i++) {
            org.dom4j.Node node = element.node(i);
            if (node.getNodeType() == org.dom4j.Node.ELEMENT_NODE
                    && INLINE_ELEMENTS.contains(node.getName().toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        return super.isMixed(element);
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

    /** An escaped space is a non-breaking one, which a browser shows however many follow. */
    @Override
    protected String escapeElementEntities(String text) {
        return super.escapeElementEntities(text).replace(" ", "&nbsp;");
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
