/*
 * Inserts a symbol into the active cell of the active sheet view, entering edit mode first when
 * needed. The one-argument overload converts the symbol with toPunctuationPair and uses the
 * default locale, and the overloads chain down to the three-argument form. isCellProtected decides
 * whether a cell may be edited and shows an error message key when it may not. With a null or
 * empty location the symbol replaces the editor's text; otherwise setFormulaFont applies it with
 * that location.
 */
package emo.ss.model.format;

import app.sheet.keys.InCellEditor;
import app.util.AwManager;
import emo.chart.model.ApplicationChart;
import emo.commonkit.font.FontNameHelper;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.Picture;
import emo.doors.info.SheetOptions;
import emo.interfaces.ss.CellEditorHost;
import emo.main.MainApp;
import emo.ss.ctrl.SheetView;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.pastelink.LinkShifter;

public class PastName {

	public String text = "";

	public void insertSymbol(String symbol) {
		String locale = SheetOptions.getDefaultLocale();
		symbol = FontNameHelper.toPunctuationPair(symbol, false);
		insertSymbol(symbol, locale);
	}

	public void insertSymbol(String symbol,String modifyLoc) {
		insertSymbol(symbol,modifyLoc,-1);
	}

	// 允许对输入的字符进行控制
	// 返回true 禁止对输入的字符进行处理 false 允许进行处理
	public boolean isCellProtected(SheetView table, int row, int col){

		// The checks run in order, and the first object type or protection rule that matches picks
		// the message.
		Object value = table.getCellValue(row, col);
		String msgKey;
		if (value instanceof AttrHelper) {
			msgKey = "w10505";
		} else if (value instanceof Picture) {
			msgKey = "w10867";
		} else if (value instanceof ApplicationChart) {
			msgKey = "w10866";
		} else if (value instanceof Media) {
			msgKey = "w10869";
		}
		else if(table.getModel().isProtected()) {
			msgKey = "w11392";
		}else if (MultiCalculationSupport.getRangeType
				(table.getModel(), row,col) == 1){
			msgKey = "w10013";
		}
		else if (PivotTableUtils.overlapsSelectedSheets(table.getModel(), row, col, row, col)){
			msgKey = "w10941";
		}
		else {
			// When no rule matches, input is blocked exactly when tryOpenLinkAt returns false.
			return !LinkShifter.tryOpenLinkAt(table.getModel().getSheet(), row, col, true);
		}
		// Each matched rule shows its message and blocks input.
		AwManager.showErrorKey(msgKey);
		return true;
	}
	
	
	
	public void insertSymbol(String symbol,String modifyLoc, int isJuHao) {
		// 1.如果有对象是选择状态，不插入
		// 2.如果处于编辑状态，直接插入到InCellEditor中
		// 3.如果不是编辑状态，则要进入编辑状态，再插入内容，不允许编辑的地方直接返回

		SheetView sheetView = MainApp.getInstance().getActiveTable();
		if(sheetView == null) {
			return;
		}
		// 1. 存在选择状态的，不允许插入
		if (sheetView.getMediatorComponent() != null
				&& sheetView.getMediatorComponent().isSelected()) {
			return;
		}

		int row = sheetView.getActiveRow();
		int col = sheetView.getActiveColumn();

		CellEditorHost editCell;
		// When already editing with an in-cell editor, the protection checks are skipped.
		if (sheetView != null && sheetView.isEditing()
				&& sheetView.getCellEditor() instanceof InCellEditor) {
			if(modifyLoc == null||modifyLoc.equals("")){
				((InCellEditor)sheetView.getCellEditor()).replaceText(symbol);
				return;
			}
			editCell = sheetView.getCellEditor();
		} else {
			// 2. 如果在不是编辑状态且不允许进入编辑状态则退出
			if (this.isCellProtected(sheetView, row, col)) {
				return;
			}
			
			// hitTestSelection must succeed, and the editor it leaves must be an InCellEditor,
			// before any text goes in.
			if (!sheetView.hitTestSelection(row, col, true)) {
				return;
			}
			editCell = sheetView.getCellEditor();
			if (!(editCell instanceof InCellEditor)) {
				return;
			}
	        if(modifyLoc == null||modifyLoc.equals("")){
	        	 ((InCellEditor)editCell).replaceText(symbol);
	        	 return;
	        }
		}
		((InCellEditor)editCell).setFormulaFont(symbol, modifyLoc);
	}


}
