/*
 * Keeps a workbook's defined names in two lookup tables, one per worksheet and one for the whole
 * book, keyed by the normalized lower-case name, and offers static helpers that turn print-area
 * and print-title names into address text or CellAddress objects. Names are read from the book's
 * stored row slot (0, 21) when the handler is built with isLoad, and save writes them back to that
 * same slot. Adding, replacing or removing a name goes through DepUtil.recalcObject: dependents
 * are detached before the change and reattached after it, so formulas using the name are
 * recalculated. Lookups try the sheet table, then the workbook table, then any sub-resolvers and
 * last the list function. Static helpers find the handler through book.getFunction with the same
 * ID that getFunID returns.
 */
package emo.ss.model.funcs;

import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;
import app.formula.parser.CellRef;
import app.formula.parser.FormulaParser2;
import app.util.AwManager;

import emo.commonkit.ReferenceParser;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.commonobj.CellRange;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.CellAddress;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaBar2;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.recalc.DepUtil;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.list.ListFunction;
import emo.ss.model.SheetAddress;
import emo.ss.model.data.Name;
import emo.ss.model.undo.ExtendEdit;
import emo.spreadsheet.FunctionChange;
import emo.spreadsheet.FunctionHandler;
import emo.spreadsheet.SheetTransfer;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CalcServices;
import emo.ss1.data.Formula;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Per-book function handler for defined names; the static helpers take the book as a parameter and
 * reach the instance through getFunction, so they also work when no handler exists yet and then
 * fall back to empty results.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class NameFunction implements FunctionHandler {

    // Compound edit that updateSheetReferences appends sheet edits to; when it is null those edits
    // are not recorded, and getCurrentEdit exposes it to other code.
    private static ECompoundEdit currentEdit;
    // Shared edit returned by updateSheetReferences and updateAllReferences whatever they change;
    // callers get the same instance each time.
    private static ECompoundEdit emptyEdit = new ECompoundEdit();
    // Cells rewritten by updateCells during one updateAllReferences pass. updateAllReferences
    // creates or clears it before the pass, so updateCells needs it to be non-null when called on
    // its own.
    public static Vector<CellRef> changedCells;

    // Per-sheet tables mapping a normalized lower-case name to its Name; created lazily by
    // putSheetName and dropped per sheet by removeSheetNames.
    private Hashtable<Worksheet, Hashtable> sheetNames;
    // Names with no existing sheet, keyed the same way as the per-sheet tables; created lazily by
    // putWorkbookName.
    private Hashtable<String, Name> workbookNames;
    private SpreadsheetBook book;
    // Extra source of names consulted last by getName2, isNameDefined and getNameAt;
    // setListFunction sets it only while it is still null.
    private ListFunction listFunction;
    // Optional resolvers consulted after both tables in getName2, isNameDefined and getNameAt;
    // skipped while null.
    private Vector<NameResolver> subFunctions = null;

    public static ECompoundEdit getCurrentEdit() {
        return currentEdit;
    }

    public NameFunction(SpreadsheetBook book) {
        this(book, false);
    }

    // Registers this handler as the book's function listener so it receives funChanged; with
    // isLoad the tables are filled from the stored names right away.
    public NameFunction(SpreadsheetBook book, boolean isLoad) {
        this.book = book;

        book.registerFunListener(this);
        if (isLoad) {
            loadNames();
        }
    }

    // Parses formula text relative to the sheet's active cell. Returns null for a null sheet, null
    // or empty text, no active cell (row or column -1), a parse error (the exception is
    // swallowed), or a result that is not a SheetFormula.
    public static SheetFormula parseFormula(Worksheet sheet, String formula) {
        if (sheet != null && formula != null && formula.length() != 0) {

            int row = sheet.getActiveRow();
            int col = sheet.getActiveColumn();
            if (row != -1 && col != -1) {
                try {
                    Object appFormula = FormulaParser2.evaluate(formula, sheet,
                            row, col);
                    if (appFormula instanceof SheetFormula) {
                        return (SheetFormula) appFormula;
                    }
                } catch (FormulaParsingException e) {
                }
            }
        }
        return null;
    }

    // Builds the display list of names that are simple addresses and have a formula. Special names
    // are shown as quoted sheet name, the separator and the name, and are skipped when their sheet
    // no longer exists; all others show the bare name. Returns null when the book has no names or
    // none qualify, never an empty array.
    public static String[] getNameList(SpreadsheetBook book) {
        Vector<DefinedName> nameVector = book.getNamedVector();
        if (nameVector != null) {
            int cnt = nameVector.size();
            if (cnt != 0) {
                // Initial capacity is about a third above the count, e.g. 9 names give 9 * 4 / 3 +
                // 1 = 13, so the vector does not grow while filling.
                Vector vector = new Vector(cnt * 4 / 3 + 1);
                for (int i = 0; i < cnt; ++i) {
                    DefinedName entry = nameVector.elementAt(i);
                    if (entry.isSimpleAddress(book.getSheet())
                            && entry.getFormula() != null) {
                        String value;
                        if (entry.isSpecial()) {
                            Worksheet sheet = book.getSheet(entry.getSheetID());
                            if (sheet == null) {
                                continue;
                            }
                            value = FormulaText.quoteSingle(sheet.getName())
                                    .concat("!")
                                    .concat(entry.getName());
                        } else {
                            value = entry.getName();
                        }
                        vector.add(value);
                    }
                }
                cnt = vector.size();
                if (cnt == 0) {
                    return null;
                }
                String[] mNameList = new String[cnt];
                vector.toArray(mNameList);
                return mNameList;
            }
        }
        return null;
    }

    // Turns a name or a sheet-qualified name into normalized address text. The name part is looked
    // up against the active sheet; when it yields a non-empty reference that text is normalized,
    // otherwise the input address itself is. With no active sheet the result is the empty string.
    public static String resolveReference(SpreadsheetBook book, String address) {
        Worksheet currentSheet = book.getSheet();
        if (currentSheet == null) {
            return "";
        }

        String value = "";

        NameFunction funHandler = getFunction(book);
        if (funHandler != null) {
            Worksheet sheet = currentSheet;
            // Splits sheet part from name part at the first character with code 33; without it the
            // whole text is the name and the active sheet is kept.
            int _idx = address.indexOf(33);
            String name;
            if (_idx == -1) {
                name = address;
            } else {
                name = address.substring(_idx + 1);
                int off = 0;
                // A quoted sheet part drops both quotes: for 'Sheet 1' the separator sits at index
                // 9, off becomes 1 and _idx 8, so substring(1, 8) yields Sheet 1.
                if (address.charAt(0) == '\'') {
                    off = 1;
                    --_idx;
                }
                sheet = book.getSheet(address.substring(off, _idx));
            }

            // The lookup always uses the active sheet; the parsed sheet is used only below, to
            // prefix a special name's reference that has no sheet of its own.
            Name lab = funHandler.getName2(currentSheet, name);
            if (lab != null) {
                value = lab.getReferenceContants(book);
                if (lab.isSpecial() && value.indexOf('!') < 0 && sheet != null) {
                    value = (sheet.getName() + "!").concat(value);
                }
            }
        }
        if (value.length() > 0) {
            return normalizeReference(book, value);
        }
        return normalizeReference(book, address);
    }

    // Finds a stored name by sheet scope. The vector is scanned from the end; an entry with the
    // exact sheetID is returned at once, otherwise a matching entry with sheet ID -1 is used, and
    // since each later hit overwrites it the lowest-index one wins. Returns null when nothing
    // matches or the vector is null.
    public static DefinedName findName(SpreadsheetBook book, int sheetID,
            String name) {
        Vector<DefinedName> nameVector = book.getNamedVector();
        if (nameVector == null) {
            return null;
        }
        DefinedName special = null;
        int i = nameVector.size();
        while (--i >= 0) {
            DefinedName entry = nameVector.get(i);
            if (entry.isSameName(name)) {
                int id = entry.getSheetID();
                if (id == sheetID) {
                    return entry;
                }
                if (id == -1) {
                    special = entry;
                }
            }
        }
        return special;
    }

    public static NameFunction getFunction(SpreadsheetBook book) {
        if (book != null) {
            return getOrCreateFunction(book, false);
        }
        return null;
    }

    // Fetches the handler registered under ID 3, the value getFunID returns. With create true a
    // missing handler is built, and its constructor registers it with the book; with create false
    // the result may be null.
    public static NameFunction getOrCreateFunction(
            SpreadsheetBook book, boolean create) {
        NameFunction handler = (NameFunction) book.getFunction(3);
        if (handler == null) {
            if (create) {
                handler = new NameFunction(book);
            } else {
                handler = null;
            }
        }
        return handler;
    }

    // Returns a snapshot array of one sheet's names, or null when that sheet has no table; changes
    // to the array do not touch the table.
    private Name[] getSheetNames(Worksheet sheet) {
        if (sheetNames != null) {
            Hashtable table = sheetNames.get(sheet);
            if (table != null) {
                Collection col = table.values();
                return (Name[]) col.toArray(new Name[col.size()]);
            }
        }
        return null;
    }

    // Looks up an already normalized lower-case key in one sheet's table; null sheet, no tables or
    // no table for the sheet all give null.
    private Name getSheetName(Worksheet sheet, String address) {
        Name name = null;
        if (sheet != null && sheetNames != null) {
            Hashtable table = sheetNames.get(sheet);
            if (table != null) {
                name = (Name) table.get(address);
            }
        }
        return name;
    }

    // Parses the print-area text back into a CellAddress; an empty text gives null from
    // parseRange.
    public static CellAddress getPrintAreaAddress(
            SpreadsheetBook book, Worksheet sheet) {
        return parseRange(book, getPrintArea(book, sheet));
    }

    // Reads the sheet's Print_Area name and evaluates its tokens at the active cell into
    // references. Only a special name with a formula counts, and only the first reference is used,
    // rendered as absolute text without a sheet prefix. Returns the empty string when any step
    // yields nothing.
    public static String getPrintArea(SpreadsheetBook book, Worksheet sheet) {
        NameFunction funHandler = getFunction(book);
        Name name = null;
        if (funHandler != null) {
            name = funHandler.getName2(sheet,
                    "Print_Area");
        }
        String value = "";

        if (name != null && name.isSpecial() && name.getFormula() != null) {
            // Evaluation runs on a fresh Formula that shares the name's token array, so the name
            // object itself is not passed to the calculator.
            Formula formula = new Formula();
            formula.setTokenArray(name.getFormula().getTokenArray());
            CellReference[] refs = FormulaCalculator.evaluateArrayFormulaFlagged(
                    formula, sheet, sheet.getActiveRow(),
                    sheet.getActiveColumn(), true);

            if (refs != null && refs.length >= 1) {
                String vv = toAddressText(sheet, refs[0]);
                if (vv != null) {
                    value = vv;
                }
            }
        }
        return value;
    }

    public static CellAddress getPrintTitleRowsAddress(SpreadsheetBook book, Worksheet sheet) {
        String address = getPrintTitleRows(book, sheet);

        return parseRange(book, address);
    }

    // Reads Print_Titles and returns the text of the reference whose row span (endRow - startRow)
    // is exactly 65535. The second reference is checked before the first; if neither matches, or
    // the name is missing or not special, the result is the empty string.
    public static String getPrintTitleRows(SpreadsheetBook book, Worksheet sheet) {
        NameFunction funHandler = getFunction(book);
        Name name = null;
        if (funHandler != null) {
            name = funHandler.getName2(sheet, "Print_Titles");
        }
        String value = "";
        if (name != null && name.isSpecial() && name.getFormula() != null) {
            Formula formula = new Formula();
            formula.setTokenArray(name.getFormula().getTokenArray());

            CellReference[] refs = FormulaCalculator.evaluateArrayFormulaFlagged(formula, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), true);

            int count = refs != null ? refs.length : 0;

            String vv = null;
            CellReference ref;

            if (count >= 2 && refs[1] != null && refs[1].endRow - refs[1].startRow == 65535) {
                ref = refs[1];
                vv = toAddressText(sheet, ref);
            } else if (count >= 1 && refs[0] != null && refs[0].endRow - refs[0].startRow == 65535) {
                ref = refs[0];
                vv = toAddressText(sheet, ref);
            }
            if (vv != null) {
                value = vv;
            }
        }
        return value;
    }

    public static CellAddress getPrintTitleColumnsAddress(
            SpreadsheetBook book, Worksheet sheet) {
        String address = getPrintTitleColumns(book, sheet);

        return parseRange(book, address);
    }

    // Like getPrintTitleRows but selects the reference whose column span (endCol - startCol) is
    // exactly 16383, checking the first reference before the second. Evaluation here uses row 0,
    // column 0 rather than the active cell.
    public static String getPrintTitleColumns(
            SpreadsheetBook book, Worksheet sheet) {
        NameFunction funHandler = getFunction(book);
        Name name = null;
        if (funHandler != null) {
            name = funHandler.getName2(sheet,
                    "Print_Titles");
        }
        String value = "";

        if (name != null && name.isSpecial() && name.getFormula() != null) {
            Formula formula = new Formula();
            formula.setTokenArray(name.getFormula().getTokenArray());

            CellReference[] refs = FormulaCalculator.evaluateArrayFormulaFlagged(
                    formula, sheet, 0, 0, true);

            int count = refs != null ? refs.length : 0;

            String vv = null;
            if (count >= 1 && refs[0] != null && refs[0].endCol - refs[0].startCol == 16383) {
                CellReference ref = refs[0];
                vv = toAddressText(sheet, ref);
            } else if (count >= 2 && refs[1] != null && refs[1].endCol - refs[1].startCol == 16383) {
                CellReference ref = refs[1];
                vv = toAddressText(sheet, ref);
            }

            if (vv != null) {
                value = vv;
            }
        }

        return value;
    }

    // Forces all four absolute flags on the passed reference, changing it in place, then formats
    // it relative to the active cell and keeps only the text after the last '!', so the result
    // never carries a sheet or book prefix. Null in gives null out.
    private static String toAddressText(Worksheet sheet, CellReference ref) {
        if (ref == null) {
            return null;
        }
        ref.startRowAbs = true;
        ref.startColAbs = true;
        ref.endRowAbs = true;
        ref.endColAbs = true;

        String v1 = FormulaText.addressToText(ref, sheet, sheet.getActiveRow(), sheet.getActiveColumn());

        int _idx = v1.lastIndexOf('!');
        if (_idx >= 0) {
            v1 = v1.substring(_idx + 1);
        }
        return v1;
    }

    // Direct lookup of an already normalized key in the workbook table; null when the table does
    // not exist or has no entry.
    private Name getWorkbookName(String address) {
        if (workbookNames != null) {
            Name pr = workbookNames.get(address);
            if (pr != null) {
                return pr;
            }
        }
        return null;
    }

    // Snapshot array of the workbook-level names, or null when that table was never created.
    private Name[] getWorkbookNames() {
        if (workbookNames != null) {
            Collection<Name> loc = workbookNames.values();
            return loc.toArray(new Name[loc.size()]);
        }
        return null;
    }

    // Parses range text, after resolving it as a name through resolveReference, into a CellAddress
    // for the active sheet. Returns null for a null book, empty text, no active sheet, unparsable
    // text, resolve type 107 or 15, or rejected sheet IDs.
    public static CellAddress parseRange(SpreadsheetBook book, String text) {
        if (book == null) {
            return null;
        }

        if (text == null || text.length() == 0) {
            return null;
        }

        Worksheet sheet = book.getSheet();
        if (sheet == null) {
            return null;
        }

        String tmp = resolveReference(book, text);
        // resolveReference returns an empty string when nothing could be normalized; the raw text
        // is then parsed as is.
        if ("".equals(tmp)) {
            tmp = text;
        }
        CellReference ref = ReferenceParser.parseReference(tmp, sheet, sheet.getActiveRow(), sheet.getActiveColumn());

        if (ref != null) {
            if (ref.resolveType() != 107 && ref.resolveType() != 15) {
                int sheetID = ref.getSheetIndex();
                // Sheet index -1 means the reference has no sheet of its own and the active
                // sheet's ID is used; 0 and values below -1 are rejected.
                if (sheetID < -1 || sheetID == 0) {
                    return null;
                }
                int startSheetID = sheetID == -1 ? sheet.getID() : sheetID;

                // The end sheet comes from getSheetIdOfBook; -1 makes it equal to the start sheet,
                // giving a single-sheet address.
                sheetID = ref.getSheetIdOfBook();
                if (sheetID < -1) {
                    return null;
                }
                // Flag bit 1 marks an absolute row, bit 2 an absolute column.
                CellAddress address = new CellAddress(startSheetID, sheetID == -1 ? startSheetID : sheetID,
                        ref.startRow, ref.startCol, ref.endRow, ref.endCol,
                        (ref.startRowAbs ? 1 : 0) | (ref.startColAbs ? 2 : 0),
                        (ref.endRowAbs ? 1 : 0) | (ref.endColAbs ? 2 : 0));
                address.setBookName(ref.fileName);
                address.setBookPath(ref.path);
                return address;
            }
        }
        return null;
    }

    // Finds the array index of the sheet with the given ID, scanning from the end and skipping
    // null slots; -1 when absent or the array is null.
    private int indexOfSheet(Worksheet[] models, int sheetID) {
        if (models != null) {
            int index = models.length;
            while (--index >= 0) {
                if (models[index] != null && models[index].getID() == sheetID) {
                    return index;
                }
            }
        }
        return -1;
    }

    // Rebuilds the tables from the book's stored slot (0, 21), the slot save writes. Entries that
    // are not Name objects are skipped, and a special name whose sheet no longer exists is
    // dropped. Any other name goes to the table of its existing sheet, or to the workbook table
    // when its sheet ID matches no sheet.
    private void loadNames() {
        Object[] names = book.getDoorsRowObject(0, 21);
        if (names != null) {
            int index = names.length;
            while (--index >= 0) {
                if (!(names[index] instanceof Name)) {
                    continue;
                }
                Name name = (Name) names[index];

                Worksheet sheet = book.getSheet(name.getSheetID());
                if (!(name.isSpecial() && sheet == null)) {
                    if (sheet != null) {
                        putSheetName(sheet, name);
                    } else {
                        putWorkbookName(name);
                    }
                }
            }
        }
    }

    // Case-insensitive test: true for exactly print_area or print_titles as compared by
    // equalsSheetName, or when _print_area or _print_titles appears after the first character,
    // e.g. Sheet1_Print_Titles matches at index 6.
    public static boolean isPrintName(String name) {
        name = name.toLowerCase();

        boolean rs = SheetUtils.equalsSheetName("print_area", name) || SheetUtils.equalsSheetName("print_titles", name)
                || name.indexOf("_".concat("print_area")) > 0 || name.indexOf("_".concat("print_titles")) > 0;

        return rs;
    }

    // True only when the text is a legal name and parses to resolve type 107 or 15; any exception
    // during parsing counts as false.
    private static boolean isCellReference(String name, Worksheet sheet, boolean areaRef) {
        try {
            if (!SheetUtils.isLegalName(name)) {
                return false;
            }

            CellReference ref = ReferenceParser.parseNameReference(name, sheet, areaRef);
            if (ref == null) {
                return false;
            }

            return ref.resolveType() == 107 || ref.resolveType() == 15;
        } catch (Exception exp) {
        }
        return false;
    }

    // Rewrites a reference as absolute address text built from its parsed bounds, keeping any
    // prefix up to and including the last character with code 33. A leading '=' is dropped first.
    // Bounds with columns 0..2 and rows 4..9 become start column 0, start row 4, width 3, height
    // 6. Unparsable text gives the empty string.
    private static String normalizeReference(SpreadsheetBook book, String formula) {
        boolean usePeriod = UndoHelper.isDataTableRcMode();
        if (formula.startsWith("=")) {
            formula = formula.substring(1);
        }

        int _idx = formula.lastIndexOf(33);
        String ref = _idx != -1 ? formula.substring(0, _idx + 1) : "";

        Worksheet sheet = book.getSheet();

        CellRange bounds = ReferenceParser.parseBounds(formula, sheet);
        if (bounds != null) {

            int st = bounds.firstCol;
            int ed = bounds.lastCol;

            int str = bounds.firstRow;
            int edr = bounds.lastRow;

            return ref.concat(SheetUtils.toAddressString(0, 0, st, str, ed - st + 1,
                    edr - str + 1, true, usePeriod));
        }
        return "";
    }

    // Only names accepted by isPrintName trigger a page refresh, and always on the book's active
    // sheet rather than the name's own sheet.
    public static void refreshPrintName(String printName,
            SpreadsheetBook book, boolean force, boolean refreshBar) {
        if (isPrintName(printName)) {
            refreshPage(book.getSheet(), force, refreshBar);
        }
    }

    // The book parameter is not used; the refresh goes to the application's single formula bar, if
    // one exists.
    private static void refreshFormulaBar(SpreadsheetBook book) {
        FormulaBar2 formulaBar = MainApp.getInstance().getMainControl().formulaBar;
        if (formulaBar != null) {
            formulaBar.refreshBarStatus(2);
        }
    }

    // Public entry for adding a workbook-level name: creates the handler when missing, adds
    // without a sheet, page data or an existing entry to replace, and recalculates pages.
    public static boolean addName(
            SpreadsheetBook book, String name, String formulaText) {
        NameFunction handler = getOrCreateFunction(book, true);
        return handler.addNameQuiet(book, name, null, formulaText, "", null,
                false, true);
    }

    // Returns the same token array, not a copy, when the formula uses the name index; null
    // otherwise. tokensForRow and tokensForColumn make the identical check.
    private static CToken[] tokensForCell(CToken[] tokens, int i_Index) {

        if (!FormulaUtil.usesNameIndex(tokens, i_Index)) {
            return null;
        }
        return tokens;
    }

    private boolean addNameQuiet(SpreadsheetBook book, String name,
            String sheetName, String formulaText, String ps, Object[] os,
            boolean special, boolean recalc) {
        return addNameChecked(book, name, sheetName, formulaText, ps, os,
                special, false, 0, recalc);
    }

    // Validates and stores one name, replacing or renaming around an existing entry. rawName may
    // carry a sheet part, which must match the active sheet and rawSheet unless confirmDelete is
    // set. With confirmDelete a clash makes the method retry under a numbered suffix; otherwise
    // the existing entry is updated, swapped or shadowed. os, when given, identifies the entry to
    // replace: os[0] is its name and os[3] its sheet name. Returns false after showing an error
    // key.
    private boolean addNameChecked(SpreadsheetBook book, String rawName,
            String rawSheet, String address, String ps, Object[] os,
            boolean withPages, boolean confirmDelete, int dupIndex, boolean doRecalc) {
        String name = rawName;
        String sheetName = rawSheet;
        SheetAddress sheetAddress;
        try {
            sheetAddress = new SheetAddress(rawName);
        } catch (Exception exp) {
            return reportError();
        }

        // Print names get extra address checks and always force a page refresh at the end through
        // withPages.
        if (isPrintName(rawName)) {
            // Names containing AREA are print areas, which must be a single range, so any list
            // separator in the address is an error.
            int _idx = rawName.toUpperCase().lastIndexOf("AREA");
            String errCode;
            if (_idx != -1) {
                if (address.lastIndexOf(TextUtil.getListSeparator()) != -1) {
                    errCode = "w10250";
                    AwManager.showErrorKey(errCode);
                    return false;
                }
            } else {
                // print titles accept at most one separator (rows and columns)
                int commas = 0;
                char[] cs = address.toCharArray();
                for (int i = 0; i < cs.length; ++i) {
                    // The full-width comma counts as a separator too, so "$1:$2,$A:$B" passes
                    // while a text with two separators is rejected on the second one.
                    if (TextUtil.getListSeparator().equals(String.valueOf(cs[i])) || cs[i] == '，') {
                        if (commas != 0) {
                            errCode = "w10254";
                            AwManager.showErrorKey(errCode);
                            return false;
                        }
                        commas = 1;
                    }
                }
            }
            withPages = true;
        }

        sheetName = sheetAddress.getSheetName();

        name = sheetAddress.getAddress();

        Name old;
        Name newObj = new Name();
        if (sheetName != null) {
            if (!confirmDelete && !SheetUtils.equalsSheetName(book.getSheet().getName(), sheetName)) {
                return reportError();
            }
        } else {
            if (isPrintName(rawName)) {
                withPages = true;
            }
        }
        // A sheet named in rawName wins; otherwise rawSheet supplies the scope. When both are
        // present they must match unless confirmDelete is set.
        if (rawSheet != null) {
            if (sheetName == null) {
                sheetName = rawSheet;
            } else {
                if (!confirmDelete && !SheetUtils.equalsSheetName(rawSheet, sheetName)) {
                    return reportError();
                }
            }
        }
        if (ReferenceParser.parseSheetReference(rawName, book.getSheet()) == null) {
            return reportError();
        }
        book.getSheet().getID();

        if (sheetName != null) {
            newObj.setSheetID(book.getSheetID(sheetName));
            newObj.setName(sheetName, name);

        } else {
            newObj.setName(book.getSheet().getName(), name);
        }
        // The new Name is fully built before any lookup so both the replace and the insert
        // branches below can use it.
        newObj.setReferenceContants(book, address);
        newObj.setPS(ps);
        // Without os the clash is looked up under the new name and scope; with os it is looked up
        // under the old name in os, so a rename finds the entry being renamed.
        if (os == null) {
            if (sheetName != null) {
                old = getName2(book.getSheet(sheetName), name);
            } else {
                old = getWorkbookName(name);
            }
        } else {
            if (sheetName != null) {
                old = getName2(book.getSheet(os[3].toString()), os[0].toString());
            } else {
                name = os[0].toString();

                old = getWorkbookName(name);
            }
        }
        Name replaced = null;
        boolean replaceOld = false;

        if (old != null) {
            // Renaming on clash: the first retry turns Sales into Sales_1; if that also exists,
            // the last two characters are cut and the index bumped, giving Sales_2. The retries
            // pass no sheet, no page data and no recalc.
            if (confirmDelete) {
                // append "_N" until the name is free
                String nextName = (dupIndex > 0 ? rawName.substring(0, rawName.length() - 2) : rawName) + "_";
                dupIndex = dupIndex + 1;
                return addNameChecked(book, nextName.concat(String.valueOf(dupIndex)), null, address, "", null,
                        false, true, dupIndex, false);
            }

            // A special existing entry is always replaced; a non-special one is replaced only when
            // the new name is also not special, otherwise the new name is stored alongside it.
            if (old.isSpecial()) {
                replaced = old;
            } else if (!newObj.isSpecial()) {
                replaced = old;
                replaceOld = true;
            }
        }
        // The existing entry is modified in place or swapped when os is given, or when it is being
        // replaced and either replaceOld is set or the new address is empty; every other case
        // inserts newObj.
        if (os != null || replaced != null && (replaceOld || address == null || address.length() == 0)) {
            // Dependents of the old entry are detached first, so after the change only the
            // reattach call below links formulas to the new reference.
            DepUtil.recalcObject(book, replaced, false, false);
            if (os == null) {
                replaced.setSheetID(newObj.getSheetID());
                replaced.setReferenceContants(book, address);
                replaced.setPS(ps);
                DepUtil.recalcObject(book, replaced, true, false);

            } else {
                removeName(replaced);
                putName(newObj);
                DepUtil.recalcObject(book, newObj, true, false);
                // The book's rename hook updates uses of the old name to the new one after the
                // swap.
                if (replaced != null) {
                    ((WorkBook) book).replaceRangeName(replaced.getName(), newObj.getName());
                }
            }
        } else {
            putName(newObj);

            DepUtil.recalcObject(book, newObj, true, false);
        }
        refreshSheet(book, withPages, doRecalc);
        return true;
    }

    // Adds a name to its sheet's table under the normalized lower-case key, creating the outer map
    // or the sheet's table on first use; an existing entry with the same key is overwritten.
    private void putSheetName(Worksheet sheet, Name name) {
        Hashtable table;
        if (sheetNames == null) {

            table = new Hashtable();
            table.put(TextUtil.normalize(name.getName()).toLowerCase(), name);
            sheetNames = new Hashtable();
            sheetNames.put(sheet, table);
        } else {
            table = sheetNames.get(sheet);
            if (table == null) {
                table = new Hashtable();
                sheetNames.put(sheet, table);
            }
            table.put(TextUtil.normalize(name.getName()).toLowerCase(), name);
        }
    }

    // Same keying as putSheetName, so both tables can be searched with one normalized key.
    private void putWorkbookName(Name name) {
        if (workbookNames == null) {
            workbookNames = new Hashtable();
        }
        workbookNames.put(TextUtil.normalize(name.getName()).toLowerCase(), name);
    }

    // Sets or clears the sheet's Print_Area. The text is reduced by printAreaText to its first
    // usable range; when nothing usable remains, an existing special, simple-address Print_Area is
    // removed instead. Setting stores the name as 'sheet'!Print_Area through setName without a
    // prompt. A null ref does nothing.
    public static void setPrintArea(SpreadsheetBook book, Worksheet sheet,
            String ref, boolean doRecalc) {
        if (ref == null) {
            return;
        }

        String address = printAreaText(book, ref, 0);
        boolean removable = address == null || address.length() == 0;

        String name = "'".concat(sheet.getName()).concat("'!")
                .concat("Print_Area");
        if (removable) {
            // Clearing needs no handler to be created; if none exists there is nothing to remove
            // and no refresh is done.
            NameFunction funHandler = getFunction(book);
            if (funHandler != null) {
                Name vName = funHandler.getName2(sheet,
                        "Print_Area");
                if (vName != null && vName.isSpecial() && vName.isSimpleAddress(sheet)) {
                    funHandler.removeName(vName);
                }
                refreshFormulaBar(book);
                refreshPage(book.getSheet(), false, doRecalc);
            }
        } else if (address != null) {
            if (address.charAt(0) != '=') {
                address = "=" + address;
            }

            NameFunction handler = getOrCreateFunction(book, true);
            handler.setName(sheet, name, address, false);
            refreshFormulaBar(book);
            refreshPage(sheet, true, doRecalc);
        }
    }

    private static CToken[] tokensForRow(CToken[] tokens, int i_Index) {

        if (!FormulaUtil.usesNameIndex(tokens, i_Index)) {
            return null;
        }
        return tokens;
    }

    // Sets or clears Print_Titles from exactly two texts, rows first and columns second; any other
    // array length is ignored. The array is overwritten in place with the normalized texts. A
    // non-empty part is prefixed with the quoted sheet name, and two parts are joined by the list
    // separator. When both parts are empty, an existing special, simple-address Print_Titles is
    // removed.
    public static void setPrintTitles(SpreadsheetBook book, Worksheet sheet,
            String[] addresses) {
        int alen = 2;
        if (addresses == null || addresses.length != alen) {
            return;
        }

        addresses[0] = rowRangeText(book, addresses[0]);
        addresses[1] = columnRangeText(book, addresses[1]);

        String pre = "'".concat(sheet.getName()).concat("'!");

        String name = pre.concat("Print_Titles");

        String formulaText = "=".concat(pre);
        boolean hasName = false;
        if (addresses[0] != null && addresses[0].length() > 0) {
            formulaText = formulaText.concat(addresses[0]);
            hasName = true;
        }
        if (addresses[1] != null && addresses[1].length() > 0) {
            if (hasName) {
                formulaText = formulaText.concat(String.valueOf(TextUtil.getListSeparator())).concat(pre);
            }
            formulaText = formulaText.concat(addresses[1]);
            hasName = true;
        }
        if (hasName) {
            NameFunction handler = getOrCreateFunction(book, true);
            handler.setName(sheet, name, formulaText, false);
        } else {
            NameFunction funHandler = getFunction(book);
            if (funHandler == null) {
                return;
            }
            Name vName = funHandler.getName2(sheet,
                    "Print_Titles");
            if (vName != null && vName.isSpecial() && vName.isSimpleAddress(sheet)) {
                funHandler.removeName(vName);
            }
        }
        refreshFormulaBar(book);
    }

    // Rewrites the sheet's formulas that use the name; only when some cell changed and currentEdit
    // is set is a sheet edit with style + 32 recorded. The shared empty edit is returned either
    // way.
    private static UndoEdit2 updateSheetReferences(Worksheet sheet,
            String name, DefinedName value, int style) {
        if (updateCells(sheet, name, style)) {
            if (currentEdit != null) {
                currentEdit.addEdit(new ExtendEdit.SheetEdit(sheet,
                        style + 32, name, value));
            }
        }
        return emptyEdit;
    }

    // Shows the fixed error key and returns false so callers can write return reportError().
    private static boolean reportError() {
        AwManager.showErrorKey("w10118");
        return false;
    }

    // Runs updateCells over every sheet with a non-zero ID in every registered book, collecting
    // changed cells in changedCells. The collected cells are then recalculated in one call made
    // with vBook, the last document info visited. Returns null when no books are registered,
    // otherwise the shared empty edit.
    public static UndoEdit2 updateAllReferences(
            String name, DefinedName value, int style) {
        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
        if (books == null) {
            return null;
        }
        int count = books.size();
        if (count == 0) {
            return null;
        }
        if (changedCells == null) {
            changedCells = new Vector();
        } else {
            changedCells.clear();
        }
        DoorsWorkbook book = null;

        Vector<Worksheet> sheets = null;
        Worksheet mSheet = null;
        int sheetCount = 0;
        SpreadsheetBook vBook = null;
        for (int i = 0; i < count; ++i) {
            book = books.get(i);
            if (book != null) {
                vBook = book.getDocumentInfo();
                if (vBook != null) {
                    sheets = vBook.getSheetVector();
                    if (sheets != null) {
                        sheetCount = sheets.size();
                        if (sheetCount > 0) {
                            for (int j = 0; j < sheetCount; ++j) {
                                mSheet = sheets.get(j);
                                if (mSheet != null && mSheet.getID() != 0) {
                                    updateSheetReferences(
                                            mSheet, name, value, style);
                                }
                            }
                        }
                    }
                }
            }
        }
        sheetCount = changedCells.size();
        if (sheetCount > 0) {
            CellRef[] refs = new CellRef[sheetCount];
            for (int j = 0; j < sheetCount; ++j) {
                refs[j] = changedCells.elementAt(j);
            }
            Recalculator.recalcNewRangesStatic(vBook, refs);
        }
        SheetTransfer.resetChartModel();
        UndoHelper.resetState();
        return emptyEdit;
    }

    // Reduces print-area text to one absolute range text. With a list separator after the first
    // character, the part before it is tried first and the rest only if that gives nothing, so
    // with ',' as separator "A1:B2,C3" keeps A1:B2. Mode 1 accepts only ranges 16383 columns wide,
    // mode 2 only ranges 65535 rows tall, and mode 0 any range.
    private static String printAreaText(
            SpreadsheetBook book, String area, int mode) {
        int _idx = area.indexOf(TextUtil.getListSeparator());
        if (_idx > 0) {
            String tag = printAreaText(book, area.substring(0, _idx), mode);
            if (tag != null && tag.length() != 0) {
                return tag;
            }
            return printAreaText(book, area.substring(_idx + 1), mode);
        }

        BasicRange range = parseRange(book, area);
        if (range == null) {
            return "";
        }
        int st = range.getStartRow();
        int ed = range.getEndRow();

        int stc = range.getStartColumn();
        int edc = range.getEndColumn();

        // A missing end row or column (negative) collapses the range to its start, making a single
        // row or column.
        if (ed < 0) {
            ed = st;
        }
        if (edc < 0) {
            edc = stc;
        }

        if (st < 0 || stc < 0) {
            return "";
        }
        String text = "";
        switch (mode) {
            case 1:
                if (edc - stc != 16383) {
                    return "";
                }
                break;
            case 2:
                if (ed - st != 65535) {
                    return "";
                }
                break;
        }

        text = SheetUtils.toAddressString(0, 0, stc, st, edc - stc + 1,
                ed - st + 1, true, UndoHelper.isDataTableRcMode());
        return text;
    }

    // Returns a new Formula wrapping the tokens when they use the name index, or null when they do
    // not or when the formula type is 3. The mode picks the cell, row or column token check.
    private static Formula adjustFormula(Formula formula, int nameIndex,
            int mode) {
        if (formula.getFormulaType() == 3) {
            return null;
        }
        CToken[] tokens = formula.getTokenArray();
        CToken[] nToks = null;
        switch (mode) {
            case 0:
                nToks = tokensForCell(tokens, nameIndex);
                break;
            case 1:
                nToks = tokensForRow(tokens, nameIndex);
                break;
            case 2:
                nToks = tokensForColumn(tokens, nameIndex);
                break;
        }
        if (nToks != null) {
            Formula form = new Formula();
            form.setTokenArray(nToks);
            return form;
        }
        return null;
    }

    // Returns the name unchanged when it parses as a cell reference of resolve type 107 or 15 on
    // the given sheet, or on the active sheet when that is null; otherwise returns null.
    public static String validateName(SpreadsheetBook book, Worksheet sheet,
            String name, boolean allowRanges) {
        sheet = sheet == null ? book.getSheet() : sheet;
        if (!isCellReference(name, sheet, allowRanges)) {
            getFunction(book);
            return null;
        }
        return name;
    }

    // Deletes names that are not simple addresses and whose reference text no longer parses to a
    // Formula at the active cell, then shows one message listing the removed names. The vector is
    // walked backwards while removeName works on the handler's tables.
    private void removeInvalidNames() {
        Vector<DefinedName> nameVector = book.getNamedVector();
        Vector vector = new Vector();
        Worksheet sheet = book.getSheet();
        if (nameVector != null && nameVector.size() != 0) {
            for (int i = nameVector.size() - 1; i >= 0; --i) {
                DefinedName entry = nameVector.elementAt(i);
                if (entry.getFormula() != null && entry.getFormula() != null
                        && !entry.isSimpleAddress(sheet)) {
                    String value = entry.getReferenceContants(book);
                    Object o = FormulaParser2.parseValue(value, sheet,
                            sheet.getActiveRow(), sheet.getActiveColumn());

                    if (!(o instanceof Formula)) {
                        vector.addElement(entry.getRangeName());
                        removeName(entry);
                    }
                }
            }
        }
        int count = vector.size();
        if (count > 0) {
            StringBuilder buffer = new StringBuilder();
            buffer.append("已删除不可读取的名称项:\n").append(vector.toString());
            AwManager.showErrorKey(buffer.toString());
        }
    }

    // Same check as tokensForCell; the column mode of adjustFormula calls it.
    private static CToken[] tokensForColumn(CToken[] tokens, int i_Index) {

        if (!FormulaUtil.usesNameIndex(tokens, i_Index)) {
            return null;
        }
        return tokens;
    }

    // Drops a sheet's whole name table and then clears the flags on all remaining names.
    private void removeSheetNames(Worksheet sheet) {
        if (sheetNames != null) {
            sheetNames.remove(sheet);
        }
        resetNameFlags();
    }

    // Turns text into a column range spanning all 65536 rows from row 0; e.g. columns 2..4 give
    // start column 2, width 3. Unparsable text or a negative start gives the empty string.
    private static String columnRangeText(SpreadsheetBook book, String text) {
        BasicRange range = parseRange(book, text);
        if (range == null) {
            return "";
        }
        int stc = range.getStartColumn();
        int edc = range.getEndColumn();
        if (edc < 0) {
            edc = stc;
        }
        if (stc < 0 || edc < 0) {
            return "";
        }

        return SheetUtils.toAddressString(0, 0, stc, 0, edc - stc + 1, 65536,
                true, UndoHelper.isDataTableRcMode());

    }

    // Turns text into a row range spanning all 16384 columns from column 0; e.g. rows 0..1 give
    // height 2.
    private static String rowRangeText(SpreadsheetBook book, String text) {
        BasicRange range = parseRange(book, text);
        if (range == null) {
            return "";
        }
        int st = range.getStartRow();
        int ed = range.getEndRow();
        if (ed < 0) {
            ed = st;
        }
        if (st < 0 || ed < 0) {
            return "";
        }

        return SheetUtils.toAddressString(0, 0, 0, st, 16384, ed - st + 1,
                true, UndoHelper.isDataTableRcMode());

    }

    // Refreshes the active sheet's pages only when force is set; addNameChecked sets it for print
    // names.
    private static void refreshSheet(SpreadsheetBook book, boolean force,
            boolean reCalc) {
        if (force) {
            refreshPage(book.getSheet(), true, reCalc);
        }
    }

    // Sets page-border dragging to toggle. With reCalc, page-break preview gets its own event,
    // while normal view sets the page-break flag to toggle; a second event is fired in both cases.
    private static void refreshPage(Worksheet sheet, boolean toggle,
            boolean reCalc) {
        sheet.setPageBorderDrag(toggle);
        if (reCalc) {
            if (sheet.isPageBreakPreview()) {
                sheet.fireEvents(1073741824L);
            } else {
                sheet.setPageBreak(toggle);
            }
            sheet.fireEvents(16777216L);
        }
    }

    // Scans the data area row by row, below getMaxDataRow and getMaxDataColumn, for formulas that
    // use the name. Each such formula is recalculated, stored back as a new Formula object and
    // recorded in changedCells. Returns true when at least one cell changed.
    public static boolean updateCells(Worksheet sheet, String name, int style) {
        int crow = sheet.getMaxDataRow();
        int ccol = sheet.getMaxDataColumn();
        SpreadsheetBook book = sheet.getBook();
        String fileName = book.getBookName();
        int nameId = book.getRangeNameIndex(name);
        int sheetID = sheet.getID();
        Object obj = null;
        boolean outdated = false;
        FormulaCalculator calculator = CalcServices.getCalcEngine();
        for (int r = 0; r < crow; ++r) {
            for (int c = 0; c < ccol; ++c) {
                obj = sheet.getCellValue(r, c);
                if (!(obj instanceof Formula)) {
                    continue;
                }
                Formula mFormula = adjustFormula((Formula) obj, nameId, style);
                if (mFormula == null) {
                    // shared formulas are expanded to their own tokens first
                    if (((Formula) obj).getFormulaType() != 1) {
                        continue;
                    }
                    mFormula = new Formula();
                    mFormula.setTokenArray(FormulaUtil.getSharedFormulaTokens(
                            ((Formula) obj).getIndex(), r, c, sheet));

                    calculator.recalcCell(mFormula, sheet, r, c);
                    mFormula = adjustFormula(
                            mFormula, nameId, style);
                    if (mFormula == null) {
                        continue;
                    }
                }
                calculator.recalcCell(mFormula, sheet, r, c);
                sheet.setCellValue(r, c, mFormula);
                changedCells.addElement(new CellRef(
                        fileName, sheetID, r, c));
                outdated = true;
            }
        }
        return outdated;
    }

    // Finds a name covering the given area, trying the sheet's table before the workbook table.
    // Within a table Hashtable order decides which match is returned first.
    private Name findNameAt(
            Worksheet sheet, int ofs, int oft, int dofs, int doft) {
        Name vName;
        if (sheetNames != null) {
            vName = findNameIn(sheetNames.get(sheet), sheet,
                    ofs, oft, dofs, doft);
            if (vName != null) {
                return vName;
            }
        }

        vName = findNameIn(workbookNames, sheet, ofs, oft,
                dofs, doft);
        return vName;
    }

    private Name findNameIn(Hashtable<String, Name> table,
            Worksheet sheet, int ofs, int oft, int dofs, int doft) {
        if (table != null) {
            for (Name name : table.values()) {
                if (name.isSameAddress(sheet, ofs, oft, dofs, doft)) {
                    return name;
                }
            }
        }
        return null;
    }

    // Collects every name from all sheet tables followed by the workbook table into a new vector;
    // it is empty, never null, when no tables exist.
    public Vector<DefinedName> getAllNames() {
        Vector<DefinedName> names = new Vector<DefinedName>();
        if (sheetNames != null) {
            for (Hashtable table : sheetNames.values()) {
                if (table != null) {
                    for (DefinedName value : (Collection<DefinedName>) table.values()) {
                        names.add(value);
                    }
                }
            }
        }

        if (workbookNames != null) {
            for (DefinedName name : workbookNames.values()) {
                names.add(name);
            }
        }

        return names;
    }

    // With a null sheet the test is hasWorkbookName, so a name in any sheet table also counts.
    // With a sheet, the normalized name counts when some table holds it with that sheet's ID. The
    // list function and sub-resolvers are asked last; when sheet is null they receive the text
    // unnormalized.
    public boolean isNameDefined(Worksheet sheet, String name_str) {
        if (sheet == null) {
            if (hasWorkbookName(name_str)) {
                return true;
            }
        } else {

            name_str = TextUtil.normalize(name_str).toLowerCase();

            if (sheetNames != null) {
                for (Hashtable table : sheetNames.values()) {
                    if (table.get(name_str) != null && ((Name) table.get(name_str)).getSheetID() == sheet.getID()) {
                        return true;
                    }
                }
            }
        }

        if (listFunction != null && listFunction.hasName(sheet, name_str)) {
            return true;
        }

        int cnt = subFunctions != null ? subFunctions.size() : 0;

        for (int i = 0; i < cnt; ++i) {
            NameResolver resolver = subFunctions.get(i);
            if (resolver.hasName(sheet, name_str)) {
                return true;
            }
        }
        return false;
    }

    // True when the normalized name is in any sheet table or in the workbook table, so
    // sheet-scoped names count too.
    public boolean hasWorkbookName(String name_str) {
        String str = TextUtil.normalize(name_str).toLowerCase();

        if (sheetNames != null) {
            for (Hashtable table : sheetNames.values()) {
                if (table.get(str) != null) {
                    return true;
                }
            }
        }

        if (workbookNames != null) {

            if (workbookNames.get(str) != null) {
                return true;
            }
        }

        return false;
    }

    // Routes the name to its sheet's table when its sheet ID matches an existing sheet, else to
    // the workbook table, and marks the book as needing a save.
    public void putName(Name name) {
        int sheetID = name.getSheetID();
        Worksheet sheet = book.getSheet(sheetID);
        if (sheet != null) {
            putSheetName(sheet, name);
        } else {
            putWorkbookName(name);
        }
        book.mustSave();
    }

    // Stores or updates a name from text such as 'Data'!Print_Area. The sheet part is split off,
    // and the name keeps sheet ID -1 unless the book reports an ID above 0. The formula is parsed
    // at the active sheet's active cell, and a parse failure returns false. For an existing name,
    // notify shows a dialog: choice 0 overwrites, choice 2 returns false, and any other choice
    // keeps the old name yet returns true.
    public boolean setName(Worksheet sheet, String name,
            String formulaText, boolean notify) {

        String tableName = name;

        SheetAddress sheetAddress;
        int sheetID;
        try {
            sheetAddress = new SheetAddress(name);
            sheetID = -1;
            if (sheetAddress.getSheetName() != null) {
                tableName = sheetAddress.getAddress();

                String sheetName = sheetAddress.getSheetName();
                int id = book.getSheetID(sheetName);
                if (id > 0) {
                    sheetID = id;
                }
            }
        } catch (Exception exp) {
            return reportError();
        }
        SheetFormula formula = parseFormula(book.getSheet(),
                formulaText);
        if (formula == null) {
            return false;
        }
        // The existing entry is looked up with the caller's sheet, not the sheet parsed from the
        // name.
        Name oldName = getName2(sheet, tableName);
        if (oldName == null) {
            putName(new Name(tableName, sheetID, formula));
            return true;
        } else {
            int opt = 0;
            if (notify) {
                String value = "";
                opt = AwManager.showTitledDialog("c60042", tableName, value);
            }
            if (opt == 0) {

                oldName.setName(tableName);
                oldName.setFormula(formula);
                return true;
            }
            if (opt == 2) {
                return false;
            }
            return true;
        }
    }

    // Drops the name tables of each given sheet; resetNameFlags runs once per sheet. A null array
    // is ignored.
    public void removeSheets(Worksheet[] models) {
        if (models == null) {
            return;
        }
        int index = models.length;
        while (--index >= 0) {
            removeSheetNames(models[index]);
        }
    }

    @Override
    public Object canOperate(
            FunctionChange change, boolean config, int index) {
        return null;
    }

    @Override
    public void checkViewStatus(Worksheet sheet, BasicRange[] ranges,
            int layout, int response) {

    }

    // Clears and drops both tables and the book reference; afterwards resetNameFlags returns at
    // once, while other methods that use the book are no longer usable.
    @Override
    public void dispose() {
        if (sheetNames != null) {
            sheetNames.clear();
            sheetNames = null;
        }
        if (workbookNames != null) {
            workbookNames.clear();
            workbookNames = null;
        }
        book = null;
    }

    // Clears the flag on every name the tables hold; does nothing after dispose.
    public void resetNameFlags() {
        if (book == null) {
            return;
        }
        Vector<DefinedName> vector = getAllNames();
        if (vector == null) {
            return;
        }
        int i = vector.size() - 1;
        DefinedName name = null;
        while (i >= 0) {
            name = vector.get(i);
            if (name != null) {
                name.resetFlag();
            }
            --i;
        }
    }

    // Only the first non-null assignment sticks; a null argument leaves the field open for a later
    // call.
    public void setListFunction(ListFunction listFunction) {
        if (this.listFunction == null) {
            this.listFunction = listFunction;
        }
    }

    // Reacts only to changes whose isChanged is false; type 36 triggers a purge of unreadable
    // names.
    @Override
    public void funChanged(FunctionChange change, ECompoundEdit compoundEdit) {
        if (change.isChanged()) {
            return;
        }
        if (change.getType() == 36) {
            removeInvalidNames();
        }

    }

    // Clears both tables, keeping the map objects, and re-adds each entry through putName, which
    // marks the book for saving. Every entry must be a Name; a null vector just clears.
    public void replaceAllNames(Vector<DefinedName> names) {
        if (sheetNames != null) {
            sheetNames.clear();
        }
        if (workbookNames != null) {
            workbookNames.clear();
        }
        int size = names != null ? names.size() : 0;
        for (int i = 0; i < size; ++i) {
            putName((Name) names.get(i));
        }
    }

    // ID under which getOrCreateFunction finds this handler.
    @Override
    public int getFunID() {
        return 3;
    }

    // Copies names from the source sheets into newBook. o_Sheets and n_Sheets are parallel arrays:
    // each cloned sheet name gets its token references rewritten and the ID of the new sheet at
    // the same index. Workbook names follow, with clashes in the target renamed or rescoped. The
    // target handler is created only when a name is actually copied.
    public void copySheetNames(Worksheet[] o_Sheets,
            SpreadsheetBook newBook, Worksheet[] n_Sheets, int type) {
        NameFunction funHandler = getFunction(newBook);

        int count = o_Sheets.length - 1;
        Name[] names;
        Name name = null;
        for (; count >= 0; --count) {
            names = getSheetNames(o_Sheets[count]);
            if (names != null) {
                for (int m = names.length - 1; m >= 0; --m) {
                    name = (Name) names[m].clone();
                    if (name.getFormula() != null) {
                        FormulaUtil.updateTokenRefs(book, newBook, o_Sheets,
                                n_Sheets, name.getFormula().getTokenArray(), type != 2);
                    }

                    name.setSheetID(n_Sheets[count].getID());

                    if (funHandler == null) {
                        funHandler = new NameFunction(newBook);
                    }
                    funHandler.putName(name);
                }
            }
        }

        names = getWorkbookNames();
        int cnt = names != null ? names.length : 0;
        Worksheet sheet;
        for (count = 0; count < cnt; ++count) {
            name = names[count];

            String value;
            // A simple-address workbook name is copied only when its start sheet is among the
            // copied sheets; other workbook names are always copied.
            if (name.isSimpleAddress(book.getSheet())) {
                sheet = name.getStartSheet(book.getSheet());
                int sheetID = -1;
                if (sheet != null) {
                    sheetID = sheet.getID();
                }
                if (indexOfSheet(o_Sheets, sheetID) == -1) {

                    continue;
                }
            }
            name = (Name) name.clone();

            value = name.getRangeName();

            // Here the formula is used without a null check, so a workbook name reaching this
            // point needs a formula.
            FormulaUtil.updateTokenRefs(book, newBook, o_Sheets, n_Sheets,
                    name.getFormula().getTokenArray(), type != 2);

            Name old;

            if (funHandler != null) {
                old = funHandler.getName2(null, value);
            } else {
                funHandler = new NameFunction(newBook);
                old = null;
            }

            if (old != null) {

                // Copying several sheets renames a clashing name to the first free value_1,
                // value_2 and so on; copying one sheet instead scopes the copy to that sheet,
                // leaving the target's name untouched.
                if (n_Sheets.length != 1) {

                    value = name.getName();

                    // append "_N" until the name is free in the target book
                    String newAddress;
                    int m = 1;
                    while (funHandler.getName2(null, newAddress = value + "_" + (m++)) != null) {
                    }
                    name.setName(newAddress);
                } else {
                    name.setSheetID(n_Sheets[0].getID());
                }
            }
            funHandler.putName(name);
        }
    }

    // Detaches the name's dependents and recalculates them against the placeholder reference
    // "=*NAME?" so their formulas see the name as gone. The original formula object is then put
    // back, so the Name stays usable, for example in an undo. Finally the entry is removed from
    // its sheet table or the workbook table under the normalized key, and the book is marked for
    // saving.
    public void removeName(DefinedName name) {
        if (name == null) {
            return;
        }
        SheetFormula formula;

        DepUtil.recalcObject(book, name, false, false);
        formula = name.getFormula();
        name.setReferenceContants(book, "=*NAME?");
        DepUtil.recalcObject(book, name, true, false);
        ((Name) name).setFormula(formula);

        String nameStr = TextUtil.normalize(name.getName()).toLowerCase();

        // The table is chosen by the name's sheet ID; a sheet-scoped name must be present in that
        // sheet's table, since the table is used without a null check.
        Worksheet sheet = book.getSheet(name.getSheetID());
        if (sheet != null) {
            if (sheetNames != null) {
                sheetNames.get(sheet).remove(nameStr);
                book.mustSave();
            }
        } else if (workbookNames != null) {
            workbookNames.remove(nameStr);
            book.mustSave();
        }
    }

    // Writes every name to slot (0, 21), the slot loadNames reads.
    @Override
    public void save() {
        book.setDoorsRowArray(0, 21, getAllNames().toArray());

    }

    // Returns the name covering the given area, trying this handler's tables, then each
    // sub-resolver, then the list function; null for a null sheet or no match.
    public String getNameAt(
            Worksheet sheet, int ofs, int oft, int dofs, int doft) {
        if (sheet == null) {
            return null;
        }
        Name name = findNameAt(sheet, ofs, oft, dofs, doft);
        if (name != null) {
            return name.getName();
        }
        String nameStr = null;

        int cnt;
        if (subFunctions == null) {
            cnt = 0;
        } else {
            cnt = subFunctions.size();
        }

        for (int i = 0; i < cnt; ++i) {
            NameResolver resolver = subFunctions.get(i);
            name = resolver.findNameAt(sheet, ofs, oft, dofs, doft);
            if (name != null) {
                return name.getName();
            }
        }
        if (listFunction != null && (name = listFunction.findContaining(sheet, ofs, oft, dofs, doft)) != null) {
            nameStr = name.getName();
        }
        return nameStr;
    }

    // Main lookup by name text: the text is normalized and lower-cased once, then checked in the
    // sheet's table, the workbook table, the sub-resolvers and the list function, in that order. A
    // null sheet skips the sheet table. A null address gives null.
    public Name getName2(Worksheet sheet, String address) {
        if (address == null) {
            return null;
        }

        address = TextUtil.normalize(address).toLowerCase();
        Name vName = getSheetName(sheet, address);
        if (vName != null) {
            return vName;
        }
        if (workbookNames != null) {
            vName = workbookNames.get(address);
            if (vName != null) {
                return vName;
            }
        }

        int cnt = subFunctions != null ? subFunctions.size() : 0;

        for (int i = 0; i < cnt; ++i) {
            NameResolver resolver = subFunctions.get(i);
            vName = resolver.findName(sheet, address);
            if (vName != null) {
                return vName;
            }
        }

        return listFunction != null ? listFunction.findByName(address) : null;
    }

}
