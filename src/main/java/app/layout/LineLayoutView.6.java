package app.layout;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.doors.EditableObject;
import emo.commonkit.font.FontUtil;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.model.WPStyleManager;
import java.util.Vector;

public class LineLayoutView extends BaseView
        implements EditableObject, RowView, TextAnimationPainter {

    protected int baseOffset;

    protected int segmentLength;

    protected float ascent2;

    private float bottomMargin;

    protected BulletView bulletView;

    protected boolean adjustWidthEnabled;

    private byte alignment;

    protected byte alignMode;

    private boolean collapsed;

    private int indexInBlock;

    private AdjustInfo adjustInfo;

    private Vector<Integer> adjustWidthOffsets;

    private float extraSpace;

    public AdjustInfo getWrapInfo() {
        return adjustInfo;
    }

    public float getBaseline() {
        return ascent2;
    }

    protected TextLayoutView justifyLine(DocAttrs attrs, LayoutState ls, ViewSpan cs, float x2) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        STAttrStyleManager mgr = (WPStyleManager) doc.getAttributeStyleManager();
        long kindFlag = ElementFactory.getKindFlags(startOffset);
        boolean isCustom = cs.autoAlign && ls.gridType == 3
                && kindFlag != 1152921504606846976L
                && kindFlag != 2305843009213693952L;
        boolean firstInBlock = cs.flowMode == 1;
        if (isCustom) {
            cs.alignment = firstInBlock ? (byte) 2 : (byte) 0;
        }
        boolean isRTL = layoutDirection == 2;
        alignment = cs.alignment;
        float bulletWidth = bulletView != null ? bulletView.getWidth() : 0.0f;
        float startX = bulletWidth + lineWidth;
        boolean dua2 = firstInBlock && adjustWidthEnabled;
        LayoutView scan = dua2 ? getChildView() : getLastChild();
        long endOffset = segmentLength + startOffset;
        ESegment seg = getDisplayText(doc, startOffset, endOffset - startOffset);
        float spaceTotal = 0.0f;
        TextLayoutView lastView = null;
        int segEnd = -1;
        // Measure the blanks and breaks at the end of the line, walking backwards.
        if (!cs.preserveSpaces && !cs.preserveEnd) {
            int trailingCount = 0;
            boolean allSpace = true;
            char pending = ' ';
            while (scan != null) {
                TextLayoutView currentView = (TextLayoutView) scan;
                if (currentView.isLastLine() != firstInBlock || isInlineView(scan)) {
                    segEnd = -1;
                    break;
                }
                long viewStart = scan.getStartOffset(doc);
                long viewEnd = scan.getEndOffset(doc);
                int segIndex = (int) (seg.offset + viewStart - startOffset);
                segEnd = (int) (viewEnd - viewStart + segIndex - 1L);
                float leafSpan;
                float leafEmSpan;
                float leafEnSpan;
                float leafIdeoSpan;
                if (scan.getType() == 0) {
                    WriteContext leaf = (WriteContext) scan;
                    byte fitFlags = leaf.getFitFlags();
                    if ((byte) (fitFlags >> 4) == 0 && (byte) (fitFlags & 0xf) == 0
                            && (scan.getDirection() == 3 || scan.getDirection() == 2)) {
                        leafSpan = leaf.getFixedSpaceWidth(doc);
                        leafEmSpan = 0.0f;
                        leafEnSpan = 0.0f;
                        leafIdeoSpan = 0.0f;
                    } else {
                        leafSpan = leaf.getSpaceWidth(collapsed);
                        if ((ls.spacingMode > 0 || ls.gridType == 3 && leaf.getTextAttrs().gridSnap)
                                && (kindFlag != 1152921504606846976L && kindFlag != 2305843009213693952L)) {
                            leafSpan += ls.charPitch;
                        }
                        leafIdeoSpan = leaf.getFontInfo().charWidth_Asian('\u3000', leaf.fontSize, true, 0);
                        if (ls.gridType == 2 && leaf.getTextAttrs().gridSnap
                                && kindFlag != 1152921504606846976L && kindFlag != 2305843009213693952L) {
                            leafIdeoSpan += ls.charPitch - attrs.gridBase;
                        }
                        leafEnSpan = leaf.getFontInfo().charWidth_Asian('\u2002', leaf.fontSize, true, 0);
                        leafEmSpan = leaf.getFontInfo().charWidth_Asian('\u2003', leaf.fontSize, true, 0);
                    }
                } else {
                    leafEmSpan = 0.0f;
                    leafEnSpan = 0.0f;
                    leafSpan = 0.0f;
                    leafIdeoSpan = 0.0f;
                }
                char ch;
                while (true) {
                    if (segEnd < segIndex) {
                        ch = pending;
                        break;
                    }
                    ch = seg.getChar(segEnd);
                    if (ch == ' ') {
                        trailingCount++;
                        if (trailingCount == 1 && scan.getType() == 0) {
                            int offset = baseOffset + segEnd - seg.offset;
                            WriteContext leaf = (WriteContext) scan;
                            spaceTotal += leaf.getSpaceWidth(
                                    isPunctuationPair('\0', '\0', offset, leaf.getFontInfo().normalMetrics.family));
                            if ((ls.spacingMode > 0 || ls.gridType == 3 && leaf.getTextAttrs().gridSnap)
                                    && kindFlag != 1152921504606846976L
                                    && kindFlag != 2305843009213693952L) {
                                spaceTotal += ls.charPitch;
                            }
                        } else {
                            spaceTotal += leafSpan;
                        }
                    } else if (ch == '\u2002') {
                        trailingCount++;
                        spaceTotal += leafEnSpan;
                    } else if (ch == '\u2003') {
                        trailingCount++;
                        spaceTotal += leafEmSpan;
                    } else if (ch == '\u3000') {
                        trailingCount++;
                        spaceTotal += leafIdeoSpan;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            allSpace = false;
                            break;
                        }
                        trailingCount++;
                        if (attrs.markBreaks || ch != '\u000f' || pending != '\n' && pending != '\r') {
                            lastView = currentView;
                        }
                    } else {
                        trailingCount++;
                        currentView.setLineSpacing(8.0f);
                    }
                    segEnd--;
                    pending = ch;
                }
                if (!allSpace) {
                    break;
                }
                scan = dua2 ? scan.getNextView() : scan.getPreView();
                pending = ch;
            }
        }
        float trailingSpan = spaceTotal + 0.0f;
        bottomMargin = trailingSpan;
        if (isRTL) {
            if (!firstInBlock && cs.alignment == 0) {
                return lastView;
            }
            if (firstInBlock && cs.alignment == 2) {
                setY(x2 - lineWidth);
                return lastView;
            }
        } else if (!firstInBlock) {
            float limit = ls.availableSpan;
            setY(x2 > limit ? limit - lineWidth : x2 - lineWidth);
            if (cs.alignment == 0) {
                return lastView;
            }
        } else {
            setY(getTopInset());
            if (cs.alignment == 2) {
                return lastView;
            }
        }

        float freeSpace;
        placement:
        {
            if (isRTL) {
                byte align = alignment;
                if (align == 0) {
                    alignOffset = -trailingSpan;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                freeSpace = x2 - startX + spaceTotal + 0.0f;
                if (freeSpace <= 0.0f) {
                    return lastView;
                }
                if (align == 2) {
                    alignOffset += freeSpace;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (align == 1) {
                    if (!firstInBlock) {
                        alignOffset += freeSpace / 2.0f;
                    } else {
                        alignOffset = freeSpace / 2.0f - trailingSpan;
                    }
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (firstInBlock) {
                    alignOffset = -trailingSpan;
                }
                if (align == 3) {
                    // A line that ends its paragraph is not stretched.
                    char last = seg.last();
                    if (last != '\n' && last != '\r') {
                        boolean breaksEnd = attrs.breaksEndParagraph;
                        if (!breaksEnd || last != '\u000b' && last != '\u000f' && last != '\f') {
                            if (breaksEnd || last != '\f') {
                                break placement;
                            }
                            int count = seg.count;
                            if (count > 2) {
                                char c = seg.getChar(seg.offset + count - 2);
                                if (c != '\n' && c != '\r') {
                                    break placement;
                                }
                            }
                        }
                    }
                    if (findViewAtOffset(doc, endOffset, true) != null) {
                        if (firstInBlock) {
                            alignOffset = x2 - lineWidth;
                        }
                        adjustInfo = null;
                        ESegment.releaseSegment(seg);
                        return lastView;
                    }
                }
            } else {
                byte align = alignment;
                if (align == 2) {
                    alignOffset = -trailingSpan;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                freeSpace = x2 - startX + spaceTotal + 0.0f;
                if (freeSpace <= 0.0f) {
                    return lastView;
                }
                if (align == 0) {
                    alignOffset += freeSpace;
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (align == 1) {
                    if (firstInBlock) {
                        alignOffset += freeSpace / 2.0f;
                    } else {
                        alignOffset = freeSpace / 2.0f - trailingSpan;
                    }
                    adjustInfo = null;
                    ESegment.releaseSegment(seg);
                    return lastView;
                }
                if (!firstInBlock) {
                    alignOffset = -trailingSpan;
                }
                if (align == 3) {
                    // A line that ends its paragraph is not stretched.
                    char last = seg.last();
                    if (last != '\n' && last != '\r') {
                        boolean breaksEnd = attrs.breaksEndParagraph;
                        if (!breaksEnd || last != '\u000b' && last != '\u000f' && last != '\f') {
                            if (breaksEnd || last != '\f') {
                                break placement;
                            }
                            int count = seg.count;
                            if (count > 2) {
                                char c = seg.getChar(seg.offset + count - 2);
                                if (c != '\n' && c != '\r') {
                                    break placement;
                                }
                            }
                        }
                    }
                    if (findViewAtOffset(doc, endOffset, true) != null) {
                        if (!firstInBlock) {
                            alignOffset = x2 - lineWidth;
                        }
                        adjustInfo = null;
                        ESegment.releaseSegment(seg);
                        return lastView;
                    }
                }
            }
        }
        if (freeSpace < 3.0f) {
            adjustInfo = null;
            ESegment.releaseSegment(seg);
            return lastView;
        }
        AdjustInfo info = adjustInfo;
        if (info == null) {
            adjustInfo = new AdjustInfo();
        } else {
            info.gap = 0.0f;
            info.ranges = null;
            info.positions = null;
        }
        if (adjustWidthEnabled) {
            if (attrs.adjustWidth) {
                freeSpace = applyAdjustWidth(doc, freeSpace, adjustInfo, (byte) 1, cs);
            }
            if (freeSpace < 3.0f) {
                ESegment.releaseSegment(seg);
                return lastView;
            }
        }
        boolean isSpaceAlign = alignment == 3;
        Vector<Integer> v = adjustWidthEnabled ? new Vector<>() : null;
        AWHandler awHandler = null;
        int spaceCount = 0;
        boolean interrupted = false;
        boolean firstHit = true;
        long firstEndHit = 0L;
        long lastHit = 0L;
        // Collect the positions that take a share of the free space.
        while (scan != null && !interrupted) {
            long viewStart = scan.getStartOffset(doc);
            long viewEnd = scan.getEndOffset(doc);
            int segIndex = (int) (seg.offset + viewStart - startOffset);
            TextLayoutView currentView = (TextLayoutView) scan;
            boolean multiLine = currentView.isMultiLine();
            if (mgr.getTextAdjustWidth(scan.getElement()) > 0) {
                if (awHandler == null) {
                    awHandler = (AWHandler) doc.getHandler(21);
                }
                long awStart = awHandler.getAWLeafStart(scan);
                if (adjustWidthOffsets == null) {
                    adjustWidthOffsets = new Vector<>();
                }
                int awIndex = (int) (awStart - startOffset);
                adjustWidthOffsets.add(Integer.valueOf(awIndex));
                adjustWidthOffsets.add(Integer.valueOf((int) (awHandler.getAWLeafEnd(scan) - startOffset)));
                if (!firstHit) {
                    spaceCount++;
                    if (adjustWidthEnabled) {
                        if (dua2 && scan.getNextView() == null) {
                            spaceCount--;
                        } else {
                            v.add(new Integer(awIndex));
                        }
                    } else {
                        lastHit = awStart;
                    }
                } else {
                    if (dua2) {
                        spaceCount++;
                        v.add(new Integer(awIndex));
                    }
                    firstEndHit = awStart - 1L;
                    firstHit = false;
                }
                if (dua2) {
                    scan = AWHandler.getNextAWLeafView(scan);
                } else {
                    scan = awHandler.getPreAWLeafView(scan);
                }
            } else if (!isInlineView(scan)) {
                if (!firstHit || segEnd == -1) {
                    segEnd = (int) (viewEnd - viewStart + segIndex - 1L);
                    if (!firstHit && dua2 && !currentView.isLastLine() && scan.getNextView() == null) {
                        segEnd--;
                    }
                }
                if (firstHit) {
                    if (!dua2 || currentView.isLastLine()) {
                        if (seg.getChar(segEnd) == '\t') {
                            break;
                        }
                        if (isLastInLine()) {
                            segEnd--;
                        }
                    }
                    firstEndHit = viewStart + segEnd - segIndex;
                    firstHit = false;
                }
                boolean isLatinText = isInlineView(scan.getNextView())
                        || mgr.getTextAdjustWidth(doc.getLeaf(viewEnd)) > 0;
                for (; segEnd >= segIndex; segEnd--) {
                    char ch = seg.getChar(segEnd);
                    if (ch == '\t') {
                        interrupted = true;
                        break;
                    }
                    if (isSpaceAlign && (isLatinText || FontUtil.isJustifySpace(ch)
                            || FontUtil.isJustifyBreak(ch, multiLine))
                            || !isSpaceAlign && !FontUtil.isNoStretch(ch)) {
                        spaceCount++;
                        if (adjustWidthEnabled) {
                            v.add(new Integer((int) (viewStart + segEnd - segIndex - startOffset)));
                        } else {
                            lastHit = viewStart + segEnd - segIndex;
                        }
                        if (isLatinText) {
                            isLatinText = false;
                        }
                    }
                }
                if (dua2) {
                    scan = scan.getNextView();
                } else {
                    scan = scan.getPreView();
                }
            } else {
                if (!firstHit) {
                    spaceCount++;
                    if (adjustWidthEnabled) {
                        if (dua2 && scan.getNextView() == null) {
                            spaceCount--;
                        } else {
                            v.add(new Integer((int) (viewStart - startOffset)));
                        }
                    } else {
                        lastHit = viewStart;
                    }
                } else {
                    if (dua2) {
                        spaceCount++;
                        v.add(new Integer((int) (viewStart - startOffset)));
                    }
                    firstEndHit = viewStart - 1L;
                    firstHit = false;
                }
                if (dua2) {
                    scan = scan.getNextView();
                } else {
                    scan = scan.getPreView();
                }
            }
        }
        if (spaceCount <= 0) {
            if (isSpaceAlign) {
                if (firstInBlock && isRTL || !firstInBlock && !isRTL) {
                    alignOffset += freeSpace;
                }
            } else {
                alignOffset += freeSpace / 2.0f;
            }
            if (adjustInfo.ranges == null) {
                adjustInfo = null;
            }
        } else {
            if (adjustWidthEnabled) {
                int size = v.size();
                adjustInfo.positions = new int[size];
                for (int i = 0; i < size; i++) {
                    adjustInfo.positions[i] = v.get(i);
                }
                v.clear();
            } else {
                AdjustInfo rangeInfo = adjustInfo;
                int[] range = new int[2];
                rangeInfo.positions = range;
                range[0] = (int) (lastHit - startOffset);
                range[1] = (int) (firstEndHit - startOffset);
            }
            adjustInfo.gap = freeSpace / spaceCount;
            LayoutView child = getChildView();
            if (isSpaceAlign) {
                boolean gotLastOffset = false;
                float accumulated = 0.0f;
                while (child != null) {
                    if (gotLastOffset) {
                        child.setY(child.getTopInset() + accumulated);
                        accumulated += child.getLayoutSpan((byte) 1);
                        child = child.getNextView();
                        continue;
                    }
                    long viewStart = child.getStartOffset(doc);
                    long viewEnd = child.getEndOffset(doc);
                    int segIndex = (int) (seg.offset + viewStart - startOffset);
                    boolean multiLine = ((TextLayoutView) child).isMultiLine();
                    long lineStart = viewStart - startOffset;
                    long viewLength = viewEnd - viewStart;
                    long segBase = segIndex;
                    int segLimit = (int) (viewLength + segBase);
                    long extraCount = 0L;
                    while (segIndex < segLimit) {
                        Element2 element = child.getElement();
                        if (mgr.getTextAdjustWidth(element) > 0) {
                            if (awHandler == null) {
                                awHandler = (AWHandler) doc.getHandler(21);
                            }
                            if (!awHandler.isLastViewInAWLeaf(child)) {
                                break;
                            }
                            int linePos = (int) (segIndex + lineStart - segBase);
                            if (adjustWidthEnabled ? containsCode(linePos)
                                    : linePos >= adjustInfo.positions[0] && linePos <= adjustInfo.positions[1]) {
                                extraCount++;
                            }
                            break;
                        }
                        if (isInlineView(child)) {
                            int linePos = (int) (segIndex + lineStart - segBase);
                            if (adjustWidthEnabled ? containsCode(linePos)
                                    : linePos >= adjustInfo.positions[0] && linePos <= adjustInfo.positions[1]) {
                                extraCount++;
                            }
                            break;
                        }
                        char ch = seg.getChar(segIndex);
                        int linePos = (int) (segIndex + lineStart - segBase);
                        segIndex++;
                        boolean atAdjustEdge = segIndex >= segLimit
                                && (isInlineView(child.getNextView())
                                || mgr.getTextAdjustWidth(doc.getLeaf(viewEnd)) > 0);
                        if (atAdjustEdge || FontUtil.isJustifySpace(ch) || FontUtil.isJustifyBreak(ch, multiLine)) {
                            if (adjustWidthEnabled ? containsCode(linePos)
                                    : linePos >= adjustInfo.positions[0] && linePos <= adjustInfo.positions[1]) {
                                extraCount++;
                            }
                        }
                    }
                    child.setY(accumulated + child.getTopInset());
                    float viewExtra = extraCount * adjustInfo.gap;
                    if (!isRTL && child.getType() == 22) {
                        child.setTopInset(viewExtra);
                    } else {
                        child.setHeight(child.getHeight() + viewExtra);
                    }
                    accumulated += child.getLayoutSpan((byte) 1);
                    if (!adjustWidthEnabled && lineStart + viewLength > adjustInfo.positions[1]) {
                        gotLastOffset = true;
                    }
                    child = child.getNextView();
                }
            } else {
                boolean gotLastOffset = false;
                float accumulated = 0.0f;
                while (child != null) {
                    ((TextLayoutView) child).isLastLine();
                    if (gotLastOffset) {
                        child.setY(child.getTopInset() + accumulated);
                        accumulated += child.getLayoutSpan((byte) 1);
                        child = child.getNextView();
                        continue;
                    }
                    long viewStart = child.getStartOffset(doc);
                    long viewEnd = child.getEndOffset(doc);
                    int segIndex = (int) (seg.offset + viewStart - startOffset);
                    child.setY(child.getTopInset() + accumulated);
                    long extraCount;
                    if (adjustWidthEnabled) {
                        long segBase = segIndex;
                        int segLimit = (int) (viewEnd - viewStart + segBase);
                        extraCount = 0L;
                        for (; segIndex < segLimit; segIndex++) {
                            seg.getChar(segIndex);
                            if (containsCode((int) (segIndex + viewStart - segBase - startOffset))) {
                                extraCount++;
                                if (isInlineView(child)
                                        || mgr.getTextAdjustWidth(child.getElement()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long lineStart = viewStart - startOffset;
                        viewEnd -= startOffset;
                        int[] range = adjustInfo.positions;
                        if (viewEnd > range[0] && lineStart <= range[1]) {
                            if (mgr.getTextAdjustWidth(child.getElement()) > 0) {
                                if (awHandler == null) {
                                    awHandler = (AWHandler) doc.getHandler(21);
                                }
                                extraCount = awHandler.isLastViewInAWLeaf(child) ? 1L : 0L;
                            } else if (!isInlineView(child)) {
                                extraCount = Math.min(adjustInfo.positions[1] + 1, viewEnd)
                                        - Math.max(adjustInfo.positions[0], lineStart);
                            } else {
                                extraCount = 1L;
                            }
                        } else {
                            extraCount = 0L;
                        }
                    }
                    float viewExtra = extraCount * adjustInfo.gap;
                    child.setHeight(child.getHeight() + viewExtra);
                    accumulated += child.getLayoutSpan((byte) 1);
                    if (!adjustWidthEnabled && viewEnd >= adjustInfo.positions[1] + 1) {
                        gotLastOffset = true;
                    }
                    child = child.getNextView();
                }
            }
            lineWidth += freeSpace;
        }
        ESegment.releaseSegment(seg);
        return lastView;
    }
}
