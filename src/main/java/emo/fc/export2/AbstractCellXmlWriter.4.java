package emo.fc.export2;

import com.android.java.awt.Color;
import emo.commonobj.IntList;
import emo.commonobj.pg.ColorScheme;
import emo.doors.DoorsRegistry;
import emo.doors.SharedAttrLib;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.info.DoorsInfoAccessor;
import emo.fc.table.BookmarkSupport;
import emo.fc.common.FileTool;
import emo.fc.export.ExportConstants;
import emo.fc.export.FormatUtil;
import emo.fc.export.ValueParser;
import emo.fc.export2.shape.LegacyShapeHandler;
import emo.fc.export2.shape.ModernShapeHandler;
import emo.fc.export.shape.ShapeXmlExporter;
import emo.simpletext.view.LayoutState;
import emo.frame.shape.FcShapeLayout;
import emo.fc.util.StringUtil;
import emo.resource.object.PropertiesConstantsObj;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import text.chars.CharCodes;
import app.solid.PinYinInfo;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import emo.fc.export2.DocumentStatistics;

import java.io.File;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import orge.dom4j.Branch;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import orge.dom4j.Namespace;
import org.dom4j.QName;

public abstract class AbstractCellXmlWriter {

	private boolean exportFlag;
	public Namespace primaryNamespace;
	private int[] bookmarkRange;
	private boolean bookmarkActive;
	public Namespace secondaryNamespace;
	public String imagePrefix;
	public Document outputDocument;
	private int pendingCount;
	private int levelCount;
	private Element currentElement;
	private Vector<String> keyEntries;
	protected AttributeSet2 styleContainer;
	protected IntObjectMap styleCache;
	private AttributeSet2 baseAttributes;
	public Namespace tertiaryNamespace;
	private int elementCounter;
	public ShapeXmlExporter fieldHandler;
	protected Vector<String> textEntries;
	private int revisionSpanIndex;
	private Stack<FormatUtil> formatStack;
	protected Vector<String> nameEntries;
	private int revisionXmlLength;
	private int fieldFlag;
	private Vector<int[]> revisionMarks;
	protected Vector<Long> startOffsets;
	private IntList revisionMarkIds;
	public Document2 context;
	private LayoutState layoutState;
	public STAttrStyleManager styleManager;
	protected Vector<String> labelEntries;
	protected Vector<Long> endOffsets;
	public DoorsSheet sheet;
	protected Vector<String> refEntries;
	protected Vector<Long> markOffsets;
	public DoorsSheet cellStore;
	protected int currentLevel;
	protected boolean hasLinkFields;
	protected Vector<String> idEntries;
	public Namespace xsiNamespace;
	protected Vector<Long> commentStarts;
	public Namespace textNamespace;
	protected Vector<String> anchorNames;
	protected IntList lineStyle;
	public ColorScheme colorScheme;
	private boolean autoNumbering;
	private Vector<Long> rangeOffsets;
	private IntList pendingIds;
	private IntList levelIds;
	public String outputDir;
	private int recordCount;
	private IntList styleIds;
	public Element rootElement;
	public Document contentDocument;
	public Element bodyElement;
	public int docType = -1;
	private int[] imageRange = new int[3];
	public DoorsWorkbook docContext;
	public String currentTitle;
	public SharedAttrLib colorTable;

	/**
	 * Writes one run. The link region is synchronised first, then link fields, then revision
	 * marks, then the text. The markers go into parent before the text, so they bracket the run.
	 */
	private Element writeElement(Element parent, Element2 element,
			long globalOffset, String text) throws Exception {
		AttributeSet2 attrs = element.getAttributes();

		// readActionFlags fills imageRange and reports whether the run carries a link. For docType
		// 1 without that flag, the link is looked up by offset instead.
		boolean imageActive = readActionFlags(attrs, imageRange);
		if (!imageActive && docType == 1) {
			int linkPanelId = resolveLinkPointer(attrs, globalOffset);
			// Both -1 and Integer.MAX_VALUE mean no link panel.
			if (linkPanelId > -1 && linkPanelId != Integer.MAX_VALUE) {
				imageRange[0] = styleManager.getAttribute(attrs.getOtherAttr(), 32727);
				imageRange[1] = styleManager.getAttribute(attrs.getOtherAttr(), 32726);
				imageRange[2] = linkPanelId;
				imageActive = true;
			}
		}

		// Close the open link region, or reopen it when the link range changes
		if (bookmarkActive) {
			// A run without a link closes the region and clears its id and range, so the next
			// linked run opens a fresh region.
			if (!imageActive) {
				addRegionEnd(parent, true, imagePrefix);
				bookmarkActive = imageActive;
				imagePrefix = null;
				bookmarkRange = null;
			} else if (!sameRange(bookmarkRange, imageRange)) {
				addRegionEnd(parent, true, imagePrefix);
				imagePrefix = nextHyperlinkId();
				// imageRange is reused for every run, so the region keeps a copy to compare later
				// runs against.
				bookmarkRange = copyAttrs(imageRange);
				bookmarkActive = imageActive;
				addRegionStart(parent, imagePrefix, ExportConstants.REGION_NAMES[2], ExportConstants.REGION_NAMES[2]);
			}
		} else {
			if (imageActive) {
				imagePrefix = nextHyperlinkId();
				bookmarkRange = copyAttrs(imageRange);
				bookmarkActive = imageActive;
				addRegionStart(parent, imagePrefix, ExportConstants.REGION_NAMES[2], ExportConstants.REGION_NAMES[2]);
			}
		}

		if (hasLinkFields) {
			removeRevisionMark(parent, attrs, globalOffset, 1);
			removeRevisionMark(parent, attrs, globalOffset, 0);
		}

		// process revision
		int[] revisionInfo = styleManager.getRevision(attrs);
		if (revisionInfo != null) {
			writeRevisions(parent, revisionInfo);
		} else if (this.revisionXmlLength != 0) {
			// Without revision info, every open span is closed last-opened first, so the end
			// markers nest inside their starts. The counters and lists are then reset so the next
			// revised run starts clean.
			for (int i = revisionXmlLength - 1; i >= 0; i--) {
				int count = revisionMarkIds.valueAt(i);
				addRevisionEnd(parent, count);
			}
			this.revisionXmlLength = 0;
			revisionMarkIds.clear();
			revisionMarks.clear();
		}

		// Field text goes through processFieldText only when autoNumbering is set. That call may
		// return a different parent, and this method returns it to the caller.
		if (autoNumbering && styleManager.isField(attrs)) {
			parent = processFieldText(parent, element, globalOffset, text);
		} else {
			writeCharByStyle(parent, attrs, globalOffset, text);
		}

		return parent;
	}

	private void addRegionStart(Element parent, String id, String name, String type) {
		// The marker is placed inside the sentence element returned here, not directly under the
		// given parent.
		parent = ensureSentenceElement(parent);
		Element element = parent.addElement(new QName("\u533a\u57df\u5f00\u59cb_4165", textNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26_4100", id);
		if (name != null) {
			element.addAttribute("\u540d\u79f0_4166", name);
		}
		element.addAttribute("\u7c7b\u578b_413B", type);
	}

	/**
	 * With emitPositions set, the stored bookmarkRange is written before the end marker, so this
	 * must run before bookmarkRange is cleared.
	 */
	private void addRegionEnd(Element parent, boolean emitPositions, String id) {
		if (emitPositions) {
			writeHyperlink(bookmarkRange);
		}
		parent = ensureSentenceElement(parent);
		Element element = parent.addElement(new QName("\u533a\u57df\u7ed3\u675f_4167", textNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26\u5f15\u7528_4168", id);
	}

	/**
	 * Builds the metadata part and writes it to outputDir/_meta/meta.xml. Any exception is logged
	 * and swallowed, so export goes on without metadata. Null or empty text values are skipped,
	 * but the edit count and edit time are always written, even when zero.
	 */
	private void writeMetadata() {
		try {
			DoorsRegistry.registerBook(docContext);
			Namespace ns = new Namespace("\u5143", "http://schemas.uof.org/cn/2009/metadata");
			Document document = DocumentHelper.createDocument();
			Element rootElement = document.addElement(new QName(
					"\u5143\u6570\u636e_5200", ns));
			rootElement.add(xsiNamespace);
			rootElement.addAttribute(new QName("schemaLocation",xsiNamespace),
					"http://schemas.uof.org/cn/2009/metadata D:\\UOF\\uof2_schema\\\u5143\u6570\u636e.xsd");
			String title = DoorsInfoAccessor.getTitle(docContext);
			if (StringUtil.isNotEmpty(title)) {
				rootElement.addElement(new QName("\u6807\u9898_5201", ns)).addText(title);
			}
			String subject = DoorsInfoAccessor.getLocation(docContext);
			if (StringUtil.isNotEmpty(subject)) {
				rootElement.addElement(new QName("\u4e3b\u9898_5202", ns)).addText(subject);
			}
			String creator = DoorsInfoAccessor.getVersion(docContext);
			if (StringUtil.isNotEmpty(creator)) {
				rootElement.addElement(new QName("\u521b\u5efa\u8005_5203", ns)).addText(
								creator);
				// The same value fills both the creator and the author elements.
				rootElement.addElement(new QName("\u4f5c\u8005_5204", ns)).addText(creator);
			}
			String userName = DoorsInfoAccessor.getUserName();
			if (StringUtil.isNotEmpty(userName)) {
				rootElement.addElement(new QName("\u6700\u540e\u4f5c\u8005_5205", ns)).addText(
								userName);
			}
			String keywords = DoorsInfoAccessor.getKeywords(docContext);
			if (StringUtil.isNotEmpty(keywords)) {
				rootElement.addElement(new QName("\u6458\u8981_5206", ns)).addText(keywords);
			}
			String dateStr = BookmarkSupport.formatDateTime(DoorsInfoAccessor.getModifiedTime(docContext));
			if (StringUtil.isNotEmpty(dateStr)) {
				rootElement.addElement(new QName("\u521b\u5efa\u65e5\u671f_5207", ns)).addText(
								dateStr);
			}
			int totalEditCount = DoorsInfoAccessor.getPages(docContext);
			rootElement.addElement(new QName("\u7f16\u8f91\u6b21\u6570_5208", ns)).addText(
							Integer.toString(totalEditCount));
			long totalEditTime = DoorsInfoAccessor.getTotalTime(docContext);
			rootElement.addElement(new QName("\u7f16\u8f91\u65f6\u95f4_5209", ns)).addText(
							ValueParser.formatMillis(totalEditTime));
			rootElement.addElement(new QName("\u521b\u5efa\u5e94\u7528\u7a0b\u5e8f_520A", ns))
					.addText("Example Suite".concat(" 2013"));
			String category = DoorsInfoAccessor.getComment(docContext);
			if (StringUtil.isNotEmpty(category)) {
				rootElement.addElement(new QName("\u5206\u7c7b_520B", ns)).addText(category);
			}
			rootElement.addElement(new QName("\u6587\u6863\u6a21\u677f_520C", ns)).addText(
							"Normal.eit");
			// dateStr is reused here for the owner value, which is not a date.
			dateStr = DoorsInfoAccessor.getOwner(docContext);
			if (StringUtil.isNotEmpty(dateStr)) {
				rootElement.addElement(new QName("\u5173\u952e\u5b57\u96c6_520D", ns))
						.addElement(new QName("\u5173\u952e\u5b57_520E", ns)).addText(dateStr);
			}
			String names[] = docContext.getSheetNames();
			if (names != null && names.length > 0) {
				Branch dataSet = rootElement.addElement(new QName(
						"\u7528\u6237\u81ea\u5b9a\u4e49\u5143\u6570\u636e\u96c6_520F", ns));
				int namesLen = names.length;
				for (int i = 0; i < namesLen; i++) {
					// keywords and userName are reused for each custom property's type and value.
					keywords = (String) docContext
							.getOption(names[i].concat(".type"));
					userName = (String) docContext.getOption(names[i]
							.concat(".value"));
					// A property with an empty value is skipped entirely, even if it has a type.
					if (StringUtil.isNotEmpty(userName)) {
						Element meta = dataSet.addElement(new QName(
								"\u7528\u6237\u81ea\u5b9a\u4e49\u5143\u6570\u636e_5210", ns));
						meta.addAttribute("\u540d\u79f0_5211", names[i]);
						int typeIdx = ValueParser.typeIndexOf(PropertiesConstantsObj.TYPE_ARRAY,
								keywords);
						// Unknown types and indexes above 3 fall back to index 0.
						if (typeIdx < 0 || typeIdx > 3) {
							typeIdx = 0;
						}
						meta.addAttribute("\u7c7b\u578b_5212",
								ExportConstants.TYPE_NAMES[typeIdx]);
						meta.addText(userName);
					}
				}
			}
			String company = DoorsInfoAccessor.getSubject(docContext);
			if (StringUtil.isNotEmpty(company)) {
				rootElement.addElement(new QName("\u516c\u53f8\u540d\u79f0_5213", ns)).addText(
								company);
			}
			String manager = DoorsInfoAccessor.getAuthor(docContext);
			if (StringUtil.isNotEmpty(manager)) {
				rootElement.addElement(new QName("\u7ecf\u7406\u540d\u79f0_5214", ns)).addText(
								manager);
			}
			if (docType == 1) {
				SimpleTextView textView = TextControl.getInstance()
						.getEWord(context);
				if (textView != null) {
					List<?> stats = DocumentStatistics.collect(textView);
					// At least ten entries are required before any of indexes 1 to 8 are read.
					if (stats != null && stats.size() > 9) {
						String pageCount = stats.get(1).toString();
						if (StringUtil.isNotEmpty(pageCount)) {
							rootElement.addElement(new QName("\u9875\u6570_5215", ns)).addText(pageCount);
						}
						String wordCount = stats.get(2).toString();
						if (StringUtil.isNotEmpty(wordCount)) {
							rootElement.addElement(new QName("\u5b57\u6570_5216", ns))
									.addText(wordCount);
						}
						String enWordCount = stats.get(7).toString();
						if (StringUtil.isNotEmpty(enWordCount)) {
							rootElement.addElement(new QName("\u82f1\u6587\u5b57\u7b26\u6570_5217", ns)).addText(enWordCount);
						}
						String chWordCount = stats.get(8).toString();
						if (StringUtil.isNotEmpty(chWordCount)) {
							rootElement.addElement(new QName("\u4e2d\u6587\u5b57\u7b26\u6570_5218", ns)).addText(chWordCount);
						}
						String lineCount = stats.get(6).toString();
						if (StringUtil.isNotEmpty(lineCount)) {
							rootElement.addElement(new QName("\u884c\u6570_5219", ns)).addText(lineCount);
						}
						String paragraphCount = stats.get(5).toString();
						if (StringUtil.isNotEmpty(paragraphCount)) {
							rootElement.addElement(new QName("\u6bb5\u843d\u6570_521A", ns)).addText(paragraphCount);
						}
					}
				}
			}
			String metaDir = outputDir + File.separator + "_meta";
			FileTool.makeDir(metaDir);
			writeDocumentToFile(metaDir + File.separator + "meta.xml", document);
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	/**
	 * revisionSpanIndex is pre-incremented, so ids start at 1 and one index names both the span
	 * and its revision info. For example, the third span gets formatRef("xd", 3) and
	 * formatRef("rev", 3).
	 */
	private void addRevisionStart(Element parent, int name, String str, int revisionValue) {
		Element element = parent.addElement(new QName("\u4fee\u8ba2\u5f00\u59cb_421F", textNamespace));
		element.addAttribute("\u6807\u8bc6\u7b26_4220", ValueParser.formatRef("xd", ++revisionSpanIndex));
		// revisionValue 2 maps to delete, 12 maps to format, and every other value maps to insert.
		String value = revisionValue == 2 ? "delete" : (revisionValue == 12 ? "format" : "insert");
		element.addAttribute("\u7c7b\u578b_4221", value);
		value = ValueParser.formatRef("rev", revisionSpanIndex);
		element.addAttribute("\u4fee\u8ba2\u4fe1\u606f\u5f15\u7528_4222", value);
		addRevisionInfo(value, name, str);
	}

	/**
	 * Writes note references chunk by chunk. Each pass advances globalOffset and shrinks len by
	 * the chunk size. The loop ends when the next chunk is empty or longer than the remaining
	 * text.
	 */
	private void writeNotes(Element parent, String str, long globalOffset, AttributeSet2 attrs, boolean isFootnote) {
		Element element;
		int len = str.length();
		// Note elements are produced only when fieldFlag is 0. Otherwise the reference is written
		// as text or as the empty marker element.
		boolean firstGlyphed = fieldFlag == 0;
		int noteLocation = styleManager.getNoteTextType(attrs);
		int dataLen = BookmarkSupport.nextChunkLength(context, noteLocation, globalOffset, len, isFootnote);
		// write the note references chunk by chunk
		while (len > 0 && dataLen > 0 && dataLen <= len) {
			String noteStr = context.getTextString(globalOffset, dataLen);
			writeRangeMarks(parent, globalOffset);
			if (firstGlyphed) {
				Element2 notePtr = isFootnote ? context.getFootNote(globalOffset)
						: context.getEndNote(globalOffset);
				if (notePtr != null) {
					element = isFootnote ? parent.addElement(new QName(
							"\u811a\u6ce8_4159", textNamespace)) : parent.addElement(new QName(
							"\u5c3e\u6ce8_415A", textNamespace));
					if (isFootnote) {
						// writeComposeElement gets 3 for footnotes and 4 for endnotes.
						writeComposeElement(element, (ComposeElement) notePtr, 3, null);
					} else {
						writeComposeElement(element, (ComposeElement) notePtr, 4, null);
					}
					// With noteLocation 1, the reference text is written neither as an attribute
					// nor as text.
					if (noteLocation != 1) {
						element.addAttribute("\u5f15\u6587\u4f53_4157", noteStr);
					}
				} else if (noteLocation != 1) {
					writeWithRevisionBreaks(parent, noteStr, globalOffset);
				} else {
					parent.addElement(new QName("\u5f15\u6587\u7b26\u53f7_4164", textNamespace));
				}
			} else if (noteLocation != 1) {
				writeWithRevisionBreaks(parent, noteStr, globalOffset);
			} else {
				parent.addElement(new QName("\u5f15\u6587\u7b26\u53f7_4164", textNamespace));
			}
			globalOffset += dataLen;
			len -= dataLen;
			dataLen = BookmarkSupport.nextChunkLength(context, noteLocation, globalOffset, len, isFootnote);
		}
	}

	/**
	 * name must be the index given to addRevisionStart, so that formatRef("xd", name) points back
	 * at the matching start id.
	 */
	private void addRevisionEnd(Element parent, int name) {
		parent.addElement(new QName("\u4fee\u8ba2\u7ed3\u675f_4223", textNamespace)).addAttribute(
				"\u5f00\u59cb\u6807\u8bc6\u5f15\u7528_4224", ValueParser.formatRef("xd", name));
	}

	/**
	 * A null shape is ignored. fieldHandler must be a ModernShapeHandler for docType 1 and a
	 * LegacyShapeHandler for docType 0. A mismatch throws ClassCastException, which is caught and
	 * logged. Other docTypes write nothing.
	 */
	private void writeObject(Element parent, ShapeObject shape) {
		if (shape == null) {
			return;
		}
		try {
			if (docType == 1) {
				((ModernShapeHandler) fieldHandler).prepare(shape);
				((ModernShapeHandler) fieldHandler).writeShapeTo(parent, shape);
			} else if (docType == 0) {
				((LegacyShapeHandler) fieldHandler).prepare(shape);
				((LegacyShapeHandler) fieldHandler).writeShapeTo(parent, shape);
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	/***************************************************************************
	 * Adds a space element; the count is written only for more than one space.
	 * 
	 * @param parent
	 * @param width
	 **************************************************************************/
	private void addSpace(Element parent, int width) {
		Element element = parent.addElement(new QName("\u7a7a\u683c\u7b26_4161", textNamespace));
		if (width > 1) {
			element.addAttribute("\u4e2a\u6570_4162", Integer.toString(width));
		}
	}

	/***************************************************************************
	 * Gets the underline or font color of a run.
	 * 
	 * @param glyphAttrs
	 *            attributes of the run
	 * @param cellAttrs
	 *            attributes of the paragraph, used as fallback
	 * @param newDefined
	 *            true for the underline color, false for the font color
	 * @return the color, or null if none is found
	 **************************************************************************/
	private Color getUnderlineOrFontColor(AttributeSet2 glyphAttrs, AttributeSet2 cellAttrs, boolean newDefined) {
		// Lookup order is the run's own attribute, then the paragraph's scheme color, then the
		// scheme color of the paragraph's based style. Only scheme slots 0 to 7 are resolved
		// through colorScheme. A missing scheme or an out-of-range slot falls back to the explicit
		// color at run level, but yields null at paragraph and style level.
		if (glyphAttrs != null) {
			if ((newDefined && (AttributeUtil.hasAttribute(glyphAttrs,
					-299, context) || AttributeUtil.hasAttribute(glyphAttrs,
					-266, context)))
					|| (!newDefined && (AttributeUtil.hasAttribute(glyphAttrs,
							-303, context) || AttributeUtil
							.hasAttribute(glyphAttrs, -7,
									context)))) {
				int slotIdx = newDefined ? styleManager
						.getUnderlineColorScheme(glyphAttrs) : styleManager.getFontColorScheme(glyphAttrs);
				if (colorScheme != null && slotIdx >= 0 && slotIdx <= 7) {
					return colorScheme.getSchemeValue(slotIdx);
				}
				return newDefined ? styleManager.getUnderlineColor(glyphAttrs) : styleManager
						.getFontColor(glyphAttrs);
			} else if ((newDefined && AttributeUtil.hasAttribute(cellAttrs,
					-266, context))
					|| (!newDefined && AttributeUtil.hasAttribute(cellAttrs,
							-7, context))) {
				// scheme color of the paragraph
				int slotIdx = newDefined ? styleManager
						.getUnderlineColorScheme(cellAttrs) : styleManager.getFontColorScheme(cellAttrs);
				if (colorScheme != null && slotIdx >= 0 && slotIdx <= 7) {
					return colorScheme.getSchemeValue(slotIdx);
				}
			} else if ((newDefined && !AttributeUtil.hasAttribute(cellAttrs,
					-299, context))
					|| (!newDefined && !AttributeUtil.hasAttribute(cellAttrs,
							-303, context))) {
				// scheme color of the paragraph's based style
				int styleId = styleManager.getBasedStyle(cellAttrs);
				// A style id of 0 or less means there is no based style to consult.
				if (styleId > 0) {
					short[] shorts = (short[]) cellStore.getCellObjectForFC(
							50, styleId);
					if (shorts != null) {
						ESimpleAttributeSet sset = new ESimpleAttributeSet(shorts);
						if ((newDefined && AttributeUtil
								.hasShortAttribute(shorts, -266))
								|| (!newDefined && AttributeUtil
										.hasShortAttribute(shorts, -7))) {
							int slotIdx = newDefined ? styleManager
									.getUnderlineColorScheme(sset) : styleManager
									.getFontColorScheme(sset);
							if (colorScheme != null && slotIdx >= 0
									&& slotIdx <= 7) {
								return colorScheme.getSchemeValue(slotIdx);
							}
						}
					}
				}
			}
		}
		return null;
	}

	private void addTextNode(Element parent, String text) {
		parent = parent.addElement(
				new QName("\u6587\u672c\u4e32_415B", textNamespace))
				.addText(text);
	}

	/**
	 * For docType 2, a missing based style (0 or less) becomes style 1. Otherwise, when not
	 * fromStyle, a negative id becomes 0. Only a fromStyle call with a negative id writes no style
	 * reference and leaves styleContainer unchanged.
	 */
	private void writeParagraphProperties(Element parent, AttributeSet2 attrs, boolean fromStyle) {
		Element element = parent.addElement(new QName("\u6bb5\u843d\u5c5e\u6027_419B",
				textNamespace));
		int styleId = styleManager.getBasedStyle(attrs);

		if (styleId <= 0 && docType == 2) {
			styleId = 1;
		}
		if (!fromStyle && styleId < 0) {
			styleId = 0;
		}

		// styleContainer is set here as a side effect before the paragraph attributes are written.
		if (styleId >= 0) {
			if (docType == 1) {
				// styles are cached by id
				styleContainer = (AttributeSet2) styleCache.get(styleId);
				if (styleContainer == null) {
					styleContainer = new ESimpleAttributeSet(styleManager
							.getStyle(styleId));
					styleCache.put(styleId, styleContainer);
				}
				String id = "id";
				element.addAttribute("\u5f0f\u6837\u5f15\u7528_419C", ValueParser.formatRef(id,
						styleId));
			} else {
				short[] sset = styleManager.getStyle(styleId);
				// A null style is treated as an empty attribute set.
				sset = sset == null ? CharCodes.emptyShorts : sset;
				styleContainer = new ESimpleAttributeSet(sset);
				if (docType == 2) {
					String id = ExportConstants.STYLE_NAMES[5];
					element.addAttribute("\u5f0f\u6837\u5f15\u7528_419C", ValueParser.formatRef(id,
							styleId));
				}
			}
		}
		writeParagraphAttributes(element, attrs, null, -1);
	}

	/**
	 * Returns an empty array for null rather than null. Otherwise it returns a new array holding
	 * the same values.
	 */
	private int[] copyAttrs(int[] attrs) {
		if (attrs == null) {
			return new int[0];
		}
		int size = attrs.length;
		int[] result = new int[size];
		System.arraycopy(attrs, 0, result, 0, size);
		return result;
	}

	private Element addParagraphContainer(Element parent) {
		return parent.addElement(new QName("\u57df\u4ee3\u7801_419F", textNamespace)).addElement(
				new QName("\u6bb5\u843d_416B", textNamespace));
	}

	/**
	 * Mode 0 opens the field and consumes entry kind from both anchorNames and lineStyle. Both
	 * entries are removed at the same index so the two lists stay parallel. Mode 1 closes the
	 * field, and other modes write nothing.
	 */
	private void writeLinkField(Element parent, AttributeSet2 attrs, int kind, int mode) {
		Element element;
		if (mode == 0) {
			beginField(parent, "link", false);
			Branch content = addParagraphContainer(parent);
			String ref = anchorNames.elementAt(kind);
			int Type = lineStyle.get(kind);
			anchorNames.removeElementAt(kind);
			lineStyle.removeAt(kind);
			StringBuffer buffer = new StringBuffer("LINK Word.Document.8 \"");
			// backslashes in the path are doubled
			StringBuffer currentTitleBuf = new StringBuffer();
			// currentTitle must be non-null. Each backslash is doubled, so C:\a\b becomes C:\\a\\b
			// inside the quotes.
			int titleLen = currentTitle.length();
			for (int i = 0; i < titleLen; i++) {
				char c = currentTitle.charAt(i);
				if (c == '\\') {
					currentTitleBuf.append('\\');
				}
				currentTitleBuf.append(c);
			}
			buffer = buffer.append(currentTitleBuf).append("\" ").append(ref)
					.append(Type == 1 ? " \\a \\r" : " \\a \\t");
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			addTextNode(element, buffer.toString());
		} else if (mode == 1) {
			endField(parent);
			if (commentStarts.size() == 0) {
				// hasLinkFields is cleared only once commentStarts is empty.
				hasLinkFields = false;
			}
		}
	}

	/**
	 * Writes ruby text as an EQ field made of three sentences: the switch prefix, the ruby text,
	 * and a suffix that closes the parentheses around codeText. Any exception is logged and not
	 * rethrown.
	 */
	private void writeEquationField(Element parent, AttributeSet2 attrs, String codeText) {
		Element element;
		try {
			PinYinInfo rubyInfo = styleManager.getPinYin(
					attrs);
			String rubyText = rubyInfo.getText();
			int alignment = rubyInfo.getAlignment();
			float yOffset = rubyInfo.getOffset();
			Color rubyColor = rubyInfo.getColor(colorTable);
			// When the ruby has no color of its own, the run's font color is used instead,
			// resolved against baseAttributes when they are set.
			if (rubyColor == null) {
				if (baseAttributes != null) {
					rubyColor = styleManager.getFontColor(attrs, baseAttributes);
				} else {
					rubyColor = styleManager.getFontColor(attrs);
				}
			}
			String EquationName = rubyInfo.getFontName(colorTable);
			float EquationSZ = rubyInfo.getFontSize(colorTable);
			// Alignment 0 stays 0 and any other value is shifted by 2, so alignment 1 gives jc3.
			// The ruby font size is doubled and truncated, so 10.5 gives hps21. The up offset is
			// the run's font size plus yOffset minus 1, truncated, so 12 + 0.5 - 1 gives 11.
			StringBuffer prefix = new StringBuffer("EQ \\* jc")
					.append(alignment == 0 ? 0 : alignment + 2).append(
							" \\* \"Font:").append(EquationName).append(
							"\" \\* hps").append((int) (EquationSZ * 2))
					.append(" \\o\\ad(\\s\\up ").append(
							(int) (styleManager.getFontSize(attrs,
									baseAttributes)
									+ yOffset - 1)).append("(");
			beginField(parent, "Eq", false);
			Branch content = addParagraphContainer(parent);
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			elementCounter++;
			writeRevisionRuns(element, attrs);
			addTextNode(element, prefix.toString());
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			elementCounter++;
			// Only the middle sentence uses a copy of attrs carrying the ruby color. The first and
			// last sentences keep the run's own attributes.
			AttributeSet2 rubyAttrs = new ESimpleAttributeSet(attrs,
					context);
			styleManager.setFontColor((ESimpleAttributeSet) rubyAttrs,
					rubyColor);
			if (docType == 2) {
				styleManager
						.setFontColorScheme(
								(ESimpleAttributeSet) rubyAttrs,
								-1);
			}
			writeRevisionRuns(element, rubyAttrs);
			addTextNode(element, rubyText);

			StringBuffer suffix = new StringBuffer(")").append(",").append(
					codeText).append(")");
			element = content.addElement(new QName("\u53e5_419D", textNamespace));
			elementCounter++;
			writeRevisionRuns(element, attrs);
			addTextNode(element, suffix.toString());
			endField(parent);
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

}
