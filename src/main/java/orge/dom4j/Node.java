package orge.dom4j;

/**
 * A node of the office XML tree: dom4j's node whose navigation hands back this package's types,
 * plus dispose, which releases what the node holds once a writer or reader is done with it.
 */
public interface Node extends org.dom4j.Node {

    @Override
    Element getParent();

    @Override
    Document getDocument();

    @Override
    Node detach();

    /**
     * Releases the node's content so that a large tree can be dropped piece by piece.
     */
    void dispose();
}
