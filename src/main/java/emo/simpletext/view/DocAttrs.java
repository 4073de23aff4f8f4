package emo.simpletext.view;

import emo.simpletext.model.AttrFilter;

/**
 * The document-wide settings a layout of the document works with, read once per layout
 * (STAttrStyleManager.fillDocAttrForView): default tab, grid and paper lines, the compatibility
 * switches, which marks and hidden text show, and the view mode the layout is for.
 */
public class DocAttrs {

    /** The view the layout is made for. */
    public static class ViewInfo {
        public int viewType;
        public int contentType;
        public int docType;
        public boolean printMode;
        public float maxFontSize = Float.MAX_VALUE;
        public float minFontSize;
        /**
         * The runs take their own fonts, borders and shading; false in the views that show text in
         * a style's font (view types 14 outline and 27), which set viewType.
         */
        public boolean normalView = true;
        /** Character and paragraph borders and shading are not drawn (only read in a normal view). */
        public boolean hideBorders;
    }

    /** Which attributes are read (the style manager's filter unless a view sets its own). */
    public AttrFilter attrFilter = new AttrFilter();

    public final ViewInfo viewInfo = new ViewInfo();

    /**
     * The kind of the document bounds (which LineLayoutView reads
     * when it paints the error marks); nothing in the tree sets it.
     */
    public byte kind;

    // document attributes
    public float docTab;
    public float defaultFontSize;
    public boolean syllableBreak;
    public boolean fullAngleHalfAngle;
    public boolean addNoSpaceForShift;
    public boolean addTabsetForHanging;
    public boolean addUnderlineForEndSpace;
    public boolean adjustEnglishPunctuationSpace;
    public boolean onlyCompressPunctuationSpace;
    public boolean useHtmlParaAutoSpace;
    public boolean notAllowTableCrossPage;
    public boolean notChangeTableRowHeightToGrid;
    public boolean snapToTableRow;
    public boolean charFater;
    public boolean hideSpace;
    public boolean allowHideSpace;
    public int endNotePositionType;
    public int productType;
    public int complexTextNumber;
    public int textNumber;
    public float gridHorizontalSpace;
    public float gridVerticalSpace;
    public boolean paperGrid;
    public float paperGridWidth;
    public float paperGridHeight;
    public boolean paperLined;
    public boolean paperComplexLined;
    public byte paperLineStyle;
    public byte paperLineColor;
    public boolean showBackground;
    public boolean showFinalRevision;

    // what the layout and the views show
    public boolean viewEnabled;
    public boolean layoutEnabled;
    public boolean paintEnabled;
    public boolean backgroundEnabled;
    public boolean showAll;
    public boolean showHidden;
    public boolean showFormatMark;
    public boolean showGrid;
    public boolean showHeaderFooter = true;
    public boolean showPageBorder = true;
    public boolean showRuler;
    public boolean pageView = true;
    public boolean pagedView = true;
    public boolean markBreaks;
    public boolean skipHiddenText;
    public int hiddenMode;
    public boolean tracked;
    public boolean trackChanges;
    public boolean revised;
    public boolean legacyMode;
    public int viewMode;
    /** Decorations of a run may reach past its paragraph to the width of the paragraph's parent (TextLayout). */
    public boolean extendedLayout;
    public int renderState;

    // layout switches
    public boolean adjustWidth;
    public boolean adjustWidthFlag;
    public boolean autoFit;
    public boolean fitToParent = true;
    public boolean fitScaled;
    public boolean justify = true;
    public boolean tabAdjust;
    public boolean keepSpaces;
    public boolean breakEndsParagraph;
    public boolean breaksEndParagraph;
    public boolean charGrid;
    public boolean lineGrid;
    public boolean forceFlag;
    public int gridType;
    public float charPitch;
    public float charWidth;
    public float gridBase;
    public float indentWidth;
    public float wrapWidth = Float.MAX_VALUE;
    public int borderMode;
    public int bidiMode;
    public int layoutFlag;
    public int layoutMode;
    public int lineBreakMode;
    public int fontMode;
    public int textDirection;
    public int spanFlags;
    public int index;
    public int baseOffset;
    public StyleContext styleContext;
    /** Switches of the layout pass (FTView marks the table layout in it). */
    public final emo.simpletext.model.DocOptions options = new emo.simpletext.model.DocOptions();

    /** Back to the settings of a document without attributes. */
    public void reset() {
        docTab = defaultFontSize = 0;
        syllableBreak = fullAngleHalfAngle = addNoSpaceForShift = addTabsetForHanging = addUnderlineForEndSpace = false;
        adjustEnglishPunctuationSpace = onlyCompressPunctuationSpace = useHtmlParaAutoSpace = false;
        notAllowTableCrossPage = notChangeTableRowHeightToGrid = snapToTableRow = charFater = hideSpace = false;
        paperGrid = paperLined = paperComplexLined = showBackground = showFinalRevision = false;
        viewEnabled = layoutEnabled = paintEnabled = backgroundEnabled = false;
    }

    public void dispose() {
        styleContext = null;
    }
}
