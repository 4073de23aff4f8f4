package emo.fc.f.writer;

import text.chars.ScaleFactors;
import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.fc.table.BookmarkSupport;
import emo.fc.ByteUtil;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.FcShapeLayout;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {
    private ParagraphProps tableProps;
    private boolean captureRowProps;
    private IntList breakPoints;
    private IntList cellAttrs;
    protected TextPiece[] pieces;
    protected boolean flagged;
    protected int firstIndex;
    protected int lastIndex;
    protected String[] names;
    private boolean ready;
    private boolean[] bnIndexed;
    public boolean modified;
    public IntList indexList;
    private long startPosition;
    public Vector<Byte> firstBytes;
    private long endPosition;
    public Vector<Byte> secondBytes;
    private long currentPosition;
    public int itemCount;
    public WPDocument document;
    private boolean columnsInit;
    public DoorsSheet cellHost;
    protected DoorsSheet auxRange;
    private byte[] buffer;
    protected WPStyleManager styleManager;
    protected LayoutEngine layoutEngine;
    public long[] startPositions;
    private RandomAccessStream stream;
    protected CellState cellState;
    public long[] endPositions;
    protected IntList primaryList;
    public int[] offsets;
    protected IntList secondaryList;
    private RandomAccessStream auxStream;
    protected ReadState readState;
    public boolean[] flags;
    private int count;
    protected PageTable pageTable;
    protected PropertyReader linker;
    private FieldParser currentLine;
    private int currentLevel;
    private RunReader currentRun;
    private int[] columnBounds;
    public int index;
    protected Hashtable<Integer, Integer> indexMap;
    public Vector<String> strings;
    private short pageSize;
    private Hashtable<Integer, Vector> linesByLevel;
    private Vector allLines;
    public IntList marks;
    private int commentLevel;
    private Hashtable<Integer, Vector<FieldParser>> rowsByLevel;
    public Hashtable<String, Integer> nameIndex;
    private Vector<FieldParser> tableLines;
    public IntList values;
    private int pieceIndex;
    private Hashtable<Integer, Vector<BasicRange>> rangesByLevel;
    private Vector<BasicRange> ranges;
    public Vector<HyperLink> hyperLinks;
    public int total;
    int state;
    private long savedPosition;
    private boolean positionSaved;
    private Hashtable<Integer, Integer> levelMap;
    protected IntList autoshapeSet;
    protected HashMap<Integer, Float> floatMap;
    private ParagraphProps rowProps;
    private int hostRowCount = 111;
    private int nextRow = 111;
    private Hashtable<Integer, Hashtable<Integer, Integer>> nestedMaps = new Hashtable<>();
    private int auxRowCount = 251;
    private ReaderSettings.ChangeLog changeLog = new ReaderSettings.ChangeLog();
    private int bufferPos = 0;
    private int extraCount = 0;
    private int runCount = 0;
    private int pendingCount = 0;
    private String name;

    private void readRuns(int pageIndex, int position, ArrayList<FieldParser> paragraphs) throws IOException {
        if (!readState.skip) {
            int[] pages = pageTable.pages();
            this.stream.seek(pages[pageIndex] * pageSize);
            this.stream.readBytes(buffer, 0, pageSize);
            readByteState(buffer);
            checkRunCount();
            this.bufferPos = 4;
            // find the first run that ends after the requested position
            int firstRun = 0;
            while (true) {
                if (firstRun >= runCount) {
                    firstRun = 0;
                    break;
                }
                if (readRunBound() > position) {
                    break;
                }
                firstRun++;
            }
            this.bufferPos -= 8;
            this.currentRun.start = readRunBound();
            int[] limits = pageTable.positions();
            int pageCount = pages.length;
            int lineIndex = 0;
            for (; pageIndex < pageCount; pageIndex++) {
                for (int run = firstRun; run < runCount; run++) {
                    this.currentRun.end = readRunBound();
                    RunReader reader = this.currentRun;
                    int end = reader.end;
                    int start = reader.start;
                    if (end < start) {
                        reader.end = limits[limits.length - 1];
                    } else if (end == start) {
                        reader.start = end;
                        reader.end = readRunBound();
                        continue;
                    }
                    // one byte per run after the offsets table, holding the word offset of its properties
                    int offset = (buffer[(runCount + 1) * 4 + run] + 256) % 256 * 2;
                    if (offset > 0 && offset < 510) {
                        linker.resolveLink(buffer, offset, reader, currentLine.paragraphAttrs);
                    }
                    int runEnd = this.currentRun.end;
                    lineIndex = distributeRun(paragraphs, lineIndex, this.currentRun);
                    if (lineIndex >= paragraphs.size()) {
                        return;
                    }
                    this.currentRun = null;
                    (this.currentRun = obtainRun()).start = runEnd;
                }
                if (pageIndex < pageCount - 1) {
                    this.stream.seek(pages[pageIndex + 1] * pageSize);
                    this.stream.readBytes(buffer, 0, pageSize);
                    readByteState(buffer);
                    checkRunCount();
                    this.bufferPos = 0;
                    this.currentRun.start = readRunBound();
                    firstRun = 0;
                }
            }
        }
    }

    private void checkRunCount() throws IOException {
        if (runCount < 0 || (long) (runCount + 1) * 4 + runCount > buffer.length) {
            throw new IOException("Invalid run count: " + runCount);
        }
    }

    private int readRunBound() throws IOException {
        if (bufferPos < 0 || bufferPos + 4 > buffer.length) {
            throw new IOException("Run offset outside page: " + bufferPos);
        }
        return ByteUtil.combineBytes(buffer[bufferPos++], buffer[bufferPos++], buffer[bufferPos++],
                buffer[bufferPos++]);
    }

    private long mergeCellLines(long position, int lineIndex, boolean inHost) {
        FieldParser line = this.currentLine;
        ParseState parseState;
        if (line.inTable && (parseState = line.sink) != null && parseState.cellBounds != null) {
            position = flushPendingItems(position, lineIndex, inHost);
            tableLines.add(this.currentLine);
        } else {
            int last = line.runs.size() - 1;
            char[] chars = this.currentLine.runs.elementAt(last).chars;
            int length = chars.length;
            if (length > 0) {
                int end = length - 1;
                // a trailing cell mark becomes a line break
                if (chars[end] == '\u0007') {
                    this.currentLine.runs.elementAt(last).chars[end] = '\n';
                    FieldParser current = this.currentLine;
                    current.sink.endMarked = true;
                    if (last > 0) {
                        int previousRun = last - 1;
                        char[] previous = current.runs.elementAt(previousRun).chars;
                        int previousLength = previous.length;
                        if (previousLength > 0) {
                            int previousEnd = previousLength - 1;
                            if (previous[previousEnd] == '\n') {
                                this.currentLine.runs.elementAt(previousRun).chars[previousEnd] = ' ';
                            }
                        }
                    }
                }
            }
            FieldParser current = this.currentLine;
            if (current.sink.level == 1) {
                tableProps = current.hold;
            }
        }
        allLines.add(this.currentLine);
        return position;
    }

    private void adjustPositions() {
        if (this.tableLines.size() == 0) {
            columnBounds = new int[0];
            return;
        }
        IntList points = breakPoints;
        if (points != null) {
            points.clear();
        } else {
            breakPoints = new IntList();
        }
        IntList attrs = cellAttrs;
        if (attrs != null) {
            attrs.clear();
        } else {
            cellAttrs = new IntList();
        }
        int size = this.tableLines.size();
        IntList previousAttrs = null;
        for (int row = 0; row < size; row++) {
            FieldParser line = this.tableLines.elementAt(row);
            ParseState parseState = line.sink;
            if (parseState != null) {
                short[] bounds = parseState.cellBounds;
                AttrFilter[] filters = parseState.cellFlags;
                if (row == 0) {
                    int length = filters.length;
                    for (int col = 0; col < length; col++) {
                        if (!filters[col].started && filters[col].merged) {
                            filters[col].started = true;
                        }
                    }
                }
                if (row == size - 1) {
                    int length = filters.length;
                    for (int col = 0; col < length; col++) {
                        if (filters[col].started && filters[col].merged) {
                            filters[col].started = false;
                            filters[col].merged = false;
                        }
                    }
                }
                if (bounds != null) {
                    int length = bounds.length;
                    if (!isStaggered(bounds, filters, length)) {
                        if (breakPoints.size() == 0) {
                            line.sink.layoutMode = 1;
                            for (int col = 1; col < length; col++) {
                                bounds[col] = (short) (bounds[col - 1] + 2000);
                            }
                        } else {
                            for (int col = 1; col < length; col++) {
                                if (col < breakPoints.size() && breakPoints.get(col) > bounds[col - 1]) {
                                    bounds[col] = (short) breakPoints.get(col);
                                } else {
                                    bounds[col] = (short) (bounds[col - 1] + 2000);
                                    breakPoints.add(bounds[col]);
                                }
                            }
                        }
                    }
                    if (breakPoints.size() == 0) {
                        for (int col = 0; col < length; col++) {
                            if (!breakPoints.contains(bounds[col])) {
                                breakPoints.append(bounds[col]);
                            }
                            if (col < filters.length && filters[col].started && filters[col].merged) {
                                int next = col + 1;
                                if (next < length && (!cellAttrs.contains(bounds[col]) || !cellAttrs.contains(bounds[next]))) {
                                    cellAttrs.add(bounds[col]);
                                    cellAttrs.add(bounds[next]);
                                }
                            }
                        }
                    } else {
                        for (int col = 0; col < length; col++) {
                            if (col < filters.length && !filters[col].started && filters[col].merged) {
                                int next = col + 1;
                                if (next < length) {
                                    if (previousAttrs != null && previousAttrs.size() != 0) {
                                        if (previousAttrs.size() > 0) {
                                            int pairCount = previousAttrs.size();
                                            // align the cell end with the merged edge of the row above
                                            for (int pair = 0; pair < pairCount - 1; pair += 2) {
                                                int edge = previousAttrs.get(pair);
                                                if (bounds[col] >= edge - 8) {
                                                    short bound = bounds[col];
                                                    edge += 8;
                                                    if (bound <= edge) {
                                                        pair++;
                                                        int target = previousAttrs.get(pair);
                                                        int shift = target - bounds[next];
                                                        bounds[next] = (short) target;
                                                        if (shift > 8) {
                                                            for (int rest = col + 2; rest < length; rest++) {
                                                                bounds[rest] += shift;
                                                            }
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        filters[col].merged = false;
                                    }
                                    if (!filters[col].started && filters[col].merged) {
                                        try {
                                            int previousRow = row - 1;
                                            short[] previousBounds = this.tableLines.elementAt(previousRow).sink.cellBounds;
                                            AttrFilter[] previousFilters = this.tableLines.elementAt(previousRow).sink.cellFlags;
                                            int previousLength = previousBounds.length;
                                            short target = 0;
                                            boolean matched = false;
                                            for (int p = 0; p < previousLength; p++) {
                                                if (previousBounds[p] >= bounds[col] - 8 && previousBounds[p] <= bounds[col] + 8) {
                                                    matched = true;
                                                    break;
                                                }
                                                if (previousBounds[p] > bounds[col] + 8) {
                                                    target = previousBounds[p];
                                                    if (p >= 1) {
                                                        int before = p - 1;
                                                        if (previousFilters[before].merged
                                                                && previousBounds[p] - bounds[col] > bounds[col] - previousBounds[before]) {
                                                            target = previousBounds[before];
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                            if (!matched && target != 0) {
                                                short shift = (short) (target - bounds[col]);
                                                for (int rest = col; rest < length; rest++) {
                                                    bounds[rest] += shift;
                                                }
                                            }
                                        } catch (Exception ex) {
                                            FcShapeLayout.logException(ex);
                                        }
                                    }
                                }
                            }
                            // snap the bound to a nearby break point or register it as a new one
                            int pointCount = breakPoints.size();
                            for (int p = 0; p < pointCount; p++) {
                                int point = breakPoints.get(p);
                                if (bounds[col] == point) {
                                    break;
                                }
                                if (bounds[col] > point) {
                                    if (p == pointCount - 1) {
                                        if (bounds[col] < point + 8) {
                                            bounds[col] = (short) point;
                                            break;
                                        }
                                        breakPoints.append(bounds[col]);
                                        break;
                                    }
                                } else {
                                    if (p == 0) {
                                        if (bounds[col] > point - 8) {
                                            bounds[col] = (short) point;
                                            break;
                                        }
                                        breakPoints.insert(bounds[col], 0);
                                        break;
                                    }
                                    int before = breakPoints.get(p - 1);
                                    if (bounds[col] > before) {
                                        if (bounds[col] < before + 8) {
                                            bounds[col] = (short) before;
                                            break;
                                        }
                                        if (bounds[col] > point - 8) {
                                            bounds[col] = (short) point;
                                            break;
                                        }
                                        breakPoints.insert(bounds[col], p);
                                        break;
                                    }
                                }
                            }
                        }
                        for (int col = 0; col < length; col++) {
                            if (col < filters.length) {
                                int next = col + 1;
                                if (next < length && filters[col].merged
                                        && (!cellAttrs.contains(bounds[col]) || !cellAttrs.contains(bounds[next]))) {
                                    cellAttrs.add(bounds[col]);
                                    cellAttrs.add(bounds[next]);
                                }
                            }
                        }
                    }
                    IntList swap = cellAttrs;
                    if (previousAttrs == null) {
                        cellAttrs = new IntList();
                    } else {
                        cellAttrs = previousAttrs;
                        previousAttrs.clear();
                    }
                    previousAttrs = swap;
                }
            }
        }
        columnBounds = breakPoints.toArray();
    }

    private long emitLine(long position, int lineIndex, boolean inHost) {
        if (this.currentLine.runs.size() == 0) {
            return position;
        }
        if (lineIndex >= 0) {
            boolean[] indexed = bnIndexed;
            if (lineIndex < indexed.length && !indexed[lineIndex]
                    && styleManager.getBNIndex(this.currentLine.paragraphAttrs) >= 0) {
                bnIndexed[lineIndex] = true;
            }
        }
        if (!this.currentLine.tracking) {
            Vector<FieldParser> table = this.tableLines;
            if (table != null && table.size() > 0) {
                Vector lines = this.allLines;
                if (lines != null && lines.size() > 0 && this.allLines.lastElement() instanceof FieldParser
                        && !this.tableLines.lastElement().equals(this.allLines.lastElement())) {
                    FieldParser line = this.currentLine;
                    line.tracking = true;
                    line.sink = obtainParseState();
                    this.currentLine.sink.level = ((FieldParser) this.allLines.lastElement()).sink.level;
                }
            }
        }
        long result;
        if (this.currentLine.tracking) {
            if (!positionSaved) {
                this.savedPosition = position;
                positionSaved = true;
            }
            long advanced = advanceLevel(position, lineIndex, inHost);
            if (!positionSaved) {
                this.savedPosition = advanced;
                positionSaved = true;
            }
            result = advanced + totalLength(this.currentLine);
        } else {
            int level = currentLevel;
            if (level == 1) {
                Object[] objects = buildFormatSheet();
                if (objects != null) {
                    Element2[] elements = new Element2[2];
                    WPDocument doc = this.document;
                    ESimpleAttributeSet set = (ESimpleAttributeSet) objects[0];
                    long saved = this.savedPosition;
                    elements[0] = TextUtils2.createElementWithAttrs(doc, set, saved, saved + 1L,
                            ((ESimpleAttributeSet) objects[3]).getOtherAttr());
                    elements[1] = (Element2) objects[1];
                    currentLevel = 0;
                    if (inHost) {
                        WPDocument hostDocument = this.document;
                        int hostRow = this.hostRowCount;
                        DoorsSheet host = cellHost;
                        long start = this.savedPosition;
                        insertRows(hostDocument, elements, hostRow, host, start, 1L + start,
                                (Element2) host.getCellObjectForFC(101, commentLevel));
                        this.hostRowCount++;
                    } else {
                        auxRange.setSingleRowObjectForFC(auxRowCount, elements);
                        auxRowCount++;
                    }
                    position = layoutCellRecursive(elements, this.savedPosition);
                    flushPendingRanges(lineIndex);
                    positionSaved = false;
                    this.currentLine = (FieldParser) objects[2];
                } else {
                    positionSaved = false;
                    if (ElementFactory.elementIndexAt(position) == ElementFactory.elementIndexAt(this.savedPosition)) {
                        position = this.savedPosition;
                    }
                }
                resetState();
            } else if (level > 1) {
                position = this.savedPosition;
                currentLevel = 0;
                positionSaved = false;
                resetState();
            }
            if (inHost) {
                result = buildRows(cellHost, this.hostRowCount, position);
                this.hostRowCount++;
            } else {
                result = writeRow(auxRange, auxRowCount, position);
                auxRowCount++;
            }
        }
        return result;
    }

    private void setKeepLines(boolean enabled) {
        columnsInit = enabled;
        changeLog.setEnabled(enabled);
    }

    private long writeRow(DoorsSheet sheet, int row, long position) {
        applyDirection();
        int size = currentLine.runs.size();
        mergeCommentWidths(size);
        Object[] objects = new Object[size + 1];
        long end = position;
        for (int run = 0; run < size; run++) {
            RunReader reader = currentLine.runs.elementAt(run);
            end += (long) reader.baseOffset;
            Element2 element = TextUtils2.createTextElement(document, reader.attributes, reader.chars);
            objects[run + 1] = element;
        }
        objects[0] = TextUtils2.createBlockElement(document, currentLine.paragraphAttrs, position, end);
        sheet.setSingleRowObjectForFC(row, objects);
        return end;
    }

    private void writeScaledRow(DoorsSheet sheet, int row, ParseState parseState, AttrFilter filter, int width) {
        applyDirection();
        if (captureRowProps) {
            captureRowProps = false;
            rowProps = currentLine.hold;
        }
        int size = currentLine.runs.size();
        mergeCommentWidths(size);
        Object[] objects = new Object[size + 1];
        int length = 0;
        for (int run = 0; run < size; run++) {
            RunReader reader = currentLine.runs.elementAt(run);
            length += reader.baseOffset;
            int autoshape = styleManager.getAutoshape(reader.attributes);
            if (autoshape >= 0) {
                IntList shapes = this.autoshapeSet;
                if (shapes != null && shapes.size() > 0 && this.autoshapeSet.includes(autoshape)) {
                    int left = filter.leftPadding;
                    if (left < 0) {
                        left = parseState.leftPadding;
                    }
                    int right = filter.rightPadding;
                    if (right < 0) {
                        right = parseState.rightPadding;
                    }
                    // resize the shape to its stored percentage of the cell's inner width
                    int innerWidth = width - left - right;
                    float percent = floatMap.get(autoshape).floatValue();
                    ShapeObject shape = (ShapeObject) auxRange.getCellObjectForFC(49, autoshape);
                    shape.setSize(innerWidth * ScaleFactors.scale * percent / 100.0F, shape.getHeight());
                }
            }
            Element2 element = TextUtils2.createTextElement(document, reader.attributes, reader.chars);
            objects[run + 1] = element;
        }
        objects[0] = TextUtils2.createBlockElement(document, currentLine.paragraphAttrs, length, 0L);
        sheet.setSingleRowObjectForFC(row, objects);
    }

    private void applyDirection() {
        FieldParser line = this.currentLine;
        ParagraphProps props = line.hold;
        if (props != null) {
            styleManager.setTextDirection(line.paragraphAttrs, props.direction);
            styleManager.applyLayoutFlags(this.currentLine.paragraphAttrs,
                    BookmarkSupport.layoutFlagsOf(this.currentLine.hold));
        }
    }

    private void setFlag(boolean value) {
        ReaderSettings.ChangeLog log = changeLog;
        if (!log.initialized && value) {
            log.initialized = true;
        }
    }

    private int totalLength(FieldParser line) {
        int size = line.runs.size();
        int length = 0;
        for (int run = 0; run < size; run++) {
            length += line.runs.get(run).baseOffset;
        }
        return length;
    }

    // Maps a character index to its file position using the text pieces.
    private int mapPosition(int charIndex) {
        int piece = 0;
        int lastEnd = 0;
        int consumed = 0;
        int start;
        int offset;
        while (true) {
            TextPiece[] all = pieces;
            if (piece >= all.length) {
                return lastEnd;
            }
            int length;
            if (all[piece].compressed) {
                length = all[piece].end - all[piece].start;
                if (consumed + length > charIndex) {
                    start = all[piece].start;
                    offset = charIndex - consumed;
                    break;
                }
            } else {
                length = (all[piece].end - all[piece].start) / 2;
                if (consumed + length > charIndex) {
                    start = all[piece].start;
                    offset = (charIndex - consumed) * 2;
                    break;
                }
            }
            lastEnd = all[piece].end;
            consumed += length;
            pieceIndex = piece;
            piece++;
        }
        pieceIndex = piece;
        return start + offset;
    }

    private void initLists() {
        allLines = new Vector<>();
        tableLines = new Vector<>();
        ranges = new Vector<>();
    }

    private void storeLists() {
        linesByLevel.put(currentLevel, allLines);
        rowsByLevel.put(currentLevel, tableLines);
        rangesByLevel.put(currentLevel, ranges);
    }
}
