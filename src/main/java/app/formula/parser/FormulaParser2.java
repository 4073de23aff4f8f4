/*
 * Turns formula text and typed cell input into tokens, formulas and values. Formula text first
 * goes through tokenize, which walks the characters once and emits FormatTokens whose texts
 * together spell out the whole input after a leading '='; parseWith then hands the tokens to the
 * kernel's FormulaParser and resets that parser before and after each parse. Cell input that is no
 * formula is tried as a logical value, an error, a number and then a date or time. The number
 * format such input implies goes into the static parsedAttr, which parseInput, parseValue(text,
 * sheet) and successful formula parses overwrite and the getters at the end read back. The static
 * entry points reach the parser through the calculation services' kernel instance, so they share
 * one parser.
 */
package app.formula.parser;

import app.calc.function.StringTable;
import emo.commonkit.CellParser;
import emo.commonkit.SheetUtils;
import emo.commonkit.number.FormatToken;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.TextUtil;
import emo.commonobj.CellReference;
import emo.commonobj.DCellAttr;
import emo.doors.object.FormulaCommonError;
import emo.fc.oox.xlsx.PivotFormula;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CalcServices;
import emo.ss1.data.Formula;

import java.time.LocalDate;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Entry to the formula and cell-input parser. The lexer splits formula text into typed tokens
 * (0 integer, 1 decimal, 3 cell, 4 range, 5 FALSE, 6 TRUE, 7 to 13 errors, 15 name of a sheet or
 * book, 17 and 18 cell and range with a sheet, 107 name, 109 string, 110 function, 200 to 217
 * operators, 219 and 220 blanks, 250 and 215 parentheses, 253 and 254 array braces, 258 argument
 * separator, 259 and 260 array row and column separators), which {@link FormulaParser} turns into
 * a {@link Formula}. Cell input that is no formula is read as a number, date, time, percentage,
 * currency, logical value, error or text; the number format it implies is kept for
 * {@link #getParsedAttr()}. One instance is the calculation services' parser kernel.
 */
public final class FormulaParser2 {
    /**
     * Error literals accepted by the lexer and by the constant reader, matched without regard to
     * case; ERROR_TYPES holds the token type at the same index, so "#N/A" at index 2 becomes type
     * 9, and the two arrays must keep the same length and order.
     */
    private static final String[] ERROR_TEXTS = {"#VALUE!", "#DIV/0!", "#N/A", "#NULL!", "#NAME?", "#NUM!", "#REF!"};
    private static final int[] ERROR_TYPES = {7, 8, 9, 10, 11, 12, 13};
    /**
     * Epoch day of the 1900 base, which is two days before serial 1 because toSerial subtracts one
     * for dates before 1900-03-01: 1900-01-01 lies 2 days past the base and comes out as serial 1.
     */
    private static final long SERIAL_BASE_1900 = LocalDate.of(1899, 12, 30).toEpochDay();
    /**
     * In the 1904 system 1904-01-01 is serial 0, and no leap-day correction applies.
     */
    private static final long SERIAL_BASE_1904 = LocalDate.of(1904, 1, 1).toEpochDay();

    /** {id, min, max}; a negative max marks a variable count of at most -max arguments. */
    private static final int[][] ARG_COUNTS = buildArgCounts();

    /** Number format implied by the last cell input that was parsed; null for none. */
    private static DCellAttr parsedAttr;

    /**
     * The single parser of this instance; parseWith and parsePivotFormula reset it before and
     * after each use, so no parse sees tokens or state left over from another.
     */
    private final FormulaParser parser = new FormulaParser();

    public FormulaParser2() {
    }

    /** Drops the state the kernel's parser keeps between parses. */
    public void clear() {
        parser.reset();
    }

    private static FormulaParser2 kernel() {
        // The static entry points use the calculation services' shared instance instead of
        // creating their own, so they all share its parser and its reset cycle.
        return CalcServices.getKernel();
    }

    // ---------------------------------------------------------------- function table

    private static int[][] buildArgCounts() {
        // Entries are separated by commas and each holds "id min max" separated by single spaces;
        // a max of -30 marks a variable count of up to 30 arguments. The text is parsed once while
        // the class initializes, so a malformed entry would stop the class from loading.
        String table = "300 4 5,301 3 4,302 3 4,303 3 4,304 3 4,305 3 4,306 3 4,307 6 6,308 6 6,309 4 5,"
                + "310 4 5,311 4 5,312 2 2,313 2 2,314 5 6,315 2 2,316 3 5,317 2 2,318 4 5,319 4 6,320 1 2,"
                + "321 4 4,322 5 6,323 3 3,324 2 2,325 3 5,326 2 -30,327 3 5,328 4 6,329 4 5,330 5 6,331 3 5,"
                + "332 3 6,333 4 5,334 3 3,335 4 4,336 3 3,337 3 3,338 5 7,339 2 3,340 3 3,341 4 5,342 5 6,"
                + "343 6 7,344 3 3,345 3 3,346 3 3,348 6 7,349 7 8,350 7 8,351 6 7,352 6 7,353 6 8,354 8 9,"
                + "355 8 9,380 3 3,381 3 3,382 1 1,383 1 1,384 2 3,385 2 2,386 2 2,387 1 1,388 1 1,389 1 1,"
                + "390 2 3,391 0 0,392 1 1,393 3 3,394 1 1,395 0 0,396 1 2,397 1 2,398 2 3,399 1 1,400 2 3,"
                + "402 2 2,403 1 1,420 1 1,421 1 1,422 1 1,423 1 1,424 1 1,425 1 1,426 2 2,427 1 1,428 2 2,"
                + "429 2 2,430 1 1,431 1 1,432 2 2,433 1 1,434 1 1,435 1 1,436 1 1,437 1 1,438 2 2,439 1 -30,"
                + "440 1 1,441 1 -30,442 1 1,443 1 2,444 1 1,445 1 1,446 1 1,447 2 2,448 2 2,449 2 2,"
                + "450 1 -30,451 1 1,452 0 0,453 2 2,454 1 -30,455 2 2,456 1 1,457 0 0,458 2 2,459 1 2,"
                + "460 2 2,461 2 2,462 2 2,463 4 4,464 1 1,465 1 1,466 1 1,467 1 1,468 1 1,469 2 -30,"
                + "470 1 -30,471 2 3,472 1 -30,473 1 -30,474 2 2,475 2 2,476 2 2,477 1 1,478 1 1,479 1 2,"
                + "480 2 -30,481 3 -30,482 1 1,483 1 1,484 1 1,485 2 3,486 2 2,487 1 1,488 1 1,489 1 1,"
                + "490 1 1,491 2 2,492 1 1,493 1 1,500 1 -30,501 1 -30,502 1 -30,503 4 4,504 3 3,505 2 2,"
                + "506 1 -30,507 1 -30,508 2 2,509 3 3,510 1 -30,511 3 3,512 1 1,513 1 1,514 3 3,515 1 1,"
                + "516 1 -30,517 1 4,518 1 -30,519 4 4,520 2 2,521 1 -30,522 2 2,523 3 3,524 3 3,525 1 -30,"
                + "526 1 -30,527 1 -30,528 1 -30,529 1 -30,530 1 -30,531 3 3,532 4 4,533 1 1,534 1 1,"
                + "535 2 2,536 2 2,537 2 2,538 3 3,539 3 4,540 2 2,541 2 3,542 2 2,543 1 -30,544 2 2,"
                + "545 2 2,546 3 3,547 1 -30,548 1 -30,549 1 -30,550 1 -30,551 2 2,552 1 4,553 2 2,"
                + "554 1 -30,555 1 -30,556 1 -30,557 1 -30,558 4 4,559 3 5,560 2 2,561 2 2,562 3 3,563 3 3,"
                + "564 2 2,565 4 4,566 3 3,567 1 4,568 2 2,569 4 4,570 2 3,571 2 2,572 2 2,573 3 5,574 3 3,"
                + "575 3 3,576 2 3,577 1 4,600 2 5,601 1 1,602 2 -30,603 0 1,604 1 1,605 3 4,606 1 2,"
                + "607 2 4,608 2 3,609 2 3,610 3 5,611 0 1,612 1 1,613 3 4,614 1 2,615 1 1,630 3 3,631 3 3,"
                + "632 3 3,633 3 3,634 3 3,635 3 3,636 3 3,637 3 3,638 3 3,639 3 3,640 3 3,641 3 3,"
                + "642 2 -30,660 1 1,661 1 1,662 1 1,663 1 1,664 1 -30,665 1 2,666 2 2,667 2 3,668 2 3,"
                + "669 1 3,670 1 1,671 1 2,672 1 2,673 1 1,674 1 1,675 1 1,676 3 3,677 3 3,678 1 1,679 4 4,"
                + "680 4 4,681 2 2,682 1 2,683 1 2,684 2 3,685 2 3,686 3 4,687 1 1,688 1 1,689 1 1,690 1 1,"
                + "692 1 2,693 2 2,694 2 2,710 1 1,711 1 2,712 1 1,713 1 1,714 1 1,715 1 1,716 1 1,717 1 1,"
                + "718 1 1,719 1 1,720 1 1,721 1 1,722 1 1,723 1 1,724 1 1,725 1 1,726 0 0,727 1 1,728 1 1,"
                + "729 0 1,730 0 1,740 1 1,741 1 2,742 1 2,743 2 3,744 3 3,745 1 2,746 1 2,747 1 2,748 1 2,"
                + "749 1 2,750 1 1,751 1 2,752 1 2,753 1 1,754 1 2,755 1 1,756 1 1,757 1 1,758 1 1,759 1 1,"
                + "760 2 2,761 1 1,762 1 1,763 1 1,764 1 1,765 2 2,766 1 -30,767 1 1,768 1 1,769 1 1,"
                + "770 2 2,771 1 -30,772 1 2,773 1 1,774 1 2,775 2 2,776 2 2,777 2 2,778 2 2,790 0 0,"
                + "791 1 -30,792 1 3,793 1 1,794 1 -30,795 0 0,796 2 2,797 2 2,798 1 -30";
        String[] rows = table.split(",");
        int[][] counts = new int[rows.length][];
        // Each entry becomes a row {id, min, max}; "326 2 -30" gives {326, 2, -30}.
        for (int i = 0; i < rows.length; i++) {
            String[] f = rows[i].split(" ");
            counts[i] = new int[]{Integer.parseInt(f[0]), Integer.parseInt(f[1]), Integer.parseInt(f[2])};
        }
        return counts;
    }

    private static int[] argCounts(int funcId) {
        // Linear scan in table order, where the first row with the id wins; ids absent from the
        // table, such as the -1 a failed name lookup gives, return null.
        for (int[] row : ARG_COUNTS) {
            if (row[0] == funcId) {
                return row;
            }
        }
        return null;
    }

    /** The id of a function name, or -1 for an unknown name. */
    public static int getFunctionId(String name) {
        return SheetUtils.getFunctionId(name);
    }

    /** {minimum, maximum} argument counts of a function, or null for an unknown id. */
    public static int[] getFunctionInfo(int funcId) {
        int[] row = argCounts(funcId);
        // The maximum is returned as its absolute value, so "326 2 -30" gives {2, 30}; isVarArgs
        // is what tells the two kinds of maximum apart.
        return row == null ? null : new int[]{row[1], Math.abs(row[2])};
    }

    public static boolean isVarArgs(int funcId) {
        int[] row = argCounts(funcId);
        // A variable argument count is marked only by the sign of the table's maximum.
        return row != null && row[2] < 0;
    }

    /**
     * Array state forced on an argument: an argument a function takes as an array ('A') is worked
     * out element by element (3); any other argument keeps the state around it.
     */
    public static byte computeArrayState(short mode, short funcId, char funcClass, int argIndex, byte forced) {
        // In array formulas (mode 2) the forced state passes through unchanged; otherwise the
        // class letter StringTable gives for this function and argument index decides.
        if (mode == 2) {
            return forced;
        }
        return StringTable.lookupChar(funcId, argIndex) == 'A' ? (byte) 3 : forced;
    }

    // ---------------------------------------------------------------- lexer

    /**
     * Splits formula text (with or without the leading '=') into tokens, or returns null when the
     * text cannot be split.
     */
    public static LinkedList<FormatToken> parseTokens(String text, Worksheet sheet, int row, int col) {
        // Lexing errors become null here, while the package-private tokenize keeps the exception
        // for callers that must report a bad formula.
        try {
            return tokenize(text, sheet, row, col);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    static LinkedList<FormatToken> tokenize(String text, Worksheet sheet, int row, int col) throws FormulaParsingException {
        // The reference style follows the book's R1C1 flag; without a sheet or a book the text is
        // read in A1 style.
        boolean rc = sheet != null && sheet.getBook() != null && sheet.getBook().isRCFlag();
        return tokenize(text, sheet, rc, row, col);
    }

    /** row, col: the formula's cell, from which relative R1C1 references count. */
    static LinkedList<FormatToken> tokenize(String text, Worksheet sheet, boolean rc, int row, int col) throws FormulaParsingException {
        if (text == null) {
            throw new FormulaParsingException("w10015");
        }
        // One leading '=' is dropped, so "=A1+1" and "A1+1" give the same tokens; every other
        // character ends up in exactly one token text, which getTokenRanges relies on to compute
        // offsets.
        String s = text.startsWith("=") ? text.substring(1) : text;
        LinkedList<FormatToken> out = new LinkedList<>();
        int n = s.length();
        int i = 0;
        // arrayDepth counts open braces and parenDepth open brackets; both must be back at 0 at
        // the end, and a ')' without an open bracket fails at once.
        int arrayDepth = 0;
        int parenDepth = 0;
        while (i < n) {
            char c = s.charAt(i);
            int start = i;
            short type;
            // A run of ordinary or ideographic (U+3000) spaces becomes one blank token (220), kept
            // so that the token texts still spell out the whole formula.
            if (c == ' ' || c == '\u3000') {
                while (i < n && (s.charAt(i) == ' ' || s.charAt(i) == '\u3000')) {
                    i++;
                }
                out.add(new FormatToken((short) 220, s.substring(start, i)));
                continue;
            }
            // Each CR or LF is a token of its own (219), so "\r\n" yields two tokens.
            if (c == '\n' || c == '\r') {
                i++;
                out.add(new FormatToken((short) 219, s.substring(start, i)));
                continue;
            }
            // A string literal runs up to its closing quote, with doubled quotes inside kept as
            // they stand; the token text includes both outer quotes.
            if (c == '"') {
                i = endOfQuoted(s, i, '"');
                out.add(new FormatToken((short) 109, s.substring(start, i)));
                continue;
            }
            // Only the seven known error literals may follow '#'; any other text starting with '#'
            // fails the whole formula.
            if (c == '#') {
                int matched = -1;
                for (int k = 0; k < ERROR_TEXTS.length; k++) {
                    if (s.regionMatches(true, i, ERROR_TEXTS[k], 0, ERROR_TEXTS[k].length())) {
                        matched = k;
                        break;
                    }
                }
                if (matched < 0) {
                    throw new FormulaParsingException("w10015");
                }
                i += ERROR_TEXTS[matched].length();
                out.add(new FormatToken((short) ERROR_TYPES[matched], s.substring(start, i)));
                continue;
            }
            // Digits become a number token unless they start a whole-row span such as "1:3" or
            // name a sheet such as "2024!A1"; in those cases the word branch below reads them as a
            // reference.
            if (isNumberStart(s, i) && !isRowRange(s, i) && !isSheetPrefix(s, endOfNumber(s, i))) {
                i = endOfNumber(s, i);
                String num = s.substring(start, i);
                // Type 0 only when the text is all digits: "12" gives 0, while "1.5" and "1E3"
                // give 1.
                out.add(new FormatToken(isWholeNumber(num) ? (short) 0 : (short) 1, num));
                continue;
            }
            // Inside braces a sign right after '{' or an array separator belongs to the constant,
            // so "{1,-2}" yields the number token "-2" rather than a minus operator; outside
            // arrays a sign is always an operator.
            if (arrayDepth > 0 && (c == '-' || c == '+') && i + 1 < n && isNumberStart(s, i + 1)
                    && (last(out) == 253 || last(out) == 259 || last(out) == 260)) {
                i = endOfNumber(s, i + 1);
                String num = s.substring(start, i);
                // The sign is skipped in the whole-number check, so "-2" is still type 0.
                out.add(new FormatToken(isWholeNumber(num.substring(1)) ? (short) 0 : (short) 1, num));
                continue;
            }
            // Words cover references, names, functions, logical values and sheet- or
            // book-qualified forms; a word followed directly by '(' is a function call (110)
            // whatever its text, and any other word is classified by what CellParser makes of it.
            if (isWordStart(c)) {
                i = endOfReference(s, i, sheet, rc, row, col);
                String word = s.substring(start, i);
                boolean call = i < n && s.charAt(i) == '(';
                out.add(new FormatToken(call ? (short) 110 : classify(word, sheet, rc, row, col), word));
                continue;
            }
            // What remains is one- or two-character operators and punctuation; i is advanced
            // first, so the lookahead for "<=", "<>" and ">=" reads s.charAt(i).
            i++;
            switch (c) {
                case '(':
                    type = 250;
                    parenDepth++;
                    break;
                case ')':
                    type = 215;
                    if (--parenDepth < 0) {
                        throw new FormulaParsingException("w10015");
                    }
                    break;
                case '{':
                    type = 253;
                    arrayDepth++;
                    break;
                case '}':
                    type = 254;
                    arrayDepth--;
                    break;
                case '+':
                    // A sign's type depends on the previous non-blank token: "=-A1" gives 217,
                    // while "=A1-1" gives 201.
                    type = isUnaryPosition(out) ? (short) 216 : (short) 200;
                    break;
                case '-':
                    type = isUnaryPosition(out) ? (short) 217 : (short) 201;
                    break;
                case '*':
                    type = 202;
                    break;
                case '/':
                    type = 203;
                    break;
                case '^':
                    type = 204;
                    break;
                case '&':
                    type = 212;
                    break;
                case '%':
                    type = 213;
                    break;
                case '=':
                    type = 207;
                    break;
                case ':':
                    type = 214;
                    break;
                case '<':
                    if (i < n && s.charAt(i) == '=') {
                        i++;
                        type = 206;
                    } else if (i < n && s.charAt(i) == '>') {
                        i++;
                        type = 210;
                    } else {
                        type = 205;
                    }
                    break;
                case '>':
                    if (i < n && s.charAt(i) == '=') {
                        i++;
                        type = 208;
                    } else {
                        type = 209;
                    }
                    break;
                case ';':
                    // ';' is legal only as the array row separator and fails outside braces.
                    if (arrayDepth == 0) {
                        throw new FormulaParsingException("w10015");
                    }
                    type = 259;
                    break;
                default:
                    // Both TextUtil's argument separator and a plain comma are accepted; inside
                    // braces either one separates array columns (260), outside them it separates
                    // function arguments (258).
                    if (c == TextUtil.getArgSeparator() || c == ',') {
                        type = arrayDepth > 0 ? (short) 260 : (short) 258;
                        break;
                    }
                    throw new FormulaParsingException("w10015");
            }
            out.add(new FormatToken(type, s.substring(start, i)));
        }
        // Unbalanced brackets or braces at the end fail the formula; "=SUM(A1" throws here.
        if (parenDepth != 0 || arrayDepth != 0) {
            throw new FormulaParsingException("w10015");
        }
        return out;
    }

    private static short last(LinkedList<FormatToken> tokens) {
        // Walks back past blank tokens (219, 220) to the last meaningful type; -1 means nothing
        // precedes the current position but blanks.
        for (int k = tokens.size() - 1; k >= 0; k--) {
            short t = tokens.get(k).type;
            if (t != 219 && t != 220) {
                return t;
            }
        }
        return -1;
    }

    /** A sign is unary at the start and after an operator, an opening bracket or a separator. */
    private static boolean isUnaryPosition(LinkedList<FormatToken> tokens) {
        // '%', ')' and '}' end an operand, so a sign after them is binary; other types from 200 up
        // (operators, '(', '{', separators) make it unary, and operand types below 200 make it
        // binary, so "=SUM(-1)" gives 217 after the '(' (250).
        short t = last(tokens);
        if (t == -1) {
            return true;
        }
        if (t == 213 || t == 215 || t == 254) {
            return false;
        }
        return t >= 200;
    }

    private static int endOfQuoted(String s, int i, char quote) throws FormulaParsingException {
        int n = s.length();
        // Scanning starts after the opening quote; a doubled quote is skipped as an escaped quote,
        // and the first single quote ends the literal. The index just past it is returned, so
        // "\"a\"\"b\"" is read whole, and a missing closing quote fails.
        i++;
        while (i < n) {
            if (s.charAt(i) == quote) {
                if (i + 1 < n && s.charAt(i + 1) == quote) {
                    i += 2;
                    continue;
                }
                return i + 1;
            }
            i++;
        }
        throw new FormulaParsingException("w10015");
    }

    private static boolean isNumberStart(String s, int i) {
        char c = s.charAt(i);
        // A digit, or a '.' followed by a digit, so ".5" starts a number but a lone '.' does not.
        return c >= '0' && c <= '9' || c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1));
    }

    /** A '!' at i: the digits before it name a sheet. */
    private static boolean isSheetPrefix(String s, int i) {
        // The caller passes the index where the digits end, which is how "2024!A1" is caught.
        return i < s.length() && s.charAt(i) == '!';
    }

    /** "1:3" or "1:$3" at i is a span of whole rows, not a number. */
    private static boolean isRowRange(String s, int i) {
        // Needs at least one digit, a ':', an optional '$' and another digit: "1:3" and "1:$3"
        // match, while "1:A" and "12" do not.
        int j = i;
        int n = s.length();
        while (j < n && Character.isDigit(s.charAt(j))) {
            j++;
        }
        if (j == i || j >= n || s.charAt(j) != ':') {
            return false;
        }
        j++;
        if (j < n && s.charAt(j) == '$') {
            j++;
        }
        return j < n && Character.isDigit(s.charAt(j));
    }

    private static int endOfNumber(String s, int i) {
        int n = s.length();
        // Integer part, optional fraction, then an exponent only when at least one digit follows
        // the 'E' and its optional sign; "1E5" is read whole, while "1E" stops before the 'E'.
        while (i < n && Character.isDigit(s.charAt(i))) {
            i++;
        }
        if (i < n && s.charAt(i) == '.') {
            i++;
            while (i < n && Character.isDigit(s.charAt(i))) {
                i++;
            }
        }
        if (i < n && (s.charAt(i) == 'E' || s.charAt(i) == 'e')) {
            int j = i + 1;
            if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
                j++;
            }
            if (j < n && Character.isDigit(s.charAt(j))) {
                while (j < n && Character.isDigit(s.charAt(j))) {
                    j++;
                }
                i = j;
            }
        }
        return i;
    }

    private static boolean isWholeNumber(String num) {
        for (int k = 0; k < num.length(); k++) {
            if (!Character.isDigit(num.charAt(k))) {
                return false;
            }
        }
        return true;
    }

    private static boolean isWordStart(char c) {
        // '$', a quote and '[' can start a word because absolute references, quoted sheet names
        // and book prefixes begin with them.
        return Character.isLetterOrDigit(c) || c == '_' || c == '\\' || c == '$' || c == '\'' || c == '[';
    }

    private static boolean isWordChar(char c, boolean rc) {
        // In R1C1 style brackets and '-' belong to the word, so "R[-1]C" stays one token.
        return Character.isLetterOrDigit(c) || c == '_' || c == '\\' || c == '$' || c == '.' || c == '?'
                || rc && (c == '[' || c == ']' || c == '-');
    }

    /** End of a reference, name or function name that starts at i. */
    private static int endOfReference(String s, int i, Worksheet sheet, boolean rc, int row, int col) throws FormulaParsingException {
        int n = s.length();
        int j = i;
        boolean prefixed = false;
        // A quoted sheet name, read with doubled-quote escaping, must be followed by '!', as in
        // "'My Sheet'!A1"; anything else fails.
        if (s.charAt(j) == '\'') {
            j = endOfQuoted(s, j, '\'');
            if (j >= n || s.charAt(j) != '!') {
                throw new FormulaParsingException("w10015");
            }
            j++;
            prefixed = true;
        } else {
            // A book prefix "[...]" is skipped up to its first ']' before the sheet word, and a
            // missing ']' fails.
            if (s.charAt(j) == '[') {
                int close = s.indexOf(']', j);
                if (close < 0) {
                    throw new FormulaParsingException("w10015");
                }
                j = close + 1;
            }
            int wordEnd = endOfWord(s, j, rc);
            // "Sheet1!" makes a qualified reference, and so does the sheet span "Sheet1:Sheet3!"
            // (a word, ':', a word and '!'); a ':' not followed that way is left to the range
            // extension below.
            if (wordEnd < n && s.charAt(wordEnd) == '!') {
                j = wordEnd + 1;
                prefixed = true;
            } else if (wordEnd < n && s.charAt(wordEnd) == ':') {
                int other = endOfWord(s, wordEnd + 1, rc);
                if (other > wordEnd + 1 && other < n && s.charAt(other) == '!') {
                    j = other + 1;
                    prefixed = true;
                } else {
                    j = wordEnd;
                }
            } else {
                j = wordEnd;
            }
        }
        if (prefixed) {
            // After the qualifier, "#REF!" ends the word as a whole; otherwise the reference word
            // follows.
            if (s.regionMatches(true, j, "#REF!", 0, 5)) {
                return j + 5;
            }
            j = endOfWord(s, j, rc);
        }
        // Extend over ":part" when the whole still reads as one range, as in A1:B2, A:C or 1:3.
        if (j < n && s.charAt(j) == ':') {
            // ":part" is taken only when something follows the colon, it is no function call, and
            // CellParser reads the whole text from i as a reference without a name; "A1:B2" stays
            // one token, while in "A1:SUM(" the token stops at "A1".
            int other = endOfWord(s, j + 1, rc);
            if (other > j + 1 && (other >= n || s.charAt(other) != '(')) {
                CellReference ref = CellParser.parseCell(s.substring(i, other), sheet, row, col, rc);
                if (ref != null && ref.rangeName.length() == 0) {
                    j = other;
                }
            }
        }
        return j;
    }

    private static int endOfWord(String s, int i, boolean rc) {
        int n = s.length();
        while (i < n && isWordChar(s.charAt(i), rc)) {
            i++;
        }
        return i;
    }

    private static short classify(String word, Worksheet sheet, boolean rc, int row, int col) throws FormulaParsingException {
        // TRUE and FALSE are checked before references, so they never read as names.
        if (word.equalsIgnoreCase("TRUE")) {
            return 6;
        }
        if (word.equalsIgnoreCase("FALSE")) {
            return 5;
        }
        // The last '!' separates qualifier from reference; a word starting with '[' counts as
        // qualified even without a '!'.
        int bang = word.lastIndexOf('!');
        boolean prefixed = bang >= 0 || word.startsWith("[");
        // "Sheet1!#REF!" is the error token 13 only when "#REF!" ends the word right after the
        // '!'.
        if (word.regionMatches(true, bang + 1, "#REF!", 0, 5) && bang >= 0 && word.length() == bang + 6) {
            return 13;
        }
        CellReference ref = CellParser.parseCell(word, sheet, row, col, rc);
        // Text CellParser cannot read at all fails the formula.
        if (ref == null) {
            throw new FormulaParsingException("w10015");
        }
        // A reference that carries a range name is a name: 15 when sheet- or book-qualified, else
        // 107.
        if (ref.rangeName.length() > 0) {
            return prefixed ? (short) 15 : (short) 107;
        }
        // A single cell has a start and no end (-1); anything else, such as "A1:B2" or "A:C",
        // counts as a range.
        boolean cell = ref.startRow >= 0 && ref.startCol >= 0 && ref.endRow == -1 && ref.endCol == -1;
        if (prefixed) {
            return cell ? (short) 17 : (short) 18;
        }
        return cell ? (short) 3 : (short) 4;
    }

    /**
     * Offsets of the formula's tokens: element 0 lists {type, offset, length} of each reference in
     * order, element 1 lists {type, offset, depth} of every token, depth being the nesting level
     * of a bracket and 0 for anything else. Null when the text cannot be split.
     */
    public static LinkedList[] getTokenRanges(String text, Worksheet sheet, int row, int col) {
        LinkedList<FormatToken> tokens = parseTokens(text, sheet, row, col);
        if (tokens == null) {
            return null;
        }
        LinkedList<int[]> refs = new LinkedList<>();
        LinkedList<int[]> all = new LinkedList<>();
        // Offsets count in the original text, so a leading '=' shifts every token by one; this
        // works because the token texts concatenate back to the text after the '='.
        int offset = text.startsWith("=") ? 1 : 0;
        int depth = 0;
        for (FormatToken t : tokens) {
            int len = t.text.length();
            int level = 0;
            // An opening bracket takes the depth after incrementing and a closing one the depth
            // before decrementing, so a matched pair shares a level: in "=SUM((A1))" the brackets
            // get 1, 2, 2, 1.
            if (t.type == 250) {
                level = ++depth;
            } else if (t.type == 215) {
                level = depth--;
            }
            if (isReferenceType(t.type)) {
                refs.add(new int[]{t.type, offset, len});
            }
            all.add(new int[]{t.type, offset, level});
            offset += len;
        }
        return new LinkedList[]{refs, all};
    }

    private static boolean isReferenceType(short type) {
        return type == 3 || type == 4 || type == 17 || type == 18 || type == 107 || type == 15;
    }

    /**
     * The references among the tokens, in order, each with its text as displayText. The list is
     * consumed.
     */
    public static Vector<CellReference> getReferences(LinkedList<FormatToken> tokens, Worksheet sheet, int row, int col) {
        Vector<CellReference> refs = new Vector<>();
        if (tokens == null) {
            return refs;
        }
        while (!tokens.isEmpty()) {
            // poll removes each token, so the caller's list is empty afterwards; reference tokens
            // CellParser cannot read are dropped without notice, and no reference style is passed
            // to it here, unlike in parseReferences.
            FormatToken t = tokens.poll();
            if (!isReferenceType(t.type)) {
                continue;
            }
            CellReference ref = CellParser.parseCell(t.text, sheet, row, col, null);
            if (ref != null) {
                ref.displayText = t.text;
                refs.add(ref);
            }
        }
        return refs;
    }

    /** {text, type} of every token. */
    public static String[][] getTokenTexts(LinkedList<FormatToken> tokens) {
        if (tokens == null) {
            return null;
        }
        String[][] texts = new String[tokens.size()][];
        int k = 0;
        for (FormatToken t : tokens) {
            texts[k++] = new String[]{t.text, String.valueOf(t.type)};
        }
        return texts;
    }

    /** Undoes the doubling of quote inside text and drops the quotes around it. */
    public static String escapeQuotes(String text, char quote) {
        if (text == null) {
            return null;
        }
        // Outer quotes are removed only when both ends hold the quote, then every doubled quote
        // collapses: "'It''s'" with the quote '\'' gives It's, and text without outer quotes is
        // only unescaped.
        if (text.length() >= 2 && text.charAt(0) == quote && text.charAt(text.length() - 1) == quote) {
            text = text.substring(1, text.length() - 1);
        }
        String twice = String.valueOf(new char[]{quote, quote});
        return text.replace(twice, String.valueOf(quote));
    }

    /**
     * The book and {sheet index} a sheet-qualified reference's table entry points to; null when
     * the entry names another file or an unknown sheet.
     */
    public static Object[] getBookAndSheet(Worksheet sheet, int tableIndex) {
        if (sheet == null || tableIndex < 0) {
            return null;
        }
        SpreadsheetBook book = sheet.getBook();
        String[] refs = book.getRefText(tableIndex);
        // Reads the book's reference table entry: a non-empty refs[1] means another file and
        // refs[2] is the sheet name; either of these cases gives null.
        if (refs == null || refs[1] != null && refs[1].length() > 0 || refs[2] == null) {
            return null;
        }
        int index = book.getSheetIndex(refs[2]);
        // Only a WorkBook is returned, together with the sheet index in a one-element array.
        if (index < 0 || !(book instanceof WorkBook)) {
            return null;
        }
        return new Object[]{book, new int[]{index}};
    }

    // ---------------------------------------------------------------- formulas

    private Formula parseWith(String text, Worksheet sheet, int row, int col, short mode, Boolean rc)
            throws FormulaParsingException {
        // A null rc lets the style come from the sheet's book through the three-argument tokenize;
        // an explicit value overrides the book's flag.
        LinkedList<FormatToken> tokens = rc == null ? tokenize(text, sheet, row, col) : tokenize(text, sheet, rc, row, col);
        // An empty token list, as for text that is only "=", fails.
        if (tokens.isEmpty()) {
            throw new FormulaParsingException("w10015");
        }
        parser.reset();
        // The style argument, null included, becomes the parser's arrayFlag before parsing.
        parser.arrayFlag = rc;
        try {
            Formula formula = parser.parseFormula(tokens, sheet, row, col, mode, null, 0);
            // parsedAttr takes the parser's merged format only after a successful parse; the
            // finally reset runs on success and failure alike, so a thrown exception leaves
            // nothing in the shared parser.
            parsedAttr = parser.getMergedAttr();
            return formula;
        } finally {
            parser.reset();
        }
    }

    /** The formula in the text (a leading '=' is optional), or null when it does not parse. */
    public static SheetFormula parseFormula(String text, Worksheet sheet, int row, int col) {
        try {
            return kernel().parseWith(text, sheet, row, col, (short) 0, null);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    /** Like parseFormula, in A1 (false) or R1C1 (true) reference style. */
    public static SheetFormula parseFormulaWithStyle(String text, Worksheet sheet, int row, int col, boolean rc) {
        try {
            return kernel().parseWith(text, sheet, row, col, (short) 0, rc);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    /** An array formula (mode 2), or null when the text does not parse. */
    public static SheetFormula parseArrayFormula(String text, Worksheet sheet, int row, int col, short mode) {
        try {
            return kernel().parseWith(text, sheet, row, col, mode, null);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    /**
     * A conditional-format formula: its relative references are kept as offsets from the given
     * cell (mode 6), so the one formula serves every cell of the format's range.
     */
    public static Object parseForConditionFormat(String text, Worksheet sheet, int row, int col) {
        try {
            // Only text starting with '=' is parsed in mode 6; other condition text is read as
            // plain cell input, so "5" gives the number 5 and "abc" the text itself.
            if (text != null && text.startsWith("=")) {
                return kernel().parseWith(text, sheet, row, col, (short) 6, null);
            }
            return parseInput(text, sheet, row, col, false);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    /** A formula of a pivot table's calculated field. */
    public static SheetFormula parsePivotFormula(String text, Worksheet sheet, PivotFormula pivotFormula) {
        FormulaParser2 k = kernel();
        try {
            // Pivot formulas are lexed relative to cell (0,0), and the parser is reset around the
            // pivot parse as in parseWith.
            LinkedList<FormatToken> tokens = tokenize(text, sheet, 0, 0);
            k.parser.reset();
            return k.parser.parseWithPivot(tokens, sheet, pivotFormula);
        } catch (FormulaParsingException e) {
            return null;
        } finally {
            k.parser.reset();
        }
    }

    /** The references the text names, in order; null when it is no formula. */
    public static CellReference[] parseReferences(String text, Worksheet sheet, Boolean rc) {
        // A missing '=' is added, and references are read relative to the sheet's active cell.
        String f = text.startsWith("=") ? text : "=" + text;
        try {
            LinkedList<FormatToken> tokens = rc == null ? tokenize(f, sheet, sheet.getActiveRow(), sheet.getActiveColumn())
                    : tokenize(f, sheet, rc, sheet.getActiveRow(), sheet.getActiveColumn());
            Vector<CellReference> refs = new Vector<>();
            for (FormatToken t : tokens) {
                if (isReferenceType(t.type)) {
                    CellReference ref = CellParser.parseCell(t.text, sheet, sheet.getActiveRow(), sheet.getActiveColumn(), rc);
                    if (ref == null) {
                        return null;
                    }
                    ref.displayText = t.text;
                    refs.add(ref);
                } else if (t.type != 258 && t.type != 219 && t.type != 220) {
                    return null;
                }
            }
            return refs.isEmpty() ? null : refs.toArray(new CellReference[0]);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    /** The ranges of a chart's data text such as "Sheet1!A1:B5,Sheet1!D1:D5". */
    public static CellReference[] parseAddressForChart(String text, Worksheet sheet) {
        if (text == null || text.length() == 0) {
            return null;
        }
        // Chart data text is always read in A1 style, whatever the book's setting.
        return parseReferences(text, sheet, Boolean.FALSE);
    }

    // ---------------------------------------------------------------- cell input

    /**
     * Reads cell input: a formula when it starts with '=' (or with a sign and is no number), else
     * a number, date, time, logical value, error or the text itself. Throws for a formula that
     * does not parse.
     */
    private static Object parseInput(String text, Worksheet sheet, int row, int col, boolean array)
            throws FormulaParsingException {
        // Cleared first, so getParsedAttr never reports an earlier input's format when this input
        // is text or a formula that fails.
        parsedAttr = null;
        if (text == null) {
            return null;
        }
        if (text.length() == 0) {
            return "";
        }
        char first = text.charAt(0);
        // A lone "=" is no formula: it falls through to the constant reader and, being no constant
        // either, comes back as the text "=".
        if (first == '=' && text.length() > 1) {
            return kernel().parseWith(text, sheet, row, col, array ? (short) 2 : (short) 0, null);
        }
        Object value = parseConstant(text, sheet);
        if (value != null) {
            return value;
        }
        // A leading sign makes a formula only when the text is no constant: "-5" has already
        // returned -5 above, "-A1" is parsed as a formula, and "+" alone stays text.
        if ((first == '+' || first == '-') && text.length() > 1) {
            return kernel().parseWith(text, sheet, row, col, array ? (short) 2 : (short) 0, null);
        }
        return text;
    }

    /** A number, date, time, logical value or error in the text; null when it is none of them. */
    private static Object parseConstant(String text, Worksheet sheet) {
        String t = TextUtil.normalize(text).trim();
        if (t.length() == 0) {
            return null;
        }
        // Matched after trimming and without regard to case, so " true " gives Boolean.TRUE.
        if (t.equalsIgnoreCase("TRUE")) {
            return Boolean.TRUE;
        }
        if (t.equalsIgnoreCase("FALSE")) {
            return Boolean.FALSE;
        }
        for (int k = 0; k < ERROR_TEXTS.length; k++) {
            if (t.equalsIgnoreCase(ERROR_TEXTS[k])) {
                return FormulaCommonError.getError(ERROR_TYPES[k]);
            }
        }
        // The number reader goes first, then the date-time reader with a fresh attribute; "3/5"
        // fails as a number and is read as a date.
        DCellAttr attr = new DCellAttr();
        double d = readNumber(t, attr);
        if (Double.isNaN(d)) {
            attr = new DCellAttr();
            d = readDateTime(t, is1904(sheet), attr);
        }
        if (Double.isNaN(d)) {
            return null;
        }
        // parsedAttr is set only when a reader chose a format; a plain "42" leaves it null.
        parsedAttr = attr.hasNumber ? attr : null;
        return Double.valueOf(d);
    }

    private static boolean is1904(Worksheet sheet) {
        return sheet != null && sheet.getBook() != null && sheet.getBook().is1904DateSystem();
    }

    /**
     * Reads a number: digits with optional grouping, decimals and exponent, an optional sign or
     * brackets for a negative, and an optional leading currency sign or trailing percent sign.
     * The format that this implies goes into attr. NaN when the text is no number.
     */
    private static double readNumber(String t, DCellAttr attr) {
        boolean negative = false;
        boolean percent = false;
        char currency = 0;
        boolean grouped = false;
        String s = t;
        // Brackets around the whole text mean negative, so "(12)" gives -12; a sign inside toggles
        // again, so "(-12)" gives 12.
        if (s.startsWith("(") && s.endsWith(")") && s.length() > 2) {
            negative = true;
            s = s.substring(1, s.length() - 1).trim();
        }
        if (s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '+')) {
            negative ^= s.charAt(0) == '-';
            s = s.substring(1).trim();
        }
        // One leading currency sign may follow the sign, and a minus may follow the currency sign
        // ("$-5"); the full-width yen is written into the format as the plain yen sign.
        if (s.length() > 0 && isCurrencySign(s.charAt(0))) {
            currency = s.charAt(0) == '\uffe5' ? '\u00a5' : s.charAt(0);
            s = s.substring(1).trim();
            if (s.length() > 0 && s.charAt(0) == '-' && !negative) {
                negative = true;
                s = s.substring(1).trim();
            }
        }
        if (s.endsWith("%")) {
            percent = true;
            s = s.substring(0, s.length() - 1).trim();
        }
        if (s.length() == 0) {
            return Double.NaN;
        }
        StringBuilder digits = new StringBuilder(s.length());
        int n = s.length();
        int i = 0;
        int groupLen = -1;
        // With ',' as the grouping separator, the first group holds 1 to 3 digits and every later
        // group exactly 3, so "12,345,678" is read while "1234,567", ",123" and "1,23" give NaN;
        // groupLen counts digits since the last separator and stays -1 before the first one.
        while (i < n && (Character.isDigit(s.charAt(i)) || s.charAt(i) == TextUtil.getGroupingSeparator())) {
            char c = s.charAt(i);
            if (c == TextUtil.getGroupingSeparator()) {
                if (digits.length() == 0 || groupLen >= 0 && groupLen != 3 || digits.length() > 3 && groupLen < 0) {
                    return Double.NaN;
                }
                grouped = true;
                groupLen = 0;
            } else {
                digits.append(c);
                if (groupLen >= 0) {
                    groupLen++;
                }
            }
            i++;
        }
        if (grouped && groupLen != 3) {
            return Double.NaN;
        }
        int decimals = 0;
        // Fraction digits are copied after a '.' whatever TextUtil's decimal separator is, so
        // Double.parseDouble can read the built string; decimals counts them for the format
        // choice.
        if (i < n && s.charAt(i) == TextUtil.getDecimalSeparator()) {
            digits.append('.');
            i++;
            while (i < n && Character.isDigit(s.charAt(i))) {
                digits.append(s.charAt(i++));
                decimals++;
            }
        }
        boolean scientific = false;
        // An exponent needs digits before it and at least one digit after its optional sign; "1E"
        // gives NaN.
        if (i < n && (s.charAt(i) == 'E' || s.charAt(i) == 'e') && digits.length() > 0) {
            int j = i + 1;
            StringBuilder exp = new StringBuilder("E");
            if (j < n && (s.charAt(j) == '+' || s.charAt(j) == '-')) {
                exp.append(s.charAt(j++));
            }
            int expStart = j;
            while (j < n && Character.isDigit(s.charAt(j))) {
                exp.append(s.charAt(j++));
            }
            if (j == expStart) {
                return Double.NaN;
            }
            digits.append(exp);
            scientific = true;
            i = j;
        }
        // Any leftover characters, as in "12abc" or "1.2.3", make the text no number.
        if (i != n || digits.length() == 0 || digits.toString().equals(".")) {
            return Double.NaN;
        }
        double value;
        try {
            value = Double.parseDouble(digits.toString());
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
        // Overflow such as "1E400" parses to infinity and is refused.
        if (Double.isInfinite(value)) {
            return Double.NaN;
        }
        if (negative) {
            value = -value;
        }
        // Format priority is percent, currency, scientific, grouping: "(¥1,234.50)" gives -1234.5
        // with currency index 2, "12.5%" gives 0.125 with "0.00%" at index 6, and plain digits
        // choose no format.
        if (percent) {
            value /= 100;
            setFormat(attr, 6, decimals > 0 ? "0.00%" : "0%");
        } else if (currency != 0) {
            setFormat(attr, 2, currency + "#,##0.00;[\u7ea2\u8272]" + currency + "-#,##0.00");
        } else if (scientific) {
            setFormat(attr, 8, "0.00E+00");
        } else if (grouped) {
            setFormat(attr, 1, decimals > 0 ? "#,##0.00" : "#,##0");
        }
        return value;
    }

    private static boolean isCurrencySign(char c) {
        return c == '\u00a5' || c == '\uffe5' || c == '$' || c == '\u20ac' || c == '\u00a3';
    }

    private static void setFormat(DCellAttr attr, int index, String format) {
        attr.hasNumber = true;
        attr.numberIndex = index;
        attr.numberFormat = format;
    }

    /**
     * Reads a date ("2024/3/5", "2024-3-5", "2024年3月5日", "3/5" of this year), a time ("13:30",
     * "1:30:15 PM", "13时30分") or a date and a time, as a date serial. NaN when it is none.
     */
    private static double readDateTime(String t, boolean use1904, DCellAttr attr) {
        String s = t.trim();
        String datePart = s;
        String timePart = null;
        int space = s.indexOf(' ');
        // The text splits at its first space only when a ':' or hour mark comes after it, as in
        // "2024/3/5 13:30"; otherwise a ':' or hour mark, or an AM or PM ending, makes it a time
        // alone, and anything else is a date alone.
        if (space > 0 && (s.indexOf(':') > space || s.indexOf('\u65f6') > space)) {
            datePart = s.substring(0, space).trim();
            timePart = s.substring(space + 1).trim();
        } else if (s.indexOf(':') >= 0 || s.indexOf('\u65f6') >= 0 || s.toUpperCase().endsWith("AM")
                || s.toUpperCase().endsWith("PM")) {
            datePart = null;
            timePart = s;
        }
        double serial = 0;
        if (datePart != null) {
            double d = readDate(datePart, use1904);
            if (Double.isNaN(d)) {
                return Double.NaN;
            }
            serial = d;
        }
        boolean seconds = false;
        if (timePart != null) {
            double[] tm = readTime(timePart);
            if (tm == null) {
                return Double.NaN;
            }
            // The time fraction is added to the day serial, so "2024/3/5 12:00" gives the date's
            // serial plus 0.5.
            serial += tm[0];
            seconds = tm[1] != 0;
        }
        // A date with time gets index 4 and TextUtil's date format plus " h:mm", a date alone
        // index 4 with that date format, a time alone index 5 with "h:mm:ss" only when seconds
        // were given.
        if (datePart != null && timePart != null) {
            setFormat(attr, 4, TextUtil.getDateFormat() + " h:mm");
        } else if (datePart != null) {
            setFormat(attr, 4, TextUtil.getDateFormat());
        } else {
            setFormat(attr, 5, seconds ? "h:mm:ss" : "h:mm");
        }
        return serial;
    }

    private static double readDate(String s, boolean use1904) {
        // The year and month marks, '-' and '.' all become '/', so "2024年3月5日", "2024-3-5" and
        // "2024.3.5" read alike; a trailing day mark and then a trailing '/' are dropped.
        String d = s.replace('\u5e74', '/').replace('\u6708', '/').replace('-', '/').replace('.', '/');
        if (d.endsWith("\u65e5")) {
            d = d.substring(0, d.length() - 1);
        }
        if (d.endsWith("/")) {
            d = d.substring(0, d.length() - 1);
        }
        String[] f = d.split("/", -1);
        // Two or three fields of 1 to 4 digits each; "2024/3/5/1" and "3/x" give NaN.
        if (f.length < 2 || f.length > 3) {
            return Double.NaN;
        }
        int[] v = new int[f.length];
        for (int k = 0; k < f.length; k++) {
            if (f[k].length() == 0 || f[k].length() > 4) {
                return Double.NaN;
            }
            for (int m = 0; m < f[k].length(); m++) {
                if (!Character.isDigit(f[k].charAt(m))) {
                    return Double.NaN;
                }
            }
            v[k] = Integer.parseInt(f[k]);
        }
        int year;
        int month;
        int day;
        if (f.length == 3) {
            year = v[0];
            month = v[1];
            day = v[2];
            // Years of one or two digits are windowed, below 30 into the 2000s and otherwise into
            // the 1900s: "24-3-5" is 2024-03-05 and "95/1/2" is 1995-01-02.
            if (f[0].length() <= 2) {
                year += year < 30 ? 2000 : 1900;
            }
        } else if (f[0].length() == 4) {
            year = v[0];
            month = v[1];
            day = 1;
        } else {
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = v[0];
            day = v[1];
        }
        return toSerial(year, month, day, use1904);
    }

    /** {fraction of a day, 1 when seconds were given}; null when the text is no time. */
    private static double[] readTime(String s) {
        // The hour and minute marks become ':' and the seconds mark is removed, so "13时30分" reads
        // as "13:30".
        String t = s.replace('\u65f6', ':').replace('\u5206', ':').replace("\u79d2", "").trim();
        if (t.endsWith(":")) {
            t = t.substring(0, t.length() - 1);
        }
        int add = 0;
        String upper = t.toUpperCase();
        if (upper.endsWith("AM") || upper.endsWith("PM")) {
            // add holds 12 for PM and -1 for AM; the -1 only records that a suffix was present, so
            // that a bare "9 AM" passes the single-field check below.
            add = upper.endsWith("PM") ? 12 : 0;
            t = t.substring(0, t.length() - 2).trim();
            if (add == 0 && upper.endsWith("AM")) {
                add = -1;
            }
        }
        String[] f = t.split(":", -1);
        if (f.length < 1 || f.length > 3) {
            return null;
        }
        double[] v = new double[3];
        for (int k = 0; k < f.length; k++) {
            if (f[k].length() == 0) {
                return null;
            }
            try {
                v[k] = Double.parseDouble(f[k]);
            } catch (NumberFormatException e) {
                return null;
            }
            // Values must be non-negative, and hours and minutes whole; only seconds may carry a
            // fraction, as in "1:30:15.5".
            if (v[k] < 0 || k < 2 && v[k] != Math.floor(v[k])) {
                return null;
            }
        }
        // A single number without AM or PM is no time, so "13" is not read as 13 o'clock.
        if (f.length == 1 && add == 0) {
            return null;
        }
        double hour = v[0];
        if (add != 0) {
            if (hour < 1 || hour > 12) {
                return null;
            }
            // On the 12-hour clock only hours 1 to 12 are allowed; 12 AM becomes 0 and 12 PM stays
            // 12. "1:30:15 PM" gives hour 13 and (13*3600 + 30*60 + 15)/86400 = 48615/86400, about
            // 0.5627, with the seconds flag 1.
            hour = hour % 12 + (add > 0 ? 12 : 0);
        }
        // Minutes and seconds stay below 60, while hours may pass 24 up to 9999, so "30:00" reads
        // as 1.25 days.
        if (v[1] >= 60 || v[2] >= 60 || hour >= 10000) {
            return null;
        }
        return new double[]{(hour * 3600 + v[1] * 60 + v[2]) / 86400.0, f.length == 3 ? 1 : 0};
    }

    /**
     * Date serial of a day: 1 is 1900-01-01 and, as in other spreadsheets, 60 is the 29th of
     * February 1900; in the 1904 system 0 is 1904-01-01. NaN for an impossible date.
     */
    public static double toSerial(int year, int month, int day, boolean use1904) {
        // Only years 1900 to 9999 are accepted; LocalDate then refuses days past a month's end, so
        // 2023-02-30 gives NaN.
        if (month < 1 || month > 12 || day < 1 || year < 1900 || year > 9999) {
            return Double.NaN;
        }
        // The 29th of February 1900 exists only in the 1900 system, as serial 60.
        if (year == 1900 && month == 2 && day == 29 && !use1904) {
            return 60;
        }
        LocalDate date;
        try {
            date = LocalDate.of(year, month, day);
        } catch (RuntimeException e) {
            return Double.NaN;
        }
        long epoch = date.toEpochDay();
        if (use1904) {
            long serial = epoch - SERIAL_BASE_1904;
            // Years 1900 to 1903 fall before the 1904 base and give NaN.
            return serial < 0 ? Double.NaN : serial;
        }
        long serial = epoch - SERIAL_BASE_1900;
        // Days before 1900-03-01 come one earlier: the serial count holds a 29 February 1900.
        if (serial < 61) {
            // 1900-02-28 is 60 days past the base and becomes 59, while 1900-03-01 is 61 days past
            // it and stays 61.
            serial--;
        }
        return serial;
    }

    // ---------------------------------------------------------------- public input API

    /** Cell input (see parseInput); null when a formula in it does not parse. */
    public static Object parse(String text, Worksheet sheet, int row, int col) {
        try {
            // A formula that fails to parse gives null here, whereas parse(text, sheet) throws.
            return parseInput(text, sheet, row, col, false);
        } catch (FormulaParsingException e) {
            return null;
        }
    }

    /**
     * Cell text an import inserts (.csv, .dbf): as parse, but text that does not parse is kept as
     * text, and a formula gets its value at once, as
     * typed input does (RangeEditHelper.evaluateFormula) - no calculation runs after such an open.
     * A formula that refers to a later row of the file is evaluated before that row is read (from
     * empty cells) until the next recalculation.
     */
    public static Object parseAfterInsert(String text, Worksheet sheet, int row, int col) {
        // A null from parse (null text or a formula that failed) keeps the raw text as the cell's
        // value.
        Object value = parse(text, sheet, row, col);
        if (value == null) {
            return text;
        }
        if (value instanceof SheetFormula) {
            // The format of this input is saved before the formula is evaluated and put back
            // afterwards, so whatever the evaluation parses cannot replace it.
            DCellAttr attr = parsedAttr;
            ((SheetFormula) value).setValue(
                    app.calc.function.FormulaCalculator.evaluateCellValue((SheetFormula) value, sheet, row, col));
            parsedAttr = attr;
        }
        return value;
    }

    /** Cell input at the sheet's active cell; throws when a formula in it does not parse. */
    public static Object parse(String text, Worksheet sheet) throws FormulaParsingException {
        // Without a sheet the input is read as if typed at cell (0,0).
        int row = sheet == null ? 0 : sheet.getActiveRow();
        int col = sheet == null ? 0 : sheet.getActiveColumn();
        return parseInput(text, sheet, row, col, false);
    }

    public static Object evaluate(String text, Worksheet sheet, int row, int col) throws FormulaParsingException {
        return parseInput(text, sheet, row, col, false);
    }

    public static Object parseValue(String text, Worksheet sheet, int row, int col) {
        return parse(text, sheet, row, col);
    }

    /** mode 1 reads the text as a value only: a formula stays text. */
    public static Object parseValue(String text, Worksheet sheet, int row, int col, int mode) {
        // Only a leading '=' keeps the text as text in mode 1; a leading sign still goes through
        // parse and may become a formula.
        if (mode == 1 && text != null && text.startsWith("=")) {
            return text;
        }
        return parse(text, sheet, row, col);
    }

    /**
     * Cell input at the active cell; mode 2 makes a formula an array formula. Throws when a
     * formula in it does not parse, so the input can be refused.
     */
    public static Object parseValue(String text, Worksheet sheet, short mode) throws FormulaParsingException {
        int row = sheet == null ? 0 : sheet.getActiveRow();
        int col = sheet == null ? 0 : sheet.getActiveColumn();
        return parseInput(text, sheet, row, col, mode == 2);
    }

    /** A constant (no formula) in the text, or the text itself. */
    public static Object parseValue(String text, Worksheet sheet) {
        // Only constants are read: formula text such as "=1+2" comes back unchanged, and
        // parsedAttr describes the text only when a constant with a format was read.
        parsedAttr = null;
        Object value = text == null ? null : parseConstant(text, sheet);
        return value != null ? value : text;
    }

    public static Object parseTextValue(String text, Worksheet sheet) {
        return parse(text, sheet, sheet == null ? 0 : sheet.getActiveRow(), sheet == null ? 0 : sheet.getActiveColumn());
    }

    /** The number in the text, a date or time as its serial; NaN when there is none. */
    public static double parseNumber(String text, Worksheet sheet) {
        if (text == null) {
            return Double.NaN;
        }
        String t = TextUtil.normalize(text).trim();
        if (t.length() == 0) {
            return Double.NaN;
        }
        DCellAttr attr = new DCellAttr();
        // Same readers as parseConstant but without logical values or errors, and parsedAttr is
        // left untouched: "TRUE" gives NaN here.
        double d = readNumber(t, attr);
        if (Double.isNaN(d)) {
            d = readDateTime(t, is1904(sheet), attr);
        }
        return d;
    }

    /** flag 1 reads plain numbers only (no dates or times). */
    public static double parseNumber(String text, Worksheet sheet, int flag) {
        if (flag == 1) {
            // flag 1 skips the date-time reader, so "3/5" gives NaN while "1,234" (with ',' as
            // grouping separator) gives 1234.
            return text == null ? Double.NaN : readNumber(TextUtil.normalize(text).trim(), new DCellAttr());
        }
        return parseNumber(text, sheet);
    }

    public static double parseNumber(String text) {
        return parseNumber(text, null);
    }

    public static double parseNumber(FormulaParser2 kernel, String text) {
        return parseNumber(text, null);
    }

    public static double parseNumberInSheet(FormulaParser2 kernel, String text, Worksheet sheet) {
        return parseNumber(text, sheet);
    }

    public static double parseNumberIgnore1904Flag(String text) {
        // Without a sheet, dates count in the 1900 system.
        return parseNumber(text, null);
    }

    public static double parseDateText(String text) {
        return parseNumber(text, null);
    }

    public static double parseDateTime(String text, Worksheet sheet) {
        // Reads a date, a time or both without the number reader, so "42" gives NaN because a date
        // needs at least two fields.
        return text == null ? Double.NaN : readDateTime(TextUtil.normalize(text).trim(), is1904(sheet), new DCellAttr());
    }

    /** Date and time text such as "2024-03-05 13:30:00"; NaN when it is none. */
    public static double parseDateTime(String text, Worksheet sheet, int flag) {
        return parseDateTime(text, sheet);
    }

    public static double parseDateValue(String text, Worksheet sheet, int flag) {
        return parseDateTime(text, sheet);
    }

    public static double parseTime(String text, Worksheet sheet) {
        // A time alone: "13:30" gives 0.5625, while a date text such as "2024/3/5" gives NaN.
        double[] tm = text == null ? null : readTime(TextUtil.normalize(text).trim());
        return tm == null ? Double.NaN : tm[0];
    }

    // ---------------------------------------------------------------- parsed format

    /** Number format implied by the last cell input read (percent, currency, date ...), or null. */
    public static DCellAttr getParsedAttr() {
        // A static value shared by every caller and overwritten by the next input or formula
        // parse, so it must be read right after the parse whose format is wanted.
        return parsedAttr;
    }

    public static DCellAttr getInputAttr(Worksheet sheet) {
        return parsedAttr;
    }

    public static DCellAttr getFormatAttr(Worksheet sheet) {
        return parsedAttr;
    }

    public static DCellAttr getNumberAttr(Worksheet sheet) {
        return parsedAttr;
    }

    public static DCellAttr getPasteAttr(Worksheet sheet) {
        return parsedAttr;
    }

    public static DCellAttr getParseCellFormat(Worksheet sheet) {
        return parsedAttr;
    }
}
