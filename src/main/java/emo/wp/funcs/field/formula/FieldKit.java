/*
 * Provides lookups for field formula evaluation. It maps function names to the ids used by
 * FieldFunction.calcFunction and gives the allowed range of argument counts per id. It also
 * converts calculation tokens to doubles and reads bookmark data from the document of the active
 * text view. getDouble marks non-numeric tokens with NaN, and the function handlers test for that
 * value. getFunctionParamInfo writes into one shared static array and returns it, so its values
 * are overwritten by the next call.
 */
package emo.wp.funcs.field.formula;

import emo.simpletext.control.SimpleTextView;

import doc.model.api.Document2;

import emo.simpletext.control.TextControl;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;

import app.formula.parser.FormulaParser2;

import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.DoubleToken;
import emo.ss.calc.parser.token.LongToken;
import emo.ss.calc.parser.token.ObjectToken;

public class FieldKit {
    //功能名称
    private static String[] FUNCTION_NAME_ARRAY = new String[]{"ABS",
            "AND",
            "AVERAGE",
            "COUNT",
            "DEFINED",
            "FALSE",
            "IF",
            "INT",
            "MAX",
            "MIN",
            "MOD",
            "NOT",
            "OR",
            "PRODUCT",
            "ROUND",
            "SIGN",
            "SUM",
            "TRUE",
    };

    /**
     * Runs parallel to FUNCTION_NAME_ARRAY: entry i is the id of name i, so both arrays must keep
     * the same length and order.
     */
    private static int[] FUNCTION_ID_ARRAY = new int[]{1, 2, 3, 4, 5,
            6, 7, 8, 9, 10, 11, 12,
            13, 14, 15, 16, 17, 18};

    /**
     * Index 0 holds the minimum and index 1 the maximum argument count.
     */
    private static int[] paramCount = new int[2];

    /**
     * 获得浮点型值
     */
    static double getDouble(CToken operand) {
        // Token types without a case keep NaN, which callers read as "not numeric".
        double operand_value = Double.NaN;
        switch (operand.getType()) {
            case 0:
                operand_value = ((LongToken) operand).value;
                break;

            case 1:

                operand_value = ((DoubleToken) operand).value;
                break;
            case 5:
                operand_value = 0;
                break;
            case 6:
                operand_value = 1;
                break;

            case 109:
                // Type 109 tokens carry a String. Text that does not parse as a number gives 0
                // instead of NaN, so it still counts as a numeric operand.
                double d = FormulaParser2.parseNumber((String) ((ObjectToken) operand).obj, null, 1);
                operand_value = !Double.isNaN(d) ? d : 0;
                break;
            case 118:
                operand_value = 0;
                break;
        }

        return operand_value;
    }


    static Bookmark getBookMark(String name) {
        SimpleTextView view = TextControl.getActiveView();
        if (null != view) {
            // Document handler 0 is cast to BookmarkHandler. With no active view the lookup
            // returns null.
            BookmarkHandler handler = (BookmarkHandler) view.getDocument().getHandler(0);
            return handler.getBookmark(name);
        }
        return null;
    }

    static String getBookMarkText(Bookmark bookmark){
        String text = null;
        SimpleTextView view = TextControl.getActiveView();
        if(null != view){
            Document2 document = view.getDocument();
            // The bookmark is only read when a view exists. The length passed is end minus start,
            // and no view or a null result gives an empty string.
            long start = bookmark.getStart(document);
            long end = bookmark.getEnd(document);
            text = document.getTextString(start,end - start);
        }
        return null == text ? "" : text;
    }

    static int[] getFunctionParamInfo(int type) {
        // Variadic functions get 255 as their upper bound; for example, type 3 gives {2, 255}. The
        // default branch gives {1, 1}.
        switch (type) {
            case 1:
                paramCount[0] = 1;
                paramCount[1] = 1;
                break;
            case 2:
                paramCount[0] = 2;
                paramCount[1] = 2;
                break;
            case 3:
                paramCount[0] = 2;
                paramCount[1] = 255;
                break;
            case 4:
                paramCount[0] = 2;
                paramCount[1] = 255;
                break;
            case 5:
                break;
            case 6:
                break;
            case 7:
                paramCount[0] = 3;
                paramCount[1] = 3;
                break;
            case 8:
                paramCount[0] = 1;
                paramCount[1] = 1;
                break;
            case 9:
                paramCount[0] = 2;
                paramCount[1] = 255;
                break;
            case 10:
                paramCount[0] = 2;
                paramCount[1] = 255;
                break;
            case 11:
                paramCount[0] = 2;
                paramCount[1] = 2;
                break;
            case 12:
                paramCount[0] = 1;
                paramCount[1] = 1;
                break;
            case 13:
                paramCount[0] = 2;
                paramCount[1] = 2;
                break;
            case 14:
                paramCount[0] = 2;
                paramCount[1] = 255;
                break;
            case 15:
                paramCount[0] = 2;
                paramCount[1] = 2;
                break;
            case 16:
                paramCount[0] = 1;
                paramCount[1] = 1;
                break;
            case 17:
                paramCount[0] = 2;
                paramCount[1] = 255;
                break;
            default:
                paramCount[0] = 1;
                paramCount[1] = 1;

        }

        return paramCount;
    }

    static int getFunctionType(String name) {
        // The name match ignores case, so "max" returns 9. Names are unique, so scanning from the
        // end finds the same entry; -1 means no match.
        for (int i = FUNCTION_NAME_ARRAY.length - 1; i >= 0; i--) {
            if (name.equalsIgnoreCase(FUNCTION_NAME_ARRAY[i]))
                return FUNCTION_ID_ARRAY[i];
        }
        return -1;
    }

    static boolean isFunction(short type) {
        // Accepts the range 1 to 100, which is wider than the 18 ids the name table defines.
        return type >= 1 && type <= 100;
    }
}
