/*
 * Imports pivot tables from a spreadsheet package. pivotCacheDefinition streams a cache definition
 * and its records into a PivotDataModel, and writerSource turns that model into row objects on the
 * workbook. processPivotTableDefinition reads a table definition that names an already loaded
 * cache and writes field, item, data-field, pivot and location rows onto the DoorsSheet it is
 * given. State carries over between these calls: idSource maps each cache id to its stored cache
 * row, fieldIndexCompare maps it to its cache-field-to-source index table, and formulaNames and
 * itemFormulaId hold calculated fields and items per cache. A table definition is skipped unless
 * its cache was stored first, and dipose releases the shared tables.
 */
package emo.fc.oox.xlsx;

import app.formula.parser.FormulaParser2;

import emo.fc.html.IntHashtable;

import emo.commonkit.ReferenceParser;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.object.CellAddress;
import emo.doors.DoorsSheet;
import emo.fc.image.ImportContext;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;

import java.io.InputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.dom4j.DocumentException;
import orge.dom4j.Element;
import orge.dom4j.ElementHandler;
import orge.dom4j.ElementPath;
import orge.dom4j.Node;
import orge.dom4j.io.ESAXReader;
import orge.dom4j.io.SAXReader;

/**
 * One instance is reused for every cache and table of a workbook; the cache id being read is kept
 * in id, and most per-cache tables are keyed by it.
 */
public class ReadPivot {            //读xl/pivotCache/pivotCacheDefinition的类

    private PivotDataModel dataModel;                   //数据模型

    /**
     * Formula text of each calculated cache field with a leading '=', in field order; created by
     * processCacheFields, then consumed and set to null by writerSource.
     */
    Vector<String> formulasFields = null;       //数据透视表计算字段的公式
    private Hashtable<Integer, String[]> formulaNames;  //缓存id对应的计算字段的名字
    /**
     * Indexed by the position of each calculatedItem; an item without a formula gets =0.
     */
    String[] formulasItems = null;              //数据透视表项中的所有公式
    IntList itemIds;                            //计算项所属字段的id
    /**
     * Keys have the form field:x, for example 2:5, and map to a position in formulasItems.
     */
    private Hashtable<Integer, Hashtable<String, Integer>> itemFormulaId;   //fieldId:x 的值 与计算项的对应关系

    /**
     * Maps a cache id to the row id of its stored cache row; a nonzero entry is what marks the
     * cache as already loaded.
     */
    private IntHashtable idSource;               //数据透视表idSource
    /**
     * Set by writerSource to the basic plus group field count, and used by processFilter to size
     * its table.
     */
    int fieldCounts = 0;                //数据透视表中字段的总数
    private int basicCount;             //数据透视表中基本字段数

    private int groupCount;             //数据透视表中所有的字段的组合字段和日期字段数
    IntList msGroupFieldId;             //组合字段在缓存字段中的位置
    /**
     * Per cache id, the eioFieldsId array; writerSource rewrites the group fields' entries after
     * grouping, so table definitions read the final indexes.
     */
    private Hashtable<Integer, int[]> fieldIndexCompare;    //字段与其索引的对照

    private boolean groupFlage;         //有组合字段或日期字段的存在标志
    private boolean mergeFlage;         //合并选项的存在标志
    private boolean dateGroupFalge = false;     //日期分组标志
    /**
     * Day of the year before each month starts, counting February as 29 days, so day grouping
     * gives month 3, day 1 the number 61.
     */
    private int[] dates = {0, 31, 60, 91, 121, 152, 182, 213, 244, 274, 305, 335};

    private Hashtable<String, String> numFmtTab;    //数字格式

    private int id;                         //数据透视表缓存对应有数据透视表的id
    private Object[][] itemName;            //数据透视表项的名字
    private int itemsLimit;                 //缺失值的个数
    private IntList subTotal;               //用来存储子总数的值
    private Object[][] pivotSource;         //数据透视表数据源

    private int recordCount;                //源数据的行数

    /**
     * Bit 14 holds refreshOnLoad from the cache; processPivotTableDefinition keeps only that bit
     * and adds the table's own flags in the other bits.
     */
    private int attribute;                  //用一个bit位来表示属性集(32bit)
    /**
     * Indexed by cache-field position: the source field index, 256 and up for calculated fields,
     * and after writerSource basicCount plus the group number for group fields.
     */
    private int[] eioFieldsId;              //缓存字段与idSource中字段索引的对照
    /**
     * Sheet passed to processPivotTableDefinition; every field, item, data-field, pivot and
     * location row of a table is written there.
     */
    private DoorsSheet iSheet;

    /**
     * Scratch buffer for delete; it is created by processCalculatedItems, so delete is only
     * reached after that has run.
     */
    StringBuilder builder;
    Sheet sheet;

    private WorkBook book;
    private ImportContext ooxReader;

    /**
     * Indexed by sheet position, then by position in that sheet's row-id list at unit (210, 16),
     * then by name position; processCacheSource reads reference text from it.
     */
    private Vector<Vector<String[]>> listAreasVec;

    public ReadPivot(WorkBook book, ImportContext ooxReader, Vector<Vector<String[]>> listAreasVec) {
        this.book = book;
        this.ooxReader = ooxReader;
        this.listAreasVec = listAreasVec;
    }

    /**
     * Copies the vector into a new array in the same order; null gives null and an empty vector an
     * empty array.
     */
    private String[] changeToString(Vector<String> v) {
        if (v == null) return null;
        int size = v.size();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = v.get(i);
        }

        return result;
    }

    //去掉“字段名[项名]”中的字段名，并把方括号换成单引号
    private String delete(int leng, String str) {

        // flage is set by a doubled quote and cleared by a single one, and brackets are acted on
        // only while it is clear. With leng 6, =Region[East]*2 becomes ='East'*2; with a quoted
        // field name and leng 4, ='My F'[x] becomes ='x', because the two quotes are cut as well.
        boolean flage = false;
        boolean isName = false;
        int length = str.length();
        char c;

        builder.setLength(0);

        for (int i = 0; i < length; i++) {
            c = str.charAt(i);
            // A doubled quote is copied once and its second character skipped.
            if (c == 39 && i + 1 < length && str.charAt(i + 1) == 39) {
                flage = true;
                builder.append(str.charAt(i));
                i++;
                continue;
            }
            if (c == 39 && (i + 1 >= length || str.charAt(i + 1) != 39)) {
                flage = false;
            }
            if (!flage) {
                // An opening bracket starts the item name: the preceding leng characters, plus two
                // for the quotes of a quoted field name, are cut, a quote right after the bracket
                // is skipped, and one quote is written instead.
                if (c == 91 && isName == false) {
                    if (str.charAt(i - 1) == '\'')
                        builder.setLength(builder.length() - leng - 2);
                    else
                        builder.setLength(builder.length() - leng);
                    if (i + 1 < length && str.charAt(i + 1) == '\'')
                        i++;
                    c = '\'';
                    builder.append(c);
                    isName = true;
                    continue;
                }
                // A closing bracket ends the item name; a quote just before it is removed so the
                // name ends with exactly one quote.
                if (c == 93 && isName) {
                    if (i - 1 > 0 && str.charAt(i - 1) == '\'')
                        builder.setLength(builder.length() - 1);
                    c = '\'';
                    builder.append(c);
                    isName = false;
                    continue;
                }
            }
            builder.append(c);
        }

        return builder.toString();
    }

    /**
     * Maps a groupBy value, ignoring case, to 0 for seconds up to 6 for years; any other value,
     * null included, gives 0, the same as seconds. The result is kept as the fourth value of a
     * date range.
     */
    private int getDateType(String groupBy) {
        if ("seconds".equalsIgnoreCase(groupBy)) {
            return 0;
        } else if ("minutes".equalsIgnoreCase(groupBy)) {
            return 1;
        } else if ("hours".equalsIgnoreCase(groupBy)) {
            return 2;
        } else if ("days".equalsIgnoreCase(groupBy)) {
            return 3;
        } else if ("months".equalsIgnoreCase(groupBy)) {
            return 4;
        } else if ("quarters".equalsIgnoreCase(groupBy)) {
            return 5;
        } else if ("years".equalsIgnoreCase(groupBy)) {
            return 6;
        }
        return 0;
    }

    /**
     * Turns one cache item element into its stored value by element name: n gives a Double, s the
     * text, b the text TRUE or FALSE, e the error text with every '#' replaced by '*', d a date
     * serial from FormulaParser2 after each 'T' becomes a space, and m or any other name null.
     */
    private Object getItemValue(Element ele) {

        String str = ele.getName();
        String v = ele.attributeValue("v");
        double d;
        long l;
        if ("n".equalsIgnoreCase(str)) {
            d = NumberUtil2.parseDouble(v, 0.0);
            // Whole numbers pass through a long; the value stays the same except that -0.0 becomes
            // 0.0, since (long) -0.0 is 0 and compares equal.
            l = (long) d;
            if (l == d) {
                return Double.valueOf(l);
            } else
                return Double.valueOf(d);
        } else if ("s".equalsIgnoreCase(str))
            return v;
        else if ("b".equalsIgnoreCase(str))
            return "1".equalsIgnoreCase(v) ? "TRUE" : "FALSE";
        else if ("e".equalsIgnoreCase(str))
            return v.replace('#', '*');
        else if ("m".equalsIgnoreCase(str))
            return null;
        else if ("d".equalsIgnoreCase(str))
            return FormulaParser2.parseDateValue(v.replaceAll("T", " "), book.getSheet(), 2);

        return null;
    }

    /**
     * Text form of an item, used for naming calculated items: d becomes the date serial as text, m
     * the word (blank), b TRUE or FALSE, and every other kind its raw v attribute, so error items
     * keep their '#'.
     */
    private String getItemValueStr(Element ele) {

        String str = ele.getName();
        String v = ele.attributeValue("v");
        if ("d".equalsIgnoreCase(str)) {
            return "" + FormulaParser2.parseDateValue(v.replaceAll("T", " "), book.getSheet(), 2);
        } else if ("m".equalsIgnoreCase(str)) {
            return "(blank)";
        } else if ("b".equalsIgnoreCase(str)) {
            if ("1".equalsIgnoreCase(v))
                v = "TRUE";
            else
                v = "FALSE";
        }
        return v;
    }

    /**
     * Reads the whole part at filePath and returns its root. Each listed path gets a handler whose
     * onStart answers false and onEnd answers true, and ESAXReader decides from those answers how
     * those subtrees appear in the returned tree; the map is cleared after the read.
     */
    @SuppressWarnings("unchecked")
    private Element getRegistElement(String filePath, String[] names) throws FileNotFoundException, DocumentException {
        SAXReader reader = new ESAXReader();
        HashMap<String, ElementHandler> handlerMap = new HashMap<String, ElementHandler>();
        for (String name : names) {
            handlerMap.put(name, new ElementHandler() {
                @Override
                public boolean onEnd(ElementPath path) {
                    return true;
                }

                @Override
                public boolean onStart(ElementPath path) {
                    return false;
                }
            });
        }

        InputStream inputStream = ooxReader.getInputStream(filePath);
        Element root = reader.read(inputStream, handlerMap).getRootElement();
        handlerMap.clear();
        return root;
    }


    /**
     * Walks the cacheField children once, in order. Calculated fields get ids 256, 257 and so on
     * in eioFieldsId along with their formula text; other fields keep their own position. A
     * fieldGroup is read before sharedItems so processRangePr can set dateGroupFalge and have the
     * same field's shared items read as dates, and the flag is reset after every sharedItems. Only
     * fields with sharedItems count in basicCount and give a field name.
     */
    @SuppressWarnings("unchecked")
    private void processCacheFields(Element root) {
        Element e;
        List<Element> ls = root.elements();
        Vector<String> vfs = new Vector<String>();
        int leng = ls.size();
        eioFieldsId = new int[leng];
        basicCount = 0;
        groupCount = 0;
        Vector<String> vecformula = null;
        // Starts one below 256 because it is increased before each use, so the first calculated
        // field gets 256, the value processFieldAttr and writerSource test for.
        int formulaFieldId = 255;
        Vector<String> vecgroupName = null;

        Element sharedItemsElement;
        String fieldName;
        String fieldGroup;
        for (int i = 0; i < leng; i++) {
            eioFieldsId[i] = i;
            e = ls.get(i);
            fieldName = e.attributeValue("name");
            fieldGroup = e.attributeValue("formula");
            if (fieldGroup != null) {
                if (vecformula == null) {
                    vecformula = new Vector<String>();
                    formulasFields = new Vector<String>();
                }
                formulaFieldId++;
                vecformula.add(fieldName);
                // A formula of #VALUE! is replaced by the constant 0, giving =0.
                if (fieldGroup.equalsIgnoreCase("#VALUE!"))
                    fieldGroup = "0";
                formulasFields.add("=".concat(fieldGroup));
                eioFieldsId[i] = formulaFieldId;
            } else {
                Element groupElement = e.element("fieldGroup");
                if (groupElement != null && groupElement.hasContent()) {
                    if (vecgroupName == null) {
                        vecgroupName = new Vector<String>();
                        msGroupFieldId = new IntList();
                    }
                    vecgroupName.add(fieldName);
                    processFieldGroup(groupElement);
                    groupFlage = true;
                    msGroupFieldId.add(i);          //透视表中组合字段的源文件中的位置
                }

                sharedItemsElement = e.element("sharedItems");
                if (sharedItemsElement != null) {
                    // This position is only added when a calculated-items list already exists for
                    // this reader.
                    if (itemIds != null)
                        itemIds.add(i);
                    vfs.add(fieldName);
                    basicCount++;
                    if (dateGroupFalge) {
                        processShareItemsDate(sharedItemsElement, i);
                    } else
                        processSharedItems(sharedItemsElement, i);

                    dateGroupFalge = false;
                }
            }
        }

		if (vecformula != null) {
            if (formulaNames == null) {
                formulaNames = new Hashtable<Integer, String[]>();
            }
            // Names are stored under the current cache id in the same order as formulasFields, so
            // the n-th name belongs to the field with id 256 + n.
            formulaNames.put(id, changeToString(vecformula));
            vecformula.clear();
        }

        if (fieldIndexCompare == null) {
            fieldIndexCompare = new Hashtable<Integer, int[]>();
        }
        fieldIndexCompare.put(id, eioFieldsId);
        dataModel.setFieldName(changeToString(vfs));
        vfs.clear();

        if (vecgroupName != null) {
            dataModel.setGroupFieldName(changeToString(vecgroupName));
            vecgroupName.clear();
        }
    }

    /**
     * Handles one r element of the records part, k being the record number. Children are matched
     * to fields by their position among element children: an x child stores its shared-item index,
     * while an inline value is appended to that field's data vector and its new position stored as
     * the index. Example: at k = 3 with children x v=2 and n v=5, while field 1 holds 4 values,
     * indexArray[0][3] becomes 2, 5.0 is appended and indexArray[1][3] becomes 4.
     */
    @SuppressWarnings("unchecked")
    private int[][] processCacheRecords(Element root, int k, int[][] indexArray) {
        if (root == null) {
            return null;
        }
        Node node;
        Element e;
        Object obj;

        Vector<Vector<Object>> data = dataModel.getData();

        List<Node> content = root.content();
        int size = content.size();
        int i1 = 0;
        boolean isx;
        for (int i = 0; i < size; i++) {
            node = content.get(i);
            if (node != null) {
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    // isx is false when i1 or k falls outside indexArray, which is basicCount by
                    // recordCount; no index is written then, but i1 still advances.
                    isx = i1 < indexArray.length && k < indexArray[i1].length;
                    e = (Element) node;
                    if ("x".equalsIgnoreCase(e.getName()) && isx) {
                        indexArray[i1][k] = NumberUtil2.parseInt(e.attributeValue("v"));
                    } else if (i1 < data.size()) {
                        Vector<Object> obs = data.get(i1);
                        // A field whose shared items had no count attribute holds a null entry; a
                        // vector is made and stored back so inline values have a place.
                        if (obs == null) {
                            obs = new Vector<Object>();
                        }
                        obj = getItemValue(e);
                        int id = obs.size();
                        if (isx) {
                            indexArray[i1][k] = id;
                        }
                        obs.add(obj);
                        data.set(i1, obs);
                    }
                    i1++;
                }
            }
        }

        return indexArray;
    }

    /**
     * Records where the cache data comes from in dataModel's address list. A worksheet source with
     * a ref that parses becomes one address on the named sheet. Otherwise the name attribute is
     * resolved, first against defined names and then against names kept in each sheet's row
     * objects; an unresolved name leaves the sheet id and all four bounds at -1. A consolidation
     * source adds one address per rangeSet and sets mergeFlage, so writerSource stores them as a
     * separate merge row.
     */
    @SuppressWarnings("unchecked")
    private void processCacheSource(Element root) {

        Element ele1;
        String type = root.attributeValue("type");
        Element item;
        CellAddress addr;
        if ("worksheet".equalsIgnoreCase(type)) {
            item = root.element("worksheetSource");
            if (item == null)
                return;
            String str = item.attributeValue("ref");
            String wh = item.attributeValue("sheet");
            CellReference range = ReferenceParser.parseReference(str, book.getSheet(), 0, 0, false);
            if (range != null) {
                addr = new CellAddress(book.getSheetID(wh),
                        book.getSheetID(wh),
                        range.startRow,
                        range.endRow,
                        range.startCol,
                        range.endCol,
                        book.getBookName(), book.getNamePath());
            } else {
                int startRow = -1;
                int startCol = -1;
                int endRow = -1;
                int endCol = -1;
                int rv = -1;
                String name = item.attributeValue("name");
                if (name != null) {
                    dataModel.setAddressName(name);
                    DoorsSheet bookSheet = book.getDoorsSheet(0);
                    int size = bookSheet.getRowDataLength(21);
                    DefinedName dn;
                    CellReference[] refs;
                    if (size > 0) {
                        // Defined names are the row-21 objects of the first doors sheet, searched
                        // from last to first, ignoring case; only the first reference of the first
                        // match is used, and the search stops at that match even if it yields no
                        // reference.
                        for (int t = size - 1; t >= 0; t--) {
                            dn = (DefinedName) bookSheet.getCellObjectForFC(21, t);
                            if (name.equalsIgnoreCase(dn.getName())) {
                                rv = dn.getSheetID();
                                refs = book.getSheet().caluateNameToAddress(dn.getFormula(), 0, 0);
                                if (refs != null && refs.length > 0 && refs[0] != null) {
                                    startRow = refs[0].startRow;
                                    startCol = refs[0].startCol;
                                    endRow = refs[0].endRow;
                                    endCol = refs[0].endCol;
                                }
                                break;
                            }
                        }
                    }
                    // All four bounds still at -1 means no defined name supplied a reference, so
                    // the sheets are searched next.
                    if (startRow == -1 && startCol == -1 && endRow == -1 && endCol == -1) {
                        Vector<Worksheet> vs = book.getSheetVector();
                        int sheetCount = vs.size();

                        int[] rowId;
                        Object[] rowObj;
                        String[] dr;
                        String dataField = null;
                        Sheet candidate, sheet = null;
                        index_i:
                        for (int i = 0; i < sheetCount; i++) {
                            candidate = (Sheet) vs.elementAt(i);
                            if (candidate == null) continue;
                            // Unit (210, 16) holds an int[] of row ids. For each row object, a
                            // match on element 0 takes listAreasVec entry 0 for that sheet and
                            // row, and a match on the k-th name in element 3 takes entry k.
                            Object um = candidate.getDoorsObject(210, 16);
                            if (um instanceof int[]) {
                                rowId = (int[]) um;
                                for (int j = 0; j < rowId.length; j++) {
                                    rowObj = candidate.getDoorsRowObject(rowId[j]);
                                    if (rowObj != null) {
                                        if (!name.equalsIgnoreCase((String) rowObj[0])) {
                                            dr = (String[]) rowObj[3];
                                            for (int k = 0; k < dr.length; k++) {
                                                if (name.equalsIgnoreCase(dr[k])) {
                                                    dataField = listAreasVec.elementAt(i).elementAt(j)[k];
                                                    break;
                                                }
                                            }

                                        } else {
                                            if (listAreasVec.elementAt(i) != null && listAreasVec.elementAt(i).size() > 0)
                                                dataField = listAreasVec.elementAt(i).elementAt(j)[0];
                                        }
                                    }
                                    // The first row object that yields reference text ends the
                                    // search over all sheets; its sheet gives the sheet id and the
                                    // context for parsing the text.
                                    if (dataField != null) {
                                        sheet = candidate;
                                        break index_i;
                                    }
                                }
                            }
                            if (dataField != null) {
                                sheet = candidate;
                                break;
                            }
                        }
                        if (dataField != null) {
                            rv = sheet.getID();
                            range = ReferenceParser.parseReference(dataField, sheet, 0, 0, false);
                            if (range != null) {
                                startRow = range.startRow;
                                startCol = range.startCol;
                                endRow = range.endRow;
                                endCol = range.endCol;
                            }
                        }
                    }

                }

                addr = new CellAddress(rv,
                        rv,
                        startRow,
                        endRow,
                        startCol,
                        endCol,
                        book.getBookName(), book.getNamePath());
            }

            dataModel.getAddress().add(addr);

        } else if ("consolidation".equalsIgnoreCase(type)) {
            item = root.element("consolidation");
            if (item == null)
                return;
            ele1 = item.element("rangeSets");

            mergeFlage = true;
            List<Element> ls = ele1.elements();
            int size = ls.size();
            for (int i = 0; i < size; i++) {
                item = ls.get(i);
                String str = item.attributeValue("ref");
                String wh = item.attributeValue("sheet");
                CellReference range = ReferenceParser.parseReference(str, book.getSheet(), 0, 0, false);
                // Unlike worksheet sources, these addresses carry no book name or path.
                addr = new CellAddress(book.getSheetID(wh),
                        book.getSheetID(wh),
                        range.startRow,
                        range.endRow,
                        range.startCol,
                        range.endCol,
                        null, null);

                dataModel.getAddress().add(addr);
            }
        }

    }

    /**
     * Stores each calculatedItem's formula with a leading '=' by position. When the
     * pivotArea/references/reference chain exists, its field id goes to itemIds and a key field:x
     * maps to that position; for example the third item with field 2 and x v=5 adds 2:5 with value
     * 2. The key table is stored under the current cache id, and builder is created here for
     * delete.
     */
    @SuppressWarnings("unchecked")
    private void processCalculatedItems(Element root) {

        if (root == null) {
            return;
        }

        List<Element> list = root.elements();
        int size = list.size();
        formulasItems = new String[size];
        itemIds = new IntList();
        if (itemFormulaId == null) {
            itemFormulaId = new Hashtable<Integer, Hashtable<String, Integer>>();
        }
        if (builder == null) {
            builder = new StringBuilder();
        }
        Hashtable<String, Integer> table = new Hashtable<String, Integer>();
        String str;
        Element item;
        for (int i = 0; i < size; i++) {
            item = list.get(i);
            str = item.attributeValue("formula");

            if (str != null) {
                str = "=".concat(str);
            } else {
                str = "=0";
            }

            formulasItems[i] = str;

            // pivotArea > references > reference
            item = item.element("pivotArea");
            if (item == null) continue;
            item = item.element("references");
            if (item == null) continue;
            item = item.element("reference");
            if (item == null) continue;

            str = item.attributeValue("field");
            itemIds.add(NumberUtil2.parseInt(str));
            item = item.element("x");
            if (item == null) continue;
            // Keys are text so processItem can look them up by field number and item name; an item
            // without an x element gets no key.
            table.put(str + ":" + item.attributeValue("v"), i);
        }
        itemFormulaId.put(id, table);
    }


    /**
     * Turns each record's item index in ar into a date-group number, reading the raw item text in
     * opp, expected as yyyy-mm-ddThh:mm:ss, and the triple date of range start, range end and
     * groupBy. A groupBy matching none of the branches leaves every number at 0.
     */
    private int[] processDateIndexArray(String[] date, String[] opp, int[] ar) {

        int leng = ar.length;
        String str1 = date[2];
        int[] index1 = new int[leng];
        String str, str2;
        int a, b;
        for (int i = 0; i < leng; i++) {
            str = opp[ar[i]];
            // Years count from the start year: with a three-year range the first year gives 1 and
            // the last 3, earlier years give 0 and later years 4, so the first and last slots
            // collect items outside the range.
            if ("years".equalsIgnoreCase(str1)) {
                str2 = date[0];
                a = NumberUtil2.parseInt(str2.substring(0, str2.indexOf("-")));
                b = NumberUtil2.parseInt(str.substring(0, str.indexOf("-")));
                str2 = date[1];
                int c = NumberUtil2.parseInt(str2.substring(0, str2.indexOf("-")));
                if (b < a)
                    index1[i] = 0;
                else if (b > c)
                    index1[i] = c - a + 2;
                else
                    index1[i] = b - a + 1;

            } else if ("quarters".equalsIgnoreCase(str1)) {
                // The text between the first and last '-' is the month; month 5 gives (5 - 1) / 3
                // + 1 = 2, so quarters run from 1 to 4.
                b = str.indexOf("-");
                a = str.lastIndexOf("-");
                index1[i] = (NumberUtil2.parseInt(str.substring(b + 1, a)) - 1) / 3 + 1;
            } else if ("months".equalsIgnoreCase(str1)) {
                b = str.indexOf("-");
                a = str.lastIndexOf("-");
                index1[i] = NumberUtil2.parseInt(str.substring(b + 1, a));
            } else if ("days".equalsIgnoreCase(str1)) {
                // Day of the year: month 3, day 1 gives dates[2] + 1 = 61. The day is read between
                // the last '-' and 'T', so the text must contain 'T'.
                b = str.indexOf("-") + 1;
                a = str.lastIndexOf("-");
                int c = NumberUtil2.parseInt(str.substring(b, a));
                str2 = str.substring(str.lastIndexOf("-") + 1, str.indexOf("T"));
                index1[i] = dates[c - 1] + NumberUtil2.parseInt(str2);
            } else if ("hours".equalsIgnoreCase(str1)) {
                // Hours, minutes and seconds are shifted up by one, so a value of 0 gives 1.
                index1[i] = NumberUtil2.parseInt(str.substring(str.indexOf("T") + 1, str.indexOf(":"))) + 1;
            } else if ("minutes".equalsIgnoreCase(str1)) {
                index1[i] = NumberUtil2.parseInt(str.substring(str.indexOf(":") + 1, str.lastIndexOf(":"))) + 1;
            } else if ("seconds".equalsIgnoreCase(str1)) {
                index1[i] = NumberUtil2.parseInt(str.substring(str.lastIndexOf(":") + 1)) + 1;
            }
        }
        return index1;
    }

    /**
     * Reads the group number of each shared item from the v values of the x children, at most
     * count of them, none for a negative count. The array goes to groupRelater and null goes to
     * maxMin and tempMaxMin at position groupCount, keeping all three aligned by group number,
     * which writerSource relies on.
     */
    @SuppressWarnings("unchecked")
    private void processDiscretePr(Element root) {
        if (root == null) {
            return;
        }
        List<Element> ls = root.elements();
        int c = Math.min(Math.max(NumberUtil2.parseInt(root.attributeValue("count")), 0), ls.size());
        int[] index = new int[c];
        for (int i = 0; i < c; i++) {
            index[i] = readValueX(ls.get(i));
        }
        dataModel.getGroupRelater().add(groupCount, index);
        dataModel.getMaxMin().add(groupCount, null);
        dataModel.getTempMaxMin().add(groupCount, null);

        groupCount++;
    }

    /**
     * Builds one pivot-field row on iSheet and returns its row id. It consumes the subTotal list
     * left by processItem and processPivotFields for this field and resets it to null, so the next
     * field starts clean.
     */
    private int processFieldAttr(Element root, int field, int[] items, int eioId, int filterId, int[][] topStyleFilter) {

        boolean flage;
        int count = 0;
        Integer oneValue = -1;

        int[] drillTitle;
        // subTotal null means no subtotal setting: the drill list is {-1} and flage true. An empty
        // list, from defaultSubtotal 0 with no typed items, gives an empty array and false.
        // Otherwise the codes are kept and flage is true only for the single code -1, which
        // processSubTotal gives for default.
        if (subTotal != null) {
            if (subTotal.size() == 0) {
                drillTitle = new int[0];
                flage = false;
            } else {
                drillTitle = subTotal.toArray();

                if (drillTitle != null && drillTitle.length == 1 && drillTitle[0] == -1) {
                    flage = true;
                } else {
                    flage = false;
                }
            }

            subTotal.clear();
            subTotal = null;
        } else {
            drillTitle = new int[]{-1};
            flage = true;
        }

        String name = root.attributeValue("name");

        int showAll = NumberUtil2.parseInt(root.attributeValue("showAll"), 1);					//显示全部项

        String sortType = root.attributeValue("sortType");                                    //排序类型
        boolean has;
        boolean bSortAsc;
        if (sortType == null) {
            has = false;
            bSortAsc = false;
        } else {
            has = true;
            bSortAsc = ("ascending".equalsIgnoreCase(sortType));
        }
        // 0 when sortType is absent, 1 for ascending, 2 for any other value.
        int sortBy = (has) ? ((bSortAsc) ? 1 : 2) : 0;                    //排序方式

        boolean isAutoShow;
        int i;
        isAutoShow = NumberUtil2.parseInt(root.attributeValue("autoShow"), 0) == 1;

        if (root.attributeValue("measureFilter") == null) {
            boolean isTopAutoShow;
            isTopAutoShow = NumberUtil2.parseInt(root.attributeValue("topAutoShow"), 0) == 1;
            // Low two bits: 1 for autoShow with topAutoShow, 2 for autoShow alone, 0 otherwise;
            // itemPageCount, 10 by default, sits above them shifted by 2. Example: autoShow and
            // topAutoShow with itemPageCount 5 give 1 | 20 = 21, the same encoding processFilter
            // writes.
            i = (isAutoShow && isTopAutoShow) ? 1 : (isAutoShow && (!isTopAutoShow)) ? 2 : 0;    //自动显示方式

            count = NumberUtil2.parseInt(root.attributeValue("itemPageCount"), 10) << 2;        //显示项数

            i |= count;

            count = NumberUtil2.parseInt(root.attributeValue("rankBy"), 0);    //前10项筛选
        } else {
            // With a measure filter the encoding and measure field come from processFilter's table
            // at this field's source index, so topStyleFilter must then be non-null and cover
            // eioId.
            i = topStyleFilter[eioId][0];
            count = topStyleFilter[eioId][1];
        }
        int page = NumberUtil2.parseInt(root.attributeValue("insertPageBreak"), 0); //是否添加分页符
        int outline = NumberUtil2.parseInt(root.attributeValue("outline"), 1);        //是否以大纲形式显示
        int compact = NumberUtil2.parseInt(root.attributeValue("compact"), 1);        //是否压缩字段
        int blank = NumberUtil2.parseInt(root.attributeValue("insertBlankRow"), 0);    //是否添加空行

        // Bits: 0 outline, 1 subtotalTop, 2 insertBlankRow, 3 insertPageBreak, 4 showAll, 5
        // compact. With every attribute at its default this gives 1 + 2 + 16 + 32 = 51.
        int draw = outline | (NumberUtil2.parseInt(root.attributeValue("subtotalTop"), 1) << 1) | (blank << 2);
        draw |= page << 3;

        draw |= showAll << 4;
        if (compact == 1)
            draw |= 32;

        String num = root.attributeValue("numFmtId");	//字段数字格式
        if (num == null) {
            num = "0";
        }
        // numFmtTab is set by processPivotTableDefinition before any field is read; an id that is
        // not in it gives a null format text.
        String numFmt = numFmtTab.get(num);	//字段数字格式
        int NumberType;
        NumberType = NumberFormatClassifier.getCategory(numFmt);

        int divs = -1;
        String formulaName = name;
        // Calculated fields have ids from 256; the offset indexes this cache's formulaNames, so id
        // 257 takes the second name.
        if (eioId >= 256) {    //计算字段
            divs = eioId - 256;
            formulaName = formulaNames.get(id)[divs];
        }

        // blank is reused here for includeNewItemsInFilter.
        blank = NumberUtil2.parseInt(root.attributeValue("includeNewItemsInFilter"), 0);
        Object[] ors = {0, eioId, NumberType, numFmt, items, formulaName, field, sortBy, filterId, i, count, draw, flage,
                drillTitle, oneValue, divs, null, oneValue, false, blank};
        // The row is stored with 0 in slot 0 and slot 0 is then overwritten with the row's own id;
        // item, data-field and pivot rows use the same two steps.
        i = iSheet.setSingleRowObject(ors);
        iSheet.modifyRowObjectOneValue(i, 0, i);

        return i;
    }

    /**
     * Without a base attribute the group is ignored. Otherwise the base field id is added to
     * groupid, and rangePr, discretePr and groupItems are each handled when present; rangePr and
     * discretePr each add one entry at the next group number.
     */
    @SuppressWarnings("unchecked")
    private void processFieldGroup(Element root) {            //组合字段
        if (root == null)
            return;
        Element ele1;
        String str = root.attributeValue("base");
        if (str == null) {
            return;
        }
        int parentId = NumberUtil2.parseInt(str);
        dataModel.getGroupid().add(parentId);
        ele1 = root.element("rangePr");
        if (ele1 != null) {
            processRangePr(ele1);
        }

        ele1 = root.element("discretePr");
        if (ele1 != null) {
            processDiscretePr(ele1);
        }

        ele1 = root.element("groupItems");
        if (ele1 != null) {
            processGroupItems(ele1);
        }
    }

        /**
         * Builds, for every field index of the cache, the top or bottom filter encoding that
         * processFieldAttr uses for fields with a measureFilter; the defaults {40, 0} match
         * itemPageCount 10 shifted by 2 with mode 0. Returns null for a count of 0 or less.
         * fieldCounts must already hold the cache's field count from writerSource.
         */
        @SuppressWarnings("unchecked")
        private int[][] processFilter(Element root) {
            int c;
            int[][] topStyleFilter = null;
            c = NumberUtil2.parseInt(root.attributeValue("count"));
            if (c <= 0) {
                return null;
            }
            List<Element> ls = root.elements();
            topStyleFilter = new int[fieldCounts][2];

            for (int i = 0, j = topStyleFilter.length; i < j; i++) {
                topStyleFilter[i][0] = 40;
                topStyleFilter[i][1] = 0;
            }
            Element ele;
            Element pvf;
            String st;
            int index;
            int top;
            int type;
            Element filterColumn;
            for (int i = 0, j = Math.min(c, ls.size()); i < j; i++) {
                ele = ls.get(i);
                st = ele.attributeValue("type");
                if ("count".equalsIgnoreCase(st)) {
                    st = ele.attributeValue("iMeasureFld");
                    if (st == null)
                        continue;
                    type = NumberUtil2.parseInt(st);
                    index = NumberUtil2.parseInt(ele.attributeValue("fld"));
                    ele = ele.element("autoFilter");
                    if (ele == null)
                        continue;
                    filterColumn = ele.element("filterColumn");
                    if (filterColumn != null) {
                        pvf = filterColumn.element("top10");
                        if (pvf != null) {
                            // val shifted by 2, plus 1 for top or 2 when top is 0; val 5 with top
                            // absent gives 21. The second slot keeps iMeasureFld.
                            top = NumberUtil2.parseInt(pvf.attributeValue("val")) << 2;
                            st = pvf.attributeValue("top");
                            // fld is a cache-field position, mapped through eioFieldsId to a
                            // source index; either index out of range skips this filter.
                            if (index < 0 || index >= eioFieldsId.length)
                                continue;
                            index = eioFieldsId[index];
                            if (index < 0 || index >= topStyleFilter.length)
                                continue;
                            if ("0".equalsIgnoreCase(st))
                                top |= 2;
                            else
                                top |= 1;
                            topStyleFilter[index][0] = top;
                            topStyleFilter[index][1] = type;
                        }
                    }
                }
            }
            return topStyleFilter;
        }

    /**
     * xx is {start, end, interval}; a record whose item value v is not null gets (int)((v - start)
     * / interval) + 1, otherwise 0. Example: start 0, interval 10 and v 25 give 3. so is the base
     * field's value array and its non-null values must be Double.
     */
    private int[] processGroupIndexArray(Object so, double[] xx, int[] ar) {

        Object[] opp = (Object[]) so;
        int leng = ar.length;
        int[] index1 = new int[leng];
        for (int i = 0; i < leng; i++) {
            if (opp[ar[i]] != null) {
                index1[i] = (int) (((Double) opp[ar[i]] - xx[0]) / xx[2]) + 1;
            }
        }

        return index1;
    }

    /**
     * Collects the values of the group's items in document order, skipping nodes that are not
     * elements, and appends them as one array to groupData; writerSource uses that array as the
     * group field's source values.
     */
    @SuppressWarnings("unchecked")
    private void processGroupItems(Element root) {
        if (root == null) {
            return;
        }
        List<Node> content = root.content();
        Vector<Object> opp = new Vector<Object>();
        int size = content.size();
        Element element;
        for (int i = 0; i < size; i++) {
            if (!(content.get(i) instanceof Element)) continue;
            element = (Element) content.get(i);
            opp.add(getItemValue(element));
        }

        dataModel.getGroupData().add(opp.toArray());

    }


    /**
     * Returns the stored row id of an item with an x attribute, or -1. sd 0 sets collapse and h 1
     * sets showDetails. An n attribute is kept in itemName[field][x] when pivotSource has that
     * field and index, itemName getting one row per source field on first use; without n the x
     * text is used as the name for the formula lookup.
     */
    private int processItem(Element root, int field) {
        boolean collapse = "0".equalsIgnoreCase(root.attributeValue("sd"));
        boolean showDetails = "1".equalsIgnoreCase(root.attributeValue("h"));
        int store = 0;

        Object name;
        String str = root.attributeValue("x");
        if (str != null) {
            store = NumberUtil2.parseInt(str);
            name = root.attributeValue("n");
            if (name != null) {
                if (itemName == null) {
                    itemName = new Object[pivotSource.length][];
                }
                if (field < pivotSource.length && pivotSource[field] != null
                        && store >= 0 && store < pivotSource[field].length) {
                    if (itemName[field] == null) {
                        itemName[field] = new Object[pivotSource[field].length];
                    }
                    itemName[field][store] = name;
                }
            } else
                name = str;
            int i;

            // An item marked with f is linked to a calculated item when this cache's itemFormulaId
            // holds the key field:name; its row then gets the formula position as a fifth value,
            // otherwise a four-value row is stored.
            if (root.attributeValue("f") != null && itemFormulaId != null && name != null) {
                str = field + ":" + name;
                if (itemFormulaId.get(id).get(str) != null) {

                    int formulaId = itemFormulaId.get(id).get(str);
                    Object[] ors = {0, store, showDetails, collapse, formulaId};
                    i = iSheet.setSingleRowObject(ors);
                } else {
                    Object[] ors = {0, store, showDetails, collapse};
                    i = iSheet.setSingleRowObject(ors);
                }
            } else {
                Object[] ors = {0, store, showDetails, collapse};
                i = iSheet.setSingleRowObject(ors);
            }

            iSheet.modifyRowObjectOneValue(i, 0, i);
            return i;
        } else {
            //无x属性的项用于记录子总计类型
            str = root.attributeValue("t");
            // Each t value is appended as a processSubTotal code for processFieldAttr to read for
            // the same field; t of default adds -1.
            if (str != null) {
                if (subTotal == null)
                    subTotal = new IntList();
                subTotal.add(processSubTotal(str));
            }
        }
        return -1;
    }

    /**
     * Runs processItem on every child and returns the row ids of those stored, in order;
     * subtotal-only items give no id.
     */
    @SuppressWarnings("unchecked")
    private int[] processItems(Element root, int field) {
        if (root == null)
            return null;
        List<Element> ls = root.elements();
        int size = ls.size();
        IntList opp = new IntList();
        int id;
        for (int i = 0; i < size; i++) {
            id = processItem(ls.get(i), field);
            if (id >= 0)                                //过滤空字段串
                opp.add(id);
        }

        return opp.toArray();
    }


    /**
     * Parses ref on sheet and stores five ranges in one row: [4] is the top-left cell and [0] to
     * [3] are offsets from it. By default [0] covers rows firstHeaderRow to the last row in column
     * 0, [1] row 0 from column 1, [2] row -2 across all columns, and [3] rows 1 to the last from
     * column 1. The row id is appended to the int[] at unit (210, 6) of iSheet.
     */
    private void processLocation(Element root, int field) {
        if (root == null) {
            return;
        }

        String ref = root.attributeValue("ref");
        CellReference range = ReferenceParser.parseReference(ref, sheet, 0, 0, false);
        int startRow = range.startRow;
        int endRow = range.endRow;
        int startCol = range.startCol;
        int endCol = range.endCol;

        BasicRange[] ranges = new BasicRange[5];
        for (int i = 0; i < 5; i++) {
            ranges[i] = new BasicRange();
        }

        ranges[4].setStartRow(startRow);             //数据透视表所在单元格的位置
        ranges[4].setEndRow(startRow);
        ranges[4].setStartColumn(startCol);
        ranges[4].setEndColumn(startCol);

        ranges[0].setStartRow(NumberUtil2.parseInt(root.attributeValue("firstHeaderRow")));
        ranges[0].setEndRow(endRow - startRow);
        ranges[0].setStartColumn(0);
        ranges[0].setEndColumn(0);

        ranges[1].setStartRow(0);
        ranges[1].setStartColumn(1);
        ranges[1].setEndRow(0);
        ranges[1].setEndColumn(endCol - startCol);

        ranges[2].setStartRow(-2);
        ranges[2].setStartColumn(0);
        ranges[2].setEndRow(-2);
        ranges[2].setEndColumn(endCol - startCol);

        ranges[3].setStartRow(1);
        ranges[3].setStartColumn(1);
        ranges[3].setEndRow(endRow - startRow);
        ranges[3].setEndColumn(endCol - startCol);

        String str = root.attributeValue("firstDataCol");
        int i = NumberUtil2.parseInt(str);

        // A positive firstDataCol moves the data start there and ends the header column just
        // before it; in a table 4 columns wide, firstDataCol 1 gives [0] column 0 and [1] and [3]
        // columns 1 to 3. A value of 0 keeps the defaults.
        if (i > 0) {
            ranges[0].setEndColumn(i - 1);
            ranges[1].setStartColumn(i);
            ranges[3].setStartColumn(i);
        }

        str = root.attributeValue("firstDataRow");
        i = NumberUtil2.parseInt(str);
        // A positive firstDataRow puts [1] one row above it and starts [3] on it; firstDataRow 2
        // gives [1] on row 1 and [3] from row 2.
        if (i > 0) {
            ranges[1].setStartRow(i - 1);
            ranges[3].setStartRow(i);
        }

        str = root.attributeValue("rowPageCount");
        if (str != null) {
            // With page fields, [2] starts rowPageCount + 1 rows above the table, so 2 page rows
            // give -3.
            i = NumberUtil2.parseInt(str) + 1;
            ranges[2].setStartRow(-i);
        }

        Object[] ors = {0, ranges[0], ranges[1], ranges[2], ranges[3], ranges[4], field};
        i = iSheet.setSingleRowObject(ors);
        field = i;
        // The list is copied into a new array one longer, so earlier ids keep their order and this
        // row comes last.
        Object obj = iSheet.getDoorsUnit(210, 6);
        if (obj == null) {
            iSheet.setDoorsUnit(210, 6, new int[]{i});
        } else {
            int[] id = (int[]) obj;
            int leng = id.length;
            int[] id1 = new int[leng + 1];
            System.arraycopy(id, 0, id1, 0, leng);
            id1[leng] = field;
            iSheet.setDoorsUnit(210, 6, id1);
        }
    }

    /**
     * Returns the fld value of each pageField, at most count of them, as raw cache positions not
     * passed through eioFieldsId. A non-negative item attribute is written into slot 14 of the
     * pivot-field row whose id is ids[fld], where processFieldAttr left -1.
     */
    @SuppressWarnings("unchecked")
    private int[] processPageFields(Element root, int[] ids) {
        if (root == null) {
            return new int[0];
        }
        int field;
        Element ele;
        List<Element> ls = root.elements();
        field = Math.min(Math.max(NumberUtil2.parseInt(root.attributeValue("count")), 0), ls.size());
        int[] index = new int[field];
        String str;
        for (int i = 0; i < field; i++) {
            ele = ls.get(i);
            index[i] = NumberUtil2.parseInt(ele.attributeValue("fld"), 0);
            str = ele.attributeValue("item");
            if (str != null) {
                int item = NumberUtil2.parseInt(str, 0);
                if (item >= 0 && ids != null && index[i] >= 0 && index[i] < ids.length)
                    iSheet.modifyRowObjectOneValue(ids[index[i]], 14, item);
            }
        }

        return index;
    }

    /**
     * Stores one pivot-field row per pivotField and returns their ids in field order. Axis codes
     * are 8 for a data field, 1 page, 2 row, 4 column and 0 none; when dataField is present only
     * it is tested. Items are read first so their t values fill subTotal, and a defaultSubtotal of
     * 0 then adds an empty list only if none was filled. eioFieldsId must be this cache's table,
     * since each field passes eioFieldsId[i] as its source index.
     */
    @SuppressWarnings("unchecked")
    private int[] processPivotFields(Element root, int[][] topStyleFilter) {	//字段设置
        if (root == null) {
            return null;
        }		//若无这一项则不处理

        int sort = 0;
        List<Element> ls = root.elements();
        int size = ls.size();

        int field = 0;
        Element ele;
        Element sortScope;
        int[] index = new int[size];
        String str;
        int[] opp;
        for (int i = 0; i < size; i++) {
            ele = ls.get(i);
            opp = processItems(ele.element("items"), i);
            str = ele.attributeValue("dataField");
            if (str == null) {
                str = ele.attributeValue("axis");
            }
            if ("1".equalsIgnoreCase(str)) {
                field = 8;
            } else if ("axisPage".equalsIgnoreCase(str)) {
                field = 1;
            } else if ("axisRow".equalsIgnoreCase(str)) {
                field = 2;
            } else if ("axisCol".equalsIgnoreCase(str)) {
                field = 4;
            } else {
                field = 0;
            }

            str = ele.attributeValue("defaultSubtotal");
            if ("0".equalsIgnoreCase(str) && subTotal == null) {
                subTotal = new IntList();
            }
            sortScope = ele.element("autoSortScope");
            sort = (sortScope != null) ? processSortField(sortScope) : 0;
            index[i] = processFieldAttr(ele, field, opp, eioFieldsId[i], sort, topStyleFilter);
        }
        return index;
    }

    /**
     * A startDate and endDate pair makes a date range: tempMaxMin gets the raw {start, end,
     * groupBy} text and maxMin gets {start serial, end serial, interval, date type}, interval
     * defaulting to 1. Otherwise a numeric range {startNum, endNum, interval} with defaults 0, 0
     * and 1 is stored and tempMaxMin gets null. writerSource tells them apart by array length, 4
     * or 3.
     */
    @SuppressWarnings("unchecked")
    private void processRangePr(Element root) {			//数值或日期的分组范围
        if (root == null) {
            return;
        }
        double[] minmax;

        String str = root.attributeValue("startDate");
        String endDate = root.attributeValue("endDate");
        if (str != null && endDate != null) {
            String groupBy = root.attributeValue("groupBy");
            dataModel.getTempMaxMin().add(new String[]{str, endDate, groupBy});
            minmax = new double[4];
            minmax[0] = FormulaParser2.parseDateValue(str.replaceAll("T", " "), book.getSheet(), 2);
            minmax[1] = FormulaParser2.parseDateValue(endDate.replaceAll("T", " "), book.getSheet(), 2);
            minmax[3] = getDateType(groupBy);
            str = root.attributeValue("groupInterval");
            minmax[2] = NumberUtil2.parseDouble(str, 1.0);
            // Tells processCacheFields to read this field's shared items as dates.
            dateGroupFalge = true;
        } else {
            minmax = new double[3];

            String sstr = root.attributeValue("startNum");
            minmax[0] = NumberUtil2.parseDouble(sstr, 0.0);
            str = root.attributeValue("endNum");
            minmax[1] = NumberUtil2.parseDouble(str, 0.0);
            str = root.attributeValue("groupInterval");
            minmax[2] = NumberUtil2.parseDouble(str, 1.0);

            dataModel.getTempMaxMin().add(null);
        }

        dataModel.getMaxMin().addElement(minmax);
        // A null relater marks this group as computed from a range rather than from a discrete
        // mapping.
        dataModel.getGroupRelater().add(groupCount, null);

        groupCount++;
    }

    /**
     * Maps each field's x cache position through eioFieldsId, reading at most count fields;
     * positions outside the table, negative ones included, give -1.
     */
    @SuppressWarnings("unchecked")
    private int[] processRowColFields(Element root) {
        if (root == null) {
            return new int[0];
        }
        Element ele;
        List<Element> ls = root.elements();
        int fields = Math.min(Math.max(NumberUtil2.parseInt(root.attributeValue("count")), 0), ls.size());
        int[] xx = new int[fields];
        int v;
        int id;
        for (int i = 0; i < fields; i++) {
            ele = ls.get(i);
            v = NumberUtil2.parseInt(ele.attributeValue("x"));
            if (v >= 0 && v < eioFieldsId.length) {
                id = eioFieldsId[v];
            } else {
                id = -1;
            }
            xx[i] = id;
        }

        return xx;
    }

    /**
     * Keeps both forms of each date item: the parsed serial in data and the raw text in
     * groupDateData, which processDateIndexArray reads; the raw text also goes into itemsFormula
     * under field position id. Without a count attribute, null entries keep data and groupDateData
     * aligned with field order. Every child node is cast to Element and must carry a v attribute.
     */
    @SuppressWarnings("unchecked")
    private void processShareItemsDate(Element root, int id) {
        if (root == null) {
            return;
        }

        if (root.attribute("count") == null) {
            dataModel.getData().addElement(null);
            dataModel.getGroupDateData().add(null);
            return;
        }
        List<Node> ls = root.content();
        int size = ls.size();
        Vector<Object> params = new Vector<Object>();
        String[] params1 = new String[size];
        String str;
        Element ele;
        for (int i = 0; i < size; i++) {
            ele = (Element) ls.get(i);
            str = ele.attributeValue("v");
            params1[i] = str;

            params.add(FormulaParser2.parseDateValue(str.replaceAll("T", " "), book.getSheet(), 2));
        }
        dataModel.getData().addElement(params);
        dataModel.getGroupDateData().add(params1);
        if (id >= 0) {
            dataModel.getItemsFormula().put(id, params1);
        }
    }

    /**
     * Adds the field's item values to data and a null to groupDateData. formulaId ends as the f
     * value of the last item that has one; when it is not negative, the text form of every item
     * goes into itemsFormula under field position id, for naming calculated items.
     */
    @SuppressWarnings("unchecked")
    private void processSharedItems(Element root, int id) {
        if (root == null) {
            return;
        }

        // A missing count adds null placeholders so this field keeps its position in both vectors.
        if (root.attribute("count") == null) {
            dataModel.getData().addElement(null);
            dataModel.getGroupDateData().add(null);
            return;
        }
        List<Element> list = root.elements();
        int size = list.size();

        String facts = null;
        int formulaId = -1;
        Element be;
        for (int i = 0; i < size; i++) {
            be = list.get(i);
            facts = be.attributeValue("f");
            if (facts != null) {//测算项
                formulaId = NumberUtil2.parseInt(facts, -1);
            }
        }

        Vector<Object> params = new Vector<Object>();
        Vector<String> formulaItemsStr = null;
        if (formulaId >= 0) {
            formulaItemsStr = new Vector<String>();
        }

        for (int i = 0, len = list.size(); i < len; i++) {
            be = list.get(i);
            params.add(getItemValue(be));
            if (formulaItemsStr != null) {
                formulaItemsStr.add(getItemValueStr(be));    //测算项内字符串的获取
            }
        }
        dataModel.getData().addElement(params);
        dataModel.getGroupDateData().add(null);
        if (formulaId >= 0) {
            dataModel.getItemsFormula().put(id, changeToString(formulaItemsStr));
            formulaItemsStr.clear();
        }
    }

    /**
     * Returns the v of the x under pivotArea/references/reference plus 1, so the first item gives
     * 1 and 0 means no sort reference; pivotArea and reference are expected to be present.
     */
    private int processSortField(Element root) {		//自动排序域
        Element ele = root.element("pivotArea").element("references");
        if (ele == null) {
            return 0;
        }
        ele = ele.element("reference").element("x");
        if (ele == null) {
            return 0;
        }
        return NumberUtil2.parseInt(ele.attributeValue("v")) + 1;
    }

    private int processSubTotal(String st) {					//首先得到对应的字符串，再由字符串给出对应的处理常量
        // Codes: default -1, sum 0, countA 1, avg or average 2, max 3, min 4, product 5, count or
        // countNums 6, stdDev 7, stdDevP 8, var 9, varP 10; anything else, null included, gives 0
        // like sum.
        int a = 0;

        if ("default".equalsIgnoreCase(st)) {
            a = -1;
        } else if ("sum".equalsIgnoreCase(st)) {
            a = 0;
        } else if ("countA".equalsIgnoreCase(st)) {
            a = 1;
        } else if ("avg".equalsIgnoreCase(st) || "average".equalsIgnoreCase(st)) {
            a = 2;
        } else if ("max".equalsIgnoreCase(st)) {
            a = 3;
        } else if ("min".equalsIgnoreCase(st)) {
            a = 4;
        } else if ("product".equalsIgnoreCase(st)) {
            a = 5;
        } else if ("count".equalsIgnoreCase(st) || "countNums".equalsIgnoreCase(st)) {
            a = 6;
        } else if ("stdDev".equalsIgnoreCase(st)) {
            a = 7;
        } else if ("stdDevP".equalsIgnoreCase(st)) {
            a = 8;
        } else if ("var".equalsIgnoreCase(st)) {
            a = 9;
        } else if ("varP".equalsIgnoreCase(st)) {
            a = 10;
        } else {
            a = 0;
        }

        return a;
    }

    private int readValueX(Element ele) {
        return NumberUtil2.parseInt(ele.attributeValue("v"));
    }

    /**
     * Turns the cache model into book rows. pivotSource gets one value array per basic field
     * followed by the groupData arrays, and opp holds one index row per field with each record's
     * item index. The source row, an optional merge row and the cache row are stored, the cache
     * row id goes into idSource, calculated fields and items are parsed and linked to it, and the
     * id is appended to the book's cache list. Any exception skips the rest, and the data vectors
     * are cleared either way.
     */
    private void writerSource(PivotDataModel pDM) {
        if (pDM == null) {
            return;
        }
        int[][] indexArray = pDM.getIndexArray();
        if (indexArray == null) {
            return;
        }
        Vector<Vector<Object>> data = pDM.getData();
        int leng = basicCount + groupCount;
        fieldCounts = leng;
        pivotSource = new Object[leng][];
        // Basic rows are replaced by the indexArray rows below, so only group rows use the
        // recordCount arrays allocated here.
        int[][] opp = new int[leng][recordCount];    //存储索引的表
        String[] sttr = new String[basicCount + groupCount];
        for (int i = 0; i < basicCount; i++) {
            opp[i] = indexArray[i];
            if (data.get(i) != null) {
                pivotSource[i] = data.get(i).toArray();
            }
        }

        System.arraycopy(pDM.getFieldName(), 0, sttr, 0, basicCount);
        int[] iy = null;

        int[][] xxx = null;

        double[][] minmax = null;

        if (groupFlage) {
            System.arraycopy(pDM.getGroupData().toArray(), 0, pivotSource, basicCount, groupCount);
            if (pDM.getGroupFieldName() != null)
                System.arraycopy(pDM.getGroupFieldName(), 0, sttr, basicCount, groupCount);
            double[] xx = null;
            Vector s = pDM.getGroupRelater();
            Vector mi = pDM.getMaxMin();
            iy = pDM.getGroupid().toArray();
            leng = s.size();
            eioFieldsId = fieldIndexCompare.get(id);
            for (int i = 0; i < leng; i++) {

                int[] ar = (int[]) s.get(i);

                // A null relater marks a range group: its array is built from the base field's
                // values, numerically when maxMin has 3 entries and from the date text otherwise,
                // and the range is kept in minmax. A discrete group's array goes into xxx instead.
                if (ar == null) {
                    xx = (double[]) mi.get(i);

                    if (xx.length == 3)
                        ar = processGroupIndexArray(pivotSource[iy[i]], xx, indexArray[iy[i]]);
                    else
                        ar = processDateIndexArray((String[]) (pDM.getTempMaxMin().get(i)), (String[]) pDM.getGroupDateData().get(iy[i]), indexArray[iy[i]]);

                    if (minmax == null) {
                        minmax = new double[leng][];
                    }
                    minmax[i] = xx;
                } else {

                    if (xxx == null) {
                        xxx = new int[leng][];
                    }

                    xxx[i] = ar;

                }
                // The group field's cache position now points at basicCount + i, and
                // fieldIndexCompare is updated below so table definitions see it. Each record k
                // takes ar at the base field's item index for that record; a discrete array {1, 1,
                // 2} maps item 2 to group 2.
                eioFieldsId[msGroupFieldId.get(i)] = basicCount + i;
                int p = basicCount + i;
                int q = pDM.getGroupid().get(i);
                for (int k = 0; k < recordCount; k++) {
                    opp[p][k] = ar[indexArray[q][k]];
                }

            }
            fieldIndexCompare.put(id, eioFieldsId);


            if (s != null) {
                s.clear();
            }

            if (mi != null) {
                mi.clear();
            }
        }

        int ss = 0;
        try {
            // The value arrays are stored first so the cache row can refer to them by id in slot
            // 2.
            ss = book.setDoorsRowObject(0, pivotSource);
            Object[] per;
            if (mergeFlage) {
                leng = pDM.getAddress().size();
                // Merge row: true, the address count n, the n addresses, then 0; its id goes into
                // slot 11 of the cache row.
                per = new Object[leng + 3];
                per[0] = true;
                per[1] = leng;
                per[2 + leng] = 0;
                System.arraycopy(pDM.getAddress().toArray(), 0, per, 2, leng);
                int mergeId = book.setDoorsRowObject(0, per);
                per = new Object[]{0, opp, ss, sttr, null, 0, null, basicCount, iy, xxx, minmax, mergeId, -1, -1};
            } else {
                per = new Object[14];
                per[0] = 0;
                per[1] = opp;
                per[2] = ss;
                per[3] = sttr;
                per[4] = pDM.getAddress().size() > 0 ? pDM.getAddress().get(0) : null;
                per[5] = 0;
                per[6] = null;
                per[7] = basicCount;
                per[8] = iy;
                per[9] = xxx;
                per[10] = minmax;
                per[11] = 0;
                per[12] = -1;
                per[13] = -1;
            }
            ss = book.setDoorsRowObject(0, per);
            String content = pDM.getAddressName();
            if (content != null)
                book.setDoorsUnit(0, ss, 15, content);
            // From here on pivotCacheDefinition treats this cache id as loaded.
            idSource.put(id, ss);
            book.setDoorsUnit(0, ss, 0, ss);
            if (formulasFields != null) {
                Hashtable<String, Integer> fmIdtable = new Hashtable<String, Integer>();
                String[] names = formulaNames.get(id);
                int g = 0;
                // Names map to field ids so formulas can name any field: calculated fields, in the
                // order of formulaNames, map to their 256-based ids and the others to their source
                // index.
                for (int i = 0, j = eioFieldsId.length; i < j; i++) {
                    if (eioFieldsId[i] > 255) {
                        fmIdtable.put(names[g++], eioFieldsId[i]);
                    } else {
                        fmIdtable.put(sttr[eioFieldsId[i]], eioFieldsId[i]);
                    }
                }
                leng = formulasFields.size();

                Formula[] cfs = new Formula[leng];
                PivotFormula pf = new PivotFormula();
                pf.setFieldFlage(true);
                pf.setNameToId(fmIdtable);
                // Each formula is first parsed as a pivot formula and falls back to a plain one;
                // the array's row id goes into slot 12 of the cache row.
                for (int i = 0; i < leng; i++) {
                    cfs[i] = (Formula) FormulaParser2.parsePivotFormula(formulasFields.get(i), sheet, pf);
                    if (cfs[i] == null) {        //按透视表公式解析失败时按普通公式解析
                        cfs[i] = (Formula) FormulaParser2.parseFormula(formulasFields.get(i), sheet, 0, 0);
                    }
                }
                pf.disPose();

                fmIdtable.clear();

                int cfid = book.setDoorsRowObject(0, cfs);
                book.setDoorsUnit(0, ss, 12, cfid);  //插入计算字段
                formulasFields.clear();
                formulasFields = null;
            }

            if (itemIds != null && formulasItems != null) {
                leng = itemIds.size();

                SheetFormula[] cfs = new SheetFormula[leng];
                PivotFormula pf = new PivotFormula();
                pf.setFieldFlage(false);
                Hashtable itemsFormula = pDM.getItemsFormula();    //获得所有公式字段的公式项
                int[] t1 = new int[leng];
                // Inside this loop id is the field position from itemIds, not the cache id; it
                // picks the item names and the field name whose length delete cuts.
                for (int i = 0, j = leng; i < j; i++) {
                    t1[i] = i;
                    int id = itemIds.get(i);
                    pf.setItemNames((String[]) itemsFormula.get(id));            //公式项的值（包含没有公式项的名字）
                    pf.setFieldId(id);                                //放入想要处理的id

                    String replaced = delete(sttr[id].length(), formulasItems[i]);
                    // parsePivotFormula gives null when the text does not parse; then the first '#'
                    // is read as '*' and the text tried again.
                    cfs[i] = (Formula) FormulaParser2.parsePivotFormula(replaced, sheet, pf);
                    if (cfs[i] == null) {
                        cfs[i] = (Formula) FormulaParser2.parsePivotFormula(replaced.replaceFirst("#", "*"), sheet, pf);
                    }
                    if (cfs[i] == null) {            //按透视表公式解析失败时按普通公式解析
                        cfs[i] = FormulaParser2.parseFormula(replaced, sheet, 0, 0);
                    }

                }

                // Slot 13 gets the formulas' row id and slot 14 the positions 0 to n - 1.
                int dfid = book.setDoorsRowObject(0, cfs);
                book.setDoorsUnit(0, ss, 13, dfid);    //计算项公式
                book.setDoorsUnit(0, ss, 14, t1);    //计算项的序号
                pf.disPose();
                formulasItems = null;
                itemsFormula.clear();
                itemIds.clear();
                itemIds = null;
            }
            // Unit (11, 6) of the book holds the int[] of stored cache rows; it is copied one
            // longer with this row last.
            Object pivot = book.getDoorsUnit(0, 11, 6);

            int[] units;
            if (pivot != null && pivot instanceof int[]) {
                int[] id = (int[]) pivot;
                leng = id.length;
                int[] id1 = new int[leng + 1];
                System.arraycopy(id, 0, id1, 0, leng);
                id1[leng] = ss;
                units = id1;
            } else {
                units = new int[]{ss};
            }
            book.setDoorsUnit(0, 11, 6, units);

        } catch (Exception e) {
            if (data != null) {
                data.clear();
            }
            return;
        } finally {
            if (data != null) {
                data.clear();
            }
        }
        if (data == null) {
            return;
        }
        data.clear();
    }


    /**
     * Drops the tables shared across caches and tables. idSource is dropped too, so a later
     * pivotCacheDefinition starts with no cache marked as loaded.
     */
    public void dipose() {
        if (idSource != null) {
            idSource = null;
        }
        if (fieldIndexCompare != null) {
            fieldIndexCompare.clear();
            fieldIndexCompare = null;
        }

        if (msGroupFieldId != null) {
            msGroupFieldId.clear();
            msGroupFieldId = null;
        }
        if (numFmtTab != null) {
            numFmtTab.clear();
            numFmtTab = null;
        }

        if (formulasFields != null) {
            formulasFields.clear();
            formulasFields = null;
        }

        if (formulaNames != null) {
            formulaNames.clear();
            formulaNames = null;
        }

        if (dataModel != null) {
            dataModel.disPose();
            dataModel = null;
        }

        if (itemFormulaId != null) {
            itemFormulaId.clear();
            itemFormulaId = null;
        }

        if (builder != null) {
            builder.setLength(0);
            builder = null;
        }

        if (itemIds != null) {
            itemIds.clear();
            itemIds = null;
        }
    }

    /**
     * Reads one cache definition under cache id id, unless idSource already has a nonzero row for
     * it. The definition is streamed with handlers for cacheSource, cacheFields and
     * calculatedItems, which run as each element ends; recordCount, refreshOnLoad and
     * missingItemsLimit are then read from the root. When the root has an id, the linked records
     * part is streamed record by record. writerSource then stores everything and the model is
     * released.
     */
    @SuppressWarnings("unchecked")
    public void pivotCacheDefinition(String filePath, int id) throws FileNotFoundException, DocumentException {    //在读pivotCache定义流时

        this.id = id;
        if (idSource == null) {
            idSource = new IntHashtable();
        }

        if (idSource.get(id) != 0)
            return;

        dataModel = new PivotDataModel();
        sheet = (Sheet) book.getSheet();

        SAXReader reader = new ESAXReader();
        HashMap<String, ElementHandler> handlerMap = new HashMap<String, ElementHandler>();
        handlerMap.put("/pivotCacheDefinition/cacheSource/", new ElementHandler() {
            public boolean onEnd(ElementPath elementPath) {
                processCacheSource(elementPath.getCurrent());
                return true;
            }

            public boolean onStart(ElementPath elementPath) {
                return false;
            }
        });

        handlerMap.put("/pivotCacheDefinition/cacheFields/", new ElementHandler() {
            public boolean onEnd(ElementPath elementPath) {
                processCacheFields(elementPath.getCurrent());
                return true;
            }

            public boolean onStart(ElementPath elementPath) {
                return false;
            }
        });

        //计算项
        handlerMap.put("/pivotCacheDefinition/calculatedItems/", new ElementHandler() {
            public boolean onEnd(ElementPath elementPath) {
                processCalculatedItems(elementPath.getCurrent());
                return true;
            }

            public boolean onStart(ElementPath elementPath) {
                return false;
            }
        });

        InputStream inputSource = ooxReader.getInputStream(filePath);
        Element root = reader.read(inputSource, handlerMap).getRootElement();
        if (root == null) {
            return;
        }
        handlerMap.clear();

        String str;

        // A negative count becomes 0; this value sizes every index row.
        recordCount = Math.max(NumberUtil2.parseInt(root.attributeValue("recordCount"), 0), 0);

        str = root.attributeValue("refreshOnLoad");
        if (str != null) {
            // refreshOnLoad sets bit 14 of attribute, the one bit processPivotTableDefinition
            // keeps.
            attribute |= ("1".equals(str) || "true".equalsIgnoreCase(str) ? 1 : 0) << 14;
        }

        itemsLimit = NumberUtil2.parseInt(root.attributeValue("missingItemsLimit"), -1);

        if (root.attributeValue("id") != null) {

            str = ooxReader.getRelationships(filePath).getTargetById(root.attributeValue("id"));
            // The relationship target is taken as relative to the folder that holds the definition
            // part.
            str = filePath.substring(0, filePath.lastIndexOf("/") + 1) + str;
            handlerMap = new HashMap<String, ElementHandler>();
            handlerMap.put("/pivotCacheRecords/r/", new ElementHandler() {
                int col = 0;
                int[][] indexArray;

                {
                    // Sized when the handler is created, after the definition was read, so
                    // basicCount and recordCount are known by then.
                    indexArray = new int[basicCount][recordCount];
                }

                public boolean onEnd(ElementPath elementPath) {
                    // col counts r elements, so each record fills column col of every field's
                    // index row.
                    indexArray = processCacheRecords(elementPath.getCurrent(), col, indexArray);
                    dataModel.setIndexArray(indexArray);
                    col++;
                    return true;
                }

                public boolean onStart(ElementPath elementPath) {
                    return false;
                }
            });
            inputSource = ooxReader.getInputStream(str);

            reader.read(inputSource, handlerMap);
            handlerMap.clear();
        }

        writerSource(dataModel);
        dataModel.disPose();    //释放所有表项的数据
        dataModel = null;
    }

    /**
     * Reads one pivot table definition and writes its rows to piv; the elements listed for
     * getRegistElement get the trivial handler. Nothing is stored unless cacheId names a cache
     * already stored by pivotCacheDefinition. Filters are read before pivotFields because
     * processFieldAttr uses their table, and pivotFields before pageFields because page items are
     * written into the field rows. The pivot row then gathers the field lists, flags and captions,
     * and processLocation links the location row to it.
     */
    public void processPivotTableDefinition(String filePath, Hashtable<String, String> numberFormat, DoorsSheet piv)
            throws FileNotFoundException, DocumentException {    //pivotTable定义流分析
        String str;

        int flag = -1;
        Element root = getRegistElement(filePath, new String[]{"/pivotTableDefinition/extLst/",
                "/pivotTableDefinition/colHierarchiesUsage/", "/pivotTableDefinition/rowHierarchiesUsage/", "/pivotTableDefinition/pivotTableStyleInfo/",
                "/pivotTableDefinition/pivotHierarchies/", "/pivotTableDefinition/chartFormats/", "/pivotTableDefinition/formats/",
                "/pivotTableDefinition/colItems/", "/pivotTableDefinition/rowItems/"});

        if (root == null)
            return;

        id = NumberUtil2.parseInt(root.attributeValue("cacheId"));

        if (id != -1 && idSource != null && idSource.get(id) != 0) {

            eioFieldsId = fieldIndexCompare.get(id);

            Element ele;
            iSheet = piv;
            if (this.numFmtTab == null) {            //是只要保存一份就可以了
                this.numFmtTab = numberFormat;
            }
            int[][] topStyleFilter = null;
            ele = root.element("filters"); // 筛选项
            if (ele != null) {
                topStyleFilter = processFilter(ele);
            }

            ele = root.element("pivotFields");  //pivotField都放置在其中 //pivotFields标签

            int[] fieldIds = processPivotFields(ele, topStyleFilter);


            int showError = NumberUtil2.parseInt(root.attributeValue("showError"), 0);
            // Keeps only bit 14 from the cache and clears the rest before this table's flags are
            // added.
            attribute &= 1 << 14;
            attribute |= showError << 8;

            showError = NumberUtil2.parseInt(root.attributeValue("showMissing"), 1);
            attribute |= showError << 9;

            showError = NumberUtil2.parseInt(root.attributeValue("preserveFormatting"), 1);
            attribute |= (showError << 5);


            showError = NumberUtil2.parseInt(root.attributeValue("mergeItem"), 0);
            attribute |= (showError << 4);

            showError = NumberUtil2.parseInt(root.attributeValue("enableDrill"), 1);        //是否允许展开明细
            attribute |= (showError << 13);

            showError = NumberUtil2.parseInt(root.attributeValue("subtotalHiddenItems"), 1);
            attribute |= (showError << 3);

            boolean showDrop = NumberUtil2.parseInt(root.attributeValue("pageOverThenDown"), 0) == 0 ? true : false;        //页字段的排列方式
            if (showDrop)
                attribute |= 1 << 7;

            String errorCaption = root.attributeValue("errorCaption");            //错误值标题
            String missingCaption = root.attributeValue("missingCaption");        //缺省值标题

            int pageWrap = NumberUtil2.parseInt(root.attributeValue("pageWrap"), 0);

            showError = NumberUtil2.parseInt(root.attributeValue("fieldPrintTitles"), 0);
            attribute |= (showError << 10);
            showError = NumberUtil2.parseInt(root.attributeValue("itemPrintTitles"), 0);
            attribute |= (showError << 6);

            showError = NumberUtil2.parseInt(root.attributeValue("useAutoFormatting"), 0);

            int showTotalsCol = NumberUtil2.parseInt(root.attributeValue("colGrandTotals"), 1);

            int showTotalsRow = NumberUtil2.parseInt(root.attributeValue("rowGrandTotals"), 1);
            // Bit layout: 0 rowGrandTotals, 1 colGrandTotals, 2 useAutoFormatting, 3
            // subtotalHiddenItems, 4 mergeItem, 5 preserveFormatting, 6 itemPrintTitles, 7 set
            // when pageOverThenDown is 0, 8 showError, 9 showMissing, 10 fieldPrintTitles, 13
            // enableDrill; the lines below add 20 multipleFieldFilters, 22 showDrill, 24
            // showHeaders, 25 gridDropZones, 27 showItems and 29 printDrill.
            attribute |= showError << 2 | showTotalsCol << 1 | showTotalsRow;        //行总计 、列总计

            showError = NumberUtil2.parseInt(root.attributeValue("multipleFieldFilters"), 1);
            attribute |= (showError << 20);

            showError = NumberUtil2.parseInt(root.attributeValue("showDrill"), 1);
            attribute |= showError << 22;

            showError = NumberUtil2.parseInt(root.attributeValue("gridDropZones"), 0);
            attribute |= showError << 25;


            showError = NumberUtil2.parseInt(root.attributeValue("showHeaders"), 1);
            attribute |= showError << 24;


            showError = NumberUtil2.parseInt(root.attributeValue("showItems"), 1);
            attribute |= (showError << 27);


            showError = NumberUtil2.parseInt(root.attributeValue("printDrill"), 0);
            attribute |= showError << 29;    //打印选项


            String name = root.attributeValue("name");    //透视表表名


            String customListSort = root.attributeValue("dataCaption");

            String indent = root.attributeValue("indent");

            // indent defaults to 1 and is stored plus one, so the default level is 2.
            byte indentLevel = (byte) (NumberUtil2.parseInt(indent, 1) + 1);

            String grandTotalCaption = root.attributeValue("grandTotalCaption");

            int[] rows;
            int[] items;
            int[] pages;

            ele = root.element("rowFields");

            rows = processRowColFields(ele);


            ele = root.element("colFields");

            items = processRowColFields(ele);


            ele = root.element("pageFields");

            pages = processPageFields(ele, fieldIds);    //pageFields

            ele = root.element("dataFields");

            int[] values;
            String[] names;
            int[] flags;
            String[] numberFormats;
            String numFmtName;
            String numFmt;
            // At most count data fields are read. Each fld is mapped through eioFieldsId, -1 when
            // out of range; a missing numFmtId means id 0, and a missing subtotal gives code 0,
            // the sum code.
            if (ele != null && ele.hasContent()) {

                List<Element> ls = ele.elements(); //dataField标签
                int leng = Math.min(Math.max(NumberUtil2.parseInt(ele.attributeValue("count")), 0), ls.size());
                names = new String[leng];
                flags = new int[leng];
                int[] NumberTypes = new int[leng];
                numberFormats = new String[leng];
                values = new int[leng];
                int k;
                for (int i = 0; i < leng; i++) {
                    ele = ls.get(i);
                    str = ele.attributeValue("fld");
                    k = NumberUtil2.parseInt(str);
                    values[i] = (k >= 0 && k < eioFieldsId.length) ? eioFieldsId[k] : -1;
                    names[i] = ele.attributeValue("name");        //每个数据字段的名字

                    numFmtName = ele.attributeValue("numFmtId");        //字段数字格式
                    if (numFmtName == null) {
                        numFmtName = "0";
                    }
                    numFmt = numberFormat.get(numFmtName);        //字段数字格式
                    numberFormats[i] = numFmt;
                    NumberTypes[i] = NumberFormatClassifier.getCategory(numFmt);
                    flags[i] = processSubTotal(ele.attributeValue("subtotal"));

                }

                Object[] dataFields = new Object[]{0, names, flags, NumberTypes, numberFormats, customListSort};
                flag = iSheet.setSingleRowObject(dataFields);
                iSheet.modifyRowObjectOneValue(flag, 0, flag);
            } else {
                // Without data fields the pivot row gets -1 as its data-field row and an empty
                // value list.
                flag = -1;
                values = new int[0];
            }
            if (ele != null)
                ele.dispose();

            Integer ItemName;

            // Custom item names gathered by processItem become one row, or null when there were
            // none, and are reset for the next table.
            ItemName = itemName == null ? null : iSheet.setSingleRowObject(itemName);
            itemName = null;

            // Here id is the cache's row id from idSource, stored in the pivot row; the cache id
            // itself stays in this.id.
            int id = idSource.get(this.id);

            Object[] pivotId = {0, pages, rows, items, values, fieldIds, attribute,
                    pageWrap, errorCaption, missingCaption, 60, name, ItemName, id, -1, flag, null,
                    grandTotalCaption, null, indentLevel, itemsLimit};

            id = iSheet.setSingleRowObject(pivotId);

            iSheet.modifyRowObjectOneValue(id, 0, id);

            ele = root.element("location");        //新建行数据

            processLocation(ele, id);

            // Reset so the next table starts with no cache selected.
            this.id = -1;
            eioFieldsId = null;

        }

    }

}
