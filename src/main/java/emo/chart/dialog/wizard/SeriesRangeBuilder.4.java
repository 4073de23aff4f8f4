package emo.chart.dialog.wizard;

import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.Series;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AttrUtil;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.Worksheet;

/**
 * Rebuilds and re-types the series and series-source rows of a chart, and adjusts the chart's
 * attributes after the series list changes.
 */
public class SeriesRangeBuilder {

    /**
     * set value{data source} of indexed series
     */
    public static void rebuildSeries(DoorsSheet sheet, int cIndex, DoorsSheet src, int cid, Object[] data, boolean link) {
        // Every element of data is cast to SeriesSource and given an index, so it must hold only
        // SeriesSource objects.
        int total = data.length;
        // A null result selects the second branch, which builds series 0..total-1 from scratch
        // instead of reusing the source chart's series.
        int[] valid = ChartDataUtils.getSeriesIndicesFlagged(src, cid, false);
        if (valid != null) {
            int count = valid.length;
            // Both lookups use -1 or Integer.MAX_VALUE to mean no row exists yet; the writes below
            // then allocate a new row instead of modifying one.
            int row = ChartAttrUtil.findSubObjectRow(sheet, cIndex, 655360);
            int csrow = ChartAttrUtil.findSubObjectRow(sheet, cIndex, 720896);
            int size;
            // size is the smaller of total and count. For example, 5 data items and 3 existing
            // series give 3.
            if (total > count) {
                size = count;
            } else {
                size = total;
            }
            Series[] newSer = new Series[size];
            Object[] dataSrc = new Object[size];
            int[] indices = new int[size];
            // Only the first size source indices are reused; the rest are removed or added further
            // down.
            System.arraycopy(valid, 0, indices, 0, size);
            for (int i = 0; i < size; i++) {
                Series s = ChartDataUtils.findSeriesByIndex(src, cid, indices[i]);
                if (link) {
                    // With link the series object is shared with src, so later changes reach both
                    // charts; without it a clone is stored.
                    newSer[i] = s; // link to src
                } else {
                    ((Object[]) newSer)[i] = s.clone(src, -1, sheet, -1, 268435456);
                }
                // The caller's SeriesSource is stored and its index is changed in place, so the
                // caller sees the new index.
                dataSrc[i] = data[i];
                ((SeriesSource) dataSrc[i]).setIndex(indices[i]);
            }
            ChartDataUtils.sortObjects(newSer, 655360); // sort series
            ChartDataUtils.sortObjects(dataSrc, 720896); // sort source
            // data
            int srow = row != -1 && row != Integer.MAX_VALUE ? sheet.modifyRowObject(row, newSer)
                    : sheet.setSingleRowObject(newSer);
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16203, srow);
            int dRow = csrow != -1 && csrow != Integer.MAX_VALUE ? sheet.modifyRowObject(csrow, dataSrc)
                    : sheet.setSingleRowObject(dataSrc);
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, dRow);
            // A single data item marks the first series with attribute -180 set to 1.
            if (total == 1) {
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 655360,
                        newSer[0].getIndex(), -180, 1);
            }
            // Existing series from position total upward have no data item left, so they are
            // removed.
            if (total <= count) { // remove unrequired series
                for (int i = total; i < count; i++) {
                    ChartDataUtils.removeObject(sheet, cIndex, 655360, valid[i]);
                    int gi = ChartAttrUtil.readIntOthers(sheet, cIndex, 655360, valid[i], 16242);
                    // A null group lookup means the removed series was the last one in group gi.
                    if (ChartDataUtils.getSeriesIndicesOfGroup(sheet, cIndex, gi) == null) {
                        // the group became empty, shift the orders behind it
                        int[] si = ChartDataUtils.getSeriesIndices(sheet, cIndex, false);
                        for (int j = 0; j < si.length; j++) {
                            int order = ChartAttrUtil.readIntOthers(sheet, cIndex, 655360, si[j], 16242);
                            // Integer.MAX_VALUE is read as order 0.
                            if (order == Integer.MAX_VALUE) {
                                order = 0;
                            }
                            // Every group order above the emptied one moves down by one, so the
                            // orders stay contiguous.
                            if (gi < order) {
                                ChartAttrUtil.setIntAttrNoLog(sheet, cIndex, 655360, si[j], 16242, order - 1);
                            }
                        }
                    }
                }
            } else { // added series
                for (int i = count; i < total; i++) {
                    // Data items from count upward have no existing series and are added as new
                    // sources.
                    ChartDataUtils.addSeriesSource(sheet, cIndex, (SeriesSource) data[i], false);
                }
            }
            int[] ini = ChartDataUtils.getLegendItemIndices(sheet, cIndex);
            if (ini != null) {
                for (int i = 0, ll = ini.length; i < ll; i++) {
                    // Legend entries whose index is total or higher are removed.
                    if (ini[i] >= total) {
                        ChartDataUtils.removeObject(sheet, cIndex, 524288, ini[i]);
                    }
                }
            }
            // Closes gaps left by empty groups. delta counts the empty groups seen so far, and
            // each series in a later group moves down by that amount. For example, with group 1
            // empty out of 0..2, the series of group 2 get order 1.
            int maxOrder = ChartAttrUtil.nextSeriesOrder(sheet, cIndex);
            int delta = 0;
            for (int i = 0; i < maxOrder; i++) {
                int[] group = ChartDataUtils.getSeriesIndicesOfGroupFiltered(sheet, cIndex, i, false);
                if (group == null) {
                    delta++;
                } else {
                    for (int j = 0; j < group.length; j++) {
                        if (delta != 0) {
                            int gi = ChartAttrUtil.readIntOthersFlag(sheet, cIndex, 655360, group[j], 16242, true);
                            // An order of 0 or below is left unchanged.
                            if (gi > 0) {
                                ChartAttrUtil.setIntAttrNoLog(sheet, cIndex, 655360, group[j], 16242, gi - delta);
                            }
                        }
                    }
                }
            }
            // The rest of this branch runs only when the ordered series lookup returns null or an
            // empty array.
            int[] serIndices = ChartDataUtils.getSeriesIndicesOrdered(sheet, cIndex, true, false, false);
            if (serIndices != null && serIndices.length != 0) {
                return;
            }
            SharedAttrLib sal = sheet.getParent().getSharedAttrLib();
            int matchIndex = 0;
            // set for series
            for (int i = 0; i < newSer.length; i++) {
                if (newSer[i] != null) {
                    newSer[i].setSharedAttrIndex(sal,
                            sal.updateAttrIndex(268435499, newSer[i].getSharedAttrIndex(), -180), sheet.getID(),
                            sheet.getID());
                    // matchIndex ends as the last non-null position, or 0 if none is non-null.
                    matchIndex = i;
                }
            }
            // Reading newSer[matchIndex] requires that this position is non-null.
            int seriesType = AttrUtil.getAttr(newSer[matchIndex].getOthers(), 16243);
            ChartDataUtils.updateChartAttrs(sheet, cIndex, false);
            int attr3D = ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, -197);
            // Bits 6 and 7 of -197 decide whether the axis 2 and axis 3 attributes below are kept.
            boolean rotateY = ChartAttrUtil.isBitSet(attr3D, 6);
            boolean rotateX = ChartAttrUtil.isBitSet(attr3D, 7);
            if (!rotateY) {
                // Bit 8 is read before the clears so it can be written back after them; the other
                // cleared values are not kept.
                boolean autoScales = ChartAttrUtil.isBitSet(ChartAttrUtil.getIntAttrStored(sheet, cIndex, 131072, 2, 29, -140), 8);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 70, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, -189, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 29, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 26, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 10, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, 25, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 2, -1, -188, true);
                ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 2, 29, -140,
                        ChartAttrUtil.setBitFlag(ChartAttrUtil.getIntAttrStored(sheet, cIndex, 131072, 2, 29, -140), autoScales, 8));
            }
            if (!rotateX) {
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 70, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, -189, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 29, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 26, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 10, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, 25, true);
                ChartDataUtils.clearAttrValue(sheet, cIndex, 131072, 3, -1, -188, true);
            }
            // Example: seriesType 0x00010002 gives mainType 1 and subType 2.
            int subType = 0xffff & seriesType; // low 2 bytes
            int mainType = seriesType >> 16; // high 2 bytes
            // && binds tighter than ||, so this returns unless mainType is 0 or 1 and subType is 1
            // or 2.
            if (mainType != 0 && mainType != 1 || subType != 1 && subType != 2) {
                return;
            }
        } else {
            // Fresh build: series i is paired with data[i], and attribute 16244 of each series is
            // set to i.
            Series[] newSer = new Series[total];
            for (int i = 0; i < total; i++) {
                newSer[i] = new Series(i);
                newSer[i].setOthers(AttrUtil.setAttr(newSer[i].getOthers(), 16244, i, false));
                ((SeriesSource) data[i]).setIndex(i);
            }
            // This branch always allocates new rows and never modifies existing ones.
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16203, sheet.setSingleRowObject(newSer));
            ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, sheet.setSingleRowObject(data));
            int chartType = ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16209);
            int subType = 0xffff & chartType;
            int mainType = chartType >> 16;
            if (mainType != 0 && mainType != 1 || subType != 1 && subType != 2) {
                return;
            }
        }
        // Reached only for main type 0 or 1 with sub type 1 or 2; both branches return before this
        // line for every other type.
        ChartAttrUtil.setSubAttrInt(sheet, cIndex, 196608, 58, -132, 100);
    }

    /**
     * Formats the text as a number when it can be parsed, else returns it unchanged.
     */
    private static String formatNumberString(String text) {
        // A non-numeric text throws NumberFormatException and is returned as it came in. A null
        // text throws NullPointerException, which this does not catch.
        try {
            text = formatNumber(Double.parseDouble(text));
        } catch (NumberFormatException e) {}
        return text;
    }

    /**
     * Replaces the book name of all ranges that refer to the given book.
     */
    public static void renameBook(DoorsSheet sheet, int cIndex, String oldName, String newName) {
        int row = ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16210);
        Object[] rowObject = sheet.getRowObject(row);
        // A missing or empty row is left unchanged; otherwise the row is written back even when no
        // name matched.
        if (rowObject != null && rowObject.length != 0) {
            int length = rowObject.length;
            for (int i = 0; i < length; i++) {
                if (rowObject[i] != null && ((MultiRange) rowObject[i]).getBookName().equals(oldName)) {
                    ((MultiRange) rowObject[i]).setBookName(newName);
                }
            }
            sheet.modifyRowObject(row, rowObject);
        }
    }

    /**
     * Resets the attributes that depend on the chart type, for the whole chart
     * when the series index is negative, else for that series.
     */
    public static void resetTypeAttrs(DoorsSheet sheet, int cIndex, int seriesIndex) {
        int chartType = ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16209);
        int type;
        // The series type is read only for a non-negative index, because || short-circuits.
        // Integer.MAX_VALUE means the series has no own type, so the chart type is used.
        if (seriesIndex < 0 || (type = ChartAttrUtil.readIntOthersFlag(sheet, cIndex, 655360, seriesIndex, 16243, false)) == Integer.MAX_VALUE) {
            type = chartType;
        }
        int subType = type & 0xffff;
        int mainType = type >> 16;
        int objType;
        int objIndex;
        int subObj;
        int attr;
        boolean clear;
        if (seriesIndex < 0) {
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, -132, true);
            objType = 196608;
            objIndex = -1;
            subObj = 59;
            attr = -132;
            clear = true;
        } else {
            if ((mainType == 0 || mainType == 1) && (subType == 0 || subType == 3)) {
                ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1,
                        (seriesIndex >= 0 ? ChartAttrUtil.getIntAttr(sheet, cIndex, 655360, seriesIndex, -180) == 1 ? 1 : 0 : 1) != 0 ? 58 : 59, -132, true);
            }
            objType = 655360;
            subObj = -1;
            attr = 16397;
            clear = false;
            objIndex = seriesIndex;
        }
        ChartDataUtils.clearAttrValue(sheet, cIndex, objType, objIndex, subObj, attr, clear);
        if ((mainType == 0 || mainType == 1) && (subType == 1 || subType == 2)) {
            // For the whole chart, primary counts as 1.
            int primary = seriesIndex >= 0 ? ChartAttrUtil.getIntAttr(sheet, cIndex, 655360, seriesIndex, -180) == 1 ? 1 : 0 : 1;
            ChartAttrUtil.setSubAttrInt(sheet, cIndex, 196608, 58, -133, ChartAttrUtil.getSubAttrInt(sheet, cIndex, 196608, 58, -133));
            ChartAttrUtil.setSubAttrInt(sheet, cIndex, 196608, primary != 0 ? 58 : 59, -132, 100);
        }
        if (seriesIndex < 0 && (mainType == 0 || mainType == 1) && (subType == 1 || subType == 2)) {
            ChartAttrUtil.setSubAttrInt(sheet, cIndex, 196608, 58, -133, ChartAttrUtil.getSubAttrInt(sheet, cIndex, 196608, 58, -133));
            ChartAttrUtil.setSubAttrInt(sheet, cIndex, 196608, 58, -132, 100);
        }
        int chartMainType = chartType >> 16;
        // This test uses the chart's own type, not the series type.
        if (chartMainType != 9 && chartMainType != 2) {
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 63, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 64, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 78, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 81, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, -120, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, -121, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 58, 77, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 63, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 64, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 78, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 81, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, -120, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, -121, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 196608, -1, 59, 77, true);
        }
        if (chartMainType == 9 && seriesIndex != -1) {
            ChartDataUtils.clearAttrValue(sheet, cIndex, 655360, seriesIndex, -1, 66, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 655360, seriesIndex, -1, 72, true);
            ChartDataUtils.clearAttrValue(sheet, cIndex, 655360, seriesIndex, -1, 30, true);
        }
        // Runs after all the clears above, so the values it sets are not cleared again afterwards.
        applyChartTypeAttrs(sheet, cIndex, mainType, subType, seriesIndex);
        if (seriesIndex < 0) {
            ChartDataUtils.removeObject(sheet, cIndex, 131072, 2);
            ChartDataUtils.removeObject(sheet, cIndex, 131072, 3);
            // Clears bits 6 and 7 of -197, the same bits read as rotateY and rotateX in
            // rebuildSeries.
            ChartAttrUtil.setIntAttrSimple(sheet, cIndex, 196608, -197,
                    ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntSimple(sheet, cIndex, 196608, -197), false, 6), false, 7));
            int flags;
            if (mainType != 5 && mainType != 13) {
                // Integer.MAX_VALUE means the sub attribute is absent, and then bit 9 is not set.
                if (ChartAttrUtil.findSubAttr(sheet, cIndex, 131072, 0, 29, false) != Integer.MAX_VALUE) {
                    int stored = ChartAttrUtil.getIntAttrStored(sheet, cIndex, 131072, 0, 29, -140);
                    if (!ChartAttrUtil.isBitSet(stored, 9)) {
                        flags = ChartAttrUtil.setBitFlag(stored, true, 9);
                        ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 0, 29, -140, flags);
                    }
                }
            } else {
                int stored = ChartAttrUtil.getIntAttrStored(sheet, cIndex, 131072, 0, 29, -140);
                if (ChartAttrUtil.isBitSet(stored, 9)) {
                    flags = ChartAttrUtil.setBitFlag(stored, false, 9);
                    ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 0, 29, -140, flags);
                }
            }
            if (mainType != 4 && mainType != 8) {
                int h = ChartAttrUtil.getIntAttr(sheet, cIndex, 131072, 0, -189);
                // Picks 2 when bit 16 is clear, bit 3 is clear and bit 2 is set, else 3. For
                // example, h = 0b0100 gives 2.
                int selected = (h >> 16 & 1) == 0 && (h >> 3 & 1) != 1 && (h >> 2 & 1) == 1 ? 2 : 3;
                // Leaves exactly one of bits 0 to 3 set.
                for (int bit = 0; bit < 4; bit++) {
                    if (bit == selected) {
                        h = ChartAttrUtil.setBitFlag(h, true, bit);
                    } else {
                        h = ChartAttrUtil.setBitFlag(h, false, bit);
                    }
                }
                // && binds tighter than ||. Bit 15 is chosen unless mainType is 0 or 1 with
                // subType above 2, or mainType is 10, 11 or 12; those cases get bit 14.
                if ((mainType != 0 && mainType != 1 || subType <= 2) && mainType != 10 && mainType != 11 && mainType != 12) {
                    for (int bit = 12; bit < 16; bit++) {
                        if (bit == 15) {
                            h = ChartAttrUtil.setBitFlag(h, true, bit);
                        } else {
                            h = ChartAttrUtil.setBitFlag(h, false, bit);
                        }
                    }
                } else {
                    for (int bit = 12; bit < 16; bit++) {
                        if (bit == 14) {
                            h = ChartAttrUtil.setBitFlag(h, true, bit);
                        } else {
                            h = ChartAttrUtil.setBitFlag(h, false, bit);
                        }
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 0, -189, h);
                ChartAttrUtil.setIntAttrStored(sheet, cIndex, 131072, 0, 29, -138, 0);
            } else {
                int h = ChartAttrUtil.getIntAttr(sheet, cIndex, 131072, 0, -189);
                for (int bit = 0; bit < 4; bit++) {
                    if (bit == 0) {
                        h = ChartAttrUtil.setBitFlag(h, true, bit);
                    } else {
                        h = ChartAttrUtil.setBitFlag(h, false, bit);
                    }
                }
                for (int bit = 12; bit < 16; bit++) {
                    h = bit == 15 ? ChartAttrUtil.setBitFlag(h, true, bit) : ChartAttrUtil.setBitFlag(h, false, bit);
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 0, -189, h);
            }
            // Key 1 always ends with bit 0 and bit 15 set, whatever the type.
            int h = ChartAttrUtil.getIntAttr(sheet, cIndex, 131072, 1, -189);
            for (int bit = 0; bit < 4; bit++) {
                if (bit == 0) {
                    h = ChartAttrUtil.setBitFlag(h, true, bit);
                } else {
                    h = ChartAttrUtil.setBitFlag(h, false, bit);
                }
            }
            for (int bit = 12; bit < 16; bit++) {
                if (bit == 15) {
                    h = ChartAttrUtil.setBitFlag(h, true, bit);
                } else {
                    h = ChartAttrUtil.setBitFlag(h, false, bit);
                }
            }
            ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 1, -189, h);
            if (ChartDataUtils.usesFourthAxis(mainType, subType)) {
                int h1 = ChartAttrUtil.getIntAttr(sheet, cIndex, 131072, 4, -189);
                for (int bit = 0; bit < 4; bit++) {
                    h1 = bit == 0 ? ChartAttrUtil.setBitFlag(h1, true, bit) : ChartAttrUtil.setBitFlag(h1, false, bit);
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, cIndex, 131072, 4, -189, h1);
            }
        } else {
            updateSeriesTypeAttrs(sheet, cIndex, seriesIndex, mainType);
        }
    }

    /**
     * Sets the name of the series at the given position to the given range;
     * an empty text clears it. Returns an error key or an empty string.
     */
    public static String setSeriesNameRange(DoorsSheet sheet, int cIndex, String rangeText, int seriesIndex) {
        // A negative position is silently ignored and returns no error.
        if (seriesIndex < 0) {
            return "";
        }
        // seriesIndex is a position in the series order and is mapped to a source index here.
        int[] order = ChartDataUtils.getSeriesOrderIndices(sheet, cIndex);
        if (order != null && seriesIndex < order.length) {
            int sourceIndex = order[seriesIndex];
            Object[] sources = ChartDataUtils.getObjectsOfType(sheet, cIndex, 720896);
            if (sources != null && sourceIndex >= 0 && sourceIndex < sources.length) {
                SeriesSource source = (SeriesSource) sources[sourceIndex];
                if (rangeText != null && rangeText.length() != 0) {
                    MultiRange range = new MultiRange();
                    int error = parseRange(rangeText, 0, range, (Worksheet) sheet.getMainSheet());
                    // A parse error returns "W" followed by the code before anything is changed.
                    if (error > 0) {
                        return "W" + error;
                    }
                    // Bit 0 of the source flags is set when the name comes from a range; the text
                    // and clear paths clear it.
                    setSourceFlags(source, ChartAttrUtil.setBitFlag(getSourceFlags(source), true, 0));
                    setSourceRange(source, 16236, sheet, cIndex, range);
                } else {
                    setSourceFlags(source, ChartAttrUtil.setBitFlag(getSourceFlags(source), false, 0));
                    setSourceName(sheet, source, null);
                }
                // The old rows are disposed before the sources row is stored again under 16208.
                sheet.disposeDoorsRow(ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16208));
                sheet.disposeDoorsRow(ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16210));
                ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, sheet.setSingleRowObject(sources));
            }
        }
        // An out-of-range position or a missing sources row also ends here with no change and no
        // error.
        return "";
    }

    public static void setSeriesSourcesDefault(DoorsSheet sheet, int cIndex, Object[] data, int index) {
        // Passes false for the last parameter of setSeriesSources.
        setSeriesSources(sheet, cIndex, data, index, false);
    }

    /**
     * Sets the name of the series at the given position to a plain text.
     */
    public static void setSeriesNameText(DoorsSheet sheet, int cIndex, String name, int seriesIndex) {
        // A null or empty name changes nothing here, unlike setSeriesNameRange, which clears the
        // name.
        if (seriesIndex >= 0 && name != null && name.length() != 0) {
            int[] order = ChartDataUtils.getSeriesOrderIndices(sheet, cIndex);
            if (order != null && seriesIndex < order.length) {
                int sourceIndex = order[seriesIndex];
                Object[] sources = ChartDataUtils.getObjectsOfType(sheet, cIndex, 720896);
                if (sources != null && sourceIndex >= 0 && sourceIndex < sources.length) {
                    SeriesSource source = (SeriesSource) sources[sourceIndex];
                    setSourceFlags(source, ChartAttrUtil.setBitFlag(getSourceFlags(source), false, 0));
                    setSourceName(sheet, source, name);
                    sheet.disposeDoorsRow(ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16208));
                    sheet.disposeDoorsRow(ChartAttrUtil.getOthersInt(sheet, cIndex, 196608, 16210));
                    ChartAttrUtil.setOthersInt(sheet, cIndex, 196608, 16208, sheet.setSingleRowObject(sources));
                }
            }
        }
    }
}
