/*
 * Lays out and paints one run of document text together with a pinyin annotation placed beside it
 * across the line. paintText resolves the run's fonts, colours, character attributes, text
 * effects, border and pinyin. It also derives the pinyin width (fullWidth) and pinyin height
 * (fontHeight). findBreakPosition and measureText size the run as the larger of the text width
 * (measuredWidth) and the pinyin width. paint draws the run through drawTextRuns and BorderUtil,
 * and paintTextAnimation does the same through drawTextRunsColored with override attributes.
 * paintText must run before measuring or painting, because metrics, normalMetrics, pinyin,
 * viewStyle and paintStyle are only set there.
 */
package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.solid.PinYinInfo;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.border.TextBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.EIOFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.dialog.texture.TextureGradientPaint;
import emo.ebeans.Theme;
import emo.interfaces.pg.TextAnimationPainter;
import emo.wp.funcs.list.BNUtility;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.PinyinUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;

public class TextRunView3 extends BaseView implements TextLayoutView, Poolable, TextAnimationPainter {
    /**
     * Character attributes of the main text, built in paintText. Paint code reads and temporarily
     * changes its hidden, underline, strikeType, fillUnderline and underlinePaint fields.
     */
    protected CharAttrs viewStyle;
    /**
     * True while the view is not held by the pool. releaseFreeBlock only hands the view back to
     * PageViewFactory.pool when this is false, and then sets it to true, so repeated dispose calls
     * release it at most once.
     */
    private boolean freeFlag = true;
    /**
     * Pool bookkeeping. It is only stored and returned through setMemBlock/getMemBlock, and
     * indexInBlock through setIndexInBlock/getIndexInBlock.
     */
    private MemBlock memBlock;
    private int indexInBlock;
    // 起始偏移
    protected int offset;
    /**
     * Number of characters in the run, giving getEndOffset = start + length. findBreakPosition
     * sets it to 0 when the run does not fit.
     */
    protected int length;
    // 字体度量
    protected EIOCmpstFontMetrics metrics;
    /**
     * Metrics of the pinyin font, built from one EIOFont repeated in every part of a composite
     * font. fontHeight and fullWidth come from these.
     */
    protected EIOCmpstFontMetrics normalMetrics;
    // 字体颜色
    protected Color foreColor;

    /**
     * Replaced in paintText and not null afterwards. getLayoutSpan, isInPaintArea and
     * getSpaceWidth read its spacing without a check, so they depend on paintText having run.
     */
    private PinYinInfo pinyin;
    /**
     * -1 means the run's characters are read from the document. Any other value indexes the
     * element's own character array in drawTextRuns and hasFarEastChars, and chooses which
     * character supplies the default pinyin. It is set by setEndOffset, reported by getLineCount
     * and reset to -1 by dispose.
     */
    public int startIndex = -1;
    /**
     * Set through setTabAlign and returned by getBidiLevel. findBreakPosition only empties an
     * overflowing run when this is 0 or negative.
     */
    private byte level;
    /**
     * Set through setAlignment and returned by getTabAlign. It is passed to every drawText and
     * paintDecoration call.
     */
    private byte fontStyle;

    /**
     * Fill and outline effects for the text. They are disposed in dispose and applied to the
     * graphics context only while glyphs are drawn.
     */
    private TextEffectAttrs textEffects;
    /**
     * tintPaint fills the main text and can also fill the underline. tintPaintAlt fills the
     * pinyin. paintText clears both so gradient paints are rebuilt for the new layout; between
     * layouts drawTextRuns reuses gradient paints and only updates their bounds.
     */
    private Paint tintPaint, tintPaintAlt;
    /**
     * measuredWidth is the main text width, fullWidth the summed pinyin width and fontHeight the
     * pinyin font height. The run's span is the larger of the two widths, and fontHeight plus the
     * pinyin spacing is the band reserved for the pinyin.
     */
    private float measuredWidth, fullWidth, fontHeight;
    /**
     * Written by setBreakable and read back by isLastLine.
     */
    private boolean selected;
    /**
     * Starts as the composite font's symbol value. Bit 28 is added when hidden text is skipped,
     * and paint then returns early for hidden runs.
     */
    public int fontFlags;
    /**
     * Style used for drawing the pinyin. createViewStyle builds it from viewStyle, keeping only
     * sub/superscript type and render settings.
     */
    protected CharAttrs paintStyle;
    private boolean hiddenFlag;
    /**
     * extraSpaceA and extraSpaceB are set through setLineWidth and setAscent. They are handed to
     * BorderUtil.paintDecoration as extra space for underline and strike drawing.
     */
    public float extraSpaceA;
    public float extraSpaceB;
    /**
     * Written by setBidiLevel and returned by getFlags; this is separate from level, which
     * getBidiLevel returns.
     */
    public byte spanMode;

    /**
     * Only stores the element. Metrics, styles and pinyin stay null until paintText runs.
     */
    public TextRunView3(Element2 elem) {
        setAttributeSet(elem);
    }

    @Override
    public byte getAlign() {
        return 0;
    }

    @Override
    public int getLineCount() {
        return startIndex;
    }

    @Override
    public void setEndOffset(long index) {
        startIndex = (int) index;
    }

    @Override
    public void setHighlighted(boolean b) {

    }

    @Override
    public float getLineHeight(Document2 doc) {
        return getTextAscent(doc) + getDescent();
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public float getAlignment(int axis) {
        float value = 0f;
        if (axis == 1) {
            float span = metrics.getHeight(viewStyle);
            value = metrics.getAscent(viewStyle) / span;
        }
        return value;
    }

    @Override
    public Object getCopy() {
        TextRunView3 view = new TextRunView3(this.element);
        view.offset = offset;
        view.length = length;
        view.metrics = metrics;
        view.normalMetrics = normalMetrics;
        view.pinyin = pinyin;
        view.foreColor = foreColor;
        return view;
    }

    @Override
    public float adjustForAlign(byte align, float gap) {
        float adjustWidth = gap;
        float oneAdjust = metrics.charWidth_Complex('ـ', viewStyle, false, fontFlags);
        adjustWidth -= oneAdjust;
        if (adjustWidth <= 0) {
            return 0f;
        }
        if (align == 0) {
            width += oneAdjust;
        } else {
            height += oneAdjust;
        }
        return oneAdjust;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        metrics = null;
        normalMetrics = null;
        pinyin = null;
        foreColor = null;
        offset = 0;
        length = 0;
        startIndex = -1;
        level = 0;
        if (textEffects != null) {
            textEffects.dispose();
            textEffects = null;
        }
        tintPaint = tintPaintAlt = null;
        releaseFreeBlock();
    }

    @Override
    public Color getColor() {
        return foreColor;
    }

    @Override
    public CharAttrs getTextModel() {
        return viewStyle;
    }

    @Override
    public EIOCmpstFontMetrics getFontMetrics() {
        return metrics;
    }

    @Override
    public int getStartIndex() {
        return length;
    }

    @Override
    public float getAdjustPosition() {
        return viewStyle.adjustPosition;
    }

    @Override
    public boolean isMultiLine() {
        return true;
    }

    @Override
    public void setTabAlign(byte align) {
        level = align;
    }

    @Override
    public byte getTabAlign() {
        return fontStyle;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        return doc.getLeafEndOffset(getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        long start = getStartOffset(doc);
        return start + length;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void setLineWidth(float width) {
        extraSpaceA = width;
    }

    @Override
    public float getLayoutLocation(byte pos) {
        if (pos == 1) {
            return originY - this.topInset;
        }
        return originX - this.leftInset;
    }

    @Override
    public float getLayoutSpan(byte pos) {
        float mmy = fontHeight + pinyin.getSpacing();
        if (pos == 1) {
            switch (direction) {
                case 0:
                case 1:
                    return height + this.topInset + this.bottomInset + mmy;

                default:
                    return height + this.topInset + this.bottomInset;

            }
        } else {
            switch (direction) {
                case 2:
                case 3:
                    return width + this.leftInset + this.rightInset + mmy;

                default:
                    return width + this.leftInset + this.rightInset;

            }
        }
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void paintTextAnimation(GraphicsContext g, float globalX, float globalY, float zoom, ESimpleAttributeSet fontAttrs) {
        paintTextAnimation(g, globalX, globalY, zoom, this.getStartOffset(this.getDocument()),this.getEndOffset(this.getDocument())-this.getStartOffset(this.getDocument()),fontAttrs);
    }

    @Override
    public long getPosStepCoord(long start, boolean flag, boolean drop, boolean[] skip, boolean sel) {
        boolean back = direction == 1 || direction == 3;
        boolean forward = back ? !flag : flag;
        Document2 doc = getDocument();
        long pos;
        if (start >= 0) {
            pos = getPosStepOffset(start, forward, drop, skip, sel);
        } else {
            boolean end = start == -1 ? back : (direction == 0 || direction == 2);
            if (end) {
                skip[0] = true;
                pos = getStartOffset(doc) + 1;
            } else {
                skip[0] = false;
                pos = getEndOffset(doc) - 1;
            }
        }
        return pos;
    }

    /**
     * 获取下一个视图中下一个游标位置
     *
     * @param pos  开始位置
     * @param flag 向前或向后，如果向前则为false
     * @param skip 如果下一个位置是前一个位置的结束位置则为true,或下一个位置为下一个位置的开始位置则为false
     * @return 下一个位置，-2或-1表示已越过本视图的末尾或开头
     */
    @Override
    public long getPosStepOffset(long pos, boolean flag, boolean part, boolean[] skip, boolean sel) {
        // next表示要放回的下一个位置
        long skipStart, skipEnd, next;
        Document2 doc = getDocument();
        if (pos == -1) {// 前一个已经到达末尾了
            skip[0] = false;
            // 返回落在视图内的最后一个位置
            return getEndOffset(doc) - 1;
        } else if (pos == -2) {// 前一个已经到达开头了
            skip[0] = true;
            // 返回开始位置的下一个位置
            return getStartOffset(doc) + 1;
        }
        // Example with start 10 and length 3, so end is 13. Stepping forward from 12 gives 13 and
        // sets skip true; from 13 it gives -2. Stepping back from 11 gives 10 and sets skip false;
        // from 10 it gives -1.
        if (flag) {// 向后
            next = pos + 1;
            // 检查当前是否在末尾
            skipEnd = getEndOffset(doc);
            // 当前位置已经到达末尾了
            if (next > skipEnd) {
                // 返回-2 Text中所有所有位置都已移过
                return -2;
            }
            // 如果下一个位置为下一个位置的末尾,则跳过
            if (next == skipEnd) {
                skip[0] = true;
            }
        } else {// 向前
            next = pos - 1;
            skipStart = getStartOffset(doc);
            if (next < skipStart) {
                return -1;
            }
            // 如果下一个位置是前一个位置的末尾，则跳过
            if (next == skipStart) {
                skip[0] = false;
            }
        }
        return next;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        // Absolute offset: the element start of the nearest type 3 or 4 ancestor plus the relative
        // offset. For example, parent start 100 and offset 5 give 105.
        long start = getParentStart(doc);
        return start + offset;
    }

    @Override
    public int getType() {
        return 13;
    }

    @Override
    public byte getBidiLevel() {
        return level;
    }

    @Override
    public void setLength(int length) {

    }

    @Override
    public boolean isHidden() {
        return hiddenFlag;
    }

    @Override
    public void setLineSpacing(float spacing) {

    }

    @Override
    public boolean isInPaintArea(float px, float py, float pw, float ph) {
        if (pw <= 0 || ph <= 0) {
            return false;
        }
        float px2 = px + pw;
        float py2 = py + ph;
        float mmy = fontHeight + pinyin.getSpacing();
        float vx1 = originX - this.leftInset;
        float vy1 = originY - this.topInset;
        float vx2 = originX + width + this.rightInset;
        float vy2 = originY + height + this.bottomInset;
        if (direction == 0 || direction == 1) {
            vy1 -= mmy;
            vy2 += mmy;
        } else {
            vx1 -= mmy;
            vx2 += mmy;
        }
        boolean intersect = false;
        if (((direction == 0) || (direction == 1)) && ((vx1 < px2) && (px < vx2))) {
            intersect = true;
        } else if (((direction == 2) || (direction == 3)) && ((vy1 < py2) && (py < vy2))) {
            intersect = true;
        }
        return intersect;
    }

    @Override
    public void paintText(Document2 doc, Element2 docElem, DocAttrs docAttrs, ViewSpan viewSpan, LayoutState layoutState) {
        AttributeSet2 attr = this.element.getAttributes();
        AttributeSet2 parent = docElem == null ? null : docElem.getAttributes();
        WPStyleManager sty = (WPStyleManager) doc.getAttributeStyleManager();
        boolean isPPT = BNUtility.isInPG(doc.getContentType());
        EIOCmpstFont cmpst;
        boolean getColor;
        boolean getStyle = true;
        if (!docAttrs.viewInfo.normalView) {
            int viewType = docAttrs.viewInfo.viewType;
            // In view types 14 and 27 the font, colour, attributes and effects all come from style
            // 0, not from the run. getStyle is cleared so the run's own attributes are not applied
            // afterwards.
            if (viewType == 14 || viewType == 27) {
                getColor = false;
                cmpst = FontCache.getStyleCmpstFont(sty, attr, parent, 0);
                metrics = FontCache.getCmpstMetrics(cmpst);
                this.foreColor = sty.getNormalColor();
                ESimpleAttributeSet normalAttr = new ESimpleAttributeSet(sty.getStyle(0));
                viewStyle = sty.getCharFontAttrsForView(normalAttr, normalAttr, this.element.getOtherAttr());
                this.textEffects = sty.getTextEffectAttrsForView(normalAttr, normalAttr, this.element.getOtherAttr());
                viewStyle.hidden = sty.isHiddenForView(attr, parent, docAttrs, true);
                viewStyle.field = sty.isField(attr);
                getStyle = false;
            } else if (viewType != 21 && doc.getContentType() != 11 && docAttrs.viewInfo.viewType != 18) {
                cmpst = null;
                getColor = false;
            } else {
                boolean isPaint = doc.getContentType() == 11;
                if (isPaint) {
                    cmpst = FontCache.createDefaultCmpstFont(sty, attr, parent, 10.0F);
                } else {
                    cmpst = FontCache.createDefaultCmpstFont(sty, attr, parent, 32.0F);
                    if (sty.getParaLevel(parent) == 0) {
                        cmpst = FontCache.deriveCmpstFontStyle(cmpst, 1);
                    }
                }
                // The style is built as italic 2 plus bold 1. For content type 11 an italic bold
                // run gives 3. For other content, paragraph level 0 always adds bold, so a plain
                // run becomes 1 and an italic run 3. At other levels the font is only re-derived
                // when italic is set.
                int style = 0;
                if (isPaint) {
                    if (sty.isItalic(attr, parent)) {
                        style = 2;
                    }
                    if (sty.isBold(attr, parent)) {
                        style += 1;
                    }
                    cmpst = FontCache.deriveCmpstFontStyle(cmpst, style);
                } else {
                    if (sty.isItalic(attr, parent)) {
                        style = 2;
                    }
                    if (sty.getParaLevel(parent) == 0) {
                        style += 1;
                        cmpst = FontCache.deriveCmpstFontStyle(cmpst, style);
                    } else {
                        if (style > 0) {
                            cmpst = FontCache.deriveCmpstFontStyle(cmpst, style);
                        }
                    }
                }
                metrics = FontCache.getCmpstMetrics(cmpst);
                this.foreColor = Color.black;
                getColor = true;
            }
        } else {
            // In view type 23 outside PG documents, zooming is disabled. The font is rescaled by
            // the factor (style 30 font size × Units.scale) ÷ current size, so it matches style
            // 30's size.
            boolean isDEO = !isPPT && docAttrs.viewInfo.viewType == 23;
            cmpst = FontCache
                    .getZoomedCmpstFont(attr, parent, sty,
                            !isDEO && viewSpan.zoomed);
            if (isDEO) {
                ESimpleAttributeSet _vAttr = new ESimpleAttributeSet(
                        sty.getStyleByID(30));
                cmpst = FontCache.deriveZoomedFont(cmpst,
                        sty.getFontSize(_vAttr, _vAttr) * Units.scale / cmpst.getSize());
            }
            metrics = FontCache.getCmpstMetrics(cmpst);
            // PG documents of content type 8 or 11 draw black text. Other PG documents take the
            // element text colour computed from the block parent. Non-PG documents take the view
            // font colour, which honours reverse colour and the default colour.
            if (isPPT) {
                if (doc.getContentType() == 8 || doc.getContentType() == 11) {
                    this.foreColor = Color.black;
                    getColor = true;
                } else {
                    this.foreColor = PGRenderUtils.getElementTextColor(this, findBlockParent(), doc);
                    getColor = false;
                }
            } else {
                this.foreColor = sty.getFontColorForView(attr, parent,
                        false, viewSpan.reverseColor, layoutState.defaultColor);
                getColor = false;
            }
        }
        // Applies the run's own character attributes. Text effects are only loaded when getColor
        // is false, that is, when the colour was not forced to black.
        if (getStyle) {
            viewStyle = sty.getCharFontAttrsForView(docAttrs.attrFilter, attr, parent, this.element.getOtherAttr());
            if (getColor == false) {
                this.textEffects = sty.getTextEffectAttrsForView(docAttrs.attrFilter, attr, parent, this.element.getOtherAttr());
            }
            // In PG documents the underline colour is black for content types 8 and 11, and
            // otherwise the resolved link colour. The underline style is passed through the
            // link-style resolver.
            if (isPPT) {
                viewStyle.underlineColor = doc.getContentType() != 8
                        && doc.getContentType() != 11
                        ? PgTextUtils.resolveLinkColor(this, findBlockParent(), doc) : Color.BLACK;
                viewStyle.underline = PgTextUtils.resolveLinkStyle(viewStyle.underline, this.element,
                        docElem, doc);
            }
        }
        hiddenFlag = viewStyle.hidden;
        pinyin = sty.getPinYin(attr);
        // Without a pinyin attribute, a default one is built with the theme's first font family at
        // 10pt. Its text is the pinyin of the element character at startIndex, or of the first
        // character when startIndex is -1. It falls back to "a" when no pinyin is found.
        if (pinyin == null) {
            pinyin = new PinYinInfo();
            pinyin.init((WPDocument) getDocument(), Theme.fontFamilies[0], 10.0F, Integer.MIN_VALUE);
            // 没有拼音属性时取首字的拼音
            String pinyinText = PinyinUtil.getPinyin(this.element.getText().charAt(Math.max(startIndex, 0)));
            pinyin.setPinyinChars(pinyinText != null && pinyinText.length() > 0 ? pinyinText.toCharArray() : new char[]{'a'});
        }
        // Symbol flags come from the resolved composite font. This line and the lines below rely
        // on cmpst having been set by one of the branches above.
        this.fontFlags = cmpst.symbol;
        // The pinyin font's name and size come from the attribute library. A double-line value of
        // 2 halves its size. The same font fills every part of the composite so all scripts
        // measure alike.
        EIOFont pinyinFont = FontCache.getEIOFontByName(pinyin.getFontName(ElementUtil.getAttrLib(doc)), 0,
                pinyin.getFontSize(ElementUtil.getAttrLib(doc)));
        pinyinFont = sty.getDoubleline(attr) == 2 ? (EIOFont) FontCache.deriveScaledFont(pinyinFont, 0.5f) : pinyinFont;
        EIOCmpstFont pinyinCmpstFont = FontCache.getCmpstFontFromParts(pinyinFont, pinyinFont, pinyinFont, pinyinFont, pinyinFont, pinyinFont);
        normalMetrics = FontCache.getCmpstMetrics(pinyinCmpstFont);

        // Border and shading are only built in normal view with borders shown. paint and the span
        // methods read this.border for insets.
        if (docAttrs.viewInfo.normalView && !docAttrs.viewInfo.hideBorders) {
            this.border = BorderUtil.createBorderInfo(doc, docElem, this);
            this.shading = BorderUtil.createBorderInfoAlt(doc, docElem, this);
        }
        // Hidden text gets underline type 18 before paintStyle is built.
        if (viewStyle.hidden) {
            viewStyle.underline = 18;
        }
        // The order matters. createViewStyle needs the final viewStyle, and sumCharWidths and
        // getFontHeight need both pinyin and normalMetrics. The tint paints are cleared last so
        // drawTextRuns rebuilds gradients with the new geometry.
        createViewStyle();
        fullWidth = sumCharWidths();
        fontHeight = getFontHeight();
        tintPaint = null;
        tintPaintAlt = null;
        if (docAttrs.skipHiddenText) {
            fontFlags = FontUtil.setFlag(fontFlags, 28);
        }
    }

    @Override
    public byte getFlags() {
        return spanMode;
    }

    @Override
    public FloatRectangle modelToView(long offset, boolean leading, FloatRectangle alloc) {
        float predis = 0;
        Document2 doc = getDocument();
        alloc = getViewBounds(alloc);
        float x;
        if (offset <= getStartOffset(doc)) {
            switch (direction) {
                case 0:
                    x = alloc.x - predis - this.leftInset;
                    break;
                case 1:
                    x = alloc.x + alloc.width + predis;
                    break;
                case 2:
                    alloc.setBounds(alloc.x, alloc.y - predis, getTextAscent(doc), 0);
                    return alloc;
                default:
                    alloc.setBounds(alloc.x, alloc.y + alloc.height + predis, getTextAscent(doc), 0);
                    return alloc;
            }
            alloc.setBounds(x, alloc.y, 0, getTextAscent(doc));
        } else {
            switch (direction) {
                case 0:
                    x = alloc.x + alloc.width + predis + this.rightInset;
                    break;
                case 1:
                    x = alloc.x - predis;
                    break;
                case 2:
                    alloc.setBounds(alloc.x, alloc.y + alloc.height + predis, getTextAscent(doc), 0);
                    return alloc;
                default:
                    alloc.setBounds(alloc.x, alloc.y - predis, getTextAscent(doc), 0);
                    return alloc;
            }
            alloc.setBounds(x, alloc.y, 0, getTextAscent(doc));
        }
        return alloc;
    }

    public void setAttributeSet(Element2 elem) {
        element = elem;
    }

    @Override
    public byte getVerticalAlign() {
        return 0;
    }

    public void measureText(Document2 doc) {
        // Remeasures the document text into measuredWidth. It then recomputes fullWidth from the
        // Latin widths of the pinyin characters, using paintStyle rather than the default
        // attributes that sumCharWidths uses.
        long start = getStartOffset(doc);
        long end = start + length;
        // 计算每个文字宽度
        String text = doc.getTextString(start, end - start);
        this.measuredWidth = metrics.stringWidth(text, viewStyle, false, fontFlags);
        this.getTextHeight();
        fullWidth = 0;
        char[] pinyintxt = pinyin.getPinyinChars();
        for (int i = 0; i < pinyintxt.length; i++) {
            fullWidth += normalMetrics.normalMetrics.charWidth_Latin(
                    pinyintxt[i], paintStyle, false, fontFlags);
        }
    }

    // 清除block
    public void releaseFreeBlock() {
        // Returns the view to the pool only once per checkout, as tracked by freeFlag.
        if (freeFlag == false) {
            PageViewFactory.pool.release(this);
            freeFlag = true;
        }
    }

    @Override
    public synchronized void paint(Canvas canvas, GraphicsContext g, ScaleProvider scaleCallback, float globalX, float globalY, float zoom) {
        if (viewStyle.hidden && FontUtil.hasFlag(fontFlags, 28)) {
            return;
        }
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        // 逻辑坐标换算到设备坐标，获取本视图对应文字在根视图的坐标偏移
        float paintX = globalX + originX;
        float paintY = globalY + originY;
        float[] xy = null;
        if (!PGRenderUtils.isNoRedrawing()) {
            BorderUtil.paintHighlight(g, globalX, globalY, this, element, doc,
                    viewStyle, direction, false, zoom);
        }
        if (direction == 0 || direction == 1) {
            paintX += this.border != null ? ((TextBorder) this.border)
                    .getLeftInset() : 0;
        } else {
            paintY += this.border != null ? ((TextBorder) this.border)
                    .getTopInset() : 0;
        }
        // 绘制文本
        xy = drawTextRuns(g, paintX, paintY, start, end, zoom);
        // Only underline types above 1 or any strike type produce decorations. The graphics paint
        // is restored after BorderUtil finishes.
        if (viewStyle.underline > 1 || viewStyle.strikeType > 0) {
            // 下一个视图的下划线类型相同时，横排下划线多画2个单位使其连续
            LayoutView nextView = getNextView();
            boolean isEqual = false;
            if (nextView instanceof TextLayoutView) {
                CharAttrs nextAttrs = ((TextLayoutView) nextView).getTextModel();
                if (nextAttrs != null && viewStyle != null) {
                    isEqual = nextAttrs.underline == viewStyle.underline;
                }
            }
            Paint oldPaint = g.getPaint();
            if (viewStyle.fillUnderline && tintPaint != null) {
                viewStyle.underlinePaint = tintPaint;
            }
            g.setColor(foreColor);
            CharAttrs cs = viewStyle;

            EIOCmpstFontMetrics fm = metrics;
            // Decorations start from the text box origin returned by drawTextRuns. That origin is
            // taken before the alignment shift, so a centred text still gets its decoration from
            // the run's start.
            paintX = xy[0];
            paintY = xy[1];
            float sheetWidth = width;
            float sheetHeight = height;
            if (isEqual && (direction == 0 || direction == 1)) {
                sheetWidth += 2;
            }
            BorderUtil.paintDecoration(this, cs, g, fm, paintX, paintY, globalX, globalY, sheetWidth, sheetHeight, extraSpaceA, extraSpaceB, direction, fontStyle, fontFlags, zoom);
            g.setPaint(oldPaint);
        }

    }

    @Override
    public void paintTextAnimation(GraphicsContext g, float globalX, float globalY,
                                   float zoom, long start, long length, ESimpleAttributeSet fontAttrs) {
        Document2 doc = getDocument();
        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);
        STAttrStyleManager sty = (WPStyleManager) doc.getAttributeStyleManager();
        // 字体颜色
        Color fontColor = null;
        // 是否有下划线动画
        boolean getUnderline = false;
        // 当前字体度量信息，默认为原始字体度量
        EIOCmpstFontMetrics baseFontMetrics = metrics;
        if (fontAttrs != null) {
            if (fontAttrs.isDefined(-303)) {
                fontColor = sty.getFontColor(fontAttrs);
            }
            // 改变字形
            baseFontMetrics = FontCache.getCmpstMetrics(PgTextUtils
                    .deriveFontForSet((EIOCmpstFont) metrics.getFont(), doc, fontAttrs));
            if (fontAttrs.isDefined(-301))
                getUnderline = true;
        }
        // Records whether an override colour exists before it is replaced by foreColor, because
        // the pinyin colour choice below depends on it.
        boolean hasOverColor = fontColor != null;
        fontColor = (fontColor == null ? foreColor : fontColor);
        // 保存原有字体度量，颜色，画笔，并将其改变
        Font oldFont = g.getFont();
        Color oldColor = g.getColor();
        Paint oldPaint = g.getPaint();
        g.setFont(zoom != 1.0f ? FontCache.deriveZoomedFont(
                (EIOCmpstFont) baseFontMetrics.getFont(), zoom) : baseFontMetrics
                .getFont(), viewStyle);
        g.setColor(fontColor);

        // 计算绘制的起始坐标
        float paintX = globalX + originX;
        float paintY = globalY + originY;
        long leafStart = getStartOffset(doc);
        long leafEnd = getEndOffset(doc);
        // Text width in the derived font. It replaces measuredWidth when centring the pinyin and
        // sizing the decoration, since the override font can change the width.
        float tempWidth = baseFontMetrics.stringWidth(doc.getTextString(
                leafStart, leafEnd - leafStart), viewStyle, false, fontFlags);
        float tempHeight = baseFontMetrics.getHeight(viewStyle);
        if (direction == 0 || direction == 1) {
            paintX += this.border != null ? ((TextBorder) this.border)
                    .getLeftInset() : 0;
        } else {
            paintY += this.border != null ? ((TextBorder) this.border)
                    .getTopInset() : 0;
        }
        Color color = null;
        // 获取绘制坐标,和移动后的画笔,如果文本国标颜色不为空,画笔颜色为新颜色
        if (!hasOverColor) {
            // Without an override colour, view type 27 uses the normal style colour. Otherwise the
            // pinyin colour is used, falling back to foreColor, and a tracked revision in revision
            // view modes 0 or 2 replaces it with the author's colour. With an override, the pinyin
            // uses the override colour too.
            if (getRoot().getDocumentBounds().viewInfo.viewType == 27) {
                color = sty.getNormalColor();
            } else {
                // 默认取拼音颜色，没有再取文本颜色
                color = pinyin.getColor(ElementUtil.getAttrLib(doc)) == null ? foreColor
                        : pinyin.getColor(ElementUtil.getAttrLib(doc));
                int[] optAuthor = sty.getRevision(element
                        .getAttributes());
                if (optAuthor != null
                        && (doc.getRevisionViewMode() == 0 || doc
                        .getRevisionViewMode() == 2)) {
                    color = ((WPDocument) doc).getTracker().getAuthorColor(
                            optAuthor[0]);
                }
            }
        } else {
            color = fontColor;
        }
        // 无论当前拼音状态是否开启。都进行绘制拼音。

        float[] xy = drawTextRunsColored(g, paintX, paintY, startOffset, endOffset,
                zoom, fontColor, color, baseFontMetrics, tempWidth);
        if (getUnderline) {
            // The forced underline is type 2 with 2/zoom extra space, so at zoom 2 the extra space
            // is 1. The previous underline type is put back after drawing.
            byte oldUndefine = viewStyle.underline;
            viewStyle.underline = 2;
            float exSpaceA = 2.0f / zoom;
            float exSpaceB = extraSpaceB;
            if (viewStyle.fillUnderline && tintPaint != null) {
                viewStyle.underlinePaint = tintPaint;
            }
            BorderUtil.paintDecoration(this, viewStyle, g,
                    baseFontMetrics, xy[0], xy[1], globalX, globalY, Math.max(
                            fullWidth,
                            tempWidth), Math.max(
                            fontHeight,
                            tempHeight
                    ), exSpaceA, exSpaceB, direction, fontStyle, fontFlags,
                    zoom);
            viewStyle.underline = oldUndefine;
        } else {
            if (viewStyle.fillUnderline && tintPaint != null) {
                viewStyle.underlinePaint = tintPaint;
            }
            BorderUtil.paintDecoration(this, viewStyle, g,
                    baseFontMetrics, xy[0], xy[1], globalX, globalY, Math.max(
                            fullWidth,
                            tempWidth), Math.max(
                            fontHeight,
                            tempHeight), extraSpaceA, extraSpaceB, direction,
                    fontStyle, fontFlags, zoom);
        }
        g.setFont(oldFont);
        g.setColor(oldColor);
        g.setPaint(oldPaint);

    }

    /**
     * Reads the run's characters, places the pinyin and the text according to direction and pinyin
     * alignment, and applies fill and outline effects. It draws the pinyin first and then the
     * text. It returns the unshifted text box origin, which paint uses for decorations.
     */
    private float[] drawTextRuns(GraphicsContext g, float globalX, float globalY,
                                 long start, long end, float zoom) {
        char[] txt;
        Document2 doc = getDocument();
        // Uses the element's own characters from startIndex when they cover the run's length,
        // otherwise the document text for the absolute range.
        if (startIndex != -1 && startIndex + length <= element.getLength(doc)) {
            // 从startIndex起是拼音对应的文本，截取
            int len = (int) (end - start);
            txt = new char[len];
            System.arraycopy(((Text) element).getChars(), startIndex, txt, 0, len);
        } else {
            txt = doc.getText(start, end - start).toCharArray();
        }

        // An empty run draws nothing and returns the origin {0, 0}.
        if (txt.length == 0) {
            return new float[]{0.0f, 0.0f};
        }
        int local = pinyin.getAlignment();
        // Half the width difference between text and pinyin. Text 40 wide under pinyin 60 wide
        // gives gap 10.
        float gap = Math.abs((measuredWidth - fullWidth) / 2);
        float tempPinyinX;
        float tempPinyinY;
        float boxX;
        float boxY;
        float ascent = metrics.getAscent(viewStyle);
        Paint oldPaint = g.getPaint();
        Color fontColor;
        // Pinyin colour: the normal style colour in view type 27. Outside content types 8 and 11
        // it is the pinyin's colour, falling back to foreColor. Those two content types use black.
        if (getRoot().getDocumentBounds().viewInfo.viewType == 27) {
            fontColor = doc.getAttributeStyleManager().getNormalColor();
        } else if (doc.getContentType() != 8 && doc.getContentType() != 11) {
            fontColor = pinyin.getColor(ElementUtil.getAttrLib(doc)) == null ? foreColor
                    : pinyin.getColor(ElementUtil.getAttrLib(doc));
        } else {
            fontColor = Color.BLACK;
        }

        // Horizontally the pinyin baseline sits in the band above the text: y - fontHeight -
        // spacing + pinyin ascent. The text baseline is y + text ascent; with y 100, fontHeight 8,
        // spacing 2 and pinyin ascent 6 the pinyin baseline is 96. Vertically, direction 3 puts
        // the pinyin on the low-x side, direction 2 past the text height.
        if (direction == 0 || direction == 1) {
            tempPinyinY = normalMetrics.getAscent(CharAttrs.DEFAULT)
                    + globalY - fontHeight - pinyin.getSpacing();
            boxY = metrics.getAscent(viewStyle) + globalY;
            tempPinyinX = globalX;
            boxX = tempPinyinX;
        } else {
            if (direction == 3) {
                tempPinyinX = normalMetrics.getAscent(CharAttrs.DEFAULT)
                        + globalX - fontHeight - pinyin.getSpacing();
            } else {
                tempPinyinX = pinyin.getSpacing() + (metrics.getHeight(viewStyle)
                        + globalX + normalMetrics.getAscent(CharAttrs.DEFAULT));
            }
            boxX = ascent + globalX;
            boxY = globalY;
            tempPinyinY = boxY;
        }
        // Direction 1 starts from the far x edge and direction 3 from the far y edge, so both move
        // by the run's extent.
        if (direction == 1) {
            tempPinyinX += width;
            boxX += width;
        } else if (direction == 3) {
            tempPinyinY += height;
            boxY += height;
        }

        // 效果渐变
        int showMode = g.getShowType();
        boolean useTint;
        TextureGradientPaint tintPaintA, tintPaintB;

        // Effects are only applied when the show type is 0.
        if (textEffects != null && showMode == 0) {
            float olfAdjust = 0;
            // The gradient angle is turned for the text direction while the gradient paints are
            // built. Only the type 2 fill branch below puts the original angle back.
            if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                olfAdjust = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = BorderUtil.adjustAngle(direction, olfAdjust);
            }
            g.setTextEffectAttrs(textEffects);
            // 拼音和文本分开处理
            Rectangle rectA = null, rectB = null;
            // rectB covers the text box and rectA the pinyin band. Direction 0 places the band
            // above the box, 2 beyond its width, 3 before it on both axes and 1 at the box origin.
            // The rectangles are only needed for gradient or texture fills and for outlines.
            if (textEffects.fill != null && (textEffects.fill.type == 2 || textEffects.fill.type == 3)
                    || textEffects.border != null && textEffects.border.lineStyle != null) {
                rectB = FontCache.getRect(globalX, globalY, width, height, zoom);
                if (direction == 0) {
                    rectA = FontCache.getRect(globalX, globalY - fontHeight, width, fontHeight, zoom);
                }
                if (direction == 2) {
                    globalX += width;
                    rectA = FontCache.getRect(globalX, globalY, fontHeight, height, zoom);
                } else if (direction == 3) {
                    globalX -= fontHeight;
                    globalY -= fontHeight;
                    rectA = FontCache.getRect(globalX, globalY, fontHeight, height, zoom);
                } else if (direction == 1) {
                    rectA = FontCache.getRect(globalX, globalY, width, fontHeight, zoom);
                }
            }
            // Outline gradients are built for the text box (tintPaintA) and the pinyin band
            // (tintPaintB), with the outline angle turned for the direction only while they are
            // created.
            if (textEffects.border != null && textEffects.border.lineStyle != null) {
                float outlineAngle = textEffects.border.lineStyle.angle;
                textEffects.border.lineStyle.angle = BorderUtil.adjustAngle(direction, outlineAngle);
                tintPaintA = FillPaintKit.createGradientFromView(textEffects.border.lineStyle, rectB);
                tintPaintB = FillPaintKit.createGradientFromView(textEffects.border.lineStyle, rectA);
                textEffects.border.lineStyle.angle = outlineAngle;
            } else {
                tintPaintA = null;
                tintPaintB = null;
            }
            useTint = false;
            // Fill types: 1 is a solid colour, defaulting to foreColor. 2 is a gradient; existing
            // gradient paints are reused with new bounds. 3 is an image paint per rectangle. 4 is
            // one pattern paint shared by text and pinyin. Type 0 or an unknown type leaves
            // useTint false.
            if (textEffects.fill != null) {
                byte type = textEffects.fill.type;
                if (type > 0) {
                    if (type == 1) {
                        Color solid = textEffects.fill.solid.color;
                        tintPaint = solid == null ? foreColor : solid;
                        useTint = true;
                    } else if (type == 2) {
                        if (tintPaint == null) {
                            tintPaint = FillPaintKit.createGradientFromView(textEffects.fill.gradient, rectB);
                        } else if (tintPaint instanceof TextureGradientPaint) {
                            ((TextureGradientPaint) tintPaint).setBounds(rectB);
                        }
                        if (tintPaintAlt == null) {
                            tintPaintAlt = FillPaintKit.createGradientFromView(textEffects.fill.gradient, rectA);
                        } else if (tintPaintAlt instanceof TextureGradientPaint) {
                            ((TextureGradientPaint) tintPaintAlt).setBounds(rectA);
                        }
                        // 设置渐变坐标为原值
                        if (textEffects.fill.gradient != null)
                            textEffects.fill.gradient.angle = olfAdjust;
                        useTint = true;
                    } else if (type == 3) {
                        tintPaint = FillPaintKit.createImagePaintFromView(textEffects.fill.texture, rectB);
                        tintPaintAlt = FillPaintKit.createImagePaintFromView(textEffects.fill.texture, rectA);
                        useTint = true;
                    } else if (type == 4) {
                        tintPaint = tintPaintAlt = FillPaintKit.createTexturePaintFromView(
                                textEffects.fill.pattern);
                        useTint = true;
                    }
                }
            }
        } else {
            tintPaintB = null;
            tintPaintA = null;
            useTint = false;
        }

        // Captured before the alignment shift below, so callers get the text box origin, not the
        // shifted drawing position.
        float[] retXY = {boxX, boxY};
        // Both fonts are rederived at the zoom factor when it differs from 1.
        Font oldDivideFont = normalMetrics.getFont();
        if (zoom != 1.0f) {
            oldDivideFont = FontCache.deriveZoomedFont(
                    (EIOCmpstFont) oldDivideFont, zoom);
        }
        Font oldFont = metrics.getFont();
        if (zoom != 1.0f) {
            oldFont = FontCache.deriveZoomedFont(
                    (EIOCmpstFont) oldFont, zoom);
        }
        Paint altPaint;
        // When the pinyin is wider, the pinyin stays at the run's start and the text is shifted.
        // Otherwise the text stays and the pinyin is shifted. Alignment 0 shifts by gap, which
        // centres; 1 does not shift; any other value shifts by twice the gap. Text 40 under pinyin
        // 60 starts at x + 10 for alignment 0 and x + 20 for others.
        if (measuredWidth < fullWidth) {
            g.setFont(oldDivideFont, paintStyle);
            if (tintPaintB != null)
                g.setBorderPaint(tintPaintB);
            // The pinyin uses the alternate fill only when a fill is active, the pinyin has no
            // colour of its own and the alternate paint exists. It is applied only for fill types
            // 2 and above; in all other cases the pinyin colour is set.
            if (useTint && pinyin.getColor(ElementUtil.getAttrLib(getDocument())) == null
                    && (altPaint = tintPaintAlt) != null) {
                // 有填充效果且没有拼音颜色时，拼音使用备用填充
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 2) {
                    g.setPaint(altPaint);
                }
            } else {
                g.setColor(fontColor);
            }
            char[] pinyintxt = pinyin.getPinyinChars();
            if (pinyintxt != null) {
                BorderUtil.drawText(pinyintxt,
                        pinyintxt.length, tempPinyinX, tempPinyinY, g,
                        normalMetrics,
                        null, 0, 0, direction,
                        fontStyle, false, 0, 0, zoom);
            }
            g.setFont(oldFont, viewStyle);
            if (tintPaintA != null)
                g.setBorderPaint(tintPaintA);
            // Without a fill the text uses foreColor; with a fill it uses tintPaint.
            if (!useTint) {
                g.setColor(foreColor);
            } else if (textEffects != null && textEffects.fill != null) {
                g.setPaint(tintPaint);
            }
            // 拼音较宽时按拼音对齐方式调整文本位置
            if (local == 0) {
                if (direction == 0) {
                    tempPinyinX += gap;
                } else if (direction == 1) {
                    tempPinyinX -= gap;
                } else {
                    if (direction == 3) {
                        tempPinyinY -= gap;
                    } else {
                        tempPinyinY += gap;
                    }
                    // The text is drawn at (tempPinyinX, boxY). For vertical runs these are
                    // rewritten so x is the box's baseline x and y carries the shift.
                    tempPinyinX = boxX;
                    boxY = tempPinyinY;
                }
            } else if (local == 1) {
                if (direction != 0 && direction != 1) {
                    tempPinyinX = boxX;
                    boxY = tempPinyinY;
                }
            } else {
                gap *= 2;
                if (direction == 0) {
                    tempPinyinX += gap;
                } else if (direction == 1) {
                    tempPinyinX -= gap;
                } else {
                    if (direction == 3) {
                        tempPinyinY -= gap;
                    } else {
                        tempPinyinY += gap;
                    }
                    tempPinyinX = boxX;
                    boxY = tempPinyinY;
                }
            }
            // Strike-through is cleared while glyphs are drawn and then restored, because paint
            // draws strikes with the other decorations.
            byte oldStrike = viewStyle.strikeType;
            viewStyle.strikeType = 0;
            BorderUtil.drawText(txt,
                    txt.length, tempPinyinX, boxY, g,
                    metrics,
                    null, 0, 0, direction,
                    fontStyle, false, 0, fontFlags, zoom);
            viewStyle.strikeType = oldStrike;
        } else {
            g.setFont(oldDivideFont, paintStyle);
            if (tintPaintB != null)
                g.setBorderPaint(tintPaintB);
            if (useTint && pinyin.getColor(ElementUtil.getAttrLib(getDocument())) == null
                    && (altPaint = tintPaintAlt) != null) {
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 2) {
                    g.setPaint(altPaint);
                }
            } else {
                g.setColor(fontColor);
            }
            // 文本较宽时按拼音对齐方式调整拼音位置
            if (local == 0) {
                if (direction == 0) {
                    tempPinyinX = boxX + gap;
                } else if (direction == 1) {
                    tempPinyinX = boxX - gap;
                } else if (direction == 3) {
                    tempPinyinY = boxY - gap;
                } else {
                    tempPinyinY = boxY + gap;
                }
            } else if (local == 1) {
                if (direction != 0 && direction != 1) {
                    tempPinyinY = boxY;
                } else {
                    tempPinyinX = boxX;
                }
            } else {
                gap *= 2;
                if (direction == 0) {
                    tempPinyinX = boxX + gap;
                } else if (direction == 1) {
                    tempPinyinX = boxX - gap;
                } else if (direction == 3) {
                    tempPinyinY = boxY - gap;
                } else {
                    tempPinyinY = boxY + gap;
                }
            }
            char[] pinyintxt = pinyin.getPinyinChars();
            if (pinyintxt != null) {
                BorderUtil.drawText(pinyintxt,
                        pinyintxt.length, tempPinyinX, tempPinyinY, g,
                        normalMetrics,
                        null, 0, 0, direction,
                        fontStyle, false, 0, 0, zoom);
            }
            g.setFont(oldFont, viewStyle);
            if (tintPaintA != null)
                g.setBorderPaint(tintPaintA);
            if (!useTint) {
                g.setColor(foreColor);
            } else if (textEffects != null && textEffects.fill != null) {
                g.setPaint(tintPaint);
            }
            byte oldStrike = viewStyle.strikeType;
            viewStyle.strikeType = 0;
            BorderUtil.drawText(txt,
                    txt.length, boxX, boxY, g,
                    metrics,
                    null, 0, 0, direction,
                    fontStyle, false, 0, fontFlags, zoom);
            viewStyle.strikeType = oldStrike;
        }
        // Resets effects and border paint so later drawing on the shared context is not filled or
        // outlined, then restores the saved paint.
        if (textEffects != null)
            g.setTextEffectAttrs(TextEffectAttrs.NONE);

        if (tintPaintA != null || tintPaintB != null) {
            g.setBorderPaint(null);
        }
        g.setPaint(oldPaint);
        return retXY;
    }

    /**
     * Same layout as drawTextRuns with these differences. Characters always come from the
     * document. Widths and the text ascent come from the derived animation metrics. The pinyin
     * style keeps only the sub/superscript type. The pinyin is drawn with color and the text with
     * overColor, and strike-through is left as set.
     */
    private float[] drawTextRunsColored(GraphicsContext g, float globalX, float globalY,
                                        long start, long end, float zoom, Color overColor, Color color, EIOCmpstFontMetrics baseFontMetrics, float tempWidth) {
        char[] txt = getDocument().getText(start, end - start).toCharArray();
        if (txt.length == 0) {
            return new float[]{0.0f, 0.0f};
        }
        int local = pinyin.getAlignment();
        float gap = Math.abs((tempWidth - fullWidth) / 2);
        float tempPinyinX;
        float tempPinyinY;
        float boxX;
        float boxY;
        float ascent = baseFontMetrics.getAscent(viewStyle);
        Paint oldPaint = g.getPaint();

        if (direction == 0 || direction == 1) {
            tempPinyinY = normalMetrics.getAscent(CharAttrs.DEFAULT)
                    + globalY - fontHeight - pinyin.getSpacing();
            boxY = baseFontMetrics.getAscent(viewStyle) + globalY;
            tempPinyinX = globalX;
            boxX = tempPinyinX;
        } else {
            if (direction == 3) {
                tempPinyinX = normalMetrics.getAscent(CharAttrs.DEFAULT)
                        + globalX - fontHeight - pinyin.getSpacing();
            } else {
                tempPinyinX = pinyin.getSpacing() + (baseFontMetrics.getHeight(viewStyle)
                        + globalX + normalMetrics.getAscent(CharAttrs.DEFAULT));
            }
            boxX = ascent + globalX;
            boxY = globalY;
            tempPinyinY = boxY;
        }
        if (direction == 1) {
            tempPinyinX += width;
            boxX += width;
        } else if (direction == 3) {
            tempPinyinY += height;
            boxY += height;
        }
        float[] retXY = {boxX, boxY};

        Font oldDivideFont = normalMetrics.getFont();
        if (zoom != 1.0f) {
            oldDivideFont = FontCache.deriveZoomedFont(
                    (EIOCmpstFont) oldDivideFont, zoom);
        }

        Font oldFont = baseFontMetrics.getFont();
        if (zoom != 1.0f) {
            oldFont = FontCache.deriveZoomedFont(
                    (EIOCmpstFont) oldFont, zoom);
        }
        // A fresh attribute set in which only script types 2 and 3 are copied, so the pinyin
        // follows sub/superscript placement and nothing else.
        CharAttrs viewDoubleLineStyle = new CharAttrs();
        if (viewStyle.scriptType == 2
                || viewStyle.scriptType == 3) {
            viewDoubleLineStyle.scriptType = viewStyle.scriptType;
        }

        // 效果渐变
        int showMode = g.getShowType();
        boolean useTint;
        TextureGradientPaint tintPaintA, tintPaintB;

        if (textEffects != null && showMode == 0) {
            float olfAdjust = 0;
            if (textEffects.fill != null && textEffects.fill.type == 2 && textEffects.fill.gradient != null) {
                olfAdjust = textEffects.fill.gradient.angle;
                textEffects.fill.gradient.angle = BorderUtil.adjustAngle(direction, olfAdjust);
            }
            g.setTextEffectAttrs(textEffects);
            // 拼音和文本分开处理
            Rectangle rectA = null, rectB = null;
            if (textEffects.fill != null && (textEffects.fill.type == 2 || textEffects.fill.type == 3)
                    || textEffects.border != null && textEffects.border.lineStyle != null) {
                rectB = FontCache.getRect(globalX, globalY, width, height, zoom);
                if (direction == 0) {
                    rectA = FontCache.getRect(globalX, globalY - fontHeight, width, fontHeight, zoom);
                }
                if (direction == 2) {
                    globalX += width;
                    rectA = FontCache.getRect(globalX, globalY, fontHeight, height, zoom);
                } else if (direction == 3) {
                    globalX -= fontHeight;
                    globalY -= fontHeight;
                    rectA = FontCache.getRect(globalX, globalY, fontHeight, height, zoom);
                } else if (direction == 1) {
                    rectA = FontCache.getRect(globalX, globalY, width, fontHeight, zoom);
                }
            }
            if (textEffects.border != null && textEffects.border.lineStyle != null) {
                float outlineAngle = textEffects.border.lineStyle.angle;
                textEffects.border.lineStyle.angle = BorderUtil.adjustAngle(direction, outlineAngle);
                tintPaintA = FillPaintKit.createGradientFromView(textEffects.border.lineStyle, rectB);
                tintPaintB = FillPaintKit.createGradientFromView(textEffects.border.lineStyle, rectA);
                textEffects.border.lineStyle.angle = outlineAngle;
            } else {
                tintPaintA = null;
                tintPaintB = null;
            }
            useTint = false;
            if (textEffects.fill != null) {
                byte type = textEffects.fill.type;
                if (type > 0) {
                    if (type == 1) {
                        Color solid = textEffects.fill.solid.color;
                        tintPaint = solid == null ? foreColor : solid;
                        useTint = true;
                    } else if (type == 2) {
                        if (tintPaint == null) {
                            tintPaint = FillPaintKit.createGradientFromView(textEffects.fill.gradient, rectB);
                        } else if (tintPaint instanceof TextureGradientPaint) {
                            ((TextureGradientPaint) tintPaint).setBounds(rectB);
                        }
                        if (tintPaintAlt == null) {
                            tintPaintAlt = FillPaintKit.createGradientFromView(textEffects.fill.gradient, rectA);
                        } else if (tintPaintAlt instanceof TextureGradientPaint) {
                            ((TextureGradientPaint) tintPaintAlt).setBounds(rectA);
                        }
                        // 设置渐变坐标为原值
                        if (textEffects.fill.gradient != null)
                            textEffects.fill.gradient.angle = olfAdjust;
                        useTint = true;
                    } else if (type == 3) {
                        tintPaint = FillPaintKit.createImagePaintFromView(textEffects.fill.texture, rectB);
                        tintPaintAlt = FillPaintKit.createImagePaintFromView(textEffects.fill.texture, rectA);
                        useTint = true;
                    } else if (type == 4) {
                        tintPaint = tintPaintAlt = FillPaintKit.createTexturePaintFromView(
                                textEffects.fill.pattern);
                        useTint = true;
                    }
                }
            }
        } else {
            tintPaintB = null;
            tintPaintA = null;
            useTint = false;
        }

        Paint altPaint;
        // Compares against tempWidth, the width in the animation font, rather than measuredWidth.
        if (tempWidth < fullWidth) {
            g.setFont(oldDivideFont, viewDoubleLineStyle);
            if (tintPaintB != null)
                g.setBorderPaint(tintPaintB);
            if (useTint && pinyin.getColor(ElementUtil.getAttrLib(getDocument())) == null
                    && (altPaint = tintPaintAlt) != null) {
                // 有填充效果且没有拼音颜色时，拼音使用备用填充
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 2) {
                    g.setPaint(altPaint);
                }
            } else {
                g.setColor(color);
            }
            char[] pinyintxt = pinyin.getPinyinChars();
            if (pinyintxt != null) {
                BorderUtil.drawText(pinyintxt,
                        pinyintxt.length, tempPinyinX, tempPinyinY, g,
                        normalMetrics,
                        null, 0, 0, direction,
                        fontStyle, false, 0, fontFlags, zoom);
            }
            g.setFont(oldFont, viewStyle);
            if (tintPaintA != null)
                g.setBorderPaint(tintPaintA);
            if (!useTint) {
                g.setColor(overColor);
            } else if (textEffects != null && textEffects.fill != null) {
                g.setPaint(tintPaint);
            }
            if (local == 0) {
                if (direction == 0) {
                    tempPinyinX += gap;
                } else if (direction == 1) {
                    tempPinyinX -= gap;
                } else {
                    if (direction == 3) {
                        tempPinyinY -= gap;
                    } else {
                        tempPinyinY += gap;
                    }
                    boxY = tempPinyinY;
                    tempPinyinX = boxX;
                }
            } else if (local == 1) {
                if (direction != 0 && direction != 1) {
                    boxY = tempPinyinY;
                    tempPinyinX = boxX;
                }
            } else {
                gap *= 2;
                if (direction == 0) {
                    tempPinyinX += gap;
                } else if (direction == 1) {
                    tempPinyinX -= gap;
                } else {
                    if (direction == 3) {
                        tempPinyinY -= gap;
                    } else {
                        tempPinyinY += gap;
                    }
                    boxY = tempPinyinY;
                    tempPinyinX = boxX;
                }
            }
            BorderUtil.drawText(txt,
                    txt.length, tempPinyinX, boxY, g,
                    baseFontMetrics,
                    null, 0, 0, direction,
                    fontStyle, false, 0, fontFlags, zoom);
        } else {
            g.setFont(oldDivideFont, viewDoubleLineStyle);
            if (tintPaintB != null)
                g.setBorderPaint(tintPaintB);
            if (useTint && pinyin.getColor(ElementUtil.getAttrLib(getDocument())) == null
                    && (altPaint = tintPaintAlt) != null) {
                if (textEffects != null && textEffects.fill != null && textEffects.fill.type >= 2) {
                    g.setPaint(altPaint);
                }
            } else {
                g.setColor(color);
            }
            if (local == 0) {
                if (direction == 0) {
                    tempPinyinX = boxX + gap;
                } else if (direction == 1) {
                    tempPinyinX = boxX - gap;
                } else if (direction == 3) {
                    tempPinyinY = boxY - gap;
                } else {
                    tempPinyinY = boxY + gap;
                }
            } else if (local == 1) {
                if (direction != 0 && direction != 1) {
                    tempPinyinY = boxY;
                } else {
                    tempPinyinX = boxX;
                }
            } else {
                gap *= 2;
                if (direction == 0) {
                    tempPinyinX = boxX + gap;
                } else if (direction == 1) {
                    tempPinyinX = boxX - gap;
                } else if (direction == 3) {
                    tempPinyinY = boxY - gap;
                } else {
                    tempPinyinY = boxY + gap;
                }
            }

            char[] pinyintxt = pinyin.getPinyinChars();
            if (pinyintxt != null) {
                BorderUtil.drawText(pinyintxt,
                        pinyintxt.length, tempPinyinX,
                        tempPinyinY, g,
                        normalMetrics,
                        null, 0, 0, direction,
                        fontStyle, false, 0, fontFlags, zoom);
            }
            g.setFont(oldFont, viewStyle);
            if (tintPaintA != null)
                g.setBorderPaint(tintPaintA);
            if (!useTint) {
                g.setColor(overColor);
            } else if (textEffects != null && textEffects.fill != null) {
                g.setPaint(tintPaint);
            }
            // Coordinates are truncated to whole units here, so 12.7 draws at 12.
            BorderUtil.drawText(txt,
                    txt.length, (int) boxX,
                    (int) boxY, g,
                    baseFontMetrics,
                    null, 0, 0, direction,
                    fontStyle, false, 0, fontFlags, zoom);
        }


        if (textEffects != null)
            g.setTextEffectAttrs(TextEffectAttrs.NONE);

        if (tintPaintA != null || tintPaintB != null) {
            g.setBorderPaint(null);
        }

        g.setPaint(oldPaint);
        return retXY;

    }

    // 判断字符串中是否存在东亚字符
    public boolean hasFarEastChars() {
        // Uses the same character source rule as drawTextRuns. Ideographic space (0x3000) is not
        // counted as a far-east character.
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        long end = getEndOffset(doc);
        char[] txt = null;
        if (startIndex != -1 && startIndex + length <= element.getLength(doc)) {
            // 从startIndex起是拼音对应的文本，截取
            int len = (int) (end - start);
            txt = new char[len];
            System.arraycopy(((Text) element).getChars(), startIndex, txt, 0, len);
        } else {
            txt = doc.getText(start, end - start).toCharArray();
        }

        for (int i = 0; i < txt.length; i++) {
            if (txt[i] != 0x3000 && FontUtil.isFarEastChar(txt[i], doc.getAttributeStyleManager().isFarEastScript(element))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public float getTextAscent(Document2 doc) {

        return metrics.getHeight(viewStyle);
    }

    @Override
    public float getSpaceWidth(boolean flag) {
        float width = 0f;
        if (flag)
            width += (fontHeight + pinyin.getSpacing());
        if (this.border != null) {
            TextBorder nat = (TextBorder) this.border;
            switch (direction) {
                case 0:
                case 1:
                    width += nat.getBottomInset();
                    break;
                default:
                    width += nat.getRightInset();
                    break;

            }
        }
        return width;
    }

    @Override
    public float computeSpan(Document2 doc, DocAttrs attrs, ViewSpan stack, long start,
                             long end, boolean skip) {
        float computex = Math.max(fullWidth >= measuredWidth ? fullWidth : measuredWidth, 1);
        if (skip) {
            float border = 0f;
            if (direction != 0 && direction != 1) {
                if (direction == 3) {
                    if (getBorder() != null) {
                        border = ((TextBorder) getBorder()).getBottomInset();
                    }
                } else if (getBorder() != null) {
                    border = ((TextBorder) getBorder()).getTopInset();
                }
            } else if (getBorder() != null) {
                border = ((TextBorder) getBorder()).getLeftInset();
            }
            computex += border;
        }
        return computex;
    }

    @Override
    public boolean hasLineBreak() {
        return true;
    }

    @Override
    public boolean isLastLine() {
        return selected;
    }

    @Override
    public void setBreakable(boolean flag) {
        this.selected = flag;
    }

    @Override
    public LayoutView splitView(Document2 doc, long pos, long len) {
        return null;
    }

    @Override
    public void setIndexInBlock(int index) {
        indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock s) {
        memBlock = s;
    }

    @Override
    public float getBaseline() {
        return 0;
    }

    @Override
    public TextEffectAttrs getTextStyle() {
        return textEffects;
    }

    @Override
    public float measureText(Document2 doc, DocAttrs docAttr, ViewSpan stack) {
        return Math.max(fullWidth >= measuredWidth ? fullWidth : measuredWidth, 1.0f);
    }

    @Override
    public void setLineIndex(int index) {
        length = index - offset;
    }

    @Override
    public int findBreakPosition(Document2 doc, DocAttrs docAttr, LayoutState state,
                                 ViewSpan stack, float width, int leftWidth, Element2 minPos) {
        boolean isParaChange = false;
        long p1 = getStartOffset(doc);
        long p2 = length + p1;
        measuredWidth = metrics.stringWidth(doc.getTextString(p1, p2 - p1), viewStyle, false, fontFlags);
        this.getTextHeight();
        float newWidth = measureText(doc,docAttr,stack);
        if (!((int) (newWidth + 0.95F) <= (int) (width + 0.95F) || TextLayout.isBitSet(leftWidth, 4)) && level <= 0) {
            length = 0;
            isParaChange = true;
        }

        if (direction == 0 || direction == 1) {
            this.width = newWidth;
        } else {
            this.height = newWidth;
        }
        return isParaChange ? 1 : 0;
    }

    @Override
    public void setAlignment(byte type) {
        fontStyle = type;
    }

    @Override
    public void setWrapped(boolean flag) {

    }

    public long getParentStart(Document2 doc) {
        // Walks up to the nearest ancestor of type 3 or 4 and returns its element start, or 0 when
        // none exists.
        long parentStart = 0;
        LayoutView tempPara = getParent();
        while (tempPara != null) {
            if (tempPara.getType() == 3 || tempPara.getType() == 4) {
                parentStart = tempPara.getElemStart(doc);
                break;
            }
            tempPara = tempPara.getParent();
        }
        return parentStart;
    }

    @Override
    public void setAscent(float ascent) {
        extraSpaceB = ascent;
    }


    @Override
    public void setBidiLevel(byte level) {
        spanMode = level;
    }

    @Override
    public void setLineNumber(int ln) {
        offset = ln;
    }

    // 向上查找第一个类型为3的块视图
    public final LayoutView findBlockParent() {

        LayoutView table = getParent();
        while (table != null && table.getType() != 3) {
            table = table.getParent();
        }
        return table;
    }

    @Override
    public void setFreeFlag(boolean flag) {
        freeFlag = flag;
    }

    public float getFullWidth() {
        return fullWidth;
    }

    @Override
    public float getDescent() {
        if (hasFarEastChars()) {
            return metrics.getAsiaCharSpecialHeight(viewStyle);
        } else {
            return metrics.getNoAsiaCharSpecialHeight(viewStyle);
        }

    }

    public CharAttrs getPaintStyle() {
        return paintStyle;
    }

    @Override
    public void setVerticalAlign(byte align) {

    }

    @Override
    public long viewToModel(float x, float y, boolean[] skip, boolean sel) {

        boolean temp = false;
        long pos = 0;
        Document2 doc = getDocument();
        if (direction == 0) {
            temp = x > originX + width / 2;
        } else if (direction == 1) {
            temp = x < originX + width / 2;
        } else if (direction == 2) {
            temp = y > originY + height / 2;
        } else {
            temp = y < originY + height / 2;
        }
        if (temp) {
            skip[0] = true;
            pos = getEndOffset(doc);
        } else {
            skip[0] = false;
            pos = getStartOffset(doc);
        }
        return pos;
    }

    // 拼音字体的高度
    private float getFontHeight() {
        return normalMetrics.getHeight(CharAttrs.DEFAULT);
    }

    // 拼音字符的总宽度
    private float sumCharWidths() {
        // Sums Latin widths of each pinyin character with the default attributes. For example,
        // "ma" at widths 6 and 5 gives 11.
        char[] pinyintxt = pinyin.getPinyinChars();
        float sum = 0f;
        for (int i = 0; i < pinyintxt.length; i++) {
            sum += normalMetrics.normalMetrics.charWidth_Latin(pinyintxt[i], CharAttrs.DEFAULT, false, fontFlags);
        }
        return sum;
    }

    private float getTextHeight() {
        // Ascent plus descent of the main font under viewStyle.
        return metrics.getAscent(viewStyle) + metrics.getDescent(viewStyle);
    }

    // 生成绘制拼音用的样式，只沿用文本样式中的部分属性
    private void createViewStyle() {
        // Only script types 2 and 3 are copied, plus render mode and option. Underline, strike and
        // colour stay at their defaults, so none of them are applied to the pinyin.
        CharAttrs style = new CharAttrs();
        paintStyle = style;
        byte scriptType = viewStyle.scriptType;
        if (scriptType == 2 || scriptType == 3) {
            style.scriptType = scriptType;
        }
        style.renderMode = viewStyle.renderMode;
        style.renderOption = viewStyle.renderOption;
    }
}
