package emo.fc.f.writer;

import app.convert.DocBuilder;
import app.convert.RandomAccessStream;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Element2;
import emo.commonkit.TextAttrUtil;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.CellState;
import emo.fc.LayoutEngine;
import emo.frame.shape.ShapeFactory;
import emo.frame.shape.ShapeUtil;
import emo.graphics.objects.SolidObject;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {
    protected int ascentHeight;
    protected int blockDepth;
    protected String[] authorAbbrs;
    private int elementCount;
    protected ListEntry[] fonts;
    protected int rowLimit;
    private int commentIndex;
    protected String[] authorNames;
    protected long[] blockStarts;
    private long endPosition;
    protected long[] blockEnds;
    private long anchorOffset;
    private long anchorLimit;
    private long levelKeyA;
    private long levelKeyB;
    protected IntList commentOffsets;
    public WPDocument document;
    protected Vector<Long> commentTimes;
    public DoorsSheet cellHost;
    private Vector<FieldParser> itemVector;
    protected DoorsSheet auxRange;
    protected boolean commentsInit;
    protected SharedAttrLib attrSource;
    public boolean bookmarkFlag2;
    private ShapeFactory shapeLayout;
    protected int bookmarkIndex;
    protected WPStyleManager styleManager;
    public boolean hasBookmarks;
    protected int bookmarkIndex2;
    protected LayoutEngine layoutA;
    public String[] bookmarkNames;
    protected IntList bufferE;
    public long[] bookmarkStarts;
    protected IntList bufferF;
    private RandomAccessStream stream;
    protected CellState layoutB2;
    public long[] bookmarkEnds;
    protected IntList bookmarkTable;
    protected IntList bufferH;
    private RandomAccessStream auxStream;
    private int blockPos;
    protected Fib config;
    public boolean[] bookmarkStartOpen;
    private int blockPos2;
    protected CellStates cellStates;
    public boolean[] bookmarkEndOpen;
    public Hashtable<Integer, Long> cellStartPositions;
    public boolean[] bookmarkDone;
    public Hashtable<Integer, Long> cellEndPositions;
    private FieldParser currentLine;
    private int currentLevel;
    public int[] bookmarkKinds;
    private RunReader currentRun;
    public int bookmarkCount;
    protected Hashtable<Integer, Integer> cellIndexMap;
    private short flags;
    public Vector<Long> bookmarkPositions;
    protected boolean bookmarkFlag;
    protected int[] lineStarts;
    private Vector completedLines2;
    public IntList bufferD;
    private ArrayList<ShapeObject> floatingObjects;
    private int commentLevel;
    public IntList bufferC;
    public ArrayList<int[]> rangeList;
    private int offsetIndex;
    protected int charOffset;
    private Vector<BasicRange> ranges;
    protected int rowOffset;
    public int[] breakPositions;
    protected int altOffset;
    public int rangeCount;
    int cellSeen;
    protected int layoutY;
    protected int pageLimit;
    protected float[] floatsB;
    protected int layoutWidth;
    protected int baseCol;
    protected int columnIndex;
    protected long currentFlags;
    protected int offsetB;
    private int baseY = 111;
    private int baseY2 = 111;
    private boolean autoFlag = true;
    private Vector<FieldParser> completedLines = new Vector<>();
    private Vector<FieldParser> bodyRuns = new Vector<>();
    protected int commentLength = -1;
    /**
     * The high 32 bits number the current text block and the low 32 bits hold the offset inside
     * it. Masking with 0xFFFFFFFF00000000L goes back to the block's start.
     */
    private long cursorFlags = 5764607523034234880L;
    /**
     * This is the first row of the next box element. After each box, baseGap and auxRowCount both
     * move to the row after its last row.
     */
    protected int baseGap = 251;
    private int auxRowCount = 251;
    private HandlerLists[] cellLayouts = null;
    /**
     * Index i stands for break slot i + 1; only slots 1 to 6 are looked up.
     */
    private boolean[] handlerTypesSet = new boolean[6];
    private int contentHeight = 0;
    private int itemIndex = 0;
    private int auxRowCount2 = 0;

    // Reads the next paragraph and handles it according to the story it belongs to.
    private void layoutNextItem() {
        // sectionOf picks the story from the character offset. Any value outside 0 to 6 returns at
        // once and leaves currentLine as it is.
        int sectionIdx = this.sectionOf(this.charOffset);
        switch (sectionIdx) {
            case 0: {
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 0, this.endPosition, this.charOffset);
                // The position advances whether or not parsing succeeded.
                this.charOffset += this.currentLine.offset;
                if (!ok) {
                    return;
                }
                this.endPosition = this.emitLine(this.endPosition, 0, true);
                // Reaching the next boundary in lineStarts closes the current section.
                if (this.charOffset == this.lineStarts[this.commentLevel + 1]) {
                    long rewound = this.endPosition;
                    this.endPosition = this.restoreSavedPosition(rewound, 0, true, null);
                    if (this.config.applyParaFormat) {
                        this.applyParagraphAttrs(this.fonts[this.offsetIndex], this.cellStates.sectionAttrs[this.commentLevel]);
                    }
                    Element2 elem = ElementFactory.createElement(this.document, this.cellStates.sectionAttrs[this.commentLevel], this.baseY2, this.baseY);
                    this.storeParagraphCell(elem, this.commentLevel, this.cellHost);
                    // The last section has no following attributes, so the current ones stay in
                    // place.
                    if (this.cellStates.sectionAttrs.length > this.commentLevel + 1) {
                        this.cellStates.setCurrent(this.cellStates.sectionAttrs[this.commentLevel + 1]);
                    }
                    this.baseY2 = this.baseY;
                    // commentLevel stops at lineStarts.length - 2, which keeps
                    // lineStarts[commentLevel + 1] inside the array for the check above.
                    if (this.commentLevel + 1 + 1 != this.lineStarts.length) {
                        this.commentLevel++;
                    }
                }
                // Only a tracking line is released at the end. Otherwise currentLine stays set for
                // the caller.
                if (this.currentLine == null || !this.currentLine.tracking) return;
                break;
            }
            case 1: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 1, this.levelKeyA, this.rowOffset);
                this.charOffset += this.currentLine.offset;
                this.rowOffset += this.currentLine.offset;
                // Every line is kept, but levelKeyA only moves past a line that parsed.
                this.completedLines.addElement(this.currentLine);
                if (ok) {
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        this.levelKeyA += this.currentLine.runs.elementAt(j).baseOffset;
                    }
                    break;
                }
                break;
            }
            case 2: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                int len = this.currentLine.totalLength();
                if (this.breakPositions == null) {
                    this.charOffset += len;
                    return;
                }
                // The character just before pageLimit is stepped over without parsing.
                if (this.charOffset == this.pageLimit - 1) {
                    this.charOffset = this.pageLimit;
                    return;
                }
                if (this.cellLayouts == null) {
                    // The array is created once, with one slot fewer than there are cell entries.
                    this.cellLayouts = new HandlerLists[this.cellStates.getEntries().length - 1];
                }
                int prevSeen = this.cellSeen;
                // This loop passes every break position that cellSeen has already reached. Each
                // passed slot from 1 to 6 whose handler type was never set still takes a position.
                // Slots 1, 2 and 5 bump anchorOffset, and the others bump anchorLimit.
                while (this.ascentHeight < this.breakPositions.length) {
                    if (this.cellSeen < this.breakPositions[this.ascentHeight]) break;
                    if (this.ascentHeight > 0 && this.ascentHeight < 7 && !this.handlerTypesSet[this.ascentHeight - 1]) {
                        switch (this.ascentHeight) {
                            case 1: case 2: case 5:
                                ++this.anchorOffset;
                                break;
                            default:
                                ++this.anchorLimit;
                        }
                    }
                    ++this.ascentHeight;
                }
                // Once past the last break position, the text belongs to no cell and is skipped.
                if (this.ascentHeight == this.breakPositions.length) {
                    this.charOffset += len;
                    return;
                }
                this.cellSeen += len;
                ParseState sink = this.currentLine.sink;
                this.currentLevel = sink != null ? sink.level : 0;
                // This uses the same grouping as the loop above. Slots 1, 2 and 5 read positions
                // from anchorOffset, the others from anchorLimit.
                int handlePos = this.ascentHeight % 6;
                this.currentFlags = (handlePos == 5 || handlePos == 2 || handlePos == 1) ? this.anchorOffset : this.anchorLimit;
                // There are six slots per cell type, and an index one past the end is pulled back
                // to the last type. For example, ascentHeight 7 gives type 1, which becomes 0 when
                // cellLayouts has a single entry. Integer division makes ascentHeight 0 give type
                // 0.
                int cellType = (this.ascentHeight - 1) / 6;
                if (cellType > this.cellLayouts.length - 1) {
                    --cellType;
                }
                // A single character that lands exactly on a break position is consumed without
                // being parsed.
                if (this.cellSeen == this.breakPositions[this.ascentHeight] && len == 1) {
                    ++this.charOffset;
                    break;
                }
                // prevSeen is the count before this paragraph was added, which is where its text
                // starts.
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 2, this.currentFlags, prevSeen);
                this.charOffset += this.currentLine.offset;
                // Text up to the first break position, or a paragraph that fails to parse,
                // registers no handler and leaves currentLine set.
                if (this.breakPositions != null && (this.cellSeen <= this.breakPositions[0] || !ok)) {
                    return;
                }
                int handlerSlot = this.ascentHeight % 6;
                this.registerHandler(cellType, handlerSlot);
                if (this.currentLine == null) break;
                this.advanceOffsets(handlerSlot);
                break;
            }
            case 3: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                if (!this.commentsInit) {
                    this.commentsInit = true;
                    this.syncRanges();
                }
                // At the start of a comment the low word is zero; reserve room for its label.
                if ((this.cursorFlags & 0xFFFFFFFF00000000L) == this.cursorFlags) {
                    int authorAbbrLen = 0;
                    if (this.authorAbbrs != null && this.authorAbbrs.length > this.commentIndex) {
                        authorAbbrLen = this.authorAbbrs[this.commentIndex].length();
                    }
                    this.commentLength = authorAbbrLen + 1;
                    String label = "批注[" + Integer.toString(this.commentIndex + 1) + "]:";
                    this.commentLength += label.length();
                    this.cursorFlags += (long)this.commentLength;
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 3, this.cursorFlags, this.elementCount);
                if (ok) {
                    // The final entry of commentOffsets has no following start. Lines read while
                    // commentIndex points at it are never collected.
                    if (this.commentIndex < this.commentOffsets.size() - 1) {
                        this.itemVector.addElement(this.currentLine);
                    }
                    int highWater = this.currentLine.runs.size();
                    for (int ri = 0; ri < highWater; ++ri) {
                        RunReader rr = this.currentLine.runs.elementAt(ri);
                        this.cursorFlags += rr.baseOffset;
                    }
                }
                this.charOffset += this.currentLine.offset;
                this.elementCount += this.currentLine.offset;
                try {
                    int markerSize;
                    if (this.commentIndex < this.commentOffsets.size() - 1) {
                        markerSize = this.commentOffsets.get(this.commentIndex + 1);
                    } else {
                        markerSize = -1;
                    }
                    if (this.elementCount == markerSize && this.itemVector.size() > 0) {
                        String authorName = this.commentIndex < this.authorNames.length
                                ? this.authorNames[this.commentIndex] : "Unknown";
                        RunReader bms = this.borrowRun();
                        bms.chars = new char[]{7};
                        bms.baseOffset = 1;
                        this.styleManager.setCommentHidden(bms.attributes, true);
                        Vector<RunReader> iht = this.itemVector.elementAt(0).runs;
                        // This hidden one-character run is the first thing added to the first
                        // collected line.
                        iht.insertElementAt(bms, 0);
                        RunReader denseFlag = this.borrowRun();
                        String authorAbb = this.authorAbbrs != null && this.authorAbbrs.length > this.commentIndex
                                ? this.authorAbbrs[this.commentIndex] : "";
                        String commentLabel = "批注[" + authorAbb + Integer.toString(this.commentIndex + 1) + "]：";
                        denseFlag.chars = commentLabel.toCharArray();
                        denseFlag.baseOffset = denseFlag.chars.length;
                        int labelStyleIndex = this.styleManager.getStyleIndexByID(106);
                        if (labelStyleIndex > -1) {
                            this.styleManager.setBasedStyle(denseFlag.attributes, labelStyleIndex);
                        }
                        // The label goes in front of the marker, so the first line reads label,
                        // then marker, then the comment's own text.
                        this.itemVector.elementAt(0).runs.insertElementAt(denseFlag, 0);
                        this.updateRowLimits();
                        // Collected lines are emitted again from offset zero of the block. The
                        // reserved prefix now exists as real runs in the first line.
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        int highWater2 = this.itemVector.size();
                        for (int p = 0; p < highWater2; ++p) {
                            this.currentLine = this.itemVector.elementAt(p);
                            this.cursorFlags = this.emitLine(this.cursorFlags, 3, false);
                        }
                        this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 3, false, null);
                        ComposeElement cell = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 350);
                        this.auxRange.setCellObject(23, cell);
                        // Move on to the next block in the high word.
                        this.cursorFlags += 4294967296L;
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        long bs2 = this.blockStarts[this.commentIndex];
                        long be2 = this.blockEnds[this.commentIndex];
                        // Anchor positions past the main text are pulled back to endPosition - 1.
                        if (bs2 > this.endPosition) {
                            bs2 = this.endPosition - 1L;
                        }
                        if (be2 > this.endPosition) {
                            be2 = this.endPosition - 1L;
                        }
                        int bsi;
                        int bei;
                        // A reversed anchor range is swapped, so the start offset is never after
                        // the end offset.
                        if (bs2 > be2) {
                            bsi = this.layoutB2.getOffset(be2, false);
                            bei = this.layoutB2.getOffset(bs2, false);
                        } else {
                            bsi = this.layoutB2.getOffset(bs2, false);
                            bei = this.layoutB2.getOffset(be2, false);
                        }
                        SolidObject so = new SolidObject(this.auxRange, 23, 1, null, null);
                        so.setFCReadFlag(true);
                        so.setFirstPaint(true);
                        so.setFcNeedBool(true);
                        so.setApplicationType(1);
                        TextObject to = null;
                        ShapeEditor shapeEditor = so.getDataByPointer();
                        if (shapeEditor != null && (shapeEditor instanceof TextObject)) {
                            to = (TextObject)shapeEditor;
                        }
                        if (to == null) {
                            to = new TextObject(cell, null, this.attrSource, this.auxRange, 13);
                            so.setDataByPointer(to);
                        } else {
                            to.setEditingRange(cell, null);
                        }
                        to.setEditorType(13);
                        // The caret opens right after the label, at its length in characters.
                        to.setInitCaretPosition(denseFlag.baseOffset);
                        ShapeFactory simpleAttr = this.getShapeFactory();
                        int lineAttLib = simpleAttr.getFillAttLib();
                        if (lineAttLib > 0) {
                            so.setFillAttLib(lineAttLib);
                            so.setLineAttLib(simpleAttr.getLineAttLib());
                            so.setLineOtherLib(simpleAttr.getLineOtherLib());
                            so.setShadowAttLib(simpleAttr.getShadowAttLib());
                            so.setThreeDAttLib(simpleAttr.getThreeDAttLib());
                            so.setTextAttLib(simpleAttr.getTextAttLib());
                            so.setShareAttLib(simpleAttr.getShareAttLib());
                        }
                        so.setWpCommentStart(bsi);
                        so.setWpCommentEnd(bei);
                        // If no time was recorded for this comment, the current clock time is
                        // used.
                        so.setWpCommentTimeByPointer(this.commentIndex < this.commentTimes.size() ? this.commentTimes.elementAt(this.commentIndex) : System.currentTimeMillis());
                        int author = this.document.getTracker().getAuthorIndex(authorName);
                        so.setWpCommentResvionType(-1);
                        so.setWpCommentAuthor(author);
                        so.setWpCommentAuthorAbb(authorAbb != null ? authorAbb : "");
                        // The width comes from floatsB for the section holding the anchor end,
                        // when that section has an entry. Otherwise it is 80. The height is always
                        // 17.
                        float commentPageHeight = 80.0f;
                        if (this.floatsB != null) {
                            int si = this.document.getSectionIndex(be2);
                            if (this.floatsB.length > si && si >= 0) {
                                commentPageHeight = this.floatsB[si];
                            }
                        }
                        so.setSize(commentPageHeight, 17.0f);
                        int textAttLib = so.getTextAttLib();
                        int textAttRow = so.getTextAttRow();
                        int tl = TextAttrUtil.resolveAttLib(this.attrSource, textAttRow, textAttLib, true);
                        tl = TextAttrUtil.copyAttLib(this.attrSource, textAttRow, tl, true);
                        so.setTextAttLib(tl);
                        so.setColumnNumber(this.commentIndex);
                        byte layoutType = so.getLayoutType();
                        if (layoutType == 4 || layoutType == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList();
                            }
                            this.floatingObjects.add(so);
                        } else {
                            so.setRecalcText(true);
                        }
                        this.auxRange.setCellObjectForFC(65, this.commentIndex, so);
                        ++this.commentIndex;
                        // The next box's element starts on the row after this one's last row.
                        this.baseGap = this.auxRowCount = cell.getEndRow() + 1;
                        this.restoreBookmarkNames(3, so.getObjectID(), cell.getStartOffset(this.document), cell.getEndOffset(this.document));
                        break;
                    }
                    // Going past the next comment's start, or reaching the total comment text
                    // length, abandons the current comment and its collected lines.
                    if (this.elementCount > markerSize || this.elementCount >= this.config.commentTextLength) {
                        ++this.commentIndex;
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        break;
                    }
                }
                catch (Exception e) {
                    ++this.commentIndex;
                    this.itemVector.clear();
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ShapeUtil.handleException(e);
                }
                finally {
                    // currentLine was reused to walk the collected lines, so it is cleared on
                    // every way out of this case.
                    this.currentLine = null;
                }
                break;
            }
            case 4: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 4, this.levelKeyB, this.altOffset);
                this.charOffset += this.currentLine.offset;
                this.altOffset += this.currentLine.offset;
                // Every line is kept, but levelKeyB only moves past a line that parsed.
                this.bodyRuns.addElement(this.currentLine);
                if (ok) {
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        this.levelKeyB += this.currentLine.runs.elementAt(j).baseOffset;
                    }
                    break;
                }
                break;
            }
            case 5: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 5, this.cursorFlags, this.blockPos);
                if (ok) {
                    if (this.bookmarkIndex < this.bookmarkTable.size() - 1) {
                        this.itemVector.addElement(this.currentLine);
                    }
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        RunReader s = this.currentLine.runs.elementAt(j);
                        this.cursorFlags += s.baseOffset;
                    }
                }
                this.charOffset += this.currentLine.offset;
                this.blockPos += this.currentLine.offset;
                int markerSize = this.bookmarkIndex < this.bookmarkTable.size() - 1 ? this.bookmarkTable.get(this.bookmarkIndex + 1) : -1;
                if (markerSize == this.blockPos) {
                    int highWater2 = this.itemVector.size();
                    // A trailing line shorter than two characters is dropped, as long as another
                    // line remains.
                    if (highWater2 > 1 && this.itemVector.get(highWater2 - 1).totalLength() < 2) {
                        this.itemVector.remove(highWater2 - 1);
                    }
                    // The collected lines are emitted from the start of the current block.
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ShapeObject shape = null;
                    int cellIndex = 0;
                    if (this.bookmarkIndex < this.bufferE.size()) {
                        cellIndex = this.bufferE.get(this.bookmarkIndex);
                        shape = this.shapeLayout.getShape(cellIndex);
                    }
                    // A missing shape, or shape index 0, throws the collected text away. This
                    // return leaves currentLine set.
                    if (shape == null || cellIndex == 0) {
                        this.itemVector.clear();
                        ++this.bookmarkIndex;
                        return;
                    }
                    int objectType = shape.getObjectType();
                    // Only these object types take text. Type 28 is turned into type 7, and its
                    // lines with alignment type 2 get type 1.
                    if (objectType == 7 || objectType == 1 || objectType == 22 || objectType == 28) {
                        boolean txtOb = objectType == 28;
                        if (txtOb) {
                            shape.setObjectType(7);
                        }
                        TextObject textObject = (TextObject)shape.getDataByPointer();
                        if (textObject == null) {
                            textObject = new TextObject(this.auxRange, 13);
                            shape.setDataByPointer(textObject);
                        }
                        int lineCount = this.itemVector.size();
                        this.updateRowLimits();
                        for (int p = 0; p < lineCount; ++p) {
                            this.currentLine = this.itemVector.elementAt(p);
                            if (txtOb && 2 == this.styleManager.getChineseAlignType(this.currentLine.attrs)) {
                                this.styleManager.setChineseAlignType(this.currentLine.attrs, 1);
                            }
                            this.cursorFlags = this.emitLine(this.cursorFlags, 5, false);
                        }
                        this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 5, false, null);
                        ComposeElement cell = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 350);
                        this.auxRange.setCellObject(23, cell);
                        // This moves on to the next block in the high word before the low word is
                        // cleared.
                        this.cursorFlags += 4294967296L;
                        textObject.setEditingRange(cell, null);
                        ESimpleAttributeSet sas = this.borrowAttributeSet();
                        TextControl.applyBoxSize(this.styleManager, sas, shape.getWidth(), shape.getHeight());
                        int paraInfo = this.styleManager.addAttrToElement(cell, null, sas);
                        cell.setAttrsID(paraInfo, this.document);
                        this.styleManager.resetAttrMemory();
                        this.baseGap = this.auxRowCount = cell.getEndRow() + 1;
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        ++this.bookmarkIndex;
                        this.restoreBookmarkNames(5, shape.getObjectID(), cell.getStartOffset(this.document), cell.getEndOffset(this.document));
                        byte layoutType = shape.getLayoutType();
                        if (layoutType == 4 || layoutType == 5) {
                            if (this.floatingObjects == null) {
                                this.floatingObjects = new ArrayList();
                            }
                            this.floatingObjects.add(shape);
                            break;
                        }
                        shape.setRecalcText(true);
                        break;
                    }
                    this.itemVector.clear();
                    ++this.bookmarkIndex;
                    // Pending bookmark marks of this story at or past the current position are dropped.
                    if (this.hasBookmarks) {
                        int nameCount = this.bookmarkNames.length;
                        for (int bi = 0; bi < nameCount; ++bi) {
                            if (this.bookmarkKinds[bi] == 5) {
                                if (this.bookmarkStartOpen[bi] && this.bookmarkStarts[bi] >= this.cursorFlags) {
                                    this.bookmarkStartOpen[bi] = false;
                                }
                                if (this.bookmarkEndOpen[bi] && this.bookmarkEnds[bi] >= this.cursorFlags) {
                                    this.bookmarkEndOpen[bi] = false;
                                }
                            }
                        }
                    }
                    break;
                }
                // If the text is still within this story and under textboxLimit, collecting goes
                // on. Otherwise the story's text is abandoned and the next story begins.
                if (this.blockPos <= markerSize && this.blockPos < this.config.textboxLimit) break;
                this.itemVector.clear();
                ++this.bookmarkIndex;
                this.cursorFlags &= 0xFFFFFFFF00000000L;
                break;
            }
            case 6: {
                if (this.autoFlag) {
                    this.flushPendingRange();
                }
                boolean ok = this.currentLine.parseRuns(this.stream, this.auxStream, 6, this.cursorFlags, this.blockPos2);
                if (ok) {
                    if (this.bookmarkIndex2 < this.bufferH.size() - 1) {
                        this.itemVector.addElement(this.currentLine);
                    }
                    int highWater = this.currentLine.runs.size();
                    for (int j = 0; j < highWater; ++j) {
                        RunReader htxbxs = this.currentLine.runs.elementAt(j);
                        this.cursorFlags += htxbxs.baseOffset;
                    }
                }
                this.charOffset += this.currentLine.offset;
                this.blockPos2 += this.currentLine.offset;
                int markerSize = this.bookmarkIndex2 < this.bufferH.size() - 1 ? this.bufferH.get(this.bookmarkIndex2 + 1) : -1;
                if (markerSize == this.blockPos2) {
                    int highWater2 = this.itemVector.size();
                    if (highWater2 > 1) {
                        // Here the last line is dropped whatever its length, as long as more than
                        // one line remains.
                        this.itemVector.remove(highWater2 - 1);
                    }
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ShapeObject shape = null;
                    int cellIndex = 0;
                    if (this.bookmarkIndex2 < this.bufferF.size()) {
                        cellIndex = this.bufferF.get(this.bookmarkIndex2);
                        shape = this.shapeLayout.getShape(cellIndex);
                    }
                    if (shape == null || cellIndex == 0) {
                        this.itemVector.clear();
                        ++this.bookmarkIndex2;
                        return;
                    }
                    int objectType = shape.getObjectType();
                    // Shapes of other types get no text, and their collected lines are discarded.
                    if (objectType != 7 && objectType != 1 && objectType != 22 && objectType != 28) {
                        this.itemVector.clear();
                        this.cursorFlags &= 0xFFFFFFFF00000000L;
                        ++this.bookmarkIndex2;
                        break;
                    }
                    boolean txtOb = objectType == 28;
                    if (txtOb) {
                        shape.setObjectType(7);
                    }
                    TextObject htxt = (TextObject)shape.getDataByPointer();
                    if (htxt == null) {
                        htxt = new TextObject(this.auxRange, 13);
                        shape.setDataByPointer(htxt);
                    }
                    this.updateRowLimits();
                    int lineCount = this.itemVector.size();
                    for (int p = 0; p < lineCount; ++p) {
                        this.currentLine = this.itemVector.elementAt(p);
                        if (txtOb && 2 == this.styleManager.getChineseAlignType(this.currentLine.attrs)) {
                            this.styleManager.setChineseAlignType(this.currentLine.attrs, 1);
                        }
                        this.cursorFlags = this.emitLine(this.cursorFlags, 6, false);
                    }
                    this.cursorFlags = this.restoreSavedPosition(this.cursorFlags, 6, false, null);
                    ComposeElement cell = new ComposeElement(this.auxRange, this.baseGap, this.auxRowCount, 0, (short) 350);
                    this.auxRange.setCellObject(23, cell);
                    this.cursorFlags += 4294967296L;
                    htxt.setEditingRange(cell, null);
                    ESimpleAttributeSet sas = this.borrowAttributeSet();
                    TextControl.applyBoxSize(this.styleManager, sas, shape.getWidth(), shape.getHeight());
                    int paraInfo = this.styleManager.addAttrToElement(cell, null, sas);
                    cell.setAttrsID(paraInfo, this.document);
                    this.styleManager.resetAttrMemory();
                    this.baseGap = this.auxRowCount = cell.getEndRow() + 1;
                    this.itemVector.clear();
                    this.cursorFlags &= 0xFFFFFFFF00000000L;
                    ++this.bookmarkIndex2;
                    this.restoreBookmarkNames(6, shape.getObjectID(), cell.getStartOffset(this.document), cell.getEndOffset(this.document));
                    byte layoutType = shape.getLayoutType();
                    if (layoutType == 4 || layoutType == 5) {
                        if (this.floatingObjects == null) {
                            this.floatingObjects = new ArrayList();
                        }
                        this.floatingObjects.add(shape);
                        break;
                    }
                    shape.setRecalcText(true);
                    break;
                }
                // If the text is still within this story and under headerTextboxLimit, collecting
                // goes on. Otherwise the story's text is abandoned.
                if (this.blockPos2 <= markerSize && this.blockPos2 < this.config.headerTextboxLimit) break;
                this.itemVector.clear();
                ++this.bookmarkIndex2;
                this.cursorFlags &= 0xFFFFFFFF00000000L;
                break;
            }
            default:
                return;
        }
        this.currentLine = null;
    }

}
