package emo.chart.dialog.wizard;

import app.editor.AttributeResolver;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.media.Media;
import emo.commonobj.AttrHelper;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import java.util.ArrayList;

/**
 * All state is static, so each parse or range build overwrites what the previous call left.
 */
public class SeriesRangeBuilder {

    /**
     * Character position reached by the last parseStringArray or parseDoubleArray call, kept after
     * it throws.
     */
    public static int count;
    private static Object[] cachedSources;
    private static MultiRange lastRange;
    private static boolean initialized = true;

    public static String getChartText(DoorsSheet sheet, int chartIndex) {
        Worksheet sourceSheet = ChartDataUtils.getSourceSheet(sheet, chartIndex);
        if (sourceSheet == null) {
            return "";
        }
        collectChartRanges(sheet, chartIndex, sourceSheet, (Worksheet) sheet.getMainSheet());
        return getMessage();
    }

    public static void setSeriesRanges(DoorsSheet sheet, int chartIndex,
                                       SeriesSource source, MultiRange values,
                                       MultiRange category, MultiRange title,
                                       MultiRange bubbleSize) {
        // Each present range sets one bit on top of the existing flags: values bit 0, category bit
        // 1, title bit 2, bubble size bit 3, the pairing updateChartRanges reads back with
        // attributes 16236 to 16239.
        int flags = ChartAttrUtil.setBit(ChartAttrUtil.setBit(ChartAttrUtil.setBit(ChartAttrUtil.setBit(
                getSeriesFlags(source), values != null, 0), category != null, 1),
                title != null, 2), bubbleSize != null, 3);
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16240, flags, false));
        // An absent range stores Integer.MAX_VALUE, the value attribute reads give when nothing is
        // set.
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16236,
                values != null ? appendMultiRange(sheet, chartIndex, values) : Integer.MAX_VALUE, false));
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16237,
                category != null ? appendMultiRange(sheet, chartIndex, category) : Integer.MAX_VALUE, false));
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16238,
                title != null ? appendMultiRange(sheet, chartIndex, title) : Integer.MAX_VALUE, false));
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16239,
                bubbleSize != null ? appendMultiRange(sheet, chartIndex, bubbleSize) : Integer.MAX_VALUE, false));
    }

    // Builds the series both ways and keeps the set with fewer series; returns -1 if either failed
    private static int swapRangeSets(DoorsSheet sheet, int chartIndex, int seriesIndex,
                                     BasicRange range, String formula, int mode, boolean isNew) {
        buildRanges(sheet, chartIndex, seriesIndex, formula, mode,
                range.getStartRow(), range.getStartColumn(),
                range.getEndRow(), range.getEndColumn(), isNew);

        // The first pass's results are saved before the fields are reset, so the second pass
        // starts empty and the two can be compared.
        Object[] savedCache = cachedSources;
        AbstractDoorsObject savedLast = lastRange;
        MultiRange savedRange = (savedLast != null) ? (MultiRange) savedLast.clone() : null;

        cachedSources = null;
        lastRange = null;

        collectCellRanges(sheet, chartIndex, seriesIndex, formula, mode,
                range.getStartRow(), range.getStartColumn(),
                range.getEndRow(), range.getEndColumn(), isNew);

        Object[] newCache = cachedSources;
        AbstractDoorsObject newLast = lastRange;
        MultiRange newRange = (newLast != null) ? (MultiRange) newLast.clone() : null;

        // On -1 the second pass's cache and range stay in the static fields and neither set is
        // cleared.
        if (savedCache == null || newCache == null) return -1;

        // A single column spanning several rows always takes the second pass's set, even when it
        // has more series.
        boolean isBadSingleColumn = range.getEndColumn() == range.getStartColumn()
                                    && range.getEndRow() > range.getStartRow();

        // Equal counts keep the first pass. Returns 1 when the second pass's set is kept and 0
        // when the first is.
        if (savedCache.length > newCache.length || isBadSingleColumn) {
            cachedSources = newCache;
            for (int i = 0; i < savedCache.length; i++) {
                ((SeriesSource) savedCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = newRange;
            return 1;
        } else {
            cachedSources = savedCache;
            for (int i = 0; i < newCache.length; i++) {
                ((SeriesSource) newCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = savedRange;
            return 0;
        }
    }

    public static String[] getCellStrings(DoorsSheet sheet, SeriesSource source) {
        return (String[]) sheet.getCellObject(
                45,
                AttrUtil.getAttr(source.getOthers(), 32759));
    }

    public static void setCellStrings(DoorsSheet sheet, SeriesSource source, String[] strings) {
        // Null removes the stored array and its attribute; with nothing stored it does nothing.
        if (strings == null) {
            int existingIndex = AttrUtil.getAttr(source.getOthers(), 32759);
            if (existingIndex != Integer.MAX_VALUE) {
                sheet.modifyCellObject(45, existingIndex, null);
                source.setOthers(AttrUtil.removeAttr(source.getOthers(), 32759));
            }
        } else {
            int existingIndex = AttrUtil.getAttr(source.getOthers(), 32759);
            // The index returned by either call is what gets stored, so a replaced array may move
            // to a new index.
            int newIndex = (existingIndex != Integer.MAX_VALUE)
                    ? sheet.modifyCellObject(45, existingIndex, strings)
                    : sheet.setCellObject(45, strings);
            source.setOthers(AttrUtil.setAttr(source.getOthers(),
                    32759, newIndex, false));
        }
    }

    /**
     * Runs both list passes and keeps the set with fewer series, ties keeping the first. Returns
     * true only when the first set is kept; false covers both the second set winning and a pass
     * giving no sources.
     */
    private static boolean swapSeriesLists(DoorsSheet sheet, int chartIndex, int seriesIndex,
                                           String formula, int mode, ArrayList rangeList, boolean isNew) {
        fillSelectionRanges(sheet, chartIndex, seriesIndex, formula, mode, rangeList, isNew);

        Object[] savedCache = cachedSources;
        // Reset after saving so the second pass's sources are not mixed with the first's.
        cachedSources = null;
        lastRange = null;

        addRangeSeries(sheet, chartIndex, seriesIndex, formula, mode, rangeList, isNew);

        Object[] newCache = cachedSources;
        AbstractDoorsObject savedLast = lastRange;
        MultiRange savedRange = (savedLast != null) ? (MultiRange) savedLast.clone() : null;
        AbstractDoorsObject newLast = lastRange;
        MultiRange newRange = (newLast != null) ? (MultiRange) newLast.clone() : null;

        if (savedCache == null || newCache == null) {
            return false;
        }

        if (savedCache.length <= newCache.length) {
            cachedSources = savedCache;
            for (int i = 0; i < newCache.length; i++) {
                ((SeriesSource) newCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = savedRange;
            return true;
        } else {
            cachedSources = newCache;
            for (int i = 0; i < savedCache.length; i++) {
                ((SeriesSource) savedCache[i]).clear(sheet, chartIndex, -1, sheet.getID());
            }
            lastRange = newRange;
            return false;
        }
    }

    public static String getCellString(DoorsSheet sheet, SeriesSource source) {
        return (String) sheet.getCellObject(
                24,
                AttrUtil.getAttr(source.getOthers(), 32758));
    }

    public static void setCellString(DoorsSheet sheet, SeriesSource source, String formula) {
        // Clearing also drops attribute 16236, the values range index; the flags in 16240 are left
        // as they are.
        if (formula == null) {
            if (AttrUtil.getAttr(source.getOthers(), 32758) != Integer.MAX_VALUE) {
                sheet.modifyCellObject(24,
                        AttrUtil.getAttr(source.getOthers(), 32758), null);
                source.setOthers(AttrUtil.removeAttr(source.getOthers(), 32758));
                source.setOthers(AttrUtil.removeAttr(source.getOthers(),
                        16236));
            }
        } else {
            int existingIndex = AttrUtil.getAttr(source.getOthers(), 32758);
            int newIndex = (existingIndex != Integer.MAX_VALUE)
                    ? sheet.modifyCellObject(24, existingIndex, formula)
                    : sheet.setCellObject(24, formula);
            source.setOthers(AttrUtil.setAttr(source.getOthers(),
                    32758, newIndex, false));
        }
    }

    /**
     * Accepts a plain comma list, a braced list, or '=' followed by a quoted string or braced
     * list. Null or empty text gives null; anything rejected throws a bare Exception, with count
     * holding the character index where parsing stopped.
     */
    private static String[] parseStringArray(String text) throws Exception {
        String[] result = null;

        if (text == null || text.length() == 0) return null;
        count = 0;

        String trimmed = text.trim();
        if (trimmed.length() == 0) throw new Exception();

        int offset = countLeadingSpaces(text);
        int len = trimmed.length();
        char first = trimmed.charAt(0);
        char last  = trimmed.charAt(len - 1);

        // Whitespace before a leading '=' or '{' is rejected, with count left at 0.
        if (offset > 0 && (first == '=' || first == '{')) throw new Exception();

        if (first == '=') {
            // A lone '=' is returned as literal text.
            if (len == 1) return new String[] { "=" };

            String rest = trimmed.substring(1);
            offset += countLeadingSpaces(rest);
            trimmed = "=" + rest.trim();
            len = trimmed.length();
            // charAt(1) exists because trimmed ends in a non-space, so rest.trim() keeps at least
            // one character.
            first = trimmed.charAt(1);
            last  = trimmed.charAt(len - 1);
            // With the increment below counting the '=', count lands on the character after '='
            // and its spaces: "=  \"ab" fails with count 3, the opening quote.
            count += offset;

            if (first == '"') {
                if (len < 3 || last != '"') { count++; throw new Exception(); }
                // Quoted content is returned whole; commas inside are not split.
                return new String[] { trimmed.substring(2, len - 1) };
            } else if (first == '{') {
                if (len < 4 || last != '}') { count++; throw new Exception(); }
                trimmed = trimmed.substring(2, len - 1);
                offset += 2;
            } else {
                count++;
                throw new Exception();
            }
        } else if (first == '{') {
            if (len < 2 || last != '}') throw new Exception();
            trimmed = trimmed.substring(1, len - 1);
            offset += 1;
            // "{}" yields one empty string, while parseDoubleArray rejects it.
            if (trimmed.length() == 0) return new String[] { "" };
        }

        try {
            String[] tokens = splitCsvFields(trimmed, offset);
            // No fields gives null.
            if (tokens == null || tokens.length <= 0) return result;

            int tokenCount = tokens.length;
            String firstTok = tokens[0].trim();
            int firstType = classifyToken(firstTok);

            if (tokenCount == 1) {
                // A lone unquoted field with a quote at only one end is rejected, as is a lone
                // quote.
                if (firstType == 3 && firstTok.length() > 0) {
                    if (firstTok.charAt(0) == '"') {
                        if (firstTok.length() < 2 || firstTok.charAt(firstTok.length() - 1) != '"') {
                            throw new Exception();
                        }
                    } else if (firstTok.charAt(firstTok.length() - 1) == '"') {
                        throw new Exception();
                    }
                }
                String unquoted;
                try {
                    unquoted = unquote(firstTok);
                } catch (Exception e) {
                    throw new Exception();
                }
                return new String[] { unquoted };
            }

            result = new String[tokenCount];
            result[0] = unquote(firstTok.trim());
            // count tracks the start of the next field: field length plus one for the comma. For
            // "{1,x}" count is 3 before field "x", so a failure there points at it.
            count = tokens[0].length() + 1 + offset;

            // Fields may not mix kinds: after a numeric or quoted first field a later kind-3 field
            // is rejected; after a kind-3 first field a quoted later field is rejected.
            if (firstType < 3) {
                for (int i = 1; i < tokenCount; i++) {
                    String tok = unquote(tokens[i].trim());
                    if (classifyToken(tok) == 3) throw new Exception();
                    result[i] = tok;
                    count += tokens[i].length() + 1;
                }
            } else {
                for (int i = 1; i < tokenCount; i++) {
                    String tok = unquote(tokens[i].trim());
                    int type = classifyToken(tok);
                    if (type > 0 && type < 3) throw new Exception();
                    result[i] = tok;
                    count += tokens[i].length() + 1;
                }
            }

            return result;
        } catch (Exception e) {
            throw new Exception();
        }
    }

    /**
     * Returns 0 for an unquoted number, 1 or 2 for a quoted one, and 3 for anything else, null and
     * empty included.
     */
    public static int classifyToken(String token) {
        if (token != null && token.length() != 0) {
            int len = token.length();
            // Quoted token: 1 if its content is numeric, else 2
            if (len > 1 && token.charAt(0) == '"' && token.charAt(len - 1) == '"') {
                return isNumeric(token.substring(1, len - 1)) ? 1 : 2;
            }
            if (isNumeric(token)) return 0;
        }
        return 3;
    }

    public static void setSeriesFlags(SeriesSource source, int flags) {
        source.setOthers(AttrUtil.setAttr(source.getOthers(), 16240, flags, false));
    }

    /**
     * Numeric entries are rewritten by normalizeNumber into a new array; null or empty input comes
     * back as the same reference.
     */
    private static String[] unescapeStrings(String[] strings) {
        if (strings == null || strings.length == 0) {
            return strings;
        }
        int len = strings.length;
        String[] result = new String[len];
        for (int i = 0; i < len; i++) {
            if (isNumeric(strings[i])) {
                result[i] = normalizeNumber(strings[i]);
            } else {
                result[i] = strings[i];
            }
        }
        return result;
    }

    /**
     * An absent attribute reads as Integer.MAX_VALUE, mapped to 0 so callers can test bits
     * directly.
     */
    public static int getSeriesFlags(SeriesSource source) {
        int flags = AttrUtil.getAttr(source.getOthers(), 16240);
        return flags == Integer.MAX_VALUE ? 0 : flags;
    }

    public static void refreshChartRanges(VChart vChart) {
        updateChartRanges(vChart, 0, -1);
    }

    public static String[] parseStrings(String text) throws Exception {
        return unescapeStrings(parseStringArray(text));
    }

    static boolean hasObjectCells(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
        if (sheet == null) return false;
        // Clamped to the used area so cells past the data are not scanned; a start past the end
        // finds nothing.
        endRow = Math.min(endRow, sheet.getMaxDataRow());
        endCol = Math.min(endCol, sheet.getMaxDataColumn());
        for (int r = startRow; r <= endRow; r++) {
            for (int c = startCol; c <= endCol; c++) {
                Object val = sheet.getCellValue(r, c);
                if (val instanceof AttrHelper || val instanceof Media) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void updateChartRanges(VChart vChart, int eventType, int param) {
        // Cleared first so every early return below leaves no range state from an earlier event.
        clearRangeState();

        if (SheetOptions.isRecalcPending()) return;

        if (eventType == -1 || vChart == null
            || MainApp.getInstance().getMainControl().getAutoShapeManager().busy) return;

        MainApp.getInstance().getMainControl().getAutoShapeManager();
        if (AttributeResolver.currentGraphics.isActive()
            || MainApp.getInstance().getMainControl().getAutoShapeManager().activeCount > 1
            || vChart.isheet.getMainSheet() == null) return;

        Worksheet sourceSheet = ChartDataUtils.getSourceSheet(vChart.isheet, vChart.chartIndex);
        // Only charts whose data comes from their own main sheet in the same document are handled.
        if (sourceSheet == null
            || sourceSheet.getParent().getDocumentId() != vChart.isheet.getParent().getDocumentId()
            || sourceSheet.getID() != ((Worksheet) vChart.isheet.getMainSheet()).getID()) {
            return;
        }

        switch (eventType) {
        case 0:
        case 1: {
            int[] seriesIndices = ChartDataUtils.getSeriesIndicesFlagged(vChart.isheet, vChart.chartIndex, false);
            if (seriesIndices == null || seriesIndices.length == 0) return;

            // Bit 8 of this stored attribute decides how label ranges are merged below.
            initialized = ChartAttrUtil.isBitSet(
                    ChartAttrUtil.readIntAttrStoredFlag(vChart.isheet, vChart.chartIndex,
                            196608, -197), 8);

            if (!canMergeSeries(initialized, vChart.isheet, sourceSheet, vChart.chartIndex)) return;

            // Only runs while the source sheet is the active sheet.
            if (DoorsRegistry.getInstance().getActiveSheetID() != sourceSheet.getID()) return;

            int seriesCount = seriesIndices.length;
            ChartAttrUtil.readIntSimple(vChart.isheet, vChart.chartIndex,
                    196608, 16209);

            BasicRange[] mergedRanges = new BasicRange[4];
            BasicRange[] valueRanges = null, labelRanges = null,
                         xValueRanges = null;

            for (int i = 0; i < seriesCount; i++) {
                SeriesSource src = ChartDataUtils.getSeriesSourceAt(vChart.isheet,
                        vChart.chartIndex, seriesIndices[i]);
                int flags = getSeriesFlags(src);

                // Bit n of the flags pairs with attribute 16236+n. Here title (bit 2) and bubble
                // size (bit 3) both feed valueRanges, values (bit 0) feed labelRanges and category
                // (bit 1) feeds xValueRanges, so slot 3 stays null in this case.
                if ((flags >> 2 & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16238,
                            vChart.isheet, vChart.chartIndex);
                    // Only single-area ranges are gathered; a multi-area range is skipped and does
                    // not stop the merge.
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        valueRanges = appendRange(valueRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }

                if ((flags & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16236,
                            vChart.isheet, vChart.chartIndex);
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        labelRanges = appendRange(labelRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }

                if ((flags >> 1 & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16237,
                            vChart.isheet, vChart.chartIndex);
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        xValueRanges = appendRange(xValueRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }

                if ((flags >> 3 & 1) == 1) {
                    MultiRange r = findSeriesRange(src, 16239,
                            vChart.isheet, vChart.chartIndex);
                    if (r != null && r.getStartRows() != null && r.getStartRows().length == 1) {
                        valueRanges = appendRange(valueRanges, new BasicRange(
                                r.getStartRows()[0], r.getStartColumns()[0],
                                r.getEndRows()[0], r.getEndColumns()[0]));
                    }
                }
            }

            // If hasDiscontinuity reports any of the three lists, nothing is applied and the state
            // cleared at entry stays cleared.
            if (hasDiscontinuity(valueRanges) || hasDiscontinuity(labelRanges) || hasDiscontinuity(xValueRanges)) {
                return;
            }

            // The merged box runs from the first gathered range's start to the last one's end, so
            // the order seriesIndices gives decides its corners.
            if (valueRanges != null) {
                mergedRanges[0] = new BasicRange(
                        valueRanges[0].getStartRow(), valueRanges[0].getStartColumn(),
                        valueRanges[valueRanges.length - 1].getEndRow(),
                        valueRanges[valueRanges.length - 1].getEndColumn());
            }
            if (labelRanges != null) {
                BasicRange outer = mergedRanges[0];
                mergedRanges[1] = new BasicRange(
                        labelRanges[0].getStartRow(), labelRanges[0].getStartColumn(),
                        initialized ? outer.getEndRow() : labelRanges[labelRanges.length - 1].getEndRow(),
                        (initialized ? labelRanges[labelRanges.length - 1] : outer).getEndColumn());
            }
            if (xValueRanges != null) {
                mergedRanges[2] = new BasicRange(
                        xValueRanges[0].getStartRow(), xValueRanges[0].getStartColumn(),
                        xValueRanges[xValueRanges.length - 1].getEndRow(),
                        xValueRanges[xValueRanges.length - 1].getEndColumn());
            }

            applyMergedRanges(mergedRanges);
            break;
        }

        case 13:
        case 14: {
            // The series number sits in the upper 16 bits, counted from 1: param 131072 gives
            // index 1; zero there gives -1 and returns.
            int seriesIdx = (param >> 16) - 1;
            if (seriesIdx < 0) return;

            BasicRange[] mergedRanges = new BasicRange[4];

            SeriesSource src = ChartDataUtils.getSeriesSourceAt(vChart.isheet, vChart.chartIndex, seriesIdx);
            int flags = getSeriesFlags(src);

            if ((flags >> 2 & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16238,
                        vChart.isheet, vChart.chartIndex);
                // Ranges with bit 17 or 18 set (393216 is 0x60000) are skipped. Here each
                // attribute has its own slot, bubble size included in slot 3.
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[0] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            if ((flags & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16236,
                        vChart.isheet, vChart.chartIndex);
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[1] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            if ((flags >> 1 & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16237,
                        vChart.isheet, vChart.chartIndex);
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[2] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            if ((flags >> 3 & 1) == 1) {
                MultiRange r = findSeriesRange(src, 16239,
                        vChart.isheet, vChart.chartIndex);
                if (r != null && (r.getFlag() & 393216) == 0
                    && r.getStartRows() != null && r.getStartRows().length == 1) {
                    mergedRanges[3] = new BasicRange(r.getStartRows()[0], r.getStartColumns()[0],
                            r.getEndRows()[0], r.getEndColumns()[0]);
                }
            }

            applyMergedRanges(mergedRanges);
            break;
        }

        default:
        }
    }

    // Quoted entries are taken as zero
    private static double[] parseDoubleArray(String text) throws Exception {
        double[] result = null;

        if (text == null || text.length() == 0) return null;
        count = 0;

        String trimmed = text.trim();
        if (trimmed.length() == 0) throw new Exception();

        int offset = countLeadingSpaces(text);
        int len = trimmed.length();
        char first = trimmed.charAt(0);
        char last  = trimmed.charAt(len - 1);

        if (offset > 0 && (first == '=' || first == '{')) throw new Exception();

        if (first == '=') {
            // A lone '=' or an '=' with a quoted string gives a single zero.
            if (len == 1) return new double[] { 0.0 };

            String rest = trimmed.substring(1);
            offset += countLeadingSpaces(rest);
            trimmed = "=" + rest.trim();
            len = trimmed.length();
            first = trimmed.charAt(1);
            last  = trimmed.charAt(len - 1);
            count += offset;

            if (first == '"') {
                if (len < 3 || last != '"') { count++; throw new Exception(); }
                return new double[] { 0.0 };
            } else if (first == '{') {
                if (len < 4 || last != '}') { count++; throw new Exception(); }
                trimmed = trimmed.substring(2, len - 1);
                offset += 2;
            } else {
                count++;
                throw new Exception();
            }
        } else if (first == '{') {
            // Needs at least one character between the braces, so "{}" is rejected.
            if (len < 3 || last != '}') throw new Exception();
            trimmed = trimmed.substring(1, len - 1);
            offset += 1;
        }

        try {
            String[] tokens = splitCsvFields(trimmed, offset);
            if (tokens != null) {
                // Restarts at the first field; Double.parseDouble failing on an unquoted
                // non-number leaves count at that field's start, so "{1,x,3}" fails with count 3.
                count = offset;
                int tokenCount = tokens.length;
                result = new double[tokenCount];
                for (int i = 0; i < tokenCount; i++) {
                    String tok = unquote(tokens[i].trim());
                    int type = classifyToken(tok);
                    if (type > 0 && type < 3) {
                        result[i] = 0.0;
                    } else {
                        // Every parsed number passes through roundToPrecision.
                        result[i] = roundToPrecision(Double.parseDouble(tok));
                    }
                    count += tokens[i].length() + 1;
                }
            }
            return result;
        } catch (Exception e) {
            throw new Exception();
        }
    }
}
