package app.sheet.keys;

import android.view.View;

import app.calc.function.FormulaText;
import app.editor2.CaretListener;
import app.editor2.SelectionHandler;
import app.editor2.TextObjectEditor;
import app.sheet.autofilter.CellValidator;
import app.ui.labels2.MenuLabels;
import app.util.ErrorLogger;
import app.util.TextStyle;

import com.android.java.awt.Color;
import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.commonkit.SheetUtils;
import emo.commonkit.Units;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberFormatParser;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberParser;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.info.SheetOptions;
import emo.doors.object.FormulaCommonError;
import emo.doors.undo.ECompoundEdit;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.SystemConfig;
import emo.simpletext.control.AttrDialogUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.WordManager;
import emo.simpletext.control.WordRange;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.ComposeElementKit;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.plugins.editor.control.SSTextObject;
import emo.ss.plugins.editor.control.SheetEditorControl;
import emo.spreadsheet.Sheet;
import emo.ss.filter.CellAttrUtil;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;

public class InCellEditor extends ListenerSupport
        implements CaretListener, View.OnFocusChangeListener {

    protected static boolean percentFormat;

    private TextObjectEditor cellObject;
    private SheetEditorControl editor;

    private ESimpleAttributeSet sectionAttrs = new ESimpleAttributeSet(new short[0]);
    private ESimpleAttributeSet paraAttrs = new ESimpleAttributeSet(new short[0]);
    private ESimpleAttributeSet charAttrs = new ESimpleAttributeSet(new short[0]);

    private Worksheet sheet;

    private boolean readOnly = true;
    private byte valueType;

    private BasicRange range;
    private float zoomScale = 1f;

    private DCellAttr baseAttr;
    private int row;
    private int column;
    private boolean attrDirty;

    private SpreadsheetBook model;
    private STAttrStyleManager styleManager;
    private int wrapType;
    private String savedText;

    private boolean overwriteMode;

    private SheetView gridControl;
    private DCellAttr cellAttr;

    public InCellEditor(SheetView sheetControl, DoorsSheet wordSheet) {
        cellObject = new SSTextObject(null, wordSheet.getParent().getSharedAttrLib(),
                wordSheet, 7, (byte)-1);
        editor = (SheetEditorControl)cellObject.getEWord();
        Document2 doc = editor.getDocument();
        styleManager = doc.getAttributeStyleManager();
        editor.setViewBackground(Color.WHITE);
        editor.addCaretListener(this);
    }

    private void applyCellAttr(final TextObjectEditor textObj, final DCellAttr cellAttr, byte valueType,
                               int width, int height, boolean isText) {
        int paneId = gridControl.getActiveRegionViewID();
        int viewMaxCol = gridControl.getRegionSize(0, paneId);
        int viewMaxRow = gridControl.getRegionSize(1, paneId);
        boolean isOver256 = width / 2 >= viewMaxCol;
        width = isOver256 ? viewMaxCol : width;

        boolean limitOver256 = height / 2 >= viewMaxRow;
        height = limitOver256 ? viewMaxRow : height;
        styleManager = editor.getDocument().getAttributeStyleManager();
        sectionAttrs.setAttributes(new short[0]);
        paraAttrs.setAttributes(new short[0]);
        charAttrs.setAttributes(new short[0]);
        TextControl.setSectionSize(styleManager, sectionAttrs, width / gridControl.getZoom(), height / gridControl.getZoom());

        boolean isWord = AttributeUtil.isWordDocument(editor.getDocument());
        if (cellAttr == null) {
            wrapType = 1;
            int hAlign = getHorizontalAlignType(valueType, cellAttr);

            if(hAlign > 0) {

                if (hAlign == 1) {
                    styleManager.setParaAlignType(paraAttrs, 0);
                } else if (hAlign == 2) {
                    styleManager.setParaAlignType(paraAttrs, 1);
                } else if (hAlign == 3) {
                    styleManager.setParaAlignType(paraAttrs, 2);
                }
            }

            return;
        }

        int hAlign = cellAttr.horAlign;

        if (hAlign == 0 || hAlign == 7) {
            Object value = gridControl.getCellValue(gridControl.getActiveRow(), gridControl.getActiveColumn());

            if (value instanceof Double || value instanceof Long) {
                styleManager.setParaAlignType(paraAttrs, 2);
            } else if (value instanceof Boolean) {
                styleManager.setParaAlignType(paraAttrs, 1);
            } else {
                if(hAlign == 0) {
                    if(isWord) {
                        styleManager.setParaAlignType(paraAttrs, 3);
                    } else {
                        styleManager.setParaAlignType(paraAttrs, 0);
                    }
                } else {
                    styleManager.setParaAlignType(paraAttrs, 7);
                }
            }
        }

        if (!isWord) {
            if (cellAttr.hasLeftIndent) {
                styleManager.setParaLeftIndent(paraAttrs, cellAttr.leftIndent * 28 / Units.b);
            }

            if (cellAttr.hasRightIndent) {
                styleManager.setParaRightIndent(paraAttrs, cellAttr.rightIndent * 28 / Units.b);
            }
        }

        if (isText) {
            if (cellAttr.hasEnName) {
                styleManager.setLatinName(charAttrs, cellAttr.enname);
            }

            if (FontFileParseKit.isFallbackFamily(cellAttr.enname)) {
                styleManager.setAsiaName(charAttrs, cellAttr.enname);
            }

            if (FontFileParseKit.hasFlagMask(cellAttr.enname)) {
                styleManager.setComplexTextName(charAttrs, cellAttr.enname);
            }

            if (cellAttr.hasReplaceFontName) {
                styleManager.setReplaceFontName(charAttrs, cellAttr.replaceFontName);
            }
        }
        styleManager.setDirection(paraAttrs, cellAttr.textDirection);

        if (cellAttr.hasComplexTextName) {
            styleManager.setComplexTextName(charAttrs, cellAttr.complexTextName);
        }

        if (cellAttr.hasSize) {
            styleManager.setFontSizeComplexText(charAttrs, cellAttr.size);
        }

        if (cellAttr.hasSize) {
            styleManager.setFontSize(charAttrs, cellAttr.size);
        } else {
            styleManager.setFontSize(charAttrs, model.getDefAttr().size);
        }

        if (cellAttr.hasFGround && !hasSingleRowObject(textObj)) {
            styleManager.setFontColor(charAttrs, cellAttr.fontColor);
        }

        if (cellAttr.hasStyle) {
            if (cellAttr.isBold) {
                styleManager.setBold(charAttrs, true);
            }

            if (cellAttr.isItalic) {
                styleManager.setItalic(charAttrs, true);
            }
        }

        if (cellAttr.hasCaps) {
            if (cellAttr.isAllCaps()) {
                styleManager.setCapsType(charAttrs, 2);
            }

            if (cellAttr.isSmallCaps()) {
                styleManager.setCapsType(charAttrs, 1);
            }
        }

        if (cellAttr.hasSupSub) {
            if (cellAttr.supSub == 2) {
                styleManager.setScriptType(charAttrs, 2);
            } else if (cellAttr.supSub == 1) {
                styleManager.setScriptType(charAttrs, 1);
            }
        }

        if (cellAttr.hasUType && cellAttr.underLineType >= 0) {
            styleManager.setUnderlineType(charAttrs, cellAttr.underLineType);
        }

        if (cellAttr.hasUColor) {
            styleManager.setUnderlineColor(charAttrs, cellAttr.underLineColor);
        }

        if (cellAttr.hasDelLine) {
            if (cellAttr.delLineType == 1) {
                styleManager.setStrikeType(charAttrs, 1);
            } else if (cellAttr.delLineType == 2) {
                styleManager.setStrikeType(charAttrs, 2);
            }
        }

        if (cellAttr.hasFontEffect) {
            if ((cellAttr.fontEffect & 0x1) != 0) {
                styleManager.setShadow(charAttrs, true);
            }

            if ((cellAttr.fontEffect & 0x4) != 0) {
                styleManager.setEmboss(charAttrs, true);
            }

            if ((cellAttr.fontEffect & 0x8) != 0) {
                styleManager.setEngrave(charAttrs, true);
            }

            if ((cellAttr.fontEffect & 0x2) != 0) {
                styleManager.setHollow(charAttrs, true);
            }
        }

        ESimpleAttributeSet wordAttr = new ESimpleAttributeSet();
        if (cellAttr.hasFillEffect) {
            styleManager.setDocFill(wordAttr, cellAttr.fillIndex);
        } else {
            styleManager.setDocFill(wordAttr, 0);
        }
        editor.getDocument().setDocAttributes(wordAttr, false);

        int verAlign = getVerticalAlignType(cellAttr);

        if (limitOver256) {
            verAlign = 1;
        }

        if (hAlign == 1) {
            styleManager.setParaAlignType(paraAttrs, 0);
        } else if (hAlign == 2) {
            styleManager.setParaAlignType(paraAttrs, 1);
        } else if (hAlign == 3) {
            styleManager.setParaAlignType(paraAttrs, 2);
        }

        if (hAlign == 5) {
            styleManager.setParaAlignType(paraAttrs, 0);
        } else if (hAlign == 7) {
            styleManager.setParaAlignType(paraAttrs, 1);
        }

        if (verAlign == 1) {
            styleManager.setSectionAlignType(sectionAttrs, 0);
        } else if (verAlign == 2) {
            styleManager.setSectionAlignType(sectionAttrs, 1);
        } else if (verAlign == 3) {
            styleManager.setSectionAlignType(sectionAttrs, 2);
        } else if (verAlign == 4) {
            styleManager.setSectionAlignType(sectionAttrs, 3);
        }

        if (gridControl.allowFocusChange(cellAttr.isWrap)) {
            wrapType = 0;
        } else {
            wrapType = 1;
        }
    }

    private float computeColumnScale(Worksheet sheet, BasicRange range, float scale, Rectangle con) {
        int column = range.getStartColumn();
        int end = range.getEndColumn();
        float width = 0;

        for (; column <= end; column++) {
            width += sheet.isColumnHide(column) ? 0 : (float) sheet.getColumnWidth(column);
        }

        float dwidth = con.width / (width * scale);
        scale *= dwidth;
        return scale;
    }


    private void applyUnderline(int type, Color color, boolean stick) {
        if (model.getSsMainControl().isFormulaSelect()) {
            return;
        }

        editor.getActionManager().barUnderLine(editor, type, color, stick);
        markAttrChanged();
    }

    private void showValue(Object value, DCellAttr cellAttr, DCellAttr condiAttr, byte valueType,
                           int width, int height) {
        Element2 ele = null;
        boolean isText = true;

        if (value instanceof Element2) {
            if (cellAttr.isApostrophe) {
                ESimpleAttributeSet attrs = new ESimpleAttributeSet();
                ele = ComposeElementKit.insertQuote(this.sheet, (Element2) value, attrs);
                isText = true;
            } else {
                ele = (Element2) value;
                markAttrChanged();
                isText = false;
            }
        } else if (value instanceof String) {
            if (cellAttr.isApostrophe) {
                ele = ComposeElementKit.createParagraphText(sheet, "'".concat((String) value));
            } else {
                ele = ComposeElementKit.createParagraphText(sheet, (String) value);
            }
        } else if (value instanceof SheetFormula) {
            String text = getFormulaText((SheetFormula)value);
            ele = ComposeElementKit.createParagraphText(sheet, text);
        } else if (value instanceof Boolean || value instanceof Double || value instanceof Long) {
            boolean doorsUnit = SheetOptions.isDoorsUnitSet(model.getParent());
            int format = -1;

            if (value instanceof Double) {
                format = 0;
            }

            if (value instanceof Long) {
                format = 1;
            }

            int fmt = cellAttr.numberIndex;
            String fmtStr = cellAttr.numberFormat;

            if (format == 0) {
                double y = ((Double) value).doubleValue();

                if (fmt == 5) {
                    String dateTime;
                    if (y >= 0.0D && y < 1.0D) {
                        dateTime = NumberFormatter.format(y, fmt,
                                fmtStr, doorsUnit);
                        int ndx = dateTime.indexOf(' ');

                        // keep only the time part
                        if (ndx >= 0 && ndx < dateTime.length() - 1) {
                            dateTime = dateTime.substring(ndx + 1);
                        }

                        value = dateTime;
                    } else {
                        value = NumberFormatter.format(y, fmt,
                                fmtStr, doorsUnit);
                    }
                } else {
                    value = NumberFormatter.format(y, fmt,
                            fmtStr, doorsUnit);
                }

            } else if (format == 1) {
                double y = ((Long) value).doubleValue();

                if (y == 0.0D && fmt == 5) {
                    String dateTime = NumberFormatter.format(y, fmt,
                            fmtStr, doorsUnit);
                    int ndx = dateTime.indexOf(' ');
                    if (ndx >= 0 && ndx < dateTime.length() - 1) {
                        dateTime = dateTime.substring(ndx + 1);
                    }

                    value = dateTime;
                } else {
                    value = NumberFormatter.format(y, fmt,
                            fmtStr, doorsUnit);
                }
            }

            String text = value.toString().toUpperCase();
            ele = ComposeElementKit.createParagraphText(sheet, text);
        } else if (value instanceof FormulaCommonError) {
            String text = value.toString().toUpperCase();

            ele = ComposeElementKit.createParagraphText(sheet, text);
        }

        this.cellObject.changeRange(ele, false);

        applyCellAttr(this.cellObject, cellAttr, valueType, width, height, isText);
        this.cellObject.setWrapTextType(this.wrapType);

        float lineHeight = 0.0f;

        String family = sheet.getBook().getDefAttr().enname;
        float size = sheet.getBook().getDefAttr().size;

        if(cellAttr.hasEnName) {
            family = cellAttr.enname;
        } else if(cellAttr.hasComplexTextName){
            family = cellAttr.complexTextName;
        }

        int[] sz = SheetUtils.measureFontCellSize(family, cellAttr.hasSize ? cellAttr.size : size);

        float newlineMargin = sz[1] / 2 * 100;
        newlineMargin = ((int) (newlineMargin / Units.b)) * Units.b / 100.0F;

        float lineWidth = sz[1] - newlineMargin;


        STAttrStyleManager paraStyleManager = ((SimpleTextView)cellObject.getEditor()).getDocument()
                .getAttributeStyleManager();

        short[] shorts = new short[4];
        shorts = paraStyleManager.setAboveMargin(shorts, lineHeight / Units.b);
        shorts = paraStyleManager.setBelowMargin(shorts, lineHeight / Units.b);
        shorts = paraStyleManager.setLeftMargin(shorts, newlineMargin / Units.b);
        shorts = paraStyleManager.setRightMargin(shorts, lineWidth / Units.b);

        paraStyleManager.setSectionMargin(sectionAttrs, shorts);


        cellObject.changeVerAlignType(sectionAttrs);
        cellObject.setValue(ele, 0d, sectionAttrs, paraAttrs, charAttrs, true);

        if (condiAttr != null) {
            applyCellAttr(cellObject, condiAttr, valueType, width, height, true);
            cellObject.setValue(ele, 0d, null, null, charAttrs, false);
        }
    }

    private String getFormulaText(SheetFormula value) {
        SheetFormula formula = value;
        int type = formula.getFormulaType();
        String formulaText = FormulaText.formulaToText(formula, sheet, row, column);
        if(type == 2) {
            formulaText = formulaText.substring(1, formulaText.length() - 1);
            int offset = (int)MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().getFocusOffset();
            MainApp.getInstance().getMainControl().formulaBar.setFormula(formulaText);
            if(offset != 0) {
                MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret()
                        .moveCaret(offset - 1);
            } else {
                MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret()
                        .moveCaret(offset);
            }
        }

        return formulaText;
    }

    private int getFontSizeAtCaret() {
        SelectionHandler caret = editor.getCaret();
        Document2 doc = editor.getDocument();
        AttributeSet2 attrs =
                doc.getLeaf(Math.min(caret.getFocusOffset(), caret.getAnchorOffset())).getAttributes();

        return (int) doc.getAttributeStyleManager().getFontSize(attrs);
    }

    private static int getHorizontalAlignType(byte valueType, DCellAttr cellAttr) {
        int result = -1;

        if (valueType != -1 && valueType != 0 && valueType != 1) {

            if (valueType != 2 && valueType != 3) {
                if (valueType == 4) {

                    if (cellAttr == null || cellAttr.horAlign != 5) {
                        return 2;
                    }

                    return 1;

                } else {
                    if (cellAttr == null) {
                        return result;
                    }

					if (cellAttr.horAlign >= 1 && cellAttr.horAlign <= 3) {
						return cellAttr.horAlign;
					} else if (cellAttr.horAlign == 6 || cellAttr.horAlign == 7) {
						return 2;
					} else {
						return 0;
					}
                }
            } else {
                if (cellAttr == null) {
                    return 1;
                } else {
                    if (cellAttr.horAlign == 2) {
                        return 2;
                    } else if (cellAttr.horAlign == 1) {
                        return 1;
                    } else if (cellAttr.horAlign == 6) {
                        return 2;
                    } else {
                        return 3;
                    }
                }
            }

        } else {
            if (cellAttr == null) {
                return result;
            }

            result = cellAttr.horAlign;

            if (result == 4 || result == 5) {
                return 1;
            } else if (result == 6) {
                return 2;
            }

            return result;
        }
    }

    private void checkNumberFormat(Object value, DCellAttr cellAttr, int valueType) {
        if (valueType == -1) {
            return;
        }

        if (valueType != 1) {

            if (valueType == 5) {
                return;
            }

            if (cellAttr.numberIndex == 9) {
                return;
            }
            boolean doorsUnit = SheetOptions.isDoorsUnitSet(model.getParent());
            double y;
            int fmt;
            String fmtStr;

            if (valueType == 2) {
                if (value instanceof FormulaCommonError) {
                    value.toString();
                    return;
                }

                y = ((Double) value).doubleValue();
                fmt = cellAttr.numberIndex;
                fmtStr = cellAttr.numberFormat;
                if (fmt == 5 && y >= 0.0D && y < 1.0D) {
                    String dateTime =
                            NumberFormatter.format(y, fmt, fmtStr, doorsUnit);
                    int ndx = dateTime.indexOf(' ');

                    if (ndx >= 0 && ndx < dateTime.length() - 1) {
                        dateTime.substring(ndx + 1);
                    }
                    return;
                }
            } else if (valueType == 3) {
                if (value instanceof Long) {
                    y = ((Long) value).doubleValue();
                } else {
                    y = 0.0D;
                }

                if (y == 0.0D) {
                    fmt = cellAttr.numberIndex;
                    if (fmt == 5) {
                        fmtStr = cellAttr.numberFormat;
                        String dateTime =
                                NumberFormatter.format(y, fmt, fmtStr, doorsUnit);
                        int ndx = dateTime.indexOf(' ');
                        if ((ndx >= 0) && (ndx < dateTime.length() - 1)) {
                            dateTime.substring(ndx + 1);
                        }
                        return;
                    }
                }
            } else {
                try {
                    boolean flag = false;
                    if (valueType == 0) {

                        String text = (String) value;
                        int len = text.length();
                        char ch = text.charAt(len - 1);

                        if (ch != 100 && ch != 102) {
                            if (ch == 68 || ch == 70) {
                                flag = true;
                            } else if (ch == 10) {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }

                        if ((baseAttr != null) && (baseAttr.isApostrophe)) {
                            flag = true;
                        }
                    }

                    if (flag) {
                        return;
                    }

                    y = NumberUtil.toDouble(value.toString());
                    // skip NaN
                    if (y == y) {
                        NumberFormatter.format(y, cellAttr.numberIndex, cellAttr.numberFormat, doorsUnit);
                    }
                } catch (Exception e) {
                }
                return;
            }

            fmt = cellAttr.numberIndex;
            fmtStr = cellAttr.numberFormat;
            NumberFormatter.format(y, fmt, fmtStr, doorsUnit);
        }
    }

    private static int getVerticalAlignType(DCellAttr cellAttr) {
        int verAlign = -1;

        if (cellAttr != null) {
			if (cellAttr.verAlign >= 0 && cellAttr.verAlign <= 2) {
				verAlign = cellAttr.verAlign + 1;
			} else {
				verAlign = 0;
			}
        }

        return verAlign;
    }

    private void changeFontSizeByList(boolean up) {

        editor.getActionManager().barChangeFontSizeByList(editor, up);
        editor.startViewEvent();
        markAttrChanged();
        repaintEditor();
        float value = getFontSizeAtCaret();

        if (TextStyle.instance.scale != value) {
            TextStyle.instance.scale = value;
        }
    }

    private boolean hasAttrInRange(Object[] attrArray, int length, Document2 document) {
        if (length <= 1) {
            return false;
        }

        for(int k = 1; k < length; ++k) {
            if(attrArray[k] == null) {
                return false;
            }

            if (AttributeUtil.hasAttribute(((Text) attrArray[k]).getAttributes(), -303, document)) {
                return true;
            }
        }

        return false;
    }

    private void setValueType(Object value) {
        byte b;
        if (value == null) {
            b = -1;
        } else if (value instanceof String) {
            b = 0;
        } else if (value instanceof ComposeElement) {
            b = 1;
        } else if (value instanceof Double) {
            b = 2;
        } else if (value instanceof Long) {
            b = 3;
        } else if (value instanceof Boolean) {
            b = 4;
        } else {
            if (!(value instanceof SheetFormula)) {
                return;
            }

            b = 5;
        }

        this.valueType = b;
    }

    private boolean hasSingleRowObject(TextObjectEditor cellObj) {
        if (cellObj == null) {
            return false;
        }

        Document2 doc = cellObj.getEWord().getDocument();
        ComposeElement ele = cellObj.getRange();
        int firstRow = ele.getStartParaRow(doc);
        int lastRow = ele.getEndParaRow(doc);
        DoorsSheet wdSheet = ele.getSheet();

        for (int k = firstRow; k < lastRow; k++) {
            Object[] temp = wdSheet.getSingleRowObjectForFC(k);

            if (hasAttrInRange(temp, wdSheet.getColumnCount(k), doc)) {
                return true;
            }
        }

        return false;
    }

    private void checkPercentFormat(DCellAttr cellAttr) {
        if (cellAttr != null && cellAttr.numberFormat != null) {
            if (((cellAttr.numberIndex == 6) && (cellAttr.numberFormat.endsWith("%"))) || ((cellAttr.numberIndex == 11) &&
                    (NumberFormatParser.getFormatType(cellAttr.numberFormat) == 6))) {

                SheetOptions.isShowScrollBar();
                percentFormat = true;
            } else {
                percentFormat = false;
            }
        } else {
            percentFormat = false;
        }
    }

    public void updateMaxWidth() {
        boolean isWord = AttributeUtil.isWordDocument(editor.getDocument());
        this.baseAttr = CellAttrUtil.getEntireCellAttrFromLib(this.model.getLibSet(),
                sheet, this.row, this.column);

        if (this.baseAttr == null) {
            this.baseAttr = this.model.getStandardAttribute();
        }

        boolean isMergeCell = false;
        int maxwidth;

        BasicRange mergedRange = SheetLayoutUtil.findMergedRange(this.sheet, this.row,
                this.column);

        if (mergedRange != null) {
            isMergeCell = true;
        }

        int sheetId = gridControl.getActiveSheetViewID();
        int splitType = ((Sheet) gridControl.getActiveSheet()).getSheetViewModel(sheetId)
                .getSplitFreezeType();

        int activeRegionId = gridControl.getActiveRegionViewID();
        int rowEdge = gridControl.getRegionStartColumn(activeRegionId);

        int headerWidth = (int) gridControl.getCorner().getBounds().getWidth();

        int viewWidth = gridControl.getViewWidth();
        Object value = gridControl.getCellValue(this.row, this.column);
        int dataType;

        if (value instanceof Double || value instanceof Long) {
            dataType = 0;
        } else if (value instanceof Boolean) {
            dataType = 1;
        } else {
            dataType = 2;
        }

        if (!gridControl.allowFocusChange(this.baseAttr.isWrap) || baseAttr.degree != 0) {
            if ((this.baseAttr.horAlign == 1) || (this.baseAttr.horAlign == 4)
                    || ((!isWord) && (this.baseAttr.horAlign == 0)
                        && (dataType == 2))) {
                if (splitType != 0) {
                    if (isMergeCell) {
                        maxwidth = gridControl.getColumnOffset(this.column) - gridControl.getColumnOffset(rowEdge)
                                + gridControl.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn());
                    } else {
                        maxwidth = gridControl.getColumnOffset(this.column) - gridControl.getColumnOffset(rowEdge)
                                + gridControl.getColumnsWidthSum(this.column, this.column);
                    }
                } else {
                    if (isMergeCell) {

                        int sheetViewWidth = this.sheet.getViewWidth(sheetId);
                        int sum = gridControl.getColumnsWidthSum(mergedRange.getStartColumn(),
                                mergedRange.getEndColumn());

                        if (sum > sheetViewWidth) {
                            // 合并列的宽度大于视图宽度 ，就不调用中轴线算法
                            this.cellObject.setMaxWidth(sheetViewWidth / gridControl.getZoom());
                            this.cellObject.setWrapTextType(1);
                            return;
                        }
                    }

                    if (gridControl.getColumnEdge(activeRegionId) != 255) {
                        maxwidth = gridControl.computeColumnOffset(activeRegionId,
                                (isMergeCell ? mergedRange.getEndColumn() : this.column) + 1, true) - headerWidth - 1;
                    } else {
                        maxwidth = gridControl.computeColumnOffset(activeRegionId, 256, true)
                                - gridControl.computeColumnOffset(activeRegionId, this.column, true);
                    }
                }

                this.cellObject.setMaxWidth(maxwidth / gridControl.getZoom());
            } else if ((this.baseAttr.horAlign == 2) || (this.baseAttr.horAlign == 7)
                    || (dataType == 1) || (this.baseAttr.horAlign == 6)) {
                int firstColumn = gridControl.getRegionStartColumn(activeRegionId);
                int colEdge = gridControl.getColumnEdge(activeRegionId);
                int activeColumn = gridControl.getActiveColumn();

                if (isMergeCell) {
                    int sheetViewWidth = this.sheet.getViewWidth(sheetId);
                    int columnWidthSum = gridControl.getColumnsWidthSum(mergedRange.getStartColumn()
                            , mergedRange.getEndColumn());

                    if (columnWidthSum > sheetViewWidth) {
                        // 合并列的宽度大于视图宽度 ，就不调用中轴线算法
                        this.cellObject.setMaxWidth(sheetViewWidth / gridControl.getZoom());
                        this.cellObject.setWrapTextType(1);
                        return;
                    }

                    if (mergedRange.getStartColumn() - firstColumn < colEdge - mergedRange.getEndColumn()) {
                        int offset;

                        if (firstColumn > mergedRange.getStartColumn()) {
                            offset = firstColumn - firstColumn;
                        } else {
                            offset = mergedRange.getStartColumn() - firstColumn;
                        }

                        maxwidth = gridControl.getColumnsWidthSum(firstColumn, mergedRange.getEndColumn() + offset);
                        this.cellObject.setMaxWidth((maxwidth - 2) / gridControl.getZoom());
                    } else {

                        int position = gridControl.getVisibleColumnEdge(activeRegionId);

                        int edgeX;
                        if (mergedRange.getEndColumn() > colEdge) {
                            edgeX = gridControl.computeColumnOffset(activeRegionId, colEdge + 1, false);
                        } else {
                            edgeX = gridControl.computeColumnOffset(activeRegionId, mergedRange.getEndColumn() + 1, false);
                        }

                        int distance = position - edgeX;
                        int mergedWidth = mergedRange.getEndColumn() > colEdge ? gridControl.getColumnsWidthSum(mergedRange.getStartColumn(), colEdge)
                                : gridControl.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn());

                        maxwidth = (distance + mergedWidth / 2) * 2;
                        this.cellObject.setMaxWidth(maxwidth / gridControl.getZoom());
                    }
                } else {

                    int offset = activeColumn - firstColumn;
                    if (offset < colEdge - activeColumn) {
                        this.cellObject.setMaxWidth(gridControl.getColumnsWidthSum(firstColumn, activeColumn + offset) / gridControl.getZoom());
                    } else {
                        int distance = gridControl.getVisibleColumnEdge(activeRegionId)
                                - gridControl.computeColumnOffset(activeRegionId, activeColumn + 1, false);
                        int columnWidth = gridControl.getColumnsWidthSum(activeColumn, activeColumn);
                        maxwidth = (distance + columnWidth / 2) * 2;
                        this.cellObject.setMaxWidth(maxwidth / gridControl.getZoom());
                    }
                }
            } else if ((this.baseAttr.horAlign == 3)
                    || (dataType == 0)
                    || (isWord && (this.baseAttr.horAlign == 0) && (dataType == 2))) {
                if (isMergeCell) {
                    int sheetViewWidth = this.sheet.getViewWidth(sheetId);
                    int sum = gridControl.getColumnsWidthSum(mergedRange.getStartColumn(),
                            mergedRange.getEndColumn());

                    if (sum > sheetViewWidth) {
                        this.cellObject.setMaxWidth(sheetViewWidth / gridControl.getZoom());
                        this.cellObject.setWrapTextType(1);
                        return;
                    }
                }

                int border = viewWidth - gridControl.computeColumnOffset(activeRegionId,
                        mergedRange == null ? this.column : mergedRange.getStartColumn(), true) + headerWidth;

                this.cellObject.setMaxWidth((border - 2) / gridControl.getZoom());
            } else {
                if (this.baseAttr.horAlign != 5) {
                    return;
                }

                this.cellObject.setMaxWidth(gridControl.getColumnWidth(this.column) / gridControl.getZoom());
            }
        } else {
            maxwidth = isMergeCell ? gridControl.getColumnsWidthSum(mergedRange.getStartColumn(),
                    mergedRange.getEndColumn()) : gridControl.getColumnWidth(this.column);

            this.cellObject.setMaxWidth(maxwidth / gridControl.getZoom());
        }

        this.cellObject.setWrapTextType(1);
    }

    public void setBold(boolean bold) {

        if (model.getSsMainControl().isFormulaSelect()) {
            return;
        }

        editor.getActionManager().barBold(editor, bold);
        markAttrChanged();
        editor.startViewEvent();
    }

    public void reset() {
        this.baseAttr = null;
        this.zoomScale = 1.0F;
        this.gridControl = null;
        percentFormat = false;
    }

    public void setCaretPosition(int position) {
        Document2 doc = editor.getDocument();
        long offset = getStartOffset();

        if (doc != null) {
            if (position > doc.getLength(offset)) {
                position = (int) doc.getLength(offset);
            }

            if (position < 0) {
                position = 0;
            }

            editor.getCaret().moveCaret(offset + position);

            MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret()
                    .moveCaret(position);
        }
    }

    public void markAttrChanged() {
        attrDirty = true;
    }


    public DCellAttr readCellAttr() {
        if (!attrDirty) return null;

        editor.stopViewEvent();
        cellAttr = new DCellAttr();

        long offset = SheetUtils.startsWithQuote(editor.getText()) ? cellObject.getStartOffset() + 1
                : cellObject.getStartOffset();
        AttributeSet2 attrs = editor.getCharacterAttributes(offset);

        cellAttr.hasFontEffect = true;
        if (styleManager.isHollow(attrs)) {
            cellAttr.fontEffect = 0x02;
        }

        if (styleManager.isShadow(attrs)) {
            cellAttr.fontEffect = 0x01;
        }

        if (styleManager.isShadow(attrs) && styleManager.isHollow(attrs)) {
            cellAttr.fontEffect = 0x01 + 0x02;
        }

        if (styleManager.isEmboss(attrs)) {
            cellAttr.fontEffect = 0x04;
        }

        if (styleManager.isEngrave(attrs)) {
            cellAttr.fontEffect = 0x08;
        }

        cellAttr.setBold(styleManager.isBold(attrs));
        cellAttr.setItalic(styleManager.isItalic(attrs));
        cellAttr.hasCaps = true;
        cellAttr.hasFGround = true;
        cellAttr.hasSupSub = true;
        cellAttr.fontColor = styleManager.getFontColor(attrs);
        cellAttr.supSub = styleManager.getScriptType(attrs);
        cellAttr.hasUType = true;
        cellAttr.hasUColor = true;
        cellAttr.underLineType = styleManager.getUnderlineType(attrs);
        styleManager.getStrikeType(attrs);
        cellAttr.hasDelLine = true;
        cellAttr.delLineType = styleManager.getStrikeType(attrs);
        cellAttr.hasEnName = true;
        cellAttr.hasAsiaName = true;

        cellAttr.asianame = styleManager.getAsiaName(attrs);
        cellAttr.enname = styleManager.getLatinName(attrs);

        if (cellAttr.enname == null) {
            cellAttr.enname = styleManager.getAsiaName(attrs);
        }

        cellAttr.hasReplaceFontName = true;
        cellAttr.replaceFontName = styleManager.getReplaceFontName(attrs);

        cellAttr.hasComplexTextName = true;
        cellAttr.complexTextName = styleManager.getComplexTextName(attrs);

        cellAttr.hasSize = true;
        cellAttr.size = styleManager.getFontSize(attrs);


        cellAttr.underLineColor = styleManager.getUnderlineColor(attrs);
        cellAttr.caps = styleManager.getCapsType(attrs);

        editor.fireStatusEvent();
        editor.startViewEvent();
        attrDirty = false;
        return cellAttr;
    }

    @Override
    public void stopEditing() {
        setOverwrite(false);
        notifyChanged();
        TextStyle.instance.text = savedText;
    }

    public void setFontEffect2(int effect, boolean isVisible) {
        editor.getActionManager().setFontEffect(editor, effect, isVisible);
        markAttrChanged();
        repaintEditor();
    }

    public void setFontSize(String fontSize) {
        editor.getActionManager().barFontSize(editor, fontSize);
        markAttrChanged();
        repaintEditor();
        gridControl.layoutEditor();
    }

    public void setFontColor(Color fg) {
        editor.getActionManager().barFontColor(editor, fg);
        markAttrChanged();
    }

    @Override
    public Object getEditValue() {
        cellObject.clearChangedVerAlignAttr();

        if (percentFormat && !model.getSsMainControl().isFormulaSelect()) {
            String text = getText();
            String substr = text.trim();

            if (substr != null && substr.length() > 1) {
                char ch = substr.charAt(0);

                if (ch == '.') {
                    try {
                        Integer.parseInt(substr.substring(1));
                        replaceText(text.concat("%"));
                    } catch (NumberFormatException nfe) {

                    }
                }
            }
        }

        Element2 ele = cellObject.getValue();

        if (ele instanceof Text) {
            return SheetUtils.getPlainText(ele);
        } else {
            ComposeElement compose = (ComposeElement)ele;
            return compose.clone(sheet.getAuxSheet(), compose.getRangeRow(), sheet.getAuxSheet(),
                    compose.getRangeRow(), 0);
        }
    }

    public void setItalic(boolean italic) {
        if (model.getSsMainControl().isFormulaSelect())
            return;

        editor.getActionManager().barItalic(editor, italic);
        markAttrChanged();
    }

    public void setOverwrite(boolean overwrite) {
        overwriteMode = overwrite;
        model.getSsMainControl().setInsertType(overwrite ? "\u6539\u5199" : "");
        editor.setOverwrite(overwrite);
    }

    public void autoCorrect(int size) {
        if (size < 1 || percentFormat) {
            return;
        }

        AutoCorrectHandler autoCorrectHandler = (AutoCorrectHandler)editor.getDocument()
                .getHandler(10);

        if (!autoCorrectHandler.isNeedCorrect()) {
            return;
        }

        long offset = editor.getCaret().getFocusOffset() + 1;
        String text = editor.getText();
        char ch = text.charAt(text.length() - 2);
        char value;

        if (size == editor.getText().length() - 1) {

            editor.initActiveCompoundEdit();

            if (AutoCorrectHandler.isSpecialCharCorrect(ch)) {
                offset = editor.getCaret().getFocusOffset();
                value = text.charAt(text.length() - 2);
            } else {
                value = '\u000B';
            }

            autoCorrectHandler.autoCorrectWord(editor, offset, value);

            if (AutoCorrectHandler.isAutoCorrect()) {
                if (AutoCorrectHandler.isNeedSetDot()) {
                    editor.getCaret().moveCaret(editor.getCaret().getFocusOffset() + 1);
                }

                autoCorrectHandler.setIsAutoCorrect(false);
                editor.fireUndoableEditUpdate("\u81ea\u52a8\u66f4\u6b63");
            }
        }
    }

    public void setUnderline(int type) {
        applyUnderline(type, null, true);
    }

    public void setUnderlineWithColor(int type, Color underLineColor) {
        applyUnderline(type, underLineColor, true);
    }

    public void setUnderlineColor(Color underLineColor) {
        applyUnderline(-1, underLineColor, true);
    }

    @Override
    public View getEditorView() {
        return editor;
    }

    public void increaseFontSize() {
        changeFontSizeByList(true);
    }

    public void refreshFontSize() {
        changeFontSizeByList(false);
    }

    public void updateCellInfo() {
        if (gridControl.isRightToLeft()) {
            updateMaxWidth();
            return;
        }

        this.baseAttr = CellAttrUtil.getEntireCellAttrFromLib(this.model.getLibSet(), this.sheet, this.row, this.column);

        if (this.baseAttr == null) {
            this.baseAttr = this.model.getStandardAttribute();
        }

        boolean isMergeCell = false;
        BasicRange mergedRange = SheetLayoutUtil.findMergedRange(this.sheet,
                this.row, this.column);

        if (mergedRange != null) {
            isMergeCell = true;
        }

        int activeRegionId;
        if ((isMergeCell)
                && ((this.sheet.getSplitFreezeType(gridControl.getActiveSheetViewID()) & 0xC) != 0)) {
            activeRegionId = SheetLayoutUtil.getRegionAt(gridControl,
                    true, mergedRange.getStartColumn(),
                    mergedRange.getStartRow());
        } else {
            activeRegionId = gridControl.getActiveRegionViewID();
        }

        int rowEdge = gridControl.getRegionStartColumn(activeRegionId);
        int columnEdge = gridControl.getColumnEdge(activeRegionId);

        Rectangle region = gridControl.getPaneBounds(activeRegionId);
        Object value = gridControl.getCellValue(this.row, this.column);
        int dataType;
        if (value instanceof Double || value instanceof Long) {
            dataType = 0;
        } else if (value instanceof Boolean) {
            dataType = 1;
        } else {
            dataType = 2;
        }

        int maxWidth = region.width;

        if (gridControl.allowFocusChange(this.baseAttr.isWrap)) {

            maxWidth = isMergeCell ? mergedRange.getEndColumn() > columnEdge ? region.x + region.width - gridControl.computeColumnOffset(activeRegionId, Math.max(rowEdge, mergedRange.getStartColumn()), true) : Math.min(region.width, gridControl.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn())) : gridControl.getColumnWidth(this.column);
            this.cellObject.setMaxWidth(maxWidth / gridControl.getZoom());
            this.cellObject.setWrapTextType(0);
        } else {
            int align = this.baseAttr.horAlign;
            if ((align == 0 && dataType == 2) || align == 1 || align == 4) {
                maxWidth = region.x + region.width - gridControl.computeColumnOffset(activeRegionId, this.column, true);
                this.cellObject.setMaxWidth(maxWidth / gridControl.getZoom());
            } else if (align == 2 || align == 7 || align == 6 || dataType == 1) {
                if (isMergeCell) {
                    if (mergedRange.getEndColumn() > columnEdge) {
                        maxWidth = region.x + region.width - gridControl.computeColumnOffset(activeRegionId, Math.max(rowEdge, mergedRange.getStartColumn()), true);
                        this.cellObject.setMaxWidth(maxWidth / gridControl.getZoom());
                        this.cellObject.setWrapTextType(1);
                        return;
                    }

                    if (mergedRange.getStartColumn() - rowEdge >= columnEdge - mergedRange.getEndColumn()) {
                        if (mergedRange.getEndColumn() >= columnEdge) {
                            maxWidth = region.x + region.width - gridControl.computeColumnOffset(activeRegionId, Math.max(rowEdge, mergedRange.getStartColumn()), true);
                        } else {
                            int edgeX = gridControl.computeColumnOffset(activeRegionId, mergedRange.getEndColumn() + 1, true);
                            maxWidth = (region.x + region.width - edgeX) * 2 + gridControl.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn());
                        }
                    } else {
                        int offset = rowEdge > mergedRange.getStartColumn() ? rowEdge - rowEdge : mergedRange.getStartColumn() - rowEdge;
                        maxWidth = gridControl.getColumnsWidthSum(rowEdge, mergedRange.getEndColumn() + offset) - 2;
                    }
                } else {
                    int leftSpace = gridControl.computeColumnOffset(activeRegionId, this.column, true) - region.x;
                    int columnWidth = gridControl.getColumnWidth(this.column);
                    int rightSpace = region.width - leftSpace - columnWidth;
                    if (leftSpace >= rightSpace) {
                        maxWidth = rightSpace * 2 + columnWidth;
                    } else {
                        maxWidth = leftSpace * 2 + columnWidth;
                    }
                }

                this.cellObject.setMaxWidth((float) maxWidth / gridControl.getZoom());
            } else if (align == 3 || dataType == 0) {
                if (isMergeCell) {
                    if (mergedRange.getEndColumn() > columnEdge) {
                        maxWidth = region.x + region.width - gridControl.computeColumnOffset(activeRegionId, Math.max(rowEdge, mergedRange.getStartColumn()), true) - 1;
                        this.cellObject.setMaxWidth(maxWidth / gridControl.getZoom());
                        this.cellObject.setWrapTextType(1);
                        return;
                    }

                    int columnsWidthSum = gridControl.getColumnsWidthSum(mergedRange.getStartColumn(), mergedRange.getEndColumn());
                    if (columnsWidthSum > region.width) {
                        this.cellObject.setMaxWidth((float) (region.width) / gridControl.getZoom());
                        this.cellObject.setWrapTextType(1);
                        return;
                    }
                }

                int firstColumn = gridControl.getRegionStartColumn(activeRegionId);
                if (mergedRange == null) {
                    maxWidth = gridControl.getColumnsWidthSum(firstColumn, this.column) - 2;
                } else {
                    maxWidth = gridControl.getColumnsWidthSum(firstColumn, mergedRange.getEndColumn()) - 2;
                }

                this.cellObject.setMaxWidth(maxWidth / gridControl.getZoom());
            } else if (align == 5) {
                this.cellObject.setMaxWidth(gridControl.getColumnWidth(this.column) / gridControl.getZoom());
            } else {
                return;
            }

            this.cellObject.setWrapTextType(1);
        }

    }

    public String getText() {
        return editor.getText();
    }


    @Override
    public void caretUpdate(WordRange range) {
        if (editor == null) {
            return;
        }

        checkVisibility();
        if (MainApp.getInstance().getAppType() == 0) {
            updateFormulaBar(range);
        }
        editor.fireStatusEvent();
    }

    @Override
    public void dispose() {
        super.dispose();
        gridControl = null;
        model = null;
        baseAttr = null;
        range = null;
        styleManager = null;
        sectionAttrs = null;
        paraAttrs = null;
        charAttrs = null;

        if (cellObject != null) {
            cellObject.dispose();
            cellObject = null;
        }

        editor = null;

        if (sheet != null && sheet.getAuxSheet() != null) {
            WordManager.removeWord(sheet, 7);
        }

        sheet = null;
    }

    public void repaintEditor() {
        editor.invalidate();
    }

    @Override
    public SimpleTextView getCellEditor() {
        return editor;
    }

    @Override
    public long getStartOffset() {
        return cellObject.getRange().getStartOffset(editor.getDocument());
    }

    public void updateFormulaBar(WordRange range) {
        SimpleTextView view = editor;
        if (view == null) {
            return;
        }
        String text = view.getText();
        text = text.substring(0, text.length() - 1);
        boolean condition = (text.length() > 0) ?
                !SheetLayoutUtil.isFormulaStart(text.charAt(0)) : true;

        if (condition && !SystemConfig.PHONE) {
            FormulaBarViewInteractive formulaBar = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();
            long focusOffset = gridControl.getCellEditor().getCellEditor().getCaret().getFocusOffset();
            long startOffset = gridControl.getCellEditor().getStartOffset();
            formulaBar.setText(text);
            formulaBar.showBtn();
            FormulaBar.formula.getCaret().moveCaret(focusOffset - startOffset);
        } else {
            FormulaBarViewInteractive formulaBar = MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();
            String limitedText = text.length() > FormulaBar.formula.getLimit()
                    ? text.substring(0, FormulaBar.formula.getLimit()) : text;
            if (formulaBar != null && formulaBar.isShowing() && FormulaBar.formula != null && limitedText.equals(FormulaBar.formula.getText())) {
                long lastPos = range.getStart();
                long startOffset = gridControl.getCellEditor().getStartOffset();
                FormulaBar.formula.getCaret().moveCaret(lastPos - startOffset);
            } else {
                gridControl.getCellEditor().getCellEditor().getCaret().setVisible(false);
                MainApp.getInstance().getMainControl().getFormulaBar().showFormulaBarDialog(text);
            }
        }
    }

    public ESimpleAttributeSet getFontAttrs() {
        return charAttrs;
    }

    public void applyRangeFont(DCellAttr newCellAttr) {
        SpreadsheetBook book = gridControl.getModel();
        boolean automaticUpdateScrollBar = book.getResetFlag();
        book.resetFlag(false);

        try {
            if (book.getSelectVector() == null) {
                return;
            }

            Worksheet[] selectSheets = book.getSelectSheets();
            if (selectSheets == null) {
                return;
            }

            ECompoundEdit compoundEdit = new ECompoundEdit();
            CopyHelper2.clearCopyState();

            for (int sy = selectSheets.length; sy > 0; ) {
                Worksheet sheet = selectSheets[--sy];
                compoundEdit.addEdit(sheet.changeRangeFont(gridControl.getActiveRow(),
                        gridControl.getActiveColumn(), gridControl.getActiveRow(),
                        gridControl.getActiveColumn(), newCellAttr, 0, 5));
            }
        } finally {
            book.resetFlag(automaticUpdateScrollBar);
        }
    }

    @Override
    public boolean isActive() {
        String text = editor.getText();

        if(gridControl == null) {
            setOverwrite(false);
            return true;
        }

        int res = CellValidator.applyCellInput(gridControl, sheet, text, -1, -1);

        if (res == -1) {
            MainApp.getInstance().getMainControl().formulaBar.getFormula().selectAll();
            editor.getActionManager().editSelectAll(editor);
            model.getSsMainControl().setStatus(sheet, 1);
            return false;
        } else if (res == 1) {
            gridControl.finishEditing();
            setOverwrite(false);
            return false;
        }

        String oldTxt = text.trim();
        if (percentFormat && !model.getSsMainControl().isFormulaSelect()) {
            try {
                double d = NumberParser.parseDouble(oldTxt);
                if (!oldTxt.endsWith("%") && !Double.isNaN(d)) {
                    if (!SheetOptions.isShowScrollBar()) {
                        oldTxt = Double.toString(100 * d);
                    }
                    TextObjectEditor cellEditObj = ((InCellEditor) gridControl.getCellEditor()).getCellObject();
                    int r = gridControl.getActiveRow();
                    int c = gridControl.getActiveColumn();
                    BasicRange m = SheetLayoutUtil.findMergedRange(sheet, r, c);
                    int h, w;
                    if (m != null) {
                        h = gridControl.getScaledRowHeight(m.getStartRow(), m.getEndRow());
                        w = gridControl.getColumnsWidthSum(m.getStartColumn(), m.getEndColumn());
                    } else {
                        h = gridControl.getScaledRowHeight(r, r);
                        w = gridControl.getColumnWidth(c);
                    }
                    Document2 document2 = editor.getDocument();
                    ESimpleAttributeSet paraAttrs = (ESimpleAttributeSet) ((InCellEditor) gridControl.getCellEditor()).getCellEditor().getInputAttributes();
                    Element2 ele = new Text(ElementUtil.getAttrLib(document2)
                            .addAttribute(paraAttrs.getAttributes(document2), 268435470), oldTxt.concat("%"), document2);
                    cellEditObj.setValue(ele, w, h, 0.0);
                }
            } catch (NumberFormatException nfe) {

            }
        }
        notifyChangedWith();
        setOverwrite(false);
        return true;
    }

    @Override
    public SimpleTextView getRendererComponent(PivotCellProvider table, Object value,
                                               boolean isSelected, int index, int row, int column, Rectangle cbounds) {
        attrDirty = false;
        gridControl = (SheetView) table;
        model = gridControl.getModel();

        Worksheet sheet = gridControl.getActiveSheet();
        if (this.sheet != sheet) {
            this.sheet = sheet;
            cellObject.setCellObjectSheet(sheet.getAuxSheet());
            editor = (SheetEditorControl) cellObject.getEWord();
            styleManager = editor.getDocument().getAttributeStyleManager();
            editor.addCaretListener(this);
        }

        Color back = Color.WHITE;
        boolean isPrintLine = SheetOptions.isPrintGridLines() && !UndoHelper.isChartMode();
        if (isPrintLine) {
            back = SheetOptions.getHighlightColor();
        }

        editor.setBackgroundColor(back.getRGB());

        if (!isSelected && row >= 0) {
            BasicRange range = SheetLayoutUtil.findMergedRange(sheet, row, column);
            this.range = range;
            row = range != null ? range.getStartRow() : row;
        }
        savedText = TextStyle.instance.text;
        DCellAttr attr = model.getViewPaintAttribtue(sheet, row, column, null);
        DCellAttr cattr = model.getViewConditionalAttribtue(sheet, row, column, null);

        zoomScale = sheet.getZoomPercent() * Math.min(sheet.getRowZoom(), sheet.getColumnZoom());

        BasicRange merged = SheetLayoutUtil.findMergedRange(sheet, row, column);
        if ((this.range = merged) != null) {
            this.row = this.range.getStartRow();
            this.column = this.range.getStartColumn();
            zoomScale = computeColumnScale(sheet, this.range, zoomScale, cbounds);
        } else {
            this.row = row;
            this.column = column;
        }

        setValueType(value);

        if (valueType == 1) {
            if(value instanceof FormulaCommonError) {
                value = value.toString();
            } else {
                ComposeElement compose = (ComposeElement) value;
                value = compose.clone(sheet.getAuxSheet(), compose.getRangeRow(), sheet.getAuxSheet(),
                        compose.getRangeRow(), 0);
            }
        }

        checkPercentFormat(attr);
        checkNumberFormat(value, attr, valueType);
        showValue(value, attr, cattr, valueType, cbounds.width, cbounds.height);
        setOverwrite(false);

        return editor;
    }

    public TextObjectEditor getCellObject() {
        return cellObject;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        View preView = gridControl != null ? gridControl.focusSearch(View.FOCUS_LEFT) : null;
        if(hasFocus) {
            if(!SheetOptions.isCheckSpelling()) {
                editor.clearFocus();
                if(gridControl != null) {
                    gridControl.requestFocus();
                }
            }
        } else if(isOverwrite() && preView == null){
            setOverwrite(false);
        }
    }

    public void refreshFontSizeList() {
        changeFontSizeByList(true);
    }

    public void setFormulaText(String text) {
        this.model.getSsMainControl().setStatus(sheet, 0);

        editor.getCaret().setVisible(true);

        replaceText(text);
        if(MainApp.getInstance().getMainControl().formulaBar.getFormula() != null
                && MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret() != null) {

            MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret()
                    .moveCaret(text.length() - 1);
        }
    }

    public void replaceText(String text) {
        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }

        long start = getStartOffset();

        try {
            long end = editor.getText().length() + start - 1;
            AttributeSet2 attributeSet = editor.getInputAttributes();
            editor.initActiveCompoundEdit();
            editor.replaceSelection(text, start, end, attributeSet);
            editor.startViewEvent();

            String tempText = text.trim();
            if (tempText.endsWith(")")) {
                editor.getCaret().moveCaret(start + tempText.length() - 1);
            } else {
                editor.getCaret().moveCaret(start + tempText.length());
            }

            editor.fireUndoableEditUpdate(MenuLabels.typing2);

            String formatText = text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
            MainApp.getInstance().getMainControl().formulaBar.setFormula(formatText);

            editor.stopViewEvent();
            editor.repaint();
            gridControl.layoutEditor();
        } catch (Exception e) {
            ErrorLogger.logException("SS036030", e);
        }
    }

    public void setFormulaFont(String fontname, String name) {
        AttrDialogUtil.insertSymbol(editor, name, fontname, false);

        if (!model.getSsMainControl().isFormulaEdit()) {
            editor.getCaret().setVisible(true);
        } else {
            editor.getCaret().setVisible(false);
        }

        String text = editor.getText();

        if (text.endsWith("\r")) {
            text = text.substring(0, text.length() - 1);
        }
        DCellAttr origCellAttr = sheet.getViewAttribute(gridControl.getActiveRow(), gridControl.getActiveColumn());
        DCellAttr attr = origCellAttr == null ? new DCellAttr() : (DCellAttr)origCellAttr.clone();

        if(FontUtil.isValidFontName(name) && !attr.replaceFontName.equalsIgnoreCase(name)) {
            attr.replaceFontName = name;
            applyRangeFont(attr);
        }

        FormulaBar2 formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        formulaBar.setFormula(text, name);
        formulaBar.getFormula().getCaret().moveCaret((int)editor.getCaret().getFocusOffset());
        formulaBar.formulaSelect((int)editor.getSelectionStart(), (int)editor.getSelectionEnd());

        markAttrChanged();
        gridControl.layoutEditor();
    }

    public boolean isOverwrite() {
        return overwriteMode;
    }

    public void checkVisibility () {
        if(editor.getVisibility() != View.INVISIBLE && !readOnly) {
        }
    }
}
