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
import emo.commonkit.Units;
import emo.commonkit.FillPaintKit;
import emo.commonkit.border.BoxBorder;
import emo.commonkit.MemBlock;
import emo.commonkit.Poolable;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.commonkit.font.GraphicsContext;
import emo.dialog.texture.TextureGradientPaint;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.view.BaseView;
import emo.simpletext.view.CharAttrs;
import emo.simpletext.view.DocAttrs;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.RowView;
import emo.simpletext.view.TextEffectAttrs;
import emo.simpletext.view.TextFillAttrs;
import emo.simpletext.view.TextLayout;
import emo.simpletext.view.TextLineStyle;
import emo.simpletext.view.ViewSpan;
import emo.wp.model.WPStyleManager;

/**
 * 文本段落块内包含的连续的字符构成的最小显示单元。
 */
public class TextRunView5 extends BaseView implements TextLayoutView, Poolable {
	/**
	 * 字符数组
	 */
	private char[] chars;

	private boolean free = true;

	/**
	 * 文本字符属性模型
	 */
	protected CharAttrs charFontAttrs;
	/**
	 * 该对象内的文本字符串的首字符位置的在文本段落块内的偏移位置
	 */
	protected int offset;
	/**
	 * 该对象内的文本字符串的包含的字符个数
	 */
	protected int length;
	/**
	 * 文本字符串的字体度量信息
	 */
	protected EIOCmpstFontMetrics fontMetrics;
	/**
	 * 文本字符串的前景色
	 */
	protected Color color;

	/**
	 * 是否为隐藏文字
	 */
	private boolean hidden;

	/**
	 * 是否为远东文字
	 */
	private boolean farEast;
	/**
	 * 是否是阿拉伯文字
	 */
	private boolean arabic;

	/**
	 * 排版模式标志
	 */
	public byte layoutKind;
	/**
	 * 排版模式标志
	 */
	private byte modeFlags;

	/**
	 * 字体标志
	 */
	public int fontFlags;

	/**
	 * 文本特效
	 */
	private TextEffectAttrs effectAttrs;

	/**
	 * 文本对齐方式，高4位为水平对齐，低4位为垂直对齐
	 */
	private byte verticalAlign;

	/**
	 * 笔记文本类型
	 */
	private int textType;

	/**
	 * 对象所属的内存块
	 */
	private MemBlock memBlock;

	/**
	 * 对象在内存块中的索引位置
	 */
	private int indexInBlock;

	/**
	 * 水平方向扩展跨度
	 */
	public float extraX;
	/**
	 * 垂直方向扩展跨度
	 */
	public float extraY;

	/**
	 * 文本双向连接标志
	 */
	private boolean textBidiJoint;

	/**
	 * 构造器。
	 *
	 * @param element 本对象所属的元素。
	 */
	public TextRunView5(Element2 element) {
		setElement5(element);
	}


	// 获取文本字符串中在文档模型中位与offStart与offEnd间的所有字符组成的字符数组
	private char[] getCharacters(Document2 document, long offStart, long offEnd) {
		if (textType != 2) { // 缓存整段文本
			if (chars == null) {
				chars = BorderUtil.getViewText(document, this, getStartOffset(document)).toCharArray();
			}
			return chars;
		}
		char[] buff1;
		if (arabic) {// 阿拉伯文字以段为单位取文本
			long paraStart = offStart;
			long paraEnd = offEnd;
			LayoutView pv = getParent();
			while (pv != null) {
				if (pv.getType() == 3 || pv.getType() == 4) {
					paraStart = pv.getElemStart(document);
					paraEnd = pv.getElemEnd(document);
					break;
				}
				pv = pv.getParent();
			}
			char[] paraChars = document.getText(paraStart, paraEnd - paraStart).toCharArray();
			int index = (int) (offStart - paraStart);
			int length = (int) (offEnd - offStart);
			FontUtil.adjustChars(paraChars, index, length, 0, textBidiJoint);
			buff1 = new char[length];
			System.arraycopy(paraChars, index, buff1, 0, length);
			return buff1;
		}
		buff1 = document.getText(offStart, offEnd - offStart).toCharArray();
		return buff1;
	}

	/**
	 * 获取所属的父级布局元素（类型3或4）在文档模型中的起始位置。
	 *
	 * @param document 文档模型对象。
	 * @return 文档模型中的位置。
	 */
	private long getParentElemStart(Document2 document) {
		LayoutView parent = getParent();
		while (parent != null) {
			if (parent.getType() == 3
					|| parent.getType() == 4) {
				return parent.getElemStart(document);
			}
			parent = parent.getParent();
		}
		return 0L;
	}

	/**
	 * 取得此对象的父级流对象。
	 *
	 * @return 流对象 RowView。
	 * @see RowView
	 */
	private RowView getParentFlow() {
		return chars != null ? null : (RowView) getParent();
	}

	/**
	 * 获取文本的字体高度。
	 *
	 * @param document 文档模型对象。
	 * @return 高度值。
	 */
	@Override
	public float getTextAscent(Document2 document) {
		return arabic ? fontMetrics.getArabicHeight(charFontAttrs) : fontMetrics.getHeight(charFontAttrs);
	}

	/**
	 * 计算文本占用的宽度或高度。
	 *
	 * @param document    文档模型对象。
	 * @param docAttrs    资源模型对象。
	 * @param start       开始字符在文档模型中的起始绝对位置。
	 * @param end         结束字符在文档模型中的起始绝对位置。
	 * @param addBoundary 是否需要包含边界。
	 * @return 占用的宽度或高度。
	 */
	@Override
	public float computeSpan(Document2 document, DocAttrs docAttrs, ViewSpan viewSpan, long start, long end, boolean addBoundary) {
		float span;
		long offs0 = getStartOffset(document);
		int off;
		if (offs0 == start) {
			off = offset;
		} else {
			off = offset + (int) (start - offs0);
		}
		char[] text = getCharacters(document, start, end);
		RowView flow = getParentFlow();
		byte hor_align = (byte) (verticalAlign >> 4); // 水平对齐方式
		byte ver_align = (byte) (verticalAlign & 15); // 垂直对齐方式
		float margin = 0.0f;
		if (hor_align == 0 && ver_align == 0 && this.direction != 0 && this.direction != 1) {
			span = BorderUtil.measureSimple(text, fontMetrics, charFontAttrs,
					this.originY, flow,
					off, farEast, this.direction, docAttrs.textNumber, Float.MAX_VALUE, fontFlags);
			if (!addBoundary) {
				return span;
			}
			if (getBorder() != null)
				margin = ((BoxBorder) getBorder())
						.getTopSpace();
		} else {
			span = BorderUtil.measureComplex(text, fontMetrics, charFontAttrs,
					document, docAttrs, viewSpan, this.originX, flow, off, farEast, verticalAlign, this.direction,
					docAttrs.textNumber, Float.MAX_VALUE, fontFlags);
			if (!addBoundary) {
				return span;
			}
			if (this.direction != 0 && this.direction != 1) {
				if (getBorder() != null)
					margin = ((BoxBorder) getBorder())
							.getBottomSpace();
			} else if (getBorder() != null) {
				margin = ((BoxBorder) getBorder())
						.getLeftSpace();
			}
		}
		span += margin;
		return span;
	}

	/**
	 * 空实现。
	 *
	 * @param wrapped 参数。
	 */
	@Override
	public void setWrapped(boolean wrapped) {
		// do nothing
	}

	/**
	 * 设置文本的对齐模式。
	 *
	 * @param align 对齐模式。
	 */
	@Override
	public void setAlignment(byte align) {
		verticalAlign = align;
	}

	/**
	 * 获取边框附加的间距，无边框时为0。
	 *
	 * @param isLastRun 参数，此值无用。
	 * @return 间距。
	 */
	@Override
	public float getSpaceWidth(boolean isLastRun) {
		if (this.border != null) {
			if (this.direction != 0 && this.direction != 1) {
				return ((BoxBorder) this.border).getRightSpace();
			}
			return ((BoxBorder) this.border).getBottomSpace();
		}
		return 0.0F;
	}

	@Override
	public boolean hasLineBreak() {
		return true;
	}

	/**
	 * 返回文本特效对象。
	 *
	 * @return 文本特效对象。
	 * @see TextEffectAttrs
	 */
	@Override
	public TextEffectAttrs getTextStyle() {
		return effectAttrs;
	}

	/**
	 * 测量并返回文本的宽度或高度。
	 *
	 * @param document 文档模型对象。
	 * @param docAttrs 资源模型对象。
	 * @return 文本的宽度或高度。
	 */
	@Override
	public float measureText(Document2 document, DocAttrs docAttrs, ViewSpan viewSpan) {
		long offs0 = getStartOffset(document);
		long offs1 = getEndOffset(document);
		char[] text = getCharacters(document, offs0, offs1);
		RowView flow = getParentFlow();
		byte hor_align = (byte) (verticalAlign >> 4); // 水平对齐方式
		byte ver_align = (byte) (verticalAlign & 15); // 垂直对齐方式
		if (hor_align == 0 && ver_align == 0 && this.direction != 0 && this.direction != 1) {
			return BorderUtil.measureSimple(text, fontMetrics, charFontAttrs, this.originY, flow, offset, farEast, this.direction, docAttrs.textNumber, Float.MAX_VALUE, fontFlags);
		}
		return BorderUtil.measureComplex(text, fontMetrics, charFontAttrs, document, docAttrs, viewSpan, this.originX, flow, offset, farEast, verticalAlign, this.direction, docAttrs.textNumber, Float.MAX_VALUE, fontFlags);
	}

	/**
	 * 设置行间距，空实现。
	 *
	 * @param space 间隔大小。
	 */
	@Override
	public void setLineSpacing(float space) {
	}

	/**
	 * 返回是否为阿拉伯文字。
	 *
	 * @return 是否为阿拉伯文字。
	 */
	@Override
	public boolean isLastLine() {
		return arabic;
	}

	@Override
	public int getLineCount() {
		return 0;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * 返回是否为远东文字。
	 *
	 * @return 是否为远东文字。
	 */
	@Override
	public boolean isMultiLine() {
		return farEast;
	}

	/**
	 * 获取此对象内的文本的对齐模式。
	 *
	 * @return 对齐模式。
	 */
	@Override
	public byte getVerticalAlign() {
		return verticalAlign;
	}

	/**
	 * 获取水平对齐模式，始终为0。
	 *
	 * @return 水平对齐模式。
	 */
	@Override
	public byte getAlign() {
		return 0;
	}

	/**
	 * 设置是否为阿拉伯文字。
	 *
	 * @param breakable 参数。
	 */
	@Override
	public void setBreakable(boolean breakable) {
		arabic = breakable;
	}

	/**
	 * 根据结束字符的索引位置设置字符个数。
	 *
	 * @param index 字符索引位置。
	 */
	@Override
	public void setLineIndex(int index) {
		length = index - offset;
	}

	/**
	 * 计算并返回文本的字体的行高。
	 *
	 * @param document 文档模型对象。
	 * @return 行高。
	 */
	@Override
	public float getLineHeight(Document2 document) {
		return getTextAscent(document) + getDescent();
	}


	/**
	 * 不支持分割，始终返回 null。
	 *
	 * @param document 参数。
	 * @param start    参数。
	 * @param end      参数。
	 * @return null。
	 */
	@Override
	public LayoutView splitView(Document2 document, long start, long end) {
		return null;
	}

	/**
	 * 设置结束位置，空实现。
	 *
	 * @param offset 字符偏移位置。
	 */
	@Override
	public void setEndOffset(long offset) {
	}

	/**
	 * 在给定方向上追加一个连接符（U+0640）的宽度，剩余空间不足时不追加。
	 *
	 * @param align      方向，0为水平，其它为垂直。
	 * @param charExtent 可用空间。
	 * @return 追加的宽度。
	 */
	@Override
	public float adjustForAlign(byte align, float charExtent) {
		float cWidth = fontMetrics.charWidth_Complex('\u0640', charFontAttrs,
				farEast, fontFlags);
		if ((charExtent - cWidth) > 0.0F) {
			if (align == 0) {
				this.width += cWidth;
			} else {
				this.height += cWidth;
			}
			return cWidth;
		}
		return 0.0F;
	}

	@Override
	public void setLineWidth(float width) {
		extraX = width;
	}

	@Override
	public float getBaseline() {
		return 0.0f;
	}

	@Override
	public void dispose() {
		super.dispose();
		fontMetrics = null;
		color = null;
		offset = 0;
		length = 0;
		farEast = false;
		verticalAlign = 0;
		textType = 0;
		chars = null;
		fontFlags = 0;
		textBidiJoint = false;
		if (effectAttrs != null) {
			effectAttrs.dispose();
			effectAttrs = null;
		}
		texturePaint = null;
		releaseToPool();
	}

	@Override
	public CharAttrs getTextModel() {
		return charFontAttrs;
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
		return charFontAttrs.adjustPosition;
	}

	@Override
	public float getAlignment(int pos) {
		if (pos == 1) {
			float height = arabic ? fontMetrics.getArabicHeight(charFontAttrs) : fontMetrics.getHeight(charFontAttrs);
			float ascent = arabic ? fontMetrics.getArabicAscent(charFontAttrs) : fontMetrics.getAscent(charFontAttrs);
			return ascent / height;
		}
		return 0.0F;
	}

	@Override
	public Object getCopy() {
		TextRunView5 r = new TextRunView5(element);
		r.offset = offset;
		r.length = length;
		r.fontMetrics = fontMetrics;
		r.color = color;
		r.chars = chars;
		r.textType = textType;
		r.fontFlags = fontFlags;
		return r;
	}

	@Override
	public long getEndOffset(Document2 document) {
		return getStartOffset(document) + length;
	}

	@Override
	public int getIndexInBlock() {
		return indexInBlock;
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
	public long getPosStepCoord(long caretPos, boolean forward, boolean lineHome, boolean[] lineBegin, boolean isLowerCaret) {
		Document2 document = getDocument();
		if (textType == 2) {
			if (caretPos < 0L) {
				boolean startFromEnd = (caretPos == -1L) ? this.direction == 1 || this.direction == 3
						: (this.direction == 0
						|| this.direction == 2);
				if (startFromEnd) {
					lineBegin[0] = true;
					return getStartOffset(document) + 1L;
				} else {
					lineBegin[0] = false;
					return getEndOffset(document) - 1L;
				}
			} else {
				// `forward` represents the logical direction of the scanning.
				// `forWard` represents the physical direction of the scanning.
				boolean forWard = (this.direction == 1 || this.direction == 3) ? !forward : forward;
				return getPosStepOffset(caretPos, forWard, lineHome, lineBegin, isLowerCaret);
			}
		} else {
			if (caretPos < 0L) {
				boolean startFromEnd = (caretPos == -1L) ? this.direction == 1 || this.direction == 3
						: (this.direction == 0
						|| this.direction == 2);
				if (startFromEnd) {
					lineBegin[0] = true;
					return getEndOffset(document);
				} else {
					lineBegin[0] = false;
					return getStartOffset(document);
				}
			} else {
				// `forward` represents the logical direction of the scanning.
				// `forWard` represents the physical direction of the scanning.
				boolean forWard = (this.direction == 1 || this.direction == 3) ? !forward : forward;
				return getPosStepOffset(caretPos, forWard, lineHome, lineBegin, isLowerCaret);
			}
		}
	}

	@Override
	public long getPosStepOffset(long caretPos, boolean forward, boolean lineHome, boolean[] lineBegin, boolean isLowerCaret) {
		Document2 document = getDocument();
		if (textType == 2) {
			if (caretPos == -1L) {
				lineBegin[0] = false;
				return getEndOffset(document) - 1L;
			} else if (caretPos == -2L) {
				lineBegin[0] = true;
				return getStartOffset(document) + 1L;
			}
			if (forward) {
				caretPos++;
				long endOff = getEndOffset(document);
				if (caretPos > endOff) {
					return -2L;
				}
				if (caretPos == endOff) {
					lineBegin[0] = true;
				}
				long startOff = getStartOffset(document);
				if (caretPos <= startOff) {
					caretPos = startOff + 1L;
				}
			} else {
				caretPos--;
				long startOff = getStartOffset(document);
				if (caretPos < startOff) {
					return -1L;
				}
				if (caretPos == startOff) {
					lineBegin[0] = false;
				}
				long endOff = getEndOffset(document);
				if (caretPos >= endOff) {
					caretPos = endOff - 1L;
				}
			}
			return caretPos;
		} else {
			if (caretPos == -1L) {
				lineBegin[0] = false;
				return getStartOffset(document);
			} else if (caretPos == -2L) {
				lineBegin[0] = true;
				return getEndOffset(document);
			}
			if (forward) {
				long endOff = getEndOffset(document);
				if ((caretPos + 1L) > endOff) {
					return -2L;
				} else {
					lineBegin[0] = true;
					return endOff;
				}
			} else {
				long startOff = getStartOffset(document);
				if ((caretPos - 1L) < startOff) {
					return -1L;
				} else {
					lineBegin[0] = false;
					return startOff;
				}
			}
		}
	}

	@Override
	public long getStartOffset(Document2 document) {
		return getParentElemStart(document) + offset;
	}

	@Override
	public int getType() {
		return 15;
	}

	@Override
	public byte getBidiLevel() {
		return modeFlags;
	}

	@Override
	public void setHighlighted(boolean hilite) {
	}

	@Override
	public void setLength(int length) {
	}

	@Override
	public boolean isHidden() {
		return hidden;
	}

	@Override
	public boolean isInPaintArea(float targetX, float targetY, float w, float h) {
		float x = this.originX - this.leftInset;
		float y = this.originY - this.topInset;
		float xw = this.width;
		float xh = this.height;
		if (w <= 0 || h <= 0 || xw <= 0 || xh <= 0) {
			return false;
		}
		xw += this.originX + this.rightInset;
		xh += this.originY + this.bottomInset;
		return (((this.direction == 0 || this.direction == 1) && (x < (targetX + w) && targetX < xw)) //横向
				|| ((this.direction == 2 || this.direction == 3) && (y < (targetY + h) && targetY < xh))); //纵向
	}

	@Override
	public void paintText(Document2 document, Element2 footNoteNextBack, DocAttrs docAttrs, ViewSpan viewSpan, LayoutState layoutState) {
		AttributeSet2 e = element.getAttributes();
		AttributeSet2 pe = footNoteNextBack == null ? null : footNoteNextBack.getAttributes();
		WPStyleManager styleManager = (WPStyleManager) document.getAttributeStyleManager();
		this.textBidiJoint = styleManager.getTextBidiJoint(e) == 1;
		EIOCmpstFont font;
		if (!docAttrs.attrFilter.filtered) {
			//不配置过滤器
			font = FontCache.getStyleCmpstFont(styleManager, e, pe, 0);
			fontMetrics = FontCache.getCmpstMetrics(font);
			this.color = styleManager.getNormalColor();
			// 使用默认样式
			ESimpleAttributeSet defaultStyle = new ESimpleAttributeSet(styleManager.getStyleByID(0));
			charFontAttrs = styleManager.getCharFontAttrsForView(defaultStyle, defaultStyle, element.getOtherAttr());
			this.effectAttrs = styleManager.getTextEffectAttrsForView(defaultStyle, defaultStyle, element.getOtherAttr());
			farEast = styleManager.isFarEastScript(e, pe);
			charFontAttrs.hidden = styleManager.isHiddenForView(e, pe, docAttrs, true);
			charFontAttrs.field = styleManager.isField(e);
		} else {
			font = FontCache.getCmpstFontForView(e, pe, styleManager, false);
			if (docAttrs.attrFilter.elementType == 23) {
				ESimpleAttributeSet defaultStyle = new ESimpleAttributeSet(styleManager.getStyleByID(30));
				font = FontCache.deriveZoomedFont(font,
						styleManager.getFontSize(defaultStyle, defaultStyle) * Units.baseScale / font.getSize());
			}
			if (docAttrs.attrFilter.scaleText) {
				byte type = NavigatorHub.getInstance().resolveFlag(docAttrs, this);
				if (type == 1 || type == 2) {
					EIOCmpstFont cfont = FontCache.getZoomedCmpstFontForView(e, pe, styleManager,
							viewSpan.baseLevel, true);
					ESimpleAttributeSet defaultStyle = new ESimpleAttributeSet(styleManager.getStyleByID(153));
					font = FontCache.deriveZoomedFont(cfont,
							styleManager.getFontSize(defaultStyle, defaultStyle) * Units.baseScale / cfont.getSize());
				}
			}
			fontMetrics = FontCache.getCmpstMetrics(font);
			if (docAttrs.attrFilter.scaleText) {
				byte type = NavigatorHub.getInstance().resolveFlag(docAttrs, this);
				if (type == 1 || type == 2) {
					this.color = styleManager.getFontColorSpecial(e, pe, false, viewSpan.reverseColor, layoutState.defaultColor, true);
				}
			} else {
				this.color = styleManager.getFontColorForView(e, pe, false, viewSpan.reverseColor, layoutState.defaultColor);
			}
			charFontAttrs = styleManager.getCharFontAttrsForView(docAttrs.attrFilter, e, pe, element.getOtherAttr());
			effectAttrs = styleManager.getTextEffectAttrsForView(docAttrs.attrFilter, e, pe, element.getOtherAttr());
			this.hidden = this.charFontAttrs.hidden;
			farEast = styleManager.isFarEastScript(e, pe);
		}
		fontFlags = font.symbol | fontFlags;
		textType = styleManager.getNoteTextType(e);
		if (textType != 2) {
			chars = BorderUtil.getViewText(document, this, getStartOffset(document)).toCharArray();
		}
		if ((docAttrs.attrFilter.filtered && !docAttrs.attrFilter.fixed)) {//不配置过滤器不设边框
			this.border = BorderUtil.createBorderInfo(document, footNoteNextBack, this);
			this.shading = BorderUtil.createBorderInfoAlt(document, footNoteNextBack, this);
		}
		if (charFontAttrs.hidden) {
			charFontAttrs.lineType = 18;
		}
		texturePaint = null;
		if (docAttrs.skipHiddenText) {
			fontFlags = FontUtil.setFlag(fontFlags, 28);
		}
	}


	/**
	 * 取得此对象的排版模式。
	 *
	 * @return 排版模式。
	 */
	@Override
	public byte getFlags() {
		return layoutKind;
	}

	/**
	 * 将模型坐标映射成视图坐标返回。
	 *
	 * @param offset     文档模型中的位置偏移。
	 * @param afterPrev  此参数未使用。
	 * @param viewRegion 父级原始视图坐标空间。
	 * @return 视图坐标。
	 * @see FloatRectangle
	 */
	@Override
	public FloatRectangle modelToView(long offset, boolean afterPrev, FloatRectangle viewRegion) {
		Document2 document = getDocument();
		FloatRectangle view = getViewBounds(viewRegion);
		if (textType != 2) {
			long offs0 = getStartOffset(document);
			float h = arabic ? fontMetrics.getArabicHeight(charFontAttrs) : fontMetrics.getHeight(charFontAttrs);
			float x;
			float y;
			if (this.direction == 0) {
				if (offset <= offs0) {
					x = view.x - 0;
				} else {
					x = view.x + view.width + 0;
				}
				y = view.y;
			} else if (this.direction == 1) {
				if (offset > offs0) {
					x = view.x - 0;
				} else {
					x = view.x + view.width + 0;
				}
				y = view.y;
			} else if (this.direction == 2 ? offset > offs0 : offset <= offs0) {
				x = view.x;
				y = view.y + view.height + 0;
			} else {
				x = view.x;
				y = view.y - 0;
			}
			view.setBounds(x, y, 0, h);
			return view;
		}
		long offs0 = getStartOffset(document);
		long offs1 = getEndOffset(document);
		if (offs0 < offset && offset < offs1) {
			float h = 0;
			// 取出字符串数组
			RowView flow = getParentFlow();
			int complexTextNumber = document.getComplexTextNumber();
			char[] text = getCharacters(document, offs0, offset);
			if (text == null) {
				return view;
			}
			if (this.direction == 0 || this.direction == 1) {
				h = BorderUtil.measureComplex(text, fontMetrics, charFontAttrs,
						document, null, null,
						this.originX, flow,
						this.offset, false, verticalAlign, this.direction,
						complexTextNumber, Float.MAX_VALUE, fontFlags)
						+ ((getBorder() != null) ? ((BoxBorder) getBorder())
						.getLeftSpace() : 0.0F);
				if (this.direction == 1) {
					h = this.width - h;
				}
				view.setBounds(view.x + h, view.y, 0, getTextAscent(document));
				return view;
			} else {
				byte hor_align = (byte) (verticalAlign >> 4); // 水平对齐方式
				byte ver_align = (byte) (verticalAlign & 15); // 垂直对齐方式
				if (hor_align == 0 && ver_align == 0) {
					h = BorderUtil.measureSimple(text, fontMetrics,
							charFontAttrs, this.originY,
							flow, this.offset, false, this.direction,
							complexTextNumber, Float.MAX_VALUE, fontFlags)
							+ ((getBorder() != null) ? ((BoxBorder) getBorder())
							.getTopSpace() : 0.0F);
				} else {
					h = BorderUtil.measureComplex(text, fontMetrics,
							charFontAttrs, document, null, null,
							this.originY, flow,
							this.offset, false,
							verticalAlign, this.direction, complexTextNumber,
							Float.MAX_VALUE, fontFlags)
							+ ((getBorder() != null) ? ((BoxBorder) getBorder())
							.getBottomSpace() : 0.0F);
				}
				if (this.direction == 3) {
					h = this.height - h;
				}
				view.setBounds(view.x, view.y + h, getTextAscent(document), 0);
				return view;
			}
		} else if (offset <= offs0) {
			if (this.direction == 0) {
				view.setBounds(view.x - this.leftInset, view.y, 0,
						getTextAscent(document));
			} else if (this.direction == 1) {
				view.setBounds(view.x + view.width + this.rightInset, view.y, 0,
						getTextAscent(document));
			} else if (this.direction == 2) {
				view.setBounds(view.x, view.y - this.topInset, getTextAscent(document), 0);
			} else {
				view.setBounds(view.x, view.y + view.height + this.bottomInset, getTextAscent(document), 0);
			}
			return view;
		} else {
			if (this.direction == 0) {
				view.setBounds(view.x + view.width + this.rightInset, view.y, 0,
						getTextAscent(document));
			} else if (this.direction == 1) {
				view.setBounds(view.x - this.leftInset, view.y, 0,
						getTextAscent(document));
			} else if (this.direction == 2) {
				view.setBounds(view.x, view.y + view.height + this.bottomInset, getTextAscent(document), 0);
			} else {
				view.setBounds(view.x, view.y - this.topInset, getTextAscent(document), 0);
			}
			return view;
		}

	}

	/**
	 * 设置此对象所属的Element Model对象。
	 *
	 * @param element 参数。
	 */
	public void setElement5(Element2 element) {
		this.element = element;
	}

	@Override
	public byte getTabAlign() {
		return 0;
	}

	public void releaseToPool() {
		if (!free) {
			PageViewFactory.pool.release(this);
			free = true;
		}
	}

	private TextureGradientPaint texturePaint;

	/**
	 * 绘制对象内的文本。
	 *
	 * @param canvas 画布。
	 * @param g      绘制图形环境对象。
	 * @param scale  缩放参数。
	 * @param orgX   父级流视图的原有的绘制起始位置的X坐标。
	 * @param orgY   父级流视图的原有的绘制起始位置的Y坐标。
	 * @param zoom   zoom参数。
	 */
	@Override
	public void paint(Canvas canvas, GraphicsContext g, ScaleProvider scale, float orgX, float orgY, float zoom) {
		if (charFontAttrs.hidden && FontUtil.hasFlag(fontFlags, 28)) {
			return;
		}
		Document2 document = getDocument();
		RowView flow = getParentFlow();
		float bx = this.originX + orgX;
		float by = this.originY + orgY;
		Color clr = g.getColor();
		int showType = g.getShowType();
		if (effectAttrs != null && showType == 0) {
			TextFillAttrs fill = effectAttrs.fill;
			float fillAlpha;
			TextLineStyle gradientLine;
			if (fill != null && fill.type == 2
					&& (gradientLine = fill.gradient) != null) {
				fillAlpha = gradientLine.alpha;
				gradientLine.alpha = BorderUtil.scaleByFlow(this.direction, fillAlpha);
			} else {
				fillAlpha = 0.0F;
			}
			g.setTextEffectAttrs(effectAttrs);
			if (effectAttrs.border != null && effectAttrs.border.lineStyle != null) {
				TextLineStyle lineStyle = effectAttrs.border.lineStyle;
				float alpha = lineStyle.alpha;
				lineStyle.alpha = BorderUtil.scaleByFlow(this.direction, alpha);
				g.setBorderPaint(FillPaintKit.createGradientFromView(effectAttrs.border.lineStyle,
						FontCache.getRect(bx, by, this.width, this.height, zoom)));
				effectAttrs.border.lineStyle.alpha = alpha;
			}
			TextFillAttrs fillAttrs = effectAttrs.fill;
			if (fillAttrs != null && fillAttrs.type > 0) {
				if (fillAttrs.type == 1) {
					Paint paint = fillAttrs.solid.paint;
					if (paint == null)
						paint = color;
					g.setPaint(paint);
				} else if (fillAttrs.type == 2) {
					Rectangle bounds = FontCache.getRect(bx, by,
							this.width, this.height,
							zoom);
					if (texturePaint == null) {
						texturePaint = FillPaintKit.createGradientFromView(effectAttrs.fill.gradient, bounds);
					} else {
						texturePaint.setBounds(bounds);
					}
					g.setPaint(texturePaint);
					TextLineStyle restoreLine = effectAttrs.fill.gradient;
					if (restoreLine != null) {
						restoreLine.alpha = fillAlpha; // 还原透明度
					}
				} else if (fillAttrs.type == 3) {
					Rectangle bounds = FontCache.getRect(bx, by,
							this.width, this.height,
							zoom);
					Paint paint = FillPaintKit.createImagePaintFromView(effectAttrs.fill.texture, bounds);
					g.setPaint(paint);
				} else if (fillAttrs.type == 4) {
					Paint paint = FillPaintKit.createTexturePaintFromView(fillAttrs.pattern);
					g.setPaint(paint);
				}
			} else {
				g.setColor(color);
			}
		} else {
			g.setColor(color);
		}
		if (this.direction != 0 && this.direction != 1) {
			bx += arabic ? fontMetrics.getArabicAscent(charFontAttrs) : fontMetrics.getAscent(charFontAttrs);
			if (this.border != null) {
				if (this.direction == 2) {
					by += ((BoxBorder) this.border).getTopSpace();
				} else {
					by -= ((BoxBorder) this.border).getBottomSpace();
				}
			}
		} else {
			by += arabic ? fontMetrics.getArabicAscent(charFontAttrs) : fontMetrics.getAscent(charFontAttrs);
			bx += (this.border == null) ? 0.0F : ((BoxBorder) this.border).getLeftSpace();
		}

		long offs0 = getStartOffset(document);
		long offs1 = getEndOffset(document);
		int complexTextNumber = document.getComplexTextNumber();
		long offs2 = offs0;
		BorderUtil.paintHighlight(g, orgX, orgY, this, element, document, charFontAttrs, this.direction, false, zoom);
		char[] text = getCharacters(document, offs2, offs1);
		Font oldFont = g.getFont();
		Font nf = fontMetrics.getFont();
		g.setFont((zoom != 1F) ? FontCache.deriveZoomedFont((EIOCmpstFont) nf, zoom) : nf, charFontAttrs);
		if (this.direction == 1) {
			bx += this.width;
		} else if (this.direction == 3) {
			by += this.height;
		}
		// 绘制文本段落块。
		if (text != null)
			BorderUtil.drawText(text,
					text.length, bx,
					by, g, fontMetrics,
					flow, offset, 0,
					this.direction, verticalAlign,
					farEast,
					complexTextNumber,
					fontFlags,
					zoom);
		if (charFontAttrs.useUnderlinePaint) {
			charFontAttrs.underlinePaint = g.getPaint();
		}
		BorderUtil.paintDecoration(this, charFontAttrs, g, fontMetrics,
				bx, by,
				orgX, orgY,
				this.width, this.height,
				extraX, extraY,
				this.direction, verticalAlign,
				fontFlags, zoom);
		g.setFont(oldFont);
		g.setColor(clr);
		if (effectAttrs != null) {
			g.setTextEffectAttrs(TextEffectAttrs.NONE);
		}
	}

	/**
	 * 设置垂直方向扩展跨度。
	 *
	 * @param ascent 参数。
	 */
	@Override
	public void setAscent(float ascent) {
		extraY = ascent;
	}


	/**
	 * 取得此对象的笔记文本类型。
	 *
	 * @return 文本类型值。
	 */
	public int getTextType() {
		return textType;
	}

	/**
	 * 设置文本排版模式。
	 *
	 * @param flag 排版模式。
	 */
	@Override
	public void setBidiLevel(byte flag) {
		layoutKind = flag;
	}

	/**
	 * 设置本对象内字符串的起始位置的偏移位置。
	 *
	 * @param offset 数据值。
	 */
	@Override
	public void setLineNumber(int offset) {
		this.offset = offset;
	}

	@Override
	public void setFreeFlag(boolean free) {
		this.free = free;
	}

	@Override
	public void setIndexInBlock(int index) {
		indexInBlock = index;
	}

	@Override
	public void setMemBlock(MemBlock block) {
		memBlock = block;
	}

	/**
	 * 计算布局对象中适合行宽的字符个数。
	 *
	 * @param document      文档模型对象。
	 * @param docAttrs      资源信息对象。
	 * @param layoutState   布局临时数据对象。
	 * @param viewSpan      Attributes信息。
	 * @param spaceToAdd    行宽。
	 * @param offsetInModel 标志位。
	 * @param fieldInfo     域信息。
	 * @return 断点结果。
	 */
	@Override
	public int findBreakPosition(Document2 document, DocAttrs docAttrs, LayoutState layoutState, ViewSpan viewSpan, float spaceToAdd, int offsetInModel, Element2 fieldInfo) {
		RowView flow = getParentFlow();
		long offs0 = getStartOffset(document);
		int oldLength = this.length;
		long offs1 = offs0 + oldLength;
		int breakPoint = BorderUtil.findBreakPositionWithSpan(getCharacters(document, offs0, offs1), fontMetrics, charFontAttrs,
				spaceToAdd,
				flow, offset, farEast,
				docAttrs.textNumber, this,
				offsetInModel, docAttrs, layoutState,
				viewSpan, document, fontFlags);
		if (textType != 2 && length > 0) {
			if (breakPoint == 1 && !TextLayout.isBitSet(offsetInModel, 4)) {
				length = 0;
			} else {
				// 断点为1时重算宽度给contentWidth。
				if (breakPoint == 1) {
					this.width = computeSpan(document, docAttrs, viewSpan, offs0, offs1, this.border != null);
				}
				length = oldLength;
			}
		}
		return breakPoint;
	}

	@Override
	public void setTabAlign(byte align) {
		modeFlags = align;
	}

	@Override
	public float getDescent() {
		return 0.0F;
	}

	@Override
	public long viewToModel(float targetX, float targetY, boolean[] afBack, boolean top) {
		Document2 document = getDocument();
		int off;
		if (textType == 2) {
			long offs0 = getStartOffset(document);
			long offs1 = getEndOffset(document);
			RowView flow = getParentFlow();
			// 取出字符串数组
			char[] text = getCharacters(document, offs0, offs1);
			if (text == null || text.length < 1) {
				return -1L;
			}
			char tch = text[text.length - 1];
			float view = this.originX;
			float view1 = this.originY;
			if (this.direction == 1) {
				view += this.width;
			} else if (this.direction == 3) {
				view1 += this.height;
			}
			if (this.border != null) {
				if (this.direction != 0 && this.direction != 1) {
					if (this.direction == 2) {
						view1 += ((BoxBorder) this.border).getTopSpace();
					} else {
						view1 -= ((BoxBorder) this.border).getBottomSpace();
					}
				} else {
					view += ((BoxBorder) this.border).getLeftSpace();
				}
			}
			if (this.direction != 2 && this.direction != 3) {
				off = BorderUtil.hitTestComplex(text, fontMetrics, charFontAttrs,
						view, targetX, flow, offset,
						verticalAlign, this.direction, false,
						document.getComplexTextNumber(), fontFlags);
			} else {
				byte hor_align = (byte) (verticalAlign >> 4); // 水平对齐方式
				byte ver_align = (byte) (verticalAlign & 15); // 垂直对齐方式
				if (hor_align == 0 && ver_align == 0) {
					off = BorderUtil.hitTestSimple(
							text,
							fontMetrics,
							charFontAttrs,
							view1,
							targetY,
							flow,
							offset,
							this.direction, false,
							document.getComplexTextNumber(), fontFlags);
				} else {
					off = BorderUtil.hitTestComplex(text, fontMetrics, charFontAttrs,
							view1, targetY, flow, offset,
							verticalAlign, this.direction, false,
							document.getComplexTextNumber(), fontFlags);
				}
			}
			long ret = offs0 + off;
			// 若计算所得的偏移值在范围末尾或起始，需要反馈相应的效果。
			if (ret == offs1) {
				if (tch >= '\n' && tch <= '\u000f') {//行尾控制
					if (top) {
						afBack[0] = true;
					} else {
						afBack[0] = false;
						ret -= 1;
					}
				} else {
					afBack[0] = true;
				}
			} else if (ret == getParent().getStartOffset(document)
					|| ret == offs0) {
				afBack[0] = false;
			} else {
				afBack[0] = getDirection() == 0;
			}
			return ret;
		}
		boolean after;
		if (this.direction == 0) {
			after = targetX > this.originX + this.width / 2.0F;
		} else if (this.direction == 1) {
			after = targetX < this.originX + this.width / 2.0F;
		} else if (this.direction == 2) {
			after = targetY > this.originY + this.height / 2.0F;
		} else {
			after = targetY < this.originY + this.height / 2.0F;
		}
		if (after) {
			afBack[0] = true;
			return getEndOffset(document);
		}
		afBack[0] = false;
		return getStartOffset(document);
	}

	@Override
	public void setVerticalAlign(byte valign) {
	}

	/**
	 * 返回文本的颜色。
	 *
	 * @return 颜色
	 */
	@Override
	public Color getColor() {
		return color;
	}
}
