package app.layout;

import doc.model.api.Document2;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.commonkit.UndoHelper;
import emo.commonkit.Measurable;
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

public class LineLayoutView
        extends BaseView
        implements Measurable, RowView, TextAnimationPainter {

    protected boolean adjustWidthEnabled;

    protected BulletView bulletView;

    private byte alignment;
    protected byte alignMode;

    private boolean collapsed;

    protected int baseOffset;
    protected int segmentLength; // 对应SEGMENT的长度

    private AdjustInfo adjustInfo;

    private int indexInBlock;

    private Vector<Integer> adjustWidthOffsets;

    private float extraSpace; // 行尾空白字符的宽度
    private float bottomMargin;

    protected TextLayoutView justifyLine2(DocAttrs docAttrs, LayoutState state, ViewSpan span, float availableWidth) {
        Document2 atomicDocument = getDocument();
        long startOffset = getStartOffset(atomicDocument);
        long elementType = ElementFactory.getElementType(startOffset);
        STAttrStyleManager attributeStyleManager = (WPStyleManager) atomicDocument.getAttributeStyleManager();
        boolean forceAlign = span.spanFlag && state.mode == 3 && elementType != 1152921504606846976L
                && elementType != 2305843009213693952L;
        boolean reversed = span.direction == 1;
        if (forceAlign) {
            span.alignment = !reversed ? (byte) 0 : (byte) 2;
        }
        alignment = span.alignment;
        BulletView bullet = bulletView;
        float usedWidth = (bullet != null ? bullet.getBulletWidth() : 0.0F) + indent;
        boolean forward = reversed && adjustWidthEnabled;
        LayoutView view = forward ? getChildView() : getLastChild();
        long endOffset = segmentLength + startOffset;
        ESegment segment = getDisplayText(atomicDocument, startOffset, endOffset - startOffset);

        // measure the blank characters at the end of the line
        float trailingWidth = 0.0F;
        TextLayoutView breakView = null;
        int index = -1;
        if (!span.hasNoJustify && !span.noAdjust) {
            int blankCount = 0;
            boolean allBlank = true;
            char nextChar = ' ';
            while (view != null) {
                TextLayoutView textView = (TextLayoutView) view;
                if (textView.isLastLine() != reversed || isInlineView(view)) {
                    index = -1;
                    break;
                }
                long viewStart = view.getStartOffset(atomicDocument);
                long viewEnd = viewStart + textView.getStartIndex();
                int segmentStart = (int) (segment.offset + viewStart - startOffset);
                index = (int) (viewEnd - viewStart + segmentStart - 1L);
                float spaceWidth;
                float ideographicSpaceWidth;
                float enSpaceWidth;
                float emSpaceWidth;
                if (view.getType() == 0) {
                    TextRunView4 run = (TextRunView4) view;
                    spaceWidth = run.getSpaceWidth(collapsed);
                    if ((state.expandLevel > 0 || state.mode == 3 && run.getTextModel().hasStyle)
                            && (elementType != 1152921504606846976L && elementType != 2305843009213693952L)) {
                        spaceWidth += state.extraWidth;
                    }
                    ideographicSpaceWidth = run.getFontMetrics().charWidth_Asian('\u3000', run.fontStyle, true, 0);
                    if (state.mode == 2 && run.getTextModel().hasStyle && elementType != 1152921504606846976L
                            && elementType != 2305843009213693952L) {
                        ideographicSpaceWidth += state.extraWidth - docAttrs.indentWidth;
                    }
                    enSpaceWidth = run.getFontMetrics().charWidth_Asian('\u2002', run.fontStyle, true, 0);
                    emSpaceWidth = run.getFontMetrics().charWidth_Asian('\u2003', run.fontStyle, true, 0);
                } else {
                    enSpaceWidth = 0.0F;
                    emSpaceWidth = 0.0F;
                    ideographicSpaceWidth = 0.0F;
                    spaceWidth = 0.0F;
                }
                for (; index >= segmentStart; index--) {
                    char ch = segment.getChar(index);
                    if (ch == ' ') {
                        if (++blankCount == 1 && view.getType() == 0) {
                            int documentIndex = baseOffset + index - segment.offset;
                            TextRunView4 run = (TextRunView4) view;
                            trailingWidth += run.getSpaceWidth(shouldCollapseSpace('\0', '\0', documentIndex,
                                    run.getFontMetrics().normalMetrics.family));
                            if ((state.expandLevel > 0 || state.mode == 3 && run.getTextModel().hasStyle)
                                    && elementType != 1152921504606846976L
                                    && elementType != 2305843009213693952L) {
                                trailingWidth += state.extraWidth;
                            }
                        } else {
                            trailingWidth += spaceWidth;
                        }
                    } else if (ch == '\u2002') {
                        blankCount++;
                        trailingWidth += enSpaceWidth;
                    } else if (ch == '\u2003') {
                        blankCount++;
                        trailingWidth += emSpaceWidth;
                    } else if (ch == '\u3000') {
                        blankCount++;
                        trailingWidth += ideographicSpaceWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            allBlank = false;
                            break;
                        }
                        blankCount++;
                        if (docAttrs.keepSpaces || ch != '\u000f' || nextChar != '\n' && nextChar != '\r') {
                            breakView = textView;
                        }
                    } else {
                        blankCount++;
                        textView.setLineSpacing(8.0F);
                    }
                    nextChar = ch;
                }
                if (!allBlank) {
                    break;
                }
                if (forward) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            }
        }

        if (UndoHelper.isBusy() && (elementType == 1152921504606846976L || elementType == 2305843009213693952L)) {
            trailingWidth = 0.0F;
        }
        float trailing = extraSpace = trailingWidth + 0.0F;
        if (!reversed && span.alignment == 0) {
            return breakView;
        }
        if (reversed) {
            originX -= trailing;
            if (span.alignment == 0) {
                adjustInfo = null;
                ESegment.releaseSegment(segment);
                return breakView;
            }
        }
        float remaining = availableWidth - usedWidth + trailingWidth + 0.0F;
        if (remaining <= 0.0F) {
            return breakView;
        }
        byte align = alignment;
        if (align == 2) {
            originX += remaining;
            adjustInfo = null;
            ESegment.releaseSegment(segment);
            return breakView;
        }
        if (align == 1) {
            originX += remaining / 2.0F;
            adjustInfo = null;
            ESegment.releaseSegment(segment);
            return breakView;
        }
        if (align == 3) {
            // the last line of a paragraph is not distributed
            char last = segment.last();
            boolean breakEndsParagraph = docAttrs.breakEndsParagraph;
            boolean paragraphEnd;
            if (last == '\n' || last == '\r') {
                paragraphEnd = true;
            } else if (breakEndsParagraph) {
                paragraphEnd = last == '\u000b' || last == '\u000f' || last == '\f';
            } else if (last != '\f') {
                paragraphEnd = false;
            } else if (segment.count > 2) {
                char before = segment.getChar(segment.offset + segment.count - 2);
                paragraphEnd = before == '\n' || before == '\r';
            } else {
                paragraphEnd = true;
            }
            if (paragraphEnd && findViewAtOffset(atomicDocument, endOffset, true) != null) {
                if (reversed) {
                    originX += remaining;
                }
                adjustInfo = null;
                ESegment.releaseSegment(segment);
                return breakView;
            }
        }
        if (remaining < 3.0F) {
            adjustInfo = null;
            ESegment.releaseSegment(segment);
            return breakView;
        }
        AdjustInfo info = adjustInfo;
        if (info == null) {
            adjustInfo = new AdjustInfo();
        } else {
            info.perCharAdjust = 0.0F;
            info.owner = null;
            info.offsets = null;
        }
        if (adjustWidthEnabled) {
            if (docAttrs.adjustWidthFlag) {
                remaining = justifyLine(atomicDocument, remaining, adjustInfo, (byte) 0, span);
            }
            if (remaining < 3.0F) {
                ESegment.releaseSegment(segment);
                return breakView;
            }
        }

        // collect the positions that receive the extra width
        boolean distributed = alignment == 3;
        Vector<Integer> adjustPoints = adjustWidthEnabled ? new Vector<Integer>() : null;
        AWHandler handler = null;
        int pointCount = 0;
        boolean scanning = true;
        boolean first = true;
        long rangeEnd = 0L;
        long rangeStart = 0L;
        while (view != null && scanning) {
            long viewStart = view.getStartOffset(atomicDocument);
            TextLayoutView textView = (TextLayoutView) view;
            long viewEnd = viewStart + textView.getStartIndex();
            int segmentStart = (int) (segment.offset + viewStart - startOffset);
            boolean multiLine = textView.isMultiLine();
            if (attributeStyleManager.getTextAdjustWidth(view.getElement()) > 0) {
                if (handler == null) {
                    handler = (AWHandler) atomicDocument.getHandler(21);
                }
                long leafStart = handler.getAWLeafStart(view);
                if (adjustWidthOffsets == null) {
                    adjustWidthOffsets = new Vector<>();
                }
                int leafStartIndex = (int) (leafStart - startOffset);
                adjustWidthOffsets.add(leafStartIndex);
                adjustWidthOffsets.add((int) (handler.getAWLeafEnd(view) - startOffset));
                if (!first) {
                    pointCount++;
                    if (adjustWidthEnabled) {
                        if (forward && view.getNextView() == null) {
                            pointCount--;
                        } else {
                            adjustPoints.add(new Integer(leafStartIndex));
                        }
                    } else {
                        rangeStart = leafStart;
                    }
                } else {
                    if (forward) {
                        pointCount++;
                        adjustPoints.add(new Integer(leafStartIndex));
                    }
                    rangeEnd = leafStart - 1L;
                    first = false;
                }
                if (forward) {
                    view = AWHandler.getNextAWLeafView(view);
                } else {
                    view = handler.getPreAWLeafView(view);
                }
            } else if (!isInlineView(view)) {
                if (!first || index == -1) {
                    index = (int) (viewEnd - viewStart + segmentStart - 1L);
                    if (!first && forward && !textView.isLastLine() && view.getNextView() == null) {
                        index--;
                    }
                }
                if (first) {
                    if (!forward || textView.isLastLine()) {
                        if (segment.getChar(index) == '\t') {
                            break;
                        }
                        if (isLastInLine()) {
                            index--;
                        }
                    }
                    rangeEnd = viewStart + index - segmentStart;
                    first = false;
                }
                boolean atAdjustBoundary = isInlineView(view.getNextView())
                        || attributeStyleManager.getTextAdjustWidth(atomicDocument.getLeaf(viewEnd)) > 0;
                long parentStart = getParent().getStartOffset(atomicDocument);
                scan:
                for (; index >= segmentStart; index--) {
                    char ch = segment.getChar(index);
                    if (ch == '\t') {
                        scanning = false;
                        break;
                    }
                    if (distributed && (atAdjustBoundary || FontUtil.canExpandAfter(ch)
                            || FontUtil.canExpandAt(ch, multiLine))
                            || !distributed && !FontUtil.isNoExpandChar(ch)) {
                        if (parentStart == viewStart) {
                            // nothing but spaces before this point in the paragraph's first view
                            int blankIndex = index;
                            while (blankIndex >= segmentStart && segment.getChar(blankIndex) == ' ') {
                                blankIndex--;
                            }
                            if (blankIndex < segmentStart) {
                                break scan;
                            }
                        }
                        pointCount++;
                        if (adjustWidthEnabled) {
                            adjustPoints.add(new Integer((int) (viewStart + index - segmentStart - startOffset)));
                        } else {
                            rangeStart = viewStart + index - segmentStart;
                        }
                        atAdjustBoundary = false;
                    }
                }
                if (forward) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            } else {
                if (!first) {
                    pointCount++;
                    if (adjustWidthEnabled) {
                        if (forward && view.getNextView() == null) {
                            pointCount--;
                        } else {
                            adjustPoints.add(new Integer((int) (viewStart - startOffset)));
                        }
                    } else {
                        rangeStart = viewStart;
                    }
                } else {
                    if (forward) {
                        pointCount++;
                        adjustPoints.add(new Integer((int) (viewStart - startOffset)));
                    }
                    rangeEnd = viewStart - 1L;
                    first = false;
                }
                if (forward) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            }
        }

        if (pointCount <= 0) {
            if (distributed) {
                if (reversed) {
                    originX += remaining;
                }
            } else {
                originX += remaining / 2.0F;
            }
            if (adjustInfo.owner == null) {
                adjustInfo = null;
            }
        } else {
            if (adjustWidthEnabled) {
                int size = adjustPoints.size();
                adjustInfo.offsets = new int[size];
                for (int i = 0; i < size; i++) {
                    adjustInfo.offsets[i] = adjustPoints.get(i);
                }
                adjustPoints.clear();
            } else {
                int[] range = new int[2];
                adjustInfo.offsets = range;
                range[0] = (int) (rangeStart - startOffset);
                range[1] = (int) (rangeEnd - startOffset);
            }
            adjustInfo.perCharAdjust = remaining / pointCount;
            LayoutView child = getChildView();
            if (distributed) {
                boolean done = false;
                float offsetX = 0.0F;
                while (child != null) {
                    if (done) {
                        child.setX(child.getLeftInset() + offsetX);
                        offsetX += child.getLayoutSpan((byte) 0);
                        child = child.getNextView();
                        continue;
                    }
                    long childStart = child.getStartOffset(atomicDocument);
                    TextLayoutView textView = (TextLayoutView) child;
                    long childEnd = textView.getStartIndex() + childStart;
                    boolean multiLine = textView.isMultiLine();
                    int charIndex = (int) (segment.offset + childStart - startOffset);
                    long relativeStart = childStart - startOffset;
                    long segmentBase = charIndex;
                    int segmentEnd = (int) (segmentBase + childEnd - childStart);
                    long expandCount = 0L;
                    while (charIndex < segmentEnd) {
                        if (attributeStyleManager.getTextAdjustWidth(child.getElement()) > 0) {
                            if (handler == null) {
                                handler = (AWHandler) atomicDocument.getHandler(21);
                            }
                            if (handler.isLastViewInAWLeaf(child)) {
                                int position = (int) (charIndex + relativeStart - segmentBase);
                                if (adjustWidthEnabled ? isAdjustPoint(position)
                                        : position >= adjustInfo.offsets[0] && position <= adjustInfo.offsets[1]) {
                                    expandCount += 1L;
                                }
                            }
                            break;
                        }
                        if (isInlineView(child)) {
                            int position = (int) (charIndex + relativeStart - segmentBase);
                            if (adjustWidthEnabled ? isAdjustPoint(position)
                                    : position >= adjustInfo.offsets[0] && position <= adjustInfo.offsets[1]) {
                                expandCount += 1L;
                            }
                            break;
                        }
                        char ch = segment.getChar(charIndex);
                        int position = (int) (charIndex + relativeStart - segmentBase);
                        boolean atBoundary = ++charIndex >= segmentEnd && (isInlineView(child.getNextView())
                                || attributeStyleManager.getTextAdjustWidth(atomicDocument.getLeaf(childEnd)) > 0);
                        if ((atBoundary || FontUtil.canExpandAfter(ch) || FontUtil.canExpandAt(ch, multiLine))
                                && (adjustWidthEnabled ? isAdjustPoint(position)
                                        : position >= adjustInfo.offsets[0] && position <= adjustInfo.offsets[1])) {
                            expandCount += 1L;
                        }
                    }
                    child.setX(child.getLeftInset() + offsetX);
                    float extra = expandCount * adjustInfo.perCharAdjust;
                    child.setWidth(child.getWidth() + extra);
                    offsetX += child.getLayoutSpan((byte) 0);
                    if (!adjustWidthEnabled && relativeStart + (childEnd - childStart) > adjustInfo.offsets[1]) {
                        done = true;
                    }
                    child = child.getNextView();
                }
            } else {
                boolean done = false;
                float offsetX = 0.0F;
                while (child != null) {
                    if (done) {
                        child.setX(child.getLeftInset() + offsetX);
                        offsetX += child.getLayoutSpan((byte) 0);
                        child = child.getNextView();
                        continue;
                    }
                    long childStart = child.getStartOffset(atomicDocument);
                    long childEnd = ((TextLayoutView) child).getStartIndex() + childStart;
                    int charIndex = (int) (segment.offset + childStart - startOffset);
                    child.setX(child.getLeftInset() + offsetX);
                    long expandCount;
                    if (adjustWidthEnabled) {
                        long segmentBase = charIndex;
                        int segmentEnd = (int) (childEnd - childStart + segmentBase);
                        expandCount = 0L;
                        for (; charIndex < segmentEnd; charIndex++) {
                            segment.getChar(charIndex);
                            if (isAdjustPoint((int) (charIndex + childStart - segmentBase - startOffset))) {
                                expandCount += 1L;
                                if (isInlineView(child)
                                        || attributeStyleManager.getTextAdjustWidth(child.getElement()) > 0) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long relativeStart = childStart - startOffset;
                        childEnd -= startOffset;
                        int[] range = adjustInfo.offsets;
                        if (childEnd > range[0] && relativeStart <= range[1]) {
                            if (attributeStyleManager.getTextAdjustWidth(child.getElement()) > 0) {
                                if (handler == null) {
                                    handler = (AWHandler) atomicDocument.getHandler(21);
                                }
                                if (!handler.isLastViewInAWLeaf(child)) {
                                    expandCount = 0L;
                                } else {
                                    expandCount = 1L;
                                }
                            } else if (!isInlineView(child)) {
                                expandCount = Math.min(adjustInfo.offsets[1] + 1, childEnd)
                                        - Math.max(adjustInfo.offsets[0], relativeStart);
                            } else {
                                expandCount = 1L;
                            }
                        } else {
                            expandCount = 0L;
                        }
                    }
                    float extra = expandCount * adjustInfo.perCharAdjust;
                    child.setWidth(child.getWidth() + extra);
                    offsetX += child.getLayoutSpan((byte) 0);
                    if (!adjustWidthEnabled && childEnd >= adjustInfo.offsets[1] + 1) {
                        done = true;
                    }
                    child = child.getNextView();
                }
            }
            indent += remaining;
        }
        ESegment.releaseSegment(segment);
        return breakView;
    }

    public void setSegmentLength(int baseOffset) {
        this.segmentLength = baseOffset - this.baseOffset;
    }
}
