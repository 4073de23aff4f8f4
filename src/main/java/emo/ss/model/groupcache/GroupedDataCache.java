/*
 * Caches the source data of pivot tables as per-field item lists plus per-record item indexes,
 * keeps them in a record row of the book's doors storage, and rebuilds them when the source is
 * refreshed. The constructor reads the record's numbered slots, and persist and saveToDoors write
 * the same slot numbers back. refreshData reads the source cells or rangeData. remapFields then
 * matches the new columns to old fields by name and regroups grouped fields through
 * rebuildGroupedFields. Last, applyRefresh moves each pivot's LineItem objects to the new field
 * indexes. Fields past hiddenCount are groupings built on another field, described by sourceRows,
 * valueCount and hiddenFlags, and every date helper shares one static calendar.
 */
package emo.ss.model.groupcache;

import emo.interfaces.ss.SheetFormula;

import app.cell.address.AddressParser;
import app.formula.parser.FormulaParser2;
import app.calc.function.FormulaText;
import app.util.AwManager;
import emo.commonkit.SheetUtils;
import emo.commonkit.ArrayKit;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.CellAddress;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.FieldDescriptor;
import emo.interfaces.ss.SheetObjects;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.list.ListObject;
import emo.ss.model.importdata.ImportOption;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class GroupedDataCache implements Cloneable {
    /**
     * Serial last passed to setCalendarSerial, which returns early when asked for the same serial
     * again. It is static, so every instance shares it along with calendar.
     */
    private static double lastSerial;
    /** The calendar that setCalendarSerial positions and the date helpers read. */
    private static final Calendar calendar = Calendar.getInstance();
    /**
     * Per field, one item index per record into that field's row of fixedOffset; stored in record
     * slot 1. normalizeIndexes takes the record count from fixedCount[0], so that row must be
     * present.
     */
    private int[][] fixedCount;
    /**
     * Starting order for sortAndDeduplicateFixedAppend, used only when its length equals the value
     * count; otherwise the order starts as 0..n-1.
     */
    private int[] sortOrder;
    /**
     * Values computed for each row filter, keyed by filter index; filled by getFilterValue and
     * cleared when the row filters are dropped or the cache is released.
     */
    private Hashtable<Integer, Object[]> valueCache;
    /**
     * List object whose range zCount follows: getAddress copies its range into zCount, and
     * refreshData reads from its sheet.
     */
    private ListObject listSource;
    /**
     * Row handle of the stored rowFilters array, kept in record slot 12; -1 means none stored.
     */
    private int rowFilterRow = -1;
    /**
     * Row handle of the stored colFilters array, kept in record slot 13; -1 means none stored.
     */
    private int colFilterRow = -1;
    /**
     * Pivots registered through addPivot; removePivot releases the stored record once this becomes
     * empty.
     */
    private Vector<SheetObjects> pivotTables = new Vector<>();
    /**
     * Orders values for mergeSort.
     */
    private ArrayKit comparator = new ArrayKit();
    /**
     * Row of this cache's record in the book's storage. At 0 the cache is not stored: persist then
     * creates a new record, and release does nothing.
     */
    public int doorsRow;
    /**
     * Per field, its distinct items; a null row marks a field the last refresh dropped. Kept in a
     * separate row whose handle sits in record slot 2.
     */
    private Object[][] fixedOffset;
    /**
     * Field names, one per field; base names are matched against new headers, ignoring case, on
     * refresh.
     */
    private String[] groupIndexes;
    /**
     * Source range as a CellAddress; an empty book name means the cache's own book. getSource
     * prefers it over rangeData.
     */
    private CellAddress zCount;
    /**
     * Number of base fields. Field hiddenCount + g is grouping g, described by sourceRows[g],
     * valueCount[g] and hiddenFlags[g].
     */
    private int hiddenCount;
    /**
     * sourceRows[g] is the field grouping g is built on, or -1 once the grouping is dropped. That
     * field may itself be a grouping, which toBaseRow follows down the chain.
     */
    private int[] sourceRows;
    /**
     * For a hand-made grouping g, hiddenFlags[g][i] is the item of grouping g that base item i
     * belongs to.
     */
    private int[][] hiddenFlags;
    /**
     * Bounds of an automatic grouping g: {start, end, step} for a numeric range, or {start, end,
     * interval, unit} for dates. The two kinds are told apart by length 4.
     */
    private double[][] valueCount;
    /**
     * Alternative source used when zCount is null; saved to its own row, whose handle goes in slot
     * 11 (0 when absent).
     */
    private CellRangeData rangeData;
    /**
     * Row and column filter formulas, indexed by position and stored in their own rows
     * (rowFilterRow and colFilterRow).
     */
    private SheetFormula[] rowFilters;
    private SheetFormula[] colFilters;
    /**
     * Stored as is in slot 14 and returned by getExtraFlags; no other shown code reads it.
     */
    private int[] tempRows;
    /**
     * Address text that, when set, replaces zCount's range on refresh; it is parsed against the
     * resolved sheet.
     */
    private String rangeText;
    /**
     * ImportOption kept in its own row, whose handle is record slot 16; disposed with the cache in
     * release.
     */
    private ImportOption dimensionsList;
    /**
     * Time serial of the cache's creation or last refresh, kept in slot 17.
     */
    private double caption;
    /**
     * Free text kept in slot 18 and read and written through getCaption and setCaption.
     */
    private String exchangeType;

    /**
     * Loads the cache from the record at doorsRow. Each slot is type-checked, and slots past the
     * record's length are skipped, so shorter records still load with defaults. groupIndexes and
     * fixedCount must be present: hiddenCount can fall back to groupIndexes.length, and
     * normalizeIndexes reads fixedCount[0].
     */
    public GroupedDataCache(final int doorsRow, final SpreadsheetBook spreadsheetBook) {
        this.doorsRow = doorsRow;
        final Object[] doorsRowObject = spreadsheetBook.getDoorsRowObject(0, doorsRow);
        if (doorsRowObject[1] instanceof int[][]) {
            this.fixedCount = (int[][]) doorsRowObject[1];
        }
        // Slot 2 holds the handle of the row storing the per-field item arrays. Entries that are
        // not Object[] stay null, which marks those fields as dropped.
        if (doorsRowObject[2] instanceof Integer) {
            final Object[] itemRow = spreadsheetBook.getDoorsRowObject(0, (Integer) doorsRowObject[2]);
            this.fixedOffset = new Object[itemRow.length][];
            for (int i = itemRow.length; i > 0; --i) {
                final int index = i - 1;
                if (itemRow[index] instanceof Object[]) {
                    this.fixedOffset[index] = (Object[]) itemRow[index];
                }
            }
        }
        if (doorsRowObject[3] instanceof String[]) {
            this.groupIndexes = (String[]) doorsRowObject[3];
        }
        // A stored address naming this same book gets an empty book name, which resolveSheet
        // treats as the cache's own book. Any exception in the comparison, such as a null book
        // name, is swallowed, leaving zCount as read.
        try {
            if (doorsRowObject[4] instanceof CellAddress
                    && (this.zCount = (CellAddress) doorsRowObject[4]).getBookName().equals(spreadsheetBook.getBookName())) {
                this.zCount.setBookName("");
            }
        } catch (Exception ex) {
        }
        final int length = doorsRowObject.length;
        if (length > 7 && doorsRowObject[7] instanceof Integer) {
            this.hiddenCount = (Integer) doorsRowObject[7];
        }
        // A record without slot 7, or with 0 in it, makes every field a base field.
        if (this.hiddenCount == 0) {
            this.hiddenCount = this.groupIndexes.length;
        }
        if (length > 8 && doorsRowObject[8] instanceof int[]) {
            this.sourceRows = (int[]) doorsRowObject[8];
        }
        if (length > 9 && doorsRowObject[9] instanceof int[][]) {
            this.hiddenFlags = (int[][]) doorsRowObject[9];
        }
        if (length > 10 && doorsRowObject[10] instanceof double[][]) {
            this.valueCount = (double[][]) doorsRowObject[10];
        }
        // A positive value is the row of the stored CellRangeData; 0 means none.
        if (length > 11 && doorsRowObject[11] instanceof Integer) {
            final int intValue = (Integer) doorsRowObject[11];
            if (intValue > 0) {
                this.rangeData = new CellRangeData(spreadsheetBook, intValue);
            }
        }
        // Loads the row filters from their own row and remembers its handle. Entries that are not
        // formulas stay null, which getFilter and getFilterValue read as no filter.
        if (length > 12 && doorsRowObject[12] instanceof Integer) {
            final Object[] rowFilterObjects = spreadsheetBook.getDoorsRowObject(0, this.rowFilterRow = (Integer) doorsRowObject[12]);
            if (rowFilterObjects != null && rowFilterObjects.length > 0) {
                this.rowFilters = new SheetFormula[rowFilterObjects.length];
                for (int j = rowFilterObjects.length; --j >= 0; ) {
                    if (rowFilterObjects[j] instanceof SheetFormula) {
                        this.rowFilters[j] = (SheetFormula) rowFilterObjects[j];
                    }
                }
            }
        }
        // Column filters load the same way from the row in slot 13.
        if (length > 13 && doorsRowObject[13] instanceof Integer) {
            final Object[] colFilterObjects = spreadsheetBook.getDoorsRowObject(0, this.colFilterRow = (Integer) doorsRowObject[13]);
            if (colFilterObjects != null && colFilterObjects.length > 0) {
                this.colFilters = new SheetFormula[colFilterObjects.length];
                for (int k = colFilterObjects.length; --k >= 0; ) {
                    if (colFilterObjects[k] instanceof SheetFormula) {
                        this.colFilters[k] = (SheetFormula) colFilterObjects[k];
                    }
                }
            }
        }
        if (length > 14 && doorsRowObject[14] instanceof int[]) {
            this.tempRows = (int[]) doorsRowObject[14];
        }
        if (length > 15 && doorsRowObject[15] instanceof String) {
            this.rangeText = (String) doorsRowObject[15];
        }
        // A positive value is the ImportOption's row; 0 means none.
        if (length > 16 && doorsRowObject[16] instanceof Integer) {
            final int intValue2 = (Integer) doorsRowObject[16];
            if (intValue2 > 0) {
                this.dimensionsList = new ImportOption(spreadsheetBook, 0, intValue2);
            }
        }
        // A stored zero is replaced with the current time; a record without slot 17 leaves caption
        // at 0.
        if (length > 17 && doorsRowObject[17] instanceof Double && (this.caption = (Double) doorsRowObject[17]) == 0.0) {
            this.caption = this.currentTimeSerial();
        }
        if (length > 18 && doorsRowObject[18] instanceof String) {
            this.exchangeType = (String) doorsRowObject[18];
        }
        // Writes the record back only when normalizeIndexes widened some item array, so the stored
        // arrays match the ones in memory.
        if (this.normalizeIndexes()) {
            this.persist(spreadsheetBook);
        }
    }

    /**
     * Used by copy: builds an unstored cache (doorsRow 0) from arrays already copied and stamps
     * caption with the current time.
     */
    private GroupedDataCache(final Object[][] fixedOffset, final int[][] fixedCount, final String[] groupIndexes) {
        this.fixedOffset = fixedOffset;
        this.fixedCount = fixedCount;
        this.groupIndexes = groupIndexes;
        this.caption = this.currentTimeSerial();
    }

    /**
     * Minutes within the hour of a seconds count: 3725 gives 3725 % 3600 = 125, then 125 / 60 = 2.
     */
    private long minuteOf(final long seconds) {
        return seconds % 3600L / 60L;
    }

    /**
     * Zero-based month (0 is January) of the serial's day, read from the shared calendar.
     */
    private int monthOf(final double serial) {
        this.setCalendarSerial(serial);
        return calendar.get(Calendar.MONTH);
    }

    /**
     * Splits numbers into bins of bounds = {start, end, step}. On entry bins holds each record's
     * index into values; on return it holds the bin index. Bin 0 is below start, the last bin above
     * end.
     */
    private String[] groupByRange(final Object[] values, final int[] bins, final double[] bounds) {
        double start = bounds[0];
        final double end = bounds[1];
        final double step = bounds[2];
        // intBound starts as start truncated; in the whole-number branch it steps up through each
        // bin's lower bound while the labels are built.
        int intBound = (int) start;
        // Whole-number labels are used only when start, end and step all have no fraction.
        final int wholeNumbers = (start - intBound == 0.0 && end - (int) end == 0.0 && step - (int) step == 0.0) ? 1 : 0;
        final double span = end - start;
        // Bins 1..binCount-1 cover start..end, with one extra bin for a partial last step. With
        // start 0, end 100 and step 10, span is 100, 100 / 10 = 10 and the remainder is 0, so
        // binCount is 11 and bins run 0..11, where 0 and 11 are out of range.
        final int binCount = (int) (span / step) + ((span % step == 0.0) ? 1 : 2);
        for (int i = bins.length; i > 0; --i) {
            final int index = i - 1;
            final double doubleValue = ((Number) values[bins[index]]).doubleValue();
            // Traced with 0, 100, 10: -3 goes to 0, 0 to 1, 15 to (15 / 10) + 1 = 2, 95 to 10,
            // exactly 100 to binCount - 1 = 10, and 130 to 11. A value equal to end shares the
            // last in-range bin rather than opening a new one.
            if (doubleValue < start) {
                bins[index] = 0;
            } else if (doubleValue == start) {
                bins[index] = 1;
            } else if (doubleValue > end) {
                bins[index] = binCount;
            } else if (doubleValue == end) {
                bins[index] = binCount - 1;
            } else {
                bins[index] = (int) ((doubleValue - start) / step) + 1;
            }
        }
        // One label per bin: the below label at 0, binCount - 1 in-range labels, then the above
        // label at binCount.
        final int labelCount = binCount + 1;
        final String[] labels = new String[labelCount];
        // With 0, 100, 10 the labels become <0, 0-9, 10-19, ..., 80-89, 90-100, >100. Each bin
        // closes one below the next start, and the last in-range bin always ends at end.
        if (wholeNumbers != 0) {
            final int intStep = (int) step;
            labels[0] = "<" + String.valueOf(intBound);
            for (int j = 1; j < labelCount - 2; ++j) {
                labels[j] = String.valueOf(intBound) + "-" + String.valueOf(intBound += intStep - 1);
                ++intBound;
            }
            labels[labelCount - 2] = String.valueOf(intBound) + "-" + String.valueOf((int) end);
            labels[labelCount - 1] = ">" + String.valueOf((int) end);
        } else {
            labels[0] = "<" + String.valueOf(start);
            final String stepText = Double.toString(step);
            // Digit count after the decimal point in step's text (character 46 is '.'): a step of
            // 0.25 gives 2. Each bound sum is rounded back to that precision, so repeated
            // additions do not drift.
            final int decimals = stepText.length() - stepText.lastIndexOf(46) - 1;
            for (int k = 1; k < labelCount - 2; ++k) {
                // start moves on by one rounded step inside the label expression, so each label
                // ends where the next begins.
                labels[k] = String.valueOf(start) + "-" + String.valueOf(start = this.roundTo(start + step, decimals));
            }
            labels[labelCount - 2] = String.valueOf(start) + "-" + String.valueOf(end);
            labels[labelCount - 1] = ">" + String.valueOf(end);
        }
        return labels;
    }

    /**
     * Quarter 0..3 from the zero-based month: months 0-2 give 0, 3-5 give 1, 6-8 give 2, and the
     * rest give 3.
     */
    private int quarterOf(final double serial) {
        final int month = this.monthOf(serial);
        if (month < 3) {
            return 0;
        }
        if (month < 6) {
            return 1;
        }
        if (month < 9) {
            return 2;
        }
        return 3;
    }

    /**
     * Current time as a serial. It formats now as text and relies on FormulaParser2.parseValue to
     * turn that text into a Number; any other result fails the cast.
     */
    private double currentTimeSerial() {
        return ((Number) FormulaParser2.parseValue(new SimpleDateFormat("yyyy/MM/dd  HH:mm:ss").format(new Date()), null)).doubleValue();
    }

    /**
     * Seconds within the minute.
     */
    private long secondOf(final long seconds) {
        return seconds % 60L;
    }

    // Buckets date/time values by unit (0 second ... 6 year); other units group by numeric range.
    private String[] groupByDate(final Object[] values, final int[] bins, final int unit, final int interval, final double[] bounds) {
        // The below and above labels are built from the bounds up front and written into the first
        // and last slots at the end. The default branch returns before that, keeping
        // groupByRange's own labels.
        final String belowLabel = "<" + this.formatDate(bounds[0]);
        final String aboveLabel = ">" + this.formatDate(bounds[1]);
        final int length = bins.length;
        String[] labels;
        switch (unit) {
            case 0: {
                // 62 slots: 0 below, 1..60 one per second value 0..59, 61 above.
                labels = new String[62];
                for (int second = 0; second < 60; ++second) {
                    labels[second + 1] = String.valueOf(second) + "秒";
                }
                final double startSerial = bounds[0];
                // Serials count days, so times 86400 gives seconds. Record values add 0.5 before
                // truncating, which rounds them to the nearest second, while the bounds are only
                // truncated.
                final long endSeconds = (long) (bounds[1] * 86400.0);
                for (int index = 0; index < length; ++index) {
                    final long seconds = (long) (((Number) values[bins[index]]).doubleValue() * 86400.0 + 0.5);
                    if (seconds < (long) (startSerial * 86400.0)) {
                        bins[index] = 0;
                    } else if (seconds > endSeconds) {
                        bins[index] = labels.length - 1;
                    } else {
                        // Second 0..59 of the time, plus one for the below slot: 90061 seconds
                        // (one day, one hour, one minute, one second) gives slot 2.
                        bins[index] = (int) this.secondOf(seconds) + 1;
                    }
                }
                break;
            }
            case 1: {
                // Same layout as the seconds case, with one slot per minute value 0..59.
                labels = new String[62];
                for (int minute = 0; minute < 60; ++minute) {
                    labels[minute + 1] = String.valueOf(minute) + "分";
                }
                final double startSerial = bounds[0];
                final long endSeconds = (long) (bounds[1] * 86400.0);
                for (int index = 0; index < length; ++index) {
                    final long seconds = (long) (((Number) values[bins[index]]).doubleValue() * 86400.0 + 0.5);
                    if (seconds < (long) (startSerial * 86400.0)) {
                        bins[index] = 0;
                    } else if (seconds > endSeconds) {
                        bins[index] = labels.length - 1;
                    } else {
                        bins[index] = (int) this.minuteOf(seconds) + 1;
                    }
                }
                break;
            }
            case 2: {
                // 26 slots: below, hours 0..23, above.
                labels = new String[26];
                for (int hour = 0; hour < 24; ++hour) {
                    labels[hour + 1] = String.valueOf(hour) + "小时";
                }
                final long startSeconds = (long) (bounds[0] * 86400.0);
                final long endSeconds = (long) (bounds[1] * 86400.0);
                for (int index = 0; index < length; ++index) {
                    final long seconds = (long) (((Number) values[bins[index]]).doubleValue() * 86400.0 + 0.5);
                    if (seconds < startSeconds) {
                        bins[index] = 0;
                    } else if (seconds > endSeconds) {
                        bins[index] = labels.length - 1;
                    } else {
                        // The hour of the day picks slot hour + 1, whatever the date.
                        bins[index] = (int) this.hourOf(seconds) + 1;
                    }
                }
                break;
            }
            case 3: {
                // Interval 1 gives one slot per calendar day by month and day, ignoring the year,
                // so the same day in different years shares a slot.
                if (interval == 1) {
                    // 368 slots: below, 366 days with February always given 29, and above.
                    // dayOfYear shifts days after February in non-leap years by one to fit this
                    // table.
                    labels = new String[368];
                    int slot = 1;
                    for (int i = 1; i <= 12; ++i) {
                        int daysInMonth;
                        if (i == 1 || i == 3 || i == 5 || i == 7 || i == 8 || i == 10 || i == 12) {
                            daysInMonth = 31;
                        } else if (i == 2) {
                            daysInMonth = 29;
                        } else {
                            daysInMonth = 30;
                        }
                        for (int j = 1; j <= daysInMonth; ++j) {
                            labels[slot] = String.valueOf(i) + "月" + String.valueOf(j) + "日";
                            ++slot;
                        }
                    }
                    for (int k = 0; k < length; ++k) {
                        final double doubleValue = ((Number) values[bins[k]]).doubleValue();
                        if (doubleValue < bounds[0]) {
                            bins[k] = 0;
                        } else if (doubleValue > bounds[1]) {
                            bins[k] = 367;
                        } else {
                            bins[k] = this.dayOfYear(doubleValue);
                        }
                    }
                    break;
                }
                // Other intervals cut blocks of interval days from start. Start 100, end 122 and
                // interval 7 give (23 / 7) + 3 = 6 slots: blocks 100-106, 107-113 and 114-120 in
                // slots 1-3, and 121-127 in slot 4 for the remainder.
                final int slotCount = ((int) bounds[1] - (int) bounds[0] + 1) / interval + 3;
                labels = new String[slotCount];
                int blockStart = (int) bounds[0];
                final int last = slotCount - 2;
                for (int l = 1; l < last; ++l) {
                    final String start = this.formatDate(blockStart);
                    blockStart += interval;
                    labels[l] = start + " - " + this.formatDate(blockStart - 1);
                }
                // The last in-range label spans a whole interval after the final full block, even
                // past end.
                labels[last] = this.formatDate(blockStart) + " - " + this.formatDate(blockStart + interval - 1);
                final int first = (int) bounds[0];
                // Values are truncated to whole days before binning: serial 122.7 becomes 122,
                // giving (122 - 100) / 7 + 1 = 4.
                for (int index = 0; index < length; ++index) {
                    final int intValue = ((Number) values[bins[index]]).intValue();
                    if (intValue < first) {
                        bins[index] = 0;
                    } else if (intValue > bounds[1]) {
                        bins[index] = slotCount - 1;
                    } else {
                        bins[index] = (intValue - first) / interval + 1;
                    }
                }
                break;
            }
            case 4: {
                // 14 slots: below, months 1..12, above; monthOf is zero-based, hence the + 1.
                labels = new String[14];
                for (int month = 1; month < 13; ++month) {
                    labels[month] = String.valueOf(month) + "月";
                }
                for (int index = 0; index < length; ++index) {
                    final double serial = ((Number) values[bins[index]]).doubleValue();
                    if (serial < bounds[0]) {
                        bins[index] = 0;
                    } else if (serial > bounds[1]) {
                        bins[index] = 13;
                    } else {
                        bins[index] = this.monthOf(serial) + 1;
                    }
                }
                break;
            }
            case 5: {
                // 6 slots: below, four quarters, above.
                labels = new String[6];
                labels[1] = "第一季度";
                labels[2] = "第二季度";
                labels[3] = "第三季度";
                labels[4] = "第四季度";
                for (int index = 0; index < length; ++index) {
                    // Only this case leaves -1 entries as they are instead of reading a value with
                    // them.
                    if (bins[index] != -1) {
                        final double serial = ((Number) values[bins[index]]).doubleValue();
                        if (serial < bounds[0]) {
                            bins[index] = 0;
                        } else if (serial > bounds[1]) {
                            bins[index] = 5;
                        } else {
                            bins[index] = this.quarterOf(serial) + 1;
                        }
                    }
                }
                break;
            }
            case 6: {
                // One slot per calendar year from the start year to the end year: years Y to Y + 2
                // give 2 + 3 = 5 slots.
                final int firstYear = this.yearOf(bounds[0]);
                final int slotCount = this.yearOf(bounds[1]) - firstYear + 3;
                labels = new String[slotCount];
                for (int slot = 1; slot < slotCount - 1; ++slot) {
                    labels[slot] = String.valueOf(firstYear + slot - 1) + "年";
                }
                for (int index = 0; index < length; ++index) {
                    final double serial = ((Number) values[bins[index]]).doubleValue();
                    if (serial < bounds[0]) {
                        bins[index] = 0;
                    } else if (serial > bounds[1]) {
                        bins[index] = slotCount - 1;
                    } else {
                        bins[index] = this.yearOf(serial) - firstYear + 1;
                    }
                }
                break;
            }
            // Units outside 0..6 fall back to numeric range grouping over the first three bounds.
            default: {
                return this.groupByRange(values, bins, bounds);
            }
        }
        labels[0] = belowLabel;
        labels[labels.length - 1] = aboveLabel;
        return labels;
    }

    /**
     * Turns a cell value into the form the cache stores. Numbers, booleans and errors stay as they
     * are, and a formula gives its value. Anything else becomes its display text, cut to 255
     * characters, with carriage returns and line feeds replaced by spaces.
     */
    static Object toCacheValue(final SpreadsheetBook spreadsheetBook, final Object o) {
        if (o instanceof Number || o instanceof Boolean) return o;
        if (o instanceof SheetFormula) {
            // A formula's double result is re-parsed from FormulaText.valueToText, so the cached
            // number is the one that text gives back rather than the raw double.
            final Object b = toCacheValue(spreadsheetBook, ((SheetFormula) o).getValue());
            if (b instanceof Double) {
                return Double.parseDouble(FormulaText.valueToText(b));
            }
            return b;
        } else if (o instanceof FormulaCommonError) {
            return (FormulaCommonError) o;
        } else if (o == null) {
            return null;
        } else {
            String s;
            // Rich text contributes only its plain text.
            if (o instanceof ComposeElement) {
                s = SheetUtils.getPlainText((ComposeElement) o);
            } else {
                s = SheetUtils.toDisplayString(spreadsheetBook, o, null);
            }
            String substring;
            if (s.length() > 255) {
                substring = s.substring(0, 255);
            } else {
                substring = s;
            }
            return substring.replace('\r', ' ').replace('\n', ' ');
        }
    }

    /**
     * Scans every sheet's pivots and collects those whose data model's cache has the same doorsRow
     * as groupedDataCache. Separate objects stored under one record therefore count as the same
     * cache.
     */
    public static Vector<SheetObjects> findPivots(final SpreadsheetBook spreadsheetBook, final GroupedDataCache groupedDataCache) {
        final Vector<SheetObjects> v = new Vector<>();
        final Vector<Worksheet> sheetVector = spreadsheetBook.getSheetVector();
        for (int i = sheetVector.size(); --i >= 0; ) {
            final SheetObjects[] pivot = ((Sheet) sheetVector.get(i)).getPivot();
            if (pivot != null) {
                for (int j = pivot.length; j > 0; --j) {
                    if (((PivotCellLayout) pivot[j - 1]).getDataModel().getCache().doorsRow == groupedDataCache.doorsRow) {
                        v.add(pivot[j - 1]);
                    }
                }
            }
        }
        return v;
    }

    /**
     * Calendar year of the serial's day, read from the shared calendar.
     */
    private int yearOf(final double serial) {
        this.setCalendarSerial(serial);
        return calendar.get(Calendar.YEAR);
    }

    // Merge sort of the index arrays by the values they point to; the result ends up in dest.
    private void mergeSort(final Object[] os, final int[] src, final int[] dest, final int low, final int high) {
        // On entry, src and dest must hold the same indexes over low..high. Each level sorts both
        // halves into src, using dest as scratch, and then merges them back into dest.
        final int count = high - low;
        if (count <= 1) {
            return;
        }
        // Two entries are ordered by a swap in dest directly. One entry needs nothing, because
        // both buffers already agree there.
        if (count == 2) {
            final int next = low + 1;
            if (this.comparator.compare(os[dest[next]], os[dest[low]]) < 0) {
                final int tmp = dest[next];
                dest[next] = dest[low];
                dest[low] = tmp;
            }
            return;
        }
        final int sum = low + high;
        final int mid = sum >>> 1;
        // The buffers swap roles at each level, so the halves end up sorted in src, ready to merge
        // into dest.
        this.mergeSort(os, dest, src, low, mid);
        this.mergeSort(os, dest, src, mid, high);
        // Halves already in order (last of the left not above first of the right) are copied
        // across in one step.
        if (this.comparator.compare(os[src[mid - 1]], os[src[mid]]) <= 0) {
            System.arraycopy(src, low, dest, low, count);
            return;
        }
        // When the smallest value on the left is above the largest on the right, the right half
        // moves in front wholesale: left [5, 6] and right [1, 2] give [1, 2, 5, 6].
        if (this.comparator.compare(os[src[low]], os[src[high - 1]]) > 0) {
            System.arraycopy(src, mid, dest, low, high - mid);
            System.arraycopy(src, low, dest, sum - mid, mid - low);
            return;
        }
        int left = low;
        int right = mid;
        for (int i = low; i < high; i++) {
            // Takes from the right only when the left value is strictly greater, so equal values
            // keep their input order and the sort is stable.
            if (right < high && (left >= mid || this.comparator.compare(os[src[left]], os[src[right]]) > 0)) {
                dest[i] = src[right++];
            } else {
                dest[i] = src[left++];
            }
        }
    }

    /**
     * After a refresh, rebuilds every grouped field whose base was old field oldBase and now sits at new
     * index newBase. baseCount is the number of new base fields; grouped field g moves to baseCount + g. fieldMoves
     * records each move, with -1 for a dropped grouped field.
     */
    private void rebuildGroupedFields(final int oldBase, final int newBase, final int[] newSourceRows, final Object[][] newItems, final int[][] newIndexes, final String[] newNames, final int baseCount, final int[] fieldMoves) {
        final int groupCount = this.sourceRows.length;
        // Walks the rows past baseCount from the top, treats row - baseCount as the grouping slot,
        // and handles only the groupings whose old source is oldBase.
        for (int i = this.fixedOffset.length; i > baseCount; --i) {
            final int row = i - 1;
            final int group = row - baseCount;
            if (group < groupCount && this.sourceRows[group] == oldBase) {
                final double[][] valueCount = this.valueCount;
                // A grouping with bounds in valueCount is rebuilt from the values; otherwise a
                // hand-made grouping in hiddenFlags is remapped.
                if (valueCount != null && valueCount.length > group && valueCount[group] != null) {
                    final int[] bins = new int[newIndexes[newBase].length];
                    // Works on a copy of the base field's record indexes, because the grouping
                    // methods overwrite their bins argument with bin numbers.
                    System.arraycopy(newIndexes[newBase], 0, bins, 0, bins.length);
                    boolean dropped = false;
                    // Any non-number item makes the grouping unusable: the field is dropped, its
                    // move is set to -1 and its bounds are cleared, so nothing rebuilds it later.
                    for (int k = newItems[oldBase].length; --k >= 0; ) {
                        if (!(newItems[oldBase][k] instanceof Number)) {
                            this.fixedOffset[row] = null;
                            this.sourceRows[group] = -1;
                            fieldMoves[row] = -1;
                            this.valueCount[group] = null;
                            dropped = true;
                            break;
                        }
                    }
                    if (dropped) {
                        continue;
                    }
                    final int target = baseCount + group;
                    // Four bounds mean a date grouping, with the interval in [2] and the unit in
                    // [3]; three mean a numeric range.
                    if (this.valueCount[group].length == 4) {
                        newItems[target] = this.groupByDate(newItems[oldBase], bins, (int) this.valueCount[group][3], (int) this.valueCount[group][2], this.valueCount[group]);
                    } else {
                        newItems[target] = this.groupByRange(newItems[oldBase], bins, this.valueCount[group]);
                    }
                    newIndexes[target] = bins;
                } else if (this.hiddenFlags[group] != null) {
                    final Object[] groupItems = this.fixedOffset[row];
                    final int[] itemGroups = this.hiddenFlags[group];
                    final Object[] baseItems = newItems[newBase];
                    final int[] baseIndexes = newIndexes[newBase];
                    final int[] indexes = new int[baseIndexes.length];
                    // Base items added by the refresh each get a group item of their own, numbered
                    // after the existing group items. With 2 group items and 3 mapped base items,
                    // base items 3 and 4 map to group items 2 and 3.
                    if (itemGroups.length < baseItems.length) {
                        final int[] grownGroups = new int[baseItems.length];
                        System.arraycopy(itemGroups, 0, grownGroups, 0, itemGroups.length);
                        for (int k = itemGroups.length, next = groupItems.length; k < baseItems.length; ++k, ++next) {
                            grownGroups[k] = next;
                        }
                        this.hiddenFlags[group] = grownGroups;
                    }
                    final int target = baseCount + group;
                    // dateFromValue gets the mapping as it was before growing and maps the added
                    // base items by the same offset.
                    newItems[target] = this.dateFromValue(groupItems, itemGroups, baseItems, baseIndexes, indexes);
                    newIndexes[target] = indexes;
                }
                // Reached unless the grouping was dropped: the grouped field keeps its name at
                // baseCount + group, and its source now points at newBase.
                newNames[baseCount + group] = this.groupIndexes[row];
                newSourceRows[group] = newBase;
                fieldMoves[row] = baseCount + group;
            }
        }
    }

    /**
     * Header texts of row headerRow over columns firstColumn..lastColumn, made unique; null when any header is blank.
     */
    private String[] buildDisplayLabels(final Worksheet sheet, final int lastColumn, final int firstColumn, final int headerRow) {
        final String[] labels = new String[lastColumn - firstColumn + 1];
        final SpreadsheetBook book = sheet.getBook();
        for (int column = firstColumn, i = 0; column <= lastColumn; ++column) {
            final String displayString = SheetUtils.toDisplayString(book, sheet.getCellValue(headerRow, column), sheet.getCellAttr(headerRow, column));
            if (displayString.length() == 0) {
                return null;
            }
            labels[i] = displayString;
            ++i;
        }
        // Repeated headers get numeric suffixes, so each field has its own name to be matched by.
        return this.makeUniqueLabels(labels);
    }

    /**
     * Builds the items of a field from new column values. When the field has old items, those keep
     * their positions and only unseen values are appended, so existing item indexes survive a
     * refresh. Record indexes go into recordIndexes.
     */
    private Object[] bindFixedRowData(final Object[] values, final int[] recordIndexes, final int field, final Vector<Object> vector) {
        // A negative field means the column matched no old field, so its items are built from
        // scratch.
        final Object[] oldItems = (field >= 0) ? this.fixedOffset[field] : null;
        if (oldItems == null) return this.sortAndDeduplicateFixedAppend(values, recordIndexes, vector);
        // Old items go first in combined, so after deduplication they keep indexes 0 to their
        // count - 1.
        final Object[] combined = new Object[values.length + oldItems.length];
        System.arraycopy(oldItems, 0, combined, 0, oldItems.length);
        System.arraycopy(values, 0, combined, oldItems.length, values.length);
        final int[] combinedIndexes = new int[recordIndexes.length + oldItems.length];
        final Object[] sortAndDeduplicateFixedPrepend = this.sortAndDeduplicateFixedPrepend(combined, oldItems, combinedIndexes, vector);
        // The first oldItems.length entries index the old items themselves; only the rest belong to
        // records.
        System.arraycopy(combinedIndexes, oldItems.length, recordIndexes, 0, recordIndexes.length);
        return sortAndDeduplicateFixedPrepend;
    }

    /**
     * Sorts the values, keeps one per run of equal values and writes each record's item index into
     * recordIndexes. The first sorted value is item 0, which matches the zero default of recordIndexes.
     */
    private Object[] sortAndDeduplicateFixedAppend(final Object[] values, final int[] recordIndexes, final Vector<Object> vector) {
        // With zero or one value, the values themselves are the items and recordIndexes stays all
        // zero.
        if (values.length <= 1) return values;
        final int[] order = new int[values.length];
        if (this.sortOrder == null || this.sortOrder.length != order.length) {
            for (int i = order.length; i > 0; --i) {
                order[i - 1] = i - 1;
            }
        } else {
            System.arraycopy(this.sortOrder, 0, order, 0, order.length);
        }
        // Deduplication compares sorted neighbours with dateEquals, so values it treats as equal
        // (null and "", numbers of equal value, texts differing only in case) must sort next to
        // each other to share an item.
        this.sortIndexes(order, values, 0, values.length);
        vector.removeAllElements();
        vector.add(values[order[0]]);
        for (int recordCount = recordIndexes.length, j = 1; j < values.length; ++j) {
            // Example: values [b, a, b] sort to order [1, 0, 2]. a becomes item 0 and b item 1,
            // and the second b copies its neighbour's index, giving record indexes [1, 0, 1].
            if (!dateEquals(values[order[j - 1]], values[order[j]])) {
                // Entries at or past recordCount are not records and get neither an item nor an
                // index.
                if (order[j] < recordCount) {
                    recordIndexes[order[j]] = vector.size();
                    vector.add(values[order[j]]);
                }
            } else if (order[j] < recordCount) {
                recordIndexes[order[j]] = recordIndexes[order[j - 1]];
            }
        }
        return vector.toArray();
    }

    /**
     * Builds the new field arrays from the refreshed columns and returns moves, where moves[old
     * field] is the field's new index or -1 once it is gone. The old arrays stay in place until
     * the end, because rebuildGroupedFields and clearRow read them.
     */
    private int[] remapFields(final String[] labels, final Object[][] columns, final Vector<Object> vector) {
        String[] names = labels;
        final int length = this.fixedOffset.length;
        final int[] moves = new int[length];
        for (int i = length; --i >= 0; ) {
            moves[i] = -1;
        }
        // Room for one field per new column plus the old grouped fields: 5 old fields with 3 base
        // fields and 4 new columns give 5 - 3 + 4 = 6.
        final int fieldCount = length - this.hiddenCount + columns.length;
        final Object[][] items = new Object[fieldCount][];
        final int[][] indexes = new int[fieldCount][];
        int j = labels.length;
        // A column whose header matches an old base field, ignoring case, keeps that field's items
        // and their order; unmatched columns start fresh.
        while (--j >= 0) {
            boolean matched = false;
            for (int k = 0; k < this.hiddenCount; ++k) {
                if (labels[j].equalsIgnoreCase(this.groupIndexes[k])) {
                    indexes[j] = new int[columns[0].length];
                    items[j] = this.bindFixedRowData(columns[j], indexes[j], k, vector);
                    moves[k] = j;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                indexes[j] = new int[columns[0].length];
                items[j] = this.bindFixedRowData(columns[j], indexes[j], -1, vector);
            }
        }
        // Without groupings, the names are just the labels and sourceRows stays null.
        int[] newSourceRows = null;
        if (this.sourceRows != null) {
            newSourceRows = new int[this.sourceRows.length];
            for (int l = newSourceRows.length; --l >= 0; ) {
                newSourceRows[l] = -1;
            }
            final int baseCount = labels.length;
            names = new String[fieldCount];
            System.arraycopy(labels, 0, names, 0, baseCount);
            // Fields are visited in ascending order, so base fields come first. Their
            // rebuildGroupedFields calls set moves for grouped rows, which a later turn of this
            // loop then treats as sources themselves. Fields still at -1 are cleared.
            for (int field = 0; field < length; ++field) {
                if (moves[field] >= 0) {
                    this.rebuildGroupedFields(field, moves[field], newSourceRows, items, indexes, names, baseCount, moves);
                } else {
                    this.clearRow(field);
                }
            }
        }
        // The new arrays take over only now. Grouped slots that were never filled stay null and
        // count as dropped fields.
        this.fixedOffset = items;
        this.fixedCount = indexes;
        this.sourceRows = newSourceRows;
        this.groupIndexes = names;
        // hiddenCount switches to the new base count last, after clearRow has used the old value.
        this.hiddenCount = columns.length;
        return moves;
    }

    /**
     * values holds the old items followed by the new values; itemIndexes gets an item index for each
     * entry. Old items keep indexes 0 to their count - 1. A new value matching an existing item
     * reuses its index; others are appended. Example: old [b, a] with values [a, c, a] gives items
     * [b, a, c] and record indexes [1, 2, 1].
     */
    private Object[] sortAndDeduplicateFixedPrepend(final Object[] values, final Object[] oldItems, final int[] itemIndexes, final Vector<Object> vector) {
        if (values.length <= 1) {
            return values;
        }
        final int[] order = new int[values.length];
        int i = order.length;
        while (--i >= 0) {
            order[i] = i;
        }
        // Old items are sorted along with the new values. Their entries in itemIndexes are first
        // set to themselves and then rewritten by the same pass.
        this.sortIndexes(order, values, 0, values.length);
        vector.removeAllElements();
        int n = 0;
        while (n < oldItems.length) {
            vector.add(oldItems[n]);
            itemIndexes[n] = n;
            ++n;
        }
        // Matches against known items use vector.indexOf, which compares with equals, while sorted
        // neighbours are compared with dateEquals.
        final int index = vector.indexOf(values[order[0]]);
        if (index < 0) {
            itemIndexes[order[0]] = vector.size();
            vector.add(values[order[0]]);
        } else {
            itemIndexes[order[0]] = index;
        }
        for (int j = 1; j < values.length; ++j) {
            if (!dateEquals(values[order[j - 1]], values[order[j]])) {
                final int index2 = vector.indexOf(values[order[j]]);
                if (index2 < 0) {
                    itemIndexes[order[j]] = vector.size();
                    vector.add(values[order[j]]);
                } else {
                    itemIndexes[order[j]] = index2;
                }
            } else {
                itemIndexes[order[j]] = itemIndexes[order[j - 1]];
            }
        }
        return vector.toArray();
    }

    /**
     * Refreshes the cache arrays, then re-fits every pivot built on this cache. Surviving fields
     * keep their LineItem under the new index, and dropped ones are taken out of the pivot's row,
     * column, page and data fields.
     */
    private void applyRefresh(final SpreadsheetBook spreadsheetBook, final String[] labels, final Object[][] columns, final Vector<Object> vector) {
        final int[] moves = this.remapFields(labels, columns, vector);
        final Vector<SheetObjects> pivot = findPivots(spreadsheetBook, this);
        for (int i = pivot.size(); --i >= 0; ) {
            final PivotCellLayout pivotCellLayout = (PivotCellLayout) pivot.get(i);
            final PivotDataModel model = pivotCellLayout.getDataModel();
            // fields is indexed by new field index and filled through moves.
            final int fieldCount = this.fixedOffset.length;
            LineItem[] fields = new LineItem[fieldCount];
            final Object[][] itemValues = model.getItemValues();
            final Object[][] newItemValues = (itemValues != null) ? new Object[this.fixedOffset.length][] : null;
            final Vector<FieldDescriptor> rowFields = model.getRowFields();
            final Vector<FieldDescriptor> columnFields = model.getColumnFields();
            final Vector<LineItem> pageFields = model.getPageFields();
            final Vector dataFields = model.getDataFields();
            for (int j = moves.length; --j >= 0; ) {
                if (moves[j] >= 0) {
                    final LineItem field = model.getField(j);
                    if (field != null && !field.isHidden()) {
                        // The surviving LineItem receives its field's distinct record indexes and
                        // new items.
                        field.syncCells(this.distinctGroupIndexes(moves[j]), this.fixedOffset[moves[j]]);
                        fields[moves[j]] = field;
                        // Stored per-item values follow the field to its new index, padded with
                        // nulls when the field gained items: 3 stored values and 5 items give a
                        // 5-slot array.
                        if (itemValues != null && itemValues.length > j && itemValues[j] != null) {
                            final int itemCount = (this.fixedOffset[moves[j]] != null) ? this.fixedOffset[moves[j]].length : 0;
                            final int storedCount = itemValues[j].length;
                            if (itemCount > storedCount) {
                                final Object[] padded = new Object[itemCount];
                                System.arraycopy(itemValues[j], 0, padded, 0, storedCount);
                                newItemValues[moves[j]] = padded;
                            } else {
                                newItemValues[moves[j]] = itemValues[j];
                            }
                        }
                    }
                } else {
                    // A dropped field leaves every axis and the data field list, and its cells on
                    // the pivot's sheet are disposed.
                    final LineItem removed = model.getField(j);
                    if (removed != null) {
                        rowFields.remove(removed);
                        columnFields.remove(removed);
                        pageFields.remove(removed);
                        removed.disposeCells(pivotCellLayout.getSheet());
                        for (int k = dataFields.size(); --k >= 0; ) {
                            if (dataFields.get(k) == removed) {
                                dataFields.remove(k);
                                // Once one data field or none is left, model.getDataField() is
                                // taken off the row, column and page fields.
                                if (dataFields.size() <= 1) {
                                    rowFields.remove(model.getDataField());
                                    columnFields.remove(model.getDataField());
                                    pageFields.remove(model.getDataField());
                                }
                            }
                        }
                    }
                }
            }
            // newItemValues stays null when the model had no item values.
            model.setItemValues(newItemValues);
            // Walks the new indexes from the top. A present LineItem gets its new index, and an
            // empty slot for a dropped field is cut out of the array. Any other empty slot is
            // filled as below.
            for (int l = fieldCount; --l >= 0; ) {
                if (fields[l] != null) {
                    fields[l].setIndex(l);
                } else if (this.fixedOffset[l] == null) {
                    final LineItem[] shrunk = new LineItem[fields.length - 1];
                    System.arraycopy(fields, 0, shrunk, 0, l);
                    System.arraycopy(fields, l + 1, shrunk, l, shrunk.length - l);
                    fields = shrunk;
                } else {
                    // A grouped field takes over the item of the field it was built from.
                    int sourceField = -1;
                    if (this.sourceRows != null) {
                        for (int group = this.sourceRows.length; --group >= 0; ) {
                            if (this.sourceRows[group] == l) {
                                sourceField = this.hiddenCount + group;
                                break;
                            }
                        }
                    }
                    if (sourceField >= 0) {
                        int slot = fields.length;
                        while (--slot >= 0) {
                            if (fields[slot] != null && fields[slot].getIndex() == sourceField) {
                                fields[l] = fields[slot];
                                break;
                            }
                        }
                        if (slot < 0) {
                            slot = l;
                        }
                        final LineItem[] shrunk = new LineItem[fields.length - 1];
                        System.arraycopy(fields, 0, shrunk, 0, slot);
                        if (slot < fields.length - 1) {
                            System.arraycopy(fields, slot + 1, shrunk, slot, shrunk.length - slot);
                        }
                        fields = shrunk;
                    } else {
                        // A field that no grouping is built on gets a new LineItem at this index.
                        fields[l] = new LineItem(l, model);
                    }
                }
            }
            // Hidden LineItems of the model are kept after the field list, at most one per active
            // row filter. When none are hidden, the row filters are dropped both in memory and in
            // the stored record, and their cached values are cleared.
            if (this.rowFilters != null) {
                int filter = this.rowFilters.length;
                int activeFilters = 0;
                while (--filter >= 0) {
                    if (this.rowFilters[filter] != null) {
                        ++activeFilters;
                    }
                }
                if (activeFilters > 0) {
                    final LineItem[] lineItems = model.getLineItemArray();
                    int hiddenFields = 0;
                    for (int j = 0; j < lineItems.length; ++j) {
                        if (lineItems[j] != null && lineItems[j].isHidden()) {
                            ++hiddenFields;
                        }
                    }
                    final int min = Math.min(hiddenFields, activeFilters);
                    if (min > 0) {
                        final int length = fields.length;
                        final LineItem[] grown = new LineItem[length + min];
                        System.arraycopy(fields, 0, grown, 0, length);
                        int next = fields.length;
                        for (int j = 0; j < lineItems.length; ++j) {
                            if (lineItems[j] != null && lineItems[j].isHidden() && next < grown.length) {
                                grown[next++] = lineItems[j];
                            }
                        }
                        fields = grown;
                    } else {
                        this.rowFilters = null;
                        spreadsheetBook.setDoorsUnit(0, this.doorsRow, 12, null);
                        spreadsheetBook.disposeRowObject(0, this.rowFilterRow);
                        this.rowFilterRow = -1;
                        if (this.valueCache != null) {
                            this.valueCache.clear();
                        }
                    }
                }
            }
            // After setFields, the data field's items are reset from the pruned data field list.
            model.setFields(fields);
            model.getDataField().setDataItems(model.getDataFields());
        }
    }

    /**
     * Finds the sheet of zCount. A named book is looked up through DoorsRegistry, and an empty or
     * null name means spreadsheetBook. Reports error W10939 and returns null when the book or the
     * sheet is missing.
     */
    private Worksheet resolveSheet(final SpreadsheetBook spreadsheetBook, final CellAddress zCount) {
        final String bookName = zCount.getBookName();
        Worksheet sheet;
        if (bookName != null && bookName.length() != 0) {
            final DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);
            if (workbook == null) {
                AwManager.showErrorKey("W10939");
                return null;
            }
            sheet = workbook.getSheet(zCount.getSheetID());
        } else {
            sheet = spreadsheetBook.getSheet(zCount.getSheetID());
        }
        if (sheet == null) {
            AwManager.showErrorKey("W10939");
            return null;
        }
        return sheet;
    }

    // Gives missing (-1) item indexes a slot behind the row's items and widens rows to the largest index.
    private boolean normalizeIndexes() {
        // Every field is taken to have as many records as field 0.
        final int length = this.fixedCount[0].length;
        int i = this.fixedOffset.length;
        boolean changed = false;
        while (--i >= 0) {
            if (this.fixedOffset[i] != null && this.fixedCount[i] != null) {
                final int itemCount = this.fixedOffset[i].length;
                int j = length;
                boolean missing = false;
                int maxIndex = 0;
                while (--j >= 0) {
                    // Example: 3 items with record indexes [0, -1, 5]. The -1 becomes 3 and the
                    // row grows to 4 slots, then the largest index 5 widens it to 6, with slots 3
                    // to 5 null. The true result makes the constructor persist the change.
                    if (this.fixedCount[i][j] == -1) {
                        this.fixedCount[i][j] = itemCount;
                        missing = true;
                    } else if (this.fixedCount[i][j] > maxIndex) {
                        maxIndex = this.fixedCount[i][j];
                    }
                }
                if (missing) {
                    final Object[] widened = new Object[itemCount + 1];
                    System.arraycopy(this.fixedOffset[i], 0, widened, 0, itemCount);
                    this.fixedOffset[i] = widened;
                    changed = true;
                }
                if (maxIndex >= itemCount) {
                    final Object[] widened = new Object[maxIndex + 1];
                    System.arraycopy(this.fixedOffset[i], 0, widened, 0, itemCount);
                    this.fixedOffset[i] = widened;
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Appends to each repeated label its occurrence number, comparing case-sensitively. It runs
     * again until nothing changes, because a suffix can clash with another label: [a, a, a2]
     * becomes [a, a2, a2] and then [a, a2, a22].
     */
    private String[] makeUniqueLabels(final String[] labels) {
        int changed = 0;
        final String[] unique = new String[labels.length];
        for (int j = labels.length; j > 0; --j) {
            final int index = j - 1;
            int occurrence = 1;
            for (int k = index; k > 0; --k) {
                if (labels[index].equals(labels[k - 1])) {
                    ++occurrence;
                }
            }
            if (occurrence == 1) {
                unique[index] = labels[index];
            } else {
                unique[index] = labels[index].concat(String.valueOf(occurrence));
                changed = 1;
            }
        }
        if (changed != 0) {
            return this.makeUniqueLabels(unique);
        }
        return unique;
    }

    /**
     * Builds the items of a hand-made grouping: the group items, then the base items that have no
     * group yet (index flagCount and up). Record indexes are mapped through itemGroups or shifted
     * past the group items. Group items [G0, G1], itemGroups [0, 0, 1] and base items [a, b, c, d,
     * e] give [G0, G1, d, e]; base index 1 maps to 0, and 4 maps to 4 - (3 - 2) = 3.
     */
    private Object[] dateFromValue(final Object[] groupItems, final int[] itemGroups, final Object[] baseItems, final int[] baseIndexes, final int[] indexes) {
        final int groupCount = groupItems.length;
        final int flagCount = itemGroups.length;
        final int baseCount = baseItems.length;
        final Object[] items = new Object[groupCount + baseCount - flagCount];
        System.arraycopy(groupItems, 0, items, 0, groupCount);
        System.arraycopy(baseItems, flagCount, items, groupCount, baseCount - flagCount);
        final int shift = flagCount - groupCount;
        for (int i = 0, recordCount = baseIndexes.length; i < recordCount; ++i) {
            final int baseIndex = baseIndexes[i];
            if (baseIndex >= flagCount || baseIndex == -1) {
                indexes[i] = baseIndex - shift;
            } else {
                indexes[i] = itemGroups[baseIndex];
            }
        }
        return items;
    }

    /**
     * Equality used when merging sorted values into items. It holds for the same reference, for
     * null or empty text on both sides, for numbers of equal double value, for texts equal
     * ignoring case, and for identical Boolean objects. Other types, such as errors, match only
     * themselves.
     */
    static boolean dateEquals(final Object o, final Object o2) {
        if (o == o2) {
            return true;
        }
        if (o == null || (o instanceof String && ((String) o).length() == 0)) {
            return o2 == null || (o2 instanceof String && ((String) o2).length() == 0);
        }
        if (o instanceof Number) {
            return o2 instanceof Number && ((Number) o).doubleValue() == ((Number) o2).doubleValue();
        }
        if (o instanceof String) {
            return o2 instanceof String && ((String) o).equalsIgnoreCase((String) o2);
        }
        return o instanceof Boolean && o2 instanceof Boolean && o == o2;
    }

    /**
     * Positions the shared calendar from the whole-day part of serial, dropping the time of day;
     * the same serial as last time returns at once. Because calendar and lastSerial are static,
     * every instance shares this state.
     */
    private void setCalendarSerial(final double serial) {
        if (serial == GroupedDataCache.lastSerial) return;
        GroupedDataCache.lastSerial = serial;
        calendar.set(Calendar.DAY_OF_YEAR, (int) serial - 1);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.YEAR, 1900);
        calendar.set(Calendar.MONTH, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }

    /**
     * Rounds half up to that many decimals: 0.30000000000000004 with 1 gives 0.3.
     */
    private double roundTo(final double value, final int decimals) {
        final double scale = (long) Math.pow(10.0, (double) decimals);
        return Math.floor(value * scale + 0.5) * 1.0 / scale;
    }

    /**
     * Drops the field; for a grouped field its range and hand-made group settings go too.
     */
    private void clearRow(final int field) {
        if (field >= this.fixedOffset.length) return;
        this.fixedOffset[field] = null;
        this.groupIndexes[field] = null;
        this.fixedCount[field] = null;
        if (this.sourceRows == null) return;
        // A base field has no grouping slot, so only the three arrays are cleared.
        if (field < this.hiddenCount) return;
        // Clearing the bounds and hand-made groups as well stops rebuildGroupedFields and
        // loadFieldGroup from rebuilding the field later.
        this.sourceRows[field - this.hiddenCount] = -1;
        if (this.valueCount != null && field - this.hiddenCount < this.valueCount.length) {
            this.valueCount[field - this.hiddenCount] = null;
        }
        if (this.hiddenFlags == null) return;
        if (field - this.hiddenCount >= this.hiddenFlags.length) return;
        this.hiddenFlags[field - this.hiddenCount] = null;
    }

    /**
     * Writes each filter array to its row, reusing a stored handle above 0 or storing a new row
     * and keeping its handle. A null array only resets the handle to -1. persist calls this first,
     * so the record's slots 12 and 13 hold current handles.
     */
    private void saveRowHandles(final SpreadsheetBook spreadsheetBook) {
        if (this.colFilters != null) {
            if (this.colFilterRow > 0) {
                spreadsheetBook.setDoorsRowArray(0, this.colFilterRow, this.colFilters);
            } else {
                this.colFilterRow = spreadsheetBook.setDoorsRowObject(0, this.colFilters);
            }
        } else this.colFilterRow = -1;
        if (this.rowFilters != null) {
            if (this.rowFilterRow > 0) {
                spreadsheetBook.setDoorsRowArray(0, this.rowFilterRow, this.rowFilters);
            } else {
                this.rowFilterRow = spreadsheetBook.setDoorsRowObject(0, this.rowFilters);
            }
        } else this.rowFilterRow = -1;
    }

    /**
     * mergeSort reads both buffers, so it gets a copy of indexes as the second one; the sorted
     * result ends in indexes.
     */
    private void sortIndexes(final int[] indexes, final Object[] values, final int from, final int to) {
        if (from >= to) {
            return;
        }
        final int[] copy = new int[indexes.length];
        System.arraycopy(indexes, 0, copy, 0, copy.length);
        this.mergeSort(values, copy, indexes, from, to);
    }

    /**
     * Date part of serial as year-month-day, with the zero-based Calendar month raised by one and
     * no zero padding: day 7 of month 3 in year Y reads Y-3-7.
     */
    private String formatDate(final double serial) {
        final StringBuilder sb = new StringBuilder();
        this.setCalendarSerial(serial);
        return sb.append(String.valueOf(calendar.get(Calendar.YEAR))).append("-").append(String.valueOf(calendar.get(Calendar.MONTH) + 1)).append("-").append(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH))).toString();
    }

    /**
     * Slot 1..366 in groupByDate's day table, where February always has 29 days. Days before 60
     * are the same in every year. From day 60 on, a non-leap year adds one, so its 1 March (day
     * 60) shares slot 61 with 1 March of a leap year.
     */
    private int dayOfYear(final double serial) {
        this.setCalendarSerial(serial);
        final int day = calendar.get(Calendar.DAY_OF_YEAR);
        if (day < 60) {
            return day;
        }
        final int year = calendar.get(Calendar.YEAR);
        int leap;
        if (year % 4 == 0 && year % 100 != 0) {
            leap = 1;
        } else if (year % 400 == 0) {
            leap = 1;
        } else {
            leap = 0;
        }
        if (leap == 0) return day + 1;
        return day;
    }

    /**
     * Hour within the day: 90000 seconds gives 90000 % 86400 = 3600, and 3600 / 3600 = 1.
     */
    private long hourOf(final long seconds) {
        return seconds % 86400L / 3600L;
    }

    /**
     * Returns exchangeType, the same field setCaption writes; the caption field is separate.
     */
    public String getCaption() {
        return this.exchangeType;
    }

    /**
     * An index past the end reads as an empty name.
     */
    public String getLabel(final int n) {
        if (n >= this.groupIndexes.length) {
            return "";
        }
        return this.groupIndexes[n];
    }

    /**
     * Bounds of grouped field n, or null for a base field or a grouping without bounds. The stored
     * array itself is returned, so writing to it changes the cache.
     */
    public double[] getRangeBounds(final int n) {
        if (n >= this.hiddenCount && this.valueCount != null && n - this.hiddenCount < this.valueCount.length) {
            return this.valueCount[n - this.hiddenCount];
        }
        return null;
    }

    /**
     * The position of grouped field n among the cache's groupings (its slot in sourceRows and
     * valueCount); -1 for a base field.
     */
    public int getFieldGroupIndex(final int n) {
        return this.isGrouped(n) ? n - this.hiddenCount : -1;
    }

    /**
     * Makes sure the items of grouping groupIndex (field hiddenCount + groupIndex) are there before
     * they are read (SheetUtil's value filter): when they are missing they are built from the
     * source field's items by the grouping's bounds, the way rebuildGroupedFields does on a
     * refresh. Items of a non-numeric source are never grouped.
     */
    public void loadFieldGroup(final int groupIndex) {
        if (groupIndex < 0 || this.valueCount == null || groupIndex >= this.valueCount.length
                || this.valueCount[groupIndex] == null || this.sourceRows == null || groupIndex >= this.sourceRows.length) {
            return;
        }
        final int row = this.hiddenCount + groupIndex;
        final int source = this.sourceRows[groupIndex];
        // Nothing is built when the field already has items or when its source field has no record
        // indexes.
        if (row >= this.fixedOffset.length || this.fixedOffset[row] != null || source < 0 || source >= this.fixedOffset.length
                || this.fixedCount == null || source >= this.fixedCount.length || this.fixedCount[source] == null) {
            return;
        }
        final Object[] items = this.fixedOffset[source];
        if (items == null) {
            return;
        }
        for (final Object item : items) {
            if (!(item instanceof Number)) {
                return;
            }
        }
        // groupByRange and groupByDate overwrite the record indexes with bin numbers, so they get
        // a copy.
        final int[] records = this.fixedCount[source].clone();
        final double[] bounds = this.valueCount[groupIndex];
        this.fixedOffset[row] = bounds.length == 4
                ? this.groupByDate(items, records, (int) bounds[3], (int) bounds[2], bounds)
                : this.groupByRange(items, records, bounds);
        if (row < this.fixedCount.length) {
            this.fixedCount[row] = records;
        }
    }

    /**
     * Item of a field for display; out-of-range positions and null items read as empty text.
     */
    public Object getValue2(final int field, final int item) {
        if (field < 0 || field >= this.fixedOffset.length) {
            return "";
        }
        if (item < 0 || item >= this.fixedOffset[field].length) {
            return "";
        }
        if (this.fixedOffset[field][item] == null) {
            return "";
        }
        return this.fixedOffset[field][item];
    }

    /**
     * Finds the registered pivot whose data model is this very object, searching from the most
     * recently added; null when none.
     */
    public SheetObjects findPivotFor(final PivotDataModel pivotDataModel) {
        int n;
        for (n = this.pivotTables.size(); --n >= 0 && ((PivotCellLayout) this.pivotTables.elementAt(n)).getDataModel() != pivotDataModel; ) {
        }
        if (n >= 0) {
            return this.pivotTables.elementAt(n);
        }
        return null;
    }

    public ImportOption getImportData() {
        return this.dimensionsList;
    }

    /**
     * The address wins when both sources are set.
     */
    public Object getSource() {
        if (this.zCount != null) {
            return this.zCount;
        }
        if (this.rangeData != null) {
            return this.rangeData;
        }
        return null;
    }

    /**
     * Units of every date grouping built on the same base field as field; for a grouped field, its
     * base is looked up first.
     */
    public int[] getGroupRows(final int field) {
        if (this.valueCount == null) {
            return null;
        }
        int baseField;
        // Only one level is followed, whereas toBaseRow follows the whole chain.
        if (field >= this.hiddenCount) {
            baseField = this.sourceRows[field - this.hiddenCount];
        } else {
            baseField = field;
        }
        final IntList list = new IntList();
        for (int group = this.sourceRows.length; group > 0; --group) {
            if (this.sourceRows[group - 1] == baseField && this.valueCount[group - 1] != null && this.valueCount[group - 1].length == 4) {
                list.add((int) this.valueCount[group - 1][3]);
            }
        }
        return list.toArray();
    }

    /**
     * True only when at least one column filter slot holds a formula.
     */
    public boolean hasColumnFilters() {
        if (this.colFilters == null) {
            return false;
        }
        int n = this.colFilters.length;
        while (--n >= 0) {
            if (this.colFilters[n] != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether any grouping is built on field. Dropped groupings hold -1 and never match a field
     * index.
     */
    public boolean containsSourceRow(final int field) {
        if (this.sourceRows == null) {
            return false;
        }
        int i = this.sourceRows.length;
        while (--i >= 0) {
            if (this.sourceRows[i] == field) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when every item is a Number. A null item (a blank) makes it false, and a field with no
     * items counts as numeric.
     */
    public boolean isNumericRow(final int n) {
        if (n < 0 || n >= this.fixedOffset.length) {
            return false;
        }
        if (this.fixedOffset[n] == null) {
            return false;
        }
        int length = this.fixedOffset[n].length;
        while (--length >= 0) {
            if (!(this.fixedOffset[n][length] instanceof Number)) {
                return false;
            }
        }
        return true;
    }

    /** A field whose items are all texts (blanks aside). */
    public boolean isTextField(final int n) {
        if (n < 0 || n >= this.fixedOffset.length || this.fixedOffset[n] == null) {
            return false;
        }
        for (final Object item : this.fixedOffset[n]) {
            if (item != null && !(item instanceof String)) {
                return false;
            }
        }
        return true;
    }

    /** False for a field the last refresh dropped (its item row is null). */
    public boolean isFieldEnabled(final int n) {
        return n >= 0 && n < this.fixedOffset.length && this.fixedOffset[n] != null;
    }

    /**
     * A field is grouped when it lies past the base fields, has a slot in sourceRows, and that
     * slot has not been cleared to -1.
     */
    public boolean isGrouped(final int n) {
        if (n < this.hiddenCount) {
            return false;
        }
        if (this.sourceRows == null) {
            return false;
        }
        if (this.sourceRows.length <= n - this.hiddenCount) {
            return false;
        }
        if (this.sourceRows[n - this.hiddenCount] == -1) {
            return false;
        }
        return true;
    }

    /**
     * Ignores a pivot that contains reports as already registered.
     */
    public void addPivot(final SheetObjects sheetObjects) {
        if (this.pivotTables.contains(sheetObjects)) {
            return;
        }
        this.pivotTables.add(sheetObjects);
    }

    /**
     * Shallow copy: every array, vector and object field is shared with this cache until duplicate
     * replaces it. Returns null on failure.
     */
    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * When the last registered pivot goes, the stored record and its rows are released.
     */
    public void removePivot(final SheetObjects sheetObjects, final SpreadsheetBook spreadsheetBook) {
        this.pivotTables.remove(sheetObjects);
        if (this.pivotTables.size() == 0) {
            this.release(spreadsheetBook);
        }
    }

    /**
     * Distinct values in first-seen order, found by pairwise comparison: [2, 0, 2, 1] gives [2, 0,
     * 1]. When nothing repeats, the full-size working array itself is returned.
     */
    int[] distinctIndexes(final int[] indexes) {
        int count = 0;
        final int[] group = new int[indexes.length];
        for (int i = 0; i < indexes.length; ++i) {
            boolean seen = false;
            for (int j = 0; j < i; ++j) {
                if (indexes[i] == indexes[j]) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                group[count] = indexes[i];
                ++count;
            }
        }
        if (count == indexes.length) {
            return group;
        }
        final int[] trimmed = new int[count];
        System.arraycopy(group, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /**
     * Reloads the data from the source and rebuilds the cache. It returns false without changing
     * anything when change tracking is on, the source cannot be read, no records exist or a header
     * is blank. On success, caption becomes the refresh time and the record is saved.
     */
    public boolean refreshData(final SpreadsheetBook spreadsheetBook) {
        if (spreadsheetBook.isTrackChangeFlag()) {
            return false;
        }
        String[] displayLabels;
        Object[][] columns;
        if (this.zCount == null) {
            if (this.rangeData == null) {
                AwManager.showErrorKey("W10939");
                return false;
            }
            // buildResultData yields per-column values in [0], per-column record index tables in
            // [1] and labels in [2].
            final Object[] buildResultData = this.rangeData.buildResultData(spreadsheetBook);
            if (buildResultData == null) {
                AwManager.showErrorKey("W10939");
                return false;
            }
            displayLabels = (String[]) buildResultData[2];
            // The current field names overwrite the leading labels, so existing fields keep their
            // names and match themselves in remapFields.
            System.arraycopy(this.groupIndexes, 0, displayLabels, 0, Math.min(displayLabels.length, this.groupIndexes.length));
            final int[][] indexTables = (int[][]) buildResultData[1];
            columns = new Object[indexTables.length][indexTables[0].length];
            final Object[][] values = (Object[][]) buildResultData[0];
            for (int i = indexTables.length; i > 0; --i) {
                final int[] indexes = indexTables[i - 1];
                for (int k = indexes.length; --k >= 0; ) {
                    // Index entries outside a column's values leave that record's value null.
                    if (indexes[k] >= 0 && indexes[k] < values[i - 1].length) {
                        columns[i - 1][k] = values[i - 1][indexes[k]];
                    }
                }
            }
        } else {
            Worksheet sheet = this.resolveSheet(spreadsheetBook, this.zCount);
            if (sheet == null) {
                return false;
            }
            int startRow = this.zCount.getStartRow();
            int endRow = this.zCount.getEndRow();
            int startColumn = this.zCount.getStartColumn();
            int endColumn = this.zCount.getEndColumn();
            // rangeText, when set, overrides the stored range and may name another sheet or book.
            if (this.rangeText != null) {
                final CellAddress parseAddress = AddressParser.parseAddress(this.rangeText, sheet);
                startRow = parseAddress.getStartRow();
                endRow = parseAddress.getEndRow();
                startColumn = parseAddress.getStartColumn();
                endColumn = parseAddress.getEndColumn();
                sheet = this.resolveSheet(spreadsheetBook, parseAddress);
                if (sheet == null) {
                    return false;
                }
            }
            // A bound list object supplies the sheet, while the range still comes from the address
            // or rangeText.
            if (this.listSource != null) {
                sheet = this.listSource.getSheet();
            }
            // startRow is the header row; records start on the row below it.
            displayLabels = this.buildDisplayLabels(sheet, endColumn, startColumn, startRow);
            if (displayLabels == null) {
                AwManager.showErrorKey("w11038");
                return false;
            }
            final int columnCount = endColumn - startColumn + 1;
            // Rows past the sheet's last data row are never read.
            final int rowLimit = sheet.getMaxCellDataRow() + 1;
            if (endRow > rowLimit) {
                endRow = rowLimit;
            }
            int j;
            // Scans upward for the last row holding a value in any of the range's columns, and
            // moves j one row down if that row lies above endRow. Records then run from startRow +
            // 1 to j, giving j - startRow of them.
            for (j = endRow; j >= startRow; --j) {
                if (sheet.getRowEnd(j) > 0) {
                    boolean hasValue = false;
                    for (int col = startColumn; col <= endColumn; ++col) {
                        if (sheet.getCellValue(j, col) != null) {
                            hasValue = true;
                            break;
                        }
                    }
                    if (hasValue) {
                        if (j < endRow) {
                            ++j;
                        }
                        break;
                    }
                }
            }
            columns = new Object[columnCount][j - startRow];
            int column = 0;
            for (int k = startColumn; k <= endColumn; ++k) {
                for (int record = 0, row = startRow + 1; row <= j; ++row, ++record) {
                    // Each cell value is stored in the form toCacheValue gives.
                    columns[column][record] = toCacheValue(spreadsheetBook, sheet.getCellValue(row, k));
                }
                ++column;
            }
        }
        // No columns or no records aborts before any state changes.
        if (columns.length == 0 || columns[0].length == 0) {
            AwManager.showErrorKey("W10939");
            return false;
        }
        for (int l = displayLabels.length; --l >= 0; ) {
            if (displayLabels[l] == null || displayLabels[l].length() == 0) {
                AwManager.showErrorKey("W11038");
                return false;
            }
        }
        // A fresh vector serves as the scratch list for item building.
        this.applyRefresh(spreadsheetBook, displayLabels, columns, new Vector<>());
        this.caption = this.currentTimeSerial();
        this.persist(spreadsheetBook);
        return true;
    }

    /**
     * Copy of this cache meant to be stored as a new record: doorsRow and the filter row handles
     * are reset, so persist creates new rows. Arrays, filters, the value cache and the import
     * option are copied. Fields not replaced here, such as pivotTables and listSource, stay shared
     * through the shallow clone. If cloning fails, the cache is reloaded from its record instead.
     */
    public GroupedDataCache duplicate(final SpreadsheetBook spreadsheetBook) {
        GroupedDataCache cache = (GroupedDataCache) this.clone();
        if (cache == null) {
            cache = new GroupedDataCache(this.doorsRow, spreadsheetBook);
        }
        cache.fixedCount = (int[][]) SheetUtils.deepCopy(this.fixedCount);
        cache.fixedOffset = (Object[][]) SheetUtils.deepCopy(this.fixedOffset);
        cache.groupIndexes = new String[this.groupIndexes.length];
        System.arraycopy(this.groupIndexes, 0, cache.groupIndexes, 0, this.groupIndexes.length);
        cache.hiddenCount = this.hiddenCount;
        if (this.hiddenFlags != null) {
            cache.hiddenFlags = (int[][]) SheetUtils.deepCopy(this.hiddenFlags);
        }
        if (this.sourceRows != null) {
            cache.sourceRows = (int[]) SheetUtils.deepCopy(this.sourceRows);
        }
        if (this.valueCount != null) {
            cache.valueCount = (double[][]) SheetUtils.deepCopy(this.valueCount);
        }
        if (this.zCount != null) {
            cache.zCount = (CellAddress) this.zCount.clone();
            // An address without an absolute book name gets this book's name.
            if (cache.zCount.getAbsoluteBookName() == null || cache.zCount.getAbsoluteBookName().length() == 0) {
                cache.zCount.setBookName(spreadsheetBook.getBookName());
            }
        }
        if (this.rangeData != null) {
            cache.rangeData = this.rangeData.withBookName(spreadsheetBook.getBookName());
        }
        if (this.valueCache != null) {
            cache.valueCache = (Hashtable<Integer, Object[]>) SheetUtils.deepCopy(this.valueCache);
        }
        if (this.rowFilters != null) {
            cache.rowFilters = (SheetFormula[]) SheetUtils.deepCopy(this.rowFilters);
        }
        cache.rowFilterRow = -1;
        if (this.colFilters != null) {
            cache.colFilters = (SheetFormula[]) SheetUtils.deepCopy(this.colFilters);
        }
        cache.colFilterRow = -1;
        if (this.rangeText != null) {
            cache.rangeText = this.rangeText;
        }
        if (this.dimensionsList != null) {
            cache.dimensionsList = (ImportOption) this.dimensionsList.clone();
        }
        if (this.exchangeType != null) {
            cache.exchangeType = this.exchangeType;
        }
        cache.doorsRow = 0;
        return cache;
    }

    /**
     * Deep copy stored at once as a new record through persist, which also registers it with
     * PivotTableUtils.addPivotCache. Its caption is the time of copying, and it starts with no
     * pivots.
     */
    public GroupedDataCache copy(final SpreadsheetBook spreadsheetBook) {
        final String[] array = new String[this.groupIndexes.length];
        System.arraycopy(this.groupIndexes, 0, array, 0, this.groupIndexes.length);
        final GroupedDataCache cache = new GroupedDataCache((Object[][]) SheetUtils.deepCopy(this.fixedOffset), (int[][]) SheetUtils.deepCopy(this.fixedCount), array);
        cache.hiddenCount = this.hiddenCount;
        if (this.hiddenFlags != null) {
            cache.hiddenFlags = (int[][]) SheetUtils.deepCopy(this.hiddenFlags);
        }
        if (this.sourceRows != null) {
            cache.sourceRows = (int[]) SheetUtils.deepCopy(this.sourceRows);
        }
        if (this.valueCount != null) {
            cache.valueCount = (double[][]) SheetUtils.deepCopy(this.valueCount);
        }
        if (this.zCount != null) {
            cache.zCount = (CellAddress) this.zCount.clone();
        }
        if (this.rangeData != null) {
            cache.rangeData = this.rangeData.withBookName(spreadsheetBook.getBookName());
        }
        if (this.valueCache != null) {
            cache.valueCache = (Hashtable<Integer, Object[]>) SheetUtils.deepCopy(this.valueCache);
        }
        if (this.rowFilters != null) {
            cache.rowFilters = (SheetFormula[]) SheetUtils.deepCopy(this.rowFilters);
        }
        if (this.colFilters != null) {
            cache.colFilters = (SheetFormula[]) SheetUtils.deepCopy(this.colFilters);
        }
        if (this.rangeText != null) {
            cache.rangeText = this.rangeText;
        }
        if (this.dimensionsList != null) {
            cache.dimensionsList = (ImportOption) this.dimensionsList.clone();
        }
        if (this.exchangeType != null) {
            cache.exchangeType = this.exchangeType;
        }
        cache.persist(spreadsheetBook);
        return cache;
    }

    /**
     * Replaces the source with o and returns the old one. Only one old source is taken out: zCount
     * when set, otherwise rangeData. A new address that differs from the bound list object's range
     * unbinds the list.
     */
    public Object exchangeSource(final Object o) {
        Object zCount = null;
        if (this.zCount != null) {
            zCount = this.zCount;
            this.zCount = null;
        } else if (this.rangeData != null) {
            zCount = this.rangeData;
            this.rangeData = null;
        }
        if (o instanceof CellAddress) {
            this.zCount = (CellAddress) o;
            if (this.listSource != null && !this.listSource.getRange().equals(this.zCount)) {
                this.listSource = null;
            }
        } else if (o instanceof CellRangeData) {
            this.rangeData = (CellRangeData) o;
        }
        return zCount;
    }

    /**
     * Stores a copy of this cache into targetBook, reading the filter rows from
     * sourceBook, and returns the new row. A local address gets sourceBook's name and
     * path so it still points there. The record has 18 slots, so exchangeType (slot 18) is not
     * carried over.
     */
    public int saveToDoors(final SpreadsheetBook targetBook, final SpreadsheetBook sourceBook) {
        CellAddress zCount = null;
        int newRowFilterRow = -1;
        int newColFilterRow = -1;
        if (this.zCount != null) {
            zCount = (CellAddress) SheetUtils.deepCopy(this.zCount);
            if (zCount.getBookName() == null || zCount.getBookName().length() == 0) {
                zCount.setBookPath(sourceBook.getNamePath());
                zCount.setBookName(sourceBook.getOnlyName());
            }
        }
        // Filter rows are copied from sourceBook into new rows of targetBook, so the copy never
        // shares them.
        if (this.rowFilterRow != -1) {
            newRowFilterRow = targetBook.setDoorsRowObject(0, (Object[]) SheetUtils.deepCopy(sourceBook.getDoorsRowObject(0, this.rowFilterRow)));
        }
        if (this.colFilterRow != -1) {
            newColFilterRow = targetBook.setDoorsRowObject(0, (Object[]) SheetUtils.deepCopy(sourceBook.getDoorsRowObject(0, this.colFilterRow)));
        }
        final Object[] record = new Object[18];
        record[0] = 0;
        record[1] = SheetUtils.deepCopy(this.fixedCount);
        // Slot 2 holds the handle of a new row of copied items.
        record[2] = targetBook.setDoorsRowObject(0, (Object[][]) SheetUtils.deepCopy(this.fixedOffset));
        record[3] = SheetUtils.deepCopy(this.groupIndexes);
        record[4] = SheetUtils.deepCopy(zCount);
        record[5] = 0;
        record[6] = null;
        record[7] = this.hiddenCount;
        record[8] = SheetUtils.deepCopy(this.sourceRows);
        record[9] = SheetUtils.deepCopy(this.hiddenFlags);
        record[10] = SheetUtils.deepCopy(this.valueCount);
        record[11] = ((this.rangeData == null) ? 0 : this.rangeData.saveRowObject(targetBook));
        record[12] = newRowFilterRow;
        record[13] = newColFilterRow;
        record[14] = ((this.tempRows != null) ? this.tempRows.clone() : null);
        record[15] = ((this.rangeText != null) ? this.rangeText : null);
        record[16] = ((this.dimensionsList == null) ? 0 : ((ImportOption) this.dimensionsList.clone()).setDoors(targetBook, 0));
        record[17] = this.caption;
        final int rowObject = targetBook.setDoorsRowObject(0, record);
        // Slot 0 then receives the record's own row number, which is known only after storing.
        targetBook.setDoorsUnit(0, rowObject, 0, rowObject);
        return rowObject;
    }

    /**
     * Removes the stored record together with its item row, import option and rangeData rows. It
     * also drops this cache from the workbook's cache list and from the int[] list in unit 6 of
     * row 11. doorsRow then becomes 0, so a second call does nothing.
     */
    public void release(final SpreadsheetBook spreadsheetBook) {
        if (this.doorsRow == 0) {
            return;
        }
        this.fixedCount = null;
        this.fixedOffset = null;
        this.zCount = null;
        if (this.dimensionsList != null) {
            this.dimensionsList.dispose(spreadsheetBook.getDoorsSheet(0));
        }
        this.dimensionsList = null;
        if (this.rangeData != null) {
            this.rangeData.release(spreadsheetBook, 0);
        }
        this.rangeData = null;
        final Object doorsUnit = spreadsheetBook.getDoorsUnit(0, this.doorsRow, 2);
        if (doorsUnit instanceof Integer && (Integer) doorsUnit > 0) {
            spreadsheetBook.disposeRowObject(0, (Integer) doorsUnit);
        }
        spreadsheetBook.disposeRowObject(0, this.doorsRow);
        if (this.valueCache != null) {
            this.valueCache.clear();
            this.valueCache = null;
        }
        final Vector<GroupedDataCache> pivotData = ((WorkBook) spreadsheetBook).getPivotData();
        if (pivotData != null) {
            pivotData.remove(this);
        }
        final Object doorsUnit3 = spreadsheetBook.getDoorsUnit(0, 11, 6);
        if (!(doorsUnit3 instanceof int[])) {
            this.doorsRow = 0;
            return;
        }
        // Removing the entry copies the rows around position n - 1 into a shorter array: [4, 9, 7]
        // without 9 becomes [4, 7].
        final int[] rows = (int[]) doorsUnit3;
        for (int n = rows.length; n > 0; --n) {
            if (rows[n - 1] == this.doorsRow) {
                if (rows.length == 1) {
                    spreadsheetBook.setDoorsUnit(0, 11, 6, null);
                }
                final int[] array = new int[rows.length - 1];
                System.arraycopy(rows, 0, array, 0, n - 1);
                System.arraycopy(rows, n, array, n - 1, rows.length - (n - 1) - 1);
                spreadsheetBook.setDoorsUnit(0, 11, 6, array);
                break;
            }
        }
        this.doorsRow = 0;
    }

    /**
     * Writes the cache to its record: in place when doorsRow is above 0, else as a new record
     * whose row becomes doorsRow and which is registered with PivotTableUtils.addPivotCache. Both
     * branches write the live arrays into 19 slots in the layout the constructor reads, with slots
     * 5 and 6 set to 0 and null. Returns the record's row.
     */
    public int persist(final SpreadsheetBook spreadsheetBook) {
        this.saveRowHandles(spreadsheetBook);
        if (this.doorsRow > 0) {
            Object o = spreadsheetBook.getDoorsUnit(0, this.doorsRow, 2);
            // The items live in their own row, updated in place when the record already names one.
            if (o != null) {
                spreadsheetBook.setDoorsRowArray(0, (Integer) o, this.fixedOffset);
            } else {
                o = spreadsheetBook.setDoorsRowObject(0, this.fixedOffset);
            }
            final int doorsRow = this.doorsRow;
            final Object[] array = new Object[19];
            array[0] = doorsRow;
            array[1] = this.fixedCount;
            array[2] = o;
            array[3] = this.groupIndexes;
            array[4] = this.zCount;
            array[5] = 0;
            array[6] = null;
            array[7] = this.hiddenCount;
            array[8] = this.sourceRows;
            array[9] = this.hiddenFlags;
            array[10] = this.valueCount;
            array[11] = ((this.rangeData == null) ? 0 : this.rangeData.saveRowObject(spreadsheetBook));
            array[12] = this.rowFilterRow;
            array[13] = this.colFilterRow;
            array[14] = this.tempRows;
            array[15] = this.rangeText;
            array[16] = ((this.dimensionsList == null) ? 0 : this.dimensionsList.setDoors(spreadsheetBook, 0));
            array[17] = this.caption;
            array[18] = this.exchangeType;
            spreadsheetBook.setDoorsRowArray(0, doorsRow, array);
        } else {
            final Object[] array = new Object[19];
            array[0] = 0;
            array[1] = this.fixedCount;
            array[2] = spreadsheetBook.setDoorsRowObject(0, this.fixedOffset);
            array[3] = this.groupIndexes;
            array[4] = this.zCount;
            array[5] = 0;
            array[6] = null;
            array[7] = this.hiddenCount;
            array[8] = this.sourceRows;
            array[9] = this.hiddenFlags;
            array[10] = this.valueCount;
            array[11] = ((this.rangeData == null) ? 0 : this.rangeData.saveRowObject(spreadsheetBook));
            array[12] = this.rowFilterRow;
            array[13] = this.colFilterRow;
            array[14] = this.tempRows;
            array[15] = this.rangeText;
            array[16] = ((this.dimensionsList == null) ? 0 : this.dimensionsList.setDoors(spreadsheetBook, 0));
            array[17] = this.caption;
            array[18] = this.exchangeType;
            final int rowObject2 = spreadsheetBook.setDoorsRowObject(0, array);
            this.doorsRow = rowObject2;
            // Slot 0 is set to the new record's own row.
            spreadsheetBook.setDoorsUnit(0, rowObject2, 0, rowObject2);
            PivotTableUtils.addPivotCache(spreadsheetBook, this);
        }
        return this.doorsRow;
    }

    /**
     * Distinct item indexes of the field in first-seen order.
     */
    int[] distinctGroupIndexes(final int field) {
        // applyRefresh passes the result to LineItem.syncCells. Record indexes [3, 1, 3] give [3,
        // 1].
        final int[] indexes = new int[this.fixedCount[field].length];
        int count = 0;
        for (int i = 0; i < indexes.length; ++i) {
            boolean seen = false;
            for (int j = 0; j < i; ++j) {
                if (this.fixedCount[field][i] == this.fixedCount[field][j]) {
                    seen = true;
                    break;
                }
            }
            if (!seen) {
                indexes[count] = this.fixedCount[field][i];
                ++count;
            }
        }
        if (count == indexes.length) {
            return indexes;
        }
        final int[] trimmed = new int[count];
        System.arraycopy(indexes, 0, trimmed, 0, trimmed.length);
        return trimmed;
    }

    /**
     * Item count of field n; the field's items must be present.
     */
    public int rowLength(final int n) {
        return this.fixedOffset[n].length;
    }

    /**
     * Binds the cache to a list object and sets zCount from its current range, sheet and book, so
     * refreshData and getAddress follow the list.
     */
    public void bindListObject(final ListObject listSource) {
        this.listSource = listSource;
        final BasicRange range = listSource.getRange();
        final Worksheet sheet = listSource.getSheet();
        this.zCount = new CellAddress(sheet.getID(), sheet.getID(), range.getStartRow(), range.getEndRow(), range.getStartColumn(), range.getEndColumn(), sheet.getBook().getBookName(), sheet.getBook().getNamePath());
    }

    public void setCaption(final String exchangeType) {
        this.exchangeType = exchangeType;
    }

    /**
     * With a bound list object, zCount is updated in place from the list's current range, sheet
     * and book before it is returned.
     */
    public CellAddress getAddress() {
        if (this.listSource != null) {
            this.zCount.setStartRow(this.listSource.getRange().getStartRow());
            this.zCount.setStartColumn(this.listSource.getRange().getStartColumn());
            this.zCount.setEndRow(this.listSource.getRange().getEndRow());
            this.zCount.setEndColumn(this.listSource.getRange().getEndColumn());
            this.zCount.setStartSheetID(this.listSource.getSheetID());
            this.zCount.setBookName(this.listSource.getSheet().getBook().getBookName());
            this.zCount.setBookPath(this.listSource.getSheet().getBook().getNamePath());
        }
        return this.zCount;
    }

    /**
     * Returns 0 while the cache has no stored record.
     */
    public int getRowId() {
        return this.doorsRow;
    }

    /**
     * b picks row filters (true) or column filters (false). Negative, out-of-range or empty slots
     * give null.
     */
    public SheetFormula getFilter(final int n, final boolean b) {
        if (n < 0) {
            return null;
        }
        if (b) {
            if (this.rowFilters == null) {
                return null;
            }
            if (n >= this.rowFilters.length) {
                return null;
            }
            return this.rowFilters[n];
        } else {
            if (this.colFilters == null) {
                return null;
            }
            if (n >= this.colFilters.length) {
                return null;
            }
            return this.colFilters[n];
        }
    }

    /**
     * Value at index of the given row filter, recomputed from sheetObjects and stored in valueCache whenever
     * sheetObjects is given. Returns "" otherwise or when out of range.
     */
    public Object getFilterValue(final SheetObjects sheetObjects, final int filter, final int index) {
        if (filter < 0) {
            return "";
        }
        if (this.rowFilters == null) {
            return "";
        }
        if (filter >= this.rowFilters.length) {
            return "";
        }
        final SheetFormula doorsFilter = this.rowFilters[filter];
        if (doorsFilter == null) {
            return "";
        }
        Object[] values = null;
        // The map is created on first use, and each call with sheetObjects recomputes the filter's
        // values and replaces the cached entry.
        if (this.valueCache == null) {
            this.valueCache = new Hashtable<>();
            if (sheetObjects != null) {
                values = sheetObjects.getFormulaValues(doorsFilter);
                this.valueCache.put(filter, values);
            }
        } else if (sheetObjects != null) {
            values = sheetObjects.getFormulaValues(doorsFilter);
            this.valueCache.put(filter, values);
        }
        if (values != null) {
            if (index < values.length && index >= 0) {
                return values[index];
            }
        }
        return "";
    }

    /**
     * Returns the live fixedCount array, not a copy.
     */
    public int[][] getGroupIndexes() {
        return this.fixedCount;
    }

    public int[] getExtraFlags() {
        return this.tempRows;
    }

    /**
     * Follows sourceRows down to a base field: with hiddenCount 3 and sourceRows [1, 3], field 4
     * goes to 3 and then to 1. A dropped grouping yields -1, which is below hiddenCount and so
     * returned as is.
     */
    public int toBaseRow(final int n) {
        if (n < this.hiddenCount) {
            return n;
        }
        return this.toBaseRow(this.sourceRows[n - this.hiddenCount]);
    }
}
