package app.comment.ruler;

/**
 * An empty list of ruler nodes that holds a place in a ruler's tree.
 */
public class ItemList extends ElementGroup {

    public ItemList() {
        super(-1);
    }
}
