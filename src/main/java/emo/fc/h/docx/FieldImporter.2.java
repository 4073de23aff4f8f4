package emo.fc.h.docx;

import android.util.Log;

import text.chars.CharCodes;
import app.convert.BuildPolicy;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.font.FontInfo;
import emo.commonkit.font.FontUtil;
import emo.commonkit.number.NumberUtil2;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.IntObjectMap;
import emo.doors.SharedAttrLib;
import emo.fc.html.ElementRecord;
import emo.fc.html.HtmlUtils;
import emo.fc.image.ImportContext;
import emo.fc.h.effect.DrawingConverter;
import emo.fc.h.effect.SmartArtLayout;
import emo.fc.rtf.StyleRecord;
import emo.fc.rtf.StyleState;
import emo.fc.rtf.GridInfo;
import emo.frame.shape.FcShapeLayout;
import emo.fc.table.BookmarkSupport;
import emo.fc.CellState;
import emo.graphics.smartart.FontFitter;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.func.field.Field;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.simpletext.model.ElementFactory;
import emo.spreadsheet.Sheet;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import orge.dom4j.Element;
import orge.dom4j.Node;

/**
 * Imports a DOCX document on a background loader thread and builds the table, style, field and
 * bookmark data it produces into the document's sheets.
 */
public class FieldImporter implements BuildPolicy {
    private boolean layoutFlag;
    private short[] columnWidths;
    private boolean hasPendingField;
    private int fieldDepth;
    private CellBorderSet borders;
    private HyperLink currentLink;
    private int anchorIndex;
    private Sheet sheet;
    private DoorsSheet auxSheet;
    private DrawingConverter altContentState;
    protected DoorsSheet bodyStream;
    private int cellCount;
    protected DoorsSheet cellObjectHost;
    private SharedAttrLib attrLib;
    protected WPDocument document;
    protected WPStyleManager attrBuilder;
    private IntList bufferList;
    private DCellAttr cellAttr;
    protected long bookmarkOffset;
    protected long fallbackOffset;
    protected int columnIndex;
    private boolean hasTable;
    private boolean inParagraph;
    protected TextCollector handler;
    private DocumentThread loaderThread;
    private int sectionIndex;
    private int buildPosition;
    protected ImportHelper helper;
    protected CommentHandler commentHandler;
    private boolean buildDone;
    private int stackDepth;
    private ElementRecord currentField;
    protected int defaultColor = 111;
    protected int currentPos = 111;
    protected StyleState attrHolder = new StyleState();
    private Vector<ESimpleAttributeSet> attrList = new Vector<>();
    private Hashtable<String, FontInfo> fontCache = new Hashtable<>();
    private IntList bookmarks = new IntList();
    private int fontSizeDefault = 15;
    private IntObjectMap rangeSet = new IntObjectMap(12);
    private IntObjectMap borderList = new IntObjectMap(12);
    private boolean firstRowFlag = false;
    private Vector<Boolean> boldStates = new Vector<>();
    private boolean lastRowFlag = false;
    private IntList columnEnds = new IntList();
    private IntList colSet = new IntList();
    private int defaultSize = 251;
    private IntList auxBuffer = new IntList();
    private Vector<IntList> listStack = new Vector<>();
    private Vector<DCellAttr> cellAttrs = new Vector<>();
    protected long defaultOffset = 5764607523034234880L;
    protected int colorIndex = 251;
    protected int singleRowIndex = 251;
    protected CellState cellPadding = new CellState();
    private Vector<ElementRecord> elementList = new Vector<>();
    private Vector<Field> fieldList = new Vector<>();
    private Hashtable<Field, ElementRecord> fieldHandlers = new Hashtable<>();
    private Vector<String> keyList = new Vector<>();
    private Vector<int[]> intArrayList = new Vector<>();
    private Vector<HyperLink> hyperLinks = new Vector<>();
    private Hashtable<String, Integer> intMap = new Hashtable<>();
    private IntList cellBits = new IntList();
    private boolean[] flags = new boolean[7];
    private Vector<String> pendingNames = new Vector<>();
    protected long fieldFlags = 0L;
    protected int defaultLevel = 111;
    protected long defaultFlagsHigh = 1152921504606846976L;
    protected int bodyIndex = 111;
    protected long firstBodyOffset = 2305843009213693952L;
    protected int extraLevel = 111;
    protected int spareLevel = 111;
    protected long spareOffset = 4611686018427387904L;
    private GridInfo gridInfo = new GridInfo();
    public ImportContext context;
    private boolean reloading;

    /**
     * Runs the import at the lowest thread priority. buildDocument polls buildDone rather than
     * joining this thread.
     */
    private class DocumentThread
    extends Thread {
        DocumentThread() {
            this.setPriority(1);
            this.setName("DocumentThread");
        }

        @Override
        public void run() {
            FieldImporter.this.importDocument();
            // buildDone is set only after importDocument returns. If the import throws, the thread
            // dies with buildDone still false, and the isAlive check in buildDocument ends the
            // wait instead.
            FieldImporter.this.buildDone = true;
            FieldImporter.this.setUpdating(true);
        }
    }

    /**
     * Reads one table row. It sets the row attributes, parses each cell in document order, and
     * appends this row's cell offsets to cellPositions.
     */
    private void readRow(Element rowElement, int rowIndex, Vector<Vector<Long>> cellPositions) {
        try {
            List children = rowElement.content();
            if (children == null) {
                return;
            }
            Vector<Long> secAttrs = new Vector<>();
            this.sheet.setRowExtAttrIndex(rowIndex, 16260, 0);
            this.sheet.setRowExtAttrIndex(rowIndex, 16269, 0);
            this.sheet.setRowExtAttrIndex(rowIndex, 16261, 1);
            if (this.borders != null) {
                this.setRowFlags(this.borders.cellState, rowIndex);
            }
            ESimpleAttributeSet rowAttrs = new ESimpleAttributeSet(CharCodes.emptyShorts);
            int count = children.size();
            CellAttrHolder rowHolder = null;
            DCellAttr tblPrExAttr = null;
            boolean isHeaderRow = false;
            for (int i = 0; i < count; ++i) {
                Node node = (Node)children.get(i);
                // Only element nodes (DOM type 1) are handled. Text and other node kinds are
                // skipped.
                if (node.getNodeType() != 1) continue;
                String name = node.getName();
                Element elem = (Element)node;
                if ("trPr".equalsIgnoreCase(name)) {
                    rowHolder = this.readRowProps(elem, rowIndex, rowAttrs);
                    if (rowHolder == null) continue;
                    // trPr must come before the cells, because the header flag it sets only
                    // affects cells parsed after it.
                    if (this.firstRowFlag && rowHolder.equals(this.borders.firstRow) || this.lastRowFlag && rowHolder.equals(this.borders.lastRow)) {
                        isHeaderRow = true;
                        continue;
                    }
                    isHeaderRow = false;
                    continue;
                }
                if ("TC".equalsIgnoreCase(name)) {
                    // Adds one offset per TC. With two cells and defaultOffset D, the row ends as
                    // [D, D, D, D+1] once the two closing entries are added.
                    secAttrs.addElement(this.inParagraph ? Long.valueOf(this.fallbackOffset) : Long.valueOf(this.defaultOffset));
                    this.parseTableCell(elem, rowIndex, rowHolder, isHeaderRow, tblPrExAttr);
                    continue;
                }
                if ("tblPrEx".equalsIgnoreCase(name)) {
                    Element borderElem = elem.element("tblBorders");
                    if (borderElem == null) continue;
                    // tblPrEx borders apply to every cell parsed after them in this row, not to
                    // cells before them.
                    tblPrExAttr = new DCellAttr();
                    this.parseBorders(borderElem, tblPrExAttr, true);
                    continue;
                }
                // Any other element is passed to collectCells, which may add its own cell offsets
                // to secAttrs.
                this.collectCells(elem, rowIndex, rowHolder, isHeaderRow, secAttrs, tblPrExAttr);
            }
            secAttrs.addElement(this.inParagraph ? this.fallbackOffset : this.defaultOffset);
            secAttrs.addElement(this.inParagraph ? this.fallbackOffset + 1L : this.defaultOffset + 1L);
            cellPositions.addElement(secAttrs);
            // After the cells, a new run state starts for the next row, carrying anchorIndex.
            // bookmarkOffset advances by one for the row end.
            this.attrHolder = this.createRun(rowAttrs);
            this.attrHolder.count = this.anchorIndex;
            ++this.bookmarkOffset;
            this.saveState();
            // The row-end element goes in the column just past the last cell, so columnEnds must
            // still hold this row's cells here.
            int col = this.columnEnds.size();
            int attr = this.attrBuilder.createElementAttrs(-1, 268435468);
            ComposeElement compose = new ComposeElement(this.auxSheet, this.defaultSize - 1, this.defaultSize, attr, (short)10000);
            TableUtils.setCellElement(this.sheet, rowIndex, col, compose);
            // colSet keeps the widest row seen. columnEnds is cleared so the next row starts
            // counting from zero.
            this.colSet.setSize(Math.max(this.colSet.size(), this.columnEnds.size()));
            this.columnEnds.setSize(0);
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Writes the style prefixes and per-style attributes into group 50, then stores the bookmark
     * codes.
     */
    private void flushStyles() {
        int[] indices = this.helper.styleMap.keys();
        // Every style key must be below styleCount, since it indexes this array.
        String[] fchRefs = new String[this.helper.styleCount];
        for (int i : indices) {
            String prefix;
            StyleRecord record = (StyleRecord)this.helper.styleMap.get(i);
            // Prefix digit: numbered and outline gives 2, numbered only gives 0, outline only
            // gives 3, neither gives 1. For example, outline prefix "H" becomes "3H". The prefix
            // is rewritten in place, so a second call would add another digit.
            if (record.isNumbered) {
                prefix = record.isOutline ? Integer.toString(2) + record.prefix : Integer.toString(0) + record.prefix;
            } else if (record.isOutline) {
                prefix = Integer.toString(3) + record.prefix;
            } else {
                prefix = Integer.toString(1) + record.prefix;
            }
            record.prefix = prefix;
            fchRefs[i] = record.prefix;
            int followId = record.followIndex;
            Integer followRef = null;
            if (followId != -1) {
                followRef = (Integer)this.helper.styleIndexMap.get(followId);
            }
            if (followRef != null && followRef >= 0 && this.helper.styleMap.containsKey(followRef)) {
                this.attrBuilder.setFollowStyle(record.style, followRef);
            } else {
                this.attrBuilder.setFollowStyle(record.style, i);
            }
            // Style attributes start at slot 2, because slot 0 holds the prefix array and slot 1
            // holds the page flags.
            this.cellObjectHost.setCellObjectForFC(50, i + 2, record.style.getAttributes(this.document));
        }
        this.cellObjectHost.setCellObjectForFC(50, 0, fchRefs);
        // Codes 0, 1, 2, 3 and 10 are always present, each once, and are added after any codes
        // already collected.
        if (!this.bookmarks.contains(0)) {
            this.bookmarks.add(0);
        }
        if (!this.bookmarks.contains(1)) {
            this.bookmarks.add(1);
        }
        if (!this.bookmarks.contains(2)) {
            this.bookmarks.add(2);
        }
        if (!this.bookmarks.contains(3)) {
            this.bookmarks.add(3);
        }
        if (!this.bookmarks.contains(10)) {
            this.bookmarks.add(10);
        }
        this.bodyStream.setCellObjectForFC(19, 4, this.bookmarks.toArray());
    }

    /**
     * Matches a field instruction's first word to a code and, when one is found, opens the current
     * field. Returns whether the field is visible, which stays as before when no code matches.
     * currentField must already be set by pushState.
     */
    private boolean applyToken(String token) {
        try {
            if (token == null || token.length() < 1) {
                return false;
            }
            // Matching is case-insensitive and uses only the text before the first space. For
            // example, " PAGE \\* X" becomes "page".
            token = token.toLowerCase().trim();
            int space = token.indexOf(" ");
            if (space > -1) {
                token = token.substring(0, space);
            }
            if (token.length() < 1) {
                return false;
            }
            int code = BookmarkSupport.codeOf(token);
            // Code 55 is ignored when columnIndex is 3 and the low 32 bits of bookmarkOffset equal
            // the collected text length plus one.
            if (code == 55 && this.columnIndex == 3 && (this.bookmarkOffset & 0xFFFFFFFFL) == (long)(this.handler.getText().length() + 1)) {
                code = -1;
            }
            if (code != -1) {
                this.currentField.index = code;
                this.currentField.visible = true;
                this.currentField.startTime = this.bookmarkOffset;
                if (this.isWritable()) {
                    this.handleFieldBoundary(0);
                }
            }
            return this.currentField.visible;
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
            return this.currentField.visible;
        }
    }

    /**
     * Builds a CellBorderSet for one table style and stores it under styleId, even when the style
     * has no children.
     */
    private void readTableStyle(Element tableStyle, int styleId) {
        CellBorderSet borderSet = new CellBorderSet();
        List children = tableStyle.content();
        if (children != null) {
            int i;
            int count = children.size();
            for (i = 0; i < count; ++i) {
                Node node = (Node)children.get(i);
                if (node.getNodeType() != 1) continue;
                String name = node.getName();
                Element elem = (Element)node;
                if ("name".equalsIgnoreCase(name)) {
                    String val = elem.attributeValue("val");
                    if (!HtmlUtils.isNotEmpty(val)) continue;
                    // The style name is stored as a mapped index of its hash code, not as text.
                    this.rangeSet.put(styleId, this.mapCodeToIndex(val.hashCode()));
                    continue;
                }
                if ("tblPr".equalsIgnoreCase(name)) {
                    this.readTableProps(elem, borderSet);
                    continue;
                }
                if ("trPr".equalsIgnoreCase(name)) {
                    this.readRowFlags(elem, borderSet.cellState);
                    continue;
                }
                if ("tcPr".equalsIgnoreCase(name)) {
                    this.parseCellProperties(elem, borderSet.cellState.wrapAttr);
                    continue;
                }
                if (!"tblStylePr".equalsIgnoreCase(name)) continue;
                String type = elem.attributeValue("type");
                if (!HtmlUtils.isNotEmpty(type)) continue;
                CellAttrHolder holder = null;
                // Each conditional type gets a new holder. A repeated type replaces the earlier
                // one, and unknown types are skipped.
                if ("firstRow".equalsIgnoreCase(type)) {
                    holder = borderSet.firstRow = new CellAttrHolder();
                } else if ("lastRow".equalsIgnoreCase(type)) {
                    holder = borderSet.lastRow = new CellAttrHolder();
                } else if ("firstCol".equalsIgnoreCase(type)) {
                    holder = borderSet.firstCol = new CellAttrHolder();
                } else if ("lastCol".equalsIgnoreCase(type)) {
                    holder = borderSet.lastCol = new CellAttrHolder();
                } else if ("band1Vert".equalsIgnoreCase(type)) {
                    holder = borderSet.band1Vert = new CellAttrHolder();
                } else if ("band2Vert".equalsIgnoreCase(type)) {
                    holder = borderSet.band2Vert = new CellAttrHolder();
                } else if ("band1Horz".equalsIgnoreCase(type)) {
                    holder = borderSet.band1Horz = new CellAttrHolder();
                } else if ("band2Horz".equalsIgnoreCase(type)) {
                    holder = borderSet.band2Horz = new CellAttrHolder();
                } else if ("neCell".equalsIgnoreCase(type)) {
                    holder = borderSet.neCell = new CellAttrHolder();
                } else if ("nwCell".equalsIgnoreCase(type)) {
                    holder = borderSet.nwCell = new CellAttrHolder();
                } else if ("seCell".equalsIgnoreCase(type)) {
                    holder = borderSet.seCell = new CellAttrHolder();
                } else if ("swCell".equalsIgnoreCase(type)) {
                    holder = borderSet.swCell = new CellAttrHolder();
                } else continue;
                this.parseTableProps(elem, holder);
            }
        }
        this.borderList.put(styleId, borderSet);
    }

    // Runs sharing a width group and an equal adjust width get that width multiplied by the run count.
    private void mergeWidths() {
        // Example: groups [5,5,7,0] with adjust widths 100, 100, 100. Indices 0 to 2 form one
        // stretch with two group changes of equal width, so each run gets 100*2 = 200. Repeats of
        // the same group extend the stretch without adding to the multiplier.
        if (this.attrHolder.enabled) {
            int runWidthCode = 0;
            int runPos = 0;
            int runLength = 0;
            int runCount = 0;
            short runWidth = 0;
            for (int i = 0; i < this.attrHolder.size; ++i) {
                int width = this.attrHolder.widths.valueAt(i);
                if (width != 0) {
                    // Same group as the previous run: the stretch grows, but the adjust width is
                    // not compared again.
                    if (runWidthCode == width) {
                        ++runLength;
                    } else {
                        ESimpleAttributeSet run = this.attrHolder.runs.elementAt(i);
                        if (runLength == 0) {
                            runWidthCode = width;
                            runPos = i;
                            runCount = 1;
                            runWidth = this.attrBuilder.getTextAdjustWidth(run);
                            runLength = 1;
                        } else {
                            short curW = this.attrBuilder.getTextAdjustWidth(run);
                            if (runWidth == curW) {
                                ++runLength;
                                ++runCount;
                            } else {
                                if (runLength > 1 && runCount > 1) {
                                    for (int w = runPos; w < runPos + runLength; ++w) {
                                        ESimpleAttributeSet temp = this.attrHolder.runs.elementAt(w);
                                        this.attrBuilder.setTextAdjustWidth(temp, (short)(runWidth * runCount));
                                    }
                                }
                                runLength = 1;
                                runCount = 1;
                                runPos = i;
                                runWidth = curW;
                            }
                            runWidthCode = width;
                        }
                    }
                    continue;
                }
                // A zero group ends the stretch. A stretch is rewritten only if it has more than
                // one run and more than one group.
                if (runLength > 1 && runCount > 1) {
                    for (int w = runPos; w < runPos + runLength; ++w) {
                        ESimpleAttributeSet temp = this.attrHolder.runs.elementAt(w);
                        this.attrBuilder.setTextAdjustWidth(temp, (short)(runWidth * runCount));
                    }
                }
                runLength = 0;
                runCount = 0;
                runWidthCode = 0;
                runPos = 0;
                runWidth = 0;
            }
            if (runLength > 1 && runCount > 1) {
                for (int w = runPos; w < runPos + runLength; ++w) {
                    ESimpleAttributeSet temp = this.attrHolder.runs.elementAt(w);
                    this.attrBuilder.setTextAdjustWidth(temp, (short)(runWidth * runCount));
                }
            }
        }
    }

    /**
     * Pushes a new field record at level 19. elementList works as a stack whose size must equal
     * stackDepth.
     */
    private void pushState(boolean visible) {
        ++this.stackDepth;
        this.currentField = new ElementRecord(visible);
        this.currentField.level = 19;
        this.elementList.addElement(this.currentField);
    }

    /**
     * Reads table-level properties into borderSet. An exception is logged and stops reading,
     * keeping the values set so far.
     */
    private void readTableProps(Element tblPr, CellBorderSet borderSet) {
        try {
            List children = tblPr.content();
            if (children == null) {
                return;
            }
            int count = children.size();
            for (int i = 0; i < count; ++i) {
                String type;
                Node node = (Node)children.get(i);
                if (node.getNodeType() != 1) continue;
                String name = node.getName();
                Element elem = (Element)node;
                if ("jc".equalsIgnoreCase(name)) {
                    String val = elem.attributeValue("val");
                    if (!HtmlUtils.isNotEmpty(val)) continue;
                    if ("left".equalsIgnoreCase(val)) {
                        // left, center and right map to 0, 1 and 2. Any other value leaves the
                        // alignment unchanged.
                        borderSet.cellState.row = 0;
                        continue;
                    }
                    if ("center".equalsIgnoreCase(val)) {
                        borderSet.cellState.row = 1;
                        continue;
                    }
                    if (!"right".equalsIgnoreCase(val)) continue;
                    borderSet.cellState.row = 2;
                    continue;
                }
                if ("tblInd".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("type");
                    if (!HtmlUtils.isNotEmpty(type) || !"dxa".equalsIgnoreCase(type)) continue;
                    String width = elem.attributeValue("w");
                    if (!HtmlUtils.isNotEmpty(width)) continue;
                    // Only "dxa" indents are read. The parsed value, 0 if unparsable, is converted
                    // with scale 21600.
                    borderSet.cellState.col = NumberUtil2.parseIntOrDefault(width, 0);
                    borderSet.cellState.col = this.helper.convertUnits(borderSet.cellState.col, 21600);
                    continue;
                }
                if ("tblBorders".equalsIgnoreCase(name)) {
                    this.parseBorders(elem, borderSet.cellState.cellAttr, true);
                    continue;
                }
                if ("tblCellSpacing".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("type");
                    if (!HtmlUtils.isNotEmpty(type) || !"dxa".equalsIgnoreCase(type)) continue;
                    String width = elem.attributeValue("w");
                    if (!HtmlUtils.isNotEmpty(width)) continue;
                    borderSet.cellState.index = NumberUtil2.parseIntOrDefault(width, 0);
                    // Spacing is capped at 31680 and not converted. Values below zero are not
                    // clamped.
                    if (borderSet.cellState.index > 31680) {
                        borderSet.cellState.index = 31680;
                    }
                    continue;
                }
                if ("tblCellMar".equalsIgnoreCase(name)) {
                    this.readBorders(elem, borderSet.cellState);
                    continue;
                }
                if ("tblLayout".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("type");
                    if (!HtmlUtils.isNotEmpty(type) || !"fixed".equalsIgnoreCase(type)) continue;
                    // Only "fixed" turns autofit off. Other layouts leave it as it was.
                    borderSet.cellState.enabled = false;
                    continue;
                }
                if ("tblStyleRowBandSize".equalsIgnoreCase(name)) {
                    type = elem.attributeValue("val");
                    if (!HtmlUtils.isNotEmpty(type)) continue;
                    // Band sizes that cannot be parsed become 0.
                    borderSet.rowCount = NumberUtil2.parseIntOrDefault(type, 0);
                    continue;
                }
                if (!"tblStyleColBandSize".equalsIgnoreCase(name)) continue;
                type = elem.attributeValue("val");
                if (!HtmlUtils.isNotEmpty(type)) continue;
                borderSet.colCount = NumberUtil2.parseIntOrDefault(type, 0);
            }
        }
        catch (Exception e) {
            FcShapeLayout.logException(e);
        }
    }

    /**
     * Runs the import on the loader thread, waits for it, then finishes sections, fonts,
     * bookmarks, flags and charts. When isBuildAll is true, only hasTable is recorded.
     */
    private void buildDocument(int pageCount, boolean trimTables) {
        this.hasTable = trimTables;
        if (this.isBuildAll()) {
            return;
        }
        this.buildPosition = pageCount;
        // The loader thread is created only once. A later call reuses it and waits on the same
        // buildDone flag.
        if (this.loaderThread == null) {
            this.loaderThread = new DocumentThread();
            Log.e("processBUild", "processBUild");
            this.loaderThread.start();
        }
        // Wait for the loader thread to finish the import.
        while (!this.buildDone && this.loaderThread.isAlive()) {
            // Polls every 100 ms. An interrupt is swallowed and the wait goes on until buildDone
            // is set or the thread dies.
            try {
                Thread.sleep(100L);
            }
            catch (InterruptedException interruptedException) {}
        }
        if (!this.reloading) {
            this.addCellObject(ElementFactory.createContent(this.document, this.helper.sectionInfo, this.currentPos, this.defaultColor), this.sectionIndex, this.bodyStream);
            ComposeElement task = (ComposeElement)this.bodyStream.getCellObjectForFC(102, 0);
            // The default header and footer ranges are applied only when slot 0 of group 102 is
            // still empty, so ranges the import already created are not overwritten.
            if (task == null) {
                this.setLoadPhase(2);
                this.applyRange(true, 102, 0);
                this.applyRange(true, 102, 1);
                this.applyRange(true, 102, 2);
                this.setLoadPhase(7);
                this.applyRange(false, 103, 0);
                this.applyRange(false, 103, 1);
                this.applyRange(false, 103, 2);
            }
        }
        this.flushShapes();
        this.commentHandler.begin();
        if (this.helper.hasFonts) {
            int count = this.helper.fontNames.size();
            if (count > 0) {
                FontInfo[] infos = new FontInfo[count];
                for (int i = 0; i < count; ++i) {
                    // A font name with no entry in fontCache leaves a null element in the array
                    // passed to registerFonts.
                    infos[i] = this.fontCache.get(this.helper.fontNames.get(i));
                }
                FontUtil.registerFonts(this.attrLib, infos);
            }
        }
        this.context.getSettings().apply(28, this.context.getCurrentDocument(), this.context.mode);
        if (this.context.getCurrentDocument().getSections() != null && this.context.getCurrentDocument().getSections().size() > 0) {
            this.restoreObjectTypes();
        }
        this.mergeSolidLinks();
        Vector<Bookmark> bookmarkList = this.collectBookmarks();
        this.cellPadding.apply(this.cellObjectHost);
        BookmarkSupport.initBookmarks(this.fieldList, this.document);
        if (bookmarkList != null && bookmarkList.size() > 0) {
            this.addBookmarks(bookmarkList);
        }
        // Page flag 0 is always stored, with no duplicate added. The list goes into slot 1 of
        // group 50, and flushStyles uses slot 0 and slots from 2 up.
        if (!this.helper.pageFlags.contains(0)) {
            this.helper.pageFlags.add(0);
        }
        this.cellObjectHost.setCellObjectForFC(50, 1, this.helper.pageFlags.toArray());
        // Without trimTables the flags are reset and the offset set to -1. With trimTables they
        // are reapplied only while reloading.
        if (this.helper.boolFlags != null) {
            if (!trimTables) {
                BookmarkSupport.resetFlags(this.cellObjectHost, this.document, this.helper.boolFlags.length);
                BookmarkSupport.resetOffset(this.document, -1L);
            } else if (this.reloading) {
                BookmarkSupport.applyFlags(this.cellObjectHost, this.document, this.helper.boolFlags);
            }
        }
        this.commentHandler.end();
        // Each chart or SmartArt shape gets leader, text, paragraph and layout attributes before
        // its child fonts are fitted to them.
        if (this.altContentState != null) {
            List<ShapeObject> shapes = this.altContentState.getChartObjects();
            if (shapes != null) {
                int size = shapes.size();
                for (int i = 0; i < size; ++i) {
                    ShapeObject shape = shapes.get(i);
                    SmartArtLayout.setLeaderForChildren(shape);
                    SmartArtLayout.applyDefaultTextAttributes(shape);
                    SmartArtLayout.applyParagraphFlags(shape);
                    SmartArtLayout.applyLayoutAttributes(shape);
                    FontFitter.fitChildren(shape);
                }
            }
        }
    }

    /**
     * Closes the innermost field. popItem runs even when the stack is empty.
     */
    private void popState() {
        if (this.stackDepth > 0) {
            // Reads the top record, which is removed only at the end, so the handlers below still
            // see it as currentField.
            this.currentField = this.elementList.elementAt(--this.stackDepth);
            if (this.currentField.visible && this.isWritable()) {
                if (this.currentField.level == 19 && !BookmarkSupport.isDocumentFlag(this.currentField.index)) {
                    if (this.currentField.index == 132) {
                        this.applyFormField();
                    } else if (this.currentField.index == 133) {
                        this.parseDropDownField();
                    } else {
                        this.startParagraph();
                    }
                }
                this.currentField.duration = this.bookmarkOffset;
                // Nested fields of code 86 are counted, and the pending state clears only when the
                // count reaches 0 or below.
                if (this.currentField.index == 86) {
                    --this.fieldDepth;
                    if (this.fieldDepth <= 0) {
                        this.hasPendingField = false;
                    }
                } else if (this.currentField.index == 131) {
                    this.parseTextField();
                } else if (this.currentField.index == 134) {
                    this.applyFieldData();
                }
                // Boundary 2 closes the field that applyToken opened with boundary 0.
                this.handleFieldBoundary(2);
                this.popFieldStack();
            } else if (!this.hasPendingField && this.currentField.index == 66) {
                this.popLink();
            } else if (this.currentField.index == 69) {
                this.collectOleLink();
            } else if (this.currentField.index == 62) {
                this.handleFieldCode();
            } else if (this.currentField.index == 107) {
                this.parseMacroButton();
            } else if (this.isIndexField()) {
                this.writeTextRuns();
            }
            this.elementList.removeElementAt(this.stackDepth);
        }
        this.popItem();
    }
}
