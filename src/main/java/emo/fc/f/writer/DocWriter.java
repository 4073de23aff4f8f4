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
import emo.fc.document.CompoundDocumentWriter;
import emo.fc.document.NameManager;
import emo.fc.document.WriterContext;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeList;
import emo.frame.shape.TableInfo;
import emo.commonkit.BitFlags;
import emo.interfaces.ss.CellAttrSource;
import emo.interfaces.ss.SpreadsheetBook;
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
import app.editor.ShapeEditor;
import emo.fc.table.BookmarkSupport;
import emo.fc.common.FcKit;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import java.util.HashMap;
import app.doc.util.ShortTableSearch;
import emo.commonobj.DCellAttr;
import emo.doors.BasicRange;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.AttributeUtil;
import layout.view.FloatRectangle;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontUtil;
import emo.frame.shape.TableGroup;
import emo.interfacekit.table.TableSpanUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.Text;
import app.solid.SolidLinkUtils;
import app.solid.ViewZoomSetting;
import emo.doors.info.DoorsInfoAccessor;
import emo.doors.info.SheetOptions;
import java.util.Enumeration;
import app.editor2.SelectionHandler;
import emo.commonkit.CommonFiles;
import emo.doors.EHashtable;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.SheetTableView;
import emo.fc.f.writer.BinaryCipher;
import emo.fc.f.writer.CipherStateA;
import emo.fc.f.writer.CipherVerifier;
import emo.fc.f.writer.CryptoUtil;
import emo.fc.f.animation.FontCacheKey;
import emo.fc.f.writer.KeyBuilder;
import emo.fc.FormatContext;
import app.chart.ChartObject;
import text.chars.ScaleFactors;
import emo.chart.control.ApplicationUtil;
import emo.commonkit.FileCompare;
import emo.commonkit.PictureStreamUtil;
import emo.commonkit.media.PGMedia;
import emo.commonobj.Picture;
import emo.fc.f.animation.AnimationEffectWriter;
import emo.fc.biff.ConverterImpl;
import emo.frame.shape.ShapeContext;
import emo.file.ole.OleObject;
import emo.interfaces.pg.SlidePreview;
import emo.chart.model.ApplicationChart;
import emo.ss.ctrl.SheetView;
import emo.ss.ctrl.EmbedTable;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.fc.f.writer.DataItem;
import emo.fc.html.HtmlUtils;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.formField.FormFieldHandler;
import java.text.Bidi;
import com.android.java.awt.Rectangle;
import text.chars.CharCodes;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.TextUtils2;
import emo.fc.f.writer.ExportFilter;
import app.util.StoragePaths;
import emo.commonkit.image.PictureUtil;
import emo.frame.shape.ShapeExporter;
import java.util.TreeMap;
import emo.simpletext.model.ElementFactory;
import emo.fc.f.writer.EntryConstants;
import emo.doors.DoorsRegistry;
import emo.fc.document.DirectoryEntry;
import emo.fc.ole.SummaryWriter;
import emo.simpletext.control.TextControl;

public class DocWriter implements FileDataWriter, ExportFilter {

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
    private boolean inTable;
    private int stackDepth;
    private int columnTotal;
    private boolean keepLastRun;
    private Hashtable<Long, Boolean> offsetFlags;
    private int commentCursor;
    private boolean atRunEnd;
    private FieldRecord context;
    private IntList contextIds;
    private Element2 contextElement;
    private Vector<FieldRecord> contextList;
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
    private SpreadsheetBook styleLib;
    private boolean hasLinks;
    private Vector<ShapeObject> deletedShapes;
    private WPStyleManager attrStyles;
    private long[] rangeStarts;
    private Vector<ShapeObject> shapes;
    private SimpleTextView controller;
    private long[] rangeEnds;
    private ArrayList<Long> columnPositions;
    private CompoundDocumentWriter oleWriter;
    private CellAttrSource cellModel;
    private String[] names;
    private IntList fieldBuffer;
    private boolean inRangeObject;
    private RandomAccessStream outputFile;
    private boolean[] levelFlags;
    private ArrayList<Long> bodyGroupOffsets;
    private RandomAccessStream cacheFile;
    private boolean[] markFlags;
    private IntList bodyObjectIds;
    private RandomAccessStream indexFile;
    private Vector<Long> bookmarkStarts; // 书签开头
    private int[] counts;
    private ElementStream writer;
    private Vector<Long> bookmarkEnds; // 书签结尾
    private IntList cursorRanges;
    private boolean autoLayout;
    private FieldRecordWriter recordWriter;
    private Vector<String> bookmarkNames;
    private int[] headerOffsets;
    private byte[] outBytes;
    private BookmarkSink bookmarkSink;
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
    private int maxBufferSize = 1048576;
    private int[] sectionSizes = new int[6];
    private int nextId = 1;

    private long lastOffset = -1;

    private void initTables() {
        pageCapacity = ElementUtil.getColumnCount(objectSource, 104);
        if (pageCapacity > 0) {
            footNoteNumbers = new short[pageCapacity];
            footNoteIds = new int[pageCapacity + 1];
            elementOffsets = new int[pageCapacity + 2];
            elements = new Vector<>();
        }
        frameCapacity = ElementUtil.getColumnCount(objectSource, 105);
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
                cellObjects.remove(id);

                StringBuffer elements = new StringBuffer();
                elements.append("LINK Word.Document.8 \"");
                int nameLength = sourceName.length();
                char ch;
                // 路径中的反斜杠需要转义
                for (int j = 0; j < nameLength; j++) {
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

                attrHelper.addChild(fieldEntry);
                altStream = BitFlags.openFile(File.createTempFile("ole", ".txt"), "rw", MainControl.isWeb);
                headerOut = BitFlags.openFile(File.createTempFile("objInfo", ".txt"), "rw", MainControl.isWeb);
                linkInfoFile = BitFlags.openFile(File.createTempFile("linkInfo", ".txt"), "rw", MainControl.isWeb);
                WriterContext oleEntry = oleWriter.createEntry("\u0001Ole", 2, altStream, -1, 0);
                WriterContext objInfoEntry = oleWriter.createEntry("\u0001ObjInfo", 2, headerOut, -1, 0);
                WriterContext linkInfoEntry = oleWriter.createEntry("\u0001LinkInfo", 2, linkInfoFile, -1, 0);
                fieldEntry.addChild(oleEntry);
                fieldEntry.addChild(objInfoEntry);
                fieldEntry.addChild(linkInfoEntry);

                writeDocumentStructure(cname);
                writeVersionHeader();
                writeDocName(cname);

                writeFieldBegin(56, object, 1);
                int start = writer.getStreamPosition();
                writer.writeText(elements.toString());
                int end = start + elements.length() * 2;
                fieldWriter.addCharRun(object, start, end, 0);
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
        int secondaryCount = auxSheet.getColumnCount(86);
        int tableViewCount = auxSheet.getColumnCount(91);
        if (length > 0 || secondaryCount > 0 || tableViewCount > 0) {
            bufferLength = ElementUtil.getColumnCount(auxSheet, 49);
            deletedShapes = new Vector();
            columnPositions = new ArrayList();
            shapes = new Vector();
            fieldBuffer = new IntList();
            bodyGroupOffsets = new ArrayList();
            bodyObjectIds = new IntList();
        }
        if (secondaryCount > 0) {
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

            float pyDiff = attrStyles.getFontSize(atts, fieldWriter.currentAttributes);
            float pyHeight = pinyin.getHeight();
            float up = pyHeight + pyDiff - 1;
            int up_ = (int) up;
            pyField.append(up_);
            pyField.append("(");

            writeFieldBegin(49, object, 1);

            // 第1部分：域指令
            int ph1Off1 = writer.getStreamPosition();
            writer.writeText(pyField.toString());
            int ph1Off2 = ph1Off1 + pyField.length() * 2;
            fieldWriter.addCharRun(object, ph1Off1, ph1Off2, 0);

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
            fieldWriter.addCharRun(object, ph1Off2, ph2Off2, 4);
            fieldWriter.fontColor = null;

            // 第3部分：指定文字
            writer.writeText(")");
            writer.writeText(",");
            writer.writeChars(chars);
            writer.writeText(")");
            int ph3Off2 = ph2Off2 + (chars.length + 3) * 2;
            fieldWriter.addCharRun(object, ph2Off2, ph3Off2, 0);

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
                    int nameCount = bookmarkNames.size();
                    // 与已有书签重名时换用下一个编号并从头重新比较
                    for (int k = 0; k < nameCount; k++) {
                        if (newCsNewC.equalsIgnoreCase((String) bookmarkNames.elementAt(k))) {
                            newCsNewC = "OLE_LINK".concat(String.valueOf(nn++));
                            k = -1;
                        } else if (k == nameCount - 1) {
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
        int tableStart = recordWriter.getTablePosition();
        recordWriter.beginRecord(tableStart);
        recordWriter.writeWord(listCount);
        int len = listIndexes.length;
        int flag;
        for (int i = 0; i < len; i++) {
            BulletCellObject cell = (BulletCellObject) auxSheet.getCellObjectForFC(52, i);
            if (cell == null) {
                continue;
            }
            int level = cell.getListId();
            flag = 0;
            if (cell.getLinkedIndex() != -1) {
                int linkedIndex = cell.getLinkedIndex();
                BulletCellObject linked = (BulletCellObject) auxSheet.getCellObjectForFC(52, linkedIndex);
                if (linked != null) {
                    level = linked.getListId();
                    if (linked.isSimpleList()) {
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
            int linkedIndex = cell.getLinkedIndex();
            if (linkedIndex != -1) {
                BulletCellObject linked = (BulletCellObject) auxSheet.getCellObjectForFC(52, linkedIndex);
                if (linked == null) {
                    continue;
                }
                byte levelCount = (byte) (linked.isSimpleList() ? 1 : 9);
                for (byte levelIndex = 0; levelIndex < levelCount; levelIndex++) {
                    recordWriter.writeWord(0);
                    if (cell.isAltNumbering()) {
                        recordWriter.writeWord(levelIndex + 48);
                    } else {
                        recordWriter.writeWord(levelIndex + 32);
                    }
                    ListLevel objLink = (ListLevel) auxSheet.getCellObjectForFC(levelIndex + 53, i);
                    if (objLink != null) {
                        writeListLevel(objLink, levelIndex);
                        continue;
                    }
                    recordWriter.writeBytes(DocConstants.EMPTY_LEVEL);
                }
            }
        }
        writer.setFibPointer(746, new int[]{tableStart, recordWriter.getTablePosition() - tableStart});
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
        int nn = listOrder.length;
        if (nn == 0) {
            return;
        }
        int tableStart = recordWriter.getTablePosition();
        recordWriter.beginRecord(tableStart);
        recordWriter.writeShortValue(nn);
        int i, j, level;
        for (i = 0; i < nn; i++) {
            BulletCellObject cell = (BulletCellObject) auxSheet.getCellObjectForFC(52, listOrder[i]);
            recordWriter.writeWord(cell.getListId());
            recordWriter.writeWord(cell.getTemplateId());
            for (j = 0; j < 9; j++) {
                ListLevel objLink = (ListLevel) auxSheet.getCellObjectForFC(j + 53, listOrder[i]);
                if (objLink == null || objLink.getStyleId() == -1) {
                    recordWriter.writeShortValue(0x0FFF);
                } else {
                    level = objLink.getStyleId();
                    Integer mappedStyle = (Integer) fieldWriter.styleIndexMap.get(level);
                    if (mappedStyle != null) {
                        level = mappedStyle.intValue();
                    }
                    recordWriter.writeShortValue(level);
                }
            }
            byte listFlags = 0;
            if (cell.isSimpleList()) {
                listFlags = 1;
            }
            if (cell.isRestart()) {
                listFlags |= 2;
            }
            listFlags |= (byte) (cell.getExtraFlags() << 2);
            recordWriter.writeByte(listFlags);
            recordWriter.writeByte(0);
        }
        writer.setFibPointer(738, new int[]{tableStart, recordWriter.getTablePosition() - tableStart});
        for (i = 0; i < nn; i++) {
            int size = ((BulletCellObject)
                    auxSheet.getCellObjectForFC(52, listOrder[i])).isSimpleList()
                    ? 1 : 9;
            for (int levelCount = 0; levelCount < size; levelCount++) {
                ListLevel objLink = (ListLevel) auxSheet.getCellObjectForFC(levelCount + 53, listOrder[i]);
                if (objLink == null) {
                    recordWriter.writeBytes(DocConstants.EMPTY_LEVEL);
                } else {
                    writeListLevel(objLink, (byte) levelCount);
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

    private void dispatchRange(long rangeStart, long rangeEnd, boolean rt) {
        if (hasLinks) {
            if (rt) {
                patchStarts(rangeStart, rangeEnd);
            } else {
                shiftIdRange(rangeStart, rangeEnd);
            }
        }
        if (enabled) {
            if (rt) {
                patchPositions(rangeStart, rangeEnd);
            } else {
                shiftPositions(rangeStart, rangeEnd);
            }
        }
        if (hasComments && !commentEndFlags[commentTotal - 1]) {
            adjustPositions(rangeStart, rangeEnd, rt);
        }
    }

    private void updateRange(long rangeStart, long rangeEnd) {
        try {
            collectFieldPositions(rangeStart, rangeEnd);
            collectBookmarks(rangeStart, rangeEnd);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    private void shiftPositions(long rangeStart, long rangeEnd) {//变更位置信息
        int delta = writer.getCharPosition();
        for (int i = 0; i < rangeCount; i++) {
            if (!rangeStartFlags[i]) {
                long value = boundaryStarts.get(i);
                if (value >= rangeStart && value < rangeEnd) {
                    boundaryStarts.setElementAt(delta + value - rangeStart, i);
                    rangeStartFlags[i] = true;
                }
            }
            if (!rangeEndFlags[i]) {
                long value = boundaryEnds.get(i);
                if (value >= rangeStart && value < rangeEnd) {
                    boundaryEnds.setElementAt(delta + value - rangeStart, i);
                    rangeEndFlags[i] = true;
                }
            }
        }
    }



    private Vector<Long> pendingStarts;

    private Vector<Long> markOffsets;

    private Vector<String> fieldNames;

    private Vector<Long> offsetList;

    private Hashtable<Long, Long> linkedStarts;

    private char[] charBuffer;

    protected SharedAttrLib sharedAttrs;

    private IntList embeddedList;

    private String targetName;

    private int startIndex;

    private int endIndex;

    private boolean[] boundaryStartSet;

    private boolean[] boundaryEndSet;

    private Vector<char[]> textChunks;

    private int objectIndex;

    private int objectTotal;

    private Vector<ShapeObject> linkedShapes;



    private boolean[] startsResolved;

    protected int[] levelMarks;

    private boolean[] endsResolved;

    private int[] rowSizes;

    private int bufferSize = 1048576;

    private int[] counters = new int[6];

    private int runMode = 1;

    private void handleText(Element2 element, long position, char[] chars) {
        // Inside a field, the innermost open record decides the text's fate: it is written,
        // appended to context.instruction for later use, passed to dispatchRange, or dropped.
        if (stackDepth > 0) {
            context = fieldEntries.elementAt(stackDepth - 1);
            long startOffset = context.startPos;
            if (!BookmarkSupport.isFieldResultCode(context.fieldId) && !BookmarkSupport.isFieldCode(context.fieldId)) {
                // For types that are neither bookmarks nor fields, text is kept only for types 126
                // and 124 in a kind 20 record. Kind 19 text goes to dispatchRange, and all other
                // text is dropped.
                if (context.partKind == 20) {
                    if (context.fieldId == 126) {
                        context.instruction = context.instruction.concat(new String(chars));
                        context.element = element;
                        return;
                    } else if (context.fieldId == 124) {
                        context.instruction = context.instruction.concat(new String(chars));
                        context.element = element;
                        return;
                    }
                } else {
                    if (context.partKind == 19) {
                        dispatchRange(position, position + (long) chars.length, true);
                    }
                    return;
                }
            } else {
                if (context.partKind == 19) {
                    String text = new String(chars);
                    if (!BookmarkSupport.isHyperlinkField(context.fieldId)) {
                        if (context.fieldId == 92) {
                            // The match is found in the upper-cased copy but cut from the original
                            // text; 12 is the length of "FILENAMEPATH". Example: "FILENAMEPATH \*
                            // x" becomes "FileName \p \* x".
                            int index = text.toUpperCase().indexOf("FILENAMEPATH");
                            if (index >= 0) {
                                text = "FileName \\p" + text.substring(index + 12);
                            }
                            writeText(element, position, text.toCharArray());
                            return;
                        } else if (context.fieldId == 86) {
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
                            // instruction text is both written and appended to context.instruction below;
                            // every other type returns here.
                            if (!(context.fieldId == 71 || context.fieldId == 73 || context.fieldId == 70)) {
                                return;
                            }
                        }
                    } else if (position == startOffset + 1 && text.length() > 0) {
                        text = BitFlags.normalizeFieldCode(text);
                        if (text.length() > 0) {
                            int index = text.indexOf(" ");
                            if (index > 0) {
                                writeText(element, position, text.substring(0, index + 1).toCharArray());
                                text = text.substring(index + 1);
                            } else {
                                writeText(element, position, text.substring(0, 1).toCharArray());
                                text = text.substring(1);
                            }
                            context.instruction = context.instruction.concat(text);
                        }
                        return;
                    }
                    context.instruction = context.instruction.concat(text);
                    return;
                }
                // Outside kind 19, bookmark and field text is written only for kind 20, and types
                // 132 and 133 are never written.
                if (context.partKind != 20 || context.fieldId == 132 || context.fieldId == 133) {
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
            cmd = context.instruction.trim();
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
                    String bookmarkName = cmd.substring(0, sepIndex).trim();
                    if (bookmarkName.startsWith("\"")) {
                        bookmarkName = bookmarkName.substring(1);
                    }
                    if (bookmarkName.endsWith("\"")) {
                        bookmarkName = bookmarkName.substring(0, bookmarkName.length() - 1);
                    }
                    if (bookmarkName.length() > 0) {
                        // The id is set only for this writeFieldCode call and reset to 0 right
                        // after, so later field codes carry no bookmark id. The span is one 2-byte
                        // unit from the current position.
                        fieldWriter.currentBookmarkId = bookmarkSink.allocateId();
                        bookmarkSink.register(bookmarkName);
                        int offset = writer.getStreamPosition();
                        writer.writeChar(1);
                        int tempOffset = offset + 2;

                        fieldWriter.addCharRun(element, offset, tempOffset, 3);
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
                if (layoutValues == null) {
                    return null;
                }

                boolean exists = false;
                for (int i = 0; i < shapeCount; i++) {
                    if (layoutValues[i] == shapeId) {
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
                    if (shape.getRotateAngle() == 0 && FcShapeLayout.getConvertType(shape) == 3) {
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
            count = this.startOffsets.size();
            // Only the first matching start is moved into activeRefs. Types other than 0 and 1 do
            // nothing.
            for (i = 0; i < count; i++) {
                long current = this.startOffsets.elementAt(i);
                if (position == current) {
                    this.activeRefs.add(current);
                    this.startOffsets.removeElementAt(i);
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
                    if (this.endToStart.get(end) != null) {
                        long current = (Long)this.endToStart.get(end);
                        size = this.activeRefs.size();
                        for (int j = 0; j < size; j++) {
                            if (current == this.activeRefs.elementAt(j)) {
                                this.activeRefs.removeElementAt(j);
                                this.endToStart.remove(end);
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

    /**
     * Starts the run state of a paragraph that has no runs of its own (a table's cell mark): no
     * character run recorded yet and no run element, as writeRowRuns sets it for each paragraph.
     */
    private void resetRunState() {
        this.fieldWriter.runIndex = 0;
        this.fieldWriter.currentElement = null;
        this.fieldWriter.firstRun = null;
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
            int offset = this.writer.getStreamPosition();
            this.resetRunState();
            this.fieldWriter.currentAttributes = this.getExportAttributes(this.firstElement);
            int styleIndex = this.attrStyles.getBasedStyle(this.fieldWriter.currentAttributes);
            if (styleIndex < 0) {
                styleIndex = 0;
            }

            this.fieldWriter.styleAttributes = new ESimpleAttributeSet(this.attrStyles.getStyle(styleIndex));
            Integer styleCode = (Integer)this.fieldWriter.styleIndexMap.get(styleIndex);
            if (styleCode != null) {
                styleIndex = styleCode.intValue();
            }

            // This writes a 2-byte mark with style code 13. The cell range then spans from the
            // paragraph's start offset to just after that mark.
            int markOffset = this.writer.getStreamPosition();
            this.writer.writeChar(13);
            int endOffset = markOffset + 2;
            this.fieldWriter.addCharRun(null, markOffset, endOffset, 0);
            this.fieldWriter.addParagraph(this.firstElement, styleIndex, offset, endOffset, 0);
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
            // endRow is inclusive. Only a comment's first row is written as field code (its label
            // gives the initials, writeText).
            for (int j = startRow; j <= endRow; j++) {
                if (this.writingComments && j == startRow) {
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
        int pos = this.writer.getStreamPosition();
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
                    int offset = this.writer.getStreamPosition();
                    this.writeTextObject(obj);
                    // The byte count written per comment is recorded. Comments that are null or
                    // carry no text object add no entry, so entries need not line up with comment
                    // indices.
                    this.embeddedList.add(this.writer.getStreamPosition() - offset);
                }
            }
        }
    }

    private void patchPositions(long start, long length) {
        int pos = this.writer.getStreamPosition();
        // Same rule as patchStarts, applied to the first rangeCount boundary pairs.
        for (int i = 0; i < this.rangeCount; i++) {
            long value;
            if (!this.rangeStartFlags[i]) {
                value = this.boundaryStarts.get(i);
                if (value >= start && value < length) {
                    this.boundaryStarts.setElementAt((long)pos, i);
                    this.rangeStartFlags[i] = true;
                }
            }

            if (!this.rangeEndFlags[i]) {
                value = this.boundaryEnds.get(i);
                if (value >= start && value < length) {
                    this.boundaryEnds.setElementAt((long)pos, i);
                    this.rangeEndFlags[i] = true;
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
            int length = (this.writer.getStreamPosition() - startOffset) / 2;
            this.cursorRanges.add(length);
        }

        this.fieldWriter.inTextObject = false;
    }

    private boolean[] optionFlags;

    private boolean[] stateFlags;

    private Vector<Integer> intListA = new Vector(3);

    private IntList auxList;

    private void writeStyle(int index) {
        AttributeSet2 styleAttrs = (AttributeSet2) fieldWriter.styleSets.get(index);
        short[] attr = styleAttrs.getAttributes(document);
        Integer o = (Integer) fieldWriter.styleIndexMap.get(index);
        int i;
        if (o != null) i = o;
        else i = index;
        int base_id = attrStyles.getBasedStyle(styleAttrs);
        // A style that names itself as base is treated as baseless, so no record points at itself.
        if ( base_id == index ) {
            base_id = 4095;
        }
        int j;
        AttributeSet2 def;
        if ( base_id > -1 && base_id < fieldWriter.styleCount ) {
            o = (Integer) fieldWriter.styleIndexMap.get(base_id);
            if ( o != null ) j = o;
            else j = base_id;

            def = (AttributeSet2) fieldWriter.styleSets.get(base_id);
            if ( def == null ) {
                short[] arr = (short[]) auxSheet.getCellObjectForFC(50, base_id+2);
                def = new ESimpleAttributeSet(arr);
            }

        } else {
            // 4095 marks a style without a base style
            def = fieldWriter.defaultAttributes;
            base_id = 4095;
            j = 4095;
        }
        int followStyle = attrStyles.getFollowStyle(styleAttrs);
        // A follow style outside the style range makes the style follow itself.
        if ( followStyle < 0 || followStyle >= fieldWriter.styleCount ) {
            followStyle = index;
        }
        o = (Integer) fieldWriter.styleIndexMap.get(followStyle);
        if (o != null) followStyle = o;

        // cellStrings[index] needs at least one char. Its first char is a digit code and the rest
        // is the name. An even code writes a character-only record and an odd code a paragraph
        // record with character properties. Codes 2 and 3 set type 13; all others set 12.
        String string = cellStrings[index].substring(1);
        int nameLength = string.length();
        int code = cellStrings[index].charAt(0) - '0';
        int k;
        if ( code % 2 == 0 ) {
            fieldWriter.buildCharProperties(styleAttrs, def, 10);
            int charLen = fieldWriter.charLength;
            // The name takes two bytes per char. For example, a 7-char name with charLen 9 gives
            // 14+4+18+11 = 47, which is padded to 48. The array is then 50 bytes, because the
            // leading length short is not counted in ext_attr.
            int ext_attr = nameLength*2 + 4 + 18 + (charLen + 2); //style head
            if ( (charLen % 2) != 0 ) ext_attr++;
            byte[] para = new byte[ext_attr + 2];
            int m = fieldWriter.writeShort(para, 0, ext_attr);
            k = attrStyles.getStyleID(attr);
            // IDs below 333 are stored offset by 16384, so 1 becomes 16385; every other ID becomes
            // 28670.
            if ( k < 333 ) {
                k = k + 16384;
            } else {
                k = 28670;
            }
            m = fieldWriter.writeShort(para, m, k);
            // The low nibble is 2 here and 1 in the paragraph record, and the follow word has them
            // the other way round. A slot up to 4095 still fits: 4095<<4 + 2 = 65522, within an
            // unsigned short.
            m = fieldWriter.writeShort(para, m, (j << 4) + 2);
            m = fieldWriter.writeShort(para, m, (followStyle << 4) + 1);
            m = fieldWriter.writeShort(para, m, ext_attr);
            byte type = (byte)((code == 2 || code == 3) ? 13 : 12);
            m = fieldWriter.writeShort(para, m, type);
            m = fieldWriter.writeBytes(para, m, StyleRecords.STYLE_HEADER);
            m = fieldWriter.writeShort(para, m, nameLength);
            m = fieldWriter.writeString(para, m, string);
            m = fieldWriter.writeShort(para, m, 0);
            m = fieldWriter.writeShort(para, m, charLen);
            fieldWriter.copyBytes(para, m, fieldWriter.charBuffer,
                    fieldWriter.charLength);
            outputStream.put(i, para);
        } else {
            fieldWriter.buildParagraphProperties(styleAttrs, def, 10, j);

            int paraLen = fieldWriter.paraLength;
            // This is reset so the check below reflects only this build of the character
            // properties.
            fieldWriter.charPropertiesSet = false;
            fieldWriter.buildCharProperties(styleAttrs, def, 10);
            int charBytes = fieldWriter.charLength;

            // The paragraph part is paraLen+4 bytes because a length short (paraLen+2) and the mapped slot i
            // come before the paragraph bytes.
            int recordSize = nameLength*2 + 4 + 18 + (paraLen + 4); //style head
            boolean oddPara = paraLen % 2 != 0;
            if ( oddPara ) {
                recordSize = recordSize + 1;
            }
            recordSize = recordSize + (charBytes + 2);

            if ( (charBytes % 2) != 0 ) {
                recordSize = recordSize + 1;
            }

            // no own character properties and no base style: append the default block
            boolean appendDefaults = false;
            if (!fieldWriter.charPropertiesSet && base_id == 4095 ) {
                appendDefaults = true;
                // charBytes grows by 16 as well, so the length short written before the character bytes
                // counts the appended block.
                charBytes = charBytes + 16;
                recordSize = recordSize + 16;
            }

            byte[] record = new byte[recordSize+2];
            int m = fieldWriter.writeShort(record, 0, recordSize);

            k = attrStyles.getStyleID(attr);
            if ( k < 333 ) {
                k = k + 16384;
            } else {
                k = 28670;
            }
            m = fieldWriter.writeShort(record, m, k);
            m = fieldWriter.writeShort(record, m, (j << 4) + 1);
            m = fieldWriter.writeShort(record, m, (followStyle << 4) + 2);
            m = fieldWriter.writeShort(record, m, recordSize);
            byte type = (byte)((code == 2 || code == 3) ? 13 : 12);
            m = fieldWriter.writeShort(record, m, type);
            m = fieldWriter.writeBytes(record, m, StyleRecords.STYLE_HEADER);
            m = fieldWriter.writeShort(record, m, nameLength);
            m = fieldWriter.writeString(record, m, string);
            m = fieldWriter.writeShort(record, m, 0);
            m = fieldWriter.writeShort(record, m, paraLen + 2);
            m = fieldWriter.writeShort(record, m, i);

            m = fieldWriter.copyBytes(record, m, fieldWriter.paraBuffer,
                    fieldWriter.paraLength);
            if ( oddPara ) m = fieldWriter.writeByte(record, m, 0);

            m = fieldWriter.writeShort(record, m, charBytes);
            m = fieldWriter.copyBytes(record, m, fieldWriter.charBuffer,
                    fieldWriter.charLength);
            if ( appendDefaults ) {
                fieldWriter.writeBytes(record, m, StyleRecords.DEFAULT_PROPS);
            }

            // A linked character style is written only for slots above 0. If tempF equals i, the
            // paragraph record, which is stored last, replaces it.
            int tempF = -1;
            o = (Integer) fieldWriter.linkedStyleMap.get(index);
            if ( o != null ) {
                tempF = o;
            }

            // linked character style "<name> Char"
            if ( tempF > 0 ) {
                // When the mapped base is slot 0, the base attributes are merged in so the linked
                // style carries them.
                if(j == 0)
                    fieldWriter.buildCharProperties(AttributeUtil.mergeAttributes(def.getAttributes(document) , styleAttrs.getAttributes(document)));
                else
                    fieldWriter.buildCharProperties(styleAttrs.getAttributes(document));
                int charLen = fieldWriter.charLength;
                if ( appendDefaults )
                    charLen += 16;
                // " Char" adds 5 chars to the name, hence nameLength+5.
                int linkedSize = (nameLength+5)*2 + 4 + 18 + (charLen + 2); // style head
                if ( (charLen % 2) != 0 ) linkedSize++;
                byte[] para = new byte[linkedSize + 2];
                int n = fieldWriter.writeShort(para, 0, linkedSize);
                n = fieldWriter.writeShort(para, n, 28670);
                o = (Integer) fieldWriter.linkedStyleMap.get(base_id);
                // The linked style's base defaults to slot 10 when the base style has no linked
                // style of its own.
                int base_b = 10;
                if (o != null)
                    base_b = o;
                n = fieldWriter.writeShort(para, n, (base_b << 4) + 2);
                n = fieldWriter.writeShort(para, n, (tempF << 4) + 1);
                n = fieldWriter.writeShort(para, n, linkedSize);
                n = fieldWriter.writeShort(para, n, 12);
                n = fieldWriter.writeBytes(para, n, StyleRecords.STYLE_HEADER);
                n = fieldWriter.writeShort(para, n, nameLength+5);
                n = fieldWriter.writeString(para, n, string + " Char");
                n = fieldWriter.writeShort(para, n, 0);
                n = fieldWriter.writeShort(para, n, charLen);
                n = fieldWriter.copyBytes(para, n, fieldWriter.charBuffer,
                        fieldWriter.charLength);
                if ( appendDefaults ) {
                    // The 16 default bytes were written into record at m without advancing m, so
                    // they are copied from there into the space reserved at the end of the linked
                    // record.
                    System.arraycopy(record, m,
                            para, n, 16);
                }
                // Offset 12 is the first short of STYLE_HEADER in both records. Overwriting it
                // with the partner's slot cross-links the paragraph style and its " Char" style,
                // so this patch must come after both header writes.
                fieldWriter.writeShort(para, 12, i);
                fieldWriter.writeShort(record, 12, tempF);

                outputStream.put(tempF, para);
            }

            outputStream.put(i, record);
        }
    }

    /**
     * Table info and the two PLCs are written only when column positions or body offsets exist, or
     * when the block is dirty. The tail stream is written in every case.
     */
    private void writeShapes(TableInfo tableInfo, int columnCount, boolean blockDirty) throws IOException {
        if ((this.columnPositions != null) || (this.bodyGroupOffsets != null) || blockDirty) {
            int index = this.writer.getCharPosition();
            int size = this.recordWriter.getTablePosition();
            tableInfo.writeAt(index, this.recordWriter.getStream());
            int endSize = this.recordWriter.getTablePosition();
            // Entry 554 receives the start offset and byte length of the table info just written.
            this.writer.setFibPointer(554, (int[])new int[] { size, endSize - size });

            int listNum = this.columnPositions == null ? 0 : this.columnPositions.size();
            // Each PLC holds one value more than there are positions. For example, positions 0,
            // 120, 300 with columnCount 450 give 0, 120, 300, 450.
            int[] indexList = new int[listNum + 1];
            for (int idx = 0; idx < listNum; ++idx) {
                // Positions are narrowed from long to int, so they must fit in an int.
                indexList[idx] = ((int)this.columnPositions.get(idx).intValue());
            }
            indexList[listNum] = columnCount;
            RandomAccessStream cls = tableInfo.getMainStream();
            if (cls != null) {
                this.writer.setFibPointer(474, this.recordWriter.writePlc(indexList, cls));
            }

            listNum = this.bodyGroupOffsets == null ? 0 : this.bodyGroupOffsets.size();
            indexList = new int[listNum + 1];
            for (int idx = 0; idx < listNum; ++idx) {
                indexList[idx] = ((int)this.bodyGroupOffsets.get(idx).intValue());
            }
            // The closing value of this PLC is entry 84 plus 2.
            indexList[listNum] = (this.writer.getEntry(84) + 2);
            cls = tableInfo.getHeaderStream();
            if (cls != null) {
                this.writer.setFibPointer(482, this.recordWriter.writePlc(indexList, cls));
            }
        }
        RandomAccessStream cls = tableInfo.getTailStream();
        if (cls != null) {
            this.writer.writeStream(cls);
        }
    }

    /**
     * currentRow counts table nesting depth here, and 1 means a top-level table. An inner table's
     * state is kept on stacks so the outer table can continue once it is done.
     */
    private void writeSheet(Object[] sheet) throws IOException {
        this.blockCount += 1;
        this.currentRow += 1;

        Element2 tableElement = (Element2) sheet[0];
        int index = ShortTableSearch.findValue(tableElement.getOtherAttr(), 16048);
        if ((index < 0) || (index > this.auxSheet.getColumnCount(89))) {
            this.currentRow -= 1;
            return;
        }
        Object para = this.auxSheet.getCellObjectForFC(89, index);
        if (!(para instanceof Table)) {
            this.currentRow -= 1;
            return;
        }
        Table table = (Table) para;
        // Only a top-level table records its wrap settings. If a table is still open with the same
        // wrap setting and cell alignment, writeFieldTail is called first.
        if (this.currentRow == 1) {
            if ((this.writer.hasOpenTable()) &&
                    (this.attrStyles.isNeedRaoPai(this.cacheHelper) == this.attrStyles.isNeedRaoPai((Element2) sheet[0])) && (sameCellAlign(index, this.lastColumn))) {
                writeFieldTail();
            }
            this.lastColumn = index;
            this.cacheHelper = ((Element2) sheet[0]);

            this.fieldWriter.wrapText = this.attrStyles.isNeedRaoPai((Element2) sheet[0]);
            this.fieldWriter.wrapSettings = this.attrStyles.getFrameModel((Element2) sheet[0]);
        }

        int sheetIndex = table.getSheetID();
        if (this.styleLib == null) {
            this.currentRow -= 1;
            return;
        }
        Worksheet sheetProvider = this.styleLib.getSheet(sheetIndex);
        if (sheetProvider == null) {
            this.currentRow -= 1;
            return;
        }
        DoorsSheet auxSheet1 = sheetProvider.getAuxSheet();
        if (auxSheet1 == null) {
            this.currentRow -= 1;
            return;
        }

        if (this.cellModel == null)
        {
            this.cellModel = this.styleLib.getLibSet();
        }

        Vector mergeRanges = null;
        if (sheetProvider.getMergeVector() != null) {
            // The vector is cloned because matched ranges are removed during the row loop; the
            // sheet's own vector stays intact.
            mergeRanges = (Vector) sheetProvider.getMergeVector().clone();

        }

        AttributeSet2 attributeSet = ((Element2) sheet[0]).getAttributes();

        int rowMaxIdx = table.getRowCount();
        int lastCol = table.getColCount() - 1;
        int colMaxIdx = lastCol + 1;

        // A table with no columns leaves this array empty, and the store below then throws.
        short[] columnSize = new short[colMaxIdx];
        int[] margins = BookmarkSupport.getCellPadding(auxSheet1);

        // For example, margins of 200 and 300 give 250/50F = 5, so the edges start at -5.
        short centerV = (short) (int) ((margins[1] + margins[3]) / 2 / 50F);
        columnSize[0] = (short) -centerV;
        // column edges; once the row gets too wide, the remaining columns share a fixed width
        int isZoom = 0;
        short zoomV = 0;
        for (int j = 1; j < colMaxIdx; j++) {
            int spl = sheetProvider.getColExtAttrIndex(j - 1, 16263);
            // An unset width counts as 25000, which is 500 after dividing by 50.
            if (Integer.MAX_VALUE == spl)
                spl = 25000;
            int width = Math.round(spl / 50F);
            if (width > 31680) {
                width = 31680;
            }
            int edge;
            if (isZoom == 0) {
                edge = columnSize[j - 1] + width;
                // From the first edge at or past 26000, the remaining columns share 5680 evenly.
                // With colMaxIdx 5 and j 3, each gets 2840. The previous edge is below 26000 and
                // at most 5680 is added, so every edge stays below 31680 and fits a short.
                if (edge >= 26000) {
                    zoomV = (short) (5680 / (colMaxIdx - j));
                    edge = columnSize[j - 1] + zoomV;
                    isZoom = 1;
                }
            } else {
                edge = columnSize[j - 1] + zoomV;
            }
            columnSize[j] = (short) edge;
        }

        boolean rightToLeft = this.attrStyles.getDirection(attributeSet) == 1;

        int paraIndent = BookmarkSupport.getRowAlignIndex(attributeSet, auxSheet1,
                rightToLeft, this.document,
                this.attrStyles);

        short tableLeftPosition = BookmarkSupport.getLeftOffset(auxSheet1);

        Integer ind_width = (Integer) auxSheet1.getCellObjectForFC(203, 0);

        int indent = 0;
        if (ind_width != null && ind_width.intValue() > 0) {
            indent = Math.round(
                    BookmarkSupport.convertUnits(ind_width.intValue()) / 50F);
        }

        boolean isRaoPai = this.attrStyles.isNeedRaoPai(attributeSet);

        this.fieldWriter.prepareTable(tableLeftPosition, paraIndent,
                margins,
                this.cellModel, sheetProvider, auxSheet1, table, rightToLeft,
                ind_width, isRaoPai, centerV);
        boolean nextLineOfTable = Integer.valueOf(1).equals(
                auxSheet1.getCellObjectForFC(203, 12));

        IntList colIndex = new IntList();
        Vector cellAttrs = new Vector();

        IntList[] colIndexGroups = new IntList[3];
        colIndexGroups[0] = new IntList();
        colIndexGroups[1] = new IntList();
        colIndexGroups[2] = new IntList();

        // intListA is a stack of the sheet IDs of open tables. The outer table's rows, including
        // its unfinished row buffer, are parked in groups under its ID and taken back at the end
        // of this method.
        if (!intListA.isEmpty()) {
            buffers.add(currentBuffer);
            this.groups.put(intListA.lastElement(), buffers);
        }
        intListA.add(Integer.valueOf(sheetIndex));
        buffers = new Vector();
        long cellOffset = 0L;

        for (int i = 0; i < rowMaxIdx; i++) {
            cellAttrs.clear();
            colIndexGroups[0].clear();
            colIndexGroups[1].clear();
            colIndexGroups[2].clear();
            colIndex.clear();
            // Each row buffer holds the paragraph index at row start, then the index after the row
            // mark.
            this.currentBuffer = new IntList();
            this.currentBuffer.add(this.writer.getCharPosition());

            int cellEnd = BookmarkSupport.getRowColumnEnd(i, lastCol, sheetProvider);
            int nextCol = 0;
            int j = 0;
            while (j < cellEnd) {

                CellModel cell = sheetProvider.getCell(i, j);
                if (cell == null) {
                    j++;
                    continue;
                }

                DCellAttr cellAttr = cellModel.getCellAttr(cell.getAttrIndex());

                // Only merged cells and cells whose element is a ComposeElement are written; all
                // others are skipped.
                if (!((cellAttr != null) && (cellAttr.isMerge)
                        || (TableUtils.getCellElement(sheetProvider, i, j) instanceof ComposeElement))) {
                    j++;
                    continue;
                }

                if (cellAttr == null)
                    cellAttr = new DCellAttr();
                boolean isMerge = false;
                // colIndexGroups holds one entry per cell: [0] the ext style, [1] the left edge,
                // [2] a merge flag. The flag is 1 on a range's first row, 2 on its following rows,
                // and 0 for unmerged cells or a one-row range.
                if ((mergeRanges != null) && (cellAttr.setMerge)
                        && (cellAttr.isMerge)) {
                    int caSize = mergeRanges.size();

                    for (int n = 0; n < caSize; n++) {
                        BasicRange range = (BasicRange) mergeRanges.get(n);

                        if (range == null) {
                            continue;
                        }
                        if (j == range.getStartColumn()) {
                            nextCol = range.getEndColumn() + 1;
                            int rangeTop = range.getStartRow();

                            if (i == rangeTop) {
                                cellOffset = writeCellRange(auxSheet1, sheetProvider, i, j, cellOffset);
                                cellAttr = BookmarkSupport.getMergedAttr(cellAttr,
                                        this.cellModel, sheetProvider, i,
                                        range.getEndColumn());

                                cellAttrs.add(cellAttr);

                                colIndex.add(j);
                                Integer ext_style = Integer
                                        .valueOf(sheetProvider.getExtAttrIndex(rangeTop, j, 16265));
                                colIndexGroups[0].add(ext_style.intValue());

                                colIndexGroups[1].add(columnSize[j]);
                                colIndexGroups[2].add(1);
                                j += range.getColumnCount();

                                if (rangeTop == range.getEndRow()) {
                                    // A range is dropped after its last row so later rows cannot
                                    // match it again. A one-row range ends here with flag 0.
                                    mergeRanges.remove(n);
                                    colIndexGroups[2].setLast(0);
                                }

                                isMerge = true;
                                break;
                            }
                            if ((i > rangeTop) && (i < range.getEndRow())) {
                                cellOffset = writeCellRange(null, sheetProvider, i, j, cellOffset);
                                cellAttr = BookmarkSupport.getMergedAttr(cellAttr,
                                        this.cellModel, sheetProvider, i,
                                        range.getEndColumn());

                                cellAttrs.add(cellAttr);

                                colIndex.add(j);
                                Integer ext_style = Integer
                                        .valueOf(sheetProvider.getExtAttrIndex(rangeTop, j, 16265));
                                colIndexGroups[0].add(ext_style.intValue());

                                colIndexGroups[1].add(columnSize[j]);
                                colIndexGroups[2].add(2);
                                j = range.getColumnCount() + j;

                                isMerge = true;
                                break;
                            }
                            if (i == range.getEndRow()) {
                                cellOffset = writeCellRange(null, sheetProvider, i, j, cellOffset);
                                cellAttr = BookmarkSupport.getMergedAttr(cellAttr,
                                        this.cellModel, sheetProvider, i,
                                        range.getEndColumn());

                                cellAttrs.add(cellAttr);

                                colIndex.add(j);
                                int ext_style = sheetProvider.getExtAttrIndex(rangeTop, j,
                                        16265);
                                colIndexGroups[0].add(ext_style);
                                colIndexGroups[1].add(columnSize[j]);
                                colIndexGroups[2].add(2);
                                j = j + range.getColumnCount();

                                mergeRanges.remove(n);
                                isMerge = true;
                                break;
                            }

                        }

                    }

                    if (!isMerge) {
                        // The attributes are cloned so that clearing the merge flags leaves
                        // cellAttr untouched.
                        DCellAttr tempCellAttr = (DCellAttr) cellAttr.clone();
                        tempCellAttr.isMerge = false;
                        tempCellAttr.setMerge = false;

                        cellOffset = writeCellRange(auxSheet1, sheetProvider, i, j, cellOffset);
                        cellAttrs.add(tempCellAttr);

                        colIndex.add(j);
                        Integer ext_style = Integer.valueOf(sheetProvider
                                .getExtAttrIndex(i, j, 16265));
                        colIndexGroups[0].add(ext_style.intValue());

                        colIndexGroups[1].add(columnSize[j]);
                        colIndexGroups[2].add(0);

                        nextCol = j + 1;
                        j = nextCol;
                    }

                } else {
                    nextCol = j + 1;

                    cellOffset = writeCellRange(auxSheet1, sheetProvider, i, j, cellOffset);
                    cellAttrs.add(cellAttr);

                    colIndex.add(j);
                    Integer ext_style = Integer.valueOf(sheetProvider
                            .getExtAttrIndex(i, j, 16265));
                    colIndexGroups[0].add(ext_style.intValue());

                    colIndexGroups[1].add(columnSize[j]);
                    colIndexGroups[2].add(0);

                    j = nextCol;
                }
            }

            // This appends the right edge after the last written cell.
            if ((nextCol > 0) && (nextCol < colMaxIdx)) {
                colIndexGroups[1].add(columnSize[nextCol]);
            }

            DCellAttr[] cellAttrArray = new DCellAttr[cellAttrs.size()];
            cellAttrs.toArray(cellAttrArray);

            int[] colIndexPure = colIndex.toArray();
            int[] mergeRange = colIndexGroups[2].toArray();
            int[] colWidthInfoPure = colIndexGroups[0].toArray();

            int cis = colIndexGroups[1].size();
            // A row with no written cells produces no row mark, and its buffer is not added.
            if(cis == 0)
                continue;

            short[] accSize = new short[cis];

            accSize[0] = tableLeftPosition;

            for (int p = 0; p < cis; p++) {
                // Edges become absolute. For example, a left position of 100 with edges -5 and 495
                // gives 95 and 595.
                accSize[p] = (short) (tableLeftPosition + colIndexGroups[1].get(p));
            }

            Element2 element2 = null;
            if (TableUtils.getCellElement(sheetProvider, i, cellEnd) instanceof ComposeElement) {
                Object[] rowElement = auxSheet1
                        .getSingleRowObjectForFC(((ComposeElement) TableUtils.getCellElement(sheetProvider, i, cellEnd)).getStartRow());
                if ((rowElement != null) && (rowElement.length >= 2)) {
                    element2 = (Element2) rowElement[1];
                }
            }

            // These three calls run at cellOffset before the one-char row mark is written.
            // remapSecondId runs again one position later, after the mark.
            this.remapSecondId(cellOffset);
            this.remapFirstId(cellOffset);
            this.markBoundary(cellOffset);

            int pos = this.writer.getStreamPosition();

            // 7 closes a top-level table row, 13 a nested one
            if(this.currentRow == 1)
                this.writer.writeChar(7);
            else
                this.writer.writeChar(13);

            this.remapSecondId(cellOffset + 1L);
            this.currentBuffer.add(this.writer.getCharPosition());
            // This maps the paragraph after the row to the number of edges minus one.
            columnMap.put(this.writer.getCharPosition(), cis - 1);

            this.fieldWriter.addCharRun(element2, pos, pos + 2, 0);
            int rowTableHeight = sheetProvider.getRowExtAttrIndex(i,
                    16260);

            if (rowTableHeight == Integer.MAX_VALUE)
                rowTableHeight = 0;

            if (Integer.valueOf(
                    sheetProvider.getRowExtAttrIndex(i, 16269)).intValue() == 1) {
                rowTableHeight = -rowTableHeight;
            }

            int rowHeight = (int) (BookmarkSupport.convertUnits(rowTableHeight) / 50F);

            boolean nextPageOfTable = sheetProvider.getRowExtAttrIndex(i,
                    16262) == 1;

            boolean isMergeRow = sheetProvider.getRowExtAttrIndex(i, 16261) != 0;

            int sectionAttrIndex = sheetProvider.getAttrIndex();
            DCellAttr sectionAttr = this.cellModel
                    .getCellAttr(sectionAttrIndex);

            this.fieldWriter.buildRowProperties(rowHeight, accSize, cellAttrArray,
                    colIndexPure, colWidthInfoPure, paraIndent,
                    margins,
                    mergeRange, nextPageOfTable, isMergeRow, sectionAttr,
                    i, sheetProvider, nextLineOfTable, rightToLeft,
                    indent, isRaoPai);

            // row properties too long: move them out and keep only a reference to their offset
            if (this.fieldWriter.paraLength > 485) {
                // The moved block carries a length prefix. paraBuffer then holds only 26182 and
                // the 4-byte offset, so paraLength becomes 6.
                int base = this.bookmarkSink.getPosition();
                this.bookmarkSink.writeShort(this.fieldWriter.paraLength);
                this.bookmarkSink.write(this.fieldWriter.paraBuffer, this.fieldWriter.paraLength);
                int extLen = this.fieldWriter.writeShort(this.fieldWriter.paraBuffer, 0, 26182);
                extLen = this.fieldWriter.writeInt(this.fieldWriter.paraBuffer, extLen, base);
                this.fieldWriter.paraLength = extLen;
            }

            this.fieldWriter.writeParagraphRun(null, 0, pos, pos + 2);

            buffers.add(currentBuffer);
        }

        // Leaving a top-level table clears the row properties and wrap settings. Leaving a nested
        // one pops the outer table's row properties and level.
        this.currentRow -= 1;
        if (this.currentRow == 0) {
            this.fieldWriter.rowProperties = null;
            this.fieldWriter.wrapText = false;
            this.fieldWriter.wrapSettings = null;
        } else {
            if (this.fieldWriter.rowPropertiesStack != null) {
                this.fieldWriter.rowProperties = (byte[][]) fieldWriter.rowPropertiesStack.pop();
            }
            if (this.fieldWriter.rowLevelStack != null)
                this.fieldWriter.rowLevel = fieldWriter.rowLevelStack.pop().intValue();
        }

        // This table's buffers are stored under its sheet ID, replacing any earlier table with the
        // same ID, and the ID is popped. The outer table's buffers and its unfinished row buffer
        // are then taken back.
        if (this.intListA.size() > 0) {
            this.groups.put(this.intListA.lastElement(), this.buffers);
            this.intListA.remove(this.intListA.size() - 1);
        }

        if (!this.intListA.isEmpty()) {
            this.buffers = ((Vector) this.groups.remove(this.intListA.lastElement()));
            if ((this.buffers != null) && (this.buffers.size() > 0))
                this.currentBuffer = ((IntList) this.buffers
                        .remove(this.buffers.size() - 1));
        }
    }

    private boolean[] flags;

    protected DoorsWorkbook workbook;

    private Vector<ShapeObject> headerShapes;

    private ArrayList<Long> headerShapeOffsets;



    private Vector<Long> hyperlinkStarts;

    private Vector<Long> hyperlinkEnds;

    private IntList columnWidths;

    private Vector<Integer> indexes = new Vector<>(3);

    private void writeCharStyle(Element2 element, char[] chars, int kind) {
        try {
            AttributeSet2 attrs = element.getAttributes();
            writeFieldBegin(49, element, 1);
            if (kind == 0) {
                String circle = this.attrStyles.getCircle(attrs);
                float base = this.attrStyles.getFontSize(attrs, this.fieldWriter.currentAttributes);
                int codeStart = this.writer.getStreamPosition();
                this.writer.writeText("eq \\o\\ac(");
                int circleStart = codeStart + 18;
                this.fieldWriter.addCharRun(element, codeStart, circleStart, 0);
                this.writer.writeText(circle);
                int textStart = (circle.length() * 2) + circleStart;
                if (this.attrStyles.getCircledCharStyle(attrs) == 2) {
                    this.fieldWriter.circled = true;
                    this.fieldWriter.overrideSize = this.attrStyles.getCircleSize(attrs) * base;
                }
                this.fieldWriter.forceFallback = true;
                this.fieldWriter.addCharRun(element, circleStart, textStart, 8);
                this.fieldWriter.forceFallback = false;
                this.fieldWriter.circled = false;
                this.fieldWriter.overrideSize = 0.0f;
                this.writer.writeText(",");
                this.writer.writeChars(chars);
                this.writer.writeText(")");
                int textEnd = ((chars.length + 2) * 2) + textStart;
                if (this.attrStyles.getCircledCharStyle(attrs) == 1) {
                    this.fieldWriter.overrideSize = base / this.attrStyles.getCircleSize(attrs);
                }
                this.fieldWriter.addCharRun(element, textStart, textEnd, 12);
                this.fieldWriter.overrideSize = 0.0f;
            } else if (kind == 1) {
                char[] part = chars;
                char[] below = {12288};
                int split = (int) this.attrStyles.getUnitedCharAboveLength(attrs);
                if (split < chars.length && split > 0) {
                    part = BookmarkSupport.copyRange(chars, 0, split);
                    below = BookmarkSupport.copyFrom(chars, split);
                }
                this.fieldWriter.overrideSize = this.attrStyles.getUnitedCharFontSize(attrs);
                int size = (int) this.fieldWriter.overrideSize;
                this.fieldWriter.overrideFontName = FontUtil.isAsianChar(part[0]) ? this.attrStyles.getUnitedAsiaFontName(attrs) : this.attrStyles.getUnitedLatinFontName(attrs);
                if (FontFileParseKit.isFallbackFamily(this.fieldWriter.overrideFontName)) {
                    this.fieldWriter.forceFallback = true;
                }
                this.fieldWriter.overrideZoom = this.attrStyles.getUnitedCharZoom(attrs);
                int codeStart = this.writer.getStreamPosition();
                this.writer.writeText("eq \\o(\\s\\up ");
                this.writer.writeText(Integer.toString(size));
                this.writer.writeText("(");
                this.writer.writeChars(part);
                this.writer.writeText("),\\s\\do ");
                this.writer.writeText(Integer.toString(size % 3 == 0 ? size / 3 : (size / 3) + 1));
                this.writer.writeText("(");
                this.writer.writeChars(below);
                this.writer.writeText(")");
                this.writer.writeText(")");
                this.fieldWriter.addCharRun(element, codeStart, this.writer.getStreamPosition(), 9);
                this.fieldWriter.overrideSize = 0.0f;
                this.fieldWriter.overrideFontName = null;
                this.fieldWriter.forceFallback = false;
                this.fieldWriter.overrideZoom = 0.0f;
            }
            writeMarkerRecord(element, 1, false);
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            this.fieldWriter.overrideSize = 0.0f;
            this.fieldWriter.forceFallback = false;
            this.fieldWriter.circled = false;
            this.fieldWriter.overrideFontName = null;
        }
    }

    private void writeParagraphs(boolean isHeader, int fieldWrittenOffset) {
        try {
            this.aborted = true;
            ArrayList<ParagraphElement> paragraphes = null;
            ArrayList<Long> paraStartOffsets = null;
            ArrayList<Integer> paraEndOffsets = null;
            int nums = 0;
            if (this.shapeLayout != null) {
                paragraphes = this.shapeLayout.getParagraphs(isHeader);
                paraStartOffsets = this.shapeLayout.getParagraphStarts(isHeader);
                paraEndOffsets = this.shapeLayout.getParagraphEnds(isHeader);
                if (paragraphes != null) {
                    nums = paragraphes.size();
                }
            }
            if (paragraphes != null && nums > 0) {
                if (isHeader) {
                    if (this.auxFile2 == null) {
                        this.auxFile2 = BitFlags.openFile(BitFlags.getTempFilePath(tempName("hfcbftxbxsStream.txt")), "rw", MainControl.isWeb);
                    }
                } else if (this.auxFile1 == null) {
                    this.auxFile1 = BitFlags.openFile(BitFlags.getTempFilePath(tempName("txtcbftxbxsStream.txt")), "rw", MainControl.isWeb);
                }
                this.cursorRanges = new IntList();
                for (int i = 0; i < nums; i++) {
                    ParagraphElement p = paragraphes.get(i);
                    if (p != null) {
                        this.fieldWriter.currentParagraph = p;
                        this.fieldWriter.currentAttributes = getExportAttributes(p);
                        int style = this.attrStyles.getBasedStyle(this.fieldWriter.currentAttributes);
                        if (style < 0) {
                            style = 0;
                        }
                        WriteContext exportState2 = this.fieldWriter;
                        exportState2.styleAttributes = (AttributeSet2) exportState2.styleSets.get(style);
                        if (this.fieldWriter.styleAttributes == null) {
                            this.fieldWriter.styleAttributes = new ESimpleAttributeSet(this.attrStyles.getStyle(style));
                            this.fieldWriter.styleSets.put(style, this.fieldWriter.styleAttributes);
                            IntObjectMap intObjectMap = this.fieldWriter.styleIndexMap;
                            int styleIdx = style;
                            if (style > 10) {
                                styleIdx = this.fieldWriter.nextStyleIndex;
                                this.fieldWriter.nextStyleIndex++;
                            }
                            intObjectMap.put(style, styleIdx);
                            this.fieldWriter.usedStyles.push(style);
                        }
                        Integer remappedStyle = (Integer) this.fieldWriter.styleIndexMap.get(style);
                        if (remappedStyle != null) {
                            style = remappedStyle;
                        }
                        this.fieldWriter.currentStyleIndex = style;
                        long start = paraStartOffsets.get(i).longValue();
                        long end;
                        if (i == nums - 1) {
                            end = p.getEndOffset(this.document);
                        } else {
                            long next = paraStartOffsets.get(i + 1).longValue();
                            long last = p.getEndOffset(this.document);
                            end = next < last ? next : last;
                        }
                        int paraStart = this.writer.getStreamPosition();
                        // Start and end lie in different high-order segments: use the paragraph end instead.
                        if ((end & ~0xffffffffL) - (start & ~0xffffffffL) >= 1152921504606846976L) {
                            end = p.getEndOffset(this.document);
                        }
                        this.ready = false;
                        this.hasLinks = false;
                        collectBookmarks(start, end);
                        boolean needLineEnd = false;
                        long offset = start;
                        while (offset < end) {
                            Element2 leaf = this.document.getLeaf(offset);
                            if (leaf == null) {
                                break;
                            }
                            long leafStartOffset = this.document.getLeafStartOffset(offset);
                            long leafEndOffset2 = this.document.getLeafEndOffset(offset);
                            char[] l = ((Text) leaf).getChars();
                            if (offset > leafStartOffset && end < leafEndOffset2) {
                                l = BookmarkSupport.copyRange(l, (int) (offset - leafStartOffset), (int) (end - leafStartOffset));
                            } else if (leafStartOffset < offset && leafEndOffset2 > offset) {
                                l = BookmarkSupport.copyRange(l, (int) (offset - leafStartOffset), (int) (leafEndOffset2 - leafStartOffset));
                            } else if (leafEndOffset2 > end && end > leafStartOffset) {
                                l = BookmarkSupport.copyRange(l, 0, (int) (end - leafStartOffset));
                            }
                            if (l.length == 0) {
                                break;
                            }
                            if (l[l.length - 1] == '\r') {
                                needLineEnd = true;
                            }
                            processAttributes(leaf, offset, l);
                            offset += (long) l.length;
                        }
                        collectNamedRanges();
                        int paraEnd = this.writer.getStreamPosition();
                        if (!needLineEnd) {
                            this.writer.writeChar(13);
                            int lineEnd = paraEnd + 2;
                            this.fieldWriter.addCharRun(null, paraEnd, lineEnd, 0);
                            this.fieldWriter.addParagraph(p, style, paraStart, lineEnd, 14);
                        } else {
                            this.fieldWriter.addParagraph(p, style, paraStart, paraEnd, 14);
                        }
                        writeFieldTail();
                        this.cursorRanges.add((this.writer.getStreamPosition() - fieldWrittenOffset) / 2);
                        if (isHeader) {
                            writeShapeBounds(false, 1, paraEndOffsets.get(i).intValue(), this.auxFile2);
                        } else {
                            writeShapeBounds(false, 1, paraEndOffsets.get(i).intValue(), this.auxFile1);
                        }
                    }
                }
                this.cursorRanges.trimToSize();
                if (!isHeader) {
                    int[] iArr = this.counts;
                    if (iArr == null) {
                        this.counts = this.cursorRanges.toArray();
                    } else {
                        int[] array = (int[]) iArr.clone();
                        int length = array.length;
                        int length2 = this.cursorRanges.size();
                        this.counts = new int[(array.length + length2)];
                        System.arraycopy(array, 0, this.counts, 0, length);
                        System.arraycopy(this.cursorRanges.toArray(), 0, this.counts, length, length2);
                    }
                } else {
                    int[] iArr2 = this.headerOffsets;
                    if (iArr2 == null) {
                        this.headerOffsets = this.cursorRanges.toArray();
                    } else {
                        int[] array2 = (int[]) iArr2.clone();
                        int length3 = array2.length;
                        int length4 = this.cursorRanges.size();
                        this.headerOffsets = new int[(array2.length + length4)];
                        System.arraycopy(array2, 0, this.headerOffsets, 0, length3);
                        System.arraycopy(this.cursorRanges.toArray(), 0, this.headerOffsets, length3, length4);
                    }
                }
            }
            this.aborted = false;
        } catch (Exception e) {
            this.aborted = false;
            FcShapeLayout.logException(e);
        }
    }

    // Moves range ends (and then starts) that fall inside a linked chain onto the chain's last (first) entry.
    private void resolveChains(Vector<IntList>[] chains, int count, long[] starts, long[] ends, byte[] startIndexes, byte[] endIndexes) {
        try {
            int length3 = chains.length;
            for (int i = 0; i < length3; i++) {
                if (chains[i] != null) {
                    Vector<IntList> vector = chains[i];
                    int size2 = vector.size();
                    for (int j = 0; j < count; j++) {
                        long end = ends[j];
                        long start = starts[j];
                        if (endIndexes[j] == 0 && end != start) {
                            for (int n = 0; n < size2; n++) {
                                IntList intList = vector.elementAt(n);
                                int k = intList.size();
                                if (k > 1) {
                                    for (int m = 1; m < k; m++) {
                                        if (end == intList.get(m)) {
                                            endIndexes[j] = (byte) (m + 128);
                                            ends[j] = intList.get(k - 1);
                                            break;
                                        }
                                    }
                                    if (endIndexes[j] != 0) {
                                        break;
                                    }
                                }
                            }
                            if (endIndexes[j] != 0 && startIndexes[j] == 0) {
                                int first = -1;
                                boolean found = false;
                                for (int n = 0; n < size2; n++) {
                                    IntList intList2 = vector.elementAt(n);
                                    int k2 = intList2.size();
                                    if (k2 > 1) {
                                        if (n == 0) {
                                            first = intList2.get(0);
                                        }
                                        for (int k3 = 0; k3 < k2 - 1; k3++) {
                                            if (start == intList2.get(k3)) {
                                                startIndexes[j] = (byte) k3;
                                                starts[j] = intList2.get(0);
                                                found = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (found) {
                                        break;
                                    }
                                }
                                if (!found && startIndexes[j] == 0 && start < first) {
                                    endIndexes[j] = 0;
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

    private void collectNamedRanges() {
        if (this.hasLinks && this.names != null) {
            int length = this.names.length;
            for (int i = 0; i < length; i++) {
                if (this.startsResolved[i] && this.endsResolved[i]) {
                    long start = this.rangeStarts[i];
                    long end = this.rangeEnds[i];
                    if (start > end) {
                        end = start;
                    }
                    this.nameList.addElement(this.names[i]);
                    this.hyperlinkStarts.addElement(start);
                    this.hyperlinkEnds.addElement(end);
                }
            }
        }
    }

    private boolean addTableGroup(long start, ComposeElement ele, DoorsSheet sheet, Worksheet wsheet, int row, int column) {
        try {
            int pos = wsheet.getExtAttrIndex(row, column, 16270);
            if (pos < 1 || pos > 7) {
                return false;
            }
            TableGroup group = new TableGroup();
            group.setColumnNumber(this.bufferLength);
            this.bufferLength++;
            FloatRectangle bounds = TableSpanUtil.findSpan(this.controller, start);
            if (bounds == null) {
                return false;
            }
            float x0 = bounds.x;
            float y0 = bounds.y;
            float oldx1 = bounds.width;
            float oldy1 = bounds.height;
            group.x0 = 0.0f;
            group.y0 = 0.0f;
            group.x1 = oldx1;
            group.y1 = oldy1;
            group.oldx0 = x0;
            group.oldy0 = y0;
            group.oldx1 = x0 + oldx1;
            group.oldy1 = y0 + oldy1;
            int h = 1;
            group.childType = new IntList();
            group.childPos = new ArrayList<>();
            if (pos == 1) {
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                h = 1 + 1;
            } else if (pos == 2) {
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0 + oldy1, group.oldx1, y0});
                h = 1 + 1;
            } else if (pos == 3) {
                group.childType.add(20);
                group.childType.add(20);
                float f = x0;
                group.childPos.add(new float[]{f, (oldy1 / 2.0f) + y0, group.oldx1, group.oldy1});
                group.childPos.add(new float[]{f + (oldx1 / 2.0f), y0, group.oldx1, group.oldy1});
                h = 1 + 2;
            } else if (pos == 4) {
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, x0 + (oldx1 / 2.0f), group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, y0 + (oldy1 / 2.0f)});
                h = 1 + 2;
            } else if (pos == 5) {
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, y0 + (oldy1 / 2.0f)});
                h = 1 + 2;
            } else if (pos == 6) {
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, x0 + (oldx1 / 2.0f), group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                h = 1 + 2;
            } else if (pos == 7) {
                group.childType.add(20);
                group.childType.add(20);
                group.childType.add(20);
                group.childPos.add(new float[]{x0, y0, x0 + (oldx1 / 2.0f), group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, group.oldy1});
                group.childPos.add(new float[]{x0, y0, group.oldx1, y0 + (oldy1 / 2.0f)});
                h = 1 + 3;
            }
            group.paragraphMap = new HashMap<>();
            group.offsetMap = new HashMap<>();
            int startRow = ele.getStartRow();
            int endRow = startRow + ele.getRowCount();
            while (startRow < endRow && h > 0) {
                Object[] obj = sheet.getSingleRowObjectForFC(startRow);
                if (obj != null) {
                    h--;
                    ParagraphElement para = (ParagraphElement) obj[0];
                    long paraOffset = para.getStartOffset(this.document);
                    Vector<Long> starts = this.controller.getTableManager().getTableActionManager().getKeys(this.controller, paraOffset);
                    if (starts == null || starts.size() == 0) {
                        return false;
                    }
                    int k = starts.size();
                    for (int n = 0; n < k; n++) {
                        group.childType.add(202);
                        int r = group.childType.size() - 1;
                        group.paragraphMap.put(Integer.valueOf(r), para);
                        group.offsetMap.put(Integer.valueOf(r), starts.get(n));
                    }
                    removeStoredRange(paraOffset, para.getEndOffset(this.document));
                    Vector<FloatRectangle> floatRectangles = this.controller.getTableManager().getTableActionManager().getDataRows(this.controller, paraOffset);
                    if (floatRectangles == null || floatRectangles.size() == 0) {
                        return false;
                    }
                    int k2 = floatRectangles.size();
                    for (int k3 = 0; k3 < k2; k3++) {
                        FloatRectangle rect = floatRectangles.get(k3);
                        ArrayList<float[]> childPos = group.childPos;
                        float[] fArr = new float[4];
                        float rectX = rect.x;
                        fArr[0] = rectX;
                        fArr[1] = rect.y;
                        fArr[2] = rectX + rect.width + 8.0f;
                        fArr[3] = rect.y + rect.height + 2.0f;
                        childPos.add(fArr);
                    }
                }
                startRow++;
            }
            if (this.commentsEnabled) {
                if (this.deletedShapes == null) {
                    this.deletedShapes = new Vector<>();
                }
                if (this.columnPositions == null) {
                    this.columnPositions = new ArrayList<>();
                }
                if (this.fieldBuffer == null) {
                    this.fieldBuffer = new IntList();
                }
                this.deletedShapes.add(group);
                this.columnPositions.add(Long.valueOf((this.writer.getStreamPosition() - 1536) / 2));
                this.fieldBuffer.add(group.getObjectID());
            } else if (!this.hasPendingFrame) {
                return true;
            } else {
                if (this.shapes == null) {
                    this.shapes = new Vector<>();
                }
                if (this.bodyGroupOffsets == null) {
                    this.bodyGroupOffsets = new ArrayList<>();
                }
                if (this.bodyObjectIds == null) {
                    this.bodyObjectIds = new IntList();
                }
                this.shapes.add(group);
                this.bodyGroupOffsets.add(Long.valueOf((this.writer.getStreamPosition() - 1536) / 2 - this.baseOffset));
                this.bodyObjectIds.add(group.getObjectID());
            }
            return true;
        } catch (Exception e) {
            FcShapeLayout.logException(e);
            return false;
        }
    }

    private void writePictureBullets() throws IOException {
        int count = this.picturePaths.size();
        if (count > 0) {
            int startMark = this.writer.getCharPosition();
            if (!this.inlineStarted) {
                this.writer.startInlineObjects();
                this.inlineStarted = true;
            }
            for (int i = 0; i < count; i++) {
                int pictureIndex = this.bookmarkSink.nextIndex();
                if (this.shapeLayout.addPictureBullet(this.auxSheet, this.picturePaths.get(i), pictureIndex, this.bookmarkSink.currentCount())) {
                    int charPos = this.writer.getStreamPosition();
                    this.writer.writeChar(1);
                    this.fieldWriter.bulletIndex = pictureIndex;
                    this.fieldWriter.addCharRun(null, charPos, charPos + 2, 7);
                    this.fieldWriter.bulletIndex = 0;
                }
            }
            this.nameList.addElement("_PictureBullets");
            this.hyperlinkStarts.addElement((long) startMark);
            this.hyperlinkEnds.addElement((long) this.writer.getCharPosition());
        }
    }

    private void markBoundary(long offset) {
        if (this.enabled) {
            int pos = this.writer.getCharPosition();
            for (int i = 0; i < this.rangeCount; i++) {
                if (!this.rangeStartFlags[i] && offset == this.boundaryStarts.get(i).longValue()) {
                    this.boundaryStarts.setElementAt((long) pos, i);
                    this.rangeStartFlags[i] = true;
                }
                if (!this.rangeEndFlags[i] && offset == this.boundaryEnds.get(i).longValue()) {
                    this.boundaryEnds.setElementAt((long) pos, i);
                    this.rangeEndFlags[i] = true;
                }
            }
        }
    }

	private Vector<Long> positionList;

	private Hashtable<Long, Long> offsetMap;

	private boolean[] marks;

	private Hashtable<Long, Boolean> flagMap;

	private boolean[] states;



	private IntList currentList;

	private Vector<Integer> indexList = new Vector<Integer>(3);

	// Moves every start entry still at the given position to the current position.
	private void remapFirstId(long id) {
		// Nothing is remapped when there are no links.
		if (!hasLinks)
			return;
		int outerCount = this.rangeStarts.length;
		int newId = writer.getCharPosition();
		int i = 0;
		for (; i < outerCount; ++i) {
			// The mapped flag stops an entry that was already moved from matching a later id that
			// equals its new position.
			if (startsResolved[i] || rangeStarts[i] != id)
				continue;
			rangeStarts[i] = newId;
			startsResolved[i] = true;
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
		int outerCount = this.rangeEnds.length;
		int newId = writer.getCharPosition();

		int i = 0;
		for (; i < outerCount; ++i) {
			if (endsResolved[i] || rangeEnds[i] != id)
				continue;
			rangeEnds[i] = newId;
			endsResolved[i] = true;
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
					this.auxFile2 = BitFlags.openFile(BitFlags.getTempFilePath(tempName("hfcbftxbxsStream.txt")), "rw", false);
				} else {
					this.auxFile1 = BitFlags.openFile(BitFlags.getTempFilePath(tempName("txtcbftxbxsStream.txt")), "rw", false);
				}

				int[] ints = this.buildNextIndex(shapeList, count);

				this.cursorRanges = new IntList();
				// the text box story's first position: its tables' CPs start at 0
				this.cursorRanges.add(0);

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
						this.cursorRanges.add((writer.getStreamPosition() - column) / 2);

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
		// names, rangeStarts, rangeEnds and both mapped flags are parallel arrays, so names.length
		// bounds all of them.
		int outerCount = this.names.length;
		int newId = writer.getCharPosition();
		int i = 0;
		for (; i < outerCount; ++i) {
			if (this.startsResolved[i] || this.rangeStarts[i] < id || this.rangeStarts[i] >= id1)
				continue;
			// Keeps each entry's distance from id. For example, with id 100, an entry 120 and the
			// current position 40, the entry becomes 60.
			this.rangeStarts[i] = newId + this.rangeStarts[i] - id;
			this.startsResolved[i] = true;
		}

		i = 0;
		for (; i < outerCount; ++i) {
			if (this.endsResolved[i] || this.rangeEnds[i] < id || this.rangeEnds[i] >= id1)
				continue;
			this.rangeEnds[i] = newId + this.rangeEnds[i] - id;
			this.endsResolved[i] = true;
		}
	}

	private void applyPageSettings() {
		this.recordWriter.setDocumentInfo(DoorsInfoAccessor.getModifiedTime(this.attrProvider), DoorsInfoAccessor.getCreateTime(this.attrProvider), DoorsInfoAccessor.getSavedTime(this.attrProvider), DoorsInfoAccessor.getPages(this.attrProvider), DoorsInfoAccessor.getTotalTime(this.attrProvider));
	}

	private void writeIndexRecords() throws IOException {
		// The name table and the row and cell props are written only when a column order exists
		// and listCount is nonzero.
		if (this.listOrder != null && this.listCount != 0) {
			writer.setFibPointer(882, this.recordWriter.writeNameTable(this.listOrder.length));
			this.writeRowProps();
			this.writeCellProps();
		}

	}

	private void insertObject(Element2 element, int type, long offset) {
		int pos;
		try {
			ShapeObject shape = BookmarkSupport.findShapeObject(this.auxSheet, this.document, type, offset);

			if (shape == null) return;

			// Shapes that have no column number take the next one from bufferLength.
			if (shape.getColumnNumber() == -1) {
				shape.setColumnNumber(this.bufferLength);
				++this.bufferLength;
			}

			// maxBufferSize serves as the next object ID. It is advanced after a shape is written
			// and also on failure.
			shape.setObjectID(this.maxBufferSize);
			pos = writer.getStreamPosition();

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
				} else if (this.hasPendingFrame) {
					this.shapes.addElement(shape);
					// Body anchors are also made relative to baseOffset.
					this.bodyGroupOffsets.add((pos - 1536) / 2L - this.baseOffset);
					this.bodyObjectIds.add(this.maxBufferSize);
				}

				// Advances 8 bytes, then writes a run that covers the two bytes [pos, pos+2), one
				// character.
				writer.writeChar(8);
				fieldWriter.index = 0;
				this.fieldWriter.addCharRun(element, pos, pos + 2, 2);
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
		this.buildListOrder();
		this.loadRowFlags();

		this.initTables();
		this.initVectors();
		this.collectOleLinks();
		this.initLists();
		// This upper bound lies above every position, so the whole document is collected.
		this.collectBookmarks(0L, 0x1000000000000000L);
		this.collectFieldPositions(0L, 0x1000000000000000L);
		this.initCells();
		if (this.hasComments) {
			this.initComments();
		}
		this.readTableInfo();
		this.applyDocumentSettingsAndWrite();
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

		// the style sheet (STSH): its styles are known once every paragraph is written
		this.writeFileData();
		this.writer.setFibPointer(274, this.recordWriter.writeFontTable(this.fieldWriter.getFonts()));
		this.writer.setFibPointer(402, this.recordWriter.writeDocumentProperties());
		this.docName = this.attrProvider.getSavePath();
		if (docName != null && docName.length() > 0) {
			this.writer.setFibPointer(410, this.recordWriter.writeAssociatedStrings(this.docName, SheetOptions.getUserDisplayName()));
			// Patches byte 11 of the output after the header entry is written. It reads the byte
			// and ORs in 8, so bits already set there are kept.
			this.outputFile.seek(11);
			byte headerFlags = (byte) (this.outputFile.readByte());
			headerFlags |= 8;
			this.outputFile.seek(11);
			this.outputFile.writeByte(headerFlags);
		}
		if (SheetOptions.isMainSaved(this.attrProvider)) {
			// Reads byte 11 again, so bit 8 from the password branch survives when bit 4 is added.
			this.outputFile.seek(11);
			byte savedFlags = (byte) (this.outputFile.readByte());
			savedFlags |= 4;
			this.outputFile.seek(11);
			this.outputFile.writeByte(savedFlags);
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
			String password = SolidLinkUtils.getDocProtectCode2(this.document);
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

    private boolean writingComments;

    private int endPosition;

    private Element2 baseElement;

    private IntList pendingEnds;

    private IntList commentRefs;

    private Element2 endMarkElement;

    private int lastRow;

    private int lastCol;

    private int startCol;

    private int nextColumnNumber;

    private long[][] rangePairs;

    private ArrayList<Long> frameLeftPositions;

    private IntList pendingThirdIndex;

    private ArrayList<Long> frameTopPositions;

    private IntList pendingFourthIndex;

    private Vector<Long> extraOffsets;

    private Hashtable<Integer, Integer> cursorIndex = new Hashtable<>();

    private int pendingFifthIndex = 1048576;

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
        writer.setFibPointer(76, textLength);
        flushFields(0);
        collectNamedRanges();
        // baseOffset is reset before each segment, so each length written afterwards is measured
        // from the segment start. For example, position 500 with baseOffset 420 records 80.
        baseOffset = writer.getCharPosition();
        commentsEnabled = false;
        // The same bound pair must be passed to both collectPositions and collectRanges.
        collectFieldPositions(3458764513820540928L, 4611686018427387904L);
        collectBookmarks(3458764513820540928L, 4611686018427387904L);
        if (elementCount > 0) {
            writeElementTable();
        }
        flushFields(1);
        collectNamedRanges();
        baseOffset = writer.getCharPosition();
        hasPendingFrame = true;
        collectFieldPositions(1152921504606846976L, 3458764513820540928L);
        collectBookmarks(1152921504606846976L, 3458764513820540928L);
        if (BookmarkSupport.hasSectionData(objectSource, nextId, document)) {
            writeComments();
        }
        flushFields(2);
        collectNamedRanges();
        // This length is recorded whether or not writeComments ran.
        writer.setFibPointer(84, writer.getCharPosition() - baseOffset);
        baseOffset = writer.getCharPosition();
        hasPendingFrame = false;
        if (hasComments) {
            writingComments = true;
            writeEmbeddedObjects();
            writeFieldTail();
            writer.setFibPointer(92, writer.getCharPosition() - baseOffset);
        }
        flushFields(3);
        baseOffset = writer.getCharPosition();
        writingComments = false;
        collectFieldPositions(4611686018427387904L, 5764607523034234880L);
        collectBookmarks(4611686018427387904L, 5764607523034234880L);
        if (endNoteIndex > 0) {
            writeShapeParagraphs();
        }
        flushFields(4);
        collectNamedRanges();
        baseOffset = writer.getCharPosition();
        int docFill = attrStyles.getDocFill(document);
        // flag is computed once and reused after the tables to decide whether writeShapes runs.
        boolean flag = deletedShapes != null && deletedShapes.size() > 0 || shapes != null && shapes.size() > 0 || docFill > 0;
        if (flag) {
            shapeLayout.setAutoLayout(autoLayout);
            ShapeObject[] deletedArray = deletedShapes != null && deletedShapes.size() != 0 ? deletedShapes.toArray(new ShapeObject[0]) : null;
            ShapeObject[] shapeArray = shapes != null && shapes.size() != 0 ? shapes.toArray(new ShapeObject[0]) : null;
            shapeLayout.setShapes(deletedArray, shapeArray);
        }
        int mainStart = writer.getStreamPosition();
        writeSectionLayouts(false, mainStart);
        writeParagraphs(false, mainStart);
        if (cursorRanges != null && cursorRanges.size() > 0) {
            writeFieldTail();
            writer.setFibPointer(100, writer.getCharPosition() - baseOffset);
        }
        flushFields(5);
        baseOffset = writer.getCharPosition();
        // cursorRanges is dropped so the check after the second writeParagraphs sees only ranges
        // that pass collected.
        if (cursorRanges != null) {
            cursorRanges.clear();
            cursorRanges = null;
        }
        int headerStart = writer.getStreamPosition();
        writeSectionLayouts(true, headerStart);
        writeParagraphs(true, headerStart);
        if (cursorRanges != null && cursorRanges.size() > 0) {
            writeFieldTail();
            writer.setFibPointer(104, writer.getCharPosition() - baseOffset);
        }
        flushFields(6);
        endPosition = writer.getCharPosition();
        // An end paragraph mark (character 13) is appended only when text was written past the
        // main text. It uses the based style, falling back to style 0 when none is found, and maps
        // it through styleIndexMap when a mapping exists.
        if (endPosition > textLength) {
            fieldWriter.firstElementRef = baseElement;
            fieldWriter.lastElementRef = lastElement;
            fieldWriter.currentAttributes = getExportAttributes(baseElement);
            int basedStyle = attrStyles.getBasedStyle(fieldWriter.currentAttributes);
            if (basedStyle < 0) {
                basedStyle = 0;
            }
            fieldWriter.styleAttributes = new ESimpleAttributeSet(attrStyles.getStyle(basedStyle));
            Integer mappedStyle = (Integer) fieldWriter.styleIndexMap.get(basedStyle);
            int styleIndex = mappedStyle != null ? mappedStyle.intValue() : basedStyle;
            int offsetPos = writer.getStreamPosition();
            writer.writeChar(13);
            fieldWriter.addCharRun(endMarkElement, offsetPos, offsetPos + 2, 0);
            fieldWriter.addParagraph(baseElement, styleIndex, offsetPos, offsetPos + 2, 0);
            endPosition = writer.getCharPosition();
        }
        writePictureBullets();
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
        long chpOffset = writer.getChpPageOffset();
        // The page offset is turned into a page number by dividing by 512. For example, offset
        // 1536 gives 3.
        writer.setFibPointer(250, recordWriter.writeBinTable(fieldWriter.getCharPages(), (int) (chpOffset / 512L)));
        fieldWriter.finishParaRuns();
        long papOffset = writer.getPapPageOffset();
        writer.setFibPointer(258, recordWriter.writeBinTable(fieldWriter.getParaPages(), (int) (papOffset / 512L)));
        long extraOffset = writer.getExtraPageOffset();
        writer.setFibPointer(842, recordWriter.writeExtraBinTable(endPosition, (int) (extraOffset / 512L)));
        long sectionOffset = writer.getSectionOffset();
        fieldWriter.sectionStarts[fieldWriter.sectionStarts.length - 1] = endPosition;
        writer.setFibPointer(202, recordWriter.writeSections(fieldWriter.sectionStarts, fieldWriter.sectionLengths, (int) sectionOffset));
        if (flag) {
            writeShapes(shapeLayout, endPosition, docFill > 0);
        }
        EHashtable variables = attrStyles.getVaribale(document);
        if (variables != null) {
            writer.setFibPointer(634, recordWriter.writeVariables(variables));
        }
        if (controller != null) {
            SelectionHandler caret = controller.getCaret();
            if (caret != null) {
                long selStart = caret.getSelStart();
                long selEnd = caret.getSelEnd();
                if ((selStart >= 0L) && (selEnd < 1152921504606846976L) && (selStart <= selEnd)) {
                    writer.setFibPointer(394, recordWriter.writeSelection((int) selStart, (int) selEnd));
                }
            }
        }
        writer.setFibPointer(418, recordWriter.writePieceTable(endPosition));
        writer.setFibPointer(64, writer.getStreamPosition() + 1);
        if (hasComments) {
            ArrayList<Long> starts = new ArrayList<>();
            ArrayList<Long> ends = new ArrayList<>();
            ArrayList<Integer> order = new ArrayList<>();
            int length = cellEnds.length;
            int added = 0;
            for (int i = 0; i < length; ++i) {
                // A range whose end equals its start or start + 1 is collapsed: its end is set to
                // its start and it is flagged in commentFlags. Any other range keeps its end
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
                    commentFlags[i] = true;
                }
            }
            writer.setFibPointer(442, recordWriter.writeAuthors(authorNames));
            writer.setFibPointer(1050, recordWriter.writeCommentExtras(auxStream));
            int[] i7loff = recordWriter.writeCommentRefs(cellEnds, endPosition);
            i7loff[1] += recordWriter.writeCommentRefData(bufferLength, commentFlags, charBuffers, authorIds);
            writer.setFibPointer(186, i7loff);
            writer.setFibPointer(490, recordWriter.writeCommentBookmarkStarts(starts.toArray(new Long[starts.size()]), order.toArray(new Integer[order.size()]), charBuffers));
            writer.setFibPointer(498, recordWriter.writeCommentBookmarkEnds(ends.toArray(new Long[ends.size()]), charBuffers));
            writer.setFibPointer(194, recordWriter.writeCommentTexts(embeddedList));
            writer.setFibPointer(450, recordWriter.writeCommentBookmarkNames(order.toArray(new Integer[order.size()])));
        }
        if ((counts != null) && (shapeLayout != null) && (auxFile1 != null)) {
            // The 22-byte record is appended to the accumulated anchors before they are copied, so
            // the copy includes it. The length stored afterwards is the table position after the
            // copy minus the anchor start.
            auxFile1.write(new byte[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            int bodyAnchorCount = counts.length;
            RandomAccessStream tableStream = recordWriter.getTableStream();
            int[] bodyAnchors = recordWriter.writeShapeAnchors(counts, endPosition);
            auxFile1.seek(0);
            CommonFiles.copy(auxFile1, tableStream, auxFile1.getLength());
            bodyAnchors[1] = recordWriter.getTablePosition() - bodyAnchors[0];
            writer.setFibPointer(602, bodyAnchors);
            // The second anchor table ends at the last count plus 4 instead of at endPosition.
            int[] bodyAnchorData = recordWriter.writeShapeAnchors(counts, counts[counts.length - 1] + 4);
            bodyAnchorData[1] += recordWriter.writeShapeAnchorData(bodyAnchorCount);
            writer.setFibPointer(754, bodyAnchorData);
        }
        if ((headerOffsets != null) && (shapeLayout != null) && (auxFile2 != null)) {
            auxFile2.write(new byte[]{-1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
            int headerAnchorCount = headerOffsets.length;
            RandomAccessStream tableStream = recordWriter.getTableStream();
            int[] headerAnchors = recordWriter.writeShapeAnchors(headerOffsets, endPosition);
            auxFile2.seek(0);
            CommonFiles.copy(auxFile2, tableStream, auxFile2.getLength());
            headerAnchors[1] = recordWriter.getTablePosition() - headerAnchors[0];
            writer.setFibPointer(618, headerAnchors);
            int[] headerAnchorData = recordWriter.writeShapeAnchors(headerOffsets, headerOffsets[headerOffsets.length - 1] + 4);
            headerAnchorData[1] += recordWriter.writeShapeAnchorData(headerAnchorCount);
            writer.setFibPointer(762, headerAnchorData);
        }
        if (shapeLayout != null) {
            shapeLayout.dispose();
        }
        String[] storedNames = (String[]) objectSource.getCellObjectForFC(19, 0);
        // "Unknown" always takes index 0, and any stored names move up by one. A null result
        // leaves a single entry.
        if (storedNames == null) {
            storedNames = new String[]{"Unknown"};
        } else {
            String[] names = storedNames.clone();
            int nameCount = names.length;
            storedNames = new String[nameCount + 1];
            storedNames[0] = "Unknown";
            System.arraycopy(names, 0, storedNames, 1, nameCount);
        }
        int[] namesPointer = recordWriter.writeAssociatedStrings(storedNames);
        writer.setFibPointer(562, namesPointer);
        byte[] vbaData = fibEncoder.getStreamData(attrProvider, objectSource.getID(), "VBA_DOC_FIB");
        if (vbaData != null) {
            int vbaOffset = recordWriter.getTablePosition();
            recordWriter.writeBytes(vbaData);
            writer.setFibPointer(346, new int[]{vbaOffset, vbaData.length});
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
        writer.setFibPointer(96, writer.getCharPosition() - start);
        inRangeObject = false;
    }

    private void removeStoredRange(long rangeStart, long rangeEnd) {
        if (ready) {
            for (int i = 0; i < this.recordStarts.size(); ) {
                // Matching uses a half-open range: rangeStart is included, rangeEnd is not. The
                // three parallel lists lose the same index together, and i advances only when
                // nothing was removed.
                if ((recordStarts.elementAt(i).longValue() >= rangeStart) && (recordStarts.elementAt(i).longValue() < rangeEnd)) {
                    recordStarts.removeElementAt(i);
                    auxList.remove(i);
                    colIndexes.remove(i);
                } else {
                    ++i;
                }
            }
            // Once charIndex points past the remaining entries there is nothing left to consume,
            // so ready is cleared.
            if (charIndex >= recordStarts.size()) {
                ready = false;
            }
        }
    }

    private void addShapeObject(AttributeSet2 attrs, Element2 element) {
        try {
            int workTable = attrStyles.getParaWorkTable(attrs);
            SheetTableView dataObject = (SheetTableView) auxSheet.getCellObjectForFC(91, workTable);
            if (dataObject != null) {
                ShapeObject shape = new SolidObject(auxSheet, 17, 1, null, null);
                shape.setColumnNumber(this.nextColumnNumber);
                nextColumnNumber += 1;
                shape.setDataByPointer(dataObject);
                shape.setObjectID(this.pendingFifthIndex);
                shape.setSize(dataObject.getWPWidth(), dataObject.getWPHeight());
                byte layoutType = (byte) (attrStyles.isNeedRaoPai(attrs) ? 0 : 6);
                shape.setLayoutType(layoutType);
                int k = writer.getStreamPosition();
                // Layout type 6 is used when isNeedRaoPai is false. Such a shape is written as a
                // field at once and is never queued, so it needs no placeholder character.
                if (layoutType == 6) {
                    writeShapeField(shape, true, element);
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
                        deletedShapes.addElement(shape);
                        // Each written character spans two stream bytes (see k, k + 2), so halving
                        // turns the byte distance into characters. For example, k = 1600 gives 32.
                        columnPositions.add(Long.valueOf((k - 1536) / 2));
                        fieldBuffer.add(pendingFifthIndex);
                    } else if (hasPendingFrame) {
                        shapes.addElement(shape);
                        // Subtracting baseOffset makes the position relative to the start of the
                        // current segment rather than the whole text.
                        bodyGroupOffsets.add(Long.valueOf((k - 1536) / 2 - baseOffset));
                        bodyObjectIds.add(pendingFifthIndex);
                    }
                    writer.writeChar(8);
                    fieldWriter.specialCharType = 0;
                    fieldWriter.addCharRun(element, k, k + 2, 2);
                }
                pendingFifthIndex += 1;
                return;
            }
        } catch (Exception localException) {
            FcShapeLayout.logException(localException);
        }
    }

    private void flushPendingRecords(Element2 element, long offset, boolean innermostOnly) {
        if (stackDepth > 0) {
            // In this branch only the innermost entry is looked at. Type 19 is passed to
            // finishEntry and type 20 to endEntry; other types are left open.
            if (innermostOnly) {
                context = fieldEntries.elementAt(stackDepth - 1);
                if (context.partKind == 19) {
                    finishEntry(element, offset, offset + 1);
                }
                if (context.partKind == 20) {
                    endField(element, offset, offset + 1);
                }
            } else {
                // This loop ends only because endEntry lowers stackDepth on every call. It closes
                // every open entry, each at the one-character span offset..offset + 1.
                while (stackDepth > 0) {
                    endField(element, offset, offset + 1);
                }
            }
        }
    }

	private Vector<FieldRecord> fieldEntries;

	private Vector<Long> pendingOffsets;

	private boolean[] rowFlags;

	private Hashtable<Long, Boolean> flaggedPositions;

	private FormatContext formatContext;

	private void writeEncryptionInfo() throws IOException {
		if (encryptionMode == 1) {
			BinaryCipher crypto = new BinaryCipher(4);
			KeyBuilder keyGen = new KeyBuilder();

			byte[] keyData = baseName.getBytes("UTF-16LE");
			byte[] salt = keyGen.getSalt();
			byte[] verifier = keyGen.getVerifier();
			crypto.init(keyData, salt);
			byte[] encryptedVerifier = crypto.computeHash(verifier);

			CipherVerifier cipher = new BinaryCipher(4);
			cipher.init(keyData, salt);
			if (cipher.verify(verifier, encryptedVerifier)) {
				cipher.applyTo(indexFile, indexFile);
				// These writes come after the index is encrypted, so this header replaces the
				// start of the encrypted index and stays plain.
				indexFile.seek(0);
				indexFile.write(new byte[] { 1, 0, 1, 0 });
				indexFile.write(salt);
				indexFile.write(verifier);
				indexFile.write(encryptedVerifier);

				// The first 68 bytes are saved before the stream is encrypted in place and written
				// back afterwards, so they stay unencrypted, with the low bit of byte 11 set in
				// the saved copy.
				outputFile.seek(0);
				byte[] data = new byte[68];
				outputFile.readBytes(data, 0, 68);
				data[11] |= 1;
				cipher.applyTo(outputFile, outputFile);
				outputFile.seek(0);
				outputFile.write(data);
				
				// A null or empty cache stream is left untouched.
				if (cacheFile != null && cacheFile.getLength() > 0) {
					cacheFile.seek(0);
					cipher.applyTo(cacheFile, cacheFile);
				}
			}
		} else if (encryptionMode == 3) {
			FontCacheKey aesCrypto = new FontCacheKey(4);
			// 密钥长度须在 40 到 128 之间且为 8 的倍数，否则取 40
			int keySize = SheetOptions.getDoorsColumnCount(attrProvider);
			if (keySize < 40 || keySize > 128 || keySize % 8 != 0) {
				keySize = 40;
			}

			aesCrypto.reset();
			aesCrypto.initialize();
			if (aesCrypto.derive(keySize, baseName) != null) {
				aesCrypto.applyTo(indexFile, indexFile);
				writeHeader(indexFile, aesCrypto);
				
				outputFile.seek(0);
				byte[] data = new byte[68];
				outputFile.readBytes(data, 0, 68);
				data[11] |= 1;
				
				// Stored little-endian in bytes 14 and 15. A code page of length 5 gives 116, so
				// byte 14 is 116 and byte 15 is 0. Bits above 16 are dropped.
				int extLen = codePage.length() * 2 + 106;
				data[14] = (byte)(extLen & 0xFF);
				data[15] = (byte)((extLen >>> 8) & 0xFF);
				
				aesCrypto.applyTo(outputFile, outputFile);
				outputFile.seek(0);
				outputFile.write(data);
				
				if (cacheFile != null && cacheFile.getLength() > 0) {
					cacheFile.seek(0);
					aesCrypto.applyTo(cacheFile, cacheFile);
				}
			}
		} else {
			CipherStateA crypto = new CipherStateA(4);
			byte[] keyData = CryptoUtil.deriveBytes(baseName);

			crypto.init(keyData, null);
			byte[] encryptedVerifier = crypto.computeHash(null);
			byte[] salt = crypto.getSalt();

			crypto.init(keyData, null);
			if (crypto.verify(salt, encryptedVerifier)) {
				indexFile.seek(0);
				crypto.applyTo(indexFile, indexFile);

				outputFile.seek(0);
				byte[] data = new byte[68];
				outputFile.readBytes(data, 0, 68);
				data[11] |= 1;
				data[11] |= 0x80;
				// Needs at least two bytes in both encryptedVerifier and salt.
				data[14] = encryptedVerifier[0];
				data[15] = encryptedVerifier[1];
				data[16] = salt[0];
				data[17] = salt[1];
				crypto.applyTo(outputFile, outputFile);
				
				outputFile.seek(0);
				outputFile.write(data);
				
				if (cacheFile != null && cacheFile.getLength() > 0) {
					cacheFile.seek(0);
					crypto.applyTo(cacheFile, cacheFile);
				}
			}
		}
	}

	private int encryptionMode = 1;

	private void writeElementRef(Element2 element) throws IOException {
		int pos = writer.getStreamPosition();
		writer.writeChar(0x0005);
		fieldWriter.addCharRun(element, pos, pos + 2, 1);
	}

	/**
	 * inRangeObject stays true only while the element rows are written.
	 */
	private void writeElementTable() throws IOException {
		inRangeObject = true;
		int startOffset = writer.getCharPosition();

		for (int i = 0; i < elementCount; i++) {
			ComposeElement el = (ComposeElement) elements.get(i);
			int rowStart = writer.getCharPosition();

			int endRow = el.getEndParaRow(document);
			int startRow = el.getStartParaRow(document);

			for (int row = startRow; row < endRow; row++) {
				Object[] rowData = objectSource.getSingleRowObjectForFC(row);
				writeRowRuns(rowData, objectSource.getColumnCount(row), false);
			}

			// These are running totals. With elementOffsets[0] = 0 and elements writing 30 and 12
			// characters, the next slots hold 30 and 42. The array needs elementCount + 1 slots. An
			// element whose endRow is not above startRow writes nothing and repeats the previous
			// offset.
			elementOffsets[i + 1] = writer.getCharPosition() - rowStart + elementOffsets[i];
		}

		writeFieldTail();

		// The length covers every row and the field tail written since startOffset.
		writer.setFibPointer(0x0050, writer.getCharPosition() - startOffset);
		inRangeObject = false;
	}

	// 标记样式及其基样式链
	private void markStyleChain(int id, byte[] visited) {
		// The visited flags stop cycles in the base-style chain and make each style load only
		// once.
		if (visited[id] > 0) {
			return;
		}

		visited[id] = 1;
		short[] attrArray = (short[]) auxSheet.getCellObjectForFC(0x0032, id + 2);
		ESimpleAttributeSet attrSet = new ESimpleAttributeSet(attrArray);

		fieldWriter.styleSets.put(id, attrSet);
		// Ids up to 10 keep their own index. Higher ids take the next free index in the order they
		// are first reached.
		fieldWriter.styleIndexMap.put(id, id <= 10 ? id : fieldWriter.nextStyleIndex++);

		if (id == 0) {
			fieldWriter.baseStyleSet = attrSet;
		} else {
			// A leading digit that is odd queues the style. For example, '3' is queued and '4' is
			// not.
			int idxInTable = (cellStrings[id].charAt(0) - 48) % 2;
			if (idxInTable != 0) {
				fieldWriter.pendingStyles.add(id);
			}
		}

		int parentId = attrStyles.getBasedStyle(attrSet);
		if (parentId == id) {
			// A style based on itself is redirected to 4095. The chain then continues only if 4095
			// is below styleCount.
			parentId = 4095;
		}

		if (parentId > -1 && parentId < fieldWriter.styleCount && visited[parentId] == 0) {
			markStyleChain(parentId, visited);
		}
	}

	// 按域标记位置拆分字符并分别写出
	private void walkRuns(Element2 element, long currentPos, char[] chars) {
		// recordStarts, auxList and colIndexes are parallel lists read at charIndex. Offsets are
		// expected in ascending order.
		char[] currentChars = chars;

		if (charIndex >= recordStarts.size()) {
			ready = false;
			writeText(element, currentPos, chars);
			return;
		}

		long nextSpecialPos = recordStarts.elementAt(charIndex).longValue();

		if (currentPos == nextSpecialPos) {
			int type = auxList.get(charIndex);
			int valueId = colIndexes.get(charIndex);

			if (type == 19) {
				stackDepth++;
				context = new FieldRecord();
				context.fieldId = valueId;

				if (fieldFlags.get(Long.valueOf(currentPos)) != null) {
					context.flagged = true;
				}

				context.partKind = 19;
				context.startPos = currentPos;
				fieldEntries.addElement(context);
				emitBlockStart(element, currentPos, currentPos + 1L);
			} else if (type == 20) {
				writeFieldResult(element, currentPos);
				finishEntry(element, currentPos, currentPos + 1L);
			} else if (type == 21) {
				writeTopRun();
				endField(element, currentPos, currentPos + 1L);
			}

			charIndex++;
			currentPos++;
			// Only the one character at the mark is consumed here. The rest of the run goes
			// through the next recursion.
			currentChars = BookmarkSupport.copyFrom(currentChars, 1);
			if (charIndex == recordStarts.size()) {
				ready = false;
				flushPendingRecords(element, currentPos, false);
				return;
			}
		} else if (currentPos < nextSpecialPos) {
			long endPos = currentChars.length + currentPos;
			if (endPos <= nextSpecialPos) {
				handleText(element, currentPos, currentChars);
				return;
			}

			if (endPos > nextSpecialPos) {
				// Example: at position 10 with 8 chars and the next mark at 14, chars 10 to 13 are
				// written, and the recursion resumes at 14 with 4 chars.
				int split = (int) (nextSpecialPos - currentPos);
				handleText(element, currentPos, BookmarkSupport.copyRange(currentChars, 0, split));
				currentChars = BookmarkSupport.copyFrom(currentChars, split);
				currentPos += split;
			}
		} else if (currentPos > nextSpecialPos) {
			int idx = charIndex;
			int last = recordStarts.size() - 1;

			// The mark was already passed, so the whole run is written and one mark is consumed.
			writeText(element, currentPos, currentChars);

			if (idx >= last) {
				ready = false;
				flushPendingRecords(element, currentPos, false);
				return;
			}

			charIndex++;
			flushPendingRecords(element, currentPos, true);
			return;
		}

		if (currentChars.length > 0) {
			walkRuns(element, currentPos, currentChars);
		}
	}

	private boolean startsWithIgnoreCase(String str, String prefix) {
		// An empty prefix always matches.
		if (str.length() < prefix.length()) {
			return false;
		} else {
			int len = prefix.length();

			for (int i = 0; --len >= 0; ++i) {
				if (Character.toLowerCase(str.charAt(i)) != Character.toLowerCase(prefix.charAt(i))) {
					return false;
				}
			}

			return true;
		}
	}

	private void writeShapeBounds(boolean row, int start, int end, RandomAccessStream out) throws IOException {
		// Each branch writes 22 bytes when intToBytes4 returns four. In row mode start is ignored.
		if (row) {
			byte[] prefix = new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 };
			out.write(prefix);
			out.write(FcShapeLayout.intToBytes4(end));
			out.write(new byte[] { 0, 0, 0, 0 });
		} else if (start == -1) {
			byte[] prefix = new byte[] { -1, -1, -1, -1, 0, 0, 0, 0, 1, 0, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0 };
			out.write(prefix);
		} else {
			out.write(FcShapeLayout.intToBytes4(start));
			out.write(new byte[] { 0, 0, 0, 0, 0, 0, -1, -1, -1, -1 });
			out.write(FcShapeLayout.intToBytes4(end));
			out.write(new byte[] { 0, 0, 0, 0 });
		}
	}

	private void emitBlockStart(Element2 element, long startPos, long endPos) {
		// Reads the context that walkRuns has just set for the current field.
		if (BookmarkSupport.isFieldCode(context.fieldId) || BookmarkSupport.isFieldResultCode(context.fieldId)) {
			dispatchRange(startPos, endPos, false);
			writeFieldBegin(BookmarkSupport.embedKindOf(context.fieldId), element, 1);
			return;
		}

		dispatchRange(startPos, endPos, true);
	}

	private boolean subdoc;

	private IntList fieldPositions;

	private IntList fieldCodes;

	private int nextIndex;

	private int nextEnd;

	private Vector<ShapeObject> drawnShapes;

	private long[] startIds;

	private Vector<ShapeObject> fieldShapes;

	private ArrayList<Long> drawnPositions;

	private SheetView sheetView;

	private IntList drawnShapeIds;

	private boolean[] enabledFlags;

	private ArrayList<Long> fieldShapePositions;

	private IntList fieldShapeIds;


	private boolean trackDrawnShapes;

	private boolean trackFieldShapes;

	private void writeShapeField(ShapeObject shape, boolean isSubdoc,
			Element2 element){
		if (shape == null) {
			return;
		}
		try {
			int pos = bookmarkSink.getShapeId();
			int objectType = shape.getObjectType();
			switch (objectType) {
			case 3: {
				if (isSubdoc) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeList shapeList = getShape();
				if (!autoLayout) {
					ShapeEditor data = shape.getDataByPointer();
					ChartObject chartObject;
					if (data != null && data instanceof ChartObject) {
						chartObject = (ChartObject) data;
					} else {
						chartObject = null;
					}
					shapeList.addChart(chartObject, shape, attrHelper, 3);
					if (chartObject == null) {
						fieldWriter.objectRef = 0;
					} else {
						fieldWriter.objectRef = shapeList.getLastId();
					}
				}
				int afterPos = writer.getStreamPosition();
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 4:
			case 11:
			case 12:
			case 16:
			case 17:
			case 19:
			case 20:
			case 35: {
				String text = " EMBED Excel.Sheet.8  ";
				if (isSubdoc) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeEditor data = shape.getDataByPointer();
				if (data == null) {
					return;
				}
				if (!autoLayout) {
					int type = 58;
					String metaFile;
					if (data instanceof OleObject) {
						if (((OleObject) data).isOleCom()) {
							type = 87;
							text = " CONTROL Forms.CommandButton.1 \\s ";
						}
						metaFile = ((OleObject) data).getMetaFile();
						if (metaFile != null && metaFile.endsWith(".ezf")) {
							metaFile = FileCompare.companionName(metaFile);
						}
					} else if (data instanceof PGMedia) {
						metaFile = PictureStreamUtil.getMediaFile(data, 0);
					} else if ((data instanceof Picture)
							&& PasteLinkUtils.getLinkedDocument(shape) != null) {
						DocWriter docWriter = new DocWriter();
						docWriter.setSubdoc(true);
						RandomAccessStream randomAccessStream = BitFlags
								.openStream(
										BitFlags
												.getTempPath(".eof"), "rw",
										ScaleFactors.factors.length,
										MainControl.isWeb);
						metaFile = randomAccessStream.getFile().getPath();
						docWriter.writeTo(PasteLinkUtils.getLinkedDocument(shape),
								randomAccessStream.getFile(), metaFile);
						docWriter.dispose();
						text = " EMBED Excel.Sheet.8  ";
						type = 58;
					} else if (!(data instanceof SlidePreview)
							&& (!(data instanceof Picture) || shape.getObjectType() != 11)
							|| PasteLinkUtils.getPgLinkShape(shape) == null) {
						text = " EMBED Excel.Sheet.8  ";
						type = 58;
						metaFile = null;
					} else {
						AnimationEffectWriter convertImpl = new AnimationEffectWriter();
						ShapeContext svgDrawing = new ShapeContext();
						svgDrawing.setForExport(true);
						convertImpl.setDrawing(svgDrawing);
						RandomAccessStream randomAccessStream2 = BitFlags
								.openStream(
										BitFlags
												.getTempPath(".ppt"), "rw",
										ScaleFactors.factors.length,
										MainControl.isWeb);
						metaFile = randomAccessStream2.getFile().getPath();
						convertImpl.writeTo(PasteLinkUtils.getPgLinkShape(shape),
								randomAccessStream2.getFile(), metaFile);
						convertImpl.dispose();
						text = " EMBED Excel.Sheet.8  ";
						type = 58;
					}

					WriterContext objectContext = getShape().createObject(3, metaFile);
					if (objectContext != null) {
						fieldWriter.objectRef = getShape().getLastId();
						int afterPos = writer.getStreamPosition();
						writeLinkedText(type, element, text, fieldWriter.objectRef, pos);
						if (!isSubdoc) {
							int endPos = writer.getStreamPosition();
							writer.writeChar(13);
							fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
							fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
							writeFieldTail();
						}
						attrHelper.addChild(objectContext);
					}
					return;
				}
				int afterPos = writer.getStreamPosition();
				writeLinkedText(58, element, " SHAPE \\* MERGEFORMAT ",
						fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 5:
			case 6: {
				String text = " EMBED MPlayer  ";
				if (isSubdoc) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeEditor data = shape.getDataByPointer();
				if (data == null) {
					writeLinkedText(58, element, text, fieldWriter.objectRef, pos);
					return;
				}
				String path = (data instanceof PGMedia) ? ((PGMedia) data).getFileName() : null;
				if (path == null) {
					return;
				}
				ShapeList shapeList = getShape();
				shapeList.addMedia(attrHelper, path, 3, false);
				fieldWriter.objectRef = shapeList.getLastId();
				int afterPos = writer.getStreamPosition();
				writeLinkedText(58, element, text, fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 9: {
				ShapeEditor data = shape.getDataByPointer();
				if (data == null || !((data instanceof ApplicationChart)
						|| (data instanceof Picture))) {
					return;
				}
				if (isSubdoc) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				String text2;
				if (!autoLayout) {
					if (data instanceof Picture) {
						SpreadsheetBook linkObject = PasteLinkUtils
								.getLinkedSheetView(shape);
						if (linkObject != null) {
							ConverterImpl p0 = new ConverterImpl();
							RandomAccessStream randomAccessStream3 = BitFlags
									.openStream(
											BitFlags
													.getTempPath(".eof"), "rw",
											ScaleFactors.factors.length,
											MainControl.isWeb);
							text2 = randomAccessStream3.getFile()
									.getPath();
							p0.writeTo(linkObject, randomAccessStream3.getFile(),
									text2);
							p0.dispose();
						} else {
							text2 = null;
						}
					} else {
						ShapeList shapeList = getShape();
						shapeList.addData(data, attrHelper, 3);
						fieldWriter.objectRef = shapeList.getLastId();
						text2 = null;
					}
				} else {
					text2 = null;
				}
				int afterPos = writer.getStreamPosition();
				if (data instanceof Picture) {
					WriterContext objectContext = getShape().createObject(3, text2);
					fieldWriter.objectRef = getShape().getLastId();
					if (objectContext != null) {
						attrHelper.addChild(objectContext);
					}
				}
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef,
						pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 13: {
				ShapeEditor data = shape.getDataByPointer();

				if ((data == null) || !(data instanceof SheetTableView)) {
					return;
				}
				if (isSubdoc) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				if (!autoLayout) {
					ShapeList shapeList = getShape();
					if (((SheetTableView) data).getTableChart() < 0) {
						shapeList.addData(data, attrHelper,
								3);
					} else {
						ShapeObject shapeObject = ((EmbedTable) data)
								.getTableChartSolid();
						if (shapeObject != null) {
							shapeList.addChart(
									(ChartObject) shapeObject
											.getDataByPointer(), shape,
									attrHelper, 3);
						}
					}
					fieldWriter.objectRef = shapeList.getLastId();
				}
				int afterPos = writer.getStreamPosition();
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 14: {
				if (isSubdoc) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				ShapeList shapeList = getShape();
				if (!autoLayout) {
					ShapeEditor data = shape.getDataByPointer();
					ChartObject chartObject;
					if (data != null) {
						if (data instanceof ChartObject) {
							chartObject = ApplicationUtil.getLinkSource(shape);
						} else if (data instanceof Picture) {
							chartObject = PasteLinkUtils.getLinkedChartApplication(shape);
						} else {
							chartObject = null;
						}
					} else {
						chartObject = null;
					}
					shapeList.addChart(chartObject, shape, attrHelper, 3);
					if (chartObject == null) {
						fieldWriter.objectRef = 0;
					} else {
						fieldWriter.objectRef = shapeList.getLastId();
					}
				}
				int afterPos = writer.getStreamPosition();
				writeLinkedText(58, element, autoLayout ? " SHAPE \\* MERGEFORMAT "
						: " EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			case 15:
			case 22:
			case 27: {
				if (shape.getRotateAngle() == 0.0F) {
					shapeLayout.writeInlineShape(shape, pos,
							bookmarkSink.getDrawing(), false);
				}
				if (autoLayout) {
					int afterPos = writer.getStreamPosition();
					writeLinkedText(58, element, " SHAPE \\* MERGEFORMAT ",
							fieldWriter.objectRef, pos);
					if (isSubdoc) {
						return;
					}
					int endPos = writer.getStreamPosition();
					writer.writeChar(13);
					fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
					fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
					break;
				}
				String cliptext = FcShapeLayout.shapeToClipText(shape);
				if (cliptext == null) {
					return;
				}
				ShapeList shapeList = getShape();
				WriterContext shapeContext = shapeList.createObject(3, cliptext);
				if (shapeContext == null) {
					return;
				}
				DirectoryEntry shapeData = (DirectoryEntry) shapeContext
						.getData();
				shapeData.setType(7);
				attrHelper.addChild(shapeContext);
				fieldWriter.objectRef = shapeList.getLastId();
				int afterPos = writer.getStreamPosition();
				writeLinkedText(58, element,
						" EMBED MSGraph.Chart.8 \\s ", fieldWriter.objectRef, pos);
				if (isSubdoc) {
					return;
				}
				int endPos = writer.getStreamPosition();
				writer.writeChar(13);
				fieldWriter.addCharRun(null, endPos, endPos + 2, 0);
				fieldWriter.addParagraph(null, 0, afterPos, endPos + 2, 0);
				break;
			}

			default:
				break;
			}
			writeFieldTail();
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

    private void writeFieldTail() throws IOException
    {
        int pos = writer.getStreamPosition();
        writer.writeChar(13);
        fieldWriter.addCharRun(null, pos, pos + 2, 0);
        fieldWriter.addParagraph(null, 0, pos, pos + 2, 0);
    }

	private void writeFieldResult(Element2 element, long offset)
	{
		if (stackDepth > 0)
		{
			context = fieldEntries.elementAt(stackDepth - 1);
			if (BookmarkSupport.isFieldCode(context.fieldId) && context.fieldId != 71 && context.fieldId != 73 && context.fieldId != 70)
			{
				String code = normalizeFieldCode(context.instruction.trim());
				if (code.length() > 0)
				{
					writeText(element, offset - code.length(), code.toCharArray());
				}
			}
			else
			{
				int type = context.fieldId;
				if (type != 71 && type != 73 && type != 70)
				{
					if (type == 131)
					{
						writeTextFormField(element, offset);
					}
					else if (type == 132)
					{
						writeCheckBoxField(element, offset);
					}
					else if (type == 133)
					{
						writeDropDownField(element, offset);
					}
					else if (type == 134)
					{
						writeAddinField(element, offset);
					}
				}
				else
				{
					handlePageRef(element);
				}
			}
		}
	}

	private void endField(Element2 element, long bookmarkStart, long bookmarkEnd)
	{
		if (stackDepth > 0)
		{
			context = fieldEntries.elementAt(stackDepth - 1);
			if (!BookmarkSupport.isFieldCode(context.fieldId) && !BookmarkSupport.isFieldResultCode(context.fieldId)
					&& context.fieldId != 126 && context.fieldId != 124)
			{
				dispatchRange(bookmarkStart, bookmarkEnd, true);
			}
			else
			{
				dispatchRange(bookmarkStart, bookmarkEnd, false);
				writeMarkerRecord(element, 1, context.dirty);
			}
			fieldEntries.removeElementAt(--stackDepth);
			context = null;
		}
	}

	private void writeHeaderRecord() throws IOException
	{
		int charStart = writer.getStreamPosition();
        int paraEnd = fieldWriter.writeShort(fieldWriter.paraBuffer, 0, 0x2416);
        paraEnd = fieldWriter.writeByte(fieldWriter.paraBuffer, paraEnd, 1);
        paraEnd = fieldWriter.writeShort(fieldWriter.paraBuffer, paraEnd, 0x6649);
        paraEnd = fieldWriter.writeInt(fieldWriter.paraBuffer, paraEnd, currentRow);
        if (currentRow == 1)
        {
            writer.writeChar(7);
        } 
        else
        {
            writer.writeChar(13);
            paraEnd = fieldWriter.writeShort(fieldWriter.paraBuffer, paraEnd, 0x244b);
            paraEnd = fieldWriter.writeByte(fieldWriter.paraBuffer, paraEnd, 1);
        }
        fieldWriter.paraLength = paraEnd;
        fieldWriter.addCharRun(null, charStart, charStart + 2, 0);
        fieldWriter.writeParagraphRun(null, 0, charStart, charStart + 2);
	}

	private void writeFieldBegin(int type, Element2 element, int kind)
	{
		try
		{
			int pos = writer.getStreamPosition();
			commentList.add(writer.getCharPosition() - baseOffset);
			writer.writeChar(19);
			fieldWriter.addCharRun(element, pos, pos + 2, kind);
			drawingList.add(type << 8 | 0x13);
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}

	private String normalizeFieldCode(String code)
	{
		try
		{
			if (code.toUpperCase().endsWith("\\* MERGEFORMAT"))
			{
				code = code.substring(0, code.length() - 14).trim();
			}
			StringBuffer buffer = new StringBuffer();
			int index = code.indexOf("\\@");
			if (index >= 0)
			{
				if (index == 0)
				{
					buffer.append(" ");
				}
				index += 2;
				buffer.append(code.substring(0, index) + " ");
				String format = code.substring(index).trim();
				if (format.startsWith("\""))
				{
					format = format.substring(1);
				}
				if (format.endsWith("\""))
				{
					format = format.substring(0, format.length() - 1);
				}
				code = BookmarkSupport.applyPictureFormat(buffer.toString(), format.trim());
			}
		} catch (Exception e)
		{
		}
		return code;
	}

	private void flushFields(int kind)
	{
		try
		{
			int count = commentList.size();
			if (count > 0)
			{
				int last = count - 1;
				// only flush once the last pending entry is a field end
				if (drawingList.get(last) != 32917 && drawingList.get(last) != 37013)
				{
					return;
				}
				int start = recordWriter.getTablePosition();
				for (int i = 0; i < count; i++)
				{
					recordWriter.writeInt(commentList.get(i));
				}
				recordWriter.writeInt(writer.getCharPosition() - baseOffset);
				for (int i = 0; i < count; i++)
				{
					recordWriter.writeShort(drawingList.get(i));
				}
				commentList.clear();
				drawingList.clear();
				int[] entry = {start, recordWriter.getTablePosition() - start};
				switch (kind)
				{
				case 0:
					writer.setFibPointer(282, entry);
					break;
				case 1:
					writer.setFibPointer(298, entry);
					break;
				case 2:
					writer.setFibPointer(290, entry);
					break;
				case 3:
					writer.setFibPointer(306, entry);
					break;
				case 4:
					writer.setFibPointer(538, entry);
					break;
				case 5:
					writer.setFibPointer(610, entry);
					break;
				case 6:
					writer.setFibPointer(626, entry);
					break;
				default:
					break;
				}
			}
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}

	private void finishEntry(Element2 element, long bookmarkStart, long bookmarkEnd)
	{
		if (stackDepth > 0)
		{
			context = fieldEntries.elementAt(stackDepth - 1);
			context.partKind = 20;
			if (!BookmarkSupport.isFieldCode(context.fieldId) && context.fieldId != 60 && context.fieldId != 131)
			{
				dispatchRange(bookmarkStart, bookmarkEnd, true);
			} 
			else
			{
				dispatchRange(bookmarkStart, bookmarkEnd, false);
				writeEndOfRun(element, 1);
			}
		}
	}

	private void writeDrawingField(Element2 element, String code, ShapeObject shape, int type) throws IOException
	{
		writeRunCode(type, element, 1);
		int pos = writer.getStreamPosition();
		writer.writeText(code);
		fieldWriter.addCharRun(element, pos, code.length() * 2 + pos, 0);
		if (this.hasPendingFrame)
		{
			this.shapes.addElement(shape);
			int current = writer.getStreamPosition();
			bodyGroupOffsets.add(Long.valueOf((current - 1536) / 2 - baseOffset + 1));
			bodyObjectIds.add(shape.getObjectID());
		}
		writeEndOfRun(element, 1);
		int anchorPos = writer.getStreamPosition();
		if (commentsEnabled)
		{
			deletedShapes.addElement(shape);
			this.columnPositions.add(Long.valueOf((anchorPos - 1536) / 2));
			fieldBuffer.add(shape.getObjectID());
		}
		writer.writeChar(8);
		WriteContext runWriter = fieldWriter;
		runWriter.objectRef = 0;
		runWriter.addCharRun(element, anchorPos, anchorPos + 2, 1);
		fieldWriter.objectRef = 0;
		int objectPos = writer.getStreamPosition();
		writer.writeText("\u0001");
		fieldWriter.objectRef = bookmarkSink.getShapeId();
		try
		{
			ShapeObject copy = createCommentShape(shape);
			shapeLayout.writeInlineShape(copy, fieldWriter.objectRef, bookmarkSink.getDrawing(), false);
			attrLib.delCellObject(26, copy.getShapePointer());
			attrLib.delCellObject(47, copy.getLayoutPointer());
			attrLib.delCellObject(48, copy.getDataPointer());
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
		fieldWriter.addCharRun(element, objectPos, objectPos + 2, 5);
		fieldWriter.objectRef = 0;
		writeMarkerRecord(element, 1, false);
	}

	private void writeMarkerRecord(Element2 element, int kind, boolean dirty)
	{
		try
		{
			int pos = writer.getStreamPosition();
			commentList.add(writer.getCharPosition() - baseOffset);
			writer.writeChar(21);
			fieldWriter.addCharRun(element, pos, pos + 2, kind);
			if (dirty)
			{
				drawingList.add(37013);
			}
			else
			{
				drawingList.add(32917);
			}
		} catch (Exception e)
		{
			FcShapeLayout.logException(e);
		}
	}

	private IntList fieldValues;


	private Vector<IntList> rangeLists;

	private Vector<DataItem> dataItems;

	private boolean[] endFlags;

	private boolean[] startFlags;

	private Vector<Long> selectedIds;

	/**
	 * 写 ADDIN 域的附加数据
	 */
	private void writeAddinField(Element2 element,
			long fieldOffset) {
		try {
			Field field = fieldsByOffset.get(Long.valueOf(fieldOffset));

			FieldHandler handler = (FieldHandler) this.document
					.getHandler(4);
			if ((field != null) && (handler != null)) {
				String addinData = handler.getAddinData(field);

				if (HtmlUtils.isNotEmpty(addinData)) {
					this.fieldWriter.recordOffset = this.bookmarkSink
							.currentOffset();
					this.bookmarkSink.writeWord(0);
					this.bookmarkSink.writeWord(68);

					this.bookmarkSink.writeBlock(new byte[60]);
					int len = addinData.length();
					for (int index = 0; index < len; index++) {
						
						this.bookmarkSink.writeShortValue(addinData.charAt(index));
					}
					BookmarkSink buf = this.bookmarkSink;
					buf.patchLength(this.fieldWriter.recordOffset,
							buf.currentOffset() - this.fieldWriter.recordOffset);

					buf = this.bookmarkSink;
					buf.setEnd(buf.currentOffset());

					int offsetPos = this.writer.getStreamPosition();
					this.writer.writeChar(1);
					this.fieldWriter.addCharRun(element, offsetPos,
							offsetPos + 2, 3);
					this.fieldWriter.recordOffset = 0;
				}
			}
		} catch (Exception e) {
		}
	}

	private void writeDocName(String docName) throws IOException {
		linkInfoFile.skipTo(sourceName.length());
		linkInfoFile.writeBytes(sourceName);
		linkInfoFile.skipTo(docName.length());
		linkInfoFile.writeBytes(docName);
	}

	
	private void writeEndOfRun(Element2 element, int runType) {
		try {
			int offsetPos = this.writer.getStreamPosition();
			this.commentList.add(this.writer.getCharPosition() - this.baseOffset);
			this.writer.writeChar(20);
			this.fieldWriter.addCharRun(element, offsetPos,
					offsetPos + 2, runType);

			this.drawingList.add(65300);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeCheckBoxField(Element2 element,
			long fieldOffset) {
		try {
			Field field = fieldsByOffset.get(Long.valueOf(fieldOffset));

			FormFieldHandler handler = (FormFieldHandler) this.document
					.getHandler(25);
			if ((field == null) || (handler == null)) {
				return;
			}

			this.fieldWriter.recordOffset = this.bookmarkSink.currentOffset();
			this.bookmarkSink.writeWord(0);

			this.bookmarkSink.writeWord(68);
			byte[] reserved = new byte[60];
			this.bookmarkSink.writeBlock(reserved);
			this.bookmarkSink.writeWord(-1);

			int options = handler.isAuto(field) ? 613
					: 1637;
			if (!handler.isEnabled(field)) {
				options |= 512;
			} else {
				options &= 65023;
			}

			if (handler.isCalculateOnExit(field)) {
				options |= 16384;
			} else {
				options &= 49151;
			}

			String helpText = handler.getHelpText(field);
			options = HtmlUtils.isNotEmpty(helpText) ? options | 256 : options;
			this.bookmarkSink.writeShortValue(options);
			this.bookmarkSink.writeShortValue(0);

			int exactSize = handler.getExactlyValue(field);

			this.bookmarkSink.writeShortValue(exactSize * 2);
			String bookmark = handler
					.getFormBookmark(field);
			if (bookmark == null) {
				bookmark = "";
			}
			int bookmarkLength = bookmark.length();
			this.bookmarkSink.writeShortValue(bookmarkLength);
			for (int m = 0; m < bookmarkLength; m++) {
				this.bookmarkSink.writeShortValue(bookmark
						.charAt(m));
			}
			this.bookmarkSink.writeShortValue(0);

			int checked = handler.isChecked(field) ? 1 : 0;
			this.bookmarkSink.writeShortValue(checked);

			this.bookmarkSink.writeShortValue(0);

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);

			this.bookmarkSink.writeShortValue(0);

			if (helpText == null) {
				helpText = "";
			}
			int helpLength = helpText.length();
			this.bookmarkSink.writeShortValue(helpLength);
			for (int i1 = 0; i1 < helpLength; i1++) {
				this.bookmarkSink.writeShortValue(helpText.charAt(i1));
			}
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			BookmarkSink sink = this.bookmarkSink;
			sink.patchLength(
					this.fieldWriter.recordOffset,
					sink.currentOffset()
							- this.fieldWriter.recordOffset);
			sink = this.bookmarkSink;
			sink.setEnd(sink
					.currentOffset());

			int offsetPos = this.writer.getStreamPosition();
			this.writer.writeChar(1);
			this.fieldWriter.addCharRun(element, offsetPos, offsetPos + 2, 3);
			this.fieldWriter.recordOffset = 0;
		} catch (Exception e) {
		}
	}

	private void writeVersionHeader() throws IOException {
		this.headerOut.writeByte(16);
		this.headerOut.writeByte(2);
		this.headerOut.writeByte(1);
		this.headerOut.writeByte(0);
	}

	private void writeRunCode(int fieldType, Element2 element,
			int runType) {
		try {
			int offsetPos = this.writer.getStreamPosition();
			this.commentList.add(this.writer.getCharPosition() - this.baseOffset);
			this.writer.writeChar(19);
			this.fieldWriter.addCharRun(element, offsetPos,
					offsetPos + 2, runType);

			this.drawingList.add(fieldType << 8 | 0x93);
		} catch (Exception e) {
			FcShapeLayout.logException(e);
		}
	}

	private void writeDropDownField(Element2 element,
			long fieldOffset) {
		try {
			Field field = fieldsByOffset.get(Long.valueOf(fieldOffset));

			FormFieldHandler handler = (FormFieldHandler) this.document
					.getHandler(25);
			if ((field == null) || (handler == null)) {
				return;
			}

			this.fieldWriter.recordOffset = this.bookmarkSink.currentOffset();
			this.bookmarkSink.writeWord(0);
			this.bookmarkSink.writeWord(68);
			byte[] reserved = new byte[60];
			this.bookmarkSink.writeBlock(reserved);
			this.bookmarkSink.writeWord(-1);

			int options = handler.isEnabled(field) ? 49152
					: 49664;
			if (handler.isCalculateOnExit(field)) {
				options |= 16384;
			} else {
				options &= 49151;
			}

			int fillValue = handler.getDropDownFormFillingVal(field);

			options = options | fillValue * 4 + 130 & 0xFF;

			String helpText = handler.getHelpText(field);
			options = HtmlUtils.isNotEmpty(helpText) ? options | 0x100 : options;
			this.bookmarkSink.writeShortValue(options);

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			String bookmark = handler
					.getFormBookmark(field);
			if (bookmark == null) {
				bookmark = "";
			}
			int bookmarkLength = bookmark.length();
			this.bookmarkSink.writeShortValue(bookmarkLength);
			for (int m = 0; m < bookmarkLength; m++) {
				this.bookmarkSink.writeShortValue(bookmark
						.charAt(m));
			}

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);

			if (helpText == null) {
				helpText = "";
			}
			int helpLength = helpText.length();
			this.bookmarkSink.writeShortValue(helpLength);
			for (int i1 = 0; i1 < helpLength; i1++) {
				this.bookmarkSink.writeShortValue(helpText.charAt(i1));
			}
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(65535);
			String[] items = handler
					.getDropDownItems(field);
			int itemCount = items != null ? items.length : 0;
			this.bookmarkSink.writeWord(itemCount);
			for (int i3 = 0; i3 < itemCount; i3++) {
				String item = items[i3];
				if (item == null) {
					item = " ";
				}
				int itemLength = item.length();
				if (itemLength > 0) {
					this.bookmarkSink.writeShortValue(itemLength);
					for (int i6 = 0; i6 < itemLength; i6++) {
						this.bookmarkSink.writeShortValue(item.charAt(i6));
					}
				} else {
					this.bookmarkSink.writeShortValue(0);
				}
			}
			BookmarkSink sink = this.bookmarkSink;
			sink.patchLength(
					this.fieldWriter.recordOffset,
					sink.currentOffset()
							- this.fieldWriter.recordOffset);
			sink = this.bookmarkSink;
			sink.setEnd(sink
					.currentOffset());

			int offsetPos = this.writer.getStreamPosition();
			this.writer.writeChar(1);
			this.fieldWriter.addCharRun(element, offsetPos, offsetPos + 2, 3);
			this.fieldWriter.recordOffset = 0;
		} catch (Exception e) {
		}
	}

	private void writeLinkedText(int fieldType, Element2 element,
			String text, int recordOffset, int objectRef) throws IOException {
		writeFieldBegin(fieldType, element, 1);

		int offsetPos = this.writer.getStreamPosition();
		this.writer.writeText(text);
		this.fieldWriter.addCharRun(element, offsetPos, offsetPos
				+ text.length() * 2, 0);

		this.fieldWriter.recordOffset = recordOffset;
		writeEndOfRun(element, 2);
		this.fieldWriter.recordOffset = 0;

		offsetPos = this.writer.getStreamPosition();
		this.writer.writeText("\u0001");
		this.fieldWriter.objectRef = objectRef;
		this.fieldWriter.addCharRun(element, offsetPos, offsetPos + 2, 5);
		this.fieldWriter.objectRef = 0;

		writeMarkerRecord(element, 1, false);
	}

	// 写出书签数据表，并登记其位置和长度
	private void writeFileData() {
		try { 
			this.outputStream = new IntObjectMap((this.fieldWriter.entryCount
					<< 2) / 3 + 1);

			int[] idList = this.fieldWriter.idList.toArray();
			for (int id : idList) {
				writeStyle(id);
			}
			int offset = this.recordWriter.getTablePosition();

			byte[] fieldHeaderBytes = DocConstants.FIELD_HEADER_BYTES;
			int bookmarkCount = this.fieldWriter.entryCount;

			fieldHeaderBytes[2] = ((byte) (bookmarkCount & 0xFF));
			fieldHeaderBytes[3] = ((byte) (bookmarkCount >> 8 & 0xFF));
			this.recordWriter.writeBytes(fieldHeaderBytes);

			for (int i = 0; i < this.fieldWriter.entryCount; i++) {
				byte[] bookmarkData = (byte[]) this.outputStream.get(i);
				if (bookmarkData == null) {
					this.recordWriter.writeZeros(0);
				} else {
					this.recordWriter.writeBytes(bookmarkData);
				}
			}
			int[] pointer = new int[2];
			pointer[0] = offset;
			pointer[1] = (this.recordWriter.getTablePosition() - offset);
			this.writer.setFibPointer(154, pointer);

			this.writer.setFibPointer(162, pointer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void writeTextFormField(Element2 element,
			long fieldOffset) {
		try {
			Field field = fieldsByOffset.get(Long.valueOf(fieldOffset));
			FormFieldHandler handler = (FormFieldHandler) this.document.getHandler(25);
			if ((field != null) && (handler != null)) {
			this.fieldWriter.recordOffset = this.bookmarkSink.currentOffset();
			this.bookmarkSink.writeWord(0);

			this.bookmarkSink.writeWord(68);
			byte[] header = new byte[60];
			this.bookmarkSink.writeBlock(header);
			this.bookmarkSink.writeWord(-1);

			int formType = handler.getFormType(field);
			int i;
			if (formType == 1)
				i = 2048;
			else if (formType == 2)
				i = 4352;
			else if (formType == 3)
				i = 6912;
			else if (formType == 4)
				i = 8960;
			else if (formType == 5)
				i = 11008;
			else
				i = 256;
			if (!handler.isEnabled(field))
				i |= 512;
			else
				i &= 65023;

			if (handler.isCalculateOnExit(field))
				i |= 16384;
			else
				i &= 49151;

			String helpText = handler.getHelpText(field);
			i = HtmlUtils.isNotEmpty(helpText) ? i | 256 : i;
			this.bookmarkSink.writeShortValue(i);

			int maxLength = handler.getMaxLen(field);

			if (maxLength == 2147483647)
				maxLength = 0;
			if (maxLength > 32767)
				maxLength = 32767;

			if (maxLength < 0) {
				maxLength = 0;
			}
			this.bookmarkSink.writeShortValue(maxLength);
			this.bookmarkSink.writeShortValue(0);
			String bookmark = handler
					.getFormBookmark(field);
			if (bookmark == null)
				bookmark = "";
			int bookmarkLength = bookmark.length();
			this.bookmarkSink.writeShortValue(bookmarkLength);
			for (int i1 = 0; i1 < bookmarkLength; i1++) {
				this.bookmarkSink.writeShortValue(bookmark.charAt(i1));
			}
			this.bookmarkSink.writeShortValue(0);

			String defaultText = handler.getDefaultText(field);
			if (defaultText == null) {
				defaultText = "";
			}
			int defaultLength = defaultText.length();
			this.bookmarkSink.writeShortValue(defaultLength);
			for (int i5 = 0; i5 < defaultLength; i5++) {
				this.bookmarkSink.writeShortValue(defaultText.charAt(i5));
			}
			this.bookmarkSink.writeShortValue(0);

			String format = BookmarkSupport.formatTextFormat(formType,
					handler.getTextFormFormat(field), false);

			int formatLength = format.length();

			this.bookmarkSink.writeShortValue(formatLength);
			for (i = 0; i < formatLength; i++) {
				this.bookmarkSink.writeShortValue(format
						.charAt(i));
			}
			this.bookmarkSink.writeShortValue(0);

			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);

			if (helpText == null) {
				helpText = "";
			}
			i = helpText.length();
			this.bookmarkSink.writeShortValue(i);
			for (int i8 = 0; i8 < i; i8++) {
				this.bookmarkSink.writeShortValue(helpText.charAt(i8));
			}
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.writeShortValue(0);
			this.bookmarkSink.patchLength(
					this.fieldWriter.recordOffset,
					this.bookmarkSink.currentOffset()
							- this.fieldWriter.recordOffset);
			this.bookmarkSink.setEnd(this.bookmarkSink
					.currentOffset());

			int offsetPos = this.writer.getStreamPosition();
			this.writer.writeChar(1);
			this.fieldWriter.addCharRun(element, offsetPos, offsetPos + 2, 3);
			this.fieldWriter.recordOffset = 0;
			}
		} catch (Exception localException) {
		}
	}

	private void writeDocumentStructure(String objectId) throws IOException {
		this.altStream.write(DocConstants.FORMFIELD_BEGIN_HEADER);

		this.altStream.writeLength(objectId.length() + 1);
		this.altStream.writeBytes(objectId);
		this.altStream.writeByte(0);
		int beginLengthPos = this.altStream.getPosition();
		this.altStream.writeInt(0);

		this.altStream.write(DocConstants.FORMFIELD_SEPARATOR);

		this.altStream.writeLength(this.sourceName.length() + 1);
		this.altStream.writeBytes(this.sourceName);
		this.altStream.writeByte(0);
		this.altStream.write(DocConstants.FORMFIELD_RESULT);
		int resultLengthPos = this.altStream.getPosition();
		this.altStream.writeInt(0);
		this.altStream.writeLength(this.sourceName.length() * 2);

		this.altStream.skipTo(3);
		this.altStream.writeString(this.sourceName);
		int middleLengthPos = this.altStream.getPosition();
		this.altStream.writeInt(0);
		this.altStream.write(DocConstants.FORMFIELD_MIDDLE);
		this.altStream.write(DocConstants.FORMFIELD_FLAGS);
		this.altStream
				.writeLength(DocConstants.FORMFIELD_PREFIX.length
						+ this.sourceName.length()
						+ DocConstants.FORMFIELD_SUFFIX.length);
		this.altStream.write(DocConstants.FORMFIELD_PREFIX);
		this.altStream.writeString(this.sourceName);
		this.altStream.write(DocConstants.FORMFIELD_SUFFIX);
		int endPos = this.altStream.getPosition();

		// 回填前面预留的长度
		this.altStream.seek(resultLengthPos);

		this.altStream.writeLength(endPos - resultLengthPos - 4);

		this.altStream.seek(middleLengthPos);

		this.altStream.writeLength(endPos - middleLengthPos - 6);

		this.altStream.seek(endPos);
		this.altStream.write(DocConstants.FORMFIELD_END_HEADER);

		this.altStream.writeLength(objectId.length() + 1);
		this.altStream.writeBytes(objectId);
		this.altStream.writeByte(0);
		int closePos = this.altStream.getPosition();

		this.altStream.seek(beginLengthPos);
		this.altStream.writeLength(closePos - beginLengthPos);

		this.altStream.seek(closePos);
		this.altStream.write(DocConstants.FORMFIELD_CLOSE);
	}

	private void writeTextRun(Element2 element,
			AttributeSet2 attrs, char[] chars,
			int length, int runType) {
		try {
			this.fieldWriter.bidiRun = Bidi.requiresBidi(chars, 0,
					length);

			if ((AttributeUtil.hasAttribute(attrs, 109,
					this.document))
					&& (FontUtil.isAvailableFont(this.fieldWriter.fontName = this.attrStyles
							.getReplaceFontName(attrs)))) {
				int offsetPos = this.writer.getStreamPosition();
				for (int i = 0; i < length; i++) {
					this.fieldWriter.currentChar = chars[i];

					this.writer.writeChar(40);
					this.fieldWriter.addCharRun(element, offsetPos,
							offsetPos + 2, 6);
					offsetPos += 2;
				}
			} else {
				int offsetPos = this.writer.getStreamPosition();
				if (!this.atRunEnd) {
					this.writer.writeChars(chars, length);
					this.fieldWriter.addCharRun(element, offsetPos,
							offsetPos + length * 2, runType);
				} else {
					if (length > 1) {
						length--;
						this.writer.writeChars(chars, length);
						this.fieldWriter.addCharRun(element, offsetPos,
								offsetPos + length * 2, runType);
					}

					flushRuns();

					offsetPos = this.writer.getStreamPosition();
					this.writer.writeChar(13);
					this.fieldWriter.addCharRun(element, offsetPos,
							offsetPos + 2, runType);
				}
			}

			this.fieldWriter.bidiRun = false;
		} catch (IOException e) {
			this.fieldWriter.bidiRun = false;
			FcShapeLayout.logException(e);
		}
	}

	/**
	 * Ends the runs of a paragraph's text before its mark is written as a run of its own. The run
	 * writer (WriteContext.addCharRun) records each run as it is written, so no run waits here.
	 */
	private void flushRuns() {
	}

	private void writeTopRun() {
		try {
			if (this.stackDepth > 0) {
				this.context = ((FieldRecord) this.fieldEntries
						.elementAt(this.stackDepth - 1));

				int i;
				if ((this.context.fieldId == 126)
						&& (this.context.instruction.length() > 0)) {
					writeFieldBegin(51, this.context.element, 1);

					int offsetPos = this.writer.getStreamPosition();

					this.writer.writeText("MACROBUTTON emptymacro ");

					this.fieldWriter.addCharRun(this.context.element,
							offsetPos, offsetPos + 46, 0);

					Element2 element = this.context.element;
					writeTextRun(this.context.element,
							element.getAttributes(),
							this.context.instruction.toCharArray(),
							this.context.instruction.length(), 0);
				} else if ((this.context.fieldId == 124)
						&& (this.context.instruction.length() > 0)) {
					writeFieldBegin(71, this.context.element, 1);

					int offsetPos = this.writer.getStreamPosition();

					this.writer.writeText(" FORMCHECKBOX ");

					this.fieldWriter.addCharRun(this.context.element,
							offsetPos, offsetPos + 28, 0);

					this.writer.writeChar(1);
					this.fieldWriter.recordOffset = this.bookmarkSink
							.currentOffset();
					this.fieldWriter.addCharRun(this.context.element, offsetPos
							+ 28, offsetPos + 28 + 2, 3);

					float fontSize = this.attrStyles.getFontSize(
							this.context.element.getAttributes(),
							this.fieldWriter.currentAttributes);
					byte[] checkBoxData = DocConstants.CHECKBOX_TEMPLATE.clone();
					if (fontSize > 0.0F) {
						i = (int) (fontSize * 2.0F);
						checkBoxData[76] = ((byte) i);
						checkBoxData[77] = ((byte) (i >>> 8));
					}
					if (this.context.instruction.charAt(0) == '\uF052') {
						checkBoxData[82] = 1;
					} else {
						checkBoxData[82] = 0;
					}
					this.bookmarkSink.writeBlock(checkBoxData);
				}
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * 写入表格各单元格中的自选图形。
	 * 
	 * @param celement
	 *            表格元素。
	 * @param sheet
	 *            表格所在的数据表。
	 */
	private void writeAutoshapes(ComposeElement celement,
			DoorsSheet sheet) {
		if (celement == null) {
			return;
		}
		try {
			int i = celement.getStartRow();
			int j = celement.getRowCount() + i;
			for (; i < j; i++) {
				Object[] objs = sheet.getSingleRowObjectForFC(i);
				if (objs == null) {
					continue;
				}
				int k = sheet.getColumnCount(i);
				for (int l = 1; (l < k); l++) {
					if (objs[l] == null) {
						break;
					}
					Element2 cell = (Element2) objs[l];
					int autoshapeType = attrStyles
							.getAutoshape(cell.getAttributes());
					if (autoshapeType != -2) {
						writeShapeObject(cell, autoshapeType);
					}
				}
			}
		} catch (Exception ex) {
		}
	}

	// 选出位于 [startId, endId) 内的域，并重置域的嵌套状态
	private void selectRange(long startId, long endId) {
		if (this.bodyStarts == null) {
			return;
		}
		int j = this.bodyStarts.size(); 
		this.ready = false;
		this.recordStarts.clear();
		this.auxList.clear(); 
		this.colIndexes.clear(); 
		this.charIndex = 0;
		this.stackDepth = 0; 
		this.fieldEntries.clear(); 
		for (int k = 0; k < j; k++) { 
			long fieldId = ((Long) this.bodyStarts.elementAt(k)).longValue(); 
			if ((fieldId >= startId) && (fieldId < endId)) {
				this.recordStarts
						.addElement(Long.valueOf(fieldId));
				this.auxList.add(this.anchorList.get(k));
				this.colIndexes.add(this.bufferA.get(k));
			}
		}
		if (this.recordStarts.size() >= 2) {
			this.ready = true;
		}
	}

    
	private Vector<Long> markPositions;

	private int[] commentIndexes;

	private int formFieldCount;

	private long[][] longs2G;

	protected int[] recordTable;

	private IntList intList;

	private int[] sizesH2 = new int[6];

    
    /**
     * Writes a text run. While comments are pending, the run is split at the comment end
     * positions; inside a field code the text is collected until the field code ends.
     */
    private void writeText(Element2 el, long start, char[] chars) {
        try {
            long end = (start + chars.length);
            
            if (hasComments && !commentsFinished && cellEnds[commentCursor] <= end && commentsEnabled) {
                boolean oldAtRunEnd = atRunEnd;
                int off = (int) start;
                int start2 = 0;
                
                while (!commentsFinished && cellEnds[commentCursor] <= end) {
                    int len = (int) cellEnds[commentCursor] - off;
                    
                    if (len > start2) {
                        char[] tmp = BookmarkSupport.copyRange(chars, start2, len);
                        
                        if ((tmp.length == 1) && (tmp[0] == '\u0007')) {
                            int bellStart = (off + start2);
                            int bellEnd = bellStart + tmp.length;
                            dispatchRange(bellStart, bellEnd, false);
                            writeElementRef(el);
                        } else {
                            if (cellEnds[commentCursor] == end) {
                                atRunEnd = oldAtRunEnd;
                            } else {
                                atRunEnd = false;
                            }
                            writeRun(el, tmp, (off + start2));
                        }
                        start2 += tmp.length;
                    }
                    if (++commentCursor == commentTotal) {
                        commentsFinished = true;
                    }
                }
                
                int pos = (off + start2);
                if (pos < end) {
                    char[] tmp = BookmarkSupport.copyRange(chars, start2, chars.length);
                    if ((tmp.length == 1) && (tmp[0] == '\u0007')) {
                        dispatchRange(pos, pos + tmp.length, false);
                        return;
                    }
                    atRunEnd = oldAtRunEnd;
                    writeRun(el, tmp, pos);
                }
                return;
            }
            if (!inFieldCode) {
                writeRun(el, chars, start);
                return;
            }
        } catch (IOException e) {
            FcShapeLayout.logException(e);
            return;
        }
        try {
            int bellIdx = BookmarkSupport.indexOf(chars, CharCodes.bellChar);
            if (bellIdx >= 0) {
                inFieldCode = false;
                
                // keep the part of the collected text after the marker
                char[] prev = pendingChars;
                int start3 = BookmarkSupport.indexOf(prev, CharCodes.openBracket);
                prev = BookmarkSupport.copyRange(prev, start3 + 1, prev.length - 2 - Integer.toString(++columnIndex).length());
                charBuffers.addElement(prev);
                
                pendingChars = null;
                writeElementRef(el);
            } else {
                // collect the text of the field code
                if (pendingChars == null) {
                    pendingChars = chars.clone();
                } else {
                    char[] nwc = new char[pendingChars.length + chars.length];
                    System.arraycopy(pendingChars, 0, nwc, 0, pendingChars.length);
                    System.arraycopy(chars, 0, nwc, pendingChars.length, chars.length);
                    pendingChars = nwc;
                }
            }
            
            int nlPos = BookmarkSupport.indexOf(chars, CharCodes.newlineChar);
            if (nlPos >= 0) {
                charBuffers.addElement(new char[0]);
                columnIndex++;
                pendingChars = null;
                inFieldCode = false;
                writeElementRef(el);
                writeRun(el, chars, start);
            }
        } catch (Exception e) {
            try {
                charBuffers.addElement(new char[0]);
                columnIndex++;
                pendingChars = null;
                inFieldCode = false;
                writeElementRef(el);
            } catch (IOException ex) {
                FcShapeLayout.logException(ex);
            }
        }
    }

    
    /**
     * Creates a picture shape with the size of the given shape; for shapes turned by
     * about a quarter the size comes from the rotated corners.
     */
    private ShapeObject createCommentShape(ShapeObject obj) {
        ShapeObject comment = new SolidObject(auxSheet, new Picture(), 0x4b, null, null);
        comment.setColumnNumber(bufferLength);
        bufferLength++;
        
        float w, h;
        int x = FcShapeLayout.getConvertType(obj);
        if (x != -1) {
            Rectangle rect = obj.getShowBounds().getBounds();
            w = (float) rect.getWidth();
            h = (float) rect.getHeight();
        } else {
            w = obj.getWidth();
            h = obj.getHeight();
            float ang = obj.getRotateAngle();
            boolean a45_135 = ang >= 45 & ang < 135;
            boolean a225_315 = ang >= 225 & ang < 315;
            if (a45_135 | a225_315) {
                float[] p = FcShapeLayout.rotateBounds(obj.getX(), obj.getY(), obj.getX2(), obj.getY2());
                w = (p[2] - p[0]);
                h = (p[3] - p[1]);
            }
        }
        comment.setSize(w, h);
        comment.setObjectID(-1112);
        comment.setLockRatio(1);
        
        return comment;
    }

    
    /**
     * Writes the elements of rows 102 and 103 and records their cumulative sizes.
     */
    private void writeComments() throws IOException {
        int pos = recordWriter.getTablePosition();
        
        int sROffset = writer.getStreamPosition();
        
        longs2G = new long[2][6];
        Object[] auxShapes_FC = objectSource.getSingleRowObjectForFC(102);
        
        Object[] objects_FC = objectSource.getSingleRowObjectForFC(103);
        
        for (int i = 0; i < nextId; i++) {
            int cur = i * 3;
            
            int tmp0;
            if (cur < auxShapes_FC.length) {
                ComposeElement ce = (ComposeElement) auxShapes_FC[cur];
                if (ce != null) {
                    longs2G[0][0] = ce.getStartOffset(document);
                    longs2G[1][0] = ce.getEndOffset(document);
                    selectRange(longs2G[0][0], longs2G[1][0]);
                    tmp0 = writeElement(ce, 102, cur);
                    if (tmp0 != 0) {
                        tmp0++;
                        writeFieldTail();
                    }
                } else {
                    tmp0 = 0;
                }
                if (columnLimit == 2) {
                    writeFieldTail();
                    columnLimit++;
                }
            } else {
                tmp0 = 0;
            }
            sizesH2[0] = tmp0 + sizesH2[5];
            
            int next = cur + 1;
            int tmp1;
            ComposeElement ce1;
            if (next < auxShapes_FC.length && (ce1 = (ComposeElement) auxShapes_FC[next]) != null) {
                longs2G[0][1] = ce1.getStartOffset(document);
                longs2G[1][1] = ce1.getEndOffset(document);
                selectRange(longs2G[0][1], longs2G[1][1]);
                tmp1 = writeElement(ce1, 102, next);
                if (tmp1 != 0) {
                    tmp1++;
                    writeFieldTail();
                }
                if (tmp1 == 0 && columnLimit != 0) {
                    tmp1++;
                    writeFieldTail();
                }
            } else {
                tmp1 = 0;
            }
            sizesH2[1] = tmp1 + sizesH2[0];
            
            int tmp2;
            ComposeElement ce2;
            if (cur < objects_FC.length && (ce2 = (ComposeElement) objects_FC[cur]) != null) {
                longs2G[0][2] = ce2.getStartOffset(document);
                longs2G[1][2] = ce2.getEndOffset(document);
                selectRange(longs2G[0][2], longs2G[1][2]);
                tmp2 = writeElement(ce2, 103, cur);
                if (tmp2 != 0) {
                    tmp2++;
                    writeFieldTail();
                }
            } else {
                tmp2 = 0;
            }
            sizesH2[2] = tmp2 + sizesH2[1];
            
            int tmp3;
            ComposeElement ce3;
            if (next < objects_FC.length && (ce3 = (ComposeElement) objects_FC[next]) != null) {
                longs2G[0][3] = ce3.getStartOffset(document);
                longs2G[1][3] = ce3.getEndOffset(document);
                selectRange(longs2G[0][3], longs2G[1][3]);
                tmp3 = writeElement(ce3, 103, next);
                if (tmp3 != 0) {
                    tmp3++;
                    writeFieldTail();
                }
            } else {
                tmp3 = 0;
            }
            sizesH2[3] = tmp3 + sizesH2[2];
            
            cur += 2;
            int tmp4;
            ComposeElement ce4;
            if (cur < auxShapes_FC.length && (ce4 = (ComposeElement) auxShapes_FC[cur]) != null) {
                longs2G[0][4] = ce4.getStartOffset(document);
                longs2G[1][4] = ce4.getEndOffset(document);
                selectRange(longs2G[0][4], longs2G[1][4]);
                tmp4 = writeElement(ce4, 102, cur);
                if (tmp4 != 0) {
                    tmp4++;
                    writeFieldTail();
                }
            } else {
                tmp4 = 0;
            }
            sizesH2[4] = tmp4 + sizesH2[3];
            
            int tmp5;
            ComposeElement ce5;
            if (cur < objects_FC.length && (ce5 = (ComposeElement) objects_FC[cur]) != null) {
                longs2G[0][5] = ce5.getStartOffset(document);
                longs2G[1][5] = ce5.getEndOffset(document);
                selectRange(longs2G[0][5], longs2G[1][5]);
                tmp5 = writeElement(ce5, 103, cur);
                if (tmp5 != 0) {
                    tmp5++;
                    writeFieldTail();
                }
            } else {
                tmp5 = 0;
            }
            sizesH2[5] = tmp5 + sizesH2[4];
            
            int total = fieldLength += writer.getStreamPosition() - sROffset;
            if (i == 0) {
                if (total == 2) {
                    writeFieldTail();
                    fieldLength += 2;
                    for (int j = 1; j < 6; j++) {
                        sizesH2[j]++;
                    }
                }
                recordWriter.writeInts(new int[7]);
            }
            if (fieldLength != 4) {
                if (columnLimit == 2 || columnLimit == 3) {
                    for (int j = 1; j < 6; j++) {
                        sizesH2[j]--;
                    }
                }
            }
            for (int j = 0; j < 6; j++) {
                recordWriter.writeInt(sizesH2[j]);
            }
            columnLimit = 0;
        }
        if (fieldLength > 0) {
            writeFieldTail();
            fieldLength += 2;
            recordWriter.writeInt(sizesH2[5] + 3);
            writer.setFibPointer(242, pos);
            writer.setFibPointer(246, recordWriter.getTablePosition() - pos);
        }
    }

    
    /**
     * Moves the comment start and end positions inside [start, end) to the positions
     * in the written stream.
     */
    private void adjustPositions(long start, long end, boolean atStart) {
        int firstWriterOffset = writer.getCharPosition();
        int endAdjust = 0;
        for (int k = 0; k < commentTotal; k++) {
            long offset = cellOffsets[k];
            if (!commentStartFlags[k] && offset >= start && offset < end) {
                if (atStart) {
                    if (cellOffsets[k] == cellEnds[k]) {
                        // start and end are the same position
                        cellOffsets[k] = firstWriterOffset - charIndex;
                    } else {
                        cellOffsets[k] = firstWriterOffset;
                    }
                } else {
                    long offset_ = cellOffsets[k];
                    long start_ = cellEnds[k];
                    long newOffset = firstWriterOffset + (offset - start);
                    if (offset_ == start_) {
                        newOffset -= charIndex;
                    }

                    cellOffsets[k] = newOffset;
                }
                commentStartFlags[k] = true;
            }
            offset = cellEnds[k];
            if (!commentEndFlags[k] && offset >= start && offset < end) {
                if (atStart) {
                    if (cellOffsets[k] == cellEnds[k]) {
                        // start and end are the same position
                        cellEnds[k] = firstWriterOffset - charIndex;
                    } else {
                        cellEnds[k] = firstWriterOffset - charIndex + endAdjust;
                    }
                } else {
                    long offset_ = cellOffsets[k];
                    long start_ = cellEnds[k];
                    long newOffset = (firstWriterOffset + (offset - start));
                    if (offset_ == start_) {
                        newOffset -= charIndex;
                    } else {
                        newOffset = newOffset - charIndex + endAdjust;
                    }

                    cellEnds[k] = newOffset;
                }
                endAdjust++;
                commentEndFlags[k] = true;
            }
        }
        charIndex = 0;
    }

    
    /**
     * Writes the paragraph rows of an element and returns the written length in chars.
     */
    private int writeElement(ComposeElement ele, int type, int kind) throws IOException {
        if (kind < 3) {
            if (TextUtils2.checkArea(document, type, kind)) {
                return 0;
            }
        }
        
        int writerOffset = writer.getStreamPosition();
        int startRow = ele.getStartParaRow(document);
        int endRow = ele.getEndParaRow(document);
        for (int k = startRow; k < endRow; k++) {
            Object objs[] = objectSource.getSingleRowObjectForFC(k);
            if (objs != null) {
                int cn = objectSource.getColumnCount(k);
                writeRowRuns(objs, cn, false);
            }
        }
        return (writer.getStreamPosition() - writerOffset) / 2;
    }

    
    /**
     * Collects the bookmarks of a row: type 8 is skipped, type 7 is kept in the boundary
     * lists, all others go to the given lists.
     */
    private void collectBookmarks(int area, Vector<Long> startPosVec, 
            Vector<Long> endPosVec, Vector<String> namesVec) {
        try {
            int n = auxSheet.getColumnCount(area);
            if (n < 1)
                return;
            
            Object[] contents = auxSheet.getSingleRowObjectForFC(area);
            for (int i = 0; i < n; i++) {
                Bookmark mark = (Bookmark) contents[i];
                if (mark == null) {
                    continue;
                }

                int type = mark.getType();
                if (type == 8) {
                    continue;
                }

                long start = document.getPosition(mark.getStart());
                long end = document.getPosition(mark.getEnd());
                String name = mark.getName();
                if (type == 7) {
                    enabled = true;
                    rangeCount++;
                    boundaryStarts.addElement(start);
                    boundaryEnds.addElement(end);
                    continue;
                }
                startPosVec.addElement(start);
                endPosVec.addElement(end);
                namesVec.addElement(name);
            }
        } catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    
    /**
     * Writes a hyperlink as a HYPERLINK field code followed by the text.
     */
    private void writeHyperlink(Element2 el, long start, char[] chars, HyperLink link) {
        try {
            String base = link.getRelativeAddress(sourceName);
            if (base == null) {
                writeSequence(el, start, chars);
                return;
            }
            autoshapesDone = true;
            hyperLink = link;
            
            String fc = "";
            int type = link.getHyperlinkIndex();
            String scrn = link.getTipText();
            if (type == 0 || type == 2) {
                String addr = link.getHyperlinkAddress();
                if (addr.startsWith("#") && addr.indexOf(".") < 0) {
                    // a bookmark inside the document
                    type = 1;
                }
            }
            if (type == 0 || type == 2) {
                if (!startsWithIgnoreCase(base, "http:") && !startsWithIgnoreCase(base, "www.") && base.indexOf('\\') != -1) {
                    StringBuffer newName = new StringBuffer();
                    int size = base.length();
                    for (int i = 0; i < size; i++) {
                        char ch = base.charAt(i);
                        if (ch == '\\') {
                            newName.append('\\');
                        }
                        newName.append(ch);
                    }
                    base = newName.toString();
                }
                fc = "HYPERLINK " + "\"" + base + "\"";
            } else if (type == 1) {
                int linkType = link.getHyperlinkType();
                if (linkType == 1) {
                    base = link.getWPBookmartName();
                    if (base == null) {
                        if (link.getWPType() == 0) {
                            base = "_Top";
                        }
                    }
                } else if (linkType != 0 && linkType != 2) {
                    base = " ";
                }
                if ((base == null) | (base != null && base.length() == 0)) {
                    base = " ";
                }
                fc = "HYPERLINK  \\l \"" + base + "\"";
            } else if (type == 3) {
                if (base.toLowerCase().indexOf("mailto:") < 0) {
                    fc = "HYPERLINK " + "\"" + "mailto:" + base + "\"";
                } else {
                    fc = "HYPERLINK " + "\"" + base + "\"";
                }
            }
            if (scrn != null && scrn.length() > 0) {
                // add screen tip
                StringBuffer newName = new StringBuffer();
                int size = scrn.length();
                for (int i = 0; i < size; i++) {
                    char ch = scrn.charAt(i);
                    if (ch == '“' || ch == '”' || ch == '"' || ch == '\\') {
                        newName.append('\\');
                    }
                    newName.append(ch);
                }
                scrn = newName.toString();
                fc = fc + " \\o " + "\"" + scrn + "\"";
            }
            
            writeFieldBegin(88, el, 1);
            int start2 = writer.getStreamPosition();
            writer.writeText(fc);
            int end = (start2 + (fc.length() * 2));
            fieldWriter.addCharRun(el, start2, end, 0);
            writeEndOfRun(el, 1);
            writeSequence(el, start, chars);
        } catch (Exception ex) {
            FcShapeLayout.logException(ex);
        }
    }

    
    /**
     * Reads position, time and author of every comment.
     */
    private void initComments() {
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }
        
        for (int i = 0; i < columnTotal; i++) {
            if (comments[i] != null) {
                commentIndexes[i] = i;
                cellOffsets[i] = document.getPosition(comments[i].getWpCommentStart());
                cellEnds[i] = document.getPosition(comments[i].getWpCommentEnd());
                auxStream[i] = FcKit.toRtfDate(comments[i].getWpCommentTimeByPointer(), calendar);
                
                String author = document.getTracker().getAuthorName(comments[i].getWpCommentAuthor());
                if (author == null) {
                    author = "Unknown";
                }
                if (!authorNames.contains(author)) {
                    authorNames.add(author);
                }
                authorIds[i] = authorNames.indexOf(author);
            }
        }
        commentTotal = columnTotal;
    }

    
    /**
     * Opens and closes hyperlink fields around a text run and writes the run.
     */
    private void processAttributes(Element2 el, long start, char[] chars) {
        AttributeSet2 attr = el.getAttributes();
        HyperLink link = findHyperLink(attr);
        if (link == null)
            link = attrStyles.getHyperLink(attr);
        
        // the open hyperlink ends here
        if (autoshapesDone & link == null) {
            autoshapesDone = false;
            hyperLink = null;
            writeMarkerRecord(el, 1, false);
        }
        if (bookmarksPending) {
            removePending(el, start, 1);
            removePending(el, start, 0);
        }
        
        if (link != null) {
            if (!autoshapesDone) {
                writeHyperlink(el, start, chars, link);
                return;
            } else {
                HyperLink hyp = hyperLink;
                if (hyp != null && hyp.hashCode() != link.hashCode()) {
                    // close the open hyperlink before the next one
                    writeMarkerRecord(el, 1, false);
                    autoshapesDone = false;
                    hyperLink = null;
                    writeHyperlink(el, start, chars, link);
                    return;
                }
            }
        }
        
        writeSequence(el, start, chars);
    }

   private int footnoteCount;

   private boolean inlineStarted;

   private int endnoteCount;

   private Vector<Element2> footnoteElements;

   private Vector<Element2> endnoteElements;

   private int footnoteAutoNumber;

   private int endnoteAutoNumber;

   private short[] footnoteNumbers;

   private short[] endnoteNumbers;

   private int[] footnoteRefPositions;

   private int textLength;

   private int[] endnoteRefPositions;

   private int headerTextStart;

   private boolean hasFieldRange;

   private Hashtable<Long, Field> fieldsBySeparator;

   private Vector<Long> rangePositions;

   private IntList rangeTypes;

   private IntList rangeIds;

   private int rangeCursor;

   private int rangeDepth;

   private Hashtable<Long, Boolean> lockedFields;

   private Vector<FieldMarker> fieldMarkers;


   private IntList fieldTypes;

   private String docPath;

   private boolean[] writtenFlags;

   private Vector<Long> mainPositions;


   private IntList mainTypes;

   private int startOffset;

   private int endOffset;

   private IntList mainIds;

   private int sectionCount;

   private long[][] sectionRanges;


   private Vector<ShapeObject> mainShapes;

   private WPStyleManager styleManager;

   private SimpleTextView textView;

   private ArrayList<Long> mainShapePositions;

   private Worksheet worksheet;

   private IntList mainShapeIds;

   private boolean ignoreRotation;


   private ArrayList<Long> headerShapePositions;

   protected int[] listIndexes;


   private IntList headerShapeIds;

   private int[] listOrder;


   private int listCount;





   private boolean writingMainText;

   private boolean writingHeaders;

   private ShapeExporter shapeExporter;

   private Vector<String> stringTable;

   private byte[] tableBuffer;

   protected int mode;

   private byte[] extraBuffer;

   private boolean inTextBox;

   private boolean dirty;

   private Hashtable<Integer, Integer> indexMap = new Hashtable<>();

   private Hashtable<Integer, Vector<IntList>> listGroups = new Hashtable<>();

   private Vector<String> picturePaths = new Vector<>();

   // Adds the begin (19), separator (20) and end (21) marks of the fields in the given column
   // to the sorted position list, keeping the mark types and field ids in step.
   private void insertFieldMarks(Vector<Long> positions, IntList markTypes, IntList markIds, int column) {
      try {
         int columnCount = auxSheet.getColumnCount(column);
         if (columnCount < 1) {
            return;
         }
         Object[] fields = auxSheet.getSingleRowObjectForFC(column);
         for (int index = 0; index < columnCount; index++) {
            Field field = (Field) fields[index];
            if (field != null) {
               int fieldID = field.getFieldID();
               boolean locked = field.isLocked();
               long start = document.getPosition(field.getStartID());
               long separator = document.getPosition(field.getMiddleID()) - 1L;
               long end = document.getPosition(field.getEndID()) - 1L;
               if (end > separator && separator > start && start >= 0L) {
                  int size = positions.size();
                  int insertAt = 0;
                  while (true) {
                     if (insertAt >= size - 1) {
                        insertAt = -1;
                        break;
                     }
                     long current = positions.elementAt(insertAt).longValue();
                     int next = insertAt + 1;
                     long following = positions.elementAt(next).longValue();
                     if (insertAt == 0 && end < current) {
                        break;
                     }
                     if (start > current && end < following) {
                        insertAt = next;
                        break;
                     }
                     insertAt = next;
                  }
                  if (insertAt >= 0) {
                     positions.insertElementAt(start, insertAt);
                     markTypes.insert(19, insertAt);
                     markIds.insert(fieldID, insertAt);
                     int separatorAt = insertAt + 1;
                     positions.insertElementAt(separator, separatorAt);
                     markTypes.insert(20, separatorAt);
                     markIds.insert(fieldID, separatorAt);
                     insertAt += 2;
                     positions.insertElementAt(end, insertAt);
                     markTypes.insert(21, insertAt);
                     markIds.insert(fieldID, insertAt);
                  } else {
                     positions.addElement(start);
                     positions.addElement(separator);
                     positions.addElement(end);
                     markTypes.add(19);
                     markTypes.add(20);
                     markTypes.add(21);
                     markIds.add(fieldID);
                     markIds.add(fieldID);
                     markIds.add(fieldID);
                  }
                  if (locked) {
                     fieldFlags.put(start, locked);
                  }
                  fieldsByOffset.put(separator, field);
                  continue;
               }
               if (BookmarkSupport.isResultlessField(fieldID) && separator < 0L && end > start && start >= 0L) {
                  int size = positions.size();
                  int insertAt = 0;
                  while (true) {
                     if (insertAt >= size - 1) {
                        insertAt = -1;
                        break;
                     }
                     long current = positions.elementAt(insertAt).longValue();
                     int next = insertAt + 1;
                     long following = positions.elementAt(next).longValue();
                     if (insertAt == 0 && end < current) {
                        break;
                     }
                     if (start > current && end < following) {
                        insertAt = next;
                        break;
                     }
                     insertAt = next;
                  }
                  if (insertAt >= 0) {
                     positions.insertElementAt(start, insertAt);
                     markTypes.insert(19, insertAt);
                     markIds.insert(fieldID, insertAt);
                     insertAt++;
                     positions.insertElementAt(end, insertAt);
                     markTypes.insert(21, insertAt);
                     markIds.insert(fieldID, insertAt);
                  } else {
                     positions.addElement(start);
                     positions.addElement(end);
                     markTypes.add(19);
                     markTypes.add(21);
                     markIds.add(fieldID);
                     markIds.add(fieldID);
                  }
               }
            }
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }
   }

   // Numbers the list objects of column 52 and orders the top-level ones by their list id.
   private void buildListOrder() {
      try {
         int columnCount = auxSheet.getColumnCount(52);
         if (columnCount == 0) {
            return;
         }
         TreeMap<Long, Integer> map = new TreeMap<>();
         listIndexes = new int[columnCount];
         listCount = 0;
         for (int index = 0; index < columnCount; index++) {
            BulletCellObject bullet = (BulletCellObject) auxSheet.getCellObjectForFC(52, index);
            if (bullet != null) {
               int parentIndex = bullet.getParentIndex();
               if (parentIndex == -1 || auxSheet.getCellObjectForFC(52, parentIndex) == null) {
                  map.put(new Long(bullet.getListId()), new Integer(index));
               }
               listIndexes[index] = ++listCount;
            }
         }
         Object[] values = map.values().toArray();
         int length = values.length;
         listOrder = new int[length];
         for (int index = 0; index < length; index++) {
            listOrder[index] = (Integer) values[index];
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }
   }

   private void writeListLevel(ListLevel level, byte levelIndex) throws IOException {
      recordWriter.writeInt(level.getStartAt());
      byte numberFormat = level.getNumberFormat();
      byte format = numberFormat == 127 ? (byte) -1 : numberFormat;
      recordWriter.writeByte(format);
      byte flags = level.getAlignment();
      if (level.isLegal()) {
         flags |= 4;
      }
      byte restartLevel = (byte) level.getRestartLevel();
      boolean restarts = restartLevel == levelIndex && (level.hasRestartLimit() || levelIndex == 0);
      if (!restarts) {
         flags |= 8;
      }
      if (level.usesHangingIndent()) {
         flags |= 0x40;
      }
      recordWriter.writeByte(flags);
      byte[] positions = level.getLevelNumberPositions();
      byte[] numberPositions = positions == null || positions.length != 9 ? new byte[9] : positions;
      recordWriter.writeBytes(numberPositions);
      recordWriter.writeByte(level.getFollowChar());
      recordWriter.writeInt(0);
      if (level.usesHangingIndent()) {
         recordWriter.writeInt(level.getLeftIndent() - level.getFirstIndent());
      } else {
         recordWriter.writeInt(0);
      }
      short[] charAttributes = level.getCharAttributes();
      int charLength;
      if (charAttributes != null && charAttributes.length > 0) {
         fieldWriter.buildCharProperties(charAttributes);
         charLength = fieldWriter.charLength;
      } else {
         charLength = 0;
      }
      if (level.isPictureBullet()) {
         String picturePath = level.getPicturePath();
         if (picturePath != null && picturePath.length() > 0) {
            if (!level.isPicturePathAbsolute()) {
               picturePath = StoragePaths.getDefaultPath().concat(picturePath);
            } else if (!PictureStreamUtil.fileExists(picturePath)) {
               picturePath = PictureStreamUtil.resolvePicturePath(level, 2);
            }
            if ((picturePath.endsWith(".png") || picturePath.endsWith("jpeg") || picturePath.endsWith("jpg"))
                  && PictureUtil.getPictureService().getImage(picturePath, -1, -1, 1) != null
                  || PictureUtil.getPictureService().getMetedata(picturePath) != null) {
               if (!picturePaths.contains(picturePath)) {
                  picturePaths.add(picturePath);
               }
               int pictureIndex = picturePaths.indexOf(picturePath);
               int next = fieldWriter.writeShort(fieldWriter.charBuffer, charLength, 26759);
               next = fieldWriter.writeInt(fieldWriter.charBuffer, next, pictureIndex);
               next = fieldWriter.writeShort(fieldWriter.charBuffer, next, 18568);
               charLength = fieldWriter.writeShort(fieldWriter.charBuffer, next, 1);
            }
         }
      }
      recordWriter.writeByte(charLength);
      fieldWriter.buildParagraphProperties(level);
      recordWriter.writeByte(fieldWriter.paraLength);
      if (!restarts) {
         recordWriter.writeShort(0);
      } else {
         recordWriter.writeShort(level.getRestartLevel());
      }
      recordWriter.writeRange(fieldWriter.paraBuffer, fieldWriter.paraLength);
      if (charLength > 0) {
         recordWriter.writeRange(fieldWriter.charBuffer, charLength);
      }
      char[] text = level.getLevelText();
      int length = text.length;
      recordWriter.writeShort(length);
      for (int index = 0; index < length; index++) {
         recordWriter.writeShort(text[index]);
      }
   }

   private AttributeSet2 getExportAttributes(Element2 element) {
      if (attrStyles.getRevision(element) != null) {
         return new ESimpleAttributeSet(element.getAttributesForFC(document));
      }
      return element.getAttributes();
   }

   // Writes note reference text, splitting it into runs so that each footnote or endnote is recorded.
   private void writeNoteText(char[] chars, long position, Element2 element, boolean isFootnote) {
      char[] remaining = chars;
      int length = chars.length;
      AttributeSet2 attributes = element.getAttributes();
      int noteTextType = attrStyles.getNoteTextType(attributes);
      if (commentsEnabled && !inTextBox) {
         int runLength = BookmarkSupport.getNoteRunLength(document, noteTextType, position, length, isFootnote);
         while (length > 0 && runLength > 0 && runLength <= length) {
            char[] run = BookmarkSupport.copyRange(remaining, 0, runLength);
            Element2 note;
            if (isFootnote) {
               note = document.getFootNote(position);
            } else {
               note = document.getEndNote(position);
            }
            if (note != null) {
               if (isFootnote) {
                  elements.addElement(note);
                  footNoteIds[elementCount] = writer.getCharPosition();
                  if (noteTextType == 1) {
                     footNoteNumbers[elementCount] = (short) ++footnoteAutoNumber;
                     writeTextRun(element, attributes, run, runLength, 1);
                  } else {
                     writeTextRun(element, attributes, run, runLength, 0);
                  }
                  elementCount++;
               } else {
                  endNotes.addElement(note);
                  endNoteIds[endNoteIndex] = writer.getCharPosition();
                  if (noteTextType == 1) {
                     endNoteNumbers[endNoteIndex] = (short) ++endnoteAutoNumber;
                     writeTextRun(element, attributes, run, runLength, 1);
                  } else {
                     writeTextRun(element, attributes, run, runLength, 0);
                  }
                  endNoteIndex++;
               }
            } else if (noteTextType == 1) {
               writeTextRun(element, attributes, run, runLength, 1);
            } else {
               writeTextRun(element, attributes, run, runLength, 0);
            }
            remaining = BookmarkSupport.copyFrom(remaining, runLength);
            position += (long) runLength;
            length -= runLength;
            runLength = BookmarkSupport.getNoteRunLength(document, noteTextType, position, length, isFootnote);
         }
      } else if (noteTextType == 1) {
         writeTextRun(element, attributes, chars, length, 1);
      } else {
         writeTextRun(element, attributes, chars, length, 0);
      }
   }

   // Collects the bookmarks that lie completely inside [start, end).
   private void collectBookmarks(long start, long end) {
      try {
         hasLinks = false;
         int size = bookmarkNames.size();
         if (size < 1) {
            return;
         }
         rangeStarts = null;
         rangeEnds = null;
         names = null;
         startsResolved = null;
         endsResolved = null;
         IntList matches = new IntList();
         for (int index = 0; index < size; index++) {
            long bookmarkStart = bookmarkStarts.elementAt(index).longValue();
            long bookmarkEnd = bookmarkEnds.elementAt(index).longValue();
            if (bookmarkStart <= bookmarkEnd && bookmarkStart >= start && bookmarkEnd < end) {
               matches.add(index);
            }
         }
         int count = matches.size();
         if (count > 0) {
            hasLinks = true;
            rangeStarts = new long[count];
            rangeEnds = new long[count];
            names = new String[count];
            startsResolved = new boolean[count];
            endsResolved = new boolean[count];
            for (int index = 0; index < count; index++) {
               rangeStarts[index] = bookmarkStarts.elementAt(matches.get(index)).longValue();
               rangeEnds[index] = bookmarkEnds.elementAt(matches.get(index)).longValue();
               names[index] = bookmarkNames.elementAt(matches.get(index));
            }
         }
      } catch (Exception e) {
         hasLinks = false;
         FcShapeLayout.logException(e);
      }
   }

   // Writes the anchor character of the drawing object stored at the given index of column 49.
   private void writeShapeObject(Element2 element, int index) {
      try {
         Object cellObject = auxSheet.getCellObjectForFC(49, index);
         if (cellObject != null) {
            ShapeObject shape = (ShapeObject) cellObject;
            if (shape.getParentObject() == null
                  && (!(shape instanceof SolidObject) || !((SolidObject) shape).isHideIsfDataObject())) {
               int objectType = shape.getObjectType();
               if (layoutValues == null) {
                  return;
               }
               boolean anchored = false;
               for (int i = 0; i < shapeCount; i++) {
                  if (layoutValues[i] == index) {
                     anchored = true;
                     break;
                  }
               }
               if (!anchored && objectType != 2006 && objectType != 9 && objectType != 13) {
                  return;
               }
               int offset = writer.getStreamPosition();
               int objectID = shape.getObjectID();
               if (objectType > 10000) {
                  objectType = 0;
               }
               if (shape.getLayoutType() != 6) {
                  if (inTextBox) {
                     return;
                  }
                  // a chart's anchor sits in an EMBED field naming its workbook, as writeShapeField writes it inline
                  boolean chart = objectType == 3 && !autoLayout && shape.getDataByPointer() instanceof ChartObject;
                  if (chart) {
                     getShape().addChart((ChartObject) shape.getDataByPointer(), shape, attrHelper, 3);
                     writeFieldBegin(58, element, 1);
                     offset = writer.getStreamPosition();
                     writer.writeText(" EMBED MSGraph.Chart.8 \\s ");
                     fieldWriter.addCharRun(element, offset, writer.getStreamPosition(), 0);
                     fieldWriter.objectRef = getShape().getLastId();
                     writeEndOfRun(element, 2);
                     fieldWriter.objectRef = 0;
                     offset = writer.getStreamPosition();
                  }
                  if (commentsEnabled) {
                     deletedShapes.addElement(shape);
                     columnPositions.add(Long.valueOf((offset - 1536) / 2));
                     fieldBuffer.add(objectID);
                  } else if (hasPendingFrame) {
                     shapes.addElement(shape);
                     bodyGroupOffsets.add(Long.valueOf((offset - 1536) / 2 - baseOffset));
                     bodyObjectIds.add(objectID);
                  }
                  int runType;
                  switch (objectType) {
                     case 0:
                     case 1:
                     case 2:
                     case 7:
                     case 8:
                     case 18:
                     case 24:
                     case 28:
                     case 31:
                     case 32:
                        runType = 1;
                        break;
                     case 3:
                     case 4:
                     case 5:
                     case 6:
                     case 9:
                     case 11:
                     case 12:
                     case 13:
                     case 14:
                     case 15:
                     case 16:
                     case 17:
                     case 19:
                     case 20:
                     case 21:
                     case 22:
                     case 27:
                     case 35:
                     case 1001:
                        runType = 2;
                        break;
                     default:
                        return;
                  }
                  writer.writeChar(8);
                  fieldWriter.pictureOffset = 0;
                  fieldWriter.addCharRun(element, offset, offset + 2, runType);
                  if (chart) writeMarkerRecord(element, 1, false);
                  return;
               }
               switch (objectType) {
                  case 0:
                  case 8:
                  case 24:
                  case 31:
                  case 32:
                     break;
                  case 1:
                     if (inTextBox) {
                        return;
                     }
                     if (shape.getRotateAngle() == 0.0F && FcShapeLayout.getConvertType(shape) == 3) {
                        writer.writeChar(1);
                        fieldWriter.pictureOffset = bookmarkSink.getPosition();
                        fieldWriter.addCharRun(element, offset, offset + 2, 5);
                        shapeLayout.writeInlineShape(shape, fieldWriter.pictureOffset, bookmarkSink.getDrawing(), false);
                        return;
                     }
                     writeDrawingField(element, " SHAPE \\* MERGEFORMAT ", shape, 95);
                     return;
                  case 2:
                     writer.writeChar(1);
                     fieldWriter.pictureOffset = bookmarkSink.getPosition();
                     fieldWriter.addCharRun(element, offset, offset + 2, 5);
                     shapeLayout.writeInlineShape(shape, fieldWriter.pictureOffset, bookmarkSink.getDrawing(), false);
                     return;
                  case 7:
                  case 18:
                  case 21:
                  case 22:
                  case 28:
                     if (inTextBox) {
                        return;
                     }
                     writeDrawingField(element, " SHAPE \\* MERGEFORMAT ", shape, 95);
                     return;
                  case 15:
                  case 27:
                     if (inTextBox) {
                        return;
                     }
                     if (shape.getRotateAngle() != 0.0F) {
                        writeDrawingField(element, " SHAPE \\* MERGEFORMAT ", shape, 2);
                        return;
                     }
                     writeShapeField(shape, true, element);
                     return;
                  default:
                     if (inTextBox) {
                        return;
                     }
                     writeShapeField(shape, true, element);
                     return;
               }
               float rotateAngle = shape.getRotateAngle();
               if (rotateAngle == 0.0F || ignoreRotation || inTextBox) {
                  if (commentsEnabled && objectType == 0 && shape.isShapeField()) {
                     writeFieldBegin(95, element, 1);
                     int codeOffset = writer.getStreamPosition();
                     writer.writeText(" SHAPE \\* MERGEFORMAT ");
                     fieldWriter.addCharRun(element, codeOffset, codeOffset + 44, 0);
                     writeEndOfRun(element, 1);
                     int anchorOffset = writer.getStreamPosition();
                     deletedShapes.addElement(shape);
                     columnPositions.add(Long.valueOf((anchorOffset - 1536) / 2));
                     fieldBuffer.add(shape.getObjectID());
                     writer.writeChar(8);
                     fieldWriter.pictureOffset = 0;
                     fieldWriter.addCharRun(element, anchorOffset, anchorOffset + 2, 1);
                     fieldWriter.pictureOffset = 0;
                     int pictureOffset = writer.getStreamPosition();
                     writer.writeText("\u0001");
                     fieldWriter.pictureOffset = bookmarkSink.getPosition();
                     try {
                        ShapeObject copy = createCommentShape(shape);
                        shapeLayout.writeInlineShape(copy, fieldWriter.pictureOffset, bookmarkSink.getDrawing(), false);
                        auxSheet.delCellObject(26, copy.getShapePointer());
                        auxSheet.delCellObject(47, copy.getLayoutPointer());
                        auxSheet.delCellObject(48, copy.getDataPointer());
                     } catch (Exception e) {
                        // the field is still closed when the copy cannot be written
                     }
                     fieldWriter.addCharRun(element, pictureOffset, pictureOffset + 2, 5);
                     fieldWriter.pictureOffset = 0;
                     writeMarkerRecord(element, 1, false);
                     return;
                  }
                  if (!inlineStarted) {
                     writer.startInlineObjects();
                     inlineStarted = true;
                  }
                  writer.writeChar(1);
                  fieldWriter.pictureOffset = bookmarkSink.getPosition();
                  fieldWriter.addCharRun(element, offset, offset + 2, 5);
                  if (ignoreRotation) {
                     shape.setRotateAngle(0.0F);
                  }
                  shapeLayout.writeInlineShape(shape, fieldWriter.pictureOffset, bookmarkSink.getDrawing(), false);
                  if (ignoreRotation) {
                     shape.setRotateAngle(rotateAngle);
                  }
                  return;
               }
               writeDrawingField(element, " SHAPE \\* MERGEFORMAT ", shape, 2);
               return;
            }
            return;
         }
      } catch (Exception e) {
         FcShapeLayout.logException(e);
      }
   }

   // Collects the field marks inside [start, end); needs at least two marks.
   private void collectFieldPositions(long start, long end) {
      try {
         ready = false;
         int size = bodyStarts.size();
         if (size < 2) {
            return;
         }
         recordStarts.clear();
         auxList.clear();
         colIndexes.clear();
         charIndex = 0;
         stackDepth = 0;
         fieldEntries.clear();
         for (int index = 0; index < size; index++) {
            long position = bodyStarts.elementAt(index);
            if (position >= start && position < end) {
               recordStarts.addElement(position);
               auxList.add(anchorList.get(index));
               colIndexes.add(bufferA.get(index));
            }
         }
         int count = recordStarts.size();
         if (count >= 2) {
            ready = true;
            if (start == 1152921504606846976L && end == 3458764513820540928L) {
               mainPositions = new Vector<>(count);
               mainTypes = new IntList(count);
               mainIds = new IntList(count);
               for (int index = 0; index < count; index++) {
                  mainPositions.add(recordStarts.elementAt(index));
                  mainTypes.add(auxList.get(index));
                  mainIds.add(colIndexes.get(index));
               }
            }
         }
      } catch (Exception e) {
         ready = false;
         FcShapeLayout.logException(e);
      }
   }

	private RandomAccessStream dataStream;

	private Vector<Long> objectOffsets;

	private int objectCount;

	private Vector<Long> recordStarts;

	private boolean[] commentStartFlags;

	private Element2 firstRunElement;

	private boolean[] commentEndFlags;

	private Hashtable<Long, Boolean> fieldFlags;

	private boolean inField;

	private boolean[] rangeStartFlags;

	private boolean[] rangeEndFlags;

	private boolean[] commentFlags;

	private int fieldLevel;

	private ArrayList<Long> positions;

	private boolean hasShapes;

	private byte[] buffer;

	private boolean hasHyperlinks;

	private HyperLink hyperlink;

	private boolean inHyperlink;

	private Vector<IntList> lists;

	private String linkTarget;

	private RandomAccessStream tableStream;

	private Hashtable<Integer, Vector<IntList>> listsByType = new Hashtable<>();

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
			this.writeNoteText(chars, offset, element, true);
			return;
		}
		if (AttributeUtil.hasAttributeValue(attributes, 16040, 1, this.document)) {
			this.writeNoteText(chars, offset, element, false);
			return;
		}
		int autoshape = this.attrStyles.getAutoshape(attributes);
		// -2 is the value meaning no autoshape; any other value, including other negatives, goes
		// to writeShape.
		if (autoshape != -2) {
			this.writeShapeObject(element, autoshape);
			return;
		}
		if (this.hasSecondaryObjects) {
			int transitRef = this.attrStyles.getTarget(attributes);
			if (transitRef > 0) {
				this.insertObject(element, transitRef, offset);
				// The mapping is shifted from offset + 1, the position just after the inserted
				// object.
				this.remapSecondId(offset + 1L);
			}
		}
		AttributeSet2 iObject = this.fieldWriter.currentAttributes;
		if (iObject != null && this.attrStyles.getParaSpecialType(iObject) == -48) {
			this.addShapeObject(this.fieldWriter.currentAttributes, element);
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
		this.fieldWriter.currentParagraph = paraElement;
		this.fieldWriter.currentAttributes = this.getExportAttributes(paraElement);
		int mappedStyleIdx = this.attrStyles.getBasedStyle(this.fieldWriter.currentAttributes);
		// A negative based-style index falls back to style 0.
		if (mappedStyleIdx < 0) {
			mappedStyleIdx = 0;
		}
		this.fieldWriter.styleAttributes = (AttributeSet2)this.fieldWriter.styleSets.get(mappedStyleIdx);
		if (this.fieldWriter.styleAttributes == null) {
			this.fieldWriter.styleAttributes = new ESimpleAttributeSet(this.attrStyles.getStyle(mappedStyleIdx));
			this.fieldWriter.styleSets.put(mappedStyleIdx, this.fieldWriter.styleAttributes);
			// built-in styles keep their index, others get the next free one
			this.fieldWriter.styleIndexMap.put(mappedStyleIdx, mappedStyleIdx <= 10 ? mappedStyleIdx : this.fieldWriter.nextStyleIndex++);
			this.fieldWriter.usedStyles.add(mappedStyleIdx);
		}
		Integer mappedValue = (Integer)this.fieldWriter.styleIndexMap.get(mappedStyleIdx);
		mappedStyleIdx = mappedValue != null ? mappedValue : mappedStyleIdx;
		this.fieldWriter.currentStyleIndex = mappedStyleIdx;
		long runStart = paraElement.getStartOffset(this.document);
		// The writer positions before and after the runs bound the character range given to
		// writeParagraph.
		int charRunOffset = this.writer.getStreamPosition();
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
		int charRunEnd = this.writer.getStreamPosition();
		// Rows written from a table pass 11 as the last argument, plain rows pass 0.
		this.fieldWriter.addParagraph(paraElement, mappedStyleIdx, charRunOffset, charRunEnd, boldFont ? 11 : 0);
		endInnerCell();
	}

	/** After the last paragraph of a nested table's cell (writeCellRange sets cancelled): its mark ends the cell. */
	private void endInnerCell() {
		if (this.cancelled) {
			this.fieldWriter.endInnerCell();
			this.cancelled = false;
		}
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
			this.commentIndexes = new int[this.columnTotal];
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
			if (ElementFactory.getAreaType(curStart) < 3458764513820540928L && !TableUtils.isTableElement(firstPara, this.document)
					&& this.addTableGroup(curStart, compose, sheet, worksheet, row, col)) {
				int tableOpenStart;
				int tableLayoutStart;
				// In the grouped table path cancelled is set before anything is written.
				if (this.currentRow > 1) {
					this.cancelled = true;
				}
				tableOpenStart = this.writer.getStreamPosition();
				this.writer.writeChar(8);
				this.fieldWriter.mode = 0;
				this.fieldWriter.styleAttributes = this.fieldWriter.defaultAttributes;
				// The range runs from the mark start to start + 2 and is written with the default
				// attributes set just above.
				this.fieldWriter.addCharRun(null, tableOpenStart, tableOpenStart + 2, 1);
				this.writeAutoshapes(compose, sheet);
				tableLayoutStart = this.writer.getStreamPosition();
				this.writer.writeChar(13);
				this.fieldWriter.addCharRun(null, tableLayoutStart, tableLayoutStart + 2, 0);
				Object tableParaElement = firstPara.clone();
				this.fieldWriter.addParagraph((ParagraphElement)tableParaElement, 0, tableOpenStart, tableLayoutStart + 2, 11);
				this.endInnerCell();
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
		this.currentBuffer.add(this.writer.getCharPosition());
		return prevTableEnd;
	}

	// Summary:
	//   Resets all working lists and vectors used during field writing.
	private void initLists() {
		// Every call replaces the lists with empty ones before insertFieldMarks fills bodyStarts,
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
		this.insertFieldMarks(this.bodyStarts, this.anchorList, this.bufferA, 64);
	}

	// Summary:
	//   Maps the application type of the workbook to a file-kind integer.
	private int getFileKind() {
		int appType = SheetOptions.getDoorsAppType(this.attrProvider);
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
			stream.seek(0);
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
			stream.skipBytes(fontInfo.getKeySize());
			// n is reused here for the file kind.
			n = this.getFileKind();
			stream.skipBytes(n);
			stream.skipBytes(0);
			stream.skipBytes(0);
			stream.writeChars(this.codePage.toCharArray());
			stream.skipTo(0);
			stream.skipBytes(16);
			stream.write(fontInfo.getSalt());
			stream.write(fontInfo.getEncryptedVerifier());
			stream.skipBytes(20);
			stream.write(fontInfo.getVerifierHash());
		}
		catch (Exception exception) {}
	}

	@Override
	public void open() {
		CommonFiles.cleanup();
	}

	// Summary:
	//   Toggles auto-layout mode.
	public void setSubdoc(boolean subdoc) {
		this.autoLayout = subdoc;
	}

	// A sub-document writer uses its own temporary files so it leaves the outer writer's alone.
	private String tempName(String name) {
		return autoLayout ? "sub".concat(name) : name;
	}

	@Override
	public void flush() {
	}

    private boolean[] cellFlags;

    private Element2 tempElement;

    private Vector<DocContext> contexts;

    private boolean[] boundaryStartFlags;

    private boolean[] boundaryEndFlags;

    private boolean[] mergeFlags;

    private int frameCount;

    private int fieldCount;

    private long[][] offsetTable;

    private long[] sortedStarts;

    private long[] sortedEnds;

    private boolean sectionOpen;

    private boolean tableOpen;

    private WriterContext rootEntry;

    private byte[] startTypes;

    private boolean headerOpen;

    private byte[] endTypes;

    private int initialColumnCount;

    private int initialRowCount;

    private int[] sizes = new int[6];


	/**
	 * 释放资源
	 */
	@Override
	public void dispose() {
		try {
			autoLayout = false;
			cacheHelper = null;
			if(auxSheet != null){
			    //删除写入过程中新增的列
				int head=auxSheet.getColumnCount(48);
				if (head > initialColumnCount)
				 for(int i=head-1;i>=initialColumnCount;i--){
				 auxSheet.delCellObject(48, i);
				 }
				 head=auxSheet.getColumnCount(26);
				if (head > initialRowCount)
				 for(int i=head-1;i>=initialRowCount;i--){
				 auxSheet.delCellObject(26, i);
				 }
			}
			attrLib = null;
			document = null;
			objectSource = null;
			auxSheet = null;
			attrProvider = null;
			styleLib = null;
			attrStyles = null;
			cellModel = null;
			if (outputFile != null) {
				outputFile.dispose();
				outputFile = null;
			}
			if (cacheFile != null) {
				cacheFile.dispose();
				cacheFile = null;
			}
			if (indexFile != null) {
				indexFile.dispose();
				indexFile = null;
			}
			if (writer != null) {
				writer.release();
				writer = null;
			}
			if (recordWriter != null) {
				recordWriter.release();
				recordWriter = null;
			}
			if (bookmarkSink != null) {
				bookmarkSink.release();
				bookmarkSink = null;
			}
			if (fieldWriter != null) {
				fieldWriter.release();
				fieldWriter = null;
			}
			if (columnMap != null) {
				columnMap.clear();
				columnMap = null;
			}
			if (groups != null) {
				groups.clear();
				groups = null;
			}
			if (buffers != null) {
				buffers.clear();
				buffers = null;
			}
			if (currentBuffer != null) {
				currentBuffer.release();
				currentBuffer = null;
			}
			if (indexList != null) {
				indexList.clear();
				indexList = null;
			}
			if (picturePaths != null) {
				picturePaths.clear();
				picturePaths = null;
			}
			sourceName = null;
			if (outputStream != null) {
				outputStream.clear();
				outputStream = null;
			}
			cellStrings = null;
			firstElement = null;
			tempElement = null;
			offsetTable = null;
			sizes = null;
			oleWriter = null;
			if (shapeLayout != null)
			{
				shapeLayout.release();
			}
			baseName = null;
			currentRow = 0;
			cancelled = false;
			context = null;
			if (fieldsByOffset != null) {
				fieldsByOffset.clear();
				fieldsByOffset = null;
			}
			if (fieldOffsets != null) {
				fieldOffsets.clear();
				fieldOffsets = null;
			}
			if (auxList != null) {
				auxList.release();
				auxList = null;
			}
			if (colIndexes != null) {
				colIndexes.release();
				colIndexes = null;
			}
			if (offsetFlags != null) {
				offsetFlags.clear();
				offsetFlags = null;
			}
			if (bodyStarts != null) {
				bodyStarts.clear();
				bodyStarts = null;
			}
			if (anchorList != null) {
				anchorList.release();
				anchorList = null;
			}
			if (bufferA != null) {
				bufferA.release();
				bufferA = null;
			}
			if (contexts != null) {
				contexts.clear();
				contexts = null;
			}
			if (commentList != null) {
				commentList.release();
				commentList = null;
			}
			if (drawingList != null) {
				drawingList.release();
				drawingList = null;
			}
			if (fieldIds != null) {
				fieldIds.clear();
				fieldIds = null;
			}
			if (bufferB != null) {
				bufferB.release();
				bufferB = null;
			}
			if (auxRecords != null) {
				auxRecords.release();
				auxRecords = null;
			}
			if (bookmarkStarts != null) {
				bookmarkStarts.clear();
				bookmarkStarts = null;
			}
			if (bookmarkEnds != null) {
				bookmarkEnds.clear();
				bookmarkEnds = null;
			}
			if (bookmarkNames != null) {
				bookmarkNames.clear();
				bookmarkNames = null;
			}
			if (hyperlinkStarts != null) {
				hyperlinkStarts.clear();
				hyperlinkStarts = null;
			}
			if (hyperlinkEnds != null) {
				hyperlinkEnds.clear();
				hyperlinkEnds = null;
			}
			if (nameList != null) {
				nameList.clear();
				nameList = null;
			}
			if (boundaryStarts != null) {
				boundaryStarts.clear();
				boundaryStarts = null;
			}
			if (boundaryEnds != null) {
				boundaryEnds.clear();
				boundaryEnds = null;
			}
			boundaryStartFlags = null;
			boundaryEndFlags = null;
			startTypes = null;
			endTypes = null;
			sortedStarts = null;
			sortedEnds = null;
			names = null;
			startFlags = null;
			endFlags = null;
			hyperLink = null;
			if(altStream !=null){
				altStream.dispose();
			}
			if (headerOut != null) {
				headerOut.dispose();
			}
			if (linkInfoFile != null) {
				linkInfoFile.dispose();
			}
			if (offsetList != null) {
				offsetList.clear();
				offsetList = null;
			}
			if (endOffsets != null) {
				endOffsets.clear();
				endOffsets = null;
			}
			if (fieldStarts != null) {
				fieldStarts.clear();
				fieldStarts = null;
			}
			if (extraOffsets != null) {
				extraOffsets.clear();
				extraOffsets = null;
			}
			if (instructionStrings != null) {
				instructionStrings.clear();
				instructionStrings = null;
			}
			if (cellObjects != null) {
				cellObjects.release();
				cellObjects = null;
			}
			if (offsetMap != null) {
				offsetMap.clear();
				offsetMap = null;
			}
			if (activeRefs != null) {
				activeRefs.clear();
				activeRefs = null;
			}
			footNoteNumbers = null;
			footNoteIds = null;
			elementOffsets = null;
			if (elements != null) {
				elements.clear();
				elements = null;
			}
			endNoteNumbers = null;
			endNoteIds = null;
			frameOffsetsCp = null;
			if (endNotes != null) {
				endNotes.clear();
				endNotes = null;
			}
			comments = null;
			if (authorNames != null) {
				authorNames.clear();
				authorNames = null;
			}
			authorIds = null;
			cellOffsets = null;
			commentIndexes = null;
			cellEnds = null;
			cellFlags = null;
			rowFlags = null;
			mergeFlags = null;
			auxStream = null;
			pendingChars = null;
			if (charBuffers != null) {
				charBuffers.clear();
				charBuffers = null;
			}
			if (embeddedList != null) {
				embeddedList.release();
				embeddedList = null;
			}
			if (shapes != null) {
				shapes.clear();
				shapes = null;
			}
			if (deletedShapes != null) {
				deletedShapes.clear();
				deletedShapes = null;
			}
			if (cursorRanges != null) {
				cursorRanges.release();
				cursorRanges = null;
			}
			headerOffsets = null;
			counts = null;
			if (columnPositions != null) {
				columnPositions.clear();
				columnPositions = null;
			}
			if (fieldBuffer != null) {
				fieldBuffer.release();
				fieldBuffer=null;
			}
			if (bodyGroupOffsets != null) {
				bodyGroupOffsets.clear();
				bodyGroupOffsets = null;
			}
			if (bodyObjectIds != null) {
				bodyObjectIds.release();
				bodyObjectIds=null;
			}
			if (auxFile2 != null) {
				auxFile2.dispose();
			}
			if (auxFile1 != null) {
				auxFile1.dispose();
			}
			listIndexes = null;
			listOrder = null;
			baseElement = null;
			indexes = null;
			calendar = null;
			fibEncoder = null;
			shapeWriter = null;
			if (rootEntry != null) {
				//释放根目录下各个流
				WriterContext current = rootEntry.getChild(0);
				DirectoryEntry obj = null;
				while (current != null) {
					obj = (DirectoryEntry) current.getData();
					RandomAccessStream raf = obj.getStream();
					if (raf != null) {
						raf.dispose();
					}
					current = current.next();
				}
			}
			attrHelper = null;
			codePage = null;
		}catch(Exception e){
			FcShapeLayout.logException(e);
		}

	}

    /**
     * 排序并写入名称及起止偏移量
     * @param offs 
     */
    protected void sortAndWriteEntries(Vector<IntList>[] offs) {
    	try{
        int size = nameList.size();
        if (size < 1) {
            return;
        }
        String name;
        int p, p2;
        names = new String[size];
        sortedStarts = new long[size];
        sortedEnds = new long[size];
        startTypes = new byte[size];
        endTypes = new byte[size];
        for (int i = 0; i < size; ++i) {
            names[i] = nameList.elementAt(i);
            sortedStarts[i] = hyperlinkStarts.elementAt(i).longValue();
            sortedEnds[i] = hyperlinkEnds.elementAt(i).longValue();
        }
        resolveChains(offs, size, sortedStarts, sortedEnds, startTypes, endTypes);//调整起止偏移量
        for (int i = 0; i < size - 1; ++i) {
            p2 = i;
            for (int j = i + 1; j < size; ++j) {
                if (sortedEnds[j] < sortedEnds[p2]) {
                    p2 = j;
                }
            }
            if (p2 != i) {
                long aa = sortedEnds[p2];
                sortedEnds[p2] = sortedEnds[i];
                sortedEnds[i] = aa; //交换结束偏移量
                name = names[p2];
                names[p2] = names[i];
                names[i] = name; //交换名称
                aa = sortedStarts[p2];
                sortedStarts[p2] = sortedStarts[i];
                sortedStarts[i] = aa;
                byte bb = startTypes[p2];
                startTypes[p2] = startTypes[i];
                startTypes[i] = bb;
                bb = endTypes[p2];
                endTypes[p2] = endTypes[i];
                endTypes[i] = bb;
            }
        }

        //记录各项在按结束偏移量排序后的位置
        int[] indice = new int[size];
        for (int i = 0; i < size; ++i) {
            indice[i] = i;
        }
        for (int i = 0; i < size - 1; ++i) {
            p = i;
            for (int j = i + 1; j < size; ++j) {
                if (sortedStarts[j] < sortedStarts[p]) {
                    p = j;
                }
            }
            if (p != i) {
                long aa = sortedStarts[p];
                sortedStarts[p] = sortedStarts[i];
                sortedStarts[i] = aa;
                name = names[p];
                names[p] = names[i];
                names[i] = name; //交换名称
                p2 = indice[p];
                indice[p] = indice[i];
                indice[i] = p2;
                byte bb = startTypes[p];
                startTypes[p] = startTypes[i];
                startTypes[i] = bb;
                bb = endTypes[p];
                endTypes[p] = endTypes[i];
                endTypes[i] = bb;
            }
        }

        int[] values = recordWriter.encodeNames(size, names);
        if (values != null) {
            writer.setFibPointer(322, values);
        }
        values = recordWriter.encodeStarts(columnCount, size, sortedStarts, indice, startTypes, endTypes);
        if (values != null) {
            writer.setFibPointer(330, values);
        }
        values = recordWriter.encodeEnds(columnCount, size, sortedEnds);
        if (values != null) {
            writer.setFibPointer(338, values);
        }
	   }catch(Exception e){
		  FcShapeLayout.logException(e);
		}
    }

    
    @Override
    public byte[] toBytes() {
    	return outBytes;
    }

    
    @Override
	public boolean writeTo(Object template, File outStream, String fileName) throws Exception {
    	if(template ==null){
    		return false;
    	}
    	try{
    	oleWriter = new CompoundDocumentWriter();
    	sourceName =outStream.getAbsolutePath();
    	this.document = (WPDocument) template;
    	objectSource = document.getSysSheet();
    	auxSheet = document.getAuxSheet();
        if (objectSource == null || auxSheet == null) {
            return false;
        }
        attrProvider = objectSource.getParent();
        attrLib = attrProvider.getSharedAttrLib();
        styleLib = attrProvider.getDocumentInfo();
        attrStyles = (WPStyleManager) document.getAttributeStyleManager();
        controller = TextControl.getInstance().getEWord(document);
        
        initialColumnCount=auxSheet.getColumnCount(48);
        initialRowCount=auxSheet.getColumnCount(26);
        
        if (BitFlags.tempFolder == null) {
            BitFlags.createTempFolder();
        }
        cacheFile = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, tempName("data.txt")), "rw", false);
        outputFile = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, tempName("wordDoc.txt")), "rw",  MainControl.isWeb);
        indexFile = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, tempName("table.txt")), "rw", false);
        RandomAccessStream sumInfo = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, tempName("sumInfo.txt")), "rw", false);
        RandomAccessStream docSumInfo = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, tempName("docSumInfo.txt")), "rw", false);
        RandomAccessStream compObj = BitFlags.open(BitFlags.getFile(BitFlags.tempFolder, tempName("compObj.txt")), "rw", false);

        DirectoryEntry rootEntry1 = new DirectoryEntry();
        rootEntry1.setName("Root Entry");
        rootEntry1.setType(5);
        rootEntry1.setFlags(EntryConstants.ROOT_FLAGS);
        rootEntry = new WriterContext(rootEntry1);
        attrHelper = oleWriter.createEntry("ObjectPool", 1, null, -1, 0);
        WriterContext tableEntry = oleWriter.createEntry("1Table", 2, indexFile, -1, 0);//表格流，文件名为table.txt
        rootEntry.addChild(tableEntry);
        
        WriterContext macos;
        fibEncoder = new NameManager();
        if ((macos = fibEncoder.createStorage(attrProvider, objectSource.getID(), "Macros")) != null) {
            rootEntry.addChild(macos);
        }
        rootEntry.addChild(oleWriter.createEntry("\u0001CompObj", 2, compObj, -1, 0));//CompObj流，文件名为compObj.txt
        rootEntry.addChild(oleWriter.createEntry("WordDocument", 2, outputFile, 0, 0));//Word文档流，文件名为wordDoc.txt
        rootEntry.addChild(oleWriter.createEntry("\u0005SummaryInformation", 2, sumInfo, -1, 0));//摘要信息流，文件名为sumInfo.txt
        rootEntry.addChild(oleWriter.createEntry("\u0005DocumentSummaryInformation", 2, docSumInfo, -1, 0));//文档摘要信息流，文件名为docSumInfo.txt
        DoorsRegistry.register(attrProvider);
        SummaryWriter somm = new SummaryWriter();
        somm.write(sumInfo, attrProvider, false);
        somm.setMode(1);
        somm.write(docSumInfo, attrProvider, false);
        somm.setMode(0);
        compObj.write(FieldChars.COMP_OBJ);
        
        baseName = this.attrProvider.getDisplayName();
        if (baseName != null && baseName.length() > 0) {
            int tt = SheetOptions.getDoorsAppType(attrProvider);
            if (tt == 1) {
                encryptionMode = 1;
                indexFile.seek(0);
                indexFile.fillByte(52, (byte) 0);
            } else if (tt >= 2 && tt <= 9) {
                encryptionMode = 3;
                codePage = FieldChars.TYPE_NAMES[tt];
                indexFile.seek(0);
                indexFile.fillByte(codePage.length() * 2 + 106, (byte) 0);
            } else {
                encryptionMode = 0;
            }
        }
        writeDocument();
        if (baseName != null && baseName.length() > 0) {
            writeEncryptionInfo();
        }
        oleWriter.collect(attrHelper);
        if (attrHelper.getChildCount() > 0) {
            rootEntry.insertChild(attrHelper, macos == null ? 2 : 3);
        }
        if (cacheFile.getLength() > 0) {
            WriterContext writeContext = oleWriter.createEntry("Data", 2, cacheFile, 1, 0);
            rootEntry.insertChild(writeContext, 0);//名称为Data
            ((DirectoryEntry) tableEntry.getData()).setSequence(2);
            oleWriter.setSequence(2);
        } else {
            ((DirectoryEntry) tableEntry.getData()).setSequence(1);
            oleWriter.setSequence(1);
        }
        boolean ff = oleWriter.save(rootEntry, outStream, MainControl.isWeb, MainControl.isbyteArrayMode());
        outBytes = oleWriter.getBytes();
        return ff;
    	}catch(Exception e){
    		FcShapeLayout.logException(e);
    	}
    	return false;
	}

    // 收集两组标记都为真的项，输出它们的起止偏移
    protected void writeSelected(Vector<IntList>[] useArrays) {
        // Any exception is logged and swallowed, so records already written before a failure stay
        // written and the caller is not told.
        try {
        if (enabled) {
            IntList optimizedRanges = new IntList();
            int mergedCount = 0;
            // rangeStartFlags, rangeEndFlags, boundaryStarts and boundaryEnds must each have at least
            // rangeCount entries, indexed by range.
            for (int i = 0; i < rangeCount; i++) {
                if (rangeStartFlags[i] && rangeEndFlags[i]) {
                    // Indexes are added in ascending order, so the output keeps range order. With
                    // start flags {T,T,F} and end flags {T,F,T}, only index 0 is kept and mergedCount is 1.
                    optimizedRanges.add(i);
                    mergedCount++;
                }
            }
            // When no range passes both flags, no record is written at all.
            if (mergedCount > 0) { 
                long[] startOffsets = new long[mergedCount];
                long[] endOffsets = new long[mergedCount];
                byte[] activeFlags = new byte[mergedCount];
                byte[] hiddenFlags = new byte[mergedCount];
                for (int i = 0; i < mergedCount; i++) {
                    int rectIndex = optimizedRanges.get(i);
                    startOffsets[i] = boundaryStarts.get(rectIndex);
                    endOffsets[i] = boundaryEnds.get(rectIndex);
                }
                // Runs before encoding, so the records see the offsets and flags as resolveChains
                // leaves them.
                resolveChains(useArrays, mergedCount, startOffsets, endOffsets, activeFlags, hiddenFlags);
                // Count, starts and ends are written in this order, all sized by the same
                // mergedCount.
                writer.setFibPointer(1282, recordWriter.encodeCount(mergedCount));
                writer.setFibPointer(1290, recordWriter.encodeStarts(columnCount, mergedCount, startOffsets, activeFlags, hiddenFlags));
                writer.setFibPointer(1298, recordWriter.encodeEnds(columnCount, mergedCount, endOffsets));
            }
        }
        } catch (Exception e) {
            FcShapeLayout.logException(e); 
        }
    }

	private boolean[] rangeUsed;

	private boolean[] rangeKept;

	
	/**
	 * Created on first call; later calls return the same instance.
	 */
	public ShapeList getShape() {
		if (shapeWriter == null) {
			shapeWriter = new ShapeList();
		}
		return shapeWriter;
	}
}
