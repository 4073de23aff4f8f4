package emo.fc.h.docx;

import com.android.java.awt.Color;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.IntObjectMap;
import emo.fc.LayoutEngine;
import emo.fc.export.ExportConstants;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.h.effect.DrawingStyleParser;
import emo.fc.html.HtmlUtils;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import emo.doors.SharedAttrLib;

import emo.fc.export.ValueParser;
import java.util.HashMap;
import text.chars.CharCodes;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * The .docx property reader of FieldImporter: turns w:rPr, w:pPr, w:sectPr and w:settings into
 * the engine's attribute sets through the document's style manager, and keeps what the importer
 * reads back after a part is read (style tables, section attributes, header/footer references,
 * fonts to embed, protection). Lengths are read in twips (1/20 pt) and half-points and stored in
 * points, as the other readers store them.
 */
public class PropertyParser {

    /** The document read into and its style manager (FieldImporter's, or the WordML 2003 reader's). */
    private final WPDocument document;
    private final WPStyleManager styleManager;

    /** Attributes read for a style or the document defaults (no target set given). */
    public LayoutEngine attributes;
    /** The paragraph mark's run attributes of the last pPr read. */
    public ESimpleAttributeSet paragraphData;
    /** The attributes of the section being read (sectPr). */
    public ESimpleAttributeSet contentElement = new ESimpleAttributeSet();

    /** Style records by style index, and style index by style id hash. */
    public IntObjectMap styleRecords = new IntObjectMap();
    public IntObjectMap styleIndexMap = new IntObjectMap();
    /** Paragraph properties of each style by its id hash. */
    public IntObjectMap paraAttrs = new IntObjectMap();
    /** The list level linked to a paragraph style: style id hash -> {list column, level} (AwManager). */
    public IntObjectMap listRefs = new IntObjectMap();
    /** The list column of each w:num numId (AwManager). */
    public IntObjectMap listIndexes = new IntObjectMap();
    /** One flag a list of the document (AwManager sizes it after reading the lists), as the .doc reader keeps them. */
    public boolean[] viewOptions;
    public int styleCount;
    public float defaultFontSize;
    /** The style indexes that the text uses (style group 50, slot 1). */
    public IntList pageFlags = new IntList();

    /** Header and footer part ids of each section: {even, default, first}. */
    public Vector<String[]> headerRefs;
    public Vector<String[]> footerRefs;
    /** Set by a sectPr inside a paragraph: the paragraph ends its section. */
    public boolean sectionBreakPending;
    /**
     * The range whose comments wait to be attached when a section is flushed. No reader sets it:
     * comments are anchored by offset after the body has been read (DrawingContext.build).
     */
    public BasicRange pendingRange;

    public boolean embedFonts;
    public Vector<String> embeddedFontNames = new Vector<String>();
    public boolean fontAdded;
    public boolean hasProtection;
    public boolean protectionEnforced;
    /** The document's docFC flag, which FieldImporter applies with setDocFC after the read. */
    public boolean docFC;

    public boolean building;
    public boolean changed;
    public int offset;
    public int currentIndex;
    public int[] textLengths;
    public Vector<short[]> tabsets;
    /** The web settings' HTML divisions by id (w:div, read by FieldImporter). */
    public HashMap<String, ShapeKindCheck> divisions;
    /** The .docx reader this parser reads for; null for the WordML 2003 reader. */
    private FieldImporter importer;
    /** Builds one border side's line style in readBorder. */
    private final LayoutEngine borderSpec = new LayoutEngine();

    public PropertyParser(FieldImporter importer) {
        this(importer.document, importer.docContext, importer.bodyStream.getID(), importer.attrBuilder);
        this.importer = importer;
    }

    /**
     * For a reader of the same w:rPr/w:pPr/w:sectPr vocabulary without a FieldImporter (the WordML
     * 2003 reader, CellParser): the document, its attribute library, the body sheet's id and the
     * style manager.
     */
    public PropertyParser(WPDocument document, SharedAttrLib attrLib, int sheetId, WPStyleManager styleManager) {
        this.document = document;
        this.styleManager = styleManager;
        this.attributes = new LayoutEngine();
        this.attributes.bindDocument(document, attrLib, sheetId, 0);
        this.building = true;
    }

    private WPStyleManager styles() {
        return styleManager;
    }

    /** An attribute under its docx name, else under its WordML 2003 (hyphenated) name. */
    private static String attr(Element element, String name, String name2003) {
        String value = element.attributeValue(name);
        return value != null ? value : element.attributeValue(name2003);
    }

    /** A twips value kept within [-limit, limit]. */
    public int convertUnits(int value, int limit) {
        if (value > limit) {
            return limit;
        }
        if (value < -limit) {
            return -limit;
        }
        return value;
    }

    /** Tab alignment by the model's tab kinds (ExportConstants.tabTypes): left 0, center 1, right 2, decimal 3, bar 4. */
    public int parseAlignment(String value) {
        if ("start".equalsIgnoreCase(value)) {
            return 0;
        }
        if ("end".equalsIgnoreCase(value)) {
            return 2;
        }
        String[] kinds = ExportConstants.tabTypes;
        for (int i = 0; i < kinds.length; i++) {
            if (kinds[i].equalsIgnoreCase(value)) {
                return i;
            }
        }
        return 0;
    }

    /** Tab leader in the order of ValueParser.TAB_LEADERS: none 0, dot 1, hyphen 2, underscore 3, heavy 4, middleDot 5. */
    public int parseLeader(String value) {
        if ("dot".equalsIgnoreCase(value)) {
            return 1;
        }
        if ("hyphen".equalsIgnoreCase(value)) {
            return 2;
        }
        if ("underscore".equalsIgnoreCase(value)) {
            return 3;
        }
        if ("heavy".equalsIgnoreCase(value)) {
            return 4;
        }
        if ("middleDot".equalsIgnoreCase(value)) {
            return 5;
        }
        return 0;
    }

    /** The pattern fills (BorderTypes.PATTERN_TYPES) that w:shd names otherwise: {pattern, w:shd value}. */
    static final String[][] SHADINGS = {{"dkHorz", "horzStripe"}, {"dkVert", "vertStripe"},
            {"dkDnDiag", "reverseDiagStripe"}, {"dkUpDiag", "diagStripe"}, {"lgGrid", "horzCross"}, {"openDmnd", "diagCross"},
            {"ltHorz", "thinHorzStripe"}, {"ltVert", "thinVertStripe"}, {"ltDnDiag", "thinReverseDiagStripe"},
            {"ltUpDiag", "thinDiagStripe"}, {"smGrid", "thinHorzCross"}, {"smCheck", "thinDiagCross"}};

    /** The fill pattern of a w:shd val (the model's DrawingML pattern codes); clear and nil give 0. */
    public static int getBorderStyle(String value) {
        if (value == null || "clear".equalsIgnoreCase(value) || "nil".equalsIgnoreCase(value)) {
            return 0;
        }
        String name = value;
        if (value.startsWith("pct")) {
            int pct = NumberUtil2.parseInt(value.substring(3), 0);
            int[] steps = {5, 10, 20, 25, 30, 40, 50, 60, 70, 75, 80, 90};
            int best = 0;
            for (int i = 1; i < steps.length; i++) {
                if (Math.abs(steps[i] - pct) < Math.abs(steps[best] - pct)) {
                    best = i;
                }
            }
            name = "pct" + steps[best];
        } else if ("solid".equalsIgnoreCase(value)) {
            name = "pct90";
        } else {
            for (String[] shading : SHADINGS) {
                if (shading[1].equalsIgnoreCase(value)) {
                    name = shading[0];
                }
            }
        }
        String[] names = BorderTypes.PATTERN_TYPES;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * One revision entry (author index, type 1 inserted / 2 deleted, time high and low words, as
     * the style manager's getRevisionTime reads them) from w:ins / w:del, added after the
     * revisions already on set.
     */
    public int[] readRevision(Element element, int type, ESimpleAttributeSet set) {
        int[] entry = revisionEntry(element, type);
        int[] old = set != null ? styles().getRevision(set) : null;
        if (old == null) {
            return entry;
        }
        int[] all = new int[old.length + entry.length];
        System.arraycopy(old, 0, all, 0, old.length);
        System.arraycopy(entry, 0, all, old.length, entry.length);
        return all;
    }

    /**
     * The revision entry of a w:ins / w:del around runs; the importer keeps the entries in read
     * order and merges them onto the runs between the element's start and end.
     */
    public int[] readStyleArray(Element element, int type, ESimpleAttributeSet set) {
        return revisionEntry(element, type);
    }

    private int[] revisionEntry(Element element, int type) {
        String author = element.attributeValue("author");
        if (!HtmlUtils.isNotEmpty(author)) {
            author = "Unknown";
        }
        int authorIndex = document.getTracker().getAuthorIndex(author);
        return revisionEntry(authorIndex, type, parseDate(element.attributeValue("date")));
    }

    /** A revision entry {author index, type, time high word, time low word}. */
    public static int[] revisionEntry(int authorIndex, int type, long time) {
        int high = (int) (time >>> 32);
        long lowWord = time & 0xFFFFFFFFL;
        int low = lowWord <= Integer.MAX_VALUE ? (int) lowWord : (int) -(lowWord - Integer.MAX_VALUE);
        return new int[] {authorIndex, type, high, low};
    }

    private static long parseDate(String text) {
        if (!HtmlUtils.isNotEmpty(text)) {
            return System.currentTimeMillis();
        }
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd'T'HH:mm'Z'", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date date = format.parse(text);
                if (date != null) {
                    return date.getTime();
                }
            } catch (Exception e) {
                // next pattern
            }
        }
        return System.currentTimeMillis();
    }

    /**
     * Run properties (w:rPr) into set; with no set given (styles and document defaults) into
     * attributes. isStyle: a style's properties, where rStyle is not followed.
     */
    public void parseRunProperties(Element rPr, ESimpleAttributeSet set, boolean isStyle) {
        if (rPr == null) {
            return;
        }
        ESimpleAttributeSet target = set != null ? set : attributes.getAttributeSet();
        WPStyleManager sm = styles();
        List children = rPr.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            String val = child.attributeValue("val");
            if ("b".equals(name)) {
                sm.setBold(target, isOn(val));
            } else if ("bCs".equals(name)) {
                sm.setBoldComplexText(target, isOn(val));
            } else if ("i".equals(name)) {
                sm.setItalic(target, isOn(val));
            } else if ("iCs".equals(name)) {
                sm.setItalicComplexText(target, isOn(val));
            } else if ("sz".equals(name)) {
                int half = NumberUtil2.parseInt(val, 0);
                if (half > 0) {
                    sm.setFontSize(target, half / 2.0F);
                }
            } else if ("szCs".equals(name)) {
                int half = NumberUtil2.parseInt(val, 0);
                if (half > 0) {
                    sm.setFontSizeComplexText(target, half / 2.0F);
                }
            } else if ("rFonts".equals(name)) {
                String ascii = child.attributeValue("ascii");
                if (!HtmlUtils.isNotEmpty(ascii)) {
                    ascii = attr(child, "hAnsi", "h-ansi");
                }
                if (HtmlUtils.isNotEmpty(ascii)) {
                    sm.setLatinName(target, ascii);
                    addFontName(ascii);
                }
                String eastAsia = attr(child, "eastAsia", "fareast");
                if (HtmlUtils.isNotEmpty(eastAsia)) {
                    sm.setAsiaName(target, eastAsia);
                    addFontName(eastAsia);
                }
                String cs = child.attributeValue("cs");
                if (HtmlUtils.isNotEmpty(cs)) {
                    sm.setComplexTextName(target, cs);
                    addFontName(cs);
                }
            } else if ("color".equals(name)) {
                Color color = parseColor(val);
                if (color != null) {
                    sm.setFontColor(target, color);
                }
            } else if ("u".equals(name)) {
                sm.setUnderlineType(target, underlineType(val));
                Color color = parseColor(child.attributeValue("color"));
                if (color != null) {
                    sm.setUnderlineColor(target, color);
                }
            } else if ("strike".equals(name)) {
                sm.setStrikeType(target, isOn(val) ? 1 : 0);
            } else if ("dstrike".equals(name)) {
                sm.setStrikeType(target, isOn(val) ? 2 : 0);
            } else if ("vertAlign".equals(name)) {
                sm.setScriptType(target, "superscript".equals(val) ? 1 : "subscript".equals(val) ? 2 : 0);
            } else if ("caps".equals(name)) {
                sm.setCapsType(target, isOn(val) ? 2 : 0);
            } else if ("smallCaps".equals(name)) {
                sm.setCapsType(target, isOn(val) ? 1 : 0);
            } else if ("vanish".equals(name)) {
                sm.setHidden(target, isOn(val));
            } else if ("outline".equals(name)) {
                sm.setHollow(target, isOn(val));
            } else if ("emboss".equals(name)) {
                sm.setEmboss(target, isOn(val));
            } else if ("imprint".equals(name)) {
                sm.setEngrave(target, isOn(val));
            } else if ("highlight".equals(name)) {
                Color color = highlightColor(val);
                if (color != null) {
                    sm.setHighlightColor(target, color);
                }
            } else if ("spacing".equals(name)) {
                // twips; the model keeps the amount and its direction (1 expanded, 2 condensed) apart
                int twips = NumberUtil2.parseInt(val, 0);
                sm.setCharSpace(target, Math.abs(twips) / 20.0F);
                sm.setCharSpaceType(target, twips < 0 ? 2 : twips > 0 ? 1 : 0);
            } else if ("position".equals(name)) {
                // half-points; the model keeps the direction (1 raised, 2 lowered) and the size apart
                int half = NumberUtil2.parseInt(val, 0);
                sm.setCharPositionType(target, half < 0 ? 2 : 1);
                sm.setCharPosition(target, Math.abs(half) / 2.0F);
            } else if ("w".equals(name)) {
                int zoom = NumberUtil2.parseInt(val, 100);
                if (zoom > 0) {
                    sm.setCharZoom(target, zoom / 100.0F);
                }
            } else if ("rStyle".equals(name) && !isStyle && HtmlUtils.isNotEmpty(val)) {
                Integer index = (Integer) styleIndexMap.get(val.hashCode());
                if (index != null) {
                    sm.setBasedStyle(target, index);
                    useStyle(index);
                }
            }
        }
        // Text effects (w14 glow, shadow, reflection, textOutline, textFill, and the props3d contour):
        // the OOXML readers' run-effect reader, with the relationships of the part being read.
        if (importer != null && importer.context2 != null) {
            DrawingStyleParser effects = importer.context2.getTextStyleReader();
            effects.applyRunEffects(rPr, sm, target, importer.imageHandler);
            Element props3d = rPr.element("props3d");
            if (props3d != null) {
                effects.applyProps3dContour(props3d, target, sm);
            }
        }
        changed = true;
    }

    /**
     * Paragraph properties (w:pPr) into base; with no base given (styles and document defaults)
     * into attributes. The paragraph mark's rPr becomes paragraphData. limits: the properties of
     * the based-on style, copied and updated (direction, bidi, outline level); returned.
     */
    public LayoutLimits parseParagraphProperties(Element pPr, ESimpleAttributeSet base, LayoutLimits limits,
                                                 boolean isStyle, boolean inTable) {
        LayoutLimits result = limits != null ? limits.clone() : new LayoutLimits();
        if (pPr == null) {
            return result;
        }
        // Read into the engine's set (the callers test it for a list index, -10), then merged
        // into the paragraph's own set when one is given.
        if (base != null) {
            attributes.reset();
        }
        ESimpleAttributeSet target = attributes.getAttributeSet();
        WPStyleManager sm = styles();
        paragraphData = null;
        List children = pPr.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            String val = child.attributeValue("val");
            if ("pStyle".equals(name) && !isStyle && HtmlUtils.isNotEmpty(val)) {
                Integer index = (Integer) styleIndexMap.get(val.hashCode());
                if (index != null) {
                    sm.setBasedStyle(target, index);
                    useStyle(index);
                }
            } else if ("jc".equals(name)) {
                int align = paragraphAlign(val);
                if (align >= 0) {
                    sm.setParaAlignType(target, align);
                }
            } else if ("numPr".equals(name) || "listPr".equals(name)) {
                readNumbering(child, target, sm);
            } else if ("ind".equals(name)) {
                readIndent(child, target, sm);
            } else if ("tabs".equals(name)) {
                readTabs(child, target, sm);
            } else if ("spacing".equals(name)) {
                readSpacing(child, target, sm);
            } else if ("keepNext".equals(name)) {
                sm.setInSamePageWithNextPara(target, isOn(val));
            } else if ("keepLines".equals(name)) {
                sm.setNoNewPageInPara(target, isOn(val));
            } else if ("pageBreakBefore".equals(name)) {
                sm.setNewPageBeforePara(target, isOn(val));
            } else if ("widowControl".equals(name)) {
                sm.setIsolatedParaControl(target, isOn(val));
            } else if ("suppressLineNumbers".equals(name)) {
                sm.setNoLinenumber(target, isOn(val));
            } else if ("contextualSpacing".equals(name)) {
                sm.setNoSpaceBetweenSamePara(target, isOn(val));
            } else if ("outlineLvl".equals(name)) {
                int level = NumberUtil2.parseInt(val, 9);
                // w:outlineLvl counts from 0 (Heading 1, 9 = body text); the model's paragraph
                // level counts from 1 (TOC \o ranges, list levels paraLevel - 1), 0 = body text.
                if (level >= 0 && level <= 9) {
                    result.paraLevel = (level + 1) % 10;
                    sm.setParaLevel(target, result.paraLevel);
                }
            } else if ("bidi".equals(name)) {
                result.bidi = isOn(val);
                sm.setDirection(target, result.bidi ? 1 : 0);
            } else if ("textDirection".equals(name)) {
                result.textDirection = textDirection(val);
                sm.setTextDirection(target, result.textDirection);
            } else if ("rPr".equals(name)) {
                paragraphData = new ESimpleAttributeSet();
                parseRunProperties(child, paragraphData, isStyle);
            } else if ("sectPr".equals(name) && !isStyle) {
                readNode(child);
                sectionBreakPending = true;
            }
        }
        if (paragraphData == null) {
            paragraphData = new ESimpleAttributeSet();
        }
        if (base != null) {
            AttributeUtil.mergeAttributes(base, target, document);
        }
        changed = true;
        return result;
    }

    /** w:numPr (WordML 2003: w:listPr with w:ilfo): the list of numId (0 removes the numbering) at level ilvl. */
    private void readNumbering(Element numPr, ESimpleAttributeSet target, WPStyleManager sm) {
        Element numId = numPr.element("numId");
        if (numId == null) {
            // WordML 2003: w:listPr/w:ilfo
            numId = numPr.element("ilfo");
        }
        if (numId == null) {
            return;
        }
        int id = NumberUtil2.parseInt(numId.attributeValue("val"), -1);
        Integer column = (Integer) listIndexes.get(id);
        if (id == 0 || column == null) {
            sm.setBNIndex(target, -1);
            return;
        }
        Element ilvl = numPr.element("ilvl");
        int level = ilvl != null ? NumberUtil2.parseInt(ilvl.attributeValue("val"), 0) : 0;
        sm.setBNIndex(target, column);
        sm.setBNLevel(target, (byte) Math.max(0, Math.min(8, level)));
    }

    private void readIndent(Element ind, ESimpleAttributeSet target, WPStyleManager sm) {
        String left = ind.attributeValue("left");
        if (left == null) {
            left = ind.attributeValue("start");
        }
        if (HtmlUtils.isNotEmpty(left)) {
            sm.setParaLeftIndent(target, convertUnits(NumberUtil2.parseInt(left, 0), 31680) / 20.0F);
        }
        String right = ind.attributeValue("right");
        if (right == null) {
            right = ind.attributeValue("end");
        }
        if (HtmlUtils.isNotEmpty(right)) {
            sm.setParaRightIndent(target, convertUnits(NumberUtil2.parseInt(right, 0), 31680) / 20.0F);
        }
        String hanging = ind.attributeValue("hanging");
        String firstLine = attr(ind, "firstLine", "first-line");
        if (HtmlUtils.isNotEmpty(hanging)) {
            // special indent type 2: hanging, 1: first line (as the DrawingML reader sets them)
            sm.setParaSpecialIndentType(target, 2);
            sm.setParaSpecialIndentValue(target, convertUnits(NumberUtil2.parseInt(hanging, 0), 31680) / 20.0F);
        } else if (HtmlUtils.isNotEmpty(firstLine)) {
            sm.setParaSpecialIndentType(target, 1);
            sm.setParaSpecialIndentValue(target, convertUnits(NumberUtil2.parseInt(firstLine, 0), 31680) / 20.0F);
        }
    }

    /** w:tabs: each w:tab (pos in twips, val, leader) into the paragraph's tab set. */
    private void readTabs(Element tabs, ESimpleAttributeSet target, WPStyleManager sm) {
        short[] tabset = sm.getTabset(target);
        List children = tabs.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element tab = (Element) children.get(i);
            String val = tab.attributeValue("val");
            if (!"tab".equals(tab.getName()) || "num".equalsIgnoreCase(val)) {
                continue;
            }
            int pos = NumberUtil2.parseInt(tab.attributeValue("pos"), -1);
            if (pos < 0) {
                continue;
            }
            if ("clear".equalsIgnoreCase(val)) {
                // a cleared stop (the style's) leaves the set, as the .doc reader deletes sprmPChgTabs' stops
                for (int t = AttributeUtil.getTabCount(tabset) - 1; t >= 0; t--) {
                    if (Math.round(AttributeUtil.getTabPosition(tabset, t) * 20) == pos) {
                        tabset = WPAttributeUtil.removeTab(tabset, t);
                    }
                }
            } else {
                tabset = WPAttributeUtil.addTab(tabset, pos / 20.0F, parseAlignment(val), parseLeader(tab.attributeValue("leader")));
            }
        }
        if (tabset != null) {
            sm.setTabset(target, tabset);
            if (tabsets == null) {
                tabsets = new Vector<short[]>();
            }
            tabsets.addElement(tabset);
        }
    }

    /** w:spacing: before/after in twips (or hundredths of a line), line per lineRule. */
    private void readSpacing(Element spacing, ESimpleAttributeSet target, WPStyleManager sm) {
        String beforeLines = attr(spacing, "beforeLines", "before-lines");
        String before = spacing.attributeValue("before");
        if (HtmlUtils.isNotEmpty(beforeLines)) {
            sm.setParaBeforeSpaceByChar(target, NumberUtil2.parseInt(beforeLines, 0) / 100.0F);
        } else if (HtmlUtils.isNotEmpty(before)) {
            sm.setParaBeforeSpace(target, NumberUtil2.parseInt(before, 0) / 20.0F);
        }
        String afterLines = attr(spacing, "afterLines", "after-lines");
        String after = spacing.attributeValue("after");
        if (HtmlUtils.isNotEmpty(afterLines)) {
            sm.setParaAfterSpaceByChar(target, NumberUtil2.parseInt(afterLines, 0) / 100.0F);
        } else if (HtmlUtils.isNotEmpty(after)) {
            sm.setParaAfterSpace(target, NumberUtil2.parseInt(after, 0) / 20.0F);
        }
        String line = spacing.attributeValue("line");
        if (HtmlUtils.isNotEmpty(line)) {
            int value = NumberUtil2.parseInt(line, 240);
            String rule = attr(spacing, "lineRule", "line-rule");
            if ("exact".equalsIgnoreCase(rule)) {
                sm.setParaLineSpaceType(target, 4);
                sm.setParaLineSpaceValue(target, Math.abs(value) / 20.0F);
            } else if ("atLeast".equalsIgnoreCase(rule)) {
                sm.setParaLineSpaceType(target, 3);
                sm.setParaLineSpaceValue(target, Math.abs(value) / 20.0F);
            } else if (value == 240) {
                sm.setParaLineSpaceType(target, 0);
            } else if (value == 360) {
                sm.setParaLineSpaceType(target, 1);
            } else if (value == 480) {
                sm.setParaLineSpaceType(target, 2);
            } else {
                sm.setParaLineSpaceType(target, 5);
                sm.setParaLineSpaceValue(target, value / 240.0F);
            }
        }
    }

    /**
     * Section properties (w:sectPr) into contentElement: page size and margins, columns, orientation, type,
     * title page, and the header/footer references of the section.
     */
    public void readNode(Element sectPr) {
        WPStyleManager sm = styles();
        ESimpleAttributeSet target = contentElement;
        String[] headers = null;
        String[] footers = null;
        List children = sectPr.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("pgSz".equals(name)) {
                int w = NumberUtil2.parseInt(child.attributeValue("w"), 11906);
                int h = NumberUtil2.parseInt(child.attributeValue("h"), 16838);
                short[] paper = sm.setPaperWidth(null, w / 20.0F);
                paper = sm.setPaperHeight(paper, h / 20.0F);
                sm.setSectionPaper(target, paper);
            } else if ("pgMar".equals(name)) {
                short[] margin = sm.setAboveMargin(null, twips(child, "top", 1440) / 20.0F);
                margin = sm.setBelowMargin(margin, twips(child, "bottom", 1440) / 20.0F);
                margin = sm.setLeftMargin(margin, twips(child, "left", 1800) / 20.0F);
                margin = sm.setRightMargin(margin, twips(child, "right", 1800) / 20.0F);
                // the header and footer distances and the gutter, as the .doc and .rtf readers set them (ParagraphReader,
                // WordDocumentReader.applyPage); without a distance the model's default stays
                if (child.attributeValue("header") != null) {
                    margin = sm.setHeaderSpace(margin, twips(child, "header", 0) / 20.0F);
                }
                if (child.attributeValue("footer") != null) {
                    margin = sm.setFooterSpace(margin, twips(child, "footer", 0) / 20.0F);
                }
                margin = sm.setBindingLine(margin, twips(child, "gutter", 0) / 20.0F);
                sm.setSectionMargin(target, margin);
            } else if ("cols".equals(name)) {
                int columns = NumberUtil2.parseInt(child.attributeValue("num"), 1);
                if (columns > 1) {
                    sm.setColumnCount(target, columns);
                    sm.setColumnSpace(target, new float[] {twips(child, "space", 720) / 20.0F});
                    sm.setColumnHasLines(target, child.attributeValue("sep") != null && isOn(child.attributeValue("sep")));
                }
            } else if ("type".equals(name)) {
                String val = child.attributeValue("val");
                // the model's section types (HtmlExporter.writeSectionBreak): nextPage 0, continuous 1,
                // evenPage 2, oddPage 3, nextColumn 4
                int type = "continuous".equals(val) ? 1 : "evenPage".equals(val) ? 2
                        : "oddPage".equals(val) ? 3 : "nextColumn".equals(val) ? 4 : 0;
                sm.setSectionType(target, type);
            } else if ("vAlign".equals(name)) {
                String val = child.attributeValue("val");
                sm.setSectionAlignType(target, "center".equals(val) ? 1 : "bottom".equals(val) ? 2
                        : "both".equals(val) ? 3 : 0);
            } else if ("textDirection".equals(name)) {
                sm.setTextDirection(target, textDirection(child.attributeValue("val")));
            } else if ("titlePg".equals(name)) {
                sm.setSectionFirstPage(target, isOn(child.attributeValue("val")));
            } else if ("headerReference".equals(name) || "footerReference".equals(name)) {
                boolean header = "headerReference".equals(name);
                String id = child.attributeValue("id");
                if (HtmlUtils.isNotEmpty(id)) {
                    String type = child.attributeValue("type");
                    int slot = "even".equals(type) ? 0 : "first".equals(type) ? 2 : 1;
                    if (header) {
                        if (headers == null) {
                            headers = new String[3];
                        }
                        headers[slot] = id;
                    } else {
                        if (footers == null) {
                            footers = new String[3];
                        }
                        footers[slot] = id;
                    }
                }
            }
        }
        // one entry a section (null: none of its own), so that entry i is section i's
        // (FieldImporter.applyRefs reads them by section index)
        if (headerRefs == null) {
            headerRefs = new Vector<String[]>();
        }
        headerRefs.add(headers);
        if (footerRefs == null) {
            footerRefs = new Vector<String[]>();
        }
        footerRefs.add(footers);
    }

    /**
     * One border side (w:top/left/bottom/right: val, sz in eighths of a point, space in points,
     * color) as a line style; with withSpace its spacing goes to set, by position 0 top, 1 left,
     * 2 bottom, 3 right (the side order of the table border reader). "none"/"nil", or a line name
     * the model does not have, give no border (an empty style).
     */
    public short[] readBorder(Element side, LayoutEngine set, int position, boolean withSpace) {
        String val = side.attributeValue("val");
        int lineType = 0;
        if (HtmlUtils.isNotEmpty(val)) {
            if ("none".equalsIgnoreCase(val) || "nil".equalsIgnoreCase(val)) {
                return CharCodes.emptyShorts;
            }
            lineType = ValueParser.indexOf(BorderTypes.borderNames, val);
            if (lineType < 0) {
                return CharCodes.emptyShorts;
            }
        }
        borderSpec.reset();
        borderSpec.setLineType(lineType);
        int size = NumberUtil2.parseInt(side.attributeValue("sz"), 2);
        borderSpec.setLineWidth((size < 1 || size > 48 ? 2 : size) / 8.0F);
        Color color = parseColor(side.attributeValue("color"));
        if (color != null) {
            borderSpec.setColor(color);
        }
        if (withSpace && set != null) {
            float space = Math.max(0, Math.min(31, NumberUtil2.parseInt(side.attributeValue("space"), 0)));
            if (position == 0) {
                set.setTopSpacing(space);
            } else if (position == 1) {
                set.setLeftSpacing(space);
            } else if (position == 2) {
                set.setBottomSpacing(space);
            } else if (position == 3) {
                set.setRightSpacing(space);
            }
        }
        return borderSpec.getAttrs();
    }

    /** w:settings: document protection, fonts to embed, revision tracking, odd and even page headers. */
    public void readSettings(Element settings, LayoutEngine view) {
        List children = settings.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("documentProtection".equals(name) || "writeProtection".equals(name)) {
                hasProtection = true;
                String enforcement = child.attributeValue("enforcement");
                protectionEnforced = "1".equals(enforcement) || "true".equalsIgnoreCase(enforcement)
                        || "on".equalsIgnoreCase(enforcement);
            } else if ("embedTrueTypeFonts".equals(name)) {
                embedFonts = isOn(child.attributeValue("val"));
            } else if ("trackRevisions".equals(name) && isOn(child.attributeValue("val"))) {
                ESimpleAttributeSet docAttrs = new ESimpleAttributeSet();
                styles().setIsTrackRevisions(docAttrs, true);
                // into view, as w:evenAndOddHeaders: the reader gives the document view's attributes after the settings
                view.setAttribute(-395, styles().getAttribute(docAttrs, -395));
            } else if ("evenAndOddHeaders".equals(name) && isOn(child.attributeValue("val"))) {
                // a flag of the document (the layout and the .doc/.rtf writers read getSectionOddEvenPage of the
                // document): into view, whose attributes the reader gives the document when the settings are read
                ESimpleAttributeSet docAttrs = new ESimpleAttributeSet();
                styles().setSectionOddEvenPage(docAttrs, true);
                view.setAttribute(-365, styles().getAttribute(docAttrs, -365));
            }
        }
    }

    private void addFontName(String fontName) {
        if (embedFonts && !embeddedFontNames.contains(fontName)) {
            embeddedFontNames.addElement(fontName);
        }
    }

    private void useStyle(int index) {
        if (!pageFlags.contains(index)) {
            pageFlags.add(index);
        }
    }

    private static int twips(Element element, String attr, int fallback) {
        return NumberUtil2.parseInt(element.attributeValue(attr), fallback);
    }

    /** An on/off property: no val, "1", "true" and "on" are on. */
    private static boolean isOn(String val) {
        return val == null || "1".equals(val) || "true".equalsIgnoreCase(val) || "on".equalsIgnoreCase(val);
    }

    private static Color parseColor(String val) {
        if (!HtmlUtils.isNotEmpty(val) || "auto".equalsIgnoreCase(val)) {
            return null;
        }
        return CellAttrUtil.parseColor(val);
    }

    /** Paragraph alignment by ExportConstants.PARA_ALIGN_NAMES: left 0, center 1, right 2, both 3, distribute 4; -1 unknown. */
    private static int paragraphAlign(String val) {
        if ("left".equals(val) || "start".equals(val)) {
            return 0;
        }
        if ("center".equals(val)) {
            return 1;
        }
        if ("right".equals(val) || "end".equals(val)) {
            return 2;
        }
        if ("both".equals(val)) {
            return 3;
        }
        if ("distribute".equals(val)) {
            return 4;
        }
        return -1;
    }

    /** Text flow: lrTb 0, tbRl 1, btLr 3 (rotated 270), tbRlV/tbLrV 2. */
    private static int textDirection(String val) {
        if ("tbRl".equals(val) || "rl".equals(val)) {
            return 1;
        }
        if ("btLr".equals(val) || "lr".equals(val)) {
            return 3;
        }
        if ("tbRlV".equals(val) || "tbLrV".equals(val) || "tbV".equals(val)) {
            return 2;
        }
        return 0;
    }

    /** w:u val as the model's underline code (the order of BorderTypes.UNDERLINE_NAMES). */
    private static int underlineType(String val) {
        if (val == null) {
            return 0;
        }
        String name;
        switch (val) {
            case "single": name = "sng"; break;
            case "double": name = "dbl"; break;
            case "thick": name = "heavy"; break;
            case "dottedHeavy": name = "dottedHeavy"; break;
            case "dash": case "dashed": name = "dash"; break;
            case "dashedHeavy": name = "dashHeavy"; break;
            case "dashLongHeavy": name = "dashLongHeavy"; break;
            case "dashDotHeavy": name = "dotDashHeavy"; break;
            case "dashDotDotHeavy": name = "dotDotDashHeavy"; break;
            case "wave": name = "wavy"; break;
            case "wavyHeavy": name = "wavyHeavy"; break;
            case "wavyDouble": name = "wavyDbl"; break;
            default: name = val;
        }
        String[] names = BorderTypes.UNDERLINE_NAMES;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return i;
            }
        }
        return 0;
    }

    /** w:highlight names (ST_HighlightColor). */
    static Color highlightColor(String val) {
        if (val == null) {
            return null;
        }
        switch (val) {
            case "black": return new Color(0x000000);
            case "blue": return new Color(0x0000FF);
            case "cyan": return new Color(0x00FFFF);
            case "green": return new Color(0x00FF00);
            case "magenta": return new Color(0xFF00FF);
            case "red": return new Color(0xFF0000);
            case "yellow": return new Color(0xFFFF00);
            case "white": return new Color(0xFFFFFF);
            case "darkBlue": return new Color(0x000080);
            case "darkCyan": return new Color(0x008080);
            case "darkGreen": return new Color(0x008000);
            case "darkMagenta": return new Color(0x800080);
            case "darkRed": return new Color(0x800000);
            case "darkYellow": return new Color(0x808000);
            case "darkGray": return new Color(0x808080);
            case "lightGray": return new Color(0xC0C0C0);
            default: return null;
        }
    }
}
