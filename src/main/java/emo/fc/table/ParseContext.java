package emo.fc.table;

import android.text.SpannableStringBuilder;
import com.android.java.awt.Color;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.IntObjectMap;
import emo.fc.LayoutEngine;
import app.solid.ListLevel;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.h.docx.AwManager;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.docx.FieldImporter;
import emo.fc.h.docx.PropertyParser;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.rtf.StyleRecord;
import emo.simpletext.model.ESimpleAttributeSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import text.chars.CharCodes;

/**
 * The reading state CellParser shares while it reads one WordML document: the pending text
 * values, the segment being built, header/footer parts, table flags and the style lookups.
 */
public class ParseContext {

    /** The reader this context belongs to. */
    protected CellParser parser;

    /** Shared buffer for the text of runs being merged; cleared before each use. */
    public final SpannableStringBuilder mergedText = new SpannableStringBuilder();

    /** Value taken from the top of the parser's text buffer, handed on to the next text run. */
    public int pendingValue;
    /** Index the parser pushes back onto its text buffer. */
    public int pendingIndex;
    /** Handed to the style state once, then cleared. */
    public boolean pendingFlag;
    /** A break ends the next paragraph with a form feed instead of a newline. */
    public boolean pendingBreak;
    /** The based style used when a paragraph names none. */
    public int baseStyle;

    /** Attributes of the segment being built; reset after each segment is stored. */
    public ESimpleAttributeSet segmentAttrs;
    /** Slot of the next segment. */
    public int segmentIndex;

    /** Header and footer parts, one row of elements per kind. */
    public List<Element[]> headerParts;
    public List<Element[]> footerParts;
    /** Most header/footer parts read (the blank case makes three: columns 0 to 2). */
    public int rowLimit;
    /** Sections whose w:sectPr was read. */
    private int sectionCount;

    /**
     * The w:rPr/w:pPr/w:sectPr/w:docPr reader (the docx reader's, which also takes the WordML 2003
     * spellings); its section attributes are segmentAttrs.
     */
    public PropertyParser properties;
    /**
     * The document's own attributes, gathered while the body is read (w:docPr) and pooled as the
     * document's attribute set at the end (as the docx reader's edit view).
     */
    public LayoutEngine tableBuilder;

    /** A table is open, and it has rows. */
    public boolean inTable;
    public boolean hasRows;
    /** Document-wide attributes are written once the body is read. */
    public boolean hasDocFlag;
    public boolean dirty;
    /** Flags of the lists whose bookmarks are used (BookmarkSupport.applyDirtyFlags). */
    public boolean[] bookmarkEnabled;

    /** Built-in table style index (FieldImporter.mapCodeToIndex) by the hash of the style id. */
    protected IntObjectMap styleIndexes;
    /** Table styles (w:style w:type="table") by the hash of the style id. */
    public IntObjectMap styleTable;
    /** The w:font entries of w:fonts by (capitalised) name; the embedded ones are registered at the end. */
    private Hashtable<String, FontInfo> fontCache;
    /** Style indices in use, written with the style names (the docx reader's list). */
    private IntList usedStyles;
    /** The index the next style that is not built in takes. */
    private int nextStyleIndex;
    /** w:style elements not applied yet, by the hash of their id. */
    private IntObjectMap pendingStyles;

    public ParseContext(CellParser parser) {
        this.parser = parser;
    }

    /** Starts a document: empty segment, no pending values, no styles. */
    public void init() {
        segmentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
        segmentIndex = 0;
        properties = new PropertyParser(parser.wpDocument, parser.doorsContext, parser.cellFormatter.getID(), parser.wpModel);
        properties.contentElement = segmentAttrs;
        tableBuilder = new LayoutEngine();
        tableBuilder.bindDocument(parser.wpDocument, parser.doorsContext, parser.cellFormatter.getID(), 0);
        styleIndexes = new IntObjectMap();
        styleTable = new IntObjectMap();
        fontCache = new Hashtable<String, FontInfo>();
        usedStyles = new IntList();
        nextStyleIndex = 15;
        headerParts = null;
        footerParts = null;
        rowLimit = 3;
        sectionCount = 0;
        pendingValue = 0;
        pendingIndex = 0;
        pendingFlag = false;
        pendingBreak = false;
        inTable = false;
        hasRows = false;
        hasDocFlag = false;
        dirty = true;
    }

    /** A twips value kept within [-limit, limit]. */
    public int clamp(int value, int limit) {
        if (value > limit) {
            return limit;
        }
        if (value < -limit) {
            return -limit;
        }
        return value;
    }

    /** The index of the style whose name has this hash, or -1 when none was read. */
    public int getStyleIndex(int nameHash) {
        Object index = styleIndexes == null ? null : styleIndexes.get(nameHash);
        return index instanceof Integer ? ((Integer) index).intValue() : -1;
    }

    /**
     * The cell fill of a w:shd (pattern val, pattern colour, fill colour), as the docx reader
     * makes it: a missing val gives pattern 0, a missing colour stays null.
     */
    public int getFillIndex(Element shd) {
        int pattern = 0;
        String val = shd.attributeValue("val");
        if (HtmlUtils.isNotEmpty(val)) {
            pattern = PropertyParser.getBorderStyle(val);
        }
        Color color = null;
        String colorVal = shd.attributeValue("color");
        if (HtmlUtils.isNotEmpty(colorVal)) {
            color = CellAttrUtil.parseColor(colorVal);
        }
        Color backColor = null;
        String fill = shd.attributeValue("fill");
        if (HtmlUtils.isNotEmpty(fill)) {
            backColor = CellAttrUtil.parseColor(fill);
        }
        return FillPaintKit.setPatternFill(parser.doorsContext, 268435479, -1, pattern, -1, color, -1, backColor, 0);
    }

    /**
     * The revision entry of a Word.Insertion (type 1) or Word.Deletion (type 2) annotation:
     * author index, type and creation time; a missing author is "Unknown", a missing date now.
     * The revisions already on the attributes are merged later, by the parser.
     */
    public int[] readCellSpan(Element annotation, int type, ESimpleAttributeSet attrs) {
        String author = annotation.attributeValue("author");
        if (!HtmlUtils.isNotEmpty(author)) {
            author = "Unknown";
        }
        long time = System.currentTimeMillis();
        String created = annotation.attributeValue("createdate");
        if (HtmlUtils.isNotEmpty(created)) {
            time = BookmarkSupport.parseDate(created);
        }
        int authorIndex = parser.wpDocument.getTracker().getAuthorIndex(author);
        return PropertyParser.revisionEntry(authorIndex, type, time);
    }

    /**
     * A w:sectPr: page size, margins, type and alignment into the section's attributes
     * (segmentAttrs, written with the section's segment), and its w:hdr/w:ftr parts, one row a
     * section: {even, odd (the default), first}.
     */
    public void parseSectionProperties(Element sectPr) {
        properties.readNode(sectPr);
        Element[] headers = null;
        Element[] footers = null;
        List<?> children = sectPr.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            boolean header = "hdr".equals(name);
            if (!header && !"ftr".equals(name)) {
                continue;
            }
            String type = child.attributeValue("type");
            int slot = "even".equals(type) ? 0 : "first".equals(type) ? 2 : 1;
            if (header) {
                if (headers == null) {
                    headers = new Element[3];
                }
                headers[slot] = child;
            } else {
                if (footers == null) {
                    footers = new Element[3];
                }
                footers[slot] = child;
            }
        }
        if (headers != null || headerParts != null) {
            if (headerParts == null) {
                headerParts = new Vector<Element[]>();
                // earlier sections had none
                for (int k = 0; k < sectionCount; k++) {
                    headerParts.add(null);
                }
            }
            headerParts.add(headers);
        }
        if (footers != null || footerParts != null) {
            if (footerParts == null) {
                footerParts = new Vector<Element[]>();
                // earlier sections had none
                for (int k = 0; k < sectionCount; k++) {
                    footerParts.add(null);
                }
            }
            footerParts.add(footers);
        }
        sectionCount++;
        if (sectionCount > rowLimit) {
            rowLimit = sectionCount;
        }
    }

    /**
     * The WordML 2003 lists (w:lists): each w:list with its w:listDef becomes a list of the
     * document in the aux sheet (the docx numbering reader, which reads these names too); the
     * paragraphs' w:listPr then find their list column. One flag a list goes to bookmarkEnabled.
     */
    public void readLists(Element lists) {
        new AwManager(properties, parser.auxSheet2, parser.wpDocument, lists).parse();
        bookmarkEnabled = properties.viewOptions;
    }

    /**
     * The WordML 2003 font table (w:fonts): each w:font with its alternative name, panose,
     * charset, family and signature, as the docx reader's font table (which takes the same
     * children; WordML 2003 spells panose-1 and the signature's usb-0 .. csb-1 with a hyphen).
     */
    public void readFonts(Element fonts) {
        List<?> children = fonts.elements();
        for (int i = 0; i < children.size(); i++) {
            Element font = (Element) children.get(i);
            String name = font.attributeValue("name");
            if (!"font".equals(font.getName()) || !HtmlUtils.isNotEmpty(name)) {
                continue;
            }
            name = Character.toUpperCase(name.charAt(0)) + name.substring(1);
            String altName = name;
            byte[] panose = new byte[10];
            byte family = 0;
            byte charset = 0;
            byte[] sig = null;
            List<?> props = font.elements();
            for (int k = 0; k < props.size(); k++) {
                Element prop = (Element) props.get(k);
                String tag = prop.getName();
                String val = prop.attributeValue("val");
                if ("altName".equals(tag) && HtmlUtils.isNotEmpty(val)) {
                    altName = val;
                } else if (("panose-1".equals(tag) || "panose1".equals(tag)) && HtmlUtils.isNotEmpty(val)
                        && val.length() >= 20) {
                    for (int b = 0; b < 10; b++) {
                        panose[b] = (byte) Integer.parseInt(val.substring(b * 2, b * 2 + 2), 16);
                    }
                } else if ("charset".equals(tag) && HtmlUtils.isNotEmpty(val)) {
                    charset = (byte) CellAttrUtil.parseNumber("0x" + val, 0);
                } else if ("family".equals(tag) && HtmlUtils.isNotEmpty(val)) {
                    family = FieldImporter.getFontFamily(val);
                } else if ("sig".equals(tag)) {
                    // charset, then usb0..3 and csb0..1 big-endian, as the docx reader builds it
                    sig = new byte[25];
                    sig[0] = charset;
                    String[] fields = {"usb-0", "usb-1", "usb-2", "usb-3", "csb-0", "csb-1"};
                    for (int f = 0; f < fields.length; f++) {
                        String v = prop.attributeValue(fields[f]);
                        if (v == null) {
                            v = prop.attributeValue(fields[f].replace("-", ""));
                        }
                        if (HtmlUtils.isNotEmpty(v)) {
                            int bits = CellAttrUtil.parseNumber("0x" + v, 0);
                            sig[1 + f * 4] = (byte) (bits >> 24);
                            sig[2 + f * 4] = (byte) (bits >> 16);
                            sig[3 + f * 4] = (byte) (bits >> 8);
                            sig[4 + f * 4] = (byte) bits;
                        }
                    }
                }
            }
            if (sig == null) {
                sig = new byte[] {charset};
            }
            if (!fontCache.containsKey(name)) {
                properties.fontAdded = true;
                fontCache.put(name, new FontInfo(panose, name, family, altName, sig));
            }
        }
    }

    /**
     * The WordML 2003 styles (w:styles), as the docx reader reads its styles part: every w:style
     * is collected first (w:basedOn may name a later one), then each is applied once, its base
     * first. Paragraph and character styles take a built-in index by name (FieldImporter.
     * mapTokenCode; a name it does not know - WordML 2003 has no customStyle flag - takes the
     * next index from 15), their w:pPr/w:rPr become the style's attributes (group 50, slot index
     * + 2) and the id's hash maps to the index for w:pStyle/w:rStyle; the last default paragraph
     * style becomes the base style. Table styles become border sets (styleTable).
     */
    public void readStyles(Element styles) {
        List<?> children = styles.elements();
        IntList hashes = new IntList(children.size());
        pendingStyles = new IntObjectMap(children.size(), 1.0f);
        for (int i = 0; i < children.size(); i++) {
            Element style = (Element) children.get(i);
            String id = style.attributeValue("styleId");
            if ("style".equals(style.getName()) && HtmlUtils.isNotEmpty(id)) {
                hashes.add(id.hashCode());
                pendingStyles.put(id.hashCode(), style);
            }
        }
        int count = hashes.size();
        for (int i = 0; i < count; i++) {
            applyStyle(i, count, hashes);
        }
        pendingStyles = null;
    }

    private void applyStyle(int index, int count, IntList hashes) {
        int hash = hashes.get(index);
        Element style = (Element) pendingStyles.get(hash);
        if (style == null) {
            return;
        }
        pendingStyles.remove(hash);
        String type = style.attributeValue("type");
        if ("table".equals(type)) {
            readTableStyle(style, hash);
            return;
        }
        if ("list".equals(type)) {
            return;
        }
        StyleRecord record = new StyleRecord();
        record.character = "character".equals(type);
        LayoutEngine attributes = properties.attributes;
        LayoutLimits paraProps = null;
        boolean hasAttrs = false;

        Element basedOn = style.element("basedOn");
        String basedName = basedOn == null ? null : basedOn.attributeValue("val");
        if (HtmlUtils.isNotEmpty(basedName) && basedName.hashCode() != hash
                && hashes.indexOf(basedName.hashCode()) >= 0) {
            int basedHash = basedName.hashCode();
            applyStyle(hashes.indexOf(basedHash), count, hashes);
            attributes.setBaseStyle((Integer) properties.styleIndexMap.get(basedHash));
            paraProps = (LayoutLimits) properties.paraAttrs.get(basedHash);
            if (paraProps != null) {
                paraProps = paraProps.clone();
            }
            hasAttrs = true;
        }

        int assignedIndex = -1;
        List<?> children = style.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            String val = child.attributeValue("val");
            if ("name".equals(name) && HtmlUtils.isNotEmpty(val)) {
                record.name = val;
                int builtIn = FieldImporter.mapTokenCode(val.hashCode());
                if (builtIn != 0 || "Normal".equals(val)) {
                    attributes.setAttribute(-271, builtIn);
                    if (builtIn == 65) {
                        builtIn = 10;
                    } else if (builtIn > 9) {
                        builtIn = -1;
                    } else if (builtIn >= 1) {
                        attributes.setOutlineLevel(builtIn);
                        // kept in the paragraph values too, which are set last (a w:outlineLvl in w:pPr wins)
                        (paraProps = paraProps == null ? new LayoutLimits() : paraProps).paraLevel = builtIn;
                    }
                    if (builtIn >= 0 && usedStyles.contains(builtIn)) {
                        // the first style to claim a built-in index keeps it
                        properties.styleIndexMap.put(hash, builtIn);
                        attributes.reset();
                        return;
                    }
                    assignedIndex = builtIn;
                    hasAttrs = true;
                }
            } else if ("aliases".equals(name) && HtmlUtils.isNotEmpty(val)) {
                record.name = (record.name == null ? "Style" : record.name) + "," + val;
            } else if ("next".equals(name) && HtmlUtils.isNotEmpty(val)) {
                record.nextStyle = val.hashCode();
            } else if ("autoRedefine".equals(name)) {
                record.autoRedefine = true;
            } else if ("pPr".equals(name)) {
                paraProps = properties.parseParagraphProperties(child, null, paraProps, true, false);
                hasAttrs = true;
            } else if ("rPr".equals(name)) {
                properties.parseRunProperties(child, null, true);
                hasAttrs = true;
            }
        }
        if (record.name == null) {
            record.name = "Style";
        }
        if (assignedIndex < 0) {
            assignedIndex = nextStyleIndex++;
        }

        short[] styleAttrs = null;
        if (paraProps != null) {
            attributes.setParagraphAttributes(BookmarkSupport.toAttributes(paraProps));
            properties.paraAttrs.put(hash, paraProps);
            hasAttrs = true;
        }
        if (hasAttrs) {
            styleAttrs = attributes.getAttrs();
            record.attributes.setAttributes(styleAttrs);
            if (assignedIndex == 0) {
                properties.defaultFontSize = parser.wpModel.getFontSize(record.attributes);
            }
        }
        attributes.reset();
        if (!record.character && "on".equals(style.attributeValue("default"))) {
            baseStyle = assignedIndex;
        }
        if (styleAttrs != null) {
            attributes.styleAttrs.put(assignedIndex, styleAttrs);
            parser.auxSheet2.setCellObjectForFC(50, assignedIndex + 2, styleAttrs);
        }
        properties.styleIndexMap.put(hash, assignedIndex);
        if (properties.listRefs != null) {
            int[] listInfo = (int[]) properties.listRefs.get(hash);
            if (listInfo != null) {
                // a list level naming this style records the style's index
                ListLevel level = (ListLevel) parser.auxSheet2.getCellObjectForFC(listInfo[1] + 53, listInfo[0]);
                level.setStyleIndex(assignedIndex);
            }
        }
        properties.styleRecords.put(assignedIndex, record);
        if (!usedStyles.contains(assignedIndex)) {
            usedStyles.add(assignedIndex);
        }
        if (properties.styleCount < assignedIndex + 1) {
            properties.styleCount = assignedIndex + 1;
        }
    }

    /**
     * A table style: its built-in index by name (styleIndexes) and the border set of its w:tblPr
     * (alignment, indent, borders, cell spacing, fixed layout), as the docx reader reads a table
     * style's main cell; CellParser starts a table naming the style from that cell.
     */
    private void readTableStyle(Element style, int hash) {
        CellBorderSet borderSet = new CellBorderSet();
        Element name = style.element("name");
        if (name != null && HtmlUtils.isNotEmpty(name.attributeValue("val"))) {
            styleIndexes.put(hash, FieldImporter.mapCodeToIndex(name.attributeValue("val").hashCode()));
        }
        Element tblPr = style.element("tblPr");
        List<?> children = tblPr == null ? null : tblPr.elements();
        for (int i = 0; children != null && i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String tag = child.getName();
            String val = child.attributeValue("val");
            if ("jc".equals(tag)) {
                if ("left".equals(val)) {
                    borderSet.mainCell.row = 0;
                } else if ("center".equals(val)) {
                    borderSet.mainCell.row = 1;
                } else if ("right".equals(val)) {
                    borderSet.mainCell.row = 2;
                }
            } else if ("tblInd".equals(tag) && "dxa".equals(child.attributeValue("type"))
                    && HtmlUtils.isNotEmpty(child.attributeValue("w"))) {
                borderSet.mainCell.col = properties.convertUnits(NumberUtil2.parseInt(child.attributeValue("w"), 0), 21600);
            } else if ("tblBorders".equals(tag)) {
                FieldImporter.parseBorders(child, borderSet.mainCell.cellAttr, true);
            } else if ("tblCellSpacing".equals(tag) && "dxa".equals(child.attributeValue("type"))
                    && HtmlUtils.isNotEmpty(child.attributeValue("w"))) {
                borderSet.mainCell.index = Math.min(NumberUtil2.parseInt(child.attributeValue("w"), 0), 31680);
            } else if ("tblLayout".equals(tag) && "fixed".equals(child.attributeValue("type"))) {
                borderSet.mainCell.enabled = false;
            } else if ("tblStyleRowBandSize".equals(tag) && HtmlUtils.isNotEmpty(val)) {
                borderSet.rowCount = NumberUtil2.parseInt(val, 0);
            } else if ("tblStyleColBandSize".equals(tag) && HtmlUtils.isNotEmpty(val)) {
                borderSet.colCount = NumberUtil2.parseInt(val, 0);
            }
        }
        styleTable.put(hash, borderSet);
    }

    /**
     * Group 50 of the styles, as the docx reader writes it after its styles: slot 0 the style
     * names with their kind digit (0 character, 1 paragraph, +2 when it redefines itself), each
     * style's attributes with its following style (w:next, else itself) at index + 2; then the
     * used built-in indices 0, 1, 2, 3 and 10 join the used styles, kept by the body sheet.
     */
    public void flushStyles() {
        String[] names = new String[properties.styleCount];
        int[] indices = properties.styleRecords.keys();
        for (int i : indices) {
            StyleRecord record = (StyleRecord) properties.styleRecords.get(i);
            int kind = record.character ? (record.autoRedefine ? 2 : 0) : (record.autoRedefine ? 3 : 1);
            record.name = kind + record.name;
            names[i] = record.name;
            Integer follow = (Integer) properties.styleIndexMap.get(record.nextStyle);
            if (follow != null && follow >= 0 && properties.styleRecords.containsKey(follow)) {
                parser.wpModel.setFollowStyle(record.attributes, follow);
            } else {
                parser.wpModel.setFollowStyle(record.attributes, i);
            }
            parser.auxSheet2.setCellObjectForFC(50, i + 2, record.attributes.getAttributes(parser.wpDocument));
        }
        parser.auxSheet2.setCellObjectForFC(50, 0, names);
        int[] builtIn = {0, 1, 2, 3, 10};
        for (int index : builtIn) {
            if (!usedStyles.contains(index)) {
                usedStyles.add(index);
            }
        }
        parser.cellFormatter.setCellObjectForFC(19, 4, usedStyles.toArray());
    }

    /**
     * The end of the document, as the docx reader ends it: the styles the paragraphs and runs
     * used (0 always) in group 50 slot 1, and, when the document embeds its fonts, the fonts it
     * named registered from the font table.
     */
    public void finishStyles() {
        if (!properties.pageFlags.contains(0)) {
            properties.pageFlags.add(0);
        }
        parser.auxSheet2.setCellObjectForFC(50, 1, properties.pageFlags.toArray());
        if (properties.embedFonts && properties.embeddedFontNames.size() > 0) {
            FontInfo[] infos = new FontInfo[properties.embeddedFontNames.size()];
            for (int i = 0; i < infos.length; i++) {
                infos[i] = fontCache.get(properties.embeddedFontNames.get(i));
            }
            FontUtil.registerFonts(parser.doorsContext, infos);
        }
    }

    /** Drops everything read. */
    public void release() {
        parser = null;
        mergedText.clear();
        segmentAttrs = null;
        properties = null;
        tableBuilder = null;
        headerParts = null;
        footerParts = null;
        bookmarkEnabled = null;
        fontCache = null;
        usedStyles = null;
        pendingStyles = null;
        if (styleTable != null) {
            styleTable.clear();
            styleTable = null;
        }
        if (styleIndexes != null) {
            styleIndexes.clear();
            styleIndexes = null;
        }
    }
}
