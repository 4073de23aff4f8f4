/*
 * Represents the source end of an object link: one cell range in a spreadsheet sheet, identified
 * by binder name and sheet ID. resetLinkType picks the link type. Type 3 is kept as is. Type 9 is
 * used when the current clipboard item's assistant reports one cell with an object. Otherwise a
 * single-cell range gets type 0 and a larger range gets type 9. getSource hands out either the
 * range itself or a fresh clip item from the source book, which SSLinkAddress.update consumes.
 * getProjectName builds a display name. Other methods compare links, test containment or
 * intersection with SSLinkAddress ranges, and produce undo edits for registering and deleting the
 * source.
 */
package emo.ss.pastelink;

import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.TextControl;
import emo.ss.dialog.edit.RangeEditHelper;
import emo.ss.model.copy.CopyHelper;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.funcs.NameFunction;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import emo.system.link.pastelink.DocumentLinkable;
import emo.system.link.pastelink.LinkUndoEdit;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.RangeLink;
import emo.system.link.pastelink.RangeLinkable;

import java.util.Vector;

/**
 * 电子表格往电子表格、幻灯片、文字等粘贴链接之对象链接实现。
 */
public class SSLinkObject extends RangeLink {
    /**
     * The linked source range; clone gives the copy its own BasicRange.
     */
    private BasicRange range;

    public SSLinkObject() {

    }

    public SSLinkObject(String binderName, int sheetID, int startRow,
                        int startCol, int rowExtent, int colExtent) {
        setBinder(DoorsRegistry.findBook(binderName));
        setSheetID(sheetID);
        this.range = new BasicRange(startRow, startCol, rowExtent, colExtent);

        // Must follow the range assignment, because resetLinkType reads the range and also the
        // current clipboard item.
        resetLinkType();
    }

    @Override
    public Object clone() {
        // With paste links disabled, clone returns this same instance.
        if (PasteLinkFlags.getEnabled()) {
            SSLinkObject n = (SSLinkObject) super.clone();
            n.setRange((BasicRange) range.clone());
            return n;
        }
        return this;
    }

    @Override
    public boolean equals(RangeLinkable link) {
        if ((link instanceof SSLinkObject)) {
            SSLinkObject d = (SSLinkObject) link;
            // Links are equal when source binder name, sheet ID and range match; link type and
            // column are not compared.
            if ((this.getSourceBinderName().equals(d.getSourceBinderName())) &&
                    (this.getSheetID() == d.getSheetID()) &&
                    (this.range.equals(d.getRange()))) {
                return true;
            }

        }

        return false;
    }

    public boolean equals(String sourceBinder, int sheetID, int row, int column,
                          int rowExtent, int colExtent) {
        return (this.getSourceBinderName().equals(sourceBinder))
                && (this.getSheetID() == sheetID)
                && (this.range.equals(row, column, rowExtent, colExtent));
    }

    @Override
    public int getDoorsObjectType() {
        return 3276800;
    }

    @Override
    public String getProjectName() {
        // A single space is returned when the source book or sheet cannot be found.
        String result = " ";
        DoorsWorkbook clipbook = DoorsRegistry.findBook(getSourceBinderName());
        if (clipbook != null) {
            SpreadsheetBook document = clipbook.getDocumentInfo();
            Worksheet sheet = document.getSheet(getSheetID());
            if (sheet == null) {
                return result;
            }
            BasicRange ran = getRange();

            if (sheet.getSheetChartFlag()) {
                String sheetName = sheet.getMainSheet().getName();
                // Chart sheets name the object by column, e.g. column 0 gives the main sheet's
                // name followed by "!对象1".
                result = TextControl.concat(sheetName, "!", "对象", String.valueOf(getColNumber() + 1));
            } else {
                result = PasteLinkHelper.buildSheetReference(sheet, ran.getStartRow(),
                        ran.getStartColumn(), ran.getRowCount(), ran.getColumnCount());

                NameFunction asmGroup = NameFunction.getFunction(document);
                String name = null;
                // If the name function returns a name for the range, the result becomes the sheet
                // name, "!" and that name, replacing the plain reference.
                if (asmGroup != null) {
                    name = asmGroup.getNameAt(sheet, ran.getStartRow(), ran.getStartColumn(), ran.getEndRow(), ran.getEndColumn());

                }

                if (name != null) {
                    result = TextControl.concat(sheet.getName(), "!", name);
                }
            }

        }
        return result;
    }

    @Override
    public BasicRange getRange() {
        return range;
    }

    @Override
    public Object getSource() {

        // Type 9 returns the range without looking up the book, so it works even when the source
        // book is not open.
        if (getLinkType() == 9) {
            return range;
        }
        DoorsWorkbook clipbook = DoorsRegistry.findBook(getSourceBinderName());
        if (clipbook != null) {
            Worksheet sheet = clipbook.getDocumentInfo().getSheet(getSheetID());
            if (sheet == null) {
                return null;
            }
            ClipItem item = null;

            // The chart-sheet check runs before the type 3 check, so a chart sheet never returns
            // the range here.
            if (sheet.getSheetChartFlag()) {
                return sheet.getAuxSheet().getCellObject(202, 1);
            } else {
                if (getLinkType() == 3) {
                    return range;
                }

                // A new clip item is built on each call and marked to be shown.
                item = CopyHelper2.createClipItem(getSourceBinderName(), getSheetID(), range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
                item.setShow(true);
                return item;
            }
        }
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }

    /**
     * 切换到源程序并选中源区域
     */
    @Override
    public void goTo() {
        goToApp();
        // goToApp always runs; the source range is selected only when the application type is 0.
        if (MainApp.getInstance().getAppType() != 0) {
            return;
        }
        int rowA = range.getStartRow();
        int colA = range.getStartColumn();
        int rowExtent = range.getRowCount();
        int colExtent = range.getColumnCount();
        // Ranges with a negative start or a non-positive size are not selected.
        if (rowA < 0 || colA < 0 || rowExtent <= 0 || colExtent <= 0)
            return;

        String docName = getSourceBinderName();
        int sheetID = getSheetID();
        RangeEditHelper.selectInDocument(docName, sheetID, rowA, colA,
                rowExtent, colExtent);

    }

    /**
     * 判断源区域是否完全落在给定区域内
     */
    public boolean includeIn(int rowA, int colA, int rowExtent, int colExtent) {

        int startRow = range.getStartRow();
        int startColumn = range.getStartColumn();
        // Ends are exclusive. For example, a source at row 3 with 2 rows ends at 5 and fits within
        // rowA = 2, rowExtent = 3, since 5 > 5 is false.
        int formerExtent = startRow + range.getRowCount();
        int formerColumn = startColumn + range.getColumnCount();

        if (startRow < rowA)
            return false;

        if (startColumn < colA)
            return false;

        if (formerExtent > (rowA + rowExtent))
            return false;

        if (formerColumn > (colA + colExtent))
            return false;

        return true;
    }

    @Override
    public boolean intersect(DocumentLinkable link) {
        // True only for an SSLinkAddress with at least one non-null range that intersects this
        // range; any other link type gives false.
        if (link instanceof SSLinkAddress) {
            Vector<BasicRange> ranges = ((SSLinkAddress) link).getRanges();
            if (ranges != null) {
                for (int i = ranges.size() - 1; i >= 0; i--) {
                    BasicRange ran = ranges.get(i);
                    if (ran != null && ran.intersects(this.range)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public UndoEdit2 registSource() {

        DoorsWorkbook clipbook = DoorsRegistry.findBook(getSourceBinderName());
        if (clipbook != null) {
            Worksheet sheet = clipbook.getDocumentInfo().getSheet(getSheetID());

            // The link manager of the source book builds the undo edit that registers this link on
            // the sheet's auxiliary sheet; null is returned if the book is missing.
            return clipbook.getDocumentInfo().getLinkManager().createPasteObjectUndo(sheet.getAuxSheet(), this);
        }
        return null;
    }


    public void resetLinkType() {
        // Type 3 is never overwritten.
        if (getLinkType() == 3) {
            return;
        }
        ClipItem clip = ClipboardHelper.getCurrentItem();
        if (clip != null) {
            Object obj = clip.getAssistant();
            if (obj instanceof SheetViewInfo) {
                SheetViewInfo assis = (SheetViewInfo) obj;
                if (assis.isOneCellAndObj()) {
                    this.setLinkType(9);
                    return;
                }
            }

        }
        // A single cell (start equals end in both directions) gets type 0; any larger range gets
        // type 9.
        if (this.range.getStartRow() == this.range.getEndRow() && this.range.getStartColumn() == this.range.getEndColumn()) {
            this.setLinkType(0);
        } else {
            this.setLinkType(9);
        }

    }

    public void setRange(BasicRange range) {
        this.range = range;
    }

    @Override
    public UndoEdit2 sourceDelete() {
        Worksheet sheet = null;
        UndoEdit2 undo = null;
        DoorsWorkbook clipbook = DoorsRegistry.findBook(getSourceBinderName());
        if (clipbook == null) {
            return undo;
        }
        sheet = clipbook.getDocumentInfo().getSheet(getSheetID());
        if (sheet == null) {
            return undo;
        }
        // Clears the source sheet's auxiliary cell object addressed by 80 and this link's column,
        // and returns an undo edit holding this link.
        sheet.getAuxSheet().modifyCellObject(80, getColNumber(), null);
        undo = new LinkUndoEdit(sheet.getAuxSheet(), false, 80, getColNumber(), this, null);
        return undo;
    }
}
