/*
 * Reads and writes spreadsheet options from two stores. Application-wide settings live in the
 * DoorsRegistry table, keyed by (table, row, column), and every key here uses table 0.
 * Per-workbook values live as DoorsWorkbook units under 600001, row 10, with a varying column.
 * Getters fetch the stored object, cast it and fall back to a fixed default when nothing is
 * stored. Workbook setters often go on to recalculate, fire a sheet event and call mustSave so the
 * change is written out. Three values (recalcFlag, rowLimit, tolerance) are also held in static
 * fields, so all open workbooks see the last value set.
 */
package emo.doors.info;

import com.android.java.awt.Color;

import app.color.ColorTable;
import app.solid.ViewZoomSetting;
import app.ui.labels.UnitAndColorLabels;
import app.util.StoragePaths;
import emo.commonkit.ColorUtil;
import emo.commonkit.UndoHelper;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.spreadsheet.SheetTransfer;
import emo.ss.calc.recalc.Recalculator;
import emo.wp.model.WPDocument;

/**
 * 设置选项的读写
 */
public class SheetOptions {
    /**
     * Set by setRecalcFlag together with unit column 10 and returned by getRecalcFlag; it starts
     * false when the class loads and holds the last value set for any workbook.
     */
    private static boolean recalcFlag;
    /**
     * Set by setRowLimit together with unit column 11; getRowLimit returns this field whatever
     * workbook it is given, starting at 100.
     */
    private static int rowLimit = 100; // 行数限制
    /**
     * Set by setTolerance together with unit column 12; getTolerance returns this field, starting
     * at 0.001.
     */
    private static double tolerance = 0.001; // 容差值
    public static boolean dirtyFlag;
    public static boolean readOnlyFlag;
    private static String cachedUserName;


    /**
     * The options table (0, the one every getter here reads) and its row (82, one no other option
     * uses) that keep, in column 1, the default sort style of pivot table items
     * (ArrayKit.STYLE_PINYIN or STYLE_STROKE; SheetUtil.getStoredInt). Nothing writes it yet, so
     * it reads as unset (pinyin).
     */
    public static int getSection() {
        return 0;
    }

    public static int getKey() {
        return 82;
    }

    public static int getMaxRowCount() {
        // The cast is unchecked, so a stored non-Integer throws ClassCastException; only an absent
        // value (null) gives the default of 2.
        Integer count = (Integer) DoorsRegistry.getSetting(0, 7, 18);
        if (count == null) {
            return 2;
        }
        return count.intValue();
    }

    public static boolean isShowFormulaBar() {
        // Null means the key was never stored; any stored value must be a Boolean or the cast
        // throws.
        Object flag = DoorsRegistry.getSetting(0, 11, 7);
        if (flag == null) return true;
        return ((Boolean) flag).booleanValue();
    }

    /**
     * Writes through setBooleanSetting rather than setSetting, under row 56 column 2; an unset key
     * reads back as true in isFreezeEnabled.
     */
    public static void setFreezePanes(boolean on) {
        // isFreezeEnabled reads the same key.
        DoorsRegistry.setBooleanSetting(0, 56, 2, on);
    }

    public static int getRowsPerPage() {
        Integer rows = (Integer) DoorsRegistry.getSetting(0, 5, 11);
        if (rows == null) {
            // With nothing stored, the default scales with the document's default column width,
            // for example width 8 gives 12 * 8 = 96.
            return 12 * getColumnWidthDefault();
        }
        return rows.intValue();
    }

    public static boolean isShowGridLines() {
        Boolean show = (Boolean) DoorsRegistry.getSetting(0, 11, 3);
        if (show == null) {
            return false;
        }
        return show.booleanValue();
    }

    public static void setZoomLevel(int level) {
        // The level is not kept in the options; it goes to SheetTransfer.setRecalcType with a null
        // book when no workbook is active, and the third argument is always false.
        SpreadsheetBook sheet = DoorsRegistry.getActive() != null ? DoorsRegistry.getActive().getDocumentInfo() : null;
        SheetTransfer.setRecalcType(sheet, level, false);
    }

    public static int getColumnWidthDefault() {
        return DoorsRegistry.getDocumentDefaults().getColumnWidth();
    }

    public static boolean isShowRowHeaders() {
        // 未设置默认返回true
        Object visible = DoorsRegistry.getSetting(0, 11, 8);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    /**
     * Stored in the active workbook's unit column 16, which isDocShowAllOnDoors reads back; with
     * no active workbook nothing is stored.
     */
    public static void setShowRowHeaders(boolean show) {
        DoorsWorkbook doc = DoorsRegistry.getActive();
        if (doc == null) {
            return;
        }
        doc.setDoorsUnit(600001, 10, 16, show);
    }

    public static String getDefaultFontName() {
        String name = (String) DoorsRegistry.getSetting(0, 7, 2);
        // Falls back to UnitAndColorLabels.accountString when no font name has been saved.
        if (name == null) return UnitAndColorLabels.accountString;
        return name;
    }

    public static boolean isShowColumnHeaders() {
        Object show = DoorsRegistry.getSetting(0, 11, 4);
        if (show == null) return true;
        return ((Boolean) show).booleanValue();
    }

    /**
     * Stores the array under (0, 10, 9), the key getPrintSettings returns.
     */
    public static void setPrintRange(int[] range) {
        DoorsRegistry.setSetting(0, 10, 9, range);
    }

    public static int getSpreadsheetMode() {
        // An absent value gives mode 3; a stored non-Integer makes the cast throw.
        Integer mode = (Integer) DoorsRegistry.getSetting(0, 7, 1);
        if (mode == null) {
            return 3;
        }
        return mode.intValue();
    }

    /**
     * The application mode setting (table 0, row 7, column 4); 0 when unset. Modes 1 and 15 lay
     * cells out right to left with the complex-script font (SheetUtils.isSpecialMode), mode 2
     * turns off what CopyHelper.isNotSomeMode guards.
     */
    public static int getMode() {
        Object mode = DoorsRegistry.getSetting(0, 7, 4);
        return mode instanceof Integer ? ((Integer) mode).intValue() : 0;
    }

    /**
     * The edit level setting (table 0, row 7, column 5); 0 when unset. Level 2 and above refuses
     * text typed or inserted into cells.
     */
    public static int getEditLevel() {
        // Any stored value that is not an Integer also reads as level 0, because the instanceof
        // test fails instead of the cast throwing.
        Object level = DoorsRegistry.getSetting(0, 7, 5);
        return level instanceof Integer ? ((Integer) level).intValue() : 0;
    }

    public static boolean isShowToolbar() {
        // 未保存默认显示True
        Object visible = DoorsRegistry.getSetting(0, 11, 2);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    /**
     * The old value of unit column 1 is read before the write, so autoRecalculation runs only when
     * the value actually flips (false to true or back); the event and mustSave follow in every
     * case. The workbook must be non-null.
     */
    public static void setRecalcOnChange(DoorsWorkbook doc, boolean change) {
        boolean change0 = isDoorsUnitSet(doc);
        doc.setDoorsUnit(600001, 10, 1, change);
        if (change0 != change) {
            doc.getDocumentInfo().autoRecalculation();
        }
        // The sheet event 16777216L is sent only when the book has a current sheet.
        Worksheet sc = doc.getDocumentInfo().getSheet();
        if (sc != null) {
            sc.fireEvents(16777216L);
        }
        doc.mustSave();
    }

    public static boolean isAutoSave() {
        Object s = DoorsRegistry.getSetting(0, 39, 1);
        // Any value that is not a Boolean is treated as unset and reads as true.
        if (s == null || !(s instanceof Boolean)) return true;
        return (Boolean) s;
    }

    public static boolean isShowRuler() {
        Object s = DoorsRegistry.getSetting(0, 7, 12);
        if (s == null) return false;
        return ((Boolean) s).booleanValue();
    }

    /**
     * A null or empty name is replaced by the JVM user.name property when that property exists;
     * otherwise the null or empty value itself is stored and returned.
     */
    public static String saveUserName2(String s) {
        String userName = s;
        if (s == null || s.length() == 0) {
            if (System.getProperty("user.name") != null) {
                userName = System.getProperty("user.name");
            }
        }

        // The same name goes under two keys, (0, 5, 15) and (0, 2, 6); then the active sheet gets
        // event 16777216L, as in setRecalcOnChange.
        DoorsRegistry.setSetting(0, 5, 15, userName);
        DoorsRegistry.setSetting(0, 2, 6, userName);
        DoorsWorkbook book = DoorsRegistry.getActive();
        if (book != null) {
            SpreadsheetBook spreadsheetBook = book.getDocumentInfo();
            if (spreadsheetBook != null) {
                Worksheet sc = spreadsheetBook.getSheet();
                if (sc != null) {
                    sc.fireEvents(16777216L);
                }
            }
        }
        MainApp mainApp = MainApp.getInstance();
        // MainApp receives the argument as passed, while the registry and the return value hold
        // the possibly substituted name.
        mainApp.saveUserName(s);
        return userName;
    }

    /**
     * Derives the initial lazily. With nothing stored it takes the first character of the display
     * name and stores it under (0, 5, 19), so later calls return the stored one, for example a
     * display name starting with R gives "R". An empty display name returns "" and stores nothing,
     * so the derivation is retried on the next call.
     */
    public static String getUserInitial() {
        Object s = DoorsRegistry.getSetting(0, 5, 19);
        if (s == null) {
            String userName = getUserDisplayName();
            if (userName.length() < 1) {
                return "";
            }
            userName = userName.substring(0, 1);
            DoorsRegistry.setSetting(0, 5, 19, userName);
            return userName;
        }
        return (String) s;
    }

    public static boolean getRecalcFlag() {
        return recalcFlag;
    }

    /**
     * Uses column i of row 40; getCellStyle(i) reads it back, and column 0 is the one
     * getViewSetting reads.
     */
    public static void setCellStyle(int i, ViewZoomSetting cs) {
        DoorsRegistry.setSetting(0, 40, i, cs);
    }

    public static String getCachedUserName() {
        return cachedUserName;
    }

    public static boolean isShowStatusBar() {
        // 未设置的默认为true
        Object visible = DoorsRegistry.getSetting(0, 7, 8);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    public static int getUndoLevels() {
        // Any stored value that is not an Integer reads as 0 rather than throwing.
        Object level = DoorsRegistry.getSetting(0, 7, 29);
        return level instanceof Integer ? ((Integer) level).intValue() : 0;
    }

    public static boolean isShowScrollBar() {
        Object visible = DoorsRegistry.getSetting(0, 7, 6);
        if (visible == null) {
            return true;
        }
        return ((Boolean) visible).booleanValue();
    }

    /**
     * Returns the static field whatever workbook is passed, so it reflects the last setTolerance
     * call.
     */
    public static double getTolerance(DoorsWorkbook doc) {
        return tolerance;
    }

    public static boolean isHideEmptyRows() {
        Object visible = DoorsRegistry.getSetting(0, 9, 2);
        if (visible == null) {
            return false;
        }
        return ((Boolean) visible).booleanValue();
    }

    public static int getIterationCount() {
        // A non-Integer stored value reads as 0, the same as an unset one.
        Object s = DoorsRegistry.getSetting(0, 7, 15);
        return s instanceof Integer ? ((Integer) s).intValue() : 0;
    }

    public static boolean isPrintGridLines() {
        // Reads (0, 6, 34), the same key setHighlightEnabled and setDoorsFullView write; unset
        // reads as false.
        Object val = DoorsRegistry.getSetting(0, 6, 34);
        if (val == null) {
            return false;
        }
        return ((Boolean) val).booleanValue();
    }

    /**
     * Switches the eye-care background (setting (0, 6, 34), read by isPrintGridLines): while on,
     * cells and the cell editor are drawn on getHighlightColor.
     */
    public static void setHighlightEnabled(Boolean on) {
        DoorsRegistry.setSetting(0, 6, 34, on);
    }

    public static int getTimeoutMillis() {
        // 15000 is returned when nothing is stored; a stored non-Integer makes the cast throw.
        Integer s = (Integer) DoorsRegistry.getSetting(0, 5, 6);
        if (s == null) return 15000;
        return s.intValue();
    }

    public static boolean isFreezeEnabled() {
        // Written by setFreezePanes; unset reads as true.
        Object scroll = DoorsRegistry.getSetting(0, 56, 2);
        if (scroll == null) return true;
        return ((Boolean) scroll).booleanValue();
    }

    public static String getLocaleName() {
        String name = (String) DoorsRegistry.getSetting(0, 5, 14);
        if (name == null) return "";
        return name;
    }

    public static boolean isShowComments() {
        Object show = DoorsRegistry.getSetting(0, 11, 5);
        if (show == null) return true;
        return ((Boolean) show).booleanValue();
    }

    /**
     * Returns the static field whatever workbook is passed, so it reflects the last setRowLimit
     * call.
     */
    public static int getRowLimit(DoorsWorkbook wc) {
        return rowLimit;
    }

    public static boolean isWrapText() {
        Object wrap = DoorsRegistry.getSetting(0, 9, 4);
        if (wrap == null) return false;
        return ((Boolean) wrap).booleanValue();
    }

    public static int getStartSheetIndex() {
        // Unset gives 1; the stored Integer is auto-unboxed on return.
        Integer s = (Integer) DoorsRegistry.getSetting(0, 5, 7);
        if (s == null) return 1;
        return s;
    }

    public static boolean isProtectedView() {
        Object s = DoorsRegistry.getSetting(0, 9, 23);
        if (s == null) return false;
        return ((Boolean) s).booleanValue();
    }

    public static int getPageCountLimit() {
        Integer s = (Integer) DoorsRegistry.getSetting(0, 81, 5);
        if (s == null) return 0;
        return s.intValue();
    }

    /**
     * Reads unit column 16 of the active workbook, the one setShowRowHeaders writes; both a
     * missing workbook and an unset unit read as true.
     */
    public static boolean isDocShowAllOnDoors() {
        DoorsWorkbook doc = DoorsRegistry.getActive();
        if (doc == null) return true;
        Object v = doc.getDoorsUnit(600001, 10, 16);
        if (v == null) return true;
        return (Boolean) v;
    }

    /**
     * Reads unit column 5; no active workbook or an unset value reads as true, so isRecalcPending
     * is false in both cases.
     */
    public static boolean isDoorsAutoHide() {
        DoorsWorkbook doc = DoorsRegistry.getActive();
        if (doc == null) return true;
        Object v = doc.getDoorsUnit(600001, 10, 5);
        if (v == null) return true;
        return (Boolean) v;
    }

    public static int getFixedValue() {
        return 1;
    }

    public static boolean isLegacyMode() {
        return false;
    }

    public static Color getHighlightColor() {
        // A fixed colour built on each call rather than read from the options.
        return ColorUtil.getColor(204, 255, 204);
    }

    public static boolean isUseTabs() {
        // Reads (0, 5, 18), the key setSheetTabFlag writes; unset reads as false.
        Boolean s = (Boolean) DoorsRegistry.getSetting(0, 5, 18);
        if (s == null) return false;
        return s;
    }

    public static boolean isDocShowAll2(WPDocument document) {
        // A null document gives false; otherwise the document's attribute style manager decides.
        return ((document != null) ? document.getAttributeStyleManager().isDocShowAll(document) : false);
    }

    /**
     * A null workbook falls back to the active one; with neither, the result is false.
     */
    public static boolean isMainSaved(DoorsWorkbook wc) {
        if (wc == null) {
            wc = DoorsRegistry.getActive();
            if (wc == null) {
                return false;
            }
        }
        return wc.getMainSave().isMainSaveFlag();
    }

    public static boolean isNoRecalcOnLoad() {
        return false;
    }

    public static int getSystemMode() {
        // Returns UndoHelper's undo level rather than an option value.
        return UndoHelper.getUndoLevel();
    }

    public static boolean isShowNotes() {
        Boolean x = (Boolean) DoorsRegistry.getSetting(0, 6, 4);
        if (x == null) return false;
        return x.booleanValue();
    }

    public static boolean isAllowDrag() {
        Boolean s = (Boolean) DoorsRegistry.getSetting(0, 9, 36);
        if (s == null) {
            return false;
        }
        return s.booleanValue();
    }

    public static boolean isShowDrawings() {
        Object show = DoorsRegistry.getSetting(0, 6, 28);
        if (show == null) {
            return true;
        }
        return ((Boolean) show).booleanValue();
    }

    /**
     * Whether the end mark of a table row is closed to inserted pictures and shapes (the text
     * status asks before it enables those commands at a row end, as it closes every other insert
     * there). Editing option of row 9, column 37 (a column no other option uses); unset reads as
     * locked, like the row end's other inserts.
     */
    public static boolean isRowEndLocked() {
        Object locked = DoorsRegistry.getSetting(0, 9, 37);
        if (locked == null) return true;
        return ((Boolean) locked).booleanValue();
    }

    public static boolean isSnapToGrid() {
        Object s = DoorsRegistry.getSetting(0, 9, 26);
        if (s == null) return false;
        return ((Boolean) s).booleanValue();
    }

    public static boolean isShowCharts() {
        Boolean y = (Boolean) DoorsRegistry.getSetting(0, 6, 18);
        if (y == null) return false;
        return y.booleanValue();
    }

    public static int getIndentLevel() {
        // Unset gives 0; a stored non-Integer makes the cast throw.
        Object level = DoorsRegistry.getSetting(0, 6, 22);
        if (level == null) {
            return 0;
        }
        return ((Integer) level).intValue();
    }

    public static boolean isTrackChanges() {
        return false;
    }

    public static int getDecimalPlaces() {
        // Unset gives 3 decimal places.
        Integer places = (Integer) DoorsRegistry.getSetting(0, 5, 4);
        if (places == null) {
            return 3;
        }
        return places.intValue();
    }

    public static boolean isDocShowHidden2(WPDocument document) {
        return ((document != null) ? document.getAttributeStyleManager().isDocShowHidden(document) : false);
    }

    public static int getSheetScale() {
        // Unset gives a scale of 1.
        Object scale = DoorsRegistry.getSetting(0, 6, 15);
        if (scale == null) {
            return 1;
        }
        return ((Integer) scale).intValue();
    }

    /**
     * Mode 0 asks the active workbook's document, so a workbook must be active. Modes 1 and 3 read
     * option (0, 6, 3), with unset reading as true. Mode 2 is always true, and any other mode, for
     * example 4, gives false.
     */
    public static boolean isHorizontalBarVisible(int mode) {
        if (mode == 0) {
            return DoorsRegistry.getActive().getDocumentInfo().getHorizontalBarFlag();
        }
        if (mode == 1 || mode == 3) {
            Object i = DoorsRegistry.getSetting(0, 6, 3);
            if (i == null) return true;
            return (Boolean) i;
        }
        return mode == 2;
    }

    /**
     * Returns 0 when the workbook is null, when unit column 13 is not an int array, or when the
     * option is absent, so a stored value of 0 cannot be told apart from a missing one.
     */
    public static int lookupDoorsUnit(DoorsWorkbook doc, int opt) {
        if (doc == null) {
            return 0;
        }
        Object v = doc.getDoorsUnit(600001, 10, 13);

        // 数组按 (选项, 值) 成对存放，从后往前查找
        if (v instanceof int[]) {
            int[] array = (int[]) v;
            // The scan walks the pairs from the end, so the last pair for an option wins: with {5,
            // 10, 7, 20, 5, 30} and opt 5, it starts at i = 4 and returns 30. With an odd length,
            // for example 5, it starts at i = 3 and pairs (3, 4) and (1, 2), leaving index 0
            // unread.
            for (int i = array.length - 2; i >= 0; i = (i - 2)) {
                if (array[i] == opt) {
                    return array[i + 1];
                }
            }
        }
        return 0;
    }

    public static boolean isAutoComplete() {
        Object s = DoorsRegistry.getSetting(0, 39, 2);
        // Only a stored Boolean true gives true; null or any other type reads as false.
        return (s != null && s instanceof Boolean) ? ((Boolean) s).booleanValue() : false;
    }

    public static boolean isShowBorders() {
        Boolean s = (Boolean) DoorsRegistry.getSetting(0, 6, 21);
        if (s == null) {
            return false;
        }
        return s.booleanValue();
    }

    public static String getDefaultLocale() {
        String locale = (String) DoorsRegistry.getSetting(0, 5, 10);
        if (locale == null) return ColorTable.defaultLabel;
        return locale;
    }

    public static int getCalcMode() {
        // Unset gives 2; setCalculationMode writes this key.
        Integer mode = (Integer) DoorsRegistry.getSetting(0, 6, 9);
        if (mode == null) {
            return 2;
        }
        return mode.intValue();
    }

    public static boolean isShowFormulasBar() {
        Object bar = DoorsRegistry.getSetting(0, 6, 12);
        if (bar == null) {
            return true;
        }
        return ((Boolean) bar).booleanValue();
    }

    public static boolean isShowHeaders() {
        Object header = DoorsRegistry.getSetting(0, 5, 20);
        if (header == null) {
            return false;
        }
        return ((Boolean) header).booleanValue();
    }

    public static int[] getPrintSettings() {
        Object setting = DoorsRegistry.getSetting(0, 10, 9);
        // When nothing is stored, a new 16-element default array is built on each call; otherwise
        // the stored array set by setPrintRange is returned.
        if (setting == null) return new int[]{3, 0, 5, 0, -1, 0, 1, 0, 0, 0, 2800, 0, 1, 1, 0, 1};
        return (int[]) setting;
    }

    public static boolean isShowTabsBar() {
        Object visible = DoorsRegistry.getSetting(0, 31, 3);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    public static byte getAlignmentCode() {
        // The byte getters cast to Byte, so a value stored as an Integer would throw
        // ClassCastException.
        Object code = DoorsRegistry.getSetting(0, 12, 5);
        if (code == null) return 2;
        return ((Byte) code).byteValue();
    }

    public static String getUserDisplayName() {
        MainApp mainApp = MainApp.getInstance();
        // Comes from MainApp rather than the options table; getUserName and getUserInitial both
        // rely on it.
        return mainApp.getUserName();
    }

    public static boolean isSheetTabVisible() {
        // Requires an active workbook; the flag comes from its document, not from the options.
        return DoorsRegistry.getActive().getDocumentInfo().getSheetTabFlag();
    }

    public static byte getBorderStyle() {
        Object style = DoorsRegistry.getSetting(0, 12, 1);
        if (style == null) {
            return -1;
        }
        return ((Byte) style).byteValue();
    }

    public static int getPasteMode() {
        Integer m = (Integer) DoorsRegistry.getSetting(0, 81, 3);
        if (m == null) return 0;
        return m.intValue();
    }

    public static boolean isShowHiddenRows() {
        Boolean row = (Boolean) DoorsRegistry.getSetting(0, 6, 11);
        if (row == null) return false;
        return row.booleanValue();
    }

    public static byte getFillCode() {
        Object code = DoorsRegistry.getSetting(0, 12, 13);
        if (code == null) return 5;
        return ((Byte) code).byteValue();
    }

    public static ViewZoomSetting getCellStyle(int i) {
        // Anything other than a ViewZoomSetting, including an unset key, gives null.
        Object ret = DoorsRegistry.getSetting(0, 40, i);
        if (ret != null && ret instanceof ViewZoomSetting) {
            return (ViewZoomSetting) ret;
        }
        return null;
    }

    public static boolean isAutoFilter() {
        // Shares key (0, 6, 10) with setCalculateBeforeSave, but here an unset key reads as false,
        // while isCalculateBeforeSave reads it as true.
        Object autoFilter = DoorsRegistry.getSetting(0, 6, 10);
        if (autoFilter == null) {
            return false;
        }
        return ((Boolean) autoFilter).booleanValue();
    }

    public static byte getFontCode() {
        Object code = DoorsRegistry.getSetting(0, 12, 8);
        if (code == null) return 2;
        return ((Byte) code).byteValue();
    }

    public static boolean hasDoorsUnit(DoorsWorkbook doc, int opt) {
        // ~0 is -1 with every bit set, so the mask leaves the value unchanged; any non-zero stored
        // value gives true, negative ones included.
        return (lookupDoorsUnit(doc, opt) & ~0) != 0;
    }

    /**
     * Mirrors isHorizontalBarVisible, with option (0, 6, 16) for modes 1 and 3.
     */
    public static boolean isVerticalBarVisible(int mode) {
        if (mode == 0) {
            return DoorsRegistry.getActive().getDocumentInfo().getVerticalBarFlag();
        }
        if (mode == 1 || mode == 3) {
            Object b = DoorsRegistry.getSetting(0, 6, 16);
            if (b == null) return true;
            return (Boolean) b;
        }
        return mode == 2;
    }

    public static byte getLineCode() {
        Object code = DoorsRegistry.getSetting(0, 12, 6);
        if (code == null) return -1;
        return ((Byte) code).byteValue();
    }

    public static boolean isShowSelection() {
        Object show = DoorsRegistry.getSetting(0, 12, 11);
        if (show == null) return true;
        return ((Boolean) show).booleanValue();
    }

    public static boolean isShowPageBreaks() {
        // 未设置的返回true
        Object visible = DoorsRegistry.getSetting(0, 7, 30);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    public static byte getPatternCode() {
        Object code = DoorsRegistry.getSetting(0, 12, 14);
        if (code == null) return 0;
        return ((Byte) code).byteValue();
    }

    public static boolean isSaveWithFormat() {
        Object formatSave = DoorsRegistry.getSetting(0, 12, 10);
        if (formatSave == null) {
            return false;
        }
        return ((Boolean) formatSave).booleanValue();
    }

    public static boolean isShowOutline() {
        Object show = DoorsRegistry.getSetting(0, 11, 6);
        if (show == null) return true;
        return ((Boolean) show).booleanValue();
    }

    public static float getZoomFactor() {
        // Stored as a Float; unset gives 0.
        Object code = DoorsRegistry.getSetting(0, 12, 16);
        if (code == null) return 0;
        return ((Float) code).floatValue();
    }

    public static boolean isRoundValues() {
        Object value = DoorsRegistry.getSetting(0, 12, 9);
        if (value == null) {
            return true;
        }
        return ((Boolean) value).booleanValue();
    }

    public static boolean isUseSmartTags() {
        Object support = DoorsRegistry.getSetting(0, 6, 26);
        if (support == null) {
            return false;
        }
        return ((Boolean) support).booleanValue();
    }

    public static float getScaleFactor() {
        // Unset gives 9, the same default getDpiScale uses for its own key (0, 12, 18).
        Object factor = DoorsRegistry.getSetting(0, 12, 17);
        if (factor == null) {
            return 9;
        }
        return ((Float) factor).floatValue();
    }

    public static boolean isAllowEdit() {
        Object value = DoorsRegistry.getSetting(0, 12, 12);
        if (value != null) return ((Boolean) value).booleanValue();
        return true;
    }

    public static boolean isShowFullScreen() {
        Object s = DoorsRegistry.getSetting(0, 7, 10);
        if (s == null) return true;
        return ((Boolean) s).booleanValue();
    }

    public static float getDpiScale() {
        Object factor = DoorsRegistry.getSetting(0, 12, 18);
        if (factor == null) {
            return 9;
        }
        return ((Float) factor).floatValue();
    }

    public static boolean isEnabled() {
        return true;
    }

    public static boolean isShowLegend() {
        Object show = DoorsRegistry.getSetting(0, 5, 12);
        if (show == null) return true;
        return ((Boolean) show).booleanValue();
    }

    public static float getMarginWidth() {
        Object width = DoorsRegistry.getSetting(0, 12, 15);
        if (width == null) {
            return 0;
        }
        return ((Float) width).floatValue();
    }

    public static boolean isShowGridHeader() {
        Object show = DoorsRegistry.getSetting(0, 11, 9);
        if (show == null) return true;
        return ((Boolean) show).booleanValue();
    }

    /**
     * Reads unit column 1, which setRecalcOnChange and setDate1904 write; the workbook must be
     * non-null, and an unset unit reads as false.
     */
    public static boolean isDoorsUnitSet(DoorsWorkbook doc) {
        Object o = doc.getDoorsUnit(600001, 10, 1);
        if (o == null) return false;
        return (Boolean) o;
    }

    /** Whether a display unit is chosen in the options (see DoorsRegistry.getUnitType). */
    public static boolean isDoorsUnitSet(int unitType) {
        return unitType != 0;
    }

    public static boolean isMultiSheet() {
        Boolean s = (Boolean) DoorsRegistry.getSetting(0, 9, 6);
        if (s == null) {
            return false;
        }
        return s.booleanValue();
    }

    public static boolean isDocOpenedFromDoors() {
        // Passes the active workbook straight through, so a workbook must be active.
        return isDoorsFlagSet(DoorsRegistry.getActive());
    }

    public static boolean isShowFormulaErrors() {
        Object s = DoorsRegistry.getSetting(0, 5, 13);
        if (s == null) return false;
        return ((Boolean) s).booleanValue();
    }

    public static int getVersion() {
        return 2;
    }

    /**
     * The identity test matches only the canonical Boolean.TRUE, which autoboxing and
     * Boolean.valueOf return; null or any other value gives false. isPrecisionAsDisplayed reads
     * the same unit.
     */
    public static boolean isDoorsFlagSet(DoorsWorkbook doc) {
        Object v = doc.getDoorsUnit(600001, 10, 2);
        if (v == Boolean.TRUE) return true;
        else return false;
    }

    /**
     * After writing unit column 2, the flag is pushed to the active pivot table's book through
     * getPivotValue(23, null).
     */
    public static void setDoorsFlag(boolean flag, DoorsWorkbook doc) {
        doc.setDoorsUnit(600001, 10, 2, flag);

        MainApp app = MainApp.getInstance();
        PivotCellProvider sc = app.getActiveTable();
        if (sc != null) {
            SpreadsheetBook s = (SpreadsheetBook) sc.getPivotValue(23, null);
            s.asDisplay(sc, flag);
        }

        // The parameter is reassigned here, so mustSave goes to the active workbook rather than
        // necessarily to the one passed in.
        doc = DoorsRegistry.getActive();
        if (doc != null) {
            doc.mustSave();
        }
    }

    public static String getFilePath(int i) {
        // Only indexes 0 and 2 to 6 are looked up; 1, negatives and anything above 6 give an empty
        // string.
        if (i > 6 || i == 1 || i < 0) {
            return "";
        }
        // The index maps to column 7 + i, so getDefaultPath (0) reads column 7 and getTempPath (6)
        // reads column 13; an unset path falls back to the .tmp folder under
        // StoragePaths.rootDirectory.
        String path = (String) DoorsRegistry.getSetting(0, 9, 7 + i);
        if (path == null) return StoragePaths.rootDirectory + "/.tmp";
        return path;
    }

    /**
     * The stored value counts only when MainApp's app type is 1; unset or any other app type gives
     * false. isAppTypeEnabled follows the same rule for column 15.
     */
    public static boolean isAppTypeChecked() {
        Object check = DoorsRegistry.getSetting(0, 11, 14);
        if (check == null) return false;
        MainApp app = MainApp.getInstance();
        if (app.getAppType() != 1) return false;
        return ((Boolean) check).booleanValue();
    }

    public static void setDoorsMode(boolean mode) {
        DoorsWorkbook book = DoorsRegistry.getActive();
        if (book != null) {
            // Writes unit column 17, which isDoorsVisible reads back; with no active workbook
            // nothing is stored.
            book.setDoorsUnit(600001, 10, 17, mode);
        }
    }

    public static int getUndoStackSize() {
        Object s = DoorsRegistry.getSetting(0, 81, 1);
        if (s == null) {
            return 0;
        }
        return ((Integer) s).intValue();
    }

    public static boolean isShowPreview() {
        Object visible = DoorsRegistry.getSetting(0, 11, 12);
        if (visible == null) {
            return false;
        }
        return ((Boolean) visible).booleanValue();
    }

    /**
     * A null workbook falls back to the active one; the count goes to unit column 15, which
     * getDoorsColumnCount reads with a default of 40.
     */
    public static void setDoorsCount(DoorsWorkbook doc, int count) {
        if (doc == null) {
            doc = DoorsRegistry.getActive();
        }
        if (doc != null) {
            doc.setDoorsUnit(600001, 10, 15, count);
        }
    }

    public static int getRecentCount() {
        Object s = DoorsRegistry.getSetting(0, 7, 17);
        if (s == null) {
            return 0;
        }
        return ((Integer) s).intValue();
    }

    public static boolean isDoorsVisible() {
        DoorsWorkbook doc = DoorsRegistry.getActive();
        if (doc != null) {
            Object v = doc.getDoorsUnit(600001, 10, 17);
            if (v == null) {
                return false;
            }
            return (Boolean) v;
        }
        return false;
    }

    /**
     * A null workbook falls back to the active one; the value goes to unit column 14, which
     * getDoorsAppType reads.
     */
    public static void setDoorsLimit(DoorsWorkbook doc, int limit) {
        if (doc == null) {
            doc = DoorsRegistry.getActive();
        }
        if (doc != null) {
            doc.setDoorsUnit(600001, 10, 14, limit);
        }
    }

    public static boolean isCheckSpelling() {
        Object visible = DoorsRegistry.getSetting(0, 7, 3);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    public static boolean isShowTips() {
        Object show = DoorsRegistry.getSetting(0, 11, 1);
        if (show == null) return false;
        return ((Boolean) show).booleanValue();
    }

    public static void setTipsMode(boolean mode, int type) {
        // Writes (0, 11, 11), the key isShowCellBorders reads; the type argument does not affect
        // what is stored.
        DoorsRegistry.setBooleanSetting(0, 11, 11, mode);
    }

    public static int getDisplayFormulas2() {
        // Requires an active workbook; the value comes from its document.
        return DoorsRegistry.getActive().getDocumentInfo().getDisplayFormulas();
    }

    public static boolean isShowMiniToolbar() {
        Object visible = DoorsRegistry.getSetting(0, 7, 31);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    /**
     * The static field is assigned first, so it changes even when the workbook is null. With a
     * workbook, the unit is written, the whole book is recalculated through
     * Recalculator.recalcBookEntry and the book is marked for saving. setTolerance and setRowLimit
     * follow the same pattern with columns 12 and 11.
     */
    public static void setRecalcFlag(DoorsWorkbook doc, boolean flag) {
        SheetOptions.recalcFlag = flag;
        if (doc != null) {
            doc.setDoorsUnit(600001, 10, 10, flag);
            Recalculator.recalcBookEntry(doc.getDocumentInfo());
            doc.mustSave();
        }
    }

    public static int getDisplayZero2() {
        // Requires an active workbook; the value comes from its document.
        return DoorsRegistry.getActive().getDocumentInfo().getDisplayZero();
    }

    public static boolean isShowWatchWindow() {
        Object visible = DoorsRegistry.getSetting(0, 9, 1);
        if (visible == null) {
            return false;
        }
        return ((Boolean) visible).booleanValue();
    }

    public static void setTolerance(DoorsWorkbook doc, double t) {
        SheetOptions.tolerance = t;
        if (doc != null) {
            doc.setDoorsUnit(600001, 10, 12, t);
            Recalculator.recalcBookEntry(doc.getDocumentInfo());
            doc.mustSave();
        }
    }

    public static boolean isAppTypeEnabled() {
        Object check = DoorsRegistry.getSetting(0, 11, 15);
        if (check == null) return false;
        MainApp app = MainApp.getInstance();
        if (app.getAppType() != 1) return false;
        return ((Boolean) check).booleanValue();
    }

    public static boolean isShowRibbon() {
        // 未保存默认显示True
        Object visible = DoorsRegistry.getSetting(0, 7, 7);
        if (visible == null) return true;
        return ((Boolean) visible).booleanValue();
    }

    public static void setRowLimit(DoorsWorkbook doc, int limit) {
        SheetOptions.rowLimit = limit;
        if (doc != null) {
            doc.setDoorsUnit(600001, 10, 11, limit);
            Recalculator.recalcBookEntry(doc.getDocumentInfo());
            doc.mustSave();
        }
    }

    public static int getDoorsColumnCount(DoorsWorkbook doc) {
        if (doc == null) {
            doc = DoorsRegistry.getActive();
        }
        if (doc != null) {
            // Unset gives 40, as does having no workbook at all; a stored value must be an
            // Integer.
            Object v = doc.getDoorsUnit(600001, 10, 15);
            if (v == null) return 40;
            return ((Integer) v).intValue();
        }
        return 40;
    }

    public static boolean isShowFormulaTips() {
        Object formulaTips = DoorsRegistry.getSetting(0, 7, 9);
        if (formulaTips == null) {
            return false;
        }
        return ((Boolean) formulaTips).booleanValue();
    }

    public static void setDoorsFullView(boolean flag) {
        // Writes (0, 6, 34), the same key setHighlightEnabled writes and isPrintGridLines reads.
        DoorsRegistry.setBooleanSetting(0, 6, 34, flag);
    }

    /**
     * A null workbook falls back to the active one. When unit column 14 is unset, the result
     * follows MainApp: app type 2 gives 2 and anything else gives 1. No workbook at all gives 1.
     */
    public static int getDoorsAppType(DoorsWorkbook doc) {
        if (doc == null) {
            doc = DoorsRegistry.getActive();
        }
        if (doc != null) {
            Object v = doc.getDoorsUnit(600001, 10, 14);
            if (v == null) {
                MainApp app = MainApp.getInstance();
                if (app.getAppType() == 2) {
                    return 2;
                }
                return 1;
            }
            return (Integer) v;
        }
        return 1;
    }

    public static boolean isRecalcPending() {
        // The negation of isDoorsAutoHide, so it is false when no workbook is active or unit
        // column 5 is unset.
        return !isDoorsAutoHide();
    }

    public static void setDoorsVisible(boolean visible) {
        DoorsWorkbook book = DoorsRegistry.getActive();
        if (book != null) {
            // Passes the flag to UndoHelper.setDataTableRcMode for the active book; unit column 17
            // is not touched here.
            UndoHelper.setDataTableRcMode(book.getDocumentInfo(), visible);
        }
    }

    public static String getDefaultPath() {
        return getFilePath(0);
    }

    public static boolean isShowDataLabels() {
        Object show = DoorsRegistry.getSetting(0, 11, 13);
        if (show == null) {
            return false;
        }
        return ((Boolean) show).booleanValue();
    }

    public static void setSheetTabFlag(boolean flag) {
        DoorsRegistry.setBooleanSetting(0, 5, 18, flag);
    }

    public static String getTempPath() {
        return getFilePath(6);
    }

    public static boolean isShowCellBorders() {
        // Reads (0, 11, 11), written by setTipsMode; unset reads as true.
        Object border = DoorsRegistry.getSetting(0, 11, 11);
        if (border == null) return true;
        return ((Boolean) border).booleanValue();
    }

    /**
     * A null workbook falls back to the active one, and with neither, nothing happens; otherwise
     * the flag is set and the book marked for saving.
     */
    public static void setMainSaved(DoorsWorkbook wc, boolean b) {
        if (wc == null) {
            wc = DoorsRegistry.getActive();
            if (wc == null) {
                return;
            }
        }
        wc.getMainSave().setMainSaveFlag(b);
        wc.mustSave();
    }

    // ---------------------------------------------------------------- other names callers use

    /** The options as an object, for callers that reach them through an instance. */
    public static final SheetOptions current = new SheetOptions();

    public static final SheetOptions instance = current;

    /** The largest row and column counts a sheet has. */
    public static final int maxRowCount = 1048576;

    public static final int maxColumnCount = 16384;

    /** Whether a value typed into an empty cell takes a format from its text (a date, a percent). */
    public static boolean isAutoFormatEnabled() {
        // Reads (0, 6, 12), the key isShowFormulasBar also reads; anything other than a stored
        // Boolean false gives true.
        Object v = DoorsRegistry.getSetting(0, 6, 12);
        return !(v instanceof Boolean) || ((Boolean) v).booleanValue();
    }

    /** Whether a new cell takes the format of the cells above it. */
    public static boolean isExtendFormatEnabled() {
        Object v = DoorsRegistry.getSetting(0, 6, 13);
        // As in isAutoFormatEnabled, only a stored false turns it off.
        return !(v instanceof Boolean) || ((Boolean) v).booleanValue();
    }

    /** Whether the selection is kept while objects are synchronized (set during a paste). */
    public static boolean isSelectionLocked() {
        Object v = DoorsRegistry.getSetting(0, 11, 20);
        // Only a stored Boolean true gives true; unset reads as false.
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    /** 0 when row and column headings are shown, 1 when hidden. */
    public static int getHeadingMode() {
        // isShowHeaders defaults to false, so with nothing stored this gives 1.
        return isShowHeaders() ? 0 : 1;
    }

    /** 0 when grid lines are shown, 1 when hidden. */
    public static int getGridMode() {
        // isShowGridLines defaults to false, so with nothing stored this gives 1.
        return isShowGridLines() ? 0 : 1;
    }

    public static void setCalculationMode(int mode) {
        DoorsRegistry.setSetting(0, 6, 9, Integer.valueOf(mode));
    }

    public static void setCalculateBeforeSave(boolean on) {
        // The key (0, 6, 10) is also read by isAutoFilter.
        DoorsRegistry.setBooleanSetting(0, 6, 10, on);
    }

    public static boolean isCalculateBeforeSave() {
        Object v = DoorsRegistry.getSetting(0, 6, 10);
        return !(v instanceof Boolean) || ((Boolean) v).booleanValue();
    }

    /** Whether the workbook counts dates from 1904; kept in the workbook's unit (600001, 10, 1). */
    public static void setDate1904(DoorsWorkbook book, boolean on) {
        if (book != null) {
            // Writes the same unit column as setRecalcOnChange but without its recalculation,
            // sheet event or mustSave; a null workbook is ignored.
            book.setDoorsUnit(600001, 10, 1, Boolean.valueOf(on));
        }
    }

    /** The 1904 setting of the active workbook. */
    public static boolean isDate1904() {
        return isDate1904(DoorsRegistry.getActive());
    }

    /**
     * Whether the book calculates with the values as displayed (precision as displayed): unit
     * (600001, 10, 2), which the workbook reads into its cell-precision flag when it opens.
     */
    public static boolean isPrecisionAsDisplayed(DoorsWorkbook book) {
        return book != null && book.getDoorsUnit(600001, 10, 2) == Boolean.TRUE;
    }

    public static boolean isDate1904(DoorsWorkbook book) {
        // A null workbook or any non-Boolean value reads as false.
        Object v = book == null ? null : book.getDoorsUnit(600001, 10, 1);
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    public static void setR1C1RefMode(boolean on) {
        // The key (0, 6, 11) is also read by isShowHiddenRows.
        DoorsRegistry.setBooleanSetting(0, 6, 11, on);
    }

    public static boolean isR1C1RefMode() {
        Object v = DoorsRegistry.getSetting(0, 6, 11);
        return v instanceof Boolean && ((Boolean) v).booleanValue();
    }

    /** The zoom and view setting new sheet views start with; null, the sheet's own, when the options give none. */
    public static ViewZoomSetting getViewSetting() {
        // Reads column 0 of row 40, the same slot as getCellStyle(0).
        Object v = DoorsRegistry.getSetting(0, 40, 0);
        return v instanceof ViewZoomSetting ? (ViewZoomSetting) v : null;
    }

    /** The unit lengths are shown in (see Units), from the options. */
    public static int getMainUnit() {
        return DoorsRegistry.getUnitType();
    }

    // ---- more names callers use for the settings above ----

    /** The author name that tracked changes and comments carry. */
    public static String getUserName() {
        return getUserDisplayName();
    }

}
