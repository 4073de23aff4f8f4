package app.formula;

import java.util.HashMap;

/**
 * Per-calculation cache of the numbers the criteria functions read from cell texts: a text maps
 * to its EDouble, or to its lower-cased form when it is no number. The recalculation empties it
 * after each pass, since cell texts may change between passes.
 */
public class FormulaBuilder {
    public final HashMap<String, Object> numberCache = new HashMap<>();

    public FormulaBuilder() {
    }

    /** The builder keeps no state shared between books, so there is nothing to set up. */
    public static void initStatics() {
    }

    /** Counterpart of initStatics when the last calculation services are released. */
    public static void clearStatics() {
    }
}
