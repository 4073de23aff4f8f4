package emo.fc.f.writer;

import app.editor.ShapeObject;
import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor2.SelectionHandler;
import emo.commonkit.CommonFiles;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.EHashtable;
import emo.fc.document.NameManager;
import emo.fc.filter.OleWriter;
import emo.fc.document.WriterContext;
import emo.fc.table.BookmarkSupport;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableInfo;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {
    private RandomAccessStream auxFile1;
    private RandomAccessStream auxFile2;
    private int elementCount;
    private int pageCapacity;
    private int endNoteIndex;
    private int frameCapacity;
    private Vector<Element2> endNotes;
    private Vector<Long> activeRefs;
    private short[] footNoteNumbers;
    private short[] endNoteNumbers;
    private boolean writingComments;
    private int[] footNoteIds;
    private int endPosition;
    private int[] endNoteIds;
    private int baseOffset;
    private Vector<String> nameList;
    private int[] elementOffsets;
    private boolean ready;
    private boolean hasComments;
    private int[] frameOffsetsCp;
    private Hashtable<Long, Field> fieldsByOffset;
    private long[] cellOffsets;
    private Vector<Long> offsetList;
    private IntList pendingStarts;
    private Element2 baseElement;
    private IntList pendingEnds;
    private long[] cellEnds;
    private Element2 lastElement;
    private int removeIndex;
    private boolean inTable;
    private int stackDepth;
    private int commentCursor;
    private FieldEntry context;
    private IntList commentRefs;
    private Element2 endMarkElement;
    private Vector<FieldEntry> entryStack;
    private int[] commentAuthorIndexes;
    private Vector<Long> bookmarkEnds;
    private int[] commentExtras;
    TableInfo shapeLayout;
    private IntList bufferB;
    private int bufferLength;
    private int commentTotal;
    private WPDocument document;
    private boolean[] collapsedRanges;
    private DoorsSheet objectSource;
    private Vector<char[]> charBuffers;
    private int lastRow;
    protected DoorsSheet auxSheet;
    private IntList embeddedList;
    private int lastCol;
    private int startCol;
    protected DoorsWorkbook workbook;
    private int nextColumnNumber;
    private long[][] rangePairs;
    private boolean hasLinks;
    private Vector<ShapeObject> deletedShapes;
    private WPStyleManager attrStyles;
    private Vector<ShapeObject> shapes;
    private SimpleTextView controller;
    private ArrayList<Long> frameLeftPositions;
    private OleWriter oleWriter;
    private IntList pendingThirdIndex;
    private boolean inRangeObject;
    private ArrayList<Long> frameTopPositions;
    private IntList pendingFourthIndex;
    private int[] counts;
    private ElementStream writer;
    private Vector<Long> extraOffsets;
    private IntList cursorRanges;
    private boolean autoLayout;
    private FieldRecordWriter recordWriter;
    private int[] headerOffsets;
    private boolean commentsEnabled;
    private NameManager fibEncoder;
    private ExportState fieldWriter;
    private boolean hasPendingFrame;
    private ShapeList shapeWriter;
    private Vector<String> authorNames;
    private WriterContext attrHelper;
    protected int currentRow;
    private boolean aborted;
    protected boolean cancelled;
    private HyperLink hyperLink;
    private boolean autoFit;
    private String sourceName;
    private Hashtable<Integer, Integer> cursorIndex = new Hashtable<>();
    private int pendingFifthIndex = 1048576;
    private int nextId = 1;

    private void applyDocumentSettingsAndWrite() throws IOException {
        Object[] secs = objectSource.getSingleRowObjectForFC(101);
        nextId = document.getSectionCount();
        commentsEnabled = true;
        // Document settings come from the last section. At least one section is required, since
        // nextId of 0 makes the index -1.
        applyDocumentSettings(((Element2) secs[nextId - 1]).getAttributes());
        applyPageViewZoom();
        // sectionStarts has one slot more than there are sections. The spare slot receives
        // endPosition before the sections are written.
        fieldWriter.sectionStarts = new int[nextId + 1];
        fieldWriter.sectionLengths = new int[nextId];
        writeIndexRecords();
        for (int i = 0; i < nextId; ++i) {
            // inTable is raised only while the last section is written.
            if (i == nextId - 1) {
                inTable = true;
            }
            writeElement(i, (ComposeElement) secs[i]);
        }
        inTable = false;
        int textLength = writer.getCharPosition();
        writer.setFibValue(76, textLength);
        writeFieldGroup(0);
        collectNamedRanges();
        // baseOffset is reset before each segment, so each length written afterwards is measured
        // from the segment start. For example, position 500 with baseOffset 420 records 80.
        baseOffset = writer.getCharPosition();
        commentsEnabled = false;
        // The same bound pair must be passed to both collectPositions and collectRanges.
        collectPositions(3458764513820540928L, 4611686018427387904L);
        collectRanges(3458764513820540928L, 4611686018427387904L);
        if (elementCount > 0) {
            writeElementTable();
        }
        writeFieldGroup(1);
        collectNamedRanges();
        baseOffset = writer.getCharPosition();
        hasPendingFrame = true;
        collectPositions(1152921504606846976L, 3458764513820540928L);
        collectRanges(1152921504606846976L, 3458764513820540928L);
        if (BookmarkSupport.shouldWrite(objectSource, nextId, document)) {
            writeComments();
        }
        writeFieldGroup(2);
        collectNamedRanges();
        // This length is recorded whether or not writeComments ran.
        writer.setFibValue(84, writer.getCharPosition() - baseOffset);
        baseOffset = writer.getCharPosition();
        hasPendingFrame = false;
        if (hasComments) {
            writingComments = true;
            writeEmbeddedObjects();
            writeFieldTail();
            writer.setFibValue(92, writer.getCharPosition() - baseOffset);
        }
        writeFieldGroup(3);
        baseOffset = writer.getCharPosition();
        writingComments = false;
        collectPositions(4611686018427387904L, 5764607523034234880L);
        collectRanges(4611686018427387904L, 5764607523034234880L);
        if (endNoteIndex > 0) {
            writeShapeParagraphs();
        }
        writeFieldGroup(4);
        collectNamedRanges();
        baseOffset = writer.getCharPosition();
        int docFill = attrStyles.getDocFill(document);
        // flag is computed once and reused after the tables to decide whether writeShapes runs.
        boolean flag = deletedShapes != null && deletedShapes.size() > 0 || shapes != null && shapes.size() > 0 || docFill > 0;
        if (flag) {
            shapeLayout.setAutoLayout(autoLayout);
            ShapeObject[] arraySho1 = deletedShapes != null && deletedShapes.size() != 0 ? deletedShapes.toArray(new ShapeObject[0]) : null;
            ShapeObject[] arraySho2 = shapes != null && shapes.size() != 0 ? shapes.toArray(new ShapeObject[0]) : null;
            shapeLayout.setShapes(arraySho1, arraySho2);
        }
        int i1 = writer.getStreamPosition();
        writeSectionLayouts(false, i1);
        writeParagraphs(false, i1);
        if (cursorRanges != null && cursorRanges.size() > 0) {
            writeFieldTail();
            writer.setFibValue(100, writer.getCharPosition() - baseOffset);
        }
        writeFieldGroup(5);
        baseOffset = writer.getCharPosition();
        // cursorRanges is dropped so the check after the second writeParagraphs sees only ranges
        // that pass collected.
        if (cursorRanges != null) {
            cursorRanges.clear();
            cursorRanges = null;
        }
        int i2 = writer.getStreamPosition();
        writeSectionLayouts(true, i2);
        writeParagraphs(true, i2);
        if (cursorRanges != null && cursorRanges.size() > 0) {
            writeFieldTail();
            writer.setFibValue(104, writer.getCharPosition() - baseOffset);
        }
        writeFieldGroup(6);
        endPosition = writer.getCharPosition();
        // An end paragraph mark (character 13) is appended only when text was written past the
        // main text. It uses the based style, falling back to style 0 when none is found, and maps
        // it through styleIndexMap when a mapping exists.
        if (endPosition > textLength) {
            fieldWriter.firstElementRef = baseElement;
            fieldWriter.lastElementRef = lastElement;
            fieldWriter.rootAttributes = resolveAttributes(baseElement);
            int basedStyle = attrStyles.getBasedStyle(fieldWriter.rootAttributes);
            if (basedStyle < 0) {
                basedStyle = 0;
            }
            fieldWriter.baseStyle = new ESimpleAttributeSet(attrStyles.getStyle(basedStyle));
            Integer localInteger1 = (Integer) fieldWriter.styleIndexMap.get(basedStyle);
            int i3 = localInteger1 != null ? localInteger1.intValue() : basedStyle;
            int i4 = writer.getStreamPosition();
            writer.writeChar(13);
            fieldWriter.addCharRun(endMarkElement, i4, i4 + 2, 0);
            fieldWriter.addParaRun(baseElement, i3, i4, i4 + 2, 0);
            endPosition = writer.getCharPosition();
        }
        finishMainText();
        if (elementCount > 0) {
            if (elementCount < pageCapacity) {
                // The note arrays are sized for pageCapacity. Here they are cut to exactly count,
                // count + 1 and count + 2 entries, because the record writers receive the whole
                // arrays and no count. With 2 notes the lengths are 2, 3 and 4.
                short[] oldNumbers = footNoteNumbers.clone();
                int[] oldIds = footNoteIds.clone();
                int[] oldOffsets = elementOffsets.clone();
                int count = elementCount;
                footNoteNumbers = new short[count];
                footNoteIds = new int[count + 1];
                elementOffsets = new int[count + 2];
                System.arraycopy(oldNumbers, 0, footNoteNumbers, 0, count);
                System.arraycopy(oldIds, 0, footNoteIds, 0, elementCount + 1);
                System.arraycopy(oldOffsets, 0, elementOffsets, 0, elementCount + 2);
            }
            footNoteIds[elementCount] = endPosition;
            writer.setFibPointer(170, recordWriter.writeNoteRefs(footNoteIds, footNoteNumbers));
            // The extra trailing offset is the previous one plus 3. For example, offsets ending 0,
            // 40, 95 get 98 appended.
            elementOffsets[elementCount + 1] = elementOffsets[elementCount] + 3;
            writer.setFibPointer(178, recordWriter.writeNoteTexts(elementOffsets));
        }
        if (endNoteIndex > 0) {
            if (endNoteIndex < frameCapacity) {
                short[] oldNumbers = endNoteNumbers.clone();
                int[] oldIds = endNoteIds.clone();
                int[] oldOffsets = frameOffsetsCp.clone();
                int count = endNoteIndex;
                endNoteNumbers = new short[count];
                endNoteIds = new int[count + 1];
                frameOffsetsCp = new int[count + 2];
                System.arraycopy(oldNumbers, 0, endNoteNumbers, 0, count);
                System.arraycopy(oldIds, 0, endNoteIds, 0, endNoteIndex + 1);
                System.arraycopy(oldOffsets, 0, frameOffsetsCp, 0, endNoteIndex + 2);
            }
            endNoteIds[endNoteIndex] = endPosition;
            writer.setFibPointer(522, recordWriter.writeNoteRefs(endNoteIds, endNoteNumbers));
            frameOffsetsCp[endNoteIndex + 1] = frameOffsetsCp[endNoteIndex] + 3;
            writer.setFibPointer(530, recordWriter.writeNoteTexts(frameOffsetsCp));
        }
        fieldWriter.finishCharRuns();
        long l1 = writer.getChpPageOffset();
        // The page offset is turned into a page number by dividing by 512. For example, offset
        // 1536 gives 3.
        writer.setFibPointer(250, recordWriter.writeBinTable(fieldWriter.getCharPages(), (int) (l1 / 512L)));
        fieldWriter.finishParaRuns();
        long l2 = writer.getPapPageOffset();
        writer.setFibPointer(258, recordWriter.writeBinTable(fieldWriter.getParaPages(), (int) (l2 / 512L)));
        long l3 = writer.getExtraPageOffset();
        writer.setFibPointer(842, recordWriter.writeExtraBinTable(endPosition, (int) (l3 / 512L)));
        long l4 = writer.getSectionOffset();
        fieldWriter.sectionStarts[fieldWriter.sectionStarts.length - 1] = endPosition;
        writer.setFibPointer(202, recordWriter.writeSections(fieldWriter.sectionStarts, fieldWriter.sectionLengths, (int) l4));
        if (flag) {
            writeShapes(shapeLayout, endPosition, docFill > 0);
        }
        EHashtable localEHashtable = attrStyles.getVaribale(document);
        if (localEHashtable != null) {
            writer.setFibPointer(634, recordWriter.writeVariables(localEHashtable));
        }
        if (controller != null) {
            SelectionHandler caret = controller.getCaret();
            if (caret != null) {
                long l5 = caret.getSelectionStart();
                long l6 = caret.getSelectionEnd();
                if ((l5 >= 0L) && (l6 < 1152921504606846976L) && (l5 <= l6)) {
                    writer.setFibPointer(394, recordWriter.writeSelection((int) l5, (int) l6));
                }
            }
        }
        writer.setFibPointer(418, recordWriter.writePieceTable(endPosition));
        writer.setFibValue(64, writer.getStreamPosition() + 1);
        if (hasComments) {
            ArrayList<Long> starts = new ArrayList<>();
            ArrayList<Long> ends = new ArrayList<>();
            ArrayList<Integer> order = new ArrayList<>();
            int length = cellEnds.length;
            int added = 0;
            for (int i = 0; i < length; ++i) {
                // A range whose end equals its start or start + 1 is collapsed: its end is set to
                // its start and it is flagged in collapsedRanges. Any other range keeps its end
                // minus one. For example, 10..11 collapses, while 10..15 is recorded as 10..14.
                // Only non-collapsed ranges advance added, so order numbers count those ranges
                // alone.
                if ((cellOffsets[i] != cellEnds[i] - 1L) && (cellOffsets[i] != cellEnds[i])) {
                    // starts are kept sorted; each keeps the number of its arrival
                    if (added != 0) {
                        if (cellOffsets[i] < starts.get(added - 1)) {
                            // This is an insertion from the back that stops at the first start not
                            // greater than the new one. Equal starts therefore keep arrival order.
                            // order is inserted at the same index so the two lists stay parallel.
                            for (int j = added - 1; j >= 0; --j) {
                                if (cellOffsets[i] >= starts.get(j)) {
                                    starts.add(j + 1, Long.valueOf(cellOffsets[i]));
                                    order.add(j + 1, Integer.valueOf(added));
                                    break;
                                }
                                if (j == 0) {
                                    starts.add(0, Long.valueOf(cellOffsets[i]));
                                    order.add(0, Integer.valueOf(added));
                                }
                            }
                        } else {
                            starts.add(Long.valueOf(cellOffsets[i]));
                            order.add(Integer.valueOf(added));
                        }
                    } else {
                        starts.add(Long.valueOf(cellOffsets[i]));
                        order.add(Integer.valueOf(added));
                    }
                    added++;
                    cellEnds[i] -= 1L;
                    ends.add(Long.valueOf(cellEnds[i]));
                } else {
                    cellEnds[i] = cellOffsets[i];
                    collapsedRanges[i] = true;
                }
            }
            writer.setFibPointer(442, recordWriter.writeAuthors(nameList));
            writer.setFibPointer(1050, recordWriter.writeCommentExtras(commentExtras));
            int[] i7loff = recordWriter.writeCommentRefs(cellEnds, endPosition);
            i7loff[1] += recordWriter.writeCommentRefData(bufferLength, collapsedRanges, charBuffers, commentAuthorIndexes);
            writer.setFibPointer(186, i7loff);
            writer.setFibPointer(490, recordWriter.writeCommentBookmarkStarts(starts.toArray(new Long[starts.size()]), order.toArray(new Integer[order.size()]), charBuffers));
            writer.setFibPointer(498, recordWriter.writeCommentBookmarkEnds(ends.toArray(new Long[ends.size()]), charBuffers));
            writer.setFibPointer(194, recordWriter.writeCommentTexts(commentRefs));
            writer.setFibPointer(450, recordWriter.writeCommentBookmarkNames(order.toArray(new Integer[order.size()])));
        }
        if ((counts != null) && (shapeLayout != null) && (auxFile1 != null)) {
            // The 22-byte record is appended to the accumulated anchors before they are copied, so
            // the copy includes it. The length stored afterwards is the table position after the
            // copy minus the anchor start.
            auxFile1.write(new byte[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            int i8 = counts.length;
            RandomAccessStream tableStream = recordWriter.getTableStream();
            int[] i8loffcounts = recordWriter.writeShapeAnchors(counts, endPosition);
            auxFile1.skip(0);
            CommonFiles.copy(auxFile1, tableStream, auxFile1.getLength());
            i8loffcounts[1] = recordWriter.getTablePosition() - i8loffcounts[0];
            writer.setFibPointer(602, i8loffcounts);
            // The second anchor table ends at the last count plus 4 instead of at endPosition.
            int[] i10loffcounts = recordWriter.writeShapeAnchors(counts, counts[counts.length - 1] + 4);
            i10loffcounts[1] += recordWriter.writeShapeAnchorData(i8);
            writer.setFibPointer(754, i10loffcounts);
        }
        if ((headerOffsets != null) && (shapeLayout != null) && (auxFile2 != null)) {
            auxFile2.write(new byte[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            int i9 = headerOffsets.length;
            RandomAccessStream tableStream = recordWriter.getTableStream();
            int[] i9loffHO = recordWriter.writeShapeAnchors(headerOffsets, endPosition);
            auxFile2.skip(0);
            CommonFiles.copy(auxFile2, tableStream, auxFile2.getLength());
            i9loffHO[1] = recordWriter.getTablePosition() - i9loffHO[0];
            writer.setFibPointer(618, i9loffHO);
            int[] i12loffHO = recordWriter.writeShapeAnchors(headerOffsets, headerOffsets[headerOffsets.length - 1] + 4);
            i12loffHO[1] += recordWriter.writeShapeAnchorData(i9);
            writer.setFibPointer(762, i12loffHO);
        }
        if (shapeLayout != null) {
            shapeLayout.dispose();
        }
        String[] str = (String[]) objectSource.getCellObjectForFC(19, 0);
        // "Unknown" always takes index 0, and any stored names move up by one. A null result
        // leaves a single entry.
        if (str == null) {
            str = new String[]{"Unknown"};
        } else {
            String[] names = str.clone();
            int i11 = names.length;
            str = new String[i11 + 1];
            str[0] = "Unknown";
            System.arraycopy(names, 0, str, 1, i11);
        }
        int[] i11loffOCMD = recordWriter.writeAssociatedStrings(str);
        writer.setFibPointer(562, i11loffOCMD);
        byte[] vbaData = fibEncoder.getStreamData(workbook, objectSource.getID(), "VBA_DOC_FIB");
        if (vbaData != null) {
            int i13 = recordWriter.getTablePosition();
            recordWriter.writeBytes(vbaData);
            writer.setFibPointer(346, new int[]{i13, vbaData.length});
        }
    }

    private void writeShapeParagraphs() throws IOException {
        this.inRangeObject = true;
        int start = writer.getCharPosition();
        for (int i = 0; i < endNoteIndex; ++i) {
            ComposeElement element = (ComposeElement) endNotes.get(i);
            int position = writer.getCharPosition();
            int rangeEnd = element.getEndParaRow(document);
            // Rows are written from the start paragraph row up to, but not including, the end row.
            for (int m = element.getStartParaRow(document); m < rangeEnd; ++m) {
                Object[] row = objectSource.getSingleRowObjectForFC(m);
                int columnCount = objectSource.getColumnCount(m);
                writeRowRuns(row, columnCount, false);
            }
            // frameOffsetsCp is cumulative: entry i + 1 is entry i plus the characters written for
            // note i. For example, 0 followed by a 12-character note gives 12.
            frameOffsetsCp[i + 1] = writer.getCharPosition() - position + frameOffsetsCp[i];
        }
        writeFieldTail();
        writer.setFibValue(96, writer.getCharPosition() - start);
        inRangeObject = false;
    }

    private void removeStoredRange(long paramLong1, long paramLong2) {
        if (ready) {
            for (int i = 0; i < this.offsetList.size(); ) {
                // Matching uses a half-open range: paramLong1 is included, paramLong2 is not. The
                // three parallel lists lose the same index together, and i advances only when
                // nothing was removed.
                if ((offsetList.elementAt(i).longValue() >= paramLong1) && (offsetList.elementAt(i).longValue() < paramLong2)) {
                    offsetList.removeElementAt(i);
                    pendingStarts.remove(i);
                    pendingEnds.remove(i);
                } else {
                    ++i;
                }
            }
            // Once removeIndex points past the remaining entries there is nothing left to consume,
            // so ready is cleared.
            if (removeIndex >= offsetList.size()) {
                ready = false;
            }
        }
    }

    private void addShapeObject(AttributeSet2 attr2, Element2 elem2) {
        try {
            int i1 = attrStyles.getParaWorkTable(attr2);
            SheetTableView dataObject = (SheetTableView) auxSheet.getCellObjectForFC(91, i1);
            if (dataObject != null) {
                ShapeObject localShapeObject = new SolidObject(auxSheet, 17, 1, null, null);
                localShapeObject.setColumnNumber(this.nextColumnNumber);
                nextColumnNumber += 1;
                localShapeObject.setDataByPointer(dataObject);
                localShapeObject.setObjectID(this.pendingFifthIndex);
                localShapeObject.setSize(dataObject.getWPWidth(), dataObject.getWPHeight());
                byte byte0 = (byte) (attrStyles.isNeedRaoPai(attr2) ? 0 : 6);
                localShapeObject.setLayoutType(byte0);
                int k = writer.getStreamPosition();
                // Layout type 6 is used when isNeedRaoPai is false. Such a shape is written as a
                // field at once and is never queued, so it needs no placeholder character.
                if (byte0 == 6) {
                    writeShapeField(localShapeObject, true, elem2);
                    pendingFifthIndex += 1;
                    return;
                } else {
                    // Returning here skips the id increment, so an aborted shape does not consume
                    // a pendingFifthIndex value.
                    if (aborted) {
                        return;
                    }
                    // commentsEnabled is true only while the sections are written, and
                    // hasPendingFrame only during the second field-group segment. Shapes met
                    // elsewhere still get the placeholder but are not queued.
                    if (commentsEnabled) {
                        deletedShapes.addElement(localShapeObject);
                        // Each written character spans two stream bytes (see k, k + 2), so halving
                        // turns the byte distance into characters. For example, k = 1600 gives 32.
                        frameLeftPositions.add(Long.valueOf((k - 1536) / 2));
                        pendingThirdIndex.add(pendingFifthIndex);
                    } else if (hasPendingFrame) {
                        shapes.addElement(localShapeObject);
                        // Subtracting baseOffset makes the position relative to the start of the
                        // current segment rather than the whole text.
                        frameTopPositions.add(Long.valueOf((k - 1536) / 2 - baseOffset));
                        pendingFourthIndex.add(pendingFifthIndex);
                    }
                    writer.writeChar(8);
                    fieldWriter.specialCharType = 0;
                    fieldWriter.addCharRun(elem2, k, k + 2, 2);
                }
                pendingFifthIndex += 1;
                return;
            }
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }
    }

    private void flushPendingRecords(Element2 elem2, long l1, boolean bool) {
        if (stackDepth > 0) {
            // In this branch only the innermost entry is looked at. Type 19 is passed to
            // finishEntry and type 20 to endEntry; other types are left open.
            if (bool) {
                context = entryStack.elementAt(stackDepth - 1);
                if (context.type == 19) {
                    finishEntry(elem2, l1, l1 + 1);
                }
                if (context.type == 20) {
                    endEntry(elem2, l1, l1 + 1);
                }
            } else {
                // This loop ends only because endEntry lowers stackDepth on every call. It closes
                // every open entry, each at the one-character span l1..l1 + 1.
                while (stackDepth > 0) {
                    endEntry(elem2, l1, l1 + 1);
                }
            }
        }
    }

}
