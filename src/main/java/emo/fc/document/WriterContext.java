package emo.fc.document;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a compound file's directory tree: the entry it stands for and its child nodes in
 * order. The reader builds the tree from the file; the writers build it by hand and hand it to
 * the compound file writer.
 */
public class WriterContext {

    private final DirectoryEntry data;
    private WriterContext parent;
    private final List<WriterContext> children = new ArrayList<>();

    public WriterContext(DirectoryEntry data) {
        this.data = data;
    }

    public DirectoryEntry getData() {
        return data;
    }

    public void addChild(WriterContext child) {
        insertChild(child, children.size());
    }

    /** Puts child at index among this node's children, taking it from its old parent first. */
    public void insertChild(WriterContext child, int index) {
        if (child.parent != null) {
            child.parent.children.remove(child);
        }
        child.parent = this;
        children.add(Math.max(0, Math.min(index, children.size())), child);
    }

    public void removeChild(int index) {
        WriterContext child = children.remove(index);
        child.parent = null;
    }

    public WriterContext getChild(int index) {
        return children.get(index);
    }

    public int getChildCount() {
        return children.size();
    }

    public WriterContext getParent() {
        return parent;
    }

    /** The entry of the node at the top of this node's tree (the root storage). */
    public DirectoryEntry getRoot() {
        WriterContext node = this;
        while (node.parent != null) {
            node = node.parent;
        }
        return node.getData();
    }

    /**
     * The node after this one when the tree is walked depth first, children before siblings;
     * null after the last node.
     */
    public WriterContext next() {
        if (!children.isEmpty()) {
            return children.get(0);
        }
        WriterContext node = this;
        while (node.parent != null) {
            List<WriterContext> siblings = node.parent.children;
            int i = siblings.indexOf(node);
            if (i + 1 < siblings.size()) {
                return siblings.get(i + 1);
            }
            node = node.parent;
        }
        return null;
    }
}
