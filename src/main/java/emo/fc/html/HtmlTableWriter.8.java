package emo.fc.html;

import emo.commonkit.font.FontUtil;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.editor.ShapeObject;
import app.table.model.Table;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import text.chars.TextConstants;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * HTML 转换功能的类
 */

public class HtmlTableWriter {
	/** 当前封闭的段落 */
	private ParagraphElement currentParagraph;
	/** 域集合 */
	private Vector<Field> fields;
	private Element currentElement;
	private WPDocument document;
	private HtmlWriter context;
	private Vector<Long> pendingStarts = new Vector<Long>();
	private Vector<Long> pendingStarts2 = new Vector<Long>();
	private Vector<Long> commentEnds;
	private Vector<Long> bookmarkStarts2;
	private Vector<Long> bookmarkPositions = new Vector<Long>();
	private Vector<Long> savedColStarts;
	private Vector<Element2> listWriters = new Vector<Element2>();
	private Vector<Element2> endnotes = new Vector<Element2>();

	private IntList commentIds;
	private HashMap<Integer, String> commentInitials;
	private Vector<String> extraNames;
	private IntList anchorSlots;

	private ElementRecord currentField;

	private DoorsSheet auxSheet;
	private WPStyleManager styleManager;
	private DoorsAttribute state;

	private int sectionType;
	private int fieldKind;
	private int endnoteIndex;
	private boolean checkTargets;
	private boolean checkWorkTable;
	private boolean inRowRun;
	private boolean abort;
	private boolean endnoteActive;
	private boolean inMergedCell;
	private boolean exportFlag;
	private boolean hasBookmarks;
	private boolean exportOption;
	private long rangeEnd;
	private long caretOffset = -1;
	private Table fieldSource;

	/**
	 * Renders one paragraph whose runs start at elements[1]; elements[0] is the paragraph or table
	 * element. Unlike writeParagraph, runs that start before caretOffset are skipped and the abort
	 * flag can stop the loop early.
	 */
	private void writeTextRuns(Element parent, Object[] elements, int count) {
		try {
			Element element = null;
			Element2 run = (Element2) elements[0];
			// A table is handed to exportTable as a whole, and none of the paragraph state below
			// is touched.
			if (TableUtils.isTableElement(run, document)) {
				exportTable(parent, elements);
			} else {
				state.paraAttributes = currentParagraph.getAttributes();
				state.rightToLeft = styleManager.getDirection(state.paraAttributes) == 1;
				state.paragraphCount++;
				state.runIndex = 0;
				state.paragraphSerial++;
				if (count > 1) {
					state.fontSize = styleManager.getFontSize((Element2) elements[1], state.paraAttributes);
					state.charZoom = styleManager.getCharZoom((Element2) elements[1], state.paraAttributes);
					state.charSpace = styleManager.getCharSpace((Element2) elements[1], state.paraAttributes);
					state.lastRunAttributes = ((Element2) elements[count - 1]).getAttributes();

				}

				long docOffset = currentParagraph.getStartOffset(document);
				element = createStyledElement(parent, state.paraAttributes, docOffset);
				// A paragraph whose only run is a single CR or LF is empty. inRowRun then makes
				// writeRun emit a placeholder "p" with a space instead of the text.
				if (count == 2) {
					if (elements[1] == null) {
						return;
					}
					String text = ((Element2) elements[1]).getText();
					if (text.length() == 1) {
						char ch = text.charAt(0);
						if (ch == '\r' || ch == '\n') {
							inRowRun = true;
						}
					}
				}
				Element current = element;
				inMergedCell = true;

				// 遇到第一个空元素即停止
				for (int idx = 1; idx < count && elements[idx] != null; idx++) {
					// Marks the last run so that writeRun trims its trailing newline, carriage
					// return or form feed.
					if (idx == count - 1) {
						hasBookmarks = true;
					}

					run = (Element2) elements[idx];
					Element2 ele2 = (Element2) elements[idx];// 当前元素
					String text = ele2.getText();
					int textLen = text.length();
					AttributeSet2 runAttrs = ele2.getAttributes();
					if (!styleManager.isField(runAttrs)) {
						current = writeCharacterStyle(current, runAttrs);
						state.inField = false;
					} else {
						resetParagraphState();
						state.inField = true;
					}

					short[] arrAttrs = run.getOtherAttr();
					if (arrAttrs != null) {
						if (arrAttrs.length > 0) {
							// Once a run carries this attribute value, caretOffset moves to its
							// end position, so later runs are written only if they start at or
							// after it.
							if (styleManager.getAttribute(arrAttrs, 16524) == 10001) {
								caretOffset = document.getPosition(styleManager.getEndPosition(run.getAttributes()));
							}
						}
					}
					// caretOffset starts at -1, so every run is written until the attribute above
					// is seen.
					if (docOffset >= caretOffset) {
						current = writeTextSegment(current, element, ele2, docOffset, text);
					}

					if (this.currentElement != null) {
						if (!current.equals(this.currentElement)) {
							resetParagraphState();
						} else {
							// If the writer reports the element just opened as current, output
							// steps back to its parent for the next run.
							current = this.currentElement.getParent();
						}
					}

					// Stops after the run is written, before docOffset is advanced.
					if (abort) {
						break;
					}
					docOffset += textLen;
				}

				// These flags are reset on both normal exit and failure so that they do not leak
				// into the next paragraph. The early return for a null second run happens before
				// any of them is set.
				resetParagraphState();
				inMergedCell = false;
				hasBookmarks = false;
				inRowRun = false;
			}
		} catch (Exception e) {
			// A failure drops the rest of the paragraph and is only logged.
			inMergedCell = false;
			hasBookmarks = false;
			inRowRun = false;
			FcShapeLayout.logException(e);
		}
	}

	private void writeRunText(Element parent, AttributeSet2 attrs, String text, boolean flag) {
		boolean symbolFont = AttributeUtil.hasAttribute(attrs, 109, document);
		if (symbolFont) {
			String fontName = styleManager.getReplaceFontName(attrs);
			// In a symbol font, each character gets its own SPAN and the spacing logic below is
			// skipped.
			if (FontUtil.isSymbolFont(fontName)) {
				int textLen = text.length();
				for (int idx = 0; idx < textLen; idx++) {
					Element span = parent.addElement("SPAN");
					DefaultIValue style = new DefaultIValue();
					style.setQuoteStrategy(2);
					style.addAttribute("mso-char-type", "symbol");
					style.addAttribute("mso-symbol-font-family", fontName);
					span.add(new CompoundAttribute("style", style));
					char ch = text.charAt(idx);
					// Characters in the private range U+F020..U+F0FF are shifted down by 0xF000.
					// For example, U+F041 is written as 'A' (0x41).
					if (ch >= '\uf020' && ch <= '\uf0ff') {
						ch -= 61440;
					}
					span.addText(String.valueOf(ch));
				}
				return;
			}
		}
		boolean needSpacing = !flag && FontUtil.isSymbolFont(styleManager.getLatinNameForFC(attrs));
		// Stays -1 when the attribute is absent.
		int lbcValue = -1;
		boolean hasLBC = AttributeUtil.hasAttribute(attrs, -630, document);
		if (hasLBC) {
			lbcValue = styleManager.getLBCOperand(attrs);
		}
		writeTextWithSpaces(parent, text, needSpacing, lbcValue);
	}

	private void writeParagraph(Element parent, Object[] elements, int count) {
		try {
			if (elements[0] == null) {
				return;
			}

			Element2 run = (Element2) elements[0];
			if (TableUtils.isTableElement(run, document)) {
				exportTable(parent, elements);
			} else {
				currentParagraph = (ParagraphElement) elements[0];
				state.paraAttributes = currentParagraph.getAttributes();
				state.rightToLeft = styleManager.getDirection(state.paraAttributes) == 1;
				state.paragraphCount++;
				state.runIndex = 0;
				state.paragraphSerial++;
				if (count > 1) {
					state.fontSize = styleManager.getFontSize((Element2) elements[1], state.paraAttributes);
					state.charZoom = styleManager.getCharZoom((Element2) elements[1], state.paraAttributes);
					state.charSpace = styleManager.getCharSpace((Element2) elements[1], state.paraAttributes);
					state.lastRunAttributes = ((Element2) elements[count - 1]).getAttributes();
				}
				Element result = createStyledElement(parent, state.paraAttributes,
						currentParagraph.getStartOffset(document));

				Element footnote = null;
				// The footnote (3) or endnote (4) back-link anchor is added only once, because its
				// flag is cleared here. With fieldKind 2 the result is name "_ftn2" and href
				// "#_ftnref2".
				if (sectionType == 3) {
					if (exportFlag) {
						exportFlag = false;
						footnote = result.addElement("a");
						DefaultIValue style = new DefaultIValue();
						style.addAttribute("mso-footnote-id", "ftn" + fieldKind);
						footnote.add(new CompoundAttribute("style", style));
						footnote.addAttribute("href", "#_ftnref" + fieldKind);
						footnote.addAttribute("name", "_ftn" + fieldKind);
						footnote.addAttribute("title", "");
					}
				} else if (sectionType == 4) {
					if (endnoteActive) {
						endnoteActive = false;
						Element endnote = result.addElement("a");
						DefaultIValue style = new DefaultIValue();
						style.addAttribute("mso-endnote-id", "edn" + endnoteIndex);
						endnote.add(new CompoundAttribute("style", style));
						endnote.addAttribute("href", "#_ednref" + endnoteIndex);
						endnote.addAttribute("name", "_edn" + endnoteIndex);
						endnote.addAttribute("title", "");
					}
				}

				Element current = null;
				long docOffset = currentParagraph.getStartOffset(document);
				// Same empty-paragraph check as in writeTextRuns.
				if (count == 2) {
					if (elements[1] == null) {
						return;
					}
					String text = ((Element2) elements[1]).getText();
					if (text.length() == 1) {
						char ch = text.charAt(0);
						if (ch == '\r' || ch == '\n') {
							inRowRun = true;
						}
					}
				}
				current = result;
				inMergedCell = true;

				// 遇到第一个空元素即停止
				for (int idx = 1; idx < count && elements[idx] != null; idx++) {
					if (idx == count - 1) {
						hasBookmarks = true;
					}

					run = (Element2) elements[idx];
					Element2 ele2 = (Element2) elements[idx];// 当前元素
					String text = ele2.getText();
					AttributeSet2 runAttrs = ele2.getAttributes();
					if (!styleManager.isField(runAttrs)) {// 不是域
						current = writeCharacterStyle(current, runAttrs);
						state.inField = false;
					} else {
						resetParagraphState();
						state.inField = true;
					}
					current = writeFieldOrRun(current, result, ele2, docOffset, text);

					if (this.currentElement != null) {
						if (!current.equals(this.currentElement)) {
							resetParagraphState();
						} else {
							current = this.currentElement.getParent();
						}
					}
					docOffset += text.length();
				}

				resetParagraphState();
				inMergedCell = false;
				hasBookmarks = false;
				inRowRun = false;
			}
		} catch (Exception e) {
			inMergedCell = false;
			hasBookmarks = false;
			inRowRun = false;
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Chooses how one run is written: pinyin, circled or united characters, note references,
	 * shapes, or plain text.
	 */
	private void writeRun(Element parent, Element2 run, long docOffset, String text) throws Exception {
		int runLen = 0;
		AttributeSet2 attrs = run.getAttributes();
		int target = -2;
		target = styleManager.getAutoshape(attrs);
		int rubyFlag = 0;// 拼音
		rubyFlag = styleManager.getPinYin(attrs) == null ? 0 : 1;

		if (rubyFlag == 0) {
			boolean add = false;
			// 两行合一（或带圈字符）
			if ((styleManager.getCircledCharStyle(attrs)) > 0) {
				writeEqFieldChars(parent, attrs, text, 0);
			} else if (styleManager.isUnitedChar(attrs)) {
				writeEqFieldChars(parent, attrs, text, 1);
			} else {
				boolean noteFlag = false;
				// When attribute 16040 is 1 or 2, the run goes to writeNoteReferences, and
				// noteFlag is true only for 2. Any other value writes an ordinary run.
				if (!AttributeUtil.isAttributeValue(attrs, 16040, 2, document)) {
					add = false;
					if (!AttributeUtil.isAttributeValue(attrs, 16040, 1, document)) {
						add = true;
					}
				} else {
					noteFlag = true;
				}
				if (add) {
					ShapeObject so = null;
					// An anchored shape replaces the run text completely. The method returns even
					// when no shape is found.
					if (target != -2) {
						so = (ShapeObject) auxSheet.getCellObjectForFC(49, target);
						if (so != null) {
							writeShape(parent, so);
						}
						return;
					}
					int bookmarkInt;
					// A bookmark target shape is written in front of the run, and the run text
					// still follows.
					if (checkTargets) {
						bookmarkInt = styleManager.getTarget(attrs);
						if (bookmarkInt > 0) {
							so = BookmarkSupport.findTargetShape(auxSheet, document, bookmarkInt, docOffset);
							if (so != null) {
								writeShape(parent, so);
							}
						}
					}
					if (checkWorkTable) {
						if ((state.paraAttributes != null)
								&& styleManager.getParaSpecialType(state.paraAttributes) == -48) {
							bookmarkInt = styleManager.getParaWorkTable(state.paraAttributes);
							SheetTableView tv = (SheetTableView) auxSheet.getCellObjectForFC(91, bookmarkInt);
							if (tv != null) {
								so = new SolidObject(auxSheet, 17, 1, null, null);
								so.setDataByPointer(tv);
								so.setSize(tv.getWPWidth(), tv.getWPHeight());
								boolean flag = styleManager.isNeedRaoPai(state.paraAttributes);
								so.setLayoutType(flag ? (byte) 0 : (byte) 6);
								writeShape(parent, so);
							}
						}
					}
					// In an empty paragraph the CR or LF itself is never written; a "p" holding a
					// single space stands in for it.
					if (inRowRun) {
						Element element = createRunElement(parent, attrs, false);
						Element p = element.addElement(new QName("p", context.namespace));
						p.addText(" ");
						return;
					}
					runLen = text.length();
					boolean atEnd = false;
					// The break character is removed only from the last run of the paragraph, and
					// atEnd tells writeRunChars that this happened.
					if (hasBookmarks && runLen > 0) {
						if ((text.endsWith(TextConstants.newlineString))
								|| (text.endsWith(TextConstants.carriageReturnString))
								|| (text.endsWith(TextConstants.formFeedString))) {
							runLen--;
							text = text.substring(0, runLen);
							atEnd = true;
						}
					}
					writeRunChars(parent, attrs, text, runLen, atEnd);
				} else {
					writeNoteReferences(parent, run, text, docOffset, noteFlag);
				}
			}
		} else {
			writePinYin(parent, attrs, text);
		}
	}
}
