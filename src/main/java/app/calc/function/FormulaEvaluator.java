/*
 * Evaluates parsed formula tokens into plain objects, numbers, strings or 1x1 matrices for
 * spreadsheet functions. evaluateValue is the central type dispatch; the number, string and matrix
 * helpers build on it and report failures by pushing an error code to the shared context instead
 * of throwing. Reference and range resolution, pooled number and matrix objects, and
 * array-position state all come from the context field, which nothing here assigns, so it must be
 * set before evaluation. The current sheet is set through setSheet or filled lazily by
 * getSheetFor. reset clears the sheet and the reusable scratch stacks between evaluations.
 */
package app.calc.function;

import emo.commonobj.IntList;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ACellToken;
import emo.ss.calc.parser.token.ARangeToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.calc.parser.token.RangeToken;
import emo.ss.filter.FormulaUtil;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.EDouble;
import emo.ss1.data.ELong;
import app.formula.parser.FormulaParser2;

import java.util.ArrayList;
import java.util.LinkedList;

public final class FormulaEvaluator {

    CellRangeIterator tokenStack = new CellRangeIterator();
    CellRangeIterator valueStack = new CellRangeIterator();
    /**
     * Supplies reference resolution, pooled EDouble/ELong/MatrixToken objects, array-evaluation
     * state and the pushError error sink used throughout this class.
     */
    FormulaEvaluator2 context;
    public String formulaText;
    /**
     * Refreshed from the sheet's workbook each time setSheet runs.
     */
    boolean date1904;
    /**
     * Used for direct cell lookups and string-to-number parsing. reset clears it and getSheetFor
     * refills it from the workbook.
     */
    private Worksheet sheet;
    /**
     * Written only by countRangeCells and read back through getCurrentSheet.
     */
    private Worksheet refSheet;
    boolean ignoreErrors;

    boolean nullAsZero;
    /**
     * Collects calculators passed to addFilter and is emptied by reset.
     */
    RangeScanner resultBuffer = new RangeScanner();

    double[] buffer;
    private IntList numberCache;
    private LongStack longStack;
    private DoubleStack doubleStack;
    private DoubleStack auxDoubleStack;
    private StringStack stringStack;
    private ArrayList<Object> objectList;

    FormulaParser2 refResolver;

    /**
     * Every scratch stack starts with capacity 10 and grows on demand.
     */
    public FormulaEvaluator(FormulaParser2 paraReferenceHelper) {
        new LinkedList<>();
        this.buffer = new double[30];

        this.numberCache = new IntList(10);
        this.longStack = new LongStack(10);
        this.doubleStack = new DoubleStack(10);
        this.auxDoubleStack = new DoubleStack(10);
        this.stringStack = new StringStack(10);
        this.objectList = new ArrayList();

        this.refResolver = paraReferenceHelper;
    }

    /**
     * Returns true when any autofilter operator is neither 0 nor 7, or when an advanced filter
     * with a criteria range exists. An autofilter whose operators are all 0 or 7 counts as no
     * filter.
     */
    static boolean hasFilter(Worksheet sheet) {
        if (sheet.getAutoFilterData() != null) {
            int[] arrayOfInt = sheet.getAutoFilterData().getOperator();
            for (int i = 0; i < arrayOfInt.length; i++) {
                if ((arrayOfInt[i] != 0) && (arrayOfInt[i] != 7)) {
                    return true;
                }
            }
        }
        return (sheet.getAdvancedFilter() != null) && (sheet.getAdvancedFilter().getCriteriaRange() != null);
    }

    static String readString(DoorsWorkbook doorsWorkbook, byte[] stringBytes, int charStart, int charEnd) {
        return doorsWorkbook.decodeString(stringBytes, charStart, charEnd);
    }

    // 转换为逻辑值: 非零数值为 1, 零为 0; 无法转换时返回 NaN
    public static double toNumber(Object paraObject) {
        // Numbers collapse to a logical value, so DoubleToken 2.5 gives 1.0 and Integer 0 gives
        // 0.0. Only booleans and the strings "TRUE"/"FALSE" (case-insensitive) are tried once the
        // value proves non-numeric.
        double d;
        if (paraObject == null) {
            return 0.0D;
        }
        if ((paraObject instanceof LongToken)) {
            d = ((LongToken) paraObject).value;
        } else if ((paraObject instanceof DoubleToken)) {
            d = ((DoubleToken) paraObject).value;
        } else if ((paraObject instanceof Number)) {
            d = ((Number) paraObject).doubleValue();
        } else {
            d = Double.NaN;
        }
        if (!Double.isNaN(d)) {
            return d != 0.0D ? 1.0D : 0.0D;
        }
        if (paraObject == Boolean.TRUE) {
            return 1.0D;
        }
        if (paraObject == Boolean.FALSE) {
            return 0.0D;
        }
        if ((paraObject instanceof String)) {
            String s = (String) paraObject;
            if (s.equalsIgnoreCase("TRUE")) {
                return 1.0D;
            }
            if (s.equalsIgnoreCase("FALSE")) {
                return 0.0D;
            }
        }
        // Any other string or object reaches here with d still NaN, which callers treat as a
        // conversion failure.
        return d;
    }

    /**
     * Unlike toNumber this keeps the numeric magnitude, so LongToken 5 gives 5.0 and Boolean.TRUE
     * gives 1.0. Strings are parsed either without sheet context (noRef) or against the current
     * sheet. When the result is NaN, an error code has already been pushed: 7 for unparseable
     * strings and unknown objects, or the error's own type for a FormulaCommonError.
     */
    private double coerceToNumber(Object paraObject, boolean noRef) {
        if ((paraObject instanceof DoubleToken)) {
            return ((DoubleToken) paraObject).value;
        }
        if ((paraObject instanceof Double)) {
            return ((Double) paraObject).doubleValue();
        }
        if ((paraObject instanceof EDouble)) {
            return ((EDouble) paraObject).doubleValue();
        }
        if (paraObject == null) {
            return 0.0D;
        }
        if ((paraObject instanceof LongToken)) {
            return ((LongToken) paraObject).value;
        }
        if ((paraObject instanceof Long)) {
            return ((Long) paraObject).doubleValue();
        }
        if ((paraObject instanceof ELong)) {
            return ((ELong) paraObject).doubleValue();
        }
        if ((paraObject instanceof Boolean)) {
            return ((Boolean) paraObject).booleanValue() ? 1.0D : 0.0D;
        }
        if ((paraObject instanceof String)) {
            double d = noRef ? FormulaParser2.parseNumber(this.refResolver, (String) paraObject)
                    : FormulaParser2.parseNumberInSheet(this.refResolver, (String) paraObject, this.sheet);
            if (Double.isNaN(d)) {
                this.context.pushError((short) 7);
            }
            return d;
        }
        if ((paraObject instanceof FormulaCommonError)) {
            int i = ((FormulaCommonError) paraObject).getErrorType();
            this.context.pushError((short) i);
        } else {
            this.context.pushError((short) 7);
        }
        return Double.NaN;
    }

    /**
     * Returns null only for non-numeric, non-boolean objects, which evaluateToString turns into
     * error 7. Numbers of any token or Number type are formatted through FormulaText.toLongText.
     */
    public static String toText(Object value) {
        if ((value instanceof String)) {
            return (String) value;
        }
        if (value == null) {
            return "";
        }
        double d = Double.NaN;
        if ((value instanceof LongToken)) {
            d = ((LongToken) value).value;
        } else if ((value instanceof DoubleToken)) {
            d = ((DoubleToken) value).value;
        } else if ((value instanceof Number)) {
            d = ((Number) value).doubleValue();
        }
        if (!Double.isNaN(d))
            return FormulaText.toLongText(d);
        if (value == Boolean.TRUE) {
            return "TRUE";
        }
        if (value == Boolean.FALSE) {
            return "FALSE";
        }
        return null;
    }

    static byte[] toBytes(DoorsWorkbook book, String value) {
        return book.stringToBytes(value);
    }

    /**
     * Grows the shared stack first so the caller can fill up to expectedCapacity entries with
     * addDirect, which skips capacity checks.
     */
    StringStack prepareStringStack(int expectedCapacity) {
        this.stringStack.ensureCapacity(expectedCapacity);
        return this.stringStack;
    }

    /**
     * Returns the workbook's reference entry only when neither sheet bound in objs[1] is -1 and
     * objs[0] is non-null. Negative indexes and incomplete entries give null.
     */
    Object[] findValidReference(int index) {
        if (index < 0) {
            return null;
        }
        Object[] objs = this.sheet.getBook().getReference(index);
        if (objs != null) {
            int[] range = (int[]) objs[1];
            if ((range[0] != -1) && (range[1] != -1) && (objs[0] != null)) {
                return objs;
            }
        }
        return null;
    }

    /**
     * True only when the reference spans more than one sheet: bounds [2,4] give true, [3,3] gives
     * false, and any -1 bound gives false. May fill the cached sheet through getSheetFor.
     */
    boolean isRangeReference(DoorsWorkbook book, int referenceIndex) {
        if (referenceIndex < 0) {
            return false;
        }
        Object[] objs = getSheetFor(book).getBook().getReference(referenceIndex);
        if (objs != null) {
            int[] range = (int[]) objs[1];
            if ((range[0] != range[1]) && (range[0] != -1) && (range[1] != -1)) {
                return true;
            }
        }

        return false;
    }


    public void addFilter(FormulaCalculator calculator) {
        this.resultBuffer.add(calculator);
    }

    void setSheet(Worksheet sheet) {
        this.sheet = sheet;
        this.date1904 = sheet.getBook().is1904DateSystem();
    }

    /**
     * A token of type 16 is returned as is. Types 4 and 18 go through resolveRange, and a
     * non-matrix result becomes the error object for its type. Every other token is evaluated and
     * converted to a pooled number object. All non-matrix results are wrapped in a borrowed 1x1
     * matrix.
     */
    MatrixToken toMatrix(CToken token) {
        Object result = null;
        short type = token.getType();
        MatrixToken matrix;
        if (type == 16) {
            matrix = (MatrixToken) token;
        } else {
            if ((type == 4) || (type == 18)) {
                CToken temp = resolveRange((RangeToken) token);
                if ((temp instanceof MatrixToken)) {
                    return (MatrixToken) temp;
                } else {
                    result = FormulaCommonError.getError(temp.getType());
                }
            } else {
                Object value = evaluateValue(token);
                if ((value instanceof CToken)) {
                    // evaluateValue returns LongToken and DoubleToken tokens unchanged, so this
                    // copies them into pooled ELong/EDouble objects rather than storing parser
                    // tokens in the matrix.
                    value = evaluateToNumberObject((CToken) value);
                }
                result = value;
            }
            matrix = this.context.borrowMatrixToken(1, 1);
            matrix.setObject(0, 0, result);
        }
        return matrix;
    }

    public CToken resolveRange(RangeToken range) {
        return resolveRangeWithin(range, -1, -1);
    }

    /**
     * Only ARangeToken carries a table index; other ranges pass -1. Row and column -1 mean no
     * array position.
     */
    CToken resolveRangeWithin(RangeToken range, int arrayRow, int arrayCol) {
        int tableIndex = (range instanceof ARangeToken) ? ((ARangeToken) range).tableIndex : -1;
        return this.context.expandRangeValues(range, tableIndex, arrayRow, arrayCol);
    }

    /**
     * Clears the sheet too, so the next getSheetFor call re-derives it from the workbook. Always
     * returns false.
     */
    boolean reset() {
        this.sheet = null;
        this.longStack.reset();
        this.doubleStack.reset();
        this.stringStack.reset();
        this.objectList.clear();
        this.numberCache.clear();
        this.tokenStack.reset();
        this.valueStack.reset();
        this.resultBuffer.reset();
        return false;
    }

    /**
     * Goes through toNumber, so the result is logical: a cell holding 5 yields 1.0. Error tokens
     * push their own type, error values push their stored type, and values that can't be converted
     * push 7; each of these returns NaN.
     */
    public double evaluateNumber(CToken token) {
        short type = token.getType();
        if (FormulaUtil.isErrorToken(type)) {
            this.context.pushError(type);
            return Double.NaN;
        }
        Object value = evaluateValue(token);
        if ((value instanceof FormulaCommonError)) {
            this.context.pushError((short) ((FormulaCommonError) value).getErrorType());
            return Double.NaN;
        }
        double number = toNumber(value);
        if (Double.isNaN(number)) {
            this.context.pushError((short) 7);
            return Double.NaN;
        }
        return number;
    }

    SpreadsheetBook getWorkbook(DoorsWorkbook book) {
        return getSheetFor(book).getBook();
    }

    /**
     * Lazily takes the sheet from the workbook's document info the first time it is needed after
     * reset.
     */
    Worksheet getSheetFor(DoorsWorkbook book) {
        if (this.sheet == null) {
            this.sheet = book.getDocumentInfo().getSheet();
        }
        return this.sheet;
    }

    public Worksheet getCurrentSheet() {
        return this.refSheet;
    }

    public double evaluateToDouble(CToken token) {
        return evaluateNumberCoerced(token, false);
    }

    /**
     * Error tokens push their type and yield NaN before any evaluation. Everything else goes
     * through coerceToNumber, which keeps magnitudes.
     */
    public double evaluateNumberCoerced(CToken token, boolean noRef) {
        short type = token.type;
        if (FormulaUtil.isErrorToken(type)) {
            this.context.pushError(type);
            return Double.NaN;
        }
        Object value = evaluateValue(token);
        return coerceToNumber(value, noRef);
    }

    public double coerceObjectToDouble(Object value) {
        return coerceToNumber(value, false);
    }

    DoubleStack getDoubleStack() {
        return this.doubleStack;
    }

    IntList getNumberCache() {
        return this.numberCache;
    }

    LongStack getLongStack(int expectedCapacity) {
        this.longStack.ensureCapacity(expectedCapacity);
        return this.longStack;
    }

    /**
     * Like toMatrix, but each token type is handled directly. Number tokens are copied into a
     * pooled EDouble, with long values widened to double, and the result is wrapped in a borrowed
     * 1x1 matrix. Unlike toMatrix, a failed range resolution or an unsupported token pushes an
     * error code and returns null, so callers must check for null.
     */
    public MatrixToken evaluateToMatrix(CToken token) {
        Object result = null;
        short type = token.getType();
        if ((type == 0) || (type == 1)) {
            EDouble number = this.context.borrowEDouble();
            number.value = (type == 0 ? ((LongToken) token).value : ((DoubleToken) token).value);
            result = number;
        } else if (type == 3) {
            CellToken ct = (CellToken) token;
            int cellRowIndex = ct.row;
            short cellColIndex = ct.col;
            // Requires the sheet to have been set; the context's calculation state is passed
            // through to the cell lookup.
            result = this.sheet.getCellValueForFormula(cellRowIndex, cellColIndex, this.context.calcContext);
        } else if (type == 6) {
            result = Boolean.TRUE;
        } else if (type == 5) {
            result = Boolean.FALSE;
        } else if (type == 109) {
            result = ((ObjectToken) token).obj;
        } else if (type == 16) {
            return (MatrixToken) token;
        } else if (type == 17) {
            ACellToken acToken = (ACellToken) token;
            int row = acToken.row;
            short col = acToken.col;
            int tableIndex = acToken.tableIndex;
            boolean lastDollarFlag = acToken.nameFlag;
            // A single-cell reference is resolved as a range whose start and end are the same
            // cell.
            result = this.context.resolveReference(tableIndex, row, col, row, col, lastDollarFlag);
        } else if ((type == 4) || (type == 18)) {
            CToken temp = resolveRange((RangeToken) token);
            if ((temp instanceof MatrixToken)) {
                return (MatrixToken) temp;
            }
            type = temp.getType();
            this.context.pushError(type);
            return null;
        } else {
            // Error tokens keep their own code and every other unsupported type is reported as 7.
            type = FormulaUtil.isErrorToken(type) ? type : 7;
            this.context.pushError(type);
            return null;
        }
        MatrixToken matrix = this.context.borrowMatrixToken(1, 1);
        matrix.setObject(0, 0, result);
        return matrix;
    }

    DoubleStack getAuxDoubleStack() {
        return this.auxDoubleStack;
    }

    /**
     * Error tokens are returned as error objects without pushing anything. Parser number tokens
     * are copied into pooled ELong/EDouble so the caller never holds a token.
     */
    public Object evaluateToNumberObject(CToken token) {
        short type = token.getType();
        if (FormulaUtil.isErrorToken(type)) {
            return FormulaCommonError.getError(type);
        }
        Object value = evaluateValue(token);
        if ((value instanceof LongToken)) {
            ELong number = this.context.borrowELong();
            number.value = ((LongToken) value).value;
            value = number;
        } else if ((value instanceof DoubleToken)) {
            EDouble number = this.context.borrowEDouble();
            number.value = ((DoubleToken) value).value;
            value = number;
        }
        return value;
    }

    public Object evaluateRaw(CToken token) {
        return this.context.tokenValue(token);
    }

    // 返回引用所跨的工作表个数, 同时记录引用的首个工作表; 引用无效时返回 -1
    public int countRangeCells(CToken range) {
        // refSheet is cleared first, so a -1 result leaves it null.
        this.refSheet = null;
        short type = range.getType();
        int startRow = -1;
        int tableIndex = -1;
        // The context's sheet, not the cached field, is the default for local references.
        Worksheet sh = this.context.getSheet();
        if (type == 17) {
            ACellToken aCell = (ACellToken) range;
            startRow = aCell.row;
            int startCol = aCell.col;
            tableIndex = aCell.tableIndex;
        } else if (type == 18) {
            ARangeToken range1 = (ARangeToken) range;
            startRow = range1.startRow;
            int startCol = range1.startCol;
            tableIndex = range1.tableIndex;
        } else {
            // Tokens other than types 17 and 18, and any negative table index below, count as one
            // sheet: the context's sheet.
            this.refSheet = sh;
            return 1;
        }
        if (tableIndex < 0) {
            this.refSheet = sh;
            return 1;
        }
        Object[] ref = sh.getBook().getReference(tableIndex);
        if (ref != null) {
            WorkBook myWorkbook = (WorkBook) ref[0];
            int[] range1 = (int[]) ref[1];
            int sheetStart = range1[0];
            int sheetEnd = range1[1];
            if ((sheetStart == -1) || (sheetEnd == -1)) {
                return -1;
            }
            if (myWorkbook != null) {
                this.refSheet = myWorkbook.getSheetFromIndex(sheetStart);
            }
            // For sheet bounds [2,4] this returns 3, and refSheet is sheet 2 of the referenced
            // workbook when that workbook is present.
            return sheetEnd - sheetStart + 1;
        }
        return -1;
    }

    /**
     * Central dispatch that every evaluation helper here relies on. Types 0 and 1 return the token
     * itself. Type 3 reads the cell from the cached sheet, so that sheet must be set. Ranges and
     * type-17 cells resolve through the context. A matrix yields the element at the current array
     * position, or its top-left element when no array evaluation is active. Object tokens are
     * unwrapped, type 121 becomes FormulaUtil.errorType7, error tokens become error objects, and
     * anything else yields null.
     */
    public Object evaluateValue(CToken token) {
        Object eDouble;
        short type = token.getType();
        if ((type == 0) || (type == 1)) {
            eDouble = token;
        } else {
            if (type == 3) {
                CellToken ct = (CellToken) token;
                int cellRowIndex = ct.row;
                short cellColIndex = ct.col;
                eDouble = this.sheet.getCellValueForFormula(cellRowIndex, cellColIndex, this.context.calcContext);
            } else {
                if ((type == 4) || (type == 18)) {
                    RangeToken r = (RangeToken) token;
                    // Plain ranges have no table index, so -1 tells the context to use its own
                    // sheet.
                    int sheetIndex = -1;
                    boolean lastDollarFlag = false;
                    if (type == 18) {
                        ARangeToken r1 = (ARangeToken) r;
                        sheetIndex = r1.tableIndex;
                        lastDollarFlag = r1.nameFlag;
                    }
                    return this.context.resolveReference(sheetIndex, r.startRow, r.startCol, r.endRow, r.endCol, lastDollarFlag);
                }
                if (type == 6) {
                    return Boolean.TRUE;
                }
                if (type == 5) {
                    return Boolean.FALSE;
                }
                if (type == 16) {
                    MatrixToken matrix = (MatrixToken) token;
                    return this.context.arrayState.arrayFlag
                            ? matrix.getVectorObject(this.context.arrayState.rowIndex, this.context.arrayState.colIndex)
                            : matrix.getObject(0, 0);
                }
                if (type == 17) {
                    ACellToken acToken = (ACellToken) token;
                    int row = acToken.row;
                    short col = acToken.col;
                    int tableIndex = acToken.tableIndex;
                    boolean lastDollarFlag = acToken.nameFlag;
                    return this.context.resolveReference(tableIndex, row, col, row, col, lastDollarFlag);
                }
                if (type != 121) {
                    if ((type != 109) && (type != 117)) {
                        if (type != 118) {
                            if (FormulaUtil.isErrorToken(type)) {
                                return FormulaCommonError.getError(type);
                            }
                            eDouble = null;
                        } else {
                            eDouble = null;
                        }
                    } else {
                        eDouble = ((ObjectToken) token).obj;
                    }
                } else {
                    eDouble = FormulaUtil.errorType7;
                }
            }
        }
        return eDouble;
    }

    /**
     * Mirrors evaluateNumber but formats with toText. A null return always means an error code was
     * pushed: the token's type, the stored error type, or 7 for values with no text form.
     */
    public String evaluateToString(CToken token) {
        short type = token.getType();
        if (FormulaUtil.isErrorToken(type)) {
            this.context.pushError(type);
            return null;
        }
        Object value = evaluateValue(token);
        if ((value instanceof FormulaCommonError)) {
            this.context.pushError((short) ((FormulaCommonError) value).getErrorType());
            return null;
        }
        String txt = toText(value);
        if (txt == null) {
            this.context.pushError((short) 7);
            return null;
        }
        return txt;
    }

    StringStack getStringStack() {
        return this.stringStack;
    }

    /**
     * Growable String array with a separate count. clear keeps the capacity, while reset also
     * shrinks large arrays.
     */
    public static class StringStack {
        private String[] items;
        private int count;

        public StringStack(int initialCapacity) {
            if (initialCapacity < 0) {
                throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
            }
            this.items = new String[initialCapacity];
        }

        public void add(String value) {
            ensureCapacity(this.count + 1);
            this.items[(this.count++)] = value;
        }

        public void clear() {
            this.count = 0;
        }

        //	确保仓库的容量能容纳所要求的元素个数, 必要时可能需要增加仓库容量
        public void ensureCapacity(int minCapacity) {
            int oldCapacity = this.items.length;
            if (minCapacity > oldCapacity) {
                // Grows by half plus one, so a capacity of 10 needing 11 becomes 16. A larger
                // request such as 40 is used exactly.
                int newCapacity = oldCapacity * 3 / 2 + 1;
                if (newCapacity < minCapacity) {
                    newCapacity = minCapacity;
                }
                String[] newItems = new String[newCapacity];
                System.arraycopy(this.items, 0, newItems, 0, this.count);
                this.items = newItems;
            }
        }

        // 在仓库末尾追加元素, 不检查容量
        public void addDirect(String value) {
            // The caller must reserve space with ensureCapacity first; otherwise a full array
            // throws ArrayIndexOutOfBoundsException.
            this.items[(this.count++)] = value;
        }

        // 获得仓库指定位置上的元素
        public String get(int index) {
            return this.items[index];
        }

        // 清空仓库, 必要时可能需要缩小仓库容量
        public void reset() {
            // Arrays longer than 16 are replaced by a fresh array of 10 so that one large
            // evaluation does not keep its enlarged array after reset. Smaller arrays are kept.
            if (this.items.length > 16) {
                this.items = new String[10];
            }
            this.count = 0;
        }

        // 返回仓库中元素的个数
        public int size() {
            return this.count;
        }

    }

    /**
     * Growable double array with the same growth and shrink rules as StringStack.
     */
    public static class DoubleStack {
        private double[] items;
        private int count;

        public DoubleStack(int initialCapacity) {
            if (initialCapacity < 0) {
                throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
            }
            this.items = new double[initialCapacity];
        }

        public void add(double value) {
            ensureCapacity(this.count + 1);
            this.items[(this.count++)] = value;
        }

        public void clear() {
            this.count = 0;
        }

        //	确保仓库的容量能容纳所要求的元素个数, 必要时可能需要增加仓库容量
        public void ensureCapacity(int minCapacity) {
            int oldCapacity = this.items.length;
            if (minCapacity > oldCapacity) {
                int newCapacity = oldCapacity * 3 / 2 + 1;
                if (newCapacity < minCapacity) {
                    newCapacity = minCapacity;
                }
                double[] newItems = new double[newCapacity];
                System.arraycopy(this.items, 0, newItems, 0, this.count);
                this.items = newItems;
            }
        }

        // 获得仓库指定位置上的元素
        public double get(int index) {
            return this.items[index];
        }

        // 仓库是否为空
        public boolean isEmpty() {
            return this.count == 0;
        }

        // 清空仓库, 必要时可能需要缩小仓库容量
        public void reset() {
            if (this.items.length > 16) {
                this.items = new double[10];
            }
            this.count = 0;
        }

        // 返回仓库中元素的个数
        public int size() {
            return this.count;
        }

        // 将仓库元素返回, 复制至一个新的数组
        public double[] toArray() {
            // The copy holds only the count used entries, so later writes to the stack never
            // affect the returned array.
            double[] copy = new double[this.count];
            System.arraycopy(this.items, 0, copy, 0, this.count);
            return copy;
        }

    }

    /**
     * Growable long array with the same growth and shrink rules as StringStack. The no-argument
     * constructor starts at capacity 10.
     */
    public static class LongStack {
        private long[] items;
        private int count;

        public LongStack() {
            this(10);
        }

        public LongStack(int initialCapacity) {
            if (initialCapacity < 0) {
                throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);
            }
            this.items = new long[initialCapacity];
        }

        public void add(long value) {
            ensureCapacity(this.count + 1);
            this.items[(this.count++)] = value;
        }

        public void clear() {
            this.count = 0;
        }

        //	确保仓库的容量能容纳所要求的元素个数, 必要时可能需要增加仓库容量
        public void ensureCapacity(int minCapacity) {
            int oldCapacity = this.items.length;
            if (minCapacity > oldCapacity) {
                int newCapacity = oldCapacity * 3 / 2 + 1;
                if (newCapacity < minCapacity) {
                    newCapacity = minCapacity;
                }
                long[] newItems = new long[newCapacity];
                System.arraycopy(this.items, 0, newItems, 0, this.count);
                this.items = newItems;
            }
        }

        // 在仓库末尾追加元素, 不检查容量
        public void addDirect(long value) {
            // Like StringStack.addDirect, this relies on an earlier ensureCapacity call to leave
            // room.
            this.items[(this.count++)] = value;
        }

        // 获得仓库指定位置上的元素
        public long get(int index) {
            return this.items[index];
        }

        // 仓库是否为空
        public boolean isEmpty() {
            return this.count == 0;
        }

        // 清空仓库, 必要时可能需要缩小仓库容量
        public void reset() {
            if (this.items.length > 16) {
                this.items = new long[10];
            }
            this.count = 0;
        }
    }
}
