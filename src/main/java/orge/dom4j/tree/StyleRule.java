package orge.dom4j.tree;

/**
 * A style sheet rule kept in the tree: the name is the selector ("td", ".style0",
 * "@page Section1") and the attributes are the declarations. HTML output writes it as
 * {@code selector {name:value; ...}} inside the STYLE element that holds it.
 */
public class StyleRule extends AbstractElement {

    private static final long serialVersionUID = 1L;

    public static final short RULE = 20;

    private final short type;

    public StyleRule(String selector, short type) {
        super(selector);
        this.type = type;
    }

    public short getRuleType() {
        return type;
    }
}
