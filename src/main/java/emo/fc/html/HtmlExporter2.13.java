package emo.fc.html;

import app.layout.PageContainerView;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.rtf.CharBuffer;
import emo.fc.f.writer.FieldChars;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;
import java.util.Vector;
import layout.view.LayoutView;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter2 {
    private CharBuffer textBuffer = new CharBuffer();
    private Vector<Element2> footnoteElements = new Vector<Element2>();
    private Vector<Element2> pendingShapes = new Vector<Element2>();
    private HyperLink hyperLink;
    private int footnoteCount, footnoteIndex;
    private WPDocument document;
    private Element bodyElement2;
    private WPStyleManager styleHelper;
    private int noteType;
    private boolean inHeader;
    protected boolean closed;
    private boolean boldOpen;
    private ElementRecord currentField;
    private Vector<String> fieldNames2;
    private Vector<Long> fieldCodeStarts = new Vector<Long>();
    private int rowIndex;
    private int colIndex;
    private int cellIndex;
    private Vector<String> styleNames = new Vector<String>();
    private Vector<Long> rangeEnds = new Vector<Long>();
    private Vector<Long> notePositions = new Vector<Long>();
    private IntList rangeCodes;
    private IntList rangeIds;
    private IntList markCodes;
    private IntList markIds;
    private IntList fieldCodes;
    private IntList fieldIds;
    private IntList noteCodes;
    private IntList noteIds;
    private IntList extraCodes;
    private boolean inTable;
    private boolean inList;
    private boolean inComment;
    private boolean hasFrames;
    private boolean skipNext;
    private boolean styleWritten;
    private boolean trackChanges;
    private boolean fieldHidden;
    private boolean appendMode;
    private boolean innerFieldOpen;
    private boolean fieldActive;
    private boolean writingNote;
    private AttributeSet2 currentAttributes;
    private Vector<Long> markStarts;
    private Vector<Long> markEnds;
    private Vector<Long> commentStarts;
    private Vector<Long> commentEnds;
    private Vector<Long> rangeStarts;
    /**
     * Offsets of the field marks still to write, read in order through colIndex. fieldCodes and
     * fieldIds hold the matching code and id at each index.
     */
    private Vector<Long> cellPositions;
    private DoorsSheet table;
    private TreeSet<Long> sortedOffsets;
    private Hashtable<Long, Field> fieldsByOffset;
    private HashMap<Integer, String> listStyleNames;
    private ExportState doorsItem;
    private int listLevel;
    private int sectionIndex;
    private int depth;
    private int columnIndex;
    private Calendar calendar;
    /**
     * Open fields, innermost last. depth is the number of entries, and closeField indexes the top
     * with depth - 1.
     */
    private Vector<ElementRecord> fieldStack;
    private CellAttrSource cellAttrs;

    // Inserts the field marks of one table row into the sorted offset list.
    private void addFieldPositions(Vector<Long> startPos, IntList icodes, IntList idata, int row) {

        try {
            int ncells = table.getColumnCount(row);
            if (ncells < 1) return;
            // fields in the row
            Field bookmark = null;
            Object[] fields = table.getSingleRowObjectForFC(row);
            long start, end, mid;
            long vcodes;
            int pos;
            long vpos;
            int sz = 0;
            int iid = 0;
            for (int c = 0; c < ncells; c++) {
                bookmark = (Field)fields[c];
                if (bookmark == null) continue;

                iid = bookmark.getFieldID();
                start = document.getPosition(bookmark.getStartID());
                mid = document.getPosition(bookmark.getMiddleID()) - 1;
                end = document.getPosition(bookmark.getEndID()) - 1;

                // Keep this test ahead of the marker branch: a field with a separator must have
                // start, separator and end in strictly increasing order.
                if (end > mid && mid > start && start >= 0) {
                    // field with start, separator and end marks
                    sz = startPos.size();
                    pos = -1;
                    // A new field is placed at the front if it ends before the first entry, or
                    // into the first gap between neighbours that encloses it whole. Example:
                    // entries [10, 50] and a field at 20, 25, 30 give [10, 20, 25, 30, 50]. With
                    // fewer than two entries the loop does not run and the marks are appended.
                    for (int i = 0; i < sz - 1; i++) {
                        vpos = startPos.elementAt(i).longValue();
                        vcodes = startPos.elementAt(i + 1).longValue();
                        if (i == 0 && end < vpos) {
                            pos = 0;
                            break;
                        }
                        if (start > vpos && end < vcodes) {
                            pos = i + 1;
                            break;
                        }
                    }
                    // startPos, icodes and idata are parallel lists, so every insert or append
                    // must touch all three at the same index.
                    if (pos >= 0) {
                        startPos.insertElementAt(Long.valueOf(start), pos);
                        icodes.insert(19, pos);
                        idata.insert(iid, pos);

                        startPos.insertElementAt(Long.valueOf(mid), pos + 1);
                        icodes.insert(20, pos + 1);
                        idata.insert(iid, pos + 1);

                        startPos.insertElementAt(Long.valueOf(end), pos + 2);
                        icodes.insert(21, pos + 2);
                        idata.insert(iid, pos + 2);
                    } else {
                        startPos.addElement(Long.valueOf(start));
                        startPos.addElement(Long.valueOf(mid));
                        startPos.addElement(Long.valueOf(end));
                        icodes.add(19);
                        icodes.add(20);
                        icodes.add(21);
                        idata.add(iid);
                        idata.add(iid);
                        idata.add(iid);
                    }
                    // Only fields with a separator are registered, and they are keyed by their end
                    // offset.
                    fieldsByOffset.put(Long.valueOf(end), bookmark);
                } else if (BookmarkSupport.isMarkerField(iid) && mid < 0 && end > start && start >= 0) {
                    // field without separator
                    // 19  -> start tag(start)
                    // 21  -> end tag(end)
                    sz = startPos.size();
                    pos = -1;
                    for (int i = 0; i < sz - 1; i++) {
                        vpos = startPos.elementAt(i).longValue();
                        vcodes = startPos.elementAt(i + 1).longValue();
                        if (i == 0 && end < vpos) {
                            pos = 0;
                            break;
                        }
                        if (start > vpos && end < vcodes) {
                            pos = i + 1;
                            break;
                        }
                    }
                    if (pos >= 0) {
                        startPos.insertElementAt(Long.valueOf(start), pos);
                        icodes.insert(19, pos);
                        idata.insert(iid, pos);

                        startPos.insertElementAt(Long.valueOf(end), pos + 1);
                        icodes.insert(21, pos + 1);
                        idata.insert(iid, pos + 1);
                    } else {
                        startPos.addElement(Long.valueOf(start));
                        startPos.addElement(Long.valueOf(end));
                        icodes.add(19);
                        icodes.add(21);
                        idata.add(iid);
                        idata.add(iid);
                    }
                }
            }
        }
        catch(Exception e){
            FcShapeLayout.logException(e);
        }
    }

    private Element addTableRow(Element parseElem, int rowIndex, Worksheet sheet,
                                DefaultIValue rowStyle) throws Exception {

        Element element = parseElem.addElement("tr");
        try {
            // Page-break avoidance is set only when the row attribute queried with 16261 is
            // exactly zero.
            if (sheet.getRowExtAttrIndex(rowIndex, 16261) == 0) {
                rowStyle.addAttribute("page-break-inside", "avoid");
            }
            //Row height
            int rowHeight = sheet.getRowExtAttrIndex(rowIndex, 16260);
            // A height of zero or less, or Integer.MAX_VALUE, writes no height and no height rule.
            // Example: a scaled length of 12000 gives "12.0pt".
            if ((rowHeight > 0) && (rowHeight != Integer.MAX_VALUE)) {
                rowStyle.addAttribute("height",
                        BookmarkSupport.scaleLength(rowHeight) / 1000f + "pt");
                if (sheet.getRowExtAttrIndex(rowIndex, 16269) == 1) {
                    rowStyle.addAttribute("mso-height-rule",
                            "exactly");
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return element;

    }

    private void addRevisionAttrs(Element element, AttributeSet2 attrSet) {

        int[] rev = styleHelper.getRevision(attrSet);
        if (rev == null) return;
        int n = styleHelper.getRevisionCount(rev);

        for (int i = 0; i < n; i++) {
            int rt = styleHelper.getRevisionType(rev, i);
            String time = BookmarkSupport.formatDateTime(styleHelper.getRevisionTime(rev, i), false, calendar);
            String username = styleHelper.getRevisionAuthor(rev, i);

            // find item object attribute
            CompoundAttribute coattr;
            List attrs = element.attributes();
            Object attr;
            int len = attrs.size();
            DefaultIValue dv = null;
            // Keeps the last matching compound attribute. The search is repeated for every
            // revision.
            for (int m = 0; m < len; m++) {
                attr = attrs.get(m);
                if (attr == null) continue;
                if (attr instanceof CompoundAttribute) {
                    coattr = (CompoundAttribute)attr;
                    if (coattr.getData() == null || !(coattr.getData() instanceof DefaultIValue)) continue;
                    dv = (DefaultIValue)coattr.getData();
                }
            }
            // If the element has no style attribute with a DefaultIValue, the method returns at
            // once and skips all remaining revisions.
            if (dv == null)
                return;
            // Only revision types 1, 2 and 12 are written, each as "author time". Other types are
            // skipped.
            switch (rt) {
                case 2:
                    dv.addAttribute("mso-table-deleted", username + " " + time);
                    break;
                case 1:
                    dv.addAttribute("mso-table-inserted", username + " " + time);
                    break;
                case 12:
                    dv.addAttribute("mso-table-prop-change", username + " " + time);
                    break;
                default:
                    break;
            }
        }
    }

    private String fontFamilyOf(int code) {
        switch (code) {
            case 1:
                return "roman";
            case 2:
                return "swiss";
            case 3:
                return "modern";
            case 4:
                return "script";
            case 5:
                return "decorative";
        }
        // Family codes outside 1 to 5 map to "auto".
        return "auto";
    }

    private void addMisalignedRowsFallback(Element parseElem) {
        try {
            // The zero-width, borderless cell is emitted only inside the conditional comment.
            Branch branch = parseElem.addIFElement("[if !supportMisalignedRows]", (short) 15);
            Element td = branch.addElement("td");
            DefaultIValue tdstyle = new DefaultIValue();
            tdstyle.setQuoteStrategy(2);
            tdstyle.addAttribute("border", "none");
            td.add(new CompoundAttribute("style", tdstyle));
            td.addAttribute("width", "0");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void addFontFace(FontInfo info) {
        try {
            byte fmly = info.getFamily();
            byte[] panose = info.getPanose();
            if (panose == null)
                panose = FieldChars.DEFAULT_PANOSE;
            String fontname = info.getName();
            String altname = info.getAltName();

            DefaultIValue atset = new DefaultIValue(true);
            atset.addAttribute("font-family", fontname);
            String str = "";
            // Needs at least ten panose bytes. Fewer throw, and the failure is logged with no
            // @font-face written.
            for (int m = 0; m < 10; m++) {
                str += (int)panose[m] + " ";
            }
            atset.addAttribute("panose-1", str.trim());

            if (altname != null && !altname.equalsIgnoreCase(fontname))
                atset.addAttribute("mso-font-alt", altname);

            boolean has = false;
            byte[] bs = info.getCharsetData();
            if (bs != null && bs.length > 0) {
                // Only the first charset byte is used as the charset, read unsigned, so byte -128
                // gives 128.
                atset.addAttribute("mso-font-charset", Integer.toString(bs[0] & 0xff));
                has = true;
            } else {
                atset.addAttribute("mso-font-charset", "0");
            }

            atset.addAttribute("mso-generic-font-family", fontFamilyOf(fmly));
            atset.addAttribute("mso-font-pitch", "variable");

            String sig = "0 0 0 0 0 0";
            // The signature needs bytes 1 to 24, packed four at a time into six values. Otherwise
            // it stays all zeros.
            if (has && bs.length > 24)
                sig = HtmlUtils.packArgb(bs[1], bs[2], bs[3], bs[4]) + " " +
                        HtmlUtils.packArgb(bs[5], bs[6], bs[7], bs[8]) + " " +
                        HtmlUtils.packArgb(bs[9], bs[10], bs[11], bs[12]) + " " +
                        HtmlUtils.packArgb(bs[13], bs[14], bs[15], bs[16]) + " " +
                        HtmlUtils.packArgb(bs[17], bs[18], bs[19], bs[20]) + " " +
                        HtmlUtils.packArgb(bs[21], bs[22], bs[23], bs[24]);
            atset.addAttribute("mso-font-signature", sig);
            if (atset.size() > 0) {
                atset.setQuoteStrategy(2);
                bodyElement2.addSpeicalElement("@font-face", (short) 20).add(new CompoundAttribute("style", atset));
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Codes 1 to 6 give headings, 96 gives address and 101 gives pre. Any other code gives a plain
     * p.
     */
    private Element addParagraphElement(Element parElement, int nodestyle) {
        String pname = "p";
        switch (nodestyle) {
            case 1:
                pname = "h1";
                break;
            case 2:
                pname = "h2";
                break;
            case 3:
                pname = "h3";
                break;
            case 4:
                pname = "h4";
                break;
            case 5:
                pname = "h5";
                break;
            case 6:
                pname = "h6";
                break;
            case 96:
                pname = "address";
                break;
            case 101:
                pname = "pre";
                break;
            default:
                break;
        }
        return parElement.addElement(pname);
    }

    private DefaultIValue addPlaceholderCell(Element elem, int cellWidth, int gridSpan,
                                             String mStr, DefaultIValue tblStyle) {

        Element cell = elem.addElement("td");
        DefaultIValue cellStyle = new DefaultIValue();
        cellStyle.setQuoteStrategy(2);
        try {
            cell.addAttribute("width", Integer.toString(cellWidth));
            if (gridSpan > 1)
                cell.addAttribute("colspan", Integer.toString(gridSpan));

            cellStyle.addAttribute("mso-cell-special", "placeholder");
            cellStyle.addAttribute("border", "none");
            cellStyle.addAttribute("padding", "0pt 0pt 0pt 0pt");

            Element para = cell.addElement("p");
            para.addAttribute("class", "MsoNormal");
            para.addText(" ");
            // Converts the width to thousandths before scaling, then back to points. mStr is the
            // name of the property written on the table style.
            int cw = (int) (cellWidth / Units.pixelScale * 1000f);
            tblStyle.addAttribute(mStr, BookmarkSupport.scaleLength(cw) / 1000f + "pt");
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        } finally {
            // Attached in finally, so the cell gets its style even when filling it fails.
            cell.add(new CompoundAttribute("style", cellStyle));
        }
        return cellStyle;
    }

    private Element writeTextRun(Element p, Element parent,
                                 Element2 segment, long startOffset, String subtext) throws Exception {
        // Field handling applies only while marks remain to consume and the segment carries field
        // attributes.
        if (fieldActive && styleHelper.isField(segment.getAttributes())) {
            p = writeFieldRange(p, parent, segment, startOffset, subtext);
        } else {
            writeSegment(p, segment, startOffset, subtext);
        }
        return p;
    }

    /**
     * Walks the marks in cellPositions, with the codes and ids at the same index in fieldCodes and
     * fieldIds, using colIndex as the cursor. Example: at offset 10 with "abcd" and the next mark
     * at 12, "ab" is written as text, then the call repeats at offset 12 with "cd".
     */
    private Element writeFieldRange(Element p, Element parent,
                                    Element2 segment, long startOffset, String subtext) throws Exception {
        if (colIndex >= cellPositions.size()) {
            fieldActive = false;
            writeSegment(parent, segment, startOffset, subtext);
            return p;
        }
        long charOffset = cellPositions.elementAt(colIndex).longValue();
        // The character at a mark offset is the mark itself, so it is consumed without being
        // written as text.
        if (startOffset == charOffset) {
            int icode = fieldCodes.get(colIndex);
            int idata = fieldIds.get(colIndex);

            if (icode == 19) {
                depth++;
                currentField = new ElementRecord(true);
                currentField.index = idata;
                currentField.level = 19;
                currentField.startTime = startOffset;
                fieldStack.addElement(currentField);
                p = openField(p, segment, startOffset);
            } else if (icode == 20) {
                writeFieldSeparator(p, segment, startOffset);
                p = endOpenElement(p, parent, segment, startOffset);
            } else if (icode == 21) {
                // An end mark inside the field result closes against the parent element, not the
                // result element.
                if (isInFieldResult())
                    p = parent;
                writeFormFields(p);
                p = closeField(p, parent, segment, startOffset);
            }
            colIndex++;
            startOffset++;
            subtext = subtext.substring(1);
            // Once every mark is consumed, the following segments skip this method in
            // writeTextRun.
            if (colIndex == cellPositions.size()) {
                fieldActive = false;
            }
        } else if (startOffset < charOffset) {
            long len = startOffset + subtext.length();
            if (len <= charOffset) {
                addTextRun(p, segment, startOffset, subtext);
                return p;
            } else if (len > charOffset) {
                int sublen = (int) (charOffset - startOffset);
                String str = subtext.substring(0, sublen);
                addTextRun(p, segment, startOffset, str);
                subtext = subtext.substring(sublen);
                startOffset += sublen;
            }
        } else if (startOffset > charOffset) {
            if (colIndex >= cellPositions.size() - 1) {
                writeSegment(parent, segment, startOffset, subtext);
                fieldActive = false;
                return parent;
            } else {
                writeSegment(parent, segment, startOffset, subtext);
                colIndex++;
            }
            return parent;
        }

        // Each call handles at most one mark or one run of text before a mark, then recurses on
        // what is left of the segment, so the recursion depth grows with the number of marks
        // inside one segment.
        if (subtext.length() > 0)
            p = writeFieldRange(p, parent,
                    segment, startOffset, subtext);
        return p;

    }

    /**
     * Codes not listed here, including 0 and 12, map to "red".
     */
    private String colorNameOf(int val) {
        String rt = "red";
        switch (val) {
            case 1:
                rt = "black";
                break;
            case 2:
                rt = "black";
                break;
            case 5:
                rt = "black";
                break;
            case 10:
                rt = "olive";
                break;
            case 13:
                rt = "white";
                break;
            case 3:
                rt = "blue";
                break;
            case 4:
                rt = "aqua";
                break;
            case 9:
                rt = "fuchsia";
                break;
            case 11:
                rt = "fuchsia";
                break;
            case 14:
                rt = "yellow";
                break;
            case 16:
                rt = "teal";
                break;
            case 15:
                rt = "navy";
                break;
            case 17:
                rt = "green";
                break;
            case 19:
                rt = "maroon";
                break;
            case 6:
                rt = "gray";
                break;
            case 18:
                rt = "purple";
                break;
            case 8:
                rt = "silver";
                break;
            case 7:
                rt = "lime";
                break;
            case 20:
                rt = "olive";
                break;
            default:
                break;
        }
        return rt;
    }


    private String leaderText(float dw, int lw, float fontsize) {
        // The repeat count comes from the leader width relative to the font size. Example: dw 29
        // and fontsize 10 give 10, so dashes repeat 9 times, dots repeat 10 times (from 10.74
        // rounded to 11), and underscores repeat 5 times.
        int len = Math.round(dw / 0.29f / fontsize);
        String EM;
        if (lw == 0) {
            EM = " ";
        } else if (lw == 1) {
            EM = ".";
            len = Math.round(dw / 0.27f / fontsize);
        } else if (lw == 2) {
            EM = "-";
        } else if (lw == 3) {
            EM = "_";
            len /= 2;
        } else if (lw == 4) {
            EM = String.valueOf((char) 183);
        } else {
            // An unknown leader style produces an empty string.
            EM = "";
        }
        // Underscores are halved and are not reduced by one. Any other style is reduced by one
        // when the count is above one.
        if (lw == 3) {
            return repeat(len, EM);
        }

        if (len > 1)
            len -= 1;
        return repeat(len, EM);
    }

    private void writeViewTree(LayoutView view) {
        if (view == null) return;
        try {
            // Views of type 0 are collected as floats, and their children are not visited. Every
            // other view is walked into before its siblings.
            if (view.getType() != 0) {
                LayoutView chd = view.getChildView();
                writeViewTree(chd);
            } else {
                collectFloat(view);
            }
            LayoutView next = view.getNextView();
            writeViewTree(next);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void flushTextBuffer(Element p) {
        // An empty buffer adds no text node.
        if (textBuffer.length() > 0) {
            p.addText(textBuffer.toString());
            textBuffer.clear();
        }
    }

    private void writeFootnoteBody(PageContainerView paraView) {
        paraView = findParagraphView(paraView);
        // With no paragraph view found, the note body writes nothing.
        if (paraView != null) {
            LayoutView child = paraView.getChildView();
            writeViewTree(child);
        }
    }

    private void writeFootnoteList(Element parseElm) throws Exception {
        // Set before any section is written, so the hidden-field flush in openField and closeField
        // is skipped for notes.
        this.noteType = 1;
        Element p = parseElm.addElement("DIV");
        DefaultIValue divStyle = new DefaultIValue();
        divStyle.addAttribute("mso-element", "footnote-list");
        p.add(new CompoundAttribute("style", divStyle));

        Branch branch = p.addIFElement("[if !supportFootnotes]", (short) 15);
        Element parElem = branch.addElement("BR");
        parElem.addAttribute("clear", "all");
        parElem = branch.addElement("hr");
        parElem.addAttribute("align", "left");
        parElem.addAttribute("size", "1");
        parElem.addAttribute("width", "33%");

        footnoteIndex = 0;
        while (footnoteIndex < footnoteCount) {
            writingNote = true;
            // The index is incremented before writeSection, so sections receive note numbers
            // starting at 1.
            ComposeElement segment = (ComposeElement) footnoteElements.get(footnoteIndex++);
            writeSection(p, segment, footnoteIndex);
        }

    }

    private String repeat(int n, String ch) {
        // A count of zero or less returns an empty string.
        String ret = "";
        for (int i = 0; i < n; i++)
            ret += ch;
        return ret;
    }

    // Opens the field region that starts at the given offset.
    private Element openField(Element elem, Element2 segment, long offset) {
        // Bookmark ends are written before starts, so a range that closes at this offset ends
        // before a new one opens.
        if (trackChanges) {
            writeBookmarkEnds(elem, offset);
            writeBookmarkStarts(elem, offset);
        }
        // Drops the lowest pending offset, not necessarily this one, then flushes the paragraph.
        // This is never done while notes are written, because noteType is then non-zero.
        if (fieldHidden && noteType == 0 &&
                BookmarkSupport.hasOffsetInRange(offset, offset, sortedOffsets)) {
            sortedOffsets.remove(sortedOffsets.first());
            flushParagraph(elem, segment, offset);
        }
        // hyperlink and index fields get their field marks here
        if (BookmarkSupport.isHyperlinkField(currentField.index) || BookmarkSupport.isIndexField(currentField.index)) {
            // Inside append mode, field 66 only records that an inner field is open and writes no
            // begin mark.
            if (appendMode && currentField.index == 66) {
                innerFieldOpen = true;
            } else {
                if(currentField.index == 86)
                    appendMode = true;
                else if (appendMode && currentField.index == 71 && depth == 3)
                    doorsItem.nestedField = true;

                // Outside a table the begin mark is wrapped in a conditional comment, and that
                // comment is returned, so the caller keeps adding content inside it.
                if (isOutsideTable()) {
                    elem = elem.addIFComment("[if supportFields]");
                }
                writeFieldBegin(addStyledElement(elem, segment.getAttributes(), false, false));
            }
        }
        return elem;
    }

    private PageContainerView findParagraphView(LayoutView pview) {
        // Follows only the first-child chain. It returns null when no view of type 3 is found.
        while (pview != null) {
            if (pview.getType() == 3)
                break;
            pview = pview.getChildView();
        }
        return (PageContainerView)pview;
    }

    private void writeFieldSeparator(Element elem, Element2 segment, long offset) throws Exception {
        // A separator with no open field writes nothing.
        if (depth > 0) {
            currentField = fieldStack.elementAt(depth - 1);

            if (BookmarkSupport.writesCodeText(currentField.index)) {
                String text = normalizeFieldCode(currentField.text);
                if (text.length() > 0) {
                    // The code text is given an offset that ends at the separator, as though it
                    // came just before the separator.
                    writeSegment(elem, segment,
                            offset - text.length(), text);
                }
            }
        }
    }

    private boolean containsTab(String text) {
        boolean rt = false;
        char c;
        int len = text.length();
        for (int i = 0; i < len; i++) {
            c = text.charAt(i);
            if (c == '\t') return true;
        }
        return rt;
    }

    // Closes the innermost open field region at the given offset.
    private Element closeField(Element elem, Element parElem, Element2 segment, long offset) {
        if (depth > 0) {
            if (trackChanges) {
                writeBookmarkEnds(elem, offset);
                writeBookmarkStarts(elem, offset);
            }
            if (fieldHidden && noteType == 0 &&
                    BookmarkSupport.hasOffsetInRange(offset, offset, sortedOffsets)) {
                sortedOffsets.remove(sortedOffsets.first());
                flushParagraph(elem, segment, offset);
            }
            currentField = fieldStack.elementAt(depth - 1);
            if((BookmarkSupport.isHyperlinkField(currentField.index) ||
                    BookmarkSupport.isIndexField(currentField.index) ||
                    currentField.index == 124 || currentField.index == 126)){
                // Mirrors openField: field 66 in append mode writes no end mark, and later content
                // goes to the parent element.
                if (appendMode && currentField.index == 66) {
                    innerFieldOpen = false;
                    elem = parElem;
                } else {
                    if (currentField.index == 86)
                        appendMode = false;
                    else if (appendMode && currentField.index == 71)
                        doorsItem.nestedField = false;
                    else if (currentField.index == 131)
                        writeTextField(elem, segment, offset);
                    else if (currentField.index == 132)
                        writeCheckBoxField(elem, segment, offset);
                    else if (currentField.index == 133)
                        writeDropDownField(elem, segment, offset);
                    else if (currentField.index == 134)
                        writeAddinData(elem, segment, offset);
                    Element target = elem;
                    // Unlike openField, the conditional comment only wraps the end mark and is not
                    // returned.
                    if (isOutsideTable()) {
                        target = elem.addIFComment("[if supportFields]");
                    }
                    writeFieldEnd(addStyledElement(target, segment.getAttributes(), false, false));
                }
            }
            // The stack slot is popped only when depth is above zero, so an end mark with no open
            // field is ignored.
            fieldStack.removeElementAt(--depth);
            currentField = null;
        }
        return elem;

    }
}
