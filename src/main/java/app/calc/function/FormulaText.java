/*
 * Turns a formula's postfix token array back into display text such as =SUM(A1,B1), formatting
 * numbers, quoted strings and cell references along the way. buildFormulaText is the core: it
 * walks the tokens, renders each one into the shared buffer, and pushes the fragment onto the
 * shared operand stack, from which operators and functions pop their arguments; whatever remains
 * at the end is joined after '='. Reference tokens become a CellReference, are shifted by a row
 * and column offset for shared, conditional and type-6 formulas, and are printed by addressToText
 * in A1 or R1C1 style. The static buffer, stack, cached formula and prefix flag are shared by
 * every call, so buildFormulaText and the two entry points that set shared state are synchronized
 * on the class.
 */
package app.calc.function;

import emo.commonkit.SheetUtils;
import emo.commonkit.number.NumberUtil;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.CellAddress;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.CellToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.ExtToken;
import emo.ss.calc.parser.token.FieldToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.JumpToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.NameToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.model.data.Name;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.funcs.NameFunction;
import emo.ss.model.groupcache.LineItem;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.ss1.data.Formula;
import emo.ss.filter.FormulaUtil;

import java.util.Stack;

/**
 * 公式 token 流与显示文本的转换工具。提供公式的文本化、引用转换、
 * 数字格式化以及透视表字段公式的文本化输出。
 */
public final class FormulaText {

    /**
     * Reusable Formula holder used by tokensToTextFlag to wrap a bare token array; it is created
     * lazily and discarded by clearCache.
     */
    private static Formula cachedFormula;
    /**
     * Text fragments produced so far during the postfix walk; buildFormulaText clears it before
     * each conversion, so leftovers from an aborted call do not leak into the next one.
     */
    private static Stack<String> operands = new Stack<String>();
    /**
     * Scratch builder reused for every token's fragment and for the final assembly; it is reset
     * before each token, so no fragment may depend on earlier buffer contents.
     */
    private static StringBuilder buffer = new StringBuilder();
    /**
     * True only while formulaToXlfnText is running; because that method holds the class lock
     * across set, build and reset, other conversions wait and never see the flag set.
     */
    private static boolean xlfnPrefix = false;

    private FormulaText() {
    }

    // 导出时需加 "_xlfn." 前缀的函数类型
    private static boolean isFutureFunction(int token) {
        // The bounds of the three ranges are inclusive, so 482 through 493 covers twelve token
        // types.
        return token == 402
                || token == 403
                || token == 616
                || (token >= 482 && token <= 493)
                || (token >= 728 && token <= 730)
                || (token >= 796 && token <= 798);
    }

    /**
     * Not synchronized; the next tokensToTextFlag call simply allocates a fresh holder.
     */
    public static void clearCache() {
        cachedFormula = null;
    }

    /**
     * Null gives an empty string, numbers are formatted with threshold 15, booleans are printed in
     * upper case, and any other object falls back to toString.
     */
    public static String valueToText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Number) {
            return formatNumber(((Number) value).doubleValue(), 15);
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "TRUE" : "FALSE";
        }
        return value.toString();
    }

    private static String toShortText(double value) {
        // Threshold 21 is used for numeric literals and array constants inside formulas.
        return formatNumber(value, 21);
    }

    public static String toLongText(double value) {
        // Same formatting as toShortText, but the switch to exponent form happens at threshold 20.
        return formatNumber(value, 20);
    }

    /**
     * 将公式对象转换为可识别的文本。
     *
     * @param formula 公式对象
     * @return 可识别的文本
     */
    public static String formulaToText(SheetFormula formula, Worksheet sheet, int row, int col) {
        // Not synchronized itself; the lock is taken by buildFormulaText. No pivot layout is
        // passed, so formulas that contain field tokens are expected to come through
        // pivotFormulaText.
        return buildFormulaText(formula, sheet, row, col, null);
    }

    /**
     * 将公式对象转换为文本，xlfn 为 true 时给新版函数名加上 "_xlfn." 前缀。
     */
    public static synchronized String formulaToXlfnText(SheetFormula formula, Worksheet sheet, int row, int col, boolean xlfn) {
        // The flag is set and reset while the class lock is held, so a concurrent formulaToText
        // blocks until the prefix is switched off again.
        FormulaText.xlfnPrefix = xlfn;
        String text = buildFormulaText(formula, sheet, row, col, null);
        FormulaText.xlfnPrefix = false;
        return text;
    }

    public static String tokensToText(CToken[] tokens, Worksheet sheet, int row, int col) {
        // Passing false leaves the formula type at its current value, so references are not moved
        // by the cell position.
        return tokensToTextFlag(tokens, sheet, row, col, false);
    }

    /**
     * Chooses the token array and the reference offset (relRow, relCol) from the formula type,
     * then evaluates the postfix tokens into text fragments. Returns an empty string for a null
     * formula or a missing shared range, and null as soon as any token yields an empty fragment.
     */
    private static synchronized String buildFormulaText(SheetFormula formula, Worksheet sheet, int row, int col, PivotCellLayout pivotLayout) {
        CToken[] tokens;
        int relRow = 0;
        int relCol = 0;
        if (formula == null) {
            return "";
        }
        int formulaType = formula.getFormulaType();
        // Type 3 is rendered from its first two tokens only, as {=, a fixed label character, (
        // then the two references separated by the argument separator, then )}; tokens other than
        // errors and cell tokens add nothing here.
        if (formulaType == 3) {
            tokens = formula.getTokenArray();
            buffer.setLength(0);
            buffer.append("{=");
            buffer.append("\u8868");
            buffer.append('(');
            // Requires at least two tokens; the separator goes only after the first, so with a
            // comma the inner text reads "A1,B2".
            for (int i = 0; i < 2; i++) {
                CToken t = tokens[i];
                short tt = t.getType();
                if (FormulaUtil.isErrorToken(tt)) {
                    buffer.append(FormulaCommonError.getCommonErrorString(tt));
                } else
                    switch (tt) {
                        case 3: {
                            // In R1C1 mode the relative flags are cleared so the references print
                            // as absolute row and column numbers. They are then restored.
                            boolean isRCFlag = sheet.getBook().isRCFlag();
                            boolean rowRel = ((CellToken) t).bRowRel;
                            boolean colRel = ((CellToken) t).bColRel;
                            if (isRCFlag) {
                                ((CellToken) t).bRowRel = false;
                                ((CellToken) t).bColRel = false;
                            }
                            // The row and column of -1 together with a zero offset mean the
                            // reference is not moved, only kept inside the sheet limits by
                            // shiftClamped.
                            buffer.append(tokenToText(t, sheet, -1, -1, 0, 0, false));
                            if (isRCFlag) {
                                ((CellToken) t).bRowRel = rowRel;
                                ((CellToken) t).bColRel = colRel;
                            }
                            break;
                        }
                    }
                if (i == 0) {
                    buffer.append(TextUtil.argumentSeparator());
                }
            }
            buffer.append(')');
            buffer.append('}');
            return buffer.toString();
        } else if (formulaType == 1) {
            // A shared formula keeps its tokens in the sheet's shared range, so they are rendered
            // relative to that range's anchor cell.
            FormulaRange shared = sheet.getSharedData(formula.getIndex());
            if (shared == null) {
                return "";
            }
            Formula sharedFormula = (Formula) shared.getFormula();
            tokens = sharedFormula.getTokenArray();
            // Offset from the anchor: a shared formula anchored at row 2 and shown at row 5 gives
            // relRow 3, so relative references print three rows lower.
            relRow = row - shared.getFormulaRow();
            relCol = col - shared.getFormulaCol();
        } else if (formulaType == 4) {
            tokens = formula.getTokenArray();
            // Conditional formats are shifted from the position recorded by ConditionalFormatUtil;
            // when none is recorded the offset stays 0.
            int[] offset = ConditionalFormatUtil.getLastPosition();
            if (offset != null) {
                relRow = row - offset[0];
                relCol = col - offset[1];
            }
        } else if (formulaType == 6) {
            tokens = formula.getTokenArray();
            // Type 6 uses the target cell itself as the offset, so each relative part moves by the
            // full row and column numbers.
            relRow = row;
            relCol = col;
        } else {
            tokens = formula.getTokenArray();
        }
        int len = tokens.length;
        final SpreadsheetBook book = sheet.getBook();
        // Postfix evaluation: each token's text is pushed, and operators and functions replace
        // their popped operands with one combined fragment.
        operands.clear();

        for (int i = 0; i < len; i++) {
            buffer.delete(0, buffer.length());
            CToken token = tokens[i];
            // Jump tokens carry no text and are skipped before the empty-fragment check.
            if (token instanceof JumpToken) {
                continue;
            }
            short type = token.getType();
            if (FormulaUtil.isErrorToken(type)) {
                buffer.append(FormulaCommonError.getCommonErrorString(type));
            } else if (type == 801) {
                // Parenthesises the top operand; an empty operand leaves the fragment empty, which
                // ends the conversion with null at the check below.
                String buf = operands.pop();
                if (buf != null && buf.length() > 0) {
                    buffer.append('(');
                    buffer.append(buf);
                    buffer.append(')');
                }
            } else if (type == 110) {
                ExtToken ext = (ExtToken) token;
                // External functions carry their own name string and argument count instead of a
                // built-in type.
                appendFunction(ext.strExternal, ext.nPar, buffer, operands);
            } else {
                if (CriteriaMatcher.isFunctionToken(type)) {
                    // The prefix goes into the buffer before the name, so appendFunction writes
                    // the name right after it.
                    if (FormulaText.xlfnPrefix && isFutureFunction(type)) {
                        buffer.append("_xlfn.");
                    }
                    appendFunction(SheetUtils.getFunctionName(type), ((FunToken) token).nPar, buffer, operands);
                } else if ((type >= 200 &&
                        type <= 204) ||
                        (type >= 205 &&
                                type <= 210) ||
                        type == 212 ||
                        type == 211 ||
                        type == 214 ||
                        type == 255) {
                    // Maps the operator type to its text; the union operator (211) prints as a
                    // space, and 255 uses the locale's argument separator.
                    String sign = null;
                    switch (type) {
                        case 200:
                            sign = "+";
                            break;
                        case 201:
                            sign = "-";
                            break;
                        case 202:
                            sign = "*";
                            break;
                        case 203:
                            sign = "/";
                            break;
                        case 204:
                            sign = "^";
                            break;
                        case 212:
                            sign = "&";
                            break;
                        case 209:
                            sign = ">";
                            break;
                        case 208:
                            sign = ">=";
                            break;
                        case 206:
                            sign = "<=";
                            break;
                        case 205:
                            sign = "<";
                            break;
                        case 207:
                            sign = "=";
                            break;
                        case 210:
                            sign = "<>";
                            break;
                        case 211:
                            sign = " ";
                            break;
                        case 255:
                            sign = String.valueOf(TextUtil.argumentSeparator());
                            break;
                        case 214:
                            sign = ":";
                            break;
                    }
                    // With fewer than two operands on the stack nothing is appended, and the empty
                    // fragment makes the method return null.
                    appendBinaryOp(buffer, operands, sign);
                } else {
                    switch (type) {
                        case 0:
                            buffer.append(toShortText(((LongToken) token).value));
                            break;
                        case 1:
                            buffer.append(toShortText(((DoubleToken) token).value));
                            break;
                        case 2: {
                            // The high 32 bits hold the field index and the low 32 bits the item
                            // index; for example (3L << 32) | 5 gives field 3, item 5.
                            long fieldItem = ((FieldToken) token).fieldItem;
                            int fieldIndex = (int) (fieldItem >> 32);
                            // If the field is not found, "#NAME?" is used as its name, but text is
                            // written only when the item index is -1.
                            String name = "#NAME?";
                            LineItem item = pivotLayout.getDataModel().getLineItem(fieldIndex);
                            if (item != null) {
                                name = item.getName();
                            }
                            String fieldName = pivotLayout.quoteSheetName(name);
                            int itemIndex = (int) fieldItem;
                            // Item -1 means the whole field, so only the quoted field name is
                            // printed; otherwise the output is Field[Item], with both parts quoted
                            // by the layout.
                            if (itemIndex == -1) {
                                buffer.append(fieldName);
                            } else if (item != null) {
                                buffer.append(fieldName);
                                buffer.append('[');
                                String i_Value = (String) pivotLayout.getDataModel().getItemValue(fieldIndex, itemIndex, true);
                                String tVal = pivotLayout.quoteSheetName(i_Value);
                                buffer.append(tVal);
                                buffer.append(']');
                            }
                            break;
                        }
                        case 15:
                            // Name references are read into a CellReference and printed by
                            // addressToText, which builds the quoted book and sheet prefix.
                            buffer.append(addressToText(
                                    toReference(token, sheet), sheet, row, col));
                            break;
                        case 16:
                            appendArray(buffer, (MatrixToken) token);
                            break;
                        case 118:
                            // 缺省参数：压入一个空串，不做空文本检查。
                            operands.push("");
                            // The empty operand is pushed directly and continue skips the check
                            // below, which would otherwise abort on an empty fragment.
                            continue;
                        default:
                            if (type == 3 || type == 4 ||
                                    type == 17 || type == 18 ||
                                    type == 21 || type == 22) {
                                // Conditional and type-6 formulas wrap shifted references around
                                // the sheet; the other formula types clamp them at the edges.
                                boolean rel = formulaType == 4 || formulaType == 6;
                                buffer.append(tokenToText(token, sheet, row, col, relRow, relCol, rel));
                            } else if (type == 19 ||
                                    type == 20) {
                                // These reference types are printed as #REF! without reading any
                                // address from the token.
                                buffer.append("#REF!");
                            } else
                                switch (type) {
                                    case 6:
                                        buffer.append("TRUE");
                                        break;
                                    case 5:
                                        buffer.append("FALSE");
                                        break;
                                    case 215:
                                        String buf = operands.pop();
                                        if (buf != null && buf.length() > 0) {
                                            buffer.append('(');
                                            buffer.append(buf);
                                            buffer.append(')');
                                        }
                                        break;
                                    case 216:
                                    case 217:
                                        // Unary plus or minus is prefixed to the operand it pops;
                                        // case 213 appends a percent sign to the operand it pops.
                                        buffer.append(type == 216 ? '+' : '-');
                                        buffer.append(operands.pop());
                                        break;
                                    case 213:
                                        buffer.append(operands.pop());
                                        buffer.append('%');
                                        break;
                                    case 109:
                                        // String constants are wrapped in double quotes, and each
                                        // inner double quote is doubled.
                                        buffer.append(quoteDouble((String) ((ObjectToken) token).obj));
                                        break;
                                    case 107:
                                        // The mask reads the low 16 bits as an unsigned index, so
                                        // a stored -1 becomes 65535.
                                        int nameIdx = ((NameToken) token).nameIndex & 0xffff;
                                        buffer.append(book.getRangeName(nameIdx));
                                        break;
                                    case 219:
                                    case 220:
                                        // Pushes a single space (220) or carriage return (219) as
                                        // its own fragment; appendFunction recognises such
                                        // whitespace-only fragments and does not count them as
                                        // arguments.
                                        for (int j = 0; j < 1; j++) {
                                            char c = type == 220 ? ' ' : '\r';
                                            buffer.append(c);
                                        }
                                        break;
                                }
                    }
                }
            }
            // Any token that produced no text, including an unhandled type, makes the whole
            // conversion return null.
            if (buffer.length() == 0) {
                return null;
            }
            operands.push(buffer.toString());
        }
        buffer.delete(0, buffer.length());
        buffer.append('=');
        // Removing from index 0 takes the fragments in the order they were pushed; normally one
        // remains, but several are joined with no separator between them.
        for (int i = operands.size() - 1; i >= 0; i--) {
            String buf = operands.remove(0);
            buffer.append(buf);
        }
        String ret = buffer.toString();
        // Type 2 output is wrapped in braces, for example {=A1:B2*2}.
        if (formulaType == 2) {
            ret = "{" + ret + "}";
        }
        return ret;
    }

    public static String pivotFormulaText(SheetFormula formula, PivotCellLayout pivotLayout) {
        // Row and column 0 are passed, so only shared, conditional and type-6 offsets would move
        // references here.
        return buildFormulaText(formula, pivotLayout.getSheet(), 0, 0, pivotLayout);
    }


    public static synchronized String tokensToTextFlag(CToken[] tokens, Worksheet sheet,
                                                       int row, int col, boolean flag) {
        // The holder is reused across calls, and the class lock keeps two callers from sharing it
        // at once.
        if (cachedFormula == null) {
            cachedFormula = new Formula();
        }
        cachedFormula.setTokenArray(tokens);
        if (flag) {
            // Type 6 makes buildFormulaText shift relative references by (row, col) with
            // wrap-around; the type is put back to 0 afterwards so later calls without the flag
            // are not shifted.
            cachedFormula.setFormulaType(6);
        }
        String result = buildFormulaText(cachedFormula, sheet, row, col, null);
        if (flag) {
            cachedFormula.setFormulaType(0);
        }
        return result;
    }


    public static String quoteSingle(String value) {
        // Wraps the value in single quotes and doubles any single quote inside it, so O'Neil
        // becomes 'O''Neil'.
        return escapeQuoted(value, '\'', true);
    }

    public static String quoteDouble(String value) {
        return escapeQuoted(value, '"', true);
    }

    /**
     * Pops nPar arguments from the top of the stack and inserts each at the same position just
     * after '(', so the last one popped ends up first. For SUM with a comma separator and "A1",
     * "B1" on the stack, the text grows to SUM(B1, then SUM(A1,B1, and the trailing comma is
     * removed before ')'.
     */
    private static void appendFunction(String func, int nPar, StringBuilder buffer, Stack<String> argsStack) {
        buffer.append(func);
        buffer.append('(');
        int len = buffer.length();
        for (int i = 0; i < nPar; i++) {
            if (!argsStack.isEmpty()) {
                String str = argsStack.pop();
                // A non-empty whitespace fragment is kept in the text but i is decremented, so it
                // does not use up an argument slot and gets no separator. An empty string from a
                // missing argument still counts as one.
                if (str.length() > 0 && str.trim().length() == 0) {
                    i--;
                } else {
                    buffer.insert(len, TextUtil.argumentSeparator());
                }
                buffer.insert(len, str);
            }
        }
        // Removes the trailing separator only if something was inserted, so a call with no
        // arguments prints as SUM().
        if (len != buffer.length()) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        buffer.append(')');
    }

    /**
     * Prints a constant array, with the column separator between cells and the row separator
     * between rows; with ',' and ';' a 2x2 array prints as {1,2;3,4}.
     */
    private static void appendArray(StringBuilder buf, MatrixToken array) {
        int nRow = array.nRow;
        int nCol = (array.nCol & 0xffff);
        buf.append('{');
        for (int i = 0; i < nRow; i++) {
            int len = buf.length();
            for (int j = 0; j < nCol; j++) {
                Object obj = array.getObject(i, j);
                if (obj instanceof Number) {
                    double value = ((Number) obj).doubleValue();
                    buf.append(toShortText(value));
                } else if (obj == Boolean.TRUE) {
                    buf.append("TRUE");
                } else if (obj == Boolean.FALSE) {
                    buf.append("FALSE");
                } else if (obj instanceof String) {
                    buf.append(quoteDouble((String) obj));
                } else if (obj instanceof FormulaCommonError) {
                    buf.append(((FormulaCommonError) obj).toString());
                }
                // Every cell adds a separator, even one whose value matches no branch; at the end
                // of the row the last separator is swapped for the row separator.
                buf.append(TextUtil.columnSeparator());
            }
            if (len != buf.length()) {
                buf.deleteCharAt(buf.length() - 1);
                buf.append(TextUtil.rowSeparator());
            }
        }
        // Removes the row separator left after the last row.
        buf.deleteCharAt(buf.length() - 1);
        buf.append('}');
    }

    /**
     * The right operand is on top, so it is popped first; for the postfix A1 B1 + this produces
     * A1+B1.
     */
    private static void appendBinaryOp(StringBuilder buffer, Stack<String> stack, String op) {
        if (stack.isEmpty()) {
            return;
        }
        String rhs = stack.pop();
        if (stack.isEmpty()) {
            return;
        }
        String lhs = stack.pop();
        buffer.append(lhs);
        buffer.append(op);
        buffer.append(rhs);
    }

    /**
     * Prints a reference as text: name references get a quoted book and sheet prefix,
     * sheet-qualified cell references get a quoted prefix, and the address itself is printed in A1
     * or R1C1 style. A null reference gives an empty string.
     */
    public static String addressToText(CellReference cellRef, Worksheet sheet, int row, int col) {
        if (cellRef == null) {
            return "";
        }
        short type = cellRef.resolveType();
        StringBuilder buf = new StringBuilder();
        // 名称引用
        if (type == 15) {
            final SpreadsheetBook book = sheet.getBook();
            Worksheet curSheet = book.getSheet(cellRef.sheetName);
            Name rangeName = null;
            NameFunction function = NameFunction.getFunction(book);
            if (function != null) {
                rangeName = function.getName2(curSheet, cellRef.rangeName);
            }
            boolean sp = rangeName != null && rangeName.isSpecial();
            String sheetName = cellRef.sheetName;
            // A special name with no sheet of its own is shown as belonging to the current sheet.
            if (sheetName.length() == 0 && sp) {
                sheetName = sheet.getName();
            }
            buf.append('\'');
            // The path and file name go before the sheet; the file name is in brackets only when a
            // sheet name follows, as in 'C:\dir\[Book.xls]Sheet1'!Name.
            if (cellRef.path.length() > 0 || cellRef.fileName.length() > 0) {
                buf.append(cellRef.path);
                if (sheetName.length() > 0) {
                    buf.append('[');
                }
                buf.append(cellRef.fileName);
                if (sheetName.length() > 0) {
                    buf.append(']');
                }
                DoorsWorkbook book2 = DoorsRegistry.findBook(cellRef.path + cellRef.fileName);
                if (book2 != null && book2.getDocumentInfo() != null) {
                    book2.getDocumentInfo();
                }
            }
            if (sheetName.length() > 0) {
                // No outer quotes are added here because the whole prefix is already inside single
                // quotes; inner quotes are still doubled.
                buf.append(escapeQuoted(sheetName, '\'', false));
            }
            if (cellRef.otherSheet.length() > 0) {
                buf.append(':');
                buf.append(escapeQuoted(cellRef.otherSheet, '\'', false));
            }
            buf.append('\'');
            buf.append('!');
            buf.append(cellRef.rangeName);
        } else {
            // 带工作表前缀的引用
            if (type == 17 ||
                    type == 18 ||
                    type == 21 ||
                    type == 22) {
                buf.append('\'');
                String circleRef = cellRef.fileName;
                if (circleRef != null && circleRef.length() > 0) {
                    buf.append(cellRef.path);
                    buf.append('[');
                    buf.append(cellRef.fileName);
                    buf.append(']');
                }
                // Only types 17 and 18 can print a sheet name; for the other prefixed types, and
                // when the name is empty, the prefix reads #REF!.
                if (cellRef.sheetName.length() > 0 && (type == 17 || type == 18)) {
                    buf.append(escapeQuoted(cellRef.sheetName, '\'', false));
                    if (cellRef.otherSheet.length() > 0) {
                        buf.append(':');
                        buf.append(escapeQuoted(cellRef.otherSheet, '\'', false));
                    }
                } else {
                    buf.append("#REF!");
                }
                buf.append('\'');
                buf.append('!');
            }
            // Valid rows are 0 through 65535 and columns 0 through 16383; the end corner is
            // checked only for range types 4 and 18.
            if (cellRef.startRow < 0 || cellRef.startRow > 65535 ||
                    cellRef.startCol < 0 || cellRef.startCol > 16383 ||
                    ((type == 4 ||
                            type == 18) &&
                            ((cellRef.endRow < 0 || cellRef.endRow > 65535) ||
                                    (cellRef.endCol < 0 || cellRef.endCol > 16383)))) {
                buf.append("#REF!");
            } else if (sheet.isFTSheet() || !sheet.getBook().isRCFlag()) { // FT 工作表强制使用 A1 样式
                // Both printing methods append to buf, which already holds any sheet prefix, and
                // return the complete text.
                return appendAddress(cellRef, buf);
            } else {
                return appendRcReference(cellRef, row, col, buf);
            }
        }
        return buf.toString();
    }

    public static String columnLabel(int idx) {
        // Converts a 0-based column index to letters through SheetUtils.
        return SheetUtils.toColumnLetters(idx);
    }

    public static String cellAddressToText(CellAddress cell, int row, int col) {
        // Uses the sheet of the active book in DoorsRegistry, and the given row and column only
        // for R1C1 output.
        Worksheet sheet = DoorsRegistry.getActive().getDocumentInfo().getSheet();
        return FormulaText.addressToText(toReference(cell, sheet), sheet, row, col);
    }

    private static String tokenToText(CToken token, Worksheet sheet, int row_s, int col_s, int row_o, int col_o, boolean abs) {
        CellReference cell = toReference(token, sheet);
        // Applies the formula offset to the relative parts before printing; an abs value of true
        // selects wrap-around rather than clamping.
        shiftClamped(cell, row_o, col_o, abs);
        return FormulaText.addressToText(cell, sheet, row_s, col_s);
    }

    /** Any reference token (cells, ranges, names) read into a CellReference. */
    private static CellReference toReference(CToken token, Worksheet sheet) {
        CellReference ref = new CellReference();
        ref.setFromToken(token, sheet);
        return ref;
    }

    /** A book address (flag bit 1: absolute row, bit 2: absolute column) as a reference. */
    private static CellReference toReference(CellAddress cell, Worksheet sheet) {
        CellReference ref = new CellReference();
        ref.book = sheet;
        ref.startRow = cell.getStartRow();
        ref.startCol = cell.getStartColumn();
        ref.endRow = cell.getEndRow();
        ref.endCol = cell.getEndColumn();
        ref.startRowAbs = (cell.getStartFlags() & 1) != 0;
        ref.startColAbs = (cell.getStartFlags() & 2) != 0;
        ref.endRowAbs = (cell.getEndFlags() & 1) != 0;
        ref.endColAbs = (cell.getEndFlags() & 2) != 0;
        // A sheet name is set only when the address points to another sheet of the same book, so
        // references on the current sheet print without a prefix.
        Worksheet target = sheet.getBook().getSheet(cell.getStartSheetID());
        if (target != null && target != sheet) {
            ref.sheetName = target.getName();
        }
        if (cell.getEndSheetID() != cell.getStartSheetID()) {
            Worksheet last = sheet.getBook().getSheet(cell.getEndSheetID());
            if (last != null) {
                ref.otherSheet = last.getName();
            }
        }
        // Recomputes the reference type from the fields just set, because addressToText decides
        // between prefixed and range output based on that type.
        ref.resetType();
        return ref;
    }

    /**
     * Moves the relative parts of a reference by the offset. A part moved off the sheet is
     * clamped to the first or last row or column; with wrap (conditional formats, whose relative
     * references are kept from the first cell) it wraps round the sheet instead.
     */
    private static void shiftClamped(CellReference ref, int dr, int dc, boolean wrap) {
        if (!ref.startRowAbs) {
            ref.startRow = movePart(ref.startRow, dr, 65536, wrap);
        }
        if (!ref.startColAbs) {
            ref.startCol = movePart(ref.startCol, dc, 16384, wrap);
        }
        // End parts are moved only when present (non-negative), so a single-cell reference keeps
        // its negative end values.
        if (!ref.endRowAbs && ref.endRow >= 0) {
            ref.endRow = movePart(ref.endRow, dr, 65536, wrap);
        }
        if (!ref.endColAbs && ref.endCol >= 0) {
            ref.endCol = movePart(ref.endCol, dc, 16384, wrap);
        }
    }

    /**
     * Wrap-around example: value 2 moved by -5 gives -3, which wraps to 65533 in a 65536-row
     * sheet; without wrap it is clamped to 0.
     */
    private static int movePart(int value, int delta, int size, boolean wrap) {
        int moved = value + delta;
        if (wrap) {
            return ((moved % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, moved));
    }

    private static String appendAddress(CellReference cellRef, StringBuilder buf) {
        // Whole rows (columns 0 through 16383) print as 3:5 for rows 2 through 4; this check comes
        // first, so a reference that covers the whole sheet prints as rows 1:65536.
        if (cellRef.startCol == 0 && cellRef.endCol == 16383) {
            if (cellRef.startRowAbs) {
                buf.append('$');
            }
            buf.append((cellRef.startRow + 1));
            buf.append(':');
            if (cellRef.endRowAbs) {
                buf.append('$');
            }
            buf.append((cellRef.endRow + 1));
        } else if (cellRef.startRow == 0 && cellRef.endRow == 65535) {
            if (cellRef.startColAbs) {
                buf.append('$');
            }
            buf.append(columnLabel(cellRef.startCol));
            buf.append(':');
            if (cellRef.endColAbs) {
                buf.append('$');
            }
            buf.append(columnLabel(cellRef.endCol));
        } else {
            if (cellRef.startColAbs) {
                buf.append('$');
            }
            buf.append(columnLabel(cellRef.startCol));
            if (cellRef.startRowAbs) {
                buf.append('$');
            }
            buf.append((cellRef.startRow + 1));
            short type = cellRef.resolveType();
            // Only range types add the end corner; a single cell stops after its start.
            if (type == 4 || type == 18) {
                buf.append(':');
                if (cellRef.endColAbs) {
                    buf.append('$');
                }
                buf.append(columnLabel(cellRef.endCol));
                if (cellRef.endRowAbs) {
                    buf.append('$');
                }
                buf.append((cellRef.endRow + 1));
            }
        }
        return buf.toString();
    }

    private static String appendRcReference(CellReference cellRef, int row, int col, StringBuilder buf) {
        // Like appendAddress, but a whole-row or whole-column range prints its second half only
        // when that half differs in index or absoluteness, so a single whole row prints as R3
        // alone.
        if (cellRef.startCol == 0 && cellRef.endCol == 16383) {
            appendRcPart(buf, true, row, cellRef.startRow, cellRef.startRowAbs);
            if (cellRef.startRow != cellRef.endRow || cellRef.startRowAbs != cellRef.endRowAbs) {
                buf.append(':');
                appendRcPart(buf, true, row, cellRef.endRow, cellRef.endRowAbs);
            }
        } else if (cellRef.startRow == 0 && cellRef.endRow == 65535) {
            appendRcPart(buf, false, col, cellRef.startCol, cellRef.startColAbs);
            if (cellRef.startCol != cellRef.endCol || cellRef.startColAbs != cellRef.endColAbs) {
                buf.append(':');
                appendRcPart(buf, false, col, cellRef.endCol, cellRef.endColAbs);
            }
        } else {
            appendRcPart(buf, true, row, cellRef.startRow, cellRef.startRowAbs);
            appendRcPart(buf, false, col, cellRef.startCol, cellRef.startColAbs);
            short type = cellRef.resolveType();
            if (type == 4 || type == 18) {
                buf.append(':');
                appendRcPart(buf, true, row, cellRef.endRow, cellRef.endRowAbs);
                appendRcPart(buf, false, col, cellRef.endCol, cellRef.endColAbs);
            }
        }
        return buf.toString();
    }

    /**
     * Absolute parts print as a 1-based number (R3), relative parts as an offset from the cell
     * being shown (row index 2 seen from row index 4 gives R[-2]), and a zero offset prints the
     * letter alone.
     */
    private static void appendRcPart(StringBuilder buf, boolean isRow, int mainIdx, int idx, boolean absolute) {
        buf.append(isRow ? 'R' : 'C');
        if (absolute) {
            buf.append(idx + 1);
        } else if (idx != mainIdx) {
            buf.append('[');
            buf.append(idx - mainIdx);
            buf.append(']');
        }
    }

    /**
     * Appends the quote character after each quote or escape character found, doubling it;
     * addQuote also wraps the result in the quote.
     */
    private static String escapeQuoted(String target, char quote, boolean addQuote) {
        char esc = TextUtil.escapedChar(quote);
        StringBuilder buf = new StringBuilder();
        int len = target.length();
        int index;
        int next;
        if (addQuote) {
            buf.append(quote);
        }
        // 在每个引号或转义字符之后补一个引号
        for (index = 0; index < len; index = next) {
            int quoteAt = target.indexOf(quote, index);
            int escAt = target.indexOf(esc, index);
            // Uses whichever of the two characters comes first; when there is no quote left, the
            // escape character's position is used.
            if ((quoteAt >= escAt || quoteAt == -1) && escAt != -1) {
                quoteAt = escAt;
            }
            if (quoteAt == -1) {
                break;
            }
            next = quoteAt + 1;
            buf.append(target.substring(index, next));
            buf.append(quote);
        }
        // Appends the text after the last match, or the whole string if nothing matched.
        if (index != -1 && index < len) {
            buf.append(target.substring(index, len));
        }
        if (addQuote) {
            buf.append(quote);
        }
        return buf.toString();
    }

    /**
     * The high 16 bits of getExponentInfo are read as digits and the sign-extended low 16 bits as
     * plain. With mask 15, exponent form is used when plain is at least 15 or at most -14, or when
     * a value between -1 and 1 has digits - plain above 14; otherwise the plain string is used.
     */
    private static String formatNumber(double bits, int mask) {
        int flag = NumberUtil.getExponentInfo(bits);
        int digits = flag >> 16;
        int plain = (short) (flag & 0xffff);
        if (plain >= mask || plain <= -(mask - 1) || -1.0 < bits && bits < 1.0 && digits - plain > mask - 1) {
            StringBuffer buf = new StringBuffer(mask + 2);
            NumberUtil.appendFormatted(buf, bits, 2, digits - 1, 0, 0, false);
            // A minus sign is inserted in front of the text from appendFormatted when the value is
            // negative.
            if (bits < 0.0) {
                buf.insert(0, '-');
            }
            return buf.toString();
        }
        return NumberUtil.toPlainString(bits);
    }
}
