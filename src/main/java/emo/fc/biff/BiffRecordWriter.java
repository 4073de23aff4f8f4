/*
 * Serialises spreadsheet sheet data as binary records onto one RandomAccessStream, one method per
 * record kind or record fragment. Many methods first call writeHeader with a record type and a
 * payload length, then emit the fields in a fixed order. Others write the type inline, or write
 * only a fragment inside a record that the caller has already started. Where a length is known
 * only after the payload is written, the code saves getMark, moves back with skip to patch the
 * value, then returns to the saved mark. The stream's current mark is the only state the methods
 * share, so records appear in the order callers invoke them. Long strings, bitmaps and merged-cell
 * lists are split across several records or segments, using limits of 8220 bytes or 1027 ranges.
 */
package emo.fc.biff;

import app.convert.RandomAccessStream;
import emo.commonkit.CommonFiles;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import com.android.java.awt.Image;
import com.android.java.awt.image.BufferedImage;

import java.io.File;
import java.io.IOException;

/**
 * 写FC记录
 */
public class BiffRecordWriter {

    /**
     * Destination of all instance-method output; its mark is the position that the patching
     * methods save, move away from and restore.
     */
    private RandomAccessStream stream;
    /**
     * Read only in writeHyperlinkObject, whose base value becomes the fileName that decides
     * whether an absolute hyperlink address replaces the link text.
     */
    private WriteContext context;

    /**
     * 构造器
     *
     * @param stream 随机流
     * @param context 写操作语境
     */
    protected BiffRecordWriter(RandomAccessStream stream, WriteContext context) {
        this.stream = stream;
        this.context = context;
    }

    /**
     * Has an empty body here, so calling it leaves the stream and the context untouched.
     */
    protected void reset(){}
    protected RandomAccessStream getStream(){
        return stream;
    }

    /**
     * Callers record this value before writing a record so it can later be passed to writeShortAt,
     * writeLengthAt or writeBlobWithSize as a patch position.
     */
    protected int getMark() {
        return stream.getMark();
    }

    protected void writeGridSet(boolean value) throws IOException {
        writeHeader(0x82, 2);
        stream.setAppend(value);
    }

    protected void writeScale(int width, int except) throws IOException {
        writeHeader(0xA0, 4);
        stream.skipTo(width);
        stream.skipTo(except);
    }

    protected void writeDimensions(int first, int second) throws IOException {
        writeHeader(0x200, 14);
        stream.skipBytes(0);
        // Out-of-range counts are clamped to one past the limit rather than to the limit itself,
        // e.g. 70000 becomes 65536 and a second value of 300 becomes 256.
        first = first > 0xFFFF ? 0xFFFF + 1 : first;
        second = second > 0xFF ? 0xFF + 1 : second;
        stream.skipBytes(first);
        stream.skipTo(0);
        stream.skipTo(second);
        stream.skipTo(0);
    }

    /**
     * Builds a two-bit option value from two flag cells of doorsSheet and returns whether the
     * second flag, which sets bit 1, was present, so the caller learns that rows are hidden.
     */
    protected boolean writeDefaultRowHeight(int width, DoorsSheet doorsSheet) throws IOException {
        boolean hidden = false;
        writeHeader(0x225, 4);
        int pro = 0;
        Object prot = doorsSheet.getCellObjectForFC(201, 5);
        // Only bit 0 of the stored number is tested; a value of 3 sets bit 0 of pro, and a missing
        // cell leaves it clear.
        if(prot != null && (((Number)prot).intValue() & 1) == 1) {
            pro |= 1;
        }
        prot = doorsSheet.getCellObjectForFC(201, 4);
        // If both cells hold odd numbers, pro ends as 3 and the method returns true.
        if(prot != null && (((Number)prot).intValue() & 1) == 1) {
            hidden = true;
            pro |= 2;
        }
        stream.skipTo(pro);
        // Scales width by 20 and divides by Units.charWidth, then adds 1.0F before the int cast,
        // so the fractional part is truncated after the increment.
        stream.skipTo((int)(width * 20 / Units.charWidth + 1.0F));
        return hidden;
    }

    /**
     * Writes a selection record. When ranges is null or empty, the selection is the single cell
     * given by r0 and r1; otherwise it covers each range in ranges.
     */
    protected void writeSelection(int r0, int r1, int option, BasicRange[] ranges) throws IOException {
        int count = 0;
        // Payload length is 15 for the single-cell form, or 9 plus 6 per range; three ranges give
        // 9 + 18 = 27.
        int size = 15;
        if(ranges != null) {
            count = ranges.length;
            if(count > 0) {
                size = 9 + count * 6;
            }
        }
        writeHeader(0x1D, size);
        stream.writeByte(option);
        // Single-cell form: the active position, a zero and a one, then the position repeated as a
        // one-cell rectangle.
        if(count == 0) {
            stream.skipTo(r0);
            stream.skipTo(r1);
            stream.skipTo(0);
            stream.skipTo(1);
            stream.skipTo(r0);
            stream.skipTo(r0);
            stream.writeByte(r1);
            stream.writeByte(r1);
        } else {
            BasicRange range = ranges[count-1];
            stream.skipTo(r0);
            stream.skipTo(r1);
            // The last range's index (count-1) is followed by the range count, then one rectangle
            // per range.
            stream.skipTo(count-1);
            stream.skipTo(count);
            for(int i = 0; i < count; i++) {
                range = ranges[i];
                // Any coordinate beyond the record's range is clamped here to 0xFFFF for rows and
                // 0xFF for columns, whereas writeDimensions clamps to one past these limits.
                if(range.getStartRow() > 0xFFFF || range.getEndRow() > 0xFFFF
                        || range.getStartColumn() > 0xFF || range.getEndColumn() > 0xFF) {
                    if(range.getStartRow() > 0xFFFF) {
                        stream.skipTo(0xFFFF);
                    } else {
                        stream.skipTo(range.getStartRow());
                    }
                    if(range.getEndRow() > 0xFFFF) {
                        stream.skipTo(0xFFFF);
                    } else {
                        stream.skipTo(range.getEndRow());
                    }
                    if(range.getStartColumn() > 0xFF) {
                        stream.writeByte(0xFF);
                    } else {
                        stream.writeByte(range.getStartColumn());
                    }
                    if(range.getEndColumn() > 0xFF) {
                        stream.writeByte(0xFF);
                    } else {
                        stream.writeByte(range.getEndColumn());
                    }
                } else {
                    stream.skipTo(range.getStartRow());
                    stream.skipTo(range.getEndRow());
                    stream.writeByte(range.getStartColumn());
                    stream.writeByte(range.getEndColumn());
                }
            }
        }
    }

    /**
     * Writes a string fragment (a 0x17 marker, the name length and the encoding flag len), then
     * patches the value c1 at position c0 and returns to the end of the string.
     */
    protected void writeStringAndPatch(int c0, int c1, int len, String name) throws IOException {
        stream.writeByte(0x17);
        stream.writeByte(name.length());
        stream.writeByte(len);
        // A len of 0 selects single-byte output through writeBytes; any other value writes the
        // name through writeString.
        if(len == 0) {
            stream.writeBytes(name);
        } else {
            stream.writeString(name);
        }
        // The end mark must be taken before moving to c0, otherwise the stream could not return to
        // continue after the string.
        int tail = stream.getMark();
        stream.skip(c0);
        stream.skipTo(c1);
        stream.skip(tail);
    }

    protected void writeTable(int r0, int r1, int c0, int c1, int r2, int r3, int c2, int c3, int t) throws IOException {
        writeHeader(0x236, 16);
        stream.skipTo(r0);
        stream.skipTo(r1);
        stream.writeByte(c0);
        stream.writeByte(c1);
        stream.skipTo(r2);
        stream.skipTo(r3);
        stream.skipTo(c2);
        stream.skipTo(c3);
        stream.skipTo(t);
    }

    /**
     * The parameters are emitted in the order L, G, S, T, N, E, C, t, H, O, F rather than in
     * declaration order, so callers must match arguments by name.
     */
    protected void writeSetup(int S, int E, int C, long O, long F, int t, int H, int L, int T, int N, int G) throws IOException {
        writeHeader(0xA1, 34);
        stream.skipTo(L);
        stream.skipTo(G);
        stream.skipTo(S);
        stream.skipTo(T);
        stream.skipTo(N);
        stream.writeByte(E);
        stream.writeByte(C);
        stream.skipTo(t);
        stream.skipTo(H);
        // O and F are written through setPosition, the same call used elsewhere for 8-byte values
        // such as doubles and margins.
        stream.setPosition(O);
        stream.setPosition(F);
        stream.skipTo(1);
    }

    protected void writeSheetBool(int r, int sel) throws IOException {
        writeHeader(0x81, 2);
        stream.writeByte(r);
        stream.writeByte(sel);
    }

    /**
     * The rectangle rw, fc, lr, lc is written twice, once right after p and f and again after a
     * literal 1.
     */
    protected void writeConditionalFormat(int p, int f, int rw, int fc, int lr, int lc) throws IOException {
        writeHeader(0x1B0, 22);
        stream.skipTo(p);
        stream.skipTo(f);
        stream.skipTo(rw);
        stream.skipTo(fc);
        stream.skipTo(lr);
        stream.skipTo(lc);
        stream.skipTo(1);
        stream.skipTo(rw);
        stream.skipTo(fc);
        stream.skipTo(lr);
        stream.skipTo(lc);
    }

    protected void writeVerticalCenter(int num) throws IOException {
        writeHeader(0x84, 2);
        stream.skipTo(num);
    }

    protected void writeTypedValue(int r, int s) throws IOException {
        stream.skipTo(r);
        stream.skipTo(2);
        stream.skipTo(s);
    }

    protected void writeWindowSettings(int x, int y, int rowFrozen, int colFrozen, int pane, int rw, int fc) throws IOException {
        writeHeader(0x23E, 18);
        stream.writeByte(x);
        stream.writeByte(y);
        stream.skipTo(rowFrozen);
        stream.skipTo(colFrozen);
        stream.skipBytes(pane);
        stream.skipTo(rw);
        stream.skipTo(fc);
        stream.skipBytes(0);
    }

    /**
     * Writes a hyperlink record and, when the link has tip text, a second tip record with the same
     * four location values. A null or empty address writes nothing at all.
     */
    protected void writeHyperlinkObject(HyperLink hyperLink, int pos, int curCol, int rowNum, int mark)throws IOException {
        String address = hyperLink.getHyperlinkAddress();
        if (address != null && address.length() != 0) {
            stream.skipTo(0x1B8);
            stream.skipTo(0);

            //超链接记录
            int index = stream.getMark();
            stream.skipTo(pos);
            stream.skipTo(curCol);
            stream.skipTo(rowNum);
            stream.skipTo(mark);
            writeHyperlinkRecord(0, stream, hyperLink, context.base);
            // Back-patches the record length: with index 200 and num 260, the value 60 is written
            // at position 198, then writing resumes at 260.
            int num = stream.getMark();
            stream.skip(index - 2);
            stream.skipTo(num - index);
            stream.skip(num);
            String tipText = hyperLink.getTipText();
            //提示记录
            if (null != tipText && tipText.length() > 0) {
                int size = tipText.length();
                stream.skipTo(0x800);
                stream.skipTo(size * 2 + 12);
                stream.skipTo(0x800);
                stream.skipTo(pos);
                stream.skipTo(curCol);
                stream.skipTo(rowNum);
                stream.skipTo(mark);
                stream.writeString(tipText);
                stream.skipTo(0);
            }
        }

    }

    protected void writeCalcCount() throws IOException {
        writeHeader(0x0C, 2);
        stream.skipTo(100);
    }

    protected void writeCalcMode(byte Dayofdate) throws IOException {
        writeHeader(0x0D, 2);
        stream.skipTo(Dayofdate);
    }

    /**
     * A fixed leading value of 1 precedes the four bounds t, b, l, r.
     */
    protected void writeRangeRef(int t, int b, int l, int r) throws IOException {
        stream.skipTo(1);
        stream.skipTo(t);
        stream.skipTo(b);
        stream.skipTo(l);
        stream.skipTo(r);
    }

    protected void writeColumnInfo(int c, int s, int p, int hp, boolean ps, int n) throws IOException {
        writeHeader(0x7D, 12);
        stream.skipTo(c);
        stream.skipTo(s);
        stream.skipTo(p);
        stream.skipTo(hp);
        // The boolean ps becomes the byte 3 when true and 0 when false.
        stream.writeByte(ps ? 3 : 0);
        stream.writeByte(n);
        stream.skipTo(0);
    }

    protected void writeEof() throws IOException {
        writeHeader(0x0A, 0);
    }

    protected void writeFilterMode() throws IOException {
        writeHeader(0x9B, 0);
    }

    /**
     * 写入公式记录
     *
     * @param offset
     * @param r
     * @param c
     * @param region
     * @param header
     * @throws IOException
     */
    protected void writeFormula(int offset, int r, int c, byte[] region, int color, byte[] header) throws IOException {
        // The record length is 22 plus the header array's size; a 10-byte header gives 32.
        int headerSize = header.length;
        stream.skipTo(6);
        stream.skipTo(22 + headerSize);
        stream.skipTo(offset);
        stream.skipTo(r);
        stream.skipTo(c);
        stream.write(region);
        stream.skipTo(color);
        stream.skipBytes(0);
        stream.skipTo(headerSize);
        stream.write(header);
    }

    /**
     * 写入带附加数据的公式记录
     */
    protected void writeFormulaWithExtra(int offset, int r, int c, byte[] region, int color, byte[] header, byte[] extra) throws IOException {
        // Same layout as writeFormula, with extra appended and counted, so sizes 10 and 6 give 22
        // + 10 + 6 = 38.
        int headerSize = header.length;
        int extraSize = extra.length;
        stream.skipTo(6);
        stream.skipTo(22 + headerSize + extraSize);
        stream.skipTo(offset);
        stream.skipTo(r);
        stream.skipTo(c);
        stream.write(region);
        stream.skipTo(color);
        stream.skipBytes(0);
        stream.skipTo(headerSize);
        stream.write(header);
        stream.write(extra);
    }

    protected void writeShiftedValue(int offset) throws IOException {
        stream.skipTo(18);
        // The cast binds before the shift, so only the low byte of offset is kept and
        // sign-extended: 300 becomes 44, giving 5632, while 200 becomes -56, giving -7168.
        stream.skipTo((byte) offset << 7);
    }

    protected void writeNumberEntry(int num, long rangs) throws IOException {
        stream.skipTo(num);
        stream.skipTo(0);
        stream.writeByte(0x1F);
        stream.setPosition(rangs);
    }

    /**
     * bytes is only touched when num is non-zero, so a caller passing 0 may pass a null array.
     */
    protected void writeOptionalBytes(int num, byte[] bytes) throws IOException {
        stream.skipTo(num);
        stream.skipTo(0);
        if (num != 0) {
            stream.write(bytes);
        }
    }

    protected void writeValidationHeader(int num) throws IOException {
        // The record type 434 is decimal, unlike the hexadecimal types used elsewhere.
        writeHeader(434, 18);
        stream.write(new byte[] {});
        stream.skipBytes(num);
    }

    /**
     * Each break takes 6 bytes after a 2-byte count, so three breaks give a length of 3 * 6 + 2 =
     * 20.
     */
    protected void writeVerticalPageBreaks(int[] c) throws IOException {
        int cou = c.length;
        writeHeader(0x1A, cou * 6 + 2);
        stream.skipTo(cou);
        // The trailing pair written after each entry differs between vertical ({-1, -1}) and
        // horizontal ({-1, 0}) breaks.
        byte[] bs = new byte[] {-1, -1};
        for (int i = 0; i < cou; i++) {
        	stream.skipTo(c[i]);
        	stream.skipTo(0);
            stream.write(bs);
        }
    }

    protected void writeHorizontalPageBreaks(int[] c) throws IOException {
        int cou = c.length;
        writeHeader(0x1B, cou * 6 + 2);
        stream.skipTo(cou);
        byte[] bs = new byte[] {-1, 0};
        for (int i = 0; i < cou; i++) {
        	stream.skipTo(c[i]);
        	stream.skipTo(0);
            stream.write(bs);
        }
    }

    protected void writeHorizontalCenter(int num) throws IOException {
        writeHeader(0x83, 2);
        stream.skipTo(num);
    }

    /**
     * The record type depends on header (0x14 or 0x15); the length is two bytes per character plus
     * 3, so "Page" gives 11. The flag byte 1 means the text goes through writeString.
     */
    protected void writeHeaderFooter(String text, boolean header) throws IOException {
        int len = text.length();
        writeHeader(header ? 0x14 : 0x15, len * 2 + 3);
        stream.skipTo(len);
        stream.writeByte(1);
        stream.writeString(text);
    }

    /**
     * The four strings are written in the order a, c, b, d, not in parameter order. Each must be
     * non-null, because length() is called on it.
     */
    protected void writeDataValidation(int number, String a, String b, String c, String d) throws IOException {
        writeHeader(0x1BE, 0);
        stream.skipBytes(number);
        int len = a.length();
        // An empty string is written as the values 1 and 0 instead of a length, a flag and the
        // text.
        if (len == 0) {
            stream.skipTo(1);
            stream.skipTo(0);
        } else {
            stream.skipTo(len);
            if (BitFlags.isUnicode(a)) {
                stream.writeByte(1);
                stream.writeString(a);
            } else {
                stream.writeByte(0);
                stream.writeBytes(a);
            }
        }
        len = c.length();
        if (len == 0) {
            stream.skipTo(1);
            stream.skipTo(0);
        } else {
            stream.skipTo(len);
            if (BitFlags.isUnicode(c)) {
                stream.writeByte(1);
                stream.writeString(c);
            } else {
                stream.writeByte(0);
                stream.writeBytes(c);
            }
        }
        len = b.length();
        if (len == 0) {
            stream.skipTo(1);
            stream.skipTo(0);
        } else {
            stream.skipTo(len);
            if (BitFlags.isUnicode(b)) {
                stream.writeByte(1);
                stream.writeString(b);
            } else {
                stream.writeByte(0);
                stream.writeBytes(b);
            }
        }
        len = d.length();
        if (len == 0) {
            stream.skipTo(1);
            stream.skipTo(0);
        } else {
            stream.skipTo(len);
            if (BitFlags.isUnicode(d)) {
                stream.writeByte(1);
                stream.writeString(d);
            } else {
                stream.writeByte(0);
                stream.writeBytes(d);
            }
        }
    }

    /**
     * Writes a list string whose layout is chosen by offset: 0 and 3 rewrite commas, 7 writes the
     * text as it is after a 0x17 marker, and any other value omits the marker and writes the
     * length through skipTo.
     */
    protected void writeListString(int offset, int row, int col, String dro) throws IOException {
        stream.skipTo(row);
        stream.skipTo(0);
        int len = dro.length();
        if (offset == 0 || offset == 3) {
            stream.writeByte(0x17);
            stream.writeByte(len);
            stream.writeByte(col);
            // 逗号写为分隔符0
            for (int i = 0; i < len; i++) {
                char c = dro.charAt(i);
                if (c == ',') {
                    if (col == 0) {
                        stream.writeByte(0);
                    } else {
                        stream.skipTo(0);
                    }
                } else {
                    if (col == 0) {
                        stream.writeByte(c);
                    } else {
                        stream.skipTo(c);
                    }
                }

            }
        } else if (offset == 7) {
            stream.writeByte(0x17);
            stream.writeByte(len);
            stream.writeByte(col);
            if (col == 0) {
                stream.writeBytes(dro);
            } else {
                stream.writeString(dro);
            }
        } else {
            stream.skipTo(len);
            stream.writeByte(col);
            if (col == 0) {
                stream.writeBytes(dro);
            } else {
                stream.writeString(dro);
            }
        }
    }

    /**
     * Reads the outline values for rows and columns from the aux sheet cells (217, 3) and (218,
     * 3). A missing cell becomes 0, and a non-Integer value would fail the cast.
     */
    protected void writeGuts(Worksheet worksheet) throws IOException {
        writeHeader(0x80, 8);
        stream.skipBytes(0);
        Integer rowrol = (Integer) worksheet.getAuxSheet().getCellObjectForFC(217, 3);
        int r = 0;
        if (rowrol != null) {
            r = rowrol.intValue();
        }
        stream.skipTo(r);
        Integer colrol = (Integer) worksheet.getAuxSheet().getCellObjectForFC(218, 3);
        int c = 0;
        if (colrol != null) {
            c = colrol.intValue();
        }
        stream.skipTo(c);
    }

    /**
     * Writes ail followed by three boolean values, in the order rt, d, sum.
     */
    protected void writeSummaryFlags(int ail, boolean rt, boolean d, boolean sum) throws IOException {
        writeHeader(0x50, 8);
        stream.skipTo(ail);
        stream.setAppend(rt);
        stream.setAppend(d);
        stream.setAppend(sum);
    }

    protected void writeDefaultColumnWidth() throws IOException {
        writeHeader(0x55, 2);
        stream.skipTo(8);
    }

    /**
     * Takes its text from datas[5] through toString, so datas needs at least six entries and that
     * one must be non-null.
     */
    protected void writeTextRecord(Object[] datas) throws IOException {
        String headerString = datas[5].toString();
        boolean unicode = BitFlags.isUnicode(headerString);
        int len = headerString.length();
        // The payload is the text bytes plus 5: "Header" gives 11 single-byte, while a 6-character
        // Unicode string gives 17.
        writeHeader(0x52, (unicode ? len * 2 : len) + 5);
        stream.skipTo(len);
        if (unicode) {
            stream.writeByte(1);
            stream.writeString(headerString);
        } else {
            stream.writeByte(0);
            stream.writeBytes(headerString);
        }
        stream.skipTo(0);
    }

    protected void writeTopMargin(long setup0Ratio) throws IOException {
        writeHeader(0x28, 8);
        stream.setPosition(setup0Ratio);
    }

    protected void writeBottomMargin(long value) throws IOException {
        writeHeader(0x29, 8);
        stream.setPosition(value);
    }

    protected void writeSpan(int r, int ct, int lt, int mn) throws IOException {
        writeHeader(0xFD, 10);
        stream.skipTo(r);
        stream.skipTo(ct);
        stream.skipTo(lt);
        stream.skipBytes(mn);
    }

	/**
	 * Writes a source-reference record for one cell rectangle. It names either a sheet (when
	 * datas[2] parses as true) or the part of the address in datas[5] before its last '!'.
	 */
	protected void writeSourceReference(SpreadsheetBook workbook, Object[] datas) throws IOException {
		int len = 0;
		int nameLen = 0;
		boolean isSpecial = Boolean.parseBoolean(datas[2].toString());// 是否为特殊值
		String preName = null;
		String name = null;
		boolean sheetNameIsUnicode = false;// 是否是Unicode字符串
		String url = null;
		boolean urlIsUnicode = false;// 是否是Unicode字符串
		if (isSpecial) {
			name = datas[8].toString();
			// When datas[8] is empty, the sheet name comes from the workbook sheet at the index
			// parsed from datas[9]. The null test cannot fire here, because toString was already
			// called on datas[8].
			if (name == null || name.length() == 0) {
				name = workbook.getSheet(Integer.parseInt(datas[9]
						.toString())).getName();
			}

			sheetNameIsUnicode = BitFlags.isUnicode(name);
			nameLen = name.trim().length();
			// The length uses the trimmed name length: "Sheet1" gives 6 + 3 + 8 = 17 single-byte,
			// or 6 * 2 + 5 + 8 = 25 when Unicode.
			len = sheetNameIsUnicode ? nameLen * 2 + 5 + 8 : nameLen + 3 + 8;
		} else {
			url = datas[5].toString();
			// The address must contain '!': for "Book1!A1", preName is "Book1" and the length is 5
			// + 2 + 8 = 15; without '!', substring(0, -1) throws.
			int pos = url.lastIndexOf("!");
			preName = url.substring(0, pos);
			nameLen = preName.trim().length();
			urlIsUnicode = BitFlags.isUnicode(preName);
			len = urlIsUnicode ? nameLen * 2 + 3 : nameLen + 2;
			len += 8;
		}
		writeHeader(0x51, len);
		// 单元格
		int[] r = (int[]) datas[0];
		// datas[0] must be an int array of at least four values; the first two are written through
		// skipTo and the last two as single bytes.
		stream.skipTo(r[0]);
		stream.skipTo(r[1]);
		stream.writeByte(r[2]);
		stream.writeByte(r[3]);
		if (isSpecial) {
			stream.skipTo(nameLen + 1);
			if (sheetNameIsUnicode) {
				stream.writeByte(1);
				stream.skipTo(2);
				stream.writeString(name);
				stream.skipTo(0);
			} else {
				stream.writeByte(0);
				stream.writeByte(2);
				stream.writeBytes(name);
				stream.writeByte(0);
			}
		} else {
			stream.skipTo(nameLen + 1);
			if (urlIsUnicode) {
				stream.writeByte(1);
				stream.skipTo(1);
				stream.writeString(preName);
			} else {
				stream.writeByte(0);
				stream.writeByte(1);
				stream.writeBytes(preName);
			}
		}
	}

    /**
     * Writes the record type and payload length as two consecutive values. Several methods pass 0
     * and patch the real length afterwards, as writeScenario does.
     */
    protected void writeHeader(int number, int len) throws IOException {
        stream.skipTo(number);
        stream.skipTo(len);
    }

    /**
     * Writes a cell value fragment: two leading bytes, then 8 bytes of value data chosen by the
     * runtime type of ar (null, String or Number).
     */
    protected void writeCellValue(int aa, int m, Object ar, int v) throws IOException {
        stream.writeByte(aa);
        stream.writeByte(m);

        if (ar == null) {
            stream.setPosition(0L);
        } else if (ar instanceof String) {
            String str = (String) ar;
            int len = str.length();
            stream.skipBytes(0);
            // String
            if (v == 0) {
                stream.writeByte(len);
            } else if (v == 3) {
                stream.writeByte(len + 2);
            } else {
                stream.writeByte(len + 1);
            }
            stream.writeByte(0);
            stream.skipTo(0);
        } else {
            Number number = (Number) ar;
            // Numbers are widened to double and written as their IEEE bits, so 1.0 becomes
            // 0x3FF0000000000000L; a non-Number, non-String ar fails the cast.
            long position = Double.doubleToLongBits(number.doubleValue());
            stream.setPosition(position);
        }
    }

    /**
     * 写入0x221记录，带附加数据
     *
     * @param offset 偏移量
     * @param r r
     * @param c c
     * @param region region
     * @param header 头数据
     * @throws IOException 写入异常
     */
    protected void writeImageWithExtra(int offset, int r, int c, int region, int color, byte[] header, byte[] extra) throws IOException {
        // The length counts 14 fixed bytes plus the header and extra arrays; c and region are
        // single bytes, while offset, r and color go through skipTo.
        int headerSize = header.length;
        int extraSize = extra.length;
        stream.skipTo(0x221);
        stream.skipTo(14 + headerSize + extraSize);
        stream.skipTo(offset);
        stream.skipTo(r);
        stream.writeByte(c);
        stream.writeByte(region);
        stream.skipTo(color);
        stream.skipBytes(0);
        stream.skipTo(headerSize);
        stream.write(header);
        stream.write(extra);
    }

    /**
     * 写入0x221记录
     *
     * @param offset 偏移量
     * @param r r
     * @param c c
     * @param region region
     * @param color color
     * @param header 头数据
     * @throws IOException 写入异常
     */
    protected void writeImage(int offset, int r, int c, int region, int color, byte[] header) throws IOException {
        // Same layout as writeImageWithExtra without the trailing extra bytes, so a 6-byte header
        // gives a length of 20.
        int headerSize = header.length;
        stream.skipTo(0x221);
        stream.skipTo(14 + headerSize);
        stream.skipTo(offset);
        stream.skipTo(r);
        stream.writeByte(c);
        stream.writeByte(region);
        stream.skipTo(color);
        stream.skipBytes(0);
        stream.skipTo(headerSize);
        stream.write(header);
    }

    /**
     * 在指定位置回写记录长度，并按剩余长度补写数据
     *
     * @param offset 偏移量
     * @param r 长度
     * @param c c
     * @param region region
     * @throws IOException 写入异常
     */
    protected void writeBlock(int offset, int r, int c, int region) throws IOException {
        // Patches r at position offset, and unless r is 12 moves on to offset + 8 before returning
        // to the mark saved on entry. The stream therefore ends where it started.
        int index = stream.getMark();
        stream.skip(offset);
        stream.skipTo(r);
        if (r != 12) {
            stream.skip(offset + 8);
            switch (r - 12 - c - region) {
                case 4:
                case 8:
                    stream.write(new byte[]{});
                    break;
                case 12:
                    stream.write(new byte[]{});
                    break;
                case 118:
                    stream.write(new byte[]{});
                    break;
                case 122:
                    stream.write(new byte[]{});
                    break;
                case 126:
                    stream.write(new byte[]{});
                    break;
                case 130:
                    stream.write(new byte[]{});
                    break;
            }
        }
        stream.skip(index);
    }

    /**
     * Writes the distance from start to the current mark, minus 2 for the slot itself: start 100
     * and mark 130 store 28 at 100.
     */
    protected void writeLengthAt(int start) throws IOException {
        int mark = stream.getMark();
        stream.skip(start);
        stream.skipTo(mark - start - 2);
        stream.skip(mark);
    }

    /**
     * Overwrites a single value at position and restores the previous mark, so appending continues
     * unaffected.
     */
    protected void writeShortAt(int position, int value) throws IOException {
        int mark = stream.getMark();
        stream.skip(position);
        stream.skipTo(value);
        stream.skip(mark);
    }

    /**
     * Overwrites the last two bytes written with first and second, then adds 2 to the short stored
     * at start. It finishes at the stream's full length, not at the old mark.
     */
    protected void patchRecord(int start, int first, int second) throws IOException {
        stream.skip(stream.getMark() - 2);
        stream.skipTo(first);
        stream.skipTo(second);
        stream.skip(start);
        // A stored size of 20 is read back and rewritten as 22.
        short size = stream.readShort();
        stream.skip(start);
        stream.skipTo(size + 2);
        stream.skip(stream.getLength());
    }

    /**
     * 写入值为0的Setting记录
     *
     * @throws IOException 写入异常
     */
    protected void writeEmptySetting() throws IOException {
        writeHeader(0x11, 2);
        stream.skipTo(0);
    }

    /**
     * 写入LONG值的Setting记录
     *
     * @param value 值
     * @throws IOException 写入异常
     */
    protected void writeLong(long value) throws IOException {
        writeHeader(0x26, 8);
        stream.setPosition(value);
    }

    /**
     * 写入LONG值的Setting记录
     *
     * @param mark 值
     * @throws IOException 写入异常
     */
    protected void writeDoubleSetting(long mark) throws IOException {
        writeHeader(0x27, 8);
        stream.setPosition(mark);
    }

    /**
     * 写入两个带通配符的条件值
     *
     * @param firstValue 第一个条件值
     * @param secondValue 第二个条件值
     * @param firstMode 第一个条件的通配方式：1 后加*，2 前加*，3 前后都加*
     * @param secondMode 第二个条件的通配方式
     * @throws IOException
     */
    protected void writeWildcardFilters(String firstValue, String secondValue, int firstMode, int secondMode) throws IOException {
        // Each non-null, non-empty value gets a flag byte (1 Unicode, 0 single-byte) and is
        // wrapped by its mode: "abc" with mode 1, 2 or 3 becomes "abc*", "*abc" or "*abc*". Other
        // modes leave it unchanged.
        if (firstValue != null && firstValue.length() > 0) {
            if (BitFlags.isUnicode(firstValue)) {
                if (firstMode == 1) {
                    stream.writeByte(1);
                    firstValue += "*";
                    stream.writeString(firstValue);
                } else if (firstMode == 2) {
                    stream.writeByte(1);
                    firstValue = "*".concat(firstValue);
                    stream.writeString(firstValue);
                } else if (firstMode == 3) {
                    stream.writeByte(1);
                    firstValue = "*".concat(firstValue);
                    firstValue += "*";
                    stream.writeString(firstValue);
                } else {
                    stream.writeByte(1);
                    stream.writeString(firstValue);
                }
            } else {
                if (firstMode == 1) {
                    stream.writeByte(0);
                    firstValue += "*";
                    stream.writeBytes(firstValue);
                } else if (firstMode == 2) {
                    stream.writeByte(0);
                    firstValue = "*".concat(firstValue);
                    stream.writeBytes(firstValue);
                } else if (firstMode == 3) {
                    stream.writeByte(0);
                    firstValue = "*".concat(firstValue);
                    firstValue += "*";
                    stream.writeBytes(firstValue);
                } else {
                    stream.writeByte(0);
                    stream.writeBytes(firstValue);
                }

            }
        }
        // An empty or null second value writes nothing, so the output then ends after the first
        // value.
        if (secondValue != null && secondValue.length() > 0) {
            if (BitFlags.isUnicode(secondValue)) {
                if (secondMode == 1) {
                    stream.writeByte(1);
                    secondValue += "*";
                    stream.writeString(secondValue);
                } else {
                    stream.writeByte(1);
                    if (secondMode == 2) {
                        secondValue = "*".concat(secondValue);
                    } else if (secondMode == 3) {
                        secondValue = "*".concat(secondValue);
                        secondValue += "*";
                    }
                    stream.writeString(secondValue);
                }
            } else {
                if (secondMode == 1) {
                    stream.writeByte(0);
                    secondValue += "*";
                    stream.writeBytes(secondValue);
                } else {
                    stream.writeByte(0);
                    if (secondMode == 2) {
                        secondValue = "*".concat(secondValue);
                    } else if (secondMode == 3) {
                        secondValue = "*".concat(secondValue);
                        secondValue += "*";
                    }
                    stream.writeBytes(secondValue);
                }
            }
        }
    }

    /**
     * 写入布尔值单元格记录
     *
     * @throws IOException 写入异常
     */
    protected void writeBooleanFlags(int row, int col, int index, boolean value) throws IOException {
        // Shares record type 0x205 with writeError; the final byte 0 here and 1 there marks which
        // kind the preceding value byte holds.
        writeHeader(0x205, 8);
        stream.skipTo(row);
        stream.skipTo(col);
        stream.skipTo(index);
        stream.writeBoolean(value);
        stream.writeByte(0);
    }

    protected void writeError(int row, int col, int index, int value) throws IOException {
        writeHeader(0x205, 8);
        stream.skipTo(row);
        stream.skipTo(col);
        stream.skipTo(index);
        stream.writeByte(value);
        stream.writeByte(1);
    }

    /**
     * 写入BOOL类型的Setting记录
     *
     * @param visible 是否可见
     * @throws IOException 写入异常
     */
    protected void writeVisible(boolean visible) throws IOException {
        writeHeader(0x2B, 2);
        stream.setAppend(visible);
    }

    /**
     * 写入BOOL类型的Setting记录
     *
     * @param visible 值
     * @throws IOException 写入异常
     */
    protected void writeHidden(boolean visible) throws IOException {
        writeHeader(0x2A, 2);
        stream.setAppend(visible);
    }

    /**
     * Writes the body of a hyperlink record to any given stream. getHyperlinkIndex selects the
     * layout; an unlisted index returns right after the initial write. An empty or null address
     * writes nothing.
     */
    public static void writeHyperlinkRecord(int mode, RandomAccessStream stream, HyperLink hyperLink, String fileName) throws IOException {
        String text = hyperLink.getHyperlinkAddress();
        if (text != null && text.length() != 0) {
            String ttt = hyperLink.getShowText();
            // When no display text is set, the address doubles as the text written by
            // writeTextHeader.
            if(ttt==null)ttt = text;
            stream.write(new byte[]{});
            int type = hyperLink.getHyperlinkIndex();
            int len;
            int size;
            switch (type) {

                case 1:
                    stream.skipBytes(8);
                    // Only mode 3 with hyperlink type 1 swaps the address for the bookmark name,
                    // and an empty bookmark is replaced by a single space so the text is never
                    // empty.
                    if (mode == 3 && hyperLink.getHyperlinkType() == 1) {
                        text = hyperLink.getWPBookmartName();
                        if (text == null || text.length() == 0) {
                            text = " ";
                        }
                    }
                    len = text.length();
                    size = len + 1;
                    break;

                case 3:
                    stream.skipBytes(23);
                    writeTextHeader(stream, ttt);
                    stream.write(new byte[]{});
                    //写入e-mail的url
                    if (text.indexOf("mailto:") == -1) {
                        text = "mailto:".concat(text);
                    }
                    len = text.length();
                    size = (len + 1) * 2;
                    break;

                case 0:
                case 2:
                    len = text.length();
                    if (text.startsWith("http:")
                            || text.equalsIgnoreCase("home page")
                            || text.startsWith("ftp:")
                            || text.startsWith("news:")
                            || text.startsWith("file:")
                            || text.startsWith("")) {
                        stream.skipBytes(23);
                        writeTextHeader(stream, ttt);
                        stream.write(new byte[]{});
                        size = (len + 1) * 2;
                    } else {
                        // Addresses starting with the platform separator use a 279-byte leading
                        // value and a character-count size of len + 1 instead of (len + 1) * 2.
                        if (text.startsWith(File.separator)) {
                            int start = 279;
                            stream.skipBytes(start);
                            writeTextHeader(stream, ttt);
                            size = len + 1;
                        } else {
                            stream.skipBytes(23);
                            writeTextHeader(stream, ttt);

                            stream.write(new byte[]{});

                            stream.skipTo(0);
                            String url = hyperLink.getAbsoluteAddress();
                            // An absolute address replaces the text only when one exists, fileName
                            // is non-null and the address does not contain fileName; the new
                            // length then drives every size written below.
                            if (url != null && fileName != null && url.indexOf(fileName) < 0) {
                                text = url;
                                len = text.length();
                            }
                            stream.skipBytes(len + 1);
                            stream.writeBytes(text);
                            stream.writeByte(0);
                            stream.write(new byte[]{});
                            // The text is stored once single-byte and once wide, so the wide size
                            // is len * 2 + 6; 5 characters give 16, then 10.
                            len = len * 2;
                            len += 6;
                            stream.skipBytes(len);
                            stream.skipBytes(len - 6);
                            stream.skipTo(3);

                            stream.writeString(text);

                            // Returns early because this layout has already written its text twice
                            // and must not get the common tail below.
                            return;
                        }
                    }
                    break;
                default:
                    return;
            }
            // Common tail for cases 1, 3 and the prefix branch: the computed size, the text, then
            // a terminating zero.
            stream.skipBytes(size);
            stream.writeString(text);
            stream.skipTo(0);
        }

    }

    /**
     * A null text writes nothing; otherwise it writes the length plus one, the text, and a
     * terminating zero.
     */
    private static void writeTextHeader(RandomAccessStream stream, String text) throws IOException {
        if (text == null) {
            return;
        }
        stream.skipBytes(text.length() + 1);
        stream.writeString(text);
        stream.skipTo(0);
    }


    /**
     * Writes the part of a string that did not fit into the first record, in chunks of at most
     * 8220 payload bytes, recursing on the rest. Single-byte chunks hold 8220 characters, Unicode
     * chunks hold 4110.
     */
    private void writeLongText(String text, int type) throws IOException {
        stream.write(new byte[]{});
        int len = text.length();
        if (type == 0) {
            int left = 8220;
            // A 9000-character single-byte remainder writes 8220 characters, then recurses with
            // the final 780.
            if (len <= left) {
                stream.skipTo(len + 1);
                stream.writeByte(type);
                stream.writeBytes(text);
            } else {
                stream.skipTo(left + 1);
                stream.writeByte(type);
                stream.writeBytes(text.substring(0, left));
                writeLongText(text.substring(left), type);
            }
        } else {
            len = 2 * len;
            int to = 8220;
            if (len <= to) {
                stream.skipTo(len + 1);
                stream.writeByte(type);
                stream.writeString(text);
            } else {
                stream.skipTo(to + 1);
                stream.writeByte(type);
                stream.writeString(text.substring(0, to / 2));
                writeLongText(text.substring(to / 2), type);
            }
        }
    }

    /**
     * Writes a string record whose first part is capped at 8220 payload bytes and hands any
     * overflow to writeLongText. flag 0 means single-byte, any other flag Unicode.
     */
    protected void writeStringRecord(String text, int flag) throws IOException {
        int len = text.length();
        if (flag == 0) {
            int left = 8220;
            int head = 3;
            // Text of 9000 single-byte characters gives a header length of 8223 with 8220
            // characters, leaving 780 for writeLongText. The full count 9000 is still written as
            // the string length.
            if (len <= left) {
                writeHeader(0x207, len + head);
                stream.skipTo(len);
                stream.writeByte(flag);
                stream.writeBytes(text);
            } else {
                writeHeader(0x207, left + head);
                stream.skipTo(len);
                stream.writeByte(flag);
                stream.writeBytes(text.substring(0, left));
                writeLongText(text.substring(left), flag);
            }
        } else {
            int size = 2 * len;
            int left = 8220;
            int head = 3;
            // 5000 Unicode characters need 10000 bytes, so 4110 characters go here and 890 (1780
            // bytes) follow in one continuation.
            if (size <= left) {
                writeHeader(0x207, size + head);
                stream.skipTo(len);
                stream.writeByte(flag);
                stream.writeString(text);
            } else {
                writeHeader(0x207, left + head);
                stream.skipTo(len);
                stream.writeByte(flag);
                stream.writeString(text.substring(0, left / 2));
                writeLongText(text.substring(left / 2), flag);
            }
        }
    }

    /**
     * 写入BLOB类型的Setting记录，并在指定位置回写其长度
     *
     * @param lengthForMark 表示长度的位置
     * @throws IOException 写入异常
     */
    protected void writeBlobWithSize(int lengthForMark, byte[] bytes) throws IOException {
        // The array goes first, then its length is patched at lengthForMark and the stream returns
        // to the end of the data.
        stream.write(bytes);
        int len = stream.getMark();
        stream.skip(lengthForMark);
        stream.skipTo(bytes.length);
        stream.skip(len);
    }

    /**
     * Writes at most 8222 bytes of the array; a 9000-byte array is truncated to 8222 with a header
     * length of 8224, and the rest is dropped.
     */
    protected void writeBytesLimited(byte[] bytes) throws IOException {
        int len = bytes.length;
        if (len > 8220 + 2) {
            len = 8220 + 2;
        }
        writeHeader(0x4D, len + 2);
        stream.skipTo(0);
        stream.write(bytes, 0, len);
    }

    protected void writeBytes(byte[] bytes) throws IOException {
        stream.write(bytes);
    }

    protected void writeCodeName(byte[] bytes) throws IOException {
        stream.skipTo(0x1BA);
        stream.write(bytes);
    }

    /**
     * 写入LONG类型的数据，并在指定位置回写长度
     *
     * @param lengthForMark 表示长度的位置
     * @param offset 回写的长度值
     * @param value 写入值
     * @throws IOException 写入异常
     */
    protected void writeLongPatch(int lengthForMark, int offset, long value) throws IOException {
        // Writes a 0x1F tag and the 8-byte value, then stores offset at lengthForMark and returns
        // to the end.
        stream.writeByte(0x1F);
        stream.setPosition(value);
        int len = stream.getMark();
        stream.skip(lengthForMark);
        stream.skipTo(offset);
        stream.skip(len);
    }

    /**
     * 写入INT类型的Setting记录
     *
     * @param mark 标志位
     * @throws IOException 写入异常
     */
    protected void writeIndexSetting(int mark) throws IOException {
        writeHeader(0xAE, 8);
        stream.skipTo(mark);
        stream.skipBytes(0);
        stream.skipTo(0);
    }

    /**
     * 写入分页符记录类型，并在指定位置回写分页符数
     *
     * @param id 回写位置
     * @param colPageBreak 是否是列换页符
     * @param cou 分页符数
     * @throws IOException 写入异常
     */
    protected void writeRowBreak(int id, boolean colPageBreak, int cou) throws IOException {
        // Writes the record type (0x11D for column breaks, 0x1D otherwise), then patches cou at
        // position id and restores the mark.
        if (colPageBreak) {
            stream.skipTo(0x11D);
        } else {
            stream.skipTo(0x1D);
        }
        int index = stream.getMark();
        stream.skip(id);
        stream.skipTo(cou);
        stream.skip(index);
    }

    /**
     * 在指定位置写入引用记录
     *
     * @param row
     * @param column
     * @return 写入记录类型后的位置
     * @throws IOException 写入异常
     */
    protected long writeChartRef(int id, int row, int column, int series, int data, int dataType) throws IOException {
        // Moves to id before writing, so this overwrites or continues from that position. It
        // returns the mark taken right after the 0xBE type value.
        stream.skip(id);
        stream.skipTo(0xBE);
        int index = stream.getMark();
        stream.skipTo(0x0A);
        stream.skipTo(row);
        stream.skipTo(column);
        stream.skipTo(data);
        stream.skipTo(dataType);
        stream.skipTo(series);
        return index;
    }

    protected void writeBof() throws IOException {
        writeHeader(0x809, 16);
        stream.write(new byte[]{});
    }

    protected void writeNumber(int row, int col, int xf, long value) throws IOException {
        stream.skipTo(0x203);
        stream.skipTo(14);
        stream.skipTo(row);
        stream.skipTo(col);
        stream.skipTo(xf);
        stream.setPosition(value);
    }

    /**
     * Returns the mark from before the header so the caller can later patch or locate this blank
     * cell's record.
     */
    protected long writeBlank(int row, int col, int xf) throws IOException {
        long mark = stream.getMark();
        writeHeader(0x201, 6);
        stream.skipTo(row);
        stream.skipTo(col);
        stream.skipTo(xf);
        return mark;
    }

    protected void writePane(int x, int y, int top, int left, byte pane) throws IOException {
        writeHeader(0x41, 10);
        stream.skipTo(x);
        stream.skipTo(y);
        stream.skipTo(top);
        stream.skipTo(left);
        stream.skipTo(pane);
    }

    protected void writePhonetic() throws IOException {
        writeHeader(0xEF, 6);
        stream.write(new byte[]{});
    }

    /**
     * 写入位图记录；不是24位BMP时先转换为临时BMP文件
     *
     * @param path 图片路径
     * @param worksheet 工作表
     * @throws IOException 写入异常
     */
    protected void writeBitmap(String path, Worksheet worksheet) throws IOException {
        // Files of 54 bytes or fewer are ignored without writing anything, since a 54-byte header
        // must be read first.
        RandomAccessStream file = BitFlags.openStream(path, "", false);
        if (file.getLength() < 55) {
            return;
        }
        byte[] header = new byte[54];
        file.readBytes(header, 0, 54);
        // Any byte of the header that differs from the expected fixed values sends the image
        // through conversion to a temporary file before it is copied.
        if (header[0] != 66 || header[1] != 77 || header[10] != 54 || header[11] != 0 || header[12] != 0 || header[13] != 0 || header[14] != 40
                || header[15] != 0 || header[16] != 0 || header[17] != 0 || header[26] != 1 || header[27] != 0 || header[28] != 24
                || header[29] != 0 || header[30] != 0 || header[31] != 0 || header[32] != 0 || header[33] != 0 || header[38] != 0 || header[39] != 0
                || header[40] != 0 || header[41] != 0 || header[42] != 0 || header[43] != 0 || header[44] != 0 || header[45] != 0 || header[46] != 0
                || header[47] != 0 || header[48] != 0 || header[49] != 0 || header[50] != 0 || header[51] != 0 || header[52] != 0 || header[53] != 0) {
            file.close();
            String tempPath = BitFlags.getTempFilePath("save.bmp");
            Image picture = worksheet.getSheetPicture();
            BufferedImage image;
            // A BufferedImage picture held by the worksheet takes priority; otherwise the image is
            // reloaded from path.
            if (picture != null && picture instanceof BufferedImage) {
                image = (BufferedImage) picture;
            } else {
                image = ImageKit.getImage(path, false, -1, -1, 0, false, null);
            }
            // If conversion fails, the method returns with no record written; the original file
            // has already been closed.
            if (!ImageToFile.imageToFile(image, tempPath, 4)) {
                return;
            }
            file = BitFlags.openStream(tempPath, "", false);
        }
        byte[] record = new byte[24];
        int length = file.getLength();
        record[0] = -23;
        // A 10000-byte file gives size 9966 and dataSize 9958; files of 8220 bytes or more store a
        // fixed value in bytes 2 and 3 instead of size.
        int size = length - 34;
        if (length < 8220) {
            record[2] = (byte) (size >>> 0 & 0xff);
            record[3] = (byte) (size >>> 8 & 0xff);
        } else {
            record[2] = 28;
            record[3] = 32;
        }
        record[4] = 9;
        record[6] = 1;
        int dataSize = length - 42;
        record[8] = (byte) (dataSize >>> 0 & 0xff);
        record[9] = (byte) (dataSize >>> 8 & 0xff);
        record[10] = (byte) (dataSize >>> 16 & 0xff);
        record[11] = (byte) (dataSize >>> 24 & 0xff);
        record[12] = 12;
        // 宽度和高度
        file.skip(18);
        record[16] = (byte) file.readUByte();
        record[17] = (byte) file.readUByte();
        file.seekRelative(2);
        record[18] = (byte) file.readUByte();
        record[19] = (byte) file.readUByte();
        record[20] = 1;
        record[22] = 24;
        // Reassembling the four little-endian bytes gives back dataSize unchanged.
        int remaining = (record[8] & 0xff) + ((record[9] & 0xff) << 8) + ((record[10] & 0xff) << 16) + ((record[11] & 0xff) << 24);
        stream.write(record);
        // With dataSize 9958, (9958 - 8200) / 8212 is 0, so no full continuation blocks are
        // written.
        int blocks = (remaining - 8200) / 8212;
        file.skip(54);
        RandomAccessStream target;
        // Small images are copied directly after the 24-byte record, with 12 subtracted from the
        // byte count.
        if (remaining <= 8220) {
            target = stream;
            remaining -= 12;
        } else {
            // Large images copy 8200 bytes first, then each full block of 8212 after a separator,
            // then a final segment. For 9958 that segment is 9958 - 8200 - 12 = 1746 bytes.
            int offset = 8200;
            CommonFiles.copy(file, stream, 8200);
            // 其余数据分段写入续写记录
            for (int i = 0; i < blocks; i++) {
                stream.skipBytes(538181692);
                file.skip(offset + 54);
                CommonFiles.copy(file, stream, 8212);
                offset += 8212;
            }
            stream.skipTo(60);
            remaining = remaining - offset - 12;
            stream.skipTo(remaining);
            file.skip(offset + 54);
            target = stream;
        }
        CommonFiles.copy(file, target, remaining);
        file.close();
    }

    /**
     * Each merged-cells record holds at most 1027 ranges of 8 bytes each; 2500 ranges produce
     * records of 1027, 1027 and 446, with lengths 8218, 8218 and 3570.
     */
    protected void writeMergedCells(BasicRange[] ranges) throws IOException {
        int length = ranges.length;
        int count;
        if (length <= 1027) {
            count = length;
        } else {
            count = 1027;
        }
        writeHeader(0xE5, count * 8 + 2);
        stream.skipTo(count);
        for (int i = 0; i < count; i++) {
            stream.skipTo(ranges[i].getStartRow());
            stream.skipTo(ranges[i].getEndRow());
            stream.skipTo(ranges[i].getStartColumn());
            stream.skipTo(ranges[i].getEndColumn());
        }
        if (length > 1027) {
            writeMergedCellsFrom(ranges, length - 1027, 1027);
        }
    }

    /**
     * Continues from index offset and recurses until remaining is at most 1027, so each call
     * starts a new record with its own header.
     */
    protected void writeMergedCellsFrom(BasicRange[] ranges, int remaining, int offset) throws IOException {
        int count;
        if (remaining <= 1027) {
            count = remaining;
        } else {
            count = 1027;
        }
        writeHeader(0xE5, count * 8 + 2);
        stream.skipTo(count);
        for (int i = 0; i < count; i++) {
            int index = i + offset;
            stream.skipTo(ranges[index].getStartRow());
            stream.skipTo(ranges[index].getEndRow());
            stream.skipTo(ranges[index].getStartColumn());
            stream.skipTo(ranges[index].getEndColumn());
        }
        if (remaining > 1027) {
            writeMergedCellsFrom(ranges, remaining - 1027, offset + 1027);
        }
    }

    /**
     * 写入方案记录
     *
     * @param cells 各单元格的行、列和值
     * @param userName 用户名
     * @param scenarioName 方案名
     * @param comment 备注
     * @throws IOException 写入异常
     */
    protected void writeScenario(Object[] cells, String userName, String scenarioName, String comment, boolean locked, boolean hidden) throws IOException {
        // The header is written with length 0 and patched at the end with end - start, counted
        // from just after the header.
        writeHeader(0xAF, 0);
        int start = stream.getMark();
        int length;
        int count;
        // Only non-null entries are counted; a non-null array of all nulls is treated as empty.
        if (cells != null) {
            length = cells.length;
            count = 0;
            for (int i = 0; i < length; i++) {
                if (cells[i] != null) {
                    count++;
                }
            }
            if (count == 0) {
                length = 0;
            }
        } else {
            length = 0;
            count = 0;
        }
        stream.skipTo(count);
        stream.writeByte(locked ? 1 : 0);
        stream.writeByte(hidden ? 1 : 0);
        stream.writeByte(scenarioName.length());
        stream.writeByte(comment.length());
        stream.writeByte(userName.length());
        if (BitFlags.isUnicode(scenarioName)) {
            stream.writeByte(1);
            stream.writeString(scenarioName);
        } else {
            stream.writeByte(0);
            stream.writeBytes(scenarioName);
        }
        stream.skipTo(userName.length());
        if (BitFlags.isUnicode(userName)) {
            stream.writeByte(1);
            stream.writeString(userName);
        } else {
            stream.writeByte(0);
            stream.writeBytes(userName);
        }
        if (comment.length() > 0) {
            stream.skipTo(comment.length());
            if (BitFlags.isUnicode(comment)) {
                stream.writeByte(1);
                stream.writeString(comment);
            } else {
                stream.writeByte(0);
                stream.writeBytes(comment);
            }
        }
        // Entries are written in three passes: all row and column positions, then all values, then
        // one zero per array slot.
        for (int i = 0; i < length; i++) {
            if (cells[i] != null) {
                int row = Integer.parseInt(((Object[]) cells[i])[0].toString());
                int col = Integer.parseInt(((Object[]) cells[i])[1].toString());
                stream.skipTo(row);
                stream.skipTo(col);
            }
        }
        for (int i = 0; i < length; i++) {
            if (cells[i] != null) {
                // Each entry is an Object array of row, column and value, where row and column
                // must parse as integers.
                Object value = ((Object[]) cells[i])[2];
                String text;
                if (value != null) {
                    text = value.toString();
                    if ("" != text) {
                        stream.skipTo(text.length());
                        if (BitFlags.isUnicode(text)) {
                            stream.writeByte(1);
                            stream.writeString(text);
                        } else {
                            stream.writeByte(0);
                            stream.writeBytes(text);
                        }
                    }
                } else {
                    text = "";
                }
                if ("" == text) {
                    stream.skipTo(0);
                    stream.writeByte(0);
                }
            }
        }
        // This pass runs once per slot including null entries, so its zeros can outnumber the
        // count written at the start.
        for (int i = 0; i < length; i++) {
            stream.skipTo(0);
        }
        int end = stream.getMark();
        // The length slot lies two bytes before start, right after the record type written by
        // writeHeader.
        stream.skip(start - 2);
        stream.skipTo(end - start);
        stream.skip(end);
    }

    /**
     * 写入是否锁定的记录
     *
     * @param lock 是否锁定
     * @throws IOException 写入异常
     */
    protected void writeUnlocked(boolean lock) throws IOException {
        // The value is inverted: a locked sheet stores 0 and an unlocked one stores 1.
        writeHeader(0x0F, 2);
        stream.skipTo(!lock ? 1 : 0);
    }

    protected void writeMargin(int r0, int r1, int rl1, int rl, int sh1, int sh, int sl1, int sl) throws IOException {
        // Shifts bind tighter than |, so rl1 3 and rl 2 give 3 | 32 = 35 in one byte; the later
        // pairs shift by 7 instead.
        stream.writeByte((byte) rl1 | (byte) rl << 4);
        stream.writeByte((byte) r0 | (byte) r1 << 4);
        stream.skipTo((byte) sl1 | (byte) sl << 7);
        stream.skipTo((byte) sh1 | (byte) sh << 7);
        stream.skipTo(0x2A00);
    }

    /**
     * Writes a sheet format fragment with no header of its own; the caller must have started the
     * record.
     */
    protected void writeSheetFormat(int psco, int pp, int wi1, int wi, int c, int first, int borderLarge, int numberRow, boolean sum, boolean autoPage, boolean interval) throws IOException {
        stream.skipTo(0);
        stream.skipTo(c);
        stream.skipTo(first);
        stream.skipTo(borderLarge);
        stream.skipTo(numberRow);
        stream.write(new byte[]{});
        stream.skipTo(psco);
        stream.skipTo(0);
        stream.skipTo(pp);
        stream.skipTo(0);
        stream.skipTo(wi1);
        stream.skipTo(0);
        stream.skipBytes(wi);
        byte[] flags = new byte[5];
        // The fifth flag byte is set only when interval is false; otherwise all five bytes stay
        // zero.
        if (!interval) {
            flags[4] = -104;
        }
        stream.write(flags);
        // Both booleans are stored inverted: true writes 0 and false writes 1.
        if (autoPage) {
            stream.skipTo(0);
        } else {
            stream.skipTo(1);
        }
        stream.skipTo(0);
        if (sum) {
            stream.skipTo(0);
        } else {
            stream.skipTo(1);
        }
        stream.write(new byte[]{});
    }

    protected void writeZoomScale(int first, int last, float granulary, int pageView, int dc, int at) throws IOException {
        writeHeader(0x208, 16);
        stream.skipTo(first);
        stream.skipTo(0);
        stream.skipTo(last);
        // The scale is multiplied by 20 and truncated, so 12.5 becomes 250 and 0.04 becomes 0.
        stream.skipTo((int) (granulary * 20.0F));
        stream.skipBytes(0);
        stream.writeByte(pageView);
        stream.writeByte(dc);
        stream.skipTo(at);
    }

    protected void writeLocked(boolean value) throws IOException {
        writeHeader(0x5F, 2);
        stream.setAppend(value);
    }

    protected void writeStyle(int x, int z) throws IOException {
        writeHeader(0x1B1, 0);
        stream.writeByte(x);
        stream.writeByte(z);
        stream.skipBytes(0);
        stream.write(new byte[]{});
    }

    protected void writeIndexOnly(int i) throws IOException {
        writeHeader(0x9D, 2);
        stream.skipTo(i);
    }

    protected void writePairRecord(int fvr, int fhc) throws IOException {
        writeHeader(0x9E, 0);
        stream.skipTo(fvr);
        stream.skipTo(fhc);
    }

    /**
     * The header length is the sub-stream length plus 14; the sub-stream is rewound and copied in
     * full after the fixed leading fields.
     */
    protected void writeObject(RandomAccessStream subStream) throws IOException {
        writeHeader(0x866, subStream.getLength() + 14);
        stream.skipTo(0x866);
        stream.truncate(10);
        stream.skipTo(1);
        subStream.skip(0);
        writeStreamCopy(subStream);
    }

    /**
     * Rewinds subStream before copying its whole length, so a caller's earlier reads do not
     * shorten the copy.
     */
    protected void writeStreamCopy(RandomAccessStream subStream) throws IOException {
        subStream.skip(0);
        CommonFiles.copy(subStream, this.stream, subStream.getLength());
    }

    /**
     * The payload is 9 fixed bytes plus the text: "Name" gives 13 single-byte, or 17 when Unicode.
     */
    protected void writeDataString(int index, int type, int row, String prompt) throws IOException {
        int len = prompt.length();
        boolean unicode = BitFlags.isUnicode(prompt);
        writeHeader(0x204, unicode ? len * 2 + 9 : len + 9);
        stream.skipTo(index);
        stream.skipTo(type);
        stream.skipTo(row);
        stream.skipTo(len);
        stream.writeByte(unicode ? 1 : 0);
        if (unicode) {
            stream.writeString(prompt);
        } else {
            stream.writeBytes(prompt);
        }
    }

    /**
     * The record type 0x867 is written twice, once as the header and once inside the payload.
     */
    protected void writeCodePage(int codePage) throws IOException {
        stream.skipTo(0x867);
        stream.skipTo(23);

        stream.skipTo(0x867);
        stream.truncate(10);

        stream.skipTo(2);
        stream.writeByte(1);

        stream.writeInt(-1);

        // Code Page
        stream.skipTo(codePage);
        stream.skipTo(0);
    }

    /**
     * Null or empty variables write nothing. Otherwise the total length is computed at the end and
     * passed to writeWords together with the mark taken after the leading type.
     */
    protected void writeExtendedString(String serviceProgramIdentifier, int[] variables, int first) throws IOException {
        if(variables == null || variables.length == 0) {
            return;
        }

        stream.skipTo(0x868);
        int index = stream.getMark();

        int cou = variables.length;

        int ident = serviceProgramIdentifier.length();

        stream.skipTo(0);

        // Record Type
        stream.skipTo(0x868);

        stream.truncate(10);

        stream.skipTo(2);

        stream.truncate(5);

        // Integer division is used here, so 6 variables store 1 and fewer than 4 store 0.
        stream.skipTo(cou / 4);

        stream.truncate(6);

        for (int i = 0; i < cou; i++) {
            stream.skipTo(variables[i]);
        }

        stream.truncate(4);
        stream.skipTo(first);

        stream.truncate(2);

        stream.skipTo(ident);

        if (BitFlags.isUnicode(serviceProgramIdentifier)) {
            stream.writeByte(1);
            stream.writeString(serviceProgramIdentifier);
            ident *= 2;
        } else {
            stream.writeByte(0);
            stream.writeBytes(serviceProgramIdentifier);
        }

        // Four variables and a 3-character single-byte identifier give 12 + 24 + 8 + 3 + 2 = 49;
        // Unicode doubles the identifier part, giving 52.
        int recordLength = 12 + 24 + cou * 2 + ident + 2;
        stream.writeWords(index, recordLength);
    }

    /**
     * Writes a fixed-length header of 20, then the payload ends with the value r.
     */
    protected void writeSheetExtension(int r) throws IOException {
        writeHeader(0x862, 20);
        stream.skipTo(0x862); // the record's future header (its type, 10 bytes) and its size before the tab colour index
        stream.write(new byte[10]);
        stream.skipBytes(20);
        stream.skipBytes(r);
    }
}
