package emo.fc.h.docx;

import text.chars.CharCodes;
import app.convert.BuildPolicy;
import doc.model.api.Element2;
import app.solid.ListLevel;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.ParaAttributes;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.f.writer.ParseState;
import emo.fc.rtf.StyleRecord;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.html.SlideConstants;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.table.BookmarkSupport;
import emo.fc.LayoutEngine;
import emo.fc.layout.PositionTable;
import emo.frame.shape.FcShapeLayout;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.table.model.FTModel;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

// Reads styles, tables, symbols and bookmarks of a DOCX document into the editor model.
public class FieldImporter implements BuildPolicy {
	private IntObjectMap sectionStore;
	private boolean applyDefaults;
	private short[] columnWidths;
	private CellBorderSet borders;
	private WorkBook workBook;
	private EditDispatcher attrIndexer;
	private int anchorIndex;
	private Sheet sheet;
	private TableHelper tableHelper;
	private DoorsSheet auxSheet;
	protected DoorsSheet bodyStream;
	private int baseStyleIndex;
	protected DoorsSheet cellObjectHost;
	private SharedAttrLib attrLib;
	private Vector<BasicRange> ranges;
	protected WPDocument document;
	protected WPStyleManager attrBuilder;
	private IntList bufferList;
	private DCellAttr cellAttr;
	private boolean inTable;
	private ParaAttributes fontMap;
	private boolean fieldPending;
	protected long bookmarkOffset;
	private boolean paragraphOpen;
	protected long fallbackOffset;
	protected int storyType;
	private boolean restarted;
	private boolean useFallback;
	protected boolean trackFields;
	private DocumentThread documentThread;
	private int nestedCount;
	protected ImportHelper helper;
	private ElementRecord currentField;
	private Field activeField;
	protected int defaultColor = 111;
	protected ParseState attrHolder = new ParseState();
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
	private IntList bookmarks = new IntList();
	private int fontSizeDefault = 15;
	private Vector<CellBorderSet> paragraphs = new Vector<>();
	private boolean firstRowFlag = false;
	private Vector<Boolean> boldStates = new Vector<>();
	private boolean rangeFlag = false;
	private Vector<Boolean> flagsS = new Vector<>();
	private IntList columnEnds = new IntList();
	private IntList colSet = new IntList();
	private Vector<Sheet> sheets = new Vector<>();
	private int auxRowIndex = 251;
	private IntList auxBuffer = new IntList();
	private Vector<Vector<BasicRange>> rangeGroups = new Vector<>();
	private Vector<IntList> bufferStack = new Vector<>();
	private Vector<DCellAttr> cellAttrs = new Vector<>();
	private Vector<Boolean> boolList = new Vector<>();
	protected long defaultOffset = 5764607523034234880L;
	protected int secondaryRowIndex = 251;
	protected int singleRowIndex = 251;
	protected PositionTable positions = new PositionTable();
	private Vector<Field> fields = new Vector<>();
	private Vector<String> bookmarkIds = new Vector<>();
	private Vector<String> bookmarkNames = new Vector<>();
	private Hashtable<String, Long> bookmarkStarts = new Hashtable<>();
	private Hashtable<String, Long> bookmarkEnds = new Hashtable<>();
	private Vector<String> keyList = new Vector<>();
	private Vector<int[]> intArrayList = new Vector<>();
	private boolean[] storyFlags = new boolean[7];
	private Vector<String> collectedNames = new Vector<>();
	protected long fieldFlags = 0L;
	protected int defaultLevel = 111;
	protected long defaultFlagsHigh = 1152921504606846976L;
	protected int bodyIndex = 111;
	protected long firstBodyOffset = 2305843009213693952L;
	protected int defaultLevelK = 111;
	protected long defaultBits = 3458764513820540928L;
	protected int defaultLevelM = 111;
	protected long flagLong5 = 4611686018427387904L;
	private LayoutLimits layoutLimits = new LayoutLimits();
	public ImportContext context2;
	private String sourceName;
	private boolean aborted;

	/**
	 * Applies the style whose hash sits at index in hashes, first applying any basedOn or linked
	 * style it refers to. Returns false for an index outside 0..count-1, for table and numbering
	 * styles, for a character style reached through a link, and on any exception. Returns true
	 * when the style is mapped or was already applied.
	 */
	private boolean applyStyle(int index, int count, IntList hashes, boolean isCharStyle) {
		if (index < 0 || index >= count)
			return false;

		try {
			int hash = hashes.get(index);
			// Each applied style is removed from sectionStore at the end, so a null here means it
			// was already handled by an earlier or recursive call.
			Element styleElem = (Element) this.sectionStore.get(hash);
			if (styleElem == null)
				return true;

			StyleRecord record = new StyleRecord();

			String type = styleElem.attributeValue("type");
			if (HtmlUtils.isNotEmpty(type)) {
				if ("character".equalsIgnoreCase(type)) {
					// A link may only resolve to a non-character style; the recursive call passes
					// true, so two linked character styles cannot map onto each other.
					if (isCharStyle)
						return false;
					else
						record.character = true;
				} else if ("table".equalsIgnoreCase(type)) {
					this.readTableStyle(styleElem, hash);
					return false;
				} else if ("numbering".equalsIgnoreCase(type))
					return false;
			}

			String customStyle = styleElem.attributeValue("customStyle");
			boolean isCustom = HtmlUtils.isNotEmpty(customStyle) && "1".equals(customStyle);
			String defaultAttr = styleElem.attributeValue("default");
			boolean isDefault = HtmlUtils.isNotEmpty(defaultAttr) && "1".equals(defaultAttr);

			int assignedIndex = this.fontSizeDefault;
			boolean hasName = false;
			boolean hasAliases = false;
			String aliasSuffix = null;
			short[] parsedStyleAttr = null;

			List<Node> children = styleElem.content();
			if (children != null) {
				ParaAttributes paraProps = null;
				boolean hasAttrs = false;
				if (record.character) {
					int childCount = children.size();
					for (int i = 0; i < childCount; i++) {
						Node linkNode = (Node) children.get(i);
						if (linkNode.getNodeType() == 1 && "link".equalsIgnoreCase(linkNode.getName())) {
							String linkName = ((Element) linkNode).attributeValue("val");
							if (HtmlUtils.isNotEmpty(linkName)) {
								int linkHash = linkName.hashCode();
								// A style naming itself is skipped to avoid endless recursion.
								if (linkHash != hash) {
									int linkIndex = hashes.indexOf(linkHash);
									if (linkIndex >= 0 && this.applyStyle(linkIndex, count, hashes, true)) {
										IntObjectMap charStyles = this.helper.styleIndexes;
										// The character style takes the index of its linked style
										// rather than a slot of its own.
										charStyles.put(hash, charStyles.get(linkHash));
										this.sectionStore.remove(hash);
										return true;
									}
								}
							}
							break;
						}
					}
				}

				// The base style is applied first so that this style inherits its attributes.
				int childCount = children.size();
				for (int i = 0; i < childCount; i++) {
					Node basedNode = (Node) children.get(i);
					if (basedNode.getNodeType() == 1 && "basedOn".equalsIgnoreCase(basedNode.getName())) {
						String basedName = ((Element) basedNode).attributeValue("val");
						if (HtmlUtils.isNotEmpty(basedName)) {
							int basedHash = basedName.hashCode();
							if (basedHash != hash) {
								int basedIndex = hashes.indexOf(basedHash);
								if (basedIndex >= 0) {
									this.applyStyle(basedIndex, count, hashes, false);
									// Tells the engine which style the attributes read below
									// inherit from.
									this.helper.engine.setBaseStyle((Integer) this.helper.styleIndexes.get(basedHash));
									paraProps = (ParaAttributes) this.helper.paraAttrs.get(basedHash);
									if (paraProps != null) {
										// Copied so the changes this style makes do not alter the
										// attributes stored for the base style.
										paraProps = ParaAttributes.copy(paraProps);
									}
									hasAttrs = true;
								}
							}
						}
						break;
					}
				}

				// Document defaults only seed paragraph styles that have no base, so a based-on
				// style does not read them a second time.
				if (!hasAttrs && !record.character && this.applyDefaults) {
					this.helper.engine.setDefaults(this.columnWidths);
					hasAttrs = true;
				}

				childCount = children.size();
				for (int i = 0; i < childCount; i++) {
					Node childNode = (Node) children.get(i);
					if (childNode.getNodeType() == 1) {
						String nodeName = childNode.getName();
						Element styleDef = (Element) childNode;
						if ("name".equalsIgnoreCase(nodeName)) {
							String styleName = styleDef.attributeValue("val");
							if (HtmlUtils.isNotEmpty(styleName)) {
								record.name = styleName;
								if (isCustom) {
									// Custom styles never take a built-in index; 4094 falls
									// outside the range below, so they get the next sequential
									// index.
									assignedIndex = 4094;
								} else {
									assignedIndex = this.mapTokenCode(styleName.hashCode());
								}
								if (assignedIndex >= 0 && assignedIndex < 4094) {
									this.helper.engine.setAttribute(-271, assignedIndex);
									// Index 65 is stored as 10, and 1 to 9 also set the outline
									// level. Any other value from mapTokenCode except 0 is
									// replaced by the next sequential index, which starts at 15.
									if (assignedIndex == 65) {
										assignedIndex = 10;
									} else if (assignedIndex >= 0 && assignedIndex <= 9) {
										if (assignedIndex >= 1 && assignedIndex <= 9) {
											this.helper.engine.setOutlineLevel(assignedIndex);
										}
									} else {
										assignedIndex = this.fontSizeDefault;
										this.fontSizeDefault++;
									}

									// The first style to claim an index keeps it; a later style
									// with the same index only maps its hash to that index.
									if (this.bookmarks.contains(assignedIndex)) {
										this.helper.styleIndexes.put(hash, assignedIndex);
										return true;
									}
									hasAttrs = true;
								} else {
									assignedIndex = this.fontSizeDefault;
									this.fontSizeDefault++;
								}
								hasName = true;
							}
						} else if ("aliases".equalsIgnoreCase(nodeName)) {
							String aliasValue = styleDef.attributeValue("val");
							if (HtmlUtils.isNotEmpty(aliasValue)) {
								hasAliases = true;
								aliasSuffix = "," + aliasValue;
							}
						} else if ("next".equalsIgnoreCase(nodeName)) {
							String nextName = styleDef.attributeValue("val");
							if (HtmlUtils.isNotEmpty(nextName)) {
								record.nextStyle = nextName.hashCode();
							}
						} else if ("autoRedefine".equalsIgnoreCase(nodeName)) {
							record.autoRedefine = true;
						} else if ("pPr".equalsIgnoreCase(nodeName)) {
							paraProps = this.helper.readParagraphProps(styleDef, null, paraProps, true, false);
							// The field state is set once, by the first paragraph style whose
							// properties leave engine attribute -10 at a value other than -1.
							if (!this.isFieldState()) {
								LayoutEngine engine = this.helper.engine;
								if (engine.getAttribute(engine, -10) != -1) {
									this.markFieldState(true);
								}
							}
							hasAttrs = true;
						} else if ("rPr".equalsIgnoreCase(nodeName)) {
							this.helper.readRunProps(styleDef, null, true);
							hasAttrs = true;
						}
					}
				}

				if (!hasName) {
					record.name = "Style";
					// Unnamed styles still take a sequential index so that each one keeps a
					// distinct slot.
					assignedIndex = this.fontSizeDefault++;
				}

				if (paraProps != null) {
					this.helper.engine.setParagraphAttributes(BookmarkSupport.toAttributes(paraProps));
					this.helper.paraAttrs.put(hash, paraProps);
					hasAttrs = true;
				}

				if (hasAttrs) {
					// The gathered attributes are captured before reset() so that the next style
					// starts from an empty engine.
					parsedStyleAttr = this.helper.engine.getAttributes();
					record.attributes.setAttributes(parsedStyleAttr);
					this.helper.engine.reset();
					// The style at index 0 sets the document's default font size.
					if (assignedIndex == 0) {
						this.helper.defaultFontSize = this.attrBuilder.getFontSize(record.attributes);
					}
				}

				if (hasAliases) {
					// Aliases are kept in the name after a comma, for example "Heading 1,H1".
					record.name = record.name + aliasSuffix;
				}
			}

			if (!record.character && isDefault) {
				// The last non-character style marked default becomes the base style.
				this.baseStyleIndex = assignedIndex;
			}

			if (parsedStyleAttr != null) {
				this.helper.engine.styleAttrs.put(assignedIndex, parsedStyleAttr);
				// Stored at assignedIndex + 2, so style 0 goes to slot 2.
				this.cellObjectHost.setCellObjectForFC(50, assignedIndex + 2, parsedStyleAttr);
			}

			this.helper.styleIndexes.put(hash, assignedIndex);

			IntObjectMap listMap = this.helper.listRefs;
			if (listMap != null) {
				int[] listInfo = (int[]) listMap.get(hash);
				if (listInfo != null) {
					// A list that refers to this style records the style's final index.
					ListLevel listObj = (ListLevel) this.cellObjectHost
							.getCellObjectForFC(listInfo[1] + 53, listInfo[0]);
					listObj.setStyleIndex(assignedIndex);
				}
			}

			this.helper.styleRecords.put(assignedIndex, record);
			if (!this.bookmarks.contains(assignedIndex)) {
				this.bookmarks.add(assignedIndex);
			}

			// styleCount stays one above the highest index used, so index 20 makes it at least 21.
			if (this.helper.styleCount < assignedIndex + 1) {
				this.helper.styleCount = assignedIndex + 1;
			}

			this.sectionStore.remove(hash);
			return true;
		} catch (Exception e) {
			FcShapeLayout.logException(e);
			return false;
		}
	}

	private void saveState() {
		// Keeps the nesting depth and the changed flag, then clears the flag so that advance()
		// starts with it unset.
		this.attrHolder.count = this.anchorIndex;
		this.attrHolder.changed = this.helper.changed;
		this.helper.changed = false;
		this.advance();
	}

	private void loadStyles(String path) {
		try {
			Element root = this.context2.readElement(path);
			String name = root.getName();
			if ("styles".equalsIgnoreCase(name)) {
				List<Node> children = root.content();
				if (children != null) {
					int count = children.size();
					// Every style is collected first because basedOn and link may name a style
					// defined later in the file.
					IntList styleHashes = new IntList(count);
					this.sectionStore = new IntObjectMap(count, 1.0f);
					int i;
					for (i = 0; i < count; i++) {
						Node child = (Node) children.get(i);
						if (child.getNodeType() == 1) {
							String childName = child.getName();
							Element childElem = (Element) child;
							String id;
							if ("style".equalsIgnoreCase(childName)) {
								id = childElem.attributeValue("styleId");
								if (HtmlUtils.isNotEmpty(id)) {
									int hash = id.hashCode();
									styleHashes.add(hash);
									this.sectionStore.put(hash, childElem);
								}
							} else if ("docDefaults".equalsIgnoreCase(childName)) {
								this.parseDefaults(childElem);
							}
						}
					}

					// Applying a style can recursively apply others and remove them from
					// sectionStore; those calls then return true without reading the style again.
					count = this.sectionStore.size();

					for (i = 0; i < count; ++i) {
						this.applyStyle(i, count, styleHashes, false);
					}

					this.flushStyles();
				}
			}
		} catch (Exception exception) {
			FcShapeLayout.logException(exception);
		}

	}

	private void handleFieldCode() {
		String text = this.currentField.text;
		// Trimmed and upper-cased, so " eq \* mergeformat" also goes to addFieldCode; every other
		// field text is parsed as an equation.
		if (text.trim().toUpperCase().startsWith("EQ \\*"))
			this.addFieldCode();
		else
			this.parseEquation();

	}

	private void importSymbol(Element symbolElement) {
		String charstr = symbolElement.attributeValue("char");
		if (HtmlUtils.isNotEmpty(charstr)) {
			String fontName = symbolElement.attributeValue("font");
			if (HtmlUtils.isNotEmpty(fontName)) {
				// The symbol font is set before the character is appended so the character carries
				// it.
				this.attrBuilder.setReplaceFontName(this.currentAttrs, fontName);
				if (this.helper.collectFonts && !this.helper.fontNames.contains(fontName))
					this.helper.fontNames.addElement(fontName);
			}

			// The char attribute is hex, so "F0E0" becomes "0xF0E0"; the cast to char keeps only
			// the low 16 bits.
			charstr = "0x".concat(charstr);
			int code = CellAttrUtil.parseNumber(charstr, 32);
			this.appendText(String.valueOf((char) code));
		}

	}

	// Intentionally empty.
	private void noop() {
	}

	private void registerStyle(int type, Element styleElem) {
		String name;
		// Type 0 reads a bookmark start; any other type reads an end. Both record the current
		// bookmarkOffset keyed by id, and an end is stored even if no start with that id was read.
		if (type == 0) {
			name = styleElem.attributeValue("id");
			String val = styleElem.attributeValue("name");
			if (HtmlUtils.isNotEmpty(name) && HtmlUtils.isNotEmpty(val)) {
				this.bookmarkIds.add(name);
				this.bookmarkNames.add(val);
				this.bookmarkStarts.put(name, this.bookmarkOffset);
				String colFirst = styleElem.attributeValue("colFirst");
				String colLast = styleElem.attributeValue("colLast");
				if (HtmlUtils.isNotEmpty(colFirst) && HtmlUtils.isNotEmpty(colLast)) {
					// Column bounds that do not parse become 0.
					int col1 = NumberUtil2.toInt(colFirst, 0);
					int col2 = NumberUtil2.toInt(colLast, 0);
					this.keyList.add(name);
					this.intArrayList.add(new int[] { col1, col2 });
				}
			}
		} else {
			name = styleElem.attributeValue("id");
			if (HtmlUtils.isNotEmpty(name)) {
				this.bookmarkEnds.put(name, this.bookmarkOffset);
			}
		}

	}

	private void importTable(Element element) {
		try {
			long tableStartOffset;
			if (this.useFallback) {
				tableStartOffset = this.fallbackOffset;
			} else {
				tableStartOffset = this.defaultOffset;
			}

			// anchorIndex is the table nesting depth; 1 means the outermost table.
			++this.anchorIndex;
			if (this.workBook == null) {
				this.workBook = (WorkBook) this.attrLib.getDocumentInfo();
				if (this.workBook == null) {
					this.workBook = new WorkBook(this.attrLib);
					this.attrLib.setDocumentInfo(this.workBook);
				}
			}

			// Save the state of the enclosing table so nested tables can be read.
			this.sheets.add(this.sheet);
			this.auxBuffer.push(this.auxRowIndex);
			this.rangeGroups.addElement(this.ranges);
			this.cellAttrs.addElement(this.cellAttr);
			this.bufferStack.addElement(this.bufferList);
			this.boolList.addElement(this.inTable);
			this.inTable = false;
			this.paragraphs.addElement(this.borders);
			this.borders = null;
			this.boldStates.addElement(this.firstRowFlag);
			this.firstRowFlag = false;
			this.flagsS.addElement(false);
			this.rangeFlag = false;
			if (this.anchorIndex == 1) {
				// Only the outermost table sets fieldPending; it is cleared when that table ends.
				this.fieldPending = true;
			}

			this.ranges = new Vector<>();
			this.bufferList = new IntList();
			this.sheet = (Sheet) this.workBook.addFTSheet();
			this.auxSheet = this.sheet.getAuxSheet();
			this.auxRowIndex = 251;
			this.sheet.setSaveFlag(false);
			this.auxSheet.setSaveFlag(false);
			if (this.attrIndexer == null) {
				this.attrIndexer = (EditDispatcher) this.workBook.getLibSet();
			}

			// Each table pushes its own column counters; colSet is read with peek after the rows,
			// and both are popped only when the stacks are not empty.
			this.columnEnds.push(0);
			this.colSet.push(1);
			ESimpleAttributeSet tableAttr = new ESimpleAttributeSet(CharCodes.emptyShorts);

			AttributeUtil.setAttribute(tableAttr, -311, 0);
			Vector<Vector<Long>> keyCols = new Vector<>();
			this.cellAttr = new DCellAttr();
			// Every side starts with border type -2 until cell properties override it.
			this.cellAttr.hasTopB = true;
			this.cellAttr.tbType = -2;
			this.cellAttr.hasLeftB = true;
			this.cellAttr.lbType = -2;
			this.cellAttr.hasBottomB = true;
			this.cellAttr.bbType = -2;
			this.cellAttr.hasRightB = true;
			this.cellAttr.rbType = -2;
			this.auxSheet.setCellObjectForFC(203, 18, Integer.valueOf(-2));
			this.auxSheet.setCellObjectForFC(203, 21, Integer.valueOf(-2));
			List<Node> children = element.content();
			int rowCount = 0;
			FTModel tableModel = null;
			Element tblPr;
			if (children != null) {
				int count = children.size();

				for (int i = 0; i < count; ++i) {
					Node child = (Node) children.get(i);
					if (child.getNodeType() == 1) {
						String name = child.getName();
						tblPr = (Element) child;
						if ("tblPr".equalsIgnoreCase(name)) {
							tableModel = this.parseTableProps(tblPr, tableAttr);
						} else if ("tblGrid".equalsIgnoreCase(name)) {
							this.readGridColumns(tblPr);
						} else if ("tr".equalsIgnoreCase(name)) {
							this.readRow(tblPr, rowCount, keyCols);
							++rowCount;
						} else if ("sdt".equalsIgnoreCase(name)) {
							Element sdtContent = tblPr.element("sdtContent");
							if (sdtContent != null) {
								// Descend through nested content controls to the row they hold.
								Element nestedSdt = sdtContent.element("sdt");

								// Follows the first sdt in each sdtContent to the innermost one;
								// only a tr placed directly in that content is read.
								while (nestedSdt != null) {
									sdtContent = nestedSdt.element("sdtContent");
									if (sdtContent == null) {
										break;
									}

									nestedSdt = sdtContent.element("sdt");
								}

								if (sdtContent != null) {
									Element row = sdtContent.element("tr");
									if (row != null) {
										this.readRow(row, rowCount, keyCols);
										++rowCount;
									}
								}
							}
						} else {
							this.parseElement(tblPr);
						}
					}
				}
			}

			this.resolveKeyBounds(keyCols);
			int colCount = this.colSet.peek();
			this.sheet.setCell(rowCount, colCount, null, 1024);
			int sid = this.sheet.getID();
			if (tableModel == null) {
				tableModel = new FTModel();
			}

			boolean hasTableStyleAttr = this.attrBuilder.isNeedRaoPai(tableAttr);
			if (hasTableStyleAttr) {
				tableModel.setPositionID(this.positions.add(tableStartOffset, true));
			}

			tableModel.setStartOffset(tableStartOffset);
			tableModel.setSheetID(sid);
			tableModel.setStartRow(0);
			// A table with no rows gets end row -1 and no elements.
			tableModel.setEndRow(rowCount - 1);
			tableModel.setStartCol(0);
			tableModel.setEndCol(colCount);
			int tblObj = this.cellObjectHost.setCellObject(89, tableModel);
			Element2 tblElem = TextUtils2.createTextElement(this.document, null, SlideConstants.newlineChars);
			short[] attrs = tblElem.getOtherAttr();
			attrs = AttributeUtil.withAttribute(attrs, 16048, tblObj);

			tblElem.setOtherAttr(attrs);
			this.sheet.setMergeVector(this.ranges);
			this.ranges = this.rangeGroups.remove(this.rangeGroups.size() - 1);
			this.cellAttr = this.cellAttrs.remove(this.cellAttrs.size() - 1);
			// State is restored before fontMap is merged, so the merge applies to the outer
			// paragraph context.
			this.bufferList = this.bufferStack.remove(this.bufferStack.size() - 1);
			this.inTable = this.boolList.remove(this.boolList.size() - 1);
			this.borders = this.paragraphs.remove(this.paragraphs.size() - 1);
			this.firstRowFlag = this.boldStates.remove(this.boldStates.size() - 1);
			this.rangeFlag = this.flagsS.remove(this.flagsS.size() - 1);
			ESimpleAttributeSet tableAttr2 = new ESimpleAttributeSet(attrs);
			Element2[] tableElements = null;
			if (this.anchorIndex == 1) {
				if (!hasTableStyleAttr && this.fontMap != null) {
					this.attrBuilder.mergeAttributes(tableAttr2, BookmarkSupport.toAttributes(this.fontMap));
				}

				this.fontMap = null;
				this.fieldPending = false;
			}

			// After this decrement, 0 means the outermost table has ended and a positive value
			// means a nested one.
			--this.anchorIndex;
			if (!this.columnEnds.isEmpty()) {
				this.columnEnds.pop();
			}

			if (!this.colSet.isEmpty()) {
				this.colSet.pop();
			}

			this.sheet.setSaveFlag(true);
			this.auxSheet.setSaveFlag(true);
			// Elements are built only for a table with at least one row and one column; empty
			// tables are neither stored nor attached.
			if (tableModel.getRowCount() > 0 && tableModel.getColCount() > 0) {
				tableElements = new Element2[2];
				tableElements[0] = TextUtils2.createElementWithAttrs(this.document, tableAttr, tableStartOffset,
						this.useFallback ? this.fallbackOffset : this.defaultOffset, tableAttr2.getOtherAttr());
				tableElements[1] = tblElem;
				tableModel.setElement(tableElements[0]);
			}

			if (this.anchorIndex == 0) {
				if (tableElements != null) {
					// Store the table in the story it belongs to.
					switch (this.storyType) {
					// Each story advances its own counter and the counters of the stories after it
					// in the order 0, 2, 7, 1, 4; stories 3 and 5 use the single-row list instead,
					// and other types store nothing.
					case 0:
						this.insertRow(this.document, tableElements, this.defaultColor, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.fieldFlags = this.bookmarkOffset;
						++this.defaultColor;
						++this.defaultLevel;
						++this.bodyIndex;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					case 1:
						this.insertRow(this.document, tableElements, this.defaultLevelK, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.defaultBits = this.bookmarkOffset;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					case 2:
						this.insertRow(this.document, tableElements, this.defaultLevel, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.defaultFlagsHigh = this.bookmarkOffset;
						++this.defaultLevel;
						++this.bodyIndex;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					case 3:
						this.cellObjectHost.setSingleRowObjectForFC(this.singleRowIndex, tableElements);
						++this.singleRowIndex;
						break;
					case 4:
						this.insertRow(this.document, tableElements, this.defaultLevelM, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.flagLong5 = this.bookmarkOffset;
						++this.defaultLevelM;
						break;
					case 5:
						this.cellObjectHost.setSingleRowObjectForFC(this.singleRowIndex, tableElements);
						++this.singleRowIndex;
						break;
					case 7:
						this.insertRow(this.document, tableElements, this.bodyIndex, this.bodyStream, tableStartOffset,
								this.fallbackOffset, null);
						this.firstBodyOffset = this.bookmarkOffset;
						++this.bodyIndex;
						++this.defaultLevelK;
						++this.defaultLevelM;
						break;
					default:
						break;
					}
				}

				// With the outermost table done, the saved outer sheets are no longer needed.
				this.sheets.clear();
				this.auxBuffer.clear();
			} else if (this.anchorIndex > 0) {
				// A nested table is stored as a row object of the enclosing table's auxiliary
				// sheet, which is restored first.
				this.sheet = this.sheets.remove(this.sheets.size() - 1);
				this.auxSheet = this.sheet.getAuxSheet();
				this.auxRowIndex = this.auxBuffer.removeAt(this.auxBuffer.size() - 1);
				if (tableElements != null) {
					this.auxSheet.setSingleRowObjectForFC(this.auxRowIndex, tableElements);
					++this.auxRowIndex;
				}
			}

			if (tableModel.getRowCount() > 0 && tableModel.getColCount() > 0) {
				TableUtils.attachTable(this.document, tableModel);
			}
		} catch (Exception exception) {
			FcShapeLayout.logException(exception);
		}
	}

	private class DocumentThread extends Thread {
		DocumentThread() {
			// Priority 1 is Thread.MIN_PRIORITY, so the import yields to other threads.
			this.setPriority(1);
			this.setName("DocumentThread");
		}

		@Override
		public void run() {
			FieldImporter.this.importDocument();
			// buildDone is set only after importDocument returns normally, and only then is
			// setUpdating(true) called.
			FieldImporter.this.buildDone = true;
			FieldImporter.this.setUpdating(true);
		}
	}
}
