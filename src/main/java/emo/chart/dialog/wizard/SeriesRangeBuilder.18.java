package emo.chart.dialog.wizard;

import app.chart.grid.Relationship;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * Applies a chart type to a chart's series, their ranges and their attributes.
 */
public class SeriesRangeBuilder
{
  /**
   * One array shared by all calls; each applyChartType call replaces it before any other step
   * reads it.
   */
  private static Object[] cachedSources;
  public static int count;
  private static String message = "";

  /**
   * Orders ranges by start row, then by start column within the same row; 0 only when both starts
   * are equal.
   */
  private static class RangeOrderComparator implements Comparator {

    @Override
    public int compare(Object obj1, Object obj2) {
      BasicRange range1 = (BasicRange) obj1;
      BasicRange range2 = (BasicRange) obj2;
      int i = range1.getStartRow() - range2.getStartRow();
      int j = range1.getStartColumn() - range2.getStartColumn();
      if ((i < 0) || ((i == 0) && (j < 0)))
        return -1;
      if ((i == 0) && (j == 0))
        return 0;
      else
        return 1;
    }
  }

  public static String getMessage() {
    return message;
  }

  /**
   * Applies a new chart type and sub-type to the chart.
   * Returns 1 when the data does not fit the type, -1 when the ranges were applied again, else 0.
   */
  public static int applyChartType(
      VChart chart, int newType, int newSubType,
      int mode, Worksheet refSheet, DoorsSheet srcSheet, int srcIndex, boolean copyOthers, boolean forceApply)
  {
    int newSchemeType = newType;

    if (isInvalidChartType(newSchemeType)) {
      newSchemeType = 0;
    }
    if (isValidChartType2(newSchemeType, newSubType)) {
      newSubType = 0;
    }

    int oldChartInfo = ChartAttrUtil.readIntSimpleFlag(
      chart.isheet, chart.chartIndex, 196608, 16209, false );

    int oldType;
    int oldSubType;

    // the stored value holds the type in the high word and the sub-type in the low word
    if (oldChartInfo == Integer.MAX_VALUE) {
      // Integer.MAX_VALUE means no stored type, so the chart's own type and sub-type are used.
      oldType = chart.getChartType();
      oldSubType = chart.getChartSubType();
    } else {
      // For example, 589826 (9 << 16 plus 2) splits into type 9, sub-type 2.
      oldSubType = 0xffff & oldChartInfo;
      oldType = oldChartInfo >> 16;
    }
    int oldSchemeType = oldType;

    cachedSources = ChartDataUtils.getObjectsOfType(chart.isheet, chart.chartIndex, 720896);
    int length = (cachedSources == null) ? 0 : cachedSources.length;
    // Type 9 needs an exact source count per sub-type: 3 for sub-type 0, 4 for 1 or 2, and 5 for
    // 3. A null source list counts as 0, so it never fits.
    if ((newSchemeType == 9)
        && (((newSubType == 0) && (length != 3)) || ((newSubType == 3) && (length != 5)) || (((newSubType == 1) || (newSubType == 2)) && (length != 4)))) {
      // The new type is still recorded unless attributes are copied from elsewhere, and 1 reports
      // the mismatch.
      if (!copyOthers) {
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16209, (newSchemeType << 16) + newSubType );
      }

      return 1;
    }
    int seriesCount = ChartAttrUtil.nextSeriesOrder(chart.isheet, chart.chartIndex);

    // Unchanged type with one series needs no rebuild and nothing is written. Mode 4 always goes
    // on.
    if ((mode != 4) && (seriesCount == 1) && (newSchemeType == oldSchemeType) && (newSubType == oldSubType) &&
      (cachedSources != null) )
    {
      if (newSchemeType == 9) {
        // Type 9 still has to have 3 to 5 sources here, whatever the sub-type.
        if ((length < 3) || (length > 5)) {
          return 1;
        }
      }
      return 0;
    }

    // A negative sub-type is stored as 0, e.g. type 9 with sub-type -1 gives 589824.
    int newChartInfo = (newSchemeType << 16) + ((newSubType < 0) ? 0 : newSubType);

    ChartAttrUtil.setOthersInt(
      chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

    // The new type stays stored even when there are no sources; type 9 then reports 1.
    if (cachedSources == null) {
      return (newSchemeType == 9) ? 1 : 0;
    }

    // Removes object 0 of this kind and its title only when bit 0 of the stored value is set.
    if (((chart.getChartType() == 3) || (ChartAttrUtil.getChartMode(chart.isheet, chart.chartIndex) == 2)) &&
      (ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrStored(chart.isheet, chart.chartIndex, 786432, 0, -187), 0)))
    {
      chart.disposeTitle();
      ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, 0);
    }
    // For type 2, each series and data point whose referenced value is 1 has attribute -155
    // cleared and then stored again as 0.
    if (newSchemeType == 2) {
      int[] standardKeys = ChartDataUtils.getAllSeriesIndicesFiltered(chart.isheet, chart.chartIndex);
      int[] labelKeys = ChartDataUtils.getDataPointIndices(chart.isheet, chart.chartIndex);
      if (standardKeys != null) {
        int standardLength = standardKeys.length;
        for (int i = 0; i < standardLength; ++i) {
          int othersValue = ChartAttrUtil.readIntAttrStored(
            chart.isheet, chart.chartIndex, 655360, standardKeys[i], 72 );

          if (1 == ChartAttrUtil.readIntAttrChecked(
            chart.isheet, 268435487, othersValue, -155 ) )
          {
            ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 655360, standardKeys[i], -1, 72, true);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 655360, standardKeys[i], 72, -155, 0);
          }
        }

      }

      if (labelKeys != null) {
        for (int i = 0; i < labelKeys.length; ++i) {
          int othersValue = ChartAttrUtil.readIntAttrStored(
            chart.isheet, chart.chartIndex, 327680, labelKeys[i], 74 );

          if (1 == ChartAttrUtil.readIntAttrChecked(
            chart.isheet, 268435487, othersValue, -155 ) )
          {
            ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 327680, labelKeys[i], -1, 74, true);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 327680, labelKeys[i], 74, -155, 0);
          }
        }

      }

    }

    int categoriesAxisOrientationType = ChartAttrUtil.readIntAttrWithRow(
      chart.isheet, chart.chartIndex, 196608, 58, -458 );

    // Old types 3 and 6 drop a stored 1 for this attribute; every other old type drops a stored 0.
    if ((oldType == 3) || (oldType == 6)) {
      if (categoriesAxisOrientationType == 1)
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -458, true);
    }
    else if (categoriesAxisOrientationType == 0) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -458, true);
    }

    int overlap = ChartAttrUtil.readIntAttrStoredFlag(
      chart.isheet, chart.chartIndex, 196608, -197 );

    // Bit 8 picks the mode passed to findRanges: 1 when set, 2 when clear.
    boolean hasNameOnce = ChartAttrUtil.isBitSet(overlap, 8);

    int oldTypeInfo = (oldType << 16) + oldSubType;
    // From here until the new value is stored again, the chart reads as its old type, including in
    // canMergeSeries and collectChartRanges.
    ChartAttrUtil.setOthersInt(
      chart.isheet, chart.chartIndex, 196608, 16209, oldTypeInfo );

    int categoriesAxisPlotBetweenTicks = ChartAttrUtil.readIntAttrWithRow(
      srcSheet, srcIndex, 196608, 58, -103 );

    // -1 from the source means unset, so the attribute is cleared instead of copied.
    if (categoriesAxisPlotBetweenTicks == -1) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -103, true);
    } else {
      ChartAttrUtil.setIntAttrRow(
        chart.isheet, chart.chartIndex, 196608, 58, -103, categoriesAxisPlotBetweenTicks );

    }

    boolean hasUniqueName = canMergeSeries(
      hasNameOnce, chart.isheet, refSheet, chart.chartIndex );

    boolean hasSpecialSeries = false;
    // Only a change into or out of type 4 or 8 counts, and only when canMergeSeries agrees.
    if ((newSchemeType != oldType) && ((
      (newSchemeType == 8) || (newSchemeType == 4) || (oldType == 8) || (oldType == 4)) && 
      (hasUniqueName))) {
      hasSpecialSeries = true;
    }
    boolean bubbleNeedsMerge = false;
    // Old type 9 with sub-type 2 or 3 always has its ranges rebuilt.
    if ((oldType == 9) && (
      (oldSubType == 2) || (oldSubType == 3))) {
      bubbleNeedsMerge = true;
    }
    // true when the series are not in ascending order
    boolean changed = false;
    int seriesIndices[] = ChartDataUtils.getSeriesIndicesFlagged(chart.isheet, chart.chartIndex, false);
    // An empty or one-element list leaves changed false.
    for (int i = 0; i < seriesIndices.length - 1; ++i) {
      if (seriesIndices[i] > seriesIndices[i + 1]) {
        changed = true;
        break;
      }
    }
    ArrayList filteredSeries;
    boolean bubble;
    int applied;
    if ((mode == 4) || (mode == 0)) {
      if (hasSpecialSeries || 
        (bubbleNeedsMerge) || (changed) || (forceApply)) {
        // A negative srcIndex means the chart itself is the source.
        filteredSeries = collectChartRanges(
          (srcIndex < 0) ? chart.isheet : srcSheet, (srcIndex < 0) ? chart.chartIndex : srcIndex, refSheet, 
          (Worksheet) srcSheet.getMainSheet());
        // bubble is true when there is no reference sheet or its save version differs from the
        // chart's. While saving, the snapshot's version is compared instead.
        bubble = (refSheet == null);
        if ((!bubble) && (chart.isheet.getParent().isSaving())) {
          bubble = ((chart.isheet.getParent().createSnapshot().getSaveVersion() == refSheet.getParent()
            .getSaveVersion()) ? false : true);
        }
        else if (!bubble) {
          bubble = ((chart.isheet.getParent().getSaveVersion() == refSheet.getParent().getSaveVersion()) ? false : true);
        }

        findRanges(
          chart.isheet, chart.chartIndex, newSchemeType, refSheet, filteredSeries, hasNameOnce ? 1 : 2, 
          bubble);
        // A non-zero applied makes the method return -1.
        applied = 1;
      }
      else {
        applied = 0;
      }
    }
    else if (mode == 0) {
      if ((newSchemeType != 8) && (oldType != 8) && (!bubbleNeedsMerge) && (!changed))
      {
        applied = 0;
      } else {
        filteredSeries = collectChartRanges(
          (srcIndex < 0) ? chart.isheet : srcSheet, (srcIndex < 0) ? chart.chartIndex : srcIndex, refSheet, 
          (Worksheet) srcSheet.getMainSheet());
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

        if (filteredSeries != null) {
          if (!copyOthers) {
            ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16210, false);
          }
          bubble = (refSheet == null);
          if ((!bubble) && (chart.isheet.getParent().isSaving())) {
            bubble = ((chart.isheet.getParent().createSnapshot().getSaveVersion() == refSheet.getParent()
              .getSaveVersion()) ? false : true);
          }
          else if (!bubble) {
            bubble = ((chart.isheet.getParent().getSaveVersion() == refSheet.getParent().getSaveVersion())
              ? false : true);
          }

          findRanges(
            chart.isheet, chart.chartIndex, newSchemeType, refSheet, filteredSeries, hasNameOnce ? 1 : 2, 
            bubble);
          applied = 1;
        } else {
          applied = 0;
        }
      }
    }
    else
      applied = 0;

    int schemeValueCount;
    if (newSchemeType == 9) {
      schemeValueCount = cachedSources.length;
      // Sub-type -1 accepts any count from 3 to 5. The other sub-types need the exact counts
      // checked above.
      if (((newSubType == -1) && (schemeValueCount > 2) && (schemeValueCount < 6)) || 
        ((newSubType == 0) && (schemeValueCount == 3)) || 
        (((newSubType == 1) || (newSubType == 2)) && (schemeValueCount == 4)) || 
        ((newSubType == 3) && (schemeValueCount == 5)))
      {
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

        setupSeries(chart.isheet, chart.chartIndex, cachedSources, newSubType, srcIndex < 0);

        // schemeValueCount now holds the source chart's packed type and sub-type.
        schemeValueCount = ChartAttrUtil.readIntSimple(
          srcSheet, srcIndex, 196608, 16209 );

        int oldXSubType = 0xffff & schemeValueCount;

        int oldXType = schemeValueCount >> 16;
        // Object 4 is copied from the source only when both the source and the new type are type 9
        // with sub-type 2 or 3.
        if (((newSchemeType == 9) && ((newSubType == 2) || (newSubType == 3)) && 
          (oldXType == 9)) && ((oldXSubType == 2) || (oldXSubType == 3)))
        {
          AbstractDoorsObject pLId = 
            ChartDataUtils.getChartObjectAt(
            srcSheet, srcIndex, 786432, 4);

          if (pLId != null) {
            ChartDataUtils.setObjectAt(chart.isheet, chart.chartIndex, 786432, 4, pLId);
          }

        }

        return applied != 0 ? -1 : 0;
      }

      // A source count that does not fit still rebuilds the series under the new type, and 1 is
      // returned.
      ChartAttrUtil.setOthersInt(
        chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

      rebuildSeries(chart.isheet, chart.chartIndex, srcSheet, srcIndex, cachedSources, copyOthers);

      return 1;
    }
    ChartAttrUtil.setOthersInt(
      chart.isheet, chart.chartIndex, 196608, 16209, newChartInfo );

    // Only a positive srcIndex copies this row reference; 0 is skipped like a negative index.
    if ((!copyOthers) && (srcIndex > 0)) {
      schemeValueCount = ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 327680);

      // Both 2147483647 and -1 mean no such row.
      if ((schemeValueCount != 2147483647) && (schemeValueCount != -1)) {
        ChartAttrUtil.setOthersInt(
          chart.isheet, chart.chartIndex, 196608, 16205, AttrUtil.resolveRelatedIndex(srcSheet, schemeValueCount, chart.isheet, -1, 0) );

      }

    }

    // Leaving type 13 with sub-type above 1 clears each of these four attributes only while the 3D
    // attribute still holds the value tested.
    if ((oldType == 13) && (oldSubType > 1)) {
      Relationship attribute = chart.getChartArea().getView3dAttr();
      if (attribute.h() == 0) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -69, true);
      }
      if (attribute.k() == 0) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -380, true);
      }
      if (attribute.j() == 90) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -381, true);
      }
      if (!attribute.p()) {
        ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -103, true);
      }
    }

    // The packed value's high word is the new type, so new types 3 and 6 drop these five
    // attributes.
    if ((newChartInfo >> 16 == 3) || (newChartInfo >> 16 == 6)) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16424, false);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16425, false);
      ChartDataUtils.clearPointAttr(chart.isheet, chart.chartIndex, 16426);
      ChartDataUtils.clearPointAttr(chart.isheet, chart.chartIndex, 16427);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, -1, 16423, false);
    }
    if ((newSchemeType == 13) && (newSubType > 1)) {
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -69, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -379, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -380, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -381, true);
      ChartDataUtils.clearAttrValue(chart.isheet, chart.chartIndex, 196608, -1, 58, -103, true);
    }

    int trendLineRow = -1;
    int dataLabelRow = -1;
    int chartSeriesOrder;
    if (applied != 0) {
      if (mode != 4)
      {
        // Mode 4 skips this lookup, so no trend-line row is merged for it.
        chartSeriesOrder = ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 720896);

        if (copyOthers) {
          if (srcIndex < 0) {
            chartSeriesOrder = -1;
          } else {
            chartSeriesOrder = 
              AttrUtil.resolveRelatedIndex(
              srcSheet, ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 720896), srcSheet, -1, 134217728);
          }

          // Every non-null values[j] needs a non-null SeriesSource at the same index in points,
          // which must be at least as long.
          Object[] values = srcSheet.getRowObject(chartSeriesOrder);
          Object[] points = srcSheet.getRowObject(ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 720896));

          // Each of the keys 32758 to 32761 is reset on the series and then merged with the value
          // stored on the matching point.
          for (int j = 0; j < values.length; ++j) if (values[j] != null)
            {
              setCellString(srcSheet, (SeriesSource) values[j], null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.mergeOthersValue(
                ((SeriesSource) values[j]).getOthers(), 32758, 
                AttrUtil.getOthersValue(
                ((SeriesSource) points[j]).getOthers(), 32758), true));

              setCellStrings(srcSheet, (SeriesSource) values[j], null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.mergeOthersValue(
                ((SeriesSource) values[j]).getOthers(), 32759, 
                AttrUtil.getOthersValue(
                ((SeriesSource) points[j]).getOthers(), 32759), true));

              setSeriesValues(srcSheet, (SeriesSource) values[j], 32760, null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.mergeOthersValue(
                ((SeriesSource) values[j]).getOthers(), 32760, 
                AttrUtil.getOthersValue(
                ((SeriesSource) points[j]).getOthers(), 32760), true));

              setSeriesValues(srcSheet, (SeriesSource) values[j], 32761, null);

              ((SeriesSource) values[j]).setOthers(
                AttrUtil.mergeOthersValue(
                ((SeriesSource) values[j]).getOthers(), 32761, 
                AttrUtil.getOthersValue(
                ((SeriesSource) points[j]).getOthers(), 32761), true));
            }
          if (srcIndex < 0) {
            trendLineRow = -1;
          } else {
            trendLineRow = AttrUtil.resolveRelatedIndex(
              srcSheet, ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 655360), srcSheet, -1, 134217728);
          }
        }

      } else {
        chartSeriesOrder = -1;
      }

      rebuildSeries(chart.isheet, chart.chartIndex, srcSheet, srcIndex, cachedSources, copyOthers);

      // Only a positive row is merged, so -1 from mode 4 or a missing source is skipped.
      if (chartSeriesOrder > 0)
        mergeTrendLineRow(
          chart.isheet, chart.chartIndex, srcSheet, srcIndex, chartSeriesOrder);
      if ((trendLineRow != -1) && (trendLineRow != 2147483647))
        AttrUtil.linkObject(srcSheet, trendLineRow, srcSheet.getID());
    } else if (srcIndex != -1) {
      if (!copyOthers) {
        int scaleRow = ChartAttrUtil.findSubObjectRow(srcSheet, srcIndex, 851968);

        if ((scaleRow != 2147483647) && (scaleRow != -1)) {
          dataLabelRow = AttrUtil.resolveRelatedIndex(
            srcSheet, scaleRow, 
            chart.isheet, -1, 134217728);

          ChartAttrUtil.setOthersInt(
            chart.isheet, chart.chartIndex, 196608, 16206, dataLabelRow );

        }

      }

      rebuildSeries(chart.isheet, chart.chartIndex, srcSheet, srcIndex, cachedSources, copyOthers);
    }

    // Runs after every rebuild above, so it sees the final series.
    removeUnusedTrendLines(chart.isheet, chart.chartIndex);

    // Legend items are removed only when the type changes into or out of type 13.
    if ((newSchemeType != oldType) && (
      (newSchemeType == 13) || (oldSchemeType == 13)))
    {
      int[] legendItems = ChartDataUtils.getLegendItemIndices(chart.isheet, chart.chartIndex);

      if (legendItems != null) {
        int cnt = legendItems.length;
        for (int k = 0; k < cnt; ++k) {
          ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 524288, legendItems[k]);
        }

      }

    }

    ChartDataUtils.resetChartStyle(chart.isheet, chart.chartIndex, srcSheet, srcIndex);

    applySeriesBorders(chart.isheet, chart.chartIndex, -1);

    // Object 4 is kept only when the old type was 9 with sub-type 2 or 3.
    if (((oldType != 9) || ((oldSubType != 2) && (oldSubType != 3))) && 
      (ChartDataUtils.isChartTypeWithLabel(chart.isheet, chart.chartIndex)))
    {
      ChartDataUtils.removeObject(chart.isheet, chart.chartIndex, 786432, 4);
    }

    copyAxisFormat(
      chart.isheet, chart.chartIndex, oldTypeInfo, newChartInfo, srcSheet, srcIndex);

    copyTitleAttributes(
      chart.isheet, chart.chartIndex, oldType, newChartInfo, srcSheet, srcIndex, copyOthers);

    if (ChartDataUtils.isChartTypeWithLabel(chart.isheet, chart.chartIndex)) {
      clampLineValues(chart.isheet, chart.chartIndex);
    }
    // Runs only when old and new types fall on different sides of isValidChartType. Objects 1 and
    // 2 then swap between 0 and 90, and only when their -256 value is below 1.
    if (isValidChartType(newSchemeType, newSubType) != isValidChartType(oldType, oldSubType)) {
      int shadow = ChartAttrUtil.findSubObjectRow(chart.isheet, chart.chartIndex, 786432);

      int index;
      // For a valid new type, object 1 goes from 0 to 90 and object 2 from 90 to 0.
      if ((shadow != 2147483647) && (isValidChartType(newSchemeType, newSubType))) {
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 1) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -255);
          if ((index < 1) && (bls == 0)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -255, 90);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -256, 0);
          }
        }
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 2) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -255);
          if ((index < 1) && (bls == 90)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -255, 0);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -256, 0);
          }
        }
      }
      else if (shadow != 2147483647) {
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 2) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 2, 26, -255);
          if ((index < 1) && (bls == 0)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -255, 90);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 2, 26, -256, 0);
          }
        }
        if (ChartAttrUtil.findIndexByOrder(chart.isheet.getRowObject(shadow), 786432, 1) >= 0) {
          index = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -256);
          int bls = ChartAttrUtil.readIntAttrFull(chart.isheet, chart.chartIndex, 786432, 1, 26, -255);
          if ((index < 1) && (bls == 90)) {
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -255, 0);
            ChartAttrUtil.setIntAttrStored(chart.isheet, chart.chartIndex, 786432, 1, 26, -256, 0);
          }
        }
      }
    }
    ChartDataUtils.clearSeriesAttrs(
      chart.isheet, chart.chartIndex, (oldType == 9));

    // -1 tells the caller the ranges were applied again, matching the documented return values.
    return applied == 0 ? 0 : -1;
  }
}
