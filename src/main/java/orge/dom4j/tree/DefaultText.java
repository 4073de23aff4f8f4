package orge.dom4j.tree;

import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.dom4j.Text;

/**
 * The text class of the office tree. Text that is not to be escaped is written exactly as given.
 */
public class DefaultText extends org.dom4j.tree.DefaultText implements Text {

    private static final long serialVersionUID = 1L;

    private final boolean escapeText;

    public DefaultText(String text) {
        this(text, true);
    }

    public DefaultText(String text, boolean escapeText) {
        super(text);
        this.escapeText = escapeText;
    }

    @Override
    public boolean isEscapeText() {
        return escapeText;
    }

    @Override
    public Element getParent() {
        return (Element) super.getParent();
    }

    @Override
    public Document getDocument() {
        return (Document) super.getDocument();
    }

    @Override
    public Node detach() {
        super.detach();
        return this;
    }

    /** Drops the link to the owning element. */
    @Override
    public void dispose() {
        setParent(null);
    }
}
