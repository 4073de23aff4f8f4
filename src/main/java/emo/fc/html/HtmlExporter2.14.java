package emo.fc.html;

import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.main.MainControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.TextObject;
import emo.wp.model.ParagraphModel;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import text.chars.TextConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Vector;
import orge.dom4j.Document;
import orge.dom4j.DocumentHelper;
import orge.dom4j.Element;
import org.dom4j.QName;
import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;

public class HtmlExporter2 {
	private ElementRecord currentField;
    protected boolean closed;
    private ExportContext layout;
    private ExportContext2 fileHelper;
    protected SharedAttrLib dataSource;
    private DoorsSheet sysSheet;
    private DoorsSheet table;
    private WPDocument document;
    private WPStyleManager styleHelper;
    private DoorsWorkbook workbook;
    private VmlShapeWriter backgroundWriter;
    private int sectionCount;
    private String fileName;
    private String baseAddress;
    private Element headElement;
    private OutputFormat outputFormat;
    private FileOutputStream outputStream;
    
    private boolean inHeader;
    private boolean appendMode;  
    private Vector<String> dateStrings;
    private boolean hasPendingAttr;
    private boolean hasSections;
    private ParagraphElement currentParagraph;
    private boolean hasFootnotes;
    private ParagraphElement currentParagraph2;
    private boolean hasFields;
    private Element currentParent;
    private boolean savedFieldActive;
    private Vector<Element2> footnoteElements = new Vector<>();
    private Vector<Element2> pendingShapes = new Vector<>();
    private Vector<String> bookmarks = new Vector<>();
    private Vector<Long> bookmarkStarts = new Vector();
    private Vector<Long> bookmarkEnds = new Vector();
    private Vector<Long> fieldCodeStarts = new Vector<>();
    private Vector<Long> fieldPositions = new Vector<>();
    private Vector<String> fieldNames = new Vector<>();
    private Vector<String> savedPendingCodes = new Vector<>();
    private Vector<Long> paragraphStarts = new Vector<>();
    private IntList footnoteIndexes = new IntList();
    private IntList bodyBuffer = new IntList();
    private Vector<ElementRecord> fieldCodes = new Vector<>();
    private int noteType;
    private boolean commentPending;
    protected ParagraphModel savedParagraphModel;
    protected boolean fixedLayout;

	private boolean trackChanges;
    private boolean fieldsDirty;       
    private boolean fieldFlag;  
    private boolean fieldActive;
    private boolean savedAppendMode;
    private boolean savedUseParentElement;
    private boolean savedPendingAttr;
    private boolean savedHasBookmarks;
    private boolean firstRowPending;
    private boolean useParentElement;
    private boolean inField;
    private boolean hasBookmarks;
    private boolean boldOpen;
    private boolean layoutDirty;

	private int columnLimit2; 
	private int colIndex;
	private int colorIndex;
	private int listDepth;

	private int cellIndex;

	private HashMap<Integer, String> commentLabels;
	private int depth;
	private Vector<ElementRecord> fieldStack;
	private Vector<Long> cellPositions;
   
    private Vector<Long> bookmarkStarts3;
    private Vector<Long> bookmarkEnds3;
	private IntList endValues;
	private IntList cellFirstValues;
	private IntList cellSecondValues; 
	private IntList fullRangeFirstValues;

    private Element currentElement;
    private AttributeSet2 savedAttributes;  
    private Vector<Long> fieldEnds;

    private boolean pendingRevision;
	private boolean hasPendingBreak;
	private Vector<Long> breakPositions;
	private Vector<Long> fieldPositions2;
	private Vector<String> bookmarkNames2;
	private Vector<String> bookmarkNames;
	private Vector<String> pendingNames;
	private IntList middleSecondValues;
	private HyperLink hyperLink;
	private HyperLink cachedHyperLink;
	private Vector<Long> fieldMiddlePositions;
	private int savedDepth;
	private boolean fieldFlag2;
	private Vector<Long> commentEnds;
	private IntList fullRangeSecondValues;
	private Vector<Long> elementOffsets;
	private Vector<String> linkTargets;
	private int savedColIndex;
	private boolean hasSections2;
	private Vector<Long> fieldStarts;
	private ElementRecord defaultStyle;
	private int columnLimit;
	private IntList headValues;
	private IntList middleFirstValues;
	private String bookmarkPrefix;
	private Vector<Long> fieldEnds2;
	private Vector<Long> fieldStarts2;
	private Vector<Long> fieldPositions3;  
	private int nestingLevel;
    private boolean fixedLayout2;

private void collectFieldsInRange(long from, long to) {
		
		try {
			trackChanges = false;
			// dateStrings, fieldStarts and fieldEnds are read as parallel lists and must have the
			// same length.
			int count = dateStrings.size();
			// Returning here leaves the previous result lists uncleared, but trackChanges is
			// already false.
			if (count < 1)
				return;

			bookmarkStarts3.clear();
			bookmarkEnds3.clear();
			bookmarkNames2.clear();
			breakPositions.clear();
			fieldPositions2.clear();

			for (int i = 0; i < count; i++) {
				long start = fieldStarts.elementAt(i);
				long end = fieldEnds.elementAt(i);
				// A field is kept only if it lies wholly inside the half-open range [from, to). A
				// field that ends exactly at to is left out, and so is one whose start is after
				// its end.
				if (start <= end && start >= from && end < to) {
					String name = dateStrings.elementAt(i);
					// Each start is recorded in two lists, and each end below in two lists, so
					// later code can consume one copy and keep the other.
					bookmarkStarts3.addElement(start);
					breakPositions.addElement(start);
					bookmarkNames2.addElement(name);
					bookmarkEnds3.addElement(end);
					fieldPositions2.addElement(end);
				}
			}
			// trackChanges becomes true only when at least one field falls in the range.
			if (bookmarkNames2.size() > 0)
				trackChanges = true;

		} catch (Exception ex) {
			trackChanges = false;
			FcShapeLayout.logException(ex);
		}
	}

	// Strips a trailing \* MERGEFORMAT and rebuilds the code around its \@ switch;
	// codes without that switch are returned unchanged.
	private String normalizeFieldCode(String text) {

		try {

			String code = text.trim();

			if (code.toUpperCase().endsWith("\\* MERGEFORMAT")) {
				// 14 is the length of the text \* MERGEFORMAT. The match ignores case because it
				// tests the upper-cased code.
				code = code.substring(0, code.length() - 14).trim();
			}

			StringBuffer sb = new StringBuffer();

			int index = code.indexOf("\\@");

			if (index >= 0) {

				if (index == 0) {

					// A code that starts with the switch gets a leading space in the prefix, so
					// the prefix never begins with \@.
					sb.append(" ");

				}

				// key skips the two characters of \@. For example, "DATE \@ dd" gives index 5 and
				// key 7, so the prefix is "DATE \@ " and the suffix is "dd".
				int key=index + 2;
				sb.append(code.substring(0, key) + " ");

				String suffix = code.substring(key).trim();

				// Each end loses at most one quote, and each end is checked on its own, so an
				// unpaired quote at either end is removed too.
				if (suffix.startsWith("\"")) {
					suffix = suffix.substring(1);
				}

				if (suffix.endsWith("\"")) {
					suffix = suffix.substring(0, suffix.length() - 1);
				}

				text = BookmarkSupport.formatDateField(sb.toString(), suffix.trim());

			}

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}

		return text;
	}

	private void collectRowRanges(long from, long to) {

		try {

			fieldActive = false;
			int count = fieldMiddlePositions.size();

			// Fewer than two positions can never make a usable set, so the lists are not even
			// cleared. fieldActive is false on this path.
			if (count < 2)
				return;

			cellPositions.clear();
			cellFirstValues.clear();
			cellSecondValues.clear();

			colIndex = 0;
			depth = 0;
			fieldStack.clear();

			for (int i = 0; i < count; i++) {

				long start = fieldMiddlePositions.elementAt(i);

				// Only the start position is tested against the half-open range [from, to).
				if (start >= from && start < to) {

					cellPositions.addElement(start);
					cellFirstValues.append(middleFirstValues.get(i));
					cellSecondValues.append(middleSecondValues.get(i));

				}

			}

			int visibleCount = cellPositions.size();

			// At least two positions must fall in range before fieldActive is set.
			if (visibleCount < 2)
				return;

			fieldActive = true;

			// A copy is kept only for this particular range.
			if (from == 1152921504606846976L && to == 3458764513820540928L) {

				// New instances replace the earlier snapshot lists instead of clearing them in
				// place.
				elementOffsets = new Vector<>(visibleCount);
				fullRangeFirstValues = new IntList(visibleCount);
				fullRangeSecondValues = new IntList(visibleCount);

				for (int i = 0; i < visibleCount; i++) {
					elementOffsets.add(cellPositions.elementAt(i));
					fullRangeFirstValues.add(cellFirstValues.get(i));
					fullRangeSecondValues.add(cellSecondValues.get(i));
				}

			}

		} catch (Exception ex) {

			fieldActive = false;
			FcShapeLayout.logException(ex);

		}

	}

// true saves the current field and bookmark state and resets it; false restores the saved state.
protected void swapSavedState(boolean save) {

    try {

        ParagraphModel model = null;

        if (save) {

            // The save slots are emptied first, so a save never mixes in leftovers from an earlier
            // save.
            inHeader = false;
            bookmarkStarts.clear();
            bookmarkEnds.clear();
            fieldCodeStarts.clear();
            fieldPositions.clear();
            fieldNames.clear();
            bookmarkNames = null;
            savedPendingCodes.clear();
            hasSections2 = false;
            cachedHyperLink = null;
            savedAppendMode = false;
            savedUseParentElement = false;

            savedFieldActive = false;

            paragraphStarts.clear();
            footnoteIndexes.clear();
            bodyBuffer.clear();
            savedColIndex = 0;
            savedDepth = 0;
            defaultStyle = null;
            fieldCodes.clear();

            if (fieldActive) {

                savedFieldActive = fieldActive;

                int count = cellPositions.size();
                for (int i = 0; i < count; i++) {
                    paragraphStarts.add(cellPositions.elementAt(i));
                    footnoteIndexes.add(cellFirstValues.get(i));
                    bodyBuffer.add(cellSecondValues.get(i));
                }

                savedColIndex = colIndex;
                savedDepth = depth;
                defaultStyle = currentField;
                fieldCodes.addAll(fieldStack);

                fieldActive = false;
                cellPositions.clear();
                cellFirstValues.clear();
                cellSecondValues.clear();
                colIndex = 0;
                depth = 0;
                currentField = null;
                fieldStack.clear();

            }

            if (trackChanges) {

                inHeader = trackChanges;
                bookmarkStarts.addAll(bookmarkStarts3);
                bookmarkEnds.addAll(bookmarkEnds3);
                fieldCodeStarts.addAll(breakPositions);
                fieldPositions.addAll(fieldPositions2);
                fieldNames.addAll(bookmarkNames2);

                trackChanges = false;
                bookmarkStarts3.clear();
                bookmarkEnds3.clear();
                bookmarkNames2.clear();
                breakPositions.clear();
                fieldPositions2.clear();

            }

            bookmarkNames = linkTargets;
            // savedPendingCodes takes the bookmarks vector itself rather than a copy, so the
            // bookmarks.clear() below acts on that same vector.
            savedPendingCodes = bookmarks;
            hasSections2 = layout.linkActive;
            cachedHyperLink = hyperLink;
            savedAppendMode = appendMode;
            savedUseParentElement = useParentElement;

            linkTargets = null;
            bookmarks.clear();
            layout.linkActive = false;
            hyperLink = null;
            appendMode = false;
            useParentElement = false;

            colorIndex = noteType;
            savedPendingAttr = hasPendingAttr;
            hasPendingAttr = false;
            inField = hasFootnotes;
            savedHasBookmarks = hasBookmarks;
            hasBookmarks = false;
            savedAttributes = layout.pendingAttributes;
            layout.pendingAttributes = null;
            currentParagraph2 = currentParagraph;
            currentParagraph = null;
            boldOpen = fieldFlag;
            fieldFlag = false;
            hasPendingBreak = hasFields;
            hasFields = false;
            currentElement = currentParent;
            currentParent = null;

            listDepth = nestingLevel;
            fixedLayout = layout.hasParagraphModel;
            savedParagraphModel = layout.paragraphModel;
            nestingLevel = 0;
            layout.hasParagraphModel = false;

        } else {

            // Restore first clears the live state, so anything collected between save and restore
            // is dropped before the saved copies go back.
            trackChanges = false;
            bookmarkStarts3.clear();
            bookmarkEnds3.clear();
            breakPositions.clear();
            fieldPositions2.clear();
            bookmarkNames2.clear();
            linkTargets = null;
            bookmarks.clear();
            layout.linkActive = false;
            hyperLink = null;
            appendMode = false;
            useParentElement = false;
            fieldActive = false;
            cellPositions.clear();
            cellFirstValues.clear();
            cellSecondValues.clear();
            colIndex = 0;
            depth = 0;
            currentField = null;
            fieldStack.clear();

            if (savedFieldActive) {

                fieldActive = savedFieldActive;
                int count = paragraphStarts.size();

                for (int i = 0; i < count; i++) {
                    cellPositions.add(paragraphStarts.elementAt(i));
                    cellFirstValues.add(footnoteIndexes.get(i));
                    cellSecondValues.add(bodyBuffer.get(i));
                }

                colIndex = savedColIndex;
                depth = savedDepth;
                currentField = defaultStyle;
                fieldStack.addAll(fieldCodes);

            }

            if (inHeader) {

                trackChanges = inHeader;
                bookmarkStarts3.addAll(bookmarkStarts);
                bookmarkEnds3.addAll(bookmarkEnds);
                breakPositions.addAll(fieldCodeStarts);
                fieldPositions2.addAll(fieldPositions);
                bookmarkNames2.addAll(fieldNames);

            }

            linkTargets = bookmarkNames;
            bookmarks = savedPendingCodes;
            layout.linkActive = hasSections2;
            hyperLink = cachedHyperLink;
            appendMode = savedAppendMode;
            useParentElement = savedUseParentElement;

            noteType = colorIndex;
            hasPendingAttr = savedPendingAttr;
            hasFootnotes = inField;
            hasBookmarks = savedHasBookmarks;
            layout.pendingAttributes = savedAttributes;
            currentParagraph = currentParagraph2;
            fieldFlag = boldOpen;
            hasFields = hasPendingBreak;
            currentParent = currentElement;
            nestingLevel = listDepth;
            layout.hasParagraphModel = fixedLayout;
            model = savedParagraphModel;

        }

        // On save this sets layout.paragraphModel to null, because model stays null on that path;
        // on restore it puts back the saved model.
        layout.paragraphModel = model;

    } catch (Exception ex) {

        FcShapeLayout.logException(ex);

    }

}

	private Element endOpenElement(Element parent,  Element nestingRoot, Element2 node,long offset) {

		// A positive depth means a field is open. Its record is the top of fieldStack at depth -
		// 1, so depth must never exceed fieldStack.size().
		if (depth > 0) {

			if (trackChanges) {
				// At the same offset, bookmark ends are written before bookmark starts.
				writeBookmarkEnds(parent,offset);
				writeBookmarkStarts(parent, offset);
			}

			currentField = fieldStack.elementAt(depth - 1);
			currentField.level = 20;
			if (BookmarkSupport.isResultField(currentField.index)
					|| BookmarkSupport.isDisplayField(currentField.index)) {

				if (appendMode && currentField.index == 66) {
					parent = addHyperlink2(parent);
				} else {
					Element styled = addStyledElement(parent, node.getAttributes(), false,
							false);

					int index=currentField.index;
					if (index != 132 && index != 133)
						writeFieldSeparator(styled);

					// Outside a table, the caller continues from the parent's parent, or from
					// nestingRoot, rather than from the element just written.
					if (isOutsideTable()) {
						if (useParentElement)
							parent = parent.getParent();
						else
							parent = nestingRoot;
					}
				}
			}
		}

		return parent;
	}

    protected void exportTextObject(ShapeObject shape, Element parent, int noteType) {

		try {

			this.noteType = noteType;

			if (shape.getObjectType() == 28) {
				layout.inTextObject = true;
			}

			TextObject textObj = (TextObject) shape.getDataByPointer();
			ComposeElement range = textObj.getRange();

			if (range != null) {

				// Both flags are reset first, so field data from an earlier range can't leak into
				// this one.
				fieldActive = false;
				trackChanges = false;

				int start = range.getStartParaRow(document);
				long startOffset = range.getStartOffset(document);
				long endOffset = range.getEndOffset(document);
				collectRange(startOffset, endOffset);

				int end = range.getEndRow();
				// Both row bounds are inclusive.
				for (int row = start; row <= end; row++) {
					// For noteType 7, only the first row sets the two pending flags.
					if (this.noteType == 7 && row == start) {
						commentPending = true;
						firstRowPending = true;
					}
					Object[] elements = table.getSingleRowObjectForFC(row);
					int cols = table.getColumnCount(row);
					writeObjectsNoWriter(parent, elements, cols);
				}

			}

			layout.inTextObject = false;

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		}

	}

	public void exportDocument(WPDocument doc,String path,
			ExportContext2 helper) {

		// A null document only clears state; no output file is created.
		if (doc == null) {
			clearState();
			return;
		}

		try {

			// The file is opened before anything else is set up, so an existing file at path is
			// truncated even if a later step fails.
			outputStream = new FileOutputStream(new File(path));

			HtmlUtils.cleanFileList(helper);
			fileHelper = helper;

			int sep = path.lastIndexOf(File.separator);
			// A path with no separator leaves fileName as it was before.
			if (sep > 0) {
				fileName = path.substring(sep + 1);
			}

			baseAddress = path;
			document = doc;
			sysSheet = document.getSysSheet();
			table = document.getAuxSheet();
			workbook = sysSheet.getParent();
			dataSource = workbook.getSharedAttrLib();
			styleHelper = (WPStyleManager) document.getAttributeStyleManager();

			columnLimit2= table.getColumnCount(48);
			cellIndex = table.getColumnCount(26);

			layout = new ExportContext(doc,styleHelper, workbook, table);

			// Output is indented by two spaces, with newlines between elements.
			outputFormat = new OutputFormat("  ", true);
			outputFormat.setEncoding(TextConstants.fileEncoding);
			sectionCount = doc.getSectionCount();

			// For example, "report.html" gives "report.files/filelist.xml". A name whose only dot
			// is at index 0 gets the bare ".files/filelist.xml".
			int extIndex = fileName.lastIndexOf(".");
			if (extIndex > 0) {
				bookmarkPrefix = fileName.substring(0, extIndex)
						+ ".files/filelist.xml";
			} else {
				bookmarkPrefix = ".files/filelist.xml";
			}

			initAll();

			Document response = DocumentHelper.createDocument();
			Element htmlElem = response.addElement(new QName("html",
					helper.namespace));

			helper.prepareRoot(htmlElem);
			backgroundWriter = new VmlShapeWriter(2, helper, this);
			backgroundWriter.clearState();

			writeHead(htmlElem);

			if (!MainControl.forEIOConvert) {

				int rows = sysSheet.getRowLength(101);
				if (BookmarkSupport.hasSectionData(sysSheet, rows, doc)) {
					// hasSections is true only while writeHtml runs and is reset right after it.
					hasSections = true;
					writeHtml();
				}
				hasSections = false;

			}

			noteType = 0;

			writeBody(htmlElem);
			// Shapes go into the head only after the body is written, since writing the body is
			// where they are gathered.
			backgroundWriter.writeShapes(headElement, table);
			backgroundWriter.reset();
			writeRevisionMarks();
			writeFonts();

			HTMLWriter writer = new HTMLWriter(outputStream, outputFormat);
			writer.write(response);
			writer.dispose();
			response.clearContent();

		} catch (Exception ex) {
			FcShapeLayout.logException(ex);
		} finally {
			// State is cleared on both success and failure, so each call starts fresh.
			clearState();
		}
	}


}
