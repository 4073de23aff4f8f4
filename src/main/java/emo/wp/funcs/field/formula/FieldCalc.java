/*
 * Evaluates a field formula such as "=2*(3+4)" to a double by scanning it into tokens, compiling
 * them into postfix code and running that code on an operand stack. calcFieldFormula drives it:
 * parse runs lexicalAnalyze, which fills tokenQueue through getToken, then syntaxAnalyze, whose
 * recursive-descent methods from expression down to processOperand append postfix CTokens to
 * tokenList. calc then runs the compiled array on pStack, pushing operands and letting each
 * operator pop its inputs and push one result. All parser and stack state lives in static fields
 * shared by every call, and only calcFieldFormula is synchronized on the class. A bookmark operand
 * holds formula text that calcBookMark parses and runs while a calc is in progress, saving and
 * restoring the program counter around the nested run.
 */
package emo.wp.funcs.field.formula;

import emo.commonkit.ColorUtil;
import emo.commonkit.number.FormatToken;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.TextUtil;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.FunToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.ObjectToken;
import emo.wp.funcs.bookmark.Bookmark;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

/**
 * 域计算器
 */
public class FieldCalc {

	/** 用于存储分析结果 的令牌队列 */
	private static LinkedList<FormatToken> tokenQueue = new LinkedList<>();
    // 用于存储计算域的编译形式 域代码 
    private static ArrayList<CToken> tokenList = new ArrayList<>(30);
    // leading sign tokens waiting for their operand
    private static Stack<FormatToken> signStack = new Stack<>();
    /**
     * Operand stack used by calc; sp counts the filled slots and is also the index of the next
     * free one.
     */
    private static CToken[] pStack = new CToken[256];
    /**
     * Scratch list of one function's arguments in call order, cleared after each call.
     */
    private static ArrayList<CToken> paramList = new ArrayList<>();

    /**
     * curToken is the token the parser is looking at (null at end of input); lastToken is the
     * previous scanned token, used by lexicalAnalyze to classify '(' and signs.
     */
    private static FormatToken curToken, lastToken = null;

    /**
     * Program counter and code length of the calc run in progress, saved and restored around a
     * nested bookmark run.
     */
    private static int nPC, nLen;

    /**
     * Type of curToken, or -1 once the token queue is empty.
     */
    private static int curTokenType, oldValidTokenType;

    /**
     * Scanner positions in parsingText: start of the token being read, current character, and text
     * length.
     */
    private static int curTokenStart, curPos, strLength;

    // used for lexicalAnalyze(String strFormula)
    private static String parsingText;

    // current error message, if any failed.
    private static String errMsg;

    // set while a bookmark's formula is being calculated, to stop recursion.
    private static boolean markCalculating;

    /**
     * Stack pointer into pStack, reset to 0 by calcFieldFormula before each run.
     */
    private static int sp;
    /**
     * Result object returned for a true value, so a true result reads as 1.0.
     */
    private static Long oneLong = new Long(1);

    private static void appendCode(CToken t) {
        tokenList.add(t);
    }

    /**
     * Whole values compile to a LongToken and others to a DoubleToken: "3.0" gives LongToken 3,
     * "2.5" gives DoubleToken 2.5. Text that stringToNumber rejects yields NaN, which fails the
     * equality and becomes a DoubleToken holding NaN.
     */
    private static void appendNumberCode(String sText) {
        double dVal = stringToNumber(sText);
        long lVal = (long) dVal;
        CToken t = (dVal == lVal) ? new LongToken(lVal) : new DoubleToken(dVal);
        appendCode(t);
    }

    /**
     * The right operand is on top of the stack, so it is popped first; for "8-3" t holds 3 and
     * dVal 8, giving 5.
     */
    private static void arithmeticOp(short op) {
        double dVal, dVal1;
        CToken t = pop();
        dVal = FieldKit.getDouble(pop());
        if (Double.isNaN(dVal)) {
            pushError((short) 7);
            return;
        }
        dVal1 = FieldKit.getDouble(t);
        if (Double.isNaN(dVal1)) {
            pushError((short) 7);
            return;
        }
        double dReturnValue = 0; // this is a default return value.
        switch (op) {
            case 200: // +
                dReturnValue = dVal + dVal1;
                break;
            case 201: // -
                dReturnValue = dVal - dVal1;
                break;
            case 202: // *
                dReturnValue = dVal * dVal1;
                break;
            case 203: // /
                // Division by zero pushes its own error instead of an infinite value.
                if (dVal1 == 0) {
                    pushError((short) 8);
                    return;
                }
                dReturnValue = dVal / dVal1;
                break;
            case 204: // ^
                dReturnValue = Math.pow(dVal, dVal1);
                break;
        }
        // pushResult turns a NaN or infinite outcome (such as a negative base to a fractional
        // power) into an error token.
        pushResult(dReturnValue);
    }

    /**
     * Runs the compiled tokens on the operand stack and returns the result
     * token.
     */
    private static CToken calc(CToken[] ct) {
        // Operands are pushed as they come; each operator or function token pops its inputs and
        // leaves its result on the stack, so well-formed code leaves exactly one token for the
        // final pop. nPC and nLen are static so calcBookMark can save and restore them around a
        // nested run.
        CToken t;
        short opCode;
        nPC = 0;
        nLen = ct.length;
        while (nPC < nLen) {
            t = ct[nPC++];
            opCode = t.getType();
            // Tokens that are operands are either pushed directly or, for type 107, replaced by
            // the value of the bookmark's own formula.
            if (!t.nonOperand) {
                if (opCode == 107) {
                    // a bookmark reference is calculated as a formula itself
                    calcBookMark((String) ((ObjectToken) t).obj);
                } else {
                    push(t);
                }
                continue;
            }
            switch (opCode) {
                case 200:
                case 201:
                case 202:
                case 203:
                case 204:
                    arithmeticOp(opCode);
                    // automatically push the result into the stack
                    break;
                case 213:
                    percent();
                    break;
                case 216:
                    // unary plus leaves the operand as it is
                    break;
                case 217:
                    unarySubtract();
                    break;
                default:
                    if (FieldKit.isFunction(opCode)) {
                        FunToken ft = (FunToken) t;
                        // Arguments were pushed left to right, so popping fills paramList from the
                        // last index down; for f(1,2) the pop of 2 goes to index 1 and then 1 to
                        // index 0.
                        int nParameterNumber = ft.nPar - 1;
                        for (int i = nParameterNumber; i >= 0; i--) {
                            paramList.add(null);
                        }
                        for (int i = nParameterNumber; i >= 0; i--) {
                            t = pop();
                            paramList.set(i, t);
                        }
                        FieldFunction.calcFunction(opCode, paramList);
                        paramList.clear();
                    }
                    break;
            }
        }
        // The remaining top of the stack is the value of the whole formula.
        return pop();
    }

    private static void calcBookMark(String s) {
        // Only one level of bookmark nesting is evaluated; a bookmark met while another is being
        // calculated is pushed as plain text.
        if (markCalculating) {
            pushText(s);
            return;
        }

        // calculating s
        CToken[] c = parse(s);
        // Content that does not parse as a formula is kept as text rather than failing the outer
        // calculation.
        if (c == null)
            pushText(s);
        else {
            // calc overwrites nPC and nLen, so they are saved here and restored after the inner
            // run for the outer loop to continue where it left off.
            markCalculating = true;
            int nSavePC = nPC;
            int nSaveLength = nLen;
            CToken t = calc(c);
            push(t);
            nPC = nSavePC;
            nLen = nSaveLength;
        }
        // Reached only when no nesting was in progress, so it clears the flag set for this level.
        markCalculating = false;
    }

    /**
     * Calculates a field formula and returns its numeric value, or NaN on
     * error.
     */
    public synchronized static double calcFieldFormula(String strFormula) {
        // A lexical or syntax error leaves errMsg set by parse and gives NaN.
        CToken[] ct = parse(strFormula);
        if (ct == null)
            return Double.NaN;
        // Resets the operand stack so nothing left from an earlier call is read.
        sp = 0;
        CToken tEnd = calc(ct);
        // Converts the top token to a Java object; a token type not handled there yields null and
        // the syntax error message.
        Object obj = getResultObj(tEnd);
        if (null == obj) {
            errMsg = "\uff01\u8bed\u6cd5\u9519\u8bef";
            return Double.NaN;
        }
        // Only numeric results convert; a text result such as a quoted name gives NaN without
        // setting errMsg.
        if (obj instanceof Number) {
            Number n = (Number) obj;
            return n.doubleValue();
        } else
            return Double.NaN;
    }

    /**
     * Clears the compile and scratch collections; tokenQueue and pStack are left as they are.
     */
    public static void dispose() {
        tokenList.clear();
        signStack.clear();
        paramList.clear();
    }

    /**
     * Top of the grammar: reads the first token, then parses a comparison, which is the
     * lowest-precedence level.
     */
    private static void expression() throws FormulaParsingException {
        nextToken();
        operatorCompare();
        // An expression may stop only at end of input, at ')' or at an argument separator; any
        // other token left over is a syntax error.
        if (curTokenType != -1 && curTokenType != 215
                && curTokenType != 258) {
            throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
        }
    }

    private static double getDouble() {
        return FieldKit.getDouble(pop());
    }

    /** get the error message. */
    public static String getErrorMessage() {
        return errMsg;
    }

    /*
     * returns the last result as object.
     */
    private static Object getResultObj(CToken t) {
        // Types 5 and 6 are false and true, 1 a double, 0 a long and 109 a text token; a double
        // with a whole value comes back as a Long, so 4.0 gives Long 4.
        short opcode = t.getType();
        switch (opcode) {
            case 5:
                return ColorUtil.FALSE_VALUE;
            case 6:
                return oneLong;
            case 1:
                DoubleToken dt = (DoubleToken) t;
                long lVal = (long) dt.value;
                if (dt.value == lVal)
                    return new Long(lVal);
                else
                    return new Double(dt.value);
            case 0:
                LongToken lt = (LongToken) t;
                return new Long(lt.value);
            case 109:
                ObjectToken strToken = (ObjectToken) t;
                return strToken.obj;
        }
        return null;
    }

    /**
     * Reads one token from curPos and returns it with its type: an operator or blank type when the
     * token is a single symbol (nStage -1), otherwise the number or name stage reached. Returns
     * null at end of text. A symbol that ends a number or name is left unread for the next call.
     */
    private static FormatToken getToken() {
    	if(curPos >= strLength)
    		return null;
        curTokenStart = curPos;
        int nStage = -1;
        short tt = -1;
        char ch;
        // Characters are added to the token until a symbol type tt is found; for "12+3" the loop
        // reads 1 and 2 at stage 0, then meets '+', and the back-off below makes the token "12".
        while (curPos < strLength) {
            // A locale separator ends the loop at once; isLocalSetting has already moved curPos
            // past it.
            if ((tt = isLocalSetting()) != -1)
                break;
            ch = parsingText.charAt(curPos);
            switch (ch) {
                case '\n':
                case '\r':
                case ' ':
                    if (ch == ' ')
                        tt = 220;
                    else
                        tt = 219;

                    // a run of the same blank character makes one token
                    if (nStage == -1) {
                        // Only a token that starts with a blank swallows the run of identical
                        // blanks, so "   " becomes one token.
                        while (curPos + 1 < strLength
                                && parsingText.charAt(curPos + 1) == ch)
                            curPos++;
                    }

                    break;
                case '%':
                    tt = 213;
                    break;
                case '^':
                    tt = 204;
                    break;
                case '+':
                    tt = 200;
                    break;
                case '-':
                    tt = 201;
                    break;
                case '*':
                    tt = 202;
                    break;
                case '/':
                    tt = 203;
                    break;
                case '(':
                    tt = 250;
                    break;
                case ')':
                    tt = 215;
                    break;
                case '<':
                    tt = 205;
                    // Inside a number or name, '<' only ends that token; the two-character check
                    // happens when it is read again as its own token.
                    if (nStage != -1)
                        break;
                    // two-character operators "<>" and "<="
                    if (curPos + 1 < strLength) {
                        ch = parsingText.charAt(curPos + 1);
                        if (ch == '>') {
                            tt = 210;
                            curPos++;
                        } else if (ch == '=') {
                            tt = 206;
                            curPos++;
                        }
                    }
                    break;
                case '>':
                    tt = 209;
                    if (nStage != -1)
                        break;
                    // two-character operator ">="
                    if (curPos + 1 < strLength)
                        if (parsingText.charAt(curPos + 1) == '=') {
                            tt = 208;
                            curPos++;
                        }
                    break;
                case '=':
                    tt = 207;
                    break;
                default:
                    // More text follows a closing quote, so the scan restarts just after the
                    // opening quote and the whole run becomes a plain name (type 103).
                    if (nStage == 109) {
                        curPos = curTokenStart + 1;
                        nStage = 103;
                        continue;
                    } else if (ch != '\'') {
                        switch (ch) {
                            case 'E':
                            case 'e':
                                // 'E' after digits marks scientific notation (stage 1000), so
                                // "2E3" stays one token; elsewhere it makes the token a name.
                                if (nStage == 0
                                        || nStage == 1)
                                    nStage = 1000;
                                else if (nStage != 1000)
                                    nStage = 103;
                                break;
                            default:
                                // Digits keep the current stage, so "12" stays at 0 and "1.25" at
                                // 1, while any other character turns the token into a name.
                                if (TextUtil.isDigit(ch)) {
                                    if (nStage == -1)
                                        nStage = 0;
                                } else
                                    nStage = 103;
                                break;
                            // A '.' is accepted only once and only in a number; "1.5.2" becomes
                            // stage 103, which processVariant then rejects because it starts with
                            // a digit.
                            case '.':
                                if (nStage == -1 || nStage == 0)
                                    nStage = 1;
                                else
                                    nStage = 103;
                                break;
                        }
                    } else if (nStage == -1 && parseQuotation(ch) != null) {
                        if (ch == '\'') // strName
                            nStage = 109;
                        else
                            nStage = 103;
                    } else
                        nStage = 103;
                    if (nStage == -1)
                        nStage = 103;
                    break;
            }
            curPos++;
            if (tt != -1)
                break;
        }
        FormatToken tk = new FormatToken();
        if (nStage == -1) {
            tk.type = tt;
        } else {
            // When a symbol stopped a number or name, curPos steps back so that symbol begins the
            // next token.
            if (tt != -1)
                curPos--;
            tk.type = (short) nStage;
        }
        tk.text = parsingText.substring(curTokenStart, curPos);
        return tk;
    }

    /**
     * Reads the locale's argument separator or decimal separator at the
     * current position.
     */
    private static short isLocalSetting() {
        // Returns 258 for the locale's argument separator and 261 for its decimal separator,
        // advancing past it; otherwise restores curPos and returns -1.
        if (curPos >= strLength)
            return -1;

        char ch = parsingText.charAt(curPos++);

        // The argument separator is checked first, so it wins if the two separators are the same
        // character.
        if (ch == TextUtil.getArgSeparator())
            return 258;
        // When the locale decimal separator is '.', it is left to getToken's number scanning
        // instead.
        if (ch == '.') {
            // a '.' is never taken as the local decimal separator
        } else if (ch == TextUtil.getDecimalSeparator()) // ,
            return 261;
        curPos--;
        return -1;
    }

    /**
     * Splits the formula into tokens. Returns 0 on success, -1 on invalid
     * input, -2 if the parentheses do not match and -3 if the formula is too
     * long.
     */
    private static int lexicalAnalyze(String strFormula) {
        // Each call starts from an empty queue and fresh scanner positions, so nothing carries
        // over from a previous formula.
        tokenQueue.clear();
        parsingText = strFormula;
        if (parsingText == null)
            return -1;
        strLength = parsingText.length();
        if (strLength == 0)
            return -1;

        // filter the beginning '='
        if (parsingText.charAt(0) == '=') {
            // The leading '=' is dropped before the length checks, so "=" alone counts as empty.
            parsingText = parsingText.substring(1);
            if ((--strLength) == 0)
                return -1;
        }

        if (strLength > 1024)
            return -3; // too long
        // Starting with a fresh token lets the first '(', '+' or '-' be classified as having no
        // operand before it.
        lastToken = new FormatToken();
        curPos = 0;
        curTokenStart = 0;
        int leftParen = 0, rightParen = 0;
        while ((curToken = getToken()) != null) {
            // Any single token longer than 255 characters rejects the formula.
            if (curToken.text.length() > 255)
                return -1;
            switch (curToken.type) {
                case 103:
                    if (!processVariant())
                        return -1;
                    break;
                case 1000:
                    if (!processScience())
                        return -1;
                    break;
                case 250:
                    // an operand right before '(' is a function name
                    leftParen++;
                    // '(' right after an operand-type token (below 200), such as a name, turns
                    // that token into a function call (type 110); after an operator, as in "2*(",
                    // it stays a plain parenthesis.
                    if ((lastToken.type != -1) && (lastToken.type < 200)) {
                        lastToken.type = 110;
                    }
                    break;
                case 215:
                    rightParen++;
                    break;
                case 200:
                case 201:
                    // '+' or '-' becomes a sign (216 or 217) at the start or after a token of type
                    // 200 or above other than '%' and ')', such as '(' or a separator; so "(-1)"
                    // and "f(1,-2)" give signs while "3-1" and "5%-1" stay binary. Blanks are also
                    // of type 200 or above.
                    if (lastToken.type == -1
                            || ((lastToken.type >= 200)
                            && (lastToken.type != 213))
                            && (lastToken.type != 215)) {
                        curToken.type = (short) (curToken.type == 200 ? 216
                                : 217);
                    }
                    break;
                default:
                    break;
            }
        	tokenQueue.offer(curToken);
            lastToken = curToken;
        }
        // Only counts are compared, so "(1))(" passes here and is caught by the parser.
        if (leftParen != rightParen)
            return -2;
        return 0;
    }

    /**
     * Takes the next queued token, skipping newline and space tokens, and sets curToken and
     * curTokenType; at end of the queue both become null and -1.
     */
    private static FormatToken nextToken() {
        FormatToken t;
        short tokenType;
        while (true) {
            if (tokenQueue == null || tokenQueue.isEmpty()) {
                t = null;
                curToken = null;
                tokenType = -1;
                break;
            }
            t = tokenQueue.poll();
            tokenType = t.type;
            if (tokenType != 220
                    && tokenType != 219) {
                curToken = t;
                break;
            }
        }
        curTokenType = tokenType;
        return t;
    }

    // process =, < and > common operator
    private static void operatorCompare() throws FormulaParsingException {
        // Comparison operators are left-associative: both sides are parsed first, then the
        // operator code follows them in postfix order.
        operatorPlusorAndMinusor();
        int opcode;
        while ((opcode = curTokenType) == 205
                || opcode == 209 || opcode == 207
                || opcode == 206 || opcode == 208
                || opcode == 210) {
            nextToken();
            operatorPlusorAndMinusor();
            // The six comparison types 205 to 210 are consecutive, so subtracting 205 indexes
            // LOGICAL_TOKEN.
            appendCode(CToken.LOGICAL_TOKEN[opcode - 205]);
        }
    }

    // evaluates multiply and divide operators
    private static void operatorMultiplicatorAndDevidor()
            throws FormulaParsingException {
        // Multiplication and division are left-associative; "8/4/2" compiles to 8 4 / 2 / and
        // gives 1.
        operatorPower();
        int opcode;
        while ((opcode = curTokenType) == 202 || opcode == 203) {
            nextToken();
            operatorPower();
            appendCode(opcode == 202 ? CToken.MULTIPLY_TOKEN
                    : CToken.DIVIDE_TOKEN);
        }
    }

    private static void operatorPercentor() throws FormulaParsingException {
        operatorSign();
        // Any number of trailing '%' apply in turn to the operand before them; "50%" compiles to
        // 50 % and gives 0.5.
        while (curTokenType == 213) {
            appendCode(CToken.PERCENT_TOKEN);
            nextToken();
        }
    }

    // evaluates addition and subtraction operators.
    private static void operatorPlusorAndMinusor()
            throws FormulaParsingException {
        operatorMultiplicatorAndDevidor();
        int opcode;
        // Addition and subtraction bind more loosely than '*' and '/', so "1+2*3" compiles to 1 2
        // 3 * + and gives 7.
        while ((opcode = curTokenType) == 200 || opcode == 201) {
            nextToken();
            operatorMultiplicatorAndDevidor();
            appendCode(opcode == 200 ? CToken.PLUS_TOKEN
                    : CToken.MINUS_TOKEN);
        }
    }

    // evaluates the power operator.
    private static void operatorPower() throws FormulaParsingException {
        operatorPercentor();
        // Power sits above signs and percent but is left-associative: "2^3^2" compiles to 2 3 ^ 2
        // ^ and gives 64, and "-2^2" gives 4 because the sign binds first.
        while (curTokenType == 204) {
            nextToken();
            operatorPercentor();
            appendCode(CToken.POWER_TOKEN);
        }
    }

    // evaluates leading sign operators.
    private static void operatorSign() throws FormulaParsingException {
        // Leading signs are collected on signStack, then the operand is parsed, then the signs are
        // emitted in reverse, so "-+5" compiles to 5, plus-sign, minus-sign.
        int signCount = 0;
        while (curTokenType == 216 || curTokenType == 217) {
            signCount++;
            signStack.push(curToken);
            nextToken();
        }
        // More than 39 leading signs is a syntax error.
        if (signCount > 39) // too many leading signs
            throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
        processOperand();
        // Each call pops only the signs it pushed, so nested expressions inside the operand leave
        // this level's entries in order.
        while ((signCount--) > 0) {
            appendCode((signStack.pop().type == 216) ? CToken.PLUS_SIGN_TOKEN
                    : CToken.MINUS_SIGN_TOKEN);
        }
    }

    private static CToken[] parse(String strFormula) {
        // Any lexical result other than 0 (empty, bad token, unmatched parentheses, too long)
        // becomes the same syntax error message.
        int nError = lexicalAnalyze(strFormula);
        if (nError != 0) { // lexical error.
            errMsg = "\uff01\u8bed\u6cd5\u9519\u8bef";
            return null;
        }

        try {
            return syntaxAnalyze();
        } catch (FormulaParsingException e) {
            errMsg = e.getErrorID();
            return null;
        } catch (Throwable t) {
            throw t;
        }
    }

    /**
     * Looks for the next ch after curPos; when found, curPos rests on it and the text between is
     * returned. With no closing character curPos is restored and null returned.
     */
    private static String parseQuotation(char ch) {
        int curPosBK = curPos;
        StringBuilder sb = new StringBuilder();
        if (curPos < strLength) {
            int nChar;
            nChar = parsingText.indexOf(ch, ++curPos);
            if (nChar != -1) {
                sb.append(parsingText.substring(curPos, nChar));
                curPos = nChar;
                return sb.toString();
            }
            sb.append(parsingText.substring(curPos, strLength));
            curPos = strLength;
        }
        curPos = curPosBK;
        return null;
    }

    /**
     * Multiplies the operand by 0.01, so 25 gives 0.25; a non-numeric operand gives error 7.
     */
    private static void percent() {
        double d = getDouble();
        if (Double.isNaN(d)) {
            pushError((short) 7);
            return;
        }
        pushResult(0.01 * d);
    }

    /** pops top element from the stack. */
    private static CToken pop() {
        // No bounds check: a pop on an empty stack throws ArrayIndexOutOfBoundsException.
        return pStack[--sp];
    }

    private static void processFunction(FormatToken t) throws FormulaParsingException {
        // Unknown function names are rejected at compile time.
        int nFunnameIndex = FieldKit.getFunctionType(t.text);
        if (nFunnameIndex < 0)
            throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
        // On entry curToken is the name; the first call moves to '(' and the second to the first
        // argument token.
        nextToken();
        nextToken(); // skip the function name and '('
        int nParamCount = 0;
        // A separator straight after '(' means the first argument is empty and compiles to
        // NULL_TOKEN.
        if (curTokenType == 258)
            tokenList.add(CToken.NULL_TOKEN); // an empty first parameter
        while (true) {
            if (curTokenType == 215) {
                break; // exit when no parameters at all.
            }
            // A null token here means the text ended inside the argument list.
            FormatToken nSavedCurToken = curToken;
            if (null == nSavedCurToken) {
                throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
            }
            // Each separator closes one argument; a second separator in a row adds an empty
            // argument, so "f(1,,2)" gives 1, NULL, 2 with a count of 3, and a ')' right after a
            // separator adds a trailing empty one, as in "f(1,)".
            if (curTokenType == 258) {
                // every further separator stands for an empty parameter
                do {
                    nParamCount++;
                    nextToken();
                    if (curTokenType != 258)
                        break;
                    tokenList.add(CToken.NULL_TOKEN);
                } while (true);
                if (curTokenType == 215) {
                    tokenList.add(CToken.NULL_TOKEN);
                    nParamCount++;
                    break;
                }
                continue;
            }

            // to read paramters.
            tokenQueue.addFirst(nSavedCurToken);
            // The saved token was pushed back so that expression's own first nextToken reads it
            // again; the argument ends at a separator, ')' or end of input.
            expression();
            // At a separator the loop continues and the separator branch counts this argument; at
            // ')' it is counted here.
            if (curTokenType != -1) {
                if (curTokenType == 215) {
                    nParamCount++;
                    break;
                }
                else{
                	continue;
                }
            }
            nParamCount++;
            break;
        }
        // p[0] and p[1] are the smallest and largest argument counts allowed; with no information
        // any count is accepted.
        int[] p = FieldKit.getFunctionParamInfo(nFunnameIndex);
		if (p != null){
            if (nParamCount < p[0])
            	throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
            if (nParamCount > p[1])  
            	throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
		}
        // The closing ')' is still the current token; processOperand's final nextToken consumes
        // it.
        appendCode(new FunToken((short) nFunnameIndex, (byte) nParamCount));
    }

    private static void processOperand() throws FormulaParsingException {
        // Compiles one operand from curToken and then advances past it; an unexpected token type,
        // including end of input, is a syntax error.
        int type = curTokenType;
        switch (type) {
            case 0:
            case 1:
                appendNumberCode(curToken.text);
                break;
            case 109:
                // The text keeps its surrounding quotes, as cut by getToken.
                String strBookName = curToken.text;
                appendCode(new ObjectToken((short) 109, strBookName));
                break;
            case 5:
                appendCode(CToken.FALSE_TOKEN);
                break;
            case 6:
                appendCode(CToken.TRUE_TOKEN);
                break;
            case 110:
                processFunction(curToken);
                break;
            case 250:
                // expression reads past '(' itself and must stop on the matching ')'.
                expression();
                if (curTokenType != 215)
                    throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef"); // mismatched parenthesis
                appendCode(CToken.CIRCULAR_BRACKET_TOKEN);
                break;
            case 107:
	                String sContent;
	                // A bookmark that cannot be found raises an error naming it in upper case.
	                Bookmark bk = FieldKit.getBookMark(curToken.text);
	                if (bk == null)
	                	throw new FormulaParsingException("!未定义的书签，" + curToken.text.toUpperCase());
                    sContent = FieldKit.getBookMarkText(bk);
                    // For a form-text bookmark only the part after the first '|' is kept, minus
                    // the last character; "{FORMTEXT|42}" gives "42".
                    if(bk.getType() == 13 || sContent.startsWith("{FORMTEXT")){ //表单域
                    	int separator = sContent.indexOf('|');
                    	sContent = sContent.substring(separator + 1, sContent.length() - 1);
                    }
                    appendCode(new ObjectToken((short) 107, sContent));
                
                break;
            default:
            	if(curToken != null) {
               	 //获取错误的token text
                       String text = curToken.text;
            	}
                // report syntax error here
                throw new FormulaParsingException("\uff01\u8bed\u6cd5\u9519\u8bef");
        }
        // Every operand form leaves the parser on the token after it.
        nextToken();
    }

    private static boolean processScience() {
        // Exponent digits without a sign are already part of the token, as in "2E3".
        if (TextUtil.isDigit(curToken.text.charAt(curToken.text.length() - 1))) {
            curToken.type = 1;
            return true;
        }
        // "2E-3" stops before the sign, so the sign and the digit token that must follow are read
        // here and appended, giving "2E-3".
        FormatToken nextToken = getToken();
        if (nextToken == null)
            return false;
        // Only a '+' or '-' followed by plain digits, or plain digits alone, may follow the 'E';
        // anything else rejects the formula.
        if (nextToken.type == 200 || nextToken.type == 201) {
            FormatToken numberToken = getToken();
            if (numberToken == null || numberToken.type != 0)
                return false;
            nextToken.text = nextToken.text + numberToken.text;
        } else if (nextToken.type != 0)
            return false;

        // A sign just before the number is taken off the queue and merged into its text, so
        // "-2E-3" becomes one token.
        if (lastToken.type == 216 || lastToken.type == 217) {
            FormatToken lt = tokenQueue.removeLast();
            curToken.text = lt.text + curToken.text;
        }
        curToken.text = curToken.text + nextToken.text;
        curToken.type = 1;
        return true;
    }

    protected static boolean processVariant() {
        char ch;
        // Names compare case-insensitively; a name that starts like a number, such as "1A", is
        // rejected.
        curToken.text = curToken.text.toUpperCase();
        ch = curToken.text.charAt(0);
        if (TextUtil.isDigit(ch) || ch == TextUtil.getDecimalSeparator())
            return false;
        if (curToken.text.equals("TRUE")) {
            curToken.type = 6;
        } else if (curToken.text.equals("FALSE")) {
            curToken.type = 5;
        } else {
            curToken.type = 107; // treat as a bookmark name
            // Any other name is a bookmark, and its original spelling is restored from the formula
            // text.
            curToken.text = parsingText.substring(curTokenStart, curPos);
        }
        return true;
    }

    static void push(CToken t) {
        // No bounds check: more than 256 pushes throws ArrayIndexOutOfBoundsException.
        pStack[sp++] = t;
    }

    /** pushes a boolean value in to the stack. */
    static void pushBoolean(boolean bValue) {
        push(bValue ? CToken.TRUE_TOKEN : CToken.FALSE_TOKEN);
    }

    /** pushes a double value in to the stack. */
    static void pushDouble(double d) {
        // Whole values are stored as LongToken, so 6.0 pushes LongToken 6 and 2.5 a DoubleToken;
        // values beyond long range fail the equality and stay doubles.
        long l = (long) d;
        if (d == l)
            push(new LongToken(l));
        else
            push(new DoubleToken(d));
    }

    /** pushes an error in to the stack. */
    static void pushError(short nErrorCode) {
        // Error codes start at 7, which maps to index 0 of ERROR_TOKEN.
        push(CToken.ERROR_TOKEN[nErrorCode - 7]);
    }

    /** pushes the result in to the stack. */
    static void pushResult(double d) {
        // Non-finite results become error 12, so one bad step poisons the rest of the calculation.
        if (Double.isNaN(d) || Double.isInfinite(d)) // not a finite number
            pushError((short) 12);
        else
            pushDouble(d);
    }

    /** pushes a string in to the stack. */
    static void pushText(String sText) {
        // Text values use token type 109, which getResultObj returns as the stored object.
        ObjectToken t = new ObjectToken((short) 109);
        t.obj = sText;
        push(t);
    }

    /**
     * Parses a number. Returns NaN if the text is not a finite number and 0
     * for values whose magnitude is at most 1E-308.
     */
    public static double stringToNumber(String text) {
        // "1E400" overflows to infinity and gives NaN; "abc" fails to parse and gives NaN.
        double d = 0;
        try {
            d = Double.parseDouble(text);
			if (Double.isInfinite(d) || Double.isNaN(d)) {
                return Double.NaN;
            }
            // Tiny magnitudes collapse to zero, so "1E-320" gives 0.
            if (Math.abs(d) <= 1E-308) {
            	return 0;
            }		
        } catch (Exception e) {
            // Parse failures give NaN rather than an exception.
            d = Double.NaN;
        }
        return d;
    }

    /**
     * Compiles the analyzed tokens into postfix order. Returns null if tokens
     * are left over after the expression.
     */
    private static CToken[] syntaxAnalyze() throws FormulaParsingException {
        // tokenList is cleared so code from an earlier formula is not mixed in.
        CToken.init(); // initializes token collection..
        tokenList.clear();
        expression();
        // Anything still current or queued after the expression means trailing input, as in "1,2"
        // where parsing stops at the separator.
        if (curToken != null || (tokenQueue != null && !tokenQueue.isEmpty())) {
            errMsg = "\uff01\u8bed\u6cd5\u9519\u8bef";
            return null; // unprocessed tokens exists..
        }

        // The list is copied to an array and cleared, so a later parse during calc leaves this
        // code intact.
        int codeCount = tokenList.size();
        CToken[] kt = new CToken[codeCount];
        tokenList.toArray(kt);
        tokenList.clear();
        return kt;
    }

    public static Object test(String argFormula) {
        // this is entrance to test
        return calcFieldFormula(argFormula);
    }

    /** the unary minus. */
    private static void unarySubtract() {
        // Negates the operand; a non-numeric operand gives error 7, and pushResult handles the
        // rest.
        double d = getDouble();
        if (Double.isNaN(d)) {
            pushError((short) 7);
            return;
        }
        pushResult(-d);
    }

    public static void main(String[] args) {
    }
}
