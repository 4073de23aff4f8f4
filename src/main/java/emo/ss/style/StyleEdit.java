/*
 * Undoable edit that swaps a stored Style with whatever the StylesManager holds at that style's
 * index. undo and redo run the same steps: they look up the current style by index, pass it and
 * the stored one to fixed, then keep the current one. Each call therefore toggles between the two
 * versions. After clear() both fields are null.
 */
package emo.ss.style;

import emo.doors.undo.EAbstractUndoableEdit;

/**
 * 样式编辑
 */

public class StyleEdit extends EAbstractUndoableEdit {
    private static final long serialVersionUID = 1L;

    // 记录被修改的样式
    private StylesManager stylesManager;
    private Style style;

    public StyleEdit(StylesManager stylesManager, Style style) {
        this.stylesManager = stylesManager;
        this.style = style;
    }

    @Override
    public void clear() {
        super.clear();
        if (stylesManager != null) {
            stylesManager = null;
        }
        if (style != null) {
            style = null;
        }
    }

    @Override
    public boolean redo() {
        // If the base class refuses the redo, nothing is looked up or swapped.
        if (!super.redo()) {
            return false;
        }
        int styleIndex = style.getIndex();
        // 获取当前 style
        Style newStyle = stylesManager.getStyleFromIndex(styleIndex);
        // 将 style 替换为旧的 style
        stylesManager.fixed(newStyle, style, null);
        // Keeps the style that was just replaced, so the next undo passes it back to fixed.
        style = newStyle;
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        int styleIndex = style.getIndex();
        Style newStyle = stylesManager.getStyleFromIndex(styleIndex);
        stylesManager.fixed(newStyle, style, null);
        style = newStyle;
        return true;
    }

}
