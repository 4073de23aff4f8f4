package emo.ss.calc.recalc;

import app.calc.function.FormulaUtil;
import app.calc.function.FormulaEvaluator.LongStack;
import app.calc.TableEntry;
import emo.commonkit.ColorUtil;
import emo.commonkit.UndoHelper;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.DefinedName;
import emo.interfaces.ss.FormulaRange;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.ss.calc.parser.token.ANameToken;
import emo.ss.calc.parser.token.CToken;
import emo.ss.calc.parser.token.NameToken;
import emo.ss.calc.recalc.RecalcChain.ChainNode;
import emo.ss.calc.recalc.RecalcChain.ListEntry;
import emo.ss.calc.recalc.RecalcChain.RangeListener;
import emo.ss.calc.recalc.Recalculator.BookRangeKey;
import emo.ss.calc.recalc.Recalculator.CellKey;
import emo.ss.calc.recalc.Recalculator.RangeKey;
import emo.ss.calc.recalc.Recalculator.SheetCellKey;
import emo.ss.calc.recalc.Recalculator.IndexedRangeKey;
import emo.ss.calc.recalc.Recalculator.SheetRangeKey;
import emo.ss.model.ArrayFormula;
import emo.ss.model.DataTable;
import emo.ss.model.RangeHolder;
import emo.ss.model.data.SharedData;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.WorkBook;
import emo.ss1.data.Formula;
import emo.ss1.rowview.PositionIterator;
import emo.ss.filter.CalcServices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;

public class DepUtil {
    /**
     * When true, addDependents clears traced before each index update and markTraced sets it, so
     * traced records whether markTraced ran after that update began.
     */
    private static boolean tracing;
    private static boolean traced;

    /**
     * Recalculator that receives the recalcCell, unlinkFormula, handleCellChange and
     * markFullRecalc calls; it must be set through setDepTracker before most static entry points
     * run, because they dereference it directly.
     */
    private Recalculator depTracker;
    /**
     * True only inside recalcSheets; while it is set, queueFormula also fills rangePool and bits
     * for each dependency, so propagateDirty can find the cells each formula reads.
     */
    private boolean building;
    /**
     * True only for the length of recalcBook and recalcBatch; passed as the last argument of
     * modifyDependency when dependencies are added.
     */
    private boolean batchMode;
    /**
     * Head and tail of the ListEntry list that buildNodeList builds; linkNode prepends, so the
     * tail is the first entry linked.
     */
    private ListEntry listHead;
    private ListEntry listTail;
    /**
     * Top of the formula stack used by propagateDirty; entries link downward through
     * Formula.nextFml and carry flag 256 while they are queued.
     */
    private Formula pendingFormula;

    /**
     * Target sheets for the dependency being handled; it is filled for each dependency and cleared
     * right after the index is updated.
     */
    private ArrayList<Worksheet> sheetBuffer = new ArrayList(3);
    /**
     * DependencyKeys already added by addDependents; cleared at the start of each queueFormula and
     * flushPending call, so duplicates are only dropped within one such call.
     */
    private ArrayList<DependencyKey> visited = new ArrayList(3);
    /**
     * Chains returned by the index for one buildNodeList call; cleared before and after use.
     */
    private ArrayList<RecalcChain> hits = new ArrayList();
    /**
     * Data table listeners found by buildNodeList when collectDirty is set; each one's listed flag
     * keeps it from being added twice until clearDirtyFlags resets it.
     */
    private ArrayList<TableEntry> dirtyCells = new ArrayList(3);
    /**
     * Scratch range that is rewritten for every dependency; anything that must outlive the
     * iteration takes a clone.
     */
    private BasicRange tmpRange = new BasicRange();
    /**
     * Scratch range holding the shared or array block that propagateDirty is marking.
     */
    private BasicRange scanRange = new BasicRange();
    /**
     * CellKeys that FormulaUtil.collectRecalcDeps returns for the formula being queued; while
     * building, entry d lines up with rangePool slot d and bits entry d.
     */
    private ArrayList<CellKey> dependencies = new ArrayList(5);
    
    // Pool of scratch ranges, grows dynamically
    private ArrayList<BasicRange> rangePool = new ArrayList(30);

    // Per dependency while building: start << 32 | end sheet index, -1 own sheet,
    // -2 external book, -3 range already in the sheet's index
    private LongStack bits = new LongStack(30);
    
    // Pool of ListEntries to recycle
    private ListEntry[] nodePool = new ListEntry[256];
    /**
     * Number of recycled entries in nodePool; pollNode and pushNode treat the array as a stack
     * holding at most 256.
     */
    private int poolSize;
    
    // External-book dependencies registered again by flushPending
    private ArrayList<PendingDep> pendingDeps;

    /**
     * Moves both corners by the same row and column offset, keeping the size; for example rows
     * 4..5 with rowOff 1 become rows 5..6.
     */
    private static void shiftRange(ListEntry entry, int rowOff, int colOff) {
        BasicRange range = entry.range;
        range.set(
                range.getStartRow() + rowOff,
                range.getStartColumn() + colOff,
                range.getEndRow() + rowOff,
                range.getEndColumn() + colOff
        );
    }

    /**
     * Returns a pooled entry holding the overlap, or null if either range is null or they do not
     * meet; ranges that share only an edge row or column still overlap. For example rows 2..5,
     * columns 1..3 against rows 4..8, columns 0..2 give rows 4..5, columns 1..2.
     */
    private ListEntry intersect(BasicRange targetRange, BasicRange refRange) {
        if (targetRange == null || refRange == null) {
            return null;
        }
        int tr1 = targetRange.getStartRow();
        int tc1 = targetRange.getStartColumn();
        int tr2 = targetRange.getEndRow();
        int tc2 = targetRange.getEndColumn();
        int rr1 = refRange.getStartRow();
        int rc1 = refRange.getStartColumn();
        int rr2 = refRange.getEndRow();
        int rc2 = refRange.getEndColumn();
        
        // Check for overlap
        if (tc1 > rc2 || tr1 > rr2 || tc2 < rc1 || tr2 < rr1) {
            return null;
        }
        ListEntry result = obtainNode();
        result.range.set(
               Math.max(tr1, rr1),
               Math.max(tc1, rc1),
               Math.min(tr2, rr2),
               Math.min(tc2, rc2)
        );
        return result;
    }

    /**
     * SheetNode links carry their own sheet, which replaces the sheet passed to buildNodeList; any
     * other node falls back to that sheet.
     */
    private Worksheet resolveSheet(Worksheet defaultSheet, RecalcChain.ChainNode node) {
        return node instanceof RecalcChain.SheetNode ? ((RecalcChain.SheetNode)node).sheet : defaultSheet;
    }

    /**
     * Unlike shiftRange, the start corner takes the second pair of offsets and the end corner the
     * first: start += (r2, c2) and end += (r1, c1). buildNodeList passes the block's start offset
     * first and its end offset second, so a changed row X maps to the formula rows X + endOff
     * through X + startOff.
     */
    private static void shiftEdges(ListEntry entry, int r1, int c1, int r2, int c2) {
        BasicRange range = entry.range;
        range.set(
                range.getStartRow() + r2,
                range.getStartColumn() + c2,
                range.getEndRow() + r1,
                range.getEndColumn() + c1
        );
    }

    /**
     * Refills any null slot in rangePool with a fresh range and grows the pool to at least 30
     * entries, so recalcSheets can index rangePool by dependency number.
     */
    private void ensurePool() {
        int count = rangePool.size();
        for (int i = 0; i < count; i++) {
            if (rangePool.get(i) == null) {
                BasicRange range = new BasicRange();
                rangePool.set(i, range);
            }
        }
        if (count < 30) {
            ensurePoolSize(30);
        }
    }

    /**
     * Returns true when a name token in the formula resolves to a defined name in names, either
     * directly or through the formulas of the names it uses; a null names array matches every
     * resolved name.
     */
    private boolean dependsOnName(Worksheet sheet, SheetFormula formula, DefinedName[] names) {
        SpreadsheetBook workbook = sheet.getBook();
        int sheetId = sheet.getID();
        for (CToken token : formula.getTokenArray()) {
            if (token instanceof NameToken) {
                // Masks the index to its low 16 bits, reading it as unsigned before the name's
                // text is looked up.
                String name = workbook.getRangeName(((NameToken)token).nameIndex & '\uffff');
                short tokenType = token.getType();
                Worksheet targetSheet = null;
                DefinedName definedName = null;
                // Token type 107 names a defined name on the formula's own sheet; every other name
                // token is read as an ANameToken and resolved through the book's reference table,
                // using the first sheet of the returned index pair.
                if (tokenType == 107) {
                    definedName = workbook.getNamedRange(sheetId, name);
                    targetSheet = sheet;
                } else {
                    Object[] ref = workbook.getReference(((ANameToken)token).tableIndex);
                    if (ref != null) {
                        SpreadsheetBook refBook = (WorkBook)ref[0];
                        if (refBook != null) {
                            targetSheet = refBook.getSheetFromIndex(((int[])ref[1])[0]);
                            definedName = refBook.getNamedRange(targetSheet.getID(), name);
                        }
                    }
                }
                // Name tokens that resolve to no defined name are ignored rather than treated as a
                // match.
                if (definedName != null) {
                    if (inNameList(names, definedName)) {
                        return true;
                    }
                    SheetFormula nameFormula = definedName.getFormula();
                    // Flag 2048 marks a name formula that is being walked, so names that refer to
                    // each other in a cycle stop recursing instead of looping; it is cleared
                    // afterwards so later calls can walk the same name again.
                    if (!nameFormula.getFlag(2048)) {
                        nameFormula.setFlag(true, 2048);
                        boolean depends = dependsOnName(targetSheet, nameFormula, names);
                        nameFormula.setFlag(false, 2048);
                        if (depends) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    private boolean isQueueEmpty() {
        return pendingFormula == null;
    }

    /**
     * Returns the top formula without removing it; a formula stays on the stack until its second
     * visit in propagateDirty.
     */
    private Formula peekFormula() {
        Formula node = pendingFormula;
        return node == null ? null : node;
    }

    /**
     * Removes the top formula and makes its nextFml the new top; clearing flag 256 is left to the
     * caller.
     */
    private Formula popFormula() {
        Formula node = pendingFormula;
        if (node == null) {
            return null;
        }
        pendingFormula = (Formula)node.nextFml;
        return node;
    }

    /**
     * Returns the most recently released entry, or null when the pool is empty so that obtainNode
     * allocates a new one.
     */
    private ListEntry pollNode() {
        int idx = this.poolSize;
        if (idx <= 0) {
            return null;
        }
        return this.nodePool[--this.poolSize];
    }

    /**
     * Stores the cell position on the formula itself, because propagateDirty reads it back from
     * the stack later. It then sets flag 256 to mark the formula as queued and places it on top.
     */
    private void pushFormula(Sheet sheet, int row, int col, Formula formula) {
        formula.sheet = sheet;
        formula.row = row;
        formula.col = (short)col;
        formula.setFlag(true, 256);
        formula.nextFml = pendingFormula;
        pendingFormula = formula;
    }

    /**
     * Sets flag 1024 on formulas in the range and pushes those not yet queued. With tableIndex
     * below 0 every formula qualifies; otherwise only shared formulas (type 1) with that
     * shared-data index do. Formulas already carrying 1024 and type 3 formulas are skipped.
     */
    private void markDirtyInRange(Sheet sheet, BasicRange range, int tableIndex) {
        int startRow = range.r0();
        int endRow = range.r1();
        int startCol = range.c0();
        int endCol = range.c1();
        // Walking from the bottom-right corner back to the top-left pushes the top-left cell last,
        // so it ends up on top of the stack and is handled first.
        for (int row = endRow; row >= startRow; --row) {
            for (int col = endCol; col >= startCol; --col) {
                Object val = sheet.getCellValue(row, col);
                if (val instanceof Formula) {
                    Formula f = (Formula)val;
                    int type = f.getFormulaType();
                    if (f.getFlag(1024) || type == 3) continue;
                    if (tableIndex < 0 || type == 1 && f.getIndex() == tableIndex) {
                        f.setFlag(true, 1024);
                        // A formula already on the stack still gets 1024 but is not pushed a
                        // second time.
                        if (f.getFlag(256)) continue;
                        this.pushFormula(sheet, row, col, f);
                    }
                }
            }
        }
    }

    /**
     * Adds an entry to the recycle pool; once 256 entries are held, any further entry is dropped
     * and left to the garbage collector.
     */
    private void pushNode(ListEntry entry) {
        int idx = this.poolSize;
        if (idx == 256) {
            return;
        }
        this.nodePool[this.poolSize++] = entry;
    }

    /**
     * Pushes each formula in the range that is neither queued nor already expanded (the mask 1280
     * is 1024 plus 256) and is not type 3. These are cells the current formula reads, so they go
     * on top of it and are processed first.
     */
    private void queueSheetFormulas(Sheet sheet, BasicRange range) {
        int startRow = range.r0();
        int endRow = range.r1();
        int startCol = range.c0();
        int endCol = range.c1();
        // Rows past the last data row hold no cells, so the scan stops there; for example a
        // whole-column reference covering rows 0..65535 on a sheet with 120 data rows scans rows
        // 0..119.
        int maxRow = sheet.getMaxDataRow() - 1;
        int checkEndRow = endRow > maxRow ? maxRow : endRow;
        PositionIterator<CellModel> iter = sheet.iterator(startRow, startCol, checkEndRow, endCol, true);
        while (iter.hasNext()) {
            CellModel model = iter.next();
            Object val = model.getCellValue();
            if (val instanceof SheetFormula) {
                Formula f = (Formula)val;
                if (!f.getFlag(1280) && f.getFormulaType() != 3) {
                    this.pushFormula(sheet, iter.getRow(), iter.getCol(), f);
                }
            }
        }
    }

    /**
     * Removes the listener from the range in each sheet's index (add is false), walking the list
     * backwards; the loop ends at the first null sheet or sheet without an index instead of
     * skipping it. The formula's sheet is passed only when it differs from the indexed sheet,
     * matching how addDependents registered it.
     */
    private static void notifyRangeListeners(ArrayList<Worksheet> sheets, BasicRange range, Worksheet sheet, RecalcListener listener) {
        Worksheet prev;
        RangeIndex index;
        for (int i = sheets.size() - 1; i >= 0 && (prev = sheets.get(i)) != null 
                && (index = ((Sheet)prev).dt) != null; --i) {
            index.modifyDependency(range, prev == sheet ? null : sheet, listener, false, false);
        }
    }

    /**
     * Uses the position stored on the formula by pushFormula or queueFormula; a formula with a
     * null sheet is ignored.
     */
    public static void recalcFormula(SheetFormula formula) {
        Formula f = (Formula)formula;
        Sheet sheet = (Sheet)f.sheet;
        if (sheet != null) {
            DepUtil.recalcCell(sheet, f.row, f.col, formula);
        }
    }

    /**
     * Only spreadsheets and embedded sheets take part, and every call that passes that check first
     * requests a full recalculation. Plain formulas (type 0) then have their index entries removed
     * (register false), and the Recalculator unlinks the formula unless flag 1024 is set.
     */
    public static void recalcCell(Worksheet sheet, int row, int col, SheetFormula formula) {
        if (!sheet.isSpreadSheet() && !sheet.isEmbedSheet()) {
            return;
        }
        DepUtil util = CalcServices.getDepUtil();
        util.depTracker.markFullRecalc();
        if (formula.getFormulaType() == 0) {
            util.queueFormula(sheet, row, col, formula, false);
        }
        if (!formula.getFlag(1024)) {
            util.depTracker.unlinkFormula((Formula)formula);
        }
    }

    /**
     * Does the same removal as recalcCell for every formula in the rectangle, but requests a full
     * recalculation only if at least one formula was found.
     */
    public static void recalcRange(Sheet sheet, int r1, int c1, int r2, int c2) {
        DepUtil util = CalcServices.getDepUtil();
        PositionIterator<CellModel> iter = sheet.iterator(r1, c1, r2, c2);
        boolean hasFormula = false;
        while (iter.hasNext()) {
            CellModel model = iter.next();
            // The iterator can return null for positions that have no cell model.
            if (model == null) continue;
            Object val = model.getCellValue();
            if (val instanceof SheetFormula) {
                SheetFormula f = (SheetFormula)val;
                hasFormula = true;
                if (f.getFormulaType() == 0) {
                    util.queueFormula(sheet, iter.getRow(), iter.getCol(), f, false);
                }
                if (f.getFlag(1024)) continue;
                util.depTracker.unlinkFormula((Formula)f);
            }
        }
        if (hasFormula) {
            util.depTracker.markFullRecalc();
        }
    }


    /**
     * Rebuilds the index for the given sheets with batchMode on, then turns it off so later calls
     * pass false again.
     */
    public static void recalcBook(SpreadsheetBook workbook, Vector<Worksheet> sheets) {
        DepUtil util = CalcServices.getDepUtil();
        util.batchMode = true;
        util.recalcSheets(workbook, sheets);
        util.batchMode = false;
    }

    /**
     * Full rebuild. The array formulas of all sheets are handled first. Then every formula not yet
     * expanded goes through propagateDirty, which registers its dependencies and hands each
     * formula to the Recalculator after the cells it reads. Each sheet's data tables are
     * registered after its cells, and pending external references are flushed once building ends.
     */
    private void recalcSheets(SpreadsheetBook workbook, Vector<Worksheet> sheets) {
        // Required before building, because queueFormula writes into rangePool slots by dependency
        // number.
        this.ensurePool();
        this.building = true;
        // Starts with an empty stack so that entries left from an earlier run are not processed.
        this.pendingFormula = null;
        int count = sheets.size();
        for (int i = 0; i < count; ++i) {
            ArrayFormula.recalcRangesWithIndex(sheets.get(i), true, false);
        }
        for (int s = 0; s < count; ++s) {
            Sheet sheet = (Sheet)sheets.get(s);
            // Covers every column index up to 16383 and every row below the last data row.
            PositionIterator<CellModel> iter = sheet.iterator(0, 0, sheet.getMaxDataRow() - 1, 16383, true);
            while (iter.hasNext()) {
                CellModel model = iter.next();
                Object val = model.getCellValue();
                if (!(val instanceof SheetFormula)) continue;
                Formula f = (Formula)val;
                int type = f.getFormulaType();
                // Formulas already expanded in this pass (flag 1024), for example as a precedent
                // of an earlier cell, are not started again; type 3 formulas are skipped.
                if (f.getFlag(1024) || type == 3) continue;
                this.propagateDirty(workbook, sheet, iter.getRow(), iter.getCol(), f);
            }
            // Data tables are registered with register true; recalcDataTables finds the sheet
            // again from the book name and sheet ID.
            this.recalcDataTables(sheet.getBook().getBookName(), sheet.getID(), true);
        }
        this.building = false;
        // External references collected during the rebuild are registered against this workbook.
        this.flushPending(workbook);
    }

    /**
     * Records a hit only while tracing is on; addDependents clears the result before each index
     * update.
     */
    public static void markTraced() {
        if (tracing) {
            traced = true;
        }
    }

    /**
     * Prepends the entry; the first entry linked becomes the tail and gets a null next, so the
     * list always ends cleanly.
     */
    private void linkNode(ListEntry entry) {
        if (this.listHead == null) {
            entry.next = null;
            this.listTail = entry;
        } else {
            entry.next = this.listHead;
        }
        this.listHead = entry;
    }

    /**
     * When the block's master formula needs calculating, every cell of the block that belongs to
     * the same shared-data index (type 1 with a matching index) is flagged as needing calculation
     * too; plain formulas and cells of other blocks inside the rectangle are left alone.
     */
    private void markSharedDirty(Worksheet sheet, FormulaRange sharedRef) {
        if (!sharedRef.getFormula().needCalculate()) {
            return;
        }
        int sr = sharedRef.getStartRow();
        int sc = sharedRef.getStartColumn();
        int er = sharedRef.getEndRow();
        int ec = sharedRef.getEndColumn();
        int index = sharedRef.getIndex();
        for (int r = sr; r <= er; r++) {
            for (int c = sc; c <= ec; c++) {
                Object val = sheet.getCellValue(r, c);
                if (val instanceof SheetFormula) {
                    SheetFormula f = (SheetFormula)val;
                    if (f.getFormulaType() != 1) continue;
                    if (f.getIndex() != index) continue;
                    f.setNeedCalculate(true);
                }
            }
        }
    }

    /**
     * Registers the listener on the range in each sheet of the list, creating a sheet's RangeIndex
     * on first use. Each combination of sheet, range, formula sheet and listener is added once
     * until visited is cleared, checked by a linear search using DependencyKey.equals.
     */
    private void addDependents(ArrayList<Worksheet> sheets, BasicRange range, Worksheet sheet, RecalcListener listener) {
        for (int i = sheets.size() - 1; i >= 0; --i) {
            Worksheet prev = sheets.get(i);
            if (prev == null) continue;
            Sheet target = (Sheet)prev;
            RangeIndex index = target.dt;
            if (index == null) {
                index = new RangeIndex();
                target.dt = index;
            }
            // tmpRange is overwritten by the next dependency, so the index and the visited key get
            // a private copy; after the first clone, the same copy serves the remaining sheets.
            if (range == this.tmpRange) {
                range = (BasicRange)range.clone();
            }
            DependencyKey key = new DependencyKey(prev, range, sheet, listener);
            if (this.visited.contains(key)) continue;
            this.visited.add(key);
            if (tracing) {
                traced = false;
            }
            // The formula's own sheet is passed as null when it is the sheet being indexed and as
            // the other sheet for cross-sheet references; batchMode goes through as the last
            // argument.
            index.modifyDependency(range, prev == sheet ? null : sheet, listener, true, this.batchMode);
            if (!tracing) continue;
            boolean known = traced;
        }
    }

    /**
     * Depth-first walk from one formula. On its first visit a formula is marked expanded (flag
     * 1024), its dependencies are registered through queueFormula, and the formulas in the cells
     * it reads are pushed above it. On its second visit, once all of those have been popped, it
     * leaves the stack and goes to the Recalculator. For example with A1=B1+1, B1=C1*2 and C1=5,
     * B1 is recalculated before A1.
     */
    private void propagateDirty(SpreadsheetBook workbook, Sheet sheet, int row, int col, Formula formula) {
        this.pushFormula(sheet, row, col, formula);
        while (!this.isQueueEmpty()) {
            Formula current = this.peekFormula();
            Sheet currentSheet = (Sheet)current.sheet;
            int currentRow = current.row;
            // Columns are stored as a short; masking reads them back as unsigned.
            int currentCol = current.col & '\uffff';
            // Second visit: everything pushed above this formula has been handled, so it leaves
            // the stack, loses its queued flag and is recalculated.
            if (current.getFlag(1024)) {
                this.popFormula();
                current.setFlag(false, 256);
                this.depTracker.recalcCell(currentSheet, currentRow, currentCol, current);
                continue;
            }
            int fType = current.getFormulaType();
            // Shared formula: every member cell of the block is flagged and pushed, and the
            // block's need-calculate state is spread to the members.
            if (fType == 1) {
                int tableIndex = current.getIndex();
                FormulaRange[] sharedArr = currentSheet.getSharedDataArray();
                if (sharedArr == null) {
                    // A sheet without a shared-data array ends the whole walk at this point.
                    return;
                }
                int totalRows = sharedArr.length;
                SharedData ref = (SharedData)sharedArr[tableIndex];
                if (ref.getFormula().needCalculate()) {
                    this.markSharedDirty(currentSheet, (FormulaRange)ref);
                }
                this.scanRange.set(ref.getStartRow(), ref.getStartColumn(), ref.getEndRow(), ref.getEndColumn());
                this.markDirtyInRange(currentSheet, this.scanRange, tableIndex);
                // markDirtyInRange has already flagged the current formula if it lies in the
                // block; otherwise it is flagged here so it is not expanded again.
                if (!this.scanRange.contains(currentRow, currentCol)) {
                    current.setFlag(true, 1024);
                }
            } else if (fType == 2) {
                BasicRange tmp = ArrayFormula.getRange(currentSheet, current.getIndex());
                this.scanRange.set(tmp.getStartRow(), tmp.getStartColumn(), tmp.getEndRow(), tmp.getEndColumn());
                this.markDirtyInRange(currentSheet, this.scanRange, -1);
            } else {
                // Plain formula: only the formula itself is flagged.
                current.setFlag(true, 1024);
            }
            // Registers the formula's dependencies and, because building is true during this walk,
            // fills dependencies, rangePool and bits for the loop below; these lists must be read
            // before anything calls queueFormula again.
            this.queueFormula(currentSheet, currentRow, currentCol, current, true);
            int deps = this.dependencies.size();
            if (deps == 0) continue;
            for (int d = 0; d < deps; ++d) {
                long encoded = this.bits.get(d);
                // Only -1 (same sheet) and packed sheet spans are scanned; references coded -2 and
                // large ranges already in an index (-3) are not.
                if (encoded > -2L) {
                    if (encoded == -1L) {
                        this.queueSheetFormulas(currentSheet, this.rangePool.get(d));
                    } else {
                        // The span unpacks from the high and low 32 bits; for example sheets 2 to
                        // 4 are stored as 2 << 32 | 4 = 8589934596.
                        int startSheet = (int)(encoded >> 32);
                        int endSheet = (int)encoded;
                        for (int s = startSheet; s <= endSheet; ++s) {
                            this.queueSheetFormulas((Sheet)workbook.getSheetFromIndex((byte)0, s), 
                                this.rangePool.get(d));
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike recalcRange, this registers (register true) the dependencies of every plain formula
     * in the rectangle and unlinks nothing; a full recalculation is requested only when a formula
     * was found.
     */
    public static void recalcSheetRange(Sheet sheet, int r1, int c1, int r2, int c2) {
        DepUtil util = CalcServices.getDepUtil();
        PositionIterator<CellModel> iter = sheet.iterator(r1, c1, r2, c2);
        boolean hasFormula = false;
        while (iter.hasNext()) {
            CellModel model = iter.next();
            if (model == null) continue;
            Object val = model.getCellValue();
            if (val instanceof SheetFormula) {
                SheetFormula f = (SheetFormula)val;
                hasFormula = true;
                if (f.getFormulaType() != 0) continue;
                util.queueFormula(sheet, iter.getRow(), iter.getCol(), f, true);
            }
        }
        if (hasFormula) {
            util.depTracker.markFullRecalc();
        }
    }

    /**
     * Clamps the range in place to rows 0..65535 and columns 0..16383 and reports whether any edge
     * moved; for example rows -1..8 become 0..8 and true is returned.
     */
    private boolean clipRange(BasicRange range) {
        boolean wasClipped = false;
        if (range.getStartRow() < 0) {
            range.setStartRow(0);
            wasClipped = true;
        }
        if (range.getEndRow() > 65535) {
            range.setEndRow(65535);
            wasClipped = true;
        }
        if (range.getStartColumn() < 0) {
            range.setStartColumn(0);
            wasClipped = true;
        }
        if (range.getEndColumn() > 16383) {
            range.setEndColumn(16383);
            wasClipped = true;
        }
        return wasClipped;
    }

    /**
     * Finds the sheet through DoorsRegistry by book name and sheet ID and handles its array
     * formulas. Each array whose anchor formula uses one of the names is queued again with recalc
     * as the register flag, and when recursive is set every array-type cell in its range goes to
     * handleCellChange. A missing book, book info or sheet ends the call without action.
     */
    private void recalcSheetByName(String bookName, int sheetId, DefinedName[] names, boolean recalc, boolean recursive) {
        DoorsWorkbook doorsWB = DoorsRegistry.findBook(bookName);
        if (doorsWB == null) {
            return;
        }
        SpreadsheetBook wb = doorsWB.getDocumentInfo();
        if (wb == null) {
            return;
        }
        Sheet sheet = (Sheet)wb.getSheet(sheetId);
        if (sheet == null) {
            return;
        }
        for (BasicRange range : ArrayFormula.getRanges(sheet)) {
            if (range == null) continue;
            // Only the formula at the top-left corner decides for the whole array.
            Object val = sheet.getCellValue(range.getStartRow(), range.getStartColumn());
            if (!(val instanceof Formula) || !dependsOnName(sheet, (Formula)val, names)) continue;
            DepUtil.recalcFormulaAt(sheet, range.getStartRow(), range.getStartColumn(), range, recalc);
            if (!recursive) continue;
            int startRow = range.getStartRow();
            int colStart = range.getStartColumn();
            int er = range.getEndRow();
            int ec = range.getEndColumn();
            for (int r = startRow; r <= er; r++) {
                for (int c = colStart; c <= ec; c++) {
                    SheetFormula f;
                    Object cell = sheet.getCellValue(r, c);
                    if (!(cell instanceof SheetFormula) || (f = (SheetFormula)cell).getFormulaType() != 2) continue;
                    this.depTracker.handleCellChange(sheet, r, c, f);
                }
            }
        }
    }

    /**
     * Requests a full recalculation and queues the object with the given register flag;
     * queueFormula ignores any object that is not a Formula, SharedData, RangeHolder or
     * TableEntry.
     */
    public static void recalcFormulaAt(Worksheet sheet, int row, int col, Object formula, boolean register) {
        DepUtil util = CalcServices.getDepUtil();
        util.depTracker.markFullRecalc();
        util.queueFormula(sheet, row, col, formula, register);
    }

    /**
     * Adds (register true) or removes (register false) the index entries for one formula-bearing
     * object at r0, c0. The object is sorted into a step: 0 plain formula, 1 shared block, 2 array
     * range, 3 data table. A Formula of type 1 or 2 is switched to its SharedData or to a cloned
     * RangeHolder. Steps 0 to 2 collect the referenced cells and, for each dependency, compute the
     * range, pick the target sheets and update each sheet's index; step 3 indexes the table's own
     * rectangle.
     */
    private void queueFormula(Worksheet sheet, int r0, int c0, Object formulaObj, boolean register) {
        if (!sheet.isSpreadSheet() && !sheet.isEmbedSheet()) {
            return;
        }
        Formula formula = null;
        SharedData sharedData = null;
        TableEntry cFormula = null;
        RangeHolder rangeDep = null;
        int step;
        if (formulaObj instanceof Formula) {
            formula = (Formula)formulaObj;
            step = formula.getFormulaType();
            if (step != 1) {
                if (step == 2) {
                    rangeDep = ArrayFormula.cloneRangeDep(sheet, formula.getIndex());
                }
            } else {
                int index = formula.getIndex();
                // A type 1 cell holds only an index; the tokens and offsets come from the block in
                // the sheet's shared-data array.
                sharedData = (SharedData)sheet.getSharedDataArray()[index];
                formula = (Formula)sharedData.getFormula();
            }
        } else if (formulaObj instanceof SharedData) {
            step = 1;
            sharedData = (SharedData)formulaObj;
            formula = (Formula)sharedData.getFormula();
        } else if (formulaObj instanceof RangeHolder) {
            step = 2;
            rangeDep = (RangeHolder)formulaObj;
            Object cellValue = sheet.getCellValue(rangeDep.getStartRow(), rangeDep.getStartColumn());
            // A range whose anchor cell no longer holds a formula has nothing to index.
            if (!(cellValue instanceof Formula)) return;
            formula = (Formula)cellValue;
        } else {
            if (!(formulaObj instanceof TableEntry)) return;
            step = 3;
            cFormula = (TableEntry)formulaObj;
        }
        // The dedupe set and the per-dependency lists start empty for each queued object.
        this.visited.clear();
        this.dependencies.clear();
        this.bits.clear();
        if (step == 1) {
            // Dependencies are collected at r0, c0 with the eighth argument true, unlike the plain
            // call below. Each CellKey carries colFlag and rowFlag, and each RangeKey also carries
            // end flags; these flags choose the mode below.
            FormulaUtil.collectRecalcDeps(sheet.getBook(), sheet, r0, c0, formula.getTokenArray(), null, this.dependencies, true, false, false, false);
            int deps = this.dependencies.size();
            if (deps == 0) {
                return;
            }
            for (int d = 0; d < deps; ++d) {
                CellKey dep = this.dependencies.get(d);
                int srcRow = dep.row;
                int srcCol = dep.col;
                boolean isAbsCol = dep.colFlag;
                boolean isAbsRow = dep.rowFlag;
                // The mode tells buildNodeList how to map a changed cell back to the block cells
                // that read it, while tmpRange becomes the set of cells read by the cells of the
                // block.
                int mode = 0;
                if (dep instanceof RangeKey) {
                    RangeKey span = (RangeKey)dep;
                    int dstRow = span.endRow;
                    int dstCol = span.endCol;
                    boolean endAbsCol = span.endColFlag;
                    boolean endAbsRow = span.endRowFlag;
                    // All four flags set: the range is used as written, and mode 0 later maps any
                    // change in it to the whole block.
                    if (isAbsCol && isAbsRow && endAbsCol && endAbsRow) {
                        mode = 0;
                        this.tmpRange.set(srcRow, srcCol, dstRow, dstCol);
                    } else if (isAbsCol && endAbsCol && !isAbsRow && !endAbsRow) {
                        // Column flags set, row flags clear: the rows stay srcRow..dstRow and the
                        // columns spread over the block's columns, each corner shifted by its own
                        // offset from the master formula column.
                        mode = 5;
                        int colOffsetStart = sharedData.getFormulaCol() - srcCol;
                        int colOffsetEnd = sharedData.getFormulaCol() - dstCol;
                        this.tmpRange.set(srcRow, sharedData.getStartColumn() - colOffsetStart, dstRow, 
                                sharedData.getEndColumn() - colOffsetEnd);
                    } else if (!isAbsCol && !endAbsCol && isAbsRow && endAbsRow) {
                        // Row flags set, column flags clear: the columns stay srcCol..dstCol and
                        // the rows spread over the block's rows, each corner shifted by its own
                        // offset from the master row.
                        mode = 6;
                        int rowOffsetStart = sharedData.getFormulaRow() - srcRow;
                        int rowOffsetEnd = sharedData.getFormulaRow() - dstRow;
                        this.tmpRange.set(sharedData.getStartRow() - rowOffsetStart, srcCol, 
                                sharedData.getEndRow() - rowOffsetEnd, dstCol);
                    } else if (!isAbsCol && !endAbsCol && !isAbsRow && !endAbsRow) {
                        // shared formula all relative. like =B4 in cell C4, where it's spanning
                        mode = 4;
                        // Each corner keeps its own offset from the master cell; for example block
                        // rows 2..9 with the master at row 2 reading rows 1..2 give offsets 1 and
                        // 0, so the range covers rows 1..9.
                        int startRowOffset = sharedData.getFormulaRow() - srcRow;
                        int startColOffset = sharedData.getFormulaCol() - srcCol;
                        int endRowOffset = sharedData.getFormulaRow() - dstRow;
                        int endColOffset = sharedData.getFormulaCol() - dstCol;
                        this.tmpRange.set(sharedData.getStartRow() - startRowOffset, sharedData.getStartColumn() - startColOffset, 
                                sharedData.getEndRow() - endRowOffset, sharedData.getEndColumn() - endColOffset);
                    }
                } else {
                    // Single cell with both flags set: one fixed cell, mode 0.
                    if (isAbsCol && isAbsRow) {
                        mode = 0;
                        this.tmpRange.set(srcRow, srcCol, srcRow, srcCol);
                    } else if (isAbsCol) {
                        // Only colFlag set: the row stays srcRow and the column spreads over the
                        // block's columns, shifted by the master's column offset (mode 2).
                        mode = 2;
                        int offset = sharedData.getFormulaCol() - srcCol;
                        this.tmpRange.set(srcRow, sharedData.getStartColumn() - offset, srcRow, 
                                sharedData.getEndColumn() - offset);
                    } else {
                        int rowOffset = sharedData.getFormulaRow() - srcRow;
                        // Only rowFlag set: the column stays srcCol and the rows spread over the
                        // block (mode 3).
                        if (isAbsRow) {
                            mode = 3;
                            this.tmpRange.set(sharedData.getStartRow() - rowOffset, srcCol, 
                                    sharedData.getEndRow() - rowOffset, srcCol);
                        } else {
                            // No flags: the whole block shifted by the master's offset (mode 1).
                            // For example, a block over rows 1..9 of column 2 whose master at row
                            // 1 reads row 0, column 1 gives rows 0..8 of column 1.
                            mode = 1;
                            int colOffset = sharedData.getFormulaCol() - srcCol;
                            this.tmpRange.set(sharedData.getStartRow() - rowOffset, sharedData.getStartColumn() - colOffset, 
                                    sharedData.getEndRow() - rowOffset, sharedData.getEndColumn() - colOffset);
                        }
                    }
                }
                // The index gets the clipped copy; tmpRange keeps the unclipped range.
                BasicRange rangeVal = (BasicRange)this.tmpRange.clone();
                RangeListener listener;
                // When clipping moved an edge, the listener keeps the unclipped range and is told
                // to use it, so buildNodeList computes offsets from the true corner. For example,
                // a block at rows 0..9 reading the row above gives rows -1..8, clipped to 0..8,
                // and only the kept -1 yields the row offset 1.
                boolean clipped = this.clipRange(rangeVal);
                if (clipped) {
                    listener = new RangeListener((BasicRange)this.tmpRange.clone(), sharedData, mode, true);
                } else {
                    listener = new RangeListener(null, sharedData, mode, false);
                }
                BasicRange poolRange = null;
                // While building, slot d of rangePool records this dependency's clipped range for
                // propagateDirty.
                if (this.building) {
                    this.ensurePoolSize(d + 1);
                    poolRange = this.rangePool.get(d);
                    poolRange.set(rangeVal.r0(), rangeVal.c0(), rangeVal.r1(), rangeVal.c1());
                }
                // A reference resolved through the book's reference table. When registering, it is
                // also kept in pendingDeps with the unclipped range so flushPending can add it
                // again; if the table gives no book, no sheet is indexed now.
                if (dep instanceof IndexedRangeKey) {
                    int idx = ((IndexedRangeKey)dep).index;
                    if (register) {
                        if (this.pendingDeps == null) {
                            this.pendingDeps = new ArrayList<PendingDep>(3);
                        }
                        BasicRange pendingRange = (BasicRange)this.tmpRange.clone();
                        PendingDep pd = new PendingDep(sheet, listener, idx, pendingRange);
                        this.pendingDeps.add(pd);
                    }
                    if (this.building) {
                        this.bits.add(-2L);
                    }
                    Object[] ref = sheet.getBook().getReference(idx);
                    if (ref == null || ref[0] == null) continue;
                    SpreadsheetBook wb = (SpreadsheetBook)ref[0];
                    int[] idxArr = (int[])ref[1];
                    int sheetStart = idxArr[0];
                    int sheetEnd = idxArr[1];
                    for (int s = sheetStart; s <= sheetEnd; ++s) {
                        Sheet tSheet = (Sheet)wb.getSheetFromIndex((byte)0, s);
                        this.sheetBuffer.add(tSheet);
                    }
                } else if (dep instanceof BookRangeKey) {
                    BookRangeKey bKey = (BookRangeKey)dep;
                    SpreadsheetBook wb = bKey.getBook();
                    int startSheet = bKey.getStartSheet();
                    int endSheet = bKey.getEndSheet();
                    for (int s = startSheet; s <= endSheet; ++s) {
                        Sheet tSheet = (Sheet)wb.getSheetFromIndex((byte)0, s);
                        this.sheetBuffer.add(tSheet);
                    }
                    if (this.building) {
                        // Packs the sheet span as start << 32 | end for propagateDirty to unpack.
                        this.bits.add((long)startSheet << 32 | (long)endSheet);
                    }
                } else if (dep instanceof SheetRangeKey) {
                    Sheet target = ((SheetRangeKey)dep).getSheet();
                    this.sheetBuffer.add(target);
                    if (this.building) {
                        int area = (poolRange.r1() - poolRange.r0() + 1) * (poolRange.c1() - poolRange.c0() + 1);
                        // Areas of more than 16 cells that the target index already holds are
                        // coded -3 and not scanned again by propagateDirty; for example A1:D4 (16
                        // cells) is scanned, while A1:E4 (20 cells) may be skipped.
                        if (area > 16 && this.hasDependents(target, poolRange)) {
                            this.bits.add(-3L);
                        } else {
                            int targetIdx = target.getBook().getSheetIndex(target);
                            this.bits.add((long)targetIdx << 32 | (long)targetIdx);
                        }
                    }
                } else if (dep instanceof SheetCellKey) {
                    Sheet target = ((SheetCellKey)dep).getSheet();
                    this.sheetBuffer.add(target);
                    if (this.building) {
                        int targetIdx = target.getBook().getSheetIndex(target);
                        this.bits.add((long)targetIdx << 32 | (long)targetIdx);
                    }
                } else {
                    // Any other key refers to the formula's own sheet, coded -1 unless it is a
                    // large range that is already indexed.
                    this.sheetBuffer.add(sheet);
                    if (this.building) {
                        int area = (poolRange.r1() - poolRange.r0() + 1) * (poolRange.c1() - poolRange.c0() + 1);
                        if (area > 16 && this.hasDependents(sheet, poolRange)) {
                            this.bits.add(-3L);
                        } else {
                            this.bits.add(-1L);
                        }
                    }
                }
                // An unresolved reference leaves no target sheet, so nothing is indexed for it.
                if (this.sheetBuffer.isEmpty()) continue;
                if (register) {
                    this.addDependents(this.sheetBuffer, rangeVal, sheet, listener);
                } else {
                    DepUtil.notifyRangeListeners(this.sheetBuffer, rangeVal, sheet, listener);
                }
                this.sheetBuffer.clear();
            }
            return;
        }
        // Plain and array formulas use their references as written, with no shifting or clipping.
        if (step == 0 || step == 2) {
            // When a plain formula is registered, its position is stored on it; buildNodeList
            // reads that row and column back to name the cell to recalculate.
            if (step == 0 && register) {
                formula.sheet = sheet;
                formula.row = r0;
                formula.col = (short)c0;
            }
            FormulaUtil.collectRecalcDeps(sheet.getBook(), sheet, r0, c0, formula.getTokenArray(), null, this.dependencies, false, false, false, false);
            int deps = this.dependencies.size();
            if (deps == 0) {
                return;
            }
            // The index listener is the formula itself for plain formulas and the cloned
            // RangeHolder for arrays, so buildNodeList later returns the single cell or the whole
            // array range.
            RecalcListener listener = step == 0 ? formula : rangeDep;
            for (int d = 0; d < deps; ++d) {
                BasicRange poolRange = null;
                CellKey dep = this.dependencies.get(d);
                int srcRow = dep.row;
                int srcCol = dep.col;
                if (dep instanceof RangeKey) {
                    RangeKey span = (RangeKey)dep;
                    this.tmpRange.set(srcRow, srcCol, span.endRow, span.endCol);
                } else {
                    this.tmpRange.set(srcRow, srcCol, srcRow, srcCol);
                }
                if (this.building) {
                    this.ensurePoolSize(d + 1);
                    poolRange = this.rangePool.get(d);
                    poolRange.set(this.tmpRange.r0(), this.tmpRange.c0(), this.tmpRange.r1(), this.tmpRange.c1());
                }
                // Same target selection and bits coding as for shared formulas; the pending range
                // here is the range as written.
                if (dep instanceof IndexedRangeKey) {
                    int idx = ((IndexedRangeKey)dep).index;
                    if (register) {
                        if (this.pendingDeps == null) {
                            this.pendingDeps = new ArrayList<PendingDep>(3);
                        }
                        BasicRange rangeVal = (BasicRange)this.tmpRange.clone();
                        PendingDep pd = new PendingDep(sheet, listener, idx, rangeVal);
                        this.pendingDeps.add(pd);
                    }
                    if (this.building) {
                        this.bits.add(-2L);
                    }
                    Object[] ref = sheet.getBook().getReference(idx);
                    if (ref == null || ref[0] == null) continue;
                    SpreadsheetBook wb = (SpreadsheetBook)ref[0];
                    int[] idxArr = (int[])ref[1];
                    int sheetStart = idxArr[0];
                    int sheetEnd = idxArr[1];
                    for (int s = sheetStart; s <= sheetEnd; ++s) {
                        Sheet tSheet = (Sheet)wb.getSheetFromIndex((byte)0, s);
                        this.sheetBuffer.add(tSheet);
                    }
                } else if (dep instanceof BookRangeKey) {
                    BookRangeKey bKey = (BookRangeKey)dep;
                    SpreadsheetBook wb = bKey.getBook();
                    int startSheet = bKey.getStartSheet();
                    int endSheet = bKey.getEndSheet();
                    for (int s = startSheet; s <= endSheet; ++s) {
                        Sheet tSheet = (Sheet)wb.getSheetFromIndex((byte)0, s);
                        this.sheetBuffer.add(tSheet);
                    }
                    if (this.building) {
                        this.bits.add((long)startSheet << 32 | (long)endSheet);
                    }
                } else if (dep instanceof SheetRangeKey) {
                    Sheet target = ((SheetRangeKey)dep).getSheet();
                    this.sheetBuffer.add(target);
                    if (this.building) {
                        int area = (poolRange.r1() - poolRange.r0() + 1) * (poolRange.c1() - poolRange.c0() + 1);
                        if (area > 16 && this.hasDependents(target, poolRange)) {
                            this.bits.add(-3L);
                        } else {
                            int targetIdx = target.getBook().getSheetIndex(target);
                            this.bits.add((long)targetIdx << 32 | (long)targetIdx);
                        }
                    }
                } else if (dep instanceof SheetCellKey) {
                    Sheet target = ((SheetCellKey)dep).getSheet();
                    this.sheetBuffer.add(target);
                    if (this.building) {
                        int targetIdx = target.getBook().getSheetIndex(target);
                        this.bits.add((long)targetIdx << 32 | (long)targetIdx);
                    }
                } else {
                    this.sheetBuffer.add(sheet);
                    if (this.building) {
                        int area = (poolRange.r1() - poolRange.r0() + 1) * (poolRange.c1() - poolRange.c0() + 1);
                        if (area > 16 && this.hasDependents(sheet, poolRange)) {
                            this.bits.add(-3L);
                        } else {
                            this.bits.add(-1L);
                        }
                    }
                }
                if (this.sheetBuffer.isEmpty()) continue;
                if (register) {
                    // tmpRange is passed directly; addDependents clones it before storing it.
                    this.addDependents(this.sheetBuffer, this.tmpRange, sheet, listener);
                } else {
                    DepUtil.notifyRangeListeners(this.sheetBuffer, this.tmpRange, sheet, listener);
                }
                this.sheetBuffer.clear();
            }
        } else if (step == 3) {
            // A data table is indexed on its own rectangle and sheet, with the TableEntry as
            // listener; buildNodeList reports such listeners through dirtyCells rather than as
            // ranges.
            this.sheetBuffer.add(sheet);
            this.tmpRange.set(cFormula.getStartRow(), cFormula.getStartColumn(), cFormula.getEndRow(), cFormula.getEndColumn());
            if (register) {
                this.addDependents(this.sheetBuffer, this.tmpRange, sheet, cFormula);
            } else {
                DepUtil.notifyRangeListeners(this.sheetBuffer, this.tmpRange, sheet, cFormula);
            }
            this.sheetBuffer.clear();
        }
    }

    /**
     * Accepts a single DefinedName or an array of them; null or any other object becomes a null
     * name list, which matches every formula that uses any resolvable defined name.
     */
    public static void recalcObject(SpreadsheetBook workbook, Object target, boolean recalc, boolean recursive) {
        DefinedName[] names;
        DepUtil util = CalcServices.getDepUtil();
        if (target != null) {
            if (target instanceof DefinedName) {
                names = new DefinedName[]{(DefinedName)target};
            } else if (target instanceof DefinedName[]) {
                names = (DefinedName[])target;
            } else {
                names = null;
            }
        } else {
            names = null;
        }
        util.recalcWorkbook(workbook, names, recalc, recursive);
    }

    /**
     * For each sheet this handles array formulas, then shared blocks, then plain formulas that use
     * one of the names. Each match is queued again with recalc as the register flag, and when
     * recursive is set its cells also go to handleCellChange.
     */
    private void recalcWorkbook(SpreadsheetBook workbook, DefinedName[] names, boolean recalc, boolean recursive) {
        Vector<Worksheet> sheets = workbook.getSheetVector();
        int sheetCount = sheets.size();
        for (int s = 0; s < sheetCount; ++s) {
            Sheet sheet = (Sheet)sheets.get(s);
            this.recalcSheetByName(sheet.getBook().getBookName(), sheet.getID(), names, recalc, recursive);
            FormulaRange[] sharedData = sheet.getSharedDataArray();
            if (sharedData != null) {
                for (int i = sharedData.length - 1; i >= 0; --i) {
                    FormulaRange range = sharedData[i];
                    int row = range.getStartRow();
                    int col = range.getStartColumn();
                    SheetFormula f = range.getFormula();
                    if (!this.dependsOnName(sheet, f, names)) continue;
                    DepUtil.recalcFormulaAt(sheet, row, col, f, recalc);
                    if (!recursive) continue;
                    int sr = range.getStartRow();
                    int sc = range.getStartColumn();
                    int er = range.getEndRow();
                    int ec = range.getEndColumn();
                    int idx = range.getIndex();
                    for (int r = sr; r <= er; r++) {
                        for (int c = sc; c <= ec; c++) {
                            SheetFormula formula;
                            Object cell = sheet.getCellValue(r, c);
                            // Only members of this block (type 1 with the same index) are
                            // reported.
                            if (!(cell instanceof SheetFormula) || (formula = (SheetFormula)cell).getFormulaType() != 1 || formula.getIndex() != idx) continue;
                            this.depTracker.handleCellChange(sheet, r, c, formula);
                        }
                    }
                }
            }
            int rowCount = sheet.getMaxDataRow();
            for (int r = 0; r < rowCount; ++r) {
                int rowEnd = sheet.getRowEnd(r);
                // Columns from 0 up to, but not including, getRowEnd are scanned; rows where it is
                // 0 or less are skipped.
                if (rowEnd <= 0) continue;
                for (int c = 0; c < rowEnd; ++c) {
                    SheetFormula f;
                    Object cell = sheet.getCellValue(r, c);
                    if (!(cell instanceof Formula) || (f = (Formula)cell).getFormulaType() != 0 || !this.dependsOnName(sheet, f, names)) continue;
                    DepUtil.recalcFormulaAt(sheet, r, c, f, recalc);
                    if (!recursive) continue;
                    this.depTracker.handleCellChange(sheet, r, c, f);
                }
            }
        }
    }

    /**
     * Queues every shared block of the sheet with recalc as the register flag, passing the
     * FormulaRange itself, which queueFormula takes down the shared path when it is a SharedData.
     */
    public static void recalcSharedData(Worksheet worksheet, boolean recalc) {
        Sheet sheet = (Sheet)worksheet;
        FormulaRange[] sharedData = worksheet.getSharedDataArray();
        if (sharedData != null) {
            for (int i = sharedData.length - 1; i >= 0; --i) {
                FormulaRange range = sharedData[i];
                DepUtil.recalcFormulaAt(sheet, range.getStartRow(), range.getStartColumn(), range, recalc);
            }
        }
    }

    public static void recalcArrayFormulas(Worksheet sheet, boolean register) {
        ArrayFormula.recalcRangesWithIndex(sheet, register, true);
    }

    /**
     * Finds the sheet by book name and ID, then queues each data table of the sheet at its
     * bottom-right cell; when registering, the table's tokens are also applied to its range
     * afterwards.
     */
    public static void recalcDataTables(String bookName, int sheetId, boolean register) {
        DoorsWorkbook doorsWB = DoorsRegistry.findBook(bookName);
        if (doorsWB == null) {
            return;
        }
        SpreadsheetBook wb = doorsWB.getDocumentInfo();
        if (wb == null) {
            return;
        }
        Sheet sheet = (Sheet)wb.getSheet(sheetId);
        if (sheet == null) {
            return;
        }
        Map<String, TableEntry> tableMap = DataTable.loadTables(bookName, sheetId);
        for (Map.Entry<String, TableEntry> entry : tableMap.entrySet()) {
            TableEntry table = entry.getValue();
            DepUtil.recalcFormulaAt(sheet, table.getEndRow(), table.getEndColumn(), table, register);
            if (!register) continue;
            DataTable.applyTokensToRange(sheet, table);
        }
    }

    /**
     * Registers the sheet's shared-block dependencies now and returns an edit that removes them on
     * undo and adds them again on redo.
     */
    public static UndoEdit2 createUndoEdit(Worksheet worksheet) {
        DepUtil.recalcSharedData(worksheet, true);
        return new ShareDepEdit((Sheet)worksheet);
    }

    /**
     * Runs recalcVector with batchMode on for the length of the call.
     */
    public static void recalcBatch(SpreadsheetBook workbook, Vector<Worksheet> sheets, boolean fullRecalc, boolean propagate) {
        DepUtil util = CalcServices.getDepUtil();
        util.batchMode = true;
        util.recalcVector(workbook, sheets, fullRecalc, propagate);
        util.batchMode = false;
    }

    /**
     * Registers every formula of each sheet and prepares its value: plain formulas are queued, and
     * depending on the undo level each formula is either passed straight to the Recalculator or
     * given a position and, if it has none, a default value. Shared blocks, array formulas and
     * data tables are registered per sheet, and propagate decides whether pending external
     * references are flushed at the end.
     */
    private void recalcVector(SpreadsheetBook workbook, Vector<Worksheet> sheets, boolean fullRecalc, boolean propagate) {
        // Immediate recalculation below is allowed only when the undo level is not 1.
        int waterFlow = UndoHelper.getUndoLevel() != 1 ? 1 : 0;
        boolean markDirty = false;
        int sheetCount = sheets.size();
        for (int s = 0; s < sheetCount; ++s) {
            Sheet sheet = (Sheet)sheets.get(s);
            PositionIterator<CellModel> iter = sheet.iterator(0, 0, sheet.getMaxDataRow() - 1, 16383, true);
            while (iter.hasNext()) {
                CellModel model = iter.next();
                if (model == null) continue;
                Object val = model.getCellValue();
                if (!(val instanceof Formula)) continue;
                markDirty = true;
                int r = iter.getRow();
                int c = iter.getCol();
                Formula f = (Formula)val;
                int type = f.getFormulaType();
                if (type == 0) {
                    this.queueFormula(sheet, r, c, f, true);
                }
                if (type == 3) continue;
                // With fullRecalc every formula is recalculated here; otherwise only those with
                // flag 16384 are.
                if (waterFlow != 0 && (fullRecalc || f.getFlag(16384))) {
                    this.depTracker.recalcCell(sheet, r, c, f);
                    continue;
                }
                // Plain formulas already got their position from queueFormula; the other types
                // need it stored here.
                if (type != 0) {
                    f.sheet = sheet;
                    f.row = r;
                    f.col = (short)c;
                }
                // A formula that has no value yet gets ColorUtil.DEFAULT_VALUE.
                if (f.getExactValue() != null) continue;
                f.setValue(ColorUtil.DEFAULT_VALUE);
            }
            FormulaRange[] ranges = sheet.getSharedDataArray();
            if (ranges != null) {
                for (int i = ranges.length - 1; i >= 0; --i) {
                    FormulaRange r = ranges[i];
                    this.queueFormula(sheet, r.getStartRow(), r.getStartColumn(), r, true);
                    // Members of the block take on the master's need-calculate state.
                    this.markSharedDirty(sheet, r);
                }
            }
            String bookName = sheet.getBook().getBookName();
            int sheetId = sheet.getID();
            DepUtil.recalcArrayFormulas(sheet, true);
            DepUtil.recalcDataTables(bookName, sheetId, true);
        }
        // A full recalculation is requested once, and only if some formula was seen.
        if (markDirty) {
            this.depTracker.markFullRecalc();
        }
        if (propagate) {
            this.flushPending(workbook);
        }
    }

    /**
     * Adds again every pending external reference whose reference-table entry now points at
     * workbook, indexing its range on each sheet of the span. Entries whose sheet has no book are
     * dropped, and entries pointing elsewhere stay for a later call. Added entries stay in the
     * list; refreshSheetsImpl is where they are removed.
     */
    private void flushPending(SpreadsheetBook workbook) {
        if (this.pendingDeps == null) {
            return;
        }
        // One dedupe set covers all pending entries, so two identical pending references are
        // indexed once.
        this.visited.clear();
        for (int i = this.pendingDeps.size() - 1; i >= 0; --i) {
            PendingDep pd = this.pendingDeps.get(i);
            Worksheet sheet = pd.sheet;
            SpreadsheetBook wb = sheet.getBook();
            if (wb == null) {
                this.pendingDeps.remove(i);
                continue;
            }
            Object[] ref = wb.getReference(pd.index);
            if (ref == null || ref[0] != workbook) continue;
            int[] idxArr = (int[])ref[1];
            int sheetStart = idxArr[0];
            int sheetEnd = idxArr[1];
            for (int s = sheetStart; s <= sheetEnd; ++s) {
                Sheet tSheet = (Sheet)workbook.getSheetFromIndex((byte)0, s);
                this.sheetBuffer.add(tSheet);
            }
            this.addDependents(this.sheetBuffer, pd.range, sheet, pd.formula);
            this.sheetBuffer.clear();
        }
    }

    /**
     * Orders by row << 32 | column, so rows compare first and columns break ties.
     */
    public static int compareStart(RecalcChain chain1, RecalcChain chain2) {
        BasicRange r1 = chain1.range;
        BasicRange r2 = chain2.range;
        // The packing assumes non-negative columns, because a negative int would sign-extend into
        // the row half; for example row 3, column 5 packs to 3 << 32 | 5.
        long key1 = (long)r1.getStartRow() << 32 | (long)r1.getStartColumn();
        long key2 = (long)r2.getStartRow() << 32 | (long)r2.getStartColumn();
        return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
    }

    /**
     * Compares the end corner of r1 with the start corner of r2 using the same row-major packing,
     * so a negative result means r1 ends before r2 begins; for example r1 ending at row 4, column
     * 9 against r2 starting at row 5, column 0 gives -1.
     */
    public static int compareEnd(BasicRange r1, BasicRange r2) {
        long key1 = (long)r1.getEndRow() << 32 | (long)r1.getEndColumn();
        long key2 = (long)r2.getStartRow() << 32 | (long)r2.getStartColumn();
        return key1 < key2 ? -1 : (key1 == key2 ? 0 : 1);
    }

    /**
     * A null list means no filter and matches any name; otherwise identity, not equals, decides.
     */
    private boolean inNameList(DefinedName[] nameList, DefinedName target) {
        if (nameList == null) {
            return true;
        }
        for (DefinedName item : nameList) {
            if (item != target) continue;
            return true;
        }
        return false;
    }

    /**
     * Runs refreshSheetsImpl with clearDeps false, which removes the index entries of the sheets'
     * cell formulas through recalcCell.
     */
    public static void refreshSheets(SpreadsheetBook workbook, Vector<Worksheet> sheets) {
        DepUtil util = CalcServices.getDepUtil();
        util.refreshSheetsImpl(workbook, sheets, false);
    }

    /**
     * Same as refreshSheets, but the caller chooses clearDeps.
     */
    public static void refreshSheetsFlag(SpreadsheetBook workbook, Vector<Worksheet> sheets, boolean clearDeps) {
        DepUtil util = CalcServices.getDepUtil();
        util.refreshSheetsImpl(workbook, sheets, clearDeps);
    }

    /**
     * For each sheet, this removes the index entries of array formulas, data tables and shared
     * blocks. Cell formulas are then either only unlinked from the Recalculator (clearDeps,
     * skipping those with flag 1024) or passed to recalcCell, which also removes their entries.
     * Finally, this workbook's pending external references leave pendingDeps: with clearDeps all
     * of them, after removing their index entries when the reference resolves; without it only
     * those whose sheet is in the list.
     */
    private void refreshSheetsImpl(SpreadsheetBook workbook, Vector<Worksheet> sheets, boolean clearDeps) {
        int count = sheets.size();
        for (int i = 0; i < count; ++i) {
            Sheet sheet = (Sheet)sheets.get(i);
            String bookName = sheet.getBook().getBookName();
            int sheetId = sheet.getID();
            DepUtil.recalcArrayFormulas(sheet, false);
            DepUtil.recalcDataTables(bookName, sheetId, false);
            FormulaRange[] ranges = sheet.getSharedDataArray();
            if (ranges != null) {
                for (int r = ranges.length - 1; r >= 0; --r) {
                    FormulaRange range = ranges[r];
                    DepUtil.recalcFormulaAt(sheet, range.getStartRow(), range.getStartColumn(), range.getFormula(), false);
                }
            }
            PositionIterator<CellModel> iter = sheet.iterator();
            while (iter.hasNext()) {
                CellModel model = iter.next();
                Object val = model.getCellValue();
                if (!(val instanceof Formula)) continue;
                Formula f = (Formula)val;
                if (f.getFormulaType() == 3) continue;
                if (clearDeps) {
                    if (f.getFlag(1024)) continue;
                    this.depTracker.unlinkFormula(f);
                    continue;
                }
                DepUtil.recalcCell(sheet, iter.getRow(), iter.getCol(), f);
            }
        }
        if (this.pendingDeps == null) {
            return;
        }
        for (int i = this.pendingDeps.size() - 1; i >= 0; --i) {
            PendingDep pd = this.pendingDeps.get(i);
            Worksheet sheet = pd.sheet;
            if (sheet.getBook() != workbook) continue;
            if (clearDeps) {
                int idx = pd.index;
                Object[] ref = sheet.getBook().getReference(idx);
                if (ref != null && ref[0] != null) {
                    SpreadsheetBook wb = (SpreadsheetBook)ref[0];
                    int[] idxArr = (int[])ref[1];
                    int sheetStart = idxArr[0];
                    int sheetEnd = idxArr[1];
                    for (int t = sheetStart; t <= sheetEnd; ++t) {
                        Sheet tSheet = (Sheet)wb.getSheetFromIndex((byte)0, t);
                        this.sheetBuffer.add(tSheet);
                    }
                    DepUtil.notifyRangeListeners(this.sheetBuffer, pd.range, sheet, pd.formula);
                    this.sheetBuffer.clear();
                }
            } else if (!sheets.contains(sheet)) {
                continue;
            }
            this.pendingDeps.remove(i);
        }
    }

    /**
     * Grows rangePool by doubling, or straight to needed when doubling is not enough, and fills
     * the new slots with ranges; for example 30 slots with needed 31 gives 60, and 0 slots with
     * needed 1 gives 1.
     */
    private void ensurePoolSize(int needed) {
        int currentCount = this.rangePool.size();
        if (needed <= currentCount) {
            return;
        }
        int newSize = currentCount * 2;
        if (newSize < needed) {
            newSize = needed;
        }
        this.rangePool.ensureCapacity(newSize);
        for (int i = currentCount; i < newSize; ++i) {
            this.rangePool.add(new BasicRange());
        }
    }

    /**
     * Returns the field itself, which clearDirtyFlags empties.
     */
    public ArrayList<TableEntry> getDirtyCells() {
        return this.dirtyCells;
    }

    /**
     * Last entry of the list built by the most recent buildNodeList call.
     */
    public ListEntry getTail() {
        return this.listTail;
    }

    /**
     * Returns a linked list of ListEntry blocks, one per affected listener, each holding the cells
     * to recalculate after range changed on sheet. Listeners are found through the sheet's
     * RangeIndex: plain formulas give their cell, arrays their range, and shared blocks a range
     * derived from the listener's mode, while data tables go to dirtyCells when collectDirty is
     * set. An empty result is null.
     */
    public ListEntry buildNodeList(Worksheet sheet, BasicRange range, boolean collectDirty) {
        // A range with a negative end cannot match anything.
        if (range.getEndRow() < 0 || range.getEndColumn() < 0) {
            return null;
        }
        RangeIndex index = ((Sheet)sheet).dt;
        if (index == null) {
            return null;
        }
        // The list fields are reset, so an earlier list is no longer reachable from here.
        this.listHead = null;
        this.listTail = null;
        this.hits.clear();
        index.collectDependents(range, this.hits);
        for (int i = this.hits.size() - 1; i >= 0; i--) {
            RecalcChain chain = this.hits.get(i);
            for (ChainNode node = chain.head; node != null; node = node.next) {
                ListEntry newEntry;
                RecalcListener listener = node.listener;
                
                RangeListener rangeListener = null;
                int type = 0;
                boolean checkFlag = false;
                BasicRange targetRange = null;
                
                if (listener instanceof RangeListener) {
                    rangeListener = (RangeListener)listener;
                    type = rangeListener.index;
                    // Listeners built from a clipped range use their own unclipped copy as the
                    // reference frame; the others fall back to the chain's range below.
                    targetRange = rangeListener.checkRange ? rangeListener.range : null;
                    checkFlag = true;
                }

                // Mode 0 and non-shared listeners: the whole target is recalculated, meaning the
                // full shared block, the array range or the formula's own cell.
                if (type == 0) {
                    ListEntry entry = this.obtainNode();
                    BasicRange er = entry.range;
                    if (checkFlag) {
                        SharedData sd = rangeListener.sheet;
                        er.set(sd.getStartRow(), sd.getStartColumn(), sd.getEndRow(), sd.getEndColumn());
                    } else if (listener instanceof RangeHolder) {
                        RangeHolder holder = (RangeHolder)listener;
                        er.set(holder.getStartRow(), holder.getStartColumn(), holder.getEndRow(), holder.getEndColumn());
                    } else if (listener instanceof Formula) {
                        Formula f = (Formula)listener;
                        int r = f.row;
                        int c = f.col & '\uffff';
                        er.set(r, c, r, c);
                    } else {
                        // Data tables are gathered once each into dirtyCells and produce no list
                        // entry.
                        if (listener instanceof TableEntry) {
                            if (collectDirty) {
                                TableEntry dirtyFormula = (TableEntry)listener;
                                if (!dirtyFormula.listed) {
                                    this.dirtyCells.add(dirtyFormula);
                                    dirtyFormula.listed = true;
                                }
                            }
                            this.releaseNode(entry);
                        }
                        continue;
                    }
                    newEntry = entry;
                } else if (type == 1) {
                    if (!checkFlag) {
                        continue;
                    }
                    // Mode 1: the changed part of the indexed range shifts back by the block's
                    // offset. For example, with block rows 1..9 of column 2 whose master reads row
                    // 0, column 1, the index holds rows 0..8 of column 1, and a change at row 4,
                    // column 1 shifts by (1, 1) to row 5, column 2, the cell that reads it.
                    SharedData sd = rangeListener.sheet;
                    int startR = sd.getStartRow();
                    int startC = sd.getStartColumn();
                    if (targetRange == null) {
                        targetRange = chain.range;
                    }
                    newEntry = this.intersect(range, targetRange);
                    int rOff = startR - targetRange.getStartRow();
                    int cOff = startC - targetRange.getStartColumn();
                    shiftRange(newEntry, rOff, cOff);
                } else if (type == 2) {
                    if (!checkFlag) {
                        continue;
                    }
                    // Mode 2: the row is fixed, so every row of the block is affected and only the
                    // columns shift back.
                    SharedData sd = rangeListener.sheet;
                    int startR = sd.getStartRow();
                    int startC = sd.getStartColumn();
                    int endR = sd.getEndRow();
                    if (targetRange == null) {
                        targetRange = chain.range;
                    }
                    newEntry = this.intersect(range, targetRange);
                    ListEntry clipEntry = newEntry;
                    clipEntry.range.setStartRow(startR);
                    clipEntry.range.setEndRow(endR);
                    int cOff = startC - targetRange.getStartColumn();
                    shiftRange(clipEntry, 0, cOff);
                } else if (type == 3) {
                    if (!checkFlag) {
                        continue;
                    }
                    // Mode 3: the column is fixed, so every column of the block is affected and
                    // only the rows shift back.
                    SharedData sd = rangeListener.sheet;
                    int startR = sd.getStartRow();
                    int startC = sd.getStartColumn();
                    int endC = sd.getEndColumn();
                    if (targetRange == null) {
                        targetRange = chain.range;
                    }
                    newEntry = this.intersect(range, targetRange);
                    ListEntry clipEntry = newEntry;
                    clipEntry.range.setStartColumn(startC);
                    clipEntry.range.setEndColumn(endC);
                    int rOff = startR - targetRange.getStartRow();
                    shiftRange(clipEntry, rOff, 0);
                } else if (type == 4) {
                    if (!checkFlag) {
                        continue;
                    }
                    // Mode 4: the start of the change moves by the block's end offset and its end
                    // by the start offset, then the result is cut to the block. For example, block
                    // rows 2..9 with the master at row 2 reading rows 1..2 give offsets 1 and 0
                    // and indexed rows 1..9; a change at row 5 maps to rows 5..6, the two cells
                    // whose range includes row 5.
                    if (targetRange == null) {
                        targetRange = chain.range;
                    }
                    ListEntry clipEntry = this.intersect(range, targetRange);
                    SharedData sd = rangeListener.sheet;
                    int startR = sd.getStartRow();
                    int startC = sd.getStartColumn();
                    int endR = sd.getEndRow();
                    int endC = sd.getEndColumn();
                    int r1 = startR - targetRange.getStartRow();
                    int c1 = startC - targetRange.getStartColumn();
                    int r2 = endR - targetRange.getEndRow();
                    int c2 = endC - targetRange.getEndColumn();
                    shiftEdges(clipEntry, r1, c1, r2, c2);
                    ListEntry bounds = this.obtainNode();
                    bounds.range.set(startR, startC, endR, endC);
                    newEntry = this.intersect(clipEntry.range, bounds.range);
                } else if (type == 5) {
                    if (!checkFlag) {
                        continue;
                    }
                    // Mode 5: rows span the whole block and columns map as in mode 4.
                    if (targetRange == null) {
                        targetRange = chain.range;
                    }
                    ListEntry clipEntry = this.intersect(range, targetRange);
                    SharedData sd = rangeListener.sheet;
                    int startR = sd.getStartRow();
                    int startC = sd.getStartColumn();
                    int endR = sd.getEndRow();
                    int endC = sd.getEndColumn();
                    int cOff = startC - targetRange.getStartColumn();
                    int cOff2 = endC - targetRange.getEndColumn();
                    shiftEdges(clipEntry, 0, cOff, 0, cOff2);
                    clipEntry.range.setStartRow(startR);
                    clipEntry.range.setEndRow(endR);
                    ListEntry bounds = this.obtainNode();
                    bounds.range.set(startR, startC, endR, endC);
                    newEntry = this.intersect(clipEntry.range, bounds.range);
                } else if (type == 6) {
                    if (!checkFlag) {
                        continue;
                    }
                    // Mode 6: columns span the whole block and rows map as in mode 4.
                    if (targetRange == null) {
                        targetRange = chain.range;
                    }
                    ListEntry clipEntry = this.intersect(range, targetRange);
                    SharedData sd = rangeListener.sheet;
                    int startR = sd.getStartRow();
                    int startC = sd.getStartColumn();
                    int endR = sd.getEndRow();
                    int endC = sd.getEndColumn();
                    int rOff = startR - targetRange.getStartRow();
                    int rOff2 = endR - targetRange.getEndRow();
                    shiftEdges(clipEntry, rOff, 0, rOff2, 0);
                    clipEntry.range.setStartColumn(startC);
                    clipEntry.range.setEndColumn(endC);
                    ListEntry bounds = this.obtainNode();
                    bounds.range.set(startR, startC, endR, endC);
                    newEntry = this.intersect(clipEntry.range, bounds.range);
                } else {
                    // Other modes produce no entry.
                    continue;
                }
                newEntry.sheet = this.resolveSheet(sheet, node);
                this.linkNode(newEntry);
            }
        }
        this.hits.clear();
        return this.listHead;
    }

    /**
     * Resets listed on each collected table so a later buildNodeList can collect it again, then
     * empties the list.
     */
    public void clearDirtyFlags() {
        int count = this.dirtyCells.size();
        for (int i = 0; i < count; i++) {
            TableEntry cell = this.dirtyCells.get(i);
            cell.listed = false;
        }
        this.dirtyCells.clear();
    }

    public void setDepTracker(Recalculator recalculator) {
        this.depTracker = recalculator;
    }

    /**
     * True when the sheet's index already holds this range; a sheet without an index holds
     * nothing.
     */
    public boolean hasDependents(Worksheet sheet, BasicRange range) {
        RangeIndex index = ((Sheet)sheet).dt;
        if (index == null) {
            return false;
        }
        return index.containsRange(range);
    }

    /**
     * Drops the recycled entries, the current list and the dedupe set; pooled entries are cleared
     * from the array so they can be collected.
     */
    public void reset() {
        this.poolSize = 0;
        Arrays.fill(this.nodePool, null);
        this.listTail = null;
        this.listHead = null;
        this.visited.clear();
    }

    /**
     * Only entries with active set are recycled; their links are cleared first so a reused entry
     * carries no old list or sheet.
     */
    public void releaseNode(ListEntry entry) {
        if (entry.active) {
            entry.next = null;
            entry.sheet = null;
            this.pushNode(entry);
        }
    }


    /**
     * Reuses a pooled entry when one is available; callers overwrite its range.
     */
    protected ListEntry obtainNode() {
        ListEntry entry = this.pollNode();
        return entry == null ? new ListEntry() : entry;
    }


    /**
     * One registration as seen by addDependents' dedupe check: indexed sheet, range, formula sheet
     * and listener.
     */
    static class DependencyKey {
        Worksheet sheet;
        BasicRange range;
        Worksheet target;
        RecalcListener formula;

        DependencyKey(Worksheet worksheet, BasicRange basicRange, Worksheet worksheet2, RecalcListener recalcListener) {
            this.sheet = worksheet;
            this.range = basicRange;
            this.target = worksheet2;
            this.formula = recalcListener;
        }

        @Override
        public boolean equals(Object object) {
            if (this == object) {
                return true;
            }
            if (object instanceof DependencyKey) {
                DependencyKey other = (DependencyKey)object;
                // Sheets compare by identity and ranges by equals.
                if (this.sheet == other.sheet && this.target == other.target && this.range.equals(other.range)) {
                    if (this.formula == other.formula) {
                        return true;
                    }
                    // Distinct RangeListener objects still match when they describe the same
                    // thing: the same clip setting, the same unclipped range when clipped, the
                    // same shared block and the same mode. queueFormula creates a fresh listener
                    // per dependency, so identity alone would miss repeats.
                    if (this.formula instanceof RangeListener && other.formula instanceof RangeListener) {
                        RangeListener listener1 = (RangeListener)this.formula;
                        RangeListener listener2 = (RangeListener)other.formula;
                        boolean bl2 = listener1.checkRange;
                        if (bl2 ^ listener2.checkRange) {
                            return false;
                        }
                        if (bl2 && !listener1.range.equals(listener2.range)) {
                            return false;
                        }
                        if (listener1.sheet == listener2.sheet && listener1.index == listener2.index) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }

    /**
     * An external reference kept for flushPending and refreshSheetsImpl: the formula's sheet, its
     * listener, the reference-table index and the range to index.
     */
    static class PendingDep {
        Worksheet sheet;
        RecalcListener formula;
        int index;
        BasicRange range;

        PendingDep(Worksheet worksheet, RecalcListener recalcListener, int n, BasicRange basicRange) {
            this.sheet = worksheet;
            this.formula = recalcListener;
            this.index = n;
            this.range = basicRange;
        }
    }


    /**
     * Undo step created by createUndoEdit that keeps the shared-block entries in step with the
     * edit.
     */
    static class ShareDepEdit
    extends EAbstractUndoableEdit {
        Sheet sheet;

        ShareDepEdit(Sheet sheet) {
            this.sheet = sheet;
        }

        /**
         * After the base class undoes or redoes its part, undo removes (register false) and redo
         * adds the entries of every shared block currently on the sheet; the method reports
         * success in both cases.
         */
        private boolean undoRedo(boolean isUndo) {
            if (isUndo) {
                super.undo();
            } else {
                super.redo();
            }
            FormulaRange[] ranges = this.sheet.getSharedDataArray();
            if (ranges != null) {
                boolean register = !isUndo;
                for (int i = ranges.length - 1; i >= 0; --i) {
                    FormulaRange range = ranges[i];
                    int row = range.getStartRow();
                    int col = range.getStartColumn();
                    DepUtil.recalcFormulaAt(this.sheet, row, col, range, register);
                }
            }
            return true;
        }

        @Override
        public boolean redo() {
            return this.undoRedo(false);
        }

        @Override
        public boolean undo() {
            return this.undoRedo(true);
        }
    }

}
