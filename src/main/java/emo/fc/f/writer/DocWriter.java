package emo.fc.f.writer;

import app.convert.FileDataWriter;
import app.convert.RandomAccessStream;
import doc.model.api.AttributeSet2;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.solid.PinYinInfo;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.document.EditDispatcher;
import emo.fc.document.NameManager;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableInfo;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.Workbook;
import emo.main.MainControl;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ElementUtil;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import emo.wp.pastelink.PasteLinkHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Vector;

public class DocWriter implements FileDataWriter {

    private RandomAccessStream headerOut;
    private RandomAccessStream auxFile1;
    private int blockCount;
    private RandomAccessStream linkInfoFile;
    private RandomAccessStream auxFile2;
    private Vector<Long> startOffsets;
    private int elementCount;
    private boolean pending;
    private Vector<Long> endOffsets;
    private int pageCapacity;
    private int lastColumn;
    private Vector<Long> fieldStarts;
    private int endNoteIndex;
    private AttributeSet2 cacheHelper;
    private Vector<Long> fieldEnds;
    private int frameCapacity;
    private Vector<String> instructionStrings;
    private Vector<Element2> elements;
    private IntList cellObjects;
    private Vector<Element2> endNotes;
    private Hashtable<Long, Long> endToStart;
    private int footNoteCounter;
    private Vector<Long> activeRefs;
    private int endNoteCounter;
    private boolean inFieldCode;
    private short[] footNoteNumbers;
    private char[] pendingChars;
    private short[] endNoteNumbers;
    protected SharedAttrLib attrLib;
    private boolean hasPendingFrame;
    private int[] footNoteIds;
    private int columnCount;
    private ShapeObject[] comments;
    private int[] endNoteIds;
    private int baseOffset;
    private Vector<String> authorNames;
    private int[] elementOffsets;
    private boolean ready;
    private boolean hasComments;
    private int[] frameOffsetsCp;
    private Hashtable<Long, Field> fieldsByOffset;
    private long[] cellOffsets;
    private IntObjectMap outputStream;
    private Vector<Long> recordOffsets;
    private int[] recordSizes;
    private String[] cellStrings;
    private IntList recordIds;
    private boolean[] recordFlags;
    private Element2 firstElement;
    private IntList colIndexes;
    private long[] cellEnds;
    private Element2 lastElement;
    private int removeIndex;
    private boolean[] commentClosed;
    private boolean inTable;
    private int stackDepth;
    private int columnTotal;
    private boolean keepLastRun;
    private Hashtable<Long, Boolean> offsetFlags;
    private int commentCursor;
    private boolean atRunEnd;
    private ArrayUtils context;
    private IntList contextIds;
    private Element2 contextElement;
    private Vector<ArrayUtils> contextList;
    private int[] authorIds;
    private boolean enabled;
    private Vector<Long> bodyStarts;
    private int[] auxStream;
    private Vector<Long> boundaryStarts;
    TableInfo shapeLayout;
    private IntList anchorList;
    private boolean commentsFinished;
    private Vector<Long> boundaryEnds;
    private String baseName;
    private IntList bufferA;
    private int commentTotal;
    private boolean[] startShifted;
    private String docName;
    private IntList commentList;
    private int charIndex;
    private boolean[] endShifted;
    private WPDocument document;
    private IntList drawingList;
    private boolean[] charFlags;
    private int rangeCount;
    private DoorsSheet objectSource;
    private Vector<Long> fieldIds;
    private Vector<char[]> charBuffers;
    private int fieldLength;
    protected DoorsSheet auxSheet;
    private IntList bufferB;
    private int columnIndex;
    private int columnLimit;
    protected DoorsWorkbook attrProvider;
    private IntList auxRecords;
    private int bufferLength;
    private long[][] rangeTable;
    private Workbook styleLib;
    private boolean hasLinks;
    private Vector<ShapeObject> deletedShapes;
    private WPStyleManager attrStyles;
    private long[] ids1;
    private Vector<ShapeObject> shapes;
    private SimpleTextView controller;
    private long[] endOffsets2;
    private ArrayList<Long> columnPositions;
    private EditDispatcher oleWriter;
    private CellAttrSource cellModel;
    private String[] names;
    private IntList fieldBuffer;
    private boolean inRangeObject;
    private RandomAccessStream outputFile;
    private boolean[] levelFlags;
    private ArrayList<Long> bodyGroupOffsets;
    protected int[] columnNumbers;
    private RandomAccessStream cacheFile;
    private boolean[] markFlags;
    private IntList bodyObjectIds;
    private int[] columnOrder;
    private RandomAccessStream indexFile;
    private Vector<Long> bookmarkStarts; // 书签开头
    private int[] counts;
    private int columnCounter;
    private ElementStream writer;
    private Vector<Long> bookmarkEnds; // 书签结尾
    private IntList cursorRanges;
    private boolean autoLayout;
    private FieldRecordWriter recordWriter;
    private Vector<String> bookmarkNames;
    private int[] headerOffsets;
    private byte[] outBytes;
    private AwManager bookmarkSink;
    private Vector<Long> sinkOffsets;
    private boolean commentsEnabled;
    private NameManager fibEncoder;
    private Vector<Long> fieldOffsets;
    private boolean autoFit;
    private ShapeList shapeWriter;
    private WriteContext fieldWriter;
    private WriterContext attrHelper;
    private WriterContext docContext;
    private Vector<String> nameList;
    private byte[] tableBytes;
    private boolean hasSecondaryObjects;
    private int nextSequence = 1;
    protected int currentRow;
    private byte[] extraBytes;
    private boolean aborted;
    private String codePage;
    protected boolean cancelled;
    private boolean autoshapesDone;
    private int[] layoutValues;
    private HyperLink hyperLink;
    private int shapeCount;
    private boolean bookmarksPending;
    private int auxCount;
    private Hashtable<Integer, Vector<IntList>> groups = new Hashtable<>();
    private String sourceName;
    private int rowTotal;
    private Vector<IntList> buffers;
    private IntList currentBuffer;
    private RandomAccessStream altStream;
    protected Calendar calendar;
    private Hashtable<Integer, Integer> columnMap = new Hashtable();
    private Vector<Integer> indexStack = new Vector(3);
    private Vector<String> pageNames = new Vector<>();
    private int maxBufferSize = 1048576;
    private int[] sectionSizes = new int[6];
    private int nextId = 1;

    private long lastOffset = -1;

    private void initTables() {
        pageCapacity = ElementUtil.countOf(objectSource, 104);
        if (pageCapacity > 0) {
            footNoteNumbers = new short[pageCapacity];
            footNoteIds = new int[pageCapacity + 1];
            elementOffsets = new int[pageCapacity + 2];
            elements = new Vector<>();
        }
        frameCapacity = ElementUtil.countOf(objectSource, 105);
        if (frameCapacity > 0) {
            endNoteNumbers = new short[frameCapacity];
            endNoteIds = new int[frameCapacity + 1];
            frameOffsetsCp = new int[frameCapacity + 2];
            endNotes = new Vector<>();
        }
        elementCount = 0;
        endNoteIndex = 0;
    }

    private void insertOleLink(Element2 object, int id, int type) {
        try {
            if (type == 0) {
                String cname = instructionStrings.elementAt(id);
                int seq = cellObjects.get(id);
                instructionStrings.removeElementAt(id);
                cellObjects.removeAt(id);

                StringBuffer elements = new StringBuffer();
                elements.append("LINK Word.Document.8 \"");
                int b = sourceName.length();
                char ch;
                // 路径中的反斜杠需要转义
                for (int j = 0; j < b; j++) {
                    ch = sourceName.charAt(j);
                    if (ch == '\\') {
                        elements.append('\\');
                    }
                    elements.append(ch);
                }
                elements.append("\" \"");
                elements.append(cname);
                if (seq == 1) {
                    elements.append("\" \\a \\r");
                } else {
                    elements.append("\" \\a \\t");
                }
                ShapeList shape = getShape();
                String nfContent = shape.readText(3, true);

                WriterContext fieldEntry = oleWriter.createEntry(nfContent, 1, null, -1, 3);

                attrHelper.addEntry(fieldEntry);
                altStream = BitFlags.openFile(File.createTempFile("ole", ".txt"), "rw", MainControl.isWeb);
                headerOut = BitFlags.openFile(File.createTempFile("objInfo", ".txt"), "rw", MainControl.isWeb);
                linkInfoFile = BitFlags.openFile(File.createTempFile("linkInfo", ".txt"), "rw", MainControl.isWeb);
                WriterContext oleEntry = oleWriter.createEntry("\u0001Ole", 2, altStream, -1, 0);
                WriterContext objInfoEntry = oleWriter.createEntry("\u0001ObjInfo", 2, headerOut, -1, 0);
                WriterContext linkInfoEntry = oleWriter.createEntry("\u0001LinkInfo", 2, linkInfoFile, -1, 0);
                fieldEntry.addEntry(oleEntry);
                fieldEntry.addEntry(objInfoEntry);
                fieldEntry.addEntry(linkInfoEntry);

                writeDocumentStructure(cname);
                writeVersionHeader();
                writeDocName(cname);

                writeEmbedRecord(56, object, 1);
                int start = writer.currentOffset();
                writer.writeText(elements.toString());
                int end = start + elements.length() * 2;
                fieldWriter.addRange(object, start, end, 0);
                fieldWriter.linkType = getShape().count();
                writeEndOfRun(object, 2);

                fieldWriter.linkType = 0;
            } else if (type == 1) {
                writeMarkerRecord(object, 1, false);
                if (endOffsets.size() == 0) {
                    bookmarksPending = false;
                }
            }

        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void readTableInfo() {
        int length = auxSheet.getColumnCount(49);
        int length4 = auxSheet.getColumnCount(86);
        int length3 = auxSheet.getColumnCount(91);
        if (length > 0 || length4 > 0 || length3 > 0) {
            bufferLength = ElementUtil.indexOf(auxSheet, 49);
            deletedShapes = new Vector();
            columnPositions = new ArrayList();
            shapes = new Vector();
            fieldBuffer = new IntList();
            bodyGroupOffsets = new ArrayList();
            bodyObjectIds = new IntList();
        }
        if (length4 > 0) {
            hasSecondaryObjects = true;
        }

        layoutValues = (int[]) auxSheet.getCellObjectForFC(77, 1);
        Integer v = (Integer) auxSheet.getCellObjectForFC(78, 1);
        if (v != null) {
            shapeCount = v;
        }
    }

    private void writePinYinField(Element2 object, char[] chars) {
        try {
            AttributeSet2 atts = object.getAttributes();
            PinYinInfo pinyin = attrStyles.getPinYin(atts);
            char[] pyChars = pinyin.getPinYinChars();
            int adjCode = pinyin.getAlignment();
            String fName = pinyin.getFontName(attrLib);
            float fSize = pinyin.getFontSize(attrLib);
            StringBuffer pyField = new StringBuffer(50);
            pyField.append("EQ \\* jc");
            if (adjCode != 0) {
                adjCode += 2;
                pyField.append(adjCode);
            } else {
                adjCode = 0;
                pyField.append(adjCode);
            }

            pyField.append(" \\* \"Font:");
            pyField.append(fName);
            pyField.append("\" \\* hps");
            pyField.append((int) (fSize * 2));
            pyField.append(" \\o\\ad(\\s\\up ");

            float pyDiff = attrStyles.getFontSize(atts, fieldWriter.fontRef);
            float pyHeight = pinyin.getHeight();
            float up = pyHeight + pyDiff - 1;
            int up_ = (int) up;
            pyField.append(up_);
            pyField.append("(");

            writeEmbedRecord(49, object, 1);

            // 第1部分：域指令
            int ph1Off1 = writer.currentOffset();
            writer.writeText(pyField.toString());
            int ph1Off2 = ph1Off1 + pyField.length() * 2;
            fieldWriter.addRange(object, ph1Off1, ph1Off2, 0);

            // 第2部分：指定文字的拼音
            writer.writeChars(pyChars);
            int len = pyChars.length;
            int ph2Off2 = ph1Off2 + len * 2;
            fieldWriter.fontColor = pinyin.getColor(attrLib);
            if (fieldWriter.fontColor == null) {
                Element2 elem = fieldWriter.currentElement;
                if (elem != null) {
                    fieldWriter.fontColor = attrStyles.getFontColor(atts, elem);
                } else {
                    fieldWriter.fontColor = attrStyles.getFontColor(atts);
                }
            }
            fieldWriter.addRange(object, ph1Off2, ph2Off2, 4);
            fieldWriter.fontColor = null;

            // 第3部分：指定文字
            writer.writeText(")");
            writer.writeText(",");
            writer.writeChars(chars);
            writer.writeText(")");
            int ph3Off2 = ph2Off2 + (chars.length + 3) * 2;
            fieldWriter.addRange(object, ph2Off2, ph3Off2, 0);

            writeMarkerRecord(object, 1, false);
        } catch (Exception e) {
            fieldWriter.fontColor = null;
            FcShapeLayout.logException(e);
        }
    }

    private void collectOleLinks() {
        try {
            // 记录OLE外部链接信息
            Vector<long[]> links = ((PasteLinkHandler) document.getHandler(1)).getLinkRanges();
            int size = links.size();
            if (size <= 0) {
                return;
            }
            startOffsets = new Vector<>(size);
            endOffsets = new Vector<>(size);
            fieldStarts = new Vector<>(size);
            fieldEnds = new Vector<>(size);
            instructionStrings = new Vector<>(size);
            cellObjects = new IntList(size);
            endToStart = new Hashtable(size);
            activeRefs = new Vector<>(size);
            int sz = bookmarkNames.size();
            for (int i = 1, nn = 1; i < size + 1; i++) {
                long[] link = links.elementAt(i - 1);
                if (link == null)
                    return;
                if (link.length != 5 || link[1] <= link[0] || link[3] <= link[2] || link[0] <= -1 || link[2] <= -1) {
                    continue;
                }
                String newCsNewC = "OLE_LINK".concat(String.valueOf(nn++));
                if (sz == 0) {
                    bookmarkStarts.addElement(link[0]);
                    bookmarkEnds.addElement(link[1]);
                    bookmarkNames.addElement(newCsNewC);
                } else {
                    int sz1 = bookmarkNames.size();
                    // 与已有书签重名时换用下一个编号并从头重新比较
                    for (int k = 0; k < sz1; k++) {
                        if (newCsNewC.equalsIgnoreCase((String) bookmarkNames.elementAt(k))) {
                            newCsNewC = "OLE_LINK".concat(String.valueOf(nn++));
                            k = -1;
                        } else if (k == sz1 - 1) {
                            bookmarkStarts.addElement(link[0]);
                            bookmarkEnds.addElement(link[1]);
                            bookmarkNames.addElement(newCsNewC);
                        }
                    }
                }
                fieldStarts.addElement(link[0]);
                fieldEnds.addElement(link[1]);
                startOffsets.addElement(link[2]);
                instructionStrings.addElement(newCsNewC);
                endOffsets.addElement(link[3]);
                cellObjects.add((int) link[4]);
                endToStart.put(link[3], link[2]);
            }
            sz = fieldStarts.size();
            bookmarksPending = sz > 0 ? true : bookmarksPending;
        } catch (Exception e) {
            bookmarksPending = false;
            FcShapeLayout.logException(e);
        }
    }

    private void writeCellProps() throws IOException {
        int pos0 = recordWriter.position();
        recordWriter.beginRecord(pos0);
        recordWriter.writeWord(columnCounter);
        int len = columnNumbers.length;
        int flag;
        for (int i = 0; i < len; i++) {
            BulletCellObject cell = (BulletCellObject) auxSheet.getCellObjectForFC(52, i);
            if (cell == null) {
                continue;
            }
            int level = cell.getListId();
            flag = 0;
            if (cell.getLinkedIndex() != -1) {
                int level2 = cell.getLinkedIndex();
                BulletCellObject cell2 = (BulletCellObject) auxSheet.getCellObjectForFC(52, level2);
                if (cell2 != null) {
                    level = cell2.getListId();
                    if (cell2.isSimpleList()) {
                        flag = 1;
                    } else {
                        flag = 9;
                    }
                }
            }
            recordWriter.writeWord(level);
            recordWriter.writeWord(0);
            recordWriter.writeWord(0);
            recordWriter.writeWord(flag);
        }
        for (int i = 0; i < len; i++) {
            BulletCellObject cell = (BulletCellObject) auxSheet.getCellObjectForFC(52, i);
            if (cell == null) {
                continue;
            }
            recordWriter.writeWord(-1);
            int level2 = cell.getLinkedIndex();
            if (level2 != -1) {
                BulletCellObject cell2 = (BulletCellObject) auxSheet.getCellObjectForFC(52, level2);
                if (cell2 == null) {
                    continue;
                }
                byte b3 = (byte) (cell2.isSimpleList() ? 1 : 9);
                for (byte b2 = 0; b2 < b3; b2++) {
                    recordWriter.writeWord(0);
                    if (cell.isAltNumbering()) {
                        recordWriter.writeWord(b2 + 48);
                    } else {
                        recordWriter.writeWord(b2 + 32);
                    }
                    ListLevel objLink = (ListLevel) auxSheet.getCellObjectForFC(b2 + 53, i);
                    if (objLink != null) {
                        writeRun(objLink, b2);
                        continue;
                    }
                    recordWriter.writeCode(WriterConstants.EMPTY_LEVEL);
                }
            }
        }
        writer.writeOperand(746, new int[]{pos0, recordWriter.position() - pos0});
    }

    private boolean sameCellAlign(int first, int second) {
        try {
            Table table1 = (Table) auxSheet.getCellObjectForFC(89, first);
            Table table2 = (Table) auxSheet.getCellObjectForFC(89, second);
            if (table1 != null && table2 != null && sameAlignment(table1, table2)) {
                return true;
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
        return false;
    }

    private void writeRowProps() throws IOException {
        int nn = columnOrder.length;
        if (nn == 0) {
            return;
        }
        int pos0 = recordWriter.position();
        recordWriter.beginRecord(pos0);
        recordWriter.writeShortValue(nn);
        int i, j, level;
        for (i = 0; i < nn; i++) {
            BulletCellObject cell = (BulletCellObject) auxSheet.getCellObjectForFC(52, columnOrder[i]);
            recordWriter.writeWord(cell.getListId());
            recordWriter.writeWord(cell.getTemplateId());
            for (j = 0; j < 9; j++) {
                ListLevel objLink = (ListLevel) auxSheet.getCellObjectForFC(j + 53, columnOrder[i]);
                if (objLink == null || objLink.getStyleId() == -1) {
                    recordWriter.writeShortValue(0x0FFF);
                } else {
                    level = objLink.getStyleId();
                    Integer level2 = (Integer) fieldWriter.footnoteMap.get(level);
                    if (level2 != null) {
                        level = level2.intValue();
                    }
                    recordWriter.writeShortValue(level);
                }
            }
            byte b = 0;
            if (cell.isSimpleList()) {
                b = 1;
            }
            if (cell.isRestart()) {
                b |= 2;
            }
            b |= (byte) (cell.getExtraFlags() << 2);
            recordWriter.writeByte(b);
            recordWriter.writeByte(0);
        }
        writer.writeOperand(738, new int[]{pos0, recordWriter.position() - pos0});
        for (i = 0; i < nn; i++) {
            int size = ((BulletCellObject)
                    auxSheet.getCellObjectForFC(52, columnOrder[i])).isSimpleList()
                    ? 1 : 9;
            for (int levelCount = 0; levelCount < size; levelCount++) {
                ListLevel objLink = (ListLevel) auxSheet.getCellObjectForFC(levelCount + 53, columnOrder[i]);
                if (objLink == null) {
                    recordWriter.writeCode(WriterConstants.EMPTY_LEVEL);
                } else {
                    writeRun(objLink, (byte) levelCount);
                }
            }
        }
    }

    private boolean sameAlignment(Table tableA, Table tableB) {
        return tableA.getHorAlignTo() == tableB.getHorAlignTo()
                && tableA.getVerAlignTo() == tableB.getVerAlignTo()
                && tableA.getVerAlignTo() == tableB.getVerAlignTo()
                && tableA.getHorAlignType() == tableB.getHorAlignType()
                && tableA.getX() == tableB.getX()
                && tableA.getVerAlignType() == tableB.getVerAlignType()
                && tableA.getY() == tableB.getY()
                && tableA.getLevelLeft() == tableB.getLevelLeft()
                && tableA.getLevelRight() == tableB.getLevelRight()
                && tableA.getLevelUp() == tableB.getLevelUp()
                && tableA.getLevelDown() == tableB.getLevelDown()
                && tableA.isAllowOverlap() == tableB.isAllowOverlap();
    }

    private void dispatchRange(long off1, long off2, boolean rt) {
        if (hasLinks) {
            if (rt) {
                patchStarts(off1, off2);
            } else {
                shiftIdRange(off1, off2);
            }
        }
        if (enabled) {
            if (rt) {
                patchPositions(off1, off2);
            } else {
                shiftPositions(off1, off2);
            }
        }
        if (hasComments && !commentClosed[commentTotal - 1]) {
            adjustPositions(off1, off2, rt);
        }
    }

    private void updateRange(long off1, long off2) {
        try {
            collectPositions(off1, off2);
            collectRanges(off1, off2);
        } catch (Exception e1) {
            FcShapeLayout.logException(e1);
        }
    }

    private void shiftPositions(long off1, long off2) {//变更位置信息
        int delta = writer.nextOffset();
        for (int i = 0; i < rangeCount; i++) {
            if (!startShifted[i]) {
                long value = boundaryStarts.get(i);
                if (value >= off1 && value < off2) {
                    boundaryStarts.setElementAt(delta + value - off1, i);
                    startShifted[i] = true;
                }
            }
            if (!endShifted[i]) {
                long value = boundaryEnds.get(i);
                if (value >= off1 && value < off2) {
                    boundaryEnds.setElementAt(delta + value - off1, i);
                    endShifted[i] = true;
                }
            }
        }
    }

}
