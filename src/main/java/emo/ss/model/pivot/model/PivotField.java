/*
 * Tree node for one pivot item whose type byte decides which single predicate holds (hidden 1,
 * enabled 2, leaf 3, collapsed 4, expanded 5) and how getDisplayText builds its label from a
 * PivotDataModel. flags packs two values, each stored plus one: the low six bits and the bits
 * above them; -1 means unset.
 */
package emo.ss.model.pivot.model;

import emo.interfaces.ss.TreeNode;
import emo.ss.model.groupcache.PivotDataModel;
import office.ui.labels.SummaryFieldStrings;

import java.util.List;

public class PivotField implements TreeNode {

    private byte type;
    private int column;
    private int row;
    private int flags = -1;
    private int itemCount;
    boolean expanded = true;
    protected List<TreeNode> children;

    public PivotField(byte type, int column, int row, int flags, int[] s) {
        this.type = type;
        this.column = column;
        this.row = row;
        this.flags = flags;
    }

    public PivotField(byte type, int column, int row, int[] s) {
        this.type = type;
        this.column = column;
        this.row = row;
    }

    @Override
    public int getDepth() {
        // A level of 0, the default, is reported as depth 1.
        return itemCount == 0 ? 1 : itemCount;
    }

    @Override
    public int getRowSpan() {
        // Example: flags 194 gives 194 & 63 = 2, so 1; unset flags give -1.
        return flags == -1 ? -1 : (flags & 63) - 1;
    }

    @Override
    public boolean isCollapsed() {
        return type == 4;
    }

    @Override
    public boolean isLeaf() {
        return type == 3;
    }

    @Override
    public int getParentIndex() {
        return row;
    }

    @Override
    public void setLevel(int value) {
        itemCount = value;
    }

    @Override
    public boolean isHidden() {
        return type == 1;
    }

    @Override
    public boolean isEnabled() {
        return type == 2;
    }

    @Override
    public int getChildCount() {
        // Returns the raw packed flags, not the size of children.
        return flags;
    }

    @Override
    public boolean isExpanded() {
        return type == 5;
    }

    @Override
    public int getOffset() {
        // Example: flags 194 gives 194 >>> 6 = 3, so 2; unset flags (-1) give 67108863 - 1 here,
        // not -1.
        return (flags >>> 6) - 1;
    }

    @Override
    public int getSize() {
        return column;
    }

    @Override
    public List<TreeNode> getChildren() {
        return children;
    }

    public Object getDisplayText(PivotDataModel dataModel, boolean pagefield) {
        String label = null;
        Object key = null;
        // Only the low three bits of type choose the case; 0, 6 and 7 match none and leave key
        // null.
        switch (type & 7) {
            case 1:
            case 4:
                key = dataModel.getItemText(column, row, false, false);
                break;
            case 3:
                key = dataModel.getItemList().getDisplayName(row);
                break;
            case 5:
                key = dataModel.getItemValue(column, row).toString();
                break;
            case 2:
                // subtotal: low 6 bits hold the function index, the rest the data item, both offset by one
                int index = (flags & 63) - 1;
                int dataitem = (flags >>> 6) - 1;
                String suffix = "汇总";
                if (pagefield) {
                    // Page field with a function index: value, a space, the function's subtotal
                    // label plus summaryFieldLabel, then the data item's name or nothing. Example:
                    // flags 194 gives index 1 and data item 2.
                    if (index != -1) {
                        suffix = PivotCellLayout.subtotalLabels[index] +
                                SummaryFieldStrings.summaryFieldLabel;
                        if (dataitem >= 0) {
                            label = dataModel.getItemList().getItem(dataitem).getName();
                        } else {
                            label = "";
                        }
                        key = dataModel.getItemValue(column, row).toString() + " " + suffix + label;
                    } else {
                        // Without a function index, a data item's display name replaces the
                        // default suffix.
                        if (dataitem >= 0) {
                            suffix = dataModel.getItemList().getDisplayName(dataitem);
                        }
                        key = dataModel.getItemValue(column, row).toString() + " " + suffix;
                    }
                } else {
                    // Outside page fields the function label is used only when the line item at
                    // this column is not visible.
                    if (!dataModel.getLineItem(getSize()).isVisible()
                            && index != -1) {
                        suffix = PivotCellLayout.subtotalLabels[index];
                    }
                    key = dataModel.getItemValue(column, row).toString() + " " + suffix;
                }
        }
        // With key still null this call throws NullPointerException.
        key.toString();
        return key;
    }

}
