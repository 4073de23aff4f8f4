package orge.dom4j;

/**
 * Called while a document is read, for the elements at the path it is registered for.
 */
public interface ElementHandler {

    /**
     * Called when the element has started. Returning true keeps the element out of the tree: it is
     * built on its own and handed to onEnd.
     */
    boolean onStart(ElementPath path);

    /**
     * Called when the element is complete. Returning true drops it from the tree after this call.
     */
    boolean onEnd(ElementPath path);
}
