package emo.fc.html;
import com.cydetia.swing.text.Style;
import app.doc.DoorsUnitUtil;
import emo.commonkit.number.NumberUtil;
import doc.model.api.AttributeSet2;
import emo.commonkit.CommonConstants;
import emo.commonkit.RangeUtil;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberUtil2;
import emo.commonkit.number.TextUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.RangeRef;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlCellHandler {
    private Vector<String> texts; // 用于临时存储文本，见readTextRuns
    private Vector<AttributeSet2> cellStyles; // 用于临时存储文本属性，见readTextRuns
    private int[] cellTypes, colIndexes; // 自动筛选，记录筛选条件的类型与偏移量
    private int dataCount, sheetIndex, doorsRow, sheetIndex2, pageFlags; // dataCount为自动筛选条件个数，pageFlags第0位表示横向页面
    private boolean autoFit; // 是否自动筛选
    private String[][] cellGrid; // 对应活动表的页眉页脚
    private WStyleSheet styleSheet2; // 用于临时存放样式表，见loadStyles
    private SpreadsheetBook book; // 文档对象
    private StringBuffer textBuffer;
    private DoorsSheet auxSheet, docRangeB;
    private Vector<SheetFormula> cellObjects2;
    private Hashtable<String, Style> styleMap;
    private Vector<String> arrayRanges;
    private Hashtable<String, DCellAttr> attrsByName = new Hashtable<String, DCellAttr>(); // name->DCellAttr
    private boolean inTable, cancelled;
    private emo.commonobj.IntList cellProperties;
    private String[] classNames;
    private Object[] autoFilterOptions; // 自动筛选选项，长度为3，0位置为筛选区域
    private Worksheet sheet; // 活动表
    private doc.model.api.Document2 context2; // 文档模型
    /**
     * Parallel to cellObjects2: entry i holds {firstRow, firstCol, lastRow, lastCol} for
     * cellObjects2 entry i.
     */
    private Vector<int[]> cellRanges;
    private int rowStep;

    private void setNumberFormat(DCellAttr attr, Object styleValue) {
        // A null or empty style value leaves attr untouched.
        if (styleValue != null && (styleValue == null || styleValue.toString().length() != 0)) {
            try {
                String format = normalizeFormat(styleValue.toString());
                if ("Standard".equalsIgnoreCase(format)) {
                    format = "#,##0.00";
                } else if ("Short Date".equalsIgnoreCase(format)) {
                    // The '-' in these patterns is swapped for the locale's date separator.
                    format = "yyyy-m-d".replace('-', TextUtil.getDateSeparator());
                } else if ("Long Date".equalsIgnoreCase(format)) {
                    format = "yyyy\"年\"m\"月\"d\"日\"";
                } else if ("General Date".equalsIgnoreCase(format)) {
                    format = "yyyy-m-d h:mm".replace('-', TextUtil.getDateSeparator());
                } else if ("Short Time".equalsIgnoreCase(format)) {
                    format = "h:mm";
                } else if ("Long Time".equalsIgnoreCase(format)) {
                    format = "h:mm:ss AM/PM";
                } else if ("Percent".equalsIgnoreCase(format)) {
                    format = "0.00%";
                } else if ("Scientific".equalsIgnoreCase(format)) {
                    format = "0.00E+00";
                } else if ("Fixed".equalsIgnoreCase(format)) {
                    format = "0.00";
                } else if ("Medium Time".equalsIgnoreCase(format)) {
                    format = "h:mm AM/PM";
                } else if ("Medium Date".equalsIgnoreCase(format)) {
                    format = "d-mmm-yy".replace('-', TextUtil.getDateSeparator());
                } else if ("dddd".equalsIgnoreCase(format)) {
                    format = "aaaa";
                } else if ("ddd".equalsIgnoreCase(format)) {
                    format = "aaa";
                } else if ("dddd;@".equalsIgnoreCase(format)) {
                    format = "aaaa;@";
                } else if ("ddd;@".equalsIgnoreCase(format)) {
                    format = "aaa;@";
                } else if (format.startsWith("[ENG]")) {
                    // The 5-character "[ENG]" prefix is dropped before the rest is used as the
                    // format.
                    format = format.substring(5, format.length());
                    if ("dddd, mmmm dd, yyyy".equals(format)) {
                        format = "yyyy\"年\"m\"月\"d\"日\";@";
                    }
                } else if ("_@;* #,##0.00_A;;_@;* @;#,##0.00A;;_@;* \"-\"??_A;;_@;@_A".equalsIgnoreCase(format)
                        || "General".equalsIgnoreCase(format)) {
                    format = "General";
                } else if (format.indexOf("AM/PM") != -1 && format.indexOf(":") == -1) {
                    format = format.replaceAll("AM/PM", "上午/下午");
                }
                int numberType = NumberFormatClassifier.detectNumberType(format);
                // Types 1 and 2 without a ';' section separator are treated as type 11.
                if ((numberType == 1 || numberType == 2) && format.indexOf(";") == -1) {
                    numberType = 11;
                }
                // A negative type leaves attr untouched, and so does any exception.
                if (numberType >= 0) {
                    attr.hasNumber = true;
                    attr.numberIndex = numberType;
                    attr.numberFormat = format;
                    if (numberType == 11) {
                        // Type 11 formats are collected once each. The array grows by one per new
                        // format.
                        if (classNames == null) {
                            classNames = new String[1];
                            classNames[0] = format;
                        } else if (!containsString(classNames, format)) {
                            String[] newFormats = new String[classNames.length + 1];
                            System.arraycopy(classNames, 0, newFormats, 0, classNames.length);
                            newFormats[classNames.length] = format;
                            classNames = newFormats;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void noOp(int arg) {
    }

    private void registerRange(String refText, SheetFormula value) {
        // Both vectors are created together and grow together, so they stay parallel.
        if (cellObjects2 == null) {
            cellObjects2 = new Vector<SheetFormula>();
            cellRanges = new Vector<int[]>();
        }
        try {
            RangeRef range = RangeUtil.parseReference(refText, sheet);
            if (range != null) {
                int firstRow = range.startRow, firstCol = range.startCol, lastRow = range.endRow, lastCol = range.endCol;
                // A negative end row or column means a single cell, so the range collapses onto
                // its start.
                if (lastRow < 0) {
                    lastRow = firstRow;
                }
                if (lastCol < 0) {
                    lastCol = firstCol;
                }
                int[] dest = new int[]{firstRow, firstCol, lastRow, lastCol};
                cellRanges.addElement(dest);
                // The clone is stored, so later changes to value do not reach the registered copy.
                // A value that is not a DoorsAttribute throws, and the catch swallows it.
                cellObjects2.addElement((SheetFormula) ((DoorsAttribute) value).clone());
                sheet.getBook().addKey(book.getBookName(), sheet.getID(), firstRow, firstCol, lastRow, lastCol);
            }
        } catch (Exception e) {
        }
    }

    // shtType: Chart、Module、MacroSheet、Dialog 或其他
    private void setSheetType(String shtType, DoorsSheet inpSheet) {
        // Every type sets key 3. Module, MacroSheet and Dialog also set key 4 to 4.
        if ("Chart".equalsIgnoreCase(shtType)) {
            inpSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 1));
        } else if ("Module".equalsIgnoreCase(shtType)) {
            inpSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 3));
            inpSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
        } else if ("MacroSheet".equalsIgnoreCase(shtType)) {
            inpSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 2));
            inpSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
        } else if ("Dialog".equalsIgnoreCase(shtType)) {
            inpSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 4));
            inpSheet.setCellObjectForFC(201, 4, Integer.valueOf(4));
        } else {
            inpSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));
        }
    }

    private void readAutoFilter(Element inpNode) {
        String attrRange = inpNode.attributeValue("autofilterrange", true);
        // Without a range attribute and without an earlier range, this node has no filter to
        // attach to.
        if (attrRange == null && autoFilterOptions == null) {
            return;
        }
        // Only the first node that carries autofilterrange sets up the filter. Later nodes reuse
        // autoFilterOptions and add criteria only.
        if (autoFilterOptions == null) {
            RangeRef range = RangeUtil.parseReference(attrRange, sheet);
            if (range == null) {
                return;
            } else {
                int firstRow = range.startRow, firstCol = range.startCol, lastRow = range.endRow, lastCol = range.endCol;
                if (lastRow == -1) {
                    lastRow = firstRow;
                }
                if (lastCol == -1) {
                    lastCol = firstCol;
                }
                if (autoFilterOptions == null) {
                    autoFilterOptions = new Object[3];
                }
                autoFilterOptions[0] = new BasicRange(firstRow, firstCol, lastRow, lastCol);
                int deltaCol = lastCol - firstCol + 1;
                // cellTypes and colIndexes are indexed by dataCount and are only allocated once,
                // sized to the first range's column count. For example, range A1:D1 gives 4 slots.
                // dataCount must stay below that size.
                if (cellTypes == null) {
                    cellTypes = new int[deltaCol];
                }
                if (colIndexes == null) {
                    colIndexes = new int[deltaCol];
                }
                cellProperties = new emo.commonobj.IntList();
                autoFit = true;
            }
        }
        String type = inpNode.attributeValue("autofilter", true);
        if (type != null && autoFit) {
            Object[] tmpOption = new Object[8]; // 0是否为top,1条目数,2条目是否是百分比
            tmpOption[0] = Boolean.FALSE;
            tmpOption[1] = 10;
            tmpOption[2] = Boolean.FALSE;
            tmpOption[3] = CommonConstants.ONE;
            tmpOption[4] = "";
            tmpOption[5] = Boolean.FALSE;
            tmpOption[6] = CommonConstants.ZERO;
            tmpOption[7] = "";
            String typeValue = inpNode.attributeValue("autofiltervalue", true);
            if (typeValue != null) {
                if ("custom".equalsIgnoreCase(type)) {
                    int idx = typeValue.indexOf(',');
                    if (idx != -1) {
                        parseCriteria(typeValue.substring(0, idx), tmpOption, true);
                        // With a comma, the first criterion is the text before the first comma and
                        // the second is the text after the last comma.
                        parseCriteria(typeValue.substring(typeValue.lastIndexOf(',') + 1), tmpOption, false);
                        if (typeValue.indexOf("and") != -1) {
                            // The "and"/"or" test looks at the whole value, operands included. If
                            // neither word is found, cellTypes keeps its earlier value.
                            cellTypes[dataCount] = 1;
                        } else if (typeValue.indexOf("or") != -1) {
                            tmpOption[5] = Boolean.TRUE;
                            cellTypes[dataCount] = 4;
                        }
                    } else {
                        parseCriteria(typeValue, tmpOption, true);
                        if (typeValue.startsWith("=") && !typeValue.startsWith("==")) { // 支持单条公式
                            cellTypes[dataCount] = 10;
                        } else {
                            cellTypes[dataCount] = 1;
                        }
                    }
                } else if ("top".equalsIgnoreCase(type) || "bottom".equalsIgnoreCase(type)) {
                    int idx = typeValue.indexOf('%');
                    if ("top".equalsIgnoreCase(type)) {
                        tmpOption[0] = Boolean.TRUE;
                        cellTypes[dataCount] = (idx != -1) ? 6 : 5;
                    } else {
                        cellTypes[dataCount] = (idx == -1) ? 2 : 3;
                    }
                    // The count is the text before '%'. For example, "10%" gives a count of 10
                    // with the percent flag set, and type 6 for top or 3 for bottom. Non-numeric
                    // text throws here and is not caught.
                    tmpOption[1] = Integer.parseInt((idx != -1) ? typeValue.substring(0, idx) : typeValue);
                    tmpOption[2] = (idx != -1) ? Boolean.TRUE : Boolean.FALSE;
                } else if ("blank".equalsIgnoreCase(type)) {
                    cellTypes[dataCount] = 8;
                } else if ("nonblank".equalsIgnoreCase(type)) {
                    cellTypes[dataCount] = 9;
                } else if ("all".equalsIgnoreCase(type)) {
                    cellTypes[dataCount] = 0;
                } else {
                    cellTypes[dataCount] = 10;
                }
            }
            // This runs even when autofiltervalue is absent, so every autofilter column takes a
            // slot and dataCount stays in step with the recorded options.
            colIndexes[dataCount] = auxSheet.setSingleRowObject(tmpOption); // 此处记录值
            dataCount++;
        }
    }

    private void applyPageStyle(Style style) {
        if (style == null) {
            return;
        }
        Object value = style.getAttribute("margin");
        if (value != null) {
            applyPageMargins(value.toString());
        }
        value = style.getAttribute("mso-header-margin");
        if (value != null) {
            float hdMargin = HtmlUtils.parseLength(value.toString(), 1.3F);
            docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.HEADER_MARGIN, Double.valueOf(NumberUtil.convert(hdMargin)));
        }
        value = style.getAttribute("mso-footer-margin");
        if (value != null) {
            float ftMargin = HtmlUtils.parseLength(value.toString(), 1.3F);
            docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.FOOTER_MARGIN, Double.valueOf(NumberUtil.convert(ftMargin)));
        }
        value = style.getAttribute("mso-header-data");
        if (value != null) {
            // Row 0 of cellGrid holds headers and row 1 footers, one column per sheet.
            cellGrid[0][sheetIndex2] = value.toString();
            inTable = true;
        }
        value = style.getAttribute("mso-footer-data");
        if (value != null) {
            cellGrid[1][sheetIndex2] = value.toString();
            inTable = true;
        }
        value = style.getAttribute("mso-page-orientation");
        // Landscape swaps the stored paper width and height. When they are unset, the defaults
        // 595.35 and 842 are swapped in, giving height 595.35 and width 842.
        if (value != null && "landscape".equalsIgnoreCase((String) value)) {
            pageFlags |= 1;
            Object l = docRangeB.getDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_WIDTH);
            Object w = docRangeB.getDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_HEIGHT);
            if (l == null) {
                l = Double.valueOf(595.3499755859375D);
            }
            if (w == null) {
                w = Double.valueOf(842.0D);
            }
            docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_HEIGHT, l);
            docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PAPER_WIDTH, w);
        } else {
            // Any other orientation clears bit 0 again, so the last style applied wins.
            pageFlags &= (~1);
        }
        value = style.getAttribute("mso-horizontal-page-align");
        if (value != null && "center".equalsIgnoreCase((String) value)) {
            docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.CENTER_HORIZONTAL, Byte.valueOf((byte) 1));
        }
        value = style.getAttribute("mso-vertical-page-align");
        if (value != null && "center".equalsIgnoreCase((String) value)) {
            docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.CENTER_VERTICAL, Byte.valueOf((byte) 1));
        }
        // The print offsets are reset to 0 on every call that has a style.
        docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PRINT_OFFSET_X, 0.0);
        docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PRINT_OFFSET_Y, 0.0);
    }

    // 读取text的所有run(span)
    private void readTextRuns(List nodes, DCellAttr attr) throws Exception {
        if (nodes == null) {
            return;
        }
        int count = nodes.size();
        if (count > 0) {
            String text = null;
            for (int pos = 0; pos < count; pos++) {
                Node node = (Node) nodes.get(pos);
                String label = node.getName();
                if (node.getNodeType() == Node.TEXT_NODE) {
                    text = node.getStringValue();
                } else if ("SPAN".equals(label)) {
                    // The attributes returned for a span replace attr, so they also apply to every
                    // later run in the list.
                    text = node.getText();
                    attr = parseCellAttrs((Element) node, attr); //获得span的属性
                }
                // text keeps its value from earlier nodes. Empty runs are skipped, so texts and
                // cellStyles get one entry each per run and stay index-aligned.
                if (text != null && text.length() > 0) {
                    texts.addElement(replaceNbsp(text));
                    cellStyles.addElement(createCharAttrSet(attr, context2));
                }
            }
        }
    }

    private void readPageBreaks(Node inpNode, DoorsSheet docRangeA) {
        if (inpNode.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List nodes = ((Element) inpNode).content(false);
        if (nodes == null) {
            return;
        }
        IntList colLst = new IntList();
        IntList rowLst = new IntList();
        int count = nodes.size();
        // Breaks are read in reverse, which is harmless because both lists are sorted before
        // storing.
        while (--count >= 0) {
            Node node = (Node) nodes.get(count);
            if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if ("ColBreaks".equalsIgnoreCase(node.getName())) {
                List nodeLst = ((Element) node).content(false);
                if (nodeLst == null) {
                    continue;
                }
                int subNum = nodeLst.size();
                while (--subNum >= 0) {
                    node = (Node) nodeLst.get(subNum);
                    if (node == null || node.getNodeType() != Node.ELEMENT_NODE || !("ColBreak".equalsIgnoreCase(node.getName()))) {
                        continue;
                    }
                    List children = ((Element) node).content(false);
                    if (children == null) {
                        continue;
                    }
                    int kidNum = children.size();
                    while (--kidNum >= 0) {
                        node = (Node) children.get(kidNum);
                        if (node == null || !("Column".equalsIgnoreCase(node.getName()))) {
                            continue;
                        }
                        int value = NumberUtil2.parseInt(node.getText());
                        // Only columns 1..255 are kept. Zero and out-of-range values are dropped.
                        if (value > 0 && value < 256) {
                            colLst.add(value);
                        }
                    }
                }
            } else if ("RowBreaks".equalsIgnoreCase(node.getName())) {
                List nodeLst = ((Element) node).content(false);
                if (nodeLst == null) {
                    continue;
                }
                int subNum = nodeLst.size();
                while (--subNum >= 0) {
                    node = (Node) nodeLst.get(subNum);
                    if (node == null || node.getNodeType() != Node.ELEMENT_NODE || !("RowBreak".equalsIgnoreCase(node.getName()))) {
                        continue;
                    }
                    List children = ((Element) node).content(false);
                    if (children == null) {
                        continue;
                    }
                    int kidNum = children.size();
                    while (--kidNum >= 0) {
                        node = (Node) children.get(kidNum);
                        if (node == null || !("Row".equalsIgnoreCase(node.getName()))) {
                            continue;
                        }
                        int value = NumberUtil2.parseInt(node.getText());
                        if (value > 0 && value < 65536) { // 65536最大行号
                            rowLst.add(value);
                        }
                    }
                }
            }
        }
        // The row and column break arrays are only stored when at least one break was kept.
        if (rowLst.size() > 0) {
            int[] rows = rowLst.toArray();
            Arrays.sort(rows);
            docRangeA.setCellObjectForFC(201, 33, rows);
            rowLst.clear();
        }
        if (colLst.size() > 0) {
            int[] columns = colLst.toArray();
            Arrays.sort(columns);
            docRangeA.setCellObjectForFC(201, 32, columns);
            colLst.clear();
        }
    }

    // 导入styleSheet类样式
    private void loadStyles(WStyleSheet styleSheet) {
        if (cancelled) {
            // When cancelled, the passed sheet is ignored and styleSheet2 is used instead.
            styleSheet = styleSheet2;
        }
        Enumeration<?> names = styleSheet.getStyleNames();
        String key;
        while (names.hasMoreElements()) {
            key = names.nextElement().toString();
            // A later style with the same name overwrites an earlier one.
            this.styleMap.put(key, styleSheet.getStyle(key));
        }
    }

    // 窗格设置
    private void readPanes(Node inpNode, int mergeR, int mergeC, int freezeR, int freezeC, boolean isFreeze) {
        if (inpNode.getNodeType() != Node.ELEMENT_NODE) {
            return;
        }
        List nodes = ((Element) inpNode).content(false);
        if (nodes == null) {
            return;
        }
        Integer defaultValue = CommonConstants.ZERO;
        IntList checker = new IntList();
        int num = nodes.size();
        while (--num >= 0) {
            Node paneNode = (Node) nodes.get(num);
            if ("Pane".equalsIgnoreCase(paneNode.getName()) && paneNode.getNodeType() == Node.ELEMENT_NODE) { // 窗格节点
                // Slots: 0 row, 1 column, 2 active row, 3 active column, 4 selection, 5 pane code.
                // Number 0 maps to type 16, 1 to 14, 2 to 15, and anything else stays at 13.
                Object[] option = new Object[]{defaultValue, defaultValue, defaultValue, defaultValue, new BasicRange(1, 1, 1, 1), defaultValue};
                List children = ((Element) paneNode).content(false);
                int kidNum = children != null ? children.size() : 0;
                int activeRow = 0, activeCol = 0;
                int type = 13;
                while (--kidNum >= 0) {
                    Node child = (Node) children.get(kidNum);
                    String tagName = child.getName();
                    String valStr = child.getText();
                    if ("Number".equalsIgnoreCase(tagName)) {
                        int pageNO = NumberUtil2.parseInt(valStr); // 读到当前窗格编号
                        if (pageNO == 0) {
                            option[5] = CommonConstants.THREE;
                            type = 16;
                        } else if (pageNO == 1) {
                            option[5] = CommonConstants.ONE;
                            type = 14;
                        } else if (pageNO == 2) {
                            option[5] = CommonConstants.TWO;
                            type = 15;
                        } else {
                            option[5] = defaultValue;
                        }
                        checker.add(pageNO);
                    } else if ("ActiveRow".equalsIgnoreCase(tagName)) {
                        activeRow = NumberUtil2.parseInt(valStr, 0);
                        option[2] = activeRow;
                    } else if ("ActiveCol".equalsIgnoreCase(tagName)) {
                        activeCol = NumberUtil2.parseInt(valStr, 0);
                        option[3] = activeCol;
                    } else if ("RangeSelection".equalsIgnoreCase(tagName)) {
                        option[4] = parseRanges(valStr);
                    }
                }
                // option[4] starts as a BasicRange, so this only fires when parseRanges returned
                // null. The selection then falls back to the active cell alone.
                if (option[4] == null) {
                    option[4] = new BasicRange[]{new BasicRange(activeRow, activeCol, activeRow, activeCol)};
                }
                // 按窗格类型选择行列位置
                if (type == 13) {
                    option[0] = mergeR;
                    option[1] = mergeC;
                } else if (type == 14) {
                    option[0] = mergeR;
                    option[1] = freezeC;
                } else if (type == 15) {
                    option[0] = freezeR;
                    option[1] = mergeC;
                } else if (type == 16) {
                    option[0] = freezeR;
                    option[1] = freezeC;
                }
                auxSheet.setCellObjectForFC(sheetIndex, type, Integer.valueOf(auxSheet.setSingleRowObject(option))); // 此处记录值
            }
        }
        // When freezing, every pane number 0..3 that was not read gets a default entry, so all
        // four panes get recorded. For example, if panes 3 and 2 were read, entries for 1 and 0
        // are added. checker counts duplicates too, so four Pane nodes with repeated numbers skip
        // this step.
        if (isFreeze && checker.size() < 4) {
            IntList seq = new IntList(4); // 0123
            seq.add(0);
            seq.add(1);
            seq.add(2);
            seq.add(3);
            int cnt = checker.size() - 1;
            while (cnt >= 0) { // 去掉已读到的窗格编号
                seq.removeValue(checker.get(cnt));
                cnt--;
            }
            cnt = seq.size() - 1;
            int type = 13;
            // seq is walked from its end, so number 3 comes first while type is still 13. type is
            // not reset on each pass, so this descending order is what keeps 3 mapped to 13.
            while (cnt >= 0) {
                num = seq.get(cnt);
                Object[] option = new Object[]{defaultValue, defaultValue, defaultValue, defaultValue, new BasicRange(1, 1, 1, 1), defaultValue};
                if (num == 0) {
                    option[5] = CommonConstants.THREE;
                    type = 16;
                } else if (num == 1) {
                    option[5] = CommonConstants.ONE;
                    type = 14;
                } else if (num == 2) {
                    option[5] = CommonConstants.TWO;
                    type = 15;
                } else {
                    option[5] = defaultValue;
                }
                if (type == 13) {
                    option[0] = mergeR;
                    option[1] = mergeC;
                } else if (type == 14) {
                    option[0] = mergeR;
                    option[1] = freezeC;
                } else if (type == 15) {
                    option[0] = freezeR;
                    option[1] = mergeC;
                } else if (type == 16) {
                    option[0] = freezeR;
                    option[1] = freezeC;
                }
                auxSheet.setCellObjectForFC(sheetIndex, type, Integer.valueOf(auxSheet.setSingleRowObject(option))); // 此处记录值
                cnt--;
            }
            seq.clear();
        }
        checker.clear();
    }

    private void applyBold(DCellAttr attr) {
        attr.setBold(true);
        attr.isBold = true;
        // Bold also forces horizontal alignment 2.
        attr.hasHorAlign = true;
        attr.horAlign = 2;
    }

    private void readWindowSetting(Node node, String text, Object[] sheetOptions, int[] dims) {
        if ("HideHorizontalScrollBar".equalsIgnoreCase(text)) {
            sheetOptions[1] = Boolean.FALSE; // false表示隐藏
        } else if ("HideVerticalScrollBar".equalsIgnoreCase(text)) {
            sheetOptions[2] = Boolean.FALSE;
        } else if ("HideWorkbookTabs".equalsIgnoreCase(text)) {
            sheetOptions[3] = Boolean.FALSE;
        } else if ("WindowHeight".equalsIgnoreCase(text)) {
            // The raw value is divided and truncated. For example, a height of 9000 gives 9000 /
            // 15.45 = 582.5, stored as 582.
            dims[5] = (int) (NumberUtil2.parseInt(node.getText()) / 15.45);
        } else if ("WindowWidth".equalsIgnoreCase(text)) {
            dims[4] = (int) (NumberUtil2.parseInt(node.getText()) / 15.04);
        } else if ("WindowTopX".equalsIgnoreCase(text)) {
            dims[2] = (int) (NumberUtil2.parseInt(node.getText()) / 15.02);
        } else if ("WindowTopY".equalsIgnoreCase(text)) {
            dims[3] = (int) (NumberUtil2.parseInt(node.getText()) / 15.45);
        } else if ("CalcuLation".equalsIgnoreCase(text)) {
            // These settings write to the shared DoorsOptions.instance, not to this importer.
            SheetOptions.instance.setCalculationMode(parseCalcMode(node.getText()));
        } else if ("DonotCalcuLateBeforeSave".equalsIgnoreCase(text)) {
            SheetOptions.instance.setCalculateBeforeSave(false);
        } else if ("Date1904".equalsIgnoreCase(text)) {
            SheetOptions.instance.setDate1904(book.getParent(), true);
        } else if ("RefModeR1C1".equalsIgnoreCase(text)) {
            SheetOptions.instance.setR1C1RefMode(true);
        } else if ("DisplayDrawingObjects".equalsIgnoreCase(text)) {
            book.getParent().setDoorsUnit(600001, 10, 5, Boolean.FALSE);
        } else if ("ActiveSheet".equalsIgnoreCase(text)) {
            // For example, "0" is stored as 1.
            sheetOptions[0] = NumberUtil2.parseInt(node.getText()) + 1; // 用加1存储原值
        }
    }

}
