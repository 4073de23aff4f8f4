package emo.fc.f.writer;

import app.convert.DocBuilder;
import doc.model.api.Element2;
import app.editor.ShapeObject;
import emo.commonkit.caption.HyperLink;
import emo.commonobj.IntList;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.fc.table.BookmarkSupport;
import emo.simpletext.model.ESimpleAttributeSet;
import emo.wp.model.TextUtils2;
import emo.wp.model.WPDocument;
import emo.wp.model.WPStyleManager;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class BookmarkSync implements DocBuilder {
    public DoorsSheet cellHost;
    protected DoorsWorkbook binder;
    protected WPStyleManager styleManager;
    public Vector<Byte> byteListB;
    public WPDocument document;
    public IntList bufferD;
    public Calendar calendar;
    public int countB;
    public int bookmarkCount;
    public Vector<HyperLink> hyperLinks;
    protected Fib config;
    public int[] breakPositions;
    public int cellCount;
    private FieldParser currentLine;
    private int currentLevel;
    private RunReader currentRun;
    private RunReader lastObject;
    public Vector<String> cellTexts;
    public Vector<FieldParser> activeNodes;
    protected int baseCol;
    private long endPosition;
    private long baseX;
    private long anchorOffset;
    private long anchorLimit;
    private int baseY = 111;
    private boolean active;
    private Hashtable<Integer, Vector> levelStacks;
    private Vector completedLines2;
    private Hashtable<Integer, Hashtable<Integer, Integer>> attrMap = new Hashtable<>();
    protected DoorsSheet auxRange;
    protected Hashtable<Integer, Integer> cellIndexMap;
    private int auxRowCount = 251;
    private Hashtable<Integer, Integer> widthMap;
    protected LinkedList<ShapeObject> pendingLinks;
    protected int offsetC;
    private HandlerLists[] cellLayouts = null;
    private int cursorI = 0;
    private short flagBits;
    private int commentLevel;

    /**
     * Places header text in cell column 102 and footer text in column 103 from the per-layout
     * header and footer slots.
     */
    private void applyCellStyles() {
          // Without break positions or layouts nothing is placed, and neither anchor is set.
          if (this.breakPositions == null || this.cellLayouts == null) {
               return;
          }
          // cellIdx starts at baseY and is set back to baseY after each header or footer object is
          // created.
          int cellIdx = this.baseY;
          // Header text is placed from 1L << 60, footer text from 1L << 61.
          anchorOffset = 1152921504606846976L;
          this.anchorLimit = 2305843009213693952L;
          ESimpleAttributeSet bodyAttrs = new ESimpleAttributeSet();
          // Header slots use style ID 31 and footer slots use style ID 32.
          this.styleManager.setBasedStyle(bodyAttrs, this.styleManager.getStyleIndexByID(31));
          ESimpleAttributeSet footAttrs = new ESimpleAttributeSet();
          this.styleManager.setBasedStyle(footAttrs, this.styleManager.getStyleIndexByID(32));
          int rowIdx = 0;
          int rowScan = 0;
          // Each layout entry owns three consecutive rows, so row = entry * 3 + slot. For example,
          // entry 2, slot 1 is row 7.
          while (rowScan < this.cellLayouts.length) {
               if (this.cellLayouts[rowScan] != null) {
                    int sub;
                    Element2 headNode;
                    if (this.cellLayouts[rowScan].headerSlot0 != null) {
                         for (sub = 0; sub < this.cellLayouts[rowScan].headerSlot0.size(); sub++) {
                              this.currentLine = this.cellLayouts[rowScan].headerSlot0.elementAt(sub);
                              anchorOffset = emitLine(anchorOffset, 2, true);
                         }
                         // Each non-empty slot is closed here before its header object is created.
                         anchorOffset = restoreSavedPosition(anchorOffset, 2, true, bodyAttrs);
                         headNode = TextUtils2.newHeader(document, cellIdx, this.baseY);
                         this.cellHost.setCellObjectForFC(102, rowIdx, headNode);
                         cellIdx = this.baseY;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].headerSlot1 != null) {
                         for (sub = 0; sub < this.cellLayouts[rowScan].headerSlot1.size(); sub++) {
                              this.currentLine = this.cellLayouts[rowScan].headerSlot1.elementAt(sub);
                              anchorOffset = emitLine(anchorOffset, 2, true);
                         }
                         anchorOffset = restoreSavedPosition(anchorOffset, 2, true, bodyAttrs);
                         headNode = TextUtils2.newHeader(document, cellIdx, this.baseY);
                         this.cellHost.setCellObjectForFC(102, rowIdx, headNode);
                         cellIdx = this.baseY;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].headerSlot2 != null) {
                         for (sub = 0; sub < this.cellLayouts[rowScan].headerSlot2.size(); sub++) {
                              this.currentLine = this.cellLayouts[rowScan].headerSlot2.elementAt(sub);
                              anchorOffset = emitLine(anchorOffset, 2, true);
                         }
                         anchorOffset = restoreSavedPosition(anchorOffset, 2, true, bodyAttrs);
                         headNode = TextUtils2.newHeader(document, cellIdx, this.baseY);
                         this.cellHost.setCellObjectForFC(102, rowIdx, headNode);
                         cellIdx = this.baseY;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    }
                    rowIdx++;
               } else if (rowScan == 0) {
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, bodyAttrs, 102);
                    rowIdx++;
               } else {
                    // A missing layout still uses up its three rows, which keeps later entries on
                    // their own rows.
                    rowIdx += 3;
               }
               rowScan++;
          }
          // Footer rows restart at 0. cellIdx keeps its value from the header pass.
          rowScan = 0;
          rowIdx = 0;
          while (rowScan < this.cellLayouts.length) {
               if (this.cellLayouts[rowScan] != null) {
                    int zoneIdx;
                    Element2 footNode;
                    if (this.cellLayouts[rowScan].footerSlot0 != null) {
                         for (zoneIdx = 0; zoneIdx < this.cellLayouts[rowScan].footerSlot0.size(); zoneIdx++) {
                              this.currentLine = this.cellLayouts[rowScan].footerSlot0.elementAt(zoneIdx);
                              this.anchorLimit = emitLine(this.anchorLimit, 2, true);
                         }
                         this.anchorLimit = restoreSavedPosition(this.anchorLimit, 2, true, footAttrs);
                         footNode = TextUtils2.newFooter(document, cellIdx, this.baseY);
                         this.cellHost.setCellObjectForFC(103, rowIdx, footNode);
                         cellIdx = this.baseY;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].footerSlot1 != null) {
                         for (zoneIdx = 0; zoneIdx < this.cellLayouts[rowScan].footerSlot1.size(); zoneIdx++) {
                              this.currentLine = this.cellLayouts[rowScan].footerSlot1.elementAt(zoneIdx);
                              this.anchorLimit = emitLine(this.anchorLimit, 2, true);
                         }
                         this.anchorLimit = restoreSavedPosition(this.anchorLimit, 2, true, footAttrs);
                         footNode = TextUtils2.newFooter(document, cellIdx, this.baseY);
                         this.cellHost.setCellObjectForFC(103, rowIdx, footNode);
                         cellIdx = this.baseY;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    }
                    rowIdx++;
                    if (this.cellLayouts[rowScan].footerSlot2 != null) {
                         for (zoneIdx = 0; zoneIdx < this.cellLayouts[rowScan].footerSlot2.size(); zoneIdx++) {
                              this.currentLine = this.cellLayouts[rowScan].footerSlot2.elementAt(zoneIdx);
                              this.anchorLimit = emitLine(this.anchorLimit, 2, true);
                         }
                         this.anchorLimit = restoreSavedPosition(this.anchorLimit, 2, true, footAttrs);
                         footNode = TextUtils2.newFooter(document, cellIdx, this.baseY);
                         this.cellHost.setCellObjectForFC(103, rowIdx, footNode);
                         cellIdx = this.baseY;
                    } else if (rowScan == 0) {
                         cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    }
                    rowIdx++;
               } else if (rowScan == 0) {
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    rowIdx++;
                    cellIdx = insertParagraphPair(cellIdx, rowIdx, footAttrs, 103);
                    rowIdx++;
               } else {
                    rowIdx += 3;
               }
               rowScan++;
          }
     }

     /**
      * Wraps the items after the last boundary line in a new list entry when the current line
      * leaves the group of the last active node. Returns the position adjusted for what was
      * removed and then added back.
      */
     private long flushPendingItems(long pos, int level, boolean emptyStack) {
          // With no active node there is no group to close, so pos is returned unchanged.
          if (this.activeNodes.size() == 0) {
               return pos;
          } else {
               // Nothing to flush while the current line still belongs to the group of the last active node.
               ShapeKindCheck stackParent = this.activeNodes.lastElement().kind;
               // A null kind on either side counts as a match, and both directions must match.
               // Even then the line stays in the group only if one of the groupId tests or the
               // first entry's flag holds.
               if (stackParent == null || stackParent.matches(this.currentLine.kind)) {
                    ShapeKindCheck currentParent = this.currentLine.kind;
                    if (currentParent == null || currentParent.matches(stackParent)) {
                         int stackZ = this.currentLine.props.groupId;
                         if (stackZ == -1 || stackZ == this.activeNodes.lastElement().props.groupId || this.activeNodes.lastElement().props.groupId == -1 || this.currentLine.props.entries[0].flag) {
                              return pos;
                         }
                    }
               }

               Vector excess = new Vector();

               // Walks backwards and stops at the first FieldParser marked as a boundary, which
               // stays in place. Each removed item's length is taken off pos so pos points to
               // where that item began.
               for (int j = this.completedLines2.size() - 1; j >= 0; --j) {
                    Object spillObj = this.completedLines2.get(j);
                    if (spillObj instanceof FieldParser && ((FieldParser) spillObj).boundary) {
                         break;
                    }

                    excess.add(this.completedLines2.remove(j));
                    pos -= (long) (spillObj instanceof FieldParser ? this.totalLength((FieldParser) spillObj) : BookmarkSupport.getObjectLength(spillObj, this.auxRange, this.binder.getContext(), true, this.document, 0));
               }

               // The code reads index 0 and 3 as attribute sets, index 1 as an Element2 and index
               // 2 as the FieldParser that becomes the current line.
               Object[] formatEntry = this.buildFormatSheet();
               this.initLists();
               // With no format entry the builder goes inactive, and the removed items are not
               // added back.
               if (formatEntry == null) {
                    this.active = false;
                    return pos;
               } else {
                    int listLevel = this.currentLine.props.level;
                    if (listLevel == 1) {
                         // The new element spans one position, from baseX to baseX + 1.
                         Element2[] row = new Element2[]{TextUtils2.createElementWithAttrs(this.document, (ESimpleAttributeSet) formatEntry[0], this.baseX, this.baseX + 1L, ((ESimpleAttributeSet) formatEntry[3]).getOtherAttr()), (Element2) formatEntry[1]};
                         Element2 sheetElement;
                         // With an empty stack the row goes into the main sheet at baseY under
                         // cell object 101 at commentLevel. Otherwise it goes into auxRange at
                         // auxRowCount. Each target's counter advances only when it is used.
                         if (emptyStack) {
                              sheetElement = (Element2) this.cellHost.getCellObjectForFC(101, this.commentLevel);
                              this.insertRows(this.document, row, this.baseY, this.cellHost, this.baseX, this.baseX + 1L, sheetElement);
                              ++this.baseY;
                         } else {
                              this.auxRange.setSingleRowObjectForFC(this.auxRowCount, row);
                              ++this.auxRowCount;
                         }

                         // The laid-out row's end becomes both the returned position and the new
                         // baseX. active is false while baseX changes.
                         pos = this.layoutCellRecursive(row, this.baseX);
                         this.flushPendingRanges(level);
                         this.active = false;
                         this.baseX = pos;
                         this.active = true;
                    } else if (listLevel > 1) {
                         // storeLists runs while currentLevel is the parent level. currentLevel
                         // ends at listLevel with fresh lists.
                         int parentLevel = listLevel - 1;
                         if (this.levelStacks.containsKey(parentLevel)) {
                              this.clearEntries(parentLevel);
                         } else {
                              this.initLists();
                         }

                         // The entry is added before the removed items come back, so they follow
                         // it. A level below 1 takes neither branch but still restores them.
                         this.completedLines2.add(formatEntry);
                         this.currentLevel = parentLevel;
                         this.storeLists();
                         this.currentLevel = listLevel;
                         this.initLists();
                    }

                    // The current line must be switched before the items are restored.
                    this.currentLine = (FieldParser) formatEntry[2];

                    // excess holds the items in reverse order, so walking it from the end re-adds
                    // them in their first order. For example, with [B, x, y] and B a boundary,
                    // excess is [y, x] and x is added before y. Their lengths go back onto pos.
                    for (int k = excess.size() - 1; k >= 0; --k) {
                         Object restoreObj = excess.get(k);
                         this.completedLines2.add(restoreObj);
                         pos += (long) (restoreObj instanceof FieldParser ? this.totalLength((FieldParser) restoreObj) : BookmarkSupport.getObjectLength(restoreObj, this.auxRange, this.binder.getContext(), true, this.document, 0));
                    }

                    return pos;
               }
          }
     }
}
