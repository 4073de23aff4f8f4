/*
 * Loads comma-separated text from a file or an in-memory byte array into a single-sheet workbook,
 * and writes a workbook sheet back out as comma-separated text. On the read path, buildPart
 * creates the book, names the sheet after the file, detects the character set and counts lines. It
 * then decodes the input chunk by chunk and feeds it through a quote-aware state machine, which
 * hands each finished field to setCellFromText. On the write path, writeTo walks the used rows,
 * and appendCell and appendCsvField build each line, caching per-cell CSV text in cellTexts. The
 * bytes finally written are kept in content for toBytes. getCellAttrId reads libSet, so it only
 * works after buildPart has set it.
 */
package emo.fc.biff;

import app.convert.DocBuilder;
import app.convert.FileDataWriter;
import app.util.ErrorLogger;
import emo.chart.model.ApplicationChart;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.CellFactory;
import emo.commonobj.DCellAttr;
import emo.commonobj.RandomFile;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.fc.f.writer.DocumentLoader;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ComposeElement;
import emo.ss1.data.HeaderItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Hashtable;

public class CsvSheetFormat implements DocBuilder, FileDataWriter {
 
    private String filePath;
    private DoorsWorkbook binder;
    private byte[] content;
    
    /**
     * Maps a parsed cell format to its index in libSet, filled lazily by getCellAttrId so each
     * distinct format is resolved once per build.
     */
    private Hashtable<DCellAttr, Integer> cellAttrIds;
    private Hashtable<String, CellModel> valueCache;
    private emo.interfaces.ss.CellAttrSource libSet;
    private byte[] sourceBytes;
    /**
     * Per-cell CSV text built during writeTo, so a cell reached again in the same export is
     * appended from here without formatting it again.
     */
    private Hashtable<CellModel, String> cellTexts;
    
    /**
     * True when the input has more than 65535 lines; fields are then stored as raw strings instead
     * of being parsed.
     */
    private boolean textOnly;

    public CsvSheetFormat(File file) {
        this.filePath = file.getAbsolutePath();
    }
    
    public CsvSheetFormat(byte[] bytes, String path) {
        this.sourceBytes = bytes;
        this.filePath = path;
    }

    /**
     * The lifecycle hooks open, prepareBuild, flush and finishBuild do nothing; all reading
     * happens in buildPart.
     */
    @Override
    public void open() {
    }

    @Override
    public void prepareBuild() {
    }

    /**
     * Returns the cached index on a hit; on a miss it asks libSet (set in buildPart) and stores
     * the result. The table is created on first use and dropped by dispose.
     */
    private int getCellAttrId(DCellAttr dca) {
        if (cellAttrIds == null) {
            cellAttrIds = new Hashtable<>();
        }
        Integer attrId = cellAttrIds.get(dca);
        if(attrId != null) {
            return attrId.intValue();
        }
        attrId = libSet.getAttrIndex2(dca);
        cellAttrIds.put(dca, attrId);
        return attrId.intValue();
    }

    @Override
    public void flush() {
    }

    @Override
    public void finishBuild() {
    }

    @Override
    public void dispose() {
        if (cellAttrIds != null) {
            cellAttrIds.clear();
            cellAttrIds = null;
        }
        if(valueCache != null) {
            valueCache.clear();
            valueCache = null;
        }
        if(cellTexts != null) {
            cellTexts.clear();
            cellTexts = null;
        }
        // Dropping the source bytes lets a byte-array instance release its input once the builder
        // is finished.
        sourceBytes = null;
    }

    /**
     * Part index 2 creates the book through the two-argument createBook, and every other index
     * passes an extra true flag. The whole input is parsed in one call regardless of the index.
     */
    @Override
    public void buildPart(int partIndex) throws Exception {
        if (partIndex == 2) {
            binder = DoorsRegistry.createBook(filePath, 1);
        } else {
	        binder = DoorsRegistry.createBook(filePath, 1, true);
        }
        SpreadsheetBook book = binder.getDocumentInfo();
        
        // 用文件名（不含扩展名）作为sheet名
        int begindex = filePath.lastIndexOf(File.separatorChar) + 1;
        int lastindex = filePath.lastIndexOf('.');
        if (lastindex <= 0) {
            lastindex = filePath.length();
        }
                
        // 点在路径分隔符之前时（文件名无扩展名）取到路径末尾
        if (lastindex < begindex) {
        	lastindex = filePath.length();
        }
        
        String shtName = filePath.substring(begindex, lastindex);
        // Names are cut to their first 31 characters.
        if (shtName != null && shtName.length() > 31) {
            shtName = shtName.substring(0, 31);
        }
        Worksheet sheet = book.getSheet();
        book.setSheetName(sheet, shtName);
        
        libSet = book.getLibSet();
        DCellAttr attr = new DCellAttr();
        attr.hasEnName = true;
        book.getDoorsSheet(0).setCellObjectForFC(1, 2, libSet.getAttrIndex2(attr));
        valueCache = new Hashtable<String, CellModel>();
		
        RandomFile raf = null;
        try {
	        String encode;
	        if(this.sourceBytes == null) {
	            encode = detectEncoding(filePath);
	            raf = new RandomFile(filePath, "r");
	        } else {
	            encode = emo.dialog.encoding.EncodingDetector.detect(sourceBytes);
	            raf = new RandomFile(sourceBytes, "r", sourceBytes.length);
	        }
	        
	        // countLines reads from the current position, which is 0 on a freshly opened file, and
	        // leaves the pointer at the end; the seek below rewinds it.
	        int rowCount = countLines(raf);
	        // Over 65535 lines switches to raw-text storage. Capacity is then reserved for rows 0
	        // to 65535, while the HeaderItem receives the capped count.
	        textOnly = rowCount > 65535;
	        if (rowCount >= 65535) {
	            rowCount = 65535;
	        }
	        
	        HeaderItem hi = new HeaderItem();
	        sheet.setCellValue(rowCount, -1, hi);
	        
	        if (!textOnly) {
	        	sheet.ensureCapacity(0, 0, rowCount - 1, 10);
	        } else {
	        	sheet.ensureCapacity(0, 0, 65535, 10);
	        }
	        
	        raf.seek(0L);
	        // When the first two bytes are FF FE (read little-endian as 0xFEFF) they are taken as a
	        // UTF-16 byte-order mark and skipped. Otherwise the pointer goes back to 0 so no data
	        // byte is lost.
	        boolean utf16Encoded = raf.getLength() >= 2 && raf.readShort() == (short) 0xFEFF;
	        if (!utf16Encoded) {
	            raf.seek(0L);
	        }
	        
	        long fileLength = raf.getLength();
	        long pos = raf.getPosition();
	        
	        // 按字符的状态机解析：dcQuote记录当前单元格内的双引号个数
	        int row = 0;
			int col = 0;
			short dcQuote = 0;
			StringBuffer sb = new StringBuffer(); 
			
			int BUF_SIZE = 10 * 4 * 1024;
			byte[] buf = new byte[BUF_SIZE];
			long leftBytes;
			String temp;
			// Malformed or unmappable bytes become replacement characters instead of failing the
			// whole load.
			CharsetDecoder decoder = Charset.forName(encode).newDecoder()
					.onMalformedInput(CodingErrorAction.REPLACE)
					.onUnmappableCharacter(CodingErrorAction.REPLACE);
			ByteBuffer carry = ByteBuffer.allocate(0);
			ByteBuffer in;
			CharBuffer out;
			
			while (pos < fileLength) {
				leftBytes = fileLength - pos;
				if (leftBytes >= BUF_SIZE) {
					pos += BUF_SIZE;
				} else {
					buf = new byte[(int) leftBytes];
					pos += leftBytes;
				}
				// Each pass reads a full BUF_SIZE chunk; the final pass reads into a fresh array
				// sized to the remaining bytes.
				raf.readBytes(buf, 0, buf.length > BUF_SIZE ? BUF_SIZE : buf.length);

				int off = 0;
				if (encode.equalsIgnoreCase("utf8") && buf[0] == (byte) 0xef
						&& buf[1] == (byte) 0xbb && buf[2] == (byte) 0xbf) {
					off = 3;
				}
				// Bytes of a character cut at the chunk end are carried over to the next chunk.
				in = ByteBuffer.allocate(carry.remaining() + buf.length - off);
				in.put(carry);
				in.put(buf, off, buf.length - off);
				in.flip();
				out = CharBuffer.allocate((int) (in.remaining() * decoder.maxCharsPerByte()) + 1);
				// End of input is signalled only with the last chunk, so the decoder holds an
				// incomplete trailing sequence rather than replacing it. It is flushed only then.
				decoder.decode(in, out, pos >= fileLength);
				if (pos >= fileLength) {
					decoder.flush(out);
				}
				out.flip();
				temp = out.toString();
				// After decode, the remaining bytes in the input buffer are exactly the partial
				// character that becomes the next carry.
				carry = in;
				leftBytes = temp.length();
				
				for (int i = 0; i < leftBytes; i++) {
					char c = temp.charAt(i);
					
					if (c == '\n') {
						// A zero or even quote count means the line feed is outside quotes and
						// ends the row. An odd count keeps the line feed inside the field's text.
						if (dcQuote == 0 || dcQuote % 2 == 0) {
							// Lines past row 65535 are read but discarded, so the scan still runs
							// to the end of the input.
							if (row > 65535) {
								sb.setLength(0);
								continue;
							}
							if (sb.length() > 0) {
								setCellFromText(sb.toString(), row, col, sheet);
							}
							
							row ++;
							sb.setLength(0);
							col = 0;
							dcQuote = 0;
						} else {
							sb.append(c);
						}
					
					} else if (c == '\r') {
						// A carriage return outside quotes ends the current field but not the row;
						// only the following line feed advances row, so CRLF moves down exactly
						// once.
						if (dcQuote == 0 || dcQuote % 2 == 0) {
							if (row > 65535) {
								continue;
							}
							if (sb.length() > 0) {
								setCellFromText(sb.toString(), row, col, sheet);
							}
							sb.setLength(0);
							dcQuote = 0;
						} else {
							sb.append(c);
						}
					
					} else if (c == '"') {
						dcQuote ++;
						if (dcQuote % 2 != 0 && dcQuote != 1) {
							sb.append(c);
						}
					} else if (c == ',') {
						// A comma inside quotes, or on a discarded row past 65535, is kept as text
						// instead of ending a field.
						if (dcQuote % 2 != 0 || row > 65535) {
							sb.append(c);
						} else {
							// Empty fields store nothing; only the column index moves on.
							if (sb.length() > 0) {
								setCellFromText(sb.toString(), row, col, sheet);
							}
							col = (short) (col + 1);
							sb.setLength(0);
							dcQuote = 0;
						}
					} else {
						sb.append(c);
					}
				}
			}
			// Stores the last field when the input does not end with a line feed.
			if (sb.length() > 0 && row <= 65535) {
				setCellFromText(sb.toString(), row, col, sheet);
			}
			sb.setLength(0);
			// The refresh and data recovery steps run only for a book that is not marked as
			// background.
			if (!book.isBackground()) {
				book.setRefresh(true);
				book.recoverSSData();
			}

        } catch (Exception e) {
			// On any failure the half-built book is closed and binder is cleared, so getBinder
			// returns null.
			DoorsRegistry.closeBinder(binder);
			binder = null;
			ErrorLogger.writeException(e);
		} finally {
			if (raf != null) {
				raf.close();
			}
		}
    }

    @Override
    public byte[] toBytes() {
        // Holds the bytes of the last successful writeTo, and is null before one.
        return content;
    }

    @Override
    public int getPartCount() {
        return 12;
    }

    @Override
    public DoorsWorkbook getBinder() {
        return binder;
    }

    /**
     * Samples at most the first 4096 bytes for detection. If the file cannot be read, it logs the
     * error and falls back to the JVM's file.encoding property.
     */
    private String detectEncoding(String path) {
        long fileSize;
        byte[] testBytes = null;
        try {
            File file = new File(path);
            FileInputStream fis = new FileInputStream(file);
            FileChannel fc = fis.getChannel();
            fis.read(testBytes = new byte[(int) ((fileSize = fc.size()) > 4096 ? 4096 : fileSize)], 0, testBytes.length);
            fis.close();
        } catch(Exception ex) {
        	ErrorLogger.logException("WP235033", ex);
            return System.getProperties().getProperty("file.encoding");
        }
        return emo.dialog.encoding.EncodingDetector.detect(testBytes);
    }

    /** 返回文本文件的行数 */
    private int countLines(RandomFile raf) throws IOException {
        int result = 0;
        int SIZE = 4096 * 10;
        int count = SIZE;
        byte[] buffer = new byte[SIZE];
        while ((count = raf.readBytes(buffer, 0, buffer.length)) > 0) {
            for (int i = 0; i < count; i++) {
                // Only line-feed bytes are counted, so CRLF and bare line-feed files both report
                // one line per row.
                if (buffer[i] == '\n') { 
                    result++;
                }
            }
        }
        return result;
    }

	/**
	 * Quotes the field when it holds a quote, comma or line feed, doubling inner quotes, so a"b
	 * becomes "a""b". The cached text is taken from start on, so it holds only this field and not
	 * the whole line buffer.
	 */
	private void appendCsvField(CellModel cell, StringBuffer sb, String temp) {
		// 含引号、逗号或换行时需用引号包起来，内部引号加倍
		boolean needMark = temp.indexOf('"') > -1 || temp.indexOf(',') > -1 
				|| temp.indexOf('\n') > -1;
		 
		if (!needMark) {
			sb.append(temp);
			cellTexts.put(cell, temp);
		} else {
			int len = temp.length();
			int start = sb.length();
			sb.append('\"');
			for (int i = 0; i < len; i++) {
				if (temp.charAt(i) == '\"') {
					sb.append('\"');
				}
				sb.append(temp.charAt(i));
			}
			sb.append('\"');
			cellTexts.put(cell, sb.toString().substring(start));
		}
	}

    /**
     * In textOnly mode the text is kept as a string; otherwise the sheet parses it and may report
     * a format, which is attached through getCellAttrId. If anything throws, the raw text is
     * stored and the error logged.
     */
    private void setCellFromText(String temp, int r, int c, Worksheet sheet) {
        try {
            CellModel cell = valueCache.get(temp);
            if(cell == null) {
                Object cellValue = null;
                if (textOnly) {
                	cellValue = temp;
                } else {
                	cellValue = sheet.parseAfterInsert(temp, r, c);
                }
                
                DCellAttr attr = sheet.getParseCellFormat();
                if (attr == null) {
                    cell = CellFactory.createCell(cellValue);
                } else {
                    int attrIndex = getCellAttrId(attr);
                    cell = CellFactory.createCell(cellValue, attrIndex);
                }
            }
            sheet.setCellForRead(r, c, cell);
        } catch(Exception ex) {
            sheet.setCellValue(r, c, temp);
            ErrorLogger.writeException(ex);
        }
    }

    @Override
    public boolean writeTo(Object sheet, File file, String charsetName) {
    	Worksheet tsheet = ((SpreadsheetBook) sheet).getSheet();
        if(tsheet == null) {
            return false;
        }

        RandomAccessFile fileOut = null;
        try {
            fileOut = new RandomAccessFile(file, "rw");
            fileOut.setLength(0L);
            boolean showFormula = tsheet.getDisplayFormulas();
            StringBuffer sb = new StringBuffer();
            // A fresh cache for each export, so text from an earlier call is not reused.
            cellTexts = new Hashtable<CellModel, String>();
            int MaxRow = tsheet.getMaxRow();
            int MaxCol = tsheet.getMaxDataColumn();
            // 取得起始行和起始列
            int row, maxCol;
            // Skips leading rows whose getRowEnd is 0, so the output starts at the first row with
            // content.
            for(row = 0; row < MaxRow; row++) {
                if (tsheet.getRowEnd(row) > 0) {
                    break;
                }
            }
            maxCol = tsheet.getMaxColumn();
            // Narrows the first exported column to the smallest getRowStart(i)-1 over the
            // remaining rows, clamped at 0, and stops once it reaches 0.
            for(int i = row; i < MaxRow; i++) {
                int rowMaxCol = tsheet.getRowStart(i);
                maxCol = Math.min(maxCol, rowMaxCol-1);
                if (maxCol <= 0) {
                    maxCol = 0;
                    break;
                }
            }
            for(; row < MaxRow; row++) {
                if (maxCol < tsheet.getRowEnd(row)) {
                    for(int col = maxCol; col < MaxCol; col++) {
                        appendCell(row, col, tsheet, sb, showFormula);
                    }
                    // appendCell puts a comma after every field, so the last one is removed. Rows
                    // with no cells past maxCol are written as bare CRLF.
                    if(sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                }
                sb.append("\r\n");
                fileOut.write(sb.toString().getBytes());
                sb.setLength(0);
            }
            // One more CRLF is written after the last row. The file is then read back in full so
            // toBytes returns exactly what was written.
            fileOut.write('\r');
            fileOut.write('\n');
            content = new byte[(int) fileOut.length()];
	        fileOut.seek(0);
	        fileOut.read(content);
            fileOut.close();
            return true;
        } catch(Exception ex) {
            ErrorLogger.writeException(ex);
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e) {
                    ErrorLogger.writeException(e);
                }
            }
            return false;
        }
    }

    /**
     * Every path appends exactly one comma, so column positions stay aligned even for null cells,
     * charts and null values, which give empty fields. With formula display on, a formula is
     * written as its reverted text. Otherwise its toString result is written as a string. Numbers
     * use the cell's display format through NumberFormatUtil.
     */
    void appendCell(int row, int col, Worksheet sheet, StringBuffer sb, boolean showFormula) {
        Object cellValue;
        CellModel cell = sheet.getCell(row, col);
        if (cell == null) {
            sb.append(',');
            return;
        }
        String temp = cellTexts.get(cell);
        if (temp == null) {
            cellValue = cell.getCellValue();
            if (cellValue instanceof emo.ss1.data.Formula) {
                emo.ss1.data.Formula formula = (emo.ss1.data.Formula) cellValue;
                if (showFormula) {
                    temp = sheet.revert(formula, row, col);
                    appendCsvField(cell, sb, temp);
                    sb.append(',');
                    return;
                }
                cellValue = formula.toString();
            }
            if (cellValue != null) {
                if (cellValue instanceof Number) {
                    temp = NumberFormatUtil.format(sheet, row, col).getText();
                } else if (cellValue instanceof String) {
                    temp = cellValue.toString();
                } else if (cellValue instanceof ApplicationChart) {
                    sb.append(',');
                    return;
                } else if (cellValue instanceof ComposeElement) {
                    ComposeElement ce = (ComposeElement) cellValue;
                    temp = ce.getText();
                } else {
                    temp = cellValue.toString();
                }
                appendCsvField(cell, sb, temp);
            }
            sb.append(',');
        } else {
            sb.append(temp);
            sb.append(',');
        }
    }


    /**
     * Reports that the whole document is built in one go; buildFilePart and buildDispos have no
     * work to do.
     */
    @Override
    public boolean isBuildAll() {
        return true;
    }

    @Override
    public boolean buildFilePart(int index) {
        return true;
    }

    @Override
    public void buildDispos() {
    }

    @Override
    public DocumentLoader.Dos getDos() {
        return null;
    }

    @Override
    public int getType() {
        return 0;
    }
}
