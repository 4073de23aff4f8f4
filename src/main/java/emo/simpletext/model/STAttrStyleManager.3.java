package emo.simpletext.model;

import emo.commonkit.Units;
import emo.commonobj.ChartStyle;
import emo.ebeans.Theme;
import emo.simpletext.view.LayoutState;
import emo.simpletext.view.ViewSpan;
import app.doc.util.ShortTableSearch;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;

public class STAttrStyleManager {

	/** 属性过滤器 */
	public static AttrFilter attrFilter = new AttrFilter();

	/** 属性上挂的文档 */
	protected Document2 doors;

	/** 编辑器类型 */
	protected int editorType;

	/**
	 * Swaps editorType only for this call and restores it in finally, even if filling throws. Both
	 * overloads lock this instance, so no other caller sees the borrowed type.
	 */
	public synchronized void fillPageAttrForView(AttrFilter attrFilter, int type, AttributeSet2 attrSet, LayoutState layoutState) {
		int old = this.editorType;
		try {
			this.editorType = type;
			fillPageAttrForView(attrFilter, attrSet, layoutState);
		} finally {
			this.editorType = old;
		}
	}

	public synchronized void fillPageAttrForView(AttrFilter attrFilter, AttributeSet2 attrSet, LayoutState layoutState) {
		// Document-level values are filled first. If attrSet or its attributes are null, the state
		// keeps these defaults and nothing else is set.
		layoutState.reset();

		layoutState.pageType = (byte)AttrHelper.attrValue(-363, editorType, doors);
		int sectionPageType = AttrHelper.attrValue(-365, editorType, doors);
		// Bit 0 is the title page and bit 1 is odd/even pages. For example, 3 sets both flags and
		// 2 sets only oddEvenPage.
		layoutState.titlePageFlag = (sectionPageType & 1) == 1;
		layoutState.oddEvenPage = (sectionPageType & 2) == 2;
		layoutState.sectionAlign = (byte)AttrHelper.attrValue(-333, editorType, doors);

		if (attrSet == null) {
			return;
		}

		short[] sectAttrs = attrSet.getAttributes(doors);
		if(sectAttrs == null) return;

		if (attrFilter.oddEvenPage) {
			// When the filter asks for it, oddEvenPage comes from here. The -365 case below only
			// updates titlePageFlag.
			layoutState.oddEvenPage = getSectionOddEvenPage((AttributeSet2)doors);
		}

		layoutState.noEndNote = isNoEndNote(sectAttrs);
		short[] paperSize = null;
		short[] docMargin = null;
		short[] docGrid = null;
		// 属性数组按 (键, 值高位, 值低位) 三个一组存放
		for (int i=0;i < sectAttrs.length; i+=3) {
			short c = sectAttrs[i];
			switch (c) {
				case -365:
					// The value is packed from the high and low shorts of the triple.
					int head = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrFilter.titlePage) {
						layoutState.titlePageFlag = (head & 1) == 1;
					}
					break;
				case -363: // 页面的类型
					if (attrFilter.pageType) {
						layoutState.pageType =
								(byte)ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					}
					break;
				case -361:
					if(attrFilter.verticalText){
						int nFlag = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
						layoutState.verticalFlag = nFlag & 1;
					}
					break;
				case -357: // 排版字符、行网格
					int nv2 = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrFilter.gridFlag) {
						// Bits 2 and up hold the grid flag, bit 1 the alignment and bit 0 the
						// shadow. For example, 6 gives gridFlag 1, align true and shadow false.
						layoutState.gridFlag = (byte)(nv2 >> 2);
					}
					if(attrFilter.gridAlign) {
						layoutState.gridAlignFlag = (nv2 & 2) == 2;
					}
					if(attrFilter.gridShadow) {
						layoutState.gridShadowFlag = (nv2 & 1) == 1;
					}
					break;
				case 90: // 字符、行网格
					int attr = ShortTableSearch.packPair(sectAttrs[i+1], sectAttrs[i+2]);
					// A negative index means there is no stored object. docGrid stays null, the
					// same value the getters get when the filter is off.
					if (attr >= 0) {
						docGrid = (short[])getObject(536870963, attr);
					}
					break;
				case 100:
					// Inside the switch, continue moves to the next triple, so i still advances by
					// 3 just as with break.
					if (!attrFilter.columnWidths)
						continue;
					int cw = ShortTableSearch.packPair(sectAttrs[i+1], sectAttrs[i+2]);
					if (cw >= 0) {
						float[] cws = (float[]) getObject(536870968, cw);
						// The widths are scaled into a new array, so the array returned by
						// getObject is left unscaled.
						float[] f = new float[cws.length];
						int j=0;
						while (j < cws.length) {
							f[j] = cws[j] * Units.scale;
							j++;
						}
						layoutState.columnWidths = f;
					}
					break;
				case 101:
					if (attrFilter.columnSpacings) {
						int nSets = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
						if (nSets >= 0) {
							float[] cw2 = (float[]) getObject(536870968, nSets);
							float[] f = new float[cw2.length];
							int j = 0;
							while (j < cw2.length) {
								f[j] = cw2[j] * Units.scale;
								j++;
							}
							layoutState.columnSpacings = f;
						}
					}
					break;
				case 113: // 页边距
					int v = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (v >= 0) {
						docMargin = (short[])getObject(536870964, v);
					}
					break;
				case 114: // 纸张大小
					int attrIndex = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrIndex >= 0) {
						paperSize = (short[])getObject(536870965, attrIndex);
					}
					break;
				case -351:
					int bo = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					if (attrFilter.pageBorder) {
						layoutState.borderFlag = (bo & 1) == 1;
					}
					break;
				case -350:
					if(attrFilter.charSpacing) {
						layoutState.charSpacing = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					}
					break;
				case -349:
					if(attrFilter.charScale) {
						// The stored value is a percentage, so 150 becomes 1.5. The 100F keeps the
						// division from truncating to 1.
						layoutState.charScale = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2])/100F;
					}
					break;
				case -348:
					if (attrFilter.charPitch) {
						layoutState.charPitch = ShortTableSearch.packPair(sectAttrs[i + 1], sectAttrs[i + 2]);
					}
					break;
				default:
					break;
			}
		}
		if(attrFilter.sectionAlign){
			layoutState.sectionAlign = (byte)getSectionAlignType(sectAttrs);
		}
		// Every length is multiplied by Units.scale. When a filter flag is off, the getter
		// receives null instead of the section's array.
		layoutState.paperHeight = (attrFilter.paperHeight ? getPaperHeight(paperSize) : getPaperHeight(null)) * Units.scale;
		layoutState.paperWidth = (attrFilter.paperWidth ? getPaperWidth(paperSize) : getPaperWidth(null)) * Units.scale;
		layoutState.topMargin = (attrFilter.topMargin ? getAboveMargin(docMargin) : getAboveMargin(null)) * Units.scale;
		layoutState.bottomMargin = (attrFilter.bottomMargin ? getBelowMargin(docMargin) : getBelowMargin(null)) * Units.scale;
		layoutState.leftMargin = (attrFilter.leftMargin ? getLeftMargin(docMargin) : getLeftMargin(null)) * Units.scale;
		layoutState.rightMargin = (attrFilter.rightMargin ? getRightMargin(docMargin) : getRightMargin(null)) * Units.scale;
		layoutState.headerSpace = (attrFilter.headerSpace ? getHeaderSpace(docMargin) : getHeaderSpace(null)) * Units.scale;
		layoutState.footerSpace = (attrFilter.footerSpace ? getFooterSpace(docMargin) : getFooterSpace(null)) * Units.scale;
		// When the filter is off, bindingPosition falls back to the document attribute.
		// multiPageType and volumePageCount use defaultValue instead, which never reads doors.
		layoutState.bindingPosition = (byte)(attrFilter.bindingPosition ? getBindingLinePosition((AttributeSet2)doors) : AttrHelper.attrValue(-42, editorType, doors));
		layoutState.bindingMargin = (attrFilter.bindingMargin ? getBindingLine(docMargin) : getBindingLine(null)) * Units.scale;
		layoutState.multiPageType = (byte)(attrFilter.multiPageType ? getMultiPageType((AttributeSet2)doors) : AttrHelper.defaultValue(-38, editorType));
		layoutState.volumePageCount = (byte)(attrFilter.volumePageCount ? getVolumePageCount((AttributeSet2)doors) : AttrHelper.defaultValue(-37, editorType));
		layoutState.gridType = (byte)(attrFilter.gridType ? getGridType(docGrid) : getGridType(null));
		layoutState.lineCharSpan = (attrFilter.lineCharSpan ? getLineCharSpan(docGrid) : getLineCharSpan(null)) * Units.scale;
		layoutState.lineCharCount = (short)(attrFilter.lineCharCount ? getLineCharCount(docGrid) : getLineCharCount(null));
		float less = 0.0f;
		if(attrFilter.pageLineSpan){
			  less = getPageLineSpan(docGrid);
			  // Float.MIN_VALUE is the smallest positive float, not a negative one. Here it is
			  // stored as a span of 0.
			  if(less == Float.MIN_VALUE){
				  layoutState.pageLineSpan = 0*Units.scale;
			  }else{
			  layoutState.pageLineSpan = less * Units.scale;
			  }
		  }else{
		      float f  = getPageLineSpan(null) ;
		      layoutState.pageLineSpan = f * Units.scale;
		  }
		layoutState.pageLineCount = (short)(attrFilter.pageLineCount ? getPageLineCount(docGrid) : getPageLineCount(null));
		layoutState.marginDirection = (byte)(attrFilter.marginDirection ? getMarginDirection(docMargin) : getMarginDirection(null));
		layoutState.direction = (byte)(attrFilter.direction ? getDirection(sectAttrs) : AttrHelper.attrValue(-8, editorType, doors));
		layoutState.textDirection = (byte)(attrFilter.textDirection ? getTextDirection(sectAttrs) : AttrHelper.attrValue(-362, editorType, doors));
		// 下面四个值是从sectAttrs中解析的属性
		layoutState.columnCount = getAttribute(sectAttrs, -386);
		layoutState.columnSpace = getAttribute(sectAttrs, -385);
		layoutState.columnBreak = getAttribute(sectAttrs, -384);
		layoutState.columnLine = getAttribute(sectAttrs, -382);

		// borderStyle is created only when at least one side has a border. An existing one is
		// reused, and each side that is absent is set to null.
		if (attrFilter.sectionBorder && (getSectAboveBorder(sectAttrs) != null || getSectBelowBorder(sectAttrs) != null
				|| getSectLeftBorder(sectAttrs) != null || getSectRightBorder(sectAttrs) != null)) {
			if(layoutState.borderStyle == null)
				layoutState.borderStyle = new ChartStyle();
			layoutState.borderStyle.aboveBorder = getSectAboveBorder(sectAttrs);
			layoutState.borderStyle.belowBorder = getSectBelowBorder(sectAttrs);
			layoutState.borderStyle.leftBorder = getSectLeftBorder(sectAttrs);
			layoutState.borderStyle.rightBorder = getSectRightBorder(sectAttrs);

			if (layoutState.borderStyle.aboveBorder != null) {
				layoutState.borderStyle.aboveLineType = getBorderLineType(layoutState.borderStyle.aboveBorder);
				layoutState.borderStyle.aboveColor = getBorderColor(layoutState.borderStyle.aboveBorder);
				if (layoutState.borderStyle.aboveColor == null) {
					// A border with no color is drawn in the theme shadow color.
					layoutState.borderStyle.aboveColor = Theme.shadowColor;
				}
				layoutState.borderStyle.aboveWidth = getBorderWidth(layoutState.borderStyle.aboveBorder) * Units.scale;
			}
			if (layoutState.borderStyle.belowBorder != null) {
				layoutState.borderStyle.belowLineType = getBorderLineType(layoutState.borderStyle.belowBorder);
				layoutState.borderStyle.belowColor = getBorderColor(layoutState.borderStyle.belowBorder);
				if (layoutState.borderStyle.belowColor == null) {
					layoutState.borderStyle.belowColor = Theme.shadowColor;
				}
				layoutState.borderStyle.belowWidth = getBorderWidth(layoutState.borderStyle.belowBorder) * Units.scale;
			}
			if (layoutState.borderStyle.leftBorder != null) {
				layoutState.borderStyle.leftLineType = getBorderLineType(layoutState.borderStyle.leftBorder);
				layoutState.borderStyle.leftColor = getBorderColor(layoutState.borderStyle.leftBorder);
				if (layoutState.borderStyle.leftColor == null) {
					layoutState.borderStyle.leftColor = Theme.shadowColor;
				}
				layoutState.borderStyle.leftWidth = getBorderWidth(layoutState.borderStyle.leftBorder) * Units.scale;
			}
			if (layoutState.borderStyle.rightBorder != null) {
				layoutState.borderStyle.rightLineType = getBorderLineType(layoutState.borderStyle.rightBorder);
				layoutState.borderStyle.rightColor = getBorderColor(layoutState.borderStyle.rightBorder);
				if (layoutState.borderStyle.rightColor == null) {
					layoutState.borderStyle.rightColor = Theme.shadowColor;
				}
				layoutState.borderStyle.rightWidth = getBorderWidth(layoutState.borderStyle.rightBorder) * Units.scale;
			}

			// Distances and flags are updated only when border settings exist. Otherwise the
			// values already in borderStyle remain.
			short[] sb = getBorderSetting(sectAttrs);
			if (sb != null) {
				layoutState.borderStyle.legendType = getBorderDistanceFrom(sb);
				layoutState.borderStyle.distanceTop = getBorderDistanceTop(sb, false) * Units.scale;
				layoutState.borderStyle.distanceBottom = getBorderDistanceBottom(sb, false) * Units.scale;
				layoutState.borderStyle.distanceLeft = getBorderDistanceLeft(sb, false) * Units.scale;
				layoutState.borderStyle.distanceRight = getBorderDistanceRight(sb, false) * Units.scale;
				layoutState.borderStyle.applyToFirstPage = getBorderApplyToFirstPage(sb);
				layoutState.borderStyle.applyToOtherPage = getBorderApplyToOtherPage(sb);
				layoutState.borderStyle.inFront = getBorderIsInFront(sb);
				layoutState.borderStyle.hasShadow = getBorderHasShadow(sb);
			}
			layoutState.borderStyle.alignWithTableSection = getBorderAlignWithTableSection((AttributeSet2)doors);
			layoutState.borderStyle.surroundFooter = getBorderIsSurroundFooter((AttributeSet2)doors);
			layoutState.borderStyle.surroundHeader = getBorderIsSurroundHeader((AttributeSet2)doors);
		}
		layoutState.titlePosition = (byte)(attrFilter.titlePosition ? getSectionTitlePosition(sectAttrs) : AttrHelper.defaultValue(-2, editorType));
		// Any column count forces gridFlag to 1, overriding what -357 set above.
		if (layoutState.columnCount > 0) {
			layoutState.gridFlag = 1;
		} else if (layoutState.gridFlag > 1) {
			boolean gridShadow = layoutState.gridShadowFlag;
		}
	}

	/**
	 * 计算段落属性，用于手机阅读器
	 */
	public void fillParaAttrForPhoneView(AttributeSet2 attr, ViewSpan layoutState) {
		// Uses the static attrFilter, which is shared by every instance.
		fillParaAttrForPhoneView(attrFilter, attr, layoutState);
	}

}
