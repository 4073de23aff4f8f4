package emo.fc.h.docx;

import com.android.java.awt.Color;

import emo.commonkit.FillPaintKit;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.export.ValueParser;
import emo.fc.rtf.StyleState;
import emo.fc.f.writer.FieldChars;
import emo.fc.f.writer.LayoutLimits;
import emo.fc.WriterState;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.LayoutEngine;
import emo.fc.image.BorderTypes;
import emo.fc.image.CellAttrUtil;
import emo.fc.image.ImportContext;
import emo.fc.h.effect.DrawingConverter;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.spreadsheet.Sheet;
import emo.wp.control.EditorUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.convert.BuildPolicy;
import app.solid.PinYinInfo;
import text.chars.CharCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

public class FieldImporter implements BuildPolicy {
	protected DoorsSheet cellObjectHost;
	
	protected WPDocument document;
	
	protected WPStyleManager attrBuilder;

	protected SharedAttrLib docContext;

	protected StyleState attrHolder = new StyleState();

	private Vector<ESimpleAttributeSet> attrList = new Vector<ESimpleAttributeSet>();
	protected ESimpleAttributeSet currentAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);

	private IntList columnEnds = new IntList();
	private IntList lengths = new IntList();
	private ArrayList<int[]> offsetPairs = new ArrayList<int[]>();

	protected long defaultOffset2 = 5764607523034234880L;

	private Vector<String> bookmarkIds = new Vector<String>();
	private Vector<String> bookmarkNames = new Vector<String>();

	private Hashtable<String, Long> bookmarkStarts = new Hashtable<String, Long>();
	private Hashtable<String, Long> bookmarkEnds = new Hashtable<String, Long>();

	private boolean[] flags = new boolean[7];

	private Vector<String> pendingNames = new Vector<String>();



	protected long fieldFlags = 0L;
	protected int defaultLevel = 111;
	protected long defaultFlagsHigh = 1152921504606846976L;
	protected int bodyIndex = 111;
	protected long firstBodyOffset = 2305843009213693952L;
	protected int defaultLevelK = 111;
	protected long defaultBits = 3458764513820540928L;
	protected int defaultLevelM = 111;
	protected long flagLong5 = 4611686018427387904L;
	
	protected LayoutEngine editView;

	protected CellHelper helper;

	protected int columnIndex;
	
	private IntList bufferList;
	private DCellAttr cellAttr;
	private LayoutLimits fontMap;
	private boolean hasTable;
	private boolean inRuby;
	private boolean buildDone;
	private HyperLink hyperLink;
	private int currentLinkIndex;
	public ImportContext context2;
	private StringBuffer pendingText = new StringBuffer();
	private CellBorderSet borders;
	private Sheet sheet;
	private TextRunAttr context;
	private boolean inShape;
	private boolean fieldPending;
	private boolean hasPendingField;
	private boolean inTable;
	private ElementRecord currentField;
	private int cellObjectCount;
	private DrawingConverter altContentState;
	protected long bookmarkOffset;
	private WriterState writerState = new WriterState();

	/*
	 * 解析拼音指南域代码，把注音文字作为单元对象挂到基准文字上。
	 */
	private void addFieldCode() {
		try {
			String instr = this.currentField.text;

			boolean flag = false;
			float fontSize = 10;
			int direction = 1;

			String line = "";
			int index_jc = instr.indexOf("jc"); //$NON-NLS-1$
			if (index_jc > 0) {
				instr = instr.substring(index_jc + 2);
				int i = instr.indexOf(" "); //$NON-NLS-1$
				if (i > 0) {
					int horizontalAligment = NumberUtil2.toInt(instr.substring(0, i).trim());
					instr = instr.substring(i + 1);
					// Only alignment 3 or 4 keeps a direction, 1 or 2. Any other value gives 0.
					// Without "jc" the direction stays 1. A match at position 0 is ignored,
					// because every lookup here needs an index above 0.
					if (horizontalAligment == 3 || horizontalAligment == 4) {
						direction = horizontalAligment - 2;
					} else {
						direction = 0;
					}
				} else {
					i = instr.indexOf("\\"); //$NON-NLS-1$
					if (i > 0) {
						int horizontalAligment = NumberUtil2.toInt(instr.substring(0, i).trim());
						instr = instr.substring(i + 1);
						if (horizontalAligment == 3 || horizontalAligment == 4) {
							direction = horizontalAligment - 2;
						} else {
							direction = 0;
						}

					} else {
						direction = 0;
					}
				}
			}

			String fontName = "";
			int i1 = instr.indexOf("Font:"); //$NON-NLS-1$
			if (i1 > 0) {
				i1 += 5;
				instr = instr.substring(i1);
				i1 = instr.indexOf("\""); //$NON-NLS-1$
				if (i1 > 0) {
					fontName = instr.substring(0, i1);
					instr = instr.substring(i1 + 1);
				} else {
					i1 = instr.indexOf("\\"); //$NON-NLS-1$
					if (i1 > 0) {
						fontName = instr.substring(0, i1).trim();
						instr = instr.substring(i1 + 1);
					}
				}
			}

			int index_hps = instr.indexOf("hps"); //$NON-NLS-1$
			if (index_hps > 0) {
				instr = instr.substring(index_hps + 3);
				int i2 = instr.indexOf(" "); //$NON-NLS-1$
				if (i2 > 0) {
					float hps = NumberUtil2.toFloat(instr.substring(0, i2).trim());
					// For example, hps 21 gives 10.5 pt. Without an hps value the ruby font stays
					// at 10.
					fontSize = hps / 2;    // hps 以半磅为单位
					instr = instr.substring(i2 + 1);
				} else {
					i2 = instr.indexOf("\\"); //$NON-NLS-1$
					if (i2 > 0) {
						float hps = NumberUtil2.toFloat(instr.substring(0, i2).trim());
						fontSize = hps / 2;
						instr = instr.substring(i2 + 1);
					}
				}
			}
			float baseTextOffsetFloat = 1;
			int index_up = instr.indexOf("up"); //$NON-NLS-1$
			if (index_up > 0) {
				instr = instr.substring(index_up + 2);
				index_up = instr.indexOf("("); //$NON-NLS-1$
				if (index_up > 0) {
					baseTextOffsetFloat = NumberUtil2.toFloat(instr.substring(0, index_up).trim());
				}
			}

			// Ruby text lies between the last "(" and the next ")". The base text is searched for
			// only in what follows that "(".
			int a = instr.lastIndexOf("("); //$NON-NLS-1$
			if (a > 0) {
				instr = instr.substring(a + 1);
				int i3 = instr.indexOf(")"); //$NON-NLS-1$
				if (i3 > 0) {
					line = instr.substring(0, i3).trim();
				}
			}

			String displayText = "";
			int i2 = instr.indexOf(","); //$NON-NLS-1$
			if (i2 > 0) {
				// 基准文字跟在逗号或分号之后
				String name1 = instr.substring(i2 + 1);
				int i3 = name1.indexOf(")"); //$NON-NLS-1$
				if (i3 > 0) {
					displayText = name1.substring(0, i3);
				}
			} else {
				i2 = instr.indexOf(";"); //$NON-NLS-1$
				if (i2 > 0) {
					String name1 = instr.substring(i2 + 1);
					int i3 = name1.indexOf(")"); //$NON-NLS-1$
					if (i3 > 0) {
						displayText = name1.substring(0, i3);
					}
				}
			}

			// Without base text nothing is appended, so the field leaves no text.
			if (displayText.length() < 1) {
				return;
			}

			int numberFormat = 0;
			int l = line.length();
			if (l > 0) {
				// A trailing digit from 0 to 4 is used as the format directly. Any other digit
				// gives 0.
				numberFormat = line.charAt(l - 1);

				if (Character.isDigit((char) numberFormat)) {
					flag = true;
					numberFormat -= '0';
					if (numberFormat < 0 || numberFormat > 4) {
						numberFormat = 0;
					}
				} else {
					numberFormat = 0;
				}

				// The last matching style char wins, and its index folds into 1..4. For example,
				// index 5 gives 2.
				if (!flag) {
					for (i2 = 0; i2 < l; i2++) {
						for (int j = 0, len = FieldChars.STYLE_CHARS.length; j < len; j++) {
							if (line.charAt(i2) == FieldChars.STYLE_CHARS[j]) {
								numberFormat = j % 4 + 1;
							}
						}
					}
				}
			}

			ESimpleAttributeSet baseLineSet = this.currentAttrs;
			// The run names joined in order rebuild the field text, so summing their lengths finds
			// the run that holds the first occurrence. For example, with names "ab" and "cde",
			// offset 3 falls in the second run.
			int ind = this.currentField.text.indexOf(displayText); //$NON-NLS-1$
			if (ind > 0) {
				int size = this.currentField.names.size();
				if (size > 0) {
					int index = 0;
					for (int i4 = 0; i4 < size; i4++) {
						String tmp = this.currentField.names.elementAt(i4);
						if (ind >= index && ind < (index + tmp.length())) {
							baseLineSet = this.currentField.attributeSets.elementAt(i4);
							break;
						}
						index += tmp.length();
					}
				}
			}

			int rgb = 0;
			int indexColEnd = this.currentField.text.indexOf(line);
			if (indexColEnd > 0) {
				int size = this.currentField.names.size();
				if (size > 0) {
					int index = 0;
					for (int i4 = 0; i4 < size; i4++) {
						String tmp = this.currentField.names.elementAt(i4);
						int indexColStart = index + tmp.length();
						if (indexColEnd >= index && indexColEnd < indexColStart) {
							rgb = this.attrBuilder.getFontColorRGB(this.currentField.attributeSets.elementAt(i4));
							Color color = this.attrBuilder.getFontColor(this.currentField.attributeSets.elementAt(i4));
							// The colour stays 0 when no run holds the ruby text. It becomes
							// Integer.MIN_VALUE when that run has no font colour.
							rgb = color == null ? Integer.MIN_VALUE : rgb;
							break;
						}
						index += tmp.length();
					}
				}
			}
			// Empty ruby text keeps the base text but attaches no ruby object.
			if (line.length() < 1) {
				this.appendStyledText(baseLineSet, displayText);
				return;
			}

			// Raise is the "up" value minus the base run's font size, plus 1. For example, up 12
			// over a 10 pt base gives 3.
			float fontSizeOffset = baseTextOffsetFloat - this.attrBuilder.getFontSize(baseLineSet, this.attrHolder.baseAttributes) + 1;
			PinYinInfo info = new PinYinInfo();
			info.setAlignment(direction);
			info.setRaise(fontSizeOffset);
			info.setRubyText(line);
			info.setFormat(numberFormat);
			info.setFont(this.document, fontName, fontSize, rgb);
			// The post-increment and the count - 1 below give the same slot. This ties the ruby
			// object to the base text's attributes, and it must happen before appendStyledText.
			this.cellObjectHost.setCellObjectForFC(33, this.cellObjectCount++, info);
			AttributeUtil.setAttribute(baseLineSet, 32733, this.cellObjectCount - 1);
			this.appendStyledText(baseLineSet, displayText);
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}

	}

	private boolean isIndexField() {
		String tmp = this.currentField.text.trim().toUpperCase();
		// This is a prefix test after trimming and upper-casing, so any longer code that begins
		// with these letters matches too.
		return tmp.startsWith("PRIVATE") //$NON-NLS-1$
				|| tmp.startsWith("RD") //$NON-NLS-1$
				|| tmp.startsWith("TA") //$NON-NLS-1$
				|| tmp.startsWith("TC") //$NON-NLS-1$
				|| tmp.startsWith("XE"); //$NON-NLS-1$
	}

	/**
	 * 读取拼音设置
	 * @param elem 文档节点
	 */
	private void readRubyProps(Element elem) {
		try {
			List rprs = elem.content();
			if (rprs != null) {
				int count = rprs.size();
				for (int i = 0; i < count; i++) {
					Node node = (Node) rprs.get(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					Element temp = (Element) node;
					String key = temp.getName();
					if ("rubyAlign".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						// Only non-empty values replace the current ruby context fields. Element
						// names match without regard to case.
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.name = val;
						}
					} else if ("hps".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.text = val;
						}
					} else if ("hpsRaise".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.title = val;
						}
					} else if ("hpsBaseText".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							this.context.alias = val;
						}
					}
				}
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	private boolean isWritable() {
		int index = this.currentField.index;
		// Only 62, 69 and 107 are refused outright. 66 depends on hasPendingField.
		switch (index) {
		case 62:
			return false;
		case 66:
			return this.hasPendingField;
		case 69:
		case 107:
			return false;
		}
		return true;
	}

	private void addBookmark(int index, Element tree_node) {
		if (index == 0) { // 书签起始位置。
			String id = tree_node.attributeValue("id"); //$NON-NLS-1$
			if (HtmlUtils.isNotEmpty(id)) {
				this.bookmarkIds.add(id);
				// Start ids are queued in order, so a repeated id is queued twice, but the later
				// offset replaces the earlier one in the start map.
				this.bookmarkNames.add("\u6bcf\u4e2a\u4eba^" + EditorUtil.getStamp(-1) + ";");
				this.bookmarkStarts.put(id, Long.valueOf(this.bookmarkOffset));
				this.pendingNames.addElement(id);
			}
		} else { // 书签结束位置
			// An end is recorded even without a matching start.
			String id = tree_node.attributeValue("id"); //$NON-NLS-1$
			if (HtmlUtils.isNotEmpty(id)) {
				this.bookmarkEnds.put(id, Long.valueOf(this.bookmarkOffset));
			}
		}
	}

	private void applyAutoshape(ESimpleAttributeSet set) {
		// The link index is set only while a hyperlink is open.
		if (this.hyperLink != null) {
			int kind = this.attrBuilder.getAutoshape(set);
			if (kind == -2) {
				int specialType = attrBuilder.getParaSpecialType(set);
				if (specialType != -48) {
					AttributeUtil.setAttribute(set, 32728, this.currentLinkIndex);
				}
			}
		}
	}

	private CellAttrHolder readRowProps(Element elem, int index, ESimpleAttributeSet cellSet) {
		try {
			List rprs = elem.content();
			CellAttrHolder retv = null;
			if (rprs != null) {
				int count = rprs.size();
				for (int i = 0; i < count; i++) {
					Node node = (Node) rprs.get(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String key = node.getName();
					Element temp = (Element) node;
					if (this.borders != null && "cnfStyle".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							try {
								long lv = Long.parseLong(val);
								// Each match returns that border cell holder, and a later cnfStyle
								// element replaces an earlier one. A value that is not numeric is
								// skipped without notice.
								if (lv == 0x174876E800L) {
									if (this.borders.topCell != null) {
										setRowFlags(this.borders.topCell, index);
										retv = this.borders.topCell;
									}
								} else if (lv == 0x2540BE400L) {
									if (this.borders.bottomCell != null) {
										setRowFlags(this.borders.bottomCell, index);
										retv = this.borders.bottomCell;
									}
								} else if (lv == 0x186A0L) {
									if (this.borders.fillCell != null) {
										setRowFlags(this.borders.fillCell, index);
										retv = this.borders.fillCell;
									}
								} else if (lv == 0x2710L) {
									if (this.borders.insideHCell != null) {
										setRowFlags(this.borders.insideHCell, index);
										retv = this.borders.insideHCell;
									}
								}
							} catch (Exception exx1) {
							}
						}
					} else if ("trHeight".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String rule = temp.attributeValue("hRule"); //$NON-NLS-1$
						boolean atLeast = true;
						if (HtmlUtils.isNotEmpty(rule) && "exact".equalsIgnoreCase(rule)) { //$NON-NLS-1$
							atLeast = false;
						}
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							int row_height = NumberUtil2.toIntOrDefault(val, 0);
							// The value is clamped before the sign test. A negative height flips
							// the rule between exact and at-least and keeps only the magnitude.
							row_height = this.helper.limit(row_height, 31680);
							if (row_height < 0) {
								atLeast = !atLeast;
								row_height = -row_height; // 防止负数。
							}
							// This flag is written only for exact heights, never cleared.
							if (!atLeast) {
								this.sheet.setRowExtAttrIndex(index, 16269, 1);
							}
							// The row height is stored times 50. For example, 300 becomes 15000. A
							// value that is not a number gives 0.
							this.sheet.setRowExtAttrIndex(index, 16260, row_height * 50);
						}
					} else if ("tblHeader".equalsIgnoreCase(key)) { //$NON-NLS-1$
						// 表格标题跨页重复。
						this.sheet.setRowExtAttrIndex(index, 16262, 1);
					} else if ("cantSplit".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.sheet.setRowExtAttrIndex(index, 16261, 0);
					} else if ("gridBefore".equalsIgnoreCase(key)) { //$NON-NLS-1$
						String val = temp.attributeValue("val"); //$NON-NLS-1$
						if (HtmlUtils.isNotEmpty(val)) {
							int gridBefore = NumberUtil2.toIntOrDefault(val, 0);
							// Only a positive gridBefore is queued.
							if (gridBefore > 0) {
								columnEnds.add(gridBefore);
							}
						}
					} else if ("hidden".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.attrBuilder.setHidden(cellSet, true);
					} else if ("ins".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.attrBuilder.setRevision(cellSet, this.helper.readRevision(temp, 1, cellSet));
					} else if ("del".equalsIgnoreCase(key)) { //$NON-NLS-1$
						this.attrBuilder.setRevision(cellSet, this.helper.readRevision(temp, 2, cellSet));
					}
				}
			}
			// This is null when no cnfStyle matched, or on an exception.
			return retv;
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
			return null;
		}
	}

	private void readRowFlags(Element tree_node, CellAttrHolder cell) {
		try {
			List rprs = tree_node.content();
			if (rprs != null) {
				int count = rprs.size();
				for (int i = 0; i < count; i++) {
					Node node = (Node) rprs.get(i);
					if (node.getNodeType() != Node.ELEMENT_NODE) {
						continue;
					}
					String temp = node.getName();
					Element temp_node = (Element) node;
					if ("tblHeader".equalsIgnoreCase(temp)) { //$NON-NLS-1$
						// tblHeader and cantSplit are the only children read here. Others are
						// ignored.
						cell.visible = true;
					} else if ("cantSplit".equalsIgnoreCase(temp)) { //$NON-NLS-1$
						cell.locked = false;
					}
				}
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	private void mergeSimilarRuns() {
		if (this.attrHolder.index > 1) {
			ESimpleAttributeSet last_attrs = this.attrHolder.attributeHistory.elementAt(0);
			boolean removed = false;
			for (int i = 1; i < this.attrHolder.index; i++) {
				ESimpleAttributeSet attrs = this.attrHolder.attributeHistory.elementAt(i);
				// Two neighbouring runs merge only when neither is a united char, circled char,
				// autoshape or note and both attribute sets match. Merged text waits in
				// pendingText until a differing run or the end of the list is reached. For
				// example, runs "a", "b" and "c" with equal attributes become "abc", and index
				// drops from 3 to 1.
				if (!this.attrBuilder.isUnitedChar(last_attrs) && this.attrBuilder.getCircledCharStyle(last_attrs) <= 0 && !this.attrBuilder.isUnitedChar(attrs) && this.attrBuilder.getCircledCharStyle(attrs) <= 0 && this.attrBuilder.getAutoshape(last_attrs) < 0 && this.attrBuilder.getAutoshape(attrs) < 0 && this.attrBuilder.getNoteType(last_attrs) == 0 && this.attrBuilder.getNoteType(attrs) == 0 && AttributeUtil.sameAttributes(last_attrs.getAttributes(this.document), attrs.getAttributes(this.document)) && AttributeUtil.sameAttributes(last_attrs.getOtherAttr(), attrs.getOtherAttr())) {
					removed = true;
					this.pendingText.append(this.attrHolder.names.remove(i));
					this.attrHolder.attributeHistory.remove(i);
					this.attrHolder.index--;
					// Step back so the run that has just shifted into slot i is compared against
					// the same last_attrs.
					i--;
				} else {
					// pendingText belongs to the run at i - 1, so it must be added to that run
					// before last_attrs moves on.
					if (removed) {
						this.attrHolder.names.setElementAt((String) this.attrHolder.names.elementAt(i - 1) + this.pendingText.toString(), i - 1);
						this.pendingText.setLength(0);
						removed = false;
					}
					last_attrs = attrs;
				}
			}
			// Text still pending after the loop belongs to the last kept run.
			if (removed) {
				this.attrHolder.names.setElementAt((String) this.attrHolder.names.elementAt(this.attrHolder.index - 1) + this.pendingText.toString(), this.attrHolder.index - 1);
				this.pendingText.setLength(0);
			}
		}
	}

	private void readHelperElement(Element tree_node) {
		this.helper.readNode(tree_node);
	}

	private void readDivision(Element tree_node, ShapeKindCheck parentDiv) {
		String id = tree_node.attributeValue("id"); //$NON-NLS-1$
		ShapeKindCheck div = new ShapeKindCheck();
		// The division joins its parent before its content is read, so nested children hang below
		// it in document order.
		if (parentDiv != null) {
			parentDiv.addChild(div);
		}
		// The map is created on first use. A repeated id replaces the earlier division, though the
		// earlier one stays under its parent.
		if (this.helper.divisions == null) {
			this.helper.divisions = new HashMap<String, ShapeKindCheck>();
		}
		this.helper.divisions.put(id, div);
		List rprs = tree_node.content();
		if (rprs == null) {
			return; // 没有内容，
		}
		for (int i = 0, count = rprs.size(); i < count; i++) {
			Node node = (Node) rprs.get(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element temp_node = (Element) node;
			String key = temp_node.getName();
			if ("divBdr".equalsIgnoreCase(key)) { //$NON-NLS-1$
				List borders = temp_node.content();
				if (borders != null) {
					// One set gathers all four sides, so the key is built only after every side is
					// read. The side indexes are 0 top, 1 left, 2 bottom and 3 right.
					LayoutEngine set = new LayoutEngine(15); 
					for (int j = 0, len = borders.size(); j < len; j++) {
						Node tmp_node = (Node) borders.get(j);
						if (tmp_node.getNodeType() != Node.ELEMENT_NODE) {
							continue;
						}
						String name = tmp_node.getName();
						temp_node = (Element) tmp_node;
						if ("top".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.top = this.helper.readBorder(temp_node, set, 0, false);
						} else if ("left".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.left = this.helper.readBorder(temp_node, set, 1, false);
						} else if ("bottom".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.bottom = this.helper.readBorder(temp_node, set, 2, false);
						} else if ("right".equalsIgnoreCase(name)) { //$NON-NLS-1$
							div.right = this.helper.readBorder(temp_node, set, 3, false);
						}
					}
					div.borderKey = set.buildKey();
				}
			} else if ("divsChild".equalsIgnoreCase(key)) { //$NON-NLS-1$
				// Nested divisions recurse through readDivChildren back into readDivision.
				readDivChildren(temp_node, div);
			}
		}
	}

	/**
	 * 读取分页符及其相关属性。
	 *
	 * @param elem 指定的XML元素。
	 */
	private void readBreak(Element elem) {
		String kind = elem.attributeValue("type"); //$NON-NLS-1$
		int cc = -1;
		if ("page".equalsIgnoreCase(kind)) { //$NON-NLS-1$
			// Page and column breaks are dropped unless columnIndex is 0.
			if (columnIndex != 0) {
				return;
			}
			cc = 15;
		} else if ("column".equalsIgnoreCase(kind)) {
			if (columnIndex != 0) {
				return;
			}
			cc = 14;
		} else if ("textWrapping".equalsIgnoreCase(kind)) { //$NON-NLS-1$
			cc = 11;
			String clear = elem.attributeValue("clear"); //$NON-NLS-1$
			int lbc_op = ValueParser.findIndex(BorderTypes.CLEAR_TYPES, clear);
			// The clear operand is set on currentAttrs before the break char is appended, so that
			// char carries it.
			if (lbc_op >= 0 && lbc_op <= 3) {
				this.attrBuilder.setLBCOperand(this.currentAttrs, lbc_op);
			}

		} else {
			// Unknown break types fall back to the same char as textWrapping.
			cc = 11;
		}
		appendText(String.valueOf((char) cc));
	}

	private void readDivChildren(Element tree_node, ShapeKindCheck parentDiv) {
		List rprs = tree_node.content();
		if (rprs == null) {
			return; // 没有内容，
		}
		for (int i = 0, count = rprs.size(); i < count; i++) {
			Node node = (Node) rprs.get(i);
			if (node.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			Element temp_node = (Element) node;
			String key = temp_node.getName();
			if ("DIV".equalsIgnoreCase(key)) { //$NON-NLS-1$
				readDivision(temp_node, parentDiv);
			}
		}
	}

	private void loadSettings(String path) {
		// Loading is tried only when reading finds nothing. Only a root named "settings" is passed
		// on.
		Element tree_node = this.context2.readElement(path);
		if (tree_node == null) {
			tree_node = this.context2.loadElement(path);
		}

		if (tree_node == null) {
			return;
		}
		String name = tree_node.getName();
		if ("settings".equalsIgnoreCase(name)) {
			this.helper.readSettings(tree_node, this.editView);
		}
	}

	private void popAttrs() {
		int count = attrList.size();
		// With an empty stack currentAttrs stays as it is.
		if (count > 0) {
			this.currentAttrs = attrList.remove(count - 1);
		}
	}

	/**
	 * 读取边框元素的 val、color 和 fill 属性。
	 */
	private int createBorder(Element elem) {
		int border_style = 0;
		// A missing val gives style 0, and a missing color or fill leaves that colour null.
		String val = elem.attributeValue("val");
		if (HtmlUtils.isNotEmpty(val)) {
			border_style = this.helper.getBorderStyle(val); //$NON-NLS-1$

		}
		Color color = null;
		String color_val = elem.attributeValue("color"); //$NON-NLS-1$
		if (HtmlUtils.isNotEmpty(color_val)) {
			color = CellAttrUtil.parseColor(color_val);
		}

		int shading_index = -1;
		Color back_color = null;
		String shading = elem.attributeValue("fill"); //$NON-NLS-1$
		if (HtmlUtils.isNotEmpty(shading)) {
			back_color = CellAttrUtil.parseColor(shading);
		}

		int key = FillPaintKit.buildShadowFill(this.docContext, 268435479, -1, border_style, -1, color, shading_index, back_color, 0);
		return key;
	}

	/**
	 * 把已收集的长度交给辅助器，然后清空。
	 */
	private void flushText() {
		// With nothing collected, the helper keeps its earlier lengths.
		if (lengths.size() > 0) {
			this.helper.textLengths = lengths.toArray();
			this.lengths.clear();
		}
	}

}
