package app.layout;

import doc.model.api.Document2;
import layout.view.LayoutView;
import layout.view.TextLayoutView;
import emo.commonkit.Units;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.CharMetricsSource;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.AdjustInfo;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.BulletView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.adjustWidth.AWHandler;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;

public class LineLayoutView extends BaseView implements CharMetricsSource, RowView, TextAnimationPainter {

    private Hashtable<Integer, Integer> indexMap;
    private float extraSpace;
    private AdjustInfo adjustInfo;
    protected boolean adjustWidthEnabled;
    private boolean collapsed;
    private boolean hasSelection;
    protected float ascent;
    protected int segmentLength;
    protected int baseOffset;
    protected byte alignMode;
    private int indexInBlock;
    protected boolean dirtyFlag;
    protected BulletView bulletView;

    protected void adjustLineSpacing(LayoutState layoutState, ViewSpan viewSpan, AwManager awManager, float f, float f2, float f3) {
        long offsetType = ElementFactory.getOffsetType(getStartOffset(getDocument()));
        boolean z2 = viewSpan.snapToGrid && layoutState.gridType != 0 && offsetType != 1152921504606846976L
                && offsetType != 2305843009213693952L && layoutState.gridEnabled;
        byte lineSpaceType = viewSpan.lineSpacingRule;
        if (z2 || lineSpaceType == 3 || lineSpaceType == 4) {
            f = f2;
        }
        float limitLineSpacingHeightOpt = Math.max(f, awManager != null ? awManager.getHeight() : 0.0f);
        float multiple = 1.0f;
        float f4;
        if (z2) {
            float f5 = viewSpan.lineSpacing;
            float f6 = layoutState.linePitch;
            lineSpaceType = viewSpan.lineSpacingRule;
            if (lineSpaceType == 3) {
                if (f5 <= 0.0f) {
                    return;
                }
                // Round the height up to a whole number of grid lines
                float y = f6;
                while (limitLineSpacingHeightOpt > y) {
                    y = f6 + y;
                }
                float f5_ = f5 > y ? f5 : y;
                if (f5 > limitLineSpacingHeightOpt && f5 > f6) {
                    y = (f5_ - limitLineSpacingHeightOpt);
                    setY(getY() + y);
                    setTopInset(getTopInset() + y);
                    if (awManager != null) {
                        awManager.setY(awManager.getY() + y);
                        awManager.setTopInset(awManager.getTopInset() + y);
                    }
                } else {
                    f6 = (f5_ - limitLineSpacingHeightOpt) / 2.0f;
                    if (f6 > f3) {
                        setY((getY() + f6) - f3);
                        setTopInset((getTopInset() + f6) - f3);
                        setBottomInset(getBottomInset() + f6 + f3);
                        if (awManager != null) {
                            awManager.setY((awManager.getY() + f6) - f3);
                            awManager.setTopInset((awManager.getTopInset() + f6) - f3);
                            awManager.setBottomInset(awManager.getBottomInset() + f6 + f3);
                        }
                    } else {
                        setY(getY() + f6);
                        setTopInset(getTopInset() + f6);
                        setBottomInset(getBottomInset() + f6);
                        if (awManager != null) {
                            awManager.setY(awManager.getY() + f6);
                            awManager.setTopInset(awManager.getTopInset() + f6);
                            awManager.setBottomInset(awManager.getBottomInset() + f6);
                        }
                    }
                }
            } else if (lineSpaceType == 4) {
                if (f5 <= 0.0f) {
                    return;
                }
                applyShift(viewSpan, awManager, f, f5 - limitLineSpacingHeightOpt);
            } else {
                if (lineSpaceType != 0) {
                    if (lineSpaceType == 1) {
                        multiple = 1.5f;
                    } else if (lineSpaceType == 2) {
                        multiple = 2.0f;
                    } else if (!(f5 < 1.0f)) {
                        multiple = f5;
                    }
                }
                if (f6 <= 0.0f) {
                    f6 = limitLineSpacingHeightOpt;
                }
                float pointScale = Units.pixelsPerPoint;
                f6 = ((Math.max((float) Math.ceil((float) Math.floor(((limitLineSpacingHeightOpt / pointScale) * 20.0f)) / ((float) Math.floor(((f6 / pointScale) * 20.0f)))), multiple) * f6) - limitLineSpacingHeightOpt) / 2.0f;
                if (f6 > f3) {
                    setY((getY() + f6) - f3);
                    setTopInset((getTopInset() + f6) - f3);
                    setBottomInset(getBottomInset() + f6 + f3);
                    if (awManager != null) {
                        awManager.setY((awManager.getY() + f6) - f3);
                        awManager.setTopInset((awManager.getTopInset() + f6) - f3);
                        awManager.setBottomInset(awManager.getBottomInset() + f6 + f3);
                    }
                } else {
                    setY(getY() + f6);
                    setTopInset(getTopInset() + f6);
                    setBottomInset(getBottomInset() + f6);
                    if (awManager != null) {
                        awManager.setY(awManager.getY() + f6);
                        awManager.setTopInset(awManager.getTopInset() + f6);
                        awManager.setBottomInset(awManager.getBottomInset() + f6);
                    }
                }
            }
            if (viewSpan.lineSpacingRule != 4) {
                float height = getLayoutSpan((byte) 1);
                float y = this.extraHeight;
                if (height < y + f3) {
                    this.extraHeight = y + f3;
                }
            }
            return;
        } else {
            lineSpaceType = viewSpan.lineSpacingRule;
            if (lineSpaceType != 1) {
                if (lineSpaceType == 2) {
                    f4 = f;
                } else if (lineSpaceType != 3) {
                    if (lineSpaceType == 4) {
                        float y = viewSpan.lineSpacing;
                        if (y > 0.0f) {
                            f4 = y - limitLineSpacingHeightOpt;
                        } else {
                            f4 = 1.0f - limitLineSpacingHeightOpt;
                        }
                    } else if (lineSpaceType != 5) {
                        f4 = 0.0f;
                    } else {
                        float y = viewSpan.lineSpacing;
                        if (y <= 0.0f) {
                            f4 = TextControl.isPresentationType(getDocument().getContentType()) ? -f + 1.0f : f;
                        } else {
                            f4 = (y * f) - f;
                        }
                    }
                } else {
                    f4 = Math.max(limitLineSpacingHeightOpt, viewSpan.lineSpacing) - limitLineSpacingHeightOpt;
                }
            } else {
                f4 = f / 2.0f;
            }
        }
        if (f4 > 0.0f) {
            lineSpaceType = viewSpan.lineSpacingRule;
            if (lineSpaceType == 3) {
                if (f4 > f3) {
                    setY((getY() + f4) - f3);
                    setTopInset((getTopInset() + f4) - f3);
                    setBottomInset(getBottomInset() + f3);
                    if (awManager != null) {
                        awManager.setY((awManager.getY() + f4) - f3);
                        awManager.setTopInset((awManager.getTopInset() + f4) - f3);
                        awManager.setBottomInset(awManager.getBottomInset() + f3);
                    }
                } else {
                    setY(getY() + f4);
                    setTopInset(getTopInset() + f4);
                    if (awManager != null) {
                        awManager.setY(awManager.getY() + f4);
                        awManager.setTopInset(awManager.getTopInset() + f4);
                    }
                }
            } else if (lineSpaceType == 4) {
                applyShift(viewSpan, awManager, f, f4);
            } else {
                if (!TextControl.isPresentationType(getDocument().getContentType())) {
                    if (getDocument().getContentType() != 12) {
                        setBottomInset(getBottomInset() + f4);
                        if (awManager != null) {
                            awManager.setBottomInset(awManager.getBottomInset() + f4);
                        }
                    } else {
                        float y = (0.83f * f4);
                        float f6 = 0.3f * f4;
                        setY(getY() + y);
                        setTopInset(getTopInset() + y);
                        setBottomInset(getBottomInset() + f6);
                        if (awManager != null) {
                            awManager.setY(awManager.getY() + y);
                            awManager.setTopInset(awManager.getTopInset() + y);
                            awManager.setBottomInset(awManager.getBottomInset() + f6);
                        }
                    }
                } else {
                    byte lineSpaceType1 = viewSpan.lineSpacingRule;
                    if (lineSpaceType1 == 1 || lineSpaceType1 == 2) {
                        float y = (0.8f * f4);
                        float f6 = 0.2f * f4;
                        setY(getY() + y);
                        setTopInset(getTopInset() + y);
                        setBottomInset(getBottomInset() + f6);
                        if (awManager != null) {
                            awManager.setY(awManager.getY() + y);
                            awManager.setTopInset(awManager.getTopInset() + y);
                            awManager.setBottomInset(awManager.getBottomInset() + f6);
                        }
                    } else {
                        setY(getY() + f4);
                        setTopInset(getTopInset() + f4);
                        if (awManager != null) {
                            awManager.setY(awManager.getY() + f4);
                            awManager.setTopInset(awManager.getTopInset() + f4);
                        }
                    }
                }
            }
        } else if (f4 < 0.0f) {
            applyShift(viewSpan, awManager, f, f4);
        }
        if (viewSpan.lineSpacingRule != 4 && f4 < f3) {
            this.extraHeight = (this.extraHeight + f3);
        }
    }

    protected int countJustifySpaces(ViewSpan viewSpan, LayoutState layoutState, DocAttrs docAttrs, boolean isCombined) {
        Document2 document = getDocument();
        long startOffset = getStartOffset(document);
        long offsetType = ElementFactory.getOffsetType(startOffset);
        STAttrStyleManager attributeStyleManager = (WPStyleManager) document.getAttributeStyleManager();
        boolean z = viewSpan.snapToGrid && layoutState.gridType == 3 && offsetType != 1152921504606846976L
                && offsetType != 2305843009213693952L;
        boolean z2 = viewSpan.direction == (byte) 1;
        if (z) {
            viewSpan.alignment = z2 ? (byte) 2 : (byte) 0;
        }
        byte spaceAlignment = viewSpan.alignment;
        if (this.bulletView != null) {
            this.bulletView.reset();
        }
        boolean reverseIteration = z2 && this.adjustWidthEnabled;
        LayoutView layoutView = reverseIteration ? getChildView() : getLastChild();
        ESegment displayText = getDisplayText(document, startOffset, this.segmentLength + startOffset - startOffset);
        int blank;
        if (!viewSpan.keepTrailingSpaces) {
            // Walk the trailing blank characters of the line
            boolean allBlank = true;
            int blankCount = 0;
            blank = -1;
            for (; layoutView != null; layoutView = reverseIteration ? layoutView.getNextView() : layoutView.getPreView()) {
                TextLayoutView textLayoutView = (TextLayoutView) layoutView;
                if (textLayoutView.isRtl() != z2 || containsCode(layoutView)) {
                    blank = -1;
                    break;
                }
                long viewStart = layoutView.getStartOffset(document);
                long viewEnd = viewStart + textLayoutView.getRunLength();
                int runStart = (int) (displayText.offset + viewStart - startOffset);
                blank = (int) (viewEnd - viewStart + runStart - 1L);
                if (layoutView.getType() == 0) {
                    TextRunView4 view = (TextRunView4) layoutView;
                    view.setCompressed(this.collapsed);
                    if ((layoutState.gridCharCount > 0 || (layoutState.gridType == 3 && view.getRunStyle().snapToGrid))
                            && offsetType != 1152921504606846976L && offsetType != 2305843009213693952L) {
                        float f = layoutState.charSpace;
                    }
                    view.getFontInfo().charWidth_Asian('\u3000', view.fontSize, true, 0);
                    if (layoutState.gridType == 2 && view.getRunStyle().snapToGrid
                            && offsetType != 1152921504606846976L && offsetType != 2305843009213693952L) {
                        float f2 = layoutState.charSpace;
                        float f3 = docAttrs.charPitch;
                    }
                    view.getFontInfo().charWidth_Asian('\u2002', view.fontSize, true, 0);
                    view.getFontInfo().charWidth_Asian('\u2003', view.fontSize, true, 0);
                }

                for (; blank >= runStart; blank--) {
                    char ch = displayText.getChar(blank);

                    if (ch == ' ') {
                        blankCount++;
                        if (blankCount == 1 && layoutView.getType() == 0) {
                            int index = (this.baseOffset + blank) - displayText.offset;
                            TextRunView4 view2 = (TextRunView4) layoutView;
                            view2.setCompressed(isPunctuationPair('\u0000', '\u0000', index, view2.getFontInfo().normalMetrics.family));
                        }
                    } else if (ch == '\u2002') {
                        blankCount++;
                    } else if (ch == '\u2003') {
                        blankCount++;
                    } else if (ch == '\u3000') {
                        blankCount++;
                    } else if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                        blankCount++;
                        textLayoutView.setLineSpacing(8.0f);
                    } else if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                        allBlank = false;
                        break;
                    } else {
                        blankCount++;
                    }
                }
                if (!allBlank) {
                    break;
                }
            }
        } else {
            blank = -1;
        }
        boolean distributed = spaceAlignment == 3;
        AWHandler aWHandler = null;
        int i = 0;
        boolean keepGoing = true;
        boolean first = true;
        while (layoutView != null && keepGoing) {
            long viewStart = layoutView.getStartOffset(document);
            TextLayoutView textLayoutView = (TextLayoutView) layoutView;
            long viewEnd = textLayoutView.getRunLength() + viewStart;
            int runStart = (int) (displayText.offset + viewStart - startOffset);
            boolean eastAsian = textLayoutView.isEastAsian();
            if (attributeStyleManager.getTextAdjustWidth(layoutView.getElement()) > 0) {
                if (aWHandler == null) {
                    aWHandler = (AWHandler) document.getHandler(21);
                }
                aWHandler.getAWLeafStart(layoutView);

                if (!first) {
                    i++;
                    if (this.adjustWidthEnabled && reverseIteration && layoutView.getNextView() == null) {
                        i--;
                    }
                } else {
                    if (reverseIteration) {
                        i++;
                    }
                    first = false;
                }
                if (reverseIteration) {
                    layoutView = AWHandler.getNextAWLeafView(layoutView);
                } else {
                    layoutView = aWHandler.getPreAWLeafView(layoutView);
                }
            } else if (containsCode(layoutView)) {
                if (!first) {
                    i++;
                    if (this.adjustWidthEnabled && reverseIteration && layoutView.getNextView() == null) {
                        i--;
                    }
                } else {
                    if (reverseIteration) {
                        i++;
                    }
                    first = false;
                }
                if (reverseIteration) {
                    layoutView = layoutView.getNextView();
                } else {
                    layoutView = layoutView.getPreView();
                }
            } else {
                if (!first || (first && blank == -1)) {
                    blank = (int) (viewEnd - viewStart + runStart - 1L);
                    if (!first && reverseIteration && !textLayoutView.isRtl() && layoutView.getNextView() == null) {
                        blank--;
                    }
                }
                if (first) {
                    if (!reverseIteration || textLayoutView.isRtl()) {
                        if (displayText.getChar(blank) == '\t') {
                            return i;
                        }
                        if (isCombined) {
                            blank--;
                        }
                    }
                    first = false;
                }
                boolean z4 = containsCode(layoutView.getNextView())
                        || attributeStyleManager.getTextAdjustWidth(document.getLeaf(viewEnd)) > 0;
                for (; blank >= runStart; blank--) {
                    char ch = displayText.getChar(blank);
                    if (ch == '\t') {
                        keepGoing = false;
                        break;
                    }
                    boolean counts;
                    if (distributed) {
                        counts = z4 || FontUtil.isEastAsianChar(ch) || FontUtil.canDistribute(ch, eastAsian);
                    } else {
                        counts = !FontUtil.isNonSpaceChar(ch);
                    }
                    if (counts) {
                        i++;
                        if (z4) {
                            z4 = false;
                        }
                    }
                }
                if (reverseIteration) {
                    layoutView = layoutView.getNextView();
                } else {
                    layoutView = layoutView.getPreView();
                }
            }
        }
        return i;
    }

    protected LayoutView findJustifyTarget(DocAttrs attrs, LayoutState state,
                                           ViewSpan span, float justifyWidth, short decimalPosition,
                                           boolean hasTabOnLine) {
        TextLayoutView justifyView;
        boolean isRtl;
        boolean reverseIteration;
        LayoutView child;
        Document2 document = getDocument();
        long segmentOffset = getStartOffset(document);

        isRtl = span.direction == (byte) 1;
        reverseIteration = isRtl && adjustWidthEnabled;

        if (reverseIteration) {
            child = getChildView();
        } else {
            child = getLastChild();
        }

        justifyView = null;
        ESegment text = getDisplayText(
                document,
                segmentOffset,
                (((long) segmentLength) + segmentOffset) - segmentOffset
        );
        for (; child != null; ) {
            TextLayoutView textLayoutView = (TextLayoutView) child;
            if (textLayoutView.isRtl() == isRtl) {
                if (containsCode(child)) {
                    break;
                }
                long startOffset = child.getStartOffset(document);
                long g2 = ((long) textLayoutView.getRunLength()) + startOffset;
                int i = (int) ((startOffset - segmentOffset) + ((long) text.offset));
                int i2 = (int) ((g2 - startOffset) + ((long) i));
                int i3 = i2 - 1;
                boolean result = true;
                while (true) {
                    if (i3 < i) {
                        break;
                    }
                    char charAt = text.getChar(i3);
                    if (charAt != '\f' && charAt != '\u000e' && charAt != '\u000f') {
                        result = false;
                        break;
                    }
                    justifyView = textLayoutView;
                    i3--;
                }
                if (!result) {
                    break;
                } else {
                    if (reverseIteration) {
                        child = child.getNextView();
                    } else {
                        child = child.getPreView();
                    }
                }
            } else {
                break;
            }
        }

        applyIndent(justifyView, span, decimalPosition, hasTabOnLine);

        return justifyView;
    }

    @Override
    public int getMappedValue(int index) {
        if (this.indexMap != null && this.indexMap.size() > 0) {
            if (this.indexMap == null) {
                return 0;
            }
            Integer indexInteger = this.indexMap.get(index);
            if (indexInteger != null) {
                return indexInteger;
            }
        }
        return 0;
    }

    @Override
    public byte getAlignMode() {
        return this.alignMode;
    }

    public void finishLayout(DocAttrs docAttrs,
                             LayoutState layoutState, ViewSpan viewSpan,
                             AwManager awManager, float heightUnit,
                             short decimalPosition) {
        if (!this.hasSelection) {
            return;
        }
        if (decimalPosition == (short) 0 || decimalPosition == (short) 1) {
            layoutVertically(docAttrs, layoutState, viewSpan, awManager,
                    heightUnit, decimalPosition);
        } else {
            alignLastSegment(docAttrs, layoutState, viewSpan,
                    awManager, heightUnit);
        }
        applyAlignment(docAttrs, viewSpan);
        this.hasSelection = false;
    }

    @Override
    public float getAscent() {
        return this.ascent;
    }

    @Override
    public float getKerningAdjust(int offset, char prevChar,
                                  char currentChar, CharAttrs charAttrs,
                                  EIOFontMetrics fontMetrics,
                                  boolean hasMergedChar) {
        if (hasMergedChar)
            return 0.0f;
        if (fontMetrics.font.isCJKFont)
            return 0f;
        return FontFileParseKit.getKerning(fontMetrics.family, fontMetrics.style
                , fontMetrics.size, prevChar, currentChar);
    }

    protected void alignLastSegment(DocAttrs docAttrs,
                                    LayoutState layoutState, ViewSpan viewSpan,
                                    AwManager awManager, float contentArgs) {
        float savedLeftInset = this.indentOffset;
        TextLayoutView rightmostTextView = justifyLine2(docAttrs, layoutState,
                viewSpan, contentArgs);

        if (rightmostTextView != null) {
            // Find the nearest ancestor of type 3, unless its own parent is of type 29
            LayoutView current = getParent();
            while (current != null) {
                int type = current.getType();
                current = current.getParent();
                if (type != 3) {
                    continue;
                }
                if (current.getType() == 29) {
                    current = null;
                } else {
                    current = getParent();
                    while (current != null && current.getType() != 3) {
                        current = current.getParent();
                    }
                }
                break;
            }

            if (current != null) {
                float pageX = this.indentOffset;
                if (current.getType() == 2) {
                    pageX += current.getX();
                    current = current.getParent();
                }

                float pageRightEdge = current.getWidth() - 8.0f;

                float targetRight;
                if (viewSpan.direction == 1) {
                    targetRight = pageX;
                } else {
                    targetRight = pageRightEdge - pageX - contentWidth;
                }

                rightmostTextView.setLineSpacing(targetRight > 0.0f ? targetRight : 0.0f);
            }
        }

        if (awManager != null) {
            float offsetX;
            if (viewSpan.direction == 0) {
                offsetX = -awManager.getLayoutSpan((byte) 0);
            } else {
                offsetX = contentWidth + awManager.getLeftInset();
            }
            awManager.setX(offsetX + getX());
        }
        setLeftInset(this.indentOffset - savedLeftInset);
    }

    @Override
    public float getExtraWidth(int charOffset) {
        if (this.adjustInfo == null || this.suppressAdjust || this.adjustInfo.range == null) {
            return 0.0f;
        }

        int relativeOffset = charOffset - this.baseOffset;
        if (!this.adjustWidthEnabled || !isAdjustTarget(relativeOffset)) {
            if (this.adjustWidthEnabled) {
                return 0.0f;
            }
            int[] range = this.adjustInfo.range;
            if (relativeOffset < range[0] || relativeOffset > range[1]) {
                return 0.0f;
            }
        }

        if (isInRange(relativeOffset)) {
            return 0.0f;
        }
        return this.adjustInfo.width;
    }

}
