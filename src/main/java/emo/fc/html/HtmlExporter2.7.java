package emo.fc.html;

import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonkit.FillPaintKit;
import emo.commonkit.font.FontUtil;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.doc.util.ShortTableSearch;
import text.chars.TextConstants;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.Vector;

import orge.dom4j.Attribute;
import orge.dom4j.Branch;
import orge.dom4j.Element;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

/**
 * Writes document content as HTML elements whose style attributes carry mso- CSS properties.
 * Comment, bookmark and field state is kept in parallel lists that must stay index-aligned: an
 * entry removed from one list is removed at the same index from its partners.
 */
public class HtmlExporter2 {

	private boolean appendMode;

	private boolean fixedLayout2;

	protected SharedAttrLib dataSource;

	private Element bodyElement2;

	private ExportContext layout;

	/**
	 * One row per section, indexed by section number minus one. Columns 0 to 5 hold header,
	 * footer, even header, even footer, first header and first footer ids. An id of zero or less
	 * means the part is absent.
	 */
	protected int[][] cellSpans;

	private int counterR0;
	private WPDocument document;
	private Vector<Long> commentStarts;
	private Vector<Long> bookmarkStarts2;
	private IntList attrCacheH;
	private Vector<Long> bookmarkEnds4;
	private IntList attrCacheE;
	private Vector<Long> bookmarkEnds2;
	private IntList attrCacheG;
	private Vector<Long> bookmarkStarts3;
	private Vector<Long> bookmarkStarts4;
	private Vector<Long> bookmarkEnds3;
	private Vector<String> bookmarkNames2;
	private Vector<Long> fieldPositions2;
	private Vector<Long> markerPositions;
	private Vector<String> fieldNames2;
	private TreeSet<Long> sortedOffsets;
	private boolean flagJ;
	private String fileName;
	private HashMap<Integer, String> commentLabels;
	private IntObjectMap fontCache = new IntObjectMap(24);
	private WPStyleManager styleHelper;
	private boolean flagL0b;
	private Vector<String> dateStrings;
	private ArrayList<Long> commentDates;
	private Vector<Long> breakPositions;
	private FileOutputStream outputStream;
	private CharsetEncoder charsetEncoder = Charset.forName(TextConstants.fileEncoding).newEncoder();
	private DoorsSheet table;
	private int colorIndex;
	private int rowIndex;
	private int indentLevel;
	private boolean trackChanges;
	private int depth;
	protected boolean closed;
	private Calendar calendar;
	private Vector<Element2> footnoteElements = new Vector<Element2>();
	private ParagraphElement currentParagraph;
	private Vector<Element2> pendingShapes = new Vector<Element2>();

	/**
	 * 输出页眉页脚的样式引用
	 * 
	 * @param id
	 * @param attrs
	 */
	private void writeHeaderFooterStyles(int id, DefaultIValue attrs) {
		// The id is 1-based. A section with no row in cellSpans gets no header or footer
		// properties.
		int sectionId = id - 1;
		if (cellSpans.length <= sectionId) {
			return;
		}
		String baseName = fileName;
		// fileName must contain a dot, since substring with -1 would throw. The part before the
		// last dot names the companion folder. For example, "report.htm" with header id 3 gives
		// "url(./report.files/header.htm)h3".
		int lastDotIdx = baseName.lastIndexOf(".");
		baseName = baseName.substring(0, lastDotIdx);
		String encodedUrl = DefaultIValue.escapeAttributeEntities(baseName, true, charsetEncoder);
		String url = "url(./" + encodedUrl + ".files/header.htm)";
		String evenHeaderContent = url;
		String headerContent = url;
		String evenFooterContent = url;
		String footerContent = url;
		String firstHeaderContent = url;
		String firstFooterContent = url;
		int[][] partContentIds = cellSpans;
		int evenHeaderContentId = partContentIds[sectionId][2];
		int headerContentId = partContentIds[sectionId][0];
		int evenFooterContentId = partContentIds[sectionId][3];
		int footerContentId = partContentIds[sectionId][1];
		int firstHeaderContentId = partContentIds[sectionId][4];
		int firstFooterContentId = partContentIds[sectionId][5];

		if (evenHeaderContentId > 0) {
			evenHeaderContent += "eh" + evenHeaderContentId;
			attrs.addAttribute("mso-even-header", evenHeaderContent);
		}
		if (headerContentId > 0) {
			headerContent += "h" + headerContentId;
			attrs.addAttribute("mso-header", headerContent);
		}
		if (evenFooterContentId > 0) {
			evenFooterContent += "ef" + evenFooterContentId;
			attrs.addAttribute("mso-even-footer", evenFooterContent);
		}
		if (footerContentId > 0) {
			footerContent += "f" + footerContentId;
			attrs.addAttribute("mso-footer", footerContent);
		}
		if (firstHeaderContentId > 0) {
			firstHeaderContent += "fh" + firstHeaderContentId;
			attrs.addAttribute("mso-first-header", firstHeaderContent);
		}
		if (firstFooterContentId > 0) {
			firstFooterContent += "ff" + firstFooterContentId;
			attrs.addAttribute("mso-first-footer", firstFooterContent);
		}
	}

	/**
	 * 输出field在result后面的html标签
	 * 
	 * @param elem
	 */
	private void writeFieldEnd(Element elem) {
		Element childElem = elem.addElement("SPAN");
		DefaultIValue field_attrs = new DefaultIValue();
		field_attrs.setQuoteStrategy(2);
		field_attrs.addAttribute("mso-element", "field-end");
		Attribute attribute = new CompoundAttribute("style", field_attrs);
		childElem.add(attribute);
	}

	/**
	 * 将评论的范围的起点输出
	 * 
	 * @param elem
	 * @param charPostion
	 * @param currentPos
	 * @return
	 */
	private Element writeCommentRangeStart(Element elem, long charPostion, long currentPos) {
		// commentStarts, bookmarkStarts2 and attrCacheH are parallel lists of pending comments. A
		// comment opens here only when it starts at charPostion and currentPos has not passed
		// bookmarkStarts2. Each opened comment nests inside the previous one, and the innermost
		// element is returned.
		if (commentStarts.size() > 0) {
			int currentLen = 0;
			int tmpLen = commentStarts.size();
			while (currentLen < tmpLen) {

				if (charPostion == commentStarts.elementAt(currentLen)) {
					if (currentPos > bookmarkStarts2.elementAt(currentLen)) {
						currentLen++;
						continue;
					}
				} else {
					currentLen++;
					continue;
				}
				int annotationIndex = attrCacheH.get(currentLen);
				if (layout.useSpanAnchors || flagL0b) {
					elem = elem.addElement("SPAN");
				} else {
					elem = elem.addElement("a");
				}

				DefaultIValue annotation_attrs = new DefaultIValue();
				Attribute attribute = new CompoundAttribute("style", annotation_attrs);

				String tmpLabel = commentLabels.get(annotationIndex);
				if (tmpLabel == null) {
					// Comments without a label fall back to "u". Index 2 then gives the reference
					// "u_3".
					tmpLabel = "u";
				}
				annotation_attrs.addAttribute("mso-comment-reference",
						tmpLabel + "_" + Integer.toString(annotationIndex + 1));

				elem.add(attribute);
				// Moves the comment into the open lists so writeCommentAnchors can emit its anchor
				// when the range ends.
				bookmarkEnds4.addElement(bookmarkStarts2.get(currentLen));
				attrCacheE.add(attrCacheH.get(currentLen));

				// currentLen is not advanced after a removal because the next entry shifts into
				// the same index.
				commentStarts.remove(currentLen);
				bookmarkStarts2.remove(currentLen);
				attrCacheH.removeAt(currentLen);
				tmpLen--;
			}
		}
		return elem;
	}

	private void writeFillBackground(DefaultIValue css_attrs, DCellAttr cellAttr) {
		// A fill effect with fillIndex 0 becomes transparent. Otherwise only a gradient of fill
		// type 2 is written, and any other fill adds nothing.
		if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex == 0) {
			css_attrs.addAttribute("background", "transparent");
		} else if (cellAttr != null && cellAttr.hasFillEffect && cellAttr.fillIndex != 0
				&& FillPaintKit.isGradientFill(this.dataSource, 268435479,
						cellAttr.fillIndex)
				&& FillPaintKit.getFillType(
						this.dataSource, 268435479,
						cellAttr.fillIndex) == 2) {

			int startColor = FillPaintKit.getQuaternaryFillColor(
					this.dataSource, 268435479,
					cellAttr.fillIndex);
			int endColor = FillPaintKit.getSecondaryFillColor(
					this.dataSource, 268435479,
					cellAttr.fillIndex);
			int gradientIdx = FillPaintKit.getPrimaryFillIndex(
					this.dataSource, 268435479,
					cellAttr.fillIndex);

			layout.writeGradientFill(css_attrs, startColor, endColor, gradientIdx);
		}
	}

	/**
	 * 输出field分割的html
	 * 
	 * @param elem
	 */
	private void writeFieldSeparator(Element elem) {
		Element childElem = elem.addElement("SPAN");
		DefaultIValue field_attrs = new DefaultIValue();
		field_attrs.setQuoteStrategy(2);
		field_attrs.addAttribute("mso-element", "field-separator");
		Attribute attribute = new CompoundAttribute("style", field_attrs);
		childElem.add(attribute);
	}

	/**
	 * 将批注的引用部分输入html
	 * 
	 * @param elem
	 * @param charPosition
	 * @return
	 */
	private Element writeCommentAnchors(Element elem, long charPosition) {
		Element currentElem = elem;
		// Anchors are wrapped in an "[if !supportAnnotations]" conditional, so they appear only
		// where native comments are not shown. For annotation index 0 without a label, this gives
		// id "_anchor_1", href "#_mso_1" and text "[u1]".
		int tmpLen1 = bookmarkEnds2.size();
		int tmpLen2 = bookmarkEnds4.size();
		if (tmpLen1 > 0 || tmpLen2 > 0) {
			int k = 0;
			for (k = 0; k < tmpLen1;) {
				if (charPosition == bookmarkEnds2.elementAt(k)) {
					int annotationIndex = attrCacheG.get(k);
					Branch ifBranch = currentElem.addIFElement("[if !supportAnnotations]", (short) 15);

					String tagName = (layout.useSpanAnchors || flagL0b) ? "SPAN" : "a";
					Element refElem = ifBranch.addElement(tagName);
					//add class
					refElem.addAttribute("class", "msocomanchor");
					//add id
					refElem.addAttribute("id", "_anchor_" + Integer.toString((attrCacheG.get(k) + 1)));
					//add onmouseover, onmouseout
					String onmouseover = "msoCommentShow('_anchor_" + Integer.toString((annotationIndex + 1)) + "',"
							+ "'_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseover", onmouseover);
					String onmouseout = "msoCommentHide('_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseout", onmouseout);
					//add href
					String href = "#_mso_" + Integer.toString((annotationIndex + 1));
					refElem.addAttribute("href", href);
					//add text
					String annotationLabel = commentLabels.get(annotationIndex);
					if (annotationLabel == null) {
						annotationLabel = "u";
					}
					String annotationRef = "[" + annotationLabel + Integer.toString(annotationIndex + 1) + "]";
					refElem.addText(annotationRef);

					// A matched end is dropped from bookmarkEnds2, attrCacheG and sortedOffsets
					// together. k stays put because the list shifted down.
					Long tmpLong = bookmarkEnds2.remove(k);
					attrCacheG.removeAt(k);
					sortedOffsets.remove(tmpLong);

					tmpLen1--;
				} else {
					k++;
				}
			}
			// Entries in bookmarkEnds4 are matched against charPosition but are not removed here.
			for (k = 0; k < tmpLen2; k++) {
				if (charPosition == bookmarkEnds4.elementAt(k)) {
					int annotationIndex = attrCacheE.get(k);
					Element refElem = currentElem.addIFElement("[if !supportAnnotations]", (short) 15)
							.addElement("a");
					//add class
					refElem.addAttribute("class", "msocomanchor");
					//add id
					refElem.addAttribute("id", "_anchor_" + Integer.toString((annotationIndex + 1)));
					//add onmouseover, onmouseout
					String onmouseover = "msoCommentShow('_anchor_" + Integer.toString((annotationIndex + 1)) + "',"
							+ "'_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseover", onmouseover);
					String onmouseout = "msoCommentHide('_com_" + Integer.toString((annotationIndex + 1)) + "')";
					refElem.addAttribute("onmouseout", onmouseout);
					//add href
					String href = "#_mso_" + Integer.toString((annotationIndex + 1));
					refElem.addAttribute("href", href);
					//add text
					String annotationLabel = commentLabels.get(annotationIndex);
					if (annotationLabel == null) {
						annotationLabel = "u";
					}
					String annotationRef = "[" + annotationLabel + Integer.toString(annotationIndex + 1) + "]";
					refElem.addText(annotationRef);
				}
			}
		}
		// currentElem is never reassigned, so the caller's element comes back unchanged.
		return currentElem;
	}

	/**
	 * 将当前偏移位置输出的批注的结束标签，因为有可能批注的范围为空字符串，所以还会输出相关的anchor,
	 * 
	 * @param elem
	 * @param charPosition
	 */
	private void writeCommentRangeEnd(Element elem, long charPosition) {
		Element currentElement = elem;
		// Only the head of the pending lists is examined, and the loop stops at the first comment
		// that does not start here. This handles ranges where the stored end equals charPosition
		// or charPosition plus one. Such a range encloses no text, so the reference and its anchor
		// are written together right away.
		if (commentStarts.size() > 0) {
			int tmpLen = commentStarts.size();
			while (tmpLen > 0) {
				if (charPosition == commentStarts.elementAt(0)) {
					if (charPosition == bookmarkStarts2.elementAt(0)
							|| charPosition == bookmarkStarts2.elementAt(0) - 1) {

						int annotationIndex = attrCacheH.get(0);
						Element referenceElement;
						if (layout.useSpanAnchors || flagL0b) {
							referenceElement = currentElement.addElement("SPAN");
						} else {
							referenceElement = currentElement.addElement("a");
						}
						DefaultIValue annotation_attrs = new DefaultIValue();
						Attribute attribute = new CompoundAttribute("style", annotation_attrs);

						String tmpLabel = commentLabels.get(annotationIndex);
						if (tmpLabel == null) {
							tmpLabel = "u";
						}
						annotation_attrs.addAttribute("mso-comment-reference",
								tmpLabel + "_" + Integer.toString(annotationIndex + 1));
						// The calendar is created once and reused for every comment date.
						if (this.calendar == null) {
							this.calendar = Calendar.getInstance();
						}
						// commentDates is indexed by annotation index, not by position in the
						// pending lists.
						annotation_attrs.addAttribute("mso-comment-date",
								BookmarkSupport.formatDate(commentDates.get(annotationIndex), true,
										calendar));
						referenceElement.add(attribute);

						Element commentRef = currentElement
								.addIFElement("[if !supportAnnotations]", (short) 15).addElement("a");
						//add class
						commentRef.addAttribute("class", "msocomanchor");
						//add id
						commentRef.addAttribute("id", "_anchor_" + Integer.toString((annotationIndex + 1)));
						//add onmouseover, onmouseout
						String onmouseover = "msoCommentShow('_anchor_" + Integer.toString((annotationIndex + 1)) + "',"
								+ "'_com_" + Integer.toString((annotationIndex + 1)) + "')";
						commentRef.addAttribute("onmouseover", onmouseover);
						String onmouseout = "msoCommentHide('_com_" + Integer.toString((annotationIndex + 1)) + "')";
						commentRef.addAttribute("onmouseout", onmouseout);
						//add href
						String href = "#_mso_" + Integer.toString((annotationIndex + 1));
						commentRef.addAttribute("href", href);
						//add text
						String annotationLabel = commentLabels.get(annotationIndex);
						if (annotationLabel == null) {
							annotationLabel = "u";
						}
						String annotationText = "[" + annotationLabel + Integer.toString(annotationIndex + 1) + "]";

						commentRef.addText(annotationText);

						commentStarts.remove(0);
						bookmarkStarts2.remove(0);
						attrCacheH.removeAt(0);

						tmpLen--;
						continue;
					}
				}

				break;
			}
		}
	}

	/**
	 * 生成空格
	 * 
	 * @param elem
	 */
	private void writeSpaceRun(Element elem) {
		// mso-spacerun keeps the single space from being collapsed by HTML whitespace rules.
		Element childElem = elem.addElement("SPAN");
		DefaultIValue spacerun_attrs = new DefaultIValue();
		spacerun_attrs.setQuoteStrategy(2);
		spacerun_attrs.addAttribute("mso-spacerun", "yes");
		CompoundAttribute attribute = new CompoundAttribute("style", spacerun_attrs);
		childElem.add(attribute);
		childElem.addText(" ");
	}

	/**
	 * 为所有在当前位置之后结束的批注输出延续标记，再输出文本
	 * 
	 * @param elem
	 * @param charPosition
	 * @param belongTo
	 * @param label
	 * @return
	 */
	private Element writeCommentContinuation(Element elem, long charPosition, Element2 belongTo, String label) {
		Element currentElem = elem;
		// Every comment whose end lies after charPosition nests another SPAN, so the text lands in
		// the innermost one. The continuation value is the annotation index plus one.
		int tmpLen = bookmarkEnds2.size();
		if (tmpLen > 0) {
			for (int k = 0; k < tmpLen; k++) {
				if (charPosition < bookmarkEnds2.elementAt(k)) {
					currentElem = currentElem.addElement("SPAN");

					DefaultIValue annotation_attrs = new DefaultIValue();
					Attribute attribute = new CompoundAttribute("style", annotation_attrs);
					annotation_attrs.addAttribute("mso-comment-continuation",
							Integer.toString(attrCacheG.get(k) + 1));
					currentElem.add(attribute);
				}
			}
		}

		// With a null label, only the continuation spans are added. Failures while writing the run
		// are logged, and the spans built so far are still returned.
		if (label != null) {
			try {
				writeElementRun(currentElem, belongTo, charPosition, label);
			} catch (Exception e) {
				FcShapeLayout.logException(e);
			}
		}

		return currentElem;
	}

	/**
	 * 删除position=charPosition的OLE_LINK
	 * 
	 * @param charPosition
	 */
	private void removeOleLinks(long charPosition) {
		int k = 0;
		try {
			// bookmarkNames2, bookmarkStarts3 and bookmarkEnds3 are parallel. Only bookmarks
			// ending at charPosition whose names start with "OLE_LINK" are removed.
			while (k < bookmarkEnds3.size()) {
				if (bookmarkEnds3.elementAt(k) == charPosition
						&& bookmarkNames2.elementAt(k).startsWith("OLE_LINK")) {
					bookmarkNames2.removeElementAt(k);
					bookmarkStarts3.removeElementAt(k);
					bookmarkEnds3.removeElementAt(k);
				} else {
					k++;
				}
			}

			// trackChanges is cleared once no bookmarks of this kind remain.
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * 将文本输入为HTML
	 * 
	 * @param elem
	 * @param attr
	 * @param charPosition
	 * @param currentText
	 * @param usesMajorFontForNonFarEast
	 */
	private void writeTextRun(Element elem, AttributeSet2 attr, long charPosition, String currentText,
			boolean usesMajorFontForNonFarEast) {
		boolean simpleHtmlFormat = false;

		// For a symbol font, each character gets its own SPAN, and the method returns without the
		// normal text path.
		if (AttributeUtil.hasAttribute(attr, 109, document)) {
			String symbolName = this.styleHelper.getReplaceFontName(attr);
			if (FontUtil.isSymbolFont(symbolName)) {
				Element currentElem = null;
				int n = currentText.length();
				for (int j = 0; j < n; j++) {
					currentElem = elem.addElement("SPAN");
					DefaultIValue charTypeAtts = new DefaultIValue();
					charTypeAtts.setQuoteStrategy(2);
					charTypeAtts.addAttribute("mso-char-type", "symbol");
					charTypeAtts.addAttribute("mso-symbol-font-family", symbolName);
					CompoundAttribute attribute = new CompoundAttribute("style", charTypeAtts);
					currentElem.add(attribute);
					char currentChar = currentText.charAt(j);

					// 符号字体的私有区字符映射回单字节区
					if (currentChar >= 0xF020 && currentChar <= 0xF0FF) {
						currentChar = (char) (currentChar - 0xF000);
					}
					// A space goes through writeSpaceRun so it survives inside the symbol span.
					if (currentChar == ' ') {
						writeSpaceRun(currentElem);
					} else {
						currentElem.addText(String.valueOf(currentChar));
					}
				}
				return;
			}
		}

		boolean hasTab = containsTab(currentText);
		// Floating objects of the current paragraph are written before tabbed text only while
		// bookmarkStarts4 is null.
		if (hasTab && bookmarkStarts4 == null) {
			writeFloatingObjects(this.currentParagraph);
		}

		// -1 means the run has no -630 attribute.
		int lbcOperand = -1;
		if (AttributeUtil.hasAttribute(attr, -630, document)) {
			lbcOperand = styleHelper.getLBCOperand(attr);
		}

		if (hasTab) {
			writeTabbedText(charPosition, currentText, elem, attr, usesMajorFontForNonFarEast, lbcOperand);
		} else {
			// Plain text in a symbol Latin font is written in the simple format unless the major
			// font is used for non-Far-East text.
			if (!usesMajorFontForNonFarEast && FontUtil.isSymbolFont(styleHelper.getLatinNameForFC(attr))) {
				simpleHtmlFormat = true;
			}
			writeText(elem, currentText, simpleHtmlFormat, lbcOperand);
		}

	}

	/**
	 * 按域拆分文本后输出
	 * 
	 * @param elem
	 * @param belongTo
	 * @param charPosition
	 * @param currentText
	 */
	@SuppressWarnings("static-access")
	private void writeFieldText(Element elem, Element2 belongTo, long charPosition, String currentText) {
		// The field range covers the text: start plus its length.
		long tempPos = charPosition + currentText.length();

		// deal with field if there is any
		fieldNames2 = BookmarkSupport.splitFields(currentText, charPosition, tempPos, sortedOffsets);
		if (fieldNames2 == null) {
			fieldNames2 = new Vector<String>();
		}
		// A null or single-piece split still leaves the whole text in fieldNames2, so
		// writeFieldRuns always has something to write.
		if (fieldNames2.size() < 2) {
			fieldNames2.addElement(currentText);
		}

		// Bookmarks are checked before the field runs are written.
		this.checkBookmarks();
		this.writeFieldRuns(elem, belongTo, charPosition, tempPos);
		// The list is cleared so the next call starts empty.
		fieldNames2.clear();
	}



	/**
	 * Writes one style rule, writing its base style first. styleTableMark records styles already
	 * written and is set before recursing, which stops base-style cycles. Style 10 is never
	 * written, and 4095 stands for "no base style". Exceptions are logged and may leave a partly
	 * written rule.
	 */
	@SuppressWarnings("unchecked")
	private void writeStyleDefinition(int currentStyle, byte[] styleTableMark, String[] styleNames,
			IntObjectMap styleMappings, short[] elemAttr) {
		try {
			if (styleTableMark[currentStyle] > 0 || currentStyle == 10) {
				return;
			}
			styleTableMark[currentStyle] = 1;
			// styleNames entries start with a digit giving the style kind. The stored name drops
			// that digit.
			String tmpName = styleNames[currentStyle].substring(1);
			styleMappings.put(currentStyle, tmpName);
			short[] defAttrs = (short[]) table.getCellObjectForFC(50,
					currentStyle + 2);
			ESimpleAttributeSet currentAttrSet = new ESimpleAttributeSet(defAttrs);
			fontCache.put(currentStyle, currentAttrSet);

			int baseStyle;
			if (currentStyle == 0) {
				this.layout.normalStyleAttrs = currentAttrSet;
			}
			baseStyle = styleHelper.getBasedStyle(defAttrs);

			// A style based on itself is treated as having no base.
			if (baseStyle == currentStyle) {
				baseStyle = 4095;
			}
			// rowIndex bounds the valid style indices. An out-of-range base falls back to the
			// default attributes.
			if ((baseStyle > -1) && (baseStyle < rowIndex)) {
				if (styleTableMark[baseStyle] == 0) {
					writeStyleDefinition(baseStyle, styleTableMark, styleNames, styleMappings, elemAttr);
				}

				layout.baseStyleAttrs = (baseStyle == 10) ? layout.defaultAttrs
						: (AttributeSet2) fontCache.get(baseStyle);
			} else {

				layout.baseStyleAttrs = layout.defaultAttrs;
				baseStyle = 4095;
			}
			// A next style outside 0 to rowIndex-1 is replaced by the style itself, so no
			// mso-style-next is written.
			int nextStyle = ShortTableSearch.findValue(defAttrs, -12);
			if (nextStyle < 0 || nextStyle >= rowIndex) {
				nextStyle = currentStyle;
			}

			// 48 is the character '0'. Odd kinds are paragraph styles, and kinds 2 and 3 get
			// mso-style-update auto.
			int styleKind = styleNames[currentStyle].charAt(0) - 48;
			boolean isParagraphStyle = (styleKind % 2) != 0;

			int builtinStyleId = styleHelper.getStyleID(defAttrs);
			String styleName = null;
			IntObjectMap openStyleIds = null;
			// Built-in ids from 0 to 332 use built-in names. If no name is found, the method
			// returns after the style is already marked and cached. Other styles are numbered
			// "style1", "style2" and so on.
			if(builtinStyleId>=0 && builtinStyleId<333){
				styleName = this.layout.getBuiltinStyleName(builtinStyleId);
				if (styleName==null){
					return;
				}
				openStyleIds = this.layout.styleClassNames;
			} else {
				styleName = "style" + Integer.toString(++indentLevel);
				openStyleIds = this.layout.styleClassNames;
			}
			openStyleIds.put(currentStyle, styleName);

			// Paragraph styles default to a p, li and div selector. Ids 1 to 6, 0x60 and 0x65 keep
			// the bare name, and 0x5e becomes "p".
			if (isParagraphStyle) {
				if (builtinStyleId == 0x5e) {
					styleName = "p";
				} else if (builtinStyleId == 1 || builtinStyleId == 2 || builtinStyleId == 3
						|| builtinStyleId == 4 || builtinStyleId == 5 || builtinStyleId == 6
						|| builtinStyleId == 0x60 || builtinStyleId == 0x65) {
				} else {
					styleName = "p." + styleName + ", " + "li." + styleName + ", " + "div." + styleName;
				}
			} else {
				if (builtinStyleId == 0x55) {
					styleName = "a:link, span." + styleName;
				} else if (builtinStyleId == 0x56) {
					styleName = "a:visited, span." + styleName;
				} else if (!(builtinStyleId == 0x57 || builtinStyleId == 0x58 || builtinStyleId == 0x5f
						|| builtinStyleId == 0x61 || builtinStyleId == 0x62 || builtinStyleId == 0x63
						|| builtinStyleId == 0x64 || builtinStyleId == 0x66 || builtinStyleId == 0x67 || builtinStyleId == 0x68)) {
					styleName = "span." + styleName;
				}
			}

			Element element_style = this.bodyElement2.addSpeicalElement(styleName, (short) 20);
			DefaultIValue style_attrs = null;
			// A character style with a written character parent copies that parent's CSS. Border,
			// shading and background properties are dropped from the copy.
			if (isParagraphStyle || baseStyle == 4095 || baseStyle == 0x0a) {
				style_attrs = new DefaultIValue(true);
			} else {
				DefaultIValue parent_style_attrs = (DefaultIValue) layout.charStyleValues.get(baseStyle);
				if (parent_style_attrs == null) {
					style_attrs = new DefaultIValue(true);
				} else {
					style_attrs = new DefaultIValue(parent_style_attrs); //Don't handle border here.
					style_attrs.setCSS(true);
					Attribute attribute = null;
					for (int i = 0; i < style_attrs.size(); i++) {
						attribute = style_attrs.getAttribute(i);
						String attrName = attribute.getName();

						if (attrName.equalsIgnoreCase("border") || attrName.equalsIgnoreCase("border-top")
								|| attrName.equalsIgnoreCase("border-left")
								|| attrName.equalsIgnoreCase("border-bottom")
								|| attrName.equalsIgnoreCase("border-right")
								|| attrName.equalsIgnoreCase("border-color")
								|| attrName.equalsIgnoreCase("border-width")
								|| attrName.equalsIgnoreCase("mso-border-top-alt")
								|| attrName.equalsIgnoreCase("mso-border-left-alt")
								|| attrName.equalsIgnoreCase("mso-border-bottom-alt")
								|| attrName.equalsIgnoreCase("mso-border-right-alt")
								|| attrName.equalsIgnoreCase("mso-border-color-alt")
								|| attrName.equalsIgnoreCase("mso-border-width-alt")
								|| attrName.equalsIgnoreCase("mso-border-shadow")
								|| attrName.equalsIgnoreCase("background")
								|| attrName.equalsIgnoreCase("mso-shading") || attrName.equalsIgnoreCase("mso-pattern")) {
							style_attrs.remove(attribute);
							// Steps back so the attribute that shifted into slot i is not skipped.
							i--;
						}
					}
				}
			}

			if (styleKind == 2 || styleKind == 3) {
				style_attrs.replaceAttribute("mso-style-update", "auto");
			}

			if (builtinStyleId >= 333) {
				String tmpName2 = styleNames[currentStyle].substring(1);
				style_attrs.replaceAttribute("mso-style-name", "\""
						+ DefaultIValue.escapeAttributeEntities(tmpName2, true, charsetEncoder) + "\"");
			}

			String strConvBasedStyle;
			// A style with no base gets an empty mso-style-parent. Bases 0 and 10 get no parent
			// property.
			if (baseStyle == 4095) {
				strConvBasedStyle = "";
				style_attrs.replaceAttribute("mso-style-parent", strConvBasedStyle);
			} else if (baseStyle != 0 && baseStyle != 10) {
				strConvBasedStyle = (String) styleMappings.get(baseStyle);
				if (strConvBasedStyle != null && strConvBasedStyle.length() > 0) {
					strConvBasedStyle = "\"" + DefaultIValue.escapeAttributeEntities(strConvBasedStyle, true, charsetEncoder) + "\"";
					style_attrs.replaceAttribute("mso-style-parent", strConvBasedStyle);
				}
			}
			if (nextStyle != currentStyle && nextStyle != 10) {
				strConvBasedStyle = (String) styleMappings.get(nextStyle);
				if (strConvBasedStyle != null && strConvBasedStyle.length() > 0) {
					strConvBasedStyle =  "\"" + DefaultIValue.escapeAttributeEntities(strConvBasedStyle, true, charsetEncoder) + "\"";
					style_attrs.replaceAttribute("mso-style-next", strConvBasedStyle);
				}
			}

			if (isParagraphStyle) {
				layout.writeParagraphFormat(currentAttrSet, style_attrs);
				layout.writeParagraphStyle(currentAttrSet, style_attrs, builtinStyleId, elemAttr);
			} else {
				layout.writeCharacterStyle(currentAttrSet, style_attrs, builtinStyleId);
				// Only character styles are kept, so that derived character styles can copy them.
				layout.charStyleValues.put(currentStyle, style_attrs);
			}

			// An empty style attribute is not written.
			if (style_attrs.size() > 0) {
				style_attrs.setEscapeText(false);
				style_attrs.setQuoteStrategy(2);
				Attribute attribute_style = new CompoundAttribute("style", style_attrs);
				element_style.add(attribute_style);
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}



	/**
	 * 输出一个tab
	 * 
	 * @param width
	 * @param parent
	 * @param cnt
	 * @param textRunAttr
	 * @param usesMajorFontForNonFarEast
	 */
	private void writeTabRun(float width, Element parent, int cnt, AttributeSet2 textRunAttr,
			boolean usesMajorFontForNonFarEast) {

		// Sets lang to EN-US only when the parent has no lang yet.
		if (parent.attributeValue("lang") == null) {
			parent.addAttribute("lang", "EN-US");
		}

		// In append mode at depth 2, the tab is wrapped in a span hidden on screen and gets no
		// leader text.
		if (appendMode && depth == 2) {
			parent = parent.addElement("SPAN");
			DefaultIValue run_atts = new DefaultIValue();
			run_atts.setQuoteStrategy(2);
			run_atts.addAttribute("display", "none");
			run_atts.addAttribute("mso-hide", "screen");
			CompoundAttribute ca = new CompoundAttribute("style", run_atts);
			parent.add(ca);
		}
		Element str = parent.addElement("SPAN");
		DefaultIValue atts_tab = new DefaultIValue();
		String runID = layout.getLeaderName(cnt);
		atts_tab.addAttribute("mso-tab-count", "1 " + runID);
		atts_tab.setQuoteStrategy(2);
		CompoundAttribute ca_run = new CompoundAttribute("style", atts_tab);
		str.add(ca_run);

		if (!appendMode || depth != 2) {
			String fontName = styleHelper.getLatinNameForFC(textRunAttr, layout.fontContext);
			if (usesMajorFontForNonFarEast && AttributeUtil.hasAttribute(textRunAttr, -58, document)
					&& styleHelper.isFarEastScript(textRunAttr)) {
				fontName = styleHelper.getAsiaNameForFC(textRunAttr, layout.fontContext);
			}
			int ratio = 1;
			// Leader text for "宋体" and "Courier New" is sized with twice the font size.
			if (fontName.equals("宋体") || fontName.equals("Courier New")) {
				ratio = 2;
			}
			if (cnt > 0 && cnt < 5) {
				str.addText(leaderText(ratio * styleHelper.getFontSize(
						textRunAttr, layout.fontContext), cnt, width), false);
			} else {
				str.addText(leaderText(ratio * styleHelper.getFontSize(
						textRunAttr, layout.fontContext), cnt, width));
			}
		}
		str.addText(" ", false);
	}

}
