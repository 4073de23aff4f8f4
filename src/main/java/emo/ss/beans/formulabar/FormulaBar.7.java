package emo.ss.beans.formulabar;

import app.editor2.CaretListener;
import doc.model.api.Document2;
import app.sheet.keys.InCellEditor;
import app.formula.parser.FormulaParser2;

import com.android.java.awt.Color;
import com.android.java.awt.event.ActionListener;
import emo.doors.AttributedObject;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.FormulaBar2;
import emo.main.MainApp;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.beans.select.SheetRangeSelection;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.event.RangeChangeListener;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 应用程序界面中公式栏的实现
 */
public class FormulaBar implements ActionListener, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject {

    public boolean fontInit;

    
    /**
     * 当前单元格的公式
     */
    public static FTextArea formula;

    private long p0;

    private long p1;

    private String text;

    boolean execute = true;

    private String formulaText;

    private String selectRangeStr;

    private boolean messageShow;

    private String[] currentFuncNames;

    /**
     * 解释查询栏对象
     */
    private FormulaBarViewInteractive formulaBarViewInteractive;

    /**
     * Offsets in currStr of the last highlighted brackets. lastR holds the '(' and lastL the ')',
     * and 0 means none.
     */
    private int lastL = 0;
    private int lastR = 0;
    private int lastTextLength;
    private Color lastFontColor;

    @Override
    public synchronized void setFormulaEditorText(String arg){
        if (arg == null)
            return;
        String tempStr = formula.getText();
        int lengthMax = formula.getLimit();
        String compareStr = arg;
        if (arg.length()>lengthMax){
            compareStr = arg.substring(0,lengthMax);
        }
        // Compares only the part that fits the limit, so an over-long value that already shows
        // truncated is not written again.
        if(!compareStr.equals(tempStr)){
            if (arg.endsWith("\r")) {
                arg = arg.substring(0, arg.length()-1);
            }
            if (-1 == arg.indexOf('\n')) {
                arg.indexOf('\r');
            }
            // Events stay off while the text is removed and re-inserted, then one view event is
            // fired for the result.
            formula.setAutoFireEvent(false);
            formula.remove(0, formula.getDocument().getLength(0L));
            formula.insertString(0, (String)arg , null);
            formula.startViewEvent();
            formula.setAutoFireEvent(true);
            formula.select(0, 0);
            formula.getCaret().setVisible(false);
            if(getTable() != null){

                getTable().requestFocus();
            }
            formula.scrollTo(0, 0);
        }
    }

    @Override
    public void setFormularLetter(String arg){
        formulaText = arg;
    }

    @Override
    public void setMessagePanelShow(boolean flag){
        this.messageShow = flag;    	
    }

    @Override
    public boolean showFunctionNames(boolean flag) {
        if (flag) {
            SheetView table = getTable();
            if(table == null || !formula.isEnabled()){
                return false;
            }
            if (formula.getCaret() == null) {
                return false;
            }
            if (table != null && table.getCellEditor() != null && table.getCellEditor()  instanceof InCellEditor) {
                InCellEditor inCellEditor = (InCellEditor)table.getCellEditor();
                SimpleTextView ste = inCellEditor.getCellEditor();
                String text = ste.getText();
                int textLength = text.length();
                // Drops the editor's final character before the prefix and caret checks.
                text = text.substring(0, textLength - 1);
                int caretPos = (int) ste.getCaret().getDot();
                // lastChar is the first character, tested as the formula prefix. tmpChar is the
                // one before the caret. For "=SUM(" with the caret at 5 they are '=' and '('.
                char lastChar = text.length() >= caretPos && caretPos >= 0 && text.length() > 0 ? text.charAt(0) : 0;
                char tmpChar = lastChar;
                if (caretPos >= 1 && text.length() >= caretPos) {
                    tmpChar = text.charAt(caretPos - 1);
                }
                boolean tipEnable = SheetLayoutUtil.isFormulaPrefixChar(lastChar);// 判断是否为公式前缀
                // No range selection right after '@' or its full-width form.
                boolean selectEnable = getFlag(lastChar, tmpChar) && tmpChar != '@' && tmpChar != '＠' ? true : false;
                // 判断编辑框中的公式内容是否可以选择
                table.getSsMainControl().setFormulaSelectFlag(tipEnable, selectEnable);

                if (tipEnable) {
                    boolean flag1 = showFunctionNames(table, text, caretPos, ste, inCellEditor);
                    return flag1;
                }
            }
        }
        else {            
            currentFuncNames = null;
        }
        return false;
    }
    
    @Override
    public void showOrHideFunctionNames() {
    	
    }

    /**
     * 判断是否有多个可供弹出选择的匹配项
     */
    public boolean showSelectListPane(String text) {
        SheetView table = getTable();
        String[] strs = SheetLayoutUtil.collectMatchingText(table.getActiveSheet(), table.getActiveRow(), table.getActiveColumn(), text);
        if (strs.length > 1 ) {
            if (table.isEditing()) {
                this.text = text;
                InCellEditor inCellEditor = (InCellEditor)getTable().getCellEditor();
                p0 = inCellEditor.getStartOffset();
                // The range ends before the editor's final character: a start of 10 and a
                // 4-character text give p1 = 13.
                p1 = p0 + inCellEditor.getCellEditor().getText().length() - 1;
            }

            return true;
        }
        return false;
    }

    public void updateRangeNameList(boolean iskeyrelease){
        // With no table, execute is always true.
        execute = iskeyrelease;
        if(getTable() == null)
            execute = true;		
    }

    public void updateSysFunction(String str){
    	if(emo.commonkit.SheetUtils.equalsSheetName(str, "RANGE"))
        	return;
        DoorsSheet doors = DoorsRegistry.getInstance().getDoorsSheet(0);
        String oldName = doors.getDoorsUnit(17, 2).toString();
        if(emo.commonkit.SheetUtils.equalsSheetName(str, oldName)){
        	return;
        }
        // 将名称放在第2项，原有名称依次后移
    	for(int i = 3; i < 12; i++){
        	String next = doors.getDoorsUnit(17, i).toString();
        	doors.setDoorsUnit(17, i, oldName);
        	if(emo.commonkit.SheetUtils.equalsSheetName(str, next))
        		break;
        	oldName = next;
    	}
    	doors.setDoorsUnit(17, 2, str);
    }

    
    @Override
    public void updateUIStyle() {}

    public void setOvrMode(boolean mode) {
        int start = (int) formula.getSelectionStart();
        int end = (int) formula.getSelectionEnd();
        // In overwrite mode with no selection and the caret before the end, select the next
        // character so that typing replaces it. The dot is left at start.
        if(mode && start == end && formula.getText().length()> start){
            formula.getCaret().setDot(start + 1);
            formula.getCaret().moveDot(start);
        }
    }
    
    // 添加公式光标变换动作
    public void showBracket(SheetView table, String currStr, int editOffset,
            SimpleTextView ste, long offset, boolean modify,SimpleTextView inputEditor,long editInputOffset) {
        if(!MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect())
            return;
        // Offset of the character just before the caret.
        int selectEndOffset = editOffset - 1;

        if (selectEndOffset >= currStr.length()) {
            return;
        }
        String inputStr = inputEditor.getText();
        if(inputStr.endsWith("\r")){
            inputStr = inputStr.substring(0, inputStr.length()-1);
        }
        // Only highlight when the input editor shows the same formula, ignoring its trailing "\r".
        if(!inputStr.equals(currStr)){
            return;
        }
        // This is start minus end, so any nonzero value means a selection exists and no bracket is
        // highlighted.
        long caretPos = ste.getSelectionStart() - ste.getSelectionEnd();
        if(caretPos!=0){
            return;
        }
        Document2 doc = ste.getDocument();
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        LinkedList[] formulas = FormulaParser2.parseTokens(
            currStr, table.getActiveSheet(), table.getActiveSheet().getActiveRow(),
                table.getActiveSheet().getActiveColumn());
        LinkedList formulaList = null;
        if (formulas != null) {
            formulaList = formulas[1];
        } else {
            return;
        }
        if (formulaList == null || formulaList.size() <= 0) {
            return;
        }
        int size = formulaList.size();
        // Token coloring is redone only when highlighting inside the formula bar itself.
        if (ste == formula) {
            ESimpleAttributeSet attr = new ESimpleAttributeSet();
            asm.setFontColor(attr, Color.BLACK);
            doc.setLeafAttributes(offset, currStr.length(), attr);
            for (int i = 0; i < size; i++) {
                int[] info = (int[])formulaList.get(i);
                // Each token is an int[] of kind, offset and color index. Index 0 or less keeps
                // black; larger indexes wrap around the palette.
                if ((info[0] == 250 || info[0] == 215)) {
                    if(info[2]>0){
                        Color color = SheetRangeSelection.colorPalette[(info[2])%SheetRangeSelection.colorPalette.length];
                        asm.setFontColor(attr, color);
                        doc.setLeafAttributes(info[1] + offset, 1, attr);
                    }
                    else{
                        asm.setFontColor(attr, Color.BLACK);
                        doc.setLeafAttributes(info[1] + offset, 1, attr);
                    }
                }
            }
        }
        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        asm.setCharShading(attr, asm.setShadingIndex(0, asm.setShadingBackground(null, asm.setShadingForeground(null, new short[] { }))));
        asm.setBold(attr, false);
        doc.setLeafAttributes(offset, currStr.length(), attr);
        // 清空突出现实
        if (lastFontColor != null) {
            // Give the brackets highlighted last time their saved font color back. An index of 0
            // means nothing was recorded, and lastTextLength -1 means no length was saved.
            if (lastR != 0 && lastR < currStr.length() && currStr.charAt(lastR) == '(') {
                asm.setFontColor(attr, lastFontColor);
                doc.setLeafAttributes(offset + lastR, 1, attr);
            }
            if (lastL != 0 && lastL < currStr.length()) {
                if (currStr.charAt(lastL) == ')') {
                    asm.setFontColor(attr, lastFontColor);
                    doc.setLeafAttributes(offset + lastL, 1, attr);
                } else if (currStr.length() != lastTextLength && lastTextLength != -1) {
                    // When the text length changed since the last highlight, shift the remembered
                    // right bracket by the difference. lastL 8, old length 10 and new length 12
                    // give 10.
                    lastL = lastL - lastTextLength + currStr.length();
                    if (lastL > 0 && lastL < currStr.length()
                            && currStr.charAt(lastL) == ')') {
                        asm.setFontColor(attr, lastFontColor);
                        doc.setLeafAttributes(offset + lastL, 1, attr);
                    }
                }
            }
            lastR = 0;
            lastL = 0;
            lastTextLength = -1;
        }
        if (editOffset <= 1) {
            ste.startViewEvent();
            return;
        }
        int record = 0;
        int insert = 0;
        // 向前查找未匹配的左括号
        for (; selectEndOffset > 0; selectEndOffset--) {
            if (currStr.charAt(selectEndOffset) == '(') {
                record++;
                insert--;
            }
            if (currStr.charAt(selectEndOffset) == ')') {
                insert++;
                record--;
            }
            if (insert < 0) {
                break;
            }
        }
        if (record > 0) {
            int right = 1;
            // 向后查找与之匹配的右括号
            for (; editOffset < currStr.length(); editOffset++) {
                if (currStr.charAt(editOffset) == '(') {
                    record++;
                } else if (currStr.charAt(editOffset) == ')') {
                    record--;
                    if (record == 0) {
                        right = 0;
                        break;
                    }
                }
            }
            int[] info = null;
            int[] tmp = null;
            Color color = null;
            for (Iterator iterator = formulaList.iterator(); iterator.hasNext();) {
                tmp = (int[])iterator.next();
                if (tmp[1] == selectEndOffset) {
                    info = tmp;
                    break;
                }
            }
            if (info != null && info[2]>0) {
                color = SheetRangeSelection.colorPalette[(info[2])%SheetRangeSelection.colorPalette.length];
            } else {
                color = Color.BLACK;
            }
            Color shadingColor = color;
            // A black token would give white text on a black background, so blue shading is used
            // instead.
            if (color == null || color.equals(Color.BLACK)) {
                shadingColor = Color.BLUE;
            }
            if (right == 0) {
                attr = new ESimpleAttributeSet();
                asm.setCharShading(attr, asm
                        .setShadingIndex(0, asm
                                .setShadingBackground(shadingColor, asm
                                        .setShadingForeground(null, new short[] { }))));
                asm.setFontColor(attr, Color.WHITE);
                asm.setBold(attr, true);
                doc.setLeafAttributes(selectEndOffset + offset, 1, attr);
                doc.setLeafAttributes(editOffset + offset, 1, attr);
                showBracketBold(inputEditor,editInputOffset,selectEndOffset,editOffset);
                lastL = editOffset;

            } else {
                attr = new ESimpleAttributeSet();
                asm.setCharShading(attr, asm
                        .setShadingIndex(0, asm
                                .setShadingBackground(shadingColor, asm
                                        .setShadingForeground(null, new short[] { }))));
                asm.setFontColor(attr, Color.WHITE);
                asm.setBold(attr, true);
                doc.setLeafAttributes(selectEndOffset + offset, 1, attr);
                showBracketBold(inputEditor,editInputOffset,selectEndOffset,0);
                lastL = 0;
            }
            lastFontColor = color;
            lastR = selectEndOffset;
            lastTextLength = currStr.length();
        } else {
            ste.startViewEvent();
            return;
        }
        ste.startViewEvent();
        // fontInit records that the highlight was applied to an editor other than the formula bar.
        if(inputEditor!=formula){
            fontInit=true;
        }
        else
            fontInit=false;
    }

    @Override
    public void showFormulaBarDialog(String formulaStr) {
        FormulaBarViewInteractive formulaBarViewInteractive = this.formulaBarViewInteractive;
        if (formulaBarViewInteractive != null) {
            if (formulaBarViewInteractive.isShowing()) {
                SheetView table = getTable();
                if (table != null && table.getCellEditor() != null && table.getCellEditor() instanceof InCellEditor) {
                    long dot = table.getCellEditor().getCellEditor().getCaret().getDot();
                    long startOffset = table.getCellEditor().getStartOffset();
                    this.formulaBarViewInteractive.setText(formulaStr);
                    // Maps the caret from in-cell offsets to the bar's text. A dot of 15 with a
                    // start of 10 gives 5.
                    formula.getCaret().setDot(dot - startOffset);
                }
            } else {
                this.formulaBarViewInteractive.showFormulaBarView();
                this.formulaBarViewInteractive.setText(formulaStr);
            }
        }
        // Focus moves to the bar even when there is no interactive view.
        formula.requestFocus();
    }

    @Override
    public void stopAddressEditing() {
    }
    
    public void showFunctionHelp(String funcStr) {
    }

    @Override
    public void setSelectRangeStr(String rangeAdressStr){
        selectRangeStr=rangeAdressStr;
    }
    public void setScrollPaneBounds() {
    }


    /**
     * The unchecked cast lets a checked exception escape without being declared. The return type
     * lets callers write "throw rethrow(t)".
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T
    {
        throw (T) t;
    }
	
	public void setVisible(int x){
		
	}

	/**
	 * 设置公式编辑框的显示或隐藏
	 * @param flag 布尔值:隐藏/显示设置
	 */
	@Override
	public void setVisible(boolean flag) {
		// 0 and 8 are the Android visibility values VISIBLE and GONE.
		formula.setVisibility(flag ? 0 : 8);
		if (getTable() == null && flag) {
			refreshBarStatus(0);
		}
		getTable();
	}

}
