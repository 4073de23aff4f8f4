/*
 * Reduces a cell value to a form that can be copied on its own: formula results are unwrapped,
 * numbers, booleans, strings and formula errors pass unchanged, and other values become plain
 * text, a cloned media object or null.
 */
package emo.ss.filter;

import emo.commonkit.SheetUtils;
import emo.commonkit.media.Media;
import emo.doors.object.FormulaCommonError;
import emo.interfaces.ss.SheetFormula;
import emo.ss.model.data.LinkRangeValue;
import doc.model.api.Element2;

public class ValueCopier {
    public static Object copyValue(Object value) {
        // Only the formula's current value is kept, and it then goes through the same type checks
        // as a plain value.
        if (value instanceof SheetFormula) {
            value = ((SheetFormula) value).getValue();
        }
        if (!(value instanceof Number) && !(value instanceof Boolean) && !(value instanceof String)
                && !(value instanceof FormulaCommonError)) {
            if (value instanceof Element2) {
                value = SheetUtils.getPlainText((Element2) value);
            } else if (value instanceof Media) {
                value = ((Media) value).clone();
            } else if (value instanceof LinkRangeValue) {
                value = ((LinkRangeValue) value).toString();
            } else {
                // Any other type, and a null input, yields null.
                value = null;
            }
        }
        return value;
    }
}
