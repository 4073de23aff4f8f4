package app.layout;

import java.util.Vector;
import doc.model.api.Document2;
import layout.view.TextLayoutView;
import layout.view.LayoutView;
import emo.commonkit.ViewNode;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
import emo.simpletext.view.RowView;
import emo.interfaces.pg.TextAnimationPainter;

/**
 * Lays out one row of child views vertically according to the span's vertical alignment. It
 * computes the baseline distance ascent2, totalHeight, each child's Y, and the insets shared with
 * the paragraph break view.
 */
public class LineLayoutView extends BaseView implements ViewNode, RowView, TextAnimationPainter {
    protected boolean dirtyFlag;
    /**
     * Float.MAX_VALUE marks that no text metrics were seen. applyShift checks for this value to
     * choose its formula.
     */
    private float minBaseline = Float.MAX_VALUE;
    protected float ascent2;
    protected int segmentLength;
    protected byte alignMode;

    private float extraSpace;
    private AdjustInfo adjustInfo;

    private Vector<Integer> adjustWidthOffsets;

    /**
     * The first pass sums contentWidth and finds the largest extent above and below the alignment
     * line. The second pass sets each child's Y against those extremes. The paragraph break view
     * is then reconciled with the row through insets. The order matters: child Y values and the
     * break's insets depend on the final maxima from the first pass.
     */
    private void layoutChildren(DocAttrs paraAttrs, LayoutState layoutState, ViewSpan viewInfo, TextRun paraBreak, short paraIndex) {
        Document2 document = getDocument();
        TextLayoutView child = (TextLayoutView) getChildView();
        contentWidth = 0.0F;
        // These are reset because layout can run again on the same row. minBaseline changes only
        // in the text-metrics branch of modes 2 and 4.
        minBaseline = Float.MAX_VALUE;
        boolean firstLineOfPara = getPreView() == null || getPreView().getType() != 41;
        // With grid type 0, every child measures by its line height. With grid type 1, only
        // children whose tab align has bit 0x10 set do.
        boolean increaseInset = paraAttrs.gridType == 0;
        boolean canAdjustBaseline = paraAttrs.gridType == 1;
        float multiLineBaselineOffset;
        float maxLineSpacing;
        float linebreakHeight;
        switch (viewInfo.verticalAlign) {
            // 按基线对齐
            case 3: {
                boolean hasMultiLine = false;
                float maxAscent = 0.0F;
                float maxDescent = 0.0F;
                maxLineSpacing = 0.0F;
                multiLineBaselineOffset = 0.0F;
                linebreakHeight = 0.0F;
                while (child != null) {
                    // Children for which hasLineBreak() is false only add width, and possibly
                    // linebreakHeight. They are left out of the vertical extents but are still
                    // positioned in the second pass.
                    if (!child.hasLineBreak()) {
                        // 如果连体缩进，则不计入行内容宽度中
                        if (child.getAlign() != 2 || child.getType() == 0 && !((TextSegmentView) child).isJoinedIndent()) {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }
                        // When several align-1 children are followed by an align-4 child, the last
                        // pair wins. This value is used only when maxLineSpacing stays 0.
                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextSegmentView) child).prepareMetrics(document);
                    }
                    float localAscent;
                    if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                        // 本行应该参考文字的行信息
                        localAscent = child.getLineHeight(document);
                    } else {
                        localAscent = child.getTextAscent(document);
                    }

                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    // Type 22 children still shape ascent and descent but never the spacing passed
                    // on to adjustLineSpacing.
                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, localAscent + offsetTop + offsetBottom);
                    }

                    // A positive adjust position raises the child, adding to the space above and
                    // removing it from below. For example, ascent 10, top 2, bottom 1 and offset 3
                    // give ascent 15 and descent -2. maxDescent starts at 0, so it never goes
                    // negative.
                    float topSpace = offsetTop + offset;
                    float descent = offsetBottom - offset;
                    if (descent > maxDescent) {
                        maxDescent = descent;
                    }
                    float ascent = localAscent + topSpace;
                    if (ascent > maxAscent) {
                        maxAscent = ascent;
                    }

                    // hasMultiLine follows the last child with gridLevel > 0, not any such child.
                    // An ascent of 18 gives an offset of 5.
                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(localAscent / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAscent;
                this.totalHeight = maxDescent + maxAscent;

                child = (TextLayoutView) getChildView();
                while (child != null) {
                    // This reduces to maxAscent minus the child's text ascent and adjust position,
                    // which puts every baseline on one line. For example, maxAscent 15, textAscent
                    // 10 and adjust 3 give Y 2.
                    float pos = this.totalHeight;
                    if (hasMultiLine) {
                        pos += multiLineBaselineOffset;
                    }
                    child.setY(pos - maxDescent - child.getTextAscent(document) - child.getAdjustPosition());
                    // dirtyFlag is sticky. Once any child lands above the row top, later children
                    // cannot clear it.
                    if (!dirtyFlag) {
                        dirtyFlag = child.getY() < 0.0F;
                    }
                    child = (TextLayoutView) child.getNextView();
                }

                // The taller of the row and the break decides the extent. The shorter one gets the
                // difference as an inset, so both end at the same bottom.
                if (paraBreak != null) {
                    float offset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);

                    if (offset > 0.0F) {
                        heightTop += offset;
                    } else if (offset < 0.0F) {
                        heightBottom -= offset;
                    }

                    if (heightBottom > maxDescent) {
                        setBottomInset(heightBottom - maxDescent);
                    } else if (heightBottom < maxDescent) {
                        paraBreak.setBottomInset(maxDescent - heightBottom);
                    }

                    float paraBreakTop = paraBreak.getHeight() + heightTop;
                    if (paraBreakTop > maxAscent) {
                        // When the break reaches higher than the row, the row moves down and the
                        // top inset records the gap. maxAscent is raised so effectTop below uses
                        // the new top.
                        setY(getY() + paraBreakTop - maxAscent);
                        setTopInset(paraBreakTop - maxAscent);
                        maxAscent = paraBreakTop;
                    } else if (!(paraBreakTop < maxAscent)) {
                        maxAscent = paraBreakTop;
                    }

                    // This places the break's top so that its baseline meets the row's baseline.
                    float effectTop = maxAscent - paraBreak.getHeight() - paraBreak.getAdjustPosition();
                    if (hasMultiLine) {
                        effectTop += multiLineBaselineOffset;
                    }
                    paraBreak.setY(paraBreak.getY() + effectTop);
                    paraBreak.setTopInset(effectTop);
                }
                break;
            }

            case 2:
            case 4: {
                float maxAscent = 0.0F;
                float maxDescent = 0.0F;
                multiLineBaselineOffset = 0.0F;
                maxLineSpacing = 0.0F;
                linebreakHeight = 0.0F;
                boolean hasMultiLine = false;
                while (child != null) {
                    if (!child.hasLineBreak()) {
                        if (child.getAlign() == 2 && (child.getType() != 0 || ((TextSegmentView) child).isJoinedIndent())) {
                            float len = child.getLayoutSpan((byte) 0);
                            if (len == 190.0F) {
                                contentWidth += len;
                            }
                        } else {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }

                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextSegmentView) child).prepareMetrics(document);
                    }

                    float localAscent;
                    float localDescent;
                    float lineHeight;
                    // Only text segments use getLineMetrics. Elements 0 and 1 are taken as ascent
                    // and descent, and element 2 feeds minBaseline, which keeps the smallest value
                    // over the row.
                    if (child.getType() == 0 && (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0))) {
                        TextSegmentView textRun = (TextSegmentView) child;
                        float[] metrics = textRun.getLineMetrics();
                        minBaseline = Math.min(metrics[2], minBaseline);
                        localAscent = metrics[0];
                        localDescent = metrics[1];

                        // For example, a descent of 5 becomes 1.8 for align-1 or middle-aligned
                        // runs.
                        if (child.getAlign() == 1 || textRun.isMiddleAligned()) {
                            localDescent *= 0.36F;
                        }

                        // An align-2 child contributes no descent unless the child before it has
                        // align 1.
                        if (child.getAlign() == 2 && child.getPreView() != null
                                && ((TextLayoutView) child.getPreView()).getAlign() != 1) {
                            localDescent = 0.0F;
                        }
                        lineHeight = localAscent + localDescent;
                    } else {
                        lineHeight = child.getTextAscent(document);
                        float extraDescent;
                        if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                            // 本行应该参考文字的行信息
                            extraDescent = child.getDescent();
                        } else {
                            extraDescent = 0.0F;
                        }
                        // For non-text children, the ascent share is the getAlignment(1) fraction
                        // of the height plus 40% of any extra descent. For example, lineHeight 20,
                        // alignment 0.8 and extraDescent 5 give an ascent of 18 and a descent of
                        // 7.
                        localAscent = child.getAlignment(1) * lineHeight + 0.4F * extraDescent;
                        localDescent = lineHeight + extraDescent - localAscent;
                        // When extra descent applies, the full line height replaces the ascent for
                        // spacing and for the multi-line offset.
                        if (extraDescent != 0.0F) {
                            lineHeight = child.getLineHeight(document);
                        }
                    }
                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, lineHeight + offsetTop + offsetBottom);
                    }

                    float shiftedDescent = localDescent - offset;
                    float ascent = localAscent + offset + offsetTop;
                    if (ascent > maxAscent) {
                        maxAscent = ascent;
                    }
                    float descent = shiftedDescent + offsetBottom;
                    if (descent > maxDescent) {
                        maxDescent = descent;
                    }

                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(lineHeight / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAscent;
                this.totalHeight = maxAscent + maxDescent;

                child = (TextLayoutView) getChildView();
                while (child != null) {
                    // Each child's alignment point, its text ascent times getAlignment(1), sits at
                    // maxAscent.
                    float effectPos = child.getTextAscent(document) * child.getAlignment(1);
                    if (hasMultiLine) {
                        child.setY(multiLineBaselineOffset + maxAscent - effectPos - child.getAdjustPosition());
                    } else {
                        child.setY(maxAscent - effectPos - child.getAdjustPosition());
                    }
                    if (!dirtyFlag) {
                        dirtyFlag = child.getY() < 0.0F;
                    }
                    child = (TextLayoutView) child.getNextView();
                }

                if (paraBreak != null) {
                    float paraBreakVOffset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);

                    float paraBreakHeight = paraBreak.getHeight();
                    float paraBreakAscent = paraBreak.getAscent();
                    float paraBreakDescent = paraBreakHeight - paraBreakAscent;

                    if (paraBreakVOffset > 0.0F) {
                        paraBreakAscent += paraBreakVOffset;
                    } else if (paraBreakVOffset < 0.0F) {
                        paraBreakDescent -= paraBreakVOffset;
                    }

                    float topSpace = heightTop + paraBreakAscent;
                    // When the break reaches higher, only the row is moved down. Otherwise only
                    // the break is moved.
                    if (topSpace > maxAscent) {
                        float offset = topSpace - maxAscent;
                        setTopInset(offset);
                        setY(getY() + offset);
                    } else {
                        // A negative vertical offset is subtracted, which moves the break further
                        // down.
                        float effectTop = maxAscent - paraBreakAscent - (!(paraBreakVOffset < 0.0F) ? 0.0F : paraBreakVOffset);
                        if (hasMultiLine) {
                            effectTop += multiLineBaselineOffset;
                        }
                        paraBreak.setTopInset(effectTop);
                        paraBreak.setY(paraBreak.getY() + effectTop);
                    }

                    // The same rule applies at the bottom: whichever side is shorter is padded by
                    // the difference.
                    float bottomSpace = paraBreakDescent + heightBottom;
                    if (bottomSpace > maxDescent) {
                        setBottomInset(bottomSpace - maxDescent);
                    } else {
                        paraBreak.setBottomInset(maxDescent - paraBreakDescent - heightBottom);
                    }
                }
                break;
            }

            // 居中对齐
            case 1: {
                float maxBelow = 0.0F;
                maxLineSpacing = 0.0F;
                multiLineBaselineOffset = 0.0F;
                linebreakHeight = 0.0F;
                boolean hasMultiLine = false;
                float maxAbove = 0.0F;
                while (child != null) {
                    if (!child.hasLineBreak()) {
                        // 如果连体缩进，则不计入行内容宽度中
                        if (child.getAlign() != 2 || child.getType() == 0 && !((TextSegmentView) child).isJoinedIndent()) {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }
                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextSegmentView) child).prepareMetrics(document);
                    }
                    float localAscent;
                    if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                        // 本行应该参考文字的行信息
                        localAscent = child.getLineHeight(document);
                    } else {
                        localAscent = child.getTextAscent(document);
                    }

                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, localAscent + offsetTop + offsetBottom);
                    }

                    // Centered children split their ascent evenly about the center line. For
                    // example, ascent 12, top 2, offset 1 and bottom 0 give 9 above and 5 below.
                    float half = localAscent / 2.0F;
                    float above = half + offsetTop + offset;
                    float below = half + offsetBottom - offset;
                    if (above > maxAbove) {
                        maxAbove = above;
                    }
                    if (below > maxBelow) {
                        maxBelow = below;
                    }

                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(localAscent / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAbove;
                this.totalHeight = maxAbove + maxBelow;

                child = (TextLayoutView) getChildView();
                while (child != null) {
                    // Each child's center, half its text ascent, is placed at maxAbove.
                    child.setY((hasMultiLine
                            ? multiLineBaselineOffset + maxAbove - child.getTextAscent(document) / 2.0F
                            : maxAbove - child.getTextAscent(document) / 2.0F)
                            - child.getAdjustPosition());
                    if (!dirtyFlag) {
                        dirtyFlag = child.getY() < 0.0F;
                    }
                    child = (TextLayoutView) child.getNextView();
                }

                if (paraBreak != null) {
                    float paraBreakVOffset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);
                    // Here this holds half the break height, to match the centered split of the
                    // children.
                    float paraBreakHeight = paraBreak.getHeight() / 2.0F;

                    heightTop = heightTop + paraBreakHeight;
                    heightBottom = heightBottom + paraBreakHeight;

                    if (paraBreakVOffset > 0.0F) {
                        heightTop += paraBreakVOffset;
                    } else if (paraBreakVOffset < 0.0F) {
                        heightBottom -= paraBreakVOffset;
                    }

                    if (heightTop > maxAbove) {
                        setTopInset(getTopInset() + heightTop - maxAbove);
                        setY(getY() + heightTop - maxAbove);
                        maxAbove = heightTop;
                    }

                    float effectTop = maxAbove - (paraBreakVOffset + paraBreakHeight);
                    if (hasMultiLine) {
                        effectTop += multiLineBaselineOffset;
                    }

                    paraBreak.setTopInset(effectTop);
                    paraBreak.setY(paraBreak.getY() + effectTop);

                    if (heightBottom > maxBelow) {
                        setBottomInset(heightBottom - maxBelow);
                    } else if (heightBottom < maxBelow) {
                        paraBreak.setBottomInset(maxBelow - heightBottom);
                    }
                }
                break;
            }

            // 顶端对齐
            case 0: {
                float maxBelow = 0.0F;
                multiLineBaselineOffset = 0.0F;
                boolean hasMultiLine = false;
                maxLineSpacing = 0.0F;
                linebreakHeight = 0.0F;
                float maxAbove = 0.0F;
                while (child != null) {
                    if (!child.hasLineBreak()) {
                        // 如果连体缩进，则不计入行内容宽度中
                        if (child.getAlign() != 2 || child.getType() == 0 && !((TextSegmentView) child).isJoinedIndent()) {
                            contentWidth += child.getLayoutSpan((byte) 0);
                        }
                        if (child.getAlign() == 1 && child.getNextView() != null
                                && ((TextLayoutView) child.getNextView()).getAlign() == 4) {
                            linebreakHeight = child.getTextAscent(document) + child.getSpaceWidth(true) + child.getSpaceWidth(false);
                        }
                        child = (TextLayoutView) child.getNextView();
                        continue;
                    }

                    if (child.getType() == 0) {
                        ((TextSegmentView) child).prepareMetrics(document);
                    }
                    float localAscent;
                    if (increaseInset || (canAdjustBaseline && (child.getTabAlign() & 0x10) != 0)) {
                        // 本行应该参考文字的行信息
                        localAscent = child.getLineHeight(document);
                    } else {
                        localAscent = child.getTextAscent(document);
                    }

                    contentWidth += child.getLayoutSpan((byte) 0);

                    float offset = child.getAdjustPosition();
                    float offsetTop = child.getSpaceWidth(true);
                    float offsetBottom = child.getSpaceWidth(false);

                    if (child.getType() != 22) {
                        maxLineSpacing = Math.max(maxLineSpacing, localAscent + offsetTop + offsetBottom);
                    }

                    // In top alignment only spacing and offset lie above the line. The whole
                    // ascent counts as below it.
                    float above = offsetTop + offset;
                    if (above > maxAbove) {
                        maxAbove = above;
                    }
                    float below = localAscent + (offsetBottom - offset);
                    if (below > maxBelow) {
                        maxBelow = below;
                    }

                    int gridLevel = child.getTextModel().gridLevel;
                    if (gridLevel > 0) {
                        hasMultiLine = gridLevel > 1;
                        multiLineBaselineOffset = Math.max(below / 3.6F, multiLineBaselineOffset);
                    }

                    child = (TextLayoutView) child.getNextView();
                    if (firstLineOfPara) {
                        firstLineOfPara = false;
                    }
                }

                this.ascent2 = maxAbove;
                this.totalHeight = maxBelow + maxAbove;

                // Every child's top is put at the same line, so no cast or text ascent is needed.
                for (LayoutView view = getChildView(); view != null; view = view.getNextView()) {
                    view.setY(hasMultiLine
                            ? multiLineBaselineOffset + maxAbove - view.getAdjustPosition()
                            : maxAbove - view.getAdjustPosition());
                    if (!dirtyFlag) {
                        dirtyFlag = view.getY() < 0.0F;
                    }
                }

                if (paraBreak != null) {
                    float paraBreakHeight = paraBreak.getHeight();
                    float paraBreakVOffset = paraBreak.getAdjustPosition();
                    float heightTop = paraBreak.getSpaceWidth(true);
                    float heightBottom = paraBreak.getSpaceWidth(false);
                    if (paraBreakVOffset > 0.0F) {
                        heightTop += paraBreakVOffset;
                    } else if (paraBreakVOffset < 0.0F) {
                        heightBottom -= paraBreakVOffset;
                    }
                    // If the break needs more room above, the row moves down and the break's
                    // usable height shrinks by the same amount.
                    if (heightTop > maxAbove) {
                        setTopInset(getTopInset() + heightTop - maxAbove);
                        setY(getY() + heightTop - maxAbove);
                        paraBreakHeight -= heightTop - maxAbove;
                    }
                    if (maxAbove > heightTop) {
                        heightBottom += maxAbove - heightTop;
                    }
                    if (hasMultiLine) {
                        heightBottom += multiLineBaselineOffset;
                    }
                    paraBreak.setTopInset(paraBreak.getTopInset() + heightBottom);
                    paraBreak.setY(paraBreak.getY() + heightBottom);
                    float paraBreakBottom = paraBreakHeight + heightBottom;
                    // The row and the break are padded to a common bottom, the larger of the two.
                    float max = Math.max(paraBreakBottom, this.totalHeight);
                    paraBreak.setBottomInset(max - paraBreakBottom);
                    setBottomInset(max - this.totalHeight);
                }
                break;
            }

            // Other alignment modes do no vertical layout. totalHeight keeps its earlier value,
            // and adjustLineSpacing still runs with zeros.
            default:
                multiLineBaselineOffset = 0.0F;
                maxLineSpacing = 0.0F;
                linebreakHeight = 0.0F;
                break;
        }

        // A zero maxLineSpacing falls back to linebreakHeight. The multi-line offset is zero
        // unless some child had gridLevel > 0.
        adjustLineSpacing(layoutState, viewInfo, paraBreak, maxLineSpacing == 0.0F ? linebreakHeight : maxLineSpacing, this.totalHeight, multiLineBaselineOffset);
    }

    /**
     * Spreads the extra height `shift` around the row according to the vertical alignment: mode 3
     * puts it all on top, mode 0 all on the bottom, mode 1 splits it in half, and modes 2 and 4
     * split it in proportion to ascent2 / lineHeight. For example, with ascent2 8, lineHeight 20,
     * shift 10 and no minBaseline, the top gets 4 and the bottom gets 6. The paragraph break view
     * receives the same shift so it stays aligned with the row.
     */
    private void applyShift(ViewSpan viewInfo, TextRun paraBreak, float lineHeight, float shift) {
        switch (viewInfo.verticalAlign) {
            case 2:
            case 4: {
                float offset;
                if (minBaseline == Float.MAX_VALUE) {
                    // lineHeight must be non-zero. Float division by zero yields infinity or NaN
                    // here rather than throwing.
                    offset = ascent2 * shift / lineHeight;
                } else {
                    if (shift < 0.0F) {
                        minBaseline = -minBaseline;
                    }
                    offset = (shift - minBaseline) * ascent2 / lineHeight + 0.4F * minBaseline;
                    if (shift > 0.0F) {
                        offset += lineHeight * 0.1F;
                    }
                }
                this.setY(this.getY() + offset);
                this.setTopInset(this.getTopInset() + offset);
                this.setBottomInset(this.getBottomInset() + shift - offset);
                if (paraBreak != null) {
                    paraBreak.setY(paraBreak.getY() + offset);
                    paraBreak.setTopInset(paraBreak.getTopInset() + offset);
                    paraBreak.setBottomInset(paraBreak.getBottomInset() + shift - offset);
                }
                break;
            }
            case 1: {
                shift = shift / 2.0F;
                this.setY(this.getY() + shift);
                this.setTopInset(this.getTopInset() + shift);
                this.setBottomInset(this.getBottomInset() + shift);
                if (paraBreak != null) {
                    paraBreak.setY(paraBreak.getY() + shift);
                    paraBreak.setTopInset(paraBreak.getTopInset() + shift);
                    paraBreak.setBottomInset(paraBreak.getBottomInset() + shift);
                }
                break;
            }
            case 3:
                this.setTopInset(this.getTopInset() + shift);
                this.setY(this.getY() + shift);
                if (paraBreak != null) {
                    paraBreak.setTopInset(paraBreak.getTopInset() + shift);
                    paraBreak.setY(paraBreak.getY() + shift);
                }
                break;
            case 0:
                this.setBottomInset(this.getBottomInset() + shift);
                if (paraBreak != null) {
                    paraBreak.setBottomInset(paraBreak.getBottomInset() + shift);
                }
                break;
            default:
                break;
        }
    }

    /**
     * adjustWidthOffsets is a flat list of start/end pairs, so its size must be even. Ranges are
     * half-open: the pair {4, 9} matches 4 through 8 but not 9. A null list matches nothing.
     */
    private boolean isInRange(int code) {
        if (adjustWidthOffsets == null) return false;
        int j = adjustWidthOffsets.size();
        for (int i = 0; i < j; i += 2) {
            int s = adjustWidthOffsets.get(i);
            int e = adjustWidthOffsets.get(i + 1);
            if ((code >= s) && (code < e)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan of adjustInfo.codes. A null info object or a null code array returns false.
     */
    private boolean containsCode(int code) {
        if (adjustInfo != null && adjustInfo.codes != null) {
            int codes[] = adjustInfo.codes;
            int l = codes.length;
            for (int i = 0; i < l; i++) {
                if (adjustInfo.codes[i] == code) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Type 0 is never inline, and types 19, 22 and 13 always are. Type 15 is inline unless its
     * text type is 2. A null view is not inline.
     */
    private boolean isInlineView(LayoutView child) {
        if (child == null) {
            return false;
        }
        int type = child.getType();
        if (type == 0) return false;
        if (type == 19
                || type == 22
                || type == 13) {
            return true;
        } else if (type == 15) {
            return ((TextRunView5) child).getTextType() != 2;
        }

        return false;
    }

    /**
     * Returns false only when the parent is type 40 and another view follows this one. Under any
     * other parent it always returns true.
     */
    private boolean isLastInLine() {
        return !(getParent().getType() == 40 && getNextView() != null);
    }
}
