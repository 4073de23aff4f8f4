package emo.chart.control;

/**
 * Margins of the plot rectangle inside the chart area, in model units. A side that is auto is
 * placed by the layout, which writes the resulting margin back; a side with its has-flag set is
 * cleared before each layout; an adjustable side may be moved to make room for axis labels.
 */
public class PlotArea {

    public int left;
    public int top;
    public int right;
    public int bottom;

    public boolean leftAuto = true;
    public boolean topAuto = true;
    public boolean rightAuto = true;
    public boolean bottomAuto = true;

    public boolean hasLeft;
    public boolean hasTop;
    public boolean hasRight;
    public boolean hasBottom;

    public boolean leftAdjustable = true;
    public boolean topAdjustable = true;
    public boolean rightAdjustable = true;
    public boolean bottomAdjustable = true;

    public int getLeftMargin() {
        return left;
    }

    public int getTopMargin() {
        return top;
    }

    public int getRightMargin() {
        return right;
    }

    public int getBottomMargin() {
        return bottom;
    }

    public boolean isLeftAuto() {
        return leftAuto;
    }

    public boolean isTopAuto() {
        return topAuto;
    }

    public boolean isRightAuto() {
        return rightAuto;
    }

    public boolean isBottomAuto() {
        return bottomAuto;
    }
}
