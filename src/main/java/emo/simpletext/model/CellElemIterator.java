package emo.simpletext.model;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.wp.model.ElemIterator;

/**
 * The text of cells, text boxes and shapes (offset area 5). Each text is a range: a compose
 * element in the range row (23) of the auxiliary sheet, whose column is the range part of the
 * offsets of its text, over its own paragraph rows of that sheet.
 */
public class CellElemIterator extends ElemIterator {

    public static final int RANGE_ROW = 23;

    public CellElemIterator(Document2 doc) {
        this(doc, true);
    }

    /** ownerIsCells: the document itself is cell text (true) or a body with text boxes (false). */
    public CellElemIterator(Document2 doc, boolean ownerIsCells) {
        super(doc);
        this.sheet = doc.getAuxSheet() != null ? doc.getAuxSheet() : doc.getSysSheet();
        this.rangeRow = RANGE_ROW;
    }

    @Override
    public void initDocument() {
    }

    @Override
    public Element2 getRootElement(long offset) {
        return getRange(offset, ElementFactory.getRangeIndex(offset));
    }

    @Override
    public int getRangeIndex(long offset) {
        return ElementFactory.getRangeIndex(offset);
    }

    @Override
    public DoorsSheet getParagraphSheet(long offset) {
        ComposeElement range = getRange(offset, getRangeIndex(offset));
        return range != null && range.getSheet() != null ? range.getSheet() : sheet;
    }

    @Override
    public int getStartParagraphRow(long offset) {
        ComposeElement range = getRange(offset, getRangeIndex(offset));
        return range == null ? 0 : range.getStartParaRow(doc);
    }

    @Override
    public int getEndParagraphRow(long offset) {
        ComposeElement range = getRange(offset, getRangeIndex(offset));
        return range == null ? 0 : range.getEndParaRow(doc);
    }

    @Override
    public int getDocParaStartRow(long offset) {
        return getStartParagraphRow(offset);
    }

    @Override
    public int getDocParaEndRow(long offset) {
        return getEndParagraphRow(offset);
    }

    @Override
    public int getStartParaIndex(long offset) {
        return 0;
    }

    @Override
    public void updateComposeElement(DocumentEvent evt, ComposeElement element) {
        ComposeState state = evt.getCurrentElement();
        if (state == null) {
            return;
        }
        int delta = state.getAddedElements().length - state.getRemovedElements().length;
        if (delta != 0) {
            shiftRanges(sheet, RANGE_ROW, state.getStartRow(), delta);
        }
    }

    /** Cell text keeps '\r' as its paragraph mark; plain cell text has no line breaks. */
    @Override
    public String preInsertString(long offset, String str, AttributeSet2 attrs) {
        if (str == null) {
            return null;
        }
        return str.replace("\r\n", "\r").replace('\n', '\r');
    }
}
