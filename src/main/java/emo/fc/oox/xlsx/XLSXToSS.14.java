package emo.fc.oox.xlsx;

import app.convert.BuildPolicy;
import app.formula.parser.FormulaParser2;

import com.android.java.awt.Color;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.RangeBounds;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.html.HtmlCellHandler;
import emo.fc.image.ImportContext;
import emo.fc.image.Relationships;
import emo.fc.LayoutEngine;
import emo.doors.AttrUtil;
import emo.spreadsheet.Cell;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.FormattedCell;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class XLSXToSS
  implements HtmlCellHandler, BuildPolicy
{
  private WorkBook workBook;
  private DoorsSheet bookISheet;
  private DoorsWorkbook iBinder;
  private DoorsSheet iSheet;
  private Sheet sheet;
  private LayoutEngine attr;
  private Object[] sst;
  private EditDispatcher libSet;
  /**
   * Holds one shared blank cell per style index.
   */
  private IntObjectMap blankTable = new IntObjectMap(5);
  private Hashtable<Long, Cell> stringHash;
  private ImportContext ooxReader;
  private Color[] indexedColors;
  private IntObjectMap sstHash;
  private Hashtable<Long, Cell> composeHash;
  private CellReference address;
  private IntList listRows;
  
  /**
   * Reads one sheetView into a view row and a top-left row in iSheet, then applies its pane and
   * selection children. It returns the view row index.
   */
  private int readSheetView(Element e, int part)
  {
    // Boolean slots default to true unless the attribute is exactly "0". showFormulas is the
    // exception and is read as a boolean.
    Object[] view = new Object[17];
    view[6] = (AttrUtil.toBoolean(e.attributeValue("showFormulas")) ? Boolean.TRUE : Boolean.FALSE);
    view[3] = (!"0".equals(e.attributeValue("showGridLines")) ? Boolean.TRUE : Boolean.FALSE);
    view[5] = (!"0".equals(e.attributeValue("showRowColHeaders")) ? Boolean.TRUE : Boolean.FALSE);
    view[7] = Integer.valueOf(0);
    view[9] = (!"0".equals(e.attributeValue("showZeros")) ? Boolean.TRUE : Boolean.FALSE);
    if (AttrUtil.toBoolean(e.attributeValue("rightToLeft"))) {
      this.iSheet.setCellObjectForFC(201, 19, Boolean.TRUE);
    }
    boolean showOutlineSymbols = !"0".equals(e.attributeValue("showOutlineSymbols"));
    this.iSheet.setCellObjectForFC(201, 41, Boolean.valueOf(showOutlineSymbols));
    
    String topLeftCell = e.attributeValue("topLeftCell");
    Object[] sl = new Object[6];
    sl[0] = Integer.valueOf(0);
    sl[1] = Integer.valueOf(0);
    sl[5] = Integer.valueOf(0);
    CellReference address = parseAddress(topLeftCell);
    this.address = address;
    if (address != null)
    {
      sl[0] = Integer.valueOf(address.startRow);
      sl[1] = Integer.valueOf(this.address.startCol);
    }
    if ("0".equals(e.attributeValue("defaultGridColor")))
    {
      // Color ids up to 7 move up by 8, and ids above 64 drop by 56, at most twice. For example,
      // 70 becomes 14 and 130 becomes 18. Results outside indexedColors leave view[4] unset.
      int id = Integer.parseInt(e.attributeValue("colorId"));
      if (id <= 7) {
        id += 8;
      } else if (id > 64) {
        if ((id -= 56) > 64) {
          id -= 56;
        }
      }
      if ((id >= 0) && (id < this.indexedColors.length)) {
        view[4] = Integer.valueOf(this.indexedColors[id].getRGB());
      }
    }
    if (AttrUtil.toBoolean(e.attributeValue("tabSelected")))
    {
      int[] t = (int[])this.bookISheet.getCellObjectForFC(11, 1);
      int[] ret;
      if ((t != null) && (part < t.length))
      {
        ret = (int[])this.bookISheet.getCellObjectForFC(t[part], 6);
        if (ret != null)
        {
          int id = this.sheet.getID();
          // The first sheet always claims slot 0. Any other sheet writes its zero-based id into
          // the first zero slot after slot 0, and nothing is written if no slot is zero.
          if (id == 1)
          {
            ret[0] = (id - 1);
          }
          else if (ret.length > 1)
          {
            for (int i = 1; i < ret.length; i++) {
              if (ret[i] == 0)
              {
                ret[i] = (id - 1);
                break;
              }
            }
          }
          this.bookISheet.setCellObjectForFC(t[part], 6, ret);
        }
      }
    }
    String valString = e.attributeValue("zoomScaleSheetLayoutView");
    // In page-break preview without a layout zoom, the plain zoomScale is used instead. Values
    // outside 10..400 fall back to 1.0.
    if ((valString == null) && ("pageBreakPreview".equals(e.attributeValue("view")))) {
      valString = e.attributeValue("zoomScale");
    }
    int val = NumberUtil2.parseIntOrDefault(valString, -1);
    float zoomScaleSheetLayoutView;
    if ((val > 9) && (val < 401))
    {
      view[10] = Float.valueOf(val / 100.0F);
      zoomScaleSheetLayoutView = ((Float)view[10]).floatValue();
    }
    else
    {
      view[10] = Float.valueOf(1.0F);
      zoomScaleSheetLayoutView = 1.0F;
    }
    view[8] = ("pageBreakPreview".equals(e.attributeValue("view"))? Boolean.TRUE : Boolean.FALSE);
    String zoomScaleStr = e.attributeValue("zoomScale");
    if (zoomScaleStr == null) {
      zoomScaleStr = e.attributeValue("zoomScaleNormal");
    }
    // Re-parse only when a normal zoom attribute exists or the layout zoom was missing. Otherwise
    // the valid layout value is reused for the 10..500 check.
    if ((zoomScaleStr != null) || (val <= 0)) {
      val = NumberUtil2.parseIntOrDefault(zoomScaleStr, -1);
    }
    if ((val > 9) && (val < 501))
    {
      view[11] = Float.valueOf(val / 100.0F);
      // This overwrites the page-layout zoom, so when a valid normal zoom exists, it is the one
      // that scales split panes below.
      zoomScaleSheetLayoutView = ((Float)view[11]).floatValue();
    }
    else
    {
      view[11] = Float.valueOf(1.0F);
    }
    view[12] = Integer.valueOf(part);
    // sl is stored first so its row index can go into view[13]. After that, part is reused to hold
    // the view's own row index, and that index is what the method returns.
    view[13] = Integer.valueOf(this.iSheet.setSingleRowObject(sl));
    part = this.iSheet.setSingleRowObject(view);
    
    List list = e.content();
    if (list != null)
    {
      int j = list.size();
      for (int i = 0; i < j; i++)
      {
        Node node = (Node)list.get(i);
        if (Node.ELEMENT_NODE == node.getNodeType())
        {
          Element child = (Element)node;
          String name = child.getName();
          if ("pane".equalsIgnoreCase(name))
          {
            String pState = child.attributeValue("state");
            // frozen panes use state 12, split panes state 3
            int paneState = (!"frozen".equals(pState)) && (!"frozenSplit".equals(pState)) ? 3 : 12;
            int xSplit = NumberUtil2.parseIntOrDefault(child.attributeValue("xSplit"), 0);
            int ySplit = NumberUtil2.parseIntOrDefault(child.attributeValue("ySplit"), 0);
            this.address = parseAddress(child.attributeValue("topLeftCell"));
            CellReference address2 = this.address;
            int paneCol;
            int paneRow;
            if (address2 != null)
            {
              paneRow = address2.startRow;
              paneCol = address2.startCol;
            }
            else
            {
              paneCol = paneRow = 0;
            }
            int activePane = getMSPaneIndex(child.attributeValue("activePane"));
            // Pane indices 0 and 3 are swapped between the source numbering and the sheet model.
            // Indices 1 and 2 pass through unchanged.
            if (activePane == 0) {
              activePane = 3;
            } else if (activePane == 3) {
              activePane = 0;
            }
            this.iSheet.setCellObjectForFC(part, 2, Integer.valueOf(activePane));
            
            // A pane column of 64 is treated as column 0.
            paneCol = paneCol == 64 ? 0 : paneCol;
            int row = Integer.parseInt(sl[0].toString());
            int col = Integer.parseInt(sl[1].toString());
            this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(paneState));
            // Slot 7 is written here first and then refined below. With both splits it stays 12 or
            // 3, with only x it becomes 8 or 2, and with only y it becomes 4 or 1. With no split
            // it keeps the value written here.
            if (paneState == 12)
            {
              // Frozen split counts are relative to the view's top-left cell, so they are shifted
              // by it. For example, ySplit 3 with a top-left row of 10 gives 13.
              if (ySplit > 0) {
                ySplit += row;
              }
              if (xSplit > 0) {
                xSplit += col;
              }
            }
            else
            {
              // Split panes store positions in twips, so they are turned into points and divided
              // by the zoom. For example, 2400 twips at zoom 1.5 gives 2400/20 = 120, then 120/1.5
              // + 0.5 = 80.5, which truncates to 80. The first division is integer division.
              xSplit = (int)(xSplit / 20 / zoomScaleSheetLayoutView + 0.5D);
              ySplit = (int)(ySplit / 20 / zoomScaleSheetLayoutView + 0.5D);
            }
            this.iSheet.setCellObjectForFC(part, 0, Float.valueOf(xSplit));
            this.iSheet.setCellObjectForFC(part, 1, Float.valueOf(ySplit));
            if ((xSplit > 0) && (ySplit > 0))
            {
              processView(part, this.iSheet.getCellObject(part, 14), 14, row, paneCol);
              processView(part, this.iSheet.getCellObject(part, 15), 15, paneRow, col);
              processView(part, this.iSheet.getCellObject(part, 16), 16, paneRow, paneCol);
              if (paneState == 12) {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(12));
              } else {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(3));
              }
            }
            else if (xSplit > 0)
            {
              processView(part, this.iSheet.getCellObject(part, 14), 14, row, paneCol);
              if (paneState == 12) {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(8));
              } else {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(2));
              }
            }
            else if (ySplit > 0)
            {
              processView(part, this.iSheet.getCellObject(part, 15), 15, paneRow, col);
              if (paneState == 12) {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(4));
              } else {
                this.iSheet.setCellObjectForFC(part, 7, Integer.valueOf(1));
              }
            }
          }
          else if ("selection".equalsIgnoreCase(name))
          {
            int paneIndex = getMSPaneIndex(child.attributeValue("pane"));
            paneIndex = processPane(paneIndex, part);
            this.address = parseAddress(child.attributeValue("activeCell"));
            CellReference address2 = this.address;
            int activeCel;
            int row;
            if (address2 != null)
            {
              row = address2.startRow;
              activeCel = this.address.startCol;
            }
            else
            {
              activeCel = row = 0;
            }
            // The active cell defaults to 0,0 when it is missing or cannot be parsed.
            this.iSheet.setCellObjectForFC(paneIndex, 2, Integer.valueOf(row));
            this.iSheet.setCellObjectForFC(paneIndex, 3, Integer.valueOf(activeCel));
            
            String sq = child.attributeValue("sqref");
            BasicRange[] rn = processMultiRange(sq);
            this.iSheet.setCellObjectForFC(paneIndex, 4, rn);
          }
        }
      }
    }
    return part;
  }
  
  private void readSort(Element e)
  {
    if (e.getName().equalsIgnoreCase("sortState"))
    {
      List list = e.elements();
      if (list != null)
      {
        int len = list.size();
        for (int i = 0; i < len; i++)
        {
          Element child = (Element)list.get(i);
          if ((child != null) && (child.getName().equalsIgnoreCase("sortCondition")))
          {
            String sq = child.attributeValue("ref");
            if (sq != null)
            {
              // Only the first range of each ref is used.
              BasicRange bb = processMultiRange(sq)[0];
              child.attributeValue("ascending");
              // Descending is set by the presence of the attribute alone, whatever its value.
              boolean descend = child.attributeValue("descending") != null;
              
              Object[] sysNote = new Object[7];
              sysNote[3] = Integer.valueOf(0);
              sysNote[4] = Integer.valueOf(0);
              sysNote[5] = bb;
              // This creates a 1x3 array, and its middle entry stays 0.
              int[][] sg = (int[][])Array.newInstance(Integer.TYPE, new int[] { 1, 3 });
              sg[0][0] = 0;
              sg[0][2] = (descend ? 1 : 0);
              sysNote[6] = sg;
              
              int indexR = this.sheet.setSingleRowObject(sysNote);
              this.workBook.setDoorsUnit(this.sheet.getID(), 210, 8, new int[] { indexR });
            }
          }
        }
      }
    }
  }
  
  /**
   * Places shared string index at r,c with style xfi, where a negative xfi means no style. Cells
   * are shared across positions with the same string and style.
   */
  private void readString(int r, int c, int xfi, int index)
  {
    // sstHash maps a string index to its resolved value. A hit sends the call into the String or
    // composite branches below, which reuse cached cells.
    if (this.sstHash == null) {
      this.sstHash = new IntObjectMap();
    }
    Object obj = this.sstHash.get(index);
    Cell fc;
    if (obj == null)
    {
      obj = this.sst[index];
      if ((obj == null) && (xfi >= 0))
      {
        // An empty string entry with a style becomes one blank cell shared per style. When a cell
        // already exists at r,c, only its style changes, and that cell is not cached.
        fc = (FormattedCell)this.blankTable.get(xfi);
        if (fc == null)
        {
          fc = (Cell)this.sheet.getCell(r, c);
          if (fc == null)
          {
            fc = new FormattedCell(xfi, true);
            this.blankTable.put(xfi, fc);
          }
          else
          {
            fc.setAttrIndex(xfi);
          }
        }
        this.sheet.setCellForRead(r, c, fc);
        return;
      }
      fc = (Cell)this.sheet.getCell(r, c);
      if ((obj instanceof Object[]))
      {
        // A composite entry is resolved once, and the resolved value then replaces the raw entry
        // in sstHash for later hits.
        obj = getComPoseElement((Object[])obj);
        
        this.sstHash.put(index, obj);
        if (this.composeHash == null) {
          this.composeHash = new Hashtable();
        }
        if (xfi >= 0)
        {
          if (fc != null)
          {
            fc.setCell(obj, xfi);
          }
          else
          {
            fc = new FormattedCell(obj, xfi);
            // Shared cells are keyed by index*10000 + xfi + 1, or by index*10000 when there is no
            // style. For example, index 7 with xfi 3 gives 70004, and with no style it gives
            // 70000. The +1 keeps style 0 distinct from no style.
            this.composeHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
          }
        }
        else if (fc != null)
        {
          fc.setCellValue(obj);
        }
        else
        {
          fc = new Cell(obj);
          this.composeHash.put(Long.valueOf(index * 10000), fc);
        }
      }
      else
      {
        if (this.stringHash == null) {
          this.stringHash = new Hashtable();
        }
        this.sstHash.put(index, obj);
        if (xfi >= 0)
        {
          double d = FormulaParser2.parseNumber(obj.toString(), this.sheet, 1);
          // d == d is false only for NaN, i.e. the text is not a number
          if (d == d)
          {
            if (this.libSet == null) {
              // This is built only on the first numeric-looking string, from doors sheet 0.
              this.libSet = new EditDispatcher(this.workBook, this.iBinder.getDoorsSheet(0));
            }
            DCellAttr ca;
            if (this.libSet.getCellAttr(xfi) == null)
            {
              ca = new DCellAttr();
            }
            else
            {
              ca = (DCellAttr)this.libSet.getCellAttr(xfi).clone();
            }
            // Text that parses as a number is given a cloned style with error check 4, unless the
            // style marks it with an apostrophe. The cache key still uses the original xfi, while
            // the cell holds the new attr index.
            if (!ca.isApostrophe)
            {
              ca.hasErrorCheck = true;
              ca.errorCheck = 4;
              int attrIndex = this.libSet.getAttrIndex2(ca);
              if (fc != null)
              {
                fc.setCell(obj, attrIndex);
              }
              else
              {
                fc = new FormattedCell(obj, attrIndex);
                this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
              }
            }
            else if (fc != null)
            {
              fc.setCell(obj, xfi);
            }
            else
            {
              fc = new FormattedCell(obj, xfi);
              this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
            }
          }
          else if (fc != null)
          {
            fc.setCell(obj, xfi);
          }
          else
          {
            fc = new FormattedCell(obj, xfi);
            this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
          }
        }
        else if (fc != null)
        {
          fc.setCellValue(obj);
        }
        else
        {
          fc = new Cell(obj);
          this.stringHash.put(Long.valueOf(index * 10000), fc);
        }
      }
    }
    else if ((obj instanceof String))
    {
      if (xfi < 0)
      {
        fc = this.stringHash.get(Long.valueOf(index * 10000));
        if (fc == null)
        {
          fc = (Cell)this.sheet.getCell(r, c);
          if (fc == null)
          {
            fc = new Cell(obj);
            this.stringHash.put(Long.valueOf(index * 10000), fc);
          }
          else
          {
            fc.setCellValue(obj);
          }
        }
      }
      else
      {
        fc = this.stringHash.get(Long.valueOf(index * 10000 + xfi + 1));
        if (fc == null)
        {
          fc = (Cell)this.sheet.getCell(r, c);
          if (fc == null)
          {
            fc = new FormattedCell(obj, xfi);
            this.stringHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
          }
          else
          {
            fc.setCell(obj, xfi);
          }
        }
      }
    }
    else if (xfi < 0)
    {
      fc = this.composeHash.get(Long.valueOf(index * 10000));
      if (fc == null)
      {
        fc = (Cell)this.sheet.getCell(r, c);
        if (fc == null)
        {
          fc = new Cell(obj);
          this.composeHash.put(Long.valueOf(index * 10000), fc);
        }
        else
        {
          fc.setCellValue(obj);
        }
      }
    }
    else
    {
      fc = this.composeHash.get(Long.valueOf(index * 10000 + xfi + 1));
      if (fc == null)
      {
        fc = (Cell)this.sheet.getCell(r, c);
        if (fc == null)
        {
          fc = new FormattedCell(obj, xfi);
          this.composeHash.put(Long.valueOf(index * 10000 + xfi + 1), fc);
        }
        else
        {
          fc.setCell(obj, xfi);
        }
      }
    }
    this.sheet.setCellForRead(r, c, fc);
  }
  
  private void readStyles(Element e)
  {
    processNode(e);
  }
  
  /**
   * Reads a table part found through the sheet's relationships and stores it as a row object. It
   * returns silently when the id, relationship, target or part is missing.
   */
  private void readTablePart(Element e, Relationships rel, Vector<String[]> vector)
  {
    String id = e.attributeValue("id");
    if ((id == null) || (id.length() == 0) || (rel == null) || (!rel.hasRelationships())) {
      return;
    }
    String tabPath = rel.getTargetById(id);
    if (tabPath == null) {
      return;
    }
    // The first path segment is replaced by "xl/". For example, "../tables/table1.xml" becomes
    // "xl/tables/table1.xml". A target with no slash is prefixed whole.
    tabPath = "xl/" + tabPath.substring(tabPath.indexOf("/") + 1);
    
    Element TE = this.ooxReader.findPartElement(tabPath);
    if (TE == null) {
      return;
    }
    
    String name = TE.attributeValue("displayName");
    String ref = TE.attributeValue("ref");
    
    String temp = TE.attributeValue("totalsRowCount");
    // The totals flag is set only for exactly "1", while the header is assumed unless the value is
    // exactly "0".
    boolean total = (temp != null) && (temp.equals("1"));
    temp = TE.attributeValue("headerRowCount");
    boolean header = (temp == null) || (!temp.equals("0"));
    int tag = -1;
    String[] columns = null;
    
    List list = TE.elements();
    if (list != null)
    {
      int len = list.size();
      for (int i = 0; i < len; i++)
      {
        Element tag1 = (Element)list.get(i);
        if (tag1 != null) {
          if ("autoFilter".equalsIgnoreCase(tag1.getName()))
          {
            String rrr = tag1.attributeValue("ref");
            if ((rrr != null) && (rrr.length() > 0))
            {
              RangeBounds range = parseAddress(rrr);
              int startRow = range.startRow;
              // An end of -1 means a single cell, so the start is reused.
              int endRow = range.endRow == -1 ? startRow : range.endRow;
              int startColumn = range.startCol;
              int endColumn = range.endCol == -1 ? startColumn : range.endCol;
              int rCount = endRow - startRow + 1;
              int cCount = endColumn - startColumn + 1;
              // Slot 0 holds the whole filter ref, followed by one single-column range per column.
              // For example, "B2:D5" gives cCount 3 and rCount 4, so rr has 4 entries.
              String[] rr = new String[cCount + 1];
              rr[0] = rrr;
              for (int j = 0; j < cCount; j++)
              {
                rr[(j + 1)] = SheetUtils.toRangeAddress(startColumn + j, startRow, 1, rCount);
                vector.add(rr);
              }
            }
            // tag stays -1 when the table has no autoFilter.
            tag = readAutoFilter(tag1);
          }
          else if ("tableColumns".equalsIgnoreCase(tag1.getName()))
          {
            List cList = tag1.elements();
            if (cList != null)
            {
              // The array is sized to all children, so non-tableColumn children leave null
              // entries.
              columns = new String[cList.size()];
              int clen = cList.size();
              for (int j = 0; j < clen; j++)
              {
                Element cE = (Element)cList.get(j);
                if ((cE != null) && ("tableColumn".equalsIgnoreCase(cE.getName()))) {
                  columns[j] = cE.attributeValue("name");
                }
              }
            }
          }
        }
      }
    }
    RangeBounds range = parseAddress(ref);
    int startRow = range.startRow;
    int endRow = range.endRow == -1 ? startRow : range.endRow;
    int startColumn = range.startCol;
    int endColumn = range.endCol == -1 ? startColumn : range.endCol;
    
    // Slot 2 packs the flags as totals 2 and header 1, so both together give 3.
    Object[] table = { name, new BasicRange(startRow, startColumn, endRow, endColumn), Integer.valueOf((total ? 2 : 0) | (header ? 1 : 0)), columns, null, Integer.valueOf(tag), null, null, null, null, null, null };
    if (this.listRows == null) {
      this.listRows = new IntList();
    }
    // listRows collects the row index of every table read, across calls.
    this.listRows.add(this.iSheet.setSingleRowObject(table));
  }
}
