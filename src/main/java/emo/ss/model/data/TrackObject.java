/*
 * Records one tracked change in a spreadsheet book so it can later be accepted or rejected: the
 * sheets and ranges touched, the old and new values with their display strings, author, date, time
 * and review flags. Most constructors stamp the current user, date and time, build display strings
 * with reverseToString, and read a version number from the book through initVersion.
 * getRangeDescription turns the stored ranges into text according to the change description.
 * getBytes writes a fixed 16-byte header followed by whichever strings, ranges and values are
 * present, and serialNum identifies the record in the equals(ChangeRecord) overload.
 */
package emo.ss.model.data;

import app.autosave.BinderFile;
import app.calc.function.FormulaText;
import app.ui.labels.HistoryLabels;

import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.media.Media;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.doors.BookChangeHandler;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.file.GrowableBytes;
import emo.doors.file.PrimitiveBytes;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.ChangeRecord;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.TrackOperate;
import emo.ss.filter.RangeOps;
import emo.ss.filter.ValueCopier;

import java.io.IOException;
import java.util.Vector;

/**
 * 追踪更改对象，用来将单元格的操作的信息记录在此对象中，
 * 以便于后面的接受拒绝操作
 */
public class TrackObject implements DoorsAttribute, CellAttributeSet,AttributedObject,BookChangeHandler, ChangeRecord{
    
	/**
	 * Sheet that firstRange refers to when cell attributes and formula text are read; it stays -1
	 * until a constructor or setSheetId sets it.
	 */
	private int sheetId = -1;
    
	/**
	 * Stays -1 unless the first or second constructor supplies it; changeBookAndID may rewrite it.
	 */
	private int secSheetId = -1; 

	/**
	 * Stays -1 when the book returns no version array in initVersion; getBytes stores only its low
	 * byte.
	 */
	private int version = -1;

	/**
	 * Stack filled by setAdjustFlag and emptied by getAdjustFlag; it is transient, so Java
	 * serialization leaves it out.
	 */
	private transient Vector<String> adjustFlag = new Vector<String>();
	
	private int serialNum;
	private boolean reviewedFlag;
	private boolean rejectFlag;
	private boolean acceptFlag;
	private String date;
	private String time;
	private String author;
	private String changeDescription;
	private String newString;
	private String oldString;
	private String firstComment;
	
	private BasicRange firstRange;
   private BasicRange secondRange;
   private Object newValue;
   private Object oldValue;
   /**
    * Null after the no-arg and full-field constructors. In that case initVersion falls back to the
    * registry's book, but getNumberString and formula text need it to be non-null.
    */
   private transient SpreadsheetBook book;
   private transient int type;
   
    /**
     * Leaves the ids and version at -1, the book null and every other field at its default;
     * initVersion is not called.
     */
    public TrackObject() {
    }

    /**
     * Rebuilds a record from stored fields, keeping the given author, date, time and display
     * strings instead of computing them; the book stays null.
     */
    public TrackObject(int sheetId, int secondSheetId, int serialNum,
                       boolean reviewedFlag, boolean rejectFlag, boolean acceptFlag,
                       String date, String time, String author, String
                               changeDescription, String newString, String oldString, String firstComment,
                       BasicRange firstRange, BasicRange secondRange, Object newValue,
                       Object oldValue) {
        this.sheetId = sheetId;
        this.secSheetId = secondSheetId;

        this.serialNum = serialNum;
        this.reviewedFlag = reviewedFlag;
        this.rejectFlag = rejectFlag;
        this.acceptFlag = acceptFlag;
        this.date = date;
        this.time = time;
        this.author = author;
        this.changeDescription = changeDescription;
        this.newString = newString;
        this.oldString = oldString;
        this.firstComment = firstComment;
        this.firstRange = firstRange;
        this.secondRange = secondRange;
        // Formulas are kept by reference, while every other value is passed through
        // ValueCopier.copyValue.
        this.newValue = newValue instanceof SheetFormula ? newValue : ValueCopier.copyValue(newValue);
        this.oldValue = oldValue instanceof SheetFormula ? oldValue : ValueCopier.copyValue(oldValue);
        
        this.initVersion();
    }

    /**
     * Records a change between two ranges that may lie on different sheets, stamping the current
     * user's display name and the current date and time.
     */
    public TrackObject(String changeDescription,
                       int sheetId, int secondSheetId, Object oldValue,
                       Object newValue, BasicRange firstRange,
                       BasicRange secondRange, SpreadsheetBook book) {
        // The book is assigned first because reverseToString below may read sheets from it for
        // formulas and numbers.
        this.book = book;

        this.changeDescription = changeDescription;
        this.sheetId = sheetId;
        this.secSheetId = secondSheetId; 

        this.newValue = newValue instanceof SheetFormula ? newValue : ValueCopier.copyValue(newValue);
        this.oldValue = oldValue instanceof SheetFormula ? oldValue : ValueCopier.copyValue(oldValue);

        this.firstRange = firstRange;
        this.secondRange = secondRange;
        this.author = SheetOptions.getUserDisplayName();
        this.date = TrackOperate.currentDateText(); 
        this.time = TrackOperate.currentTimeText(); 
        this.newString = reverseToString(newValue);
        this.oldString = reverseToString(oldValue);
        
        this.type = 0;
        
        this.initVersion();
    }

    /**
     * 当进行单元格操作的时候，保存的rangchange
     * @param changeDescription
     * @param row
     * @param col
     * @param oldValue
     * @param newValue
     * @param book
     */
    public TrackObject(String changeDescription,
                       int sheetId, Object oldValue,
                       Object newValue, int row, int col,
                       SpreadsheetBook book) {
        // Single-cell change: firstRange becomes the one-cell range (row, col)-(row, col) and
        // secondRange is null. The book must be non-null, because string values read the cell
        // attribute.
        this.changeDescription = changeDescription;
        this.sheetId = sheetId;
                
        this.newValue = newValue instanceof SheetFormula ? newValue : ValueCopier.copyValue(newValue);
        this.oldValue = oldValue instanceof SheetFormula ? oldValue : ValueCopier.copyValue(oldValue);

        this.firstRange = new BasicRange(row, col, row, col);
        this.secondRange = null;
        this.date = TrackOperate.currentDateText();
        this.time = TrackOperate.currentTimeText();

        this.author = SheetOptions.getUserDisplayName();
        this.book = book;
        this.newString = reverseToString(newValue);
        // A string shown with a leading apostrophe in the cell gets that apostrophe back in
        // newString, based on isApostrophe; the stored newValue keeps the bare string.
        if (newValue instanceof String) {
            DCellAttr attr = book.getSheet(sheetId).getAttribute(row, col);
            if (attr != null && attr.isApostrophe) {
                this.newString = "'" + (String) newValue;
            }
        }
        this.oldString = reverseToString(oldValue);
        type = 0;

        this.initVersion();
    }

    /**
     * Same as the two-sheet constructor but without a second sheet id, which stays -1.
     */
    public TrackObject(String changeDescription,
                       int sheetId, Object oldValue,
                       Object newValue, BasicRange firstRange,
                       BasicRange secondRange, SpreadsheetBook book) {
        this.book = book;

        this.changeDescription = changeDescription;
        this.sheetId = sheetId;            

        this.newValue = newValue instanceof SheetFormula ? newValue : ValueCopier.copyValue(newValue);
        this.oldValue = oldValue instanceof SheetFormula ? oldValue : ValueCopier.copyValue(oldValue);

        this.firstRange = firstRange;
        this.secondRange = secondRange;
        
        this.date = TrackOperate.currentDateText(); 
        this.time = TrackOperate.currentTimeText(); 
        this.author = SheetOptions.getUserDisplayName();
        
        this.newString = reverseToString(newValue);
        this.oldString = reverseToString(oldValue);
        type = 0;
        
        this.initVersion();
    }

    /**
     * Formats a number with the attributes of the top-left cell of firstRange on sheetId; when
     * that cell has no attributes, the pattern is "General" and numberIndex is 0.
     */
    private String getNumberString(Object value) {
        String numberFmt;
        int row = firstRange.getStartRow();
        int col = firstRange.getStartColumn();

        int type = 0, numberIndex = 0;

        DCellAttr attrs = book.getSheet(sheetId).getAttribute(row, col);
        if (attrs == null) {
            numberFmt = null;
        } else {
            numberIndex = attrs.numberIndex;
            numberFmt = attrs.numberFormat;
        }

        // Type code passed to formatValue: 0 for Long, 1 for Double and 3 for anything else, so an
        // Integer is formatted with code 3.
        if (value instanceof Long)
            type = 0;
        else if (value instanceof Double)
            type = 1;
        else
            type = 3;

        String pattern = numberFmt == null ? "General" : numberFmt;
        boolean disboardCurrency = SheetOptions.isDoorsUnitSet(book.getParent());
        FormatResult result = NumberFormatter.formatValue(
                type, value, numberIndex, pattern, NumberFormatUtil.getFont(book.getSheet(), attrs),
                NumberFormatUtil.getFormatOptions(attrs), 5000, disboardCurrency);
        // A null format result yields the empty string.
        return result != null ? result.getText() : "";
    }

    /**
     * Reads an int array from the book through getDoorsUnit and keeps element 2 as the version; a
     * null array leaves version at -1.
     */
    private void initVersion() {
        // falls back to the registry's current book when none was given
        int[] ver = (int[]) (this.book == null ? DoorsRegistry.getInstance().getBookInterface() : this.book)
                .getDoorsUnit(0, 1, 15);
        if (ver == null) return;
        this.version = ver[2];
    }

    /**
     * Builds the display string for a value. The type checks run in order, so the first match
     * wins.
     */
    private String reverseToString(Object obj) {
        // Row and column inserts and deletes and range moves carry no per-value text, so both
        // display strings become empty.
        if (changeDescription.equals(HistoryLabels.rowInsert) || changeDescription.equals(HistoryLabels.rowDelete) ||
                changeDescription.equals(HistoryLabels.columnInsert) || changeDescription.equals(HistoryLabels.columnDelete) ||
                changeDescription.equals(HistoryLabels.rangeMove)) {
            return "";
        }

        // Null and the empty string both map to HistoryLabels.black; any other String falls
        // through to toString.
        if (obj != null && (!(obj instanceof String) || ((String) obj).length() != 0)) {
            if (obj instanceof Media) {
                return ((Media) obj).getFileName();
            }

            if (obj instanceof Picture) {
                return ((Picture) obj).getImagePath();
            }

            if (obj instanceof ComposeElement) {
                return SheetUtils.getPlainText((ComposeElement) obj);
            }

            if (obj instanceof ApplicationChart) {
                return "图表";
            }

            // Formula text is rendered relative to the top-left cell of firstRange on sheetId.
            if (obj instanceof SheetFormula) {
                int singleShiftRow = firstRange.getStartRow();
                int singleShiftCol = firstRange.getStartColumn();
                return FormulaText.formulaToText((SheetFormula) obj, book.getSheet(sheetId), singleShiftRow, singleShiftCol);
            }

            // Numbers use the cell's number format only for cell-change records; otherwise they go
            // through toString, so a Double 1.5 gives "1.5".
            if (changeDescription.equals(HistoryLabels.cellChange) && (obj instanceof Long || obj instanceof Double || obj instanceof Integer)) {
                return getNumberString(obj);
            }

            if (changeDescription.equals(HistoryLabels.cellChange) && obj instanceof ComposeElement) {
                return SheetUtils.getPlainText((ComposeElement) obj);
            } else {
                return obj.toString();
            }
        } else {
            return HistoryLabels.black;
        }
    }

	@Override
	public void adjustAfterOpen(DoorsSheet sheet, int row, int column) {
	}

	@Override
	public void adjustAfterSave(DoorsSheet sheet, int row, int column) {
		
	}

	@Override
	public void adjustBeforeSave(DoorsSheet sheet, int row, int column) {
		
	}

	public long adjustDOORSAddress(int sheetOffset, int rowOffset, int colOffset, int time, long address) {
		return -1;
	}

	@Override
	public void changeBookAndID(SpreadsheetBook oldBook,
                                SpreadsheetBook newBook, int oldSheetId, int newSheetId) {
		// Only one id is updated per call: when sheetId matches, secSheetId is left alone even if
		// it holds the same old id. The book arguments are not used.
		if(sheetId == oldSheetId) {
			sheetId = newSheetId;
		}else if(secSheetId == oldSheetId) {
			secSheetId = newSheetId;
		}

	}

	@Override
	public void clear(DoorsSheet sheet, int row, int column) {
		
	}

	@Override
	public DoorsAttribute clone(DoorsSheet sheet1, int row1, DoorsSheet sheet2, int row2, int column) {
		// Ignores the sheet, row and column arguments and returns the plain clone, including its
		// null result on failure.
		return (DoorsAttribute) this.clone();
	}
	
	/**
	 * super.clone copies every field, then both ranges and both values are deep-copied. The
	 * strings and the adjustFlag vector stay shared with the original, and any exception makes the
	 * method return null.
	 */
	@Override
	public Object clone() {
		TrackObject trackObject;
		try {
			trackObject = (TrackObject)super.clone();
			trackObject.firstRange = (BasicRange)SheetUtils.deepCopy(firstRange);
			trackObject.secondRange = (BasicRange)SheetUtils.deepCopy(secondRange);
			trackObject.newValue = SheetUtils.deepCopy(newValue);
			trackObject.oldValue = SheetUtils.deepCopy(oldValue);
		} catch (Exception e) {
			return null;
		}
		return trackObject;
	}

	@Override
	public void dispose() {
		// After this, getRangeDescription prints "#REF!" for the null ranges, and getBytes skips
		// them.
		this.firstRange = null;
		this.secondRange = null;
		this.newValue = null;
		this.oldValue = null;
		
	}
	
	/**
	 * This is an overload, not an override of Object.equals: two records match when their serial
	 * numbers are equal, whatever their other fields hold.
	 */
	public boolean equals(ChangeRecord trackObject) {
		return serialNum == trackObject.getSerialNum();
	}
	@Override
	public String getAdjustFlag() {
		// Pops the most recently pushed flag, so flags come back last-in first-out, and it returns
		// "0" when none are left. For example, after setAdjustFlag("1") and then
		// setAdjustFlag("2"), three calls return "2", "1", "0".
		int size = adjustFlag.size();
		    String str;
			if(size>=1){
				str=adjustFlag.get(adjustFlag.size()-1);
				adjustFlag.removeElementAt(adjustFlag.size()-1);
			}else{
				 str="0";
			}
			return str;
	}

	@Override
	public int getAttrType() {
		return 0;
	}

	@Override
	public String getAuthor() {
		return this.author;
	}

	/*
	 * 16-byte header: sheet id at 0, second sheet id at 4, serial number at 8,
	 * reviewed/reject/accept flags at 12-14, version at 15; strings, ranges and values follow.
	 */
    @Override
    public byte[] getBytes(DoorsSheet s, int address) {
        byte buf[] = new byte[16];
        PrimitiveBytes.writeInt(buf, 0, sheetId);
        PrimitiveBytes.writeInt(buf, 4, secSheetId);
        PrimitiveBytes.writeInt(buf, 8, serialNum);
        // The cast keeps only the low 8 bits, so the default version -1 is written as 0xFF.
        buf[15] = (byte) version;

        buf[12] = (byte) (reviewedFlag ? 1 : 0);
        buf[13] = (byte) (rejectFlag ? 1 : 0);
        buf[14] = (byte) (acceptFlag ? 1 : 0);

        // The strings follow in a fixed order as UTF-16, each only when non-null, so the fields
        // present decide the layout after the header.
        GrowableBytes baos = new GrowableBytes();
        baos.appendBytes(buf);

        byte[] result;
        if (date != null) {
            result = PrimitiveBytes.toUtf16Bytes(date);
            baos.appendBytes(result);
        }
        if (time != null) {
            result = PrimitiveBytes.toUtf16Bytes(time);
            baos.appendBytes(result);
        }
        if (author != null) {
            result = PrimitiveBytes.toUtf16Bytes(author);
            baos.appendBytes(result);
        }
        if (changeDescription != null) {
            result = PrimitiveBytes.toUtf16Bytes(changeDescription);
            baos.appendBytes(result);
        }
        if (newString != null) {
            result = PrimitiveBytes.toUtf16Bytes(newString);
            baos.appendBytes(result);
        }
        if (oldString != null) {
            result = PrimitiveBytes.toUtf16Bytes(oldString);
            baos.appendBytes(result);
        }
        if (firstComment != null) {
            result = PrimitiveBytes.toUtf16Bytes(firstComment);
            baos.appendBytes(result);
        }
        if (firstRange != null) {
            baos.appendBytes(firstRange.getBytes(s, address));
        }
        if (secondRange != null) {
            baos.appendBytes(secondRange.getBytes(s, address));
        }

        // Both values are serialized by RangeOps.serializeValue, and a null result adds nothing.
        result = RangeOps.serializeValue(s, newValue, address);
        if (result != null) baos.appendBytes(result);

        result = RangeOps.serializeValue(s, oldValue, address);
        if (result != null) baos.appendBytes(result);

        return baos.toByteArray();
    }

	@Override
	public String getChangeDescription() {
		return this.changeDescription;
	}

	public long getCompatibleIndex() {
		return -10000;
	}

	@Override
	public String getDate() {
		return this.date;
	}

	public long getDoorsObjectSize(int size) {
		return 0;
	}

	@Override
	public int getDoorsObjectType() {
		return 3145728;
	}

	public String getFirstComment() {
		return firstComment;
	}

	@Override
	public BasicRange getFirstRange() {
		return this.firstRange;
	}

	@Override
	public int getInternalType() {
		return 3145728;
	}

	@Override
	public String getNewString() {
		return this.newString;
	}

	@Override
	public Object getNewValue() {
		return this.newValue;
	}

	@Override
	public String getOldString() {
		return this.oldString;
	}

	@Override
	public Object getOldValue() {
		return this.oldValue;
	}

	/**
	 * Joins the range texts with TextUtil.getRangeSeparator when a second range applies.
	 */
	@Override
	public String getRangeDescription() {
		String result = "";
		
		// Structural row and column changes describe firstRange alone.
		if (changeDescription.equals(HistoryLabels.rowInsert)
				|| changeDescription.equals(HistoryLabels.rowDelete) 
				|| changeDescription.equals(HistoryLabels.columnInsert) 
				|| changeDescription.equals(HistoryLabels.columnDelete) ) {
			return getRangeDescription(firstRange);
		} else if(changeDescription.equals(HistoryLabels.rangeMove)){
			result=getRangeDescription(firstRange);
			result+=TextUtil.getRangeSeparator();
			result+=getRangeDescription(secondRange);
		} else {
			result = getRangeDescription(firstRange);
			if (secondRange == null)
				return result;
			result+=TextUtil.getRangeSeparator();
			result+=getRangeDescription(secondRange);
		}
		return result;
	}

	/**
	 * Rows print as top:bottom, so rows 3 to 5 give "3:5", and columns print as two column names.
	 * Other changes print a cell address, extended with ":" and the bottom-right address only when
	 * the range spans more than one cell. A null range prints "#REF!".
	 */
	@Override
	public String getRangeDescription(BasicRange range) {
		StringBuffer sbf = new StringBuffer();
		
		int top=0,bottom=0,left=0,right=0;
		if(range != null){
			top=range.getStartRow();
			bottom=range.getEndRow();
			left=range.getStartColumn();
			right=range.getEndColumn();
		}
		
		String	columnString = "";
		if (changeDescription.equals(HistoryLabels.rowInsert) || changeDescription.equals(HistoryLabels.rowDelete)) {
			if(range!=null){
				sbf.append(top);
				sbf.append(':');
				sbf.append(bottom);
			}else{
				sbf.append("#REF!");
			}
			columnString = sbf.toString();
				
		} else if((changeDescription.equals(HistoryLabels.columnInsert) || changeDescription.equals(HistoryLabels.columnDelete))) {
			if(range != null){
				sbf.append(TrackOperate.columnName(left));
				sbf.append(':');
				sbf.append(TrackOperate.columnName(right));
			}else {
				sbf.append("#REF!");
			}
			columnString=sbf.toString();
		}else{
			if(range!=null){
				columnString = TrackOperate.cellAddress(top, left);
				if (top != bottom || left != right) {
					columnString += ":";
					columnString += TrackOperate.cellAddress(bottom, right);
				}
			}else {
				columnString="#REF!"; 
			}
		}
		return columnString;
	}

	@Override
	public BasicRange getSecondRange() {
		return this.secondRange;
	}

	@Override
	public int getSecondSheetId() {
		return this.secSheetId;
	}

	@Override
	public int getSerialNum() {
		return this.serialNum;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}

	@Override
	public int getSheetId() {
		return this.sheetId;
	}

	@Override
	public String getTime() {
		return this.time;
	}

	public int getType() {
		return type;
	}
	
	public int getVersion() {
		return version;
	}

	@Override
	public boolean isAcceptFlag() {
		return this.acceptFlag;
	}

	@Override
	public boolean isRejectFlag() {
		return this.rejectFlag;
	}

	@Override
	public boolean isReviewedFlag() {
		return this.reviewedFlag;
	}

	@Override
	public void prepareMove(DoorsSheet sourceSheet, int sourceAddress, DoorsSheet targetSheet, int targetAddress,
                            int time, int step) {
		
	}
	

	public long readContent(BinderFile asf, long index, DoorsSheet s, int address, int state) throws IOException {
		return -1;
	}

	@Override
	public void setAcceptFlag(boolean flag) {
		this.acceptFlag = flag;
	}

	/**
	 * Pushes onto the stack that getAdjustFlag pops.
	 */
	@Override
	public void setAdjustFlag(String adjustFlag) {
		this.adjustFlag.add(adjustFlag);
	}

	public void setCompatibleIndex(long index) {
	}

	@Override
	public void setFirstComment(String firstComment) {
		this.firstComment = firstComment;
	}

	@Override
	public void setFirstRange(BasicRange firstRange) {
		this.firstRange = firstRange;
	}

	public void setRejectFlag(boolean value) {
		this.rejectFlag = value;
	}
	

	@Override
	public void setReviewedFlag(boolean flag) {
		this.reviewedFlag = flag;
	}
	@Override
	public void setSerialNum(int serialNum) {
		this.serialNum = serialNum;
	}
	@Override
	public void setSheetId(int sheetId) {
		this.sheetId = sheetId;
	}

	/**
	 * Replaces whatever initVersion read from the book; getBytes writes only the low byte.
	 */
	public void setVersion(int version) {
		this.version = version;
	}

	public long writeContent(BinderFile asf, DoorsSheet s, int address, int state) throws IOException {
		return -1;
	}
}
