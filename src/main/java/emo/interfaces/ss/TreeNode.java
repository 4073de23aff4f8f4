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

    /**
     * The parent is referenced by index, while the children are returned as nodes.
     */
    public int getParentIndex();

    public int getChildCount();
    public List<TreeNode> getChildren();
    public int getRowSpan();
    public int getDepth();

    void setLevel(int i);

    // The pivot layout and pivot formulas read these of a pivot node (row or column item).

    /** The node carries data values (a data field item). */
    boolean isDataNode();

    /** The node is an item of a field (not a subtotal, total or label). */
    boolean isItem();

    /** The node is an item whose children are collapsed. */
    boolean isCollapsedItem();

    /** The node is the label of the data fields. */
    boolean isDataLabel();

    boolean isSubtotal();

    boolean isTotal();

    boolean isGrandTotal();

    /** The item comes from a calculated item or field. */
    boolean isCalculated();

    /** Index of the node's field in the pivot's field list. */
    int getFieldIndex();

    /** Index of the node's item within its field. */
    int getItemIndex();

    /** Index of the data field that the node shows. */
    int getDataIndex();

    /** Index of the calculated item, for calculated nodes. */
    int getCalcIndex();

    /** Number of cells that the node covers along its axis. */
    int getSpan();

    /** Function of the subtotal, for subtotal nodes. */
    int getSubtotalType();

    /** Function of the total, for total nodes. */
    int getTotalType();

    /** Node kind, which selects how its data cells are filled. */
    int getType();

    /** The node's item value (the index that the layout partitions by). */
    int getValue();

    /** Child nodes that are built when the layout is computed. */
    List<TreeNode> getDynamicNodes();
}
