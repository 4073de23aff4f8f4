package emo.fc.export;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;

/**
 * 把文档内容写成 UOF 格式 XML 的抽象基类。
 */
public abstract class AbstractCellWriter {
    private boolean hasFieldBookmarks; // 是否有域书签
    private Vector<Long> borderIdsA; // 域书签开始位置
    private Worksheet worksheet;
    private Vector<Long> borderIdsB; // 域书签结束位置
    private Vector<String> borderNamesA;
    private Vector<String> fieldNames;
    private int depth; // 域书签标识符引用的递增数
    protected IntObjectMap docInfo;
    protected boolean fieldsEnabled;
    private Vector<Long> bookmarkStarts;
    private Vector<Long> bookmarkEnds;
    private Vector<String> bookmarkNames;
    private Vector<String> bkNameList;
    private Vector<String> bkIds;
    private Vector<Long> offsets;
    private int regionCounter;
    private Vector<Long> annotationStarts;
    private Vector<Long> annotationEnds;
    protected boolean hideFields;
    private Vector<String> regionNames;
    protected Document2 docContext2;
    protected STAttrStyleManager styleManager;
    private int revisionCounter;
    private IntList cellIndexMap;
    protected DoorsSheet tableModel;
    protected int numberUnit;
    private Element autoNumberSet;
    private boolean hasPreviousRun;
    private String currentFieldValue;
    private int hyperlinkCounter; // 超链接 标识符 的递增数
    private AttributeSet2 baseAttrs;
    protected boolean emitEmpty;
    protected int outputMode;
    protected Vector<Long> bookmarkOffsets; // 域标记所在的位置
    protected Document document;
    protected IntList fieldTypes; // 域标记类型：19, 20, 21
    protected Element rootElement;
    protected IntList fieldIds; // 域类型
    protected Vector<Boolean> lineFlags; // 域是否锁定
    protected int elementDepth;
    protected int depth2;
    protected CommentField currentItem;
    protected Vector<CommentField> itemList;
    private Vector<String> attrValues = new Vector<>();
    private Vector<int[]> rangeList;
    private IntList auxObj;
    protected String language;
    protected Element colorElement;
    protected ObjectWriter elementWriter;
    protected Element fontParent;
    protected Element contentElement;

    private void setGridSpan(Element parent, int span) {
        Element root = XmlBuilder.addChild(parent, "单元格", "t0148");
        root = XmlBuilder.addChild(root, "单元格属性", "t0149");
        // A span of 1 or less writes the cell and its properties without 跨列. A failure is logged
        // and the cell is kept.
        if (span > 1) {
            try {
                Element gs = XmlBuilder.addChildWithAttrs(root, "跨列", "t0156", "值");
                XmlBuilder.setAttr(gs, "t0156", "值", Integer.toString(span));
            } catch (Exception e) {
                FcShapeLayout.logException(e);
            }
        }
    }

    /**
     * revisionCounter is pre-incremented once and used for both values, so "xdN" and "rev_N" share
     * the same N. endRevision must be given that N to reference this start.
     */
    private void startRevision(Element w, int revId, String revIDs, byte type) {
        Element changeBody = XmlBuilder.addChildWithAttrs(w, "修订开始", "t0206",
                "标识符 类型 修订信息引用");
        XmlBuilder.setAttr(changeBody, "t0206", "标识符", "xd" + Integer.toString(++revisionCounter));
        // 0=FORMAT, 1=INSERT, 2=DELETE
        String s = type == 2 ? "delete" : type == 1 ? "insert" : "format";
        XmlBuilder.setAttr(changeBody, "t0206", "类型", s);
        XmlBuilder.setAttr(changeBody, "t0206", "修订信息引用", "rev_" + Integer.toString(revisionCounter));
        writeRevisionInfo(revId, revIDs);
    }

    /**
     * Matched entries are removed from bookmarkEnds and bkIds together, so their indices stay
     * aligned. The i-- re-checks the element that shifts into slot i, which closes every bookmark
     * ending at the same offset.
     */
    private void endBookmarkAt(Element parent, long offsetLimit) {
        if (bookmarkEnds != null && bookmarkEnds.size() > 0) {
            for (int i = 0; i < bookmarkEnds.size(); i++) {
                if (offsetLimit == bookmarkEnds.elementAt(i).longValue()) {
                    writeRegionEnd(parent, 0, bkIds.elementAt(i));
                    bookmarkEnds.remove(i);

                    bkIds.remove(i);
                    i--;
                }
            }
        }
    }

    private void endRevision(Element parent, int revId) {
        Element changeBody = XmlBuilder.addChildWithAttrs(parent, "修订结束", "t0207", "开始标识引用");
        String sid = "xd" + Integer.toString(revId);
        XmlBuilder.setAttr(changeBody, "t0207", "开始标识引用", sid);
    }

    private Element processRuns(Element s, Element2 e, long beg, String text)
            throws Exception {
        if (elementDepth >= bookmarkOffsets.size()) {
            emitEmpty = false;
            writeCharElement(s, e, beg, text);
            return s;
        }
        // bookmarkOffsets, fieldTypes, fieldIds and lineFlags are parallel lists. elementDepth is
        // the index of the next mark not yet handled, so every mark is consumed exactly once as
        // the text is walked forward.
        long offset = bookmarkOffsets.elementAt(elementDepth).longValue();
        // When a run starts exactly on a mark, its first character is the mark itself. It is
        // handled here, then skipped below, instead of being written as text.
        if (beg == offset) {
            markElementAt(s, beg);
            // 处理域标记：19=开始，20=分隔，21=结束
            int id = fieldTypes.get(elementDepth);
            int fldId = fieldIds.get(elementDepth);
            boolean bool = lineFlags.elementAt(elementDepth).booleanValue();
            // A field start pushes a CommentField onto itemList. depth2 is the stack height, so
            // itemList.elementAt(depth2 - 1) is always the innermost open field.
            if (id == 19) { // 域开始
                depth2++;
                currentItem = new CommentField();
                currentItem.fieldType = fldId;
                currentItem.markType = 19;
                currentItem.offset = beg;
                itemList.addElement(currentItem);
                if (BookmarkSupport.hasDomainTag(currentItem.fieldType)
                        || currentItem.fieldType == 87 || currentItem.fieldType == 124) {
                    currentItem.element = s;

                    // Field 86 sets fieldsEnabled. After that, a nested field 66 writes no lock or
                    // code element, and its end is written as a region end instead of a domain
                    // end.
                    if (!fieldsEnabled || currentItem.fieldType != 66) {
                        if (currentItem.fieldType == 86) {
                            fieldsEnabled = true;
                        }
                        // 域属性
                        writeFieldLock(
                                s,
                                ValueParser.getFieldName(currentItem.fieldType)
                                        .toLowerCase(), bool);
                        // From here s points at the paragraph inside 域代码, so the instruction text
                        // that follows is written into the field code until the separator.
                        s = getParagraphId(s);
                    }
                }
            } else if (id == 20) {
                // The result text is written before s is switched back.
                closeFieldText(s, e, beg);
                if (depth2 > 0) {
                    currentItem = itemList.elementAt(depth2 - 1);
                    currentItem.markType = 20;
                    if (currentItem.element != null) {
                        // 只设置s
                        if (BookmarkSupport.hasDomainTag(currentItem.fieldType)) {
                            // This restores the element that was current at the field start, so
                            // the result text is written beside the field code and not inside it.
                            s = currentItem.element;
                        } else if (currentItem.fieldType == 87 || currentItem.fieldType == 124) {
                            s = currentItem.element;
                        }
                    }
                }
            } else if (id == 21) {
                if (depth2 > 0) {
                    // depth2-1,才是对应的 head item.子对象
                    currentItem = itemList.elementAt(depth2 - 1);
                    // For a field 66 inside field 86, the end mark closes the region whose
                    // identifier is currentFieldValue.
                    if (fieldsEnabled
                            && currentItem.fieldType == 66) {
                        // 超链接结束标签_e,自写
                        Element temp = wrapSentence(s);
                        temp = XmlBuilder.addChildWithAttrs(temp, "区域结束", "t0122", "标识符引用");
                        String sid = currentFieldValue;
                        XmlBuilder.setAttr(temp, "t0122", "标识符引用", sid);
                    } else {
                        if (BookmarkSupport.hasDomainTag(currentItem.fieldType)
                                || currentItem.fieldType == 87 || currentItem.fieldType == 124) {
                            int n = currentItem.fieldType;
                            if (n == 86) {
                                fieldsEnabled = false;
                            }
                            if (currentItem.element != null) {
                                if (BookmarkSupport.isLinkField(n)) {
                                    s = currentItem.element;
                                }
                            }
                            writeDomainEnd(s);
                        }
                    }
                    // This pops the innermost field. A separator or end mark with no open field
                    // (depth2 == 0) is consumed without output.
                    itemList.removeElementAt(--depth2);
                    currentItem = null;
                }
            }
            // This consumes the mark character. For example, beg=10 with text "xabc" continues
            // with beg=11 and "abc". Once the last mark is passed, the remaining text goes out
            // through writeCharElement.
            elementDepth++;
            beg++;
            text = text.substring(1);
            if (elementDepth == bookmarkOffsets.size()) {
                emitEmpty = false;
            }
        } else if (beg < offset) {
            int length = text.length();
            // A run that ends at or before the next mark is written whole. Otherwise it is split
            // at the mark. For example, beg=5 with 10 characters and the mark at 8 writes 3
            // characters at 5, then recurses with the 7 characters from 8.
            if (beg + length <= offset) {
                writeTextRun(s, e, beg, text);
                return s;
            } else {
                int len = (int) (offset - beg);
                String subString = text.substring(0, len);
                beg += (long) len;

                writeTextRun(s, e, beg - len, subString);
                text = text.substring(len);
            }
        } else if (beg > offset) {
            // This handles a run that starts past the current mark. It is written in one piece,
            // and only one mark is stepped over. When this is the last mark, emitEmpty is cleared
            // instead.
            int index = elementDepth;
            int last = bookmarkOffsets.size() - 1;
            writeCharElement(s, e, beg, text);
            if (index < last) {
                elementDepth++;
            } else {
                emitEmpty = false;
            }
            return s;
        }
        if (text.length() > 0) {
            // This recursion goes one level deeper for each mark or split inside the same run.
            s = processRuns(s, e, beg, text);
        }
        return s;
    }

    private void writeSpaceCount(Element e, int n) {
        Element temp = XmlBuilder.addChildWithAttrs(e, "空格符", "t0126", "个数");
        XmlBuilder.setAttr(temp, "t0126", "个数", String.valueOf(n));
    }

    private void closeFieldText(Element s, Element2 er, long offset)
            throws Exception {

        if (depth2 > 0) {
            currentItem = itemList.elementAt(depth2 - 1);
            if (BookmarkSupport.hasResultText(currentItem.fieldType)) {
                String ret = formatFieldResult(currentItem.instruction);
                if (ret.length() > 0) {
                    // The result is placed so that it ends at the separator. For example,
                    // separator 50 and an 8-character result start at 42.
                    writeCharElement(s, er, offset - ret.length(), ret);
                }
            } else {
                if (fieldsEnabled && currentItem.fieldType == 66) {
                    writeLinkField();
                }
            }
        }
    }


    /**
     * A trailing "\* MERGEFORMAT" switch is matched case-insensitively; it is exactly 14
     * characters long. When a "\@" switch is present, the text is split into the code before it
     * and the quoted format after it. For example, DATE \@ "yyyy" gives "DATE \@ " and yyyy. Any
     * exception is logged and the argument is returned unchanged.
     */
    private String formatFieldResult(String result) {
        try {
            String temp = result.trim();
            if (temp.toUpperCase().endsWith("\\* MERGEFORMAT")) {
                temp = temp.substring(0, temp.length() - 14).trim();
            }
            StringBuffer sb = new StringBuffer();
            int index = temp.indexOf("\\@");
            if (index >= 0) {
                // 日期格式
                if (index == 0) {
                    // When the instruction starts with "\@", a leading space is kept in front of
                    // the switch.
                    sb.append(" ");
                }
                sb.append(temp.substring(0, index + 2)).append(" ");
                temp = temp.substring(index + 2).trim();
                if (temp.startsWith("\"")) {
                    temp = temp.substring(1);
                }
                if (temp.endsWith("\"")) {
                    temp = temp.substring(0, temp.length() - 1);
                }
                result = BookmarkSupport.formatFieldCode(sb.toString(), temp.trim());
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return result;
    }

    /**
     * Null gives an empty array, so the result is never null.
     */
    private int[] copyIntArray(int[] array) {
        if (array == null) {
            return new int[0];
        }
        int[] b = new int[array.length];
        System.arraycopy(array, 0, b, 0, array.length);
        return b;
    }

    /**
     * The namespaces are added to the root before the prefixed attributes that use them. attrList
     * names the three attributes written just above it.
     */
    private void createDocument() {
        document = DocumentHelper.createDocument();
        rootElement = document.addElement("uof:UOF");

        rootElement.add(ExportConstants.UOF_NAMESPACE);

        rootElement.add(ExportConstants.PRESENTATION_NAMESPACE);
        rootElement.add(ExportConstants.GRAPHICS_NAMESPACE);
        rootElement.add(ExportConstants.TEXT_NAMESPACE);
        rootElement.add(ExportConstants.SHEET_NAMESPACE);

        Namespace namespace = new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
        rootElement.add(namespace);
        rootElement.addAttribute("xsi:schemaLocation", "http://schemas.uof.org/cn/2003/uof D:\\UOF\\uof_schema\\uof.xsd");

        XmlBuilder.setAttr(rootElement, "uof:", "language", language);
        XmlBuilder.setAttr(rootElement, "uof:", "version", "1.1");
        String value = ExportConstants.MIME_TYPES[0];
        // Mode 0 uses MIME_TYPES[1], mode 2 uses MIME_TYPES[2], and every other mode uses
        // MIME_TYPES[0].
        if (outputMode == 0) {
            value = ExportConstants.MIME_TYPES[1];
        } else if (outputMode == 2) {
            value = ExportConstants.MIME_TYPES[2];
        }
        XmlBuilder.setAttr(rootElement, "uof:", "mimetype", value);
        XmlBuilder.setAttr(rootElement, "uof:", "locID", "u0000");
        XmlBuilder.setAttr(rootElement, "uof:", "attrList", "language version mimetype");
    }

    /**
     * The caller continues writing into the returned paragraph.
     */
    private Element getParagraphId(Element s) {
        Element temp2 = XmlBuilder.addChild(s, "域代码", "t0080");
        return XmlBuilder.addChildWithAttrs(temp2, "段落", "t0051", "标识符");
    }


    /**
     * 产生一个超链接的标识符。
     *
     * @return 标识符 = "hlk_" 加递增的序号
     */
    private String nextHyperlinkId() {
        // This returns the current counter and then increments it.
        return "hlk_" + (hyperlinkCounter++);
    }

    /**
     * Type 7 bookmarks are skipped. For type 8 (field bookmarks), depth is pre-incremented, so ids
     * run df_1, df_2 and so on, and the first character of the name is dropped. Other bookmarks
     * get the id "bk_" plus their name. An exception is logged and stops the rest of the row.
     */
    private void collectBookmarks(int row) {
        try {
            if (tableModel == null) {
                return;
            }
            int count = tableModel.getColumnCount(row);
            if (count < 1) {
                return;
            }
            Object[] objs = tableModel.getSingleRowObjectForFC(row);
            for (int j = 0; j < count; j++) {
                Bookmark temp = (Bookmark) objs[j];
                if (temp != null) {
                    int attri = temp.getType();
                    if (attri == 7) {
                        continue;
                    }
                    long _begin = docContext2.getPosition(temp.getStart());
                    long _end = docContext2.getPosition(temp.getEnd());
                    String bookmarkName = temp.getName();
                    if (attri == 8) { // 域书签
                        String id = "df_";
                        id = id + ++depth;
                        hasFieldBookmarks = true;
                        borderIdsA.addElement(_begin);
                        borderIdsB.addElement(_end);
                        borderNamesA.addElement(id);
                        fieldNames.addElement(id);
                        bookmarkName = bookmarkName.substring(1);
                        writeBookmark(temp, bookmarkName, id);
                    } else {
                        bookmarkStarts.addElement(_begin);
                        bookmarkEnds.addElement(_end);
                        bookmarkNames.addElement(bookmarkName);
                        String id = "bk_";
                        id += bookmarkName;
                        bkNameList.addElement(id);
                        bkIds.addElement(id);
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * This fills four parallel lists: offsets, mark types (19 start, 20 separator, 21 end), field
     * ids and lock flags. They must always be inserted into or appended to together, or the
     * indices used by processRuns go out of step.
     */
    private void collectFields(Vector<Long> offsetList, IntList ts,
                               IntList ids, Vector<Boolean> flags, int row) {
        try {
            if (tableModel == null) {
                return;
            }
            int count = tableModel.getColumnCount(row);
            if (count < 1) {
                return;
            }
            Object[] objs = tableModel.getSingleRowObjectForFC(row);
            for (int j = 0; j < count; j++) {
                Field temp = (Field) objs[j];
                if (temp != null) {
                    int fId = temp.getFieldID();
                    boolean bool = temp.isLocked();
                    //表中的域名称的值（如"HYPERLINK"）
                    @SuppressWarnings("unused")
                    String domainName = temp.getDocumentFieldName();
                    long start = docContext2.getPosition(temp.getStartID());
                    // The separator and end positions are taken one less than the positions
                    // returned for the middle and end ids.
                    long sep = docContext2.getPosition(temp.getMiddleID()) - 1;
                    long end = docContext2.getPosition(temp.getEndID()) - 1;
                    // A field is recorded with all three marks only if start < sep < end and start
                    // is not negative.
                    if (end > sep && sep > start && start >= 0) {
                        int insertedIdx = -1;
                        int insertedIdx2 = -1;
                        int insertedIdx3 = -1;

                        int size = offsetList.size();
                        int i = 0;
                        // The marks go before the first offset if the field ends before it, or
                        // between two neighbours if the field lies strictly inside them. Otherwise
                        // they are appended. For example, [10, 40] with a field from 15 to 30
                        // becomes [10, 15, sep, 30, 40]. With fewer than two offsets the marks are
                        // always appended.
                        for (; i < size - 1; i++) {
                            long begin = offsetList.elementAt(i).longValue();
                            long to = offsetList.elementAt(i + 1).longValue();
                            if (i == 0 && end < begin) {
                                insertedIdx = i;
                                insertedIdx2 = insertedIdx + 1;
                                insertedIdx3 = insertedIdx2 + 1;
                                break;
                            }
                            if (start > begin && end < to) {
                                insertedIdx = i + 1;
                                insertedIdx2 = insertedIdx + 1;
                                insertedIdx3 = insertedIdx2 + 1;
                                break;
                            }
                        }

                        if (insertedIdx >= 0) {
                            offsetList.insertElementAt(start, insertedIdx);
                            ts.insert(19, insertedIdx);
                            ids.insert(fId, insertedIdx);
                            flags.insertElementAt(bool, insertedIdx);

                            offsetList.insertElementAt(sep, insertedIdx2);
                            ts.insert(20, insertedIdx2);
                            ids.insert(fId, insertedIdx2);
                            flags.insertElementAt(bool, insertedIdx2);

                            offsetList.insertElementAt(end, insertedIdx3);
                            ts.insert(21, insertedIdx3);
                            ids.insert(fId, insertedIdx3);
                            flags.insertElementAt(bool, insertedIdx3);
                        } else {
                            offsetList.addElement(start);
                            offsetList.addElement(sep);
                            offsetList.addElement(end);
                            ts.add(19);
                            ts.add(20);
                            ts.add(21);
                            ids.add(fId);
                            ids.add(fId);
                            ids.add(fId);
                            flags.addElement(bool);
                            flags.addElement(bool);
                            flags.addElement(bool);
                        }
                    } // 没有分隔标记的域只记开始和结束
                    else if (BookmarkSupport.isLinkField(fId) && sep < 0 && end > start && start >= 0) {
                        int insertedIdx = -1;
                        int insertedIdx2 = -1;
                        int size = offsetList.size();
                        int i = 0;
                        for (; i < size - 1; i++) {
                            long begin = offsetList.elementAt(i).longValue();
                            long to = offsetList.elementAt(i + 1).longValue();
                            if (i == 0 && end < begin) {
                                insertedIdx = i;
                                insertedIdx2 = insertedIdx + 1;
                                break;
                            }
                            if (start > begin && end < to) {
                                insertedIdx = i + 1;
                                insertedIdx2 = insertedIdx + 1;
                                break;
                            }
                        }
                        if (insertedIdx >= 0) {
                            offsetList.insertElementAt(start, insertedIdx);
                            ts.insert(19, insertedIdx);
                            ids.insert(fId, insertedIdx);
                            flags.insertElementAt(bool, insertedIdx);
                            offsetList.insertElementAt(end, insertedIdx2);
                            ts.insert(21, insertedIdx2);
                            ids.insert(fId, insertedIdx2);
                            flags.insertElementAt(bool, insertedIdx2);
                        } else {
                            offsetList.addElement(start);
                            offsetList.addElement(end);
                            ts.add(19);
                            ts.add(21);
                            ids.add(fId);
                            ids.add(fId);
                            flags.addElement(bool);
                            flags.addElement(bool);
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Values outside 0 to 5 fall back to "auto".
     */
    private String getFontFamilyName(int units) {
        switch (units) {
            case 0: {
                return "auto";
            }
            case 1: {
                return "roman";
            }
            case 2: {
                return "swiss";
            }
            case 3: {
                return "modern";
            }
            case 4: {
                return "script";
            }
            case 5: {
                return "decorative";
            }
        }
        return "auto";
    }

    /**
     * 写脚注、尾注的引用文本。
     */
    private void writeNotes(Element parent, String text, long beg,
                            AttributeSet2 attr, boolean isFootnote) {
        int len = text.length();
        // 是引用标记的开始
        boolean isRefLabel = (ElementFactory.getSubType(beg) == 0);
        int style = styleManager.getNoteTextType(attr);
        int count = BookmarkSupport.getNoteTextLength(docContext2, style, beg, len, isFootnote);

        while (len > 0 && count > 0 && count <= len) {
            String expText = docContext2.getTextString(beg, count);

            markElementAt(parent, beg);

            if (isRefLabel) {
                Element2 temp = isFootnote ? docContext2.getFootNote(beg)
                        : docContext2.getEndNote(beg);
                if (temp != null) {
                    if (isFootnote) {
                        Element root = XmlBuilder.addChildWithAttrs(parent, "脚注", "t0107", "引文体");
                        // With style 1 the reference text is not written as an attribute.
                        // Elsewhere, style 1 writes only an 引文符号 element.
                        if (style != 1) {
                            XmlBuilder.setAttr(root, "t0107", "引文体", expText);
                        }
                        writeNote(root, (ComposeElement) temp, isFootnote);
                    } else {
                        Element root = XmlBuilder.addChildWithAttrs(parent, "尾注", "t0108", "引文体");
                        if (style != 1) {
                            XmlBuilder.setAttr(root, "t0108", "引文体", expText);
                        }
                        writeNote(root, (ComposeElement) temp, isFootnote);
                    }
                } else {
                    if (style != 1) {
                        writeAnnotatedText(parent, beg, expText);
                    } else {
                        XmlBuilder.addChild(parent, "引文符号", "t0204");
                    }
                }
            } else {
                if (style != 1) {
                    writeAnnotatedText(parent, beg, expText);
                } else {
                    XmlBuilder.addChild(parent, "引文符号", "t0204");
                }
            }
            beg += count;
            len -= count;
            count = BookmarkSupport.getNoteTextLength(docContext2, style, beg, len, isFootnote);
        }
    }


    /**
     * The state is saved before the note's own range is collected and restored after, so the outer
     * text resumes with its own lists. 3 marks a footnote and 4 an endnote.
     */
    private void writeNote(Element root, ComposeElement e, boolean isFootnote) {
        // 保存状态信息,在注解部分中,需要重新设置
        pushState(isFootnote ? 3 : 4);

        collectRange(e.getStartOffset(docContext2), e.getEndOffset(docContext2));
        writeComposeItem(root, e);

        // 已经完成先前的状态
        popState();
    }

    /**
     * Flag 0 selects the bookmark lists, 1 the annotation lists and 2 gives null. Any other flag
     * throws.
     */
    private Vector<Long> getPositionList(boolean start, int posFlag) {
        Vector<Long> list = null;
        switch (posFlag) {
            case 0:
                list = start ? bookmarkStarts : bookmarkEnds;
                break;
            case 1:
                list = start ? annotationStarts : annotationEnds;
                break;
            case 2:
                list = null;
                break;
            default:
                throw new IllegalArgumentException("\u4f20\u5165\u53c2\u6570\u9519\u8bef");
        }
        return list;
    }

    /**
     * isBookmark selects the source. 0 is a cell object, which is skipped when it has a parent
     * object. 1 comes from BookmarkSupport. 2 is a table wrapped in a SolidObject, with layout 0
     * if isNeedRaoPai and 6 otherwise.
     */
    private void writeObjectElement(final Element parent, final int l,
                                    final int isBookmark, long offset) {
        try {
            Element rootTemp = null;
            ShapeObject obj = null;
            if (isBookmark == 0) {
                obj = (ShapeObject) tableModel.getCellObjectForFC(49, l);
                if (obj != null && obj.getParentObject() != null) {
                    return;
                }
            } else if (isBookmark == 1) {
                obj = BookmarkSupport.getShapeObject(tableModel, (WPDocument) docContext2, l, offset);
            } else if (isBookmark == 2) {
                SheetTableView table = (SheetTableView) tableModel.getCellObjectForFC(91, l);
                if (table != null) {
                    obj = new SolidObject(tableModel, 17, 1, null, null);
                    obj.setDataByPointer(table);
                    obj.setSize(table.getWPWidth(), table.getWPHeight());
                    if (styleManager.isNeedRaoPai(baseAttrs)) {
                        obj.setLayoutType((byte) 0);
                    } else {
                        obj.setLayoutType((byte) 6);
                    }
                }
            }
            if (obj != null) {
                // The writer's root is saved before writing and passed back to begin afterwards.
                // This is not done when outputMode is 2.
                if (outputMode != 2) {
                    rootTemp = elementWriter.getRootElement();
                }
                elementWriter.writeSingleObject(obj, 1, parent);
                if (rootTemp != null) {
                    elementWriter.begin(outputMode, rootTemp);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Only types 0 to 3 are valid; anything else throws.
     */
    private String getAreaTypeName(int areaType) {
        String str;
        switch (areaType) {
            case 0:
                str = "bookmark";
                break;
            case 1:
                str = "annotation";
                break;
            case 2:
                str = "hyperlink";
                break;
            case 3:
                str = "user-data";
                break;
            default:
                throw new IllegalArgumentException("写区域开始时，传递的参数不正确");
        }
        return str;
    }

}
