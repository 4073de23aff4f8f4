/*
 * Loads cell, row and column data decoded from a binary record stream into a bound worksheet.
 * bindSheet must be called before any method that uses the bound sheet. The readers decode records
 * and pass the results to setCellForRead, either directly or through updateCellAttr, setCell and
 * addDataTableRange. Format records and range lists are kept as rows of objects in a DoorsSheet,
 * where integer columns of one row point to other rows by index. Row line styles are cached across
 * calls, so consecutive rows with the same format share one header cell instance.
 */
package emo.fc.biff;

import app.calc.function.FormulaUtil;
import app.convert.RandomAccessStream;
import emo.commonkit.CellFactory;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.model.data.Name;
import emo.spreadsheet.Cell;
import emo.spreadsheet.ExtendedCell;
import emo.spreadsheet.FormattedCell;
import emo.ss1.data.Formula;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class CellRecordReader {
    private Worksheet sheet;
    private CellAttrSource attrSource;
    /**
     * One entry per table added by addDataTableRange, as nine ints: the kind (0 row input, 1
     * column input, 2 two inputs), the range's start row, start column, end row and end column,
     * then the two reference cells. It is null until the first table and is reset by bindSheet.
     */
    public Vector<int[]> recordedRanges;
    /**
     * When true, both line-style methods write a row header cell even when every setting matches
     * the defaults; bindSheet clears it.
     */
    private boolean forceStyle;
    /**
     * Colour flag of cachedLineCell, compared with each new call's flag to decide whether the
     * cache still fits.
     */
    private boolean useBlue;
    /**
     * Together with useBlue, these four fields describe the format of cachedLineCell; starting at
     * -1 makes the first styled row rebuild it.
     */
    private int lastAttrIndex;
    private int lastStyleType;
    private int lastLineWidth;
    private int lastDash;
    /**
     * Row height, in the units the line-style methods compare, that counts as unchanged; 19 until
     * setDefaultLineWidth is called.
     */
    private int defaultLineWidth;
    /**
     * The same instance is stored into every row header whose format matches the last one built,
     * so those rows share it rather than each getting a copy.
     */
    private CellModel cachedLineCell;

    public CellRecordReader(CellAttrSource attrSource) {
        this.defaultLineWidth = 19;
        this.lastAttrIndex = -1;
        this.lastStyleType = -1;
        this.lastLineWidth = -1;
        this.lastDash = -1;
        this.cachedLineCell = null;
        this.attrSource = attrSource;
    }

    /**
     * Finds or creates the object row that row refers to through one of columns 13 to 16, and
     * records a type code in column 5 of that object row. Kind 1 uses column 14 and type 1, kind 2
     * uses column 15 and type 2, kind 3 uses column 13 and type 0, and any other kind uses column
     * 16 and type 3. A new row is appended with setSingleRowObject and its index is written back
     * into row, field; the index is returned either way.
     */
    private int allocateFormatSlot(int kind, int row, DoorsSheet sheet) {
        int type = 3;
        int field = 16;
        switch (kind) {
            case 1: {
                type = 1;
                field = 14;
                break;
            }
            case 2: {
                type = 2;
                field = 15;
                break;
            }
            case 3: {
                type = 0;
                field = 13;
                break;
            }
        }
        Integer obj = (Integer) sheet.getCellObject(row, field);
        int index;
        if (obj != null) {
            index = obj.intValue();
            sheet.setCellObjectForFC(index, 5, Integer.valueOf(type));
        } else {
            Object[] values = new Object[6];
            values[5] = type;
            index = sheet.setSingleRowObject(values);
            sheet.setCellObjectForFC(row, field, Integer.valueOf(index));
        }
        return index;
    }

    /**
     * Writes a row and column pair into the object row that slot refers to through field. If that
     * reference exists, only columns 0 and 1 are overwritten. Otherwise a new six-column row is
     * appended holding the pair twice, a one-cell BasicRange in column 4 and a type code in column
     * 5 (13 gives 0, 14 gives 1, 15 gives 2, any other field 3), and its index is stored at slot,
     * field.
     */
    private void storeAnchorCell(int slot, Object existing, int field, int row, int column, DoorsSheet sheet) {
        if (existing != null) {
            int index = ((Integer) existing).intValue();
            sheet.setCellObjectForFC(index, 0, Integer.valueOf(row));
            sheet.setCellObjectForFC(index, 1, Integer.valueOf(column));
        } else {
            Object[] value = new Object[6];
            value[0] = row;
            value[1] = column;
            value[2] = row;
            value[3] = column;
            value[4] = new BasicRange(row, column, row, column);
            int cellType = 3;
            switch (field) {
                case 13: {
                    cellType = 0;
                    break;
                }
                case 14: {
                    cellType = 1;
                    break;
                }
                case 15: {
                    cellType = 2;
                    break;
                }
            }
            value[5] = cellType;
            int index2 = sheet.setSingleRowObject(value);
            sheet.setCellObjectForFC(slot, field, Integer.valueOf(index2));
        }
    }

    /**
     * Gives every cell of the range an attribute with isMerge and setMerge set. Rows 0 to 65535
     * count as whole columns, so only the column headers at row -1 change. Columns 0 to 16383
     * count as whole rows, so only the row header at column -1 changes. Any other range changes
     * each cell. mergedAttrs caches the merged copy per source index and attrIndexes caches the
     * registered index per copy, so passing the same maps for several ranges avoids repeated
     * clones and lookups.
     */
    public void applyMergeAttributes(int startRow, int startColumn, int endRow, int endColumn, int defaultAttrIndex, IntObjectMap mergedAttrs, Hashtable<DCellAttr, Integer> attrIndexes, CellModel blankCell, Object context) {
        if (startRow == 0 && endRow == 65535) {
            // whole columns: mark the column header cells as merged
            for (int i = endColumn; i >= startColumn; --i) {
                CellModel headerCell = this.sheet.getCell(-1, i);
                // A missing header is created first so the merge flag has a cell to live on.
                if (headerCell == null) {
                    headerCell = new Cell();
                    this.sheet.setCellForRead(-1, i, headerCell);
                }
                final int index = headerCell.getAttrIndex();
                final DCellAttr attr = this.attrSource.getCellAttr(index);
                final DCellAttr mergedAttr;
                if (attr != null) {
                    // Cloning keeps the header's other formats and leaves the registered attribute
                    // itself unchanged.
                    mergedAttr = (DCellAttr) attr.clone();
                } else {
                    mergedAttr = new DCellAttr();
                }
                mergedAttr.isMerge = true;
                mergedAttr.setMerge = true;
                final int newIndex = this.attrSource.getAttrIndex(mergedAttr);
                headerCell.setAttrIndex(newIndex);
            }
        } else {
            for (int j = endRow; j >= startRow; --j) {
                if (startColumn == 0 && endColumn == 16383) {
                    // whole rows: mark the row header cell as merged
                    CellModel rowCell = this.sheet.getCell(j, -1);
                    if (rowCell == null) {
                        rowCell = new Cell();
                        this.sheet.setCellForRead(j, -1, rowCell);
                    }
                    final int attr = rowCell.getAttrIndex();
                    final DCellAttr rowAttr = this.attrSource.getCellAttr(attr);
                    final DCellAttr mergedRowAttr;
                    if (rowAttr != null) {
                        mergedRowAttr = (DCellAttr) rowAttr.clone();
                    } else {
                        mergedRowAttr = new DCellAttr();
                    }
                    mergedRowAttr.isMerge = true;
                    mergedRowAttr.setMerge = true;
                    final int newRowIndex = this.attrSource.getAttrIndex(mergedRowAttr);
                    rowCell.setAttrIndex(newRowIndex);
                } else {
                    for (int k = endColumn; k >= startColumn; --k) {
                        CellModel cell = this.sheet.getCell(j, k);
                        if (cell == null) {
                            // Empty positions all receive the caller's blankCell instance itself,
                            // shared across the whole range.
                            this.sheet.setCellForRead(j, k, blankCell);
                        } else {
                            int attrIndex = cell.getAttrIndex();
                            // fall back to the row format, then to the column format
                            if (attrIndex < 0 && this.sheet.getCell(j, -1) != null) {
                                attrIndex = this.sheet.getRowAttrIndex(j);
                                // The column format is consulted only when k lies inside the row's
                                // data and the row's last stored cell exists.
                                if (attrIndex < 0 && k < this.sheet.getRowDataLength(j) && this.sheet.getCell(j, this.sheet.getRowDataLength(j) - 1) != null) {
                                    attrIndex = this.sheet.getColAttrIndex(k);
                                }
                            }
                            int newAttrIndex;
                            // With no format found anywhere, defaultAttrIndex is used as given,
                            // without the merge flags being added to it.
                            if (attrIndex < 0) {
                                newAttrIndex = defaultAttrIndex;
                            } else {
                                final int key = attrIndex;
                                DCellAttr mergedAttr = (DCellAttr) mergedAttrs.get(key);
                                if (mergedAttr == null) {
                                    DCellAttr baseAttr = this.attrSource.getCellAttr(attrIndex);
                                    if (baseAttr != null) {
                                        mergedAttr = (DCellAttr) baseAttr.clone();
                                    } else {
                                        mergedAttr = new DCellAttr();
                                    }
                                    mergedAttr.isMerge = true;
                                    mergedAttr.setMerge = true;
                                    mergedAttrs.put(key, mergedAttr);
                                }
                                Integer cached = attrIndexes.get(mergedAttr);
                                if (cached != null) {
                                    newAttrIndex = cached.intValue();
                                } else {
                                    newAttrIndex = this.attrSource.getAttrIndex(mergedAttr);
                                    attrIndexes.put(mergedAttr, newAttrIndex);
                                }
                            }
                            // Only a type 2 cell keeps its object and just changes its index; any
                            // other cell is replaced by a new cell with the same value.
                            if (cell.getType() != 2) {
                                this.sheet.setCellForRead(j, k, CellFactory.createCell(cell.getCellValue(), newAttrIndex));
                            } else {
                                cell.setAttrIndex(newAttrIndex);
                                this.sheet.setCellForRead(j, k, cell);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing unless all four references are non-negative. Builds one range formula from
     * sheetValue and the references, records the table in recordedRanges, and writes a formula
     * into every cell of range except its first row and first column, where the loops stop. With
     * rows 1 to 4 and columns 0 to 3, rows 2 to 4 and columns 1 to 3 are filled, nine cells in
     * all.
     */
    public void addDataTableRange(BasicRange range, int sheetValue, int ref1row, int ref1col, int ref2row, int ref2col, SpreadsheetBook book) {
        if (ref1row >= 0 && ref1col >= 0 && ref2row >= 0 && ref2col >= 0) {
            book.setDataTableRC(SheetOptions.isUseTabs());
            final CToken[] tokens = FormulaUtil.makeRangeTokens(sheetValue, ref1row, ref1col, ref2row, ref2col);
            final Formula f = new Formula(3);
            f.setTokenArray(tokens);
            if (this.recordedRanges == null) {
                this.recordedRanges = new Vector<int[]>(5);
            }
            this.recordedRanges.addElement(new int[]{sheetValue, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), ref1row, ref1col, ref2row, ref2col});
            final int startRow = range.getStartRow();
            final int endRow = range.getEndRow();
            final int startColumn = range.getStartColumn();
            final int endColumn = range.getEndColumn();
            for (int row = endRow; row > startRow; --row) {
                for (int col = endColumn; col > startColumn; --col) {
                    // Each cell receives its own clone instead of sharing the single Formula
                    // object.
                    this.setCell(row, col, CellFactory.createValueCell(f.clone()));
                }
            }
        }
    }

    /**
     * Scans the names held in object row 21 and removes the first one that belongs to sheetId, is
     * named DataBase in any letter case, and has more than 11 stack entries after convertToStack;
     * that name is disposed and its slot set to null. A matching name with a shorter stack stays
     * converted but is kept, and the scan continues.
     */
    public void removeDatabaseName(DoorsWorkbook workbook, int sheetId, DoorsSheet sheet) {
        final int len = sheet.getRowLength(21);
        for (int i = 0; i < len; ++i) {
            final Name name = (Name) sheet.getCellObjectForFC(21, i);
            if (name != null && name.getSheetID() == sheetId && "DataBase".equalsIgnoreCase(name.getRangeName())) {
                name.convertToStack(workbook);
                if (name.getStack().length > 11) {
                    name.dispose();
                    sheet.setCellObjectForFC(21, i, null);
                    break;
                }
            }
        }
    }

    public CellModel getCell(int row, int column) {
        return this.sheet.getCell(row, column);
    }

    public int getMaxDataRow() {
        return this.sheet.getMaxViewDataRow();
    }

    /**
     * Only recordedRanges and forceStyle are reset. The line-style cache keeps its values, so a
     * row here with the same format as the previous sheet's last styled row receives that earlier
     * cachedLineCell.
     */
    public void bindSheet(Worksheet sheet) {
        this.sheet = sheet;
        this.recordedRanges = null;
        this.forceStyle = false;
    }

    /**
     * Reads the eight-byte cached result of a formula and always leaves the stream eight bytes
     * further on. The first read only peeks at bytes 6 and 7 and then rewinds. A whole-number
     * double comes back as a long object, so 3.0 returns 3 while 2.5 stays a Double. For a
     * boolean, byte 2 is true when nonzero; for an error, byte 2 goes through
     * CellValueCodec.errorValue; any other type byte yields null.
     */
    public Object readCellValue(RandomAccessStream stream) throws IOException {
        final int mark = stream.getPosition();
        stream.seekRelative(6);
        int flag = stream.readUShort();
        stream.seek(mark);
        // 0xFFFF in the last two bytes marks a boolean, error or empty result instead of a number
        if (flag != 65535) {
            final double value = stream.readDouble();
            final long longValue = (long) value;
            // NaN casts to 0 and fails this equality, so it is returned as a Double.
            if (longValue == value) {
                return ColorUtil.toLongObject(longValue);
            }
            return value;
        } else {
            flag = stream.readByte();
            switch (flag) {
                case 1: {
                    stream.seekRelative(1);
                    flag = stream.readByte();
                    stream.seekRelative(5);
                    return flag != 0;
                }
                case 2: {
                    stream.seekRelative(1);
                    final byte value2 = stream.readByte();
                    stream.seekRelative(5);
                    return CellValueCodec.errorValue(value2);
                }
                default: {
                    stream.seekRelative(7);
                    return null;
                }
            }
        }
    }

    /**
     * Reads one length-prefixed record into the object row numbered flag, and always ends just
     * past the record, even when the body is skipped or parsing throws. Only flags of 250 and
     * above are parsed. The row must already reference an anchor row through column 13, whose
     * columns 0 and 1 give the anchor row and column; otherwise the unboxing fails and the
     * exception is logged.
     */
    void readFormatRecord(RandomAccessStream reader, int flag, DoorsSheet sheet, int factoryType, float diff) throws IOException {
        final int recordSize = reader.readUShort();
        final int offset = reader.getPosition();
        try {
            if (flag >= 250) {
                int xCell = reader.readUShort();
                int yCell = reader.readUShort();
                final int xOffset = reader.readUShort();
                int yOffset = reader.readUShort();
                // The stored value maps 0 to 3, keeps 1 and 2, and turns 3 or more into 0.
                int autoFit = reader.readUShort();
                if (autoFit == 0) {
                    autoFit = 3;
                } else if (autoFit >= 3) {
                    autoFit = 0;
                }
                sheet.setCellObjectForFC(flag, 2, Integer.valueOf(autoFit));
                if (yOffset == 64) {
                    yOffset = 0;
                }
                final int cellIndex = (int) sheet.getCellObject(flag, 13);
                final int row = (int) sheet.getCellObject(cellIndex, 0);
                final int col = (int) sheet.getCellObject(cellIndex, 1);
                sheet.setCellObjectForFC(flag, 7, factoryType);
                // For factoryType 12, positive counts are offsets from the anchor, so yCell 2 on
                // anchor row 5 becomes 7. Otherwise each value is divided by 20 using integer
                // division, then divided by diff and rounded half up: 1450 with diff 0.75 gives 72
                // and then 96.
                if (factoryType == 12) {
                    if (yCell > 0) {
                        yCell += row;
                    }
                    if (xCell > 0) {
                        xCell += col;
                    }
                } else {
                    xCell /= 20;
                    xCell = (int) (xCell / diff + 0.5);
                    yCell /= 20;
                    yCell = (int) (yCell / diff + 0.5);
                }
                sheet.setCellObjectForFC(flag, 0, (float) xCell);
                sheet.setCellObjectForFC(flag, 1, (float) yCell);
                // Column 7 ends as a code for which counts are positive: both give 12 or 3, xCell
                // alone gives 8 or 2, and yCell alone gives 4 or 1, with the first of each pair
                // used for factoryType 12. When neither is positive it keeps factoryType. Both
                // positive store anchors in columns 14, 15 and 16; xCell alone uses 14, and yCell
                // alone uses 15.
                if (xCell > 0 && yCell > 0) {
                    storeAnchorCell(flag, sheet.getCellObject(flag, 14), 14, row, yOffset, sheet);
                    storeAnchorCell(flag, sheet.getCellObject(flag, 15), 15, xOffset, col, sheet);
                    storeAnchorCell(flag, sheet.getCellObject(flag, 16), 16, xOffset, yOffset, sheet);
                    sheet.setCellObjectForFC(flag, 7, (factoryType == 12) ? 12 : 3);
                } else if (xCell > 0) {
                    storeAnchorCell(flag, sheet.getCellObject(flag, 14), 14, row, yOffset, sheet);
                    sheet.setCellObjectForFC(flag, 7, (factoryType == 12) ? 8 : 2);
                } else if (yCell > 0) {
                    storeAnchorCell(flag, sheet.getCellObject(flag, 15), 15, xOffset, col, sheet);
                    sheet.setCellObjectForFC(flag, 7, (factoryType == 12) ? 4 : 1);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        // Seeking from the saved offset keeps the stream on the next record whatever the body
        // consumed.
        reader.seek(recordSize + offset);
    }

    /**
     * Reads a length-prefixed list of ranges for the object row numbered row. The kind byte picks
     * the referenced row through allocateFormatSlot. The next two unsigned shorts go to that row's
     * columns 2 and 3, and the ranges go to column 4 as a BasicRange array. Errors, including a
     * bad count, are logged, and the stream still moves to the record end.
     */
    public void readRangeList(RandomAccessStream reader, int row, DoorsSheet sheet) throws IOException {
        final int recordSize = reader.readUShort();
        final int offset = reader.getPosition();
        try {
            final int cellIndex = allocateFormatSlot(reader.readUByte(), row, sheet);
            sheet.setCellObjectForFC(cellIndex, 2, reader.readUShort());
            sheet.setCellObjectForFC(cellIndex, 3, reader.readUShort());
            reader.seekRelative(2);
            final int atts = reader.readUShort();
            // A count above the bytes left in the record is rejected before any range is read.
            final int remaining = recordSize + offset - reader.getPosition();
            if (atts < 0 || atts > remaining) {
                throw new IOException("Invalid range count: " + atts);
            }
            final ArrayList<BasicRange> ranges = new ArrayList<BasicRange>();
            for (int i = 0; i < atts; ++i) {
                int startRow = reader.readUShort();
                int endRow = reader.readUShort();
                final int startColumn = reader.readUByte();
                int endColumn = reader.readUByte();
                // widen the old sheet limits to full rows and columns
                if (endRow == 16383) {
                    endRow = 65535;
                }
                if (startColumn == 0 && endColumn >= 255) {
                    endColumn = 16383;
                }
                // For example, rows 0 to 16383 with columns 0 to 255 become BasicRange(0, 0,
                // 65535, 16383).
                ranges.add(new BasicRange(startRow, startColumn, endRow, endColumn));
            }
            final BasicRange[] array = ranges.toArray(new BasicRange[ranges.size()]);
            sheet.setCellObjectForFC(cellIndex, 4, array);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        reader.seek(recordSize + offset);
    }

    /**
     * Decodes a data-table record and fills the table body with range formulas through
     * addDataTableRange. The option bits are read at 0x1 and 0x2 when flag is zero or less, and at
     * 0x4 and 0x8 otherwise. The cell at row, column then takes value as its result if it holds a
     * SheetFormula. The finally block moves the stream to the end of the record in every case.
     */
    public void readDataTable(RandomAccessStream reader, int row, int column, Object value, int flag, SpreadsheetBook book) throws IOException {
        boolean rowInput = false;
        boolean twoInputs = false;
        final int size = reader.readUShort();
        final int offset = reader.getPosition();
        try {
            final int startRow = reader.readUShort();
            final int endRow = reader.readUShort();
            final int startCol = reader.readUByte();
            final int endCol = reader.readUByte();
            final int options = reader.readUByte();
            if (flag > 0) {
                rowInput = ((options & 0x4) == 0x4);
                twoInputs = ((options & 0x8) == 0x8);
            } else {
                rowInput = ((options & 0x1) == 0x1);
                twoInputs = ((options & 0x2) == 0x2);
            }
            reader.seekRelative(1);
            final int ref1row = reader.readUShort();
            final int ref1col = reader.readUShort();
            final int ref2row = reader.readUShort();
            final int ref2col = reader.readUShort();
            // The first cell's format is captured here because the fill below overwrites that
            // cell; updateCellAttr puts it back at the end. A missing cell gives -1.
            final CellModel cell = this.getCell(startRow, startCol);
            final int attr = (cell == null) ? -1 : cell.getAttrIndex();
            // Starting one row above and one column to the left means the fill in
            // addDataTableRange covers exactly startRow to endRow and startCol to endCol.
            final BasicRange range = new BasicRange(startRow - 1, startCol - 1, endRow, endCol);
            // Two inputs pass both references with kind 2. A single input passes kind 1 for a
            // column input or 0 for a row input, with 0, 0 as the second reference.
            if (twoInputs) {
                this.addDataTableRange(range, 2, ref1row, ref1col, ref2row, ref2col, book);
            } else if (!rowInput) {
                this.addDataTableRange(range, 1, ref1row, ref1col, 0, 0, book);
            } else if (rowInput) {
                this.addDataTableRange(range, 0, ref1row, ref1col, 0, 0, book);
            }
            final CellModel cell2 = this.getCell(row, column);
            if (cell2 != null && cell2.getCellValue() instanceof SheetFormula) {
                ((SheetFormula) cell2.getCellValue()).setValue(value);
            }
            this.updateCellAttr(startRow, startCol, attr);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            reader.seek(size + offset);
        }
    }

    /**
     * Stores a cell at row, column that has attrIndex and the old value. A missing cell becomes an
     * empty cell with that index. A type 2 cell has its index changed and a clone is stored. Any
     * other cell is rebuilt by CellFactory.
     */
    public void updateCellAttr(int row, int column, int attrIndex) {
        final CellModel obj = this.sheet.getCell(row, column);
        CellModel toSet = null;
        if (obj == null) {
            toSet = CellFactory.createCell(null, attrIndex);
        } else if (obj.getType() == 2) {
            obj.setAttrIndex(attrIndex);
            toSet = (CellModel) ((DoorsAttribute) obj).clone();
        } else {
            toSet = CellFactory.createCell(obj.getCellValue(), attrIndex);
        }
        this.sheet.setCellForRead(row, column, toSet);
    }

    public void setCell(int row, int column, CellModel value) {
        this.sheet.setCellForRead(row, column, value);
    }

    public void setFormattedValue(int pRow, int column, Object value, int attrIndex) {
        // An index of -1 means no format and stores a plain Cell; any other index wraps the value
        // in a FormattedCell.
        if (attrIndex == -1) {
            this.setCell(pRow, column, new Cell(value));
        } else {
            this.setCell(pRow, column, new FormattedCell(value, attrIndex));
        }
    }

    /**
     * Stores the one cell instance into the column header row -1 for each column up to endColumn,
     * which is clamped to 16383; nothing is written when startColumn is greater.
     */
    public void fillCellRange(int startColumn, int endColumn, CellModel cell) {
        int col = startColumn;
        if (endColumn > 16383) {
            endColumn = 16383;
        }
        while (col <= endColumn) {
            setCell(-1, col, cell);
            ++col;
        }
    }

    /**
     * Takes effect from the next line-style call; the cached row cell is not cleared.
     */
    public void setDefaultLineWidth(int width) {
        this.defaultLineWidth = width;
    }

    public void setForceStyle(boolean b) {
        this.forceStyle = b;
    }

    /**
     * A type 2 cell is updated in place. Any other existing cell is replaced by an ExtendedCell
     * with the same value and format. An empty position gets an ExtendedCell with no value and
     * index -1. The cell is stored again in every case.
     */
    public void setExtendedAttr(int row, int column, int attr, int value) {
        CellModel obj = this.sheet.getCell(row, column);
        if (obj != null) {
            if (obj.getType() != 2) {
                obj = new ExtendedCell(obj.getCellValue(), obj.getAttrIndex());
            }
        } else {
            obj = new ExtendedCell(null, -1);
        }
        obj.setExtAttrValue(attr, value);
        this.sheet.setCellForRead(row, column, obj);
    }

    /**
     * Builds or reuses the row header cell for one row from a height given in points. Rows beyond
     * 65535 are ignored. Any row with a record or a non-default setting refreshes the cache. The
     * row itself is written only when something differs from the defaults or when forceStyle or
     * useBlue is set.
     */
    public void applyLineStyle(int row, int attr, int style, float width, int dash, int hasRecord, boolean useBlue) {
        final float size = Math.abs(width);
        // The absolute size is converted to whole pixels, rounding half up; with pixelsPerPoint at
        // 4/3, 15 points gives 20.5, which is stored as 20.
        width = (int) (Units.pixelsPerPoint * size + 0.5);
        if (row > 65535) {
            return;
        }
        if (hasRecord > 0 || width != this.defaultLineWidth || attr >= 0 || style > 0 || dash > 0 || this.forceStyle || useBlue) {
            // rebuild the shared row cell only when the format changed since the last row
            if (width != this.lastLineWidth || attr != this.lastAttrIndex || style != this.lastStyleType || dash != this.lastDash || this.useBlue != useBlue) {
                final RowColumnFormat fc = CellFactory.getHeaderItem((int) width, style, dash, useBlue ? -16776961 : ColorUtil.DEFAULT_COLOR.getRGB());
                // The point size is not part of the cache test, so later rows whose size rounds to
                // the same pixel count share this cell and its first point size.
                fc.setPointHW(size);
                this.cachedLineCell = CellFactory.createCell(fc, attr);
                this.lastAttrIndex = attr;
                this.lastStyleType = style;
                this.lastLineWidth = (int) width;
                this.lastDash = dash;
                this.useBlue = useBlue;
            }
            // A row with only hasRecord set refreshes the cache but leaves its row header
            // untouched.
            if (width != this.defaultLineWidth || attr >= 0 || style > 0 || dash > 0 || this.forceStyle || useBlue) {
                this.sheet.setCellForRead(row, -1, this.cachedLineCell);
            }
        }
    }

    /**
     * Makes the same decision as applyLineStyle for a width already in the units of
     * defaultLineWidth, so no conversion is done and no point size is set. Both methods share the
     * cache fields, so each can reuse a cell built by the other for an equal format.
     */
    public void applyLineStyleRaw(int row, int attr, int style, int width, int dash, int hasRecord, boolean useBlue) {
        if (row > 65535) {
            return;
        }
        if (hasRecord > 0 || width != this.defaultLineWidth || attr >= 0 || style > 0 || dash > 0 || this.forceStyle || useBlue) {
            if (width != this.lastLineWidth || attr != this.lastAttrIndex || style != this.lastStyleType || dash != this.lastDash || this.useBlue != useBlue) {
                final RowColumnFormat fc = CellFactory.getHeaderItem(width, style, dash, useBlue ? -16776961 : ColorUtil.DEFAULT_COLOR.getRGB());
                this.cachedLineCell = CellFactory.createCell(fc, attr);
                this.lastAttrIndex = attr;
                this.lastStyleType = style;
                this.lastLineWidth = width;
                this.lastDash = dash;
                this.useBlue = useBlue;
            }
            if (width != this.defaultLineWidth || attr >= 0 || style > 0 || dash > 0 || this.forceStyle || useBlue) {
                this.sheet.setCellForRead(row, -1, this.cachedLineCell);
            }
        }
    }
}
