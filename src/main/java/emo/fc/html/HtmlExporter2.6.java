package emo.fc.html;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import com.android.java.awt.Color;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.image.BorderTypes;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Calendar;
import java.util.TreeSet;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter2 {

    private DoorsSheet sheet;

    protected int[][] cellSpans;
    private TreeSet<Long> dates;
    private Calendar calendar;
    private WPDocument doc;
    private DoorsItem layout;
    private Vector<Long> bookmarkStarts2;
    private Vector<Long> bookmarkEnds2;
    private Element root;

    private Vector<String> fieldNames2;

    private IntList attrCacheE;
    private IntList attrCacheG;
    private boolean escapeText; // 是否已经输出了<DEL> 标签
    private boolean autoNumbering; // 是否已经输出了<INS> 标签
    private boolean fieldsDirty;
    private Vector<String> dateStrings;
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds3;
    private int lastOffset;
    private Vector<Long> bookmarkEnds4;
    private Vector<Long> markOffsets;
    private boolean pageStarted;
    private boolean fieldHidden;
    private boolean listStarted;
    private Vector<Long> fieldStarts;
    private Vector<Long> fieldEnds;
    private Vector<ShapeObject> annotations;
    private int columnLimit;
    private CharBuffer textBuffer = new CharBuffer();

    private Element bodyElement2;

    private WPStyleManager styleHelper;

    private boolean closed;

    protected boolean headerMode;

    private void writeCellBorders(DefaultIValue style, DCellAttr current, DCellAttr first,
        int spanCol, int spanRow, int cols, int rows, DoorsSheet table, boolean horizontal, int colIdx, int rowIdx) {
        if (first == null) { // 如果没有被合成,将 first 设置为默认属性.
            first = BookmarkSupport.getDefaultCellAttr(table);
        }
        int hBorderType = -2;
        Color hBorderColor = null;
        float hBorderWidth = 0;
        // 得到水平边框属性，如果水平边框定义了，则使用该值
        Integer i = (Integer) table.getCellObjectForFC(203, 18);
        if (i != null && i != -2) { // 有水平边框属性，采用水平边框属性
            hBorderType = i;
            i = (Integer) table.getCellObjectForFC(203, 19);
            if (i != null) {
                hBorderColor = TableUtils.toColor(i);
            }
            Float f = (Float) table.getCellObjectForFC(203, 20);
            if (f != null) {
                hBorderWidth = f;
            }

        }
        int vBorderType = -2;
        Color vBorderColor = null;
        float vBorderWidth = 0;
        i = (Integer) table.getCellObjectForFC(203, 21);
        if (i != null && i != -2) {
            vBorderType = i;
            i = (Integer) table.getCellObjectForFC(203, 22);
            if (i != null) {
                vBorderColor = TableUtils.toColor(i);
            }
            Float f = (Float) table.getCellObjectForFC(203, 23);
            if (f != null) {
                vBorderWidth = f;
            }
        }
        // 1、上边框属性
        if (current.hasTopB && current.tbType != -1) {
            this.layout.writeBorder(current.tbColor, toBorderStyle(current.tbType), current.tbWidth, style, "border-top", "mso-border-top-alt");
        } else if (first == null) {
            style.addAttribute("border-top", "none");
        } else if (spanRow == 0 && !horizontal) { // 起始行边框
            if (first.hasTopB) {
                this.layout.writeBorder(first.tbColor, toBorderStyle(first.tbType), first.tbWidth, style, "border-top", "mso-border-top-alt");
            }
        } else {
            this.layout.writeBorder(hBorderColor, toBorderStyle(hBorderType), hBorderWidth, style, "border-top", "mso-border-top-alt");
        }
        // 2、左边框属性
        if (current.hasLeftB && current.lbType != -1) {
            this.layout.writeBorder(current.lbColor, toBorderStyle(current.lbType), current.lbWidth, style, "border-left", "mso-border-left-alt");
        } else if (first == null) {
            style.addAttribute("border-left", "none");
        } else if (spanCol == 0 && !horizontal) { // 起始列边框
            if (first.hasLeftB) {
                this.layout.writeBorder(first.lbColor, toBorderStyle(first.lbType), first.lbWidth, style, "border-left", "mso-border-left-alt");
            }
        } else {
            this.layout.writeBorder(vBorderColor, toBorderStyle(vBorderType), vBorderWidth, style, "border-left", "mso-border-left-alt");
        }
        // 3、底边框属性
        if (current.hasBottomB && current.bbType != -1) {
            this.layout.writeBorder(current.bbColor, toBorderStyle(current.bbType), current.bbWidth, style, "border-bottom", "mso-border-bottom-alt");
        } else if (first == null) {
            style.addAttribute("border-bottom", "none");
        } else if (rowIdx == rows && !horizontal) { // 结束行边框
            if (first.hasBottomB) {
                this.layout.writeBorder(first.bbColor, toBorderStyle(first.bbType), first.bbWidth, style, "border-bottom", "mso-border-bottom-alt");
            }
        } else {
            this.layout.writeBorder(hBorderColor, toBorderStyle(hBorderType), hBorderWidth, style, "border-bottom",
                "mso-border-bottom-alt");
        }
        // 4、右边框属性
        if (current.hasRightB && current.rbType != -1) {
            this.layout.writeBorder(current.rbColor, toBorderStyle(current.rbType), current.rbWidth, style, "border-right", "mso-border-right-alt");
        } else if (first == null) {
            style.addAttribute("border-right", "none");
        } else if (colIdx == cols && !horizontal) { // 结束列边框
            if (first.hasRightB) {
                this.layout.writeBorder(first.rbColor, toBorderStyle(first.rbType), first.rbWidth, style, "border-right", "mso-border-right-alt");
            }
        } else {
            this.layout.writeBorder(vBorderColor, toBorderStyle(vBorderType), vBorderWidth, style, "border-right",
                "mso-border-right-alt");
        }
        // 5、左上边框
        if (current.hasLTopB && current.ltbType > -1) {
            this.layout.writeBorder(current.ltbColor, toBorderStyle(current.ltbType), current.ltbWidth, style, "mso-diagonal-down",
                "mso-diagonal-down");
        } else if (first != null && first.hasLTopB && first.ltbType > -1) {
            this.layout.writeBorder(first.ltbColor, toBorderStyle(first.ltbType), first.ltbWidth, style, "mso-diagonal-down",
                "mso-diagonal-down");
        }
        // 6、右上边框
        if (current.hasRTopB && current.rtbType > -1) {
            this.layout.writeBorder(current.rtbColor, toBorderStyle(current.rtbType), current.rtbWidth, style, "mso-diagonal-up",
                "mso-diagonal-up");
        } else if (first != null && first.hasRTopB && first.rtbType > -1) {
            this.layout.writeBorder(first.rtbColor, toBorderStyle(first.rtbType), first.rtbWidth, style, "mso-diagonal-up",
                "mso-diagonal-up");
        }
    }

    private void writeRevisionMarks() {
        int[] trackingValues = this.doc.getTracker().getRevisionMarkStyles();
        int trackingState = this.styleHelper.getRevisionViewMode(this.doc);
        if (trackingValues != null && (trackingState == 0 || trackingState == 2)) {
            int count = trackingValues.length;
            if (autoNumbering) { // 存在插入修订
                Element insertedElem = this.bodyElement2.addSpeicalElement("span.msoins", (short) 20);
                insertedElem.addAttribute("mso-style-type", "export-only");
                if (count > 0) {
                    switch(trackingValues[0]) {
                        case -1:
                        case 0:
                            insertedElem.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            insertedElem.addAttribute("text-decoration", "none");
                            insertedElem.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            insertedElem.addAttribute("text-decoration", "none");
                            insertedElem.addAttribute("font-style", "italic");
                            break;
                        case 3:
                            insertedElem.addAttribute("text-decoration", "underline");
                            insertedElem.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            insertedElem.addAttribute("text-decoration", "underline");
                            insertedElem.addAttribute("text-underline", "double");
                            break;
                        case 5:
                            insertedElem.addAttribute("text-decoration", "line-through");
                            break;
                        default:
                            insertedElem.addAttribute("text-decoration", "underline");
                            insertedElem.addAttribute("text-underline", "single");
                            break;

                    }
                } else {
                    insertedElem.addAttribute("text-decoration", "underline");
                    insertedElem.addAttribute("text-underline", "single");
                }

                if (count > 1) {
                    String insertedColor = this.colorNameOf(trackingValues[1]);
                    if (insertedColor != null) {
                        insertedElem.addAttribute("color", insertedColor);
                    }
                }
            }

            if (this.escapeText) { // 存在删除修订
                Element deletedElem = this.bodyElement2.addSpeicalElement("span.msodel", (short) 20);
                deletedElem.addAttribute("mso-style-type", "export-only");
                if (count > 2) {
                    switch(trackingValues[2]) {
                        case -1:
                        case 0:
                        case 6:
                        case 7:
                        case 8:
                            deletedElem.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            deletedElem.addAttribute("text-decoration", "none");
                            deletedElem.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            deletedElem.addAttribute("text-decoration", "none");
                            deletedElem.addAttribute("font-style", "italic");
                            break;
                        case 3:
                            deletedElem.addAttribute("text-decoration", "underline");
                            deletedElem.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            deletedElem.addAttribute("text-decoration", "underline");
                            deletedElem.addAttribute("text-underline", "double");
                            break;
                        case 5:
                            deletedElem.addAttribute("text-decoration", "line-through");
                            break;
                        default:
                            deletedElem.addAttribute("text-decoration", "underline");
                            deletedElem.addAttribute("text-underline", "single");
                    }
                } else {
                    deletedElem.addAttribute("text-decoration", "line-through");
                }

                if (count > 3) {
                    String deletedColor = this.colorNameOf(trackingValues[3]);
                    if (deletedColor != null) {
                        deletedElem.addAttribute("color", deletedColor);
                    }
                }
            }

            if (this.fieldsDirty) { // 存在格式修订
                Element changedElem = this.bodyElement2.addSpeicalElement("span.msochangeprop", (short) 20);
                changedElem.addAttribute("mso-style-type", "export-only");
                if (count > 4) {
                    switch(trackingValues[4]) {
                        case -1:
                        case 0:
                            changedElem.addAttribute("text-decoration", "none");
                            break;
                        case 1:
                            changedElem.addAttribute("text-decoration", "none");
                            changedElem.addAttribute("font-weight", "bold");
                            break;
                        case 2:
                            changedElem.addAttribute("text-decoration", "none");
                            changedElem.addAttribute("font-style", "italic");
                            break;
                        case 3:
                        default:
                            changedElem.addAttribute("text-decoration", "underline");
                            changedElem.addAttribute("text-underline", "single");
                            break;
                        case 4:
                            changedElem.addAttribute("text-decoration", "underline");
                            changedElem.addAttribute("text-underline", "double");

                    }
                } else {
                    changedElem.addAttribute("text-decoration", "underline");
                    changedElem.addAttribute("text-underline", "single");
                }

                if (count > 5) {
                    String changedColor = this.colorNameOf(trackingValues[5]);
                    if (changedColor != null) {
                        changedElem.addAttribute("color", changedColor);
                    }
                }
            }
        }
    }

    private Element writeRunProperties(Element current, AttributeSet2 attr, boolean useDefault, boolean forceWrite) {
        Element node = current;
        DefaultIValue style = new DefaultIValue();
        this.layout.writeCharacterStyle(attr, this.layout.baseAttrs, style, false, false, useDefault, forceWrite);
        if (style.size() > 0) {
            style.setQuoteStrategy(2);
            current.add(new CompoundAttribute("style", style));
        }

        if (AttributeUtil.hasAttribute(attr, -297, this.doc)) {
            int scriptType = this.styleHelper.getScriptType(attr);
            switch(scriptType) {
                case 1:
                case 2:
                    node = node.addElement(scriptType == 2 ? "SUB" : "SUP");
                    break;
                default:
            }
        }

        int[] revision = this.styleHelper.getRevision(attr);
        if (revision != null) {
            int revisionCount = this.styleHelper.getRevisionCount(revision);
            node = node.addElement("SPAN");

            for(int i = 0; i < revisionCount; ++i) {
                int type = this.styleHelper.getRevisionType(revision, i);
                String time = BookmarkSupport.formatDate(this.styleHelper.getRevisionTime(revision, i), false, this.calendar);
                String user = this.styleHelper.getRevisionAuthor(revision, i);
                if (type == 2) {
                    node.addAttribute("class", "msoDel");
                    node = node.addElement("DEL");
                    node.addAttribute("cite", "mailto:" + user);
                    node.addAttribute("datetime", time);
                    this.escapeText = true;
                } else if (type == 1) {
                    node.addAttribute("class", "msoIns");
                    node = node.addElement("INS");
                    node.addAttribute("cite", "mailto:" + user);
                    node.addAttribute("datetime", time);
                    this.autoNumbering = true;
                } else if (type == 12) {
                    node.addAttribute("class", "MsoChangeProp");
                    DefaultIValue changeStyle = new DefaultIValue();
                    changeStyle.setQuoteStrategy(2);
                    CompoundAttribute changeAttr = new CompoundAttribute("style", changeStyle);
                    changeStyle.addAttribute("mso-prop-change", user + " " + time);
                    node.add(changeAttr);
                    node = node.addElement("SPAN");
                    node.add(changeAttr);
                    this.fieldsDirty = true;
                }
            }
        }

        return node;
    }

    private void writeSectionHeader(Element2 section, int index) {
        Element pageElement = this.bodyElement2.addSpeicalElement("@page Section" + index, (short) 20);
        DefaultIValue pageStyle = new DefaultIValue(true);
        if (this.cellSpans != null) {
            this.writeHeaderFooterStyles(index, pageStyle);
        }

        this.layout.writePageStyle(section.getAttributes(), pageStyle);
        if (pageStyle.size() > 0) {
            pageStyle.setQuoteStrategy(2);
            pageElement.add(new CompoundAttribute("style", pageStyle));
        }

        Element divElement = this.bodyElement2.addSpeicalElement("div.Section" + index, (short) 20);
        divElement.addAttribute("page", "Section" + index);
        DefaultIValue divStyle = new DefaultIValue(true);
        int metric = BookmarkSupport.getSectionMetric(section, this.doc);
        this.layout.writeSectionStyle(section.getAttributes(), divStyle, metric, false);
        if (divStyle.size() > 0) {
            divStyle.setQuoteStrategy(2);
            divElement.add(new CompoundAttribute("style", divStyle));
        }

    }


    private void writeText(Element parent, String s, int defaultType) {
        int len = s.length();
        for(int i = 0; i < len; ++i) {
            char ch = s.charAt(i);
            if (ch == '\u000f') {         // ^O
                this.flushTextBuffer(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue breakStyle = new DefaultIValue();
                breakStyle.setQuoteStrategy(2);
                breakStyle.addAttribute("page-break-before", "always");
                br.add(new CompoundAttribute("style", breakStyle));
            } else if (ch == '\u000e') {  // ^N
                this.flushTextBuffer(parent);
                Element br = parent.addElement("BR");
                br.addAttribute("clear", "all");
                DefaultIValue breakStyle = new DefaultIValue();
                breakStyle.setQuoteStrategy(2);
                breakStyle.addAttribute("mso-column-break-before", "always");
                br.add(new CompoundAttribute("style", breakStyle));
            } else if (ch == 11) {
                this.flushTextBuffer(parent);
                Element br = parent.addElement("BR");
                if (defaultType > 0 && defaultType <= 3) {
                    br.addAttribute("clear", BorderTypes.CLEAR_TYPES[defaultType]);
                }
            } else {
                // 跳过其余控制字符
                if (ch >= 0 && ch <= 8 || ch == 16 || ch >= 22 && ch <= 27 || ch == 29) {
                    continue;
                }
                this.textBuffer.appendChar(ch);
            }
        }
        this.flushTextBuffer(parent);
    }

    private void writeComments(Element parent) {
        Element divContainer = parent.addElement("DIV"); // 最外层的容器
        DefaultIValue style1 = new DefaultIValue();
        style1.setQuoteStrategy(2);
        CompoundAttribute commentListId = new CompoundAttribute("style", style1);
        style1.addAttribute("mso-element", "comment-list");
        divContainer.add(commentListId);
        int commentCount = this.annotations.size();
        for(int i = 0; i < commentCount; ++i) {
            ShapeObject comment = this.annotations.get(i);
            if (comment.getDataByPointer() != null) {
                String author = this.doc.getTracker().getAuthorName(comment.getWpCommentAuthor());
                if (author == null) {
                    author = "Unknown";
                }
                Element divElement = divContainer.addElement("DIV");
                DefaultIValue commentStyle = new DefaultIValue();
                CompoundAttribute commentAttr = new CompoundAttribute("style", commentStyle);
                commentStyle.addAttribute("mso-element", "comment");
                divElement.add(commentAttr);
                Element textDiv = divElement.addElement("DIV");
                String id = Integer.toString(i + 1);
                textDiv.addAttribute("id", "_com_" + id);
                textDiv.addAttribute("class", "msocomtxt");
                String param = "'_anchor_" + id + "','_com_" + id + "'";
                textDiv.addAttribute("onmouseover", "msoCommentShow(" + param + ")");
                textDiv.addAttribute("onmouseout", "msoCommentHide('_com_" + id + "')");
                Element authorSpan = textDiv.addElement("SPAN");
                DefaultIValue authorStyle = new DefaultIValue();
                CompoundAttribute authorAttr = new CompoundAttribute("style", authorStyle);
                this.columnLimit = i;
                authorStyle.addAttribute("mso-comment-author", author);
                authorSpan.add(authorAttr);
                this.exportTextObject(comment, textDiv, 7);
            }
        }
    }

    private void writeSectionBreak(Element parent, ComposeElement section) {
        AttributeSet2 attrs = section.getAttributes();
        int sectionType = this.styleHelper.getSectionType(attrs);
        Element br = parent.addElement("BR");
        br.addAttribute("clear", "all");
        DefaultIValue style = new DefaultIValue();
        CompoundAttribute styleAttr = new CompoundAttribute("style", style);
        if (sectionType == 0) {
            style.addAttribute("page-break-before", "always");
        } else if (sectionType == 2) {
            style.addAttribute("page-break-before", "left");
        } else if (sectionType == 3) {
            style.addAttribute("page-break-before", "right");
        } else if (sectionType == 1) {
            style.addAttribute("page-break-before", "auto");
        } else if (sectionType == 4) {
            style.addAttribute("mso-column-break-before", "always");
        }

        style.addAttribute("mso-break-type", "section-break");
        br.add(styleAttr);
    }

    private void writeFieldBegin(Element parent) {
        Element span = parent.addElement("SPAN");
        DefaultIValue style = new DefaultIValue();
        style.setQuoteStrategy(2);
        style.addAttribute("mso-element", "field-begin");
        span.add(new CompoundAttribute("style", style));
    }

    private void writeFieldRuns(Element current, Element2 attr, long start, long end) {
        int count = this.fieldNames2.size();
        for(int i = 0; i < count; ++i) {
            String text = this.fieldNames2.elementAt(i);
            if (i > 0) {
                start = end;
            }
            end = start + text.length();
            this.writeCommentAnchors(current, start);
            Element runElement = this.writeCommentRangeStart(current, start, end);
            runElement = this.writeCommentContinuation(runElement, start, attr, null);
            this.writeCommentRangeEnd(this.addStyledElement(current, attr.getAttributes(), false, false), end);
            try {
                // 去掉开头的字符 7
                while(text.length() > 0 && text.charAt(0) == 7) {
                    text = text.substring(1);
                }

                if (text.length() > 0) {
                    this.writeTextRun(runElement, attr, start, text);
                }
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }

            int count1 = this.bookmarkEnds4.size();

            for(int i1 = 0; i1 < count1; ++i1) {
                this.bookmarkEnds2.addElement(this.bookmarkEnds4.get(i1));
                this.attrCacheG.add(this.attrCacheE.get(i1));
            }

            this.bookmarkEnds4.clear();
            this.attrCacheE.clear();
        }

        this.checkBookmarks();
    }
}
