/*
 * Converts a lexed list of FormatToken objects into the postfix CToken array of a Formula, and
 * along the way works out the number-format attr the result should carry. parseFormula sets up the
 * per-parse fields and calls parseExpressionRoot. From there a chain of parseX methods each calls
 * the next tighter level and then appends its operator token, so every operator or function token
 * comes after the tokens of its operands. Each level threads an int[2] state. Element 0 set to 1
 * stops parseUnion from treating type 258 as a union. Element 1 records whether the operand so far
 * is reference-like (1), a plain value (-1) or undecided (0). Wildcard sheet names and references
 * to other files are resolved through expandSheetRange and resolveFile. The attrs passed up the
 * chain are combined by addAttr, multiplyAttr and functionFormat, and getMergedAttr reconciles the
 * result with the target cell's own attr.
 */
package app.formula.parser;

import emo.ss.model.format.SheetRefTable;

import app.autosave.RealTimeSaver;
import app.calc.function.CriteriaMatcher;
import app.calc.function.FormulaText;
import app.calc.function.FormulaUtil;
import app.calc.function.StringTable;
import app.util.AwManager;

import com.android.java.awt.Color;

import emo.commonkit.CellParser;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.NumberFormatParser;
import emo.commonkit.number.FormatToken;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.object.FormulaCommonError;
import emo.fc.oox.xlsx.PivotFormula;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.ExtToken;
import emo.ss.calc.parser.token.FieldToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.JumpToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.MatrixToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.ss.dialog.edit.TextFinder;
import emo.ss.model.pivot.model.PivotCellLayout;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Stack;
import java.util.Vector;

/**
 * Recursive-descent parser that turns a FormatToken list into postfix CToken order for a Formula
 * while inferring a number format for the result. Precedence from loosest: comparison,
 * concatenation, add/sub, mul/div, power, percent, sign, union, intersection, range, primary.
 * Parse state lives in fields, so an instance handles one parse at a time.
 */
final class FormulaParser {

    /**
     * Queue of tokens still to read. advanceToken polls from its head, and several methods push a
     * token back with addFirst so the next advance reads it again. The list handed to parseFormula
     * is therefore consumed and altered.
     */
    private LinkedList<FormatToken> pendingTokens;
    private FormatToken currentToken;
    /**
     * Type of currentToken, or -1 once the queue is empty; every level treats -1 as end of input.
     */
    private int currentType;
    /**
     * Type of the last token that was not one of the two types skipSpaces skips (220, 219).
     * parseFunction checks it to notice a separator placed straight after the opening token.
     */
    private int lastType;
    private int bookId;
    /**
     * Mode of the formula being built. Mode 6 makes parseReference shift references by the
     * formula's own position and lets markArrayToken stamp the final token.
     */
    private short formulaMode;
    private int row;
    private int col;
    private Worksheet sheet;
    private PivotCellLayout pivotModel;
    private boolean allowExternal;
    private boolean addSheetName;
    private boolean needsCalculation;
    private boolean hasVolatileFunc;
    private boolean hasSpecialFunc;
    private DCellAttr formulaAttr;
    private DCellAttr sheetAttr;
    /**
     * Set once a wildcard sheet name has been expanded. parseMultiSheet reads it to decide whether
     * each selected sheet needs its own parse.
     */
    private boolean hasSheetRange;
    /**
     * Keyed by path concatenated with file name. It is emptied at the start of each parseFormula,
     * so a lookup never sees entries from an earlier parse.
     */
    private HashMap<String, File> fileCache = new HashMap<>();
    private ArrayList<CToken> tokens = new ArrayList<>(30);
    /**
     * Scratch buffer for array constants, cleared at the start of each parseArray and copied out
     * into the MatrixToken.
     */
    private ArrayList<Object> constants = new ArrayList<>();
    /**
     * Holds the sign tokens pending in parseUnary. Nested calls each pop exactly as many tokens as
     * they pushed, so one stack serves every nesting depth.
     */
    private Stack<FormatToken> operatorStack = new Stack<>();
    /**
     * When non-zero, addToken stamps this value on each token it appends. parseFunction sets it
     * per argument from FormulaParser2.computeArrayState and restores it afterwards. Value 3 stops
     * nested arguments from recomputing it.
     */
    private byte forcedArrayState;
    /**
     * Passed unchanged to CellParser.parseCell for each reference; reset sets it back to null.
     */
    Boolean arrayFlag;
    /**
     * Absolute path of the file resolveFile last opened, or empty when nothing was opened;
     * expandSheetRange copies it into the reference's address.
     */
    private String resolvedPath;
    /**
     * When set, field tokens take their id from this object instead of from pivotModel; only reset
     * clears it.
     */
    PivotFormula pivotFormula;

    public FormulaParser() {
    }

    /**
     * Moves to the next token without skipping anything and returns it, or returns null at the
     * end. lastType is left unchanged when the outgoing token is one of the space types, so it
     * keeps the last meaningful type.
     */
    private FormatToken advanceToken() {
        FormatToken token;
        short newType;
        if (currentType != 220 && currentType != 219) {
            lastType = currentType;
        }
        if (pendingTokens == null || pendingTokens.isEmpty()) {
            currentToken = null;
            newType = -1;
            token = null;
        } else {
            token = pendingTokens.poll();
            currentToken = token;
            // Prefix plain cell references with the current sheet name when requested
            if (token != null && addSheetName
                    && (token.type == 3 || token.type == 4)) {
                token.text = FormulaText.quoteSingle(sheet.getName()) + "!" + currentToken.text;
                currentToken.type = (currentToken.type == 3)
                        ? (short) 17 : (short) 18;
            }
            newType = currentToken.type;
        }
        currentType = newType;
        return token;
    }

    /**
     * Reads an array constant from the token after the opening one up to the closing type 254, and
     * appends one MatrixToken holding the values row by row. A value may appear only where
     * valueExpected is set, that is at the start or after a separator. Any other token type fails
     * with w10015. Example: {1,2;3,4} gives 2 rows, 2 columns and constants [1L, 2L, 3L, 4L].
     */
    private void parseArray() throws FormulaParsingException {
        skipSpaces();
        constants.clear();
        int rowCount = 1;
        int colCount = 1;
        int maxCols = 1;
        boolean valueExpected = true;
        boolean needEnd = false;
        // In a for loop the update step runs even after continue, so the separator branches are
        // also advanced past by skipSpaces.
        for (; pendingTokens != null && !pendingTokens.isEmpty() && currentType != 254;
                skipSpaces()) {
            switch (currentType) {
                case 0:
                case 1: {
                    if (!valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    double value = FormulaParser2.parseNumber(currentToken.text);
                    if (Double.isNaN(value)) {
                        throw new FormulaParsingException("w10015");
                    }
                    // Integral values are stored as Long and all others as Double, so 2.0 becomes
                    // 2L while 2.5 stays a Double.
                    long longValue = (long) value;
                    if (value != longValue) {
                        constants.add(new Double(value));
                    } else {
                        constants.add(new Long(longValue));
                    }
                    break;
                }
                case 109: {
                    if (!valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    String text = resolveString(currentToken.text);
                    constants.add(text);
                    break;
                }
                case 5: {
                    if (!valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    constants.add(Boolean.FALSE);
                    break;
                }
                case 6: {
                    if (!valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    constants.add(Boolean.TRUE);
                    break;
                }
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13: {
                    if (!valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    constants.add(FormulaCommonError.getError(currentType));
                    break;
                }
                // Column separator. It rejects an empty entry (a separator at the start or two in
                // a row) and any row wider than 256 entries; colCount then counts the column about
                // to start.
                case 260: {
                    colCount++;
                    if (valueExpected || colCount > 256) {
                        throw new FormulaParsingException("w10015");
                    }
                    valueExpected = true;
                    continue;
                }
                // Row separator. The first one records the first row's width in maxCols, and later
                // ones compare each finished row against it. {1,2;3,4;5} passes here but fails at
                // the end check, because the last row has 1 entry against 2.
                case 259: {
                    if (valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    rowCount++;
                    // Every row must have as many columns as the first one
                    if (!needEnd) {
                        needEnd = true;
                    } else if (colCount != maxCols) {
                        throw new FormulaParsingException("w10015");
                    }
                    maxCols = colCount;
                    colCount = 1;
                    valueExpected = true;
                    continue;
                }
                default: {
                    if (valueExpected) {
                        throw new FormulaParsingException("w10015");
                    }
                    throw new FormulaParsingException("w10015");
                }
            }
            valueExpected = false;
        }
        // Running out of input before the closing token, or closing right after a separator, fails
        // the parse.
        if (currentType != 254 || valueExpected) {
            throw new FormulaParsingException("w10015");
        }
        // The final row has no trailing row separator, so its width is compared here; without any
        // row separator, colCount stands as it is.
        if (needEnd) {
            if (colCount != maxCols) {
                throw new FormulaParsingException("w10015");
            }
            colCount = maxCols;
        }
        addToken(new MatrixToken(rowCount, colCount, constants.toArray()));
    }

    /**
     * Looks up the number-format attr of the reference's start cell, so a range takes the format
     * of its top-left cell. Plain references (3, 4) read from the current sheet. Sheet-qualified
     * ones (17, 18) go through FormulaParser2.getBookAndSheet with the table index and give null
     * when that returns nothing. Other types give null.
     */
    private DCellAttr resolveCellAttr(CellReference cell) {
        int r = cell.startRow;
        int c = cell.startCol;
        short type = cell.resolveType();
        DCellAttr result = null;
        if (type == 3 || type == 4) {
            result = sheet.getBook().getCellNumberFormat(sheet.getID(), r, c);
        } else if (type == 17 || type == 18) {
            Object[] info = FormulaParser2.getBookAndSheet(sheet, cell.tableIndex);
            if (info == null) {
                return null;
            }
            WorkBook book = (WorkBook) info[0];
            int sheetId = book.getSheetID(((int[]) info[1])[0]);
            result = book.getCellNumberFormat(sheetId, r, c);
        }
        return result;
    }

    /**
     * Maps a function id to the attr its result should carry. Ids 710 to 739 and unlisted ids give
     * null. The pass-through ids return input, which parseFunction supplies as the first argument
     * attr that was not null. The remaining cases build a fresh DCellAttr on every call. Example:
     * id 320 gives index 6 with "0%", and id 393 gives index 5 with "h:mm".
     */
    private DCellAttr functionFormat(int funcId, DCellAttr input) {
        if (funcId >= 710 && funcId <= 739) {
            return null;
        }
        switch (funcId) {
            case 440:
            case 448:
            case 460:
            case 461:
            case 462:
            case 470:
            case 479:
            case 501:
            case 525:
            case 527:
            case 528:
                return input;
            case 393: {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = 5;
                attr.numberFormat = "h:mm";
                return attr;
            }
            case 320:
            case 323:
            case 332: {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = 6;
                attr.numberFormat = "0%";
                return attr;
            }
            case 380:
            case 395:
            case 1001: {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = 4;
                attr.numberFormat = TextUtil.getDateFormat();
                return attr;
            }
            case 309:
            case 310:
            case 316:
            case 319:
            case 326:
            case 327:
            case 328:
            case 331:
            case 334:
            case 335:
            case 338:
            case 1000: {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = 2;
                attr.numberFormat = "\uffe5#,##0.00;[\u7ea2\u8272]\uffe5-#,##0.00";
                return attr;
            }
            case 391: {
                DCellAttr attr = new DCellAttr();
                attr.hasNumber = true;
                attr.numberIndex = 4;
                attr.numberFormat = TextUtil.getDateFormat();
                return attr;
            }
            // Sets only font colour, underline type and underline colour; no number format is
            // given.
            case 606: {
                DCellAttr attr = new DCellAttr();
                attr.hasFGround = true;
                attr.fontColor = Color.blue;
                attr.hasUType = true;
                attr.underLineType = 2;
                attr.hasUColor = true;
                attr.underLineColor = Color.blue;
                return attr;
            }
            default:
                return null;
        }
    }

    /**
     * Combines operand attrs for * and /. An index-6 attr (the index functionFormat pairs with
     * "0%") is dropped when the other side has no attr. When neither side is 6, the order is: 9
     * wins, then any side in the group 2, 3, 4, 5, then equal indexes, then 8, then 7, else left.
     * Example: index 4 times index 4 gives a General copy.
     */
    private DCellAttr multiplyAttr(DCellAttr left, DCellAttr right) {
        if (left == null) {
            if (right == null) {
                return null;
            }
            if (right.numberIndex == 6) {
                return null;
            }
            return right;
        }
        if (right == null) {
            return (left.numberIndex == 6) ? null : left;
        }
        // Index 11 is first replaced by the type NumberFormatParser.getFormatType reads from the
        // format string. addAttr and getMergedAttr do the same before comparing.
        int leftIdx = left.numberIndex;
        if (leftIdx == 11) {
            leftIdx = NumberFormatParser.getFormatType(left.numberFormat);
        }
        int rightIdx = right.numberIndex;
        if (rightIdx == 11) {
            rightIdx = NumberFormatParser.getFormatType(right.numberFormat);
        }
        if (leftIdx != 6 && rightIdx != 6) {
            if (leftIdx == 9) {
                return left;
            }
            if (rightIdx == 9) {
                return right;
            }
            // When both sides fall in the group 2, 3, 4, 5, a General copy with index 0 is
            // returned. left is cloned rather than edited because the caller may still hold the
            // same object.
            if (leftIdx == 4 || leftIdx == 5 || leftIdx == 2 || leftIdx == 3) {
                if (rightIdx == 4 || rightIdx == 5 || rightIdx == 2 || rightIdx == 3) {
                    left = (DCellAttr) left.clone();
                    left.numberIndex = 0;
                    left.numberFormat = "General";
                }
                return left;
            }
            if (rightIdx == 4 || rightIdx == 5 || rightIdx == 2 || rightIdx == 3) {
                return right;
            }
            if (leftIdx == rightIdx) {
                return left;
            }
            if (leftIdx == 8) {
                return left;
            }
            if (rightIdx == 8) {
                return right;
            }
            if (leftIdx == 6) {
                return left;
            }
            if (rightIdx == 6) {
                return right;
            }
            if (leftIdx == 7) {
                return left;
            }
            if (rightIdx == 7) {
                return right;
            }
            return left;
        }
        // At least one side is index 6 here, and the swap puts the other side in left. So 6 times
        // 2 gives the index-2 attr, 6 times 1 or 10 gives null, and 6 times 7 keeps the index-6
        // side.
        if (leftIdx == 6) {
            leftIdx = rightIdx;
            DCellAttr tmp = left;
            left = right;
            right = tmp;
        }
        if (leftIdx == 1 || leftIdx == 10) {
            return null;
        }
        if (leftIdx == 7) {
            return right;
        }
        return left;
    }

    /**
     * Combines attrs for + and -. A missing side yields the other, and two index-4 attrs give a
     * General copy. Otherwise equal indexes keep left, and then the first present in this order
     * wins: 9, 4 or 5, 2 or 3, 6, 8, 7, 1, else left. Example: index 2 plus index 4 returns the
     * index-4 attr.
     */
    private DCellAttr addAttr(DCellAttr left, DCellAttr right) {
        if (left == null) {
            return right;
        }
        if (right == null) {
            return left;
        }
        int leftIdx = left.numberIndex;
        if (leftIdx == 11) {
            leftIdx = NumberFormatParser.getFormatType(left.numberFormat);
        }
        int rightIdx = right.numberIndex;
        if (rightIdx == 11) {
            rightIdx = NumberFormatParser.getFormatType(right.numberFormat);
        }
        if (leftIdx == 4 && rightIdx == 4) {
            left = (DCellAttr) left.clone();
            left.numberIndex = 0;
            left.numberFormat = "General";
            return left;
        }
        if (leftIdx == rightIdx) {
            return left;
        }
        if (leftIdx == 9) {
            return left;
        }
        if (rightIdx == 9) {
            return right;
        }
        if (leftIdx == 4 || leftIdx == 5) {
            return left;
        }
        if (rightIdx == 4 || rightIdx == 5) {
            return right;
        }
        if (leftIdx == 2 || leftIdx == 3) {
            return left;
        }
        if (rightIdx == 2 || rightIdx == 3) {
            return right;
        }
        if (leftIdx == 6) {
            return left;
        }
        if (rightIdx == 6) {
            return right;
        }
        if (leftIdx == 8) {
            return left;
        }
        if (rightIdx == 8) {
            return right;
        }
        if (leftIdx == 7) {
            return left;
        }
        if (rightIdx == 7) {
            return right;
        }
        if (leftIdx == 1) {
            return left;
        }
        if (rightIdx == 1) {
            return right;
        }
        return left;
    }

    /**
     * Called with currentToken on the function name. It parses arguments up to the closing type
     * 215 and emits each argument's postfix tokens, then a FunToken, or an ExtToken when
     * FormulaParser2 gives id -1. argState[0] = 1 makes separators end an argument instead of
     * forming a union. Empty arguments get CToken.NULL_TOKEN. It returns functionFormat applied to
     * the first argument attr that was not null.
     */
    private DCellAttr parseFunction(FormatToken funToken, int[] state) throws FormulaParsingException {
        ArrayList<CToken> tokens = this.tokens;
        DCellAttr result = null;
        int argCount = 0;
        int funcId = FormulaParser2.getFunctionId(funToken.text);
        char funcClass = StringTable.lookupFirstChar(funcId);
        byte prevForced = forcedArrayState;
        // Once needsCalculation is set it stays true for the rest of the parse; unknown functions
        // (id -1) always set it.
        if (!needsCalculation) {
            needsCalculation = (funcId == -1) || CriteriaMatcher.needsRecalc(funcId);
        }
        if (funcId == 606) {
            hasVolatileFunc = true;
        } else if (funcId == 469) {
            hasSpecialFunc = true;
        }
        // These functions evaluate their arguments lazily through a jump table
        IntList jumpList = null;
        boolean hasJump = false;
        // For ids 792 and 602, a JumpToken follows each argument and records the token count just
        // after it. The first argument is followed by gotoToken and later ones by ifToken, and
        // both tokens end up with the same table.
        if (funcId == 792) {
            jumpList = new IntList(3);
            hasJump = true;
        } else if (funcId == 602) {
            jumpList = new IntList(30);
            hasJump = true;
        }
        int[] funInfo = FormulaParser2.getFunctionInfo(funcId);
        int[] argState = new int[]{1, 0};
        // Two advances are made. The first lands on the token after the name, which the lastType
        // == 250 check below expects to be the opening token. The second lands on the first
        // argument or a separator.
        skipSpaces();
        skipSpaces();
        JumpToken gotoToken = null;
        JumpToken ifToken = null;
        if (hasJump) {
            gotoToken = new JumpToken((short) funcId, null);
            ifToken = new JumpToken((short) 256, null);
        }
        while (true) {
            if (currentType == 215) {
                break;
            }
            FormatToken current = currentToken;
            if (current == null) {
                throw new FormulaParsingException("w10015");
            } else if (currentType == 258) {
                argCount++;
                if (lastType == 250) {
                    argState[1] = 0;
                    checkArgument(funInfo, argState, argCount - 1);
                    tokens.add(CToken.NULL_TOKEN);
                    if (hasJump) {
                        tokens.add(gotoToken);
                        jumpList.add((short) tokens.size());
                    }
                }
                // Each further separator in a row adds one more empty argument. In F(a,,b),
                // argument 1 gets NULL_TOKEN and b is parsed as argument 2.
                while (true) {
                    skipSpaces();
                    if (currentType != 258) {
                        break;
                    }
                    argState[1] = 0;
                    checkArgument(funInfo, argState, argCount);
                    tokens.add(CToken.NULL_TOKEN);
                    if (hasJump) {
                        if (argCount == 0) {
                            tokens.add(gotoToken);
                        } else {
                            tokens.add(ifToken);
                        }
                        jumpList.add((short) tokens.size());
                    }
                    argCount++;
                }
                // A separator followed by the closing token leaves a trailing empty argument, so
                // F(a,) has argCount 2.
                if (currentType == 215) {
                    argState[1] = 0;
                    checkArgument(funInfo, argState, argCount);
                    tokens.add(CToken.NULL_TOKEN);
                    if (hasJump) {
                        if (argCount == 0) {
                            tokens.add(gotoToken);
                        } else {
                            tokens.add(ifToken);
                        }
                        jumpList.add((short) tokens.size());
                    }
                    argCount++;
                    break;
                }
            } else {
                argState[1] = 0;
                // parseExpressionRoot starts by advancing, so the first token of the argument,
                // already read, is pushed back to be read again.
                pendingTokens.addFirst(current);
                byte forced = forcedArrayState;
                if (forced != 3) {
                    forcedArrayState = FormulaParser2.computeArrayState(
                            formulaMode, (short) funcId, funcClass, argCount, forced);
                }
                DCellAttr argAttr = parseExpressionRoot(argState);
                // Restoring forcedArrayState after each argument keeps one argument's setting from
                // reaching the next argument or the function token itself.
                forcedArrayState = prevForced;
                if (result == null) {
                    result = argAttr;
                }
                checkArgument(funInfo, argState, argCount);
                if (hasJump) {
                    if (argCount == 0) {
                        tokens.add(gotoToken);
                    } else {
                        tokens.add(ifToken);
                    }
                    jumpList.add((short) tokens.size());
                }
                int next = currentType;
                // The argument ended at end of input or at the closing token, so it is counted and
                // the loop stops. An argument ending at a separator is counted by the next pass
                // through the separator branch.
                if (next == -1 || next == 215) {
                    argCount++;
                    break;
                }
            }
        }
        // funInfo[0] is the minimum and funInfo[1] the maximum, with 30 used for var-arg
        // functions. A maximum of 0 rejects any argument. One more than the maximum gives w10003,
        // more than that w10015, and too few w10055. Example with a maximum of 2: three arguments
        // give w10003 and four give w10015. Function 480 also needs an even count and 481 an odd
        // one.
        if (funInfo != null) {
            boolean varArgs = FormulaParser2.isVarArgs(funcId);
            int maxArgs = varArgs ? 30 : funInfo[1];
            if (maxArgs == 0 && argCount > 0 || argCount > maxArgs + 1) {
                throw new FormulaParsingException("w10015");
            }
            if (argCount < (varArgs ? 0 : funInfo[0])) {
                throw new FormulaParsingException("w10055");
            }
            if (argCount == maxArgs + 1) {
                throw new FormulaParsingException("w10003");
            }
            if (funcId == 480 && argCount % 2 != 0) {
                throw new FormulaParsingException("w10055");
            }
            if (funcId == 481 && argCount % 2 == 0) {
                throw new FormulaParsingException("w10055");
            }
        }
        // A function that isOperandToken accepts leaves the expression reference-like; any other
        // function makes it a plain value.
        if (isOperandToken(funToken)) {
            if (state[1] == 0) {
                state[1] = 1;
            }
        } else if (state[1] != -1) {
            state[1] = -1;
        }
        // The table is filled only after all arguments are read, because only then are all the
        // positions known.
        if (hasJump) {
            int size = jumpList.size();
            short[] jumpTable = new short[size];
            for (int i = 0; i < size; i++) {
                jumpTable[i] = (short) jumpList.get(i);
            }
            gotoToken.setJumpTable(jumpTable);
            ifToken.setJumpTable(jumpTable);
        }
        if (funcId != -1) {
            addToken(new FunToken((short) funcId, (byte) argCount));
        } else {
            String funName = resolveString(funToken.text);
            addToken(new ExtToken(funName, (byte) argCount));
        }
        return functionFormat(funcId, result);
    }

    /**
     * Parses one operand at currentToken, appends its tokens and updates state[1]. Numbers,
     * strings, arrays and error types 7 to 12 set -1. References, fields and error type 13 set 1
     * when it was still 0. Booleans leave it alone. Afterwards it moves past the operand as
     * described below.
     */
    private DCellAttr parsePrimary(int[] state) throws FormulaParsingException {
        DCellAttr result = null;
        int type = currentType;
        switch (type) {
            case 0:
            case 1: {
                if (state[1] != -1) {
                    state[1] = -1;
                }
                addNumber(currentToken.text);
                break;
            }
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12: {
                if (state[1] != -1) {
                    state[1] = -1;
                }
                // Error types 7 to 12 map to ERROR_TOKEN entries 0 to 5; type 13 uses entry 6 in
                // its own case.
                tokens.add(CToken.ERROR_TOKEN[type - 7]);
                break;
            }
            case 5: {
                tokens.add(CToken.FALSE_TOKEN);
                break;
            }
            case 6: {
                tokens.add(CToken.TRUE_TOKEN);
                break;
            }
            case 13: {
                if (state[1] == 0) {
                    state[1] = 1;
                }
                tokens.add(CToken.ERROR_TOKEN[6]);
                break;
            }
            case 3:
            case 4:
            case 15:
            case 17:
            case 18:
            case 107: {
                int[] extra = new int[1];
                // parseReference sets extra[0] to 1 when it has replaced a wildcard reference by
                // queued tokens. The second call then parses the first of those tokens.
                result = parseReference(state, extra);
                if (extra[0] != 0) {
                    skipSpaces();
                    result = parseReference(state, extra);
                }
                break;
            }
            case 109: {
                if (state[1] != -1) {
                    state[1] = -1;
                }
                String text = resolveString(currentToken.text);
                tokens.add(new ObjectToken((short) 109, text));
                break;
            }
            case 110: {
                result = parseFunction(currentToken, state);
                break;
            }
            case 2: {
                // Field text. With a pivotFormula, its index is used directly. Otherwise
                // "name[sub]" is split, requiring a trailing ']', and a name wrapped in single
                // quotes loses them. Example: "'Sales'[Q1]" looks up "Sales" with "Q1", and
                // "Sales" alone passes null. A '[' at position 0 is not split.
                String fieldText = currentToken.text;
                long fieldId;
                PivotFormula pivot = pivotFormula;
                if (pivot != null) {
                    fieldId = pivot.getIndex(fieldText);
                } else {
                    String subText;
                    int bracket = fieldText.indexOf('[');
                    if (bracket > 0) {
                        int end = fieldText.length() - 1;
                        if (fieldText.charAt(end) != ']') {
                            throw new FormulaParsingException("w10015");
                        }
                        subText = fieldText.substring(bracket + 1, end);
                        fieldText = fieldText.substring(0, bracket);
                    } else {
                        subText = null;
                    }
                    String sheetName;
                    if (fieldText.charAt(0) == '\'' &&
                            fieldText.charAt(fieldText.length() - 1) == '\'') {
                        sheetName = fieldText.substring(1, fieldText.length() - 1);
                    } else {
                        sheetName = fieldText;
                    }
                    fieldId = pivotModel.lookupField(bookId, sheetName, subText);
                }
                addToken(new FieldToken(fieldId));
                if (state[1] == 0) {
                    state[1] = 1;
                }
                break;
            }
            case 253: {
                parseArray();
                if (state[1] != -1) {
                    state[1] = -1;
                }
                break;
            }
            case 250: {
                // The parenthesised group gets a fresh state with element 0 unset, so separators
                // inside it act as unions even within a function argument. Its reference status is
                // copied out and CIRCULAR_BRACKET_TOKEN follows. Anything but the closing token
                // after the group fails the parse.
                int[] arg = new int[2];
                parseExpressionRoot(arg);
                int next = currentType;
                if (next == 215) {
                    state[1] = arg[1];
                    tokens.add(CToken.CIRCULAR_BRACKET_TOKEN);
                    break;
                }
                throw new FormulaParsingException("w10015");
            }
            default:
                throw new FormulaParsingException("w10015");
        }
        // For a reference, the next token is read raw so that a space token can stay current for
        // parseIntersect. Other operands skip spaces directly. In both cases the operand's last
        // token, such as a closing bracket or array end, is consumed here.
        if (state[1] == 1) {
            advanceToken();
            type = currentType;
            // A space after a reference is an intersection only if another operand follows
            if (type == 220 || type == 219) {
                FormatToken saved = currentToken;
                skipSpaces();
                FormatToken next = currentToken;
                // When another operand or an opening 250 follows the spaces, that token is queued
                // again and the space is made current. Otherwise the spaces are dropped, so in "A1
                // + B1" the + is read next.
                if (next != null && (isOperandToken(next) || currentToken.type == 250)) {
                    pendingTokens.addFirst(currentToken);
                    currentToken = saved;
                    currentType = saved.type;
                }
            }
        } else {
            skipSpaces();
        }
        return result;
    }

    /**
     * Parses the current reference token through CellParser.parseCell. Normally it emits the
     * reference's token and returns its number-format attr. If expandSheetRange turned a wildcard
     * sheet name into several sheet runs, it instead queues one explicit reference per run, joined
     * by union tokens, and reports this through result[0]. The working copy is reset before
     * returning.
     */
    private DCellAttr parseReference(int[] state, int[] result) throws FormulaParsingException {
        int type = currentType;
        if (type != 3 && type != 4 && type != 15
                && type != 107 && type != 17
                && type != 18) {
            throw new FormulaParsingException("w10015");
        }
        DCellAttr attr = null;
        CellReference cell = CellParser.parseCell(currentToken.text, sheet, row, col, arrayFlag);
        if (cell == null) {
            throw new FormulaParsingException("w10015");
        }
        // In mode 6 the reference is shifted by minus the formula's row and column.
        if (formulaMode == 6) {
            FormulaUtil.shiftRefTrimmed(cell, -row, -col);
        }
        CellReference saved = (CellReference) cell.clone();
        ArrayList<CellReference> refs = new ArrayList<>();
        expandSheetRange(saved, refs);
        int rangeCount = refs.size();
        if (rangeCount > 0) {
            // Replace a wildcard sheet reference by a union of the matching sheet ranges
            FormatToken unionToken = new FormatToken((short) 258, "" + TextUtil.getTextFormat());
            StringBuffer sb = new StringBuffer();
            String full = currentToken.text;
            String path = saved.path + saved.fileName;
            boolean hasPath = path.length() > 0;
            String prefix;
            if (hasPath) {
                prefix = "'[" + path + "]";
            } else {
                prefix = "'";
            }
            int bangPos = full.lastIndexOf('!');
            String suffix = "'!" + full.substring(bangPos + 1);
            // Walking the runs backwards and pushing each reference and then a union token onto
            // the front leaves them in sheet order, each with a union before it. removeFirst then
            // drops the leading union. Example: runs Sa1:Sa2 and Sa3:Sa3 for "'Sa*'!A1" queue
            // "'Sa1:Sa2'!A1", union, "'Sa3:Sa3'!A1". The same union token object is queued for
            // every gap.
            for (int i = rangeCount - 1; i >= 0; --i) {
                CellReference ref = refs.get(i);
                FormatToken token = new FormatToken();
                token.type = (short) currentType;
                sb.append(prefix);
                sb.append(ref.sheetName);
                sb.append(':');
                sb.append(ref.otherSheet);
                sb.append(suffix);
                token.text = sb.toString();
                sb.setLength(0);
                pendingTokens.addFirst(token);
                pendingTokens.addFirst(unionToken);
            }
            pendingTokens.removeFirst();
            result[0] = 1;
        } else {
            CToken token = saved.toToken();
            if (token == null) {
                throw new FormulaParsingException("w10015");
            }
            addToken(token);
            if (state[1] == 0) {
                state[1] = 1;
            }
            // currentType still holds this reference's own type because nothing has advanced
            // since. References of types 107 and 15 get no format attr.
            int next = currentType;
            if (next != 107 && next != 15) {
                attr = resolveCellAttr(saved);
            }
        }
        saved.reset();
        return attr;
    }

    /**
     * Acts only when external references are allowed, the reference has table index -1 and its
     * type is 15, 17 or 18; otherwise it returns null with result left empty. A plain sheet name
     * goes through resolveFile and checks the named sheets, leaving result empty. A name
     * containing '*' or '?' fills result with one reference per run of consecutive matching
     * sheets.
     */
    private SpreadsheetBook expandSheetRange(CellReference ref, ArrayList<CellReference> result)
            throws FormulaParsingException {
        CellReference copy = null;
        if (allowExternal && ref.tableIndex == -1) {
            short type = ref.resolveType();
            if (type != 15 && type != 17 && type != 18) {
                return null;
            }
            String sheetName = ref.sheetName;
            if (sheetName.indexOf('*') < 0 && sheetName.indexOf('?') < 0) {
                SpreadsheetBook docInfo = resolveFile(ref);
                if (docInfo == null) {
                    return null;
                }
                // Type 15 names no sheet, so the reference takes the name of the sheet returned by
                // getSheet() with no argument.
                if (type == 15) {
                    Worksheet firstSheet = docInfo.getSheet();
                    if (firstSheet == null) {
                        return null;
                    }
                    ref.sheetName = firstSheet.getName();
                    return docInfo;
                }
                Worksheet firstSheet = docInfo.getSheet(ref.sheetName);
                String[] sn = new String[2];
                String[] en = new String[2];
                if (firstSheet == null) {
                    return null;
                }
                // A sheet flagged as a chart fails the parse. Both the start sheet and, when a
                // distinct end sheet is named, the end sheet are checked.
                if (firstSheet.getSheetChartFlag()) {
                    throw new FormulaParsingException("w10015");
                }
                String endSheetName = ref.otherSheet;
                if (endSheetName != null
                        && endSheetName.length() > 0
                        && !ref.otherSheet.equalsIgnoreCase(ref.sheetName)) {
                    Worksheet endSheet = docInfo.getSheet(ref.otherSheet);
                    if (endSheet == null) {
                        return null;
                    }
                    if (endSheet.getSheetChartFlag()) {
                        throw new FormulaParsingException("w10015");
                    }
                }
                if (resolvedPath != null && resolvedPath.length() > 0) {
                    ref.setAddress(resolvedPath);
                }
                // The opened book's values are kept for the references that name it.
                if (sheet != null && sheet.getBook().getExternDataManager() instanceof SheetRefTable) {
                    ((SheetRefTable) sheet.getBook().getExternDataManager()).refreshAll();
                }
                return docInfo;
            }
            // Wildcard sheet name: collect runs of consecutive matching sheets
            Worksheet contextSheet = ref.book;
            SpreadsheetBook docInfo;
            if (ref.path.length() == 0 && ref.fileName.length() == 0) {
                docInfo = contextSheet.getBook();
            } else {
                DoorsWorkbook doc = DoorsRegistry.findBook(ref.path + ref.fileName);
                if (doc != null) {
                    docInfo = doc.getDocumentInfo();
                } else {
                    docInfo = null;
                }
            }
            if (docInfo == null) {
                throw new FormulaParsingException("w10015");
            }
            // Runs are found in one pass. A match opens a run if none is open, a non-match closes
            // an open run at the previous sheet's name, and the last sheet closes a run still
            // open. The sheet in ref.book never counts as a match, so it splits runs. Example: if
            // sheets 2, 3 and 5 of five match, result holds sheet2:sheet3 and sheet5:sheet5.
            Vector<Worksheet> sheets = docInfo.getSheetVector();
            int sheetCount = sheets.size();
            String prefixName = null;
            int firstMatch = 1;
            for (int i = 0; i < sheetCount; ++i) {
                Worksheet current = sheets.get(i);
                String name = current.getName();
                boolean isRange = (current != contextSheet);
                if (isRange) {
                    // A match is a non-null result from TextFinder.findMatch whose second element
                    // is positive.
                    int[] match = TextFinder.findMatch(sheetName, name, false, false, true, false, 0);
                    isRange = match != null && match[1] > 0;
                }
                if (firstMatch != 0 && isRange) {
                    copy = (CellReference) ref.clone();
                    copy.sheetName = name;
                    firstMatch = 0;
                }
                if (isRange) {
                    if (firstMatch == 0 && i == sheetCount - 1) {
                        copy.otherSheet = name;
                        result.add(copy);
                    }
                } else {
                    name = prefixName;
                    if (firstMatch == 0) {
                        copy.otherSheet = name;
                        result.add(copy);
                        firstMatch = 1;
                    }
                }
                prefixName = name;
            }
            // A wildcard that matches no sheet at all fails the parse.
            if (result.size() == 0) {
                throw new FormulaParsingException("w10015");
            }
            hasSheetRange = true;
            return docInfo;
        }
        return null;
    }

    /**
     * In mode 6 only, this stamps forced array state 2 on the token at index, provided it is a
     * non-operand whose StringTable.lookupFirstChar is 'V'. Non-function tokens are cloned first,
     * because the operator tokens are static CToken fields shared by every formula. parseFormula
     * calls it for the last token.
     */
    private void markArrayToken(int index) {
        if (formulaMode != 6) {
            return;
        }
        CToken token = tokens.get(index);
        if (!token.nonOperand || StringTable.lookupFirstChar(token.getType()) != 'V') {
            return;
        }
        if (!token.isFunction()) {
            token = (CToken) token.clone();
            tokens.set(index, token);
        }
        token.setForcedArrayState((byte) 2);
    }

    /**
     * Applies forcedArrayState, when non-zero, before appending. Operands and functions are
     * stamped directly. Other non-operand tokens are cloned first so the static shared instances
     * stay unchanged.
     */
    private void addToken(CToken token) {
        if (forcedArrayState != 0) {
            if (!token.nonOperand || token.isFunction()) {
                token.setForcedArrayState(forcedArrayState);
            } else {
                CToken clone = (CToken) token.clone();
                clone.setForcedArrayState(forcedArrayState);
                token = clone;
            }
        }
        tokens.add(token);
    }

    /**
     * Appends a LongToken when the parsed value is integral and a DoubleToken otherwise; a NaN
     * result fails. A value outside the long range, such as 1e20, casts to Long.MAX_VALUE,
     * compares unequal and so becomes a DoubleToken.
     */
    private void addNumber(String text) throws FormulaParsingException {
        double value = FormulaParser2.parseNumber(text);
        if (Double.isNaN(value)) {
            throw new FormulaParsingException("w10015");
        }
        long longValue = (long) value;
        CToken token = (value == longValue)
                ? new LongToken(longValue)
                : new DoubleToken(value);
        tokens.add(token);
    }

    /**
     * Rejects a non-reference argument (state[1] not 1) at a position whose type code is 62, 119,
     * 137, 80 or 81. The code for argument i sits at info[i + 2], and positions past the end reuse
     * the last code; with info of length 4, index 5 reads info[3]. Null info, or info of length 2
     * or less, accepts everything.
     */
    private void checkArgument(int[] info, int[] state, int index) throws FormulaParsingException {
        if (info == null || info.length <= 2) {
            return;
        }
        if (state[1] == 1) {
            return;
        }
        int idx = index + 2;
        if (idx >= info.length) {
            idx = info.length - 1;
        }
        int argType = info[idx];
        if (argType != 62 && argType != 119 && argType != 137
                && argType != 80 && argType != 81) {
            return;
        }
        throw new FormulaParsingException("w10015");
    }

    private void clearFileCache() {
        if (!fileCache.isEmpty()) {
            fileCache.clear();
        }
    }

    /**
     * Entry point for a whole expression or one function argument. It skips to the first token,
     * parses from the loosest level, and requires the parse to stop at end of input, a closing
     * token or a separator. A null state gets a fresh one, which leaves unions enabled.
     */
    private DCellAttr parseExpressionRoot(int[] state) throws FormulaParsingException {
        if (state == null) {
            state = new int[2];
        }
        skipSpaces();
        DCellAttr attr = parseComparison(state);
        int type = currentType;
        if (type == -1 || type == 215 || type == 258) {
            return attr;
        }
        throw new FormulaParsingException("w10015");
    }

    /**
     * String-literal text goes through FormulaParser2.escapeQuotes with '"' and then through the
     * workbook's stringToBytes and bytesToString before it is stored.
     */
    private String resolveString(String text) {
        DoorsWorkbook book;
        String unescaped = FormulaParser2.escapeQuotes(text, '"');
        book = sheet.getParent();
        return book.bytesToString(book.stringToBytes(unescaped));
    }

    /**
     * File lookups here only consult fileCache, keyed by path concatenated with name; nothing is
     * read from disk.
     */
    private File findFile(String path, String name) {
        return getCachedFile(path + name);
    }

    private File getCachedFile(String key) {
        return fileCache.get(key);
    }

    /**
     * Finds and opens the workbook that an external reference names, returning its SpreadsheetBook
     * or null. resolvedPath is cleared first and is set only after a file is actually opened.
     */
    private SpreadsheetBook resolveFile(CellReference ref) {
        boolean isOnly;
        File file = null;
        Worksheet sheet = ref.book;
        SpreadsheetBook result;
        resolvedPath = "";
        // With no path and no file name, sheets that exist in the current book make this a local
        // reference and null is returned. If the type is 15 and the name equals the parent's
        // getOnlyName, the part before the first '.' becomes the sheet name and null is returned.
        // Otherwise the sheet name is looked up in the cache.
        if (ref.path.length() == 0 && ref.fileName.length() == 0) {
            if (ref.sheetName.length() != 0
                    && sheet.getBook().getSheet(ref.sheetName) != null
                    && (ref.otherSheet.length() == 0
                    || sheet.getBook().getSheet(ref.otherSheet) != null)) {
                return null;
            }
            if (ref.resolveType() == 15
                    && sheet.getParent().getOnlyName().equals(ref.sheetName)) {
                isOnly = true;
            } else {
                isOnly = false;
            }
            if (isOnly) {
                ref.sheetName = ref.sheetName.substring(0, ref.sheetName.indexOf('.'));
                return null;
            }
            file = findFile("", ref.sheetName);
            if (file == null) {
                return null;
            }
        } else if (ref.path.length() == 0 || ref.fileName.length() != 0) {
            if (ref.path.length() == 0) {
                // A file without a path takes its directory from DoorsRegistry.getSetting, falling
                // back to SheetOptions.getDefaultPath. If neither gives one, the reference stays
                // unresolved.
                ref.path = (String) DoorsRegistry.getSetting(3, 8, 8);
                if (ref.path == null) {
                    ref.path = SheetOptions.getDefaultPath();
                }
                if (ref.path == null || ref.path.length() == 0) {
                    return null;
                }
                file = new File(ref.path, ref.fileName);
                if (!file.exists()) {
                    file = findFile(ref.path, ref.fileName);
                }
            } else {
                // A book already open under the full name is returned directly, and resolvedPath
                // stays empty.
                DoorsWorkbook openDoc = DoorsRegistry.findBook(ref.path.concat(ref.fileName));
                if (openDoc != null) {
                    return openDoc.getDocumentInfo();
                }
                String string = ref.path + ref.fileName;
                if (ref.path.toLowerCase().startsWith("ftp:/")) {
                    file = new File(string);
                } else {
                    file = new File(string);
                }
                if (!file.exists()) {
                    file = findFile(ref.path, ref.fileName);
                }
            }
        } else {
            file = findFile(ref.path, ref.fileName);
        }
        if (file == null) {
            return null;
        }
        // Opens the file through RealTimeSaver.openDocument. A failure returns null, and an opened
        // document without document info shows error w11003.
        DoorsWorkbook doc = RealTimeSaver.openDocument(file.getPath(), true);
        if (doc == null) {
            return null;
        }
        resolvedPath = file.getAbsolutePath();
        result = doc.getDocumentInfo();
        if (result == null) {
            AwManager.showErrorKey("w11003");
            return null;
        }
        return result;
    }

    /**
     * Returns true for types 2, 3, 4, 13, 15, 17, 18 and 107, and for function tokens whose id is
     * -1, 602, 607, 610, 614 or 792. It returns false for null and for everything else.
     */
    private boolean isOperandToken(FormatToken token) {
        if (token == null) {
            return false;
        }
        switch (token.type) {
            case 2:
            case 3:
            case 4:
            case 13:
            case 15:
            case 17:
            case 18:
            case 107: {
                break;
            }
            case 110: {
                int funcId = FormulaParser2.getFunctionId(token.text);
                if (funcId == -1
                        || funcId == 602
                        || funcId == 607
                        || funcId == 610
                        || funcId == 614
                        || funcId == 792) {
                    break;
                }
                return false;
            }
            default: {
                return false;
            }
        }
        return true;
    }

    /**
     * Advances at least once and keeps advancing past types 220 and 219. It returns the first
     * other token, or null at the end, with currentType then -1.
     */
    private FormatToken skipSpaces() {
        FormatToken t;
        short type;
        do {
            t = advanceToken();
            if (t == null) {
                return null;
            }
            type = t.type;
        } while (type == 220 || type == 219);
        return t;
    }

    /**
     * Once any concatenation appears, the inferred attr becomes null and the expression counts as
     * a plain value.
     */
    private DCellAttr parseConcat(int[] state) throws FormulaParsingException {
        DCellAttr result = parseAddSub(state);
        while (currentType == 212) {
            skipSpaces();
            result = null;
            parseAddSub(state);
            if (state[1] != -1) {
                state[1] = -1;
            }
            addToken(CToken.CONCAT_TOKEN);
        }
        return result;
    }

    /**
     * Space-separated ranges combine only when both sides are references. A space after a
     * non-reference, or one followed by a non-reference, fails the parse. A1:B2 C1:D2 emits both
     * ranges and then INTERSECT_TOKEN.
     */
    private DCellAttr parseIntersect(int[] state) throws FormulaParsingException {
        DCellAttr result = parseRange(state);
        while (true) {
            if (currentType == 220 || currentType == 219) {
                skipSpaces();
                if (state[1] == 1) {
                    parseRange(state);
                    if (state[1] != 1) {
                        break;
                    }
                    addToken(CToken.INTERSECT_TOKEN);
                } else {
                    throw new FormulaParsingException("w10015");
                }
            } else {
                return result;
            }
        }
        throw new FormulaParsingException("w10015");
    }

    /**
     * Comparison types 205 to 210 index LOGICAL_TOKEN as entries 0 to 5. The right operand's attr
     * is ignored and the left's is returned.
     */
    private DCellAttr parseComparison(int[] state) throws FormulaParsingException {
        DCellAttr result = parseConcat(state);
        while (true) {
            int type = currentType;
            if (type != 205 && type != 209 && type != 207
                    && type != 206 && type != 208 && type != 210) {
                return result;
            }
            skipSpaces();
            parseConcat(state);
            if (state[1] != -1) {
                state[1] = -1;
            }
            addToken(CToken.LOGICAL_TOKEN[type - 205]);
        }
    }

    /**
     * Left-associative: a*b/c emits a b * c /, and the attr is folded through multiplyAttr at each
     * step.
     */
    private DCellAttr parseMulDiv(int[] state) throws FormulaParsingException {
        DCellAttr result = parsePower(state);
        while (true) {
            int type = currentType;
            if (type != 202 && type != 203) {
                return result;
            }
            skipSpaces();
            result = multiplyAttr(result, parsePower(state));
            if (state[1] != -1) {
                state[1] = -1;
            }
            if (type == 202) {
                addToken(CToken.MULTIPLY_TOKEN);
            } else {
                addToken(CToken.DIVIDE_TOKEN);
            }
        }
    }

    /**
     * Percent is postfix: each percent token directly follows its operand's tokens and may repeat,
     * so 5%% emits 5 % %.
     */
    private DCellAttr parsePercent(int[] state) throws FormulaParsingException {
        DCellAttr result = parseUnary(state);
        while (true) {
            if (currentType == 213) {
                if (state[1] != -1) {
                    state[1] = -1;
                }
                addToken(CToken.PERCENT_TOKEN);
                skipSpaces();
            } else {
                return result;
            }
        }
    }

    /**
     * Left-associative like parseMulDiv: a-b+c emits a b - c +, and the attr is folded through
     * addAttr at each step.
     */
    private DCellAttr parseAddSub(int[] state) throws FormulaParsingException {
        DCellAttr result = parseMulDiv(state);
        while (true) {
            int type = currentType;
            if (type != 200 && type != 201) {
                return result;
            }
            skipSpaces();
            result = addAttr(result, parseMulDiv(state));
            if (state[1] != -1) {
                state[1] = -1;
            }
            if (type == 200) {
                addToken(CToken.PLUS_TOKEN);
            } else {
                addToken(CToken.MINUS_TOKEN);
            }
        }
    }

    /**
     * Left-associative: 2^3^2 emits 2 3 ^ 2 ^. The base's attr is returned and the exponents'
     * attrs are ignored.
     */
    private DCellAttr parsePower(int[] state) throws FormulaParsingException {
        DCellAttr result = parsePercent(state);
        while (currentType == 204) {
            skipSpaces();
            parsePercent(state);
            if (state[1] != -1) {
                state[1] = -1;
            }
            addToken(CToken.POWER_TOKEN);
        }
        return result;
    }

    /**
     * Both ends of a range must be references, otherwise the parse fails. A1:B2 emits A1, B2,
     * RANGOR_TOKEN, and A1:B2:C3 chains a second RANGOR_TOKEN.
     */
    private DCellAttr parseRange(int[] state) throws FormulaParsingException {
        DCellAttr result = parsePrimary(state);
        while (currentType == 214) {
            if (state[1] != 1) {
                throw new FormulaParsingException("w10015");
            }
            skipSpaces();
            parsePrimary(state);
            if (state[1] != 1) {
                throw new FormulaParsingException("w10015");
            }
            addToken(CToken.RANGOR_TOKEN);
        }
        return result;
    }

    /**
     * Sign tokens are pushed and then emitted after the operand in reverse order, so -+x gives x,
     * PLUS_SIGN, MINUS_SIGN. More than 39 signs in a row fail the parse. Since parseUnion is
     * called beneath, signs bind looser than unions.
     */
    private DCellAttr parseUnary(int[] state) throws FormulaParsingException {
        int signCount = 0;
        while (true) {
            int type = currentType;
            if (type != 216 && type != 217) {
                break;
            }
            signCount++;
            operatorStack.push(currentToken);
            skipSpaces();
        }
        if (signCount > 39) {
            throw new FormulaParsingException("w10015");
        }
        DCellAttr result = parseUnion(state);
        while (signCount-- > 0) {
            if (state[1] != -1) {
                state[1] = -1;
            }
            if (operatorStack.pop().type == 216) {
                addToken(CToken.PLUS_SIGN_TOKEN);
            } else {
                addToken(CToken.MINUS_SIGN_TOKEN);
            }
        }
        return result;
    }

    /**
     * The operand's reference status is tracked on a copy reset to 0, and is copied back unless
     * state is already -1. When state[0] is 1, as in function arguments, parsing stops here so a
     * separator ends the argument. Otherwise each union operand must be a reference.
     */
    private DCellAttr parseUnion(int[] state) throws FormulaParsingException {
        int[] tmp = state.clone();
        tmp[1] = 0;
        DCellAttr result = parseIntersect(tmp);
        if (state[1] != -1) {
            state[1] = tmp[1];
        }
        if (state[0] == 1) {
            return result;
        }
        while (currentType == 258) {
            if (tmp[1] != 1) {
                throw new FormulaParsingException("w10015");
            }
            skipSpaces();
            parseIntersect(tmp);
            if (tmp[1] != 1) {
                throw new FormulaParsingException("w10015");
            }
            addToken(CToken.UNION_TOKEN);
        }
        return result;
    }

    void setExternalAllowed(boolean allow) {
        allowExternal = allow;
    }

    void setSheetPrefix(boolean add) {
        addSheetName = add;
    }

    /**
     * Drops the sheet, models, token queue and output from the last parse; formulaMode, the flags
     * and the file cache are kept. It returns true in every case.
     */
    boolean reset() {
        sheet = null;
        pivotModel = null;
        currentToken = null;
        tokens.clear();
        pivotFormula = null;
        if (pendingTokens != null) {
            pendingTokens.clear();
            pendingTokens = null;
        }
        operatorStack.clear();
        arrayFlag = null;
        return true;
    }

    /**
     * Chooses between the target cell's existing attr (sheetAttr) and the formula's inferred one
     * (formulaAttr). A missing sheetAttr yields formulaAttr. A missing formulaAttr, equal indexes,
     * or a sheet index of 9 keep sheetAttr, while a formula index of 9 wins next. Example: sheet
     * index 3 with formula index 4 gives formulaAttr, and sheet index 3 with formula index 1 keeps
     * sheetAttr.
     */
    DCellAttr getMergedAttr() {
        if (sheetAttr == null) {
            return formulaAttr;
        }
        if (formulaAttr == null || formulaAttr.numberIndex == sheetAttr.numberIndex) {
            return sheetAttr;
        }
        if (sheetAttr.numberIndex == 9) {
            return sheetAttr;
        }
        if (formulaAttr.numberIndex == 9) {
            return formulaAttr;
        }
        int sheetIdx = sheetAttr.numberIndex;
        if (sheetIdx == 11) {
            sheetIdx = NumberFormatParser.getFormatType(sheetAttr.numberFormat);
        }
        int formulaIdx = formulaAttr.numberIndex;
        if (formulaIdx == 11) {
            formulaIdx = NumberFormatParser.getFormatType(formulaAttr.numberFormat);
        }
        // After index 11 is resolved, sheet indexes 1, 2, 4, 5, 9, 10 and 11 keep sheetAttr.
        // Indexes 6 to 8 keep it only against formula 0, 1 or 10. Index 0 and any other value take
        // formulaAttr.
        switch (sheetIdx) {
            case 1:
            case 2:
            case 4:
            case 5:
            case 9:
            case 10:
            case 11:
                return sheetAttr;
            case 3:
                return (formulaIdx == 1 || formulaIdx == 10) ? sheetAttr : formulaAttr;
            case 6:
            case 7:
            case 8:
                return (formulaIdx == 0 || formulaIdx == 1 || formulaIdx == 10)
                        ? sheetAttr : formulaAttr;
            case 0:
                return formulaAttr;
            default:
                return formulaAttr;
        }
    }

    /**
     * Sets up the per-parse state, parses, and builds a Formula only when the input is fully
     * consumed; leftover tokens fail with w10015. needsCalculation maps to setNeedCalculate,
     * hasVolatileFunc to flag 2 and hasSpecialFunc to flag 32768. formulaAttr and sheetAttr stay
     * set afterwards for getMergedAttr.
     */
    Formula parseFormula(LinkedList<FormatToken> input, Worksheet targetSheet, int rowIdx, int colIdx,
                         short mode, PivotCellLayout pivotModel, int bBookId)
            throws FormulaParsingException {
        pendingTokens = input;
        needsCalculation = false;
        hasVolatileFunc = false;
        hasSpecialFunc = false;
        hasSheetRange = false;
        row = rowIdx;
        col = colIdx;
        formulaMode = mode;
        this.pivotModel = pivotModel;
        bookId = bBookId;
        sheet = targetSheet;
        tokens.clear();
        clearFileCache();
        sheetAttr = targetSheet == null ? null : targetSheet.getCellAttr(rowIdx, colIdx);
        // Starting at 0 means no token is stamped unless a function argument sets a forced array
        // state.
        forcedArrayState = 0;
        formulaAttr = parseExpressionRoot(null);
        if (currentToken == null && (pendingTokens == null || pendingTokens.isEmpty())) {
            int count = tokens.size();
            markArrayToken(count - 1);
            Formula formula = new Formula(formulaMode);
            formula.setTokenArray(tokens.toArray(new CToken[count]));
            tokens.clear();
            if (needsCalculation) {
                formula.setNeedCalculate(true);
            }
            if (hasVolatileFunc) {
                formula.setFlag(true, 2);
            }
            if (hasSpecialFunc) {
                formula.setFlag(true, 32768);
            }
            return formula;
        }
        throw new FormulaParsingException("w10015");
    }

    /**
     * Uses the formulaMode left by the previous parse (0 on a new instance), position 0,0 and no
     * pivot model. pivotFormula stays set for later parses until reset clears it.
     */
    public Formula parseWithPivot(LinkedList<FormatToken> input, Worksheet sheet, PivotFormula pivotFormula)
            throws FormulaParsingException {
        this.pivotFormula = pivotFormula;
        return parseFormula(input, sheet, 0, 0, formulaMode, null, 0);
    }

    /**
     * Parses a clone of input, because parsing polls tokens and pushes them back. If the sheet's
     * book has more than one selected sheet and the formula used a wildcard sheet range, each
     * other selected sheet gets its own parse from a fresh clone. The results come back in the
     * same order as getSelectSheets. Otherwise the single Formula is returned.
     */
    public Object parseMultiSheet(LinkedList<FormatToken> input, Worksheet sheet, int row, int col, short mode)
            throws FormulaParsingException {
        Formula result = parseFormula((LinkedList<FormatToken>) input.clone(), sheet, row, col, mode, null, 0);
        if (sheet.isSpreadSheet()) {
            int sheetCount = 0;
            Worksheet[] selectSheets = sheet.getBook().getSelectSheets();
            if (selectSheets != null) {
                sheetCount = selectSheets.length;
            }
            if (sheetCount > 1 && hasSheetRange) {
                SheetFormula[] results = new SheetFormula[sheetCount];
                for (int i = 0; i < sheetCount; i++) {
                    if (selectSheets[i] == sheet) {
                        results[i] = result;
                    } else {
                        // formulaMode here is the mode the first parseFormula call stored.
                        results[i] = parseFormula(
                                (LinkedList<FormatToken>) input.clone(),
                                selectSheets[i], row, col, formulaMode,
                                null, 0);
                    }
                }
                return results;
            }
        }
        return result;
    }
}
