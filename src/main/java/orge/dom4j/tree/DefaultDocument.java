package orge.dom4j.tree;

/**
 * The document class of the office tree.
 */
public class DefaultDocument extends AbstractDocument {

    private static final long serialVersionUID = 1L;
}
