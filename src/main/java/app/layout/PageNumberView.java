/*
 * Shows an automatic page number inside a document page. paintText must run before measuring or
 * painting, because it sets the shared state: font metrics, colour, character attributes, number
 * style and format, and start number (read from the enclosing field's code). It ends by calling
 * buildText to fill displayChars from the page count. measureText, computeSpan and
 * findBreakPosition hand displayChars to BorderUtil for width and line breaking, and paint draws
 * them with any text effect fill. updateText rebuilds the characters for a given page number and
 * shifts the following sibling views by the change in width. dispose clears the state and, when
 * the free flag is false, returns the view to PageViewFactory.pool.
 */
package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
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
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.wp.funcs.crossref.PageNumberValue;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.dialog.texture.TextureGradientPaint;
import emo.ofd.control.OFDGraphicsUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextBorderAttrs;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.field.FieldUtility;
import emo.wp.funcs.pagenumber.PNUtility;
import emo.wp.model.WPStyleManager;

/**
 * 自动页码的元素 (文档页面中的页码)
 *
 */
public class PageNumberView extends BaseView implements TextLayoutView, Poolable {
	/**
	 * Two nibbles: measureText, computeSpan and findBreakPosition use the simple path only when
	 * both are zero and the direction is vertical (2 or 3).
	 */
	private byte alignment;
	/**
	 * offset is relative to getContainerStart, so getStartOffset is container start plus offset;
	 * text_length is the run's length in the document, used by getEndOffset.
	 */
	protected int offset, text_length;
	private byte level;
	/**
	 * When true, buildText and updateText run FontUtil.convertDigits on the number text;
	 * setBreakable sets it and isLastLine returns it.
	 */
	private boolean digitShaping;
	/**
	 * releaseIfFree hands the view to the pool only while this is false, then sets it back to
	 * true, so disposing twice releases once.
	 */
	private boolean free = true;
	protected EIOCmpstFontMetrics fontMetrics;
	protected CharAttrs charFotsMl;
	protected Color color;
	private TextEffectAttrs textEffectAttrs;
	/**
	 * Cached gradient paint that paint reuses with new bounds; paintText and dispose clear it so
	 * the next paint rebuilds it from the current fill.
	 */
	private TextureGradientPaint texturePaint;

	public float extraLeft;
	public float extraRight;

	public byte verticalAlign;
	private byte numberType;
	private PageNumberValue numberStyle;
	/**
	 * -1 until a field code supplies a format; dispose and the type-0 branch of paintText reset it
	 * to -1.
	 */
	private int numberFormat = -1;
	private char[] displayChars;
	/**
	 * Added to the counted page number before formatting; read from the field code in paintText.
	 */
	private int startNumber = 0;
	private boolean farEastScript;
	private MemBlock mem;
	private int disc;
	/**
	 * Bit 28 is set by paintText when changes are tracked; paint then skips the run if the
	 * characters are hidden.
	 */
	private int textFlags;
	private boolean hidden;
	private float lineAscent;

	public PageNumberView(Element2 element) {
		setElement2(element);
	}

	/**
	 * Without a page view the element's own text is shown. For types 1 and 3 the count is the
	 * number of children under the page's parent. For type 2 it is the section's page count, and
	 * any other type keeps getColumnCount. Example, type 2: section starts on page index 4 and
	 * ends on index 6, giving 6 - 4 + 1 = 3; startNumber 2 then makes 5.
	 */
	private char[] buildText(PageView2 pageView) {
		if (pageView == null) return getElement().getText().toCharArray();
		int pageNum = pageView.getColumnCount();

		if (numberType == 1 || numberType == 3 ) {
			if (pageView != null && pageView.getParent() != null) {
				pageNum = pageView.getParent().getChildCount();
			}
		} else if (numberType == 2) {
			PageLayoutView pageLayoutView = (PageLayoutView) pageView.getParent();
			Document2 doc = pageLayoutView.getDocument();
			Element2 sectElem = pageView.getElement();
		    int index = BorderUtil.indexOfOffset(pageLayoutView, sectElem.getEndOffset(doc) - 1)
				- BorderUtil.indexOfOffset(pageLayoutView, sectElem.getStartOffset(doc)) + 1;
			pageNum  = index;
		}

		pageNum += startNumber;
		String str;
		if (numberType == 3) {
			str = String.valueOf(BorderUtil.getNumberValue(this, pageNum));
		} else if (numberType == 2) {
			str = String.valueOf(BorderUtil.formatNumberValue(this, numberFormat, pageNum));
		} else {
			str = PNUtility.getPageNumStr(pageNum, numberStyle, this, numberFormat);
		}

		char[] chs = str.toCharArray();
		// Digits are converted in place and then copied into a new array of the same length, so
		// the returned array is a separate copy.
		if (digitShaping) {
			FontUtil.convertDigits(chs, 0, str.length(), 0);
			char[] newChs = new char[str.length()];
			System.arraycopy(chs, 0, newChs, 0, str.length());
			chs = newChs;
		}
		return chs;
	}

	@Override
	public float getTextAscent(Document2 doc) {
		return fontMetrics.getHeight(charFotsMl);
	}

	@Override
	public float computeSpan(Document2 doc, DocAttrs n, ViewSpan viewSpan, long startOffset, long ne, boolean n7) {
		float w = 0;
		if (((alignment >> 4) == 0 && ((alignment & 15) == 0)) && this.direction != 0 && this.direction != 1) {
			w = BorderUtil.measureSimple(displayChars, fontMetrics, charFotsMl, this.originY, null, offset, farEastScript, this.direction, n.textDirection, Float.MAX_VALUE, textFlags);
			if (n7) {
				if (getBorder() != null) {
					w += ((BoxBorder) getBorder()).getBottomSpace();
				}
			}
		} else {
			w = BorderUtil.measureComplex(displayChars, fontMetrics, charFotsMl, doc, n,
					viewSpan, this.originY, null, offset, farEastScript, alignment,
					this.direction,
					n.textDirection, Float.MAX_VALUE, 0);

			if (n7) {
				if (this.direction == 0 || this.direction == 1) {
					if (getBorder() != null) {
						w += ((BoxBorder) getBorder()).getLeftSpace();
					}
				} else {	//竖排
					if (getBorder() != null) {
						w += ((BoxBorder) getBorder()).getTopSpace();
					}
				}
			}
		}

		return w;
	}

	@Override
	public void setWrapped(boolean b) {
	}

	@Override
	public void setAlignment(byte arg0) {
		alignment = arg0;
	}

	@Override
	public float getSpaceWidth(boolean flag) {
		if (this.border != null) {
			if (this.direction != 0 && this.direction != 1) {
				return ((BoxBorder) this.border).getRightSpace();
			}
			return ((BoxBorder) this.border).getTopSpace();
		}
		return 0;
	}

	@Override
	public boolean hasLineBreak() {
		return true;
	}

	@Override
	public TextEffectAttrs getTextStyle() {
		return textEffectAttrs;
	}

	@Override
	public float measureText(Document2 doc, DocAttrs n, ViewSpan viewSpan) {
		float w = 0;
		if (((alignment >> 4) == 0 && ((alignment & 15) == 0)) && this.direction != 0 && this.direction != 1) {
			w = BorderUtil.measureSimple(displayChars, fontMetrics, charFotsMl, this.originY, null, offset, farEastScript, this.direction, n.textDirection, Float.MAX_VALUE, textFlags);
		} else {
			w = BorderUtil.measureComplex(displayChars, fontMetrics, charFotsMl, doc, n,
					viewSpan, this.originY, null, offset, farEastScript, alignment,
					this.direction,
					n.textDirection, Float.MAX_VALUE, 0);
		}

		return w;
	}

	@Override
	public void setLineSpacing(float spacing) {
	}

	@Override
	public boolean isLastLine() {
		return digitShaping;
	}

	@Override
	public int getLineCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isMultiLine() {
		return farEastScript;
	}

	@Override
	public byte getVerticalAlign() {
		return alignment;
	}

	@Override
	public byte getAlign() {
		return 0;
	}

	@Override
	public LayoutView splitView(Document2 doc, long nStart, long nEnd) {
		return null;
	}

	@Override
	public void setBreakable(boolean b) {
		digitShaping = b;
	}

	@Override
	public void setEndOffset(long arg0) {
	}

	@Override
	public void setLineIndex(int arg0) {
		text_length = arg0 - offset;
	}

	@Override
	public float getLineHeight(Document2 doc) {
		return getTextAscent(doc) + getDescent();
	}

	@Override
	public float adjustForAlign(byte arg0, float w) {
		float tatWidth = fontMetrics.charWidth_Complex('\u0640', charFotsMl, farEastScript, textFlags);
		//调整对齐时，若剩余空间足够，追加一个 Tatweel\u0640 字符的宽度.
		if (w - tatWidth > 0) {
			if (arg0 == 0) this.width += tatWidth; else this.height += tatWidth;
			return tatWidth;
		}
		return 0;
	}

	@Override
	public void setLineWidth(float arg0) {
		extraLeft = arg0;
	}

	@Override
	public float getBaseline() {
		return 0;
	}

	@Override
	public synchronized void dispose() {
		super.dispose();
		fontMetrics = null;
		color = null;
		offset = 0;
		text_length = 0;
		this.width = 0;
		this.height = 0;
		displayChars = null;
		numberStyle = null;
		numberFormat = -1;
		if (textEffectAttrs != null) {
			textEffectAttrs.dispose();
			textEffectAttrs = null;
		}
		texturePaint = null;

		releaseIfFree();
	}

	@Override
	public CharAttrs getTextModel() {
		return charFotsMl;
	}

	@Override
	public EIOCmpstFontMetrics getFontMetrics() {
		return fontMetrics;
	}

	@Override
	public int getStartIndex() {
		return text_length;
	}

	@Override
	public float getAdjustPosition() {
		return charFotsMl.adjustPosition;
	}

	@Override
	public float getAlignment(int align) {
		float rate = 0f;
		if(align == 1) {
			rate = fontMetrics.getHeight(charFotsMl);
			rate = fontMetrics.getAscent(charFotsMl) / rate;
		}
		return rate;
	}

	@Override
	public Object getCopy() {
		PageNumberView v = new PageNumberView(element);
		v.offset = offset;
		v.text_length = text_length;
		v.fontMetrics = fontMetrics;
		v.color = color;
		return v;
	}

	public void releaseIfFree() {
		if (!free) {
			PageViewFactory.pool.release(this);
			free = true;
		}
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
		return getStartOffset(doc) + text_length;
	}

	@Override
	public int getIndexInBlock() {
		return disc;
	}

	@Override
	public MemBlock getMemBlock() {
		return mem;
	}

    @Override
    public int getOffset() {
        return offset;
    }

	@Override
	public long getPosStepCoord(long pos, boolean forward, boolean isLayout,
			boolean[] outArg, boolean tabAlign) {
		if (pos < 0) {//从-1到-2或者-1或者从-2到-2
			Document2 doc = getDocument();
			boolean atLeftStep ;
			if (pos == -1) {
				atLeftStep = this.direction == 1 || this.direction == 3;
			} else {
				atLeftStep = this.direction == 0 || this.direction == 2;
			}
			if (atLeftStep) {
				outArg[0] = true;
				return getStartOffset(doc) + 1;
			} else {
				outArg[0] = false;
				return getEndOffset(doc) - 1;
			}
		}
		if (this.direction == 1 || this.direction == 3) forward = !forward;
		return getPosStepOffset(pos, forward, isLayout, outArg, tabAlign);
	}

	@Override
	public long getPosStepOffset(long pos, boolean forward, boolean isLayout,
			boolean[] outArg, boolean tabAlign) {
		Document2 doc = getDocument();
		if (pos == -1) {
			outArg[0] = false;
			return this.getEndOffset(doc) - 1;
		}
		if (pos == -2) {
			outArg[0] = true;
			return this.getStartOffset(doc) + 1;
		}
		if (forward) {
			pos += 1;
			long end = getEndOffset(doc);
			if (pos > end) {
				pos = -2;
			} else if (pos == end) {
				outArg[0] = true;
			}
		} else {
			pos -= 1;
			long start = this.getStartOffset(doc);
			if (pos < start) {
				pos = -1;
			} else if (pos == start) {
				outArg[0] = false;
			}
		}
		return pos;
	}

	@Override
	public long getStartOffset(Document2 doc) {
		return getContainerStart(doc) + offset;
	}

	@Override
	public int getType() {
		return 23;
	}

	@Override
	public byte getBidiLevel() {
		return level;
	}

	@Override
	public void setHighlighted(boolean arg0) {
	}

	@Override
	public void setLength(int arg0) {
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isInPaintArea(float arg0, float arg1, float arg2, float arg3) {
		float x = this.originX - this.leftInset;
		float y = this.originY - this.topInset;
		float width = this.width;
		float height = this.height;
		boolean flag = false;
		if (!(arg2 <= 0.0F || arg3 <= 0.0F || width <= 0.0F || height <= 0.0F)) {
			float x1 = this.originX + this.rightInset + width;
			float y1 = this.originY + this.bottomInset + height;
			if (((this.direction == 0 || this.direction == 1) &&
					(x < arg0 + arg2) && (arg0 < x1)) ||
					((this.direction == 2 || this.direction == 3) && (y < arg1 + arg3) && (arg1 < y1))) {
				flag = true;
			}
		}
		return flag;
	}

	@Override
	public void paintText(Document2 doc, Element2 el, DocAttrs n, ViewSpan viewSpan, LayoutState ls) {
		AttributeSet2 exAttrSet = element.getAttributes();
		AttributeSet2 attrSet = el == null ? null : el.getAttributes();

		WPStyleManager cc = (WPStyleManager) doc.getAttributeStyleManager();

		boolean charFotsMlUndefined = false, textEffectsAttrsUndefined = true;
		int style = 0;

		// 支持页面模式
		if (n.viewInfo.normalView) {
			EIOCmpstFont font = FontCache.getCmpstFontForView(exAttrSet, attrSet, cc, false);

			// The font is rescaled so its size equals style 30's font size times Units.unitScale:
			// a 24-point font against a 12-point style with unitScale 1 is scaled by 0.5.
			if (n.viewInfo.docType == 23) {
				ESimpleAttributeSet tempAttr = new ESimpleAttributeSet(cc.getStyle(30));
				font = FontCache.deriveZoomedFont(font, (cc.getFontSize(tempAttr, tempAttr) * Units.unitScale) / font.getSize());
			}
			fontMetrics = FontCache.getCmpstMetrics(font);

			if (TextControl.isRichContentType(doc.getContentType())) {
				// Rich content of types 1 and 3 keeps the previous colour here; their character
				// colour is forced to black further down instead.
				if(doc.getContentType() != 1 && doc.getContentType() != 3) {
					color = PGRenderUtils.getElementTextColor(this, (PageContainerView) getParentBlock(), doc);
				}
			} else {
				color = cc.getFontColorForView(exAttrSet, attrSet, false, viewSpan.reverseColor, ls.defaultColor);
			}
			charFotsMlUndefined = true;
			textEffectsAttrsUndefined = false;
		}//非页面视图模式
		else if (n.viewInfo.docType == 14 || n.viewInfo.docType == 27) {
			style = (n.viewInfo.docType == 27) ? 89 : 0;

			fontMetrics = FontCache.getCmpstMetrics(FontCache.getStyleCmpstFont(cc, exAttrSet, attrSet, style));
			color = cc.getNormalColor();

			ESimpleAttributeSet tempAttr = new ESimpleAttributeSet(cc.getStyle(cc.getStyleIndexByID(style)));
			textEffectAttrs = cc.getTextEffectAttrsForView(tempAttr, tempAttr, element.getOtherAttr());
			charFotsMl = cc.getCharFontAttrsForView(tempAttr, tempAttr, element.getOtherAttr());
			farEastScript = cc.isFarEastScript(exAttrSet, attrSet);
			charFotsMl.hidden = cc.isHiddenForView(exAttrSet, attrSet, n, true);
			charFotsMl.fieldHidden = cc.isFieldHidden(exAttrSet);
			charFotsMl.fieldFlag = cc.isField(exAttrSet);

			charFotsMlUndefined = false;
			textEffectsAttrsUndefined = false;
		} else if (n.viewInfo.docType == 21 ||
				(getDocument().getContentType() == 11 && n.viewInfo.docType == 18)) {
			fontMetrics = FontCache.getCmpstMetrics(FontCache.createDefaultCmpstFont(cc, exAttrSet, attrSet, 32.0F));
			color = Color.black;
			charFotsMlUndefined = true;
		} else {
			charFotsMlUndefined = true;
			textEffectsAttrsUndefined = false;
		}

		// Every branch except types 14 and 27 resolves character attributes from the view's
		// attribute filter; text effects are re-read only where the branch cleared
		// textEffectsAttrsUndefined.
		if (charFotsMlUndefined) {
			charFotsMl = cc.getCharFontAttrsForView(n.attrFilter, exAttrSet, attrSet, element.getOtherAttr());
			if (!textEffectsAttrsUndefined) {
				textEffectAttrs = cc.getTextEffectAttrsForView(n.attrFilter, exAttrSet, attrSet, element.getOtherAttr());
			}
			farEastScript = cc.isFarEastScript(exAttrSet, attrSet);

			if (TextControl.isRichContentType(doc.getContentType())) {
				charFotsMl.fontColor = getDocument().getContentType() == 1 || getDocument().getContentType() == 3 ? Color.BLACK:PgTextUtils.resolveLinkColor(this, (PageContainerView)getParentBlock(), doc);
				charFotsMl.styleIndex = PgTextUtils.resolveLinkStyle((byte) charFotsMl.styleIndex, element, el, doc);
			}
		}
		hidden = charFotsMl.fieldHidden || charFotsMl.hidden;
		// Border and shading are rebuilt only in normal view with borders shown; in other modes
		// the earlier border is kept and still used by measuring and paint.
		if (n.viewInfo.normalView && !n.viewInfo.hideBorders) {
			this.border = BorderUtil.createBorderInfo(doc, el, this);
			this.shading = BorderUtil.createBorderInfoAlt(doc, el, this);
		}
		PageView2 pageViewObject = PNUtility.getPageView(this);
		Element2 pageViewElement = pageViewObject != null ? pageViewObject.getElement() : null;
		// The page's own number value is used only for number type 0; otherwise a new PageNumberValue
		// is made on every call, so setFormat below changes only that new instance.
		if (pageViewElement != null && (cc.getAttribute(pageViewElement, 144) >= 0 ||
				(el != null && ElementFactory.getAreaType(el.getStartOffset(doc)) == 5764607523034234880L)) &&
				numberType == 0){
			numberStyle = (PageNumberValue) cc.getPageNumberValue(pageViewElement).clone(); // a copy: the field's \# switch below must not change the section's value
			numberFormat = -1;
		} else {
			numberStyle = new PageNumberValue();
		}

		// The field whose range encloses this run's start offset supplies the code; without such a
		// field the number style, format and start number keep their current values.
		FieldHandler fDoc = (FieldHandler) doc.getHandler(4);
		long startIndex = getStartOffset(doc);
		Field field = fDoc.getOutsideField(startIndex);
		if (field != null) {
			String code = FieldUtility.getFieldCode(doc, field);
			if (code != null) {
				String specialFormStr = "\\*";
				int indexSpecial = code.indexOf(specialFormStr);
				String fnStr = "\\#";
				int fnIndex = code.indexOf(fnStr);
				// The "\#" switch becomes the value's format text (its number picture, which getPageNumStr applies), only when no "\*" switch is present.
				// Example: code "PAGE \# 0" gives the prefix " \# 0", one leading space and the
				// switch text.
				if (indexSpecial == -1 && fnIndex != -1) {
					String prefix = " " + code.substring(fnIndex).trim();
					numberStyle.setFormat(prefix);
				}

				// Read whatever the switches are, overwriting the -1 set for type 0 above.
				numberFormat = FieldUtility.getNumberFormat(code);
				startNumber = FieldUtility.getPageNumber(code);
			}
		}
		// Must come after the number style, format and start number are set, since buildText
		// formats with all three.
		displayChars = buildText(pageViewObject);

		// Hidden characters are given style index 18 after the text is built.
		if (charFotsMl.hidden) {
			charFotsMl.styleIndex = 18;
		}
		texturePaint = null;
		if(n.trackChanges) {
			textFlags = TextLayout.withBit(textFlags, 28, true);
		}
	}

	@Override
	public byte getFlags() {
		return verticalAlign;
	}

	@Override
	public FloatRectangle modelToView(long pos, boolean leadingEdge, FloatRectangle alloc) {
		Document2 doc = getDocument();
		FloatRectangle rectangle = getViewBounds(alloc);
		float x;
		float y;
		float height = getTextAscent(doc);
		boolean equals = pos <= getStartOffset(doc);
		if (equals) {
			if (this.direction == 0) {
				x = rectangle.x - this.leftInset;
				y = rectangle.y;
			} else if (this.direction == 1) {
				x = rectangle.x + rectangle.width;
				y = rectangle.y;
			} else if (this.direction == 2){
				x = rectangle.x;
				y = rectangle.y;
			} else {
				x = rectangle.x;
				y = rectangle.y + rectangle.height;
			}
		} else {
			if (this.direction == 0) {
				x = rectangle.x + rectangle.width + this.rightInset;
				y = rectangle.y;
			} else if (this.direction == 1) {
				x = rectangle.x;
				y = rectangle.y;
			} else if (this.direction== 2){
				x = rectangle.x;
				y = rectangle.y + rectangle.height;
			} else {
				x = rectangle.x;
				y = rectangle.y;
			}
		}

		if (this.direction == 0) {
			rectangle.setBounds(x, y, 0, height);
		} else if (this.direction == 1) {
			rectangle.setBounds(x, y, 0, height);
		} else {
			rectangle.setBounds(x, y, height, 0);
		}

		return rectangle;
	}

	public void setElement2(Element2 el) {
		this.element = el;
	}

	@Override
	public byte getTabAlign() {
		return 0;
	}

	@Override
	public synchronized void paint(Canvas g, GraphicsContext gc, ScaleProvider mgr, float orginX, float orginY, float scale) {

		if(charFotsMl.hidden && TextLayout.isBitSet(textFlags, 28)) {
			return;
		}
		
		OFDGraphicsUtil.drawTextChars(gc, this, displayChars);
		
		Document2 doc = getDocument();
		float x = this.originX + orginX;
		float y = this.originY + orginY;

		short orientation = this.direction;
		BorderUtil.paintHighlight(gc, orginX, orginY, this, element, doc, charFotsMl, orientation, false, scale);

		Color oldColor = gc.getColor();
		int showType = gc.getShowType();
		float texturePreAlpha = 0;

		// Effects apply only when showType is 0; other show types draw in the plain colour.
		if (textEffectAttrs != null && showType == 0) {
			if (textEffectAttrs.fill != null && textEffectAttrs.fill.type == 2 && textEffectAttrs.fill.gradient != null) {
				texturePreAlpha = textEffectAttrs.fill.gradient.alpha;
				textEffectAttrs.fill.gradient.alpha = BorderUtil.adjustShading(orientation, texturePreAlpha);
			}
			gc.setTextEffectAttrs(textEffectAttrs);

			//lineStyle.alpha处理
			if (textEffectAttrs.border != null) {
				TextBorderAttrs borderAttrs = textEffectAttrs.border;
				if (borderAttrs != null && borderAttrs.lineStyle != null) {
					float alpha = borderAttrs.lineStyle.alpha;
					// The border line alpha is adjusted for the orientation only while its
					// gradient is created, then put back so the stored attributes are not changed.
					borderAttrs.lineStyle.alpha = BorderUtil.adjustShading(orientation, alpha);
					gc.setBorderPaint(FillPaintKit.createGradientFromView(borderAttrs.lineStyle, FontCache.getRect(x, y, this.width, this.height, scale)));
					borderAttrs.lineStyle.alpha = alpha;
				}
			}

			if (textEffectAttrs.fill != null && textEffectAttrs.fill.type > 0) {
				if (textEffectAttrs.fill.type == 1) {
					//if有填充色 直接使用。else 填充定义的文本色
					gc.setPaint(textEffectAttrs.fill.solid.paint == null ? color : textEffectAttrs.fill.solid.paint);
				} else if (textEffectAttrs.fill.type == 2) {
					Rectangle rect = FontCache.getRect(x, y, this.width, this.height, scale);
					// The gradient is built once and later only re-bounded, so a change in fill
					// needs texturePaint cleared first, as paintText does.
					if (texturePaint == null) {
						texturePaint = FillPaintKit.createGradientFromView(textEffectAttrs.fill.gradient, rect);
					} else {
						texturePaint.setBounds(rect);
					}
					gc.setPaint(texturePaint);
					if (textEffectAttrs.fill.gradient != null) {
						textEffectAttrs.fill.gradient.alpha = texturePreAlpha;
					}
				} else if (textEffectAttrs.fill.type == 3) {
					Rectangle imageRect = FontCache.getRect(x, y, this.width, this.height, scale);
					gc.setPaint(FillPaintKit.createImagePaintFromView(textEffectAttrs.fill.texture, imageRect));
				} else if (textEffectAttrs.fill.type == 4) {
					gc.setPaint(FillPaintKit.createTexturePaintFromView(textEffectAttrs.fill.texture));
				}
			} else {
				gc.setColor(color);
			}
		} else {
			gc.setColor(color);
		}
		float baseX = 0;
		float baseY = y;
		// Horizontal baseline is y plus ascent, moved right by the left border space: y 50 with
		// ascent 12 gives baseY 62. Vertical runs put the ascent on x and move baseY down by the
		// bottom space for direction 2 or up by the top space for direction 3.
		if (orientation == 1 || orientation == 0) {
			baseY = y + fontMetrics.getAscent(charFotsMl);
			baseX = x + (this.border == null ? 0 : ((BoxBorder) this.border).getLeftSpace());
		} else {
			baseX = x + fontMetrics.getAscent(charFotsMl);
			if (this.border != null) {
				if (orientation == 2) {
					baseY = y + ((BoxBorder) this.border).getBottomSpace();
				} else {
					baseY = y - ((BoxBorder) this.border).getTopSpace();
				}
			}
		}

		int complexDir = doc.getComplexTextNumber();
		Font oldFont = gc.getFont();
		Font font = fontMetrics.getFont();
 		if(scale != 1) {
			font = FontCache.deriveZoomedFont((EIOCmpstFont) font, scale);
		}
		gc.setFont(font, charFotsMl);

		// Direction 1 draws from the right edge and direction 3 from the bottom edge.
		if (orientation == 1) {
			baseX += this.width;
		} else if (orientation == 3) {
			baseY += this.height;
		}
		if (displayChars != null) {
			BorderUtil.drawText(displayChars, displayChars.length, baseX, baseY, gc, fontMetrics, null, offset, 0,orientation, alignment, farEastScript, complexDir,0,scale);
		}
		// The paint in use is saved into the character attributes when they ask for it.
		if (charFotsMl.paintFlag) {
			charFotsMl.savedPaint = gc.getPaint();
		}

		BorderUtil.paintDecoration(this, charFotsMl, gc, fontMetrics, baseX, baseY, orginX, orginY, this.width,
				this.height, extraLeft, extraRight, orientation,
				alignment, textFlags, scale);
		// 恢复原始字体.
		gc.setFont(oldFont);
		gc.setColor(oldColor);

		if (textEffectAttrs != null) {
			gc.setTextEffectAttrs(TextEffectAttrs.NONE);
		}
	}

	public void updateText(int pageNum) {
		// Type 0 keeps the text built by paintText. Other types format pageNum plus startNumber
		// the same way buildText does.
		if (numberType == 0) return;
		pageNum += startNumber;
		char[] chs;
		if (numberType == 2) {
			chs = String.valueOf(BorderUtil.formatNumberValue(this, numberFormat, pageNum)).toCharArray();
		} else if (numberType == 3) {
			chs = String.valueOf(BorderUtil.getNumberValue(this, pageNum)).toCharArray();
		} else {
			String str = PNUtility.getPageNumStr(pageNum, numberStyle, this, numberFormat);
			chs = str.toCharArray();
		}
		if (digitShaping) {
			FontUtil.convertDigits(chs, 0, chs.length, 0);
			char[] newChs = new char[chs.length];
			System.arraycopy(chs, 0, newChs, 0, chs.length);

			chs = newChs;
		}

		// Width is recomputed only when the character count changes, so text of the same length
		// keeps the old width. Here the local offset is the width change, not the field. Example
		// "9" to "10": new width 14 against old 7 gives +7. The view grows by 7, a parent of type
		// 1 grows too, and each following view moves right by 7 until a blank text run at least 7
		// wide absorbs it by shrinking.
		if (displayChars != null && chs.length != displayChars.length) {
			float w = fontMetrics.charsWidth(chs, 0, chs.length, charFotsMl, false, textFlags);
			float offset = w - this.width;

			setWidth(this.width + offset);
			LayoutView p = getParent();
			if (p != null && p.getType() == 1) {
				p.setWidth(p.getWidth() + offset);
			}
			LayoutView nv = getNextView();
			while (nv != null) {
				if (nv.getType() == 0 && ((TextRunView4)nv).isBlankText() && nv.getWidth() >= offset){
					nv.setWidth(nv.getWidth() - offset);
					break;
				}
				nv.setX(nv.getX()+offset);
				nv = nv.getNextView();
			}
		}
		displayChars = chs;
	}

	@Override
	public void setTabAlign(byte arg0) {
		level = arg0;
	}

	@Override
	public void setVerticalAlign(byte arg0) {
	}

	public void setExtraRight(float arg0) {
		extraRight = arg0;
	}

	public byte getNumberType() {
		return numberType;
	}

	public void setNumberType(int type) {
		this.numberType = (byte) type;
	}

	@Override
	public void setBidiLevel(byte level) {
		this.verticalAlign = level;
	}

	@Override
	public void setLineNumber(int offset) {
		this.offset = offset;
	}

	/**
	 * 向上查找类型为 3 或 4 的父视图，返回其元素起始位置
	 * @param doc
	 * @return
	 */
	public long getContainerStart(Document2 doc) {
		// With no ancestor of type 3 or 4 the container start is 0, so offset alone becomes the
		// document position.
		LayoutView p = getParent();
		while (p != null) {
			if (p.getType() == 3 || p.getType() == 4 ) {
				return p.getElemStart(doc);
			}
			p = p.getParent();
		}
		return 0;
	}

	public final LayoutView getParentBlock() {
		// The nearest PageContainerView ancestor, or null; paintText casts this for colour and
		// link lookups.
		LayoutView p = this.getParent();
		while (p != null && !(p instanceof PageContainerView)) {
			p = p.getParent();
		}
		return p;
	}

	@Override
	public void setFreeFlag(boolean free) {
		this.free = free;
	}

	@Override
	public void setIndexInBlock(int index) {
		disc = index;
	}

	@Override
	public void setMemBlock(MemBlock mb) {
		mem = mb;
	}

	@Override
	public int findBreakPosition(Document2 doc, DocAttrs n, LayoutState ls, ViewSpan viewSpan,
								 float maxSpan, int layoutState, Element2 appendView) {
		int pos = 0;

		if (((alignment >> 4) != 0 || ((alignment & 15) != 0)) || this.direction == 0 || this.direction == 1) {
			long path = ElementFactory.getAreaType(getStartOffset(doc));
			if (ls.depth >= 3 && path != 1152921504606846976L && path != 2305843009213693952L) {
				int temp = text_length;
				pos = BorderUtil.findBreakPositionWithDoc(displayChars, fontMetrics, charFotsMl, maxSpan, null, offset,
						farEastScript, n.textDirection, this, layoutState, n,ls, doc, 0,appendView);
				text_length = temp;
			} else {
				int temp = text_length;
				pos = BorderUtil.findBreakPositionWithSpan(displayChars, fontMetrics, charFotsMl, maxSpan, null, offset, farEastScript, n.textDirection, this, layoutState, n, ls, viewSpan, doc, 0);
				text_length = temp;
			}
		} else {
			pos = BorderUtil.breakAt(displayChars, fontMetrics, charFotsMl, maxSpan, null, offset, farEastScript, n.textDirection,
					this, layoutState, n, ls, 0);
		}
		boolean isWhole = TextLayout.isBitSet(layoutState, 4);
		// A result of 1 without layout bit 4 empties the view (length and size 0); any other
		// result keeps the length at least 1.
		if (pos == 1) {
			if (!isWhole) {
				text_length = 0;
				this.width = 0;
				this.height = 0;
			}
		} else {
			if (text_length == 0) text_length = 1;
		}
		// Break mode 2 is used for a special number format, 1 otherwise.
		if (numberStyle != null){
			ls.breakMode =  numberStyle.isSpecialFormat()? (byte) 2 : (byte) 1;
		}
		return pos;
	}

	public boolean hasComplexChars() {
		// True when any displayed character is far-east for the current script setting; no text
		// gives false.
		if (displayChars == null) return false;
		for (int i = 0, len = displayChars.length; i < len; ++i) {
			if (FontUtil.isFarEastChar(displayChars[i], farEastScript)) return true;
		}
		return false;
	}

	/**
	 * 通知父视图更新脏区
	 */
	public void markParentDirty() {
		// Climbs to the nearest ancestor of type 7 or 18. Under type 7, number types 1, 2 and 3
		// mark the footer dirty and other types the header; type 18 invalidates the whole layout.
		LayoutView p = getParent();
		while (p != null && p.getType() != 7 && p.getType() != 18) {
			p = p.getParent();
		}

		if (p != null) {
			if (p.getType() == 7) {
				if (numberType == 1 || numberType == 2 ||
						numberType == 3) {
					((HeaderFooterView) p).markFooterDirty(true);
				} else {
					((HeaderFooterView) p).markHeaderDirty(true);
				}
			} else if (p.getType() == 18) {
				((SimpleRootView) p).invalidateLayout();
			}
		}
	}

	/** The line's ascent, set by the line when it places this run (the number is painted from its own font's ascent). */
	@Override
	public void setAscent(float ascent) {
		this.lineAscent = ascent;
	}

	@Override
	public float getDescent() {
		// The descent changes when any displayed character is East Asian (as CharView.hasAsianChars).
		return hasComplexChars() ? fontMetrics.getAsiaCharSpecialHeight(charFotsMl) :
			fontMetrics.getNoAsiaCharSpecialHeight(charFotsMl);
	}

	@Override
	public long viewToModel(float x, float y, boolean[] biasReturn, boolean triggerLeaf) {
		Document2 doc = getDocument();
		long pos = getStartOffset(doc);
		if (x < (getX() + getWidth() / 2)) {
			biasReturn[0] = true;
		} else {
			biasReturn[0] = false;
			pos = getEndOffset(doc);
		}
		return pos;
	}

	@Override
	public Color getColor() {
		return color;
	}
}
