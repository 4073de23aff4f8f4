/*
 * Describes the cell ranges a chart reads: a book name, sheet ID and sheet name, plus four
 * parallel arrays where entry i gives the first and last row and column of the i-th rectangle. The
 * constructors look the sheet name up in DoorsRegistry, adjustAfterOpen re-binds the book and
 * embedded sheet when flag bit 65536 is clear, clone copies the arrays and adjusts that bit when
 * copying between application types, and getBytes writes all of it out.
 */
package emo.commonobj.chart;

import emo.doors.AbstractDoorsObject;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.interfaces.ss.Worksheet;

public class MultiRange extends AbstractDoorsObject {
    private int sheetID;
    public String sheetName;
    /**
     * Set only to true in the shown code; isBinderNull uses it to decide whether to consult the
     * registry.
     */
    private transient boolean binderNull;
    private int[] startRows;
    private int[] startColumns;
    private int[] endRows;
    private int[] endColumns;
    private String bookName;
    private int flag;
    private transient byte rangeDeleted;

    public MultiRange() {
        this.sheetID = -1;
        this.sheetName = "";
        this.binderNull = true;
    }

    /**
     * Builds a one-rectangle range, storing each bound in a one-element array; sheetName stays
     * empty when the book is not registered or has no sheet with sheetID.
     */
    public MultiRange(String bookName, int sheetID, int firstRow, int firstCol, int lastRow, int lastCol, boolean hasRef) {
        this.sheetID = -1;
        this.sheetName = "";
        this.binderNull = true;
        this.sheetID = sheetID;
        this.startRows = new int[]{firstRow};
        this.startColumns = new int[]{firstCol};
        this.endRows = new int[]{lastRow};
        this.endColumns = new int[]{lastCol};
        this.bookName = bookName;
        if (DoorsRegistry.getBook(bookName) != null) {
            Worksheet sheet = DoorsRegistry.getBook(bookName).getSheet(sheetID);
            if (sheet != null) {
                this.sheetName = sheet.getName();
            }
        }

        if (hasRef) {
            this.flag |= 65536;
        }

    }

    /**
     * Keeps the caller's arrays by reference, so later changes to them show through; unlike the
     * single-range constructor it also sets bit 131072 when sheetID is -1.
     */
    public MultiRange(String bookName, int sheetID, int[] firstRows, int[] firstCols, int[] lastRow, int[] lastCol, boolean hasRef) {
        this.sheetID = -1;
        this.sheetName = "";
        this.binderNull = true;
        this.sheetID = sheetID;
        this.startRows = firstRows;
        this.startColumns = firstCols;
        this.endRows = lastRow;
        this.endColumns = lastCol;
        this.bookName = bookName;
        if (DoorsRegistry.getBook(bookName) != null) {
            Worksheet sheet = DoorsRegistry.getBook(bookName).getSheet(sheetID);
            if (sheet != null) {
                this.sheetName = sheet.getName();
            }
        }

        if (hasRef) {
            this.flag |= 65536;
        }

        if (sheetID == -1) {
            this.flag |= 131072;
        }

    }

    public void adjustAfterOpen(DoorsSheet src, int index, int flag) {
        super.adjustAfterOpen(src, index, flag);
        // The flag parameter shadows the field, so this.flag is the stored range flag; with bit
        // 65536 clear, bookName is replaced by the opening book's name.
        if ((this.flag & 65536) != 65536 && src != null && src.getParent() != null) {
            this.bookName = src.getParent().getBookName();
            if (this.sheetID != -1 && src.getMainSheet() instanceof Worksheet) {
                Worksheet sheet = (Worksheet)src.getMainSheet();
                // If the opening book's main sheet is an embedded worksheet with another ID, the
                // range adopts it, e.g. sheetID 3 becomes 1 when that sheet's ID is 1.
                if (sheet.isEmbedSheet() && sheet.getID() != this.sheetID) {
                    this.sheetID = sheet.getID();
                }
            }
        }

    }

    /**
     * After the base clear the four bound arrays are dropped, so a later getBytes writes no
     * bounds.
     */
    public void clear(DoorsSheet src, int start, int end) {
        super.clear(src, start, end);
        this.startRows = null;
        this.startColumns = null;
        this.endRows = null;
        this.endColumns = null;
    }

    /**
     * Each non-null bound array is replaced in the copy by a fresh array, so the two ranges never
     * share bound arrays.
     */
    public DoorsAttribute clone(DoorsSheet srcBook, int srcRefId, DoorsSheet destBook, int destRefId, int flag) {
        MultiRange temp = (MultiRange)super.clone();
        int[] copy;
        if (this.startRows != null) {
            copy = new int[this.startRows.length];
            System.arraycopy(this.startRows, 0, copy, 0, this.startRows.length);
            temp.startRows = copy;
        }

        if (this.startColumns != null) {
            copy = new int[this.startColumns.length];
            System.arraycopy(this.startColumns, 0, copy, 0, this.startColumns.length);
            temp.startColumns = copy;
        }

        if (this.endRows != null) {
            copy = new int[this.endRows.length];
            System.arraycopy(this.endRows, 0, copy, 0, this.endRows.length);
            temp.endRows = copy;
        }

        if (this.endColumns != null) {
            copy = new int[this.endColumns.length];
            System.arraycopy(this.endColumns, 0, copy, 0, this.endColumns.length);
            temp.endColumns = copy;
        }

        // For this flag value only the arrays are copied; the other fields stay as super.clone
        // left them.
        if (flag == 805306368) {
            return temp;
        } else {
            temp.sheetID = this.sheetID;
            temp.bookName = this.bookName;
            int resultFlag = this.flag;
            // The flag changes only when the two books' application types differ, the destination
            // is editable and its book name is not ClipItem.
            if (srcBook.getAppType() != destBook.getAppType() && destBook.getParent().isEditable() && !destBook.getParent().getBookName().equals("ClipItem")) {
                if (temp.bookName.equals(destBook.getParent().getBookName())) {
                    resultFlag = temp.flag;
                    if ((resultFlag & 65536) != 65536) {
                        return temp;
                    }

                    // Same book with bit 65536 set: the mask keeps the low 16 bits, clearing 65536
                    // and 131072, e.g. 196608 becomes 0 and 65541 becomes 5.
                    resultFlag &= 0xffff;
                } else {
                    // Different book: bit 65536 is added, e.g. 131072 becomes 196608.
                    resultFlag = temp.flag | 65536;
                }
            }

            temp.flag = resultFlag;
            return temp;
        }
    }

    public int getAttrType() {
        return -1;
    }

    public String getBookName() {
        return this.bookName;
    }

    /**
     * Write order: base bytes, book name as UTF-16 if present, sheetID, flag, then startRows,
     * endRows, startColumns and endColumns, each only when non-null, and last sheetName, written
     * only when bookName is non-null.
     */
    public byte[] getBytes(DoorsSheet src, int index) {
        this.adjustBeforeSave(src, -1, -1);
        GrowableBytes bytes = new GrowableBytes();
        byte[] s = super.getBytes(src, index);
        if (s != null) {
            bytes.appendBytes(s);
        }

        if (this.bookName != null) {
            byte[] bookNameBytes = PrimitiveBytes.toUtf16Bytes(this.bookName);
            bytes.appendBytes(bookNameBytes);
        }

        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.sheetID);
        bytes.reserve(4);
        PrimitiveBytes.writeInt(bytes.buffer, bytes.size - 4, this.flag);
        byte[] intBytes;
        if (this.startRows != null) {
            intBytes = PrimitiveBytes.toIntBytes(this.startRows);
            bytes.appendBytes(intBytes);
        }

        if (this.endRows != null) {
            intBytes = PrimitiveBytes.toIntBytes(this.endRows);
            bytes.appendBytes(intBytes);
        }

        if (this.startColumns != null) {
            intBytes = PrimitiveBytes.toIntBytes(this.startColumns);
            bytes.appendBytes(intBytes);
        }

        if (this.endColumns != null) {
            intBytes = PrimitiveBytes.toIntBytes(this.endColumns);
            bytes.appendBytes(intBytes);
        }

        if (this.bookName != null) {
            intBytes = PrimitiveBytes.toUtf16Bytes(this.sheetName);
            bytes.appendBytes(intBytes);
        }

        this.adjustAfterSave(src, -1, -1);
        return bytes.toByteArray();
    }

    public int getDoorsObjectType() {
        return 589824;
    }

    public int[] getEndColumns() {
        return this.endColumns;
    }

    public int[] getEndRows() {
        return this.endRows;
    }

    public int getFlag() {
        return this.flag;
    }

    public int getInternalType() {
        return 589824;
    }

    public byte getRangeDeleted() {
        return this.rangeDeleted;
    }

    public int getSheetID() {
        return this.sheetID;
    }

    public int[] getStartColumns() {
        return this.startColumns;
    }

    public int[] getStartRows() {
        return this.startRows;
    }

    public boolean isBinderNull() {
        // While binderNull is true, the answer is worked out on each call: true when the registry
        // has no book of this name or that book has no sheet with sheetID; if binderNull were
        // false, false is returned.
        return this.binderNull ? DoorsRegistry.getBook(this.bookName) == null || DoorsRegistry.getBook(this.bookName).getSheet(this.sheetID) == null : this.binderNull;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setEndColumns(int[] endColumns) {
        this.endColumns = endColumns;
    }

    public void setEndRows(int[] endRows) {
        this.endRows = endRows;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setRangeDeleted(byte rangeDeleted) {
        this.rangeDeleted = rangeDeleted;
    }

    public void setSheetID(int sheetID) {
        this.sheetID = sheetID;
    }

    public void setStartColumns(int[] startColumns) {
        this.startColumns = startColumns;
    }

    public void setStartRows(int[] startRows) {
        this.startRows = startRows;
    }
}
