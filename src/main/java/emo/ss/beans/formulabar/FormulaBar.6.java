package emo.ss.beans.formulabar;
import android.view.KeyEvent;

import app.editor2.CaretListener;
import com.android.java.awt.event.AwtEventListener;

import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.TextUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.doors.AttributedObject;
import emo.doors.BasicRange;
import emo.interfacekit.table.TableCellUtil;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.event.RangeChangeListener;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss1.data.Formula;
import emo.graphics.function.GraphicsMediator;
import app.editor.ShapeObject;
import app.sheet.autofilter.FormulaTipView;
import app.sheet.keys.InCellEditor;

public class FormulaBar implements AwtEventListener, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject
{
    private FormulaTipView messagePanel;
    private FunctionListPane			funcListPane;			//函数列表面板
	/**
	 * Static, so every FormulaBar instance shares one text area.
	 */
	public static     FTextArea    formula;				//编辑栏编辑区域
	private boolean selectParam;
	private String text;
	private String editText;							//编辑区文本
	private String  addrText;							//地址文本
	private int visible ;
	private int enable;
	private boolean 		eventFlag;
	private String 					formulaText; 		//编辑栏文本内容
	private FormulaBarViewInteractive formulaBarViewInteractive;
	
	private boolean 		messageShow;				//提示面板是否显示

	/**
	 * Builds a suggested argument from the numeric run next to the active cell: re[0] is the range
	 * address and re[1] is an array constant such as {1;2;3}. The run above the cell wins over the
	 * run to its left. Both strings stay empty when neither direction holds a Long, Double or
	 * Formula.
	 */
	public String[] getfristpamstring(){
		SheetView table = getTable();
		StringBuilder fb = new StringBuilder();
		String[] re = new String[]{"", ""};
		int myRow = table.getActiveRow();
		int myCol = table.getActiveColumn();

		int startRow = table.getRegionStartRow(table.getActiveRegionViewID()) >= table.getActiveRow() ?0:table.getRegionStartRow(table.getActiveRegionViewID());
		int startCol = table.getRowHeight2(table.getActiveRegionViewID())>= table.getActiveColumn()?0:table.getRowHeight2(table.getActiveRegionViewID());
		Object value = null;
		Object temp = null;
		Object temp2 = null;
		if(myRow>0)
		    temp = table.getCellValue(myRow-1, myCol);
		if(myCol>0)
		    temp2 = table.getCellValue(myRow, myCol-1);
		// 向上遍历

		boolean trave1 = false;
		for(int r = myRow-1;r>=startRow;r--){
		    value = table.getCellValue(r, myCol);

			if(value instanceof Long || value instanceof Double||value instanceof Formula){
				trave1 = true;
				break;
			}
		}

		// 向左遍历

		boolean trave2 = false;
		for(int c = myCol-1;c>=startCol;c--){
		    value = table.getCellValue(myRow, c);
			if(value instanceof Long || value instanceof Double||value instanceof Formula){
				trave2 = true;
				break;
			}
		}

		if(trave1){
			fb.setLength(0);

			fb.append("{");
			// Gives up with both strings empty when the cell directly above is not a number but
			// the cell to its left is. A Formula left in value by the last scan turns this off.
			if(!((temp instanceof Long || temp instanceof Double) ||(value instanceof Formula))&& ((temp2 instanceof Double || temp2 instanceof Long )|| value instanceof Formula)){

				return re;
			}

            // r是数字连缀区的首起行号
            int r = myRow-1;
            // The first loop skips up to the nearest numeric cell and the second keeps going while
            // cells stay numeric. These loops run to row 0, not to startRow. Example: active row
            // 5, rows 2-3 numbers, row 1 text, row 4 empty gives first = 2.
            for(;r>=0; r--) {
                value = table.getCellValue(r, myCol);
    			if(value instanceof Long || value instanceof Double||value instanceof Formula){
    				break;
    			}
            }
            for(;r>=0; r--) {
                value = table.getCellValue(r, myCol);
    			if(!(value instanceof Long || value instanceof Double || value instanceof Formula)) {
    			    break;
    			}
            }
            int first = r+1;

			// Non-numeric cells between the run and the active row are still listed, as "" or
			// quoted text. In the example above this gives {1;2;""}. Entries are joined with ';'
			// and the last one closes the brace.
			for(int i = first; i<=myRow-1;i++){
			    value = table.getCellValue(i, myCol);
				if(value instanceof Long || value instanceof Double || value instanceof Formula) {
					fb.append(value.toString());
				} else if(value == null) {
				    fb.append("\"\"");
				} else {
					fb.append("\"");
					fb.append(value.toString());
					fb.append("\"");
				}

				if(i==myRow-1){
					fb.append("}");
				}else{
					fb.append(";");
				}
			}
			re[1] = fb.toString();
			// 计算合并单元格显示

			int firstCol = myCol;
			int lastCol = firstCol;
			// Widens the column span to the full width of any merged cell in the listed rows, so
			// the address covers whole merged areas.
			for(int i=first; i<=myRow-1; i++) {
				if(table.getModel().getSheet().isMergeCell(i, myCol)) {
                    BasicRange range = table.getMergeCell(i, myCol);
                    int r1 = range.getStartColumn();
                    int r2 = range.getEndColumn();
                    if(r1 < firstCol)
                        firstCol = r1;
                    if(r2 > lastCol)
                        lastCol = r2;
                }
			}
			re[0] = table.getRangeAddress(first, firstCol, myRow-1, lastCol, myRow, myCol);

		}else if(trave2){

			fb.setLength(0);
			fb.append("{");

			// Mirror of the upward scan along the active row, walking left to column 0. It also
			// separates entries with ';'.
			int c = myCol-1;
			for(;c>=0; c--) {
                value = table.getCellValue(myRow, c);
    			if(value instanceof Long || value instanceof Double || value instanceof Formula){
    				break;
    			}
            }
            for(;c>=0; c--) {
                value = table.getCellValue(myRow, c);
    			if(!(value instanceof Long || value instanceof Double || value instanceof Formula)) {
    			    break;
    			}
            }
            int first = c+1;

			for(int i = first; i<=myCol-1;i++){
			    value = table.getCellValue(myRow, i);
				if(value instanceof Long || value instanceof Double||value instanceof Formula) {
					fb.append(value.toString());
				} else if(value == null) {
				    fb.append("\"\"");
				} else {
					fb.append("\"");
					fb.append(value.toString());
					fb.append("\"");
				}

				if(i==myCol-1){
					fb.append("}");
				}else{
					fb.append(";");
				}
			}
			re[1] = fb.toString();
            int firstRow = myRow;
            int lastRow = firstRow;
            for(int i=first; i<=myCol-1; i++) {
                if(table.getModel().getSheet().isMergeCell(myRow, i)) {
                    BasicRange range = table.getMergeCell(myRow, i);
                    int r1 = range.getStartRow();
                    int r2 = range.getEndRow();
                    if(r1 < firstRow)
                        firstRow = r1;
                    if(r2 > lastRow)
                        lastRow = r2;
                }
            }
			re[0] = table.getRangeAddress(firstRow, first, lastRow, myCol-1, myRow, myCol);
		}else{
		    re[0] = "";
		    re[1] = "";
		}
		return re;
	}

	@Override
	public void insertFunctionName()
	{
		if (funcListPane == null)
		{
			return;
		}
		SheetView table = getTable();
		String func = funcListPane.getSelectedValue();
		// Replaces editText between funcNameStart and funcNameEnd with the chosen name. Both
		// offsets must lie within editText, or substring throws. Example: "=SU" with start 1 and
		// end 3 and "SUM" gives "=SUM()" with the caret at 5, between the parentheses.
		String sendStr = editText.substring(0, funcNameStart).concat(func);
		int caret = sendStr.length();
		// When a '(' already follows the name, no parentheses are added and the caret goes right
		// after the name.
		if (editText.length() <= funcNameEnd || editText.charAt(funcNameEnd) != '(')
		{
			sendStr = sendStr.concat("()");
			caret = sendStr.length() - 1;
		}
		sendStr = sendStr.concat(editText.substring(funcNameEnd));
		((InCellEditor)table.getCellEditor()).replaceText(sendStr);
		((InCellEditor)table.getCellEditor()).setCaretPosition(caret);
	}

	@Override
	public boolean isAddressEditing()
	{
		return false;
	}

	@Override
	public boolean isFormulaFocusOwner()
	{
		return formulaBarViewInteractive.isShowing() && formula.hasFocus();
	}

	@Override
	public boolean isFunctionNamesShowing()
	{
		return funcListPane != null && funcListPane.isShowing();
	}

	public boolean isMessagePanelShow()
	{
		return messageShow;
	}

	@Override
	public boolean isVisible()
	{
		return false;
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyReleased(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e)
	{
	}

	public void pasteFunction()
	{
	}

	@Override
	public void processFuncListKey(KeyEvent e)
	{
	}

	@Override
	public void refreshBarStatus(int insertMode)
	{
		SheetView table = getTable();
		enable = 0;
		addrText = "";
		formulaText = "";
		// visible and enable are rebuilt from scratch on every call, so bits never carry over from
		// an earlier state.
		visible = 0x0032;
		// Only insert modes 0, 1 and 2 look at the sheet. Every other mode takes the text-table
		// branch below.
		if (table != null && (insertMode == 0 || insertMode == 1 || insertMode == 2))
		{
			Worksheet sheet = table.getActiveSheet();
			byte type = SheetUtils.getNumberType(sheet.getID());
			int row = sheet.getActiveRow();
			int col = sheet.getActiveColumn();
			BasicRange merge = SheetLayoutUtil.findMergedRange(sheet, row, col);
			Object value;
			if (merge != null)
			{
				value = sheet.getCellValue(merge.getStartRow(), merge.getStartColumn());
			}
			else
			{
				value = sheet.getCellValue(row, col);
			}
			GraphicsMediator gmdtAIF = table.getMediator();
			// Bits 0x04 and 0x08 are shown only while editing a cell that holds no chart or
			// picture.
			if (table.getSsMainControl().isEditing() && (!(value instanceof ApplicationChart) && !(value instanceof Picture)))
			{
				visible |= 0x0004 | 0x0008;
			}
			if (table.getSsMainControl().isEditing() && sheet != null)
			{
				if (table.getSsMainControl().isFormulaSelect())
				{
					enable |= 0x10;
					if (type == 0 || type == 10)
						enable |= 0x02 | 0x20;
				}
				formulaText = formula.getText();
				if (!(value instanceof ApplicationChart) && !(value instanceof Picture))
				{
					enable |= 0x2c;
					if (formulaText == null || formulaText.length() == 0)
						enable |= 0x10;
				}
			}
			else
			{
				ShapeObject[] selected = gmdtAIF.getSelectedObjects();
				if (selected != null && selected.length > 0)
				{
					updateRangeNameList(false);
				}
				else
				{
					// Mode 1 leaves the range name list untouched, and mode 2 passes true when
					// refreshing it.
					if (insertMode != 1)
						updateRangeNameList(insertMode == 2);
					if (type == 0 || type == 10)
						enable = 0x02;
					SpreadsheetBook spreadSheet = table.getModel();
					if(value instanceof AttrHelper)
					{
					    enable |= 0x20;
					}
					else if (!(value instanceof ApplicationChart) && !(value instanceof Picture))
					{
						// Bit 0x10 is added only when the cell is neither protected nor inside a
						// pivot table. Otherwise only 0x20 is set.
						enable |= ((spreadSheet == null || !spreadSheet.isProtected(sheet, row, col, 1, 1)) && PivotTableUtils.findPivotAt(sheet, row, col) == null) ? 0x30 : 0x20;
					}
					getSelectRangeInfo(table, sheet.getBook(), sheet, value, row, col, insertMode);
				}
			}
			updateStatus(value, table);
		}
		else
		{
			SimpleTextView textEditor = TextControl.getActiveTextView();
			if (insertMode != 17 && textEditor != null && TableCellUtil.isInTable(textEditor))
				enable |= 0x10;
			updateStatus(null, table);
		}
	}

	@Override
	public void removeFormulaMessage(boolean b)
	{
		if (messagePanel != null)
		{
		    messagePanel.hide(b);
			messageShow = false;
		}
	}

	public void resetFuncListLocation(SheetView table)
	{
	}

	public void resetFuncTipLocation(SheetView table)
	{
	}

	public void resetFunctionTipLocation()
	{
		if (getMessagePanel().isShowing())
		{
			SheetView table = getTable();
			InCellEditor editor = (InCellEditor)table.getSsMainControl().getCellEditor();
			SimpleTextView sctm = editor.getCellEditor();
			showFuntionTip(table, formula.getText(), (int)formula.getCaret().getDot(), sctm, editor);
		}
	}

	public void selectFunctionParamt(int start, int end)
	{
		SheetView table = getTable();
		if(table.getCellEditor() != null && table.getCellEditor() instanceof InCellEditor) {
			InCellEditor editor = (InCellEditor) table.getCellEditor();
			SimpleTextView sctm = editor.getCellEditor();
			long editorStart = editor.getStartOffset();
			// selectParam is true only while these programmatic selections are being applied.
			selectParam = true;
			if(formula.getCaret() != null) {
				if(start == end) {
					formula.getCaret().setDot(start);
				} else {
					formula.select(start, end);
				}

				String ss = sctm.getText();
				// Drops the editor text's final character, so the editor text must not be empty
				// here.
				ss = ss.substring(0, ss.length() - 1);
				int caretPos = (int) formula.getCaret().getDot();
				int end1 = -1;
				if (formula.getSelectedText() == "" || ss == null) {
					end1 = -1;
				} else {
					caretPos = (int) formula.getSelectionStart();
					end1 = (int) formula.getSelectionEnd();
				}
				// With the caret at or before 0, end1 is raised to the caret so the selection end
				// never lies before its start.
				if(caretPos <= 0 && end1 < caretPos) {
					end1 = caretPos;
				}

				if(caretPos <= ss.length() && caretPos >= 0) {
                    char c1 = 0;
                    char c2 = 0;
                    if(ss.length() > 0) {
                        c1 = ss.charAt(0);
                        c2 = c1;
                    }

                    if(caretPos >= 1)
                        c1 = ss.charAt(caretPos - 1);

                    oldFront = ss.substring(0, caretPos);

                    // oldBack is the text after the selection end. Without a selection, or when
                    // the end is past the text, it is the text after the caret.
                    oldBack = end1 == -1 || ss.length() < end1 ? ss.substring(caretPos) : ss.substring(end1);
                    boolean isPrefix = SheetLayoutUtil.isFormulaPrefixChar(c2);
                    boolean isAdd = getFlag(c2, c1);

                    // 特殊处理：前一字符为@号时不作为操作符
                    if(isAdd && !(c1 == '@' || c1 == 65312)) {
                        isAdd = true;
                    } else {
                        isAdd = false;
                    }
                    table.getSsMainControl().setFormulaSelectFlag(isPrefix, isAdd);
				}
			}

			if(start == end) {
				// Offsets in the formula text are relative, and the cell editor's text starts at
				// editorStart, so the editor selection is shifted by it.
				sctm.getCaret().setDot(editorStart + start);
			} else {
				sctm.select(start + editorStart, editorStart + end);
			}
			selectParam = false;
		}
	}

	@Override
	public void setAddrLetter(String sz)
	{
		addrText = sz;
	}

	@Override
	public void setAddrText(String sz)
	{
	}

	@Override
	public void setAddress(String address)
	{
	}

	private boolean flag;
	public void setCaretUpdateFlag(boolean flag){
		this.flag = flag;

	}
	@Override
	public void setEnable(int mask)
	{
	}

	@Override
	public void setFormula(String text)
	{
		formula.setText(text);
	}

	@Override
	public void setFormula(String formulaText, String modelLangTag)
	{
		String formula = formulaText;
		if (FontUtil.isSpecialLanguage(modelLangTag))
		{
			formula = processSpecial(formula);
		}
		FormulaBar.formula.setText(formula);
	}

	public void setFormula(String text, boolean opFor1D)
	{
		// eventFlag carries opFor1D only for the duration of setText and is cleared right after.
		eventFlag = opFor1D;
		FormulaBar.formula.setText(text);
		eventFlag = false;
		if (getTable().getSsMainControl().isFormulaSelect())
		{
			disPlayFormulaBorder();
		}
	}

	@Override
	public void setFormulaBar(int myRow, int myCol, String modelLangTag)
	{
		SheetView table = getTable();
		if (table != null)
		{
			SpreadsheetBook spreadSheet = table.getModel();
			Worksheet sheet = table.getActiveSheet();
			String formula = modelLangTag;
			
			// reflash is true only when modelLangTag is null, and it is passed on to
			// getCellDisplayText.
			boolean reflash = (formula == null);
			Object value = sheet.getCellValue(myRow, myCol);
			DCellAttr attr = sheet.getViewAttribute(myRow, myCol);
			String c;
			if (table.isEditing() && getEWord() != null)
			{
				c = getEWord().getText().trim();
			}
			else
			{
				c = SheetView.getCellDisplayText(spreadSheet, sheet, myRow, myCol, value, attr, reflash);
			}
			if(c!=null)
			{
				// Strips one trailing carriage return so the bar does not show it.
				if(c.length()!=0 && c.charAt(c.length()-1)=='\r')
				{
					c = c.substring(0, c.length()-1);
				}
			}
			
			GraphicsMediator select = table.getMediator();
			
			ShapeObject[] shapes = select.getSelectedObjects();
			
			// With several shapes selected the bar is cleared. With one shape or an empty array
			// the old text stays. The cell text is written only when there is no shape array at
			// all.
			if(shapes!=null){
				if(shapes.length > 1){
					FormulaBar.formula.setText("");
				}
			}else{
				FormulaBar.formula.setText(c);
				if (!table.isEditing())
				{
					// Outside editing, the caret is put at the start with nothing selected.
					FormulaBar.formula.select(0L, 0L);
				}
			}
			FormulaBar.formula.setEnabled(true);
		}
	}

	private String oldFront="";
	private String oldBack="";

	/**
	 * Separator test covering ASCII punctuation, space, tab, newline, their full-width forms and
	 * the locale's list separator.
	 */
	public boolean getSepFlag(char ch){
		return ch == '`' || ch == '~' || ch == '!' || ch == '@' || ch == '#' || ch == '$' || ch == '%' || ch == '\n'
				|| ch == '^'|| ch == '&' || ch == '*' || ch == '(' || ch == ')'	|| ch == '_' || ch == '-' || ch == '+'
				|| ch == '=' || ch == '|' || ch == '\\'|| ch == '{' || ch == '['	|| ch == '}' || ch == ']' || ch == ':'
				|| ch == ';' || ch == '\'' || ch == '<' || ch == TextUtil.getListSeparator() || ch == '>'	|| ch == '?'|| ch == ' '
				|| ch == '\t' || ch == '\''|| ch == '/'|| ch == '\uff40' || ch == '\uff5e' || ch == '\uff01'	|| ch == '\uff20'
				|| ch == '\uff03' || ch == '\uffe5'	|| ch == '\uff05' || ch == '\uff3e' || ch == '\uff06' || ch == '\uff0a'	|| ch == '\uff08'
				|| ch == '\uff09' || ch == '\uff3f'	|| ch == '\uff0d' || ch == '\uff0b' || ch == '\uff1d' || ch == '\uff5c'	|| ch == '\uff3c'
				|| ch == '\uff5b' || ch == '\uff3b'	|| ch == '\uff5d' || ch == '\uff3d' || ch == '\uff1a' || ch == '\uff1b'	|| ch == '\uff07'
				|| ch == '\uff1c' || ch == '\uff0c'	|| ch == '\uff1e' || ch == '\uff1f' || ch == '\ue5c1' || ch == '\'' || ch == '\uff0f' || ch == ' ';
	}
    private int funcNameStart;
    private int funcNameEnd;

	@Override
	public SheetView getTable() {

		// Returns null when no table is active. refreshBarStatus and setFormulaBar check for this.
		SheetView st = MainApp.getInstance().getActiveTable();
		if(st != null)
		{
			return st;
		}
		else
		{
			return null;
		}
	}
	
}
