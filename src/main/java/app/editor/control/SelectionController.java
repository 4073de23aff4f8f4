/*
 * Declares selection control for an editor: setting a range from an offset array, testing whether
 * a mark and dot span is selectable, read-only and highlight flags, and shape pasting.
 */
package app.editor.control;

import app.editor.ShapeObject;

/**
 * 选择控制.
 */
public interface SelectionController {

    /** 设置选择范围 */
    void setSelection(long[] offsets);
    
    /** 取是否可选择指定区间 */
    boolean isSelectable(long mark, long dot, int rangeAddr);
    
    /**
     * 设置只读标志.
     */
    void setReadOnly(boolean set);
    
    /**
     * 粘贴.
     */
    boolean pasteSelection(ShapeObject shape, int count,
            int start, ShapeObject shape2, long offset1, long offset2, int addr, boolean bool);
    
    /**
     * 设置高亮显示.
     */
    void setHighlight(boolean set);
    
    /**
     * Undo availability query, paired with canRedo below.
     */
    boolean canUndo();
    
    boolean canRedo();
    
}
