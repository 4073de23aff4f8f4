package emo.ss.beans.formulabar;
import android.view.View;
import android.view.ViewGroup;

import app.editor2.CaretListener;
import app.editor2.SelectionHandler;
import doc.model.api.Document2;
import app.formula.parser.ArrayStateResolver;
import app.sheet.keys.InCellEditor;
import app.ui.dialog.SheetDialog;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.event.ActionEvent;
import com.android.java.awt.event.ActionListener;
import emo.commonkit.ArrayKit;
import emo.commonkit.number.TextUtil;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.AttributedObject;
import emo.ebeans.Theme;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.FormulaBar2;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.resource.object.LocalizationConstsObj;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.model.event.RangeChangeListener;
import emo.ss1.data.Formula;
import emo.ss.ctrl.SheetView;
import emo.simpletext.control.SimpleTextView;

import java.util.ArrayList;

public class FormulaBar implements ActionListener, RangeChangeListener, CaretListener, FormulaBar2, AttributedObject {
    public static FTextArea formula;
    private String addrText;
    private String[] currentFuncNames;
    private String editText;
    private int enable;
    private String formulaText;
    private int funcNameEnd;
    private int funcNameStart;
    private IntList funcPos;
    public SheetDialog editFunction;
    private boolean messageShow;
    private String text;
    private int visible;

    private FunctionListPane funcListPane;
    private FormulaBarViewInteractive formulaBarViewInteractive;

    /**
     * Narrows a one-line range (a column when vertical, otherwise a row) by walking back from its
     * end cell to the index returned by firstValueLabel. It stops at the first formula holding the
     * function id at FUNCTION_ID_ARRAY[130] whose cell or range argument has the same first value
     * label. If no such formula is found, the range is returned unchanged.
     */
    private BasicRange rangeHaveSum(Worksheet worksheet, int startRow, int startCol, int endRow, int endCol,
            boolean vertical) {
        // Every range and cell argument is compared against this index, so only formulas over the
        // same labelled block can end the scan.
        int firstValueLabel = firstValueLabel(worksheet, startRow, startCol, endRow, endCol, vertical);
        int lastValueIndex = vertical ? endRow : endCol;
        Formula formula = null;
        int start = vertical ? endRow : endCol;
        int valueCount = 0;
        boolean sumFound = false;
        boolean otherFunctionFound = false;
        boolean valueBetween = false;
        // walk back from the end of the range towards the first value label
        for (int index = start; index >= firstValueLabel; index--) {
            Object value;
            if (vertical) {
                value = worksheet.getCellValue(index, startCol);
            } else {
                value = worksheet.getCellValue(startRow, index);
            }
            if (value != null) {
                valueCount++;
                // Because the walk goes backwards, this ends up holding the lowest index seen so
                // far that holds a value.
                lastValueIndex = index;
            }
            if (value instanceof Formula) {
                Formula cellFormula = (Formula) value;
                CToken[] tokenArray = cellFormula.getTokenArray();
                for (int tokenIndex = tokenArray.length - 1; tokenIndex >= 0; tokenIndex--) {
                    CToken cToken = tokenArray[tokenIndex];
                    if (cToken instanceof FunToken) {
                        short type = cToken.type;
                        if (type == LocalizationConstsObj.FUNCTION_ID_ARRAY[130]) {
                            sumFound = true;
                            continue;
                        }
                        // Records the nearest formula (scanning back from the end) that uses some
                        // other function before the id at index 130 is met. It is the candidate
                        // for collapsing the range onto that formula's cell.
                        if (!sumFound && type != LocalizationConstsObj.FUNCTION_ID_ARRAY[130] && formula == null) {
                            formula = cellFormula;
                        }
                        if (sumFound && type != LocalizationConstsObj.FUNCTION_ID_ARRAY[130]) {
                            otherFunctionFound = true;
                        }
                    }
                    // Tokens are read from the end of the formula, so only arguments met before
                    // any second function token count here.
                    if (sumFound && !otherFunctionFound) {
                        if (cToken instanceof RangeToken) {
                            RangeToken rangeToken = (RangeToken) cToken;
                            if (firstValueLabel != firstValueLabel(worksheet, rangeToken.startRow, rangeToken.startCol,
                                    rangeToken.endRow, rangeToken.endCol, vertical)) {
                                continue;
                            }
                            // When the formula is the only value met so far, the range collapses
                            // to that formula's own cell.
                            if (valueCount == 1) {
                                if (vertical) {
                                    endRow = cellFormula.row;
                                    startRow = endRow;
                                    break;
                                }
                                startCol = cellFormula.col;
                                endCol = startCol;
                                break;
                            }
                            if (valueCount <= 1) {
                                continue;
                            }
                            // The range collapses onto the earlier formula only if no cell between
                            // the end and that formula holds a value. Its own arguments must also
                            // share the first value label.
                            if (formula != null) {
                                int limit = vertical ? formula.row : formula.col;
                                for (int between = start; between > limit; between--) {
                                    if ((vertical ? worksheet.getCellValue(between, startCol)
                                            : worksheet.getCellValue(startRow, between)) != null) {
                                        valueBetween = true;
                                        break;
                                    }
                                }
                                if (!valueBetween && sameFirstLabel(worksheet, formula.getTokenArray(), firstValueLabel,
                                        vertical)) {
                                    if (vertical) {
                                        endRow = formula.row;
                                        startRow = endRow;
                                        break;
                                    }
                                    startCol = formula.col;
                                    endCol = startCol;
                                    break;
                                }
                            }
                            // Otherwise the range keeps its end and starts just after the lowest
                            // value met. Example: end row 6 with values in rows 4 to 6 and the
                            // formula in row 3 gives startRow 4, covering rows 4 to 6.
                            if (vertical) {
                                startRow = lastValueIndex + 1;
                                break;
                            }
                        } else {
                            if (!(cToken instanceof CellToken)) {
                                continue;
                            }
                            CellToken cellToken = (CellToken) cToken;
                            int row = cellToken.row;
                            short col = cellToken.col;
                            if (firstValueLabel != firstValueLabel(worksheet, row, col, row, col, vertical)) {
                                continue;
                            }
                            if (valueCount == 1) {
                                if (vertical) {
                                    endRow = cellFormula.row;
                                    startRow = endRow;
                                    break;
                                }
                                startCol = cellFormula.col;
                                endCol = startCol;
                                break;
                            }
                            if (valueCount <= 1) {
                                continue;
                            }
                            if (formula != null) {
                                int limit = vertical ? formula.row : formula.col;
                                for (int between = start; between > limit; between--) {
                                    if ((vertical ? worksheet.getCellValue(between, startCol)
                                            : worksheet.getCellValue(startRow, between)) != null) {
                                        valueBetween = true;
                                        break;
                                    }
                                }
                                if (!valueBetween && sameFirstLabel(worksheet, formula.getTokenArray(), firstValueLabel,
                                        vertical)) {
                                    if (vertical) {
                                        endRow = formula.row;
                                        startRow = endRow;
                                        break;
                                    }
                                    startCol = formula.col;
                                    endCol = startCol;
                                    break;
                                }
                            }
                            if (vertical) {
                                startRow = lastValueIndex + 1;
                                break;
                            }
                        }
                        // The horizontal case of the same rule, applied to columns.
                        startCol = lastValueIndex + 1;
                        break;
                    }
                }
            }
            // Only the first cell holding the id at index 130 is examined. The outer walk stops
            // after it, whether or not any argument matched.
            if (sumFound) {
                break;
            }
        }
        return new BasicRange(startRow, startCol, endRow, endCol);
    }

    /**
     * Scans tokens from the end and returns true when a range or cell argument, met before a
     * second function token, has the given first value label. Returns false for an empty token
     * array.
     */
    private boolean sameFirstLabel(Worksheet worksheet, CToken[] tokens, int label, boolean vertical) {
        int functionCount = 0;
        for (int index = tokens.length - 1; index >= 0; index--) {
            if (tokens[index] instanceof FunToken) {
                functionCount++;
            } else if (functionCount <= 1) {
                CToken cToken = tokens[index];
                if (cToken instanceof RangeToken) {
                    RangeToken rangeToken = (RangeToken) cToken;
                    if (label == firstValueLabel(worksheet, rangeToken.startRow, rangeToken.startCol,
                            rangeToken.endRow, rangeToken.endCol, vertical)) {
                        return true;
                    }
                } else if (cToken instanceof CellToken) {
                    CellToken cellToken = (CellToken) cToken;
                    int row = cellToken.row;
                    short col = cellToken.col;
                    if (label == firstValueLabel(worksheet, row, col, row, col, vertical)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void selectRangeOrObject(SheetView sheetView, String target) {
    }

    // resets the text attributes and shows the brackets at the given offsets in bold
    private void showBracketBold(SimpleTextView simpleTextView, long offset, int openBracket, int closeBracket) {
        // Only editors other than the shared formula field get bracket highlighting.
        if (simpleTextView == formula) {
            return;
        }
        int length = simpleTextView.getText().length();
        Document2 document = simpleTextView.getDocument();
        STAttrStyleManager attributeStyleManager = document.getAttributeStyleManager();
        ESimpleAttributeSet eSimpleAttributeSet = new ESimpleAttributeSet();
        // Builds an empty shading, with no foreground, no background and index 0, so earlier
        // shading is cleared.
        short[] shading = attributeStyleManager.setShadingIndex(0,
                attributeStyleManager.setShadingForeground((short[]) null,
                attributeStyleManager.setShadingBackground((short[]) null, new short[0])));
        attributeStyleManager.setBold(eSimpleAttributeSet, false);
        attributeStyleManager.setCharShading(eSimpleAttributeSet, shading);
        attributeStyleManager.setFontColor(eSimpleAttributeSet, Color.BLACK);
        // Clears bold, shading and colour from offset on, using the full text length as the span.
        document.setLeafAttributes(offset, length, eSimpleAttributeSet);
        attributeStyleManager.setBold(eSimpleAttributeSet, true);
        // A bracket position of 0 means none. Positions are relative to offset, so a bracket
        // exactly at offset is never bolded.
        if (openBracket != 0) {
            document.setLeafAttributes(((long) openBracket) + offset, 1, eSimpleAttributeSet);
        }
        if (closeBracket != 0) {
            document.setLeafAttributes(offset + ((long) closeBracket), 1, eSimpleAttributeSet);
        }
        simpleTextView.startViewEvent();
    }

    private void showFunctionDialog(Worksheet worksheet, String text, int offset) {

    }

    /**
     * Shows the list of function names that start with the word being typed and ends at offset
     * end. Returns true only when the list is shown. In every other case the list is hidden and
     * currentFuncNames is cleared.
     */
    private boolean showFunctionNames(SheetView sheetView, String input, int end, SimpleTextView simpleTextView,
            InCellEditor inCellEditor) {

        // pos is the last character typed; an end of 0 or past the input hides the list.
        int pos = end - 1;
        if (pos < 0 || pos >= input.length()) {
            FunctionListPane maiListPane = funcListPane;
            if (maiListPane != null) {
                maiListPane.hideFunctions();
            }
            currentFuncNames = null;
            return false;
        }
        char charAt = input.charAt(pos);
        // scan back to the start of the name being typed
        while (true) {
            // The scan stops at the first character that getRCFlag accepts, or at index 0. Index 0
            // is never part of the name. For "=SU" with end 3, if neither letter stops the scan,
            // the name is "SU".
            if (getRCFlag(charAt)) {
                break;
            }
            if (pos <= 0) {
                break;
            }
            pos--;
            charAt = input.charAt(pos);
        }
        // At least one character must lie between the stop position and end for a name to exist.
        if (pos < end - 1) {
            editText = input;
            int nameStart = pos + 1;
            funcNameStart = nameStart;
            funcNameEnd = end;
            String upperCase = input.substring(nameStart, end).toUpperCase();
            String[] functionNames = LocalizationConstsObj.FUNCTION_NAME_ARRAY;
            int length = functionNames.length;
            ArrayList<String> arrayList = new ArrayList<>();
            for (int index = 0; index < length; index++) {
                // This is a prefix match against the upper-cased name typed so far.
                if (functionNames[index].indexOf(upperCase) == 0) {
                    arrayList.add(functionNames[index]);
                }
            }

            if (arrayList.size() > 0) {
                int listX;
                int listY;
                if (funcListPane == null) {
                    funcListPane = new FunctionListPane(sheetView.getContext(), this);
                }
                // toArray fills the given array only if it is large enough and pads a larger one
                // with null. Its return value is dropped, so the array must match the list size
                // exactly.
                if (currentFuncNames == null || currentFuncNames.length != arrayList.size()) {
                    currentFuncNames = new String[arrayList.size()];
                }
                arrayList.toArray(currentFuncNames);
                ArrayKit.sort(currentFuncNames);
                funcListPane.initFunctions(currentFuncNames);
                // Measuring with unspecified size gives the list's natural height, which then
                // becomes its layout height.
                funcListPane.getView().measure(0, 0);
                funcListPane.getView().getLayoutParams().height = funcListPane.getView().getMeasuredHeight();
                // When editing in the formula field, the list goes 5dp below the start of the name
                // in screen coordinates. Otherwise it goes under the caret, relative to the bar's
                // parent.
                if (sheetView.getSsMainControl().isFormulaEdit()) {
                    int x = (int) formula.modelToView(nameStart, false).x;
                    int[] location = new int[2];
                    formula.getLocationOnScreen(location);
                    listX = x + location[0];
                    listY = location[1] + formula.getHeight() + Theme.scaleDp(5);
                } else {
                    View view = formulaBarViewInteractive.getView();
                    Rectangle modelToView = formula.modelToView(formula.getCaretPosition(), false);
                    listX = ((int) ((ViewGroup) view.getParent()).getX()) + modelToView.x;
                    int y = ((int) ((ViewGroup) view.getParent()).getY()) + modelToView.y;
                    listY = y + modelToView.height;
                    if (SystemConfig.PHONE) {
                        // on phones the list opens above the formula bar
                        listY = (((int) ((ViewGroup) view.getParent()).getY()) - funcListPane.getView().getLayoutParams().height) + (funcListPane.getView().getPaddingTop());
                        listY += Theme.scaleDp(3);
                    }

                }
                int showX = listX;
                int showY = listY;
                // Negative positions are clamped to 0 so the list stays on screen.
                if (listY < 0) {
                    showY = 0;
                }
                if (showX < 0) {
                    showX = 0;
                }
                // Off phones, the list is shifted up by its top padding so its content lines up
                // with the computed position.
                if (!SystemConfig.PHONE) {
                    showY -= funcListPane.getView().getPaddingTop();
                }
                funcListPane.showFunctions(showX, showY, false);
                return true;

            }
            FunctionListPane maiListPane2 = funcListPane;
            if (maiListPane2 != null) {
                maiListPane2.hideFunctions();
            }
        } else {
            FunctionListPane maiListPane3 = funcListPane;
            if (maiListPane3 != null) {
                maiListPane3.hideFunctions();
            }
        }
        currentFuncNames = null;
        return false;
    }

    private void showFuntionTip(SheetView sheetView, String input, int offset, SimpleTextView simpleTextView,
            InCellEditor inCellEditor) {
        // funcPos is filled by resolveFunctionTip; its first entry is read below as the offset
        // where the function starts.
        if (funcPos == null) {
            funcPos = new IntList();
        }
        String[] tips = ArrayStateResolver.resolveFunctionTip(input, funcPos, offset, sheetView.getActiveSheet());
        // The hint is hidden when there is no tip, when the text before the caret is empty or just
        // "=", or when the caret sits at the end right after a closing bracket. An offset of 0
        // yields an empty prefix, so charAt(offset - 1) is never reached with -1.
        if (tips == null || formula.getText().substring(0, offset).equalsIgnoreCase("") || formula.getText().substring(0, offset).equalsIgnoreCase("=") || (formula.getText().charAt(offset - 1) == ')' && offset == formula.getText().length())) {
            getMessagePanel().hide(false);
            messageShow = false;
            getMessagePanel().setDrag(false);
        } else if (sheetView != null && editFunction == null) {
            sheetView.getActiveSheet();
            sheetView.getActiveSheet().getActiveRow();
            sheetView.getActiveSheet().getActiveColumn();
            int locationX = -1;
            int locationY = -1;
            if (getMessagePanel().isDragging()) {
                // keep the position the hint was dragged to
                locationX = getMessagePanel().getLocationX();
                locationY = getMessagePanel().getLocationY();
            } else if (offset - 1 < 0 || offset - 1 >= input.length()) {
                return;
            } else {
                int functionStart = funcPos.get(0);
                int[] location = new int[2];
                if (sheetView.getSsMainControl().isFormulaEdit()) {
                    locationX = formula.modelToView(functionStart, false).x;
                    formula.getLocationOnScreen(location);
                    int screenX = locationX + location[0];
                    locationY = location[1] + formula.getHeight() + Theme.scaleDp(5);
                    locationX = screenX;
                } else {
                    Rectangle modelToView = simpleTextView.modelToView(inCellEditor.getStartOffset() + functionStart, false);
                    int caretX = modelToView.x;
                    View formulaContainerView = formulaBarViewInteractive.getFormulaContainerView();
                    View view = formulaBarViewInteractive.getView();
                    // A bar that has not been laid out reports height 0, so the caret rectangle's
                    // bottom is used instead.
                    int barHeight = view.getHeight() == 0 ? modelToView.y + modelToView.height : view.getHeight();
                    locationX = ((int) formulaContainerView.getX()) + caretX;
                    int y = ((int) ((ViewGroup) view.getParent()).getY()) + barHeight;
                    // On phones y is taken at the top of the bar's parent; the hint is then lifted
                    // above it further down.
                    locationY = SystemConfig.PHONE ? y - barHeight : y;
                }
            }
            Dimension screenSize = MainApp.getInstance().getScreenSize();
            Rectangle rectangle = new Rectangle(0, 0, screenSize.width, screenSize.height);
            // The hint may use the width from its x position to the right edge of the screen, less
            // both paddings.
            int availableWidth = (screenSize.width - locationX) - getMessagePanel().getPaddingLeft();
            getMessagePanel().setMaxWidth(availableWidth - getMessagePanel().getPaddingRight());
            getMessagePanel().setTitle(null);
            getMessagePanel().showFormulaHint(sheetView, tips, funcPos, 2);
            sheetView.getRegionStartRow(sheetView.getActiveRegionViewID());
            sheetView.getRowHeight2(sheetView.getActiveRegionViewID());
            sheetView.getRowEdge(sheetView.getActiveRegionViewID());
            sheetView.getColumnEdge(sheetView.getActiveRegionViewID());
            if (SystemConfig.PHONE) {
                // on phones the hint is shown above the given position
                getMessagePanel().measure(0, 0);
                locationY -= getMessagePanel().getMeasuredHeight();
                locationY += getMessagePanel().getPaddingTop();
                locationY += getMessagePanel().getPaddingBottom();
                locationY += Theme.scaleDp(3);
            }
            getMessagePanel().showAt(locationX, locationY, rectangle);
            messageShow = true;
            getMessagePanel().refresh();
        }
    }

    private void showHelp() {
        SelectionHandler activCaret = formula.getCaret();
        if (activCaret == null) {
            return;
        }
        int focusOffset = (int) activCaret.getFocusOffset();
        int length = formula.getText().length();
        String normalized = TextUtil.normalize(formula.getText());
        String str = "";
        int index = focusOffset;
        // collect the word around the caret
        while (index > 0) {
            String substring = normalized.substring(index - 1, index);
            char charAt = substring.charAt(0);
            if (!getFlag1(charAt)) {
                str = substring + str;
                index--;
            } else {
                int forward = focusOffset;
                while (forward < length) {
                    String substring2 = normalized.substring(forward, forward + 1);
                    char charAt2 = substring2.charAt(0);
                    if (!getFlag1(charAt2)) {
                        str = str + substring2;
                        forward++;
                    } else {
                        str.trim().length();
                        return;
                    }
                }
                str.trim().length();
                return;
            }
        }
        int forward = focusOffset;
        while (forward < length) {
            String substring3 = normalized.substring(forward, forward + 1);
            char charAt3 = substring3.charAt(0);
            if (!getFlag1(charAt3)) {
                str = str + substring3;
                forward++;
            } else {
                str.trim().length();
                return;
            }
        }
        str.trim().length();
    }

    /**
     * Reapplies the stored visibility, enabled state, address and formula text to the bar.
     */
    private void updateStatus(Object obj, SheetView sheetView) {
        setVisible(visible);
        setEnable(enable);
        setAddrText(addrText);
        setFormulaEditorText(formulaText);

    }

    @Override
    public void actionPerformed(ActionEvent event) {

    }
}
