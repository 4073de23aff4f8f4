package app.docview.textrun;

import android.graphics.Canvas;

import emo.simpletext.view.TextLayout;
import app.layout.BorderUtil;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;
import layout.view.FloatRectangle;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.Border;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.EIOFont;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.dialog.texture.TextureGradientPaint;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESegment;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.Text;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.TextBorderAttrs;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.ss.plugins.editor.font.FontCache;
import emo.ss.plugins.editor.font.SSCmpstFontMetrics;

/**
 * TextRunView - 文本排版单元
 * <p>
 * 行内的一段文字视图，负责文字的测量、绘制以及坐标与文本位置之间的换算。
 * </p>
 */
public class TextRunView extends BaseView implements TextLayoutView {

    /** 字体样式：含非亚洲字符 */
    private final static int FONT_STYLE_NORMAL = 1;
    
    /** 字体样式：含亚洲字符 */
    private final static int FONT_STYLE_ASIA = 2;
    
    /** 字体测度对象，用于测算文字的尺寸和对齐基线 */
    private SSCmpstFontMetrics fontMetrics;

    /** 对齐类型，高四位与低四位都为 0 时竖排走简单测量 */
    private byte alignType;
    
    /** 画线时使用的附加间距 */
    private float extraSpacing;

    /** 当前文本单元的字符属性 */
    private CharAttrs fontAttrs;
    
    /** 渲染时使用的字符颜色对象 */
    private Color fontColor;

    /** 状态标记集 */
    private byte flags;

    /** 层级 */
    private byte level;

    /** 相对于所在段落起点的文本偏移 */
    private int offset;

    /** 字符数量 */
    private int length;

    /** 画线时使用的基线偏移 */
    private float baseline;

    /** 行距 */
    private float spacing;

    /** 传给文字测量与绘制的字体标记 */
    private int fontFlags;

    /** 在底层 Text 字符数组中的起始索引，-1 表示不直接读取 */
    private int textIndex = -1;

    /** 字体样式与断行类型标记 */
    private int styleFlags;

    /** 文本效果 */
    public TextEffectAttrs textEffect;

    /** 纹理填充画刷 */
    private TextureGradientPaint texturePaint;

    /**
     * @param textSeg 对应的文本元素
     */
    public TextRunView(Element2 textSeg) {
        this.element = textSeg;
    }

    /**
     * 复制字体、颜色、文本效果等共享属性
     * @param view 来源视图
     */
    private void copyFrom(TextRunView view) {
        this.fontMetrics = view.fontMetrics;
        this.fontAttrs = view.fontAttrs;
        this.fontColor = view.fontColor;
        this.flags = view.flags;
        this.baseline = view.baseline;
        this.extraSpacing = view.extraSpacing;
        this.border = view.border;
        this.shading = view.shading;
        this.fontFlags = view.fontFlags;
        this.textIndex = view.textIndex;
        // 特效独立迁移副本
        this.textEffect = view.textEffect != null ? (TextEffectAttrs) view.textEffect.clone() : null;
    }

    /**
     * 计算文字的上升高度
     * @return 上升高度，没有字体测度时为 0
     */
    private float computeAscent() {
        if (this.fontMetrics != null) {
            if ((this.flags & 4) != 0) {
                return this.fontMetrics.getArabicAscent(fontAttrs);
            }
            boolean asian = (styleFlags & FONT_STYLE_ASIA) != 0;
            boolean normal = (styleFlags & FONT_STYLE_NORMAL) != 0;

            if (!normal || !asian) {
                if (asian) {
                    return this.fontMetrics.getAsianAscent(fontAttrs);
                } else {
                    return this.fontMetrics.getAscent(fontAttrs);
                }
            } else {
                if (this.fontMetrics.getAsianHeight(fontAttrs) > this.fontMetrics.getHeight(fontAttrs)) {
                    return this.fontMetrics.getAsianAscent(fontAttrs);
                } else {
                    return this.fontMetrics.getAscent(fontAttrs);
                }
            }
        }
        return 0;
    }

    private char[] readChars(Document2 doc, long startOffset, long endOffset, boolean release) {
        if ((this.flags & 4) != 0) {
            long start;
            long end;
            LayoutView parent = getParent();
            while (true) {
                if (parent == null) {
                    start = startOffset;
                    end = endOffset;
                    break;
                }
                // 找到段落或单元格视图，取整段文字做双向处理
                if (parent.getType() == 3 || parent.getType() == 4) {
                    start = parent.getElemStart(doc);
                    end = Math.max(endOffset, parent.getElemEnd(doc));
                    break;
                }
                parent = parent.getParent();
            }

            long len = end - start;
            char[] value;
            try {
                value = doc.getText(start, len).toCharArray();
            } catch (Exception e) {
                return new char[0];
            }
            int offset = (int) (startOffset - start);
            int size = (int) (endOffset - startOffset);
            FontUtil.reorderText(value, offset, size, 0, (this.flags & 8) != 0);
            char[] result = new char[size];
            System.arraycopy(value, offset, result, 0, size);
            return result;
        }

        char[] str;
        try {
            if (textIndex != -1 && (textIndex + length <= element.getLength(doc))) {
                int len = (int) (endOffset - startOffset);
                str = new char[len];
                long off = startOffset - getStartOffset(doc);
                System.arraycopy(((Text) element).getChars(), textIndex + (int) off, str, 0, len);
            } else {
                str = doc.getText(startOffset, endOffset - startOffset).toCharArray();
            }
        } catch (Exception e) {
            str = null;
        }

        return str;
    }

    private long findBlockStart(Document2 doc) {
        LayoutView parent = getParent();
        while (parent != null) {
            if (parent.getType() == 3 || parent.getType() == 4) {
                return parent.getElemStart(doc);
            }
            parent = parent.getParent();
        }
        return 0;
    }

    private RowView getParentLine() {
        return (RowView) getParent();
    }

    protected char[] getCharsInRange(Document2 doc, long startOffset, long endOffset) {
        return readChars(doc, startOffset, endOffset, true);
    }

    @Override
    public int getOffset() {
        return this.offset;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return this.findBlockStart(doc) + this.offset;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return this.getStartOffset(doc) + this.length;
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public boolean isMultiLine() {
        return (this.flags & 1) != 0;
    }

    @Override
    public boolean isEmpty() {
        return (this.flags & 2) != 0;
    }

    public void setEmpty(boolean empty) {
        this.flags = (byte) (empty ? this.flags | 2 : this.flags & 0xfd);
    }

    @Override
    public boolean hasLineBreak() {
        return (styleFlags & 0x10000) != 0;
    }

    public void setLineBreak(boolean lineBreak) {
        styleFlags = lineBreak ? styleFlags | 0x10000 : styleFlags & ~0x10000;
    }

    @Override
    public void setLineSpacing(float space) {
        this.spacing = space;
    }

    @Override
    public float getBaseline() {
        return spacing;
    }

    @Override
    public void setLineWidth(float baseline) {
        this.baseline = baseline;
    }

    @Override
    public void setAscent(float extraSpacing) {
        this.extraSpacing = extraSpacing;
    }

    @Override
    public boolean isLastLine() {
        return (this.flags & 4) != 0;
    }

    @Override
    public void setEndOffset(long offset) {
        textIndex = (int) offset;
    }

    @Override
    public int getLineCount() {
        return textIndex;
    }

    @Override
    public void setBreakable(boolean breakable) {
        this.flags = (byte) (breakable ? (this.flags | 4) : (this.flags & 0xfb));
    }

    @Override
    public void setLineNumber(int offset) {
        this.offset = offset;
    }

    @Override
    public void setLineIndex(int index) {
        this.length = index - this.offset;
    }

    @Override
    public void setAlignment(byte type) {
        this.alignType = type;
    }

    @Override
    public byte getAlign() {
        return alignType;
    }

    @Override
    public byte getBidiLevel() {
        return level;
    }

    @Override
    public void setBidiLevel(byte level) {
        this.level = level;
    }

    @Override
    public byte getFlags() {
        return flags;
    }

    @Override
    public TextEffectAttrs getTextStyle() {
        return textEffect;
    }

    public byte getBreakKind() {
        if (isEmpty()) {
            return 3;
        }
        int kind = styleFlags;
        if ((kind & 4) != 0) {
            return 0;
        }
        if ((kind & 8) != 0) {
            return 1;
        }
        if ((kind & 0x10) != 0) {
            return 2;
        }
        if ((kind & 0x20) != 0) {
            return 3;
        }
        if ((kind & 0x40) != 0) {
            return 4;
        }
        return 0;
    }

    public void setBreakKind(byte kind) {
        styleFlags &= ~0x7c;
        int value;
        if (kind != 0) {
            if (kind == 1) {
                value = styleFlags | 8;
            } else if (kind == 2) {
                value = styleFlags | 0x10;
            } else if (kind == 3) {
                value = styleFlags | 0x20;
            } else if (kind == 4) {
                value = styleFlags | 0x40;
            } else {
                value = styleFlags | 4;
            }
        } else {
            value = styleFlags | 4;
        }
        styleFlags = value;
    }

    @Override
    public LayoutView splitView(Document2 doc, long startOffset, long endOffset) {
        TextRunView runView = new TextRunView(this.element);
        long start = findBlockStart(doc);
        runView.setLineNumber((int) (startOffset - start));
        runView.setLineIndex((int) (endOffset - start));
        runView.alignType = this.alignType;
        runView.direction = this.direction;
        runView.flags = this.flags;
        runView.level = this.level;
        runView.leftInset = this.leftInset;
        runView.rightInset = this.rightInset;
        runView.topInset = this.topInset;
        runView.bottomInset = this.bottomInset;
        runView.copyFrom(this);
        if (runView.textIndex != -1) {
            runView.textIndex += (int) (startOffset - getStartOffset(doc));
        }
        return runView;
    }

    @Override
    public void paintText(Document2 doc, Element2 attrElem, DocAttrs attr, ViewSpan span, LayoutState state) {
        STAttrStyleManager attributeStyleManager = doc.getAttributeStyleManager();
        int contentType = doc.getContentType();
        Element2 element = this.element;
        EIOCmpstFont font = FontCache.getZoomedCmpstFont(element, attrElem, attributeStyleManager, false);
        fontColor = attributeStyleManager.getFontColorForView(this.element, attrElem, false, span.reverseColor,
                state.defaultColor);
        if (attr.viewMode == 1 && contentType == 7) {
            int index = AttributeUtil.getAttr(this.element.getOtherAttr(), 16610);
            short[] attrs = attributeStyleManager.getLib().getAttrs(STAttrStyleManager.getElementAttrType(this.element),
                    index);
            if (attrs != null && attrs.length > 0) {
                int italic = AttributeUtil.getAttr(attrs, -305);
                int style;
                if (italic != Integer.MIN_VALUE && (italic & 1) == 1) {
                    style = 2;
                } else {
                    style = 0;
                }
                int bold = AttributeUtil.getAttr(attrs, -306);
                if (bold != Integer.MIN_VALUE) {
                    style += (bold & 1) == 1 ? 1 : 0;
                }
                if (style > 0) {
                    font = FontCache.deriveCmpstFont(font, style);
                }
                Color defaultColor = ColorUtil.toColor(AttributeUtil.getDefaultAttr(-303, contentType, doc));
                Color elemColor = attributeStyleManager.getFontColor(this.element);
                int colorValue = AttributeUtil.getAttr(attrs, -303);
                if (colorValue != Integer.MIN_VALUE && (elemColor == null || defaultColor.getRed() == elemColor.getRed()
                        && defaultColor.getBlue() == elemColor.getBlue()
                        && defaultColor.getGreen() == elemColor.getGreen() && colorValue != -2147483647)) {
                    fontColor = ColorUtil.toColor(colorValue);
                }
            }
        }
        fontMetrics = FontCache.getCmpstMetrics(font);
        fontFlags = (fontFlags |= 0x80000) | font.symbol;
        int viewMode = attr.viewMode;
        if (viewMode == 1) {
            flags |= 0x20;
            if (viewMode == 1 && (FontFileParseKit.isKnownFontCode(font.asianFont.mark)
                    || FontFileParseKit.isKnownFontCode(font.normalFont.mark))) {
                flags |= 0x10;
            }
            EIOFont asianFont = font.asianFont;
            if (asianFont.mark == 746792 || font.normalFont.mark == 746792) {
                float fontSize = asianFont.getFontSize();
                float scale = Units.dpiScale;
                if (fontSize <= 8.0F * scale || fontSize >= scale * 14.0F) {
                    flags |= 0x10;
                }
            }
            fontFlags |= 0x6000;
        } else {
            flags &= 0xcf;
        }
        if (contentType == 15 || contentType == 16 || contentType == 17) {
            fontFlags |= 0x200;
        }
        AttrFilter charFilter = attr.attrFilter;
        Element2 charElem = this.element;
        CharAttrs charAttrs = this.fontAttrs = attributeStyleManager.getCharFontAttrsForView(charFilter, charElem,
                attrElem, charElem.getOtherAttr());
        Element2 ssElem = this.element;
        attributeStyleManager.addSSAttr(charAttrs, ssElem, attrElem, ssElem.getOtherAttr());
        AttrFilter effectFilter = attr.attrFilter;
        Element2 effectElem = this.element;
        textEffect = attributeStyleManager.getTextEffectAttrsForView(effectFilter, effectElem, attrElem,
                effectElem.getOtherAttr());
        flags = (byte) (attributeStyleManager.isFarEastScript(this.element, attrElem) ? flags | 1 : flags & 0xfe);
        if (attributeStyleManager.getInputUnderlineType(this.element) == 0) {
            this.fontAttrs.underline |= 0x20;
        }
        shading = BorderUtil.createBorderInfoAlt(doc, attrElem, this);
        CharAttrs hiddenAttrs = this.fontAttrs;
        // 隐藏文字在不显示隐藏内容时画特殊下划线
        if (hiddenAttrs.hidden && attr.hiddenMode == 0) {
            hiddenAttrs.underline = 18;
        }
        flags = (byte) (attributeStyleManager.getTextBidiJoint(this.element) == 1 ? flags | 8 : flags & ~8);
        texturePaint = null;
    }

    @Override
    public void paint(Canvas g, GraphicsContext context, ScaleProvider container, float x, float y, float zoom) {
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }

        RowView row = getParentLine();
        float endX = this.originX + x; // 起点x坐标
        float endY = this.originY + y; // 起点y坐标

        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);

        int type = doc.getComplexTextNumber();

        char[] buffer = getCharsInRange(doc, startOffset, endOffset);
        if (buffer == null) {
            return;
        }

        Font backupFont = context.getFont();
        Color backupColor = context.getColor();
        
        Font font = this.fontMetrics.getFont();
        if (zoom != 1.0F) {
            font = FontCache.scaleCmpstFont((EIOCmpstFont) font, zoom);
        }

        context.setFont(font, fontAttrs);
        float oldValue = 0;
        if (textEffect != null) {
            TextFillAttrs fillTextAttrs = textEffect.fill;
            if (fillTextAttrs != null && fillTextAttrs.type == 2) {
                TextLineStyle lineStyle = fillTextAttrs.gradient;
                if (lineStyle != null) {
                    oldValue = lineStyle.angle;
                    lineStyle.angle = BorderUtil.adjustAngle(this.direction, oldValue);
                }
            }
            context.setTextEffectAttrs(textEffect);
            TextBorderAttrs border = textEffect.border;
            if (border != null) {
                TextLineStyle lineStyle = border.lineStyle;
                if (lineStyle != null) {
                    float oldValue_ = lineStyle.angle;
                    lineStyle.angle = BorderUtil.adjustAngle(this.direction, oldValue_);

                    Rectangle rect = FontCache.getRect(endX, endY, width, height, zoom);
                    context.setBorderPaint(FillPaintKit.createGradientFromView(textEffect.border.lineStyle, rect));
                    textEffect.border.lineStyle.angle = oldValue_;
                }

            }

            TextFillAttrs fillAttrs = textEffect.fill;
            if (fillAttrs != null && fillAttrs.type > 0) {
                Paint paint;
                if (fillAttrs.type == 1) {
                    paint = fillAttrs.solid.color;
                    if (paint == null) {
                        paint = fontColor;
                    }
                    context.setPaint(paint);
                } else if (fillAttrs.type == 2) {
                    Rectangle rect = FontCache.getRect(endX, endY,                     // left、top是较小的
                            width, height, zoom);                                      // width、height是宽度和高度
                    if (texturePaint == null) {
                        texturePaint = FillPaintKit.createGradientFromView(textEffect.fill.gradient, rect);
                    } else {
                        texturePaint.setBounds(rect);
                    }
                    context.setPaint(texturePaint);
                    if (textEffect.fill.gradient != null) {
                        textEffect.fill.gradient.angle = oldValue;
                    }
                } else if (fillAttrs.type == 3) {   // 渐变填充 
                    Rectangle rect = FontCache.getRect(endX, endY,                     // left、top是较小的
                            width, height, zoom);                                      // width、height是宽度和高度
                    paint = FillPaintKit.createGradientFromView(textEffect.fill.gradient, rect);
                    context.setPaint(paint);
                } else if (fillAttrs.type == 4) {
                    paint = FillPaintKit.createPatternPaint(fillAttrs.pattern);
                    context.setPaint(paint);
                }
            } else {
                context.setColor(fontColor);
            }
        } else {
            context.setColor(fontColor);
        }

        float xxx;
        float yyy;
        if (this.direction == 0 || this.direction == 1) { // 横排，基线加在y方向
            yyy = endY + computeAscent();
            xxx = endX;
        } else {
            yyy = endY;
            xxx = endX + computeAscent();
        }

        if (this.direction == 1) {
            xxx += width;
        } else if (this.direction == 3) {
            yyy += height;
        }

        //画文本
        byte decoration = fontAttrs.decoration;
        fontAttrs.decoration = 0;

        TextLayout.drawRunMode(buffer, buffer.length, xxx, yyy,
                context,
                emo.commonkit.font.FontCache.getCmpstMetricsFor(this.fontMetrics.getFont()),
                row,
                this.offset,
                0,
                this.direction, this.alignType,
                (this.flags & 1) != 0,
                type,
                this.fontFlags, zoom);

        fontAttrs.decoration = decoration;

        float layoutSpan = getLayoutSpan((byte) 0);
        if (this.fontAttrs.underline >= 99) {
            xxx += 2;
            layoutSpan -= 4;
            this.fontAttrs.underline = 2;
        }

        // 画下划线
        if (this.fontAttrs.underline > 1 || this.fontAttrs.decoration != 0) {
            LayoutView view = getNextView();
            float t = zoom <= 1.0f ? 2 : 2 / zoom;// 底线与线之间的距离
            float m = 0;// 线的宽度
            if ((flags & 0x20) != 0) {
                m = zoom >= 1.0f ? 1 / zoom : zoom;
            }

            boolean skip = false;
            if (view instanceof TextLayoutView) {
                TextLayoutView layoutView = (TextLayoutView) view;
                CharAttrs attrs = layoutView.getTextModel();
                if (attrs != null && this.fontAttrs != null && attrs.underline == this.fontAttrs.underline) {
                    skip = layoutView.getBaseline() <= 0;
                }
            }

            boolean horizontal = this.direction == 0 || this.direction == 1;
            TextLayout.drawDecoration(this,
                    this.fontAttrs,
                    context,
                    emo.commonkit.font.FontCache.getCmpstMetricsFor(this.fontMetrics.getFont()),
                    xxx - (horizontal ? -1.0F : m),
                    yyy - (horizontal ? m : 0.0F),
                    x,
                    y,
                    layoutSpan + (skip && horizontal ? t : 0.0F),
                    getLayoutSpan((byte) 1) + (!skip || horizontal ? -t : t),
                    this.baseline,
                    this.extraSpacing,
                    this.direction,
                    this.alignType,
                    zoom);
        }

        context.setFont(backupFont);
        context.setColor(backupColor);
        if (textEffect != null) {
            context.setTextEffectAttrs(TextEffectAttrs.NONE);
        }
        context.setBorderPaint(null);
    }

    /**
     * 判断当前文本单元是否只有换行符
     */
    public boolean isLineBreakOnly() {
        if ((flags & 2) == 0 && length <= 2) {
            Document2 doc = getDocument();
            long startOffset = getStartOffset(doc); // 起始点
            ESegment seg = doc.getText(startOffset, length);
            char ch;
            for (int i = 0, len = seg.count; i < len; ++i) {
                ch = seg.getChar(seg.offset + i);
                if ('\n' <= ch && ch <= '\u000f') {
                    continue;
                }
                ESegment.releaseSegment(seg);
                return false;
            }
            ESegment.releaseSegment(seg);
            return true; // 都是换行符,即当前TextRunView只有换行符
        }
        return false;
    }

    @Override
    public EIOCmpstFontMetrics getFontMetrics() {
        return null;
    }

    @Override
    public float getSpaceWidth(boolean isEA) {
        Border border = this.border;
        if (border != null) {
            if (this.direction != 0 && this.direction != 1) {
                return ((BoxBorder) border).getRightSpace();
            }
            return ((BoxBorder) border).getBottomSpace();
        }
        return 0f;
    }

    /**
     * 根据字体的设置获取空格的宽度
     *
     * @param isEA 是否按亚洲文字计算
     * @return 空格的宽度
     */
    public float getSpaceWidth2(boolean isEA) {
        float w = 0;

        if (isEA) {
            if (FontUtil.isNonAsianFont(fontMetrics.normalMetrics.family)) {//非中文字体
                w = fontMetrics.normalMetrics.charWidth_Latin(' ', fontAttrs, isMultiLine(), fontFlags);
            } else {
                w = fontMetrics.asianMetrics.getExtendSpaceWidth(fontAttrs);
            }
        } else {
            w = fontMetrics.normalMetrics.charWidth_Latin(' ', fontAttrs, isMultiLine(), fontFlags);
        }

        return w;
    }

    @Override
    public long getPosStepOffset(long offset, boolean forward, boolean extend, boolean[] bs, boolean includeBreak) {
        long startOffset, endOffset;
        Document2 doc = this.getDocument();
        if (offset == -1) {
            bs[0] = false;
            endOffset = this.getEndOffset(doc) - 1;
            return endOffset;
        } else if (offset == -2) {
            startOffset = getStartOffset(doc) + 1;

            if (includeBreak == false && isLineBreakAt(startOffset)) {
                bs[0] = false;
                return startOffset;
            }

            bs[0] = true;
            return startOffset;
        }

        if (forward) {
            startOffset = offset + 1;
            endOffset = this.getEndOffset(doc);
            if (startOffset > endOffset) {
                return -2;
            } else if (startOffset == endOffset) {
                if (includeBreak == false && isLineBreakAt(startOffset)) {
                    return -2; // -2 表示移到下一个视图
                }
                bs[0] = true;
            }
            endOffset = this.getStartOffset(doc);
            if (startOffset > endOffset) {
                return startOffset;
            } else {
                return endOffset + 1;
            }
        } else {
            startOffset = offset - 1;
            endOffset = this.getStartOffset(doc);
            if (startOffset < endOffset) {
                return -1;
            } else if (startOffset == endOffset) {
                bs[0] = false;
            }
            endOffset = this.getEndOffset(doc);
            if (startOffset < endOffset) {
                return startOffset;
            } else { //该行最后
                return endOffset - 1;
            }
        }
    }

    @Override
    public long getPosStepCoord(long offset, boolean dir, boolean extend, boolean[] bs, boolean includeBreak) {
        Document2 doc = this.getDocument();
        if (offset < 0) {
            boolean tt;
            if (offset == -1) {
                tt = (this.direction == 1 || this.direction == 3);
            } else {
                tt = (this.direction == 0 || this.direction == 2);
            }

            if (tt == true) {
                long startOffset = getStartOffset(doc) + 1;

                if (includeBreak == false && isLineBreakAt(startOffset)) {
                    bs[0] = false;
                    return startOffset;
                }

                bs[0] = true;
                return startOffset;
            } else {
                bs[0] = false;
                return getEndOffset(doc) - 1;
            }
        } else {
            boolean tt = (this.direction == 1 || this.direction == 3);
            if (tt) {
                dir = !dir;  // 坐标方向与文本偏移方向相反，需要取反
            }

            return getPosStepOffset(offset, dir, extend, bs, includeBreak);
        }
    }

    @Override
    public long getNextVisualPosition(long offset, boolean forward, boolean[] bias, byte kind, float x, float y,
            boolean byCoord, boolean useVisualPosition) {
        if (byCoord) {
            return getPosStepCoord(offset, forward, kind != 0, bias, useVisualPosition);
        }
        return getPosStepOffset(offset, forward, kind != 0, bias, useVisualPosition);
    }

    @Override
    public int findBreakPosition(Document2 document, DocAttrs da, LayoutState conf, ViewSpan span, float width,
            int firstLineArgIndent, Element2 seg) {
        RowView row = this.getParentLine();

        long startOffset = getStartOffset(document);
        long endOffset = startOffset + length;

        char[] buffer = getCharsInRange(document, startOffset, endOffset);

        if ((byte) (alignType >> 4) == 0 && (alignType & 0xf) == 0) {
            if (this.direction != 0 && this.direction != 1) {
                return TextLayout.layoutSegment(
                        buffer,
                        emo.commonkit.font.FontCache.getCmpstMetricsFor(this.fontMetrics.getFont()),
                        this.fontAttrs,
                        width,
                        row,
                        offset,
                        ((this.flags & 1) != 0),
                        da.complexTextNumber, this, firstLineArgIndent, da, conf, fontFlags);
            }
        }
        return TextLayout.layoutFormulaSegment(
                buffer,
                emo.commonkit.font.FontCache.getCmpstMetricsFor(this.fontMetrics.getFont()),
                this.fontAttrs,
                width,
                row,
                offset,
                ((this.flags & 1) != 0),
                da.complexTextNumber, this, firstLineArgIndent, fontFlags);
    }

    /**
     * 根据坐标求文本位置
     *
     * @return 文本位置，无法计算时为 -1
     */
    @Override
    public synchronized long viewToModel(float x, float y, boolean[] bias, boolean edge) {
        Document2 doc = this.getDocument();
        if (doc == null) {
            return -1;
        }

        long start = getStartOffset(doc); // 起始点
        long end = getEndOffset(doc);

        RowView row = this.getParentLine();

        char[] buffer = getCharsInRange(doc, start, end);
        if (buffer == null || buffer.length < 1) {
            return -1;
        }

        char ch = buffer[buffer.length - 1]; // 最后一个字符

        float endX = this.originX;
        float endY = this.originY;

        if (this.direction == 1) {
            endX = endX + width;
        } else if (this.direction == 3) {
            endY = endY + height;
        }

        Border border = this.border;
        if (border != null) {
            if (this.direction != 0 && this.direction != 1) {
                if (this.direction == 2) {
                    endY += ((BoxBorder) border).getTopSpace();
                } else {
                    endY -= ((BoxBorder) border).getBottomSpace();
                }
            } else {
                endX += ((BoxBorder) border).getLeftSpace();
            }
        }

        int pos;
        if (this.direction != 2 && this.direction != 3) {
            if ((flags & 2) == 0) {
                pos = TextLayout.findCharIndexRev(buffer, this.fontMetrics, this.fontAttrs, endX, x, row, offset,
                        this.direction, ((this.flags & 1) != 0), doc.getComplexTextNumber(), fontFlags);
            } else {
                pos = !(Math.abs(x - this.originX) < Math.abs(this.originX + width - x)) ? 1 : 0;
            }
        } else if ((flags & 2) == 0) {
            if ((byte) (alignType >> 4) == 0 && (alignType & 0xf) == 0) {
                pos = TextLayout.findCharIndex(buffer, this.fontMetrics, this.fontAttrs, endY, y, row, offset,
                        this.direction, ((this.flags & 1) != 0), doc.getComplexTextNumber(), fontFlags);
            } else {
                pos = TextLayout.findCharIndexRev(buffer, this.fontMetrics, this.fontAttrs, endY, y, row, offset,
                        this.direction, ((this.flags & 1) != 0), doc.getComplexTextNumber(), fontFlags);
            }
        } else {
            pos = !(Math.abs(y - this.originY) < Math.abs(this.originY + height - y)) ? 1 : 0;
        }

        long intPos = start + pos;

        if (intPos == end) {
            if (ch >= '\n' && ch <= '\u000f') {

                long lon;
                if (edge) {
                    lon = end;
                    bias[0] = true;
                } else {
                    lon = end - 1;
                    bias[0] = false;
                }

                return lon;
            } else {
                bias[0] = true;
            }
        } else if (intPos == getParent().getStartOffset(doc) || intPos == start) {
            bias[0] = false;
        } else if (getDirection() != 0) {
            bias[0] = false;
        } else {
            bias[0] = true;
        }
        return intPos;
    }

    @Override
    public synchronized FloatRectangle modelToView(long pos, boolean bias, FloatRectangle rect) {
        Document2 doc = getDocument();
        FloatRectangle viewBounds = getViewBounds(rect);
        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);
        if (startOffset < pos && pos < endOffset) {
            RowView row = getParentLine();
            int complexTextNumber = doc.getComplexTextNumber();
            char[] buffer = getCharsInRange(doc, startOffset, pos);
            if (buffer == null) {
                return viewBounds;
            }
            short o = this.direction;
            if (o != 0 && o != 1) {
                float span;
                if ((byte) (alignType >> 4) == 0 && (alignType & 0xf) == 0) {
                    span = TextLayout.measureWidthLimit(buffer, fontMetrics, fontAttrs, this.originY, row, offset,
                            (flags & 1) != 0, o, complexTextNumber, Float.MAX_VALUE, fontFlags);
                } else {
                    span = TextLayout.measureTextWidth(buffer, fontMetrics, fontAttrs, doc, null, null, this.originY, row, offset,
                            (flags & 1) != 0, o, complexTextNumber, Float.MAX_VALUE, fontFlags);
                }
                float dy = this.direction == 3 ? height - span : span;
                viewBounds.setBounds(viewBounds.x, viewBounds.y + dy, getTextAscent(doc), 0.0F);
                return viewBounds;
            }
            float span = TextLayout.measureTextWidth(buffer, fontMetrics, fontAttrs, doc, null, null, this.originX, row, offset,
                    (flags & 1) != 0, o, complexTextNumber, Float.MAX_VALUE, fontFlags)
                    + (getBorder() != null ? ((BoxBorder) getBorder()).getLeftSpace() : 0.0F);
            float dx = this.direction == 1 ? width - span : span;
            viewBounds.setBounds(viewBounds.x + dx, viewBounds.y, 0.0F, getTextAscent(doc));
            return viewBounds;
        }
        if (pos <= startOffset) {
            short o = this.direction;
            float posX;
            float posY;
            float size;
            if (o == 0) {
                posX = viewBounds.x - this.leftInset;
                posY = viewBounds.y;
                size = getTextAscent(doc);
            } else {
                if (o != 1) {
                    float vx;
                    float vy;
                    float vsize;
                    if (o == 2) {
                        vx = viewBounds.x;
                        vy = viewBounds.y - this.topInset;
                        vsize = getTextAscent(doc);
                    } else {
                        vx = viewBounds.x;
                        vy = viewBounds.y + viewBounds.height + this.bottomInset;
                        vsize = getTextAscent(doc);
                    }
                    viewBounds.setBounds(vx, vy, vsize, 0.0F);
                    return viewBounds;
                }
                posX = viewBounds.x + viewBounds.width + this.rightInset;
                posY = viewBounds.y;
                size = getTextAscent(doc);
            }
            viewBounds.setBounds(posX, posY, 0.0F, size);
            return viewBounds;
        }
        short o = this.direction;
        float posX;
        float posY;
        float size;
        if (o == 0) {
            posX = viewBounds.x + viewBounds.width + spacing + this.rightInset;
            posY = viewBounds.y;
            size = getTextAscent(doc);
        } else {
            if (o != 1) {
                float vx;
                float vy;
                float vsize;
                if (o == 2) {
                    vx = viewBounds.x;
                    vy = viewBounds.y + viewBounds.height + spacing + this.bottomInset;
                    vsize = getTextAscent(doc);
                } else {
                    vx = viewBounds.x;
                    vy = viewBounds.y - spacing - this.topInset;
                    vsize = getTextAscent(doc);
                }
                viewBounds.setBounds(vx, vy, vsize, 0.0F);
                return viewBounds;
            }
            posX = viewBounds.x - spacing - this.leftInset;
            posY = viewBounds.y;
            size = getTextAscent(doc);
        }
        viewBounds.setBounds(posX, posY, 0.0F, size);
        return viewBounds;
    }

    @Override
    public boolean isInPaintArea(float areaX, float areaY, float areaWidth, float areaHeight) {
        float viewLeft = this.originX;
        float startX = viewLeft - this.leftInset;
        float viewTop = this.originY;
        float startY = viewTop - this.topInset;
        float w = width;
        float h = height;
        short o = this.direction;
        float space;
        if (o == 0) {
            space = this.spacing;
            w += space;
        } else {
            space = this.spacing;
            if (o != 1) {
                if (o != 2) {
                    startY -= space;
                }
                h += space;
            } else {
                startX -= space;
                w += space;
            }
        }
        if (!(areaWidth <= 0.0F) && !(areaHeight <= 0.0F) && !(w < 0.0F) && !(h < 0.0F)) {
            float endX = w + (viewLeft + this.rightInset);
            float endY = h + (viewTop + this.bottomInset);
            return (o != 0 && o != 1 || !(startX < areaWidth + areaX) || !(areaX < endX))
                    && (o != 2 && o != 3 || !(startY < areaHeight + areaY) || !(areaY < endY)) ? false : true;
        }
        return false;
    }

    /**
     * 计算指定范围文字的排版宽度
     *
     * @param start 计算长度起点
     * @param end   计算长度终点
     * @return 宽度
     */
    @Override
    public float computeSpan(Document2 doc, DocAttrs attr, ViewSpan span, long start, long end, boolean b) {

        if ((this.flags & 2) != 0) {
            return width;
        }
        RowView row = this.getParentLine();

        char[] buffer = getCharsInRange(doc, start, end);
        long elemStart = getStartOffset(doc);
        int buffOff;//传给采用pos比较用
        if (elemStart == start) {
            buffOff = offset;
        } else {
            buffOff = offset + (int) (start - elemStart);
        }

        if ((byte) (alignType >> 4) == 0 && (alignType & 0xf) == 0) {
            if (this.direction != 0 && this.direction != 1) {
                return TextLayout.measureWidthLimit(
                        buffer,
                        this.fontMetrics,
                        this.fontAttrs,
                        this.originY,
                        row,
                        buffOff,
                        ((this.flags & 1) != 0),
                        this.direction,
                        attr.complexTextNumber,
                        Float.MAX_VALUE,
                        fontFlags);
            }
        }
        return TextLayout.measureTextWidth(
                buffer,
                this.fontMetrics,
                this.fontAttrs,
                doc,
                attr,
                span,
                this.originY,
                row,
                buffOff,
                ((this.flags & 1) != 0),
                this.direction,
                attr.complexTextNumber,
                Float.MAX_VALUE,
                fontFlags);

    }

    @Override
    public float measureText(Document2 doc, DocAttrs attr, ViewSpan span) {

        if ((this.flags & 2) != 0) {
            return width;
        }
        RowView row = this.getParentLine();

        long start = getStartOffset(doc);
        long end = start + length;
        char[] buffer = getCharsInRange(doc, start, end);

        if ((byte) (alignType >> 4) == 0 && (alignType & 0xf) == 0) {
            if (this.direction != 0 && this.direction != 1) {
                return TextLayout.measureWidthLimit(
                        buffer,
                        this.fontMetrics,
                        this.fontAttrs,
                        this.originY,
                        row,
                        offset,
                        ((this.flags & 1) != 0),
                        this.direction,
                        attr.complexTextNumber,
                        Float.MAX_VALUE,
                        fontFlags);
            }
        }
        return TextLayout.measureTextWidth(
                buffer,
                this.fontMetrics,
                this.fontAttrs,
                doc,
                attr,
                span,
                this.originY,
                row,
                offset,
                ((this.flags & 1) != 0),
                this.direction,
                attr.complexTextNumber,
                Float.MAX_VALUE,
                fontFlags);

    }

    /**
     * 用阿拉伯延长符补足对齐所需的宽度
     *
     * @param align    0 为横向，其余为竖向
     * @param needWide 需要补足的宽度
     * @return 增加的宽度，不足一个延长符时为 0
     */
    @Override
    public float adjustForAlign(byte align, float needWide) {
        float extWide = fontMetrics.charWidth_Complex('\u0640', fontAttrs, ((flags & 1) != 0), fontFlags);

        if (needWide - extWide > 0) {
            if (align == 0) {
                width = width + extWide;
            } else {
                height = height + extWide;
            }
            return extWide;
        }
        return 0;
    }

    public SSCmpstFontMetrics getMetrics() {
        return fontMetrics;
    }

    public boolean containsVisibleChar() {

        Document2 doc = this.getDocument();

        long start = getStartOffset(doc); // 起始点
        char[] buffer = getCharsInRange(doc, start, length + start);

        boolean multiLan = (flags & 1) != 0;
        for (int i = 0; i < buffer.length; i++) {
            if (buffer[i] != '\u3000' && FontUtil.isAsianChar(buffer[i], multiLan)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public Color getColor() {
        return fontColor;
    }

    @Override
    public CharAttrs getTextModel() {
        return this.fontAttrs;
    }

    @Override
    public int getStartIndex() {
        return this.length;
    }

    @Override
    public float getAdjustPosition() {
        return this.fontAttrs.adjustPosition;
    }

    @Override
    public boolean isHidden() {
        return this.fontAttrs.hidden;
    }

    @Override
    public int getType() {
        return 50;
    }

    /** The run's text direction (0/1 horizontal, else vertical), as the layout runs return it. */
    @Override
    public byte getVerticalAlign() {
        return (byte) this.direction;
    }

    @Override
    public void setVerticalAlign(byte verticalAlign) {
    }

    /** The low byte of the style flags (bit 1 normal, bit 2 Asian font style, break-kind bits). */
    @Override
    public byte getTabAlign() {
        return (byte) this.styleFlags;
    }

    /** The run's layout role byte, kept as the layout runs keep it; the cell editor does not read it. */
    private byte layoutRole;

    @Override
    public void setTabAlign(byte tabAlign) {
        this.layoutRole = tabAlign;
    }

    @Override
    public void setWrapped(boolean wrap) {
    }

    @Override
    public void setLength(int pos) {
    }

    @Override
    public void setHighlighted(boolean highlighted) {
    }

    public byte getSubType() {
        return 0;
    }

    public void setIndex(int index) {}

    public void setScriptType(byte type) {}

    @Override
    public float getAlignment(int axis) {
        SSCmpstFontMetrics metrics = this.fontMetrics;
        if (metrics != null && axis == 1) {
            float textHeight;
            float ascent;
            if ((flags & 4) != 0) {
                textHeight = metrics.getArabicHeight(fontAttrs);
                ascent = metrics.getArabicAscent(fontAttrs);
            } else {
                boolean normal = (styleFlags & FONT_STYLE_NORMAL) != 0;
                boolean asian = (styleFlags & FONT_STYLE_ASIA) != 0;
                if (normal && asian) {
                    textHeight = metrics.getAsianHeight(fontAttrs);
                    float normalHeight = metrics.getHeight(fontAttrs);
                    if (!(textHeight > normalHeight)) {
                        ascent = metrics.getAscent(fontAttrs);
                        textHeight = normalHeight;
                    } else {
                        ascent = metrics.getAsianAscent(fontAttrs);
                    }
                } else if (!asian) {
                    textHeight = metrics.getHeight(fontAttrs);
                    ascent = metrics.getAscent(fontAttrs);
                } else {
                    textHeight = metrics.getAsianHeight(fontAttrs);
                    ascent = metrics.getAsianAscent(fontAttrs);
                }
            }
            return ascent / textHeight;
        }
        return 0.0F;
    }

    @Override
    public float getDescent() {
        if ((flags & 4) != 0) {
            return 0.0f;
        }
        boolean asian = (styleFlags & FONT_STYLE_ASIA) != 0;
        boolean normal = (styleFlags & FONT_STYLE_NORMAL) != 0;
        if (!normal || !asian) {
            if (asian) {
                return this.fontMetrics.getAsiaCharSpecialHeight(fontAttrs);
            } else {
                return this.fontMetrics.getNoAsiaCharSpecialHeight(fontAttrs);
            }
        } else {
            return Math.max(this.fontMetrics.getAsiaCharSpecialHeight(fontAttrs),
                    this.fontMetrics.getNoAsiaCharSpecialHeight(fontAttrs));
        }

    }

    @Override
    public float getTextAscent(Document2 doc) {
        if (this.fontMetrics == null) {
            return 0;
        }
        if ((flags & 4) != 0) {
            return this.fontMetrics.getArabicHeight(fontAttrs);
        }
        boolean asian = (styleFlags & FONT_STYLE_ASIA) != 0;
        boolean normal = (styleFlags & FONT_STYLE_NORMAL) != 0;
        if (!normal || !asian) {
            if (asian) {
                return this.fontMetrics.getAsianHeight(fontAttrs);
            } else {
                return this.fontMetrics.getHeight(fontAttrs);
            }
        } else {
            return Math.max(this.fontMetrics.getAsianHeight(fontAttrs),
                    this.fontMetrics.getHeight(fontAttrs));
        }
    }

    @Override
    public float getLineHeight(Document2 doc) {
        if (this.fontMetrics == null) {
            return 0;
        }
        if ((flags & 4) != 0) {
            return this.fontMetrics.getArabicHeight(fontAttrs);
        }
        boolean asian = (styleFlags & FONT_STYLE_ASIA) != 0;
        boolean normal = (styleFlags & FONT_STYLE_NORMAL) != 0;
        if (!normal || !asian) {
            if (asian) {
                return this.fontMetrics.getAsiaCharSpecialHeight(fontAttrs) + this.fontMetrics.getAsianHeight(fontAttrs);
            } else {
                return this.fontMetrics.getNoAsiaCharSpecialHeight(fontAttrs) + this.fontMetrics.getHeight(fontAttrs);
            }
        } else {
            return Math.max(this.fontMetrics.getAsiaCharSpecialHeight(fontAttrs) + this.fontMetrics.getAsianHeight(fontAttrs),
                    this.fontMetrics.getNoAsiaCharSpecialHeight(fontAttrs) + this.fontMetrics.getHeight(fontAttrs));
        }
    }

    /**
     * @return [0] 上升高度，[1] 下降高度，[2] 特殊字符附加高度
     */
    public float[] getVerticalMetrics() {
        float[] info = new float[3];

        if ((flags & 4) != 0) {
            // 阿拉伯文
            info[0] = this.fontMetrics.getArabicAscent(fontAttrs);
            info[1] = this.fontMetrics.getArabicHeight(fontAttrs) - info[0];
        } else {
            boolean asian = (styleFlags & FONT_STYLE_ASIA) != 0; // 含亚洲字符
            boolean normal = (styleFlags & FONT_STYLE_NORMAL) != 0; // 含非亚洲字符

            if (!normal || !asian) {
                if (asian) {
                    info[2] = this.fontMetrics.getAsiaCharSpecialHeight(fontAttrs);
                    info[0] = this.fontMetrics.getAsianAscent(fontAttrs) + info[2] * 2 / 5;
                    info[1] = this.fontMetrics.getAsianHeight(fontAttrs) + info[2] - info[0];
                } else {
                    info[2] = this.fontMetrics.getNoAsiaCharSpecialHeight(fontAttrs);
                    info[0] = this.fontMetrics.getAscent(fontAttrs) + info[2] * 2 / 5;
                    info[1] = this.fontMetrics.getHeight(fontAttrs) + info[2] - info[0];
                }
            } else {
                info[2] = this.fontMetrics.getAsiaCharSpecialHeight(fontAttrs);
                float norSpecial = this.fontMetrics.getNoAsiaCharSpecialHeight(fontAttrs);
                float asianAscent = this.fontMetrics.getAsianAscent(fontAttrs) + info[2] * 2 / 5;
                float ascent = this.fontMetrics.getAscent(fontAttrs) + 2 * norSpecial / 5;

                info[0] = Math.max(asianAscent, ascent);
                float asianBelow = this.fontMetrics.getAsianHeight(fontAttrs) + info[2] - asianAscent;
                float below = this.fontMetrics.getHeight(fontAttrs) + norSpecial - ascent;

                info[1] = Math.max(asianBelow, below);
            }
        }
        return info;
    }

    /**
     * 根据文字内容记录是否含有亚洲字符与非亚洲字符
     *
     * @param doc 内容数据
     */
    public void updateFlagsFromText(Document2 doc) {
        long start = getStartOffset(doc); // 起始点
        long end = start + length;

        char[] buffer = getCharsInRange(doc, start, end);

        boolean asian = false;

        boolean normal = false;

        boolean multiLan = isMultiLine();
        for (int i = 0; i < buffer.length; i++) {

            if (buffer[i] != '\u3000' && FontUtil.isAsianChar(buffer[i], multiLan)) {
                if (asian) {
                    if (normal) {
                        return;
                    }
                } else {
                    styleFlags |= FONT_STYLE_ASIA;
                    asian = true;
                }
            } else if ('\n' > buffer[i] || buffer[i] > '\u000f') {
                if (normal) {
                    if (asian) {
                        return;
                    }
                } else {
                    styleFlags |= FONT_STYLE_NORMAL;
                    normal = true;
                }
            }
        }
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        fontMetrics = null;
        fontColor = null;
        fontAttrs = null;
        offset = 0;
        length = 0;
        flags = 0;
        spacing = 0.0F;
        alignType = 0;
        baseline = 0.0F;
        extraSpacing = 0.0F;
        level = 0;
        this.leftInset = 0.0F;
        this.topInset = 0.0F;
        this.rightInset = 0.0F;
        this.bottomInset = 0.0F;
        this.direction = 0;
        fontFlags = 0;
        textIndex = -1;
        styleFlags = 0;
        TextEffectAttrs effect = textEffect;
        if (effect != null) {
            effect.dispose();
            textEffect = null;
        }
        texturePaint = null;
    }

    private boolean isLineBreakAt(long linenum) {
        ESegment seg = getDocument().getText(linenum - 1, 1);
        char ch = seg.getChar(seg.offset);
        ESegment.releaseSegment(seg);
        return ch >= '\n' && ch <= '\u000f';
    }
}
