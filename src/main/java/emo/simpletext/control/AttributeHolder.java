/*
 * Holds per-view editing state, such as the anchor, position, enabled flag, background color and
 * input and painter flags, along with default character attribute sets and font sizes that are
 * shared across the process. The shared tables and sizes are static and are kept separately for
 * each application type. getAttributeSets, ensureAttributeSets, getDefaultTypeSize and setTypeSize
 * each switch on MainApp's app type in the same way: 0, 2 and 3 each have their own slot, and any
 * other value uses the default slot. ensureAttributeSets creates a 1×2 table on first use, with
 * [0][0] holding the default set and [0][1] the second set. Because the fields are static, a set
 * or size stored through one holder is seen by every holder under the same app type.
 */
package emo.simpletext.control;

import com.android.java.awt.Color;
import com.android.java.awt.Font;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.FillPaintKit;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.main.MainApp;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;

/**
 * 按应用类型保存默认字符属性集合与字号
 */
public class AttributeHolder {
    /**
     * Document of the bound view, cached by initView or setView. It stays null when the
     * no-argument constructor is used, and release sets it back to null.
     */
    protected Document2 document;  //文档对象
    /** Input state of the view's editing (0: none), reset when a view property changes. */
    private int inputState;
    /** Text is being composed by the input method. */
    private boolean composing;
    /** The kind of the last click on the view (0: none), reset with the view state. */
    private int clickType;
    /** The format painter mode of the view (0 off, 1 once, 2 kept on). */
    private int painterMode;

    public int getPainterMode() {
        return painterMode;
    }

    public void setPainterMode(int painterMode) {
        this.painterMode = painterMode;
    }

    public void setInputState(int inputState) {
        this.inputState = inputState;
    }

    public void setComposing(boolean composing) {
        this.composing = composing;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    /**
     * Saved font sizes, one per app type slot (0, 2, 3, any other). setTypeSize writes them and
     * getDefaultTypeSize reads them; each is 0 until it is set.
     */
    protected static int defaultTypeSize;
    protected static int typeTwoSize;
    protected static int typeZeroSize;
    protected static int typeThreeSize;
    /**
     * Process-wide document reference that the static accessors store and return unchanged.
     */
    protected static Document2 currentDocument;
    /**
     * Attribute set tables, one per app type slot. Each stays null until ensureAttributeSets
     * creates a 1×2 array for the current type.
     */
    protected static ESimpleAttributeSet[][] defaultAttributeSets;
    protected static ESimpleAttributeSet[][] typeTwoAttributeSets;
    protected static ESimpleAttributeSet[][] typeZeroAttributeSets;
    protected static ESimpleAttributeSet[][] typeThreeAttributeSets;
    /**
     * Static, so quick view mode is shared by every holder rather than kept per view.
     */
    protected static boolean quickMode;
    /**
     * Returns the table for the current app type. For example, app type 1 or 5 is not 0, 2 or 3,
     * so it gets defaultAttributeSets. The result is null when ensureAttributeSets has not yet run
     * for that type.
     */
    public static ESimpleAttributeSet[][] getAttributeSets(){
        int appType = MainApp.getInstance().getAppType();
        if (appType == 0) {
            return typeZeroAttributeSets;
        } else if (appType == 2) {
            return typeTwoAttributeSets;
        } else if (appType == 3) {
            return typeThreeAttributeSets;
        } else {
            return defaultAttributeSets;
        }
    }
    protected SimpleTextView view;
    /**
     * Anchor offset and reading position are stored as is and only change through their setters.
     */
    protected long anchorOffset;
    protected long position;
    protected int anchorRow;
    protected int anchorColumn;
    protected Color backgroundColor;
    protected boolean enabled;

    public static void setCurrentDocument(Document2 currentDocument) {
        AttributeHolder.currentDocument = currentDocument;
    }

    public static Document2 getCurrentDocument() {
        return currentDocument;
    }

    /**
     * Attribute ids that applyCharAttributes resolves from the char and focus sets and writes
     * back, in this order. Adding an id here makes its resolved value part of the stored default
     * set unless the switch there handles it separately.
     */
    protected final static short[] clearAttributeIds = {-287, 62, 151, -304, -302, 106, 107, -306, -305, -303, -301,
            -299, -298, -297, -296, -295, -294, -290, -293, -288, -292, -279, 16428, -487, -488, -489, -511, -526,
            -593, -597};

    public AttributeHolder() {
        new ESimpleAttributeSet();
        // A row and column of -1 mean no anchor cell has been set yet; setAnchor replaces both.
        anchorRow = -1;
        anchorColumn = -1;
        enabled = true;
    }

    /**
     * 创建并绑定视图
     */
    public AttributeHolder(SimpleTextView view) {
        new ESimpleAttributeSet();
        anchorRow = -1;
        anchorColumn = -1;
        enabled = true;
        this.view = view;
        // initView reads view.getDocument(), so a null view here raises a NullPointerException.
        initView();
    }

    /**
     * Caches the view's document in document; view must already be set.
     */
    private void initView() {
        this.document = view.getDocument();
        ESimpleAttributeSet tableSet = new ESimpleAttributeSet();
        STAttrStyleManager attrStyleManager = document.getAttributeStyleManager();
    }

    /**
     * 检测是否是快速查看模式
     */
    public static boolean isQuickMode() {
        return quickMode;
    }

    /**
     * 设置快速查看标识
     * @param quickMode
     */
    public static void setQuickMode(boolean quickMode) {
        AttributeHolder.quickMode = quickMode;
    }

    /**
     * 设置是否可用
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setAnchor(int row, int col) {
        anchorRow = row;
        anchorColumn = col;
    }

    public void setAnchorOffset(long offset) {
        anchorOffset = offset;
    }

    /**
     * The reading position: the offset at the top of the phone reading view, kept while that view
     * is laid out again (WordProcessor saves it, FitScreenView scrolls back to it).
     */
    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    /**
     * 释放资源
     */
    public void release() {
        // After release, getDefaultTypeSize, getFontSizeAt and applyCharAttributes dereference a
        // null view or document until setView supplies a new view.
        view = null;
        document = null;
    }

    /**
     * Empty hooks: this class takes no action on offset, selection or focus changes.
     */
    public void onOffsetChanged(long offset) {
    }

    public void onSelectionChanged(long anchor) {
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    /**
     * 获得该属性集的第一行，第一列的属性集
     */
    public ESimpleAttributeSet getDefaultSet() {
        ESimpleAttributeSet[][] sets = getAttributeSets();
        // A null or zero-length table yields null. Otherwise the [0][0] slot is returned, which is
        // itself null until a default set is stored.
        if (sets == null || sets.length == 0) {
            return null;
        }
        return sets[0][0];
    }

    /**
     * 获得该属性集的第一行，第二列的属性集
     */
    public ESimpleAttributeSet getSecondSet() {
        ESimpleAttributeSet[][] sets = getAttributeSets();
        if (sets == null || sets.length == 0) {
            return null;
        }
        // Index 1 exists because ensureAttributeSets creates rows of length 2.
        return sets[0][1];
    }

    //返回当前应用类型保存的字号
    public int getDefaultTypeSize() {
        // Simple text components and component type 7 report 0 instead of a saved size, whatever
        // the app type.
        if (TextControl.isSimpleTextType(view.getComponentType())
                || view.getComponentType() == 7) {
            return 0;
        }
        int appType = MainApp.getInstance().getAppType();
        if (appType == 0) {
            return typeZeroSize;
        } else if (appType == 2) {
            return typeTwoSize;
        } else if (appType == 3) {
            return typeThreeSize;
        } else {
            return defaultTypeSize;
        }
    }

    //默认不提供字体信息
    public Font getFontAt(long offset, boolean isFrontFontExist, float[] proportion) {
        return null;
    }

    //获取当前偏移的字号信息
    public float getFontSizeAt(long focusOffset) {
        // Reads the size from the leaf before offset. At an area or paragraph start, focusOffset+1
        // is used so that the leaf read is the one at focusOffset. For example, with a paragraph
        // starting at 40, focusOffset 40 reads the leaf at 40, while focusOffset 45 reads the leaf
        // at 44.
        long startOffset = document.getAreaStartOffset(focusOffset);
        long paraOffset = document.getParagraph(focusOffset).getStartOffset(document);
        //位于区域或段落起点时取其后一位置
        long offset = focusOffset == startOffset || focusOffset == paraOffset ? focusOffset + 1 : focusOffset;
        Document2 doc = view.getDocument();
        STAttrStyleManager styleManger = doc.getAttributeStyleManager();
        return styleManger.getFontSize(doc.getLeaf(offset - 1).getAttributes());
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 设置background颜色
     */
    public void setBackgroundColor(Color bgColor) {
        backgroundColor = bgColor;
    }

    /**
     * 判断是否可用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 获取行索引
     */
    public int getAnchorRow() {
        return anchorRow;
    }

    /**
     * 获取列索引
     */
    public int getAnchorColumn() {
        return anchorColumn;
    }

    /**
     * offset值
     */
    public long getAnchorOffset() {
        return anchorOffset;
    }

    /**
     * 如果没有该类型的属性集，则创建1*2的数组
     */
    public ESimpleAttributeSet[][] ensureAttributeSets() {
        // Starts from the default slot and switches to the current app type's slot. If that slot
        // is null, it stores a new 1×2 array back into it, so later calls and other holders reuse
        // the same array.
        ESimpleAttributeSet[][] sets = defaultAttributeSets;
        int appType = MainApp.getInstance().getAppType();
        if (appType == 0) {
            sets = typeZeroAttributeSets;
        } else if (appType == 2) {
            sets = typeTwoAttributeSets;
        } else if (appType == 3) {
            sets = typeThreeAttributeSets;
        }
        // An existing table with a non-null first row is returned unchanged, keeping any sets
        // already stored in it.
        if (sets == null || sets[0] == null) {
            sets = new ESimpleAttributeSet[1][2];
            if (appType == 0) {
                typeZeroAttributeSets = sets;
            } else if (appType == 2) {
                typeTwoAttributeSets = sets;
            } else if (appType == 3) {
                typeThreeAttributeSets = sets;
            } else {
                defaultAttributeSets = sets;
            }
        }
        return sets;
    }

    /**
     *应用字符属性
     *
     * @param charSet 字符 属性集合
     * @param focusSet 焦点 属性集合
     */
    public void applyCharAttributes(AttributeSet2 charSet, AttributeSet2 focusSet) {
        // Builds a new set from charSet and overwrites each id in clearAttributeIds with the value
        // the style manager resolves from charSet and focusSet. It then strips a fixed list of ids
        // and stores the result as the default set [0][0] of the current app type.
        Document2 doc = this.view.getDocument();
        STAttrStyleManager styleManger = doc.getAttributeStyleManager();
        ESimpleAttributeSet attrs = TextControl.createAttributeSet(doc, charSet);
        for (int i = 0; i < clearAttributeIds.length; i++) {
            //多个公共属性取值，一致值
            int value = styleManger.getAttribute(charSet, focusSet, clearAttributeIds[i]);
            // Most ids are written straight back with setAttr. A few go through dedicated helpers
            // instead, and 16428 is resolved but not written.
            switch (clearAttributeIds[i]) {
                case 62: {
                    // A negative value first clears the shading object; the value itself is then
                    // written as for any other id.
                    if (value < 0) {
                        styleManger.setCharShading(attrs, null);
                    }
                    AttributeUtil.setAttr(attrs, clearAttributeIds[i], value);
                    break;
                }
                case 151: {
                    // Same pattern as 62: a negative value clears the border object before the id
                    // is written.
                    if (value < 0) {
                        styleManger.setCharBorderTwo(attrs, null);
                    }
                    AttributeUtil.setAttr(attrs, clearAttributeIds[i], value);
                    break;
                }
                case -487: {
                    // A negative value only resets the double line to 0, and a non-negative value
                    // is not written at all.
                    if (value < 0) {
                        styleManger.setDoubleline(attrs, 0);
                    }
                    break;
                }
                case -296: {
                    styleManger.setDecorateType(attrs, value);
                    break;
                }
                case -593: {
                    ParagraphAttrHelper.writeIndentEnd(attrs, value);
                    break;
                }
                case -597: {
                    ParagraphAttrHelper.writeDepth(attrs, value);
                    break;
                }
                case -526: {
                    FillPaintKit.setTextOutlineStyle(attrs, value);
                    break;
                }
                case -511: {
                    CharAttrHelper.writeCount(attrs, value);
                    break;
                }
                case 16428: {
                    break;
                }
                default: {
                    AttributeUtil.setAttr(attrs, clearAttributeIds[i], value);
                    break;
                }
            }
        }

        // These removals run after the loop, so -294, which the loop has just written, is dropped
        // again from the stored set.
        attrs.removeAttribute(16040);
        attrs.removeAttribute(16369);
        attrs.removeAttribute(16370);
        attrs.removeAttribute(-282);
        attrs.removeAttribute(-277);
        attrs.removeAttribute(-274);
        attrs.removeAttribute(111);
        attrs.removeAttribute(110);
        attrs.removeAttribute(-276);
        attrs.removeAttribute(-275);
        attrs.removeAttribute(32733);
        attrs.removeAttribute(16043);
        attrs.removeAttribute(32728);
        attrs.removeAttribute(-9);
        attrs.removeAttribute(32732);
        attrs.removeAttribute(109);
        attrs.removeAttribute(-294);
        attrs.removeAttribute(16362);
        attrs.removeAttribute(16363);
        attrs.removeAttribute(16042);
        // Only the default slot [0][0] is replaced; the second set at [0][1] is kept.
        this.ensureAttributeSets()[0][0] = attrs;
    }

    public void setDefaultSet(ESimpleAttributeSet attributeSet) {
        // Strips -294 from the caller's own object, matching what applyCharAttributes stores, then
        // keeps that same object as the default set. A null argument raises a
        // NullPointerException.
        ESimpleAttributeSet[][] sets = ensureAttributeSets();
        attributeSet.removeAttribute(-294);
        sets[0][0] = attributeSet;
    }

    public void setSecondSet(ESimpleAttributeSet attributeSet) {
        // Null is accepted and clears the second slot. Otherwise three ids are removed from the
        // given set itself before it is stored.
        if (attributeSet != null) {
            attributeSet.removeAttribute(-311);
            attributeSet.removeAttribute(-48);
            attributeSet.removeAttribute(1);
        }
        ensureAttributeSets()[0][1] = attributeSet;
    }

    /**
     * Writes only the current app type's slot, so a size saved under app type 2, for example, is
     * not returned under app type 0.
     */
    public void setTypeSize(int typeSize) {
        int appType = MainApp.getInstance().getAppType();
        if (appType == 0) {
            typeZeroSize = typeSize;
        } else if (appType == 2) {
            typeTwoSize = typeSize;
        } else if (appType == 3) {
            typeThreeSize = typeSize;
        } else {
            defaultTypeSize = typeSize;
        }
    }

    public void setView(SimpleTextView view) {
        this.view = view;
        // Passing null detaches both view and document, with the same effect as release.
        this.document = view != null ? view.getDocument() : null;
    }

}
