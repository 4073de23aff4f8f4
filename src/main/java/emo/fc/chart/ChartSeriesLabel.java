/*
 * Turns one chart-text record group from a binary stream into attributes on the chart's sheet:
 * data labels, titles, axis titles and legend text. parseRecords drives the work. It calls reset,
 * reads the colour/position record, then runs a loop that fills the fields from sub-records until
 * it meets type 4148. After that it may supply default title text and calls applyTextStyle.
 * applyTextStyle picks the target attribute group from the caller's index and the layout record.
 * It hands per-series and per-point labels to applyFormat and applySeriesStyle. Rich text goes
 * through buildTextObject, and symbol references go through applyShapeRef, which caches ids in
 * shapeIndexes across calls.
 */
package emo.fc.chart;

import emo.fc.biff.CellValueCodec;
import app.convert.RandomAccessStream;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.Element2;

import com.android.java.awt.Color;

import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.number.NumberFormatClassifier;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.chart.SeriesSource;
import app.commonobj.style.TextAttribute2;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.commonkit.BitFlags;
import emo.fc.LayoutEngine;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.Text;
import emo.ss.style.Style;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Reads the text records of a chart element and writes them as chart attributes.
 */
public class ChartSeriesLabel {
  /**
   * Copy of mask 64 of attrs[2], set by readColorRecord; applySeriesStyle uses it once and then
   * clears it.
   */
  private boolean hasBorder;
  /**
   * Triples searched by applyFormat: the first value is compared with layoutRecord[1], and the
   * second is the label id. It stays null until setDataList is called, and then applyFormat does
   * nothing.
   */
  private IntList dataList;
  /**
   * Three signed shorts from record 4135: the kind of text, a key matched against
   * dataList/cellIndexList, and a point number (-1 when the label covers the whole series).
   */
  private int[] layoutRecord;
  /**
   * Set by every string record; applyFormat uses it to write a "," separator once in the per-point
   * group when no label text was read.
   */
  private boolean needsNewline;
  private String text;
  private int styleFlags;
  private String labelText;
  private int attrIndex;
  private boolean hidden;
  private float[] offsets;
  /**
   * Five slots filled by readColorRecord: two position bytes, the option bits (attrs[2]), one more
   * ushort, and the rotation. parseRecords reads this record first, so later code may index attrs
   * without a null check.
   */
  private int[] attrs;
  private byte orientation;
  private boolean highlight;
  private int[] fillAttrs;
  private int[] lineAttrs;
  /**
   * Flat list of 16-bit values from record 4176, taken as (start offset, font index) pairs by
   * buildTextObject; null means plain text.
   */
  private IntList textRanges;
  /**
   * Attribute sets built per font index. They are kept across parseRecords calls until release, so
   * a font index is converted only once.
   */
  private Hashtable<Integer, ESimpleAttributeSet> styleCache;
  private int symbolIndex;
  /**
   * Pairs of (symbol index, negated shared-string id) so that a symbol already registered is
   * reused instead of inserted again.
   */
  private IntList shapeIndexes;
  /**
   * Font index from record 4134; -1 means none was read, and useAutoColor and applyTextStyle then
   * fall back to other sources.
   */
  private int seriesIndex = -1;
  /**
   * Auto-colour result remembered from the last call with target 2; later calls use it when no
   * font index was read.
   */
  private boolean autoFlag = true;
  private RandomAccessStream reader;
  private DoorsSheet sheet;
  private ChartSeriesReader wizardModel;
  private int sheetId;
  private int chartType;
  private SheetLoader context;
  private FillWriter styleHolder;
  private SharedAttrLib sharedAttrLib;

  /**
   * The context must be non-null, because its format helper is taken here; the shared attribute
   * library comes from the sheet's parent.
   */
  public ChartSeriesLabel(RandomAccessStream reader, DoorsSheet sheet, ChartSeriesReader wizardModel, int sheetId, int chartType, SheetLoader context) {
    this.reader = reader;
    this.sheet = sheet;
    this.wizardModel = wizardModel;
    this.sheetId = sheetId;
    this.chartType = chartType;
    this.context = context;
    this.styleHolder = context.getFormatHelper();
    this.sharedAttrLib = sheet.getParent().getSharedAttrLib();
  }

  /**
   * Packs the two position bytes, an area flag and the rotation into one legend attribute. A
   * position byte of 7 maps to 4 and any other value drops by one, so 3 becomes 2. The rotation
   * from attrs[4] is passed only when the 3-bit field of attrs[2] is neither 1 nor 4; otherwise it
   * stays 0.
   */
  private int chartOptions() {
    int dataLabelPos = this.attrs[0];
    int borderThickness = dataLabelPos == 7 ? 4 : dataLabelPos - 1;
    dataLabelPos = this.attrs[1];
    int dataLabelAlignment = dataLabelPos == 7 ? 4 : dataLabelPos - 1;
    int amount = BitFlags.bits(8, 3, this.attrs[2]);
    int hasArea = amount == 1 || amount == 4 ? 1 : 0;
    int arc = 0;
    if (hasArea != 1) {
      arc = this.attrs[4];
    }
    return ChartDataUtils.buildLegendAttr(this.sheet, 0, 0, hasArea, arc, borderThickness, dataLabelAlignment);
  }

  /**
   * Clears the per-record state before a new group is parsed. dataList, styleCache, shapeIndexes,
   * symbolIndex and autoFlag are left alone on purpose, so they carry over between groups.
   */
  private void reset() {
    this.text = null;
    this.labelText = null;
    this.styleFlags = 0;
    this.layoutRecord = null;
    this.seriesIndex = -1;
    this.offsets = null;
    this.attrs = null;
    this.highlight = false;
    this.fillAttrs = null;
    this.lineAttrs = null;
    this.textRanges = null;
  }

  /**
   * Builds a rich-text editor from text and textRanges, returning null if the text is empty or the
   * ranges are out of order or past the text. Each pair gives a start offset and a font index, and
   * the next pair's start ends that run. For example, text "Total\n" with ranges [0,5,5,6,6,0]
   * gives two runs: "Total" with font 5 and "\n" with font 6. The last pair only marks the end.
   */
  private TextObjectEditor buildTextObject(TextAttribute2 attr) {
    int textLength = this.text == null ? 0 : this.text.length();
    if (textLength == 0) {
      return null;
    }
    int[] indices = this.textRanges.toArray();
    // The last pair has no run of its own, so there is one run fewer than pairs; an odd trailing
    // value is ignored by the integer division.
    int rangeCount = (indices == null ? 0 : indices.length) / 2 - 1;

    int i;
    for(i = 0; i < rangeCount; ++i) {
      // Any start above the next start, at or past the text length, or an end beyond the length
      // rejects the whole rich text, and callers then write nothing.
      if (indices[i * 2] > indices[i * 2 + 2] || indices[i * 2] >= textLength || indices[i * 2 + 2] > textLength) {
        return null;
      }
    }

        TextObjectEditor textEditor = new TextObject(this.sheet, 19);
    Document2 document = new WPDocument(this.sheet, 19);
    LayoutEngine engine = new LayoutEngine(36);
    engine.bindDocument(document, ((Worksheet) this.sheet.getMainSheet()).getBook().getParent().getSharedAttrLib(), this.sheet.getID(), 0);
     ComposeElement composeElement = (ComposeElement) ElementFactory.createComposeElement(document, this.sheet, (short) 1);
    int row = composeElement.getStartRow();
    ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
    // The paragraph takes the caller's character format, or a default format when none is given;
    // run styles come from the cache below.
    TextControl.applyCharFormat(document.getAttributeStyleManager(), attrSet, attr == null ? new TextAttribute2() : attr);
    Element2 element = ElementFactory.createParagraph(document, attrSet, 0L, 0L);
    this.sheet.setCellObjectForFC(row, 0, element);
    if (this.styleCache == null) {
      this.styleCache = new Hashtable<>();
    }

    for(i = 0; i < rangeCount; ++i) {
      char[] chars = this.text.substring(indices[i * 2], indices[i * 2 + 2]).toCharArray();
      int idx = indices[i * 2 + 1];
      attrSet = this.styleCache.get(idx);
      if (attrSet == null) {
        // A cache miss asks the shape sheet to apply this font index to the engine, then keeps the
        // resulting attribute set for later runs.
        this.context.shapeSheet.applyFontFormat(idx, engine, false);
        attrSet = engine.getAttributeSet();
        this.styleCache.put(idx, attrSet);
      }

      element = ElementFactory.newText(document, attrSet, chars);
      this.sheet.setCellObjectForFC(row, i + 1, element);
    }

    // A closing newline run reuses the last run's attributes. With no runs it keeps the
    // paragraph's set. It goes in the column after the last run.
    element = ElementFactory.newText(document, attrSet, "\n".toCharArray());
    this.sheet.setCellObjectForFC(row, i + 1, element);
    composeElement.setDataByPointer(document);
    textEditor.setEditingRange(composeElement, null);
    return textEditor;
  }

  /**
   * Writes a per-series or per-point data label. It looks up layoutRecord[1] in dataList. If there
   * is no match, it falls back to cellIndexList, but only for whole-series labels, and hands the
   * work to applySeriesStyle. If there is a match, it builds the display flag word from attrs[2]
   * and styleFlags and writes text, fill, line, position, orientation and symbol into the series
   * group (655360) or the point group (327680).
   */
  private void applyFormat(TextAttribute2 textAttr, boolean autoColor) {
    if (this.dataList == null) {
      return;
    }
    int labelId = -1;
    int dataCnt = this.dataList.size();

    int seriesId;
    int flag;
    for (int i = 0; i < dataCnt; i += 3) {
      if (this.layoutRecord[1] == this.dataList.get(i)) {
        labelId = this.dataList.get(i + 1);
        break;
      }
    }

    if (labelId == -1) {
      // An unmatched key that names a single point has no fallback, so nothing is written.
      if (this.layoutRecord[2] != -1) {
        return;
      }

      IntList ptrs = this.context.cellIndexList;
      if (ptrs == null) {
        return;
      }

      dataCnt = ptrs.size();

      for (int i = 0; i < dataCnt; i += 2) {
        if (this.layoutRecord[1] == ptrs.get(i)) {
          seriesId = ptrs.get(i + 1);
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 851968, seriesId, -164, autoColor ? 2 : 0);
          this.applySeriesStyle(seriesId, textAttr);
          // The offsets are applied only when the label is not hidden, BitFlags reports bit 5 of
          // attrs[2] clear, and both fractions lie in [0, 1); for example 0.25 and 0.4 are
          // written, and 1.2 skips both.
          if (!this.hidden && this.offsets != null && !BitFlags.isBitSet(this.attrs[2], 5) && this.offsets[0] >= 0.0F && this.offsets[1] >= 0.0F) {
            if (this.offsets[0] < 1.0F && this.offsets[1] < 1.0F) {
              ChartAttrUtil.setFloatAttrNoLog(this.sheet, this.sheetId, 851968, seriesId, 16230, this.offsets[0]);
              ChartAttrUtil.setFloatAttrNoLog(this.sheet, this.sheetId, 851968, seriesId, 16231, this.offsets[1]);
            }
          }
          break;
        }
      }

    } else {
      // hiddenList is scanned in triples without a break, so when the series id appears more than
      // once, the last third value wins.
      seriesId = ChartAttrUtil.readIntOthersFlag(this.sheet, this.sheetId, 655360, labelId, 16242, false);
      int scaleId = 0;
      int dLayer;
      IntList sList = this.context.hiddenList;
      dLayer = sList == null ? 0 : sList.size();

      for (int i = 0; i < dLayer; i += 3) {
        if (seriesId == sList.get(i + 1)) {
          scaleId = sList.get(i + 2);
        }
      }

      boolean showValue = (this.attrs[2] & 2) == 2;
      boolean usePercentage = (this.attrs[2] & 4) == 4;
      boolean showCategoryName = (this.attrs[2] & 2048) == 2048;
      boolean showSeriesName = (this.attrs[2] & 4096) == 4096;
      boolean showXValueForScatter = (this.attrs[2] & 8192) == 8192;
      boolean showYValueForScatter = (this.attrs[2] & 16384) == 16384;
      boolean isWaterfall = false;
      boolean isWaterfallTotal = false;
      // The third value's upper 16 bits equal to 5 turn mask 16384 into the total flag (bit 0)
      // instead of the value flag (bit 1).
      if (showYValueForScatter && scaleId >> 16 == 5) {
        isWaterfall = (isWaterfallTotal = true);
        showYValueForScatter = false;
      }

      boolean showAnyValue = false;
      if (showCategoryName) {
        showAnyValue = true;
        showSeriesName = true;
      }

      if (showYValueForScatter) {
        showAnyValue = true;
      }

      // styleFlags bits 0 to 5 each force one display flag on. Bit 1 sets the total flag instead
      // only when this is the waterfall case and no other of the low five bits is set, that is
      // when the low five bits equal exactly 2.
      if ((this.styleFlags & 1) == 1) {
        isWaterfallTotal = true;
      }

      if ((this.styleFlags >> 1 & 1) == 1) {
        if (isWaterfall && (this.styleFlags & 31) == 2) {
          isWaterfallTotal = true;
        } else {
          showAnyValue = true;
        }
      }

      if ((this.styleFlags >> 2 & 1) == 1) {
        usePercentage = true;
      }

      if ((this.styleFlags >> 3 & 1) == 1) {
        showSeriesName = true;
      }

      if ((this.styleFlags >> 4 & 1) == 1) {
        showXValueForScatter = true;
      }

      if ((this.styleFlags >> 5 & 1) == 1) {
        showValue = true;
      }

      // Flag bits are total 1, value 2, percentage 4, series name 8, X value 16 and value 32. For
      // example, styleFlags 0b101000 with no option bits gives 8 | 32 = 40, which is stored as 104
      // once 64 is added below.
      if (isWaterfallTotal) {
        flag = 1;
      } else {
        flag = 0;
      }

      if (showAnyValue) {
        flag |= 2;
      }

      if (usePercentage) {
        flag |= 4;
      }

      if (showSeriesName) {
        flag |= 8;
      }

      if (showXValueForScatter) {
        flag |= 16;
      }

      if (showValue) {
        flag |= 32;
      }

      // Mask 64 of attrs[2] cancels every display flag.
      if ((this.attrs[2] & 64) == 64) {
        flag = 0;
      }

      int flagIndex;
      int fillAttrId;
      int lineAttrId;
      if (this.layoutRecord[2] == -1) {
        flagIndex = 655360;
        fillAttrId = 73;
        lineAttrId = 67;
        ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 655360, labelId, -174, autoColor ? 2 : 0);
        if (this.highlight) {
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 655360, labelId, -179, 1);
        }
      } else {
        // Point labels are keyed by label id in the upper 16 bits and point number in the lower
        // bits; label 3, point 2 gives 3 × 65536 + 2 = 196610.
        labelId = (labelId << 16) + this.layoutRecord[2];
        fillAttrId = 75;
        lineAttrId = 69;
        ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 327680, labelId, -173, autoColor ? 2 : 0);
        ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 327680, labelId, -176, this.highlight ? 1 : 0);
        flagIndex = 327680;
      }

      // Plain text stores only a character attribute id; rich text stores the whole editor object,
      // and a rejected editor writes nothing.
      if (this.textRanges == null) {
        if (textAttr != null) {
          int attrId = AttributeUtil.getAttrID(textAttr, this.sharedAttrLib);
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, flagIndex, labelId, 10, attrId);
        }
      } else {
        TextObjectEditor textEditor = this.buildTextObject(textAttr);
        if (textEditor != null) {
          ChartDataUtils.setObjectAt(this.sheet, this.sheetId, flagIndex, labelId, textEditor);
        }
      }

      if (this.fillAttrs != null) {
        this.styleHolder.applyFillSpec(flagIndex, labelId, fillAttrId, this.fillAttrs);
      } else if (flagIndex == 327680) {
        ChartAttrUtil.setIntAttrStored(this.sheet, this.sheetId, flagIndex, labelId, 75, -155, 1);
      }

      if (this.lineAttrs != null) {
        this.styleHolder.applyLine(flagIndex, labelId, lineAttrId, this.lineAttrs);
      } else if (flagIndex == 327680) {
        ChartAttrUtil.setIntAttrStored(this.sheet, this.sheetId, flagIndex, labelId, 69, -210, 1);
      }

      ChartAttrUtil.setIntAttrStored(this.sheet, this.sheetId, flagIndex, labelId, 31, -134, flag | 64);
      if (this.labelText != null) {
        ChartAttrUtil.setStringAttrFull(this.sheet, this.sheetId, flagIndex, labelId, 31, 125, this.labelText);
      } else if (flagIndex == 327680 && this.needsNewline) {
        ChartAttrUtil.setStringAttrFull(this.sheet, this.sheetId, flagIndex, labelId, 31, 125, ",");
        this.needsNewline = false;
      }

      if (this.text != null && !BitFlags.isBitSet(this.attrs[2], 4)) {
        ChartAttrUtil.setStringAttrFull(this.sheet, this.sheetId, flagIndex, labelId, 31, 126, this.text);
        ChartAttrUtil.setIntAttrStored(this.sheet, this.sheetId, flagIndex, labelId, 31, -135, 0);
      }

      ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, flagIndex, labelId, 26, this.chartOptions());
      // The orientation nibble is remapped: 3 stays 3, 4 becomes 2, and other values drop by one,
      // so 1 becomes 0 and 0 becomes -1, which writes nothing.
      flag = this.orientation;
      if (flag == 3) {
        flag = 3;
      } else if (flag == 4) {
        flag = 2;
      } else {
        flag = flag - 1;
      }

      if (flag != -1) {
        ChartAttrUtil.setIntAttrNoLog(this.sheet, this.sheetId, flagIndex, labelId, 16577, flag);
      }

      // A zero symbol index means no symbol. A nonzero index sets the group's symbol attribute to
      // 0 and resolves the reference; -1 is a no-op there.
      if (this.symbolIndex != 0) {
        if (flagIndex == 655360) {
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, flagIndex, labelId, -175, 0);
        } else {
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, flagIndex, labelId, -177, 0);
        }

        this.applyShapeRef(flagIndex, labelId);
      }

    }
  }

  /**
   * The parameter selects the target group, while the seriesIndex field holds the font index read
   * from the stream. The method first resolves a text attribute, its attribute id and the
   * auto-colour flag. Targets 2, 3 and 12 then get simple sheet-level attributes, and target 10
   * gets only the attribute resolution. Any other target is routed by layoutRecord[0] to a label
   * node, or to applyFormat for type 4.
   */
  private void applyTextStyle(int seriesIndex, Color fontColor) {
    int placementCode;
    boolean useAuto = this.useAutoColor(this.seriesIndex);
    // With no font index read, every target except 2 reuses the flag that the last target-2 call
    // stored.
    if (this.seriesIndex == -1 && seriesIndex != 2) {
      useAuto = this.autoFlag;
    }

    TextAttribute2 textAttr = this.styleHolder.getStyle(this.seriesIndex);
    if (seriesIndex == 2 && textAttr == null) {
      textAttr = new TextAttribute2();
      // Target 2 without a font style builds one from the first sheet's style list, scanned from
      // the end for the fixed name. It uses that style's Asian font name when present, else its
      // English name, and its size.
      SpreadsheetBook book = this.sheet.getParent().getSpreadsheetBook();
      DoorsSheet doorsSheet = book.getDoorsSheet(0);
      int count = doorsSheet.getColumnCount(18);
      int styleId = -1;

      for(int index = count - 1; index >= 0; --index) {
        Object obj = doorsSheet.getDoorsUnit(18, index);
        if (obj != null) {
          Style name = (Style)obj;
          if ("\u5e38\u89c4".equalsIgnoreCase(name.getName())) {
            styleId = name.getAttrIndex();
            break;
          }
        }
      }

      DCellAttr styleAttr = book.getLibSet().getCellAttr(styleId);
      String name = null;
      if (styleAttr.hasAsiaName) {
        name = styleAttr.asianame;
        textAttr.setAsianFontName(name);
        textAttr.setAsianFontNameChanged(true);
      } else {
        name = styleAttr.enname;
        textAttr.setFontName(name);
        textAttr.setFontNameChanged(true);
      }

      textAttr.setFontSize(styleAttr.size);
      textAttr.setFontSizeChanged(true);
    }

    if (textAttr != null && fontColor != null) {
      textAttr.setFontColor(fontColor);
      textAttr.setFontColorChanged(true);
      if (textAttr.hasUnderline()) {
        textAttr.setUnderlineColor(fontColor);
      }
    }

    if (textAttr == null) {
      this.attrIndex = -1;
    } else {
      // Mask 1 of attrs[2] drops the font and underline colours, so the stored attribute falls
      // back to automatic colour.
      if ((this.attrs[2] & 1) == 1) {
        textAttr.setFontColor(null);
        textAttr.setFontColorChanged(false);
        textAttr.setUnderlineColor(null);
        textAttr.setUnderlineColorChanged(false);
      }

      this.attrIndex = AttributeUtil.getAttrID(textAttr, this.sharedAttrLib);
    }

    int seriesId;
    // Only target 2 records useAuto in autoFlag, and it writes its flag only when auto is off.
    if (seriesIndex == 2) {
      this.autoFlag = useAuto;
      if (!useAuto) {
        ChartAttrUtil.setIntAttrSimple(this.sheet, this.sheetId, 196608, -194, 0);
      }

      if (this.attrIndex != -1) {
        ChartAttrUtil.setIntAttrSimple(this.sheet, this.sheetId, 196608, 10, this.attrIndex);
      }
    } else if (seriesIndex == 3) {
      ChartAttrUtil.setIntAttrSimple(this.sheet, this.sheetId, 458752, -184, useAuto ? 2 : 0);
      if (this.attrIndex != -1) {
        ChartAttrUtil.setIntAttrSimple(this.sheet, this.sheetId, 458752, 10, this.attrIndex);
      }
    } else if (seriesIndex != 10) {
      if (seriesIndex == 12) {
        ChartAttrUtil.setIntAttrSimple(this.sheet, this.sheetId, 393216, -191, useAuto ? 2 : 0);
        if (this.attrIndex != -1) {
          ChartAttrUtil.setIntAttrSimple(this.sheet, this.sheetId, 393216, 10, this.attrIndex);
        }
      } else {
        // Without a layout record there is no way to pick a label node, so nothing more is
        // written.
        if (this.layoutRecord == null) {
          return;
        }

        int type = this.layoutRecord[0];
        if (type == 4) {
          this.applyFormat(textAttr, useAuto);
          return;
        }

        int labelNodeId;
        // Layout type 1 maps to node 0. Types 2 and 3 map from the target to nodes 1, 2 or 4 and
        // also need non-empty text. Type 7 maps to node 9, and type 12 maps targets 6 to 9 onto
        // nodes 5 to 8. Anything unmatched gives -1 and is skipped.
        if (type == 1) {
          labelNodeId = 0;
        } else if (type == 2) {
          if (seriesIndex != 4 && seriesIndex != 7) {
            if (seriesIndex == 5 || seriesIndex == 9) {
              placementCode = 4;
            } else {
              placementCode = -1;
            }
          } else {
            placementCode = 2;
          }

          labelNodeId = placementCode;
          if (this.text == null || this.text.length() == 0) {
            return;
          }
        } else if (type == 3) {
          if (seriesIndex != 4 && seriesIndex != 6) {
            if (seriesIndex != 5 && seriesIndex != 8) {
              labelNodeId = -1;
            } else {
              labelNodeId = 2;
            }
          } else {
            labelNodeId = 1;
          }

          if (this.text == null || this.text.length() == 0) {
            return;
          }
        } else if (type == 7) {
          labelNodeId = 9;
        } else if (type == 12) {
          if (seriesIndex == 6) {
            labelNodeId = 5;
          } else if (seriesIndex == 7) {
            labelNodeId = 6;
          } else if (seriesIndex == 8) {
            labelNodeId = 7;
          } else if (seriesIndex == 9) {
            labelNodeId = 8;
          } else {
            labelNodeId = -1;
          }

          if ((this.attrs[2] & 64) == 64) {
            // For type 12 with mask 64 set, bit 64 of the stored value at index target minus 6 is
            // toggled, so applying it twice restores it.
            int branch = ChartAttrUtil.readIntAttrFull(this.sheet, this.sheetId, 131072, seriesIndex - 6, 29, -140);
            ChartAttrUtil.setIntAttrStored(this.sheet, this.sheetId, 131072, seriesIndex - 6, 29, -140, branch ^ 64);
          }
        } else {
          labelNodeId = -1;
        }

        if (labelNodeId != -1) {
          if ((this.attrs[2] & 64) == 64 && this.layoutRecord[0] != 12 && labelNodeId == 0) {
            ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 786432, labelNodeId, -187, 0);
          }

          Object value;
          // Plain text becomes a Text value with the resolved attribute id, and the id is written
          // even when there is no text; rich text goes through buildTextObject.
          if (this.textRanges == null) {
            if (this.text != null && this.text.length() > 0) {
              value = new Text(this.attrIndex, this.text.toCharArray(), this.sheet);
            } else {
              value = null;
            }

            ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 786432, labelNodeId, 10, this.attrIndex);
          } else {
            value = this.buildTextObject(textAttr);
          }

          if (value != null) {
            ChartDataUtils.setObjectAt(this.sheet, this.sheetId, 786432, labelNodeId, value);
          }

          if (this.fillAttrs != null) {
            this.styleHolder.applyFillSpec(786432, labelNodeId, 27, this.fillAttrs);
          }

          if (this.lineAttrs != null) {
            this.styleHolder.applyLine(786432, labelNodeId, 19, this.lineAttrs);
          }

          if (!this.hidden && this.offsets != null && !BitFlags.isBitSet(this.attrs[2], 5) && this.offsets[0] >= 0.0F && this.offsets[1] >= 0.0F) {
            if (this.offsets[0] < 1.0F && this.offsets[1] < 1.0F) {
              float seriesIndexSeries;
              float seriesIndexCategory;
              // Node 0 stores the offsets as read, skipping the pair when both are zero. Other
              // nodes store them relative to the base offsets in group 262144: 0.5 and 0.3 with a
              // base of 0.1 and 0.1 become 0.4 and 0.2. The subtraction changes the offsets array
              // in place.
              if (labelNodeId == 0) {
                if (this.offsets[0] != 0.0F || this.offsets[1] != 0.0F) {
                  ChartAttrUtil.setFloatAttrNoLog(this.sheet, this.sheetId, 786432, labelNodeId, 16215, this.offsets[0]);
                  ChartAttrUtil.setFloatAttrNoLog(this.sheet, this.sheetId, 786432, labelNodeId, 16216, this.offsets[1]);
                }
              } else {
                seriesIndexSeries = ChartAttrUtil.readFloatSimple(this.sheet, this.sheetId, 262144, 16211);
                seriesIndexCategory = ChartAttrUtil.readFloatSimple(this.sheet, this.sheetId, 262144, 16212);
                if (seriesIndexSeries >= 0.0F && seriesIndexCategory >= 0.0F) {
                  this.offsets[0] -= seriesIndexSeries;
                  this.offsets[1] -= seriesIndexCategory;
                  ChartAttrUtil.setFloatAttrNoLog(this.sheet, this.sheetId, 786432, labelNodeId, 16215, this.offsets[0]);
                  ChartAttrUtil.setFloatAttrNoLog(this.sheet, this.sheetId, 786432, labelNodeId, 16216, this.offsets[1]);
                }
              }
            }
          }

          seriesId = 0;
          // Value 1 is set when there is no text, on node 0 or layout type 12, with mask 64 clear
          // and mask 16 set; the highlight adds 4.
          if (this.text == null && (labelNodeId == 0 || this.layoutRecord[0] == 12) && (this.attrs[2] & 64) != 64 && (this.attrs[2] & 16) == 16) {
            seriesId = 1;
          }

          if (this.highlight) {
            seriesId |= 4;
          }

          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 786432, labelNodeId, -186, useAuto ? 2 : 0);
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 786432, labelNodeId, -187, seriesId);
          ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 786432, labelNodeId, 26, this.chartOptions());
        }
      }
    }
  }

  /**
   * Reads the symbol record. After 2 skipped bytes come a ushort used as a marker and then the
   * symbol index. An index of 0 with marker 1 becomes -1, which applyShapeRef ignores. Seeking to
   * start plus size skips any trailing bytes.
   */
  private void readLegendFlag() throws IOException {
    int recSize = this.reader.readUShort();
    int startPos = this.reader.getPosition();
    this.reader.seekRelative(2);
    int reserved = this.reader.readUShort();
    this.symbolIndex = this.reader.readUShort();
    if (this.symbolIndex == 0 && reserved == 1) {
      this.symbolIndex = -1;
    }

    this.reader.seek(startPos + recSize);
  }

  /**
   * The size is in bytes, so recSize / 2 is the count of 16-bit values. The first is skipped and
   * the rest are kept. A record of 10 bytes keeps 4 values, and a record with one value or less
   * leaves textRanges null.
   */
  private void readTextRanges() throws IOException {
    int recSize = this.reader.readUShort();
    int startPos = this.reader.getPosition();
    int pairCount = recSize / 2;
    int i;
    if (pairCount > 1) {
      this.textRanges = new IntList(pairCount - 1);
      this.reader.seekRelative(2);

      for (i = 1; i < pairCount; ++i) {
        this.textRanges.add(this.reader.readUShort());
      }
    }

    i = startPos + recSize;
    this.reader.seek(i);
  }

  /**
   * The size and the font index are read as signed shorts; only the index is kept.
   */
  private void readFontIndex() throws IOException {
    int recSize = this.reader.readShort();
    int startPos = this.reader.getPosition();
    this.seriesIndex = this.reader.readShort();
    this.reader.seek(startPos + recSize);
  }

  private void readLayoutRecord() throws IOException {
    int recSize = this.reader.readShort();
    int startPos = this.reader.getPosition();
    this.layoutRecord = new int[3];
    this.layoutRecord[0] = this.reader.readShort();
    this.layoutRecord[1] = this.reader.readShort();
    this.layoutRecord[2] = this.reader.readShort();
    this.reader.seek(startPos + recSize);
  }

  /**
   * The label counts as hidden only when both ints after the 4 skipped bytes are zero; a nonzero
   * first int stops the check early, and the closing seek realigns the stream either way.
   */
  private void readFlagPair() throws IOException {
    int recSize = this.reader.readUShort();
    int startPos = this.reader.getPosition();
    this.reader.seekRelative(4);
    this.hidden = this.reader.readInt() == 0 && this.reader.readInt() == 0;
    this.reader.seek(startPos + recSize);
  }

  /**
   * Reads the style flags and an optional label string after 12 skipped bytes. A string longer
   * than one character loses its last character, so "a,b;" becomes "a,b", unless it is exactly
   * "\n". A record of 16 bytes carries no string even when the length is nonzero.
   */
  private void readStringRecord() throws IOException {
    int recSize = this.reader.readShort();
    int startPos = this.reader.getPosition();
    this.reader.seekRelative(12);
    this.styleFlags = this.reader.readUShort();
    int strLen = this.reader.readUShort();
    if (strLen > 0 && recSize - 16 != 0) {
      this.labelText = this.reader.readString(strLen, this.reader.readUByte());
      if (this.labelText != null && !"\n".equals(this.labelText) && this.labelText.length() > 1) {
        this.labelText = this.labelText.substring(0, this.labelText.length() - 1);
      }
    }

    this.reader.seek(startPos + recSize);
    // Set even when no string was read, which lets applyFormat emit the "," separator.
    this.needsNewline = true;
  }

  private void readTextRecord() throws IOException {
    int recSize = this.reader.readShort();
    int startPos = this.reader.getPosition();
    this.reader.seekRelative(2);
    // The length is an unsigned byte, and the following byte is passed to readString as its second
    // argument; non-empty text gets a trailing newline, which buildTextObject's last range can
    // cover.
    this.text = this.reader.readString(this.reader.readUByte(), this.reader.readByte());
    if (this.text != null && this.text.length() > 0) {
      this.text += "\n";
    }

    this.reader.seek(startPos + recSize);
  }

  /**
   * Reads the fixed layout: two position bytes, 2 skipped, RGB bytes, 1 skipped, two ints scaled
   * by 1/4000 (2000 gives 0.5), 8 skipped, then the option bits, another ushort, the orientation
   * nibble, 1 skipped and the rotation. It returns null when mask 1 asks for automatic colour.
   */
  private Color readColorRecord() throws IOException {
    int recSize = this.reader.readUShort();
    int startPos = this.reader.getPosition();
    this.attrs = new int[5];
    this.attrs[0] = this.reader.readByte() & 255;
    this.attrs[1] = this.reader.readByte() & 255;
    this.reader.seekRelative(2);
    Color color = new Color(this.reader.readByte() & 255, this.reader.readByte() & 255, this.reader.readByte() & 255);
    this.reader.seekRelative(1);
    this.offsets = new float[2];
    this.offsets[0] = (float) this.reader.readInt() / 4000.0F;
    this.offsets[1] = (float) this.reader.readInt() / 4000.0F;
    this.reader.seekRelative(8);
    this.attrs[2] = this.reader.readUShort();
    if ((this.attrs[2] & 64) == 64) {
      this.hasBorder = true;
    } else {
      this.hasBorder = false;
    }

    this.attrs[3] = this.reader.readUShort();
    this.orientation = (byte)(this.reader.readByte() & 15);
    this.reader.seekRelative(1);
    int rotation = this.reader.readUShort();
    // The rotation is unsigned, so only values above 90 other than 255 are remapped: 135 becomes
    // 90 − 135 = −45.
    if ((rotation < 0 || rotation > 90) && rotation != 255) {
      rotation = 90 - rotation;
    }

    // Mask 8 of attrs[2] forces the stored rotation to 0.
    this.attrs[4] = (this.attrs[2] & 8) == 8 ? 0 : rotation;
    this.reader.seek(startPos + recSize);
    return (this.attrs[2] & 1) == 1 ? null : color;
  }

  /**
   * Resolves the symbol index into a shared-string reference under the given group and owner. A
   * symbol seen before is written from the cache. A new one is looked up by its hex name, for
   * example 10 becomes "a", or "INNER_a" when below 59 and not in the font name map. It is
   * registered only when the lookup gives a string whose number type is detected.
   */
  private void applyShapeRef(int sheetId, int ownerId) {
    if (this.symbolIndex == -1) {
      return;
    }

    if (this.shapeIndexes == null) {
      this.shapeIndexes = new IntList();
    }

    int idx = this.shapeIndexes.indexOf(this.symbolIndex);
    int newIndex;
    if (idx != -1) {
      // The cache stores ids negated, so negating again gives back the id.
      newIndex = -this.shapeIndexes.get(idx + 1);
      ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, sheetId, ownerId, 25, newIndex);
    } else {
      String shapeId = null;
      if (this.symbolIndex < 59) {
        if (this.context.shapeSheet.fontNameMap.get(Integer.toHexString(this.symbolIndex)) == null) {
          shapeId = "INNER_" + Integer.toHexString(this.symbolIndex);
        } else {
          shapeId = Integer.toHexString(this.symbolIndex);
        }
      } else {
        shapeId = Integer.toHexString(this.symbolIndex);
      }

      String bxml = this.context.shapeSheet.lookupFontName(shapeId);
      newIndex = NumberFormatClassifier.detectNumberType(bxml);
      if (newIndex != -1 && bxml != null) {
        ChartAttrUtil.setIntAttrStored(this.sheet, this.sheetId, sheetId, ownerId, 25, -260, newIndex);
        // The value is read back after it is stored and becomes an argument to the shared-string
        // insert, whose returned id then replaces it.
        newIndex = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetId, sheetId, ownerId, 25);
        int refidx = ChartAttrUtil.insertSharedStringAttr(this.sheet, 268435485, newIndex, 124, bxml);
        ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, sheetId, ownerId, 25, refidx);
        this.shapeIndexes.add(this.symbolIndex);
        this.shapeIndexes.add(-refidx);
      }
    }
  }

  /**
   * Writes a whole-series label into group 851968: the attribute id, the fill and line records,
   * the text object, the legend options and the option word at -172. A pending border flag clears
   * bits 4 and 5 of that word (mask 0xcf) once.
   */
  private void applySeriesStyle(int seriesId, TextAttribute2 textAttr) {
    ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 851968, seriesId, 10, this.attrIndex);
    int seriesAttr;
    if (this.hasBorder) {
      seriesAttr = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetId, 851968, seriesId, -172);
      ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 851968, seriesId, -172, seriesAttr & 0xcf);
      this.hasBorder = false;
    }

    if (this.fillAttrs != null) {
      this.styleHolder.applyFillSpec(851968, seriesId, 74, this.fillAttrs);
    }

    if (this.lineAttrs != null) {
      this.styleHolder.applyLine(851968, seriesId, 68, this.lineAttrs);
    }

    // The option word is read again after the fill and line writes, so their changes are kept; the
    // highlight sets bit 64.
    seriesAttr = ChartAttrUtil.readIntAttrStored(this.sheet, this.sheetId, 851968, seriesId, -172);
    if (this.highlight) {
      seriesAttr |= 64;
    }

    Object value = null;
    if (this.textRanges != null && this.text != null) {
      value = this.buildTextObject(textAttr);
    } else {
      if (this.text != null) {
        value = new Text(this.attrIndex, this.text.toCharArray(), this.sheet);
      }

      ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 851968, seriesId, 10, this.attrIndex);
    }

    if (value != null) {
      ChartDataUtils.setObjectAt(this.sheet, this.sheetId, 851968, seriesId, value);
    }

    ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 851968, seriesId, 26, this.chartOptions());
    // A symbol toggles bit 1 instead of setting it. For example, a stored 66 with a symbol becomes
    // 64.
    if (this.symbolIndex != 0) {
      seriesAttr ^= 2;
    }

    ChartAttrUtil.setIntAttrWithDefaults(this.sheet, this.sheetId, 851968, seriesId, -172, seriesAttr);
    if (this.symbolIndex != 0) {
      this.applyShapeRef(851968, seriesId);
    }
  }

  /**
   * Drops the buffers, the style cache, the shape reference cache and the context.
   */
  protected void release() {
    this.dataList = null;
    this.layoutRecord = null;
    this.text = null;
    this.labelText = null;
    this.offsets = null;
    this.attrs = null;
    this.fillAttrs = null;
    this.lineAttrs = null;
    this.textRanges = null;
    if (this.styleCache != null) {
      this.styleCache.clear();
      this.styleCache = null;
    }

    this.shapeIndexes = null;
    this.context = null;
  }

  protected int getAttrIndex() {
    return this.attrIndex;
  }

  /**
   * True for chart type 2, for a missing font index, or when the index is in the context's id list
   * or is a key in its scale map. Passing -1 checks the index read from the stream.
   */
  protected boolean useAutoColor(int seriesIndex) {
    if (seriesIndex == -1) {
      seriesIndex = this.seriesIndex;
    }

    return this.chartType == 2 || seriesIndex == -1 || this.context.idList.indexOf(seriesIndex) != -1 || this.context.scaleMap.get(seriesIndex) != null;
  }

  /**
   * The colour record must come first, because attrs and the colour are read before the loop and
   * later code relies on them. The loop dispatches on each record type until 4148. Unknown records
   * are skipped by their own size, or by jumping to the end of an open 2129 wrapper.
   */
  protected void parseRecords(int seriesIndex) throws IOException {
    this.reset();
    Color fontColor = this.readColorRecord();
    int pagePos = -1;
    int skipLen = -1;
    boolean calledHaveNextRpg = false;
    boolean hasTextRecord = false;

    int recType;
    do {
      // after a 2129 wrapper record, reading goes on at the end of the wrapped data
      if (skipLen != -1 && calledHaveNextRpg) {
        this.reader.seek(skipLen + pagePos);
        skipLen = -1;
      }

      recType = this.reader.readShort();
      // Only the record right after a 2129 wrapper is read before the jump; the flag holds off the
      // seek for one pass.
      calledHaveNextRpg = recType != 2129;
      if (recType == 2129) {
        skipLen = this.reader.readShort();
        pagePos = this.reader.getPosition();
        this.reader.seekRelative(4);
      } else if (recType == 2155) {
        this.readStringRecord();
      } else if (recType == 4109) {
        this.readTextRecord();
        hasTextRecord = true;
      } else if (recType == 4146) {
        // The fill/line prefix is parsed by the shared format helper, and its results are copied
        // out here. The pending wrapper jump is cancelled because this record has been read in
        // place.
        this.styleHolder.readPrefix(false);
        this.highlight = this.styleHolder.hasFlag;
        this.fillAttrs = this.styleHolder.attrValues;
        this.lineAttrs = this.styleHolder.lineAttrs;
        skipLen = -1;
      } else if (recType == 4134) {
        this.readFontIndex();
      } else if (recType == 4135) {
        this.readLayoutRecord();
      } else if (recType == 4175) {
        this.readFlagPair();
      } else if (recType == 4176) {
        this.readTextRanges();
      } else if (recType == 4177) {
        this.readLegendFlag();
      } else if (skipLen == -1) {
        this.reader.seekRelative(this.reader.readShort());
      } else {
        this.reader.seek(skipLen + pagePos);
        skipLen = -1;
      }
    } while (recType != 4148);

    // Default text is used only when a layout record exists, no text record was read, and BitFlags
    // reports bit 4 of attrs[2] set and bit 6 clear.
    if (this.layoutRecord != null && !hasTextRecord && BitFlags.isBitSet(this.attrs[2], 4) && !BitFlags.isBitSet(this.attrs[2], 6)) {
      if (this.layoutRecord[0] == 1) {
        boolean hasCustomName = true;
        SeriesSource[] cates = this.wizardModel == null ? null : this.wizardModel.getSources();
        // With exactly one source, or a single hiddenList triple whose upper 16 bits are 3, the
        // title is kept only when source flag bit 0 is set or the source has a non-empty name. Any
        // other layout gets the default title.
        if (cates != null && (cates.length == 1 || this.context.hiddenList.size() == 3 && this.context.hiddenList.get(2) >> 16 == 3)) {
          if (!BitFlags.isBitSet(SeriesRangeBuilder.getSeriesFlags(cates[0]), 0)) {
            String value = (String)AttrUtil.getObject(cates[0].getOthers(), 32758, this.sheet);
            if (value == null || value.length() <= 0) {
              hasCustomName = false;
            }
          }
        } else {
          hasCustomName = false;
        }

        if (!hasCustomName) {
          this.text = ChartWizardConstantsObj.CHART_UNDO[3] + ChartWizardConstantsObj.STEP_THREE_1[0] + "\n";
        }
      } else if (this.layoutRecord[0] == 2 || this.layoutRecord[0] == 3) {
        this.text = ChartWizardConstantsObj.STEP_THREE_2[0] + ChartWizardConstantsObj.STEP_THREE_1[0] + "\n";
      }
    }

    this.applyTextStyle(seriesIndex, fontColor);
  }

  /**
   * The list must be set before parseRecords for per-series and per-point labels to be written;
   * applyFormat returns at once while it is null.
   */
  protected void setDataList(IntList dataList) {
    this.dataList = dataList;
  }
}
