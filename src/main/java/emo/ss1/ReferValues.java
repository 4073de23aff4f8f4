package emo.ss1;

import emo.ss.filter.FormulaUtil;

/**
 * Values of external references.
 */
public final class ReferValues {

    /**
     * The value of an external cell whose book is closed and of which no value was kept: a
     * reference error, as a formula sees it.
     */
    public static final Object NO_DATA = FormulaUtil.errorType13;

    private ReferValues() {
    }
}
