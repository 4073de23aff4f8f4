/*
 * Lays out a list placeholder, such as a list number or bullet, as one view whose value is null, a
 * char array or an Image. paintText loads the font metrics, colour, character attributes, script
 * flag, symbol type and direction. In this class fontMetrics and fontInfo are set only there, so
 * paintText must run before measureText or findBreakPosition. Both of those first call
 * updatePlaceHolder, which resolves the list level from the element's placeholder byte and falls
 * back to the document's own characters. Positions are relative to the nearest ancestor view of
 * type 3: start is that ancestor's start plus offset, and end is start plus length. Directions 0
 * and 1 run horizontally and 2 and 3 vertically; 1 and 3 are the reversed ones for caret stepping
 * and hit-testing.
 */
package emo.simpletext.view;

import com.android.java.awt.Color;

import app.solid.ListLevel;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.TextLayoutView;

public class ListNumberView extends BaseView implements TextLayoutView {
	
	/**
	 * Copied from the composite font's symbol value in paintText and passed to every TextLayout
	 * measuring call.
	 */
	public int symbolType;
	public TextEffectAttrs listInfo;
	/**
	 * Set by setLineNumber; it is relative to the start of the type-3 ancestor, not an absolute
	 * document position.
	 */
	protected int offset;
	/**
	 * Set to 1 by setLineIndex and to 0 by findBreakPosition when a segment fits; getEndOffset
	 * adds it to the start.
	 */
	protected int length;
	private boolean farEast;
	/**
	 * Set by setAlignment; measureText treats high and low nibbles both zero as a request for the
	 * width-limited vertical measurement.
	 */
	private byte layoutFlags;
	protected EIOCmpstFontMetrics fontMetrics;
	protected CharAttrs fontInfo;
	protected Color fontColor;
	public byte placement;
	public byte direction;
	/**
	 * Holds the resolved placeholder: a char array, or an Image when the text helper returns one;
	 * a returned String is always turned into a char array.
	 */
	private Object placeHolderValue;
	private boolean hidden;
	/**
	 * Set through setBreakable; when true, text is read from the type-3 ancestor so digit
	 * conversion sees the surrounding characters.
	 */
	private boolean inParentElement;
	
	/**
	 * Set through setEndOffset; -1 means the characters are read from the document instead of the
	 * Text element's array.
	 */
	public int textOffset = -1;

	/*
	 * 构造函数
	 */
	public ListNumberView(Element2 elem) {
		setModel(elem);
	}
	
	/**
	 * 取得列表号文本
	 * @param doc
	 * @param start
	 * @param end
	 */
	private char[] getPlaceHolderChars(Document2 doc, long start, long end) {
		// Returns exactly end - start characters in every branch.
		char[] chars = null;
		if(inParentElement) {
			// 取类型为3的父视图的元素范围，找不到时使用自身范围
			LayoutView par = getParent();
			long s = start, e = end;
			while(par != null) {
				if(par.getType() == 3) {
					s = par.getElemStart(doc);
					e = par.getElemEnd(doc);
					break;
				}
				par = par.getParent();
			}
			// Reads the whole ancestor text so convertDigits has context, then narrows to this
			// view's range. Example: ancestor 10..20, view 12..13 gives start2 = 2 and len2 = 1.
			String text = doc.getText(s, e - s).toString();
			chars = text.toCharArray();
			int start2 = (int)(start -s);
			int len2 = (int)(end - start);
			FontUtil.convertDigits(chars, start2, len2, 0);
			char[] cs = new char[len2];
			System.arraycopy(chars, start2, cs, 0, len2);
			chars = cs;
		} else {
			// Falls back to the document when no text offset is set or when the copy would run
			// past the element's length.
			if(textOffset == -1 || (textOffset + length > element.getLength(doc))) {
				chars = doc.getText(start, end - start).toCharArray();
			} else {
				int len2 = (int)(end - start);
				chars = new char[len2];
				// Assumes the element is a Text, and copies straight from its character array at
				// textOffset.
				System.arraycopy(((Text)element).getChars(), textOffset, chars, 0, chars.length);
			}
		}
		return chars;
	}
	
	/**
	 * Returns 0 when there is no type-3 ancestor, which makes offsets count from the document
	 * start.
	 */
	private long getParentElemStart() {
		LayoutView par = getParent();
		while(par != null) {
			if(par.getType() == 3) {
				return par.getElemStart(par.getDocument());
			}
			par = par.getParent();
		}
		return 0;
	}
	
	/**
	 * 根据占位符配置获取列表号文本值
	 * @param doc
	 */
	private void updatePlaceHolder(Document2 doc) {
		AttributeSet2 attr = element.getAttributes();
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		// Bit 7 of the placeholder byte marks a preview list, and the low nibble is a 1-based list
		// level. Example: 0x83 gives preview true and level index 2; a low nibble of 0 becomes -1,
		// so no list level is looked up.
		byte ph = asm.getPlaceHolder(attr);
		boolean previewList = TextLayout.isBitSet(ph, 7);
		byte listLevel = (byte)(ph&0xf);
		listLevel--;
		ListLevel ll = null;
		if(listLevel >= 0 && listLevel < 9) ll = ((SimpleTextView)getContainer()).getListLevel(listLevel);
		if(ll != null ) {
			// The level is refreshed before its text is requested, so the placeholder reflects the
			// current list state.
			ll.refresh();
			placeHolderValue = TextControl.getTextHelper().getPlaceHolderText(ll, previewList);
			if(placeHolderValue != null) {
				if(placeHolderValue instanceof String) {
					String phText = (String)placeHolderValue;
					if(inParentElement) {
						long s = getStartOffset(doc), e = getEndOffset(doc);
						LayoutView par = getParent();
						long s2 = s, e2 = e;
						while(par != null) {
							if(par.getType() == 3) {
								s2 = par.getElemStart(doc);
								e2 = par.getElemEnd(doc);
								break;
							}
							par = par.getParent();
						}
						String text = doc.getText(s2, e2 - s2).toString();
						char[] chars = text.toCharArray();
						int start2 = (int)(s -s2);
						int len2 = (int)(e - s);
						// 用占位符文本替换自身范围后整体处理，再取出占位符部分
						char[] cs = new char[chars.length - len2 + phText.length()];
						System.arraycopy(chars, 0, cs, 0, start2);
						System.arraycopy(phText.toCharArray(), 0, cs, start2, phText.length());
						System.arraycopy(chars, start2 + len2, cs, start2 + phText.length(), chars.length - start2 - len2);
						FontUtil.convertDigits(cs, start2, phText.length(), 0);
						char[] cs2 = new char[phText.length()];
						System.arraycopy(cs, start2, cs2, 0, phText.length());
						placeHolderValue = cs2;
					}  else {
						placeHolderValue = phText.toCharArray();
					}
					// 根据占位符首字符确定排列方向
					if(phText != null && phText.length() > 0) {
						this.direction = TextDirection.toOrientation(direction, 
                                FontUtil.isLeftToRight(phText.charAt(0)) ? (byte)1 : (byte)0);
					}
				}
			}
		} else {
			// Without a list level, the placeholder is simply the document's characters over this
			// view's own range.
			placeHolderValue = getPlaceHolderChars(doc, getStartOffset(doc), getEndOffset(doc));
		}
	}

	/**
	 * 返回占位符所在的行视图
	 * @return
	 */
	private RowView getParentList() {
		// Assumes the parent is always a RowView; any other parent throws ClassCastException.
		return (RowView)getParent();
	}
	
	@Override
	public float getTextAscent(Document2 doc) {
		return fontMetrics.getHeight(fontInfo);
	}
	
	@Override
	public float computeSpan(Document2 doc, DocAttrs awManager, ViewSpan span,
			long start, long end, boolean width) {
		return measureText(doc, awManager, span);
	}
	
	@Override
	public void setWrapped(boolean wrapped) {}
	
	@Override
	public void setAlignment(byte align) {
		layoutFlags = align;
	}
	
	@Override
	public float getSpaceWidth(boolean end) {
		// The right space applies in vertical directions and the bottom space in horizontal ones.
		if(this.border == null) return 0;
		return (this.direction != 0 && this.direction != 1) ? 
				((BoxBorder)this.border).getRightSpace() : ((BoxBorder)this.border).getBottomSpace();
	}
	
	@Override
	public boolean hasLineBreak() {
		return true;
	}
	
	@Override
	public TextEffectAttrs getTextStyle() {
		return listInfo;
	}
	
	@Override
	public float measureText(Document2 doc, DocAttrs awManager, ViewSpan span) {
		updatePlaceHolder(doc);
		// measureText recomputes the placeholder on every call, so changes to the list level show
		// up without invalidation.
		if(placeHolderValue == null) return 0;
		if(placeHolderValue instanceof char[]) {
			char[] chars = (char[])placeHolderValue;
			RowView row = getParentList();
			// Only when both alignment nibbles are zero and the direction is vertical is width
			// measured along originY with the limit routine.
			if(((byte)(layoutFlags >> 4)) == 0 && ((byte)(layoutFlags & 0x0f)) == 0 ) {
				if(this.direction != 0 && this.direction != 1) {
					return TextLayout.measureWidthLimit(chars, fontMetrics, fontInfo, this.originY, row, offset, farEast, this.direction, awManager.complexTextNumber, Float.MAX_VALUE, symbolType);
				}
			}
			return TextLayout.measureTextWidth(chars, fontMetrics, fontInfo, doc, awManager, span, this.originX, row, offset, farEast, this.direction, awManager.complexTextNumber, Float.MAX_VALUE, symbolType);
		} else {
			// Images are sized to the ascent part of the line: width = aspect ratio × (height -
			// descent). Example: a 40×20 image with height 12 and descent 2 gives 2 × 10 = 20.
			float height = fontMetrics.getHeight(fontInfo);
			com.android.java.awt.Image img = (com.android.java.awt.Image)placeHolderValue;
			float ratio = (float)img.getWidth(null)/img.getHeight(null);
			height -= fontMetrics.getDescent(fontInfo);
			height = ratio * height;
			return height;
		}
	}
	
	@Override
	public void setLineSpacing(float ls) {}
	
	@Override
	public boolean isLastLine() {
		return inParentElement;
	}

	@Override
	public int getLineCount() {
		return textOffset;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public boolean isMultiLine() {
		return farEast;
	}

	@Override
	public byte getVerticalAlign() {
		return layoutFlags;
	}

	@Override
	public byte getAlign() {
		return 0;
	}

	/**
	 * @param breakable the breakable to set
	 */
	@Override
	public void setBreakable(boolean breakable) {
		this.inParentElement = breakable;
	}

	@Override
	public void setLineIndex(int startIndex) {
		length = 1;
	}

	@Override
	public float getLineHeight(Document2 doc) {
		return getTextAscent(doc) + getDescent();
	}

	@Override
	public LayoutView splitView(Document2 doc, long start, long end) {
		return null;
	}

	@Override
	public void setEndOffset(long endIndex) {
		textOffset = (int)endIndex;
	}
	
	@Override
	public float adjustForAlign(byte align, float width) {
		// Measures the U+0640 character in the current font as the padding unit.
		float w = fontMetrics.charWidth_Complex('\u0640', fontInfo, FontUtil.getRenderContext(), 0);
		
		// Padding is added only when the remaining width exceeds one unit; align 0 grows width,
		// any other value grows height. The amount added is returned, or 0.
		if(width - w > 0) {
			if(align == 0) 
				this.width += w;
			else 
				height += w;
			return w;
		}
		return 0;
	}
	
	@Override
	public void setLineWidth(float lw) {}
	
	@Override
	public float getBaseline() {
		return 0;
	}
	/**
	 * Restores the state set by the constructor, including textOffset -1, so a reused view reads
	 * its characters from the document again.
	 */
	@Override
	public void dispose() {
		super.dispose();
		fontMetrics = null;
		fontColor = null;
		offset = 0;
		length = 0;
		farEast = false;
		layoutFlags = 0;
		textOffset = -1;
	}
	
	@Override
	public CharAttrs getTextModel() {
		return fontInfo;
	}

	@Override
	public EIOCmpstFontMetrics getFontMetrics() {
		return fontMetrics;
	}

	@Override
	public int getStartIndex() {
		return length;
	}

	@Override
	public float getAdjustPosition() {
		return fontInfo.adjustPosition;
	}
	
	@Override
	public float getAlignment(int axis) {
		// On axis 1 the alignment is the ascent as a fraction of the full font height; on any
		// other axis it is 0.
		if (axis == 1) {
			float ascent = fontMetrics.getHeight(fontInfo);
			return fontMetrics.getAscent(fontInfo) / ascent;
		} else {
			return 0;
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
		return getStartOffset(doc) + length;
	}
	
	@Override
	public int getOffset() {
		return offset;
	}
	
	@Override
	public long getPosStepCoord(long pos, boolean backward, boolean leading,
			boolean[] rtl, boolean bidi) {
		Document2 doc = getDocument();
		// Negative positions are edge sentinels: -1 picks the end edge for directions 1 and 3, and
		// -2 picks it for directions 0 and 2. Otherwise the start edge is used.
		if(pos < 0) {
			boolean startEdge = (pos == -1) ? (this.direction == 1 || this.direction == 3) : 
				(this.direction == 0 || this.direction == 2);
			if(startEdge) {
				rtl[0] = true;
				return getEndOffset(doc);
			}
			rtl[0] = false;
			return getStartOffset(doc);
		}
		// In reversed directions a forward visual step is a backward logical one.
		if(this.direction == 1 || this.direction == 3) backward = !backward;
		return getPosStepOffset(pos, backward, leading, rtl, bidi);
	}
	
	@Override
	public long getPosStepOffset(long pos, boolean backward, boolean leading,
			boolean[] rtl, boolean bidi) {
		Document2 doc = getDocument();
		// -1 and -2 come back from this method as out-of-range markers and are also accepted as
		// requests for the start and end edge.
		if(pos == -1) {
			rtl[0] = false;
			return getStartOffset(doc);
		}
		
		if(pos == -2) {
			rtl[0] = true;
			return getEndOffset(doc);
		}
		
		long tmp;
		// The placeholder is stepped as one unit: backward goes to its end and forward to its
		// start, never to an inner position.
		if(backward) {
			tmp = getEndOffset(doc);
			if (pos + 1 > tmp) {
				// Out of bounds
				return -2;
			}
			rtl[0] = true;
		} else {
			tmp = getStartOffset(doc);
			if (pos - 1 < tmp) {
				// Out of bounds
				return -1;
			}
			rtl[0] = false;
		}
		return tmp;
	}

	@Override
	public long getStartOffset(Document2 doc) {
		return getParentElemStart() + offset;
	}
	
	@Override
	public int getType() {
		// 20 identifies this view type to layout code that checks getType, in the same way type 3
		// is used here to find the ancestor.
		return 20;
	}

	@Override
	public byte getTabAlign() {
		return 0;
	}

	@Override
	public byte getBidiLevel() {
		return 0;
	}

	@Override
	public void setAscent(float ascent) {}

	@Override
	public void setBidiLevel(byte level) {
		placement = level;
	}

	@Override
	public void setHighlighted(boolean highlight) {}

	@Override
	public void setLength(int length) {}

	@Override
	public void setLineNumber(int index) {
		offset = index;
	}

	@Override
	public int findBreakPosition(Document2 doc, DocAttrs awManager, LayoutState state, ViewSpan span,
			float available, int flags, Element2 lineElem) {
		// Same placeholder refresh as in measureText; the break position depends on the current
		// text.
		updatePlaceHolder(doc);
		int count = 0;
		if(placeHolderValue == null) return 0;
		if(placeHolderValue instanceof char[]) {
			RowView row = getParentList();
			count = TextLayout.layoutFormulaSegment((char[])placeHolderValue, fontMetrics, fontInfo, available, row, offset, farEast, awManager.complexTextNumber, this, flags, symbolType);
			// A positive count with flag bit 4 clear zeroes length, so the view then covers no
			// document characters.
			if(count > 0 && !TextLayout.isBitSet(flags, 4)) {
				length = 0;
			}
		} else {
			// Image placeholders break nowhere and return 0; only width and height are set, from
			// the same aspect-ratio formula as measureText.
			float lineHeight = fontMetrics.getHeight(fontInfo);
			com.android.java.awt.Image img = (com.android.java.awt.Image)placeHolderValue;
			float ratio = (float)img.getWidth(null)/img.getHeight(null);
			float imgHeight = lineHeight - fontMetrics.getDescent(fontInfo);
			float imgWidth = ratio * imgHeight;
			// Vertical directions swap the image extents so width runs along the line.
			if(this.direction != 0 && this.direction != 1) {
				width = imgHeight;
				height = imgWidth;
			} else {
				width = imgWidth;
				height = imgHeight;
			}
		}
		return count;
	}

	@Override
	public void setTabAlign(byte type) {}

	@Override
	public float getDescent() {
		return 0;
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isInPaintArea(float clipX, float clipY, float width,
			float height) {
		boolean flag = false;
		float x1 = this.originX - leftInset, x2 = this.originX + rightInset;
		float y1 = this.originY - topInset, y2 = this.originY + bottomInset;
		x2 += this.width;
		y2 += this.height;
		
		// A zero or negative extent on either the clip or this view means nothing is painted.
		if(width <= 0 || height <= 0 || this.width <= 0 || this.height <= 0 ) return flag;
		// Horizontal directions test only x overlap and vertical directions test only y overlap;
		// the cross axis is not checked.
		if((this.direction == 0 || this.direction == 1) 
				&& (x1 < clipX + width && clipX < x2)) {
			flag = true;
		} else if((this.direction == 2 || this.direction == 3) 
				&& (y1 < clipY + height && clipY < y2)) {
			flag = true;
		}
		return flag;
	}

	@Override
	public void paintText(Document2 doc, Element2  lineElem,
			DocAttrs awEvent, ViewSpan currentSpan, LayoutState state) {
		
		AttributeSet2 elemAttr = element.getAttributes();
		AttributeSet2 lineAttr = lineElem == null ? null : 
			lineElem.getAttributes();
		
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		// Font, colour and attributes combine the element's attributes with the line element's,
		// which may be null.
		EIOCmpstFont font = FontCache.getCmpstFontForView(elemAttr, lineAttr, asm, false);
		fontMetrics = FontCache.getCmpstMetrics(font);
		fontColor = asm.getFontColorForView(elemAttr, lineAttr, false,
				currentSpan.reverseColor, state.defaultColor);
		fontInfo = asm.getCharFontAttrsForView(
				awEvent.attrFilter, elemAttr, lineAttr, element.getOtherAttr());
		hidden = fontInfo.hidden;
		farEast = asm.isFarEastScript(elemAttr, lineAttr);
		this.symbolType = font.symbol;
		// Direction from the layout state is stored here and may be replaced later by
		// updatePlaceHolder from the placeholder's first character.
		this.direction = state.direction;
		// 隐藏文字使用固定的标记值
		if(this.fontInfo.hidden) {
			this.fontInfo.flags = 18;
		}
	}

	@Override
	public byte getFlags() {
		return placement;
	}

	@Override
	public FloatRectangle modelToView(long pos, boolean backward,
			FloatRectangle shape) {
		Document2 doc = getDocument();
		FloatRectangle rect = getViewBounds(shape);
		long start = getStartOffset(doc);
		float x = rect.x, y = rect.y;
		// Builds a zero-width caret at the leading or trailing edge of the bounds. Direction 1
		// mirrors 0, and the default case, direction 3, mirrors 2.
		switch(this.direction) {
			case 0:
				if(pos <= start) {
					x = rect.x - (0);
				} else {
					x = rect.x + rect.width + (0);
				}
				break;
			case 1:
				if(pos > start) {
					x = rect.x - (0);
				} else {
					x = rect.x + rect.width + (0);
				}
				break;
			case 2:
				if(pos > start) {
					y = rect.y + rect.height + (0);
				} else {
					y = rect.y - (0);
				}
				break;
			default:
				if(pos <= start) {
					y = rect.y + rect.height + (0);
				} else {
					y = rect.y - (0);
				}
				break;
		}
		rect.setBounds(x, y, 0, fontMetrics.getHeight(fontInfo));
	    return rect;
	}
	
	public void setModel(Element2 elem) {
		this.element = elem;
	}

	@Override
	public long viewToModel(float x, float y, boolean[] rtl, boolean bidi) {
		Document2 doc = getDocument();
		boolean endEdge;
		// The click is compared with the view's midpoint along its direction; past the midpoint in
		// reading order, the end offset is returned and rtl[0] is set.
		if(this.direction == 0) {
			endEdge = x > (this.originX + ((width) / 2)) ? true : false;
		} else if(this.direction == 1) {
			endEdge = x < (this.originX + ((width) / 2)) ? true : false;
		} else if(this.direction == 2) {
			endEdge = y > (this.originY + ((height) / 2)) ? true : false;
		} else {
			endEdge = y < (this.originY + ((height) / 2)) ? true : false;
		}
		if(endEdge) {
			rtl[0] = true;
			return getEndOffset(doc);
		}
		rtl[0] = false;
		return getStartOffset(doc);
	}

	@Override
	public void setVerticalAlign(byte align) {}

	@Override
	public Color getColor() {
		return fontColor;
	}
}
