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
     * @param tracker
     */
    void addDocTracker(Interruptible tracker, byte type);

    /**
     * 添加文档监听
     *
     * @param listener
     */
    void addDocumentListener(DocumentListener listener);

    /**
     * 添加Handler
     *
     * @param handlerType
     * @param handler
     */
    void addHandler(int handlerType, DocumentHolder handler);

    /**
     * 添加段落结束偏移量
     *
     * @param document
     * @param para
     */
    void addParaEndOffset(Document2 document, Element2 para);

    /**
     * 添加样式
     *
     * @param attributes 本地属性集对象
     * @param name              样式名称
     * @param styleType
     * @return
     */
    int addStyle(ESimpleAttributeSet attributes, String name, int styleType);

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
     * @param offset
     * @param length
     * @param book
     * @return
     */
    ContentHolder copy(long offset, long length, DoorsWorkbook book);

    /**
     * 复制
     *
     * @param book 工作簿
     * @param section       Composeelement
     * @return
     */
    ContentHolder copy(DoorsWorkbook book, ComposeElement section);

    /**
     * 复制到剪贴板项
     *
     * @param offset   偏移量1
     * @param length   偏移量2
     * @param clipItem 剪贴板对象
     */
    void copy(long offset, long length, ClipItem clipItem);

    /**
     * 创建位置跟踪
     *
     * @param offset  偏移量
     * @param qualifier
     * @return
     */
    int createPosition(long offset, boolean qualifier);


    /**
     * 创建变更事件
     *
     * @param document 自定义文档接口
     * @param offset     偏移量1
     * @param length     偏移量2
     * @param type      类型
     * @param size       索引号
     * @return
     */
    ChangeEvent createSpecialEvent(Document2 document, long offset, long length, int type, int size);


    /**
     * 剪切内容
     *
     * @param offset   偏移量1
     * @param length   偏移量2
     * @param clipItem 剪贴板对象
     */
    void cut(long offset, long length, ClipItem clipItem);

    /**
     * 资源销毁
     */
    void dispose();

    /**
     * 判断是否存在某个Handler
     *
     * @param handlerType
     * @return
     */
    boolean existHandler(int handlerType);

    /**
     * 触发更新事件
     *
     * @param event
     */
    void fireChangedUpdate(DocumentEvent event);

    /**
     * 触发插入事件
     *
     * @param event
     */
    void fireInsertUpdate(DocumentEvent event);

    /**
     * 触发结构更新事件
     *
     * @param event
     */
    void fireStructureUpdate(DocumentEvent event);

    /**
     * 触发可撤销编辑更新事件
     *
     * @param edit
     */
    void fireUndoableEditUpdate(UndoEdit2 edit);

    /**
     * 获得访问线程
     *
     * @return
     */
    Thread getAccessThread();

    /**
     * 获得区域控制器
     *
     * @param flag
     * @return 区域控制器
     */
    AreaDirector getAreaDirector(short flag);

    /**
     * 获得区域结束偏移量
     *
     * @param offset
     * @return 区域结束偏移量
     */
    long getAreaEndOffset(long offset);

    /**
     * 获得区域起始偏移量
     *
     * @param offset
     * @return 区域起始偏移量
     */
    long getAreaStartOffset(long offset);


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
     * @param offset
     * @return Element2
     */

    Element2 getBidiRun(long offset);

    /**
     * 获得双向文字策略
     *
     * @return BidiStrategy
     */
    BidiStrategy getBidiStrategy();

    /**
     * 获得指定偏移量的字符
     *
     * @param offset
     * @return 字符
     */

    char getChar(long offset);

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
     * @param row
     * @param column
     * @return Element2
     */

    Element2 getElement(int row, int column);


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
     * @param offset
     * @return Element2
     */
    Element2 getEndNote(long offset);

    /**
     * 获得尾注总数
     *
     * @return 总数
     */
    int getEndNoteCount();

    /**
     * 获得尾注
     *
     * @param index
     * @return 尾注
     */
    Element2 getEndNoteElement(int index);

    /**
     * 获得尾注索引
     *
     * @param offset
     * @return 尾注索引
     */
    int getEndNoteIndex(long offset);

    /**
     * 获得所有尾注
     *
     * @param start
     * @param end
     * @return Element2
     */
    Element2[] getEndNotes(long start, long end);

    /**
     * 获得脚注
     *
     * @param offset
     * @return Element2
     */

    Element2 getFootNote(long offset);

    /**
     * 获得脚注总数
     *
     * @return 脚注总数
     */

    int getFootNoteCount();

    /**
     * 获得脚注
     *
     * @param index
     * @return 脚注
     */
    Element2 getFootNoteElement(int index);

    /**
     * 获得脚注索引
     *
     * @param offset
     * @return 脚注索引
     */
    int getFootNoteIndex(long offset);

    /**
     * 获得所有脚注
     *
     * @param start
     * @param end
     * @return Element2
     */
    Element2[] getFootNotes(long start, long end);

    /**
     * 获得页脚
     *
     * @param offset
     * @return Element2
     */
    Element2 getFooter(long offset);

    /**
     * 获取页脚总数
     *
     * @return 页脚总数
     */
    int getFooterCount();

    /**
     * 获得页脚
     *
     * @param index
     * @return 页脚
     */
    Element2 getFooterElement(int index);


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
     * @param handlerType
     * @return DocumentHolder
     */

    DocumentHolder getHandler(int handlerType);


    /**
     * 获得页眉元素
     *
     * @param offset 偏移量
     * @return 页眉元素
     */
    Element2 getHeader(long offset);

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
    Element2 getHeaderElement(int index);


    /**
     * 获得迭代器
     *
     * @param offset 偏移量
     * @return 迭代器
     */
    LayoutInfo getIterator(long offset);

    /**
     * 获得指定位置处的叶子元素
     *
     * @param offset 偏移量
     * @return 元素
     */
    Element2 getLeaf(long offset);

    /**
     * 获得指定元素下的叶子总数
     *
     * @param parent
     * @return 叶子总数
     */
    int getLeafCount0(Element2 parent);

    /**
     * 获得指定位置处叶子的结束偏移量
     *
     * @param offset 偏移量
     * @return 结束偏移量
     */
    long getLeafEndOffset(long offset);

    /**
     * 获得节点路径
     *
     * @param offset
     * @return ElementCursor
     */

    ElementCursor getLeafPath(long offset);

    /**
     * 获得指定位置处叶子的起始偏移量
     *
     * @param offset
     * @return 起始偏移量
     */

    long getLeafStartOffset(long offset);

    /**
     * 获得内容长度
     *
     * @param offset
     * @return 内容长度
     */
    long getLength(long offset);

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
     * @param offset 偏移量
     * @return 段落
     */
    Element2 getParagraph(long offset);

    /**
     * 获得指定位置处的段落
     *
     * @param offset 偏移量
     * @return 指定位置处的段落
     */
    Element2 getParagraph0(long offset);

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
     * @param offset 偏移量
     * @return 段落的索引值
     */

    int getParagraphIndex0(long offset);

    /**
     * 得到段落的路径
     *
     * @param offset 偏移量
     * @return 段落的路径
     */
    ElementCursor getParagraphPath(long offset);

    /**
     * 获得指定元素的多个段落
     *
     * @param parent
     * @return 段落数组
     */
    Element2[] getParagraphs0(Element2 parent);

    /**
     * 获得指定索引处的位置
     *
     * @param id
     * @return 指定索引处的位置
     */
    long getPosition(int id);

    /**
     * 获得代理文档
     *
     * @return 代理文档
     */
    ProxyDocument getProxyDocument();

    /**
     * 获得范围
     *
     * @param offset
     * @return 范围
     */
    Element2 getRange(long offset);

    /**
     * 获得修订视图模式
     *
     * @return 修订视图模式
     */
    int getRevisionViewMode();

    /**
     * 获得根元素
     *
     * @param offset
     * @return Element2
     */
    Element2 getRoot(long offset);

    /**
     * 获得分节
     *
     * @param offset
     * @return 分节
     */
    Element2 getSection(long offset);

    /**
     * 获得分节总数
     *
     * @return 分节总数
     */
    int getSectionCount();

    /**
     * 获得指定偏移量处的分节总数
     *
     * @param offset 偏移量
     * @return 分节总数
     */
    int getSectionCount(long offset);

    /**
     * 获得指定索引处的分节
     *
     * @param index
     * @return 分节
     */
    Element2 getSectionElement(int index);

    /**
     * 获得指定索引处的分节
     *
     * @param offset
     * @return 分节
     */
    Element2 getSectionElement(long offset, int index);


    /**
     * 获得分节索引
     *
     * @param offset 偏移量
     * @return 分节索引
     */
    int getSectionIndex(long offset);

    /**
     * 获得共享属性库
     *
     * @return 共享属性库
     */
    SharedAttrLib getSharedAttrLib();

    /**
     * 获得指定偏移量处的工作表
     *
     * @param offset 偏移量
     * @return 指定偏移量处的工作表
     */
    DoorsSheet getSheet(long offset);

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
     * @param offset
     * @param length
     * @return ESegment对象
     */
    ESegment getText(long offset, long length);

    /**
     * 获得指定偏移量处的文本范围
     *
     * @param offset
     * @return 指定偏移量处的文本范围
     */
    Element2 getTextRange(long offset);

    /**
     * 获得指定范围的字符串
     *
     * @param offset
     * @param length
     * @return 指定范围的字符串
     */
    String getTextString(long offset, long length);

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
     * @param offset        偏移量
     * @param attrSet2         属性集接口
     * @param tableDefault     表格默认参数
     * @param floatRect        Float矩形对象
     * @param floatWrapDis
     * @param isTextWrapTable
     * @return
     */
    Table insertFreeTable(long offset, AttributeSet2 attrSet2, TableDefaults tableDefault, FloatRectangle floatRect, float floatWrapDis, boolean isTextWrapTable);

    /**
     * 插入偏移量
     *
     * @param offset
     * @param length
     * @param qualifier
     */
    void insertOffset(long offset, long length, boolean qualifier);

    /**
     * 插入字符串
     *
     * @param offset
     * @param text
     * @param leafAttr
     * @param paraFlag
     */
    void insertString(long offset, String text, AttributeSet2 leafAttr, boolean paraFlag);

    /**
     * 插入工作表
     *
     * @param offset
     * @param serviceCode
     * @param attr
     */
    void insertWorkTable(long offset, String serviceCode, AttributeSet2 attr);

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
     * @param doc
     * @return
     */
    boolean isSynch(Document2 doc);

    /**
     * 是否跟踪更改
     *
     * @return
     */
    boolean isTrackRevisions();

    /**
     * 登录同步
     *
     * @param doc
     */
    void loginSynch(Document2 doc);

    /**
     * 登出同步
     *
     * @param doc
     */
    void logoutSynch(Document2 doc);

    /**
     * 粘贴
     *
     * @param offset
     * @param clipData
     */
    void paste(long offset, ContentHolder clipData);

    /**
     * 粘贴
     *
     * @param clipData
     * @param section
     */
    void paste(ContentHolder clipData, ComposeElement section);

    /**
     * 读锁定
     */
    void readLock();

    /**
     * 读锁定
     *
     * @param mode
     */
    void readLock(int mode);

    /**
     * 读解锁
     */
    void readUnlock();

    /**
     * 读解锁
     *
     * @param mode
     */
    void readUnlock(int mode);

    /**
     * 移除文档监听
     *
     * @param listener
     */
    void removeDocumentListener(DocumentListener listener);

    /**
     * 移除偏移量
     *
     * @param offset
     * @param length
     * @param qualifier
     */
    void removeOffset(long offset, long length, boolean qualifier);

    /**
     * 移除形状
     *
     * @param offset
     */
    void removeShapeLeaf(long offset);

    /**
     * 移除撤销监听
     *
     * @param undoListener
     */
    void removeUndoListener(UndoListener undoListener);

    /**
     * 替换
     *
     * @param offset
     * @param length
     * @param text
     * @param leafAttr
     */
    void replace(long offset, long length, String text, AttributeSet2 leafAttr);

    /**
     * 替换文本
     *
     * @param offset
     * @param length
     * @param text
     * @return
     */
    boolean replaceText(long offset, long length, String text);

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
     * @param id
     */
    void setAttrsID(int id);

    /**
     * 设置内容类型
     *
     * @param type
     */
    void setContentType(int type);

    /**
     * 设置文档属性
     *
     * @param docAttr
     * @param fireChangeEvent
     */

    void setDocAttributes(AttributeSet2 docAttr, boolean fireChangeEvent);


    /**
     * 设置标记
     *
     * @param flag
     * @param mode
     */
    void setFlag(int flag, boolean mode);

    /**
     * 设置方程粘贴时的偏移
     *
     * @param area
     */
    void setInEquPaste(long area);

    /**
     * 设置不跟踪警告
     */
    void setNoTrackWarning();

    /**
     * 设置值
     *
     * @param mark
     * @param offset
     */
    void setPosition(int mark, long offset);


    /**
     * 构造文档是否打印
     *
     * @param printConstructDoc
     */
    void setPrintConstructDoc(boolean printConstructDoc);

    /**
     * 设置修订视图模式
     *
     * @param mode
     */
    public void setRevisionViewMode(int mode);

    /**
     * 设置TB属性
     *
     * @param offset
     * @param length
     * @param docAttr
     */
    void setTBAttribute(long offset, long length, AttributeSet2 docAttr);

    /**
     * 设置TB文档属性
     *
     * @param offset
     * @param length
     * @param docAttr
     */
    void setTBDocAttribute(long offset, long length, AttributeSet2 docAttr);

    /**
     * 设置表格集合
     *
     * @param tables
     */
    void setTableList(ArrayList<Table> tables);

    /**
     * 是否允许跟踪更改
     *
     * @param trackRevisions
     */
    void setTrackRevisions(boolean trackRevisions);

    /**
     * 样式改变
     *
     * @param start
     * @param end
     */
    public void styleChanged(long start, long end);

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
