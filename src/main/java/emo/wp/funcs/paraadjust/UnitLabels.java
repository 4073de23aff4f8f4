package emo.wp.funcs.paraadjust;

/**
 * Unit names in the hints AdjustParaHandler draws while paragraph spacing is dragged.
 */
public final class UnitLabels {

    /** Unit of the spacing before/after a paragraph when it is measured in lines (as the labels beside it, in Chinese). */
    public static final String LINE_UNIT = "\u884c";

    private UnitLabels() {
    }
}
