package emo.fc.export2;

import com.android.java.awt.Color;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import emo.commonkit.FillPaintKit;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.DataEntry;
import emo.fc.export.CommentField;
import emo.fc.export.ExportConstants;
import emo.fc.export.ValueParser;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttrHelper;
import emo.simpletext.model.STAttrStyleManager;
import emo.wp.model.WPDocument;
import java.io.IOException;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

// Abstract writer that turns cell and sentence data into UOF XML: document creation,
// revision and region marks, field ranges, row and tab settings and fill attributes.
public abstract class AbstractCellXmlWriter {
	public Namespace bodyNs;
	public Document extraDoc;
	private int[] indexBuffer;
	public Namespace cellStyleNamespace;
	public String textValue;
	public Document footerDoc;
	public Element cellStyleRoot;
	private Element currentElement;
	private Vector<String> nameList;
	public Element autoNumberSetElement;
	public Element bodyElement2;
	protected AttributeSet2 baseStyleSet;
	private AttributeSet2 baseAttributes;
	public Element tableElement;
	private int elementCounter;
	protected boolean hasStartMarks;
	protected Vector<Long> startOffsets;
	private boolean hasFrozenColumns;
	protected Vector<Long> endOffsets;
	private boolean hasFrozenRows;
	protected Vector<String> insertTexts;
	protected Vector<String> extraRefIds;
	private int attrIndex;
	protected Vector<String> bookmarkNames;
	private int pageNumber;
	protected boolean hasFootnotes;
	private Vector<int[]> revisionRanges;
	protected Vector<Long> footnotePositions;
	private IntList cellAttrs;
	public Document2 context;
	protected Vector<Long> endnotePositions;
	private DataEntry dataEntry;
	public STAttrStyleManager styleManager;
	protected Vector<String> fieldNames;
	protected Vector<Long> commentStarts;
	protected Vector<String> endnoteTexts;
	protected Vector<Long> commentEnds;
	public DoorsSheet cellStore;
	protected Vector<String> commentRefIds;
	protected Vector<String> commentAnchorIds;
	public Namespace xsiNamespace;
	private boolean bulletSetFlag;
	public Namespace borderNamespace;
	public Namespace textNamespace;
	private TreeSet<Long> positionSet;
	public Namespace noteNs;
	public Namespace bookmarkNs;
	private boolean autoNumbering;
	private Vector<Float> fontSizes;
	public Namespace colorNamespace;
	private Vector<Long> positionList;
	private IntList charAttrs;
	private IntList frameStyle;
	private Vector<Boolean> boldFlags;
	private int setIndex;
	private IntList bulletSet;
	public Document contentDoc;
	private int depth;
	public Element rootElement;
	private CommentField borderState;
	public Document partDoc;
	private Vector<CommentField> fieldStack;
	private Element currentElement2;
	private Vector<Long> offsetList;
	private IntList equationIndex;
	public Document numberingDoc;
	public Element rootElement2;
	public int docType = -1;
	private int[] boundingBox = new int[3];
	public SharedAttrLib colorTable;

	/**
	 * 添加单元格及其属性节点，跨列数大于1时写出跨列。
	 * 
	 * @param elementNode
	 * @param mCols 跨列数
	 */
	private void addCellSpanAttr(Element elementNode, int mCols) {
		Element clear = null;
		elementNode = elementNode.addElement(new QName("单元格_41BE", textNamespace));
		elementNode = elementNode.addElement(new QName("单元格属性_41B7", textNamespace));
		// The cell element goes under the given node and the span goes under its property node. A
		// span of 1 or less is not written.
		if (mCols > 1) {
			clear = elementNode.addElement(new QName("跨列_41A7", textNamespace));
			clear.addText(Integer.toString(mCols));
		}
	}

	/**
	 * 创建UOF文档基本框架。
	 */
	private void createUofDocument(String schemaVer) {
		try {
			contentDoc = DocumentHelper.createDocument();
			rootElement = contentDoc.addElement(new QName("UOF_0000", borderNamespace));

			rootElement.addAttribute("mimetype_0001", schemaVer);
			rootElement.addAttribute("language_0002", ExportConstants.languages[0]);
			rootElement.addAttribute("version_0003", "2.0");
			rootElement.add(xsiNamespace);
			rootElement.addAttribute(new QName("schemaLocation", xsiNamespace),
					"http://schemas.uof.org/cn/2009/uof D:\\UOF\\uof2_schema\\uof.xsd");

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	/**
	 * 在给定位置写出该位置上的区域起始和结束标记。
	 * 
	 * @param buffer
	 * @param coord
	 */
	private void writeRangeMarks(Element buffer, long coord) {
		try {
			// 匹配项处理后索引不前移
			if (hasStartMarks) {
				int field = 0;
				int i = 0;
				// The loop ends only when each matched entry leaves startOffsets, so after a match
				// the index stays put and the entry now at i is checked next; incrementing here
				// would skip an entry.
				while (i < startOffsets.size()) {
					if ((startOffsets.get(i)).longValue() == coord) {
						addRegionStart(buffer, extraRefIds.get(i), insertTexts.get(i),
								ExportConstants.regionTypes[field]);
						removeRevisionEntry(field, i, true);
						continue;
					}
					i++;
				}
				int j = 0;
				while (j < endOffsets.size()) {
					if ((endOffsets.get(j)).longValue() == coord) {
						addRegionEnd(buffer, false, bookmarkNames.get(j));
						removeRevisionEntry(field, j, false);
						// The flag is cleared only once the end list is empty, so it stays on
						// while any start or end is still pending.
						if (endOffsets.size() == 0) {
							hasStartMarks = false;
						}
						continue;
					}
					j++;
				}
			}

			if (bulletSetFlag) {
				int field = 1;
				int i = 0;
				while (i < commentEnds.size()) {
					if ((commentEnds.get(i)).longValue() == coord) {
						addRegionEnd(buffer, false, commentAnchorIds.get(i));
						removeRevisionEntry(field, i, false);
						if (commentEnds.size() == 0) {
							bulletSetFlag = false;
						}
						continue;
					}
					i++;
				}
				int j = 0;
				while (j < commentStarts.size()) {
					if ((commentStarts.get(j)).longValue() == coord) {
						addRegionStart(buffer, commentRefIds.get(j), null, ExportConstants.regionTypes[1]);
						removeRevisionEntry(field, j, true);
						continue;
					}
					j++;
				}
			}

			if (hasFootnotes) {
				// Both removals in this block pass field 2; field1 (3) is used only to pick the
				// region type for starts.
				int field = 2, field1 = 3;
				int i = 0;
				while (i < endnotePositions.size()) {
					if (coord == (endnotePositions.get(i)).longValue()) {
						addRegionEnd(buffer, false, endnoteTexts.get(i));
						removeRevisionEntry(field, i, false);
						if (endnotePositions.size() == 0) {
							hasFootnotes = false;
						}
						continue;
					}
					i++;
				}
				int j = 0;
				while (j < footnotePositions.size()) {
					if (coord == (footnotePositions.get(j)).longValue()) {
						addRegionStart(buffer, fieldNames.get(j), null, ExportConstants.regionTypes[field1]);
						removeRevisionEntry(field, j, true);
						continue;
					}
					j++;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 写出一条修订信息。
	 */
	private void addRevisionInfo(String identify, int typeStyle, String beginTime) {
		Element elementNode = bodyElement2.addElement(new QName("修订信息_B60F", bodyNs));
		elementNode.addAttribute("标识符_B610", identify);
		elementNode.addAttribute("作者_B611", ValueParser.getValue("auth", typeStyle));
		elementNode.addAttribute("日期_B612", beginTime);
	}

	private void writeRevisions(Element buffer, int[] revAttrs) {
		int revNum = styleManager.getRevisionCount(revAttrs);
		IntList writen = new IntList();
		if (pageNumber > 0) {
			// Walks backwards so that removeElementAt(i) never shifts an entry that has not been
			// visited yet. revisionRanges, cellAttrs and pageNumber describe the same open
			// revisions by index.
			for (int i = pageNumber - 1; i >= 0; i--) {
				int[] lastVec = revisionRanges.get(i);
				boolean found = false;
				// Revision j occupies four ints in revAttrs, from j * 4 to j * 4 + 3. For example,
				// j = 2 reads indices 8 to 11.
				for (int j = revNum - 1; j >= 0; j--) {
					if (matchesRevisionAt(lastVec, revAttrs, j)) {
						found = true;
						writen.add(j);
						break;
					}
				}
				if (!found) {
					// An open revision that no longer appears in revAttrs is closed here and
					// dropped from the open list.
					addRevisionEnd(buffer, cellAttrs.get(i));
					revisionRanges.removeElementAt(i);
					pageNumber--;
				}
			}
		}

		for (int i = revNum - 1; i >= 0; i--) {
			// Revisions matched above are still open and must not be started a second time.
			if (writen.contains(i)) {
				continue;
			}
			int tmp = styleManager.getRevisionType(revAttrs, i);
			// Only revision types 1 and 2 open a range; other types are not written here.
			if (tmp == 2 || tmp == 1) {
				addRevisionStart(buffer, revAttrs[i * 4],
						BookmarkSupport.formatDate(styleManager.getRevisionTime(revAttrs, i)), tmp);
				cellAttrs.add(attrIndex);
				int[] keys = new int[] { revAttrs[i * 4], revAttrs[i * 4 + 1], revAttrs[i * 4 + 2], revAttrs[i * 4 + 3] };
				revisionRanges.add(keys);
				pageNumber++;
			}
		}

	}

	private void writeRowAttrs(Element rowElem, int rowIndex, Worksheet sheet) throws Exception {
		Element rowAttrElem = rowElem.addElement(new QName("表行属性_41BD", textNamespace));
		// 行高
		int height = sheet.getRowExtAttrIndex(rowIndex, 16260);
		// Integer.MAX_VALUE means no height is set, and it is treated as 0.
		if (height == Integer.MAX_VALUE) {
			height = 0;
		}
		if (height > 0) {
			Element heightElem = rowAttrElem.addElement(new QName("高度_41B8", textNamespace));
			// Heights are stored in thousandths of a point. For example, 15000 is written as
			// "15.0".
			String height0 = Float.toString(height / 1000f);
			heightElem.addAttribute(
					(sheet.getRowExtAttrIndex(rowIndex, 16269) == 1) ? "固定值_41B9"
							: "最小值_41BA",
					height0);
		}
		// height is reused from here on to hold the 0/1 flags for page breaking and header rows.
		height = sheet.getRowExtAttrIndex(rowIndex, 16261);
		if (height == 1) {
			rowAttrElem.addElement(new QName("是否跨页_41BB", textNamespace)).addText("true");
		}
		height = sheet.getRowExtAttrIndex(rowIndex, 16262);
		if (height == 1) {
			rowAttrElem.addElement(new QName("是否表头行_41BC", textNamespace)).addText("true");
		}

	}

	private void createRulesDocument() throws IOException {
		numberingDoc = DocumentHelper.createDocument();
		rootElement2 = numberingDoc.addElement(new QName("公用处理规则_B665", bodyNs));
		rootElement2.add(borderNamespace);
		rootElement2.add(textNamespace);
		rootElement2.add(bookmarkNs);
		rootElement2.add(colorNamespace);
		rootElement2.add(xsiNamespace);
		rootElement2.addAttribute(new QName("schemaLocation", xsiNamespace),
				"http://schemas.uof.org/cn/2009/rules D:\\UOF\\uof2_schema\\公用处理规则.xsd");

		Element elem = rootElement2.addElement(new QName("长度单位_B666", bodyNs));
		// All lengths in the generated document are declared in points.
		elem.addText("pt");
	}

	/**
	 * 收集一行中各域的起始、分隔和结束位置，按位置插入已有列表。
	 * 
	 * @param startPositions
	 * @param types 记录域起始(19)、分隔(20)、结束(21)点的类型值
	 * @param fieldIds
	 * @param flags 域是否锁定
	 * @param sheet
	 */
	private void collectFieldRanges(Vector<Long> startPositions, IntList types, IntList fieldIds, Vector<Boolean> flags,
			int sheet) {
		try {
			if (cellStore == null) {
				return;
			}
			int size = cellStore.getColumnCount(sheet);
			if (size < 1) {
				return;
			}
			Object[] objs = cellStore.getSingleRowObjectForFC(sheet);
			Field field;
			long start, middle, end;
			for (int i = 0; i < size; i++) {
				// The row holds one slot per column, and null slots are skipped.
				field = (Field) objs[i];
				if (field != null) {
					int fieldId = field.getFieldID();
					boolean lock = field.isLocked();
					start = context.getPosition(field.getStartID());
					middle = context.getPosition(field.getMiddleID()) - 1;
					end = context.getPosition(field.getEndID()) - 1;
					// A field with a separator is recorded only when start < middle < end and
					// start >= 0. Middle and end are taken one position before their marks.
					if (end > middle && middle > start && start >= 0) {
						int dist = -1;
						int posSize = startPositions.size();
						// Finds where the field fits in the sorted positions. dist is 0 when the
						// field ends before the first position, and j + 1 when it lies strictly
						// between entries j and j + 1. With fewer than two positions the loop
						// never runs, so the field is appended. Example: positions [10, 20] and a
						// field at 12/14/18 give dist 1 and [10, 12, 14, 18, 20].
						for (int j = 0; j < posSize - 1; j++) {
							long elementStart = startPositions.elementAt(j);
							long elementEnd = startPositions.elementAt(j + 1);
							if ((j == 0) && (end < elementStart)) {
								dist = j;
								break;
							}
							if ((start > elementStart) && (end < elementEnd)) {
								dist = j + 1;
								break;
							}
						}
						if (dist >= 0) {
							// The four lists are parallel, so every insert must use the same index
							// in each of them.
							startPositions.insertElementAt(start, dist);
							types.insert(19, dist);
							fieldIds.insert(fieldId, dist);
							flags.insertElementAt(lock, dist);
							startPositions.insertElementAt(middle, dist + 1);
							types.insert(20, dist + 1);
							fieldIds.insert(fieldId, dist + 1);
							flags.insertElementAt(lock, dist + 1);
							startPositions.insertElementAt(end, dist + 2);
							types.insert(21, dist + 2);
							fieldIds.insert(fieldId, dist + 2);
							flags.insertElementAt(lock, dist + 2);
						} else {
							startPositions.addElement(start);
							startPositions.addElement(middle);
							startPositions.addElement(end);

							types.append(19);
							types.append(20);
							types.append(21);

							fieldIds.append(fieldId);
							fieldIds.append(fieldId);
							fieldIds.append(fieldId);

							flags.addElement(lock);
							flags.addElement(lock);
							flags.addElement(lock);
						}
					} else if (BookmarkSupport.isSingleRangeField(fieldId) && middle < 0) {
						// 无分隔点的域只记录起始和结束
						if (end > start && start >= 0) {
							int dist = -1;
							int posSize = startPositions.size();
							for (int j = 0; j < posSize - 1; j++) {
								long elementStart = startPositions.elementAt(j);
								long elementEnd = startPositions.elementAt(j + 1);
								if ((j == 0) && (end < elementStart)) {
									dist = j;
									break;
								}
								if ((start > elementStart) && (end < elementEnd)) {
									dist = j + 1;
									break;
								}
							}
							if (dist >= 0) {
								startPositions.insertElementAt(start, dist);
								types.insert(19, dist);
								fieldIds.insert(fieldId, dist);
								flags.insertElementAt(lock, dist);
								startPositions.insertElementAt(end, dist + 1);
								types.insert(21, dist + 1);
								fieldIds.insert(fieldId, dist + 1);
								flags.insertElementAt(lock, dist + 1);
							} else {
								startPositions.addElement(start);
								startPositions.addElement(end);

								types.append(19);
								types.append(21);

								fieldIds.append(fieldId);
								fieldIds.append(fieldId);

								flags.addElement(lock);
								flags.addElement(lock);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeSentence(Element pNode, AttributeSet2 paraStyles, long paraStart, String bookmark)
			throws Exception {
		Element sNode = pNode.addElement(new QName("句_419D", textNamespace));
		elementCounter++;
		writeRevisionRuns(sNode, paraStyles);
		// -2 means no autoshape; the style is only queried for docType 0 or 1.
		int index = -2;
		if (docType == 1 || docType == 0) {
			index = styleManager.getAutoshape(paraStyles);
		}
		if (index != -2) {
			writeRangeMarks(sNode, paraStart);
			ShapeObject solidObject = (ShapeObject) cellStore.getCellObjectForFC(49, index);
			// 有父对象的对象不单独写出
			if (solidObject != null && solidObject.getParentObject() != null) {
				return;
			}
			writeObject(sNode, solidObject);
			return;
		}

		// 属性16040为2时按true写出，为1时按false写出
		boolean appendix = AttrHelper.hasValue(paraStyles, 16040, 2, context);
		if (appendix || AttrHelper.hasValue(paraStyles, 16040, 1, context)) {
			writeNotes(sNode, bookmark, paraStart, paraStyles, appendix);
			return;
		}

		if (hasFrozenColumns) {
			int frozenId = styleManager.getTarget(paraStyles);
			if (frozenId > 0) {
				writeRangeMarks(sNode, paraStart);
				ShapeObject object = BookmarkSupport.getTargetObject(cellStore, (WPDocument) context, frozenId,
						paraStart);
				writeObject(sNode, object);
				// The bookmark end is placed one position after the paragraph start, just past the
				// written object.
				writeBookmarkEnd(sNode, paraStart + 1);
			}
		}

		if (hasFrozenRows && baseAttributes != null) {
			AttributeSet2 parentParaStyles = baseAttributes;
			if (styleManager.getParaSpecialType(parentParaStyles) == -48) {
				int oleId = styleManager.getParaWorkTable(parentParaStyles);
				if (oleId >= 0) {
					SheetTableView wt = (SheetTableView) cellStore.getCellObjectForFC(91, oleId);

					if (wt != null) {
						ShapeObject solidObject = new SolidObject(cellStore, 17, 1, null, null);
						solidObject.setDataByPointer(wt);
						solidObject.setSize(wt.getWPWidth(), wt.getWPHeight());
						// The layout type is 0 when isNeedRaoPai holds, and 6 otherwise.
						solidObject.setLayoutType(
								styleManager.isNeedRaoPai(parentParaStyles) ? (byte) 0 : (byte) 6);
						writeRangeMarks(sNode, paraStart);
						writeObject(sNode, solidObject);
						writeBookmarkEnd(sNode, paraStart + 1);
					}
				}
			}
		}
		// Reached even after a target or table object was written above, so the sentence text
		// follows those objects.
		writeWithRevisionBreaks(sNode, bookmark, paraStart);
	}

	/**
	 * 写单元格填充样式
	 * 
	 * @param attrElement 属性节点
	 * @param cellAttr 单元格属性
	 */
	private void writeFillAttr(Element attrElement, DCellAttr cellAttr) {
		if (colorTable == null || !cellAttr.hasFillEffect) {
			return;
		}
		int fillIndex = cellAttr.fillIndex;
		// Fill index 0 is written as an "auto" colour, with no pattern.
		if (fillIndex == 0) {
			Element fillElem = attrElement.addElement(new QName("填充_4134", textNamespace));
			fillElem.addElement(new QName("颜色_8004", colorNamespace)).addText("auto");
			return;
		}
		if (!FillPaintKit.isValid(colorTable, 268435479, fillIndex)
				|| FillPaintKit.getFillType(colorTable, 268435479, cellAttr.fillIndex) != 2) {
			return;
		}
		// 如果是图案填充
		int pattern = FillPaintKit.getPattern(colorTable, 268435479, cellAttr.fillIndex);
		// Patterns outside 0 to 60 are dropped entirely, including the fill element.
		if (pattern < 0 || pattern > 60) {
			return;
		}
		Element fillElem = attrElement.addElement(new QName("填充_4134", textNamespace));
		Element pattElem = fillElem.addElement(new QName("图案_800A", colorNamespace));
		String patternStr = ValueParser.getPatternName(pattern);
		if (patternStr != null) {
			pattElem.addAttribute("类型_8008", patternStr);
		}
		// Pattern 0 gets only a background colour; any higher pattern also gets a foreground
		// colour.
		if (pattern > 0) {
			Color fore = FillPaintKit.getForeColor(colorTable, 268435479,
					cellAttr.fillIndex);
			pattElem.addAttribute("前景色_800B", ValueParser.toColorString(fore));
		}
		Color back = FillPaintKit.getBackColor(colorTable, 268435479,
				cellAttr.fillIndex);
		pattElem.addAttribute("背景色_800C", ValueParser.toColorString(back));
	}

	/**
	 * 保证pElem 为 句
	 **/
	private Element ensureSentenceElement(Element pElem) {
		// When given a paragraph, this adds a new sentence with an empty sentence-property child
		// and returns it. Any other element is returned unchanged.
		if ("段落_416B".equals(pElem.getName())) {
			pElem = pElem.addElement(new QName("句_419D", textNamespace));
			pElem.addElement(new QName("句属性_4158", textNamespace));
		}
		return pElem;
	}

	private void createStylesDocument() throws IOException {
		cellStyleNamespace = new Namespace("式样", "http://schemas.uof.org/cn/2009/styles");
		footerDoc = DocumentHelper.createDocument();
		cellStyleRoot = footerDoc.addElement(new QName("式样集_990B", cellStyleNamespace));
		cellStyleRoot.add(borderNamespace);
		cellStyleRoot.add(textNamespace);
		cellStyleRoot.add(noteNs);
		cellStyleRoot.add(colorNamespace);
		cellStyleRoot.add(xsiNamespace);
		cellStyleRoot.addAttribute(new QName("schemaLocation", xsiNamespace), "http://schemas.uof.org/cn/2009/styles D:\\UOF\\uof2_schema\\式样集.xsd");
		// The font set is added before the numbering set, which fixes their order in the styles
		// document.
		currentElement = cellStyleRoot.addElement(new QName("字体集_990C", cellStyleNamespace));
		autoNumberSetElement = cellStyleRoot.addElement(new QName("自动编号集_990E", cellStyleNamespace));
	}

	/**
	 * 判断是否含有交互信息
	 */
	private boolean readActionFlags(AttributeSet2 mAttr, int[] actinInfo) {
		boolean hasAction = styleManager.getClickActionInfo(mAttr) != null
				|| styleManager.getMoveActionInfo(mAttr) != null || styleManager.getHyperLink(mAttr) != null;
		// actinInfo must hold at least three ints. It is left untouched when no click, move or
		// hyperlink action exists.
		if (hasAction) {
			actinInfo[0] = styleManager.getAttribute(mAttr.getOtherAttr(), 32727);
			actinInfo[1] = styleManager.getAttribute(mAttr.getOtherAttr(), 32726);
			actinInfo[2] = styleManager.getAttribute(mAttr.getOtherAttr(), 32728);
		}
		return hasAction;
	}

	private void writeLineAttrs(Element lineElement, int style, Color color, float height) {
		// A non-positive height or style -2 writes the first line type. The width is still
		// written, even when it is 0.
		if (height <= 0 || style == -2) {
			lineElement.addAttribute("线型_C60D", ExportConstants.lineTypes[0]);
		} else {
			writeLineAndDash(lineElement, style);
		}
		lineElement.addAttribute("宽度_C60F", Float.toString(height));
		lineElement.addAttribute("颜色_C611", ValueParser.toColorString(color));
	}

	private void writeTabStops(Element elem, AttributeSet2 paraStyles) {
		boolean addTabTag = false;
		// fontSizes is reused here as the set of tab positions already written as cancelled. It is
		// cleared on every call, so duplicates are only filtered within one paragraph.
		fontSizes.clear();
		// Created detached and attached only if at least one tab stop was written, so an empty
		// tab-settings element is never produced.
		Element tabElem = DocumentHelper.createElement(new QName("制表位设置_418F", textNamespace));
		float[] delPoss = styleManager.getDeletedTabset(paraStyles);
		if ((delPoss != null) && (delPoss.length > 0)) {
			for (float pos : delPoss) {
				if (!fontSizes.contains(pos)) {
					fontSizes.addElement(Float.valueOf(pos));
					Element elementNode = tabElem.addElement(new QName("制表位_4171", textNamespace));
					elementNode.addAttribute("位置_4172", Float.toString(pos));
					elementNode.addAttribute("类型_4173", ExportConstants.tabTypes[0]);
					elementNode.addAttribute("取消制表位_4245", "true");
					addTabTag = true;
				}
			}
		}

		short[] tempTabs = styleManager.getTabset(paraStyles);
		if (tempTabs != null) {
			int tempLen = AttrHelper.getTabCount(tempTabs);
			short[] parentTabs = styleManager.getTabset(baseStyleSet);
			if (parentTabs != null) {
				int len = AttrHelper.getTabCount(parentTabs);
				// 父样式中有而当前没有的制表位写为取消
				for (int i = 0; i < len; i++) {
					float tmpPos = AttrHelper.getTabPosition(parentTabs, i);
					boolean tmpFlag = true;
					for (int j = 0; j < tempLen; j++) {
						if (tmpPos == AttrHelper.getTabPosition(tempTabs, j)) {
							tmpFlag = false;
							break;
						}
					}
					if (tmpFlag) {
						if (!fontSizes.contains(Float.valueOf(tmpPos))) {
							fontSizes.addElement(Float.valueOf(tmpPos));
							Element elementNode = tabElem.addElement(new QName("制表位_4171", textNamespace));
							elementNode.addAttribute("位置_4172", Float.toString(tmpPos));
							int type = AttrHelper.getTabType(parentTabs, i);
							String tabType = ExportConstants.tabTypes[0];
							// An out-of-range tab type falls back to the first type instead of
							// indexing past the array.
							if (type >= 0 && type < ExportConstants.tabTypes.length) {
								tabType = ExportConstants.tabTypes[type];
							}
							elementNode.addAttribute("类型_4173", tabType);
							String leader = ValueParser.getLeaderName(AttrHelper.getTabLeader(parentTabs, i));
							if (leader != null) {
								elementNode.addAttribute("前导符_4174", leader);
							}
							elementNode.addAttribute("取消制表位_4245", "true");
							addTabTag = true;
						}
					}
				}
			}
			// Current tabs are written without checking fontSizes, so a position can appear both
			// cancelled and set.
			for (int i = 0; i < tempLen; i++) {
				Element elementNode = tabElem.addElement(new QName("制表位_4171", textNamespace));
				elementNode.addAttribute("位置_4172", Float.toString(AttrHelper.getTabPosition(tempTabs, i)));
				int type = AttrHelper.getTabType(tempTabs, i);
				if (type >= 0 && type < ExportConstants.tabTypes.length) {
					elementNode.addAttribute("类型_4173", ExportConstants.tabTypes[type]);
				} else {
					elementNode.addAttribute("类型_4173", ExportConstants.tabTypes[0]);
				}
				String leader = ValueParser.getLeaderName(AttrHelper.getTabLeader(tempTabs, i));
				if (leader != null) {
					elementNode.addAttribute("前导符_4174", leader);
				}
				addTabTag = true;
			}
		}
		if (addTabTag) {
			elem.add(tabElem);
		}
	}

}
