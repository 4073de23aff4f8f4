package emo.simpletext.view;

import emo.commonobj.ChartStyle;

/**
 * The page setup of the section being laid out (paper, margins, binding, header and footer
 * distances, columns, document grid, page borders, title page and odd/even headers), read by
 * STAttrStyleManager.fillPageAttrForView, with the line-layout state the text views share while
 * a paragraph is laid out (grid pitches, mode and phase, the default text colour).
 */
public class LayoutState {

    // paper and margins
    public float paperWidth;
    public float paperHeight;
    public float pageWidth;
    public float topMargin;
    public float bottomMargin;
    public float leftMargin;
    public float rightMargin;
    public float headerSpace;
    public float footerSpace;
    public float bindingMargin;
    public byte bindingPosition;
    public float gutter;
    public int gutterPosition;
    public byte marginDirection;
    public byte direction;
    public byte textDirection;
    public int verticalFlag;
    public byte multiPageType;
    public byte volumePageCount;
    /** Page state flags the phone reading layout resets for each section (0 = none). */
    public int pageFlags;

    // section
    public byte pageType;
    public byte sectionAlign;
    public byte titlePosition;
    public boolean titlePageFlag;
    public boolean oddEvenPage;
    public boolean noEndNote;
    public boolean borderFlag;
    /** Page borders (ChartStyle's page-border fields). */
    public ChartStyle borderStyle;

    // columns
    public int columnCount;
    public int columnType;
    public int columnLine;
    public int columnSpace;
    public int columnBreak;
    public float[] columnWidths;
    public float[] columnSpacings;
    public float[] columnSpaces;

    // document grid
    public int gridType;
    public byte gridFlag;
    public boolean gridAlignFlag;
    public boolean gridShadowFlag;
    public boolean gridEnabled;
    public short lineCharCount;
    public float lineCharSpan;
    public short pageLineCount;
    public float pageLineSpan;
    public float charPitch;
    public float linePitch;
    public float gridPitch;
    public int gridCharCount;
    public int charsPerLine;
    public float charScale = 1f;
    public int charSpacing;
    public float charSpace;
    public int spacingMode;

    // line layout
    public int mode;
    public int phase;
    public int depth;
    public int lineIndex;
    public int expandLevel;
    public float extraWidth;
    public float availableSpan;
    public int layoutMode;
    public int layoutOption;
    public int wrapMode;
    public boolean flagged;
    public byte breakMode;
    /** Colour index text of automatic colour is painted in. */
    public int defaultColor;
    /** The section's manuscript paper type (STAttrStyleManager.getDraftType, attribute -386; 0 none). */
    public int draftType;

    /** Back to a section without attributes. */
    public void reset() {
        paperWidth = paperHeight = pageWidth = topMargin = bottomMargin = leftMargin = rightMargin = 0;
        headerSpace = footerSpace = bindingMargin = gutter = 0;
        columnCount = 0;
        columnWidths = columnSpacings = columnSpaces = null;
        gridType = 0;
        borderStyle = null;
        titlePageFlag = oddEvenPage = noEndNote = borderFlag = false;
    }
}
