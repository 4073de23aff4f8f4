package orge.dom4j.io;

/**
 * The output settings of the office writers. In CSS mode a writer writes only the style rules of
 * a tree, which makes a style sheet file.
 */
public class OutputFormat extends org.dom4j.io.OutputFormat {

    private boolean css;

    public OutputFormat() {
        super();
    }

    public OutputFormat(String indent) {
        super(indent);
    }

    public OutputFormat(String indent, boolean newlines) {
        super(indent, newlines);
    }

    public OutputFormat(String indent, boolean newlines, String encoding) {
        super(indent, newlines, encoding);
    }

    public boolean isCSS() {
        return css;
    }

    public void setCSS(boolean css) {
        this.css = css;
    }
}
