package emo.fc.image;

import emo.fc.export.ExportConstants;

/**
 * Value tables of the OOXML readers and writers: the name an attribute or element takes in the
 * file, at the index of the model's code for it. Readers look a name up and keep its index;
 * writers index the table with the model's code.
 */
public class BorderTypes {

    /** Preset geometries (prstGeom prst) in the schema's order, as PresetPatternMapper.lookupTagId tests them. */
    public static final String[] PRESET_NAMES = {
            "line", "lineInv", "triangle", "rtTriangle", "rect", "diamond", "parallelogram", "trapezoid",
            "nonIsoscelesTrapezoid", "pentagon", "hexagon", "heptagon", "octagon", "decagon", "dodecagon",
            "star4", "star5", "star6", "star7", "star8", "star10", "star12", "star16", "star24", "star32",
            "roundRect", "round1Rect", "round2SameRect", "round2DiagRect", "snipRoundRect", "snip1Rect",
            "snip2SameRect", "snip2DiagRect", "plaque", "ellipse", "teardrop", "homePlate", "chevron",
            "pieWedge", "pie", "blockArc", "donut", "noSmoking", "rightArrow", "leftArrow", "upArrow",
            "downArrow", "stripedRightArrow", "notchedRightArrow", "bentUpArrow", "leftRightArrow",
            "upDownArrow", "leftUpArrow", "leftRightUpArrow", "quadArrow", "leftArrowCallout",
            "rightArrowCallout", "upArrowCallout", "downArrowCallout", "leftRightArrowCallout",
            "upDownArrowCallout", "quadArrowCallout", "bentArrow", "uturnArrow", "circularArrow",
            "leftCircularArrow", "leftRightCircularArrow", "curvedRightArrow", "curvedLeftArrow",
            "curvedUpArrow", "curvedDownArrow", "swooshArrow", "cube", "can", "lightningBolt", "heart",
            "sun", "moon", "smileyFace", "irregularSeal1", "irregularSeal2", "foldedCorner", "bevel",
            "frame", "halfFrame", "corner", "diagStripe", "chord", "arc", "leftBracket", "rightBracket",
            "leftBrace", "rightBrace", "bracketPair", "bracePair", "straightConnector1", "bentConnector2",
            "bentConnector3", "bentConnector4", "bentConnector5", "curvedConnector2", "curvedConnector3",
            "curvedConnector4", "curvedConnector5", "callout1", "callout2", "callout3", "accentCallout1",
            "accentCallout2", "accentCallout3", "borderCallout1", "borderCallout2", "borderCallout3",
            "accentBorderCallout1", "accentBorderCallout2", "accentBorderCallout3", "wedgeRectCallout",
            "wedgeRoundRectCallout", "wedgeEllipseCallout", "cloudCallout", "cloud", "ribbon", "ribbon2",
            "ellipseRibbon", "ellipseRibbon2", "leftRightRibbon", "verticalScroll", "horizontalScroll",
            "wave", "doubleWave", "plus", "flowChartProcess", "flowChartDecision", "flowChartInputOutput",
            "flowChartPredefinedProcess", "flowChartInternalStorage", "flowChartDocument",
            "flowChartMultidocument", "flowChartTerminator", "flowChartPreparation", "flowChartManualInput",
            "flowChartManualOperation", "flowChartConnector", "flowChartPunchedCard", "flowChartPunchedTape",
            "flowChartSummingJunction", "flowChartOr", "flowChartCollate", "flowChartSort",
            "flowChartExtract", "flowChartMerge", "flowChartOfflineStorage", "flowChartOnlineStorage",
            "flowChartMagneticTape", "flowChartMagneticDisk", "flowChartMagneticDrum", "flowChartDisplay",
            "flowChartDelay", "flowChartAlternateProcess", "flowChartOffpageConnector", "actionButtonBlank",
            "actionButtonHome", "actionButtonHelp", "actionButtonInformation", "actionButtonForwardNext",
            "actionButtonBackPrevious", "actionButtonEnd", "actionButtonBeginning", "actionButtonReturn",
            "actionButtonDocument", "actionButtonSound", "actionButtonMovie", "gear6", "gear9", "funnel",
            "mathPlus", "mathMinus", "mathMultiply", "mathDivide", "mathEqual", "mathNotEqual", "cornerTabs",
            "squareTabs", "plaqueTabs", "chartX", "chartStar", "chartPlus"
    };
    public static final String[] TAG_NAMES = PRESET_NAMES;

    /** Preset name of each shape type 0..23 (null: written as rect); the inverse of lookupTagId. */
    public static final String[] PRESET_SHAPES = {
            null, "rect", "roundRect", "ellipse", "diamond", "triangle", "rtTriangle", "parallelogram",
            "nonIsoscelesTrapezoid", "hexagon", "octagon", "plus", "star5", "rightArrow", null, "homePlate",
            "cube", null, null, "arc", "line", "plaque", "can", "donut"
    };
    /** Preset name of each shape type 32..135. */
    public static final String[] PRESET_SHAPES_32 = {
            "straightConnector1", "bentConnector2", "bentConnector3", "bentConnector4", "bentConnector5",
            "curvedConnector2", "curvedConnector3", "curvedConnector4", "curvedConnector5", "callout1",
            "callout2", "callout3", "accentCallout1", "accentCallout2", "accentCallout3", "borderCallout1",
            "borderCallout2", "borderCallout3", "accentBorderCallout1", "accentBorderCallout2",
            "accentBorderCallout3", "ribbon", "ribbon2", "chevron", "pentagon", "noSmoking", "star8",
            "star16", "star32", "wedgeRectCallout", "wedgeRoundRectCallout", "wedgeEllipseCallout", "wave",
            "foldedCorner", "leftArrow", "downArrow", "upArrow", "leftRightArrow", "upDownArrow",
            "irregularSeal1", "irregularSeal2", "lightningBolt", "heart", null, "quadArrow",
            "leftArrowCallout", "rightArrowCallout", "upArrowCallout", "downArrowCallout",
            "leftRightArrowCallout", "upDownArrowCallout", "quadArrowCallout", "bevel", "leftBracket",
            "rightBracket", "leftBrace", "rightBrace", "leftUpArrow", "bentUpArrow", "bentArrow", "star24",
            "stripedRightArrow", "notchedRightArrow", null, "smileyFace", "verticalScroll",
            "horizontalScroll", "circularArrow", null, "uturnArrow", "curvedRightArrow", "curvedLeftArrow",
            "curvedUpArrow", "curvedDownArrow", "cloudCallout", "ellipseRibbon", "ellipseRibbon2",
            "flowChartProcess", "flowChartDecision", "flowChartInputOutput", "flowChartPredefinedProcess",
            "flowChartInternalStorage", "flowChartDocument", "flowChartMultidocument", "flowChartTerminator",
            "flowChartPreparation", "flowChartManualInput", "flowChartManualOperation", "flowChartConnector",
            "flowChartPunchedCard", "flowChartPunchedTape", "flowChartSummingJunction", "flowChartOr",
            "flowChartCollate", "flowChartSort", "flowChartExtract", "flowChartMerge",
            "flowChartOfflineStorage", "flowChartOnlineStorage", "flowChartMagneticTape",
            "flowChartMagneticDisk", "flowChartMagneticDrum", "flowChartDisplay", "flowChartDelay"
    };
    /** Preset name of each shape type 176..188. */
    public static final String[] PRESET_SHAPES_176 = {
            "flowChartAlternateProcess", "flowChartOffpageConnector", null, null, null, null,
            "leftRightUpArrow", "sun", "moon", "bracketPair", "bracePair", "star4", "doubleWave"
    };
    /** Preset name of each shape type from 700 on: presets that the binary formats have no type for. */
    public static final String[] PRESET_SHAPES_700 = {
            "mathPlus", "mathMinus", "mathMultiply", "mathDivide", "mathEqual", "mathNotEqual", "heptagon",
            "decagon", "dodecagon", "pie", "chord", "teardrop", "frame", "halfFrame", "corner", "diagStripe",
            "snip1Rect", "snip2SameRect", "snip2DiagRect", "snipRoundRect", "round1Rect", "round2SameRect",
            "round2DiagRect", "trapezoid", "star6", "star7", "star10", "star12", "cloud"
    };

    /** Slide transition elements, in the order PptSlideImporter.parseTransition tests them. */
    public static final String[] transitionTags = {
            "fade", "cut", "dissolve", "wipe", "wedge", "pull", "zoom", "wheel", "split", "strips", "circle",
            "diamond", "plus", "newsflash", "push", "cover", "blinds", "checker", "comb", "randomBar",
            "random"
    };
    /** Transition dir values: down, left, right, up, the four diagonals, and in. */
    public static final String[] directions = {"d", "l", "r", "u", "ld", "lu", "rd", "ru", "in"};
    /** viewPr lastView values giving view index 3, 5, 7, 8 and 9. */
    public static final String[] viewNames = {"sldSorterView", "sldMasterView", "handoutView", "notesMasterView",
            "notesView"};

    /** bodyPr anchor: index 4 top, 1 centre, 0 bottom. */
    public static final String[] ANCHOR_TYPES = {"b", "ctr", "dist", "just", "t"};
    /** bodyPr vert by text direction code (0 horizontal, 1 and 4 east-asian vertical, 2 rotated 270, 3 rotated 90). */
    public static final String[] VERT_TYPES = {"horz", "eaVert", "vert270", "vert", "eaVert"};
    /** bodyPr wrap: 0 no wrap, 1 wrap in the shape. */
    public static final String[] WRAP_TYPES = {"none", "square"};
    /** Line compound types by code: single, double, thick-thin, thin-thick, triple. */
    public static final String[] COMPOUND_TYPES = {"sng", "dbl", "thickThin", "thinThick", "tri"};
    /** prstDash by dash code. */
    public static final String[] DASH_TYPES = {"solid", "sysDot", "sysDash", "dash", "dashDot", "lgDash", "lgDashDot",
            "lgDashDotDot"};
    /** Line end types by arrow code 1..5 (index code - 1). */
    public static final String[] ARROW_TYPES = {"triangle", "arrow", "stealth", "diamond", "oval"};

    /**
     * DrawingML preset patterns (pattFill prst) by the model's 48 pattern codes: code t is the pattern
     * page's cell, name (t % 8) * 6 + t / 8 of ExportConstants.PATTERN_TYPES (ShapeXmlWriter.patternIndex).
     */
    public static final String[] PATTERN_TYPES = {"pct5", "pct50", "ltDnDiag", "ltVert", "dashDnDiag", "zigZag",
            "divot", "smGrid", "pct10", "pct60", "ltUpDiag", "ltHorz", "dashUpDiag", "wave", "dotGrid", "lgGrid",
            "pct20", "pct70", "dkDnDiag", "narVert", "dashHorz", "diagBrick", "dotDmnd", "smCheck", "pct25", "pct75",
            "dkUpDiag", "narHorz", "dashVert", "horzBrick", "shingle", "lgCheck", "pct30", "pct80", "wdDnDiag", "dkVert",
            "smConfetti", "weave", "trellis", "openDmnd", "pct40", "pct90", "wdUpDiag", "dkHorz", "lgConfetti", "plaid",
            "sphere", "solidDmnd"};
    public static final String[] NAME_TABLE = PATTERN_TYPES;
    public static final String[] VALID_NAMES = PATTERN_TYPES;
    /** SpreadsheetML patternFill patternType names other than none, in the order getEncodingCode maps them. */
    public static final String[] PATTERN_NAMES = {
            "solid", "darkGray", "mediumGray", "lightGray", "gray125", "gray0625", "darkHorizontal",
            "darkVertical", "darkDown", "darkUp", "darkGrid", "darkTrellis", "lightHorizontal",
            "lightVertical", "lightDown", "lightUp", "lightGrid", "lightTrellis"
    };

    /** Run underline (u) in the order of the model's underline codes. */
    public static final String[] UNDERLINE_NAMES = {
            "none", "words", "sng", "dbl", "heavy", "dotted", "dottedHeavy", "dash", "dashHeavy", "dashLong",
            "dashLongHeavy", "dotDash", "dotDashHeavy", "dotDotDash", "dotDotDashHeavy", "wavy", "wavyHeavy",
            "wavyDbl"
    };
    public static final String[] UNDERLINE = UNDERLINE_NAMES;
    /** Run strike by strike code. */
    public static final String[] STRIKE_NAMES = {"noStrike", "sngStrike", "dblStrike"};
    public static final String[] STRIKE = STRIKE_NAMES;
    /** Run cap by caps code. */
    public static final String[] CAPS_NAMES = {"none", "small", "all"};
    public static final String[] CAPS = CAPS_NAMES;

    /** Text break clear by code 1..3. */
    public static final String[] CLEAR_TYPES = {"none", "left", "right", "all"};
    public static final String[] clearValues = CLEAR_TYPES;

    /** w: border val by the model's border style (none and nil are handled before the lookup). */
    public static final String[] borderNames = {
            "single", "dotted", "dashSmallGap", "dashed", "dotDash", "dotDotDash", "double", "triple",
            "thinThickSmallGap", "thickThinSmallGap", "thinThickThinSmallGap", "thinThickMediumGap",
            "thickThinMediumGap", "thinThickThinMediumGap", "thinThickLargeGap", "thickThinLargeGap",
            "thinThickThinLargeGap", "wave", "doubleWave", "dashDotStroked", "threeDEmboss", "threeDEngrave",
            "outset", "inset"
    };
    /** VML (w10) border type by the same border style. */
    public static final String[] NAMES = {
            "single", "dot", "dashedSmall", "dash", "dotDash", "dashDotDot", "double", "triple",
            "thinThickSmall", "thickThinSmall", "thickBetweenThinSmall", "thinThick", "thickThin",
            "thickBetweenThin", "thinThickLarge", "thickThinLarge", "thickBetweenThinLarge", "wave",
            "doubleWave", "dashDotStroked", "threeDEmboss", "threeDEngrave", "HTMLOutset", "HTMLInset"
    };

    /** Anchor positionH/positionV relativeFrom by the shape's align-to code, and align by align type. */
    public static final String[] H_RELATIVE_FROM = {"margin", "page", "column", "character"};
    public static final String[] V_RELATIVE_FROM = {"margin", "page", "paragraph", "line"};
    public static final String[] H_ALIGN = {"left", "center", "right", "inside", "outside"};
    public static final String[] V_ALIGN = {"top", "center", "bottom", "inside", "outside"};
    /** wrapText by wrap-text code. */
    public static final String[] WRAP_TEXT = {"bothSides", "left", "right", "largest"};

    /** Class id of an embedded media clip storage ({00022603-0000-0000-C000-000000000046}, little-endian). */
    public static final byte[] MEDIA_CLASS_ID = {0x03, 0x26, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00, (byte) 0xC0, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x46};

    /** buAutoNum type in the schema's order. */
    public static final String[] autoNumberSchemes = {
            "alphaLcParenBoth", "alphaUcParenBoth", "alphaLcParenR", "alphaUcParenR", "alphaLcPeriod",
            "alphaUcPeriod", "arabicParenBoth", "arabicParenR", "arabicPeriod", "arabicPlain",
            "romanLcParenBoth", "romanUcParenBoth", "romanLcParenR", "romanUcParenR", "romanLcPeriod",
            "romanUcPeriod", "circleNumDbPlain", "circleNumWdBlackPlain", "circleNumWdWhitePlain",
            "arabicDbPeriod", "arabicDbPlain", "ea1ChsPeriod", "ea1ChsPlain", "ea1ChtPeriod", "ea1ChtPlain",
            "ea1JpnChsDbPeriod", "ea1JpnKorPlain", "ea1JpnKorPeriod", "arabic1Minus", "arabic2Minus",
            "hebrew2Minus", "thaiAlphaPeriod", "thaiAlphaParenR", "thaiAlphaParenBoth", "thaiNumPeriod",
            "thaiNumParenR", "thaiNumParenBoth", "hindiAlphaPeriod", "hindiNumPeriod", "hindiNumParenR",
            "hindiAlpha1Period"
    };

    /** SmartArt data model: connection (cxn type) and point (pt type) types. */
    public static final String[] connectionTypes = {"parOf", "presOf", "presParOf", "unknownRelationship"};
    public static final String[] nodeTypeNames = {"node", "asst", "doc", "pres", "parTrans", "sibTrans"};

    /** Ink brush property names. */
    public static final String[] BRUSH_NAMES = {"width", "height", "color", "transparency", "tip", "rasterOp",
            "antiAliased", "fitToCurve", "ignorePressure"};
}
