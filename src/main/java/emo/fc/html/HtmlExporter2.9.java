package emo.fc.html;

import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import emo.commonkit.Units;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontUtil;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.FileOutputStream;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter2 {

	private ExportContext layout;
	private CellAttrSource attrSource;

	private int sectionCount;

	private boolean fieldHidden;

	private boolean commentPending;

	private int colIndex;

	private HyperLink hyperLink;

	private Vector<ShapeObject> annotations;

	private boolean skipScriptSplit;

	private Element bodyElement;

	private WPDocument document;

	private Vector<String> bookmarks = new Vector<String>();

	private WPStyleManager styleHelper;

	private OutputFormat outputFormat;

	private int noteType;

	private DoorsSheet sheet;

	private IntList attrCache;

	private boolean fixedLayout;

	private boolean pageBreakPending;
	private Vector<Long> bookmarkStarts;
	private Vector<Long> bookmarkEnds;

	private Vector<Long> fieldPositions;

	private Vector<String> fieldNames;

	private int counter;
	protected boolean closed;

	/**
	 * Builds the table's style attribute from the sheet's table properties and returns the
	 * "mso-padding-alt" value, or null when no spacing was given or all four spacing values are
	 * zero or less. The style is attached in the finally block, so an exception still leaves
	 * whatever was collected so far on the table.
	 */
	private String buildTableStyle(Element tableElem, DoorsSheet doc, Worksheet table, int maxRowIdx, int[] spacing, AttributeSet2 as, Table od, boolean floating, boolean containsHiddenRow) {

		// 增加表的样式
		DefaultIValue tableStyle = new DefaultIValue();
		tableStyle.setQuoteStrategy(2);
		float tableMarginX = 0;
		int direction = 0;
		String msoPaddingAlt = null;

		Integer cellAttrValue;
		cellAttrValue = (Integer)doc.getCellObjectForFC(203, 10);
		if (cellAttrValue != null) {
			tableMarginX = BookmarkSupport.toMilliPoints(cellAttrValue) / 1000.0F;
		}

		try {
			direction = styleHelper.getDirection(as);
			if (direction == 1) {
				tableElem.addAttribute("dir", "rtl");
				tableStyle.addAttribute("mso-table-dir", "bidi");
			}

			if (!floating && maxRowIdx == 0) {
				tableStyle.addAttribute("margin-left", Float.toString(tableMarginX));
			}

			tableElem.addAttribute("border", Integer.toString(1));
			tableStyle.addAttribute("border", "none");

			// 获取单元格间距
			cellAttrValue = (Integer)doc.getCellObjectForFC(203, 0);
			// A null or zero spacing collapses the borders. The value -1 is written as 0pt, but it
			// still keeps separate borders.
			if (cellAttrValue != null && cellAttrValue.intValue() != 0) {
				float cellspacing = BookmarkSupport.toMilliPoints(cellAttrValue) / 1000.0F;
				if (cellAttrValue.intValue() == -1) {
					cellspacing = 0;
				}

				if (cellspacing >= 0) {
					tableStyle.addAttribute("mso-cellspacing", cellspacing + "pt");
					tableElem.addAttribute("cellspacing", Integer.toString(Math.round(cellspacing * Units.pixelsPerPoint)));
				}
			} else {
				// 无单元格间距时合并边框
				tableElem.addAttribute("cellspacing", "0");
				tableStyle.addAttribute("border-collapse", "collapse");
			}

			// 获取表布局模式
			cellAttrValue = (Integer)doc.getCellObjectForFC(203, 6);
			if (cellAttrValue != null) {
				if (cellAttrValue.intValue() == 0) {
					tableStyle.addAttribute("mso-table-layout-alt", "fixed");
				}
			}

			DCellAttr tableProp = attrSource.getCellAttr(table.getAttrIndex());
			if (tableProp == null) {
				tableProp = BookmarkSupport.getDefaultTableAttr(doc);
			}
			layout.applyTableAttr(tableStyle, tableProp, containsHiddenRow);
			writeFillBackground(tableStyle, attrSource.getCellAttr(table.getAttrIndex()));

			// 获取单元格文字到边框的间距，cell padding
			tableElem.addAttribute("cellpadding", "0");

			// 获取表格宽度
			cellAttrValue = (Integer)doc.getCellObjectForFC(203, 5);
			if (cellAttrValue != null) {
				int value = cellAttrValue;
				Integer unit = (Integer)doc.getCellObjectForFC(203, 8);
				// When the unit is 1, the width is a percentage in thousandths, so 50000 gives
				// "50.0%". Any other unit converts the value to points, and only positive values
				// are written.
				if (unit != null && unit.intValue() == 1) {
					float width = value / 1000.0F;
					// Caps the width at 600%.
					if (width > 600) {
						width = 600;
					}

					tableStyle.addAttribute("width", Float.toString(width) + "%");
					tableElem.addAttribute("width", Math.round(width) + "%");
				}

				else if (value > 0) {
					float width = BookmarkSupport.toMilliPoints(value) / 1000.0F;
					// Caps the width at 1584pt, and the HTML width is then given in pixels.
					if (width > 1584) {
						width = 1584;
					}

					tableStyle.addAttribute("width", Float.toString(width) + "pt");
					tableElem.addAttribute("width", Integer.toString(Math.round(width * Units.pixelsPerPoint)));
				}
			}

			// 获取表模板，暂时只支持间距
			if (spacing != null) {
				// Writes the spacing values in index order 0, 3, 2, 1. A value of zero or less is
				// written as "0pt".
				msoPaddingAlt = new StringBuffer().append(spacing[0] > 0 ? Float.toString(spacing[0] / 1000.0F) : "0").append("pt").append(" ")
				        .append(spacing[3] > 0 ? Float.toString(spacing[3] / 1000.0F) : "0").append("pt").append(" ").append(spacing[2] > 0 ? Float.toString(spacing[2] / 1000.0F) : "0")
				        .append("pt").append(" ").append(spacing[1] > 0 ? Float.toString(spacing[1] / 1000.0F) : "0").append("pt").toString();

				tableStyle.addAttribute("mso-padding-alt", msoPaddingAlt);
				// The attribute stays on the table even when all values are zero or less; only the
				// return value becomes null.
				if ((spacing[0] <= 0) && (spacing[1] <= 0) && (spacing[2] <= 0) && (spacing[3] <= 0)) {
					msoPaddingAlt = null;
				}
			}

			if (!floating && tableMarginX != 0 && maxRowIdx == 0) {
				tableStyle.addAttribute("margin-left", tableMarginX + "pt");
				// Tracks the smallest left margin seen in this section. writeSection resets it to
				// 0 after each regular section.
				layout.minMarginLeft = Math.min(layout.minMarginLeft, tableMarginX);
			}

			// 浮动表格的定位
			if (floating && Integer.valueOf(1).equals(doc.getCellObjectForFC(203, 11))) {
				tableElem.addAttribute("align", "left");
				byte odHAnchor = od.getHorAlignTo();
				tableStyle.addAttribute("mso-table-anchor-horizontal", (odHAnchor == 0) ? "margin" : ((odHAnchor == 1) ? "page" : "column"));
				byte odVAnchor = od.getVerAlignTo();
				tableStyle.addAttribute("mso-table-anchor-vertical", (odVAnchor == 0) ? "margin" : ((odVAnchor == 1) ? "page" : "paragraph"));
				byte odHType = od.getHorAlignType();
				String hValue;
				if (odHType == -1) {
					hValue = od.getX() / Units.pixelsPerPoint + "pt";
				} else {
					switch (odHType) {
					case 1:
						hValue = "center";
						break;
					case 2:
						hValue = "right";
						break;
					case 3:
						hValue = "inside";
						break;
					case 4:
						hValue = "outside";
						break;
					default:// 默认未指定或自动为left
						hValue = "left";
					}
				}

				tableStyle.addAttribute("mso-table-left", hValue);
				byte odVType = od.getVerAlignType();
				String vValue;
				// With anchor 2, the numeric Y offset is used whatever the alignment type. For
				// example, 72pt is written as "72.05pt".
				if (odVType == -1 || odVAnchor == 2) {
					vValue = od.getY() / Units.pixelsPerPoint + 0.05f + "pt";
				} else {
					switch (odVType) {
					case 1:
						vValue = "middle";
						break;
					case 2:
						vValue = "bottom";
						break;
					case 3:
						vValue = "inside";
						break;
					case 4:
						vValue = "outside";
						break;
					default:// 默认未指定或自动为top
						vValue = "top";
					}
				}

				tableStyle.addAttribute("mso-table-top", vValue);
				float top = od.getLevelLeft();
				// The margin is the distance less 2.25pt, so a 9pt distance gives a 6.75pt margin.
				// The same rule holds for all four sides.
				if (top > 0) {
					float ftop = (float)top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-lspace", ftop + "pt");
					tableStyle.addAttribute("margin-left", ftop - 2.25f + "pt");
				}

				top = od.getLevelRight();
				if (top > 0) {
					float ftop = (float)top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-rspace", ftop + "pt");
					tableStyle.addAttribute("margin-right", ftop - 2.25f + "pt");
				}

				top = od.getLevelUp();
				if (top > 0) {
					float ftop = (float)top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-tspace", ftop + "pt");
					tableStyle.addAttribute("margin-top", ftop - 2.25f + "pt");
				}

				top = od.getLevelDown();
				if (top > 0) {
					float ftop = (float)top / Units.pixelsPerPoint;
					tableStyle.addAttribute("mso-table-bspace", ftop + "pt");
					tableStyle.addAttribute("margin-bottom", ftop - 2.25f + "pt");
				}

				if (!od.isAllowOverlap()) {
					tableStyle.addAttribute("mso-table-overlap", "never");
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			CompoundAttribute sa = new CompoundAttribute("style", tableStyle);
			tableElem.add(sa);
		}

		return msoPaddingAlt;
	}

	/**
	 * Splits the text into runs wherever a character's far-east script flag changes. Only the
	 * final run gets lastElement. Each run's offset is fileOffset plus its start index.
	 */
	private void writeTextRuns(Element writeTo, AttributeSet2 attrSet, long fileOffset, String text, int length, boolean lastElement) {
		boolean hasCJK = false;
		boolean cjkScript;

		// 判断是否是cjk脚本
		if (AttributeUtil.hasAttribute(attrSet, -58, document)) {
			cjkScript = styleHelper.isFarEastScript(attrSet);
		} else {
			// 否则使用缺省设置
			cjkScript = FontUtil.isDefaultFarEast();
		}

		int prev = 0;

		// 按字符的脚本类型把文本拆分成多段
		if (skipScriptSplit == false && length > 1) {
			boolean current = cjkScript;
			int i = 1;
			boolean prevcjkCS = FontUtil.isFarEastChar(text.charAt(0), cjkScript);
			for (; i < length; ++i) {
				current = FontUtil.isFarEastChar(text.charAt(i), cjkScript);
				if (current != prevcjkCS) {
					writeRun(writeTo, attrSet, fileOffset + prev, text.substring(prev, i), i - prev, false, prevcjkCS);
					prev = i;
					prevcjkCS = current;
					hasCJK = true;
				}
			}

			// hasCJK means a split happened, not that CJK text is present. With no split, the
			// whole text goes out as one run below.
			if (hasCJK == true) {
				writeRun(writeTo, attrSet, fileOffset + prev, text.substring(prev, length), length - prev, lastElement, prevcjkCS);
			}
		}

		if (hasCJK == false) {
			// Empty text gives a single run with the script flag false.
			writeRun(writeTo, attrSet, fileOffset, text, length, lastElement, (length > 0) ? FontUtil.isFarEastChar(text.charAt(0), cjkScript) : false);
		}
	}

	/**
	 * Writes one section as a DIV whose content lives in a temporary file. Only the placeholder
	 * text naming that file goes into the DIV.
	 */
	private void writeSection(Element div, ComposeElement el, int currentSection) throws Exception {
		Element sEl = div.addElement("DIV");
		DefaultIValue styl = null;
		switch (noteType) {// 按节类型处理
		case 0: { // regular content
			// The page style is written only once, for the first section.
			if (currentSection == 1) {
				writePageStyle(el);
			}

			sEl.addAttribute("class", "Section" + currentSection);
			writeSectionHeader(el, currentSection);
			styl = new DefaultIValue();
			// A staged section style is used once and then replaced with an empty one, so it never
			// reaches the next section.
			if (layout.sectionStyle.size() > 0) {// 使用已暂存的节样式
				styl = layout.sectionStyle;
				layout.sectionStyle = new DefaultIValue();
			}
		}
			break;
		case 1: { // foot note
			styl = new DefaultIValue();
			styl.addAttribute("mso-element", "footnote");
			CompoundAttribute sa = new CompoundAttribute("style", styl);
			sEl.add(sa);
			sEl.addAttribute("id", "ftn" + currentSection);
		}
			break;
		case 2: { // end note
			styl = new DefaultIValue();
			styl.addAttribute("mso-element", "endnote");
			CompoundAttribute sa = new CompoundAttribute("style", styl);
			sEl.add(sa);
			sEl.addAttribute("id", "edn" + currentSection);
		}
		}

		// 内容先写到临时文件
		String fileName = BitFlags.createTempFileName(".tmp");
		FileOutputStream os = new FileOutputStream(fileName);
		HTMLWriter currentWriter = new HTMLWriter(os, this.outputFormat);

		int currentRowNum = el.getStartParaRow(document);
		int lastRowNum = el.getEndParaRow(document);

		Object[] rowData = null;
		while (currentRowNum < lastRowNum) {
			rowData = sheet.getSingleRowObjectForFC(currentRowNum);

			// 最后一段为分节符时不再写入
			if (noteType == 0 && currentRowNum == lastRowNum - 1 && sheet.getColumnCount(currentRowNum) == 2) {
				if (rowData[1] != null) {
					boolean isPageBreak = false;
					String text = ((doc.model.api.Element2)rowData[1]).getText();
					if (text.length() == 1) {
						if (text.charAt(0) == '\f') {
							isPageBreak = true;
						}
					}

					if (isPageBreak) {
						break;
					}
				}
			}
			writeObjects(sEl, rowData, sheet.getColumnCount(currentRowNum), currentWriter);
			currentRowNum++;
		}

		// styl is only non-null here for regular content, which is the only case that uses it
		// below.
		if (noteType == 0) {
			short[] pageMargin;

			if (MainControl.forEIOConvert) {
				pageMargin = styleHelper.getSectionMargin(el.getAttributes());
				styl.addAttribute("margin-left", "auto");
				styl.addAttribute("margin-right", "auto");
				if (currentSection == 1) {
					styl.addAttribute("margin-top", Float.toString(styleHelper.getAboveMargin(pageMargin)) + "pt");
				}

				if (currentSection == sectionCount) { // 最后一节
					styl.addAttribute("margin-bottom", Float.toString(styleHelper.getBelowMargin(pageMargin)) + "pt");
				}

				if (layout.contentWidth > 0) {
					styl.addAttribute("width", Float.toString(layout.contentWidth) + "pt");
				}

				styl.addAttribute("position", "relative");
			}

			layout.minMarginLeft = 0;
			CompoundAttribute sa = new CompoundAttribute("style", styl);
			sEl.add(sa);
			// After the loop, bodyElement refers to the last regular section written.
			bodyElement = sEl;
		}

		// The placeholder is added before the writer is flushed and disposed.
		sEl.addText("#RefFile@noEncode" + fileName);

		currentWriter.flush();
		currentWriter.dispose();
	}

	/**
	 * Each bookmark gets a SPAN nested inside the previous one, so the last bookmark is innermost.
	 * The list is cleared on both the normal and the exception path, so pending bookmarks never
	 * carry over to the next call.
	 */
	private void writeBookmarks(Element e) {
		try {
			int bookmarkCount = bookmarks.size();
			for (int i = 0; i < bookmarkCount; i++) {
				// 每个书签的SPAN嵌套在前一个之内
				e = e.addElement("SPAN");
				DefaultIValue styl = new DefaultIValue();
				styl.addAttribute("mso-bookmark", (String)bookmarks.elementAt(i));
				CompoundAttribute sa = new CompoundAttribute("style", styl);
				e.add(sa);
			}
			bookmarks.clear();
		} catch (Exception edit) {
			bookmarks.clear();
			FcShapeLayout.logException(edit);
		}
	}

}
