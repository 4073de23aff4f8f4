/*
 * Lays out and paints one run holding a list level's number, bullet or picture, together with the
 * tab, space or nothing that follows it. layout() resolves the font, colours, character attributes
 * and text effects from the paragraph's first and last leaves and its ListLevel, measures the
 * content and derives the trailing space, then stores width, height, ascent and one inset. paint()
 * and paintTextAnimation() read only those stored fields, so layout has to run before either can
 * draw anything. Runs come from a static ObjectPool through obtain() and go back through dispose()
 * or release(). splitView() builds a second run that shares this run's attributes by reference.
 */
package app.layout;

import android.graphics.Canvas;
import android.view.View;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Image;
import com.android.java.awt.Rectangle;
import com.android.java.awt.RenderingHints;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.geom.AffineTransform;
import com.android.java.awt.image.BufferedImage;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import app.solid.ListLevel;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.MemBlock;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.Poolable;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.EIOFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.i18n.BidiUtils;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.dialog.texture.TextureGradientPaint;
import emo.doors.info.SheetOptions;
import emo.ebeans.Theme;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.control.SimpleTextCaret;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DefaultColors;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import layout.view.TextLayoutView;
import emo.simpletext.view.RowView;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextFillColor;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.table.view.TableRowView;
import emo.wp.control.WPCaretHandler;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;

public class TextRunView extends BaseView implements RowView, TextAnimationPainter, Poolable {

    /**
     * Static, so every run obtained anywhere comes from this single pool and is recycled into it.
     */
    public static ObjectPool pool = new ObjectPool(512, 256);
    /**
     * Template handed to pool.acquire. It is built lazily from the first element passed to obtain
     * and then kept; the acquired run always gets its own element through setElement afterwards.
     */
    private static Poolable sharedInstance;

    /**
     * Guards release(). It starts true, and in this class only setFreeFlag can make it false, so a
     * run is recycled only after that call. release sets it back to true, so repeated release
     * calls recycle the run once.
     */
    private boolean free = true;

    /**
     * Whatever run the pool hands back has its element replaced, so a recycled run never keeps the
     * element of its previous use. Its other fields are whatever clearRefs or reset left.
     */
    public static TextRunView obtain(Element2 element) {
        if (sharedInstance == null) {
            sharedInstance = new TextRunView(element);
        }
        TextRunView result = (TextRunView) pool.acquire(sharedInstance);
        result.setElement(element);
        return result;
    }

    /**
     * Does nothing unless the free flag was cleared. This prevents the same run from being put
     * into the pool twice.
     */
    public void release() {
        if (!this.free) {
            pool.recycle(this);
            this.free = true;
        }
    }

    private long startOffset; // 记录该view在doc中对应的数据的起始位置
    private long length; // 记录该view在doc中对应的数据的长度
    private boolean inPG;
    /**
     * Set by layout when the strike type read from the first leaf differs from the resolved one.
     * paint then draws the tab leader with strikeType set to 0 and restores it afterwards.
     */
    private boolean strikeChanged;

    private CharAttrs charAttrs;
    private TextEffectAttrs textEffect;
    private boolean textEffectShared; // textEffect is also held by a split run
    private Color textColor; // 字体颜色
    private Color highlightColor; // 高亮显示颜色
    /**
     * Space around the content, kept outside width and height. layout puts the trailing space into
     * exactly one of them, chosen by direction, and getLayoutLocation and getLayoutSpan add them
     * to the bounds.
     */
    private float leftInset, rightInset, topInset, bottomInset;

    protected float x, y, width, height, ascent;
    protected short direction;

    /**
     * Computed in layout only when the underline style is above 1, and read by paintUnderline.
     * Otherwise they keep their previous values.
     */
    private float underlineThickness, underlineOffset;

    private LayoutView parent;
    protected Element2 element;
    private Object content; // 要绘制的内容，可以是串，也可以是图片
    private EIOCmpstFontMetrics fontMetrics;
    /**
     * Gradient paint cached between paints. layout sets it to null so the next paint rebuilds it
     * from the current effect; otherwise paint only moves it to the new bounds.
     */
    private TextureGradientPaint texture;
    /**
     * Tab type of the explicit stop the tab reached, copied from span.tabTypes, or 0 when no
     * explicit stop was used. It is passed unchanged to drawTab.
     */
    private int tabPos;
    private int indexInBlock;
    private int docOffset;

    private float contentWidth; // 内容宽度
    private float extraSpace; // 制表符、字符间距
    /**
     * Controls how much of the measured content counts toward tab position and total width: 0
     * counts all of it, 1 counts half, 2 counts none.
     */
    private byte align;
    /**
     * Chosen in layout: 1 for element type 27, 2 for element type 23, otherwise the level's follow
     * kind. 0 means a tab follows the number, 1 means a space; any other value adds no space.
     */
    private byte kind; // 种类

    /**
     * Holds span.baseDirection as copied in layout. Tab drawing tests it to decide which end of
     * the number the tab leader starts from.
     */
    private byte revisionMode;
    /**
     * Draw flags saved from layout. PageRenderer decodes them into the draw direction and
     * position, both when measuring and when painting.
     */
    private byte layoutFlag;
    /**
     * Bit flags passed to measureText and drawText. Bit 28 also makes paint skip hidden-text runs.
     */
    private int fontFlags;
    private MemBlock memBlock;

    /**
     * When true, paint finishes by XOR-filling the run's bounds in black.
     */
    private boolean selected; // 是否被选择
    private boolean inList;
    /**
     * When true, paint fills the whole current clip with light gray before drawing anything.
     */
    private boolean highlighted;
    private boolean hidden;
    /**
     * Only meaningful when hidden is set. A hidden run is painted only if this is true.
     */
    private boolean hiddenVisible;
    private boolean farEast;
    private boolean halfAngle;
    /**
     * Shadowed copy of a picture number. It is built once, at the size of the first paint that
     * needs it, and is scaled to later sizes.
     */
    private BufferedImage image;

    /**
     * A run of the same element for the text [start, end): the part of this run that goes on the
     * next line, with this run's formats.
     */
    public LayoutView splitView(Document2 doc, long start, long end) {
        TextRunView rest = obtain(element);
        rest.startOffset = start;
        // If end is before start the run gets an empty length, never a negative one.
        rest.length = Math.max(0L, end - start);
        // Attributes, metrics and effect are shared by reference with this run, not copied. Width,
        // content and insets are not carried over, so the new run has no content until it is laid
        // out.
        rest.charAttrs = charAttrs;
        rest.textEffect = textEffect;
        // Both runs are flagged as shared whenever an effect exists. clearRefs on either run then
        // drops its reference without disposing the effect the other run still uses. With no
        // effect, both flags are false.
        rest.textEffectShared = textEffectShared = textEffect != null;
        rest.textColor = textColor;
        rest.highlightColor = highlightColor;
        rest.fontMetrics = fontMetrics;
        rest.direction = direction;
        rest.farEast = farEast;
        rest.inPG = inPG;
        rest.height = height;
        rest.ascent = ascent;
        rest.parent = parent;
        return rest;
    }

    public TextRunView(Element2 element) {
        // Sets only the element. Every layout value stays at its field default until layout runs.
        setElement(element);
    }

    // 判断两个字符是否可以被断开
    @Override
    public boolean isPunctuationPair(char c1, char c2, int d, String pg) {
        // halfAngle is set only by layout, so before the first layout this always answers false.
        return halfAngle && FontUtil.isBreakable(c1, c2) && !FontUtil.isSpecialText(pg);
    }

    public float getLineBreakWidth(boolean full) {
        return 0.0F;
    }

    @Override
    public int findCharPosition(int onWidth) {
        return 0;
    }

    //返回当前view的额外空间
    /** Border space above (true) or below the number: a list number has no character border. */
    public float getSpaceWidth(boolean top) {
        return 0.0F;
    }

    public float getExtraSpace() {
        return extraSpace;
    }

    //返回view的总宽度
    public float getTotalWidth() {
        // Example: contentWidth 20 and extraSpace 6 give 26 for left alignment, 16 for centre
        // alignment (20 / 2 + 6) and 6 for right alignment. This matches the drawnWidth rule
        // layout uses when placing the tab.
        if (align == 2) {
            return extraSpace;
        }
        return (align == 1 ? contentWidth / 2.0F : contentWidth) + extraSpace;
    }

    @Override
    public float getJustifyOffset(long offset, float height, DocAttrs attrs, ViewSpan span, Document2 doc) {
        return 0.0F;
    }

    @Override
    public int getMappedValue(int width) {
        return 0;
    }

    public float getAscent() {
        return ascent;
    }

    /** Baseline of the number below its top (the line aligns it with its own baseline). */
    public float getBaseline() {
        return ascent;
    }

    /** Part of the number's height below its baseline. */
    public float getDescent() {
        return height - ascent;
    }

    /** The level alignment of the number (0 left, 1 centre, 2 right), as LineLayoutView reads it. */
    @Override
    public int getLevel() {
        return align;
    }

    @Override
    public byte getAlignMode() {
        return 0;
    }

    public Object getContent() {
        return content;
    }

    public float getMinWidth() {
        return 0.0F;
    }

    // 用于断字
    @Override
    public float getKerningAdjust(int offset, char ch1, char ch2, CharAttrs attrs, EIOFontMetrics fm, boolean farEast) {
        return 0.0F;
    }

    @Override
    public float getExtraWidth(int offset) {
        return 0.0F;
    }

    public EIOCmpstFontMetrics getFontMetrics() {
        return fontMetrics;
    }

    @Override
    public boolean isPunctuationOverflowAllowed() {
        return false;
    }

    // 判断内容是否包含东亚字符
    public boolean hasFarEastChar() {
        // Only char[] content is scanned; layout stores strings and the bullet in that form.
        // Pictures, and runs not yet laid out, report false. U+3000 characters are skipped, so
        // full-width spaces alone do not make the run far-east.
        if (content instanceof char[]) {
            char[] text = (char[]) content;
            for (int i = 0; i < text.length; i++) {
                if (text[i] != '\u3000' && FontUtil.isFarEastChar(text[i], farEast)) {
                    return true;
                }
            }
        }
        return false;
    }

    // 布局预处理，计算文字高度、宽度等
    public void layout(Document2 doc, Element2 element, Object content, int current, byte part, float tocW, float minW, float writeW, short direction,
                       byte drawFlags, ViewSpan span, LayoutState layoutState, DocAttrs pAttrs) {
        if (content == null) { // 内容不存在时，不需要布局
            return;
        }
        // The direction and draw flags are recorded before any early return below. A run whose
        // leaves cannot be found still keeps them, but its size is left at zero.
        this.direction = direction;
        revisionMode = span.baseDirection;
        layoutFlag = drawFlags;

        height = 0.0F;
        width = 0.0F;

        WPStyleManager mgr = (WPStyleManager) doc.getAttributeStyleManager();
        AttributeSet2 bas = element.getAttributes();
        // Offsets are re-read from the element on every layout. A split run's own start and length
        // are therefore replaced when it is laid out again.
        startOffset = element.getStartOffset(doc);
        length = element.getLength(doc);
        inPG = BNUtility.isInPG(doc.getContentType());
        boolean inSSText = BNUtility.isPG_SSText(doc.getContentType());

        // The leaf at the last offset of the element is the paragraph mark. For example, start 100
        // and length 5 read the leaf at 104. If either leaf is missing, layout stops with width
        // and height set to 0.
        Element2 last = doc.getLeaf(startOffset + length - 1L); // 段落的结束符
        if (last == null) {
            return;
        }
        Element2 first = doc.getLeaf(startOffset);
        if (first == null) {
            return;
        }

        // A clone, so the flag changes made below never reach the caller's filter. The element
        // type 27 paths still pass pAttrs.attrFilter itself.
        AttrFilter filter = pAttrs.attrFilter.clone();

        AttributeSet2 lLeafAttr = last.getAttributes();
        AttributeSet2 fLeafAttr = first.getAttributes();
        ListLevel listLevel = BNUtility.getSysListLevel(doc, current, part);
        // A level whose number kind is 23 is treated as a bullet. In a presentation outside bullet
        // mode, its content is replaced by a bullet character further down.
        boolean isBullet = listLevel.getNumberKind() == 23;
        ESimpleAttributeSet sourcePStyle;
        // For element type 27 the list's root attribute set becomes both the source style and the
        // base set, so the later font and attribute lookups read only from it.
        if (filter.elementType == 27) {
            sourcePStyle = BNUtility.getListLeafAttrMapRoot(doc, lLeafAttr, listLevel);
            bas = sourcePStyle;
        } else {
            sourcePStyle = BNUtility.getListLeafAttr(doc, inSSText ? fLeafAttr : lLeafAttr, listLevel);
        }

        // 字体、颜色、高亮
        EIOCmpstFont font;
        boolean isTextEffect;
        // Outside bullet mode the font comes from content-type defaults (32 for type 8, 10 for
        // type 11) or from the style font with the source style's Latin name. The colour does not
        // depend on the level.
        if (!filter.bulletMode) {
            if (doc.getContentType() == 8) {
                font = FontCache.createDefaultCmpstFont(mgr, fLeafAttr, element.getAttributes(), 32.0F);
            } else if (doc.getContentType() != 11) {
                int docFont = filter.elementType == 27 ? 89 : 0;
                font = FontCache.deriveFontFamily(FontCache.getStyleCmpstFont(mgr, bas, bas, docFont), mgr.getLatinName(sourcePStyle));
            } else {
                font = FontCache.createDefaultCmpstFont(mgr, fLeafAttr, element.getAttributes(), 10.0F);
            }
            // In a presentation a one-character run is gray and any other run is black, before any
            // effect or level colour applies.
            if (inPG) {
                textColor = length == 1L ? Color.gray : Color.BLACK;
            } else {
                textColor = mgr.getNormalColor();
            }
            isTextEffect = inPG;
        } else {
            font = FontCache.deriveZoomedFont(FontCache.getCmpstFontFromManager(sourcePStyle, bas, mgr), span.zoom);
            short[] levelAttrs = listLevel.getAttributes();
            if (inSSText && levelAttrs != null && !AttributeUtil.hasAttribute(levelAttrs, -304)) {
                // A size percent of -1 is read as 100. The font is then scaled by percent / 100,
                // so 80 shrinks it to 0.8 of its size, and 0 or less leaves it unchanged.
                float f = listLevel.getSizePercent();
                if (f == -1.0) {
                    f = 100.0F;
                }
                if (f > 0.0F) {
                    font = FontCache.deriveZoomedFont(font, f / 100.0F);
                }
            }

            if (inPG) {
                // In a presentation a one-character run is gray. Content types 8 and 11 use black;
                // any other type uses the level's resolved font colour.
                textColor = length == 1L ? Color.gray : doc.getContentType() != 8
                        && doc.getContentType() != 11 ? PgTextUtils.resolveFontColor(sourcePStyle, element, doc) : Color.BLACK;
                isTextEffect = length == 1L || doc.getContentType() == 8 || doc.getContentType() == 11;
            } else {
                textColor = mgr.getFontColorForView(sourcePStyle, bas, false, span.reverseColor, layoutState.defaultColor);
                isTextEffect = false;
            }
        }

        // Falls back to the theme shadow colour so that paint never sets a null colour.
        if (textColor == null) {
            textColor = Theme.shadowColor;
        }

        if (!inSSText && filter.highlightFilter) {
            highlightColor = mgr.getHighlightColor(lLeafAttr);
        }
        // Element type 23 takes its size from style 30. Example: if style 30 gives 12 and the font
        // is 24, the font is scaled by 12 * Units.scale / 24. Otherwise a filter with a size limit
        // caps the font at maxFontSize.
        if (!inSSText && filter.elementType == 23) {
            ESimpleAttributeSet bas2 = new ESimpleAttributeSet(mgr.getStyleByID(30));
            font = FontCache.deriveZoomedFont(font, mgr.getFontSize(bas2, bas2) * Units.scale / font.getSize());
        } else if (filter.limitFontSize && font.getSize2D() > filter.maxFontSize) {
            font = FontCache.deriveCmpstFontSize(font, filter.maxFontSize);
        }

        boolean isWordApp = BNUtility.isInWP(doc.getContentType());
        // In a word-processing document, element type 68 outside a table row clamps the size to
        // 12..20: 10 becomes 12, 24 becomes 20, 16 stays. This reads the parent's parent, so
        // setParent must already have been called.
        if (pAttrs.attrFilter.elementType == 68 && isWordApp) {
            LayoutView parent = getParent().getParent();
            if (parent == null || parent.getParent() == null || !(parent.getParent() instanceof TableRowView)) {
                int fSize = font.getSize();
                if (fSize <= 12) {
                    font = FontCache.deriveCmpstFontSize(font, 12.0F);
                } else if (fSize > 20) {
                    font = FontCache.deriveCmpstFontSize(font, 20.0F);
                }
            }
        }

        // Metrics have to be taken after every font change above, because heights, ascent and all
        // measuring below come from them.
        fontMetrics = FontCache.getCmpstMetrics(font);

        boolean hiddenFilter = filter.hiddenFilter;
        boolean levelFilter = filter.levelFilter;
        boolean colorFilter = filter.colorFilter;

        // The hidden, level and colour filters are turned off for the leaf lookup and restored
        // before resolveCharAttrs. Those three properties therefore come only from the list level,
        // not from the leaf.
        filter.hiddenFilter = filter.levelFilter = filter.colorFilter = false;

        if (filter.elementType == 27) {
            this.charAttrs = mgr.getCharFontAttrsForView(pAttrs.attrFilter, sourcePStyle, bas, null);
            this.textEffect = mgr.getTextEffectAttrsForView(pAttrs.attrFilter, sourcePStyle, bas, null);//文字特效
        } else {
            boolean revisionFlag = filter.revisionFlag;
            int[] revisionAttr = mgr.getRevision(lLeafAttr);
            // revisionAttr holds four ints per revision. If any revision has type 2 while the view
            // mode is 0, or type 1 while the view mode is 2, the revision flag is forced on for
            // the lookup and then put back.
            if (!inSSText && revisionAttr != null) {
                int viewMode = doc.getRevisionViewMode();
                int revNum = revisionAttr.length / 4;
                for (int index = 0; index < revNum; index++) {
                    int type = mgr.getRevisionType(revisionAttr, index);
                    if ((type == 2 && viewMode == 0) || (type == 1 && viewMode == 2)) {
                        filter.revisionFlag = true;
                        break;
                    }
                }
            }
            charAttrs = mgr.getCharFontAttrsForView(filter, inSSText ? fLeafAttr : lLeafAttr, bas, null);
            filter.revisionFlag = revisionFlag;
            filter.hiddenFilter = hiddenFilter;
            filter.levelFilter = levelFilter;
            filter.colorFilter = colorFilter;
            charAttrs = resolveCharAttrs(mgr, filter, charAttrs, listLevel, font.getSize(), textColor);
            // When isTextEffect is true, this branch leaves textEffect as it was before this
            // layout.
            if (!isTextEffect) {
                this.textEffect = mgr.getTextEffectAttrsForView(filter, inSSText ? fLeafAttr : lLeafAttr, bas, null);//文字特效
            }
        }

        short[] levelAttrs = listLevel.getAttributes();
        if (levelAttrs != null && textEffect != null && textEffect.fill != null) {
            // Integer.MIN_VALUE + 1 is what getAttribute returns for an unset key here. The level
            // counts as setting a colour if either key -7 or key -303 is present.
            boolean haveAttr = !(mgr.getAttribute(levelAttrs, -7) == -2147483647
                    && mgr.getAttribute(levelAttrs, -303) == -2147483647);
            if (haveAttr) {
                TextFillAttrs fill = textEffect.fill;
                TextFillColor appFill;
                // An existing solid fill takes the resolved text colour. In a presentation, any
                // other fill type is turned into a solid fill of that colour, creating the solid
                // part when it is missing.
                if (fill.type == 1 && (appFill = fill.solid) != null) {
                    appFill.color = textColor;
                } else if (inPG) {
                    fill.type = 1;
                    if (fill.solid == null) {
                        fill.solid = new TextFillColor();
                    }
                    fill.solid.color = textColor;
                }
            }
        }
        hidden = false;
        hiddenVisible = true;
        if (!inSSText) {
            hidden = mgr.isHidden(sourcePStyle);

            if (hidden) {
                // A hidden run stays visible when the document shows all marks, when changes are
                // tracked, or when the paragraph asks to show hidden text.
                hiddenVisible = SheetOptions.isDocShowAll2((WPDocument) doc) || SheetOptions.isTrackChanges() || pAttrs.showHidden;
            }
            // Hidden-text numbers of the first item get underline style 18, which paintUnderline
            // then draws.
            if (charAttrs.hiddenText && pAttrs.index == 0) {
                charAttrs.underlineStyle = 18;
            }
        }
        strikeChanged = false;

        // 此处的kind仍为上次布局的值
        if (kind == 0) {
            int strikeType = mgr.getStrikeType(fLeafAttr, bas);
            byte attrStrike = charAttrs.strikeType;
            if (attrStrike != 0 && strikeType != attrStrike) {
                strikeChanged = true;
            }
        }

        docOffset = pAttrs.baseOffset;

        // Reset on each layout. Only the level branch below sets an alignment; element types 27
        // and 23 always lay out left-aligned.
        this.align = 0;

        inList = false;
        if (filter.elementType == 27) {
            kind = 1;
        } else if (filter.elementType == 23) {
            kind = 2;
        } else {
            kind = listLevel.getFollowKind();
            inList = listLevel.isIndentTab();
            this.align = listLevel.getAlignment();
        }

        // Example: symbol 0x93 in slide text becomes 0x93 & 0x6f = 0x03, then | 1 gives 0x03, then
        // | 0x40 gives 0x43. The mask clears bits 4, 7 and everything above them.
        fontFlags = font.symbol; // 获取字体类型
        if (inSSText) {
            fontFlags = fontFlags & 0x6f;
            fontFlags = fontFlags | 1;
        }
        fontFlags = fontFlags | 0x40;

        if (this.inPG) {
            // A positive id is packed above bit 12. For example, id 3 with flags 0x43 gives
            // 0x6043.
            int uid = mgr.getText_22font_flag(sourcePStyle, bas);
            if (uid > 0) {
                fontFlags = uid << 13 | fontFlags;
            }
        }

        // Line height and ascent include charAttrs, so script and scale settings from
        // resolveCharAttrs already affect them.
        float heightGlobal = fontMetrics.getHeight(charAttrs);
        ascent = fontMetrics.getAscent(charAttrs);

        halfAngle = mgr.isDocFullAngleHalfAngle((AttributeSet2) doc);

        // 下划线线型
        if (charAttrs.underlineStyle > 1) {
            boolean isSuperscript = charAttrs.scriptType == 1;
            boolean hasFarEastChar;
            float ratio;
            float lineWidth = ascent;
            float descent = fontMetrics.getDescent(charAttrs);
            if (charAttrs.scriptType == 1) {
                int normalStyle = fontMetrics.normalMetrics.style;
                hasFarEastChar = hasFarEastChar();
                ratio = Math.min(FontFileParseKit.chooseMetricRatios(fontMetrics.asianMetrics.family, normalStyle)[3],
                        FontFileParseKit.chooseMetricRatios(fontMetrics.normalMetrics.family, normalStyle)[3]);
            } else {
                ratio = 1.0F;
                hasFarEastChar = false;
            }

            // Reads the parent view, so setParent must come before layout whenever an underline is
            // drawn.
            short baseDirection = getParent().getDirection();
            if (isSuperscript) {
                lineWidth *= 0.5F;
                float cWidth = fontMetrics.normalMetrics.size;
                if (baseDirection == 2) {
                    cWidth *= ratio;
                    if (!hasFarEastChar) {
                        descent -= cWidth * 2.0F;
                    } else {
                        descent -= cWidth * 2.5F;
                    }
                } else if (baseDirection != 0) {
                    descent += cWidth * 0.45F;
                } else {
                    descent -= cWidth * 0.4F;
                }
            }
            underlineThickness = lineWidth / 14.25F;
            underlineOffset = descent * 0.55F;
        }

        float itemWidth;
        boolean isImage = false;
        // Only in a presentation outside bullet mode, and only when the level's number kind is 23.
        // A picture passed in as content is then ignored and the bullet is measured instead.
        if (!filter.bulletMode && inPG && isBullet) {
            // 幻灯片中的图片编号用项目符号代替
            char[] b = "\u2022".toCharArray();
            this.content = b;
            farEast = mgr.isFarEastScript(sourcePStyle, bas);
            short pos = PageRenderer.getDrawDirection(layoutFlag, (byte) 0);
            itemWidth = BorderUtil.measureText(b, fontMetrics, charAttrs, null, null, null, 0.0F, this, 0, farEast,
                    layoutFlag, pos, docOffset, Float.MAX_VALUE, fontFlags);
        } else if (!(content instanceof String)) {
            if (content instanceof Image) {
                charAttrs.strikeType = 0;
                this.content = content;
                Image img = (Image) content;
                // Keeps the picture's aspect ratio against the text height less the descent.
                // Example: a 40 by 20 image with height 30 and descent 6 measures 24 high and 48
                // wide.
                float w = (float) img.getWidth(null) / img.getHeight(null);
                heightGlobal -= fontMetrics.getDescent(charAttrs);
                itemWidth = heightGlobal * w;
                if (inSSText) {
                    float drop = listLevel.getSizePercent();
                    if (drop == -1.0) {
                        drop = 100.0F;
                    }
                    if (drop > 0.0F) {
                        // In slide text the picture is sized from three fifths of the leaf's
                        // standard font size, scaled by the level percent. A size of 20 and
                        // percent 50 give 6 for both ascent and height.
                        float fontSize = PgTextUtils.mapToStandardFontSize(mgr.getFontSize(fLeafAttr, bas) * Units.scale) * 3.0F / 5.0F;
                        heightGlobal = ascent = fontSize * drop / 100.0F;
                        itemWidth = w * fontSize * drop / 100.0F;
                    }
                }
                isImage = true;
            } else {
                // Content that is neither a string nor an image is not stored, and it measures as
                // zero width.
                itemWidth = 0.0F;
            }
        } else {
            if (this.inPG && PgTextUtils.getBackgroundColorState(this) > -1) {
                fontFlags = FontUtil.setFlag(fontFlags, 24);
            }
            char[] temp = ((String) content).toCharArray();
            // Shaping runs only when the text needs bidi handling. It is then reordered into
            // visual order for the span's base direction, and that visual char[] becomes the run's
            // content.
            if (BidiUtils.requiresBidi(temp)) {
                FontUtil.shapeText(temp, 0, temp.length, 0, false);
            }
            BidiUtils.changeLogicalToVisualText(temp, span.baseDirection == 0 ? 0 : 1, 0);
            this.content = temp; // 引用字符串到容器中
            farEast = mgr.isFarEastScript(sourcePStyle, bas);
            short pos = PageRenderer.getDrawDirection(layoutFlag, (byte) 0);
            itemWidth = BorderUtil.measureText(temp, fontMetrics, charAttrs, null, null, null, 0.0F, this, 0, farEast,
                    layoutFlag, pos, docOffset, Float.MAX_VALUE, fontFlags);
            // Sets bit 28 after measuring, so the width above is measured without it. paint later
            // uses this bit to skip hidden-text runs.
            if (pAttrs.fitScaled) {
                fontFlags = FontUtil.setFlag(fontFlags, 28);
            }
        }

        // 按对齐方式计入的内容宽度
        float drawnWidth;
        if (this.align == 2) {
            drawnWidth = 0.0F;
        } else if (this.align == 1) {
            drawnWidth = itemWidth / 2.0F;
        } else {
            drawnWidth = itemWidth;
        }

        float space;
        // lPosition is where the content ends on the line. For example, tocW 0, minW 10 and a
        // drawn width of 20 give 30. The tab then runs from there to the next stop.
        if (kind == 0) {
            // 根据当前位置与下一个tab计算制表空间
            float lPosition = tocW + minW + drawnWidth;
            tabPos = 0;
            float rPosition = lPosition;
            boolean lalign = false;
            // Explicit stops are searched only outside a list indent tab and element type 14. The
            // first stop at or past lPosition wins, so stops at 36 and 72 with lPosition 40 pick
            // 72.
            if (!inList && filter.elementType != 14 && span.tabPositions != null) {
                for (int j = 0, l = span.tabPositions.length; j < l; j++) {
                    if (span.tabPositions[j] >= lPosition) {
                        rPosition = span.tabPositions[j];
                        tabPos = span.tabTypes[j];
                        lalign = true;
                        break;
                    }
                }
            }

            // The explicit stop is used when one was found, it is not behind lPosition, and the
            // paragraph allows tab adjusting. In the example that gives 72 - 40 = 32. Otherwise
            // the list or default-tab rules below apply.
            if (!(lPosition > rPosition) && (lPosition != rPosition || lalign) && pAttrs.tabAdjust) {
                space = rPosition - lPosition;
            } else {
                float limit = writeW + tocW;
                if (inList) {
                    if (!pAttrs.justify || !(limit >= rPosition)) {
                        // The gap between the level's text and number positions, less the drawn
                        // width, never below 0. Positions 36 and 18 with a drawn width of 30 give
                        // max(0, 18 * Units.scale - 30).
                        int lnum = Math.abs(listLevel.getTextPosition() - listLevel.getNumberPosition());
                        space = Math.max(0.0F, lnum * Units.scale - drawnWidth);
                    } else {
                        space = limit - lPosition;
                    }
                } else {
                    // The document's default tab interval, with 0 replaced by 1. A position past
                    // the first interval moves to the next multiple: interval 36 and lPosition 50
                    // give 36 * (int)(50 / 36 + 1) = 72, so the space is 22.
                    float nextTab = mgr.getDocTab((WPDocument) doc) * Units.scale;
                    if (nextTab == 0.0F) {
                        nextTab = 1.0F;
                    }
                    if (!(lPosition <= nextTab)) {
                        nextTab *= (float) (int) (lPosition / nextTab + 1.0F);
                    }

                    if (filter.elementType == 14) {
                        space = nextTab - lPosition;
                    } else {
                        boolean ifHorEq;
                        if (limit < lPosition) {
                            ifHorEq = false;
                        } else {
                            // Justified paragraphs may stop at the writing width instead of the
                            // next default tab, but only when the content fits within that width,
                            // the width lies before the next tab, and neither the width nor the
                            // drawn width is zero.
                            ifHorEq = !(drawnWidth == 0.0F && limit == 0.0F
                                    || !(limit >= rPosition) && !(rPosition - limit < 0.5F));
                        }
                        if (!pAttrs.justify || !ifHorEq || !(limit < nextTab)) {
                            limit = nextTab;
                        }
                        space = limit - lPosition;
                    }
                }
            }
        } else if (kind == 1) {
            if (filter.elementType == 27) {
                space = 3.5F;
            } else {
                // Element type 27 always uses a fixed 3.5 gap. Other runs use the width of a space
                // character in this run's font and attributes.
                space = fontMetrics.charWidth(' ', charAttrs, farEast, 0);
            }
        } else {
            space = 0.0F;
        }

        if (pAttrs.lineBreakMode == 2) {
            // Mode 2 pads the space so that content plus space reach first minW and then writeW.
            // Example: itemWidth 10, space 4, minW 20 and writeW 30 raise space to 10 and then to
            // 20.
            if (itemWidth + space < minW) {
                space += minW - itemWidth - space;
            }
            if (itemWidth + space < writeW) {
                space += writeW - itemWidth - space;
            }
        }

        contentWidth = itemWidth;
        extraSpace = space;

        if (direction != 0 && direction != 1) {
            // 竖排
            width = isImage ? itemWidth : heightGlobal;
            height = isImage ? heightGlobal : itemWidth;
            if ((direction == 2 && span.baseDirection == 0)
                    || (direction == 3 && span.baseDirection == 1)) {
                bottomInset = space;
            } else {
                topInset = space;
            }
        } else {
            // 横排
            width = itemWidth;
            height = heightGlobal;
            // For horizontal runs, the space follows the text: on the right for base direction 0,
            // on the left otherwise.
            if (span.baseDirection == 0) {
                rightInset = space;
            } else {
                leftInset = space;
            }
        }
        // Drops the cached gradient so the next paint builds one for the newly resolved effect.
        texture = null;
    }

    private static final CharAttrs resolveCharAttrs(WPStyleManager mgr, AttrFilter filter, CharAttrs charAttrs, ListLevel ll, int fontSize, Color color) {
        // A copy is made, so the attributes returned by the style manager are never changed.
        // Hidden text and underline are always cleared, so a number has neither unless its level
        // sets them.
        if (charAttrs == null) {
            charAttrs = new CharAttrs();
        } else {
            charAttrs = charAttrs.copy();
        }

        charAttrs.hiddenText = false;
        charAttrs.underlineStyle = 0;

        short[] levelAttrs = ll != null ? ll.getAttributes() : null;
        if (levelAttrs != null) {
            if (filter.strikeFilter && AttributeUtil.hasAttribute(levelAttrs, -298)) {
                int strikeType = mgr.getAttribute(levelAttrs, -298);
                // Values 1 and 2 are kept and any other value becomes 0. The script, emphasis and
                // shadow mappings below follow the same pattern with their own codes.
                charAttrs.strikeType = strikeType == 1 ? (byte) 1 : strikeType == 2 ? (byte) 2 : (byte) 0;
            }
            if (filter.scriptFilter && AttributeUtil.hasAttribute(levelAttrs, -297)) {
                int valignVal = mgr.getAttribute(levelAttrs, -297);
                charAttrs.scriptType = valignVal == 1 ? (byte) 1 : valignVal == 2 ? (byte) 2 : (byte) 0;
            }
            if (AttributeUtil.hasAttribute(levelAttrs, -296)) {
                int emphasVal = mgr.getAttribute(levelAttrs, -296);
                if (filter.emphasisFilter) {
                    // Values 2 and 3 map to mark 1, 4 to 2 and 8 to 3; anything else maps to 0.
                    // paintUnderline treats marks 2 and 3 specially.
                    charAttrs.emphasisMark = emphasVal != 2 && emphasVal != 3
                            ? emphasVal == 4 ? (byte) 2 : emphasVal == 8 ? (byte) 3 : (byte) 0
                            : (byte) 1;
                }
                if (filter.outlineFilter) {
                    // Only the low four bits are tested. For example, 0x13 has low bits 3 and so
                    // marks the run emphasized.
                    int lineMode = emphasVal & 0xf;
                    charAttrs.emphasized = lineMode == 1 || lineMode == 3;
                }
            }
            if (filter.shadowFilter && AttributeUtil.hasAttribute(levelAttrs, -295)) {
                int shadowVal = mgr.getAttribute(levelAttrs, -295);
                charAttrs.shadowType = shadowVal != 2 ? shadowVal == 1 ? (byte) 1 : (byte) 0 : (byte) 2;
            }
            if (filter.hiddenFilter && AttributeUtil.hasAttribute(levelAttrs, -294)) {
                charAttrs.hiddenText = mgr.getAttribute(levelAttrs, -294) == 1;
            }
            if (filter.levelFilter && AttributeUtil.hasAttribute(levelAttrs, -301)) {
                charAttrs.underlineStyle = (byte) mgr.getAttribute(levelAttrs, -301);
            }
            if (filter.colorFilter) {
                // When the colour filter is on but the level has no colour, the resolved text
                // colour is used. charAttrs.color is therefore set whenever this filter is on.
                charAttrs.color = AttributeUtil.hasAttribute(levelAttrs, -299) ? ColorUtil.toColor(mgr.getAttribute(levelAttrs, -299)) : color;
            }
            if (filter.scaleFilter && AttributeUtil.hasAttribute(levelAttrs, -290)) {
                charAttrs.fontScale = mgr.getAttribute(levelAttrs, -290) / 100.0F;
            }
            if (filter.spacingFilter && AttributeUtil.hasAttribute(levelAttrs, -293)) {
                // Stored in hundredths, so 250 becomes 2.5 * Units.scale.
                charAttrs.spacing = mgr.getAttribute(levelAttrs, -293) / 100.0F * Units.scale;
            }
            // -292 is the character position (raised/lowered), as STAttrStyleManager.getCharFontAttrsForView reads it.
            if (filter.spacingFilter2 && AttributeUtil.hasAttribute(levelAttrs, -292)) {
                charAttrs.charPosition = mgr.getAttribute(levelAttrs, -292) / 100.0F * Units.scale;
            }
            if (filter.kernFilter && AttributeUtil.hasAttribute(levelAttrs, -289)) {
                charAttrs.kerned = mgr.getAttribute(levelAttrs, -289) == 1;
            }
            if (filter.scaleFilter2 && AttributeUtil.hasAttribute(levelAttrs, -288)) {
                float scale = mgr.getAttribute(levelAttrs, -288) / 100.0F;
                charAttrs.scale = scale;
                // scaleFits is true only for a positive scale whose value times Units.scale does
                // not exceed the run's font size.
                charAttrs.scaleFits = scale > 0.0F && scale * Units.scale <= fontSize;
            }
            if (filter.sizeFilter && AttributeUtil.hasAttribute(levelAttrs, -279)) {
                charAttrs.escapement = mgr.getAttribute(levelAttrs, -279);
            }
        }
        return charAttrs;
    }

    // 释放对其它对象的引用
    private void clearRefs() {
        // Only references and position are cleared. Sizes, kind, flags and offsets stay as they
        // were until reset or the next layout.
        fontMetrics = null;
        charAttrs = null;
        if (textEffect != null) {
            // An effect shared with a split run is only dropped here, never disposed, because the
            // other run may still paint with it.
            if (!textEffectShared) {
                textEffect.dispose();
            }
            textEffect = null;
        }
        textEffectShared = false;
        texture = null;
        parent = null;
        content = null;
        element = null;
        textColor = null;
        highlightColor = null;
        image = null;
        x = 0.0F;
        y = 0.0F;
        leftInset = 0.0F;
        rightInset = 0.0F;
        topInset = 0.0F;
        bottomInset = 0.0F;
    }

    @Override
    public void close() {
        dispose();
    }

    @Override
    public synchronized void dispose() {
        // References are cleared before the run goes back to the pool, so a pooled run holds no
        // element, content or font.
        clearRefs();
        release();
    }

    @Override
    public float getAdjustPosition() {
        // Reads charAttrs, which exists only between layout and clearRefs.
        return charAttrs.adjustPosition;
    }

    @Override
    public float getBottomInset() {
        return bottomInset;
    }

    @Override
    public View getContainer() {
        // A run that has no parent has no container or document.
        return parent != null ? parent.getContainer() : null;
    }

    @Override
    public Object getCopy() {
        // A plain new run, not taken from the pool. Only element, position and ascent are carried
        // over.
        TextRunView rowView = new TextRunView(element);

        rowView.x = x;
        rowView.y = y;
        rowView.ascent = ascent;
        return rowView;
    }

    @Override
    public short getDirection() {
        return direction;
    }

    @Override
    public Document2 getDocument() {
        return parent != null ? parent.getDocument() : null;
    }

    @Override
    public float getHeight() {
        return height;
    }

    @Override
    public int getIndexInBlock() {
        return indexInBlock;
    }

    @Override
    public float getLayoutLocation(byte mode) {
        // Mode 1 reads the vertical axis; any other mode reads the horizontal one. Example: y 10
        // with top inset 4 gives 6, and height 20 with insets 4 and 2 gives a span of 26.
        return mode == 1 ? y - topInset : x - leftInset;
    }

    @Override
    public float getLayoutSpan(byte mode) {
        return mode == 1 ? height + topInset + bottomInset : width + leftInset + rightInset;
    }

    @Override
    public float getLeftInset() {
        return leftInset;
    }

    @Override
    public MemBlock getMemBlock() {
        return memBlock;
    }

    @Override
    public LayoutView getParent() {
        return parent;
    }

    @Override
    public float getRightInset() {
        return rightInset;
    }

    @Override
    public float getTopInset() {
        return topInset;
    }

    @Override
    public int getType() {
        // Fixed view type code returned for every run of this class.
        return 9;
    }

    @Override
    public FloatRectangle getViewBounds(FloatRectangle bounds) {
        // Reuses the caller's rectangle when one is given. The bounds exclude the insets.
        if (bounds == null) {
            bounds = new FloatRectangle();
        }
        bounds.setBounds(x, y, width, height);
        return bounds;
    }

    @Override
    public float getWidth() {
        return width;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    /**
     * Clears everything layout sets as well as the references. Unlike layout, it leaves
     * hiddenVisible false.
     */
    public void reset() {
        clearRefs();
        this.selected = false;

        width = height = contentWidth = extraSpace = ascent = 0.0F;

        align = kind = 0;
        inList = false;
        tabPos = revisionMode = 0;
        direction = 0;
        docOffset = 0;
        highlighted = hidden = false;
        hiddenVisible = false;
        layoutFlag = 0;
        farEast = halfAngle = false;
        fontFlags = 0;
        inPG = false;
        underlineThickness = underlineOffset = 0.0F;
        startOffset = length = 0L;
        strikeChanged = false;
    }

    private void paintUnderline(GraphicsContext g, float x1, float y1,
                                float x, float y, float zoomScale, final boolean ptxt) {
        // Styles 0 and 1 draw nothing. When ptxt is true, the underline also covers the trailing
        // tab or space.
        final byte kind = charAttrs.underlineStyle;
        if (kind > 1) {
            float width = this.width + (ptxt ? extraSpace : 0.0F);
            Color ocolor = g.getColor();
            LayoutView parent = getParent();

            float lineThickness = underlineThickness;
            float lineOffset = underlineOffset;

            if (charAttrs.scriptType == 2) { // 下角标时调整下划线位置
                // A subscript underline is half as thick and is shifted by an eighth of the font
                // size times the current metric ratio. The shift goes down unless the parent
                // direction is 1.
                float normalFontHeight = fontMetrics.getFont().getSize() * FontFileParseKit.currentMetricRatios[0] / 8.0F;
                lineThickness *= 0.5F;
                if (parent.getDirection() != 1) {
                    lineOffset += normalFontHeight;
                } else {
                    lineOffset -= normalFontHeight;
                }
            }

            short direction = this.direction;
            boolean isVertical = direction == 2 || direction == 3;
            int len;
            if (isVertical) {
                if (direction == 3) {
                    // Length is the sum or difference of truncated parts. Example: height 20.6 and
                    // y1 3.7 give 16 + 3 = 19 for direction 3, and 24 - 3 = 21 otherwise.
                    len = (int) (this.height - y1) + (int) y1;
                } else {
                    len = (int) (this.height + y1) - (int) y1;
                }
                if (parent.getDirection() == 1) {
                    x1 -= fontMetrics.getAscent(charAttrs);
                }
                x1 += lineOffset;
            } else {
                if (direction == 1) {
                    len = (int) (width - x1) + (int) x1;
                } else {
                    len = (int) (width + x1) - (int) x1;
                }
                y1 += lineOffset;
            }
            if (len > 0) {
                // Directions 1 and 3 draw from the far end, so the start point moves back by the
                // run's extent.
                if (direction == 1) {
                    x1 -= width;
                } else if (direction == 3) {
                    y1 -= this.height;
                }
                int showType = g.getShowType();
                Color color;
                // Show type 2 always draws in black. Emphasis marks 2 and 3 use the emphasis
                // colour unless the show type is 1.
                if (showType == 2) {
                    color = Color.BLACK;
                } else {
                    byte emphasisMark = charAttrs.emphasisMark;
                    color = emphasisMark != 2 && emphasisMark != 3 || showType == 1 ? charAttrs.color : DefaultColors.emphasisColor;
                }

                g.setColor(color);

                // An emphasized run first gets a light gray copy offset by zoomScale. The real
                // line is then drawn over it.
                if (charAttrs.emphasized && showType != 2) {
                    g.setColor(Color.lightGray);
                    float offset = zoomScale * 1.0F;
                    g.drawUnderline(x1 + offset, y1 + offset, len, lineThickness, kind, false, isVertical, zoomScale);
                    g.setColor(charAttrs.color);
                }

                g.drawUnderline(x1, y1, len, lineThickness, kind, false, isVertical, zoomScale);

                if (!charAttrs.color.equals(Color.BLACK)) {
                    g.setColor(charAttrs.color);
                }
                if (showType != 2) {
                    // Emphasis marks 2 and 3 add a second line offset by 1 / zoomScale: up and
                    // left for 2, down and right for 3.
                    if (charAttrs.emphasisMark == 2) {
                        g.drawUnderline(x1 - 1.0F / zoomScale, y1 - 1.0F / zoomScale, len, lineThickness, kind, false, isVertical, zoomScale);
                    } else if (charAttrs.emphasisMark == 3) {
                        g.drawUnderline(x1 + 1.0F / zoomScale, y1 + 1.0F / zoomScale, len, lineThickness, kind, false, isVertical, zoomScale);
                    }
                }
            }
            // The caller's colour is restored whether or not a line was drawn.
            g.setColor(ocolor);
        }
    }

    @Override
    public void paintBreakMark(Canvas graphics, GraphicsContext g, float x, float y, int hint, byte align, short direction, byte kind, float scale) {
    }

    public int getLineCount() {
        return 0;
    }

    public void setElement(Element2 element) {
        this.element = element;
    }

    // 绘制当前视图
    @Override
    public synchronized void paint(Canvas canvas, GraphicsContext g, ScaleProvider scaleProvider, float px, float py, float zoomScale) {
        // Nothing is drawn without content or metrics, for hidden runs that are not shown, or for
        // hidden text whose fit-scaled flag (bit 28) is set.
        if (this.content == null) {
            return;
        }
        if (this.hidden && !this.hiddenVisible)
            return;
        if (fontMetrics == null) {
            return;
        }
        if (this.charAttrs.hiddenText && FontUtil.hasFlag(this.fontFlags, 28)) {
            return;
        }
        // In a presentation a one-character run is painted only while the caret's focus lies
        // inside it. With start 10 and length 1, focus must be 10; an anchor below 10 or at or
        // past 11 then hides it.
        if (this.inPG && this.length == 1L) {
            if (!BNUtility.isPaintBN(this)) { //编号范围外的编号不绘制
                return;
            }
            SimpleTextCaret caret = (WPCaretHandler) ((SimpleTextView) this.getContainer()).getCaret();
            if (caret != null) {
                long off = caret.getFocusOffset();
                long start = startOffset;
                long end = length + start;
                if (start > off || off >= end) {
                    return;
                }
                long off1 = caret.getAnchorOffset();
                if (off1 < start && off == start || off1 >= end && off == start) {
                    return;
                }
            }
        }

        // The value returned here is passed to GraphicsUtil.restore at every exit below, so the
        // caller's graphics state is put back.
        Object state = GraphicsUtil.c(g);
        Rectangle clip = g.getClipBounds();
        Color client = g.getColor();
        if (highlighted && clip != null) {
            g.setColor(Color.lightGray);
            g.fillRect(clip.x, clip.y, clip.width, clip.height);
            g.setColor(client);
        }

        short pos = PageRenderer.getDrawDirection(layoutFlag, (byte) 0);
        byte quadPosition = PageRenderer.getDrawPosition(layoutFlag, (byte) 0);
        LayoutView parent = getParent();

        LayoutView parentel = parent.getChildView();
        if (parentel != null) {
            LayoutView part = parentel.getChildView();
            if (part != null) {
                part.getBorder();
            }
        }

        // 高亮颜色
        if (highlightColor != null && parentel != null) {
            float left;
            float top;
            float wspan;
            float hspan;
            if (direction != 0 && direction != 1) {
                left = px + parentel.getX();
                float location = this.getLayoutLocation((byte) 1);
                wspan = parentel.getWidth();
                hspan = this.getLayoutSpan((byte) 1);
                if (parentel.getDirection() != 2 && parentel.getY() + location < 0.0F) {
                    location -= parentel.getY();
                    hspan += parentel.getY();
                }
                top = location + py;
            } else {
                float location = this.getLayoutLocation((byte) 0);
                top = py + parentel.getY();
                wspan = this.getLayoutSpan((byte) 0);
                hspan = parentel.getHeight();
                left = location + px;
            }

            // Adding a quarter pixel before truncation keeps the far edge from falling short. For
            // example, 20.8 becomes 21.05 and truncates to 21 rather than 20.
            float x2 = (left + wspan) * zoomScale;
            float y2 = (top + hspan) * zoomScale;
            if (direction != 0 && direction != 1) {
                x2 = (float) (x2 + 0.25);
            } else {
                y2 = (float) (y2 + 0.25);
            }

            Color color = g.getColor();
            g.setColor(this.highlightColor);
            int xx = (int) (left * zoomScale), yy = (int) (top * zoomScale);
            g.fillRect(xx, yy, (int) x2 - xx, (int) y2 - yy);
            g.setColor(color);
        }

        short d = direction;

        if (d != 0 && d != 1) {
            // A negative inset pulls the run into a neighbour. The clip is widened by the parent's
            // inset on the first or last side and padded by about a pixel on each side.
            if (clip != null && (this.leftInset < 0.0F || this.rightInset < 0.0F)) {
                float location = getLayoutLocation((byte) 0);
                boolean isLast = parentel != null && parentel.getNextView() == null;
                float left = d != 3 && (!isLast || d != 2) ? 0.0F : parent.getLeftInset();
                float right = d != 2 && (!isLast || d != 3) ? 0.0F : parent.getRightInset();
                float start = px + location;
                int cx = (int) ((start - left) * zoomScale);
                int cwidth = (int) ((start + getLayoutSpan((byte) 0) + right) * zoomScale) - cx + 2;
                g.clipRect(cx - 1, clip.y, cwidth, clip.height);
            }
        } else if (clip != null && (this.topInset < 0.0F || this.bottomInset < 0.0F) && !this.inPG) {
            float pInset = getLayoutLocation((byte) 1);
            float cInset = parent.getTopInset();
            float nextInset = parentel != null && parentel.getNextView() == null ? parent.getBottomInset() : 0.0F;
            float start = py + pInset;
            int cy = (int) ((start - cInset) * zoomScale);
            int cheight = (int) ((start + getLayoutSpan((byte) 1) + nextInset) * zoomScale) - cy + 2;
            g.clipRect(clip.x, cy - 1, clip.width, cheight);
        }

        // 绘图原点
        float drawX = px + x;
        float drawY = py + y;
        Font ofont = g.getFont(); // 保存以前的字体以便绘制其它串时使用
        Font font = fontMetrics.getFont();

        // A zoomed copy of the font is used so that text is drawn at device size, while layout
        // values stay unscaled.
        Font runFont = font;
        if (zoomScale != 1.0F) {
            runFont = FontCache.deriveZoomedFont((EIOCmpstFont) font, zoomScale);
        }
        if (fontMetrics == null) {
            GraphicsUtil.restore(g, state);
            return;
        }
        g.setFont(runFont, charAttrs);
        int showType = g.getShowType();
        // Effects apply only for show type 0; every other show type draws plain text in the text
        // colour.
        if (textEffect == null || showType != 0) {
            g.setColor(textColor);
        } else {
            TextFillAttrs fill;
            TextLineStyle line;
            float lineWidth = 0.0F;
            if (textEffect.fill != null && (fill = textEffect.fill).type == 2 && (line = fill.gradient) != null) {
                // The gradient line width is adjusted for the direction only while this paint sets
                // up the effect. It is put back in the gradient case below.
                lineWidth = line.width;
                line.width = BorderUtil.adjustLineWidth(direction, lineWidth);
            }

            g.setTextEffectAttrs(textEffect);
            if (textEffect.border != null && textEffect.border.lineStyle != null) {
                // The border width is changed just long enough to build the border paint, then
                // restored.
                float lineWidth2 = textEffect.border.lineStyle.width;
                textEffect.border.lineStyle.width = BorderUtil.adjustLineWidth(direction, lineWidth2);
                g.setBorderPaint(FillPaintKit.createGradientFromView(textEffect.border.lineStyle, FontCache.getRect(drawX, drawY, width, height, zoomScale)));
                textEffect.border.lineStyle.width = lineWidth2;
            }

            if (textEffect.fill != null && textEffect.fill.type > 0) {
                switch (textEffect.fill.type) {
                    case 1:
                        Color color = textEffect.fill.solid != null ? textEffect.fill.solid.color : null;
                        g.setPaint(color == null ? textColor : color);
                        break;
                    case 2:
                        Rectangle bounds2 = FontCache.getRect(drawX, drawY, width, height, zoomScale);
                        if (texture == null) {
                            texture = FillPaintKit.createGradientFromView(textEffect.fill.gradient, bounds2);
                        } else {
                            texture.setBounds(bounds2);
                        }
                        g.setPaint(texture);
                        if (textEffect.fill.gradient != null) {
                            textEffect.fill.gradient.width = lineWidth;
                        }
                        break;
                    case 3:
                        Rectangle bounds = FontCache.getRect(drawX, drawY, width, height, zoomScale);
                        g.setPaint(FillPaintKit.createImagePaintFromView(textEffect.fill.texture, bounds));
                        break;
                    case 4:
                        g.setPaint(FillPaintKit.createTexturePaintFromView(textEffect.fill.pattern));
                        break;
                    default:
                        break;
                }
            } else {
                g.setColor(textColor);
            }
        }

        // 处理文本的摆放方式
        if (pos != 0 && pos != 1) {
            drawX += fontMetrics.getAscent(charAttrs);
        } else {
            drawY += fontMetrics.getAscent(charAttrs);
        }

        // Draw positions 1 and 3 draw from the far end, so the origin is moved across the content
        // width.
        if (pos == 1) {
            drawX += contentWidth;
        } else if (pos == 3) {
            drawY += contentWidth;
        }

        if (this.content instanceof char[]) {
            char[] text = (char[]) this.content;
            BorderUtil.drawText(text, text.length, drawX, drawY, g, fontMetrics, this, 0, 0, pos,
                    quadPosition, farEast, this.docOffset, this.fontFlags, zoomScale);

            paintUnderline(g, drawX, drawY, px, py, zoomScale, this.hidden);
        } else if (this.content instanceof Image) {
            int w = (int) (this.width * zoomScale); // 图像放大
            if (w < 1) {
                w = 1;
            }
            int h = (int) (this.height * zoomScale);
            if (h < 1) {
                h = 1;
            }
            AffineTransform at = g.getTransform();
            float imageX = px + x;
            float imageY = py + y;
            // Any non-zero show type draws the cached shadowed copy; show type 0 draws the
            // original with a temporary rendering hint that is restored afterwards.
            if (showType != 0) {
                if (this.image == null) {
                    (this.image = new BufferedImage(w, h, 2)).getGraphics()
                            .drawImage((Image) this.content, 0, 0, w, h, null);
                    this.image = PGRenderUtils.drawShadow((Image) this.content, this.image);
                }
                g.drawImage(this.image, (int) (imageX * zoomScale), (int) (imageY * zoomScale), w, h, null);
            } else {
                RenderingHints iHints = g.getRenderingHints();
                g.setRenderingHint(RenderingHints.w, RenderingHints.z);
                g.drawImage((Image) this.content, (int) (imageX * zoomScale), (int) (imageY * zoomScale), w, h, null);
                g.setRenderingHints(iHints);
            }

            g.setTransform(at);

            paintUnderline(g, drawX, drawY, px, py, zoomScale, this.hidden);
            // The line helper is given the picture's centre across the line direction.
            if (pos != 0 && pos != 1) {
                drawX -= this.width / 2.0F;
            } else {
                drawY += this.height / 2.0F;
            }
            g.drawSomeLine4AutoShap(charAttrs, drawX, drawY, contentWidth, height, (short) quadPosition, zoomScale);
        }

        // Font, colour and effect are reset before the tab leader is drawn, so that the tab never
        // uses the number's fill.
        g.setColor(client);
        g.setFont(ofont);
        if (textEffect != null)
            g.setTextEffectAttrs(TextEffectAttrs.NONE);

        // 绘制制表符
        if (kind == 0) {
            int tabAlign = 0;

            byte strike = charAttrs.strikeType;
            if (strikeChanged) {// 删除线属性变化时，制表符不绘制删除线
                charAttrs.strikeType = 0;
            }
            float tabX = px + x;
            float tabY = py + y;
            if (d != 0 && d != 1) {
                tabX += fontMetrics.getAscent(charAttrs) * 0.2F;
                if (d != 2 || revisionMode != 0) {
                    tabAlign = 3;
                    if (d == 3 && revisionMode == 1) {
                        tabY += contentWidth;
                        tabAlign = 2;
                    }
                } else {
                    tabY += contentWidth;
                    tabAlign = 2;
                }
            } else {
                tabY += fontMetrics.getAscent(charAttrs);
                if (revisionMode == 0) {
                    tabX += contentWidth;
                } else {
                    tabAlign = 1;
                }
            }
            g.setFont(runFont, charAttrs);

            g.setColor(textColor);
            g.drawTab(tabX, tabY, extraSpace, (short) tabAlign, tabPos, zoomScale);

            g.setFont(ofont);
            g.setColor(client);
            charAttrs.strikeType = strike;
        }

        if (selected) {
            Color ncolor = g.getColor();

            g.setXORMode(Color.black);
            // XOR with black inverts the run's zoomed bounds. setPaintMode then returns to normal
            // drawing.
            g.fillRect((int) ((px + x) * zoomScale), (int) ((py + y) * zoomScale),
                    (int) (width * zoomScale), (int) (height * zoomScale));

            g.setPaintMode();
            g.setColor(ncolor);
        }

        // 恢复先前的绘图状态
        GraphicsUtil.restore(g, state);
    }

    @Override
    public void paintTextAnimation(GraphicsContext g, float px, float py, float zoomScale, long startOffset, long endOffset, ESimpleAttributeSet current) {
    }

    @Override
    public void paintTextAnimation(GraphicsContext g, float px, float py, float zoomScale, ESimpleAttributeSet current) {
        // Same early exits as paint, but one-character runs are never animated.
        if (this.content == null) {
            return;
        }
        if (this.hidden && !this.hiddenVisible)
            return;
        if (fontMetrics == null) {
            return;
        }

        if (this.length == 1L) {
            return;
        }

        Document2 doc = this.getDocument();
        STAttrStyleManager mgr = (WPStyleManager) doc.getAttributeStyleManager();

        Color textColor = null;
        EIOCmpstFontMetrics metrics = this.fontMetrics;

        // An animation attribute set can override the font and, when key -303 is defined, the
        // colour. Otherwise the laid-out font and colour are used.
        if (current != null) {
            if (current.isDefined(-303)) {
                textColor = mgr.getFontColor(current);
            }
            metrics = FontCache.getCmpstMetrics(PgTextUtils.deriveFontFromSet((EIOCmpstFont) metrics.getFont(), doc, current, 0));
        }

        if (textColor == null) {
            textColor = this.textColor;
        }
        Object oldState = GraphicsUtil.c(g);
        Color ocolor = g.getColor();

        short pos = PageRenderer.getDrawDirection(this.layoutFlag, (byte) 0);
        byte quadPosition = PageRenderer.getDrawPosition(this.layoutFlag, (byte) 0);

        Font ofont = g.getFont(); // 保存以前的字体以便绘制其它串时使用
        Font font = metrics.getFont();

        Font runFont = font;
        if (zoomScale != 1.0F) {
            runFont = FontCache.deriveZoomedFont((EIOCmpstFont) font, zoomScale);
        }

        if (content instanceof char[]) {
            g.setFont(runFont, this.charAttrs);
            int showType = g.getShowType();
            if (textEffect == null || showType != 0) {
                g.setColor(textColor);
            } else {
                TextFillAttrs fill;
                TextLineStyle line;
                float lineWidth = 0.0F;
                if (textEffect.fill != null && (fill = textEffect.fill).type == 2 && (line = fill.gradient) != null) {
                    lineWidth = line.width;
                    line.width = BorderUtil.adjustLineWidth(direction, lineWidth);
                }

                g.setTextEffectAttrs(textEffect);
                if (textEffect.border != null && textEffect.border.lineStyle != null) {
                    float lineWidth2 = textEffect.border.lineStyle.width;
                    textEffect.border.lineStyle.width = BorderUtil.adjustLineWidth(direction, lineWidth2);
                    g.setBorderPaint(FillPaintKit.createGradientFromView(textEffect.border.lineStyle, FontCache.getRect(px, py, width, height, zoomScale)));
                    textEffect.border.lineStyle.width = lineWidth2;
                }

                if (textEffect.fill != null && textEffect.fill.type > 0) {
                    switch (textEffect.fill.type) {
                        case 1:
                            Color color = textEffect.fill.solid != null ? textEffect.fill.solid.color : null;
                            g.setPaint(color == null ? this.textColor : color);
                            break;
                        case 2:
                            Rectangle bounds2 = FontCache.getRect(px, py, width, height, zoomScale);
                            if (texture == null) {
                                texture = FillPaintKit.createGradientFromView(textEffect.fill.gradient, bounds2);
                            } else {
                                texture.setBounds(bounds2);
                            }
                            g.setPaint(texture);
                            if (textEffect.fill.gradient != null) {
                                textEffect.fill.gradient.width = lineWidth;
                            }
                            break;
                        case 3:
                            Rectangle bounds = FontCache.getRect(px, py, width, height, zoomScale);
                            g.setPaint(FillPaintKit.createImagePaintFromView(textEffect.fill.texture, bounds));
                            break;
                        case 4:
                            g.setPaint(FillPaintKit.createTexturePaintFromView(textEffect.fill.pattern));
                            break;
                        default:
                            break;
                    }
                } else {
                    g.setColor(textColor);
                }
            }

            char[] text = (char[]) content;
            // 处理文本的摆放方式
            float textX;
            float textY;
            // The origin here is px, py itself, not px + x, so the caller passes the run's
            // absolute position.
            if (pos != 0 && pos != 1) {
                textX = metrics.getAscent(this.charAttrs) + px;
                textY = py;
            } else {
                textY = metrics.getAscent(this.charAttrs) + py;
                textX = px;
            }
            if (pos == 1) {
                textX = px + contentWidth;
            } else if (pos == 3) {
                textY = contentWidth + py;
            }

            // The measured width is passed as paintUnderline's x. paintUnderline itself uses the
            // run's stored width for the line length.
            float itemWidth = BorderUtil.measureWidth(text, metrics, this.charAttrs, 0.0F, this, 0, farEast, quadPosition, pos, docOffset, fontFlags);
            BorderUtil.drawText(text, text.length, textX, textY, g, metrics, this, 0, 0, pos,
                    quadPosition, farEast, this.docOffset, this.fontFlags, zoomScale);
            paintUnderline(g, textX, textY, textX + itemWidth, textY, zoomScale, false);

            g.setColor(ocolor);
            g.setFont(ofont);
        } else if (this.content instanceof Image) {
            int w = (int) (this.width * zoomScale); // 图像放大
            if (w < 1) {
                w = 1;
            }
            int h = (int) (this.height * zoomScale);
            if (h < 1) {
                h = 1;
            }
            // The picture is drawn at its laid-out size, with no shadow or rendering-hint
            // handling.
            g.drawImage((Image) this.content, (int) (px * zoomScale), (int) (py * zoomScale), w, h, null);
        }
        GraphicsUtil.restore(g, oldState);
    }

    @Override
    public void setBottomInset(float bottomInset) {
        this.bottomInset = bottomInset;
    }

    @Override
    public void setBounds(float x, float y, float width, float height) {
        // Insets are left as they are, so the layout span still includes the trailing space.
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void setDirection(short direction) {
        this.direction = direction;
    }

    @Override
    public void setFreeFlag(boolean free) {
        // The only way to clear the free flag. release() recycles the run only after this has been
        // called with false.
        this.free = free;
    }

    @Override
    public void setHeight(float height) {
        this.height = height;
    }

    @Override
    public void setIndexInBlock(int indexInBlock) {
        this.indexInBlock = indexInBlock;
    }

    @Override
    public void setLeftInset(float leftInset) {
        this.leftInset = leftInset;
    }

    @Override
    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public void setMemBlock(MemBlock block) {
        this.memBlock = block;
    }

    @Override
    public void setParent(LayoutView parent) {
        this.parent = parent;
    }

    @Override
    public void setRightInset(float rightInset) {
        this.rightInset = rightInset;
    }

    @Override
    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void setTopInset(float topInset) {
        this.topInset = topInset;
    }

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public void setX(float x) {
        this.x = x;
    }

    @Override
    public void setY(float y) {
        this.y = y;
    }
}
