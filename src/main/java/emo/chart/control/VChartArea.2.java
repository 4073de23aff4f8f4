package emo.chart.control;

import com.android.java.awt.ViewRect;
import emo.commonkit.AttrIndexLookup;

import java.util.ArrayList;
import java.util.List;

import emo.chart.control.PlotArea;
import emo.chart.control.ValueLabel;

/**
 * Lays out the plot rectangle inside the chart area, shrinking it to leave room for axes, their
 * labels and their titles.
 */
public class VChartArea extends ChartInteriorRegion implements Runnable {
    private ViewRect plotRect = new ViewRect();
    private ViewRect chartAreaRect = new ViewRect();
    private PlotArea plotArea = new PlotArea();
    private ArrayList<VAxis> xaxes = new ArrayList<>();
    private ArrayList<VAxis> yaxes = new ArrayList<>();

    /**
     * Shrinks plotRect so each drawn axis that is neither radar nor circle fits its labels, offset
     * and scale title beside the plot. It then trims the plot where end labels overhang it. Axes
     * without value labels are skipped.
     */
    private void adjustAxes(List<VAxis> axes, boolean found) {
        // Space taken by the scale titles of the axes
        VTitle vt1 = this.chart.getYScaleTitle();
        int pu1;
        int pu1Height;
        if (vt1 != null) {
            pu1 = vt1.getWidth();
            if (vt1.hasShadow()) {
                // A shadow adds 5 pixels to the title width.
                pu1 += 5;
            }
            pu1Height = vt1.getHeight();
        } else {
            pu1 = 0;
            pu1Height = 0;
        }
        // A scale title counts only when it is shown, is not defined, and the chart is not a 100
        // percent type. Otherwise both its width and its height are zero, shadow padding included.
        if (vt1 == null || !vt1.isShowScaleTitle() || this.chart.is100PercentType() || vt1.isTitleDefined()) {
            pu1 = 0;
        }
        if (vt1 == null || !vt1.isShowScaleTitle() || this.chart.is100PercentType() || vt1.isTitleDefined()) {
            pu1Height = 0;
        }
        VTitle vt3 = this.chart.getSubYScaleTitle();
        int pu3;
        if (vt3 != null && vt3.isShowScaleTitle() && !this.chart.is100PercentType() && !vt3.isTitleDefined()) {
            pu3 = vt3.getWidth();
        } else {
            pu3 = 0;
        }
        int pu3Height;
        if (vt3 != null && vt3.isShowScaleTitle() && !this.chart.is100PercentType() && !vt3.isTitleDefined()) {
            pu3Height = vt3.getHeight();
        } else {
            pu3Height = 0;
        }
        VTitle vt2 = this.chart.getSubXScaleTitle();
        int pu2Height;
        if (vt2 != null && vt2.isShowScaleTitle() && !this.chart.is100PercentType() && !vt2.isTitleDefined()) {
            pu2Height = vt2.getHeight();
        } else {
            pu2Height = 0;
        }
        VTitle vt0 = this.chart.getXScaleTitle();
        int pu0Height;
        if (vt0 != null && vt0.isShowScaleTitle() && !this.chart.is100PercentType() && !vt0.isTitleDefined()) {
            pu0Height = vt0.getHeight();
        } else {
            pu0Height = 0;
        }
        int count = axes.size();
        int isheet = this.chart.isheet;
        int ichart = this.chart.chartIndex;
        boolean tablesize = ChartCommage.isTableAreaEnable(isheet, ichart);
        for (int i = 0; i < count; i++) {
            VAxis vaxis = axes.get(i);
            if (vaxis.isAnnoDrawn() && !vaxis.isRadar() && !vaxis.isCircle()) {
                boolean vertical = vaxis.isVertical();
                int areaHeight = this.chartAreaRect.height;
                int areaWidth = this.chartAreaRect.width;
                vaxis.getLeft();
                int vatop = vaxis.getTop();
                int degrees = vaxis.getDegree();
                int labels = vaxis.valueLabels.size();
                if (labels != 0) {
                    int tickmark = vaxis.getTickMark();
                    int annomethod = vaxis.getAnnotationMethod();
                    // This is looked up once per axis, and only bit 9 of it is tested below.
                    int controlIndex = AttrIndexLookup.lookup(this.chart.isheet, this.chart.chartIndex, 131072, vaxis.axisNo, 29, -140);
                    // For a horizontal axis 1 or 3 the title's height replaces its width. The
                    // replaced value also stays for any later axis in this loop.
                    if (!vertical && vaxis.axisNo == 3) {
                        pu3 = pu3Height;
                    }
                    if (!vertical && vaxis.axisNo == 1) {
                        pu1 = pu1Height;
                    }
                    int axisno = vaxis.axisNo;
                    int titleSpace;
                    // Axis numbers 0 and 2 use the title height, while 1 and 3 use the values
                    // chosen above. Any other number reserves no title space.
                    if (axisno == 0) {
                        titleSpace = pu0Height;
                    } else if (axisno == 2) {
                        titleSpace = pu2Height;
                    } else if (axisno == 1) {
                        titleSpace = pu1;
                    } else if (axisno == 3) {
                        titleSpace = pu3;
                    } else {
                        titleSpace = 0;
                    }
                    if (vertical) {
                        boolean isleft = vaxis.isNewLeftSide();
                        int axiswidth;
                        if (isleft) {
                            int t;
                            // For tick mark values 3 and 0 the reference edge is the other axis's
                            // origin in pixels rather than the plot's left edge.
                            if (tickmark != 3 && tickmark != 0) {
                                t = this.plotRect.x;
                            } else {
                                VAxis otherAxis = vaxis.otherAxis;
                                t = otherAxis.toPixel(otherAxis.getOrigin());
                            }
                            // With found set, the room is at most plotRect.x.
                            if (found) {
                                if (this.plotRect.x > vaxis.getWidth() + t) {
                                    axiswidth = t + vaxis.getWidth();
                                } else {
                                    axiswidth = this.plotRect.x;
                                }
                            } else {
                                // The absolute value keeps the room non-negative whichever side
                                // the reference edge lies on.
                                axiswidth = Math.abs(tickmark != 3 && tickmark != 0 ? t - this.chartAreaRect.x
                                        : t - this.plotRect.x + this.chartAreaRect.x);
                            }
                        } else {
                            // Room on the right is the chart area's right edge minus the plot's
                            // right edge. Example: area x 0 and width 400, with plot x 50 and
                            // width 300, give 50.
                            axiswidth = (this.chartAreaRect.x + areaWidth) - this.plotRect.x;
                            axiswidth -= this.plotRect.width;
                        }
                        int p;
                        // The shortfall is the axis width plus offset plus title space, minus the
                        // room available. Example: 40 + 2 + 10 = 52 against 30 pixels gives p =
                        // 22.
                        if (vaxis.getWidth() + vaxis.offset + titleSpace > axiswidth) {
                            p = vaxis.getWidth() + vaxis.offset + titleSpace - axiswidth;
                        } else {
                            p = 0;
                        }
                        int maxShift;
                        // A multi-label axis may take up to the chart area width minus 7.
                        // Otherwise the cap equals p and changes nothing.
                        if (vaxis.isMultiLabels()) {
                            maxShift = this.chartAreaRect.width - 7;
                        } else {
                            maxShift = p;
                        }
                        if (p > maxShift) {
                            p = maxShift;
                        }
                        if (p > 0) {
                            // A left axis pushes the plot right and narrows it; a right axis only
                            // narrows it.
                            if (isleft) {
                                this.plotRect.x += p;
                            }
                            this.plotRect.width -= p;
                        }
                        // Multi-label axes skip the overhang checks below. For positive rotation
                        // the first label's height overhangs below the plot. At 90 degrees only
                        // half of it counts, and annotation methods 0 and 2 need no room at all.
                        if (!vaxis.isMultiLabels()) {
                            if (degrees > 0) {
                                int t = vaxis.valueLabels.get(0).getHeight();
                                if (degrees == 90) {
                                    if (annomethod == 0 || annomethod == 2) {
                                        // continue ends work on this axis only; the loop goes on
                                        // with the next axis.
                                        continue;
                                    }
                                    t /= 2;
                                }
                                int bottomSpace = areaHeight - this.plotRect.y - this.plotRect.height;
                                if (t > bottomSpace) {
                                    p = t - bottomSpace;
                                } else {
                                    p = 0;
                                }
                                // When a table area is enabled the plot height is kept. Otherwise
                                // the other axis moves up by the same amount so it stays on the
                                // plot's lower edge.
                                if (p > 0 && !tablesize) {
                                    this.plotRect.height -= p;
                                    vaxis.otherAxis.setLocation(vaxis.otherAxis.getLeft(), vaxis.otherAxis.getTop() - p);
                                }
                                if (degrees == 90 && annomethod == 1) {
                                    t = vaxis.valueLabels.get(labels - 1).getHeight() / 2;
                                    int top = this.plotRect.y;
                                    if (t > top) {
                                        p = t - top;
                                    } else {
                                        p = 0;
                                    }
                                    if (p > 0) {
                                        this.plotRect.height -= p;
                                        this.plotRect.y = top + p;
                                    }
                                }
                            } else if (degrees < 0) {
                                int t = vaxis.valueLabels.get(labels - 1).getHeight();
                                if (degrees == -90) {
                                    if (annomethod == 0 || annomethod == 2) {
                                        continue;
                                    }
                                    t /= 2;
                                }
                                int top = this.plotRect.y;
                                if (t > top) {
                                    p = t - top;
                                } else {
                                    p = 0;
                                }
                                if (p > 0) {
                                    this.plotRect.height -= p;
                                    this.plotRect.y = top + p;
                                }
                                if (degrees == -90 && annomethod == 1) {
                                    t = vaxis.valueLabels.get(labels - 1).getHeight() / 2;
                                    int bottomSpace = areaHeight - this.plotRect.y - this.plotRect.height;
                                    if (t > bottomSpace) {
                                        p = t - bottomSpace;
                                    } else {
                                        p = 0;
                                    }
                                    if (p > 0) {
                                        this.plotRect.height -= p;
                                        vaxis.otherAxis.setLocation(vaxis.otherAxis.getLeft(), vaxis.otherAxis.getTop() - p);
                                    }
                                }
                            } else if (annomethod != 0 && annomethod != 2) {
                                int w = vaxis.valueLabels.get(labels - 1).getHeight() / 2;
                                int top = this.plotRect.y;
                                if (w > top) {
                                    p = w - top;
                                } else {
                                    p = 0;
                                }
                                if (p > 0) {
                                    this.plotRect.height -= p;
                                    this.plotRect.y = top + p;
                                }
                                if (vaxis.otherAxis.isAnnoDrawn()) {
                                    int t = vaxis.valueLabels.get(0).getHeight() / 2;
                                    int bottomSpace = areaHeight - this.plotRect.y - this.plotRect.height;
                                    if (t > bottomSpace) {
                                        p = t - bottomSpace;
                                    } else {
                                        p = 0;
                                    }
                                    if (p > 0) {
                                        this.plotRect.height -= p;
                                        vaxis.otherAxis.setLocation(vaxis.otherAxis.getLeft(), vaxis.otherAxis.getTop() - p);
                                    }
                                }
                            }
                        }
                    } else {
                        boolean isbottom = vaxis.isNewBottomSide();
                        if (isbottom) {
                            int axisheight;
                            if (tickmark != 3 && tickmark != 0) {
                                axisheight = areaHeight - this.plotRect.y - this.plotRect.height;
                            } else {
                                axisheight = areaHeight - vatop;
                            }
                            // The room below is never taken as less than the gap under the plot.
                            int vavBottomDepth = areaHeight - this.plotRect.y - this.plotRect.height;
                            if (axisheight <= vavBottomDepth) {
                                axisheight = vavBottomDepth;
                            }
                            int p;
                            if (vaxis.getHeight() + vaxis.offset + titleSpace > axisheight) {
                                p = vaxis.getHeight() + vaxis.offset + titleSpace - axisheight;
                            } else {
                                p = 0;
                            }
                            int t;
                            // An axis without multiple labels may take at most half the chart area
                            // height. Example: height 300 caps the shift at 150.
                            if (vaxis.isMultiLabels()) {
                                t = this.chartAreaRect.height - 7;
                            } else {
                                t = this.chartAreaRect.height / 2;
                            }
                            if (p > t) {
                                p = t;
                            }
                            if (p > 0) {
                                this.plotRect.height -= p;
                            }
                        } else {
                            int top = this.plotRect.y;
                            int p;
                            if (vaxis.getHeight() + vaxis.offset + titleSpace > top) {
                                p = vaxis.getHeight() + vaxis.offset + titleSpace - top;
                            } else {
                                p = 0;
                            }
                            int t;
                            if (vaxis.isMultiLabels()) {
                                t = this.chartAreaRect.height - 7;
                            } else {
                                t = this.chartAreaRect.height / 2;
                            }
                            if (p > t) {
                                p = t;
                            }
                            // A top axis moves the plot down as well as shrinking it; a bottom
                            // axis only shrinks it.
                            if (p > 0) {
                                this.plotRect.height -= p;
                                this.plotRect.y += p;
                            }
                        }
                        if (!vaxis.isMultiLabels()) {
                            if (degrees > 0 && isbottom || degrees < 0 && !isbottom) {
                                // Rotated labels overhang on the left
                                ValueLabel label = vaxis.valueLabels.get(vaxis.isReversed() ? labels - 1 : 0);
                                int t = label.getWidth();
                                if ((annomethod == 0 || annomethod == 2) && AttrIndexLookup.hasBit(controlIndex, 9)) {
                                    int max = Math.max(this.chart.getMaxPointNum(), vaxis.valueLabels.size());
                                    // The overhang shrinks by half a category step. The divisor is
                                    // at least the label count, which is nonzero here, so it never
                                    // divides by zero. Example: width 300 over 10 points gives
                                    // step 30, so a 50-pixel label overhangs by 35.
                                    int step = this.plotRect.width / max;
                                    // A step below one pixel is treated as 1.
                                    int step1 = step <= 0 ? 1 : step;
                                    t = label.getWidth() - step1 / 2;
                                }
                                int left = this.plotRect.x;
                                if (t <= left) {
                                    // Without a left overhang nothing more is checked for this
                                    // axis.
                                    continue;
                                }
                                int p = t - left;
                                this.plotRect.x = left + p;
                                this.plotRect.width -= p;
                            } else if ((degrees >= 0 || !isbottom) && (degrees <= 0 || isbottom)) {
                                // Unrotated labels overhang by half their width on both ends
                                int first = vaxis.isReversed() ? labels - 1 : 0;
                                int t = vaxis.valueLabels.get(first).getWidth() / 2;
                                // With annotation method 0 and bit 9 set in controlIndex, the end
                                // labels are treated as not overhanging.
                                if (annomethod == 0 && AttrIndexLookup.hasBit(controlIndex, 9)) {
                                    t = 0;
                                }
                                int left = this.plotRect.x;
                                if (t > left) {
                                    int p = t - left;
                                    this.plotRect.x = left + p;
                                    this.plotRect.width -= p;
                                }
                                int last = vaxis.isReversed() ? 0 : labels - 1;
                                t = vaxis.valueLabels.get(last).getWidth() / 2;
                                if (annomethod == 0 && AttrIndexLookup.hasBit(controlIndex, 9)) {
                                    t = 0;
                                }
                                int rightSpace = areaWidth + this.chartAreaRect.x - this.plotRect.x - this.plotRect.width;
                                if (t > rightSpace) {
                                    this.plotRect.width -= t - rightSpace;
                                }
                            } else {
                                // Rotated labels overhang on the right
                                ValueLabel label = vaxis.valueLabels.get(vaxis.isReversed() ? 0 : labels - 1);
                                int t = label.getWidth();
                                if ((annomethod == 0 || annomethod == 2) && AttrIndexLookup.hasBit(controlIndex, 9)) {
                                    int maxPointNum = this.chart.getMaxPointNum();
                                    int step = this.plotRect.width / maxPointNum;
                                    int step1 = step <= 0 ? 1 : step;
                                    t = label.getWidth() - step1 / 2;
                                }
                                int rightSpace = areaWidth + this.chartAreaRect.x - this.plotRect.x - this.plotRect.width;
                                if (t <= rightSpace) {
                                    // Without a right overhang nothing more is checked for this
                                    // axis.
                                    continue;
                                }
                                this.plotRect.width -= t - rightSpace;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Recomputes annotation extents for vertical axes with stacked text in both lists; a null list
     * is skipped.
     */
    private void adjustAxesForStackText() {
        int i;
        VAxis vaxis;
        if (this.xaxes != null) {
            int count = this.xaxes.size();
            for (i = 0; i < count; i++) {
                vaxis = this.xaxes.get(i);
                if (vaxis.isVertical() && vaxis.isStackText()) {
                    vaxis.calcAnnotationExtents();
                }
            }
        }
        if (this.yaxes != null) {
            int count = this.yaxes.size();
            for (i = 0; i < count; i++) {
                vaxis = this.yaxes.get(i);
                if (vaxis.isVertical() && vaxis.isStackText()) {
                    vaxis.calcAnnotationExtents();
                }
            }
        }
    }

    /**
     * Shrinks the plot where axis extents exceed the space beside it, and moves the axes in both
     * lists by the same amount. Only visible axes that are neither radar nor circle count. Each
     * side changes only when plotArea marks it adjustable.
     */
    private void adjustForExtents(List<VAxis> left, List<VAxis> bottom) {
        VAxis axis;
        int i;
        int length = 0;
        if (left != null) {
            length = left.size();
            int minleft = 0;
            int maxright = 0;
            // The largest extents so far are kept. A later axis on the same side therefore removes
            // only what exceeds the plot already shrunk for earlier axes.
            for (i = 0; i < length; i++) {
                axis = left.get(i);
                if (axis.isVisible() && !axis.isRadar() && !axis.isCircle()) {
                    if (axis.extents_major > minleft) {
                        minleft = axis.extents_major;
                    }
                    if (axis.extents_minor > maxright) {
                        maxright = axis.extents_minor;
                    }
                    int extents = maxright - this.plotRect.x;
                    if (axis.isLeftSide() && extents > 0 && this.plotArea.leftAdjustable) {
                        this.plotRect.width -= extents;
                        this.plotRect.x += extents;
                        adjust(left, extents, 0, -extents, 0);
                        adjust(bottom, extents, 0, 0, 0, 1);
                    }
                    // Room to the right is the chart area width minus the plot's right edge.
                    extents = minleft - (this.chartAreaRect.width - this.plotRect.x - this.plotRect.width);
                    if (axis.isRightSide() && extents > 0 && this.plotArea.rightAdjustable) {
                        this.plotRect.width -= extents;
                        adjust(left, 0, 0, -extents, 0);
                        adjust(bottom, -extents, 0, 0, 0, 2);
                    }
                }
            }
        }
        if (bottom != null) {
            length = bottom.size();
            int minLeft = 0;
            int minRight = 0;
            for (i = 0; i < length; i++) {
                axis = bottom.get(i);
                if (axis.isVisible() && !axis.isRadar() && !axis.isCircle()) {
                    if (axis.extents_major > minLeft) {
                        minLeft = axis.extents_major;
                    }
                    if (axis.extents_minor > minRight) {
                        minRight = axis.extents_minor;
                    }
                    // Room below is the chart area height minus the plot's bottom edge.
                    int extents = minLeft - ((this.chartAreaRect.height - this.plotRect.y) - this.plotRect.height);
                    if (axis.isBottomSide() && extents > 0 && this.plotArea.bottomAdjustable) {
                        this.plotRect.height -= extents;
                        adjust(bottom, 0, -extents, 0, -extents);
                        adjust(left, 0, -extents, 0, 0, 1);
                    }
                    extents = minRight - (this.chartAreaRect.y - this.plotRect.y);
                    if (axis.isTopSide() && extents > 0 && this.plotArea.topAdjustable) {
                        this.plotRect.y += extents;
                        this.plotRect.height -= extents;
                        adjust(bottom, 0, extents, 0, -extents);
                        adjust(left, 0, extents, 0, 0, 2);
                    }
                }
            }
        }
    }

    /**
     * Lets each axis apply its orthogonal extent. If the plot rectangle then moved or changed
     * size, both lists are shifted by the change and their origins are laid out again. Both lists
     * must be non-null.
     */
    private void adjustForOrthoExtents(List<VAxis> left, List<VAxis> bottom) {
        // A separate copy, so the deltas below can still be taken if the axes change plotRect.
        ViewRect r0 = new ViewRect(this.plotRect.x, this.plotRect.y, this.plotRect.width, this.plotRect.height);
        int count = left.size();
        for (int i = 0; i < count; i++) {
            left.get(i).adjustForOrthoExtent();
        }
        count = bottom.size();
        for (int i2 = 0; i2 < count; i2++) {
            bottom.get(i2).adjustForOrthoExtent();
        }
        if (!this.plotRect.equals(r0)) {
            // Bottom axes follow only vertical changes, and left axes only horizontal ones.
            adjust(bottom, 0, this.plotRect.y - r0.y, 0, this.plotRect.height - r0.height);
            adjust(left, this.plotRect.x - r0.x, 0, this.plotRect.width - r0.width, 0);
            layoutOrigins(left);
            layoutOrigins(bottom);
        }
    }
}
