package app.formula.parser;

import emo.commonkit.SheetUtils;
import emo.commonobj.IntList;
import emo.interfaces.ss.Worksheet;

/**
 * Calendar and editing questions around formula text: the leap years of the date serial count,
 * and which function and argument the caret of a formula being typed is in.
 */
public final class ArrayStateResolver {
    private ArrayStateResolver() {
    }

    /**
     * Leap year as the date serials count them: 1900 is taken as a leap year, so that serial 60 is
     * the 29th of February 1900 as in other spreadsheets.
     */
    public static boolean isLeapYear(int year) {
        return year == 1900 || year % 4 == 0 && year % 100 != 0 || year % 400 == 0;
    }

    public static boolean isLeapYear(long year) {
        return isLeapYear((int) year);
    }

    /**
     * The function whose brackets hold the caret (offset) in formula text: {name} of a known
     * function, with funcPos filled with the offset where the name starts and the index of the
     * argument the caret is in. Null when the caret is in no function's brackets.
     */
    public static String[] resolveFunctionTip(String input, IntList funcPos, int offset, Worksheet sheet) {
        funcPos.setSize(0);
        if (input == null || !input.startsWith("=") || offset <= 0) {
            return null;
        }
        int end = Math.min(offset, input.length());
        int depth = 0;
        int argIndex = 0;
        boolean quoted = false;
        for (int i = 1; i < end; i++) {
            if (input.charAt(i) == '"') {
                quoted = !quoted;
            }
        }
        // Walk back from the caret to the bracket that is still open there.
        for (int i = end - 1; i > 0; i--) {
            char c = input.charAt(i);
            if (c == '"') {
                quoted = !quoted;
            }
            if (quoted) {
                continue;
            }
            if (c == ')') {
                depth++;
            } else if (c == '(') {
                if (depth > 0) {
                    depth--;
                    continue;
                }
                int nameEnd = i;
                int nameStart = nameEnd;
                while (nameStart > 0 && isNameChar(input.charAt(nameStart - 1))) {
                    nameStart--;
                }
                if (nameStart == nameEnd) {
                    // A bracket that only groups: look further out.
                    argIndex = 0;
                    continue;
                }
                String name = input.substring(nameStart, nameEnd).toUpperCase();
                if (SheetUtils.getFunctionId(name) < 0) {
                    return null;
                }
                funcPos.add(nameStart);
                funcPos.add(argIndex);
                return new String[]{name};
            } else if (c == ',' && depth == 0) {
                argIndex++;
            }
        }
        return null;
    }

    private static boolean isNameChar(char c) {
        return Character.isLetterOrDigit(c) || c == '.' || c == '_';
    }
}
