package app.comment.ruler;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of ruler nodes kept in a list (the root of a ruler's tree, type 17).
 */
public class ElementGroup extends RulerNodeGroup {

    private final List<Element2> children = new ArrayList<>();

    public ElementGroup(int type) {
        super(type);
    }

    /** Adds a node to this group and hangs it under it. */
    public void add(Element2 node) {
        if (node != null) {
            children.add(node);
            node.addChild(this);
        }
    }

    public void clear() {
        for (Element2 node : children) {
            node.addChild(null);
        }
        children.clear();
    }

    @Override
    public int getChildCount() {
        return children.size();
    }

    @Override
    public Element2 getChild(int i) {
        return children.get(i);
    }
}
