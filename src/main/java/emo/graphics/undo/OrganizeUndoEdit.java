/*
 * Saves a canvas's auto-layout flag and a selected node's format type so an organize step can be
 * undone and redone. Either argument may be null; that part is then left out of every swap. Undo
 * and redo share one swap routine, which trades the stored values with the live ones, so each call
 * reverses the last.
 */
package emo.graphics.undo;

import app.editor.ShapeObject;

import emo.doors.undo.EAbstractUndoableEdit;
import emo.graphics.objects.CanvasObject;

/**
 * 整理时的undo/redo对象。
 * 保存画布的自动布局状态和选中节点的格式类型。
 */
public class OrganizeUndoEdit extends EAbstractUndoableEdit {
    private CanvasObject organize;
    ShapeObject selectNode;

    boolean isAutoLayout;
    int formatType;


    public OrganizeUndoEdit(CanvasObject organize, ShapeObject selectNode) {
        // With a null canvas the field stays null and isAutoLayout keeps its default of false. It
        // is never applied because the swap checks for null.
        if (organize != null) {
            this.organize = organize;
            isAutoLayout = organize.isAutoLayout();
        }
        if (selectNode != null) {
            this.selectNode = selectNode;
            formatType = selectNode.getFormatType();
        }
    }

    // redo和undo的唯一区别就是，在该对象存储的数据和表格中的数据交换。
    private boolean undoOrRedo() {
        if (organize != null) {
            // The current flag is kept before the stored one is written, so the next call restores
            // it.
            boolean oAutoLayout = organize.isAutoLayout();
            organize.setAutoLayout(isAutoLayout);
            isAutoLayout = oAutoLayout;
        }
        if (selectNode != null) {
            int oFormatType = selectNode.getFormatType();
            selectNode.setFormatType(formatType);
            formatType = oFormatType;
        }
        return true;
    }

    @Override
    public boolean redo() {
        if (super.redo()) {
            return undoOrRedo();
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (super.undo()) {
            return undoOrRedo();
        }
        return false;
    }

    @Override
    public void clear() {
        // Once both references are nulled, any later swap skips both parts.
        organize = null;
        selectNode = null;
    }
}
