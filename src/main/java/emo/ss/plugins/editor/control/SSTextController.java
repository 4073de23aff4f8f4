/*
 * Caret for the sheet text editor that takes font metrics from FontCache and finds leaf layout
 * views through BorderUtil; its host must be a SheetEditorControl, since both view lookups cast
 * it.
 */
package emo.ss.plugins.editor.control;

import doc.model.api.Document2;

import layout.view.LayoutView;

import com.android.java.awt.Font;
import com.android.java.awt.FontMetrics;

import app.layout.BorderUtil;
import app.sheet.keys.CellLocator;

import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.ss.plugins.editor.font.FontCache;

public class SSTextController extends SimpleTextCaret {
    public SSTextController(SimpleTextView sevi) {
        super(sevi);
    }

    @Override
    public FontMetrics getFontMetrics(Font font) {
        return FontCache.getFontMetrics(font);
    }

    @Override
    public LayoutView getWordLayoutView(SimpleTextView sevi, long sheetOffset, boolean isReverse) {
        return BorderUtil.getLeafView((SheetEditorControl)sevi, sheetOffset, isReverse);
    }

    @Override
    public void addOffset(long offset) {
        Document2 doc = this.host.getDocument();
        SheetEditorControl sevi = (SheetEditorControl)this.host;
        LayoutView lv = BorderUtil.getLeafView(sevi, offset, false);
        // True only when a leaf view holds the offset and the offset lies past that view's start;
        // at the start, or with no view, updateSelection gets false.
        boolean pastCellStart = lv != null && offset != lv.getStartOffset(doc);
        this.updateSelection(offset, pastCellStart, false, false, false);
    }
}
