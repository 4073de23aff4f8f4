package emo.chart.control;

/**
 * Stacked and 100% stacked area groups: each series is the band between its stacked line and
 * the one of the series before it.
 */
public class StackedAreaDraw extends AreaDraw {

    @Override
    protected boolean isStackedGroup() {
        return true;
    }
}
