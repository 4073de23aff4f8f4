package emo.fc.html;

import com.android.java.awt.Color;
import emo.fc.html.IntHashtable;
import com.cydetia.swing.text.AttributeSet;
import com.cydetia.swing.text.Style;
import emo.commonkit.ClassFactory;
import emo.commonkit.CellRefParser;
import emo.commonkit.CommonConstants;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberParser;
import emo.commonobj.CellRef;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.biff.CellRecordReader;
import emo.frame.shape.FcShapeLayout;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.Name;

import app.doc.DoorsUnitUtil;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import orge.html.sax.IProcessor;

public class HtmlImporter implements IProcessor, HtmlCellHandler {
 private IntList                   cellAttrSet;         // 需要整行合并的行

 private boolean                   dealRowLevels;
 private boolean                   dealColLevels;

 private Hashtable<String, DCellAttr> styleCache = new Hashtable<String, DCellAttr>();
 private Hashtable<String, Integer> classIndexes = new Hashtable<String,Integer>();
 private boolean hasFormat = false;
 private Vector<DCellAttr> attrList = new Vector<DCellAttr>();

 private boolean                   cancelled;

 private Vector<String>     texts;               // 当前单元格的所有内容文本
 private Vector<AttributeSet2>      cellStyles;          // 文本样式
 private IntList                   hiddenRangeSet;

 private Hashtable<Object, Style> styleMap2;
 private WStyleSheet               styleSheet;          // 样式表
 private StringBuffer  textBuffer;          // 缓冲
 private WStyleSheet styleSheet2;
 private Color[] palette;
 private SpreadsheetBook book;
 private DoorsSheet cellTarget;
 private String     baseUrl;
 private Document2 context2; // 文档上下文
 private Worksheet sheet;
 private boolean autoFit;
 private CellRecordReader  cellMerger;
 private DoorsSheet auxSheet;
 private DoorsSheet docRangeB;
 private int sheetIndex2;
 private int doorsRow;
 private int pageFlags;
 private int rowStep;
 private int currentRow;  // 读到哪一行了
 private int colIndex2;
 private IntHashtable occupiedCells;           // 被合并区域占用的单元格，键为 行*100000+列
 private Vector<BasicRange> mergeRanges;              // 合并范围
 
private int[] buildFormatArray(DoorsSheet doorsSheet) {
     Integer def = CommonConstants.DEFAULT_INTEGER;
     doorsSheet.setCellObjectForFC(201, 3, Byte.valueOf((byte) 0));                    
     Object grw[] = new Object[17];
     grw[3] = Boolean.FALSE;
     grw[5] = Boolean.TRUE;
     grw[6] = Boolean.FALSE;
     grw[7] = def;
     grw[8] = Boolean.FALSE;
     grw[9] = Boolean.TRUE;
     grw[12] = def;
     // 第13项存放另一个单行对象的索引
     grw[13] = doorsSheet.setSingleRowObject(new Object[] {def, def, def, def, new BasicRange(1, 1, 1, 1), def});

     int format[] = {doorsSheet.setSingleRowObject(grw)};
     doorsSheet.setCellObjectForFC(210, 1, format);
     
     return format;
 }
 
 /**
  * The merge is skipped entirely if any part of the area is already merged. Otherwise every cell
  * is marked occupied and given one shared merged style index.
  */
 private void mergeRegion(int rowStart, int colStart, int rowNum, int colNum)
 {     // 实际生成的合并区域
  int rowEnd = rowStart + rowNum -1;
  int colEnd = colStart + colNum -1;
     if (isRangeUnmerged(rowStart, colStart, rowEnd, colEnd) == false)
  {
      return;
  }
     DCellAttr cellAttr = sheet.getCellAttr(rowStart, colStart);
     for (int row=rowEnd; row>=rowStart ;row--)
     {
  // Occupied-cell keys are row*100000+col, so row 3, column 5 becomes key 300005.
  int r = 100000 * row;
  for (int col=colEnd; col>=colStart; col--)
  {
      occupiedCells.put(r + col, 1);
  }
     }

     if (mergeRanges == null)
  mergeRanges = new Vector<BasicRange>();
     mergeRanges.addElement(new BasicRange(rowStart, colStart, rowEnd, colEnd));

     DCellAttr newAttr;      // 处理合并单元格的属性
     if (cellAttr != null)
      newAttr = (DCellAttr)cellAttr.clone();
     else
      newAttr = new DCellAttr();
     newAttr.isMerge = true;
     newAttr.setMerge = true;

     int idx = registerStyle(newAttr);  // 实际的样式索引
     for (int row=rowEnd; row>=rowStart; row--)
  for (int col=colEnd; col>=colStart; col--)
      cellMerger.updateCellAttr(row, col, idx);
}

 private DCellAttr pushAttr(DCellAttr attr) {
     attrList.addElement(attr);
     return (DCellAttr) attr.clone();
 }

 /**
  * 确定之间的数组元素位置移动
  * @param r 移动区域
  * @param start 开始索引位置
  * @param end 要移动的元素值
  */
 private void moveArrayItem(int r[], int start ,int end)
 {
     if (r == null || r.length == 0)
  return;
     int len = r.length;

     // If end is not present, endIdx stays 0, so the first element is the one moved.
     int endIdx = 0;
     for (int i=0; i<len; i++)
     {
  if (r[i] == end)
  {
      endIdx = i;
      break;
  }
     }
     // A start of len or more leaves the array untouched.
     if (start > endIdx && start < len)
     {
  int tmp = r[endIdx];
  while (endIdx < start)
  {
      r[endIdx] = r[endIdx+1];
      endIdx++;
  }
  r[start] = tmp;
     }
     else if (start < endIdx && start < len)
     {
  int tmp = r[endIdx];

  while (endIdx > start)
  {
      r[endIdx] = r[endIdx-1];
      endIdx--;
  }
  r[start] = tmp;
     }
}
 /**
  * The area is recorded as merged and occupied before the border check. The early returns below
  * only skip the style update.
  */
 private void applyBorderMerge(int rowMerge, int colMerge ,Element tableEl ,DCellAttr attr)
 {
  int rowEnd = currentRow + rowMerge -1;
  int colEnd = colIndex2 + colMerge -1;

     int r;
  for (int row=rowEnd; row>=currentRow; row--)
  {
      r = 100000 * row;
      for (int col=colEnd; col>=colIndex2; col--)
      {
   occupiedCells.put(r + col, 1);
      }
  }
  if (mergeRanges == null)
      mergeRanges = new Vector<BasicRange>();
  mergeRanges.addElement(new BasicRange(currentRow, colIndex2, rowEnd, colEnd));

  String tmp = tableEl.attributeValue("STYLE", true);
     AttributeSet style = styleSheet.getDeclaration(tmp, true);
     String border_right = (String)style.getAttribute("border-right");
     String border_bottom = (String)style.getAttribute("border-bottom");
            if("none".equalsIgnoreCase(border_right) && "none".equalsIgnoreCase(border_bottom))
     {
   String cls = tableEl.attributeValue("class", true);
   String clsStyle = styleSheet.getDeclaration(cls, true).toString();
   if ("none".equalsIgnoreCase(clsStyle))
       return;
     }
         
     DCellAttr newAttr = null;
     if (attr != null) newAttr = (DCellAttr)attr.clone();

     if (border_right != null && (!"none".equalsIgnoreCase(border_right)))
     {// 有右边边框
   if (newAttr == null) newAttr = new DCellAttr();
   // Side codes follow setBorderSide: 2 is right and 4 is bottom.
   applyBorderSide(2, newAttr, border_right);
     }
     if (border_bottom != null && (!"none".equalsIgnoreCase(border_bottom)))
     {// 有下边边框
   if (newAttr == null) newAttr = new DCellAttr();
   applyBorderSide(4, newAttr, border_bottom);
     }

     // Neither a source attribute nor a visible right or bottom border was found, so the cells
     // keep their current style.
     if (newAttr == null) return;

     newAttr.isMerge = true;
     newAttr.setMerge = true;

     int idx = registerStyle(newAttr);  // 实际的样式索引
     for (int row=rowEnd; row>=currentRow; row--)
  for (int col=colEnd; col>=colIndex2; col--)
      cellMerger.updateCellAttr(row, col, idx);
 }
        
 private boolean containsValue(final String av[], final String v)
 {
     if (av == null || av.length == 0)
  return false;
     int i = av.length;
     while (--i >= 0)
      if (av[i].equals(v))
   return true;
     return false;
 }
 
 // 解析区域
 private BasicRange[] parseRanges(String cell)
 {
     if (cell == null || cell.length() == 0) return null;

     // This reuses the shared textBuffer, so whatever it held before is lost.
     textBuffer.setLength(0);
     textBuffer.append(cell);

     Vector<String> v = new Vector<String>();
     int start = 0;
     int size = textBuffer.length();
     int i;
     for (i=0; i<size; i++)
     {
  if (textBuffer.charAt(i) == ',')
  {
      v.addElement(textBuffer.substring(start, i));
      start = i+1;
  }
     }
     // A trailing comma adds no empty entry. An empty entry between two commas is kept.
     if (i > start)
  v.addElement(textBuffer.substring(start, i));

     i = v.size();
     if (i==0) return null;

     BasicRange r[] = new BasicRange[i];
     size = 0;
     while (--i >= 0)
     {
  cell = (String)v.elementAt(i);
  CellRef dc = CellRefParser.parse(cell, sheet);
  if (dc != null)
       {
   int r1 = dc.startRow;
   int r2 = dc.endRow;
   // An end of -1 means a single cell or line, so the start is copied. For example, "C3" gives
   // rows 3 to 3 and columns C to C.
   if (r2 == -1)
       r2 = r1;

   // size is reused here to hold the start column.
   size = dc.startCol;
   int c2 = dc.endCol;
   if (c2 == -1)
       c2 = size;
   
   r[i] = new BasicRange(r1, size, r2, c2);
       }
       else
    r[i] = new BasicRange();
     }
     v.clear();
     return r;
 }
 
 // 以'0'开头，且不是"0"、"0%"，长度大于2时也不以"0."开头，返回true
 private boolean isLeadingZeroNumber(String trim) {
     boolean flag = false;
     if ((trim == null) || (trim.length() == 0)) {
         return flag;
     }
     if (trim.startsWith(("0"))) { // 可能是数字
         if (trim.length() == 1) {
             flag = false;
         } else if (trim.length() == 2) {
             if (trim.startsWith(("0"+"%"))) {
                 flag = false;
             } else {
                 flag = true;
             }
         } else if (trim.startsWith(("0" + "."))) {
             flag = false;
         } else {
             flag = true;
         }
     } else if (trim.startsWith(("0")) && trim.startsWith(("0" + ".")) == false) {
         flag = true;
     }
     return flag;
 }
 
 /** 解析"定义的名称" */
    private void parseNameElement(Node node) {
     // Children are read last to first. Unknown tags are ignored, and any exception drops the
     // whole name without notice.
     if (cancelled) return;
     
     if (node.getNodeType() != 1) return; // 元素节点
     Element el = (Element)node;
     List children = el.content(false);
     if (children == null) return;
     
     String n = null;
     int idx = -1;
     SheetFormula f = null;
     try {
         Node row = null;
         int i = children.size();
         while (--i >= 0) {
             row = (Node)children.get(i);
             String tag = row.getName();
             if ("Name".equalsIgnoreCase(tag)) {
                 n = row.getText();
                 if ("_FilterDatabase".equalsIgnoreCase(n)) {
                     n = "DataBase";
                 }
             }
             else if ("Formula".equalsIgnoreCase(tag)) {
                 String form = row.getText();
                 // Parsing uses row 0, column 0. A result that is not a formula abandons the name.
                 Object result = book.getSheet().parse(form, 0, 0);
                 if (result instanceof SheetFormula) {
                     f = (SheetFormula)result;
                 }
                 else {
                     return;
                 }
             }
             else if ("SheetIndex".equalsIgnoreCase(tag)) {
                 idx = NumberParser.parseInt(row.getText());
             }
         }

         if (n == null || f == null) return;
         Name n2 = (Name)ClassFactory.newInstance("emo.ss.model.data.Name");
         n2.setNameOnly(n);
         n2.setFormula(f);
         // The sheet index is applied only when it is positive, so -1 (absent) and 0 leave the
         // name unbound to a sheet.
         if (idx > 0) n2.setSheetID(idx);
         // idx now becomes the next free slot in row 21, so each name is appended after the
         // existing ones.
         idx = cellTarget.getRowLength(21);
         cellTarget.setCellObjectForFC(21, idx, n2);
     }
     catch (Exception ex) { }
 }
 
 /**
  * A width of 0 only clears the has-flag, leaving the old type, width and colour in place. Align
  * values outside 1 to 6 change nothing.
  */
 private void setBorderSide(int align, DCellAttr attr, int lineType, float v, Color c) {
  switch (align) {
  case 1: // 左边框
   if (v == 0) {
    attr.hasLeftB = false;
   }
   else {
    attr.hasLeftB = true;
    attr.lbType = lineType;
    attr.lbWidth = v;
    attr.lbColor = c;
   }
   break;
  case 2: // 右边框
   if (v == 0) {
    attr.hasRightB = false;
   }
   else {
    attr.hasRightB = true;
    attr.rbType = lineType;
    attr.rbWidth = v;
    attr.rbColor = c;
   }
   break;
  case 3: // 上边框
   if (v == 0) {
    attr.hasTopB = false;
   }
   else {
    attr.hasTopB = true;
    attr.tbType = lineType;
    attr.tbWidth = v;
    attr.tbColor = c;
   }
   break;
  case 4: // 下边框
   if (v == 0) {
    attr.hasBottomB = false;
   }
   else {
    attr.hasBottomB = true;
    attr.bbType = lineType;
    attr.bbWidth = v;
    attr.bbColor = c;
   }
   break;
  case 5:
   if (v == 0) {
    attr.hasRTopB = false;
   }
   else {
    attr.hasRTopB = true;
    attr.rtbType = lineType;
    attr.rtbWidth = v;
    attr.rtbColor = c;
   }
   break;
  case 6:
   if (v == 0) {
    attr.hasLTopB = false;
   }
   else {
    attr.hasLTopB = true;
    attr.ltbType = lineType;
    attr.ltbWidth = v;
    attr.ltbColor = c;
   }
   break;
  }
 }
 
 private boolean isNumericText(String str) {
     boolean flag = false;
     if ((str == null) || (str.length() == 0)) {
         return flag;
     }
     // A leading zero is accepted only as "0%", as a decimal starting with "0.", or as a bare "0".
     // For example, "05" is rejected before any parsing.
     if (str.startsWith(("0")) && (str.length() > 1)) { // 以0开头时，只认百分比或小数
         if (str.length() == 2) {
             if (!str.startsWith(("0"+"%"))) {
                 return false;
             }
         } else if (!str.startsWith(("0" + "."))) {
             return false;
         }
     }
     Double temp = sheet.parseNumber(str, sheet, 1);
     // A null result fails instanceof. Double.equals treats NaN as equal to NaN, so an unparsable
     // result is rejected here.
     if (temp instanceof Number && !temp.equals(Double.NaN)) {
         flag = true;
     }
     return flag;
 }
 
 private void parseChildren(Element el, DCellAttr attr) {
  List children = el.content(false);
  if (HtmlUtils.hasItems(children)) {
   int i = 0;
   int max = children.size();
   while (i < max) {
    parseNode((Node)children.get(i), attr);
    i++;
   }
  }
 }

 /**
  * The branch order matters because longer operators must be tested before their prefixes. For
  * example, "!=*ab*" gives code 12 with value "ab", and ">=5" gives code 4 with value "5".
  * criteria must be non-empty because of charAt(len-1). Text matching no operator keeps code 0 and
  * the whole string.
  */
 private void parseCriteria(String criteria, Object[] datas, boolean firstCriteria) {
     String value = criteria;
     int code = 0;
     int len = criteria.length();
     if (criteria.startsWith(("!=*")) && criteria.charAt(len - 1) == '*') {
         code = 12;
         value = criteria.substring(3, len - 1);
     } else if (criteria.startsWith("!=") && criteria.charAt(len - 1) == '*') {
         value = criteria.substring(2, len - 1);
         code = 8;
     } else if (criteria.startsWith("=*") && criteria.charAt(len - 1) == '*') {
         value = criteria.substring(2, len - 1);
         code = 11;
     } else if (criteria.startsWith(("!=*"))) {
         code = 10;
         value = criteria.substring(3);
     } else if (criteria.indexOf("!=") != -1) { // 不等于
         value = criteria.substring(2);
         code = 2;
     } else if (criteria.indexOf(">=") != -1) {
         value = criteria.substring(2);
         code = 4;
     } else if (criteria.indexOf(">") != -1) { // 数字: >
         value = criteria.substring(1);
         code = 3;
     } else if (criteria.indexOf("<=") != -1) {
         value = criteria.substring(2);
         code = 6;
     } else if (criteria.indexOf("<") != -1) { // 数字：<
         code = 5;
         value = criteria.substring(1);
     } else if (criteria.indexOf("=*") != -1) {
         if (len > 3) {
             value = criteria.substring(2);
         } else {
             value = "*";
         }
         code = 9;
     } else if (criteria.startsWith("=") && criteria.charAt(len - 1) == '*') {
         value = criteria.substring(1, len - 1);
         code = 7;
     } else if (criteria.startsWith(("="))) {
         value = criteria.substring(1);
         code = 1;
     }
     // The first condition fills slots 3 and 4, and the second fills slots 6 and 7.
     if (firstCriteria) {
         datas[3] = Integer.valueOf(code);
         datas[4] = value;
     } else {
         datas[6] = Integer.valueOf(code);
         datas[7] = value;
     }
 }
 
  private void parseSheetChildren(List children) throws Exception
    {
     if (children == null) return;
     
     Element el = null;
     int size = children.size();
     // Children are processed last to first. Stylesheet links are still read after cancellation,
     // and all other tags are skipped.
     while (--size >= 0)
     {
      Node n = (Node)children.get(size);
      String tag = n.getName();
      if ("LINK".equals(tag))
      {
       el = (Element)n;
       String ss = el.attributeValue("rel", true);
       if ("StyleSheet".equalsIgnoreCase(ss))
       {
        // Only the first stylesheet that imports successfully is loaded. A failed import leaves
        // hasFormat false, so a later link is tried.
        if (hasFormat == true) continue;
        
        ss = el.attributeValue("href", true);
        String base = baseUrl;
        if ((base != null) && (ss != null))
        {
         try
         {
          int p = base.lastIndexOf(File.separator);
          if (p == -1)
           p = base.lastIndexOf('/');
          if (p == -1)
           p = base.lastIndexOf('\\');

          // A separator at position 0 is not stripped, so the href is appended to the full base.
          if (p > 0)
          {// 去掉文件名
           base = base.substring(0, p+1);
          }
          base = base + ss;
          URL url = new URL(AwManager.toUrlString(base));
                        styleSheet2.importStyleSheet(url);
                        loadStyleSheet(styleSheet2);
          hasFormat = true;
         }
         catch (Exception ex) { }
        }
        continue;
       }
      }
      else if (cancelled)
       continue;
            
      if ("xml".equalsIgnoreCase(tag))
          readWorkbook(n);
     else if ("ExcelName".equalsIgnoreCase(tag))
     {// 定义的名称
         parseNameElement(n);
     }
     // 页面设置
            else if("Print".equalsIgnoreCase(tag)){
             readPageSetup(n);
            }
     //工作表视图
     else if("WorksheetOptions".equalsIgnoreCase(tag)){
      loadSheetView(n,sheet);
     }
     else if ("PAGEBREAKS".equals(tag)) {
         // 分页符
         readPageBreaks(n, auxSheet);
     }
    }
    }
  
     private void parseNode(Node n, DCellAttr oldAttr) {
      if (n == null) return;
      try {
       Element el = null;
       DCellAttr newAttr = null;
       String tag = null;
       if (n.getNodeType() == 1) { // 元素节点
        el = (Element) n;
        tag = el.getName();
  
        if ("B".equals(tag)) {
         // pushAttr saves the inherited attribute and returns a clone, so formatting applied to
         // this element does not leak to its siblings.
         newAttr = pushAttr(oldAttr);
         newAttr.setBold(true);
         newAttr.isBold = true;
         parseChildren(el, newAttr);
        }
       else if ("DIV".equals(tag)) {
         // A line break is added only between blocks, never before the first text. The break takes
         // the parent's style.
         if (texts.size() > 0) {
          texts.addElement(replaceNbsp("\n"));
          cellStyles.addElement(createCharAttrSet(oldAttr, context2));
         }
         newAttr = pushAttr(oldAttr);
         parseChildren(el, newAttr);
        }
        else if ("SPAN".equals(tag)) {
         newAttr = pushAttr(oldAttr);
         String tmp = el.attributeValue("STYLE", true);
         if (HtmlUtils.isNotEmpty(tmp)) {
          AttributeSet style = styleSheet.getDeclaration(tmp, true);
          if (style != null) {
           applyCellAttributes(newAttr, style);
          }
         }
         parseChildren(el, newAttr);
        } else {
         // Unknown elements and their whole subtree are dropped. Nothing was pushed, so nothing is
         // popped.
         return;
        }
        popAttr(newAttr);
       } else if (n.getNodeType() == 3) { // 文本节点
        String text = n.getText();
        texts.addElement(text);
        cellStyles.addElement(createCharAttrSet(oldAttr, context2));
       }
      } catch (Exception ex) {
       FcShapeLayout.logException(ex);
      }
     }
      
      /**
       * 表格导入处理完毕后，设置必要标记，全局的后处理代码
       */
      private void commitSheetData()
      {
       if (cancelled == false)
       {
        docRangeB.setDoorsUnit(doorsRow, DoorsUnitUtil.PAGE_FLAG_UNIT, Integer.valueOf(pageFlags));
       }

       // Each listed row is merged from column 0 to the last column that holds data.
       if (cellAttrSet != null && cellAttrSet.size() > 0)
       { // 整行合并
        if (mergeRanges == null) mergeRanges = new Vector<BasicRange>();

        int columnCount = sheet.getMaxCellDataColumn();
        int rowIdx = cellAttrSet.size();
        int idx = 0;
        while (--rowIdx >= 0)
        {
         idx = cellAttrSet.get(rowIdx);
         mergeRanges.addElement(new BasicRange(idx, 0, idx, columnCount-1));
        }
       }

       if (mergeRanges != null && mergeRanges.size() > 0)
       {
        // After cancellation, merges go straight to the sheet as a deep copy, and level handling
        // is skipped.
        if (cancelled)
        {
         sheet.setMergeVector((Vector) SheetUtils.deepCopy(mergeRanges));
         return;
        }
        else
        {
         int s = mergeRanges.size();
         BasicRange range[] = new BasicRange[s];
         while (--s >= 0)
          range[s] = mergeRanges.elementAt(s);
         auxSheet.setCellObjectForFC(201, 17, range);
        }
       }

       if (cancelled) return;

       if (dealRowLevels)
        book.dealLevelArray(sheet, true);
       if (dealColLevels)
        book.dealLevelArray(sheet, false);
       if (dealRowLevels || dealColLevels)
        book.clearLevelArray();
      }
      
      /**
       * Returns the most recently pushed attribute. If the stack is empty, the argument comes back
       * unchanged.
       */
      private DCellAttr popAttr(DCellAttr attr)
      {
       int size = attrList.size();
       if (size > 0)
       {
        attr = attrList.remove(size-1);
       }
       return attr;
      }
      
      /**
       * Only direct children are checked. If both sup and sub appear, the later one decides
       * supSub.
       */
      private int applyScriptStyle(Element parent, DCellAttr attr) {
          List children = parent.content(false);
          if (children != null ) {
              int s = children.size();
              if (s > 0) {
                  for(int i = 0; i < s;i++) {
                      Object obj = children.get(i);
                      String tag = ((Node)obj).getName();
                      if ("sup".equalsIgnoreCase(tag)) { // 上标
                          attr.hasSupSub = true;
                          attr.supSub = 1;
                      } else if ("sub".equalsIgnoreCase(tag)) { // 下标
                          attr.hasSupSub = true;
                          attr.supSub = 2;
                      } else if ("s".equalsIgnoreCase(tag)) { // 删除线
                          attr.hasDelLine = true;
                          attr.delLineType = 1;
                      }
                  }
              }
          }
          return registerStyle(attr);
      }
      
     private void applyDefaultFont(DCellAttr attr) {
         if (cancelled == false) {
         attr.hasEnName = true;
         attr.enname = "宋体";
         attr.hasSize = true;
         // A size of 12 is treated as the default and replaced. Any other explicit size is kept.
         if ( !cancelled && attr.size == 12) { // 如果是默认字号，更新字号
             attr.size = defaultFontSize();
         }
         }
     }
     
     /** 设置水平对齐 */
     private void setHorizontalAlign(DCellAttr attr, Object value) {
      if (value == null) return;
      int align = -1;
      attr.hasHorAlign = true;
   if ("left".equals(value)) {
    align = 1;
   }
   else if ("center".equals(value) || "middle".equals(value)) {
     align = 2;
   }
   else if ("right".equals(value)) {
    align = 3;
   }
   else if ("fill".equals(value)) {
    align = 4;
   }
   else if ("justify".equals(value)) {
    align = 5;
   }
   else if ("center-across".equals(value)) {
    align = 6;
   }
   else if ("121".equals(value)) {// 比较特殊的数字
       align = 7;
   }
   else {
    return;
   }
   attr.horAlign = align;
     }
}
