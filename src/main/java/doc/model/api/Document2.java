package doc.model.api;

import app.model.OfficeCompatibility;
import app.content.ContentHolder;
import app.editor.control.DocumentHolder;
import app.editor.control.SelectionController;
import layout.view.FloatRectangle;
import app.table.model.Table;
import emo.commonobj.TableDefaults;
import app.commonobj.style.PositionMap;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.simpletext.model.undo.UndoEdit2;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ProxyDocument;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextRunBuffer;
import emo.simpletext.view.DocAttrs;
import emo.system.link.ClipItem;

import java.util.ArrayList;

/**
 * 自定义文档接口
 */
public interface Document2 extends DocumentEditor, OfficeCompatibility {

    /**
     * 添加文档操作跟踪者
     *
     * @param paramDocumentTracker
     */
    void addDocTracker(Interruptible paramDocumentTracker, byte paramByte);

    /**
     * 添加文档监听
     *
     * @param paramDocumentListener
     */
    void addDocumentListener(DocumentListener paramDocumentListener);

    /**
     * 添加Handler
     *
     * @param paramInt
     * @param paramDocumentHolder
     */
    void addHandler(int paramInt, DocumentHolder paramDocumentHolder);

    /**
     * 添加段落结束偏移量
     *
     * @param paramDocument2
     * @param paramElement2
     */
    void addParaEndOffset(Document2 paramDocument2, Element2 paramElement2);

    /**
     * 添加样式
     *
     * @param paramESimpleAttributeSet 本地属性集对象
     * @param paramString              样式名称
     * @param paramInt
     * @return
     */
    int addStyle(ESimpleAttributeSet paramESimpleAttributeSet, String paramString, int paramInt);

    /**
     * 添加撤销监听
     *
     * @param undolistener
     */
    void addUndoListener(UndoListener undolistener);


    /**
     * 更改工作表
     *
     * @param newSheet 文档表
     */
    void changeSheet(DoorsSheet newSheet);


    /**
     * 复制
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramDoorsWorkbook
     * @return
     */
    ContentHolder copy(long paramLong1, long paramLong2, DoorsWorkbook paramDoorsWorkbook);

    /**
     * 复制
     *
     * @param paramDoorsWorkbook 工作簿
     * @param paramElement       Composeelement
     * @return
     */
    ContentHolder copy(DoorsWorkbook paramDoorsWorkbook, ComposeElement paramElement);

    /**
     * 复制到剪贴板项
     *
     * @param paramLong1   偏移量1
     * @param paramLong2   偏移量2
     * @param paramClipItem 剪贴板对象
     */
    void copy(long paramLong1, long paramLong2, ClipItem paramClipItem);

    /**
     * 创建位置跟踪
     *
     * @param paramLong  偏移量
     * @param paramByte
     * @return
     */
    int createPosition(long paramLong, boolean paramByte);


    /**
     * 创建变更事件
     *
     * @param paramDocument2 自定义文档接口
     * @param paramLong1     偏移量1
     * @param paramLong2     偏移量2
     * @param paramByte      类型
     * @param paramInt       索引号
     * @return
     */
    ChangeEvent createSpecialEvent(Document2 paramDocument2, long paramLong1, long paramLong2, int paramByte, int paramInt);


    /**
     * 剪切内容
     *
     * @param paramLong1   偏移量1
     * @param paramLong2   偏移量2
     * @param paramClipItem 剪贴板对象
     */
    void cut(long paramLong1, long paramLong2, ClipItem paramClipItem);

    /**
     * 资源销毁
     */
    void dispose();

    /**
     * 判断是否存在某个Handler
     *
     * @param paramInt
     * @return
     */
    boolean existHandler(int paramInt);

    /**
     * 触发更新事件
     *
     * @param paramDocumentEvent
     */
    void fireChangedUpdate(DocumentEvent paramDocumentEvent);

    /**
     * 触发插入事件
     *
     * @param paramDocumentEvent
     */
    void fireInsertUpdate(DocumentEvent paramDocumentEvent);

    /**
     * 触发结构更新事件
     *
     * @param paramDocumentEvent
     */
    void fireStructureUpdate(DocumentEvent paramDocumentEvent);

    /**
     * 触发可撤销编辑更新事件
     *
     * @param paramUndoEdit2
     */
    void fireUndoableEditUpdate(UndoEdit2 paramUndoEdit2);

    /**
     * 获得访问线程
     *
     * @return
     */
    Thread getAccessThread();

    /**
     * 获得区域控制器
     *
     * @param paramShort
     * @return 区域控制器
     */
    AreaDirector getAreaDirector(short paramShort);

    /**
     * 获得区域结束偏移量
     *
     * @param paramLong
     * @return 区域结束偏移量
     */
    long getAreaEndOffset(long paramLong);

    /**
     * 获得区域起始偏移量
     *
     * @param paramLong
     * @return 区域起始偏移量
     */
    long getAreaStartOffset(long paramLong);


    /**
     * 获得本地属性管理器
     *
     * @return 本地属性管理器
     */
    STAttrStyleManager getAttributeStyleManager();

    /**
     * 获取本地属性集ID
     *
     * @return 本地属性ID
     */
    int getAttrsID();

    /**
     * 获取辅助工作表
     *
     * @return 辅助工作表
     */
    DoorsSheet getAuxSheet();

    /**
     * 获得元素
     *
     * @param paramLong
     * @return Element2
     */

    Element2 getBidiRun(long paramLong);

    /**
     * 获得双向文字策略
     *
     * @return BidiStrategy
     */
    BidiStrategy getBidiStrategy();

    /**
     * 获得指定偏移量的字符
     *
     * @param paramLong
     * @return 字符
     */

    char getChar(long paramLong);

    /**
     * 获得复杂文本编号
     *
     * @return 复杂文本编号
     */
    int getComplexTextNumber();

    /**
     * 获得内容类型
     *
     * @return 内容类型
     */
    int getContentType();

    /**
     * 获得当前写线程
     *
     * @return 当前写线程
     */
    Thread getCurrentWriter();

    /**
     * 获得元素
     *
     * @param paramInt1
     * @param paramInt2
     * @return Element2
     */

    Element2 getElement(int paramInt1, int paramInt2);


    /**
     * 获得元素
     *
     * @param offset    偏移量
     * @param direction 面向方向
     * @param element   元素类型
     * @return Element2对象
     */
    Element2 getElement(long offset, int direction, int element);

    /**
     * 获得尾注
     *
     * @param paramLong
     * @return Element2
     */
    Element2 getEndNote(long paramLong);

    /**
     * 获得尾注总数
     *
     * @return 总数
     */
    int getEndNoteCount();

    /**
     * 获得尾注
     *
     * @param paramInt
     * @return 尾注
     */
    Element2 getEndNoteElement(int paramInt);

    /**
     * 获得尾注索引
     *
     * @param paramLong
     * @return 尾注索引
     */
    int getEndNoteIndex(long paramLong);

    /**
     * 获得所有尾注
     *
     * @param paramLong1
     * @param paramLong2
     * @return Element2
     */
    Element2[] getEndNotes(long paramLong1, long paramLong2);

    /**
     * 获得脚注
     *
     * @param paramLong
     * @return Element2
     */

    Element2 getFootNote(long paramLong);

    /**
     * 获得脚注总数
     *
     * @return 脚注总数
     */

    int getFootNoteCount();

    /**
     * 获得脚注
     *
     * @param paramInt
     * @return 脚注
     */
    Element2 getFootNoteElement(int paramInt);

    /**
     * 获得脚注索引
     *
     * @param paramLong
     * @return 脚注索引
     */
    int getFootNoteIndex(long paramLong);

    /**
     * 获得所有脚注
     *
     * @param paramLong1
     * @param paramLong2
     * @return Element2
     */
    Element2[] getFootNotes(long paramLong1, long paramLong2);

    /**
     * 获得页脚
     *
     * @param paramLong
     * @return Element2
     */
    Element2 getFooter(long paramLong);

    /**
     * 获取页脚总数
     *
     * @return 页脚总数
     */
    int getFooterCount();

    /**
     * 获得页脚
     *
     * @param paramInt
     * @return 页脚
     */
    Element2 getFooterElement(int paramInt);


    /**
     * 获得格式化文本
     *
     * @param start    起始位置
     * @param end      结束位置
     * @param docAttrs 自定义文档属性对象
     * @param buf      缓存文本
     * @return TextRunBuffer对象
     */
    TextRunBuffer getFormattedText(long start, long end, DocAttrs docAttrs, TextRunBuffer buf);

    /**
     * 获得Handler
     *
     * @param paramInt
     * @return DocumentHolder
     */

    DocumentHolder getHandler(int paramInt);


    /**
     * 获得页眉元素
     *
     * @param paramLong 偏移量
     * @return 页眉元素
     */
    Element2 getHeader(long paramLong);

    /**
     * 获得页眉元素总数
     *
     * @return 页眉元素总数
     */
    int getHeaderCount();

    /**
     * 获得指定索引处页眉元素
     *
     * @return 页眉元素
     */
    Element2 getHeaderElement(int paramInt);


    /**
     * 获得迭代器
     *
     * @param paramLong 偏移量
     * @return 迭代器
     */
    LayoutInfo getIterator(long paramLong);

    /**
     * 获得指定位置处的叶子元素
     *
     * @param paramLong 偏移量
     * @return 元素
     */
    Element2 getLeaf(long paramLong);

    /**
     * 获得指定元素下的叶子总数
     *
     * @param paramElement2
     * @return 叶子总数
     */
    int getLeafCount0(Element2 paramElement2);

    /**
     * 获得指定位置处叶子的结束偏移量
     *
     * @param paramLong 偏移量
     * @return 结束偏移量
     */
    long getLeafEndOffset(long paramLong);

    /**
     * 获得节点路径
     *
     * @param paramLong
     * @return ElementCursor
     */

    ElementCursor getLeafPath(long paramLong);

    /**
     * 获得指定位置处叶子的起始偏移量
     *
     * @param paramLong
     * @return 起始偏移量
     */

    long getLeafStartOffset(long paramLong);

    /**
     * 获得内容长度
     *
     * @param paramLong
     * @return 内容长度
     */
    long getLength(long paramLong);

    /**
     * 获得位置跟踪对象
     *
     * @return PositionTracker
     */
    PositionTracker getPM();

    /**
     * 获得位置映射
     *
     * @return PositionMap
     */
    PositionMap getPM2();

    /**
     * 获得段落
     *
     * @param paramLong 偏移量
     * @return 段落
     */
    Element2 getParagraph(long paramLong);

    /**
     * 获得指定位置处的段落
     *
     * @param paramLong 偏移量
     * @return 指定位置处的段落
     */
    Element2 getParagraph0(long paramLong);

    /**
     * 获得指定范围及深度处的段落
     *
     * @param start 起始位置索引
     * @param dep   深度
     * @return 返回 Element2对象
     */
    Element2 getParagraph0(long start, int dep);

    /**
     * 获得段落总数
     *
     * @param end 偏移量
     * @return 段落总数
     */
    int getParagraphCount0(long end);

    /**
     * 获得段落的索引值
     *
     * @param paramLong 偏移量
     * @return 段落的索引值
     */

    int getParagraphIndex0(long paramLong);

    /**
     * 得到段落的路径
     *
     * @param paramLong 偏移量
     * @return 段落的路径
     */
    ElementCursor getParagraphPath(long paramLong);

    /**
     * 获得指定元素的多个段落
     *
     * @param paramElement2
     * @return 段落数组
     */
    Element2[] getParagraphs0(Element2 paramElement2);

    /**
     * 获得指定索引处的位置
     *
     * @param paramInt
     * @return 指定索引处的位置
     */
    long getPosition(int paramInt);

    /**
     * 获得代理文档
     *
     * @return 代理文档
     */
    ProxyDocument getProxyDocument();

    /**
     * 获得范围
     *
     * @param paramLong
     * @return 范围
     */
    Element2 getRange(long paramLong);

    /**
     * 获得修订视图模式
     *
     * @return 修订视图模式
     */
    int getRevisionViewMode();

    /**
     * 获得根元素
     *
     * @param paramLong
     * @return Element2
     */
    Element2 getRoot(long paramLong);

    /**
     * 获得分节
     *
     * @param paramLong
     * @return 分节
     */
    Element2 getSection(long paramLong);

    /**
     * 获得分节总数
     *
     * @return 分节总数
     */
    int getSectionCount();

    /**
     * 获得指定偏移量处的分节总数
     *
     * @param paramLong 偏移量
     * @return 分节总数
     */
    int getSectionCount(long paramLong);

    /**
     * 获得指定索引处的分节
     *
     * @param paramInt
     * @return 分节
     */
    Element2 getSectionElement(int paramInt);

    /**
     * 获得指定索引处的分节
     *
     * @param paramLong
     * @return 分节
     */
    Element2 getSectionElement(long paramLong, int paramInt);


    /**
     * 获得分节索引
     *
     * @param paramLong 偏移量
     * @return 分节索引
     */
    int getSectionIndex(long paramLong);

    /**
     * 获得共享属性库
     *
     * @return 共享属性库
     */
    SharedAttrLib getSharedAttrLib();

    /**
     * 获得指定偏移量处的工作表
     *
     * @param paramLong 偏移量
     * @return 指定偏移量处的工作表
     */
    DoorsSheet getSheet(long paramLong);

    /**
     * 获得系统工作表
     *
     * @return 系统工作表
     */
    DoorsSheet getSysSheet();

    /**
     * 获得表集合
     *
     * @return Table
     */
    ArrayList<Table> getTableList();

    /**
     * 获得ESegment对象
     *
     * @param paramLong1
     * @param paramLong2
     * @return ESegment对象
     */
    ESegment getText(long paramLong1, long paramLong2);

    /**
     * 获得指定偏移量处的文本范围
     *
     * @param paramLong
     * @return 指定偏移量处的文本范围
     */
    Element2 getTextRange(long paramLong);

    /**
     * 获得指定范围的字符串
     *
     * @param paramLong1
     * @param paramLong2
     * @return 指定范围的字符串
     */
    String getTextString(long paramLong1, long paramLong2);

    /**
     * 获得追踪者状态集合
     *
     * @return 追踪者状态集合
     */
    ArrayList getTrackerState();

    /**
     * 获得撤销标记
     *
     * @return 撤销标记
     */
    boolean getUndoFlag();

    /**
     * 获取撤销监听
     *
     * @return 撤销监听
     */
    UndoListener getUndoListener();

    /**
     * 获得更新管理器
     *
     * @return 更新管理器
     */
    SelectionController getUpdatemanager();


    /**
     * 插入自由表格
     *
     * @param paramLong        偏移量
     * @param attrSet2         属性集接口
     * @param tableDefault     表格默认参数
     * @param floatRect        Float矩形对象
     * @param floatWrapDis
     * @param isTextWrapTable
     * @return
     */
    Table insertFreeTable(long paramLong, AttributeSet2 attrSet2, TableDefaults tableDefault, FloatRectangle floatRect, float floatWrapDis, boolean isTextWrapTable);

    /**
     * 插入偏移量
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramBoolean
     */
    void insertOffset(long paramLong1, long paramLong2, boolean paramBoolean);

    /**
     * 插入字符串
     *
     * @param paramLong
     * @param paramString
     * @param paramAttributeSet2
     * @param paramBoolean
     */
    void insertString(long paramLong, String paramString, AttributeSet2 paramAttributeSet2, boolean paramBoolean);

    /**
     * 插入工作表
     *
     * @param paramLong
     * @param paramString
     * @param paramAttributeSet2
     */
    void insertWorkTable(long paramLong, String paramString, AttributeSet2 paramAttributeSet2);

    /**
     * 是否可以按零标记编辑
     *
     * @return true 可以  false 不可以
     */
    boolean isCanEditByZeroFlag();

    /**
     * 数据是否有效
     *
     * @return true 有效  false 无效
     */
    boolean isDataValid();

    /**
     * 是否支持FT
     *
     * @return true 支持 false 不支持
     */
    boolean isSupportFt();

    /**
     * 是否支持页码
     *
     * @return true 支持 false 不支持
     */
    boolean isSupportPageNum();

    /**
     * 是否支持跟踪修改
     *
     * @return true 支持 false 不支持
     */
    boolean isSupportTrackChange();

    /**
     * 是否同步
     *
     * @param paramDocument2
     * @return
     */
    boolean isSynch(Document2 paramDocument2);

    /**
     * 是否跟踪更改
     *
     * @return
     */
    boolean isTrackRevisions();

    /**
     * 登录同步
     *
     * @param paramDocument2
     */
    void loginSynch(Document2 paramDocument2);

    /**
     * 登出同步
     *
     * @param paramDocument2
     */
    void logoutSynch(Document2 paramDocument2);

    /**
     * 粘贴
     *
     * @param paramLong
     * @param paramContentHolder
     */
    void paste(long paramLong, ContentHolder paramContentHolder);

    /**
     * 粘贴
     *
     * @param paramContentHolder
     * @param paramComposeElement
     */
    void paste(ContentHolder paramContentHolder, ComposeElement paramComposeElement);

    /**
     * 读锁定
     */
    void readLock();

    /**
     * 读锁定
     *
     * @param paramInt
     */
    void readLock(int paramInt);

    /**
     * 读解锁
     */
    void readUnlock();

    /**
     * 读解锁
     *
     * @param paramInt
     */
    void readUnlock(int paramInt);

    /**
     * 移除文档监听
     *
     * @param paramDocumentListener
     */
    void removeDocumentListener(DocumentListener paramDocumentListener);

    /**
     * 移除偏移量
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramBoolean
     */
    void removeOffset(long paramLong1, long paramLong2, boolean paramBoolean);

    /**
     * 移除形状
     *
     * @param paramLong
     */
    void removeShapeLeaf(long paramLong);

    /**
     * 移除撤销监听
     *
     * @param undoListener
     */
    void removeUndoListener(UndoListener undoListener);

    /**
     * 替换
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramString
     * @param paramAttributeSet2
     */
    void replace(long paramLong1, long paramLong2, String paramString, AttributeSet2 paramAttributeSet2);

    /**
     * 替换文本
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramString
     * @return
     */
    boolean replaceText(long paramLong1, long paramLong2, String paramString);

    /**
     * 重设不跟踪警告
     */
    void resetNoTrackWarning();

    /**
     * 恢复结构更新
     */
    void resumeFireStructureUpdate();

    /**
     * 设置属性ID
     *
     * @param paramInt
     */
    void setAttrsID(int paramInt);

    /**
     * 设置内容类型
     *
     * @param paramInt
     */
    void setContentType(int paramInt);

    /**
     * 设置文档属性
     *
     * @param paramAttributeSet2
     * @param paramBoolean
     */

    void setDocAttributes(AttributeSet2 paramAttributeSet2, boolean paramBoolean);


    /**
     * 设置标记
     *
     * @param paramInt
     * @param paramBoolean
     */
    void setFlag(int paramInt, boolean paramBoolean);

    /**
     * 设置方程粘贴时的偏移
     *
     * @param paramLong
     */
    void setInEquPaste(long paramLong);

    /**
     * 设置不跟踪警告
     */
    void setNoTrackWarning();

    /**
     * 设置值
     *
     * @param paramInt
     * @param paramLong
     */
    void setPosition(int paramInt, long paramLong);


    /**
     * 构造文档是否打印
     *
     * @param paramBoolean
     */
    void setPrintConstructDoc(boolean paramBoolean);

    /**
     * 设置修订视图模式
     *
     * @param paramInt
     */
    public void setRevisionViewMode(int paramInt);

    /**
     * 设置TB属性
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramAttributeSet2
     */
    void setTBAttribute(long paramLong1, long paramLong2, AttributeSet2 paramAttributeSet2);

    /**
     * 设置TB文档属性
     *
     * @param paramLong1
     * @param paramLong2
     * @param paramAttributeSet2
     */
    void setTBDocAttribute(long paramLong1, long paramLong2, AttributeSet2 paramAttributeSet2);

    /**
     * 设置表格集合
     *
     * @param paramArrayList
     */
    void setTableList(ArrayList<Table> paramArrayList);

    /**
     * 是否允许跟踪更改
     *
     * @param paramBoolean
     */
    void setTrackRevisions(boolean paramBoolean);

    /**
     * 样式改变
     *
     * @param paramLong1
     * @param paramLong2
     */
    public void styleChanged(long paramLong1, long paramLong2);

    /**
     * 暂停结构更新
     */
    void suspendFireStructureUpdate();

    /**
     * 写锁定
     */
    void writeLock();

    /**
     * 写解锁
     */
    void writeUnlock();
}
