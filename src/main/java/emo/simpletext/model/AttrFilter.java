package emo.simpletext.model;

/**
 * Which attributes the style manager reads when it fills the view structures (ViewSpan,
 * LayoutState, CharAttrs, DocAttrs): an attribute whose flag is off gets its default instead. A new
 * filter reads everything (forceSnapToGrid and limitFontSize off). The second group tells the
 * text views which character effects they apply.
 */
public class AttrFilter implements Cloneable {

    // paragraph (fillParaAttrForView)
    public boolean useAlign = true, useFirstLineStyle = true, useRightIndent = true, useBeforeSpace = true,
            useAfterSpace = true, useLineSpacingRule = true, useLineSpacing = true, useAutoFitRightIndent = true,
            useSnapToGrid = true, forceSnapToGrid, usePageBreakBefore = true, useNoWordSplit = true,
            useKeepTogether = true, useKeepWithNext = true, useNoLineNumber = true, useWidowControl = true,
            useChineseAlign = true, useTabs = true, useDirection = true, useLeftIndent = true,
            useSpecialIndentType = true, useSpecialIndentValue = true, useBorders = true, useShading = true,
            useWordBreak = true, useLineStartCompress = true, usePunctuationOverflow = true, useCnNumberSpace = true,
            useCnEnSpace = true, useStartEndChar = true, useSpacing = true;

    // document and section (fillDocAttrForView, fillPageAttrForView)
    public boolean useDocTab = true, useSyllableBreak = true, useAdjustEnglishPunctuationSpace = true,
            useOnlyCompressPunctuationSpace = true, bindingMargin = true, bindingPosition = true, topMargin = true,
            bottomMargin = true, leftMargin = true, rightMargin = true, headerSpace = true, footerSpace = true,
            marginDirection = true, paperWidth = true, paperHeight = true, gridType = true, gridFlag = true,
            gridAlign = true, gridShadow = true, lineCharCount = true, lineCharSpan = true, pageLineCount = true,
            pageLineSpan = true, charPitch = true, charScale = true, charSpacing = true, columnWidths = true,
            columnSpacings = true, direction = true, textDirection = true, titlePosition = true, titlePage = true,
            oddEvenPage = true, pageType = true, sectionAlign = true, sectionBorder = true, pageBorder = true,
            multiPageType = true, volumePageCount = true, verticalText = true;

    // characters (fillCharAttrForView)
    public boolean fontSize = true, charZoom = true, charSpace = true, charPosition = true, autoSpace,
            autoSpaceFontSize = true, underlineType = true, underlineColor = true, strikeType = true,
            scriptType = true, capsType = true, decorateStyle = true, decorated = true, hidden = true,
            emphasisMark = true, fieldHidden = true, inField = true, target = true, limitFontSize;
    public float maxFontSize = Float.MAX_VALUE;

    // what the text views apply
    public boolean colorFilter = true, hiddenFilter = true, levelFilter = true, revisionFlag = true,
            highlightFilter = true, emphasisFilter = true, outlineFilter = true, kernFilter = true,
            scaleFilter = true, scaleFilter2 = true, scriptFilter = true, shadowFilter = true, sizeFilter = true,
            spacingFilter = true, spacingFilter2 = true, strikeFilter = true, bulletMode = true, sizeClamp,
            fieldMode, readOnly;
    public float sizeLimit = Float.MAX_VALUE;
    /**
     * The kind of view the text is laid out for (the root or editor type: 10 page, 14 outline,
     * 16 normal, 23, 27, 68 phone reading ...).
     */
    public int elementType;
    /**
     * Flags the text and shape views read (TextRunView5 draws run borders only when filtered and
     * not fixed; AutoShapeView places shapes by them; with scaleText, TextRunView5 sizes and colours
     * the runs of flagged kinds by style 153). Nothing sets them yet: off.
     */
    public boolean filtered, fixed, extended, scaleText;
    public int contentKind;
    /**
     * The slides' switches that PgTextUtils.configureAttrFlags sets by number; no file reads them or
     * names their meaning.
     */
    public boolean flag0, flag1, flag2, flag3, flag4, flag5, flag6, flag7, flag8, flag9, flag10, flag12, flag13,
            flag14, flag15, flag17, flag18, flag19, flag20, flag21, flag24, flag25, flag26, flag27, flag28,
            flag29, flag30, flag31, flag38, flag39, flag40, flag41, flag42, flag44, flag45, flag46, flag47,
            flag48, flag49, flag50, flag51, flag52, flag53, flag54, flag55, flag56, flag57, flag58, flag59,
            flag62, flag63, flag64, flag65, flag66, flag67, flag68, flag69, flag70, flag71, flag72, flag73,
            flag74, flag75, flag76, flag77, flag78, flag79, flag80, flag81, flag82, flag83, flag84, flag85,
            flag86, flag87, flag88, flag89, flag90, flag91, flag92, flag93, flag94, flag95, flag96, flag97,
            flag98, flag99, flag100, flag101, flag102;

    /** A copy a view can change without changing the filter it was taken from. */
    @Override
    public AttrFilter clone() {
        try {
            return (AttrFilter) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
