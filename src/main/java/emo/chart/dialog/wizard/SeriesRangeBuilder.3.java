package emo.chart.dialog.wizard;

import app.chart.render.AppUtil;
import emo.chart.model.ChartDataUtils;
import emo.commonkit.ChartAttrUtil;
import emo.commonobj.chart.MultiRange;
import emo.commonobj.chart.SeriesSource;
import emo.commonobj.chart.Title;
import emo.commonobj.chart.TrendLine;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.interfaces.ss.Worksheet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class SeriesRangeBuilder {
    // Position of the mismatching separator, set before splitCsvFields throws.
    public static int count;

    /**
     * Orders ranges by start row, then by start column, ascending. Two ranges compare equal only
     * when both starts match.
     */
    private static class MultiRangeComparator implements Comparator {
        @Override
        public int compare(Object self, Object other) {
            BasicRange mr_1 = (BasicRange) self;
            BasicRange mr_2 = (BasicRange) other;
            int difRow = mr_1.getStartRow() - mr_2.getStartRow();
            int difCol = mr_1.getStartColumn() - mr_2.getStartColumn();
            if (difRow >= 0 && (difRow != 0 || difCol >= 0)) {
                if (difRow == 0 && difCol == 0) {
                    return 0;
                }
                return 1;
            }
            return -1;
        }
    }

    // Copies the trend lines into the destination and links each one to the destination series
    // with the same range; trend lines without such a series are removed.
    private static void mergeTrendLineRow(DoorsSheet destSheet, int destRow, DoorsSheet srcSheet, int srcRow, int srcSeries) {
        // An empty source series row returns at once; then nothing is copied and nothing is
        // cleared from the source.
        Object[] aobject = srcSheet.getRowObject(srcSeries);
        if (aobject == null) {
            return;
        }
        // Both Integer.MAX_VALUE and -1 mean the source has no trend line row.
        int rowCnt = ChartAttrUtil.getAttrRow(srcSheet, srcRow, 851968);
        if (rowCnt != Integer.MAX_VALUE && rowCnt != -1) {
            int js = ChartAttrUtil.compactArray(srcSheet.getRowObject(rowCnt)).length;
            int k = AttrUtil.copyRow(srcSheet, rowCnt, destSheet, -1, 134217728);
            Object[] aobject_2 = destSheet.getRowObject(k);
            destSheet.clearRow(ChartAttrUtil.getAttrRow(destSheet, destRow, 851968));
            Object[] series = ChartDataUtils.getItems(destSheet, destRow, 720896);
            int nr = series.length;
            for (int i = 0; i < js; i++) {
                // The trend line index packs the series index in the high 16 bits and a sub-index
                // in the low 16, so 0x00030002 means series 3, sub-index 2.
                int mainIdx = ((TrendLine) aobject_2[i]).getIndex() >> 16;
                int sub = ((TrendLine) aobject_2[i]).getIndex() & 65535;
                int mainOriginalIdx = ChartAttrUtil.findIndex(aobject, 720896, mainIdx);
                SeriesSource origRg = null;
                if (mainOriginalIdx >= 0) {
                    origRg = (SeriesSource) aobject[mainOriginalIdx];
                }
                if (origRg != null) {
                    boolean notFound = false;
                    for (int j = 0; j < nr; j++) {
                        SeriesSource destSeries = (SeriesSource) series[j];
                        if (sameRange(findSeriesRange(origRg, 16238, srcSheet, srcRow),
                                findSeriesRange(destSeries, 16238, destSheet, destRow))) {
                            ((TrendLine) aobject_2[i]).setIndex((destSeries.getIndex() << 16) + sub);
                            notFound = false;
                            break;
                        }
                        // This is set only after a destination series fails to match, so when the
                        // destination has no series the loop never runs and the trend line is kept
                        // with its old index.
                        notFound = true;
                    }
                    if (notFound) {
                        SharedAttrLib sharedAttrLib = destSheet.getParent().getSharedAttrLib();
                        // Attribute -171 acts as an ordinal among the copied trend lines. Every
                        // line after the removed one shifts down by one so the ordinals stay
                        // contiguous; deleting 2 turns 3 and 4 into 2 and 3.
                        int indexdelete = sharedAttrLib.getAttrValue(268435502, ((TrendLine) aobject_2[i]).getSharedAttrIndex(), -171);
                        for (int ti = 0; ti < js; ++ti) {
                            int index = sharedAttrLib.getAttrValue(268435502, ((TrendLine) aobject_2[ti]).getSharedAttrIndex(), -171);
                            if (index > indexdelete) {
                                // setAttrValue hands back a new shared attribute index, so each
                                // shifted trend line has to be re-attached to it.
                                int realIndex = sharedAttrLib.setAttrValue(268435502, ((TrendLine) aobject_2[ti]).getSharedAttrIndex(), -171, index - 1);
                                ((TrendLine) aobject_2[ti]).setSharedAttrIndex(sharedAttrLib, realIndex, destSheet.getID(), destSheet.getID());
                            }
                        }
                        ((DoorsAttribute) aobject_2[i]).clear(destSheet, k, destSheet.getID());
                        // removeAt shrinks the array. i and js are decremented so the element that
                        // slides into slot i is still visited and the loop stops at the new
                        // length.
                        aobject_2 = ChartAttrUtil.removeAt(aobject_2, i);
                        --js;
                        --i;
                    }
                }
            }
            // The array is compacted before it is stored. If no line survives, the row is freed
            // and attribute 16206 is dropped, so the chart never points at an empty row.
            Object[] lines = ChartAttrUtil.compactArray(aobject_2);
            if (lines != null && lines.length != 0) {
                ChartDataUtils.updateIndexes(lines, 851968);
                ChartAttrUtil.setAttr(destSheet, destRow, 196608, 16206,
                        k == Integer.MAX_VALUE ? destSheet.setSingleRowObject(lines) :
                                destSheet.modifyRowObject(k, lines));
            } else {
                destSheet.clearRow(k);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 16206, false);
            }
        }
        // Within the same sheet of the same document this is a move rather than a copy, so the
        // source series are cleared and their row freed.
        if (destSheet.getID() == srcSheet.getID() && destSheet.getParent().getDocId() == srcSheet.getParent().getDocId()) {
            for (int idx = 0; idx < aobject.length; ++idx) {
                if (aobject[idx] != null) {
                    ((SeriesSource) aobject[idx]).clear(destSheet, destRow, -1, destSheet.getID());
                }
            }
            srcSheet.clearRow(srcSeries);
        }
    }

    private static void sortRanges(ArrayList al) {
        // A null list or one with fewer than two entries is left untouched.
        if (al != null && al.size() >= 2) {
            Collections.sort(al, new MultiRangeComparator());
        }
    }

    public static double[] parseDoubleArray(String str) throws Exception {
        return parseDoubles(str);
    }

    public static void clampLineValues(DoorsSheet destSheet, int destRow) {
        // Only for chart type 2
        if (ChartDataUtils.getChartType(destSheet, destRow) == 2) {
            // Keep attribute -381 within 0..44
            int minY = ChartAttrUtil.getSubAttr(destSheet, destRow, 196608, 58, -381);
            if (minY < 0) {
                ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -381, 0);
            } else if (minY > 44) {
                ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -381, 44);
            }

            // Keep attribute -380 within 0..44
            int maxY = ChartAttrUtil.getSubAttr(destSheet, destRow, 196608, 58, -380);
            if (maxY < 0) {
                ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -380, 0);
            } else if (maxY > 44) {
                ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -380, 44);
            }
        }
    }

    /**
     * Returns true if either scan finds no visible index. Each scan stops at the first visible
     * one.
     */
    public static boolean isAllRowsHidden(Worksheet sheet) {
        boolean allRowsHidden = true;
        for (int i = 0; i < 65535; i++) {
            if (!sheet.isRowHide(i)) {
                allRowsHidden = false;
                break;
            }
        }
        boolean allColumnsHidden = true;
        for (int i = 0; i < 16383; i++) {
            if (!sheet.isRowHide(i)) {
                allColumnsHidden = false;
                break;
            }
        }
        return allRowsHidden || allColumnsHidden;
    }

    /**
     * A null array gives a one-element array; otherwise a new array one longer is returned and the
     * input is left unchanged.
     */
    public static int[] appendInt(int[] intArray, int newCol) {
        if (intArray == null) {
            return new int[] { newCol };
        }
        int[] newArray = new int[intArray.length + 1];
        System.arraycopy(intArray, 0, newArray, 0, intArray.length);
        newArray[intArray.length] = newCol;
        return newArray;
    }

    public static void copyTitleAttributes(DoorsSheet destSheet, int destRow, int destCol, int srcIdEntity, DoorsSheet srcSheet, int srcRow, boolean onlyTitle) {
        int col_srcRow = srcIdEntity >> 16;
        // When onlyTitle is set and the columns already match, nothing happens. Otherwise work is
        // done only when one side is column 1.
        if (!onlyTitle || destCol != col_srcRow) {
            if (destCol != 1 && col_srcRow != 1) return;

            int col_srcRow_ = ChartAttrUtil.readAttr(srcSheet, srcRow, 196608, 16209, false) >> 16;
            // Title attributes 16215, 16216, 16395 and 16396 for titles 1 and 2 are dropped when
            // the column changes to or from 1, either against the request or against the source's
            // own 16209 value.
            if (onlyTitle && destCol != col_srcRow && (destCol == 1 || col_srcRow == 1)
                    || col_srcRow_ != col_srcRow && (col_srcRow_ == 1 || col_srcRow == 1)) {
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 1, -1, 16215, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 1, -1, 16216, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 1, -1, 16395, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 1, -1, 16396, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 2, -1, 16215, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 2, -1, 16216, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 2, -1, 16395, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 786432, 2, -1, 16396, false);
            } else {
                int rowIndex = ChartAttrUtil.getAttrRow(destSheet, destRow, 786432);
                if (rowIndex != Integer.MAX_VALUE) {
                    Object[] tooltipRows = destSheet.getRowObject(rowIndex);
                    if (tooltipRows != null) {
                        for (int i = 0; i < tooltipRows.length; i++) {
                            int firstLabel;
                            float firstLabelSize;
                            // Only titles with index 1 or 2 get their four attributes copied from
                            // the same title index in the source; other entries are skipped.
                            if (tooltipRows[i] != null && ((Title) tooltipRows[i]).getIndex() == 1) {
                                firstLabel = 1;
                                firstLabelSize = ChartAttrUtil.getFloatAttr(srcSheet, srcRow, 786432, 1, 16215);
                            } else if (tooltipRows[i] != null && ((Title) tooltipRows[i]).getIndex() == 2) {
                                firstLabel = 2;
                                firstLabelSize = ChartAttrUtil.getFloatAttr(srcSheet, srcRow, 786432, 2, 16215);
                            } else {
                                continue;
                            }

                            ChartAttrUtil.setFloatAttr(destSheet, destRow, 786432, firstLabel, 16215, firstLabelSize);
                            ChartAttrUtil.setFloatAttr(destSheet, destRow, 786432, firstLabel, 16216,
                                    ChartAttrUtil.getFloatAttr(srcSheet, srcRow, 786432, firstLabel, 16216));
                            ChartAttrUtil.setFloatAttr(destSheet, destRow, 786432, firstLabel, 16395,
                                    ChartAttrUtil.getFloatAttr(srcSheet, srcRow, 786432, firstLabel, 16395));
                            ChartAttrUtil.setFloatAttr(destSheet, destRow, 786432, firstLabel, 16396,
                                    ChartAttrUtil.getFloatAttr(srcSheet, srcRow, 786432, firstLabel, 16396));
                        }
                    }
                }
            }
        }
    }

    private static String[] splitCsvFields(String record, int streamPositionBeforeLine) throws Exception {
        int len;
        // Null or empty input yields null, not an empty array.
        if (record == null || record.length() == 0) return null;
        len = record.length();
        Vector<String> fields = new Vector<>();
        char separator = 0;

        int fieldStart = 0;
        boolean inQuotes = false;

        for (int i = 0; i < len; i++) {
            char ch = record.charAt(i);

            // A quote toggles quoted mode so separators inside quotes are ignored. The quote
            // characters stay in the field text, and an unclosed quote swallows the rest of the
            // record.
            if (!inQuotes && ch == '\"') {
                // Entering quoted section
                inQuotes = true;
                continue;
            }
            if (inQuotes) {
                if (ch == '\"') {
                    // Exit quotes
                    inQuotes = false;
                }
                continue;   // ignore all chars inside quotes
            }

            // The first ',' or ';' outside quotes fixes the separator for the whole record. The
            // other character then sets count to the absolute position and throws; for "a,b;c" at
            // stream position 100, count becomes 103.
            if (ch == ',' || ch == ';') {

                if (separator == 0) {
                    separator = ch;
                }

                // a separator different from the first one found is malformed
                if (ch != separator) {
                    count = streamPositionBeforeLine + i;
                    throw new Exception();
                }

                // extract field
                fields.addElement(record.substring(fieldStart, i));
                fieldStart = i + 1;
            }
        }

        // Add last field
        if (fieldStart <= len) {
            fields.addElement(record.substring(fieldStart));
        }

        return fields.toArray(new String[0]);
    }

    /**
     * Same contract as appendInt: null gives a one-element array, and the input is never modified.
     */
    public static BasicRange[] appendRange(BasicRange[] refs, BasicRange ref) {
        if (refs == null) {
            return new BasicRange[] { ref };
        }
        BasicRange[] newArray = new BasicRange[refs.length + 1];
        System.arraycopy(refs, 0, newArray, 0, refs.length);
        newArray[refs.length] = ref;
        return newArray;
    }

    public static void copyAxisFormat(DoorsSheet destSheet, int destRow, int destCol, int destRow_, DoorsSheet srcSheet, int srcRow) {
        // The low 16 bits and the high 16 bits of destCol and destRow_ are compared separately.
        int col_destRow_ = destCol & 65535;
        int col_srcRow_ = 65535 & destRow_;
        int col_2 = destCol >> 16;
        int col_srcRow = destRow_ >> 16;
        // When both high halves are 3 and the low halves are 2 and 5 in either order, nothing is
        // removed or copied and the destination keeps its own axis format.
        if (col_2 != 3 || col_srcRow != col_2 || (col_destRow_ != 2 || col_srcRow_ != 5) && (col_destRow_ != 5 || col_srcRow_ != 2)) {
            int my_destCol_ = ChartAttrUtil.readAttr(srcSheet, srcRow, 196608, 16209, false);
            int col_my_destRow_ = 65535 & my_destCol_;
            int col_my_srcRow = my_destCol_ >> 16;
            // Axis format is copied only if the source's own 16209 value also has high half 3,
            // equal to destRow_'s high half, and both low halves are in {2, 5}. In every other
            // case the destination's axis attributes are removed.
            if (col_my_srcRow != 3 || col_srcRow != col_my_srcRow || (col_my_destRow_ != 2 && col_my_destRow_ != 5) || (col_srcRow_ != 2 && col_srcRow_ != 5)) {
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, 58, -114, true);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, 59, -114, true);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, 58, -113, true);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, 59, -113, true);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, 58, -112, true);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, 59, -112, true);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 16420, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 16421, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 16419, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 16418, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 32683, false);
                ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 32682, false);
                return;
            }
            ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -114,
                    ChartAttrUtil.getSubAttr(srcSheet, srcRow, 196608, 58, -114));
            ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 59, -114,
                    ChartAttrUtil.getSubAttr(srcSheet, srcRow, 196608, 59, -114));
            ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -113,
                    ChartAttrUtil.getSubAttr(srcSheet, srcRow, 196608, 58, -113));
            ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 59, -113,
                    ChartAttrUtil.getSubAttr(srcSheet, srcRow, 196608, 59, -113));
            ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 58, -112,
                    ChartAttrUtil.getSubAttr(srcSheet, srcRow, 196608, 58, -112));
            ChartAttrUtil.setSubAttr(destSheet, destRow, 196608, 59, -112,
                    ChartAttrUtil.getSubAttr(srcSheet, srcRow, 196608, 59, -112));
            ChartAttrUtil.setAttr(destSheet, destRow, 196608, 16420,
                    ChartAttrUtil.getAttr(srcSheet, srcRow, 196608, 16420));
            ChartAttrUtil.setAttr(destSheet, destRow, 196608, 16421,
                    ChartAttrUtil.getAttr(srcSheet, srcRow, 196608, 16421));
            ChartAttrUtil.setAttr(destSheet, destRow, 196608, 16419,
                    ChartAttrUtil.getAttr(srcSheet, srcRow, 196608, 16419));
            ChartAttrUtil.setAttr(destSheet, destRow, 196608, 16418,
                    ChartAttrUtil.getAttr(srcSheet, srcRow, 196608, 16418));
            ChartDataUtils.setObjectAttr(destSheet, destRow, 196608, 32683,
                    ChartDataUtils.getObjectAttr(srcSheet, srcRow, 196608, 32683));
            ChartDataUtils.setObjectAttr(destSheet, destRow, 196608, 32682,
                    ChartDataUtils.getObjectAttr(srcSheet, srcRow, 196608, 32682));
        }
    }

    private static int countLeadingSpaces(String linestr) {
        if (linestr == null || linestr.length() == 0) return 0;
        int nrOfSpace = 0;
        int size = linestr.length();
        // Only ' ' counts, not tabs. A string made only of spaces returns its full length.
        for (nrOfSpace = 0; nrOfSpace < size; nrOfSpace++) {
            if (linestr.charAt(nrOfSpace) == ' ') continue;
            return nrOfSpace;
        }
        return linestr.length();
    }

    /**
     * Same contract as appendInt, for objects.
     */
    public static Object[] appendObject(Object[] objs, Object obj) {
        if (objs == null) {
            return new Object[] { obj };
        }
        Object[] newArray = new Object[objs.length + 1];
        System.arraycopy(objs, 0, newArray, 0, objs.length);
        newArray[objs.length] = obj;
        return newArray;
    }

    private static void removeUnusedTrendLines(DoorsSheet destSheet, int destRow) {
        int[] arrays = ChartDataUtils.getSeriesIndexes(destSheet, destRow, false);
        int[] trendLines = ChartDataUtils.getItemIndexes(destSheet, destRow);
        if (trendLines == null) {
            return;
        }
        for (int i = 0; i < trendLines.length; i++) {
            // Slots holding -1 are empty. A trend line is removed when its high 16 bits match no
            // series index of the destination.
            if (trendLines[i] == -1) continue;
            boolean exists = false;
            for (int j = 0; j < arrays.length; j++) {
                exists = trendLines[i] >> 16 == arrays[j];
                if (!exists) continue;
                break;
            }
            if (exists) continue;
            ChartDataUtils.removeItem(destSheet, destRow, 327680, trendLines[i]);
        }
        int trendLinesRow = ChartAttrUtil.getAttrRow(destSheet, destRow, 327680);
        // Once every trend line is gone, attribute 16205 is removed as well.
        if (trendLinesRow != Integer.MAX_VALUE && destSheet.getRowObject(trendLinesRow) == null) {
            ChartDataUtils.removeAttr(destSheet, destRow, 196608, -1, -1, 16205, false);
        }
    }

    public static String formatNumberString(double num) {
        int i;
        String numStr = String.valueOf(num);
        numStr = numStr.toUpperCase();
        if (numStr.length() == 0) return numStr;
        String negativeSign = "";
        if (numStr.charAt(0) == '-') {
            numStr = numStr.substring(1);
            negativeSign = "-";
        }
        // String.valueOf switches to E notation for magnitudes of at least 1e7 or below 1e-3. That
        // branch rewrites such values as plain digits.
        int dotIndex = numStr.indexOf(46);
        int eIndex = numStr.indexOf(69);
        if (dotIndex > 0 && eIndex > 0) {
            // The shared buffer is cleared before use and its contents are overwritten on every
            // call; toString hands back its own String.
            StringBuffer buf = AppUtil.sharedBuffer;
            buf.setLength(0);
            String joint = numStr.substring(0, dotIndex);
            String right = numStr.substring(dotIndex + 1, eIndex);
            String exp = numStr.substring(eIndex + 1);
            int len = right.length();
            int order = Integer.parseInt(exp);
            buf.setLength(0);
            buf.append(negativeSign);
            if (order > 0) {
                buf.append(joint);
                int pos_ = -1;
                // With more fraction digits than the exponent, a dot goes after the leading
                // digits; 1.23456789E7 gives "12345678.9". buf.length() already counts any minus
                // sign.
                if (order < len) {
                    pos_ = buf.length() + order;
                }
                // Only the first 14 fraction digits of the mantissa are kept.
                if (len > 14) {
                    right = right.substring(0, 14);
                    len = right.length();
                }
                buf.append(right);
                // 1.2345E7 has joint "1", right "2345" and order 7, so three zeros are padded to
                // give "12345000". At order 20 or above, the exponent is written back as "E+".
                if (order < 20) {
                    for (i = 0; i < order - len; ++i) {
                        buf.append('0');
                    }
                } else {
                    buf.append("E+");
                    buf.append(exp);
                }
                if (pos_ > 0 && pos_ < buf.length()) {
                    buf.insert(pos_, '.');
                }
            } else {
                buf.append("0.");
                int order_ = Math.abs(order);
                if (len > 14) {
                    right = right.substring(0, 14);
                    len = right.length();
                }
                // 1.5E-4 gives "0." plus three zeros plus "15", which is "0.00015". At magnitudes
                // of 1e-19 or smaller, the result is "0." followed by "E-" and the exponent.
                if (order_ < 19) {
                    for (i = 0; i < order_ - 1; ++i) {
                        buf.append('0');
                    }
                    buf.append(joint);
                    buf.append(right);
                } else {
                    buf.append("E-");
                    buf.append(exp);
                }
            }
            return buf.toString();
        }
        StringBuilder builder;
        if (dotIndex > 0) {
            String prefix = numStr.substring(0, dotIndex + 1);
            numStr = numStr.substring(dotIndex + 1);
            // The plain form is limited to 16 characters including the integer part and dot; "0."
            // is allowed one extra digit.
            int total_length = 16 - prefix.length();
            if (prefix.equals("0.")) {
                ++total_length;
            }
            if (numStr.length() > total_length) {
                numStr = numStr.substring(0, total_length);
            }
            builder = new StringBuilder().append(negativeSign).append(prefix);
        } else {
            builder = new StringBuilder().append(negativeSign);
        }
        return SeriesRangeBuilder.trimTrailingZeros(builder.append(numStr).toString());
    }

    public static int appendMultiRange(DoorsSheet destSheet, int destRow, MultiRange refRg) {
        int rangeRow = ChartAttrUtil.getAttrRow(destSheet, destRow, 589824);
        // With no usable range row, a new row is created holding only this range, and index 0 is
        // returned.
        if (rangeRow == Integer.MAX_VALUE || rangeRow == -1 || destSheet.getRowObject(rangeRow) == null) {
            ChartAttrUtil.setAttr(destSheet, destRow, 196608, 16210,
                    destSheet.setSingleRowObject(new MultiRange[] { refRg }));
            return 0;
        }
        Object[] rangeObjs = destSheet.getRowObject(rangeRow);

        int freeCol = 0;
        int maxCol = destSheet.getColumnCount(rangeRow);

        // The range is stored in the first empty slot within the row's column count, and that slot
        // is returned. The array grows by one only when every counted slot is full and the array
        // has no spare capacity.
        while (freeCol < maxCol && rangeObjs[freeCol] != null) {
            ++freeCol;
        }

        if (freeCol == maxCol) {
            Object[] newRangeObjs;
            if (maxCol == rangeObjs.length) {
                newRangeObjs = new Object[maxCol + 1];
                System.arraycopy(rangeObjs, 0, newRangeObjs, 0, maxCol);
                rangeObjs = newRangeObjs;
            }
            rangeObjs[freeCol] = refRg;
            destSheet.modifyRowObject(rangeRow, rangeObjs);
        } else {
            rangeObjs[freeCol] = refRg;
        }
        return freeCol;
    }
}
