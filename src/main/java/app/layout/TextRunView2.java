/*
 * Lays out and paints two special kinds of character run: enclosed characters, where a symbol from
 * circleChars is drawn together with the run's text, and united characters, where the run is split
 * into an upper and a lower line set at reduced size. paintText resolves the font, colour,
 * character attributes and text effects from the document's style manager and decides which mode
 * applies. measureText or findBreakPosition then fetch the text and cache the widths that paint,
 * paintTextAnimation and the private painters read to place glyphs. The run's document position is
 * offset added to the start of its nearest ancestor of type 3, and it spans length characters;
 * direction 0 and 1 lay it out horizontally and 2 and 3 vertically, with 1 and 3 anchored from the
 * far edge. Instances are pooled: dispose clears state and recycle hands the object back to
 * PageViewFactory.pool.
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

import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.border.CharBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.dialog.texture.TextureGradientPaint;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.TextBorderAttrs;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.wp.model.WPStyleManager;

public class TextRunView2 extends BaseView implements TextLayoutView, Poolable, TextAnimationPainter {
    /**
     * Pool bookkeeping, stored by setMemBlock and read back by getMemBlock.
     */
    private MemBlock memBlock;
    private int indexInBlock;
    /**
     * Set through setLineWidth; paintCircled passes it on to BorderUtil.paintDecoration.
     */
    public float layoutSpanX;
    /**
     * Set through setAscent; also passed to BorderUtil.paintDecoration by paintCircled.
     */
    public float layoutSpanY;
    /**
     * Set in paintText from the circled-character style. Any value above 0 selects enclosed
     * painting; 1 and 2 choose different font scaling and symbol placement.
     */
    private int circleStyle;
    /**
     * Characters of the enclosing symbol; paintCircled compares the first one with '△' and '◇' to
     * tune offsets.
     */
    private char[] circleChars;
    /**
     * Font for the run's own characters in both modes. It can differ from the font behind metrics,
     * which in enclosed style 2 and in united mode is derived at another size.
     */
    private EIOCmpstFont drawFont;
    /**
     * Ratio of symbol size to text size from the style manager; 1 means both use the same font
     * size.
     */
    private float circleSize;
    private boolean unitedChar;
    /**
     * The united split is filled by measureText or findBreakPosition, so paintUnitedChars draws
     * nothing useful until one of them has run.
     */
    private char[] upperChars;
    private char[] lowerChars;
    private float upperWidth;
    private float lowerWidth;
    /**
     * Width of the run's text measured with drawFont in enclosed mode, compared with circleWidth
     * to centre the narrower of the two.
     */
    private float lowerCharsWidth;
    private float circleWidth;
    /**
     * Written by setBidiLevel and returned by getFlags.
     */
    public byte decorationType;
    /**
     * Bit flags passed to every measure and draw call: the low bits hold the font's symbol value
     * ORed with the word-type marker, 128 marks enclosed text, 2097152 marks vertical united text,
     * and bits 24 and 28 are set through FontUtil.setFlag.
     */
    public int renderFlags;
    /**
     * Number of characters drawn on the upper line of a united run; the remaining length -
     * unitedAboveLength go to the lower line.
     */
    public int unitedAboveLength;
    /**
     * Written by setTabAlign and returned by getBidiLevel.
     */
    private byte layoutRole;
    private EIOCmpstFont primaryFont;
    private TextEffectAttrs textEffect;
    /**
     * Gradient paint cached between paints; a later paint only moves its bounds. paintText and
     * dispose clear it so a new gradient is built for new attributes.
     */
    private TextureGradientPaint paintTexture;
    /**
     * Character offset relative to the start of the enclosing type-3 ancestor, not an absolute
     * document position.
     */
    protected int offset;
    /**
     * Character count of the run; findBreakPosition sets it to 0 when the run does not fit.
     */
    protected int length;
    /**
     * Metrics for layout and the symbol font. In united mode they come from drawFont at twice its
     * size; in enclosed style 2 they come from the enlarged symbol font.
     */
    protected EIOCmpstFontMetrics metrics;
    protected CharAttrs viewAttrs;
    protected Color color;
    /**
     * Passed as the fractional-metrics flag to text measurement and drawing; isMultiLine reports
     * it.
     */
    private boolean fractionalMetrics;
    /**
     * Set through setBreakable; when true getTextChars shapes the run inside the text of its whole
     * block instead of reading it alone.
     */
    private boolean nested;
    /**
     * Orientation code set through setAlignment: 0 and 1 are horizontal, 2 and 3 vertical.
     * paintUnitedChars and paintUnitedPair also test its low and high four bits separately.
     */
    private byte direction;
    /**
     * Bit 1 marks far-east script and bit 16 a font with a known font code; returned by
     * getTabAlign.
     */
    private byte effectFlags;
    /**
     * True while the object is not held out of the pool; recycle releases it only when this is
     * false, so it is never released twice.
     */
    private boolean freeFlag = true;
    /**
     * Start index of the run inside the element's own char array, set through setEndOffset; -1
     * means getTextChars reads from the document instead.
     */
    public int charIndex = -1;

    /**
     * Creates a view bound to the element; getCopy uses it directly, while pooled instances are
     * obtained from PageViewFactory.pool.
     */
    protected TextRunView2(Element2 element) {
        this.setElement3(element);
    }

    /**
     * Draws a united run as two stacked lines around (x, y) with drawFont zoomed by scale. It does
     * nothing unless both measured widths are positive, and the caller's font is restored
     * afterwards.
     */
    private void paintUnitedChars(GraphicsContext g, float x, float y, RowView row, int index, int viewCount, float scale) {
        if (!(this.upperWidth <= 0.0F) && !(this.lowerWidth <= 0.0F)) {
            Font savedFont = g.getFont();
            g.setFont(scale != 1.0 ? FontCache.deriveZoomedFont(this.drawFont, scale) : this.drawFont, this.viewAttrs);
            // The narrower line is shifted by half the difference so the two lines are centred on
            // each other; for example upper 30 and lower 20 gives widthDiff 10 and moves the lower
            // line by 5 along the run.
            float widthDiff = this.upperWidth - this.lowerWidth;
            int size = this.drawFont.getSize();
            short orient = this.direction;
            // sign turns the centring offset round for direction 3 when vertical and direction 1
            // when horizontal, so the shift follows the reversed flow.
            int sign = -1;
            int baseY = 0;
            int baseX;
            float upperDx;
            float upperDy;
            float lowerDx;
            float lowerDy;
            if (orient != 0 && orient != 1) {
                if (orient != 3) {
                    sign = 1;
                }

                // Only when both the low and the high four bits of direction equal 3 does baseX
                // become negative and x move back by size/1.5; otherwise baseX = size and x moves
                // back by a fifth of the size, e.g. 4 for size 20.
                if ((byte)(this.direction & 15) == 3 && (byte)(this.direction >> 4) == 3) {
                    baseX = -size;
                    x -= size / 1.5F;
                } else {
                    baseX = size;
                    x -= size * 0.2F;
                }

                // centre the narrower half against the wider one
                if (widthDiff < 0.0F) {
                    upperDy = -widthDiff / 2.0F * sign;
                    upperDx = 0.0F;
                    lowerDx = 0.0F;
                    lowerDy = 0.0F;
                } else {
                    lowerDy = widthDiff / 2.0F * sign;
                    upperDx = 0.0F;
                    upperDy = 0.0F;
                    lowerDx = 0.0F;
                }
            } else {
                // Horizontal case: baseY = size, so paintUnitedPair lifts the upper line by
                // 0.8*size and drops the lower one by 0.3*size, e.g. -16 and +6 for size 20.
                if (orient != 1) {
                    sign = 1;
                }

                if (widthDiff < 0.0F) {
                    upperDx = -widthDiff / 2.0F * sign;
                    lowerDx = 0.0F;
                } else {
                    lowerDx = widthDiff / 2.0F * sign;
                    upperDx = 0.0F;
                }
                upperDy = 0.0F;
                lowerDy = 0.0F;
                baseX = 0;
                baseY = size;
            }

            // this.offset goes in as the start index, so BorderUtil.drawText sees the run's
            // block-relative position.
            paintUnitedPair(this.upperChars, this.lowerChars, x, y, upperDx, upperDy, lowerDx, lowerDy, baseX, baseY, g, row, this.offset, index, orient, this.direction, this.fractionalMetrics, viewCount, scale);
            g.setFont(savedFont);
        }
    }

    /**
     * Draws the enclosing symbol and the run's text at positions derived from circleWidth and
     * lowerCharsWidth, then its decorations. Empty text stops at once; null text still draws the
     * symbol and decorations.
     */
    private void paintCircled(GraphicsContext g, char[] text, float x, float y, float originX, float originY, RowView row, int index, int viewCount, float scale) {
        if (text != null && text.length == 0) {
            return;
        }
        Font savedFont = g.getFont();
        EIOCmpstFontMetrics met = this.metrics;
        // All offsets below are fractions of the symbol font's nominal size.
        float height = met.normalMetrics.size;
        short orient = this.direction;
        float circleDy;
        float circleY;
        float textY;
        float textX;
        float circleX;
        float circleDx;
        // Vertical layout: the text and the symbol are spread along y.
        if (orient != 0 && orient != 1) {
            char[] circle = this.circleChars;
            // The step is height/7 for a triangle symbol and height/10 otherwise, e.g. 30/7 ≈ 4.3
            // versus 3 for height 30.
            float step = height / (circle[0] == '△' ? 7.0F : 10.0F);
            if (this.circleSize != 1.0) {
                int sign = orient == 3 ? -1 : 1;
                float circleW = this.circleWidth;
                float textW = this.lowerCharsWidth;
                float shift;
                // A symbol wider than the text centres the text by half the surplus (a third for a
                // triangle in direction 2), e.g. circleW 40 and textW 20 shift the text by 10;
                // otherwise the symbol itself moves by circleW/2.5.
                if (circleW > textW) {
                    if (circle[0] == '△' && sign == 1) {
                        shift = (circleW - textW) / 1.5F;
                    } else {
                        shift = (circleW - textW) / 2.0F;
                    }
                    circleDy = 0.0F;
                } else {
                    circleDy = circleW / 2.5F * sign;
                    shift = 0.0F;
                }

                // Style 1 steps the text back by one step and keeps the symbol at x; other styles
                // step the symbol back once and the text twice.
                if (this.circleStyle == 1) {
                    textX = x - step;
                    textY = y + shift * sign;
                    circleX = x;
                } else {
                    circleX = x - step;
                    textX = x - step * 2.0F;
                    textY = y + shift * sign;
                }
                circleY = y;
            } else {
                // Equal font sizes: the narrower item is centred against the wider one, and the
                // wider one is offset by height/8 instead.
                float circleW = this.circleWidth;
                float textW = this.lowerCharsWidth;
                if (circleW > textW) {
                    textX = x;
                    circleX = textX;
                    circleY = y + height / 8.0F;
                    textY = y + (circleW - textW) / 2.0F;
                } else {
                    textX = x;
                    circleX = textX;
                    textY = y + height / 8.0F;
                    circleY = y + (textW - circleW) / 2.0F;
                }
                circleDy = 0.0F;
            }
            circleDx = 0.0F;
        } else {
            float textShift;
            float textBaseX;
            // Horizontal layout with differing sizes: a wider symbol centres the text by half the
            // surplus, otherwise the symbol is nudged right by circleW/6.
            if (this.circleSize != 1.0F) {
                float circleW = this.circleWidth;
                float textW = this.lowerCharsWidth;
                if (circleW > textW) {
                    circleX = x;
                    textShift = (circleW - textW) / 2.0F;
                    circleDx = 0.0F;
                } else {
                    circleX = x;
                    circleDx = circleW / 6.0F;
                    textShift = 0.0F;
                }
                textBaseX = circleX;
            } else {
                // Equal sizes: a wider symbol centres the text and moves itself by height/8; a
                // narrower symbol is centred over the text.
                float circleW = this.circleWidth;
                float textW = this.lowerCharsWidth;
                if (circleW > textW) {
                    textBaseX = x + (circleW - textW) / 2.0F;
                    circleX = x + height / 8.0F;
                    textShift = 0.0F;
                    circleDx = 0.0F;
                } else {
                    circleX = x + (textW - circleW) / 2.0F;
                    textShift = 0.0F;
                    circleDx = 0.0F;
                    textBaseX = x;
                }
            }

            // Vertical offsets here are counted in eighths of the font size; e.g. height 32 gives
            // unit 4, so style 1 with scriptType 1 raises the text by 6.8.
            float unit = height / 8.0F;
            int sign = orient == 1 ? -1 : 1;
            textX = textBaseX + textShift * sign;
            // Style 1 lifts the text inside the symbol by an amount that depends on the symbol
            // ('◇' uses 1.2 units) or on scriptType; other styles drop the symbol by one unit and
            // shift the text only for scriptType 1 and 2.
            if (this.circleStyle == 1) {
                if (this.circleChars[0] == '◇') {
                    textY = y - 1.2F * unit;
                } else {
                    byte script = this.viewAttrs.scriptType;
                    if (script == 2) {
                        textY = y - unit * 0.5F;
                    } else if (script != 1) {
                        textY = y - unit;
                    } else {
                        textY = y - 1.7F * unit;
                    }
                }
                circleY = y - unit * 0.12F;
            } else {
                byte script = this.viewAttrs.scriptType;
                textY = script == 2 ? y + unit * 0.5F : script == 1 ? y - 0.6F * unit : y;
                circleY = y + unit;
            }
            circleDy = 0.0F;
        }

        // The symbol is drawn with the font behind metrics, which for style 2 paintText built at
        // circleSize, so the symbol can be larger than the text.
        Font circleFont = met.getFont();
        g.setFont(scale != 1.0F ? FontCache.deriveZoomedFont((EIOCmpstFont) circleFont, scale) : circleFont, this.viewAttrs);
        char[] circle = this.circleChars;
        if (circle != null) {
            // The symbol is always drawn with fractional metrics on, whatever fractionalMetrics
            // holds.
            BorderUtil.drawText(circle, circle.length, circleX + circleDx, circleY + circleDy, g, this.metrics, row, this.offset, index, this.direction, this.direction, true, viewCount, this.renderFlags, scale);
        }

        g.setFont(scale != 1.0F ? FontCache.deriveZoomedFont(this.drawFont, scale) : this.drawFont, this.viewAttrs);
        if (text != null) {
            CharAttrs attrs = this.viewAttrs;
            // The emphasis mark is set to 0 while the inner text is drawn and restored right
            // after; an exception in between would leave the attribute cleared.
            byte savedMark = attrs.emphasisMark;
            attrs.emphasisMark = 0;
            BorderUtil.drawText(text, text.length, textX, textY, g, FontCache.getCmpstMetricsFor(this.drawFont), row, this.offset, index, this.direction, this.direction, this.fractionalMetrics, viewCount, this.renderFlags, scale);
            this.viewAttrs.emphasisMark = savedMark;
        }

        // The current paint is copied into the attributes before decorations so an underline can
        // use the same fill as the text.
        if (this.viewAttrs.useUnderlinePaint) {
            this.viewAttrs.underlinePaint = g.getPaint();
        }

        // Decorations start from the symbol's position, not from the text's.
        BorderUtil.paintDecoration(this, this.viewAttrs, g, this.metrics, circleX, circleY, originX, originY, this.getLayoutSpan((byte)0), this.getLayoutSpan((byte)1), this.layoutSpanX, this.layoutSpanY, this.direction, this.direction, this.renderFlags, scale);
        g.setFont(savedFont);
    }

    /**
     * Draws the two united lines with drawFont's own metrics. The upper line sits at (x + upperDx
     * + 0.3*baseX, y + upperDy - 0.8*baseY) and the lower at (x + lowerDx - 0.8*baseX, y + lowerDy
     * + 0.3*baseY); vertical is true for orient 2 and 3.
     */
    private void paintUnitedPair(char[] upper, char[] lower, float x, float y, float upperDx, float upperDy, float lowerDx, float lowerDy, float baseX, float baseY, GraphicsContext g, RowView row, int start, int index, short orient, byte align, boolean fractional, int viewCount, float scale) {
        boolean vertical = false;
        if (orient == 2 || orient == 3) {
            vertical = true;
        }

        float upperX = x + upperDx + baseX * 0.3F;
        float upperY = y + upperDy - baseY * 0.8F;
        EIOCmpstFontMetrics fontMetrics = FontCache.getCmpstMetricsFor(this.drawFont);
        if (upper != null) {
            BorderUtil.drawText(upper, upper.length, upperX, upperY, g, fontMetrics, row, start, index, orient, align, fractional, viewCount, this.renderFlags, scale);
        }

        float lowerX = x + lowerDx - baseX * 0.8F;
        float lowerY = y + lowerDy + baseY * 0.3F;
        if (lower != null) {
            BorderUtil.drawText(lower, lower.length, lowerX, lowerY, g, fontMetrics, row, start, index, orient, align, fractional, viewCount, this.renderFlags, scale);
        }

        // Underline types above 1 draw a separate underline under each line, offset from the text
        // positions computed above.
        if (this.viewAttrs.underlineType > 1) {
            Color savedColor = g.getColor();
            int size = this.drawFont.getSize();
            float shift;
            if (vertical) {
                // Both four-bit halves of align equal 3: the lines move back along y by their
                // widths and right by a fifth of the size; other vertical cases move left by the
                // full size.
                if ((byte)(align & 15) == 3 && (byte)(align >> 4) == 3) {
                    upperY -= this.upperWidth;
                    lowerY -= this.lowerWidth;
                    upperX += shift = (float)size * 0.2F;
                    lowerX += shift;
                } else {
                    upperX -= (float)size;
                    lowerX -= (float)size;
                }
            } else {
                // Horizontal underlines sit a tenth of the font size below each line, e.g. 2 for
                // size 20.
                upperY += shift = (float)size * 0.1F;
                lowerY += shift;
            }

            // With an underline paint in use the current paint is recorded in the attributes;
            // otherwise the underline colour is set. Both colour and paint are put back at the
            // end.
            Paint paint = g.getPaint();
            if (this.viewAttrs.useUnderlinePaint && paint != null) {
                this.viewAttrs.underlinePaint = paint;
            } else {
                g.setColor(this.viewAttrs.underlineColor);
            }

            // Coordinates and widths are cut to int for drawUnderline, so fractional positions
            // round toward zero.
            g.drawUnderline((int)upperX, (int)upperY, (int)this.upperWidth, vertical, scale);
            g.drawUnderline((int)lowerX, (int)lowerY, (int)this.lowerWidth, vertical, scale);
            g.setColor(savedColor);
            g.setPaint(paint);
        }
    }

    /**
     * Returns the run's characters from one of three sources: shaped block text when nested, a
     * slice of the element's own array when charIndex is set and in range, or plain document text
     * otherwise.
     */
    private char[] getTextChars(Document2 doc, long start, long end) {
        char[] chars;
        if (this.nested) {
            LayoutView parent = this.getParent();
            long blockStart;
            long blockEnd;
            // Climbs to the nearest type-3 ancestor to get the block range; without one the run's
            // own range is used, and the shaping then sees only the run.
            while (true) {
                if (parent == null) {
                    blockStart = start;
                    blockEnd = end;
                    break;
                }
                if (parent.getType() == 3) {
                    blockStart = parent.getElemStart(doc);
                    blockEnd = parent.getElemEnd(doc);
                    break;
                }
                parent = parent.getParent();
            }

            // the run is shaped inside the text of its whole block
            char[] blockChars = doc.getText(blockStart, blockEnd - blockStart).toCharArray();
            // Offsets are cast to int, so the block is assumed to hold fewer than
            // Integer.MAX_VALUE characters.
            int from = (int)(start - blockStart);
            int count = (int)(end - start);
            // The style manager's bidi-joint setting for the element is passed to
            // FontUtil.shapeText as its joining flag.
            boolean joint = doc.getAttributeStyleManager().getTextBidiJoint(this.element.getAttributes()) == 1;
            FontUtil.shapeText(blockChars, from, count, 0, joint);

            chars = new char[count];
            System.arraycopy(blockChars, from, chars, 0, count);
            return chars;
        }

        // The element's array is used only when charIndex + length fits in the element's length;
        // e.g. charIndex 3, length 2 and element length 4 fall back to document text.
        if (this.charIndex != -1 && this.charIndex + this.length <= this.element.getLength(doc)) {
            int count = (int)(end - start);
            chars = new char[count];
            System.arraycopy(((Text)this.element).getChars(), this.charIndex, chars, 0, count);
        } else {
            chars = doc.getText(start, end - start).toCharArray();
        }

        return chars;
    }

    /**
     * Document start of the nearest type-3 ancestor, or 0 when there is none, in which case offset
     * is used as an absolute position.
     */
    private long getBlockStartOffset(Document2 doc) {
        LayoutView parent = this.getParent();
        while (parent != null) {
            if (parent.getType() == 3) {
                return parent.getElemStart(doc);
            }
            parent = parent.getParent();
        }
        return 0L;
    }

    /**
     * Returns the full metric height for the current attributes, not getAscent.
     */
    @Override
    public float getTextAscent(Document2 doc) {
        return this.metrics.getHeight(this.viewAttrs);
    }

    @Override
    public float computeSpan(Document2 doc, DocAttrs docAttrs, ViewSpan span, long start, long end, boolean withBorder) {
        float width = this.measureText(doc, docAttrs, span);
        CharBorder charBorder = (CharBorder)this.getBorder();
        if (withBorder && charBorder != null) {
            float before;
            float after;
            short orient = this.direction;
            if (orient != 0 && orient != 1) {
                before = charBorder.getTopSpace();
                after = charBorder.getBottomSpace();
            } else {
                before = charBorder.getLeftSpace();
                after = charBorder.getRightSpace();
            }
            width += before + after;
        }

        return width;
    }

    @Override
    public void setWrapped(boolean wrapped) {
    }

    @Override
    public void setAlignment(byte alignment) {
        this.direction = alignment;
    }

    @Override
    public float getSpaceWidth(boolean flag) {
        if (this.border != null) {
            short orient = this.direction;
            return orient != 0 && orient != 1 ? ((CharBorder)this.border).getRightSpace() : ((CharBorder)this.border).getTopSpace();
        } else {
            return 0.0F;
        }
    }

    @Override
    public boolean hasLineBreak() {
        return true;
    }

    @Override
    public TextEffectAttrs getTextStyle() {
        return this.textEffect;
    }

    @Override
    public float measureText(Document2 doc, DocAttrs docAttrs, ViewSpan span) {
        char[] chars = this.getTextChars(doc, this.getStartOffset(doc), this.getEndOffset(doc));
        float width;
        if (this.circleStyle > 0) {
            EIOCmpstFontMetrics fontMetrics = this.metrics;
            this.circleWidth = fontMetrics.charsWidth(this.circleChars, 0, this.circleChars.length, this.viewAttrs, true, this.renderFlags);
            fontMetrics = FontCache.getCmpstMetrics(this.drawFont);
            this.lowerCharsWidth = fontMetrics.charsWidth(chars, 0, chars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
            width = Math.max(this.lowerCharsWidth, this.circleWidth);
        } else if (this.unitedChar) {
            EIOCmpstFontMetrics fontMetrics = FontCache.getCmpstMetrics(this.drawFont);
            char[] part;
            // Example: length 5 with unitedAboveLength 2 puts 2 characters on the upper line and 3
            // on the lower. If length does not exceed unitedAboveLength, the whole text goes on
            // top and the lower line is one ideographic space, so it still has a width.
            if (this.length > this.unitedAboveLength) {
                part = new char[this.unitedAboveLength];
                this.upperChars = part;
                System.arraycopy(chars, 0, this.upperChars, 0, this.upperChars.length);
                part = new char[this.length - this.unitedAboveLength];
                this.lowerChars = part;
                System.arraycopy(chars, this.unitedAboveLength, this.lowerChars, 0, this.lowerChars.length);
            } else {
                part = new char[this.length];
                this.upperChars = part;
                this.upperChars = chars;
                this.lowerChars = new char[]{'　'};
            }

            this.upperWidth = fontMetrics.charsWidth(this.upperChars, 0, this.upperChars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
            this.lowerWidth = fontMetrics.charsWidth(this.lowerChars, 0, this.lowerChars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
            width = Math.max(this.upperWidth, this.lowerWidth);
        } else {
            width = 0.0F;
        }
        return width;
    }

    @Override
    public void setLineSpacing(float spacing) {
    }

    @Override
    public boolean isLastLine() {
        return this.nested;
    }

    @Override
    public int getLineCount() {
        // Returns charIndex, -1 while no char index is set.
        return this.charIndex;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public boolean isMultiLine() {
        return this.fractionalMetrics;
    }

    @Override
    public byte getVerticalAlign() {
        return this.direction;
    }

    @Override
    public byte getAlign() {
        return 0;
    }

    @Override
    public void setBreakable(boolean breakable) {
        this.nested = breakable;
    }

    /**
     * Converts an absolute index into a length, so offset must already be set through
     * setLineNumber; e.g. offset 10 and index 14 give length 4.
     */
    @Override
    public void setLineIndex(int index) {
        this.length = index - this.offset;
    }

    @Override
    public float getLineHeight(Document2 doc) {
        // Metric height plus the extra height reserved for non-Asian characters.
        return this.metrics.getHeight(this.viewAttrs) + this.metrics.getNoAsiaCharSpecialHeight(this.viewAttrs);
    }

    @Override
    public LayoutView splitView(Document2 doc, long start, long end) {
        return null;
    }

    /**
     * The value is stored as charIndex after a cast to int, so it is read as an index into the
     * element's array.
     */
    @Override
    public void setEndOffset(long endOffset) {
        this.charIndex = (int)endOffset;
    }

    /**
     * Adds the width of one U+0640 to the view's width (axis 0) or height (any other axis) and
     * returns it only when it is strictly less than available; e.g. width 5 with available 5 adds
     * nothing and returns 0.
     */
    @Override
    public float adjustForAlign(byte axis, float available) {
        // widen by one Arabic tatweel when it still fits
        float width = this.metrics.charWidth_Complex('\u0640', this.viewAttrs, this.fractionalMetrics, this.renderFlags);
        if (available - width > 0.0F) {
            if (axis == 0) {
                this.width += width;
            } else {
                this.height += width;
            }
            return width;
        }
        return 0.0F;
    }

    @Override
    public void setLineWidth(float lineWidth) {
        this.layoutSpanX = lineWidth;
    }

    @Override
    public float getBaseline() {
        return 0.0F;
    }

    @Override
    public synchronized void dispose() {
        super.dispose();
        this.metrics = null;
        this.color = null;
        this.offset = 0;
        this.length = 0;
        this.fractionalMetrics = false;
        this.direction = 0;
        this.circleStyle = 0;
        this.circleChars = null;
        this.drawFont = null;
        this.unitedChar = false;
        this.upperWidth = 0.0F;
        this.lowerWidth = 0.0F;
        this.lowerCharsWidth = 0.0F;
        this.circleWidth = 0.0F;
        this.renderFlags = 0;
        this.charIndex = -1;
        // The effect attributes are disposed before the reference is dropped.
        if (this.textEffect != null) {
            this.textEffect.dispose();
            this.textEffect = null;
        }

        this.paintTexture = null;
        this.recycle();
    }

    @Override
    public CharAttrs getTextModel() {
        return this.viewAttrs;
    }

    @Override
    public EIOCmpstFontMetrics getFontMetrics() {
        return this.metrics;
    }

    @Override
    public int getStartIndex() {
        return this.length;
    }

    @Override
    public float getAdjustPosition() {
        return this.viewAttrs.adjustPosition;
    }

    @Override
    public float getAlignment(int axis) {
        // For axis 1 the alignment is ascent over height, e.g. ascent 24 and height 30 give 0.8;
        // other axes give 0.
        if (axis == 1) {
            float height = this.metrics.getHeight(this.viewAttrs);
            float ascent = this.metrics.getAscent(this.viewAttrs);
            return ascent / height;
        } else {
            return 0.0F;
        }
    }

    @Override
    public Object getCopy() {
        // The copy is built with the constructor, not taken from the pool. Arrays, metrics and
        // fonts are shared by reference, while fields not assigned here (direction, viewAttrs,
        // textEffect, charIndex and others) keep their declared defaults.
        TextRunView2 copy = new TextRunView2(this.element);
        copy.offset = this.offset;
        copy.length = this.length;
        copy.metrics = this.metrics;
        copy.color = this.color;
        copy.circleStyle = this.circleStyle;
        copy.circleChars = this.circleChars;
        copy.drawFont = this.drawFont;
        copy.unitedChar = this.unitedChar;
        copy.upperWidth = this.upperWidth;
        copy.lowerWidth = this.lowerWidth;
        copy.upperChars = this.upperChars;
        copy.lowerChars = this.lowerChars;
        copy.renderFlags = this.renderFlags;
        copy.lowerCharsWidth = this.lowerCharsWidth;
        copy.circleWidth = this.circleWidth;
        return copy;
    }

    @Override
    public long getElemEnd(Document2 doc) {
        // Bounds of the document leaf that contains the run's start, not of the run itself.
        return doc.getLeafEndOffset(this.getStartOffset(doc));
    }

    @Override
    public long getElemStart(Document2 doc) {
        return doc.getLeafStartOffset(this.getStartOffset(doc));
    }

    @Override
    public long getEndOffset(Document2 doc) {
        // The run ends length characters after its computed start.
        return this.getStartOffset(doc) + (long)this.length;
    }

    @Override
    public int getIndexInBlock() {
        return this.indexInBlock;
    }

    @Override
    public MemBlock getMemBlock() {
        return this.memBlock;
    }

    @Override
    public int getOffset() {
        return this.offset;
    }

    @Override
    public long getPosStepCoord(long pos, boolean forward, boolean flag, boolean[] atEnd, boolean extra) {
        Document2 doc = this.getDocument();
        if (pos < 0L) {
            boolean toEnd;
            if (pos == -1L) {
                toEnd = this.direction == 1 || this.direction == 3;
            } else {
                toEnd = this.direction == 0 || this.direction == 2;
            }
            if (toEnd) {
                atEnd[0] = true;
                return this.getEndOffset(doc);
            } else {
                atEnd[0] = false;
                return this.getStartOffset(doc);
            }
        } else {
            forward = this.direction == 1 || this.direction == 3 ? !forward : forward;
            return this.getPosStepOffset(pos, forward, flag, atEnd, extra);
        }
    }

    @Override
    public long getPosStepOffset(long pos, boolean forward, boolean flag, boolean[] atEnd, boolean extra) {
        long next;
        Document2 doc = this.getDocument();
        if (pos == -1L) {
            atEnd[0] = false;
            next = this.getStartOffset(doc);
        } else if (pos == -2L) {
            atEnd[0] = true;
            next = this.getEndOffset(doc);
        } else if (forward) {
            next = pos + (long)this.length;
            if (next > this.getEndOffset(doc)) {
                return -2L;
            }
            atEnd[0] = true;
        } else {
            next = pos - (long)this.length;
            long start = this.getStartOffset(doc);
            if (next < start) {
                return -1L;
            }
            if (next == start) {
                atEnd[0] = false;
            }
        }
        return next;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        // Walks the parent chain on every call through getBlockStartOffset, so the absolute
        // position follows the block as it moves.
        return this.getBlockStartOffset(doc) + (long)this.offset;
    }

    @Override
    public int getType() {
        // 19 is this view's type code; the containing block is recognised by code 3.
        return 19;
    }

    @Override
    public byte getBidiLevel() {
        return this.layoutRole;
    }

    @Override
    public void setHighlighted(boolean highlighted) {
    }

    @Override
    public void setLength(int length) {
    }

    @Override
    public boolean isHidden() {
        return this.viewAttrs.hidden;
    }

    @Override
    public boolean isInPaintArea(float areaX, float areaY, float areaWidth, float areaHeight) {
        float left = this.originX - this.leftInset;
        float top = this.originY - this.topInset;
        float width = this.width;
        float height = this.height;
        boolean inArea = false;
        if (!(areaWidth <= 0.0F) && !(areaHeight <= 0.0F) && !(width <= 0.0F) && !(height <= 0.0F)) {
            float right = width + (this.originX + this.rightInset);
            float bottom = height + (this.originY + this.bottomInset);
            short orient = this.direction;
            if ((orient == 0 || orient == 1) && left < areaWidth + areaX && areaX < right || (orient == 2 || orient == 3) && top < areaHeight + areaY && areaY < bottom) {
                inArea = true;
            }
        }
        return inArea;
    }

    @Override
    public void paintText(Document2 doc, Element2 paragraph, DocAttrs docAttrs, ViewSpan span, LayoutState state) {
        AttributeSet2 attributes = this.element.getAttributes();
        AttributeSet2 paraAttributes = paragraph != null ? paragraph.getAttributes() : null;
        WPStyleManager styleManager = (WPStyleManager)doc.getAttributeStyleManager();
        // pgText is 1 when TextControl.isWordType accepts the document's content type and 0
        // otherwise; it becomes the low bit of renderFlags.
        int pgText = TextControl.isWordType(doc.getContentType()) ? 1 : 0;
        // unitedChar is refreshed here from the attributes, and later steps in this method depend
        // on it.
        boolean united = this.unitedChar = styleManager.isUnitedChar(attributes);
        boolean refreshAttrs = false;
        boolean keepEffects;
        EIOCmpstFont font;
        if (!docAttrs.viewInfo.normalView) {
            int viewType = docAttrs.viewInfo.viewType;
            // View types 14 and 27 take font and attributes from a style (id 89 for type 27, 0 for
            // type 14), use the normal colour and mark far-east script. refreshAttrs stays false,
            // so these style-based attributes are kept.
            if (viewType == 14 || viewType == 27) {
                int styleId = viewType == 27 ? 89 : 0;
                font = FontCache.getStyleCmpstFont(styleManager, attributes, paraAttributes, styleId);
                this.metrics = FontCache.getCmpstMetrics(font);
                this.color = styleManager.getNormalColor();
                ESimpleAttributeSet styleSet = new ESimpleAttributeSet(styleManager.getStyle(styleManager.getStyleIndexByID(styleId)));
                this.viewAttrs = styleManager.getCharFontAttrsForView(styleSet, styleSet, this.element.getOtherAttr());
                this.textEffect = styleManager.getTextEffectAttrsForView(styleSet, styleSet, this.element.getOtherAttr());
                this.effectFlags = (byte)(this.effectFlags | 1);
                this.viewAttrs.hidden = styleManager.isHiddenForView(attributes, paraAttributes, docAttrs, true);
                this.viewAttrs.fieldText = styleManager.isField(attributes);
                this.viewAttrs.hyperlink = styleManager.getTarget(attributes) != 0;
                keepEffects = false;
            } else if (viewType == 21 || this.getDocument().getContentType() == 11 && docAttrs.viewInfo.viewType == 18) {
                font = FontCache.createDefaultCmpstFont(styleManager, attributes, paraAttributes, doc.getContentType() == 11 ? 10.0F : 32.0F);
                int style = 0;
                if (doc.getContentType() == 11) {
                    if (styleManager.isItalic(attributes, paraAttributes)) {
                        style = 2;
                    }

                    if (styleManager.isBold(attributes, paraAttributes)) {
                        ++style;
                    }

                    font = FontCache.deriveCmpstFontStyle(font, style);
                } else {
                    if (styleManager.isItalic(attributes, paraAttributes)) {
                        style = 2;
                    } else {
                        style = 0;
                    }

                    if (styleManager.getParaLevel(paraAttributes) == 0) {
                        ++style;
                        font = FontCache.deriveCmpstFontStyle(font, style);
                    } else if (style > 0) {
                        font = FontCache.deriveCmpstFontStyle(font, style);
                    }
                }

                this.metrics = FontCache.getCmpstMetrics(font);
                this.color = Color.black;
                // keepEffects true means the later refresh keeps the current textEffect instead of
                // fetching a new one.
                keepEffects = true;
                refreshAttrs = true;
            } else {
                // Other non-normal views build metrics from a null font and leave font null, so
                // renderFlags later holds only pgText and no circle font can be derived.
                this.metrics = FontCache.getCmpstMetrics((EIOCmpstFont)null);
                this.color = Color.black;
                keepEffects = false;
                font = null;
                refreshAttrs = true;
            }
        } else {
            // United runs build a composite font from the united Latin and Asian font names at the
            // base size divided by Units.pixelRatio, reusing the base font's remaining component
            // fonts.
            if (united) {
                EIOCmpstFont baseFont = FontCache.getZoomedCmpstFont(attributes, paraAttributes, styleManager, span.zoomed);
                int size = (int)(baseFont.getSize() / Units.pixelRatio);
                int style = baseFont.getStyle();
                String latinFontName = styleManager.getUnitedLatinFontName(attributes);
                float fontSize = size;
                font = FontCache.getCmpstFontFromParts(FontCache.getFontBySize(latinFontName, style, fontSize),
                        FontCache.getFontBySize(styleManager.getUnitedAsiaFontName(attributes), style, fontSize),
                        baseFont.arabFont, baseFont.reservedFont, baseFont.latinLinkFont, baseFont.asianLinkFont);
            } else {
                font = FontCache.getZoomedCmpstFont(attributes, paraAttributes, styleManager, span.zoomed);
            }

            // Caps the font at the filter's maximum size; a smaller font is left unchanged.
            if (docAttrs.attrFilter.limitFontSize) {
                float size2D = font.getSize2D();
                float maxSize = docAttrs.attrFilter.maxFontSize;
                if (size2D > maxSize) {
                    font = FontCache.deriveCmpstFontSize(font, maxSize);
                }
            }

            // View type 23 outside word-type content rescales the font to style 30's size: factor
            // = style size * pixelRatio / current size.
            if (pgText == 0 && docAttrs.viewInfo.viewType == 23) {
                ESimpleAttributeSet styleSet = new ESimpleAttributeSet(styleManager.getStyleByID(30));
                font = FontCache.deriveZoomedFont(font, styleManager.getFontSize(styleSet, styleSet) * Units.pixelRatio / font.getSize());
            }

            this.metrics = FontCache.getCmpstMetrics(font);
            if (pgText != 0) {
                // For content types other than 8 and 11 the colour comes from the nearest type-3
                // ancestor. The do-while moves up before testing, so the immediate parent is never
                // checked and must not be null.
                if (doc.getContentType() != 8 && doc.getContentType() != 11) {
                    LayoutView parent = this.getParent();
                    do {
                        parent = parent.getParent();
                    } while (parent != null && parent.getType() != 3);

                    this.color = parent != null ? PGRenderUtils.getElementTextColor(this, (PageContainerView)parent, doc) : Color.black;
                } else {
                    this.color = Color.black;
                    refreshAttrs = true;
                }
            } else {
                this.color = styleManager.getFontColorForView(attributes, paraAttributes, false, span.reverseColor, state.defaultColor);
            }

            this.viewAttrs = styleManager.getCharFontAttrsForView(docAttrs.attrFilter, attributes, paraAttributes, this.element.getOtherAttr());
            // keepEffects is true only for word-type content of types 8 and 11, so only those keep
            // their existing text effects.
            keepEffects = refreshAttrs;
            refreshAttrs = true;
        }

        this.renderFlags = pgText;
        // The font's symbol value is ORed with pgText; with no font only pgText remains.
        this.renderFlags = font != null ? font.symbol | pgText : pgText;
        int fontMode = docAttrs.fontMode;
        // In font mode 1, bit 16 of effectFlags is set when either component font has a known font
        // code; any other mode clears it (239 masks bit 16 off).
        if (fontMode == 1) {
            if (fontMode == 1 && font != null && (FontFileParseKit.isKnownFontCode(font.asianFont.mark) || FontFileParseKit.isKnownFontCode(font.normalFont.mark))) {
                this.effectFlags = (byte)(this.effectFlags | 16);
            }
        } else {
            this.effectFlags = (byte)(this.effectFlags & 239);
        }

        // Attributes are fetched again with the view's attribute filter, and effects too unless
        // keepEffects; bit 1 of effectFlags then follows the far-east script test (254 masks bit 1
        // off).
        if (refreshAttrs) {
            this.viewAttrs = styleManager.getCharFontAttrsForView(docAttrs.attrFilter, attributes, paraAttributes, this.element.getOtherAttr());
            if (!keepEffects) {
                this.textEffect = styleManager.getTextEffectAttrsForView(docAttrs.attrFilter, attributes, paraAttributes, this.element.getOtherAttr());
            }

            this.effectFlags = (byte)(styleManager.isFarEastScript(attributes, paraAttributes) ? this.effectFlags | 1 : this.effectFlags & 254);
            if (pgText != 0) {
                // CharAttrs.DEFAULT is replaced by a new instance before the link colour and style
                // are written into it.
                if (this.viewAttrs == CharAttrs.DEFAULT) {
                    this.viewAttrs = new CharAttrs();
                }

                if (doc.getContentType() != 8 && doc.getContentType() != 11) {
                    this.viewAttrs.underlineColor = PgTextUtils.resolveLinkColor(this, (PageContainerView)this.findContainerView(), doc);
                } else {
                    this.viewAttrs.underlineColor = Color.BLACK;
                }

                this.viewAttrs.underlineType = PgTextUtils.resolveLinkStyle(this.viewAttrs.underlineType, this.element, paragraph, doc);
                // A background colour state of 0 or more sets flag 24 in renderFlags.
                if (PgTextUtils.getBackgroundColorState(this) > -1) {
                    this.renderFlags = FontUtil.setFlag(this.renderFlags, 24);
                }
            }
        }

        this.primaryFont = font;
        // Border and shading are built only in normal view with borders shown.
        if (docAttrs.viewInfo.normalView && !docAttrs.viewInfo.hideBorders) {
            this.border = BorderUtil.createBorderInfo(doc, paragraph, this);
            this.shading = BorderUtil.createBorderInfoAlt(doc, paragraph, this);
        }

        // Enclosed mode: flag 128 is set and the symbol characters and size ratio are read. Style
        // 1 shrinks drawFont to 1/size, times 0.95 for scriptType 1 or 2; e.g. size 1.25 gives 0.8
        // or 0.76.
        if ((this.circleStyle = styleManager.getCircledCharStyle(attributes)) > 0) {
            this.renderFlags |= 128;
            this.circleChars = styleManager.getCircle(attributes).toCharArray();
            float size = styleManager.getCircleSize(attributes);
            this.circleSize = size;
            if (size != 1.0F) {
                if (this.circleStyle == 1) {
                    float inverse = 1.0F / size;
                    byte script = this.viewAttrs.scriptType;
                    this.drawFont = FontCache.deriveZoomedFont(font, script == 1 || script == 2 ? inverse * 0.95F : inverse);
                } else if (this.circleStyle == 2) {
                    this.drawFont = font;
                    byte script = this.viewAttrs.scriptType;
                    if (script == 1 || script == 2) {
                        this.drawFont = FontCache.deriveZoomedFont(font, 0.95F);
                    }

                    EIOCmpstFont circleFont = FontCache.deriveZoomedFont(font, this.circleSize);
                    if (docAttrs.attrFilter.limitFontSize) {
                        float size2D = circleFont.getSize2D();
                        float maxSize = docAttrs.attrFilter.maxFontSize;
                        if (size2D > maxSize) {
                            circleFont = FontCache.deriveCmpstFontSize(circleFont, maxSize);
                            this.drawFont = FontCache.deriveZoomedFont(circleFont, 1.0F / this.circleSize);
                        }
                    }

                    this.metrics = FontCache.getCmpstMetrics(circleFont);
                }
            } else {
                this.drawFont = font;
            }
        } else if (this.unitedChar) {
            // United mode scales drawFont by unitedFontSize/fontSize, e.g. 10/20 halves it, except
            // for content type 11, which keeps the font as is.
            float fontSize = styleManager.getFontSize(attributes, paraAttributes);
            float unitedFontSize = styleManager.getUnitedCharFontSize(attributes);
            if (doc.getContentType() != 11) {
                this.drawFont = FontCache.deriveZoomedFont(font, unitedFontSize / fontSize);
            } else {
                this.drawFont = font;
            }

            // The cap is halved because metrics below are taken at twice drawFont's size for the
            // two stacked lines.
            if (docAttrs.attrFilter.limitFontSize) {
                float size2D = this.drawFont.getSize2D();
                float maxSize = docAttrs.attrFilter.maxFontSize;
                if (size2D > maxSize / 2.0F) {
                    this.drawFont = FontCache.deriveCmpstFontSize(this.drawFont, maxSize / 2.0F);
                }
            }

            this.metrics = FontCache.getCmpstMetrics(FontCache.deriveZoomedFont(this.drawFont, 2.0F));
            // Runs of 5 or more characters also take the united character zoom as charScale.
            if (this.length >= 5) {
                this.viewAttrs.charScale = styleManager.getUnitedCharZoom(attributes);
            }

            // A negative above-length from the style manager falls back to 1 for runs of up to 2
            // characters and 2 for longer ones, e.g. length 4 splits 2 over 2.
            if ((this.unitedAboveLength = (int)styleManager.getUnitedCharAboveLength(attributes)) < 0) {
                if (this.length <= 2) {
                    this.unitedAboveLength = 1;
                } else if (this.length > 2) {
                    this.unitedAboveLength = 2;
                }
            }

            if (this.direction == 2 || this.direction == 3) {
                this.renderFlags |= 2097152;
            }
        }

        // Hidden text gets underline type 18.
        if (this.viewAttrs.hidden) {
            this.viewAttrs.underlineType = 18;
        }

        this.paintTexture = null;
        // With hidden text skipped, flag 28 makes paint return at once for hidden runs.
        if (docAttrs.skipHiddenText) {
            this.renderFlags = FontUtil.setFlag(this.renderFlags, 28);
        }
    }

    @Override
    public byte getFlags() {
        return this.decorationType;
    }

    @Override
    public FloatRectangle modelToView(long pos, boolean forward, FloatRectangle bounds) {
        Document2 doc = this.getDocument();
        FloatRectangle viewBounds = this.getViewBounds(bounds);
        long start = this.getStartOffset(doc);
        short orient = this.direction;
        float caretX;
        float caretY;
        if (orient == 0) {
            if (pos <= start) {
                caretX = viewBounds.x - 0.0F;
            } else {
                caretX = viewBounds.x + viewBounds.width + 0.0F;
            }

            caretY = viewBounds.y;
        } else if (orient != 1) {
            if (orient == 2 ? pos > start : pos <= start) {
                caretX = viewBounds.x;
                caretY = viewBounds.y + viewBounds.height + 0.0F;
            } else {
                caretX = viewBounds.x;
                caretY = viewBounds.y - 0.0F;
            }
        } else {
            if (pos > start) {
                caretX = viewBounds.x - 0.0F;
            } else {
                caretX = viewBounds.x + viewBounds.width + 0.0F;
            }

            caretY = viewBounds.y;
        }

        viewBounds.setBounds(caretX, caretY, 0.0F, this.metrics.getHeight(this.viewAttrs));
        return viewBounds;
    }

    public void setElement3(Element2 element) {
        this.element = element;
    }

    @Override
    public byte getTabAlign() {
        return this.effectFlags;
    }

    @Override
    public synchronized void paint(Canvas canvas, GraphicsContext g, ScaleProvider scaleProvider, float dx, float dy, float scale) {
        if (this.viewAttrs.hidden && FontUtil.hasFlag(this.renderFlags, 28)) {
            return;
        }
        Document2 doc = this.getDocument();
        float left = this.originX + dx;
        float top = this.originY + dy;
        Color savedColor = g.getColor();
        int showType = g.getShowType();
        TextEffectAttrs effect = this.textEffect;
        // Text effects are applied only when the graphics show type is 0; otherwise the plain
        // colour is used.
        if (effect != null && showType == 0) {
            TextFillAttrs fill = effect.fill;
            TextLineStyle gradient;
            float savedAngle;
            // A gradient fill's angle is turned for the run's direction while the paint is built
            // and put back afterwards, so the stored attribute keeps its unrotated angle.
            if (fill != null && fill.type == 2 && (gradient = fill.gradient) != null) {
                savedAngle = gradient.angle;
                gradient.angle = BorderUtil.adjustAngle(this.direction, savedAngle);
            } else {
                savedAngle = 0.0F;
            }

            g.setTextEffectAttrs(this.textEffect);
            TextBorderAttrs outline = this.textEffect.border;
            if (outline != null) {
                // The outline gradient angle is turned the same way and restored right after its
                // paint is created.
                TextLineStyle outlineGradient = outline.lineStyle;
                if (outlineGradient != null) {
                    float outlineAngle = outlineGradient.angle;
                    outlineGradient.angle = BorderUtil.adjustAngle(this.direction, outlineAngle);
                    g.setBorderPaint(FillPaintKit.createGradientFromView(this.textEffect.border.lineStyle, FontCache.getRect(left, top, this.width, this.height, scale)));
                    this.textEffect.border.lineStyle.angle = outlineAngle;
                }
            }

            TextFillAttrs textFill = this.textEffect.fill;
            byte fillType;
            // Fill types: 1 solid (falling back to the run's colour when it has no paint), 2
            // gradient through the cached paintTexture, 3 image and 4 pattern; no fill or type 0
            // paints with the plain colour.
            if (textFill != null && (fillType = textFill.type) > 0) {
                Paint fillPaint;
                if (fillType == 1) {
                    fillPaint = textFill.solid.paint;
                    if (fillPaint == null) {
                        fillPaint = this.color;
                    }
                    g.setPaint(fillPaint);
                } else if (fillType == 2) {
                    Rectangle rectangle = FontCache.getRect(left, top, this.width, this.height, scale);
                    TextureGradientPaint texture = this.paintTexture;
                    if (texture == null) {
                        this.paintTexture = FillPaintKit.createGradientFromView(this.textEffect.fill.gradient, rectangle);
                    } else {
                        texture.setBounds(rectangle);
                    }

                    g.setPaint(this.paintTexture);
                    TextLineStyle fillGradient = this.textEffect.fill.gradient;
                    if (fillGradient != null) {
                        fillGradient.angle = savedAngle;
                    }
                } else if (fillType == 3) {
                    Rectangle rectangle = FontCache.getRect(left, top, this.width, this.height, scale);
                    fillPaint = FillPaintKit.createImagePaintFromView(this.textEffect.fill.texture, rectangle);
                    g.setPaint(fillPaint);
                } else if (fillType == 4) {
                    fillPaint = FillPaintKit.createTexturePaintFromView(textFill.pattern);
                    g.setPaint(fillPaint);
                }
            } else {
                g.setColor(this.color);
            }
        } else {
            g.setColor(this.color);
        }

        float baseX;
        // Vertical runs move x by the ascent and y by the border's bottom space (direction 2) or
        // back by its top space; horizontal runs move y by the ascent and x by the left border
        // space.
        if (this.direction != 0 && this.direction != 1) {
            baseX = left + this.metrics.getAscent(this.viewAttrs);
            if (this.border != null) {
                if (this.direction == 2) {
                    top += ((CharBorder)this.border).getBottomSpace();
                } else {
                    top -= ((CharBorder)this.border).getTopSpace();
                }
            }
        } else {
            top += this.metrics.getAscent(this.viewAttrs);
            baseX = left + (this.border != null ? ((CharBorder)this.border).getLeftSpace() : 0.0F);
        }

        long start = this.getStartOffset(doc);
        long end = this.getEndOffset(doc);
        int complexTextNumber = doc.getComplexTextNumber();
        char[] chars = this.getTextChars(doc, start, end);
        // Directions 1 and 3 anchor drawing at the far edge, right or bottom.
        if (this.direction == 1) {
            baseX += this.width;
        } else if (this.direction == 3) {
            top += this.height;
        }

        if (this.circleStyle > 0) {
            this.paintCircled(g, chars, baseX, top, dx, dy, (RowView)null, 0, complexTextNumber, scale);
        } else if (this.unitedChar) {
            this.paintUnitedChars(g, baseX, top, (RowView)null, 0, complexTextNumber, scale);
        }

        // The caller's colour is restored and effects are reset to NONE so the next run does not
        // inherit them.
        g.setColor(savedColor);
        if (this.textEffect != null) {
            g.setTextEffectAttrs(TextEffectAttrs.NONE);
        }
    }

    @Override
    public void paintTextAnimation(GraphicsContext g, float dx, float dy, float scale, long start, long end, ESimpleAttributeSet set) {
        this.paintTextAnimation(g, dx, dy, scale, set);
    }

    @Override
    public void paintTextAnimation(GraphicsContext g, float dx, float dy, float scale, ESimpleAttributeSet set) {
        Document2 doc = this.getDocument();
        STAttrStyleManager styleManager = (WPStyleManager)doc.getAttributeStyleManager();
        EIOCmpstFont savedFont = this.drawFont;
        EIOCmpstFontMetrics savedMetrics = this.metrics;
        Color savedColor = this.color;
        int savedFlags = this.renderFlags;
        boolean underline;
        if (set != null) {
            this.color = set.isDefined(-303) ? styleManager.getFontColor(set) : this.color;
            EIOCmpstFont derived;
            // With -304 defined, metrics are rebuilt only if the derived font differs, at double
            // size for united runs; without it the font is still derived, and metrics are built at
            // double size only when none exist.
            if (set.isDefined(-304)) {
                derived = PgTextUtils.deriveFontForSet(this.drawFont, doc, set);
                if (derived != this.drawFont) {
                    this.drawFont = derived;
                    if (this.unitedChar) {
                        derived = FontCache.deriveZoomedFont(derived, 2.0F);
                    }

                    this.metrics = FontCache.getCmpstMetrics(derived);
                }
            } else {
                derived = PgTextUtils.deriveFontForSet(this.drawFont, doc, set);
                this.drawFont = derived;
                if (this.metrics == null) {
                    derived = FontCache.deriveZoomedFont(derived, 2.0F);
                    this.metrics = FontCache.getCmpstMetrics(derived);
                }
            }

            underline = set.isDefined(-301);
        } else {
            underline = false;
        }

        float left = this.originX + dx;
        float top = this.originY + dy;
        Color graphicsColor = g.getColor();
        int showType = g.getShowType();
        TextEffectAttrs effect = this.textEffect;
        if (effect != null && showType == 0) {
            g.setTextEffectAttrs(effect);
            TextBorderAttrs outline = this.textEffect.border;
            if (outline != null) {
                TextLineStyle outlineGradient = outline.lineStyle;
                if (outlineGradient != null) {
                    g.setBorderPaint(FillPaintKit.createGradientFromView(outlineGradient, FontCache.getRect(left, top, this.width, this.height, scale)));
                }
            }

            TextFillAttrs textFill = this.textEffect.fill;
            byte fillType;
            if (textFill != null && (fillType = textFill.type) > 0) {
                Paint fillPaint;
                if (fillType == 1) {
                    fillPaint = textFill.solid.paint;
                    if (fillPaint == null) {
                        fillPaint = this.color;
                    }
                    g.setPaint(fillPaint);
                } else if (fillType == 2) {
                    Rectangle rectangle = FontCache.getRect(left, top, this.width, this.height, scale);
                    TextureGradientPaint texture = this.paintTexture;
                    if (texture == null) {
                        this.paintTexture = FillPaintKit.createGradientFromView(this.textEffect.fill.gradient, rectangle);
                    } else {
                        texture.setBounds(rectangle);
                    }

                    fillPaint = this.paintTexture;
                    g.setPaint(fillPaint);
                } else if (fillType == 3) {
                    Rectangle rectangle = FontCache.getRect(left, top, this.width, this.height, scale);
                    fillPaint = FillPaintKit.createImagePaintFromView(this.textEffect.fill.texture, rectangle);
                    g.setPaint(fillPaint);
                } else if (fillType == 4) {
                    fillPaint = FillPaintKit.createTexturePaintFromView(textFill.pattern);
                    g.setPaint(fillPaint);
                }
            } else {
                g.setColor(this.color);
            }
        } else {
            g.setColor(this.color);
        }

        float baseX;
        if (this.direction != 0 && this.direction != 1) {
            baseX = left + this.metrics.getAscent(this.viewAttrs);
            if (this.border != null) {
                if (this.direction == 2) {
                    top += ((CharBorder)this.border).getBottomSpace();
                } else {
                    top -= ((CharBorder)this.border).getTopSpace();
                }
            }
        } else {
            top += this.metrics.getAscent(this.viewAttrs);
            baseX = left + (this.border == null ? 0.0F : ((CharBorder)this.border).getLeftSpace());
        }

        long start = this.getStartOffset(doc);
        long end = this.getEndOffset(doc);
        int complexTextNumber = doc.getComplexTextNumber();
        char[] chars = this.getTextChars(doc, start, end);
        if (this.direction == 1) {
            baseX += this.width;
        } else if (this.direction == 3) {
            top += this.height;
        }

        CharAttrs attrs = this.viewAttrs;
        byte savedType = attrs.underlineType;
        // The attribute underline is switched off (-1) during the text pass so only the animation
        // underline below is drawn.
        if (underline && savedType >= 0) {
            attrs.underlineType = -1;
        }

        if (this.circleStyle > 0) {
            this.paintCircled(g, chars, baseX, top, dx, dy, (RowView)null, 0, complexTextNumber, scale);
        } else if (this.unitedChar) {
            this.paintUnitedChars(g, baseX, top, (RowView)null, 0, complexTextNumber, scale);
        }

        if (underline) {
            CharAttrs current = this.viewAttrs;
            current.underlineType = 2;
            Color savedUnderlineColor = current.underlineColor;
            float lineWidth = 2.0F / scale;
            float descent = this.metrics.getDescent(current);
            // The underline colour is left null during this decoration pass and restored right
            // after it.
            this.viewAttrs.underlineColor = null;
            if (this.viewAttrs.useUnderlinePaint) {
                this.viewAttrs.underlinePaint = g.getPaint();
            }

            BorderUtil.paintDecoration(this, this.viewAttrs, g, this.metrics, baseX, top, dx, dy, this.getLayoutSpan((byte)0), this.getLayoutSpan((byte)1), lineWidth, descent, this.direction, this.direction, this.renderFlags, scale);
            this.viewAttrs.underlineType = savedType;
            this.viewAttrs.underlineColor = savedUnderlineColor;
        }

        g.setColor(graphicsColor);
        this.metrics = savedMetrics;
        this.color = savedColor;
        this.drawFont = savedFont;
        this.renderFlags = savedFlags;
    }

    @Override
    public void setAscent(float ascent) {
        // Stored as layoutSpanY for decoration painting.
        this.layoutSpanY = ascent;
    }

    @Override
    public void setBidiLevel(byte level) {
        // Stored as decorationType, which getFlags returns.
        this.decorationType = level;
    }

    @Override
    public void setLineNumber(int lineNumber) {
        // Stored as offset; setLineIndex relies on it being set first.
        this.offset = lineNumber;
    }

    /**
     * Refreshes the enclosed-mode widths without returning a width; the text is fetched in every
     * case but only used for enclosed runs.
     */
    public void measureCircleWidths(Document2 doc) {
        long start = this.getStartOffset(doc);
        char[] chars = this.getTextChars(doc, start, start + (long)this.length);
        if (this.circleStyle > 0) {
            EIOCmpstFontMetrics fontMetrics = this.metrics;
            this.circleWidth = fontMetrics.charsWidth(this.circleChars, 0, this.circleChars.length, this.viewAttrs, true, this.renderFlags);
            fontMetrics = FontCache.getCmpstMetrics(this.drawFont);
            this.lowerCharsWidth = fontMetrics.charsWidth(chars, 0, chars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
        }
    }

    /**
     * Releases the object to the pool only while freeFlag is false and then marks it free, so
     * repeated calls do nothing.
     */
    public void recycle() {
        if (!this.freeFlag) {
            PageViewFactory.pool.release(this);
            this.freeFlag = true;
        }
    }

    @Override
    public void setFreeFlag(boolean free) {
        this.freeFlag = free;
    }

    @Override
    public void setIndexInBlock(int index) {
        this.indexInBlock = index;
    }

    @Override
    public void setMemBlock(MemBlock block) {
        this.memBlock = block;
    }

    @Override
    public int findBreakPosition(Document2 doc, DocAttrs docAttrs, LayoutState state, ViewSpan span, float available, int flags, Element2 paragraph) {
        float width;
        long start = this.getStartOffset(doc);
        long end = start + (long)this.length;
        char[] chars = this.getTextChars(doc, start, end);
        if (this.circleStyle > 0) {
            EIOCmpstFontMetrics fontMetrics = this.metrics;
            this.circleWidth = fontMetrics.charsWidth(this.circleChars, 0, this.circleChars.length, this.viewAttrs, true, this.renderFlags);
            fontMetrics = FontCache.getCmpstMetrics(this.drawFont);
            this.lowerCharsWidth = fontMetrics.charsWidth(chars, 0, chars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
            width = Math.max(this.lowerCharsWidth, this.circleWidth);
        } else if (this.unitedChar) {
            EIOCmpstFontMetrics fontMetrics = FontCache.getCmpstMetrics(this.drawFont);
            char[] part;
            if (this.length > this.unitedAboveLength) {
                part = new char[this.unitedAboveLength];
                this.upperChars = part;
                System.arraycopy(chars, 0, this.upperChars, 0, this.upperChars.length);
                part = new char[this.length - this.unitedAboveLength];
                this.lowerChars = part;
                System.arraycopy(chars, this.unitedAboveLength, this.lowerChars, 0, this.lowerChars.length);
            } else {
                part = new char[this.length];
                this.upperChars = part;
                this.upperChars = chars;
                this.lowerChars = new char[]{'　'};
            }

            this.upperWidth = fontMetrics.charsWidth(this.upperChars, 0, this.upperChars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
            this.lowerWidth = fontMetrics.charsWidth(this.lowerChars, 0, this.lowerChars.length, this.viewAttrs, this.fractionalMetrics, this.renderFlags);
            width = Math.max(this.upperWidth, this.lowerWidth);
        } else {
            width = 0.0F;
        }

        if (this.direction != 0 && this.direction != 1) {
            this.setHeight(width);
        } else {
            this.setWidth(width);
        }

        if (width > available && !TextLayout.isBitSet(flags, 4)) {
            this.length = 0;
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void setTabAlign(byte role) {
        // Stored as layoutRole, which getBidiLevel returns.
        this.layoutRole = role;
    }

    public EIOCmpstFont getPrimaryFont() {
        return this.primaryFont;
    }

    @Override
    public float getDescent() {
        // Returns the extra height reserved for non-Asian characters.
        return this.metrics.getNoAsiaCharSpecialHeight(this.viewAttrs);
    }

    public int getCircleStyle() {
        return this.circleStyle;
    }

    @Override
    public long viewToModel(float x, float y, boolean[] atEnd, boolean flag) {
        Document2 doc = this.getDocument();
        short orient = this.direction;
        boolean after = orient == 0 ? x > this.originX + this.width / 2.0F : (orient == 1 ? x < this.originX + this.width / 2.0F : (orient == 2 ? y > this.originY + this.height / 2.0F : y < this.originY + this.height / 2.0F));
        if (after) {
            atEnd[0] = true;
            return this.getEndOffset(doc);
        }
        atEnd[0] = false;
        return this.getStartOffset(doc);
    }

    /**
     * Nearest PageContainerView ancestor, or null when none exists.
     */
    public final LayoutView findContainerView() {
        LayoutView parent;
        for (parent = this.getParent(); parent != null && !(parent instanceof PageContainerView); parent = parent.getParent()) {
        }
        return parent;
    }

    public EIOCmpstFont getDrawFont() {
        return this.drawFont;
    }

    @Override
    public void setVerticalAlign(byte align) {
    }

    @Override
    public Color getColor() {
        return this.color;
    }
}
