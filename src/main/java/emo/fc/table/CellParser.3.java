package emo.fc.table;

import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.IntList;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.h.docx.CellBorderSet;
import emo.fc.h.docx.CellAttrHolder;
import emo.fc.h.docx.TextRunAttr;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.AttributeUtil;
import emo.spreadsheet.Sheet;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.fc.rtf.StyleState;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.CellState;
import emo.ss1.EditDispatcher;
import emo.interfacekit.table.TableUtils;
import app.editor.ShapeObject;
import app.editor.ShapeEditor;
import text.chars.CharCodes;
import text.chars.TextConstants;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import orge.dom4j.Element;

/**
 * Reads table, cell and annotation elements into the sheet and word-processing model, and keeps
 * bookmark and comment offsets keyed by id.
 */
public class CellParser {
	private ElementRecord currentField;
	private EditDispatcher attrPool;
	private int colIndex;
	private Sheet sheet;
	private TextRunAttr activeEntry;
	private DoorsSheet auxSheet;
	private int alignmentIndex;
	private boolean pendingFlag;
	private LayoutLimits defaultStyle;
	private int count;
	protected DoorsSheet cellFormatter;
	public DoorsSheet auxSheet2;
	public WPDocument wpDocument;
	protected WPStyleManager wpModel;
	protected SharedAttrLib doorsContext;
	protected AwManager context;
	private int commentCount;
	private int endOffset;
	protected long baseOffset;
	protected long baseOffsetAlt;
	private boolean hasSecondaryId;
	private CellBorderSet conditionalStyles;
	private int cellCount3;
	private boolean breakFlag;
	private boolean firstRow = false;
	private boolean inCell = false;
	private IntList textBuffer = new IntList();
	private IntList gridProps = new IntList();
	private IntList colMarkers = new IntList();
	private Vector<Sheet> sheetList = new Vector();
	private int defaultIndex = 251;
	private Hashtable<String, Element> elementByName = new Hashtable();
	private Hashtable<String, Long> commentStarts = new Hashtable();
	private Hashtable<String, Long> commentEnds = new Hashtable();
	private Vector<String> nameList = new Vector();
	public Vector<SolidObject> solidObjects = new Vector();
	private Vector<Element> childElements = new Vector();
	private Vector<int[]> cellSpans = new Vector();
	private Vector<String> bookmarkNames = new Vector();
	private Vector<String> bookmarkKeys = new Vector();
	private Hashtable<String, Long> bookmarkOffsets = new Hashtable();
	private Hashtable<String, Long> bookmarkEnds = new Hashtable();
	protected CellState fieldWriter = new CellState();
	private Vector<HyperLink> hyperLinks = new Vector();
	private IntList linkBuffer = new IntList();
	private Vector<Field> fieldList = new Vector();
	private Vector<Field> fieldListB = new Vector();
	private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable();
	private Vector<String> linkTexts = new Vector();
	private IntList cellProps = new IntList();
	private boolean[] usedFlags = new boolean[7];
	private String textValue;

	private void flushPendingValue() {
		// With an empty buffer, the pending value is left unchanged.
		if (this.textBuffer.size() > 0) {
			context.pendingValue = this.textBuffer.peek();
			this.textBuffer.pop();
		}
	}
	private void applyCellWidth(Element element, int i) {
		String attrW = element.attributeValue("type");
		String value = null;
		if (HtmlUtils.isNotEmpty(attrW) && "dxa".equalsIgnoreCase(attrW)) {
			value = element.attributeValue("w");
			if (HtmlUtils.isNotEmpty(value)) {
				int num = NumberUtil2.toInt(value, 0);
				if (num > 31680) {
					num = 31680;
				} else if (num < 0) {
					num = 0;
				}
				// The width is clamped to 0..31680 before it is scaled by 50, so 1440 becomes
				// 72000, 40000 becomes 1584000 and a negative width becomes 0. Widths of any type
				// but dxa are ignored.
				num *= 50;
				// Sides map to slots out of order: 0 goes to 1, 1 to 3, 2 to 2 and 3 to 4. Any
				// other value sets nothing.
				switch(i) {
					case 0: {
						this.auxSheet.setCellObjectForFC(203, 1, num);
						break;
					}
					case 1: {
						this.auxSheet.setCellObjectForFC(203, 3, num);
						break;
					}
					case 2: {
						this.auxSheet.setCellObjectForFC(203, 2, num);
						break;
					}
					case 3: {
						this.auxSheet.setCellObjectForFC(203, 4, num);
						break;
					}
				}
			}
		}
	}
	private void handleBookmarkOrComment(Element element) {
		String attrValue;
		attrValue = element.attributeValue("id");
		if (HtmlUtils.isNotEmpty(attrValue)) {
			String type;
			type = element.attributeValue("type");
			Hashtable<String,Long> targetTable = null;
			if ("Word.Bookmark.Start".equals(type)) {
				String name = element.attributeValue("name");
				// A bookmark start without a name is dropped whole, so no id, key or offset is
				// kept for it.
				if (HtmlUtils.isNotEmpty(name)) {
					this.bookmarkNames.add(attrValue);
					this.bookmarkKeys.add(name);
					targetTable = this.bookmarkOffsets;
				} else {
					return;
				}
			} else if ("Word.Bookmark.End".equals(type)) {
				targetTable = this.bookmarkEnds;
			} else if ("Word.Comment.Start".equals(type)){
				targetTable = this.commentStarts;
			} else if ("Word.Comment.End".equals(type)){
				targetTable = this.commentEnds;
			} else if ("Word.Comment".equals(type)) {
				// A comment with no recorded start or end gets both at the current offset, which
				// gives an empty range.
				if (!this.commentStarts.containsKey(attrValue)) {
					this.commentStarts.put(attrValue, this.baseOffset);
				}

				if (!this.commentEnds.containsKey(attrValue)) {
					this.commentEnds.put(attrValue, this.baseOffset);
				}

				this.nameList.addElement(attrValue);
				this.elementByName.put(attrValue, element);
				++this.commentCount;
				// The attributes are copied before hiding, so only the bell anchor is hidden and
				// text after the comment keeps its formatting.
				ESimpleAttributeSet attrs = this.currentAttrs.copyAttributes();
				this.wpModel.setCommentHidden(this.currentAttrs, true);
				this.appendText(TextConstants.bellString);
				this.currentAttrs = attrs;
				return;
			} else if ("Word.Insertion".equals(type)) {
				// Insertion is tagged 1 and deletion 2. Each collectRow must be matched by the
				// popIntArray after its children are read.
				this.collectRow(element, 1);
				this.processChildren(element);
				this.popIntArray();
				return;
			} else if (!"Word.Deletion".equals(type)) {
				return;
			} else {
				this.collectRow(element, 2);
				this.processChildren(element);
				this.popIntArray();
				return;
			}
			// Reached only for the four start and end types, because every other type has already
			// returned.
			targetTable.put(attrValue, this.baseOffset);
		}
	}
	private void parseCellBorders(Element trHeader) {
		List<Element> children = trHeader.elements();
		if (children == null) {
			return;
		}

		int length = children.size();

		for (int i = 0; i < length; ++i) {
			Element child = children.get(i);
			if (child != null) {
				String name = child.getName();
				// Side names are matched ignoring case, and other children are skipped.
				if ("top".equalsIgnoreCase(name)) {
					this.applyCellWidth(child, 0);
				} else {
					int offset = 0;
					if ("left".equalsIgnoreCase(name)) {
						offset = 1;
					} else if ("bottom".equalsIgnoreCase(name)) {
						offset = 2;
					} else {
						if (!"right".equalsIgnoreCase(name)) {
							continue;
						}
						offset = 3;
					}
					this.applyCellWidth(child, offset);
				}
			}
		}
	}
	private void syncLayoutState() {
		StyleState s = this.fcState;
		s.count = this.colIndex;
		s.pendingFlag = this.context.pendingFlag;

		// The flag is handed to the style state and then cleared, so it applies to one segment
		// only.
		this.context.pendingFlag = false;
		this.flushTextRun();
	}
	private void parseTableRow(Element trElement, int rowIndex, Vector<Vector<Long>> rowOffsetList) {
		try {
			List<Element> children = trElement.elements();
			if (children != null) {
				Vector<Long> cellOffsetList = new Vector<>();
				this.sheet.setRowExtAttrIndex(rowIndex, 16260, 0);
				this.sheet.setRowExtAttrIndex(rowIndex, 16269, 0);
				this.sheet.setRowExtAttrIndex(rowIndex, 16261, 1);
				if (this.conditionalStyles != null) {
					CellAttrHolder mainCell = this.conditionalStyles.mainCell;
					this.setRowExtAttrs(mainCell, rowIndex);
				}

				ESimpleAttributeSet rowAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
				int length = children.size();

				CellAttrHolder rowProps = null;
				boolean isTableHeader = false;

				for (int i = 0; i < length; ++i) {
					Element child = children.get(i);
					if (child != null) {
						String tagName = child.getName();
						if ("trPr".equalsIgnoreCase(tagName)) {
							rowProps = this.readRowProperties(child, rowIndex, rowAttrs);
							if (rowProps != null) {
								// A row counts as a header when it is the first row and its
								// properties equal the top-cell style, or when inCell is set and
								// they equal the bottom-cell style.
								if (!this.firstRow || !rowProps.equals(this.conditionalStyles.topCell)) {
									if (this.inCell && rowProps.equals(this.conditionalStyles.bottomCell)) {
										isTableHeader = true;
									} else {
										isTableHeader = false;
									}
								} else {
									isTableHeader = true;
								}
							}
						} else if ("TC".equalsIgnoreCase(tagName)) {
							// The offset is taken before parseCell, so it marks where the cell
							// starts.
							long cellOffset = this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset;
							cellOffsetList.addElement(cellOffset);
							this.parseCell(child, rowIndex, rowProps, isTableHeader);
						} else if ("annotation".equals(tagName)) {
							this.handleBookmarkOrComment(child);
						} else {
							this.collectCells(child, rowIndex, rowProps, isTableHeader, cellOffsetList);
						}
					}
				}

				// the row ends with its own offset and the one after it
				long endOffset = this.hasSecondaryId ? this.baseOffsetAlt : this.defaultOffset;
				cellOffsetList.addElement(endOffset);
				cellOffsetList.addElement(endOffset + 1L);
				rowOffsetList.addElement(cellOffsetList);
				this.fcState = this.createStyleSegment(rowAttrs);
				this.fcState.count = this.colIndex;
				// The style segment is created from the row attributes before baseOffset moves
				// past the row end.
				++this.baseOffset;
				this.syncLayoutState();
				int column = this.gridProps.peek();
				int idx = this.wpModel.createElementAttrs(-1, 268435468);
				int docIndex = this.defaultIndex;
				ComposeElement cellDoc = new ComposeElement(this.auxSheet, docIndex - 1, docIndex, idx, (short) '\u2710');
				TableUtils.setCellElement(this.sheet, rowIndex, column, cellDoc);
				// colMarkers keeps the widest row seen so far. gridProps is reset so the next row
				// counts from 0.
				this.colMarkers.setTop(Math.max(this.colMarkers.peek(), this.gridProps.peek()));
				this.gridProps.setTop(0);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

	}
	private void parseFieldCode() {
		String fldText = this.currentField.text;
		// The match ignores case and surrounding spaces, so " eq \*" also counts.
		if (fldText.trim().toUpperCase().startsWith("EQ \\*")) {
			this.emitTextField();
		} else {
			this.handleOtherField();
		}
	}
	private void appendText(String s) {
		try {
			if (HtmlUtils.isNotEmpty(s)) {
				ESimpleAttributeSet set = null;
				// Level 19 holds field-code text. The text is gathered into the field, and until
				// the field is visible it is checked for a keyword.
				if (this.currentField != null && this.currentField.enabled && this.currentField.level == 19) {
					currentField.text = currentField.text.concat(s);
					ElementRecord field = this.currentField;
					if (!field.visible) {
						this.matchFieldKeyword(field.text);
					}

					if (this.currentField.visible && this.needsParagraphBreak()) {
						// Pieces held back earlier are written first, in their original order and
						// each with its own attributes, so the output keeps source order.
						int fieldStart = this.currentField.names.size();
						if (fieldStart > 0) {
							for (int i = 0; i < fieldStart; i++) {
								ESimpleAttributeSet fieldSet = this.currentField.attributeSets.elementAt(i);
								this.markFieldHidden(fieldSet, 0);
								this.appendText(fieldSet, this.currentField.names.elementAt(i));
							}
							this.currentField.names.removeAllElements();
							this.currentField.attributeSets.removeAllElements();
						}

						if (this.currentField.index == 86) {
							this.breakFlag = true;
						}

						this.markFieldHidden(this.currentAttrs, 0);
						set = this.currentAttrs;
					} else {
						// keep the text until the field code can be written
						this.currentField.names.add(s);
						this.currentField.attributeSets.add(this.currentAttrs);
						return;
					}
				} else if (this.currentField != null && this.currentField.level == 20) {
					if (this.currentField.visible && this.needsParagraphBreak()) {
						this.markFieldHidden(this.currentAttrs, 1);
						if (this.breakFlag) {
							int fieldIndex = this.currentField.index;
							if ((fieldIndex == 66 || fieldIndex == 71 || fieldIndex == 73) && AttributeUtil.hasAttribute(this.currentAttrs, -307, this.wpDocument)) {
								int styleId = this.wpModel.getBasedStyle(this.currentAttrs);
								short[] style = this.wpModel.getStyle(styleId);
								if (style != null && this.wpModel.getStyleID(style) == 85) {
									this.currentAttrs.removeAttribute(-307);
								}
							}
						}
					}

					int fieldIndex = this.currentField.index;
					// Result text of these field kinds is dropped.
					if (fieldIndex == 107 || fieldIndex == 62 || fieldIndex == 132 || fieldIndex == 133) {
						return;
					}

					set = this.currentAttrs;
				} else {
					set = this.currentAttrs;
				}

				this.appendText(set, s);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}

	}
	private void parseSections(Element bodyElement) {
		List<Element> children = bodyElement.elements();
		if (children == null) {
			return;
		}

		int i = 0;

		for (int count = children.size(); i < count; ++i) {
			Element child = children.get(i);
			if (child != null) {
				if ("sect".equals(child.getName())) {
					this.processChildren(child);
				} else {
					// Each non-section child gets its own attribute scope, so its formatting does
					// not leak into the next child. Section children are read in the current
					// scope.
					this.pushAttributes();
					this.processElement(child);
					this.popAttrSet();
				}
			}
		}
	}
	private void flushComments() {
		// childElements and solidObjects are read in step by index, so both must hold at least
		// endOffset entries.
		for (int idx = 0; idx < this.endOffset; ++idx) {
			Element child = this.childElements.get(idx);
			ShapeObject ppd = this.solidObjects.get(idx);
			if (child != null && ppd != null) {
				// clear the low word of the offset, the high word stays
				this.defaultOffset &= ~0xffffffffL;
				this.setSectionState(5);
				this.processChildren(child);
				// Only a comment that produced text gets a range. After that, the next comment
				// starts where this one ended, and only then does the high word move on.
				if (this.commentStart < this.columnNo) {
					ComposeElement docElement = new ComposeElement(this.auxSheet2, this.commentStart, this.columnNo, 0, (short) 350);
					this.auxSheet2.setCellObject(23, docElement);
					ShapeEditor object = ppd.getDataByPointer();
					if (object != null && object instanceof TextObject) {
						TextObject to = (TextObject) object;
						to.setEditorType(13);
						to.setEditingRange(docElement, null);
					} else {
						ppd.setDataByPointer(new TextObject(docElement, null, this.doorsContext, this.auxSheet2, 13));
					}
					ppd.setRecalcText(true);
					this.commentStart = this.columnNo;
					// move on to the next high word
					this.defaultOffset += 4294967296L;
				}
			}
		}
	}

	protected int curPosition = 111;
	protected long defaultOffset = 5764607523034234880L;
	protected int commentStart = 251;
	protected int columnNo = 251;
	protected StyleState fcState = new StyleState();
	private Vector<ESimpleAttributeSet> attrStack2 = new Vector<ESimpleAttributeSet>();
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
	private Vector<Boolean> flagStack2 = new Vector<Boolean>();
	private Vector<Boolean> flagStackB = new Vector<Boolean>();

}
