/*
 * Draws a pair of decoration symbols before and after the wrapped line views, and passes layout,
 * hit testing and offsets on to those child views. Four bits in decorationFlags choose which
 * symbols appear: bits 0 and 1 for directions 0 and 1, bits 2 and 3 for the other directions.
 * itemIndex picks the symbol pair, and extraOffset shifts it. paintView draws the symbols first
 * and then each child that meets the clip. The text-animation entry points use
 * paintDecorationWithSet, where an attribute set can override the font and color and the head and
 * tail can be drawn separately. Pooled instances go back to PageViewFactory.pool through release.
 */
package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Rectangle;
import com.android.java.awt.GraphicsUtil;
import com.android.java.awt.Paint;

import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutRoot;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;
import app.ui.ShadingPainter;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonpg.PgTextUtils;
import emo.doors.info.SheetOptions;
import emo.interfaces.pg.TextAnimationPainter;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.wp.model.WPStyleManager;

/**
 * 段落首尾装饰符号视图，在子视图的前后成对绘制装饰符号
 */


public class DecorationView extends LineLayoutView {
	
	/**
	 * Bit set changed only through setDecorationFlag; paintDecoration tests bits 0/1 for
	 * directions 0 and 1 and bits 2/3 otherwise, so setting the wrong pair for a view's direction
	 * draws nothing.
	 */
	private byte decorationFlags;
	
	// 装饰符号的附加偏移
	private float extraOffset;
	
	// 装饰符号在符号表中的索引，小于0表示无符号
	private int itemIndex = -1;

	// 上次计算的基线（getBaseline 的结果）
	private float baseline;
	
	/**
	 * Also used by getCopy, which then copies the decoration fields by hand.
	 */
	protected DecorationView(Element2 elem) {
		super(elem);
	}
	@Override
	public void setLayoutContext(Element2 ele) {
		// Only the element is replaced; flags, symbol index and geometry stay as they were.
		this.element = ele;
	}
	/**
	 * release hands the view back to the pool only while this is false, then sets it true, so a
	 * second release call does nothing.
	 */
	protected boolean freeFlag = true;    // 释放标识，true可以释放
	private int indexInBlock3;            // 元素在模块中的索引位置	
	private MemBlock memBlock3;           // 所属模块
	@Override
	public void release() {             	//  清除设置，回收入池
		// Guard against returning the same instance to the pool twice.
		if (!freeFlag) {
			PageViewFactory.pool.release(this);
			freeFlag = true;
		}
	}
	/**
	 * 得到元素在模块中的索引值
	 * @return 索引值
	 */
	@Override
	public int getIndexInBlock() {
		return indexInBlock3;
	}
	/**
	 * 设置元素在模块中的索引值
	 * @param index 索引值
	 */
	@Override
	public void setIndexInBlock(int index) {
		indexInBlock3 = index;
	}

	/**
	 * 返回所属模块
	 * @return 所属模块
	 */
	@Override
	public MemBlock getMemBlock() {
		return memBlock3;
	}
	/**
	 * 设置所属模块
	 * @param block 所属模块
	 */
	@Override
	public void setMemBlock(MemBlock block) {
		memBlock3 = block;
	}

	@Override
	public void setFreeFlag(boolean enabled) {
		// Passing false makes the next release return this view to the pool.
		freeFlag = enabled;
	}


	/**
	 * 绘制段首和段尾的装饰符号
	 * @param canvas 画布
	 * @param g 绘图上下文
	 * @param offsetX 视图相对与父视图的偏移量X
	 * @param offsetY 视图相对与父视图的偏移量Y
	 * @param scale 当前缩放的比例
	 */
	private void paintDecoration(Canvas canvas, GraphicsContext g, float offsetX, float offsetY, float scale, boolean preP) {
		// 无装饰符号，直接返回
		if (itemIndex < 0) {
			return;
		}

		// 计算视图位置
		float x = offsetX + this.originX;
		// Absolute position in unscaled units; every rectangle below multiplies by scale only at
		// the fillRect call.
		float y = offsetY + this.originY;

		// 得到第一个文本视图
		LayoutView cv = getChildView();
		// Follows only the first-child chain, not siblings, until it reaches a TextLayoutView;
		// that view supplies the font, colors, shading and underline for both symbols.
		while (!(cv == null || cv instanceof TextLayoutView)) {
			cv = cv.getChildView();
		}

		// 如果当前的项符号无效，返回
		if (cv == null || cv.getElement() == null) {
			return;
		}

		// 备份当前状态
		Font gfont = g.getFont();

		// Font and color are saved here and put back at the end, after the clip is undone through
		// GraphicsUtil.restore with v.
		Color gcolor = g.getColor();

		LayoutView lv = getParent();

		Rectangle rect = g.getClipBounds();
		// 绘制内容
		TextLayoutView tl = (TextLayoutView) cv;

		CharAttrs attr1 = tl.getTextModel();

		// v is kept only to be handed to GraphicsUtil.restore at the end of the method.
		Object v = GraphicsUtil.c(g);

		short ldir = 0;

		// For directions 0 and 1, the clip is narrowed to the parent's axis-1 span starting at
		// offsetY and keeps the current x range; otherwise it is narrowed along x. No clip is
		// applied for content type 15. ldir is read from the grandparent and picks the vertical
		// layout below.
		if (lv != null) {
			if (this.direction == 0 || this.direction == 1) {
				float spanY = lv.getLayoutSpan((byte) 1);
				if (getDocument().getContentType() != 15) {
					g.clipRect(rect.x, (int) (offsetY * scale), rect.width, (int) (spanY * scale));
				}
			} else {
				if (lv.getParent() != null) {
					ldir = lv.getParent().getDirection();
				}
				float spanX = lv.getLayoutSpan((byte) 0);
				if (getDocument().getContentType() != 15) {
					g.clipRect((int) (offsetX * scale), rect.y, (int) (spanX * scale), rect.height);
				}
			}
		}

		Font asianFont;
		// Run views of type 19 with circle style 2 take the Asian font from their draw font; all
		// others take it from their font metrics.
		if (tl.getType() == 19 && ((TextRunView2) tl).getCircleStyle() == 2) {
			asianFont = ((TextRunView2) tl).getDrawFont().getAsianFont();
		} else {
			asianFont = tl.getFontMetrics().getAsianFont();
		}
		// The symbol font is twice the Asian text font. Metrics come from this unscaled font, so
		// positions stay in layout units. Only the drawing font is scaled: a 12pt font becomes
		// 24pt, then 36pt at scale 1.5.
		Font decorFont = FontCache.deriveScaledFont(asianFont, 2.0F);

		EIOCmpstFontMetrics gm = FontCache.getCmpstMetricsFor(decorFont);

		Font scaledFont = scale != 1.0F ? FontCache.deriveScaledFont(decorFont, scale) : decorFont;

		Paint pt = tl.getShading();

		g.setFont(scaledFont, attr1);

		Color dc = tl.getColor();

		TextEffectAttrs textEffect = tl.getTextStyle();

		int showMode = g.getShowType();

		float borderWidth = 0.0f;

		// 设置字体效果和轮廓线格式
		if (textEffect != null && showMode == 0) {
			TextFillAttrs fillAttrs = textEffect.fill;

			// textEffect.fill is a shared attribute object. The gradient width is saved in
			// borderWidth, swapped for a direction-adjusted value before setTextEffectAttrs, and
			// restored in the fill-type-2 branch below.
			if (fillAttrs != null && fillAttrs.type == 2 && fillAttrs.gradient != null) {
				borderWidth = fillAttrs.gradient.width;
				fillAttrs.gradient.width = BorderUtil.adjustLineWidth(this.direction, borderWidth);
			}

			g.setTextEffectAttrs(textEffect);

			if (textEffect.border != null) {
				TextLineStyle lineStyle = textEffect.border.lineStyle;
				if (lineStyle != null) {
					// The border width is adjusted only while the border paint is built and is
					// restored right after, so the shared attributes are left unchanged.
					float lineWidth = lineStyle.width;
					lineStyle.width = BorderUtil.adjustLineWidth(this.direction, lineWidth);
					g.setBorderPaint(FillPaintKit.createGradientFromView(
							textEffect.border.lineStyle, FontCache.getRect(this.originX, this.originY,
							this.width, this.height, scale)));
					textEffect.border.lineStyle.width = lineWidth;
				}
			}

			TextFillAttrs fillAttrs1 = textEffect.fill;

			// Fill type 1 uses the solid paint, or the text color if that paint is null. Type 2
			// only restores the saved gradient width. Type 3 builds an image paint sized to this
			// view's scaled bounds. Type 4 builds a pattern paint. A type of 0 or less falls back
			// to the text color.
			if (fillAttrs1 != null && fillAttrs1.type > 0) {
				Rectangle rec1;
				Paint paint;
				int fillmode = fillAttrs1.type;
				if (fillmode == 1) {
					paint = fillAttrs1.solid.paint;
					if (paint == null) {
						g.setPaint(dc);
					} else {
						g.setPaint(paint);
					}
				} else if (fillmode == 2) {
					TextLineStyle lineStyle = fillAttrs1.gradient;
					if (lineStyle != null) {
						lineStyle.width = borderWidth;
					}
				} else if (fillmode == 3) {
					rec1 = FontCache.getRect(this.originX, this.originY, this.width, this.height, scale);
					paint = FillPaintKit.createImagePaintFromView(textEffect.fill.texture, rec1);
					g.setPaint(paint);
				} else if (fillmode == 4) {
					paint = FillPaintKit.createTexturePaintFromView(fillAttrs1.pattern);
					g.setPaint(paint);
				}
			} else {
				g.setColor(dc);
			}
		} else {
			g.setColor(dc);
		}

		// The ascent comes from the doubled symbol font and drives the underline thickness and the
		// vertical offsets below.
		float fontAscent = gm.asianMetrics.getAscent(attr1);

		// A non-null color fills the inset band behind each symbol, after any shading.
		Color boundColor = getDecorationColor(g, tl);
		// 绘制视图
		float parentWidth = lv.getWidth();
		float parentHeight = lv.getHeight();

		// Directions other than 0 and 1: symbols sit in the top and bottom inset bands. dir is 3
		// when the grandparent's direction is 0 and 1 otherwise, and it is passed to drawText as
		// the text direction.
		if (this.direction != 0 && this.direction != 1) {
			int dir;
			if (ldir == 0) {
				dir = 3;
			} else {
				dir = 1;
			}

			float x1 = x + extraOffset;
			float textY = y;
			float lineX;
			float lineY;
			if (dir == 3) {
				// dir 3: the text moves down by the ascent plus twice the spacing, and the
				// underline starts at the original top. With y=100, ascent 20 and spacing 1:
				// textY=122, lineY=100.
				float nextY = textY + (fontAscent + attr1.spacing * 2.0F);
				lineX = x1;
				lineY = textY;
				textY = nextY;
			} else {
				// dir 1: the underline starts one ascent to the left and 0.2 ascent below the top.
				lineX = x1 - fontAscent;
				lineY = textY + 0.2F * fontAscent;
			}

			// 段首装饰符
			if (TextLayout.isBitSet(decorationFlags, 2)) {
				// 绘制底色
				if (pt != null) {
					// The shading band spans the parent's full width and the top inset's height.
					ShadingPainter.paintShading(canvas, g, x, y, parentWidth, topInset, scale, pt);
					g.setColor(dc);
				}
				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (x * scale), (int) (y * scale),
							(int) (parentWidth * scale), (int) (topInset * scale));
					g.setColor(dc);
				}
				char[] text = DecorationChars.symbols[itemIndex * 2];
				// With dir 3 the head symbol is drawn below the view's height plus top inset; with
				// dir 1 it is drawn at textY.
				BorderUtil.drawText(text, 1, x1, dir == 3 ? textY + getHeight() + topInset : textY, g, gm, null, 0,
						0, this.direction, (byte) dir, true, 0,
						tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					g.setColor(attr1.underlineColor);
					g.drawUnderline(lineX, lineY,
							gm.asianMetrics.charWidth(text[0], attr1, true, 0),
							fontAscent * 0.05f, attr1.underlineType, false, true, scale);
					g.setColor(dc);
				}
				// The tail's underline position is computed from these values, so they depend on
				// whether the head was drawn.
				lineX = x1;
				lineY = textY;
			}

			// 段尾装饰符
			if (TextLayout.isBitSet(decorationFlags, 3)) {
				float height = getHeight();
				float underlineY;
				if (dir != 3) {
					// dir 1 tail: the text moves past the height, the top inset and the scaled
					// minimum spacing, and the underline uses that same y.
					underlineY = textY + (height + topInset + getMinSpacing() * scale);
					lineX -= fontAscent;
					textY = underlineY;
				} else {
					// dir 3 tail: the underline is placed from lineY, which is textY if the head
					// was drawn and the original top otherwise.
					underlineY = lineY + (height - fontAscent + bottomInset);
				}
				if (pt != null) {
					// The tail band starts at y plus height plus bottom inset and is one bottom
					// inset tall.
					ShadingPainter.paintShading(canvas, g, x, y + getHeight() + bottomInset,
							parentWidth, bottomInset, scale, pt);
					g.setColor(dc);
				}
				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (x * scale),
							(int) ((y + getHeight() + bottomInset) * scale),
							(int) (parentWidth * scale), (int) (bottomInset * scale));
					g.setColor(dc);
				}
				char[] text = DecorationChars.symbols[itemIndex * 2 + 1];
				BorderUtil.drawText(text, 1, x1, textY, g, gm, null,
						0, 0, this.direction, (byte) dir,
						true, 0, tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					g.setColor(attr1.underlineColor);
					g.drawUnderline(lineX, underlineY,
							gm.asianMetrics
									.charWidth(text[0], attr1,
											true, 0),
							fontAscent * 0.05f, attr1.underlineType, false,
							true, scale);
					g.setColor(dc);
				}
			}
		} else {
			// Directions 0 and 1: both symbols share baseline y1. The head sits at x in the left
			// inset, and the tail sits just past the content width.
			float y1 = y + extraOffset;
			// 段首装饰符
			if (TextLayout.isBitSet(decorationFlags, 0)) {
				// 绘制底色
				if (pt != null) {
					ShadingPainter.paintShading(canvas, g, x, y, leftInset, parentHeight, scale, pt);
					g.setColor(dc);
				}
				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (x * scale), (int) (y * scale),
							(int) (leftInset * scale), (int) (parentHeight * scale));
					g.setColor(dc);
				}
				char[] chars = DecorationChars.symbols[itemIndex * 2];
				BorderUtil.drawText(chars, 1, x, y1, g, gm, null, 0, 0,
						this.direction, (byte) 0, true, 0, tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					float thickness = fontAscent * 0.05f;
					float lineBase = y1 + thickness;
					// When scriptType is 1 the underline is raised by getScript()[3] times the
					// ascent; otherwise it sits one thickness below y1.
					float uy = attr1.scriptType == 1 ? lineBase - gm.asianMetrics.getScript()[3] * fontAscent : lineBase;
					g.setColor(attr1.underlineColor);
					g.drawUnderline(x, uy, gm.asianMetrics.charWidth(chars[0], attr1, true, 0),
							thickness, attr1.underlineType,
							false, false, scale);
					g.setColor(dc);
				}
			}

			// 段尾装饰符
			if (TextLayout.isBitSet(decorationFlags, 1)) {
				// The tail band starts at k minus the larger of the minimum spacing and the right
				// inset. With x=10, width=100, leftInset=8, minSpacing=4 and rightInset=6: k=118,
				// max=6, k1=112, and the band is 12 wide.
				float x2 = x + (getWidth() + leftInset);
				float k = x + getWidth() + leftInset;
				float max = Math.max(getMinSpacing(), getRightInset());
				float k1 = k - max;
				float shadingWidth = rightInset + max;
				if (pt != null) {
					ShadingPainter.paintShading(canvas, g, k1, y,
							shadingWidth, parentHeight,
							scale, pt);

					g.setColor(dc);
				}

				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (k1 * scale), (int) (y * scale),
							(int) (shadingWidth * scale), (int) (parentHeight * scale));
					g.setColor(dc);
				}
				char[] chars = DecorationChars.symbols[itemIndex * 2 + 1];
				BorderUtil.drawText(chars, 1, x2, y1, g, gm, null,
						0, 0, this.direction, (byte) 0, true, 0,
						tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					float thickness = fontAscent * 0.05f;
					float uy = y1 + thickness;

					if (attr1.scriptType == 1) {
						uy -= fontAscent * gm.asianMetrics.script[3];
					}
					g.setColor(attr1.underlineColor);
					g.drawUnderline(x2, uy, gm.asianMetrics
							.charWidth(chars[0], attr1, true, 0),
							thickness, attr1.underlineType,
							false, false, scale);
					g.setColor(dc);
				}
			}
		}

		// Every path past the early returns reaches this point, so the clip, font and color are
		// always restored together.
		GraphicsUtil.restore(g, v);

		// 恢复备份的属性
		g.setFont(gfont);

		g.setColor(gcolor);
	}

	/**
	 * 按给定的属性集绘制装饰符号，用于文本动画
	 */
	private void paintDecorationWithSet(Canvas canvas, GraphicsContext g, float offsetX, float offsetY, float scale, ESimpleAttributeSet set,
			boolean showHead, boolean showTail) {
		// 无装饰符号，直接返回
		if (itemIndex < 0) {
			return;
		}

		// Same placement as paintDecoration, but the font and color may come from set, no text
		// effects are applied, and showHead and showTail decide which symbols are drawn.
		Document2 doc = getDocument();

		// Used only to read a font color out of set.
		STAttrStyleManager styleManager = (WPStyleManager) doc.getAttributeStyleManager();

		// 计算视图位置
		float x = offsetX + this.originX;
		float y = offsetY + this.originY;


		// 得到第一个文本视图
		LayoutView cv = getChildView();
		while (!(cv == null || cv instanceof TextLayoutView)) {
			cv = cv.getChildView();
		}

		// 如果当前的项符号无效，返回
		if (cv == null || cv.getElement() == null) {
			return;
		}

		// 备份当前状态
		Font gfont = g.getFont();

		Color gcolor = g.getColor();

		LayoutView lv = getParent();

		Rectangle rect = g.getClipBounds();
		// 绘制内容
		TextLayoutView tl = (TextLayoutView) cv;

		CharAttrs attr1 = tl.getTextModel();

		Object v = GraphicsUtil.c(g);

		short ldir = 0;

		if (lv != null) {
			if (this.direction == 0 || this.direction == 1) {
				float spanY = lv.getLayoutSpan((byte) 1);
				if (getDocument().getContentType() != 15) {
					g.clipRect(rect.x, (int) (offsetY * scale), rect.width, (int) (spanY * scale));
				}
			} else {
				if (lv.getParent() != null) {
					ldir = lv.getParent().getDirection();
				}
				float spanX = lv.getLayoutSpan((byte) 0);
				if (getDocument().getContentType() != 15) {
					g.clipRect((int) (offsetX * scale), rect.y, (int) (spanX * scale), rect.height);
				}
			}
		}
		EIOCmpstFontMetrics gm;
		Font tempFont;
		// gm stays as the child's own metrics until it is replaced below, so the ascent follows
		// the text, not the doubled symbol font.
		if (tl.getType() == 19 && ((TextRunView2) tl).getCircleStyle() == 2) {
			EIOCmpstFont drawFont = ((TextRunView2) tl).getDrawFont();
			tempFont = FontCache.deriveScaledFont(set != null ? PgTextUtils.deriveFontForSet(drawFont, doc, set)
					: drawFont.getAsianFont(), 2.0F);
			gm = tl.getFontMetrics();
		} else {
			gm = tl.getFontMetrics();
			tempFont = FontCache.deriveScaledFont(set != null
					? PgTextUtils.deriveFontForSet((EIOCmpstFont) gm.getFont(), doc, set) : gm.getAsianFont(),
					2.0F);
		}

		Color dc = tl.getColor();

		// Read before gm is swapped at the later assignment; moving this line below that swap
		// would base every offset on the doubled font.
		float fontAscent = gm.asianMetrics.getAscent(attr1);

		// When set defines key -303, the symbol color comes from the style manager instead of the
		// run's color.
		if (set != null && set.isDefined(-303)) {
			dc = styleManager.getFontColor(set);
		}

		gm = FontCache.getCmpstMetricsFor(tempFont);

		Font newFont = scale != 1.0F ? FontCache.deriveScaledFont(tempFont, scale) : tempFont;

		Paint pt = tl.getShading();

		g.setFont(newFont, attr1);

		g.setColor(dc);

		Color boundColor = getDecorationColor(g, tl);
		// 绘制视图
		float parentWidth = lv.getWidth();
		float parentHeight = lv.getHeight();

		if (this.direction != 0 && this.direction != 1) {
			int dir;
			if (ldir == 0) {
				dir = 3;
			} else {
				dir = 1;
			}

			float x1 = x + extraOffset;
			float textY;
			float lineX;
			float lineY;
			if (dir == 3) {
				// Same positions as in paintDecoration: for dir 3 the text drops by the ascent
				// plus twice the spacing.
				textY = fontAscent + attr1.spacing * 2.0F + y;
				lineX = x1;
				lineY = y;
			} else {
				lineX = x1 - fontAscent;
				textY = y;
				lineY = 0.2F * fontAscent + y;
			}

			// 段首装饰符
			if (TextLayout.isBitSet(decorationFlags, 2) && showHead) {
				// 绘制底色
				if (pt != null) {
					ShadingPainter.paintShading(canvas, g, x, y, parentWidth, topInset, scale, pt);
					g.setColor(dc);
				}
				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (x * scale), (int) (y * scale),
							(int) (parentWidth * scale), (int) (topInset * scale));
					g.setColor(dc);
				}
				char[] text = DecorationChars.symbols[itemIndex * 2];
				BorderUtil.drawText(text, 1, x1, dir == 3 ? textY + getHeight() + topInset : textY, g, gm, null, 0,
						0, this.direction, (byte) dir, true, 0,
						tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					g.setColor(attr1.underlineColor);
					g.drawUnderline(lineX, lineY,
							gm.asianMetrics.charWidth(text[0], attr1, true, 0),
							fontAscent * 0.05f, attr1.underlineType, false, true, scale);
					g.setColor(dc);
				}
				lineX = x1;
				lineY = textY;
			}

			// 段尾装饰符
			if (TextLayout.isBitSet(decorationFlags, 3) && showTail) {
				float height = getHeight();
				float underlineY;
				if (dir != 3) {
					// Both the text and the underline move down together for dir 1.
					textY += height + topInset + getMinSpacing() * scale;
					lineX -= fontAscent;
					underlineY = textY;
				} else {
					underlineY = lineY + (height - fontAscent + bottomInset);
				}
				if (pt != null) {
					ShadingPainter.paintShading(canvas, g, x, y + getHeight() + bottomInset,
							parentWidth, bottomInset, scale, pt);
					g.setColor(dc);
				}
				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (x * scale),
							(int) ((y + getHeight() + bottomInset) * scale),
							(int) (parentWidth * scale), (int) (bottomInset * scale));
					g.setColor(dc);
				}
				char[] text = DecorationChars.symbols[itemIndex * 2 + 1];
				BorderUtil.drawText(text, 1, x1, textY, g, gm, null,
						0, 0, this.direction, (byte) dir,
						true, 0, tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					g.setColor(attr1.underlineColor);
					g.drawUnderline(lineX, underlineY,
							gm.asianMetrics
									.charWidth(text[0], attr1,
											true, 0),
							fontAscent * 0.05f, attr1.underlineType, false,
							true, scale);
					g.setColor(dc);
				}
			}
		} else {
			float y1 = y + extraOffset;
			// 段首装饰符
			if (TextLayout.isBitSet(decorationFlags, 0) && showHead) {
				// 绘制底色
				if (pt != null) {
					ShadingPainter.paintShading(canvas, g, x, y, leftInset, parentHeight, scale, pt);
					g.setColor(dc);
				}
				if (boundColor != null) {
					g.setColor(boundColor);
					g.fillRect((int) (x * scale), (int) (y * scale),
							(int) (leftInset * scale), (int) (parentHeight * scale));
					g.setColor(dc);
				}
				char[] chars = DecorationChars.symbols[itemIndex * 2];
				BorderUtil.drawText(chars, 1, x, y1, g, gm, null, 0, 0,
						this.direction, (byte) 0, true, 0, tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					float thickness = fontAscent * 0.05f;
					float lineBase = y1 + thickness;
					float uy = attr1.scriptType == 1 ? lineBase - gm.asianMetrics.getScript()[3] * fontAscent : lineBase;
					g.setColor(attr1.underlineColor);
					g.drawUnderline(x, uy, gm.asianMetrics.charWidth(chars[0], attr1, true, 0),
							thickness, attr1.underlineType,
							false, false, scale);
					g.setColor(dc);
				}
			}

			// 段尾装饰符
			if (TextLayout.isBitSet(decorationFlags, 1) && showTail) {
				float x2 = x + (getWidth() + leftInset);
				if (pt != null) {
					// Unlike paintDecoration, the tail band here starts at the content's end and
					// is exactly one right inset wide.
					ShadingPainter.paintShading(canvas, g, x + getWidth() + leftInset, y, rightInset, parentHeight, scale, pt);
					g.setColor(dc);
				}

				if (boundColor != null) {
					g.setColor(boundColor);
					float k = x + getWidth();
					float inset = leftInset;
					g.fillRect((int) ((k + inset) * scale), (int) (y * scale),
							(int) (rightInset * scale), (int) (parentHeight * scale));
					g.setColor(dc);
				}
				char[] chars = DecorationChars.symbols[itemIndex * 2 + 1];
				BorderUtil.drawText(chars, 1, x2, y1, g, gm, null,
						0, 0, this.direction, (byte) 0, true, 0,
						tl.getFlags(), scale);
				// 绘制下划线
				if (attr1.underlineType > 1) {
					float thickness = fontAscent * 0.05f;
					float uy = y1 + thickness;

					if (attr1.scriptType == 1) {
						uy -= fontAscent * gm.asianMetrics.script[3];
					}
					g.setColor(attr1.underlineColor);
					g.drawUnderline(x2, uy, gm.asianMetrics
							.charWidth(chars[0], attr1, true, 0),
							thickness, attr1.underlineType,
							false, false, scale);
					g.setColor(dc);
				}
			}
		}

		GraphicsUtil.restore(g, v);

		// 恢复备份的属性
		g.setFont(gfont);

		g.setColor(gcolor);
	}

	/**
	 * 获取字底纹颜色的计算
	 */
	public Color getDecorationColor(GraphicsContext g, TextLayoutView layout) {

		// Returns null when the view is not attached to a root; otherwise the result depends on
		// the content type, the root type and SheetOptions.
		Color color = null;

		LayoutRoot root = getRoot();
		if (root == null) {
			return color;
		}
		int rootType = root.getType();
		Document2 doc = getDocument();

		int contentType = doc.getContentType();
		boolean isWord = TextControl.isWordType(contentType);
		boolean isWPP = TextControl.isPresentationType(contentType);
		// True when the root type is 14 and auto-save is on, or when the document is not a word
		// type and the root type is not 14.
		boolean isFoml = rootType == 14 && SheetOptions.isAutoSave() || (!isWord && (14 != rootType));
		boolean isKeyWord = SheetOptions.getIndentLevel() == 1 ? true : false;
		// All inputs are passed to BorderUtil.computeShadingColor, which produces the fill color.
		color = BorderUtil.computeShadingColor((WPStyleManager) doc.getAttributeStyleManager(), isWPP, isFoml, layout, isKeyWord, false, g instanceof GraphicsContext);
		return color;
	}

	public void setExtraOffset(float exOffset) {
		this.extraOffset = exOffset;
	}

	public void setItemIndex(int itemIndex) {
		this.itemIndex = itemIndex;
	}

	@Override
	protected int countJustifySpaces(ViewSpan vs, LayoutState ls, DocAttrs attr, boolean flag) {
		// 由最长的子视图计算
		return ((LineLayoutView) getLongestChild()).countJustifySpaces(vs, ls, attr, flag);
	}

	protected LayoutView getLongestChild() {
		// Compares widths in directions other than 2 and 3 and heights otherwise. The strict
		// comparison keeps the first of equal children: for widths 30, 50, 50 the second child
		// wins. If every size is 0 the first child is returned, and null if there are no children.
		LayoutView longest = getChildView();
		float longViewLen = 0.0f;
		if (this.direction != 2 && this.direction != 3) {
			LayoutView temp = longest;
			while (temp != null) {
				if (longViewLen < temp.getWidth()) {
					longViewLen = temp.getWidth();
					longest = temp;
				}
				temp = temp.getNextView();
			}
		} else {
			LayoutView temp = longest;
			while (temp != null) {
				if (longViewLen < temp.getHeight()) {
					longViewLen = temp.getHeight();
					longest = temp;
				}
				temp = temp.getNextView();
			}
		}
		return longest;
	}

	@Override
	synchronized public void paintView(Canvas canvas, GraphicsContext g, ScaleProvider sv, float offsetX, float offsetY, float scale, boolean preP) {
		// The symbols are drawn before the children, so the children paint over any overlap.
		paintDecoration(canvas, g, offsetX, offsetY, scale, preP);
		Rectangle rect = g.getClipBounds();
		float dx = offsetX + this.originX;
		float dy = offsetY + this.originY;
		rect = new Rectangle(rect);

		// The clip is converted into this view's unscaled local space. With clip x=300, dx=100 and
		// scale 2: 300-200=100, then 100/2=50, clamped to 0..width.
		rect.x -= dx * scale;
		rect.y -= dy * scale;

		rect.x = (int) BorderUtil.clamp(0.0f, this.width, rect.x / scale);
		rect.y = (int) BorderUtil.clamp(0.0f, this.height, rect.y / scale);

		// Sizes are divided by scale and rounded to the nearest unit.
		rect.width = (int) (rect.width / scale + 0.5f);
		rect.height = (int) (rect.height / scale + 0.5f);


		// 绘制直接包含的视图,直接调用子视图的paint()方法
		for (LayoutView cv = getChildView(); cv != null; cv = cv.getNextView()) {
			if (cv.isInPaintArea(rect.x, rect.y, rect.width, rect.height)) {
				// Children receive this view's absolute origin as their offset.
				cv.paint(canvas, g, sv, dx, dy, scale);
			}
		}

	}
	@Override
	synchronized public void dispose() {
		// The decoration fields are reset so a reused instance starts with no symbol.
		super.dispose();
		// 此处清掉引用到的decoration
		decorationFlags = 0;
		itemIndex = -1;
		extraOffset = 0.0f;
	}

	@Override
	public Object getCopy() {
		DecorationView numberingChar = new DecorationView(element);
		// copyInto handles the inherited state; the three decoration fields are copied here.
		copyInto(numberingChar);

		numberingChar.decorationFlags = decorationFlags;
		numberingChar.itemIndex = itemIndex;
		numberingChar.extraOffset = extraOffset;
		return numberingChar;
	}

	@Override
	public long getEndOffset(Document2 doc) {
		// The end is the last child's end, and the start is the first child's start; both assume
		// there is at least one child.
		return getLastChild().getEndOffset(doc);
	}

	@Override
	public float getBaseline() {
		float bsl = 0.0f;
		// One child, direction 0: the baseline is shifted by the child's top inset minus the space
		// below the baseline. With height 20, baseline 15 and topInset 4: diff 5, shift -1, result
		// 14. Direction 3 adds the child's width, direction 2 adds its right inset, and direction
		// 1 is unchanged.
		if (hasSingleChild()) {
			LayoutView childView = getChildView();
			LineLayoutView singleChild = (LineLayoutView) childView;
			bsl = singleChild.getBaseline();

			if (this.direction == 0) {
				float topInset = childView.getTopInset();
				float diff = childView.getHeight() - bsl;
				topInset = topInset - diff;
				bsl += topInset;
			} else if (this.direction == 3) {
				float right = childView.getWidth();
				bsl += right;
			} else if (this.direction == 2) {
				float right = childView.getRightInset();
				bsl += right;
			}

		} else {
			LineLayoutView singleChild = (LineLayoutView) getChildView();
			LineLayoutView last = (LineLayoutView) getLastChild();
			// Several children: the result is the first child's baseline plus the last child's.
			bsl = singleChild.getBaseline() + last.getBaseline();
		}
		// The computed value is also stored in the baseline field.
		baseline = bsl;
		return bsl;
	}

	@Override
	public int getType() {
		return 41;
	}

	@Override
	public float getHeight() {
		return this.height;
	}

	@Override
	public float getWidth() {
		return this.width;
	}
	@Override
	public long getStartOffset(Document2 doc) {
		return getChildView().getStartOffset(doc);
	}

	@Override
	public FloatRectangle modelToView(long pos, boolean isBack, FloatRectangle rect) {
		LayoutView cv = getChildView();
		// Uses the first child that contains pos, or the first child if none does. With no
		// children the result is a zero-size rectangle at this view's origin.
		while (cv != null && !cv.containPosition(pos, isBack)) {
			cv = cv.getNextView();
		}
		if (cv == null)
			cv = getChildView();
		if (cv == null) {
			if (rect == null)
				return new FloatRectangle(this.originX, this.originY, 0.0f, 0.0f);
			else {
				rect.setBounds(this.originX, this.originY, 0.0f, 0.0f);
				return rect;
			}
		}
		rect = cv.modelToView(pos, isBack, rect == null ? new FloatRectangle(this.originX, this.originY, 0.0f, 0.0f) : rect);
		if (rect != null) {
			// The child's rectangle is moved by this view's origin.
			rect.x += this.originX;
			rect.y += this.originY;
		}
		Document2 doc = getDocument();
		// At or past the end offset, the caret covers this view's full cross extent: x and width
		// in vertical directions, y and height otherwise.
		if (doc != null && getEndOffset(doc) <= pos) {
			if (this.direction != 0 && this.direction != 1) {
				rect.x = this.originX;
				rect.width = width;
			} else {
				rect.y = this.originY;
				rect.height = height;
			}
		}
		return rect;
	}
	@Override
	synchronized public long viewToModel(float x, float y, boolean[] isBack, boolean fb) {
		// 计算原点坐标x，y
		x -= this.originX;
		y -= this.originY;
		LayoutView cv;
		float max = width;
		float may = height;
		float span = 0.0f;

		if (this.direction != 0 && this.direction != 1) {
			if (this.direction != 2) {
				// Direction 3 (and any other direction not 0, 1 or 2): a point left of the view
				// picks the first child and a point past the width picks the last. Inside, it
				// picks the first child whose running span reaches x. With widths 10 and 10, x=15
				// selects the second child.
				if (x <= 0.0f) {
					cv = getChildView();
				} else if (!(x > max)) {
					cv = getChildView();
					while (cv != null) {
						span += cv.getWidth() + cv.getLeftInset() + cv.getRightInset();
						if (x <= span) {
							break;
						}
						cv = cv.getNextView();
					}
				} else {
					cv = getLastChild();
				}
				if (cv == null) {
					cv = getChildView();
				}
			} else {
				// Direction 2 reverses the ends: left of the view picks the last child and past
				// the width picks the first. Inside, it stops at the first child whose running
				// span is below x, so x=15 with width 10 selects the first child.
				if (x <= 0.0f) {
					cv = getLastChild();
				} else if (!(x > max)) {
					cv = getChildView();
					while (cv != null) {
						span += cv.getWidth() + cv.getLeftInset() + cv.getRightInset();
						if (x > span) {
							break;
						}
						cv = cv.getNextView();
					}
				} else {
					cv = getChildView();
				}
				if (cv == null) {
					cv = getLastChild();
				}
			}
		} else if (y <= 0.0f) {
			cv = getChildView();
		} else if (!(y > may)) {
			cv = getChildView();
			while (cv != null) {
				span += cv.getHeight() + cv.getTopInset() + cv.getBottomInset();
				// Directions 0 and 1 use heights, with a strict comparison, so a y exactly on a
				// boundary goes to the next child.
				if (y < span) {
					break;
				}
				cv = cv.getNextView();
			}
			if (cv == null) {
				cv = getChildView();
			}
		} else {
			cv = getLastChild();
		}
		if (cv == null) {
			// With no children there is no position to return, so the result is 0.
			return 0L;
		}
		return cv.viewToModel(x, y, isBack, fb);
	}

	@Override
	public float getMinSpacing() {
		// The largest minimum spacing among the children, or 0 when there are none; each child
		// must be a LineLayoutView.
		float min = 0.0f;

		LayoutView cv = getChildView();
		while (cv != null) {
			min = Math.max(min, ((LineLayoutView) cv).getMinSpacing());
			cv = cv.getNextView();
		}
		return min;
	}

	@Override
	public float getLayoutSpan(byte axis) {
		float span = 0.0f;

		LayoutView child = getChildView();
		// Along the stacking axis the child spans are added; across it the largest is taken. With
		// horizontal children of axis-1 spans 20 and 25, the result is 45 plus the top and bottom
		// insets.
		if (this.direction != 2 && this.direction != 3) {
			while (child != null) {
				if (axis == 1) {
					span += child.getLayoutSpan(axis);
				} else if (axis == 0) {
					span = Math.max(span, child.getLayoutSpan(axis));
				}
				child = child.getNextView();
			}
		} else {
			while (child != null) {
				if (axis == 0) {
					span += child.getLayoutSpan(axis);
				} else if (axis == 1) {
					span = Math.max(span, child.getLayoutSpan(axis));
				}

				child = child.getNextView();
			}
		}

		switch (axis) {
		case 0:
			span += leftInset + rightInset;
			break;
		case 1:
			getChildCount();
			span += topInset + bottomInset;
		default:
			break;
		}

		return span;
	}

	public boolean hasSingleChild() {
		return getChildCount() == 1;
	}

	public void setDecorationFlag(int flag, boolean enabled) {
		// Sets or clears one bit without touching the others.
		decorationFlags = (byte) TextLayout.withBit(decorationFlags, flag, enabled);
	}

	@Override
	public void paintTextAnimation(GraphicsContext g, float offsetX, float offsetY,
			float scale, long start, long end, ESimpleAttributeSet attr) {
		LayoutView cv = getChildView();
		Document2 doc = getDocument();
		// end is treated as a length. The head is drawn when this view's start lies in [start,
		// start+end), and the tail when its end lies in (start, start+end].
		float ds = getStartOffset(doc);
		float de = getEndOffset(doc);

		// 绘制装饰符号
		if (start <= ds && ds < start + end) {
			// The origin is subtracted because paintDecorationWithSet adds it back, so offsetX
			// here already includes this view's origin. canvas is null on this path.
			paintDecorationWithSet(null, g, offsetX - this.originX, offsetY - this.originY, scale, attr, true, false);
		}
		if (start < de && de <= start + end) {
			paintDecorationWithSet(null, g, offsetX - this.originX, offsetY - this.originY, scale, attr, false, true);
		}

		long maxP = start + end;

		// 设置范围
		long ns = 0;

		// 循环绘制显示区域的内容
		while (cv != null && cv instanceof TextAnimationPainter) {
			ns = cv.getStartOffset(doc);

			// Each child's range is clamped up to its own start and given the remaining length.
			// With start 10 and end 5, maxP is 15, so a child starting at 12 gets start 12 and
			// length 3.
			if (start < ns) {
				start = ns;
			}

			// 超出范围则终止绘制
			if (start > maxP) {
				// Stops once the range has been passed, or at the first child that is not a
				// TextAnimationPainter.
				break;
			}

			float dx = offsetX + cv.getX();
			float dy = offsetY + cv.getY();

			((TextAnimationPainter) cv).paintTextAnimation(g, dx, dy, scale, start, maxP - start, attr);
			cv = cv.getNextView();
		}
	}

	@Override
	public void paintTextAnimation(GraphicsContext g, float offsetX, float offsetY,
			float scale, ESimpleAttributeSet attr) {
		// Draws both symbols, then every leading child that can paint text animation.
		paintDecorationWithSet(null, g, offsetX - this.originX, offsetY - this.originY, scale, attr, true, true);
		// 循环绘制显示区域的内容
		LayoutView cv = getChildView();
		while (cv != null && cv instanceof TextAnimationPainter) {
			float dx = offsetX + cv.getX();
			float dy = offsetY + cv.getY();

			((TextAnimationPainter) cv).paintTextAnimation(g, dx, dy, scale, attr);
			cv = cv.getNextView();
		}
	}
}
