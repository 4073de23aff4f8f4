package emo.commonobj;

import emo.interfaces.ss.Worksheet;

/**
 * Location part of a formula reference: an optional file (path + fileName), a sheet or a sheet
 * span (sheetName to otherSheet) and a cell or a cell span. -1 marks an unset row or column, and
 * an empty string an unset name.
 */
public abstract class ReferenceBase {
    public String path = "";
    public String fileName = "";
    public String sheetName = "";
    public String otherSheet = "";
    public int startRow = -1;
    public int startCol = -1;
    public int endRow = -1;
    public int endCol = -1;
    public boolean startRowAbs;
    public boolean startColAbs;
    public boolean endRowAbs;
    public boolean endColAbs;

    /**
     * Reads one encoded reference starting at pStart of pByte.
     */
    public abstract void parse(byte[] pByte, int pStart, Worksheet book, int version);
}
