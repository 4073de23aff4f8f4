package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeObject;
import app.solid.BulletCellObject;
import app.solid.ListLevel;
import app.util.ErrorLogger;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.fc.document.CompoundDocumentReader;
import emo.fc.document.NameManager;
import emo.fc.document.SummaryInfoReader;
import emo.frame.shape.FcShapeLayout;
import emo.frame.shape.ShapeReader;
import emo.main.MainControl;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {
    private RandomAccessStream stream;
    private RandomAccessStream auxStream;
    private RandomAccessStream dataStream;
    private RunReader lastObject;
    public String fileName = "";
    private String filePath;
    private DoorsWorkbook binder;
    public DoorsSheet cellHost;
    protected DoorsSheet auxRange;
    public WPDocument document;
    public boolean[] bookmarkFlags;
    protected ListEntry[] fonts;
    protected String[] fieldNames;
    public Vector<String> cellTexts;
    public CompoundDocumentReader editorC;
    protected WPStyleManager styleManager;
    protected boolean hasColumnNames;
    protected SharedAttrLib attrSource;
    protected ParagraphReader linker;
    protected CellStates cellStates;
    protected Fib config;
    private short flagBits;
    protected boolean macrosPresent;
    private byte[] buffer;
    private byte[] blockBuffer;
    protected int colCount;
    protected int charOffset;
    private FieldParser currentLine;
    private int offsetIndex;
    private RunReader currentRun;
    private int bufferPos = 0;
    private int blockPos2;
    private int counterX = 0;
    private int counterY = 0;
    private int counterZ = 0;
    private int counterB = 0;
    private int counterC = 0;
    private int counterD = 0;
    private int counterE = 0;
    private int counterF = 0;
    private int counter;
    private int baseYPrev = 111;
    private int baseY = 111;
    protected int viewType;
    protected int[] lineStarts;
    private Vector<int[]> intArrays;
    protected LinkedList<ShapeObject> pendingLinks;
    protected ShapeReader shapeHelper;
    public int[] breakPositions;
    private IntList breakPoints;
    public int bookmarkCount;
    public int[] bookmarkLevels;
    public long[] bookmarkStarts;
    protected boolean bookmarkFlag;
    public Vector<Long> bookmarkPositions;
    private boolean columnsInit;
    private ArrayList<ObjectRef> pendingParts;
    private ArrayList<ParseState> nodeQueue;
    private ArrayList<FieldParser> outputMarks;
    protected boolean hasCellMeta;
    protected boolean hasLayoutFlag;
    private Hashtable<Integer, IntList> cellCache = new Hashtable<>();
    public Hashtable<Integer, Long> cellStartPositions;
    public int cellCounter;
    public HyperLink hyperLink;
    public Vector<Long> longs;
    private IntList commonObj;
    protected int offsetC;
    private int commentLevel;
    private ArrayList<TabStop> blockList;
    private int lastIndex;
    private ReadContext readContext;
    private boolean buildAll;
    private ErrorSink.ChangeLog changeLog = new ErrorSink.ChangeLog();

    @Override // app.convert.DocBuilder
    public DoorsWorkbook getBinder() {
        return this.binder;
    }

    @Override // app.convert.DocBuilder
    public ErrorSink.ChangeLog getDos() {
        return this.changeLog;
    }

    @Override // app.convert.DocBuilder
    public int getPartCount() {
        return 4;
    }

    @Override // app.convert.DocBuilder
    public int getType() {
        return 0;
    }

    @Override // app.convert.DocBuilder
    public void buildPart(int index) throws Exception {
        this.macrosPresent = false;
        try {
            this.flagBits = this.editorC.getSectorSize();
            this.stream = this.editorC.getStream("WordDocument");
            if (this.stream == null) {
                throw new ConvertException(3);
            }
            this.config = new Fib(this.stream);
            this.dataStream = this.editorC.getStream(this.config.useTable1 ? "1Table" : "0Table");
            if (this.dataStream == null) {
                throw new ConvertException(3);
            }
            this.auxStream = this.editorC.getStream("Data");
            if (index == 1) {
                this.cellHost = DoorsRegistry.createMainSheet(this.filePath);
            } else {
                this.cellHost = DoorsRegistry.createSheet(this.filePath);
            }
            if (this.cellHost == null) {
                return;
            }
            if (this.editorC.isItemStorage()) {
                this.cellHost.setScrap(true);
            }
            this.auxRange = this.cellHost.getAuxSheet();
            this.cellHost.setSaveFlag(false);
            this.auxRange.setSaveFlag(false);
            this.binder = this.cellHost.getParent();
            this.attrSource = this.binder.getSharedAttrLib();
            if (index == 1) {
                String title = this.editorC.getTitle();
                if (title != null) {
                    this.binder.setPassword(title);
                    int a = this.editorC.getKeyA();
                    SheetOptions.setDoorsLimit(this.binder, a);
                    if (a >= 2 && a <= 9) {
                        SheetOptions.setDoorsCount(this.binder, this.editorC.getKeyB());
                    }
                }
                if (this.editorC.getFileFlags() == 2) {
                    SheetOptions.setMainSaved(this.binder, true);
                    this.binder.setProtected(true);
                } else if (this.editorC.getFileFlags() == 1 && this.editorC.getPassword() != null) {
                    this.binder.setFilePath(this.editorC.getPassword());
                }
                CompoundDocumentReader er = this.editorC;
                RandomAccessStream s1 = er.getStream("\u0005SummaryInformation");
                RandomAccessStream s2 = er.getStream("\u0005DocumentSummaryInformation");
                SummaryInfoReader docMeta = new SummaryInfoReader(this.binder);
                if (s1 != null) {
                    docMeta.read(s1, 1, 1);
                    s1.close();
                }
                if (s2 != null) {
                    docMeta.read(s2, 0, 1);
                    s2.close();
                }
                docMeta.apply();
            } else if (this.editorC.getTitle() != null || this.editorC.getFileFlags() == 1 && this.editorC.getPassword() != null) {
                this.cellHost.setMSPassword(true);
            }
            this.document = (WPDocument) TextControl.getInstance().getDocument(this.cellHost, -1);
            TextControl.getInstance().registerdocSheetForWP(this.document, this.cellHost);
            this.styleManager = (WPStyleManager) this.document.getAttributeStyleManager();
            this.linker = new ParagraphReader(this);
            this.cellStates = new CellStates(this, this.config, this.dataStream, this.stream);
            if (!MainControl.forEIOConvert) {
                NameManager nm = new NameManager();
                nm.readMacros(this.binder, this.cellHost.getID(), this.editorC, "Macros");
                if (this.config.fibVersion > 10) {
                    byte[] b = this.cellStates.readFibBytes();
                    if (b != null) {
                        nm.storeBytes(this.binder, this.cellHost.getID(), b, "VBA_DOC_FIB");
                    }
                }
            }
            initReader();
            this.fonts = this.cellStates.readListEntries();
            this.macrosPresent = this.cellStates.hasMacros();
            this.cellStates.readFontTable();
            int count = this.cellStates.fontNames.size();
            if (count > 0) {
                this.offsetC = this.attrSource.addFontNames(this.cellStates.fontNames.toArray(new String[count]));
                FontUtil.registerFonts(this.binder, this.cellStates.fontInfos.toArray(new FontInfo[count]));
            }
            this.cellStates.readStyles();
            if (this.config.tableDataSize > 0) {
                try {
                    loadTableData();
                } catch (Exception e) {
                    FcShapeLayout.logException(e);
                }
            }
            this.cellStates.readSettings();
            this.hasLayoutFlag = this.cellStates.hasLayoutFlag();
            this.hasCellMeta = this.cellStates.hasCellMeta();
            this.hasColumnNames = this.cellStates.hasColumnNames();
            this.cellStates.readDocumentProperties();
            this.cellStates.applyTo(this.document);
            this.cellStates.readLists();
            this.lineStarts = this.cellStates.readLineStarts();
            if (this.cellStates.sectionTable == null && this.config.sectionTableSize > 0) {
                this.cellStates.readSectionTable();
            }
            if (this.cellStates.noteTable == null && this.config.noteTableSize > 0) {
                this.cellStates.readNoteTable();
            }
            this.breakPositions = this.cellStates.readBreakPositions();
            if (this.config.drawingSize != 0) {
                this.shapeHelper = new ShapeReader(this.config, this.stream, this.dataStream, this.auxStream, this.auxRange, this.document, getShapeL());
                this.shapeHelper.read();
            }
            this.blockBuffer = new byte[this.flagBits];
            this.buffer = new byte[this.flagBits];
            if (this.config.isComplex) {
                TextUtils2.prepareBody(this.document, this.cellHost, this.baseY);
                this.baseY += 6;
                this.baseYPrev = this.baseY;
                this.baseY = 111;
                this.baseYPrev = 111;
                this.charOffset = 0;
                this.currentRun = null;
                this.currentLine = null;
                this.offsetIndex = 0;
                this.colCount = 0;
                this.counterX = 0;
                this.counterY = 0;
                this.counterZ = 0;
                this.bufferPos = 0;
                this.counterB = 0;
                this.counterC = 0;
                this.counterD = 0;
                this.counterE = 0;
                this.counterF = 0;
                this.counter = 0;
                prepareLevel(0);
                storeParagraphCell(ElementFactory.createElement(this.document, this.cellStates.attributeSets[this.commentLevel], this.baseYPrev, this.baseY), this.commentLevel, this.cellHost);
                if (this.cellStates.attributeSets.length > this.commentLevel + 1) {
                    this.cellStates.setNextAttributes(this.cellStates.attributeSets[this.commentLevel + 1]);
                }
                if (this.buildAll) {
                    setKeepLines(false);
                }
                layoutComments(Integer.MAX_VALUE, false);
                return;
            }
            layoutBlocks();
            this.baseY = 111;
            this.baseYPrev = this.baseY;
            this.charOffset = 0;
            this.currentRun = null;
            this.currentLine = null;
            this.offsetIndex = 0;
            this.colCount = 0;
            this.counterX = 0;
            this.counterY = 0;
            this.counterZ = 0;
            this.bufferPos = 0;
            this.counterB = 0;
            this.counterC = 0;
            this.counterD = 0;
            this.counterE = 0;
            this.counterF = 0;
            this.counter = 0;
            prepareLevel(0);
            storeParagraphCell(ElementFactory.createElement(this.document, this.cellStates.attributeSets[this.commentLevel], this.baseYPrev, this.baseY), this.commentLevel, this.cellHost);
            if (this.cellStates.attributeSets.length > this.commentLevel + 1) {
                this.cellStates.setNextAttributes(this.cellStates.attributeSets[this.commentLevel + 1]);
            }
            if (this.buildAll) {
                setKeepLines(false);
                layoutComments(Integer.MAX_VALUE, false);
            } else {
                layoutComments(30, false);
            }
        } catch (ConvertException exp) {
            throw exp;
        } catch (Exception exp2) {
            FcShapeLayout.logException(exp2);
            ErrorLogger.writeException(exp2);
            throw new ConvertException(3);
        }
    }

    @Override // app.convert.DocBuilder
    public boolean isBuildAll() {
        return this.buildAll;
    }

    public int ensureColumnStyle() {
        int cols = this.auxRange.getColumnCount(52);
        if (!this.columnsInit) {
            this.columnsInit = true;
            BulletCellObject bco = new BulletCellObject();
            bco.setColumn(cols);
            bco.setKind((byte) 0);
            this.auxRange.setCellObjectForFC(52, cols, bco);
            ListLevel column = new ListLevel();
            column.setIndent(18.0f);
            column.setBulletText(new char[1]);
            byte[] nums = new byte[9];
            nums[0] = 1;
            column.setLevelNumbers(nums);
            column.setFlags(Byte.MAX_VALUE);
            this.auxRange.setCellObjectForFC(53, cols, column);
            for (int i = 1; i < 9; i++) {
                this.auxRange.setCellObjectForFC(i + 53, cols, column.clone());
            }
            cols++;
        }
        return cols;
    }

    public void addPieces(ObjectRef[] o) {
        for (int i = 0; i < o.length; i++) {
            if (o[i] != null) {
                this.pendingParts.add(o[i]);
            }
        }
    }

    public void addRecordParts(FieldParser m) {
        if (m.sink.tabStops != null) {
            for (TabStop bb : m.sink.tabStops) {
                if (bb != null) {
                    if (bb.anchorRef != null) {
                        this.pendingParts.add(bb.anchorRef);
                    }
                    if (bb.textRef != null) {
                        this.pendingParts.add(bb.textRef);
                    }
                    if (bb.styleRef != null) {
                        this.pendingParts.add(bb.styleRef);
                    }
                    if (bb.headerRef != null) {
                        this.pendingParts.add(bb.headerRef);
                    }
                    if (bb.rowRef != null) {
                        this.pendingParts.add(bb.rowRef);
                    }
                    if (bb.shapeRef != null) {
                        this.pendingParts.add(bb.shapeRef);
                    }
                    this.blockList.add(bb);
                }
            }
        }
        if (m.sink.refs != null) {
            for (int i = 0; i < m.sink.refs.length; i++) {
                if (m.sink.refs[i] != null) {
                    this.pendingParts.add(m.sink.refs[i]);
                }
            }
        }
        this.nodeQueue.add(m.sink);
        this.outputMarks.add(m);
    }

    public void addSectionRecord(FieldParser m) {
        if (m.sink != null) {
            this.nodeQueue.add(m.sink);
        }
        this.outputMarks.add(m);
    }
}
