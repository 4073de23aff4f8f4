/*
 * Keeps per-row boolean arrays in the DoorsSheet table 600009 in step when a block is inserted or
 * deleted, and clears a row's data for one sheet index. Rows are numbered from 1 and run until
 * column 1 is null. shiftFlags changes a row only when its column-2 flag is set and its list of
 * values holds mergeIndex. It then resizes the array at mergeIndex + 513 (vertical) or + 1025
 * (horizontal) and writes the new length at + 769 or + 1281. clearEntry nulls the units tied to
 * one sheet index in every row and then calls mustSave.
 */
package sheet.shift;

import emo.doors.DoorsSheet;
import emo.interfaces.ss.SpreadsheetBook;

public class SheetShifter {

    /**
     * Returns a new array without the elements from mergeIndex to mergeIndex + length. Example:
     * size 10, mergeIndex 3, length 4 gives size 6, holding elements 0 to 2 then 7 to 9. If the
     * range reaches the end, the array is cut to mergeIndex elements; a start at or beyond the end
     * returns an unchanged copy.
     */
    private static boolean[] deleteRange(int mergeIndex, int length, boolean[] data) {
        int size = data.length;
        if (mergeIndex >= size) {
            boolean[] copy = new boolean[size];
            System.arraycopy(data, 0, copy, 0, size);
            return copy;
        }

        boolean[] result;
        int end = mergeIndex + length;
        if (size > end) {
            int newSize = size - length;
            result = new boolean[newSize];
            System.arraycopy(data, 0, result, 0, mergeIndex);
            System.arraycopy(data, end, result, mergeIndex, newSize - mergeIndex);
        } else {
            result = new boolean[mergeIndex];
            System.arraycopy(data, 0, result, 0, mergeIndex);
        }
        return result;
    }

    public static void shiftFlags(SpreadsheetBook spreadsheet, int mergeIndex, int fromSheet, int toSheet, boolean isVertical, boolean isInsert) {
        DoorsSheet table = spreadsheet.getDoorsSheet(600009);
        int rowCount = 0;
        // The counter ends at the first row whose column 1 is null; filled rows 1 and 2 give 3, so
        // 1 or less means there are no rows.
        do {
            rowCount++;
        } while (table.getDoorsUnit(rowCount, 1) != null);

        if (rowCount <= 1) {
            return;
        }

        for (int row = 1; row < rowCount; row++) {
            Boolean value = (Boolean)table.getDoorsUnit(row, 2);
            if (value) {
                int count = (Integer)table.getDoorsUnit(row, 4);
                boolean found = false;
                // The list has count entries, stored at units (index + 2305, row) for index 1 to
                // count.
                for (int index = 1; index <= count; index++) {
                    Integer cellValue = (Integer)table.getDoorsUnit(index + 2305, row);
                    if (cellValue != null && cellValue == mergeIndex) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    if (isVertical) {
                        boolean[] flags = (boolean[])table.getDoorsUnit(mergeIndex + 513, row);
                        boolean[] shifted;
                        if (isInsert) {
                            shifted = insertRange(fromSheet, toSheet, flags);
                        } else {
                            shifted = deleteRange(fromSheet, toSheet, flags);
                        }
                        int newLength = shifted.length;
                        // The array and its length are written together, so the stored length
                        // always matches the new array.
                        table.setDoorsUnit(mergeIndex + 513, row, shifted);
                        table.setDoorsUnit(mergeIndex + 769, row, newLength);
                    } else {
                        boolean[] flags = (boolean[])table.getDoorsUnit(mergeIndex + 1025, row);
                        boolean[] shifted;
                        if (isInsert) {
                            shifted = insertRange(fromSheet, toSheet, flags);
                        } else {
                            shifted = deleteRange(fromSheet, toSheet, flags);
                        }
                        int newLength = shifted.length;
                        table.setDoorsUnit(mergeIndex + 1025, row, shifted);
                        table.setDoorsUnit(mergeIndex + 1281, row, newLength);
                    }
                }
            }
        }
    }

    /**
     * Inserts length copies of data[mergeIndex] at mergeIndex and shifts the rest right. Example:
     * [a,b,c,d,e] with mergeIndex 2 and length 3 gives [a,b,c,c,c,c,d,e]. A start at or beyond the
     * end returns an unchanged copy.
     */
    private static boolean[] insertRange(int mergeIndex, int length, boolean[] data) {
        int size = data.length;
        if (mergeIndex >= size) {
            boolean[] copy = new boolean[size];
            System.arraycopy(data, 0, copy, 0, size);
            return copy;
        }

        int newSize = size + length;
        boolean[] result = new boolean[newSize];
        System.arraycopy(data, 0, result, 0, mergeIndex);
        boolean fillValue = data[mergeIndex];
        for (int i = mergeIndex; i < mergeIndex + length; i++) {
            result[i] = fillValue;
        }
        System.arraycopy(data, mergeIndex, result, mergeIndex + length, newSize - mergeIndex - length);
        return result;
    }

    public static void clearEntry(SpreadsheetBook spreadsheet, int sheetIndex) {
        DoorsSheet table = spreadsheet.getDoorsSheet(600009);
        // countRows returns the number of filled rows, so here the loop includes its upper bound.
        int rowCount = countRows(spreadsheet);
        for (int row = 1; row <= rowCount; row++) {
            // Any row whose column 5 points to this sheet index is detached by setting it to -1.
            if ((Integer)table.getDoorsUnit(row, 5) == sheetIndex) {
                table.setDoorsUnit(row, 5, -1);
            }

            for (int col = 0; col < 250; col++) {
                // Clears 250 units of a row-specific block; for example, row 2 and sheetIndex 3
                // give 3728 + 256 + 2 = 3986.
                table.setDoorsUnit(3728 + ((row - 1) * 256) + sheetIndex - 1, col, null);
            }

            table.setDoorsUnit(sheetIndex + 257, row, null);
            table.setDoorsUnit(sheetIndex + 513, row, null);
            table.setDoorsUnit(sheetIndex + 769, row, null);
            table.setDoorsUnit(sheetIndex + 1025, row, null);
            table.setDoorsUnit(sheetIndex + 1281, row, null);
            table.setDoorsUnit(sheetIndex + 1537, row, null);
            table.setDoorsUnit(sheetIndex + 1793, row, null);
            table.setDoorsUnit(sheetIndex + 2305, row, null);
            table.setDoorsUnit(sheetIndex + 2561, row, null);
            table.setDoorsUnit(sheetIndex + 2817, row, null);
            table.setDoorsUnit(sheetIndex + 3073, row, null);
        }
        spreadsheet.mustSave();
    }

    /**
     * Counts the consecutive rows from 1 whose column 1 is non-null; filled rows 1 and 2 give 2.
     */
    private static int countRows(SpreadsheetBook spreadsheet) {
        int rowCount;
        int row = 1;
        DoorsSheet table = spreadsheet.getDoorsSheet(600009);

        for (rowCount = 0; table.getDoorsUnit(row, 1) != null; row++) {
            rowCount++;
        }
        return rowCount;
    }
}
