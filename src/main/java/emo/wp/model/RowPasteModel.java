/*
 * Copies and pastes whole table rows in a word-processing document. copy builds a clip node from
 * the workbook binder, marks whole-row ranges with flag 10, collects roots and copies content.
 * paste accepts only area 111 items, pastes the first separated part when it holds int[][] data,
 * then applies attributes and pastes or defers. pasteSections inserts the sections, records undo
 * and reverses bidi, then usually replaces the end row's head cell through insertRowAfter. The
 * document field is set at the entry points and read by the helpers and the nested undo edit.
 */
package emo.wp.model;

import doc.model.api.Element2;
import doc.model.api.Document2;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.TextModelUtil;
import emo.simpletext.model.undo.UndoEdit2;
import emo.wp.model.undo.PasteSectionContentEdit;
import emo.wp.model.undo.WPCompoundEdit;

/**
 * 表格行粘贴
 */
public class RowPasteModel extends WPPasteHandler {

    /**
     * 创建一个类型的粘贴处理者
     *
     * @param clipType short,剪贴板类型
     */
    public RowPasteModel(short clipType) {
        super(clipType);
    }

    /**
     * Replaces the column-0 cell of the row's last table row with the element ElementUtil returns
     * for that position. When undo is on, a RowMoveEdit is recorded first, so its snapshot holds
     * the cells from before the replacement.
     */
    private void insertRowAfter(ComposeElement rowEle, ChangeEvent event) {
        int row = rowEle.getEndRow();

        // 推撑移动操作
        if (document.getUndoFlag()) {
            // Local undo edit that snapshots the end row's column-0 cell and its other cells so
            // undo can put them back.
            class RowMoveEdit extends UndoEdit2 {
                private Element2 headCell;

                private Element2 cells[];

                private ComposeElement row;

                RowMoveEdit(ComposeElement e, Document2 document2) {
                    int r = e.getEndRow();
                    DoorsSheet sheet = e.getSheet();
                    int cells = ElementUtil.getColumnCount(sheet, r);
                    headCell = (Element2) sheet.getElement(r, 0);

                    // Holds columns 1 to count - 1, so a four-column row keeps three cells here
                    // beside headCell.
                    this.cells = new Element2[cells - 1];
                    for (int i = 1; i < cells; i++) {
                        this.cells[i - 1] = (Element2) sheet.getElement(r, i);
                    }
                    this.row = e;
                }

                /**
                 * 重复进行本次编辑。
                 */
                @Override
                public boolean redo() {
                    // Takes a fresh snapshot first, because the cells in place after an undo are
                    // not the ones captured earlier, then repeats the head-cell replacement done
                    // by insertRowAfter.
                    int row1 = row.getEndRow();
                    DoorsSheet sheet = row.getSheet();
                    int cells = ElementUtil.getColumnCount(sheet, row1);
                    headCell = (Element2) sheet.getElement(row1, 0);

                    this.cells = new Element2[cells - 1];
                    for (int i = 1; i < cells; i++) {
                        this.cells[i - 1] = (Element2) sheet.getElement(row1, i);
                    }

                    Element2 newHead[] = {ElementUtil.getElement(row.getSheet(), row1, 0)};
                    ParagraphUtil.replaceCells(row, RowPasteModel.this.document, row1, 0, 1, newHead, new Element2[0]);
                    return true;
                }

                /**
                 * 取消本次编辑。
                 */
                @Override
                public boolean undo() {
                    // Calls replaceCells twice: first at column 0 of the row after the end row
                    // with the saved head cell, then from column 1 of the end row with the other
                    // saved cells.
                    ParagraphUtil.replaceCells(row, RowPasteModel.this.document, row.getEndRow() + 1, 0, 1, new Element2[0],
                            new Element2[]{headCell});
                    ParagraphUtil.replaceCells(row, RowPasteModel.this.document, row.getEndRow(), 1, 0, new Element2[0], cells);
                    return true;
                }

            }
            // Fired before the replacement below so the edit captures the original cells.
            document.fireUndoableEditUpdate(new RowMoveEdit(rowEle, document));
        }

        Element2[] newHeadCell = {ElementUtil.getElement(rowEle.getSheet(), row, 0)};
        ParagraphUtil.replaceCells(rowEle, document, row, 0, 1, newHeadCell, new Element2[0]);
    }

    @Override
    public void paste(Document2 doc, long pos, WPClipItemInfo item) {
        // Null items and any area other than 111 leave the document unchanged.
        if (item == null) {
            return;
        }

        if (item.getArea() != 111) {
            return;
        }

        // Stored in the shared field read by the helpers and by pasteSections.
        document = doc;
        item.setPasteOffset(pos);
        // Only a first separated part holding int[][] data is pasted here, and its text length
        // becomes the copy length.
        if (item.getSeparatedData(0) instanceof int[][]) {
            long length = item.getSeparatedTextLength(0);
            item.setCopyLength(length);
            pasteSeparatedPart(doc, pos, length, item, 0);
        }

        // A negative offset after that step is reset to pos so later steps get a usable position.
        if (item.getPasteOffset() < 0) {
            item.setPasteOffset(pos);
        }
        applyPasteAttrs(item);
        pasteOrDefer(item);
    }

    /**
     * 向文档对象拷贝内容
     *
     * @param document 需要从其中拷贝内容的文档对象
     * @param offset   要拷贝内容的起始位置
     * @param len      要拷贝内容的长度
     * @param bind     拷贝内容的绑定对象
     */
    @Override
    public WPClipItemInfo copy(Document2 document, long offset, long len, DoorsWorkbook bind) {
        // Without a workbook binder nothing is copied and null is returned.
        if (bind == null) {
            return null;
        }

        sheetBinder = bind;
        this.document = document;
        // 创建剪贴板信息
        WPClipItemInfo clipItemInfo = new WPClipItemInfo.ClipItemNode(clipType, bind, document);

        // Flag 10 is set only when offset to offset + len spans whole rows.
        if (TableUtils.isWholeRowRange(document, offset, offset + len)) {
            clipItemInfo.setFlag(10, true);
        }

        collectRoots(document, offset, len, clipItemInfo);
        // An item with neither roots nor separated parts has nothing to paste, so null is
        // returned.
        if (clipItemInfo.getRoots() == null && clipItemInfo.getSeparatedCount() == 0) {
            return null;
        }
        clipItemInfo.setCopyOffset(offset);
        clipItemInfo.setCopyLength(len);
        copyContent(clipItemInfo);
        return clipItemInfo;
    }

    /**
     * 向文档插入文本。
     *
     * @param doc       Document2 插入文本的文档对象
     * @param pos       long 插入文本的起始位置
     * @param len       long 文本段的长度
     * @param info      WPClipItemInfo 剪贴板节点信息
     * @param sectionID int 文本段的id
     * @param sections  Element2[] 文本段
     */
    @Override
    protected void pasteSections(Document2 doc, long pos, long len, WPClipItemInfo info, int sectionID,
                                 Element2[] sections) {
        if (sections == null) {
            return;
        }
        // The compound edit is ended at once and fired before the insert.
        if (doc.getUndoFlag()) {
            WPCompoundEdit compoundEdit = new PasteSectionContentEdit(doc, pos, len, null, null);
            compoundEdit.end();
            doc.fireUndoableEditUpdate(compoundEdit);
        }
        // Event length is len - 1, so a 5-unit paste gives 4; it goes to applyInsert and is fired
        // at the end.
        ChangeEvent event = new ChangeEvent(doc, pos, len - 1, 1, 0);

        TextModelUtil.INSTANCE.applyInsert(pos, len, sections, -2, event);

        doc.getBidiStrategy().reverseBidi(doc, pos, len, true);

        // The element at pos is cast to a row element, which assumes the paste landed in a table
        // row.
        ComposeElement rowEle = (ComposeElement) doc.getTextRange(pos);

        // 为行的复制使用
        boolean hasSameRows = false;
        // Outside word-type content, start and end paragraph rows exactly 2 apart (for example 3
        // and 5) with a type-0 head cell at the start row count as same rows and skip
        // insertRowAfter.
        if (!TextControl.isWordType(doc.getContentType())
                && rowEle.getStartParaRow(doc) + 2 == rowEle.getEndParaRow(doc)) {
            Element2 head = ElementUtil.getElement(rowEle.getSheet(), rowEle.getStartParaRow(doc), 0);
            if (head.getType(doc) == 0) {
                hasSameRows = true;
            }
        }

        // 插入行处理
        if (!hasSameRows) {
            insertRowAfter(rowEle, event);
        }

        ((WPDocument) doc).fireInsertUpdate(event);
    }

}
