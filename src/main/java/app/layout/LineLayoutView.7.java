package app.layout;

import doc.model.api.Document2;
import emo.simpletext.model.ESegment;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.RowView;
import emo.interfaces.pg.TextAnimationPainter;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.simpletext.view.ViewSpan;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.model.ElementFactory;
import emo.commonkit.font.FontUtil;
import emo.commonkit.TextRow;

import java.util.ArrayList;

public class LineLayoutView extends BaseView implements TextRow, RowView, TextAnimationPainter {
    private byte alignment;
    protected OffsetValueTable borderGroup;
    protected BulletView bulletView;
    private float extraSpace;
    private AdjustInfo adjustInfo;
    protected int segmentLength;
    private float bottomMargin;
    private int indexInBlock;
    private RevisionState firstChild;
    private ArrayList<Integer> breakPoints = new ArrayList<>();
    protected byte alignMode;
    private boolean collapsed;
    protected boolean noJustify;
    protected boolean adjustWidthEnabled;
    protected int baseOffset;

    public LayoutView findViewAt(long offset, boolean isForward) {
        Document2 doc = getDocument();
        long areaEndOffset = doc.getAreaEndOffset(offset);
        LayoutView view = null;
        boolean isContains = true;
        boolean b = false;
        long elemEnd = -1;
        long start = -1;

        while (isContains) {
            for (view = getChildView(); view != null;) {
                long startOffset = view.getStartOffset(doc);
                long endOffset = view.getEndOffset(doc);

                if ((startOffset < offset && offset < endOffset)
                        || startOffset == offset && !isForward
                        || offset == endOffset && (isForward || b)) {
                    isContains = false;
                    break;
                }

                view = view.getNextView();
            }

            if (view == null) {
                if (b) {
                    if (elemEnd == -1) {
                        elemEnd = getEndOffset(doc);
                        start = getStartOffset(doc);

                        if (offset < start || offset > elemEnd || offset > areaEndOffset) {
                            return view;
                        }
                        if ((offset == areaEndOffset && !isForward) || (offset == start && isForward) || (offset == elemEnd && !isForward)) {
                            return view;
                        }

                        if (offset == elemEnd && isForward) {
                            offset--;
                        }

                        if (isForward) {
                            offset = doc.getLeafStartOffset(offset);
                        } else {
                            offset = doc.getLeafEndOffset(offset);
                        }
                    } else {
                        if (offset < start || offset > elemEnd || offset > areaEndOffset) {
                            return view;
                        }
                        if ((offset == areaEndOffset && !isForward) || (offset == start && isForward) || (offset == elemEnd && !isForward)) {
                            return view;
                        }

                        if (isForward) {
                            offset--;
                            offset = doc.getLeafStartOffset(offset);
                        } else {
                            offset = doc.getLeafEndOffset(offset);
                        }
                    }
                } else {
                    b = true;
                }
            }
        }

        return view;
    }

    public LayoutView findViewAtOffset(Document2 doc, long offset, boolean isForward) {
        LayoutView view = getChildView();
        for (; view != null; view = view.getNextView()) {
            long start = view.getStartOffset(doc);
            long end = view.getEndOffset(doc);

            if ((start < offset && offset < end) || (start == offset && !isForward) || (offset == end && isForward)) {
                break;
            }
        }
        return view;
    }

    @Override
    public float getJustifyOffset(long pos, float offset, DocAttrs attrs, ViewSpan span, Document2 doc) {
        // a parent of type 41 takes no justify offset
        if (getParent().getType() == 41) {
            return 0;
        }
        if (!dirty) {
            if (borderGroup == null) {
                return 0;
            }
            return borderGroup.getValue(pos);
        } else if (attrs == null || span == null || noJustify) {
            float result = 0;
            if (span != null && span.offsetMap != null) {
                result = span.offsetMap.getOffset(pos);
            }
            return result;
        } else {
            if (!attrs.charGrid && !attrs.lineGrid && !span.charAdjusted && !span.spaceAdjusted && !span.wordAdjusted) {
                return 0;
            }
            return offset - CellWriter.measureOffset((int) pos, offset, this, attrs, null, span, doc);
        }
    }

    public float getMinSpacing() {
        return bottomMargin;
    }

    public float getSpaceWidth(ViewSpan span) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long endOffset = startOffset + segmentLength;
        ESegment segment = getDisplayText(doc, startOffset, endOffset - startOffset);

        LayoutView child;
        boolean isLastLine = span.lineState == 1;
        boolean useAdjust = isLastLine && adjustWidthEnabled;
        boolean remove = !useAdjust;

        if (remove) {
            child = getLastChild();
        } else {
            child = getChildView();
        }

        float hyphenWidth, enSpaceWidth, emSpaceWidth, ideographSpaceWidth;
        int count = 0;
        float width = 0;

        boolean b = true;
        while (child != null) {
            TextLayoutView textLayoutView = (TextLayoutView) child;
            if (textLayoutView.isLastLine() != isLastLine || isInlineView(child)) {
                break;
            }

            long childStart = child.getStartOffset(doc);
            long childEnd = childStart + textLayoutView.getStartIndex();
            int start = (int) (childStart + segment.offset - startOffset);
            int count1 = (int) (start + (childEnd - childStart) - 1);

            if (child.getType() == 0) {
                TextRunView4 trv = (TextRunView4) child;
                hyphenWidth = trv.getSpaceWidth(collapsed);
                ideographSpaceWidth = trv.getFont().charWidth_Asian('\u3000', trv.fontStyle, true, 0);
                enSpaceWidth = trv.getFont().charWidth_Asian('\u2002', trv.fontStyle, true, 0);
                emSpaceWidth = trv.getFont().charWidth_Asian('\u2003', trv.fontStyle, true, 0);
            } else {
                ideographSpaceWidth = 0;
                enSpaceWidth = 0;
                hyphenWidth = 0;
                emSpaceWidth = 0;
            }

            for (int i = count1; i >= start; i--) {
                char ch = segment.getChar(i);
                switch (ch) {
                    case ' ':
                        if (++count == 1 && child.getType() == 0) {
                            int index = i - segment.offset + baseOffset;
                            TextRunView4 textRunView4 = (TextRunView4) child;
                            boolean isHalfpunctuation = isPunctuationPair((char) 0, (char) 0, index, textRunView4.getFont().normalMetrics.family);
                            width += textRunView4.getSpaceWidth(isHalfpunctuation);
                        } else {
                            width += hyphenWidth;
                        }
                        break;
                    case '\u2002':
                        count++;
                        width += enSpaceWidth;
                        break;
                    case '\u2003':
                        count++;
                        width += emSpaceWidth;
                        break;
                    case '\u3000':
                        count++;
                        width += ideographSpaceWidth;
                        break;
                    case '\u000b':
                    case '\n':
                    case '\r':
                        count++;
                        textLayoutView.setLineSpacing(8);
                        break;
                    case '\f':
                    case '\u000e':
                    case '\u000f':
                        count++;
                        break;
                    default:
                        b = false;
                }

                if (!b) {
                    break;
                }
            }

            if (!b) {
                break;
            }
            if (remove) {
                child = child.getPreView();
            } else {
                child = child.getNextView();
            }
        }
        return width;
    }

    @Override
    public int findCharPosition(int offset) {
        if (adjustInfo != null && !dirty && adjustInfo.entries != null) {
            offset -= baseOffset;
            int w = adjustInfo.entries.length;
            for (int i = 0; i < w; i++) {
                if (offset == (adjustInfo.entries[i] & 0xFFFF)) {
                    return adjustInfo.entries[i];
                }
            }
        }
        return 0;
    }

    public ArrayList<Integer> getBreakPoints() {
        return breakPoints;
    }

    @Override
    public boolean isPunctuationPair(char lastEndChar, char curStartChar, int index, String fontName) {
        boolean is = false;
        if (collapsed && !FontUtil.isExcludedFont(fontName)) {
            if (lastEndChar == 0) {
                int i = index - baseOffset - 1;
                if (i >= 0) {
                    Document2 doc = getDocument();
                    lastEndChar = doc.getChar(getStartOffset(doc) + i);
                }
            }
            if (curStartChar == 0) {
                Document2 doc = getDocument();
                long elemEnd = getElemEnd(doc);
                long elemStart = getElemStart(doc);
                if (index + elemStart < elemEnd) {
                    long offset = getStartOffset(doc);
                    int i = index - baseOffset + 1;
                    curStartChar = doc.getChar(offset + i);
                } else {
                    curStartChar = ' ';
                }
            }
            is = FontUtil.canCompress(lastEndChar, curStartChar);
        }
        return is;
    }

    public float measureSpaces(ViewSpan span) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        boolean isLastLine = span.lineState == 1;
        alignment = span.alignment;
        if (bulletView != null) {
            bulletView.reset();
        }

        boolean useAdjust = isLastLine && adjustWidthEnabled;
        LayoutView view = useAdjust ? getChildView() : getLastChild();
        float availableWidth = 0;

        ESegment segment = getDisplayText(doc, startOffset, segmentLength + startOffset - startOffset);
        boolean b = true;
        if (span.ignoreSpaces) {
            return availableWidth;
        }

        int count = 0;
        float hyphenWidth = 0, enSpaceWidth = 0, emspaceWidth = 0, ideographSpaceWidth = 0;
        while (view != null) {
            TextLayoutView child = (TextLayoutView) view;
            if (child.isLastLine() != isLastLine || isInlineView(view)) {
                break;
            }
            long runStartOffset = view.getStartOffset(doc);
            long runEndOffset = view.getEndOffset(doc);

            int i = (int) (segment.offset + runStartOffset - startOffset);
            int endIndex = (int) (i + (runEndOffset - runStartOffset) - 1);

            if (view.getType() == 0) {
                TextRunView4 trv = (TextRunView4) view;
                byte direction = trv.getScriptFlags();
                if ((byte) (direction >> 4) == 0 &&
                        (byte) (direction & 0xf) == 0 &&
                        (view.getDirection() == 3 || view.getDirection() == 2)) {
                    hyphenWidth = trv.getTextWidth(doc);
                    ideographSpaceWidth = 0;
                    enSpaceWidth = 0;
                    emspaceWidth = 0;
                } else {
                    hyphenWidth = trv.getSpaceWidth(collapsed);
                    ideographSpaceWidth = trv.getFont().charWidth_Asian('\u3000', trv.fontStyle, true, 0);
                    enSpaceWidth = trv.getFont().charWidth_Asian('\u2002', trv.fontStyle, true, 0);
                    emspaceWidth = trv.getFont().charWidth_Asian('\u2003', trv.fontStyle, true, 0);
                }
            } else {
                ideographSpaceWidth = 0;
                enSpaceWidth = 0;
                hyphenWidth = 0;
                emspaceWidth = 0;
            }
            for (int j = endIndex; j >= i; j--) {
                char ch = segment.getChar(j);
                switch (ch) {
                    case ' ':
                        count++;
                        if (count == 1 && view.getType() == 0) {
                            int index = j - segment.offset + baseOffset;
                            TextRunView4 textRunView4 = (TextRunView4) view;
                            boolean isHalfpunctuation = isPunctuationPair((char) 0, (char) 0, index, textRunView4.getFont().normalMetrics.family);
                            availableWidth += textRunView4.getSpaceWidth(isHalfpunctuation);
                        } else {
                            availableWidth += hyphenWidth;
                        }
                        break;
                    case '\u2002':
                        count++;
                        availableWidth += enSpaceWidth;
                        break;
                    case '\u2003':
                        count++;
                        availableWidth += emspaceWidth;
                        break;
                    case '\u3000':
                        count++;
                        availableWidth += ideographSpaceWidth;
                        break;
                    case '\u000b':
                    case '\n':
                    case '\r':
                        count++;
                        child.setLineSpacing(8);
                        break;
                    case '\f':
                    case '\u000e':
                    case '\u000f':
                        count++;
                        break;
                    default:
                        b = false;
                }

                if (!b) {
                    break;
                }
            }

            if (!b) {
                break;
            }
            if (useAdjust) {
                view = view.getNextView();
            } else {
                view = view.getPreView();
            }
        }
        return availableWidth;
    }

    public RevisionState getAttrs() {
        return firstChild;
    }

    public float getSpacing() {
        return extraSpace;
    }

    protected float measureJustifiedWidth(DocAttrs attrs, LayoutState status, ViewSpan span) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long specialType = ElementFactory.getAreaType(startOffset);
        // grid adjustments are skipped for the area types 0x1000000000000000L and 0x2000000000000000L
        boolean isHeaderOrFooter = false;
        if (span.autoAlign) {
            if (status.gridType == 3
                    && specialType != 1152921504606846976L
                    && specialType != 2305843009213693952L) {
                isHeaderOrFooter = true;
            } else {
                isHeaderOrFooter = false;
            }
        }
        boolean isLastLine = span.lineState == 1;
        if (isHeaderOrFooter) {
            if (isLastLine) {
                span.alignment = 2;
            } else {
                span.alignment = 0;
            }
        }

        if (bulletView != null) {
            bulletView.reset();
        }

        boolean useAdjust = isLastLine && adjustWidthEnabled;
        LayoutView view = useAdjust ? getChildView() : getLastChild();
        ESegment segment = getDisplayText(doc, startOffset, segmentLength + startOffset - startOffset);
        float availableWidth = 0;
        if (!span.ignoreSpaces) {
            float columnWidth, enSpaceWidth, emSpaceWidth, ideographSpaceWidth;
            boolean b = true;
            int count = 0;
            columnWidth = enSpaceWidth = emSpaceWidth = ideographSpaceWidth = 0;
            while (view != null) {
                TextLayoutView child = (TextLayoutView) view;
                if (child.isLastLine() != isLastLine || isInlineView(view)) {
                    break;
                }
                long runStartOffset = view.getStartOffset(doc);
                long runEndOffset = runStartOffset + child.getStartIndex();
                int i = (int) (runStartOffset + segment.offset - startOffset);
                int endIndex = (int) (i + (runEndOffset - runStartOffset) - 1);

                if (view.getType() == 0) {
                    TextRunView4 trv = (TextRunView4) view;
                    columnWidth = trv.getSpaceWidth(collapsed);

                    if ((status.charsPerLine > 0 || (status.gridType == 3 && trv.getCharAttrs().gridSnap))
                            && (specialType != 1152921504606846976L)
                            && (specialType != 2305843009213693952L)) {
                        columnWidth += status.charPitch;
                    }

                    ideographSpaceWidth = trv.getFont().charWidth_Asian('\u3000', trv.fontStyle, true, 0);

                    if (status.gridType == 2 && trv.getCharAttrs().gridSnap
                            && specialType != 1152921504606846976L
                            && specialType != 2305843009213693952L) {
                        ideographSpaceWidth += status.charPitch - attrs.charWidth;
                    }

                    enSpaceWidth = trv.getFont().charWidth_Asian('\u2002', trv.fontStyle, true, 0);
                    emSpaceWidth = trv.getFont().charWidth_Asian('\u2003', trv.fontStyle, true, 0);
                } else {
                    emSpaceWidth = 0;
                    enSpaceWidth = 0;
                    columnWidth = 0;
                    ideographSpaceWidth = 0;
                }

                for (int j = endIndex; j >= i; j--) {
                    char ch = segment.getChar(j);
                    switch (ch) {
                        case ' ':
                            if (++count == 1 && view.getType() == 0) {
                                int index = j - segment.offset + baseOffset;
                                TextRunView4 textRunView4 = (TextRunView4) view;
                                boolean isHalfpunctuation = isPunctuationPair((char) 0, (char) 0, index, textRunView4.getFont().normalMetrics.family);
                                availableWidth += textRunView4.getSpaceWidth(isHalfpunctuation);
                            } else {
                                availableWidth += columnWidth;
                            }
                            break;
                        case '\u2002':
                            count++;
                            availableWidth += enSpaceWidth;
                            break;
                        case '\u2003':
                            count++;
                            availableWidth += emSpaceWidth;
                            break;
                        case '\u3000':
                            count++;
                            availableWidth += ideographSpaceWidth;
                            break;
                        case '\u000b':
                        case '\n':
                        case '\r':
                        case '\f':
                        case '\u000e':
                        case '\u000f':
                            count++;
                            break;
                        default:
                            b = false;
                    }

                    if (!b) {
                        break;
                    }
                }
                if (!b) {
                    break;
                }
                if (useAdjust) {
                    view = view.getNextView();
                } else {
                    view = view.getPreView();
                }
            }
        }
        return availableWidth;
    }

}
