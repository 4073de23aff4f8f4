package emo.wp.funcs.indexandtoc;

import app.editor.control.DocumentHolder;
import doc.model.api.Document2;
import doc.model.api.Element2;
import doc.model.api.TextBuffer;
import app.error.strings.IndexErrorStrings;
import app.util.AwManager;

import emo.commonkit.Units;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.view.LayoutState;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;

import java.util.Vector;

/**
 * 索引和目录处理器
 */
public class IndexHandler implements DocumentHolder {
    // 索引与目录显示角色
    private IndexView indexView;
    // 文档对象
    private Document2 doc;

    public IndexHandler(Document2 doc) {
        this.doc = doc;
    }

    private boolean areaInsertXE(long pos, String mark, String code, int level, FieldHandler fieldHandler) {
        long stop = doc.getLength(0L) > 0 ? doc.getLength(0L) - 1 : 0;
        boolean flag = false;
        Element2 paragraph;
        // 查找总是从正文开头开始
        for (long offset = 0; offset <= stop; stop = doc.getLength(0L) > 0 ? doc.getLength(0L) - 1 : 0, offset = paragraph
                .getEndOffset(doc)) {
            paragraph = doc.getParagraph(offset);
            if (markInPara(paragraph, mark, code, level, fieldHandler)) {
                flag = true;
            }
        }
        return flag;
    }

    private String getEntry(Field field) {
        if (doc.getTextString(field.getMiddleOffset(doc), field.getEndOffset(doc) - field.getMiddleOffset(doc) - 1)
                .length() <= 0) {
            return "";
        }

        Element2[] eles = ParagraphUtil.getLeaves(doc, field.getMiddleOffset(doc),
                field.getEndOffset(doc) - field.getMiddleOffset(doc) - 1);
        String entry = "";
        for (int i = 0; i < eles.length; i++) {
            Element2 ele = eles[i];
            if (!doc.getAttributeStyleManager().isFieldHidden(ele.getAttributes())) {
                entry += String.valueOf(((TextBuffer) ele).getChars());
            }
        }

        return entry.replaceAll("[\n|\r]", "").replace("\t", " ").replace(String.valueOf('\u000b'), " ")
                .replace(String.valueOf('\f'), "").replace(String.valueOf('\u000e'), "").replace("\u000f", "")
                .replace('\u0002'+"", "").replace('\u0002'+"", "").replace('\b'+"", "").trim();
    }

    private long getIndexStartOffset(long startOffset, long endOffset) {
        SimpleTextView textControl = TextControl.getActiveView();
        SimpleTextCaret caret = (WPCaretHandler) textControl
                .getCaret();
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vector = fieldHandler.getSeriesFields(81, 0L);
        Field field = null;
        boolean flag = false;
        if (vector != null) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                field = vector.get(i);
                long fieldStart = field.getStartOffset(doc);
                long fieldEnd = field.getEndOffset(doc);
                if ((fieldStart <= startOffset && fieldStart < endOffset && startOffset < fieldEnd
                        && endOffset < fieldEnd) || (startOffset <= fieldStart && fieldEnd <= endOffset)) {
                    flag = true;
                    break;
                }
            }
        }

        if (flag) {
            long fieldStart = field.getStartOffset(doc);
            long fieldEnd = field.getEndOffset(doc);
            caret.selectRange(fieldStart, fieldEnd, false);
            if (fieldStart <= startOffset && endOffset <= fieldEnd) {
                int iResultId = AwManager.showErrorKey("q50580");
                if (iResultId == 0) {
                    textControl.remove(fieldStart, fieldEnd - fieldStart);
                    return fieldStart;
                }
                caret.selectRange(startOffset, endOffset, false);
                return -1L;
            } else {
                int iResultId = AwManager.showErrorKey("q60898");
                if (iResultId == 0) {
                    textControl.remove(fieldStart, fieldEnd - fieldStart);
                    return fieldStart;
                } else if (iResultId != 1) {
                    caret.selectRange(startOffset, endOffset, false);
                    return -1L;
                } else {
                    caret.selectRange(startOffset, endOffset, false);
                }
            }
        } else if (vector != null && vector.size() != 0) {
            field = vector.get(0);
            long fieldStart = field.getStartOffset(doc);
            long fieldEnd = field.getEndOffset(doc);
            caret.selectRange(fieldStart, fieldEnd, false);
            int iResultId = AwManager.showErrorKey("q60898");
            if (iResultId == 0) {
                textControl.remove(fieldStart, fieldEnd - fieldStart);
                return fieldStart;
            } else if (iResultId != 1) {
                caret.selectRange(startOffset, endOffset, false);
                return -1L;
            } else {
                caret.selectRange(startOffset, endOffset, false);
            }
        }

        textControl.remove(startOffset, endOffset - startOffset);
        return startOffset;
    }

    private ESimpleAttributeSet getResultAttr(ESimpleAttributeSet attr) {
        ESimpleAttributeSet lastAttr = attr.copyAttributes();
        doc.getAttributeStyleManager().setIsField(lastAttr, true);
        doc.getAttributeStyleManager().setFieldHidden(lastAttr, false);
        return lastAttr;
    }

    /**
     * 判断第一个条目是否在第二个条目前面
     * 
     * @param e1 第一个索引条目
     * @param e2 第二个索引条目
     * @return 第一个条目在第二个条目前面则为true，否则为false
     */
    private boolean isFront(String e1, String e2) {
        boolean isFront = false;
        int minLevel = Math.min(FieldUtility.getXELevel(e1), FieldUtility.getXELevel(e2));
        int i = 0;
        for (; i < minLevel; i++) {
            String subEntry1 = FieldUtility.getXESubEntry(e1, i);
            String subEntry2 = FieldUtility.getXESubEntry(e2, i);
            if (subEntry1.compareToIgnoreCase(subEntry2) < 0) {
                isFront = true;
                break;
            } else if (subEntry1.compareToIgnoreCase(subEntry2) > 0) {
                break;
            }
        }

        // 各级条目都相同时，级数少的条目在前面
        if (i >= minLevel && FieldUtility.getXELevel(e1) < FieldUtility.getXELevel(e2)) {
            isFront = true;
        }
        return isFront;
    }

    private boolean isHiddenInArea(long startOffset, long endOffset) {
        boolean isHidden = false;
        long offset = startOffset;
        while (offset < endOffset && !isHidden) {
            if (doc.getAttributeStyleManager().isHidden(doc.getLeaf(offset).getAttributes())) {
                isHidden = true;
            } else {
                offset = doc.getLeafEndOffset(offset) + 1;
            }
        }
        return isHidden;
    }

    private boolean markInPara(Element2 para, String mark, String code, int level, FieldHandler fieldHandler) {
        long paraStart = para.getStartOffset(doc);
        long paraEnd = para.getLength(doc);
        String strPara = doc.getTextString(paraStart, para.getLength(doc));
        boolean flag = false;
        int pos = 0;

        long startIndex = strPara.indexOf(mark, pos);
        long endIndex;
        long offset;
        while (pos < paraEnd && startIndex != -1) {
            startIndex = paraStart + startIndex;
            endIndex = startIndex + mark.length();
            // 标记后面不是域时插入索引条目域
            if (!doc.getAttributeStyleManager().isField(doc.getLeaf(endIndex).getAttributes())) {
                // 是否有隐藏字符
                if (isHiddenInArea(startIndex, endIndex)) {
                    pos = (int) (mark.length() + startIndex - paraStart);
                } else {
                    Field field = fieldHandler.insertField(endIndex, 87, code);
                    long fieldStart = field.getStartOffset(doc);
                    if (level != 1) {
                        // 更新片段的开始与终止位置及索引条目
                        Field outside = fieldHandler.getOutsideField(fieldStart);
                        pos = (int) (outside.getEndOffset(doc) - paraStart);
                        paraEnd = para.getLength(doc);
                        strPara = doc.getTextString(paraStart, para.getLength(doc));
                        flag = true;
                    } else {
                        return true;
                    }
                }
            } else {
                offset = endIndex;
                if (fieldHandler.getOutsideField(offset).getFieldID() != 87
                        || (level == 1 && !getEntry(fieldHandler.getOutsideField(offset))
                                .equalsIgnoreCase(FieldUtility.getSEQLabel(code)))
                        || (level != 1 && !getEntry(fieldHandler.getOutsideField(offset))
                                .equalsIgnoreCase(FieldUtility.getXESubEntry(FieldUtility.getSEQLabel(code), 1)))) {
                    // 跳过这个域继续查找
                    pos = (int) (fieldHandler.getOutsideField(offset).getEndOffset(doc) - paraStart);
                } else {
                    break;
                }
            }

            startIndex = strPara.indexOf(mark, pos);
        }

        return flag;
    }

    private boolean setColumn(Field field) {
        int count = FieldUtility.getIndexColumnCount(FieldUtility.getFieldCode(doc, field));
        if (count == 0 || count > 4) {
            return false;
        }
        long offset = field.getMiddleOffset(doc);
        doc.insertBreak(offset, new ESimpleAttributeSet(), 3, 1);
        doc.insertBreak(offset + 1, new ESimpleAttributeSet(), 3, 1);
        Element2 section = doc.getSection(offset + 1);
        long sectionStart = section.getStartOffset(doc);

        LayoutState state = new LayoutState();
        doc.getAttributeStyleManager().fillPageAttrForView(section.getAttributes(), state);
        float rightIndent = 50;
        float[] widths = new float[count];
        float[] spaces = new float[count];
        widths[0] = (state.pageWidth - state.leftMargin - state.rightMargin - rightIndent * (count - 1)) / count;
        widths[0] = widths[0] / Units.scale;
        spaces[0] = rightIndent / Units.scale;

        for (int i = 1; i < count; i++) {
            widths[i] = widths[0];
            spaces[i] = spaces[0];
        }

        ESimpleAttributeSet attr = new ESimpleAttributeSet();
        doc.getAttributeStyleManager().setColumnCount(attr, count);
        doc.getAttributeStyleManager().setColumnIsSameWidth(attr, true);
        doc.getAttributeStyleManager().setColumnWidth(attr, widths);
        doc.getAttributeStyleManager().setColumnSpace(attr, spaces);
        doc.setSectionAttributes(sectionStart, section.getEndOffset(doc) - sectionStart, attr);

        return true;
    }

    /**
     * 通过从小到大方式对索引条目进行排序
     * 
     * @param entries 包含索引条目的集合
     * @return 按条目从小到大排列的集合，依次存放索引域和其条目文本
     */
    private Vector sortXEVector(Vector entries) {
        Vector sortedEntries = new Vector();
        int size = entries.size();
        for (int i = 0; i < size; i++) {
            Field ef = (Field) entries.get(i);
            String e2 = getEntry(ef);
            if (e2 != "") {
                int s = sortedEntries.size();
                int j = 0;
                for (; j < s; j += 2) {
                    String e1 = (String) sortedEntries.get(j + 1);
                    boolean isFront = isFront(e2, e1);
                    if (isFront) {
                        break;
                    }
                }
                if (j < s) {
                    // j没有跳到最后
                    sortedEntries.add(j, ef);
                    sortedEntries.add(j + 1, e2);
                } else {
                    sortedEntries.add(ef);
                    sortedEntries.add(e2);
                }
            }
        }
        return sortedEntries;
    }

    @Override
    public void dispose() {
        this.doc = null;
        this.indexView = null;
    }

    /**
     * 重设索引条目
     * 
     * @param field 要重设的索引域
     * @param code 新的域代码
     */
    public void editXEField(Field field, String code) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        ESimpleAttributeSet sourceAttr = TextControl
                .createAttributeSet(doc, doc.getLeaf(field.getStartOffset(doc) + 1).getAttributes());
        SimpleTextView textControl = TextControl.getActiveView();
        // 删去索引域中的内容，再添加新索引条目
        textControl.remove(field.getStartOffset(doc) + 1, field.getMiddleOffset(doc) - field.getStartOffset(doc) - 2);
        textControl.remove(field.getMiddleOffset(doc), field.getEndOffset(doc) - field.getMiddleOffset(doc) - 1);
        fieldHandler.insertCode(field.getStartOffset(doc) + 1, code, sourceAttr, true);
        doc.insertString(field.getMiddleOffset(doc),
                FieldUtility.getSEQLabel(FieldUtility.getFieldCode(doc, field)),
                getResultAttr(sourceAttr));
    }

    @Override
    public Document2 getDocument() {
        return doc;
    }

    public int getHandlerType() {
        return 12;
    }

    /**
     * 获取一段内容所在或所包含的索引域的代码
     * 
     * @param startOffset 开始位置
     * @param endOffset 结束位置
     * @return String 该索引域的代码，没有时为空串
     */
    public String getIndexCode(long startOffset, long endOffset) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vector = fieldHandler.getSeriesFields(81, 0L);
        Field field = null;
        boolean flag = false;
        if (vector != null) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                field = vector.get(i);
                if ((field.getStartOffset(doc) <= startOffset && field.getEndOffset(doc) >= endOffset)
                        || (startOffset <= field.getStartOffset(doc) && endOffset >= field.getEndOffset(doc))) {
                    flag = true;
                    break;
                }
            }
        }
        return flag ? FieldUtility.getFieldCode(doc, field) : "";
    }

    public Field getIndexField(long start, long end) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vector = fieldHandler.getSeriesFields(81, 0L);
        if (vector != null) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                Field field = vector.get(i);
                if ((field.getStartOffset(doc) <= start && field.getEndOffset(doc) >= end)
                        || (start <= field.getStartOffset(doc) && end >= field.getEndOffset(doc))) {
                    return field;
                }
            }
        }
        return null;
    }

    /**
     * 获取索引条目的主条目和子条目
     * 
     * @param field 索引域
     * @return 包含主条目和子条目的数组
     */
    public String[] getMainAndSubEntry(Field field) {
        String entry = getEntry(field);
        String mainEntry = entry;
        // 有二级索引条目
        String subEntry = "";
        int subStart = entry.indexOf(":");
        if (subStart != -1) {
            mainEntry = entry.substring(0, subStart);
            if (subStart < entry.length()) {
                subEntry = entry.substring(subStart + 1);
            }
        }
        return new String[] { mainEntry, subEntry };
    }

    public Object getXEData(Field field) {
        if (field == null) {
            return null;
        }

        Vector data = new Vector();
        String code = FieldUtility.getFieldCode(doc, field);
        String[] entrys = getMainAndSubEntry(field);
        data.add(entrys[0]);
        data.add(entrys[1]);
        data.add(FieldUtility.getXEPageType(code));
        data.add(FieldUtility.getXECrossRef(code));
        data.add(FieldUtility.getXEBookmarkName(code));
        data.add(FieldUtility.isXEPageNumBold(code));
        data.add(FieldUtility.isXEPageNumItalic(code));
        return data;
    }

    public Field getXEField(long startOffset, long endOffset) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vector = fieldHandler.getSeriesFields(87, 0L);
        if (vector != null) {
            int size = vector.size();
            for (int i = 0; i < size; ++i) {
                Field field = vector.get(i);
                if ((field.getStartOffset(doc) <= startOffset && field.getEndOffset(doc) >= endOffset)
                        || (startOffset <= field.getStartOffset(doc) && endOffset >= field.getEndOffset(doc))) {
                    return field;
                }
            }
        }
        return null;
    }

    public boolean hasIndex(long startOffset, long endOffset) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vector = fieldHandler.getSeriesFields(81, startOffset, endOffset);
        boolean hasIndex = false;
        if (vector != null && vector.size() >= 1) {
            hasIndex = true;
        }
        if (!hasIndex) {
            Field outsideField = fieldHandler.getOutsideField(startOffset);
            if (outsideField != null && outsideField.getFieldID() == 81) {
                hasIndex = true;
            }
        }
        return hasIndex;
    }

    public void indexResult(Field field) {
        ESimpleAttributeSet lastAttr = getResultAttr(new ESimpleAttributeSet());
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> vector = fieldHandler.getSeriesFields(87, 0L);
        if (ElementFactory.getAreaType(field.getMiddleOffset(doc)) != 0L) {
            doc.getAttributeStyleManager().setBold(lastAttr, true);
            doc.insertString(field.getMiddleOffset(doc), IndexErrorStrings.indexError, lastAttr);
            return;
        }

        // 如果此索引域前面有内容，插入回车符
        if (field.getStartOffset(doc) != doc.getParagraph(field.getStartOffset(doc)).getStartOffset(doc)) {
            doc.insertString(field.getStartOffset(doc), "\n", new ESimpleAttributeSet());
        }
        // 文章中没有索引条目或设置了栏
        if ((ParagraphUtil.isEmptyParagraphAt(doc, field.getStartOffset(doc))
                && FieldUtility.getIndexColumnCount(FieldUtility.getFieldCode(doc, field)) > 0)
                || (vector == null || vector.size() <= 0)) {
            doc.getAttributeStyleManager().setBold(lastAttr, true);
            doc.insertString(field.getMiddleOffset(doc), IndexErrorStrings.noEntryError, lastAttr);
            return;
        }

        // 获取有序条目
        Vector sortedEntrys = sortXEVector(vector);
        if (indexView == null) {
            indexView = new IndexView(doc);
        }
        boolean setColumnSuccess = setColumn(field);
        long insertPos;
        if (!setColumnSuccess) {
            insertPos = field.getMiddleOffset(doc);
        } else {
            insertPos = field.getMiddleOffset(doc) + 1;
        }
        indexView.insert(insertPos, field, sortedEntrys, lastAttr);
    }

    public void insertAllXE(long startOffset, long endOffset, String fieldCode) {
        ESegment seg = ElementFactory.getSegment(doc, startOffset, endOffset - startOffset);
        if (seg == null) {
            return;
        }
        String mark = seg.toString();
        if (mark.equals("\r") || mark.equals("\n")) {
            return;
        }
        // 在此段内匹配
        int i = mark.indexOf("\r");
        int j = mark.indexOf("\n");
        if (i != -1 && (j == -1 || i <= j)) {
            j = i;
        }
        if (j != -1) {
            mark = mark.substring(0, j);
        }
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        int level = FieldUtility.getXELevel(FieldUtility.getSEQLabel(fieldCode));
        if (areaInsertXE(0L, mark, fieldCode, level, fieldHandler)
                || areaInsertXE(3458764513820540928L, mark, fieldCode, level, fieldHandler)
                || areaInsertXE(4611686018427387904L, mark, fieldCode, level, fieldHandler)) {
            SimpleTextView textControl = TextControl.getActiveView();
            textControl.getActionManager().barShowEditSign(textControl, true);
        } else {
            AwManager.showErrorKey("c10900");
        }

    }

    public Field insertIndex(long startOffset, long endOffset, String code) {
        Field field = null;
        long indexStartOffset = getIndexStartOffset(startOffset, endOffset);
        if (indexStartOffset != -1) {
            // 如果插入的位置不是段首，插入回车符
            if (indexStartOffset != doc.getParagraph(indexStartOffset).getStartOffset(doc)) {
                doc.insertString(indexStartOffset, "\n", new ESimpleAttributeSet());
                indexStartOffset += 1;
            }

            FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
            Vector<Field> vector = fieldHandler.getSeriesFields(87, 0L);

            // 文档中有索引条目且不是在空段中分栏时，再插入回车符
            if ((!ParagraphUtil.isEmptyParagraphAt(doc, indexStartOffset) || FieldUtility.getIndexColumnCount(code) <= 0)
                    && (vector != null && vector.size() > 0)) {
                doc.insertString(indexStartOffset, "\n", new ESimpleAttributeSet());
            }
            field = ((FieldHandler) doc.getHandler(4)).insertField(indexStartOffset,
                    81, code);
        }
        return field;
    }

    /**
     * 在指定位置插入索引条目域
     * 
     * @param startOffset 开始位置
     * @param endOffset 结束位置
     * @param fieldCode 域代码
     */
    public Field insertXE(long startOffset, long endOffset, String fieldCode) {
        SimpleTextView textControl = TextControl.getActiveView();
        textControl.getActionManager().barShowEditSign(textControl, true);
        if (startOffset != endOffset) {
            if (endOffset == doc.getLength(0L)) {
                startOffset = endOffset - 1;
            } else {
                startOffset = endOffset;
            }
        }
        return ((FieldHandler) doc.getHandler(4)).insertField(startOffset, 87,
                fieldCode);
    }

    /**
     * 移除索引条目
     * 
     * @param startOffset 开始位置
     * @param endOffset 终止位置
     * @param entryStr 欲移除的条目
     */
    public void removeIndexEntry(long startOffset, long endOffset, String entryStr) {
        FieldHandler fieldHandler = (FieldHandler) doc.getHandler(4);
        Vector<Field> indexEntries = fieldHandler.getSeriesFields(87, startOffset, endOffset);
        if (indexEntries != null && indexEntries.size() > 0) {
            int size = indexEntries.size();
            for (int i = 0; i < size; i++) {
                Field field = indexEntries.get(i);
                // 得到条目
                String entryText = doc.getTextString(field.getMiddleOffset(doc),
                        field.getEndOffset(doc) - field.getMiddleOffset(doc) - 1);
                if (entryText == null || !entryText.equals(entryStr)) {
                    continue;
                }
                doc.remove(field.getStartOffset(doc), field.getEndOffset(doc) - field.getStartOffset(doc));
            }
        }
    }

    public void xeResult(Field field) {
        ESimpleAttributeSet lastAttr = getResultAttr(new ESimpleAttributeSet());
        // 将此域设为隐藏域
        doc.getAttributeStyleManager().setFieldSpecialHidden(lastAttr, true);
        doc.insertString(field.getMiddleOffset(doc),
                FieldUtility.getSEQLabel(FieldUtility.getFieldCode(doc, field)), lastAttr);
    }
}
