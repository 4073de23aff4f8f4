package emo.fc.h.effect;

import com.android.java.awt.Color;
import com.cydetia.swing.text.AttributeSet;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.fc.image.ImportContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeBounds;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.WordArtHelper;
import emo.graphics.shapes.line.Line;
import emo.graphics.wordart.WordArt;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.model.data.LinkRangeValue;
import emo.ss.pastelink.SSLinkObject;
import emo.wp.control.TextObject;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import orge.dom4j.Element;
import orge.dom4j.Node;
import orge.html.css.WStyleSheet;
import app.editor.EditHandler;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import text.chars.CharCodes;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.number.NumberUtil2;
import emo.fc.html.HtmlUtils;
import emo.fc.html.SlideConstants;
import emo.fc.biff.FontSizeUtils;
import emo.commonkit.BitFlags;
import emo.ebeans.Theme;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;

/**
 * Methods act on the current shape held in shape, which must be set first. applyWordArt also
 * expects its data to be a WordArt.
 */
public class ShapeImporter {
	private XLSXToSS xlsxConverter;
	private byte applicationType;
	private Hashtable<String, ShapeObject> shapesByName;
	private WStyleSheet styleSheet;
	private DoorsSheet docContext;
	private Worksheet sheet;
	private String basePath;
	private ShapeObject shape;
	private ArrayList<String> idList;
	private ImportContext borderHost;
	private ShapeFactory shapeFactory;

	// 解析艺术字的文字内容及样式
	private void applyWordArt(Element element) {
		int wordArtAlign = -1;
		float letterSpace;
		boolean isBold = false, isItalic = false, autoAdjustStroke, kernLetters, isShadow;
		String wordArtCharItem = element.attributeValue("string", true);
		if (wordArtCharItem == null) {
			wordArtCharItem = "";
		}

		int index = 0, index2 = wordArtCharItem.indexOf('\r');
		int index3 = wordArtCharItem.indexOf('\n');

		String line = "";
		// Collapses each "\r\n" pair to "\n" by keeping the text before the '\r' and restarting at
		// the '\n'. Searching from 1 skips that kept '\n'. The loop stops at the first '\r' not
		// directly followed by '\n'. For example, "ab\r\ncd\r\nef" becomes "ab\ncd\nef".
		while (index2 >= index && index3 == index2 + 1) {
			line = line + wordArtCharItem.substring(0, index2);
			wordArtCharItem = wordArtCharItem.substring(index3);
			index2 = wordArtCharItem.indexOf('\r', 1);
			index3 = wordArtCharItem.indexOf('\n', 1);
		}

		if (line.length() != 0) { // 上面的过程应该可以通过替换实现；
			wordArtCharItem = line.concat(wordArtCharItem);
		}
		if (wordArtCharItem.length() == 0) {
			wordArtCharItem = "";
		}

		WordArt wordArt = (WordArt) shape.getShapeByPointer();
		wordArt.setText(wordArtCharItem);

		String attName = element.attributeValue("style", true);
		if (attName != null) {
			AttributeSet set = styleSheet.getDeclaration(attName);
			// Without a declaration, only the text is set and no style is applied.
			if (set != null) {
				String value = (String) set.getAttribute("v-text-align");
				wordArtAlign = BitFlags.indexOf(SlideConstants.justifyAlignNames, value);

				value = (String) set.getAttribute("v-rotate-letters");
				autoAdjustStroke = BitFlags.parseBoolean(value, false);

				value = (String) set.getAttribute("v-same-letter-heights");
				kernLetters = BitFlags.parseBoolean(value, false);

				value = (String) set.getAttribute("v-text-spacing");
				letterSpace = NumberUtil2.parseFloat(value, 1f);
				// If no value is given, the multiplier defaults to 1. For example, "80" is
				// converted through percentToSpacing(80), while "1.2" is kept as is.
				if (letterSpace > 5) { // 大于5是百分比，否则是倍数。
					letterSpace = WordArtHelper.percentToSpacing((int) letterSpace);
				}

				value = (String) set.getAttribute("v-text-kern");
				// Unlike the other flags, this one defaults to true when the attribute is missing.
				isShadow = BitFlags.parseBoolean(value, true);

				String fontFamily = (String) set.getAttribute("font-family");
				if (fontFamily.length() == 0) {
					fontFamily = Theme.defaultFontName;
				}
				String fontSize = (String) set.getAttribute("font-size");
				int size = (int) HtmlUtils.parseCssLengthOr(fontSize, 36.0F);
				// A size of 1 in application type 28 means auto-fit. -1 then skips setFontSize
				// below, so the existing size is kept.
				if (size == 1 && applicationType == 28) {
					wordArt.setWordArtIsAuto(true);//字号为1，自适应
					size = -1;
				}

				value = (String) set.getAttribute("font-weight");
				// Only "bold" and "700" count as bold; other numeric weights do not.
				isBold = "bold".equalsIgnoreCase(value) || "700".equalsIgnoreCase(value);

				value = (String) set.getAttribute("font-style");
				isItalic = "oblique".equalsIgnoreCase(value) || "italic".equalsIgnoreCase(value);

				if (size != -1) {
					wordArt.setFontSize(size);
				}
				wordArt.setFontIsBold(isBold);
				wordArt.setFontIsItalic(isItalic);
				wordArt.setAsianFontName(fontFamily);
				wordArt.setLatinFontName(fontFamily);

				wordArt.setWordArtAlign(WordArtHelper.toWordArtAlign(wordArtAlign));
				wordArt.setWordArtIsErect(autoAdjustStroke);
				wordArt.setWordArtIsEvenHigh(kernLetters);
				wordArt.setWordArtIsFKern(isShadow);
				wordArt.setWordArtPitch(letterSpace);
			}
		}
	}

	private void readClientData(Element element) {
		int vAlign = 0, hAlign = 0, sizeWithCells = 0, moveWithCells = 0, commentRow = -1, commentColumn = -1, commentVisible = 0;
		List contentList = element.content();
		if (contentList != null) {
			int size = contentList.size();
			for (int i = 0; i < size; i++) {
				Object object = contentList.get(i);
				if (object instanceof Element) {
					Element ele = (Element) object;
					String name = ele.getName();
					// Missing or unparsable values stay -1. MoveWithCells, SizeWithCells and
					// Visible count as set whenever the element is present, whatever its text.
					if ("Row".equalsIgnoreCase(name)) {
						commentRow = NumberUtil2.parseInt(ele.getText(), -1);
					} else if ("Column".equalsIgnoreCase(name)) {
						commentColumn = NumberUtil2.parseInt(ele.getText(), -1);
					} else if ("MoveWithCells".equalsIgnoreCase(name)) {
						moveWithCells = 1;
					} else if ("SizeWithCells".equalsIgnoreCase(name)) {
						sizeWithCells = 1;
					} else if ("Visible".equalsIgnoreCase(name)) {
						commentVisible = 1;
					} else if ("TextHAlign".equalsIgnoreCase(name)) {// HorizontalTextAlignment
						String align = ele.getText();
						// Codes 0 to 4. An unrecognised value keeps the previous code.
						if ("Left".equalsIgnoreCase(align)) {
							hAlign = 0;
						} else if ("Center".equalsIgnoreCase(align)) {
							hAlign = 1;
						} else if ("Right".equalsIgnoreCase(align)) {
							hAlign = 2;
						} else if ("Justify".equalsIgnoreCase(align)) {
							hAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(align)) {
							hAlign = 4;
						}
					} else if ("TextVAlign".equalsIgnoreCase(name)) {
						String align = ele.getText();
						if ("Top".equalsIgnoreCase(align)) {
							vAlign = 0;
						} else if ("Center".equalsIgnoreCase(align)) {
							vAlign = 1;
						} else if ("Bottom".equalsIgnoreCase(align)) {
							vAlign = 2;
						} else if ("Justify".equalsIgnoreCase(align)) {
							vAlign = 3;
						} else if ("Distributed".equalsIgnoreCase(align)) {
							vAlign = 4;
						}
					} else if ("Anchor".equalsIgnoreCase(name)) {
						String anchors = ele.getText();
						if (anchors != null && anchors.length() > 0) {
							float[] anchorValues = HtmlUtils.parseFloatListBy(anchors, ',');
							// Only exactly eight comma-separated numbers are used: start column,
							// horizontal scale, start row, vertical scale, then the same four for
							// the end cell. Column and row values are truncated to int.
							if (anchorValues != null && anchorValues.length == 8) {
								if (!shape.isComposite()) {
									shape.setStartColumn((int) anchorValues[0]);
									shape.setStartCellHorScale(anchorValues[1]);
									shape.setStartRow((int) anchorValues[2]);
									shape.setStartCellVerScale(anchorValues[3]);
									shape.setEndColumn((int) anchorValues[4]);
									shape.setEndCellHorScale(anchorValues[5]);
									shape.setEndRow((int) anchorValues[6]);
									shape.setEndCellVerScale(anchorValues[7]);
								} else {
									// Composite shapes keep their anchor in the shared layout,
									// keyed by object ID, and reuse an existing entry for that ID.
									FcShapeLayout layout = borderHost.shapeLayout;
									if (layout.sheetBounds == null) {
										layout.sheetBounds = new HashMap<Integer, ShapeBounds>();
									}
									int id = shape.getObjectID();
									ShapeBounds bounds = borderHost.shapeLayout.sheetBounds.get(id);
									if (bounds == null) {
										bounds = new ShapeBounds();
									}
									bounds.startColumn = (int) anchorValues[0];
									bounds.startCellHorScale = anchorValues[1];
									bounds.startRow = (int) anchorValues[2];
									bounds.startCellVerScale = anchorValues[3];
									bounds.endColumn = (int) anchorValues[4];
									bounds.endCellHorScale = anchorValues[5];
									bounds.endRow = (int) anchorValues[6];
									bounds.endCellVerScale = anchorValues[7];
									borderHost.shapeLayout.sheetBounds.put(id, bounds);
								}
								shape.setHide(3);
							}
						}
					} else if ("FmlaPict".equalsIgnoreCase(name)) {
						String fmlaPict = ele.getText();
						emo.commonobj.CellRangeAddress pictAddress = xlsxConverter.getCameraAddress(fmlaPict, sheet);
						if (pictAddress != null) {
							int row1 = pictAddress.startRow, column1 = pictAddress.startColumn, row2 = pictAddress.endRow, column2 = pictAddress.endColumn;
							// A negative end row or column means a single-cell reference, so it is
							// taken from the start.
							if (row2 < 0) {
								row2 = row1;
							}
							if (column2 < 0) {
								column2 = column1;
							}
							SpreadsheetBook wb = sheet.getParent().getBook();
							int sheetindex = sheet.getID();
							String sheetName = pictAddress.sheetName;
							// An empty sheet name refers to the current sheet.
							if (sheetName.length() > 0) {
								sheetindex = wb.getSheetID(sheetName);
							}

							int lastSlat = shape.getDataPointer();
							// A negative pointer or Integer.MAX_VALUE means no earlier link is
							// stored, so there is nothing to delete.
							if (lastSlat < 0 || lastSlat == Integer.MAX_VALUE) {
								// 只有通过dataPointer才能去数据层删除之前设置的sslinkobj.
							} else {
								docContext.delCellObject(48, lastSlat);
							}
							String wbName = wb.getBookName();
							SSLinkObject sslinkObj = new SSLinkObject(wbName, sheetindex, row1, column1, row2, column2);
							sslinkObj.setLinkType(9);
							LinkRangeValue value = new LinkRangeValue(wbName, sheetindex, row1, column1, row2, column2);
							value.setSSLinkObj(sslinkObj);
							/*
							 * 添加标记， 描述这个shape或者图表是照相机对象
							 */
							value.setIsCamera(true);
							shape.setDataByPointer(value);
							shape.setObjectType(9);
						}
					}
				}
			}
		}

		if (shape.getObjectType() == 10) {// push data in to comment
			// A comment needs both Row and Column; without them the shape falls back to object
			// type 1.
			if (commentRow == -1 || commentColumn == -1) {
				shape.setObjectType(1);
			} else {
				shape.setCommentColumn(commentColumn);
				shape.setCommentRow(commentRow);
				// The Anchor element sets hide to 3 before this check, so an anchored hidden
				// comment stays hidden. Only a comment still at hide 0 is selected through the
				// edit handler and shown. Hide is reset to 0 afterwards either way.
				if (commentVisible == 0) {
					shape.setCommentVisible(0);
					if (shape.getHide() == 0) {
						EditHandler edit = (EditHandler) MainApp.getInstance().getActiveTable().getHandler(22, null);
						shape.setSelected(edit, true);
						shape.setCommentVisible(1);
					}
				} else {
					shape.setCommentVisible(1);
				}
				shape.setHide(0);
			}
		} else if (shape.getObjectType() == 7) {
			int textAttLib = shape.getTextAttLib();
			// Each call returns a new attribute library index, so the vertical alignment must be
			// applied to the index returned for the horizontal one.
			int libIndex = TextAttrUtil.setHorizontalAlign(shape.getShareAttLib(), shape.getTextAttRow(), textAttLib, hAlign);
			libIndex = TextAttrUtil.setVerticalAlign(shape.getShareAttLib(), shape.getTextAttRow(), libIndex, vAlign);
			shape.setTextAttLib(libIndex);
		}
		// The sum of the two flags gives 0, 1 or 2. For example, both MoveWithCells and
		// SizeWithCells present gives 2.
		shape.setCellPosition(moveWithCells + sizeWithCells);// set shape property
	}

	/**
	 * <p>
	 * 判断是否为“文本框”、“形状”等类型对象。
	 * </p>
	 *
	 * @return “文本框”、“形状”等类型对象返回true
	 */
	private boolean isEditableShape(ShapeObject object) {
		if (object == null)
			return false;

		int objectType = object.getObjectType();
		int shapeType = object.getShapeType();
		return (objectType == 1 || objectType == 7 || objectType == 23
				|| objectType == 10 || objectType == 18 || objectType == 28)
				&& !ShapeHelper.isBaseObjectType(shapeType) && !ShapeHelper.isChartShapeType(shapeType, false) && !object.isGroup()
				&& shapeType != 500 && shapeType != 501;
	}

	/**
	 * <p>
	 * 解析文本框、图形的文本内容，设置到TextObject中。
	 * </p>
	 *
	 * @param object 形状。
	 */
	private void applyTextBody(Element sp, ShapeObject object) {
		DoorsSheet doc = docContext;

		TextObject textObject;

		ShapeEditor shapeEditor = object.getDataByPointer();
		// Data that is not a TextObject is left in place and no text is read.
		if (shapeEditor == null) {
			textObject = new TextObject(doc, 12);
			object.setDataByPointer(textObject);
		} else if (shapeEditor instanceof TextObject) {
			textObject = (TextObject) shapeEditor;
		} else {
			textObject = null;
		}

		if (textObject != null) {
			readRichText(sp, textObject, doc);
		}
	}

	private String gunzipFile(String prefix, String basePath) throws IOException {
		// Returns null when the source is missing. The basePath argument is the output file, not
		// the field.
		String filename = BitFlags.resolvePath(prefix);

		boolean bln = filename != null && new File(filename).exists();
		if (!bln) {
			return null;
		}

		java.io.FileInputStream in = null;
		java.io.OutputStream out = null;
		int j = 0;
		java.util.zip.GZIPInputStream ungzip = null;
		try {
			in = new java.io.FileInputStream(filename);
			out = new java.io.FileOutputStream(basePath);
			ungzip = new java.util.zip.GZIPInputStream(in);
			byte[] buffer = new byte[512];
			while (true) {
				j = ungzip.read(buffer, 0, 512);
				if (j <= 0) {
					break;
				}
				out.write(buffer, 0, j);
			}
		} catch (Exception ce) {
			// 解压失败时仍返回目标路径
		} finally {
			if (in != null)
				in.close();
			if (ungzip != null)
				ungzip.close();
			if (out != null)
				out.close();
		}
		return basePath;
	}

	// 将各个font结点解析为文本元素，组成编辑区域设置到文本对象中
	private void readRichText(Element txBody, TextObject textObject, DoorsSheet doc) {
		List ls = txBody.content(false);// 所有 p标签
		if (ls == null) {
			return;
		}

		Document2 document = TextControl.getInstance().getTextEditor(doc, 12).getDocument();

		java.util.Vector v = new java.util.Vector();
		Element2 para = ElementFactory.createParagraph(document, null, 0L, 0L);// 默认只有一个段落
		v.addElement(para);
		StringBuffer str = new StringBuffer();
		for (int i = 0, s = ls.size(); i < s; i++) {
			Node node = (Node) ls.get(i);
			if ("font".equalsIgnoreCase(node.getName()) && node.getNodeType() == Node.ELEMENT_NODE) {
				Element font = (Element) node;
				List ss = font.content(false);
				str.setLength(0);
				Element2 run;
				if (ss != null) {
					DCellAttr attr = new DCellAttr();
					// 没有class属性时，从结点自身读取字体属性
					String classValue = font.attributeValue("class", true);
					// Fonts carrying a class attribute keep a default DCellAttr.
					if (classValue == null) {
						attr = parseFontAttr(doc, node);
					}
					appendRuns(ss, str, attr, false);
					if (str.length() == 0) {
						continue;
					}
					// 最后一段文字去掉结尾的空字符，并以回车符结束。
					if (i == s - 1) {
						if (str.charAt(str.length() - 1) == '\0') {
							str.delete(str.length() - 1, str.length());
						}
						str.append('\r');
					}
					run = ElementFactory.createLeaf(document, createCharAttrSet(attr, document), str.toString().toCharArray());
				} else {
					DCellAttr attr = new DCellAttr();
					str.append('\r');
					run = ElementFactory.createLeaf(document, createCharAttrSet(attr, document), str.toString().toCharArray());
				}

				v.addElement(run);
			}
		}

		int len = v.size();
		// Index 0 is always the default paragraph, so fewer than two entries means no runs and the
		// editing range is left unchanged.
		if (len < 2) {
			return;
		}
		Element2[][] eles = new Element2[1][len];
		for (int j = 0; j < len; j++) {
			eles[0][j] = (Element2) v.get(j);
		}

		textObject.setEditingRange(ElementFactory.createRange(12, document, doc, eles), null);
	}

	/**
	 * <p>
	 * 从指定索引开始，将三对结点从列表中删除。
	 * </p>
	 *
	 * @param list  结点列表。
	 * @param index 结点索引。
	 */
	private void removeThreePairs(ArrayList list, int index) {
		// Each call removes two entries at the same index as later ones shift down, so six
		// consecutive entries are removed. For example, index 2 removes entries 2 to 7.
		removePointPair(list, index);
		removePointPair(list, index);
		removePointPair(list, index);
	}

	/**
	 * <p>
	 * 将路径中的数据设置到线条的模型中，类型数组按实际的长度截取。
	 * </p>
	 *
	 * @param path  图形路径。
	 * @param line  自选图形。
	 * @param count 类型数组的初始长度。
	 * @param types 各段的类型。
	 */
	private void appendPathToLine(com.android.java.awt.geom.h path, Line line, int count, IntList types) {
		com.android.java.awt.geom.PathIterator pi = path.getPathIterator(null);
		float[] points = new float[6];
		ArrayList<Float> list = new ArrayList<Float>();
		int currentSegment, pathIndex = 0, pointIndex = 0, index = 0, size = types.size();
		boolean isClosed = false, isOpened = false;
		int[] pathTypes = new int[count];
		int pathType = 0;
		while (!pi.isDone()) {
			currentSegment = pi.currentSegment(points);
			switch (currentSegment) {
			case com.android.java.awt.geom.PathIterator.SEG_CLOSE:
				isOpened = true;
				break;
			case com.android.java.awt.geom.PathIterator.SEG_CUBICTO:
				if (index < size) {
					pathType = types.get(index++);
				} else {
					pathType = 0;
				}
				// Each type entry packs the running point offset, the caller's type and a kind: 0
				// for a cubic (6 floats), 1 for a line (2 floats) and 2 for a subpath end. Types
				// are taken in order, and 0 is used once they run out.
				pathTypes[pathIndex++] = Line.setSignTogather(pointIndex, pathType, 0);
				pointIndex += 6;

				list.add(Float.valueOf(points[0]));
				list.add(Float.valueOf(points[1]));
				list.add(Float.valueOf(points[2]));
				list.add(Float.valueOf(points[3]));
				list.add(Float.valueOf(points[4]));
				list.add(Float.valueOf(points[5]));
				break;
			case com.android.java.awt.geom.PathIterator.SEG_LINETO:
				if (index < size) {
					pathType = types.get(index++);
				} else {
					pathType = 0;
				}
				pathTypes[pathIndex++] = Line.setSignTogather(pointIndex, pathType, 1);
				pointIndex += 2;

				list.add(Float.valueOf(points[0]));
				list.add(Float.valueOf(points[1]));
				break;
			case com.android.java.awt.geom.PathIterator.SEG_MOVETO:
				// 非首个moveTo时，记录前一段的结束
				if (list.size() > 0) {
					if (index < size) {
						pathType = types.get(index++);
					} else {
						pathType = 0;
					}
					pathTypes[pathIndex++] = Line.setSignTogather(pointIndex, pathType, 2);
					isClosed = true;
				}

				list.add(Float.valueOf(points[0]));
				list.add(Float.valueOf(points[1]));
				break;
			}
			pi.next();
		}

		// Terminating entry. count must be at least the number of entries written plus this one,
		// or the array index overflows. A shorter result is trimmed to its used length.
		pathTypes[pathIndex] = Line.setSignTogather(pointIndex, 0, 2);
		int typeCount = pathIndex + 1;
		if (typeCount < count) {
			int[] usedTypes = new int[typeCount];
			System.arraycopy(pathTypes, 0, usedTypes, 0, typeCount);
			pathTypes = usedTypes;
		}

		float[] pathPoints = new float[list.size()];
		for (int i = 0; i < pathPoints.length; i++) {
			pathPoints[i] = (Float) list.get(i);
		}
		line.setModel(pathTypes, pathPoints);
		// SEG_CLOSE marks the line closed. The line is also locked when a later moveTo started
		// another subpath.
		if (isOpened) {
			if (isClosed) {
				line.lockLine(true);
			}
			line.setIsClosed(true);
		}
	}

	private void removePointPair(ArrayList list, int index) {
		list.remove(index);
		list.remove(index);
	}

	/**
	 * <p>
	 * 创建字体字符的属性集。
	 * </p>
	 *
	 * @param fa  字体。
	 * @param doc 文档对象。
	 * @return 字符的属性集。
	 */
	private AttributeSet2 createCharAttrSet(emo.commonobj.DCellAttr fa, Document2 doc) {
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(CharCodes.emptyShorts);
		// Null yields an empty attribute set.
		if (fa == null) {
			return attrSet;
		}
		STAttrStyleManager manager = doc.getAttributeStyleManager();
		float flo = fa.size;
		if (flo > 0) {
			manager.setFontSize(attrSet, FontSizeUtils.convertFontSize(flo));
		}
		if (fa.isItalic) {
			manager.setItalic(attrSet, true);
		} else {
			manager.setItalic(attrSet, false);
		}
		// Only strike type 1 is kept; anything else clears strikethrough.
		if (fa.hasDelLine && fa.delLineType == 1) {
			manager.setStrikeType(attrSet, 1);
		} else {
			manager.setStrikeType(attrSet, 0);
		}
		Color color;
		if (fa.hasFGround && fa.fontColor != null) {
			color = fa.fontColor;
		} else {
			color = null;
		}
		manager.setFontColor(attrSet, color);
		if (fa.isBold) {
			manager.setBold(attrSet, true);
		} else {
			manager.setBold(attrSet, false);
		}
		if (fa.hasSupSub) {
			manager.setScriptType(attrSet, fa.supSub);
		}
		if (fa.hasUType) {
			manager.setUnderlineType(attrSet, fa.underLineType);
			if (fa.hasUColor) {
				manager.setUnderlineColor(attrSet, fa.underLineColor);
			}
		}
		if (fa.hasAsiaName) {
			manager.setAsiaName(attrSet, fa.asianame);
		}
		if (fa.hasEnName) {
			manager.setLatinName(attrSet, fa.enname);
		}
		return attrSet;
	}

	// 常用比例转换为16.16定点数，其余直接取整
	private int toFixedAngle(float rotation) {
		// These exact ratios are stored as 16.16 fixed point, e.g. 0.5 * 65536 = 32768 and 1.25 *
		// 65536 = 81920. All listed values are exact in binary, so == comparison holds. Any other
		// value is only truncated, unscaled, e.g. 90.7 gives 90 and 1.0 gives 1.
		if (rotation == 0.5) {
			return 32768;
		} else if (rotation == -0.5) {
			return -32768;
		} else if (rotation == -1) {
			return -65536;
		} else if (rotation == 0.75) {
			return 49152;
		} else if (rotation == 1.25) {
			return 81920;
		} else {
			return (int) rotation;
		}
	}

}
