package emo.fc.f.writer;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.frame.shape.FcShapeLayout;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes document rows and the text of shapes and comments through ElementStream. It keeps a stack
 * of open field records so text inside fields is written, kept or suppressed by field type and
 * kind.
 */
public class DocWriter implements FileDataWriter {

	private boolean autoFit;
    private Vector<Long> activeRefs;
    private int[] autoshapeIds;
    private boolean hasLinks;
    protected int currentRow;
    private FieldRecord context;
    private ExportState fieldWriter;
    private int stackDepth;
    private ElementStream writer;
    private boolean keepLastRun;
    private boolean inFieldCode;
    private boolean bookmarksPending;
    private ArrayList<Long> columnPositions;
    private Vector<ShapeObject> shapes;
    private ShapeObject[] comments;
    private boolean aborted;
    private Element2 firstElement;
    private Vector<Long> fieldStarts;
    private Vector<FieldRecord> fieldStack;
    private WPDocument document;
    private WPStyleManager attrStyles;
    private BookmarkSink bookmarkSink;
    private int shapeCount;
    private int commentTotal;
    private AttributeSet2 cacheHelper;
    protected DoorsWorkbook attrProvider;
    protected DoorsSheet auxSheet;
    private DoorsSheet objectSource;
    private Hashtable<Long, Field> fieldsByOffset;
    private RandomAccessStream stream;
    private Vector<Long> pendingStarts;
    private Vector<Long> endOffsets;
    private Vector<Long> markOffsets;
    private Vector<String> fieldNames;
    private IntList offsetList;
    private Hashtable<Long, Long> linkedStarts;
    private char[] charBuffer;
    protected SharedAttrLib sharedAttrs;
    private boolean hasPendingFrame;
    private boolean ready;
    private String[] cellStrings;
    private boolean inTable;
    private IntList embeddedList;
    private Vector<Long> boundaryStarts;
    private Vector<Long> boundaryEnds;
    private String targetName;
    private int startIndex;
    private int endIndex;
    private boolean[] boundaryStartSet;
    private boolean[] boundaryEndSet;
    private int rangeCount;
    private Vector<char[]> textChunks;
    private int objectIndex;
    private int objectTotal;
    private Vector<ShapeObject> linkedShapes;
    private long[] rangeStarts;
    private long[] rangeEnds;
    private String[] names;
    private boolean inRangeObject;
    private boolean[] startsResolved;
    protected int[] levelMarks;
    private boolean[] endsResolved;
    private int[] rowSizes;
    private IntList cursorRanges;
    private RecordWriter recordWriter;
    private int bufferSize = 1048576;
    private int[] counters = new int[6];
    private int runMode = 1;
    private long lastOffset = -1L;

    private void handleText(Element2 element, long position, char[] chars) {
        // Inside a field, the innermost open record decides the text's fate: it is written,
        // appended to context.text for later use, passed to dispatchRange, or dropped.
        if (stackDepth > 0) {
            context = fieldStack.elementAt(stackDepth - 1);
            long startOffset = context.startOffset;
            if (!BookmarkSupport.isBookmarkType(context.fieldType) && !BookmarkSupport.isFieldType(context.fieldType)) {
                // For types that are neither bookmarks nor fields, text is kept only for types 126
                // and 124 in a kind 20 record. Kind 19 text goes to dispatchRange, and all other
                // text is dropped.
                if (context.kind == 20) {
                    if (context.fieldType == 126) {
                        context.text = context.text.concat(new String(chars));
                        context.element = element;
                        return;
                    } else if (context.fieldType == 124) {
                        context.text = context.text.concat(new String(chars));
                        context.element = element;
                        return;
                    }
                } else {
                    if (context.kind == 19) {
                        dispatchRange(position, position + (long) chars.length, true);
                    }
                    return;
                }
            } else {
                if (context.kind == 19) {
                    String text = new String(chars);
                    if (!BookmarkSupport.isHyperlinkType(context.fieldType)) {
                        if (context.fieldType == 92) {
                            // The match is found in the upper-cased copy but cut from the original
                            // text; 12 is the length of "FILENAMEPATH". Example: "FILENAMEPATH \*
                            // x" becomes "FileName \p \* x".
                            int index = text.toUpperCase().indexOf("FILENAMEPATH");
                            if (index >= 0) {
                                text = "FileName \\p" + text.substring(index + 12);
                            }
                            writeText(element, position, text.toCharArray());
                            return;
                        } else if (context.fieldType == 86) {
                            // The switch and everything after it are cut off. The remainder is
                            // added back, without its first three characters, only when it opens
                            // with a quote. Otherwise it is dropped, and an empty result writes
                            // nothing.
                            int index = text.toLowerCase().indexOf("\\l");
                            if (index >= 0) {
                                String substring = text.substring(index + 2).trim();
                                text = text.substring(0, index);
                                if (substring.startsWith("\"")) {
                                    text = text.concat(substring.substring(3).trim());
                                }
                            }
                            if (text.length() > 0) {
                                writeText(element, position, text.toCharArray());
                            }
                            return;
                        } else {
                            writeText(element, position, chars);
                            // Field types 71, 73 and 70 fall through after writing, so their
                            // instruction text is both written and appended to context.text below;
                            // every other type returns here.
                            if (!(context.fieldType == 71 || context.fieldType == 73 || context.fieldType == 70)) {
                                return;
                            }
                        }
                    } else if (position == startOffset + 1 && text.length() > 0) {
                        text = BitFlags.normalizeInstruction(text);
                        if (text.length() > 0) {
                            int index = text.indexOf(" ");
                            if (index > 0) {
                                writeText(element, position, text.substring(0, index).toCharArray());
                                text = text.substring(index);
                            } else {
                                writeText(element, position, text.substring(0, 1).toCharArray());
                                text = text.substring(1);
                            }
                            context.text = context.text.concat(text);
                        }
                        return;
                    }
                    context.text = context.text.concat(text);
                    return;
                }
                // Outside kind 19, bookmark and field text is written only for kind 20, and types
                // 132 and 133 are never written.
                if (context.kind != 20 || context.fieldType == 132 || context.fieldType == 133) {
                    return;
                }
            }
        } else if (attrStyles.isFieldHidden(element.getAttributes())) {
            return;
        }
        writeText(element, position, chars);
    }

    private void applyLayoutSettings() {
        boolean adjustSpace = attrStyles.isAdjustEnglishPunctuationSpace(document);
        boolean compressOnly = attrStyles.isOnlyCompressPunctuationSpace(document);
        int type = attrStyles.getEndNotePositionType(document);
        recordWriter.setPunctuationFlags(adjustSpace, compressOnly, type);
    }

    // Counts the linked successors of each shape; a shape reached through another one's link gets -1.
    private int[] buildNextIndex(Vector<ShapeObject> shapes, int count) {
        int[] result = new int[count];
        HashMap<ShapeObject, Integer> indexMap = new HashMap<>();
        int j;
        for (j = 0; j < count; j++) {
            indexMap.put(shapes.elementAt(j), j);
        }
        j = 0;
        while (j < count) {
            ShapeObject obj = shapes.elementAt(j);
            if (obj != null) {
                // Worked example: with A at index 0 linking to B at index 1 and B linking to
                // nothing, result[0] ends as 2 (the chain length including A) and result[1] as -1.
                // A chain that leads back to the starting shape marks that shape -1 and stops the
                // walk.
                do {
                    obj = obj.getNextSolidInLink();
                    if (obj != null) {
                        result[(Integer) indexMap.get(obj)] = -1;
                    }
                    if (result[j] < 0) {
                        break;
                    }
                    result[j]++;
                } while (obj != null);
            }
            j++;
        }
        return result;
    }

    private void handlePageRef(Element2 element) {
        try {
            String cmd;
            int startPos = 0;
            cmd = context.text.trim();
            String upperCmd = cmd.toUpperCase();
            if (upperCmd.startsWith("PAGEREF")) {
                cmd = cmd.substring(7);
                startPos = 1;
            } else if (upperCmd.startsWith("REF")) {
                cmd = cmd.substring(3);
                startPos = 1;
            } else if (upperCmd.startsWith("NOTEREF")) {
                cmd = cmd.substring(7);
                startPos = 1;
            }

            if (startPos != 0) {
                int sepIndex = cmd.indexOf("\\");
                // A name is taken only when a switch follows it. A bare "REF abc" writes nothing,
                // while "PAGEREF "abc" \h" yields the name abc without its quotes.
                if (sepIndex > 0) {
                    String cmd1 = cmd.substring(0, sepIndex).trim();
                    if (cmd1.startsWith("\"")) {
                        cmd1 = cmd1.substring(1);
                    }
                    if (cmd1.endsWith("\"")) {
                        cmd1 = cmd1.substring(0, cmd1.length() - 1);
                    }
                    if (cmd1.length() > 0) {
                        // The id is set only for this writeFieldCode call and reset to 0 right
                        // after, so later field codes carry no bookmark id. The span is one 2-byte
                        // unit from the current position.
                        fieldWriter.currentBookmarkId = bookmarkSink.allocateId();
                        bookmarkSink.register(cmd1);
                        int offset = writer.getPosition();
                        writer.setStyleCode(1);
                        int tempOffset = offset + 2;

                        fieldWriter.writeFieldCode(element, offset, tempOffset, 3);
                        fieldWriter.currentBookmarkId = 0;
                    }
                }
            }
        } catch (Exception err) {
            FcShapeLayout.logException(err);
        }
    }

    private HyperLink findHyperLink(AttributeSet2 attrs) {
        try {
            int shapeId;
            // -2 means the attributes name no autoshape.
            if ((shapeId = attrStyles.getAutoshape(attrs)) != -2) {
                ShapeObject shape = null;
                Object obj;
                if ((obj = (auxSheet.getCellObjectForFC(49, shapeId))) == null) {
                    return null;
                }

                shape = (ShapeObject)obj;
                if (shape.getParentObject() != null) {
                    return null;
                }

                int type = shape.getObjectType();
                if (autoshapeIds == null) {
                    return null;
                }

                boolean exists = false;
                for (int i = 0; i < shapeCount; i++) {
                    if (autoshapeIds[i] == shapeId) {
                        exists = true;
                        break;
                    }
                }

                // Shapes missing from the first shapeCount ids still qualify when their type is
                // 2006, 9 or 13.
                if (!exists && type != 2006 && type != 9 && type != 13) {
                    return null;
                }

                if (shape.getLayoutType() != 6) {
                    return null;
                }

                if (aborted) {
                    return null;
                }

                switch (type) {
                case 0: case 24: case 31: case 32:
                    // A rotated shape of these types yields its link only while a text object
                    // range is being written (inRangeObject).
                    if (shape.getRotateAngle() != 0 && !inRangeObject) {
                        return null;
                    }
                    return (HyperLink)shape.getHyperLinkByPointer();

                case 1:
                    if (shape.getRotateAngle() == 0 && FcShapeLayout.getTextDirection(shape) == 3) {
                        return (HyperLink)shape.getHyperLinkByPointer();
                    }
                    return null;

                case 2:
                    return (HyperLink)shape.getHyperLinkByPointer();

                case 18:
                    return null;

                case 22:
                    return null;

                case 21:
                    return null;

                case 7:
                    return null;

                case 15:
                    if (shape.getRotateAngle() != 0) {
                        return null;
                    }
                    return (HyperLink)shape.getHyperLinkByPointer();
                case 27:
                    if (shape.getRotateAngle() != 0) {
                        return null;
                    }
                    return (HyperLink)shape.getHyperLinkByPointer();

                case 28:
                    return null;

                case 8:
                    if (shape.getRotateAngle() != 0 && !inRangeObject) {
                        return null;
                    }
                    return (HyperLink)shape.getHyperLinkByPointer();

                default:
                    return (HyperLink)shape.getHyperLinkByPointer();
                }
            }
        } catch (Exception err) {
            return null;
        }

        return null;
    }

    private void loadRowFlags() {
        cellStrings = (String[])auxSheet.getCellObjectForFC(50, 0);
        int[] flags = (int[])objectSource.getCellObjectForFC(19, 4);
        int maxFlags = flags.length;
        int maxRow = cellStrings.length;

        int i;
        // Flags at or past the cellStrings length never raise maxSlot. Example: flags {2,5,9} with
        // 6 cell strings gives maxSlot 5, then 6 after the increment, so slots 2 and 5 are marked.
        for (i = 0; i < maxFlags; i++) {
            if (flags[i] < maxRow && fieldWriter.maxSlot < flags[i]) {
                fieldWriter.maxSlot = flags[i];
            }
        }

        byte[] byteFlags = new byte[++fieldWriter.maxSlot];

        for (i = 0; i < fieldWriter.maxSlot; i++) {
            // markStyleChain runs once for every flag entry equal to i, so a duplicated flag marks
            // the same slot again.
            for (int j = 0; j < maxFlags; j++) {
                if (i == flags[j]) {
                    markStyleChain(i, byteFlags);
                }
            }
        }
    }

    private void removePending(Element2 element, long position, int pendingType) {
        boolean removed = false;
        int count;
        int i;
        if (pendingType == 0) {
            count = this.pendingStarts.size();
            // Only the first matching start is moved into activeRefs. Types other than 0 and 1 do
            // nothing.
            for (i = 0; i < count; i++) {
                long current = this.pendingStarts.elementAt(i);
                if (position == current) {
                    this.activeRefs.add(current);
                    this.pendingStarts.removeElementAt(i);
                    this.insertOleLink(element, i, 0);
                    return;
                }
            }
        } else if (pendingType == 1) {
            count = this.endOffsets.size();
            int size;
            for (i = 0; i < count; i++) {
                long end = this.endOffsets.elementAt(i);
                if (position == end) {
                    // A matched end closes a link only when its start is still in activeRefs. Then
                    // both entries are removed, and the link is inserted using the index of the
                    // end before its removal.
                    if (this.linkedStarts.get(end) != null) {
                        long current = (Long)this.linkedStarts.get(end);
                        size = this.activeRefs.size();
                        for (int j = 0; j < size; j++) {
                            if (current == this.activeRefs.elementAt(j)) {
                                this.activeRefs.removeElementAt(j);
                                this.linkedStarts.remove(end);
                                removed = true;
                                break;
                            }
                        }
                    }

                    this.endOffsets.removeElementAt(i);
                    if (removed) {
                        this.insertOleLink(element, i, 1);
                        return;
                    }
                    // bookmarksPending is cleared only on this path. After a link is inserted it
                    // stays set even when no ends remain.
                    if (this.endOffsets.size() == 0) {
                        this.bookmarksPending = false;
                    }
                    return;
                }
            }
        }
    }

    private void writeElement(int index, ComposeElement paragraph) throws IOException {
        int end = paragraph.getEndParaRow(document);
        for (int j = paragraph.getStartParaRow(document); j < end; j++) {
            // On the paragraph's last row, keepLastRun stays set unless that row's first cell is a
            // table element. Only a table element leads to the cell mark written below.
            if (inTable && j == end - 1) {
                keepLastRun = true;
                firstElement = (Element2)this.objectSource.getCellObjectForFC(j, 0);
                if (TableUtils.isTableElement(firstElement, document)) {
                    keepLastRun = false;
                }
            }
            Object[] rows = this.objectSource.getSingleRowObjectForFC(j);
            int count = this.objectSource.getColumnCount(j);
            this.writeRowRuns(rows, count, false);
        }

        if (this.inTable && !this.keepLastRun && this.firstElement != null && TableUtils.isTableElement(this.firstElement, this.document)) {
            int offset = this.writer.getPosition();
            this.resetRunState();
            this.fieldWriter.tableAttrSet = this.resolveAttributes(this.firstElement);
            int styleIndex = this.attrStyles.getBasedStyle(this.fieldWriter.tableAttrSet);
            if (styleIndex < 0) {
                styleIndex = 0;
            }

            this.fieldWriter.paragraphAttrs = new ESimpleAttributeSet(this.attrStyles.getStyle(styleIndex));
            Integer styleCode = (Integer)this.fieldWriter.styleMap.get(styleIndex);
            if (styleCode != null) {
                styleCode.intValue();
            }

            // This writes a 2-byte mark with style code 13. The cell range then spans from the
            // paragraph's start offset to just after that mark.
            int markOffset = this.writer.getPosition();
            this.writer.setStyleCode(13);
            int endOffset = markOffset + 2;
            this.fieldWriter.writeFieldCode(null, markOffset, endOffset, 0);
            this.fieldWriter.writeCellRange(this.firstElement, index, offset, endOffset, 0);
        }

        // Cleared before the paragraph is written, so the flag never carries over to the next
        // call.
        this.keepLastRun = false;
        this.fieldWriter.writeParagraph(paragraph, index);
    }

    private void writeTextObject(TextObject obj) throws IOException {
        // This stays true while the range is written and changes which rotated shapes
        // findHyperLink accepts.
        this.inRangeObject = true;
        ComposeElement range = obj.getRange();
        if (range != null) {
            this.ready = false;
            this.hasLinks = false;
            int startRow = range.getStartParaRow(this.document);
            this.updateRange(range.getStartOffset(this.document), range.getEndOffset(this.document));
            int endRow = range.getEndRow();
            // endRow is inclusive. Only the first row is written as field code, and only when a
            // frame is pending.
            for (int j = startRow; j <= endRow; j++) {
                if (this.hasPendingFrame && j == startRow) {
                    this.inFieldCode = true;
                } else {
                    this.inFieldCode = false;
                }

                Object[] rows = this.auxSheet.getSingleRowObjectForFC(j);
                int count = this.auxSheet.getColumnCount(j);
                this.writeRowRuns(rows, count, false);
            }

            this.inFieldCode = false;
            this.collectNamedRanges();
        }

        this.inRangeObject = false;
    }

    private void patchStarts(long start, long length) {
        int count = this.names.length;
        int pos = this.writer.getOffset();
        int i;
        for (i = 0; i < count; i++) {
            // Each start and end is moved to the current writer offset at most once, when it falls
            // in [start, length). Here length acts as the exclusive end. Example: start 100,
            // length 120 and a range start of 110 is replaced by the offset.
            if (!this.startsResolved[i] && this.rangeStarts[i] >= start && this.rangeStarts[i] < length) {
                this.rangeStarts[i] = (long)pos;
                this.startsResolved[i] = true;
            }
        }

        for (i = 0; i < count; i++) {
            if (!this.endsResolved[i] && this.rangeEnds[i] >= start && this.rangeEnds[i] < length) {
                this.rangeEnds[i] = (long)pos;
                this.endsResolved[i] = true;
            }
        }
    }

    private void writeEmbeddedObjects() throws IOException {
        for (int i = 0; i < this.commentTotal; i++) {
            if (this.comments[i] != null) {
                TextObject obj = (TextObject)this.comments[i].getDataByPointer();
                if (obj != null) {
                    int offset = this.writer.getPosition();
                    this.writeTextObject(obj);
                    // The byte count written per comment is recorded. Comments that are null or
                    // carry no text object add no entry, so entries need not line up with comment
                    // indices.
                    this.embeddedList.add(this.writer.getPosition() - offset);
                }
            }
        }
    }

    private void patchPositions(long start, long length) {
        int pos = this.writer.getOffset();
        // Same rule as patchStarts, applied to the first rangeCount boundary pairs.
        for (int i = 0; i < this.rangeCount; i++) {
            long value;
            if (!this.boundaryStartSet[i]) {
                value = this.boundaryStarts.get(i);
                if (value >= start && value < length) {
                    this.boundaryStarts.setElementAt((long)pos, i);
                    this.boundaryStartSet[i] = true;
                }
            }

            if (!this.boundaryEndSet[i]) {
                value = this.boundaryEnds.get(i);
                if (value >= start && value < length) {
                    this.boundaryEnds.setElementAt((long)pos, i);
                    this.boundaryEndSet[i] = true;
                }
            }
        }
    }

    private void writeObject(ShapeObject obj, int startOffset, boolean autoWrite) throws IOException {
        ShapeEditor editor = obj.getDataByPointer();
        if (obj.getObjectType() == 28) {
            this.fieldWriter.inTextObject = true;
        }

        if (editor != null && editor instanceof TextObject) {
            // With autoWrite the text is not written here, but the tail is still written and the
            // length still recorded.
            if (!autoWrite) {
                this.writeTextObject((TextObject)editor);
            }

            this.writeFieldTail();
            // Positions are in bytes, so halving gives characters. Example: starting at 40 and
            // ending at 60 records 10.
            int length = (this.writer.getPosition() - startOffset) / 2;
            this.cursorRanges.add(length);
        }

        this.fieldWriter.inTextObject = false;
    }
}
