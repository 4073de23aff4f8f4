package doc.model.api;

import app.editor.ShapeObject;
import app.table.model.TableNode;
import emo.simpletext.model.ComposeState;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.view.ContainerView;

/**
 * 文档变化Event接口
 */
public interface DocumentEvent {


    /**
     * 设置偏移量
     *
     * @param offset
     */
    void setOffset(long offset);

    /**
     * 是否是插入
     *
     * @return true 插入
     */
    boolean isInsertion();

    /**
     * 设置文档
     *
     * @param document
     */
    void setDocument(ComposeState document);

    /**
     * 操作指示器数组
     *
     * @return 操作指示器数组
     */
    TableNode[] getAreaDirectors();

    /**
     * 得到布局信息数组
     *
     * @return 布局信息数组
     */
    ElementCursor[] getLayoutInfos();


    /**
     * 获得开始对象
     *
     * @return ComposeState
     */
    ComposeState getBeginElement();

    /**
     * 获得结束对象
     *
     * @return ComposeState
     */
    ComposeState getEndElement();

    /**
     * 获得自定义文档对象
     *
     * @return
     */
    Document2 getDocument();

    /**
     * 获得长度
     *
     * @return 长度
     */
    long getLength();

    /**
     * 获取偏移量
     *
     * @return 偏移量
     */
    long getOffset();

    /**
     * 获得类型
     *
     * @return 类型
     */
    int getType();

    /** The change's flag bits (e.g. 0x100000, 0x800000), as the event was created with. */
    int getFlags();

    /**
     * 获得编辑形状对象
     *
     * @return 编辑形状对象
     */
    ShapeObject[] getEditors();

    /**
     * 获得children
     *
     * @return children
     */
    Element2[] getElements();


    /**
     * 获得属性对象
     *
     * @param attribute
     * @return 属性对象
     */
    Object getAttribute(int attribute);


    /**
     * 添加关联视图
     *
     * @param view
     */
    void addView(ContainerView view);


    /**
     * 当前改变的节点
     *
     * @return ComposeState
     */
    ComposeState getCurrentElement();


    /**
     * 设置表格范围
     *
     * @param tabRg
     */
    void setTableRange(TableNode tabRg);


    /**
     * 获取改变后节点
     *
     * @return ComposeState
     */
    ComposeState getNewElement();


    /**
     * 获取节点改变的索引
     *
     * @return 索引值
     */
    int getChangeIndex();

    /**
     * 得到改变前的节点
     *
     * @return ComposeState
     */
    ComposeState getOldElement();

    /** The structure change in the footnote area, null when the event made none (page layout refills its notes). */
    ComposeState getFootNoteChange();

    /** The structure change in the endnote area, null when the event made none. */
    ComposeState getEndNoteChange();

    /**
     * The first structure change that added elements (page layout drops the cached floating views
     * of the paragraphs it replaced), null when the event added none.
     */
    ComposeState getFloatInsertChange();

    /** The first structure change that only removed elements, null when the event made none. */
    ComposeState getFloatDeleteChange();
}
