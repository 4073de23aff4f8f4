package emo.chart.control;

/**
 * Stacked and 100% stacked column and bar groups: one bar per category, each series stacked on
 * the one before it (subtypes 2 and 5 scale every category to 100%).
 */
public class StackedBarDraw extends ClusteredBarDraw {

    @Override
    protected boolean isStackedGroup() {
        return true;
    }
}
