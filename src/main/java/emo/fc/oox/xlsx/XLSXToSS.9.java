package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.calc.function.FormulaUtil;
import app.formula.parser.FormulaParser2;
import emo.commonkit.SheetUtils;
import emo.commonobj.DCellAttr;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.Relationships;
import emo.fc.LayoutEngine;
import emo.interfaces.ss.SheetFormula;
import emo.ss.model.data.Name;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Turns parsed XLSX elements into object rows on iSheet. Every setSingleRowObject call returns the
 * new row's index, and other rows refer to that row by this index.
 */
public class XLSXToSS implements HtmlCellHandler, BuildPolicy {
    private DoorsSheet iSheet;

    private CellReference address;

    private WorkBook workBook;
    private Sheet sheet;
    private DoorsSheet bookISheet;                // 所属workbook的ISheet
    private LayoutEngine attr;
    private int startRow;

    private boolean isRC;

    private HashMap<String, Object[]> cfMap = new HashMap<String, Object[]>();     // 用于存储单个条件格式，以便复用
    private EditDispatcher libSet;                // 可能存在多个相同的DCell属性，在此复用

    /*==================================================================================
     * 读取数据有效性
     * ================================================================================*/
    private void readDV(Element element, IntList list) {
        if (!element.hasContent()) {
            return;
        }
        Object[] record = new Object[14];
        record[0] = Integer.valueOf(0);  //无意义，占位
        record[1] = Integer.valueOf(0);  //规则条件
        record[2] = Integer.valueOf(0);  //运算符
        record[5] = Boolean.TRUE;              //allowBlanks
        record[6] = Boolean.TRUE;              //showPopupListBoxs
        record[7] = Boolean.TRUE;              //showNoteObject
        record[8] = "";                        //promptCaption
        record[9] = "";                        //promptContext
        record[10] = Boolean.TRUE;             //errorMsgVisible
        record[11] = 0;                        //errorType
        record[12] = "";                       //errorCaption
        record[13] = "";                       //errorContext

        boolean isList_length = false;          // 如果是序列，直接将值作为formula
        List<Object> elements = element.elements();
        if (elements == null) {
            return;
        }
        int len = elements.size();
        for (int i = 0; i < len; i++) {
            // Each item starts from a fresh copy of the defaults, so attributes set by one item
            // never carry over to the next.
            Object[] data = record.clone();
            Element itemEle = (Element) elements.get(i);
            String s = itemEle.attributeValue("type");
            if (s != null) {
                int k = dvAllowOPChange(s);
                data[1] = Integer.valueOf(k);
                // Types 3 and 7 take the list path below. The flag is cleared only after an item
                // with content has been handled.
                if (k == 3 || k == 7) {
                    isList_length = true;
                }
            }
            s = itemEle.attributeValue("operator");
            if (s != null) {
                data[2] = Integer.valueOf(dvOperateChange(s));
            }
            s = itemEle.attributeValue("allowBlank");
            // For allowBlank, showInputMessage and showErrorMessage, only the presence of the
            // attribute is checked, not its value.
            data[5] = s != null;
            s = itemEle.attributeValue("showInputMessage");
            data[7] = s != null;
            s = itemEle.attributeValue("promptTitle");
            if (s != null) {
                data[8] = s;
            }
            s = itemEle.attributeValue("prompt");
            if (s != null) {
                data[9] = s;
            }
            s = itemEle.attributeValue("showErrorMessage");
            data[10] = s != null;
            s = itemEle.attributeValue("errorTitle");
            if (s != null) {
                data[12] = s;
            }
            s = itemEle.attributeValue("errorStyle");
            if (s != null) {
                // information gives 2 and warning gives 1. Any other value gives 0, and so does a
                // missing attribute, through the default.
                if ("information".equalsIgnoreCase(s)) {
                    data[11] = Integer.valueOf(2);
                } else if ("warning".equalsIgnoreCase(s)) {
                    data[11] = Integer.valueOf(1);
                } else {
                    data[11] = Integer.valueOf(0);
                }
            }
            s = itemEle.attributeValue("error");
            if (s != null) {
                data[13] = s;
            }
            s = itemEle.attributeValue("showDropDown");
            // Inverted: a present showDropDown turns the list box off.
            data[6] = s == null;

            String sqref;
            if (itemEle.hasContent()) {
                // 有内容则minValue为内容
                List<Node> forms = itemEle.content();
                s = forms.get(0).getText();

                if (isList_length) {
                    // The first and last characters are dropped before parsing, so "A,B,C" in
                    // quotes becomes A,B,C.
                    if ((s.startsWith("\"") || s.endsWith("\""))) {
                        s = s.substring(1, s.length() - 1);
                        data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                    } else {
                        data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                        // A String result is treated as not parsed into a formula. The text is
                        // parsed once more with "=" in front, so $A$1:$A$5 becomes =$A$1:$A$5.
                        if (data[3] instanceof String && !s.startsWith("=")) {
                            s = "=" + s;
                            data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                        }
                    }
                    isList_length = false;
                } else {
                    // 如果不是解析自由度的，需要将字符串解析成公式
                    data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                    if (data[3] instanceof String && !s.startsWith("=")) {
                        s = "=" + s;
                        data[3] = FormulaParser2.parse(s, sheet, 0, 0);
                    }
                    // A second content node becomes the upper bound in slot 4, parsed with the
                    // same "=" retry.
                    if (forms.size() >= 2) {
                        s = forms.get(1).getText();

                        data[4] = FormulaParser2.parse(s, sheet, 0, 0);
                        if (data[4] instanceof String && !s.startsWith("=")) {
                            s = "=" + s;
                            data[4] = FormulaParser2.parse(s, sheet, 0, 0);
                        }
                    }
                }

                // Without a sqref attribute, the second content node's text is used as the range.
                // If neither exists, the item adds nothing.
                sqref = itemEle.attributeValue("sqref");
                if (sqref == null) {
                    if (forms.size() >= 2) {
                        sqref = forms.get(1).getText();
                    }
                    if (sqref == null) {
                        continue;
                    }
                }
            } else {
                sqref = itemEle.attributeValue("sqref");
                if (sqref == null) {
                    continue;
                }
            }
            // brs and Intval both come from the same sqref and are indexed together, so both must
            // yield one entry per range in the same order.
            BasicRange[] brs = processMultiRange(sqref);
            int[][] Intval = getRef(sqref);
            int m = brs.length;
            Object[] dataArr = new Object[6];
            dataArr[0] = Integer.valueOf(0);
            for (int j = 0; j < m; j++) {
                // Slots 0 and 2 are checked against 16383 and slots 1 and 3 against 65535. A range
                // that exceeds either limit is skipped here, not clamped.
                if (Intval[j][0] > 16383 || Intval[j][1] > 65535 || Intval[j][2] > 16383 || Intval[j][3] > 65535) {
                    continue;
                }
                int sr = brs[j].r0();
                int er = brs[j].r1();
                int sc = brs[j].c0();
                int ec = brs[j].c1();
                // With one range the shared data array is stored as it is. With several ranges
                // each one gets a deep copy, because the formula shift below must not change the
                // other ranges' rules.
                if (m == 1) {
                    dataArr[1] = Integer.valueOf(sr);
                    dataArr[2] = Integer.valueOf(sc);
                    dataArr[3] = Integer.valueOf(er);
                    dataArr[4] = Integer.valueOf(ec);
                    // The rule row is stored first so that its index can go into slot 5 of the
                    // range row.
                    int ruleIndex = iSheet.setSingleRowObject(data);
                    iSheet.setCellObjectForFC(ruleIndex, 0, ruleIndex);
                    dataArr[5] = ruleIndex;
                    int n = iSheet.setSingleRowObject(dataArr);
                    iSheet.setCellObjectForFC(n, 0, n);
                    list.add(n);
                } else if (m > 1) {
                    Object[] tDataArr = dataArr.clone();
                    tDataArr[1] = Integer.valueOf(sr);
                    tDataArr[2] = Integer.valueOf(sc);
                    tDataArr[3] = Integer.valueOf(er);
                    tDataArr[4] = Integer.valueOf(ec);
                    int ruleIndex = iSheet.setSingleRowObject((Object[]) SheetUtils.deepCopy(data));
                    iSheet.setCellObjectForFC(ruleIndex, 0, ruleIndex);
                    // The parsed formula is relative to the first range's top-left cell. For every
                    // other range the stored copy is moved by the offset. For example, first range
                    // at row 2, column 2 and this one at row 5, column 4 gives a shift of 3 rows
                    // and 2 columns.
                    if (data[3] instanceof SheetFormula
                            && (sr != brs[0].r0() || sc != brs[0]
                            .c0())) {
                        iSheet.setCellObjectForFC(ruleIndex, 3, FormulaUtil.moveFormula(sheet.getBook(), sheet.getBook(),
                                (SheetFormula) iSheet.getCellObject(ruleIndex, 3), sheet, sheet, brs[0].r0(),
                                brs[0].c0(), sr - brs[0].r0(),
                                sc - brs[0].c0(), false));
                    }
                    tDataArr[5] = ruleIndex;
                    int n = iSheet.setSingleRowObject(tDataArr);
                    iSheet.setCellObjectForFC(n, 0, n);
                    list.add(n);
                }
            }
        }
        if (list.size() > 0) {
            // This writes every index in the list, including any the caller added before this
            // call.
            iSheet.setCellObjectForFC(210, 10, list.toArray());
        }
    }

    /*==================================================================================
     * 数据条
     * ================================================================================*/
    private void readDataCondfmt(Element dc, IntList list) {
        if (!dc.hasContent()) {
            return;
        }
        String sqref = dc.attributeValue("sqref");
        List<Node> lc = dc.content();
        int lsize = lc.size();
        if (sqref == null) {
            // Children are searched from the last one backwards, so the last element named sqref
            // wins (case is ignored).
            for (int j = lsize; --j >= 0; ) {
                Element lcc = (Element) lc.get(j);
                if ("sqref".equalsIgnoreCase(lcc.getName())) {
                    sqref = lcc.getText();
                    break;
                }
            }
            if (sqref == null) {
                return;
            }
        }
        if (sqref.indexOf(" ") >= 0) {
            // 判断是否多区域

        } else {
            if (sqref.indexOf(":") > 0) {
                String string = sqref.substring(0, sqref.indexOf(":"));
                // 如果是单一区域
            }
        }
        int[][] Intval = getRef(sqref);
        int m = Intval.length;
        BasicRange[] brs = new BasicRange[m];
        Vector<Object[]> data = null;
        boolean allNullBRs = true;
        for (int i = 0; i < m; i++) {
            // A range is dropped only when its start lies beyond the limits. Ends are clamped
            // instead, so an end row of 70000 becomes 65535.
            if (Intval[i][0] > 16383 || Intval[i][1] > 65535) {
                brs[i] = null;
                continue;
            } else {
                if (Intval[i][2] > 16383) {
                    Intval[i][2] = 16383;
                }
                if (Intval[i][3] > 65535) {
                    Intval[i][3] = 65535;
                }
                brs[i] = new BasicRange(Intval[i][1], Intval[i][0],
                        Intval[i][3], Intval[i][2]);
                allNullBRs = false;
            }
        }
        if (allNullBRs) {
            return;
        }

        int dataNum = 0;
        Element cfRuleEle;
        float[] defaultValues = new float[2];

        where:
        for (int j = 0; j < lsize; j++) {
            Object object = lc.get(j);
            if (object instanceof Element) {
                cfRuleEle = (Element) object;
                if (cfRuleEle.getName() == "cfRule") {
                    String type = cfRuleEle.attributeValue("type");
                    if (type == null) {
                        continue where;
                    } else {
                        String uuid = cfRuleEle.attributeValue("id");
                        if ("dataBar".equalsIgnoreCase(type)) {
                            // A record already stored under this rule id in cfMap is reused and
                            // updated. Otherwise a new 25-slot record is used.
                            Object[] record = cfMap.get(uuid);
                            if (record == null) {
                                record = new Object[25];
                            }
                            // A null return from ptgDataBar rejects the rule.
                            record = ptgDataBar(cfRuleEle, record);
                            if (record == null) {
                                continue where;
                            }
                            // 组装规则
                            String priority = cfRuleEle.attributeValue("priority");
                            // A priority that cannot be parsed or lies outside 1 to 1000 becomes
                            // 1. A missing priority keeps a reused value, or else becomes 1.
                            if (priority != null) {
                                try {
                                    Integer priorityInt = Integer.valueOf(priority);
                                    if (priorityInt != null) {
                                        if (priorityInt.intValue() < 1 || priorityInt.intValue() > 1000) {
                                            record[6] = 1;
                                        } else {
                                            record[6] = priorityInt;
                                        }
                                    }
                                } catch (Exception e) {
                                    record[6] = 1;
                                }
                            } else {
                                if (record[6] == null) {  // 如果被复用，就无需处理
                                    record[6] = 1;
                                }
                            }
                            String stopStr = cfRuleEle.attributeValue("stopIfTrue");
                            // Any non-empty stopIfTrue value counts as true.
                            record[7] = stopStr != null && stopStr.length() > 0 ? true : false;
                            String dxfId = cfRuleEle.attributeValue("dxfId");
                            if (dxfId != null) {
                                DCellAttr dc1 = new DCellAttr();
                                ptgConditionalFormat(dxfId, dc1, defaultValues);
                                int id1 = libSet.addAttr(dc1);
                                record[5] = id1;
                            }
                            if (data == null) {
                                data = new Vector<Object[]>();
                            }
                            data.add(record);
                            dataNum++;
                        }
                    }
                }
            }
        }

        if (dataNum == 0) return;

        // 将规则分给每个数据区域
        for (int j = 0; j < m; j++) {
            if (brs[j] == null) {
                continue;
            }
            // Every range gets its own row copy of each rule. The copies are shallow, so arrays
            // inside a record stay shared.
            int[] records = new int[dataNum];
            for (int k = dataNum; --k >= 0; ) {
                records[k] = iSheet.setSingleRowObject(((Object[]) data.get(k)).clone());
            }
            Object[] refData = new Object[6];
            int sr = brs[j].getStartRow();
            int sc = brs[j].getStartColumn();
            refData[1] = Integer.valueOf(sr);
            refData[2] = Integer.valueOf(sc);
            // Unlike readDV, slots 3 and 4 hold the height and width, not end coordinates. Rows 2
            // to 5 give a height of 4.
            refData[3] = Integer.valueOf(brs[j].getEndRow() - sr + 1);
            refData[4] = Integer.valueOf(brs[j].getEndColumn() - sc + 1);
            refData[5] = records;
            int refIndex = iSheet.setSingleRowObject(refData);
            iSheet.setCellObjectForFC(refIndex, 0, refIndex);
            list.add(refIndex);
        }
    }

    /*======================================================================
     * XLSX的合并计算
     *=====================================================================*/
    private void readDcon(Element e, Relationships relships) {
        // 没有数据区
        Boolean b = Boolean.FALSE;
        if (!e.hasContent()) {
            return;
        }
        String funStr = e.attributeValue("function");
        if (funStr == null) {
            funStr = "sum";
        }
        iSheet.setCellObjectForFC(221, 2, Integer.valueOf(judgeFunIndex(funStr)));
        iSheet.setCellObjectForFC(221, 4, e.attributeValue("leftLabels") != null);
        iSheet.setCellObjectForFC(221, 3, e.attributeValue("topLabels") != null);
        iSheet.setCellObjectForFC(221, 5, e.attributeValue("link") != null);
        // The first child of the element must be an element. Its children are the source ranges.
        List<Node> l = ((Element) e.content().get(0)).content();


        // Template copied for every source range. Slot 9 stays -1 unless a sheet or file id is
        // found.
        Object[] b1 = new Object[10];
        b1[1] = Boolean.TRUE;
        b1[2] = Boolean.TRUE;
        b1[4] = Boolean.TRUE;
        b1[3] = isRC;
        b1[5] = "";
        b1[6] = "";
        b1[7] = "";
        b1[8] = "";
        b1[9] = -1;
        IntList intList = new IntList();

        int size = l.size();
        String rId = "";
        for (int i = 0; i < size; i++) {
            Object[] b2 = b1.clone();
            Element lc = (Element) l.get(i);
            String sheetName = lc.attributeValue("sheet");
            if (sheetName != null) {
                b2[8] = sheetName;
            } else {
                sheetName = "";
            }
            String refId = lc.attributeValue("id");
            int index;
            // With an id the source is taken as external. Slot 9 gets the number after the first
            // three characters, so "rId2" gives 2, and a non-numeric rest throws
            // NumberFormatException. Without an id the previous source's id is used.
            if (refId != null) {
                b2[2] = b;
                b2[9] = Integer.parseInt(refId.substring(3));
                index = 0;
            } else {
                refId = rId;
                index = 1;
            }
            // 没有id的区域沿用上一个区域的id
            rId = refId;

            String refStr = lc.attributeValue("ref");
            if (refStr != null) {
                // Only the first range in ref is used.
                int[] ref = getRef(refStr)[0];
                if (ref[0] > 16383 || ref[1] > 65535 || ref[2] > 16383 || ref[3] > 65535) {
                    continue;
                }
                // getRef gives start column, start row, end column, end row. subRef reorders this
                // to start row, end row, start column, end column, the order also used for named
                // ranges below.
                int[] subRef = new int[4];
                subRef[0] = ref[1];
                subRef[1] = ref[3];
                subRef[2] = ref[0];
                subRef[3] = ref[2];
                b2[0] = subRef;
                b2[4] = b;

                // Width and height are counted inclusively, so columns 0 to 2 give 3.
                String rangeAddress = SheetUtils.toRangeAddress(ref[0], ref[1], ref[2] - ref[0] + 1, ref[3] - ref[1] + 1);
                b2[5] = sheetName + "!" + rangeAddress;
                if (index != 0) {
                    b2[9] = workBook.getSheetID(sheetName);
                } else {
                    String rPath = "";
                    if (relships != null && relships.hasRelationships()) {
                        rPath = relships.getTarget(refId);
                    }
                    // "dir/book.xlsx" splits into path "dir" and file "book.xlsx", giving
                    // "dir[book.xlsx]Sheet1!..." as the label. With no relationships or no slash,
                    // the workbook's own path is used and the whole target becomes the file name.
                    int end = rPath.lastIndexOf("/");
                    if (end > 0) {
                        String fileName = rPath.substring(end + 1);
                        rPath = rPath.substring(0, end);
                        b2[7] = rPath;
                        b2[6] = fileName;
                        b2[5] = rPath + "[" + fileName + "]" + sheetName + "!" + rangeAddress;
                    } else {
                        String pString = workBook.getNamePath();
                        b2[7] = pString;
                        b2[6] = rPath;
                        b2[5] = pString + "[" + rPath + "]" + sheetName + "!" + rangeAddress;
                    }
                }
                intList.add(iSheet.setSingleRowObject(b2));
            } else {
                refStr = lc.attributeValue("name");
                if (refStr != null) {
                    // Names are matched only when the book holds at least one name. Otherwise a
                    // name source adds nothing.
                    int nCount = bookISheet.getRowDataLength(21);
                    if (nCount > 0) {
                        b2[5] = refStr;
                        if (index != 0) {
                            if (sheetName != "") {
                                // 单薄内部，单一sheet下
                                b2[5] = sheetName + "!" + refStr;
                                b2[8] = sheetName;
                            }
                        } else {
                            int st = refStr.indexOf('[');
                            int end = refStr.indexOf(']');
                            // break ends the whole loop, so no later source range is read either.
                            if (st == -1 || end == -1) {
                                // 名称缺少外部工作簿标记时停止读取
                                break;
                            }
                            b2[6] = refStr.substring(st + 1, end);
                            st = refStr.indexOf('!');
                            if (st != -1) {
                                b2[8] = refStr.substring(end + 1, st);
                            }
                            int[] ref = getRef(refStr)[0];
                            if (ref[0] > 16383 || ref[1] > 65535 || ref[2] > 16383
                                    || ref[3] > 65535) {
                                continue;
                            }
                            int[] subRef = new int[4];
                            subRef[0] = ref[1];
                            subRef[1] = ref[3];
                            subRef[2] = ref[0];
                            subRef[3] = ref[2];
                            b2[0] = subRef;
                            String rPath;
                            if (relships != null && relships.hasRelationships()) {
                                rPath = relships.getTarget(refId);
                            } else {
                                rPath = "";
                            }
                            int start = rPath.lastIndexOf("/");
                            if (start > 0) {
                                rPath.substring(start + 1);
                                rPath = rPath.substring(0, start);
                                b2[7] = rPath;
                            } else {
                                rPath = workBook.getNamePath();
                                b2[5] = rPath + refStr;
                                b2[7] = rPath;
                            }
                        }
                        // Only the first name that matches exactly is used. Its first address
                        // supplies the sheet and the bounds, and a row is added only when that
                        // address resolves.
                        for (int j = 0; j < nCount; j++) {
                            Name name = (Name) bookISheet.getCellObjectForFC(21, j);
                            if (name != null && refStr.equals(name.getName())) {
                                CellReference[] Active = name.getAddress(sheet);
                                if (Active != null && Active.length > 0) {
                                    String aSheetName = Active[0].sheetName;
                                    b2[9] = workBook.getSheet(aSheetName).getID();
                                    b2[8] = aSheetName;
                                    int[] subRef = new int[4];
                                    subRef[0] = Active[0].startRow;
                                    subRef[1] = Active[0].endRow;
                                    subRef[2] = Active[0].startColumn;
                                    subRef[3] = Active[0].endColumn;
                                    b2[0] = subRef;
                                    intList.add(iSheet.setSingleRowObject(b2));
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }

        // The list and the count are written only when at least one source range was stored.
        if (intList.size() > 0) {
            iSheet.setCellObjectForFC(210, 13, intList.toArray());
            iSheet.setCellObjectForFC(221, 1, Integer.valueOf(intList.size()));
        }
    }
}
