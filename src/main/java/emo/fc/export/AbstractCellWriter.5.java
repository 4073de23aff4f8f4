package emo.fc.export;

import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.wp.pastelink.PasteLinkHandler;
import doc.model.api.AttributeSet2;
import doc.model.api.Document2;
import doc.model.api.Element2;
import text.chars.CharCodes;

import java.io.FileOutputStream;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.io.EXMLWriter;

/**
 * Writes document paragraphs, bookmarks, users and revisions as XML elements.
 */
public abstract class AbstractCellWriter {
	protected STAttrStyleManager styleManager;
	protected Element currentElement;
	protected Element autoNumberSet;
	protected Document2 docContext2;
	protected Vector<Boolean> lineFlags;
	protected Vector<Long> itemOffsets;
	protected Vector<Long> bookmarkOffsets;
	protected IntList fieldTypes;
	protected IntList fieldIds;
	protected DoorsSheet tableModel;
	protected DoorsSheet docTable;
	protected SharedAttrLib docContext;
	protected Element rootElement;
	private Vector<Long> bookmarkStarts;
	private Vector<Long> bookmarkEnds;
	
	private Vector<Long> borderIdsB;
	private Vector<Long> borderIdsA;
	private Vector<String> attrNames;
	private Worksheet sheetRef;
	private AttributeSet2 baseAttrs;
	protected AttributeSet2 basedStyleAttrs;
	private Vector<String> attrValues;
	private Vector<String> borderNamesA;
	private Vector<String> fontNames = new Vector<>();
	private Vector<String> fieldNames;
	protected int attrSeq;
	protected IntList attrIndexSet;

	private int bracketIdCounter;
	private int elementCount = 0;
	protected boolean emitEmpty;

	private Vector<String> bookmarkNames;
	private Vector<String> bkIds;
	private Vector<String> bkNameList;
	protected IntObjectMap docInfo;
	private boolean inCell;
	private boolean hasBookmarkRanges;
	private boolean hasAutoNumber;
	private int lastFieldIndex;

	private int columnIndex;

	private int currentPos;

	protected int depth2;
	protected Vector<CommentField> itemList;
	private Vector<String> oleLinkNames;
	private int[] indexArray;
	private boolean lastCharFlag;
	private int depth;
	private Vector<Long> linkStarts;
	private boolean hasAttributeRuns;
	private boolean enabled;
	private boolean hasPreviousRun;
	protected Element fontParent;
	protected int outputMode;
	private IntList auxObj;
	private int linkIndex;
	private Vector<Long> fieldStarts;
	protected Vector<Boolean> boolFlags;
	protected IntList itemObjects;
	private boolean hasMerge;
	protected int elementDepth;
	private long lastOffset;
	protected Element bookmarkContainer;
	private int revisionCounter;
	protected String paragraphId;
	protected Element rootElement2;

	private IntList cellObjects;
	protected int columnWidths[];

	private String currentFieldValue;
	private char [] charBuffer;
	protected Element fieldElement;
	protected Element fontRun; 
	private IntList cellIndexMapAlt;
	protected boolean hideFields;
	protected boolean fieldHidden;
	protected DoorsItem elementWriter;
	public boolean forceRebuild = false;
	private IntList auxObj2;


	private Element wrapSentence(Element paragraphElement) {
		Element runElement;
		String tagName = paragraphElement.attribute("locID")
				.getValue();
		// Accepts only a paragraph node, which gets a new sentence with a style reference, or a
		// sentence node, which is returned unchanged.
		if (tagName.equals("t0051")) {
			runElement = XmlBuilder.addChild(paragraphElement, "句", "t0085");
			elementCount++;
			XmlBuilder.addChildWithAttrs(runElement, "句属性", "t0086", "式样引用");
		}else if(tagName.equals("t0085")){
			runElement =paragraphElement;
		}else {
			throw new IllegalArgumentException("传人的参数错误（只能为段落和句节点）");
		}
		return runElement;
	}

	/*
	 * 写入段落属性，并记录其基于的式样
	 */
	private void writeParaStyle(Element paragraphElement, AttributeSet2 attributes, boolean allowUnstyled) {
		Element paraPropsElement = XmlBuilder.addChildWithAttrs(paragraphElement, "段落属性", "t0052", "式样引用");
		int styleId;
		String styleRef;
		styleId = this.styleManager.getBasedStyle(attributes);
		// Style id rules: mode 2 always gets at least 1. Without allowUnstyled a negative id
		// becomes 0. So a negative id, meaning no style reference, is possible only with
		// allowUnstyled outside mode 2.
		if (styleId <= 0 && this.outputMode == 2) {
			styleId = 1;
		}
		if (!allowUnstyled && styleId < 0) {
			styleId = 0;
		}
		if (styleId >= 0) {
			// Mode 1 caches the based style attributes in docInfo by id, so each style is built
			// only once. Mode 0 builds them but writes no reference.
			if (this.outputMode == 1) {
				this.basedStyleAttrs = (AttributeSet2) this.docInfo.get(styleId);
				if (this.basedStyleAttrs == null) {
					ESimpleAttributeSet set = new ESimpleAttributeSet(this.styleManager.getStyle(styleId));
					this.basedStyleAttrs = set;
					this.docInfo.put(styleId, set);
				}
				styleRef = "id" + styleId;
				XmlBuilder.setAttr(paraPropsElement, "t0052", "式样引用", styleRef);
			}else{
				short[] styleAttrArray = this.styleManager.getStyle(styleId);
				if (styleAttrArray == null) {
					styleAttrArray = CharCodes.emptyShorts;
				}
				this.basedStyleAttrs = new ESimpleAttributeSet(styleAttrArray);
				if (this.outputMode == 2) {
					styleRef = ColorFormatter.formatStyleRef(FontConstants.STYLE_PREFIXES[5], styleId);
					XmlBuilder.setAttr(paraPropsElement, "t0052", "式样引用", styleRef);
				}
			}
		}
		writeParagraphAttributes(paraPropsElement, attributes, null);
	}

	protected void writeParagraph(Element bodyEl, Object[] refArray, int num, EXMLWriter exmlWriter,
			String mediaPath) {
		writeParagraphBody(bodyEl, refArray, num, exmlWriter, mediaPath, false);
	}

	protected void writeParagraphBody(Element bodyEl, Object[] refArray, int num, EXMLWriter exmlWriter,
			String mediaPath, boolean writeAllParas) {
		if (refArray == null) {
			return;
		}
		try {
			if (refArray[0] == null) {
				return;
			}
			if (TableUtils.isTableElement((Element2) refArray[0], this.docContext2)) {
				writeTable(bodyEl, refArray, exmlWriter);
				return;
			}

			Element paraEl, runRef;
			int[] inoutBook;
			AttributeSet2 paraAttrs;
			String styleId = null;
			String pType = "p";
			paraEl = XmlBuilder.addChildWithAttrs(bodyEl, "段落", "t0051", "标识符");

			if (this.outputMode == 1) {
				// Paragraph identifiers share one counter that is incremented per paragraph in
				// modes 1 and 2.
				styleId = pType + this.lastFieldIndex++;
				this.paragraphId = styleId;
				XmlBuilder.setAttr(paraEl, "t0051", "标识符", styleId);
			} else if (this.outputMode == 2) {
				styleId = mediaPath != null ? new StringBuffer(mediaPath).append("graphc").append(this.lastFieldIndex++)
						.toString()
						: pType + this.lastFieldIndex++;
				this.paragraphId = styleId;
				XmlBuilder.setAttr(paraEl, "t0051", "标识符", styleId);
			}
			ParagraphElement paraRef = (ParagraphElement) refArray[0];
			this.baseAttrs = paraRef.getAttributes();

			boolean notUseTrack = true;
			inoutBook = this.styleManager.getRevision(paraRef);
			if (inoutBook != null) {
				short[] tempii = paraRef.getAttributesForFC(this.docContext2);
				if (inoutBook[1] == 17 )
				{
					notUseTrack = false;
					int index = emo.simpletext.model.AttributeUtil.findIndex(this.baseAttrs.getOtherAttr(), 16362);
					short[] styleAttrs = this.docContext.getAttrArray(268435469, index);
					paraAttrs = (styleAttrs == null || styleAttrs.length <= 0) ? new ESimpleAttributeSet(CharCodes.emptyShorts)
							: new ESimpleAttributeSet(styleAttrs);
					// The old paragraph properties are written first. This sets basedStyleAttrs,
					// which combineAttrs below reads, so these calls must stay in this order.
					writeParaStyle(paraEl, paraAttrs, false);
					long time = this.styleManager.getRevisionTime(inoutBook, 0);
					String tname = BookmarkSupport.formatTime(time);
					startRevision(paraEl, inoutBook[0] + 1, tname, (byte)12);
					styleAttrs = emo.simpletext.model.AttributeUtil.combineAttrs(tempii, styleAttrs,
							this.basedStyleAttrs.getAttributes(this.docContext2), this.docContext2);
					styleAttrs = emo.simpletext.model.AttributeUtil.mergeAttrs(tempii, styleAttrs);
					// The merged attributes go inside the revision, and unstyled output is allowed
					// here.
					writeParaStyle(paraEl, new ESimpleAttributeSet(styleAttrs), true);
					endRevision(paraEl, this.revisionCounter);
				}
			}

			if (notUseTrack) {
				writeParaStyle(paraEl, this.baseAttrs, false);
			}
			this.elementCount = 0;
			this.linkIndex++;
			this.columnIndex = 0;
			this.bracketIdCounter++;
			long offset = paraRef.getStartOffset(this.docContext2);
			runRef = paraEl;

			// insert all child element
			docLoop: for (int i = 1; i < num; i++) {
				if (refArray[i] == null) {
					break docLoop;
				}
				Text textRef = (Text) refArray[i] ;

				// Hidden fields are skipped only in output mode 0 with hideFields set.
				boolean needHidden = this.outputMode == 0 && this.hideFields
						&& TextControl.getInstance().getTextEditor(this.docContext2.getAuxSheet(), 12).getDocument()
								.getAttributeStyleManager().isFieldHidden(textRef.getAttributes());

				if (!needHidden) {

					// The i == num - 1 test comes first so refArray[i + 1] is never read past the
					// end. A null slot also ends the row.
					if (i == num - 1 || refArray[i + 1] == null) {
						this.lastCharFlag = true;
					}
					runRef = exportElement(runRef, textRef, offset, textRef.getText());
					offset += textRef.length();

				}
			}
			// Reset so the flag never carries over into the next paragraph.
			this.lastCharFlag = false;

			if (exmlWriter != null) {
				if (this.hasPreviousRun && writeAllParas) {
					runRef = wrapSentence(paraEl);
					writeText(runRef, 2, this.currentFieldValue);
					this.hasPreviousRun = false;
					this.currentFieldValue = null;
					this.indexArray = null;

				}
				// Each paragraph is written and then detached at once, so the in-memory tree holds
				// only one paragraph at a time.
				exmlWriter.write(paraEl);
				exmlWriter.flush();
				paraEl.detach();
				// 释放字段持有的引用
				Vector<CommentField> tFields  = this.itemList;
				if( tFields != null) {
					int tCount = tFields.size();
					for( int ii = 0; ii < tCount; ii++)
						this.itemList.elementAt( ii).ref = null;
				}
			}
		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}

	public void collectRange(long startOffset, long endOffset) {
		try {
			this.emitEmpty = false;
			int count = this.itemOffsets.size();
			// With fewer than two source items, the filtered lists keep their old contents but
			// emitEmpty stays false.
			if (count < 2) {
				return;
			}
			this.bookmarkOffsets.clear();
			this.fieldTypes.clear();
			this.fieldIds.clear();
			this.lineFlags.clear();
			this.elementDepth = 0;
			this.depth2 = 0;
			this.itemList.clear();
			for (int i = 0; i < count; i++) {
				long docOffset = this.itemOffsets.elementAt(i);
				// Keeps only items in the half-open range [startOffset, endOffset), copying the
				// four parallel lists together so their indexes stay aligned.
				if (docOffset >= startOffset && docOffset < endOffset) {
					this.bookmarkOffsets.addElement(docOffset);
					this.fieldTypes.add(this.itemObjects.get(i));
					this.fieldIds.add(this.attrIndexSet.get(i));
					this.lineFlags.addElement(this.boolFlags.elementAt(i));
				}
			}
			// Output is enabled only when at least two items fall inside the range.
			if (this.bookmarkOffsets.size() >= 2) {
				this.emitEmpty = true;
			}
		} catch (Exception ex) {
			this.emitEmpty = false;
			FcShapeLayout.logException(ex);
		}
	}

	public void writeComposeItem(Element targetEl, ComposeElement paramComposeElement) {
		writeComposeToFile(targetEl, paramComposeElement, null);
	}

	public void initLists() {
		this.bookmarkStarts = new Vector();
		this.bookmarkEnds = new Vector();
		this.bookmarkNames = new Vector();
		this.bkNameList = new Vector();
		this.bkIds = new Vector();
		this.borderIdsA = new Vector();
		this.borderIdsB = new Vector();
		this.borderNamesA = new Vector();
		this.fieldNames = new Vector();
		// Must run before collectOleLinks, which reads bookmarkNames and appends to these lists.
		collectBookmarks(63);
	}

	public void writeComposeToFile(Element targetEl, ComposeElement paramComposeElement, String paramString) {
		int bFirstTable;
		try {
			String fileName = BitFlags.tempFilePath(".tmp");
			EXMLWriter writer =  new EXMLWriter(new FileOutputStream(fileName), "UTF-8");
			bFirstTable = 0;
			int startIdx, endIdx;
			startIdx = paramComposeElement.getStartParaRow(this.docContext2);
			endIdx = paramComposeElement.getEndParaRow(this.docContext2);
			DoorsSheet elementTable = paramComposeElement.getSheet();
			Object[] refArray;
			int num;
			int row;
			while (startIdx < endIdx) {
				row = startIdx++;
				refArray = elementTable.getSingleRowObjectForFC(row);
				num = elementTable.getColumnCount(row);
				// Rows cover [startIdx, endIdx). After the post-increment, startIdx == endIdx is
				// true only for the last row, which is the only one allowed to write the pending
				// run.
				writeParagraphBody(targetEl, refArray, num, writer, paramString, startIdx == endIdx);
				bFirstTable = 1;
			}
			// The file reference is added only if at least one row was written.
			if (bFirstTable != 0) {
				targetEl.addText("#RefFile@noEncode" + fileName);
			}
			writer.flush();
			writer.close();

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}
	}


	public void initVectors() {
		this.bookmarkOffsets = new Vector<Long>();
		this.fieldTypes = new IntList();
		this.fieldIds = new IntList();
		this.lineFlags = new Vector<Boolean>();
		this.itemOffsets = new Vector<Long>();
		this.itemObjects = new IntList();
		this.attrIndexSet = new IntList();
		this.boolFlags = new Vector<Boolean>();
		this.itemList = new Vector<CommentField>();
		// These are the unfiltered source lists that collectRange narrows to one range.
		collectFields(this.itemOffsets, this.itemObjects, this.attrIndexSet, this.boolFlags, 64);
	}

	protected void checkFeatureFlags() {
		// These flags enable the auto-number and work-table object paths in writeElementByAttrs.
		if (this.tableModel.getColumnCount(86) > 0) {
			this.hasAutoNumber = true;
		}
		if (this.tableModel.getColumnCount(91) > 0) {
			this.enabled = true;
		}
	}

	public void collectOleLinks() {
		try {
			PasteLinkHandler linkHandler = (PasteLinkHandler) this.docContext2.getHandler(1);
			Vector linkRanges = linkHandler.getLinkRanges();
			int linkCount = linkRanges.size();
			if (linkCount <= 0) {
				return;
			}
			this.linkStarts = new Vector(linkCount);
			this.fieldStarts = new Vector(linkCount);
			this.oleLinkNames = new Vector(linkCount);
			this.cellObjects = new IntList(linkCount);
			int bookmarkCount = this.bookmarkNames.size();
			int linkNumber = 1;
			for (int n = 0; n < linkCount; n++) {
				long[] linkRange = (long[]) linkRanges.elementAt(n);
				// A null entry stops the whole scan, and hasAttributeRuns keeps its earlier value.
				if (linkRange == null) {
					return;
				}
				// A usable range has exactly 5 values, non-negative starts, and each end greater
				// than its start. Anything else is skipped without using up a link number.
				if ((linkRange.length != 5) || (linkRange[1] <= linkRange[0]) || (linkRange[3] <= linkRange[2])
						|| (linkRange[0] <= -1L) || (linkRange[2] <= -1L)) {
					continue;
				}
				int currentLinkNumber = linkNumber++;
				String bookmarkName = "OLE_LINK" + currentLinkNumber;
				// bookmarkCount is read once, before the loop. When it is zero, names made here
				// need no check, because linkNumber only grows and each name is distinct.
				if (bookmarkCount == 0) {
					this.bookmarkStarts.addElement(linkRange[0]);
					this.bookmarkEnds.addElement(linkRange[1]);
					this.bookmarkNames.addElement(bookmarkName);
					String id = "bk_" + bookmarkName;
					this.bkNameList.addElement(id);
					this.bkIds.addElement(id);
				} else {
					int existingCount = this.bookmarkNames.size();
					int loop = 0;
					// The scan restarts from index 0 after a rename (loop is set to -1 and then
					// incremented), so the new name is checked against every existing name again.
					// A link is appended only when the last index is reached without a match. For
					// example, if "OLE_LINK1" already exists, the first link becomes "OLE_LINK2"
					// and linkNumber moves on to 3.
					while (loop < existingCount) {
						if (bookmarkName.equalsIgnoreCase((String) this.bookmarkNames.elementAt(loop))) {
							bookmarkName = "OLE_LINK" + linkNumber++;
							loop = -1;
						} else if (loop == existingCount - 1) {
							this.bookmarkStarts.addElement(linkRange[0]);
							this.bookmarkEnds.addElement(linkRange[1]);
							this.bookmarkNames.addElement(bookmarkName);
							String id = "bk_" + bookmarkName;
							this.bkNameList.addElement(id);
							this.bkIds.addElement(id);
						}
						loop++;
					}
				}
				// These four lists are filled in step, one entry per accepted link. Entry n of
				// each describes the same link.
				this.linkStarts.addElement(linkRange[2]);
				this.fieldStarts.addElement(linkRange[3]);
				this.oleLinkNames.addElement(bookmarkName);
				this.cellObjects.add((int) linkRange[4]);
			}
			if (this.linkStarts.size() > 0) {
				this.hasAttributeRuns = true;
			}
		} catch (Exception ex) {
			this.hasAttributeRuns = false;
			FcShapeLayout.logException(ex);
		}
	}


	protected void markElementAt(Element targetElement, long offset) {
		// Marks exactly one position: the half-open range [offset, offset + 1).
		writeMarkers(targetElement, offset, offset + 1);
	}

	/*
	 * 输出落在 [range_begin, range_end) 内的标记；写出的条目被移除，故此时下标不前进
	 */
	protected void writeMarkers(Element targetElement, long range_begin, long range_end) {
		// 输出书签名称
		Vector<Long> positions = getPositionList(false, 0);
		if (positions != null && positions.size() > 0) {
			int i = 0;
			while (i < positions.size()) {
				boolean found = false;
				long position = positions.get(i);
				// A position matches when range_begin <= position < range_end. The four passes run
				// in a fixed order: point markers of list 0, then list 1, then region starts of
				// list 0, then list 1.
				for (long j = range_begin; j < range_end; j++) {
					if (position == j) {
						writeText(targetElement, 0, this.bkIds.get(i));
						removeEntry(0, i, false);
						found = true;
						break;
					}
				}
				if (!found) {
					i++;
				}
			}
		}

		positions = getPositionList(false, 1);
		if (positions != null && positions.size() > 0) {
			int j = 0;
			while (j < positions.size()) {
				boolean found = false;
				long position = positions.get(j);
				for (long k = range_begin; k < range_end; k++) {
					if (position == k) {
						String text = this.attrValues.get(j);
						writeText(targetElement, 1, text);
						removeEntry(1, j, false);
						found = true;
						break;
					}
				}
				if (!found) {
					j++;
				}
			}
		}

		positions = getPositionList(true, 0);
		if (positions != null && positions.size() > 0) {
			int i = 0;
			while (i < positions.size()) {
				boolean found = false;
				long position = positions.get(i);
				for (long j = range_begin; j < range_end; j++) {
					if (position == j) {
						String cInfo = this.bookmarkNames.get(i);
						String tInfo = this.bkNameList.get(i);
						writeRegionStart(targetElement, 0, cInfo, tInfo);
						removeEntry(0, i, true);
						found = true;
						break;
					}
				}
				if (!found) {
					i++;
				}
			}
		}

		Vector<Long> bookmarkList = getPositionList(true, 1);
		if (bookmarkList != null && bookmarkList.size() > 0) {
			int i = 0;
			while (i < bookmarkList.size()) {
				boolean found = false;
				long postiton = bookmarkList.get(i).longValue();
				for (long j = range_begin; j < range_end; j++) {
					if (postiton == j) {
						writeRegionStart(targetElement, 1, this.attrNames.get(i), this.attrNames.get(i));
						removeEntry(1, i, true);
						found = true;
						break;
					}
				}
				if (!found) {
					i++;
				}
			}
		}
	}

	protected void writeComposeAt(int stateId, Element parentEl, Object[] noteData, int frameNum, int itemIdx) {
		// noteData holds three slots per frame. For example, frameNum 2 and itemIdx 1 read slot 7.
		int itemNum = frameNum * 3;
		int itemIndex = frameNum * 3 + itemIdx;
		int total = itemNum;
		// An index at or after the last slot is rejected.
		if (itemIndex >= noteData.length - 1) {
			return;
		}
		ComposeElement item = (ComposeElement) noteData[total + itemIdx];

		// pushState and popState bracket the range collection and writing, so both run in the
		// pushed state.
		pushState(stateId);
		collectRange(item.getStartOffset(docContext2), item.getEndOffset(docContext2));
		writeComposeItem(parentEl, item);
		popState();
	}

	public boolean writeElementByAttrs(Element targetElement, Element2 runRef, long offset, String text) {
		AttributeSet2 attrSet = runRef.getAttributes();
		boolean handled = true;
		int shapeId;
		if (this.outputMode == 1 || this.outputMode == 0) {
			shapeId = this.styleManager.getAutoshape(attrSet);
		} else {
			// -2 means no autoshape. Modes other than 0 and 1 never look one up.
			shapeId = -2;
		}
		if (shapeId != -2) {
			markElementAt(targetElement, offset);
			writeObjectElement(targetElement, shapeId, 0, offset);
		} else {
			boolean isComment;
			// Attribute 16040 with value 2 marks a comment field and value 1 a non-comment field.
			// Any other value goes to the object and annotated-text path.
			if (emo.simpletext.model.AttributeUtil.hasAttr(attrSet, 16040, 2,
					this.docContext2)) {
				isComment = true;
			} else if (!emo.simpletext.model.AttributeUtil.hasAttr(attrSet, 16040, 1,
					this.docContext2)) {
				boolean wroteObject = false;
				if (this.hasAutoNumber) {
					int target = this.styleManager.getTarget(attrSet);
					if (target > 0) {
						markElementAt(targetElement, offset);
						writeObjectElement(targetElement, target, 1, offset);
						endBookmarkAt(targetElement, offset + 1);
						wroteObject = true;
					}
				}

				int workTable;
				if (this.enabled && this.baseAttrs != null && this.styleManager.getParaSpecialType(this.baseAttrs) == -48
						&& (workTable = this.styleManager.getParaWorkTable(this.baseAttrs)) >= 0) {
					markElementAt(targetElement, offset);
					writeObjectElement(targetElement, workTable, 2, offset);
					endBookmarkAt(targetElement, offset + 1);
				} else {
					// handled stays true when the work-table object was written, and otherwise
					// reports only the auto-number object.
					handled = wroteObject;
				}
				// The bitwise OR makes sure writeAnnotatedText always runs, even when an object
				// was already written.
				return handled | writeAnnotatedText(targetElement, offset, text);
			} else {
				isComment = false;
			}
			writeFieldRun(targetElement, text, offset, attrSet, isComment);
		}
		return handled;
	}

	protected int writeTextRun(Element targetEl, String targetText) {
		if (targetText == null || targetText.length() < 1) {
			return 0;
		}
		int foundIndex;

		foundIndex = targetText.length();

		// Return codes: 0 for empty text, 1 when text was written, 2 for a lone line break
		// suppressed at paragraph end, 3 for a lone form feed.
		if (foundIndex == 1) {
			char ch = targetText.charAt(0);
			if (ch == '\n' || ch == '\r') {
				if (!this.lastCharFlag) {
					writeTextString(targetEl, String.valueOf(ch));
					return 1;
				}
				return 2;
			}
			if (ch == '\f') {
				return 3;
			}
		}

		// The buffer is reused across calls and only ever grows.
		if (this.charBuffer == null || this.charBuffer.length < foundIndex) {
			this.charBuffer = new char[foundIndex];
		}

		char ch = targetText.charAt(foundIndex - 1);
		// The trailing line or page break of a paragraph's last run is dropped here. The
		// single-character case above returns early without writing it.
		if (this.lastCharFlag && (ch == '\n' || ch == '\r' || ch == '\f')) {
			foundIndex--;
		}

		targetText.getChars(0, foundIndex, this.charBuffer, 0);
		emitTextChunks(targetEl, this.charBuffer, 0, foundIndex);

		return 1;
	}


	protected void writeUsers(Element parentEl) {
		String defaultUserName = "Unknown";
		String[] obj = (String[]) this.docTable.getCellObjectForFC(19, 0);
		String[] users = null;
		if (obj == null) {
			users = new String[] { defaultUserName };
		} else {
			// Slot 0 is reserved for the default user, so stored users are numbered from 1: obj[0]
			// becomes "aut_1".
			users = new String[obj.length + 1];
			users[0] = defaultUserName;
			System.arraycopy(obj, 0, users, 1, obj.length);
		}
		Element userSetElem;//<用户集>
		userSetElem = XmlBuilder.addChild(parentEl, "用户集", "t0010");
		for (int i = 0, length = users.length; i < length; i++) {
			// Null names are skipped but still use up their index, so later ids do not shift.
			if (users[i] == null) {
				continue;
			}
			Element userElem;//<用户>
			userElem = XmlBuilder.addChildWithAttrs(userSetElem, "用户", "t0011", "标识符 姓名");
			XmlBuilder.setAttr(userElem, "t0011", "标识符", "aut_" + Integer.toString(i));
			XmlBuilder.setAttr(userElem, "t0011", "姓名", users[i]);
		}
	}

	public void writeCharElement(Element targetElement, Element2 runRef, long offset, String text) throws Exception {
		AttributeSet2 attrSet = runRef.getAttributes();
		// Pinyin, circled and united characters are written as their own elements and never get a
		// sentence element here.
		if (this.styleManager.getPinYin(attrSet) != null) {
			markElementAt(targetElement, offset);
			writeEquation(targetElement, attrSet, text);
			return;
		} else {
			if (this.styleManager.getCircledCharStyle(attrSet) > 0) {
				markElementAt(targetElement, offset);
				writeEquationChars(targetElement, attrSet, text, 0);
				return;
			} else if (this.styleManager.isUnitedChar(attrSet)) {
				markElementAt(targetElement, offset);
				writeEquationChars(targetElement, attrSet, text, 1);
				return;
			}

			Element sentenceEl = XmlBuilder.addChild(targetElement, "句", "t0085");
			elementCount++;
			int[] trackChangeProps;

			boolean writtenRevision=false;
			trackChangeProps = this.styleManager.getRevision(attrSet);
			if (trackChangeProps != null) {
				writtenRevision=writeRevisions(sentenceEl, trackChangeProps, attrSet);
			}
			// Sentence properties are skipped inside merges and cells, and also when
			// writeRevisions has already written them.
			boolean shouldWriteAttributes = !this.hasMerge && !this.inCell;
			if (!writtenRevision && shouldWriteAttributes) {
				writeSentenceProperties(sentenceEl, attrSet);
			}
			writeElementByAttrs(sentenceEl, runRef, offset, text);
		}
	}

	public void attachBookmarks() {
		// Relies on bookmarkNames and bkNameList being parallel lists of the same length.
		this.hasBookmarkRanges = this.bkNameList.size() > 0;
		if (!this.hasBookmarkRanges) {
			// With no bookmarks, the empty container is removed from the output.
			if (bookmarkContainer != null) {
				bookmarkContainer.detach();
			}
			return;
		}
		int rangeIdx = 0;
		for (int total = this.bkNameList.size(); rangeIdx < total; rangeIdx++) {
			String cInfo = this.bookmarkNames.get(rangeIdx);
			String bID = this.bkNameList.get(rangeIdx);
			writeBookmark(cInfo, bID);
		}
		return;
	}
    
	public void writeComposeRange(Element targetEl, ComposeElement startRow) {
		writeComposeElement(targetEl, startRow, null);
	}



}
