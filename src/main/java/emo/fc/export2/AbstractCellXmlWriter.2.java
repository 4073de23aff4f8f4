package emo.fc.export2;

import com.android.java.awt.Color;
import doc.model.api.AttributeSet2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.fc.export.CommentField;
import emo.fc.export.FormatUtil;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.fc.rtf.CharBuffer;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.AttributeUtil;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Abstract Cell Xml Writer
 * 
 */
public abstract class AbstractCellXmlWriter {

	public int docType = -1;

	protected ESimpleAttributeSet defaultAttributes;

	protected AttributeSet2 baseStyleSet;

	public Element bookmarkElement;

	public Namespace extNamespace;

	private Element extRoot;

	private IntList cellAttrs;

	private CharBuffer charWriter;

	/**
	 * 样式管理器
	 */
	public STAttrStyleManager styleManager;

	protected Vector<String> fieldNames;

	protected Vector<Long> commentStarts;

	protected Vector<String> endnoteTexts;

	/**
	 * 边框子元素所用的命名空间
	 */
	public Namespace borderNamespace;
	public Namespace textNamespace;

	private IntList bulletSet;

	public Element rootElement;

	private CommentField borderState;

	private Vector<Long> cellIds2;
	
	public Element rootElement2;

	/**
	 * 写单元格信息
	 * @param parent
	 * @param sheet
	 * @param row
	 * @param col
	 * @param start
	 * @param lastColumn
	 * @param rowHeight
	 * @param backgroundColor
	 * @param horiAlign
	 * @param textLeftIndent
	 * @param textRightIndent
	 * @param merge
	 * @param width
	 * @param sizeX
	 * @param sizeY
	 * @param sizeZ
	 * @param vLineType
	 * @param vLineWidth
	 * @param vLineColor
	 */
	private void writeCell(Element parent, Worksheet sheet,
			int row, int col, int start, int lastColumn, int rowHeight, int backgroundColor,
			DCellAttr horiAlign, boolean textLeftIndent, boolean textRightIndent, int[] merge,
			DCellAttr width, int sizeX, float sizeY, Color sizeZ, int vLineType, float vLineWidth,
			Color vLineColor) {
		Element cellElement;

		try {
			//[s] 单元格属性
			// 添加 单元格属性 元素
			cellElement = parent.addElement(new QName("单元格属性_41B7", this.textNamespace));

			/**
			 * [s] 单元格宽度
			 */
			int extAttrIndex = sheet.getExtAttrIndex(row, col, 16265);
			// A width of Integer.MAX_VALUE or below 1 means no width is set, and then no width
			// element is written.
			int widthValue;
			String widthAttrName;

			if (extAttrIndex != Integer.MAX_VALUE && extAttrIndex > 0) {
				Element widthElement = cellElement.addElement(new QName("宽度_41A1", this.textNamespace));
				// textLeftIndent picks the form of the width: false writes an absolute length,
				// true writes a relative value.
				if (!textLeftIndent) {
					widthAttrName = "绝对值_41A2";
					// The absolute width is converted first and capped at 1584000, which is
					// written as "1584.0".
					extAttrIndex = BookmarkSupport.convertLength(extAttrIndex);
					if (extAttrIndex > 1584000) {
						extAttrIndex = 1584000;
					}

					widthValue = extAttrIndex;
				} else {
					widthAttrName = "相对值_41A3";
					// The relative width is written unconverted and capped at 100000, which is
					// written as "100.0".
					if (extAttrIndex > 100000) {
						extAttrIndex = 100000;
					}

					widthValue = extAttrIndex;
				}

				// Every number in this cell is written as its stored value divided by 1000, so
				// 12500 becomes "12.5".
				widthElement.addAttribute(widthAttrName, Float.toString((float) widthValue / 1000.0F));
			}
			/**
			 * [e]
			 */

			/**
			 *  写入单元格边距
			 */
			// 添加 单元格边距 元素
			Element marginElement = cellElement.addElement(new QName("单元格边距_41A4", this.textNamespace));
			// When this extended attribute is 0, margins come from the cell's own indents; any
			// indent the cell does not set is written as "0".
			if (sheet.getExtAttrIndex(row, col, 16267) == 0) {
				marginElement.addAttribute("左_C608", horiAlign.hasLeftIndent ?
						Float.toString((float) BookmarkSupport.convertLength(horiAlign.leftIndent) / 1000.0F) : "0");
				marginElement.addAttribute("上_C609", horiAlign.hasTopIndent ?
						Float.toString((float) BookmarkSupport.convertLength(horiAlign.topIndent) / 1000.0F) : "0");
				marginElement.addAttribute("右_C60A", horiAlign.hasRightIndent ?
						Float.toString((float) BookmarkSupport.convertLength(horiAlign.rightIndent) / 1000.0F) : "0");
				marginElement.addAttribute("下_C60B", horiAlign.hasBottomIndent ?
						Float.toString((float) BookmarkSupport.convertLength(horiAlign.bottomIndent) / 1000.0F) : "0");
			} else if (merge != null && merge.length > 0) {
				// A non-empty merge array must hold four entries, read as top, left, bottom, right
				// at indices 0 to 3, and these are not converted. A null or empty array writes an
				// empty margin element.
				marginElement.addAttribute("左_C608", Float.toString((float) merge[1] / 1000.0F));
				marginElement.addAttribute("上_C609", Float.toString((float) merge[0] / 1000.0F));
				marginElement.addAttribute("右_C60A", Float.toString((float) merge[3] / 1000.0F));
				marginElement.addAttribute("下_C60B", Float.toString((float) merge[2] / 1000.0F));
			}

			// 写入单元格边框
			this.writeBorders(cellElement, horiAlign, width, row, col, row + rowHeight, col + backgroundColor,
					start,lastColumn, textRightIndent, sizeX, sizeY, sizeZ, vLineType, vLineWidth, vLineColor);

			// 写入单元格背景的信息
			this.writeFillAttr(cellElement, horiAlign);
			int index;
			//单元格对齐方式
			if (horiAlign.hasVerAlign) {
				index = horiAlign.verAlign;
				// The cell's own vertical alignment takes precedence over the one in width. Any
				// index outside VERTICAL_ALIGNS falls back to entry 0, so the element is always
				// written.
				if (index >= ExportConstants.VERTICAL_ALIGNS.length || index < 0) {
					index = 0;
				}
			} else if (width.hasVerAlign) {
				index = width.verAlign;
				if (index >= ExportConstants.VERTICAL_ALIGNS.length || index < 0) {
					index = 0;
				}
			} else {
				index = 0;
			}

			cellElement.addElement(new QName("垂直对齐方式_41A5", this.textNamespace)).addText(ExportConstants.VERTICAL_ALIGNS[index]);
			//单元格跨行
			if (rowHeight > 1) {
				cellElement.addElement(new QName("跨行_41A6", this.textNamespace)).addText(Integer.toString(rowHeight));
			}
			// 单元格跨列
			if (backgroundColor > 1) {
				cellElement.addElement(new QName("跨列_41A7", this.textNamespace))
						.addText(Integer.toString(backgroundColor));
			}
			//单元格自动换行
			cellElement.addElement(new QName("是否自动换行_41A8", this.textNamespace))
					.addText(Boolean.toString(horiAlign.setWrap && horiAlign.isWrap));
			//单元格适应文字
			cellElement.addElement(new QName("是否适应文字_41A9", this.textNamespace))
					.addText(Boolean.toString(horiAlign.setFit && horiAlign.isFit));
			if (horiAlign.hasTextDirection) {
				index = horiAlign.textDirection;
				// Only directions 0 to 4 are written, so TEXT_DIRECTIONS needs at least five
				// entries. Any other value leaves the element out.
				if (index >= 0 && index < 5) {
					cellElement.addElement(new QName("文字排列方向_41AA", this.textNamespace))
							.addText(ExportConstants.TEXT_DIRECTIONS[horiAlign.textDirection]);
				}
			}
			//[e] 单元格属性
		} catch (Exception e) {
			// If anything fails, the exception is logged and not rethrown. Elements already added
			// stay in parent, so a cell can be left partly written.
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 写入单元格边框
	 *
	 * @param cellElement
	 * @param cellAttr
	 * @param baseStyleAttr
	 */
	private void writeBorders(Element cellElement, DCellAttr cellAttr, DCellAttr baseStyleAttr, int startRow, int startCol,
							  int endRow, int endCol, int lastRow, int lastCol,
							  boolean forceBorders, int hLineType, float hLineWidth, Color hLineColor, int vLineType, float vLineWidth, Color vLineColor) {
		// The border element is always added, even when no edge gets a line.
		Element borderElement = cellElement.addElement(new QName("边框_4133", this.textNamespace));
		Element lineElement;
		Color lineColor;
		int lineType;
		//左边框
		if (cellAttr.hasLeftB && cellAttr.lbType != -1) {
			lineElement = borderElement.addElement(new QName("左_C613", this.borderNamespace));
			lineType = cellAttr.lbType;
			lineColor = cellAttr.lbColor;
			float lineWidth = cellAttr.lbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (startCol != 0 || forceBorders) {
			if (vLineType != -2) {
				lineElement = borderElement.addElement(new QName("左_C613", this.borderNamespace));
				this.writeLineAttrs(lineElement, vLineType, vLineColor, vLineWidth);
			}
		} else if (baseStyleAttr.hasLeftB && baseStyleAttr.lbType != -2) {
			lineElement = borderElement.addElement(new QName("左_C613", this.borderNamespace));
			lineType = baseStyleAttr.lbType;
			lineColor = baseStyleAttr.lbColor;
			float lineWidth = baseStyleAttr.lbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}
        //上边框
		if (cellAttr.hasTopB && cellAttr.tbType != -1) {
			lineElement = borderElement.addElement(new QName("上_C614", this.borderNamespace));
			lineType = cellAttr.tbType;
			lineColor = cellAttr.tbColor;
			float lineWidth = cellAttr.tbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (startRow != 0 || forceBorders) {
			if (hLineType != -2) {
				lineElement = borderElement.addElement(new QName("上_C614", this.borderNamespace));
				this.writeLineAttrs(lineElement, hLineType, hLineColor, hLineWidth);
			}
		} else if (baseStyleAttr.hasTopB && baseStyleAttr.tbType != -2) {
			lineElement = borderElement.addElement(new QName("上_C614", this.borderNamespace));
			lineType = baseStyleAttr.tbType;
			lineColor = baseStyleAttr.tbColor;
			float lineWidth = baseStyleAttr.tbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}
		//右边框
		if (cellAttr.hasRightB && cellAttr.rbType != -1) {
			lineElement = borderElement.addElement(new QName("右_C615", this.borderNamespace));
			lineType = cellAttr.rbType;
			lineColor = cellAttr.rbColor;
			float lineWidth = cellAttr.rbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (endCol == lastCol && !forceBorders) {
			if (baseStyleAttr.hasRightB && baseStyleAttr.rbType != -2) {
				lineElement = borderElement.addElement(new QName("右_C615", this.borderNamespace));
				lineType = baseStyleAttr.rbType;
				lineColor = baseStyleAttr.rbColor;
				float lineWidth = baseStyleAttr.rbWidth;
				this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
			}
		} else {
			lineElement = borderElement.addElement(new QName("右_C615", this.borderNamespace));
			this.writeLineAttrs(lineElement, vLineType, vLineColor, vLineWidth);
		}
		//下边框
		if (cellAttr.hasBottomB && cellAttr.bbType != -1) {
			lineElement = borderElement.addElement(new QName("下_C616", this.borderNamespace));
			lineType = cellAttr.bbType;
			lineColor = cellAttr.bbColor;
			float lineWidth = cellAttr.bbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (endRow == lastRow && !forceBorders) {
			if (baseStyleAttr.hasBottomB && baseStyleAttr.bbType != -2) {
				lineElement = borderElement.addElement(new QName("下_C616", this.borderNamespace));
				lineType = baseStyleAttr.bbType;
				lineColor = baseStyleAttr.bbColor;
				float lineWidth = baseStyleAttr.bbWidth;
				this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
			}
		} else {
			lineElement = borderElement.addElement(new QName("下_C616", this.borderNamespace));
			this.writeLineAttrs(lineElement, hLineType, hLineColor, hLineWidth);
		}
        //对角线1
		if (cellAttr.hasLTopB && cellAttr.ltbType != -1) {
			lineElement = borderElement.addElement(new QName("对角线1_C617", this.borderNamespace));
			lineType = cellAttr.ltbType;
			lineColor = cellAttr.ltbColor;
			float lineWidth = cellAttr.ltbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (baseStyleAttr.hasLTopB && baseStyleAttr.ltbType != -2) {
			lineElement = borderElement.addElement(new QName("对角线1_C617", this.borderNamespace));
			lineType = baseStyleAttr.ltbType;
			lineColor = baseStyleAttr.ltbColor;
			float lineWidth = baseStyleAttr.ltbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}
        //对角线2
		if (cellAttr.hasRTopB && cellAttr.rtbType != -1) {
			lineElement = borderElement.addElement(new QName("对角线2_C618", this.borderNamespace));
			lineType = cellAttr.rtbType;
			lineColor = cellAttr.rtbColor;
			float lineWidth = cellAttr.rtbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		} else if (baseStyleAttr.hasRTopB && baseStyleAttr.rtbType != -2) {
			lineElement = borderElement.addElement(new QName("对角线2_C618", this.borderNamespace));
			lineType = baseStyleAttr.rtbType;
			lineColor = baseStyleAttr.rtbColor;
			float lineWidth = baseStyleAttr.rtbWidth;
			this.writeLineAttrs(lineElement, lineType, lineColor, lineWidth);
		}

	}

	/**
	 * 这里着重处理属性普通 textproperty 的字体
	 * @param parent
	 * @param attrs
	 * @param otherElement
	 * @param relativeSize
	 */
	private void writeFont(Element parent, short[] attrs, Element otherElement, int relativeSize) {
		try {
			// An attribute is written only if its id is present in attrs. Absent ids produce no
			// element, not a default value.
			ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrs);
			boolean hasLatinName = AttributeUtil.containsAttribute(attrs, 106);
			String latinName = null;
			String asiaName = null;
			boolean hasFontAttr = false;
			if (hasLatinName) {
				latinName = FormatUtil.getLatinNameForFC(attrSet);
				hasFontAttr = true;
			}

			boolean hasAsiaName = AttributeUtil.containsAttribute(attrs, 107);
			if (hasAsiaName) {
				asiaName = FormatUtil.getAsiaNameForFC(attrSet);
				hasFontAttr = true;
			}

			String latinDraw = null;
			boolean hasScript = AttributeUtil.containsAttribute(attrs, -58);
			if (hasScript) {
				// The flag is the inverse of isFarEastScript, so a far-east script writes "false".
				latinDraw = Boolean.toString(!FormatUtil.isFarEastScript(attrSet));
				hasFontAttr = true;
			}

			String fontSize = null;
			boolean hasFontSize = AttributeUtil.containsAttribute(attrs, -304);
			if (hasFontSize) {
				fontSize = Float.toString(FormatUtil.getFontSize(attrSet));
				hasFontAttr = true;
			}

			String fontColor = null;
			String relativeSizeText = null;
			Color color;
			// With docType 2, the font color is resolved against baseStyleSet and the relative
			// size is written when above 0. Any other docType writes only an explicit color
			// attribute.
			if (this.docType == 2) {
				color = this.getUnderlineOrFontColor(attrSet, this.baseStyleSet, false);
				if (color != null) {
					fontColor = ValueParser.colorToString(color);
					hasFontAttr = true;
				}
				if (relativeSize > 0) {
					relativeSizeText = Integer.toString(relativeSize);
					hasFontAttr = true;
				}
			} else {
				boolean hasFontColor = AttributeUtil.containsAttribute(attrs, -303);
				if (hasFontColor) {
					fontColor = ValueParser.colorToString(FormatUtil.getFontColor(attrSet));
					hasFontAttr = true;
				}
			}

			Element child;
			// The font element is added only if at least one of its attributes was found, so it
			// never appears empty.
			if (hasFontAttr) {
				child = parent.addElement(new QName("字体_4128", this.textNamespace));
				if (latinName != null) {
					child.addAttribute("西文字体引用_4129", this.getFontRef(latinName));
				}

				if (asiaName != null) {
					child.addAttribute("中文字体引用_412A", this.getFontRef(asiaName));
				}

				if (latinDraw != null) {
					child.addAttribute("是否西文绘制_412C", latinDraw);
				}

				if (fontSize != null) {
					child.addAttribute("字号_412D", fontSize);
				}

				if (relativeSizeText != null) {
					child.addAttribute("相对字号_412E", relativeSizeText);
				}

				if (fontColor != null) {
					child.addAttribute("颜色_412F", fontColor);
				}
			}

			boolean hasBold = AttributeUtil.containsAttribute(attrs, -306);
			if (hasBold) {
				parent.addElement(new QName("是否粗体_4130", this.textNamespace))
						.addText(Boolean.toString(FormatUtil.isBold(attrSet)));
			}

			boolean hasItalic = AttributeUtil.containsAttribute(attrs, -305);
			if (hasItalic) {
				parent.addElement(new QName("是否斜体_4131", this.textNamespace))
						.addText(Boolean.toString(FormatUtil.isItalic(attrSet)));
			}

			boolean hasStrike = AttributeUtil.containsAttribute(attrs, -298);
			int typeIndex;
			if (hasStrike) {
				typeIndex = FormatUtil.getStrikeType(attrSet);
				// Out-of-range strike, caps and script types are written as entry 0 of their table
				// rather than left out.
				if (typeIndex < 0 || typeIndex > 2) {
					typeIndex = 0;
				}

				parent.addElement(new QName("删除线_4135", this.textNamespace)).addText(ExportConstants.STRIKE_TYPES[typeIndex]);
			}

			boolean hasUnderline = AttributeUtil.containsAttribute(attrs, -301);
			if (hasUnderline) {
				typeIndex = FormatUtil.getUnderlineType(attrSet);
				// Underline types outside 0 to 17 write no underline element at all.
				if (typeIndex >= 0 && typeIndex < 18) {
					child = parent.addElement(new QName("下划线_4136", this.textNamespace));
					this.writeBorderStyle(child, typeIndex);
					String underlineColor;
					// With docType 2, a color is resolved when either attribute -299 or -266 is
					// present. Otherwise only an explicit -299 color is written.
					if (this.docType == 2
							&& (AttributeUtil.containsAttribute(attrs, -299) || AttributeUtil.containsAttribute(attrs, -266))) {
						Color lineColor = this.getUnderlineOrFontColor(attrSet, this.baseStyleSet, true);
						if (lineColor != null) {
							underlineColor = ValueParser.colorToString(lineColor);
							child.addAttribute("颜色_412F", underlineColor);
						}
					} else if (AttributeUtil.containsAttribute(attrs, -299)) {
						underlineColor = ValueParser.colorToString(FormatUtil.getUnderlineColor(attrSet));
						child.addAttribute("颜色_412F", underlineColor);
					}

					if (typeIndex == 1) {
						child.addAttribute("是否字下划线_4139", "true");
					}
				}
			}

			boolean hasEmphasis = AttributeUtil.containsAttribute(attrs, -279);
			if (hasEmphasis) {
				// The emphasis index is clamped to 0 or 1. The per-character flag is always "true"
				// whenever emphasis is present.
				typeIndex = FormatUtil.hasEmphasisMark(attrSet);
				if (typeIndex < 0 || typeIndex > 1) {
					typeIndex = 0;
				}

				child = parent.addElement(new QName("着重号_413A", this.textNamespace));
				child.addAttribute("类型_413B", ExportConstants.EMPHASIS_TYPES[typeIndex]);
				child.addAttribute("是否字着重号_413C", "true");
			}

			boolean hasHidden = AttributeUtil.containsAttribute(attrs, -294);
			if (hasHidden) {
				parent.addElement(new QName("是否隐藏文字_413D", this.textNamespace))
						.addText(Boolean.toString(FormatUtil.isHidden(attrSet)));
			}

			boolean hasDecorate = AttributeUtil.containsAttribute(attrs, -296);
			if (hasDecorate) {
				int decorateType = FormatUtil.getDecorateType(attrSet);
				// All three decoration elements are always written together. Type 2 is hollow, 1
				// is shadow, 3 is both, 8 and 4 pick EMBOSS_TYPES entries 1 and 0, and anything
				// else writes all three off with entry 2.
				if (decorateType == 2) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("true");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				} else if (decorateType == 1) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("true");
				} else if (decorateType == 3) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("true");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("true");
				} else if (decorateType == 8) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[1]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				} else if (decorateType == 4) {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[0]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				} else {
					parent.addElement(new QName("是否空心_413E", this.textNamespace)).addText("false");
					parent.addElement(new QName("浮雕_413F", this.textNamespace)).addText(ExportConstants.EMBOSS_TYPES[2]);
					parent.addElement(new QName("是否阴影_4140", this.textNamespace)).addText("false");
				}
			}

			boolean hasCaps = AttributeUtil.containsAttribute(attrs, -295);
			if (hasCaps) {
				int capsType = FormatUtil.getCapsType(attrSet);
				if (capsType < 0 || capsType > 2) {
					capsType = 0;
				}

				parent.addElement(new QName("醒目字体类型_4141", this.textNamespace)).addText(ExportConstants.CAPS_TYPES[capsType]);
			}

			boolean hasPosition = AttributeUtil.containsAttribute(attrs, -292);
			int valueType;
			float value;
			if (hasPosition) {
				valueType = FormatUtil.getCharPositionType(attrSet);
				value = FormatUtil.getCharPosition(attrSet);
				if (valueType == 2) {
					// Position type 2 is stored as a magnitude and written negated, so 3.0 becomes
					// "-3.0".
					value = -value;
				}

				Branch positionBranch = parent.addElement(new QName("位置_4142", this.textNamespace));
				positionBranch.addElement(new QName("偏移量_4126", this.textNamespace)).addText(Float.toString(value));
				// The scale is always written as "100", whatever the source holds.
				positionBranch.addElement(new QName("缩放量_4127", this.textNamespace)).addText("100");
			}

			boolean hasScriptType = AttributeUtil.containsAttribute(attrs, -297);
			if (hasScriptType) {
				valueType = FormatUtil.getScriptType(attrSet);
				if (valueType < 0 || valueType > 2) {
					valueType = 0;
				}

				parent.addElement(new QName("上下标类型_4143", this.textNamespace)).addText(ExportConstants.SCRIPT_TYPES[valueType]);
			}

			boolean hasZoom = AttributeUtil.containsAttribute(attrs, -290);
			if (hasZoom) {
				parent.addElement(new QName("缩放_4144", this.textNamespace))
						.addText(Integer.toString((int) (FormatUtil.getCharZoom(attrSet) * 100.0F)));
			}

			boolean hasCharSpace = AttributeUtil.containsAttribute(attrs, -293);
			if (hasCharSpace) {
				valueType = FormatUtil.getCharSpaceType(attrSet);
				value = FormatUtil.getCharSpace(attrSet);
				// Character spacing type 2 is negated the same way as position.
				if (valueType == 2) {
					value = -value;
				}

				parent.addElement(new QName("字符间距_4145", this.textNamespace)).addText(Float.toString(value));
			}

			boolean hasAutoSpace = AttributeUtil.containsAttribute(attrs, -288);
			if (hasAutoSpace) {
				parent.addElement(new QName("调整字间距_4146", this.textNamespace))
						.addText(Float.toString(FormatUtil.getAutoSpaceFontSize(attrSet)));
			}

			boolean hasSnapToGrid = AttributeUtil.containsAttribute(attrs, -289);
			if (hasSnapToGrid) {
				parent.addElement(new QName("是否字符对齐网格_4147", this.textNamespace))
						.addText(Boolean.toString(FormatUtil.isCharSnapToGrid(attrSet)));
			}

		} catch (Exception e) {
			// As in writeCell, a failure is only logged, and elements already added to parent
			// remain.
			FcShapeLayout.logException(e);
		}
	}
}
