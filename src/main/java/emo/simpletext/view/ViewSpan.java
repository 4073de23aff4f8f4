package emo.simpletext.view;

import emo.commonobj.ChartStyle;
import com.android.java.awt.Color;

/**
 * The paragraph attributes a line layout works with, read once per paragraph
 * (STAttrStyleManager.fillParaAttrForView) in view units: alignment, indents, spacing, line
 * spacing, page-break rules, tabs, borders and shading, East Asian typography flags. The second
 * group is line state the layout keeps while it breaks the paragraph into lines.
 */
public class ViewSpan {

    /** 0 left, 1 centre, 2 right, 3 justify, 4 distribute. */
    public byte alignment;
    public byte direction;
    public byte chineseAlign;
    public byte firstLineStyle;
    public float leftIndent;
    public float rightIndent;
    /** 0 none, 1 first line, 2 hanging. */
    public byte specialIndentType;
    public float specialIndentValue;
    public float spaceBefore;
    public float spaceAfter;
    public boolean beforeSpaceAuto;
    public boolean afterSpaceAuto;
    public boolean noSpaceBetweenSamePara;
    /** 0 single, 1 1.5 lines, 2 double, 3 at least, 4 exactly, 5 multiple. */
    public byte lineSpacingRule;
    public float lineSpacing;
    public boolean autoFitRightIndent;
    public boolean snapToGrid;
    public boolean pageBreakBefore;
    public boolean keepTogether;
    public boolean keepWithNext;
    public boolean widowControl;
    public boolean noLineNumber;
    public boolean noWordSplit;
    public boolean allowWordBreak;
    public boolean compressLineStartPunctuation;
    public boolean allowPunctuationOverflow;
    public boolean autoSpaceCnNumber;
    public boolean autoSpaceCnEn;
    public boolean controlStartEndChar;
    public boolean textWrap;
    public int tabCount;
    public float[] tabPositions;
    public int[] tabTypes;
    public int[] tabLeaders;
    /** The paragraph borders (ChartStyle slots as in STAttrStyleManager.fillBorderAttr). */
    public ChartStyle borders;
    public short[] shading;
    public Color shadingBackground;
    public Color shadingForeground;
    public int shadingIndex;
    /** Text is painted in the reverse colour (dark shading). */
    public boolean reverseColor;

    // ---------------------------------------------------------------- line state of the layout

    public SpacingTable spacing;
    public OffsetMap offsetMap;
    public int wrapMode;
    public int verticalAlign;
    public int lineState;
    public int flowMode;
    public int shapeType;
    public byte spanType;
    public boolean boxed;
    public boolean hasNoJustify;
    public boolean noAdjust;
    public boolean charAdjusted;
    public boolean spaceAdjusted;
    public boolean wordAdjusted;
    public boolean ignoreSpaces;
    public boolean keepTrailingSpaces;
    public boolean preserveSpaces;
    public boolean preserveEnd;
    public boolean underlined;
    public boolean struck;
    public boolean zoomed;
    public boolean delZoomWidth;
    public float zoom = 1f;
    public float fontSize;
    public int language;
    public byte baseDirection;
    public boolean baseLevel;
    public float availableWidth;
    public float topMargin;
    public float bottomMargin;
    public float leadingInset;
    public float trailingSpace;
    public int textDirection;
    public int flowDirection;
    public int alignType;
    /** Phone reading layout (app.layout.PageLayout): the paragraph is fitted to the screen width. */
    public boolean fitWidth;
    /** Phone reading layout: the paragraph wrapped onto more than one line. */
    public boolean wrapped;
    /** Phone reading layout: nesting depth of the paragraph (1 = body text). */
    public int depth;
    /** The paragraph border starts / ends with this paragraph (border merge of neighbours). */
    public boolean borderStart;
    public boolean borderEnd;

    /** Offsets of the characters of a line that the layout moved (compressed punctuation). */
    public interface OffsetMap {
        long getOffset(long pos);
    }

    /** Back to the defaults of a paragraph without attributes. */
    public void reset() {
        alignment = direction = chineseAlign = firstLineStyle = specialIndentType = lineSpacingRule = 0;
        leftIndent = rightIndent = specialIndentValue = spaceBefore = spaceAfter = lineSpacing = 0;
        beforeSpaceAuto = afterSpaceAuto = noSpaceBetweenSamePara = false;
        autoFitRightIndent = snapToGrid = pageBreakBefore = keepTogether = keepWithNext = widowControl = false;
        noLineNumber = noWordSplit = allowWordBreak = compressLineStartPunctuation = allowPunctuationOverflow = false;
        autoSpaceCnNumber = autoSpaceCnEn = controlStartEndChar = textWrap = false;
        tabCount = 0;
        tabPositions = null;
        tabTypes = null;
        tabLeaders = null;
        borders = null;
        shading = null;
        shadingBackground = shadingForeground = null;
        shadingIndex = 0;
        reverseColor = false;
        offsetMap = null;
        lineState = 0;
    }
}
