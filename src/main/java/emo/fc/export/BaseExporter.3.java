package emo.fc.export;

import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.control.TextObject;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import java.util.ArrayList;
import java.util.Vector;
import orge.dom4j.Element;

/**
 * Shared state for exporters writing Element trees. The range vectors are filled before text is
 * written and emptied as writeAnnotatedText emits their markers.
 */
public abstract class BaseExporter {

    private int[] indexArray;
    protected int fontIndex;
    protected STAttrStyleManager styleManager;
    protected DoorsSheet tableModel;
    protected Document2 docContext2;
    protected int outputMode;
    protected boolean fieldHidden;
    protected Element currentElement;
    protected AttributeSet2 baseStyle;
    protected Element bookmarkContainer;
    private boolean hasBookmarkRanges;
    /**
     * Parallel by index: bookmarkStarts with bookmarkNames and bkNameList, and bookmarkEnds with
     * bkIds.
     */
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private Vector<String> bkIds;
    private Vector<String> bkNameList;
    private boolean hasFieldBookmarks;
    /**
     * Parallel by index: borderIdsA with borderNamesA, and borderIdsB with fieldNames.
     */
    private Vector<Long> borderIdsA;
    private Vector<Long> borderIdsB;
    private Vector<String> borderNamesA;
    private Vector<String> fieldNames;
    private boolean hasCommentRanges;
    private boolean hasMerge;
    private boolean inCell;
    protected IntObjectMap docInfo;
    /**
     * altStarts, attrNames and altEnds, attrValues are parallel by index and rebuilt on each
     * writeComments call.
     */
    private Vector<Long> altStarts; // 批注

    private Vector<Long> altEnds; // 批注

    private Vector<String> attrNames;

    private Vector<String> attrValues;
    protected boolean disableBasedStyle;
    private int elementCount;
    private Element pendingElement;
    private boolean hasAttributeRuns;

    private IntList cellFormats;
    private IntList cellIndexMap;

    private int attrIndex;
    private boolean lastCharFlag;

    private char[] charBuffer;

    public ArrayList<ShapeObject> objectList;

    // 线的样式
    protected void writeLineAttributes(Element fillElem, int pattern) {
        // Maps a line pattern to a line-type index and an optional dash index (-1 means none). A
        // negative pattern gives type 0 with no dash. Patterns 8, 11 and 14 keep type 4, and
        // unlisted patterns give type 1.
        int useStyle = 4;
        int bandSpacing = -1;
        if (pattern >= 0) {
            switch (pattern) {
                case 1:
                case 2:
                    useStyle = 1;
                    bandSpacing = 2;
                    break;
                case 3:
                    useStyle = 1;
                    bandSpacing = 3;
                    break;
                // Pattern 5 sets useStyle to 7 and falls into case 4, ending as style 1 with dash
                // index 7. Pattern 4 on its own takes dash index 4 from the initial useStyle.
                case 5:
                    useStyle = 7;
                    // falls through
                case 4:
                    bandSpacing = useStyle;
                    useStyle = 1;
                    break;
                case 6:
                case 7:
                case 18:
                    useStyle = 2;
                    break;
                case 8:
                case 11:
                case 14:
                    break;
                case 9:
                case 12:
                case 15:
                    useStyle = 3;
                    break;
                case 10:
                case 13:
                case 16:
                    useStyle = 5;
                    break;
                default:
                    useStyle = 1;
                    break;
            }
        } else {
            useStyle = 0;
        }
        // Only type indices 0..5 and dash indices 0..7 are looked up; others are left unwritten.
        if (useStyle >= 0 && useStyle < 6) {
            XmlBuilder.setAttribute(fillElem, "u", "线型", ExportConstants.LINE_TYPES[useStyle]);
        }
        if (bandSpacing >= 0 && bandSpacing < 8) {
            XmlBuilder.setAttribute(fillElem, "u", "虚实", ExportConstants.DASH_TYPES[bandSpacing]);
        }
    }

    // 写批注集合
    protected void writeComments(Element countElem) {
        Object[] comments = this.tableModel.getSingleRowObjectForFC(65);
        if (comments != null) {
            countElem = XmlBuilder.createChild(countElem, "批注集", "t0014");
            long docEnd = this.docContext2.getAreaEndOffset(0L);
            altStarts = new Vector();
            altEnds = new Vector();
            attrNames = new Vector();
            attrValues = new Vector();
            int commentIndex = 0;

            for (int index = 0, total = comments.length; index < total; index++) {
                if (comments[index] != null) {
                    ShapeObject shape = (ShapeObject) comments[index];
                    String timeStamp = BookmarkSupport.formatDate(shape.getWpCommentTimeByPointer());
                    ShapeEditor editor = shape.getDataByPointer();
                    if ((editor != null) && (editor instanceof TextObject)) {
                        ComposeElement range = ((TextObject) editor).getRange();
                        if (range != null) {
                            // refId uses the array index, not commentIndex, so ids skip numbers
                            // where entries were null or had no range. The same refId is stored as
                            // both the start name and the end name.
                            String refId = "cmt_" + Integer.toString(index);
                            attrNames.add(refId);
                            attrValues.add(refId);

                            Element commentElem = XmlBuilder.createChildWithAttributes(countElem, "批注", "t0015",
                                    "区域引用 作者 日期 作者缩写");
                            XmlBuilder.setAttribute(commentElem, "t0015", "区域引用", refId);
                            // Author numbers are shifted by one, so author 0 becomes "aut_1".
                            XmlBuilder.setAttribute(commentElem, "t0015", "作者",
                                    "aut_" + Integer.toString(shape.getWpCommentAuthor() + 1));
                            XmlBuilder.setAttribute(commentElem, "t0015", "日期", timeStamp);
                            commentIndex++;

                            Object cell = this.tableModel.getCellObjectForFC(range
                                    .getStartParaRow(this.docContext2), 1);
                            if (cell != null) {
                                String cellText = ((Element2) cell).getText();
                                if (cellText != null) {
                                    // The abbreviation runs from just after the first '[' and
                                    // drops the last 2 + digits(commentIndex) characters. For
                                    // example "x[ABC12]y" with commentIndex 12 gives end 9-2-2=5,
                                    // so substring(2,5) is "ABC". It is skipped if that span is
                                    // empty.
                                    int counter = cellText.indexOf("[") + 1;
                                    if (counter > 0) {
                                        int end = cellText.length() - 2
                                                - Integer.toString(commentIndex).length();
                                        if (counter < end && end <= cellText.length()) {
                                            XmlBuilder.setAttribute(commentElem, "t0015", "作者缩写",
                                                    cellText.substring(counter, end));
                                        }
                                    }
                                }
                            }

                            long objStart = this.docContext2.getPosition(shape.getWpCommentStart());
                            long objEnd = this.docContext2.getPosition(shape.getWpCommentEnd());
                            // Reversed ends are swapped, then both ends are clamped into
                            // 0..docEnd. A range lying wholly past the end collapses to docEnd.
                            if (objEnd < objStart) {
                                long temp = objStart;
                                objStart = objEnd;
                                objEnd = temp;
                            }
                            if (objStart < 0L || objEnd > docEnd) {
                                if (objStart < 0L) objStart = 0L;
                                else if (objStart > docEnd) objStart = objEnd = docEnd;

                                if (objEnd < 0L) objStart = objEnd = 0L;
                                else if (objEnd > docEnd) objEnd = docEnd;

                                altStarts.add(objStart);
                                altEnds.add(objEnd);
                            } else {
                                altStarts.add(objStart);
                                altEnds.add(objEnd);
                            }

                            // While the comment's own range is written, the next
                            // writeAnnotatedText call clears hasMerge and writes nothing. The call
                            // after that clears inCell and only marks the element at its start
                            // position. Both flags are reset afterwards so they cannot carry over
                            // into body text.
                            this.hasMerge = true;
                            this.inCell = true;
                            writeComposeRange(commentElem, range);
                            this.hasMerge = false;
                            this.inCell = false;
                        }
                    }
                }
            }
            // Comment markers are looked for in writeAnnotatedText only when at least one range
            // was recorded.
            if (altStarts.size() > 0) {
                this.hasCommentRanges = true;
            }
        }
    }

    protected void writeBookmark(String name, String id) {
        if (name != null && id != null) {
            // A leading ASCII digit ('0' to '9') gets the "bk_" prefix, so the written name never
            // starts with a digit. name must be non-empty.
            if (name.charAt(0) < 58 && name.charAt(0) > 47) {
                name = "bk_" + name;
            }
            Element bkElem = XmlBuilder.createChildWithAttributes(this.bookmarkContainer, "\u4e66\u7b7e", "u0028", "\u540d\u79f0");
            XmlBuilder.setAttribute(bkElem, "u0028", "\u540d\u79f0", name);
            Element positionElem = XmlBuilder.createChildWithAttributes(bkElem, "文本位置", "u0029", "区域引用");
            XmlBuilder.setAttribute(positionElem, "t", "区域引用", id);
        }
    }

    protected void writeDraftSettings(Element nodeElem, AttributeSet2 styleAttrs, int direction) {
        int typeVal = this.styleManager.getDraftType(styleAttrs);
        if (typeVal == 1 || typeVal == 2) {
            Element draftElem = XmlBuilder.createChildWithAttributes(nodeElem, "\u7a3f\u7eb8\u8bbe\u7f6e", "t0211",
                    "\u7c7b\u578b 格式 线型 颜色 方向");
            // Only draft types 1 and 2 produce the element; they map to table indices 0 and 1.
            XmlBuilder.setAttribute(draftElem, "t0211", "\u7c7b\u578b", ExportConstants.DRAFT_TYPES[(typeVal - 1)]);
            typeVal = this.styleManager.getDraftRowColumnType(styleAttrs);
            // Row/column type 4 is written like 2. Anything outside 0..3 falls back to 0.
            if (typeVal == 4) {
                typeVal = 2;
            } else if ((typeVal < 0) || (typeVal > 3)) {
                typeVal = 0;
            }
            XmlBuilder.setAttribute(draftElem, "t0211", "\u683C\u5F0F", ExportConstants.DRAFT_FORMATS[typeVal]);
            typeVal = this.styleManager.getDraftLineType(styleAttrs);
            // Line type is limited to 0 or 1.
            if ((typeVal < 0) || (typeVal > 1)) {
                typeVal = 0;
            }
            XmlBuilder.setAttribute(draftElem, "t0211", "\u7EBF\u578B", ExportConstants.DRAFT_LINE_TYPES[typeVal]);
            XmlBuilder.setAttribute(draftElem, "t0211", "\u989C\u8272", ValueParser.colorToString(this.styleManager.getDraftColor(styleAttrs)));
            // Out-of-range directions fall back to 0.
            if ((direction < 0) || (direction > 3)) {
                direction = 0;
            }
            XmlBuilder.setAttribute(draftElem, "t0211", "\u65B9\u5411", ExportConstants.DRAFT_DIRECTIONS[direction]);
        }
    }

    protected void writeHyperlink(Element parentElement, String idVal, String targetVal, String anchorVal, String styleVal, String styleRefVal, String tipVal, String addrVal) {
        Element linkElem = XmlBuilder.createChildWithAttributes(parentElement,
                "\u8d85\u7ea7\u94fe\u63a5",
                "u0032", "标识符 目标 书签 式样引用 已访问式样引用 提示 链源");
        XmlBuilder.setAttribute(linkElem, "u0032", "标识符", idVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "目标", targetVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "书签", anchorVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "式样引用", styleVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "已访问式样引用", styleRefVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "提示", tipVal);
        XmlBuilder.setAttribute(linkElem, "u0032", "链源", addrVal);
    }

    // 写文本及批注、书签、域的区域标识符，返回是否写出了文本
    protected boolean writeAnnotatedText(Element parentElem, long contentStart, String contentSource) {
        // Consumes the one-shot flags set by writeComments: hasMerge suppresses this call
        // entirely, and inCell reduces it to a position mark. Neither path writes text.
        if (this.hasMerge || this.inCell) {
            if (this.hasMerge) {
                this.hasMerge = false;
                return false;
            }

            this.inCell = false;
            markElementAt(parentElem, contentStart);
            return false;
        }
        boolean hasAttr = false;
        int strLen = contentSource.length();
        // lastCharFlag is cleared for the whole run and restored only when trailing text remains
        // after the last marker. An empty string or a run ending on a marker leaves it false.
        boolean oldValid = lastCharFlag;
        lastCharFlag = false;
        int flushStart = 0;

        int i = 0;
        long pos = contentStart;

        int i0;
        // 写批注左右标识符
        // after a match the index is not advanced, so the entry now at that index is checked again
        while (i < strLen) {
            // Markers are matched only at positions contentStart to contentStart + length - 1, so
            // a range ending exactly after the last character is not closed by this call. At one
            // position the order is comment start, comment end, bookmark start, bookmark end,
            // field start, field end.
            if (this.hasCommentRanges) {
                i0 = 0;
                while (i0 < this.altStarts.size()) {
                    if (pos == ((Long) this.altStarts.get(i0)).longValue()) {
                        // Pending text is flushed before a marker so the marker lands between the
                        // right characters. Before a comment marker, leading characters with code
                        // 7 are dropped from that text; bookmark and field markers flush it
                        // unchanged.
                        if (flushStart != i) {
                            while ((flushStart < i) && (contentSource.charAt(flushStart) == 7)) {
                                flushStart++;
                            }
                            if (flushStart != i) {
                                writeText(parentElem, contentSource.substring(flushStart, i));
                            }
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionStart(parentElem, 1, getAreaTypeName(1), this.attrNames.get(i0));
                        removeEntry(1, i0, true);
                        continue;
                    }
                    i0++;
                }
                i0 = 0;
                while (i0 < this.altEnds.size()) {
                    if (pos == ((Long) this.altEnds.get(i0)).longValue()) {
                        if (flushStart != i) {
                            while ((flushStart < i) && (contentSource.charAt(flushStart) == 7)) {
                                flushStart++;
                            }
                            if (flushStart != i) {
                                writeText(parentElem, contentSource.substring(flushStart, i));
                            }
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionEnd(parentElem, 1, this.attrValues.get(i0));
                        removeEntry(1, i0, false);
                        continue;
                    }
                    i0++;
                }
            }
            if (this.hasBookmarkRanges) {
                i0 = 0;
                while (i0 < this.bookmarkStarts.size()) {
                    if (pos == ((Long) this.bookmarkStarts.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionStart(parentElem, 0, (String) this.bookmarkNames.get(i0), (String) this.bkNameList.get(i0));
                        removeEntry(0, i0, true);
                        continue;
                    }
                    i0++;
                }
                i0 = 0;
                while (i0 < this.bookmarkEnds.size()) {
                    if (pos == ((Long) this.bookmarkEnds.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionEnd(parentElem, 0, (String) this.bkIds.get(i0));
                        removeEntry(0, i0, false);
                        continue;
                    }
                    i0++;
                }
            }
            if (this.hasFieldBookmarks) {
                i0 = 0;
                while (i0 < this.borderIdsA.size()) {
                    if (pos == ((Long) this.borderIdsA.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionStart(parentElem, 3, null, this.borderNamesA.get(i0));
                        removeEntry(3, i0, true);
                        continue;
                    }
                    i0++;
                }
                i0 = 0;
                while (i0 < this.borderIdsB.size()) {
                    if (pos == ((Long) this.borderIdsB.get(i0)).longValue()) {
                        if (flushStart != i) {
                            writeText(parentElem, contentSource.substring(flushStart, i));
                            hasAttr = true;
                            flushStart = i;
                        }
                        writeRegionEnd(parentElem, 3, this.fieldNames.get(i0));
                        removeEntry(3, i0, false);
                        continue;
                    }
                    i0++;
                }
            }
            i++;
            pos += 1L;
        }
        if (flushStart != strLen) {
            this.lastCharFlag = oldValid;
            // In outputMode 2 with fieldHidden, only the trailing text is dropped. Text already
            // flushed before markers has been written.
            if ((this.outputMode == 2) && (this.fieldHidden)) {
                return hasAttr;
            }
            while ((flushStart < strLen) && (contentSource.charAt(flushStart) == 7)) {
                flushStart++;
            }
            if (flushStart < strLen) {
                int flag = writeText(parentElem, contentSource.substring(flushStart));
                // A writeText result of 2 is not counted as written text.
                hasAttr |= flag != 2;
            }
        }
        return hasAttr;
    }

    // 创建扩展
    public Element writeExtension(String path) {
        Element extElem = XmlBuilder.createChild(this.currentElement, "\u6269\u5C55", "u0051");
        Element toolElem = XmlBuilder.createChild(extElem, "\u8F6F\u4EF6\u540D\u79F0", "u0052");
        toolElem.addText("Example Suite");
        Element verElem = XmlBuilder.createChild(extElem, "\u8F6F\u4EF6\u7248\u672C", "u0053");
        verElem.addText("2013");
        Element contentElem = XmlBuilder.createChild(extElem, "\u6269\u5C55\u5185\u5BB9", "u0054");
        // An empty path is treated like null. The default path then depends on outputMode: 0, 2,
        // or any other value.
        if (path != null && path.length() > 0) {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText(path);
        } else if (this.outputMode == 0) {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u7535\u5B50\u8868\u683C");
        } else if (this.outputMode == 2) {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u6F14\u793A\u6587\u7A3F");
        } else {
            XmlBuilder.createChild(contentElem, "\u8DEF\u5F84", "u0065").addText("\u6587\u5B57\u5904\u7406");
        }
        // Returns the content element for the caller to fill.
        return XmlBuilder.createChild(contentElem, "\u5185\u5BB9", "u0056");
    }

    // 边框类型
    protected void writeBorderStyle(Element fillElem, int pattern) {
        int useStyle = 2;
        int bandSpacing = -1;
        // Pattern 0 gives type 0. Patterns 3 and 17 keep type 2 with no dash. Every other pattern
        // gives type 1, with a dash only for 5 through 14.
        if (pattern != 0) {
            if ((pattern != 3) && (pattern != 17)) {
                switch (pattern) {
                    case 5:
                    case 6:
                        bandSpacing = 2;
                        break;
                    case 7:
                    case 8:
                        bandSpacing = 3;
                        break;
                    case 9:
                    case 10:
                        bandSpacing = 5;
                        break;
                    case 11:
                    case 12:
                        bandSpacing = 4;
                        break;
                    case 13:
                    case 14:
                        bandSpacing = 7;
                        break;
                    default:
                        break;
                }
                useStyle = 1;
            }
        } else {
            useStyle = 0;
        }
        if (useStyle >= 0 && useStyle < 6) {
            XmlBuilder.setAttribute(fillElem, "t0095", "\u7EBF\u578B", ExportConstants.LINE_TYPES[useStyle]);
        }
        if (bandSpacing >= 0 && bandSpacing < 8) {
            XmlBuilder.setAttribute(fillElem, "t0095", "\u865A\u5B9E", ExportConstants.DASH_TYPES[bandSpacing]);
        }
    }

    // 文本串
    protected void writeTextString(Element bodyElem, String sourceText) {
        Element txtElem = XmlBuilder.createChildWithAttributes(bodyElem, "文本串", "t0109", "标识符");
        XmlBuilder.setIdentifier(txtElem, sourceText);
    }

    // 底纹元素
    protected void writeShading(Element parentElem, AttributeSet2 tableAttrs, int type) {
        boolean enabled = false;
        Element fillElem = null;
        short[] params;
        // Type 1 reads paragraph shading into a t0066 fill; any other type reads character shading
        // into t0093. A null or empty parameter array writes nothing.
        if (type == 1) {
            params = this.styleManager.getParaShading(tableAttrs);

            if ((params != null) && (params.length > 0)) {
                enabled = true;

                fillElem = XmlBuilder.createChild(parentElem, "\u586B\u5145", "t0066");

            }
        } else {
            params = this.styleManager.getCharShading(tableAttrs);
            if ((params != null) && (params.length > 0)) {
                enabled = true;

                fillElem = XmlBuilder.createChild(parentElem, "\u586B\u5145", "t0093");
            }
        }

        if (enabled) {
            Element patternElem = XmlBuilder.createChildWithAttributes(fillElem, "图案",
                    "g0036",
                    "类型 图形引用 前景色 背景色");
            int pattern = this.styleManager.getShadingIndex(params);
            String patternName = ValueParser.patternName(pattern);
            if (patternName != null) {
                XmlBuilder.setAttribute(patternElem, "g0036", "类型", patternName);
            }
            // The foreground colour is written only for a pattern index above 0; the background is
            // always written.
            if (pattern > 0) {
                XmlBuilder.setAttribute(patternElem, "g0036", "前景色", ValueParser.colorToString(this.styleManager.getShadingForeground(params)));
            }
            XmlBuilder.setAttribute(patternElem, "g0036", "背景色", ValueParser.colorToString(this.styleManager.getShadingBackground(params)));
        }
    }

    // 正文的样式
    protected void writeSentenceProperties(Element parentElem, AttributeSet2 tableAttrs) {
        Element fontElem = XmlBuilder.createChildWithAttributes(parentElem, "句属性", "t0086", "式样引用");
        AttributeSet2 attrs = this.baseStyle;
        // The style reference is written only in outputMode 1, when based styles are allowed, the
        // attribute is present and the index is non-negative. Otherwise baseStyle is used.
        if ((this.outputMode == 1) && (!this.disableBasedStyle) && (AttributeUtil.hasAttribute(tableAttrs, -307, this.docContext2))) {
            int idx = this.styleManager.getBasedStyle(tableAttrs);
            if (idx > -1) {
                attrs = (AttributeSet2) this.docInfo.get(idx);
                // Each style index is wrapped once and cached in docInfo, so later calls reuse the
                // same attribute set.
                if (attrs == null) {
                    attrs = new ESimpleAttributeSet(this.styleManager.getStyle(idx));
                    this.docInfo.put(idx, attrs);
                }
                XmlBuilder.setAttribute(fontElem, "t0086",
                        "\u5F0F\u6837\u5F15\u7528", "id" + Integer.toString(idx));
            }
        }
        writeFontAttributes(fontElem, tableAttrs, attrs);
    }
}
