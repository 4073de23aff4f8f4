package com.draletia.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the tree shown by TreeListViewAdapter: its id, its parent, its children, its depth
 * (0 at the top), whether it is expanded and its icon (-1 for none).
 */
public class Node {

    private final int id;
    private final int pId;
    private final String name;
    private boolean isExpend;
    private int icon = -1;
    private Node parent;
    private final List<Node> children = new ArrayList<>();

    public Node(int id, int pId, String name) {
        this.id = id;
        this.pId = pId;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public int getpId() {
        return pId;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public Node getParent() {
        return parent;
    }

    public void setParent(Node parent) {
        this.parent = parent;
    }

    public List<Node> getChildren() {
        return children;
    }

    public boolean isRoot() {
        return parent == null;
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getLevel() {
        return parent == null ? 0 : parent.getLevel() + 1;
    }

    public boolean isExpend() {
        return isExpend;
    }

    /** Collapsing a node collapses its whole subtree. */
    public void setExpend(boolean expend) {
        this.isExpend = expend;
        if (!expend) {
            for (Node child : children) {
                child.setExpend(false);
            }
        }
    }

    /** Whether every ancestor is expanded, so that the node is shown. */
    public boolean isParentExpand() {
        return parent == null || (parent.isExpend() && parent.isParentExpand());
    }
}
