package emo.fc.html;

import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.layout.BorderUtil;
import app.layout.PageContainerView;
import emo.commonkit.FillPaintKit;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.f.writer.FieldChars;
import emo.frame.shape.FcShapeLayout;
import emo.fc.text.BookmarkSupport;
import emo.interfacekit.table.TableSpanUtil;
import emo.main.MainControl;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Vector;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.tree.CompoundAttribute;
import orge.dom4j.tree.DefaultIValue;

public class HtmlExporter2 {

	private WPDocument document;

	private Vector<Element2> footnoteElements = new Vector<Element2>();
	private IntObjectMap fontCache = new IntObjectMap(24);
	private boolean forceSpanBookmarks;
	private int noteType;
	private boolean hasTextBeforeBreak;
	private boolean followingBookmark;
	private int columnLimit;
	private WPStyleManager styleHelper;
	private ExportContext layout;
	private Element bodyElement;
	private Element bodyElement2;
	private ExportContext2 fileHelper;
	private int rowIndex;
	private DoorsSheet table;
	private int colorIndex;
	private IntList attrCacheH;
	private IntList attrCacheE;
	private String baseAddress;
	private Vector<String> authorNames;
	private IntList bufferX;
	private ElementRecord lastField;
	private ElementRecord currentField;
	private Vector<String> bookmarks = new Vector<String>();
	private Vector<String> linkTargets;
	private Vector<ElementRecord> fields_Fieldstack;
	private Vector<ElementRecord> field_fields = new Vector<ElementRecord>();
	private Vector<Long> exportedShapes;
	private Vector<Long> offsets;

	private Vector<Long> bookmarkStarts3;
	private Vector<Long> bookmarkEnds3;
	private Vector<Long> bookmarkPositions;
	private Vector<String> bookmarkNames2;
	private Vector<Long> fieldStarts;
	private Vector<Long> fieldEnds;
	private Vector<String> fieldNames;
	private Vector<Long> breakPositions;
	private Vector<Long> fieldPositions2;
	private boolean autoNumbering;
	private Vector<ShapeObject> annotations;
	private Vector<Long> commentEnds;
	private boolean hasPendingEnds;
	private VmlShapeWriter backgroundWriter;
	private int footnoteCount;
	private int elementCount;
	private int columnCount;
	private boolean trackChanges;
	private boolean isEndnoteSection;
	protected boolean hasPendingBreak;

	private long lastOffset = -1L;

	private String backgroundValue;
	private int indentLevel;

	private int margin;

	private int depth;

	private void writeBookmarkStarts(Element element, long pos) {
		try {
			long key, pos2;

			// The index advances only when nothing is removed, since removeElementAt shifts the
			// next entry to i.
			for (int i = 0; i < bookmarkStarts3.size();) {
				key = bookmarkStarts3.elementAt(i);
				pos2 = bookmarkEnds3.elementAt(i);
				if (key == pos) {

					if (!layout.spanBookmarks && !forceSpanBookmarks) {
						Element spanElement = element.addElement("a"); //$NON-NLS-1$
						spanElement.addAttribute("name", bookmarkNames2.elementAt(i)); //$NON-NLS-1$	
					} else {
						Element spanElement = element.addElement("SPAN"); //$NON-NLS-1$
						DefaultIValue prop = new DefaultIValue();
						prop.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
						CompoundAttribute attr = new CompoundAttribute("style", prop); //$NON-NLS-1$
						spanElement.add(attr);
					}


					// An empty bookmark (start equals end) is fully written by the marker above,
					// so it is removed now rather than waiting for writeBookmarkEnds.
					if (key == pos2) {
						bookmarkNames2.removeElementAt(i);
						bookmarkStarts3.removeElementAt(i);
						bookmarkEnds3.removeElementAt(i);
						continue;
					}
				}
				i++;
			}

			// With no bookmarks left, trackChanges is cleared and writeTextRun stops splitting
			// text.
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * While bookmarks are open, text is split at break and field positions so each piece can carry
	 * the bookmark spans covering it. A null split result becomes an empty list, and any result
	 * under two entries gets the whole text appended.
	 */
	private void writeTextRun(Element element, Element2 element2,
			long writtenStart, String text) throws Exception {
		if (trackChanges) {
			linkTargets = BookmarkSupport.splitText(text,
					writtenStart, writtenStart + text.length(),
					breakPositions, fieldPositions2);
			if (linkTargets == null) {
				linkTargets = new Vector<String>();
			}
			if (linkTargets.size() < 2) {
				linkTargets.addElement(text);
			}
			writeSegments(element, element2, writtenStart);
			// linkTargets is shared state and must be emptied before the next run.
			linkTargets.clear();
		} else {
			writeElement(element, element2, writtenStart, text);
		}
	}

	/**
	 * Empty bookmarks follow the spanBookmarks setting, while non-empty ones always close with a
	 * SPAN marker. Written entries are removed, so i advances only on a miss.
	 */
	private void writeBookmarkEnds(Element element, long pos) {
		try {
			long pos1, pos2;
			for (int i = 0; i < bookmarkEnds3.size();) {
				pos1 = bookmarkStarts3.elementAt(i);
				pos2 = bookmarkEnds3.elementAt(i);
				if (pos2 == pos) {
					if (pos1 == pos2) {
						if (!layout.spanBookmarks && !forceSpanBookmarks) {
							Element spanElement = element.addElement("a"); //$NON-NLS-1$
							spanElement.addAttribute("name", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
						} else {
							Element spanElement = element.addElement("SPAN"); //$NON-NLS-1$
							DefaultIValue prop = new DefaultIValue();
							prop.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
							CompoundAttribute attr = new CompoundAttribute(
									"style", prop); //$NON-NLS-1$
							spanElement.add(attr);
						}
					} else {
						Element spanElement = element.addElement("SPAN"); //$NON-NLS-1$
						DefaultIValue prop = new DefaultIValue();
						prop.addAttribute("mso-bookmark", bookmarkNames2.elementAt(i)); //$NON-NLS-1$
						CompoundAttribute attr = new CompoundAttribute("style", prop); //$NON-NLS-1$
						spanElement.add(attr);
					}
					bookmarkNames2.removeElementAt(i);
					bookmarkStarts3.removeElementAt(i);
					bookmarkEnds3.removeElementAt(i);
				} else {
					i++;
				}
			}
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writePageStyle(Element2 element2) {
		Element pageElement = bodyElement2.addSpeicalElement("@page", (short) 20);

		DefaultIValue docProperty = new DefaultIValue(true);
		layout.writePageProperties(element2, docProperty);

		// Avoids an empty style on the @page rule.
		if (docProperty.size() > 0) {
			docProperty.setQuoteStrategy(2);
			CompoundAttribute attr = new CompoundAttribute("style", docProperty);
			pageElement.add(attr);
		}
	}

	/**
	 * Closes bookmarks ending at writtenStart before opening those starting there, so one closing
	 * and one opening at the same offset come out in that order. Then every bookmark spanning the
	 * whole segment nests one more SPAN, and the innermost is returned for the text.
	 */
	private Element wrapBookmarkSpans(Element element, long writtenStart, long writtenEnd) {
		try {
			writeBookmarkEnds(element, writtenStart);
			writeBookmarkStarts(element, writtenStart);
			long pos1, pos2;
			Element spanElement;

			for (int i = 0; i < bookmarkEnds3.size();) {
				pos1 = bookmarkStarts3.elementAt(i);
				pos2 = bookmarkEnds3.elementAt(i);
				if (pos2 > pos1 && pos1 <= writtenStart
						&& pos2 >= writtenEnd) {
					spanElement = element.addElement("SPAN");
					DefaultIValue prop = new DefaultIValue();
					prop
							.addAttribute("mso-bookmark", bookmarkNames2
									.elementAt(i));
					CompoundAttribute attr = new CompoundAttribute("style",
							prop);
					spanElement.add(attr);
					// A bookmark ending at lastOffset is recorded in bookmarks and dropped. The
					// index stays put because removal shifts the next entry into place.
					if (pos2 == lastOffset) {
						bookmarks.add(bookmarkNames2.elementAt(i));
						bookmarkNames2.removeElementAt(i);
						bookmarkStarts3.removeElementAt(i);
						bookmarkEnds3.removeElementAt(i);
					} else {
						i++;
					}
					// Later matches nest inside this span. Example: bookmarks 10..50 and 0..80
					// around segment 20..30 give two nested SPANs.
					element = spanElement;
				} else {
					i++;
				}
			}
			if (bookmarkEnds3.size() == 0) {
				trackChanges = false;
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
		return element;
	}

	/**
	 * Reads the record at the top of the field stack, which is depth entries deep.
	 */
	private void writeRefField(Element element) {
		try {
			int index = depth;
			String refName;
			int pos;
			if (index > 0) {
				ElementRecord ef = fields_Fieldstack.elementAt(index - 1);
				if (ef.index == 71 || ef.index == 73) {
					String text = ef.text.trim();
					if (text.toUpperCase().startsWith("PAGEREF")) { //$NON-NLS-1$
						// The name runs from after the keyword to the first backslash, with quotes
						// stripped. Example: REF "Intro" \h gives Intro.
						refName = text.substring(7);
					} else if (text.toUpperCase().startsWith("REF")) { //$NON-NLS-1$
						refName = text.substring(3);
					} else {
						ef.text = ""; //$NON-NLS-1$
						return;
					}
					pos = refName.indexOf("\\"); //$NON-NLS-1$
					// With no backslash after the name, nothing is written, but the code text is
					// still cleared below.
					if (pos > 0) {
						refName = refName.substring(0, pos).trim();
						if (refName.startsWith("\"")) {//$NON-NLS-1$
							refName = refName.substring(1);
						}
						if (refName.endsWith("\"")) {//$NON-NLS-1$
							refName = refName.substring(0, refName.length() - 1);
						}
						if (refName.length() > 0) {
							element = element.addIFComment("[if gte mso 9]")//$NON-NLS-1$
									.addElement("xml").addElement(//$NON-NLS-1$
											new QName("data", fileHelper.namespace));//$NON-NLS-1$
							// hex data: fixed header, name length, name as two-byte chars, terminator
							StringBuffer sb = new StringBuffer();
							int size = FieldChars.REF_DATA_HEADER.length;
							for (int i = 0; i < size; i++) {
								text = Integer.toHexString(FieldChars.REF_DATA_HEADER[i]);
								sb.append(toTwoDigits(text));
							}
							size = refName.length();
							// The length byte counts the name plus its terminator, so Intro gives
							// 06 followed by 000000.
							sb.append(toTwoDigits(Integer.toHexString(size + 1)));
							sb.append("000000");//$NON-NLS-1$
							for (int i = 0; i < size; i++) {
								text = Integer.toHexString(refName.charAt(i));
								sb.append(toTwoDigits(text));
								sb.append("00");//$NON-NLS-1$
							}
							sb.append("0000");//$NON-NLS-1$
							element.addText(sb.toString().toUpperCase(), false);
						}
					}
				}
				// Cleared on every path once depth is positive, so the same field code is never
				// handled twice.
				ef.text = "";//$NON-NLS-1$
			}
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * The main range is collected before sections are written. Note ranges are collected only when
	 * notes exist.
	 */
	private void writeBody(Element element) throws Exception {
		Element bodyElement = element.addElement("body"); //$NON-NLS-1$
		writeDocumentStyle(bodyElement);
		collectFieldsInRange(0L, 1152921504606846976L);
		collectRowRanges(0L, 1152921504606846976L);
		writeSections(bodyElement);
		if (footnoteCount > 0) {
			collectRowRanges(3458764513820540928L, 4611686018427387904L);
			collectFieldsInRange(3458764513820540928L, 4611686018427387904L);
			// Under forEIOConvert, notes and comments go under the field bodyElement, not the body
			// created here.
			writeFootnoteList(MainControl.forEIOConvert?this.bodyElement:bodyElement);
		}
		if (elementCount > 0) {
			collectRowRanges(4611686018427387904L, 5764607523034234880L);
			collectFieldsInRange(4611686018427387904L, 5764607523034234880L);
			writeEndnotes(MainControl.forEIOConvert?this.bodyElement:bodyElement);
		}
		if (annotations != null) {
			writeComments(MainControl.forEIOConvert?this.bodyElement:bodyElement);
		}
	}

	private Element writeParagraph(Element parent, AttributeSet2 parawph,
			long offset, boolean footnoteFlag) {
		Element paragraphElement = null;
		int textId = styleHelper.getBasedStyle(layout.currentStyle);
		if (textId < 0) {
			textId = 0;
		}
		// Based-style attributes are cached per style index in fontCache. A negative index falls
		// back to 0.
		layout.basedStyleAttributes = (AttributeSet2) fontCache.get(textId);
		if (layout.basedStyleAttributes == null) {
			layout.basedStyleAttributes = new ESimpleAttributeSet(styleHelper.getStyle(textId));
			fontCache.put(textId, layout.basedStyleAttributes);
		}
		int id = styleHelper.getStyleID(layout.basedStyleAttributes
				.getAttributes(document));
		paragraphElement = addParagraphElement(parent, id);
		// These style ids get no class attribute.
		if (id != 1 && id != 2 && id != 3 && id != 4 && id != 5 && id != 6
				&& id != 94 && id != 96 && id != 101) {
			paragraphElement.addAttribute("class", (String) layout.styleClassNames //$NON-NLS-1$
					.get(textId));
		}
		DefaultIValue prop = new DefaultIValue();
		layout.writeParagraphProperties(parawph, prop, paragraphElement,
				offset, footnoteFlag);
		// replaceAttribute overrides whatever text-align writeParagraphProperties set.
		if (MainControl.forEIOConvert) {
			int alignType = styleHelper.getParaAlignType(parawph);
			switch (alignType) {
			case 1:
				prop.replaceAttribute("text-align", "center");
				break;
			case 2:
				prop.replaceAttribute("text-align", "right");
				break;
			case 3:
				prop.replaceAttribute("text-align", "justify");
				prop.replaceAttribute("text-justify", "inter-ideograph");
				break;
			case 4:
				prop.replaceAttribute("text-align", "justify");
				prop.replaceAttribute("text-justify", "distribute-all-lines");
				break;
			default:
				prop.replaceAttribute("text-align", "left"); //$NON-NLS-1$
			}
		}
		// A style attribute is added only when some property was written.
		if (prop.size() > 0) {
			prop.setQuoteStrategy(2);
			CompoundAttribute attr = new CompoundAttribute("style", prop); //$NON-NLS-1$
			paragraphElement.add(attr);
		}
		return paragraphElement;
	}

	private void writeDocumentStyle(Element root) {
		int docFill = ((WPStyleManager)document.getAttributeStyleManager())
				.getDocFill(document);
		String gradientURI = null;
		// A negative docFill means no document fill, so no writer is made.
		if (docFill >= 0) {
			if (backgroundWriter == null) {
				// One writer is reused across calls and re-pointed with setSource. noteType 3
				// selects source 8, anything else 2.
				backgroundWriter = new VmlShapeWriter(
						noteType != 3 ? 2 : 8,
						fileHelper, this);
			} else {
				backgroundWriter.setSource(
						noteType != 3 ? 2 : 8,
						fileHelper, this);
			}
			gradientURI = backgroundWriter.resolveFill(root,
					table.getParent().getSharedAttrLib(),
					268435479, docFill);
		}
		try {
			if (docFill >= 0) {
				SharedAttrLib lib = table.getParent()
						.getSharedAttrLib();
				if (FillPaintKit.isGradientFill(lib, 268435479,
						docFill)) {
					int fillType = FillPaintKit.getFillType(
							lib, 268435479, docFill);
					// Fill type -1 uses the base colour, falling back to white. Under
					// forEIOConvert, backgroundValue is still stored but no attribute is written.
					if (fillType == -1) {
						backgroundValue = HtmlUtils.toHexColor(
								FillPaintKit.getBaseColor(lib, 268435479,
										docFill), "white"); //$NON-NLS-1$
						if (!MainControl.forEIOConvert)
							root.addAttribute("bgcolor", backgroundValue); //$NON-NLS-1$
					} else {
						root.addAttribute("bgcolor", "white"); //$NON-NLS-1$ //$NON-NLS-2$
						// A background image is set only for fill types 1 or 3 with a resolved
						// URI.
						if (gradientURI != null
								&& (fillType == 1 || fillType == 3)) {
							backgroundValue = gradientURI;
							if (!MainControl.forEIOConvert)
								root.addAttribute("background", //$NON-NLS-1$
										gradientURI);
						}
					}
				}
			}

			DefaultIValue docProperty = new DefaultIValue();
			docProperty.setQuoteStrategy(2);
			if (MainControl.forEIOConvert) {
				docProperty.addAttribute("background", "#808080");
				docProperty.addAttribute("text-align", "center");
			}
			// tab-interval is always present, so the style attribute is never empty.
			docProperty.addAttribute("tab-interval", Float
					.toString(styleHelper.getDocTab(document))
					+ "pt");
			if (styleHelper.isOnlyCompressPunctuationSpace(document)) {
				docProperty.addAttribute("text-justify-trim", "punctuation");
			}
			CompoundAttribute attr = new CompoundAttribute("style",
					docProperty);
			root.add(attr);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeFloatingObjects(ParagraphElement element) {
		if (layout.rootView == null
				|| MainControl.forEIOConvert) {
			return;
		}

		if (element == null) {
			return;
		}

		long pos = element.getStartOffset(document);
		PageContainerView container = BorderUtil.findView(
				layout.rootView, pos, false);
		// A type 4 container is narrowed to the cell view at pos.
		if (container != null
				&& container.getType() == 4) {
			container = TableSpanUtil.findCellView(container, pos, false);
		}
		// Follows the fragment chain so every piece of a split container is written.
		while (container != null) {
			writeFootnoteBody(container);
			container = (PageContainerView) container.getNextFrag();
		}
	}

	private void writeSegments(Element element, Element2 element2,
			long writtenStart) throws Exception {
		int size = linkTargets.size();
		for (int i = 0; i < size; i++) {
			String trackChangesText = linkTargets
					.elementAt(i);
			// Offsets advance by each piece's length. Example: ab and cde from 100 cover 100..102
			// and 102..105.
			long writtenEnd = writtenStart + trackChangesText.length();
			Element tempElem = element;
			if (trackChanges) {
				tempElem = wrapBookmarkSpans(element,
						writtenStart, writtenEnd);
			}
			writeElement(tempElem, element2, writtenStart,
					trackChangesText);
			writtenStart = writtenEnd;
		}
	}

	/**
	 * Type 0 opens the field and type 1 closes it; any other type writes nothing.
	 */
	private void writeLinkField(Element element, Element2 element2,
			int position, int type) {
		Element spanElement, commentElement;
		if (type == 0) {
			// Entries are removed from authorNames and bufferX together so the two lists stay
			// parallel.
			String temp = authorNames.elementAt(position);
			int layoutFlag = bufferX.get(position);
			authorNames.removeElementAt(position);
			bufferX.removeAt(position);
			StringBuffer fieldCodeBuffer = new StringBuffer(
					"LINK Word.Document.8 \""); //$NON-NLS-1$
			StringBuffer sb = new StringBuffer();
			// Backslashes are doubled inside the quoted path. Example: C:\a becomes C:\\a.
			for (int i = 0; i < baseAddress.length(); i++) {
				char ch = baseAddress.charAt(i);
				if (ch == '\\')
					sb.append('\\');
				sb.append(ch);
			}
			fieldCodeBuffer
					.append(sb)
					.append("\" ")
					.append(temp)
					.append(layoutFlag == 1 ? " \\a \\r" : " \\a \\t"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			commentElement = element.addIFComment("[if supportFields]"); //$NON-NLS-1$
			spanElement = commentElement.addElement("SPAN"); //$NON-NLS-1$
			spanElement = writeRunProperties(spanElement,
					element2.getAttributes(), false, false);
			writeFieldBegin(spanElement);
			spanElement.addText(fieldCodeBuffer.toString(), false);
			writeFieldSeparator(commentElement);
		} else if (type == 1) {
			commentElement = element.addIFComment("[if supportFields]"); //$NON-NLS-1$
			spanElement = commentElement.addElement("SPAN"); //$NON-NLS-1$
			spanElement = writeRunProperties(spanElement,
					element2.getAttributes(), false, false);
			writeFieldEnd(spanElement);
			if (commentEnds.size() == 0) {
				hasPendingEnds = false;
			}
		}
	}
}
