package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import emo.commonkit.Units;
import app.formula.parser.FormulaParser2;
import app.ui.labels.HistoryLabels;
import emo.commonkit.ColorUtil;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.commonobj.RangeBounds;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.biff.CellRecordReader;
import emo.fc.biff.FontMetricsUtil;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.CellModel;
import emo.ss.beans.group.GroupEditFactory;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.TrackObject;
import emo.spreadsheet.Cell;
import emo.spreadsheet.FormattedCell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS implements HtmlCellHandler, BuildPolicy {
    private CellReference address;
    private CellRecordReader cellData;
    private int defRowHeight;
    private int refRow;
    private int startRow;
    private int endRow;
    private boolean isRC;
    private DoorsSheet refISheet;
    private DoorsSheet iSheet;
    private ImportContext ooxReader;
    private Sheet sheet;
    private WorkBook workBook;
    private Object[] sst;
    private boolean hasrl;
    private int count;
    private int[] dcaIndex;
    private IntList hideRow;
    private IntList shareFormulaRows;
    private int serialNum = 1;

    private void readREFRow(Element cur) {
        List nodes = cur.elements();
        if (nodes == null) {
            return;
        }
        int minCol = -1;
        int maxCol = -1;
        refISheet.setCellObjectForFC(refRow, 0, NumberUtil2.parseInt(cur.attributeValue("r")) - 1);
        int size = nodes.size();
        for (int i = 0; i < size; i++) {
            Node node = (Node) nodes.get(i);
            if (Node.ELEMENT_NODE == node.getNodeType()) {
                Element ele1 = (Element) node;
                if ("cell".equalsIgnoreCase(ele1.getName())) {
                    address = parseAddress(ele1
                            .attributeValue("r"));
                    if (address != null) {
                        if (minCol == -1) {
                            minCol = address.startColumn;
                        }
                        maxCol = address.startColumn;
                        Object value = getCellValue(ele1, ele1
                                .attributeValue("t"));
                        refISheet.setCellObjectForFC(refRow, (3 + maxCol - minCol), value);
                    }
                }
            }
        }
        if (minCol > -1) {
            refISheet.setCellObjectForFC(refRow, 1, minCol);
        }
        if (maxCol > -1) {
            refISheet.setCellObjectForFC(refRow, 2, maxCol);
        }
        FontMetricsUtil.updateRow(refISheet, refRow, 1);
        refRow++;
    }

    private void readREFSheetData(Element cur, int sheetNum) {
        try {
            int s = 6 + count * 3;
            int sheetId = NumberUtil2.parseIntOrDefault(cur.attributeValue("sheetId"), -1);
            List nodes = cur.elements();
            int refStartRow = -1;
            if (nodes != null) {
                refStartRow = refRow;
                int size = nodes.size();
                for (int i = 0; i < size; i++) {
                    Node node = (Node) nodes.get(i);
                    if (Node.ELEMENT_NODE == node.getNodeType()) {
                        Element ele1 = (Element) node;
                        if ("row".equalsIgnoreCase(ele1.getName())) {
                            readREFRow(ele1);
                        }
                    }
                }
                refISheet.setCellObjectForFC(sheetNum, s, sheetId);
                refISheet.setCellObjectForFC(sheetNum, s + 1, refRow - refStartRow);
            } else {
                refISheet.setCellObjectForFC(sheetNum, s, sheetId);
                refISheet.setCellObjectForFC(sheetNum, s + 1, ColorUtil.DEFAULT_COUNT);
            }
            count++;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void readRangeMove(Element cr, Element se) {
        String time2 = cr.attributeValue("dateTime").replaceAll("T", " ");
        double dateValue = FormulaParser2.parseDateTime(time2, workBook.getSheet(), 2);
        int[] arrDate = getDateArray(dateValue);
        String date = getDate(arrDate);
        String time = getTime(arrDate);
        String userName = cr.attributeValue(("userName"));
        int sheetId = NumberUtil2.parseIntOrDefault(se.attributeValue("sheetId"), -1);
        RangeBounds r = parseAddress(se.attributeValue("source"));
        BasicRange oldrg = new BasicRange(r.startRow, r.startColumn,
                r.endRow == -1 ? r.startRow : r.endRow, r.endColumn == -1 ? r.startColumn
                : r.endColumn);
        r = parseAddress(se.attributeValue("destination"));
        BasicRange newrg = new BasicRange(r.startRow, r.startColumn,
                r.endRow == -1 ? r.startRow : r.endRow, r.endColumn == -1 ? r.startColumn
                : r.endColumn);
        int soSheetIndex = NumberUtil2.parseIntOrDefault(se.attributeValue("sourceSheetId"), -1);
        TrackObject tobj = new TrackObject(soSheetIndex, sheetId == soSheetIndex ? -1 : sheetId, serialNum,
                false, false, false,
                date, time, userName, HistoryLabels.rangeMove,
                null, null, null, oldrg, newrg, null, null);
        int markId = TrackOperate.addTrack(workBook, tobj);
        int SR = oldrg.getStartRow();
        int ER = oldrg.getEndRow();
        int startCol = oldrg.getStartColumn();
        int endCol = oldrg.getEndColumn();
        for (int r2 = SR; r2 <= ER; r2++) {
            for (int c = startCol; c <= endCol; c++) {
                workBook.getSheet(soSheetIndex).setExtAttrIndex(r2, c, 16249, markId);
            }
        }
        SR = newrg.getStartRow();
        ER = newrg.getEndRow();
        startCol = newrg.getStartColumn();
        endCol = newrg.getEndColumn();
        for (int r2 = SR; r2 <= ER; r2++) {
            for (int c = startCol; c <= endCol; c++) {
                workBook.getSheet(sheetId).setExtAttrIndex(r2, c, 16249, markId);
            }
        }
        serialNum++;
    }

    private void readRevision(String path) throws Exception {
        Relationships ree = ooxReader.getRelationships(path);
        Element cur = ooxReader.getRootElement(path);
        if (cur == null || ree == null) {
            return;
        }
        List nodes = cur.elements();
        if (nodes != null && nodes.size() > 0) {
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) node;
                    if ("header".equalsIgnoreCase(ele.getName())) {
                        readHeader(ele, ree);
                    }
                }
            }
        }
    }

    private void readRevisionLog(Element cr, Element logEle) {
        String time2 = cr.attributeValue("dateTime").replaceAll("T", " ");
        double dateValue = FormulaParser2.parseDateTime(time2, workBook.getSheet(), 2);
        int[] arrDate = getDateArray(dateValue);
        int sheetId = NumberUtil2.parseIntOrDefault(logEle.attributeValue("sId"), -1);
        String date = getDate(arrDate);
        String time = getTime(arrDate);
        String userName = cr.attributeValue(("userName"));
        List nodes = logEle.elements();
        BasicRange newrg = null,  oldrg = null;
        Object newcellvalue = null,  oldcellvalue = null;
        if (nodes != null && nodes.size() > 0) {
            int size = nodes.size();
            for (int i = 0; i < size; i++) {
                Node node = (Node) nodes.get(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element ele = (Element) node;
                    String elementName = ele.getName();
                    if ("nc".equalsIgnoreCase(elementName)) {
                        RangeBounds r = parseAddress(ele.attributeValue("r"));
                        newrg = new BasicRange(r.startRow, r.startColumn,
                                r.endRow == -1 ? r.startRow : r.endRow, r.endColumn == -1 ? r.startColumn : r.endColumn);

                        if (ele.attributeValue("t") != null) {
                            if (ele.attributeValue("t").equalsIgnoreCase("inlineStr")) { // inline type
                                Node node1 = (Node) ele.elements().get(0);
                                if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                    Element sEle = (Element) node1;
                                    if ("is".equalsIgnoreCase(sEle.getName())) {
                                        Object object = processSi(sEle);
                                        if (object instanceof Object[]) {
                                            String value = "";
                                            int s0 = 0;
                                            while (s0 < ((Object[]) object).length) {
                                                value += ((Object[]) ((Object[]) object)[s0])[1].toString();
                                                s0++;
                                            }
                                            newcellvalue = value;
                                        } else if (object instanceof String) {
                                            newcellvalue = object.toString();
                                        }
                                    }
                                }
                            } else if (ele.attributeValue("t").equals("b")) { //Boolean type
                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    newcellvalue = NumberUtil2.parseInt(vEle.getText()) != 0;
                                }
                            } else if (ele.attributeValue("t").equals("e")) { // error type

                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    newcellvalue = getErrorFormula(vEle.getText());
                                }
                            }
                        } else if (ele.element("v") != null) { // numeric type
                            Element vEle = ele.element("v");
                            if (vEle != null) {
                                double d = Double.parseDouble(vEle.getText());
                                long n = (long) d;
                                newcellvalue = (n == d) ? Long.valueOf(n) : Double.valueOf(d);
                            }
                        } else if (ele.element("f") != null) { // formula type
                            newcellvalue = FormulaParser2.parseFormula(ele.getText(), sheet, 0, 0);
                            if (newcellvalue instanceof String) {
                                newcellvalue = FormulaParser2.parseFormula("=" + ele.getText(), sheet, 0, 0);
                            }
                        }
                    } else if ("oc".equalsIgnoreCase(elementName)) {
                        RangeBounds r = parseAddress(ele.attributeValue("r"));
                        oldrg = new BasicRange(r.startRow, r.startColumn,
                                r.endRow == -1 ? r.startRow : r.endRow, r.endColumn == -1 ? r.startColumn
                                : r.endColumn);

                        if (ele.attributeValue("t") != null) {
                            if (ele.attributeValue("t").equalsIgnoreCase("inlineStr")) { // inline type

                                Node node1 = (Node) ele.elements().get(0);
                                if (node1.getNodeType() == Node.ELEMENT_NODE) {
                                    Element sEle = (Element) node1;
                                    if ("is".equalsIgnoreCase(sEle.getName())) {
                                        Object object = processSi(sEle);
                                        if (object instanceof Object[]) {
                                            String value = "";
                                            int s0 = 0;
                                            while (s0 < ((Object[]) object).length) {
                                                value += ((Object[]) ((Object[]) object)[s0])[1].toString();
                                                s0++;
                                            }
                                            oldcellvalue = value;
                                        } else if (object instanceof String) {
                                            oldcellvalue = object.toString();
                                        }
                                    }
                                }
                            } else if (ele.attributeValue("t").equals("b")) { // Boolean type

                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    oldcellvalue = NumberUtil2.parseInt(vEle.getText()) != 0;
                                }
                            } else if (ele.attributeValue("t").equals("e")) { // error type

                                Element vEle = ele.element("v");
                                if (vEle != null) {
                                    oldcellvalue = getErrorFormula(vEle.getText());
                                }
                            }
                        } else if (ele.element("v") != null) { // numeric type
                            Element vEle = ele.element("v");
                            if (vEle != null) {
                                double d = Double.parseDouble(vEle.getText());
                                long n = (long) d;
                                oldcellvalue = (n == d) ? Long.valueOf(n) : Double.valueOf(d);
                            }
                        } else if (ele.element("f") != null) { // Formula type

                            oldcellvalue = FormulaParser2.parseFormula(ele.getText(), sheet, 0, 0);
                            if (oldcellvalue instanceof String) {
                                oldcellvalue = FormulaParser2.parseFormula("=" + ele.getText(), sheet, 0, 0);
                            }
                        }
                    }
                }
            }
        }
        String newText = reverseToString(newcellvalue, HistoryLabels.cellChange, newrg, sheetId);
        String oldText = reverseToString(oldcellvalue, HistoryLabels.cellChange, newrg, sheetId);
        TrackObject tobj = new TrackObject(sheetId, -1, serialNum, false, false, false, date, time, userName, HistoryLabels.cellChange, newText, oldText, null, newrg, oldrg, newcellvalue, oldcellvalue);
        int markId = TrackOperate.addTrack(workBook, tobj);
        if (newrg == null) {
            serialNum++;
            return;
        }
        int SR = newrg.getStartRow();
        int ER = newrg.getEndRow();
        int startCol = newrg.getStartColumn();
        int endCol = newrg.getEndColumn();
        for (int r2 = SR; r2 <= ER; r2++) {
            for (int c = startCol; c <= endCol; c++) {
                workBook.getSheet(tobj.getSheetId()).setExtAttrIndex(r2, c, 16249, markId);
            }
        }
        serialNum++;
    }

    private void readRow(Element element) {
        if (element == null) {
            return;
        }
        int row = NumberUtil2.parseInt(element.attributeValue(("r"))) - 1;
        int startcol = 0;
        int maxCol = 0;
        if (row > 65535) {
            throw new RuntimeException("bigthan65536");
        }
        String spans = element.attributeValue(("spans"));
        if (spans != null) {
            maxCol = NumberUtil2.parseIntOrDefault(spans.substring(spans.lastIndexOf(":") + 1), 1) - 1;
        }
        if (maxCol > 16383) {
            maxCol = 16383;
        }
        if (spans != null && spans.lastIndexOf(":") > 0) {
            startcol = NumberUtil2.parseIntOrDefault(spans.substring(0, spans.lastIndexOf(":")), 1) - 1;
        }
        if (startcol > maxCol) {
            startcol = maxCol;
        }
        String height = element.attributeValue(("ht"));
        boolean ih = false;
        if (height != null && NumberUtil2.parseFloat(height) <= 0.05F) { // a near-zero height hides the row

            ih = true;
        }

        float rowHeight = height != null ? NumberUtil2.parseFloat(height) : (float) Units.convert(defRowHeight);

        String customStrig = element.attributeValue("customHeight");
        int rowFormat = customStrig == null || !ValueParser.isTrue(customStrig) ? 0 : 2;
        if (ValueParser.isTrue(element.attributeValue(("hidden"))) || ih) {
            rowFormat |= 1;
        }
        if ((rowFormat & 1) == 1) {
            if (hideRow == null) {
                hideRow = new IntList();
            }
            hideRow.add(row);
        }
        int index = NumberUtil2.parseIntOrDefault(element.attributeValue("s"), -1);
        int dcaNum = index >= 0 && dcaIndex != null && index < dcaIndex.length ? dcaIndex[index] : -1;
        int levelNum = NumberUtil2.parseIntOrDefault(element.attributeValue("outlineLevel"), 0);
        if (hasrl && levelNum > 0) {
            GroupEditFactory.setRowLevel(row, levelNum);
        }
        sheet.ensureCapacityBlock(row, startcol, row, maxCol);
        cellData.setRowInfo(row, dcaNum, rowFormat, rowHeight, levelNum, maxCol, !(row <= this.startRow || row > this.endRow));
        processNode(element);
    }

    private void readScenario(Element root) {
        List cts = root.elements();
        if (cts == null) {
            return;
        }
        Object[] defaultattr = new Object[8];
        defaultattr[5] = defaultattr[6] = false;
        defaultattr[3] = "";
        IntList intlis = new IntList();
        int size = cts.size();
        for (int i = 0; i < size; i++) {
            Object[] singleattr = defaultattr.clone();
            Element cs = (Element) cts.get(i);
            if (cs == null) {
                continue;
            }
            singleattr[0] = i + 1;
            String name = cs.attributeValue(("name"));
            if (name != null) {
                singleattr[1] = name;
            }
            String locked = cs.attributeValue(("locked"));
            singleattr[5] = locked != null;
            String hidden = cs.attributeValue(("hidden"));
            singleattr[6] = hidden != null ? true : false;
            String comment = cs.attributeValue(("comment"));
            if (comment != null) {
                singleattr[3] = comment;
            }
            List coList = cs.elements();
            if (coList != null) {
                int csize = coList.size();
                IntList lis = new IntList();
                String arr = null;
                int r;
                int c;
                boolean exception = false;
                for (int i1 = 0; i1 < csize; i1++) {
                    Object[] singlerow = new Object[3];
                    Element co = (Element) coList.get(i1);
                    String path = co.attributeValue(("r"));
                    String str = null;
                    if (path != null) {
                        BasicRange newrg = processMultiRange(path)[0];
                        int[] barr = getRef(path)[0];
                        if (barr[0] > 16383 || barr[1] > 65535
                                || barr[2] > 16383 || barr[3] > 65535) {
                            exception = true;
                            break;
                        }
                        r = newrg.getStartRow();
                        c = newrg.getStartColumn();
                        str = SheetUtils.getReference(0, 0, c, r, 1, 1, true, isRC);
                        singlerow[0] = r;
                        singlerow[1] = c;
                    }
                    String val = co.attributeValue("val");
                    singlerow[2] = val != null ? val : "";
                    int index = iSheet.setSingleRowObject(singlerow);
                    lis.append(index);
                    if (i1 == 0) {
                        arr = str;
                    } else {
                        arr += "," + str;
                    }
                }
                if (!exception) {
                    singleattr[2] = arr;
                    singleattr[4] = isRC;
                    singleattr[7] = lis.toArray();
                    intlis.add(iSheet.setSingleRowObject(singleattr));
                }
            }
        }
        if (intlis.size() > 0) {
            iSheet.setCellObjectForFC(210, 11, intlis.toArray());
        }
    }

    private void readShareFormula(Element co, String formula, int r, int c,
                                  int modify, String val) {
        Object formulaObj = formula;
        if (shareFormulaRows == null) {
            shareFormulaRows = new IntList();
        }
        address = parseAddress(co.attributeValue("ref"));
        if (r > address.startRow || c > address.startColumn) { // move the range start to this cell

            address.startRow = r;
            address.startColumn = c;
        }
        int si = NumberUtil2.parseIntOrDefault(co.attributeValue(("si")), 0);
        Object[] arr = new Object[4];
        arr[0] = address.startRow;
        arr[1] = address.startColumn;
        arr[2] = new BasicRange(address.startRow, address.startColumn,
                address.endRow == -1 ? address.startRow : address.endRow,
                address.endColumn == -1 ? address.startColumn : address.endColumn);
        Object parsed = FormulaParser2.parseFormula("=" + processErroStr(co.getText()), sheet, r, c);
        if (!(parsed instanceof Formula)) {
            parsed = FormulaParser2.parseFormula("=" + "A1", sheet, r, c);
        }
        arr[3] = parsed;
        int n = iSheet.setSingleRowObject(arr);
        shareFormulaRows.add(n);
        if (shareFormulaRows.size() == 1 && si == 1) {
            shareFormulaRows.add(n);
        }
        try {
            shareFormulaRows.set(si, n);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Formula content = new Formula(1);
        content.setIndex(si);
        content.setValue("str".equalsIgnoreCase(val) ? formulaObj : (sheet.parse(
                formula, r, c)));
        CellModel cell = sheet.getCell(r, c);
        if (cell == null) {
            if (modify >= 0) {
                cell = new FormattedCell(content, modify);
            } else {
                cell = new Cell(content);
            }
        } else {
            if (modify >= 0) {
                cell.setCell(content, modify);
            } else {
                cell.setCellValue(content);
            }
        }
        sheet.setCellForRead(r, c, cell);
    }

    private void readShareStrings(Element element) {
        List nodes = element.elements();
        if (nodes == null) {
            return;
        }
        sst = new Object[nodes.size()];
        int size = nodes.size();
        for (int i = 0, si = 0; i < size; i++) {
            Node node = (Node) nodes.get(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element ele = (Element) node;
                if ("si".equalsIgnoreCase(ele.getName())) {
                    sst[si++] = processSi(ele);
                }
            }
        }
    }

    private void readSheet(String path, boolean selected) throws Exception {
        if (path != null && ooxReader.hasPart(path)) {
            initSheetData(path);
            Element cur = readSheetContent(path);
            if (cur != null) {
                readSheetEle(path, selected, cur);
            }
        }
    }
}
