/*
 * Declares the formula bar used while editing a sheet, with its address field, formula text area,
 * function name list and message panel. Callers put address and formula text into it and read the
 * formula selection back. They drive the function list from key events and switch the bar on, off
 * or visible by flag.
 */
package emo.interfaces.ss;

import android.view.KeyEvent;

import app.sheet.autofilter.FormulaTipView;
import app.ui.dialog.SheetDialog;
import emo.simpletext.control.WordRange;
import emo.ss.beans.formulabar.FTextArea;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.beans.formulabar.FunctionListPane;
import emo.ss.ctrl.SheetView;

public interface FormulaBar2 {
    FunctionListPane getFuncListPane();

    void addFunction(String funcStr);

    void cancelButtonClick();

    void disPlayFormulaBorder();

    void editingStopped();

    FormulaBarViewInteractive getFormulaBarViewInteractive();

    FTextArea getFormula();

    void caretUpdate(WordRange wordRange);

    /**
     * The selection bounds are long offsets into the formula text, and formulaSelect takes the
     * same pair back.
     */
    long getFormulaSelectionStart();

    long getFormulaSelectionEnd();

    void insertFunctionName();

    boolean isAddressEditing();

    void processFuncListKey(KeyEvent e);

    void refreshBarStatus(int flag);

    void removeFormulaMessage(boolean editingStop);

    void setAddress(String addrStr);

    void setEnable(int type);

    void setFormula(String formulaName, String addrName);

    void setFormula(String strFormula);

    /**
     * Fills the bar from a record count, a field count and a count string instead of a formula.
     */
    void setFormulaBar(int numRecords, int numFields, String count);

    void setVisible(boolean flag);

    void showFormulaBarDialog(String name);

    boolean showFunctionNames(boolean isChanging);

    /**
     * Gives the sheet view the bar belongs to.
     */
    SheetView getTable();

    boolean isFunctionNamesShowing();

    void showOrHideFunctionNames();

    void stopAddressEditing();

    void formulaSelect(long formulaSelectionStart, long formulaSelectionEnd);

    SheetDialog getEditFunction();

    void setFormulaEditorText(String text);

    void clearField();

    void setAddrText(String upper);

    void setAddrLetter(String letter);

    void setFormularLetter(String letter);

    void setSelectRangeStr(String letter);

    boolean getExtend();

    void setMessagePanelShow(boolean flag);

    FormulaTipView getMessagePanel();

    boolean isVisible();

    boolean isFormulaFocusOwner();

    void updateUIStyle();
}
