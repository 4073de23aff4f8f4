/*
 * Plain holder of public style fields: chart data arrays, margins, a colour, width and type for
 * each of line, fill, shadow, text, grid, title, axis and legend, display flags, and a block of
 * page-border settings. Callers read and write the fields directly. reset returns part of the
 * chart state to defaults, and clone gives a copy whose arrays are independent while Color objects
 * are shared.
 */
package emo.commonobj;

import com.android.java.awt.Color;

public class ChartStyle {
    /**
     * Copied element by element in clone, so a clone's arrays can be changed without touching the
     * original.
     */
    public short[] xValues;
    public short[] yValues;
    public short[] zValues;
    public short[] labels;
    public short[] errorValues;
    public float marginTop;
    public float marginLeft;
    public float marginRight;
    public float marginBottom;
    public boolean enabled;
    public int mode;
    /**
     * Each drawn part has a Color, a float width and an int type; reset leaves the colours it
     * covers null and the numbers 0.
     */
    public Color lineColor;
    public float lineWidth;
    public int lineType;
    public Color fillColor;
    public float fillWidth;
    public int fillType;
    public Color shadowColor;
    public float shadowWidth;
    public int shadowType;
    public Color textColor;
    public float textWidth;
    public int textType;
    public Color gridColor;
    public float gridWidth;
    public int gridType;
    public Color titleColor;
    public float titleWidth;
    public int titleType;
    public Color axisColor;
    public float axisWidth;
    public int axisType;
    public Color legendColor;
    public float legendWidth;
    public int legendType;
    public boolean showLegend;
    public boolean showGrid;
    public boolean smooth;
    public boolean inverted;
    public boolean stacked;
    public boolean autoScale;

    // Page borders of a section (STAttrStyleManager.fillPageAttrForView into LayoutState.borderStyle):
    // per side the border record, its line type, colour and width; the distances from the text or
    // page edge, where they are measured from (legendType), and the page border options.
    public short[] aboveBorder;
    public short[] belowBorder;
    public short[] leftBorder;
    public short[] rightBorder;
    public int aboveLineType;
    public int belowLineType;
    public int leftLineType;
    public int rightLineType;
    public Color aboveColor;
    public Color belowColor;
    public Color leftColor;
    public Color rightColor;
    public float aboveWidth;
    public float belowWidth;
    public float leftWidth;
    public float rightWidth;
    public float distanceTop;
    public float distanceBottom;
    public float distanceLeft;
    public float distanceRight;
    /**
     * Copied by clone; reset leaves them as they are.
     */
    public boolean applyToFirstPage;
    public boolean applyToOtherPage;
    public boolean inFront;
    public boolean hasShadow;
    public boolean alignWithTableSection;
    public boolean surroundHeader;
    public boolean surroundFooter;

    /**
     * Sets the chart fields it covers to 0, false or null. textType, gridColor, gridWidth,
     * gridType, titleColor, titleWidth and the border and page-border fields are not touched and
     * keep their values across a reset.
     */
    public void reset() {
        enabled = false;
        mode = 0;
        xValues = yValues = zValues = labels = errorValues = null;
        lineColor = null;
        lineWidth = 0;
        lineType = 0;
        fillColor = null;
        fillWidth = 0;
        fillType = 0;
        shadowColor = null;
        shadowWidth = 0;
        shadowType = 0;
        textColor = null;
        textWidth = 0;
        titleType = 0;
        axisColor = null;
        axisWidth = 0;
        axisType = 0;
        legendColor = null;
        legendWidth = 0;
        legendType = 0;
        marginTop = marginLeft = marginRight = marginBottom = 0;
        showLegend = showGrid = smooth = inverted = stacked = autoScale = false;
    }

    
    @Override
    public Object clone() {
        ChartStyle cs = new ChartStyle();
        cs.enabled = enabled;
        cs.mode = mode;
        cs.xValues = xValues==null?null:xValues.clone();
        cs.yValues = yValues==null?null:yValues.clone();
        cs.zValues = zValues==null?null:zValues.clone();
        cs.labels = labels==null?null:labels.clone();
        cs.errorValues = errorValues==null?null:errorValues.clone();
        cs.lineColor = lineColor;
        cs.lineWidth = lineWidth;
        cs.lineType = lineType;
        cs.fillColor = fillColor;
        cs.fillWidth = fillWidth;
        cs.fillType = fillType;
        cs.shadowColor = shadowColor;
        cs.shadowWidth = shadowWidth;
        cs.shadowType = shadowType;
        cs.textColor = textColor;
        cs.textWidth = textWidth;
        cs.textType = textType;
        cs.gridColor = gridColor;
        cs.gridWidth = gridWidth;
        cs.gridType = gridType;
        cs.titleColor = titleColor;
        cs.titleWidth = titleWidth;
        cs.titleType = titleType;
        cs.axisColor = axisColor;
        cs.axisWidth = axisWidth;
        cs.axisType = axisType;
        cs.legendColor = legendColor;
        cs.legendWidth = legendWidth;
        cs.legendType = legendType;
        cs.marginTop = marginTop;
        cs.marginLeft = marginLeft;
        cs.marginRight = marginRight;
        cs.marginBottom = marginBottom;
        cs.showLegend = showLegend;
        cs.showGrid = showGrid;
        cs.smooth = smooth;
        cs.inverted = inverted;
        cs.stacked = stacked;
        cs.autoScale = autoScale;
        cs.aboveBorder = aboveBorder==null?null:aboveBorder.clone();
        cs.belowBorder = belowBorder==null?null:belowBorder.clone();
        cs.leftBorder = leftBorder==null?null:leftBorder.clone();
        cs.rightBorder = rightBorder==null?null:rightBorder.clone();
        cs.aboveLineType = aboveLineType;
        cs.belowLineType = belowLineType;
        cs.leftLineType = leftLineType;
        cs.rightLineType = rightLineType;
        cs.aboveColor = aboveColor;
        cs.belowColor = belowColor;
        cs.leftColor = leftColor;
        cs.rightColor = rightColor;
        cs.aboveWidth = aboveWidth;
        cs.belowWidth = belowWidth;
        cs.leftWidth = leftWidth;
        cs.rightWidth = rightWidth;
        cs.distanceTop = distanceTop;
        cs.distanceBottom = distanceBottom;
        cs.distanceLeft = distanceLeft;
        cs.distanceRight = distanceRight;
        cs.applyToFirstPage = applyToFirstPage;
        cs.applyToOtherPage = applyToOtherPage;
        cs.inFront = inFront;
        cs.hasShadow = hasShadow;
        cs.alignWithTableSection = alignWithTableSection;
        cs.surroundHeader = surroundHeader;
        cs.surroundFooter = surroundFooter;
        return cs;
    }
}
