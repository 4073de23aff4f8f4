package emo.ss.model.copy;

import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.SheetViewInfo;
import emo.interfaces.ss.Worksheet;

public class ColumnWidthCopier {

    /**
     * Builds an undo edit for column width changes during a copy-to-columns operation.
     * Gives the destination columns the source column widths, repeating them over
     * the destination, and keeps the previous destination widths for undo.
     *
     * @param srcInfo  source range, a CopyRange
     * @param dstInfo  destination range, a CopyRange
     * @param align    flag that does not change the applied widths
     * @return undo edit for the column width changes
     */
    public static UndoEdit2 buildColumnWidthEdit(SheetViewInfo srcInfo, SheetViewInfo dstInfo, boolean align) {
        CopyRange srcRange = (CopyRange) srcInfo;
        int col = srcRange.column;
        int colCount = srcRange.columnCount;
        // All source widths are read before any destination width changes, so an overlapping range
        // on the same sheet still sees the original widths.
        int[] sourceWidths = new int[colCount];
        Worksheet sheet = srcInfo.getSheet();

        for (int i = 0; i < colCount; i++) {
            sourceWidths[i] = sheet.getColumnWidth(col + i);
        }

        if (align) {
            int rowCount = srcRange.rowCount;
        }

        CopyRange dstRange = (CopyRange) dstInfo;
        int cn = dstRange.getColumnsCount();
        Worksheet dst = dstInfo.getSheet();
        int c = dstRange.column;

        int[] previousWidths = new int[cn];
        int i = 0;
        while (i < cn) {
            // The old width is kept for undo before it is overwritten.
            previousWidths[i] = dst.getColumnWidth(c);
            // Apply width from source, cycling every colCount columns
            dst.setColumnWidth(c, sourceWidths[i - i / colCount * colCount], false);
            i++;
            c++;
        }

        // The edit holds the source widths, the first destination column and the previous widths.
        return new ESpecialColumnWidthEdit(
                dstInfo.getBookName(),
                sourceWidths,
                dstRange.column,
                previousWidths);
    }
}
