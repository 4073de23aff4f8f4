package app.layout;

import app.model.TextDocument;
import app.model.ElementView;
import emo.commonkit.Disposable;
import emo.interfaces.pg.PageObject;
import emo.simpletext.view.ContainerView;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.LineMetrics;
import emo.simpletext.view.LineView;
import emo.simpletext.view.ParagraphAttributes;

/**
 * A line container that lays out its children along one axis. The paragraph layout type decides
 * whether children hang from their start, middle, alignment point or end.
 */
public class LineLayoutView extends ContainerView implements
        Disposable, LineView, PageObject {
    /**
     * Set during layout when any child is given a negative X.
     */
    protected boolean dirty;
    private float extraSpan;
    protected byte type;
    protected float ascent2;
    /**
     * Reset to Float.MAX_VALUE on each layout. Only layout types 2 and 4 lower it, so it stays at
     * MAX_VALUE when no piece there used extended metrics.
     */
    private float minInlineExtent = Float.MAX_VALUE;

    /**
     * Works in two passes. The first pass scans children and sets leading (the largest extent
     * before the reference line) and trailing (the largest extent after it). The second pass sets
     * every child's X, including children skipped while measuring. lastInline is then reconciled
     * through insets on both views. With align 0, X counts from the leading side; any other align
     * mirrors X against the total extent info.
     */
    private void layoutChildren2(LineMetrics metrics, LayoutState state, ParagraphAttributes par,
                                 InlineObjectView lastInline, short align) {
        TextDocument root = getDocument();
        ElementView childView = (ElementView) getChildView();
        // Both accumulators are reset so repeated layout calls do not add onto the previous
        // result.
        totalLayoutSpan = 0.0F;
        minInlineExtent = Float.MAX_VALUE;
        boolean first = getPreView() == null || getPreView().getType() != 41;
        int ascentType = metrics.ascentType;
        boolean isFirst = ascentType == 0;
        boolean isApply = ascentType == 1;
        byte parityLayoutType = par.layoutType;
        byte pageType = state.pageType;
        // On page types 1 and 5, layout type 4 is measured and placed as type 1 rather than
        // sharing the case-2 path.
        if ((pageType == 1 || pageType == 5) && parityLayoutType == 4) {
            parityLayoutType = 1;
        }
        float endx;
        float tabSpan;
        switch (parityLayoutType) {
            case 0: {
                boolean hasTab = false;
                endx = 0.0F;
                tabSpan = 0.0F;
                float leading = 0.0F;
                float trailing = 0.0F;
                while (childView != null) {
                    // A child that is not laid out is left out of leading, trailing, endx and
                    // tabSpan. It still contributes span unless it is positioned type 2 and either
                    // not type 0 or an anchored piece. Type-0 children must be PieceView instances
                    // or the cast fails.
                    if (!childView.isLaidOut()) {
                        if (childView.getPositionType() != 2
                                || childView.getType() == 0 && !((PieceView) childView).isAnchored()) {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (ElementView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((PieceView) childView).prepareLayout(root);
                    }
                    float width;
                    // The extended width is used when ascentType is 0, or when it is 1 and the
                    // child has flag 0x10. Every other case uses the content width.
                    if (!isFirst && (!isApply || (childView.getElementFlags() & 0x10) == 0)) {
                        width = childView.getContentWidth(root);
                    } else {
                        width = childView.getExtendedWidth(root);
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getOuterSpace(true);
                    float w2 = childView.getOuterSpace(false);
                    // Type-22 children still count toward leading and trailing but never widen
                    // endx.
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    float x1 = w1 + adjustPositon;
                    if (x1 > leading) {
                        leading = x1;
                    }
                    // Example: width 10, outer spaces 2 and 3, adjust 1 give x1 = 3 and x2 = 12. A
                    // line holding only that child has info = 15.
                    float x2 = width + (w2 - adjustPositon);
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    int tabCount = childView.getTabAttributes().tabCount;
                    // hasTab is overwritten by each child that has tabs, so it reflects only the
                    // last such child. It is true only when that child has more than one tab.
                    // tabSpan keeps the maximum over all tabbed children, e.g. x2 = 36 gives 10.
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        // This case divides the trailing extent x2 by 3.6F. The other cases divide
                        // the measured width.
                        tabSpan = Math.max(x2 / 3.6F, tabSpan);
                    }
                    childView = (ElementView) childView.getNextView();
                    first = false;
                }
                // ascent2 keeps the leading extent so callers can find the reference line. info is
                // the full extent across it.
                ascent2 = leading;
                info = trailing + leading;
                childView = (ElementView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        childView.setX(hasTab ? tabSpan + leading - childView.getAdjustPosition()
                                : leading - childView.getAdjustPosition());
                        // dirty is only ever OR-ed here, never cleared. A single negative X keeps
                        // it true for the rest of the call.
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float width = lastInline.getWidth();
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        // A positive adjust widens the leading side and a negative one widens the
                        // trailing side. A zero adjust changes neither.
                        if (adj2 > 0.0F) {
                            w1 += adj2;
                        } else if (adj2 < 0.0F) {
                            w2 -= adj2;
                        }
                        // When lastInline needs more leading room than the line, this view is
                        // shifted by the difference and lastInline's width is reduced by it.
                        // Otherwise the gap is added to lastInline's trailing space.
                        if (w1 > leading) {
                            setLeftInset(getLeftInset() + w1 - leading);
                            setX(getX() + w1 - leading);
                            width -= w1 - leading;
                        }
                        if (leading > w1) {
                            w2 += leading - w1;
                        }
                        if (hasTab) {
                            w2 += tabSpan;
                        }
                        lastInline.setLeftInset(lastInline.getLeftInset() + w2);
                        lastInline.setX(lastInline.getX() + w2);
                        float realEnd = width + w2;
                        // Only the shorter of the two ends is padded, so at most one of the two
                        // right insets is nonzero.
                        float max = Math.max(realEnd, info);
                        lastInline.setRightInset(max - realEnd);
                        setRightInset(max - info);
                    }
                } else {
                    while (childView != null) {
                        // This mirrors the align-0 X against info, using the content width even
                        // when the extended width was measured.
                        childView.setX(info
                                - (hasTab ? tabSpan + leading - childView.getAdjustPosition()
                                : leading - childView.getAdjustPosition())
                                - childView.getContentWidth(root));
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float width = lastInline.getWidth();
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        if (adj2 > 0.0F) {
                            w1 += adj2;
                        } else if (adj2 < 0.0F) {
                            w2 -= adj2;
                        }
                        // In the mirrored layout the extra leading room goes into this view's
                        // right inset, and X is not moved.
                        if (w1 > leading) {
                            setRightInset(getRightInset() + w1 - leading);
                            width -= w1 - leading;
                        }
                        if (leading > w1) {
                            w2 += leading - w1;
                        }
                        lastInline.setRightInset(lastInline.getRightInset() + w2);
                        float realEnd = width + w2;
                        float max = Math.max(realEnd, info);
                        float offset = max - realEnd;
                        if (hasTab) {
                            offset -= tabSpan;
                        }
                        lastInline.setLeftInset(offset);
                        lastInline.setX(lastInline.getX() + offset);
                        setLeftInset(max - info);
                        setX(getX() + max - info);
                    }
                }
                break;
            }
            case 1: {
                float leading = 0.0F;
                float trailing = 0.0F;
                endx = 0.0F;
                tabSpan = 0.0F;
                boolean hasTab = false;
                while (childView != null) {
                    if (!childView.isLaidOut()) {
                        if (childView.getPositionType() != 2
                                || childView.getType() == 0 && !((PieceView) childView).isAnchored()) {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (ElementView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((PieceView) childView).prepareLayout(root);
                    }
                    float width;
                    if (!isFirst && (!isApply || (childView.getElementFlags() & 0x10) == 0)) {
                        width = childView.getContentWidth(root);
                    } else {
                        width = childView.getExtendedWidth(root);
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getOuterSpace(true);
                    float w2 = childView.getOuterSpace(false);
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    // Each child is measured about its midpoint, so leading and trailing each hold
                    // half the width plus that side's outer space.
                    float half = width / 2.0F;
                    float x1 = w1 + half + adjustPositon;
                    float x2 = half + w2 - adjustPositon;
                    if (x1 > leading) {
                        leading = x1;
                    }
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    int tabCount = childView.getTabAttributes().tabCount;
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        tabSpan = Math.max(width / 3.6F, tabSpan);
                    }
                    childView = (ElementView) childView.getNextView();
                    first = false;
                }
                ascent2 = leading;
                info = leading + trailing;
                childView = (ElementView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        childView.setX((hasTab ? tabSpan + leading - childView.getContentWidth(root) / 2.0F
                                : leading - childView.getContentWidth(root) / 2.0F) - childView.getAdjustPosition());
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        float w = lastInline.getWidth() / 2.0F;
                        float x1 = w1 + w;
                        float x2 = w2 + w;
                        if (adj2 > 0.0F) {
                            x1 += adj2;
                        } else if (adj2 < 0.0F) {
                            x2 -= adj2;
                        }
                        if (x1 > leading) {
                            setLeftInset(getLeftInset() + x1 - leading);
                            setX(getX() + x1 - leading);
                            // leading is raised before the offset is computed, so lastInline lines
                            // up with the enlarged leading side.
                            leading = x1;
                        }
                        float offset = leading - (adj2 + w);
                        if (hasTab) {
                            offset += tabSpan;
                        }
                        lastInline.setLeftInset(offset);
                        lastInline.setX(lastInline.getX() + offset);
                        if (x2 > trailing) {
                            setRightInset(x2 - trailing);
                        } else if (x2 < trailing) {
                            lastInline.setRightInset(trailing - x2);
                        }
                    }
                } else {
                    while (childView != null) {
                        float centerX;
                        if (hasTab) {
                            centerX = tabSpan + leading + childView.getContentWidth(root) / 2.0F;
                        } else {
                            centerX = childView.getContentWidth(root) / 2.0F + leading;
                        }
                        childView.setX(info - (centerX - childView.getAdjustPosition()));
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        float w = lastInline.getWidth() / 2.0F;
                        float x1 = w1 + w;
                        float x2 = w + w2;
                        if (adj2 > 0.0F) {
                            x1 += adj2;
                        } else if (adj2 < 0.0F) {
                            x2 -= adj2;
                        }
                        if (x1 > leading) {
                            setRightInset(x1 - leading);
                        } else if (x1 < leading) {
                            lastInline.setRightInset(leading - x1);
                        }
                        // A negative adjust has already been added into x2, so only a positive one
                        // carries into the offset. A NaN adjust also fails the test and becomes 0.
                        if (!(adj2 > 0.0F)) {
                            adj2 = 0.0F;
                        }
                        if (x2 > trailing) {
                            setLeftInset(x2 - trailing);
                            setX(getX() + x2 - trailing);
                        } else if (x2 < trailing) {
                            adj2 += trailing - x2;
                        }
                        float offset = adj2 + w2;
                        if (hasTab) {
                            offset -= tabSpan;
                        }
                        lastInline.setX(lastInline.getX() + offset);
                        lastInline.setLeftInset(offset);
                    }
                }
                break;
            }
            case 2:
            case 4: {
                float leading = 0.0F;
                float trailing = 0.0F;
                tabSpan = 0.0F;
                endx = 0.0F;
                boolean hasTab = false;
                while (childView != null) {
                    if (!childView.isLaidOut()) {
                        if (childView.getPositionType() == 2
                                && (childView.getType() != 0 || ((PieceView) childView).isAnchored())) {
                            float layoutSpan = childView.getLayoutSpan((byte) 1);
                            // A positioned-type-2 child that is not laid out adds to the span only
                            // when its layout span is exactly 190.0F; any other value adds
                            // nothing. Every other child that is not laid out adds its full span.
                            if (layoutSpan == 190.0F) {
                                totalLayoutSpan += 190.0F;
                            }
                        } else {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (ElementView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((PieceView) childView).prepareLayout(root);
                    }
                    float heightEx;
                    float descentEx;
                    float width;
                    // Only a type-0 piece measured with extended metrics takes this branch. Its
                    // metrics array is read at indices 0, 1 and 2, so it must hold at least three
                    // values.
                    if (childView.getType() == 0
                            && (isFirst || isApply && (childView.getElementFlags() & 0x10) != 0)) {
                        PieceView piece = (PieceView) childView;
                        float[] inlineMetrics = piece.getInlineMetrics();
                        minInlineExtent = Math.min(inlineMetrics[2], minInlineExtent);
                        heightEx = inlineMetrics[0];
                        descentEx = inlineMetrics[1];
                        if (childView.getPositionType() == 1 || piece.isTextInline()) {
                            descentEx *= 0.36F;
                        }
                        if (childView.getPositionType() == 2 && childView.getPreView() != null
                                && ((ElementView) childView.getPreView()).getPositionType() != 1) {
                            // This check runs after the 0.36F scaling, so a preceding sibling
                            // whose position type is not 1 zeroes the descent even for text-inline
                            // pieces. The first child (no preceding view) is never zeroed here.
                            descentEx = 0.0F;
                        }
                        width = heightEx + descentEx;
                    } else {
                        width = childView.getContentWidth(root);
                        float extraLeading;
                        if (!isFirst && (!isApply || (childView.getElementFlags() & 0x10) == 0)) {
                            extraLeading = 0.0F;
                        } else {
                            extraLeading = childView.getExtraLeading();
                        }
                        // heightEx plus descentEx always equals width plus extraLeading. For
                        // example, width 20, extraLeading 10 and alignment 0.5 give heightEx 4 +
                        // 10 = 14 and descentEx 30 - 14 = 16.
                        heightEx = 0.4F * extraLeading + childView.getAlignment(1) * width;
                        descentEx = width + extraLeading - heightEx;
                        if (extraLeading != 0.0F) {
                            // The extended width only feeds endx and tabSpan below. The leading
                            // and trailing split was already taken from the content width.
                            width = childView.getExtendedWidth(root);
                        }
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getOuterSpace(true);
                    float w2 = childView.getOuterSpace(false);
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    float below = descentEx - adjustPositon;
                    float x1 = heightEx + adjustPositon + w1;
                    if (x1 > leading) {
                        leading = x1;
                    }
                    float x2 = below + w2;
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    int tabCount = childView.getTabAttributes().tabCount;
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        tabSpan = Math.max(width / 3.6F, tabSpan);
                    }
                    childView = (ElementView) childView.getNextView();
                    first = false;
                }
                ascent2 = leading;
                info = leading + trailing;
                childView = (ElementView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        // The child's alignment fraction of its content width is placed on the
                        // leading line. For example, width 20 at 0.5 sits 10 before it.
                        float aligned = childView.getContentWidth(root) * childView.getAlignment(1);
                        if (hasTab) {
                            childView.setX(tabSpan + leading - aligned - childView.getAdjustPosition());
                        } else {
                            childView.setX(leading - aligned - childView.getAdjustPosition());
                        }
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        float iWidth = lastInline.getWidth();
                        float leadWidth = lastInline.getLeadingWidth();
                        // lastInline is split at its leading width. A positive adjust grows the
                        // part before the line, and a negative one grows the part after it.
                        float realWidth = iWidth - leadWidth;
                        if (adj2 > 0.0F) {
                            leadWidth += adj2;
                        } else if (adj2 < 0.0F) {
                            realWidth -= adj2;
                        }
                        float x1 = w1 + leadWidth;
                        // Either this view shifts to make room, or lastInline is offset to the
                        // shared line. The tab span is applied only in the second branch.
                        if (x1 > leading) {
                            float offset = x1 - leading;
                            setLeftInset(offset);
                            setX(getX() + offset);
                        } else {
                            // Subtracting a negative adjust moves lastInline further along by that
                            // amount.
                            float offset = leading - leadWidth - (adj2 < 0.0F ? adj2 : 0.0F);
                            if (hasTab) {
                                offset += tabSpan;
                            }
                            lastInline.setLeftInset(offset);
                            lastInline.setX(lastInline.getX() + offset);
                        }
                        float x2 = realWidth + w2;
                        if (x2 > trailing) {
                            setRightInset(x2 - trailing);
                        } else {
                            lastInline.setRightInset(trailing - realWidth - w2);
                        }
                    }
                } else {
                    while (childView != null) {
                        float aligned = childView.getContentWidth(root) * childView.getAlignment(1);
                        float right = info;
                        childView.setX(hasTab
                                ? right - (tabSpan + leading - aligned - childView.getAdjustPosition()
                                + childView.getContentWidth(root))
                                : right - (leading - aligned - childView.getAdjustPosition()
                                + childView.getContentWidth(root)));
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        float iWidth = lastInline.getWidth();
                        float leadWidth = lastInline.getLeadingWidth();
                        float realWidth = iWidth - leadWidth;
                        if (adj2 > 0.0F) {
                            leadWidth += adj2;
                        } else if (adj2 < 0.0F) {
                            realWidth -= adj2;
                        }
                        float x1 = w1 + leadWidth;
                        if (x1 > leading) {
                            setRightInset(x1 - leading);
                        } else {
                            lastInline.setRightInset(leading - leadWidth - adj2);
                        }
                        float x2 = realWidth + w2;
                        if (x2 > trailing) {
                            float offset = x2 - trailing;
                            setLeftInset(offset);
                            setX(getX() + offset);
                            // trailing is raised before the inset is computed, so lastInline ends
                            // flush with the enlarged trailing side.
                            trailing = x2;
                        }
                        float inset = trailing - realWidth - w2 + (adj2 > 0.0F ? adj2 : 0.0F);
                        if (hasTab) {
                            inset -= tabSpan;
                        }
                        lastInline.setLeftInset(inset);
                        lastInline.setX(lastInline.getX() + inset);
                    }
                }
                break;
            }
            case 3: {
                boolean hasTab = false;
                float leading = 0.0F;
                float trailing = 0.0F;
                endx = 0.0F;
                tabSpan = 0.0F;
                while (childView != null) {
                    if (!childView.isLaidOut()) {
                        if (childView.getPositionType() != 2
                                || childView.getType() == 0 && !((PieceView) childView).isAnchored()) {
                            totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                        }
                        childView = (ElementView) childView.getNextView();
                        continue;
                    }
                    if (childView.getType() == 0) {
                        ((PieceView) childView).prepareLayout(root);
                    }
                    float width;
                    if (!isFirst && (!isApply || (childView.getElementFlags() & 0x10) == 0)) {
                        width = childView.getContentWidth(root);
                    } else {
                        width = childView.getExtendedWidth(root);
                    }
                    totalLayoutSpan += childView.getLayoutSpan((byte) 1);
                    float adjustPositon = childView.getAdjustPosition();
                    float w1 = childView.getOuterSpace(true);
                    float w2 = childView.getOuterSpace(false);
                    if (childView.getType() != 22) {
                        endx = Math.max(endx, width + w1 + w2);
                    }
                    // Here leading holds the full child extent (width plus outer space plus
                    // adjust), so children end on the reference line rather than start on it.
                    float x1 = w1 + adjustPositon;
                    float x2 = w2 - adjustPositon;
                    if (x2 > trailing) {
                        trailing = x2;
                    }
                    float extent = width + x1;
                    if (extent > leading) {
                        leading = extent;
                    }
                    int tabCount = childView.getTabAttributes().tabCount;
                    if (tabCount > 0) {
                        hasTab = tabCount > 1;
                        tabSpan = Math.max(width / 3.6F, tabSpan);
                    }
                    childView = (ElementView) childView.getNextView();
                    first = false;
                }
                ascent2 = leading;
                info = trailing + leading;
                childView = (ElementView) getChildView();
                if (align == 0) {
                    while (childView != null) {
                        float adj = info;
                        if (hasTab) {
                            adj -= tabSpan;
                        }
                        // info minus trailing equals leading, so each child's far edge lands on
                        // leading. The tab span here is subtracted rather than added.
                        childView.setX(adj - trailing - childView.getContentWidth(root)
                                - childView.getAdjustPosition());
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        if (adj2 > 0.0F) {
                            w1 += adj2;
                        } else if (adj2 < 0.0F) {
                            w2 -= adj2;
                        }
                        if (w2 > trailing) {
                            setRightInset(w2 - trailing);
                        } else if (w2 < trailing) {
                            lastInline.setRightInset(trailing - w2);
                        }
                        float realEnd = lastInline.getWidth() + w1;
                        if (realEnd > leading) {
                            setX(getX() + realEnd - leading);
                            setLeftInset(realEnd - leading);
                            leading = realEnd;
                        } else if (!(realEnd < leading)) {
                            leading = realEnd;
                        }
                        float offset = leading - lastInline.getWidth() - lastInline.getAdjustPosition();
                        if (hasTab) {
                            offset -= tabSpan;
                        }
                        lastInline.setX(lastInline.getX() + offset);
                        lastInline.setLeftInset(offset);
                    }
                } else {
                    while (childView != null) {
                        // The mirrored X starts right after the trailing extent and is shifted by
                        // the tab span when present.
                        childView.setX(hasTab ? tabSpan + trailing + childView.getAdjustPosition()
                                : childView.getAdjustPosition() + trailing);
                        dirty = dirty || childView.getX() < 0.0F;
                        childView = (ElementView) childView.getNextView();
                    }
                    if (lastInline != null) {
                        float adj2 = lastInline.getAdjustPosition();
                        float w1 = lastInline.getOuterSpace(true);
                        float w2 = lastInline.getOuterSpace(false);
                        if (adj2 > 0.0F) {
                            w1 += adj2;
                        } else if (adj2 < 0.0F) {
                            w2 -= adj2;
                        }
                        if (w2 > trailing) {
                            setLeftInset(w2 - trailing);
                            setX(getX() + w2 - trailing);
                            trailing = w2;
                        } else if (!(w2 < trailing)) {
                            trailing = w2;
                        }
                        float realEnd = lastInline.getWidth() + w1;
                        if (realEnd > leading) {
                            setRightInset(realEnd - leading);
                        } else if (realEnd < leading) {
                            lastInline.setRightInset(leading - realEnd);
                        }
                        float offset = trailing + lastInline.getAdjustPosition();
                        if (hasTab) {
                            offset += tabSpan;
                        }
                        lastInline.setX(lastInline.getX() + offset);
                        lastInline.setLeftInset(offset);
                    }
                }
                break;
            }
            default: {
                // unknown layout type: nothing is positioned here
                endx = 0.0F;
                tabSpan = 0.0F;
                break;
            }
        }
        // Runs for every layout type. endx is the widest single child including its outer spaces,
        // leaving out type 22, or 0 when nothing was measured.
        adjustLayout(state, par, lastInline, align, endx, info,
                tabSpan);
    }
}
