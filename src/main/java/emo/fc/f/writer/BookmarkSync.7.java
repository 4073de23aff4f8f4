package emo.fc.f.writer;

import app.convert.DocBuilder;
import doc.model.api.Element2;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.ConvertException;
import emo.commonobj.IntList;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.fc.CellState;
import emo.frame.shape.ShapeFactory;
import emo.graphics.objects.SolidObject;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.control.TextObject;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds document content from parsed lines. It places footnote and endnote ranges, merges run
 * widths, tracks nesting levels and lays out comments. All state lives in mutable fields shared by
 * the methods below, so call order matters.
 */
public class BookmarkSync implements DocBuilder {
    private ShapeKindCheck hold;
    protected int blockDepth;
    private boolean cellFlag;
    protected int colIndex;
    protected String[] authorAbbrs;
    protected int countB;
    private IntList cellAttrs;
    protected int bottomIndex;
    private int altOffset;
    protected boolean repeatFlag;
    protected boolean needsWidthFix;
    protected int groupCount;
    protected int rowCount;
    private int commentIndex;
    protected String[] authorNames;
    protected long[] blockStarts;
    protected long[] blockEnds;
    public Vector<Byte> byteListB;
    public int cellCount;
    protected Vector<Long> blockRefs;
    private long levelKeyA;
    public int cellCounter;
    private long levelKeyB;
    public int cellSeen;
    public WPDocument document;
    protected Vector<Long> commentTimes;
    private boolean buildAll;
    public DoorsSheet cellHost;
    protected DoorsSheet auxRange;
    protected boolean rangeSyncRequested;
    private boolean forceRefresh;
    protected SharedAttrLib attrSource;
    protected WPStyleManager styleManager;
    public long[] bookmarkStartPositions;
    protected IntList bufferF;
    protected CellState layoutB2;
    protected ConvertContext context;
    public boolean[] bookmarkActiveFlags;
    protected CellStates cellStates;
    public boolean[] bookmarkDone;
    public boolean[] bookmarkFlags;
    private FieldParser currentLine;
    private int currentLevel;
    public int bookmarkCursor;
    protected Hashtable<Integer, Integer> cellIndexMap;
    public Vector<String> cellTexts;
    protected boolean commentsInit;
    private Hashtable<Integer, Vector> levelStacks;
    public Vector<Long> bookmarkPositions;
    protected boolean layoutDirty;
    private Vector completedLines2;
    public IntList bufferC;
    private ArrayList<ShapeObject> floatingObjects;
    private int commentLevel;
    private Vector<FieldParser> activeNodes;
    public IntList byteListA;
    public ArrayList<int[]> rangeList;
    private Hashtable<Integer, Vector<BasicRange>> rangeMap;
    public HyperLink hyperLink;
    private int[] pageIndexes;
    protected int charOffset;
    public Vector<HyperLink> hyperLinks;
    private int[] endIndexes;
    protected int rowOffset;
    private int[] colBounds;
    protected int auxOffset;
    public int bookmarkTotal;
    int layoutLevel;
    protected int lastTop;
    private long baseX;
    private boolean active;
    protected float[] floatsB;
    private Hashtable<Integer, Integer> widthMap;
    protected boolean hasColumnNames;
    protected boolean hasBodyRuns;
    private int baseY = 111;
    private boolean autoFlag = true;
    private Hashtable<Integer, Hashtable<Integer, Integer>> attrMap2 = new Hashtable<>();
    public String fileName = "";
    private Vector<FieldParser> completedLines = new Vector<>();
    private Vector<FieldParser> bodyRuns = new Vector<>();
    protected int baseGap = 251;
    private int auxRowCount = 251;
    private int lineCount = 0;
    private int tailIndex = 0;

    /**
     * Splits the accumulated lines into footnote blocks (completedLines against rowLimits) and
     * endnote blocks (bodyRuns against colLimits). It emits one element per block into cellHost.
     */
    private void assignCellPositions() {
        if (this.hasColumnNames && this.completedLines.size() > 0) {
            this.rowOffset = 0;
            // Starting key for emitLine; each call returns the key the next line must use, so it
            // is threaded through the loop.
            this.levelKeyA = 3458764513820540928L;
            int prevBaseY = this.baseY;
            // Highest index whose next limit can still be read as rowLimits[row + 2]; it shrinks
            // each time two limits are merged.
            int lastRowIndex = this.cellStates.rowLimits.length - 2;
            int length = this.completedLines.size();
            for (int i = 0; i < length; ++i) {
                FieldParser fieldParser = this.completedLines.get(i);
                this.currentLine = fieldParser;
                // Row counts add up even for lines with no runs, but only lines with runs can
                // close a block.
                this.rowOffset += fieldParser.rowCount;
                if (fieldParser.runs.size() != 0) {
                    this.levelKeyA = this.emitLine(this.levelKeyA, 1, true);
                    int rowOffset = this.rowOffset;
                    CellStates cellStates = this.cellStates;
                    int[] rowLimits = cellStates.rowLimits;
                    int row = this.colIndex;
                    // rowLimits is changed in place below, so later readers of cellStates see the
                    // widened limits.
                    if (rowOffset >= rowLimits[row + 1]) {
                        int depth = this.blockDepth;
                        // On the last block, the block is stretched rather than closed. Either the
                        // next limit is pulled in, or the limit is raised to just below
                        // footnoteRowLimit. The index then stays put and the loop continues.
                        if (row == depth - 1) {
                            if (depth < lastRowIndex) {
                                rowLimits[row + 1] = rowLimits[row + 2];
                                --lastRowIndex;
                                continue;
                            }

                            int rowLimit = this.context.footnoteRowLimit;
                            if (rowOffset < rowLimit - 1) {
                                rowLimits[row + 1] = rowLimit - 1;
                                continue;
                            }
                        }

                        // Only emit when at least one row was added since the previous block, so
                        // an empty block gets no element. The index still advances.
                        if (prevBaseY < this.baseY) {
                            int attr = this.layoutB2.toOffset(cellStates.rowStates[row], true);
                            Element2 footNote = TextUtils2.newFootNote(this.document, prevBaseY, this.baseY, attr);
                            this.cellHost.setCellObjectForFC(104, this.colIndex, footNote);
                            prevBaseY = this.baseY;
                        }

                        ++this.colIndex;
                    }

                    int current = this.colIndex;
                    // Stops once every block is placed or no further limit can be read.
                    if (current == this.blockDepth || current == lastRowIndex) {
                        break;
                    }
                }
            }
        }

        // Same procedure for endnotes, using the endnote limit, slot 105 and the bottomIndex
        // cursor.
        if (this.hasBodyRuns && this.bodyRuns.size() > 0) {
            this.auxOffset = 0;
            this.levelKeyB = 4611686018427387904L;
            int prevBaseY = this.baseY;
            int lastColIndex = this.cellStates.colLimits.length - 2;
            int length = this.bodyRuns.size();
            for (int j = 0; j < length; ++j) {
                FieldParser fieldParser = this.bodyRuns.get(j);
                this.currentLine = fieldParser;
                this.auxOffset += fieldParser.rowCount;
                if (fieldParser.runs.size() != 0) {
                    this.levelKeyB = this.emitLine(this.levelKeyB, 4, true);
                    int auxOffset = this.auxOffset;
                    CellStates cellStates = this.cellStates;
                    int[] colLimits = cellStates.colLimits;
                    int col = this.bottomIndex;
                    if (auxOffset >= colLimits[col + 1]) {
                        int count = this.countB;
                        if (col == count - 1) {
                            if (count < lastColIndex) {
                                colLimits[col + 1] = colLimits[col + 2];
                                --lastColIndex;
                                continue;
                            }

                            int auxLimit = this.context.endnoteRowLimit;
                            if (auxOffset < auxLimit - 1) {
                                colLimits[col + 1] = auxLimit - 1;
                                continue;
                            }
                        }

                        if (prevBaseY < this.baseY) {
                            int attr = this.layoutB2.toOffset(cellStates.colStates[col], true);
                            Element2 endNote = TextUtils2.newEndNote(this.document, prevBaseY, this.baseY, attr);
                            this.cellHost.setCellObjectForFC(105, this.bottomIndex, endNote);
                            prevBaseY = this.baseY;
                        }

                        ++this.bottomIndex;
                    }

                    int current = this.bottomIndex;
                    if (current == this.countB || current == lastColIndex) {
                        // Returning here also ends the method, since this is the last pass.
                        return;
                    }
                }
            }
        }
    }

    // Runs that share an extent and the same adjust width get the width multiplied by their count.
    private void mergeCommentWidths(int count) {
        if (this.needsWidthFix) {
            int groupLength = 0;
            int sameWidthCount = 0;
            int groupExtent = 0;
            int groupStart = 0;
            short groupWidth = 0;

            for (int i = 0; i < count; ++i) {
                RunReader run = this.currentLine.runs.elementAt(i);
                int extent = run.extent;
                if (extent != 0) {
                    // A run with the same extent as the previous one joins without a width check
                    // and does not raise sameWidthCount. At the flush it is still overwritten with
                    // the group width.
                    if (groupExtent == extent) {
                        ++groupLength;
                    } else if (groupLength == 0) {
                        groupWidth = this.styleManager.getTextAdjustWidth(run.attributes);
                        groupExtent = run.extent;
                        groupStart = i;
                        groupLength = 1;
                        sameWidthCount = 1;
                    } else {
                        short textAdjustWidth = this.styleManager.getTextAdjustWidth(run.attributes);
                        // A different extent with an equal width extends the group and counts
                        // toward the multiplier.
                        if (groupWidth == textAdjustWidth) {
                            groupExtent = run.extent;
                            ++groupLength;
                            ++sameWidthCount;
                        } else {
                            groupExtent = run.extent;
                            if (groupLength > 1 && sameWidthCount > 1) {
                                for (int k = groupStart; k < groupStart + groupLength; ++k) {
                                    RunReader grouped = this.currentLine.runs.elementAt(k);
                                    // The multiplier is sameWidthCount, not groupLength. The short
                                    // cast keeps only the low 16 bits, so a product above 32767
                                    // wraps.
                                    this.styleManager.setTextAdjustWidth(grouped.attributes, (short) (groupWidth * sameWidthCount));
                                }
                            }

                            groupStart = i;
                            groupWidth = textAdjustWidth;
                            groupLength = 1;
                            sameWidthCount = 1;
                        }
                    }

                    // One decrement per run with nonzero extent. The fix stays enabled until the
                    // count lands exactly on zero.
                    --this.groupCount;
                } else {
                    if (groupLength > 1 && sameWidthCount > 1) {
                        for (int k = groupStart; k < groupStart + groupLength; ++k) {
                            RunReader grouped = this.currentLine.runs.elementAt(k);
                            this.styleManager.setTextAdjustWidth(grouped.attributes, (short) (groupWidth * sameWidthCount));
                        }
                    }

                    groupLength = 0;
                    sameWidthCount = 0;
                    groupExtent = 0;
                    groupStart = 0;
                    groupWidth = 0;
                }
            }

            // Flushes a group that runs to the end of the loop, since no zero-extent run closed
            // it.
            if (groupLength > 1 && sameWidthCount > 1) {
                for (int k = groupStart; k < groupStart + groupLength; ++k) {
                    RunReader grouped = this.currentLine.runs.elementAt(k);
                    this.styleManager.setTextAdjustWidth(grouped.attributes, (short) (groupWidth * sameWidthCount));
                }
            }

            if (this.groupCount == 0) {
                this.needsWidthFix = false;
            }
        }
    }

    /**
     * Moves the nesting state from currentLevel to the level of currentLine, then finishes the
     * line. The returned value is the position to continue from.
     */
    private long advanceLevel(long pos, int index, boolean inBody) {
        FieldParser line = this.currentLine;
        int level = line.sink.level;
        int current = this.currentLevel;
        if (level > current) {
            // Going deeper from an existing level saves the open lists and starts fresh ones. From
            // level 0 nothing is saved.
            if (current > 0) {
                this.storeLists();
                this.initLists();
            }

            this.currentLevel = level;
        } else if (level < current) {
            // Going back up: reuse the saved entries for that level if any, otherwise start empty
            // lists.
            Object[] values = this.buildFormatSheet();
            if (this.levelStacks.containsKey(level)) {
                this.clearEntries(level);
            } else {
                this.initLists();
            }

            this.currentLevel = level;
            // Without a format sheet the line is dropped. It returns early, skipping finishLine
            // and leaving pos unchanged.
            if (values == null) {
                this.active = false;
                return pos;
            }

            this.completedLines2.add(values);
        } else if (level == 1 && !line.dirty && this.activeNodes.size() > 0 && !this.activeNodes.get(0).sink.standalone && ((FieldParser) this.completedLines2.lastElement()).dirty) {
            // The holds must match in both directions, with null accepted on either side. Only
            // then does the line continue the current run without being split off.
            ShapeKindCheck lineHold = this.currentLine.hold;
            if (lineHold == null || lineHold.matches(this.hold)) {
                ShapeKindCheck currentHold = this.hold;
                if (currentHold == null || currentHold.matches(this.currentLine.hold)) {
                    return this.finishLine(pos, index, inBody);
                }
            }

            Object[] values = this.buildFormatSheet();
            if (values != null) {
                // The sheet array is used as: [0] attributes of the new element, [1] an existing
                // element, [2] the line to continue with, [3] attributes supplying the other-attr.
                // The new element covers one unit starting at baseX.
                Element2[] elements = new Element2[2];
                long baseX = this.baseX;
                elements[0] = TextUtils2.createElementWithAttrs(this.document, (ESimpleAttributeSet) values[0], baseX, baseX + 1L, ((ESimpleAttributeSet) values[3]).getOtherAttr());
                elements[1] = (Element2) values[1];
                // Body lines go into cellHost at baseY under the comment object at commentLevel.
                // Other lines go into auxRange. Each path advances its own row counter.
                if (inBody) {
                    long rowStart = this.baseX;
                    this.insertRows(this.document, elements, this.baseY, this.cellHost, rowStart, rowStart + 1L, (Element2) this.cellHost.getCellObjectForFC(101, this.commentLevel));
                    ++this.baseY;
                } else {
                    this.auxRange.setSingleRowObjectForFC(this.auxRowCount, elements);
                    ++this.auxRowCount;
                }

                pos = this.layoutCellRecursive(elements, this.baseX);
                this.flushPendingRanges(index);
                this.active = false;
                // The line from the sheet replaces currentLine, so finishLine below works on it.
                this.currentLine = (FieldParser) values[2];
            }

            // Lists are reset even when no sheet was built.
            this.initLists();
        }

        return this.finishLine(pos, index, inBody);
    }

    /**
     * Places pending notes and comments, then applies layout. With buildAll set, nothing runs,
     * including applyLayout.
     */
    private void layoutComments(int index, boolean dataFlag) {
        if (this.buildAll) {
            return;
        }

        this.forceRefresh = dataFlag;
        if (!this.context.paragraphLayout) {
            // A read failure is only printed; the pending notes and comments below are still
            // placed.
            try {
                this.readObjects(index);
            } catch (IOException e) {
                e.printStackTrace();
            }

            this.flushPendingRange();
            // Closes every footnote block not yet placed by assignCellPositions. pageIndexes needs
            // at least blockDepth + 1 entries.
            if (this.pageIndexes != null) {
                for (int i = this.colIndex; i < this.blockDepth; ++i) {
                    int attr = this.layoutB2.toOffset(this.cellStates.rowStates[i], true);
                    this.storeCellObject(TextUtils2.newFootNote(this.document, this.pageIndexes[i], this.pageIndexes[i + 1], attr), i, this.cellHost);
                }

                // Moves the cursor to the end so these blocks are not emitted again.
                this.colIndex = this.blockDepth;
            }

            if (this.endIndexes != null) {
                for (int i = this.bottomIndex; i < this.countB; ++i) {
                    int attr = this.layoutB2.toOffset(this.cellStates.colStates[i], true);
                    this.setCellObject(TextUtils2.newFootNote(this.document, this.endIndexes[i], this.endIndexes[i + 1], attr), i, this.cellHost);
                }

                this.bottomIndex = this.countB;
            }

            // The flag must be set before syncRanges is called.
            if (this.blockEnds != null) {
                this.rangeSyncRequested = true;
                this.syncRanges();
            }

            if (this.colBounds != null) {
                // Handles only comments added since the last call. colBounds needs
                // blockRefs.size() + 1 entries; blockStarts and blockEnds need one per comment.
                for (int i = this.commentIndex; i < this.blockRefs.size(); ++i) {
                    ComposeElement ele = new ComposeElement(this.auxRange, this.colBounds[i], this.colBounds[i + 1], 0, (short) 350);
                    this.auxRange.setCellObject(23, ele);
                    long start = this.blockStarts[i];
                    long end = this.blockEnds[i];
                    int position1;
                    int position2;
                    // Reversed bounds are swapped so the smaller raw position is converted as the
                    // comment start.
                    if (start > end) {
                        position1 = this.layoutB2.toOffset(end, false);
                        position2 = this.layoutB2.toOffset(start, false);
                    } else {
                        position1 = this.layoutB2.toOffset(start, false);
                        position2 = this.layoutB2.toOffset(end, false);
                    }

                    SolidObject comment = new SolidObject(this.auxRange, 23, 504, null, null);
                    comment.setFCReadFlag(true);
                    comment.setFirstPaint(true);
                    comment.setFcNeedBool(true);
                    comment.setApplicationType(1);
                    ShapeEditor text = comment.getDataByPointer();
                    TextObject to;
                    // An existing TextObject is reused and pointed at the new range. Otherwise a
                    // new one is attached.
                    if (text != null && text instanceof TextObject) {
                        to = (TextObject) text;
                        to.setEditingRange(ele, null);
                    } else {
                        to = new TextObject(ele, null, this.attrSource, this.auxRange, 13);
                        comment.setDataByPointer(to);
                    }

                    to.setEditorType(13);
                    to.setInitCaretPosition(0L);
                    ShapeFactory shape = this.getShapeL();
                    int fillAttLib = shape.getFillAttLib();
                    // Shape attribute libraries are copied only when a fill library is set (value
                    // above 0).
                    if (fillAttLib > 0) {
                        comment.setFillAttLib(fillAttLib);
                        comment.setLineAttLib(shape.getLineAttLib());
                        comment.setLineOtherLib(shape.getLineOtherLib());
                        comment.setShadowAttLib(shape.getShadowAttLib());
                        comment.setThreeDAttLib(shape.getThreeDAttLib());
                        comment.setTextAttLib(shape.getTextAttLib());
                        comment.setShareAttLib(shape.getShareAttLib());
                    }

                    comment.setWpCommentStart(position1);
                    comment.setWpCommentEnd(position2);
                    // Missing times, names or abbreviations fall back to the current time,
                    // "Unknown" and an empty string. A null abbreviation also becomes empty.
                    comment.setWpCommentTimeByPointer(i < this.commentTimes.size() ? this.commentTimes.elementAt(i).longValue() : System.currentTimeMillis());
                    String author = i < this.authorNames.length ? this.authorNames[i] : "Unknown";
                    int authorId = this.document.getTracker().getAuthorIndex(author);
                    comment.setWpCommentResvionType(-1);
                    comment.setWpCommentAuthor(authorId);
                    String authorAbb = this.authorAbbrs != null && this.authorAbbrs.length > i ? this.authorAbbrs[i] : "";
                    authorAbb = authorAbb != null ? authorAbb : "";
                    comment.setWpCommentAuthorAbb(authorAbb);
                    float shapeW = 80.0F;
                    // Width is 80 unless floatsB has an entry for the section containing the
                    // comment end. The height is always 17.
                    if (this.floatsB != null) {
                        int idx = this.findSectionIndex(end);
                        if (this.floatsB.length > idx && idx >= 0) {
                            shapeW = this.floatsB[idx];
                        }
                    }

                    comment.setSize(shapeW, 17.0F);
                    int textAttLib = comment.getTextAttLib();
                    int textRow = comment.getTextAttRow();
                    int shareLib = TextAttrUtil.resolveTextAttLib(this.attrSource, textRow, textAttLib, true);
                    comment.setTextAttLib(TextAttrUtil.registerTextAttLib(this.attrSource, textRow, shareLib, true));
                    comment.setColumnNumber(i);
                    byte layoutType = comment.getLayoutType();
                    // Layout types 4 and 5 are collected into floatingObjects, which is created on
                    // first use. All other types are marked for text recalculation.
                    if (layoutType != 4 && layoutType != 5) {
                        comment.setRecalcText(true);
                    } else {
                        if (this.floatingObjects == null) {
                            this.floatingObjects = new ArrayList<>();
                        }

                        this.floatingObjects.add(comment);
                    }

                    this.auxRange.setCellObjectForFC(65, i, comment);
                    // The next aux row follows this comment's element, and baseGap is kept equal
                    // to it.
                    this.auxRowCount = ele.getEndRow() + 1;
                    this.baseGap = this.auxRowCount;
                }

                // Marks all current comments as placed for the next call.
                this.commentIndex = this.blockRefs.size();
            }
        } else {
            // autoFlag is only ever set here, never cleared.
            if (this.charOffset < this.lastTop) {
                this.autoFlag = true;
            }

            // Parse and conversion failures are printed and swallowed. Layout is still applied
            // afterwards.
            try {
                this.layoutParagraphs(index);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ConvertException e) {
                e.printStackTrace();
            }
        }

        this.applyLayout(true);
    }
}
