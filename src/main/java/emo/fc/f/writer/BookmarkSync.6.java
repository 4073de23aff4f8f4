package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.doc.util.ShortTableSearch;
import app.solid.ListLevel;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.Positions;
import emo.commonkit.BitFlags;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.frame.shape.FcShapeLayout;
import emo.interfacekit.table.TableUtils;
import emo.interfaces.ss.SpreadsheetBook;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ParagraphElement;
import emo.wp.control.EditorUtil;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

// This file holds part of the BookmarkSync class. It covers bookmark offset
// remapping, paragraph attribute application, list level parsing and the
// storing of cell and paragraph objects. The other members are in other files.
// Members used here and declared elsewhere:
// private long emitLine(long position, int kind, boolean flag)
// private void collectBookmarksInto(Vector<Bookmark> result)
// private void readCellObjects(IntList styles) throws IOException
// private IntList readCellStyles() throws IOException
// private FieldParser createEmptyParagraph()
// public ESimpleAttributeSet borrowAttributeSet()
// public RunReader borrowRun()
public class BookmarkSync implements DocBuilder {

    protected boolean allowOleLinks;

    protected int sectionIndex;

    protected String[] fieldNames;

    private long anchorOffset;

    private long anchorLimit;

    public WPDocument document;

    public DoorsSheet tableType;

    protected DoorsSheet undoable;

    private boolean forceRefresh;

    protected DoorsWorkbook workBook;

    protected WPStyleManager styleManager;

    public boolean hasBookmarks;

    public String[] bookmarkNames;

    public long[] bookmarkStarts;

    protected IntList bufferC;

    private RandomAccessStream stream;

    protected CellState layoutB2;

    public long[] bookmarkEnds;

    protected IntList bufferD;

    private RandomAccessStream dataStream;

    public int[] bookmarkEndIdx;

    private RandomAccessStream auxStream;

    public int[] bookmarkEndLevels;

    protected Fib config;

    public boolean[] bookmarkActive;

    protected CellStates cellStates;

    private SpreadsheetBook book;

    public boolean[] bookmarkFlags;

    protected ParagraphReader linker;

    private DoorsSheet attrSheet;

    public boolean[] bookmarkDone;

    private FieldParser currentLine;

    private int currentLevel;

    public int[] bookmarkLevels;

    private RunReader currentRun;

    private int[] columnBounds;

    public int bookmarkCount;

    protected Hashtable<Integer, Integer> cellIndexMap;

    private RunReader spareRun;

    private byte[] rawBytes;

    public Vector<String> cellTexts;

    private short flagBits;

    private Vector<int[]> intArrays;

    private Hashtable<Integer, Vector> handlers;

    public Vector<Long> bookmarkPositions;

    protected boolean bookmarkFlag;

    private Vector completedLines2;

    public IntList bufferF;

    private ArrayList<ShapeObject> floatingObjects;

    private int commentLevel;

    private Hashtable<Integer, Vector<FieldParser>> levelStacks;

    private Vector<FieldParser> activeNodes;

    public IntList bufferE;

    public ArrayList<int[]> rangeList;

    public int cellSeen;

    int savedRow;

    private long baseX;

    private boolean active;

    public Vector<String> oleLinkNames;

    protected boolean hasFlagA;

    protected int baseCol;

    protected int offsetB;

    private int baseY = 111;

    private int baseYPrev = 111;

    private boolean autoFlag = true;

    private int defaultStyleB = 251;

    private DeferredStore.ChangeLog changeLog = new DeferredStore.ChangeLog();

    private int counterB = 0;

    private int counterC = 0;

    private int lineCount2 = 0;

    private void remapBookmarkOffsets(Vector<Vector<Vector<Long>>> groups, int level) {
        try {
            if (!this.hasBookmarks && !this.hasFlagA) {
                return;
            }
            int groupCount = groups.size();
            for (int groupIndex = 0; groupIndex < groupCount; ++groupIndex) {
                Vector<Vector<Long>> rows = groups.elementAt(groupIndex);
                int rowCount = rows.size();
                for (int rowIndex = 0; rowIndex < rowCount; ++rowIndex) {
                    Vector<Long> offsets = rows.elementAt(rowIndex);
                    int offsetCount = offsets.size();
                    if (offsetCount > 0) {
                        if (this.hasBookmarks) {
                            for (int mark = 0; mark < this.bookmarkCount; ++mark) {
                                if (this.bookmarkLevels[mark] == level) {
                                    int endShift = this.bookmarkEndLevels[mark] - 128;
                                    if (this.bookmarkActive[mark] && this.bookmarkEndIdx[mark] > 0 && this.bookmarkEndIdx[mark] < offsetCount - 1 && this.bookmarkStarts[mark] == offsets.elementAt(0).longValue()) {
                                        for (int later = rowIndex; later < rowCount; ++later) {
                                            Vector<Long> laterOffsets = rows.elementAt(later);
                                            int laterSize = laterOffsets.size();
                                            if (laterSize > 0 && this.bookmarkEnds[mark] == laterOffsets.elementAt(laterSize - 1).longValue()) {
                                                this.bookmarkStarts[mark] = offsets.elementAt(this.bookmarkEndIdx[mark]).longValue();
                                                this.bookmarkEndIdx[mark] = 0;
                                                break;
                                            }
                                        }
                                    }
                                    if (this.bookmarkFlags[mark] && endShift > 0 && endShift < offsetCount && this.bookmarkEnds[mark] == offsets.elementAt(offsetCount - 1).longValue()) {
                                        this.bookmarkEnds[mark] = offsets.elementAt(endShift).longValue();
                                        this.bookmarkEndLevels[mark] = 0;
                                    }
                                }
                            }
                        }
                        if (this.hasFlagA) {
                            for (int mark = 0; mark < this.cellStates.count; ++mark) {
                                int endShift = this.cellStates.endLevels[mark] - 128;
                                if (this.cellStates.startSet[mark] && this.cellStates.startIndex[mark] > 0 && this.cellStates.startIndex[mark] < offsetCount - 1 && this.cellStates.starts[mark] == offsets.elementAt(0).longValue()) {
                                    for (int later = rowIndex; later < rowCount; ++later) {
                                        Vector<Long> laterOffsets = rows.elementAt(later);
                                        int laterSize = laterOffsets.size();
                                        if (laterSize > 0 && this.cellStates.ends[mark] == laterOffsets.elementAt(laterSize - 1).longValue()) {
                                            this.cellStates.starts[mark] = offsets.elementAt(this.cellStates.startIndex[mark]).longValue();
                                            this.cellStates.startIndex[mark] = 0;
                                            break;
                                        }
                                    }
                                }
                                if (this.cellStates.endSet[mark] && endShift > 0 && endShift < offsetCount && this.cellStates.ends[mark] == offsets.elementAt(offsetCount - 1).longValue()) {
                                    this.cellStates.ends[mark] = offsets.elementAt(endShift).longValue();
                                    this.cellStates.endLevels[mark] = 0;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }

    }

    private void applyParagraphAttrs(ListEntry entry, ESimpleAttributeSet attributes) {
        byte[] data;
        if (entry.shared && entry.index < this.cellStates.attrBytes.size()) {
            data = this.cellStates.attrBytes.get(entry.index);
        } else {
            data = entry.data;
        }
        if (data == null) {
            return;
        }
        this.linker.applySprms(data, attributes, this.cellStates.styleContext);
    }

    private void parseCellSprms(ListLevel level, byte[] bytes) {
        try {
            int length = bytes.length;
            int index = 0;
            short firstIndent = 0;
            short leftIndent = 0;
            while (index < length) {
                // each property starts with a two byte code followed by its operand
                char sprm = BitFlags.makeChar(bytes[index], bytes[index + 1]);
                int pos = index + 2;
                switch (sprm) {
                    case '\u840f':
                    case '\u845e': {
                        leftIndent = BitFlags.makeShort(bytes[pos], bytes[pos + 1]);
                        index = pos + 2;
                        break;
                    }
                    case '\u8411':
                    case '\u8460': {
                        firstIndent = BitFlags.makeShort(bytes[pos], bytes[pos + 1]);
                        index = pos + 2;
                        break;
                    }
                    case '\uc60d':
                    case '\uc615': {
                        level.setLegacy(false);
                        int countPos = pos + 1;
                        int operandLength = bytes[pos] & 0xff;
                        int tabPos = countPos + 1 + bytes[countPos] * 2 + 1;
                        if (tabPos < bytes.length - 1) {
                            level.setTabStop(BitFlags.makeShort(bytes[tabPos], bytes[tabPos + 1]));
                        }
                        index = countPos + operandLength;
                        break;
                    }
                    default: {
                        index = this.linker.sprmSize(sprm, bytes, pos) + pos;
                        break;
                    }
                }
            }
            level.setIndent(leftIndent);
            level.setTextIndent(firstIndent + leftIndent);
        } catch (Exception e) {
            // malformed property data is ignored
        }
    }

    private void storeCellObject(Element2 element, int nRow, DoorsSheet table) {
        if (forceRefresh) {
            changeLog.addCell(element, nRow);
        } else {
            table.setCellObjectForFC(104, nRow, element);
        }
    }

    private void resolvePictureNames() {
        int columnCount = undoable.getColumnCount(52);
        for (int column = 0; column < columnCount; ++column) {
            // the levels of each list are kept in rows 53 to 61
            for (int levelIndex = 0; levelIndex < 9; ++levelIndex) {
                ListLevel level = (ListLevel) undoable.getCellObjectForFC(levelIndex + 53, column);
                if (level != null && level.isPictureBullet()) {
                    try {
                        int pictureIndex = Integer.parseInt(level.getPicturePath());
                        if (this.fieldNames == null || pictureIndex < 0 || pictureIndex >= this.fieldNames.length) {
                            level.setPictureBullet(false);
                            level.setPictureEnabled(false);
                            continue;
                        }
                        String path = this.fieldNames[pictureIndex];
                        if (path == null) {
                            path = "";
                        }
                        level.setPicturePath(path);
                    } catch (Exception e) {
                        FcShapeLayout.logException(e);
                    }
                }
            }
        }
    }

    private int insertParagraphPair(int elementStart, int startRow, ESimpleAttributeSet attributes, int nRow) {
        Object[] objs = new Object[2];
        Element2 paragraph;
        if (nRow == 103) {
            paragraph = TextUtils2.createParagraph(document,
                    attributes, anchorLimit, anchorLimit + 1L);
            ++anchorLimit;
        } else {
            paragraph = TextUtils2.createParagraph(document,
                    attributes, anchorOffset, anchorOffset + 1L);
            ++anchorOffset;
        }
        char[] text = new char[]{'\n'};
        objs[0] = paragraph;
        objs[1] = TextUtils2.createLeaf(document, null, text);
        tableType.setSingleRowObjectForFC(baseY, objs);
        baseY++;
        Element2 range;
        if (nRow == 103) {
            range = TextUtils2.createSectionElement(document, elementStart,
                    baseY);
        } else {
            range = TextUtils2.createBodyElement(document, elementStart,
                    baseY);
        }
        tableType.setCellObjectForFC(nRow, startRow, range);
        return baseY;
    }

    private Vector<Bookmark> collectBookmarks() {
        try {
            Vector<Bookmark> result = new Vector<>();
            if (this.hasBookmarks && this.hasFlagA) {
                this.collectBookmarksInto(result);
                return result;
            }
            if (this.hasBookmarks) {
                for (int index = 0; index < this.bookmarkCount; ++index) {
                    if (this.bookmarkActive[index] && this.bookmarkFlags[index] && !this.bookmarkDone[index]) {
                        this.bookmarkDone[index] = true;
                        String upperName = this.bookmarkNames[index].toUpperCase();
                        if (!"_PictureBullets".equals(this.bookmarkNames[index])) {
                            if (upperName.startsWith("_HLK")) {
                                this.bookmarkNames[index] = "_Hlk" + this.bookmarkNames[index].substring(4);
                            } else if (upperName.startsWith("OLE_LINK")) {
                                if (this.oleLinkNames == null) {
                                    continue;
                                }
                                boolean found = false;
                                for (int linkIndex = 0; linkIndex < this.oleLinkNames.size(); ++linkIndex) {
                                    if (this.bookmarkNames[index].equals(this.oleLinkNames.elementAt(linkIndex))) {
                                        this.oleLinkNames.removeElementAt(linkIndex);
                                        found = true;
                                        --linkIndex;
                                    }
                                }
                                if (!found) {
                                    continue;
                                }
                            }
                            if (this.bookmarkStarts[index] > this.bookmarkEnds[index]) {
                                this.bookmarkStarts[index] = this.bookmarkEnds[index];
                            }
                            Bookmark bookmark = new Bookmark();
                            bookmark.setName(this.bookmarkNames[index]);
                            bookmark.setType(BookmarkSupport.typeOf(this.bookmarkNames[index]));
                            bookmark.setStart(Positions.create(this.bookmarkStarts[index], false));
                            bookmark.setEnd(Positions.create(this.bookmarkEnds[index], false));
                            result.add(bookmark);
                        }
                    }
                }
            }
            if (this.hasFlagA) {
                for (int index = 0; index < this.cellStates.count; ++index) {
                    if (this.cellStates.startSet[index] && this.cellStates.endSet[index]) {
                        Bookmark bookmark = new Bookmark();
                        bookmark.setName("每个人^" + EditorUtil.nameOf(-1) + ";" + index);
                        bookmark.setType(7);
                        bookmark.setStart(Positions.create(this.cellStates.starts[index], false));
                        bookmark.setEnd(Positions.create(this.cellStates.ends[index], false));
                        result.add(bookmark);
                    }
                }
            }
            return result;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return null;
        }
    }

    private int distributeRun(ArrayList<FieldParser> list, int index, RunReader run) {
        if (index >= list.size()) {
            return index;
        }
        this.currentLine = list.get(index);
        if (run.end <= this.currentLine.limit) {
            if (run.start < this.currentLine.cursor) {
                run.start = this.currentLine.cursor;
            }
            this.currentLine.runs.addElement(run);
            if (run.end == this.currentLine.limit) {
                ++index;
            }
            return index;
        }
        // split the run at each line end it crosses
        while (index < list.size()) {
            this.currentLine = list.get(index);
            if (run.end <= this.currentLine.limit) {
                return this.distributeRun(list, index, run);
            }
            RunReader rest = run.clone();
            run.end = rest.start = this.currentLine.limit;
            if (run.start < this.currentLine.cursor) {
                run.start = this.currentLine.cursor;
            }
            this.currentLine.runs.addElement(run);
            run = rest;
            ++index;
        }
        return index;
    }

    private void loadTableData() throws IOException {
        this.linker.enabled = false;
        IntList styles = this.readCellStyles();
        this.readCellObjects(styles);
        this.linker.enabled = true;
    }

    private long restoreSavedPosition(long position, int kind, boolean flag, ESimpleAttributeSet attributes) {
        if (this.active && this.currentLevel == 1 && this.completedLines2 != null && this.completedLines2.size() > 0 && this.activeNodes != null && this.activeNodes.size() > 0) {
            int found = -1;
            FieldParser last = this.activeNodes.get(this.activeNodes.size() - 1);
            for (int index = 0, size = this.completedLines2.size(); index < size; ++index) {
                if (last.equals(this.completedLines2.get(index))) {
                    found = index;
                    break;
                }
            }
            if (found != -1) {
                // drop every line after the matching one
                while (found + 1 < this.completedLines2.size()) {
                    this.completedLines2.remove(found + 1);
                }
            }
            this.currentLine = this.createEmptyParagraph();
            if (attributes != null) {
                this.currentLine.attributes = attributes;
            }
            position = this.emitLine(position, kind, flag);
        }
        return position;
    }

    private void reset() {
    }

    private void advanceOffsets(int kind) {
        for (int index = 0, size = this.currentLine.runs.size(); index < size; ++index) {
            RunReader run = this.currentLine.runs.elementAt(index);

            if (kind != 5 && kind != 2 && kind != 1) {
                if (kind == 0 || kind == 3 || kind == 4) {
                    this.anchorLimit += (long) run.baseOffset;
                }
            } else {
                this.anchorOffset += (long) run.baseOffset;
            }
        }
    }

    private void flushPendingRange() {
        this.autoFlag = false;
        if (this.baseYPrev < this.baseY) {
            Element2 branch = ElementFactory.createBranch(this.document, this.cellStates.levelStyles[this.commentLevel], this.baseYPrev, this.baseY);
            this.storeParagraphCell(branch, this.commentLevel, this.tableType);
        }
    }

    private long layoutCellRecursive(Object[] objs, long offset) {
        ((ParagraphElement) objs[0]).setOffset(offset);
        int tableIndex = ShortTableSearch.findValue(((Element2) objs[0]).getOtherAttr(), 16048);
        Table table = (Table) this.undoable.getCellObjectForFC(89, tableIndex);
        int sheetId = table.getSheetID();
        DoorsSheet auxSheet = this.workBook.getDocumentInfo().getSheet(sheetId).getAuxSheet();
        int row = 251;
        Object[] rowObjects;
        while ((rowObjects = auxSheet.getSingleRowObjectForFC(row)) != null) {
            if (TableUtils.isTableElement((Element2) rowObjects[0], this.document)) {
                offset = this.layoutCellRecursive(rowObjects, offset);
            } else {
                long length = ((ParagraphElement) rowObjects[0]).getStartOffset(this.document);
                ((ParagraphElement) rowObjects[0]).setOffset(offset);
                ((ParagraphElement) rowObjects[0]).setEndOffs(offset += length);
            }
            ++row;
        }
        if (this.styleManager.isNeedRaoPai((ParagraphElement) objs[0])) {
            table.setPositionID(Positions.create(this.baseX, true));
        }
        table.setElement((Element2) objs[0]);
        table.setStartOffset(this.baseX);
        TableUtils.registerTable(this.document, table);
        ((ParagraphElement) objs[0]).setEndOffs(offset);
        return offset;
    }

    private ListLevel readCell(int charLimit, boolean checkBounds, byte styleIndex) {
        ListLevel level = new ListLevel();
        try {
            if (checkBounds) {
                int end = this.dataStream.getMark() + 28;
                if (end > this.config.tableStart + this.config.tableLength) {
                    ListLevel empty = new ListLevel();
                    empty.setText(new char[]{'\u0000'});
                    empty.setLevelNumbers(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0});
                    return empty;
                }
            }
            level.setStartAt(this.dataStream.readInt());
            byte format = (byte) (this.dataStream.readByte() & 255);
            level.setNumberFormat(format == -1 ? (byte) 127 : format);
            byte flags = this.dataStream.readByte();
            level.setAlignment((byte) (flags & 3));
            level.setLegal((flags & 4) != 0);
            boolean inheritStyle = (flags & 8) == 0;
            boolean legacy = (flags & 0x40) != 0;
            if (legacy) {
                level.setLegacy(true);
            }
            byte[] numbers = new byte[9];
            IntList seen = new IntList(9);
            for (int index = 0; index < 9; ++index) {
                numbers[index] = this.dataStream.readByte();
                // a level number may only appear once
                if (numbers[index] > 0 && seen.contains(numbers[index])) {
                    numbers[index] = 0;
                }
                seen.add(numbers[index]);
            }
            level.setLevelNumbers(numbers);
            level.setFollowChar(this.dataStream.readByte());
            if (legacy) {
                int space = this.dataStream.readInt();
                if (space != 0) {
                    level.setIndent(space);
                    level.setLegacy(false);
                    level.setSpaceWidth(18.0F);
                }
                int indent = this.dataStream.readInt();
                if (indent != 0) {
                    level.setIndent(indent);
                }
            } else {
                this.dataStream.seekRelative(8);
            }
            int propsLength = this.dataStream.readByte() & 255;
            int sprmLength = this.dataStream.readByte() & 255;
            byte style = (byte) this.dataStream.readShort();
            if (inheritStyle && styleIndex != 0) {
                level.setStyleIndex(styleIndex);
                level.setStyleApplied(true);
            } else if (style == 0) {
                level.setStyleApplied(false);
            } else {
                level.setStyleIndex(style);
                level.setStyleApplied(true);
            }
            int mark = this.dataStream.getMark();
            if (sprmLength > 0) {
                int next = mark + sprmLength;
                if (next < this.dataStream.getLength()) {
                    if (sprmLength > 2) {
                        byte[] sprms = new byte[sprmLength];
                        this.dataStream.readBytes(sprms, 0, sprmLength);
                        this.parseCellSprms(level, sprms);
                    }
                    this.dataStream.skip(next);
                }
            }
            mark = this.dataStream.getMark();
            if (propsLength > 0) {
                int next = mark + propsLength;
                if (next < this.dataStream.getLength()) {
                    if (propsLength > 2) {
                        byte[] props = new byte[propsLength + 1];
                        props[0] = (byte) propsLength;
                        this.dataStream.readBytes(props, 1, propsLength);
                        RunReader run = this.borrowRun();
                        this.linker.readProperties(props, 0, false, run, this.borrowAttributeSet(), false);
                        level.setAttributes(run.element.getAttributes(this.document));
                        if (run.hasPicture && this.allowOleLinks) {
                            level.setNumberFormat((byte) 23);
                            level.setPictureBullet(true);
                            level.setPictureEnabled(true);
                            level.setPicturePath(Integer.valueOf(run.pictureIndex).toString());
                        }
                    }
                    this.dataStream.skip(next);
                }
            }

            int textLength = this.dataStream.readShort() & 0xffff;
            mark = this.dataStream.getMark();
            if (textLength > 0) {
                int next = mark + textLength * 2;
                if (next < this.dataStream.getLength()) {
                    char[] text = new char[textLength];
                    for (int index = 0; index < textLength; ++index) {
                        text[index] = this.dataStream.readChar();
                        // placeholders for level numbers are kept below the limit
                        if (seen.size() > 0 && seen.get(0) == index + 1) {
                            seen.remove(0);
                            if (text[index] >= charLimit) {
                                text[index] = (char) (charLimit - 1);
                            }
                        }
                    }
                    level.setText(text);
                    this.dataStream.skip(next);
                }
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return level;
    }

    private void storeParagraphCell(Element2 element, int row, DoorsSheet sheet) {
        if (forceRefresh) {
            changeLog.addParagraph(element, row);
        } else {
            sheet.setCellObjectForFC(101, row, element);
        }
    }
}
