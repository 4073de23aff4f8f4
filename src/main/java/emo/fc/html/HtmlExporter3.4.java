package emo.fc.html;

import emo.commonkit.number.NumberUtil;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import com.android.java.awt.Color;
import emo.commonkit.CommonFiles;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import java.util.HashMap;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter3 {

    protected int colSpan;
    private DCellAttr cellAttr;
    private int[] columnWidths;
    private Vector<DCellAttr> cellAttrs;
    private int[] rowValues;
    private int[] columnValues;
    private HashMap<Integer, Color> colorMap;
    private DCellAttr defaultAttr;
    private int maxColumn;
    private CellAttrSource attrIndexer;
    protected Worksheet sheet;
    private DoorsSheet currentSheet;
    private IntObjectMap attrTable;
    private HtmlWriter namespaces;
    private Document2 document;
    protected int curColumn;
    private StringBuffer styleBuffer = new StringBuffer();
    private int[][] cellGrid = null;
    private byte flags;

    private void addCellContent(final Element element, final Object[] array, final QName qName, final QName qName2) {
        try {
            final Object o = array[1];
            int intValue;
            if (o != null) {
                intValue = (int)o;
            }
            else {
                intValue = -1;
            }
            if (intValue == 0) {
                final Object o2 = array[2];
                if (o2 != null) {
                    final int intValue2 = (int)o2;
                    if (intValue2 >= 0 && intValue2 <= 7) {
                        element.addElement(qName).addText(this.conditionTypeName(intValue2));
                    }
                }
            }
            final Object o3 = array[3];
            if (o3 != null) {
                String s;
                if (o3 instanceof SheetFormula) {
                    final SheetFormula sheetFormula = (SheetFormula)((DoorsAttribute)o3).clone();
                    sheetFormula.setFormulaType(0);
                    s = this.sheet.revert(sheetFormula, 0, 0);
                }
                else if (intValue == 0) {
                    s = o3.toString();
                }
                else {
                    s = "=\"" + o3.toString() + "\"";
                }
                element.addElement(qName2).addText(s);
            }
            final Object o4 = array[4];
            if (o4 != null) {
                String s2;
                if (o4 instanceof SheetFormula) {
                    final SheetFormula sheetFormula2 = (SheetFormula)((DoorsAttribute)o4).clone();
                    sheetFormula2.setFormulaType(0);
                    s2 = this.sheet.revert(sheetFormula2, 0, 0);
                }
                else if (intValue == 0) {
                    s2 = o4.toString();
                }
                else {
                    s2 = "=\"" + o4.toString() + "\"";
                }
                element.addElement(new QName("Value2", this.namespaces.namespaceUri)).addText(s2);
            }
            final Object o5 = array[5];
            int intValue3;
            if (o5 != null) {
                intValue3 = (int)o5;
            }
            else {
                intValue3 = -1;
            }
            final DCellAttr cellAttr = this.attrIndexer.getCellAttr(intValue3);
            if (cellAttr != null) {
                final DefaultIValue defaultIValue = this.buildCellStyle(cellAttr, false, true);
                element.addElement(new QName("Format", this.namespaces.namespaceUri)).add(new CompoundAttribute("Style", defaultIValue));
            }
        }
        catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeColumns(final Element element) {
        final Object cellObjectForFC = this.currentSheet.getCellObjectForFC(201, 4);
        final boolean b = cellObjectForFC != null && (((Number)cellObjectForFC).intValue() & 0x2) == 0x2;
        final int globalColumnWidth = this.sheet.getGlobalColumnWidth();
        final int maxColumn = this.maxColumn;
        this.columnWidths = new int[maxColumn + 1];
        for (int i = maxColumn; i >= 0; --i) {
            this.columnWidths[i] = this.sheet.getColumnWidth(i);
        }
        this.maxColumn = this.computeRowCount(this.sheet, this.maxColumn, globalColumnWidth);
        if (this.maxColumn >= this.columnWidths.length) {
            this.columnWidths = new int[this.maxColumn + 1];
            for (int j = this.maxColumn; j >= 0; --j) {
                this.columnWidths[j] = globalColumnWidth;
            }
        }
        element.addAttribute("border", "0");
        element.addAttribute("cellpadding", "1");
        element.addAttribute("cellspacing", "0");
        element.addAttribute("nowrap", "true");
        element.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");
        String s;
        if (this.sheet.getRowDataSize(-1) == 0) {
            s = this.cachedString(globalColumnWidth * this.maxColumn);
        }
        else {
            int length;
            final int[] array = (int[])this.currentSheet.getCellObjectForFC(218, 4);
            if (array != null) {
                length = array.length;
            }
            else {
                length = 0;
            }
            this.curColumn = 1;
            int n = 0;
            while (this.curColumn <= this.maxColumn + 1) {
                final Element element2 = element.addElement("col");
                final CellModel cell = this.sheet.getCell(-1, this.curColumn - 1);
                this.styleBuffer.setLength(0);
                if (cell != null) {
                    final int attrIndex = cell.getAttrIndex();
                    if (attrIndex >= 0) {
                        element2.addAttribute("class", this.getStyleName((DCellAttr)this.attrTable.get(attrIndex), false));
                    }
                }
                if (this.curColumn - 1 < length) {
                    if (array[this.curColumn - 1] > 0) {
                        this.styleBuffer.append("mso-outline-level".concat(":"));
                        this.styleBuffer.append(array[this.curColumn - 1]);
                        this.styleBuffer.append(';');
                    }
                }
                RowColumnFormat list;
                int columnWidth;
                boolean hide;
                if (cell != null && (list = (RowColumnFormat)cell.getCellValue()) != null) {
                    if (list.isManualModify()) {
                        this.styleBuffer.append("mso-width-source:userset;");
                    }
                    columnWidth = list.getColumnWidth();
                    if (columnWidth < 0) {
                        columnWidth = globalColumnWidth;
                    }
                    hide = list.isHide();
                }
                else {
                    hide = b;
                    columnWidth = globalColumnWidth;
                }
                if (hide) {
                    element2.addAttribute("width", "0");
                    this.styleBuffer.append("display:none");
                    this.styleBuffer.append(';');
                    this.styleBuffer.append("mso-width-alt:");
                    this.styleBuffer.append(this.cachedString(columnWidth * 32));
                }
                else {
                    element2.addAttribute("width", this.cachedString(columnWidth));
                    this.styleBuffer.append("width");
                    this.styleBuffer.append(":");
                    this.styleBuffer.append(Double.toString(NumberUtil.toPoints(columnWidth)));
                    this.styleBuffer.append("pt");
                }
                n += columnWidth;
                this.columnWidths[this.curColumn - 1] = columnWidth;
                element2.addAttribute("STYLE", this.styleBuffer.toString());
                ++this.curColumn;
            }
            s = this.cachedString(n);
        }
        element.addAttribute("width", s);
    }

    private void writeDataValidations(final Element parent, final int[] array) {
        final int length = array.length;
        final QName qName = new QName("DataValidation", this.namespaces.namespaceUri);
        final QName qName2 = new QName("Range", this.namespaces.namespaceUri);
        for (int i = 0; i < length; ++i) {
            final Object[] rowObject = this.currentSheet.getRowObject(array[i]);
            final Object[] rowObject2 = this.currentSheet.getRowObject(Integer.parseInt(rowObject[5].toString()));
            if (rowObject == null) {
                break;
            }
            if (rowObject.length == 0) {
                break;
            }
            final int intValue = Integer.parseInt(rowObject[4].toString());
            final int intValue2 = Integer.parseInt(rowObject[2].toString());
            final int intValue3 = Integer.parseInt(rowObject[3].toString());
            final int intValue4 = Integer.parseInt(rowObject[1].toString());
            final String rangeAddress = SheetUtils.toRangeAddress(intValue2, intValue4, intValue - intValue2 + 1, intValue3 - intValue4 + 1);
            if (rangeAddress == null || rangeAddress.length() == 0) {
                break;
            }
            final Object o = rowObject2[3];
            final Branch element = parent.addElement(qName);
            element.addElement(qName2).addText(rangeAddress);
            try {
                final Object o2 = rowObject2[1];
                int parseInt = 0;
                if (o2 != null) {
                    parseInt = Integer.parseInt(o2.toString());
                    if (parseInt != 0) {
                        element.addElement(new QName("Type", this.namespaces.namespaceUri)).addText(this.validationTypeName(parseInt));
                    }
                }
                final Object o3 = rowObject2[2];
                if (o3 != null) {
                    final int intValue5 = (int)o3;
                    if (intValue5 != 0) {
                        element.addElement(new QName("Qualifier", this.namespaces.namespaceUri)).addText(this.conditionTypeName(intValue5));
                    }
                }
                final Object o4 = rowObject2[5];
                if (o4 instanceof Boolean && !(boolean)o4) {
                    element.addElement(new QName("UseBlank", this.namespaces.namespaceUri));
                }
                final Object o5 = rowObject2[6];
                if (o5 instanceof Boolean && !(boolean)o5) {
                    element.addElement(new QName("ComboHide", this.namespaces.namespaceUri));
                }
                final Object o6 = rowObject2[4];
                String s = null;
                String s2 = null;
                if (o != null && o6 == null) {
                    if (o instanceof SheetFormula) {
                        s = this.sheet.revert((SheetFormula)o, 0, 0);
                    }
                    else {
                        s = o.toString();
                    }
                    if (parseInt == 3 || parseInt == 7) {
                        s = "\"" + s + "\"";
                    }
                    element.addElement(new QName("Value", this.namespaces.namespaceUri)).addText(s);
                }
                else if (o != null && o6 != null) {
                    if (o instanceof SheetFormula) {
                        s2 = this.sheet.revert((SheetFormula)o, 0, 0);
                    }
                    else {
                        s2 = o.toString();
                    }
                    element.addElement(new QName("Min", this.namespaces.namespaceUri)).addText(s2);
                    if (o6 instanceof SheetFormula) {
                        s2 = this.sheet.revert((SheetFormula)o6, 0, 0);
                    }
                    else {
                        s2 = o6.toString();
                    }
                    element.addElement(new QName("Max", this.namespaces.namespaceUri)).addText(s2);
                }
                final Object o7 = rowObject2[7];
                if (o7 instanceof Boolean && !(boolean)o7) {
                    element.addElement(new QName("InputHide", this.namespaces.namespaceUri));
                }
                if (rowObject2[8] != null && rowObject2[8].toString().length() != 0) {
                    element.addElement(new QName("InputTitle", this.namespaces.namespaceUri)).addText(rowObject2[8].toString());
                }
                if (rowObject2[9] != null && rowObject2[9].toString().length() != 0) {
                    element.addElement(new QName("InputMessage", this.namespaces.namespaceUri)).addText(rowObject2[9].toString());
                }
                final Object o8 = rowObject2[10];
                if (o8 instanceof Boolean && !(boolean)o8) {
                    element.addElement(new QName("ErrorHide", this.namespaces.namespaceUri));
                }
                if (rowObject2[11] != null) {
                    final int intValue6 = (int)rowObject2[11];
                    if (intValue6 == 1 || intValue6 == 2) {
                        element.addElement(new QName("ErrorStyle", this.namespaces.namespaceUri)).addText(this.messageTypeName(intValue6));
                    }
                }
                if (rowObject2[13] != null && rowObject2[13].toString().length() != 0) {
                    element.addElement(new QName("ErrorMessage", this.namespaces.namespaceUri)).addText(rowObject2[13].toString());
                }
                if (rowObject2[12] != null && rowObject2[12].toString().length() != 0) {
                    element.addElement(new QName("ErrorTitle", this.namespaces.namespaceUri)).addText(rowObject2[12].toString());
                }
            }
            catch (Exception ex) {
                FcShapeLayout.logException(ex);
            }
        }
    }

    private Vector<Element2> getSelectedCells(final ShapeObject shapeObject) {
        ParagraphElement paragraphElement = null;
        if (shapeObject == null) {
            return null;
        }
        final ShapeEditor dataByPointer = shapeObject.getDataByPointer();
        if (dataByPointer instanceof TextObject) {
            final ComposeElement range = ((TextObject)dataByPointer).getRange();
            final Document2 document = TextControl.getInstance().getTextEditor(this.currentSheet, 12).getDocument();
            final int startParaRow = range.getStartParaRow(document);
            final int endParaRow = range.getEndParaRow(document);
            final Vector<Element2> vector = new Vector<Element2>(2);
            int paraAlignType = 0;
            if (endParaRow == startParaRow + 1) {
                final Object[] singleRowObjectForFC = this.currentSheet.getSingleRowObjectForFC(startParaRow);
                final int n = this.currentSheet.getColumnCount(startParaRow) - 1;
                if (n < 1) {
                    return null;
                }
                if (n == 1) {
                    final String text = ((Element2)singleRowObjectForFC[1]).getText();
                    if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                        return null;
                    }
                    vector.add((Element2)singleRowObjectForFC[1]);
                }
                else {
                    for (int length = singleRowObjectForFC.length, i = 1; i < length; ++i) {
                        if (singleRowObjectForFC[i] != null) {
                            vector.add((Element2)singleRowObjectForFC[i]);
                        }
                    }
                }
                paragraphElement = (ParagraphElement)singleRowObjectForFC[0];
            }
            else if (endParaRow > startParaRow) {
                for (int j = startParaRow; j < endParaRow; ++j) {
                    final Object[] singleRowObjectForFC2 = this.currentSheet.getSingleRowObjectForFC(j);
                    if (singleRowObjectForFC2 != null) {
                        if (paragraphElement == null) {
                            paragraphElement = (ParagraphElement)singleRowObjectForFC2[0];
                        }
                        for (int length2 = singleRowObjectForFC2.length, k = 1; k < length2; ++k) {
                            if (singleRowObjectForFC2[k] != null) {
                                vector.add((Element2)singleRowObjectForFC2[k]);
                            }
                        }
                    }
                }
            }
            int m;
            if (paragraphElement != null) {
                if (AttributeUtil.hasAttribute(paragraphElement, -329, document)) {
                    paraAlignType = ((WPStyleManager)document.getAttributeStyleManager()).getParaAlignType(paragraphElement);
                }
                m = TextAttrUtil.getVerticalAlignType(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
                if (paraAlignType == 4) {
                    paraAlignType = 7;
                }
                if (m == 4) {
                    m = 7;
                }
            }
            else {
                m = 0;
            }
            final int j2 = TextAttrUtil.getTextFlowType(shapeObject.getShareAttLib(), shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            if ((j2 == 1 || j2 == 3) && paraAlignType != 3) {
                paraAlignType = 3;
            }
            this.setSheetIndex(paraAlignType);
            this.setStyleIndex(m);
            return vector;
        }
        return null;
    }

    private DCellAttr buildCellAttr(final STAttrStyleManager attributeStyleManager, final AttributeSet2 set, final boolean b) {
        (this.cellAttr = new DCellAttr()).hasEnName = true;
        if (!b && CommonFiles.isNotEmpty(attributeStyleManager.getLatinName(set)) || !AttributeUtil.hasAttribute(set, 109, this.document) || !this.isSymbolFont(attributeStyleManager.getReplaceFontName(set))) {
            this.cellAttr.enname = attributeStyleManager.getLatinName(set);
        }
        else {
            this.cellAttr.enname = attributeStyleManager.getReplaceFontName(set);
        }
        final float fontSize = attributeStyleManager.getFontSize(set);
        float n;
        if (!(fontSize <= 409.0f)) {
            n = 409.0f;
        }
        else {
            n = fontSize;
        }
        this.cellAttr.hasSize = true;
        this.cellAttr.size = n;
        if (attributeStyleManager.isItalic(set)) {
            this.cellAttr.isItalic = true;
            this.cellAttr.setItalic(true);
        }
        final int strikeType = attributeStyleManager.getStrikeType(set);
        if (strikeType > 0) {
            this.cellAttr.hasDelLine = true;
            this.cellAttr.delLineType = strikeType;
        }
        final Color fontColor = attributeStyleManager.getFontColor(set);
        if (fontColor != null) {
            this.cellAttr.hasFGround = true;
            this.cellAttr.fontColor = fontColor;
        }
        if (attributeStyleManager.isBold(set)) {
            this.cellAttr.isBold = true;
            this.cellAttr.setBold(true);
        }
        int scriptType = attributeStyleManager.getScriptType(set);
        if (scriptType > 0) {
            this.cellAttr.hasSupSub = true;
            this.cellAttr.supSub = scriptType;
        }
        scriptType = attributeStyleManager.getUnderlineType(set);
        if (scriptType != 0) {
            this.cellAttr.hasUType = true;
            this.cellAttr.underLineType = attributeStyleManager.getUnderlineType(set);
            final Color underlineColor = attributeStyleManager.getUnderlineColor(set);
            if (underlineColor != null) {
                this.cellAttr.hasUColor = true;
                this.cellAttr.underLineColor = attributeStyleManager.getUnderlineColor(set);
            }
        }
        return this.cellAttr;
    }

    private void writeTextCells(final Element element, final Vector<Element2> vector, final ShapeObject shapeObject) {
        if (!(shapeObject.getDataByPointer() instanceof TextObject)) {
            return;
        }
        if (vector == null) {
            return;
        }
        final Document2 document = TextControl.getInstance().getTextEditor(this.currentSheet, 12).getDocument();
        for (int size = vector.size(), i = 0; i < size; ++i) {
            final Element2 element2 = vector.elementAt(i);
            final AttributeSet2 attributes = element2.getAttributes();
            final STAttrStyleManager stAttrStyleManager = (WPStyleManager)document.getAttributeStyleManager();
            if (!stAttrStyleManager.isFieldHidden(attributes)) {
                String text = element2.getText();
                if (text != null) {
                    if (text.length() != 0) {
                        final String[] splitTextRuns = FcShapeLayout.splitTextRuns(text);
                        if (splitTextRuns != null) {
                            if (splitTextRuns.length != 0) {
                                final int length = splitTextRuns.length;
                                // too many runs: write the whole text with the first run's format
                                if (length > 5000) {
                                    final Element element3 = element.addElement("font");
                                    element.setIgnoreFormat(true);
                                    final DCellAttr buildCellAttr = this.buildCellAttr(stAttrStyleManager, attributes, FontUtil.isEastAsianChar(text.charAt(0)));
                                    element3.addAttribute("class", this.getFontStyleName(buildCellAttr));
                                    Element textElement;
                                    if (buildCellAttr.hasDelLine && buildCellAttr.delLineType > 0) {
                                        textElement = element3.addElement("S");
                                    }
                                    else {
                                        textElement = element3;
                                    }
                                    if (buildCellAttr.hasSupSub) {
                                        final int supSub = buildCellAttr.supSub;
                                        if (supSub == 1) {
                                            textElement = element3.addElement("SUP");
                                        }
                                        else if (supSub == 2) {
                                            textElement = element3.addElement("SUB");
                                        }
                                    }
                                    if (text.indexOf(11) != -1) {
                                        text = text.replace('\u000b', '\n');
                                    }
                                    final int index = text.indexOf(13);
                                    if (index != -1) {
                                        text = text.substring(0, index);
                                    }
                                    int index2 = text.indexOf(10);
                                    int fromIndex = 0;
                                    while (index2 != -1) {
                                        final String substring = text.substring(fromIndex, index2);
                                        if (substring.length() != 0) {
                                            textElement.addText(substring);
                                        }
                                        textElement.addElement("BR");
                                        fromIndex = index2 + 1;
                                        index2 = text.indexOf(10, fromIndex);
                                    }
                                    if (fromIndex < text.length()) {
                                        textElement.addText(text.substring(fromIndex));
                                    }
                                }
                                else {
                                    for (int j = 0; j < length; ++j) {
                                        final Element element3 = element.addElement("font");
                                        element.setIgnoreFormat(true);
                                        String s2 = splitTextRuns[j];
                                        if (s2 != null) {
                                            if (s2.length() != 0) {
                                                final DCellAttr buildCellAttr2 = this.buildCellAttr(stAttrStyleManager, attributes, FontUtil.isEastAsianChar(s2.charAt(0)));
                                                element3.addAttribute("class", this.getFontStyleName(buildCellAttr2));
                                                Element textElement;
                                                if (buildCellAttr2.hasDelLine && buildCellAttr2.delLineType > 0) {
                                                    textElement = element3.addElement("S");
                                                }
                                                else {
                                                    textElement = element3;
                                                }
                                                if (buildCellAttr2.hasSupSub) {
                                                    final int supSub2 = buildCellAttr2.supSub;
                                                    if (supSub2 == 1) {
                                                        textElement = element3.addElement("SUP");
                                                    }
                                                    else if (supSub2 == 2) {
                                                        textElement = element3.addElement("SUB");
                                                    }
                                                }
                                                if (FontUtil.isSymbolCodeFont(stAttrStyleManager.getReplaceFontName(attributes))) {
                                                    final char[] charArray = s2.toCharArray();
                                                    if (charArray != null) {
                                                        // keep only the low 12 bits of each char
                                                        for (int k = 0; k < charArray.length; ++k) {
                                                            charArray[k] &= '\u0fff';
                                                        }
                                                        s2 = new String(charArray);
                                                    }
                                                }
                                                final int index3 = s2.indexOf(11);
                                                if (index3 != -1) {
                                                    s2 = s2.replace('\u000b', '\n');
                                                }
                                                final int index4 = s2.indexOf(13);
                                                if (index4 != -1) {
                                                    s2 = s2.substring(0, index4);
                                                }
                                                int index5 = s2.indexOf(10);
                                                int fromIndex2 = 0;
                                                while (index5 != -1) {
                                                    final String substring2 = s2.substring(fromIndex2, index5);
                                                    if (substring2.length() != 0) {
                                                        textElement.addText(substring2);
                                                    }
                                                    textElement.addElement("BR");
                                                    fromIndex2 = index5 + 1;
                                                    index5 = s2.indexOf(10, fromIndex2);
                                                }
                                                if (fromIndex2 < s2.length()) {
                                                    textElement.addText(s2.substring(fromIndex2));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
