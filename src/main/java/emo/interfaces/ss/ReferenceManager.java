package emo.interfaces.ss;

import emo.doors.DoorsSheet;

/**
 * 书簿间公式关联的管理者
 * */
public interface ReferenceManager {
    
    /** 更新范围 */
    void updateRange(int top, int left, int bottom, int right, int opt);
    
    /**
     * opt is an int here but a String in findNameIndex, so one option value cannot be passed to
     * both.
     */
    String[] getRefText(int opt);
    
    /** 通过名字获得下标 */
    int findNameIndex(String name, String bookPath, String sheetName,
            String opt);
    
    int[] getReferencedRows(int row);

    int getRow(int row);
    
    void replaceRefText(SpreadsheetBook newBook, String[] outNewText,
            String[] oldText);
    
    DoorsSheet getSheet();

    /**
     * The reference entry at index of the workbook's external references, as the .xls reader
     * stores it at (1, index) of getSheet(): {book (0 this workbook), first sheet, last sheet};
     * null when there is none.
     */
    default int[] getExternInfo(int index) {
        DoorsSheet sheet = getSheet();
        Object info = sheet == null ? null : sheet.getCellObjectForFC(1, index);
        return info instanceof int[] ? (int[]) info : null;
    }
}
