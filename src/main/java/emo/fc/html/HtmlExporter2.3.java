package emo.fc.html;

import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes word-processing text runs as HTML elements.
 */
public class HtmlExporter2 {
    private VmlShapeWriter backgroundWriter;
    private boolean hasSections;
    private boolean inField;
    private boolean autoNumbering;
    private HyperLink cachedHyperLink;
    private boolean boldOpen;
    private boolean commentPending;
    private boolean hasPendingBreak;
    private boolean inHeading;
    private boolean inList;
    private boolean inTextBox;
    private AttributeSet2 currentAttributes;
    private ParagraphElement currentParagraph;
    private boolean bookmarkTracking;
    private Vector<Long> bookmarkPositions;
    private Vector<Long> commentEnds;
    private boolean inTable;
    private boolean trackChanges;
    private Vector<Long> fieldStarts;
    private WPDocument document;
    /**
     * bookmarkStarts, bookmarkEnds and bookmarkNames are parallel: index i of each describes the
     * same bookmark, so every removal must touch all three.
     */
    private Vector<Long> bookmarkStarts;
    private Vector<Long> closedPositions;
    private DoorsSheet table;
    private Vector<Long> bookmarkEnds;
    /**
     * pendingPositions and pendingValues are parallel, and writeMarkersOnly moves them together
     * into closedPositions and closedValues.
     */
    private Vector<Long> pendingPositions;
    private IntList pendingValues;
    private WPStyleManager styleHelper;
    private Vector<String> bookmarkNames;
    private IntList closedValues;
    private ExportContext2 fileHelper;
    private IntList extraValues;
    private Vector<String> fieldNames;
    private String baseAddress;
    private HyperLink hyperLink;
    private boolean appendMode;
    private boolean skipNextBreak;
    private boolean anchorSuppressed;
    private boolean pageBreakPending;
    private int columnLimit;
    private int noteType;
    private ExportContext layout;
    private boolean fixedLayout;
    private int colIndex;
    private int cellIndex;
    private int depth;
    protected boolean closed;
    private ElementRecord currentField;
    /**
     * The innermost open field is fieldStack.elementAt(depth - 1), and depth 0 means no field is
     * open.
     */
    private Vector<ElementRecord> fieldStack;
    private int footnoteCount;
    private int endnoteCount;
    private boolean inComment;
    private Vector<Long> fieldEnds;
    private IntObjectMap styleCache = new IntObjectMap(24);
    private Vector<Element2> footnotes = new Vector<>();
    private Vector<Element2> endnotes = new Vector<>();
    private IntList spanStyles = new IntList();
    private IntList spanStyleIndexes = new IntList();

    /**
     * Routes one text segment. Inside a field, the innermost field's level and type decide whether
     * the text is written, buffered or dropped. Outside fields, text the style marks as
     * field-hidden is dropped.
     */
    private void addTextRun(Element html, Element2 run, long startPosition, String segment) throws Exception {
        if (depth > 0) {
            // inside a field: the text goes to the field's code or result depending on field part and type
            currentField = fieldStack.elementAt(depth - 1);
            long fieldStart = currentField.startTime;
            if (!BookmarkSupport.isSupportedField(currentField.index)
                    && !BookmarkSupport.isSimpleField(currentField.index)) {
                int level = currentField.level;
                // For fields that are neither supported nor simple, text outside level 20 is
                // suppressed. With trackChanges, level 19 text still gets its bookmark starts and
                // ends over startPosition to startPosition + segment length.
                if (level != 20) {
                    if (level == 19 && trackChanges) {
                        writeBookmarkStarts(html, startPosition);
                        writeBookmarkEnds(html, startPosition + segment.length());
                    }
                    return;
                }
                int type = currentField.index;
                // Types 124 and 126 buffer the result text and its attributes in two lists at the
                // same index instead of writing them.
                if (type == 124 || type == 126) {
                    currentField.values.add(segment);
                    currentField.runs.add(run.getAttributes());
                    return;
                }
            } else {
                int level = currentField.level;
                if (level == 19) {
                    if (!BookmarkSupport.isKeywordField(currentField.index)) {
                        int type = currentField.index;
                        if (type == 92) {
                            // "FILENAMEPATH" is 12 characters, so index + 12 points just past it.
                            // Any text before the keyword is dropped: "FILENAMEPATH \x" becomes
                            // "FileName \p \x".
                            int index = segment.toUpperCase().indexOf("FILENAMEPATH");
                            if (index >= 0) {
                                index += 12;
                                segment = "FileName \\p" + segment.substring(index);
                            }
                            writeSegment(html, run, startPosition, segment);
                            return;
                        }
                        if (type == 86) {
                            // Everything from the \l switch onward is cut off. If what follows
                            // starts with a quote, its first three characters are skipped and the
                            // rest is appended: `X \l "a" b` becomes "X b".
                            int index = segment.toLowerCase().indexOf("\\l");
                            if (index >= 0) {
                                String s = segment.substring(index + 2).trim();
                                segment = segment.substring(0, index);
                                if (s.startsWith("\"")) {
                                    segment = segment.concat(s.substring(3).trim());
                                }
                            }
                            if (segment.length() <= 0) {
                                return;
                            }
                            writeSegment(html, run, startPosition, segment);
                            return;
                        }
                        // In appendMode, type 66 instruction text is collected into the field text
                        // instead of being written.
                        if (appendMode && type == 66) {
                            currentField.text = currentField.text.concat(segment);
                            return;
                        }
                        writeSegment(html, run, startPosition, segment);
                        int typeAfter = currentField.index;
                        // Only types 71 and 73 continue past here, so their segment also reaches
                        // the final writeSegment call.
                        if (typeAfter != 71 && typeAfter != 73) {
                            return;
                        }
                    } else if (startPosition == fieldStart + 1L && segment.length() > 0) {
                        // the first word of the instruction is written, the rest is kept as field text
                        String code = BitFlags.normalizeCode(segment);
                        if (code.length() > 0) {
                            // Only the first word of the instruction is written, and the
                            // remainder, starting with its space, goes to the field text: "REF x"
                            // writes "REF" and keeps " x". With no space after the first character
                            // (k <= 0), only that character is written: "PAGE" writes "P" and
                            // keeps "AGE".
                            int k = code.indexOf(" ");
                            String rest;
                            if (k > 0) {
                                writeSegment(html, run, startPosition, code.substring(0, k));
                                rest = code.substring(k);
                            } else {
                                writeSegment(html, run, startPosition, code.substring(0, 1));
                                rest = code.substring(1);
                            }
                            currentField.text = currentField.text.concat(rest);
                        }
                        return;
                    }
                    // Instruction text not at the first position after the field start is
                    // accumulated, not written.
                    currentField.text = currentField.text.concat(segment);
                    return;
                }
                // Text outside levels 19 and 20 is dropped for supported or simple fields.
                if (level != 20) {
                    return;
                }
                int type = currentField.index;
                if (type == 132 || type == 133) {
                    return;
                }
            }
        } else if (styleHelper.isFieldHidden(run.getAttributes())) {
            return;
        }
        writeSegment(html, run, startPosition, segment);
    }

    /**
     * Returns the new a element, or html unchanged inside a level 19 field or on failure.
     * hyperlinkEnabled is set only on success. While it is set, writeBookmarks and
     * writeNoteReference skip their own a elements.
     */
    private Element addHyperlink(Element html) {
        try {
            if (depth > 0 && fieldStack.elementAt(depth - 1).level == 19) {
                return html;
            }
            HyperLink hl = hyperLink;
            String title = "";
            String href;
            if (hl != null) {
                String address = hl.getRelativeAddress(baseAddress);
                // A null relative address becomes a single space so the string checks below never
                // see null.
                if (address == null) {
                    address = " ";
                }
                String tipText = hyperLink.getTipText();
                if (tipText != null && tipText.length() > 0) {
                    title = tipText;
                }
                int nx = hyperLink.getHyperlinkIndex();
                // Index 0 or 2 with an address starting with "#" and containing no "." is handled
                // as index 1.
                if (nx == 0 || nx == 2) {
                    String ad = hyperLink.getHyperlinkAddress();
                    if (ad.startsWith("#") && ad.indexOf(".") < 0) {
                        nx = 1;
                    }
                }
                if (nx == 1) {
                    int k = hyperLink.getHyperlinkType();
                    if (k == 1) {
                        String name = hyperLink.getWPBookmartName();
                        // A null bookmark name with WP type 0 yields "#_Top".
                        address = "#" + (name == null && hyperLink.getWPType() == 0 ? "_Top" : name);
                    } else if (k != 0 && k != 2) {
                        address = "# ";
                    } else {
                        address = "#" + address;
                    }
                } else if (nx == 3) {
                    if (address.toLowerCase().indexOf("mailto:") < 0) {
                        address = "mailto:".concat(address);
                    }
                } else {
                    String add = address.toLowerCase();
                    if ((add.indexOf('/') >= 0 || add.indexOf('\\') >= 0) && !add.startsWith("http:")
                            && !add.startsWith("https:") && !add.startsWith("javascript")) {
                        address = address.replaceAll(" ", "%20");
                        if (!address.startsWith(".") && !address.toLowerCase().startsWith("ftp:")) {
                            address = "file:///".concat(address);
                        }
                    }
                }
                if (address != null && address.length() != 0) {
                    href = address;
                } else {
                    href = " ";
                }
            } else {
                // With no link, href stays empty and no href attribute is added.
                href = "";
            }
            Element h = html.addElement("a");
            if (href.length() > 0) {
                h.addAttribute("href", href);
            }
            if (title.length() > 0) {
                h.addAttribute("title", title);
            }
            layout.hyperlinkEnabled = true;
            return h;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            layout.hyperlinkEnabled = false;
            return html;
        }
    }

    /**
     * Returns null when there is no autoshape (-2), when the layout type is not 6, or on any
     * exception. Rotation blocks the link for types 0, 8 and 24 only when noteType is 0 or 3, and
     * for types 15 and 27 always. Type 1 needs no rotation and wrap type 3.
     */
    private HyperLink getShapeHyperLink(AttributeSet2 a) {
        try {
            int shapeIndex = styleHelper.getAutoshape(a);
            if (shapeIndex != -2) {
                ShapeObject shape = (ShapeObject) table.getCellObjectForFC(49, shapeIndex);
                // only in-line shapes carry their link into the text
                if (shape != null && shape.getLayoutType() == 6) {
                    int kind = shape.getObjectType();
                    switch (kind) {
                        case 0:
                        case 8:
                        case 24:
                            if (shape.getRotateAngle() != 0.0F && (noteType == 0 || noteType == 3)) {
                                return null;
                            }
                            return (HyperLink) shape.getHyperLinkByPointer();
                        case 1:
                            if (shape.getRotateAngle() == 0.0F && FcShapeLayout.getWrapType(shape) == 3) {
                                return (HyperLink) shape.getHyperLinkByPointer();
                            }
                            return null;
                        case 2:
                            return (HyperLink) shape.getHyperLinkByPointer();
                        case 7:
                        case 18:
                        case 21:
                        case 22:
                        case 28:
                            return null;
                        case 15:
                        case 27:
                            if (shape.getRotateAngle() != 0.0F) {
                                return null;
                            }
                            return (HyperLink) shape.getHyperLinkByPointer();
                        default:
                            return (HyperLink) shape.getHyperLinkByPointer();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void writeBookmarks(Element endpoint, long position) {
        int index = 0;
        try {
            while (index < bookmarkStarts.size()) {
                long start = bookmarkStarts.elementAt(index).longValue();
                long end = bookmarkEnds.elementAt(index).longValue();
                if (start == position && !layout.hyperlinkEnabled && !anchorSuppressed) {
                    endpoint.addElement("a").addAttribute("name", bookmarkNames.elementAt(index));
                    if (start == end) {
                        // A zero-length bookmark (start == end) is done once its anchor is
                        // written. It is removed from all three parallel vectors, and index is not
                        // advanced because the next entry has shifted into this slot.
                        bookmarkNames.removeElementAt(index);
                        bookmarkStarts.removeElementAt(index);
                        bookmarkEnds.removeElementAt(index);
                        continue;
                    }
                }
                index++;
            }
        } catch (Exception e) {
        }
    }

    private boolean isInFieldResult() {
        // The assignment to currentField is a side effect. The result is true when the innermost
        // field is a result field and either it is the only open field or some outer field is at
        // level 20.
        if (depth > 0 && BookmarkSupport.isResultField((currentField = fieldStack.elementAt(depth - 1)).index)) {
            if (depth == 1) {
                return true;
            }
            for (int i = 0; i < depth - 1; i++) {
                if (fieldStack.elementAt(i).level == 20) {
                    return true;
                }
            }
        }
        return false;
    }

    private Element writeRangeText(Element endpoint, Element html, Element2 run, long startPosition, String segment)
            throws Exception {
        if (bookmarkTracking) {
            for (int i = 0, to = commentEnds.size(); i < to; i++) {
                if (startPosition == commentEnds.elementAt(i).longValue()) {
                    // The break right after removeElementAt stops the loop before the cached bound
                    // can run past the shrunk vector. At most one comment end and one bookmark
                    // position are handled per call.
                    commentEnds.removeElementAt(i);
                    writeLinkField(html, run, i, 1);
                    break;
                }
            }
            for (int i = 0, to = bookmarkPositions.size(); i < to; i++) {
                if (startPosition == bookmarkPositions.elementAt(i).longValue()) {
                    if (trackChanges) {
                        removeOleLinks(startPosition);
                    }
                    bookmarkPositions.removeElementAt(i);
                    writeLinkField(html, run, i, 0);
                    break;
                }
            }
        }
        return writeTextRun(endpoint, html, run, startPosition, segment);
    }

    /**
     * "5" becomes "05" and "123" becomes "23". An empty string is returned unchanged.
     */
    private String toTwoDigits(String s) {
        try {
            int kk = s.length();
            if (kk == 1)
                return "0" + s;
            else if (kk > 2)
                return s.substring(kk - 2);
            else
                return s;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return s;
        }
    }

    private Element addStyledElement(Element html, AttributeSet2 attributes, boolean eastAsian, boolean forceStyle) {
        // Without attribute -307, styleId stays 0 and no class attribute is written.
        boolean hasBasedStyle = AttributeUtil.hasAttribute(attributes, -307, document);
        int styleId = 0;
        int basedStyle;
        if (hasBasedStyle) {
            basedStyle = styleHelper.getBasedStyle(attributes);
            layout.baseStyleAttributes = (AttributeSet2) styleCache.get(basedStyle);
            // Each based style's attribute set is built once and then served from styleCache.
            if (layout.baseStyleAttributes == null) {
                layout.baseStyleAttributes = new ESimpleAttributeSet(styleHelper.getStyle(basedStyle));
                styleCache.put(basedStyle, layout.baseStyleAttributes);
            }
            styleId = styleHelper.getStyleID(styleHelper.getStyle(basedStyle));
        } else {
            basedStyle = 0;
        }
        Element element = layout.addStyleElement(html, styleId);
        if (styleId > 0 && styleId != 87 && styleId != 88 && styleId != 95 && styleId != 97 && styleId != 98
                && styleId != 99 && styleId != 100 && styleId != 102 && styleId != 103 && styleId != 104) {
            // Style 85 gets no class while a hyperlink is open.
            if (!layout.hyperlinkEnabled || styleId != 85) {
                element.addAttribute("class", (String) layout.styleNames.get(basedStyle));
            }
        }
        return applyRunStyle(element, attributes, eastAsian, forceStyle);
    }

    private void writeMarkersOnly(Element html, Element2 run, long position) {
        writeMarkStarts(html, position);
        writeMarkRange(html, position, position);
        writeMarkEnd(addStyledElement(html, run.getAttributes(), false, false), position);
        // Pending entries are moved to the closed lists in order, then cleared, so each one is
        // closed exactly once.
        int size = pendingPositions.size();
        for (int i = 0; i < size; i++) {
            closedPositions.addElement(pendingPositions.get(i));
            closedValues.add(pendingValues.get(i));
        }
        pendingPositions.clear();
        pendingValues.clear();
        flushFieldState();
    }

    private void writeNoteReference(Element html, Element2 run, String text, long position, boolean footnote) {
        try {
            int length = text.length();
            AttributeSet2 attributes = run.getAttributes();
            int noteTextType = styleHelper.getNoteTextType(attributes);
            int count = BookmarkSupport.getNoteRefLength(document, noteTextType, position, length, footnote);
            Element current = html;
            // Each pass takes the count characters returned by getNoteRefLength. The loop stops
            // when count is 0 or exceeds the remaining length, and any leftover text is not
            // written. Each pass nests inside the element created by the previous one.
            for (; length > 0 && count > 0 && count <= length; length -= count,
                    count = BookmarkSupport.getNoteRefLength(document, noteTextType, position, length, footnote)) {
                if (noteType == 0) {
                    Element2 note;
                    if (footnote) {
                        note = document.getFootNote(position);
                    } else {
                        note = document.getEndNote(position);
                    }
                    if (note != null) {
                        DefaultIValue value = new DefaultIValue();
                        // While a hyperlink is open or anchors are suppressed, a SPAN is used
                        // instead of a nested a element.
                        if (!layout.hyperlinkEnabled && !anchorSuppressed) {
                            current = current.addElement("a");
                        } else {
                            current = current.addElement("SPAN");
                        }
                        String name;
                        if (footnote) {
                            footnotes.addElement(note);
                            // Counters are incremented before use, so the first footnote gets
                            // ftn1, #_ftn1 and _ftnref1. Entry i of footnotes or endnotes is the
                            // note numbered i + 1.
                            footnoteCount++;
                            value.addAttribute("mso-footnote-id", "ftn" + footnoteCount);
                            current.add(new CompoundAttribute("style", value));
                            current.addAttribute("href", "#_ftn" + footnoteCount);
                            name = "_ftnref" + footnoteCount;
                        } else {
                            endnotes.addElement(note);
                            endnoteCount++;
                            value.addAttribute("mso-endnote-id", "edn" + endnoteCount);
                            current.add(new CompoundAttribute("style", value));
                            current.addAttribute("href", "#_edn" + endnoteCount);
                            name = "_ednref" + endnoteCount;
                        }
                        current.addAttribute("name", name);
                        current.addAttribute("title", "");
                    }
                }
                boolean farEast = AttributeUtil.hasAttribute(attributes, -58, document)
                        ? styleHelper.isFarEastScript(attributes)
                        : FontUtil.isFarEastDefault();
                boolean eastAsian = FontUtil.isEastAsianChar(text.charAt(0), farEast);
                current = addStyledElement(current, attributes, eastAsian, false);
                // Note text type 1 writes the mark as "[mark]", inside a block shown only where
                // footnotes are unsupported.
                if (noteTextType == 1) {
                    String mark = getNoteMark(position, footnote);
                    Element span = current.addElement("SPAN");
                    DefaultIValue value = new DefaultIValue();
                    value.addAttribute("mso-special-character", "footnote");
                    span.add(new CompoundAttribute("style", value));
                    current = span.addIFElement("[if !supportFootnotes]", (short) 15);
                    current.addText("[" + mark + "]");
                } else {
                    writeCharacters(current, run, position, text.substring(0, count), eastAsian);
                }
                // Advances past the characters just consumed so the next note lookup uses the next
                // reference position.
                position += (long) count;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes a field form inside [if supportFields] and a plain fallback inside [if
     * !supportFields]. An empty segment throws at charAt(0), and the catch logs it, leaving
     * whatever was already added.
     */
    private void writeCompositeText(Element endpoint, AttributeSet2 runAttributes, String segment, int kind) {
        try {
            String upperChars = segment;
            Element container = addStyledElement(endpoint.addIFComment("[if supportFields]"), runAttributes, false,
                    false);
            writeFieldBegin(container);
            String fontFamily;
            if (kind == 0) {
                // enclosed character
                StringBuffer sb = new StringBuffer();
                String circle = styleHelper.getCircle(runAttributes);
                container.addText("eq \\o\\ac(", false);
                Element ee = container.addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("font-family", styleHelper.getAsiaNameForFC(runAttributes, layout.fontTable));
                // Style 2 raises the symbol 2pt down and scales it up. Style 1 instead shrinks the
                // inner text: 10pt with circle size 1.5 gives 15pt or about 6.67pt respectively.
                if (styleHelper.getCircledCharStyle(runAttributes) == 2) {
                    value.addAttribute("mso-text-raise", Float.toString(-2.0F) + "pt");
                    value.addAttribute("font-size", Float.toString(styleHelper.getFontSize(runAttributes, layout.fontTable)
                            * styleHelper.getCircleSize(runAttributes)) + "pt");
                }
                value.setQuoteStrategy(2);
                ee.add(new CompoundAttribute("style", value));
                ee.addText(circle, false);
                if (styleHelper.getCircledCharStyle(runAttributes) == 1) {
                    container = container.addElement("SPAN");
                    DefaultIValue sizeValue = new DefaultIValue();
                    sizeValue.addAttribute("font-size", Float.toString(styleHelper.getFontSize(runAttributes, layout.fontTable)
                            / styleHelper.getCircleSize(runAttributes)) + "pt");
                    sizeValue.setQuoteStrategy(2);
                    container.add(new CompoundAttribute("style", sizeValue));
                }
                container.addText(sb.append(",").append(segment).append(")").toString(), false);
                boolean east = AttributeUtil.hasAttribute(runAttributes, -58, document)
                        ? styleHelper.isFarEastScript(runAttributes)
                        : FontUtil.isFarEastDefault();
                Element fallback = addStyledElement(endpoint, runAttributes,
                        FontUtil.isEastAsianChar(segment.charAt(0), east), false)
                        .addIFElement("[if !supportFields]", (short) 15);
                if (styleHelper.getCircledCharStyle(runAttributes) == 1) {
                    fallback = fallback.addElement("SPAN");
                    DefaultIValue sizeValue = new DefaultIValue();
                    sizeValue.addAttribute("font-size", Float.toString(styleHelper.getFontSize(runAttributes, layout.fontTable)
                            / styleHelper.getCircleSize(runAttributes)) + "pt");
                    sizeValue.setQuoteStrategy(2);
                    fallback.add(new CompoundAttribute("style", sizeValue));
                }
                fallback.addText(segment, false);
                fontFamily = null;
            } else if (kind == 1) {
                // combined characters: upper and lower line
                int spec = (int) styleHelper.getUnitedCharAboveLength(runAttributes);
                String lowerChars;
                // When spec is outside 1 to length - 1, the whole segment is the upper line and
                // the lower line is an ideographic space.
                if (spec < segment.length() && spec > 0) {
                    upperChars = segment.substring(0, spec);
                    lowerChars = segment.substring(spec);
                } else {
                    lowerChars = "\u3000";
                }
                float size = styleHelper.getUnitedCharFontSize(runAttributes);
                int r = (int) size;
                StringBuffer sb = new StringBuffer().append("eq \\o(\\s\\up ").append(r).append("(").append(upperChars)
                        .append("),\\s\\do ").append(r % 3 == 0 ? r / 3 : r / 3 + 1).append("(").append(lowerChars)
                        .append(")").append(")");
                Element ee = container.addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("font-size", Float.toString(size) + "pt");
                fontFamily = styleHelper.getUnitedAsiaFontName(runAttributes);
                // The Latin font is used when the first upper character is not Asian. The fallback
                // for kind 1 reuses this fontFamily.
                if (!FontUtil.isAsianChar(upperChars.charAt(0))) {
                    fontFamily = styleHelper.getUnitedLatinFontName(runAttributes);
                }
                value.addAttribute("font-family", fontFamily);
                layout.setFontName(fontFamily);
                // A zoom of 0.5 gives "50%", and 1.0 writes no width.
                int quota = (int) (styleHelper.getUnitedCharZoom(runAttributes) * 100.0F);
                if (quota != 100) {
                    value.addAttribute("mso-font-width", Integer.toString(quota) + "%");
                }
                value.setQuoteStrategy(2);
                ee.add(new CompoundAttribute("style", value));
                ee.addText(sb.toString(), false);
            } else {
                fontFamily = null;
            }
            writeFieldEnd(addStyledElement(endpoint.addIFComment("[if supportFields]"), runAttributes, false, false));
            if (kind == 1) {
                Element fallback = endpoint.addIFElement("[if !supportFields]", (short) 15);
                boolean east = AttributeUtil.hasAttribute(runAttributes, -58, document)
                        ? styleHelper.isFarEastScript(runAttributes)
                        : FontUtil.isFarEastDefault();
                Element ee = addStyledElement(fallback, runAttributes, FontUtil.isEastAsianChar(segment.charAt(0), east),
                        false).addElement("SPAN");
                DefaultIValue value = new DefaultIValue();
                value.addAttribute("font-size", Float.toString(styleHelper.getUnitedCharFontSize(runAttributes)) + "pt");
                value.addAttribute("font-family", fontFamily);
                value.setQuoteStrategy(2);
                ee.add(new CompoundAttribute("style", value));
                ee.addText(segment, false);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void writeObject(Element htmlParent, ShapeObject shape) {
        try {
            boolean isNote = false;
            VmlShapeWriter writer;
            // noteType 5 gets a fresh inline writer on every call. Otherwise one backgroundWriter
            // is kept and re-pointed through setSource. The source is 8 with sections and 2
            // otherwise.
            if (noteType == 5) {
                writer = new VmlShapeWriter(hasSections ? 8 : 2, fileHelper, this);
                writer.inline = true;
            } else {
                if (null == backgroundWriter)
                    backgroundWriter = new VmlShapeWriter(hasSections ? 8 : 2, fileHelper, this);
                else
                    backgroundWriter.setSource(hasSections ? 8 : 2, fileHelper, this);
                writer = backgroundWriter;
                isNote = noteType == 1 || noteType == 2 || noteType == 7;
            }
            writer.writeObject(htmlParent, shape, isNote);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }
}
