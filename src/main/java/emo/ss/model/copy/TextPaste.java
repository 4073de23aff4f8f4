/*
 * Turns tab- and newline-delimited clipboard text into a grid of cell values and writes it into a
 * worksheet from a given top-left cell, bundling the changes into one compound undoable edit.
 * pasteText first splits the text into a Vector of row Vectors. It then checks the target area
 * (merged cells, size, array formulas, protection, sheet limits) before writing any cell, and
 * writes each cell through setCellContent. Afterwards it refits row heights, records undo,
 * refreshes paste links and recalculates. The static mergeVector and lastPasteRange are shared by
 * every call and instance, and an instance only stores arguments so that paste can replay them
 * later.
 */
package emo.ss.model.copy;

import com.android.java.awt.Color;

import app.formula.parser.FormulaParser2;
import app.ui.labels.HistoryLabels;
import app.util.AwManager;
import emo.commonkit.ClassFactory;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.MergeOps;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;

import java.util.Iterator;
import java.util.Vector;

public class TextPaste {

    /**
     * The book and sheet are kept as an id and an index, and are resolved through DoorsRegistry
     * only when paste runs.
     */
    private int bookId;
    
    private int sheetIndex;
    
    private int startRow;
    
    private int startColumn;
    
    private String text;
    
    private String clipLabel;
    
    private static int TAB_CHAR = '\t';
    
    private static int NEWLINE_CHAR = '\n';
    
    private static int CARRIAGE_RETURN_CHAR = '\r';
    
    /**
     * Merged ranges of the sheet being pasted into, refreshed from that sheet at the start of
     * every pasteText call.
     */
    private static Vector mergeVector;

    /**
     * Last row and column of the latest completed paste, each clamped to the sheet limits; it
     * stays null after an empty or cancelled paste.
     */
    private static int[] lastPasteRange;
    
    public TextPaste(int bookId, int sheetIndex, int startRow, int startColumn, String text, String clipLabel) {
        this.bookId = bookId;
        this.sheetIndex = sheetIndex;
        this.startRow = startRow;
        this.startColumn = startColumn;
        this.text = text;
        this.clipLabel = clipLabel;
    }
    
    /**
     * Builds a fresh attribute holding only the font, underline, strikethrough, super/subscript,
     * effect, caps and number-format fields of a clone of the source; every other field keeps its
     * DCellAttr default. A null source yields an attribute with only defaults.
     */
    public static DCellAttr copyCellAttr(DCellAttr dCellAttr, SpreadsheetBook book) {
    	DCellAttr result = new DCellAttr();
    	if (dCellAttr != null) {
	    	DCellAttr temp = (DCellAttr) dCellAttr.clone();
	        result.singleBoldItalic = temp.singleBoldItalic;
	        result.singleUnderLine = temp.singleUnderLine;
			result.hasFont = temp.hasFont;
			result.hasEnName = temp.hasEnName;
			result.hasStyle = temp.hasStyle;
			result.hasSize = temp.hasSize;
			result.enname = temp.enname; //字体名称
			result.style = temp.style; //字形样式
			result.isBold = temp.isBold; //粗体样式
			result.isItalic = temp.isItalic; //斜体样式
			result.size = temp.size; //字体大小
			result.enfont = temp.enfont; //字体属性
			result.hasFGround = temp.hasFGround;
			result.fontColor = temp.fontColor;	//字体颜色
			result.hasUType = temp.hasUType;
			result.underLineType = temp.underLineType; //下划线属性
			result.hasUColor = temp.hasUColor;
			result.underLineColor = temp.underLineColor;  //下划线颜色
			result.hasDelLine = temp.hasDelLine;
			result.delLineType = temp.delLineType; //字体属性
			result.hasSupSub = temp.hasSupSub;
			result.supSub = temp.supSub;
			result.isSup = temp.isSup;
			result.isSub = temp.isSub;
			result.hasFontEffect = temp.hasFontEffect;
			result.fontEffect = temp.fontEffect;
			result.hasCaps = temp.hasCaps;
			result.caps = temp.caps;
			result.hasNumber = temp.hasNumber;
			result.numberIndex = temp.numberIndex;
			result.numberFormat = temp.numberFormat;
	    }
        return result;
    }
    
    public static int[] getLastPasteRange() {
        return lastPasteRange;
    }
    
    /**
     * Only line breaks count here; the tab is tested separately because it ends a cell but not a
     * row.
     */
    private static boolean isSeparator(final char ch) {
        return (ch == NEWLINE_CHAR || ch == CARRIAGE_RETURN_CHAR);
    }
    
    /**
     * Splits text into rows on CR, LF or CR LF and into cells on tabs, then writes the grid with
     * its top-left at startRow, startColumn. Returns null for empty text or when a check cancels
     * the paste; otherwise it returns the compound edit, which is recorded in the book's undo
     * history only when save is true.
     */
    public static EAbstractUndoableEdit pasteText(Worksheet sheet, int startRow, int startColumn,
            String text, boolean save, String undo) {
    	
        // set when a quoted cell spans several lines; such cells get wrapped text
        boolean bWrapNode = false;
        // Cleared before any early return, so a cancelled paste never leaves the previous range
        // behind.
        lastPasteRange = null;
        if (text == null || text.length() == 0) {
            return null;
        }
        int len = text.length();
        SpreadsheetBook book = sheet.getBook();
        ECompoundEdit pasteEdit = new ECompoundEdit();
        mergeVector = sheet.getMergeVector();
        // Drops one trailing line break so copied text ending in a newline adds no empty last row;
        // for example a, TAB, b, LF parses as the single row [a, b].
        if (isSeparator(text.charAt(len - 1))) {
            text = text.substring(0, len - 1);
            len--;
        }
        // The standard attribute merged with the book default attribute, built from copies so that
        // add does not change the book's own objects.
        DCellAttr defaultAttr = copyCellAttr(book.getStandardAttribute(), book);
        DCellAttr defaultAttr2 = copyCellAttr(book.getDefAttr(), book);
    	defaultAttr.add(defaultAttr2);
        String value = null;
        Vector vector = null;
        Vector row = null;
        int row1 = startRow;
        int startCol = startColumn;
        int max = 0;
        int length, pos1;
        pos1 = 0;
        boolean isNode = false;
        int m = 0;
        int n;
        int endRow;
        // Single pass over the text: pos1 marks where the current cell starts, value holds its
        // text, row collects the cells of the current line, vector collects finished rows and max
        // tracks the largest column offset. Worked example: a, TAB, b, LF, c gives rows [a, b] and
        // [c] with max 1, so a 2 by 2 area is written and the cell beside c gets an empty string.
        for (int i = 0; i < len; i++) {
            final char ch = text.charAt(i);
            if (ch == NEWLINE_CHAR && i > 0 && text.charAt(i - 1) == CARRIAGE_RETURN_CHAR) {
                // a CR LF pair ends only one row
                pos1 = i + 1;
                continue;
            }
            if (ch == TAB_CHAR || isSeparator(ch)) {
                if (isNode) {
                    // keep the line break inside a quoted cell
                    pos1--;
                    value = value.concat(text.substring(pos1, i));
                }
                else {
                    value = text.substring(pos1, i);
                }
                pos1 = i + 1;
                length = value.length();
                // A cell opens a multi-line quoted value only when it starts with a quote and was
                // ended by a line break. It stays open until a later piece ends with a quote, and
                // a lone quote does not close it. A tab always closes it.
                if (length > 0) {
                    if (value.charAt(0) == '\"' && isSeparator(ch)) {
                        isNode = true;
                    }
                    else {
                        isNode = false;
                    }
                    if (isNode) {
                        if (value.charAt(length - 1) == '\"' && length != 1) {
                            isNode = false;
                        }
                        else {
                            isNode = true;
                        }
                    }
                    // While the cell is open, the next piece is appended instead of ending the
                    // cell; one such cell makes every cell of this paste wrap its text.
                    if (isNode) {
                        bWrapNode = true;
                        continue;
                    }
                }
                m = 0;
                // m marks the end of a row and n the end of a cell within a row.
                if (!isNode && isSeparator(ch)) {
                    m = 1;
                }
                n = 0;
                if (ch == TAB_CHAR) {
                    n = 1;
                }
                if (length > 0) {
                    // strip a leading quote, and the trailing one only together with it
                    boolean istart = (value.charAt(0) == '\"');
                    int vlen=value.length();
                    int vend=vlen - 1;
                    // A trailing quote counts only when the value is longer than one character, so
                    // a lone quote becomes an empty cell.
                    if (vend == 0 || value.charAt(vend) != '\"') {
                        vend = vlen;
                    }
                    if (istart || vend != vlen - 1) {
                        value = value.substring(istart ? 1 : 0, vend);
                    }
                }
                // Reaching the last character also ends the row, so a tab as the final character
                // closes the row without adding an empty cell after it.
                if (m != 0 || i == len - 1) {
                    if (vector == null) {
                        vector = new Vector();
                        row = new Vector();
                    }
                    row.add(value);
                    vector.add(row.clone());
                    // max is a column offset, so a row of three cells sets it to 2.
                    if (max < row.size() - 1) {
                        max = row.size() - 1;
                    }
                    row.clear();
                }
                else if (n != 0) {
                    if (vector == null) {
                        vector = new Vector();
                        row = new Vector();
                    }
                    row.add(value);
                }
            }
            else {
                // Ordinary characters are only passed over; the text after the last separator is
                // taken once the final character is reached.
                if (i < len - 1) {
                    continue;
                }
                if (isNode) {
                    // pos1 - 1 brings back the line break before this last piece of an open quoted
                    // cell; for instance quote, x, LF, y, quote yields the cell x, LF, y.
                    value = value.concat(text.substring(pos1 - 1, len));
                }
                else {
                    value = text.substring(pos1, len);
                }
                if (value.length() > 0 && value.charAt(0) == '\"') {
                    int vend = (value.length() > 1 && value.charAt(value.length() - 1) == '\"') ? value.length() - 1 : value.length();
                    value = value.substring(1, vend);
                }
                if (vector == null) {
                    vector = new Vector();
                    row = new Vector();
                }
                row.add(value);
                vector.add(row.clone());
                if (max < row.size() - 1) {
                    max = row.size() - 1;
                }
                row.clear();
                m = 0;
            }
            if (m != 0) {
                row1++;
            }
        }
        // endRow follows the number of parsed rows, not row1.
        if (vector != null) {
            endRow = vector.size() - 1 + startRow;
        }
        else {
            endRow = startRow;
        }
        int endColumn = startColumn + max;
    	// Clamped to row index 65535 and column index 16383; these bounds limit link updates,
    	// recalculation and lastPasteRange, while the unclamped values drive the checks.
    	int   newStartRowo = Math.min(startRow, 65535);
    	int   newEndRowo = Math.min(endRow, 65535);
    	int   newStartColumno = Math.min(startColumn, 16383);
    	int   newEndColumno = Math.min(endColumn, 16383);
        int rc;
    	// Merge removal and the size prompt run only for pastes spanning more than one row.
    	if(endRow-startRow>0){
    		boolean isdealMergedRanges = false;
    		if(mergeVector!=null){   		
    	    	m= mergeVector.size();
    	    	for(int i=0;i<m;i++){
    	    		BasicRange br=(BasicRange)mergeVector.get(i);
    	    		isdealMergedRanges=br.overlap(startRow,startColumn,endRow, endColumn);
    	    		if (isdealMergedRanges){
    	    			break;
    	    		}
    	    	}
	    	}
	        // Merged ranges in the target area are removed first; if one overlapped but the
	        // removal produced no edit, the paste is cancelled with an error.
	        UndoEdit2 cmdRemoveMerge=MergeOps.removeMergeDefault(sheet, startRow, startColumn, endRow, endColumn, false);
	        pasteEdit.addEdit(cmdRemoveMerge);
	        if (isdealMergedRanges&&cmdRemoveMerge==null){
	    		AwManager.showErrorKey("w10005");
	    		return null;
	    	}
	        // Uses offsets, not counts: 1001 rows by 501 columns gives 1000 * 500 = 500000 and
	        // passes without a prompt; a larger product asks the user, and any answer other than 0
	        // cancels.
	        if ((endColumn-startColumn)* (endRow-startRow)> 500000) {
	            int result = AwManager.showErrorKey("w20493");
	            if (result != 0) {
	                return null;
	            }
	        }
    	}
    	rc =endRow-startRow;
    	m =endColumn-startColumn;
        // Counts are offsets plus one, so a single cell checks a 1 by 1 area.
        String check = checkPasteRange(sheet, startRow, startColumn, rc+1, m+1);
        if ("w20060".equals(check)) { // prompts whether or not to paste
            // out of range
            int result = AwManager.showErrorKey(check);
            // Answer 2 cancels; otherwise the paste goes on and cells past the limits are skipped
            // in the write loop.
            if (result == 2) {
                return null;
            }
        }else {
        	// Any other code than CORRECT shows that error and cancels; the identity test relies
        	// on checkPasteRange returning that same string literal.
        	if(check != "CORRECT"){
        		AwManager.showErrorKey(check);
        		return null;
        	}
        }
        	boolean isSharingActive = RangeOps.isSharingActive(book);
        	if (vector != null) { // 处理有效数据   
		 		int size = vector.size();
		 		int sRow = startRow + size -1;
		 		// Content edit over the whole target area, added before any cell is written.
		 		UndoEdit2 valueUd = new UndoEdit.RangeContentEdit(sheet, startRow, startColumn, sRow, endColumn);
		 		pasteEdit.addEdit(valueUd);
		 		// Rows and columns run from last to first; cells past row 65535 or column 16383
		 		// are skipped, which is how an accepted out-of-range paste is clipped.
		 		for (int i = rc; i >= 0; i--) {
		             row1 = startRow + i;
		             if (row1 > 65535) {
		                 continue;
		             }
		             Vector v = (Vector) vector.get(i);
		             if (v == null) {
		                 continue;
		             }
		             int size1 = v.size();
		             for (int j = m; j >= 0; j--) {
		                 startCol = startColumn + j;
		                 if (startCol > 16383) {
		                     continue;
		                 }
		                 Object value1 = null;
		                 // Rows shorter than the widest one are padded with empty strings, so
		                 // those target cells are overwritten with empty content.
		                 if (size1 < j + 1) {
		                     value1 = "";
		                 }
		                 else {
		                	 // Cells already formatted as text receive the raw string; all others
		                	 // are parsed by CopyHelper2.parseCellValue.
		                	 boolean isText= book.isTextFormat(sheet, row1,startCol);
		                	 if(isText){
		                		 value1 = v.get(j);
		                	 } else{
		                		 value1 = CopyHelper2.parseCellValue((String) v
			                             .get(j), sheet, row1, startCol);
		                	 }
		                 }
		                 // A parsed hyperlink gets blue font and a blue single underline on its
		                 // cell before the value is stored; that attribute change is its own edit
		                 // in pasteEdit.
		                 if(value1 instanceof HyperLink){
		      				DCellAttr srcAttr = sheet.getAttribute(row1, startCol, 1048576);
		      				UndoEdit2 currentEdit = null;
		      	    		if (srcAttr == null) {
		      					srcAttr = new DCellAttr();
		      				}
		      				//set font color blue
		                    srcAttr.hasFGround = true;
		      				Color c = Color.blue;
		      				srcAttr.fontColor = c;
		      				//set single underline
		      				srcAttr.hasUType = true;
		      				srcAttr.underLineType = 1;
		                    srcAttr.hasUColor = true;
		      				srcAttr.underLineColor = c;
		      	            currentEdit = sheet.setAttribute(row1, startCol, srcAttr, 0);
		      	          pasteEdit.addEdit(currentEdit);
		      			}
		                 UndoEdit2 cmd=null;
		                 // bWrapNode has the same value for every cell of the paste.
		                 cmd = setCellContent(book,sheet, row1, startCol, value1, bWrapNode,isSharingActive);
		                 pasteEdit.addEdit(cmd);
		             }
		         }
		 		int startRowuct=Math.min(startRow, 65535);
		 		int endRowuct=Math.min(sRow, 65535);
		 		// Row heights are refitted over the pasted rows, clamped to the last row index.
		 		UndoEdit2 rowUd = sheet.configRowHeight(startRowuct, endRowuct);
				 pasteEdit.addEdit(rowUd);
		     }
        if (vector != null) {
            vector.clear();
        }
    	int   oldEndRowo =Math.min(row1, 65535);
    	int    newEndRowx =Math.min(endRow, 65535);
    	int    newEndColumnx =Math.min(endColumn, 16383);
        // The compound edit is closed before it is recorded or returned.
        pasteEdit.end();
        // Without save the caller gets the edit unrecorded and no change event is fired.
        if (save) {
            UndoHelper.recordEdit(pasteEdit,book, "\u7c98\u8d34");
            sheet.fireEvents(16777216L);
        }
        // Link refresh and recalculation use the clamped area, with counts taken as end minus
        // start plus one.
        PasteLinkHelper.updateLinksInRange(newStartRowo, newStartColumno, newEndRowo-newStartRowo+1, newEndColumno-newStartColumno+1, sheet);
        Recalculator.onRangeChanged(book, sheet, newStartRowo, newStartColumno, newEndRowo, newEndColumno);
		
        int[] lastPaste = new int[2];
        lastPaste[0] = newEndRowx;
        lastPaste[1] = newEndColumnx;
        lastPasteRange = lastPaste;
        return pasteEdit;
    }
    
    /**
     * Stores one value with its attributes and returns a change-tracking edit only when sharing is
     * active, otherwise null.
     */
    private static UndoEdit2 setCellContent(SpreadsheetBook book,Worksheet sheet, int row, int col, Object v, boolean isWrap,boolean isSharingActive){
    	 	DCellAttr dCellAttr = sheet.getCellAttr(row, col);
    	 	
    	 	 // Cloning before the wrap flags are set leaves the attribute object read from the
    	 	 // sheet unchanged.
    	 	 if(isWrap){
        		 if(dCellAttr == null ) {
        			        dCellAttr = new DCellAttr();
                 } else {
                	 dCellAttr = (DCellAttr) dCellAttr.clone();
                 }
        		 dCellAttr.setWrap = true;
        		 dCellAttr.isWrap = true;
        	 }
    	 	
         	// The old value is read before setCellValue so the tracking record holds both old and
         	// new values.
         	Object srcVal =sheet.getCellValue(row, col);
         	ECompoundEdit ltcmd=null;
         	if (v != null) {
                if ((v instanceof SheetFormula)) {
                    // At undo level 1 a pasted formula starts with the value 0.
                    int type = UndoHelper.getUndoLevel();
                    if (type == 1) {
                        SheetFormula sf = (SheetFormula) v;
                        sf.setValue(new Integer(0));
                    }
                }
                // The paste attribute is merged into a clone of the cell attribute, or used as is
                // when the cell has none; a null value keeps the cell attribute unchanged.
                DCellAttr attr = FormulaParser2.getPasteAttr(sheet);
                if(dCellAttr == null) {
                	dCellAttr = attr;
                }
                else {
                	dCellAttr = (DCellAttr) dCellAttr.clone();
                    dCellAttr.add(attr);
                }
            }
            CellAttrUtil.applyRangeAttrWithFit(book, sheet, row, col, row, col, dCellAttr, 3072);
       	 	sheet.setCellValue(row,col, v);
       	 	// With sharing active the change is recorded with old and new value, and a
       	 	// MultiTrackEdit for the pending track count is returned; the count and warning flag
       	 	// are reset so the next cell starts fresh.
       	 	if (isSharingActive) {
                sheet.setExtAttrIndex(row, col, 16249,
                        TrackOperate.recordValueChange(book, (ChangeRecord) ClassFactory
                                .newInstance("emo.ss.model.data.TrackObject", HistoryLabels.cellChange,
                                        Integer.valueOf(sheet.getID()), srcVal, v, Integer.valueOf(row),
                                        Integer.valueOf(col), book)));
                ltcmd = new ECompoundEdit();
                ltcmd.addEdit(new TrackOperate.MultiTrackEdit(book, TrackOperate.trackCount));
                TrackOperate.trackCount = 0;
                TrackOperate.warnedTooMany = false;
            }
       	 	
            if (ltcmd != null) {
				ltcmd.end();
			}
		 	return ltcmd;
     }
    
    /**
     * Returns an error key or the literal CORRECT, checking in order the array-formula target,
     * protection of the requested area, sheet limits and then cells holding AttrHelper values; the
     * first failure wins. The limit and AttrHelper checks cover the area extended to the sheet's
     * maximum data row and column.
     */
    public static String checkPasteRange(Worksheet sheet, int startRow, int startCol, int rowCount, int colCount) {
        SpreadsheetBook book = sheet.getBook();
        String bookName = book.getBookName();
        MultiCalculationSupport.clearRecords(book);
        int sheetId = sheet.getID();
        int endRow = startRow + rowCount - 1;
        int endCol = startCol + colCount - 1;
        // Either array-target failure clears the book's modified flag; passing both sets it.
        if (!MultiCalculationSupport.checkArrayTarget(bookName, sheetId, startRow, startCol, endRow, endCol)) {
            MultiCalculationSupport.setModified(book, false);
            return "w10013";
        }
        else {
            if (!MultiCalculationSupport.checkArrayTarget(bookName, sheet.getID(), startRow, startCol, endRow, endCol)) {
                MultiCalculationSupport.setModified(book, false);
                return "w10203";
            }
            MultiCalculationSupport.setModified(book, true);
            if (sheet.getBook().isProtected(sheet,  startRow, startCol,  rowCount,  colCount))
	    		return "w11392";
            int endRow1 = sheet.getMaxDataRow() - 1;
            int endCol1 = sheet.getMaxDataColumn() - 1;
            endRow = Math.max(endRow1, endRow);
            endCol = Math.max(endCol1, endCol);
            // Returned before the cell scan, so after an accepted out-of-range prompt the
            // AttrHelper check is not made.
            if (endRow > 65535 || endCol > 16383) {
                return "w20060";
            }
            Iterator it = sheet.iterator(startRow, startCol, endRow, endCol);
            Object v;
            while (it.hasNext()) {
                v = ((CellModel) it.next()).getCellValue();
                if (v instanceof AttrHelper) {
                    return "w10505";
                }
            }
        }
        return "CORRECT";
    }
    
    /**
     * Resolves the sheet from the stored book id and sheet index at call time, then replays
     * pasteText with the stored arguments, passing clipLabel as the undo argument.
     */
    public EAbstractUndoableEdit paste(boolean save) {
        Worksheet sheet = DoorsRegistry.getDocument(bookId).getWorkbook().getSheet(sheetIndex);
        return pasteText(sheet, startRow, startColumn, text, save, clipLabel);
    }
    
}
