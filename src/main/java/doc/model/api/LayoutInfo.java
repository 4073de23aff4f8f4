package doc.model.api;

import layout.view.LayoutView;
import emo.doors.DoorsSheet;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;

/**
 * 对象信息布局接口
 */
public interface LayoutInfo {

    /**
     * 销毁资源
     */
    void dispose();

    /**
     * 获得区域结束偏移量
     *
     * @param doc    自定义文档对象
     * @param offset 偏移量
     * @return 区域结束偏移量
     */
    long getAreaEndOffset(Document2 doc, long offset);

    /**
     * 获得区域起始偏移量
     *
     * @param doc    自定义文档对象
     * @param offset 偏移量
     * @return 区域起始偏移量
     */
    long getAreaStartOffset(Document2 doc, long offset);

    /**
     * 根据指定偏移量获得文档段落结束行
     *
     * @param endOffs 偏移量
     * @return 文档段落结束行
     */
    int getDocParaEndRow(long endOffs);

    /**
     * 根据指定偏移量获得文档段落起始行
     *
     * @param startOffs 偏移量
     * @return 文档段落起始行
     */
    int getDocParaStartRow(long startOffs);

    /**
     * 获得段落结束行
     *
     * @param startOffs 段落偏移量
     * @return 段落结束行
     */
    int getEndParagraphRow(long startOffs);

    /**
     * Maps a long document offset to an int column. It is the end-side counterpart of
     * getStartRangeCol.
     */
    int getEndRangeCol(long offs);

    /**
     * Returns an int count, not an offset, so it must not be mixed with the long positions passed
     * in.
     */
    int getParagraphCount(long startOffs);

    /**
     * 获得工作表
     *
     * @param startOffs 偏移量
     * @return 工作表
     */
    DoorsSheet getParagraphSheet(long startOffs);

    /**
     * 获得元素
     *
     * @param startOffs
     * @param beforeCount
     * @return ComposeElement
     */
    ComposeElement getRange(long startOffs, int beforeCount);

    /**
     * Count for the range at the given offset. Like the other lookups here, input is a long offset
     * and output an int.
     */
    int getRangeCount(long startOffs);

    /**
     * Returns an int index, not an offset; the same offset can give a different index once content
     * before it changes.
     */
    int getRangeIndex(long startOffs);

    /**
     * Row of the range at the offset. It is an int and is separate from the paragraph rows
     * returned above.
     */
    int getRangeRow(long startOffs);

    /**
     * 获得工作表
     *
     * @param startOffs 偏移量
     * @return 工作表
     */
    DoorsSheet getRangeSheet(long startOffs);

    /**
     * 获得根元素
     *
     * @param startOffs
     * @return Element2
     */
    Element2 getRootElement(long startOffs);

    /**
     * Index of the paragraph at the offset. It is an int index, separate from the long offset it
     * is looked up by.
     */
    int getStartParaIndex(long offs);

    /**
     * Start-side counterpart of getEndParagraphRow; both take a starting offset.
     */
    int getStartParagraphRow(long startOffs);

    /**
     * Start-side counterpart of getEndRangeCol.
     */
    int getStartRangeCol(long offs);

    /**
     * 获得视图
     *
     * @param doc  文档事件接口
     * @param view 界面视图
     * @return 视图
     */
    LayoutView[] getView(DocumentEvent doc, LayoutView view);

    /**
     * 初始化文档
     */
    void initDocument();

    /**
     * 判断是否移除
     *
     * @param offs
     * @param len
     * @param evt
     * @param act
     * @return 判断结果
     */
    boolean isRemoveJoinPre(long offs, long len, DocumentEvent evt, short act);

    /**
     * 粘贴后处理
     *
     * @param offset    偏移量
     * @param clipItem  剪贴板项
     */
    void postPaste(long offset, ClipItem clipItem);

    /**
     * 删除后处理
     *
     * @param offset 偏移量
     * @param len    长度
     */
    void postRemove(long offset, long len);

    /**
     * 插入字符串前处理
     *
     * @param offs 偏移量
     * @param str  插入的字符串
     * @param ats  属性集接口
     * @return 插入的字符串
     */
    String preInsertString(long offs, String str, AttributeSet2 ats);

    /**
     * 粘贴前处理
     *
     * @param offset   偏移量
     * @param clipItem 剪贴板项
     */
    void prevPaste(long offset, ClipItem clipItem);

    /**
     * 移除分节符
     *
     * @param off 偏移量
     * @param len 长度
     */
    void removeSection(long off, long len);

    /**
     * 替换文档
     *
     * @param start 偏移量
     * @param len   长度
     * @param str   替换的文本
     * @param ats   属性集接口
     */
    void replace(long start, long len, String str, AttributeSet2 ats);

    /**
     * 更新元素
     *
     * @param evt     文档事件接口
     * @param element ComposeElement
     */
    void updateComposeElement(DocumentEvent evt, ComposeElement element);
}
