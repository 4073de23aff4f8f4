/*
 * Writes one chart series at a time into a RandomAccessStream. writeSeries reads the series type,
 * then calls writeFormatHeader, writeSeriesBlocks (name, value, category and bubble blocks),
 * writeSeriesData (formats for the whole series and for each point), then a gap or axis section
 * and writeDataLabels. setCell points the same writer at the next series. seriesList, indexMap,
 * maxCount and seriesWritten build up across those calls and are read back through the protected
 * getters. Attribute values of -1 or Integer.MAX_VALUE count as unset throughout, and fall back to
 * defaults from the FillWriter taken from settings.
 */
package emo.fc.chart;

import app.chart.render.AppUtil;
import app.chart.render.BorderStyles;
import app.convert.RandomAccessStream;

import com.android.java.awt.Color;
import com.android.java.awt.Paint;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonobj.IntList;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;

import java.io.File;
import java.io.IOException;

public class ChartSeriesWriter2
{
  private RandomAccessStream out;
  private DoorsSheet doc;
  private int sheetIndex;
  /**
   * Series reference used as the attribute key. A point key is built as (cellRef << 16) +
   * pointIndex, and writeAxis reads cellRef >> 16 as the series order.
   */
  private int cellRef;
  /**
   * Selects this series' four entries in recordCache (seriesIndex * 4 onward) and scales the fixed
   * references written when kind is 3.
   */
  private int seriesIndex;
  /**
   * Chooses the code path: 655360 and 851968 each get their own branches, and any other value
   * takes the plain layout.
   */
  private int chartType;
  /**
   * Only the values 2 and 3 matter here. With 3, writeSeriesBlocks writes computed references.
   * With 2, buildRangeRecord returns null when the range's book is not found.
   */
  private int kind;
  /**
   * Only counts[5] is read; it scales the kind-3 references.
   */
  private int[] counts;
  private int axisGroup;
  private ChartBiffWriter settings;
  /**
   * Set after the first group-3 series writes its per-point records, so later group-3 series skip
   * that loop. It is never reset, so it lasts for the writer's whole life.
   */
  private boolean seriesWritten;
  /**
   * Shared formatting state (lineWidth, hasFillColor, fillType, palette mapping). Most
   * default-versus-explicit choices below depend on its lineWidth and hasFillColor.
   */
  private FillWriter state;
  /**
   * Flat list of pairs: cellRef, then -1 when categories are numeric or -3 when they are text.
   * getSeriesIndexes reads these pairs.
   */
  private IntList indexMap;
  /**
   * Largest point or cell count seen across every series written so far.
   */
  private int maxCount;
  /**
   * cellRefs of series that had literal or range data written. Each cellRef is added at most once,
   * because every add is guarded by indexOf.
   */
  private IntList seriesList;
  /**
   * Prebuilt block records, four per series. When set, they replace the block building for
   * chartType 655360.
   */
  private byte[][] recordCache;
  
  /**
   * out, doc, sheetIndex, kind, counts and settings stay fixed for the writer's life. cellRef,
   * seriesIndex and chartType are replaced later through setCell.
   */
  public ChartSeriesWriter2(RandomAccessStream out, DoorsSheet doc, int sheetIndex, int cellRef, int seriesIndex, int chartType, int kind, int[] counts, ChartBiffWriter settings)
  {
    this.out = out;
    this.doc = doc;
    this.sheetIndex = sheetIndex;
    this.cellRef = cellRef;
    this.seriesIndex = seriesIndex;
    this.chartType = chartType;
    this.kind = kind;
    this.counts = counts;
    indexMap = new IntList();
    this.settings = settings;
    state = settings.getStyleWriter();
    seriesList = new IntList();
  }
  
  /**
   * Counts the series points. With a value range (flag bit 0x4), each area adds (endColumn -
   * startColumn) + (endRow - startRow) + 1. For a one-row or one-column area that equals its cell
   * count: rows 2 to 6 of one column give 0 + 4 + 1 = 5. Without a range, the count is the length
   * of the literal value array.
   */
  private int countPoints()
  {
    SeriesSource source = ChartDataUtils.getSeriesSourceAt(doc, sheetIndex, cellRef);
    int count;
    if ((SeriesRangeBuilder.getSeriesFlags(source) & 0x4) == 4)
    {
      MultiRange range = SeriesRangeBuilder.findSeriesRange(source, 16238, doc, sheetIndex);
      int length = range.getStartColumns().length;
      int[] startColumns = range.getStartColumns();
      int[] startRows = range.getStartRows();
      int[] endColumns = range.getEndColumns();
      int[] endRows = range.getEndRows();
      count = 0;
      for (int n = 0; n < length; n++)
      {
        count = count + endColumns[n] + endRows[n] - startColumns[n] - startRows[n] + 1;
      }
    }
    else
    {
      count = SeriesRangeBuilder.getSeriesValues(doc, source, 32760).length;
    }
    return count;
  }
  
  /**
   * Finds the names-table index used to resolve which book a range belongs to, or returns -1 when
   * no sheet name can be found.
   */
  private int findNamesIndex(MultiRange range)
  {
    String bookName = range.getBookName();
    String path = "";
    if (bookName != null)
    {
      // Splits the book name after its last separator, keeping the separator in the path. For
      // example, "/a/b/book.xls" gives path "/a/b/" and bookName "book.xls".
      int separator = bookName.lastIndexOf(File.separator);
      SpreadsheetBook book = doc.getParent().getSpreadsheetBook();
      if (separator >= 0)
      {
        separator++;
        path = bookName.substring(0, separator);
        bookName = bookName.substring(separator);
      }
      String sheetName;
      // With flag bit 16 the range carries its own sheet name. Otherwise the name is looked up by
      // sheet ID, and range.sheetName is the fallback when that lookup returns null.
      if (BitFlags.isBitSet(range.getFlag(), 16)) {
        sheetName = range.sheetName;
      } else {
        sheetName = book.getSheetName(range.getSheetID());
      }
      if (sheetName == null) {
        sheetName = range.sheetName;
      }
      if ((path != null) && (bookName != null) && (sheetName != null)) {
        return book.getNamesIndex(path, bookName, sheetName, sheetName);
      }
    }
    else
    {
      // A range without a book name is looked up with an empty path and book, so only the sheet
      // name identifies it.
      String sheetName = range.sheetName;
      if (sheetName != null) {
        return doc.getParent().getSpreadsheetBook().getNamesIndex("", "", sheetName, sheetName);
      }
    }
    return -1;
  }
  
  /**
   * Returns true when the series fill matches what its type would draw by default, so
   * writeSeriesData can skip an explicit fill. This only applies when lineWidth is not 1 and there
   * is no theme fill color; otherwise it returns false. An unset attribute counts as default.
   */
  private boolean needsBorderFlag(int type, int attr)
  {
    if ((state.lineWidth != 1) && (!state.hasFillColor))
    {
      int group = type >> 16;
      boolean unset = (attr == -1) || (attr == Integer.MAX_VALUE);
      // Group 9, or an unset attribute, skips the fill-type check and returns unset. That is true
      // for an unset attribute and false for group 9 with a set one.
      if ((!unset) && (group != 9))
      {
        int fillType = ChartAttrUtil.readIntAttrChecked(doc, 268435479, attr, -210);
        if (fillType == 0) {
          // Fill type 0 is the default for groups 0, 1, 3, 5, 6 and 8 and for type 458754. Fill
          // type 1 is the default for groups 2 and 4 and types 458752/458753. Any other fill type
          // returns false, since unset is false on this path.
          return (group == 0) || (group == 1) || (group == 3) || (group == 5) || (group == 6) || (type == 458754) || (group == 8);
        }
        if (fillType != 1) {
          return unset;
        }
        return (group == 2) || (group == 4) || (type == 458753) || (type == 458752);
      }
      return unset;
    }
    return false;
  }
  
  /**
   * Same pattern as needsBorderFlag, but for the line attribute. It also stores the axis choice in
   * axisGroup as a side effect.
   */
  private boolean needsFillFlag(int type, int attr)
  {
    if ((state.lineWidth != 1) && (!state.hasFillColor))
    {
      int group = type >> 16;
      // For group 4, if any color pair from the same axis belongs to another group-4 type, the
      // line is treated as non-default. This keeps series of mixed group-4 types explicitly
      // styled.
      if (group == 4)
      {
        IntList list = new IntList();
        int axis;
        // Attribute -180 equal to 1 selects axis 0; every other value, unset included, selects
        // axis 1.
        if (ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -180) == 1) {
          axis = 0;
        } else {
          axis = 1;
        }
        axisGroup = axis;
        state.buildColorPairs(list, axis);
        if (list.size() > 0)
        {
          int size = list.size();
          for (int n = 0; n < size; n += 2) {
            if ((list.get(n + 1) >> 16 == group) && (group == 4) && (list.get(n + 1) != type)) {
              return false;
            }
          }
        }
      }
      boolean unset = (attr == -1) || (attr == Integer.MAX_VALUE);
      if ((!unset) && (group != 9))
      {
        int lineType = ChartAttrUtil.readIntAttrChecked(doc, 268435487, attr, -155);
        // Line type 0 is the default for every type except 262144. Line type 1 is the default only
        // for 262144. Any other line type gives false.
        return lineType == 0 ? type != 262144 : (lineType == 1) && (type == 262144);
      }
      return unset;
    }
    return false;
  }
  
  /**
   * Returns true when the area or marker attribute matches what the type draws by default. This
   * feeds the all-defaults test in writeSeriesData. With lineWidth 1 it always returns false.
   */
  private boolean needsLineFlag(int type, int attr)
  {
    if (state.lineWidth == 1) {
      return false;
    }
    int group = type >> 16;
    short subType = BitFlags.bits(0, 16, type);
    // Groups 2 and 4 give up their default status when a color pair on the same axis has the same
    // group but a different type. This mirrors the group-4 check in needsFillFlag.
    if ((group == 2) || (group == 4))
    {
      IntList list = new IntList();
      int axis;
      if (ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -180) == 1) {
        axis = 0;
      } else {
        axis = 1;
      }
      axisGroup = axis;
      state.buildColorPairs(list, axis);
      if (list.size() > 0)
      {
        int size = list.size();
        for (int n = 0; n < size; n += 2) {
          if ((list.get(n + 1) >> 16 == group) && ((group == 2) || (group == 4)) && (list.get(n + 1) != type)) {
            return false;
          }
        }
      }
    }
    boolean unset = (attr == -1) || (attr == Integer.MAX_VALUE);
    if ((!unset) && (group != 9))
    {
      int areaType = ChartAttrUtil.readIntAttrChecked(doc, 268435490, attr, -163);
      if (areaType == 0) {
        // Area type 0 is the default for group 2 with subType above 2, for group 4 except subTypes
        // 2 and 4, and for type 458753. Area type 1 covers the remaining groups and subtypes
        // listed in the next return.
        return ((group == 2) && (subType > 2)) || ((group == 4) && (subType != 2) && (subType != 4)) || (type == 458753);
      }
      return (areaType == 1) && (((group != 2) && (group != 4) && (group != 7) && (group != 9)) || ((group == 2) && (subType < 3)) || (type == 262146) || (type == 262148) || ((group == 7) && (subType != 1)));
    }
    return unset;
  }
  
  /**
   * Turns a range into a length-prefixed byte formula. Each single cell becomes a 7-byte token
   * (58, or 60 when flag bits 0x60000 are set). Each area becomes an 11-byte token (59 or 61).
   * Returns {0, 0} when there are no areas, the arrays are null or an exception occurs. Returns
   * null only when the book is unknown and kind is 2. When countPos is not -1, it also patches a
   * count at countPos.
   */
  private byte[] buildRangeRecord(MultiRange range, int countPos, int minCount)
  {
    try
    {
      range.getSheetID();
      int[] startRows = range.getStartRows();
      int[] endRows = range.getEndRows();
      int[] startColumns = range.getStartColumns();
      int[] endColumns = range.getEndColumns();
      int flag = range.getFlag();
      // Flag bit 0x10000 marks the series as having written data, even before any token is built.
      if (((flag & 0x10000) != 0) && 
        (seriesList.indexOf(cellRef) == -1)) {
        seriesList.add(cellRef);
      }
      if ((startRows != null) && (startColumns != null) && (endColumns != null) && (endRows != null))
      {
        int length = startRows.length;
        if (length == 0) {
          return new byte[] { 0, 0 };
        }
        IntList tokens = new IntList();
        int size = 0;
        int cellCount = 0;
        for (int n = 0; n < length; n++)
        {
          int firstRow = startRows[n];
          int lastRow = endRows[n];
          int firstColumn = startColumns[n];
          int lastColumn = endColumns[n];
          if ((firstRow == lastRow) && (firstColumn == lastColumn))
          {
            // The row and column values are pushed into tokens in the same order they are later
            // written as little-endian 16-bit words.
            if ((flag & 0x60000) != 0) {
              tokens.add(60);
            } else {
              tokens.add(58);
            }
            tokens.add(firstRow);
            tokens.add(firstColumn);
            size += 7;
            cellCount++;
          }
          else
          {
            if ((flag & 0x60000) != 0) {
              tokens.add(61);
            } else {
              tokens.add(59);
            }
            tokens.add(firstRow);
            tokens.add(lastRow);
            tokens.add(firstColumn);
            tokens.add(lastColumn);
            size += 11;
            // Counts the area's cells as rows times columns. For example, rows 1 to 3 by columns 0
            // to 1 gives 3 * 2 = 6.
            cellCount += (lastRow - firstRow + 1) * (lastColumn - firstColumn + 1);
          }
        }
        byte[] record;
        int pos;
        // A single area needs only the 2-byte formula length in front of its token.
        if (length == 1)
        {
          record = new byte[size + 2];
          record[0] = ((byte)size);
          record[1] = ((byte)(size >>> 8));
          pos = 2;
        }
        else
        {
          // several areas are joined by union tokens inside a list token
          int total = size + (length + 5);
          record = new byte[total];
          int formulaSize = total - 2;
          record[0] = ((byte)formulaSize);
          record[1] = ((byte)(formulaSize >>> 8));
          record[2] = 41;
          int listSize = total - 6;
          record[3] = ((byte)listSize);
          record[4] = ((byte)(listSize >>> 8));
          pos = 5;
        }
        // The book index is written into every token, so it must be resolved before any token
        // bytes are emitted.
        int bookIndex = state.shapeStyle.bookTable.findBookIndex(findNamesIndex(range), ((Worksheet)doc.getMainSheet()).getBook());
        if (bookIndex == -1 && kind == 2) {
          // a chart's own workbook (kind 2) holds no sheet of its cells: the series is written by its values
          return null;
        }
        int n = 0;
        int written = 0;
        while (n < tokens.size())
        {
          int token = tokens.get(n);
          record[(pos++)] = ((byte)token);
          record[(pos++)] = ((byte)bookIndex);
          record[(pos++)] = ((byte)(bookIndex >>> 8));
          record[(pos++)] = ((byte)tokens.get(n + 1));
          record[(pos++)] = ((byte)(tokens.get(n + 1) >>> 8));
          record[(pos++)] = ((byte)tokens.get(n + 2));
          record[(pos++)] = ((byte)(tokens.get(n + 2) >>> 8));
          if ((token == 58) || (token == 60))
          {
            n += 3;
          }
          else if ((token == 59) || (token == 61))
          {
            record[(pos++)] = ((byte)tokens.get(n + 3));
            record[(pos++)] = ((byte)(tokens.get(n + 3) >>> 8));
            record[(pos++)] = ((byte)tokens.get(n + 4));
            record[(pos++)] = ((byte)(tokens.get(n + 4) >>> 8));
            n += 5;
          }
          // A union byte follows every token except the first, so it sits between operands.
          if (written > 0) {
            record[(pos++)] = 16;
          }
          written++;
        }
        if (length > 1) {
          record[pos] = 21;
        }
        // countPos -1 means the caller wants no count. The name block passes -1; the value,
        // category and bubble blocks pass header offsets.
        if (countPos != -1)
        {
          if ((BitFlags.bits(16, 3, flag) != 0) && 
            (seriesList.indexOf(cellRef) == -1)) {
            seriesList.add(cellRef);
          }
          // The patched count is the larger of the range's cell count and the caller's literal
          // count, capped at 32000. For example, cellCount 40000 with minCount 10 writes 32000.
          // maxCount still takes the uncapped cellCount.
          if (cellCount > minCount) {
            minCount = cellCount;
          }
          out.writeWords(countPos, minCount > 32000 ? 32000 : minCount);
          maxCount = (maxCount > cellCount ? maxCount : cellCount);
        }
        return record;
      }
      return new byte[] { 0, 0 };
    }
    catch (Exception e)
    {
      FcShapeLayout.logException(e);
      return new byte[] { 0, 0 };
    }
  }
  
  /**
   * Writes the format records for the whole series (pointIndex 65535) or for one point. chartType
   * 655360 with pointIndex 65535 takes the full series path. chartType 851968 with pointIndex
   * 65535 writes a fixed sequence. Everything else takes the per-point path. formats is read only
   * on the 655360 series path, so point calls may pass null.
   */
  private void writeSeriesData(int pointIndex, IntList formats, int type)
    throws IOException
  {
    out.skipTo(4102);
    out.skipTo(8);
    out.skipTo(pointIndex);
    out.skipTo(seriesIndex);
    int group = type >> 16;
    short subType = BitFlags.bits(0, 16, type);
    if ((pointIndex == 65535) && (chartType == 655360))
    {
      // formats holds pairs keyed by -cellRef - 1 (cellRef 2 gives key -3), followed by that
      // series' format value.
      int format = formats.get(formats.indexOf(-cellRef - 1) + 1);
      out.skipTo(cellRef);
      out.truncate(2);
      state.writeEndMarker(out, true);
      out.skipTo(4191);
      out.skipTo(2);
      // Groups 10, 11 and 12 write a group-specific value here. Groups 11 and 12 also depend on
      // whether subType is 2 or 5 (513/257 versus 512/256).
      if ((group != 10) && (group != 11) && (group != 12))
      {
        out.truncate(2);
      }
      else if (group == 10)
      {
        out.skipTo(1);
      }
      else if (group == 11)
      {
        out.skipTo((subType == 2) || (subType == 5) ? 513 : 257);
      }
      else
      {
        out.skipTo((subType == 2) || (subType == 5) ? 512 : 256);
      }
      int lineAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, chartType, cellRef, 72);
      boolean defaultLine = needsFillFlag(type, lineAttr);
      int fillAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, chartType, cellRef, 66);
      boolean defaultFill = needsBorderFlag(type, fillAttr);
      int shadow = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, chartType, cellRef, -182) == 1 ? 1 : 0;
      int smoothAttr = ChartAttrUtil.readIntOthers(doc, sheetIndex, chartType, cellRef, 16397);
      // When the smoothing attribute is unset, types 262147 and 262148 are smooth by default.
      // Otherwise only the value 1 turns smoothing on.
      int smooth = (smoothAttr == -1 ? (type == 262147) || (type == 262148) : smoothAttr == 1) ? 1 : 0;
      boolean defaultArea = needsLineFlag(type, ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, 30));
      int sliceOffset;
      int defaultOffset;
      // Pie-like groups 3 and 6 read the chart-level slice offset, using attribute 16424 or 16425
      // depending on the -180 axis flag.
      if ((group == 3) || (group == 6))
      {
        int offsetAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -180) == 1 ? 16424 : 16425;
        sliceOffset = ChartAttrUtil.readIntSimple(doc, sheetIndex, 196608, offsetAttr);
        if ((sliceOffset != -1) && (sliceOffset != Integer.MAX_VALUE))
        {
          boolean isDefault;
          if (type == 393216) {
            // For type 393216, whether the offset counts as default depends on the chart's main
            // type. It compares against 25 when that type is 393217, and against 0 otherwise.
            isDefault = ChartAttrUtil.readIntSimple(doc, sheetIndex, 196608, 16209) == 393217 ? sliceOffset == 25 : sliceOffset == 0;
          } else {
            isDefault = sliceOffset == 25;
          }
          defaultOffset = isDefault ? 1 : 0;
        }
        else
        {
          // With no stored offset, the default is 25 for group 3 subtypes 3 and 4. For group 6
          // subtype 1 it is 10 or 25 depending on patternType. Everything else uses 0. An unset
          // offset always counts as default.
          if ((group == 3) && ((subType == 3) || (subType == 4))) {
            sliceOffset = 25;
          } else if ((group == 6) && (subType == 1)) {
            sliceOffset = state.patternType >= 0 ? 10 : 25;
          } else {
            sliceOffset = 0;
          }
          defaultOffset = 1;
        }
      }
      else
      {
        sliceOffset = 0;
        defaultOffset = 1;
      }
      // nothing differs from the defaults, so only the markers are written
      if ((defaultLine) && (defaultFill) && (defaultArea) && (shadow == 0) && (defaultOffset != 0) && (!(((group == 2) && (smooth != 0)) || ((group == 4) && (smooth == 0)))) && ((format == -1) || (format == Integer.MAX_VALUE) || ((format & 0x3F) == 0)))
      {
        state.writeEndMarker(out, false);
        return;
      }
      // The order matters: line or marker style, then fill colors, then slice offset, then
      // optional flags, area style and marker.
      writeMarkerStyle(pointIndex, type, lineAttr);
      writeSeriesColors(pointIndex, type, defaultFill, fillAttr);
      out.skipTo(4107);
      out.skipTo(2);
      out.skipTo(sliceOffset);
      // The flag value combines shadow (4), smoothing (1) and group 8 subType 1 (2). For example,
      // a shadowed smooth series writes 5. Group 4 with subType above 0 writes the record even
      // when all the flags are zero.
      if ((shadow != 0) || ((group == 4) && (subType > 0)) || (smooth != 0) || ((group == 8) && (subType == 1)))
      {
        out.skipTo(4189);
        out.skipTo(2);
        int flags = shadow != 0 ? 4 : 0;
        if (smooth != 0) {
          flags |= 1;
        }
        if ((group == 8) && (subType == 1)) {
          flags |= 2;
        }
        out.skipTo(flags);
      }
      writeAxisInfo(pointIndex, type);
      writeMarker(format, group, subType);
    }
    else
    {
      // Series of chartType 851968 get a fixed sequence of records. Only the line record varies:
      // theme color, default when lineAttr is -1, or an explicit line spec.
      if ((pointIndex == 65535) && (chartType == 851968))
      {
        out.skipTo(cellRef & 0xFF);
        out.truncate(2);
        state.writeEndMarker(out, true);
        out.skipTo(4191);
        out.skipTo(2);
        out.truncate(2);
        int lineAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, chartType, cellRef, 76);
        int lineType = ChartAttrUtil.readIntAttrChecked(doc, 268435487, lineAttr, -155);
        if ((state.hasFillColor) && ((lineType == -1) || (lineType == 0)))
        {
          int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
          Color color = AppUtil.getSeriesColor(cellRef, last, state.opacity, state.lineWidth, state.patternType);
          int fillIndex = BorderStyles.getFillColorIndex(state.fillType);
          Color tinted = BorderStyles.getTintedColor(state.fillType, color);
          int alpha = BorderStyles.getBorderWidth(state.fillType);
          out.write(state.buildSolidFill(fillIndex, tinted, alpha));
        }
        else if (lineAttr == -1)
        {
          out.skipTo(4103);
          out.skipTo(12);
          out.truncate(6);
          out.skipTo(1);
          out.skipTo(1);
          out.skipTo(77);
        }
        else
        {
          byte[] record = state.buildLineSpec(lineAttr, 0, -1, 1);
          out.write(record);
        }
        out.skipTo(4106);
        out.skipTo(16);
        out.truncate(10);
        out.skipTo(1);
        out.skipTo(77);
        out.skipTo(77);
        out.skipTo(4107);
        out.skipTo(2);
        out.truncate(2);
        out.skipTo(4105);
        out.skipTo(20);
        out.truncate(8);
        out.skipTo(2);
        out.skipTo(1);
        out.skipTo(77);
        out.skipTo(77);
        out.skipTo(60);
        out.skipTo(0);
        state.writeEndMarker(out, false);
        return;
      }
      out.skipTo(cellRef);
      out.truncate(2);
      state.writeEndMarker(out, true);
      out.skipTo(4191);
      out.skipTo(2);
      out.truncate(2);
      // Point key: series in the high 16 bits, point in the low bits. For example, cellRef 1,
      // point 3 gives 65539.
      int pointRef = (cellRef << 16) + pointIndex;
      int pointLine = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, pointRef, 74);
      // A point without its own line or fill attribute inherits the series attribute. pointRef >>
      // 16 recovers cellRef for that lookup.
      int lineAttr = pointLine == -1 ? ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, pointRef >> 16, 72) : pointLine;
      int pointFill = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, pointRef, 68);
      int fillAttr = pointFill == -1 ? ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, pointRef >> 16, 66) : pointFill;
      writeMarkerStyle(pointIndex, type, lineAttr);
      writeSeriesColors(pointIndex, type, false, fillAttr);
      out.skipTo(4107);
      out.skipTo(2);
      if ((group != 3) && (group != 6))
      {
        out.truncate(2);
      }
      else
      {
        // A point's own slice offset wins. A negative value falls back to the chart-level offset,
        // and an unset chart value falls back to the per-type defaults used on the series path.
        int sliceOffset = ChartAttrUtil.readIntOthers(doc, sheetIndex, 327680, pointRef, 16426);
        if (sliceOffset < 0)
        {
          int offsetAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -180) == 1 ? 16424 : 16425;
          sliceOffset = ChartAttrUtil.readIntSimple(doc, sheetIndex, 196608, offsetAttr);
        }
        if ((sliceOffset == -1) || (sliceOffset == Integer.MAX_VALUE))
        {
          if ((group == 3) && ((subType == 3) || (subType == 4))) {
            sliceOffset = 25;
          } else if ((group == 6) && (subType == 1)) {
            sliceOffset = state.patternType < 0 ? 25 : 10;
          } else {
            sliceOffset = 0;
          }
        }
        // Any offset still negative after the fallbacks is written as 25.
        if (sliceOffset >= 0) {
          out.skipTo(sliceOffset);
        } else {
          out.skipTo(25);
        }
      }
      // A point shadow flag of 1 adds the flags record with value 4 only.
      if (ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, pointRef, -178) == 1)
      {
        out.skipTo(4189);
        out.skipTo(2);
        out.skipTo(4);
      }
      writeAxisInfo(pointIndex, type);
    }
    state.writeEndMarker(out, false);
  }
  
  /**
   * Writes the data-label records. The series label comes first, when labels are shown for all or
   * the series appears among the legend items. For pie-like groups, per-point labels follow. A
   * single CellStyleWriter is created on first need and reused for every label.
   */
  private void writeDataLabels()
    throws IOException
  {
    int[] legendItems = ChartDataUtils.getLegendItemIndices(doc, sheetIndex);
    int showAll;
    int ref;
    // chartType 655360 shows all labels when attribute -181 is 0. 851968 shows them when bit 0 of
    // -172 is clear, and looks them up at cellRef + 65536. Other chart types use ref -1 and no
    // show-all.
    if (chartType == 655360)
    {
      showAll = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -181) == 0 ? 1 : 0;
      ref = cellRef;
    }
    else if (chartType == 851968)
    {
      showAll = (ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 851968, cellRef, -172) & 0x1) != 1 ? 1 : 0;
      ref = cellRef + 65536;
    }
    else
    {
      ref = -1;
      showAll = 0;
    }
    int count = legendItems == null ? 0 : legendItems.length;
    IntList items = new IntList(count);
    CellStyleWriter writer;
    if ((count != 0) || (showAll != 0))
    {
      int found = -1;
      // items is filled in reverse order of legendItems. found ends at the lowest index whose
      // entry equals ref.
      for (int n = count - 1; n >= 0; n--)
      {
        items.add(legendItems[n]);
        if (ref == legendItems[n]) {
          found = n;
        }
      }
      if ((showAll != 0) || (found != -1))
      {
        out.skipTo(4163);
        out.skipTo(4);
        out.skipTo(65535);
        out.skipTo(showAll != 0 ? 1 : 2);
        state.writeEndMarker(out, true);
        // The deleted flag passed to writeCell is 1 for any nonzero value of attribute -183.
        int deleted = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 524288, ref, -183) == 0 ? 0 : 1;
        writer = new CellStyleWriter(out, doc, sheetIndex, settings);
        writer.writeCell(6, ref, deleted);
        state.writeEndMarker(out, false);
      }
      else
      {
        writer = null;
      }
    }
    else
    {
      writer = null;
    }
    int typeAttr = ChartAttrUtil.readIntOthers(doc, sheetIndex, chartType, cellRef, 16243);
    // The series type falls back to the chart's main type, as in writeSeries, so the group here
    // matches the one used for the format records.
    int group = (typeAttr == -1 ? ChartAttrUtil.readIntSimple(doc, sheetIndex, 196608, 16209) : typeAttr) >> 16;
    if ((group == 3) || (group == 6))
    {
      int[] points = ChartDataUtils.getSeriesIndicesOfGroup(doc, sheetIndex, cellRef);
      int pointCount = points == null ? 0 : points.length;
      for (int n = 0; n < pointCount; n++)
      {
        if (ChartAttrUtil.readIntAttrNoStore(doc, sheetIndex, 327680, points[n], -459, true) == 0)
        {
          out.skipTo(4163);
          out.skipTo(4);
          out.skipTo(points[n] & 0xFFFF);
          out.skipTo(1);
          // A point already written here is removed from items, so the later loop over items does
          // not write its label a second time.
          if (items.indexOf(points[n]) != -1)
          {
            items.removeValue(points[n]);
            state.writeEndMarker(out, true);
            int deleted = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 524288, points[n], -183) == 0 ? 0 : 1;
            if (writer == null) {
              writer = new CellStyleWriter(out, doc, sheetIndex, settings);
            }
            writer.writeCell(6, points[n], deleted);
            state.writeEndMarker(out, false);
          }
        }
      }
      int size = items.size();
      for (int n = 0; n < size; n++)
      {
        int item = items.get(n);
        // Remaining legend items belong to this series when their high 16 bits equal cellRef.
        // These are written with the value 2 instead of 1.
        if (item >> 16 == cellRef)
        {
          out.skipTo(4163);
          out.skipTo(4);
          out.skipTo(item);
          out.skipTo(2);
          state.writeEndMarker(out, true);
          int deleted = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 524288, item, -183) == 0 ? 0 : 1;
          if (writer == null) {
            writer = new CellStyleWriter(out, doc, sheetIndex, settings);
          }
          writer.writeCell(6, item, deleted);
          state.writeEndMarker(out, false);
        }
      }
    }
  }
  
  /**
   * Writes the four blocks in a fixed order: 0 name, 1 values, 2 categories, 3 bubbles. Counts are
   * patched back into the header at headerPos (categories), headerPos + 2 (values), headerPos + 6
   * (bubbles) and headerPos - 4 (category kind). Any chartType other than 655360 gets four empty
   * blocks, with a title only when bit 3 of -172 is clear.
   */
  private void writeSeriesBlocks(int headerPos)
    throws IOException
  {
    if (chartType != 655360)
    {
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(0);
      out.writeByte(1);
      out.truncate(6);
      if (!BitFlags.isBitSet(ChartAttrUtil.readIntAttrStored(doc, sheetIndex, chartType, cellRef, -172), 3)) {
        writeTitle(ChartAttrUtil.readStringAttrNoStore(doc, sheetIndex, chartType, cellRef, 128));
      }
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(1);
      out.writeByte(1);
      out.truncate(6);
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(2);
      out.writeByte(1);
      out.truncate(6);
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(3);
      out.writeByte(1);
      out.truncate(6);
      return;
    }
    // Cached records are read at seriesIndex * 4 to seriesIndex * 4 + 3. For example, seriesIndex
    // 2 reads entries 8 to 11. The cache must hold at least that many entries.
    if (recordCache != null)
    {
      out.write(recordCache[(seriesIndex * 4)]);
      out.write(recordCache[(seriesIndex * 4 + 1)]);
      out.write(recordCache[(seriesIndex * 4 + 2)]);
      out.write(recordCache[(seriesIndex * 4 + 3)]);
      return;
    }
    SeriesSource source = ChartDataUtils.getSeriesSourceAt(doc, sheetIndex, cellRef);
    // Kind 3 writes computed references instead of ranges. For example, with counts[5] equal to 2,
    // series 1 uses 3 for name and values and 4 for bubbles.
    if (kind == 3)
    {
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(0);
      out.writeByte(1);
      out.writeByte(2);
      out.truncate(3);
      out.skipTo(seriesIndex * counts[5] + 1);
      writeTitle(SeriesRangeBuilder.getCellString(doc, source));
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(1);
      out.writeByte(1);
      out.writeByte(2);
      out.truncate(3);
      out.skipTo(seriesIndex * counts[5] + 1);
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(2);
      out.writeByte(1);
      out.writeByte(2);
      out.truncate(3);
      out.skipTo(0);
      out.skipTo(4177);
      out.skipTo(8);
      out.writeByte(3);
      out.writeByte(1);
      out.writeByte(2);
      out.truncate(3);
      out.skipTo(counts[5] == 2 ? seriesIndex * 2 + 2 : 0);
      return;
    }
    int flags = SeriesRangeBuilder.getSeriesFlags(source);
    int nameType;
    String name;
    byte[] record;
    if ((flags & 0x1) == 1)
    {
      // With a name range, block type 2 means a formula follows. When the range gives no record,
      // the name is written as literal text with type 1.
      MultiRange range = SeriesRangeBuilder.findSeriesRange(source, 16236, doc, sheetIndex);
      record = buildRangeRecord(range, -1, 0);
      if (record != null) {
        nameType = 2;
      } else {
        nameType = 0;
      }
      name = BitFlags.isBitSet(range.getFlag(), 16) ? SeriesRangeBuilder.getCellString(doc, source) : null;
    }
    else
    {
      nameType = 0;
      name = null;
      record = null;
    }
    if (nameType != 2)
    {
      name = (flags & 1) == 1 ? ChartSeriesData.getSeriesName(doc, sheetIndex, cellRef) : SeriesRangeBuilder.getCellString(doc, source);
      nameType = 1;
    }
    out.skipTo(4177);
    if (record != null)
    {
      // A block carrying a formula records its size as record.length + 6, then writes the formula
      // bytes after its fixed fields.
      out.skipTo(record.length + 6);
      out.writeByte(0);
      out.writeByte(nameType);
      out.truncate(4);
      out.write(record);
      // record is cleared after each block so the next block, if it has no range, writes the short
      // form without formula bytes.
      record = null;
    }
    else
    {
      out.skipTo(8);
      out.writeByte(0);
      out.writeByte(nameType);
      out.truncate(6);
    }
    writeTitle(name);
    double[] values = SeriesRangeBuilder.getSeriesValues(doc, source, 32760);
    int valueType;
    // The value range record is built only when flag bit 0x4 is set. Its cell count is patched at
    // headerPos + 2, and at least the literal value count is recorded.
    if (((flags & 0x4) == 4) && ((record = buildRangeRecord(SeriesRangeBuilder.findSeriesRange(source, 16238, doc, sheetIndex), headerPos + 2, values == null ? 0 : values.length)) != null)) {
      valueType = 2;
    } else {
      valueType = 0;
    }
    if (valueType != 2) {
      // Literal values are fetched from the series data when the source has none. They count as
      // data: the series joins seriesList and its value count is patched into the header.
      if (values == null && (flags & 0x4) == 4) {
        values = ChartSeriesData.getSeriesValues(doc, sheetIndex, cellRef, ChartSeriesData.getMaxPointCount(doc, sheetIndex, false));
      }
      if (values != null)
      {
        if (seriesList.indexOf(cellRef) == -1) {
          seriesList.add(cellRef);
        }
        maxCount = (maxCount <= values.length ? values.length : maxCount);
        out.writeWords(headerPos + 2, values.length);
        valueType = 1;
      }
      else
      {
        valueType = 0;
      }
    }
    out.skipTo(4177);
    if (record != null)
    {
      out.skipTo(record.length + 6);
      out.writeByte(1);
      out.writeByte(valueType);
      out.truncate(4);
      out.write(record);
      record = null;
    }
    else
    {
      out.skipTo(8);
      out.writeByte(1);
      out.writeByte(valueType);
      out.truncate(6);
    }
    String[] categories = SeriesRangeBuilder.getCellStrings(doc, source);
    boolean fromNames;
    int categoryType;
    int numeric;
    if ((flags & 0x2) == 2)
    {
      MultiRange range = SeriesRangeBuilder.findSeriesRange(source, 16237, doc, sheetIndex);
      record = buildRangeRecord(range, headerPos, categories == null ? 0 : categories.length);
      fromNames = BitFlags.isBitSet(range.getFlag(), 16);
      // A category range is written as a formula unless it came from names (flag bit 16) and
      // literal categories exist.
      if ((record != null) && ((!fromNames) || (categories == null))) {
        categoryType = 2;
      } else {
        categoryType = 0;
      }
      numeric = 0;
    }
    else
    {
      fromNames = false;
      categoryType = 0;
      numeric = 1;
    }
    if (categoryType != 2) {
      if (categories == null && (flags & 0x2) == 2) {
        categories = ChartSeriesData.getCategoryStrings(doc, sheetIndex, cellRef, ChartSeriesData.getMaxPointCount(doc, sheetIndex, false), null);
      }
      if (categories != null)
      {
        if (seriesList.indexOf(cellRef) == -1) {
          seriesList.add(cellRef);
        }
        // Categories count as numeric only if every entry parses as a double. An empty array
        // counts as numeric. With a category range, numeric stays 1 only when it came from names.
        // Without one, numeric equals the parse result.
        int parsed = 0;
        try
        {
          for (int n = categories.length - 1; n >= 0; n--) {
            Double.parseDouble(categories[n]);
          }
          parsed = 1;
        }
        catch (Exception e)
        {
          // a category that is not a number keeps the text type
        }
        numeric = (fromNames) && (parsed != 0) ? 1 : parsed & numeric;
        out.writeWords(headerPos, categories.length);
        categoryType = 1;
      }
      else
      {
        // without categories the count follows the value count
        int mark = out.getMark();
        // Reads back the value count already patched at headerPos + 2 and copies it to headerPos,
        // then restores the write position. This relies on the value block being written first.
        out.seek(headerPos + 2);
        int valueCount = out.readVarInt();
        out.writeWords(headerPos, valueCount);
        out.seek(mark);
        categoryType = 0;
      }
    }
    out.skipTo(4177);
    if (record != null)
    {
      out.skipTo(record.length + 6);
      out.writeByte(2);
      out.writeByte(categoryType);
      out.truncate(4);
      out.write(record);
      record = null;
    }
    else
    {
      out.skipTo(8);
      out.writeByte(2);
      out.writeByte(categoryType);
      out.truncate(6);
    }
    // Records the category kind for this series. 1 is written and -1 mapped for numeric
    // categories; 3 and -3 for text.
    indexMap.add(cellRef);
    if (numeric != 0)
    {
      out.writeWords(headerPos - 4, 1);
      indexMap.add(-1);
    }
    else
    {
      out.writeWords(headerPos - 4, 3);
      indexMap.add(-3);
    }
    double[] bubbles = SeriesRangeBuilder.getSeriesValues(doc, source, 32761);
    int bubbleType;
    if ((flags & 0x8) == 8)
    {
      // Bubble sizes follow the same rule: a range formula when flag bit 0x8 yields a record,
      // otherwise literal sizes with their count patched at headerPos + 6.
      record = buildRangeRecord(SeriesRangeBuilder.findSeriesRange(source, 16239, doc, sheetIndex), headerPos + 6, bubbles == null ? 0 : bubbles.length);
      if (record != null) {
        bubbleType = 2;
      } else {
        bubbleType = 0;
      }
    }
    else
    {
      bubbleType = 0;
    }
    if (bubbleType != 2) {
      if (bubbles != null)
      {
        if (seriesList.indexOf(cellRef) == -1) {
          seriesList.add(cellRef);
        }
        out.writeWords(headerPos + 6, bubbles.length);
        bubbleType = 1;
      }
      else
      {
        bubbleType = 0;
      }
    }
    out.skipTo(4177);
    if (record != null)
    {
      out.skipTo(record.length + 6);
      out.writeByte(3);
      out.writeByte(bubbleType);
      out.truncate(4);
      out.write(record);
    }
    else
    {
      out.skipTo(8);
      out.writeByte(3);
      out.writeByte(bubbleType);
      out.truncate(6);
    }
  }
  
  /**
   * Writes the marker or label style record, or nothing. An unset format (-1) is treated as 0.
   * Outside pie groups, or when bit 0x8 is clear, the style is 1 with bit 0x4 and 16 without.
   * Nothing is written when the low three bits equal 1 or the low five bits are zero. Pie groups
   * with bit 0x8 use 22 when the low three bits are all set, else 2.
   */
  private void writeMarker(int format, int group, int subType)
    throws IOException
  {
    if (format == -1) {
      format = 0;
    }
    int style;
    if (((group != 3) && (group != 6)) || ((format & 0x8) != 8))
    {
      style = (format & 0x4) == 4 ? 1 : 16;
      if (((format & 0x7) == 1) || ((format & 0x1F) == 0)) {
        return;
      }
    }
    else
    {
      style = (format & 0x7) == 7 ? 22 : 2;
    }
    // Group 9 subtypes 2 and 3 force style 0, whatever the format chose.
    if ((group == 9) && ((subType == 2) || (subType == 3))) {
      style = 0;
    }
    out.skipBytes(135180);
    out.skipTo(style);
  }
  
  /**
   * Writes the fill record for a whole series or one point. A theme fill color with an auto or
   * solid fill type becomes a painted fill. Unset attributes get a palette color record. Explicit
   * fills use the fill descriptor, followed by shape data only when colorIsPattern is set.
   */
  private void writeSeriesColors(int pointIndex, int type, boolean defaultFill, int fillAttr)
    throws IOException
  {
    int group = type >> 16;
    if ((pointIndex == 65535) && (chartType == 655360))
    {
      int fillType = ChartAttrUtil.readIntAttrChecked(doc, 268435479, fillAttr, -210);
      if ((state.hasFillColor) && ((fillType == -1) || (fillType == 0)))
      {
        int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
        Color color = AppUtil.getSeriesColor(cellRef, last, state.opacity, state.lineWidth, state.patternType);
        Object[] extra = new Object[3];
        Paint paint = BorderStyles.createFillPaint(state.fillType, color, null, state.accentColor, group == 1, extra);
        state.writeFill(out, paint, extra, false);
        return;
      }
      // Steps cellRef + 24 down by 56 until it is below 64. For example, cellRef 45 gives 69, then
      // 13. The chosen palette entry's RGB bytes are written directly.
      if ((defaultFill) && (state.lineWidth == 0))
      {
        out.skipTo(4106);
        out.skipTo(16);
        int index;
        // keep the palette index below 64
        for (index = cellRef + 24; index >= 64; index -= 56) {}
        int rgb = BitFlags.palette[index].getRGB();
        int colorIndex = state.shapeStyle.toPaletteIndex(rgb);
        out.writeByte((byte)(rgb >>> 16));
        out.writeByte((byte)(rgb >>> 8));
        out.writeByte((byte)rgb);
        out.writeByte(0);
        out.skipBytes(16777215);
        out.skipTo(1);
        out.skipTo(1);
        out.skipTo(colorIndex);
        out.skipTo(state.shapeStyle.toPaletteIndex(16777215));
        return;
      }
      if (fillAttr == -1)
      {
        // An unset fill writes a palette color only for the listed groups and only when lineWidth
        // is 1. Otherwise nothing is written.
        if ((((group != 0) && (group != 1) && (group != 3) && (group != 5) && (group != 6) && (type != 458754) && (group != 8) && (group != 10) && (group != 11) && (group != 12))) || (state.lineWidth != 1)) {
          return;
        }
        int axis = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -180) == 1 ? 1 : 0;
        int varyColors = ChartAttrUtil.readIntAttrWithRow(doc, sheetIndex, 196608, 59 - axis, -458);
        // fillAttr is -1 here, so a palette record is written only when the vary-colors attribute
        // is not 1.
        if (((fillAttr != -1) && (fillAttr != Integer.MAX_VALUE)) || (varyColors != 1))
        {
          int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
          Color color = ChartUtils.getPaletteColorAt(cellRef, last, state.opacity, state.lineWidth);
          // 20-byte color record: fixed bytes at 0 to 2, RGB at 4 to 6, 1 at 12, palette index at
          // 16 and a fixed byte at 18. The same layout is built again in the point branch below.
          byte[] record = new byte[20];
          record[0] = 10;
          record[1] = 16;
          record[2] = 16;
          int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
          record[4] = ((byte)color.getRed());
          record[5] = ((byte)color.getGreen());
          record[6] = ((byte)color.getBlue());
          record[12] = 1;
          record[16] = ((byte)colorIndex);
          record[18] = 79;
          out.write(record);
          return;
        }
        return;
      }
      byte[] record = state.buildFillDescriptor(fillAttr, 0, false);
      out.write(record);
      if (!state.colorIsPattern) {
        return;
      }
    }
    else
    {
      if ((state.lineWidth == 1) && (fillAttr == -1))
      {
        int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
        // Non-pie points use the series palette color, so all points share it.
        if ((group != 3) && (group != 6))
        {
          Color color = ChartUtils.getPaletteColorAt(cellRef, last, state.opacity, state.lineWidth);
          byte[] record = new byte[20];
          record[0] = 10;
          record[1] = 16;
          record[2] = 16;
          int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
          record[4] = ((byte)color.getRed());
          record[5] = ((byte)color.getGreen());
          record[6] = ((byte)color.getBlue());
          record[12] = 1;
          record[16] = ((byte)colorIndex);
          record[18] = 79;
          out.write(record);
          return;
        }
        int axis = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, -180) == 1 ? 1 : 0;
        int varyColors = ChartAttrUtil.readIntAttrWithRow(doc, sheetIndex, 196608, 59 - axis, -458);
        // For pie points the color is chosen per point, using the low byte of pointRef (the point
        // index) and countPoints() - 1 as the last index.
        if (((fillAttr != -1) && (fillAttr != Integer.MAX_VALUE)) || (varyColors != 0))
        {
          int pointRef = (cellRef << 16) + pointIndex;
          int points = countPoints();
          Color color = ChartUtils.getPaletteColorAt((byte)pointRef, points - 1, state.opacity, state.lineWidth);
          byte[] record = new byte[20];
          record[0] = 10;
          record[1] = 16;
          record[2] = 16;
          int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
          record[4] = ((byte)color.getRed());
          record[5] = ((byte)color.getGreen());
          record[6] = ((byte)color.getBlue());
          record[12] = 1;
          record[16] = ((byte)colorIndex);
          record[18] = 79;
          out.write(record);
          return;
        }
        return;
      }
      int fillType = ChartAttrUtil.readIntAttrChecked(doc, 268435479, fillAttr, -210);
      if ((state.hasFillColor) && ((fillType == -1) || (fillType == 0)))
      {
        int last;
        int colorRef;
        // With a theme fill, non-pie series color by cellRef. Pie points color by point index
        // (pointRef & 0xFFFF) among countPoints() points.
        if ((group != 3) && (group != 6))
        {
          last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
          colorRef = cellRef;
        }
        else
        {
          int pointRef = (cellRef << 16) + pointIndex;
          int points = countPoints();
          colorRef = pointRef & 0xFFFF;
          last = points - 1;
        }
        Color color = AppUtil.getSeriesColor(colorRef, last, state.opacity, state.lineWidth, state.patternType);
        Object[] extra = new Object[3];
        Paint paint = BorderStyles.createFillPaint(state.fillType, color, null, state.accentColor, group == 1, extra);
        state.writeFill(out, paint, extra, false);
        return;
      }
      byte[] record = state.buildFillDescriptor(fillAttr, 0, false);
      out.write(record);
      if (!state.colorIsPattern) {
        return;
      }
    }
    state.writeShapeData(out, fillAttr, false);
  }
  
  /**
   * Writes the line or border record. On the 655360 series path it writes a theme line, an
   * explicit line spec, a 16-byte palette line record or a default sequence. The point branches
   * recurse with pointIndex 65535 to reuse the series-path record when the point has no explicit
   * line of its own.
   */
  private void writeMarkerStyle(int pointIndex, int type, int lineAttr)
    throws IOException
  {
    int group = type >> 16;
    short subType = BitFlags.bits(0, 16, type);
    int noSeries = -1;
    if ((pointIndex == 65535) && (chartType == 655360))
    {
      int lineType = ChartAttrUtil.readIntAttrChecked(doc, 268435487, lineAttr, -155);
      if ((state.hasFillColor) && ((lineType == -1) || (lineType == 0)))
      {
        int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
        Color color = AppUtil.getSeriesColor(cellRef, last, state.opacity, state.lineWidth, state.patternType);
        int lineIndex = BorderStyles.getFillIndex(state.fillType);
        // Groups other than 2, 4 and 7 use the border color and width. Those three use the series
        // line color, except group 4 subType 0, which passes a null color.
        if ((group != 2) && (group != 4) && (group != 7))
        {
          Color lineColor = BorderStyles.getLineColor(state.fillType, color, state.accentColor);
          int width = BorderStyles.getLineWidth(state.fillType);
          out.write(state.buildSolidFill(lineIndex, lineColor, width));
        }
        else
        {
          Color lineColor = BorderStyles.getSeriesLineColor(state.fillType, color);
          int width = BorderStyles.getBorderWidth(state.fillType);
          Color usedColor = (group == 4) && (subType == 0) ? null : lineColor;
          out.write(state.buildSolidFill(lineIndex, usedColor, width));
        }
      }
      else
      {
        if ((type != 262144) || (lineAttr != -1) || (state.lineWidth != 0))
        {
          int xPositions = state.lineWidth;
          if ((xPositions != 1) || (lineAttr != -1) || ((group != 1) && (group != 0) && (group != 3) && (group != 6) && (group != 5) && (group != 8) && (type != 458754) && (type != 262144)))
          {
            if ((xPositions != 1) || (lineAttr != -1))
            {
              int lineColorAttr = ChartAttrUtil.readIntAttrOrDefault(doc, 268435487, lineAttr, -151, false);
              int currentType = ChartAttrUtil.readIntAttrChecked(doc, 268435487, lineAttr, -155);
              // An explicit line spec is written unless all of these hold: the group is line-like
              // (2, 4, or 7 except subType 1), lineWidth is 1, the color is unset and the line
              // type is not 1. Only groups 2 and 4 pass cellRef to the spec.
              if (((group != 2) && ((group != 7) || (subType == 1)) && (group != 4)) || (state.lineWidth != 1) || (lineColorAttr != Integer.MAX_VALUE) || (currentType == 1))
              {
                byte[] record = state.buildLineSpec(lineAttr, 0, (group == 2) || (group == 4) ? cellRef : noSeries, 0);
                out.write(record);
                return;
              }
              int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
              if ((group != 2) && ((group != 7) || (subType == 2)) && (group != 4)) {
                return;
              }
              Color color = ChartUtils.getPaletteColorAt(cellRef, last, state.opacity, state.lineWidth);
              int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
              // 16-byte line record: fixed bytes at 0 to 2, RGB at 4 to 6 and palette index at 14.
              byte[] lineRecord = new byte[16];
              lineRecord[0] = 7;
              lineRecord[1] = 16;
              lineRecord[2] = 12;
              lineRecord[4] = ((byte)color.getRed());
              lineRecord[5] = ((byte)color.getGreen());
              lineRecord[6] = ((byte)color.getBlue());
              lineRecord[14] = ((byte)colorIndex);
              out.write(lineRecord);
              return;
            }
            int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
            if ((group == 2) || ((group == 7) && (subType != 2)) || ((group == 4) && (subType != 0)))
            {
              Color color = ChartUtils.getPaletteColorAt(cellRef, last, state.opacity, state.lineWidth);
              int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
              byte[] lineRecord = new byte[16];
              lineRecord[0] = 7;
              lineRecord[1] = 16;
              lineRecord[2] = 12;
              lineRecord[4] = ((byte)color.getRed());
              lineRecord[5] = ((byte)color.getGreen());
              lineRecord[6] = ((byte)color.getBlue());
              lineRecord[14] = ((byte)colorIndex);
              out.write(lineRecord);
              return;
            }
            // Only groups 3, 4, 6, 10, 11 and 12 reach the default sequence below. Other groups
            // write nothing.
            if ((group != 4) && (group != 3) && (group != 6) && (group != 10) && (group != 11) && (group != 12)) {
              return;
            }
          }
        }
        out.skipBytes(790535);
        out.truncate(4);
        out.skipTo(5);
        out.skipTo(65535);
        out.skipTo(8);
        out.skipTo(77);
      }
    }
    else if ((state.lineWidth == 1) && (lineAttr == -1))
    {
      writeMarkerStyle(65535, type, lineAttr);
    }
    else
    {
      int lineColorAttr = ChartAttrUtil.readIntAttrOrDefault(doc, 268435487, lineAttr, -151, false);
      int lineType = ChartAttrUtil.readIntAttrChecked(doc, 268435487, lineAttr, -155);
      if (((group != 2) && ((group != 7) || (subType == 1)) && (group != 4)) || (state.lineWidth != 1) || (lineColorAttr != Integer.MAX_VALUE) || (lineType == 1))
      {
        // A pie point whose line type is auto or solid under a theme fill also takes the
        // series-level record.
        if ((state.hasFillColor) && ((lineType == -1) || (lineType == 0)) && ((group == 3) || (group == 6)))
        {
          writeMarkerStyle(65535, type, lineAttr);
        }
        else
        {
          byte[] record = state.buildLineSpec(lineAttr, 0, (group == 2) || (group == 4) ? cellRef : noSeries, 0);
          out.write(record);
        }
      }
      else
      {
        writeMarkerStyle(65535, type, lineAttr);
      }
    }
  }
  
  /**
   * Writes the area or marker style. The series path writes one of two default sequences when the
   * area attribute is unset and the type matches the listed groups. Everything else goes to
   * writeSeriesStyle, keyed by chartType and cellRef for a series or by 327680 and the point key
   * for a point.
   */
  private void writeAxisInfo(int pointIndex, int type)
    throws IOException
  {
    int group = type >> 16;
    short subType = BitFlags.bits(0, 16, type);
    int attrKind;
    int ref;
    if ((pointIndex == 65535) && (chartType == 655360))
    {
      int areaAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 655360, cellRef, 30);
      if ((((group == 2) && (subType < 3)) || (type == 262146) || (type == 262148) || ((group == 7) && (subType != 1)) || ((group != 2) && (group != 4) && (group != 7))) && ((areaAttr == -1) || (areaAttr == Integer.MAX_VALUE)))
      {
        out.skipTo(4105);
        out.skipTo(20);
        out.truncate(8);
        // Types 262146 and 262148, group 2 with subType below 3, and group 7 subType 0 use the
        // second default form.
        if ((type != 262146) && (type != 262148) && ((group != 2) || (subType >= 3)) && ((group != 7) || (subType != 0)))
        {
          out.skipTo(2);
          out.skipTo(1);
          out.skipTo(77);
          out.skipTo(77);
          out.skipBytes(60);
        }
        else
        {
          out.truncate(4);
          out.skipTo(77);
          out.skipTo(77);
          out.skipBytes(100);
        }
        return;
      }
      attrKind = chartType;
      ref = cellRef;
    }
    else
    {
      ref = (cellRef << 16) + pointIndex;
      attrKind = 327680;
    }
    writeSeriesStyle(attrKind, ref, group, subType);
  }
  
  /**
   * Writes the series order and then the trend-line settings of the series.
   */
  private void writeAxis()
    throws IOException
  {
    out.skipTo(4170);
    out.skipTo(2);
    // The order starts from the high 16 bits of cellRef. For chart kind 589826 it rotates modulo
    // 4, so 3 becomes 0; for 589827 it rotates modulo 5. It is then replaced by its position in
    // the series index list, searching from the end. It keeps its value if not found.
    int order = cellRef >> 16;
    int chartKind = ChartAttrUtil.readIntSimpleFlag(doc, sheetIndex, 196608, 16209, false);
    if (chartKind == 589826) {
      order = (order + 1) % 4;
    } else if (chartKind == 589827) {
      order = (order + 1) % 5;
    }
    int[] indices = ChartDataUtils.getSeriesIndices(doc, sheetIndex, false);
    int n = indices == null ? -1 : indices.length - 1;
    for (; n >= 0; n--) {
      if (order == indices[n])
      {
        order = n;
        break;
      }
    }
    // A stored custom order (attribute 16244, when non-negative) replaces the computed one. Either
    // value is written plus 1.
    int customOrder = ChartAttrUtil.readIntOthers(doc, sheetIndex, 655360, order, 16244);
    out.skipTo((customOrder >= 0 ? customOrder : order) + 1);
    out.skipTo(4171);
    out.skipTo(28);
    int trendType = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 851968, cellRef, -170);
    int kindCode;
    int trendValue;
    // Maps the stored trend type to a code byte and a value byte. Types 2 and 5 take their value
    // from attributes -167 and -168; every other type writes 1.
    if (trendType == 1)
    {
      kindCode = 2;
      trendValue = 1;
    }
    else if (trendType == 2)
    {
      trendValue = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 851968, cellRef, -167);
      kindCode = 0;
    }
    else if (trendType == 3)
    {
      kindCode = 3;
      trendValue = 1;
    }
    else if (trendType == 4)
    {
      trendValue = 1;
      kindCode = 1;
    }
    else if (trendType == 5)
    {
      trendValue = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 851968, cellRef, -168);
      kindCode = 4;
    }
    else
    {
      kindCode = 0;
      trendValue = 1;
    }
    out.writeByte(kindCode);
    out.writeByte(trendValue);
    int flags = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 851968, cellRef, -172);
    if (BitFlags.isBitSet(flags, 2))
    {
      double intercept = ChartAttrUtil.readDoubleAttr(doc, sheetIndex, 851968, cellRef, 142);
      // NaN or infinite intercepts are written as 0.0, as raw long bits.
      double d = (Double.isInfinite(intercept)) || (Double.isNaN(intercept)) ? 0.0D : intercept;
      out.setPosition(Double.doubleToLongBits(d));
    }
    else
    {
      out.skipBytes(-1);
      out.skipTo(256);
      out.skipTo(65535);
    }
    // Bits 0x10 and 0x20 of the flags each become a 0/1 byte. Both are forced to 0 when the code
    // is 4.
    if (((flags & 0x10) == 16) && (kindCode != 4)) {
      out.writeByte(1);
    } else {
      out.writeByte(0);
    }
    if (((flags & 0x20) == 32) && (kindCode != 4)) {
      out.writeByte(1);
    } else {
      out.writeByte(0);
    }
    double forward = ChartAttrUtil.readDoubleAttr(doc, sheetIndex, 851968, cellRef, 141);
    out.setPosition(Double.doubleToLongBits(forward));
    double backward = ChartAttrUtil.readDoubleAttr(doc, sheetIndex, 851968, cellRef, 143);
    out.setPosition(Double.doubleToLongBits(backward));
  }
  
  /**
   * Writes a text record for a title. Text is stored as 16-bit characters when BitFlags.isUnicode
   * says so, else as single bytes. For example, "Sales" as bytes gives size 5 and a declared
   * length of 9. An empty or null title writes nothing for chartType 655360 and an empty record
   * for other types.
   */
  private void writeTitle(String title)
    throws IOException
  {
    int length;
    if ((title != null) && (!title.equals(""))) {
      length = title.length();
    } else {
      length = 0;
    }
    if (length > 0)
    {
      out.skipTo(4109);
      boolean unicode = BitFlags.isUnicode(title);
      int size = unicode ? length * 2 : length;
      out.skipTo(size + 4);
      out.truncate(2);
      out.writeByte(length);
      if (unicode)
      {
        out.writeByte(1);
        out.writeString(title);
      }
      else
      {
        out.writeByte(0);
        out.writeBytes(title);
      }
    }
    else if ((length == 0) && (chartType != 655360))
    {
      out.skipTo(4109);
      out.skipTo(4);
      out.truncate(2);
      out.writeByte(0);
      out.writeByte(1);
    }
  }
  
  /**
   * Writes the series format header and returns the mark that writeSeriesBlocks uses as headerPos
   * for patching counts. The count written is 3 for chartType 655360 and 1 otherwise; pie groups 3
   * and 6 always use 1.
   */
  private int writeFormatHeader(int type)
    throws IOException
  {
    int count = chartType == 655360 ? 3 : 1;
    int group = type >> 16;
    if ((group == 3) || (group == 6)) {
      count = 1;
    }
    out.skipBytes(790531);
    out.skipTo(count);
    out.skipTo(1);
    // Everything written after this mark is a placeholder overwritten later by writeWords at fixed
    // offsets from it.
    int mark = out.getMark();
    if (chartType == 655360)
    {
      out.skipTo(1);
      out.skipTo(3);
    }
    else
    {
      out.skipTo(2);
      out.skipTo(2);
    }
    out.skipTo(1);
    out.skipTo(0);
    return mark;
  }
  
  private void writeGapWidth()
    throws IOException
  {
    out.skipTo(4165);
    out.skipTo(2);
    int gap = ChartAttrUtil.readIntOthers(doc, sheetIndex, 655360, cellRef, 16242);
    // A negative (unset) gap is written as 0.
    out.skipTo(gap < 0 ? 0 : gap);
  }
  
  /**
   * Writes the 20-byte-style area or marker record for a series (attrKind chartType) or a point
   * (327680). Area type 1 writes a fixed pattern. Unset or type-0 areas write defaults or a marker
   * record. Explicit areas write colors, pattern, flags, palette indices and width.
   */
  private void writeSeriesStyle(int attrKind, int ref, int group, int subType)
    throws IOException
  {
    out.skipTo(4105);
    out.skipTo(20);
    int areaAttr = ChartAttrUtil.readIntAttrNoStore(doc, sheetIndex, attrKind, ref, 30, false);
    int areaType = ChartAttrUtil.readIntAttrChecked(doc, 268435490, areaAttr, -163);
    int flags = 1;
    if (areaType == 1)
    {
      int index;
      // keep the palette index between 8 and 63
      for (index = cellRef + 32; index >= 64; index -= 56) {}
      // cellRef + 32 is reduced by 56 until it is below 64, and values below 8 are raised by 8.
      // For example, cellRef 40 gives 72, then 16.
      if (index < 8) {
        index += 8;
      }
      out.truncate(2);
      out.skipTo(128);
      out.truncate(2);
      out.skipTo(128);
      out.truncate(4);
      out.skipTo(index);
      out.skipTo(index);
      out.skipTo(100);
      out.truncate(2);
      return;
    }
    if ((areaAttr == Integer.MAX_VALUE) || (areaType == 0) || ((areaType == 0) && (state.lineWidth == 1)))
    {
      // A point under lineWidth 0 skips these defaults. It re-reads the series area attribute and
      // falls through to the explicit branch with the series area type.
      if ((attrKind != 327680) || (state.lineWidth != 0))
      {
        // Non-line groups, including group 7 subType 2, get the fixed default sequence.
        if ((group != 2) && (group != 4) && ((group != 7) || (subType == 2)))
        {
          out.truncate(8);
          out.skipTo(2);
          out.skipTo(1);
          out.skipTo(77);
          out.skipTo(77);
          out.skipTo(60);
          out.truncate(2);
          return;
        }
        int seriesAttr = ChartAttrUtil.readIntAttrNoStore(doc, sheetIndex, 655360, cellRef, 30, false);
        int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
        int pattern = ChartAttrUtil.readIntAttrOrDefault(doc, 268435490, seriesAttr, -162, false);
        if (pattern == Integer.MAX_VALUE) {
          pattern = AppUtil.getDefaultMarkerType(cellRef, state.fillType);
        }
        Color color = AppUtil.getSeriesColor(cellRef, last, state.opacity, state.lineWidth, state.patternType);
        int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
        byte[] record = new byte[20];
        record[0] = ((byte)color.getRed());
        record[1] = ((byte)color.getGreen());
        record[2] = ((byte)color.getBlue());
        // These line subtypes keep the marker pattern at byte 8 only when the chart's main type is
        // in group 9; otherwise it is 0.
        if (((group == 2) && ((subType == 0) || (subType == 1) || (subType == 2))) || ((group == 4) && ((subType == 2) || (subType == 4))) || ((group == 7) && (subType == 0)))
        {
          if (ChartAttrUtil.readIntSimple(doc, sheetIndex, 196608, 16209) >> 16 == 9) {
            record[8] = ((byte)pattern);
          } else {
            record[8] = 0;
          }
        }
        else
        {
          record[8] = ((byte)pattern);
        }
        byte indexByte = record[12] = ((byte)colorIndex);
        // Line markers write 0xFF fill bytes and fixed indices. Other markers repeat the series
        // color and palette index.
        if (AppUtil.isLineMarker(pattern))
        {
          record[4] = -1;
          record[5] = -1;
          record[6] = -1;
          record[10] = 16;
          record[14] = 78;
        }
        else
        {
          record[4] = ((byte)color.getRed());
          record[5] = ((byte)color.getGreen());
          record[6] = ((byte)color.getBlue());
          record[14] = indexByte;
        }
        record[16] = 100;
        out.write(record);
        return;
      }
      areaAttr = ChartAttrUtil.readIntAttrNoStore(doc, sheetIndex, 655360, cellRef, 30, false);
      if (areaAttr == Integer.MAX_VALUE)
      {
        out.truncate(8);
        out.skipTo(2);
        out.skipTo(1);
        out.skipTo(77);
        out.skipTo(77);
        out.skipTo(60);
        out.truncate(2);
        return;
      }
      areaType = ChartAttrUtil.readIntAttrFull(doc, sheetIndex, 655360, cellRef, 30, -163);
    }
    int pattern = ChartAttrUtil.readIntAttrOrDefault(doc, 268435490, areaAttr, -162, false);
    int weight = ChartAttrUtil.readIntAttrChecked(doc, 268435490, areaAttr, -161);
    // The weight is clamped to 2..32 and scaled by 20. For example, 5 gives 100 and 40 gives 640.
    if (weight > 32) {
      weight = 32;
    } else if (weight < 2) {
      weight = 2;
    }
    int width = weight * 20;
    int foreColor = ChartAttrUtil.readIntAttrOrDefault(doc, 268435490, areaAttr, -157, false);
    int backColor = ChartAttrUtil.readIntAttrOrDefault(doc, 268435490, areaAttr, -156, false);
    int foreType = ChartAttrUtil.readIntAttrChecked(doc, 268435490, areaAttr, -159);
    int backType = ChartAttrUtil.readIntAttrChecked(doc, 268435490, areaAttr, -158);
    // The explicit form is used for non-line groups or when both colors are set. Missing colors
    // take the palette entry chosen from cellRef, as above.
    if (((group != 2) && ((group != 7) || (subType != 1)) && ((group != 4) || (subType == 2) || (subType == 4))) || ((foreColor != Integer.MAX_VALUE) && (backColor != Integer.MAX_VALUE)))
    {
      int index;
      for (index = cellRef + 32; index >= 64; index -= 56) {}
      if (index < 8) {
        index += 8;
      }
      if (foreColor == Integer.MAX_VALUE) {
        foreColor = BitFlags.palette[index].getRGB();
      }
      out.writeByte(foreColor >> 16);
      out.writeByte(foreColor >> 8);
      out.writeByte(foreColor);
      out.writeByte(0);
      if (backColor == Integer.MAX_VALUE) {
        backColor = BitFlags.palette[index].getRGB();
      }
      out.writeByte(backColor >> 16);
      out.writeByte(backColor >> 8);
      out.writeByte(backColor);
      out.writeByte(0);
      // areaType can be 1 here when it was re-read from the series attribute, and that forces
      // pattern 0.
      if (areaType == 1) {
        pattern = 0;
      } else if (pattern == Integer.MAX_VALUE) {
        pattern = AppUtil.getDefaultMarkerType(cellRef, state.fillType);
      }
      out.skipTo(pattern);
      // Flags start at 1. They drop to 0 for any area type other than 0. 0x20 marks an automatic
      // foreground (index 77) and 0x10 an automatic background (index 78).
      if (areaType != 0) {
        flags = 0;
      }
      int foreIndex = foreType == -2 ? 77 : state.shapeStyle.toPaletteIndex(foreColor);
      int backIndex = backType == -2 ? 78 : state.shapeStyle.toPaletteIndex(backColor);
      if (foreType == -2) {
        flags |= 0x20;
      }
      if (backType == -2) {
        flags |= 0x10;
      }
      out.skipTo(flags);
      out.skipTo(foreIndex);
      out.skipTo(backIndex);
      out.skipBytes(width);
      return;
    }
    int last = ChartDataUtils.getLastSeriesIndex(doc, sheetIndex);
    int seriesPattern = ChartAttrUtil.readIntAttrOrDefault(doc, 268435490, areaAttr, -162, false);
    if (seriesPattern == Integer.MAX_VALUE) {
      seriesPattern = AppUtil.getDefaultMarkerType(cellRef, state.fillType);
    }
    int baseIndex = state.opacity;
    // With negative opacity and patternType, the color index shifts by 8 from cellRef.
    Color color = AppUtil.getSeriesColor((baseIndex < 0) && (state.patternType < 0) ? cellRef + 8 : cellRef, last, baseIndex, state.lineWidth, state.patternType);
    int colorIndex = state.shapeStyle.toPaletteIndex(color.getRGB());
    byte[] record = new byte[20];
    // Missing foreground or background colors come from the series color. Under a theme fill they
    // come from its tinted or line variant instead.
    if (foreColor == Integer.MAX_VALUE)
    {
      if (state.hasFillColor)
      {
        Color fill = BorderStyles.getTintedColor(state.fillType, color);
        record[0] = ((byte)fill.getRed());
        record[1] = ((byte)fill.getGreen());
        record[2] = ((byte)fill.getBlue());
        record[12] = ((byte)state.shapeStyle.toPaletteIndex(fill.getRGB()));
      }
      else
      {
        record[0] = ((byte)color.getRed());
        record[1] = ((byte)color.getGreen());
        record[2] = ((byte)color.getBlue());
        record[12] = ((byte)colorIndex);
      }
    }
    else
    {
      record[0] = ((byte)(foreColor >> 16));
      record[1] = ((byte)(foreColor >> 8));
      record[2] = ((byte)foreColor);
      record[12] = ((byte)(foreType == -2 ? 77 : state.shapeStyle.toPaletteIndex(foreColor)));
    }
    if (backColor == Integer.MAX_VALUE)
    {
      if (state.hasFillColor)
      {
        Color line = BorderStyles.getSeriesLineColor(state.fillType, color);
        record[4] = ((byte)line.getRed());
        record[5] = ((byte)line.getGreen());
        record[6] = ((byte)line.getBlue());
        record[14] = ((byte)state.shapeStyle.toPaletteIndex(line.getRGB()));
      }
      else
      {
        record[4] = ((byte)color.getRed());
        record[5] = ((byte)color.getGreen());
        record[6] = ((byte)color.getBlue());
        record[14] = ((byte)colorIndex);
      }
    }
    else
    {
      record[4] = ((byte)(backColor >> 16));
      record[5] = ((byte)(backColor >> 8));
      record[6] = ((byte)backColor);
      record[14] = ((byte)(backType == -2 ? 78 : state.shapeStyle.toPaletteIndex(backColor)));
    }
    record[8] = ((byte)seriesPattern);
    record[16] = ((byte)width);
    record[17] = ((byte)(width >> 8));
    out.write(record);
  }
  
  /**
   * Returns, in seriesList order, the category kind (-1 or -3) recorded after each series' first
   * entry in indexMap. Each seriesList entry is added within writeSeriesBlocks, and the same call
   * then adds that cellRef to indexMap, so the lookup finds it.
   */
  protected int[] getSeriesIndexes()
  {
    if ((indexMap != null) && (seriesList != null))
    {
      int[] result = new int[seriesList.size()];
      int size = seriesList.size();
      for (int n = 0; n < size; n++) {
        result[n] = indexMap.get(indexMap.indexOf(seriesList.get(n)) + 1);
      }
      return result;
    }
    return null;
  }
  
  protected int getMaxCount()
  {
    return maxCount;
  }
  
  protected IntList getSeriesList()
  {
    return seriesList;
  }
  
  /**
   * Must be called before each writeSeries to move to the next series. Accumulated state
   * (seriesList, indexMap, maxCount, seriesWritten) is kept.
   */
  protected void setCell(int cellRef, int seriesIndex, int chartType)
  {
    this.cellRef = cellRef;
    this.seriesIndex = seriesIndex;
    this.chartType = chartType;
  }
  
  /**
   * Writes one complete series. Steps: header, start marker, data blocks, whole-series format. For
   * chartType 655360 it then writes point formats, then gap width or axis settings by chart type,
   * data labels and the closing marker. formats must contain this series' key when chartType is
   * 655360.
   */
  protected void writeSeries(IntList formats)
    throws IOException
  {
    // The series' own type (attribute 16243) falls back to the chart's main type when unset.
    int type = ChartAttrUtil.readIntOthers(doc, sheetIndex, chartType, cellRef, 16243);
    if (type == -1) {
      type = ChartAttrUtil.readIntSimple(doc, sheetIndex, 196608, 16209);
    }
    int headerPos = writeFormatHeader(type);
    state.writeEndMarker(out, true);
    writeSeriesBlocks(headerPos);
    writeSeriesData(65535, formats, type);
    if (chartType == 655360)
    {
      int shadow = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, chartType, cellRef, -182) == 1 ? 1 : 0;
      int[] points = ChartDataUtils.getSeriesIndicesOfGroup(doc, sheetIndex, cellRef);
      int pointCount = points == null ? 0 : points.length;
      int group = type >> 16;
      // Group 3 writes per-point records only for the first such series. Group 6 writes them for
      // every series.
      if (((group == 3) && (!seriesWritten)) || (group == 6))
      {
        if (group == 3) {
          seriesWritten = true;
        }
        int count = countPoints();
        short subType = BitFlags.bits(0, 16, type);
        // Group 3 subtypes 2 and 5 write one extra point record.
        if ((group == 3) && ((subType == 2) || (subType == 5))) {
          count++;
        }
        for (int n = 0; n < count; n++)
        {
          // With no formatted points, every point gets a default record. Otherwise points with
          // their own format are skipped here.
          if (pointCount > 0)
          {
            boolean isDefault;
            if (BitFlags.indexOf(points, n) != -1)
            {
              int areaAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, n, 30);
              int fillAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, n, 68);
              int lineAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, n, 74);
              int sliceOffset = ChartAttrUtil.readIntOthers(doc, sheetIndex, 327680, n, 16426);
              int pointShadow = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, n, -178) == 1 ? 1 : 0;
              isDefault = (fillAttr == -1) && (areaAttr == -1) && (lineAttr == -1) && ((sliceOffset == 25) || (sliceOffset == -1)) && (pointShadow == shadow);
            }
            else
            {
              isDefault = true;
            }
            // points with their own format are written below
            if (!isDefault) {
              continue;
            }
          }
          // Only the low byte of the point index is passed on, so indices from 256 up wrap.
          writeSeriesData(n & 0xFF, null, type);
        }
      }
      for (int n = 0; n < pointCount; n++)
      {
        int areaAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, points[n], 30);
        int fillAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, points[n], 68);
        int lineAttr = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, points[n], 74);
        int pointShadow = ChartAttrUtil.readIntAttrStored(doc, sheetIndex, 327680, points[n], -178) == 1 ? 1 : 0;
        int sliceOffset = ChartAttrUtil.readIntOthers(doc, sheetIndex, 327680, points[n], 16426);
        // The same default test as above decides which listed points get their own record. Slice
        // offset 25 or unset counts as default.
        if ((fillAttr != -1) || (lineAttr != -1) || (areaAttr != -1) || (pointShadow != shadow) || ((sliceOffset != 25) && (sliceOffset != -1))) {
          writeSeriesData(points[n] & 0xFF, null, type);
        }
      }
    }
    // The trailing section depends on the chart type: gap width for 655360, axis and trend
    // settings for 851968, nothing for other types.
    if (chartType == 655360) {
      writeGapWidth();
    } else if (chartType == 851968) {
      writeAxis();
    }
    writeDataLabels();
    state.writeEndMarker(out, false);
  }
  
  /**
   * Once set, writeSeriesBlocks for chartType 655360 copies these four arrays per series instead
   * of building blocks. seriesList, indexMap and maxCount are then not updated for those series.
   */
  protected void setRecordCache(byte[][] recordCache)
  {
    this.recordCache = recordCache;
  }
}
