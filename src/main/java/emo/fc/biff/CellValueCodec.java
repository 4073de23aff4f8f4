/*
 * Decodes the cell values of the binary workbook formats. readSharedStrings fills the table that
 * getSharedString serves. parseFormula reads a formula's token bytes from the stream given to
 * setStream, and toText turns them into formula text with a stack of strings, one entry pushed or
 * combined per token. FormulaParser2 then parses that text against sheet, or the book's sheet, at
 * baseRow/baseCol. The caller sets extraBytes, the base cell and sheet before each parseFormula,
 * and sets externSheets/internalBooks before BIFF8 3D references are read. Array and area-list
 * tokens consume extraBytes in token order through extraPos. Each reference token records its
 * target in refBytes.
 */
package emo.fc.biff;

import app.convert.RandomAccessStream;
import app.formula.parser.FormulaParser2;
import emo.commonobj.IntList;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsSheet;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.model.data.Name;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The cell values of the binary workbook formats: the shared string table, formulas (the token
 * stream of a FORMULA, ARRAY, SHRFMLA or NAME record, written out as formula text and handed to
 * the formula parser), error codes and the strings of the records.
 * <p>
 * biffVersion is the reader's: 0 BIFF2, 1 BIFF3, 2 and 3 BIFF4, 4 BIFF5, {@link #BIFF8} BIFF8.
 */
public class CellValueCodec {

    /** The biffVersion of a BIFF8 workbook. */
    public static final int BIFF8 = 8;

    /** Bytes of the _FilterDatabase names: [0] the sheet, [6..11] the range (see getRefBytes). */
    public Vector<byte[]> filterRanges;
    /** The data that follows a formula's tokens: array constants and area lists. */
    public byte[] extraBytes;
    /** The cell the relative references of the next formula are taken from. */
    public int baseRow;
    /**
     * The offsets of relative-offset references (tokens 0x2c and 0x2d) are added to baseRow and
     * baseCol; the parser also takes relative references from this cell.
     */
    public int baseCol;
    /** Sheet pairs of external references; none are made from formula text. */
    public IntList externRefs;
    /** The sheet the next formula belongs to; the book's sheet when none is set. */
    public Worksheet sheet;

    /** BIFF8 EXTERNSHEET entries: {supporting book, first sheet, last sheet}. */
    int[][] externSheets;
    /** BIFF8 SUPBOOK records: true where the book is this workbook. */
    boolean[] internalBooks;

    /**
     * Used for sheet names and defined names, and as the default target sheet of parsed formulas.
     */
    private SpreadsheetBook book;
    private RandomAccessStream stream;
    /**
     * Null until readSharedStrings has run, so getSharedString gives null before then.
     */
    private String[] sharedStrings;
    /**
     * Set by every reference token; toText clears it unless the whole formula was one reference
     * token.
     */
    private byte[] refBytes;
    /**
     * Position in extraBytes; parseFormula resets it to 0, and readArray and skipAreaList advance
     * it in token order.
     */
    private int extraPos;

    /**
     * ERROR_NAMES and ERROR_CODES are paired by index; errorName matches a code's low byte against
     * ERROR_CODES.
     */
    private static final String[] ERROR_NAMES = {"#NULL!", "#DIV/0!", "#VALUE!", "#REF!", "#NAME?", "#NUM!", "#N/A"};
    private static final int[] ERROR_CODES = {0x00, 0x07, 0x0F, 0x17, 0x1D, 0x24, 0x2A};
    /**
     * Indexed by token id minus 3: id 0x03 gives "+", and id 0x11 gives ":" (index 14).
     */
    private static final String[] OPERATORS = {"+", "-", "*", "/", "^", "&", "<", "<=", "=", ">=", ">", "<>", " ", ",", ":"};

    /** Function names by built-in index; FIXED_ARGS holds the argument count of ptgFunc calls. */
    static final String[] FUNCTIONS = new String[369];
    /**
     * -1 marks a function whose argument count a ptgFunc token cannot give; toText returns null
     * for such a call.
     */
    static final int[] FIXED_ARGS = new int[369];

    static {
        // Each entry is "index NAME" with an optional fixed argument count, and entries are split
        // on ';'. "27 ROUND 2" sets FUNCTIONS[27] to ROUND and FIXED_ARGS[27] to 2. "0 COUNT"
        // leaves FIXED_ARGS[0] at -1. Indexes absent from the table stay null in FUNCTIONS.
        String table = "0 COUNT;1 IF;2 ISNA 1;3 ISERROR 1;4 SUM;5 AVERAGE;6 MIN;7 MAX;8 ROW;9 COLUMN;10 NA 0;"
                + "11 NPV;12 STDEV;13 DOLLAR;14 FIXED;15 SIN 1;16 COS 1;17 TAN 1;18 ATAN 1;19 PI 0;20 SQRT 1;"
                + "21 EXP 1;22 LN 1;23 LOG10 1;24 ABS 1;25 INT 1;26 SIGN 1;27 ROUND 2;28 LOOKUP;29 INDEX;"
                + "30 REPT 2;31 MID 3;32 LEN 1;33 VALUE 1;34 TRUE 0;35 FALSE 0;36 AND;37 OR;38 NOT 1;39 MOD 2;"
                + "40 DCOUNT 3;41 DSUM 3;42 DAVERAGE 3;43 DMIN 3;44 DMAX 3;45 DSTDEV 3;46 VAR;47 DVAR 3;"
                + "48 TEXT 2;49 LINEST;50 TREND;51 LOGEST;52 GROWTH;56 PV;57 FV;58 NPER;59 PMT;60 RATE;"
                + "61 MIRR 3;62 IRR;63 RAND 0;64 MATCH;65 DATE 3;66 TIME 3;67 DAY 1;68 MONTH 1;69 YEAR 1;"
                + "70 WEEKDAY;71 HOUR 1;72 MINUTE 1;73 SECOND 1;74 NOW 0;75 AREAS 1;76 ROWS 1;77 COLUMNS 1;"
                + "78 OFFSET;82 SEARCH;83 TRANSPOSE 1;86 TYPE 1;97 ATAN2 2;98 ASIN 1;99 ACOS 1;100 CHOOSE;"
                + "101 HLOOKUP;102 VLOOKUP;105 ISREF 1;109 LOG;111 CHAR 1;112 LOWER 1;113 UPPER 1;"
                + "114 PROPER 1;115 LEFT;116 RIGHT;117 EXACT 2;118 TRIM 1;119 REPLACE 4;120 SUBSTITUTE;"
                + "121 CODE 1;124 FIND;125 CELL;126 ISERR 1;127 ISTEXT 1;128 ISNUMBER 1;129 ISBLANK 1;"
                + "130 T 1;131 N 1;140 DATEVALUE 1;141 TIMEVALUE 1;142 SLN 3;143 SYD 4;144 DDB;148 INDIRECT;"
                + "162 CLEAN 1;163 MDETERM 1;164 MINVERSE 1;165 MMULT 2;167 IPMT;168 PPMT;169 COUNTA;"
                + "183 PRODUCT;184 FACT 1;189 DPRODUCT 3;190 ISNONTEXT 1;193 STDEVP;194 VARP;195 DSTDEVP 3;"
                + "196 DVARP 3;197 TRUNC;198 ISLOGICAL 1;199 DCOUNTA 3;204 USDOLLAR;205 FINDB;206 SEARCHB;"
                + "207 REPLACEB 4;208 LEFTB;209 RIGHTB;210 MIDB 3;211 LENB 1;212 ROUNDUP 2;213 ROUNDDOWN 2;"
                + "214 ASC 1;215 DBCS 1;216 RANK;219 ADDRESS;220 DAYS360;221 TODAY 0;222 VDB;227 MEDIAN;"
                + "228 SUMPRODUCT;229 SINH 1;230 COSH 1;231 TANH 1;232 ASINH 1;233 ACOSH 1;234 ATANH 1;"
                + "235 DGET 3;244 INFO 1;247 DB;252 FREQUENCY 2;261 ERROR.TYPE 1;269 AVEDEV;270 BETADIST;"
                + "271 GAMMALN 1;272 BETAINV;273 BINOMDIST 4;274 CHIDIST 2;275 CHIINV 2;276 COMBIN 2;"
                + "277 CONFIDENCE 3;278 CRITBINOM 3;279 EVEN 1;280 EXPONDIST 3;281 FDIST 3;282 FINV 3;"
                + "283 FISHER 1;284 FISHERINV 1;285 FLOOR 2;286 GAMMADIST 4;287 GAMMAINV 3;288 CEILING 2;"
                + "289 HYPGEOMDIST 4;290 LOGNORMDIST 3;291 LOGINV 3;292 NEGBINOMDIST 3;293 NORMDIST 4;"
                + "294 NORMSDIST 1;295 NORMINV 3;296 NORMSINV 1;297 STANDARDIZE 3;298 ODD 1;299 PERMUT 2;"
                + "300 POISSON 3;301 TDIST 3;302 WEIBULL 4;303 SUMXMY2 2;304 SUMX2MY2 2;305 SUMX2PY2 2;"
                + "306 CHITEST 2;307 CORREL 2;308 COVAR 2;309 FORECAST 3;310 FTEST 2;311 INTERCEPT 2;"
                + "312 PEARSON 2;313 RSQ 2;314 STEYX 2;315 SLOPE 2;316 TTEST 4;317 PROB;318 DEVSQ;"
                + "319 GEOMEAN;320 HARMEAN;321 SUMSQ;322 KURT;323 SKEW;324 ZTEST;325 LARGE 2;326 SMALL 2;"
                + "327 QUARTILE 2;328 PERCENTILE 2;329 PERCENTRANK;330 MODE;331 TRIMMEAN 2;332 TINV 2;"
                + "336 CONCATENATE;337 POWER 2;342 RADIANS 1;343 DEGREES 1;344 SUBTOTAL;345 SUMIF;"
                + "346 COUNTIF 2;347 COUNTBLANK 1;350 ISPMT 4;351 DATEDIF 3;352 DATESTRING 1;"
                + "353 NUMBERSTRING 2;354 ROMAN;358 GETPIVOTDATA;359 HYPERLINK;360 PHONETIC 1;361 AVERAGEA;"
                + "362 MAXA;363 MINA;364 STDEVPA;365 VARPA;366 STDEVA;367 VARA;368 BAHTTEXT 1";
        // Filled before parsing so that entries without a count keep -1; the default 0 would read
        // as a call with no arguments.
        java.util.Arrays.fill(FIXED_ARGS, -1);
        for (String entry : table.split(";")) {
            String[] p = entry.split(" ");
            int index = Integer.parseInt(p[0]);
            FUNCTIONS[index] = p[1];
            if (p.length > 2) {
                FIXED_ARGS[index] = Integer.parseInt(p[2]);
            }
        }
    }

    public CellValueCodec(SpreadsheetBook book) {
        this.book = book;
    }

    /** The stream the formulas are read from. */
    public void setStream(RandomAccessStream stream) {
        this.stream = stream;
    }

    public void setBook(SpreadsheetBook book) {
        this.book = book;
    }

    // ---------------------------------------------------------------- strings

    /**
     * Reads the shared string table: data holds the SST record and its CONTINUE records one after
     * another, breaks the offsets where each CONTINUE record starts. A string that goes on in the
     * next record starts there again with its own option byte.
     */
    void readSharedStrings(byte[] data, int[] breaks) {
        // The unique-string count is the int at offset 4, and the first string starts at offset 8.
        // With fewer than 8 bytes the table comes out empty.
        int pos = 8;
        int unique = data.length >= 8 ? readInt(data, 4) : 0;
        String[] strings = new String[Math.max(0, unique)];
        int next = 0;
        // Stops early when the data runs out; entries not reached stay null.
        for (int n = 0; n < unique && pos + 3 <= data.length; n++) {
            int count = readShort(data, pos);
            // Bit 1 of the option byte means two-byte characters, bit 8 means a run count follows,
            // and bit 4 means an extended-data length follows.
            int flags = data[pos + 2];
            pos += 3;
            int runs = 0;
            int ext = 0;
            if ((flags & 8) != 0) {
                runs = readShort(data, pos);
                pos += 2;
            }
            if ((flags & 4) != 0) {
                ext = readInt(data, pos);
                pos += 4;
            }
            StringBuilder text = new StringBuilder(count);
            while (text.length() < count && pos < data.length) {
                // Moves next past breaks already behind pos, so breaks[next] is the first record
                // start at or after pos.
                while (next < breaks.length && breaks[next] < pos) {
                    next++;
                }
                // A string that crosses into a CONTINUE record resumes with a fresh option byte.
                // It replaces flags, so the character width can change partway through a string.
                if (next < breaks.length && breaks[next] == pos) {
                    flags = data[pos++];
                    next++;
                }
                // Characters are read only up to the next record start; the outer loop then
                // handles the new option byte.
                int end = next < breaks.length ? breaks[next] : data.length;
                if ((flags & 1) == 0) {
                    while (text.length() < count && pos < end) {
                        text.append((char) (data[pos++] & 0xff));
                    }
                } else {
                    while (text.length() < count && pos + 1 < end) {
                        text.append((char) readShort(data, pos));
                        pos += 2;
                    }
                    // A single byte left before a record start cannot hold a two-byte character.
                    // It is passed over, so the next pass lands exactly on the break and reads the
                    // new option byte.
                    if (text.length() < count && pos + 1 == end) {
                        pos = end;
                    }
                }
            }
            // The formatting runs (4 bytes each) and the extended data after the text are skipped.
            // For example, 2 runs and 6 extended bytes move pos on by 14.
            pos += runs * 4 + ext;
            strings[n] = text.toString();
        }
        this.sharedStrings = strings;
    }

    public String getSharedString(int index) {
        String[] strings = this.sharedStrings;
        // Gives null for an index out of range, or before the table has been read.
        if (strings == null || index < 0 || index >= strings.length) {
            return null;
        }
        return strings[index];
    }

    // ---------------------------------------------------------------- errors

    /** The sheet's error value of a BIFF error code, #N/A for an unknown code. */
    public static FormulaCommonError errorValue(int code) {
        return FormulaCommonError.getError(errorName(code));
    }

    private static String errorName(int code) {
        for (int i = 0; i < ERROR_CODES.length; i++) {
            // Only the low byte counts: code 0x117 is compared as 0x17 and gives "#REF!". Any code
            // not in the table gives "#N/A".
            if (ERROR_CODES[i] == (code & 0xff)) {
                return ERROR_NAMES[i];
            }
        }
        return "#N/A";
    }

    // ---------------------------------------------------------------- formulas

    /**
     * Reads size bytes of formula tokens from the stream and gives the formula they make, or
     * null when they make none: a cell that points at an array formula not yet read, a data
     * table, a token this reader does not know. A cell inside an array formula's range (formulas
     * and ranges, as the reader keeps them) gets a copy of that formula.
     */
    public SheetFormula parseFormula(int size, Vector<SheetFormula> formulas, Vector<int[]> ranges, int biffVersion) throws IOException {
        // A negative size reads nothing and gives null.
        byte[] data = new byte[Math.max(0, size)];
        this.stream.readBytes(data, 0, data.length);
        // Cleared so that nothing from the previous formula's reference or extra data carries
        // over.
        this.refBytes = null;
        this.extraPos = 0;
        if (data.length == 0) {
            return null;
        }
        int first = data[0] & 0xff;
        // A first token of 0x01 or 0x02 points at another cell's formula instead of holding
        // tokens. 0x02 always gives null, and 0x01 is resolved only through the ranges the caller
        // passes.
        if (first == 0x01 || first == 0x02) {
            if (first == 0x02 || formulas == null || ranges == null) {
                return null;
            }
            int row = readShort(data, 1);
            // The row is the short at offset 1. The column is one byte in BIFF2, and otherwise the
            // low 14 bits of the short at offset 3.
            int col = biffVersion == 0 ? data[3] & 0xff : readShort(data, 3) & 0x3fff;
            // Each range is {first row, first column, last row, last column}, searched from the
            // last one added. With range {2,1,4,3}, a pointer to row 3, column 2 matches and gets
            // that formula.
            for (int i = ranges.size() - 1; i >= 0; i--) {
                int[] r = ranges.elementAt(i);
                if (row >= r[0] && row <= r[2] && col >= r[1] && col <= r[3]) {
                    // Cloned so each cell of the array's range owns its own formula object.
                    return (SheetFormula) ((DoorsAttribute) formulas.elementAt(i)).clone();
                }
            }
            return null;
        }
        String text;
        // Truncated data (an index past the array) and a stack that runs dry (pop's
        // IllegalStateException) both end up as a null formula.
        try {
            text = toText(data, biffVersion);
        } catch (RuntimeException e) {
            text = null;
        }
        if (text == null) {
            // A partly read formula may already have set refBytes from one of its reference
            // tokens.
            this.refBytes = null;
            return null;
        }
        Worksheet target = this.sheet != null ? this.sheet : this.book.getSheet();
        return FormulaParser2.parseFormula("=" + text, target, this.baseRow, this.baseCol);
    }

    /**
     * The reference of the last formula read when it was one area or cell: [0] the sheet index,
     * [6..7] the first row (high byte first), [8] the first column, [9..10] the last row, [11] the
     * last column; null for any other formula.
     */
    public byte[] getRefBytes() {
        return this.refBytes;
    }

    /** The formula of the defined name with this one-based index, null when there is none. */
    public SheetFormula getNameFormula(int index) {
        String text = nameText(index);
        if (text == null) {
            return null;
        }
        DoorsSheet names = this.book.getDoorsSheet(0);
        int count = names.getRowLength(21);
        for (int i = 0; i < count; i++) {
            Object o = names.getCellObjectForFC(21, i);
            if (o instanceof Name && ((Name) o).isSameName(text)) {
                return ((Name) o).getFormula();
            }
        }
        return null;
    }

    /** The text of the formula tokens, null when a token cannot be written as text. */
    String toText(byte[] data, int biffVersion) {
        // Tokens come in reverse Polish order. Int tokens 1 and 2 followed by token 0x03 leave
        // "1","2" on the stack, then "1+2". The formula is good only when exactly one string
        // remains.
        boolean biff8 = biffVersion == BIFF8;
        Vector<String> stack = new Vector<>();
        int refCount = 0;
        int tokens = 0;
        int pos = 0;
        while (pos < data.length) {
            tokens++;
            int ptg = data[pos++] & 0xff;
            // Tokens from 0x20 up come in several class variants that differ in bits 5 and 6.
            // Keeping the low 5 bits and adding 0x20 folds them into one id: 0x44 and 0x64 both
            // become 0x24.
            int id = ptg < 0x20 ? ptg : ptg & 0x1f | 0x20;
            if (id >= 0x03 && id <= 0x11) {
                // The right operand is popped first because it was pushed last.
                String right = pop(stack);
                String left = pop(stack);
                stack.add(left + OPERATORS[id - 3] + right);
                continue;
            }
            switch (id) {
                case 0x12:
                    stack.add("+" + pop(stack));
                    break;
                case 0x13:
                    stack.add("-" + pop(stack));
                    break;
                case 0x14:
                    stack.add(pop(stack) + "%");
                    break;
                case 0x15:
                    stack.add("(" + pop(stack) + ")");
                    break;
                case 0x16:
                    // An empty argument keeps its place, so a call reads as f(a,,b).
                    stack.add("");
                    break;
                case 0x17: {
                    // A length byte comes first; BIFF8 adds an option byte whose bit 1 means
                    // two-byte characters. Embedded quotes are doubled, so a"b becomes "a""b".
                    int count = data[pos++] & 0xff;
                    int flags = biff8 ? data[pos++] : 0;
                    String s = chars(data, pos, count, flags);
                    pos += (flags & 1) != 0 ? count * 2 : count;
                    stack.add("\"" + s.replace("\"", "\"\"") + "\"");
                    break;
                }
                case 0x18:
                    return null;
                case 0x19: {
                    // The kind byte decides the effect. Bit 0x04 is followed by value+1 offsets
                    // (two bytes each, one in BIFF2), which are skipped. Bit 0x10 wraps the top
                    // entry in SUM. Any other kind adds nothing.
                    int kind = data[pos++] & 0xff;
                    int value = biffVersion == 0 ? data[pos++] & 0xff : readShort(data, pos);
                    if (biffVersion != 0) {
                        pos += 2;
                    }
                    if ((kind & 0x04) != 0) {
                        pos += (value + 1) * (biffVersion == 0 ? 1 : 2);
                    } else if ((kind & 0x10) != 0) {
                        stack.add("SUM(" + pop(stack) + ")");
                    }
                    break;
                }
                case 0x1c:
                    stack.add(errorName(data[pos++]));
                    break;
                case 0x1d:
                    stack.add(data[pos++] != 0 ? "TRUE" : "FALSE");
                    break;
                case 0x1e:
                    stack.add(String.valueOf(readShort(data, pos)));
                    pos += 2;
                    break;
                case 0x1f: {
                    // Eight little-endian bytes of a double; number writes 3.0 as "3" and 2.5 as
                    // "2.5".
                    double d = Double.longBitsToDouble(readLong(data, pos));
                    pos += 8;
                    stack.add(number(d));
                    break;
                }
                case 0x20:
                    // Skips the token's own bytes; the values come from extraBytes, in the order
                    // array tokens appear.
                    pos += biffVersion == 0 ? 6 : 7;
                    stack.add(readArray(biff8));
                    break;
                case 0x21: {
                    int index = biffVersion == 0 ? data[pos++] & 0xff : readShort(data, pos);
                    if (biffVersion != 0) {
                        pos += 2;
                    }
                    // A fixed-count call carries no argument count, so an index without a
                    // FIXED_ARGS entry cannot be written and ends the formula as null.
                    if (index >= FUNCTIONS.length || FUNCTIONS[index] == null || FIXED_ARGS[index] < 0) {
                        return null;
                    }
                    stack.add(call(FUNCTIONS[index], stack, FIXED_ARGS[index]));
                    break;
                }
                case 0x22: {
                    // The argument count is the low 7 bits; the function index is one byte in
                    // BIFF2, otherwise the low 15 bits of a short.
                    int args = data[pos++] & 0x7f;
                    int index = biffVersion == 0 ? data[pos++] & 0xff : readShort(data, pos) & 0x7fff;
                    if (biffVersion != 0) {
                        pos += 2;
                    }
                    // Index 0xff takes its function name from the first of its popped arguments,
                    // with a leading "_xlfn." removed. A stack ending "_xlfn.IFERROR","A1","0"
                    // with 3 arguments gives IFERROR(A1,0).
                    if (index == 0xff) {
                        Vector<String> list = popArgs(stack, args);
                        String name = list.remove(0).replaceFirst("^_xlfn\\.", ""); // a future function: IFERROR
                        stack.add(name + "(" + String.join(",", list) + ")");
                    } else if (index < FUNCTIONS.length && FUNCTIONS[index] != null) {
                        stack.add(call(FUNCTIONS[index], stack, args));
                    } else {
                        return null;
                    }
                    break;
                }
                case 0x23: {
                    // One-based name index; the rest of the token has a length that depends on the
                    // version and is skipped. An unknown index becomes "#NAME?".
                    int index = readShort(data, pos);
                    pos += biff8 ? 4 : biffVersion == 4 ? 14 : biffVersion == 0 ? 7 : 10;
                    String name = nameText(index);
                    stack.add(name != null ? name : "#NAME?");
                    break;
                }
                case 0x24:
                case 0x2c: {
                    // Token 0x2c holds offsets from baseRow/baseCol rather than a fixed cell.
                    // Either way refBytes gets sheet 0 and the one cell.
                    int[] cell = cell(data, pos, biff8, id == 0x2c);
                    pos += biff8 ? 4 : 3;
                    stack.add(ref(cell[0], cell[1], cell[2], cell[3]));
                    setRef(0, cell[0], cell[1], cell[0], cell[1]);
                    refCount++;
                    break;
                }
                case 0x25:
                case 0x2d: {
                    int[] area = area(data, pos, biff8, id == 0x2d);
                    pos += biff8 ? 8 : 6;
                    stack.add(ref(area[0], area[1], area[4], area[5]) + ":" + ref(area[2], area[3], area[6], area[7]));
                    setRef(0, area[0], area[1], area[2], area[3]);
                    refCount++;
                    break;
                }
                case 0x26:
                case 0x27:
                case 0x28:
                    // These tokens push nothing; only their bytes are skipped. For 0x26, the area
                    // list it keeps in extraBytes must also be skipped so later array tokens read
                    // their own values.
                    pos += biffVersion == 0 ? 5 : 6;
                    if (id == 0x26) {
                        skipAreaList(biff8 ? 8 : 6);
                    }
                    break;
                case 0x29:
                    pos += biffVersion == 0 ? 1 : 2;
                    break;
                case 0x2a:
                    pos += biff8 ? 4 : 3;
                    stack.add("#REF!");
                    break;
                case 0x2b:
                    pos += biff8 ? 8 : 6;
                    stack.add("#REF!");
                    break;
                case 0x39:
                    pos += biff8 ? 6 : 24;
                    stack.add("#NAME?");
                    break;
                // A 3D reference. In BIFF8 its first short indexes externSheets. Earlier versions
                // hold a signed field and the first and last sheet at offsets 10 and 12, and only
                // a negative field gives a sheet prefix. Without a prefix the text becomes
                // "#REF!", but refBytes still records the sheet index.
                case 0x3a:
                case 0x3b: {
                    String prefix;
                    int sheetIndex;
                    if (biff8) {
                        int[] sheets = externSheet(readShort(data, pos));
                        pos += 2;
                        sheetIndex = sheets == null ? -1 : sheets[0];
                        prefix = sheets == null ? null : sheetPrefix(sheets[0], sheets[1]);
                    } else {
                        short ixals = (short) readShort(data, pos);
                        int firstSheet = (short) readShort(data, pos + 10);
                        int lastSheet = (short) readShort(data, pos + 12);
                        pos += 14;
                        sheetIndex = firstSheet;
                        prefix = ixals < 0 ? sheetPrefix(firstSheet, lastSheet) : null;
                    }
                    String body;
                    if (id == 0x3a) {
                        int[] cell = cell(data, pos, biff8, false);
                        pos += biff8 ? 4 : 3;
                        body = ref(cell[0], cell[1], cell[2], cell[3]);
                        setRef(sheetIndex, cell[0], cell[1], cell[0], cell[1]);
                    } else {
                        int[] area = area(data, pos, biff8, false);
                        pos += biff8 ? 8 : 6;
                        body = ref(area[0], area[1], area[4], area[5]) + ":" + ref(area[2], area[3], area[6], area[7]);
                        setRef(sheetIndex, area[0], area[1], area[2], area[3]);
                    }
                    refCount++;
                    stack.add(prefix == null ? "#REF!" : prefix + body);
                    break;
                }
                case 0x3c:
                    pos += biff8 ? 6 : 17;
                    stack.add("#REF!");
                    break;
                case 0x3d:
                    pos += biff8 ? 10 : 20;
                    stack.add("#REF!");
                    break;
                default:
                    return null;
            }
        }
        // Kept only for a formula that is one reference token and nothing else; A1+1 has three
        // tokens and clears it.
        if (refCount != 1 || tokens != 1) {
            this.refBytes = null;
        }
        return stack.size() == 1 ? stack.get(0) : null;
    }

    /** {row, column, rowRelative, columnRelative} of a cell reference at pos. */
    private int[] cell(byte[] data, int pos, boolean biff8, boolean offset) {
        // In BIFF8 the row is the whole first short, and the relative flags are bits 15 and 14 of
        // the column short. In earlier versions those flags sit in the row short, the row is its
        // low 14 bits and the column is one byte.
        int rowField = readShort(data, pos);
        int row;
        int col;
        boolean rowRel;
        boolean colRel;
        if (biff8) {
            int colField = readShort(data, pos + 2);
            rowRel = (colField & 0x8000) != 0;
            colRel = (colField & 0x4000) != 0;
            row = rowField;
            col = colField & 0x3fff;
            if (offset && rowRel) {
                // Offset rows are signed and wrap to 16 bits: baseRow 10 and field 0xFFFF give row
                // 9. Offset columns add a signed byte and wrap to 256 columns.
                row = (this.baseRow + (short) rowField) & 0xffff;
            }
            if (offset && colRel) {
                col = (this.baseCol + (byte) colField) & 0xff;
            }
        } else {
            rowRel = (rowField & 0x8000) != 0;
            colRel = (rowField & 0x4000) != 0;
            row = rowField & 0x3fff;
            col = data[pos + 2] & 0xff;
            if (offset && rowRel) {
                // The shifts sign-extend the 14-bit row: 0x3FFF is -1, so baseRow 10 gives 9.
                row = (this.baseRow + (row << 18 >> 18)) & 0x3fff;
            }
            if (offset && colRel) {
                col = (this.baseCol + data[pos + 2]) & 0xff;
            }
        }
        return new int[]{row, col, rowRel ? 1 : 0, colRel ? 1 : 0};
    }

    /** {row1, col1, row2, col2, rowRel1, colRel1, rowRel2, colRel2} of an area reference at pos. */
    private int[] area(byte[] data, int pos, boolean biff8, boolean offset) {
        // Regroups each corner's row bytes and column bytes into the layout cell() expects. In
        // BIFF8 the two rows come first, then the two column shorts; earlier versions have two
        // rows, then two column bytes.
        byte[] first;
        byte[] second;
        if (biff8) {
            first = new byte[]{data[pos], data[pos + 1], data[pos + 4], data[pos + 5]};
            second = new byte[]{data[pos + 2], data[pos + 3], data[pos + 6], data[pos + 7]};
        } else {
            first = new byte[]{data[pos], data[pos + 1], data[pos + 4]};
            second = new byte[]{data[pos + 2], data[pos + 3], data[pos + 5]};
        }
        int[] a = cell(first, 0, biff8, offset);
        int[] b = cell(second, 0, biff8, offset);
        // all 256 columns of the file are whole rows: widened to the sheet's columns (as CellRecordReader's ranges)
        if (a[1] == 0 && b[1] >= 255) {
            b[1] = 16383;
        }
        return new int[]{a[0], a[1], b[0], b[1], a[2], a[3], b[2], b[3]};
    }

    private void setRef(int sheetIndex, int row1, int col1, int row2, int col2) {
        // Bytes 1 to 5 stay 0. A column keeps only its low 8 bits, so 16383 is stored as 0xFF.
        byte[] b = new byte[12];
        b[0] = (byte) sheetIndex;
        b[6] = (byte) (row1 >> 8);
        b[7] = (byte) row1;
        b[8] = (byte) col1;
        b[9] = (byte) (row2 >> 8);
        b[10] = (byte) row2;
        b[11] = (byte) col2;
        this.refBytes = b;
    }

    /** A1 text of a cell; $ marks an absolute row or column. */
    static String ref(int row, int col, int rowRel, int colRel) {
        // Row 0, column 27 gives AB1 when both parts are relative and $AB$1 when both are
        // absolute.
        StringBuilder b = new StringBuilder();
        if (colRel == 0) {
            b.append('$');
        }
        b.append(columnName(col));
        if (rowRel == 0) {
            b.append('$');
        }
        b.append(row + 1);
        return b.toString();
    }

    static String columnName(int col) {
        StringBuilder b = new StringBuilder();
        // Bijective base 26: 0 gives A, 25 gives Z, 26 gives AA and 27 gives AB.
        int c = col + 1;
        while (c > 0) {
            int r = (c - 1) % 26;
            b.insert(0, (char) ('A' + r));
            c = (c - 1) / 26;
        }
        return b.toString();
    }

    /** {first sheet, last sheet} of a BIFF8 EXTERNSHEET entry of this workbook, null otherwise. */
    private int[] externSheet(int ixti) {
        int[][] table = this.externSheets;
        if (table == null || ixti < 0 || ixti >= table.length) {
            return null;
        }
        int[] e = table[ixti];
        boolean[] books = this.internalBooks;
        // When internalBooks is null any entry is accepted. Otherwise the entry's book index must
        // be in range and marked as this workbook.
        if (books != null && (e[0] < 0 || e[0] >= books.length || !books[e[0]])) {
            return null;
        }
        return new int[]{e[1], e[2]};
    }

    /** "Sheet1!" or "'Sheet 1:Sheet 3'!", null when a sheet is unknown. */
    private String sheetPrefix(int first, int last) {
        String a = sheetName(first);
        String b = last != first ? sheetName(last) : a;
        if (a == null || b == null) {
            return null;
        }
        String text = a.equals(b) ? a : a + ":" + b;
        // Quoting is left off only when the text starts with a non-digit and holds just letters,
        // digits, '_', '.' and ':'. Sheet1 gives Sheet1!, while Sheet 1 gives 'Sheet 1'! with any
        // apostrophe doubled.
        boolean plain = !text.isEmpty() && !Character.isDigit(text.charAt(0));
        for (int i = 0; i < text.length() && plain; i++) {
            char c = text.charAt(i);
            plain = Character.isLetterOrDigit(c) || c == '_' || c == '.' || c == ':';
        }
        return plain ? text + "!" : "'" + text.replace("'", "''") + "'!";
    }

    private String sheetName(int index) {
        Vector<Worksheet> sheets = this.book.getSheetVector();
        // Null for a sheet index the book does not have.
        if (index < 0 || sheets == null || index >= sheets.size()) {
            return null;
        }
        return sheets.elementAt(index).getName();
    }

    private String nameText(int index) {
        DoorsSheet names = this.book.getDoorsSheet(0);
        if (index < 1 || names == null) {
            return null;
        }
        // The name's text is the String in row 17 of the book's first sheet at position index-1;
        // anything else gives null.
        Object o = names.getCellObjectForFC(17, index - 1);
        return o instanceof String ? (String) o : null;
    }

    /** The array constant whose values come next in the extra data, as {1,2;3,4}. */
    private String readArray(boolean biff8) {
        byte[] e = this.extraBytes;
        int p = this.extraPos;
        if (e == null || p + 3 > e.length) {
            return "{}";
        }
        // The header holds the column count less one (a byte) and the row count less one (a
        // short); with both 1 the array is 2 by 2, as {1,2;3,4}.
        int cols = (e[p] & 0xff) + 1;
        int rows = readShort(e, p + 1) + 1;
        p += 3;
        StringBuilder b = new StringBuilder("{");
        for (int r = 0; r < rows && p < e.length; r++) {
            if (r > 0) {
                b.append(';');
            }
            for (int c = 0; c < cols && p < e.length; c++) {
                if (c > 0) {
                    b.append(',');
                }
                // Each value starts with a type byte. Numbers, booleans, errors and unknown types
                // take 8 bytes, and a string takes its length and characters.
                int type = e[p++] & 0xff;
                switch (type) {
                    case 0x01:
                        b.append(number(Double.longBitsToDouble(readLong(e, p))));
                        p += 8;
                        break;
                    case 0x02: {
                        int count;
                        int flags = 0;
                        if (biff8) {
                            count = readShort(e, p);
                            flags = e[p + 2];
                            p += 3;
                        } else {
                            count = e[p++] & 0xff;
                        }
                        b.append('"').append(chars(e, p, count, flags).replace("\"", "\"\"")).append('"');
                        p += (flags & 1) != 0 ? count * 2 : count;
                        break;
                    }
                    case 0x04:
                        // Booleans and errors use only the first byte of their 8-byte field.
                        b.append(e[p] != 0 ? "TRUE" : "FALSE");
                        p += 8;
                        break;
                    case 0x10:
                        b.append(errorName(e[p]));
                        p += 8;
                        break;
                    default:
                        p += 8;
                        break;
                }
            }
        }
        // Saved so the next array token of the same formula continues after these values.
        this.extraPos = p;
        return b.append('}').toString();
    }

    /** Passes over the area list a ptgMemArea keeps in the extra data. */
    private void skipAreaList(int entrySize) {
        byte[] e = this.extraBytes;
        if (e != null && this.extraPos + 2 <= e.length) {
            // A short entry count, then that many entries of entrySize bytes.
            this.extraPos += 2 + readShort(e, this.extraPos) * entrySize;
        }
    }

    private static String call(String name, Vector<String> stack, int args) {
        return name + "(" + String.join(",", popArgs(stack, args)) + ")";
    }

    private static Vector<String> popArgs(Vector<String> stack, int args) {
        Vector<String> list = new Vector<>();
        for (int i = 0; i < args; i++) {
            // Inserting at the front restores push order: stack a,b,c with 2 arguments gives b,c.
            list.add(0, pop(stack));
        }
        return list;
    }

    private static String pop(Vector<String> stack) {
        if (stack.isEmpty()) {
            // Thrown on a malformed token stream; parseFormula turns it into a null formula.
            throw new IllegalStateException("formula stack is empty");
        }
        return stack.remove(stack.size() - 1);
    }

    private static String number(double d) {
        // A whole value prints without a decimal part; a value outside the long range fails the
        // comparison and prints as a double.
        long l = (long) d;
        return l == d ? String.valueOf(l) : String.valueOf(d);
    }

    private static String chars(byte[] data, int pos, int count, int flags) {
        StringBuilder b = new StringBuilder(count);
        for (int i = 0; i < count; i++) {
            if ((flags & 1) != 0) {
                b.append((char) readShort(data, pos + i * 2));
            } else {
                b.append((char) (data[pos + i] & 0xff));
            }
        }
        return b.toString();
    }

    static int readShort(byte[] data, int pos) {
        // Little-endian and unsigned, 0 to 65535.
        return data[pos] & 0xff | (data[pos + 1] & 0xff) << 8;
    }

    static int readInt(byte[] data, int pos) {
        return readShort(data, pos) | readShort(data, pos + 2) << 16;
    }

    private static long readLong(byte[] data, int pos) {
        // The low int is masked so its sign does not spread into the high 32 bits.
        return readInt(data, pos) & 0xffffffffL | (long) readInt(data, pos + 4) << 32;
    }

    /**
     * The book is kept; everything read or set for formulas and strings is dropped.
     */
    public void dispose() {
        this.sharedStrings = null;
        this.extraBytes = null;
        this.refBytes = null;
        this.stream = null;
        this.sheet = null;
        this.externSheets = null;
        this.internalBooks = null;
        if (this.filterRanges != null) {
            this.filterRanges.clear();
            this.filterRanges = null;
        }
    }
}
