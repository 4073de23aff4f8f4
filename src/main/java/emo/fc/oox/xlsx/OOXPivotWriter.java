/*
 * Exports the pivot tables of a worksheet as SpreadsheetML parts. processMain reads the pivot
 * table ids stored on the sheet's auxiliary sheet and, for each table, writes a pivot table
 * definition, a pivot cache records part and a pivot cache definition part. Each part is
 * registered through the shared SSToXLSX exporter's content types and relationships, and after the
 * loop one connections part is written for any external sources. The order matters: initDataModel
 * fills the model arrays, and processPivotTableDefinition then sets fieldType, dataIndex,
 * attribute, missingItemsLimit, pageItemVec and formulaValues, all of which the records and cache
 * definition writers read afterwards. The counter index numbers all three files of a table and is
 * also written as the table's cacheId.
 */
package emo.fc.oox.xlsx;

import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.doors.IntObjectMap;
import emo.fc.oox.xlsx.CellStyle;
import emo.fc.image.Relationships;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import emo.commonobj.DCellAttr;
import emo.fc.oox.xlsx.FuncPosition;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;

import emo.fc.oox.xlsx.SheetRef;

import emo.chart.control.ActionFlagNames;

import emo.commonkit.BitFlags;

import app.calc.function.FormulaText;

import emo.interfaces.ss.SpreadsheetBook;
import emo.fc.h.docx.AttrDefaults;
import emo.fc.oox.xlsx.PivotObject;

/**
 * One instance keeps its counters and maps across calls to processMain, so file numbers and
 * connection ids keep increasing rather than restarting on each sheet.
 */
public class OOXPivotWriter {

  /**
   * Exporter that supplies the XML file writer, content type overrides, the workbook
   * relationships, the number format list and the workbook itself.
   */
  private SSToXLSX ssToXlsx;
  /**
   * Starts at 1 and rises by one after each exported table; it is the N in pivotTableN.xml,
   * pivotCacheDefinitionN.xml and pivotCacheRecordsN.xml and the table's cacheId.
   */
  private int index = 1;
  /**
   * Value written as connectionId on the next external cacheSource; it rises together with
   * connectionIdVec, so the entry at vector position k carries id k + 1, which is the id
   * writeConnections gives it.
   */
  private int connectionId = 1;
  /**
   * Maps a file number to the relationship id the workbook relationships returned for that cache
   * definition part; exposed through getCacheIdVec.
   */
  private Hashtable<Integer, String> cacheIdVec;
  /**
   * Maps a pivot field position to the selected page item index; writeFieldType fills it for
   * page-axis fields and writePageFields reads it.
   */
  private IntObjectMap pageItemVec;
  /**
   * Formula items of the current table, keyed by "field position:item x" with values {field
   * position, formula index, x}; processMain clears it per table, writeItems fills it, and
   * writeData and writeCalculatedItems read it.
   */
  private Hashtable<String, String[]> formulaValues;
  /**
   * Maps a model field id (reduced by 9744 when it is 10000 or more) to its position in the view's
   * field id list; writeDataFields uses it to rewrite data field ids between 256 and 65532.
   */
  private Hashtable<Integer, Integer> realFieldId;
  /**
   * Row ids of external connection data, in the same order as the connectionId values handed out.
   */
  private Vector<Integer> connectionIdVec;
  /**
   * Set once the connections part has its content type override and workbook relationship, so
   * later calls rewrite connections.xml without registering it twice.
   */
  private boolean connectionsPartAdded;

  // 数据模型元数据
  private int[][] indexArray;
  /**
   * Its length also sets how many pivotField elements are written, because getFieldType sizes
   * fieldType by it.
   */
  private int[] indexField; // 数据模型中存在的字段
  /**
   * Entry i is written as the fieldGroup base of group field basicColNum + i.
   */
  private int[] newArray; // 字段分组
  /**
   * Entry i lists the discretePr member indexes of group slot i; a null entry means that slot has
   * no discrete group.
   */
  private int[][] relaters; // 组内各部分元素索引
  /**
   * A non-null entry for a slot without a relaters entry makes getIdVector tie the group to its
   * base field.
   */
  private double[][] minMaxValues; // 数值型字段的最大值和最小值
  /**
   * Bit flags from view element 6, set by writePivotTableAttr; writePivotCacheDefinitionAttr reads
   * bit 14, so the table definition must be written before the cache definition.
   */
  private int attribute;// 数据透视表属性
  /**
   * Number of original columns; cache records write exactly this many values per record, and group
   * fields come after them.
   */
  private int basicColNum;// 基本模型字段数，用于区分原始字段和分组字段
  /**
   * Data field ids of the current table, taken from view element 4 before getFieldType runs.
   */
  private int[] dataIndex;
  /**
   * Pivot object of the current table, used when rendering calculated field and item formulas.
   */
  private PivotObject pivotObject;
  /**
   * Per pivot field bit mask (1 row, 2 column, 4 page, 8 data); cache records and cache fields use
   * it to decide which columns are data-only.
   */
  private int[] fieldType;
  /**
   * Text copied from element 20 of the view row and written as missingItemsLimit on the cache
   * definition.
   */
  private String missingItemsLimit;

  public OOXPivotWriter(SSToXLSX logic) {
    this.ssToXlsx = logic;
  }

  /**
   * Builds the field id list: ids 0 to baseLen - 1 for the original columns, then each group slot
   * i is numbered baseLen + i. A slot with a relaters entry is added directly, while a slot that
   * has only min/max values is matched against its base field newArray[i]. Slots with neither
   * entry contribute nothing. Example: baseLen 3 and a discrete group in slot 0 hands id 3 to the
   * list.
   */
  private FuncPosition getIdVector(int baseLen, double[][] minAndMaxArray) {
    FuncPosition fv = new FuncPosition();

    // 添加基本列id
    for (int i = 0; i < baseLen; i++) {
      fv.b(i);
    }

    // With no group information, only the original column ids are produced.
    if (newArray == null) {
      return fv;
    }

    int len = newArray.length;
    // The relaters and min/max arrays may be shorter than newArray or absent, so a missing entry
    // is treated the same as a null one.
    int len1 = (relaters == null)? 0: relaters.length;
    int len2 = (minAndMaxArray == null)? 0: minAndMaxArray.length;
    for (int i = 0; i < len; i++) {
      if (i < len1 && relaters[i] != null) { 
        // 有分组
        fv.b(i + baseLen);
      } else if (len2 > i && minAndMaxArray[i] != null) {
        int pos = -1;
        pos = fv.j(newArray[i]);
        if (pos != -1) { // 字段处在基本字段处
          fv.r(pos, i + baseLen);
        } else {
          fv.s();
          fv.b(i + baseLen);
        }
      }
    }
    return fv;
  }

  /**
   * Returns the first entry whose B() value equals the given id, or null when obs is null, empty
   * or has no match; processMain passes the pivot table id here.
   */
  private PivotObject getPivot(PivotObject[] obs, int sheetId) {
    PivotObject retObject = null;
    if (obs != null && obs.length > 0) {
      int len = obs.length;
      for (int i = 0; i < len; i++) {
        if (obs[i].B() == sheetId) {
          retObject = obs[i];
          break;
        }
      }
    }
    return retObject;
  }

  /**
   * Treats the source as a consolidation when element 11 names a row whose element 1 is a positive
   * Integer count; writeCacheSource later reads the same row as the range set count.
   */
  private boolean isConsolidation(SpreadsheetBook book, Object[] cacheData) {
    if (cacheData.length > 11) {
      Object tmp = cacheData[11];
      if (tmp instanceof Integer) {
        Object[] data = book.getDoorsRowObject(0, (Integer) tmp);
        if ((data != null) && (data[1] != null) && (data[1] instanceof Integer)) {
          int count = ((Integer)data[1]).intValue();
          if (count > 0) {
            return true;
          }
        }
      }
    }
    return false;
  }

  /**
   * Returns "" for null and toString() for non-formula objects. AttrDefaults formulas are rendered
   * with FormulaText.o when a pivot object is present; in that case a leading "=" is removed and
   * the remainder passed through CellStyle.I. Without a pivot object the exporter renders them
   * instead. Any exception in either path is swallowed, leaving "#VALUE!".
   */
  private String processOperator(Object obj, PivotObject po) {

    String expression = "";
    if (obj == null) {
      return expression;
    }

    if (obj instanceof AttrDefaults) {
      expression = "#VALUE!";
      if (po != null) {
        try {
          expression = FormulaText.o((AttrDefaults)obj, po);
        } catch (Exception e) {

        }
        if (expression.startsWith("=")) {
          expression = CellStyle.I(expression.substring(1));
        }
      } else {
        try {
          expression = ssToXlsx.processOperator(obj);
        } catch (Exception e1) {

        }
      }
    } else {
      expression = obj.toString();
    }

    return expression;
  }

  /**
   * The children are added in the schema's sequence (cacheSource, cacheFields, calculatedItems,
   * extLst), so moving a call changes the element order. The cache records part gets the same file
   * number and is linked through the r:id on this root. The workbook relationship id is stored in
   * cacheIdVec under that number.
   */
  private void processPivotCacheDefinition(SpreadsheetBook book, emo.spreadsheet.Sheet sheet, Object[] cacheRowData,
                                           String dirName, int pcIndex, int pivotIndex) {
    final String nameString = "pivotCacheDefinition";
    Document document = DocumentHelper.createDocument();

    // pivotCacheDefinition元素
    Element pivotCacheDefinitionEle = document.addElement(nameString,
        "http://schemas.openxmlformats.org/spreadsheetml/2006/main");
    pivotCacheDefinitionEle.add(ssToXlsx.relNameSpace);

    // 创建缓存关系文件
    Relationships cacheRel = new Relationships();
    String rset = cacheRel.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheRecords",
        "pivotCacheRecords" + pcIndex + ".xml", null);
    ssToXlsx.addRAttribute(pivotCacheDefinitionEle, "id", rset);
    // Depends on attribute and missingItemsLimit already set for this table by
    // processPivotTableDefinition.
    writePivotCacheDefinitionAttr(pivotCacheDefinitionEle);

    // 数据源
    writeCacheSource(pivotCacheDefinitionEle, book, sheet, cacheRowData);

    // 数据模型字段
    writeCacheFields(book, pivotCacheDefinitionEle, cacheRowData, pivotIndex);

    // 计算项
    writeCalculatedItems(book, pivotCacheDefinitionEle, pivotIndex);

    // 写入扩展项
    writeExtLst(pivotCacheDefinitionEle);

    // 创建工作表文件
    String fileName = "pivotCacheDefinition" + pcIndex + ".xml";
    ssToXlsx.createXmlFile(dirName + fileName, document);
    // 写入Content Types
    String contentPartName = "/xl/pivotCache/" + fileName;
    String contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheDefinition+xml";
    ssToXlsx.contentType.addOverride(contentPartName, contentType);
    // 写入关系文件。
    String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition";
    String relationPath = "pivotCache/" + fileName;
    String rid = ssToXlsx.mainRelShip.addRelationship(relationType, relationPath, null);
    // Keyed by file number, so the workbook part writer can later list each cache with the same
    // number the table uses as cacheId.
    cacheIdVec.put(pcIndex, rid);
    // 写缓存文件关系
    if (cacheRel.hasRelationships()) {
      ssToXlsx.writeRelsFile(dirName, fileName, cacheRel);
    }
  }

  /**
   * Writes one r element per record. For each original column, a data-only field gets its actual
   * value, looked up as shared data[j][indexArray[j][i]] and written by writeData. Every other
   * field gets an x element holding the shared item index. Example: indexArray[1][4] = 2 for a row
   * field gives <x v="2"/> in record 4. Data-only fields need inline values because
   * writeCacheFields writes no shared items for them.
   */
  private void processPivotCacheRecords(SpreadsheetBook book, Object[] cacheRowData, String dirName,
                                        int pcIndex) {
    // 创建DOM对象
    Document document = DocumentHelper.createDocument();
    Element root = document.addElement("pivotCacheRecords",
        "http://schemas.openxmlformats.org/spreadsheetml/2006/main");

    root.add(ssToXlsx.relNameSpace);

    // All columns are assumed to hold as many entries as the first.
    int x = indexArray[0].length;
    root.addAttribute("count", String.valueOf(x));
    for (int i = 0; i < x; i++) {
      Element xEle = root.addElement("r");
      int n = basicColNum;
      for (int j = 0; j < n; j++) {
        if (j < fieldType.length && isDataField(fieldType[j])) {
          writeData(xEle, ((Object[])cacheRowData[j])[indexArray[j][i]], null, -1);
        } else {
          Element pEle = xEle.addElement("x");
          pEle.addAttribute("v", String.valueOf(indexArray[j][i]));
        }
      }
    }

    // 创建工作表文件
    String fileName = "pivotCacheRecords" + pcIndex + ".xml";
    ssToXlsx.createXmlFile(dirName + fileName, document);
    // 写入Content Types
    String contentPartName = "/xl/pivotCache/" + fileName;
    String contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotCacheRecords+xml";
    ssToXlsx.contentType.addOverride(contentPartName, contentType);
  }

  /**
   * Writes cacheField elements in three runs: original columns, then group fields, then calculated
   * fields. The count is their sum. Shared data row element i holds the distinct values of column
   * i. The field names come from getDimNames, with group field names at the end. Also sets
   * recordCount from the first indexArray column.
   */
  private void writeCacheFields(SpreadsheetBook book, Element pivotCacheDefinitionEle,
                                Object[] cacheRowData, int pivotIndex) {
    final String nameString = "cacheFields";
    // 缓存字段名称,也就是数据模型字段
    Object[] shareData = book.getDoorsRowObject(0, (Integer)cacheRowData[2]);
    // 计算项
    Object[] calData = null;
    // Unit 12 of the view row holds the row id of the calculated field formulas, if any.
    Object tmp = book.getDoorsUnit(0, pivotIndex, 12);
    if (tmp != null && tmp instanceof Integer) {
      calData = book.getDoorsRowObject(0, (Integer)tmp);
    }
    // 原始字段
    String[] fieldsName = getDimNames(cacheRowData);
    int relaterLen = (relaters != null)? relaters.length: 0; 
    // getDimNames lists group field names after the original ones, so subtracting the group count
    // leaves the original columns.
    int colCount = fieldsName.length - relaterLen;// 除分组字段以外的列数
    int cd = (calData != null)? calData.length: 0; // 计算项个数
    // 创建元素
    pivotCacheDefinitionEle.addAttribute("recordCount", String.valueOf(indexArray[0].length));
    int cfieldCount = colCount + relaterLen + cd;
    if (cfieldCount > 0) {
      Element cacheFieldsEle = pivotCacheDefinitionEle.addElement(nameString);
      cacheFieldsEle.addAttribute("count", String.valueOf(cfieldCount));
      // 原始字段
      for (int i = 0; i < colCount; i++) {
        Element cacheFieldEle = cacheFieldsEle.addElement("cacheField");
        cacheFieldEle.addAttribute("name", fieldsName[i]);
        cacheFieldEle.addAttribute("numFmtId", "0");
        Element sharedItemsEle = cacheFieldEle.addElement("sharedItems");

        int dh = 0; // 包含空单元格的数量
        int so = 0;// 字符串及错误值的数量
        int intCount = 0;
        int floatCount = 0;

        // 是否为数据字段
        boolean bFilterField = i < fieldType.length && isDataField(fieldType[i]);
        Object[] param = (Object[])shareData[i];
        int paramLen = param.length;
        if (!bFilterField) {
          sharedItemsEle.addAttribute("count", String.valueOf(paramLen));
        }
        
        for (int k = 0; k < paramLen; k++) {
          // Same "field:item" form as the writeItems key, so writeData can flag formula items with
          // f="1".
          String locator = i + ":" + k; // 位置
          int type = -1;
          if (bFilterField) {
            type = getDataType(param[k], locator, i);
          } else {
            type = writeData(sharedItemsEle, param[k], locator, i);
          }
          // 按类型码分类统计，-1879048207 为整数，-1 为空
          if (type == -1879048207) {
            intCount++;
          } else if (type == -1879048209 || type == -1879048208 || type == -1879048210) {
            floatCount++;
          } else if (type == -1879048201 || type == 2752512 || type == -1879048203) {
            so++;
          } else if (type == -1) {
            dh++;
          }
        }

        // 存在数值项
        if (so + dh != paramLen) {
          if (dh != 0 || so != 0) {
            if (so > 0) {
              String flag = "containsMixedTypes";
              String value = "1";
              sharedItemsEle.addAttribute(flag, value);
            }
          } else {
            String flag = "containsSemiMixedTypes";
            String value = "0";
            sharedItemsEle.addAttribute(flag, value);
          }

          if (so == 0) {
            sharedItemsEle.addAttribute("containsString", "0");
          }
          sharedItemsEle.addAttribute("containsNumber", "1");

          if (intCount > 0 && floatCount == 0) {
            sharedItemsEle.addAttribute("containsInteger", "1");
          }

          // Min and max are written only for purely numeric fields; getRealValue prints whole
          // numbers without a fraction, for example 5.0 becomes "5".
          if (dh == 0 && so == 0) {
            // 存在最大值和最小值
            double[] minAndMax = getMinMaxInfo(param);
            String attrVal = String.valueOf(getRealValue(minAndMax[0]));
            sharedItemsEle.addAttribute("minValue", attrVal);
            attrVal = String.valueOf(getRealValue(minAndMax[1]));
            sharedItemsEle.addAttribute("maxValue", attrVal);
          }

        }

        if (dh > 0) {
          sharedItemsEle.addAttribute("containsBlank", "1");
        }
      }

      // 分组字段
      if (relaters != null) {
        for (int i = 0; i < relaterLen; i++) {
          if (relaters[i] == null) {
            continue;
          }
          Element cacheFieldEle = cacheFieldsEle.addElement("cacheField");
          // Group field names and shared data follow the original columns, so both use the offset
          // position.
          int index = i + colCount;
          cacheFieldEle.addAttribute("name", fieldsName[index]);
          cacheFieldEle.addAttribute("numFmtId", "0");
          cacheFieldEle.addAttribute("databaseField", "0");
          Element fgEle = cacheFieldEle.addElement("fieldGroup");
          if (newArray != null) {
            fgEle.addAttribute("base", String.valueOf(newArray[i]));
          }
          int mb = relaters[i].length; // 成员数目

          // 组成员
          if (mb > 0) {
            Element dpEle = fgEle.addElement("discretePr");
            dpEle.addAttribute("count", String.valueOf(mb));

            for (int j = 0; j < mb; j++) {
              Element xxEle = dpEle.addElement("x");
              xxEle.addAttribute("v", String.valueOf(relaters[i][j]));
            }
          }

          // 分组信息
          Object[] param = (Object[])shareData[index];
          // Group items are written without a locator, so they are never flagged as formula items.
          if (param != null && param.length > 0) {
            mb = param.length;
            Element giEle = fgEle.addElement("groupItems");
            giEle.addAttribute("count", String.valueOf(mb));
            for (int j = 0; j < mb; j++) {
              writeData(giEle, param[j], null, -1);
            }
          }
        }
      }

      // 创建计算项
      if (calData != null) {
        int len = calData.length;
        for (int i = 0; i < len; i++) {
          if (calData[i] == null) {
            continue;
          }
          Element cfEle = cacheFieldsEle.addElement("cacheField");
          // Calculated fields get generated names such as 字段3 for the third entry; null entries
          // are skipped.
          cfEle.addAttribute("name", "字段" + (i+1));
          cfEle.addAttribute("numFmtId", "0");
          // 公式
          String formula = processOperator(calData[i], pivotObject);
          cfEle.addAttribute("formula", formula);
          cfEle.addAttribute("databaseField", "0");
        }
      }
    }
  }

  /**
   * Picks the source in this priority order: a named source in element 15, a SheetRef range in
   * element 4, a consolidation, or else an external query whose connection row id is in element 5
   * or, failing that, element 6. When neither id is present, the cacheSource element stays empty
   * with no type.
   */
  private void writeCacheSource(Element pivotCacheDefinitionEle, SpreadsheetBook book, emo.spreadsheet.Sheet sheet,
                                Object[] cacheData) {
    final String nameString = "cacheSource";

    // 数据源
    Element cacheSourceEle = pivotCacheDefinitionEle.addElement(nameString);

    if (cacheData.length > 15 && (cacheData[15] instanceof String)) {
      cacheSourceEle.addAttribute("type", "worksheet");
      Element wsEle = cacheSourceEle.addElement("worksheetSource");
      wsEle.addAttribute("name", (String)cacheData[15]);
    } else if (cacheData[4] != null && cacheData[4] instanceof SheetRef) {
      // 工作表
      emo.spreadsheet.Sheet srcSheet = book.getSheet(((SheetRef)cacheData[4]).getSheetID());
      cacheSourceEle.addAttribute("type", "worksheet");
      Element wsEle = cacheSourceEle.addElement("worksheetSource");
      // CellStyle.G renders the range reference; the sheet name is added only when the sheet id
      // resolves.
      wsEle.addAttribute("ref", CellStyle.G((SheetRef)cacheData[4]));
      if (srcSheet != null) {
        wsEle.addAttribute("sheet", srcSheet.getName());
      }
    } else if (isConsolidation(book, cacheData)) {
      // 合并计算
      String[] dims = getDimNames(cacheData);
      cacheSourceEle.addAttribute("type", "consolidation");
      Element consolidationEle = cacheSourceEle.addElement("consolidation");
      consolidationEle.addAttribute("autoPage", "0");

      // 页

      if (dims != null) {
        int len = dims.length;
        FuncPosition fv = new FuncPosition();
        // Dimension names beginning with 页 mark page fields; their positions are collected to pick
        // the page item lists out of the shared data row.
        for (int i = 0; i < len; i++) {
          if (dims[i].startsWith("页")) {
            fv.a(i);
          }
        }

        int count = fv.s();
        if (count > 0) {
          Element pagesEle = consolidationEle.addElement("pages");
          pagesEle.addAttribute("count", String.valueOf(count));
          Object[] rs = book.getDoorsRowObject(0, (Integer)cacheData[2]);
          for (int i = 0; i < count; i++) {
            Element pageEle = pagesEle.addElement("page");
            // Each page's item names are the shared values of the column at the collected
            // position.
            Object[] values = (Object[])rs[fv.i(i)];
            len = values.length;
            pageEle.addAttribute("count", String.valueOf(len));
            for (int j = 0; j < len; j++) {
              Element piEle = pageEle.addElement("pageItem");
              piEle.addAttribute("name", values[j].toString());
            }
          }
        }
      }

      // 区域信息
      Object[] rs = book.getDoorsRowObject(0, (Integer)cacheData[11]);
      if ((rs[1] != null) && (rs[1] instanceof Integer)) {
        int count = ((Integer)rs[1]).intValue();
        if (count > 0) {
          Element rsEle = consolidationEle.addElement("rangeSets");
          rsEle.addAttribute("count", String.valueOf(count));
          for (int i = 0; i < count; i++) {
            Element cEle = rsEle.addElement("rangeSet");
            String val = String.valueOf(i);
            cEle.addAttribute("i1", val);
            SheetRef sr = (SheetRef)rs[i + 2];
            val = CellStyle.G(sr);
            cEle.addAttribute("ref", val);
            val = book.getSheetName(sr.getSheetID());
            cEle.addAttribute("sheet", val);
          }
        }
      }

    } else {
      // 查询数据源---外部连接
      int index = -1;
      Object tmp = null;
      if (cacheData.length > 5 && (tmp = cacheData[5]) instanceof Integer) {
        index = (Integer)tmp;
      } else if (!(cacheData.length > 6 && (tmp = cacheData[6]) instanceof Integer)) {
        return;
      } else {
        index = (Integer)tmp;
      }
      writeConnectionAttr(cacheSourceEle, book, index);
    }
  }

  /**
   * Relies on formulaValues filled by writeItems while this table's definition was written, which
   * is why processPivotTableDefinition runs before processPivotCacheDefinition. Unit 13 of the
   * view row holds the row of item formulas, and info[1] indexes it. Elements follow the
   * Hashtable's iteration order, not item order.
   */
  private void writeCalculatedItems(SpreadsheetBook book, Element pivotCacheDefinitionEle,
                                    int pivotIndex) {
    if (formulaValues == null || formulaValues.values() == null) {
      return;
    }

    final String nameString = "calculatedItems";
    Iterator<String[]> it = formulaValues.values().iterator();
    Object[] calItems = null;
    Object tmp = book.getDoorsUnit(0, pivotIndex, 13);
    if (tmp instanceof Integer) {
      calItems = book.getDoorsRowObject(0, (Integer)tmp);
    } else {
      return;
    }

    if (calItems == null) {
      return;
    }

    Element calsEle = pivotCacheDefinitionEle.addElement(nameString);
    // The count covers the formula items registered for the current table, because formulaValues
    // is reset before each table.
    calsEle.addAttribute("count", String.valueOf(formulaValues.size()));

    while (it.hasNext()) {
      String[] info = it.next();
      // info信息分别为列id、值索引、值
      // 元素id
      int itemId = Integer.parseInt(info[1]);

      Element calEle = calsEle.addElement("calculatedItem");
      String formula = processOperator(calItems[itemId], pivotObject);
      calEle.addAttribute("formula", formula);

      // pivotArea子元素
      Element paEle = calEle.addElement("pivotArea");
      paEle.addAttribute("cacheIndex", "1");
      paEle.addAttribute("outline", "0");
      paEle.addAttribute("fieldPosition", "0");
      Element refsEle = paEle.addElement("references");
      refsEle.addAttribute("count", "1");
      Element refEle = refsEle.addElement("reference");
      // The pivotArea points at field position info[0] and item x value info[2] recorded by
      // writeItems.
      refEle.addAttribute("field", info[0]);
      refEle.addAttribute("count", "1");
      Element iEle = refEle.addElement("x");
      iEle.addAttribute("v", info[2]);
    }
  }

  /**
   * Marks the source external, writes the current connectionId and queues the connection row id,
   * so writeConnections can emit the matching connection at position connectionId - 1.
   */
  private void writeConnectionAttr(Element etrEle, SpreadsheetBook book, int id) {
    final String flag = "type";
    final String value = "external";
    etrEle.addAttribute(flag, value);

    final String flag1 = "connectionId";
    etrEle.addAttribute(flag1, String.valueOf(connectionId));

    if (connectionIdVec == null) {
      connectionIdVec = new Vector<Integer>();
    }

    connectionIdVec.add(Integer.valueOf(id));
    connectionId++;
  }

  /**
   * Writes every queued connection. Each connection's name is the text between FROM and WHERE in
   * the command from row element 3; the command is upper-cased only to find the keywords, so the
   * original case is kept. Element 2 supplies the DSN. When the substring cannot be taken, the
   * exception is swallowed, the name becomes "connection" and DBQ is left empty.
   */
  private void writeConnections(SpreadsheetBook book) {
    if (connectionIdVec == null || connectionIdVec.size() == 0) {
      return;
    }

    // 创建DOM对象
    Document document = DocumentHelper.createDocument();
    Branch root = document.addElement("connections",
        "http://schemas.openxmlformats.org/spreadsheetml/2006/main");

    Element conEle;

    int index = 0;
    int cidLen = connectionIdVec.size();
    while (index < cidLen) {
      Object[] objs = book.getDoorsRowObject(0, ((Integer)connectionIdVec.get(index)).intValue());
      String connectionString = null;
      String commandString = null;
      // A missing row is skipped but the position still advances, so ids stay aligned with the
      // connectionId values already written.
      if (objs == null) {
        index++;
        continue;
      }

      conEle = root.addElement("connection");
      conEle.addAttribute("id", String.valueOf(index + 1));
      conEle.addAttribute("refreshedVersion", "0");
      conEle.addAttribute("type", "1");
      Object tmp = objs[3];
      if (tmp != null) {
        commandString = tmp.toString();
        try {
          String tmpCommand = commandString.toUpperCase();
          int start = tmpCommand.indexOf("FROM") + 4;
          int end = tmpCommand.indexOf("WHERE");
          connectionString = commandString.substring(start, end);

          if (connectionString.endsWith("\r")) {
            connectionString = connectionString.substring(0, connectionString.length() - 1);
          }
          if (connectionString.endsWith("\n")) {
            connectionString = connectionString.substring(0, connectionString.length() - 1);
          }
        } catch (Exception e) {

        }
      }

      String str = "DSN=" + objs[2].toString() + ";" + "DBQ=" + (connectionString == null ? "" : connectionString) + ";"
          + "DriverId=25;FIL=MS Access;MaxBufferSize=2048;PageTimeout=5;";

      if (connectionString == null) {
        connectionString = "connection";
      }

      conEle.addAttribute("name", connectionString);
      Element dpEle = conEle.addElement("dbPr");
      dpEle.addAttribute("connection", str);
      dpEle.addAttribute("command", commandString);

      index++;
    }

    String fileName = "connections.xml";
    // The file is rewritten on each call and contains every connection queued so far, not only
    // those of this sheet.
    ssToXlsx.createXmlFile(ssToXlsx.getXLFolder() + File.separator + fileName, document);
    if (connectionsPartAdded) {
      return;
    }
    connectionsPartAdded = true;
    String contentPartName = "/xl/" + fileName;
    String contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.connections+xml";
    ssToXlsx.contentType.addOverride(contentPartName, contentType);
    String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/connections";
    String relationPath = fileName;
    ssToXlsx.mainRelShip.addRelationship(relationType, relationPath, null);
  }

  /**
   * Always returns true. It reads cell (210, 6) of the auxiliary sheet for an int[] of pivot table
   * row ids and stops when there is none. For each table, element 6 of the table row leads to the
   * view row, and element 13 of the view row leads to the data model row. A table missing either
   * link is skipped without using a file number.
   */
  public boolean processMain(emo.spreadsheet.Sheet workSheet, Relationships mainRelShip) {

    emo.doors.DoorsSheet docSheet = workSheet.getAuxSheet();
    Object tmp = docSheet.getCellObjectForFC(210, 6);
    if (tmp == null || !(tmp instanceof int[])) {
      return true;
    }

    SpreadsheetBook book = ssToXlsx.getWorkBook();
    if (cacheIdVec == null) {
      cacheIdVec = new Hashtable<Integer, String>();
    }

    int[] ptIds = (int[])tmp;
    int count = ptIds.length;
    Object[] dataModelData = null;
    Object[] ptObjects = null;
    Object[] ptViewData = null;
    PivotObject[] pos = workSheet.b2();
    if (count > 0 && pos != null) {
      String xlDir = ssToXlsx.getXLFolder();
      String pcDir = xlDir + "/pivotCache/";
      String ptDir = xlDir + "/pivotTables/";
      // Both part folders must exist before any part is written.
      BitFlags.ensureDirectory(pcDir);
      BitFlags.ensureDirectory(ptDir);
      for (int i = 0; i < count; i++) {
        ptObjects = docSheet.getSingleRowObjectForFC(ptIds[i]);
        if (ptObjects == null || (tmp = ptObjects[6]) == null || !(tmp instanceof Integer)) {
          continue;
        }
        // 透视表数据
        ptViewData = docSheet.getSingleRowObjectForFC(((Integer)tmp).intValue());
        if (ptViewData == null || (tmp = ptViewData[13]) == null || !(tmp instanceof Integer)) {
          continue;
        }

        // 当前数据透视表
        pivotObject = getPivot(pos, ptIds[i]);

        // 数据模型信息
        dataModelData = book.getDoorsRowObject(0, ((Integer)ptViewData[13]).intValue());
        // 初始化数据模型信息
        initDataModel(docSheet, dataModelData, ptViewData);
        // Cleared so writeItems collects only this table's formula items for writeData and
        // writeCalculatedItems.
        formulaValues = null;

        // 透视表定义
        processPivotTableDefinition(docSheet, ptObjects, ptViewData, ptDir, index);

        // 实际数据
        processPivotCacheRecords(book, book.getDoorsRowObject(0, ((Integer)dataModelData[2])
            .intValue()), pcDir, index);

        // 缓存定义信息
        int index = ((Integer)ptViewData[13]).intValue();
        processPivotCacheDefinition(book, workSheet, dataModelData, pcDir, this.index, index);

        String relationType = "http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotTable";
        String relationPath = "../pivotTables/pivotTable" + this.index + ".xml";
        // Links the sheet to its table part through the relationships passed in by the caller.
        mainRelShip.addRelationship(relationType, relationPath, null);
        this.index++;
      }

      // 外部数据源
      writeConnections(book);
    }
    return true;
  }

  /**
   * 获得数据类型
   * 
   */
  private int getDataType(Object obj, String locator, int fieldIndex) {
    int type = -1;
    if (obj == null) {
      return type;
    }

    Class cls = obj.getClass();
    int code = emo.doors.file.TypeRegistry.typeCodeOf(cls);
    // 按类型码处理，-1879048207 表示整数
    switch (code) {
      case -1879048210:
        double obj_double = ((Double)obj).doubleValue();
        int obj_int = ((Number)obj).intValue();
        if ( (double)obj_int == obj_double) {
          return -1879048207;
        }
        break;

      case -1879048209:
        obj_double = ((Double)obj).doubleValue();
        obj_int = ((Number)obj).intValue();
        if ( (double)obj_int == obj_double) {
          return -1879048207;
        }
        break;

      case -1879048208:
        long obj_long = ((Long)obj).longValue();
        obj_int = ((Number)obj).intValue();
        if ( (long)obj_int == obj_long) {
          return -1879048207;
        }
        break;
        
      case -1879048207:
        return -1879048207;
      case -1879048203:
        break;

      case -1879048201:
        break;

      case 2752512:
        String tmp = ((FormulaCommonError)obj).getCommonErrorString();
        obj = CellStyle.I(tmp);
        break;

      default:
        return type;
    }
    return code;
  }

  /**
   * Returns element 3's names with nulls dropped, so later positions shift left. Names over 255
   * characters are cut to 255, and the cut is also stored back into the source array.
   */
  private String[] getDimNames(Object[] cache_rowData) {
    String[] dimNames = (String[])cache_rowData[3];
    Vector<String> dims = new Vector();

    if (dimNames != null) {
      int len = dimNames.length;
      for (int i = 0; i < len; i++) {
        if (dimNames[i] == null) {
          continue;
        }
        if (dimNames[i].length() > 255) {
          dimNames[i] = dimNames[i].substring(0, 255);
        }
        dims.add(dimNames[i]);
      }
    }

    return (String[])dims.toArray(new String[dims.size()]);
  }

  /**
   * Builds one mask per entry of indexField by checking whether that id is a row (1), column (2),
   * page (4) or data (8) field. Example: an id present in both the row list and the data list
   * gives 9. dataIndex must already be set, because it is read from the field rather than passed
   * in.
   */
  private int[] getFieldType(int[] baseIndex, int[] rowIndex, int[] colIndex) {
    int len = indexField.length;
    int[] fv = new int[len];
    int rLen = (rowIndex != null)? rowIndex.length: 0;
    int cLen = (colIndex != null)? colIndex.length: 0;
    int bLen = (baseIndex != null)? baseIndex.length: 0;
    int dLen = (dataIndex != null)? dataIndex.length: 0;
    for (int i = 0; i < len; i++) {
      fv[i] = 0;
      for (int j = 0; j < rLen; j++) {
        if (rowIndex[j] == indexField[i]) {
          fv[i] |= 1;
          break;
        }
      }

      for (int j = 0; j < cLen; j++) {
        if (colIndex[j] == indexField[i]) {
          fv[i] |= 2;
          break;
        }
      }

      for (int j = 0; j < bLen; j++) {
        if (baseIndex[j] == indexField[i]) {
          fv[i] |= 4;
          break;
        }
      }

      for (int j = 0; j < dLen; j++) {
        if (dataIndex[j] == indexField[i]) {
          fv[i] |= 8;
          break;
        }
      }
    }

    return fv;
  }

  /**
   * 获得数值型数据的最大值和最小值
   */
  private double[] getMinMaxInfo(Object[] data) {
    double v_min, v_max;

    v_min = v_max = ((Number)data[0]).doubleValue();
    int len = data.length;
    for (int i = 1; i < len; i++) {
      if (!(data[i] instanceof Number)) {
        return null;
      }
      double tmpValue = ((Number)data[i]).doubleValue();
      if (tmpValue > v_max) {
        v_max = tmpValue;
      }
      if (tmpValue < v_min) {
        v_min = tmpValue;
      }
    }

    return new double[] { v_min, v_max };
  }

  /**
   * Returns -1 for a non-positive index, a null format or General. Otherwise it finds the position
   * i in the exporter's number format list whose index and format text both match, and returns
   * 0xb0 + i. Example: a match at position 2 gives 178.
   */
  private int getNumId(int weNumId, String formatCode) {
    int numFmtId = -1;
    if (weNumId <= 0 || formatCode == null || "General".equalsIgnoreCase(formatCode)) {
      return numFmtId;
    }

    int count = ssToXlsx.numAttrVec.size();

    for (int i = 0; i < count; i++) {
      DCellAttr numAttr = ssToXlsx.numAttrVec.get(i);
      if (weNumId != numAttr.numberIndex) {
        continue;
      }

      if (formatCode.equals(numAttr.numberFormat)) {
        numFmtId = 0xb0 + i;
        break;
      }
    }

    return numFmtId;
  }

  /**
   * 7.0 becomes Integer 7 and prints as "7", while 7.25 stays a Double; values outside int range
   * fail the round trip and stay Double.
   */
  private Object getRealValue(double value) {
    int t = (int)value;
    return ((double)t == value) ? (Object)Integer.valueOf(t) : (Object)Double.valueOf(value);
  }

  /**
   * Returns "default" when the flag is set or the code is outside 0 to 10; otherwise it gives the
   * matching subtotal name, for example 2 gives "avg".
   */
  private String getSubTotalType(int index, boolean defualt) {
    String type = "default";

    if (defualt) {
      return type;
    }

    switch (index) {
      case 0:
        type = "sum";
        break;
      case 1:
        type = "countA";
        break;
      case 2:
        type = "avg";
        break;
      case 3:
        type = "max";
        break;
      case 4:
        type = "min";
        break;
      case 5:
        type = "product";
        break;
      case 6:
        type = "count";
        break;
      case 7:
        type = "stdDev";
        break;
      case 8:
        type = "stdDevP";
        break;
      case 9:
        type = "var";
        break;
      case 10:
        type = "varP";
        break;
    }

    return type;
  }

  /**
   * Reads the model row layout: element 1 is indexArray, 7 is the original column count
   * (defaulting to indexArray.length), 8 is newArray, 9 is relaters and 10 is min/max. A positive
   * element 12 enables the data field scan. Each view field whose type cell lies in 256 to 65533
   * adds its model id to the id list. Example: id 10005 is added as is but mapped under 261.
   */
  private void initDataModel(emo.doors.DoorsSheet docSheet, Object[] modelData, Object[] viewData) {
    // field信息
    indexArray = (int[][])modelData[1];

    int keyCount = modelData.length;
    basicColNum = (keyCount > 7)? (Integer)modelData[7]: indexArray.length;

    // 分组信息
    newArray = (keyCount > 8)? (int[])modelData[8]: null;

    // 组内各部分元素索引
    relaters = (keyCount > 9)? (int[][])modelData[9]: null;

    // 获得最大值和最小值
    minMaxValues =  (keyCount > 10)? (double[][])modelData[10]: null;

    // 获得索引信息
    FuncPosition ps = getIdVector(basicColNum, minMaxValues);
    int[] dIndex = (int[])viewData[5];
    if (keyCount > 12) {
      Object tmp = modelData[12];
      if (tmp != null && tmp instanceof Integer && ((Integer)tmp).intValue() > 0) {
        if (realFieldId == null) {
          realFieldId = new Hashtable<Integer, Integer>();
        }
        int tmpLen = dIndex.length;
        for (int i = 0; i < tmpLen; i++) {
          // The type is read from column 1 of the field's own row, and the model id from element 1
          // of that row.
          int type = ((Integer)docSheet.getCellObjectForFC(dIndex[i], 1)).intValue();
          if (type >= 256 && type <= 65533) {
            Object[] fieldModel = docSheet.getSingleRowObjectForFC(dIndex[i]);
            int index = ((Integer)fieldModel[1]).intValue();
            ps.a(index);
            if (index >= 10000) {
              index -= 9744;
            }
            realFieldId.put(index, i);
          }
        }
      }
    }
    // Freezes the id list into indexField, which sets the number of pivot fields for this table.
    indexField = ps.t();
  }

  /**
   * True only when bit 8 is set and none of the row, column or page bits are: 8 gives true, 9
   * gives false.
   */
  private boolean isDataField(int type) {
    return ( ( (type & 8) == 8) && ( (type & 1) != 1) && ( (type & 2) != 2) && ( (type & 4) != 4));
  }

  /**
   * Adds children in the schema's order: location, pivotFields, row and column fields, page
   * fields, data fields and style info. The view row supplies page ids (1), row ids (2), column
   * ids (3), data ids (4), field row ids (5) and an optional auxiliary row (15). dataIndex is set
   * before getFieldType needs it. The table's relationship file points to the cache definition
   * with the same number.
   */
  private void processPivotTableDefinition(emo.doors.DoorsSheet docSheet, Object[] ptObjects,
                                           Object[] viewData, String ptDir, int pivot_index) {
    final String nameString = "pivotTableDefinition";

    // 创建DOM对象
    Document document = DocumentHelper.createDocument();
    Element root = document.addElement(nameString,
        "http://schemas.openxmlformats.org/spreadsheetml/2006/main");

    int[] baseIndex = (int[])viewData[1];
    int[] rowIndex = (int[])viewData[2];
    int[] colIndex = (int[])viewData[3];
    dataIndex = (int[])viewData[4];
    int[] fieldId = (int[])viewData[5];
    // 获取参数信息
    Object tmp = null;
    int cacheIndex = -1;
    if (viewData.length > 15 && (tmp = viewData[15]) != null) {
      cacheIndex = ((Integer)tmp).intValue();
    }

    Object[] auxViewData = null;
    if (cacheIndex != -1) {
      auxViewData = docSheet.getSingleRowObjectForFC(cacheIndex);
    }
    writePivotTableAttr(root, viewData, pivot_index, auxViewData);

    writeLocation(root, ptObjects);

    fieldType = getFieldType(baseIndex, rowIndex, colIndex);
    // 维度内容信息
    writePivotFields(root, docSheet, fieldType, fieldId);

    // 行
    writeRowColField(root, rowIndex, "rowFields");

    // 列
    writeRowColField(root, colIndex, "colFields");

    // 页
    writePageFields(root, baseIndex);

    // 数据项
    writeDataFields(root, dataIndex, auxViewData);

    // 格式信息
    writePivotTableStyleInfo(root);
    // 创建工作表文件
    String fileName = "pivotTable" + pivot_index + ".xml";
    ssToXlsx.createXmlFile(ptDir + fileName, document);
    // 写入Content Types
    String contentPartName = "/xl/pivotTables/" + fileName;
    String contentType = "application/vnd.openxmlformats-officedocument.spreadsheetml.pivotTable+xml";
    ssToXlsx.contentType.addOverride(contentPartName, contentType);

    // 创建缓存关系文件
    Relationships mainRelShip = new Relationships();
    mainRelShip.addRelationship("http://schemas.openxmlformats.org/officeDocument/2006/relationships/pivotCacheDefinition",
        "../pivotCache/pivotCacheDefinition" + pivot_index + ".xml", null);
    // 写缓存文件关系
    if (mainRelShip.hasRelationships()) {
      ssToXlsx.writeRelsFile(ptDir, fileName, mainRelShip);
    }

  }

  /**
   * Sets a flag such as sumSubtotal="1" on the field element; codes outside 0 to 10 add nothing.
   */
  private void setSubTotalType(int index, Element itemEle) {
    String flag = null;

    switch (index) {
      case 0:
        flag = "sumSubtotal";
        break;
      case 1:
        flag = "countASubtotal";
        break;
      case 2:
        flag = "avgSubtotal";
        break;
      case 3:
        flag = "maxSubtotal";
        break;
      case 4:
        flag = "minSubtotal";
        break;
      case 5:
        flag = "productSubtotal";
        break;
      case 6:
        flag = "countSubtotal";
        break;
      case 7:
        flag = "stdDevSubtotal";
        break;
      case 8:
        flag = "stdDevPSubtotal";
        break;
      case 9:
        flag = "varSubtotal";
        break;
      case 10:
        flag = "varPSubtotal";
        break;
      default:
        return;
    }

    itemEle.addAttribute(flag, "1");
  }

  /**
   * 返回数据类型
   */
  private int writeData(Element parent, Object obj, String locator, int fieldIndex) {

    int type = -1;
    if (obj == null) {
      parent.addElement("m");
      return type;
    }

    Class cls = obj.getClass();
    int code = emo.doors.file.TypeRegistry.typeCodeOf(cls);
    Element pEle = null;
    int obj_int;

    // 按类型码写入，-1879048207 表示整数
    switch (code) {
      case -1879048210:
        pEle = parent.addElement("n");
        obj_int = ((Number)obj).intValue();
        if ( ( (double)obj_int) == ((Double)obj).doubleValue()) {
          obj = Integer.valueOf(obj_int);
          type = -1879048207;
        } else {
          type = code;
        }
        pEle.addAttribute("v", obj.toString());
        break;

      case -1879048209:
        pEle = parent.addElement("n");
        obj_int = ((Number)obj).intValue();
        if ( ( (double)obj_int) == ((Double)obj).doubleValue()) {
          obj = Integer.valueOf(obj_int);
          type = -1879048207;
        } else {
          type = code;
        }
        pEle.addAttribute("v", obj.toString());
        break;

      case -1879048208:
        pEle = parent.addElement("n");
        obj_int = ((Number)obj).intValue();
        if ( ( (long)obj_int) == ((Long)obj).longValue()) {
          obj = Integer.valueOf(obj_int);
          type = -1879048207;
        } else {
          type = code;
        }
        pEle.addAttribute("v", obj.toString());
        break;
      case -1879048207:
        pEle = parent.addElement("n");
        pEle.addAttribute("v",obj.toString());
        type = code;
        break;
      case -1879048203:
        pEle = parent.addElement("b");
        if (((Boolean)obj).booleanValue()) {
          pEle.addAttribute("v", "1");
        }
        type = code;
        break;

      case -1879048201:
        pEle = parent.addElement("s");
        pEle.addAttribute("v", obj.toString());
        type = code;
        break;

      case 2752512:
        String tmp = ((FormulaCommonError)obj).getCommonErrorString();
        obj = CellStyle.I(tmp);
        pEle = parent.addElement("e");
        pEle.addAttribute("v", (String)obj);
        type = code;
        break;

      default:
        pEle = parent.addElement("m");
        break;
    }
    if (formulaValues != null && locator != null && formulaValues.get(locator) != null) {
      pEle.addAttribute("f", "1");
    }
    return type;
  }

  /**
   * The count is written even when the auxiliary row is missing or short, in which case no
   * dataField children follow. Auxiliary elements 1 to 4 hold names, function codes, number format
   * indexes and format codes. Ids between 256 and 65532 are replaced in the passed array by their
   * position from realFieldId, for example 300 mapped to 2 gives fld="2".
   */
  private void writeDataFields(Element pivotTableDefinitionEle, int[] defaultFields, Object[] dataFieldObjects) {
    if (defaultFields == null) {
      return;
    }

    final String nameString = "dataFields";
    int len = defaultFields.length;

    if (len <= 0) {
      return;
    }

    Element dfsEle = pivotTableDefinitionEle.addElement(nameString);
    dfsEle.addAttribute("count", String.valueOf(len));
    if (dataFieldObjects == null || dataFieldObjects.length < 6) {
      return;
    }
    String[] names = (String[])dataFieldObjects[1];
    int[] funcIndex = (int[])dataFieldObjects[2];
    int[] numFmtId = (int[])dataFieldObjects[3];
    String[] weNumId = (String[])dataFieldObjects[4];

    for (int i = 0; i < len; i++) {
      Element dfEle = dfsEle.addElement("dataField");
      dfEle.addAttribute("name", names[i]);
      if (numFmtId[i] > 0) {
        int wotId = getNumId(numFmtId[i], weNumId[i]);
        if (wotId != -1) {
          dfEle.addAttribute("numFmtId", String.valueOf(wotId));
        }
      }
      if (defaultFields[i] > 255 && defaultFields[i] < 65533 && realFieldId != null) {
        defaultFields[i] = ((Integer)realFieldId.get(defaultFields[i])).intValue();
      }
      dfEle.addAttribute("fld", String.valueOf(defaultFields[i]));
      String subType = getSubTotalType(funcIndex[i], false);
      dfEle.addAttribute("subtotal", subType);
      dfEle.addAttribute("baseField", "0");
      dfEle.addAttribute("baseItem", "0");
    }
  }

  /**
   * Adds an x14 extension entry with its namespace declared on the ext element.
   */
  private void writeExtLst(Element pivotCacheDefinitionEle) {
    Element extLst = pivotCacheDefinitionEle.addElement("extLst");
    Element ext = extLst.addElement("ext");
    ext.addAttribute("uri", "{725AE2AE-9491-48be-B2B4-4EB974FC3084}");
    String uri = "http://schemas.microsoft.com/office/spreadsheetml/2009/9/main";
    ext.addNamespace("x14", uri);
    ext.addElement("x14:pivotCacheDefinition");
  }

  /**
   * Field row layout: element 2 and 3 are the number format, 5 the name, 7 the sort type (1
   * ascending, 2 descending), 9 auto show, 10 rank field, 11 display flags and 19
   * include-new-items. The auto show item count is element 9 shifted right by two: 40 gives 10,
   * which is left out as the default.
   */
  private void writeFieldAttr(Element fieldEle, int filedType, Object[] fieldData, int fieldIndex) {
    // 包括类型以及分组
    writeFieldType(fieldEle, filedType, fieldData, fieldIndex);

    final String flag = "numFmtId";
    String value = null;

    int wot_id = getNumId( ( (Integer)fieldData[2]).intValue(), (String)fieldData[3]);
    if (wot_id != -1) {
      fieldEle.addAttribute(flag, String.valueOf(wot_id));
    }

    int tenAutoShow = ( (Integer)fieldData[9]).intValue();
    // 按值排序（排名）
    int valueSort = ( (Integer)fieldData[10]).intValue();
    // 字段显示标志
    int nameSort = ( (Integer)fieldData[11]).intValue();
    int uSortType = ( (Integer)fieldData[7]).intValue();
    if (uSortType == 1) {
      value = "ascending";
      fieldEle.addAttribute("sortType", value);
    } else if (uSortType == 2) {
      value = "descending";
      fieldEle.addAttribute("sortType", value);
    }
    short autoShow = BitFlags.bits(0, 2, tenAutoShow);

    if (autoShow == 1 || autoShow == 2) {
      fieldEle.addAttribute("autoShow", "1");
      if (autoShow == 1) {
        fieldEle.addAttribute("topAutoShow", "1");
      } else {
        fieldEle.addAttribute("topAutoShow", "0");
      }
      int item_count = tenAutoShow >> 2;
      if (item_count != 10) {
        fieldEle.addAttribute("itemPageCount", String.valueOf(item_count));
      }
      fieldEle.addAttribute("rankBy", String.valueOf(valueSort));
    }

    // 紧凑
    if ( (nameSort & 0x20) == 0x20) {
      fieldEle.addAttribute("compact", "1");
    }

    short flagValue;

    flagValue = BitFlags.bits(0, 1, nameSort);
    if (flagValue == 0) {
      fieldEle.addAttribute("outline", String.valueOf(flagValue));
    }

    flagValue = BitFlags.bits(1, 1, nameSort);
    if (flagValue == 0) {
      fieldEle.addAttribute("subtotalTop", String.valueOf(flagValue));
    }

    flagValue = BitFlags.bits(2, 1, nameSort);
    if (flagValue == 1) {
      fieldEle.addAttribute("insertBlankRow", String.valueOf(flagValue));
    }

    flagValue = BitFlags.bits(3, 1, nameSort);
    if (flagValue == 1) {
      fieldEle.addAttribute("insertPageBreak", String.valueOf(flagValue));
    }

    flagValue = BitFlags.bits(4, 1, nameSort);
    fieldEle.addAttribute("showAll", String.valueOf(flagValue));
    String fieldName = (String)fieldData[5];
    int fieldId = ( (Integer)fieldData[1]).intValue();
    // Fields with ids from 256 to 65532 come from the data model scan and are written without a
    // name.
    if (fieldId > 255 && fieldId < 65533) {
      fieldName = null;
    }
    if (fieldName != null) {
      fieldEle.addAttribute("name", fieldName);
    }
    value = ( ( (Integer)fieldData[19]).intValue() != 0) ? "1" : "0";
    fieldEle.addAttribute("includeNewItemsInFilter", value);
  }

  /**
   * Element 6 equal to 16 adds 0x10, which turns off the default subtotal. A page field also
   * records its selected item from element 14, when it is zero or more, under the field's
   * position.
   */
  private void writeFieldType(Element fieldEle, int filedType, Object[] fieldData, int filedIndex) {
    // 包括字段类型及分组
    if ( ( (Integer)fieldData[6]).intValue() == 16) {
      filedType |= 0x10;
    }

    if ( (filedType & 0x8) == 0x8) {
      // 数据项
      fieldEle.addAttribute("dataField", "1");
    }

    if ( (filedType & 0x10) == 0x10) {
      fieldEle.addAttribute("defaultSubtotal", "0");
    }

    if ( (filedType & 0x1) == 1) {// 行字段
      fieldEle.addAttribute("axis", "axisRow");
    }

    if ( (filedType & 0x2) == 0x2) { // 列字段
      fieldEle.addAttribute("axis", "axisCol");
    }

    if ( (filedType & 0x4) == 0x4) { // 页字段
      fieldEle.addAttribute("axis", "axisPage");
      if (pageItemVec == null) {
        pageItemVec = new IntObjectMap();
      }
      Object tmp = fieldData[14];
      if (tmp != null && tmp instanceof Integer) {
        if ( ( (Integer)tmp).intValue() >= 0) {
          pageItemVec.put(filedIndex, (Integer)fieldData[14]);
        }
      }
    }

  }

  /**
   * Here dataIndex is the pivot field position, not the field of the same name. Base items come
   * from element 4; each item row holds x (1), hidden (2), a flag (3) and an optional formula
   * index (4). An x of -1 leaves an empty item element. Subtotal items from element 13 are added
   * only when base items exist, and element 12 true marks them default. Example: three items plus
   * a sum subtotal give count 4.
   */
  private void writeItems(Element fieldEle, emo.doors.DoorsSheet docSheet, Object[] fieldData,
                          int dataIndex) {
    Element items = null;
    Object tmp = null;
    int[] itemIds = null;
    int count = 0;
    // 基本项
    if ( (tmp = fieldData[4]) != null && tmp instanceof int[]) {
      itemIds = (int[])tmp;
      count = itemIds.length;
      if (count > 0) {
        items = ssToXlsx.createChildElement(fieldEle, items, "items");
        Element iItem = null;
        for (int i = 0; i < count; i++) {
          iItem = items.addElement("item");
          Object[] itemProps = docSheet.getSingleRowObjectForFC(itemIds[i]);

          // 原始数据项索引，隐藏标志，其他标志，跳过信息
          if (itemProps[1] != null
              && (itemProps[1] instanceof Integer && ((Integer)itemProps[1]).intValue() != -1)) {
            if (itemProps.length > 3) {
              if (itemProps[3] != null && itemProps[3] instanceof Boolean
                  && ((Boolean)itemProps[3]).booleanValue()) {
                iItem.addAttribute("sd", "0");
              }
            }
            String xValue = String.valueOf(itemProps[1]);
            iItem.addAttribute("x", xValue);

            if (itemProps.length > 2) {
              tmp = itemProps[2];
              if (tmp != null && tmp instanceof Boolean && ((Boolean)tmp).booleanValue()) {
                iItem.addAttribute("h", "1");
              }
            }

            // 公式
            if (itemProps.length > 4) {
              tmp = itemProps[4];
              if (tmp != null && tmp instanceof Integer) {
                // 设置公式标志
                iItem.addAttribute("f", "1");

                String[] val = new String[3];
                val[0] = String.valueOf(dataIndex); // 列id
                val[1] = String.valueOf(itemProps[4]);// 值索引
                val[2] = xValue;// 值

                if (formulaValues == null) {
                  formulaValues = new Hashtable();
                }
                // The key is "pivot field position:shared item index", for example "2:5".
                // writeCacheFields builds the same form to flag formula items, and each value
                // holds the column id, the formula index and the item's x value.
                String locator = dataIndex + ":" + xValue;
                formulaValues.put(locator, val);
              }
            }
          }
        }
      }
    }
    int subCount = 0;

    // 分类汇总项
    if ( (count > 0) && ((tmp = fieldData[13]) != null) && tmp instanceof int[]) {

      itemIds = (int[])tmp;

      subCount = itemIds.length;
      if (subCount > 0) {
        items = ssToXlsx.createChildElement(fieldEle, items, "items");
        Element iItem = null;
        boolean isDefaultItem = false;

        for (int i = 0; i < subCount; i++) {
          iItem = items.addElement("item");
          isDefaultItem = (tmp = fieldData[12]) != null ? ((Boolean)tmp).booleanValue() : false;
          String t = getSubTotalType(itemIds[i], isDefaultItem);
          if (!isDefaultItem) {
            setSubTotalType(itemIds[i], fieldEle);
          }
          iItem.addAttribute("t", t);

        }
      } else {// 默认分类汇总
        // An empty subtotal list means the field has no default subtotal.
        fieldEle.addAttribute("defaultSubtotal", "0");
      }
    }

    if (items != null) {
      items.addAttribute("count", String.valueOf(count + subCount));
    }
  }

  /**
   * Row element 1 is the row range, 2 the column range, 3 the page range, 4 the pivot range and 5
   * the table range. The ref starts at the table range start and extends by the pivot range end:
   * start row 4, column 1 and end offsets 10 and 3 give rows 4 to 14 and columns 1 to 4.
   * firstHeaderRow is the smallest start + 1 among ranges spanning several rows, or -1 if none.
   */
  private void writeLocation(Element pivotTableDefinitionEle, Object[] dataModelObjects) {

    final String nameString = "location";
    Element locationEle = pivotTableDefinitionEle.addElement(nameString);

    BasicRange dataModelTableRange = (BasicRange)dataModelObjects[5];
    BasicRange pivotTableRange = (BasicRange)dataModelObjects[4];
    BasicRange pageRange = (BasicRange)dataModelObjects[3];
    BasicRange colRange = (BasicRange)dataModelObjects[2];
    BasicRange rowRange = (BasicRange)dataModelObjects[1];

    int sy = dataModelTableRange.getStartRow(); // 以数据模型表格为基准
    int ey = sy + pivotTableRange.getEndRow();
    int sx = dataModelTableRange.getStartColumn();
    int ex =sx + pivotTableRange.getEndColumn();
    // 写ref属性
    String value = CellStyle.F(sy, sx, ey, ex);
    locationEle.addAttribute("ref", value);

    // 写firstHeaderRow属性
    int col_header_row = -1;
    if (colRange.getEndRow() > colRange.getStartRow()) {
      col_header_row = colRange.getStartRow() + 1;
    }
    if (rowRange.getEndRow() > rowRange.getStartRow()) {
      if (col_header_row != -1) {
        col_header_row = Math.min(col_header_row, rowRange.getStartRow() + 1);
      } else {
        col_header_row = rowRange.getStartRow() + 1;
      }
    }
    if (pivotTableRange.getEndRow() > pivotTableRange.getStartRow()) {
      if (col_header_row != -1) {
        col_header_row = Math.min(col_header_row, pivotTableRange.getStartRow() + 1);
      } else {
        col_header_row = pivotTableRange.getStartRow() + 1;
      }
    }

    // 写firstDataRow属性
    int col_data_row = col_header_row + colRange.getRowCount() - 1;

    // 写firstDataCol属性
    int col_data_col = pivotTableRange.getStartColumn();

    locationEle.addAttribute("firstHeaderRow", String.valueOf(col_header_row));

    locationEle.addAttribute("firstDataRow", String.valueOf(col_data_row));

    locationEle.addAttribute("firstDataCol", String.valueOf(col_data_col));
    // rowPageCount is written only for a non-empty page range.
    if (pageRange.getEndRow() >= pageRange.getStartRow()) {
      locationEle.addAttribute("rowPageCount", String.valueOf(pageRange.getRowCount()));
    }
    locationEle.addAttribute("colPageCount", "1");
  }

  /**
   * Uses the text in element 11 when non-empty, otherwise the default name 数据透视表.
   */
  private void writeNameAttr(Element pivotTableDefinitionEle, Object[] dataModelObjects) {
    String tvName = "数据透视表";
    Object tmp = dataModelObjects[11];
    if (tmp != null && tmp instanceof String && ((String)tmp).length() > 0) {
      tvName = (String)tmp;
    }

    pivotTableDefinitionEle.addAttribute("name", tvName);
  }

  /**
   * Each page field writes its id as fld and, when pageItemVec holds an entry under that same
   * value, the selected item.
   */
  private void writePageFields(Element npivotTableDefinitionEle, int[] pageFields) {
    if (pageFields == null) {
      return;
    }

    int len = pageFields.length;
    if (len <= 0) {
      return;
    }

    final String nameString = "pageFields";
    Element pageFieldsEle = npivotTableDefinitionEle.addElement(nameString);
    pageFieldsEle.addAttribute("count", String.valueOf(len));

    for (int i = 0; i < len; i++) {
      Element pfEle = pageFieldsEle.addElement("pageField");
      pfEle.addAttribute("fld", String.valueOf(pageFields[i]));
      // 暂不支持层级
      pfEle.addAttribute("hier", "0");

      Object tmp = null;
      if (pageItemVec != null && (tmp = pageItemVec.get(pageFields[i])) != null) {
        pfEle.addAttribute("item", String.valueOf(tmp));
      }
    }
  }

  /**
   * refreshOnLoad comes from bit 14 of the current table's attribute. refreshedBy comes from
   * ActionFlagNames, falling back to a name based on the workbook's parent when the first is
   * empty. The version attributes are fixed.
   */
  private void writePivotCacheDefinitionAttr(Element npivotCacheDefinitionEle) {
    final String nameString = "refreshOnLoad";
    final String value = "1";
    final int flag = 14;

    short flagValue = BitFlags.bits(flag, 1, attribute);

    if (flagValue == 1) {
      npivotCacheDefinitionEle.addAttribute(nameString, value);
    }
    DoorsWorkbook docBinder = ssToXlsx.getWorkBook().getParent();
    String userName = ActionFlagNames.k();
    if (userName == null || userName.length() == 0) {
      userName = ActionFlagNames.c(docBinder);
    }

    npivotCacheDefinitionEle.addAttribute("refreshedBy", userName);

    npivotCacheDefinitionEle.addAttribute("refreshedDate", "40876.571385763891");

    // 缺失项数量最大值
    if (missingItemsLimit != null) {
      npivotCacheDefinitionEle.addAttribute("missingItemsLimit", missingItemsLimit);
    }
    npivotCacheDefinitionEle.addAttribute("createdVersion", "4");
    npivotCacheDefinitionEle.addAttribute("refreshedVersion", "4");
    npivotCacheDefinitionEle.addAttribute("minRefreshableVersion", "3");
  }

  /**
   * fieldType and the view's field row ids are paired by position, so both must list fields in the
   * same order. Items are skipped for data-only fields, and the sort scope is added last.
   */
  private void writePivotFields(Element pivotTableDefinitionEle, emo.doors.DoorsSheet docSheet,
                                int[] pivotFieldsIndex, int[] pivotFieldsId) {
    int pcount = pivotFieldsIndex.length;
    if (pcount <= 0) {
      return;
    }
    final String nameString = "pivotFields";
    Element pivotFieldsEle = pivotTableDefinitionEle.addElement(nameString);
    pivotFieldsEle.addAttribute("count", String.valueOf(pcount));

    for (int i = 0; i < pcount; i++) {
      Element pivotFieldEle = pivotFieldsEle.addElement("pivotField");
      int filedType = pivotFieldsIndex[i];
      Object[] fieldData = docSheet.getSingleRowObjectForFC(pivotFieldsId[i]);
      // 写属性
      writeFieldAttr(pivotFieldEle, filedType, fieldData, i);

      if (!isDataField(pivotFieldsIndex[i])) {
        // 写项
        writeItems(pivotFieldEle, docSheet, fieldData, i);
      }

      // 自动排序
      writeSortFiled(pivotFieldEle, fieldData);
    }
  }

  /**
   * cacheId is the file number, the same N used in the cache definition file name. Each flag
   * number in attribute selects one table attribute. Bit 7 is written inverted as
   * pageOverThenDown. The remaining row elements supply page wrap (7), error and missing captions
   * (8, 9), grand total caption (17), indent (19) and missingItemsLimit (20).
   */
  private void writePivotTableAttr(Element pivotTableDefinitionEle, Object[] dataModelObjects,
                                   int cacheId, Object[] viewData) {
    // table name
    writeNameAttr(pivotTableDefinitionEle, dataModelObjects);

    // 缓存id
    pivotTableDefinitionEle.addAttribute("cacheId", String.valueOf(cacheId));

    // 属性
    Object tmp = dataModelObjects[6];
    if (tmp != null && tmp instanceof Integer) {
      attribute = (Integer)tmp;

      int flag = 4;
      short flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("mergeItem", String.valueOf(flagValue));

      flag = 5;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("preserveFormatting", String.valueOf(flagValue));

      flag = 8;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("showError", String.valueOf(flagValue));

      flag = 9;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("showMissing", String.valueOf(flagValue));

      flag = 13;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("enableDrill", String.valueOf(flagValue));

      flag = 10;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("fieldPrintTitles", String.valueOf(flagValue));

      flag = 6;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("itemPrintTitles", String.valueOf(flagValue));

      flag = 7;
      flagValue = BitFlags.bits(flag, 1, attribute);
      String value = (flagValue == 1) ? "0" : "1";
      pivotTableDefinitionEle.addAttribute("pageOverThenDown", value);

      flag = 2;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("useAutoFormatting", String.valueOf(flagValue));

      // 行总计
      flag = 0;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("rowGrandTotals", String.valueOf(flagValue));

      // 列总计
      flag = 1;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("colGrandTotals", String.valueOf(flagValue));

      flag = 3;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("subtotalHiddenItems", String.valueOf(flagValue));

      flag = 22;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("showDrill", String.valueOf(flagValue));

      flag = 24;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("showHeaders", String.valueOf(flagValue));

      flag = 25;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("gridDropZones", String.valueOf(flagValue));

      flag = 27;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("showItems", String.valueOf(flagValue));

      flag = 29;
      flagValue = BitFlags.bits(flag, 1, attribute);
      pivotTableDefinitionEle.addAttribute("printDrill", String.valueOf(flagValue));
    }

    tmp = dataModelObjects[7];
    if (tmp != null && tmp instanceof Integer) {
      pivotTableDefinitionEle.addAttribute("pageWrap", String.valueOf(tmp));
    }

    tmp = dataModelObjects[8];
    if (tmp != null && tmp instanceof String) {
      pivotTableDefinitionEle.addAttribute("errorCaption", (String)tmp);
    }

    tmp = dataModelObjects[9];
    if (tmp != null) {
      pivotTableDefinitionEle.addAttribute("missingCaption", tmp.toString());
    }
    if (dataModelObjects.length > 17 && (tmp = dataModelObjects[17]) != null && tmp instanceof String) {
      pivotTableDefinitionEle.addAttribute("grandTotalCaption", (String)tmp);
    }

    // 缩进保存时减一
    if (dataModelObjects.length > 19 && (tmp = dataModelObjects[19]) != null && tmp instanceof Byte) {
      int indent = ((Byte)tmp).intValue() - 1;
      pivotTableDefinitionEle.addAttribute("indent", String.valueOf(indent));

    }
    if (dataModelObjects.length > 20 && (tmp = dataModelObjects[20]) != null && tmp instanceof Integer) {
      missingItemsLimit = String.valueOf(tmp);
    }
    String dataCaption = null;
    // The caption comes from auxiliary element 5 when it is text, otherwise the default 数据.
    if (viewData != null && viewData.length >= 6 && viewData[5] instanceof String) {
      dataCaption = (String)viewData[5];
    }
    if (dataCaption == null || dataCaption.length() == 0) {
      dataCaption = "数据";
    }
    pivotTableDefinitionEle.addAttribute("dataCaption", dataCaption);
    pivotTableDefinitionEle.addAttribute("compact", "0");
    pivotTableDefinitionEle.addAttribute("compactData", "0");
  }

  private void writePivotTableStyleInfo(Element pivotTableDefinitionEle) {
    final String nameString = "pivotTableStyleInfo";

    Element styleInfoEle = pivotTableDefinitionEle.addElement(nameString);
    styleInfoEle.addAttribute("showRowHeaders", "1");
    styleInfoEle.addAttribute("showColHeaders", "1");
    styleInfoEle.addAttribute("showRowStripes", "0");
    styleInfoEle.addAttribute("showColStripes", "0");
    styleInfoEle.addAttribute("showLastColumn", "1");

  }

  /**
   * Negative ids are written as -2, and in rowFields they also set dataOnRows="1". The name is
   * compared with ==, so callers must pass the literal "rowFields" for that check to match.
   */
  private void writeRowColField(Element npivotTableDefinitionEle, int[] fields, String nameString) {
    if (fields == null) {
      return;
    }

    int len = fields.length;
    if (len <= 0) {
      return;
    }

    Element rfsEle = npivotTableDefinitionEle.addElement(nameString);
    rfsEle.addAttribute("count", String.valueOf(len));
    Element rfEle = null;
    boolean flag = false;
    for (int i = 0; i < len; i++) {
      rfEle = rfsEle.addElement("field");
      int f = fields[i];
      if (f >= 0) {
        rfEle.addAttribute("x", String.valueOf(f));
      } else {
        rfEle.addAttribute("x", String.valueOf(-2));
        flag = true;
      }
    }

    if (nameString == "rowFields" && flag) {
      npivotTableDefinitionEle.addAttribute("dataOnRows", "1");
    }
  }

  /**
   * Adds autoSortScope only for an ascending or descending sort (element 7) with a positive rank
   * value (element 8); x is the value minus one, so 1 gives 0. 4294967294 is -2 read as an
   * unsigned 32-bit number, the same field id writeRowColField writes as -2.
   */
  private void writeSortFiled(Element npivotTableDefinitionEle, Object[] dataModelObjects) {

    int valueSort = ( (Integer)dataModelObjects[8]).intValue();
    int nameSort = ( (Integer)dataModelObjects[7]).intValue();

    if ( (nameSort != 1) && (nameSort != 2)) {
      return;
    }

    if (valueSort <= 0) {
      return;
    }

    Element aEle = npivotTableDefinitionEle.addElement("autoSortScope");
    Element paEle = aEle.addElement("pivotArea");
    paEle.addAttribute("dataOnly", "0");
    paEle.addAttribute("outline", "0");
    paEle.addAttribute("fieldPosition", "0");
    Element refsEle = paEle.addElement("references");
    refsEle.addAttribute("count", "1");

    Element refEle = refsEle.addElement("reference");
    refEle.addAttribute("field", "4294967294");
    refEle.addAttribute("count", "1");
    refEle.addAttribute("selected", "0");

    Element xEle = refEle.addElement("x");
    xEle.addAttribute("v", String.valueOf(valueSort - 1));

  }

  /**
   * Clears and drops the maps and arrays; after this, ssToXlsx is null, so the writer cannot be
   * used again.
   */
  public void dispose() {
    ssToXlsx = null;
    if (cacheIdVec != null) {
      cacheIdVec.clear();
      cacheIdVec = null;
    }
    if (pageItemVec != null) {
      pageItemVec.clear();
      pageItemVec = null;
    }
    if (formulaValues != null) {
      formulaValues.clear();
      formulaValues = null;
    }
    if (realFieldId != null) {
      realFieldId.clear();
      realFieldId = null;
    }
    if (connectionIdVec != null) {
      connectionIdVec.clear();
      connectionIdVec = null;
    }

    dataIndex = null;
    indexArray = null;
    indexField = null;
    pivotObject = null;
  }

  /**
   * Map from file number to workbook relationship id; it stays null until processMain finds pivot
   * data on a sheet.
   */
  protected Hashtable<Integer, String> getCacheIdVec() {
    return cacheIdVec;
  }

}
