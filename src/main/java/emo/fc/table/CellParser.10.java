package emo.fc.table;

import app.editor.ShapeObject;
import emo.commonkit.ColorUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.fc.rtf.StyleState;
import emo.dialog.FormatState;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.CellAttrUtil;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.docx.TextRunAttr;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeFactory;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.graphics.objects.SolidObject;
import emo.simpletext.control.TextControl;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetFormat;
import emo.spreadsheet.WorkBook;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPAttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import text.chars.CharCodes;
import text.chars.TextConstants;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

public class CellParser {

	protected int maxIndex = 111;

	protected int curPosition = 111;

	protected long defaultOffset = 5764607523034234880L;

	protected int columnNo = 251;

	private Vector<Boolean> flagStack2 = new Vector<>();

	private boolean inCell = false;

	private IntList cellProps = new IntList();

	private IntList linkTypes;
	private int depth;

	protected ImportTask task;
	public DoorsSheet auxSheet2;
	private WorkBook workBook;
	private SheetFormat sheetFormat;
	private Sheet sheet;
	private TextRunAttr activeEntry;
	private DoorsSheet innerSheet;
	private int innerIndex;
	private Vector<BasicRange> ranges;
	private DCellAttr cellAttr;
	private boolean suppressed;
	private FormatState formatState;
	private boolean tableOpen;
	private int count;
	private int cellCount2;
	private boolean commentHeaderPending;
	private int commentCount;
	private ShapeFactory shapeLibs;
	private int endOffset;
	protected long baseOffset;
	protected long baseOffsetAlt;
	protected int fieldType;
	private boolean hasSecondaryId;
	private HyperLink currentLink;
	private CellBorderSet conditionalStyles;
	private int fieldLevel;
	private Vector<ESimpleAttributeSet> pendingAttrs = new Vector<>();
	private Vector<Boolean> flagStack = new Vector<>();
	private Vector<Sheet> sheetStack = new Vector<>();
	private int nestedIndex = 251;
	private Vector<Vector<BasicRange>> rangeStack = new Vector<>();
	private Vector<IntList> intListStack = new Vector<>();
	private Vector<Element> pendingElements = new Vector<>();
	private Vector<Element> deferredElements = new Vector<>();
	private Vector<Long> startOffsets = new Vector<>();
	private Vector<Long> endOffsets = new Vector<>();
	private Hashtable<String, Element> elementMap = new Hashtable<>();
	private Hashtable<String, Long> startOffsetMap = new Hashtable<>();
	private Hashtable<String, Long> endOffsetMap = new Hashtable<>();
	private Vector<String> names = new Vector<>();
	public Vector<SolidObject> shapeObjects = new Vector<>();
	private Vector<Element> shapeElements = new Vector<>();
	private Vector<int[]> cellSpans = new Vector<>();
	private Vector<String> openNames = new Vector<>();
	private Vector<String> closeNames = new Vector<>();
	private Hashtable<String, Long> openOffsets = new Hashtable<>();
	private Hashtable<String, Long> closeOffsets = new Hashtable<>();
	private Vector<HyperLink> hyperLinks = new Vector<>();
	private IntList linkIndexes = new IntList();
	private Vector<String> linkTargets = new Vector<>();
	private Vector<ElementRecord> fieldStack = new Vector<>();
	private Vector<Field> fieldListA = new Vector<>();
	private Vector<Field> fieldListB = new Vector<>();
	private Hashtable<Field, ElementRecord> fieldRecords = new Hashtable<>();
	private Vector<String> styleNames = new Vector<>();
	private Vector<Long> rangeStarts = new Vector<>();
	private Vector<Long> rangeEnds = new Vector<>();
	private Hashtable<String, Integer> nameIndexes = new Hashtable<>();
	private IntList pendingStarts = new IntList();
	private IntList pendingEnds = new IntList();

	/**
	 * 添加文本。
	 * 
	 * @param attr
	 *            文本属性
	 * @param str
	 *            文本内容
	 */
	protected void appendText(ESimpleAttributeSet attr, String str) {
		if (suppressed) {
			return;
		}
		applyFrameAttr(attr);
		mergeRanges(attr);
		// The int literal 0xFFFFFFFF is -1, so an entry of type -1 is treated like no entry: the
		// text goes straight into fcState instead of through appendFieldText.
		if (activeEntry == null || activeEntry.type == 0xFFFFFFFF) {
			fcState.attrSets.addElement(attr);
			fcState.texts.addElement(str);
			fcState.segmentCount++;

			// baseOffset advances by the character count of every run added here, so a 5-character
			// run moves it by 5 before flushTextRun assigns the next offset.
			baseOffset += str.length();
			fcState.segments.addLib(context.styleLib);
		} else {
			appendFieldText(attr, str);
		}
	}


	private void applyFrameAttr(ESimpleAttributeSet attr) {
		// Attribute 32728 is set only while a link is current, and then only when the autoshape
		// value is -2 and the paragraph special type is not -48.
		if (currentLink != null) {
			if (wpModel.getAutoshape(attr) == -2
					&& wpModel.getParaSpecialType(attr) != -48) {
				AttributeUtil.setIntAttribute(attr, 32728, cellCount3);
			}
		}
	}

	/**
	 * 设置节状态， 对每节内容的偏移值作一些修改和设定。
	 * 
	 * @param num
	 */
	protected void setSectionState(int num) {
		// Types 3 and 5 return early with hasSecondaryId false. Every other unlisted value returns
		// without changing any state.
		long id;
		switch (num) {
		case 0:
			id = 0L;
			break;
		case 1:
			id = 3458764513820540928L;
			break;
		case 2:
			id = 1152921504606846976L;
			break;
		case 4:
			id = 4611686018427387904L;
			break;
		case 7:
			id = 2305843009213693952L;
			break;
		case 3:
		case 5:
			// 这两类内容沿用默认偏移，不使用主键
			hasSecondaryId = false;
			fieldType = num;
			baseOffset = defaultOffset;
			baseOffsetAlt = defaultOffset;
			return;
		default:
			return;
		}
		hasSecondaryId = true;
		fieldType = num;
		baseOffset = id;
		baseOffsetAlt = id;
		// For types 1 and 4 only, curPosition restarts at the current maxIndex.
		if (num == 1 || num == 4) {
			curPosition = maxIndex;
		}
	}

	protected StyleState fcState = new StyleState();
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

	protected AwManager context;


	/**
	 * 把形状属性库应用到对象。
	 * 
	 * @param spreadBlock
	 */
	public void applyShapeLibs(ShapeObject spreadBlock) {
		int hyperlinkLib = shapeLibs.getFillLib();
		// The other shape libraries are copied only when a positive fill library exists, so they
		// are applied all together or not at all.
		if (hyperlinkLib > 0) {
			spreadBlock.setFillAttLib(hyperlinkLib);
			spreadBlock.setLineAttLib(shapeLibs.getLineLib());
			spreadBlock.setLineOtherLib(shapeLibs.getLineOtherLib());
			spreadBlock.setShadowAttLib(shapeLibs.getShadowLib());
			spreadBlock.setThreeDAttLib(shapeLibs.getThreeDLib());
			spreadBlock.setTextAttLib(shapeLibs.getTextLib());
			spreadBlock.setShareAttLib(shapeLibs.getShareLib());
		}
	}

	public void addShapeObject(SolidObject object, Element element) {
		// shapeObjects and shapeElements are kept parallel by index. endOffset counts the entries
		// and gates flushComments during import.
		shapeObjects.addElement(object);
		shapeElements.addElement(element);
		endOffset++;
	}

	protected void appendParagraphMark() {
		// flushTextRun runs right after the mark, so every paragraph mark closes its own run.
		wpModel.setBasedStyle(fcState.baseAttributes, 0);
		appendText(currentAttrs.copyAttributes(), TextConstants.newlineString);
		flushTextRun();
	}

	/**
	 * 创建一段对接 段落样式属性 和 插入的段落标记 的内容。
	 * 
	 * @param attrs
	 *            段落样式属性
	 * @return
	 */
	protected StyleState createStyleSegment(ESimpleAttributeSet attrs) {
		StyleState fc = new StyleState();
		wpModel.setBasedStyle(fc.baseAttributes, 0);
		fc.texts.add(String.valueOf('\n'));
		fc.attrSets.add(attrs);
		// Exactly one text and one attribute set, so the count is 1.
		fc.segmentCount = 1;
		return fc;
	}

	public DoorsWorkbook importDocument(int mode, Element body) {
		try {
			// 初始化读取上下文
			if (mode == 1) {
				// mode 1 selects the alternate sheet factory. Every other value uses the default
				// one.
				cellFormatter = DoorsRegistry
						.createAlternate(docPath);
			} else {
				cellFormatter = DoorsRegistry
						.create(docPath);
			}
			auxSheet2 = cellFormatter.getAuxSheet();
			cellFormatter.setSaveFlag(false);
			auxSheet2.setSaveFlag(false);

			docModel = cellFormatter.getParent();
			doorsContext = docModel.getSharedAttrLib();
			wpDocument = (WPDocument) TextControl.getInstance().getDocument(cellFormatter, -1);
			TextControl.getInstance().registerdocSheetForWP(wpDocument, cellFormatter);
			wpModel = (WPStyleManager) wpDocument.getAttributeStyleManager();

			context = new AwManager(this);
			context.init();
			shapeLibs = new ShapeFactory();
			shapeLibs.bindLib(doorsContext);

			// 初始化读取上下文结束

			setSectionState(0);

			int i, length;
			Element element;

			// Fonts, lists and styles are read before the child loop, so they are in place when
			// body sections are parsed. The loop matches none of these names, so they are read
			// only once.
			element = body.element("fonts");
			if (element != null) {
				context.readFonts(element);
			}

			element = body.element("lists");
			if (element != null) {
				context.readLists(element);
			}

			element = body.element("styles");
			if (element != null) {
				context.readStyles(element);
			}
			WPAttributeUtil.initDocument(wpDocument);

			List<?> children = body.elements();
			if (children != null) {
				length = children.size();
				for (i = 0; i < length; i++) {
					element = (Element) children.get(i);
					if (element != null) {
						String name = element.getName();
						if ("DocumentProperties".equals(name)) {
							readDocProperties(element);
						} else if ("CustomDocumentProperties".equals(name)) {
							readCustomProperties(element);
						} else if ("docPr".equals(name)) {
							context.readDocPr(element);
						} else if ("body".equals(name)) {
							parseSections(element);
						}
					}
				}
			}

			// Depth 4 is set only when a table is still open and it has rows.
			if (context.inTable) {
				if (context.hasRows) {
					context.tableBuilder.setDepth(4);
				}
			}

			int tableAtts = context.tableBuilder.build();
			tableAtts = wpModel.addAttrToPool(tableAtts, 268435467);

			cellFormatter.setCellObjectForFC(
					1, 0,
					ColorUtil.toObject(tableAtts));
			wpDocument.setAttrsID(
					tableAtts);
			if (context.hasDocFlag) {
				ESimpleAttributeSet docAttributes = new ESimpleAttributeSet(CharCodes.emptyShorts);
				wpModel.setDocFC(docAttributes, true);
				wpDocument.setDocAttributes(docAttributes);
			}

			// 主体没有写入任何段落时补一个段落标记
			if (maxIndex == 111) {
				appendParagraphMark();

			}
			flushSegment();

			context.dirty = false;

			addLayers();

			buildAltCells();
			buildTableCells();
			// Each later build or write step runs only when its counter shows something was
			// collected.
			if (count > 0) {
				buildCellObjects();
			}
			if (cellCount2 > 0) {
				writeCellObjects();
			}
			if (commentCount > 0) {
				writeComments();
			}
			if (endOffset > 0) {
				flushComments();
			}

			context.flushStyles();
			context.finishStyles();
			BookmarkSupport.applyFlags(auxSheet2, wpDocument, context.bookmarkEnabled, usedFlags);
			Vector<Bookmark> buildBookmarks = buildBookmarks();
			fieldWriter.applyTo(auxSheet2);
			BookmarkSupport.applyFieldList(fieldListB, wpDocument);
			if (buildBookmarks != null && buildBookmarks.size() > 0) {
				BookmarkSupport.applyBookmarks(buildBookmarks, wpDocument, auxSheet2);
			}

			applyOleLinks();
			FcShapeLayout.resetReadFlags(auxSheet2);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		} finally {
			releaseResources();
		}
		return docModel;
	}

	/**
	 * 释放读取过程中使用的资源。
	 */
	public void releaseResources() {
		releaseExtras();
		task = null;
		docPath = null;
		cellFormatter = null;
		auxSheet2 = null;
		wpDocument = null;
		wpModel = null;
		doorsContext = null;
		currentAttrs = null;
		baseName = null;
		formatState = null;
		if (fcState != null) {
			fcState.release();
			fcState = null;
		}
		if (pendingAttrs != null) {
			pendingAttrs.clear();
			pendingAttrs = null;
		}
		if (context != null) {
			context.release();
			context = null;
		}
		if (cellProps != null) {
			cellProps.clear();
			cellProps = null;
		}
		if (startOffsets != null) {
			startOffsets.clear();
			startOffsets = null;
		}
		if (endOffsets != null) {
			endOffsets.clear();
			endOffsets = null;
		}
		if (pendingElements != null) {
			pendingElements.clear();
			pendingElements = null;
		}
		if (deferredElements != null) {
			deferredElements.clear();
			deferredElements = null;
		}
		if (openNames != null) {
			openNames.clear();
			openNames = null;
		}
		if (closeNames != null) {
			closeNames.clear();
			closeNames = null;
		}
		if (openOffsets != null) {
			openOffsets.clear();
			openOffsets = null;
		}
		if (closeOffsets != null) {
			closeOffsets.clear();
			closeOffsets = null;
		}
		if (fieldWriter != null) {
			fieldWriter.clear();
			fieldWriter = null;
		}
		currentLink = null;
		if (hyperLinks != null) {
			hyperLinks.clear();
			hyperLinks = null;
		}
		if (linkIndexes != null) {
			linkIndexes.clear();
			linkIndexes = null;
		}
		if (linkTargets != null) {
			linkTargets.clear();
			linkTargets = null;
		}
		currentField = null;
		currentField2 = null;
		if (fieldStack != null) {
			fieldStack.clear();
			fieldStack = null;
		}
		if (fieldListA != null) {
			fieldListA.clear();
			fieldListA = null;
		}
		if (fieldListB != null) {
			fieldListB.clear();
			fieldListB = null;
		}
		if (fieldRecords != null) {
			fieldRecords.clear();
			fieldRecords = null;
		}
		activeEntry = null;
		if (styleNames != null) {
			styleNames.clear();
			styleNames = null;
		}
		if (rangeStarts != null) {
			rangeStarts.clear();
			rangeStarts = null;
		}
		if (rangeEnds != null) {
			rangeEnds.clear();
			rangeEnds = null;
		}
		if (nameIndexes != null) {
			nameIndexes.clear();
			nameIndexes = null;
		}
		if (pendingStarts != null) {
			pendingStarts.clear();
			pendingStarts = null;
		}
		if (pendingEnds != null) {
			pendingEnds.clear();
			pendingEnds = null;
		}
		if (elementMap != null) {
			elementMap.clear();
			elementMap = null;
		}
		if (startOffsetMap != null) {
			startOffsetMap.clear();
			startOffsetMap = null;
		}
		if (endOffsetMap != null) {
			endOffsetMap.clear();
			endOffsetMap = null;
		}
		if (names != null) {
			names.clear();
			names = null;
		}
		if (shapeLibs != null) {
			shapeLibs.release();
			shapeLibs = null;
		}
		if (shapeObjects != null) {
			shapeObjects.clear();
			shapeObjects = null;
		}
		if (shapeElements != null) {
			shapeElements.clear();
			shapeElements = null;
		}
		if (cellSpans != null) {
			cellSpans.clear();
			cellSpans = null;
		}
	}

	/**
	 * 为当前积累的文本分配偏移并结束本段。
	 */
	protected void flushTextRun() {
		// Nested content takes its offsets from innerSheet and nestedIndex, never from
		// cellFormatter or auxSheet2. hasSecondaryId decides which running offset is chained.
		if (depth > 0) {
			long offset;
			if (hasSecondaryId) {
				offset = allocateOffset(innerSheet, nestedIndex, baseOffsetAlt);
				baseOffsetAlt = offset;
			} else {
				offset = allocateOffset(innerSheet, nestedIndex, defaultOffset);
				defaultOffset = offset;
			}
			baseOffset = offset;
			nestedIndex++;
		} else {
			// Main-text types write to cellFormatter and advance maxIndex. Types 3 and 5 write to
			// auxSheet2 and advance columnNo. Any other type allocates nothing but still resets
			// fcState.
			switch (fieldType) {
			case 0:
			case 1:
			case 2:
			case 4:
			case 7:
				baseOffset = baseOffsetAlt = allocateOffset(cellFormatter, maxIndex, baseOffsetAlt);
				maxIndex++;
				break;
			case 3:
				// 批注开头插入标题及隐藏的分隔内容
				if (commentHeaderPending) {
					// Cleared first so only the first flushed run of a comment gets the header.
					commentHeaderPending = false;
					// The header is built by inserting at index 0 in reverse order. Texts end up
					// as [baseName, annotation mark, ...] and attrSets as [style 106 attrs, hidden
					// attrs, ...], so each text stays paired with its attribute set. Changing the
					// insertion order breaks that pairing.
					fcState.texts.insertElementAt(TextConstants.annotationMarkString, 0);
					fcState.segmentCount++;
					ESimpleAttributeSet hiddenAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
					wpModel.setCommentHidden(hiddenAttrs, true);
					fcState.attrSets.insertElementAt(hiddenAttrs, 0);
					fcState.texts.insertElementAt(baseName, 0);
					fcState.segmentCount++;
					ESimpleAttributeSet styleAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
					STAttrStyleManager manager = wpModel;
					manager.setBasedStyle(styleAttrs, manager.getStyleIndexByID(106));
					fcState.attrSets.insertElementAt(styleAttrs, 0);
				}
				baseOffset = defaultOffset = allocateOffset(auxSheet2, columnNo, defaultOffset);
				columnNo++;
				break;
			case 5:
				baseOffset = defaultOffset = allocateOffset(auxSheet2, columnNo, defaultOffset);
				columnNo++;
				break;
			default:
				break;
			}
		}
		fcState.reset();
	}

	private Field currentField2;
	protected CellState fieldWriter = new CellState();

	/**
	 * Passed to BookmarkSupport.applyFlags during import, so the array length must match what that
	 * call reads.
	 */
	private boolean[] usedFlags = new boolean[7];

	/**
	 * activeEntry must be non-null here. Empty or missing values leave the existing entry field
	 * unchanged.
	 */
	private void readRubyProperties(Element element) {
		try {
			List<?> children = element.elements();
			if (children == null) {
				return;
			}
			String name;
			int length = children.size();
			for (int i = 0; i < length; i++) {
				Element el = (Element) children.get(i);
				if (el != null) {
					name = el.getName();
					if ("rubyAlign".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.name = val;
						}
					} else if ("hps".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.text = val;
						}
					} else if ("hpsRaise".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.title = val;
						}
					} else if ("hpsBaseText".equalsIgnoreCase(name)) {
						String val = el.attributeValue("val");
						if (HtmlUtils.isNotEmpty(val)) {
							activeEntry.alias = val;
						}
					}
				}
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}


	public WPDocument wpDocument;


	private ElementRecord currentField;


	private boolean inComment = false;

	protected WPStyleManager wpModel;

	protected SharedAttrLib doorsContext;

	protected DoorsWorkbook docModel;

	private String baseName;// 批注的标题

	/**
	 * currentField must be set. The prefix test runs after trim and upper-casing, so it ignores
	 * case and leading blanks.
	 */
	private boolean isIndexField() {
		String text = currentField.text.trim().toUpperCase();
		return text.startsWith("PRIVATE") || text.startsWith("RD")
				|| text.startsWith("TA") || text.startsWith("TC")
				|| text.startsWith("XE");
	}

	protected DoorsSheet cellFormatter;

	private CellAttrHolder readRowProperties(Element el, int itemY,
			ESimpleAttributeSet attrs) {
		try {
			String name, val;
			List<?> children = el.elements();
			CellAttrHolder cell = null;
			if (children != null) {
				int count = children.size();
				long temp;
				for (int i = 0; i < count; i++) {
					el = (Element) children.get(i);
					if (el != null) {
						name = el.getName();
						// cnfStyle is honoured only when conditional styles exist. The four
						// recognised values each pick one cell, and the last match in the row is
						// returned. Unparsable values are silently skipped.
						if (conditionalStyles != null && "cnfStyle".equalsIgnoreCase(name)) {
							val = el.attributeValue("val");
							if (HtmlUtils.isNotEmpty(val)) {
								try {
									temp = Long.parseLong(val);
									if (temp == 100000000000L) {
										if (conditionalStyles.topCell != null) {
											setRowExtAttrs(conditionalStyles.topCell, itemY);
											cell = conditionalStyles.topCell;
										}
									} else if (temp == 10000000000L) {
										if (conditionalStyles.bottomCell != null) {
											setRowExtAttrs(conditionalStyles.bottomCell, itemY);
											cell = conditionalStyles.bottomCell;
										}
									} else if (temp == 100000L) {
										if (conditionalStyles.fillCell != null) {
											setRowExtAttrs(conditionalStyles.fillCell, itemY);
											cell = conditionalStyles.fillCell;
										}
									} else if (temp == 10000L) {
										if (conditionalStyles.insideHCell != null) {
											setRowExtAttrs(conditionalStyles.insideHCell, itemY);
											cell = conditionalStyles.insideHCell;
										}
									}
								} catch (Exception e) {

								}
							}
						} else if ("trHeight".equalsIgnoreCase(name)) {// 记录高度与是否固定
							// Only an h-rule of "exact" marks the height as fixed.
							val = el.attributeValue("h-rule");
							boolean fixed = false;
							if (HtmlUtils.isNotEmpty(val)) {
								fixed = "exact".equalsIgnoreCase(val);
							}

							val = el.attributeValue("val");
							if (HtmlUtils.isNotEmpty(val)) {
								int height = NumberUtil2.parseInt(val, 0);
								height = context.normalizeHeight(height, 31680);
								// A negative normalized height is stored as its absolute value and
								// flips the fixed flag.
								if (height < 0) {// 负值时翻转固定标记
									height = -height;
									fixed = !fixed;
								}
								if (fixed) {// 行高固定
									sheet.setRowExtAttrIndex(itemY, 16269, 1);
								}
								// Stored in units 50 times smaller: a normalized height of 360
								// becomes 18000.
								sheet.setRowExtAttrIndex(itemY, 16260, height * 50);
							}
						} else if ("tblHeader".equalsIgnoreCase(name)) {
							// 标题行
							sheet.setRowExtAttrIndex(itemY, 16262, 1);
						} else if ("cantSplit".equalsIgnoreCase(name)) {
							sheet.setRowExtAttrIndex(itemY, 16261, 0);
						} else if ("gridBefore".equalsIgnoreCase(name)) {
							val = el.attributeValue("val");
							if (HtmlUtils.isNotEmpty(val)) {
								int num = NumberUtil2.parseInt(val, 0);
								// Zero, negative and unparsable counts are ignored.
								if (num > 0) {
									gridProps.add(num);
								}
							}
						} else if ("hidden".equalsIgnoreCase(name)) {
							wpModel.setHidden(attrs,
									true);
						}
					}
				}
			}
			// Null when no conditional cell matched. It is also null after any exception.
			return cell;
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		return null;
	}

	private IntList gridProps = new IntList();

	/**
	 * Indexes 62, 69 and 107 never need a break. Index 66 needs one only when breakFlag is set, in
	 * which case it falls through to true.
	 */
	private boolean needsParagraphBreak() {
		switch (currentField.index) {
		case 62:
			return false;
		case 69:
		case 107:
			return false;
		case 66:
			if (!breakFlag) {
				return false;
			}
		}
		return true;
	}

	private boolean breakFlag;

	private void readBreakType(Element el) {
		// Any type other than page or column, including a missing one, becomes a vertical tab.
		String val = el.attributeValue("type");
		if ("page".equalsIgnoreCase(val)) {
			insertText(TextConstants.shiftInString);
		} else if ("column".equalsIgnoreCase(val)) {
			insertText(TextConstants.shiftOutString);
		} else {
			insertText(TextConstants.verticalTabString);
		}
	}

	private String docPath;

	private int cellCount3;

	private void readSymbolChar(Element el) {
		String charCode = el.attributeValue("char");
		if (HtmlUtils.isNotEmpty(charCode)) {
			String fontName = el.attributeValue("font");
			// The font is set on currentAttrs before the character is inserted, so the symbol
			// takes that font. When tracking is on, each font name is recorded once.
			if (HtmlUtils.isNotEmpty(fontName)) {
				wpModel.setReplaceFontName(currentAttrs,
						fontName);
				if (context.trackFonts && !context.fontNames.contains(fontName)) {
					context.fontNames.addElement(fontName);
				}
			}
			// The code is read as hexadecimal via a "0x" prefix, and the cast to char keeps only
			// the low 16 bits.
			insertText(
					String.valueOf((char) CellAttrUtil.parseNumber("0x".concat(charCode), 32)));
		}
	}

}
