package app.editor.control;

import app.editor2.SelectionHandler;
import doc.model.api.Document2;

/**
 * 视图数据访问接口. Viewer Document Controller.
 */
public interface EditorAccess {
    
    /**
     * 初始化配置.
     */
    void configure();
    
    /**
     * 获取文档.
     */
    Document2 getDocument();
    
    /**
     * 获取SelectionHandler.
     */
    SelectionHandler getCaret();
    
    /**
     * 文档结束位置.
     * @return 文档结束位置
     */
    long getEndOffset();

    /**
     * Length is an int, while start and end offsets are long.
     */
    int getLength();
    
    /**
     * Caret is set from two long offsets.
     */
    void setCurrentCaret(long o, long f);
    
    /**
     * 文档开始位置.
     * @return 文档开始位置
     */
    long getstartOffset();
    
    /**
     * 高亮显示指定范围的内容.
     */
    void dispalySelectText(long o1, long o2, boolean j, boolean doStyle);
    
    /**
     * 释放资源.
     */
    void dispose();

    /**
     * 高亮行文本的文档索引.
     */
    long[] getSelectionArray();
    
    void initActiveCompoundEdit();
    
    /**
     * 开启视图监听事件.
     */
    void startViewEvent();
    
    /**
     * 暂停视图监听事件.
     */
    void stopViewEvent();
    
    boolean isOpenTC();
    
    /**
     * 取文档指定区间内的文本.
     * @param o1 开始
     * @param o2 结束
     * @return 指定范围的文本
     */
    String getText(long o1, long o2);

    /**
     * 取文档指定位置上的字符.
     * @param offset 指定位置
     * @return 指定位置上的字符
     */
    char getChar(long offset);

    char[] getChars();

    /**
     * Element navigation reports its result as a boolean; getElement and getParaElement take an
     * offset, the others step from the current element.
     */
    boolean preElement();
    
    boolean nextElement();
    
    boolean getElement(long setOffset);
    
    long getParaEndOffset();
    
    boolean getParaElement(long setOffset);
    
    boolean preParaElement();
    
    boolean nextParaElement();
    
    /**
     * Paragraph start offset, paired with getParaEndOffset.
     */
    long getParastartOffset();

    /**
     * The title is passed as a string with the undoable edit update.
     */
    void fireUndoableEditUpdate(String title);

    boolean isHidden();
    
}
