/*
 * Describes one formula reference (cell, range or defined name, possibly in another sheet or
 * external workbook) and converts it between formula tokens, a packed byte form and plain fields.
 * toToken maps type 3, 4 and 107 to CellToken, RangeToken and NameToken, and 17, 18 and 15 to
 * their A-prefixed variants that carry a tableIndex. An unresolved type (-1) is derived by
 * resolveType, and resolveTableIndex looks up and caches the external entry through book. parse
 * and setFromToken reset the object first, then copy path, file and sheet names from the
 * workbook's reference table.
 */
package emo.commonobj;

import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ANameToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.NameToken;
import emo.ss.calc.parser.token.RangeToken;

import java.io.File;

public final class CellReference extends ReferenceBase
{
    /**
     * Packed lengths: a cell is 2 type bytes, 1 flag byte, 3 row bytes and 2 column bytes (8); a
     * range adds 3 + 2 end bytes (13); a name is 2 type bytes plus a 2-byte index (4); each EXT
     * size adds a trailing 4-byte tableIndex.
     */
    private static byte CELL_SIZE = 8;
    private static byte CELL_EXT_SIZE = 12;
    private static byte RANGE_SIZE = 13;
    private static byte RANGE_EXT_SIZE = 17;
    private static byte NAME_SIZE = 4;
    private static byte NAME_EXT_SIZE = 8;

    /**
     * Reaches the SpreadsheetBook through getBook() for name indexes, sheet IDs and the reference
     * table; reset sets it to null, and the name, table-index and toString paths dereference it.
     */
    public Worksheet book;

    /**
     * -1 means not resolved; resolveType computes it on demand and resetType clears it.
     */
    private short type = -1;
    public String rangeName = "";
    /**
     * -1 means unresolved; resolveTableIndex fills it and later calls reuse the value.
     */
    public int tableIndex = -1;
    /**
     * Index read by parse, used by toToken in place of a lookup when book is null.
     */
    public int nameIndex;
    public String path = "";
    public String displayText = "";

    /**
     * Fills a buffer sized by toBytes and returns the bytes written, or 0 for an unknown type.
     * Local types return after the header; external types break out so the tableIndex is appended
     * in the last four bytes, and 0 is returned when it cannot be resolved.
     */
    private int encodeHeader(byte[] pByte)
    {
        int len;
        switch (type)
        {
            case 3:
                pByte[0] = 0;
                pByte[1] = 3;
                writeStartRef(pByte, startRow, startRowAbs, startCol, startColAbs);
                return CELL_SIZE;
            case 4:
                pByte[0] = 0;
                pByte[1] = 4;
                writeStartRef(pByte, startRow, startRowAbs, startCol, startColAbs);
                writeEndRef(pByte, endRow, endRowAbs, endCol, endColAbs);
                return RANGE_SIZE;
            case 107:
                writeName(pByte, type);
                return NAME_SIZE;
            case 17:
                len = CELL_EXT_SIZE;
                pByte[0] = 0;
                pByte[1] = 17;
                writeStartRef(pByte, startRow, startRowAbs, startCol, startColAbs);
                break;
            case 18:
                len = RANGE_EXT_SIZE;
                pByte[0] = 0;
                pByte[1] = 18;
                writeStartRef(pByte, startRow, startRowAbs, startCol, startColAbs);
                writeEndRef(pByte, endRow, endRowAbs, endCol, endColAbs);
                break;
            case 15:
                len = NAME_EXT_SIZE;
                writeName(pByte, type);
                break;
            default:
                return 0;
        }

        // 外部引用在末尾 4 字节写入 tableIndex
        resolveTableIndex();
        if(tableIndex == -1) return 0;
        
        // Big-endian: tableIndex 258 becomes 0, 0, 1, 2.
        pByte[len - 4] = (byte)(tableIndex >> 24);
        pByte[len - 3] = (byte)(tableIndex >> 16);
        pByte[len - 2] = (byte)(tableIndex >> 8);
        pByte[len - 1] = (byte)(tableIndex);
        return len;
    }
    
    /*
     * 从 token 中读取其信息, 但若当前引用非有效引用 (ref not valid) 则返回 null
     */
    public static CellReference fromToken(CToken token, Worksheet book)
    {
        // Only cell and range types (3, 4, 17, 18) pass; name tokens and other types give null.
        short type = token.getType();
        if
        (
            type != 3 &&
            type != 4 &&
            type != 17 &&
            type != 18
        )
            return null;
        
        CellReference ref = new CellReference();
        ref.setFromToken(token, book);
        return ref;
    }

    /*
     * 传入 true 时按 sheetName 查找, 传入 false 时按 otherSheet 查找.
     */
    private int resolveSheetId(boolean fromSheetName)
    {
        // Gives -1 when the chosen name is empty, when there is no book, or when the external
        // workbook is not found; external books are looked up under path + fileName, the same
        // string setAddress splits.
        final String sheetName = fromSheetName ? this.sheetName : otherSheet;
        if(sheetName.length() == 0) return -1;
        if(fileName.length() == 0)
        {
            if(book == null || book.getBook() == null) return -1;
            return book.getBook().getSheetID(sheetName);
        }
        else{
            DoorsWorkbook ewb = DoorsRegistry.findBook(path + fileName);
            if(ewb == null) return -1;
            SpreadsheetBook sbook = ewb.getDocumentInfo();
            if(sbook == null) return -1;
            return sbook.getSheetID(sheetName);
        }
    }
    
    /**
     * End row goes into bytes 8–10 as 24 bits and end column into 11–12 as 16 bits, big-endian:
     * endRow 70000 (0x011170) is written 0x01, 0x11, 0x70. Absolute flags are OR-ed into byte 2 as
     * bits 4 and 8 beside the start bits, so the buffer must start zeroed.
     */
    private static void writeEndRef(byte[] pByte, int endRow, boolean endRowAbs, int endCol, boolean endColAbs)
    {
        pByte[8] = (byte)(endRow >> 16);
        pByte[9] = (byte)(endRow >> 8);
        pByte[10] = (byte)(endRow);
        pByte[11] = (byte)(endCol >> 8);
        pByte[12] = (byte)(endCol);
        if(endRowAbs) pByte[2] |= 4;
        if(endColAbs) pByte[2] |= 8;
    }

    /**
     * Writes the two-byte type and a 16-bit index found for rangeName in the current book; book
     * must be set.
     */
    private void writeName(byte[] pByte, int eType)
    {
        pByte[0] = (byte)(eType >> 8);
        pByte[1] = (byte)(eType);
        int index = book.getBook().getRangeNameIndex(book.getBook(), book, rangeName);
        pByte[2] = (byte)(index >> 8);
        pByte[3] = (byte)(index);
    }

    /**
     * Same layout as writeEndRef at bytes 3–7, with absolute flags as bits 1 and 2 of byte 2.
     */
    private static void writeStartRef(byte[] pByte, int startRow, boolean startRowAbs, int startCol, boolean startColAbs)
    {
        pByte[3] = (byte)(startRow >> 16);
        pByte[4] = (byte)(startRow >> 8);
        pByte[5] = (byte)(startRow);
        pByte[6] = (byte)(startCol >> 8);
        pByte[7] = (byte)(startCol);
        if(startRowAbs) pByte[2] |= 1;
        if(startColAbs) pByte[2] |= 2;
    }

    /**
     * Compares location and addressing fields only; rangeName, type, tableIndex and book are
     * ignored.
     */
    public boolean sameAs(CellReference ref)
    {
        return path.equals(ref.path) && fileName.equals(ref.fileName) && sheetName.equals(ref.sheetName)
            && otherSheet.equals(ref.otherSheet) && startRow == ref.startRow && startRowAbs == ref.startRowAbs
            && startCol == ref.startCol && startColAbs == ref.startColAbs && endRow == ref.endRow
            && endRowAbs == ref.endRowAbs && endCol == ref.endCol && endColAbs == ref.endColAbs;
    }

    @Override
    public Object clone()
    {
        // type, nameIndex and displayText are not copied, so the copy resolves its type again on
        // first use.
        CellReference ref = new CellReference();
        ref.sheetName = sheetName;
        ref.startRow = startRow;
        ref.startRowAbs = startRowAbs;
        ref.startCol = startCol;
        ref.startColAbs = startColAbs;
        ref.otherSheet = otherSheet;
        ref.endRow = endRow;
        ref.endRowAbs = endRowAbs;
        ref.endCol = endCol;
        ref.endColAbs = endColAbs;
        ref.rangeName = rangeName;
        ref.tableIndex = tableIndex;
        ref.path = path;
        ref.fileName = fileName;
        ref.book = book;
        return ref;
    }

    public CToken toToken()
    {
        // Tokens hold relative flags, so each absolute flag is negated; null comes back when the
        // type cannot be resolved.
        resolveType();
        switch(type)
        {
            case 3:
                return new CellToken(startRow, startCol, !startRowAbs, !startColAbs);
            case 4:
                return new RangeToken(startRow, startCol, endRow, endCol, !startRowAbs, !startColAbs, !endRowAbs, !endColAbs);
            case 107:
            {
                // The cast to short keeps only the low 16 bits of the index.
                int nameIndex = book == null ? this.nameIndex : book.getBook().getRangeNameIndex(book.getBook(), book, rangeName);
                return new NameToken((short)nameIndex);
            }
            case 17:
            {
                ACellToken cellToken = new ACellToken(startRow, startCol, !startRowAbs, !startColAbs);
                // Resolving needs book set; when no entry is found the token goes out without a
                // table index.
                resolveTableIndex();
                if(tableIndex != -1) cellToken.setTableIndex(tableIndex);
                return cellToken;
            }
            case 18:
            {
                ARangeToken rangeToken = new ARangeToken(startRow, startCol, endRow, endCol, !startRowAbs, !startColAbs, !endRowAbs, !endColAbs);
                resolveTableIndex();
                if(tableIndex != -1) rangeToken.setTableIndex(tableIndex);
                return rangeToken;
            }
            case 15:
            {
                int nameIndex = book == null ? this.nameIndex : book.getBook().getRangeNameIndex(book.getBook(), book, rangeName);
                ANameToken nameToken = new ANameToken((short)nameIndex);
                resolveTableIndex();
                if(tableIndex != -1) nameToken.setTableIndex(tableIndex);
                return nameToken;
            }

        }
        return null;
    }

    public short resolveType()
    {
        // A type already set is returned unchanged until resetType or reset.
        if(type == -1)
        {
            if(rangeName.length() > 0)
            {
                // A name with no file and no sheet gives 107, otherwise 15.
                type = (short)(fileName.length() == 0 && sheetName.length() == 0 ? 107 : 15);
                return type;
            }
            else if(path.length() == 0 && fileName.length() == 0 || sheetName.length() != 0)
            {
                // startRow 2, startCol 1, both ends -1, no sheet and tableIndex -1 gives 3; with
                // sheetName "S" it gives 17. Both rows set, or both columns set, gives a range
                // even when the other pair is -1.
                if(startRow > -1 && startCol > -1 && endRow == -1 && endCol == -1)
                    type = (short)(sheetName.length() == 0 && tableIndex == -1 ? 3 : 17);
                else if(startRow > -1 && endRow > -1 || startCol > -1 && endCol > -1)
                    type = (short)(sheetName.length() == 0 && tableIndex == -1 ? 4 : 18);
            }
        }
        return type;
    }

    /**
     * Sheet ID of otherSheet; getSheetIndex does the same for sheetName.
     */
    public int getSheetIdOfBook()
    {
        return resolveSheetId(false);
    }

    public byte[] toBytes()
    {
        // Allocates exactly the size of the resolved type; null when the type is unresolved or
        // encodeHeader returns 0.
        resolveType();
        if(type == -1) return null;
        byte[] tokenBuf = null;
        switch(type)
        {
            case 3:
                tokenBuf = new byte[CELL_SIZE];
                break;
            case 4:
                tokenBuf = new byte[RANGE_SIZE];
                break;
            case 107:
                tokenBuf = new byte[NAME_SIZE];
                break;
            case 17:
                tokenBuf = new byte[CELL_EXT_SIZE];
                break;
            case 18:
                tokenBuf = new byte[RANGE_EXT_SIZE];
                break;
            case 15:
                tokenBuf = new byte[NAME_EXT_SIZE];
                break;
            default:
                return null;
        }

        if(encodeHeader(tokenBuf) == 0) return null;
        return tokenBuf;
    }
    
    /*
     * 按 tableIndex 取得外部引用的路径和文件名
     */
    public String resolveRefText(Worksheet book)
    {
        // With tableIndex unresolved it returns the current path and file unchanged; otherwise
        // entries 0 and 1 of the reference text overwrite them first.
        if(tableIndex != -1)
        {
            String[] refs = book.getBook().getRefText(tableIndex);
            if(refs != null)
            {
                path = refs[0];
                fileName = refs[1];
            }
        }

        return path + fileName;
    }

    public int getSheetIndex()
    {
        return resolveSheetId(true);
    }

    /*
     * 尚未解析时计算 tableIndex, 区域引用同时登记其引用范围.
     */
    public void resolveTableIndex()
    {
        // Needs book set; a -1 lookup result is not cached, so a later call tries again.
        if(tableIndex != -1)return;

        SpreadsheetBook working_book = book.getBook();
        // Reads the field directly, so names take this branch only once their type is resolved.
        if(type == 15)
        {
            // For an external file or a sheet of this book the key is sheetName to otherSheet (or
            // sheetName twice); otherwise sheetName goes in the file position with empty sheet
            // names.
            if(fileName.length() != 0 || working_book.getSheet(sheetName) != null)
            {
                tableIndex = working_book.getNamesIndex(path, fileName, sheetName, otherSheet.length() == 0 ? sheetName : otherSheet);
            }
            else tableIndex = working_book.getNamesIndex(path, sheetName, "", "");
        }
        else
        {
            tableIndex = working_book.getNamesIndex(path, fileName, sheetName, otherSheet.length() == 0 ? sheetName : otherSheet);
            if(tableIndex == -1) return;
            final int startRow = this.startRow, startCol = this.startCol;
            // A single cell has ends -1 and is registered as a one-cell rectangle: start (5, 2)
            // registers (5, 2, 5, 2).
            final int endRow = this.endRow == -1 ? startRow : this.endRow,
                             endCol = this.endCol == -1 ? startCol : this.endCol;
            working_book.registReferData(tableIndex, startRow, startCol, endRow, endCol);
        }
    }

    public void reset()
    {
        // nameIndex and displayText are left as they are.
        sheetName = otherSheet = "";
        startCol = endCol = startRow = endRow = -1;
        startColAbs = startRowAbs = endColAbs = endRowAbs = false;
        rangeName = "";
        type = -1;
        tableIndex = -1;
        path = fileName = "";
        book = null;
    }

    public void resetType()
    {
        type = -1;
    }

    /**
     * Decodes one packed reference at pStart. Version 1 matches toBytes; other versions put a
     * 16-bit row at +3..+4, an 8-bit column at +5, and for ranges a 16-bit end row at +6..+7 and
     * an 8-bit end column at +8.
     */
    public void parse(byte[] pByte, int pStart, Worksheet book, int version)
    {
        reset();
        this.book = book;
        type = (short)(((pByte[pStart] & 0xff) << 8) | (pByte[pStart + 1] & 0xff));
        switch(type){
            case 15:
            case 107:
            {
                nameIndex = ((pByte[pStart + 2] & 0xff) << 8) | (pByte[pStart + 3] & 0xff);
                // Without a book only the index is kept, which toToken then uses.
                if(book != null) rangeName = book.getBook().getRangeName(nameIndex);
                break;
            }
            case 19:
            case 20:
            case 21:
            case 22:
                startRow = startCol = -1;
                break;
            default:
                startRowAbs = (pByte[pStart + 2] & 0x1) == 0x1;
                startColAbs = (pByte[pStart + 2] & 0x2) == 0x2;
                endRowAbs = (pByte[pStart + 2] & 0x4) == 0x4;
                endColAbs = (pByte[pStart + 2] & 0x8) == 0x8;
                if(version == 1){
                    startRow = ((pByte[pStart + 3] & 0xff) << 16) | ((pByte[pStart + 4] & 0xff) << 8) | (pByte[pStart + 5] & 0xff);
                    startCol = ((pByte[pStart + 6] & 0xff) << 8) | (pByte[pStart + 7] & 0xff);
                }else{
                    startRow = ((pByte[pStart + 3] & 0xff) << 8) | (pByte[pStart + 4] & 0xff);
                    startCol = pByte[pStart + 5] & 0xff;
                }
                if(type == 4 || type == 18)
                {
                    if(version == 1){
                        endRow = ((pByte[pStart + 8] & 0xff) << 16) | ((pByte[pStart + 9] & 0xff) << 8) | (pByte[pStart + 10] & 0xff);
                        endCol = ((pByte[pStart + 11] & 0xff) << 8) | (pByte[pStart + 12] & 0xff);
                    }else{
                        endRow = ((pByte[pStart + 6] & 0xff) << 8) | (pByte[pStart + 7] & 0xff);
                        endCol = pByte[pStart + 8] & 0xff;
                    }
                }
                break;
        }
        // tableIndex 紧随引用数据之后, 其位置取决于类型和版本
        int offset;
        // The table index follows the reference data: names after 4 bytes, cells after 8 in
        // version 1 or 6 otherwise (2 + 1 + 2 + 1), ranges after 13 or 9 (6 + 2 + 1); other types
        // stop here.
        switch(type)
        {
            case 15:
                offset = NAME_SIZE;
                break;
            case 17:
            case 21:
                offset = version == 1 ? CELL_SIZE : 6;
                break;
            case 18:
            case 22:
                offset = version == 1 ? RANGE_SIZE : 9;
                break;
            default:
                return;
        }
        int pos = pStart + offset;
        // The bytes do not overlap, so + gives the same value as |.
        tableIndex = ((pByte[pos] & 0xff) << 24) + ((pByte[pos + 1] & 0xff) << 16) + ((pByte[pos + 2] & 0xff) << 8) + (pByte[pos + 3] & 0xff);
        if(book == null) return;
        String[] refs = book.getBook().getRefText(tableIndex);
        if(refs != null)
        {
            path = refs[0];
            fileName = refs[1];
            sheetName = refs[2];
            otherSheet = refs[3];
            // A null sheet clears both names; a sheet equal to otherSheet clears otherSheet, so a
            // one-sheet reference keeps just sheetName, as resolveTableIndex expects.
            if(sheetName == null)
            {
                sheetName = "";
                otherSheet = "";
            }
            else if(sheetName.equals(otherSheet)) otherSheet = "";
        }
    }

    public void setAddress(String address)
    {
        // "/d/b.xls" gives path "/d/" and fileName "b.xls", so path + fileName rebuilds the
        // address; with no separator, path is left as it was.
        int index = address.lastIndexOf(File.separatorChar);
        if(index ==-1) fileName = address;
        else
        {
            path = address.substring(0, index + 1);
            fileName = address.substring(index + 1);
        }
    }

    /*
     * 从公式 token 读取引用信息
     */
    public void setFromToken(CToken token, Worksheet book)
    {
        // Casts by type: 15 and 107 as NameToken, 3 and 17 as CellToken, 4 and 18 as RangeToken;
        // names need book set to look up rangeName.
        reset();
        this.book = book;

        type = token.getType();
        switch(type){
        	case 15:
            case 107:
            {
            	int index = ((NameToken)token).nameIndex & 0xffff;
                rangeName = book.getBook().getRangeName(index);
            	break;
            }
            case 3:
            case 17:
            {
                CellToken cellToken = (CellToken)token;
                startRow = cellToken.row;
                startCol = cellToken.col;
                startRowAbs = !cellToken.bRowRel;
                startColAbs = !cellToken.bColRel;
                break;
            }
            case 4:
            case 18:
            {
                RangeToken rangeToken = (RangeToken)token;
                startRow = rangeToken.startRow;
                startCol = rangeToken.startCol;
                endRow = rangeToken.endRow;
                endCol = rangeToken.endCol;
                startRowAbs = !rangeToken.bStartRowRel;
                startColAbs = !rangeToken.bStartColRel;
                endRowAbs = !rangeToken.bEndRowRel;
                endColAbs = !rangeToken.bEndColRel;
                break;
            }
            case 19:
            case 20:
            case 21:
            case 22:
                startRow = startCol = -1;
                break;
        }
        switch(type){
        	case 15:
        	{
            	tableIndex = ((ANameToken)token).tableIndex;
            	break;
        	}
            case 17:
            {
                tableIndex = ((ACellToken)token).tableIndex;
                break;
            }
            case 18:
            {
            	// A type-18 token that is not an ARangeToken keeps tableIndex -1 and skips the
            	// reference-text lookup.
            	if(!(token instanceof ARangeToken)) return;
                tableIndex = ((ARangeToken)token).tableIndex;
                break;
            }
            default:
                return;
        }
        if(book == null) return;
        String[] refs = book.getBook().getRefText(tableIndex);
        if(refs != null)
        {
            path = refs[0];
            fileName = refs[1];
            sheetName = refs[2];
            otherSheet = refs[3];
            if(sheetName == null)
            {
                sheetName = "";
                otherSheet = "";
            }
            else if(sheetName.equals(otherSheet)) otherSheet = "";
        }
    }
    
    @Override
    public String toString(){
    	// Needs book; the text is produced relative to the sheet's active row and column.
    	return book.revertAddress(this, book, book.getActiveRow(), book.getActiveColumn());
    }

}
