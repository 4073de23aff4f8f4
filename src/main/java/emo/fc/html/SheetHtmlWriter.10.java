package emo.fc.html;

import emo.commonkit.CommonFiles;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.RowColumnFormat;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import emo.wp.model.WPStyleManager;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import text.chars.TextConstants;
import emo.commonkit.number.NumberUtil;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;

public class SheetHtmlWriter {

    private int mergeRowSpan;

    protected int colSpan;

    private int colCount;

    private BasicRange[] mergeRanges;

    private boolean headingVisible;

    private Vector<DCellAttr> styleAttrs;

    private SharedAttrLib colorSource;

    private int[] columnIndexes;

    private String fileName;

    private int columnLimit2;

    private SpreadsheetBook workbook;

    protected Worksheet sheet;

    private DoorsSheet auxSheet;

    private IntObjectMap attrTable;

    private HtmlWriter namespaces;

    private HashMap<Integer, IntList[]> cellObjectMap;

    private int styleStart;

    private StringBuffer styleBuffer = new StringBuffer();

    protected int curRow;

    protected int curCol;

    protected int rowSpan;

    private int[][] spanTable = null;

    private byte flags;

    private void writeProtection2(Element element) {
        Object protection = this.workbook.getDoorsUnit(0, 1, 11);
        if (protection == null) {
            return;
        }

        final int[] intProtection = (int[]) protection;

        element.addElement(new QName("ProtectStructure", this.namespaces.namespace))
                .addText((intProtection[0] & 1) == 1 ? "True" : "False");
        element.addElement(new QName("ProtectWindows", this.namespaces.namespace))
                .addText((intProtection[0] & 2) == 2 ? "True" : "False");
    }

    private boolean hasConditionalFormat(final int[][] formulaRanges, final Vector<Object[]> cfs) {
        if (formulaRanges == null) {
            return false;
        }

        if (cfs == null || cfs.size() == 0) {
            return false;
        }

        for (int i = 0; i < formulaRanges.length; ++i) {
            final int startRow = formulaRanges[i][0];
            final int endRow = formulaRanges[i][1];
            final int startCol = formulaRanges[i][2];
            final int endCol = formulaRanges[i][3];
            if (startRow <= this.curRow && this.curRow <= endRow && startCol <= this.curCol && this.curCol <= endCol
                    && this.hasBorderOrFill((this.sheet
                            .getConditionalFormat(this.curRow, this.curCol)))) {
                return true;
            }
        }
        return false;
    }

    private String conditionOperatorName(final int operator) {
        switch (operator) {
            default: {
                return null;
            }
            case 0: {
                return "Between";
            }
            case 1: {
                return "NotBetween";
            }
            case 2: {
                return "Equal";
            }
            case 3: {
                return "NotEqual";
            }
            case 4: {
                return "Greater";
            }
            case 5: {
                return "Less";
            }
            case 6: {
                return "GreaterOrEqual";
            }
            case 7: {
                return "LessOrEqual";
            }
        }
    }

    private boolean containsValue(final IntList list, final int n) {
        if (list != null) {
            int index = list.size();
            while (--index >= 0) {
                if (list.get(index) == n) {
                    return true;
                }
            }
        }
        return false;
    }

    private int[][] getVisibleRowsAndColumns(final Vector<BasicRange> vector, final Worksheet worksheet) {
        int[][] array = null;
        if (vector != null && vector.size() != 0) {
            final IntList rows = new IntList();
            final IntList columns = new IntList();
            // 1 when the ranges share their start row: columns come from every range, rows only from the first
            int sideBySide = 1;
            if (vector.size() > 1) {
                final BasicRange first = vector.elementAt(0);
                if (first == null) {
                    return null;
                }
                final BasicRange second = vector.elementAt(1);
                if (second == null) {
                    return null;
                }
                if (first.getStartRow() != second.getStartRow()) {
                    sideBySide = 0;
                }
            } else if (vector.size() == 1) {
                final BasicRange only = vector.elementAt(0);
                if (only == null) {
                    return null;
                }
                if (only.r0() == 0 && only.r1() == 65535
                        && only.c0() == 0 && only.c1() == 16383) {
                    return null;
                }
            }
            for (int i = vector.size(); --i >= 0;) {
                final BasicRange range = vector.elementAt(i);
                if (range == null) {
                    continue;
                }
                int endRow = range.getEndRow();
                if (sideBySide == 0) {
                    if (range.getStartRow() == 0 && endRow == 65535) {
                        endRow = worksheet.getMaxViewDataRow() - 1;
                    }
                    for (int row = range.getStartRow(); row <= endRow; ++row) {
                        if (!worksheet.isRowHide(row)) {
                            rows.add(row);
                        }
                    }
                } else if (i == 0) {
                    if (range.getStartRow() == 0 && endRow == 65535) {
                        endRow = worksheet.getMaxViewDataRow() - 1;
                    }
                    for (int row = range.getStartRow(); row <= endRow; ++row) {
                        if (!worksheet.isRowHide(row)) {
                            rows.add(row);
                        }
                    }
                }
                int endColumn = range.getEndColumn();
                if (sideBySide != 0) {
                    if (range.getStartColumn() == 0 && endColumn == 16383) {
                        endColumn = worksheet.getMaxViewDataColumn() - 1;
                    }
                    for (int column = range.getStartColumn(); column <= endColumn; ++column) {
                        if (!worksheet.isColumnHide(column)) {
                            columns.add(column);
                        }
                    }
                } else if (i == 0) {
                    if (range.getStartColumn() == 0 && endColumn == 16383) {
                        endColumn = worksheet.getMaxViewDataColumn() - 1;
                    }
                    for (int column = range.getStartColumn(); column <= endColumn; ++column) {
                        if (!worksheet.isColumnHide(column)) {
                            columns.add(column);
                        }
                    }
                }
            }
            final int[] rowArray = rows.toArray();
            if (rowArray != null && rowArray.length >= 1) {
                Arrays.sort(rowArray);
                rows.clear();
                final int[] columnArray = columns.toArray();
                if (columnArray != null && columnArray.length >= 1) {
                    Arrays.sort(columnArray);
                    columns.clear();
                    array = new int[][] { rowArray, columnArray };
                }
            }
        }
        return array;
    }

    private boolean hasFormatAt(final int n) {
        return this.cellObjectMap != null && this.cellObjectMap.size() != 0
                && this.cellObjectMap.get(n) != null;
    }

    private boolean writeRowHeight(final Element element, final int mode,
            final int defaultHeight) {
        int nextRow = this.curRow + 1;
        final int maxDataRow = this.sheet.getMaxDataRow();
        if (nextRow <= maxDataRow) {
            final int row = nextRow - 1;
            final boolean emptyRow = this.sheet.getRowDataSize(row) <= 0;
            this.styleStart = -1;
            final CellModel cell = this.sheet.getCell(row, -1);
            int height;
            int spanCount;
            if (this.curRow != 0 && !this.hasFormatAt(this.curRow)) {
                if (emptyRow || this.sheet.getRowDataSize(row) <= 0) {
                    if (!emptyRow) {
                        height = this.writeRowFormat(element, mode,
                                cell != null ? (RowColumnFormat) cell.getCellValue() : null, defaultHeight);
                        spanCount = 1;
                        // merge following rows that share this row's cell format
                        while (this.curRow < this.columnLimit2) {
                            final int following = nextRow + 1;
                            if (!(following < maxDataRow && this.sheet.getRowDataSize(nextRow) > 0)
                                    || this.sheet.getCell(nextRow, -1) != cell
                                    || !this.hasFormatAt(this.curRow)
                                    || !this.hasFormatAt(this.curRow + 1)) {
                                break;
                            }
                            ++spanCount;
                            ++this.curRow;
                            nextRow = following;
                        }
                    } else {
                        height = this.writeRowFormat(element, mode, null, defaultHeight);
                        spanCount = 1;
                        while (this.curRow < this.columnLimit2) {
                            final int following = nextRow + 1;
                            if (!(following < maxDataRow && this.sheet.getRowDataSize(nextRow) > 0)
                                    || !this.hasFormatAt(this.curRow)
                                    || !this.hasFormatAt(this.curRow + 1)) {
                                break;
                            }
                            ++spanCount;
                            ++this.curRow;
                            nextRow = following;
                        }
                    }
                } else {
                    if (cell == null) {
                        height = this.writeRowFormat(element, mode, null, defaultHeight);
                    } else {
                        height = this.writeRowFormat(element, mode, (RowColumnFormat) cell.getCellValue(), defaultHeight);
                    }
                    spanCount = 1;
                }
            } else {
                if (emptyRow || cell == null) {
                    height = this.writeRowFormat(element, mode, null, defaultHeight);
                } else {
                    height = this.writeRowFormat(element, mode, (RowColumnFormat) cell.getCellValue(), defaultHeight);
                }
                spanCount = 1;
            }
            if (emptyRow && !this.hasFormatAt(this.curRow)) {
                int xlrowspan = 1;
                // collapse the following empty rows into one
                while (this.curRow < this.columnLimit2) {
                    if (this.sheet.getRowDataSize(this.curRow + 1) > 0 || this.hasFormatAt(this.curRow)
                            || this.hasFormatAt(this.curRow + 1)) {
                        break;
                    }
                    height += this.sheet.getRowHeight(this.curRow);
                    ++xlrowspan;
                    ++this.curRow;
                }
                element.removeAttribute("height", true);
                element.addAttribute("height", this.intToCachedString(height));
                this.styleBuffer.setLength(0);
                this.styleBuffer.append("height");
                this.styleBuffer.append(":");
                this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height)));
                this.styleBuffer.append("pt");
                this.styleBuffer.append(';');
                this.styleBuffer.append("mso-xlrowspan");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.intToCachedString(xlrowspan));
            }
            if (spanCount > 1) {
                element.addAttribute("height", this.intToCachedString(height * spanCount));
                if (this.styleStart > 0) {
                    this.styleBuffer.delete(this.styleStart, this.styleBuffer.length());
                }
                this.styleBuffer.append("height");
                this.styleBuffer.append(":");
                this.styleBuffer.append(Double.toString(NumberUtil.toPoints(height) * spanCount));
                this.styleBuffer.append("pt");
                this.styleBuffer.append(';');
                this.styleBuffer.append("mso-xlrowspan");
                this.styleBuffer.append(":");
                this.styleBuffer.append(this.intToCachedString(spanCount));
            }
            if (this.styleBuffer.length() > 0) {
                element.addAttribute("style", this.styleBuffer.toString());
            }
            return false;
        }
        if (nextRow == this.columnLimit2 && !this.hasFormatAt(this.curRow)) {
            return true;
        }
        element.addAttribute("height", this.intToCachedString(defaultHeight));
        return false;
    }

    protected void loadMergedRanges(final DoorsSheet doorsSheet) {
        this.mergeRanges = null;
        int count = doorsSheet.getColumnCount(213);
        if (count == 0) {
            return;
        }
        this.mergeRanges = new BasicRange[count];
        final Object[] rowObject = doorsSheet.getRowObject(213);
        while (--count >= 0) {
            this.mergeRanges[count] = (BasicRange) rowObject[count];
        }
    }

    protected void writeCell(final Element element, final CellModel cellModel, final int cellStyleIndex,
            int cellType, final boolean hasLeadingSchar) {
        if (this.colSpan > 1) {
            element.addAttribute("colspan", String.valueOf(this.colSpan));
        }
        if (this.rowSpan > 1) {
            element.addAttribute("rowspan", String.valueOf(this.rowSpan));
        }
        final Object content = cellModel.getCellValue();
        if (cellStyleIndex >= 0 && content == null) {
            final DCellAttr dCellAttr = (DCellAttr) this.attrTable.get(cellStyleIndex);
            if (dCellAttr != null && !CommonFiles.isEmpty(dCellAttr.enname)) {
                element.addText(TextConstants.ideographicSpaceString);
            }
        }
        final DoorsAttribute doorsAttribute = (DoorsAttribute) cellModel;
        Element sourceElement = element;
        int hyperlinkIndex;
        if (doorsAttribute.getDoorsObjectType() == 2822400
                && ((hyperlinkIndex = cellModel.getExtAttrValue(32715)) != Integer.MAX_VALUE)) {
            sourceElement = this.writeHyperlink(element, cellModel, cellStyleIndex, hyperlinkIndex);
        }
        String lastString;
        if (content != null) {
            lastString = this.writeCellValue(sourceElement, element, content, cellStyleIndex, cellModel, hasLeadingSchar);
        } else {
            lastString = null;
        }
        if (doorsAttribute.getDoorsObjectType() == 2822400) {
            final int extAttrValue = cellModel.getExtAttrValue(32716);
            if (extAttrValue != Integer.MAX_VALUE) {
                this.writeCommentAnchor(sourceElement, extAttrValue);
            }
        }
        if (cellStyleIndex >= 0) {
            final DCellAttr dCellAttr2 = (DCellAttr) this.attrTable.get(cellStyleIndex);
            boolean b;
            if (lastString != null && lastString.length() > 0) {
                b = FontUtil.isFarEastChar(lastString.charAt(0));
            } else {
                b = false;
            }
            element.addAttribute("class", this.getStyleId(dCellAttr2, b));
        } else if (cellStyleIndex == -1) {
            int attrIndex = this.sheet.getRowAttrIndex(this.curRow);
            if (attrIndex == -1) {
                attrIndex = this.sheet.getColAttrIndex(this.curCol);
            }
            if (attrIndex == -1) {
                attrIndex = this.sheet.getAttrIndex();
            }
            if (attrIndex >= 0) {
                final DCellAttr dCellAttr3 = (DCellAttr) this.attrTable.get(attrIndex);
                boolean b2;
                if (lastString != null && lastString.length() > 0) {
                    b2 = FontUtil.isFarEastChar(lastString.charAt(0));
                } else {
                    b2 = false;
                }
                element.addAttribute("class", this.getStyleId(dCellAttr3, b2));
            }
        }
        if (this.curRow == 0) {
            final int[] indexes = this.columnIndexes;
            if (indexes != null && indexes.length > 0) {
                int index = indexes.length;
                do {
                    if (--index < 0) {
                        return;
                    }
                } while (this.columnIndexes[index] != this.curCol);
                int width = 0;
                for (int offset = 0; offset < this.colSpan; ++offset) {
                    width += this.sheet.getColumnWidth(this.curCol + offset);
                }
                element.addAttribute("width", this.intToCachedString(width));
            }
        }
    }

    protected boolean writeRichText(final Element element, final ShapeObject shapeObject, final Worksheet worksheet) {
        final ShapeEditor dataByPointer = shapeObject.getDataByPointer();
        if (dataByPointer instanceof TextObject) {
            final ComposeElement range = ((TextObject) dataByPointer).getRange();
            final TextControl textControl = TextControl.getInstance();
            final Document2 document = textControl.getTextEditor(this.auxSheet, 12).getDocument();
            int startParaRow = range.getStartParaRow(document);
            final int endParaRow = range.getEndParaRow(document);
            final Vector vector = new Vector<Element2>(2);
            ParagraphElement paragraph = null;
            if (endParaRow == startParaRow + 1) {
                final Object[] array = this.auxSheet.getSingleRowObjectForFC(startParaRow);
                final int count = this.auxSheet.getColumnCount(startParaRow) - 1;
                if (count < 1) {
                    return false;
                }
                if (count == 1) {
                    final String text = ((Element2) array[1]).getText();
                    if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                        return false;
                    }
                    vector.add((Element2) array[1]);
                } else {
                    final int length = array.length;
                    for (int index = 1; index < length; ++index) {
                        if (array[index] != null) {
                            vector.add((Element2) array[index]);
                        }
                    }
                }
                paragraph = (ParagraphElement) array[0];
            } else if (endParaRow > startParaRow) {
                for (; startParaRow < endParaRow; ++startParaRow) {
                    final Object[] array = this.auxSheet.getSingleRowObjectForFC(startParaRow);
                    if (array != null) {
                        if (paragraph == null) {
                            paragraph = (ParagraphElement) array[0];
                        }
                        final int length = array.length;
                        for (int index = 1; index < length; ++index) {
                            if (array[index] != null) {
                                vector.add((Element2) array[index]);
                            }
                        }
                    }
                }
            }
            int paraAlignType;
            int verticalAlign;
            if (paragraph != null) {
                if (AttributeUtil.hasAttribute(paragraph, -329, document)) {
                    paraAlignType = ((WPStyleManager) document.getAttributeStyleManager())
                            .getParaAlignType(paragraph);
                } else {
                    paraAlignType = 0;
                }
                verticalAlign = TextAttrUtil.getVerticalAlign(shapeObject.getShareAttLib(),
                        shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
                if (paraAlignType == 4) {
                    paraAlignType = 7;
                }
                if (verticalAlign == 4) {
                    verticalAlign = 7;
                }
            } else {
                paraAlignType = 0;
                verticalAlign = 0;
            }
            final int horizontalAlign = TextAttrUtil.getHorizontalAlign(shapeObject.getShareAttLib(),
                    shapeObject.getTextAttRow(), shapeObject.getTextAttLib());
            this.setTextAlign((horizontalAlign == 1 || horizontalAlign == 3) && paraAlignType != 3 ? 3 : paraAlignType);
            this.setVerticalAlign(verticalAlign);
            for (int size = vector.size(), k = 0; k < size; ++k) {
                final Element2 element2 = (Element2) vector.elementAt(k);
                final AttributeSet2 attributes = element2.getAttributes();
                final STAttrStyleManager attributeStyleManager = (WPStyleManager) document.getAttributeStyleManager();
                if (!attributeStyleManager.isFieldHidden(attributes)) {
                    String text2 = element2.getText();
                    if (text2 != null) {
                        if (text2.length() != 0) {
                            final String[] splitTextRuns;
                            if ((splitTextRuns = FcShapeLayout.splitTextRuns(text2)) != null) {
                                if (splitTextRuns.length != 0) {
                                    final int length3 = splitTextRuns.length;
                                    if (length3 > 5000) {
                                        final Element addElement = element.addElement("font");
                                        element.setIgnoreFormat(true);
                                        final DCellAttr fontAttr = this.buildFontAttr(attributeStyleManager, attributes,
                                                FontUtil.isFarEastChar(text2.charAt(0)));
                                        addElement.addAttribute("class", this.fontClassName(fontAttr));

                                        Element element3;
                                        if (!fontAttr.hasDelLine || fontAttr.delLineType <= 0) {
                                            element3 = addElement;
                                        } else {
                                            element3 = addElement.addElement("S");
                                        }
                                        if (fontAttr.hasSupSub) {
                                            if (fontAttr.supSub == 1) {
                                                element3 = addElement.addElement("SUP");
                                            } else {
                                                if (fontAttr.supSub == 2) {
                                                    element3 = addElement.addElement("SUB");
                                                }
                                            }
                                        }
                                        if (text2.indexOf(11) != -1) {
                                            text2 = text2.replace('\u000b', '\n');
                                        }
                                        final int endIndex = text2.indexOf(13);
                                        if (endIndex != -1) {
                                            text2 = text2.substring(0, endIndex);
                                        }
                                        int start = 0;
                                        for (int newLinePos = text2.indexOf(10); newLinePos != -1; newLinePos = text2.indexOf(10, start)) {
                                            final String line = text2.substring(start, newLinePos);
                                            if (line.length() != 0) {
                                                element3.addText(line);
                                            }
                                            element3.addElement("BR");
                                            start = newLinePos + 1;
                                        }
                                        if (start < text2.length()) {
                                            element3.addText(text2.substring(start));
                                        }
                                    } else {
                                        for (int index = 0; index < length3; ++index) {
                                            final Element addElement2 = element.addElement("font");
                                            element.setIgnoreFormat(true);
                                            String s = splitTextRuns[index];
                                            if (s != null) {
                                                if (s.length() != 0) {
                                                    final DCellAttr fontAttr2 = this.buildFontAttr(attributeStyleManager, attributes, FontUtil.isFarEastChar(s.charAt(0)));
                                                    addElement2.addAttribute("class", this.fontClassName(fontAttr2));

                                                    Element element4;
                                                    if (!fontAttr2.hasDelLine || fontAttr2.delLineType <= 0) {
                                                        element4 = addElement2;
                                                    } else {
                                                        element4 = addElement2.addElement("S");
                                                    }
                                                    if (fontAttr2.hasSupSub) {
                                                        if (fontAttr2.supSub == 1) {
                                                            element4 = addElement2.addElement("SUP");
                                                        } else {
                                                            if (fontAttr2.supSub == 2) {
                                                                element4 = addElement2.addElement("SUB");
                                                            }
                                                        }
                                                    }
                                                    if (FontUtil.isSymbolFont(attributeStyleManager.getReplaceFontName(attributes))) {
                                                        final char[] charArray = s.toCharArray();
                                                        if (charArray != null) {
                                                            for (int charIndex = 0; charIndex < charArray.length; ++charIndex) {
                                                                charArray[charIndex] &= 0xFFF;
                                                            }
                                                            s = new String(charArray);
                                                        }
                                                    }
                                                    if (s.indexOf(11) != -1) {
                                                        s = s.replace('\u000b', '\n');
                                                    }
                                                    final int endIndex2 = s.indexOf(13);
                                                    if (endIndex2 != -1) {
                                                        s = s.substring(0, endIndex2);
                                                    }
                                                    int start = 0;
                                                    for (int newLinePos = s.indexOf(10); newLinePos != -1; newLinePos = s.indexOf(10, start)) {
                                                        final String line = s.substring(start, newLinePos);
                                                        if (line.length() != 0) {
                                                            element4.addText(line);
                                                        }
                                                        element4.addElement("BR");
                                                        start = newLinePos + 1;
                                                    }
                                                    if (start < s.length()) {
                                                        element4.addText(s.substring(start));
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
        return true;
    }

}
