/*
 * Lays out and paints one form field inline in text: a check box (field ID 132) drawn as a square
 * with an optional X, or a drop-down (ID 133) that shows the text of its selected item. paintText
 * reads the field's state from the document's field handlers and fills fontMetrics, charAttrs,
 * fixedWidth, displayChars and defaultWidth, so it has to run before computeSpan, measureText,
 * findBreakPosition or paint, which all read those fields. findBreakPosition stores the measured
 * size into the width or the height, depending on direction, and paint then draws from originX and
 * originY. Offsets are relative: the start is the start of the nearest ancestor of type 3 or 4
 * plus offsetInParent, and the length is spanLength.
 */
package app.layout;

import android.graphics.Canvas;

import com.android.java.awt.Color;
import com.android.java.awt.Font;
import com.android.java.awt.Paint;
import com.android.java.awt.Rectangle;

import emo.commonkit.FillPaintKit;
import emo.commonkit.Units;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonpg.PgTextUtils;
import emo.dialog.texture.TextureGradientPaint;
import emo.ebeans.Theme;
import emo.ofd.control.OFDGraphicsUtil;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttrFilter;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.wp.model.WPStyleManager;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import layout.view.FloatRectangle;
import layout.view.LayoutView;
import layout.view.ScaleProvider;
import layout.view.TextLayoutView;

public class FormFieldView extends BaseView implements TextLayoutView, Poolable {

	/**
	 * 字体信息
	 */
	protected EIOCmpstFontMetrics fontMetrics;
	/**
	 * Text colour resolved in paintText; paint uses it when there are no text effects, or when a
	 * solid fill carries no paint of its own.
	 */
	protected Color paintColor;
	protected CharAttrs charAttrs;

	/**
	 * Offset of this view from the start of the enclosing element found by getParentElemStart; set
	 * through setLineNumber.
	 */
	protected int offsetInParent;
	/**
	 * Number of document positions this view covers; getEndOffset adds it to the start offset, and
	 * findBreakPosition sets it to 0 when the field does not fit.
	 */
	protected int spanLength;

	/**
	 * 显示类型，窗体域根据这个显示相应内容（132 复选框，133 下拉框）
	 */
	private int fieldType;
	// 分别是setLineWidth,setAscent
	public float leftPad;
	public float bottomPad;
	/**
	 * Set by setBreakable and returned by isLastLine; nothing else reads it.
	 */
	private boolean checked;

	/**
	 * Set by setTabAlign and returned by getBidiLevel.
	 */
	private byte mode;
	/**
	 * Both nibbles are tested in measuring: if either is non-zero, the aligned measuring path is
	 * used.
	 */
	private byte alignType;
	/**
	 * Set by setBidiLevel and returned by getFlags.
	 */
	public byte fillMode;

	private byte fontFlags;
	private TextEffectAttrs textEffects;
	/**
	 * Cached gradient paint; paintText sets it to null, and paint builds it once, then only moves
	 * it to the current bounds.
	 */
	private TextureGradientPaint texturePaint;

	/**
	 * Whether the check box is drawn with an X.
	 */
	private boolean crossed;
	/**
	 * Side length of the check box, used as its width and as its ascent.
	 */
	private float fixedWidth;
	private boolean auto;

	/**
	 * Width used for a drop-down that has no item text, set to 6.6 times the font size.
	 */
	private float defaultWidth;
	/**
	 * Characters of the drop-down item that is shown; null when no item text is available.
	 */
	private char[] displayChars;
	private String[] dropDownItems;

	/**
	 * Passed to every width measurement; isMultiLine also returns it.
	 */
	private boolean farEastScript;
	private boolean hidden;

	/**
	 * Pool bookkeeping: the block and the index within it are set by the pool, and free records
	 * whether recycle still has to unregister this view.
	 */
	private MemBlock memBlock;
	private int blockIndex;
	private boolean free = true;

	public FormFieldView(Element2 textElem) {
		setSourceElement(textElem);
	}

	/**
	 * In vertical directions (anything but 0 and 1) the square uses height minus 1 as its side and
	 * is shifted 2 left; horizontally it uses width minus 1 and is shifted 2 up. Any field type
	 * other than 132 gets a grey rectangle over the full bounds instead.
	 */
	private void drawCheckBox(float x, float y, float width, float height, GraphicsContext context, float paintZoom) {
		if (fieldType == 132) {
			if (direction != 0 && direction != 1) {
				context.drawRect(x - 2, y, height - 1, height - 1, paintZoom);
				if (crossed) {
					context.drawX(x - 2, y, height - 1, height - 1, paintZoom);
				}
			} else {
				context.drawRect(x, y - 2, width - 1, width - 1, paintZoom);
				if (crossed) {
					context.drawX(x, y - 2, width - 1, width - 1, paintZoom);
				}
			}
		} else {
			context.drawGrayRect(x, y, width, height, paintZoom);
		}
	}

	@Override
	public float getTextAscent(Document2 document) {
		// A check box reports its side length so that the line's ascent is tall enough for the
		// box.
		return fieldType == 132 ? fixedWidth : fontMetrics.getHeight(charAttrs);
	}

	/**
	 * 计算域内容的长度，isPainting 为真时加上边框间距
	 */
	@Override
	public float computeSpan(Document2 document, DocAttrs docAttrs, ViewSpan span, long startOffset, long endOffset,
			boolean isPainting) {
		// For a check box or a drop-down without text, the fixed width is used; otherwise the
		// display characters are measured. When painting, the border space on the leading side is
		// added.
		float result;
		if (fieldType == 132) {
			result = fixedWidth;
		} else {
			if (displayChars == null) {
				result = defaultWidth;
			} else {
				// The plain path is taken only when alignType is 0 and direction is 2 or 3; every
				// horizontal view takes the aligned path.
				if (((byte) (alignType >> 4)) != 0 || (alignType & 15) != 0 || direction == 0 || direction == 1) {
					result = BorderUtil.measureCharsWithAlign(displayChars, fontMetrics, charAttrs, document, docAttrs,
							span, originY, null, offsetInParent, farEastScript, alignType, direction, docAttrs.wrapWidth,
							Float.MAX_VALUE, 0);
					if (isPainting) {
						if (direction != 0 && direction != 1) {
							if (getBorder() != null) {
								// For vertical text the top space of the border is added; for
								// horizontal text, the left space.
								result += ((BoxBorder) getBorder()).getTopSpace();
							}
						} else {
							if (getBorder() != null) {
								result += ((BoxBorder) getBorder()).getLeftSpace();
							}
						}
					}
				} else {
					result = BorderUtil.measureChars(displayChars, fontMetrics, charAttrs, originY, null, offsetInParent,
							farEastScript, direction, docAttrs.wrapWidth, Float.MAX_VALUE, fontFlags);

					if (isPainting) {
						if (getBorder() != null) {
							result += ((BoxBorder) getBorder()).getBottomSpace();
						}
					}
				}
			}
		}
		// A constant 3 of padding, which measureText and findBreakPosition also add so that all
		// three sizes agree; for example, fixedWidth 12 gives 15.
		return result + 3;
	}

	@Override
	public void setWrapped(boolean wrapped) {

	}

	@Override
	public void setAlignment(byte align) {
		this.alignType = align;
	}

	@Override
	public float getSpaceWidth(boolean flag) {
		// The flag is ignored: vertical directions return the border's right space, horizontal
		// ones its top space, and the result is 0 without a border.
		return this.border != null
				? direction != 0 && direction != 1
						? ((BoxBorder) this.border).getRightSpace()
						: ((BoxBorder) this.border).getTopSpace()
				: 0;
	}

	/**
	 * 是否换行
	 */
	@Override
	public boolean hasLineBreak() {
		return true;
	}

	/**
	 * 文本style
	 */
	@Override
	public TextEffectAttrs getTextStyle() {
		return textEffects;
	}

	@Override
	public float measureText(Document2 document, DocAttrs docAttrs, ViewSpan span) {
		// Same measurement as computeSpan without the border space, including the extra 3.
		if (fieldType == 132) {
			return fixedWidth + 3;
		} else {
			if (displayChars == null) {
				return defaultWidth + 3;
			}
			if (((byte) (alignType >> 4)) != 0 || (alignType & 15) != 0 || direction == 0 || direction == 1) {
				return BorderUtil.measureCharsWithAlign(displayChars, fontMetrics, charAttrs, document, docAttrs, span,
						originY, null, offsetInParent, farEastScript, alignType, direction, docAttrs.wrapWidth,
						Float.MAX_VALUE, 0) + 3;
			} else {
				return BorderUtil.measureChars(displayChars, fontMetrics, charAttrs, originY, null, offsetInParent,
						farEastScript, direction, docAttrs.wrapWidth, Float.MAX_VALUE, fontFlags) + 3;
			}
		}
	}

	@Override
	public void setLineSpacing(float spacing) {
	}

	@Override
	public boolean isLastLine() {
		return checked;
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
		return alignType;
	}

	@Override
	public byte getAlign() {
		return 0;
	}

	@Override
	public void setBreakable(boolean breakable) {
		this.checked = breakable;
	}

	@Override
	public void setLineIndex(int index) {
		// Derives the length from the current offsetInParent, so setLineNumber has to be called
		// first; for example, offsetInParent 5 and index 6 give spanLength 1.
		spanLength = index - offsetInParent;
	}

	@Override
	public float getLineHeight(Document2 document) {
		return getTextAscent(document) + getDescent();
	}

	@Override
	public LayoutView splitView(Document2 document, long position, long position2) {
		// Returning null means this view is never split across lines.
		return null;
	}

	@Override
	public void setEndOffset(long offset) {

	}

	/**
	 * 剩余空间足够时，按 U+0640 字符的宽度加宽本域。
	 *
	 * @param align 为 0 时加宽宽度，否则加宽高度
	 * @param pos 可用空间
	 * @return 加宽的量，空间不够时为 0
	 */
	@Override
	public float adjustForAlign(byte align, float pos) {
		// Example: with pos 10 and a U+0640 width of 4, the width (or height) grows by 4 and 4 is
		// returned; with pos 4, 4 − 4 is not above 0, so nothing changes and 0 is returned.
		float charWidth = fontMetrics.charWidth_Complex('\u0640', charAttrs, farEastScript, fontFlags);
		if ((pos - charWidth) > 0) {
			if (align == 0) {
				width += charWidth;
			} else {
				height += charWidth;
			}
			return charWidth;
		}
		return 0.0f;
	}

	@Override
	public void setLineWidth(float value) {
		leftPad = value;
	}

	@Override
	public float getBaseline() {
		return 0;
	}

	@Override
	public synchronized void dispose() {
		// Clears the measured and painted state, disposes the owned text effects, then returns the
		// view to the pool through recycle.
		super.dispose();

		fontMetrics = null;
		paintColor = null;
		offsetInParent = spanLength = 0;
		width = height = 0;

		dropDownItems = null;
		displayChars = null;
		if (textEffects != null) {
			textEffects.dispose();
			textEffects = null;
		}
		texturePaint = null;
		recycle();
	}

	@Override
	public CharAttrs getTextModel() {
		return charAttrs;
	}

	@Override
	public EIOCmpstFontMetrics getFontMetrics() {
		return fontMetrics;
	}

	@Override
	public int getStartIndex() {
		// Returns the span length, not an offset.
		return spanLength;
	}

	@Override
	public float getAdjustPosition() {
		return charAttrs.adjustPosition;
	}

	@Override
	public float getAlignment(int axis) {
		// For axis 1 returns ascent as a fraction of height: ascent 12 and height 16 give 0.75;
		// every other axis gives 0.
		if (axis == 1) {
			float h = fontMetrics.getHeight(charAttrs);
			return fontMetrics.getAscent(charAttrs) / h;
		}
		return 0;
	}

	@Override
	public Object getCopy() {
		// fontMetrics and paintColor are shared with this view, while textEffects and the
		// dropDownItems array are cloned. Fields not assigned here, such as charAttrs,
		// displayChars, alignType and the size, start unset in the copy.
		FormFieldView copyView = new FormFieldView(this.element);
		copyView.offsetInParent = offsetInParent;
		copyView.spanLength = spanLength;
		copyView.fontMetrics = fontMetrics;
		copyView.paintColor = paintColor;
		copyView.bottomPad = bottomPad;
		copyView.leftPad = leftPad;

		copyView.fontFlags = fontFlags;
		copyView.textEffects = textEffects != null ? (TextEffectAttrs) textEffects.clone() : null;

		copyView.fieldType = fieldType;

		copyView.crossed = crossed;
		copyView.fixedWidth = fixedWidth;

		copyView.auto = auto;
		copyView.dropDownItems = dropDownItems != null ? dropDownItems.clone() : null;
		copyView.defaultWidth = defaultWidth;

		return copyView;
	}

	@Override
	public long getElemEnd(Document2 d) {
		// Ends of the leaf element that contains this view's start offset.
		return d.getLeafEndOffset(getStartOffset(d));
	}

	@Override
	public long getElemStart(Document2 d) {
		return d.getLeafStartOffset(getStartOffset(d));
	}

	@Override
	public long getEndOffset(Document2 d) {
		// The start is the ancestor element's start plus offsetInParent, so the end follows from
		// it by adding spanLength.
		return getStartOffset(d) + spanLength;
	}

	@Override
	public int getIndexInBlock() {
		return blockIndex;
	}

	@Override
	public MemBlock getMemBlock() {
		return memBlock;
	}

	@Override
	public int getOffset() {
		return offsetInParent;
	}

	@Override
	public long getPosStepCoord(long offset, boolean forward, boolean preferEnd, boolean[] biasReturn,
			boolean caretFirst) {
		long result;
		// A negative offset means the caret enters the view from outside. −1 with direction 1 or
		// 3, or another negative value with direction 0 or 2, lands one past the start with bias
		// true; every other case lands one before the end with bias false.
		if (offset < 0) {
			Document2 doc = getDocument();
			boolean directionCheck = offset == -1 ? direction == 1 || direction == 3
					: direction == 0 || direction == 2;

			if (directionCheck) {
				biasReturn[0] = true;
				result = getStartOffset(doc) + 1;
			} else {
				biasReturn[0] = false;
				result = getEndOffset(doc) - 1;
			}
		} else {
			// Directions 1 and 3 run backwards, so the step direction is flipped before
			// delegating.
			boolean nextForward = direction == 1 || direction == 3 ? !forward : forward;
			result = getPosStepOffset(offset, nextForward, preferEnd, biasReturn, caretFirst);
		}
		return result;
	}

	@Override
	public long getPosStepOffset(long position, boolean forward, boolean prevPreferEnd, boolean[] biasReturn,
			boolean caretFirst) {
		Document2 doc = getDocument();
		// −1 and −2 are the same sentinels this method returns below: −1 re-enters at the end, −2
		// at the start.
		if (position == -1) {
			biasReturn[0] = false;
			return getEndOffset(doc) - 1;
		}
		if (position == -2) {
			biasReturn[0] = true;
			return getStartOffset(doc) + 1;
		}
		long pos;
		// Example: start 10 and spanLength 1 give end 11. Stepping forward from 10 yields 11 with
		// bias true; stepping forward from 11 yields 12, which is past the end, so −2 is returned.
		// biasReturn is written only at the boundaries.
		if (forward) {
			pos = position + 1;
			long endOffset = getEndOffset(doc);
			if (pos > endOffset) {
				return -2;
			}
			if (pos == endOffset) {
				biasReturn[0] = true;
			}
		} else {
			pos = position - 1;
			long startOffset = getStartOffset(doc);
			if (pos < startOffset) {
				return -1;
			}
			if (pos == startOffset) {
				biasReturn[0] = false;
			}
		}
		return pos;
	}

	@Override
	public long getStartOffset(Document2 d) {
		return getParentElemStart(d) + offsetInParent;
	}

	@Override
	public int getType() {
		// Type code of this view; getParentElemStart compares other views' codes (3 and 4) the
		// same way.
		return 67;
	}

	@Override
	public byte getBidiLevel() {
		return mode;
	}

	@Override
	public void setHighlighted(boolean flag) {
	}

	@Override
	public void setLength(int length) {
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isInPaintArea(float clipX, float clipY, float clipW, float clipH) {
		// Zero-sized views or clips are never painted. After this check, cW and cH become the
		// right and bottom edges including insets, and only the axis the text flows along is
		// tested for overlap.
		float cX = originX - leftInset;
		float cY = originY - topInset;
		float cW = width;
		float cH = height;
		if (clipW <= 0 || clipH <= 0 || cW <= 0 || cH <= 0) {
			return false;
		} else {
			cW = width + (originX + rightInset);
			cH = height + (originY + bottomInset);
			if ((direction == 0 || direction == 1) && (cX < clipX + clipW && clipX < cW)) {
				return true;
			} else if ((direction == 2 || direction == 3) && (cY < clipY + clipH && clipY < cH)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void paintText(Document2 document, Element2 element2, DocAttrs docAttrs, ViewSpan span, LayoutState cp) {
		// Font, colour and character attributes come from one of three sources: the zoomed font in
		// field mode, a fixed style for content kinds 14 and 27, or the filter's attributes
		// otherwise.
		AttributeSet2 atts = this.element.getAttributes();
		AttributeSet2 atts2 = element2 == null ? null : element2.getAttributes();

		boolean isCalcTextLayout;

		WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
		AttrFilter filter = docAttrs.attrFilter;
		boolean isFourAttrs = filter.fieldMode;

		if (isFourAttrs) {
			EIOCmpstFont f = FontCache.getZoomedCmpstFont(atts, atts2, styleManager, false);
			// Content kind 23 rescales the font to the size of style 30; for example, a style size
			// of 20 against a font of 10 gives factor 2, assuming Units.scale is 1.
			if (docAttrs.attrFilter.contentKind == 23) {
				ESimpleAttributeSet baseStyle = new ESimpleAttributeSet(styleManager.getStyle(30));
				float s = styleManager.getFontSize(baseStyle, baseStyle) * Units.scale;
				f = FontCache.deriveZoomedFont(f, s / f.getSize());
			}

			fontMetrics = FontCache.getCmpstMetrics(f);
			paintColor = styleManager.getFontColorForView(atts, atts2, false, span.reverseColor, cp.defaultColor);
			isCalcTextLayout = true;
		} else if (filter.contentKind == 14 || filter.contentKind == 27) {
			// 按指定样式取字体和属性
			int styleId = filter.contentKind == 27 ? 89 : 0;
			fontMetrics = FontCache.getCmpstMetrics(FontCache.getStyleCmpstFont(styleManager, atts, atts2, styleId));
			paintColor = styleManager.getNormalColor();
			ESimpleAttributeSet styleSet = new ESimpleAttributeSet(
					styleManager.getStyle(styleManager.getStyleIndexByID(styleId)));
			textEffects = styleManager.getTextEffectAttrsForView(styleSet, styleSet, this.element.getOtherAttr());
			charAttrs = styleManager.getCharFontAttrsForView(styleSet, styleSet, this.element.getOtherAttr());
			farEastScript = styleManager.isFarEastScript(atts, atts2);
			charAttrs.hidden = styleManager.isHiddenForView(atts, atts2, docAttrs, true);
			charAttrs.fieldHidden = styleManager.isFieldHidden(atts);
			charAttrs.inField = styleManager.isField(atts);
			isCalcTextLayout = false;
		} else {
			isCalcTextLayout = true;
		}

		if (isCalcTextLayout) {
			charAttrs = styleManager.getCharFontAttrsForView(docAttrs.attrFilter, atts, atts2,
					this.element.getOtherAttr());
			textEffects = styleManager.getTextEffectAttrsForView(docAttrs.attrFilter, atts, atts2,
					this.element.getOtherAttr());
			farEastScript = styleManager.isFarEastScript(atts, atts2);

			// In word documents the colour is black for content types 1 and 3, and otherwise the
			// link colour resolved through the enclosing page container.
			if (TextControl.isWordType(document.getContentType())) {
				charAttrs.fontColor = (getDocument().getContentType() == 1 || getDocument()
						.getContentType() == 3) ?
						Color.BLACK
						: PgTextUtils.resolveLinkColor(this, (PageContainerView) findContainerParent(), document);
				charAttrs.styleIndex = PgTextUtils.resolveLinkStyle((byte) charAttrs.styleIndex, this.element, element2,
						document);
			}
		}
		hidden = charAttrs.fieldHidden || charAttrs.hidden;

		FormFieldHandler formHandler = (FormFieldHandler) document.getHandler(25);
		// The field type comes from the field that encloses this view's start offset.
		Field field = ((FieldHandler) document.getHandler(4)).getOutsideField(getStartOffset(document));
		fieldType = field.getFieldID();
		if (fieldType == 132) {
			// When the handler's fill flag is set, the form-filling value decides the X; otherwise
			// the field's checked state does.
			crossed = formHandler.isCheckBoxFilledFlag() ? formHandler.isCheckBoxFormFillingVal(field)
					: formHandler.isChecked(field);
			auto = formHandler.isAuto(field);
			// An auto-sized box takes the font size scaled to dp; otherwise the field's exact size
			// times Units.scale.
			fixedWidth = auto ? Theme.scaleDp((int) styleManager.getFontSize(atts, atts2))
					: formHandler.getExactlyValue(field) * Units.scale;
		} else if (fieldType == 133) {
			dropDownItems = formHandler.getDropDownItems(field);
			// An out-of-range index falls back to the first item. A null item or an empty list
			// uses the default width instead: font size 10 gives 66.
			int i = formHandler.getDropDownFormFillingVal(field);

			if (dropDownItems != null) {
				if (i < 0 || i >= dropDownItems.length) {
					if (dropDownItems.length > 0 && dropDownItems[0] != null) {
						displayChars = dropDownItems[0].toCharArray();
					} else {
						defaultWidth = styleManager.getFontSize(atts, atts2) * 6.6f;
					}
				} else {
					if (dropDownItems[i] != null) {
						displayChars = dropDownItems[i].toCharArray();
					} else {
						defaultWidth = styleManager.getFontSize(atts, atts2) * 6.6f;
					}
				}
			} else {
				defaultWidth = styleManager.getFontSize(atts, atts2) * 6.6f;
			}
		}

		// Border and shading are built only in field mode and only when the filter is not
		// read-only.
		if (filter.fieldMode && !filter.readOnly) {
			this.border = BorderUtil.createBorderInfo(document, element2, this);
			this.shading = BorderUtil.createBorderInfoAlt(document, element2, this);
		}

		// Hidden text is switched to style 18.
		if (charAttrs.hidden) {
			charAttrs.styleIndex = 18;
		}
		// Dropped so that the next paint builds the gradient from the effects just resolved.
		texturePaint = null;
	}

	@Override
	public byte getFlags() {
		return fillMode;
	}

	@Override
	public FloatRectangle modelToView(long startOffset, boolean before, FloatRectangle rect) {
		// Returns a caret rectangle of zero width (or zero height in vertical directions), as tall
		// as the ascent, on the leading edge for offsets at or before the start and on the
		// trailing edge otherwise.
		Document2 doc = getDocument();
		FloatRectangle result = getViewBounds(rect);
		float x = result.x;
		float y = result.y;
		if (startOffset <= getStartOffset(doc)) {
			switch (direction) {
				case 0:
					x -= leftInset;
					break;
				case 1:
					x += result.width;
					break;
				case 2:
					break;
				default:
					y += result.height;
					break;
			}
		} else {
			switch (direction) {
				case 0:
					x = x + result.width + rightInset;
					break;
				case 1:
					break;
				case 2:
					y += result.height;
					break;
				default:
					break;
			}
		}

		if (direction == 0 || direction == 1) {
			result.setBounds(x, y, 0, getTextAscent(doc));
		} else {
			result.setBounds(x, y, getTextAscent(doc), 0);
		}
		return result;
	}

	public void setSourceElement(Element2 sourceElement) {
		this.element = sourceElement;
	}

	@Override
	public byte getTabAlign() {
		return 0;
	}

	/**
	 * Unregisters only once: after the first call, free is true until setFreeFlag clears it again.
	 */
	public void recycle() {
		if (!free) {
			PageViewFactory.instance.unregister(this);
			free = true;
		}
	}

	@Override
	public synchronized void paint(Canvas canvas, GraphicsContext g, ScaleProvider sheet, float offsetX, float offsetY,
			float paintZoom) {
		Document2 document = getDocument();
		// Text, highlight, effects, box, drop-down text and decoration are drawn in this order;
		// the font, colour and effects of g are restored at the end.
		OFDGraphicsUtil.drawTextChars(g, this, displayChars);

		float x = originX + offsetX;
		float y = originY + offsetY;

		BorderUtil.paintHighlight(g, offsetX, offsetY, this, this.element, document, charAttrs, direction, false,
				paintZoom);

		Color c = g.getColor();

		if (textEffects != null) {
			float w = 0f;
			// The gradient's line width is adjusted for direction while the paint is built, and
			// restored after the paint is set below.
			if (textEffects.fill != null && (textEffects.fill.type == 2)
					&& (textEffects.fill.gradient != null)) {
				TextLineStyle gradientStyle = textEffects.fill.gradient;
				w = gradientStyle.lineWidth;
				textEffects.fill.gradient.lineWidth = BorderUtil.adjustLineWidth(direction, w);
			}
			g.setTextEffectAttrs(textEffects);
			if (textEffects.border != null && (textEffects.border.lineStyle != null)) {
				float tmp = textEffects.border.lineStyle.lineWidth;
				textEffects.border.lineStyle.lineWidth = BorderUtil.adjustLineWidth(direction, tmp);

				g.setBorderPaint(FillPaintKit.createGradientFromView(textEffects.border.lineStyle,
						FontCache.getRect(x, y, width, height, paintZoom)));
				// The border line width is restored right away so that the shared style is not
				// left altered.
				textEffects.border.lineStyle.lineWidth = tmp;
			}

			if (textEffects.fill != null && textEffects.fill.type > 0) {
				Paint pt;
				if (textEffects.fill.type == 1) {
					pt = textEffects.fill.solid.paint;
					if (pt == null) {
						pt = paintColor;
					}
					g.setPaint(pt);

				} else if (textEffects.fill.type == 2) {
					Rectangle r = FontCache.getRect(x, y, width, height, paintZoom);
					if (texturePaint == null) {
						texturePaint = FillPaintKit.createGradientFromView(textEffects.fill.gradient, r);
					} else {
						texturePaint.setBounds(r);
					}
					g.setPaint(texturePaint);

					if (textEffects.fill.gradient != null) {
						textEffects.fill.gradient.lineWidth = w;
					}
				} else if (textEffects.fill.type == 3) {
					Rectangle r = FontCache.getRect(x, y, width, height, paintZoom);
					pt = FillPaintKit.createImagePaintFromView(textEffects.fill.texture, r);
					g.setPaint(pt);
				} else if (textEffects.fill.type == 4) {
					pt = FillPaintKit.createTexturePaintFromView(textEffects.fill.pattern);
					g.setPaint(pt);
				}
			} else {
				g.setColor(paintColor);
			}
		} else {
			g.setColor(paintColor);
		}

		// Drawn with whatever paint or colour was just set.
		drawCheckBox(x, y, width, height, g, paintZoom);

		Font save = g.getFont();

		Font font = fontMetrics.getFont();
		g.setFont(paintZoom == 1 ? font : FontCache.deriveZoomedFont((EIOCmpstFont) font, paintZoom), charAttrs);

		float textX;
		// Vertical text moves along x by the box side or the ascent, and shifts y by the border's
		// bottom space (direction 2) or minus its top space. Horizontal text moves the baseline
		// down and starts after the border's left space.
		if (direction != 0 && direction != 1) {
			textX = x + (fieldType == 132 ? fixedWidth : fontMetrics.getAscent(charAttrs));
			if (this.border != null) {
				if (direction == 2) {
					y += ((BoxBorder) this.border).getBottomSpace();
				} else {
					y -= ((BoxBorder) this.border).getTopSpace();
				}
			}
		} else {
			y += fieldType == 132 ? fixedWidth : fontMetrics.getAscent(charAttrs);
			textX = x + (this.border == null ? 0 : ((BoxBorder) this.border).getLeftSpace());
		}

		// Direction 1 starts from the right edge, and direction 3 from the bottom edge.
		if (direction == 1) {
			textX += width;
		} else if (direction == 3) {
			y += height;
		}

		// Only a drop-down draws characters here; a check box is only the square drawn above.
		if (fieldType == 133 && displayChars != null) {
			BorderUtil.drawText(displayChars, displayChars.length, textX, y, g, fontMetrics, null,
					offsetInParent, 0, direction, alignType, farEastScript, 0, 0, paintZoom);

		}

		// The current paint is kept in the attributes when they request it.
		if (charAttrs.capturePaint) {
			charAttrs.savedPaint = g.getPaint();
		}
		BorderUtil.paintDecoration(this, charAttrs, g, fontMetrics, textX, y, offsetX, offsetY, width, height, leftPad,
				bottomPad, direction, alignType, fontFlags, paintZoom);

		g.setFont(save);
		g.setColor(c);

		if (textEffects != null) {
			g.setTextEffectAttrs(TextEffectAttrs.NONE);
		}
	}

	@Override
	public void setAscent(float ascent) {
		bottomPad = ascent;
	}

	/**
	 * Walks up to the first ancestor whose type is 3 or 4 and uses its element start; the result
	 * is 0 when there is none.
	 */
	public long getParentElemStart(Document2 d) {
		LayoutView viewParent = getParent();
		while (viewParent != null) {
			if (viewParent.getType() != 3 && viewParent.getType() != 4) {
				viewParent = viewParent.getParent();
			} else {
				return viewParent.getElemStart(d);
			}
		}
		return 0;
	}

	@Override
	public void setBidiLevel(byte level) {
		fillMode = level;
	}

	@Override
	public void setLineNumber(int lineNumber) {
		offsetInParent = lineNumber;
	}

	/**
	 * Returns the nearest PageContainerView ancestor, or null when none exists, because the loop
	 * ends with viewParent null.
	 */
	public final LayoutView findContainerParent() {
		LayoutView viewParent = getParent();
		while (viewParent != null) {
			if (!(viewParent instanceof PageContainerView)) {
				viewParent = viewParent.getParent();
			} else {
				return viewParent;
			}
		}
		return viewParent;
	}

	public boolean hasEastAsianChars() {
		// Picks the descent in getDescent: one Asian character among the display text selects the
		// Asian-specific height.
		if (displayChars != null) {
			int len = displayChars.length;
			for (int i = 0; i < len; i++) {
				if (FontUtil.isAsianChar(displayChars[i], farEastScript)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void setFreeFlag(boolean free) {
		this.free = free;
	}

	@Override
	public void setIndexInBlock(int index) {
		blockIndex = index;
	}

	@Override
	public void setMemBlock(MemBlock memBlock) {
		this.memBlock = memBlock;
	}

	@Override
	public int findBreakPosition(Document2 document, DocAttrs docAttrs, LayoutState context, ViewSpan span,
			float wrapWidth, int flag, Element2 element2) {
		// Stores the measured size plus 3 in the width, or in the height for vertical directions.
		// It returns 1 and zeroes spanLength when the size exceeds wrapWidth and bit 4 of flag is
		// clear; for example, fixedWidth 12 and wrapWidth 10 give 15 > 10, so the result is 1.
		boolean ret = false;
		float w;
		if (fieldType == 132) {
			w = fixedWidth;
		} else {
			if (displayChars == null) {
				w = defaultWidth;
			} else {
				w = fontMetrics.charsWidth(displayChars, 0, displayChars.length, charAttrs, true, fontFlags);
			}
		}
		width = w + 3;
		if (direction == 0 || direction == 1) {
			setWidth(width);
		} else {
			setHeight(width);
		}

		if (width > wrapWidth && !TextLayout.isBitSet(flag, 4)) {
			spanLength = 0;
			ret = true;
		}
		return ret ? 1 : 0;
	}

	@Override
	public void setTabAlign(byte mode) {
		this.mode = mode;
	}

	@Override
	public float getDescent() {
		if (hasEastAsianChars()) {
			return fontMetrics.getAsiaCharSpecialHeight(charAttrs);
		}
		return fontMetrics.getNoAsiaCharSpecialHeight(charAttrs);
	}

	@Override
	public long viewToModel(float targetX, float targetY, boolean[] returnIsLineLastOffset,
			boolean disableHorizontalAdjustment) {
		Document2 doc = getDocument();
		// Clicks on the first half map to the start offset with the flag true, and the rest to the
		// end; for example, x 100 and width 20 send 105 to the start.
		if (targetX < getX() + (getWidth() / 2)) {
			returnIsLineLastOffset[0] = true;
			return getStartOffset(doc);
		} else {
			returnIsLineLastOffset[0] = false;
			return getEndOffset(doc);
		}
	}

	@Override
	public void setVerticalAlign(byte align) {

	}

	@Override
	public Color getColor() {
		return paintColor;
	}
}
