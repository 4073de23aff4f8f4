/*
 * Declares a tree node with size, offset, depth, row span and parent index. It has leaf, enabled,
 * hidden, expanded and collapsed flags, and a list of its child nodes.
 */
package emo.interfaces.ss;

import java.util.List;

public interface TreeNode {
    public int getSize();
    public int getOffset();
    public boolean isLeaf();
    public boolean isEnabled();
    public boolean isHidden();
    public boolean isExpanded();
    public boolean isCollapsed();

    public int getParentIndex();

    public int getChildCount();
    public List<TreeNode> getChildren();
    public int getRowSpan();
    public int getDepth();

    void setLevel(int i);
}
