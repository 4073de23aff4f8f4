package app.editor2;

import android.view.ViewGroup;

import com.android.java.awt.Color;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.Text;
import layout.view.LayoutView;

/**
 * Text对象的编辑器.
 * @see app.editor.ShapeEditor
 */
public interface TextObjectEditor extends ShapeEditor {

    /**
     * 获取段落属性集.
     */
    AttributeSet2 getParaAttrs(long attrType);

    /**
     * 设置段落属性集.
     * @param attrSet 属性集
     */
    void setParaAttrs(AttributeSet2 attrSet);

    /**
     * 设置共享属性库.
     * @param share 共享属性库
     */
    void setShareLib(SharedAttrLib share);

    /**
     * 设置编辑框类型.
     *
     * @param type 编辑框类型
     * @see #getEditorType()
     */
    void setEditorType(int type);

    /** 获取编辑框类型.
     * @see #setEditorType(int)
     */
    int getEditorType();

    /**
     * Sets whether content can be inserted.
     */
    void setContentInsert(boolean bool);

    /**
     * Sets the remove flag.
     */
    void setRemoveFlag(boolean set);

    /**
     * Paired with getSectionAttrs; section attributes are passed and returned separately from the
     * paragraph attributes above.
     */
    void setSectionAttrs(AttributeSet2 attrSet);

    AttributeSet2 getSectionAttrs();

    void setDirection(int direction);

    int getDirection();

    /**
     * Paired with getMaxWidth; the maximum height set below has no getter.
     */
    void setMaxWidth(float width);

    float getMaxWidth();

    void setMaxHeight(float height);

    /** 重新布局.
     */
    void dolayout();

    /**
     * 重新布局.
     */
    void dolayout(boolean isFormulaObj);

    /**
     * Takes the same isFormulaObj flag as dolayout(boolean).
     */
    void dolayoutForFC(boolean isFormulaObj);

    /**
     * 对指定区间进行布局.
     * @param fromOff Index to begin.
     * @param toOff Index to end.
     */
    float[] doLayout(int fromOff, int toOff);

     /**
     * 初始化新编辑框对象.
     * @param parent 控件
     * @param x 编辑框左上角的横坐标, 相对于绘图区的绝对坐标
     * @param y 编辑框左上角的纵坐标, 相对于绘图区的绝对坐标
     * @param w 编辑框宽度
     * @param h 编辑框高度
     * @param rotation 旋转角
     */
    @Override
    void beginEdit(ViewGroup parent, float x, float y, float w, float h, double rotation, float tab);

    /**
     * 结束编辑, 从父控件中清除掉本编辑器.
     * @param parent 父控件
     */
    @Override
    void stopEdit(ViewGroup parent);

    /**修改编辑范围*/
    void changeRange(Element2 ele, boolean isXCut);

    /**
     * Takes the same isXCut flag as changeRange.
     */
    void clear(boolean isXCut);

    /**
     * 关闭编辑器对象
     */
    @Override
    void dispose();

    /**
     * 开始编辑文档节点
     */
    Document2 beginEditDoc();

    /**
     * 结束编辑文档节点
     */
    void endEditDoc(Document2 doc);

    /**设置自动换行， 上下换行 等属性*/
    void setWrapTextType(int wrapType);

    void setRangeFromCol(DoorsSheet doors);

    boolean hasContentExceptEnter();

    /**
     * 返回文本编辑区域的内容尺寸
     */
    float[] getContentWH();

    Color getFirstLeafColor();

    void adjustAfterOpen(DoorsSheet sRs);

    float[] getTableSpan();

    float getMarginRight();

    float getMarginLeft();

    /**
     * The setValue overloads differ in whether scale factors or separate attribute, document and
     * section attribute sets are passed; only the last takes isEdit.
     */
    void setValue(Element2 ele, float scaleX, float scaleY, double angle);

    void setValue(Element2 ele, float scaleX, float scaleY, boolean bool,
    								double angle);

    void setValue(Element2 ele, double angle,
    								AttributeSet2 attrs, AttributeSet2 docattrs, AttributeSet2 sectionattrs);

    void setValue(Element2 ele, double angle,
    								AttributeSet2 attrs, AttributeSet2 docattrs, AttributeSet2 sectionattrs, boolean isEdit);

    /**
     * 设置文本对象
     */
    void setTextObj(Text text, double angle);

    /**
     * 设置文本对象
     * @param text
     * @param scaleX
     * @param scaleY
     */
    void setTextObj(Text text,float scaleX, float scaleY, double angle);

     /**
     * 设置文本对象
     * @param text
     * @param scaleX
     * @param scaleY
     */
    void setTextObj(Text text,float scaleX, float scaleY, double angle, boolean isConvert);

    /**
     * 重设大小, 不重新布局.
     * @param x  编辑框左上角的横坐标, 相对于绘图区的绝对坐标
     * @param y 编辑框左上角的纵坐标, 相对于绘图区的绝对坐标
     * @param width  编辑框宽度
     * @param height 编辑框高度
     */
    void resetSizeNoLayout(float x, float y, float width, float height, double angle);

    void scrollCaretVisible();

    /**
     * 返回文档开始索引.
     */
    long getStartOffset();

    /**
     * 返回视图在指定文档中的开始索引.
     */
    long getStartOffsetOfView(Document2 doc);

    /**
     * Paired with setInitCaretPosition; positions are long, the type returned by getStartOffset
     * and getEndOffset.
     */
    long getInitCaretPosition();

    void setInitCaretPosition(long p);

    /**
     * The type is a byte and is read back by getDefaultTextType.
     */
    void setDefaultTextType(byte type);

    byte getDefaultTextType();

    void replaceString(String str);

    void appendString(String str);

    /** 得到范围对象 */
    ComposeElement getRange();

    /**
     * Range address is an int, unlike the long offsets used elsewhere here.
     */
    int getRangeAddr();

    ComposeElement getRangeForFC();

    /**
     * 返回文档结束索引.
     */
    long getEndOffset();

    DoorsSheet getCellObjectSheet();

    void setCellObjectSheet(DoorsSheet sheet);

    /**
     * 释放视图.
     */
    void disposeView();

    String getTextString();

    /**
     * Bounds are long offsets, the type returned by getStartOffset and getEndOffset.
     */
    String getTextString(long start,long end);

    LayoutView getRootView();

    float getMarginTop();

    float getMarginBottom();

    /**判断根视图是否为空*/
    boolean isRootNull();

    int getAttributeIndex();

    /**
     * Declared in ShapeEditor as well and redeclared here.
     */
    @Override
    boolean isEditing();

    /**获取环绕方式*/
    short[] getXYWrapType();

    Element2 getValue();

    ESimpleAttributeSet changeVerAlignType(ESimpleAttributeSet attrSet);

    boolean isChartTextBox();

    /**
     * Paired with getPgDefaultRange.
     */
    void setPgDefaultRange(ComposeElement range);

    ComposeElement getPgDefaultRange();

    void setEditingRange(ComposeElement range, LayoutView view);

    /**
     * 获取编辑视图.
     */
    SimpleTextView getEWord();

    /**
     * Variant of getEWord that takes an adjust flag.
     */
    SimpleTextView getEWordAdjustOffset(boolean adjust);

    int canLinkAsTarget();

    long[] getLineStart();

    // 获得当前编辑器的对象框
    ShapeObject getSolidObject();

    /**
     * Takes an Object here, while getSolidObject returns a ShapeObject.
     */
    @Override
    void setSolidObject(Object shapeObject);

    boolean isWPTextObject();

    void clearChangedVerAlignAttr();

}
