package orge.dom4j.io;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.dom4j.Node;

import android.util.Base64;

import orge.dom4j.Element;
import orge.dom4j.Text;
import orge.dom4j.tree.AbstractElement;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.StyleRule;

/**
 * Writes the office tree as XML. On top of dom4j's writer it writes the tree's own nodes:
 * conditional blocks, style rules, compound attributes, nodes whose text is not to be escaped,
 * and text that refers to a file written earlier.
 * <p>
 * A text "#RefFile@noEncode" + path stands for the text of that file, copied as it is; the
 * exporters write large parts into temporary files this way. A text "#RefFile@" + path stands
 * for the bytes of that file in base64, the form XML documents embed binary objects in.
 */
public class XMLWriter extends org.dom4j.io.XMLWriter {

    /** Prefix of a text that stands for a file copied as it is. */
    public static final String REF_FILE_RAW = "#RefFile@noEncode";

    /** Prefix of a text that stands for a file written in base64. */
    public static final String REF_FILE = "#RefFile@";

    private CharsetEncoder encoder;

    /** The element whose start tag is being written, for its ignore-format flag. */
    private org.dom4j.Element currentElement;

    /**
     * A writer to standard output until setOutputStream or setWriter gives it its destination.
     */
    public XMLWriter() {
        super(new OutputStreamWriter(System.out), new OutputFormat());
    }

    public XMLWriter(OutputFormat format) throws UnsupportedEncodingException {
        super(format);
    }

    public XMLWriter(OutputStream out) throws UnsupportedEncodingException {
        super(out, new OutputFormat());
    }

    public XMLWriter(OutputStream out, OutputFormat format) throws UnsupportedEncodingException {
        super(out, format);
    }

    public XMLWriter(Writer writer) {
        super(writer, new OutputFormat());
    }

    public XMLWriter(Writer writer, OutputFormat format) {
        super(writer, format);
    }

    /**
     * The settings of this writer; changing them changes what the next write produces.
     */
    @Override
    public OutputFormat getOutputFormat() {
        return (OutputFormat) super.getOutputFormat();
    }

    /**
     * Writes the element; with complete false only its start tag, for content that follows in
     * later writes.
     */
    public void write(org.dom4j.Element element, boolean complete) throws IOException {
        if (complete) {
            write(element);
        } else {
            writeOpen(element);
        }
    }

    @Override
    protected void writeDeclaration() throws IOException {
        if (!getOutputFormat().isCSS()) {
            super.writeDeclaration();
        }
    }

    @Override
    protected void writeElement(org.dom4j.Element element) throws IOException {
        if (element instanceof StyleRule) {
            writeRule((StyleRule) element);
        } else if (getOutputFormat().isCSS()) {
            writeStyleSheetContent(element);
        } else if (element instanceof IFElement) {
            writeConditional((IFElement) element);
        } else if (element instanceof AbstractElement && ((AbstractElement) element).isIgnoreFormat()) {
            writeUnformatted(element);
        } else if (isMixed(element)) {
            // its own start tag where indenting puts it; no white space added inside it
            writePrintln();
            indent();
            writeUnformatted(element);
        } else {
            writeTag(element);
        }
    }

    private void writeUnformatted(org.dom4j.Element element) throws IOException {
        OutputFormat format = getOutputFormat();
        String indent = format.getIndent();
        boolean newlines = format.isNewlines();
        format.setIndent(false);
        format.setNewlines(false);
        try {
            writeTag(element);
        } finally {
            format.setIndent(indent);
            format.setNewlines(newlines);
        }
    }

    /**
     * Whether the element's content is text among elements, which is written as it is: indenting
     * would add white space to the text.
     */
    protected boolean isMixed(org.dom4j.Element element) {
        boolean text = false;
        boolean elements = false;
        for (int i = 0, size = element.nodeCount(); i < size; i++) {
            Node node = element.node(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements = true;
            } else if (node.getNodeType() == Node.TEXT_NODE && node.getText().trim().length() > 0
                    && !isFileReference(node.getText())) {
                text = true;
            }
        }
        return text && elements;
    }

    private void writeTag(org.dom4j.Element element) throws IOException {
        org.dom4j.Element outer = currentElement;
        currentElement = element;
        try {
            super.writeElement(element);
        } finally {
            currentElement = outer;
        }
    }

    @Override
    public void writeOpen(org.dom4j.Element element) throws IOException {
        org.dom4j.Element outer = currentElement;
        currentElement = element;
        try {
            super.writeOpen(element);
        } finally {
            currentElement = outer;
        }
    }

    /**
     * In CSS mode only style rules and unescaped text are written; other elements are looked
     * into for them.
     */
    private void writeStyleSheetContent(org.dom4j.Element element) throws IOException {
        for (int i = 0, size = element.nodeCount(); i < size; i++) {
            Node node = element.node(i);
            if (node instanceof org.dom4j.Element) {
                writeElement((org.dom4j.Element) node);
            } else if (node instanceof Text && !((Text) node).isEscapeText()) {
                writeRaw(node.getText());
            }
        }
    }

    /**
     * Writes {@code <![if cond]>} / {@code <![endif]>} marks, or as a comment
     * {@code <!--[if cond]>} / {@code <![endif]-->}, around the element's content.
     */
    protected void writeConditional(IFElement element) throws IOException {
        String condition = element.getCondition();
        short type = element.getIFType();
        boolean hasCondition = condition.length() > 0;
        if (type != IFElement.CLOSE) {
            if (element.isComment()) {
                writer.write("<!--");
                if (hasCondition) {
                    writer.write(condition);
                    writer.write('>');
                }
            } else {
                writer.write("<!");
                writer.write(condition);
                writer.write('>');
            }
        }
        writeElementContent(element);
        if (type != IFElement.OPEN) {
            if (element.isComment()) {
                writer.write(hasCondition ? "<![endif]-->" : "-->");
            } else {
                writer.write("<![endif]>");
            }
        }
        lastOutputNodeType = Node.COMMENT_NODE;
    }

    /**
     * Writes a style rule: the selector, then its declarations between braces, one a line.
     */
    protected void writeRule(StyleRule rule) throws IOException {
        String lineSeparator = getOutputFormat().getLineSeparator();
        StringBuilder body = new StringBuilder();
        for (int i = 0, size = rule.attributeCount(); i < size; i++) {
            org.dom4j.Attribute attribute = rule.attribute(i);
            String declarations;
            if (attribute instanceof CompoundAttribute) {
                IValue value = ((CompoundAttribute) attribute).getData();
                if (value == null || value.size() == 0) {
                    continue;
                }
                boolean css = value.isCSS();
                value.setCSS(true);
                try {
                    declarations = value.getValue(getEncoder());
                } finally {
                    value.setCSS(css);
                }
            } else {
                declarations = attribute.getName() + ':' + attribute.getValue() + ';';
            }
            if (body.length() > 0) {
                body.append(lineSeparator).append('\t');
            }
            body.append(declarations.replace("\n", lineSeparator + "\t"));
        }
        writer.write(lineSeparator);
        writer.write(rule.getName());
        writer.write(lineSeparator);
        writer.write("\t{");
        writer.write(body.toString());
        writer.write('}');
        lastOutputNodeType = Node.TEXT_NODE;
    }

    @Override
    protected void writeAttribute(org.dom4j.Attribute attribute) throws IOException {
        if (attribute instanceof CompoundAttribute) {
            IValue value = ((CompoundAttribute) attribute).getData();
            String text = value == null ? "" : value.getValue(getEncoder());
            writer.write(' ');
            writer.write(attribute.getQualifiedName());
            writer.write('=');
            if (value == null || value.isCSS()) {
                writer.write('"');
                writer.write(text);
                writer.write('"');
            } else {
                writer.write(text);
            }
        } else if ((attribute instanceof orge.dom4j.Attribute
                && !((orge.dom4j.Attribute) attribute).isEscapeText())
                || (currentElement instanceof AbstractElement
                        && ((AbstractElement) currentElement).isIgnoreFormat())) {
            char quote = getOutputFormat().getAttributeQuoteCharacter();
            writer.write(' ');
            writer.write(attribute.getQualifiedName());
            writer.write('=');
            writer.write(quote);
            writer.write(attribute.getValue());
            writer.write(quote);
        } else {
            super.writeAttribute(attribute);
        }
    }

    @Override
    protected void writeNodeText(Node node) throws IOException {
        if (node instanceof Text && !((Text) node).isEscapeText()) {
            writeRaw(node.getText());
        } else if (isFileReference(node.getText())) {
            writeFileReference(node.getText());
        } else {
            super.writeNodeText(node);
        }
    }

    @Override
    protected void writeString(String text) throws IOException {
        if (isFileReference(text)) {
            writeFileReference(text);
        } else {
            super.writeString(text);
        }
    }

    /**
     * Writes text as it is, or the file it refers to.
     */
    protected void writeRaw(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return;
        }
        if (isFileReference(text)) {
            writeFileReference(text);
        } else {
            writer.write(text);
            lastOutputNodeType = Node.TEXT_NODE;
        }
    }

    private static boolean isFileReference(String text) {
        return text != null && text.startsWith(REF_FILE);
    }

    private void writeFileReference(String text) throws IOException {
        if (text.startsWith(REF_FILE_RAW)) {
            String encoding = getOutputFormat().getEncoding();
            Reader reader = new InputStreamReader(
                    new FileInputStream(text.substring(REF_FILE_RAW.length())),
                    encoding == null ? "UTF-8" : encoding);
            try {
                char[] buffer = new char[8192];
                int count;
                while ((count = reader.read(buffer)) > 0) {
                    writer.write(buffer, 0, count);
                }
            } finally {
                reader.close();
            }
        } else {
            InputStream in = new FileInputStream(text.substring(REF_FILE.length()));
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, count);
                }
                writer.write(Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
            } finally {
                in.close();
            }
        }
        lastOutputNodeType = Node.TEXT_NODE;
    }

    /** The encoder of the output charset, which compound attributes escape against. */
    protected CharsetEncoder getEncoder() {
        String encoding = getOutputFormat().getEncoding();
        if (encoder == null || !encoder.charset().name().equalsIgnoreCase(encoding)) {
            try {
                encoder = Charset.forName(encoding).newEncoder();
            } catch (RuntimeException e) {
                encoder = Charset.forName("UTF-8").newEncoder();
            }
        }
        return encoder;
    }
}
