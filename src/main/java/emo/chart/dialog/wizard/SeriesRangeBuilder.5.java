package emo.chart.dialog.wizard;

import com.android.java.awt.Color;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.number.NumberFormatParser;
import emo.commonobj.DCellAttr;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.Series;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import java.util.ArrayList;

public class SeriesRangeBuilder {
    private static Object[] cachedSources;
    private static MultiRange lastRange;
    private static boolean initialized = true;
    private static String message = "";
    public static int count;

    /**
     * Needs at least as many entries in seriesSources as chartCategory later addresses. Each entry
     * is renumbered to its array position and written into the sheet as a row.
     */
    public static void setupSeries(DoorsSheet sheet, int sheetIndex, Object[] seriesSources, int chartCategory, boolean isPivot) {
        // Clears what an earlier build left behind before the series rows are rebuilt. Rows 58 and
        // 59 are the two levels that zLevel later picks between, and both get -120/-121 reset so
        // that only the chosen one ends up set.
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, -1, 16203, false);
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, -1, 16205, false);
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, -1, 16206, false);
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, 58, -120, true);
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, 58, -121, true);
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, 59, -120, true);
        ChartDataUtils.resetAttr(sheet, sheetIndex, 196608, -1, 59, -121, true);
        ChartDataUtils.removeObject(sheet, sheetIndex, 131072, 2);
        ChartDataUtils.removeObject(sheet, sheetIndex, 131072, 3);
        int colorState = ChartAttrUtil.readIntAttrFull(sheet, sheetIndex, 131072, 0, 29, -140);
        // Bit 9 is written only when it is clear, so an attribute that is already set is not
        // stored again.
        if (!ChartAttrUtil.isBitSet(colorState, 9)) {
            ChartAttrUtil.setIntAttrStored(sheet, sheetIndex, 131072, 0, 29, -140, ChartAttrUtil.setBitFlag(colorState, true, 9));
        }
        // Sets bits 4 and 5 and clears bits 6 and 7 of -197, so 192 (0xC0) becomes 48 (0x30).
        // Categories 2 and 3 set bit 7 again at the end.
        ChartAttrUtil.setIntAttrSimple(sheet, sheetIndex, 196608, -197, ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(sheet, sheetIndex, 196608, -197), true, 4), true, 5), false, 6), false, 7));
        int seriesCount = seriesSources.length;
        Series[] seriesObjs = new Series[seriesCount];
        boolean hasDynamicSource = false;
        for (int si = 0; si < seriesCount; si++) {
            seriesObjs[si] = new Series(si);
            seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16244, si, false));
            ((SeriesSource) seriesSources[si]).setIndex(si);
            if (!hasDynamicSource) {
                // A single dynamic source is enough to force the reorder, so the check is skipped
                // once one is found.
                hasDynamicSource = ChartSeriesData.hasDynamicSeriesSource(sheet, sheetIndex, (SeriesSource) seriesSources[si]);
            }
        }
        ChartAttrUtil.findSubObjectRow(sheet, sheetIndex, 655360);
        int seriesRow = sheet.setSingleRowObject(seriesObjs);
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16203, seriesRow);
        int sourceRow = ChartAttrUtil.findSubObjectRow(sheet, sheetIndex, 720896);
        // A negative row or Integer.MAX_VALUE means no source row exists yet. In that case a new
        // row is created; otherwise the existing row is overwritten in place, so its row number
        // stays the same.
        int srcRow = (sourceRow < 0 || sourceRow == Integer.MAX_VALUE) ? sheet.setSingleRowObject(seriesSources) : sheet.modifyRowObject(sourceRow, seriesSources);
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, srcRow);
        if (chartCategory > 0) {
            int defaultSeriesState = ChartAttrUtil.readIntAttrStored(sheet, sheetIndex, 131072, 2, -189);
            // Runs only when bit 3 is clear. It clears bits 0-2 and sets bit 3, so 5 (0101)
            // becomes 8 (1000). Once stored, later calls leave it alone.
            if ((defaultSeriesState >> 3 & 1) != 1) {
                for (int b = 0; b < 4; b++) {
                    if (b == 3) {
                        defaultSeriesState = ChartAttrUtil.setBitFlag(defaultSeriesState, true, b);
                    } else {
                        defaultSeriesState = ChartAttrUtil.setBitFlag(defaultSeriesState, false, b);
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetIndex, 131072, 2, -189, defaultSeriesState);
            }
            int firstSeriesState = ChartAttrUtil.readIntAttrStored(sheet, sheetIndex, 131072, 3, -189);
            // This keeps bit 0 and clears bits 1-3, so 6 (0110) becomes 1 (0001). Bit 3 is cleared
            // here, so the guard stays open and this rewrite happens on every call with
            // chartCategory > 0.
            if ((firstSeriesState >> 3 & 1) != 1) {
                for (int b = 0; b < 4; b++) {
                    if (b == 0) {
                        firstSeriesState = ChartAttrUtil.setBitFlag(firstSeriesState, true, b);
                    } else {
                        firstSeriesState = ChartAttrUtil.setBitFlag(firstSeriesState, false, b);
                    }
                }
                ChartAttrUtil.setIntAttrWithDefaults(sheet, sheetIndex, 131072, 3, -189, firstSeriesState);
            }
        }
        int[] seriesIndices = ChartDataUtils.getSeriesIndices(sheet, sheetIndex, false);
        // foundIdx is the count of indices returned, not a position. The per-category loops below
        // touch only the first foundIdx series.
        int foundIdx = seriesIndices.length;
        Series[] reorderedObjs;
        SeriesSource[] reorderedSources;
        if (hasDynamicSource) {
            // The series named by seriesIndices come first, the remaining ones follow in their old order
            reorderedObjs = new Series[seriesCount];
            reorderedSources = new SeriesSource[seriesSources.length];
            int insertPos;
            if (chartCategory == 0) {
                insertPos = 3;
            } else if (chartCategory == 1 || chartCategory == 2) {
                insertPos = 4;
            } else {
                insertPos = 5;
            }
            // Needs at least insertPos entries in seriesIndices (3, 4 or 5 by category), each
            // found by findIndexByOrder. Otherwise the lookup fails before anything is moved.
            for (int j = 0; j < insertPos; j++) {
                reorderedObjs[j] = seriesObjs[ChartAttrUtil.findIndexByOrder(seriesObjs, 655360, seriesIndices[j])];
                reorderedSources[j] = (SeriesSource) seriesSources[ChartAttrUtil.findIndexByOrder(seriesSources, 720896, seriesIndices[j])];
            }
            // Series not named among the leading indices are appended after them in their old
            // order. Every slot must end up filled, because the renumbering loop below calls
            // setIndex on each slot.
            for (int i = 0; i < seriesCount; i++) {
                int curSeriesIdx = seriesObjs[i].getIndex();
                boolean alreadyPlaced = true;
                for (int j = 0; j < foundIdx; j++) {
                    if (curSeriesIdx == seriesIndices[j]) {
                        alreadyPlaced = true;
                    } else {
                        alreadyPlaced = false;
                    }
                    if (alreadyPlaced) {
                        break;
                    }
                }
                if (!alreadyPlaced) {
                    reorderedObjs[insertPos] = seriesObjs[i];
                    reorderedSources[insertPos] = (SeriesSource) seriesSources[i];
                    insertPos++;
                }
            }
            // After reordering, the position, the source index and the 16244 attribute are
            // rewritten to the new slot so that all three agree.
            for (int j = 0; j < seriesCount; j++) {
                reorderedObjs[j].setIndex(j);
                reorderedSources[j].setIndex(j);
                reorderedObjs[j].setOthers(AttrUtil.setOthersAttr(reorderedObjs[j].getOthers(), 16244, j, false));
            }
            seriesObjs = reorderedObjs;
            seriesSources = reorderedSources;
        }
        SharedAttrLib sharedAttrLib = sheet.getParent().getSharedAttrLib();
        for (int k = 0; k < seriesObjs.length; k++) {
            // Each series index is replaced by the one copyAttr returns before any group
            // attributes are set on it.
            seriesObjs[k].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.copyAttr(268435499, 1, sheet.getID(), 268435499, seriesObjs[k].getSharedAttrIndex(), sheet.getID()), sheet.getID(), sheet.getID());
        }
        int zLevel;
        Color seriesColor;
        if (chartCategory == 0) {
            for (int si = 0; si < foundIdx; si++) {
                ((SeriesSource) seriesSources[si]).setIndex(si);
                seriesObjs[si].setIndex(si);
                seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16243, 131072, false));
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                if (si != 2) {
                    sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1);
                }
            }
            // Category 0 expects at least three series. Series 2 is left out of the -163 value of
            // 1 in the loop and gets 2 here, with -162 set to 6 and black for both -156 and -157.
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -163, 2), sheet.getID(), sheet.getID());
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -162, 6), sheet.getID(), sheet.getID());
            seriesColor = Color.black;
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -156, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            seriesObjs[2].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[2].getSharedAttrIndex(), 30, -157, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            zLevel = 58;
        } else if (chartCategory == 1) {
            for (int si = 0; si < foundIdx; si++) {
                ((SeriesSource) seriesSources[si]).setIndex(si);
                seriesObjs[si].setIndex(si);
                seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16243, 131072, false));
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
            }
            zLevel = 58;
            ChartAttrUtil.setIntAttrRow(sheet, sheetIndex, 196608, zLevel, -120, 1);
        } else if (chartCategory == 2) {
            seriesObjs[0].setOthers(AttrUtil.setOthersAttr(seriesObjs[0].getOthers(), 16242, 0, false));
            seriesObjs[0].setOthers(AttrUtil.setOthersAttr(seriesObjs[0].getOthers(), 16243, 0, false));
            for (int si = 1; si < foundIdx; si++) {
                seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16242, 1, false));
                seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16243, 131072, false));
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), -180, 0), sheet.getID(), sheet.getID());
            }
            // Category 2 expects at least four series. Series 3 is restyled after the loop, so
            // these values replace the -163 value of 1 it got there.
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -162, 6), sheet.getID(), sheet.getID());
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -163, 2), sheet.getID(), sheet.getID());
            seriesColor = Color.black;
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -156, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            seriesObjs[3].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[3].getSharedAttrIndex(), 30, -157, seriesColor.getRGB()), sheet.getID(), sheet.getID());
            zLevel = 59;
        } else {
            seriesObjs[0].setOthers(AttrUtil.setOthersAttr(seriesObjs[0].getOthers(), 16242, 0, false));
            seriesObjs[0].setOthers(AttrUtil.setOthersAttr(seriesObjs[0].getOthers(), 16243, 0, false));
            for (int si = 1; si < foundIdx; si++) {
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setIntAttr(268435499, seriesObjs[si].getSharedAttrIndex(), -180, 0), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 72, -155, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setSharedAttrIndex(sharedAttrLib, sharedAttrLib.setGroupAttr(268435499, seriesObjs[si].getSharedAttrIndex(), 30, -163, 1), sheet.getID(), sheet.getID());
                seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16242, 1, false));
                seriesObjs[si].setOthers(AttrUtil.setOthersAttr(seriesObjs[si].getOthers(), 16243, 131072, false));
            }
            zLevel = 59;
            ChartAttrUtil.setIntAttrRow(sheet, sheetIndex, 196608, zLevel, -120, 1);
        }
        // zLevel is 58 for categories 0 and 1 and 59 otherwise. -121 is always set on the chosen
        // level, while -120 is set only for categories 1 and above 2.
        ChartAttrUtil.setIntAttrRow(sheet, sheetIndex, 196608, zLevel, -121, 1);
        // Both rows were stored before the reorder and the per-category edits, so the changed
        // arrays have to be written back here.
        sheet.modifyRowObject(seriesRow, seriesObjs);
        sheet.modifyRowObject(srcRow, seriesSources);
        // Categories 2 and 3 also set bit 7 of -197 and bit 8 of the -140 attribute on object 2.
        if (chartCategory == 2 || chartCategory == 3) {
            ChartAttrUtil.setIntAttrSimple(sheet, sheetIndex, 196608, -197, ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrStoredFlag(sheet, sheetIndex, 196608, -197), true, 7));
            ChartAttrUtil.setIntAttrStored(sheet, sheetIndex, 131072, 2, 29, -140, ChartAttrUtil.setBitFlag(ChartAttrUtil.readIntAttrFull(sheet, sheetIndex, 131072, 2, 29, -140), true, 8));
        }
    }

    /**
     * Returns an empty string on success, when the index is out of range, and when rangeString is
     * empty. A failed parse returns "W" followed by the parser's code.
     */
    public static String setSeriesRange2(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        MultiRange range = null;
        if (rangeString != null && rangeString.length() != 0) {
            range = new MultiRange();
            // Only a positive code counts as failure; zero or a negative code goes on to store the
            // range.
            int errCode = fillRangeFromReference(rangeString, 2, range, (Worksheet) sheet.getMainSheet());
            if (errCode > 0) {
                return "W" + errCode;
            }
        }
        int seriesCount = seriesSourceArr.length;
        // refIndex only gates the call. The range, or null when rangeString is empty, is applied
        // to every series source, and bit 1 tracks whether a range was given.
        for (int i = 0; i < seriesCount; i++) {
            SeriesSource src = (SeriesSource) seriesSourceArr[i];
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), range != null, 1));
            setSeriesRange(src, 16237, sheet, sheetIndex, range);
        }
        // The old rows under 16208 and 16210 are disposed before a new source row is stored. Only
        // 16208 is pointed at the new row; 16210 is left as it was.
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

    /**
     * Puts every static field back to its initial value, with initialized set to true as at class
     * load.
     */
    public static void resetState() {
        cachedSources = null;
        lastRange = null;
        initialized = true;
        message = "";
        count = 0;
    }

    /**
     * seriesIndex only gates the call. The names go to every series source, each with bit 1
     * cleared.
     */
    public static void setSeriesNames(DoorsSheet sheet, int sheetIndex, String[] names, int seriesIndex) {
        if (seriesIndex < 0 || names == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        int seriesCount = seriesSourceArr.length;
        for (int i = 0; i < seriesCount; i++) {
            SeriesSource src = (SeriesSource) seriesSourceArr[i];
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 1));
            setCellStrings(sheet, src, names);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    static boolean isValueCell(Worksheet sheet, int row, int col) {
        if (sheet == null) {
            return false;
        }
        boolean flag = false;
        DCellAttr attr = sheet.getCellAttr(row, col);
        // A cell with category 4 or 5, or a format of type 4 or 5, counts as soon as it holds any
        // value. Other cells count only when their value, or a formula's result, is a String or a
        // BasicRange.
        if (attr != null && (attr.getCategory() == 4 || attr.getCategory() == 5 || attr.getFormat() != null && (NumberFormatParser.getFormatType(attr.getFormat()) == 4 || NumberFormatParser.getFormatType(attr.getFormat()) == 5))) {
            return sheet.getCellValue(row, col) != null;
        }
        Object obj = sheet.getCellValue(row, col);
        if (obj instanceof SheetFormula) {
            obj = ((SheetFormula) obj).getValue();
        }
        if (obj instanceof String) {
            flag = true;
        } else if (obj instanceof BasicRange) {
            flag = true;
        }
        return flag;
    }

    public static String setSeriesYValuesRef(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        MultiRange range = null;
        // An empty reference clears bit 3 and stores null values under 16239. A reference sets bit
        // 3 and stores the range under the same key.
        if (rangeString == null || rangeString.length() == 0) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 3));
            setSeriesValues(sheet, src, 16239, null);
        } else {
            range = new MultiRange();
            // Value references are parsed in mode 1, while categories use mode 2.
            int errCode = fillRangeFromReference(rangeString, 1, range, (Worksheet) sheet.getMainSheet());
            if (errCode > 0) {
                return "W" + errCode;
            }
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), true, 3));
            setSeriesRange(src, 16239, sheet, sheetIndex, range);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

    private static boolean hasValueInRange(Worksheet sheet, int col, int startRow, int endRow) {
        // Both bounds are inclusive. When startRow > endRow nothing is read and the result is
        // false.
        for (int row = startRow; row <= endRow; row++) {
            if (sheet.getCellValue(row, col) != null && isValueCell(sheet, row, col)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Literal data clears bit 3, the same flag the Y reference sets, and is stored under 32761
     * rather than 16239. A null source skips the store, but the source row is still rebuilt.
     */
    public static void setSeriesData(DoorsSheet sheet, int sheetIndex, double[] data, int seriesIndex) {
        if (seriesIndex < 0 || data == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        if (src != null) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 3));
            setSeriesValues(sheet, src, 32761, data);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    private static boolean isBlankCell(Worksheet sheet, int row, int col) {
        Object val = sheet.getCellValue(row, col);
        return val == null || val == "" || (val instanceof ComposeElement && "\r".equals(((ComposeElement) val).getText()));
    }

    public static String setSeriesCategories(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        MultiRange range = null;
        if (rangeString == null || rangeString.length() == 0) {
            // An empty reference clears bit 1 and stores no strings. A reference sets bit 1 and
            // stores the range under 16237, the same key setSeriesRange2 uses.
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 1));
            setCellStrings(sheet, src, null);
        } else {
            range = new MultiRange();
            int errCode = fillRangeFromReference(rangeString, 2, range, (Worksheet) sheet.getMainSheet());
            if (errCode > 0) {
                return "W" + errCode;
            }
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), true, 1));
            setSeriesRange(src, 16237, sheet, sheetIndex, range);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }

    private static boolean isValidChartType(int type, int subType) {
        // Type 1 accepts any subtype. Types 10, 11 and 12 accept only subtypes 3, 4 and 5.
        return type == 1 || (type == 10 || type == 11 || type == 12) && subType > 2 && subType < 6;
    }

    public static void setSeriesLabels(DoorsSheet sheet, int sheetIndex, String[] labels, int seriesIndex) {
        if (seriesIndex < 0 || labels == null) {
            return;
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || seriesIndex >= seriesIndexArr.length) {
            return;
        }
        int targetIndex = seriesIndexArr[seriesIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return;
        }
        // Unlike setSeriesNames, only the addressed source gets the labels.
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 1));
        setCellStrings(sheet, src, labels);
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
    }

    private static boolean isUniformRanges(ArrayList rangeList, boolean isRow) {
        int rangeCount = rangeList.size();
        // An empty list or a single range counts as uniform.
        if (rangeCount < 2) {
            return true;
        }
        BasicRange ref = (BasicRange) rangeList.get(0);
        // Row mode compares only the row spans and column mode only the column spans. For example,
        // A1:A5 and C1:C5 match by row but not by column.
        if (isRow) {
            int startRow = ref.getStartRow();
            int endRow = ref.getEndRow();
            for (int i = 1; i < rangeCount; i++) {
                BasicRange r = (BasicRange) rangeList.get(i);
                if (r.getStartRow() != startRow || r.getEndRow() != endRow) {
                    return false;
                }
            }
        } else {
            int startCol = ref.getStartColumn();
            int endCol = ref.getEndColumn();
            for (int i = 1; i < rangeCount; i++) {
                BasicRange r = (BasicRange) rangeList.get(i);
                if (r.getStartColumn() != startCol || r.getEndColumn() != endCol) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String setSeriesXValues(DoorsSheet sheet, int sheetIndex, String rangeString, int refIndex) {
        if (refIndex < 0) {
            return "";
        }
        int[] seriesIndexArr = ChartDataUtils.getAllSeriesIndicesFiltered(sheet, sheetIndex);
        if (seriesIndexArr == null || refIndex >= seriesIndexArr.length) {
            return "";
        }
        int targetIndex = seriesIndexArr[refIndex];
        Object[] seriesSourceArr = ChartDataUtils.getObjectsOfType(sheet, sheetIndex, 720896);
        if (seriesSourceArr == null || targetIndex < 0 || targetIndex >= seriesSourceArr.length) {
            return "";
        }
        SeriesSource src = (SeriesSource) seriesSourceArr[targetIndex];
        MultiRange range = null;
        // The X values mirror the Y values with bit 2 and keys 16238 for the range and 32760 for
        // literal values.
        if (rangeString == null || rangeString.length() == 0) {
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), false, 2));
            setSeriesValues(sheet, src, 32760, null);
        } else {
            range = new MultiRange();
            int fillRet = fillRangeFromReference(rangeString, 1, range, (Worksheet) sheet.getMainSheet());
            if (fillRet > 0) {
                return "W" + fillRet;
            }
            setSeriesFlags(src, ChartAttrUtil.setBitFlag(getSeriesFlags(src), true, 2));
            setSeriesRange(src, 16238, sheet, sheetIndex, range);
        }
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16208));
        sheet.disposeDoorsRow(ChartAttrUtil.readIntSimple(sheet, sheetIndex, 196608, 16210));
        ChartAttrUtil.setOthersInt(sheet, sheetIndex, 196608, 16208, sheet.setSingleRowObject(seriesSourceArr));
        return "";
    }
}
