package emo.fc.h.docx;

import app.solid.BulletCellObject;
import app.solid.ListLevel;
import emo.commonkit.number.NumberUtil2;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.html.HtmlUtils;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import orge.dom4j.Element;

/**
 * The .docx numbering reader (word/numbering.xml): each w:num becomes a list of the document,
 * its definition (BulletCellObject) in group 52 and its levels (ListLevel) in groups 53..61 of the
 * aux sheet, at the list's column, as the UOF reader stores its automatic numbering. The list
 * column of each numId goes to PropertyParser.listIndexes for the paragraphs' numPr, and a level
 * linked to a paragraph style (w:pStyle) goes to PropertyParser.listRefs, which the style reader
 * completes with the style's index. The WordML 2003 lists (w:lists: w:listDef/w:list, read by
 * CellParser) have the same structure under older names (listDef/listDefId = abstractNum, list/
 * ilfo = num/numId, ilst = abstractNumId, plt = multiLevelType, lsid = nsid, nfc = numFmt as
 * the format code itself, legal = isLgl), which are read as well.
 */
public class AwManager {

    private final PropertyParser parser;
    private final DoorsSheet host;
    private final WPDocument document;
    private final Element root;

    public AwManager(FieldImporter importer, String partName) {
        this(importer.propertyParser, importer.cellObjectHost, importer.document, importer.context2.readPart(partName));
    }

    /** The lists element root read into the aux sheet host, with the reader's property parser. */
    public AwManager(PropertyParser parser, DoorsSheet host, WPDocument document, Element root) {
        this.parser = parser;
        this.host = host;
        this.document = document;
        this.root = root;
    }

    /** A child element under its docx name, else under its WordML 2003 name. */
    private static Element child(Element parent, String name, String name2003) {
        Element child = parent.element(name);
        return child != null ? child : parent.element(name2003);
    }

    public void parse() {
        if (root == null) {
            return;
        }
        HashMap<String, Element> abstracts = new HashMap<String, Element>();
        List children = root.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            if ("abstractNum".equals(child.getName())) {
                abstracts.put(child.attributeValue("abstractNumId"), child);
            } else if ("listDef".equals(child.getName())) {
                abstracts.put(child.attributeValue("listDefId"), child);
            }
        }
        int column = 0;
        while (host.getCellObjectForFC(52, column) != null) {
            column++;
        }
        HashSet<Integer> ids = new HashSet<Integer>();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element num = (Element) children.get(i);
            if (!"num".equals(num.getName()) && !"list".equals(num.getName())) {
                continue;
            }
            String numId = num.attributeValue("numId");
            if (numId == null) {
                numId = num.attributeValue("ilfo");
            }
            Element abstractRef = child(num, "abstractNumId", "ilst");
            Element definition = abstractRef != null ? abstracts.get(abstractRef.attributeValue("val")) : null;
            if (!HtmlUtils.isNotEmpty(numId) || definition == null) {
                continue;
            }
            BulletCellObject list = new BulletCellObject();
            Element multi = child(definition, "multiLevelType", "plt");
            String type = multi != null ? multi.attributeValue("val") : null;
            if ("singleLevel".equals(type)) {
                list.setSingleLevel(true);
            } else {
                list.setKind((byte) 0);
            }
            Element nsid = child(definition, "nsid", "lsid");
            int id = nsid != null ? (int) Long.parseLong(hexOr(nsid.attributeValue("val"), column), 16) : column + 1;
            while (!ids.add(id)) {
                id++;
            }
            list.setListId(id);
            host.setCellObjectForFC(52, column, list);

            HashMap<Integer, Element> overrides = new HashMap<Integer, Element>();
            List numChildren = num.elements("lvlOverride");
            for (int j = 0; j < numChildren.size(); j++) {
                Element override = (Element) numChildren.get(j);
                overrides.put(NumberUtil2.parseInt(override.attributeValue("ilvl"), -1), override);
            }
            List levels = definition.elements("lvl");
            for (int j = 0; j < levels.size(); j++) {
                Element lvl = (Element) levels.get(j);
                int level = NumberUtil2.parseInt(lvl.attributeValue("ilvl"), j);
                if (level < 0 || level > 8) {
                    continue;
                }
                Element override = overrides.get(level);
                if (override != null && override.element("lvl") != null) {
                    lvl = override.element("lvl");
                }
                ListLevel listLevel = readLevel(lvl, level);
                if (override != null && override.element("startOverride") != null) {
                    listLevel.setStartNumber(NumberUtil2.parseInt(override.element("startOverride").attributeValue("val"), 1));
                }
                host.setCellObjectForFC(53 + level, column, listLevel);
                Element pStyle = lvl.element("pStyle");
                String styleId = pStyle != null ? pStyle.attributeValue("val") : null;
                if (HtmlUtils.isNotEmpty(styleId)) {
                    if (parser.listRefs == null) {
                        parser.listRefs = new IntObjectMap();
                    }
                    parser.listRefs.put(styleId.hashCode(), new int[] {column, level});
                }
            }
            parser.listIndexes.put(NumberUtil2.parseInt(numId, -1), column);
            column++;
        }
        parser.viewOptions = new boolean[column];
    }

    private static String hexOr(String value, int fallback) {
        return value != null && value.matches("[0-9A-Fa-f]{1,8}") ? value : Integer.toHexString(fallback + 1);
    }

    /** One w:lvl: start, numFmt, lvlText, lvlJc, suff, isLgl, pPr/ind, pPr/tabs, rPr. */
    private ListLevel readLevel(Element lvl, int level) {
        ListLevel listLevel = new ListLevel();
        listLevel.setUseDefaultTab(true);
        String format = null;
        List children = lvl.elements();
        for (int i = 0, n = children.size(); i < n; i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            String val = child.attributeValue("val");
            if ("start".equals(name)) {
                listLevel.setStartNumber(NumberUtil2.parseInt(val, 1));
            } else if ("numFmt".equals(name)) {
                format = val;
            } else if ("nfc".equals(name)) {
                // WordML 2003 gives the format code itself (23 bullet), the engine's own codes
                format = ValueParser.numberingFormat(NumberUtil2.parseInt(val, 0));
            } else if ("lvlJc".equals(name)) {
                int align = ValueParser.indexOf(ExportConstants.NUMBER_ALIGNMENTS, "start".equals(val) ? "left" : "end".equals(val) ? "right" : val);
                if (align >= 0 && align < 3) {
                    listLevel.setNumberAlignment((byte) align);
                }
            } else if ("suff".equals(name)) {
                // tab 0, space 1, nothing 2 (the order of ExportConstants.TRAILING_CHARS)
                listLevel.setTrailingChar((byte) ("space".equals(val) ? 1 : "nothing".equals(val) ? 2 : 0));
            } else if ("isLgl".equals(name) || "legal".equals(name)) {
                listLevel.setLegalFormat(val == null || "1".equals(val) || "true".equals(val) || "on".equals(val));
            } else if ("pPr".equals(name)) {
                readIndent(child, listLevel);
            } else if ("rPr".equals(name)) {
                ESimpleAttributeSet symbol = new ESimpleAttributeSet();
                parser.parseRunProperties(child, symbol, true);
                listLevel.setSymbolAttributes(symbol.getAttributes(document));
            }
        }
        Element lvlText = lvl.element("lvlText");
        String text = lvlText != null ? lvlText.attributeValue("val") : null;
        if ("bullet".equals(format)) {
            listLevel.setNumberFormat((byte) 23);
            listLevel.setNumberText((text != null ? text : "").toCharArray());
        } else {
            byte code = ValueParser.parseNumberFormat(toFormatName(format != null ? format : "decimal"));
            listLevel.setNumberFormat(code >= 0 ? code : 0);
            setLevelText(listLevel, text != null ? text : "");
        }
        listLevel.setLevelSpecified(level > 0);
        listLevel.setLevel((byte) level);
        listLevel.setLevelData(new byte[9]);
        return listLevel;
    }

    /** pPr/ind (left, hanging or firstLine, twips) and the first tab stop, in points. */
    private static void readIndent(Element pPr, ListLevel listLevel) {
        Element ind = pPr.element("ind");
        if (ind != null) {
            String left = ind.attributeValue("left") != null ? ind.attributeValue("left") : ind.attributeValue("start");
            float leftIndent = Math.min(NumberUtil2.parseInt(left, 0) / 20.0F, 1584);
            listLevel.setLeftIndent(leftIndent);
            String hanging = ind.attributeValue("hanging");
            String firstLine = ind.attributeValue("firstLine") != null ? ind.attributeValue("firstLine") : ind.attributeValue("first-line");
            // stored as the left indent less the first line's position
            if (hanging != null) {
                listLevel.setFirstLineIndent(NumberUtil2.parseInt(hanging, 0) / 20.0F);
            } else if (firstLine != null) {
                listLevel.setFirstLineIndent(-NumberUtil2.parseInt(firstLine, 0) / 20.0F);
            }
        }
        Element tabs = pPr.element("tabs");
        Element tab = tabs != null ? tabs.element("tab") : null;
        if (tab != null && tab.attributeValue("pos") != null) {
            listLevel.setTabPosition(Math.min(NumberUtil2.parseInt(tab.attributeValue("pos"), 0) / 20.0F, 1584));
            listLevel.setUseDefaultTab(false);
        }
    }

    /**
     * The level text with each "%n" turned into the zero-based level char n - 1, and the
     * positions (from 1) of those chars, as the UOF reader stores a numbering format.
     */
    private static void setLevelText(ListLevel listLevel, String format) {
        StringBuilder text = new StringBuilder(format.length());
        byte[] offsets = new byte[9];
        int count = 0;
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (c == '%' && i + 1 < format.length() && format.charAt(i + 1) >= '1' && format.charAt(i + 1) <= '9') {
                text.append((char) (format.charAt(i + 1) - '1'));
                if (count < offsets.length) {
                    offsets[count++] = (byte) text.length();
                }
                i++;
            } else {
                text.append(c);
            }
        }
        listLevel.setNumberText(text.toString().toCharArray());
        listLevel.setLevelOffsets(offsets);
    }

    /** ST_NumberFormat (upperRoman) as the engine's format name (upper-roman). */
    private static String toFormatName(String format) {
        StringBuilder name = new StringBuilder(format.length() + 4);
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            if (Character.isUpperCase(c)) {
                name.append('-').append(Character.toLowerCase(c));
            } else {
                name.append(c);
            }
        }
        return name.toString();
    }
}
