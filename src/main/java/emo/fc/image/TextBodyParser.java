/*
 * Converts a DrawingML text body into text that is written through a ShapeComposer. parseTextBody
 * merges list-level styles from lstStyle and reads autofit scaling. It then walks each paragraph,
 * and processRun and processField append its runs, breaks, fields and end marks, using attributes
 * built by applyParagraphProperties and applyRunProperties. These methods share mutable state on
 * the parser: the hlinkClick/hlinkMouseOver elements captured while reading rPr, and the
 * hyperlinkElements list, which grows in step with the builder's offsets and is turned into action
 * or hyperlink objects after all paragraphs. initialize must run before any parsing so that
 * builder, sheet and styleManager are set, and release drops that state again.
 */
package emo.fc.image;

import com.android.java.awt.Color;

import app.editor.ShapeObject;
import app.slide.strings.HyperlinkStrings;
import emo.commonkit.ReferenceParser;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.caption.LinkPathUtils;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.CellReference;
import emo.commonobj.pg.ActionInfo;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.fc.html.HtmlUtils;
import emo.fc.h.effect.PresetPatternMapper;
import emo.fc.h.animation.ShapeComposer;
import emo.fc.ppt.animation.ShapeKindCheck;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.spreadsheet.Sheet;
import emo.wp.control.TextObject;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Element;
import orge.dom4j.Node;

// Parses DrawingML text bodies (<a:txBody>) into ShapeComposer output. Handles
// paragraph properties (indentation, alignment, spacing, tabs, bullets) and
// run properties (font name, size, bold/italic/underline colors, highlights),
// text fields (date/page number), and hyperlink/action metadata.
public class TextBodyParser {
    /**
     * Typefaces already handed to ShapeKindCheck.mapFontName, so each name is mapped at most once
     * until release clears the list; created lazily by resolveTypeface.
     */
    private ArrayList<String> loadedTypefaces = null;
    /**
     * Receives all text, attributes, hyperlink offsets and list info. It is set by initialize and
     * nulled by release, so every parse method needs initialize first.
     */
    private ShapeComposer builder;
    /**
     * Document kind given to the constructor; the values 27 and 29 select branches for shape font
     * colors, TxLink fields, empty text object removal, punctuation overflow and action versus
     * hyperlink output.
     */
    private int docType;
    // Specifies whether it an inner element <hlinkClick> of element <rPr>, or not
    private Element hyperlinkClick = null;
    // Specifies whether it an inner element <hlinkMouseOver> of element <rPr>, or not
    private Element hyperlinkMouseOver = null;
    // Specifies whether the text object is a placeholder custom text object
    private boolean placeholderTextObject = false;
    // Specifies which is related with <hlinkClick> and <hlinkMouseOver>
    private Vector<Element> hyperlinkElements;

    // Specifies the relation to the current shape
    private Relationships relations;
    // The style manager
    private STAttrStyleManager styleManager;
    /**
     * Sheet bound by initialize; it supplies the auxiliary sheet for ActionInfo and hyperlink
     * objects and is passed to font mapping and action linking.
     */
    private DoorsSheet sheet;
    // Specifies the import context
    private ImportContext context;

    /**
     * Stores only the document kind and import context; builder, sheet and style manager stay null
     * until initialize runs.
     */
    public TextBodyParser(int docType, ImportContext context) {
        this.docType = docType;
        this.context = context;
    }

    /**
     * Records a hyperlink span for the run or field that began at offsetBefore. hyperlinkElements
     * holds pairs (click, mouse-over), and the builder's offsets hold a start and an end for each
     * pair, so pair k has its elements at 2k and 2k+1 and its offsets at 2k and 2k+1. Nothing is
     * recorded when the run captured neither link.
     */
    private void addHyperlinkRange(long offsetBefore) {
        // Read after the caller has appended the run's text or field, so it marks the end of the
        // span.
        long offsetAfter = builder.getCurrentOffset();

        // hyperlinkClick and hyperlinkMouseOver are not null when
        // there are elements <hlinkClick> or <hlinkMouseOver> in
        // the current <r> or <fld>
        if (hyperlinkClick != null || hyperlinkMouseOver != null) {
            // If hyperlinkElements is null, initialize it
            if (hyperlinkElements == null) {
                // Created on the first hyperlinked run since construction or release; the
                // builder's offset list is initialised at the same moment so both lists start
                // empty and grow together.
                hyperlinkElements = new Vector<>();
                // Initializes the offsets of the builder
                builder.initOffsets();
            }

            // Position of the last stored mouse-over element, which is also the position of the
            // last stored end offset, because both lists grow by two entries at a time; it is -1
            // when nothing is stored yet and at least 1 once a pair exists.
            int index = hyperlinkElements.size() - 1;
            if (index > 0) {
                // The previous pair is read back so that an adjacent run with the same link can
                // extend its span instead of adding a new one.
                Element hyperlinkMouseOverPre = hyperlinkElements.get(index);
                Element hyperlinkClickPre = hyperlinkElements.get(index - 1);

                // If the current element <hlinkClick> or <hlinkMouseOver> is same with
                // the previous one, combine them
                if (builder.getOffsets().get(index).longValue() == offsetBefore
                        && isSameElement(hyperlinkClickPre, hyperlinkClick)
                        && isSameElement(hyperlinkMouseOverPre, hyperlinkMouseOver)) {
                    // Merge case: the previous span ended exactly where this run starts and both
                    // link elements match, so the old end offset is dropped and the end added
                    // below extends the span. Example: offsets [10, 15] and a matching run from 15
                    // to 20 give [10, 20] with no new element pair.
                    builder.getOffsets().remove(index);
                } else {
                    // A different link, or a gap between the runs, starts a new pair with its own
                    // start offset.
                    hyperlinkElements.add(hyperlinkClick);
                    hyperlinkElements.add(hyperlinkMouseOver);
                    builder.getOffsets().add(new Long(offsetBefore));
                }
            } else {
                // First pair, so there is nothing to merge with.
                hyperlinkElements.add(hyperlinkClick);
                hyperlinkElements.add(hyperlinkMouseOver);
                builder.getOffsets().add(new Long(offsetBefore));
            }

            // Every branch ends by adding the end offset, which keeps two offsets per element
            // pair.
            builder.getOffsets().add(new Long(offsetAfter));
        }
    }

    /**
     * Returns a copy of defaultAttrs in which font size, the four font names, font color and color
     * scheme index are overridden by whichever of them sourceLevelAttrs sets; no other attribute
     * of the source is copied. A null defaultAttrs yields null, and a null source returns
     * defaultAttrs itself, not a copy.
     */
    private ESimpleAttributeSet mergeFontAttributes(ESimpleAttributeSet sourceLevelAttrs, ESimpleAttributeSet defaultAttrs) {
        if (defaultAttrs == null) {
            return null;
        }

        if (sourceLevelAttrs == null) {
            return defaultAttrs;
        }

        // Works on a clone so the level style held in the caller's style vector is not changed.
        ESimpleAttributeSet merged = (ESimpleAttributeSet) defaultAttrs.clone();
        // FC_FONT_SIZE
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, -304)) {
            // The same size is written for plain and complex-script text.
            styleManager.setFontSize(merged, styleManager.getFontSize(sourceLevelAttrs));
            styleManager.setFontSizeComplexText(merged, styleManager.getFontSize(sourceLevelAttrs));
        }
        // WP_LATIN_NAME
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, 106)) {
            styleManager.setLatinName(merged, styleManager.getLatinName(sourceLevelAttrs));
        }
        // WP_ASIA_NAME
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, 107)) {
            styleManager.setAsiaName(merged, styleManager.getAsiaName(sourceLevelAttrs));
        }
        // WP_COMPLEX_TEXT_NAME
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, 108)) {
            styleManager.setComplexTextName(merged, styleManager.getComplexTextName(sourceLevelAttrs));
        }
        // WP_REPLACE_FONT_NAME
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, 109)) {
            styleManager.setReplaceFontName(merged, styleManager.getReplaceFontName(sourceLevelAttrs));
        }
        // FC_FONT_COLOR
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, -303)) {
            styleManager.setFontColor(merged, styleManager.getFontColor(sourceLevelAttrs));
        }
        // FC_FONT_COLOR_SCHEME_INDEX
        if (AttributeUtil.hasAttribute(sourceLevelAttrs, -7)) {
            styleManager.setFontColorScheme(merged, styleManager.getFontColorScheme(sourceLevelAttrs));
        }
        return merged;
    }

    // Strips control chars from a string and returns the rest
    private String stripControlChars(String str) {
        // A first scan finds the first character to drop, so input without such characters is
        // returned as the same string and nothing is allocated.
        int length = str.length();

        // Find the first control character
        int index = -1;
        // Characters with code 20 or below are dropped and code 21 and above are kept; for example
        // a tab (code 9) is removed.
        for (int i = 0; i < length; i++) {
            if (str.charAt(i) < 21) {
                index = i;
                break;
            }
        }

        // No control char found
        if (index == -1) {
            return str;
        }

        // Drops all control chars and keeps the rest
        char[] result = new char[length];
        // Copies the kept prefix in one call; from here on index is the write position in result.
        if (index > 0) {
            str.getChars(0, index, result, 0);
        }
        for (int i = index + 1; i < length; i++) {
            char c = str.charAt(i);
            if (c > 20) {
                result[index] = str.charAt(i);
                index++;
            }
        }
        return new String(result, 0, index);
    }

    // Parses the @algn attribute of <pPr> and resolves a proper alignment type
    private int parseAlignType(String algn) {
        // The context flag overrides the attribute, so while it is set every paragraph is centered
        // whatever @algn says.
        if (context.forceCenterAlign) {
            return 1;
        }
        // Right gives 2, center 1, the justify variants 3 and the distributed variants 4; any
        // other value, including null, gives 0.
        if ("r".equals(algn)) {
            // Right align
            return 2;
        } else if ("ctr".equals(algn)) {
            // Center align
            return 1;
        } else if ("just".equals(algn) || "justlow".equals(algn)) {
            // Justify
            return 3;
        } else if ("dist".equals(algn) || "thaidist".equals(algn)) {
            // Distributed
            return 4;
        }

        // Left align
        return 0;
    }

    // Parses a Chinese alignment type based on the @fontAlgn attribute of <pPr>
    private int parseChineseAlign(String fontAlgn) {
        // ctr maps to 1, t to 0, b to 3 and auto to 4; every other value falls through to 2.
        if ("ctr".equals(fontAlgn)) {
            return 1;
        } else if ("t".equals(fontAlgn)) {
            return 0;
        } else if ("b".equals(fontAlgn)) {
            return 3;
        } else if ("auto".equals(fontAlgn)) {
            return 4;
        }
        return 2;
    }

    // Parses local spacing or line spacing based on percentage or fixed point
    private float parseSpacing(Node node) {
        // Returns a positive ratio for percentage spacing, a non-positive point value for fixed
        // spacing, and Float.MIN_VALUE when neither child yields a value. Callers compare the
        // result against Float.MIN_VALUE to skip it, then use the sign to choose between
        // proportional and fixed spacing.
        float spacing;
        // Retrieves percentage
        Node spcPct = HtmlUtils.findChildNode(node, "spcPct");
        // spcPts is consulted only when no spcPct child exists; a spcPct with an empty val returns
        // the sentinel without looking at spcPts.
        if (spcPct != null && spcPct.getNodeType() == Node.ELEMENT_NODE) {
            String valStr = ((Element) spcPct).attributeValue("val");
            if (HtmlUtils.isNotEmpty(valStr)) {
                // The value is in thousandths of a percent, so 150000 / 100000 gives 1.5.
                spacing = NumberUtil2.parseFloat(valStr, 100000.0f) / 100000.0f;
                return spacing;
            }
        } else {
            // Retrieves the fixed point
            Node spcPts = HtmlUtils.findChildNode(node, "spcPts");
            if (spcPts != null && spcPts.getNodeType() == Node.ELEMENT_NODE) {
                String valStr = ((Element) spcPts).attributeValue("val");
                if (HtmlUtils.isNotEmpty(valStr)) {
                    // The value is in hundredths of a point, so 1800 gives 18 points; anything
                    // above 526 points is capped at 526 before the sign is made negative.
                    spacing = NumberUtil2.parseFloat(valStr, 4400.0f) / 100.0f;
                    if (spacing > 526.0f) {
                        spacing = 526.0f;
                    }
                    // Local spacing is negative when used a fixed point 
                    return -Math.abs(spacing);
                }
            }
        }
        return Float.MIN_VALUE;
    }

    /**
     * Structural comparison used to merge adjacent hyperlink runs. Two nulls are equal and a
     * single null is not. Otherwise attributes must match pairwise in order, by qualified name
     * with values compared ignoring case, and the child lists must be the same length with each
     * pair of element children equal by recursion. The element names themselves are not compared.
     */
    private boolean isSameElement(Element first, Element second) {
        if (first == null || second == null) {
            if (first != second) {
                return false;
            }
        } else {
            int attrCount = first.attributeCount();
            if (attrCount != second.attributeCount()) {
                return false;
            }

            for (int i = 0; i < attrCount; i++) {
                Attribute attr1 = first.attribute(i);
                Attribute attr2 = second.attribute(i);
                // Compares the qualified names
                if (!(attr1.getQualifiedName().equals(attr2.getQualifiedName()))) {
                    return false;
                }
                // Compares the values
                if (!(attr1.getValue().equalsIgnoreCase(attr2.getValue()))) {
                    return false;
                }
            }

            // Compares the content
            List content1 = first.content();
            List content2 = second.content();
            if (content1 == null || content2 == null) {
                if (content1 != content2) {
                    return false;
                }
            } else {
                int size = content1.size();
                if (size != content2.size()) {
                    return false;
                }

                // Only positions where both nodes are elements are compared; text nodes, or a text
                // node facing an element, do not affect the result.
                for (int i = 0; i < size; i++) {
                    Node elem1 = (Node) content1.get(i);
                    Node elem2 = (Node) content2.get(i);

                    if (elem1.getNodeType() == Node.ELEMENT_NODE && elem2.getNodeType() == Node.ELEMENT_NODE) {
                        if (!isSameElement((Element) elem1, (Element) elem2)) {
                            return false;
                        }
                    }
                }

                return true;
            }
        }
        return true;
    }

    // Processes the <fld> element
    private void processField(Element field, ESimpleAttributeSet baseAttrs, ShapeObject shape) {
        // Clears the links captured by the previous run, so the fields hold a link only if this
        // field's own rPr has hlinkClick or hlinkMouseOver, which addHyperlinkRange relies on.
        hyperlinkClick = null;
        hyperlinkMouseOver = null;
        // Field attributes left by the previous run are cleared; they stay null when there is
        // neither rPr nor base attributes.
        builder.setFieldAttrs(null);

        String text = null;
        boolean dateFlag = false;
        // Format number passed to insertDateField; it stays 1 unless the type carries a numeric
        // suffix.
        int lang = 1;
        // May be the caller's per-field clone; when it is null and rPr exists, a fresh set is
        // created so the run properties have somewhere to go.
        ESimpleAttributeSet runAttrs = baseAttrs;
        Node rPr = HtmlUtils.findChildNode(field, "rPr");
        if (rPr != null && rPr.getNodeType() == Node.ELEMENT_NODE) {
            if (runAttrs == null) {
                runAttrs = new ESimpleAttributeSet();
            }
            applyRunProperties((Element) rPr, runAttrs);
            builder.setFieldAttrs(runAttrs);
        } else if (baseAttrs != null) {
            builder.setFieldAttrs(baseAttrs);
        }

        Node t = HtmlUtils.findChildNode(field, "t");
        if (t != null && t.getNodeType() == Node.ELEMENT_NODE) {
            text = ((Element) t).getText();
        }
        // Start offset of the field's hyperlink span, taken before anything is inserted.
        long offset = builder.getCurrentOffset();

        String type = field.attributeValue("type");
        if (HtmlUtils.isNotEmpty(type)) {
            // datetimeFigureOut is tested before the generic datetime prefix, so it keeps lang at
            // 1.
            if (type.equalsIgnoreCase("datetimeFigureOut")) {
                dateFlag = true;
            } else if (type.equalsIgnoreCase("slidenum")) {
                // Slide number fields insert a header/footer field and return early, so their t
                // text is never appended, though their hyperlink span is still recorded.
                builder.insertHeaderFooterField(3);
                addHyperlinkRange(offset);
                return;
            } else if (type.startsWith("datetime")) {
                try {
                    // The suffix after "datetime" is the format number, so datetime4 gives 4; a
                    // bare "datetime" leaves an empty suffix whose parse fails, which falls back
                    // to 1.
                    lang = Integer.parseInt(type.substring(8));
                } catch (NumberFormatException e) {
                    lang = 1;
                }
                dateFlag = true;
            } else if ("TxLink".equals(type) && docType == 27 && shape != null) {
                // TxLink fields take their text from a worksheet cell. The element three levels
                // above the field carries a textlink reference, which is resolved against the
                // shape's main sheet only when that sheet is a Sheet.
                Node clientData = field.getParent().getParent();
                if (clientData != null) {
                    Element sp = clientData.getParent();
                    if (sp != null) {
                        String ref = sp.attributeValue("textlink");
                        if (shape.getCellObjectSheet().getMainSheet() instanceof Sheet) {
                            Worksheet sheet = (Worksheet) shape.getCellObjectSheet().getMainSheet();
                            if (ref != null) {
                                if (ref.contains("!")) {
                                    // A sheet-qualified reference such as 'Sheet 1'!A1 switches to
                                    // the named sheet, with surrounding quotes removed when the
                                    // name is longer than two characters. If the book has no sheet
                                    // with that name, the shape's own sheet is used.
                                    String name = ref.substring(0, ref.indexOf("!"));
                                    if (name.length() > 2 && name.startsWith("'") && name.endsWith("'")) {
                                        name = name.substring(1, name.length() - 1);
                                    }
                                    Worksheet worksheet = ((Sheet) sheet).getBook().getSheet(name);
                                    if (worksheet != null) {
                                        sheet = worksheet;
                                    }
                                }

                                // Only the top-left cell of the parsed reference is read; when the
                                // reference does not parse or the cell text is null, the field's
                                // own t text is kept.
                                CellReference cell = ReferenceParser.parseReference(ref, sheet, 0, 0, false);
                                if (cell != null) {
                                    String cellText = SheetUtils.getCellText(sheet, cell.startRow, cell.startCol);
                                    if (cellText != null) {
                                        text = cellText;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Date fields ignore their t text and insert a date field whose language mark comes from
        // the run attributes.
        if (dateFlag) {
            builder.insertDateField(styleManager.getLanguageMark(runAttrs), lang);
        } else if (text != null) {
            builder.appendChars(text.toCharArray(), false, false);
        }
        // Records the hyperlink span over whatever was inserted: the date field, the text, or
        // nothing when the field had no text.
        addHyperlinkRange(offset);
    }

    // Parses a action query
    private HashMap<String, String> parseActionQuery(String action) {
        if (!HtmlUtils.isNotEmpty(action)) {
            return null;
        }
        try {
            // Drop all the control chars
            String action2 = stripControlChars(action);

            // Determines whether it a associated action or not by the prefix
            // "ppaction://"
            if (action2.regionMatches(true, 0, "ppaction://", 0, 11)) {
                HashMap<String, String> map = new HashMap<>();
                action2 = action2.substring(11);
                int index1 = action2.indexOf('?');
                if (index1 == -1) {
                    // There is only action type
                    map.put("type=", action2);
                } else {
                    map.put("type=", action2.substring(0, index1));
                    // A trailing "?" with nothing after it leaves only the type entry.
                    if (index1 != action2.length() - 1) {
                        // Splits with "&"
                        String query = action2.substring(index1 + 1);
                        StringTokenizer st = new StringTokenizer(query, "&");
                        while (st.hasMoreTokens()) {
                            String token = st.nextToken();
                            // Tokens without "=" are skipped. The value is everything after the
                            // first "=", so "a=b=c" maps a to "b=c", and a repeated key keeps its
                            // last value.
                            index1 = token.indexOf('=');
                            if (index1 != -1) {
                                map.put(token.substring(0, index1), token.substring(index1 + 1));
                            }
                        }
                    }
                }
                return map;
            }
        } catch (Exception exception) {
            FcShapeLayout.logException(exception);
        }
        return null;
    }

    /**
     * Builds a tab set from the tab children of tabLst, adding one stop for each tab with a
     * non-empty pos through WPAttributeUtil.addTab; returns null when no stop was added. Alignment
     * maps ctr to 1, r to 2, dec to 3 and anything else to left, 0, with names matched ignoring
     * case.
     */
    private short[] parseTabStops(Element tabLst) {
        short[] tabs = null;
        List tabList = tabLst.content();
        if (tabList != null) {
            int size = tabList.size();
            for (int i = 0; i < size; i++) {
                Node tabItem = (Node) tabList.get(i);
                if (tabItem.getNodeType() == Node.ELEMENT_NODE) {
                    Element tab = (Element) tabItem;
                    if ("tab".equalsIgnoreCase(tab.getName())) {
                        int algn = 0;
                        String algnStr = tab.attributeValue("algn");
                        if (HtmlUtils.isNotEmpty(algnStr)) {
                            if ("ctr".equalsIgnoreCase(algnStr)) {
                                algn = 1;
                            } else if ("r".equalsIgnoreCase(algnStr)) {
                                algn = 2;
                            } else if ("dec".equalsIgnoreCase(algnStr)) {
                                algn = 3;
                            }
                        }
                        String posStr = tab.attributeValue("pos");
                        if (HtmlUtils.isNotEmpty(posStr)) {
                            // pos is in EMUs and dividing by 12700 gives points, so 914400 gives
                            // 72; a position of exactly -1 point is not added.
                            float position = NumberUtil2.parseFloat(posStr, 0.0f) / 12700.0f;
                            if (position != -1.0f) {
                                tabs = WPAttributeUtil.addTab(tabs, position, algn, -1);
                            }
                        }
                    }
                }
            }
        }
        return tabs;
    }

    // Parses the <r> element
    private void processRun(Element run, ESimpleAttributeSet textAttrs, boolean lastPara, ShapeObject shape) {
        // Each run starts with no captured link, so a link from the previous run's rPr never
        // carries over.
        hyperlinkClick = null;
        hyperlinkMouseOver = null;
        long offset = builder.getCurrentOffset();

        String name = run.getName();
        ESimpleAttributeSet runAttrs = null;
        Node rPr;
        builder.setFieldAttrs(null);

        // endParaRPr is itself a run properties element, so it is read directly; r and br keep
        // theirs in a child rPr.
        if ("endParaRPr".equalsIgnoreCase(name)) {
            rPr = run;
        } else {
            rPr = HtmlUtils.findChildNode(run, "rPr");
        }

        if (rPr != null && rPr.getNodeType() == Node.ELEMENT_NODE) {
            // textAttrs is already a per-run clone made by processParagraph, so writing into it
            // does not change the level style.
            runAttrs = textAttrs;
            if (runAttrs == null) {
                runAttrs = new ESimpleAttributeSet();
            }
            // For docType 27, a color registered in the context for this shape's object ID is
            // written first, so an explicit solidFill in rPr, applied afterwards, still takes
            // precedence.
            if (docType == 27 && shape != null
                    && context.shapeFontColors != null) {
                Color color = context.shapeFontColors.get(Integer.valueOf(shape.getObjectID()));
                if (color != null) {
                    styleManager.setFontColor(runAttrs, color);
                    styleManager.setFontColorScheme(runAttrs, -1);
                }
            }
            // The same rPr is applied twice to the same set, first by this class and then by the
            // context's text style reader, whose writes come last.
            applyRunProperties((Element) rPr, runAttrs);
            context.getTextStyleReader().applyRunProperties((Element) rPr, styleManager, runAttrs, relations);
            builder.setFieldAttrs(runAttrs);
        } else if (textAttrs != null) {
            builder.setFieldAttrs(textAttrs);
        }

        // br and endParaRPr have no t child, so in practice only r appends text here.
        Node t = HtmlUtils.findChildNode(run, "t");
        if (t != null && t.getNodeType() == Node.ELEMENT_NODE) {
            String text = ((Element) t).getText();
            builder.appendChars(text.toCharArray(), false, false);
        }

        // br appends a single 0x0B character, and the end mark appends the builder's newline with
        // lastPara as the third argument; only the end mark passes lastPara on.
        if ("br".equalsIgnoreCase(name)) {
            // Adds a vertical tab as line break
            builder.appendChars(new char[]{0x0B}, false, false);
        } else if ("endParaRPr".equalsIgnoreCase(name)) {
            builder.appendChars(builder.NEW_LINE, false, lastPara);
        }
        // Records the span from the run's start to the text just appended.
        addHyperlinkRange(offset);
    }

    // Parses the <p> element
    private void processParagraph(Element paragraph, Vector<ESimpleAttributeSet> pGStyles,
                                  boolean lastPara, int graphicFieldID, ShapeObject shape,
                                  Element bodyPr) {
        // Initializes the builder
        builder.resetState();
        // Becomes 1 when an endParaRPr has appended the newline; otherwise one is appended after
        // the loop, so each paragraph ends with a newline whether or not it has an end mark.
        int newLineFlag = 0;
        List children = paragraph.content();
        if (children != null) {
            // Specifies whether the <p> element has a <pPr> element
            boolean paraFlag = false;
            ESimpleAttributeSet paraAttrs = null;
            Node pPr = HtmlUtils.findChildNode(paragraph, "pPr");
            if (pPr != null && pPr.getNodeType() == Node.ELEMENT_NODE) {
                // Records that pPr exists so the end-mark check below accepts pPr as a second
                // content node.
                paraFlag = true;
                Element pPrElem = (Element) pPr;
                String lvl = pPrElem.attributeValue("lvl");
                // lvl chooses which level style to start from: a missing lvl picks level 0, and a
                // level at or beyond the vector's size leaves paraAttrs null.
                if (pGStyles != null && pGStyles.size() > 0) {
                    int idx = 0;
                    if (HtmlUtils.isNotEmpty(lvl)) {
                        idx = NumberUtil2.parseInt(lvl, 0);
                    }
                    if (idx < pGStyles.size()) {
                        paraAttrs = pGStyles.get(idx);
                    }
                }
                ESimpleAttributeSet paraAttrs2;
                if (paraAttrs == null) {
                    paraAttrs2 = new ESimpleAttributeSet();
                } else {
                    // pPr is applied to a clone so the shared level style in pGStyles is not
                    // changed.
                    paraAttrs2 = (ESimpleAttributeSet) paraAttrs.clone();
                }
                applyParagraphProperties(pPrElem, paraAttrs2, false);
                // If there is a child element "defRPr" under pPr, some of its font
                // properties are merged into the level style
                Node defRPr = HtmlUtils.findChildNode(pPr, "defRPr");
                if (defRPr != null) {
                    // With defRPr, paraAttrs becomes a copy of the level style carrying the font
                    // size, names and color from the pPr result, and the runs below start from
                    // that copy; without defRPr they start from the unmodified level style. When
                    // no level style was found the merge returns null, so runs get no base
                    // attributes.
                    paraAttrs = mergeFontAttributes(paraAttrs2, paraAttrs);
                }
                builder.setParaAttrs(paraAttrs2);
            } else if (pGStyles != null && pGStyles.size() > 0) {
                // Without pPr, the level-0 style itself is used, not a clone, so forcing center
                // alignment writes into the shared level style and runs clone from it.
                if ((paraAttrs = pGStyles.get(0)) != null) {
                    if (context.forceCenterAlign) {
                        styleManager.setParaAlignType(paraAttrs, 1);
                    }
                    builder.setParaAttrs(paraAttrs);
                }
            }

            // Applies the body properties to the paragraph attributes
            if (bodyPr != null && builder.getParaAttrs() != null) {
                // bodyPr is the bodyPr element met earlier in the txBody loop, or null for
                // paragraphs that come before it.
                context.getTextStyleReader().applyBodyContour(bodyPr, builder.getParaAttrs(), styleManager);
            }

            // Parses the children
            int size = children.size();
            for (int i = 0; i < size; i++) {
                Node elem = (Node) children.get(i);
                if (elem.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem2 = (Element) elem;
                    String elemName = elem2.getName();
                    // r and br both go through processRun, which tells them apart by element name.
                    if ("r".equalsIgnoreCase(elemName) || "br".equalsIgnoreCase(elemName)) {
                        // Keeps the original attributes all the time
                        ESimpleAttributeSet attrs;
                        if (paraAttrs != null) {
                            // Each run gets its own clone of the base attributes with the
                            // based-style attribute removed, so run-level changes never reach the
                            // paragraph style or the next run.
                            attrs = (ESimpleAttributeSet) paraAttrs.clone();
                            attrs.removeAttribute(-307);
                        } else {
                            attrs = null;
                        }
                        processRun(elem2, attrs, false, shape);
                    } else if ("endParaRPr".equalsIgnoreCase(elemName)) {
                        // Keeps the original attributes all the time
                        // Deletes FC_PARA_BASED_STYLE because the attributes should be based on a
                        // existing style
                        ESimpleAttributeSet attrs;
                        if (paraAttrs != null) {
                            attrs = (ESimpleAttributeSet) paraAttrs.clone();
                            // WPAttributeUtil.FC_PARA_BASED_STYLE
                            attrs.removeAttribute(-307);
                        } else {
                            attrs = null;
                        }
                        // Inserts the placeholder field when the last paragraph holds only the end mark
                        if (lastPara && (size == 1 || (size == 2 && paraFlag)) && graphicFieldID > 0) {
                            // Reached only when this is the last paragraph and its content is just
                            // the end mark, or pPr followed by it. size counts every content node,
                            // text nodes included. The placeholder field goes in before the end
                            // mark is appended. As processRun does, a paragraph without level
                            // styles gets its own set for the field's run properties.
                            if (attrs == null) {
                                attrs = new ESimpleAttributeSet();
                            }
                            applyRunProperties(elem2, attrs);
                            builder.setFieldAttrs(attrs);
                            builder.insertPGField(graphicFieldID);
                            paraFlag = false;
                        }
                        processRun(elem2, attrs, lastPara, shape);
                        // Tells the closing step below that the end mark has already appended the
                        // newline.
                        newLineFlag = 1;
                    } else if ("fld".equalsIgnoreCase(elemName)) {
                        // Keeps the original attributes all the time
                        ESimpleAttributeSet attrs;
                        if (paraAttrs != null) {
                            attrs = (ESimpleAttributeSet) paraAttrs.clone();
                            attrs.removeAttribute(-307);
                        } else {
                            attrs = null;
                        }
                        String type = elem2.attributeValue("type");
                        // While the context reports a date layout, the first datetimeFigureOut
                        // field is replaced by the field chosen by graphicFieldID. The flag is
                        // then cleared, so later date fields in the same import go through
                        // processField.
                        if (context != null && context.hasDateLayout) {
                            if (HtmlUtils.isNotEmpty(type) && type.equalsIgnoreCase("datetimeFigureOut")) {
                                if (attrs == null) {
                                    attrs = new ESimpleAttributeSet();
                                }
                                applyRunProperties(elem2, attrs);
                                builder.setFieldAttrs(attrs);
                                builder.insertPGField(graphicFieldID);
                                context.hasDateLayout = false;
                            } else {
                                processField(elem2, attrs, shape);
                            }
                        } else {
                            processField(elem2, attrs, shape);
                        }
                    }
                }
            }
        } else {
            // A paragraph with null content still gets a newline appended below.
            newLineFlag = 0;
        }
        if (newLineFlag == 0) {
            if (builder.getOffsets() != null && builder.getOffsets().size() > 0) {
                // Sets the last offset of range, for the <p> element doesn't include <br> but it truly occupies
                // some room in the text
                if (builder.getOffsets().lastElement().longValue() == builder.getCurrentOffset()) {
                    // Example: a span recorded as ending at offset 40 while the current offset is
                    // 40 is rewritten to end at 41, so the newline appended next falls inside the
                    // span.
                    builder.getOffsets().remove(builder.getOffsets().size() - 1);
                    builder.getOffsets().add(new Long(builder.getCurrentOffset() + 1));
                }
            }
            builder.appendChars(builder.NEW_LINE, false, false);
        }
        // Paragraph attributes are flushed and the run closed only after the final newline has
        // been appended.
        builder.flushParaAttrs();
        builder.finishRun();
    }

    /**
     * Returns the typeface attribute, resolving names that start with "+" as theme font references
     * through the context's font resolver. Each resolved name is registered once with
     * ShapeKindCheck.mapFontName together with its charset and pitchFamily, which default to 0
     * when absent. The result may be null or empty, and callers check it before use.
     */
    public String resolveTypeface(Element typefaceEle) {
        String typeface = typefaceEle.attributeValue("typeface");
        if (HtmlUtils.isNotEmpty(typeface)) {
            if (typeface.startsWith("+")) {
                typeface = context.getFontResolver().resolveThemeFont(typeface);
            }
            if (HtmlUtils.isNotEmpty(typeface)) {
                if (loadedTypefaces == null) {
                    loadedTypefaces = new ArrayList<>();
                }
                // The first element seen with a given typeface decides the charset and pitch
                // family that are mapped; later elements with the same name but other attributes
                // are not mapped again.
                if (!loadedTypefaces.contains(typeface)) {
                    loadedTypefaces.add(typeface);
                    int charset = 0;
                    String charsetStr = typefaceEle.attributeValue("charset");
                    if (HtmlUtils.isNotEmpty(charsetStr)) {
                        charset = NumberUtil2.parseInt(charsetStr, 0);
                    }
                    int pitchFamily = 0;
                    String pFamilyStr = typefaceEle.attributeValue("pitchFamily");
                    if (HtmlUtils.isNotEmpty(pFamilyStr)) {
                        pitchFamily = NumberUtil2.parseInt(pFamilyStr, 0);
                    }
                    ShapeKindCheck.mapFontName(typeface, charset, 0, pitchFamily, sheet);
                }
            }
        }
        return typeface;
    }

    // Release resources occupied by this object
    public void release() {
        // After release the builder is null, so initialize must run again before any parse; sheet,
        // styleManager and context are kept.
        if (hyperlinkElements != null) {
            hyperlinkElements.clear();
            hyperlinkElements = null;
        }
        hyperlinkClick = null;
        hyperlinkMouseOver = null;
        if (loadedTypefaces != null) {
            loadedTypefaces.clear();
            loadedTypefaces = null;
        }
        relations = null;
        if (builder != null) {
            builder.releaseAll();
            builder = null;
        }
    }

    /**
     * Looks up a relationship id. External targets become an absolute path against DoorsRegistry's
     * base path, and other targets are resolved by the import context. Returns null for an empty
     * id or when there are no relationships.
     */
    public String resolveRelTarget(Relationships relations, String id) {
        if (HtmlUtils.isNotEmpty(id)
                && relations != null && relations.hasRelationships()) {
            if ("External".equalsIgnoreCase(relations.getTypeById(id))) {
                return LinkPathUtils.toAbsolutePath(relations.getTargetById(id),
                        DoorsRegistry.getBasePath());
            } else {
                return context.resolveTarget(relations, id, null, 0);
            }
        }
        return null;
    }

    /**
     * Binds the parser to a sheet and document. A null builder is replaced by a new ShapeComposer
     * for this docType, a given one is re-initialised, and the document's style manager becomes
     * the one every attribute write goes through. Must precede parseTextBody, applyRunProperties
     * and applyParagraphProperties.
     */
    public void initialize(DoorsSheet sheet, WPDocument document, ShapeComposer builder) {
        this.sheet = sheet;
        if (builder == null) {
            builder = new ShapeComposer(document, sheet, docType);
        } else {
            builder.init(document, sheet);
        }
        this.styleManager = document.getAttributeStyleManager();
        this.builder = builder;
    }

    // Parses a hyperlink action or associated action
    public ActionInfo parseHyperlinkAction(Element hlinkAction, int id) {
        // id is 0 for a click element and 1 for a mouse-over element when called from
        // parseTextBody.
        ActionInfo actionInfo = new ActionInfo(sheet.getAuxSheet(), id);
        String rel = hlinkAction.attributeValue("id");
        String actionStr = hlinkAction.attributeValue("action", true);
        HashMap<String, String> actionMap = parseActionQuery(actionStr);
        // Defaults before the cases. Every branch below reassigns actionType and target, while
        // targetType keeps 0 only on the path with no action or no relationship to resolve.
        int actionType = 2;
        int targetType = 0;
        String target;
        if (actionMap != null) {
            actionStr = actionMap.get("type=");
            // Slide jumps map the jump parameter as follows: nextslide 0, previousslide 1,
            // firstslide 2, lastslide 3, lastslideviewed 4 and endshow 5, each with no target. An
            // unknown jump keeps its name as the target, with both types set to -1.
            if ("hlinkshowjump".equalsIgnoreCase(actionStr)) {
                actionStr = actionMap.get("jump");
                if ("nextslide".equalsIgnoreCase(actionStr)) {
                    actionType = 0;
                } else if ("previousslide".equalsIgnoreCase(actionStr)) {
                    actionType = 1;
                } else if ("firstslide".equalsIgnoreCase(actionStr)) {
                    actionType = 2;
                } else if ("lastslide".equalsIgnoreCase(actionStr)) {
                    actionType = 3;
                } else if ("endshow".equalsIgnoreCase(actionStr)) {
                    actionType = 5;
                } else if ("lastslideviewed".equalsIgnoreCase(actionStr)) {
                    actionType = 4;
                } else {
                    actionType = -1;
                }
                if (actionType != -1) {
                    target = null;
                    targetType = 1;
                } else {
                    target = actionStr;
                    targetType = -1;
                }
            } else if ("customshow".equalsIgnoreCase(actionStr)) {
                // value format: id={custom show id}
                actionType = 6;
                target = actionMap.get("id");
                targetType = 1;
            } else if ("media".equalsIgnoreCase(actionStr) || "ole".equalsIgnoreCase(actionStr)) {
                targetType = 4;
                actionType = -1;
                // Media and OLE actions carry a fixed display title as the target instead of a
                // path.
                target = HyperlinkStrings.objectComboTitle;
            } else if (!"noaction".equalsIgnoreCase(actionStr) && HtmlUtils.isNotEmpty(rel)
                    && relations != null && relations.hasRelationships()) {
                // The remaining typed actions resolve the rel id: slide jumps get actionType 7,
                // file and presentation links get 9 with %20 turned back into spaces, and programs
                // get targetType 2. Any other type keeps its name as the target.
                if ("hlinksldjump".equalsIgnoreCase(actionStr)) {
                    targetType = 1;
                    actionType = 7;
                    target = resolveRelTarget(relations, rel);
                } else if ("hlinkfile".equalsIgnoreCase(actionStr) || "hlinkpres".equalsIgnoreCase(actionStr)) {
                    targetType = 1;
                    actionType = 9;
                    target = resolveRelTarget(relations, rel).replaceAll("%20", " ");
                } else if ("program".equalsIgnoreCase(actionStr)) {
                    targetType = 2;
                    actionType = -1;
                    target = resolveRelTarget(relations, rel);
                } else {
                    actionType = -1;
                    targetType = -1;
                    target = actionStr;
                }
            } else {
                // No action, or no relationship to resolve
                actionType = -1;
                target = actionStr;
            }
        } else if (HtmlUtils.isNotEmpty(rel) && relations != null && relations.hasRelationships()) {
            // No ppaction query but a relationship id: a plain hyperlink, actionType 8, to the
            // resolved target.
            targetType = 1;
            actionType = 8;
            target = resolveRelTarget(relations, rel);
        } else {
            // Neither a query nor a relationship: actionType 9, with the raw action text as the
            // target, which may be null.
            targetType = 1;
            actionType = 9;
            target = actionStr;
        }

        int soundType = -1;
        // endSnd="1" gives soundType 1 and skips the embedded sound. Otherwise an embedded snd
        // that resolves to a non-empty path gives soundType 21 with backslash separators, so
        // media/sound1.wav becomes media\sound1.wav.
        String soundLink = hlinkAction.attributeValue("endSnd");
        if ("1".equals(soundLink)) {
            soundType = 1;
        } else {
            Node snd = HtmlUtils.findChildNode(hlinkAction, "snd");
            if (snd != null) {
                soundLink = ((Element) snd).attributeValue("embed");
                if (HtmlUtils.isNotEmpty(soundLink)) {
                    soundLink = resolveRelTarget(relations, soundLink);
                    if (HtmlUtils.isNotEmpty(soundLink)) {
                        // Normalizes the separator
                        soundLink = soundLink.replace('/', '\\');
                        soundType = 21;
                    }
                }
            }
        }

        // actionStr is reused for the highlight flag; only the value "1" sets it.
        actionStr = hlinkAction.attributeValue("highlightClick");
        if ("1".equals(actionStr)) {
            actionInfo.setHighLight(true);
        }
        // The parsed types, target, sound and tooltip attribute are passed to
        // ShapeKindCheck.setActionLink together with the ActionInfo created above, which is then
        // returned.
        ShapeKindCheck.setActionLink(sheet, actionInfo, targetType, actionType,
                target, soundType, soundLink, hlinkAction
                        .attributeValue("tooltip"));
        return actionInfo;
    }

    // Parses the list styles in a text body
    public Vector<ESimpleAttributeSet> parseListStyles(Element lstStyle,
                                                        Vector<ESimpleAttributeSet> pGStyles) {
        // Returns nine level styles, indexes 0 to 8, updated from lvl1pPr to lvl9pPr. Each level
        // starts from its existing entry if there is one, otherwise from a copy of the defPPr
        // attributes, otherwise from an empty set, and that level's properties are applied on top.
        // When lstStyle has null content, the input vector is returned as given, possibly null.
        List children = lstStyle.content();
        if (children != null) {
            int indent = -1;
            Node defPPr = HtmlUtils.findChildNode(lstStyle, "defPPr");
            ESimpleAttributeSet attrs0 = null;
            if (defPPr != null && defPPr.getNodeType() == Node.ELEMENT_NODE) {
                Element pPr = (Element) defPPr;
                attrs0 = new ESimpleAttributeSet();
                // defPPr is parsed once and then cloned for each level, so the levels never share
                // one set.
                applyParagraphProperties(pPr, attrs0, false);
            }

            int size = children.size();
            for (int i = 0; i < size; i++) {
                Node elem = (Node) children.get(i);
                if (elem.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem2 = (Element) elem;
                    String elemName = elem2.getName();
                    if ("lvl1pPr".equalsIgnoreCase(elemName)) {
                        indent = 0;
                    } else if ("lvl2pPr".equalsIgnoreCase(elemName)) {
                        indent = 1;
                    } else if ("lvl3pPr".equalsIgnoreCase(elemName)) {
                        indent = 2;
                    } else if ("lvl4pPr".equalsIgnoreCase(elemName)) {
                        indent = 3;
                    } else if ("lvl5pPr".equalsIgnoreCase(elemName)) {
                        indent = 4;
                    } else if ("lvl6pPr".equalsIgnoreCase(elemName)) {
                        indent = 5;
                    } else if ("lvl7pPr".equalsIgnoreCase(elemName)) {
                        indent = 6;
                    } else if ("lvl8pPr".equalsIgnoreCase(elemName)) {
                        indent = 7;
                    } else if ("lvl9pPr".equalsIgnoreCase(elemName)) {
                        indent = 8;
                    } else {
                        // Other children, including defPPr itself, are skipped in this loop.
                        indent = -1;
                    }

                    if (indent != -1) {
                        ESimpleAttributeSet last = null;
                        if (pGStyles == null) {
                            // A null vector is filled with nine null slots so that every level
                            // index can be stored.
                            pGStyles = new Vector<>(9);
                            for (int k = 0; k <= 8; k++) {
                                pGStyles.add(null);
                            }
                        } else if (pGStyles.size() > indent) {
                            // Existing entries are cloned before properties are applied, so sets
                            // held by the caller's vector are left unchanged.
                            last = pGStyles.get(indent);
                        }
                        ESimpleAttributeSet attrs;
                        if (last == null) {
                            if (attrs0 == null) {
                                attrs = new ESimpleAttributeSet();
                            } else {
                                attrs = (ESimpleAttributeSet) attrs0.clone();
                            }
                        } else {
                            attrs = (ESimpleAttributeSet) last.clone();
                        }
                        applyParagraphProperties(elem2, attrs, false);
                        // Replacement happens only within the vector's current size, so with a
                        // passed-in vector shorter than nine, the extra levels are parsed but not
                        // stored.
                        if (indent < pGStyles.size()) {
                            pGStyles.remove(indent);
                            pGStyles.add(indent, attrs);
                        }
                    }
                }
            }
        }

        return pGStyles;
    }

    // Parses the text body and returns the new text styles stored in a vector
    public Vector<ESimpleAttributeSet> parseTextBody(ShapeObject shapeObject, Element txBody, DoorsSheet sheet, Relationships relations, boolean bodyPr1, Vector<ESimpleAttributeSet> pGStyles,
                                                      boolean flag, int diagramBodyStyle) {
        // Returns null without reading the body when the builder declines to prepare for this
        // shape; otherwise returns the level styles after lstStyle has been applied.
        if (!builder.prepare(shapeObject, sheet, bodyPr1)) {
            return null;
        }
        this.relations = relations;

        Vector<ESimpleAttributeSet> newPGStyles;
        if (pGStyles == null) {
            newPGStyles = null;
        } else {
            // A shallow copy, so entries replaced by parseListStyles leave the caller's vector as
            // it was.
            newPGStyles = (Vector<ESimpleAttributeSet>) pGStyles.clone();
        }
        List container = txBody.content();
        if (container != null) {
            // lstStyle
            Node lstStyle = HtmlUtils.findChildNode(txBody, "lstStyle");
            if (lstStyle != null && lstStyle.getNodeType() == Node.ELEMENT_NODE) {
                newPGStyles = parseListStyles((Element) lstStyle, newPGStyles);
            }

            // bodyPr
            Node bodyPr = HtmlUtils.findChildNode(txBody, "bodyPr");
            if (bodyPr != null && bodyPr.getNodeType() == Node.ELEMENT_NODE) {
                // Only normAutofit inside bodyPr affects the builder here; the bodyPr element is
                // applied to the shape in the paragraph loop below.
                Node normAutoFit = HtmlUtils.findChildNode(bodyPr, "normAutofit");
                if (normAutoFit != null && normAutoFit.getNodeType() == Node.ELEMENT_NODE) {
                    Element normAutofit2 = (Element) normAutoFit;
                    String fontScaleStr = normAutofit2.attributeValue("fontScale");
                    if (HtmlUtils.isNotEmpty(fontScaleStr)) {
                        // fontScale and lnSpcReduction are in thousandths of a percent, so
                        // fontScale 62500 gives 0.625 and lnSpcReduction 20000 gives 0.2.
                        float normFontScale = NumberUtil2.parseFloat(fontScaleStr, -1.0f) / 100000.0f;
                        builder.setScaleFactor(normFontScale);
                    }
                    String lnSpcReductionStr = normAutofit2.attributeValue("lnSpcReduction");
                    if (HtmlUtils.isNotEmpty(lnSpcReductionStr)) {
                        float lineSpacingFactor = NumberUtil2.parseFloat(lnSpcReductionStr, -1.0f) / 100000.0f;
                        builder.setLineSpacingFactor(lineSpacingFactor);
                    }
                }
            }
            // Field inserted into the paragraphs, chosen by the placeholder type
            int graphicFieldID = 0;
            // For diagram styles 0 to 3, placeholder types 8, 6 and 9 choose field IDs 1, 2 and 4.
            // Any other case leaves 0, and processParagraph then inserts no field before a lone
            // end mark.
            if (shapeObject != null && (diagramBodyStyle == 0 || diagramBodyStyle == 1
                    || diagramBodyStyle == 3 || diagramBodyStyle == 2)) {
                int placeholderType = shapeObject.getPlaceHolderType();
                if (placeholderType == 8) {
                    graphicFieldID = 1;
                } else if (placeholderType == 6) {
                    graphicFieldID = 2;
                } else if (placeholderType == 9) {
                    graphicFieldID = 4;
                }
            }
            // Set only for diagram style 4 on a non-placeholder object whose data is a TextObject.
            // applyParagraphProperties reads it to hide bullets that were formatted but never
            // applied, and it is cleared after the paragraphs.
            if (shapeObject != null && diagramBodyStyle == 4 && (shapeObject.getPlaceHolderType() == 0 || shapeObject.getPlaceHolderType() == -1) && shapeObject.getObjectType() == 1 && (shapeObject.getDataByPointer() instanceof TextObject)) {
                this.placeholderTextObject = true;
            }
            // Process paragraphs
            int size = container.size();
            Element annoTxBody = null;
            // Children are handled in document order, so a paragraph sees only the body properties
            // of a bodyPr before it. i == size - 1 marks the last paragraph only when it is the
            // final content node, so trailing text nodes prevent it.
            for (int i = 0; i < size; i++) {
                Node elem = (Node) container.get(i);
                if (elem.getNodeType() == Node.ELEMENT_NODE) {
                    Element elem2 = (Element) elem;
                    String elemName = elem2.getName();
                    if ("p".equalsIgnoreCase(elemName)) {
                        // Parses the paragraph
                        processParagraph(elem2, newPGStyles, i == size - 1, graphicFieldID, shapeObject, annoTxBody);
                    } else if ("bodyPr".equalsIgnoreCase(elemName) && shapeObject != null && elem2 != null) {
                        // Applies the body properties to the shape
                        shapeObject.setTextAttLib(PresetPatternMapper.applyBodyPropsWithMap(shapeObject, elem2, flag,
                                docType, context.useLayoutBodies, context.placeholderBodies));
                        // Remembered for the applyBodyContour call of the following paragraphs.
                        annoTxBody = elem2;
                    }
                }
            }
            this.placeholderTextObject = false;
            // Removes the text object when the body has only one paragraph without any <r> or <fld>
            if (((docType == 27) && (shapeObject != null))
                    || ((docType == 29)
                    && (shapeObject != null)
                    && ((shapeObject.getPlaceHolderType() == 0)
                    || (shapeObject.getPlaceHolderType() == -1)))) {
                // Only shapes whose data is a TextObject are candidates. The scan stops at the
                // second p, or at the first r or fld inside the first p.
                if ((shapeObject.getObjectType() == 1)
                        && (shapeObject.getDataByPointer() instanceof TextObject)) {
                    int paraCount = 0;
                    boolean empPara = true;
                    int para_size = container.size();

                    for (int i = 0; (i < para_size) && empPara; i++) {
                        Node elem = (Node) container.get(i);
                        if (elem.getNodeType() == Node.ELEMENT_NODE) {
                            Element elem2 = (Element) elem;
                            if ("p".equalsIgnoreCase(elem2.getName())) {
                                paraCount++;
                                if (paraCount > 1) {
                                    empPara = false;
                                    break;
                                }

                                List paragraph = elem2.content();
                                if (paragraph != null) {
                                    int paragraph_size = paragraph.size();
                                    for (int j = 0; j < paragraph_size; j++) {
                                        Node child = (Node) paragraph.get(j);
                                        if (child.getNodeType() == Node.ELEMENT_NODE) {
                                            String value = ((Element) child).getName();
                                            if ("r".equalsIgnoreCase(value) || "fld".equalsIgnoreCase(value)) {
                                                empPara = false;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only one empty paragraph
                    if (empPara) {
                        // A body with at most one paragraph and no r or fld, including one with no
                        // p at all, has its text object removed from the sheet and the shape's
                        // data pointer cleared.
                        shapeObject.getCellObjectSheet().delCellObject(48, shapeObject.getDataPointer());
                        shapeObject.setDataByPointer(null);
                    }
                }
            }
        }

        // Links are emitted after all paragraphs, one entry per stored element in order, so
        // entries 2k and 2k+1 are the click and mouse-over of span k and line up with the
        // builder's offsets. A null element still takes its slot, as null.
        if (hyperlinkElements != null) {
            int size = hyperlinkElements.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Element hyperlink = hyperlinkElements.get(i);
                    // Adds elements to builder.actions for slides and builder.hyperlinks for sheets
                    if (docType == 29) {
                        if (hyperlink != null) {
                            // Even positions hold click elements and get id 0; odd positions hold
                            // mouse-over elements and get id 1.
                            ActionInfo actionInfo = parseHyperlinkAction(hyperlink, i % 2 == 0 ? 0 : 1);
                            builder.getActionInfos().add(actionInfo);
                        } else {
                            builder.getActionInfos().add(null);
                        }
                    } else {
                        if (hyperlink != null) {
                            // Other document kinds build hyperlink objects, passing 29 as the kind
                            // argument.
                            builder.getHyperLinks()
                                    .add(PresetPatternMapper.createHyperLink(29,
                                            hyperlink, relations,
                                            this.sheet.getAuxSheet()));
                        } else {
                            builder.getHyperLinks().add(null);
                        }
                    }
                }

                // Releases
                hyperlinkElements.clear();
            }
        }
        // finishShape runs on every path that got past prepare, including bodies with null
        // content.
        builder.finishShape();
        return newPGStyles;
    }

    // Parses the font attributes in <rPr> element
    public void applyRunProperties(Element rPr, ESimpleAttributeSet attrs) {
        // Writes each attribute present on rPr into attrs and leaves absent ones as inherited.
        // hlinkClick and hlinkMouseOver children are captured as clones in the parser's fields for
        // addHyperlinkRange. The lang and altLang values are set on the font resolver while the
        // child typefaces are resolved, and the saved language is restored at the end.
        boolean pushedLang = false;
        String lang = rPr.attributeValue("lang");
        if (HtmlUtils.isNotEmpty(lang)) {
            // Saves the language state and applies the languages of the run
            context.getFontResolver().saveLanguage();
            context.getFontResolver().setLanguage(lang, rPr.attributeValue("altLang"));
            pushedLang = true;

            // An lcid of 1033 also turns the far-east script flag off; a tag that gives no id sets
            // no language mark.
            int lcid = BitFlags.getLanguageId(lang);
            if (lcid > -1) {
                styleManager.setLanguageMark(attrs, lcid);
                if (lcid == 1033) {
                    styleManager.setFarEastScript(attrs, false);
                }
            }
        }

        // FC_FONT_SIZE
        String szStr = rPr.attributeValue("sz");
        if (szStr != null) {
            // Points * 100
            int fontSize = NumberUtil2.parseInt(szStr, -1);
            if (fontSize != -1) {
                // sz is in hundredths of a point and is kept between 100 and 163800 before
                // dividing, so 1800 gives 18 points.
                fontSize = BitFlags.clamp(fontSize, 100, 163800);
                styleManager.setFontSize(attrs, (float) fontSize / 100.0f);
                styleManager.setFontSizeComplexText(attrs, (float) fontSize / 100.0f);
            }
        }

        // WP_FONT_BOLD
        String boldStr = rPr.attributeValue("b");
        if (boldStr != null) {
            // Only "1" and "0" change bold; any other value leaves it as inherited. Italic below
            // follows the same rule.
            if ("1".equals(boldStr)) {
                styleManager.setBold(attrs, true);
            } else if ("0".equals(boldStr)) {
                styleManager.setBold(attrs, false);
            }
        }

        // WP_FONT_ITALIC
        String itaStr = rPr.attributeValue("i");
        if (itaStr != null) {
            if ("1".equals(itaStr)) {
                styleManager.setItalic(attrs, true);
            } else if ("0".equals(itaStr)) {
                styleManager.setItalic(attrs, false);
            }
        }

        // WP_FONT_UNDERLINE
        String uStr = rPr.attributeValue("u");
        if (uStr != null) {
            // The value's position in BorderTypes.UNDERLINE_NAMES is stored as the underline type;
            // a value not found leaves underline unchanged. Strike and caps below work the same
            // way.
            int underlineType = CellAttrUtil.indexOf(
                    BorderTypes.UNDERLINE_NAMES, uStr, true);
            if (underlineType != -1) {
                styleManager.setUnderlineType(attrs, underlineType);
            }
        }

        // WP_FONT_STRIKE
        String strStr = rPr.attributeValue("strike");
        if (strStr != null) {
            int strikeType = CellAttrUtil.indexOf(
                    BorderTypes.STRIKE_NAMES, strStr, true);
            if (strikeType != -1) {
                styleManager.setStrikeType(attrs, strikeType);
            }
        }

        // WP_FONT_AUTO_SPACE_SIZE
        String kernStr = rPr.attributeValue("kern");
        if (kernStr != null) {
            int kern = NumberUtil2.parseInt(kernStr, 0);
            // A kern of 0 stays 0, and other values are kept between 100 and 158400; the stored
            // size is in points, so 1200 gives 12.
            if (kern == 0) {
                kern = 0;
            } else {
                kern = BitFlags.clamp(kern, 100, 158400);
            }
            styleManager.setAutoSpaceFontSize(attrs, (float) kern / 100.0f);
        }

        // WP_FONT_CAPS
        String capStr = rPr.attributeValue("cap");
        if (capStr != null) {
            int capsType = CellAttrUtil.indexOf(BorderTypes.CAPS_NAMES, capStr, true);
            if (capsType != -1) {
                styleManager.setCapsType(attrs, capsType);
            }
        }

        // Character spacing
        String spcStr = rPr.attributeValue("spc");
        if (spcStr != null) {
            // spc is stored as the raw number, within plus or minus 158400, without conversion to
            // points.
            AttributeUtil.setAttr(attrs, -293,
                    BitFlags.clamp(NumberUtil2.parseInt(spcStr, 0), -158400, 158400));
        }

        // WP_FONT_SCRIPT
        String baseStr = rPr.attributeValue("baseline");
        if (baseStr != null) {
            // Any positive baseline gives script type 1, any negative gives 2 and zero gives 0;
            // the offset amount itself is not kept.
            int value = NumberUtil2.parseInt(baseStr, 0);
            if (value > 0) {
                styleManager.setScriptType(attrs, 1);
            } else if (value < 0) {
                styleManager.setScriptType(attrs, 2);
            } else {
                styleManager.setScriptType(attrs, 0);
            }
        }

        // Set when <ea> has no usable typeface, so the latin name is used instead
        boolean settingEA = false;
        List children = rPr.content();
        if (children != null) {
            int eleCnt = children.size();
            for (int i = 0; i < eleCnt; i++) {
                Node elem = (Node) children.get(i);
                if (elem.getNodeType() == Node.ELEMENT_NODE) {
                    String elemName = elem.getName();
                    Element subElem = (Element) elem;
                    // Setting FC_FONT_COLOR and FC_FONT_COLOR_SCHEME_INDEX
                    if ("solidFill".equalsIgnoreCase(elemName)) {
                        // A scheme color stores only the scheme index and leaves any explicit
                        // color in place; an explicit color also sets the scheme index to -1.
                        context.getColorResolver().parse(subElem, null, -1);
                        if (context.getColorResolver().getSchemeIndex() >= 0) {
                            styleManager.setFontColorScheme(attrs, context.getColorResolver()
                                    .getSchemeIndex());
                        } else {
                            Color color = context.getColorResolver().getColor();
                            styleManager.setFontColor(attrs, color);
                            styleManager.setFontColorScheme(attrs, -1);
                        }
                    } else if ("ln".equalsIgnoreCase(elemName)) {
                        Node soildFill = HtmlUtils.findChildNode(subElem, "solidFill");
                        if (soildFill != null) {
                            // An outline is applied only when ln contains a solidFill; its width
                            // is taken from the color resolver's size after parsing that fill.
                            ColorResolver colorResolver = context.getColorResolver();
                            colorResolver.parse((Element) soildFill, null, -1);
                            Color lnColor = colorResolver.getColor();
                            int lnSize = colorResolver.getSize();
                            // Set the outline flag
                            FillPaintKit.setTextOutlineStyle(attrs, 1);
                            FillPaintKit.setTextOutlineColor(attrs, lnColor);
                            FillPaintKit.setTextOutlineWidth(attrs, lnSize);
                        }
                    } else if ("highlight".equalsIgnoreCase(elemName)) {
                        // Only parse srgbClr
                        Element blockRT = subElem.element("srgbClr");
                        // Only an srgbClr child is read; other color forms inside highlight are
                        // ignored.
                        if (blockRT != null) {
                            String hltV = blockRT.attributeValue("val");
                            if (HtmlUtils.isNotEmpty(hltV)) {
                                Color sChar = CellAttrUtil.parseColor(hltV);
                                styleManager.setHighlightColor(attrs, sChar);
                            }
                        }
                    } else if ("uFill".equalsIgnoreCase(elemName)) {
                        Node solidFill = HtmlUtils.findChildNode(elem, "solidFill");
                        if (solidFill != null) {
                            context.getColorResolver().parse((Element) solidFill, null, -1);
                            // Underline color follows the font color split: a scheme index when
                            // the fill names one, otherwise the explicit color.
                            if (context.getColorResolver().getSchemeIndex() != -1) {
                                styleManager.setUnderlineColorScheme(attrs, context.getColorResolver().getSchemeIndex());
                            } else {
                                styleManager.setUnderlineColor(attrs, context.getColorResolver().getColor());
                            }
                        }
                    } else if ("latin".equalsIgnoreCase(elemName)) {
                        // Latin font with specified typeface
                        String mappedTypeface = resolveTypeface(subElem);
                        if (HtmlUtils.isNotEmpty(mappedTypeface)) {
                            styleManager.setLatinName(attrs, mappedTypeface);
                        }
                    } else if ("ea".equalsIgnoreCase(elemName)) {
                        String mappedTypeface = resolveTypeface(subElem);
                        if (HtmlUtils.isNotEmpty(mappedTypeface)) {
                            styleManager.setAsiaName(attrs, mappedTypeface);
                        } else {
                            // An ea typeface that resolves to empty sets the flag, and after all
                            // children the East Asian name is copied from the latin name, which
                            // may come from this rPr or from inherited attributes.
                            settingEA = true;
                        }
                    } else if ("cs".equalsIgnoreCase(elemName)) {
                        String mappedTypeface = resolveTypeface(subElem);
                        if (HtmlUtils.isNotEmpty(mappedTypeface)) {
                            styleManager.setComplexTextName(attrs, mappedTypeface);
                        }
                    } else if ("sym".equalsIgnoreCase(elemName)) {
                        String mappedTypeface = resolveTypeface(subElem);
                        if (HtmlUtils.isNotEmpty(mappedTypeface)) {
                            styleManager.setReplaceFontName(attrs, mappedTypeface);
                        }
                    } else if ("hlinkClick".equalsIgnoreCase(elemName)) {
                        // Kept as clones so the elements outlive the parsed tree; each later link
                        // element of the same kind overwrites the earlier one.
                        hyperlinkClick = (Element) subElem.clone();
                    } else if ("hlinkMouseOver".equalsIgnoreCase(elemName)) {
                        hyperlinkMouseOver = (Element) subElem.clone();
                    }
                }
            }
            if (settingEA) {
                styleManager.setAsiaName(attrs, styleManager.getLatinName(attrs));
            }
        }
        // Restores the language state
        if (pushedLang) {
            // Restores the language saved above, so a run's language does not leak into the next
            // run.
            context.getFontResolver().restoreLanguage();
        }
    }

    // Parses paragraph attributes in <pPr> element
    public Element applyParagraphProperties(Element pPrElem, ESimpleAttributeSet paraAttrs,
                                             boolean differentCase) {
        // Writes pPr attributes into paraAttrs, configures the builder's list info from bullet
        // children, and returns the defRPr child or null. differentCase skips the based-style and
        // default tab handling, turns on punctuation overflow when hangingPunct is absent, and
        // makes a pPr without any bullet element hide bullets.
        String medStr = pPrElem.attributeValue("lvl");
        // lvl sets the based style to the builder's base plus the level, capped at 7, so lvl 3 on
        // base 20 gives 23; without lvl, a based style is set only when none exists yet.
        if (!differentCase && HtmlUtils.isNotEmpty(medStr)) {
            int baseStyleID = builder.getBasedStyle();
            int lvl = NumberUtil2.parseInt(medStr, 0);
            // The level is limited to 7
            if (lvl > 7) {
                lvl = 7;
            }
            styleManager.setBasedStyle(paraAttrs, baseStyleID + lvl);
        } else if (!AttributeUtil.hasAttribute(paraAttrs, -307) && !differentCase) {
            // WPAttributeUtil.FC_PARA_BASED_STYLE
            int baseStyleID = builder.getBasedStyle();
            styleManager.setBasedStyle(paraAttrs, baseStyleID);
        }

        // WP_PARA_ALIGN_TYPE
        String algn = pPrElem.attributeValue("algn");
        if (HtmlUtils.isNotEmpty(algn)) {
            int alignType = parseAlignType(algn);
            styleManager.setParaAlignType(paraAttrs, alignType);
        }

        // FC_DOC_TAB
        if (!differentCase) {
            String defTabSzStr = pPrElem.attributeValue("defTabSz");
            if (HtmlUtils.isNotEmpty(defTabSzStr)) {
                // defTabSz in EMUs is divided by 12700 to give points.
                float docTab = NumberUtil2.parseFloat(defTabSzStr, 0.0f) / 12700.0f;
                styleManager.setDocTab(paraAttrs, docTab);
            }
        }

        // WP_PARA_CHINESE_ALIGN_TYPE
        String fontAlgnStr = pPrElem.attributeValue("fontAlgn");
        if (HtmlUtils.isNotEmpty(fontAlgnStr)) {
            int cnALType = parseChineseAlign(fontAlgnStr);
            styleManager.setChineseAlignType(paraAttrs, cnALType);
        }

        // WP_PARA_CONTROL_START_END_CHAR
        String eaLnBrkStr = pPrElem.attributeValue("eaLnBrk");
        if (HtmlUtils.isNotEmpty(eaLnBrkStr)) {
            // Only "1" turns the option on and any other non-empty value turns it off; the two
            // line-break and overflow flags below follow the same rule.
            boolean ctlStartEndChar = "1".equals(eaLnBrkStr);
            styleManager.setControlStartEndChar(paraAttrs, ctlStartEndChar);
        }

        // WP_PARA_ALLOW_ENGLISH_NEW_LINE_IN_WORD
        String latinLnBrkStr = pPrElem.attributeValue("latinLnBrk");
        if (HtmlUtils.isNotEmpty(latinLnBrkStr)) {
            boolean allowEnWord = "1".equals(latinLnBrkStr);
            styleManager.setAllowEnglishNewLineInWord(paraAttrs, allowEnWord);
        }

        // WP_PARA_ALLOW_PUNCT_OVERFLOW
        String hangingPunct = pPrElem.attributeValue("hangingPunct");
        if (HtmlUtils.isNotEmpty(hangingPunct)) {
            boolean allowPunct = "1".equals(hangingPunct);
            styleManager.setAllowPunctuationOverflow(paraAttrs, allowPunct);
        } else if (differentCase || docType == 27) {
            styleManager.setAllowPunctuationOverflow(paraAttrs, true);
        }

        // WP_PARA_LEFT_INDENT, WP_PARA_SPECIAL_INDENT_TYPE, and WP_PARA_SPECIAL_INDENT_VALUE
        String marLStr = pPrElem.attributeValue("marL");
        String indentStr = pPrElem.attributeValue("indent");
        if (HtmlUtils.isNotEmpty(marLStr) || HtmlUtils.isNotEmpty(indentStr)) {
            float leftIndent;
            float specialIndent;
            float leftIndent2;
            // The existing indents are first normalised to a left margin and a signed first-line
            // offset. Type 0 has no offset and type 1 keeps a positive offset. Any other type is a
            // hanging indent whose stored left includes the hang, so the value is negated and
            // added back. Example: stored left 36 with hanging 18 gives specialIndent -18 and
            // leftIndent2 54.
            int specialIndentType = styleManager.getParaSpecialIndentType(paraAttrs);
            if (specialIndentType == 0) {
                // Gets original leftIndent
                leftIndent2 = styleManager.getParaLeftIndent(paraAttrs);
                specialIndent = 0;
            } else if (specialIndentType == 1) {
                // Gets original leftIndent
                leftIndent2 = styleManager.getParaLeftIndent(paraAttrs);
                // Gets original specialIndent
                specialIndent = styleManager.getParaSpecialIndentValue(paraAttrs);
            } else {
                // Gets original leftIndent
                float floatLeftIndent = styleManager.getParaLeftIndent(paraAttrs);
                // Gets original specialIndent
                specialIndent = -styleManager.getParaSpecialIndentValue(paraAttrs);
                leftIndent2 = floatLeftIndent - specialIndent;
            }
            leftIndent = leftIndent2;

            // Sets marL
            if (HtmlUtils.isNotEmpty(marLStr)) {
                // marL and indent override the normalised values, each converted from EMUs to
                // points; an absent one keeps the normalised value.
                leftIndent = NumberUtil2.parseFloat(marLStr, 0.0f) / 12700.0f;
            }
            // Sets indent
            if (HtmlUtils.isNotEmpty(indentStr)) {
                specialIndent = NumberUtil2.parseFloat(indentStr, 0.0f) / 12700.0f;
            }
            float ldPara = leftIndent + specialIndent;

            // A positive offset is stored as a first-line indent. Otherwise the left indent is
            // stored as marL plus indent, with type 2 and a positive hang. Example: marL 457200
            // and indent -228600 give 36 and -18, stored as left 18 and hanging 18.
            if (specialIndent > 0) {
                styleManager.setParaLeftIndent(paraAttrs, leftIndent);
                styleManager.setParaSpecialIndentType(paraAttrs, 1);
                styleManager.setParaSpecialIndentValue(paraAttrs, specialIndent);
            } else {
                styleManager.setParaLeftIndent(paraAttrs, ldPara);
                styleManager.setParaSpecialIndentType(paraAttrs, 2);
                styleManager.setParaSpecialIndentValue(paraAttrs, -specialIndent);
            }
        }

        List children = pPrElem.content();
        Element defRPr = null;
        if (children != null) {
            // The previous list information should be cleaned
            builder.resetListInfo();
            int size = children.size();
            // Set when a bullet character, numbering or picture bullet is applied
            boolean bu_tag = false;
            // Set when a bullet format element other than <buNone> and <buChar> is read
            boolean fmt_tag = false;
            // Set when <buNone> is read
            boolean none_tag = false;
            // Set when any bullet element is read
            boolean addBulletAttr = false;
            for (int i = 0; i < size; i++) {
                Node elem = (Node) children.get(i);
                if (elem.getNodeType() == Node.ELEMENT_NODE) {
                    String elemName = elem.getName();
                    Element subElem = (Element) elem;
                    // WP_PARA_LINE_SPACE_TYPE and WP_PARA_LINE_SPACE_VALUE
                    if ("lnSpc".equalsIgnoreCase(elemName)) {
                        // A positive result is a ratio: exactly 1, 1.5 and 2 map to the preset
                        // types, and other ratios are stored as proportional. A non-positive
                        // result is a fixed point size. Example: spcPct 120000 gives proportional
                        // 1.2, and spcPts 1800 gives fixed 18.
                        float lnSpc = parseSpacing(elem);
                        if (lnSpc != Float.MIN_VALUE) {
                            // Line space
                            if (lnSpc > 0) {
                                if (lnSpc == 1.0f) {
                                    // Single line spacing
                                    styleManager.setParaLineSpaceType(paraAttrs, 0);
                                } else if (lnSpc == 1.5f) {
                                    // 1.5 line spacing
                                    styleManager.setParaLineSpaceType(paraAttrs, 1);
                                } else if (lnSpc == 2.0f) {
                                    // Double line spacing
                                    styleManager.setParaLineSpaceType(paraAttrs, 2);
                                } else {
                                    // Proportional line spacing
                                    styleManager.setParaLineSpaceType(paraAttrs, 5);
                                    styleManager.setParaLineSpaceValue(paraAttrs, lnSpc);
                                }
                            } else {
                                // Fixed value line spacing
                                styleManager.setParaLineSpaceType(paraAttrs, 4);
                                styleManager.setParaLineSpaceValue(paraAttrs, Math.abs(lnSpc));
                            }
                        }
                    } // WP_PARA_BEFORE_SPACE or WP_PARA_BEFORE_SPACE_BY_CHAR
                    else if ("spcBef".equalsIgnoreCase(elemName)) {
                        float bfPara = parseSpacing(elem);
                        if (bfPara != Float.MIN_VALUE) {
                            // Percentage spacing is stored as a by-character amount and point
                            // spacing as a plain amount; spcAft below is split the same way.
                            if (bfPara > 0) {
                                styleManager.setParaBeforeSpaceByChar(paraAttrs, bfPara);
                            } else {
                                styleManager.setParaBeforeSpace(paraAttrs, Math.abs(bfPara));
                            }
                        }
                    } // WP_PARA_AFTER_SPACE or WP_PARA_AFTER_SPACE_BY_CHAR
                    else if ("spcAft".equalsIgnoreCase(elemName)) {
                        float afPara = parseSpacing(elem);
                        if (afPara != Float.MIN_VALUE) {
                            if (afPara > 0) {
                                styleManager.setParaAfterSpaceByChar(paraAttrs, afPara);
                            } else {
                                styleManager.setParaAfterSpace(paraAttrs, Math.abs(afPara));
                            }
                        }
                    } // Parses the font attributes
                    else if ("defRPr".equalsIgnoreCase(elemName)) {
                        // defRPr run properties go into the paragraph attributes themselves, so
                        // they become the base that every run clones; the element is also returned
                        // to the caller.
                        applyRunProperties(subElem, paraAttrs);
                        context.getTextStyleReader().applyRunProperties(subElem, styleManager, paraAttrs, relations);
                        defRPr = subElem;
                    } // WP_PARA_TABSET
                    else if ("tabLst".equalsIgnoreCase(elemName)) {
                        short[] tabStops = parseTabStops(subElem);
                        if (tabStops != null) {
                            styleManager.setTabset(paraAttrs, tabStops);
                        }
                    } // Hides bullet or number
                    else if ("buNone".equalsIgnoreCase(elemName)) {
                        // buNone takes precedence over any bullet element in the same pPr, because
                        // hiding is decided after the loop from this flag.
                        none_tag = true;
                        if (!addBulletAttr) {
                            addBulletAttr = true;
                        }
                    } // Sets the numbering scheme
                    else if ("buAutoNum".equalsIgnoreCase(elemName)) {
                        if (!addBulletAttr) {
                            addBulletAttr = true;
                        }
                        // Shows number
                        if (styleManager.isHideBulletNumber(paraAttrs)) {
                            styleManager.setHideBulletNumber(paraAttrs, false);
                        }
                        // Without a type, no numbering scheme is applied and bu_tag stays false,
                        // though the element still counts as bullet formatting.
                        String typeStr = subElem.attributeValue("type");
                        if (HtmlUtils.isNotEmpty(typeStr)) {
                            int startIdx = 0;
                            builder.prepareListAttrs(paraAttrs);

                            // Creates default bullet or number list
                            ShapeKindCheck.applyNumberingScheme(builder.getListInfo(), typeStr);
                            // Gets start value
                            String startAtStr = subElem.attributeValue("startAt");
                            if (HtmlUtils.isNotEmpty(startAtStr)) {
                                // startAt defaults to 1 when absent.
                                startIdx = NumberUtil2.parseInt(startAtStr, 0);
                            } else {
                                startIdx = 1;
                            }
                            builder.getListInfo().setStartAt(startIdx);
                            bu_tag = true;
                        }
                        fmt_tag = true;
                    } // Sets bullet character in a bullet list
                    else if ("buChar".equalsIgnoreCase(elemName)) {
                        if (!addBulletAttr) {
                            addBulletAttr = true;
                        }
                        // Shows bullet
                        if (styleManager.isHideBulletNumber(paraAttrs)) {
                            styleManager.setHideBulletNumber(paraAttrs, false);
                        }
                        String charStr = subElem.attributeValue("char");
                        if (HtmlUtils.isNotEmpty(charStr)) {
                            builder.prepareListAttrs(paraAttrs);

                            // Only takes the first char as bullet
                            char[] bullet = new char[]{charStr.charAt(0)};
                            // Only the first character of char is used, so "ab" gives 'a'.
                            ShapeKindCheck.resetTextRun(builder.getListInfo(), bullet);
                            bu_tag = true;
                        }
                    } // Sets bullet characters with certain pictures being used
                    else if ("buBlip".equalsIgnoreCase(elemName)) {
                        if (!addBulletAttr) {
                            addBulletAttr = true;
                        }
                        // Shows bullet
                        if (styleManager.isHideBulletNumber(paraAttrs)) {
                            styleManager.setHideBulletNumber(paraAttrs, false);
                        }
                        Node blip = HtmlUtils.findChildNode(elem, "blip");
                        if (blip != null) {
                            // We only care about the embedded image
                            String embed = ((Element) blip).attributeValue("embed");
                            if (HtmlUtils.isNotEmpty(embed)) {
                                // The embed id is resolved to an extracted image file; bu_tag is
                                // set even when that resolution yields nothing.
                                String extractedFile = PresetPatternMapper.resolveValue(context, embed, relations);
                                if (HtmlUtils.isNotEmpty(extractedFile)) {
                                    builder.prepareListAttrs(paraAttrs);

                                    // Sets the image file
                                    ShapeKindCheck.initTextRun(builder.getListInfo(), extractedFile);
                                }
                                bu_tag = true;
                            }
                        }
                        fmt_tag = true;
                    } // Bullet uses the font of the text
                    else if ("buFontTx".equalsIgnoreCase(elemName)) {
                        builder.prepareListAttrs(paraAttrs);
                        // WP_LATIN_NAME
                        builder.getListAttrs().removeAttribute(106);
                        fmt_tag = true;
                    } // Bullet uses the color of the text
                    else if ("buClrTx".equalsIgnoreCase(elemName)) {
                        builder.prepareListAttrs(paraAttrs);
                        // FC_FONT_COLOR
                        builder.getListAttrs().removeAttribute(-303);
                        // FC_FONT_COLOR_SCHEME_INDEX
                        builder.getListAttrs().removeAttribute(-7);
                        fmt_tag = true;
                    } // Sets a specified color to the bullet or number
                    else if ("buClr".equalsIgnoreCase(elemName)) {
                        builder.prepareListAttrs(paraAttrs);
                        context.getColorResolver().parse(subElem, null, -1);
                        // A scheme color keeps only the scheme index on the list attributes and an
                        // explicit color keeps only the color, so the two are never both present.
                        if (context.getColorResolver().getSchemeIndex() != -1) {
                            styleManager.setFontColorScheme(builder.getListAttrs(), context.getColorResolver().getSchemeIndex());
                            // FC_FONT_COLOR
                            builder.getListAttrs().removeAttribute(-303);
                        } else {
                            Color color = context.getColorResolver().getColor();
                            styleManager.setFontColor(builder.getListAttrs(), color);
                            // FC_FONT_COLOR_SCHEME_INDEX
                            builder.getListAttrs().removeAttribute(-7);
                        }
                        fmt_tag = true;
                    } // Bullet size follows the text
                    else if ("buSzTx".equalsIgnoreCase(elemName)) {
                        builder.prepareListAttrs(paraAttrs);
                        builder.getListInfo().setSizePercent(100);
                        fmt_tag = true;
                    } // Uses a specified font size as a percentage
                    else if ("buSzPct".equalsIgnoreCase(elemName)) {
                        String pctStr = subElem.attributeValue("val");
                        if (HtmlUtils.isNotEmpty(pctStr)) {
                            builder.prepareListAttrs(paraAttrs);
                            // val is in thousandths of a percent, and integer division by 1000
                            // gives whole percent, so 75000 gives 75.
                            builder.getListInfo().setSizePercent(NumberUtil2.parseInt(pctStr, 100000) / 1000);
                        }
                        fmt_tag = true;
                    } // Uses a specified font size in points
                    else if ("buSzPts".equalsIgnoreCase(elemName)) {
                        String ptsStr = subElem.attributeValue("val");
                        if (HtmlUtils.isNotEmpty(ptsStr)) {
                            builder.prepareListAttrs(paraAttrs);
                            // A point size replaces any percentage scale: the scale is cleared to
                            // -1 and the font size is set in points, so 2000 gives 20.
                            if (builder.getListInfo().getScale() != -1) {
                                // Clears the bullet scale
                                builder.getListInfo().setSizePercent(-1);
                            }
                            styleManager.setFontSize(builder.getListAttrs(),
                                    (float) NumberUtil2.parseInt(ptsStr, 2400) / 100.0f);
                        }
                        fmt_tag = true;
                    }
                }
            }

            // Sets the FC_PARA_HIDE_BULLET_NUMBER to true
            if ((((placeholderTextObject && !bu_tag && fmt_tag) || none_tag) && !styleManager.isHideBulletNumber(paraAttrs))
                    || (!addBulletAttr && differentCase)) {
                // Bullets are hidden when buNone was read; when placeholderTextObject is set and
                // bullet formatting was read without any bullet being applied; or, with
                // differentCase, when no bullet element was read at all.
                styleManager.setHideBulletNumber(paraAttrs, true);
            }
            if (!styleManager.isHideBulletNumber(paraAttrs)) {
                // Parses <buFont>
                Node buFont = HtmlUtils.findChildNode(pPrElem, "buFont");
                if (buFont != null && buFont.getNodeType() == Node.ELEMENT_NODE) {
                    // Sets the font name to bullet characters
                    String buFontStr = resolveTypeface((Element) buFont);
                    if (HtmlUtils.isNotEmpty(buFontStr)) {
                        builder.prepareListAttrs(paraAttrs);

                        // Only takes the first bullet
                        char[] bullets = builder.getListInfo().getBulletChars();
                        if (bullets != null && bullets.length > 0) {
                            ShapeKindCheck.applyBulletFont(bullets[0], (WPStyleManager) styleManager, buFontStr,
                                    builder.getListAttrs());
                        }
                    }
                }
                if (builder.getListInfo() != null) {
                    // For numbering types other than -1 and 23, the tab after the number is turned
                    // off and the latin name is removed from the list attributes before they are
                    // built.
                    if (builder.getListInfo().getNumberType() != -1 && builder.getListInfo().getNumberType() != 23) {
                        builder.getListInfo().setAfterTabSet(false);
                        // WP_LATIN_NAME
                        builder.getListAttrs().removeAttribute(106);
                    }
                    // Runs whenever list info exists and bullets are not hidden, turning the
                    // collected list info and list attributes into the paragraph's list settings.
                    builder.createListAttrs(paraAttrs, builder.getListInfo(), builder.getListAttrs());
                }
            }
        }
        return defRPr;
    }

    // Sets relations
    public void setRelations(Relationships relations) {
        // Lets applyRunProperties and applyParagraphProperties resolve relationship ids when they
        // are called without parseTextBody, which otherwise sets this field itself.
        this.relations = relations;
    }
}
