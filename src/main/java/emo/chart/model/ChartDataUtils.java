/*
 * Static helpers that read and edit a chart stored as row objects of a DoorsSheet. The chart row
 * holds the Chart at slot 0. Its sub-rows (series, sources, titles, trend lines, data points,
 * legend items, axes) are found with ChartAttrUtil.findSubObjectRow by a row-type code such as
 * 655360 for Series or 786432 for Title. The mutators keep those sub-row numbers in chart others
 * keys (16203 series, 16208 sources, 16202 titles, 16206 trend lines, 16205 data points). Queries
 * turn the rows into int index arrays, mark dropped entries with -1 for compactIndices, and order
 * them by stored keys such as group 16242, order 16244 or trend sequence -171. Mutators change an
 * object's short[] others or its SharedAttrLib record, write the row back and store the row number
 * the sheet returns before justSave. Integer.MAX_VALUE means an absent value and -1 means no row
 * or object; collecting title indices can itself rebuild or delete title 0.
 */
package emo.chart.model;

import app.chart.render.ChartLabelRenderer;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import app.util.StoragePaths;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.control.ChartInteriorRegion;
import emo.chart.control.VChart;
import emo.chart.control.VTitle;
import emo.chart.control.VTrendLine;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ChartUtils;
import emo.commonobj.IntList;
import emo.commonobj.chart.Axis;
import emo.commonobj.chart.Chart;
import emo.commonobj.chart.ChartArea;
import emo.commonobj.chart.DataPoint;
import emo.commonobj.chart.DataTable;
import emo.commonobj.chart.Legend;
import emo.commonobj.chart.LegendItem;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.Series;
import emo.commonobj.chart.SeriesSource;
import emo.commonobj.chart.Title;
import emo.commonobj.chart.TrendLine;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.graphics.objects.CanvasObject;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.Text;

import java.io.File;

/**
 * Has only static methods and no fields; each method takes the sheet plus the chart's row and
 * reaches every other record through that row's Chart at slot 0.
 */
public class ChartDataUtils {
    /**
     * Series indices in row order via collectIndices; with excludeHidden the series
     * ChartSeriesData.isSeriesExcluded reports are dropped, and when the chart has no series row
     * the source indices stand in for them.
     */
    public static int[] getSeriesIndices(DoorsSheet sheet, int row, boolean excludeHidden) {
        return collectIndices(sheet, row, 655360, excludeHidden);
    }

    /**
     * Same as the filtered variant with onlyAssigned true, so series that isSeriesExcluded reports
     * never appear in the result.
     */
    public static int[] getSeriesIndicesOfGroup(DoorsSheet sheet, int row, int group) {
        return getSeriesIndicesOfGroupFiltered(sheet, row, group, true);
    }

    /**
     * Collects the series whose group key 16242 equals the requested group, then returns their
     * indices sorted by order key 16244; null when the chart row is empty, has no series row, or
     * no series is in the group.
     */
    public static int[] getSeriesIndicesOfGroupFiltered(DoorsSheet sheet, int row, int groupFilter, boolean onlyAssigned) {
        if (sheet.getRowDataLength(row) == 0) {
            return null;
        }
        sheet.getRowObject(row);
        // findSubObjectRow answers Integer.MAX_VALUE or -1 when the chart has no series row; both
        // end the lookup with null.
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, 655360);
        if (subRow == Integer.MAX_VALUE || subRow == -1) {
            return null;
        }
        Object[] rowObj = sheet.getRowObject(subRow);
        // The loop visits only the first countNonNull entries, so the series are expected packed
        // at the front of the row array.
        int validCount = ChartAttrUtil.countNonNull(rowObj);
        // A filter of -1 or Integer.MAX_VALUE is treated as group 0, the same group that series
        // without a 16242 key fall into below.
        int targetGroup = (groupFilter == -1 || groupFilter == Integer.MAX_VALUE) ? 0 : groupFilter;
        Object[] filteredSeries = null;
        for (int i = 0; i < validCount; i++) {
            Series series = (Series) rowObj[i];
            // An absent group key reads as Integer.MAX_VALUE and is folded to 0, so a series never
            // given a group belongs to group 0.
            int seriesGroup = AttrUtil.getInt(series.getOthers(), 16242);
            if (seriesGroup == Integer.MAX_VALUE) {
                seriesGroup = 0;
            }
            if (seriesGroup == targetGroup) {
                // appendObject starts from null and grows the array one series at a time, which is
                // why null after the loop means no match.
                filteredSeries = SeriesRangeBuilder.appendObject(filteredSeries, (Object) series);
            }
        }
        if (filteredSeries == null) {
            return null;
        }
        int seriesCount = filteredSeries.length;
        int[] order = new int[seriesCount];
        int[] indices = new int[seriesCount];
        // order and indices are filled in step by position; an excluded series gets -1 in both so
        // the two arrays stay aligned for the sort.
        for (int i = 0; i < seriesCount; i++) {
            Series series = (Series) filteredSeries[i];
            if (!onlyAssigned || !ChartSeriesData.isSeriesExcluded(sheet, row, series.getIndex())) {
                order[i] = AttrUtil.getInt(series.getOthers(), 16244);
                indices[i] = series.getIndex();
            } else {
                order[i] = -1;
                indices[i] = -1;
            }
        }
        for (int i = 0; i < seriesCount; i++) {
            if (order[i] == -1) {
                order = ChartAttrUtil.removeIntAt(order, i);
                seriesCount = order.length;
            }
            if (indices[i] == -1) {
                indices = ChartAttrUtil.removeIntAt(indices, i);
            }
        }
        // sort the indices by their stored order
        for (int i = 0; i < order.length - 1; i++) {
            // Each pass walks j down from the end and swaps any pair out of order, carrying the
            // series index along with its order value; orders [2,0,1] with indices [7,5,6] become
            // [0,2,1]/[5,7,6] after pass 0 and [0,1,2]/[5,6,7] after pass 1.
            int j = order.length - 1;
            while (j > i) {
                if (order[j] < order[j - 1]) {
                    int tempIdx = indices[j - 1];
                    indices[j - 1] = indices[j];
                    indices[j] = tempIdx;
                    int tempOrd = order[j - 1];
                    order[j - 1] = order[j];
                    order[j] = tempOrd;
                }
                j--;
            }
        }
        // The sorted indices go through compactIndices, the same step every collector here applies
        // to arrays that use -1 as a drop marker.
        return ChartAttrUtil.compactIndices(indices);
    }

    /**
     * Flagged selection over group-ordered, non-excluded series; updateChartAttrs calls it with
     * both true and false to find the first series of each kind.
     */
    public static int[] getVisibleSeriesIndices(DoorsSheet sheet, int row, boolean flagged) {
        return getSeriesIndicesOrdered(sheet, row, flagged, true, true);
    }

    /**
     * Keeps the series whose -180 value read through readIntAttr is non-zero when flagged is true,
     * or zero when it is false; byGroup chooses group-by-group order from getAllSeriesIndices
     * instead of plain row order.
     */
    public static int[] getSeriesIndicesOrdered(DoorsSheet sheet, int row, boolean flagged, boolean excludeHidden,
            boolean byGroup) {
        int[] indices;
        if (!byGroup) {
            indices = getSeriesIndices(sheet, row, excludeHidden);
        } else {
            indices = getAllSeriesIndices(sheet, row, excludeHidden);
        }
        if (indices == null) {
            return null;
        }
        int length = indices.length;
        int[] selected = new int[length];
        for (int i = 0; i < length; i++) {
            int readIntAttr = ChartAttrUtil.readIntAttr(sheet, row, 655360, indices[i], -1, -180, true, false);
            // With indices [0,1,2] and -180 values [0,1,0], flagged true gives [-1,1,-1] and so
            // [1]; flagged false gives [0,-1,2] and so [0,2].
            if (readIntAttr == 0) {
                selected[i] = flagged ? -1 : indices[i];
            } else {
                selected[i] = flagged ? indices[i] : -1;
            }
        }
        int[] compactIndices = ChartAttrUtil.compactIndices(selected);
        // When no series matches the result is new int[1], a one-element array holding 0 rather
        // than null; null comes back only when the series list itself is missing.
        return compactIndices == null ? new int[1] : compactIndices;
    }

    /**
     * Linear scan returning the index of the first series whose others value under otherKey equals
     * targetValue; -1 for an empty chart, no series row or no match.
     */
    public static int findSeriesIndexByOther(DoorsSheet sheet, int row, int otherKey, int targetValue) {
        if (sheet.getRowDataLength(row) == 0) {
            return -1;
        }
        sheet.getRowObject(row);
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, 655360);
        if (subRow == Integer.MAX_VALUE) {
            return -1;
        }
        if (subRow != -1) {
            Object[] rowObj = sheet.getRowObject(subRow);
            // The scan runs over the trimmed array, so every entry visited is cast to Series
            // directly.
            Object[] trimmed = ChartAttrUtil.trimNullTail(rowObj);
            int count = trimmed.length;
            for (int i = 0; i < count; i++) {
                if (AttrUtil.getInt(((Series) trimmed[i]).getOthers(), otherKey) == targetValue) {
                    return ((Series) trimmed[i]).getIndex();
                }
            }
        }
        return -1;
    }

    /**
     * Turns the given index into an array slot with findIndexByOrder, the lookup every method here
     * uses to find an object by its index, and returns that Series or null.
     */
    public static Series findSeriesByIndex(DoorsSheet sheet, int row, int order) {
        sheet.getRowObject(row);
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, 655360);
        if (subRow == Integer.MAX_VALUE || subRow == -1) {
            return null;
        }
        Object[] rowObj = sheet.getRowObject(subRow);
        int arrayIndex = ChartAttrUtil.findIndexByOrder(rowObj, 655360, order);
        if (arrayIndex >= 0) {
            return (Series) rowObj[arrayIndex];
        }
        return null;
    }

    /**
     * Walks groups 0 to getNextSeriesValue minus 1 and concatenates each group's order-sorted
     * list; with two groups giving [3,1] and [2] the result is [3,1,2]. Null when the count is
     * negative or no group yields a series.
     */
    public static int[] getAllSeriesIndices(DoorsSheet sheet, int row, boolean onlyAssigned) {
        int nextSeriesOrder = ChartAttrUtil.getNextSeriesValue(sheet, row);
        int[] result = null;
        if (nextSeriesOrder < 0) {
            return null;
        }
        // A group that returns null is skipped, so gaps in group numbers do not stop later groups
        // from being collected.
        for (int i = 0; i < nextSeriesOrder; i++) {
            int[] seriesIndicesOfGroupFiltered = getSeriesIndicesOfGroupFiltered(sheet, row, i, onlyAssigned);
            if (seriesIndicesOfGroupFiltered != null) {
                for (int i3 : seriesIndicesOfGroupFiltered) {
                    result = SeriesRangeBuilder.appendInt(result, i3);
                }
            }
        }
        return result;
    }

    /**
     * The series' own 16243 value, or the chart-wide 16209 value when the series has none; both
     * pack the type in the upper 16 bits, so 131072 reads as type 2, subtype 0.
     */
    public static int findSeriesKindIndex(DoorsSheet sheet, int row, int seriesIndex) {
        int v = ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndex, 16243, false);
        if (v == Integer.MAX_VALUE) {
            v = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209);
        }
        return v;
    }

    /**
     * Row-ordered series with the excluded ones removed; unlike getAllSeriesIndicesFiltered it has
     * no source fallback filtering, since collectIndices is called with excludeHidden false.
     */
    public static int[] getNonHiddenSeriesIndices(DoorsSheet sheet, int row) {
        return getSeriesIndicesFlagged(sheet, row, true);
    }

    /**
     * Collects every series index in row order, then, when applyFilter is set, drops those
     * isSeriesExcluded reports; null when there are no series.
     */
    public static int[] getSeriesIndicesFlagged(DoorsSheet sheet, int row, boolean applyFilter) {
        int[] indices = collectIndices(sheet, row, 655360, false);
        if (indices == null || indices.length == 0) {
            return null;
        }
        int count = indices.length;
        int[] result = new int[count];
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            int val = ChartAttrUtil.readIntAttr(sheet, row, 655360, indices[i], -1, 16244, false, true);
            order[i] = val == -1 ? i : val;
            result[i] = indices[i];
        }
        if (applyFilter) {
            // After a removal j is stepped back so the element that slid into slot j is checked
            // next; [0,1,2] with series 1 excluded becomes [0,2] and slot 1 is tested again, now
            // holding 2.
            for (int j = 0; j < count; j++) {
                if (ChartSeriesData.isSeriesExcluded(sheet, row, result[j])) {
                    result = ChartAttrUtil.removeIntAt(result, j);
                    j--;
                    count = result.length;
                }
            }
        }
        return result;
    }

    /**
     * Source indices in row order; a source that ChartUtils.isSourceRangeHidden reports hidden is
     * left out.
     */
    public static int[] getSeriesSourceIndices(DoorsSheet sheet, int row) {
        return collectIndices(sheet, row, 720896, true);
    }

    /**
     * Whether the chart's categories are left out of the category axis: the chart plots visible
     * cells only (-197 bit 0) and the category range (16240 bit 1, index 16237 in the range row
     * 16210) of its first shown series is hidden - the category-range twin of
     * ChartUtils.isSourceRangeHidden, which tests the values range (bit 2, 16238).
     */
    public static boolean isCategoryExcluded(DoorsSheet sheet, int row) {
        // Any chart whose -197 value has the low bit clear plots every cell, so nothing can be
        // excluded.
        if ((ChartAttrUtil.readIntAttrStoredFlag(sheet, row, 196608, -197) & 1) != 1) {
            return false;
        }
        int[] series = getAllSeriesIndicesFiltered(sheet, row);
        int first = -1;
        // Takes the first non-negative index of the filtered list; the loop stops as soon as one
        // is found.
        for (int i = 0; series != null && i < series.length && first < 0; i++) {
            first = series[i];
        }
        // The source is looked up with the series index, so a series and its source share the same
        // index number.
        SeriesSource source = first < 0 ? null : getSeriesSourceAt(sheet, row, first);
        if (source == null) {
            return false;
        }
        int dataType = AttrUtil.getInt(source.getOthers(), 16240);
        // An absent 16240 or a clear bit 1 means this source has no category range to test.
        if (dataType == Integer.MAX_VALUE || (dataType >> 1 & 1) == 0) {
            return false;
        }
        int rangeRow = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16210);
        int column = AttrUtil.getInt(source.getOthers(), 16237);
        if (rangeRow == -1 || column == Integer.MAX_VALUE) {
            return false;
        }
        Object[] ranges = sheet.getRowObject(rangeRow);
        // The stored column is bounds-checked against the range row before the cast, so a stale
        // column number yields false rather than a range test.
        return ranges != null && column >= 0 && column < ranges.length && ranges[column] != null
                && ChartUtils.isRangeHidden(sheet, (MultiRange) ranges[column]);
    }

    /**
     * Same lookup as findSeriesByIndex but over the SeriesSource row (720896); null when there is
     * no source row or no source with that index.
     */
    public static SeriesSource getSeriesSourceAt(DoorsSheet sheet, int row, int order) {
        sheet.getRowObject(row);
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, 720896);
        if (subRow == Integer.MAX_VALUE || subRow == -1) {
            return null;
        }
        Object[] rowObj = sheet.getRowObject(subRow);
        int arrayIndex = ChartAttrUtil.findIndexByOrder(rowObj, 720896, order);
        if (arrayIndex >= 0) {
            return (SeriesSource) rowObj[arrayIndex];
        }
        return null;
    }

    /**
     * Resolves the worksheet of the first source range found: bits 0 to 3 of a source's 16240
     * select range keys 16236, 16237, 16238 or 16239 in that priority, and the range's book name
     * and sheet ID lead to the sheet through DoorsRegistry.
     */
    public static Worksheet getSourceSheet(DoorsSheet sheet, int row) {
        Object[] rowObj = sheet.getRowObject(ChartAttrUtil.findSubObjectRow(sheet, row, 589824));
        Object[] seriesSources = getObjectsOfType(sheet, row, 720896);
        // No sources means no sheet; the range row read above is only indexed once a source
        // supplies a range key.
        if (seriesSources == null || seriesSources.length == 0) {
            return null;
        }
        int count = seriesSources.length;
        for (int i = 0; i < count; i++) {
            SeriesSource source = (SeriesSource) seriesSources[i];
            int kind = AttrUtil.getInt(source.getOthers(), 16240);
            // A source without a 16240 value ends the search with null instead of moving on to the
            // next source.
            if (kind == Integer.MAX_VALUE) {
                return null;
            }
            // Every branch returns, so the first source with any of bits 0 to 3 set decides the
            // answer; a source with none of them set lets the loop try the next one.
            if ((kind & 1) == 1) {
                MultiRange range = (MultiRange) rowObj[AttrUtil.getInt(source.getOthers(), 16236)];
                DoorsWorkbook book = DoorsRegistry.findBook(range.getBookName());
                if (book == null) {
                    return null;
                }
                return book.getSheet(range.getSheetID());
            } else if ((kind >> 1 & 1) == 1) {
                MultiRange range = (MultiRange) rowObj[AttrUtil.getInt(source.getOthers(), 16237)];
                DoorsWorkbook book = DoorsRegistry.findBook(range.getBookName());
                if (book == null) {
                    return null;
                }
                return book.getSheet(range.getSheetID());
            } else if ((kind >> 2 & 1) == 1) {
                MultiRange range = (MultiRange) rowObj[AttrUtil.getInt(source.getOthers(), 16238)];
                DoorsWorkbook book = DoorsRegistry.findBook(range.getBookName());
                if (book == null) {
                    return null;
                }
                return book.getSheet(range.getSheetID());
            } else if ((kind >> 3 & 1) == 1) {
                MultiRange range = (MultiRange) rowObj[AttrUtil.getInt(source.getOthers(), 16239)];
                DoorsWorkbook book = DoorsRegistry.findBook(range.getBookName());
                if (book == null) {
                    return null;
                }
                return book.getSheet(range.getSheetID());
            }
        }
        return null;
    }

    /**
     * A chart fill record (268435479) for this sheet: state -210 (1 no fill, 2 the colour) and
     * colour -229 (RGB), a solid fill (-231 -1) that is on (-233) for state 2; returns its shared
     * index, what the fill keys (19, 66, 68 ...) of chart parts take.
     */
    public static int buildSharedAttrOf(DoorsSheet sheet, int state, int rgb) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int buffer = lib.newAttrBuffer(4);
        lib.putAttr(buffer, -210, state);
        lib.putAttr(buffer, -229, rgb);
        lib.putAttr(buffer, -233, state == 2 ? 1 : 0);
        lib.putAttr(buffer, -231, -1);
        // commit turns the buffer into a record of type 268435479 and updateAttrRef registers it
        // for this sheet; every build method in this class ends with this same two-step pattern
        // and returns the resulting shared index.
        return lib.updateAttrRef(-1, -1, -1, 268435479, lib.commit(buffer, 268435479, -1), sheet.getID());
    }

    /**
     * Packs the seven arguments, in order, under keys -163, -162, -161, -157, -156, -159 and -158
     * into a record of type 268435490 and returns its shared index.
     */
    public static int buildSharedAttrIndex(DoorsSheet sheet, int legendFlags, int legendStyle, int axisFlags, int axisStyle, int valueFlags, int textCount, int trendGroup) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int buffer = lib.newAttrBuffer(7);
        lib.putAttr(buffer, -163, legendFlags);
        lib.putAttr(buffer, -162, legendStyle);
        lib.putAttr(buffer, -161, axisFlags);
        lib.putAttr(buffer, -157, axisStyle);
        lib.putAttr(buffer, -156, valueFlags);
        lib.putAttr(buffer, -159, textCount);
        lib.putAttr(buffer, -158, trendGroup);
        return lib.updateAttrRef(-1, -1, -1, 268435490, lib.commit(buffer, 268435490, -1), sheet.getID());
    }

    /**
     * Returns the text object in cell table 74 that a chart object points to: each kind keeps that
     * cell position under its own others key, Title 32764, LegendItem 32762, TrendLine 32763 and
     * DataPoint 32765. Any other row type, or an index with no object, yields null.
     */
    public static AbstractDoorsObject getChartObjectAt(DoorsSheet sheet, int row, int rowAttr, int index) {
        if (sheet.getRowObject(row) == null) {
            return null;
        }
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr);
        if (subRow == Integer.MAX_VALUE || subRow == -1) {
            return null;
        }
        Object[] rowObj = sheet.getRowObject(subRow);
        int arrayIndex = ChartAttrUtil.findIndexByOrder(rowObj, rowAttr, index);
        if (arrayIndex < 0) {
            return null;
        }
        int textCount;
        if (rowAttr == 786432) {
            textCount = AttrUtil.getInt(((Title) rowObj[arrayIndex]).getOthers(), 32764);
        } else if (rowAttr == 524288) {
            textCount = AttrUtil.getInt(((LegendItem) rowObj[arrayIndex]).getOthers(), 32762);
        } else if (rowAttr == 851968) {
            textCount = AttrUtil.getInt(((TrendLine) rowObj[arrayIndex]).getOthers(), 32763);
        } else if (rowAttr == 327680) {
            textCount = AttrUtil.getInt(((DataPoint) rowObj[arrayIndex]).getOthers(), 32765);
        } else {
            return null;
        }
        // Cell table 74 is the same table setObjectAt and setObjectText write title, trend-line
        // and data-point texts into.
        return (AbstractDoorsObject) sheet.getCellObject(74, textCount);
    }

    /**
     * Title indices with titles lacking text dropped; collecting them may also rebuild or delete
     * title 0, as collectIndices does.
     */
    public static int[] getTitleIndices(DoorsSheet sheet, int row) {
        return collectIndices(sheet, row, 786432, true);
    }

    /**
     * Places each trend line at the slot named by its -171 sequence, or at its own row position
     * when that value is -1; indices [a,b,c] with sequences [2,0,1] give [b,c,a]. The sequences
     * are expected to be distinct and within 0 to count minus 1, which removeObject keeps by
     * renumbering.
     */
    public static int[] getTrendLinesByGroup(DoorsSheet sheet, int row) {
        int[] trendIndices = collectIndices(sheet, row, 851968, true);
        if (trendIndices == null || trendIndices.length == 0) {
            return null;
        }
        int count = trendIndices.length;
        int[] result = new int[count];
        int[] order = new int[count];
        for (int i = 0; i < count; i++) {
            int val = ChartAttrUtil.readIntAttr(sheet, row, 851968, trendIndices[i], -1, -171, true, true);
            if (val == -1) {
                order[i] = i;
            } else {
                order[i] = val;
            }
            result[order[i]] = trendIndices[i];
        }
        return result;
    }

    /**
     * Keeps the trend-line indices whose upper 16 bits equal legendGroup; removeObject passes a
     * series index here to find that series' trend lines. Returns an empty array when none match
     * and null when there are no trend lines at all.
     */
    public static int[] getLegendItemIndicesOfGroup(DoorsSheet sheet, int row, int legendGroup) {
        int[] trendIndices = collectIndices(sheet, row, 851968, true);
        if (trendIndices == null || trendIndices.length == 0) {
            return null;
        }
        int[] result = new int[0];
        for (int i : trendIndices) {
            // Trend-line indices carry a series number in the upper half, so index 131073 (2 << 16
            // | 1) belongs to group 2.
            if ((i >> 16) == legendGroup) {
                result = SeriesRangeBuilder.appendInt(result, i);
            }
        }
        return result;
    }

    /**
     * Splits the sequence-ordered trend lines into two blocks by their owning series' -180 value
     * and moves the block that contains the first entry to the back, keeping order inside each
     * block; with reverse each block is also reversed in place.
     */
    public static int[] reorderTrendLines(DoorsSheet sheet, int row, boolean reverse) {
        int[] trendOrder = getTrendLinesByGroup(sheet, row);
        if (trendOrder == null || trendOrder.length <= 1) {
            return trendOrder;
        }
        int count = trendOrder.length;
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        boolean[] isHidden = new boolean[count];
        int hiddenCount = 0;
        for (int i = 0; i < count; i++) {
            // The trend line's index shifted right by 16 names its series, whose shared record of
            // type 268435499 supplies the -180 value.
            AbstractDoorsObject seriesObj = (Series) getChartObject(sheet, row, 655360, ((TrendLine) getChartObject(sheet, row, 851968, trendOrder[i])).getIndex() >> 16);
            if (seriesObj != null) {
                int visible = lib.getInt(268435499, seriesObj.getSharedAttrIndex(), -180);
                // An absent -180 value counts the same as 1; a series that cannot be found leaves
                // its entry false.
                isHidden[i] = visible == Integer.MAX_VALUE || visible == 1;
            }
        }
        for (int i = 0; i < count; i++) {
            if (isHidden[i]) {
                hiddenCount++;
            }
        }
        int[] result = new int[count];
        int gap = 0;
        // Example for the else branch: flags [false,true,false] over [t0,t1,t2] put t1 at slot 0
        // and t0, t2 after it, giving [t1,t0,t2]; if the first flag were true the unflagged
        // entries would lead instead.
        if (isHidden[0]) {
            int offsetInc = count - hiddenCount;
            for (int i = 0; i < count; i++) {
                if (isHidden[i]) {
                    result[offsetInc + gap] = trendOrder[i];
                    gap++;
                } else {
                    result[i - gap] = trendOrder[i];
                }
            }
        } else {
            for (int i = 0; i < count; i++) {
                if (isHidden[i]) {
                    result[i - gap] = trendOrder[i];
                } else {
                    result[hiddenCount + gap] = trendOrder[i];
                    gap++;
                }
            }
        }
        if (!reverse) {
            return result;
        }
        int[] reversed = new int[count];
        int pos = 0;
        // Reverses each block separately, so [t1,t0,t2] with one flagged entry becomes [t1,t2,t0]:
        // the leading block of one stays, the trailing two swap.
        if (isHidden[0]) {
            int visibleCount = count - hiddenCount;
            int i = 0;
            while (i < visibleCount) {
                reversed[i] = result[(visibleCount - i) - 1];
                i++;
            }
            for (int j = 0; j < hiddenCount; j++) {
                reversed[j + visibleCount] = result[((visibleCount + hiddenCount) - j) - 1];
            }
        } else {
            int i = 0;
            while (i < hiddenCount) {
                reversed[i] = result[(hiddenCount - i) - 1];
                i++;
            }
            int total = count - hiddenCount;
            while (pos < total) {
                reversed[pos + hiddenCount] = result[((hiddenCount + total) - pos) - 1];
                pos++;
            }
        }
        return reversed;
    }

    /**
     * True only when there is at least one series and none of them, by its own 16243 type or else
     * the chart's 16209 type, has type 3, 4, 6, 7, 8 or 13.
     */
    public static boolean isSimpleDataChart(DoorsSheet sheet, int row) {
        int[] seriesIndices = getSeriesIndices(sheet, row, false);
        if (seriesIndices == null) {
            return false;
        }
        int chartTypeValue = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209);
        for (int i = 0; i < seriesIndices.length; i++) {
            int seriesTypeValue = ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndices[i], 16243, false);
            int seriesType = seriesTypeValue == Integer.MAX_VALUE ? chartTypeValue >> 16 : seriesTypeValue >> 16;
            if (seriesType == 4 || seriesType == 3 || ((seriesType >= 6 && seriesType <= 8) || seriesType == 13)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Splits the chart's 16209 value into type (upper 16 bits) and subtype (lower 16 bits) and
     * asks isCompatibleChartType.
     */
    public static boolean isChartTypeWithLabel(DoorsSheet sheet, int row) {
        int readIntAttr = ChartAttrUtil.readIntAttr(sheet, row, 196608, -1, -1, 16209, false, true);
        return isCompatibleChartType(readIntAttr >> 16, readIntAttr & 65535);
    }

    /**
     * True for types 10 to 13 with any subtype, type 0 with subtypes 3 to 6, type 1 with 3 to 5,
     * type 2 with 6, type 3 with 1 or 3, and type 5 with 3 to 5; everything else is false.
     */
    public static boolean isCompatibleChartType(int type, int subType) {
        return type == 10 || type == 11 || type == 12 || type == 13 || (type == 0 && (subType == 3 || subType == 4 || subType == 5 || subType == 6)) || ((type == 2 && subType == 6) || ((type == 1 && (subType == 3 || subType == 4 || subType == 5)) || ((type == 3 && (subType == 1 || subType == 3)) || (type == 5 && subType > 2 && subType < 6))));
    }

    /**
     * The low bit alone decides, since an odd value is never 0; -3 & 1 is 1 in two's complement,
     * so negative odd values also count.
     */
    public static boolean isOddNonZero(int value) {
        return value != 0 && (value & 1) == 1;
    }

    /**
     * Returns the first series, in row order and including excluded ones, whose getCategoryIndex
     * value has the given number in its upper 16 bits; -1 when none does.
     */
    public static int findSeriesIndexOfGroup(DoorsSheet sheet, int row, int group) {
        int[] seriesIndices = getSeriesIndices(sheet, row, false);
        if (seriesIndices == null) {
            return -1;
        }
        int length = seriesIndices.length;
        for (int i = 0; i < length; i++) {
            if ((ChartAttrUtil.getCategoryIndex(sheet, row, seriesIndices[i]) >> 16) == group) {
                return seriesIndices[i];
            }
        }
        return -1;
    }

    /**
     * True only when the chart has a title row and findIndexByOrder finds the title with index 0
     * in it.
     */
    public static boolean hasTitleObject(DoorsSheet sheet, int row) {
        if (sheet.getRowDataLength(row) == 0) {
            return false;
        }
        sheet.getRowObject(row);
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, 786432);
        if (subRow == Integer.MAX_VALUE || subRow == -1 || ChartAttrUtil.findIndexByOrder(sheet.getRowObject(subRow), 786432, 0) < 0) {
            return false;
        }
        return true;
    }

    /**
     * Adds newSource plus a matching Series. A chart without a source row gets both at index 0 in
     * fresh single rows. Otherwise the new pair takes the first free index, and the new series
     * copies type, -180 value and group from the first series of a chosen group. Both rows are
     * then written back and the chart saved.
     */
    public static void addSeriesSource(DoorsSheet sheet, int row, SeriesSource newSource, boolean assignAsNew) {
        int newSourceIndex;
        if (sheet.getRowDataLength(row) == 0) {
            return;
        }
        // The chart object is always taken from slot 0 of the chart row.
        Chart chart = (Chart) sheet.getRowObject(row)[0];
        int sourceRow = AttrUtil.getInt(chart.getOthers(), 16208);
        // An absent or -1 16208 means no source row yet; both rows are created and their numbers
        // stored under 16208 and 16203.
        if (sourceRow == Integer.MAX_VALUE || sourceRow == -1) {
            newSource.setIndex(0);
            Series newSeries0 = new Series(0);
            // The first series gets order 0 in key 16244, making it the first in the display order
            // getSeriesIndicesOfGroupFiltered sorts by.
            newSeries0.setOthers(AttrUtil.putInt(newSeries0.getOthers(), 16244, 0, false));
            SeriesSource[] srcArr = {newSource};
            Series[] serArr0 = {newSeries0};
            int newSourceRow = sheet.setSingleRowObject(srcArr);
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16208, newSourceRow, false));
            int newSeriesRow = sheet.setSingleRowObject(serArr0);
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16203, newSeriesRow, false));
        } else {
            int seriesRow = AttrUtil.getInt(chart.getOthers(), 16203);
            Object[] rowObject = sheet.getRowObject(sourceRow);
            int sourceCount = ChartAttrUtil.countNonNull(rowObject);
            SeriesSource[] sources = new SeriesSource[sourceCount];
            // Copies the packed front of each row into typed arrays; the sources are expected
            // sorted by index and at least one present, since sources[0] is read next.
            for (int i = 0; i < sourceCount; i++) {
                sources[i] = (SeriesSource) rowObject[i];
            }
            Object[] seriesRowObject = sheet.getRowObject(seriesRow);
            int seriesCount = ChartAttrUtil.countNonNull(seriesRowObject);
            Series[] serArr = new Series[seriesCount];
            for (int i = 0; i < seriesCount; i++) {
                serArr[i] = (Series) seriesRowObject[i];
            }
            // find the first free source index
            int index = sources[0].getIndex();
            // With indices [0,1,3] the walk stops at the gap and picks 2; with [0,1,2] it runs off
            // the end and the check below bumps it to 3; with [0] it gives 1; if index 0 itself is
            // unused the answer is 0.
            if (index == 0) {
                int j = 1;
                while (true) {
                    if (j >= sourceCount) {
                        break;
                    } else if (index != sources[j].getIndex() - 1) {
                        index++;
                        break;
                    } else {
                        index++;
                        j++;
                    }
                }
                if (index == sources[sourceCount - 1].getIndex()) {
                    index++;
                }
            } else {
                index = 0;
            }
            newSource.setIndex(index);
            // The new source goes in at array position index, the same number as its source index,
            // keeping the row sorted by index.
            Object[] insertObjectAt = ChartAttrUtil.insertObjectAt((Object[]) sources, index, newSource);
            int newLen = ChartAttrUtil.countNonNull(insertObjectAt);
            SeriesSource[] newSrcArr = new SeriesSource[newLen];
            for (int i = 0; i < newLen; i++) {
                newSrcArr[i] = (SeriesSource) insertObjectAt[i];
            }
            Series newSeries = new Series(index);
            // Order newLen minus 1 puts the new series after every existing one in the 16244
            // order.
            newSeries.setOthers(AttrUtil.putInt(newSeries.getOthers(), 16244, newLen - 1, false));
            if (!assignAsNew) {
                // assignAsNew false puts the series in the last group, numbered getNextSeriesValue
                // minus 1; true puts it in group 0.
                newSourceIndex = ChartAttrUtil.getNextSeriesValue(sheet, row) - 1;
            } else {
                newSourceIndex = 0;
            }
            // The first series of that group, including excluded ones, serves as the template
            // whose category value and -180 value the new series copies.
            int seriesRef = getSeriesIndicesOfGroupFiltered(sheet, row, newSourceIndex, false)[0];
            int kind = ChartAttrUtil.getCategoryIndex(sheet, row, seriesRef);
            int isVisible = ChartAttrUtil.readIntAttrStored(sheet, row, 655360, seriesRef, -180);
            SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
            // The -180 value is written into the new series' shared record of type 268435499 and
            // the new index stored on the series for this sheet.
            newSeries.setSharedAttrIndex(lib, lib.setAttr(268435499, newSeries.getSharedAttrIndex(), -180, isVisible), sheet.getID(), sheet.getID());
            newSeries.setOthers(AttrUtil.putInt(newSeries.getOthers(), 16243, kind, false));
            newSeries.setOthers(AttrUtil.putInt(newSeries.getOthers(), 16242, newSourceIndex, false));
            // For chart type 9 two more nested values are set to 1 in the series record, under
            // sub-keys 72/-155 and 30/-163.
            if ((ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209) >> 16) == 9) {
                newSeries.setSharedAttrIndex(lib, lib.setSubIntAttr(268435499, newSeries.getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                newSeries.setSharedAttrIndex(lib, lib.setSubIntAttr(268435499, newSeries.getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
            }
            Object[] insertAddSeries = ChartAttrUtil.insertObjectAt((Object[]) serArr, index, newSeries);
            int addedCount = ChartAttrUtil.countNonNull(insertAddSeries);
            Series[] seriesAdd = new Series[addedCount];

            for (int i = 0; i < addedCount; i++) {
                seriesAdd[i] = (Series) insertAddSeries[i];
            }

            // modifyRowObject can return a different row, so each returned number is stored back
            // under 16203 and 16208 before the chart is saved.
            int newSeriesRow = sheet.modifyRowObject(seriesRow, seriesAdd);
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16203, newSeriesRow, false));
            int newSourceRow = sheet.modifyRowObject(sourceRow, newSrcArr);
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16208, newSourceRow, false));
        }
        chart.justSave(sheet.getParent().getMainSave(), sheet, row, 0, false, 0);
    }

    /**
     * True when the chart has no series, its first series is type 9, it has no axes or more than
     * two, or a later series differs in category value or has group key 16242 equal to 1.
     */
    private static boolean needsRebuild(DoorsSheet sheet, int row) {
        int[] seriesIndices = getSeriesIndices(sheet, row, false);
        if (seriesIndices == null || seriesIndices.length == 0) {
            return true;
        }
        int firstKind = ChartAttrUtil.getCategoryIndex(sheet, row, seriesIndices[0]);
        if (firstKind >> 16 == 9) {
            return true;
        }
        int[] axisIndices = getAxisIndices(sheet, row);
        if (axisIndices == null || axisIndices.length > 2) {
            return true;
        }
        for (int i = 1; i < seriesIndices.length; i++) {
            if (ChartAttrUtil.getCategoryIndex(sheet, row, seriesIndices[i]) != firstKind) {
                return true;
            }
            if (ChartAttrUtil.readIntAttr(sheet, row, 655360, seriesIndices[i], -1, 16242, false, true) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any non-excluded series has a -180 value of 0.
     */
    private static boolean hasUnflaggedSeries(DoorsSheet sheet, int row) {
        int[] indices = getAllSeriesIndices(sheet, row, true);
        if (indices == null) {
            return false;
        }
        for (int index : indices) {
            if (ChartAttrUtil.readIntAttr(sheet, row, 655360, index, -1, -180, true, false) == 0) {
                return true;
            }
        }
        return false;
    }

    public static void applyDataLabelStyle(DoorsSheet sheet, int row, int seriesIndex) {
        int[] seriesIndices;
        int[] dataPointIndices;
        // A negative seriesIndex means the whole chart: chart-level style, every non-excluded
        // series and every data point; otherwise only that series and its data points.
        if (seriesIndex < 0) {
            seriesIndices = getAllSeriesIndicesFiltered(sheet, row);
        } else {
            seriesIndices = new int[]{seriesIndex};
        }
        if (seriesIndices == null || seriesIndices.length == 0) {
            return;
        }
        if (seriesIndex < 0) {
            // Chart-level pass on the -134 value (sub-key 31): types 3 and 6 react to mask 16
            // only, type 8 to mask 8 only, other types to either.
            int chartType = ChartAttrUtil.readIntAttr(sheet, row, 196608, -1, -1, 16209, false, true) >> 16;
            int style = ChartAttrUtil.readIntAttr(sheet, row, 196608, -1, 31, -134, true, false);
            if (style != Integer.MAX_VALUE) {
                if (chartType == 3 || chartType == 6) {
                    if ((style & 16) == 16) {
                        // For mask 16 setBitFlag turns position 2 on and position 4 off before the
                        // value is written back with applyIntValue.
                        int newStyle = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(style, true, 2), false, 4);
                        ChartAttrUtil.applyIntValue(sheet, row, 196608, -1, 31, -134, newStyle, true);
                    }
                } else if (chartType == 8) {
                    if ((style & 8) == 8) {
                        int newStyle = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(style, true, 2), false, 3);
                        ChartAttrUtil.applyIntValue(sheet, row, 196608, -1, 31, -134, newStyle, true);
                    }
                } else if ((style & 16) == 16 || (style & 8) == 8) {
                    // Other types that show mask 16 or 8 get position 2 on and positions 3 and 4
                    // both off.
                    int newStyle = ChartAttrUtil.setBitFlag(
                            ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(style, true, 2), false, 3), false, 4);
                    ChartAttrUtil.applyIntValue(sheet, row, 196608, -1, 31, -134, newStyle, true);
                }
            }
        }
        int length = seriesIndices.length;
        for (int i = 0; i < length; i++) {
            // The same rules per series, keyed on each series' own category type; a series with no
            // -134 value is skipped.
            int categoryIndex = ChartAttrUtil.getCategoryIndex(sheet, row, seriesIndices[i]) >> 16;
            int valStyle = ChartAttrUtil.readIntAttr(sheet, row, 655360, seriesIndices[i], 31, -134, true, false);
            if (valStyle == Integer.MAX_VALUE) {
                continue;
            }
            if (categoryIndex == 3 || categoryIndex == 6) {
                if ((valStyle & 16) == 16) {
                    int newStyle = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(valStyle, true, 2), false, 4);
                    ChartAttrUtil.applyIntValue(sheet, row, 655360, seriesIndices[i], 31, -134, newStyle, true);
                }
            } else if (categoryIndex == 8) {
                if ((valStyle & 8) == 8) {
                    int newStyle = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(valStyle, true, 2), false, 3);
                    ChartAttrUtil.applyIntValue(sheet, row, 655360, seriesIndices[i], 31, -134, newStyle, true);
                }
            } else if ((valStyle & 16) == 16 || (valStyle & 8) == 8) {
                int newStyle = ChartAttrUtil.setBitFlag(
                        ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(valStyle, true, 2), false, 3), false, 4);
                ChartAttrUtil.applyIntValue(sheet, row, 655360, seriesIndices[i], 31, -134, newStyle, true);
            }
        }
        if (seriesIndex < 0) {
            dataPointIndices = getDataPointIndices(sheet, row);
        } else {
            dataPointIndices = getDataPointIndicesByGroup(sheet, row, seriesIndex);
        }
        if (dataPointIndices != null && dataPointIndices.length != 0) {
            int pointCount = dataPointIndices.length;
            for (int i = 0; i < pointCount; i++) {
                // A data point's index holds its series number in the upper 16 bits, so point (1
                // << 16) | 4 takes its type from series 1.
                int categoryIndex2 = ChartAttrUtil.getCategoryIndex(sheet, row, dataPointIndices[i] >> 16) >> 16;
                int valStyle = ChartAttrUtil.readIntAttr(sheet, row, 327680, dataPointIndices[i], 31, -134, true, false);
                if (valStyle == Integer.MAX_VALUE) {
                    continue;
                }
                if (categoryIndex2 == 3 || categoryIndex2 == 6) {
                    if ((valStyle & 16) == 16) {
                        int newStyle = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(valStyle, true, 2), false, 4);
                        ChartAttrUtil.applyIntValue(sheet, row, 327680, dataPointIndices[i], 31, -134, newStyle, true);
                    }
                } else if (categoryIndex2 == 8) {
                    if ((valStyle & 8) == 8) {
                        int newStyle = ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(valStyle, true, 2), false, 3);
                        ChartAttrUtil.applyIntValue(sheet, row, 327680, dataPointIndices[i], 31, -134, newStyle, true);
                    }
                } else if ((valStyle & 16) == 16 || (valStyle & 8) == 8) {
                    int newStyle = ChartAttrUtil.setBitFlag(
                            ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(valStyle, true, 2), false, 3), false, 4);
                    ChartAttrUtil.applyIntValue(sheet, row, 327680, dataPointIndices[i], 31, -134, newStyle, true);
                }
            }
        }
    }

    /**
     * Reads -458 of axis attr 58 (primary) or 59: 1 gives true, -1 (unset) gives true only for
     * category codes 3 and 6, and every other value gives false.
     */
    public static boolean isReversedAxis(DoorsSheet sheet, int row, boolean isPrimary, int categoryCode) {
        int axisAttrIndex = isPrimary ? 58 : 59;
        int attrIndex = ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, axisAttrIndex, -458);
        if (attrIndex == -1) {
            if (categoryCode != 3 && categoryCode != 6) {
                return false;
            }
            return true;
        } else if (attrIndex == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The source sheet and row are not used; only the data-label style of the target chart is
     * reapplied.
     */
    public static void resetChartStyle(DoorsSheet targetSheet, int targetRow, DoorsSheet sourceSheet, int sourceRow) {
        applyDataLabelStyle(targetSheet, targetRow, -1);
    }

    /**
     * Finds the distinct (-180 value, 16243 type) pairs among the non-excluded series, then, for
     * some series counts and axis settings, rewrites the chart's 16209 type to one of the
     * 589824-based values (9 << 16 plus subtype 0 to 3) and may renumber series orders.
     */
    public static void normalizeSeriesLayout(DoorsSheet sheet, int row) {
        int[] indices = getAllSeriesIndicesFiltered(sheet, row);
        int seriesCount = indices == null ? 0 : indices.length;
        // distinct (flag, kind) pairs of the series
        IntList pairs = new IntList();
        // pairs is a flat list [v0, k0, v1, k1, ...] in first-seen order, so the loop steps j by 2
        // and compares slot j with the -180 value and slot j+1 with the type.
        for (int i = 0; i < seriesCount; i++) {
            int visible = ChartAttrUtil.readIntAttrStored(sheet, row, 655360, indices[i], -180);
            int kind = ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, indices[i], 16243, false);
            int pairCount = pairs.size();
            boolean found = false;
            int j = 0;
            while (true) {
                if (j < pairCount) {
                    if (pairs.get(j) == visible && pairs.get(j + 1) == kind) {
                        found = true;
                        break;
                    }
                    j += 2;
                } else {
                    break;
                }
            }
            if (!found) {
                pairs.add(visible);
                pairs.add(kind);
            }
        }
        int groupCount = pairs.size() / 2;
        int[] groups = pairs.toArray();
        // Three series of one pair whose type is 2 with subtype below 3, and axis 58 having -121
        // equal to 1, become chart type 589824; four series of one pair with 58/-120 equal to 1
        // become 589825.
        if (seriesCount == 3) {
            if (groupCount == 1 && groups[1] >> 16 == 2 && (groups[1] & 65535) < 3 && ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, 58, -121) == 1) {
                ChartAttrUtil.setOthersInt(sheet, row, 196608, 16209, 589824);
            }
        } else if (seriesCount == 4) {
            if (groupCount == 1 && ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, 58, -120) == 1) {
                ChartAttrUtil.setOthersInt(sheet, row, 196608, 16209, 589825);
            }
        }
        // Needs four or five series in exactly two pairs with -180 values 0 and 1 and types 0 and
        // 2; the pair whose -180 is 0 decides the axis tested: its type 0 tests -121 on axis 58,
        // type 2 tests it on axis 59.
        boolean pairedAxisMatch = (seriesCount == 4 || seriesCount == 5) && groupCount == 2 && ((groups[0] == 0 && groups[2] == 1 && ((groups[1] >> 16 == 0 && groups[3] >> 16 == 2 && ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, 58, -121) == 1) || (groups[1] >> 16 == 2 && groups[3] >> 16 == 0 && ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, 59, -121) == 1))) || (groups[0] == 1 && groups[2] == 0 && ((groups[1] >> 16 == 2 && groups[3] >> 16 == 0 && ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, 58, -121) == 1) || (groups[1] >> 16 == 0 && groups[3] >> 16 == 2 && ChartAttrUtil.readIntAttrWithRow(sheet, row, 196608, 59, -121) == 1))));
        if (pairedAxisMatch) {
            // On a match series 0 to 3 (and 4 with five series) get order equal to their index,
            // and the chart type becomes 589826 for four series or 589827 for five.
            ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, 0, 16244, 0);
            ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, 1, 16244, 1);
            ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, 2, 16244, 2);
            ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, 3, 16244, 3);
            if (seriesCount == 4) {
                ChartAttrUtil.setOthersInt(sheet, row, 196608, 16209, 589826);
            } else if (seriesCount == 5) {
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, 4, 16244, 4);
                ChartAttrUtil.setOthersInt(sheet, row, 196608, 16209, 589827);
            }
        }
    }

    /**
     * Sets used[offsetCol] for the text-range column of each chart text: title, trend-line and
     * data-point labels, any label being edited, and text editors in the chart's source shapes,
     * including group (type 22) and canvas (type 21) children. Chart texts are deleted first,
     * link-chart shapes return early, and any exception ends the walk, leaving used partly filled.
     */
    public static void markUsedOffsets(DoorsSheet sheet, ApplicationChart appChart, boolean[] used) {
        try {
            appChart.delChartText();

            Object shapeObj = appChart.getSolidObject();
            if (shapeObj instanceof ShapeObject && ((ShapeObject) shapeObj).isLinkChartType()) {
                return;
            }

            VChart vChart = appChart.getVChart();
            int chartRow = appChart.getIndex();
            int titleRow = ChartAttrUtil.findSubObjectRow(sheet, chartRow, 786432);
            if (titleRow != Integer.MAX_VALUE) {
                Object[] rowObject = ChartAttrUtil.trimNullTail(sheet.getRowObject(titleRow));
                if (!(rowObject == null || rowObject.length == 0)) {
                    for (Object o : rowObject) {
                        Title title = (Title) o;
                        AbstractDoorsObject tObj = ChartDataUtils.getChartObjectAt(sheet, chartRow, 786432, title.getIndex());
                        // Only objects of doors type 0x380000 are treated as TextObjectEditor;
                        // other title objects are passed over.
                        if (tObj != null && tObj.getDoorsObjectType() == 0x380000) {
                            int offsetCol = ((TextObjectEditor) tObj).getRange().getOffsetCol();
                            if (offsetCol < used.length)
                                used[offsetCol] = true;
                        }
                    }
                    // A title currently in edit mode holds its text in the editor, so its column
                    // is marked too.
                    ChartInteriorRegion editComp = vChart.getEditComponent();
                    if (editComp instanceof VTitle) {
                        VTitle vTitle = (VTitle) editComp;
                        if (vTitle.isEditing()) {
                            TextObjectEditor textObj = vTitle.getTextObj();
                            if (textObj != null) {
                                int offsetCol = textObj.getRange().getOffsetCol();
                                if (offsetCol < used.length)
                                    used[offsetCol] = true;
                            }
                        }
                    }
                }
            }
            int trendRow = ChartAttrUtil.findSubObjectRow(sheet, chartRow, 851968);
            if (trendRow != Integer.MAX_VALUE) {
                Object[] rowObject = sheet.getRowObject(trendRow);
                if (!(rowObject == null || rowObject.length == 0)) {
                    for (VTrendLine vLine : vChart.getChartArea().getTrendList()) {
                        if (vLine.isEditing()) {
                            TextObjectEditor textObj = vLine.getTextObject();
                            if (textObj != null) {
                                int offsetCol = textObj.getRange().getOffsetCol();
                                if (offsetCol < used.length)
                                    used[offsetCol] = true;
                            }
                        }
                    }
                    for (int i = 0; i < rowObject.length; i++) {
                        if (rowObject[i] != null) {
                            AbstractDoorsObject o = getChartObjectAt(sheet, chartRow, 851968, ((TrendLine) rowObject[i]).getIndex());
                            if (o != null && o.getDoorsObjectType() == 0x380000) {
                                int offsetCol = ((TextObjectEditor) o).getRange().getOffsetCol();
                                if (offsetCol < used.length)
                                    used[offsetCol] = true;
                            }
                        }
                    }
                }
            }
            int pointRow = ChartAttrUtil.findSubObjectRow(sheet, chartRow, 327680);
            if (pointRow != Integer.MAX_VALUE) {
                Object[] rowObject = ChartAttrUtil.trimNullTail(sheet.getRowObject(pointRow));
                if (!(rowObject == null || rowObject.length == 0)) {
                    for (int i = 0; i < rowObject.length; i++) {
                        DataPoint point = (DataPoint) rowObject[i];
                        AbstractDoorsObject tObj = ChartDataUtils.getChartObjectAt(sheet, chartRow, 0x50000, point.getIndex());
                        if (tObj != null && tObj.getDoorsObjectType() == 0x380000) {
                            int offsetCol = ((TextObjectEditor) tObj).getRange().getOffsetCol();
                            if (offsetCol < used.length)
                                used[offsetCol] = true;
                        }
                    }
                    for (ChartLabelRenderer renderer : vChart.getChartArea().getChartDrawList()) {
                        if (renderer.isEditing()) {
                            // The chart's data index packs a 1-based group in the upper half and a
                            // 1-based point in the lower half; (2 << 16) | 3 becomes the 0-based
                            // key (1 << 16) + 2 = 65538 for getTextObjectAt.
                            int groupIndex = vChart.getDataIndex() >> 16;
                            int pointIndex = vChart.getDataIndex() & 65535;
                            int base = (groupIndex - 1) << 16;
                            TextObjectEditor o = renderer.getTextObjectAt(base + (pointIndex - 1));
                            if (o != null) {
                                int offsetCol = o.getRange().getOffsetCol();
                                if (offsetCol < used.length)
                                    used[offsetCol] = true;
                            }
                        }
                    }
                }
            }
            ShapeObject[] sourceObjects = ChartAttrUtil.getSeriesSources(sheet, chartRow);
            if (sourceObjects != null) {
                for (int i = 0, len = sourceObjects.length; i < len; i++) {
                    ShapeEditor edit = sourceObjects[i].getDataByPointer();
                    // Content type 7 marks a text editor; only its range column is recorded, and
                    // negative columns are ignored here.
                    if (edit != null && edit.getContentType() == 7) {
                        TextObjectEditor textObject = (TextObjectEditor) edit;
                        int offsetCol = textObject.getRange().getOffsetCol();
                        if (offsetCol >= 0 && offsetCol < used.length) {
                            used[offsetCol] = true;
                        }
                    } else if (sourceObjects[i].getObjectType() == 22) {
                        ShapeObject[] objs = sourceObjects[i].getObjects();
                        if (objs != null) {
                            for (int sin = 0; sin < objs.length; sin++) {
                                edit = objs[sin].getDataByPointer();
                                if (edit != null && edit.getContentType() == 7) {
                                    TextObjectEditor textObject = (TextObjectEditor) edit;
                                    int offsetCol = textObject.getRange().getOffsetCol();
                                    if (offsetCol >= 0 && offsetCol < used.length) {
                                        used[offsetCol] = true;
                                    }
                                }
                            }
                        }
                    } else if (sourceObjects[i].getObjectType() == 21) {
                        // A canvas lists its current children; a group among them is opened one
                        // more level, deeper nesting is not searched.
                        ShapeObject[] objs = ((CanvasObject) sourceObjects[i]).getCurrentObjects();
                        if (objs != null) {
                            for (int sJ = 0, sLen = objs.length; sJ < sLen; sJ++) {
                                edit = objs[sJ].getDataByPointer();
                                if (edit != null && edit.getContentType() == 7) {
                                    TextObjectEditor textObject = (TextObjectEditor) edit;
                                    int offsetCol = textObject.getRange().getOffsetCol();
                                    if (offsetCol >= 0 && offsetCol < used.length) {
                                        used[offsetCol] = true;
                                    }
                                } else if (objs[sJ].getObjectType() == 22) {
                                    ShapeObject[] innerObjs = objs[sJ].getObjects();
                                    if (innerObjs != null) {
                                        for (int sin = 0; sin < innerObjs.length; sin++) {
                                            edit = innerObjs[sin].getDataByPointer();
                                            if (edit != null && edit.getContentType() == 7) {
                                                TextObjectEditor textObject = (TextObjectEditor) edit;
                                                int offsetCol = textObject.getRange().getOffsetCol();
                                                if (offsetCol >= 0 && offsetCol < used.length) {
                                                    used[offsetCol] = true;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
        }

    }

    /**
     * Recomputes positions 4 to 7 of the chart's -197 value from the types of the first flagged
     * and first unflagged series, writes the record back, and for positions 7 and 6 turns on
     * position 8 of the -140 value of axes 2 and 3. getVisibleSeriesIndices returns {0} rather
     * than null when nothing matches, so this runs whenever the chart has series.
     */
    public static void updateChartAttrs(DoorsSheet sheet, int row, boolean isSave) {
        int[] seriesIndices = getVisibleSeriesIndices(sheet, row, true);
        int colStyle;
        if (seriesIndices != null && seriesIndices.length != 0) {
            int chartType = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209) >> 16;
            Chart chart = (Chart) sheet.getRowObject(row)[0];
            SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
            int sharedIndex = chart.getSharedAttrIndex();
            int v = lib.getInt(268435492, sharedIndex, -197);
            boolean isLegend = ChartAttrUtil.isBitSet(v, 4);
            boolean isAxis = ChartAttrUtil.isBitSet(v, 5);
            boolean isMax_axis = ChartAttrUtil.isBitSet(v, 6);
            boolean isAxis2 = ChartAttrUtil.isBitSet(v, 7);
            // The first flagged series' type comes from its 16243 value, or the chart type when
            // absent.
            int seriesValueType = ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndices[0], 16243, false);
            if (seriesValueType == Integer.MAX_VALUE) {
                seriesValueType = chartType;
            } else {
                seriesValueType >>= 16;
            }
            // When any non-excluded series has -180 equal to 0, types 0, 1, 2, 4 and 5 keep
            // positions 4 and 5 as stored instead of forcing them on.
            boolean isTwiceGroup_S = hasUnflaggedSeries(sheet, row);

            switch (seriesValueType) {
                case 0:
                case 1:
                case 2:
                case 4:
                case 5:
                    if (!isTwiceGroup_S) {
                        isAxis = true;
                        isLegend = true;
                    }
                    break;
                case 3:
                case 6:
                    isAxis = false;
                    isLegend = false;
                    break;
                case 7:
                    isLegend = false;
                    break;
                default:
                    break;
            }
            // The first unflagged series decides positions 6 and 7; with none of them both are
            // cleared.
            int[] seriesIndices1 = getVisibleSeriesIndices(sheet, row, false);
            if (seriesIndices1 != null && seriesIndices1.length > 0) {
                int categoryIndex = ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndices1[0], 16243, false);
                if (categoryIndex == Integer.MAX_VALUE) {
                    categoryIndex = chartType;
                } else {
                    categoryIndex >>= 16;
                }

                switch (categoryIndex) {
                    case 0:
                    case 2:
                    case 4:
                    case 5:
                        isMax_axis = true;
                        isAxis2 = true;
                        break;
                    case 1:
                        isAxis2 = true;
                        // Type 1 forces position 7 on but ties position 6 to isSave.
                        isMax_axis = isSave;
                        break;
                    case 3:
                    case 6:
                        isAxis2 = false;
                        isMax_axis = false;
                        break;
                    case 7:
                        isMax_axis = false;
                        isAxis2 = true;
                        break;
                    default:
                        break;
                }
            } else {
                isAxis2 = false;
                isMax_axis = false;
            }
            v = ChartAttrUtil.setBitFlag(v, isLegend, 4);
            v = ChartAttrUtil.setBitFlag(v, isAxis, 5);
            v = ChartAttrUtil.setBitFlag(v, isMax_axis, 6);
            v = ChartAttrUtil.setBitFlag(v, isAxis2, 7);
            // setAttr yields a new record index, updateAttrRef registers it for the sheet, and
            // only then is it set on the chart.
            int i = lib.setAttr(268435492, chart.getSharedAttrIndex(), -197, v);
            int sharedAttrIndex = lib.updateAttrRef(-1, -1, -1, 268435492, i, sheet.getID());
            chart.setSharedAttrIndex(lib, sharedAttrIndex, sheet.getID(), sheet.getID());
            if (isAxis2) {
                colStyle = ChartAttrUtil.readIntAttrFull(sheet, row, 131072, 2, 29, -140);
                colStyle = ChartAttrUtil.setBitFlag(colStyle, true, 8);
                ChartAttrUtil.setIntAttrStored(sheet, row, 131072, 2, 29, -140, colStyle);
            }
            if (isMax_axis) {
                colStyle = ChartAttrUtil.readIntAttrFull(sheet, row, 131072, 3, 29, -140);
                colStyle = ChartAttrUtil.setBitFlag(colStyle, true, 8);
                ChartAttrUtil.setIntAttrStored(sheet, row, 131072, 3, 29, -140, colStyle);
            }
        }
    }

    /**
     * Removes keys 16243 and 16242 and shared -180 from every series, plus shared 72, 66 and 30
     * when all is set or needsRebuild holds, then deletes axes 2 and 3.
     */
    public static void clearSeriesAttrs(DoorsSheet sheet, int row, boolean all) {
        int[] seriesIndices = getSeriesIndices(sheet, row, false);
        if (seriesIndices == null) {
            return;
        }
        // needsRebuild is evaluated before the loop, so it still sees the 16243 and 16242 values
        // this method is about to clear.
        boolean keepBasics = all || needsRebuild(sheet, row);
        for (int i = 0; i < seriesIndices.length; i++) {
            clearAttrValue(sheet, row, 655360, seriesIndices[i], -1, 16243, false);
            clearAttrValue(sheet, row, 655360, seriesIndices[i], -1, 16242, false);
            clearAttrValue(sheet, row, 655360, seriesIndices[i], -1, -180, true);
            if (keepBasics) {
                clearAttrValue(sheet, row, 655360, seriesIndices[i], -1, 72, true);
                clearAttrValue(sheet, row, 655360, seriesIndices[i], -1, 66, true);
                clearAttrValue(sheet, row, 655360, seriesIndices[i], -1, 30, true);
            }
        }
        removeObject(sheet, row, 131072, 2);
        removeObject(sheet, row, 131072, 3);
    }

    /**
     * Rewrites each series' group key 16242 by type: series are bucketed by type 0 to 7 and by
     * -180 equal to 1, and each non-empty bucket gets the next group number, the -180-equal-1
     * bucket of a type before the other. Example with phase 1: types [0,2,0] and no -180 of 1 give
     * series 0 and 2 group 0 and series 1 group 1.
     */
    public static void reorderSeriesByType(DoorsSheet sheet, int row, int split, int phase) {
        Object[] arr = getObjectsOfType(sheet, row, 655360);
        if (arr == null) {
            return;
        }
        int g_kindType = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209) >> 16;
        int[] type0 = null, hiddenType0 = null, type1 = null, hiddenType1 = null;
        int[] type2 = null, hiddenType2 = null, type3 = null, hiddenType3 = null;
        int[] type4 = null, hiddenType4 = null, type5 = null, hiddenType5 = null;
        int[] type6 = null, hiddenType6 = null, type7 = null, hiddenType7 = null;
        for (int i = 0; i < arr.length; i++) {
            Series a_temp = (Series) arr[i];
            int orderFlag = AttrUtil.getInt(a_temp.getOthers(), 16243);
            // Type is the upper half of 16243, or the chart's 16209 type when the series has none;
            // types above 7 fall through and keep their group.
            int flag = orderFlag == Integer.MAX_VALUE ? g_kindType : orderFlag >> 16;
            boolean hidden = ChartAttrUtil.readIntAttrChecked(sheet, 268435499, a_temp.getSharedAttrIndex(), -180) == 1;
            switch (flag) {
                case 0:
                    if (hidden) {
                        hiddenType0 = SeriesRangeBuilder.appendInt(hiddenType0, a_temp.getIndex());
                    } else {
                        type0 = SeriesRangeBuilder.appendInt(type0, a_temp.getIndex());
                    }
                    break;
                case 1:
                    if (hidden) {
                        hiddenType1 = SeriesRangeBuilder.appendInt(hiddenType1, a_temp.getIndex());
                    } else {
                        type1 = SeriesRangeBuilder.appendInt(type1, a_temp.getIndex());
                    }
                    break;
                case 2:
                    if (hidden) {
                        hiddenType2 = SeriesRangeBuilder.appendInt(hiddenType2, a_temp.getIndex());
                    } else {
                        type2 = SeriesRangeBuilder.appendInt(type2, a_temp.getIndex());
                    }
                    break;
                case 3:
                    if (hidden) {
                        hiddenType3 = SeriesRangeBuilder.appendInt(hiddenType3, a_temp.getIndex());
                    } else {
                        type3 = SeriesRangeBuilder.appendInt(type3, a_temp.getIndex());
                    }
                    break;
                case 4:
                    if (hidden) {
                        hiddenType4 = SeriesRangeBuilder.appendInt(hiddenType4, a_temp.getIndex());
                    } else {
                        type4 = SeriesRangeBuilder.appendInt(type4, a_temp.getIndex());
                    }
                    break;
                case 5:
                    if (hidden) {
                        hiddenType5 = SeriesRangeBuilder.appendInt(hiddenType5, a_temp.getIndex());
                    } else {
                        type5 = SeriesRangeBuilder.appendInt(type5, a_temp.getIndex());
                    }
                    break;
                case 6:
                    if (hidden) {
                        hiddenType6 = SeriesRangeBuilder.appendInt(hiddenType6, a_temp.getIndex());
                    } else {
                        type6 = SeriesRangeBuilder.appendInt(type6, a_temp.getIndex());
                    }
                    break;
                case 7:
                    if (hidden) {
                        hiddenType7 = SeriesRangeBuilder.appendInt(hiddenType7, a_temp.getIndex());
                    } else {
                        type7 = SeriesRangeBuilder.appendInt(type7, a_temp.getIndex());
                    }
                    break;
                default:
                    break;
            }
        }
        int order = 0;
        // split 1 numbers type 3 before type 6, split 0 the reverse; any other split leaves types
        // 3 and 6 untouched.
        if (split == 1) {
            if (hiddenType3 != null) {
                for (int k = 0; k < hiddenType3.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType3[k], 16242, order);
                order++;
            }
            if (type3 != null) {
                for (int k = 0; k < type3.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type3[k], 16242, order);
                order++;
            }
            if (hiddenType6 != null) {
                for (int k = 0; k < hiddenType6.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType6[k], 16242, order);
                order++;
            }
            if (type6 != null) {
                for (int k = 0; k < type6.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type6[k], 16242, order);
                order++;
            }
        } else if (split == 0) {
            if (hiddenType6 != null) {
                for (int k = 0; k < hiddenType6.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType6[k], 16242, order);
                order++;
            }
            if (type6 != null) {
                for (int k = 0; k < type6.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type6[k], 16242, order);
                order++;
            }
            if (hiddenType3 != null) {
                for (int k = 0; k < hiddenType3.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType3[k], 16242, order);
                order++;
            }
            if (type3 != null) {
                for (int k = 0; k < type3.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type3[k], 16242, order);
                order++;
            }
        }
        // Types 7 and then 5 follow regardless of split or phase.
        if (hiddenType7 != null) {
            for (int k = 0; k < hiddenType7.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType7[k], 16242, order);
            order++;
        }
        if (type7 != null) {
            for (int k = 0; k < type7.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type7[k], 16242, order);
            order++;
        }
        if (hiddenType5 != null) {
            for (int k = 0; k < hiddenType5.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType5[k], 16242, order);
            order++;
        }
        if (type5 != null) {
            for (int k = 0; k < type5.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type5[k], 16242, order);
            order++;
        }
        // phase 1 numbers type 0 before type 1, phase 0 the reverse, any other phase skips both;
        // types 2 and 4 come last.
        if (phase == 1) {
            if (hiddenType0 != null) {
                for (int k = 0; k < hiddenType0.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType0[k], 16242, order);
                order++;
            }
            if (type0 != null) {
                for (int k = 0; k < type0.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type0[k], 16242, order);
                order++;
            }
            if (hiddenType1 != null) {
                for (int k = 0; k < hiddenType1.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType1[k], 16242, order);
                order++;
            }
            if (type1 != null) {
                for (int k = 0; k < type1.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type1[k], 16242, order);
                order++;
            }
        } else if (phase == 0) {
            if (hiddenType1 != null) {
                for (int k = 0; k < hiddenType1.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType1[k], 16242, order);
                order++;
            }
            if (type1 != null) {
                for (int k = 0; k < type1.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type1[k], 16242, order);
                order++;
            }
            if (hiddenType0 != null) {
                for (int k = 0; k < hiddenType0.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType0[k], 16242, order);
                order++;
            }
            if (type0 != null) {
                for (int k = 0; k < type0.length; k++)
                    ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type0[k], 16242, order);
                order++;
            }
        }
        if (hiddenType2 != null) {
            for (int k = 0; k < hiddenType2.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType2[k], 16242, order);
            order++;
        }
        if (type2 != null) {
            for (int k = 0; k < type2.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type2[k], 16242, order);
            order++;
        }
        if (hiddenType4 != null) {
            for (int k = 0; k < hiddenType4.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, hiddenType4[k], 16242, order);
            order++;
        }
        if (type4 != null)
            for (int k = 0; k < type4.length; k++)
                ChartAttrUtil.setIntAttrNoLog(sheet, row, 655360, type4[k], 16242, order);
    }

    /**
     * Changes the text of an existing title, data point or trend line: with text null and
     * styleIndex -1 the text cell in table 74 is deleted and its key removed, otherwise the cell
     * is replaced by a new Text and the returned position stored. Objects without a text position
     * are left alone; creating text is done by setObjectAt.
     */
    public static void setObjectText(DoorsSheet sheet, int row, int type, int index, String text, int styleIndex) {
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, type);
        if (type == 786432) {
            if (subRow == Integer.MAX_VALUE || subRow == -1) {
                return;
            }
            Object[] objs = sheet.getRowObject(subRow);
            int i = ChartAttrUtil.findIndexByOrder(objs, type, index);
            if (i >= 0) {
                Title title = (Title) objs[i];
                int textPos = AttrUtil.getInt(title.getOthers(), 32764);
                if (textPos != Integer.MAX_VALUE && textPos != -1) {
                    short[] sho = title.getOthers();
                    if (text == null && styleIndex == -1) {
                        sheet.delCellObject(74, textPos);
                        sho = AttrUtil.remove(sho, 32764);
                    } else {
                        sho = AttrUtil.putInt(sho, 32764, sheet.modifyCellObject(74, textPos, new Text(styleIndex, text.toCharArray(), sheet)), false);
                    }
                    title.setOthers(sho);
                    // The edited object is written back into its slot of the sub-row; the chart's
                    // pointer keys are untouched because the row keeps its number.
                    sheet.modifyRowObjectOneValue(subRow, i, title);
                }
            }
        } else if (type == 327680) {
            if (subRow == Integer.MAX_VALUE || subRow == -1) {
                return;
            }
            Object[] objs = sheet.getRowObject(subRow);
            int i = ChartAttrUtil.findIndexByOrder(objs, type, index);
            if (i >= 0) {
                DataPoint dataPoint = (DataPoint) objs[i];
                int textPos = AttrUtil.getInt(dataPoint.getOthers(), 32765);
                if (textPos != Integer.MAX_VALUE && textPos != -1) {
                    short[] sho = dataPoint.getOthers();
                    if (text == null && styleIndex == -1) {
                        sheet.delCellObject(74, textPos);
                        sho = AttrUtil.remove(sho, 32765);
                    } else {
                        sho = AttrUtil.putInt(sho, 32765, sheet.modifyCellObject(74, textPos, new Text(styleIndex, text.toCharArray(), sheet)), false);
                    }
                    dataPoint.setOthers(sho);
                    sheet.modifyRowObjectOneValue(subRow, i, dataPoint);
                }
            }
        } else if (type == 851968 && subRow != Integer.MAX_VALUE && subRow != -1) {
            Object[] objs = sheet.getRowObject(subRow);
            int i = ChartAttrUtil.findIndexByOrder(objs, type, index);
            if (i >= 0) {
                TrendLine line = (TrendLine) objs[i];
                int textPos = AttrUtil.getInt(line.getOthers(), 32763);
                if (textPos != Integer.MAX_VALUE && textPos != -1) {
                    short[] sho = line.getOthers();
                    if (text == null && styleIndex == -1) {
                        sheet.delCellObject(74, textPos);
                        sho = AttrUtil.remove(sho, 32763);
                    } else {
                        sho = AttrUtil.putInt(sho, 32763, sheet.modifyCellObject(74, textPos, new Text(styleIndex, text.toCharArray(), sheet)), false);
                    }
                    line.setOthers(sho);
                    sheet.modifyRowObjectOneValue(subRow, i, line);
                }
            }
        }
    }

    public static int getUniformChartType(DoorsSheet sheet, int row) {
        int[] seriesIndices = getSeriesIndices(sheet, row, false);
        if (seriesIndices == null) {
            return -1;
        }
        int chartKind = ChartAttrUtil.readIntSimple(sheet, row, 196608, 16209);
        if (chartKind >> 16 == 9) {
            int subKind = chartKind & 65535;
            if (subKind != 0 && subKind != 1) {
                if (subKind == 2 || subKind == 3) {
                    if (ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndices[seriesIndices.length - 1], 16243, false) != 0) {
                        return -1;
                    }
                    for (int i = 0; i < seriesIndices.length - 1; i++) {
                        if (ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndices[i], 16243, false) != 131072) {
                            return -1;
                        }
                    }
                }
            } else {
                for (int i = 0; i < seriesIndices.length; i++) {
                    if (ChartAttrUtil.readIntOthersFlag(sheet, row, 655360, seriesIndices[i], 16243, false) != 131072) {
                        return -1;
                    }
                }
            }
        }
        int temp = ChartAttrUtil.getCategoryIndex(sheet, row, seriesIndices[0]);
        for (int j = 1; j < seriesIndices.length; j++) {
            if (temp != ChartAttrUtil.getCategoryIndex(sheet, row, seriesIndices[j])) {
                return -1;
            }
        }
        return temp;
    }

    /**
     * Removes attr from the object's shared attrs when fromSharedAttrs is set, otherwise from its others. An
     * object left with neither is deleted from its row. If that row empties, the chart's pointer
     * attr2 is removed and the chart saved; otherwise the changed object is written back.
     */
    private static void applyObjectRemoval(DoorsSheet sheet, AbstractDoorsObject obj, Chart chart,
                                           int row, boolean fromSharedAttrs, int rowAttr, int index, int styleIndex,
                                           int attr, int objIndex, int attr2) {
        if (fromSharedAttrs) {
            int attrIndex = obj.getSharedAttrIndex();
            // A styleIndex other than -1 removes attr from the nested group styleIndex inside the
            // record; clearAttrValue passes its valueIndex here.
            attrIndex = styleIndex != -1
                    ? sheet.getParent().getSharedAttrLib().removeNestedAttr(rowAttr, attrIndex, styleIndex, attr)
                    : sheet.getParent().getSharedAttrLib().removeAttr(rowAttr, attrIndex, attr);
            obj.setSharedAttrIndex(sheet.getParent().getSharedAttrLib(),
                    attrIndex, sheet.getID(), sheet.getID());
        } else {
            short[] others = obj.getOthers();
            others = AttrUtil.remove(others, attr);
            obj.setOthers(others);
        }

        // An object counts as empty only when its others is null and its shared index is -1;
        // delRowObjectOneValue may hand back a different row number, which is used for the length
        // check.
        if (obj.getOthers() == null && obj.getSharedAttrIndex() == -1) {
            objIndex = sheet.delRowObjectOneValue(objIndex, index);
            if (sheet.getRowDataLength(objIndex) == 0) {
                short[] others = chart.getOthers();
                others = AttrUtil.remove(others, attr2);
                chart.setOthers(others);
                chart.justSave(sheet.getParent().getMainSave(), sheet, row, 0, false, 0);
            }
        } else
            sheet.modifyRowObjectOneValue(objIndex, index, obj);
    }


    /**
     * Stores cellObj in cell table 109 and records the returned position under attrIndex in the
     * chart's others; clearAttrValue deletes such cells for keys 32683 and 16421. The chart is not
     * saved here.
     */
    public static void setChartCellValue(DoorsSheet sheet, int row, int colIndex, int attrIndex,
                                         Object cellObj) {
        if (cellObj == null)
            return;

        Object[] objs = sheet.getRowObject(row);
        if (objs == null)
            return;

        Chart chart = (Chart) objs[0];
        int realRow2 = sheet.setCellObject(109, cellObj);
        short[] others = chart.getOthers();
        others = AttrUtil.putInt(others, attrIndex, realRow2, false);
        chart.setOthers(others);
    }


    /**
     * Deletes one chart object and the records tied to it. Chart row type 196608 clears the whole
     * chart instead. Per-object types clear the object, delete it from its sub-row and rewrite the
     * trimmed row. Chart area, data table and legend remove their whole row, the last two also
     * turning off a -197 position. If the sub-row ends empty, its pointer key is dropped from the
     * chart and the chart saved.
     */
    public static void removeObject(DoorsSheet sheet, int row, int rowAttr, int attrValue) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int realRow = -1;
        int attrIndex;
        if (sheet.getRowDataLength(row) == 0)
            return;

        Object[] rowObjs = sheet.getRowObject(row);
        Chart chart = (Chart) rowObjs[0];
        if (rowAttr == 196608) {
            chart.clear(sheet, -1, sheet.getID());
            chart.justSave(sheet.getParent().getMainSave(), sheet, row, 0, false, 0);
            return;
        }

        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr);
        if (subRow == Integer.MAX_VALUE || subRow == -1)
            return;

        Object[] objs = ChartAttrUtil.trimNullTail(sheet.getRowObject(subRow));
        int dataOthers = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrValue);
        if (dataOthers < 0)
            return;

        // Each kind pairs with the chart key its row number is kept under: 16207 axes, 16199 chart
        // area, 16205 data points, 16201 data table, 16200 legend, 16204 legend items, 16203
        // series, 16208 sources, 16202 titles, 16206 trend lines.
        if (rowAttr == 131072) {
            if (objs != null && objs[dataOthers] != null) {
                ((DoorsAttribute) objs[dataOthers]).clear(sheet, subRow, sheet.getID());
                realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
                sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
                attrIndex = 16207;
            } else {
                attrIndex = -1;
            }
        } else if (rowAttr == 262144) {
            AttrUtil.removeRow(sheet, subRow, sheet.getID());
            attrIndex = 16199;
        } else if (rowAttr == 327680) {
            if (objs != null && objs[dataOthers] != null) {
                ((DoorsAttribute) objs[dataOthers]).clear(sheet, subRow, sheet.getID());
                realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
                sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
                attrIndex = 16205;
            } else {
                attrIndex = -1;
            }
        } else if (rowAttr == 393216) {
            AttrUtil.removeRow(sheet, subRow, sheet.getID());
            // Removing the data table turns off position 2 of the chart's -197 value.
            int v = ChartAttrUtil.setBitFlag(lib.getInt(268435492, chart.getSharedAttrIndex(), -197), false, 2);
            chart.setSharedAttrIndex(lib,
                    lib.setAttr(268435492, chart.getSharedAttrIndex(), -197, v),
                    sheet.getID(), sheet.getID());
            attrIndex = 16201;
        } else if (rowAttr == 458752) {
            AttrUtil.removeRow(sheet, subRow, sheet.getID());
            int v = lib.getInt(268435492, chart.getSharedAttrIndex(), -197);
            // Removing the legend turns off position 3 of -197, starting from 569 when the value
            // is absent or -1.
            if (v == Integer.MAX_VALUE || v == -1)
                v = 569;
            v = ChartAttrUtil.setBitFlag(v, false, 3);
            chart.setSharedAttrIndex(lib,
                    lib.setAttr(268435492, chart.getSharedAttrIndex(), -197, v),
                    sheet.getID(), sheet.getID());
            attrIndex = 16200;
        } else if (rowAttr == 524288) {
            if (objs != null && objs[dataOthers] != null) {
                ((DoorsAttribute) objs[dataOthers]).clear(sheet, subRow, sheet.getID());
                realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
                sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
                attrIndex = 16204;
            } else {
                attrIndex = -1;
            }
        } else if (rowAttr == 655360) {
            int[] seriesOrder = getSeriesIndicesFlagged(sheet, row, false);
            // Series ordered after the removed one move up by one, so orders [0,1,2] with order 1
            // removed leave the last series at 1; with a single series no renumbering is needed.
            int order = AttrUtil.getInt(((Series) objs[dataOthers]).getOthers(), 16244);
            if (seriesOrder != null && seriesOrder.length > 1) {
                for (int i = 0, len = objs.length; i < len; i++) {
                    AbstractDoorsObject serie = (Series) objs[i];
                    int tempIdx = AttrUtil.getInt(serie.getOthers(), 16244);
                    if (tempIdx != Integer.MAX_VALUE && tempIdx > order) {
                        serie.setOthers(AttrUtil.putInt(serie.getOthers(), 16244, tempIdx - 1, false));
                    }
                }
            }
            // The series' trend lines are removed first, found by the series index in the upper
            // half of their indices, while the series still exists.
            int[] indexes = getLegendItemIndicesOfGroup(sheet, row, attrValue);
            if (indexes != null)
                for (int in : indexes)
                    removeObject(sheet, row, 851968, in);

            ((Series) objs[dataOthers]).clear(sheet, subRow, sheet.getID());
            realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
            sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
            attrIndex = 16203;
        } else if (rowAttr == 720896) {
            if (objs != null && objs[dataOthers] != null) {
                ((SeriesSource) objs[dataOthers]).clear(sheet, row, subRow, sheet.getID());
                realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
                sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
                attrIndex = 16208;
            } else {
                attrIndex = -1;
            }
        } else if (rowAttr == 786432) {
            if (objs != null && objs[dataOthers] != null) {
                ((DoorsAttribute) objs[dataOthers]).clear(sheet, subRow, sheet.getID());
                realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
                sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
                // Titles 5 to 8 also clear -138 (sub-key 29) on axes 0 to 3 in that order.
                if (attrValue == 5) {
                    clearAttrValue(sheet, row, 131072, 0, 29, -138, true);
                } else if (attrValue == 6) {
                    clearAttrValue(sheet, row, 131072, 1, 29, -138, true);
                } else if (attrValue == 7) {
                    clearAttrValue(sheet, row, 131072, 2, 29, -138, true);
                } else if (attrValue == 8) {
                    clearAttrValue(sheet, row, 131072, 3, 29, -138, true);
                }
                attrIndex = 16202;
            } else {
                attrIndex = -1;
            }
        } else if (rowAttr == 851968) {
            if (objs.length != 1) {
                int len = objs.length;
                // Trend lines after the removed one in -171 sequence move down by one, so
                // sequences [0,1,2] with 0 removed become [0,1], keeping getTrendLinesByGroup's
                // slots dense.
                int seq = lib.getInt(268435502, ((TrendLine) objs[dataOthers]).getSharedAttrIndex(), -171);
                for (int j = 0; j < len; j++) {
                    int tSeq = lib.getInt(268435502, ((TrendLine) objs[j]).getSharedAttrIndex(), -171);
                    if (tSeq > seq) {
                        int sharedIndex = ((TrendLine) objs[j]).getSharedAttrIndex();
                        sharedIndex = lib.setAttr(268435502, sharedIndex, -171, tSeq - 1);
                        ((TrendLine) objs[j]).setSharedAttrIndex(lib, sharedIndex, sheet.getID(), sheet.getID());
                    }
                }
            }
            if (objs != null && objs[dataOthers] != null) {
                ((DoorsAttribute) objs[dataOthers]).clear(sheet, subRow, sheet.getID());
                realRow = sheet.delRowObjectOneValue(subRow, dataOthers);
                sheet.modifyRowObject(realRow, ChartAttrUtil.trimNullTail(sheet.getRowObject(realRow)));
                attrIndex = 16206;
            } else {
                attrIndex = -1;
            }
        } else {
            return;
        }
        int num = ChartAttrUtil.countNonNull(sheet.getRowObject(realRow));
        if (num == 0) {
            chart.setOthers(AttrUtil.remove(chart.getOthers(), attrIndex));
            chart.justSave(sheet.getParent().getMainSave(), sheet, row, 0, false, 0);
        }
    }

    /**
     * Stores value as the text of the title, trend line or data point with index attrIndex,
     * creating the object and its sub-row when missing. A null value always returns without
     * change, so this never deletes text. An existing object is updated in place. A new one is
     * inserted, and the row number the sheet returns goes into chart key 16202, 16206 or 16205;
     * the chart is not saved here.
     */
    public static void setObjectAt(DoorsSheet sheet, int row, int rowAttr, int attrIndex, Object value) {
        Chart chart = (Chart) sheet.getRowObject(row)[0];
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr);
        if (rowAttr == 786432) {
            Object[] objs;
            int other;
            Title title;
            if (subRow != Integer.MAX_VALUE && subRow != -1) {
                objs = sheet.getRowObject(subRow);
                other = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
                if (other < 0) {
                    if (value == null)
                        return;
                    title = new Title(attrIndex);
                } else {
                    title = (Title) objs[other];
                }
            } else {
                if (value == null)
                    return;
                title = new Title(attrIndex);
                objs = null;
                other = -1;
            }
            if (value == null)
                return;

            int cellPos;
            int textPos;
            // Only an object already in the row with a text key reuses its cell through
            // modifyCellObject; a new object gets a fresh cell from setCellObject.
            if (other >= 0 && (textPos = AttrUtil.getInt(title.getOthers(), 32764)) != Integer.MAX_VALUE) {
                cellPos = sheet.modifyCellObject(74, textPos, value);
            } else {
                cellPos = sheet.setCellObject(74, value);
            }
            title.setOthers(AttrUtil.putInt(title.getOthers(), 32764, cellPos, false));
            int newRow;
            if (subRow != Integer.MAX_VALUE && subRow != -1) {
                // An existing object is rewritten in its slot and the method returns, since
                // neither the row number nor the chart pointer changes.
                if (other >= 0) {
                    sheet.modifyRowObjectOneValue(subRow, other, title);
                    return;
                }
                // For a new object the negative findIndexByOrder result is handed to
                // insertObjectAt as the insertion position.
                newRow = sheet.modifyRowObject(subRow, ChartAttrUtil.insertObjectAt(objs, other, title));
            } else {
                newRow = sheet.setSingleRowObject(ChartAttrUtil.insertObjectAt(null, 0, title));
            }
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16202, newRow, false));
        } else if (rowAttr == 851968) {
            Object[] objs;
            int other;
            TrendLine trendLine;
            if (subRow != Integer.MAX_VALUE && subRow != -1) {
                objs = sheet.getRowObject(subRow);
                other = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
                if (other < 0) {
                    if (value == null)
                        return;
                    trendLine = new TrendLine(attrIndex);
                } else {
                    trendLine = (TrendLine) objs[other];
                }
            } else {
                if (value == null)
                    return;
                trendLine = new TrendLine(attrIndex);
                objs = null;
                other = -1;
            }
            if (value == null)
                return;

            int cellPos;
            int textPos;
            if (other >= 0 && (textPos = AttrUtil.getInt(trendLine.getOthers(), 32763)) != Integer.MAX_VALUE) {
                cellPos = sheet.modifyCellObject(74, textPos, value);
            } else {
                cellPos = sheet.setCellObject(74, value);
            }
            trendLine.setOthers(AttrUtil.putInt(trendLine.getOthers(), 32763, cellPos, false));
            int newRow;
            if (subRow != Integer.MAX_VALUE && subRow != -1) {
                if (other >= 0) {
                    sheet.modifyRowObjectOneValue(subRow, other, trendLine);
                    return;
                }
                newRow = sheet.modifyRowObject(subRow, ChartAttrUtil.insertObjectAt(objs, other, trendLine));
            } else {
                newRow = sheet.setSingleRowObject(ChartAttrUtil.insertObjectAt(null, 0, trendLine));
            }
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16206, newRow, false));
        } else if (rowAttr == 327680) {
            Object[] objs;
            int other;
            DataPoint point;
            if (subRow != Integer.MAX_VALUE && subRow != -1) {
                objs = sheet.getRowObject(subRow);
                other = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
                if (other < 0) {
                    if (value == null)
                        return;
                    point = new DataPoint(attrIndex);
                } else {
                    point = (DataPoint) objs[other];
                }
            } else {
                if (value == null)
                    return;
                point = new DataPoint(attrIndex);
                objs = null;
                other = -1;
            }
            if (value == null)
                return;

            int cellPos;
            int textPos;
            if (other >= 0 && (textPos = AttrUtil.getInt(point.getOthers(), 32765)) != Integer.MAX_VALUE) {
                cellPos = sheet.modifyCellObject(74, textPos, value);
            } else {
                cellPos = sheet.setCellObject(74, value);
            }
            point.setOthers(AttrUtil.putInt(point.getOthers(), 32765, cellPos, false));
            int newRow;
            if (subRow != Integer.MAX_VALUE && subRow != -1) {
                if (other >= 0) {
                    sheet.modifyRowObjectOneValue(subRow, other, point);
                    return;
                }
                newRow = sheet.modifyRowObject(subRow, ChartAttrUtil.insertObjectAt(objs, other, point));
            } else {
                newRow = sheet.setSingleRowObject(ChartAttrUtil.insertObjectAt(null, 0, point));
            }
            chart.setOthers(AttrUtil.putInt(chart.getOthers(), 16205, newRow, false));
        }
    }

    /**
     * Removes one attribute from a chart object, from its shared record when fromSharedAttrs is
     * set, otherwise from its others, picking per row type the record type and chart pointer key
     * that applyObjectRemoval needs. The chart itself (196608) is handled here directly.
     */
    public static void clearAttrValue(DoorsSheet sheet, int row, int rowAttr, int attrIndex,
                                      int valueIndex, int attr, boolean fromSharedAttrs) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        Chart chart = (Chart) sheet.getRowObject(row)[0];
        int subRow;
        if (rowAttr != 196608) {
            subRow = ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr);
        } else {
            subRow = row;
        }

        if (subRow == Integer.MAX_VALUE || subRow == -1)
            return;

        Object[] objs;
        int objPos;
        AbstractDoorsObject obj;
        int sharedType;
        int chartAttr;
        if (rowAttr == 131072) {
            objs = sheet.getRowObject(subRow);
            objPos = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
            if (objPos < 0)
                return;
            obj = (Axis) objs[objPos];
            sharedType = 268435495;
            chartAttr = 16207;
        } else if (rowAttr == 196608) {
            if (fromSharedAttrs) {
                int siIdx = chart.getSharedAttrIndex();
                chart.setSharedAttrIndex(lib, valueIndex != -1
                        ? lib.removeNestedAttr(268435492, siIdx, valueIndex, attr)
                        : lib.removeAttr(268435492, siIdx, attr), sheet.getID(), sheet.getID());
                return;
            }

            // For the chart's own others, keys 32683 and 16421 point into cell table 109 and 32703
            // into 95, so those cells go; 16422 to 16425 only lose the key; any other key names a
            // row, which is cleared.
            if (attr == 32683 || attr == 16421) {
                sheet.delCellObject(109, AttrUtil.getInt(chart.getOthers(), attr));
            } else if (attr == 32703) {
                sheet.delCellObject(95, AttrUtil.getInt(chart.getOthers(), attr));
            } else if (attr != 16424 && attr != 16425 && attr != 16422 && attr != 16423) {
                sheet.clearRow(AttrUtil.getInt(chart.getOthers(), attr));
            }
            chart.setOthers(AttrUtil.remove(chart.getOthers(), attr));
            return;
        } else if (rowAttr == 262144) {
            // Chart area, legend and data table rows hold one object at slot 0, so attrIndex is
            // not used for them.
            obj = (ChartArea) sheet.getRowObject(subRow)[0];
            sharedType = 268435493;
            objPos = 0;
            chartAttr = 16199;
        } else if (rowAttr == 327680) {
            objs = sheet.getRowObject(subRow);
            objPos = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
            if (objPos < 0)
                return;
            obj = (DataPoint) objs[objPos];
            sharedType = 268435501;
            chartAttr = 16205;
        } else if (rowAttr == 393216) {
            obj = (DataTable) sheet.getRowObject(subRow)[0];
            sharedType = 268435494;
            objPos = 0;
            chartAttr = 16201;
        } else if (rowAttr == 458752) {
            obj = (Legend) sheet.getRowObject(subRow)[0];
            sharedType = 268435497;
            objPos = 0;
            chartAttr = 16200;
        } else if (rowAttr == 524288) {
            objs = sheet.getRowObject(subRow);
            objPos = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
            if (objPos < 0)
                return;
            obj = (LegendItem) objs[objPos];
            sharedType = 268435498;
            chartAttr = 16204;
        } else if (rowAttr == 655360) {
            objs = sheet.getRowObject(subRow);
            objPos = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
            if (objPos < 0)
                return;
            obj = (Series) objs[objPos];
            sharedType = 268435499;
            chartAttr = 16203;
        } else if (rowAttr == 786432) {
            objs = sheet.getRowObject(subRow);
            objPos = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
            if (objPos < 0)
                return;
            obj = (Title) objs[objPos];
            sharedType = 268435496;
            chartAttr = 16202;
        } else if (rowAttr == 851968) {
            objs = sheet.getRowObject(subRow);
            objPos = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
            if (objPos < 0)
                return;
            obj = (TrendLine) objs[objPos];
            sharedType = 268435502;
            chartAttr = 16206;
        } else {
            return;
        }
        // Argument mapping: objPos becomes the slot index, valueIndex the nested style index,
        // subRow the row to edit and chartAttr the key dropped if the row empties.
        applyObjectRemoval(sheet, obj, chart, row, fromSharedAttrs, sharedType, objPos, valueIndex, attr, subRow, chartAttr);
    }

    /**
     * Exchange sort in place by getIndex for series, sources or trend lines; any other kind leaves
     * the array unchanged. Example [2,0,1]: pass 0 swaps to [1,0,2] then [0,1,2]; pass 1 swaps
     * nothing. The same array is returned.
     */
    public static Object[] sortByIndex(Object[] obj, int kind) {
        if (obj.length > 1) {
            for (int i = 0, len = obj.length - 1; i < len; i++) {
                for (int j = obj.length - 1; j > i; j--) {
                    if ((kind == 655360 && ((Series) obj[j]).getIndex() < ((Series) obj[i]).getIndex())
                            || (kind == 720896 && ((SeriesSource) obj[j]).getIndex() < ((SeriesSource) obj[i]).getIndex())
                            || (kind == 851968 && ((TrendLine) obj[j]).getIndex() < ((TrendLine) obj[i]).getIndex())) {
                        Object swap = obj[i];
                        obj[i] = obj[j];
                        obj[j] = swap;
                    }
                }
            }
        }
        return obj;
    }

    /**
     * Removes the given others key, not a shared attribute, from every data point of the chart.
     */
    public static void clearPointAttr(DoorsSheet sheet, int row, int attrIndex) {
        int[] indexes = getDataPointIndices(sheet, row);
        if (indexes != null) {
            for (int in : indexes) {
                ChartDataUtils.clearAttrValue(sheet, row, 0x50000, in, -1, attrIndex, false);
            }
        }
    }

    /**
     * Packs six values under keys -149, -148, -256, -255, -259 and -258 into a record of type
     * 268435486 and returns its shared index.
     */
    public static int buildLegendAttr(DoorsSheet sheet, int f1, int size1, int c1, int f2,
                                      int size2, int c2) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int buffer = lib.newAttrBuffer(6);
        lib.putAttr(buffer, -149, f1);
        lib.putAttr(buffer, -148, size1);
        lib.putAttr(buffer, -256, c1);
        lib.putAttr(buffer, -255, f2);
        lib.putAttr(buffer, -259, size2);
        lib.putAttr(buffer, -258, c2);
        return lib.updateAttrRef(-1, -1, -1, 268435486, lib.commit(buffer, 268435486, -1), sheet.getID());
    }

    /**
     * Gathers the ranges each source uses from the chart's range row (16210), per source in bit
     * order 0 to 3 of 16240; with exclude only bit 2's range, key 16238, is taken. A source with
     * no 16240 stops the walk and returns what was gathered.
     */
    public static Object[] getSourceObjects(DoorsSheet sheet, int row, boolean exclude) {
        Object[] objs = getObjectsOfType(sheet, row, 720896);
        Object[] ranges = null;
        if (objs != null && objs.length != 0) {
            Object[] rangeObjs = sheet.getRowObject(ChartAttrUtil.readIntSimple(sheet, row, 196608, 16210));
            for (int i = 0, len = objs.length; i < len; ++i) {
                SeriesSource source = (SeriesSource) objs[i];
                int kind = AttrUtil.getInt(source.getOthers(), 16240);
                if (kind == Integer.MAX_VALUE)
                    return ranges;

                if (!exclude && (kind & 1) == 1) {
                    ranges = SeriesRangeBuilder.appendObject(ranges, rangeObjs[AttrUtil.getInt(source.getOthers(), 16236)]);
                }

                if (!exclude && (kind >> 1 & 1) == 1) {
                    ranges = SeriesRangeBuilder.appendObject(ranges, rangeObjs[AttrUtil.getInt(source.getOthers(), 16237)]);
                }

                if ((kind >> 2 & 1) == 1)
                    ranges = SeriesRangeBuilder.appendObject(ranges, rangeObjs[AttrUtil.getInt(source.getOthers(), 16238)]);

                if (!exclude && (kind >> 3 & 1) == 1) {
                    ranges = SeriesRangeBuilder.appendObject(ranges, rangeObjs[AttrUtil.getInt(source.getOthers(), 16239)]);
                }
            }
            return ranges;
        }
        return ranges;
    }

    /**
     * Only data points, series and sources are returned, trimmed of trailing nulls; other types
     * give null even when their row exists.
     */
    public static Object[] getObjectsOfType(DoorsSheet sheet, int row, int type) {
        sheet.getRowObject(row);
        int subRow = ChartAttrUtil.findSubObjectRow(sheet, row, type);
        if (subRow == Integer.MAX_VALUE || subRow == -1) {
            return null;
        }
        Object[] objs = sheet.getRowObject(subRow);
        if (type != 327680 && type != 655360 && type != 720896) {
            return null;
        }
        return ChartAttrUtil.trimNullTail(objs);
    }

    public static int[] getAxisIndices(DoorsSheet sheet, int row) {
        return collectIndices(sheet, row, 131072, true);
    }

    /**
     * Whether a chart of this type and subtype has a series (depth) axis, axis 4: 3D column, line,
     * cone, cylinder and pyramid (subtype 6), 3D area (type 5, subtype 3) and surface (13): the
     * charts that getChartKind gives 0.
     */
    public static boolean usesFourthAxis(int type, int subType) {
        return ((type == 0 || type == 2 || type == 10 || type == 11 || type == 12) && subType == 6)
                || (type == 5 && subType == 3) || type == 13;
    }

    /**
     * 0 for the same type and subtype pairs usesFourthAxis accepts, 1 for example for type 10
     * subtype 1, and 2 otherwise, such as any type 1 chart.
     */
    public static int getChartKind(DoorsSheet sheet, int row) {
        int sub = ChartAttrUtil.readIntAttr(sheet, row, 196608, -1, -1, 16209, false, true);
        int kind = 0xFFFF & sub;
        sub >>= 16;

        if (((sub == 0 || sub == 2 || sub == 10 || sub == 11 || sub == 12) && kind == 6)
                || (sub == 5 && kind == 3) || sub == 13)
            return 0;
        else if (((sub == 0 && (kind == 3 || kind == 4 || kind == 5)) || sub == 10
                || sub == 11 || sub == 12) && (kind == 0 || kind == 1 || kind == 2))
            return 1;

        return 2;
    }

    public static int[] getDataPointIndices(DoorsSheet sheet, int row) {
        return collectIndices(sheet, row, 327680, true);
    }

    /**
     * Data-point indices whose upper 16 bits equal groupIndex; (2 << 16) | 5 belongs to group 2.
     * Others are marked -1 and compacted away.
     */
    public static int[] getDataPointIndicesByGroup(DoorsSheet sheet, int row, int groupIndex) {
        int check = ChartAttrUtil.findSubObjectRow(sheet, row, 327680);
        if (check == Integer.MAX_VALUE || check == -1) {
            return null;
        }

        Object[] objs = sheet.getRowObject(check);
        objs = ChartAttrUtil.trimNullTail(objs);
        int len = objs.length;
        int[] indexes = new int[len];

        for (int i = 0; i < len; i++) {
            DataPoint point = (DataPoint) objs[i];
            int index = point.getIndex();
            int group = index >> 16;
            if (group == groupIndex) {
                indexes[i] = index;
            } else {
                indexes[i] = -1;
            }
        }

        indexes = ChartAttrUtil.compactIndices(indexes);

        return indexes;
    }

    /**
     * The chart row type returns the Chart itself; chart area, legend and data table return slot 0
     * of their row whatever attrIndex is; every other type needs attrIndex other than -1 and a
     * findIndexByOrder match.
     */
    public static Object getChartObject(DoorsSheet sheet, int row, int rowAttr, int attrIndex) {
        if (rowAttr == 196608)
            return sheet.getRowObject(row)[0];
        else if (attrIndex == -1 && (rowAttr != 262144 && rowAttr != 458752 && rowAttr != 393216))
            return null;

        int check = ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr);
        if (check != Integer.MAX_VALUE && check != -1) {
            Object[] objs = sheet.getRowObject(check);
            if (objs == null) {
                return null;
            } else if (rowAttr != 262144 && rowAttr != 458752 && rowAttr != 393216) {
                int index = ChartAttrUtil.findIndexByOrder(objs, rowAttr, attrIndex);
                if (index >= 0)
                    return objs[index];
                else
                    return null;
            } else {
                return objs[0];
            }
        } else
            return null;
    }

    /**
     * Builds a record of type 268435479 like buildSharedAttrOf, but stores the row argument under
     * -210 and categoryIndex under -229, plus -233 set to 1, -230 to -1 and -232 to 0.
     */
    public static int findSeriesStyleId(DoorsSheet sheet, int row, int categoryIndex) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int buffer = lib.newAttrBuffer(6);
        lib.putAttr(buffer, -231, -1);
        lib.putAttr(buffer, -210, row);
        lib.putAttr(buffer, -229, categoryIndex);
        lib.putAttr(buffer, -233, 1);
        lib.putAttr(buffer, -230, -1);
        lib.putAttr(buffer, -232, 0);
        return lib.updateAttrRef(-1, -1, -1, 268435479, lib.commit(buffer, 268435479, -1), sheet.getID());
    }

    /**
     * The last series in row order, excluded ones included; -1 when the chart has no series or
     * sources.
     */
    public static int getLastSeriesIndex(DoorsSheet sheet, int row) {
        int[] indices = getSeriesIndices(sheet, row, false);
        if (indices != null) {
            return indices[indices.length - 1];
        } else {
            return -1;
        }

    }

    public static int[] getLegendItemIndices(DoorsSheet sheet, int row) {
        return collectIndices(sheet, row, 524288, true);
    }

    /**
     * Stores font, size, colour and vis under -155, -154, -153 and -151 in a record of type
     * 268435487 and returns its shared index.
     */
    public static int buildAxisAttr(DoorsSheet sheet, int font, int f_size, int a_color,
                                    int vis) {
        SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
        int buffer = lib.newAttrBuffer(3);

        lib.putAttr(buffer, -155, font);
        lib.putAttr(buffer, -154, f_size);
        lib.putAttr(buffer, -153, a_color);
        lib.putAttr(buffer, -151, vis);

        return lib.updateAttrRef(-1, -1, -1, 268435487, lib.commit(buffer, 268435487, -1), sheet.getID());
    }

    /**
     * Reads one sub-row and returns the indices of its objects, with -1 entries compacted out:
     * hidden series or sources dropped when excludeHidden is set, and titles without a text object
     * dropped. The chart row type reads the chart row itself. When the title row is missing, title
     * 0 may be created and {0} returned; otherwise a missing row gives null.
     */
    private static int[] collectIndices(DoorsSheet sheet, int row, int rowAttr, boolean excludeHidden) {
        boolean readSources = false;
        if (sheet.getRowDataLength(row) == 0) {
            return null;
        }

        sheet.getRowObject(row);
        int check;
        if (rowAttr != 196608) {
            check = ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr);
        } else {
            check = row;
        }

        // series fall back to their sources when no series row exists
        if ((check == Integer.MAX_VALUE || check == -1) && rowAttr == 655360) {
            check = ChartAttrUtil.findSubObjectRow(sheet, row, 720896);
            readSources = true;
        }
        if (check != Integer.MAX_VALUE && check != -1) {
            Object[] objs = sheet.getRowObject(check);
            // count bounds the loop and is recomputed after a title removal, since the row shrinks
            // under it.
            int count = ChartAttrUtil.countNonNull(objs);
            int[] indexes = new int[count];

            for (int i = 0; i < count; i++) {
                if (rowAttr == 131072)
                    indexes[i] = ((Axis) objs[i]).getIndex();
                else if (rowAttr == 786432) {
                    Title title = (Title) objs[i];
                    int visible = sheet.getParent().getSharedAttrLib().getInt(268435496, title.getSharedAttrIndex(), -187);
                    // An absent -187 value defaults to 11, whose lowest bit is set, so a title
                    // with no value is treated like one with flag 0 set.
                    if (visible == Integer.MAX_VALUE)
                        visible = 11;

                    // Collecting title indices can change the sheet. Title 0 with flag 0 of its
                    // -187 value set is rebuilt from the first series' text (key 9) when the chart
                    // type is 3 or one series is shown. It is removed when that text is empty or
                    // when neither condition holds.
                    if (title.getIndex() == 0 && ChartAttrUtil.isBitSet(visible, 0)) {
                        int kind = ChartAttrUtil.readIntAttr(sheet, row, 196608, -1, -1, 16209, false, false) >> 16;
                        if (kind == 3 || ChartAttrUtil.countVisibleSeries(sheet, row) == 1) {
                            int[] seriesIndices = getSeriesIndices(sheet, row, false);
                            if (seriesIndices == null) {
                                return null;
                            }
                            String string = ChartSeriesData.getSeriesNameWithMode(sheet, row, getSeriesSourceAt(sheet, row, seriesIndices[0]).getIndex(), 9);
                            if (string == null || string.length() == 0) {
                                // After title 0 is removed the row is reread, slot i dropped from
                                // indexes and i stepped back so the title that moved into slot i
                                // is handled next.
                                removeObject(sheet, row, 786432, 0);
                                objs = sheet.getRowObject(ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr));
                                count = ChartAttrUtil.countNonNull(objs);
                                indexes = ChartAttrUtil.removeIntAt(indexes, i);
                                i--;
                            } else {
                                int templateIndex;
                                AbstractDoorsObject text = getChartObjectAt(sheet, row, 786432, 0);
                                if (text == null) {
                                    templateIndex = ChartAttrUtil.readIntAttrStoredFlag(sheet, row, 196608, 10);
                                    if (templateIndex == -1) {
                                        templateIndex = ChartAttrUtil.getDefaultStyleId(sheet);
                                    }
                                    // The series name gets a trailing newline; a new Text takes
                                    // the chart's style 10, or the sheet default when that is -1.
                                    text = new Text(templateIndex, (string + "\n").toCharArray(), sheet);
                                } else if (text instanceof Text)
                                    ((Text) text).setText((string + "\n").toCharArray());
                                setObjectAt(sheet, row, 786432, 0, text);
                                // The rebuilt title keeps its slot because setObjectAt updates an
                                // existing object in place.
                                indexes[i] = title.getIndex();
                            }
                        } else {
                            removeObject(sheet, row, 786432, 0);
                            objs = sheet.getRowObject(ChartAttrUtil.findSubObjectRow(sheet, row, rowAttr));
                            count = ChartAttrUtil.countNonNull(objs);
                            indexes = ChartAttrUtil.removeIntAt(indexes, i);
                            i--;
                        }
                    } else {
                        if (getChartObjectAt(sheet, row, 786432, title.getIndex()) == null)
                            indexes[i] = -1;
                        else
                            indexes[i] = title.getIndex();
                    }
                } else if (rowAttr == 327680)
                    indexes[i] = ((DataPoint) objs[i]).getIndex();
                else if (rowAttr == 524288)
                    indexes[i] = ((LegendItem) objs[i]).getIndex();
                else if (rowAttr == 655360) {
                    if (readSources)
                        indexes[i] = ((SeriesSource) objs[i]).getIndex();
                    else {
                        Series series = (Series) objs[i];
                        if (excludeHidden && ChartSeriesData.isSeriesExcluded(sheet, row, series.getIndex()))
                            indexes[i] = -1;
                        else
                            indexes[i] = series.getIndex();
                    }
                } else if (rowAttr == 851968)
                    indexes[i] = ((TrendLine) objs[i]).getIndex();
                else if (rowAttr == 720896) {
                    SeriesSource source = (SeriesSource) objs[i];
                    if (excludeHidden && ChartUtils.isSourceRangeHidden(sheet, row, source)) {
                        indexes[i] = -1;
                    } else {
                        indexes[i] = source.getIndex();
                    }
                }
            }

            indexes = ChartAttrUtil.compactIndices(indexes);
            return indexes;
        } else if (rowAttr == 786432) {
            int h = ChartAttrUtil.readIntAttrStored(sheet, row, 786432, 0, -187);
            // With no title row, title 0 is created only when getNextSeriesValue is 1, its stored
            // -187 has flag 0 set, and the chart type is 3 or one series is visible.
            if (ChartAttrUtil.getNextSeriesValue(sheet, row) == 1 && h != Integer.MAX_VALUE
                    && ChartAttrUtil.isBitSet(h, 0)) {
                int kind = ChartAttrUtil.readIntAttr(sheet, row, 196608, -1, -1, 16209, false, false) >> 16;
                if (kind == 3 || ChartAttrUtil.countVisibleSeries(sheet, row) == 1) {
                    int[] seriesIndices = getSeriesIndices(sheet, row, false);
                    if (seriesIndices == null) {
                        return null;
                    }
                    String string = ChartSeriesData.getSeriesNameWithMode(sheet, row, getSeriesSourceAt(sheet, row, seriesIndices[0]).getIndex(), 9);
                    if (string == null || string.length() == 0) {
                        return null;
                    }

                    int templateIndex;
                    AbstractDoorsObject text = getChartObjectAt(sheet, row, 786432, 0);
                    if (text == null) {
                        templateIndex = ChartAttrUtil.readIntAttrStoredFlag(sheet, row, 196608, 10);
                        if (templateIndex == -1) {
                            templateIndex = ChartAttrUtil.getDefaultStyleId(sheet);
                        }
                        text = new Text(templateIndex, (string + "\n").toCharArray(), sheet);
                    } else
                        ((Text) text).setText((string + "\n").toCharArray());
                    setObjectAt(sheet, row, 786432, 0, text);
                    int[] indexes = new int[1];
                    indexes[0] = 0;
                    return indexes;
                }
            }
        }

        return null;
    }

    /**
     * Reads the object under valueIndex in the chart's others and returns it as a Double; null
     * when the row or value is missing. The third parameter is not read.
     */
    public static Double getNumericOption(DoorsSheet sheet, int row, int unused, int valueIndex) {
        Object value = null;
        Object[] objs = sheet.getRowObject(row);
        if (objs == null)
            return null;

        Chart chart = (Chart) objs[0];
        short[] sho = chart.getOthers();
        value = AttrUtil.getObject(sho, valueIndex, sheet);
        if (value == null)
            return null;

        return (Double) value;
    }

    public static String getChartTemplatePath() {
        // Storage directory of type 7 followed by Templates and ChartTemplates, joined with the
        // platform separator.
        String path = StoragePaths.getPathByType(7) + File.separator + "Templates" + File.separator + "ChartTemplates";
        return path;
    }

    /**
     * Series indices in row order with excluded series dropped; when no series row exists the
     * unfiltered source indices stand in.
     */
    public static int[] getAllSeriesIndicesFiltered(DoorsSheet sheet, int row) {
        return collectIndices(sheet, row, 655360, true);
    }

}
