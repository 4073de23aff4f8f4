package orge.dom4j.tree;

/**
 * A conditional block of HTML output. As a comment it is written
 * {@code <!--[if cond]> content <![endif]-->} (or {@code <!-- content -->} with no condition);
 * otherwise {@code <![if cond]> content <![endif]>}. Type BLOCK writes both marks around the
 * content, OPEN only the opening mark and CLOSE only the closing mark.
 */
public class IFElement extends AbstractElement {

    private static final long serialVersionUID = 1L;

    public static final short BLOCK = 15;

    public static final short OPEN = 18;

    public static final short CLOSE = 19;

    private final String condition;

    private final short type;

    private final boolean comment;

    public IFElement(String condition, short type, boolean comment) {
        super("");
        this.condition = condition == null ? "" : condition;
        this.type = type;
        this.comment = comment;
    }

    public String getCondition() {
        return condition;
    }

    public short getIFType() {
        return type;
    }

    public boolean isComment() {
        return comment;
    }
}
