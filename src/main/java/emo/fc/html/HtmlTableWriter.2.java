package emo.fc.html;

import com.android.java.awt.Color;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.solid.PinYinInfo;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.f.writer.FieldChars;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.AttributeUtil;
import emo.wp.model.WPStyleManager;

public class HtmlTableWriter {

    protected SharedAttrLib dataSource;
    private DoorsSheet rowLayout;

    private int sectionType;

    private Element rootElement;

    private int headingCount;

    private Vector<String> classNames;

    private Vector<Long> bookmarkStarts;

    private Vector<Long> bookmarkEnds;

    private Vector<String> bookmarks = new Vector<>();
    private HashMap<Integer, String> bookmarksMap;

    private IntObjectMap charBuffer = new IntObjectMap(24);
    private ArrayList<Long> textNodes;

    private Vector<ElementRecord> fieldStack;

    private boolean tabFlag;

    private boolean specialGroupFlag;

    private Vector<String> commentIDs;

    private Vector<Long> pendingStarts;

    private ElementRecord currentField;

    private boolean hasPendingStart;

    private ExportContext state;

    private VmlShapeWriter fieldModel;

    private Vector<Long> pendingEnds;

    private Vector<String> bookmarkNames2;

    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;

    private boolean useSpanBookmarks;

    private boolean hasSavedState;

    private boolean abort;

    private int currentColSpan;
    private int skipRows;

    private int footnoteIndex;
    private int endnoteIndex;
    private int currentIndex = -1;
    private int cursorEnd = -1;
    private int footnoteCounter;

    private boolean flagA;

    private Element bodyElement;
    private WPStyleManager styleManager;
    private WPDocument document;
    private DoorsSheet auxSheet;
    private ExportContext2 context;

    private long rangeStart;

    private long currentStart;
    private long rangeEnd;
    private long endOffset = -1L;
    private ParagraphElement currentParagraph;

    private boolean fullRowFlag;
    private long markedOffset = -1L;


    /**
     * Writes an eq field in two forms: the field code inside "[if supportFields]" comments and
     * plain text inside "[if !supportFields]". Direction 0 encloses the text in a circle,
     * direction 1 stacks it in two lines; other values emit only the begin and end markers. Any
     * exception, including an empty fieldText at charAt(0), is logged and leaves whatever was
     * already added.
     */
    private void writeEqFieldChars(Element parent, AttributeSet2 baseAttrs, String fieldText, int direction) {
        try {
            String upperPart = fieldText;
            String lowerPart;
            StringBuffer prefixBuf;
            Element ifBlock = parent.addIFComment("[if supportFields]");
            Element field = createStyledElement(ifBlock, baseAttrs, false);
            addFieldBegin(field);
            String latinFont = null;
            if (direction == 0) {
                prefixBuf = new StringBuffer();
                String circledChar = styleManager.getCircle(baseAttrs);
                field.addText("eq \\o\\ac(", false);
                Element fontElem = field.addElement("SPAN");
                DefaultIValue fontStyle = new DefaultIValue();
                fontStyle.addAttribute("font-family", styleManager.getAsiaNameForFC(baseAttrs, state.paraAttrs));
                // Style 2 enlarges the circled character by the circle size, e.g. 12pt at 1.5
                // gives 18pt, and lowers it by 2pt.
                if (styleManager.getCircledCharStyle(baseAttrs) == 2) {
                    fontStyle.addAttribute("mso-text-raise", Float.toString((float) -2) + "pt");
                    fontStyle.addAttribute("font-size", Float.toString(styleManager.getFontSize(baseAttrs, state.paraAttrs) * styleManager.getCircleSize(baseAttrs)) + "pt");
                }
                fontStyle.setQuoteStrategy(2);
                fontElem.add(new CompoundAttribute("style", fontStyle));
                fontElem.addText(circledChar, false);
                // Style 1 instead shrinks the enclosed text by the circle size, e.g. 12pt at 1.5
                // gives 8pt; reassigning field makes the following text land inside this span.
                if (styleManager.getCircledCharStyle(baseAttrs) == 1) {
                    field = field.addElement("SPAN");
                    DefaultIValue shrinkStyle = new DefaultIValue();
                    shrinkStyle.addAttribute("font-size", Float.toString(styleManager.getFontSize(baseAttrs, state.paraAttrs) / styleManager.getCircleSize(baseAttrs)) + "pt");
                    shrinkStyle.setQuoteStrategy(2);
                    field.add(new CompoundAttribute("style", shrinkStyle));
                }
                field.addText(prefixBuf.append(",").append(fieldText).append(")").toString(), false);
                boolean isEastAsian;
                if (AttributeUtil.hasAttribute(baseAttrs, -58, document)) {
                    isEastAsian = styleManager.isFarEastScript(baseAttrs);
                } else {
                    isEastAsian = FontUtil.isFarEastDefault();
                }
                Element altBlock = createStyledElement(parent, baseAttrs, FontUtil.isFarEastChar(fieldText.charAt(0), isEastAsian)).addIFElement("[if !supportFields]", (short) 15);
                if (styleManager.getCircledCharStyle(baseAttrs) == 1) {
                    altBlock = altBlock.addElement("SPAN");
                    DefaultIValue shrinkStyle = new DefaultIValue();
                    shrinkStyle.addAttribute("font-size", Float.toString(styleManager.getFontSize(baseAttrs, state.paraAttrs) / styleManager.getCircleSize(baseAttrs)) + "pt");
                    shrinkStyle.setQuoteStrategy(2);
                    altBlock.add(new CompoundAttribute("style", shrinkStyle));
                }
                altBlock.addText(fieldText, false);
            } else if (direction == 1) {
                int split = (int) styleManager.getUnitedCharAboveLength(baseAttrs);
                // Text is split only when the split point falls strictly inside it; otherwise the
                // whole text goes above and an ideographic space fills the lower line.
                if (split < fieldText.length() && split > 0) {
                    upperPart = fieldText.substring(0, split);
                    lowerPart = fieldText.substring(split);
                } else {
                    lowerPart = "\u3000";
                }
                float size = styleManager.getUnitedCharFontSize(baseAttrs);
                int sizeInt = (int) size;
                // The lower shift is size / 3 rounded up: size 10 gives \do 4, size 12 gives \do
                // 4, size 13 gives \do 5.
                prefixBuf = new StringBuffer().append("eq \\o(\\s\\up ").append(sizeInt).append("(").append(upperPart).append("),\\s\\do ").append(sizeInt % 3 == 0 ? sizeInt / 3 : (sizeInt / 3) + 1).append("(").append(lowerPart).append(")").append(")");
                Element fontElem = field.addElement("SPAN");
                DefaultIValue fontStyle = new DefaultIValue();
                fontStyle.addAttribute("font-size", Float.toString(size) + "pt");
                String fontName = styleManager.getUnitedAsiaFontName(baseAttrs);
                if (!FontUtil.isAsiaChar(upperPart.charAt(0))) {
                    fontName = styleManager.getUnitedLatinFontName(baseAttrs);
                }
                fontStyle.addAttribute("font-family", fontName);
                // Kept for the fallback span after the field end; it stays null unless direction
                // is 1.
                latinFont = fontName;
                state.addUsedFont(fontName);
                // The zoom is truncated to a whole percent, e.g. 0.8 gives 80 and
                // mso-font-width:80%; at exactly 100 no width is written.
                int zoom = (int) (styleManager.getUnitedCharZoom(baseAttrs) * 100.0f);
                if (zoom != 100) {
                    fontStyle.addAttribute("mso-font-width", Integer.toString(zoom) + "%");
                }
                fontStyle.setQuoteStrategy(2);
                fontElem.add(new CompoundAttribute("style", fontStyle));
                fontElem.addText(prefixBuf.toString(), false);
            }
            // The field end goes in its own conditional comment after the fallback, so begin,
            // fallback and end keep document order.
            Element ifBlock2 = parent.addIFComment("[if supportFields]");
            addFieldEnd(createStyledElement(ifBlock2, baseAttrs, false));
            if (direction == 1) {
                Element altBlock2 = parent.addIFElement("[if !supportFields]", (short) 15);
                boolean isEastAsian2;
                if (AttributeUtil.hasAttribute(baseAttrs, -58, document)) {
                    isEastAsian2 = styleManager.isFarEastScript(baseAttrs);
                } else {
                    isEastAsian2 = FontUtil.isFarEastDefault();
                }
                Element elem = createStyledElement(altBlock2, baseAttrs, FontUtil.isFarEastChar(fieldText.charAt(0), isEastAsian2)).addElement("SPAN");
                DefaultIValue fontStyle2 = new DefaultIValue();
                fontStyle2.addAttribute("font-size", Float.toString(styleManager.getUnitedCharFontSize(baseAttrs)) + "pt");
                fontStyle2.addAttribute("font-family", latinFont);
                fontStyle2.setQuoteStrategy(2);
                elem.add(new CompoundAttribute("style", fontStyle2));
                elem.addText(fieldText, false);
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writePendingRefField(Element parent) {
        try {
            if (this.currentColSpan > 0) {
                // currentColSpan acts as a 1-based depth into fieldStack, so the top record sits
                // at currentColSpan - 1; at zero nothing is pending.
                ElementRecord record = this.fieldStack.elementAt(this.currentColSpan - 1);
                if (record.index == 71 || record.index == 73) {
                    String text = record.text.trim();
                    String refName;
                    if (text.toUpperCase().startsWith("PAGEREF")) {
                        refName = text.substring(7);
                    } else if (text.toUpperCase().startsWith("REF")) {
                        refName = text.substring(3);
                    } else {
                        record.text = "";
                        return;
                    }
                    int idx = refName.indexOf("\\");
                    // The name is written only when a switch backslash follows it; a REF or
                    // PAGEREF with no switch, or with a backslash right at the start, produces no
                    // data block.
                    if (idx > 0) {
                        refName = refName.substring(0, idx).trim();
                        if (refName.startsWith("\"")) {
                            refName = refName.substring(1);
                        }
                        if (refName.endsWith("\"")) {
                            refName = refName.substring(0, refName.length() - 1);
                        }
                        if (refName.length() > 0) {
                            Element ifBlock = parent.addIFComment("[if gte mso 9]");
                            Element xml = ifBlock.addElement("xml");
                            Element data = xml.addElement(new QName("data", this.context.namespace));
                            // Hex dump: fixed header, name length, then the name as UTF-16LE
                            StringBuffer buf = new StringBuffer();
                            int prefixLen = FieldChars.REF_HEADER.length;
                            for (int i = 0; i < prefixLen; i++) {
                                buf.append(padTwoDigits(Integer.toHexString(FieldChars.REF_HEADER[i])));
                            }
                            int nameLen = refName.length();
                            // The count includes the terminating character, which is why it is
                            // nameLen + 1.
                            buf.append(padTwoDigits(Integer.toHexString(nameLen + 1)));
                            buf.append("000000");
                            for (int i = 0; i < nameLen; i++) {
                                buf.append(padTwoDigits(Integer.toHexString(refName.charAt(i))));
                                buf.append("00");
                            }
                            buf.append("0000");
                            data.addText(buf.toString().toUpperCase(), false);
                        }
                    }
                }
                // The record text is cleared on every normal path, so the same pending field is
                // never written twice.
                record.text = "";
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeComposeBlock(Element parent, ComposeElement composeEle) {
        Element block;
        // After an aborted pass, the previous DIV is reused once so the resumed paragraphs stay in
        // the same block.
        if (this.flagA && this.bodyElement != null) {
            block = this.bodyElement;
            this.flagA = false;
        } else {
            block = parent.addElement("DIV");
            this.bodyElement = block;
        }
        int startRow = composeEle.getStartParaRow(this.document);
        int endRow = composeEle.getEndParaRow(this.document);
        for (int row = startRow; row < endRow; row++) {
            Object[] paraObjs = this.auxSheet.getSingleRowObjectForFC(row);
            if (paraObjs[0] != null) {
                this.currentParagraph = (ParagraphElement) paraObjs[0];
                long paraStart = this.currentParagraph.getStartOffset(this.document);
                long paraEnd;
                // A paragraph ends where the next row's paragraph starts; when that row holds
                // none, this row is skipped. The last row ends at the element's end offset.
                if (row < endRow - 1) {
                    Object[] nextObjs = this.auxSheet.getSingleRowObjectForFC(row + 1);
                    if (nextObjs[0] == null) {
                        continue;
                    }
                    paraEnd = ((ParagraphElement) nextObjs[0]).getStartOffset(this.document);
                } else {
                    paraEnd = composeEle.getEndOffset(this.document);
                }
                // Half-open overlap test: a paragraph that only touches the range at an edge is
                // not written.
                if (this.rangeStart < paraEnd && this.rangeEnd > paraStart) {
                    int cols = this.auxSheet.getColumnCount(row);
                    writeByKind(block, paraObjs, cols);
                    if (this.abort) {
                        return;
                    }
                }
            }
        }
    }

    private Element createBasedStyleElement(Element parent, AttributeSet2 currentAttrs, long offset) {
        // A negative based-style id falls back to style 0.
        int parentId = this.styleManager.getBasedStyle(this.state.paraAttrs);
        if (parentId < 0) {
            parentId = 0;
        }
        // The based style's attribute set is built once per id and cached in charBuffer for later
        // calls.
        this.state.basedStyleAttrs = (AttributeSet2) this.charBuffer.get(parentId);
        AttributeSet2 parentAttrs = this.state.basedStyleAttrs;
        short[] parentAttrsArr;
        if (parentAttrs == null) {
            parentAttrsArr = this.styleManager.getStyle(parentId);
            this.state.basedStyleAttrs = new ESimpleAttributeSet(parentAttrsArr);
            this.charBuffer.put(parentId, this.state.basedStyleAttrs);
        } else {
            parentAttrsArr = parentAttrs.getAttributes(this.document);
        }
        int styleId = this.styleManager.getStyleID(parentAttrsArr);
        Element result = addHeadingElement(parent, styleId);
        // The class attribute is left off in full-row mode and for style ids 1 to 6, 94, 96 and
        // 101.
        if (!this.fullRowFlag && styleId != 1 && styleId != 2 && styleId != 3 && styleId != 4 && styleId != 5 && styleId != 6 && styleId != 94 && styleId != 96 && styleId != 101) {
            result.addAttribute("class", (String) this.state.styleClassNames.get(parentId));
        }
        DefaultIValue styleVal = new DefaultIValue();
        this.state.addCharStyle(currentAttrs, styleVal, result, offset);
        // A style attribute is added only when at least one property was produced.
        if (styleVal.size() > 0) {
            styleVal.setQuoteStrategy(2);
            result.add(new CompoundAttribute("style", styleVal));
        }
        return result;
    }

    private void writeBookmarksStarting(Element parent, long pos) {
        try {
            int i = 0;
            while (i < this.bookmarkStarts2.size()) {
                long bmStart = this.bookmarkStarts2.elementAt(i);
                long bmEnd = this.bookmarkEnds2.elementAt(i);
                if (bmStart == pos) {
                    if (this.state.spanBookmarks || this.useSpanBookmarks) {
                        Element span = parent.addElement("SPAN");
                        DefaultIValue spanStyle = new DefaultIValue();
                        spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                        span.add(new CompoundAttribute("style", spanStyle));
                    } else {
                        Element anchor = parent.addElement("a");
                        anchor.addAttribute("name", this.bookmarkNames2.elementAt(i));
                    }
                    // A collapsed bookmark is removed once its marker is out; the i-- cancels the
                    // i++ below so the shifted entry is not skipped.
                    if (bmStart == bmEnd) {
                        this.bookmarkNames2.removeElementAt(i);
                        this.bookmarkStarts2.removeElementAt(i);
                        this.bookmarkEnds2.removeElementAt(i);
                        i--;
                    }
                }
                i++;
            }
            // Once no bookmarks remain pending, the saved-state flag is cleared.
            if (this.bookmarkEnds2.size() == 0) {
                this.hasSavedState = false;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeRubyText(Element parent, AttributeSet2 baseAttrs, String text) {
        Color PinYinColor;
        try {
            PinYinInfo pinyin = this.styleManager.getPinYin(baseAttrs);
            String phonetic = pinyin.getText();
            int align = pinyin.getAlignment();
            Color pinyinColor = pinyin.getColor(this.dataSource);
            // Without its own colour, the ruby text takes the font colour, resolved with the
            // paragraph attributes when they are set.
            if (pinyinColor == null) {
                AttributeSet2 paraAttrs = this.state.paraAttrs;
                pinyinColor = paraAttrs != null ? this.styleManager.getFontColor(baseAttrs, paraAttrs) : this.styleManager.getFontColor(baseAttrs);
            }
            PinYinColor = pinyinColor;
            String pinyinFont = pinyin.getFontName(this.dataSource);
            float pinyinSize = pinyin.getFontSize(this.dataSource);
            String alignStr = "center";
            // Alignment 1 maps to left, 2 to right, and any other value to center.
            if (align == 1) {
                alignStr = "left";
            } else if (align == 2) {
                alignStr = "right";
            }
            Element result = createStyledElement(parent, baseAttrs, true);
            if (this.state.bidi) {
                result.addAttribute("dir", "ltr");
            }
            Element ruby = result.addElement("RUBY");
            DefaultIValue rubyStyle = new DefaultIValue();
            rubyStyle.addAttribute("ruby-align", alignStr);
            ruby.add(new CompoundAttribute("style", rubyStyle));
            ruby.addText(text, false);
            // The rp parentheses show only where ruby is not rendered, giving "base(phonetic)".
            Element rp = ruby.addElement("rp");
            rp.addText("(", false);
            Element rt = ruby.addElement("rt");
            DefaultIValue rtStyle = new DefaultIValue();
            rtStyle.setQuoteStrategy(2);
            rtStyle.addAttribute("font-size", String.valueOf(pinyinSize) + "pt");
            rtStyle.addAttribute("font-family", pinyinFont);
            rtStyle.addAttribute("color", HtmlUtils.toHexColor(PinYinColor, "windowtext"));
            rt.add(new CompoundAttribute("style", rtStyle));
            rt.addText(phonetic, false);
            rp = ruby.addElement("rp");
            rp.addText(")", false);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeBookmarksEnding(Element parent, long pos) {
        try {
            int i = 0;
            while (i < this.bookmarkEnds2.size()) {
                long bmStart = this.bookmarkStarts2.elementAt(i);
                long bmEnd = this.bookmarkEnds2.elementAt(i);
                // Every bookmark ending here is removed after its marker. Only a collapsed one
                // follows the span-or-anchor choice; a ranged one always closes with an
                // mso-bookmark span.
                if (bmEnd == pos) {
                    if (bmStart == bmEnd) {
                        if (this.state.spanBookmarks || this.useSpanBookmarks) {
                            Element span = parent.addElement("SPAN");
                            DefaultIValue spanStyle = new DefaultIValue();
                            spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                            CompoundAttribute attr = new CompoundAttribute("style", spanStyle);
                            span.add(attr);
                        } else {
                            Element anchor = parent.addElement("a");
                            anchor.addAttribute("name", this.bookmarkNames2.elementAt(i));
                        }
                    } else {
                        Element span = parent.addElement("SPAN");
                        DefaultIValue spanStyle = new DefaultIValue();
                        spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                        CompoundAttribute attr = new CompoundAttribute("style", spanStyle);
                        span.add(attr);
                    }
                    this.bookmarkNames2.removeElementAt(i);
                    this.bookmarkStarts2.removeElementAt(i);
                    this.bookmarkEnds2.removeElementAt(i);
                    i--;
                }
                i++;
            }
            if (this.bookmarkEnds2.size() == 0) {
                this.hasSavedState = false;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    private void writeSectionPage(Element2 sections, int seq) {
        // The @page rule and the div.SectionN rule share the name SectionN through the page
        // property, which ties the div to its page setup.
        Element pageElem = this.rootElement.addSpeicalElement("@page Section" + seq, (short) 20);
        DefaultIValue pageStyle = new DefaultIValue(true);
        this.state.addPageStyle(sections.getAttributes(), pageStyle);
        if (pageStyle.size() > 0) {
            pageStyle.setQuoteStrategy(2);
            pageElem.add(new CompoundAttribute("style", pageStyle));
        }
        Element divElem = this.rootElement.addSpeicalElement("div.Section" + seq, (short) 20);
        divElem.addAttribute("page", "Section" + seq);
        DefaultIValue divStyle = new DefaultIValue(true);
        int colWidth = BookmarkSupport.getColumnWidth(sections, this.document);
        this.state.addSectionStyle(sections.getAttributes(), divStyle, colWidth, false);
        if (divStyle.size() > 0) {
            divStyle.setQuoteStrategy(2);
            divElem.add(new CompoundAttribute("style", divStyle));
        }
    }

    /**
     * Returns the innermost element to write into: every bookmark that is non-empty and covers the
     * whole range adds one nested mso-bookmark span. On an exception, the element reached so far
     * is returned.
     */
    private Element writeBookmarksInRange(Element parent, long rangeStartPos, long rangeEndPos) {
        Element content = parent;
        try {
            // Endings go first, so a bookmark that closes here is written before any that open
            // here. A collapsed bookmark at this position is written and removed by the ending
            // pass, so the starting pass cannot repeat it.
            writeBookmarksEnding(content, rangeStartPos);
            writeBookmarksStarting(content, rangeStartPos);
            int i = 0;
            while (i < this.bookmarkEnds2.size()) {
                long bmStart = this.bookmarkStarts2.elementAt(i);
                long bmEnd = this.bookmarkEnds2.elementAt(i);
                if (bmEnd <= bmStart || bmStart > rangeStartPos || bmEnd < rangeEndPos) {
                    i++;
                } else {
                    // Each bookmark spanning the whole range wraps the content in its own span
                    Element span = content.addElement("SPAN");
                    DefaultIValue spanStyle = new DefaultIValue();
                    spanStyle.addAttribute("mso-bookmark", this.bookmarkNames2.elementAt(i));
                    span.add(new CompoundAttribute("style", spanStyle));
                    content = span;
                    // A bookmark ending at endOffset is moved to bookmarks and dropped from the
                    // pending lists; others stay, so later ranges they cover are wrapped again.
                    if (bmEnd == this.endOffset) {
                        this.bookmarks.add(this.bookmarkNames2.elementAt(i));
                        // Nothing is removed without its matching start and end, keeping the three
                        // parallel vectors aligned. The index is not advanced because the next
                        // entry has shifted into this slot.
                        this.bookmarkNames2.removeElementAt(i);
                        this.bookmarkStarts2.removeElementAt(i);
                        this.bookmarkEnds2.removeElementAt(i);
                    } else {
                        i++;
                    }
                }
            }
            if (this.bookmarkEnds2.size() == 0) {
                this.hasSavedState = false;
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
        return content;
    }

    private void writeSectionBreak(Element parent, ComposeElement section) {
        AttributeSet2 attrs = section.getAttributes();
        int breakType = this.styleManager.getSectionType(attrs);
        Element brElem = parent.addElement("BR");
        brElem.addAttribute("clear", "all");
        DefaultIValue styleVal = new DefaultIValue();
        CompoundAttribute styleAttr = new CompoundAttribute("style", styleVal);
        // Types 0 to 3 set a page break and type 4 a column break; any other type only marks the
        // section break.
        if (breakType == 0) {
            styleVal.addAttribute("page-break-before", "always");
        } else if (breakType == 2) {
            styleVal.addAttribute("page-break-before", "left");
        } else if (breakType == 3) {
            styleVal.addAttribute("page-break-before", "right");
        } else if (breakType == 1) {
            styleVal.addAttribute("page-break-before", "auto");
        } else if (breakType == 4) {
            styleVal.addAttribute("mso-column-break-before", "always");
        }
        styleVal.addAttribute("mso-break-type", "section-break");
        brElem.add(styleAttr);
    }

    private void writeBodyElements(Element parent) throws Exception {
        try {
            int sectionType = this.sectionType;
            if (sectionType == 0) {
                int written = 0;
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(101);
                int rowLen = rowObjects.length;
                // Resumes from the stored footnoteIndex, so a call after an abort restarts at the
                // section that was cut off. The scan stops at the first null slot.
                for (int idx = this.footnoteIndex; idx < rowLen && rowObjects[idx] != null; idx++) {
                    this.footnoteIndex = idx;
                    ComposeElement ceE = (ComposeElement) rowObjects[idx];
                    long sectionStart = ceE.getStartOffset(this.document);
                    long sectionEnd = ceE.getEndOffset(this.document);
                    if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                        // Section breaks go only between written sections, never before the first.
                        if (written > 0) {
                            writeSectionBreak(parent, ceE);
                        }
                        writeSection(parent, ceE, sectionEnd);
                        written++;
                        // On abort the current DIV is marked for reuse, so the next call continues
                        // writing into it.
                        if (this.abort) {
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                    // The cursor state is reset for each section, so nothing carries over from one
                    // section to the next.
                    this.currentIndex = -1;
                    this.cursorEnd = -1;
                }
                return;
            }
            // Types 1, 2 and 5 write only the first element that overlaps the range, then return.
            if (sectionType == 1) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(102);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                }
                return;
            }
            if (sectionType == 2) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(103);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                }
                return;
            }
            // Types 3 and 4 write every overlapping element, with no section breaks between them,
            // and do not stop early.
            if (sectionType == 3) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(104);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                        }
                    }
                }
            } else if (sectionType == 4) {
                Object[] rowObjects = this.rowLayout.getSingleRowObjectForFC(105);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeSection(parent, ceE, sectionEnd);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                        }
                    }
                }
            } else if (sectionType == 5) {
                Object[] rowObjects = this.auxSheet.getSingleRowObjectForFC(23);
                int rowLen = rowObjects.length;
                for (int iE = 0; iE < rowLen; iE++) {
                    if (rowObjects[iE] != null && rowObjects[iE] instanceof ComposeElement) {
                        this.currentIndex = -1;
                        this.cursorEnd = -1;
                        ComposeElement ceE = (ComposeElement) rowObjects[iE];
                        long sectionStart = ceE.getStartOffset(this.document);
                        long sectionEnd = ceE.getEndOffset(this.document);
                        if (this.rangeStart < sectionEnd && this.rangeEnd > sectionStart) {
                            writeComposeBlock(parent, ceE);
                            if (this.bodyElement != null) {
                                this.flagA = true;
                            }
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }
}
