package emo.wp.funcs.adjustWidth;

import app.util.AwManager;
import app.editor.control.DocumentHolder;
import emo.simpletext.control.SimpleTextView;

import app.editor.EditHandler;

import com.android.java.awt.Color;
import com.android.java.awt.Graphics;
import com.android.java.awt.Rectangle;

import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;

import layout.view.LayoutView;
import layout.view.LayoutRoot;
import layout.view.TextLayoutView;
import layout.view.FloatRectangle;

import emo.commonkit.Units;
import com.android.java.awt.Font;
import emo.commonkit.font.EIOCmpstFont;
import emo.commonkit.font.EIOCmpstFontMetrics;
import emo.commonkit.font.FontCache;
import emo.commonkit.font.FontUtil;
import emo.simpletext.control.CaretOffsetTracker;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.simpletext.model.ESegment;
import emo.wp.control.TextObject;
import emo.wp.control.WPControlUtil;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.model.WPStyleManager;
import emo.wp.model.WPDocument;
import app.layout.PageView2;
import app.layout.LineLayoutView;
import app.layout.TextRunView3;
import app.layout.TextRunView4;
import app.layout.TextRunView2;
import app.layout.PageViewFactory;
import app.layout.BorderUtil;

import java.util.ArrayList;
import java.util.List;

import emo.simpletext.view.CharAttrs;
import app.layout.LayoutState;
import emo.simpletext.view.DocAttrs;

import app.commonobj.style.TextAttribute2;
import app.commonobj.style.PositionMap;


import emo.wp.funcs.adjustWidth.DocumentSettings;

import app.editor.ShapeEditor;
import app.editor.ShapeObject;

import app.table.model.TableCell;
import app.table.model.Table;

import emo.interfacekit.table.TableUtils;

import app.editor2.SelectionHandler;
import app.editor2.HighlightPainter;

/**
 * 这个类主要放置文档级的调整宽度的方法
 */
public class AWHandler implements DocumentHolder {

	private int startPos = Integer.MIN_VALUE;
	private int preEditorPos = Integer.MIN_VALUE;
	private int afterEditorPos = Integer.MIN_VALUE;
	private int endPos = Integer.MIN_VALUE;

	private boolean isAwModelEnd = true;
	private long awLeafViewEnd;
	private long awLeafEnd;
	private float preWidth;
	private float afterWidth;
	private boolean isHaveAdjustWidthLeaf;
	private Document2 doc;
	private float widthChanged;
	private PositionMap pm2;
	private STAttrStyleManager asm;

	private AWHandler(Document2 doc) {
		this.doc = doc;
		this.pm2 = ((WPDocument) doc).getPM2();
		this.asm = doc.getAttributeStyleManager();
	}

	/**
	 * 添加选中对象中文本框的区间
	 * 
	 * @return 最后添加区间的对象
	 */
	private ShapeObject addObjectsSelectedArea(ShapeObject[] so,
			List<Long> selectedArea) {
		ShapeObject adjustWidthShape = null;
		for (int i = so.length - 1; i >= 0; i--) {
			ShapeObject shape = so[i];
			if (shape.isGroup()) {
				ShapeObject[] select = shape.getObjects();
				for (int j = 0, len = select.length; j < len; j++) {// 在组合形状里面找到第一个被选中的
					if (select[j].isSelected()) {
						adjustWidthShape = addTextObjextSelectedArea(
								select[j], selectedArea);
						break;
					}
				}
			} else {
				adjustWidthShape = addTextObjextSelectedArea(shape,
						selectedArea);
			}
		}
		return adjustWidthShape;
	}

	/**
	 * 添加文本框的选中区间
	 */
	private ShapeObject addTextObjextSelectedArea(ShapeObject shape,
			List<Long> selectedArea) {
		if (shape != null) {
			ShapeEditor sc = shape.getDataByPointer();
			if (sc instanceof TextObject) {
				TextObject to = (TextObject) sc;
				long start = to.getStartOffset();
				long end = to.getEndOffset();
				if (end > start) {
					selectedArea.add(Long.valueOf(start));
					selectedArea.add(Long.valueOf(end));
					return shape;
				}
			}
		}
		return null;
	}

	private boolean canSolidObjectsAdjustWidth(ShapeObject[] so) {
		if (so.length >= 2)
			return false;
		for (int i = so.length - 1; i >= 0; i--) {
			ShapeObject shape = so[i];
			if (shape.isGroup()) {
				ShapeObject[] select = shape.getObjects();
				int count = 0;
				for (int j = 0, len = select.length; j < len; j++) {
					if (!select[j].isSelected())
						continue;
					if (canTextObjectAdjustWidth(select[j])) {
						count++;
						if (count >= 2)
							return false;
					}
				}
				if (count == 1)
					return true;
			} else {
				if (canTextObjectAdjustWidth(shape))
					return true;
			}
		}
		return false;
	}

	private boolean canTextObjectAdjustWidth(ShapeObject shape) {
		if (shape != null) {
			ShapeEditor sc = shape.getDataByPointer();
			if (sc instanceof TextObject && shape.getShapeType() != 16) {
				TextObject to = (TextObject) sc;
				SimpleTextView ctrl = to.getEWord();
				if (ctrl != null) {
					long start = to.getStartOffset();
					long end = to.getEndOffset();
					if (end > start) {
						return canSelectedAreaAdjustWidth(ctrl, start, end);
					}
				}
			}
		}
		return false;
	}

	// 获取下一个不属于当前调整宽度区域的view
	public static LayoutView getNextAWLeafView(LayoutView view) {
		if (view != null) {
			byte AWflag = 0;
			if (view instanceof TextLayoutView) {
				AWflag = ((TextLayoutView) view).getAWFlag();
			}
			do {
				view = view.getNextView();
			} while ((view instanceof TextLayoutView) && AWflag != 0
					&& AWflag == ((TextLayoutView) view).getAWFlag());
			return view;
		}
		return null;
	}

	private boolean isSpecialLeaf(TextLayoutView view, Element2 elem,
			STAttrStyleManager asm) {
		if (view != null) {
			return view.getType() == 19
					|| (elem != null && asm.isField(elem))
					|| asm.isField(view.getElement())
					|| view.getType() == 13;
		} else if (elem != null) {
			return asm.isUnitedChar(elem) || asm.isField(elem)
					|| (asm.getCircledCharStyle(elem) > 0)
					|| (asm.getPinYin(elem) != null);
		}
		return false;
	}

	public static AWHandler newHandler(Document2 doc) {
		return new AWHandler(doc);
	}

	/**
	 * 根据调整宽度属性重新设置调整宽度区域内各leaf的缩放、字间距与位置
	 * 
	 * @param lineView
	 *            leaf所在的LineView
	 * @param createLeaf
	 *            调整宽度区域的最后一个leaf
	 * @param isNonEditorMode
	 *            是否不去掉末尾字符
	 */
	public void adjustAWLeaf(DocAttrs set, LayoutState attr,
			LayoutState state, LineLayoutView lineView, TextLayoutView createLeaf,
			boolean isNonEditorMode, int viewType) {

		if (createLeaf == null) {
			return;
		}
		long end2 = createLeaf.getEndOffset(this.doc);
		long offset = getAWLeafStart(createLeaf);
		short width = getAdjustWidth(this.doc, end2, true);
		if (width <= 0) {
			return;
		}

		float dst = Units.toPixel(Units.twipsToPoint(width));
		LayoutView leafs = lineView.getChildView(offset);
		int chNum = 0;
		int enNum = 0;
		float leafViewsWidth = 0;
		float scaledWidth = 0;
		float plainWidth = 0;
		float fullWidth = 0;
		for (LayoutView view = leafs; view != null
				&& view.getStartOffset(this.doc) < end2; view = view
				.getNextView()) {
			TextLayoutView leafView = (TextLayoutView) view;
			leafViewsWidth += (viewType == 2 ? view.getWidth() : view
					.getHeight());
			fullWidth += getLeafTextWidth(leafView, lineView, true,
					true, true, true);
			scaledWidth += getLeafTextWidth(leafView, lineView, true,
					false, true, false);
			plainWidth += getLeafTextWidth(leafView, lineView, true,
					false, false, false);
			int[] enchNum = getLeafCharsLength(leafView, set, view == createLeaf,
					isNonEditorMode);
			if (enchNum != null && enchNum.length >= 2) {
				chNum += enchNum[0];
				enNum += enchNum[1];
			}
		}
		// 提取缩放及字间距适合的参数值
		float[] awFactor = getAWLeafScaleOrSpace(leafs, end2, scaledWidth,
				plainWidth, chNum, enNum, dst - (leafViewsWidth - fullWidth));

		boolean scaleChange = awFactor[0] == 1.0f;
		boolean spaceChange = awFactor[3] == 1.0f;
		float space = awFactor[1];

		float startX = viewType == 2 ? leafs.getX() : leafs.getY();
		STAttrStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		for (; leafs != null && leafs.getStartOffset(this.doc) < end2; leafs = leafs
				.getNextView()) {
			TextLayoutView leafView = (TextLayoutView) leafs;
			Element2 element = leafs.getElement();
			CharAttrs fat = leafView.getTextModel();
			float oldTextWidth = getLeafTextWidth(leafView, lineView, true, true,
					true, true);
			if (leafs == createLeaf && !scaleChange
					&& !isSpecialLeaf(leafView, element, asm) && !isNonEditorMode) {
				space = awFactor[2];
			}
			fat.fitted = false;
			if (scaleChange && space != 0) {
				fat.scale = space;
				if (!asm.isUnitedChar(element)) {
					fat.spacing = 0;
				}
			} else {
				fat.spacing = space;
				if (spaceChange) {
					fat.scale = 1.0f;
				}
			}

			float newTextWidth = getLeafTextWidth(leafView, lineView, true,
					false, true, true);
			int eleTyp = leafView.getType();
			if (eleTyp == 13) {
				adjustPhoneticFontAttr((TextRunView3) leafView, newTextWidth);
			} else if (eleTyp == 19) {
				((TextRunView2) leafView).measureText(this.doc, null, null);
			}
			float curWidth;
			if (viewType != 1 && viewType != 0) {
				curWidth = leafView.getWidth() + newTextWidth - oldTextWidth;
				leafView.setX(startX);
				leafView.setWidth(curWidth);
			} else {
				curWidth = leafView.getHeight() + newTextWidth - oldTextWidth;
				leafView.setY(startX);
				leafView.setHeight(curWidth);
			}
			startX += curWidth;
		}
	}

	public void compareFontAttrbuteFromView(SimpleTextView ctrl,
			TextAttribute2 fontAttr, long pos1, long pos2, boolean oneView) {
		float fFSize = fontAttr.getFontSize();
		float fZoom = fontAttr.getCharZoom();
		float resultZoom = 0;
		fontAttr.setCharSpace(0);
		float resultFSize = -1;
		if (fFSize == -1 && fZoom == -1)
			return;
		TextAttribute2 fontAWAttr = getFontAttrbuteFromView(ctrl, fontAttr, pos1, false);
		float fAWFSize = fontAWAttr.getFontSize();
		float fAWZoom = fontAWAttr.getCharZoom();
		if (oneView) {
			fFSize = fAWFSize;
			fZoom = fAWZoom;
		}
		TextAttribute2 fontAWAttr2 = null;
		if (fFSize != -1) {
			if (fFSize != fAWFSize) {
				fAWFSize = -1;
			}
			if (fAWFSize != -1 || fAWFSize < 1) {
				fontAWAttr2 = getFontAttrbuteFromView(ctrl, fontAWAttr, pos2, true);
				if (fFSize == fontAWAttr2.getFontSize()) {
					resultFSize = fAWFSize;
				}
			} else {
				resultFSize = fAWFSize;
			}
			fontAWAttr.setFontSize(resultFSize);
		}
		if (fZoom != 0) {
			if (fAWZoom != fZoom) {
				fontAWAttr.setCharSpaceType(-1);
				fAWZoom = 0;
			}
			if (fAWZoom != 0
					&& fAWZoom != (fontAWAttr2 == null ? getFontAttrbuteFromView(
							ctrl, fontAWAttr, pos2, true) : fontAWAttr2).getCharZoom()) {
				fontAWAttr.setCharSpaceType(-1);
			} else {
				resultZoom = fAWZoom;
			}
			fontAWAttr.setCharZoom(resultZoom);
		}
	}

	/**
	 * 从调整宽度区域末尾向前跳过视图中隐藏的leaf，返回视图中区域的结束位置
	 */
	protected long getAWEndForView(Element2 leaf, Element2 paraElem,
			STAttrStyleManager asm, DocAttrs attrsOfView, long pos, long end) {
		ElementCursor tmp = this.doc.getLeafPath(end - 1);
		ElementCursor saved = tmp;
		while (tmp != null) {
			Element2 curLeaf = tmp.getCurrent();
			end = tmp.getEndOffset();
			if (end <= pos
					|| !asm.isHiddenForView2(curLeaf, paraElem, attrsOfView, false)) {
				break;
			}
			tmp = tmp.previous();
			if (tmp != null) {
				saved = tmp;
			}
		}
		ElementCursor.recycle(saved);
		return end;
	}

	/**
	 * @return 0x1:区域在行内结束 0x2:区域以特殊leaf结束 0x4:模型区域结束 0x8:区域结束
	 *         0x10:区域开始
	 */
	public int getAWLayoutInfo(Element2 leaf, Element2 paraElem,
			STAttrStyleManager asm, DocAttrs attrsOfView,
			LineLayoutView lineView, long pos, long lineStart, short width) {

		boolean isInlineEnd = false;
		boolean isAreaStart = false;
		boolean isAWEnd = false;
		boolean isSpecialEnd = false;

		if (this.isAwModelEnd) {
			this.awLeafEnd = -1;
		}
		if (width > 0) {
			if (this.isAwModelEnd) {
				this.isAwModelEnd = false;
				isAreaStart = true;
				long[] leafAWArea = getAdjustWidthArea(this.doc, pos, true);
				if (leafAWArea != null) {
					this.awLeafViewEnd = getAWEndForView(leaf, paraElem, asm,
							attrsOfView, leafAWArea[0], leafAWArea[1]);
					this.awLeafEnd = leafAWArea[1];
					isInlineEnd = (leafAWArea[0] + 1) == this.awLeafViewEnd;
				}
			}
			if (pos == this.awLeafViewEnd) {
				if (isInlineEnd) {
					lineView.markBreak((int) (pos - 1 - lineStart), 1);
					isSpecialEnd = true;
				} else if (!isSpecialLeaf(null, leaf, asm)) {
					isAWEnd = true;
				} else {
					isSpecialEnd = true;
				}
			}

			if (pos == this.awLeafEnd) {
				this.isAwModelEnd = true;
			}
		}

		int layoutString = 0x0;
		if (isInlineEnd) {
			layoutString |= 0x1;
		}
		if (isAreaStart) {
			layoutString |= 0x10;
		}
		if (isAWEnd) {
			layoutString |= 0x8;
		}
		if (this.isAwModelEnd) {
			layoutString |= 0x4;
		}
		if (isSpecialEnd) {
			layoutString |= 0x2;
		}
		return layoutString;
	}

	public long getAWLeafEnd(LayoutView start) {
		if (start == null) {
			return 0;
		}
		long offset = start.getEndOffset(this.doc);
		byte awFlag = ((TextLayoutView) start).getAWFlag();
		if (awFlag == 0) {
			return offset;
		}
		for (; start instanceof TextLayoutView
				&& ((TextLayoutView) start).getAWFlag() == awFlag; start = start
				.getNextView()) {
			offset = start.getEndOffset(this.doc);
		}
		return offset;
	}

	/**
	 * 按给定字间距计算合并字符与围圈字符的字符数变化，宽度的变化记录在widthChanged中
	 */
	public long getAWLeafLengthChangedInfo(LayoutView start, long end,
			float space) {
		STAttrStyleManager asm = (WPStyleManager) this.doc.getAttributeStyleManager();
		widthChanged = 0;
		int chCharsCount = 0;
		int enCharsCount = 0;
		for (LayoutView view = start; view != null
				&& view.getStartOffset(this.doc) < end; view = view
				.getNextView()) {
			Element2 element = view.getElement();
			long start2 = view.getStartOffset(this.doc);
			long end2 = view.getEndOffset(this.doc);
			if (asm.isUnitedChar(element)) {
				long[] ubound = getUnitedCharLeafChangedInfo((TextLayoutView) view,
						start2, end2, element, space);
				if (ubound != null && ubound.length >= 2) {
					long uStart = ubound[0];
					long uEnd = ubound[1] + uStart;
					if (uStart == start2) {
						start2 = uEnd;
					} else if (uEnd == end2) {
						end2 = uStart;
					}
					long readlChCount = getCharCountInArea(view, uStart,
							uEnd - uStart);
					long leftCount = getCharCountInArea(view, start2,
							end2 - start2);
					if (readlChCount > 0 && leftCount > 0) {
						chCharsCount = getChCharsCount(readlChCount)
								- getChCharsCount(leftCount) + chCharsCount;
						enCharsCount += getEnCharsCount(readlChCount)
								- getEnCharsCount(leftCount);
					}
				}
			} else if (view.getType() == 19
					&& asm.getCircledCharStyle(element) > 0) {
				long circleLength = Math.min(end2,
						this.doc.getAreaEndOffset(end)) - start2;
				ESegment text2 = this.doc.getText(start2, circleLength);
				TextRunView2 leaf3 = (TextRunView2) view;
				int leafFlag = leaf3.renderFlags;
				CharAttrs fat = leaf3.getTextModel();
				float orgSpace = fat.spacing;
				EIOCmpstFontMetrics fm = leaf3.getFontMetrics();
				EIOCmpstFont font = leaf3.getPrimaryFont();
				boolean isFarEast = leaf3.isFarEastScript();
				char[] circle = asm.getCircle(element).toCharArray();
				float circleWidth = fm.charsWidth(circle, 0, circle.length, fat,
						true, leafFlag);
				float textWidth = FontCache.getCmpstMetrics(font).charsWidth(
						text2.getChars(), text2.getBeginIndex(),
						text2.getEndIndex() - text2.getBeginIndex(), fat,
						isFarEast, leafFlag);
				fat.spacing = space;
				float circleWidthN = fm.charsWidth(circle, 0, circle.length,
						fat, true, leafFlag);
				float textWidthN = FontCache.getCmpstMetrics(font).charsWidth(
						text2.getChars(), text2.getBeginIndex(),
						text2.getEndIndex() - text2.getBeginIndex(), fat,
						isFarEast, leafFlag);
				if ((textWidth > circleWidth) && (textWidthN < circleWidthN)) {
					// 文字宽度由大于围圈变为小于围圈
					long length = getCharCountInArea(view, start2, circleLength);
					chCharsCount -= getChCharsCount(length);
					enCharsCount += circle.length - getEnCharsCount(length);
					fat.spacing = 0;
					circleWidth = fm.charsWidth(circle, 0, circle.length, fat,
							true, leafFlag);
					textWidth = FontCache.getCmpstMetrics(font).charsWidth(
							text2.getChars(), text2.getBeginIndex(),
							text2.getEndIndex() - text2.getBeginIndex(), fat,
							isFarEast, leafFlag);
					widthChanged += (circleWidth - textWidth);
				} else if ((textWidth < circleWidth)
						&& (textWidthN > circleWidthN)) {
					// 文字宽度由小于围圈变为大于围圈
					long length = getCharCountInArea(view, start2, circleLength);
					chCharsCount = getChCharsCount(length) + chCharsCount;
					enCharsCount += getEnCharsCount(length) - circle.length;
					fat.spacing = 0;
					circleWidth = fm.charsWidth(circle, 0, circle.length, fat,
							true, leafFlag);
					textWidth = FontCache.getCmpstMetrics(font).charsWidth(
							text2.getChars(), text2.getBeginIndex(),
							text2.getEndIndex() - text2.getBeginIndex(), fat,
							isFarEast, leafFlag);
					widthChanged += (textWidth - circleWidth);
				}
				fat.spacing = orgSpace;
			}
		}
		if (enCharsCount <= 0 && chCharsCount <= 0) {
			return 0;
		}
		return setCharsCount(chCharsCount, enCharsCount);
	}

	/**
	 * 计算调整宽度区域适合的缩放或字间距
	 * 
	 * @param start
	 *            区间开始
	 * @param end
	 *            区间结束
	 * @param tWidthScale
	 *            带缩放不带字间距时区间的宽
	 * @param tWidthSpace
	 *            不带缩放与字间距时区间的宽
	 * @param chNum
	 *            区间的中文字符数
	 * @param enNum
	 *            区间的英文字符数
	 * @param dst
	 *            区间应达到的目标宽度
	 * @return 是否采用缩放、缩放或字间距、最后一个字符的字间距、是否需要复位缩放
	 */
	public float[] getAWLeafScaleOrSpace(LayoutView start, long end,
			float tWidthScale, float tWidthSpace, int chNum, int enNum,
			float dst) {
		dst = Units.fromPixel(dst);
		tWidthScale = Units.fromPixel(tWidthScale);
		float space = 0;
		float scale;
		float scaleChange;
		float spaceChange;
		if (dst <= tWidthScale) {
			tWidthSpace = Units.fromPixel(tWidthSpace);
			if (dst <= tWidthSpace) {
				scale = dst / tWidthSpace;
				if (scale <= 0.15) {// 最小缩放比例
					scale = 0.15f;
					dst = tWidthSpace * 0.15f;
				}
				scaleChange = 1;
				spaceChange = 0;
			} else {
				spaceChange = 1;
				scale = 0;
				scaleChange = 0;
			}
		} else {
			scale = 0;
			scaleChange = 0;
			spaceChange = 0;
		}
		if (scaleChange != 1) {
			int charCount = chNum * 2 + enNum;
			if (spaceChange == 1) {
				tWidthScale = tWidthSpace;
			}
			float spaceMM = charCount > 0 ? (dst - tWidthScale) / charCount : 0;
			long widthChanged = getAWLeafLengthChangedInfo(start, end, spaceMM);
			if (widthChanged != 0) {
				tWidthScale += Units.fromPixel(getWidthChanged());
				charCount = (chNum + getChCharsCount(widthChanged)) * 2
						+ (enNum + getEnCharsCount(widthChanged));
				spaceMM = charCount > 0 ? (dst - tWidthScale) / charCount : 0;
			}
			float filtered = filterNumber(spaceMM);
			float spaceRecord = filterNumber(dst - (tWidthScale + charCount * filtered));
			scale = Units.toPixel(filtered);
			space = Units.toPixel(spaceRecord);
		}
		return new float[] { scaleChange, scale, space, spaceChange };
	}

	/**
	 * @param start
	 * @return 该LeafView所在的调整宽度区间的起始位置
	 */
	public long getAWLeafStart(LayoutView start) {
		if (start == null) {
			return 0;
		}
		long offset = start.getStartOffset(this.doc);
		byte awFlag = ((TextLayoutView) start).getAWFlag();
		if (awFlag == 0) {
			return offset;
		}
		while ((start = start.getPreView()) instanceof TextLayoutView
				&& ((TextLayoutView) start).getAWFlag() == awFlag) {
			offset = start.getStartOffset(this.doc);
		}
		return offset;
	}

	/**
	 * 返回指定位置的调整宽度属性值
	 * 
	 * @param wantPre
	 *            是否取前一个字符的属性
	 */
	public short getAdjustWidth(Document2 doc, long offset, boolean wantPre) {
		if (wantPre) {
			long preOffset = offset - 1;
			if (preOffset < doc.getAreaStartOffset(offset)) {
				return 0;
			}
			offset = preOffset;
		}
		Element2 elem = doc.getLeaf(offset);
		if (elem != null) {
			return doc.getAttributeStyleManager().getTextAdjustWidth(elem);
		}
		return 0;
	}

	/**
	 * @param offset
	 * @return long[0]为调整宽度区域的起始位置，long[1]为结束位置
	 */
	public long[] getAdjustWidthArea(Document2 doc, long offset) {
		STAttrStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		Element2 elem = doc.getLeaf(offset);
		if (elem != null) {
			int shapeID = asm.getAutoshape(elem);
			if (shapeID > 0) {
				ShapeObject shape = (ShapeObject) ElementUtil.getObject(
						doc.getAuxSheet(), 49, shapeID);
				if (shape != null && shape.getLayoutType() == 6
						&& shape.isSelected()) {
					return null;
				}
			}
		}
		return getAdjustWidthArea(doc, offset, true);
	}

	protected long getCharCountInArea(LayoutView start, long offset,
			long len) {
		ESegment text = this.doc.getText(offset, len);
		long countInfo;
		if (text != null && text.length() > 0 && start instanceof TextLayoutView) {
			int elemType = start.getType();
			int langFlag = elemType == 0 ? ((TextRunView4) start).getFontFlags()
					: elemType == 19 ? ((TextRunView2) start).renderFlags
							: elemType == 13 ? ((TextRunView3) start).fontFlags : 0;
			countInfo = getCharCountOfType(text.getChars(), text.getBeginIndex(),
					text.getEndIndex() - text.getBeginIndex(),
					(TextLayoutView) start, langFlag, text.docStartOffset - text.offset);
		} else {
			countInfo = 0;
		}
		return countInfo;
	}

	/**
	 * @return 高32位为中文字符数，低32位为英文字符数
	 */
	protected long getCharCountOfType(char[] text, int offset, int length,
			TextLayoutView leaf, int lang, long lOffset) {
		long countInfo = 0;
		if (text != null && text.length > 0) {
			int enCount = 0;
			int chCount = 0;
			final int n = Math.min(offset + length, text.length);
			for (int i = offset; i < n; i++) {
				char curChar = text[i];
				char nextChar = (i == n - 1) ? '\0' : text[i + 1];
				if (isAsia(curChar, leaf.isFarEastScript(), lang)
						|| ((curChar == ' ') && isAsianSpace(leaf,
								(lOffset + i),
								i == 0 ? '\0' : text[i - 1], nextChar))) {
					chCount++;
				} else {
					enCount++;
				}
			}
			countInfo = setCharsCount(chCount, enCount);
		}
		return countInfo;
	}

	@Override
	public Document2 getDocument() {
		return this.doc;
	}

	public TextAttribute2 getFontAttrbuteFromView(SimpleTextView ctrl,
			TextAttribute2 fontAttr, long pos, boolean wantPre) {
		if (wantPre) {
			long prePos = pos - 1;
			if (prePos < this.doc.getAreaStartOffset(pos)) {
				return fontAttr;
			}
			pos = prePos;
		}
		if (getAdjustWidth(this.doc, pos, false) <= 0) {
			return fontAttr;
		}
		TextLayoutView lView = BorderUtil.getTextView(ctrl, pos, false);
		if (lView != null && lView.getAWFlag() > 0) {
			CharAttrs fAttrs = lView.getTextModel();
			fontAttr.setFontSize(fAttrs.scale);
			float charSpace = fAttrs.spacing;
			fontAttr.setCharZoom(Units.fromPixel(charSpace));
			if (charSpace == 0) {
				fontAttr.setCharSpaceType(0);
			} else {
				fontAttr.setCharSpaceType(charSpace > 0 ? 1 : 2);
			}
			fontAttr.setCharSpace(0);
		}
		return fontAttr;
	}

	/**
	 * @return 0:在调整宽度区域内 1:前面是调整宽度区域 2:后面是调整宽度区域 3:前后都是 -1:都不是
	 */
	public int getHandlerPastedType(Document2 doc, long start, boolean ifEdited) {
		if (isInAdjustWidthLeaf(start) > 0) {
			return 0;
		}
		if (ifEdited) {
			return -1;
		}
		short width = getAdjustWidth(doc, start, true);
		short nWidth = getAdjustWidth(doc, start, false);
		if (width <= 0 && nWidth <= 0) {
			return -1;
		}
		if (width > 0 && nWidth > 0) {
			return 3;
		}
		if (width > 0 && nWidth <= 0) {
			return 1;
		}
		if (width <= 0 && nWidth > 0) {
			return 2;
		}
		return -1;
	}

	/**
	 * 获取view范围内可用的中文与英文字符数量
	 * 
	 * @return int[0]为中文字符数，int[1]为英文字符数
	 */
	public int[] getLeafCharsLength(TextLayoutView view, DocAttrs attrsOfView,
			boolean notIncludeLeftChar, boolean isNonEditorMode) {
		long offset = view.getStartOffset(this.doc);
		long end = view.getEndOffset(this.doc);
		STAttrStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		Element2 element = view.getElement();
		Element2 paraElem = this.doc.getParagraph(offset);
		int eleType = view.getType();
		int langFlag;
		if (eleType == 0) {
			langFlag = ((TextRunView4) view).getFontFlags();
		} else {
			if (eleType == 19) {
				if (asm.getCircledCharStyle(element) > 0) {
					TextRunView2 leaf = (TextRunView2) view;
					EIOCmpstFontMetrics fm = view.getFontMetrics();
					CharAttrs fat = view.getTextModel();
					boolean flag = view.isFarEastScript();
					char[] circle = asm.getCircle(element).toCharArray();
					float circleWidth = fm.charsWidth(circle, 0, circle.length,
							fat, true, 0);
					ESegment text = this.doc.getText(offset, end - offset);
					if (circleWidth > FontCache.getCmpstMetrics(leaf.getPrimaryFont())
							.charsWidth(text.getChars(), text.getBeginIndex(),
									text.getEndIndex() - text.getBeginIndex(),
									fat, flag, 0)) {
						return new int[] { 0, circle.length };// 只计算围圈所占长度
					}
				} else {
					long[] ubound = getUnitedCharLeafLength(view, offset, end,
							attrsOfView, element, paraElem);
					if (ubound != null && ubound.length >= 2) {
						offset = ubound[0];
						end = offset + ubound[1];
					}
				}
			}
			langFlag = 0;
		}
		ESegment text2 = this.doc.getText(offset, end - offset);
		long countInfo = getCharCountOfType(text2.getChars(),
				text2.getBeginIndex(),
				text2.getEndIndex() - text2.getBeginIndex(), view, langFlag,
				text2.docStartOffset - text2.offset);
		int chCharsCount = 0;
		int enCharsCount = 0;
		if (countInfo != 0) {
			chCharsCount = getChCharsCount(countInfo);
			enCharsCount = getEnCharsCount(countInfo);
		}
		if ((chCharsCount + enCharsCount) >= 1 && notIncludeLeftChar
				&& !isNonEditorMode) {
			// 区域的最后一个字符不参与调整
			long tOffset = end - 1;
			ESegment tText = this.doc.getText(tOffset, 1);
			if (tText != null
					&& !isSpecialLeaf(view, this.doc.getLeaf(tOffset), asm)) {
				if (isAsia(tText.first(), view.isFarEastScript(), langFlag)) {
					chCharsCount--;
				} else {
					enCharsCount--;
				}
			}
		}
		if (enCharsCount <= 0 && chCharsCount <= 0) {
			return null;
		}
		return new int[] { chCharsCount, enCharsCount };
	}

	/**
	 * 获取leaf在LineView中的理论宽度
	 * 
	 * @param onlyCurView
	 *            为false时去掉字距调整与连字，隐藏的leaf宽度为0
	 * @param keepPhoneticWidth
	 *            注音leaf的宽度是否不小于注音的宽度
	 * @param wScale
	 *            是否需要缩放
	 * @param wSpace
	 *            是否需要字间距
	 */
	public float getLeafTextWidth(TextLayoutView view, LineLayoutView lineView,
			boolean onlyCurView, boolean keepPhoneticWidth, boolean wScale,
			boolean wSpace) {
		CharAttrs fat = view.getTextModel();
		float orgScale = fat.scale;
		float orgSpace = fat.spacing;
		boolean useKern = fat.kerning;
		byte useLig = fat.ligature;
		EIOCmpstFontMetrics fm = view.getFontMetrics();
		long offset = view.getStartOffset(this.doc);
		long end = view.getEndOffset(this.doc);
		boolean flag = view.isFarEastScript();
		if (!onlyCurView) {
			fat.kerning = false;
			fat.ligature = 0;
			if (fat.hidden) {
				return 0;
			}
		}
		if (!wScale) {
			fat.scale = 1;
		}
		if (!wSpace) {
			fat.spacing = 0;
		}
		int eleType = view.getType();
		float textWidth;
		if (eleType == 0) {
			int langFlag = ((TextRunView4) view).getFontFlags();
			ESegment text2 = this.doc.getText(offset, end - offset);
			float spaceWidth = fm.normalMetrics.charWidth_Latin(' ', fat, flag, langFlag);
			float asianSpaceWidth = fm.asianMetrics.getExtendSpaceWidth(fat);
			char[] chars = text2.getChars();
			int i = text2.getBeginIndex();
			int last = i + (text2.getEndIndex() - text2.getBeginIndex()) - 1;
			textWidth = 0;
			int index = 0;
			for (; i <= last; i++) {
				char c = chars[i];
				char nextC = i == last ? '\0' : chars[i + 1];
				if (c == ' ') {
					char preC = i == 0 ? '\0' : chars[i - 1];
					if (lineView != null
							&& lineView.isPunctuationPair(preC, nextC,
									(int) (view.getStartOffset(this.doc)
											- lineView.getStartOffset(this.doc)
											+ index + lineView.getOffset()),
									fm.normalMetrics.family)) {
						textWidth += asianSpaceWidth;
					} else {
						textWidth += spaceWidth;
					}
				} else {
					textWidth += fm.charWidth(c, fat, flag, langFlag);
				}
				index++;
			}
		} else if (eleType == 19) {
			TextRunView2 leaf = (TextRunView2) view;
			textWidth = getUnitedCharsWidth(offset, end, view.getElement(), fm,
					fat, flag, leaf.renderFlags, leaf.getPrimaryFont());
		} else if (eleType == 13) {
			TextRunView3 leaf = (TextRunView3) view;
			ESegment text2 = this.doc.getText(offset, end - offset);
			textWidth = fm.charsWidth(text2.getChars(), text2.getBeginIndex(),
					text2.getEndIndex() - text2.getBeginIndex(), fat, flag,
					leaf.fontFlags);
			if (wScale && wSpace && keepPhoneticWidth) {
				float phoneticWidth = leaf.getFullWidth();
				if (phoneticWidth >= textWidth) {
					textWidth = phoneticWidth;
				}
				textWidth = Math.max(textWidth, 1);
			}
		} else {
			if (eleType != 23 && eleType != 22) {
				return 0;
			}
			textWidth = 0;
		}

		fat.kerning = useKern;
		fat.ligature = useLig;
		fat.scale = orgScale;
		fat.spacing = orgSpace;
		return textWidth;
	}

	/**
	 * 获取前一个不属于当前调整宽度区域的view
	 */
	public LayoutView getPreAWLeafView(LayoutView view) {
		if (view != null) {
			byte AWflag = 0;
			if (view instanceof TextLayoutView) {
				AWflag = ((TextLayoutView) view).getAWFlag();
			}
			do {
				view = view.getPreView();
			} while ((view instanceof TextLayoutView)
					&& AWflag == ((TextLayoutView) view).getAWFlag() && AWflag != 0);
			return view;
		}
		return null;
	}

	/**
	 * 在应用新的字间距后合并字符上下两部分宽度大小关系改变时，返回较宽部分的区间
	 * 
	 * @return 较宽部分的offset与长度
	 */
	public long[] getUnitedCharLeafChangedInfo(TextLayoutView leaf, long start,
			long end, Element2 element, float space) {
		int leafLen = (int) (end - start);
		ESegment text = this.doc.getText(start, leafLen);
		int firLen = (int) ((WPStyleManager) this.doc
				.getAttributeStyleManager()).getUnitedCharAboveLength(element);
		if (firLen < 0) {
			if (leafLen <= 2) {
				firLen = 1;
			} else if (leafLen > 2) {
				firLen = 2;
			}
		}
		int secLen = leafLen - firLen;
		EIOCmpstFontMetrics fm = leaf.getFontMetrics();
		CharAttrs fat = leaf.getTextModel();
		boolean flag = leaf.isFarEastScript();
		int langFlag = 0;
		if (leaf instanceof TextRunView2) {
			langFlag = ((TextRunView2) leaf).renderFlags;
		}
		float firstWidth1 = fm.charsWidth(text.getChars(),
				text.getBeginIndex(), firLen, fat, flag, langFlag);
		float leafWidth1 = 0;
		if (secLen > 0) {
			leafWidth1 = fm.charsWidth(text.getChars(), text.getBeginIndex()
					+ firLen, secLen, fat, flag, langFlag);
		}
		float orgSpace = fat.spacing;
		fat.spacing = space;
		float firstWidth2 = fm.charsWidth(text.getChars(),
				text.getBeginIndex(), firLen, fat, flag, langFlag);
		float leafWidth2 = 0;
		if (secLen > 0) {
			leafWidth2 = fm.charsWidth(text.getChars(), text.getBeginIndex()
					+ firLen, secLen, fat, flag, langFlag);
		}
		fat.spacing = orgSpace;

		if (firstWidth1 >= leafWidth1 && firstWidth2 >= leafWidth2) {
			return null;
		}
		if (firstWidth1 < leafWidth1 && firstWidth2 < leafWidth2) {
			return null;
		}
		int retOffset;
		int retLen = leafLen;
		if (firstWidth2 >= leafWidth2 && firstWidth2 > 0) {
			retOffset = text.getBeginIndex();
			retLen = firLen;
		} else if (leafWidth2 > 0) {
			retOffset = text.getBeginIndex() + firLen;
			retLen = secLen;
		} else {
			retOffset = -1;
		}
		if (retOffset != -1) {
			return new long[] { text.docStartOffset + retOffset - text.offset, retLen };
		}
		return null;
	}

	/**
	 * 获取合并字符中较宽部分所在的区间
	 * 
	 * @return 合并字符较宽部分的offset与长度
	 */
	protected long[] getUnitedCharLeafLength(TextLayoutView leaf, long start,
			long end, DocAttrs attrsOfView, Element2 element,
			AttributeSet2 attrsOfPara) {
		int leafLen = (int) (end - start);
		ESegment text = this.doc.getText(start, leafLen);
		STAttrStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		EIOCmpstFontMetrics fm = leaf.getFontMetrics();
		CharAttrs fat = leaf.getTextModel();
		boolean flag = leaf.isFarEastScript();
		int langFlag = 0;
		if (leaf instanceof TextRunView2) {
			langFlag = ((TextRunView2) leaf).renderFlags;
		}
		boolean isUnitedChar = asm.isUnitedChar(element);
		if (asm.getCircledCharStyle(element) <= 0 && isUnitedChar) {
			int firLen = (int) asm.getUnitedCharAboveLength(element);
			if (firLen < 0) {
				if (leafLen <= 2) {
					firLen = 1;
				} else if (leafLen > 2) {
					firLen = 2;
				}
			}
			int secLen = leafLen - firLen;
			float firstWidth1 = fm.charsWidth(text.getChars(),
					text.getBeginIndex(), firLen, fat, flag, langFlag);
			float leafWidth1 = 0;
			if (secLen > 0) {
				leafWidth1 = fm.charsWidth(text.getChars(),
						text.getBeginIndex() + firLen, secLen, fat, flag, langFlag);
			}
			int retOffset;
			if (firstWidth1 >= leafWidth1 && firstWidth1 > 0) {
				retOffset = text.getBeginIndex();
				leafLen = firLen;
			} else if (leafWidth1 > 0) {
				retOffset = text.getBeginIndex() + firLen;
				leafLen = secLen;
			} else {
				retOffset = -1;
			}
			if (retOffset != -1) {
				return new long[] { text.docStartOffset + retOffset - text.offset, leafLen };
			}
		}
		return null;
	}

	public float getUnitedCharsWidth(long start, long end, Element2 element,
			EIOCmpstFontMetrics um, CharAttrs fat, boolean isFarEast, int lang,
			EIOCmpstFont font) {
		long len = Math.min(end, this.doc.getAreaEndOffset(end)) - start;
		ESegment text = this.doc.getText(start, len);
		STAttrStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		boolean isUnitedChar = asm.isUnitedChar(element);
		float result;
		if (asm.getCircledCharStyle(element) > 0) {
			char[] circle = asm.getCircle(element).toCharArray();
			float circleWidth = um.charsWidth(circle, 0, circle.length, fat,
					true, lang);
			result = Math.max(FontCache.getCmpstMetrics(font).charsWidth(
					text.getChars(), text.getBeginIndex(),
					text.getEndIndex() - text.getBeginIndex(), fat, isFarEast,
					lang), circleWidth);
		} else if (isUnitedChar) {
			EIOCmpstFontMetrics fm = FontCache.getCmpstMetrics(font);
			int firLen = (int) asm.getUnitedCharAboveLength(element);
			if (firLen < 0) {
				if (len <= 2) {
					firLen = 1;
				} else if (len > 2) {
					firLen = 2;
				}
			}
			float firWidth = fm.charsWidth(text.getChars(),
					text.getBeginIndex(), firLen, fat, isFarEast, lang);
			float secWidth;
			if (len > firLen) {
				int secOffset = text.getBeginIndex() + firLen;
				secWidth = fm.charsWidth(text.getChars(), secOffset,
						text.getEndIndex() - secOffset, fat, isFarEast, lang);
			} else {// 只有一部分时按全角空格计算另一部分
				secWidth = fm.charWidth('\u3000', fat, isFarEast, lang);
			}
			result = Math.max(firWidth, secWidth);
		} else {
			result = 0;
		}
		return result;
	}

	public void handlerBreak(SimpleTextView ctrl, long pos, String breakStr,
			AttributeSet2 attrs) {
		Document2 doc = ctrl.getDocument();
		if (doc != null && attrs != null
				&& !TextControl.isAdjustWidthDisabled(ctrl.getComponentType())
				&& breakStr != null && breakStr.length() >= 1
				&& isBreakChar(breakStr.charAt(0))) {
			if (attrs instanceof ESimpleAttributeSet) {
				((ESimpleAttributeSet) attrs).removeAttribute(16428);
			}
			short adjustWidth = isInAdjustWidthLeaf(pos);
			if (adjustWidth > 0) {
				long[] area = getAdjustWidthArea(doc, pos, false);
				if (area != null && area.length >= 2) {
					long start = area[0];
					long end = area[1];
					float preWidth = getTextWidthFromView(ctrl, start, pos,
							true, true, true);
					float afterWidth = getTextWidthFromView(ctrl, pos, end,
							true, true, true);
					if (!(preWidth > 0) || !(afterWidth > 0)) {
						if (preWidth != 0 && afterWidth != 0) {
							return;
						}
						// 视图可能还未建立，到模型中取宽度
						preWidth = getTextWidthFormModel(start, pos, true,
								true, true);
						afterWidth = getTextWidthFormModel(pos, end, true,
								true, true);
						if (!(preWidth > 0) || !(afterWidth > 0)) {
							return;
						}
					}
					short preAWFontSize = (short) (adjustWidth
							* (preWidth / (preWidth + afterWidth)) + 0.5);
					setAdjustWidthLeafAttr(ctrl, start, pos, null,
							preAWFontSize, 0);
					setAdjustWidthLeafAttr(ctrl, pos, end, null,
							(short) (adjustWidth - preAWFontSize), 1);
				}
			}
		}
	}

	protected boolean isAsianSpace(TextLayoutView view, long offset, char pre,
			char next) {
		LayoutView row = view;
		String font = view.getFontMetrics().normalMetrics.family;
		while (row != null && row.getType() != 1) {
			row = row.getParent();
		}
		LineLayoutView row2 = row != null ? (LineLayoutView) row : null;
		return row2 != null
				&& row2.isPunctuationPair(pre, next, (int) (offset
						- row2.getStartOffset(this.doc) + row2.getOffset()), font);
	}

	/*
	 * 判断当前Leaf是否是隐藏的或非艺术字的对象
	 */
	protected boolean isHidden(WPStyleManager asm,
			DocAttrs attrsOfView, Element2 paraElem, Element2 leaf) {
		if (attrsOfView != null
				&& asm.isHiddenForView2(leaf, paraElem, attrsOfView, false)) {
			return true;
		}
		int shapeID = asm.getAutoshape(leaf);
		if (shapeID >= 0) {
			ShapeObject sObj = (ShapeObject) ElementUtil.getObject(
					this.doc.getAuxSheet(), 49, shapeID);
			return sObj.getLayoutType() != 6;
		}
		return false;
	}

	public boolean isLastViewInAWLeaf(LayoutView view) {
		boolean isLast = true;
		if (view instanceof TextLayoutView) {
			byte awFlag = ((TextLayoutView) view).getAWFlag();
			if (awFlag == 0) {
				return false;
			}
			LayoutView nextView = view.getNextView();
			if (nextView instanceof TextLayoutView
					&& awFlag == ((TextLayoutView) nextView).getAWFlag()) {
				isLast = false;
			}
		}
		return isLast;
	}

	/**
	 * 在行中绘制调整宽度区域的标记线
	 */
	public void paintAdjustWidthLine(Graphics g, long pos, long ePos,
			SimpleTextView ctrl, LayoutView lineView, float xOffset,
			float yOffset, float sf) {
		int rootViewType = lineView.getRoot().getType();
		if (TextControl.isTextBoxType(this.doc.getContentType())) {
			return;
		}
		if (rootViewType == 14 && !DocumentSettings.isAdjustWidthMarkShown()) {
			return;
		}
		CaretOffsetTracker awM = ctrl.getAWManager();
		if (awM == null) {
			return;
		}
		long[] rtv = awM.getOffsets();
		if (rtv == null) {// 由主控件来确定
			SimpleTextView tCtrl = TextControl.getMainTextControl(ctrl);
			if (tCtrl == null) {
				return;
			}
			rtv = tCtrl.getAWManager().getOffsets();
			if (rtv == null) {
				return;
			}
		}
		long theSpecifiedStart = rtv[0];
		long theSpecifiedEnd = rtv[1];
		if (theSpecifiedEnd <= pos || theSpecifiedStart >= ePos) {
			return;
		}

		// 找到带调整宽度属性的view
		LayoutView tView = lineView.getChildView();
		while (tView != null
				&& (!(tView instanceof TextLayoutView) || ((TextLayoutView) tView).getAWFlag() <= 0)) {
			tView = tView.getNextView();
		}
		if (tView == null) {
			return;
		}

		Rectangle bounder = new Rectangle(0, 0, 0, 0);
		float curX = lineView.getX();
		float curY = lineView.getY();
		LayoutView parent = lineView.getParent();
		while (parent != null && parent.getType() != 3) {
			parent = parent.getParent();
		}
		if (parent == null) {
			return;
		}
		LayoutView shape = parent.getParent();
		while (shape != null && shape.getType() != 8 && shape.getType() != 18) {
			shape = shape.getParent();
		}
		boolean isInBox = shape != null
				&& lineView.getRoot().getType() == 10 && shape.getType() == 8;

		byte paperDirection = (byte) parent.getDirection();
		bounder.x = (int) ((curX + xOffset) * sf);
		bounder.y = (int) ((curY + yOffset + lineView.getHeight()) * sf) - 3;
		if (paperDirection != 2 && paperDirection != 3) {
			bounder.width = 3;
		} else {
			bounder.height = 3;
		}

		Color orgColor = g.getColor();
		g.setColor(Color.ACCENT);
		long start = Math.max(theSpecifiedStart, pos);
		long end = Math.min(theSpecifiedEnd, ePos);
		FloatRectangle startPoint = lineView.modelToView(start, false, PageViewFactory.getDefault());
		FloatRectangle endPoint = lineView.modelToView(end, true, PageViewFactory.getDefault());
		LayoutView lastView = lineView.getLastChild();
		if (lastView != null && lastView instanceof TextLayoutView
				&& lastView.getEndOffset(this.doc) == end) {
			if (paperDirection == 2) {
				endPoint.x = endPoint.x;
				if (isInBox) {
					float maxWidth = shape.getWidth()
							- ((PageView2) shape).getRightMargin() - 1;
					if (endPoint.x > maxWidth) {
						endPoint.x = maxWidth;
					}
				}
			} else if (paperDirection != 3) {
				if (paperDirection == 1) {
					endPoint.y = endPoint.y;
					if (isInBox) {
						float maxHeight = shape.getHeight()
								- ((PageView2) shape).getBottomMargin() - 1;
						if (endPoint.y > maxHeight) {
							endPoint.y = maxHeight;
						}
					}
				} else if (paperDirection == 0) {
					endPoint.y = endPoint.y;
				}
			} else {
				endPoint.x = endPoint.x;
			}
		}

		if ((paperDirection == 2 || paperDirection == 3)
				&& startPoint.x > endPoint.x && start + 1 != end) {
			FloatRectangle tPoint = endPoint;
			endPoint = startPoint;
			startPoint = tPoint;
		}

		if (paperDirection != 2 && paperDirection != 3) {
			int top;
			float bottom;
			if (paperDirection == 1) {
				top = (int) ((startPoint.y + yOffset) * sf);
				bounder.y = top;
				bottom = endPoint.y;
			} else {
				bounder.x = (int) (bounder.x + (lineView.getWidth() * sf - 3));
				top = (int) ((endPoint.y + yOffset) * sf);
				bounder.y = top;
				bottom = startPoint.y;
			}
			bounder.height = (int) ((bottom + yOffset) * sf) - top;
		} else {
			int left = bounder.x = (int) ((startPoint.x + xOffset) * sf);
			bounder.width = (int) ((endPoint.x + xOffset) * sf) - left;
		}
		startPoint.dispose();
		endPoint.dispose();
		g.fillRect(bounder.x, bounder.y, bounder.width, bounder.height);
		awM.setAnchor(start);
		g.setColor(orgColor);
	}

	/**
	 * 记录编辑前调整宽度区域及编辑位置
	 */
	protected void recordPreEidtingInfo(long start, long pos, long end) {
		int startPos = this.startPos;
		if (startPos == Integer.MIN_VALUE) {
			this.startPos = this.pm2.addPosition(start, true);
			this.preEditorPos = this.pm2.addPosition(pos, false);
			this.afterEditorPos = this.pm2.addPosition(pos, true);
			this.endPos = this.pm2.addPosition(end, false);
		} else {
			this.pm2.setPosition(startPos, start);
			this.pm2.setPosition(preEditorPos, pos);
			this.pm2.setPosition(afterEditorPos, pos);
			this.pm2.setPosition(endPos, end);
		}
	}

	protected void setAdjustWidthLeafAttr(Document2 doc, AttributeSet2 attrs,
			long offset, long end, short width) {
		STAttrStyleManager asm = (WPStyleManager) doc
				.getAttributeStyleManager();
		AttributeSet2 targetAttr = !(attrs instanceof ESimpleAttributeSet) ? new ESimpleAttributeSet()
				: attrs;
		asm.setTextAdjustWidth((ESimpleAttributeSet) targetAttr, width);
		doc.setLeafAttributes(offset, end - offset, targetAttr);
	}

	/**
	 * 为区间设置调整宽度属性，已有相同调整宽度的leaf不再设置，并清除双行合一属性
	 */
	protected void setUAdjustWidthLeafAttr(Document2 newDoc, AttributeSet2 attr,
			long start, long end, short newWidth) {
		STAttrStyleManager asm = (WPStyleManager) newDoc
				.getAttributeStyleManager();
		AttributeSet2 targetAttr = !(attr instanceof ESimpleAttributeSet) ? new ESimpleAttributeSet()
				: attr;
		asm.setTextAdjustWidth((ESimpleAttributeSet) targetAttr, newWidth);

		Element2 leaf = newDoc.getLeaf(start);
		long leafEnd = newDoc.getLeafEndOffset(start);
		long leafStart = newDoc.getLeafStartOffset(start);
		long curLeafStart = start;
		while (leaf != null && leafStart < end) {
			long from = Math.max(leafStart, start);
			leafStart = Math.min(end, newDoc.getLeafEndOffset(from));
			if (asm.getTextAdjustWidth(leaf) == newWidth && asm.getSource(leaf) > -1) {
				if (from > curLeafStart) {
					newDoc.setLeafAttributes(curLeafStart, from - curLeafStart,
							targetAttr);
				}
				curLeafStart = leafStart;
			}
			if (asm.getDoubleline(leaf) == 2) {
				ESimpleAttributeSet updateAttr = new ESimpleAttributeSet();
				asm.setDoubleline(updateAttr, Integer.MIN_VALUE);
				asm.setKuoHaoType(updateAttr, Integer.MIN_VALUE);
				asm.setDoublelineID(updateAttr, Integer.MIN_VALUE);
				newDoc.setLeafAttributes(from, leafStart - from, updateAttr);
			}
			leaf = newDoc.getLeaf(leafStart);
			leafEnd = leafStart;
		}

		if (leafEnd > curLeafStart) {
			newDoc.setLeafAttributes(curLeafStart, leafEnd - curLeafStart,
					targetAttr);
		}
	}

	public static float getUnitedCharsWidth(Document2 doc, long start, long end,
			DocAttrs attrsOfView, Element2 element, AttributeSet2 paraAttr,
			boolean wScale, boolean wSpace) {
		long len = end - start;
		ESegment text = doc.getText(start, len);
		WPStyleManager asm = (WPStyleManager) doc.getAttributeStyleManager();
		EIOCmpstFont font = FontCache.getCmpstFontForView(element, paraAttr, asm, false);
		int size = (int) (font.getSize() / Units.TWIPS_PER_UNIT);
		int style = font.getStyle();
		String unitedLatinFontName = asm.getUnitedLatinFontName(element);
		float fontSize = size;
		EIOCmpstFont unitedFont = FontCache.getCmpstFontFromParts(
				FontUtil.createFont(unitedLatinFontName, style, fontSize),
				FontUtil.createFont(asm.getUnitedAsiaFontName(element), style, fontSize),
				font.arabFont, font.reservedFont, font.latinLinkFont, font.asianLinkFont);
		CharAttrs fat;
		if (attrsOfView != null) {
			fat = asm.getCharFontAttrsForView(attrsOfView.attrFilter, element,
					paraAttr, element.getOtherAttr());
		} else {
			fat = asm.getCharFontAttrsForView(element, paraAttr,
					element.getOtherAttr());
		}
		if (attrsOfView != null) {
			fat = asm.getCharFontAttrsForView(attrsOfView.attrFilter, element,
					paraAttr, element.getOtherAttr());
		}
		if (len >= 5) {
			fat.scale = asm.getUnitedCharZoom(element);
		}
		int firLen = (int) asm.getUnitedCharAboveLength(element);
		if (firLen < 0) {
			if (len <= 2) {
				firLen = 1;
			} else if (len > 2) {
				firLen = 2;
			}
		}
		EIOCmpstFontMetrics fm = FontCache.getCmpstMetrics(unitedFont);
		if (!wScale) {
			fat.scale = 1.0f;
		}
		if (!wSpace) {
			fat.spacing = 0;
		}
		float firWidth = fm.charsWidth(text.getChars(), text.getBeginIndex(),
				firLen, fat, asm.isFarEastScript(element, paraAttr),
				unitedFont.symbol);
		float secWidth;
		if (len > firLen) {
			int secOffset = firLen + text.getBeginIndex();
			secWidth = fm.charsWidth(text.getChars(), secOffset,
					text.getEndIndex() - secOffset, fat,
					asm.isFarEastScript(element, paraAttr), unitedFont.symbol);
		} else {
			secWidth = fm.charWidth('\u3000', fat,
					asm.isFarEastScript(element, paraAttr), unitedFont.symbol);
		}
		return Math.max(firWidth, secWidth);
	}

	/**
	 * @param wantPre
	 *            是否取前一个字符所在的区域
	 * @return long[0]为调整宽度区域的起始位置，long[1]为结束位置
	 */
	public long[] getAdjustWidthArea(Document2 doc, long pos, boolean wantPre) {
		if (wantPre) {
			long prePos = pos - 1;
			if (prePos < doc.getAreaStartOffset(pos)) {
				return null;
			}
			pos = prePos;
		}
		ElementCursor cursor = doc.getLeafPath(pos);
		STAttrStyleManager asm = (WPStyleManager) doc
				.getAttributeStyleManager();
		if (cursor != null) {
			short width = asm.getTextAdjustWidth(cursor.getCurrent());
			if (width == 0) {
				ElementCursor.recycle(cursor);
				return null;
			}
			ElementCursor saved = cursor;
			long start = 0;
			long end = 0;
			while (cursor != null
					&& asm.getTextAdjustWidth(cursor.getCurrent()) == width) {
				start = cursor.getStartOffset3();
				end = cursor.getEndOffset();
				cursor = cursor.previous();
				if (cursor != null) {
					saved = cursor;
				}
			}
			ElementCursor.recycle(saved);

			cursor = doc.getLeafPath(pos);
			saved = cursor;
			while (cursor != null
					&& asm.getTextAdjustWidth(cursor.getCurrent()) == width) {
				end = cursor.getEndOffset();
				cursor = cursor.next();
				if (cursor != null) {
					saved = cursor;
				}
			}
			ElementCursor.recycle(saved);

			if (start < end && start >= 0) {
				return new long[] { start, end };
			}
			return null;
		}
		return null;
	}

	public void recordPreEidtingInfo(SimpleTextView ctrl, Document2 doc, long pos,
			int type) {
		long start;
		long end;
		if (type == 0) {
			long[] area = getAdjustWidthArea(doc, pos, false);
			if (area == null || area.length < 2) {
				return;
			}
			start = area[0];
			end = area[1];
			preWidth = getTextWidthFromView(ctrl, start, pos, true, true, true);
			float after = afterWidth = getTextWidthFromView(ctrl, pos, end,
					true, true, true);
			if (preWidth == 0 || after == 0) {
				preWidth = getTextWidthFormModel(start, pos, true, true, true);
				afterWidth = getTextWidthFormModel(pos, end, true, true, true);
			}
		} else {
			start = 0;
			end = 0;
		}
		recordPreEidtingInfo(start, pos, end);
	}

	/**
	 * 设置调整宽度属性，若与相邻的相同调整宽度区域相连则合并为一个区域
	 * 
	 * @param adjustWidthRecord
	 *            0:向前查找 1:向后查找 2:先向前再向后查找
	 */
	public void setAdjustWidthLeafAttr(SimpleTextView ctrl, long start, long end,
			AttributeSet2 attrs, short width, int adjustWidthRecord) {
		if (this.doc == null) {
			return;
		}
		if (width > 0) {
			long[] area;
			if (adjustWidthRecord == 0) {
				area = getAWAreaWithSpecifiedWidth(ctrl, start, true, width);
			} else if (adjustWidthRecord == 1) {
				area = getAWAreaWithSpecifiedWidth(ctrl, end, false, width);
			} else if (adjustWidthRecord == 2) {
				area = getAWAreaWithSpecifiedWidth(ctrl, start, true, width);
				if (area == null) {
					area = getAWAreaWithSpecifiedWidth(ctrl, end, false, width);
				}
			} else {
				area = null;
			}
			if (area != null && area.length >= 2) {
				long start2 = area[0];
				if (start2 != start || area[1] != end) {
					setAdjustWidthLeafAttr(ctrl, Math.min(start2, start),
							Math.max(area[1], end), attrs,
							getValidAdjustWidth(width * 2), adjustWidthRecord);
					return;
				}
			}
		}
		setUAdjustWidthLeafAttr(this.doc, attrs, start, end, width);
	}

	public void setAdjustWidthLeafAttr(SimpleTextView ctrl, AttributeSet2 attrs,
			long start, long end, int adjustWidthRecord) {
		if (ctrl != null) {
			setAdjustWidthLeafAttr(ctrl, start, end, attrs,
					((WPStyleManager) this.doc.getAttributeStyleManager())
							.getTextAdjustWidth(attrs), adjustWidthRecord);
		}
	}

	/**
	 * @return 选中区间的调整宽度值
	 */
	private int adjustSelectedArea(SimpleTextView ctrl, long pos, long end,
			ArrayList<Long> selectedArea) {
		end = Math.min(end, this.doc.getAreaEndOffset(end));
		float width2;
		if (end > pos) {
			if (getAdjustWidth(this.doc, pos, false) > 0) {
				long[] area = getAdjustWidthArea(this.doc, pos, false);
				if (area != null) {
					selectedArea.add(Long.valueOf(area[0]));
					selectedArea.add(Long.valueOf(area[1]));
					isHaveAdjustWidthLeaf = true;
					return getAdjustWidth(this.doc, area[0], false);
				}
				width2 = 0;
			} else if (getAdjustWidth(this.doc, end, true) > 0) {
				long[] area = getAdjustWidthArea(this.doc, end, true);
				if (area != null) {
					selectedArea.add(Long.valueOf(area[0]));
					selectedArea.add(Long.valueOf(area[1]));
					isHaveAdjustWidthLeaf = true;
					return getAdjustWidth(this.doc, area[0], false);
				}
				width2 = 0;
			} else {
				long pStart = getNormalCharsStart(pos, end);
				if (pStart < end
						&& filterSpeciaChar(this.doc.getText(pos, end - pos),
								pStart - pos, selectedArea)) {
					int len = selectedArea.size();
					width2 = getTextWidth(ctrl, selectedArea.get(len - 2)
							.longValue(), selectedArea.get(len - 1).longValue(),
							false, true, true);
				} else {
					width2 = 0;
				}
			}
		} else {
			width2 = 0;
		}
		return Units.toTwips(Units.fromPixel(width2));
	}

	/**
	 * 区间内是否有非隐藏的非换行字符
	 */
	private boolean canCharsAdjustWidth(long start, long end) {
		STAttrStyleManager asm = this.doc.getAttributeStyleManager();
		Element2 elem = this.doc.getParagraph(start);
		LayoutRoot root = TextControl.getInstance().getIRoot(this.doc,
				BorderUtil.getViewMode(TextControl.getInstance().getEWord(this.doc), 0));
		DocAttrs defaultAttr = root != null ? root.getDocumentBounds() : null;

		ElementCursor tmp = this.doc.getLeafPath(start);
		ElementCursor saved = tmp;
		while (tmp != null) {
			long tstart = tmp.getStartOffset3();
			if (tstart >= end) {
				break;
			}
			long tend = tmp.getEndOffset();
			Element2 leaf = tmp.getCurrent();
			if (leaf != null && leaf instanceof Text) {
				if (defaultAttr != null
						&& asm.isHiddenForView2(leaf, elem, defaultAttr, false)
						|| asm.isHidden(leaf)) {
					tmp = tmp.next();
					if (tmp != null) {
						saved = tmp;
					}
					continue;
				}
				int i = start >= tstart && start < tend ? (int) (start - tstart) : 0;
				long len = leaf.getLength(this.doc);
				if (len > 0) {
					for (; i < len; i++) {
						if (!isBreakChar(((Text) leaf).charAt(i))) {
							ElementCursor.recycle(saved);
							return true;
						}
					}
				}
			}
			tmp = tmp.next();
			if (tmp != null) {
				saved = tmp;
			}
		}
		ElementCursor.recycle(saved);
		return false;
	}

	private boolean canSelectedAreaAdjustWidth(SimpleTextView ctrl, long rtv_p,
			long rtv_s) {
		long end = Math.min(rtv_s, this.doc.getAreaEndOffset(rtv_s));
		if (end > rtv_p) {
			if (getAdjustWidth(this.doc, rtv_p, false) > 0) {
				return true;
			}
			if (rtv_p < end) {
				return canCharsAdjustWidth(rtv_p, end);
			}
		}
		return false;
	}

	private boolean filterSpeciaChar(ESegment text, long pStart,
			ArrayList<Long> selectedArea) {
		if (text != null && text.length() > 0) {
			long ret = getNormalCharsArea(text, text.getBeginIndex(), (int) pStart);
			if (ret != 0) {
				int pos = (int) (ret >>> 32);
				int last = (int) (ret << 32 >>> 32);
				if (pos < last) {
					selectedArea.add(Long.valueOf(pos + text.docStartOffset - text.offset));
					selectedArea.add(Long.valueOf(last + text.docStartOffset - text.offset));
					return true;
				}
			}
		}
		return false;
	}

	private short getValidAdjustWidth(int ad) {
		if (ad > 31680) {
			ad = 31680;
		}
		return (short) ad;
	}

	// 转换为选区数组格式：[区间数, 0, 开始, 结束]
	private long[] switchToSlelectedArray(long start, long end) {
		long[] rtv = new long[4];
		rtv[0] = 1;
		rtv[2] = start;
		rtv[3] = end;
		return rtv;
	}

	protected void adjustPhoneticFontAttr(TextRunView3 view,
			float preferredWidth) {
		float phoneticWidth = view.getFullWidth();
		if (Math.abs(phoneticWidth - preferredWidth) > 0.5f) {
			view.getPaintStyle().scale = preferredWidth / phoneticWidth;
			view.measureText(this.doc);
		}
	}

	public boolean canAdjustwidth(SimpleTextView ctrl) {
		if (ctrl != null) {
			int ct = ctrl.getComponentType();
			if (!TextControl.isTextBoxType(ct) && !TextControl.isCellType(ct)
					&& ct != 12) {
				Document2 doc = ctrl.getDocument();
				long[] rtv = ctrl.getSelectionArray();
				HighlightPainter highLight = ctrl.getHighlighter();
				if (highLight != null && highLight.getCount() != -1) {
					return false;
				}
				if (rtv == null) {
					WPShapeMediator shapeMediator = (WPShapeMediator) ctrl
							.getMediator();
					ShapeObject[] so = shapeMediator.getSelectedObjects(2);
					if (so != null && so.length > 0
							&& shapeMediator.getTextBoxState() != 0) {
						return canSolidObjectsAdjustWidth(so);
					}
					long pos = ctrl.getCaret().getDotOffset();
					if (getAdjustWidthArea(doc, pos, false) != null) {
						return true;
					}
					rtv = getAdjustWidthArea(doc, pos, true);
					if (rtv != null) {
						return true;
					}
					Table table = TableUtils.findTableAt(pos, doc);
					if (table != null) {
						TableCell cell = table.getCell(pos, doc);
						if (cell != null && cell.getFormat().isShrink()) {
							return true;
						}
					}
				} else if (rtv.length > 0 && rtv[0] == 1) {
					long start = rtv[2];
					long end = rtv[3];
					Element2 leaf = doc.getLeaf(start);
					if (leaf != null) {
						int shapeID = asm.getAutoshape(leaf);
						if (start + 1 == end && shapeID >= 0) {
							ShapeObject shape = (ShapeObject) ElementUtil
									.getObject(doc.getAuxSheet(), 49, shapeID);
							if (shape != null && shape.getShapeType() == 21) {
								WPShapeMediator shapeMediator = (WPShapeMediator) ctrl
										.getMediator();
								ShapeObject[] so = shapeMediator
										.getSelectedObjects(2);
								if (so != null && so.length > 0
										&& shapeMediator.getTextBoxState() != 0) {
									return canSolidObjectsAdjustWidth(so);
								}
							}
							return false;
						}
						if (asm.getDoubleline(leaf) > 0) {
							return false;
						}
					}
				}
				if (rtv != null && rtv.length > 0) {
					long areaNum = rtv[0];
					if (areaNum > 0 && areaNum * 2 + 2 <= rtv.length) {
						for (int s = 1; s <= areaNum; s++) {
							int st = s * 2;
							if (canSelectedAreaAdjustWidth(ctrl, rtv[st],
									rtv[st + 1])) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}

	@Override
	public void dispose() {
		PositionMap pm2 = this.pm2;
		if (pm2 != null) {
			pm2.removePosition(startPos);
			this.pm2.removePosition(preEditorPos);
			this.pm2.removePosition(afterEditorPos);
			this.pm2.removePosition(endPos);
			this.pm2 = null;
		}
		doc = null;
		asm = null;
	}

	// 保留一位小数，第二位按0.25、0.75为界取0、0.5或进1
	public float filterNumber(float number) {
		float scale;
		float dst = number * 10;
		float pow = (int) dst;
		double demial = dst - pow;
		if (demial <= 0.25) {
			scale = 0;
		} else if (demial > 0.75) {
			scale = 1;
		} else {
			scale = 0.5f;
		}
		return (pow + scale) / 10;
	}

	/**
	 * 从区间一端开始跳过无调整宽度属性的leaf，返回找到的调整宽度区域
	 * 
	 * @param preEditSetting
	 *            为true时从区间末尾向前查找
	 */
	public long[] findAdjustWidhtArea(long so, long end, boolean preEditSetting) {
		Document2 doc = this.doc;
		ElementCursor leaf;
		if (!preEditSetting) {
			leaf = doc.getLeafPath(so);
		} else {
			leaf = doc.getLeafPath(end - 1);
		}
		STAttrStyleManager asm = (WPStyleManager) this.doc.getAttributeStyleManager();
		long leafAWFrom = leaf != null ? leaf.getStartOffset3() : 0;
		short fullWidth = 0;
		ElementCursor saved = leaf;
		while (leaf != null) {
			leafAWFrom = leaf.getStartOffset3();
			fullWidth = asm.getTextAdjustWidth(leaf.getCurrent());
			if (fullWidth != 0) {
				break;
			}
			long leafAWEnd = leaf.getEndOffset();
			if (!preEditSetting) {
				if (leafAWFrom >= end) {
					break;
				}
				leaf = leaf.next();
			} else {
				if (leafAWEnd < so) {
					break;
				}
				leaf = leaf.previous();
			}
			if (leaf != null) {
				saved = leaf;
			}
		}
		ElementCursor.recycle(saved);
		if (fullWidth != 0) {
			return getAdjustWidthArea(this.doc, leafAWFrom, false);
		}
		return null;
	}

	/**
	 * 查找指定调整宽度值的区域，跳过区域端点处隐藏的leaf
	 */
	public long[] getAWAreaWithSpecifiedWidth(SimpleTextView ctrl, long pos,
			boolean wantPre, short width) {
		if (wantPre) {
			long prePos = pos - 1;
			if (prePos < this.doc.getAreaStartOffset(pos)) {
				return null;
			}
			pos = prePos;
		}
		ElementCursor cursor = this.doc.getLeafPath(pos);
		WPStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		LayoutView curRoot = ctrl.getUI().getView().getChildView();
		DocAttrs attrsOfView = null;
		if (curRoot instanceof LayoutRoot) {
			attrsOfView = ((LayoutRoot) curRoot).getDocumentBounds();
		}
		Element2 paraElem = this.doc.getParagraph(pos);

		if (cursor != null) {
			Element2 startLeaf = cursor.getCurrent();
			while (startLeaf != null
					&& isHidden(asm, attrsOfView, paraElem, startLeaf)) {
				ElementCursor prev = cursor.previous();
				if (prev == null) {
					ElementCursor.recycle(cursor);
					return null;
				}
				startLeaf = prev.getCurrent();
				cursor = prev;
			}
			if (asm.getTextAdjustWidth(startLeaf) != width) {
				ElementCursor.recycle(cursor);
				return null;
			}

			ElementCursor saved = cursor;
			long start = 0;
			long end = 0;
			while (cursor != null
					&& asm.getTextAdjustWidth(cursor.getCurrent()) == width) {
				start = cursor.getStartOffset3();
				end = cursor.getEndOffset();
				cursor = cursor.previous();
				if (cursor != null) {
					saved = cursor;
				}
			}
			ElementCursor.recycle(saved);

			cursor = this.doc.getLeafPath(pos);
			Element2 endLeaf = cursor.getCurrent();
			while (endLeaf != null
					&& isHidden(asm, attrsOfView, paraElem, endLeaf)) {
				ElementCursor next = cursor.next();
				if (next == null) {
					ElementCursor.recycle(cursor);
					return null;
				}
				endLeaf = next.getCurrent();
				cursor = next;
			}

			saved = cursor;
			while (cursor != null
					&& asm.getTextAdjustWidth(cursor.getCurrent()) == width) {
				end = cursor.getEndOffset();
				cursor = cursor.next();
				if (cursor != null) {
					saved = cursor;
				}
			}
			ElementCursor.recycle(saved);
			if (start < end && start >= 0) {
				return new long[] { start, end };
			}
			return null;
		}
		ElementCursor.recycle(cursor);
		return null;
	}

	protected int getChCharsCount(long countInfo) {
		return (int) (countInfo >> 32);
	}

	public float getCharZoom(SimpleTextView ctrl, long offset) {
		TextLayoutView leaf = BorderUtil.getTextView(ctrl, offset, false);
		if (leaf != null && leaf.getAWFlag() > 0) {
			CharAttrs fAttrs = leaf.getTextModel();
			if (fAttrs != null) {
				return fAttrs.scale;
			}
		}
		return 0;
	}

	protected int getEnCharsCount(long countInfo) {
		return (int) (countInfo << 32 >> 32);
	}

	public float getFontSize(SimpleTextView ctrl, long start, long end) {
		ElementCursor tmp = this.doc.getLeafPath(start);
		float sizeF;
		if (tmp != null) {
			STAttrStyleManager asm = (WPStyleManager) this.doc
					.getAttributeStyleManager();
			Element2 leaf = tmp.getCurrent();
			long sos = tmp.getStartOffset3();
			Element2 paraAttr = this.doc.getParagraph(sos);
			sizeF = asm.getFontSize(leaf, paraAttr);
			if (asm.getTextAdjustWidth(leaf) > 0) {
				TextLayoutView lView = BorderUtil.getTextView(ctrl, start, false);
				if (lView != null && lView.getAWFlag() > 0) {
					sizeF *= lView.getTextModel().scale;
				}
			} else {
				sizeF *= asm.getCharZoom(leaf, paraAttr);
			}
		} else {
			sizeF = 0;
		}
		ElementCursor.recycle(tmp);
		return sizeF;
	}

	public int getHandlerType() {
		return 21;
	}

	/**
	 * @return 高32位为不含换行符区间的开始，低32位为结束
	 */
	protected long getNormalCharsArea(ESegment text, int pStart, int len) {
		if (text != null && text.length() > 0) {
			int end = text.getEndIndex();
			int breakPos = pStart + len;
			boolean special = isBreakChar(text.charAt(breakPos));
			boolean found = false;
			int pos = breakPos;
			if (special) {
				while (pos < end - 1) {
					pos++;
					if (!isBreakChar(text.charAt(pos))) {
						break;
					}
				}
			}
			int last = pos;
			while (last < end - 1) {
				last++;
				if (isBreakChar(text.charAt(last))) {
					found = true;
					break;
				}
			}
			if (!found) {
				last++;
			}
			if (!special && len > 0) {
				int i = breakPos - 1;
				while (i >= pStart) {
					if (isBreakChar(text.charAt(i))) {
						pos = i + 1;
						break;
					}
					pos = i--;
				}
			}
			return (long) pos << 32 | last;
		}
		return 0;
	}

	/**
	 * @return 区间内第一个非隐藏的非换行字符的位置，没有时返回end
	 */
	protected long getNormalCharsStart(long start, long end) {
		WPStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		Element2 elem = this.doc.getParagraph(start);
		LayoutRoot root = TextControl.getInstance().getIRoot(this.doc,
				BorderUtil.getViewMode(TextControl.getInstance().getEWord(this.doc), 0));
		DocAttrs defaultAttr = root != null ? root.getDocumentBounds() : null;

		ElementCursor tmp = this.doc.getLeafPath(start);
		ElementCursor saved = tmp;
		while (tmp != null) {
			long tstart = tmp.getStartOffset3();
			if (tstart >= end) {
				break;
			}
			long tend = tmp.getEndOffset();
			Element2 leaf = tmp.getCurrent();
			if (leaf != null && leaf instanceof Text) {
				if (defaultAttr != null
						&& asm.isHiddenForView2(leaf, elem, defaultAttr, false)
						|| asm.isHidden(leaf)) {
					tmp = tmp.next();
					if (tmp != null) {
						saved = tmp;
					}
					continue;
				}
				int i = start >= tstart && start < tend ? (int) (start - tstart) : 0;
				long len = leaf.getLength(this.doc);
				if (len > 0) {
					for (; i < len; i++) {
						if (!isBreakChar(((Text) leaf).charAt(i))) {
							ElementCursor.recycle(saved);
							return tstart + i;
						}
					}
				}
			}
			tmp = tmp.next();
			if (tmp != null) {
				saved = tmp;
			}
		}
		ElementCursor.recycle(saved);
		return end;
	}

	public List<Long> getSelectedAreaData(SimpleTextView ctrl) {
		Document2 doc = ctrl.getDocument();
		long[] rtv = ctrl.getSelectionArray();
		HighlightPainter highLight = ctrl.getHighlighter();
		ArrayList<Long> selectedAreas = new ArrayList<Long>();
		this.isHaveAdjustWidthLeaf = false;
		ArrayList<Long> shapeAreas = null;
		ShapeObject adjustWidthShape = null;
		if (rtv == null) {
			WPShapeMediator shapeMediator = (WPShapeMediator) ctrl.getMediator();
			ShapeObject[] so = shapeMediator.getSelectedObjects(2);
			if (so != null && so.length > 0 && shapeMediator.getTextBoxState() != 0) {
				shapeAreas = new ArrayList<Long>();
				adjustWidthShape = addObjectsSelectedArea(so, shapeAreas);
			} else {
				long pos = ctrl.getCaret().getDotOffset();
				long[] leafArea = getAdjustWidthArea(doc, pos, false);
				if (leafArea != null) {
					rtv = switchToSlelectedArray(leafArea[0], leafArea[1]);
				} else {
					rtv = getAdjustWidthArea(doc, pos, true);
					if (rtv != null) {
						rtv = switchToSlelectedArray(rtv[0], rtv[1]);
					}
					Table table = TableUtils.findTableAt(pos, doc);
					if (table != null) {
						TableCell cell = table.getCell(pos, doc);
						if (cell != null && cell.getFormat().isShrink()) {
							rtv = switchToSlelectedArray(cell.getStartOffset(),
									cell.getEndOffset());
						}
					}
				}
			}
		} else if (rtv.length > 0 && rtv[0] == 1) {
			long start = rtv[2];
			long end = rtv[3];
			if (doc.getLeaf(start) != null) {
				int shapeID = asm.getAutoshape(doc.getLeaf(start));
				if (start + 1 == end && shapeID >= 0) {
					ShapeObject shape = (ShapeObject) ElementUtil.getObject(
							doc.getAuxSheet(), 49, shapeID);
					if (shape != null && shape.getShapeType() == 21) {
						WPShapeMediator shapeMediator = (WPShapeMediator) ctrl
								.getMediator();
						ShapeObject[] so = shapeMediator.getSelectedObjects(2);
						if (so != null && so.length > 0
								&& shapeMediator.getTextBoxState() != 0) {
							shapeAreas = new ArrayList<Long>();
							adjustWidthShape = addObjectsSelectedArea(so, shapeAreas);
						}
					}
				}
			}
		}
		if (shapeAreas != null) {
			int areasLen = shapeAreas.size();
			if (areasLen > 0) {
				long areaNum = areasLen / 2;
				rtv = new long[(int) (areaNum * 2 + 2)];
				rtv[0] = areaNum;
				for (int ai = 0; ai < areasLen; ai += 2) {
					rtv[ai + 2] = shapeAreas.get(ai).longValue();
					rtv[ai + 3] = shapeAreas.get(ai + 1).longValue();
				}
			}
		}

		int maxSelectedAreasMaxWidth = 0;
		int maxSelectedAreasNumIndex = 0;
		if (rtv != null && rtv.length > 0) {
			long count = rtv[0];
			if (count <= 0 || count * 2 + 2 > rtv.length) {
				return null;
			}
			for (int s = 1; s <= count; s++) {
				int width = adjustSelectedArea(ctrl, rtv[s * 2], rtv[s * 2 + 1],
						selectedAreas);
				if (width > maxSelectedAreasMaxWidth) {
					maxSelectedAreasMaxWidth = width;
					maxSelectedAreasNumIndex = selectedAreas.size() - 1;
				}
			}
		}
		int selectedAreasNum = selectedAreas.size();
		if (selectedAreasNum > 0 && maxSelectedAreasNumIndex > 0) {
			if (doc.isTrackRevisions() && AwManager.show("q21244") == 2) {
				return null;
			}
			highLight.clearAll();
			SelectionHandler caret = ctrl.getCaret();
			if (TextControl.isInTextBox(selectedAreas.get(0).longValue())
					&& adjustWidthShape != null) {
				EditHandler cc = ctrl.getMediator().getView();
				if (cc != null) {
					cc.beginEdit(adjustWidthShape);
				}
			}
			for (int s = 0; s < selectedAreasNum; s += 2) {
				caret.addSelection(selectedAreas.get(s).longValue(),
						selectedAreas.get(s + 1).longValue(), true);
			}
			long start = selectedAreas.get(maxSelectedAreasNumIndex - 1).longValue();
			long end = selectedAreas.get(maxSelectedAreasNumIndex).longValue();
			selectedAreas.add(Long.valueOf(maxSelectedAreasMaxWidth));
			selectedAreas.add(Long.valueOf(Units.toTwips(Units
					.fromPixel(getTextWidth(ctrl, start, end, true, false, false)))));
			selectedAreas.add(Long.valueOf(Units.toTwips(getFontSize(
					ctrl, start, end))));
			selectedAreas.add(Long.valueOf(isHaveAdjustWidthLeaf ? 1 : 0));
			return selectedAreas;
		}
		return null;
	}

	public List<Long> getSelectedTextAreaData(SimpleTextView ctrl) {
		Document2 doc = ctrl.getDocument();
		HighlightPainter highLight = ctrl.getHighlighter();
		if (highLight != null && highLight.getCount() != -1) {
			return null;
		}
		int ct = ctrl.getComponentType();
		if (!TextControl.isTextBoxType(ct) && !TextControl.isCellType(ct)
				&& ct != 12) {
			long[] rtv = ctrl.getSelectionArray();
			ArrayList<Long> selectedAreas = new ArrayList<Long>();
			this.isHaveAdjustWidthLeaf = false;
			if (rtv == null) {
				WPShapeMediator shapeMediator = (WPShapeMediator) ctrl.getMediator();
				ShapeObject[] so = shapeMediator.getSelectedObjects(2);
				if (so != null && so.length > 0
						&& shapeMediator.getTextBoxState() != 0) {
					return null;
				}
				long pos = ctrl.getCaret().getDotOffset();
				long[] leafArea = getAdjustWidthArea(doc, pos, false);
				if (leafArea != null) {
					rtv = switchToSlelectedArray(leafArea[0], leafArea[1]);
				} else {
					rtv = getAdjustWidthArea(doc, pos, true);
					if (rtv != null) {
						rtv = switchToSlelectedArray(rtv[0], rtv[1]);
					}
				}
			}
			int maxSelectedAreasMaxWidth = 0;
			int maxSelectedAreasNumIndex = 0;
			if (rtv != null && rtv.length > 0) {
				long count = rtv[0];
				if (count <= 0 || count * 2 + 2 > rtv.length) {
					return null;
				}
				long pos = ctrl.getSelectionStart();
				long ePos = ctrl.getSelectionEnd();
				if (ePos > pos) {// 只处理单个段落内的选区
					Element2 paraElem = doc.getParagraph(pos);
					if (paraElem != doc.getParagraph(ePos)
							|| paraElem != null
							&& paraElem.getEndOffset(doc) == ePos) {
						return null;
					}
				}
				for (int s = 1; s <= count; s++) {
					int width = adjustSelectedArea(ctrl, rtv[s * 2],
							rtv[s * 2 + 1], selectedAreas);
					if (width > maxSelectedAreasMaxWidth) {
						maxSelectedAreasMaxWidth = width;
						maxSelectedAreasNumIndex = selectedAreas.size() - 1;
					}
				}
			}
			int selectedAreasNum = selectedAreas.size();
			if (selectedAreasNum > 0 && maxSelectedAreasNumIndex > 0) {
				long last;
				if (doc.isTrackRevisions()
						&& AwManager.show("q21244") == 2) {
					last = Long.MAX_VALUE;
				} else {
					highLight.clearAll();
					SelectionHandler caret = ctrl.getCaret();
					for (int s = 0; s < selectedAreasNum; s += 2) {
						caret.addSelection(selectedAreas.get(s).longValue(),
								selectedAreas.get(s + 1).longValue(), true);
					}
					long start = selectedAreas.get(maxSelectedAreasNumIndex - 1)
							.longValue();
					long end = selectedAreas.get(maxSelectedAreasNumIndex).longValue();
					selectedAreas.add(Long.valueOf(maxSelectedAreasMaxWidth));
					selectedAreas.add(Long.valueOf(Units.toTwips(Units
							.fromPixel(getTextWidth(ctrl, start, end, true,
									false, false)))));
					selectedAreas.add(Long.valueOf(Units.toTwips(getFontSize(
							ctrl, start, end))));
					last = isHaveAdjustWidthLeaf ? 1 : 0;
				}
				selectedAreas.add(Long.valueOf(last));
				return selectedAreas;
			}
		}
		return null;
	}

	/**
	 * 从视图中获取区间文字的宽度，可跨行
	 */
	public float getTextWidth(SimpleTextView ctrl, long start, long end,
			boolean includeHidden, boolean wScale, boolean wSpace) {
		LayoutView view = BorderUtil.getLineView(ctrl, start, false, false);
		STAttrStyleManager asm = (WPStyleManager) this.doc
				.getAttributeStyleManager();
		boolean isFirst = true;
		LayoutView paraView = null;
		LayoutView containerView = null;
		float width = 0;
		while (view != null && view.getStartOffset(this.doc) < end) {
			if (view.getType() == 2) {
				LayoutView child = view.getChildView();
				paraView = view;
				view = child;
			}
			if (view.getType() == 40) {
				view = view.getChildView();
			}
			LayoutView lineView;
			if (view.getType() == 41) {
				lineView = view.getChildView();
				containerView = view;
			} else {
				lineView = view;
			}
			LayoutView leafs = isFirst ? lineView.getChildView(start, false)
					: lineView.getChildView();
			while (leafs != null && leafs.getStartOffset(this.doc) < end) {
				TextLayoutView leaf = (TextLayoutView) leafs;
				int type = leaf.getType();
				Element2 element = leafs.getElement();
				long start2 = leafs.getStartOffset(this.doc);
				long end2 = leafs.getEndOffset(this.doc);
				Element2 paraElem = this.doc.getParagraph(start2);
				EIOCmpstFontMetrics fm = leaf.getFontMetrics();
				CharAttrs fat = leaf.getTextModel();
				float orgSpace = fat.spacing;
				float orgScale = fat.scale;
				boolean useKern = fat.kerning;
				byte useLig = fat.ligature;
				if (!wScale) {
					fat.scale = 1.0f;
				}
				if (!wSpace) {
					fat.spacing = 0;
				}
				if (!includeHidden) {
					fat.kerning = false;
					fat.ligature = 0;
					if (asm.isHidden(element, paraElem)) {
						fat.spacing = orgSpace;
						fat.scale = orgScale;
						fat.kerning = useKern;
						fat.ligature = useLig;
						leafs = leafs.getNextView();
						continue;
					}
				}
				if (type == 0) {
					if (start2 < start) {
						start2 = start;
					}
					if (end2 > end) {
						end2 = end;
					}
					ESegment text = this.doc.getText(start2, end2 - start2);
					width += fm.charsWidth(text.getChars(), text.getBeginIndex(),
							text.getEndIndex() - text.getBeginIndex(), fat,
							leaf.isFarEastScript(), ((TextRunView4) leaf).getFontFlags());
				} else if (type == 19) {
					TextRunView2 unitedView = (TextRunView2) leaf;
					width += getUnitedCharsWidth(start2, end2, element, fm, fat,
							leaf.isFarEastScript(), unitedView.renderFlags,
							unitedView.getPrimaryFont());
				} else if (type == 13) {
					TextRunView3 phoneticView = (TextRunView3) leaf;
					ESegment text = this.doc.getText(start2, end2 - start2);
					float textWidth = fm.charsWidth(text.getChars(),
							text.getBeginIndex(),
							text.getEndIndex() - text.getBeginIndex(), fat,
							phoneticView.isFarEastScript(), phoneticView.fontFlags);
					float phoneticWidth = phoneticView.getFullWidth();
					if (phoneticWidth >= textWidth) {
						textWidth = phoneticWidth;
					}
					width += Math.max(textWidth, 1.0f);
				}
				fat.spacing = orgSpace;
				fat.scale = orgScale;
				fat.kerning = useKern;
				fat.ligature = useLig;
				leafs = leafs.getNextView();
			}
			view = lineView.getNextView();
			if (view == null && containerView != null) {
				view = containerView.getNextView();
				containerView = null;
			} else if (view == null && paraView != null) {
				view = paraView.getNextView();
				paraView = null;
			}
			isFirst = false;
		}
		return width;
	}

	/**
	 * 从模型中计算区间文字的宽度
	 */
	public float getTextWidthFormModel(long start, long end,
			boolean includeHidden, boolean wScale, boolean wSpace) {
		ElementCursor tmp = this.doc.getLeafPath(start);
		float width;
		if (tmp != null) {
			WPStyleManager asm = (WPStyleManager) this.doc
					.getAttributeStyleManager();
			LayoutRoot root = TextControl.getInstance().getIRoot(this.doc,
					BorderUtil.getViewMode(TextControl.getInstance().getEWord(this.doc), 0));
			DocAttrs rootAttrs = root != null ? root.getDocumentBounds() : null;
			DocAttrs attrsOfView = rootAttrs == null ? new DocAttrs()
					: rootAttrs;
			width = 0;
			ElementCursor saved = tmp;
			while (tmp != null && tmp.getStartOffset3() < end) {
				Element2 leaf = tmp.getCurrent();
				long start2 = tmp.getStartOffset3();
				long end2 = tmp.getEndOffset();
				Element2 paraElem = this.doc.getParagraph(start2);
				EIOCmpstFont font = FontCache.getCmpstFontForView(leaf, paraElem, asm, false);
				EIOCmpstFontMetrics fm = FontCache.getCmpstMetrics(font);
				CharAttrs fat = asm.getCharFontAttrsForView(leaf, paraElem,
						leaf.getOtherAttr());
				if (!includeHidden) {
					if (asm.isHidden(leaf, paraElem)
							|| asm.isHiddenForView2(leaf, paraElem, attrsOfView, false)) {
						tmp = tmp.next();
						if (tmp != null) {
							saved = tmp;
						}
						continue;
					}
					fat.kerning = false;
					fat.ligature = 0;
				} else {
					if (asm.isHiddenForView2(leaf, paraElem, attrsOfView, false)) {
						tmp = tmp.next();
						if (tmp != null) {
							saved = tmp;
						}
						continue;
					}
					if (asm.isUnitedChar(leaf)) {
						width += getUnitedCharsWidth(this.doc, start2, end2,
								attrsOfView, leaf, paraElem, wScale, wSpace);
						tmp = tmp.next();
						if (tmp != null) {
							saved = tmp;
						}
						continue;
					}
				}
				if (!wScale) {
					fat.scale = 1.0f;
				}
				if (!wSpace) {
					fat.spacing = 0;
				}
				if (start2 < start) {
					start2 = start;
				}
				if (end2 > end) {
					end2 = end;
				}
				ESegment text = this.doc.getText(start2, end2 - start2);
				width += fm.charsWidth(text.getChars(), text.getBeginIndex(),
						text.getEndIndex() - text.getBeginIndex(), fat,
						asm.isFarEastScript(leaf, paraElem), font.symbol);
				tmp = tmp.next();
				if (tmp != null) {
					saved = tmp;
				}
			}
			ElementCursor.recycle(saved);
		} else {
			width = 0;
		}
		return width;
	}

	/**
	 * 从区间开始所在行的视图中获取区间文字的宽度
	 */
	public float getTextWidthFromView(SimpleTextView ctrl, long start, long end,
			boolean includeHidden, boolean wScale, boolean wSpace) {
		if (ctrl == null) {
			return 0;
		}
		Document2 doc = ctrl.getDocument();
		if (doc == null) {
			return 0;
		}
		LineLayoutView lineView = BorderUtil.getLineView(ctrl, start, false, true);
		float width;
		if (lineView != null) {
			STAttrStyleManager asm = (WPStyleManager) doc
					.getAttributeStyleManager();
			LayoutView leafs = lineView.getChildView(start, false);
			width = 0;
			while (leafs != null && leafs.getStartOffset(doc) < end) {
				TextLayoutView leaf = (TextLayoutView) leafs;
				int type = leaf.getType();
				Element2 element = leafs.getElement();
				long start2 = leafs.getStartOffset(doc);
				long end2 = leafs.getEndOffset(doc);
				Element2 paraElem = doc.getParagraph(start2);
				EIOCmpstFontMetrics fm = leaf.getFontMetrics();
				CharAttrs fat = leaf.getTextModel();
				float orgSpace = fat.spacing;
				float orgScale = fat.scale;
				boolean useKern = fat.kerning;
				byte useLig = fat.ligature;
				if (!wScale) {
					fat.scale = 1.0f;
				}
				if (!wSpace) {
					fat.spacing = 0;
				}
				if (!includeHidden) {
					fat.kerning = false;
					fat.ligature = 0;
					if (asm.isHidden(element, paraElem)) {
						fat.spacing = orgSpace;
						fat.scale = orgScale;
						fat.kerning = useKern;
						fat.ligature = useLig;
						leafs = leafs.getNextView();
						continue;
					}
				}
				if (type == 0) {
					if (start2 < start) {
						start2 = start;
					}
					if (end2 > end) {
						end2 = end;
					}
					ESegment text = doc.getText(start2, end2 - start2);
					width += fm.charsWidth(text.getChars(), text.getBeginIndex(),
							text.getEndIndex() - text.getBeginIndex(), fat,
							leaf.isFarEastScript(), ((TextRunView4) leaf).getFontFlags());
				} else if (type == 19) {
					TextRunView2 unitedView = (TextRunView2) leaf;
					if (!includeHidden && asm.isUnitedChar(element)) {
						width += Units.toPixel(asm.getFontSize(element,
								paraElem));
					} else {
						width += getUnitedCharsWidth(start2, end2, element, fm,
								fat, leaf.isFarEastScript(),
								unitedView.renderFlags, unitedView.getPrimaryFont());
					}
				} else if (type == 13) {
					TextRunView3 phoneticView = (TextRunView3) leaf;
					ESegment text = doc.getText(start2, end2 - start2);
					float textWidth = fm.charsWidth(text.getChars(),
							text.getBeginIndex(),
							text.getEndIndex() - text.getBeginIndex(), fat,
							phoneticView.isFarEastScript(), phoneticView.fontFlags);
					float phoneticWidth = phoneticView.getFullWidth();
					if (phoneticWidth >= textWidth) {
						textWidth = phoneticWidth;
					}
					width += Math.max(textWidth, 1.0f);
				}
				fat.spacing = orgSpace;
				fat.scale = orgScale;
				fat.kerning = useKern;
				fat.ligature = useLig;
				leafs = leafs.getNextView();
			}
		} else {
			width = 0;
		}
		return width;
	}

	protected float getWidthChanged() {
		return widthChanged;
	}

	/**
	 * 粘贴后按粘贴类型重新设置调整宽度属性
	 */
	public void handlerAfterPaste(SimpleTextView ctrl, int pastedType) {
		long start;
		long end;
		short adjustWidth;
		int record;
		if (pastedType == 0) {
			start = pm2.getPosition(startPos);
			long preEdit = pm2.getPosition(preEditorPos);
			long afterEdit = pm2.getPosition(afterEditorPos);
			end = pm2.getPosition(endPos);
			adjustWidth = getAdjustWidth(doc, preEdit, true);
			if (doc.getParagraph(start) == doc.getParagraph(end)) {
				ESegment text = doc.getText(preEdit, afterEdit - preEdit);
				if (text != null && text.count > 0) {
					char c = text.first();
					while (c != '\uffff' && !isBreakCharInParagraph(c)) {
						c = text.next();
					}
					if (c != '\uffff') {
						// 粘贴内容中有换行符时，按原先前后两部分的宽度比例拆分调整宽度
						long breakPos = text.docStartOffset + text.getIndex() - text.offset;
						float preWidth = this.preWidth;
						short preAdjustWidth = (short) (adjustWidth
								* (preWidth / (afterWidth + preWidth)));
						setAdjustWidthLeafAttr(ctrl, start, breakPos, null,
								preAdjustWidth, 0);
						setAdjustWidthLeafAttr(ctrl, afterEdit, end, null,
								(short) (adjustWidth - preAdjustWidth), 1);
						setAdjustWidthLeafAttr(doc, null, breakPos, breakPos + 1,
								(short) 0);
						return;
					}
				}
				record = 2;
			} else {
				float preWidth = this.preWidth;
				short preAdjustWidth = (short) (adjustWidth
						* (preWidth / (afterWidth + preWidth)));
				setAdjustWidthLeafAttr(ctrl, start, preEdit, null,
						preAdjustWidth, 0);
				record = 1;
				start = afterEdit;
				adjustWidth -= preAdjustWidth;
			}
		} else if (pastedType == 1) {
			long preEdit = pm2.getPosition(preEditorPos);
			short preAdjustWidth = getAdjustWidth(doc, preEdit, true);
			short nextAdjustWidth = getAdjustWidth(doc, preEdit, false);
			if (nextAdjustWidth <= 0 || preAdjustWidth != nextAdjustWidth) {
				return;
			}
			long[] area = getAdjustWidthArea(doc, preEdit, false);
			if (area == null || area.length < 2) {
				return;
			}
			start = area[0];
			end = area[1];
			adjustWidth = getValidAdjustWidth(preAdjustWidth * 2);
			record = 2;
		} else if (pastedType == 2) {
			long afterEdit = pm2.getPosition(afterEditorPos);
			short nextAdjustWidth = getAdjustWidth(doc, afterEdit, false);
			short preAdjustWidth = getAdjustWidth(doc, afterEdit, true);
			if (preAdjustWidth <= 0 || nextAdjustWidth != preAdjustWidth) {
				return;
			}
			long[] area = getAdjustWidthArea(doc, afterEdit, true);
			if (area == null || area.length < 2) {
				return;
			}
			start = area[0];
			end = area[1];
			adjustWidth = getValidAdjustWidth(nextAdjustWidth * 2);
			record = 2;
		} else if (pastedType == 3) {
			long preEdit = pm2.getPosition(preEditorPos);
			long afterEdit = pm2.getPosition(afterEditorPos);
			short preAdjustWidth = getAdjustWidth(doc, preEdit, true);
			afterWidth = getAdjustWidth(doc, afterEdit, false);
			short preNextAdjustWidth = getAdjustWidth(doc, preEdit, false);
			if (preNextAdjustWidth > 0 && preNextAdjustWidth == preAdjustWidth) {
				long[] area = getAdjustWidthArea(doc, preEdit, false);
				if (area == null || area.length < 2) {
					return;
				}
				start = area[0];
				end = area[1];
				adjustWidth = getValidAdjustWidth(preNextAdjustWidth * 2);
				record = 2;
			} else {
				short afterPreAdjustWidth = getAdjustWidth(doc, afterEdit, true);
				if (afterPreAdjustWidth <= 0 || afterPreAdjustWidth != afterWidth) {
					return;
				}
				long[] area = getAdjustWidthArea(doc, afterEdit, true);
				if (area == null || area.length < 2) {
					return;
				}
				start = area[0];
				end = area[1];
				adjustWidth = getValidAdjustWidth(afterPreAdjustWidth * 2);
				record = 2;
			}
		} else {
			return;
		}
		setAdjustWidthLeafAttr(ctrl, start, end, null, adjustWidth, record);
	}

	public void handlerAfterRemoved(SimpleTextView ctrl, long start, long end) {
		long[] area = getAdjustWidthArea(doc, start, false);
		if (area != null && area.length > 0) {
			short adjustWidth = getAdjustWidth(doc, start, false);
			setAdjustWidthLeafAttr(ctrl, area[0], area[1], null,
					getValidAdjustWidth(adjustWidth * 2), 2);
		}
	}

	/**
	 * 按段落设置粘贴内容的属性，段内换行符之后的部分不带书签属性
	 */
	public void handlerPasteAttribute(long start, long end, ESimpleAttributeSet attrs) {
		Element2 paraElem = doc.getParagraph(start);
		if (attrs == null) {
			return;
		}
		if (paraElem != doc.getParagraph(end)) {
			long preEnd = 0;
			while (paraElem != null) {
				long paraEnd = paraElem.getEndOffset(doc);
				if (paraEnd == preEnd) {
					return;
				}
				long paraStart = paraElem.getStartOffset(doc);
				if (paraStart >= end) {
					return;
				}
				handlerPasteAttribute(Math.max(paraStart, start),
						Math.min(paraEnd - 1, end), attrs);
				paraElem = doc.getParagraph(paraEnd);
				preEnd = paraEnd;
			}
			return;
		}
		ESegment text = doc.getText(start, end - start);
		if (end == paraElem.getEndOffset(doc)) {
			end -= 1;
		}
		if (text != null && text.count > 0) {
			char c = text.first();
			while (c != '\uffff' && !isBreakCharInParagraph(c)) {
				c = text.next();
			}
			if (c != '\uffff') {
				long breakPos = text.docStartOffset + text.getIndex() - text.offset;
				doc.setLeafAttributes(start, breakPos - start, attrs);
				ESimpleAttributeSet nextAttrs = attrs.copyAttributes();
				nextAttrs.removeAttribute(16428);
				doc.setLeafAttributes(breakPos, end - breakPos, nextAttrs);
				return;
			}
		}
		doc.setLeafAttributes(start, end - start, attrs);
	}

	protected boolean isAsia(char c, boolean isFarEast, int lang) {
		int type = FontUtil.getCharFlags(c, isFarEast, lang) & 0xf0000000;
		return type == 0x60000000 || type == 0x20000000;
	}

	/**
	 * 是否为换行、分页、分栏、分节等分隔字符
	 */
	protected boolean isBreakChar(char ch) {
		return ch == '\u000f' || ch == '\f' || ch == '\n' || ch == '\u000b'
				|| ch == '\r' || ch == '\u000e' || ch == '\u0002'
				|| ch == '\u0002' || ch == '\b' || ch == '\t';
	}

	protected boolean isBreakCharInParagraph(char ch) {
		return ch == '\u000f' || ch == '\f' || ch == '\n' || ch == '\u000b'
				|| ch == '\r' || ch == '\u000e' || ch == '\u0002'
				|| ch == '\u0002' || ch == '\b' || ch == '\t';
	}

	/**
	 * @param offset
	 * @return 所在调整宽度区域的宽度,0表示不在区域内部
	 */
	public short isInAdjustWidthLeaf(long offset) {
		if (offset != this.doc.getAreaStartOffset(offset)
				&& offset != this.doc.getAreaEndOffset(offset)) {
			short preAdjustWidth = getAdjustWidth(this.doc, offset, true);
			if (preAdjustWidth == getAdjustWidth(this.doc, offset, false)
					&& preAdjustWidth > 0) {
				return preAdjustWidth;
			}
		}
		return 0;
	}

	public boolean isNeedHandlerRemoved(long offset, long length) {
		if (TextControl.isAdjustWidthDisabled(this.doc.getContentType())) {
			return false;
		}
		if (offset == this.doc.getAreaStartOffset(offset)) {
			return false;
		}
		if (length >= 1) {
			short preAdjustWidth = getAdjustWidth(this.doc, offset, true);
			if (preAdjustWidth > 0) {
				Document2 doc = this.doc;
				long removedEnd = length + offset;
				short nextAdjustWidth = getAdjustWidth(doc, removedEnd, false);
				if (nextAdjustWidth > 0 && preAdjustWidth == nextAdjustWidth
						&& this.doc.getLeaf(offset - 1) != this.doc.getLeaf(removedEnd)) {
					long[] area = getAdjustWidthArea(this.doc, offset, true);
					return area == null || area[1] <= removedEnd;
				}
			}
		}
		return false;
	}

	/**
	 * 为新输入的内容设置所在位置的调整宽度属性
	 */
	public void resetAdjustWidthLeafAttr(ESimpleAttributeSet attrs, long start, long end) {
		short width;
		if (start == end) {
			Element2 paraRoot = this.doc.getParagraph(start);
			long areaStart = this.doc.getAreaStartOffset(start);
			long pos = Math.max(start - 1,
					paraRoot != null ? paraRoot.getStartOffset(this.doc) : areaStart);
			width = getAdjustWidth(this.doc, pos, false);
			if (width <= 0) {
				return;
			}
		} else {
			width = getAdjustWidth(this.doc, start, false);
			if (width <= 0) {
				return;
			}
			short endWidth = getAdjustWidth(this.doc, end, false);
			Element2 paraRoot = this.doc.getParagraph(start);
			if (paraRoot == null) {
				return;
			}
			if (endWidth <= 0 && end + 1 != paraRoot.getEndOffset(this.doc)) {
				return;
			}
		}
		((WPStyleManager) this.doc.getAttributeStyleManager())
				.setTextAdjustWidth(attrs, width);
	}

	// 高32位为中文字符数，低32位为英文字符数
	protected long setCharsCount(int chCount, int enCount) {
		return enCount & 0xffffffffL | (long) chCount << 32;
	}
}
