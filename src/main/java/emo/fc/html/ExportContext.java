package emo.fc.html;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonkit.font.FontInfo;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.IntObjectMap;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import orge.dom4j.Element;
import orge.dom4j.tree.DefaultIValue;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

/**
 * The CSS side of writing a text document as HTML, shared by HtmlExporter, HtmlExporter2 and
 * HtmlTableWriter: the style properties of characters, paragraphs, pages, sections, borders and
 * tables in the text model turned into CSS declarations (as Word writes them), the names of the
 * built-in styles, and the state the exporters keep while they walk the document.
 * <p>
 * Lengths of the model are in points and are written in pt.
 */
public class ExportContext {

    // ------------------------------------------------------------------ exporter state
    // Each exporter keeps its own names for the values it sets and reads.
    public AttributeSet2 paraAttributes;
    public AttributeSet2 paraAttrs;
    public AttributeSet2 paragraphAttr;
    public AttributeSet2 paragraphAttributes;
    public AttributeSet2 styleContext;
    public AttributeSet2 fontContext;
    public AttributeSet2 fontTable;
    public AttributeSet2 baseStyle;
    public AttributeSet2 baseStyleAttributes;
    public AttributeSet2 baseStyleAttrs;
    public AttributeSet2 basedStyleAttributes;
    public AttributeSet2 basedStyleAttrs;
    public AttributeSet2 baseAttrs;
    public AttributeSet2 defaultStyle;
    public AttributeSet2 defaultAttrs;
    public AttributeSet2 normalStyleAttrs;
    public ESimpleAttributeSet normalStyle;
    public AttributeSet2 fallbackAttributes;
    public AttributeSet2 lastAttributes;
    public AttributeSet2 lastRunAttr;
    public AttributeSet2 lastRunAttributes;
    public AttributeSet2 pendingAttributes;
    public Object sourceAttr;
    public Object pendingElement;
    public float attrScale = 1;
    public float charSpace;
    public float charZoom;
    public float fontSize;
    public float contentWidth;
    public float minMarginLeft;
    public boolean bidi;
    public boolean compatMode;
    public boolean hasParagraphModel;
    public boolean hyperlinkEnabled;
    public boolean hyperlinkEnded;
    /** A field is open inside another field while the field result is written. */
    public boolean nestedField;
    public boolean inCommentBubble;
    public boolean inField;
    public boolean inHyperlink;
    public boolean inObjectText;
    public boolean inTextObject;
    public boolean inlineFlag;
    public boolean linkActive;
    public boolean linkPending;
    public boolean ltrDirection;
    public boolean misaligned;
    public boolean pendingFlag;
    public boolean rightToLeft;
    public boolean rtlParagraph;
    public boolean spanBookmarks;
    public boolean specialMarks;
    public boolean useSpanAnchors;
    public int lineIndex;
    public int lineSpacing;
    public int paraCount;
    public int paragraphCount;
    public int paragraphSerial;
    public int pendingIndex = -1;
    public int runIndex;
    public int formatA;
    public int formatB;
    public int offsetA;
    public int offsetB;
    /** Number formats of the note references, as NumberUtil.formatNumber takes them. */
    public int footnoteNumberFormat;
    public int endnoteNumberFormat;
    public short[] fontIds;
    public byte fontFamily = -1;
    public Hashtable<String, String> bulletImageMap;
    public Hashtable<String, String> bulletImageUrls;
    public Hashtable<String, String> bulletPictures;
    public Hashtable<Integer, IntList> listIdMap;
    public Hashtable<Integer, IntList> listOverrides;
    public IntObjectMap charStyleValues = new IntObjectMap();
    public IntObjectMap styleValues = new IntObjectMap();
    public IntObjectMap styleNames = new IntObjectMap();
    public IntObjectMap styleClassNames = new IntObjectMap();
    public IntObjectMap styleMap;
    public DefaultIValue sectionStyle = new DefaultIValue(true);
    public SimpleTextView documentView;
    public SimpleTextView rootView;
    /** The document's font table (HtmlExporter2.writeFonts writes a @font-face for each). */
    public Vector<FontInfo> fonts = new Vector<FontInfo>();
    public ParagraphModel paragraphModel;

    private WPDocument document;
    private WPStyleManager styles;
    private final Set<String> usedFonts = new HashSet<String>();

    /** Paragraph alignment by the model's align type. */
    private static final String[] ALIGNS = {"left", "center", "right", "justify", "justify"};
    /** Underline styles by the model's underline type. */
    static final String[] UNDERLINES = {null, "words", "single", "double", "thick", "dotted",
            "dotted-heavy", "dash", "dashed-heavy", "dash-long", "dash-long-heavy", "dot-dash",
            "dash-dot-heavy", "dot-dot-dash", "dash-dot-dot-heavy", "wave", "wavy-heavy", "wavy-double"};
    /** CSS border styles by the model's border line type. */
    static final String[] BORDERS = {"solid", "dotted", "dashed", "dashed", "dot-dash", "dot-dot-dash",
            "double", "triple", "thin-thick-small-gap", "thick-thin-small-gap", "thin-thick-thin-small-gap",
            "thin-thick-medium-gap", "thick-thin-medium-gap", "thin-thick-thin-medium-gap", "thin-thick-large-gap",
            "thick-thin-large-gap", "thin-thick-thin-large-gap", "wave", "double-wave", "dash-dot-stroked",
            "three-d-emboss", "three-d-engrave", "thick-thin-large-gap", "thin-thick-large-gap"};

    public ExportContext(WPDocument document, WPStyleManager styles, Object book, DoorsSheet table) {
        this.document = document;
        this.styles = styles;
        SharedAttrLib lib = document != null ? document.getSharedAttrLib() : null;
        FontInfo[] fontTable = lib != null ? lib.getFonts() : null;
        for (int i = 0; fontTable != null && i < fontTable.length; i++) {
            if (fontTable[i] != null) {
                fonts.add(fontTable[i]);
            }
        }
    }

    // ------------------------------------------------------------------ names

    /** The class name Word gives a built-in style id; "MsoStyleN" for the others. */
    public String getStyleName(int styleId) {
        switch (styleId) {
            case 0: return "MsoNormal";
            case 1: case 2: case 3: case 4: case 5: case 6: return "h" + styleId;
            case 7: case 8: case 9: return "MsoHeading" + styleId;
            case 29: return "MsoFootnoteText";
            case 30: return "MsoCommentText";
            case 31: return "MsoHeader";
            case 32: return "MsoFooter";
            case 34: return "MsoCaption";
            case 38: return "MsoFootnoteReference";
            case 39: return "MsoCommentReference";
            case 41: return "MsoPageNumber";
            case 42: return "MsoEndnoteReference";
            case 43: return "MsoEndnoteText";
            case 62: return "MsoTitle";
            case 66: return "MsoBodyText";
            case 74: return "MsoSubtitle";
            case 85: return "MsoHyperlink";
            case 86: return "MsoHyperlinkFollowed";
            case 87: return "strong";
            case 88: return "em";
            case 90: return "MsoPlainText";
            case 94: return "MsoNormalWeb";
            case 95: return "acronym";
            case 96: return "address";
            case 97: return "cite";
            case 98: return "code";
            case 99: return "dfn";
            case 100: return "kbd";
            case 101: return "pre";
            case 102: return "samp";
            case 103: return "tt";
            case 104: return "var";
            default: return "MsoStyle" + styleId;
        }
    }

    /** The HTML element of a run in a built-in character style, else span. */
    private static String inlineTag(int styleId) {
        switch (styleId) {
            case 87: return "strong";
            case 88: return "em";
            case 95: return "acronym";
            case 97: return "cite";
            case 98: return "code";
            case 99: return "dfn";
            case 100: return "kbd";
            case 102: return "samp";
            case 103: return "tt";
            case 104: return "var";
            default: return "span";
        }
    }

    /** Adds the element of a text run whose based style is styleId (HtmlExporter2.addStyledElement). */
    public Element addStyleElement(Element parent, int styleId) {
        return parent.addElement(inlineTag(styleId));
    }

    /** Adds the run element for a run in character style styleId. */
    public Element createRunElement(Element parent, int styleId) {
        return parent.addElement(inlineTag(styleId));
    }

    /** The mso-tab-count leader of a tab leader type: dotted, dashed, lined, heavy, middot. */
    public String getLeaderName(int leader) {
        switch (leader) {
            case 1: return "dotted";
            case 2: return "dashed";
            case 3: return "lined";
            case 4: return "heavy";
            case 5: return "middot";
            default: return "";
        }
    }

    /** The mso-level-number-format of a list number format. */
    public String getNumberFormatName(byte format) {
        switch (format) {
            case 1: return "roman-upper";
            case 2: return "roman-lower";
            case 3: return "alpha-upper";
            case 4: return "alpha-lower";
            case 5: return "ordinal";
            case 6: return "cardinal-text";
            case 7: return "ordinal-text";
            case 22: return "arabic-leading-zero";
            case 23: return "bullet";
            case -1: return "";
            default: return "arabic";
        }
    }

    // ------------------------------------------------------------------ fonts

    public void addUsedFont(String name) {
        if (name != null && name.length() > 0) {
            usedFonts.add(name);
        }
    }

    // ------------------------------------------------------------------ characters

    /**
     * The character properties of attrs as CSS, resolved against parent (or the paragraph being
     * written when parent is null): fonts, size, weight, style, decoration, colour, highlight,
     * case, script, visibility and spacing. With onlySet, only the properties attrs sets itself
     * are written. Without withFonts (withSize) the fonts (size) are written where they are not
     * those of the parent's own text (a run's against its paragraph's class rule).
     */
    public void writeTextAttributes(AttributeSet2 attrs, AttributeSet2 parent, DefaultIValue css,
            boolean withFonts, boolean withSize, boolean asian, boolean onlySet) {
        if (attrs == null || css == null) {
            return;
        }
        AttributeSet2 p = parent != null ? parent : paraAttributes;
        ESimpleAttributeSet plain = new ESimpleAttributeSet();
        if (withFonts || p != null) {
            String latin = p != null ? styles.getLatinNameForFC(attrs, p) : styles.getLatinNameForFC(attrs);
            String east = p != null ? styles.getAsiaNameForFC(attrs, p) : styles.getAsiaNameForFC(attrs);
            if (latin != null && (withFonts || !latin.equals(styles.getLatinNameForFC(plain, p)))) {
                css.replaceAttribute("font-family", quote(latin));
                addUsedFont(latin);
            }
            if (east != null && (withFonts || !east.equals(styles.getAsiaNameForFC(plain, p)))) {
                css.replaceAttribute(asian ? "font-family" : "mso-fareast-font-family", quote(east));
                addUsedFont(east);
            }
        }
        if (withSize || p != null) {
            float size = p != null ? styles.getFontSize(attrs, p) : styles.getFontSize(attrs);
            if (size > 0 && (withSize || size != styles.getFontSize(plain, p))) {
                css.replaceAttribute("font-size", pt(size));
            }
        }
        if (p != null ? styles.isBold(attrs, p) : styles.isBold(attrs)) {
            css.replaceAttribute("font-weight", "bold");
        } else if (!onlySet) {
            css.replaceAttribute("font-weight", "normal");
        }
        if (p != null ? styles.isItalic(attrs, p) : styles.isItalic(attrs)) {
            css.replaceAttribute("font-style", "italic");
        }
        int underline = p != null ? styles.getUnderlineType(attrs, p) : styles.getUnderlineType(attrs);
        int strike = p != null ? styles.getStrikeType(attrs, p) : styles.getStrikeType(attrs);
        if (underline > 0 || strike > 0) {
            StringBuilder deco = new StringBuilder();
            if (underline > 0) {
                deco.append("underline");
            }
            if (strike > 0) {
                deco.append(deco.length() > 0 ? " " : "").append("line-through");
            }
            css.replaceAttribute("text-decoration", deco.toString());
            if (underline > 0 && underline < UNDERLINES.length && underline != 2) {
                css.replaceAttribute("text-underline", UNDERLINES[underline]);
            }
            if (strike == 2) {
                css.replaceAttribute("mso-text-decoration", "double-strike");
            }
        }
        Color color = p != null ? styles.getFontColor(attrs, p) : styles.getFontColor(attrs);
        if (color != null) {
            css.replaceAttribute("color", hex(color));
        }
        Color highlight = styles.getHighlightColor(attrs);
        if (highlight != null) {
            css.replaceAttribute("background", hex(highlight));
            css.replaceAttribute("mso-highlight", hex(highlight));
        }
        int caps = p != null ? styles.getCapsType(attrs, p) : styles.getCapsType(attrs);
        if (caps == 1) {
            css.replaceAttribute("font-variant", "small-caps");
        } else if (caps == 2) {
            css.replaceAttribute("text-transform", "uppercase");
        }
        int script = p != null ? styles.getScriptType(attrs, p) : styles.getScriptType(attrs);
        if (script == 1) {
            css.replaceAttribute("vertical-align", "super");
        } else if (script == 2) {
            css.replaceAttribute("vertical-align", "sub");
        }
        if (p != null ? styles.isHidden(attrs, p) : styles.isHidden(attrs)) {
            css.replaceAttribute("display", "none");
            css.replaceAttribute("mso-hide", "all");
        }
        float space = p != null ? styles.getCharSpace(attrs, p) : styles.getCharSpace(attrs);
        if (space != 0) {
            // condensed (type 2) as a negative spacing, as SlideXmlReader reads one
            int type = p != null ? styles.getCharSpaceType(attrs, p) : styles.getCharSpaceType(attrs);
            css.replaceAttribute("letter-spacing", pt(type == 2 ? -space : space));
        }
        float zoom = p != null ? styles.getCharZoom(attrs, p) : styles.getCharZoom(attrs);
        if (zoom > 0 && zoom != 1 && zoom != 100) {
            css.replaceAttribute("mso-font-width", Math.round(zoom <= 10 ? zoom * 100 : zoom) + "%");
        }
    }

    /** The rule of a character style: its properties over its base style's. */
    public void writeCharacterStyle(ESimpleAttributeSet attrs, DefaultIValue css, int styleId) {
        writeTextAttributes(attrs, baseStyleAttrs, css, true, true, false, false);
    }

    public void addCharacterStyleRules(ESimpleAttributeSet attrs, DefaultIValue css) {
        writeTextAttributes(attrs, baseStyle, css, true, true, false, false);
    }

    /** The run's character properties on css; the run element itself takes no extra attribute. */
    public void addCharStyle(AttributeSet2 attrs, DefaultIValue css, Element run, long offset) {
        writeTextAttributes(attrs instanceof ESimpleAttributeSet ? (ESimpleAttributeSet) attrs
                : new ESimpleAttributeSet(attrs.getAttributes(document)), paraAttributes, css, true, true, false, true);
    }

    /** A run's properties against its paragraph's, as HtmlExporter writes them. */
    public void addRunStyle(AttributeSet2 attrs, AttributeSet2 paragraph, DefaultIValue css) {
        writeTextAttributes(attrs instanceof ESimpleAttributeSet ? (ESimpleAttributeSet) attrs
                : new ESimpleAttributeSet(attrs.getAttributes(document)), paragraph, css, true, true, false, true);
    }

    // ------------------------------------------------------------------ paragraphs

    /** Alignment, indents, spacing, line height and pagination of a paragraph as CSS. */
    public void writeParagraphFormat(AttributeSet2 attrs, DefaultIValue css) {
        if (attrs == null || css == null) {
            return;
        }
        int align = styles.getParaAlignType(attrs);
        if (align > 0 && align < ALIGNS.length) {
            css.replaceAttribute("text-align", ALIGNS[align]);
            if (align == 4) {
                css.replaceAttribute("text-justify", "distribute-all-lines");
            }
        }
        float left = styles.getParaLeftIndent(attrs);
        float right = styles.getParaRightIndent(attrs);
        if (left != 0) {
            css.replaceAttribute("margin-left", pt(left));
        }
        if (right != 0) {
            css.replaceAttribute("margin-right", pt(right));
        }
        int special = styles.getParaSpecialIndentType(attrs);
        float specialValue = styles.getParaSpecialIndentValue(attrs);
        if (special == 1 && specialValue != 0) {
            css.replaceAttribute("text-indent", pt(specialValue));
        } else if (special == 2 && specialValue != 0) {
            css.replaceAttribute("text-indent", pt(-specialValue));
        }
        float before = styles.getParaBeforeSpace(attrs);
        float after = styles.getParaAfterSpace(attrs);
        if (before != 0) {
            css.replaceAttribute("margin-top", pt(before));
        }
        if (after != 0) {
            css.replaceAttribute("margin-bottom", pt(after));
        }
        int lineType = styles.getParaLineSpaceType(attrs);
        float lineValue = styles.getParaLineSpaceValue(attrs);
        switch (lineType) {
            case 1: css.replaceAttribute("line-height", "150%"); break;
            case 2: css.replaceAttribute("line-height", "200%"); break;
            case 3: css.replaceAttribute("line-height", pt(lineValue)); css.replaceAttribute("mso-line-height-rule", "at-least"); break;
            case 4: css.replaceAttribute("line-height", pt(lineValue)); css.replaceAttribute("mso-line-height-rule", "exactly"); break;
            case 5: css.replaceAttribute("line-height", Math.round(lineValue * 100) + "%"); break;
            default: break;
        }
        if (styles.isInSamePageWithNextPara(attrs)) {
            css.replaceAttribute("page-break-after", "avoid");
        }
        if (styles.isNoNewPageInPara(attrs)) {
            css.replaceAttribute("page-break-inside", "avoid");
        }
        if (styles.isNewPageBeforePara(attrs)) {
            css.replaceAttribute("page-break-before", "always");
        }
        if (styles.getDirection(attrs) == 1) {
            css.replaceAttribute("direction", "rtl");
        }
    }

    public void addParagraphStyleRules(ESimpleAttributeSet attrs, DefaultIValue css) {
        writeParagraphFormat(attrs, css);
        writeTextAttributes(attrs, null, css, true, true, false, false);
    }

    /** The outline level of a heading style. */
    public void addStyleIdRules(ESimpleAttributeSet attrs, DefaultIValue css, int styleId) {
        if (styleId >= 1 && styleId <= 9) {
            css.replaceAttribute("mso-outline-level", Integer.toString(styleId));
        }
    }

    /** The rule of a paragraph style: its paragraph and character properties and outline level. */
    public void writeParagraphStyle(ESimpleAttributeSet attrs, DefaultIValue css, int styleId, short[] elementAttrs) {
        addParagraphStyleRules(attrs, css);
        addStyleIdRules(attrs, css, styleId);
    }

    /** A paragraph's own properties on css; element is the paragraph's element. */
    public void writeParagraphProperties(AttributeSet2 attrs, DefaultIValue css, Element element, long offset,
            boolean note) {
        writeParagraphFormat(attrs, css);
    }

    public void addParagraphStyle(AttributeSet2 attrs, DefaultIValue css, Element element, long offset) {
        writeParagraphFormat(attrs, css);
    }

    // ------------------------------------------------------------------ pages and sections

    /** The @page properties of a section: size and margins, header and footer distances. */
    public void writePageStyle(AttributeSet2 section, DefaultIValue css) {
        short[] paper = styles.getSectionPaper(section);
        if (paper != null && paper.length > 0) {
            float w = styles.getPaperWidth(paper);
            float h = styles.getPaperHeight(paper);
            if (w > 0 && h > 0) {
                css.replaceAttribute("size", pt(w) + " " + pt(h));
            }
        }
        short[] margin = styles.getSectionMargin(section);
        if (margin != null && margin.length > 0) {
            css.replaceAttribute("margin", pt(styles.getAboveMargin(margin)) + " " + pt(styles.getRightMargin(margin))
                    + " " + pt(styles.getBelowMargin(margin)) + " " + pt(styles.getLeftMargin(margin)));
            css.replaceAttribute("mso-header-margin", pt(styles.getHeaderSpace(margin)));
            css.replaceAttribute("mso-footer-margin", pt(styles.getFooterSpace(margin)));
        }
    }

    public void writePageStyle(Element2 section, DefaultIValue css) {
        writePageStyle((AttributeSet2) section, css);
    }

    /** The div of a section: its width (pt, when above 0) and its columns. */
    public void writeSectionStyle(AttributeSet2 section, DefaultIValue css, int width, boolean fixed) {
        if (width > 0) {
            css.replaceAttribute("width", width + "pt");
        }
        int columns = styles.getColumnCount(section);
        if (columns > 1) {
            float[] spaces = styles.getColumnSpace(section);
            css.replaceAttribute("mso-columns", columns + " even " + pt(spaces != null && spaces.length > 0 ? spaces[0] : 0));
        }
    }

    public void addSectionStyle(AttributeSet2 section, DefaultIValue css) {
        writeSectionStyle(section, css, 0, false);
    }

    // ------------------------------------------------------------------ borders, fills, tables

    /**
     * One border side as CSS (property) and, when given, its Word form (altProperty): "none" for
     * type -2 or a width of 0, else style, colour and width.
     */
    public void addBorder(Color color, int type, float width, DefaultIValue css, String property, String altProperty) {
        String value;
        if (type == -2 || type < -2 || width <= 0) {
            value = "none";
        } else {
            String style = type >= 0 && type < BORDERS.length ? BORDERS[type] : "solid";
            value = style + " " + (color == null ? "windowtext" : hex(color)) + " " + pt(width);
        }
        css.replaceAttribute(property, value);
        if (altProperty != null && !"none".equals(value)) {
            css.replaceAttribute(altProperty, value);
        }
    }

    public void addBorder(Color color, int type, float width, DefaultIValue css, String property) {
        addBorder(color, type, width, css, property, null);
    }

    /** The character border (attribute 51) of the run isBorderContinued read last, or null. */
    public short[] borderValues;
    /** That run's border settings (attribute 151: shadow), empty when it has none. */
    public short[] borderOptions;

    /**
     * Reads a bordered run's character border into borderValues and borderOptions. True when it is
     * the border of the box the runs before it opened (pendingIndex: its border index,
     * pendingElement: its settings), so that the run joins that box; HtmlTableWriter clears both
     * at a run without border and at each paragraph (resetParagraphState).
     */
    public boolean isBorderContinued(AttributeSet2 run) {
        int index = styles.getAttribute(run, 51);
        borderValues = styles.getCharBorder(run);
        borderOptions = styles.getBorderSetting(run);
        boolean continued = index >= 0 && index == pendingIndex
                && java.util.Arrays.equals(borderOptions, (short[]) pendingElement);
        pendingIndex = borderValues != null ? index : -1;
        pendingElement = borderValues != null ? borderOptions : null;
        return continued;
    }

    /**
     * A text border (a character border's attributes) as CSS (property) and its Word form
     * (altProperty), "none" for a missing border or line type; a shadow from the settings as
     * mso-border-shadow; with paddingProperty, the border's distance on side (0 top, 1 left,
     * 2 bottom, 3 right) as that padding.
     */
    public void writeBorderStyle(short[] border, DefaultIValue css, short[] settings, int side, String property,
            String altProperty, String paddingProperty) {
        if (border == null || border.length == 0) {
            css.replaceAttribute(property, "none");
            return;
        }
        addBorder(styles.getBorderColor(border), styles.getBorderLineType(border), styles.getBorderWidth(border), css,
                property, altProperty);
        if (settings != null && settings.length > 0 && styles.getBorderHasShadow(settings)) {
            css.replaceAttribute("mso-border-shadow", "yes");
        }
        if (paddingProperty != null) {
            float distance = side == 1 ? styles.getBorderDistanceLeft(border, true)
                    : side == 2 ? styles.getBorderDistanceBottom(border, true)
                    : side == 3 ? styles.getBorderDistanceRight(border, true)
                    : styles.getBorderDistanceTop(border, true);
            css.replaceAttribute(paddingProperty, pt(distance));
        }
    }

    /** A two-colour fill: the start colour as background, both as the Word gradient. */
    public void writeGradientFill(DefaultIValue css, int startColor, int endColor, int gradient) {
        css.replaceAttribute("background", hex(new Color(startColor)));
        css.replaceAttribute("mso-background-source", "auto");
        css.replaceAttribute("mso-gradient", hex(new Color(startColor)) + " " + hex(new Color(endColor)) + " " + gradient);
    }

    /** A pattern fill: the back colour as background, the fore colour and pattern as mso-pattern. */
    public void addPatternFill(DefaultIValue css, Color fore, Color back, int pattern) {
        css.replaceAttribute("background", back != null ? hex(back) : "auto");
        css.replaceAttribute("mso-pattern", (fore != null ? hex(fore) : "auto") + " " + HtmlExporter3.patternName(pattern));
    }

    /** The table's outer borders and collapse, with the hidden rows' note. */
    public void applyTableAttr(DefaultIValue css, DCellAttr attr, boolean hiddenRows) {
        css.replaceAttribute("border-collapse", "collapse");
        if (attr != null) {
            if (attr.hasTopB) {
                addBorder(attr.tbColor, attr.tbType, attr.tbWidth, css, "border-top");
            }
            if (attr.hasLeftB) {
                addBorder(attr.lbColor, attr.lbType, attr.lbWidth, css, "border-left");
            }
            if (attr.hasBottomB) {
                addBorder(attr.bbColor, attr.bbType, attr.bbWidth, css, "border-bottom");
            }
            if (attr.hasRightB) {
                addBorder(attr.rbColor, attr.rbType, attr.rbWidth, css, "border-right");
            }
        }
        if (hiddenRows) {
            css.replaceAttribute("mso-table-overlap", "never");
        }
    }

    // ------------------------------------------------------------------ values

    static String pt(float points) {
        float r = Math.round(points * 100) / 100f;
        return (r == (int) r ? Integer.toString((int) r) : Float.toString(r)) + "pt";
    }

    static String hex(Color c) {
        return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
    }

    private static String quote(String font) {
        return font.indexOf(' ') >= 0 || font.indexOf(',') >= 0 ? "\"" + font + "\"" : font;
    }

    public void dispose() {
        usedFonts.clear();
        document = null;
        styleMap = null;
        documentView = null;
        rootView = null;
        paragraphModel = null;
        bulletImageMap = null;
        bulletImageUrls = null;
        bulletPictures = null;
        listIdMap = null;
        listOverrides = null;
    }
}
