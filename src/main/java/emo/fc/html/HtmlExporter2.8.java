package emo.fc.html;

import text.chars.TextConstants;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

import java.io.File;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes a word-processing document as HTML.
 */
public class HtmlExporter2 {
    private DoorsSheet docSheet;

    private DoorsSheet table;

    private WPDocument document;

    private DoorsWorkbook workbook;

    private int rowIndex;

    private Element headElement;

    private HtmlWriter fileHelper;

    private WPStyleManager styleHelper;

    private DoorsItem layout;

    private boolean inNote;

    private emo.commonobj.IntList attrCache;

    private emo.commonobj.IntList attrCache2;

    private Element bodyElement2;

    private int sectionCount;

    private emo.commonobj.IntList intBuffer;

    private Element currentParent;

    private boolean fixedLayout2;

    private boolean emitEmptyParagraph;

    private HyperLink hyperLink;

    private TreeSet<Long> sortedOffsets;

    private boolean hasFields;

    private int elementCount;

    private boolean hasFootnotes;

    private Vector<doc.model.api.Element2> pendingShapes = new Vector<>();

    private int noteType;

    private Vector<Float> floatWidths;

    private Vector<Long> bookmarkStarts3;

    private Vector<Long> bookmarkStarts4;

    private Vector<Float> floatPositions;

    private Vector<String> fieldNames2;

    private emo.commonobj.IntList bodyBuffer = new emo.commonobj.IntList();

    private Vector<String> bookmarks;

    private boolean hasBookmarks;

    private Vector<String> linkTargets = new Vector<>();

    private boolean fieldFlag;

    private boolean escapeText;

    private int bookmarkIndex;

    private boolean hasPendingAttr;

    private emo.fc.rtf.CharBuffer textBuffer = new emo.fc.rtf.CharBuffer();

    private emo.interfaces.ss.CellAttrSource attrSource;

    private Vector<String> bookmarkNames2;

    private boolean commentPending;

    private String backgroundValue;

    private emo.commonobj.IntList footnoteIndexes = new emo.commonobj.IntList();

    private boolean pendingStyle;

    private ParagraphElement currentParagraph2;

    private boolean pendingCellMark;

    private int depth;

    /**
     * The int hasFields parameter shadows the boolean field of the same name and is only passed on
     * to appendTextRun.
     */
    private void writeText(Element parent, String text, boolean isClosingTag, int hasFields) {
        // Only at depth 0. A pending comment mark wins over a pending cell mark and discards the
        // incoming text. Only one of the two flags is consumed per call.
        if (depth == 0 && (commentPending || pendingCellMark)) {
            if (commentPending) {
                Element element = parent.addElement("SPAN");

                DefaultIValue value = new DefaultIValue();
                value.addAttribute("mso-special-character", "comment");
                element.add(new CompoundAttribute("style", value));

                element.addText(" ");
                commentPending = false;
            } else if (pendingCellMark) {
                pendingCellMark = false;

                // A lone character 7 is dropped. Any other text goes through the normal path,
                // because the flag is already cleared.
                if (text.length() != 1 || text.charAt(0) != 7) {
                    writeText(parent, text, isClosingTag, hasFields);
                }
            }

            return;
        }

        if (isClosingTag) {
            // Map symbol-font private-use characters to their ASCII equivalents
            int len = text.length();

            textBuffer.clear();
            for (int i = 0; i < len; i++) {
                char c = text.charAt(i);
                // Only when isClosingTag is true. Example: 0xF041 becomes 0x41. Characters outside
                // 0xF020 to 0xF0FF pass through unchanged.
                if (c >= 0xf020 && c <= 0xf0ff) {
                    c -= 0xf000;
                    textBuffer.appendChar(c);
                } else {
                    textBuffer.appendChar(c);
                }
            }
            if (len > 0) {
                text = textBuffer.toString();
                textBuffer.clear();
            }
        }

        int index = text.indexOf(' ');
        if (index >= 0) {
            int current = 0;
            int len = text.length();
            while (index >= 0 && current < len) {
                // The piece before a space can be empty, as with a leading space.
                appendTextRun(parent, text.substring(current, index), hasFields);

                current = index + 1;
                if (current != len) {
                    char c = text.charAt(current);
                    if (c == ' ') {
                        current++;
                        while (current < len && text.charAt(current) == ' ')
                            current++;

                        Element element = parent.addElement("SPAN");
                        DefaultIValue value = new DefaultIValue();
                        value.setQuoteStrategy(2);
                        value.addAttribute("mso-spacerun", "yes");
                        element.add(new CompoundAttribute("style", value));
                        // Example: for "a   b", index is 1 and current ends at 4. The span gets
                        // the first two spaces and the next line adds the third, so the span
                        // carries the whole run.
                        element.addText(text.substring(index, current - 1));

                        element.addText(" ", false);

                    } else {
                        // A single space is written plainly. The exception is the first one after
                        // hasFootnotes is set, which goes through writeSpaceRun and clears the
                        // flag.
                        if (hasFootnotes) {
                            writeSpaceRun(parent);
                            hasFootnotes = false;
                        } else
                            parent.addText(" ", false);
                    }
                } else {
                    if (hasFootnotes) {
                        writeSpaceRun(parent);
                        hasFootnotes = false;
                    } else
                        parent.addText(" ", false);

                    break;
                }
                index = text.indexOf(' ', current);
            }

            // A trailing space ends the loop with current equal to len, so nothing is left to
            // append.
            if (current >= len) {
                return;
            }
            text = text.substring(current, len);
        }

        appendTextRun(parent, text, hasFields);
    }

    private void writeHead() {
        // Add link(s) to external stylesheet(s)

        Object extStyleFiles = workbook.getDoorsSheet(600001).getDoorsUnit(17, 2);
        if (extStyleFiles != null) {
            String[] filePaths = (String[]) extStyleFiles;
            int count = filePaths.length;
            for (int i = 0; i < count; i++) {
                String filePath = filePaths[i];
                if (HtmlUtils.isNotEmpty(filePath) && (new File(filePath)).exists()) {
                    Element element = headElement.addElement("link");
                    element.addAttribute("rel", "stylesheet");
                    element.addAttribute("type", "text/css");
                    element.addAttribute("MEDIA", "all");

                    // Only spaces are percent-encoded, and the encoded path is stored back into
                    // filePaths.
                    filePaths[i] = filePath.replaceAll(" ", "%20");
                    element.addAttribute("href", filePaths[i]);
                }
            }
        }

        // Set up top-level styles
        bodyElement2 = headElement.addElement("STYLE").addIFComment("");

        // Find the highest style index in use, then write the style definitions

        String[] hcStyleNames = (String[]) table.getCellObjectForFC(50, 0);
        int[] hcStyles = (int[]) docSheet.getCellObjectForFC(19, 4);
        int styleCount = hcStyles.length;

        int nameCount = hcStyleNames.length;
        for (int i = 0; i < styleCount; i++) {
            int index = hcStyles[i];
            // Only indexes below nameCount can raise rowIndex. After the increment rowIndex is at
            // most nameCount, so the definition loop never reaches past the end of hcStyleNames.
            // Any earlier value of rowIndex acts as a lower bound.
            if (index < nameCount && rowIndex < index)
                rowIndex = index;
        }
        // Turns the highest index into a count. If no index qualifies and rowIndex was 0, the
        // count is 1.
        rowIndex++;

        byte[] styles = new byte[rowIndex];
        // About four thirds of the count, for example 30 gives 120 / 3 + 1 = 41.
        int tableCapacity = (rowIndex << 2) / 3 + 1;
        layout.styleMap = new IntObjectMap(tableCapacity);
        IntObjectMap outlineStyleNames = new IntObjectMap(tableCapacity);

        short[] outlineStyle = null;
        // If several styles have ID 94, the last one in hcStyles wins.
        for (int i = 0; i < styleCount; i++) {
            short[] infoN = (short[]) table.getCellObjectForFC(50, hcStyles[i] + 2);
            if (styleHelper.getStyleID(infoN) == 94) {
                outlineStyle = infoN;
            }
        }


        // Definitions follow ascending style index, not hcStyles order. An index listed twice is
        // written twice.
        for (int i = 0; i < rowIndex; i++) {
            for (int j = 0; j < styleCount; j++) {
                if (i == hcStyles[j]) {
                    writeStyleDefinition(i, styles, hcStyleNames, outlineStyleNames, outlineStyle);
                }
            }
        }

        writeListStyles();
    }

    /**
     * Writes one text element as ruby, composite characters, a note reference,
     * an embedded object or plain text runs.
     */
    private void writeElement(Element parent, Element2 element, long elementStart, String text) throws Exception {
        AttributeSet2 attr = element.getAttributes();

        boolean specialText = false;
        boolean endnote = false;

        int specialChar = styleHelper.getAutoshape(attr);

        if (styleHelper.getPinYin(attr) != null)
            writeRuby(parent, attr, text);
        else if (styleHelper.getCircledCharStyle(attr) > 0)
            writeCompositeText(parent, attr, text, 0);
        else if (styleHelper.isUnitedChar(attr))
            writeCompositeText(parent, attr, text, 1);
        else {

            // Check for footnotes and endnotes

            specialText = AttributeUtil.hasAttributeValue(attr, 16040, 2, document);
            // Value 2 of attribute 16040 is tested first, and value 1 only when 2 is absent.
            // writeNotes receives whether value 2 matched.
            if (!specialText)
                endnote = AttributeUtil.hasAttributeValue(attr, 16040, 1, document);
            if (specialText || endnote) {
                writeNotes(parent, element, text, elementStart, specialText);
                return;
            }


            // Any value other than -2 ends the element here, even when no shape is found, so the
            // element's text is never written.
            if (specialChar != -2) {
                ShapeObject so = (ShapeObject) table.getCellObjectForFC(49, specialChar);
                if (so != null) {
                    Element parent2 = parent;

                    boolean isPictureWrapped2 = so.getLayoutType() == 6;

                    if (isPictureWrapped2) {
                        parent2 = addStyledElement(parent, attr, false, false);
                    }

                    writeObject(parent2, so);
                }
                return;
            }


            // Write object or shape (if any)
            boolean hasDrawing = false;

            if (fixedLayout2) {

                int at = styleHelper.getTarget(attr);

                if (at > 0) {
                    ShapeObject shapeObject = BookmarkSupport.getTargetShape(table, document, at, elementStart);
                    if (shapeObject != null) {
                        boolean isPictureWrapped2 = shapeObject.getLayoutType() == 6;

                        if (isPictureWrapped2) {
                            // parent is replaced, so text written later in this method also lands
                            // inside the styled element.
                            parent = addStyledElement(parent, attr, false, false);
                        }

                        writeObject(parent, shapeObject);
                    }
                }
            }

            if (layout.paragraphAttributes != null
                    && styleHelper.getParaSpecialType(layout.paragraphAttributes) == -48) {
                int ootType = styleHelper.getParaWorkTable(layout.paragraphAttributes);
                SheetTableView ss = (SheetTableView) table.getCellObjectForFC(91, ootType);
                if (ss != null) {
                    ShapeObject so = new SolidObject(table, 17, 1, null, null);
                    so.setDataByPointer(ss);
                    so.setSize(ss.getWPWidth(), ss.getWPHeight());

                    byte lt = 6;

                    // The table gets layout 6 and a styled wrapper, unless isNeedRaoPai holds,
                    // which gives layout 0 with no wrapper.
                    if (styleHelper.isNeedRaoPai(layout.paragraphAttributes)) {
                        lt = 0;
                    }
                    else {
                        parent = addStyledElement(parent, attr, false, false);
                    }

                    so.setLayoutType(lt);

                    writeObject(parent, so);

                    hasDrawing = true;
                }


            }

            // If page break needed, add it first
            if (hasFields) {
                // The break consumes the first character of text, so text must not be empty here.
                // elementStart advances with it so offsets match the shortened text. The break
                // goes into the new styled element that replaces currentParent, and clearing
                // hasFields limits it to one element.
                hasFields = false;
                fieldFlag = true;

                Element parent2 = currentParent;
                currentParent = addStyledElement(parent2, attr, false, false);

                Element pageBreak = currentParent.addElement("BR");
                pageBreak.addAttribute("clear", "all");

                DefaultIValue value = new DefaultIValue();
                value.setQuoteStrategy(2);
                value.addAttribute("page-break-before", "always");
                pageBreak.add(new CompoundAttribute("style", value));

                text = text.substring(1);
                elementStart++;
            }

            // A pending attribute writes only a paragraph, with a space unless emitEmptyParagraph
            // or hasDrawing is set, and the text is skipped.
            if (hasPendingAttr) {
                Element element1 = addStyledElement(parent, attr, false, true);
                if (emitEmptyParagraph || hasDrawing) {
                    element1.addElement(new QName("p", fileHelper.namespace));
                } else {
                    Element element2 = element1.addElement(new QName("p", fileHelper.namespace));
                    element2.addText(" ");
                }

                return;
            }

            int len = text.length();

            boolean trailingNewline = false;
            // Only with hasBookmarks is one trailing newline, carriage return or form feed
            // stripped. len shrinks with it so both stay in step for writeTextRuns.
            if (hasBookmarks && len > 0) {
                if (text.endsWith(TextConstants.newlineString) || text.endsWith(TextConstants.carriageReturnString) || text.endsWith(TextConstants.formFeedString)) {
                    trailingNewline = true;
                    len--;
                    text = text.substring(0, len);
                }
            }

            writeTextRuns(parent, element, elementStart, text, len, trailingNewline);
        }
    }

    private void writeEndnotes(Element parent) throws Exception {
        noteType = 2;


        Element endnotes = parent.addElement("DIV");

        DefaultIValue value = new DefaultIValue();
        value.addAttribute("mso-element", "endnote-list");
        endnotes.add(new CompoundAttribute("style", value));


        Branch element = endnotes.addIFElement("[if !supportEndnotes]", (short) 15);
        Element hr = element.addElement("BR");
        hr.addAttribute("clear", "all");
        hr = element.addElement("hr");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");


        // bookmarkIndex doubles as the loop counter. It is incremented before writeSection, so
        // numbering starts at 1. pendingShapes must hold at least elementCount entries.
        bookmarkIndex = 0;
        while (bookmarkIndex < elementCount) {
            inNote = true;
            ComposeElement section = (ComposeElement) pendingShapes.get(bookmarkIndex++);

            writeSection(endnotes, section, bookmarkIndex);
        }
    }


    private void writeTabbedText(long cp, String text, Element parent, AttributeSet2 attr, boolean isClosingTag, int hasFields) {
        boolean special = false;


        // The symbol-font check is skipped only when isClosingTag is true and attribute -58 is set
        // on far-east script. In that case special stays false.
        if (!isClosingTag || !(AttributeUtil.isAttributeSet(attr, -58, document) && styleHelper.isFarEastScript(attr))) { // Symbol

            String fontname = styleHelper.getLatinNameForFC(attr);
            special = FontUtil.isSymbolFont(fontname);

        }

        // floatWidths needs an entry for every index reached while the cursor is inside the text,
        // and floatPositions needs one for every tab run written.
        if (bookmarkStarts4 != null) {

            short asset[] = styleHelper.getTabset(layout.paragraphAttributes);

            int len = text.length();
            int size = bookmarkStarts4.size();

            boolean wroteTab = false;
            long cursor = cp;
            long end = cp + len;
            for (int i = 0; i < size; i++) {
                Long tabPos = bookmarkStarts4.get(i);
                if (tabPos == null) {
                    continue;
                }
                if (cursor < end) {
                    long p = tabPos.longValue();

                    // Positions are consumed in list order. One below the cursor is skipped, and
                    // one at or past the end of the text writes nothing.
                    if (p > cursor && end > p) {
                        writeText(parent, text.substring((int) (cursor - cp), (int) (p - cp)), special, hasFields);
                        cursor = p;
                    }

                    float dx = floatWidths.get(i).floatValue();

                    if (cursor != p) {
                        continue;
                    }

                    // The character at the cursor is taken as the tab and skipped by cursor++
                    // without checking its value. Example: with cp 100, text "ab\tc" and a
                    // position of 102, "ab" is written, then a tab run, and cursor becomes 103, so
                    // "c" is written after the loop.
                    wroteTab = true;

                    if (asset != null) {
                        boolean found = false;

                        int count = AttributeUtil.getTabCount(asset);
                        for (int j = 0; j < count; j++) {
                            float tb = AttributeUtil.getTabPosition(asset, j);
                            // The first tab stop at or beyond dx supplies the tab type. If there
                            // is none, type 0 is used below.
                            if (tb >= dx) {
                                found = true;
                                writeTabRun(floatPositions.get(i).floatValue(), parent, AttributeUtil.getTabType(asset, j), attr, isClosingTag);
                                cursor++;
                                break;
                            }
                        }
                        if (found) { // 已找到
                            continue;
                        }
                    }


                    writeTabRun(floatPositions.get(i).floatValue(), parent, 0, attr, isClosingTag);

                    cursor++;
                }
            }

            if (wroteTab) {
                if (cursor < cp + len) {
                    writeText(parent, text.substring((int) (cursor - cp)), special, hasFields);
                }
            } else {
                writeText(parent, text, special, hasFields);
            }
            return;
        }
        int len = text.length();

        int last = 0;
        for (int i = 0; i < len; i++) {
            char c = text.charAt(i);
            // Without positions, each tab character becomes a type-0 run of the document default
            // tab width.
            if (c == 0x9) {
                if (i > last) {
                    writeText(parent, text.substring(last, i), special, hasFields);
                }
                last = i + 1;
                writeTabRun(styleHelper.getDocTab(document), parent, 0, attr, isClosingTag);
            }
        }

        if (last < len) {
            writeText(parent, text.substring(last, len), special, hasFields);
        }
    }

    /**
     * Swaps 22 and 23 and returns any other value unchanged, so two calls give the original.
     */
    private int flipAlignment(int newAlign) {
        if (newAlign == 22) {
            newAlign = 23;
        } else if (newAlign == 23) {
            newAlign = 22;
        }
        return newAlign;
    }

    private void writeSections(Element parent) throws Exception {
        /* 将所有section信息插入DOM结构中 */

        Object[] sections = docSheet.getSingleRowObjectForFC(101);

        int i = 0;
        // The loop stops at sectionCount or the first null entry, so sections must be that long
        // unless a null comes first. Section numbers passed on start at 1.
        while (i < sectionCount && sections[i] != null) {

            boolean supportPages = MainControl.forEIOConvert;
            if (supportPages && i == 0) {

                // parent is replaced, so every section, not only the first, is written inside this
                // DIV.
                parent = parent.addElement("DIV");

                DefaultIValue value = new DefaultIValue();

                value.addAttribute("background",
                        (HtmlUtils.isNotEmpty(backgroundValue)) ? backgroundValue : "white");

                AttributeSet2 attr = ((ComposeElement) sections[0]).getAttributes();
                short[] paper = styleHelper.getSectionPaper(attr);

                float paperWidth = styleHelper.getPaperWidth(paper);
                float paperHeight = styleHelper.getPaperHeight(paper);

                int docType = styleHelper.getMultiPageType(document);

                // Types 3 and 4 halve the width. Type 2 halves the height when the margin
                // direction is 1, otherwise the width. For example, a width of 595pt becomes
                // 297.5pt.
                if ((docType == 4) ||
                        (docType == 3)) {
                    paperWidth /= 2;
                } else if (docType == 2) {
                    short[] margin = styleHelper.getSectionMargin(attr);
                    if (styleHelper.getMarginDirection(margin) == 1) {
                        paperHeight /= 2;
                    } else {
                        paperWidth /= 2;
                    }
                }

                // Zero or negative sizes are left out.
                if (paperWidth > 0) {
                    value.addAttribute("width", Float.toString(paperWidth) + "pt");
                }

                if (paperHeight > 0) {
                    value.addAttribute("height", Float.toString(paperHeight) + "pt");
                    // The fixed height is followed by auto!important and min-height, so the box is
                    // at least one paper height tall yet can grow.
                    value.addAttribute("height", "auto!important");
                    value.addAttribute("min-height", Float.toString(paperHeight) + "pt");
                }
                value.addAttribute("margin-left", "auto");
                value.addAttribute("margin-right", "auto");

                value.addAttribute("padding-top", "1pt");
                value.addAttribute("padding-bottom", "1pt");

                parent.add(new CompoundAttribute("style", value));

            } else if (!supportPages && i > 0) {
                // Without page support, a break precedes every section but the first. With page
                // support, no breaks are written.
                writeSectionBreak(parent, (ComposeElement) sections[i]);
            }

            ComposeElement section = (ComposeElement) sections[i];

            i++;

            writeSection(parent, section, i);
        }
    }


}
