package emo.fc.f.writer;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.solid.SolidLinkUtils;
import app.solid.ViewZoomSetting;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.info.SheetOptions;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.TableInfo;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.main.MainControl;
import emo.simpletext.model.AttributeUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Writes a document out.
public class DocWriter implements FileDataWriter {
	private RandomAccessStream auxFile1;
	private int blockCount;
	private RandomAccessStream auxFile2;
	private Vector<Long> offsetList;
	private Vector<Long> positionList;
	private Vector<String> nameList;
	private Hashtable<Long, Long> offsetMap;
	protected SharedAttrLib attrLib;
	private int baseOffset;
	private boolean ready;
	private boolean hasComments;
	private IntList embeddedList;
	private boolean[] flags;
	private IntList colIndexes;
	private long[] cellEnds;
	private int columnLimit;
	private boolean[] marks;
	private int columnIndex;
	private Hashtable<Long, Boolean> flagMap;
	private int commentCursor;
	private FieldRecord context;
	private int stackDepth;
	private IntList auxList;
	TableInfo shapeLayout;
	private String baseName;
	private String docName;
	private WPDocument document;
	private boolean[] states;
	private Vector<char[]> charBuffers;
	protected DoorsSheet auxSheet;
	private int removeIndex;
	private int columnTotal;
	protected DoorsWorkbook attrProvider;
	private int bufferLength;
	private boolean hasLinks;
	private Vector<ShapeObject> deletedShapes;
	private WPStyleManager attrStyles;
	private long[] ids1;
	private Vector<ShapeObject> shapes;
	private long[] endOffsets2;
	private ArrayList<Long> columnPositions;
	private String[] names;
	private IntList fieldBuffer;
	private RandomAccessStream outputFile;
	private boolean[] startMapped;
	private ArrayList<Long> bodyGroupOffsets;
	private RandomAccessStream cacheFile;
	private boolean[] endMapped;
	private IntList bodyObjectIds;
	private int[] columnOrder;
	private RandomAccessStream indexFile;
	private int[] counts;
	private int columnCounter;
	private ElementStream writer;
	private IntList cursorRanges;
	private FieldRecordWriter recordWriter;
	private int[] headerOffsets;
	private BookmarkSink bookmarkSink;
	private boolean commentsEnabled;
	private WriteContext fieldWriter;
	private boolean autoFit;
	private Vector<String> instructionStrings;
	private WriterContext attrHelper;
	private boolean aborted;
	protected boolean cancelled;
	private Vector<IntList> buffers;
	private IntList currentList;
	protected Calendar calendar;
	private Hashtable<Integer, Integer> columnMap = new Hashtable<Integer, Integer>();
	private Hashtable<Integer, Vector<IntList>> groups = new Hashtable<Integer, Vector<IntList>>();
	private Vector<Integer> indexList = new Vector<Integer>(3);
	private Vector<String> pageNames = new Vector<String>();
	private int maxBufferSize = 0x100000;
	private int nextId = 1;

	// Moves every start entry still at the given position to the current position.
	private void remapFirstId(long id) {
		// Nothing is remapped when there are no links.
		if (!hasLinks)
			return;
		int outerCount = this.ids1.length;
		int newId = writer.getCharPosition();
		int i = 0;
		for (; i < outerCount; ++i) {
			// The mapped flag stops an entry that was already moved from matching a later id that
			// equals its new position.
			if (startMapped[i] || ids1[i] != id)
				continue;
			ids1[i] = newId;
			startMapped[i] = true;
		}
	}

	private void writeSequence(Element2 element, long offset, char[] chars) {
		if (ready && attrStyles.isField(element.getAttributes())) {
			walkRuns(element, offset, chars);
		} else {
			writeText(element, offset, chars);
		}
	}

	// Moves every end entry still at the given position to the current position.
	private void remapSecondId(long id) {
		if (!this.hasLinks)
			return;
		int outerCount = this.endOffsets2.length;
		int newId = writer.getCharPosition();

		int i = 0;
		for (; i < outerCount; ++i) {
			if (endMapped[i] || endOffsets2[i] != id)
				continue;
			endOffsets2[i] = newId;
			endMapped[i] = true;
		}
	}

	/**
	 * Writes the shapes of the header (isHeader) or body layout, recording their bounds and cursor
	 * ranges.
	 */
	private void writeSectionLayouts(boolean isHeader, int column) {
		try {
			Vector<ShapeObject> shapeList;
			int count;
			if (this.shapeLayout != null) {
				shapeList = this.shapeLayout.getShapes(isHeader);
				if (shapeList != null) {
					count = shapeList.size();
				} else {
					count = 0;
				}
			} else {
				shapeList = null;
				count = 0;
			}
			if (shapeList != null && count > 0) {
				if (isHeader) {
					// Header shapes go to auxFile2 and body shapes to auxFile1.
					this.auxFile2 = BitFlags.openFile(BitFlags.getTempFile("hfcbftxbxsStream.txt"), "rw", false);
				} else {
					this.auxFile1 = BitFlags.openFile(BitFlags.getTempFile("txtcbftxbxsStream.txt"), "rw", false);
				}

				int[] ints = this.buildNextIndex(shapeList, count);

				this.cursorRanges = new IntList();

				for (int i1 = 0; i1 < count; ++i1) {
					boolean useDefault;
					ShapeObject shape = shapeList.elementAt(i1);
					// Null shapes are skipped, so they add no cursor range and no bounds.
					if (shape == null) continue;
					ShapeEditor data = shape.getDataByPointer();

					if (data != null && data.getContentType() == 7 && data.hasContent()) {
						// -1 in the index from buildNextIndex selects the default for writeObject.
						if (ints[i1] != -1) {
							useDefault = false;
						} else {
							useDefault = true;
						}
						this.writeObject(shape, column, useDefault);

						if (isHeader) {
							this.writeShapeBounds(false, ints[i1], this.shapeLayout.getColumnTable().indexOf(shape.getColumnNumber()), this.auxFile2);
						} else {
							this.writeShapeBounds(false, ints[i1], this.shapeLayout.getColumnTable().indexOf(shape.getColumnNumber()), this.auxFile1);
						}
					} else {
						this.writeShapeField(shape, false, null);
						// Converts a byte offset to a character index at two bytes per character.
						// With column 1536 and offset 1600, this gives 32.
						this.cursorRanges.add((writer.getOffset() - column) / 2);

						if (isHeader) {
							this.writeShapeBounds(true, ints[i1], this.shapeLayout.getColumnTable().indexOf(shape.getColumnNumber()), this.auxFile2);
						} else {
							this.writeShapeBounds(true, ints[i1], this.shapeLayout.getColumnTable().indexOf(shape.getColumnNumber()), this.auxFile1);
						}
					}
				}

				this.cursorRanges.trimToSize();

				// Body ranges go to counts and header ranges to headerOffsets. When there are no
				// shapes, neither is reassigned.
				if (!isHeader) {
					this.counts = this.cursorRanges.toArray();
				} else {
					this.headerOffsets = this.cursorRanges.toArray();
				}
			}

		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	// Shifts the start and end entries inside [id, id1) so that id maps to the current position.
	private void shiftIdRange(long id, long id1) {
		// names, ids1, endOffsets2 and both mapped flags are parallel arrays, so names.length
		// bounds all of them.
		int outerCount = this.names.length;
		int newId = writer.getCharPosition();
		int i = 0;
		for (; i < outerCount; ++i) {
			if (this.startMapped[i] || this.ids1[i] < id || this.ids1[i] >= id1)
				continue;
			// Keeps each entry's distance from id. For example, with id 100, an entry 120 and the
			// current position 40, the entry becomes 60.
			this.ids1[i] = newId + this.ids1[i] - id;
			this.startMapped[i] = true;
		}

		i = 0;
		for (; i < outerCount; ++i) {
			if (this.endMapped[i] || this.endOffsets2[i] < id || this.endOffsets2[i] >= id1)
				continue;
			this.endOffsets2[i] = newId + this.endOffsets2[i] - id;
			this.endMapped[i] = true;
		}
	}

	private void applyPageSettings() {
		this.recordWriter.setDocumentInfo(DoorsInfoAccessor.getModifiedTime(this.attrProvider), DoorsInfoAccessor.getCreateTime(this.attrProvider), DoorsInfoAccessor.getSavedTime(this.attrProvider), DoorsInfoAccessor.getPages(this.attrProvider), DoorsInfoAccessor.getTotalTime(this.attrProvider));
	}

	private void writeIndexRecords() throws IOException {
		// The name table and the row and cell props are written only when a column order exists
		// and columnCounter is nonzero.
		if (this.columnOrder != null && this.columnCounter != 0) {
			writer.writeHeaderEntry(882, this.recordWriter.writeNameTable(this.columnOrder.length));
			this.writeRowProps();
			this.writeCellProps();
		}

	}

	private void insertObject(Element2 element, int type, long offset) {
		int pos;
		try {
			ShapeObject shape = BookmarkSupport.findShape(this.auxSheet, this.document, type, offset);

			if (shape == null) return;

			// Shapes that have no column number take the next one from bufferLength.
			if (shape.getColumnNumber() == -1) {
				shape.setColumnNumber(this.bufferLength);
				++this.bufferLength;
			}

			// maxBufferSize serves as the next object ID. It is advanced after a shape is written
			// and also on failure.
			shape.setObjectID(this.maxBufferSize);
			pos = writer.getOffset();

			// Shapes with layout type 6 are written inline as a shape field. All others take a
			// one-character anchor run.
			if (shape.getLayoutType() != 6) {
				if (this.aborted) return;
				// Comment collection takes precedence over autoFit. If neither is set, only the
				// anchor is written.
				if (this.commentsEnabled) {
					this.deletedShapes.addElement(shape);
					// Converts the byte position to a character index at two bytes per character.
					// For example, pos 1600 gives 32.
					this.columnPositions.add((pos - 1536) / 2L);
					this.fieldBuffer.add(this.maxBufferSize);
				} else if (this.autoFit) {
					this.shapes.addElement(shape);
					// Body anchors are also made relative to baseOffset.
					this.bodyGroupOffsets.add((pos - 1536) / 2L - this.baseOffset);
					this.bodyObjectIds.add(this.maxBufferSize);
				}

				// Advances 8 bytes, then writes a run that covers the two bytes [pos, pos+2), one
				// character.
				writer.advance(8);
				fieldWriter.index = 0;
				this.fieldWriter.writeRun(element, pos, pos + 2, 2);
			} else {
				this.writeShapeField(shape, true, element);
			}

			++this.maxBufferSize;
		} catch (Exception e) {
			++this.maxBufferSize;
			FcShapeLayout.logException(e);
		}

	}

	private void writeDocument() throws IOException {
		// writer and recordWriter must exist before fieldWriter, which takes both.
		this.writer = new ElementStream(this.outputFile, MainControl.isWeb);
		this.recordWriter = new FieldRecordWriter(this.indexFile, this.attrProvider);
		this.bookmarkSink = new BookmarkSink(this.cacheFile);
		this.fieldWriter = new WriteContext(this.document, this.writer, this.recordWriter, this);
		this.writer.start();
		this.shapeLayout = new TableInfo(this.document);
		this.buildColumnMap();
		this.loadRowFlags();

		this.initTables();
		this.initVectors();
		this.collectOleLinks();
		this.initLists();
		// This upper bound lies above every position, so the whole document is collected.
		this.collectRanges(0L, 0x1000000000000000L);
		this.collectPositions(0L, 0x1000000000000000L);
		this.initCells();
		if (this.hasComments) {
			this.initComments();
		}
		this.readTableInfo();
		this.writeDocumentStreams();
		Enumeration<Vector<IntList>> enumeration = this.groups.elements();
		Vector<IntList>[] groupArray = new Vector[this.blockCount];
		int count = 0;

		// Copies at most blockCount groups into the array; any slots beyond the number of groups
		// stay null.
		while (enumeration.hasMoreElements()) {
			if (count < this.blockCount) {
				groupArray[count] = enumeration.nextElement();
				++count;
			}
		}

		this.sortAndWriteEntries(groupArray);
		this.writeSelected(groupArray);

		this.writer.writeHeaderEntry(274, this.recordWriter.writeFontTable(this.fieldWriter.getFonts()));
		this.writer.writeHeaderEntry(402, this.recordWriter.writeDocumentProperties());
		this.docName = this.attrProvider.getWritePassword();
		if (docName != null && docName.length() > 0) {
			this.writer.writeHeaderEntry(410, this.recordWriter.writeAssociatedStrings(this.docName, SheetOptions.getUserDisplayName()));
			// Patches byte 11 of the output after the header entry is written. It reads the byte
			// and ORs in 8, so bits already set there are kept.
			this.outputFile.skip(11);
			byte headerFlags = (byte) (this.outputFile.readByte());
			headerFlags |= 8;
			this.outputFile.fillByte(11, headerFlags);
		}
		if (SheetOptions.isMainSaved(this.attrProvider)) {
			// Reads byte 11 again, so bit 8 from the password branch survives when bit 4 is added.
			this.outputFile.skip(11);
			byte savedFlags = (byte) (this.outputFile.readByte());
			savedFlags |= 4;
			this.outputFile.fillByte(11, savedFlags);
		}

		// Closes the bookmark sink, then finishes the writer, then closes the record writer, after
		// the byte 11 patches.
		this.bookmarkSink.close();
		this.writer.finish();
		recordWriter.close();
	}

	private void applyPageViewZoom() {
		ViewZoomSetting zoom = this.attrStyles.getPageViewZoom(this.document);
		byte zoomMode = 0;
		if (zoom != null) {
			byte zoomType = zoom.getZoomType();
			// Maps zoom type 1 to mode 2, 2 to 3 and 3 to 1. Any other type keeps mode 0.
			switch (zoomType) {
				case 1:
					zoomMode = 2;
					break;
				case 2:
					zoomMode = 3;
					break;
				case 3:
					zoomMode = 1;
					break;
			}

			this.recordWriter.setViewZoom(this.attrStyles.getDocViewType(this.document), zoom.getZoom(), zoomMode);
		} else {
			// With no zoom setting, view type 0 at 100% with mode 2 is used.
			this.recordWriter.setViewZoom(0, 100.0F, 2);
		}

	}

	private void applyDocumentSettings(AttributeSet2 elementAttrib) {
		if (this.attrStyles.getMultiPageType(this.document) > 0) {
			this.recordWriter.setMultiPage(this.attrStyles.getMultiPageType(this.document), this.attrStyles.getVolumePageCount(this.document));
		}

		if (this.attrStyles.isDocShowBackground(this.document)) {
			this.recordWriter.setShowBackground();
		}

		this.recordWriter.setPunctuation(this.attrStyles.getStartPunctuation(this.document), this.attrStyles.getEndPunctuation(this.document), this.attrStyles.isFirstCharCustom(this.document));
		if (this.attrStyles.getSectionOddEvenPage(this.document)) {
			this.recordWriter.setOddEvenPages(true);
		}

		this.recordWriter.setCompatibilityOptions(this.attrStyles.isDocNotAddTabsetForHanging(this.document), this.attrStyles.isDocSnapToTableRow(this.document), this.attrStyles.isDocAddUnderlineForEndSpace(this.document), this.attrStyles.isDocNotUseHtmlParaAutoSpace(this.document), this.attrStyles.isDocNotChangeTableRowHeightToGrid(this.document), this.attrStyles.isDocFullAngleHalfAngle(this.document), this.attrStyles.isAddNoSpaceForShift(this.document), this.attrStyles.isDocNotAllowTableCrossPage(this.document));
		if (this.attrStyles.getBorderIsSurroundHeader(this.document)) {
			this.recordWriter.setBorderSurroundHeader();
		}

		if (this.attrStyles.getBorderIsSurroundFooter(this.document)) {
			this.recordWriter.setBorderSurroundFooter();
		}

		if (this.attrStyles.getBorderAlignWithTableSection(this.document)) {
			this.recordWriter.setBorderAlignWithTable();
		}

		this.applyPageSettings();
		float docTab = this.attrStyles.getDocTab(this.document);
		this.recordWriter.setDefaultTab(docTab);
		this.recordWriter.setRevisionView(this.document.getRevisionViewMode(), this.document.isTrackRevisions());
		int protectMode = this.attrStyles.getDocProtectMode(this.document);
		// Protection is written only for modes 1 to 6. A stored password is hashed here; otherwise
		// the document's saved hash is used.
		if (protectMode > 0 && protectMode <= 6) {
			int passwordHash = 0;
			String password = SolidLinkUtils.getPassword(this.document);
			if (password != null && password.length() > 0) {
				passwordHash = BitFlags.hashPassword(password);
				this.recordWriter.setProtection(protectMode, passwordHash);
			} else {
				passwordHash = this.attrStyles.getDocFCPassword(this.document);
				this.recordWriter.setProtection(protectMode, passwordHash);
			}
		}

		short[] attributes = this.document.getAttributes(this.document);
		float horizontalSpace = (float) this.attrStyles.getGridHorizontalSpace(this.document);
		int gridHorizontal;
		// Float.MIN_VALUE means no horizontal spacing is set, so half the line character span is
		// used instead, scaled by 20. A span of 21 gives 210.
		if (horizontalSpace == Float.MIN_VALUE) {
			gridHorizontal = (int) (this.attrStyles.getLineCharSpan(this.attrStyles.getSectionGrid(elementAttrib)) / 2.0F * 20.0F);
		} else {
			gridHorizontal = (int) (horizontalSpace * 20.0F);
		}

		int gridVertical = (int) ((float) this.attrStyles.getGridVerticalSpace(this.document) * 20.0F);
		boolean useMargin = this.attrStyles.isGridUseMargin(this.document);
		// These defaults apply when the matching grid attribute is absent.
		int horizontalStart = 1800;
		int verticalStart = 1440;
		int horizontalSpan = 1;
		int verticalSpan = 0;
		if (AttributeUtil.hasAttribute(attributes, -401)) {
			horizontalStart = (int) ((float) this.attrStyles.getGridHorizontalStart(this.document) * 20.0F);
		}

		if (AttributeUtil.hasAttribute(attributes, -400)) {
			verticalStart = (int) ((float) this.attrStyles.getGridVerticalStart(this.document) * 20.0F);
		}

		if (AttributeUtil.hasAttribute(attributes, -398)) {
			horizontalSpan = this.attrStyles.getGridHorizontalSpan(this.document);
		}

		if (AttributeUtil.hasAttribute(attributes, -397)) {
			verticalSpan = this.attrStyles.getGridVerticalSpan(this.document);
		}

		this.recordWriter.setGrid(gridHorizontal, gridVertical, useMargin, horizontalStart, verticalStart, horizontalSpan, verticalSpan);

		this.recordWriter.setShowCellBorders(SheetOptions.isShowCellBorders());
		this.recordWriter.setHideSpace(this.attrStyles.isDocHideSpace(this.document));
		this.applyLayoutSettings();
		// All setters above run before completeSettings. setShowAll follows it.
		this.recordWriter.completeSettings();
		this.recordWriter.setShowAll(SheetOptions.isDocShowAllOnDoors());

	}

}
