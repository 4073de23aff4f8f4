package emo.fc.f.writer;

import emo.commonkit.CommonFiles;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.frame.shape.ShapeWriter;
import emo.interfaces.ss.Worksheet;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import emo.fc.f.animation.FontCacheKey;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;

public class DocWriter implements FileDataWriter {

	private RandomAccessStream dataStream;
	private Vector<Long> objectOffsets;
	private ShapeObject[] comments;
	private int objectCount;
	private Vector<String> authorNames;
	private boolean ready;
	private boolean hasComments;
	private Hashtable<Long, Field> fieldsByOffset;
	private long[] cellOffsets;
	private Vector<Long> recordStarts;
	private int[] cellRowSpans;
	private IntList auxList;
	private boolean[] commentStartFlags;
	private IntList colIndexes;
	private long[] cellEnds;
	private Element2 firstRunElement;
	private boolean[] commentEndFlags;
	private int stackDepth;
	private int columnTotal;
	private boolean keepLastRun;
	private Hashtable<Long, Boolean> fieldFlags;
	private boolean atRunEnd;
	private IntList embeddedList;
	private Element2 baseElement;
	private Vector<FieldEntry> fieldEntries;
	private int[] authorIds;
	private boolean enabled;
	private Vector<Long> bodyStarts;
	private int[] auxStream;
	private Vector<Long> boundaryStarts;
	private IntList anchorList;
	private boolean inField;
	private Vector<Long> boundaryEnds;
	private IntList bufferA;
	private boolean[] rangeStartFlags;
	private IntList commentList;
	private boolean[] rangeEndFlags;
	private WPDocument document;
	private IntList drawingList;
	private boolean[] commentFlags;
	private int rangeCount;
	private Vector<char[]> charBuffers;
	protected DoorsSheet auxSheet;
	private IntList fieldEnds;
	protected DoorsWorkbook workbook;
	private int fieldLevel;
	private WPStyleManager attrStyles;
	private Vector<ShapeObject> shapes;
	private ArrayList<Long> positions;
	private Vector<Long> bookmarkStarts;
	private TextStream writer;
	private Vector<Long> bookmarkEnds;
	private boolean autoLayout;
	private Vector<String> bookmarkNames;
	private Vector<Long> hyperlinkStarts;
	private FieldWriter fieldWriter;
	private Vector<Long> hyperlinkEnds;
	private boolean hasShapes;
	private ShapeWriter shapeWriter;
	private Vector<String> nameList;
	private boolean targetsEnabled;
	protected int currentRow;
	private byte[] buffer;
	private String codePage;
	protected boolean cancelled;
	private boolean hasHyperlinks;
	private HyperLink hyperlink;
	private boolean inHyperlink;
	private Vector<IntList> lists;
	private String linkTarget;
	private IntList currentBuffer;
	private RandomAccessStream tableStream;
	private Hashtable<Integer, Vector<IntList>> listsByType = new Hashtable<>();
	private int nextId = 1;
	private long lastOffset = -1L;

	// Summary:
	//   Writes one text run: pinyin, enclosed and combined characters, special text and autoshapes
	//   are dispatched to their own writers, everything else is written as a plain text run.
	private void writeRun(Element2 element, char[] chars, long offset) {
		AttributeSet2 attributes = element.getAttributes();
		int totalLength = chars.length;
		// Range marks are dispatched for the whole run before any branch, so pinyin, special text
		// and shapes get them too.
		this.dispatchRange(offset, offset + (long)totalLength, false);
		if (this.attrStyles.getPinYin(attributes) != null) {
			this.writePinYinField(element, chars);
			return;
		}
		if (this.attrStyles.getCircledCharStyle(attributes) > 0) {
			this.writeCharStyle(element, chars, 0);
			return;
		}
		if (this.attrStyles.isUnitedChar(attributes)) {
			this.writeCharStyle(element, chars, 1);
			return;
		}
		if (AttributeUtil.hasAttributeValue(attributes, 16040, 2, this.document)) {
			this.writeText(chars, offset, element, true);
			return;
		}
		if (AttributeUtil.hasAttributeValue(attributes, 16040, 1, this.document)) {
			this.writeText(chars, offset, element, false);
			return;
		}
		int autoshape = this.attrStyles.getAutoshape(attributes);
		// -2 is the value meaning no autoshape; any other value, including other negatives, goes
		// to writeShape.
		if (autoshape != -2) {
			this.writeShape(element, autoshape);
			return;
		}
		if (this.targetsEnabled) {
			int transitRef = this.attrStyles.getTarget(attributes);
			if (transitRef > 0) {
				this.insertObject(element, transitRef, offset);
				// The mapping is shifted from offset + 1, the position just after the inserted
				// object.
				this.remapSecondId(offset + 1L);
			}
		}
		AttributeSet2 iObject = this.fieldWriter.paraAttributes;
		if (iObject != null && this.attrStyles.getParaSpecialType(iObject) == -48) {
			this.addShapeObject(this.fieldWriter.paraAttributes, element);
			this.remapSecondId(offset + 1L);
		}
		// Before ready, hidden runs are always dropped; after ready, only when stackDepth is 0.
		if (!this.ready && this.attrStyles.isFieldHidden(attributes)) return;
		if (this.ready && this.attrStyles.isFieldHidden(attributes) && this.stackDepth == 0) return;
		this.writeTextRun(element, attributes, chars, totalLength, 0);
	}

	// Summary:
	//   Initializes the bookmark, hyperlink and boundary vectors; allocates the range flag arrays if enabled.
	private void initVectors() {
		this.bookmarkStarts = new Vector();
		this.bookmarkEnds = new Vector();
		this.bookmarkNames = new Vector();
		this.hyperlinkStarts = new Vector();
		this.hyperlinkEnds = new Vector();
		this.nameList = new Vector();
		this.boundaryStarts = new Vector();
		this.boundaryEnds = new Vector();
		// The vectors must exist before collectBookmarks fills them.
		this.collectBookmarks(63, this.bookmarkStarts, this.bookmarkEnds, this.bookmarkNames);
		// The flag arrays are sized by rangeCount only when enabled; otherwise earlier arrays, or
		// null, stay in place.
		if (this.enabled) {
			int n = this.rangeCount;
			this.rangeStartFlags = new boolean[n];
			this.rangeEndFlags = new boolean[n];
		}
	}

	// Summary:
	//   Writes one row: table rows go to their own writer, otherwise the paragraph style is resolved
	//   and every text run of the row is written, followed by the paragraph properties.
	private void writeRowRuns(Object[] rowCells, int columnCount, boolean boldFont) throws IOException {
		ParagraphElement paraElement = (ParagraphElement)rowCells[0];
		if (TableUtils.isTableElement((Element2)rowCells[0], this.document)) {
			this.writeSheet(rowCells);
			return;
		}
		this.fieldWriter.paragraph = paraElement;
		this.fieldWriter.paraAttributes = this.resolveAttributes(paraElement);
		int mappedStyleIdx = this.attrStyles.getBasedStyle(this.fieldWriter.paraAttributes);
		// A negative based-style index falls back to style 0.
		if (mappedStyleIdx < 0) {
			mappedStyleIdx = 0;
		}
		this.fieldWriter.styleAttributes = (AttributeSet2)this.fieldWriter.styleCache.get(mappedStyleIdx);
		if (this.fieldWriter.styleAttributes == null) {
			this.fieldWriter.styleAttributes = new ESimpleAttributeSet(this.attrStyles.getStyle(mappedStyleIdx));
			this.fieldWriter.styleCache.put(mappedStyleIdx, this.fieldWriter.styleAttributes);
			// built-in styles keep their index, others get the next free one
			this.fieldWriter.styleIndexMap.put(mappedStyleIdx, mappedStyleIdx <= 10 ? mappedStyleIdx : this.fieldWriter.nextStyleIndex++);
			this.fieldWriter.usedStyles.add(mappedStyleIdx);
		}
		Integer mappedValue = (Integer)this.fieldWriter.styleIndexMap.get(mappedStyleIdx);
		mappedStyleIdx = mappedValue != null ? mappedValue : mappedStyleIdx;
		this.fieldWriter.styleIndex = mappedStyleIdx;
		long runStart = paraElement.getStartOffset(this.document);
		// The writer positions before and after the runs bound the character range given to
		// writeParagraph.
		int charRunOffset = this.writer.getPosition();
		++this.fieldWriter.paraCount;
		this.fieldWriter.runIndex = 0;
		++this.fieldWriter.paraSequence;
		for (int i = 1; i < columnCount && rowCells[i] != null; ++i) {
			Element2 childPara = (Element2)rowCells[i];
			if (i == 1) {
				this.fieldWriter.firstRun = childPara;
				if (this.keepLastRun) {
					this.firstRunElement = childPara;
				}
			}
			// The index check runs first, so rowCells[i + 1] is never read past the last column;
			// the last non-null cell becomes baseElement.
			if (this.keepLastRun && (i == columnCount - 1 || rowCells[i + 1] == null)) {
				this.atRunEnd = true;
				this.baseElement = childPara;
			}
			char[] cellChars = ((Text)rowCells[i]).getChars();
			short[] shapeOther = childPara.getOtherAttr();
			if (shapeOther != null && shapeOther.length > 0 && this.attrStyles.getAttribute(shapeOther, 16524) == 10001) {
				this.lastOffset = this.document.getPosition(this.attrStyles.getEndPosition(childPara.getAttributes()));
			}
			// lastOffset starts at -1, so every run is processed until a run whose attribute 16524
			// equals 10001 moves the cutoff; runs that start before the cutoff are then skipped.
			if (runStart >= this.lastOffset) {
				this.processAttributes(childPara, runStart, cellChars);
			}
			// The offset advances even for skipped runs, so later runs keep offsets that match
			// their place in the paragraph.
			runStart += (long)cellChars.length;
		}
		// atRunEnd is cleared here so it never carries over to the next paragraph.
		this.atRunEnd = false;
		int charRunEnd = this.writer.getPosition();
		// Rows written from a table pass 11 as the last argument, plain rows pass 0.
		this.fieldWriter.writeParagraph(paraElement, mappedStyleIdx, charRunOffset, charRunEnd, boldFont ? 11 : 0);
	}

	// Summary:
	//   Collects the comment objects from column 65 of the sheet and allocates the per-comment state.
	private void initCells() {
		this.hasComments = false;
		int colCount = this.auxSheet.getColumnCount(65);
		if (colCount <= 0) {
			return;
		}
		Vector vector = new Vector();
		// Null cells are skipped, so comments is packed and its indexes can differ from column
		// indexes.
		for (int i = 0; i < colCount; ++i) {
			Object cellObj = this.auxSheet.getCellObjectForFC(65, i);
			if (cellObj == null) {
				continue;
			}
			vector.add((ShapeObject)cellObj);
		}
		int collected = vector.size();
		this.columnTotal = collected;
		// The per-comment arrays are sized to the packed count and are allocated only when at
		// least one comment exists; otherwise they keep their earlier values.
		if (collected > 0) {
			this.comments = new ShapeObject[collected];
			vector.toArray(this.comments);
			this.hasComments = true;
			this.authorNames = new Vector();
			this.cellOffsets = new long[this.columnTotal];
			this.commentFlags = new boolean[this.columnTotal];
			this.cellRowSpans = new int[this.columnTotal];
			this.cellEnds = new long[this.columnTotal];
			this.commentStartFlags = new boolean[this.columnTotal];
			this.commentEndFlags = new boolean[this.columnTotal];
			this.embeddedList = new IntList();
			this.charBuffers = new Vector();
			this.authorIds = new int[this.columnTotal];
			this.auxStream = new int[this.columnTotal];
		}
	}

	// Summary:
	//   Writes the cell content at the given position: either as a grouped table with its own
	//   start and end marks, or row by row. Returns the end offset of the last written row.
	private long writeCellRange(DoorsSheet sheet, Worksheet worksheet, int row, int col, long prevTableEnd) throws IOException {
		long curStart;
		Object cellObject = TableUtils.getCellElement(worksheet, row, col);
		if (cellObject instanceof ComposeElement && sheet != null) {
			ComposeElement compose = (ComposeElement)cellObject;
			int startRowIdx = compose.getStartRow();
			Object[] rowObjects = sheet.getSingleRowObjectForFC(startRowIdx);
			ParagraphElement firstPara = (ParagraphElement)rowObjects[0];
			curStart = firstPara.getStartOffset();
			if (ElementFactory.getRegion(curStart) < 3458764513820540928L && !TableUtils.isTableElement(firstPara, this.document)
					&& this.addTableGroup(curStart, compose, sheet, worksheet, row, col)) {
				int tableOpenStart;
				int tableLayoutStart;
				// In the grouped table path cancelled is set before anything is written.
				if (this.currentRow > 1) {
					this.cancelled = true;
				}
				tableOpenStart = this.writer.getPosition();
				this.writer.writeChar(8);
				this.fieldWriter.mode = 0;
				this.fieldWriter.styleAttributes = this.fieldWriter.defaultAttributes;
				// The range runs from the mark start to start + 2 and is written with the default
				// attributes set just above.
				this.fieldWriter.writeCharRange(null, tableOpenStart, tableOpenStart + 2, 1);
				this.writeAutoshapes(compose, sheet);
				tableLayoutStart = this.writer.getPosition();
				this.writer.writeChar(13);
				this.fieldWriter.writeCharRange(null, tableLayoutStart, tableLayoutStart + 2, 0);
				Object tableParaElement = firstPara.clone();
				this.fieldWriter.writeParagraph((ParagraphElement)tableParaElement, 0, tableOpenStart, tableLayoutStart + 2, 11);
			} else {
				int totalColumns;
				// The rows written are startRow up to startRow + getRowCount() - 1.
				int tableEndRowIdx = compose.getRowCount() + (totalColumns = compose.getStartRow());
				int i = totalColumns;

				while (true) {
					if (i >= tableEndRowIdx) {
						rowObjects = sheet.getSingleRowObjectForFC(compose.getEndRow());
						if (rowObjects != null) {
							boolean lastRow;
							lastRow = TableUtils.isTableElement((Element2) rowObjects[0], this.document);
							if (lastRow) {
								this.writeHeaderRecord();
							}
						}
						break;
					}
					// On the row path cancelled is set only while writing the last row, and only
					// when currentRow is above 1.
					if (i == tableEndRowIdx - 1 && this.currentRow > 1) {
						this.cancelled = true;
					}
					rowObjects = sheet.getSingleRowObjectForFC(i);
					this.writeRowRuns(rowObjects, sheet.getColumnCount(i), true);
					// For example, a last row starting at 100 with runs of 5 and 7 characters
					// gives prevTableEnd 112; counting stops at the first null run.
					if (i == tableEndRowIdx - 1 && rowObjects != null) {
						prevTableEnd = ((ParagraphElement) rowObjects[0]).getStartOffset(this.document);
						int columnCount = ((Object[]) rowObjects).length;
						for (int k = 1; k < columnCount; ++k) {
							Text text = (Text) rowObjects[k];
							if (text == null) break;
							prevTableEnd += (long) text.length();
						}
					}

					++i;
				}
			}
			// The commit happens only for row 1; later rows stay uncommitted here.
			if (this.currentRow == 1) {
				this.writer.commit();
			}
		} else {
			this.writeHeaderRecord();
		}
		// The writer length is recorded on every path, including the header-only one.
		this.currentBuffer.add(this.writer.getLength());
		return prevTableEnd;
	}

	// Summary:
	//   Resets all working lists and vectors used during field writing.
	private void initLists() {
		// Every call replaces the lists with empty ones before addFieldRanges fills bodyStarts,
		// anchorList and bufferA.
		this.fieldsByOffset = new Hashtable();
		this.recordStarts = new Vector();
		this.auxList = new IntList();
		this.colIndexes = new IntList();
		this.fieldFlags = new Hashtable();
		this.bodyStarts = new Vector();
		this.anchorList = new IntList();
		this.bufferA = new IntList();
		this.fieldEntries = new Vector();
		this.commentList = new IntList();
		this.drawingList = new IntList();
		this.addFieldRanges(this.bodyStarts, this.anchorList, this.bufferA, 64);
	}

	// Summary:
	//   Maps the application type of the workbook to a file-kind integer.
	private int getFileKind() {
		int appType = SheetOptions.getDoorsAppType(this.workbook);
		// App types 3 and 6 share one kind; any type not listed maps to 1.
		if (appType == 3 || appType == 6) {
			return 13;
		}
		if (appType == 4) {
			return 18;
		}
		if (appType == 7) {
			return 24;
		}
		if (appType == 8) {
			return 12;
		}
		return 1;
	}

	// Summary:
	//   Writes a header record built from the code page string, the file kind and the given font info;
	//   errors are ignored.
	public void writeHeader(RandomAccessStream stream, FontCacheKey fontInfo) {
		// Any exception, including a null codePage or fontInfo, ends the header at that point and
		// leaves the stream partly written.
		try {
			stream.skip(0);
			// Two bytes per code page character: a 5-character code page gives 10, and the skip
			// below becomes 44.
			int n = this.codePage.length() * 2;
			stream.skipTo(2);
			stream.skipTo(2);
			stream.skipBytes(12);
			stream.skipBytes(n + 34);
			stream.skipBytes(12);
			stream.skipBytes(0);
			stream.skipBytes(26625);
			stream.skipBytes(32772);
			stream.skipBytes(fontInfo.getKind());
			// n is reused here for the file kind.
			n = this.getFileKind();
			stream.skipBytes(n);
			stream.skipBytes(0);
			stream.skipBytes(0);
			stream.writeChars(this.codePage.toCharArray());
			stream.skipTo(0);
			stream.skipBytes(16);
			stream.write(fontInfo.getFirstBlock());
			stream.write(fontInfo.getSecondBlock());
			stream.skipBytes(20);
			stream.write(fontInfo.getLastBlock());
		}
		catch (Exception exception) {}
	}

	@Override
	public void open() {
		CommonFiles.reset();
	}

	// Summary:
	//   Toggles auto-layout mode.
	public void setSubdoc(boolean subdoc) {
		this.autoLayout = subdoc;
	}

	@Override
	public void flush() {
	}
}
