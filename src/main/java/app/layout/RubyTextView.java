/*
 * A pooled leaf view that draws two lines of text: the text passed to initialize, and under it a
 * label chosen by a type code. It uses a bold font taken from style 153 and a colour chosen by the
 * type. Its position, size, insets and parent are kept in its own fields, not in the superclass.
 * The expected order is obtain2, then initialize, then bounds from the layout, then paint, then
 * dispose, which clears the references and returns the view to pool2. paint draws nothing until
 * initialize has set the text and font metrics.
 */
package app.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Color;
import com.android.java.awt.Font;

import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.ColorUtil;
import emo.commonkit.Units;
import emo.commonkit.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.Poolable;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.ebeans.Theme;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import layout.view.TextLayoutView;
import emo.simpletext.view.RowView;
import emo.simpletext.view.ViewSpan;
import emo.wp.model.WPStyleManager;
import app.ui.labels2.StyleLabels;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

public class RubyTextView extends TextRunView implements RowView {

    /*
     * 视图的左上角位置.
     */
    protected float x2;
    protected float y2;

    /*
     * 视图的外框宽度和高度.
     */
    protected float width2;
    protected float height2;

    /*
     * 该视图对应的元素
     */
    protected Element2 document;

    /*
     * 视图的方向.
     */
    protected short direction2;


    /**
     * 标注的类型, 决定标注文字及颜色.
     */
    private byte type;
    /**
     * Width of the label string plus 15 units of padding; it also becomes the view width in
     * initialize.
     */
    private float labelWidth;
    /**
     * In this class it is only ever set to 0, so getExtraSpace returns 0 and getTotalWidth equals
     * labelWidth.
     */
    private float labelOffset;
    private Color color;
    private CharAttrs viewAttrs;
    private Object primaryText;
    private Object secondaryText;

    /***
     * 视图在缓存中的索引编号
     */
    private int indexInBlock2;

    /***
     *  缓存中对应的块对象
     */
    private MemBlock memBlock2;

    /***
     * 判断该视图是否被释放
     */
    private boolean free2 = true;

    /***
     *  视图的左，右，上，下的边界
     */
    private float leftInset2;
    private float rightInset2;
    private float topInset2;
    private float bottomInset2;

    /**
     * 该视图所在的容器
     */
    private LayoutView parent2;

    /**
     * 实现了缓存池
     */
    public static ObjectPool pool2 = new ObjectPool(512, 256);

    /**
     * 视图的公用实例，用来申请某个视图来进行复制
     */
    private static Poolable sharedInstance2;

    /**
     * Null until initialize runs and again after clearState; paint returns early while it is null.
     */
    private EIOCmpstFontMetrics fontMetrics2;

    /**
     * Shared by dispose and reset; it drops every object reference so a pooled view holds no
     * document, parent or font. Size, label widths and type are left alone here.
     */
    private void clearState() {
        fontMetrics2 = null;
        viewAttrs = null;
        parent2 = null;
        primaryText = null;
        secondaryText = null;
        document = null;
        color = null;
        x2 = y2 = 0;
        leftInset2 = rightInset2 = topInset2 = bottomInset2 = 0;
    }

    public RubyTextView(Element2 element2) {
        super(element2);
    }


    /**
     * The element from the first call builds the shared instance; setElement then ties the
     * acquired view to doc whichever instance the pool returns.
     */
    public static RubyTextView obtain2(Element2 doc) {
        if (RubyTextView.sharedInstance2 == null) {
            sharedInstance2 = new RubyTextView(doc);
        }
        RubyTextView pptView2 = (RubyTextView) RubyTextView.pool2.acquire(RubyTextView.sharedInstance2);
        pptView2.setElement(doc);
        return pptView2;
    }

    /**
     * offset, elem and vspan are not read. A bold set gives the base size, and the style 153 font
     * is zoomed by (size + 0.5) / fontSize, for example (12 + 0.5) / 10 = 1.25, then restyled with
     * style 1 before its metrics are returned.
     */
    private EIOCmpstFontMetrics createFontMetrics(Document2 sd, long offset, Element2 elem, ViewSpan vspan) {
        final WPStyleManager tempAttributeStyleManager = (WPStyleManager) sd.getAttributeStyleManager();
        final ESimpleAttributeSet set = new ESimpleAttributeSet();
        tempAttributeStyleManager.setBold(set, true);
        tempAttributeStyleManager.setBoldComplexText(set, true);
        final float fontSize = tempAttributeStyleManager.getFontSize(set, set) * Units.UNIT_SCALE;
        final EIOCmpstFont cmpstFontFromSet = FontCache.getWPStyleCmpstFont(tempAttributeStyleManager, 153, set);
        final EIOCmpstFont cmpstFontFromSet2 = FontCache.deriveZoomedFont(cmpstFontFromSet, (cmpstFontFromSet.getSize() + 0.5f) / fontSize);
        final EIOCmpstFont boldFont = FontCache.deriveCmpstFontStyle(cmpstFontFromSet2, 1);
        return FontCache.getCmpstMetricsFor(boldFont);
    }

    @Override
    public void release() {
        // Same guard as in the other pooled types: a view whose free flag was never cleared by the
        // pool is not recycled.
        if (!free2) {
            pool2.recycle(this);
            free2 = true;
        }
    }

    /**
     * These text hooks return false or 0, so the view gives no break, justify, width or
     * character-mapping data of its own.
     */
    @Override
    public boolean isPunctuationPair(char c, char c1, int i, String s) {
        return false;
    }

    @Override
    public float getLineBreakWidth(boolean b) {
        return 0;
    }


    @Override
    public int findCharPosition(int i) {
        return 0;
    }

    @Override
    public float getExtraSpace() {
        return this.labelOffset;
    }

    @Override
    public float getTotalWidth() {
        return this.labelWidth + this.labelOffset;
    }

    @Override
    public float getJustifyOffset(long l, float v, DocAttrs docAttrs, ViewSpan viewSpan, Document2 document2) {
        return 0;
    }

    @Override
    public int getMappedValue(int i) {
        return 0;
    }

    public float getLineHeight(Document2 doc) {
        // Matches paint, which puts the label baseline ascent + 5 below the text baseline; for
        // example, an ascent of 10 gives 25.
        return this.ascent * 2 + 5;
    }

    @Override
    public byte getAlignMode() {
        return 0;
    }

    @Override
    public Object getContent() {
        return primaryText;
    }

    @Override
    public float getMinWidth() {
        return 0;
    }

    @Override
    public float getExtraWidth(int i) {
        return 0;
    }


    @Override
    public EIOCmpstFontMetrics getFontMetrics() {
        return this.fontMetrics2;
    }

    @Override
    public boolean isPunctuationOverflowAllowed() {
        return false;
    }

    @Override
    public boolean hasFarEastChar() {
        return false;
    }

    /**
     * 释放所有资源.
     */
    @Override
    public void close() {
        dispose();
    }

    @Override
    public synchronized void dispose() {
        clearState();
        release();
    }

    @Override
    public float getAdjustPosition() {
        // Needs initialize to have run; viewAttrs is null before that and after clearState.
        return this.viewAttrs.adjustPosition;
    }

    @Override
    public float getBottomInset() {
        return bottomInset2;
    }

    @Override
    public View getContainer() {
        // A view with no parent has no container or document, so both getters return null.
        if (parent2 != null) {
            return parent2.getContainer();
        }
        return null;
    }

    @Override
    public Object getCopy() {
        RubyTextView copy = new RubyTextView(document);
        copy.x2 = this.x2;
        copy.y2 = this.y2;
        copy.ascent = this.ascent;
        return copy;
    }

    @Override
    public short getDirection() {
        return direction2;
    }

    @Override
    public Document2 getDocument() {
        if (parent2 != null) {
            return parent2.getDocument();
        }
        return null;

    }

    @Override
    public float getHeight() {
        return height2;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock2;
    }

    @Override
    public float getLayoutLocation(byte direction) {
        // Direction 1 reads the vertical axis (y or height); any other value reads the horizontal
        // axis.
        if (direction == 1) {
            return y2;
        } else {
            return x2;
        }
    }

    @Override
    public float getLayoutSpan(byte direction) {
        if (direction == 1) {
            return height2;
        } else {
            return width2;
        }
    }

    @Override
    public float getLeftInset() {
        return leftInset2;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock2;
    }

    @Override
    public LayoutView getParent() {
        return parent2;
    }

    @Override
    public float getRightInset() {
        return rightInset2;
    }

    @Override
    public float getTopInset() {
        return topInset2;
    }

    @Override
    public int getType() {
        return 9;
    }

    @Override
    public FloatRectangle getViewBounds(FloatRectangle frectangle) {
        // A new rectangle is made only when the caller passes none; otherwise the caller's
        // rectangle is filled and returned.
        if (frectangle == null) {
            frectangle = new FloatRectangle();
        }
        frectangle.setBounds(x2, y2, width2, height2);
        return frectangle;
    }

    @Override
    public float getWidth() {
        return width2;
    }

    @Override
    public float getX() {
        return x2;
    }

    @Override
    public float getY() {
        return y2;
    }

    @Override
    public void reset() {
        clearState();
        width2 = height2 = 0;
        labelWidth = 0;
        labelOffset = 0;
        ascent = 0;
        direction2 = 0;
    }

    public void initialize(Document2 document2, Element2 elem, ViewSpan vspan, byte type, DocAttrs docAttrs, String text) {
        final WPStyleManager wpManager = (WPStyleManager) document2.getAttributeStyleManager();
        // Order matters: the font metrics must exist before labelWidth, ascent and size are
        // measured from them.
        this.type = type;
        this.primaryText = text;
        this.secondaryText = getTypeLabel(type);
        // The type code is passed where createFontMetrics takes an offset, which that method does
        // not read.
        this.fontMetrics2 = createFontMetrics(document2, type, elem, vspan);
        // For example, a label 40 units wide gives a labelWidth and view width of 55.
        this.labelWidth = fontMetrics2.stringWidth(secondaryText.toString()) + 15;
        this.ascent = fontMetrics2.getAscent();
        // Height covers two text lines; setBounds or setSize from the layout may later replace
        // both values.
        this.setSize(labelWidth, fontMetrics2.getHeight() * 2);
        short[] styleByID = wpManager.getStyleByID(153);
        // Types other than insert (1) and delete (2) use the theme shadow colour and fresh
        // CharAttrs, with styleFlag set when style attribute -298 is 1.
        if (this.type != 1 && this.type != 2) {
            this.color = Theme.shadowColor;
            this.viewAttrs = new CharAttrs();
            if (wpManager.getAttribute(styleByID, -298) == 1) {
                this.viewAttrs.styleFlag = 1;
            }
        } else {
            //设置标注字体，需要字体颜色以及字体属性，取样式153的设置
            final int colorValue = wpManager.getAttribute(styleByID, -303);
            // The value -2147483647 makes this fall back to the theme shadow colour; any other
            // value is converted by ColorUtil.
            this.color = (colorValue == -2147483647) ? Theme.shadowColor : ColorUtil.toColor(colorValue);
            ESimpleAttributeSet set = new ESimpleAttributeSet(styleByID);
            this.viewAttrs = wpManager.getCharFontAttrsForView(docAttrs.attrFilter, set, set, null);
        }
    }


    @Override
    public void paintBreakMark(Canvas canvas, GraphicsContext graphicsContext, float v, float offset, int i, byte b, short n, byte b2, float v5) {

    }

    @Override
    public int getLineCount() {
        return 0;
    }

    @Override
    public void paintTextAnimation(GraphicsContext graphicsContext, float x, float y, float zoom, long writtenOffset, long endOffset, ESimpleAttributeSet attributes) {

    }

    @Override
    public void paintTextAnimation(GraphicsContext graphicsContext, float x, float y, float zoom, ESimpleAttributeSet attributes) {

    }

    @Override
    public void setElement(Element2 elem) {
        this.document = elem;
    }

    @Override
    public synchronized void paint(Canvas canvas, GraphicsContext gc, ScaleProvider scaleProvider, float x, float y, float zoom) {
        // Returns before touching gc, so a view that has not been initialized or has been cleared
        // paints nothing.
        if (primaryText == null || fontMetrics2 == null || secondaryText == null)
            return;

        final Font ofont = gc.getFont();
        final Color ocolor = gc.getColor();

        Font font = fontMetrics2.getFont();
        // Only the drawing font is zoomed; the unzoomed fontMetrics2 is still used for the
        // baseline offsets.
        if (zoom != 1) {
            font = FontCache.deriveZoomedFont((EIOCmpstFont) font, zoom);
        }

        gc.setFont(font, this.viewAttrs);
        gc.setColor(color);

        x += this.x2;
        // The first baseline sits one ascent below the top: with y = 100, y2 = 0 and an ascent of
        // 12 it is 112.
        y = y + this.y2 + fontMetrics2.getAscent();

        // The cast holds because initialize stores a String here.
        final char[] chars = ((String)primaryText).toCharArray();
        BorderUtil.drawText(chars, chars.length, x, y, gc, this.fontMetrics2, this, 0, 0, (short)0, (byte)0, false, 0, 0, zoom);

        // The label line goes ascent + 5 lower: 112 becomes 129 in the example above.
        y += fontMetrics2.getAscent()+5;
        final char[] labelChars = ((String)secondaryText).toCharArray();
        BorderUtil.drawText(labelChars, labelChars.length, x, y, gc, this.fontMetrics2, this, 0,0,(short)0,(byte)0, false, 0, 0, zoom);

        // The font and colour saved at the start are put back, so later views painted with the
        // same context are not affected.
        gc.setFont(ofont);
        gc.setColor(ocolor);
    }

    @Override
    public void setBottomInset(float f) {
        this.bottomInset2 = f;
    }

    /*
     * 设置视图的外框空间位置.
     */
    @Override
    public void setBounds(float x, float y, float w, float h) {
        this.x2 = x;
        this.y2 = y;
        this.width2 = w;
        this.height2 = h;
    }

    @Override
    public void setDirection(short i) {
        this.direction2 = i;
    }

    @Override
    public void setFreeFlag(boolean flag) {
        this.free2 = flag;
    }

    @Override
    public void setHeight(float f) {
        this.height2 = f;
    }

    @Override
    public void setIndexInBlock(int i) {
        this.indexInBlock2 = i;
    }

    @Override
    public void setLeftInset(float f) {
        this.leftInset2 = f;
    }

    @Override
    public void setLocation(float x, float y) {
        this.x2 = x;
        this.y2 = y;
    }

    @Override
    public void setMemBlock(MemBlock memBlock) {
        this.memBlock2 = memBlock;
    }


    @Override
    public void setParent(LayoutView lview) {
        this.parent2 = lview;
    }

    @Override
    public void setRightInset(float f) {
        this.rightInset2 = f;
    }

    /**
     * 重新设置视图的尺寸.
     */
    @Override
    public void setSize(float width, float height) {
        width2 = width;
        height2 = height;
    }

    @Override
    public void setTopInset(float f) {
        this.topInset2 = f;
    }

    /*
     * 重新设置视图的宽度.
     */
    @Override
    public void setWidth(float width) {
        width2 = width;
    }

    /*
     * 设置视图的左上角位置.
     */
    @Override
    public void setX(float x) {
        this.x2 = x;
    }

    @Override
    public void setY(float y) {
        this.y2 = y;
    }



    public String getTypeLabel(byte type) {
        // Codes 12, 17 and 19 share one label, and any code not listed gets a fixed placeholder
        // string.
        switch (type) {
            case 1:
                return StyleLabels.revisionBalloonInsert;
            case 2:
                return StyleLabels.revisionBalloonDelete;
            case 12:
            case 17:
            case 19:
                return StyleLabels.revisionBalloonAttribute;
            default:
                return "暂时未实现的修订属性";
        }

    }


    /** A ruby run (base text with its phonetic guide) is kept whole on its line. */
    @Override
    public LayoutView splitView(Document2 doc, long start, long end) {
        return null;
    }
}
