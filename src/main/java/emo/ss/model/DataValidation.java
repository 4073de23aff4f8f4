/*
 * Holds one data-validation rule and stores it as one row object in a DoorsSheet. The rule has an
 * allow type, a data type, an alert style, four switches, prompt and alert texts, and two bounds
 * that may be SheetFormula objects. The row layout is fixed: slot 0 holds the row's own handle,
 * and slots 1 to 13 hold the settings in the order the DoorsSheet constructor reads them and save
 * writes them, so those two must change together. rowHandle links an instance to its stored row,
 * and zero means not yet stored. The book reference lets formula bounds be compared, shown as text
 * and moved to another book.
 */
package emo.ss.model;

import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;

import emo.commonkit.SheetUtils;
import emo.doors.BookChangeHandler;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.ss.filter.RangeOps;

/**
 * 数据验证类
 *
 */
@SuppressWarnings("serial")
public class DataValidation implements CellAttributeSet,BookChangeHandler{
	private int dataType;
	private int allowType;
	private int alertStyle;
	private boolean ignoreBlank = true;
	private boolean dropDown = true;
	private boolean showMessage = true;
	private boolean showErrorAlert = true;
	
	private String title = "";
	private String message = "";
	private String alertTitle = "";
	private String alertMessage = "";
	
	/**
	 * Transient, so Java serialization leaves it null in a restored copy; formula bounds need it
	 * for comparison and display.
	 */
	private transient SpreadsheetBook sheet;
	/**
	 * Each bound may be null, a SheetFormula or any other value; ValidationUtils.copyShifted moves
	 * formula bounds by a cell offset when a range is split.
	 */
	private Object minimum;
	private Object maximum;
	
	/**
	 * Handle of the stored row in a DoorsSheet; it is 0 until save stores the rule and is set back
	 * to 0 by releaseRowObject.
	 */
	private int rowHandle;
	
	public DataValidation(){
		
	}
	
	public DataValidation(SpreadsheetBook book){
		this.sheet = book;
	}
	
	/**
	 * Reads slots 1 to 13 of the stored row, since slot 0 only repeats the handle. The casts
	 * expect each slot to hold the boxed type that save wrote there.
	 */
	public DataValidation(DoorsSheet doors,int rowHandle){
		this.rowHandle = rowHandle;
		Object[] values = doors.getRowObject(rowHandle);
		allowType = ((Integer)values[1]).intValue();
		dataType = ((Integer)values[2]).intValue();
		minimum = values[3];
		maximum = values[4];
		ignoreBlank = ((Boolean)values[5]).booleanValue();
		dropDown = ((Boolean)values[6]).booleanValue();
		showMessage = ((Boolean)values[7]).booleanValue();
		title = (String)values[8];
		message = (String)values[9];
		showErrorAlert = ((Boolean)values[10]).booleanValue();
		alertStyle = ((Integer)values[11]).intValue();
		alertTitle = (String)values[12];
		alertMessage = (String)values[13];
		sheet = doors.getParent().getBook();
	}
	
	/**
	 * Compares two validation values. When match is true the raw values are compared,
	 * otherwise formulas are compared relative to their positions and other values by text.
	 * @return true if two values are equal;<br>
	 * 			false otherwise.
	*/
	public static boolean valuesEqual(SpreadsheetBook sheet,
			Object o1, int row1, int col1, Object o2, int row2, int col2,
			boolean match) {
		// row1/col1 and row2/col2 are the anchor cells of o1 and o2, and they matter only when
		// match is false and both values are formulas. Example: with match false, Integer 5 and
		// String "5" are equal because both print as "5", but with match true they differ.
		boolean flag = true;
		if(match){
			if(!((o1==null && o2==null) || (o1!=null && o2!=null && o1.equals(o2)))){
				flag = false;
			}
		}else{
			if (o1 instanceof SheetFormula) {
				if (o2 instanceof SheetFormula) {
					SheetFormula f1 = (SheetFormula)o1;
					SheetFormula f2 = (SheetFormula)o2;
					if(!FormulaUtil.formulasEqualShifted(sheet.getSheet(), f1, row1, col1, f2,
							row2, col2)){
						flag = false;
					}
				}else{
					flag = false;
				}
			} else {
				if (o2 instanceof SheetFormula) {
					flag = false;
				}else{
					String s1 = null;
					String s2 = null;
					if(o1!=null){
						s1 = o1.toString();
					}
					if(o2!=null){
						s2 = o2.toString();
					}
					
					if(!((s1==null && s2==null) || (s1!=null && s2!=null && s2.equals(s1)))){
						flag = false;
					}
				}
			}
			
		}
		return flag;
	}
	
	/**
	 * Treats null and the empty string as the same text, so a null title matches a title of "".
	 */
	private boolean sameText(String a,String b){
		return ((a==null || "".equals(a)) && (b==null || "".equals(b))) || (a!=null && b!=null && a.equals(b));
	}
	
	/**
	 * Renders a formula bound as text relative to cell (0,0) of the book's sheet, so sheet must be
	 * set when value is a formula; any other value is returned as is.
	 */
	private Object toDisplayValue(Object value) {
		if (value instanceof SheetFormula) {
			value = FormulaText.formulaToText((SheetFormula)value, sheet.getSheet(),
					0, 0);
		}
		return value;
	}
	
	/**
	 * Clears the bounds and texts and frees the stored row; resetting rowHandle makes a later save
	 * store a new row instead of writing to the freed one.
	 */
	public void releaseRowObject(DoorsSheet doors){
		minimum = null;
		maximum = null;
		title = null;
		message = null;
		alertTitle = null;
		alertMessage = null;
		if(rowHandle>0){
			doors.disposeRowObject(rowHandle);
			rowHandle = 0;
		}
	}
	
	/**
	 * other is anchored at (row2,col2) and this rule at (row1,col1). The scalar fields are
	 * compared only when both bounds match, and the texts go through sameText.
	 */
	public boolean matchesValidation(Object other,int row1,int col1,int row2,int col2,boolean match){
		if(!(other instanceof DataValidation))
			return false;
		DataValidation dv1 = (DataValidation)other;
		boolean flag = valuesEqual(sheet, dv1.minimum, row2, col2, minimum, row1, col1, match) 
				&& valuesEqual(sheet, dv1.maximum, row2, col2, maximum, row1, col1, match);
		if (flag) {
			flag = (allowType == dv1.allowType && dataType == dv1.dataType
					&& ignoreBlank == dv1.ignoreBlank && dropDown == dv1.dropDown
					&& showMessage == dv1.showMessage
					&& alertStyle == dv1.alertStyle && showErrorAlert == dv1.showErrorAlert);
		}
		flag = flag && sameText(dv1.title, title) && sameText(dv1.message, message) 
				&& sameText(dv1.alertTitle, alertTitle) && sameText(dv1.alertMessage, alertMessage);
		return flag;
	}
	
	public String getAlertMessage(){
		return alertMessage;
	}
	
	/**
	 * Only the bounds can carry book references, so only they are passed to
	 * RangeOps.changeBookRecursive.
	 */
	@Override
	public void changeBookAndID(SpreadsheetBook oldBook, SpreadsheetBook newBook,int oldBookID,int newBookID){
		RangeOps.changeBookRecursive(minimum, oldBook, newBook, oldBookID, newBookID);
		RangeOps.changeBookRecursive(maximum, oldBook, newBook, oldBookID, newBookID);
	}
	
	/**
	 * The copy shares the book and the texts, gets deep copies of the bounds and keeps rowHandle
	 * 0, so its save stores a new row rather than overwriting this one.
	 */
	@Override
	public Object clone(){
		DataValidation dv = new DataValidation(sheet);
		dv.allowType = allowType;
		dv.dataType = dataType;
		dv.alertStyle = alertStyle;
		
		dv.ignoreBlank = ignoreBlank;
		dv.dropDown = dropDown;
		dv.showMessage = showMessage;
		dv.showErrorAlert = showErrorAlert;
		dv.title = title;
		dv.message = message;
		dv.alertTitle = alertTitle;
		dv.alertMessage = alertMessage;
		dv.minimum = SheetUtils.deepCopy(minimum);
		dv.maximum = SheetUtils.deepCopy(maximum);
		
		return dv;
	}
	
	public int getAlertStyle(){
		return alertStyle;
	}
	
	public String getAlertTitle(){
		return alertTitle;
	}
	
	/**
	 * Compares at a common anchor with match true, so formula bounds must be equal objects, not
	 * merely equal after shifting.
	 */
	@Override
	public boolean equals(Object other){
		return matchesValidation(other,0,0,0,0,true);
	}
	
	@Override
	public int hashCode(){
		// Bounds are left out; null and the empty string both hash to 0, as sameText treats them alike.
		int h = allowType;
		h = 31 * h + dataType;
		h = 31 * h + alertStyle;
		h = 31 * h + (ignoreBlank ? 1 : 0);
		h = 31 * h + (dropDown ? 1 : 0);
		h = 31 * h + (showMessage ? 1 : 0);
		h = 31 * h + (showErrorAlert ? 1 : 0);
		h = 31 * h + (title == null ? 0 : title.hashCode());
		h = 31 * h + (message == null ? 0 : message.hashCode());
		h = 31 * h + (alertTitle == null ? 0 : alertTitle.hashCode());
		h = 31 * h + (alertMessage == null ? 0 : alertMessage.hashCode());
		return h;
	}
	
	public int getAllowType(){
		return allowType;
	}
	
	public int getDataType(){
		return dataType;
	}
	
	public String getTitle(){
		return title;
	}
	
	public boolean isDropDown(){
		return dropDown;
	}
	
	public boolean isIgnoreBlank(){
		return ignoreBlank;
	}
	
	public Object getMaximum(){
		return maximum;
	}
	
	public String getMessage(){
		return message;
	}
	
	public Object getMinimum(){
		return minimum;
	}
	
	public boolean isShowErrorAlert(){
		return showErrorAlert;
	}
	
	public boolean isShowMessage(){
		return showMessage;
	}
	
	/**
	 * Writes into the existing row when rowHandle is positive. Otherwise it stores a new 14-slot
	 * row and then writes the returned handle into slot 0, because the handle is unknown until
	 * setSingleRowObject returns. ValidationRange.save keeps the returned handle in its own row.
	 */
	public int save(DoorsSheet doors){
		if(rowHandle>0){
			doors.setCellObjectForFC(rowHandle, 1, allowType);
			doors.setCellObjectForFC(rowHandle, 2, dataType);
			doors.setCellObjectForFC(rowHandle, 3, minimum);
			doors.setCellObjectForFC(rowHandle, 4, maximum);
			doors.setCellObjectForFC(rowHandle, 5, ignoreBlank);
			doors.setCellObjectForFC(rowHandle, 6, dropDown);
			doors.setCellObjectForFC(rowHandle, 7, showMessage);
			doors.setCellObjectForFC(rowHandle, 8, title);
			doors.setCellObjectForFC(rowHandle, 9, message);
			doors.setCellObjectForFC(rowHandle, 10, showErrorAlert);
			doors.setCellObjectForFC(rowHandle, 11, alertStyle);
			doors.setCellObjectForFC(rowHandle, 12, alertTitle);
			doors.setCellObjectForFC(rowHandle, 13, alertMessage);
		}else{
			Object[] objects = {rowHandle,allowType,dataType,minimum,maximum,ignoreBlank,dropDown,showMessage,title,message,
							showErrorAlert,alertStyle,alertTitle,alertMessage};
			rowHandle = doors.setSingleRowObject(objects);
			doors.setCellObjectForFC(rowHandle, 0, rowHandle);
		}
		return rowHandle;
	}
	
	@Override
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("Allow:");buf.append(allowType);
		buf.append(",data:");buf.append(dataType);
		buf.append(",minimum:");buf.append(toDisplayValue(minimum));
		buf.append(",maximum:");buf.append(toDisplayValue(maximum));
		buf.append(",ignoreBlank:");buf.append(ignoreBlank);
		buf.append(",dropDown:");buf.append(dropDown);
		buf.append(",showMessage:");buf.append(showMessage);
		buf.append(",title:");buf.append(title);
		buf.append(",message:");buf.append(message);
		buf.append(",showErrorAlert:");buf.append(showErrorAlert);
		buf.append(",alertStyle:");buf.append(alertStyle);
		buf.append(",alertTitle:");buf.append(alertTitle);
		buf.append(",alertMessage:");buf.append(alertMessage);
		return buf.toString();
	}
	
	
	/**
	 * Changes only the field; save must run again for the stored row to reflect it.
	 */
	public void setMaximum(Object max){
		this.maximum = max;
	}
	
	public void setMinimum(Object min){
		this.minimum = min;
	}

}
