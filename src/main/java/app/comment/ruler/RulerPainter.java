package app.comment.ruler;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Graphics;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Polygon;
import app.ui.labels.UnitAndColorLabels;
import doc.props.PointSizes;
import app.comment.ruler.RulerConstants;
import emo.commonkit.Units;
import emo.commonkit.font.FontCache;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.simpletext.model.AttributeUtil;
import app.doc.util.ShortTableSearch;

/**
 * Paints an ERulerView (horizontal or vertical): the background, the scale
 * with its ticks and numbers, the subdivision marks and span length labels.
 */
public class RulerPainter {
    /**
     * Buffer reused for label/number string construction during tick drawing.
     */
    protected static final StringBuffer labelBuffer = new StringBuffer();

    /* Snapshot of the ruler UI state, refreshed by readUiState() */
    float baseOffset;    // origin offset taken from the ruler UI
    float startEdge;     // horizontal: leading margin
    float endEdge;       // horizontal: total length (plus padding)
    float tailGap;       // horizontal: trailing margin
    /* Vertical ruler fields */
    float verticalStart; // vertical: total length
    float verticalEnd;   // vertical: trailing margin
    float verticalPad;   // vertical: leading margin
    /* Snapshot of ERulerInfo values refreshed in readUiState() */
    float scaleStep;     // subdivision step (info.horizontalGrid * Units.scale)
    float leadGap;       // lead gap taken from the segments table
    float extent;        // ERulerInfo.lastEnd
    float totalLength;   // ERulerInfo.lastStart

    /* Ruler being painted */
    ERulerView ruler;

    /**
     * Creates a new RulerPainter for the given ruler instance.
     *
     * @param ruler Target ERuler instance
     */
    public RulerPainter(ERulerView ruler) {
        this.ruler = ruler;
    }

    /**
     * Provides a small font for ruler value labels.<br>
     *
     * @return Appropriately scaled font instance
     */
    public static Font labelFont() {
        // The font size is 10 divided by Units.scale.
        return FontCache.getFontBySize(Theme.defaultFontName, Font.PLAIN, (float) 10 / Units.scale);
    }

    /**
     * Copies the current ruler state from the UI delegate and its info object
     * into the fields of this painter.
     */
    private void readUiState() {
        // Orientation 0 refreshes only the horizontal fields and the ERulerInfo snapshot; the
        // other orientation refreshes only the vertical fields and leaves the rest as they were.
        if (ruler.getOrientation() == 0) {
            AwManager aui = (AwManager) ruler.getUI();
            baseOffset = aui.offset;
            startEdge = aui.start;
            tailGap = aui.tail;
            // Padding is added to the length only when it is positive.
            endEdge = aui.padding > 0 ? aui.length + aui.padding : aui.length;
            ERulerInfo info = aui.info;
            scaleStep = info.horizontalGrid * Units.scale;
            short[] gaps = info.segments;
            // Reads the value of the last (key, high, low) entry of the segments table, e.g. entry 3
            // of a 12-element table; a null or empty table gives 0.
            leadGap = gaps != null && gaps.length > 0
                    ? ShortTableSearch.packPair(gaps[gaps.length - 2], gaps[gaps.length - 1]) * Units.scale : 0;
            extent = info.lastEnd;
            totalLength = info.lastStart;
        } else {
            DoorsItem aui = (DoorsItem) ruler.getUI();
            baseOffset = aui.offset;
            verticalStart = aui.start;
            verticalEnd = aui.end;
            verticalPad = aui.padding;
        }
    }

    /**
     * Returns how many of the given unit make up one inch.
     *
     * @param type Unit type (1 centimeter, 2 millimeter, 3 point, 4 pica, otherwise inch)
     * @return Number of units per inch
     */
    public static float unitToPoints(int type) {
        // Units per inch: 2.54 cm, 25.4 mm, 72 pt and 6 pica. Dividing by PointSizes.baseSize
        // (pixels per inch) turns pixels into the unit.
        switch (type) {
            case 1:
                return 2.54f;
            case 2:
                return 25.4f;
            case 3:
                return 72;
            case 4:
                return 6;
            default:
                return 1;
        }
    }

    /**
     * Rounds a value to a multiple of the effective step; the truncated
     * remainder decides whether to round away from zero.
     *
     * @param ref  Reference unit (falls back to PointSizes.eighthSize if not positive)
     * @param step Multiplier applied to the reference unit
     * @param val  Value to round
     * @return     Rounded value
     */
    public static float roundToStep(float ref, float step, float val) {
        int dir = val > 0 ? 1 : -1;           // preserve sign
        float unit = ref > 0 ? ref : PointSizes.eighthSize;
        float gap = step * unit;   // effective step size
        // The negated test also catches NaN, so a zero, negative or NaN step falls back to 1
        // instead of dividing by it.
        if (!(gap > 0)) gap = 1f;
        float baseStep = (int) (val / gap);      // whole steps
        // The remainder is truncated to an int before the half-step test, so only its whole part
        // decides the rounding.
        float remain = (int) (val % gap);      // truncated remainder
        // Negative values use the same rule on their magnitude because remain keeps the sign of
        // val and is flipped by dir. Example with gap 18: 25 gives remain 7 < 9, so 18; 30 gives
        // remain 12, so 36; -30 gives remain -12, so -18 - 18 = -36.
        return (remain * dir) < gap / 2f
                ? baseStep * gap
                : baseStep * gap + dir * gap;
    }

    /**
     * Rounds a value to the nearest 0.1, half away from zero.
     *
     * @param val Value to round
     * @return Value rounded to nearest 0.1
     */
    private static synchronized float roundToTenth(float val) {
        // Half away from zero: 1.25 gives 1.3 and -1.25 gives -1.3. Zero comes out as -0.0, which
        // still compares equal to 0 in the callers' zero checks.
        return (val > 0 ? 1 : -1) * ((int) ((Math.abs(val) + 0.05f) * 10)) / 10f;
    }

    /**
     * Rounds a value to the nearest 0.01, half away from zero.
     *
     * @param val Value to round
     * @return Value rounded to nearest 0.01
     */
    private static synchronized float roundToHundredth(float val) {
        return (val > 0 ? 1 : -1) * ((int) ((Math.abs(val) + 0.005f) * 100)) / 100f;
    }

    /**
     * Rounds a value to the nearest integer, half away from zero.
     *
     * @param val Floating-point value
     * @return Rounded int value
     */
    public static int toRoundedInt(float val) {
        // Half away from zero: 2.5 gives 3 and -2.5 gives -3, so tick positions are symmetric on
        // both sides of the origin.
        return (int) ((val > 0 ? 1 : -1) * (Math.abs(val) + 0.5f));
    }

    public static float readFirstLevel(ERulerInfo info, int i) {
        return info.cumulativeOffset(i);
    }

    public static float readSecondLevel(ERulerInfo info, int i) {
        return info.getHeightAt(i);
    }

    public static float readThirdLevel(ERulerInfo info, int i) {
        return info.getTickAt(i);
    }

    /**
     * Undoes the translation (and rotation) applied by {@link #computeEdges}.
     *
     * @param g Graphics context to translate back
     */
    protected void alignBaseline(Graphics g) {
        if (ruler.getOrientation() == 0) {
            // Must produce the exact negation of the startPos chosen in computeEdges(); change
            // both methods together, or the graphics origin drifts after every scale paint.
            float edge = startEdge + baseOffset;
            int startPos = -(int) edge;
            ERulerInfo info = ruler.info;
            int mode = info.mode;
            if ((mode & 0x20) != 0) {
                startPos = -(int) (edge + info.offsets[0]);
            } else if (info.keepTogether && (mode & 0x40) == 0) {
                startPos = -(int) (endEdge + baseOffset - tailGap);
            }
            g.translate(startPos, -(ERulerView.getEndMargin(ruler, 0) + RulerConstants.height / 2));
        } else {
            ((Graphics2D) g).rotate(0);
            // Exact negation of the vertical translation in computeEdges().
            g.translate(-(int) (verticalStart - verticalEnd), -RulerConstants.height);
        }
    }

    /**
     * Translates the graphics context to the zero point of the scale and
     * returns how far the scale extends on each side of it.
     *
     * @param g Graphics context to translate
     * @return {@code float[2]} → [0] extent after the zero point, [1] extent before it
     */
    protected float[] computeEdges(Graphics g) {
        float[] range;
        if (ruler.getOrientation() == 0) {
            range = new float[2];
            // range[0] is how far the scale runs after the zero point and range[1] how far before
            // it; the scale loops draw forward up to range[0] and backward down to -range[1].
            range[0] = endEdge - startEdge;
            range[1] = startEdge;
            float edge = startEdge + baseOffset;
            int startPos = (int) edge;
            ERulerInfo info = ruler.info;
            int mode = info.mode;
            if ((mode & 0x20) != 0) {
                // When bit 0x20 of info.mode is set, the zero point moves right by
                // info.offsets[0]; alignBaseline() subtracts the same amount.
                startPos = (int) (edge + info.offsets[0]);
            } else if (info.keepTogether && (mode & 0x40) == 0) {
                // Keep-together case (bit 0x40 clear): the zero point sits at the start of the
                // trailing margin, e.g. endEdge 600, baseOffset 10, tailGap 50 gives startPos 560,
                // range[0] 50 and range[1] 550.
                startPos = (int) (endEdge + baseOffset - tailGap);
                range[0] = tailGap;
                range[1] = endEdge - tailGap;
            }
            // Vertical offset is the end margin plus half the ruler height; alignBaseline()
            // subtracts the same amount.
            g.translate(startPos, ERulerView.getEndMargin(ruler, 0) + RulerConstants.height / 2);
        } else {
            range = new float[2];
            range[0] = verticalEnd;
            range[1] = verticalStart - verticalEnd;
            ((Graphics2D) g).rotate(0);
            g.translate((int) (verticalStart - verticalEnd), RulerConstants.height);
        }
        return range;
    }

    /**
     * Draws the ruler scale, choosing the scale drawing method from the
     * ruler's scale type (or the character scale when it is active).
     *
     * @param g Graphics context for the ruler component
     */
    public void paint(Graphics g) {
        // Fields must be refreshed first; every scale method reads them through computeEdges().
        readUiState();
        g.setColor(Theme.shadowColor);
        g.setFont(ruler.getFont());
        int type = ruler.getScaleType();
        // The character scale takes precedence over the scale type whenever the legend is shown
        // and pivotX is positive. Type 3 and unknown types fall through to the sparse scale.
        if (SheetOptions.isShowLegend() && ruler.getERulerInfo().pivotX > 0) {
            drawAdaptiveScale(g);

        } else {
            switch (type) {
                case 0:
                    drawFineScale(g);
                    break;
                case 1:
                    drawDecimalTicks(g);
                    break;
                case 2:
                    drawQuarterScale(g);
                    break;
                case 4:
                    drawWideScale(g);
                    break;
                default:
                    drawSparseScale(g);
                    break;
            }
        }
    }

    /**
     * Draws a single value label string centered between two endpoints.<br>
     * The label is truncated if it is not narrower than the available span.<br>
     * When there is room, an arrow with a line is drawn on each side of it.
     *
     * @param g    Graphics context
     * @param str  Label text to display
     * @param low  Left pixel boundary of the span
     * @param high Right pixel boundary of the span
     * @param unit Unit string (used as truncation anchor if label overflows)
     */
    protected void drawLabel(Graphics g, String str, int low, int high, String unit) {
        Font saved = g.getFont();
        g.setFont(labelFont());
        int strWidth = g.getFontMetrics().stringWidth(str);
        int midLeft = (high - low) / 2;   // half the span width
        // When the label does not fit, it is cut back to the part before the unit suffix, and its
        // width is measured again for centring.
        if (strWidth >= high - low) {
            str = str.substring(0, str.indexOf(unit));
            strWidth = g.getFontMetrics().stringWidth(str);
        }
        int cx = low + midLeft - strWidth / 2;   // centre the label in the span
        // Text baseline is y 16; the arrow heads and lines run at y 11.
        int bl = 16;
        g.drawString(str, cx, bl);
        // The caller's font is put back before the arrows are drawn; the colour stays dark gray.
        g.setFont(saved);
        g.setColor(Color.darkGray);
        int ll = low + 4;   // base of the left arrow head
        // Arrows and lines are drawn only when the centred label starts right of the left arrow
        // head's base.
        if (cx > ll) {
            boolean vertical = !ruler.isHorizontal();
            Polygon arrow = new Polygon();   // left arrow head
            arrow.addPoint(low, 11);
            arrow.addPoint(ll, 15);
            arrow.addPoint(ll, 7);
            g.fillPolygon(arrow);
            g.drawLine(ll, 11, cx - 5, 11);       // line from the arrow to the label
            arrow = new Polygon();   // right arrow head
            int rl = cx + strWidth;
            arrow.addPoint(high, 11);
            // On a vertical ruler the right arrow head is 5 px wide and spans y 6 to 16; otherwise
            // it mirrors the 4 px left head.
            arrow.addPoint(high - (vertical ? 5 : 4), vertical ? bl : 15);
            arrow.addPoint(high - (vertical ? 5 : 4), vertical ? 6 : 7);
            g.fillPolygon(arrow);
            g.drawLine(high - 4, 11, rl + 5, 11); // line from the label to the arrow
        }
    }

    //===========================================================
    //  Unit-names label drawing
    //===========================================================

    /**
     * Draws a value converted from pixels to the unit selected by {@code type}
     * as a label between two pixel positions.
     *
     * @param g    Graphics context
     * @param sy   Value in pixels (converted unless it is 1)
     * @param s    Start pixel of the label span
     * @param ey   End pixel of the label span
     * @param type Unit type (0 inch, 1 centimeter, 2 millimeter, 3 point, 4 pica)
     */
    public void drawUnitLabels(Graphics g, float sy, int s, int ey, int type) {
        // unit suffix and the factor converting pixels to that unit
        String unit = null;
        float rate = 1;
        if (SheetOptions.isShowLegend() && ruler.getERulerInfo().pivotX > 0) {
            unit = UnitAndColorLabels.charUnit;
            rate = 72 / ruler.getERulerInfo().pivotX / PointSizes.baseSize;
        } else switch (type) {
            case 0:
                unit = UnitAndColorLabels.inchUnit;
                rate = 1f / PointSizes.baseSize;
                break;
            case 1:
                unit = UnitAndColorLabels.cmUnit;
                rate = unitToPoints(1) / PointSizes.baseSize;
                break;
            case 2:
                unit = UnitAndColorLabels.mmUnit;
                rate = unitToPoints(2) / PointSizes.baseSize;
                break;
            case 3:
                unit = UnitAndColorLabels.ptUnit;
                rate = unitToPoints(3) / PointSizes.baseSize;
                break;
            case 4:
                unit = "pi";
                rate = unitToPoints(4) / PointSizes.baseSize;
                break;
            default:
                break;
        }
        if (unit != null) {
            // A value of exactly 1 is shown as given, without unit conversion.
            if (sy != 1) sy *= rate;
            // Points and millimetres round to a tenth; the other units round to a hundredth.
            float val = type == 3 || type == 2
                    ? roundToTenth(sy) : roundToHundredth(sy);
            int ival = (int) val;
            // Whole values print without a fraction, e.g. 2.0 becomes "2" followed by the unit.
            drawLabel(g, val == ival ? ival + unit : val + unit, s, ey, unit);
        }
    }

    //===========================================================
    //  Main tick dispatcher
    //===========================================================

    /**
     * Draws the length of the span from {@code s} to {@code e} in the unit
     * selected by {@code type}, delegating to the matching method.
     *
     * @param g    Graphics context
     * @param s    Start pixel x-coordinate
     * @param e    End pixel x-coordinate
     * @param type Unit type (0 inch, 1 centimeter, 2 millimeter, 3 point, 4 pica, 5 characters)
     */
    public void drawTicks(Graphics g, int s, int e, int type) {
        if (SheetOptions.isShowLegend() && ruler.getERulerInfo().pivotX > 0) {
            drawScaledTicks(g, s, e);
        } else {
            if (type == 0)
                drawPixelTicks(g, s, e);
            else if (type == 1)
                drawCentimeterTicks(g, s, e);
            else if (type == 2)
                drawMillimeterTicks(g, s, e);
            else if (type == 3)
                drawPointTicks(g, s, e);
            else if (type == 4)
                drawRadianTicks(g, s, e);
            else if (type == 5)
                drawScaledTicks(g, s, e);
        }
    }

    /**
     * Draws the length of the span from {@code s} to {@code e} in centimeters.
     *
     * @param g Graphics context
     * @param s Start pixel x-coordinate
     * @param e End pixel x-coordinate
     */
    protected void drawCentimeterTicks(Graphics g, int s, int e) {
        labelBuffer.delete(0, labelBuffer.length());
        float point = (e - s) * unitToPoints(1);
        float cm = point / PointSizes.baseSize;
        // While animating, the zoom factor info.scale is divided out so the label shows the
        // unzoomed length. A span of baseSize pixels reads 2.54.
        cm = roundToHundredth(ruler.animating ? cm / ruler.info.scale : cm);
        // A span that rounds to zero draws no label at all.
        if (cm == 0) return;
        // Append integer or decimal label
        if (point % PointSizes.baseSize == 0 && cm == (int) cm)
            labelBuffer.append((int) cm);
        else
            labelBuffer.append(cm);
        labelBuffer.append(UnitAndColorLabels.cmUnit);
        drawLabel(g, labelBuffer.toString(), s, e, UnitAndColorLabels.cmUnit);
    }

    protected void drawScaledTicks(Graphics g, int s, int e) {
        labelBuffer.delete(0, labelBuffer.length());
        // Horizontal rulers use pivotX and others pivotY. Example: pivotX 12 and a span of
        // baseSize pixels give 72 / 12 = 6 characters.
        float ratio = 72 / (ruler.getOrientation() == 0 ? ruler.getERulerInfo().pivotX : ruler.info.pivotY);
        float point = (e - s) * ratio;
        float inch = point / PointSizes.baseSize;
        inch = roundToTenth(ruler.animating ? inch / ruler.getERulerInfo().scale : inch);
        if (inch == 0) return;
        // Append integer or decimal label
        if (point % PointSizes.baseSize == 0 && inch == (int) inch)
            labelBuffer.append((int) inch);
        else
            labelBuffer.append(inch);
        labelBuffer.append(UnitAndColorLabels.charUnit);
        drawLabel(g, labelBuffer.toString(), s, e, UnitAndColorLabels.charUnit);
    }

    protected void drawPixelTicks(Graphics g, int s, int e) {
        int dx = e - s;
        labelBuffer.delete(0, labelBuffer.length());
        float inch = dx / (float) PointSizes.baseSize;  // span in inches
        inch = roundToHundredth(ruler.animating ? inch / ruler.info.scale : inch);
        if (inch == 0) return;
        // Append integer or decimal label
        if (dx % PointSizes.baseSize == 0 && inch == (int) inch)
            labelBuffer.append((int) inch);
        else
            labelBuffer.append(inch);
        labelBuffer.append(UnitAndColorLabels.inchUnit);
        drawLabel(g, labelBuffer.toString(), s, e, UnitAndColorLabels.inchUnit);
    }

    protected void drawMillimeterTicks(Graphics g, int s, int e) {
        labelBuffer.delete(0, labelBuffer.length());
        float point = (e - s) * unitToPoints(2);
        float mm = point / PointSizes.baseSize;
        mm = roundToTenth(ruler.animating ? mm / ruler.info.scale : mm);
        if (mm == 0) return;
        // Append integer or decimal label
        if (point % PointSizes.baseSize == 0 && mm == (int) mm)
            labelBuffer.append((int) mm);
        else
            labelBuffer.append(mm);
        labelBuffer.append(UnitAndColorLabels.mmUnit);
        drawLabel(g, labelBuffer.toString(), s, e, UnitAndColorLabels.mmUnit);
    }

    protected void drawRadianTicks(Graphics g, int s, int e) {
        int dx = e - s;
        labelBuffer.delete(0, labelBuffer.length());
        // A span of baseSize pixels reads 6.
        float pi = dx * unitToPoints(4);
        pi = pi / PointSizes.baseSize;
        pi = roundToHundredth(ruler.animating ? pi / ruler.info.scale : pi);
        if (pi == 0) return;
        // Append integer or decimal label
        if (dx % PointSizes.baseSize == 0 && pi == (int) pi)
            labelBuffer.append((int) pi);
        else
            labelBuffer.append(pi);
        labelBuffer.append("pi");
        drawLabel(g, labelBuffer.toString(), s, e, "pi");
    }

    protected void drawPointTicks(Graphics g, int s, int e) {
        labelBuffer.delete(0, labelBuffer.length());
        // Integer arithmetic: a span of half of baseSize gives 36 points. Only the decimal form is
        // rounded to a tenth; the integer form truncates.
        int point = (e - s) * 72;
        float point2 = (float) point / PointSizes.baseSize;  // span in points
        if (ruler.animating)
            point2 = point2 / ruler.info.scale;
        if (point2 == 0) return;
        // Append integer or decimal label
        if (point % PointSizes.baseSize == 0 && point2 == (int) point2)
            labelBuffer.append((int) point2);
        else
            labelBuffer.append(Float.toString(roundToTenth(point2)));
        labelBuffer.append(UnitAndColorLabels.ptUnit);
        drawLabel(g, labelBuffer.toString(), s, e, UnitAndColorLabels.ptUnit);
    }

    /**
     * Draws the ruler background.<br>
     * Translates to the ruler frame origin, fills both margin areas and the
     * white area between them; margins are pink/orange in snap-to-grid mode.
     *
     * @param g Graphics context
     */
    public void drawBackground(Graphics g) {
        readUiState();
        float sDiff = startEdge;
        float eDiff = tailGap;
        float wid = endEdge;
        if (ruler.getOrientation() == 1) {
            sDiff = verticalPad;
            eDiff = verticalEnd;
            wid = verticalStart;
            ((Graphics2D) g).rotate(0);
            g.translate(0, ERulerView.getEndMargin(ruler, 1));
        } else {
            // The horizontal frame starts 10 px in; the same offset is removed at the end of this
            // method and in drawSubdivisions().
            g.translate(10, ERulerView.getEndMargin(ruler, 0));
        }
        Color save = g.getColor();
        // With bit 0x40 of the mode set, the margins are white like the body.
        if ((ruler.getERulerInfo().mode & 0x40) != 0)
            g.setColor(Color.white);
        else
            g.setColor(Theme.frameColor);
        float end = wid - eDiff;
        if (ruler.snapToGrid) {
            Color saved = g.getColor();
            g.setColor(Color.pink);
            int thick = RulerConstants.height;
            // Margins and body are filled with small offsets, leaving narrow unfilled columns at
            // both margin boundaries.
            g.fillRect(0, 0, (int) sDiff - 1, thick);
            g.setColor(saved);
            saved = g.getColor();
            g.setColor(Color.orange);
            g.fillRect((int) end + 2, 0, (int) eDiff - 2, thick);
            g.setColor(saved);
        } else {
            int thick = RulerConstants.height;
            g.fillRect(0, 0, (int) sDiff - 1, thick);
            g.fillRect((int) end + 2, 0, (int) eDiff - 2, thick);
        }
        g.setColor(Color.white);
        g.fillRect((int) sDiff + 1, 0, (int) (end - sDiff - 2), RulerConstants.height);
        g.setColor(save);
        // These translations reverse the ones above, so the caller's context is unchanged.
        if (ruler.getOrientation() == 1) {
            g.translate(0, -ERulerView.getEndMargin(ruler, 1));
            ((Graphics2D) g).rotate(0);
        } else {
            g.translate(-10, -ERulerView.getEndMargin(ruler, 0));
        }
    }

    /**
     * Draws the small subdivision marks below a horizontal ruler, one every
     * {@code scaleStep * info.scale} pixels.
     *
     * <p>Draws nothing for a vertical ruler or when the step is not positive.</p>
     *
     * @param g Graphics context
     */
    public void drawSubdivisions(Graphics g) {
        // Returns before any translation, so nothing needs to be undone here.
        if (ruler.info.breakBefore) return;
        readUiState();
        g.translate(10, ERulerView.getEndMargin(ruler, 0));
        // The translation is undone before this early return so the caller gets its graphics
        // context back unchanged.
        if (!(scaleStep > 0) || ruler.getOrientation() != 0) {
            g.translate(-10, -ERulerView.getEndMargin(ruler, 0));
            return;
        }
        Color old = g.getColor();
        g.setColor(Theme.frameColor);
        // Scaling the field in place is harmless only because readUiState() reloads scaleStep on
        // every call.
        scaleStep *= ruler.info.scale;   // adjust for current scale factor
        float width = scaleStep;
        float lead = leadGap;
        lead = lead > 0 ? lead : 0;
        leadGap = lead;
        // The loop draws crCount + 1 marks; e.g. endEdge 600, startEdge 50, tailGap 50, lead 0 and
        // width 20 give 25, so 26 marks.
        int crCount = (int) ((endEdge - startEdge - tailGap - lead) / width);
        // The -10 cancels the 10 px translation applied above, so positions are relative to the
        // ruler frame.
        float crx = startEdge + baseOffset - 10;
        // Without a lead gap, the first mark is placed ceil(min(extent, totalLength) / scaleStep)
        // steps in; e.g. a minimum of 30 with step 20 gives 2 steps, so 40.
        float gap = (int) (Math.min(extent, totalLength) / scaleStep);
        float gap2 = Math.min(extent, totalLength) % scaleStep;
        gap += gap2 > 0 ? 1 : 0;
        gap2 = (int) (lead / scaleStep);
        // With a positive lead gap, the count is ceil(lead / scaleStep) instead, e.g. lead 45 with
        // step 20 gives 3 steps, so 60.
        crx += (lead > 0
                ? lead % scaleStep > 0 ? gap2 + 1 : gap2
                : gap) * scaleStep;   // position of the first mark
        Graphics sub = (Graphics2D) g;
        for (int i = 0; i <= crCount; i++) {
            int x = (int) crx;
            int thick = RulerConstants.height;
            // Marks are drawn just below the ruler body, from height + 1 to height + 3.
            sub.drawLine(x, thick + 1, x, thick + 3);
            crx += scaleStep;
        }
        g.setColor(old);
        g.translate(-10, -ERulerView.getEndMargin(ruler, 0));
    }

    protected void drawDecimalTicks(Graphics g) {
        float[] range = computeEdges(g);
        // Quarter-centimetre step. Every second tick is longer (half centimetre), and every fourth
        // carries the whole-centimetre number.
        float step = PointSizes.baseSize / unitToPoints(1) / 4;
        step = ruler.animating ? step * ruler.info.scale : step;
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        // Tick thinning: when the width of "20" minus 4 is more than one step, only every ratio-th
        // tick is drawn. Example: maxWidth 10 and step 4 give ratio (int) 2.5 * 2 = 4.
        int ratio = maxWidth <= step ? 1 : (int) (maxWidth / step) * 2;
        float x = 0, start = range[0];
        int count = 0, lx;
        if ((ruler.getERulerInfo().mode & 0x40) != 0)
            g.drawString("0", 0, 3);
        do {
            x += step;
            lx = toRoundedInt(x);
            count++;
            if (count % 2 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, 0, lx, -1);
                }
            } else if (count % 4 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, -3, lx, 1);
                }
            } else {
                int label = count / 4;
                if (label % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            }
        } while ((ruler.orientation != 0 || !(lx > start - 10)) && !(lx > start));
        x = 0;
        count = 0;
        start = range[1];
        while (true) {
            x = x - step;
            lx = toRoundedInt(x);
            count++;
            if (count % 2 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, 0, lx, -1);
                }
            } else if (count % 4 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, -3, lx, 1);
                }
            } else {
                int label = count / 4;
                if (label % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            }
            // Backward pass stops past -start, or after 1001 ticks so a tiny step cannot run away.
            if (count > 1001 || lx < -start) {
                break;
            }
        }
        alignBaseline(g); // restore 2d graphics context
    }

    protected void drawAdaptiveScale(Graphics g) {
        float x = ruler.getERulerInfo().pivotX;
        // Bands by pivotX: (0, 11] small, (11, 33) medium, 33 and above large; nothing is drawn
        // for zero or negative values.
        if (x <= 11 && x > 0)
            drawSmallScale(g);
        else if (11 < x && x < 33)
            drawMediumScale(g);
        else if (x >= 33)
            drawLargeScale(g);
    }

    protected void drawSmallScale(Graphics g) {
        float[] range = computeEdges(g);
        float step = Units.scale * (ruler.getOrientation() == 0
                ? ruler.getERulerInfo().pivotX : ruler.info.pivotY);
        step = ruler.animating ? step * ruler.getERulerInfo().scale : step;
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        // Numbers only, with no ticks; ratio is at least 2, so at most every second step is
        // numbered.
        int ratio = maxWidth <= step ? 2 : (int) (maxWidth / step) * 4;
        float x = 0, start = range[0];
        int count = 0, lx;
        do {
            x += step;
            lx = toRoundedInt(x);
            count++;
            if (count % ratio == 0) {
                labelBuffer.delete(0, labelBuffer.length());
                String lenStr = labelBuffer.append(count).toString();
                g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
            }
        } while ((ruler.orientation != 0 || !(lx > start - 10)) && !(lx > start));
        x = 0;
        count = 0;
        start = range[1];
        while (true) {
            x = x - step;
            lx = toRoundedInt(x);
            count++;
            if (count % ratio == 0) {
                labelBuffer.delete(0, labelBuffer.length());
                String lenStr = labelBuffer.append(count).toString();
                g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
            }
            if (count > 1001 || lx < -start) {
                break;
            }
        }
        alignBaseline(g); // restore 2d graphics context
    }

    protected void drawMediumScale(Graphics g) {
        float x = ruler.getERulerInfo().pivotX;
        float[] range = computeEdges(g);
        // Label spacing by band: every 2nd step for (11, 18), every step for [18, 33), and 0
        // outside them.
        int ratio = 11 < x && x < 18 ? 2 : 18 <= x && x < 33 ? 1 : 0;
        float step = Units.scale * (ruler.getOrientation() == 0 ? x : ruler.info.pivotY);
        step = ruler.animating ? step * ruler.getERulerInfo().scale : step;
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        if (maxWidth > step) {
            ratio = (int) (maxWidth / step);
            // When labels collide, the spacing grows by the overlap factor times 4 or 2 for the
            // matching band.
            ratio = 11 < x && x < 18 ? ratio * 4 : 18 <= x && x < 33 ? ratio * 2 : ratio;
        }
        x = 0;
        int count = 0, lx, llx;
        // Half-step marks sit between numbered steps and are drawn only when info.scale is at
        // least 0.7.
        float start = range[0], width = step / 2;
        do {
            x += step;
            lx = toRoundedInt(x);
            llx = toRoundedInt(x - width);
            if (ruler.getERulerInfo().scale >= 0.7)
                g.drawLine(llx, 0, llx, -1);
            count++;
            if (count % ratio == 0) {
                labelBuffer.delete(0, labelBuffer.length());
                String lenStr = labelBuffer.append(count).toString();
                g.drawString(lenStr, lx - (1 + g.getFontMetrics().stringWidth(lenStr)) / 2, 3);
            }
        } while ((ruler.orientation != 0 || !(lx > start - 10)) && !(lx > start));
        x = 0;
        count = 0;
        start = range[1];
        while (true) {
            x = x - step;
            lx = toRoundedInt(x);
            llx = toRoundedInt(x + width);
            if (ruler.getERulerInfo().scale >= 0.7)
                g.drawLine(llx, 0, llx, -1);
            count++;
            if (count % ratio == 0) {
                labelBuffer.delete(0, labelBuffer.length());
                String lenStr = labelBuffer.append(count).toString();
                g.drawString(lenStr, lx - (1 + g.getFontMetrics().stringWidth(lenStr)) / 2, 3);
            }
            if (count > 1001 || lx < -start) {
                break;
            }
        }
        alignBaseline(g); // restore 2d graphics context
    }

    protected void drawLargeScale(Graphics g) {
        float[] range = computeEdges(g);
        // Eighth-pivot step: every fourth tick is longer, and every eighth gets a number. Numbers
        // here ignore ratio; only ticks are thinned.
        float step = Units.scale * (ruler.getOrientation() == 0
                ? ruler.getERulerInfo().pivotX : ruler.info.pivotY) / 8;
        step = ruler.animating ? step * ruler.getERulerInfo().scale : step;
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        int ratio = maxWidth <= step ? 1 : (int) (maxWidth / step) * 4;
        float x = 0, start = range[0];
        int count = 0, lx;
        do {
            x += step;
            lx = toRoundedInt(x);
            count++;
            if (count % 4 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, 0, lx, -1);
                }
            } else if (count % 8 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, -3, lx, 1);
                }
            } else {
                int label = count / 8;
                labelBuffer.delete(0, labelBuffer.length());
                String lenStr = labelBuffer.append(label).toString();
                g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
            }
        } while ((ruler.orientation != 0 || !(lx > start - 10)) && !(lx > start));
        x = 0;
        count = 0;
        start = range[1];
        while (true) {
            x = x - step;
            lx = toRoundedInt(x);
            count++;
            if (count % 4 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, 0, lx, -1);
                }
            } else if (count % 8 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, -3, lx, 1);
                }
            } else {
                int label = count / 8;
                labelBuffer.delete(0, labelBuffer.length());
                String lenStr = labelBuffer.append(label).toString();
                g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
            }
            // Here and in drawQuarterScale the backward pass is capped at 101 ticks.
            if (count > 101 || lx < -start) {
                break;
            }
        }
        alignBaseline(g); // restore 2d graphics context
    }

    /**
     * Draws the inch scale: a tick every {@code PointSizes.eighthSize} pixels,
     * a longer tick every fourth tick and a number every eighth tick.
     *
     * @param g Graphics context
     */
    protected void drawFineScale(Graphics g) {
        float[] range = computeEdges(g);
        float step = PointSizes.eighthSize;
        step = ruler.animating ? step * ruler.info.scale : step;
        // Positions advance by the rounded step, so every tick lies on a multiple of
        // toRoundedInt(step).
        int lx = 0 + toRoundedInt(step);
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        int ratio = maxWidth <= step ? 1 : (int) (maxWidth / step) * 4;
        int count = 1;
        if ((ruler.getERulerInfo().mode & 0x40) != 0)
            g.drawString("0", 0, 3);
        do {
            if (count % 8 == 0) {
                int label = count / 8;
                if (count % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            } else {
                if (count % 4 != 0) {
                    if (count % ratio == 0) {
                        g.drawLine(lx, 0, lx, -1);
                    }
                } else {
                    // Long ticks test count * 2, so with ratio 8 they still appear at counts 4, 12
                    // and 20 while short ticks vanish.
                    if (count * 2 % ratio == 0) {
                        g.drawLine(lx, -3, lx, 1);
                    }
                }
            }
            lx += toRoundedInt(step);
            count++;
        } while (lx < range[0]);
        int xl = 0;
        count = 0;
        do {
            if (count % 8 == 0) {
                int label = count / 8;
                // The backward pass starts at count 0, so label 0 is skipped here to avoid a
                // second "0" at the origin.
                if (count % ratio == 0 && label != 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    g.drawString(lenStr, -xl - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            } else {
                if (count % 4 != 0) {
                    if (count % ratio == 0) {
                        g.drawLine(-xl, 0, -xl, -1);
                    }
                } else {
                    if (count * 2 % ratio == 0) {
                        g.drawLine(-xl, -3, -xl, 1);
                    }
                }
            }
            xl += toRoundedInt(step);
            count++;
        } while (xl < range[1]);
        alignBaseline(g); // restore 2d graphics context
    }

    protected void drawQuarterScale(Graphics g) {
        float[] range = computeEdges(g);
        // A 2.5 mm step (baseSize / 25.4 * 2.5). Every eighth tick is numbered in millimetres,
        // e.g. count 8 gives 20.
        float step = PointSizes.baseSize / unitToPoints(2) * 2.5f;
        step = ruler.animating ? step * ruler.info.scale : step;
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        int ratio = maxWidth <= step ? 1 : (int) (maxWidth / step) * 4;
        float x = 0, start = range[0];
        int count = 0, lx;
        if ((ruler.getERulerInfo().mode & 0x40) != 0)
            g.drawString("0", 0, 3);
        do {
            x = x + step;
            lx = toRoundedInt(x);
            count++;
            if (count % 4 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, 0, lx, -1);
                }
            } else if (count % 8 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, -3, lx, 1);
                }
            } else {
                int label = (int) (count * 2.5);
                // Labels are multiples of 20, so ratio 1, 2 or 4 keeps every number; ratio 8
                // (modulus 40) keeps every other one.
                if (label % (ratio * 5) == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            }
        } while ((ruler.orientation != 0 || !(lx > start - 10)) && !(lx > start));
        x = 0;
        count = 0;
        start = range[1];
        while (true) {
            x = x - step;
            lx = toRoundedInt(x);
            count++;
            if (count % 4 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, 0, lx, -1);
                }
            } else if (count % 8 != 0) {
                if (count % ratio == 0) {
                    g.drawLine(lx, -3, lx, 1);
                }
            } else {
                int label = (int) (count * 2.5);
                if (label % (ratio * 5) == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            }
            if (count > 101 || lx < -start) {
                break;
            }
        }
        alignBaseline(g); // restore 2d graphics context
    }

    /**
     * Draws the pica scale: one tick per pica and a number every sixth tick.
     *
     * <p>When the numbers do not fit, fewer numbers are drawn and the small
     * ticks are left out.</p>
     *
     * @param g Graphics context
     */
    protected void drawWideScale(Graphics g) {
        float[] range = computeEdges(g);
        float step = PointSizes.baseSize / unitToPoints(4);
        step = ruler.animating ? step * ruler.info.scale : step;
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        // One-pica step with a number every sixth tick. Example: maxWidth 10 and step 4 give ratio
        // 2 * 2 * 6 = 24, so count * 2 % 24 numbers only counts 12, 24 and so on.
        int ratio = maxWidth <= step ? 6 : (int) (maxWidth / step) * 2 * 6;
        float x = 0 + step;
        int count = 1, lx;
        if ((ruler.getERulerInfo().mode & 0x40) != 0)
            g.drawString("0", 0, 3);
        do {
            lx = toRoundedInt(x);
            if (count % 6 == 0) {
                if (count * 2 % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(count).toString();
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            } else if (ratio <= 6) {
                g.drawLine(lx, 0, lx, -1);
            }
            x += step;
            count++;
        } while (lx < range[0]);
        float xl = step;
        count = 1;
        int lxl;
        do {
            lxl = toRoundedInt(xl);
            if (count % 6 == 0) {
                if (count * 2 % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(count).toString();
                    g.drawString(lenStr, -(g.getFontMetrics().stringWidth(lenStr) / 2 + lxl), 3);
                }
            } else if (ratio <= 6) {
                g.drawLine(-lxl, 0, -lxl, -1);
            }
            xl += step;
            count++;
        } while (!(ruler.orientation == 0 && lxl > range[1] - 10 || lxl > range[1]));
        alignBaseline(g); // restore 2d graphics context
    }

    /**
     * Draws ticks at two thirds of {@code PointSizes.eighthSize} with a number
     * (six times the tick index) on every sixth tick.
     *
     * <p>When the numbers do not fit, fewer numbers are drawn and the small
     * ticks are left out.</p>
     *
     * @param g Graphics context
     */
    protected void drawSparseScale(Graphics g) {
        // Two thirds of an eighth-size step. Every sixth tick is numbered six times its index: 36,
        // 72, and so on.
        float step = PointSizes.eighthSize * 2 / 3;
        float[] range = computeEdges(g);
        float start = range[0];
        step = ruler.animating ? step * ruler.info.scale : step;
        // Ticks are limited to indices below range[0] / step, so the last partial step before the
        // edge is not drawn.
        int count = (int) (start / step);
        String maxStr = Integer.toString(20);
        int maxWidth = g.getFontMetrics().stringWidth(maxStr) - 4;
        // With ratio 6 every number passes the label % ratio test; a larger ratio (a multiple of
        // 36) keeps only some of them and drops the small ticks.
        int ratio = maxWidth <= step ? 6 : (int) (maxWidth / step) * 6 * 6;
        if ((ruler.getERulerInfo().mode & 0x40) != 0)
            g.drawString("0", 0, 3);
        for (int i = 1; i < count; i++) {
            if (i % 6 == 0) {
                int label = i * 6;
                if (label % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    int lx = (int) (i * step);
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            } else if (ratio <= 6) {
                int lx = (int) (i * step);
                g.drawLine(lx, 0, lx, -1);
            }
        }
        count = (int) (range[1] / step);
        for (int i = 1; i < count; i++) {
            if (i % 6 == 0) {
                int label = i * 6;
                if (label % ratio == 0) {
                    labelBuffer.delete(0, labelBuffer.length());
                    String lenStr = labelBuffer.append(label).toString();
                    int lx = -(int) (i * step);
                    g.drawString(lenStr, lx - g.getFontMetrics().stringWidth(lenStr) / 2, 3);
                }
            } else if (ratio <= 6) {
                g.drawLine(-(int) (i * step), 0, -(int) (i * step), -1);
            }
        }
        alignBaseline(g); // restore 2d graphics context
    }
}
