/*
 * Draws and measures the data labels of one axis group of a chart, and resolves the attributes
 * those labels need. setChart and setSeriesGroup must run before initSeries. Together they set the
 * chart, the series of the group and the axis kind that almost every later read depends on. Layout
 * code measures labels through measureLabel or measureLabelAt and places them with setLabelBounds,
 * which fill labelBounds, labelShown and layoutSizes. paintLabels then walks those arrays and
 * draws each label's fill, border, legend key and text. Attribute reads first try the record keyed
 * by the full data index and fall back to the record keyed by its series, and changedUpdate
 * re-centres a label's text view while it is edited.
 */
package app.chart.render;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Paint;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Stroke;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import app.editor2.TextObjectEditor;
import layout.view.ContentMeasure;
import emo.chart.control.ColorTable;
import emo.chart.control.ChartCommage;
import emo.chart.control.ChartInteriorRegion;
import emo.chart.control.VAxis;
import emo.chart.control.VChart;
import emo.chart.model.ChartDataUtils;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.ChartAttrUtil;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.ChartUtils;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.number.NumberFormatParser;
import emo.commonkit.number.NumberFormatter;
import emo.commonobj.DCellAttr;
import app.commonobj.style.TextAttribute2;
import emo.dialog.texture.PatternPaintFactory;
import emo.doors.AbstractDoorsObject;
import emo.doors.SharedAttrLib;
import emo.ebeans.Theme;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeAdapter;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.TextLayout;

import java.util.Calendar;

/**
 * Extends TextChangeAdapter so that changedUpdate is called when the text of a label changes.
 */
public abstract class ChartLabelRenderer extends TextChangeAdapter {
    public boolean scaleEnabled;
    protected int seriesGroup;
    /** The slot of the group's own attributes (high-low lines, up/down bars...): 58 the first group, 59 the second. */
    protected int groupIndex;
    protected int chartType;
    /**
     * Sentinel for an absent value; the constructor sets it to Double.MAX_VALUE. getPointLocation
     * and isWithinLimits treat a coordinate equal to it as missing.
     */
    protected double missingValue;
    protected int subType;
    protected VChart chart;
    protected VAxis categoryAxis;
    protected VAxis valueAxis;
    protected boolean autoScale;
    protected boolean disabled;
    protected int seriesCount;
    /**
     * Series ids of this renderer's group, in drawing order. The first index of labelBounds,
     * labelShown and layoutSizes is a position in this array, not a series id. The array stays
     * null until initSeries runs.
     */
    protected int[] seriesIndexes;
    /**
     * Bit 0 is read by isSingleFlag and bit 1 by isSecondFlag.
     */
    protected int flags;
    /**
     * Label rectangles in model units, indexed [series position][category]. A null entry means
     * that category has no label, and paintLabels multiplies each rectangle by scaleX and scaleY
     * to get view coordinates.
     */
    protected Rectangle[][] labelBounds;
    /**
     * Whether a legend key is drawn in front of the label text. When it is, paintLabels shifts the
     * text right by the size of the key.
     */
    protected boolean[][] labelShown;
    /**
     * Either 58 or 59, chosen by initSeries. A value of 58 makes isHorizontal true and makes
     * getAxis return the first X and Y axes.
     */
    protected int axisKind;
    /**
     * Marks labels that were moved by a ratio offset (setLabelBounds writes row 0). paintLabels
     * calls drawHighlight for a marked label only when a series label is enabled on chart type 3.
     */
    protected boolean[][] labelHighlight;
    /**
     * Segment sizes per label, as returned by TextLayout.computeSegmentWidths in measureLabelAt.
     * paintLabels passes them to the wrap helpers so the painted lines break where measuring broke
     * them.
     */
    protected float[][][] layoutSizes;
    /**
     * Set by buildLabelText when bit 5 of the show flags is on, and cleared at the start of every
     * call that gets past the labelIndex check.
     */
    protected boolean hasSeparatorFlag;
    /**
     * Holds a series id in the high half and a category in the low half, matching how paintLabels
     * compares it. A value of -1 means no label.
     */
    private int highlightIndex;
    private boolean flipped;
    /**
     * Left edge and width from the previous changedUpdate; a lastLeft of 0 counts as not yet
     * recorded.
     */
    private int lastLeft;
    private int lastWidth;
    private int lastTop;
    private int initialWidth;
    /**
     * Two-slot buffer that measureLabelAt returns. Each call overwrites it, so a caller must copy
     * the pair before measuring again.
     */
    private int[] sizeBuffer;
    private TextObjectEditor defaultTextObject;

    /**
     * Defaults: missingValue equal to Double.MAX_VALUE, the horizontal axis kind 58, and no label
     * marked in highlightIndex.
     */
    public ChartLabelRenderer() {
        this.scaleEnabled = true;
        this.missingValue = 1.7976931348623157E308D;
        this.axisKind = 58;
        this.highlightIndex = -1;
        this.sizeBuffer = new int[2];
    }

    /**
     * Formats cell text with a number format. For number index 4 or 5, index 11 with a format of
     * type 4, or any format of type 5, the text must parse as a non-negative double. Otherwise the
     * result is "", so index 4 with "-3" or "abc" gives an empty label. Every other case goes
     * straight to NumberFormatter.formatValue.
     */
    protected String formatNumberText(String text, int numberIndex, String pattern) {
        if ((numberIndex == 4 || numberIndex == 5) || (numberIndex == 11 && pattern != null && NumberFormatParser.getFormatType(pattern) == 4) || NumberFormatParser.getFormatType(pattern) == 5) {
            double value;
            try {
                value = Double.parseDouble(text);
            } catch (Exception e) {
                return "";
            }
            if (value < 0.0D) {
                return "";
            }
        }
        return (NumberFormatter.formatValue(3, text, numberIndex, pattern, NumberFormatter.getDefaultFont(), CharAttrs.DEFAULT, 5000, false)).getText();
    }

    /**
     * Reads the stored float for the label of dataIndex from the record keyed by the full data
     * index. getOffsetY reads its partner attribute from the same record.
     */
    public float getOffsetX(int dataIndex) {
        return ChartAttrUtil.readFloatOthers(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 16226);
    }

    public float getOffsetY(int dataIndex) {
        return ChartAttrUtil.readFloatOthers(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 16227);
    }

    /**
     * The base value for the group is 0 here.
     */
    public double getBaseValue() {
        return 0.0D;
    }

    /**
     * Takes the point part of the chart's currently selected data index, not of dataIndex;
     * dataIndex only decides between -1 and a value. Example: a selection of 0x00030005 gives 5 -
     * 1 = 4, while a dataIndex of -1 gives -1.
     */
    protected int getPointIndex(int dataIndex) {
        int pcMark = this.chart.getDataIndex();
        return dataIndex != -1 ? (pcMark & 65535) - 1 : -1;
    }

    /**
     * Builds paragraph attributes whose alignment depends on the label's rotation, and always sets
     * the control start/end character flag.
     */
    protected ESimpleAttributeSet createParaAttrs(SimpleTextView view, int dataIndex) {
        STAttrStyleManager manager = view.getDocument().getAttributeStyleManager();
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        // When the label is rotated by ±90 or has a fixed orientation, the explicit text alignment
        // drives the paragraph; otherwise the label placement value does.
        int alignType = (isFixedOrientation(dataIndex) || (getRotationAngle(dataIndex) == 90 || getRotationAngle(dataIndex) == -90)) ? getAlignType(dataIndex) : getLabelPlacement(dataIndex);
        // At a rotation of exactly 90, values 0 and 2 swap. Values 1, 3 and 4 map unchanged, and
        // any other value sets no alignment at all.
        if (alignType == 0) {
            if (getRotationAngle(dataIndex) == 90) {
                manager.setParaAlignType(attrs, 2);
            } else {
                manager.setParaAlignType(attrs, 0);
            }
        } else if (alignType == 1) {
            manager.setParaAlignType(attrs, 1);
        } else if (alignType == 2) {
            if (getRotationAngle(dataIndex) != 90) {
                manager.setParaAlignType(attrs, 2);
            } else {
                manager.setParaAlignType(attrs, 0);
            }
        } else if (alignType == 3) {
            manager.setParaAlignType(attrs, 3);
        } else if (alignType == 4) {
            manager.setParaAlignType(attrs, 4);
        }
        manager.setControlStartEndChar(attrs, true);
        return attrs;
    }

    public double getValueOffset(int varCount, int cate) {
        return 0.0D;
    }

    /**
     * Maps a (category, value) pair to pixels; isSwap puts the value on the x axis instead. The
     * result is always the shared AppUtil.point object. If either value equals missingValue, the
     * point keeps whatever the previous call set, so callers must read it before the next call.
     */
    protected Point getPointLocation(VAxis catAxis, VAxis valAxis, double value, double value_1, boolean isSwap, boolean isLimite) {
        if (value_1 != this.missingValue && value != this.missingValue) {
            if (isSwap) {
                int x = valAxis.toPixel(value_1, isLimite);
                int y = catAxis.toPixel(value, isLimite);
                AppUtil.point.setLocation(x, y);
            } else {
                int x = catAxis.toPixel(value, isLimite);
                int y = valAxis.toPixel(value_1, isLimite);
                AppUtil.point.setLocation(x, y);
            }
        }
        return AppUtil.point;
    }

    /**
     * Returns the series of the current selection only when the chart's selected item is 13 or 14
     * and that series belongs to this group; otherwise -1. Example: a selection of 0x00030005 with
     * item 13 gives series 2 when seriesIndexes contains 2.
     */
    protected int getSelectedSeriesIndex() {
        int selectSeriesIndex = -1;
        int pcMark = this.chart.getDataIndex();
        int trendType = this.chart.getSelectItem();
        if (trendType == 13 || trendType == 14) {
            int index = (pcMark >> 16) - 1;
            if (containsSeries(index)) {
                selectSeriesIndex = index;
            }
        }
        return selectSeriesIndex;
    }

    /**
     * Builds attributes that carry only a text direction. paintLabels and measureLabelAt pass
     * direction 5 for labels with a fixed orientation.
     */
    protected ESimpleAttributeSet createSectionAttrs(SimpleTextView view, int direction) {
        STAttrStyleManager manager = view.getDocument().getAttributeStyleManager();
        ESimpleAttributeSet attrs = new ESimpleAttributeSet();
        manager.setTextDirection(attrs, direction);
        return attrs;
    }

    /**
     * Reads from the series-keyed record using dataIndex exactly as given, without shifting it;
     * getFontIndex passes a series id here.
     */
    public int getLabelFlag(int dataIndex) {
        return ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex, -174);
    }

    /**
     * Uses the smaller of the chart's width and height scales, so a 0.8 by 1.2 stretch scales
     * fonts by 0.8.
     */
    protected int getScaledFontIndex(int fIndexID, boolean isFixed) {
        float scaleX = this.chart.getWidthScale();
        float scaleY = this.chart.getHeightScale();
        return getFontIndex(fIndexID, isFixed, (scaleX < scaleY) ? scaleX : scaleY);
    }

    /**
     * Falls back to the chart's shared label font when the series has no font record. Dialog
     * charts use the chart scale times 0.78125. Label flag 0 ignores the chart scale, and isFixed
     * drops scale.
     */
    protected int getFontIndex(int dataIndex, boolean isFixed, float scale) {
        float fontScale = isFixed ? 1.0F : scale;
        int fontIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex, 10);
        if (fontIndex == -1) {
            return this.chart.getShareTextAttIndex(isFixed, scale, true, 17);
        }
        if (this.chart.isDialogChart()) {
            return ChartCommage.getScaleFontIndex(this.chart, this.chart.getScale() * 0.78125F, fontIndex);
        }
        if (getLabelFlag(dataIndex) == 0) {
            return ChartCommage.getScaleFontIndex(this.chart, (fontScale), fontIndex);
        }
        return ChartCommage.getScaleFontIndex(this.chart, this.chart.getScale() * fontScale, fontIndex);
    }

    /**
     * Reads the point record first and then the series record found from pcMark >> 16, returning
     * -1 when neither exists. paintLabels uses the result as the label's fill record.
     */
    protected int getNumberFormatIndex(int pcMark) {
        int numberFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 69);
        if (numberFormatIndex == -1) {
            numberFormatIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, pcMark >> 16, 67);
        }
        return numberFormatIndex;
    }

    /**
     * Uses the same point-then-series fallback as getNumberFormatIndex. paintLabels uses the
     * result as the border line record of the label.
     */
    protected int getLabelPositionIndex(int pcMark) {
        int labelPosIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 75);
        if (labelPosIndex == -1) {
            labelPosIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, pcMark >> 16, 73);
        }
        return labelPosIndex;
    }

    /**
     * Point font lookup at the smaller of the two chart scales, with 0 passed as the current
     * series index.
     */
    public int getPointFontIndex(int pcMark, int defaultFontIndex, boolean isFixed) {
        float s_2 = this.chart.getWidthScale();
        float s_1 = this.chart.getHeightScale();
        return getLabelFontIndex(pcMark, defaultFontIndex, isFixed, (s_2 < s_1) ? s_2 : s_1, 0);
    }

    public int getLabelFontIndex(int pcMark, int defaultFontIndex, boolean isFixed, float scale, int currentSeriesIndex) {
        float fontScale = isFixed ? 1.0F : scale;
        int fontIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 10);
        // With no default font, the chain is the point font, then the series font at pcMark >> 16,
        // then the chart's shared label font.
        if (defaultFontIndex == -1) {
            if (fontIndex == -1) {
                fontIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, pcMark >> 16, 10);
                if (fontIndex == -1) {
                    return this.chart.getShareTextAttIndex(isFixed, scale, true, 17);
                }
            }
        } else if (fontIndex == -1) {
            int trendType = ChartAttrUtil.getChartAttr16630(this.chart.isheet, this.chart.chartIndex);
            if (trendType != 234 && trendType != 259 && trendType != 263 && trendType != 284) {
                return defaultFontIndex;
            }
            // A single-series chart takes its trend slot from pcMark and the chart's maximum point
            // count; otherwise the slot comes from currentSeriesIndex and the last series index.
            if (isSingleSeriesChart()) {
                int tendCount = this.chart.getMaxPointNum();
                int labelFlag = ChartAttrUtil.getLabelFlag(this.chart.isheet, this.chart.chartIndex);
                int displayType = ChartAttrUtil.getChartAttr16431(this.chart.isheet, this.chart.chartIndex);
                int axisFlag = ChartAttrUtil.getChartAttr16629(this.chart.isheet, this.chart.chartIndex);
                int tIndex = AppUtil.getTrendIndex(pcMark, tendCount, labelFlag, displayType, axisFlag);
                return ChartCommage.getTextColorFont(this.chart, defaultFontIndex, BorderStyles.getLineColor(trendType, tIndex));
            }
            int tendCount = ChartDataUtils.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex);
            int labelFlag = ChartAttrUtil.getLabelFlag(this.chart.isheet, this.chart.chartIndex);
            int displayType = ChartAttrUtil.getChartAttr16431(this.chart.isheet, this.chart.chartIndex);
            int axisFlag = ChartAttrUtil.getChartAttr16629(this.chart.isheet, this.chart.chartIndex);
            int tIndex = AppUtil.getTrendIndex(currentSeriesIndex, tendCount, labelFlag, displayType, axisFlag);
            return ChartCommage.getTextColorFont(this.chart, defaultFontIndex, BorderStyles.getLineColor(trendType, tIndex));
        }

        // A point or series font was found: it is scaled as in getFontIndex, except that
        // getLabelAttrIndex of 0 takes the place of the label flag.
        if (this.chart.isDialogChart()) {
            return ChartCommage.getScaleFontIndex(this.chart, (this.chart.getScale() * 0.78125F), fontIndex);
        }
        if (getLabelAttrIndex(pcMark) == 0) {
            return ChartCommage.getScaleFontIndex(this.chart, fontScale, fontIndex);
        }
        return ChartCommage.getScaleFontIndex(this.chart, this.chart.getScale() * fontScale, fontIndex);
    }

    /**
     * Returns the rich text editor attached to the label of dataIndex, recognised by object type
     * 3670016; otherwise returns defaultTextObject.
     */
    public TextObjectEditor getTextObjectAt(int dataIndex) {
        AbstractDoorsObject curObject = ChartDataUtils.getChartObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex);
        if (curObject != null && curObject.getDoorsObjectType() == 3670016) {
            return (TextObjectEditor) curObject;
        }
        return this.defaultTextObject;
    }

    /**
     * Loose reads return Integer.MAX_VALUE when the value is absent, which triggers the series
     * fallback. The series read can itself still return MAX_VALUE.
     */
    protected int getAlignType(int dataIndex) {
        int align = ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 26, -258, false);
        if (align == Integer.MAX_VALUE) {
            align = ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex >> 16, 26, -258, false);
        }
        return align;
    }

    /**
     * Horizontal offset of the label as a fraction of the chart's model width. createBoundedRect
     * and setLabelBounds treat -1 as no offset; getRatioY is the matching fraction of the height.
     */
    public float getRatioX(int dataIndex) {
        return ChartAttrUtil.readFloatOthers(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 16447);
    }

    public float getRatioY(int dataIndex) {
        return ChartAttrUtil.readFloatOthers(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 16448);
    }

    /**
     * Returns the value shown for category cate. Subclasses can map it differently, and a cate
     * past the end of data throws.
     */
    public double getYValueAt(int cate, double data[]) {
        return data[cate];
    }

    /**
     * Tests bit 0 of flags; isSecondFlag tests bit 1.
     */
    public boolean isSingleFlag() {
        return ((this.flags & 0x1) == 1);
    }

    /**
     * Allocates labelBounds, labelShown and layoutSizes as varCount by cateCount only when some
     * label has a record of attribute 31. That record can come from a default index, a series
     * record, or (with isSeries) a point record keyed (seriesIndex << 16) + j. Otherwise all three
     * arrays are set to null, so paintLabels draws nothing. Returns whether the arrays were
     * allocated.
     */
    protected boolean allocateLabelArrays(int varCount, int cateCount, int defaultFontIndex, boolean isSeries) {
        boolean hasFont = false;
        if (defaultFontIndex != -1) {
            hasFont = true;
        }
        for (int i = 0; i < varCount && !hasFont; i++) {
            int fontIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31);

            if (fontIndex != -1) {
                hasFont = true;
                break;
            }

            if (isSeries) {
                for (int j = 0; j < cateCount; j++) {

                    fontIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[i] << 16) + j, 31);

                    if (fontIndex != -1) {
                        hasFont = true;
                        // This break leaves only the inner loop; the hasFont condition then ends
                        // the outer one.
                        break;
                    }
                }
            }
        }

        if (hasFont) {

            this.labelBounds = new Rectangle[varCount][cateCount];
            this.labelShown = new boolean[varCount][cateCount];
            this.layoutSizes = new float[varCount][cateCount][];

        } else {

            this.labelBounds = null;
            this.labelShown = null;
            this.layoutSizes = null;

        }

        return hasFont;
    }

    /**
     * True when the chart holds any point-keyed objects. paintLabels reads point-level fill and
     * number format records only in that case.
     */
    public boolean hasLabelData() {
        return (ChartDataUtils.getObjectsOfType(this.chart.isheet, this.chart.chartIndex, 327680) != null);
    }

    /**
     * Computes the x position of each category. Annotation method 2 uses the chart's category
     * values; any other method uses the index array from ChartSeriesData.createIndexArray over the
     * maximum point count.
     */
    protected double[] computeXValues() {
        boolean useCategoryAxis = (this.categoryAxis.getAnnotationMethod() == 2);
        double[] xValues;
        if (useCategoryAxis) {
            double[] categoryValues = this.chart.getCategoryValues();
            int valueCount = categoryValues.length;
            int baseUnit = this.categoryAxis.getBaseUnit();
            // Base unit 0 keeps only the integer part of each category value.
            if (baseUnit == 0) {
                xValues = new double[valueCount];
                for (int index = 0; index < valueCount; index++) {
                    double cate = ((int) categoryValues[index]);
                    if ((cate > 0.0D) && (cate < 1.0D)) {
                        cate = 0.0D;
                    }
                    xValues[index] = (cate);
                }
            } else {
                xValues = new double[valueCount];
                int index = 0;
                Calendar calendar = AppUtil.getCalendar();
                if (baseUnit == 1) {
                    // Every category is measured from the axis minimum converted to the same time
                    // unit. year is read after that conversion, so later calendar reads are
                    // compared against it.
                    int i = AppUtil.toTimeUnit(this.categoryAxis.getTimeMinValue(), baseUnit);
                    int year = calendar.get(1);
                    for (; index < valueCount; index++) {
                        double cate = categoryValues[index];
                        // An infinite category value counts as 0 before it is converted.
                        if (Double.isInfinite(cate)) {
                            cate = 0.0D;
                        }
                        // the conversion moves the shared calendar, so whole years passed are added as months
                        cate = AppUtil.toTimeUnit(cate, baseUnit) - i;
                        xValues[index] = cate + (calendar.get(1) - year) * 12;
                    }
                } else {
                    // Any other base unit takes a plain difference from the axis minimum in that
                    // unit.
                    int i = AppUtil.toTimeUnit(this.categoryAxis.getTimeMinValue(), baseUnit);
                    for (; index < valueCount; index++) {
                        double cate = categoryValues[index];
                        if (Double.isInfinite(cate)) {
                            cate = 0.0D;
                        }
                        xValues[index] = AppUtil.toTimeUnit(cate, baseUnit) - i;
                    }
                }
            }
        } else {
            xValues = ChartSeriesData.createIndexArray(this.chart.getMaxPointNum());
        }
        return xValues;
    }

    public boolean isSecondFlag() {
        return ((this.flags >> 1 & 0x1) == 1);
    }

    /**
     * Computes stacked totals per category for the group. For each pos, positives and negatives
     * are reset, and in percent mode the absolute values of valid points are summed into
     * sumValues. Each series then stores its running total in stackValues[seriesID][pos]. Positive
     * and negative values accumulate separately, so 4, -2, 3 give 4, -2, 7. In percent mode each
     * total is divided by the sum, so 3, -1, 2 over a sum of 6 give 50, -16.67, 83.33. positives,
     * negatives and sumValues need at least maxPointNum slots.
     */
    protected void accumulateStacks(double[] positives, double[] negatives, double[] sumValues, double[][] stackValues, int maxPointNum, boolean isPercent, double defaultValue, VAxis valAxis) {
        int varCount = this.seriesIndexes.length;
        double[][] xValues = new double[varCount][];
        double[][] yValues = new double[varCount][];
        Range rg = valAxis.getLimits();
        int seriesID;
        for (seriesID = 0; seriesID < varCount; seriesID++) {
            xValues[seriesID] = ChartSeriesData.createIndexArray(maxPointNum);
            yValues[seriesID] = this.chart.getYValues(this.seriesIndexes[seriesID]);
        }

        for (int pos = 0; pos < maxPointNum; pos++) {
            // An empty group writes nothing, not even the zero resets.
            if (varCount == 0) {
                break;
            }

            positives[pos] = 0.0D;
            negatives[pos] = 0.0D;

            if (isPercent) {
                sumValues[pos] = 0.0D;
                for (seriesID = 0; seriesID < varCount; seriesID++) {
                    // A pos past the end of a series' data leaves that series' slot untouched.
                    // Rows of stackValues are created on first use at the series length.
                    if (pos < yValues[seriesID].length) {
                        stackValues[seriesID] = (stackValues[seriesID] == null) ? new double[yValues[seriesID].length] : stackValues[seriesID];

                        double x = xValues[seriesID][pos];
                        double y = yValues[seriesID][pos];
                        if (!Double.isNaN(y) && !Double.isInfinite(y) && !Double.isInfinite(x)
                                && x != defaultValue && y != defaultValue && isPercent) {
                            sumValues[pos] = sumValues[pos] + Math.abs(y);
                        }
                    }
                }

                // A sum of 0 would divide by zero, so it becomes 1 and zero values stay at 0
                // percent.
                if (sumValues[pos] == 0.0D) {
                    sumValues[pos] = 1.0D;
                }
            }

            for (seriesID = 0; seriesID < varCount; seriesID++) {
                if (pos < yValues[seriesID].length) {
                    stackValues[seriesID] = (stackValues[seriesID] == null) ? new double[yValues[seriesID].length] : stackValues[seriesID];
                    double x = xValues[seriesID][pos];
                    double y = yValues[seriesID][pos];
                    // NaN and infinite values are stacked as 0 rather than skipped.
                    if (Double.isNaN(y) || Double.isInfinite(y)) {
                        y = 0.0D;
                    }

                    // A point whose x or y equals defaultValue is marked with Double.MAX_VALUE and
                    // does not add to any total.
                    if (Double.isNaN(y) || !(x != defaultValue) || !(y != defaultValue)) {

                        stackValues[seriesID][pos] = 1.7976931348623157E308D;

                    } else {

                        boolean isNegative = (y < 0.0D);

                        int curChartType = getChartType();
                        int curSubType = getSubType();
                        // Chart types 2 and 5 with subtypes 1, 2, 4 or 5 add signed values to a
                        // single running total, so a negative value lowers the stack. Example: 4,
                        // -2, 3 give 4, 2, 5.
                        if ((curChartType == 2 || curChartType == 5) && (curSubType == 1 || curSubType == 2 || curSubType == 4 || curSubType == 5)) {

                            positives[pos] = positives[pos] + y;
                            stackValues[seriesID][pos] = (isPercent) ? (positives[pos] / sumValues[pos] * 100.0D) : positives[pos];

                        } else if (!(stackValues[seriesID][pos] > rg.max)) {

                            if (isNegative) {
                                negatives[pos] = negatives[pos] + Math.min(0.0D, y);
                                stackValues[seriesID][pos] = (isPercent) ? (negatives[pos] / sumValues[pos] * 100.0D) : negatives[pos];
                            } else {
                                positives[pos] = positives[pos] + Math.max(0.0D, y);
                                stackValues[seriesID][pos] = (isPercent) ? (positives[pos] / sumValues[pos] * 100.0D) : positives[pos];
                            }
                        }
                    }
                }
            }
        }
    }

    /** Whether the renderer draws the series of dataIndex ((series + 1) << 16 | point + 1). */
    public boolean belongsToGroup(int dataIndex) {
        return containsSeries((dataIndex >> 16) - 1);
    }

    /**
     * The share (0..1) of point index in the total of the absolute values of the series of
     * dataIndex, as percentage labels show it; 0 without values.
     */
    public double getPercentage(int dataIndex, int index) {
        double[] values = this.chart.getYValues((dataIndex >> 16) - 1);
        if (values == null || index < 0 || index >= values.length) {
            return 0;
        }
        // Example: values {1, -3, NaN} give a total of 4, so index 1 yields 0.75 and index 2
        // yields 0.
        double total = 0;
        for (double v : values) {
            if (!Double.isNaN(v) && !Double.isInfinite(v)) {
                total += Math.abs(v);
            }
        }
        double v = values[index];
        return total == 0 || Double.isNaN(v) || Double.isInfinite(v) ? 0 : Math.abs(v) / total;
    }

    /** The value of the combined slice of a pie of pie (or bar of pie); other renderers have none. */
    public double getOtherValue() {
        return 0;
    }

    /** The renderer draws the primary axis group (group 0). */
    public boolean isPrimaryAxisGroup() {
        return this.seriesGroup == 0;
    }

    /**
     * Linear search. A null seriesIndexes (before initSeries) or a series of -1 returns false.
     */
    protected boolean containsSeries(int series) {
        if (this.seriesIndexes == null || series == -1) {
            return false;
        }
        int len = this.seriesIndexes.length;
        for (int i = 0; i < len; i++) {
            if (series == this.seriesIndexes[i]) {
                return true;
            }
        }
        return false;
    }

    public abstract void drawLabels(Graphics g, boolean isPrint, int colorMode, float scaleX, float scaleY);

    /**
     * Chart types below 3, or type 5, count as stacked when their subtype is 2 or 5.
     */
    protected boolean isStackedMode() {
        int curChartType = getChartType();
        int curSubType = getSubType();
        return ((curChartType < 3 || curChartType == 5) && (curSubType == 2 || curSubType == 5));
    }

    /**
     * Follows edits to the selected label's text. When the chart's selected data index points into
     * this group, the label's text view is resized to its new content, centred on its old position
     * and kept inside the chart view.
     */
    @Override
    public void changedUpdate(DocumentEvent event) {
        int pcMark = this.chart.getDataIndex();
        int pointIndex = (pcMark & 65535) - 1;
        int realIndex = (pcMark >> 16) - 1;
        // realIndex becomes a position in seriesIndexes; -1 means the edited label belongs to
        // another group.
        realIndex = indexOfSeries(realIndex);
        if (realIndex != -1 && pointIndex != -1) {
            // Rebuilds the key as series << 16 plus the point, the form that getTextObjectAt looks
            // up.
            SimpleTextView textView = (getTextObjectAt((((pcMark >> 16) - 1) << 16) + pointIndex)).getEWord();
            ContainerView rootView = textView.getUI().getView();
            int left = textView.getLeft();
            int top = textView.getTop();
            int width = (int) ((rootView.getContentWidth()) * this.chart.getWidthScale());
            int height = (int) ((rootView.getContentHeight()) * this.chart.getWidthScale());
            // A stored left of 0 counts as unset, so the first edit records the view's own
            // position and width.
            if (this.lastLeft == 0) {
                this.lastLeft = left;
                this.lastWidth = width;
            }

            // keep the label centered on its previous position
            left = this.lastLeft + this.lastWidth / 2 - width / 2;
            // Example: lastLeft 100, lastWidth 60 and a new width of 80 put left at 100 + 30 - 40
            // = 90. The right edge then stays 3 units inside the view, and the left check after it
            // wins when the label is wider than the view.
            int chartWidth = this.chart.getViewWidth();
            if (left + width > chartWidth) {
                left = this.chart.getViewWidth() - width - 3;
            }
            if (left < 3) {
                left = 3;
            }
            // The bottom keeps a margin of 10 units times the width scale. The top is only ever
            // moved up, and is not clamped at 0.
            int pm_height = (int) (10.0F * this.chart.getWidthScale());
            if (top + height + pm_height > this.chart.getViewHeight()) {
                top = this.chart.getViewHeight() - pm_height - height;
            }
            textView.setBounds(left, top, width, height);
            // Stored so that the next edit centres on this result.
            this.lastLeft = left;
            this.lastWidth = width;
            if (this.initialWidth == -1) {
                this.initialWidth = width;
            }
            if (this.lastTop == -1) {
                this.lastTop = top;
            }
        }
    }

    /**
     * Draws every laid-out label of the group. It returns at once until seriesIndexes and
     * labelBounds exist, then reads chart-wide settings. Per series it resolves fonts, number
     * formats and border defaults; per label it draws the fill, the border, the legend key and the
     * text, in that order. A label with a null labelBounds entry, or the one named by
     * highlightIndex, is skipped. Text goes through the label's rich text object, through the
     * chart's shared text object when rotated or custom aligned, or by drawing glyphs directly.
     */
    public void paintLabels(Graphics g, boolean isPrint, int colorMode, float scaleX, float scaleY) {
        if (this.seriesIndexes == null || this.labelBounds == null) {
            return;
        }

        Graphics2D g2 = (Graphics2D) g;

        // Saved so each label's text starts from the stroke g had on entry, because fills, borders
        // and keys may change it.
        Stroke stroke = g2.getStroke();

        // Layout box for the shared text object: a fifth of the view width by half the view
        // height, the same proportions measureLabelAt uses in model units.
        int borderG = this.chart.getViewWidth(scaleX) / 5;
        int borderH = this.chart.getViewHeight(scaleY) / 2;

        int seriesCount = this.labelBounds.length;
        int curChartType = getChartType();
        int curSubType = getSubType();
        boolean isHorizontal = isHorizontal();

        boolean sysColor = hasLabelData();
        SharedAttrLib textLib = this.chart.isheet.getParent().getSharedAttrLib();
        SharedAttrLib lib = this.chart.isheet.getParent().getSharedAttrLib();
        // Chart types 0 and 1 with subtypes 1, 2, 4 or 5, and all of type 5, record fill colours
        // for the text-contrast check further down.
        boolean isCellText = ((curChartType == 0 || curChartType == 1) && (this.subType == 1 || this.subType == 2 || this.subType == 4 || this.subType == 5) || curChartType == 5);

        // Chart-level label format record, the last fallback for a label's format index.
        int defaultIndex = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, 31);

        int seriesLablelIndex = ChartAttrUtil.readIntAttrWithRow(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);

        // Series-label highlights are drawn only for chart type 3.
        boolean isSeriesLabel = (isSeriesLabelEnabled() && curChartType == 3);

        int tendCount = ChartDataUtils.getLastSeriesIndex(this.chart.isheet, this.chart.chartIndex);
        int displayType = ChartAttrUtil.getChartAttr16431(this.chart.isheet, this.chart.chartIndex);
        int labelFlag = ChartAttrUtil.getLabelFlag(this.chart.isheet, this.chart.chartIndex);
        int axisFlag = ChartAttrUtil.getChartAttr16629(this.chart.isheet, this.chart.chartIndex);

        int trendType = ChartAttrUtil.getChartAttr16630(this.chart.isheet, this.chart.chartIndex);

        boolean isCompatible = ChartDataUtils.isCompatibleChartType(curChartType, getSubType());
        // When printing with Theme.arrowSign other than 1, excelScale is 72 over the first dpi
        // entry; at 96 dpi it is 0.75.
        boolean isChangeScale = (isPrint && Theme.arrowSign != 1);
        float excelScale = 1.0F;
        if (isChangeScale) {
            excelScale = 72.0F / TextControl.dpi[0];
        }
        // Shared label font at the smaller scale. Its metrics and attributes are reused for any
        // series whose font resolves to the same index.
        int shareIndex = this.chart.getShareTextAttIndex(false, (scaleX < scaleY ? scaleX : scaleY), true, 17);

        EIOCmpstFontMetrics fm = AppUtil.getFontMetrics(shareIndex, this.chart.isheet);
        CharAttrs attrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(shareIndex, (this.chart.isheet.getParent()).getSharedAttrLib(), ChartCommage.fontAttr));

        boolean isString;
        String[] catlabels;
        String[] formatCatlabels;
        // Horizontal groups read the first row of the primary category labels; other groups read
        // the second label set.
        if (isHorizontal) {
            isString = this.chart.isCategoryString();
            catlabels = (this.chart.getCategoryLabels() == null) ? null : this.chart.getCategoryLabels()[0];
            formatCatlabels = (this.chart.getFormatCategoryLabels() == null) ? null : this.chart.getFormatCategoryLabels()[0];
        } else {
            isString = this.chart.isCategoryString2();
            catlabels = (this.chart.getCategoryLabels2() == null) ? null : this.chart.getCategoryLabels2()[0];
            formatCatlabels = (this.chart.getFormatCategoryLabels2() == null) ? null : this.chart.getFormatCategoryLabels2()[0];
        }

        com.android.java.awt.geom.Arc2D.Double shape = null;

        // The last solid fill colours met. They carry over between labels and series, and text
        // drawn in one of these colours gets a contrasting backing.
        Color pastColor2 = null;
        Color pastColor = null;

        for (int seriesID = 0; seriesID < seriesCount; seriesID++) {
            // Per-series font. Metrics and attributes are built again only when this font differs
            // from the shared one.
            int fontIndex = getFontIndex(this.seriesIndexes[seriesID], false, (scaleX < scaleY ? scaleX : scaleY));
            EIOCmpstFontMetrics seriesMetrics;
            CharAttrs seriesAttrs;
            if (fontIndex == shareIndex) {
                seriesMetrics = fm;
                seriesAttrs = attrs;
            } else {
                seriesMetrics = AppUtil.getFontMetrics(fontIndex, this.chart.isheet);
                seriesAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(fontIndex, (this.chart.isheet.getParent()).getSharedAttrLib(), ChartCommage.fontAttr));
            }
            int fontIndex2 = getScaledFontIndex(this.seriesIndexes[seriesID], true);
            // Series-level records reused by every label of the series: the legend key's marker,
            // fill and border, the label fill flag and the label border line.
            int pcount = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 30);
            int shapeadj = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 66);
            int labelfill = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 72);
            int localfill = ChartAttrUtil.readIntAttrNoStore(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], -179, false);
            int labelattr = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 73);
            // Attributes -155 and -154, the width, the colour and the scaling of the series border
            // record are read once here. Each label without a border record of its own reuses
            // them.
            int lineColor = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, labelattr, -155);
            int defaultLineColor = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, labelattr, -154);
            float defaultLineWidth = AppUtil.getLineWidth(this.chart.isheet, -1, labelattr);
            Color labelBorderColor = AppUtil.getLineColor(this.chart.isheet, -3, labelattr, lineColor);
            boolean scaledBorder = AppUtil.isScaledLine(this.chart.isheet, labelattr, isChangeScale);
            int labelShaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 25);
            if (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], -175) != 1 && labelShaped != -1) {
                ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, labelShaped, -260);
                ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, labelShaped, 124);
            } else {
                ChartSeriesData.getSourceCellAttr(this.chart.isheet, this.chart.chartIndex, true, isHorizontal, this.seriesIndexes[seriesID], true);
            }

            double[] yValues = this.chart.getYValues(this.seriesIndexes[seriesID]);

            int ynf = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 31);
            ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesID], 31, -134);

            int[] ystyle = this.chart.getYNFInfo(this.seriesIndexes[seriesID]);
            int[] xstyle = this.chart.getXNFInfo(this.seriesIndexes[seriesID]);
            String isynumber;
            int va = this.seriesIndexes[seriesID];
            // isynumber, the separator string of the chart-level record, is the fallback when the
            // series record has no separator.
            if (defaultIndex == -1) {
                isynumber = null;
            } else {
                isynumber = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, defaultIndex, 125);
            }
            String[] formatysarray = this.chart.getFormatYValues(va);
            String seriesName = this.chart.getNameValue(va, 0, false, true);

            String separator;
            if (ynf == -1) {
                separator = null;
            } else {
                separator = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, ynf, 125);
            }
            if (separator == null) {
                separator = isynumber;
            }
            int fdfd = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, va, 25);
            // isRich reads attribute -175 of the series. It decides the number format source and
            // the default passed to shouldShowLabel.
            boolean isRich = (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, va, -175) == 1);

            int shfla = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, va, 31, -134);
            // Values are divided by the value axis scale unit before formatting. Radar charts
            // (type 4) also divide their x values by the category axis unit.
            double scale = (this.valueAxis != null) ? this.valueAxis.getScaleUnit() : 1.0D;
            double scale_categoryRadar = (this.categoryAxis == null || getChartType() != 4) ? 1.0D : this.categoryAxis.getScaleUnit();
            boolean radarAxis = (getChartType() == 4);
            int nf;
            String format;
            // The series number format record wins unless the series is rich; otherwise the source
            // cell's format is used. With no source cell, the format index is 0 and there is no
            // pattern.
            if (!isRich && fdfd != -1) {
                nf = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, fdfd, -260);
                format = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, fdfd, 124);
            } else {
                DCellAttr value = ChartSeriesData.getSourceCellAttr(this.chart.isheet, this.chart.chartIndex, true, isHorizontal, this.seriesIndexes[seriesID], true);
                if (value != null) {
                    nf = value.numberIndex;
                    format = value.numberFormat;
                } else {
                    format = null;
                    nf = 0;
                }
            }
            int labelCount = this.labelBounds[seriesID].length;
            double zValue = 0.0D;
            boolean isNegitive = false;
            String bubble = null;
            for (int cate = 0; cate < labelCount; cate++) {
                if (this.labelBounds[seriesID][cate] == null) {
                    continue;
                }
                // View coordinates of the label. The model rectangle in labelBounds is not changed
                // here.
                int dx = (int) (this.labelBounds[seriesID][cate].x * scaleX);
                int dy = (int) ((this.labelBounds[seriesID][cate].y * scaleY));
                int dw = (int) (this.labelBounds[seriesID][cate].width * scaleX);
                int dh = (int) (this.labelBounds[seriesID][cate].height * scaleY);
                ChartInteriorRegion chartArea = this.chart.getChartArea();
                // Keeps the label inside the view with a 3-unit margin. Example: view width 400,
                // dw 80, chart area x 20 and dx 310 give 413 > 400, so dx becomes 400 - 80 - 20 -
                // 3 = 297.
                if (dx + chartArea.getViewX((scaleX)) < 0) {
                    dx = 3 - chartArea.getViewX(scaleX);
                }
                if (dy + chartArea.getViewY((scaleY)) < 0) {
                    dy = 3 - chartArea.getViewY(scaleY);
                }
                if (dx + chartArea.getViewX(scaleX) + dw + 3 > this.chart.getViewWidth(scaleX)) {
                    dx = this.chart.getViewWidth(scaleX) - dw - chartArea.getViewX(scaleX) - 3;
                }
                if (chartArea.getViewY(scaleY) + dy + dh > this.chart.getViewHeight(scaleY)) {
                    dy = this.chart.getViewHeight(scaleY) - dh - chartArea.getViewY(scaleY) - 3;
                }
                // The highlight is drawn before the skip below, so a label named by highlightIndex
                // still shows its highlight.
                if (isSeriesLabel && this.labelHighlight != null && this.labelHighlight[seriesID][cate]) {
                    if (shape == null) {
                        shape = new com.android.java.awt.geom.Arc2D.Double();
                    }
                    drawHighlight(g, this.seriesIndexes[seriesID], cate, seriesID, dx, dy, dw, dh, shape, scaleX, scaleY);
                }
                // The label named by highlightIndex gets no fill, border, key or text here.
                if (indexOfSeries(this.highlightIndex >> 16) == seriesID && (this.highlightIndex & 0xFFFF) == cate) {
                    continue;
                }
                // Point key built as series id << 16 plus category, the form every point-keyed
                // read below uses.
                int temps_index = (this.seriesIndexes[seriesID] << 16) + cate;
                // Point fill flag -176; when it is absent (MAX_VALUE), the series value is used.
                int localLabeFill = ChartAttrUtil.readIntAttrNoStore(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, -176, false);
                if (localLabeFill == Integer.MAX_VALUE) {
                    localLabeFill = localfill;
                }
                int formatViewer = getNumberFormatIndex(temps_index);
                // Records the solid colours behind the text so the contrast check can compare them
                // with the text colour: pastColor2 comes from the label fill, pastColor from the
                // key fill.
                if (isCellText) {
                    int shapeFill;
                    // The point-level key fill is read only when point objects exist; otherwise
                    // the series value is used.
                    if (sysColor) {
                        shapeFill = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, 68);
                        if (shapeFill == -1) {
                            shapeFill = shapeadj;
                        }
                    } else {
                        shapeFill = shapeadj;
                    }
                    // A record with value 1 at -210 records no colour. A Color paint is recorded
                    // only when the record has no fill type or its fill is off.
                    if (((formatViewer == -1) ? 1 : ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435479, formatViewer, -210)) != 1) {
                        Paint linePaint = FillPaintKit.createSchemeFillPaint(lib, 268435479, formatViewer, null, false, null, (colorMode == SheetUtils.defaultIndex) ? 0 : colorMode);
                        int threeColor = FillPaintKit.getFillType(lib, 268435479, formatViewer);
                        boolean dfdFIll = FillPaintKit.isFillOn(lib, 268435479, formatViewer);
                        if ((formatViewer == -1 || threeColor == Integer.MAX_VALUE || threeColor == -1 || !dfdFIll)
                                && linePaint != null && linePaint instanceof Color) {
                            pastColor2 = (Color) linePaint;
                        }
                    }
                    int labelfillColorNF;
                    if (shapeFill == -1) {
                        labelfillColorNF = 0;
                    } else {
                        labelfillColorNF = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435479, shapeFill, -210);
                    }
                    if (labelfillColorNF != 1) {
                        Object linePaint;
                        // With no key fill record, default colour mode cycles the series id over
                        // 19 slots. Compatible types make slot 0 white and 18 black; other types
                        // make 0 black and 1 white. All remaining slots are pattern paints from
                        // ColorTable, so series 20 uses slot 1. Other colour modes use
                        // AppUtil.getSeriesColor.
                        if (labelfillColorNF == 0) {
                            if (colorMode == SheetUtils.defaultIndex) {
                                if (isCompatible) {
                                    if (this.seriesIndexes[seriesID] % 19 == 0) {
                                        linePaint = Color.WHITE;
                                    } else if (this.seriesIndexes[seriesID] % 19 == 18) {
                                        linePaint = Color.BLACK;
                                    } else {
                                        linePaint = PatternPaintFactory.createPatternPaint(ColorTable.TREND_INDEXES[this.seriesIndexes[seriesID] % 19], Color.black, Color.WHITE);
                                    }
                                } else if (this.seriesIndexes[seriesID] % 19 == 0) {
                                    linePaint = Color.BLACK;
                                } else if (this.seriesIndexes[seriesID] % 19 == 1) {
                                    linePaint = Color.WHITE;
                                } else {
                                    linePaint = PatternPaintFactory.createPatternPaint(ColorTable.SERIES_INDEXES[this.seriesIndexes[seriesID] % 19], Color.black, Color.WHITE);
                                }
                            } else {
                                linePaint = AppUtil.getSeriesColor(this.seriesIndexes[seriesID]);
                            }
                        } else {
                            linePaint = FillPaintKit.createSchemeFillPaint(lib, 268435479, shapeFill, null, false, null, (colorMode == SheetUtils.defaultIndex) ? 0 : colorMode);
                        }
                        int threeColor = FillPaintKit.getFillType(lib, 268435479, shapeFill);
                        boolean dfddf = FillPaintKit.isFillOn(lib, 268435479, shapeFill);
                        if ((shapeFill == -1 || threeColor == Integer.MAX_VALUE || threeColor == -1 || !dfddf)
                                && linePaint != null && linePaint instanceof Color) {
                            pastColor = (Color) linePaint;
                        }
                    }
                }
                // Model-unit copy of the rectangle, clamped as in clampRectToChart; the fill and
                // the border multiply it by the scale.
                int ppX = this.labelBounds[seriesID][cate].x;
                int ppY = this.labelBounds[seriesID][cate].y;
                int ppW = this.labelBounds[seriesID][cate].width;
                int ppH = this.labelBounds[seriesID][cate].height;
                if (ppX + chartArea.getX() < 0) {
                    ppX = 3 - chartArea.getX();
                }
                if (ppY + chartArea.getY() < 0) {
                    ppY = 3 - chartArea.getY();
                }
                if (ppX + chartArea.getX() + ppW + 3 > this.chart.getModelWidth()) {
                    ppX = this.chart.getModelWidth() - ppW - chartArea.getX() - 3;
                }
                if (chartArea.getY() + ppY + ppH > this.chart.getModelHeight()) {
                    ppY = this.chart.getModelHeight() - ppH - chartArea.getY() - 3;
                }

                // Fill flag -210 of the label fill record. A value above 1 fills; with a trend
                // type and flag 0, BorderStyles supplies an image paint instead.
                int fillFlag = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435479, formatViewer, -210);
                Paint image;
                if (trendType > 0 && fillFlag == 0) {
                    image = BorderStyles.getFillPaint(trendType, AppUtil.getTrendIndex(va, tendCount, labelFlag, displayType, axisFlag));
                } else {
                    image = null;
                }
                // A fill is drawn for a styled fill, a trend paint, or a point fill flag of 1;
                // flag 1 also draws a shadow 3 × scaleX wide first.
                if ((fillFlag > 1) || image != null || localLabeFill == 1) {
                    float fillScaleX;
                    float fillScaleY;
                    // In the converted print space, g is scaled by 1/excelScale and coordinates
                    // are multiplied by excelScale. Example: at 0.75, g is scaled by 1.33 and
                    // coordinates by 0.75. The scale after filling undoes this, and the two must
                    // stay paired or all later drawing on g is distorted.
                    if (isChangeScale) {
                        double inverseScale = 1.0F / excelScale;
                        g2.scale(inverseScale, inverseScale);
                        fillScaleX = scaleX * excelScale;
                        fillScaleY = scaleY * excelScale;
                    } else {
                        fillScaleY = scaleY;
                        fillScaleX = scaleX;
                    }
                    if (localLabeFill == 1) {
                        float shadowWidth = 3 * scaleX;
                        if (isChangeScale) {
                            shadowWidth *= excelScale;
                        }
                        float fillX = ppX * fillScaleX;
                        float fillY = ppY * fillScaleY;
                        float fillWidth = ppW * fillScaleX;
                        float fillHeight = ppH * fillScaleY;
                        AppUtil.rect.setRect(fillX, fillY, fillWidth, fillHeight);
                        AppUtil.drawShadow(g2, AppUtil.rect, 2, (int) shadowWidth, colorMode);
                        AppUtil.fillArea(this.chart.isheet, -3, formatViewer, g, fillX, fillY, fillWidth, fillHeight, -1, isPrint, colorMode, false, image);
                    } else {
                        AppUtil.fillArea(this.chart.isheet, -3, formatViewer, g, ppX * fillScaleX, ppY * fillScaleY, ppW * fillScaleX, ppH * fillScaleY, -1, isPrint, colorMode, false, image);
                    }
                    if (isChangeScale) {
                        double restore = excelScale;
                        g2.scale(restore, restore);
                    }
                }

                // Point border record, falling back to the series record. When the two match, the
                // series values read above are reused instead of read again.
                int borderIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, 75);
                if (borderIndex == -1) {
                    borderIndex = labelattr;
                }
                int format1;
                int label4count;
                float borderWidth;
                boolean borderScaled;
                Color borderColor;
                if (borderIndex == labelattr) {
                    format1 = lineColor;
                    label4count = defaultLineColor;
                    borderWidth = defaultLineWidth;
                    borderColor = labelBorderColor;
                    borderScaled = scaledBorder;
                } else {
                    borderScaled = AppUtil.isScaledLine(this.chart.isheet, borderIndex, isChangeScale);
                    // Each attribute the point record lacks (MAX_VALUE) falls back to the series
                    // border. The style falls back to lineColor; -154 falls back to the series
                    // default only for style 2, else 1; the width falls back for style 2. The
                    // colour falls back to the series colour, and an explicit colour is black
                    // under style 0.
                    format1 = ChartAttrUtil.readIntAttrOrDefault(this.chart.isheet, 268435487, borderIndex, -155, false);
                    if (format1 == Integer.MAX_VALUE) {
                        format1 = lineColor;
                    }
                    label4count = ChartAttrUtil.readIntAttrOrDefault(this.chart.isheet, 268435487, borderIndex, -154, false);
                    if (label4count == Integer.MAX_VALUE) {
                        label4count = (format1 == 2) ? defaultLineColor : 1;
                    }
                    if (ChartAttrUtil.readIntAttrOrDefault(this.chart.isheet, 268435487, borderIndex, -153, false) == Integer.MAX_VALUE && format1 == 2) {
                        borderWidth = defaultLineWidth;
                    } else {
                        borderWidth = AppUtil.getLineWidth(this.chart.isheet, -1, borderIndex);
                    }
                    int tempInt = ChartAttrUtil.readIntAttrOrDefault(this.chart.isheet, 268435487, borderIndex, -151, false);
                    if (tempInt == Integer.MAX_VALUE) {
                        borderColor = labelBorderColor;
                    } else {
                        borderColor = (format1 == 0) ? Color.black : ColorUtil.toColor(tempInt);
                    }
                }
                // The style of the label's line record decides whether a border is drawn: above 1,
                // or whenever a trend colour or point fill flag 1 applies.
                int isNumberR1 = getLabelPositionIndex(temps_index);
                int label1 = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, isNumberR1, -155);
                Color trendBorderColor;
                // With a trend flag and fill flag below 1, the trend border colour replaces
                // borderColor and the plain coloured border is used.
                if (trendType > 0 && fillFlag < 1) {
                    trendBorderColor = BorderStyles.getBorderColor(trendType, AppUtil.getTrendIndex(va, tendCount, labelFlag, displayType, axisFlag));
                    borderColor = trendBorderColor;
                } else {
                    trendBorderColor = null;
                }
                if (label1 > 1 || trendBorderColor != null || localLabeFill == 1) {
                    float borderScaleY;
                    float borderScaleX;
                    // The border rescale follows borderScaled from AppUtil.isScaledLine rather than
                    // isChangeScale. The restore below tests the same value so the pair stays
                    // matched.
                    if (borderScaled) {
                        double inverseScale = 1.0F / excelScale;
                        g2.scale(inverseScale, inverseScale);
                        borderScaleY = scaleY * excelScale;
                        borderScaleX = scaleX * excelScale;
                    } else {
                        borderScaleX = scaleX;
                        borderScaleY = scaleY;
                    }
                    // Record borders use drawBorder; trend-coloured or flag-1 labels use the plain
                    // coloured border.
                    if (trendBorderColor == null && localLabeFill != 1) {
                        AppUtil.drawBorder(true, this.chart.isheet, -3, isNumberR1, g, ppX * borderScaleX, ppY * borderScaleY, ppW * borderScaleX, ppH * borderScaleY, borderWidth, label4count, borderColor, format1, isPrint, colorMode, borderScaleX);
                    } else {
                        AppUtil.drawColorBorder(true, g, ppX * borderScaleX, ppY * borderScaleY, ppW * borderScaleX, borderScaleY * ppH, isPrint, excelScale, colorMode, trendBorderColor);
                    }
                    if (borderScaled) {
                        double inverseScale = excelScale;
                        g2.scale(inverseScale, inverseScale);
                    }
                }

                // The legend key is placed in view coordinates through markerX and markerY, and in
                // model coordinates through shapeX and shapeY; drawLabelAt uses whichever its
                // chart type needs.
                int markerSize;
                if (this.labelShown[seriesID][cate]) {
                    EIOCmpstFontMetrics markerMetrics = AppUtil.getFontMetrics(getLabelFontIndex(temps_index, fontIndex, false, (scaleX < scaleY ? scaleX : scaleY), this.seriesIndexes[seriesID]), this.chart.isheet);
                    // Key size is half of the font's ascent plus descent. Example: ascent 12 and
                    // descent 4 give 8, and the key is centred on the text line.
                    markerSize = (markerMetrics.getAscent() + markerMetrics.getDescent()) / 2;
                    int markerX = dx + 3;
                    int markerY = dy + markerMetrics.getAscent() - 3;
                    EIOCmpstFontMetrics modelMetrics = AppUtil.getFontMetrics(getPointFontIndex(temps_index, fontIndex2, true), this.chart.isheet);
                    float shapeX = ppX + (isChangeScale ? 3.0F / scaleX : 3.0F);
                    float shapeY = ppY + modelMetrics.getAscent() - (isChangeScale ? 3.0F / scaleX : 3.0F);
                    float shapeSize = (modelMetrics.getAscent() + modelMetrics.getDescent()) / 2;
                    // Chart types 2 and 4, and type 7 except subtype 2, draw a fixed 25-unit key
                    // (width-scaled in view units) without the centring shift.
                    if (curChartType != 2 && curChartType != 4 && (curChartType != 7 || curSubType == 2)) {
                        markerY -= markerSize / 2;
                        shapeY -= shapeSize / 2.0F;
                    } else {
                        markerSize = (int) (this.chart.getWidthScale() * 25.0F);
                        shapeSize = 25.0F;
                    }
                    int lastIndex;
                    // Types 3 and 6 pass the last category as the colour range; other types pass
                    // the last series index.
                    if (curChartType != 3 && curChartType != 6) {
                        lastIndex = tendCount;
                    } else {
                        lastIndex = labelCount - 1;
                    }
                    drawLabelAt(g, markerX, markerY, markerSize, markerSize, pcount, shapeadj, labelfill, temps_index, isPrint, colorMode, lastIndex, labelFlag, displayType, axisFlag, trendType, isCompatible, shapeX, shapeY, shapeSize, shapeSize, scaleX, scaleY);
                    // Text starts after the key.
                    dx += markerSize;
                } else {
                    markerSize = 0;
                }

                g2.setStroke(stroke);

                // A point with a rich text editor is painted through that editor, with its own
                // paragraph attributes, direction and layout.
                AbstractDoorsObject curObject = ChartDataUtils.getChartObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, temps_index);
                if (curObject != null && curObject.getDoorsObjectType() == 3670016) {
                    TextObjectEditor wordObject = (TextObjectEditor) curObject;
                    SimpleTextView curView = wordObject.getEWord();
                    wordObject.setParaAttrs(createParaAttrs(curView, temps_index));
                    // Direction: a fixed orientation sets section direction 5, rotations of 90 and
                    // -90 set 2 and 3, and any other angle sets 0.
                    if (isFixedOrientation(temps_index)) {
                        wordObject.setSectionAttrs(createSectionAttrs(curView, 5));
                    } else if (getRotationAngle(temps_index) == 90) {
                        wordObject.setDirection(2);
                    } else if (getRotationAngle(temps_index) == -90) {
                        wordObject.setDirection(3);
                    } else {
                        wordObject.setDirection(0);
                    }
                    Color backColor = wordObject.getFirstLeafColor();
                    // Contrast check: if the first text colour equals a recorded fill colour, a
                    // black backing is drawn behind white text and a white one otherwise.
                    if (pastColor2 != null && backColor != null && backColor.getRGB() == pastColor2.getRGB() || pastColor != null && backColor != null && backColor.getRGB() == pastColor.getRGB()) {
                        // draw a contrasting background when the text color matches the fill
                        if (backColor.getRGB() == Color.WHITE.getRGB()) {
                            Color previousColor = g.getColor();
                            g.setColor(Color.BLACK);
                            g.fillRect((int) ((dx + 5) / scaleX), (int) ((dy + 3) / scaleY), dw - 6, dh - 6);
                            g.setColor(previousColor);
                        } else {
                            Color previousColor = g.getColor();
                            g.setColor(Color.WHITE);
                            g.fillRect((int) ((dx + 5) / scaleX), (int) ((dy + 3) / scaleY), dw - 6, dh - 6);
                            g.setColor(previousColor);
                        }
                    }

                    float textScaleX;
                    float textScaleY;
                    // Text scale: 0.78125 for dialog charts, otherwise the painter's scale. Linked
                    // charts multiply it by the chart scale unless the chart was just created.
                    if (this.chart.isDialogChart()) {
                        textScaleX = 0.78125F;
                        textScaleY = 0.78125F;
                    } else {
                        textScaleX = scaleX;
                        textScaleY = scaleY;
                    }

                    if (this.chart.isLinkChart()) {
                        float myScale = this.chart.getScale();
                        myScale = this.chart.isFirstCreate() ? 1.0F : myScale;
                        textScaleX *= myScale;
                        textScaleY *= myScale;
                    }
                    float x;
                    float y;
                    float rotate = 0;
                    float w = dw;
                    float h = dh;
                    // At ±90 the canvas rotation stays 0, and the editor's direction turns the
                    // text instead.
                    if (getRotationAngle(temps_index) != 90 && getRotationAngle(temps_index) != -90) {
                        x = (float) (dx + 5);
                        y = (float) (dy + 3);
                        x /= textScaleX;
                        y /= textScaleY;
                        rotate = (float) Math.toRadians((getRotationAngle(temps_index)));
                        w /= textScaleX;
                        h /= textScaleY;
                    } else {
                        x = (dx + 5);
                        y = (dy + 3);
                        x /= textScaleX;
                        y /= textScaleY;
                        w /= textScaleX;
                        h /= textScaleY;
                    }
                    wordObject.paint(g, x, y, w, h, rotate, -1, textScaleX, textScaleY, false, colorMode, isPrint);

                } else {
                    // Label format record: the point record, then the series one (ynf), then the
                    // chart one (defaultIndex). A final -1 makes buildLabelText return null.
                    int labelIndex = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, 31);
                    if (labelIndex == -1) {
                        if (ynf == -1) {
                            labelIndex = defaultIndex;
                        } else {
                            labelIndex = ynf;
                        }
                    }

                    int pointNf;
                    String pointFormat;
                    // Without point objects the series format applies, and isNegitive decides red
                    // text. With no series format record, bit 2 of the show flags tests bit 1 of
                    // the category's y style. Radar charts with bit 2 clear and bit 1 set test the
                    // x style instead.
                    if (!sysColor) {
                        int showFlags = mergeFlags(seriesLablelIndex, shfla, shfla);
                        if (fdfd == -1) {
                            int folatCount = showFlags >> 2 & 0x1;
                            if (folatCount == 1 && ystyle != null && cate < ystyle.length && (ystyle[cate] >> 1 & 0x1) == 1) {
                                isNegitive = true;
                            } else if (getChartType() == 4 && folatCount == 0 && (showFlags >> 1 & 0x1) == 1 && xstyle != null && cate < xstyle.length && (xstyle[cate] >> 1 & 0x1) == 1) {
                                isNegitive = true;
                            }
                        } else {
                            isNegitive = AppUtil.isRedNegativeFormat(format);
                        }
                        pointFormat = format;
                        pointNf = nf;
                    } else {
                        // With point objects, a point number format record (25) overrides the
                        // series one, and its pattern decides red negatives.
                        int pointFlags;
                        if (labelIndex == ynf) {
                            pointFlags = shfla;
                        } else {
                            pointFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, 31, -134);
                        }
                        int showFlags = mergeFlags(seriesLablelIndex, shfla, pointFlags);
                        int pointNumber = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, 25);
                        if (pointNumber == -1) {
                            pointNumber = fdfd;
                        }
                        if (pointNumber != fdfd) {
                            pointNf = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435485, pointNumber, -260);
                            pointFormat = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435485, pointNumber, 124);
                            isNegitive = AppUtil.isRedNegativeFormat(pointFormat);
                        } else if (fdfd != -1) {
                            isNegitive = AppUtil.isRedNegativeFormat(format);
                            pointFormat = format;
                            pointNf = nf;
                        } else {
                            int folatCount = showFlags >> 2 & 0x1;
                            if (folatCount == 1 && ystyle != null && cate < ystyle.length && (ystyle[cate] >> 1 & 0x1) == 1) {
                                isNegitive = true;
                            } else if (getChartType() == 4 && folatCount == 0 && (showFlags >> 1 & 0x1) == 1 && xstyle != null && cate < xstyle.length && (xstyle[cate] >> 1 & 0x1) == 1) {
                                isNegitive = true;
                            }
                            pointFormat = format;
                            pointNf = nf;
                        }
                    }

                    // Red only applies when the value itself is negative.
                    if (yValues == null || cate >= yValues.length || yValues[cate] >= 0.0D) {
                        isNegitive = false;
                    }
                    double dValue = getYValueAt(cate, yValues);
                    // The series' text metrics are reused when the point font resolves to the
                    // series font.
                    int labelfont = getPointFontIndex(temps_index, fontIndex, false);
                    if (labelfont == -1) {
                        labelfont = fontIndex;
                    }
                    EIOCmpstFontMetrics textMetrics;
                    CharAttrs textAttrs;
                    if (seriesMetrics != null && fontIndex != -1 && labelfont == fontIndex) {
                        textMetrics = seriesMetrics;
                        textAttrs = seriesAttrs;
                    } else {
                        int pointFontIndex = getPointFontIndex(temps_index, -1, false);
                        textMetrics = AppUtil.getFontMetrics(pointFontIndex, this.chart.isheet);
                        textAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(pointFontIndex, (this.chart.isheet.getParent()).getSharedAttrLib(), ChartCommage.fontAttr));
                    }
                    int pointFlags;
                    if (labelIndex == ynf) {
                        pointFlags = shfla;
                    } else {
                        pointFlags = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 327680, temps_index, 31, -134);
                    }
                    // dfdwn is the point override -177, falling back to the series rich flag.
                    boolean dfdwn = shouldShowLabel(temps_index, isRich);
                    int showFlags = mergeFlags(seriesLablelIndex, shfla, pointFlags);
                    String category = "";
                    // Numeric categories are formatted here, from raw text or x values, when dfdwn
                    // is off or on radar charts with a category unit other than 1. Otherwise
                    // preformatted category labels or x-value strings are used.
                    if (!isString && (!dfdwn || ((!radarAxis || scale_categoryRadar != 1.0D) && radarAxis))) {
                        if (getChartType() != 4 && getChartType() != 8) {
                            if (catlabels != null && cate < catlabels.length) {
                                String catText = catlabels[cate];
                                if (catText != null) {
                                    category = formatNumberText(catText, pointNf, pointFormat);
                                }
                            }
                        } else {
                            this.chart.getFormatXValues(va);
                            double[] dfd = this.chart.getXValues(va);
                            if (cate < dfd.length) {
                                // Radar x values are divided by the category axis unit; for
                                // example, 3000 over a unit of 1000 formats as 3.
                                category = formatValue(dfd[cate] / scale_categoryRadar, pointNf, pointFormat);
                            }
                        }
                    } else if (getChartType() != 4 && getChartType() != 8) {
                        category = (formatCatlabels != null && cate < formatCatlabels.length) ? formatCatlabels[cate] : "";
                    } else {
                        String[] formatXValues = this.chart.getFormatXValues(va);
                        double[] dfd = this.chart.getXValues(va);
                        if (formatXValues != null && cate < formatXValues.length) {
                            category = formatXValues[cate];
                        } else if (cate < dfd.length) {
                            category = formatValue(dfd[cate], 0, null);
                        } else {
                            category = "";
                        }
                    }
                    // Type 8 adds the z value as bubble text, formatted from its source cell when
                    // dfdwn is on.
                    if (getChartType() == 8) {
                        double[] zValues = this.chart.getZValues(va);
                        zValue = (zValues == null || cate >= zValues.length) ? 0.0D : zValues[cate];
                        if (dfdwn) {
                            DCellAttr cA = ChartSeriesData.getSourceCellAttr(this.chart.isheet, this.chart.chartIndex, false, isHorizontal, temps_index, false, true);

                            int gsd;
                            String gsh;
                            if (cA != null) {
                                gsd = cA.numberIndex;
                                gsh = cA.numberFormat;
                            } else {
                                gsh = null;
                                gsd = 0;
                            }
                            bubble = formatValue(zValue, gsd, gsh);
                        } else {
                            bubble = formatValue(zValue, pointNf, pointFormat);
                        }
                    }
                    String defaultValue;

                    // Types other than 3 and 6 build text from the flags. The value is divided by
                    // the axis unit, so 2500 over 1000 shows 2.5, and NaN or infinite values show
                    // 0.
                    if (curChartType != 3 && curChartType != 6) {
                        StringBuffer gstrb = buildLabelText(temps_index, labelIndex, seriesName, (formatysarray == null) ? null : formatysarray[cate], category, separator, (!Double.isNaN(dValue) && !Double.isInfinite(dValue)) ? (dValue / scale) : 0.0D, zValue, bubble, false, pointNf, pointFormat, showFlags, dfdwn, isString, false);

                        // With no format record or no enabled part, this label gets no text.
                        if (gstrb == null) {
                            continue;
                        }

                        // Custom-aligned labels that are rotated, fixed or not at placement 1 keep
                        // their text as built for the text object; all others are wrapped to the
                        // measured segment sizes.
                        if (getTextAlignIndex(this.seriesIndexes[seriesID], temps_index) != -1 && (getRotationAngle(temps_index) != 0 || isFixedOrientation(temps_index) || getLabelPlacement(temps_index) != 1)) {
                            defaultValue = gstrb.toString();
                        } else {
                            defaultValue = AppUtil.wrapBuffer(gstrb, this.layoutSizes[seriesID][cate]);
                        }
                    } else {
                        // Types 3 and 6 take text from subclass hooks: value text for subtypes 2
                        // and 5 of type 3, category text otherwise. Both hooks return null in this
                        // class.
                        if (curChartType == 3) {
                            if (curSubType == 2 || curSubType == 5) {
                                defaultValue = getValueText(seriesID, cate, sysColor, false);
                            } else {
                                defaultValue = getCategoryText(seriesID, cate, false);
                            }
                        } else {
                            defaultValue = getCategoryText(seriesID, cate, false);
                        }
                        if (getTextAlignIndex(this.seriesIndexes[seriesID], temps_index) == -1 || getRotationAngle(temps_index) == 0 && !isFixedOrientation(temps_index) && getLabelPlacement(temps_index) == 1) {
                            defaultValue = AppUtil.wrapText(defaultValue, this.layoutSizes[seriesID][cate]);
                        }
                    }

                    if (defaultValue != null && defaultValue.length() >= 1) {
                        if (getTextAlignIndex(this.seriesIndexes[seriesID], temps_index) != -1 && (getRotationAngle(temps_index) != 0 || isFixedOrientation(temps_index) || getLabelPlacement(temps_index) != 1)) {
                            // Paints through the chart's shared text object. Its paragraph
                            // attributes are saved first and restored after painting, because the
                            // same object serves every label.
                            SimpleTextView textView = (this.chart.getTextObject().getEWord());
                            Document2 textDocument = textView.getDocument();

                            long offset = this.chart.getTextObject().getRange().getStartOffset(textDocument);
                            AttributeSet2 paraAttr1 = this.chart.getTextObject().getParaAttrs(offset);
                            ESimpleAttributeSet paraAttr2 = new ESimpleAttributeSet(paraAttr1, textDocument);
                            STAttrStyleManager atrrmanager = textDocument.getAttributeStyleManager();
                            int alignType = atrrmanager.getParaAlignType(paraAttr2);
                            atrrmanager.setParaAlignType(paraAttr2, alignType);
                            this.chart.getText().setText(defaultValue.toCharArray());
                            float s_1 = (scaleX < scaleY) ? scaleX : scaleY;

                            int attrsIndex = getLabelFontIndex(temps_index, fontIndex, false, s_1, this.seriesIndexes[seriesID]);

                            // Colour attribute of the label font. For a negative value, a red
                            // variant is inserted and used instead.
                            int colorAttrID = textLib.resolveAttrIndex(268435470, -1, -1, 268435470, attrsIndex, -1);
                            int checkColorAttrID;
                            if (isNegitive) {
                                checkColorAttrID = ChartAttrUtil.insertSharedIntAttr(this.chart.isheet, 268435470, attrsIndex, -303, Color.RED.getRGB());

                                this.chart.getText().setAttrsID(checkColorAttrID, this.chart.isheet);
                            } else {
                                this.chart.getText().setAttrsID(colorAttrID, this.chart.isheet);
                                checkColorAttrID = 0;
                            }

                            int attrsID2 = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435470, this.chart.getText().getAttrsID(), -303);

                            // -2147483647 means no colour, and counts as black for the contrast
                            // check.
                            Color csmik = (attrsID2 == -2147483647) ? Color.BLACK : ColorUtil.toColor(attrsID2);

                            if (pastColor2 != null && csmik != null && csmik.getRGB() == pastColor2.getRGB() || pastColor != null && csmik != null && csmik.getRGB() == pastColor.getRGB()) {
                                if (csmik.getRGB() == Color.WHITE.getRGB()) {
                                    Color previousColor = g.getColor();
                                    g.setColor(Color.BLACK);
                                    g.fillRect(dx + 3, dy + 3, dw - 6, dh - 6);
                                    g.setColor(previousColor);
                                } else {
                                    Color previousColor = g.getColor();
                                    g.setColor(Color.WHITE);
                                    g.fillRect(dx + 3, dy + 3, dw - 6, dh - 6);
                                    g.setColor(previousColor);
                                }
                            }

                            double degrees;
                            if (getRotationAngle(temps_index) != 90 && getRotationAngle(temps_index) != -90) {
                                degrees = Math.toRadians(getRotationAngle(temps_index));
                            } else {
                                degrees = 0.0D;
                            }
                            this.chart.getTextObject().setTextObj(this.chart.getText(), borderG, borderH, degrees, false);

                            this.chart.getTextObject().setParaAttrs(createParaAttrs(textView, temps_index));
                            if (isFixedOrientation(temps_index)) {
                                this.chart.getTextObject().setSectionAttrs(createSectionAttrs(textView, 5));
                            } else if (getRotationAngle(temps_index) == 90) {
                                this.chart.getTextObject().setDirection(2);
                            } else if (getRotationAngle(temps_index) == -90) {
                                this.chart.getTextObject().setDirection(3);
                            } else if (this.chart.getTextObject().getDirection() != 0) {
                                this.chart.getTextObject().setDirection(0);
                            }

                            float x;
                            float y;
                            float w;
                            float h;
                            float rotate;
                            if (getRotationAngle(temps_index) != 90 && getRotationAngle(temps_index) != -90) {
                                dy += 3;
                                rotate = (float) Math.toRadians(getRotationAngle(temps_index));
                                x = (float) (dx + 5);
                                y = (float) dy;
                                w = dw;
                                h = dh;
                            } else {
                                // At ±90 the text is offset by a quarter of the width and 6 units
                                // down, with no canvas rotation.
                                x = (float) (dx + dw / 4);
                                y = (float) (dy + 6);
                                w = dw;
                                h = dh;
                                rotate = 0.0F;
                            }
                            this.chart.getTextObject().paint(g, x, y, w, h, rotate, -1, 1.0F, 1.0F, false, colorMode, isPrint);
                            this.chart.getTextObject().setParaAttrs(paraAttr2);
                            if (isNegitive) {
                                colorAttrID = checkColorAttrID;
                            }
                            // Called again with the colour id that was used, after painting.
                            textLib.resolveAttrIndex(268435470, colorAttrID, -1, -1, -1, -1);
                        } else {
                            // Draws the glyphs directly with a graphics context built for this
                            // label.
                            float s_1 = (scaleX < scaleY) ? scaleX : scaleY;
                            TextAttribute2 labelAttrs = AttributeUtil.getTextAttribute(getLabelFontIndex(temps_index, fontIndex, false, s_1, this.seriesIndexes[seriesID]), this.chart.isheet.getParent().getSharedAttrLib(), new TextAttribute2());
                            EIOCmpstFont wordFont = (EIOCmpstFont) textMetrics.getFont();
                            GraphicsContext gc = GraphicsContext.createGraphics(g2);
                            gc.setFont(wordFont, textAttrs);
                            Color labelColor;
                            // In colour mode 0 the font colour is used, or red for negatives;
                            // other modes draw black.
                            if (colorMode == 0 && labelAttrs != null && labelAttrs.getFontColor() != null) {
                                if (!isNegitive) {
                                    labelColor = labelAttrs.getFontColor();
                                } else {
                                    labelColor = Color.red;
                                }
                            } else if (!isNegitive || colorMode != 0) {
                                labelColor = Color.black;
                            } else {
                                labelColor = Color.red;
                            }

                            gc.setColor(labelColor);
                            Color backColor = gc.getColor();
                            if (pastColor2 != null && backColor != null && backColor.getRGB() == pastColor2.getRGB() || pastColor != null && backColor != null && backColor.getRGB() == pastColor.getRGB()) {
                                if (backColor.getRGB() == Color.WHITE.getRGB()) {
                                    Color previousColor = g.getColor();
                                    g.setColor(Color.BLACK);
                                    g.fillRect(dx + 3, dy + 3, dw - 6, dh - 6);
                                    g.setColor(previousColor);
                                } else {
                                    Color previousColor = g.getColor();
                                    g.setColor(Color.WHITE);
                                    g.fillRect(dx + 3, dy + 3, dw - 6, dh - 6);
                                    g.setColor(previousColor);
                                }
                            }
                            // Lines that would extend past the label height are dropped.
                            int label4counts = textMetrics.getHeight();
                            String[] textStr = ShapeHelper.splitString(defaultValue, '\n');
                            int t = textStr.length;
                            if (dValue != 0.0D) {
                                for (int i = 0; i < t; i++) {
                                    if ((i + 1) * label4counts > (this.labelBounds[seriesID][cate]).height * scaleY) {
                                        break;
                                    }
                                    // Each line is centred in the width left after the key and 6
                                    // units. Example: dw 100, markerSize 10 and a 40-unit line
                                    // give x = dx + 4 + (100 - 16 - 40) / 2 = dx + 26.
                                    TextLayout.drawBidiText(textStr[i].toCharArray(), 4.0F + (dx + (dw - (markerSize + 6) - textMetrics.stringWidth(textStr[i], textAttrs, false, wordFont.symbol)) / 2.0F), dy + scaleY * 3.0F + i * label4counts, gc, textMetrics, null, (byte) 0, false, 0, (byte) 0, wordFont.symbol | 512, 1.0F);
                                }
                            } else if (dValue != 0.0D) {
                                markerSize += 6;
                                float available = dw - markerSize;
                                for (int i = 0; i < t; i++) {
                                    if ((i + 1) * label4counts > (this.labelBounds[seriesID][cate]).height * scaleY) {
                                        break;
                                    }
                                    char[] cs = textStr[i].toCharArray();
                                    FontUtil.convertDigits(cs, 0, cs.length, 0);
                                    float textWidth = 0.0F;
                                    for (char ch : cs) {
                                        textWidth += textMetrics.charWidth(ch, textAttrs, false, wordFont.symbol);
                                    }
                                    TextLayout.drawBidiText(textStr[i].toCharArray(), dx + available - (available - textWidth) / 2.0F + 4.0F, dy + scaleY * 3.0F + i * label4counts, gc, textMetrics, null, (byte) 0, false, 0, (byte) 0, wordFont.symbol | 512, 1.0F);
                                }
                            }
                            // Releases the graphics context created for this label.
                            gc.dispose();
                        }
                    }
                }
            }
        }
    }

    /**
     * This class does not support in-place editing.
     */
    public boolean supportsEditing() {
        return false;
    }

    /**
     * Drops every reference and buffer. The renderer must not be used afterwards, since most
     * methods read chart.
     */
    public void dispose() {
        this.seriesIndexes = null;

        this.labelShown = null;

        this.labelHighlight = null;

        this.categoryAxis = null;

        this.valueAxis = null;

        this.chart = null;
        if (this.defaultTextObject != null) {

            this.defaultTextObject = null;

        }

        if (this.layoutSizes != null) {

            int seriesCount = this.layoutSizes.length;
            for (int seriesID = 0; seriesID < seriesCount; seriesID++) {
                int labelCount = (this.layoutSizes[seriesID]).length;
                for (int pos = 0; pos < labelCount; pos++) {

                    this.layoutSizes[seriesID][pos] = null;
                }
            }
            this.layoutSizes = null;

        }
        if (this.labelBounds != null) {

            int seriesCount = this.labelBounds.length;
            for (int seriesID = 0; seriesID < seriesCount; seriesID++) {
                int labelCount = (this.labelBounds[seriesID]).length;
                for (int pos = 0; pos < labelCount; pos++) {

                    this.labelBounds[seriesID][pos] = null;
                }
            }
            this.labelBounds = null;

        }

        this.sizeBuffer = null;
    }

    /**
     * Draws a label's legend key. Chart types other than 2 and 4, and type 7 with subtype 2, get a
     * filled shape with its outline; the others get a line segment with a marker. The five ints
     * before isCompatible, as paintLabels passes them, are the last index, label flag, display
     * type, axis flag and trend type; they are handed on to the colour lookups. s and a are the x
     * and y scales.
     */
    protected void drawLabelAt(Graphics g, int x, int y, int sw, int sh, int labelIndex, int shapeIndex, int labelattr, int pcMark, boolean isPrint, int colorMode, int gsd, int gsh, int gsl, int gsi, int csd, boolean isCompatible, float shapex, float shapey, float shapew, float shapeh, float s, float a) {
        int curChartType = this.chartType;
        if (curChartType != 2 && curChartType != 4 && (curChartType != 7 || this.subType == 2)) {
            Graphics2D g2 = (Graphics2D) g;
            boolean isChangeScale;
            float excelScale;
            // Same print conversion as in paintLabels. Every scale applied to g2 here is undone
            // before the method returns.
            if (isPrint && Theme.arrowSign != 1) {
                excelScale = 72.0F / TextControl.dpi[0];
                isChangeScale = true;
            } else {
                excelScale = 1.0F;
                isChangeScale = false;
            }
            float fillScaleX;
            float fillScaleY;
            if (isChangeScale) {
                double groupNumber = 1.0F / excelScale;
                g2.scale(groupNumber, groupNumber);
                fillScaleX = s * excelScale;
                fillScaleY = a * excelScale;
            } else {
                fillScaleX = s;
                fillScaleY = a;
            }

            // The point key fill (68) overrides the series one, except on type 5.
            int shaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 68);
            int type = this.chartType;
            if (type != 5) {
                shapeIndex = (shaped == -1) ? shapeIndex : shaped;
            }

            // Types other than 3 and 6 colour the key by series (pcMark >> 16); types 3 and 6
            // colour it by the low half, the category.
            if (type != 3 && type != 6) {
                // Type 8 draws a bubble in the shared AppUtil.frame, using the default or a styled
                // fill.
                if (type == 8) {
                    com.android.java.awt.geom.RectangularShape rect = AppUtil.frame;
                    rect.setFrame(shapex * fillScaleX, shapey * fillScaleY, fillScaleX * shapew, fillScaleY * shapeh);
                    if (shapeIndex == -1) {
                        AppUtil.fillDefaultBubble(pcMark >> 16, g, rect, colorMode, gsd, gsh, gsl, gsi, csd, isPrint);
                    } else {
                        AppUtil.fillBubble(this.chart.isheet, pcMark >> 16, shapeIndex, g, rect, null, null, -1, isPrint, colorMode, gsd, gsh, gsl, gsi);
                    }
                } else if (shapeIndex != -1) {
                    AppUtil.fillShape(this.chart.isheet, pcMark >> 16, shapeIndex, g, shapex * fillScaleX, shapey * fillScaleY, shapew * fillScaleX, shapeh * fillScaleY, -1, isPrint, colorMode, isCompatible, false, (type == 10 || type == 11),
                            gsd, gsh, gsl, gsi, null);
                } else {
                    int colorFlag = pcMark >> 16;
                    Paint fillPaint;
                    // Default cycle of the colour index modulo 19, as in paintLabels; for example,
                    // index 38 takes slot 0.
                    if (colorMode == SheetUtils.defaultIndex) {
                        int tmi_Color = colorFlag % 19;
                        if (isCompatible) {
                            if (tmi_Color == 0) {
                                fillPaint = Color.WHITE;
                            } else if (tmi_Color == 18) {
                                fillPaint = Color.BLACK;
                            } else {
                                fillPaint = PatternPaintFactory.createPatternPaint(ColorTable.TREND_INDEXES[tmi_Color], Color.black, Color.WHITE);
                            }
                        } else if (tmi_Color == 0) {
                            fillPaint = Color.BLACK;
                        } else if (tmi_Color == 1) {
                            fillPaint = Color.WHITE;
                        } else {
                            fillPaint = PatternPaintFactory.createPatternPaint(ColorTable.SERIES_INDEXES[tmi_Color], Color.black, Color.WHITE);
                        }
                    } else {
                        fillPaint = BorderStyles.getShapePaint(csd, AppUtil.getTrendIndex(colorFlag, gsd, gsh, gsl, gsi), new Rectangle((int) (shapex * fillScaleX), (int) (shapey * fillScaleY), (int) (shapew * fillScaleX), (int) (shapeh * fillScaleY)), isCompatible, (this.chartType == 1));
                    }
                    AppUtil.fillDefaultShape(colorFlag, g, shapex * fillScaleX, shapey * fillScaleY, shapew * fillScaleX, shapeh * fillScaleY, -1, fillPaint, colorMode);
                }
            } else if (shapeIndex == -1) {
                int colorFlag = pcMark & 0xFFFF;
                Paint fillPaint;
                if (colorMode == SheetUtils.defaultIndex) {
                    int tmi_Color = colorFlag % 19;
                    if (isCompatible) {
                        if (tmi_Color == 0) {
                            fillPaint = Color.WHITE;
                        } else if (tmi_Color == 18) {
                            fillPaint = Color.BLACK;
                        } else {
                            fillPaint = PatternPaintFactory.createPatternPaint(ColorTable.TREND_INDEXES[tmi_Color], Color.black, Color.WHITE);
                        }
                    } else if (tmi_Color == 0) {
                        fillPaint = Color.BLACK;
                    } else if (tmi_Color == 1) {
                        fillPaint = Color.WHITE;
                    } else {
                        fillPaint = PatternPaintFactory.createPatternPaint(ColorTable.SERIES_INDEXES[tmi_Color], Color.black, Color.WHITE);
                    }
                } else {
                    fillPaint = BorderStyles.getShapePaint(csd, AppUtil.getTrendIndex(colorFlag, gsd, gsh, gsl, gsi), new Rectangle((int) (shapex * fillScaleX), (int) (shapey * fillScaleY), (int) (shapew * fillScaleX), (int) (shapeh * fillScaleY)), isCompatible, (this.chartType == 1));
                }
                AppUtil.fillDefaultShape(colorFlag, g, shapex * fillScaleX, shapey * fillScaleY, shapew * fillScaleX, shapeh * fillScaleY, -1, fillPaint, colorMode);
            } else {
                AppUtil.fillShape(this.chart.isheet, pcMark & 0xFFFF, shapeIndex, g, shapex * fillScaleX, shapey * fillScaleY, shapew * fillScaleX, shapeh * fillScaleY, -1, isPrint, colorMode, isCompatible, false, (type == 10 || type == 11),
                        gsd, gsh, gsl, gsi, null);
            }
            if (isChangeScale) {
                double nume = excelScale;
                g2.scale(nume, nume);
            }

            // Key border: the point record 74 overrides the series one, except on type 5.
            shaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 74);
            if (this.chartType != 5) {
                labelattr = (shaped == -1) ? labelattr : shaped;
            }
            int borderStyle = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, labelattr, -155);
            // A style below 1 draws a default outline when BorderStyles returns a colour, a style
            // above 1 draws a styled border, and 1 draws none.
            if (borderStyle < 1) {
                Color color = BorderStyles.getShapeBorderColor(csd, AppUtil.getTrendIndex(pcMark >> 16, gsd, gsh, gsl, gsi), isCompatible);
                if (color != null) {
                    if (this.chartType == 8) {
                        com.android.java.awt.geom.RectangularShape rect = AppUtil.frame;
                        rect.setFrame(shapex * s, shapey * a, shapew * s, shapeh * a);
                        AppUtil.drawBubbleOutline(g, rect, this.chart.getWidthScale(), colorMode, csd, color, 1, 0);
                    } else {
                        AppUtil.drawShapeOutline(true, g, shapex * s, shapey * a, shapew * s, shapeh * a, isPrint, this.chart.getWidthScale(), colorMode, color, 1.0F, 0);
                    }
                }
            } else if (borderStyle > 1) {
                boolean isModify = AppUtil.isScaledLine(this.chart.isheet, labelattr, isChangeScale);
                if (isModify) {
                    double groupNumber = 1.0F / excelScale;
                    g2.scale(groupNumber, groupNumber);
                    a *= excelScale;
                    s *= excelScale;
                }
                if (this.chartType == 8) {
                    com.android.java.awt.geom.RectangularShape rect = AppUtil.frame;
                    rect.setFrame(shapex * s, shapey * a, shapew * s, a * shapeh);
                    AppUtil.drawBubbleBorder(this.chart.isheet, labelattr, g, rect, isPrint, colorMode, s);
                } else {
                    AppUtil.drawBorder(true, this.chart.isheet, -8, labelattr, g, shapex * s, shapey * a, shapew * s, shapeh * a, -1.0F, -1, null, -1, isPrint, colorMode, s);
                }
                if (isModify) {
                    double nume = excelScale;
                    g2.scale(nume, nume);
                }
            }
        } else {
            // Line types: point overrides for the marker record (30) and the line record (74).
            int shaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 30);
            if (shaped != -1) {
                labelIndex = shaped;
            }

            shaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, pcMark, 74);
            if (shaped != -1) {
                labelattr = shaped;
            }

            int labelcolor = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, labelattr, -153);
            // A missing -153 value defaults to 2 for the marker.
            if (labelcolor == -1) {
                labelcolor = 2;
            }
            boolean linePoint;
            // Type 7 always draws its line. Other types test bit 0 of the group record (58 or 59)
            // that the series' -180 flag picks.
            if (this.chartType != 7) {
                int axisId = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, pcMark >> 16, -180) == 1 ? 58 : 59;
                linePoint = ChartAttrUtil.isBitSet(ChartAttrUtil.readIntAttrWithRow(this.chart.isheet, this.chart.chartIndex, 196608, axisId, -124), 0);
            } else {
                linePoint = true;
            }

            int labelFillColor = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435487, labelattr, -155);
            int shape = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435490, labelIndex, -163);
            int lineColorMode;
            if (colorMode == SheetUtils.defaultIndex) {
                // In default colour mode without a line style, type 4 subtype 0 counts as style 1,
                // and some subtypes of types 2 and 4 force shape 1. lineColorMode is 2 unless shape
                // is 1 or lineKind is 2, in which case colorMode is kept.
                int lineKind = (labelFillColor < 1 && this.chartType == 4 && this.subType == 0) ? 1 : labelFillColor;
                if (labelFillColor < 1) {
                    if (this.chartType == 4 && (this.subType == 2 || this.subType == 4)) {
                        shape = 1;
                    } else if (this.chartType == 2 && (this.subType == 0 || this.subType == 1 || this.subType == 2)) {
                        shape = 1;
                    }
                }
                if (shape != 1 && lineKind != 2) {
                    lineColorMode = 2;
                } else {
                    lineColorMode = colorMode;
                }
            } else {
                lineColorMode = colorMode;
            }
            Graphics2D g2 = (Graphics2D) g;

            boolean isChangeScale;
            float excelScale;
            if (isPrint && Theme.arrowSign != 1) {
                excelScale = 72.0F / TextControl.dpi[0];
                isChangeScale = true;
            } else {
                isChangeScale = false;
                excelScale = 1.0F;
            }

            boolean isModify = AppUtil.isScaledLine(this.chart.isheet, labelattr, isChangeScale);
            if (isModify) {
                double groupNumber = 1.0F / excelScale;
                g2.scale(groupNumber, groupNumber);
                a *= excelScale;
                s *= excelScale;
            }
            // A default line is drawn for a style below 1, except on type 4 subtype 0, and a
            // styled line for a style above 1. Both run horizontally at shapey across shapew.
            if (labelFillColor < 1 && ((this.chartType != 4 || this.subType != 0) && linePoint)) {
                int ry = (int) (shapey * a);
                AppUtil.drawDefaultLine(pcMark >> 16, g, (int) (shapex * s), ry, (int) ((shapex + shapew) * s), ry, lineColorMode, gsd, gsh, gsl, gsi, csd, this.chart.getWidthScale(), this.chart.getChartType());
            } else if (labelFillColor > 1 && linePoint) {
                int ry = (int) (a * shapey);
                AppUtil.drawSeriesLine(true, this.chart.isheet, pcMark >> 16, labelattr, g, (int) (shapex * s), ry, (int) ((shapex + shapew) * s), ry, -1.0F, -1, null, -1, isPrint, lineColorMode, gsd, gsh, gsl, gsi, s);
            }

            if (isModify) {
                double nume = excelScale;
                g2.scale(nume, nume);
            }

            // Marker: a default one below 1 unless hidden for the listed type and subtype pairs, a
            // styled one above 1, none at 1. It is centred at x + sw / 2.
            if (shape < 1) {
                boolean markerHidden = (this.chartType == 2 && (this.subType == 0 || this.subType == 1 || this.subType == 2))
                        || (this.chartType == 4 && (this.subType == 2 || this.subType == 4))
                        || (this.chartType == 7 && (this.subType == 0 || this.subType == 2));
                if (!markerHidden) {
                    AppUtil.drawDefaultMarker(pcMark >> 16, g, x + sw / 2, y, labelcolor, this.chart.getWidthScale(), colorMode, gsd, gsh, gsl, gsi, csd, true);
                }
            } else if (shape > 1) {
                AppUtil.drawStyledMarker(this.chart.isheet, pcMark >> 16, labelIndex, g, x + sw / 2, y, false, labelcolor, this.chart.getWidthScale(), colorMode, gsd, gsh, gsl, gsi, csd);
            }
        }
    }

    /**
     * True when the high half minus 1 names a series of this group; for example, 0x00020001 tests
     * series 1. It needs initSeries to have run, and a disabled group always returns false.
     */
    public boolean containsDataIndex(int value) {
        if (this.disabled) {
            return false;
        }
        int series = (value >> 16) - 1;
        if (series < 0) {
            return false;
        }

        int scount = this.seriesIndexes.length;
        for (int i = 0; i < scount; i++) {
            if (series == this.seriesIndexes[i]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hook for series-label highlights; it does nothing in this class.
     */
    protected void drawHighlight(Graphics g, int pcMark, int cate, int category, int x, int y, int w, int h, com.android.java.awt.geom.Arc2D shape, float s, float a) {
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    /**
     * Point alignment record, then the series one; -1 for negative inputs or when neither exists.
     * A value other than -1 sends the text through the text object path if the label is also
     * rotated, fixed or not at placement 1.
     */
    protected int getTextAlignIndex(int series, int datatIndex) {
        if (series < 0 || datatIndex < 0) {
            return -1;
        }
        int align = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, datatIndex, 26);
        if (align == -1) {
            align = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, series, 26);
        }
        return align;
    }

    public boolean isInteractive() {
        return false;
    }

    /**
     * Point value -173, falling back to series value -174 at dataIndex >> 16. getLabelFontIndex
     * treats 0 as ignoring the chart scale.
     */
    public int getLabelAttrIndex(int dataIndex) {
        int shaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, -173);
        if (shaped == -1) {
            shaped = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex >> 16, -174);
        }
        return shaped;
    }

    /**
     * Point override -177: -1 keeps seriesVisible, 1 shows the label, and any other value hides
     * it.
     */
    protected boolean shouldShowLabel(int dataIndex, boolean seriesVisible) {
        int checked = ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, -177);
        if (checked == -1) {
            return seriesVisible;
        }
        return (checked == 1);
    }

    /**
     * axisKind 58 picks the first axis in each direction, 59 the second.
     */
    VAxis getAxis(boolean isValue) {
        return isValue ? ((this.axisKind == 58) ? this.chart.getChartArea().getYAxes(0) : this.chart.getChartArea().getYAxes(1)) : ((this.axisKind == 58) ? this.chart.getChartArea().getXAxes(0) : this.chart.getChartArea().getXAxes(1));
    }

    public boolean isHorizontal() {
        return (this.axisKind == 58);
    }

    public int getSubType() {
        return this.subType;
    }

    public abstract boolean containsLabelAt(int id, Point point, float scaleX, float scaleY);

    public int getChartType() {
        return this.chartType;
    }

    /**
     * True for exactly one series when ChartDataUtils.isReversedAxis is true. It selects the
     * per-point trend colouring in getLabelFontIndex.
     */
    protected boolean isSingleSeriesChart() {
        return (this.seriesIndexes != null && this.seriesIndexes.length == 1 && ChartDataUtils.isReversedAxis(this.chart.isheet, this.chart.chartIndex, isHorizontal(), this.chartType));
    }

    /**
     * A point flag -256 of 1 forces 0 even when an angle is stored. Otherwise the point angle is
     * used, falling back to the series angle when absent.
     */
    public int getRotationAngle(int dataIndex) {
        int angle = ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 26, -255, false);
        boolean verticalFlag = (ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 26, -256, false) == 1);
        if (verticalFlag) {
            return 0;
        }
        if (angle == Integer.MAX_VALUE) {
            angle = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex >> 16, 26, -255);
        }
        return angle;
    }

    /**
     * Reads chart option 16422 for horizontal groups and 16423 otherwise; any non-zero value
     * enables series labels.
     */
    protected boolean isSeriesLabelEnabled() {
        return (ChartAttrUtil.readIntSimple(this.chart.isheet, this.chart.chartIndex, 196608, isHorizontal() ? 16422 : 16423) != 0);
    }

    public int getHighlightIndex() {
        return this.highlightIndex;
    }

    /** Whether one of this renderer's data labels is being edited (the highlighted label). */
    public boolean isEditing() {
        return this.highlightIndex != -1;
    }

    /**
     * Point placement, falling back to the series one. paintLabels and createParaAttrs treat 1 as
     * the plain case.
     */
    protected int getLabelPlacement(int dataIndex) {
        int placement = ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 26, -259, false);
        if (placement == Integer.MAX_VALUE) {
            placement = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex >> 16, 26, -259);
        }
        return placement;
    }

    /**
     * Inclusive bounds test. Double.MAX_VALUE is mapped to missingValue, and a missing coordinate
     * returns false. Example: x 5 with limits 0..5 is inside, but 5.1 is not.
     */
    boolean isWithinLimits(double x, double y, Range x_r, Range y_r) {
        double xmin = x_r.min;
        double xmax = x_r.max;
        double ymin = y_r.min;
        double ymax = y_r.max;
        if (x == Double.MAX_VALUE) {
            x = this.missingValue;
        }
        if (y == Double.MAX_VALUE) {
            y = this.missingValue;
        }
        if (x == this.missingValue || y == this.missingValue) {
            return false;
        }
        return !(x < xmin || x > xmax || y > ymax || y < ymin);
    }

    /**
     * category is used as a point key and value as a series key; the point record is read first.
     */
    protected int getDataCellIndex(int value, int category) {
        int object = ChartAttrUtil.readIntOthers(this.chart.isheet, this.chart.chartIndex, 327680, category, 16577);
        if (object == -1) {
            object = ChartAttrUtil.readIntOthers(this.chart.isheet, this.chart.chartIndex, 655360, value, 16577);
        }
        return object;
    }

    /**
     * A point angle without a point orientation means not fixed, and the series is not asked.
     * Otherwise the orientation comes from the point or the series and must equal 1.
     */
    protected boolean isFixedOrientation(int dataIndex) {
        int labelOrientation = ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 26, -256, false);
        int angle = ChartAttrUtil.readIntAttrLoose(this.chart.isheet, this.chart.chartIndex, 327680, dataIndex, 26, -255, false);
        if (labelOrientation == Integer.MAX_VALUE && angle != Integer.MAX_VALUE) {
            return false;
        }
        if (labelOrientation == Integer.MAX_VALUE) {
            labelOrientation = ChartAttrUtil.readIntAttrFull(this.chart.isheet, this.chart.chartIndex, 655360, dataIndex >> 16, 26, -256);
        }
        return (labelOrientation == 1);
    }

    /**
     * Applies the ratio offset, then clamps. Example: a model width of 500 and a ratio of 0.1 move
     * x by 50. Only getRatioX is tested for -1; getRatioY is then applied as read.
     */
    protected Rectangle createBoundedRect(int pcMark, int x, int y, int width, int height) {
        if (getRatioX(pcMark) != -1.0F) {
            x = (int) (x + this.chart.getModelWidth() * getRatioX(pcMark));
            y = (int) (y + this.chart.getModelHeight() * getRatioY(pcMark));
        }
        Rectangle rect = new Rectangle(x, y, width, height);
        clampRectToChart(rect);
        return rect;
    }

    /**
     * Clamps in model units with a 3-unit margin, left and top first, then right and bottom. A
     * rectangle wider than the chart therefore ends aligned to the right edge. Example: model
     * width 400, chart area x 20, width 80 and x 310 give 413 > 400, so x becomes 297.
     */
    public void clampRectToChart(Rectangle rect) {
        ChartInteriorRegion chartArea = this.chart.getChartArea();
        if (rect.x + chartArea.getX() < 0) {
            rect.x = 3 - chartArea.getX();
        }
        if (rect.y + chartArea.getY() < 0) {
            rect.y = 3 - chartArea.getY();
        }
        if (rect.x + chartArea.getX() + rect.width + 3 > this.chart.getModelWidth()) {
            rect.x = this.chart.getModelWidth() - rect.width - chartArea.getX() - 3;
        }
        if (rect.y + chartArea.getY() + rect.height > this.chart.getModelHeight()) {
            rect.y = this.chart.getModelHeight() - rect.height - chartArea.getY() - 3;
        }
    }

    /**
     * Hooks for types 3 and 6. They return null here, which paintLabels treats as no text.
     */
    protected String getCategoryText(int value, int category, boolean formatBoolean) {
        return null;
    }

    public abstract int hitTestIndex(int action, Point point, float scaleX, float scaleY);

    protected String getValueText(int value, int category, boolean checkShow, boolean isPercent) {
        return null;
    }

    /**
     * Must follow setChart and setSeriesGroup. A missing or empty group disables the renderer.
     * Otherwise the first series' -180 flag chooses the axis kind, overridden to 58 when chart
     * flag bits 4 and 5 are set and bits 6 and 7 are clear.
     */
    public void initSeries() {
        this.seriesIndexes = ChartDataUtils.getSeriesIndicesOfGroup(this.chart.isheet, this.chart.chartIndex, this.seriesGroup);
        if (this.seriesIndexes == null || this.seriesIndexes.length == 0) {
            this.disabled = true;
            return;
        }
        this.disabled = false;
        boolean xReversed = (ChartAttrUtil.readIntAttrStored(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[0], -180) == 1);
        this.axisKind = xReversed ? 58 : 59;

        boolean plotSelected = false;
        boolean categorySelected = false;
        boolean valueSelected = false;
        boolean subAsse = false;
        int flagA = ChartAttrUtil.readIntAttrStoredFlag(this.chart.isheet, this.chart.chartIndex, 196608, -197);
        plotSelected = ChartAttrUtil.isBitSet(flagA, 4);
        categorySelected = ChartAttrUtil.isBitSet(flagA, 5);
        valueSelected = ChartAttrUtil.isBitSet(flagA, 6);
        subAsse = ChartAttrUtil.isBitSet(flagA, 7);
        if (this.axisKind == 59 && plotSelected && categorySelected && !valueSelected && !subAsse) {
            this.axisKind = 58;
        }
        this.seriesCount = this.seriesIndexes.length;
    }

    /**
     * Builds label text from the parts csl enables: bit 0 catName, bit 1 formatString, bit 2 the
     * value (catvalue when isCellText), bit 3 a percentage on types 3 and 6, bit 4 formatString2
     * on type 8 when value2 is above 0. Parts are joined by the separator plus a space, so csl 5
     * with name Sales and value 12 gives "Sales, 12". The returned buffer is shared and is
     * overwritten by the next call.
     */
    protected StringBuffer buildLabelText(int pcMark, int labelIndex, String catName, String catvalue, String formatString, String labelsDesign, double value, double value2, String formatString2, boolean isPie, int nf, String format, int csl, boolean isCellText, boolean dfdcsd, boolean isOneWord) {
        if (labelIndex == -1) {
            return null;
        }
        this.hasSeparatorFlag = false;
        // No part enabled, or only bit 5, gives no text.
        if ((csl & 0x3F) == 0 || csl == 32) {
            return null;
        }
        if ((csl >> 5 & 0x1) == 1) {
            this.hasSeparatorFlag = true;
        }
        StringBuffer textBuffer = AppUtil.separatorBuffer;
        textBuffer.setLength(0);

        // A rich text editor or plain text object on the point supplies the whole text, and the
        // flags are ignored.
        AbstractDoorsObject curObject = ChartDataUtils.getChartObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pcMark);
        if (curObject != null && curObject.getDoorsObjectType() == 3670016) {
            return textBuffer.append(((TextObjectEditor) curObject).getTextString());
        }
        if (curObject != null && curObject.getDoorsObjectType() == 4325376) {
            return textBuffer.append(((Text) curObject).getChars());
        }

        int lablePart = ChartAttrUtil.readIntAttrChecked(this.chart.isheet, 268435491, labelIndex, -135);

        // A part value of 0 returns the record's fixed text.
        if (lablePart == 0) {
            return textBuffer.append(ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, labelIndex, 126));
        }

        String labelSeparator = ChartAttrUtil.readSharedStringAttr(this.chart.isheet, 268435491, labelIndex, 125);

        // moreLine: circular charts that show only parts 1 and 3 separate them with a newline when
        // no separator is set.
        boolean moreLine = (this.chart.isCircularChartType() && (csl & 0x1) == 0 && (csl >> 1 & 0x1) == 1 && (csl >> 2 & 0x1) == 0 && (csl >> 3 & 0x1) == 1);

        if (labelSeparator == null) {
            if (labelsDesign != null) {
                textBuffer.append(labelsDesign);
            } else if (moreLine) {
                textBuffer.append('\n');
            } else {
                textBuffer.append(",");
            }
        } else {
            textBuffer.append(labelSeparator);
        }

        // A space follows every separator except a lone newline.
        if (textBuffer.length() != 1 || textBuffer.charAt(0) != '\n') {
            textBuffer.append(' ');
        }
        StringBuffer wordBuffer = AppUtil.textBuffer;
        wordBuffer.setLength(0);
        if ((csl & 0x1) == 1) {
            wordBuffer.append(catName);
        }
        if ((csl >> 1 & 0x1) == 1) {
            if (wordBuffer.length() > 0) {

                wordBuffer.append(textBuffer);

            }
            // isPie replaces the category part with a fixed literal.
            if (isPie) {
                wordBuffer.append("其他");
            } else if (formatString != null) {
                wordBuffer.append(formatString);
            } else {
                wordBuffer.append("");
            }
        }

        if ((csl >> 2 & 0x1) == 1) {
            if (wordBuffer.length() > 0) {
                wordBuffer.append(textBuffer);

            }
            wordBuffer.append(isCellText ? catvalue : formatValue(value, nf, format));
        }
        if ((getChartType() == 3 || getChartType() == 6) && (csl >> 3 & 0x1) == 1) {
            if (wordBuffer.length() > 0) {

                wordBuffer.append(textBuffer);

            }
            // Percentage part: with number index 6 or 0, "0%" formats value2 as a percentage,
            // "General" formats it with nf, and any other pattern uses index 6. Other indexes
            // format value instead.
            wordBuffer.append((nf == 6 || nf == 0) ? ("0%".equals(format) ? formatValue(value2, 6, "0%") : ("General".equals(format) ? formatValue(value2, nf, format) : formatValue(value2, 6, format))) : formatValue(value, nf, format));
        }
        if (getChartType() == 8 && value2 > 0.0D && (csl >> 4 & 0x1) == 1) {
            if (wordBuffer.length() > 0) {

                wordBuffer.append(textBuffer);

            }
            wordBuffer.append(formatString2);
        }
        // isOneWord ends the text with a newline.
        if (isOneWord && (wordBuffer.length() > 0)) {
            wordBuffer.append('\n');
        }
        return wordBuffer;
    }

    /**
     * Must be called before initSeries and before any attribute read.
     */
    public void setChart(VChart ochart, int tchartType, int tsubType) {
        this.chart = ochart;
        this.chartType = tchartType;
        this.subType = tsubType;
    }

    /**
     * buildLabelText without bubble text and without the trailing newline.
     */
    protected StringBuffer buildLabelTextDefault(int pcMark, int labelIndex, String labelName, String csv, String catl, String labelsDesign, double value, double value2, boolean isPie, int nf, String format, int bth, boolean isCellText, boolean dfdcsd) {
        return buildLabelText(pcMark, labelIndex, labelName, csv, catl, labelsDesign, value, value2, null, isPie, nf, format, bth, isCellText, dfdcsd, false);
    }

    /**
     * Bit 6 stops the merge. If r2 has it, r2 is returned alone; otherwise r2 is ORed with r1,
     * plus dfd unless r1 has bit 6. Example: dfd 1, r1 4 and r2 2 give 7; r1 0x44 gives 0x46; r2
     * 0x42 gives 0x42.
     */
    protected int mergeFlags(int dfd, int r1, int r2) {
        return ((r2 >> 6 & 0x1) == 0) ? (r2 | ((r1 >> 6 & 0x1) == 0 ? (r1 | dfd) : r1)) : r2;
    }

    public abstract int[] computeLabelSizes(int series, int index);

    public void onScaleChanged(boolean scaleEnabled) {
    }

    /**
     * Translates a series id to its position; computeLabelSizes receives -1 for a series of
     * another group.
     */
    public int[] getLabelSizes(int value, int category) {
        int realIndex = indexOfSeries(value);
        return computeLabelSizes(realIndex, category);
    }

    /**
     * Applies the ratio offset as createBoundedRect does and marks the point in row 0 of
     * labelHighlight. It then writes rect in place and clamps it.
     */
    protected void setLabelBounds(int labelIndex, int x, int y, int width, int height, Rectangle rect, boolean isPositioned) {
        if (getRatioX(labelIndex) != -1.0F) {
            x = (int) (x + this.chart.getModelWidth() * getRatioX(labelIndex));
            y = (int) (y + this.chart.getModelHeight() * getRatioY(labelIndex));
            if (this.labelHighlight != null) {
                this.labelHighlight[0][labelIndex & 0xFFFF] = true;
            }
        }

        rect.setBounds(x, y, width, height);
        clampRectToChart(rect);
    }

    /**
     * category here is a position in seriesIndexes and selects its layoutSizes row. is serves both
     * as the category passed on and as the slot in that row.
     */
    protected int[] measureLabel(StringBuffer viewText, boolean isExceed, int pcMark, int defaultFontIndex, EIOCmpstFontMetrics defaultFontMetrics, CharAttrs attrs, int i_index, int category, int is) {
        return measureLabelAt(viewText, isExceed, pcMark, defaultFontIndex, defaultFontMetrics, attrs, i_index, this.seriesIndexes[category], is, this.layoutSizes[category], is);
    }

    /**
     * Measures a label and returns {width, height} padded for drawing in the shared sizeBuffer, or
     * null for empty text or a non-positive size. The text is measured by the point's rich editor,
     * by the shared text object for custom-aligned rotated labels, or by font metrics; these are
     * the same three paths paintLabels draws with. Only the last path stores segment sizes in
     * r_size.
     */
    protected int[] measureLabelAt(StringBuffer viewText, boolean isExceed, int pcMark, int defaultFontIndex, EIOCmpstFontMetrics defaultFontMetrics, CharAttrs attrs, int i_index, int value, int category, float[][] r_size, int layoutIndex) {
        if (viewText == null || viewText.length() < 1) {
            return null;
        }

        // Layout box: a fifth of the model width by half the model height.
        int width = this.chart.getModelWidth() / 5;
        int height_1 = this.chart.getModelHeight() / 2;
        AbstractDoorsObject curObject = ChartDataUtils.getChartObjectAt(this.chart.isheet, this.chart.chartIndex, 327680, pcMark);
        double rotate = Math.toRadians(getRotationAngle(pcMark));
        float textWidth;
        float textHeight;
        if (curObject != null && curObject.getDoorsObjectType() == 3670016) {
            TextObjectEditor wordObject = (TextObjectEditor) curObject;

            if (wordObject.getRootView() != null) {
                ContentMeasure rootView;
                if ((getRotationAngle(pcMark) != 90) && (getRotationAngle(pcMark) != -90)) {
                    rootView = (ContentMeasure) wordObject.getRootView();
                } else {
                    rootView = (ContentMeasure) wordObject.getRootView();
                    // At ±90 the layout is not rotated; the direction set below turns the text.
                    rotate = 0.0D;
                }
                rootView.setAngle(rotate);
            }
            if (isFixedOrientation(pcMark)) {
                wordObject.setSectionAttrs(createSectionAttrs(wordObject.getEWord(), 5));
            } else if (getRotationAngle(pcMark) == 90) {
                wordObject.setDirection(2);
            } else if (getRotationAngle(pcMark) == -90) {
                wordObject.setDirection(3);
            } else {
                wordObject.setDirection(0);
            }

            float[] reArray = wordObject.doLayout(width, height_1);
            // Dialog and linked charts scale the result the same way paintLabels scales the
            // editor.
            if (this.chart.isDialogChart()) {
                reArray[0] = reArray[0] * 0.78125F;
                reArray[1] = reArray[1] * 0.78125F;
            }

            if (this.chart.isLinkChart()) {
                float myScale = this.chart.getScale();
                myScale = this.chart.isFirstCreate() ? 1.0F : myScale;
                reArray[0] = reArray[0] * myScale;
                reArray[1] = reArray[1] * myScale;
            }

            textWidth = reArray[0];
            textHeight = reArray[1];
        } else if (getTextAlignIndex(value, pcMark) != -1 && (getRotationAngle(pcMark) != 0 || isFixedOrientation(pcMark) || getLabelPlacement(pcMark) != 1)) {
            this.chart.getText().setText(viewText.toString().toCharArray());
            this.chart.getText().setAttrsID(getPointFontIndex(pcMark, -1, true), this.chart.isheet);
            if ((getRotationAngle(pcMark) != 90) && (getRotationAngle(pcMark) != -90)) {
                this.chart.getTextObject().setTextObj(this.chart.getText(), width, height_1, rotate, false);
            } else {
                this.chart.getTextObject().setTextObj(this.chart.getText(), width, height_1, 0.0D, false);
            }

            if (isFixedOrientation(pcMark)) {
                SimpleTextView textView = this.chart.getTextObject().getEWord();
                this.chart.getTextObject().setSectionAttrs(createSectionAttrs(textView, 5));
            } else if (getRotationAngle(pcMark) == 90) {
                this.chart.getTextObject().setDirection(2);
            } else if (getRotationAngle(pcMark) != -90) {
                this.chart.getTextObject().setDirection(0);
            } else {
                this.chart.getTextObject().setDirection(3);
            }
            float[] reArray = this.chart.getTextObject().doLayout(width, height_1);
            textWidth = reArray[0];
            textHeight = reArray[1];
        } else {
            int tfontIndex = getPointFontIndex(pcMark, defaultFontIndex, true);
            if (tfontIndex == -1) {
                tfontIndex = defaultFontIndex;
            }
            EIOCmpstFontMetrics fontMetrics;
            CharAttrs fontAttrs;
            if (defaultFontMetrics == null) {
                int pointFont = getPointFontIndex(pcMark, -1, true);
                fontMetrics = AppUtil.getFontMetrics(pointFont, this.chart.isheet);
                fontAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(pointFont, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
            } else if (defaultFontIndex != -1 && tfontIndex == defaultFontIndex) {
                fontMetrics = defaultFontMetrics;
                fontAttrs = attrs;
            } else {
                int pointFont = getPointFontIndex(pcMark, -1, true);
                fontMetrics = AppUtil.getFontMetrics(pointFont, this.chart.isheet);
                fontAttrs = ChartUtils.buildTextAttributes(AttributeUtil.getTextAttribute(pointFont, this.chart.isheet.getParent().getSharedAttrLib(), ChartCommage.fontAttr));
            }
            EIOCmpstFont wordFont = (EIOCmpstFont) fontMetrics.getFont();
            float[] reArray = TextLayout.computeSegmentWidths(viewText.toString().toCharArray(), fontAttrs, fontMetrics, width, height_1, false, 0, wordFont.symbol);

            textHeight = -1.0F;
            if (reArray != null) {
                textWidth = reArray[0];
                textHeight = reArray[1];
            } else {
                textWidth = -1.0F;
            }
            // Stored even when null; paintLabels reads it through layoutSizes when wrapping.
            r_size[layoutIndex] = reArray;
        }

        // Adds 6 to the width, then an optional key, then 6 more; the height gets 8. Example: 40
        // by 12 gives {52, 20}. With isExceed and a font of ascent 10 and descent 4, the key adds
        // 7 for {59, 20}; on types 2 and 4, and 7 except subtype 2, it adds 25.
        if (!(textWidth <= 0.0F) && !(textHeight <= 0.0F)) {
            float num = textWidth + 6.0F;
            if (isExceed) {
                int tfontIndex = getPointFontIndex(pcMark, defaultFontIndex, true);
                EIOCmpstFontMetrics fontMetrics;
                if (defaultFontMetrics == null || defaultFontIndex == -1 || ((tfontIndex == -1) ? defaultFontIndex : tfontIndex) != defaultFontIndex) {
                    fontMetrics = AppUtil.getFontMetrics(getPointFontIndex(pcMark, -1, true), this.chart.isheet);
                } else {
                    fontMetrics = defaultFontMetrics;
                }
                int tNum = (fontMetrics.getAscent() + fontMetrics.getDescent()) / 2;
                int state = getChartType();
                int subType = getSubType();
                num += (float) ((state == 2 || state == 4 || (state == 7 && subType != 2)) ? 25 : tNum);
            }
            this.sizeBuffer[0] = (int) num + 6;
            this.sizeBuffer[1] = (int) textHeight + 8;
            return this.sizeBuffer;
        }
        return null;
    }

    /**
     * Lays the group out again after the axes changed; true when an axis limit had to widen. A
     * draw without a layout of its own has nothing to redo.
     */
    public boolean relayout() {
        return false;
    }

    /** Whether the axis parameters must be computed again before the chart area is laid out. */
    public boolean needsAxisRecalc() {
        return false;
    }

    /**
     * Also sets groupIndex. Call this before initSeries, which reads seriesGroup.
     */
    public void setSeriesGroup(int group) {
        this.seriesGroup = group;
        this.groupIndex = 58 + group;
    }

    /**
     * Same rule as formatNumberText, applied to a number: a negative value in those formats gives
     * an empty string, so -2 with index 5 gives "".
     */
    protected String formatValue(double value, int nf, String format) {
        if (value < 0.0D && (nf == 4 || nf == 5 || (nf == 11 && format != null && NumberFormatParser.getFormatType(format) == 4) || NumberFormatParser.getFormatType(format) == 5)) {
            return "";
        }
        return (NumberFormatter.createRenderer(nf, value, format, NumberFormatter.getDefaultFont(), CharAttrs.DEFAULT, 5000, false)).getText();
    }

    /**
     * Returns the position of the first match of value in seriesIndexes, or -1. Setting i to the
     * count ends the loop.
     */
    public int indexOfSeries(int value) {
        if (this.seriesIndexes == null) {
            return -1;
        }
        boolean iContains = false;
        int curIndex = 0;
        int scCount = this.seriesIndexes.length;
        for (int i = 0; i < scCount; i++) {
            if (value == this.seriesIndexes[i]) {
                iContains = true;
                curIndex = i;
                i = scCount;
            }
        }
        return iContains ? curIndex : -1;
    }
}
