package emo.wp.funcs.indexandtoc;

import app.util.AwManager;
import app.solid.SolidLinkUtils;
import app.editor.control.DocumentHolder;
import emo.simpletext.control.SimpleTextView;

import app.editor.EditHandler;

import com.android.java.awt.Image;

import doc.model.api.AttributeSet2;
import emo.simpletext.model.Text;
import doc.model.api.Document2;
import doc.model.api.Element2;

import emo.doors.DoorsSheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.StyleUtil;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ElementUtil2;
import emo.simpletext.model.OffsetUtil;
import emo.simpletext.model.ElementFactory;
import emo.system.link.ClipboardHelper;
import emo.system.link.ClipItem;
import emo.wp.control.WPControlUtil;
import emo.wp.control.SelectionOps;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPAttributeUtil;
import app.layout.PageLayoutView;
import app.layout.BorderUtil;

import emo.simpletext.func.field.Field;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;


import emo.wp.funcs.list.AutoShapeUtil;
import app.editor.ShapeObject;
import app.solid.PinYinInfo;
import emo.interfacekit.table.TableUtils;
import emo.doors.info.SheetOptions;
import emo.wp.funcs.crossref.PageNumberValue;
import emo.wp.funcs.indexandtoc.ResultStrings;

public class TOCHandler implements DocumentHolder {

    private Document2 doc;

    private DocAttrs docAttr;

    private LayoutState pageAttr;

    private Vector vec;

    private void createBMForLeaf(Element2 para, Vector v, String style) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        Element2[] element2 = ElementUtil.getParagraphLeaves(doc, para);
        long offset = 0L;
        long leafStart = -1L, leafEnd = -1L;
        for (int i = 0; i < element2.length; i++) {
            if (asm.getStyleName(asm.getBasedStyle(element2[i].getAttributes())) != null && asm.getStyleName(asm.getBasedStyle(element2[i].getAttributes())).equals(style)) {
                if (leafStart == -1L)
                    leafStart = doc.getLeafStartOffset(para.getStartOffset(doc) + offset);
                leafEnd = doc.getLeafEndOffset(para.getStartOffset(doc) + offset);
            } else if (!asm.isHiddenForView2(element2[i].getAttributes(), para.getAttributes(), docAttr, false)
                    && (String.valueOf(((Text) element2[i]).getChars()).trim()).length() > 0)
                break;
            offset += element2[i].getLength(doc);
        }

        if (leafStart != -1L) {

            long hbmStart = getStartBookmark(leafStart, leafEnd);
            v.add(((BookmarkHandler) doc.getHandler(0)).createHideBookmark(hbmStart, leafEnd, 2));
        }
    }

    private void createBMForPara(Element2 para, Vector v) {
        String paraString = getParagraphNotHiddenText(doc, para);
        String text = FUtilities.trim(new String(filterChar(paraString.toCharArray())));
        long paraStart = -1L, paraEnd = -1L;
        STAttrStyleManager sasm = doc.getAttributeStyleManager();
        if (text.length() > 0) {
            paraStart = para.getStartOffset(doc);
            paraEnd = para.getEndOffset(doc) - 1;
        } else {
            this.setDocAttr();
            pageAttr.reset();
            pageAttr.draftType = sasm.getDraftType((AttributeSet2) doc);
            boolean isHiddenPara = BorderUtil.isHiddenParagraph(doc, sasm, docAttr, pageAttr, para);
            if (!isHiddenPara && sasm.getShowBNIndex(para) >= 0) {

                Element2[] element = ElementUtil.getParagraphLeaves(doc, para);
                long paraStartOffset = 0;
                for (int i = 0; i < element.length; i++) {
                    if (sasm.isHiddenForView2(element[i].getAttributes(), para.getAttributes(), docAttr, false)) {
                        paraStartOffset += element[i].getLength(doc);
                    } else {
                        break;
                    }
                }
                paraStart = para.getStartOffset(doc) + paraStartOffset;
            }
            paraEnd = paraStart;
        }
        if (paraStart != -1L) {
            long hbmStart = getStartBookmark(paraStart, paraEnd);
            v.add(((BookmarkHandler) doc.getHandler(0)).createHideBookmark(hbmStart, paraEnd, 2));
        }
    }

    public TOCHandler(Document2 doc) {
        this.doc = doc;
        docAttr = new DocAttrs();
        pageAttr = new LayoutState();
    }

    @Override
    public void dispose() {
        doc = null;
        docAttr = null;
        pageAttr = null;
        vec = null;
    }

    private String delLastSpace(String str) {
        int i;
        for (i = str.length(); i > 0; i--) {
            if ((str.charAt(i - 1) != ' ' && str.charAt(i - 1) != '\u3000'))
                break;
        }

        if (i == str.length())
            return str;
        else
            return str.substring(0, i);
    }

    private ESimpleAttributeSet filterAttr(ESimpleAttributeSet attr, AttributeSet2 attr2) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        int styleid = asm.getBasedStyle(attr);
        if (styleid >= 0) {
            short[] style = asm.getStyle(styleid);
            int basedstyle = asm.getAttribute(attr, -307);
            short[] temp;
            while (basedstyle != Integer.MIN_VALUE) {
                temp = asm.getStyle(basedstyle);
                style = AttributeUtil.mergeAttributes(temp, style);
                basedstyle = asm.getAttribute(temp, -307);
            }
            attr.setAttributes(AttributeUtil.mergeAttributes(style, attr.getAttributes(doc)));

            asm.setBasedStyle(attr, -1); // 恢复过来后，应当把BasedStyle去掉
        }
        attr.removeAttribute(-304);
        attr.removeAttribute(-303);
        attr.removeAttribute(-301);
        attr.removeAttribute(32728);
        attr.removeAttribute(-294);
        attr.removeAttribute(-306);
        if (asm.getRevision(attr) != null) {
            asm.setRevision(attr, null);
            StyleUtil.setAttribute(attr, 16362, Integer.MIN_VALUE);
        }
        return attr;
    }

    private Object[] getBNStrAndAttr(Element2 para) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        int bnIndex = asm.getShowBNIndex(para);
        if (bnIndex >= 0) {
            byte level = asm.getBNLevel(para);
            int[] seq = asm.getParaListSequences(para, level);
            Object text = BNUtility.getListText(doc, bnIndex, level, seq);
            if (text != null) {
                Object[] value = new Object[2];
                if (text instanceof String) {
                    if (((String) text).length() <= 0)
                        return null;
                    value[0] = text;
                    value[1] = filterAttr(BNUtility.getListLeafAttr(doc, bnIndex, level, para), para.getAttributes());
                } else if (text instanceof Image) {
                    value[0] = String.valueOf((char) 108);
                    ESimpleAttributeSet attr = new ESimpleAttributeSet();
                    asm.setLatinName(attr, "Wingdings");
                    value[1] = attr;
                }
                return value;
            }
        }
        return null;
    }

    private Field getFirstToc() {
        Vector<Field> vec = ((FieldHandler) doc.getHandler(4)).getSeriesFields(86, 0L);
        return vec != null && vec.size() > 0 ? vec.get(0) : null;
    }

    private String getPageStr(SimpleTextView control, Bookmark bm, PageNumberValue numberValue, int format) {
        long off = bm.getStart(doc);
        String pageStr = FieldUtility.getFormatedNum(format, BorderUtil.getPageNumber(control, off, false, 10));
        if (numberValue != null && numberValue.isIncludeChapterNumber())
            pageStr = PNUtility.getBNText(off, numberValue, (WPStyleManager) doc.getAttributeStyleManager(), pageStr, doc, null);
        return pageStr;
    }

    private static String getParagraphNotHiddenText(Document2 doc, Element2 para) {
        String paraText = "";
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        DocAttrs docAttr = new DocAttrs();
        asm.fillDocAttrForView((AttributeSet2) doc, docAttr);

        long start = para.getStartOffset(doc);
        Element2 root = doc.getRange(start);
        DoorsSheet sheet = root.getSheet(doc);
        int index = (int) root.getChildIndex(doc, start);
        int leaves = ElementUtil.getColumnCount(sheet, index);
        for (int i = 1; i < leaves; i++) {
            Element2 leaf = ElementUtil.getElement(sheet, index, i);
            ShapeObject shape = SolidLinkUtils.getSolidAt(doc, asm.getAutoshape(leaf.getAttributes()));
            int[] revisionContent = asm.getRevision(leaf.getAttributes());
            if ((revisionContent == null || asm.getRevisionType(revisionContent, 0) != 2) && (shape == null || shape.getLayoutType() == 6)) {
                if (!asm.isHiddenForView2(leaf.getAttributes(), para.getAttributes(), docAttr, false))
                    paraText += String.valueOf(((Text) leaf).getChars());
            }
        }
        return paraText;
    }

    private Field getUpdateField(long start, long end) {
        if (start == end) {
            Field toc = getTocField(start, start);
            if (toc != null) {
                if (toc.getStartOffset(doc) == start || toc.getEndOffset(doc) == start)
                    return toc;
                Field firstChild = toc.getChild(doc);
                while (firstChild != null) {
                    if (firstChild.getStartOffset(doc) == start || firstChild.getEndOffset(doc) == start)
                        return toc;
                    firstChild = firstChild.getNextField(doc);
                }
            }
        }
        return this.getFirstToc();
    }

    private Field hasFieldChild(Field field, int type) {
        Field firstChild = field.getChild(doc);
        while (firstChild != null) {
            if (firstChild.getFieldID() == type)
                return firstChild;
            if (firstChild.getChild(doc) != null) {
                Field ret = hasFieldChild(firstChild, type);
                if (ret != null)
                    return ret;
            }
            firstChild = firstChild.getNextField(doc);
        }
        return null;
    }

    private void replaceToc(long start, long length, Field field, SimpleTextView control) {

        Field tempField = field.getChild(doc);
        while (tempField != null) {
            String bookmarkName = null;
            String code = FieldUtility.getFieldCode(doc, tempField);
            if (code != null && code.length() > 0)
                bookmarkName = FieldUtility.getHyperlinkBookmark(code);
            if (bookmarkName != null) {
                BookmarkHandler bmh = (BookmarkHandler) doc.getHandler(0);
                bmh.deleteBookMark(bookmarkName);
            }
            tempField = tempField.getNextField(doc);
        }


        ESimpleAttributeSet preParaAttrSet = null;
        if (start != doc.getParagraph(start).getStartOffset(doc))
            preParaAttrSet = new ESimpleAttributeSet(doc.getParagraph(start).getAttributes(), doc);
        control.remove(start, length, true, false, false);
        if (preParaAttrSet != null) {
            ESimpleAttributeSet attrs = new ESimpleAttributeSet(new short[]{
                    -9, 0, 0
            });
            doc.setParagraphAttributes(start, 1, attrs);
            doc.setParagraphAttributes(start, 1, preParaAttrSet);
        }
    }

    private void updatePage(Field toc) {
        Field tempField = toc.getChild(doc);
        while (tempField != null) {
            Field pageField = tempField.getChild(doc);
            if (pageField != null) {
                FieldHandler fh = (FieldHandler) doc.getHandler(4);
                fh.update(pageField);
            }
            tempField = tempField.getNextField(doc);
        }
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    public int getHandlerType() {
        return 13;
    }

    public Field getTocField(long startOffset, long endOffset) {
        FieldHandler fhandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vec = fhandler.getSeriesFields(86, 0L);
        if (vec != null) {
            int size = vec.size();
            for (int i = 0; i < size; i++) {
                Field field = vec.get(i);
                if ((field.getStartOffset(doc) <= startOffset && field.getEndOffset(doc) >= endOffset) || startOffset <= field.getStartOffset(doc) && endOffset >= field.getEndOffset(doc)) {
                    return field;
                }

            }
        }
        return null;
    }

    public String getTocCode(long start, long end) {
        Field toc = getTocField(start, end);
        return toc != null ? FieldUtility.getFieldCode(doc, toc) : "";
    }

    public void gotoToc() {
        Field toc = getFirstToc();
        if (toc != null) {
            WPCaretHandler caret = (WPCaretHandler) TextControl.getActiveView().getCaret();
            caret.moveCaret(toc.getStartOffset(doc));
            caret.extendSelection(toc.getEndOffset(doc));
        } else
            AwManager.showErrorKey("c10901");
    }

    public boolean hasToc(long start, long end) {
        boolean ret = false;
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vec = fieldHandler.getSeriesFields(86, start, end);
        if (vec != null && vec.size() >= 1)
            ret = true;
        if (!ret) {
            Field field = fieldHandler.getOutsideField(start);
            if (field != null && field.getFieldID() == 86)
                ret = true;
        }
        return ret;
    }

    private char[] delFirstSpace(char[] ch) {
        int len = ch.length;
        int i = 0;
        for (; i < len; i++) {
            if (ch[i] != ' ' && ch[i] != '\u3000')
                break;
        }

        if (i == len)
            return new char[0];
        else if (i == 0)
            return ch;
        else {
            char[] value = new char[len - i];
            System.arraycopy(ch, i, value, 0, value.length);
            return value;
        }
    }

    private char[] delLastSpace(char[] ch) {
        int i;
        for (i = ch.length - 1; i >= 0; i--) {
            if (ch[i] != ' ' && ch[i] != '\u3000')
                break;
        }

        if (i == -1)
            return new char[0];
        else if (i == ch.length - 1)
            return ch;
        else {
            char[] value = new char[i + 1];
            System.arraycopy(ch, 0, value, 0, value.length);
            return value;
        }
    }

    private char[] filterChar(char[] src) {
        int length = src.length;
        int i;
        loop:
        for (i = 0; i < length; i++) {
            switch (src[i]) {
                case '\u000b':
                case '\t':
                    src[i] = ' ';
                    break;
                case '\n':
                case '\r':
                case '\u0002':
                case '\f':
                case '\u000e':
                case '\u000f':
                    if (i != length - 1)
                        System.arraycopy(src, i + 1, src, i, length - 1 - i);
                    src[length - 1] = 0;
                    i--; // 此时应当原地不动.
                    break;
                case '\u0000':
                    break loop;
            }
        }
        if (i < length) {
            char[] value = new char[i];
            System.arraycopy(src, 0, value, 0, i);
            src = value;
        }

        return src;
    }

    public Field insertToc(long start, long end, Object dlgInfo) {
        String code = (String) ((List) dlgInfo).get(1);
        return insertToc(start, end, code);
    }

    public Field insertToc(long start, long end, String code) {
        long newStart = getTocStartOffset(start, end);
        Field field = null;
        if (newStart != -1L) {
            if (newStart != doc.getParagraph(newStart).getStartOffset(doc)) {
                AttributeSet2 preAttr = doc.getLeaf(newStart).getAttributes();
                String str = "\n";
                doc.insertString(newStart, str, new ESimpleAttributeSet(preAttr, doc));
                newStart++;
            }
            FieldHandler fieldHander = (FieldHandler) doc.getHandler(4);
            field = fieldHander.insertField(newStart, 86, code);
        }
        return field;
    }

    private ESimpleAttributeSet getCodeAttr(ESimpleAttributeSet attr) {
        doc.getAttributeStyleManager().setIsField(attr, true);
        doc.getAttributeStyleManager().setFieldHidden(attr, true);
        return attr;
    }

    private int getEntry(long start, Bookmark bookmark, Vector<String> vec, Vector<AttributeSet2> vector, Vector pos) {
        int chars = 0;
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        long localStart = doc.getPosition(bookmark.getStart());
        Element2 localPara = doc.getParagraph(localStart);
        Element2[] elements = ElementUtil.getRangeLeaves(doc, localStart, doc.getPosition(bookmark.getEnd()) - localStart);

        Object[] bnStrAndAttr = getBNStrAndAttr(localPara);
        if (bnStrAndAttr != null) {
            vec.add((String) bnStrAndAttr[0]);
            vector.add(getResultAttr((ESimpleAttributeSet) bnStrAndAttr[1]));
            chars = ((String) bnStrAndAttr[0]).length();
        }

        if (elements != null) {
            String temp = null;
            boolean isFirstelement = true;
            setDocAttr();
            for (int i = 0; i < elements.length; i++) {
                Element2 leaf = elements[i];
                if (asm.isHiddenForView2(leaf.getAttributes(), localPara, docAttr, false))
                    continue;
                int[] revisionContent = asm.getRevision(leaf.getAttributes());
                if (revisionContent != null && asm.getRevisionType(revisionContent, 0) == 2)
                    continue;
                int styleID = asm.getStyleID(asm.getStyle(asm.getBasedStyle(leaf)));
                if (styleID == 38 || styleID == 42)
                    continue;
                else {
                    ShapeObject shape = SolidLinkUtils.getSolidAt(doc, asm.getAutoshape(leaf.getAttributes()));
                    if (shape != null) {
                        if (shape.getLayoutType() != 6)
                            continue;
                        if (isFirstelement && bnStrAndAttr != null) {
                            vec.add("  ");
                            vector.add(getResultAttr(new ESimpleAttributeSet()));
                            chars += 2;
                        }
                        isFirstelement = false;
                        long locOffset = Math.max(localStart, localPara.getStartOffset(doc));
                        for (int p = 0; p < i; p++) {
                            locOffset += elements[p].getLength(doc);
                        }
                        pos.add(new Integer(doc.createPosition(locOffset, true)));
                        pos.add(new Long(start + chars));

                    } else {
                        char[] ch = filterChar(((Text) leaf).getChars().clone());
                        if (isFirstelement && ch.length > 0)
                            ch = delFirstSpace(ch);
                        if (ch.length <= 0)
                            continue;

                        if (isFirstelement && bnStrAndAttr != null) {
                            vec.add("  ");
                            vector.add(getResultAttr(new ESimpleAttributeSet()));
                            chars += 2;
                        }

                        temp = new String(ch);
                        isFirstelement = false;
                        ESimpleAttributeSet attrSet = filterAttr(new ESimpleAttributeSet(leaf.getAttributes(), doc), localPara);

                        // 拼音属性
                        PinYinInfo pinYinInfo = doc.getAttributeStyleManager().getPinYin(attrSet);
                        if (pinYinInfo != null) {
                            pinYinInfo = (PinYinInfo) pinYinInfo.clone();
                            doc.getAttributeStyleManager().setPinYin(attrSet, pinYinInfo);
                        }
                        vec.add(temp);
                        vector.add(getResultAttr(attrSet));
                        chars += temp.length();
                    }
                }
            }
        }
        return chars;
    }

    private String getHeadingName(int i, STAttrStyleManager asm) {
        int style = 0;
        switch (i) {
            case 1:
                style = 1;
                break;
            case 2:
                style = 2;
                break;
            case 3:
                style = 3;
                break;
            case 4:
                style = 4;
                break;
            case 5:
                style = 5;
                break;
            case 6:
                style = 6;
                break;
            case 7:
                style = 7;
                break;
            case 8:
                style = 8;
                break;
            case 9:
                style = 9;
                break;
            default:
                return "";
        }
        return asm.getStyleName(asm.getStyleIndexByID(style));
    }

    private ESimpleAttributeSet getResultAttr(ESimpleAttributeSet attr) {
        doc.getAttributeStyleManager().setIsField(attr, true);
        doc.getAttributeStyleManager().setFieldHidden(attr, false);
        return attr;
    }

    private long getStartBookmark(long start, long end) {
        char ch;
        while (true) {
            if (start < end) {
                ch = doc.getChar(start);
                if (ch == '\n' || ch == '\u000b' || ch == '\f' || ch == '\r' || ch == '\u000e' || ch == '\u000f') {
                    start++;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return start;
    }

    private String[] getStyles(int[] outlineStyle, String[][] otherStyle, STAttrStyleManager asm) {
        Vector vec = new Vector();
        String[] outlinesindex = null;
        if (outlineStyle != null) {
            outlinesindex = new String[outlineStyle.length];
            for (int i = 0; i < outlineStyle.length; i++) {
                outlinesindex[i] = getHeadingName(outlineStyle[i], asm);
                vec.add(outlinesindex[i]);
                vec.add(String.valueOf(outlineStyle[i]));
            }
            if (outlineStyle.length > 0) {
                String[] styles = asm.getValidStyleNames();
                for (int i = 0; i < styles.length; i++) {
                    int based = asm.getBasedStyle(new ESimpleAttributeSet(asm.getStyle(styles[i])));
                    while (based >= 0) {
                        int index = Arrays.binarySearch(outlinesindex, asm.getStyleName(based));
                        if (index >= 0) {
                            for (int j = 0; j < vec.size(); j += 2) {
                                if (((String) vec.get(j)).equals(asm.getStyleName(based))) {
                                    vec.add(styles[i]);
                                    vec.add((String) vec.get(j + 1));
                                    break;
                                }
                            }
                            break;
                        }
                        based = asm.getBasedStyle(new ESimpleAttributeSet(asm.getStyle(based)));
                    }
                }
            }
        }

        if (otherStyle != null) {
            for (int j = 0; j < otherStyle.length; j++) {
                vec.add(otherStyle[j][0].trim());
                vec.add(otherStyle[j][1].trim());
            }
        }
        if (vec.size() < 1) {
            for (int i = 1; i <= 9; i++) {
                vec.add(getHeadingName(i, asm));
                vec.add(String.valueOf(i));
            }
        }
        return (String[]) vec.toArray(new String[]{
                null
        });

    }

    private int getTOCStyleID(int styleLevel) {
        switch (styleLevel) {
            case 1:
                return 19;
            case 2:
                return 20;
            case 3:
                return 21;
            case 4:
                return 22;
            case 5:
                return 23;
            case 6:
                return 24;
            case 7:
                return 25;
            case 8:
                return 26;
            case 9:
                return 27;
            default:
                return 19;
        }

    }

    private float getTabLength(long offset) {
        WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
        AttributeSet2 docAttr = doc.getSection(offset).getAttributes();
        Element2 para = doc.getParagraph0(offset);
        short[] tabSets = asm.getTabset(para);
        int tabCount = AttributeUtil.getTabCount(tabSets);
        if (tabCount != 0) {
            // the paragraph's last (rightmost) stop: where the right-aligned page numbers go
            return AttributeUtil.getTabPosition(tabSets, tabCount - 1);
        }
        if (asm.getColumnCount(docAttr) > 1)
            return asm.getColumnWidth(docAttr)[0];

        short[] paper = asm.getSectionPaper(docAttr);

        float leftMargin;
        float rightMargin;
        float width;

        int textDirection = asm.getTextDirection(docAttr);
        short[] docMargin = asm.getSectionMargin(docAttr);
        if (textDirection == 0 || textDirection == 4) {
            width = asm.getPaperWidth(paper);
            leftMargin = asm.getLeftMargin(docMargin);
            rightMargin = asm.getRightMargin(docMargin);

        } else {
            width = asm.getPaperHeight(paper);
            leftMargin = asm.getAboveMargin(docMargin);
            rightMargin = asm.getBelowMargin(docMargin);
        }
        int gutterPosition = asm.getBindingLinePosition((AttributeSet2) doc);
        float innerSpace = 0F;
        if (gutterPosition == 0) {
            innerSpace = asm.getBindingLine(docMargin);
        }

        return width - leftMargin - rightMargin - innerSpace;
    }

    private long getTocStartOffset(long start, long end) {
        SimpleTextView control = TextControl.getActiveView();
        WPCaretHandler caret = (WPCaretHandler) control.getCaret();
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vec = fieldHandler.getSeriesFields(86, 0L);
        int num = -1;
        boolean isLegal = false;
        if (vec != null && vec.size() > 0) {
            int size = vec.size();
            for (int i = 0; i < size; i++) {
                Field field = vec.get(i);
                long fieldStart = field.getStartOffset(doc);
                long fieldEnd = field.getEndOffset(doc);
                if ((fieldStart <= start && fieldStart < end && start < fieldEnd && end < fieldEnd) || (start <= fieldStart && fieldEnd <= end)) {
                    num = i;
                    isLegal = true;
                    break;
                }
            }
        }

        long tocFieldStart = -1L;
        if (!isLegal) {
            if (vec == null || vec.size() == 0) {// 未插入任何目录
                control.remove(start, end - start);
                tocFieldStart = start;
            } else {// 上一个目录前插入目录
                Field startField = vec.get(0);
                tocFieldStart = startField.getStartOffset(doc);
                long tocFieldEnd = startField.getEndOffset(doc);
                caret.selectRange(tocFieldStart, tocFieldEnd, false);
                caret.scrollToCaret();
                int msgId = AwManager.showErrorKey("q60897");
                if (msgId == 0) {// 删除上一个目录并插入
                    if ((doc.getChar(tocFieldEnd) == '\n') || (doc.getChar(tocFieldEnd) == '\r'))
                        tocFieldEnd += 1L;
                    replaceToc(tocFieldStart, tocFieldEnd - tocFieldStart, startField, control);
                    return tocFieldStart;
                } else if (msgId == 1) {// 不删除上一个目录直接插入目录，删除新目录插入点的内容
                    caret.selectRange(start, end, false);
                    control.remove(start, end - start);
                    tocFieldStart = start;
                } else {// 不删除上一个目录直接取消插入目录
                    if (start != end)
                        caret.selectRange(start, end, false);
                    else
                        caret.moveCaret(start);
                    return -1L;
                }
            }
        } else {
            Field nextNodeToc = vec.get(num);
            long nextTocFieldStart = nextNodeToc.getStartOffset(doc);
            long nextTOCFieldEnd = nextNodeToc.getEndOffset(doc);
            caret.selectRange(nextTocFieldStart, nextTOCFieldEnd, false);
            if ((doc.getChar(nextTOCFieldEnd) == '\n') || (doc.getChar(nextTOCFieldEnd) == '\r'))
                nextTOCFieldEnd += 1L;
            // 插入点在范围内，则删除之
            if (nextTocFieldStart <= start && start < nextTOCFieldEnd && end <= nextTOCFieldEnd) {
                int msgId = AwManager.showErrorKey("q50579");
                if (msgId == 0) {// 删除旧目录并插入新目录
                    replaceToc(nextTocFieldStart, nextTOCFieldEnd - nextTocFieldStart, nextNodeToc, control);
                    tocFieldStart = nextTocFieldStart;
                } else {// 插新目录则取消目录
                    if (start != end) {
                        caret.selectRange(start, end, false);
                    } else
                        caret.moveCaret(start);
                    tocFieldStart = -1;
                }
            } else// 插在代码范围外
            {
                int msgId = AwManager.showErrorKey("q60897");
                if (msgId == 0) {// 删除上一个目录并插入
                    replaceToc(nextTocFieldStart, nextTOCFieldEnd - nextTocFieldStart, nextNodeToc, control);
                    tocFieldStart = nextTocFieldStart;
                } else if (msgId == 1) {// 不删除范围不在目录范围内的直接插入目录
                    caret.selectRange(start, end, false);
                    control.remove(start, end - start);
                    tocFieldStart = start;
                } else {// 不删除上一个目录直接取消插入目录
                    caret.selectRange(start, end, false);
                    tocFieldStart = -1L;
                }

            }
        }

        return tocFieldStart;

    }

    private int searchStyle(String[] arr, String str) {
        if (arr != null) {
            if (arr.length > 0) {
                int i = 0;
                for (; i < arr.length; i = i + 2) {
                    if (arr[i].equalsIgnoreCase(str)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    private void setDocAttr() {
        docAttr.reset();
        docAttr.showHidden = SheetOptions.isDocShowHidden2((WPDocument) (doc));
        docAttr.showAll = SheetOptions.isDocShowAll2((WPDocument) (doc));
    }

    public void setUpdateInfo(Field range, long area, long areaLength) {
        if (doc.getAttributeStyleManager().getDocProtectMode((AttributeSet2) doc) == 4) {
            return;
        }

        if (vec == null)
            vec = new Vector();
        else
            vec.clear();
        while (range != null) {
            if (range.getFieldID() == 86) {
                long startOffset = range.getStartOffset(doc);
                int cord = 2;
                if (ElementFactory.getAreaType(startOffset) == 0L && hasFieldChild(range, 71) != null)
                    cord = 1;
                vec.add(range);
                vec.add(new Integer(cord));
            }
            range = range.getNextField(doc);
            if (range == null || range.getStartOffset(doc) >= area + areaLength)
                break;

        }
    }

    public void tocResult(Field range) {
        tocResult(range, true);
    }

    public void update(Field range) {
        if (doc.getAttributeStyleManager().getDocProtectMode((AttributeSet2) doc) == 4) {
            return;
        }
        int ret = 2;
        if (vec != null) {
            for (int i = 0; i < vec.size(); i += 2) {
                if (vec.get(i) == range) {
                    ret = (Integer) vec.get(i + 1);
                    vec.remove(i);
                    vec.remove(i);
                    break;
                }
            }
        }
        if (ret == 2) {
            if (doc.getParagraph(range.getEndOffset(doc) - 1).getStartOffset(doc) == range.getEndOffset(doc) - 1)
                doc.insertString(range.getEndOffset(doc), "\n", new ESimpleAttributeSet());
            SimpleTextView replaceRange = TextControl.getActiveView();
            replaceToc(range.getMiddleOffset(doc), range.getEndOffset(doc) - 1 - range.getMiddleOffset(doc), range, replaceRange);
            long start = range.getStartOffset(doc);
            Element2 para = doc.getParagraph(start);
            if (start != para.getStartOffset(doc)) {
                doc.insertString(start, "\n", new ESimpleAttributeSet());
                ESimpleAttributeSet attrSet = new ESimpleAttributeSet();
                doc.getAttributeStyleManager().setBNIndex(attrSet, -1);
                doc.getAttributeStyleManager().setBNLevel(attrSet, (byte) -1);
                doc.setParagraphAttributes(start, 1, attrSet);
                BNUtility.changeListSequences(para, null, 8);
            }
            tocResult(range, false);
        } else if (ret == 1) {
            SimpleTextView control = TextControl.getActiveView();
            if (control != null)
                SelectionOps.relayout(control);
            updatePage(range);
        }
    }

    private void tocResult(Field toc, boolean qqq) {

        STAttrStyleManager asm = doc.getAttributeStyleManager();
        int totalStyle = 0;
        long startOffset = toc.getMiddleOffset(doc);
        ESimpleAttributeSet attr = getResultAttr(new ESimpleAttributeSet());
        ESimpleAttributeSet modelAttr = getResultAttr(new ESimpleAttributeSet(doc.getLeaf(toc.getStartOffset(doc) + 2).getAttributes(), doc));
        if (ElementFactory.getAreaType(startOffset) != 0) {
            asm.setBold(modelAttr, true);
            doc.insertString(startOffset, ResultStrings.NOT_IN_MAIN_TEXT, modelAttr);
            return;
        }
        doc.insertString(toc.getEndOffset(doc), "\n", new ESimpleAttributeSet());

        ESimpleAttributeSet paraAttr = new ESimpleAttributeSet();
        asm.setWillDeletedTabset(paraAttr, new float[]{Float.MIN_VALUE});
        asm.setBasedStyle(paraAttr, Integer.MIN_VALUE);
        if (asm.getRevision(doc.getParagraph(startOffset)) != null) {
            asm.setRevision(paraAttr, null);
            StyleUtil.setAttribute(paraAttr, 16362, Integer.MIN_VALUE);
        }
        ((WPDocument) doc).setParagraphAttributes(startOffset, 1, paraAttr);
        paraAttr = new ESimpleAttributeSet();
        asm.setBNIndex(paraAttr, -1);
        asm.setBNLevel(paraAttr, (byte) -1);
        ((WPDocument) doc).setParagraphAttributes(startOffset, 1, paraAttr);
        Element2 para = doc.getParagraph(startOffset);
        BNUtility.changeListSequences(para, null, 8);

        boolean findTocStyle = false;
        Vector sBMList = null;
        int bmNum = 0;
        String code = FieldUtility.getFieldCode(doc, toc);
        if (code != null) {
            sBMList = createBookmarks(code);
            bmNum = sBMList.size();
            bmNum = bmNum / 2;
        }
        if (bmNum > 0)
            findTocStyle = true;
        if (findTocStyle) {
            boolean foundPage = FieldUtility.hasPage(code);
            boolean foundRightAlign = FieldUtility.hasRightAlignTOC(code);
            SimpleTextView control = TextControl.getActiveView();
            Vector pageNumberStr = new Vector();
            String dot = "";
            if (foundPage) { // 是否有对齐页码
                if (foundRightAlign)
                    dot = "\t";
                else
                    dot = " ";
            }
            long[] starts = null;
            starts = new long[(FieldUtility.hasPage(code) ? 2 : 1) * bmNum * 3];
            Vector strVec = new Vector();
            Vector attrVec = new Vector();
            Vector posVec = new Vector();
            ESimpleAttributeSet codeAttr = getCodeAttr(new ESimpleAttributeSet());
            // 当前条目在结果中的插入位置
            long curOffset = startOffset;
            int chars, index, sBmId;
            Bookmark lBM = null;
            int pagenumberFormat = -1;
            PageNumberValue pgnv = null;
            AttributeSet2 lastSep = null;
            index = 0;
            chars = 0;
            sBmId = 0;
            for (; sBmId < sBMList.size(); sBmId = sBmId + 2) {
                lBM = (Bookmark) sBMList.get(sBmId);
                starts[index] = curOffset;
                String hyperlinkStr = "Hyperlink \\l \"" + lBM.getName() + "\"";
                curOffset += (hyperlinkStr.length() + 2);
                starts[index + 1] = curOffset;
                strVec.add("{" + hyperlinkStr + "|");
                attrVec.add(codeAttr);
                chars = getEntry(curOffset, lBM, strVec, attrVec, posVec);
                curOffset += chars;

                String str = "";
                if (foundPage) {
                    curOffset += dot.length();
                    strVec.add(dot);
                    attrVec.add(attr);
                    starts[index + 3] = curOffset;
                    String hyperText = "PageRef " + lBM.getName() + " \\h";
                    curOffset += hyperText.length() + 2;
                    starts[index + 4] = curOffset;
                    strVec.add("{" + hyperText + "|");
                    attrVec.add(codeAttr);
                    AttributeSet2 currSep = doc.getSection(lBM.getStart(doc)).getAttributes();
                    if (sBmId == 0 || (lastSep != null && lastSep != currSep)) {
                        pgnv = ((WPStyleManager) (doc.getAttributeStyleManager())).getPageNumberValue(currSep);
                        pagenumberFormat = FieldUtility.getNumberFormat(pgnv.getFormatText());
                        lastSep = currSep;
                    }
                    str = getPageStr(control, lBM, pgnv, pagenumberFormat);
                    chars = str.length();
                    curOffset += chars;
                    strVec.add(str);
                    attrVec.add(attr);
                    pageNumberStr.add(str);
                    curOffset += 1;
                    starts[index + 5] = curOffset;
                    str = "}";
                }

                curOffset += 1;
                str += "}";
                starts[index + 2] = curOffset;
                strVec.add(str);
                attrVec.add(codeAttr);
                index += foundPage ? 6 : 3;

                if (sBmId != sBMList.size() - 2) {
                    strVec.add("\n");
                    attrVec.add(attr);
                    curOffset += 1;
                }
            }

            String[] s = (String[]) strVec.toArray(new String[]{});
            doc.insertString(startOffset, s, String.join("", s), (AttributeSet2[]) (attrVec.toArray(new ESimpleAttributeSet[]{})));
            Field[] fieldRanges = ((FieldHandler) doc.getHandler(4)).createFields(toc, starts, foundPage ? new int[]{66, 71} : new int[]{66});

            ESimpleAttributeSet paraSet = new ESimpleAttributeSet();
            if (foundRightAlign) {
                float tabLength = getTabLength(startOffset);
                int leader = FieldUtility.getTocLeader(code);
                short[] tabSets = WPAttributeUtil.createTab(tabLength, 2, leader);
                asm.setTabset(paraSet, tabSets);
            }
            for (int i = 0; i < bmNum; i++) {
                totalStyle = doc.getAttributeStyleManager().getStyleIndexByID((Integer) sBMList.get(i * 2 + 1));
                ((WPDocument) doc).setParagraphStyle(starts[(foundPage ? 6 : 3) * i], 1L, totalStyle);
                if (foundRightAlign)
                    ((WPDocument) doc).setParagraphAttributes(starts[(foundPage ? 6 : 3) * i], 1L, paraSet);
            }

            int astArraySize = posVec.size();
            if (astArraySize > 0) {
                for (int i = 1; i < astArraySize; i = i + 2) {
                    posVec.set(i, new Integer(doc.createPosition(((Long) posVec.get(i)).longValue(), true)));
                }
                for (int i = 0; i < astArraySize; i = i + 2) {
                    ClipItem data = ClipboardHelper.newItem();
                    doc.copy(doc.getPosition(((Integer) posVec.get(i)).intValue()), 1L, data);
                    doc.paste(doc.getPosition(((Integer) posVec.get(i + 1)).intValue()), data);
                }
            }

            if (!qqq) {
                long offset = toc.getEndOffset(doc);
                offset++;
                if (offset < doc.getAreaEndOffset(toc.getEndOffset(doc)))
                    doc.remove(offset, 1);
            }
            long end = ((Bookmark) sBMList.get(sBMList.size() - 2)).getEnd(doc);
            boolean prepara = true;
            if (end < toc.getStartOffset(doc)) {
                prepara = false;
            }
            if (foundPage && prepara) {
                layoutPages();
                for (int i = 0; i < bmNum; i++) {
                    int sBMindex = i * 2;
                    Bookmark lBm = (Bookmark) sBMList.get(sBMindex);
                    AttributeSet2 currSep = doc.getSection(lBm.getStart(doc)).getAttributes();
                    if (i == 0 || (lastSep != null && lastSep != currSep)) {
                        pgnv = ((WPStyleManager) doc.getAttributeStyleManager()).getPageNumberValue(currSep);
                        pagenumberFormat = FieldUtility.getNumberFormat(pgnv.getFormatText());

                        lastSep = currSep;
                    }
                    String str = getPageStr(control, lBm, pgnv, pagenumberFormat);
                    String old = (String) pageNumberStr.get(i);
                    if (!old.equals(str))
                        doc.replaceText(fieldRanges[sBMindex + 1].getMiddleOffset(doc), old.length(), str);
                }
            }

        } else {
            asm.setBold(modelAttr, true);
            doc.insertString(startOffset, ResultStrings.NO_ENTRIES, modelAttr);
            long para1Start = startOffset;
            doc.setParagraphStyle(para1Start, 1, 0);
            doc.remove(toc.getEndOffset(doc), 1);
            ESimpleAttributeSet paraSet = new ESimpleAttributeSet(new short[]{
                    -9, 0, 0
            });
            doc.setParagraphAttributes(para1Start, 1, paraSet);

        }

    }

    private Vector createBookmarks(String code) {
        STAttrStyleManager asm = doc.getAttributeStyleManager();
        Vector v = new Vector();
        int[] outlineStyle = FieldUtility.getStyle(code);
        String[] styles = getStyles(outlineStyle, FieldUtility.getOtherStyles(code), asm);
        boolean hasOutline = FieldUtility.hasOutline(code);
        setDocAttr();
        long areaEnd = doc.getAreaEndOffset(0L);
        ElementCursor cursor = doc.getParagraphPath(0L);
        ElementCursor lastCursor = cursor;
        while (cursor != null && cursor.getStartOffset3() < areaEnd) {
            Element2 para = cursor.getCurrent();
            cursor = cursor.next();
            if (cursor != null)
                lastCursor = cursor;
            if (para.getLength(doc) == 1L && TableUtils.isTableRowEnd(para.getStartOffset(doc), doc))
                continue;
            AttributeSet2 attr = para.getAttributes();
            int paraLevel = asm.getParaLevel(para);
            String styleName = asm.getStyleName(asm.getBasedStyle(attr));
            int size = v.size();
            int level = 1;
            if (hasOutline) {
                if (outlineStyle != null && Arrays.binarySearch(outlineStyle, paraLevel) >= 0) {
                    createBMForPara(para, v);
                    if (size != v.size()) {
                        int outlineLevel = outlineStyle[Arrays.binarySearch(outlineStyle, paraLevel)];
                        v.add(new Integer(getTOCStyleID(outlineLevel)));
                    }
                    continue;
                }
            } else if (searchStyle(styles, styleName) >= 0) {
                createBMForPara(para, v);
                if (size != v.size()) {
                    try {
                        level = Integer.valueOf(styles[searchStyle(styles, styleName) + 1]);
                    } catch (NumberFormatException e) {
                        // 级别不是数字时使用默认级别
                    }
                    v.add(new Integer(getTOCStyleID(level)));
                }
                continue;
            }
            // 取段落中第一个可见且非空白叶子的样式
            Element2[] leaves = ElementUtil.getParagraphLeaves(doc, para);
            String leafStyle = "";
            for (int i = 0; i < leaves.length; i++) {
                if (!asm.isHiddenForView2(leaves[i].getAttributes(), para.getAttributes(), docAttr, false)
                        && String.valueOf(((Text) leaves[i]).getChars()).trim().length() > 0) {
                    leafStyle = asm.getStyleName(asm.getBasedStyle(leaves[i].getAttributes()));
                    break;
                }
            }
            if (searchStyle(styles, leafStyle) >= 0) {
                createBMForLeaf(para, v, leafStyle);
                if (size != v.size()) {
                    int leafLevel;
                    try {
                        leafLevel = Integer.valueOf(styles[searchStyle(styles, leafStyle) + 1]);
                    } catch (NumberFormatException e) {
                        leafLevel = 1;
                    }
                    v.add(Integer.valueOf(getTOCStyleID(leafLevel)));
                }
            }
        }
        ElementCursor.recycle(lastCursor);
        return v;
    }

    private void layoutPages() {
        SimpleTextView control = TextControl.getActiveView();
        PageLayoutView root = (PageLayoutView) (TextControl.getManager().getIRoot(control.getDocument(), 10));
        while (!root.isLayoutComplete())
            root.layoutStep();
    }

}
