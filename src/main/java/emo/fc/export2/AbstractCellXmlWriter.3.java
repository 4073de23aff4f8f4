package emo.fc.export2;

import com.android.java.awt.Color;
import emo.commonkit.font.FontInfo;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.export.CommentField;
import emo.fc.export.ValueParser;
import emo.fc.export.shape.ShapeXmlExporter;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.table.model.Table;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;
import orge.dom4j.io.EXMLWriter;

/**
 * 将文档内容写成 XML 的抽象写入器，包括文字表、单元格、域代码与文本字符的导出。
 */
public abstract class AbstractCellXmlWriter {

    private boolean fieldActive;
    private int[] bookmarkPositions;
    public Element bodyElement;
    private boolean bookmarkOpen;
    public String basePath;
    private int hyperIdCounter;
    public Element rootElement;
    private int attrIndex;
    private Vector<FontInfo> fontList;
    public Element cellStyleRoot;
    private boolean inLastRun;
    private boolean isLastParagraph;
    public Element tableElement;
    public Document outputDocument;
    public Element bookmarkElement;
    public Namespace defaultNamespace;
    public ShapeXmlExporter fieldHandler;
    protected boolean hasStartMarks;
    private CellAttrSource libSet;
    protected Vector<Long> footnoteBreaks;
    protected Vector<Long> endOffsets;
    private int nextId;
    protected Vector<String> bookmarkNames;
    protected Vector<Long> footnotePositions;
    private CharBuffer charWriter;
    public STAttrStyleManager styleManager;
    protected Vector<String> fieldNames;
    public DoorsSheet docContext2;
    protected Vector<Long> startOffsets;
    public DoorsSheet cellStore;
    protected Vector<String> commentAnchorIds;
    protected Vector<String> commentRefIds;
    protected Vector<Long> commentEnds;
    public Namespace textNamespace;
    private TreeSet<Long> sortedPositions;
    private boolean bulletSetFlag;
    public Namespace colorNamespace;
    private Vector<Long> fieldOffsets;
    private IntList equationIndex;
    private IntList charAttrs;
    private Vector<Boolean> boldFlags;
    private int fieldIndex;
    private IntList charStyles;
    private int endIndex;
    private CommentField borderState;
    public Document bookmarkDocument;
    private Vector<CommentField> fieldStack;
    private IntList paraStyles;
    public int docType = -1;
    public DoorsWorkbook docContext;

    private void writeTable(Element parent, Object[] elements, EXMLWriter writer) {
        try {
            int sheetId = ShortTableSearch.findValue(((Element2) elements[0]).getOtherAttr(), 16048);
            if (sheetId < 0 || sheetId > this.cellStore.getColumnCount(89)) {
                return;
            }
            Object sheetRef = this.cellStore.getCellObjectForFC(89, sheetId);
            if (!(sheetRef instanceof Table)) {
                return;
            }
            Table table = (Table) sheetRef;
            if ((docContext == null) || (docContext.getDocumentInfo() == null)) {
                return;
            }
            Worksheet sheetOfTable = this.docContext.getDocumentInfo().getSheet(table.getSheetID());
            if (sheetOfTable == null) {
                return;
            }
            DoorsSheet auxSheet = sheetOfTable.getAuxSheet();
            if (auxSheet == null) {
                return;
            }
            if (this.libSet == null) {
                this.libSet = this.docContext.getDocumentInfo().getLibSet();
            }
            Vector merges = sheetOfTable.getMergeVector();
            if (merges != null) {
                merges = (Vector) merges.clone();
            }
            int count = table.getRowCount();
            int columnCount = table.getColCount() - 1;
            Element tableElem = parent.addElement(new QName("\u6587\u5b57\u8868_416C", this.textNamespace));
            if (writer != null) {
                writer.writeBeginElement(tableElem);
            }

            /*
             * Block B: table borders and repeat settings from the aux sheet
             */
            AttributeSet2 tableAttrSet2 = ((Element2) elements[0]).getAttributes();
            int[] maxNo = BookmarkSupport.getTableInts(auxSheet);
            DCellAttr cellAttr = this.libSet.getCellAttr(sheetOfTable.getAttrIndex());
            if (cellAttr == null) {
                cellAttr = BookmarkSupport.getDefaultCellAttr(auxSheet);
            }
            DCellAttr cellAttr2 = cellAttr;
            // -2 表示未设置该边框
            int topStyle = -2;
            float topWidth = 0.0F;
            Color topColor = null;
            Integer topStyleObj = (Integer) auxSheet.getCellObjectForFC(203, 18);
            if ((topStyleObj != null) && (topStyleObj.intValue() != -2)) {
                topStyle = topStyleObj;
                Integer topColorObj = (Integer) auxSheet.getCellObjectForFC(203, 19);
                if (topColorObj != null) {
                    topColor = TableUtils.toColor(topColorObj);
                }
                Float topWidthObj = (Float) auxSheet.getCellObjectForFC(203, 20);
                if (topWidthObj != null) {
                    topWidth = topWidthObj;
                }
            }
            int bottomStyle = -2;
            float bottomWidth = 0.0F;
            Color bottomColor = null;
            Integer bottomStyleObj = (Integer) auxSheet.getCellObjectForFC(203, 21);
            if ((bottomStyleObj != null) && (bottomStyleObj.intValue() != -2)) {
                bottomStyle = bottomStyleObj;
                Integer bottomColorObj = (Integer) auxSheet.getCellObjectForFC(203, 22);
                if (bottomColorObj != null) {
                    bottomColor = TableUtils.toColor(bottomColorObj);
                }
                Float bottomWidthObj = (Float) auxSheet.getCellObjectForFC(203, 23);
                if (bottomWidthObj != null) {
                    bottomWidth = bottomWidthObj;
                }
            }
            Integer repeatObj = (Integer) auxSheet.getCellObjectForFC(203, 0);
            boolean headerRepeat = (repeatObj != null) && (repeatObj.intValue() != 0);
            Element tableElem3 = createCellElement(tableElem, auxSheet, sheetOfTable, maxNo, tableAttrSet2, table, cellAttr2, columnCount, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor, repeatObj);
            if (writer != null) {
                writer.write(tableElem3);
                tableElem3.detach();
            }
            boolean headerRowRepeat = Integer.valueOf(1).equals(auxSheet.getCellObjectForFC(203, 12));

            /*
             * Block C: dump every row/cell, honoring merges
             */
            for (int r = 0; r < count; r++) {
                Element rowElem = tableElem.addElement(new QName("\u884c_41CD", this.textNamespace));
                writeRowAttrs(rowElem, r, sheetOfTable);
                int preRowEnd = BookmarkSupport.getRowEndColumn(r, columnCount, sheetOfTable);
                boolean started = false;
                int mergedNum = 0;
                int c3 = 0;
                while (c3 < columnCount) {
                    CellModel fc = sheetOfTable.getCell(r, c3);
                    if (fc == null || !(TableUtils.getCellElement(sheetOfTable, r, c3) instanceof ComposeElement) || c3 >= preRowEnd) {
                        if (!started) {
                            // 首个内容单元格之前的合并单元格不计入前导空单元格数
                            c3++;
                            if (fc != null && this.libSet.getCellAttr(fc.getAttrIndex()) != null && this.libSet.getCellAttr(fc.getAttrIndex()).isMerge) {
                                mergedNum++;
                            }
                            continue;
                        }
                        if (fc != null && c3 < preRowEnd) {
                            c3++;
                            continue;
                        }
                        addCellSpanAttr(rowElem, columnCount - c3);
                        break;
                    }
                    if (!started) {
                        int addSizeNum = c3 - mergedNum;
                        if (addSizeNum > 0) {
                            addCellSpanAttr(rowElem, addSizeNum);
                        }
                        started = true;
                    }
                    DCellAttr tableCellAttr = this.libSet.getCellAttr(fc.getAttrIndex());
                    if (tableCellAttr == null) {
                        tableCellAttr = new DCellAttr();
                    }
                    if (merges != null && tableCellAttr.setMerge && tableCellAttr.isMerge) {
                        /*
                         * Merge
                         */
                        boolean isMerged = false;
                        int mergeNum = merges.size();
                        for (int mg = 0; mg < mergeNum; mg++) {
                            BasicRange br = (BasicRange) merges.get(mg);
                            if (br != null && c3 == br.getStartColumn()) {
                                int mc = br.getColumnCount();
                                int ms = br.getStartRow();
                                int me = br.getEndRow();
                                if (r == ms) {
                                    // 合并区域的下边框取自其末行单元格
                                    CellModel tableCell = sheetOfTable.getCell(me, c3);
                                    if (tableCell != null) {
                                        DCellAttr tableCellAttr2 = this.libSet.getCellAttr(tableCell.getAttrIndex());
                                        if (tableCellAttr2 != null) {
                                            tableCellAttr = (DCellAttr) tableCellAttr.clone();
                                            tableCellAttr.hasBottomB = tableCellAttr2.hasBottomB;
                                            tableCellAttr.bbColor = tableCellAttr2.bbColor;
                                            tableCellAttr.bbType = tableCellAttr2.bbType;
                                            tableCellAttr.bbWidth = tableCellAttr2.bbWidth;
                                        }
                                    }
                                    DCellAttr mattr = BookmarkSupport.applyMergeBorders(tableCellAttr, this.libSet, sheetOfTable, r, br.getEndColumn());
                                    writeCell(rowElem, auxSheet, sheetOfTable, r, c3, count, preRowEnd, br.getRowCount(), mc, mattr, headerRowRepeat, headerRepeat, maxNo, cellAttr2, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor);
                                    c3 += mc;
                                    if (ms == me) {
                                        merges.remove(mg);
                                    }
                                } else if (r > ms && r < me) {
                                    c3 += mc;
                                } else if (r == me) {
                                    c3 += mc;
                                    merges.remove(mg);
                                } else {
                                    continue;
                                }
                                isMerged = true;
                                break;
                            }
                        }
                        if (!isMerged) {
                            DCellAttr outputAttr = (DCellAttr) tableCellAttr.clone();
                            outputAttr.isMerge = false;
                            outputAttr.setMerge = false;
                            writeCell(rowElem, auxSheet, sheetOfTable, r, c3, count, preRowEnd, 1, 1, outputAttr, headerRowRepeat, headerRepeat, maxNo, cellAttr2, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor);
                            c3++;
                        }
                    } else {
                        writeCell(rowElem, auxSheet, sheetOfTable, r, c3, count, preRowEnd, 1, 1, tableCellAttr, headerRowRepeat, headerRepeat, maxNo, cellAttr2, topStyle, topWidth, topColor, bottomStyle, bottomWidth, bottomColor);
                        c3++;
                    }
                }
                if (rowElem.nodeCount() < 2) {
                    addCellSpanAttr(rowElem, 1);
                }
                if (writer != null) {
                    writer.write(rowElem);
                    rowElem.detach();
                }
            }
            if (writer != null) {
                writer.writeEndElement(tableElem);
                writer.flush();
                tableElem.detach();
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeCell(Element tableElem, DoorsSheet store, Worksheet sheet, int rowIndex, int columnIndex, int rcount, int columnCount, int rowSpan, int columnSpan, DCellAttr cellAttr, boolean isMergeCell, boolean isExport, int[] maxAttrNo, DCellAttr cellAttr2, int topBBType, float topBBWidth, Color topBBColor, int bottomBBType, float bottomBBWidth, Color bottomBBColor) throws Exception {
        Element cellElem = tableElem.addElement(new QName("\u5355\u5143\u683c_41BE", this.textNamespace));
        writeCellProperties(cellElem, sheet, rowIndex, columnIndex, rcount, columnCount, rowSpan, columnSpan, cellAttr, isMergeCell, isExport, maxAttrNo, cellAttr2, topBBType, topBBWidth, topBBColor, bottomBBType, bottomBBWidth, bottomBBColor);
        Object ef = TableUtils.getCellElement(sheet, rowIndex, columnIndex);
        if ((ef instanceof BasicRange) && store != null) {
            BasicRange rangeRef = (BasicRange) ef;
            int startRow = rangeRef.getStartRow();
            int endRow = startRow + rangeRef.getRowCount();
            while (startRow < endRow) {
                writeParagraph(cellElem, store.getSingleRowObjectForFC(startRow), store.getColumnCount(startRow), null, null);
                startRow++;
            }
        }
    }

    private void writeBookmarkEnd(Element parent, long position) {
        if ((this.endOffsets != null) && (this.endOffsets.size() > 0)) {
            int idx = 0;
            while (idx < this.endOffsets.size()) {
                long pos1 = this.endOffsets.elementAt(idx);
                if (position == pos1) {
                    addRegionEnd(parent, false, this.bookmarkNames.get(idx));
                    removeRevisionEntry(0, idx, false);
                } else {
                    idx++;
                }
            }
        }
    }

    private Element processFieldText(Element parent, Element2 elem, long position, String txt) throws Exception {
        int annotation;
        Element actualParent = parent;
        if (this.fieldIndex >= this.fieldOffsets.size()) {
            this.bulletSetFlag = false;
            writeCharByStyle(parent, elem, position, txt);
            return parent;
        }
        long pos = this.fieldOffsets.elementAt(this.fieldIndex);
        if (position == pos) {
            writeRangeMarks(parent, position);
            int fieldtype = this.equationIndex.get(this.fieldIndex);
            int fidx = this.charAttrs.get(this.fieldIndex);
            boolean bold = this.boldFlags.elementAt(this.fieldIndex);
            if (fieldtype == 19) {
                this.endIndex++;
                CommentField cf = new CommentField();
                this.borderState = cf;
                cf.fieldType = fidx;
                cf.state = 19;
                cf.position = position;
                this.fieldStack.addElement(cf);
                if ((BookmarkSupport.isRegionField(this.borderState.fieldType)) || ((annotation = this.borderState.fieldType) == 87) || (annotation == 124) || (annotation == 125) || (annotation == 126) || (annotation == 46)) {
                    this.borderState.parentElement = parent;
                    if ((this.fieldActive) && (this.borderState.fieldType == 66)) {
                        // skip
                    } else {
                        int number = this.borderState.fieldType;
                        if (number == 86) {
                            this.fieldActive = true;
                        }
                        addRegionStart(parent, ValueParser.getFieldTypeName(number).toLowerCase(), bold);
                        actualParent = addParagraphContainer(parent);
                    }
                }
            } else if (fieldtype == 20) {
                endField(parent, elem, position);
                if (this.endIndex > 0) {
                    this.borderState = this.fieldStack.elementAt(this.endIndex - 1);
                    this.borderState.state = 20;
                    if (this.borderState.parentElement != null) {
                        if (!BookmarkSupport.isRegionField(this.borderState.fieldType)) {
                            annotation = this.borderState.fieldType;
                            if (annotation == 87 || annotation == 124 || annotation == 125 || annotation == 126 || annotation == 46) {
                                actualParent = this.borderState.parentElement;
                            }
                        } else {
                            actualParent = this.borderState.parentElement;
                        }
                    }
                }
            } else if (fieldtype == 21 && this.endIndex > 0) {
                this.borderState = this.fieldStack.elementAt(this.endIndex - 1);
                if ((this.fieldActive) && (this.borderState.fieldType == 66)) {
                    Element element = ensureSentenceElement(parent).addElement(new QName("\u533a\u57df\u7ed3\u675f_4167", this.textNamespace));
                    element.addAttribute("\u6807\u8bc6\u7b26\u5f15\u7528_4168", this.basePath);
                } else {
                    if ((BookmarkSupport.isRegionField(this.borderState.fieldType)) || ((annotation = this.borderState.fieldType) == 87) || (annotation == 124) || (annotation == 125) || (annotation == 126) || (annotation == 46)) {
                        int number = this.borderState.fieldType;
                        if (number == 86) {
                            this.fieldActive = false;
                        }
                        if ((this.borderState.parentElement != null) && BookmarkSupport.isParentRestoringField(number)) {
                            actualParent = this.borderState.parentElement;
                        }
                        endRegion(actualParent);
                    }
                }
                this.endIndex--;
                this.fieldStack.removeElementAt(this.endIndex);
                this.borderState = null;
            }
            this.fieldIndex += 1;
            position += 1;
            txt = txt.substring(1);
            if (this.fieldIndex == this.fieldOffsets.size()) {
                this.bulletSetFlag = false;
            }
        } else if (position < pos) {
            int len = txt.length();
            if (len + position <= pos) {
                writeTextRun(parent, elem, position, txt);
                return parent;
            }
            int size = (int) (pos - position);
            writeTextRun(parent, elem, position, txt.substring(0, size));
            position += size;
            txt = txt.substring(size);
        } else if (position > pos) {
            int current = this.fieldIndex;
            int last = this.fieldOffsets.size() - 1;
            writeCharByStyle(parent, elem, position, txt);
            if (current < last) {
                this.fieldIndex += 1;
                return parent;
            } else {
                this.bulletSetFlag = false;
                return parent;
            }
        }
        if (txt.length() > 0) {
            return processFieldText(actualParent, elem, position, txt);
        }
        return actualParent;
    }

    private void endField(Element parent, Element2 elem, long position) throws Exception {
        if (this.endIndex > 0) {
            this.borderState =this.fieldStack.elementAt(this.endIndex - 1);
            if (BookmarkSupport.isTextField(this.borderState.fieldType)) {
                String text = this.borderState.code;
                text = cleanFieldCode(text);
                int len = text.length();
                if (len > 0) {
                    writeCharByStyle(parent, elem, position - len, text);
                }
            } else if ((this.fieldActive) && (this.borderState.fieldType == 66)) {
                writeHyperlinkField();
            }
        }
    }

    private String cleanFieldCode(String text) {
        try {
            // 仅在含日期格式开关 \@ 时改写域代码，否则原样返回
            String code = text.trim();
            if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                code = code.substring(0, code.length() - 14).trim();
            }
            StringBuffer sb = new StringBuffer();
            int start = code.indexOf("\\@");
            if (start >= 0) {
                if (start == 0) {
                    sb.append(" ");
                }
                sb.append(code.substring(0, start += 2) + " ");
                code = code.substring(start).trim();
                if (code.startsWith("\"")) {
                    code = code.substring(1);
                }
                if (code.endsWith("\"")) {
                    code = code.substring(0, code.length() - 1);
                }
                text = buildDateFieldCode(sb.toString(), code.trim());
            }
            return text;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return text;
    }

    private void writeShading(Element parent, short[] shading) {
        if((shading != null) && (shading.length != 0)) {
            Namespace ns = this.colorNamespace;
            Element element = parent.addElement((new QName("\u586B\u5145_4134", this.textNamespace))).addElement((new QName("\u56FE\u6848_800A", ns)));
            int index = this.styleManager.getShadingIndex(shading);
            String value = ValueParser.getPatternName(index);
            if(value != null) {
                element.addAttribute("\u7C7B\u578B_8008", value);
            }

            if(index > 0) {
                String fgColor = ValueParser.toColorString(this.styleManager.getShadingForeground(shading));
                element.addAttribute("\u524D\u666F\u8272_800B", fgColor);
            }

            String bgColor = ValueParser.toColorString(this.styleManager.getShadingBackground(shading));
            element.addAttribute("\u80CC\u666F\u8272_800C", bgColor);
        }
    }

    private void writeText(Element parent, String txt) {
        int len = txt.length();
        int spaceCount = 0;
        boolean isBookmarkEnd = false;
        int i = 0;
        while (true) {
            if (i >= len) {
                break;
            }
            char ch = txt.charAt(i);
            if ((!this.inLastRun) || (i != len - 1) || ((ch != '\n') && (ch != '\r') && (ch != '\f'))) {
                if (ch != '\u0007') {
                    if (ch == ' ') {
                        flushTextBuffer(parent);
                        spaceCount++;
                    } else if (ch == '\t') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u5236\u8868\u7b26_415E", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch == '\u000b') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u6362\u884c\u7b26_415F", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch == '\u000e') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u5206\u680f\u7b26_4160", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch == '\u000f') {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        } else {
                            flushTextBuffer(parent);
                        }
                        QName qName = new QName("\u5206\u9875\u7b26_4163", this.textNamespace);
                        parent.addElement(qName);
                    } else if (ch >= 0 && ch < 32) {
                        QName qName = new QName("\u8f6c\u4e49\u5e8f\u5217_4250", this.textNamespace);
                        Element xmlEl = parent.addElement(qName);
                        xmlEl.addAttribute("\u503c_4251", Integer.toString(ch));
                    } else {
                        if (spaceCount > 0) {
                            addSpace(parent, spaceCount);
                            spaceCount = 0;
                        }
                        this.charWriter.appendChar(ch);
                    }
                }
            } else if (this.docType == 2) {
                if ((this.isLastParagraph) && (this.bookmarkOpen)) {
                    isBookmarkEnd = true;
                }
            }
            i++;
        }
        if (spaceCount > 0) {
            addSpace(parent, spaceCount);
        } else {
            flushTextBuffer(parent);
        }
        if (isBookmarkEnd) {
            addRegionEnd(parent, true, this.basePath);
            this.bookmarkOpen = false;
            this.basePath = null;
            this.bookmarkPositions = null;
        }
    }
}
