/*
 * Recalculates spreadsheet formulas after edits by finding the ranges that depend on changed
 * cells, queuing the formulas found there and evaluating them in order. The public static entry
 * points fetch the engine from CalcServices.getRecalcEngine() and call an instance method, which
 * usually runs begin, fills the rootNode range list and calls runPass or scanAndCalc. scanAndCalc
 * scans ListEntry range lists built by the dependency tracker and moves the formulas it finds onto
 * the chain through recalcCell. It then follows each queued formula's own dependents until the
 * cursor runs off the chain. recalcPendingChain evaluates the chain, moves each formula to the
 * scan list and records or iterates circular references, and finishRecalc fires events and calls
 * reset. The formula lists are intrusive, linked through nextFml and prevFml, so a formula's links
 * can place it in only one list at a time.
 */
package emo.ss.calc.recalc;

import app.formula.FormulaBuilder;

import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaEvaluator;
import app.calc.function.FormulaUtil;
import app.calc.TableEntry;
import app.formula.parser.CellRef;
import app.util.AwManager;
import app.util.TextStyle;
import emo.chart.model.ChartSeriesData;
import emo.commonkit.UndoHelper;
import emo.commonkit.number.NumberUtil;
import emo.doors.BasicRange;
import emo.doors.info.SheetOptions;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsWorkbook;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainControl;
import emo.ss.model.DataTable;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.pastelink.PasteLinkHelper;
import emo.spreadsheet.Sheet;
import emo.spreadsheet.SheetTransfer;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CalcServices;
import emo.ss1.data.Formula;
import emo.ss1.rowview.PositionIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

public class Recalculator {
    /**
     * Evaluator that applyFormula and recalcCell run on; its status and depth fields tell
     * recalcPendingChain how each evaluation ended, and its dirty flag is raised by begin and
     * lowered by reset.
     */
    private FormulaCalculator engine;
    /**
     * Counts formulas appended through addToChain, addToDirty and enqueueAll since the last begin,
     * which sets it back to zero.
     */
    private int formulaCount;

    private WorkBook workBook;
    /**
     * Set by readChartFlag at each begin when charts exist; while true, markSheetChanged reports
     * each changed cell to ChartSeriesData, and takeChangedSheets refreshes the charts once and
     * clears it.
     */
    private boolean chartRecalc;

    /**
     * Formulas taken back from the scan list by requeueFlagged; scanAndCalc splices this list in
     * front of the chain once the cursor runs off the end, so they are evaluated first.
     */
    private Formula dirtyFirst;
    private Formula dirtyLast;

    /**
     * Queue of formulas to evaluate, filled by recalcCell and consumed head first by
     * recalcPendingChain, which unlinks each evaluated formula and appends it to the scan list.
     */
    private Formula chainFirst;
    private Formula chainLast;

    /**
     * Formulas evaluated by the last recalcPendingChain, in evaluation order; enqueueAll replays
     * this list when the dependency set is unchanged, and the circular iteration walks it.
     */
    private Formula scanFirst;
    private Formula scanLast;

    /**
     * Last chain formula whose dependents scanAndCalc has collected; null means the walk starts
     * again at chainFirst.
     */
    private Formula cursor;

    /**
     * circularFound is set when the latest evaluation met a cycle; resetCircular copies it into
     * prevCircular first, so checkCircularWarning warns only when a cycle newly appears.
     */
    private boolean prevCircular;
    private boolean circularFound;


    /**
     * Set by markFullRecalc so the next runPass takes the full scan path even when the dependency
     * list matches the saved one; that path clears it.
     */
    private boolean forceRecalc;
    /**
     * Keeps begin from running again while a run of formula adjustments or cell changes is
     * collected; finishRecalc clears it.
     */
    private boolean formulaAdjusting;
    /**
     * True only while recalcPendingChain repeats the circular formulas towards convergence.
     */
    public boolean iterating;
    /**
     * Scan scope: begin sets 4, recalcLocal then sets 1, and with 1 scanRange ignores every sheet
     * but localSheet.
     */
    private int recalcMode;

    /**
     * Read from SheetOptions by loadSettings: the pass limit and the convergence tolerance of the
     * circular iteration.
     */
    private int maxIterations;
    private double iterationDelta;

    /**
     * Reusable head entry for the ranges a pass starts from, created once in the constructor;
     * callers overwrite its sheet, range and next before each pass.
     */
    private RecalcChain.ListEntry rootNode;

    /**
     * Range entries still to be scanned for formulas; buildNodeList results are prepended here,
     * and scanAndCalc releases each entry after scanning it.
     */
    private RecalcChain.ListEntry dirtyHead;

    /**
     * Last entry of the list that starts at rootNode; restoreList links the dependency list after
     * it, so the changed ranges themselves are scanned too.
     */
    private RecalcChain.ListEntry rangeHead;

    /**
     * Copy of the dependency list from the previous pass, released through dispatchList when
     * replaced; runPass compares the new list against it to choose between a full scan and a
     * replay.
     */
    private RecalcChain.ListEntry savedHead;
    private Sheet localSheet;
    /**
     * loading comes from SheetOptions.getRecalcFlag; while set, circular cells are neither
     * recorded nor warned about and circular formulas are iterated instead.
     */
    private boolean loading;
    /**
     * Both are set at the end of every runPass and cleared by finishRecalc and clearCircular;
     * runPass can replay the scan list only when both are set.
     */
    private boolean recalcPending;
    private boolean recalcRunning;

    /**
     * Set by suppressWarningNow; the next checkCircularWarning consumes it and shows nothing.
     */
    private boolean skipWarning;

    /**
     * Each sheet whose formulas changed in the current pass, listed once thanks to the
     * formulaChanged flag; finishRecalc sends each one a sheet-changed notice.
     */
    private ArrayList<Worksheet> changedSheets;
    /**
     * pendingCells, lastCells and mergedCells hold data-table cells for
     * DataTable.flushChangedTables; lastCells keeps the previous set so a replayed pass can reuse
     * it.
     */
    private ArrayList<TableEntry> pendingCells;
    private ArrayList<TableEntry> lastCells;
    private ArrayList<TableEntry> mergedCells;
    /**
     * Sheets and cells recorded by recordCircular in the latest evaluation; resetCircular clears
     * the sheets' flags and both lists, and clearCircular removes one book's entries.
     */
    private ArrayList<Sheet> circularSheets;
    private ArrayList<SheetCellKey> circularCells;
    /**
     * While set, markSheetChanged and takeChangedSheets return at once, so paste links, charts and
     * sheet notices are left alone; recalcCellSilently sets it around its pass.
     */
    private boolean pastelinkSuspended;
    private long startTime;

    /**
     * Scratch range shared by recalcRange, scanAndCalc, openNatural and recalcFilter; each use
     * overwrites its corners.
     */
    private BasicRange tmpRange;

    /**
     * Builds lists of the ranges depending on a given range, hands out list entries through
     * obtainNode and takes them back through releaseNode, and gathers data-table cells met on the
     * way.
     */
    private DepUtil depTracker;

    public Recalculator(FormulaCalculator engine, DepUtil depTracker) {
        // rootNode gets its own BasicRange here and is reused by every pass instead of coming from
        // depTracker.
        this.rootNode = new RecalcChain.ListEntry(null, null, new BasicRange(), false);
        this.tmpRange = new BasicRange();

        this.changedSheets = new ArrayList(3);
        this.pendingCells = new ArrayList(3);
        this.lastCells = new ArrayList(3);
        this.mergedCells = new ArrayList(3);
        this.circularSheets = new ArrayList(5);
        this.circularCells = new ArrayList();

        this.engine = engine;
        this.depTracker = depTracker;
    }

    public static void adjustFormulasBetween(SpreadsheetBook workBook, Worksheet srcSheet, BasicRange srcRange, Worksheet dstSheet, BasicRange dstRange) {
        Recalculator engine = instanceOfBook(workBook);

        engine.adjustSourceDest(workBook, srcSheet, srcRange, dstSheet, dstRange);
    }

    /**
     * Returns one range entry to depTracker; after this the entry's next link must not be relied
     * on.
     */
    private void dispatchEntry(RecalcChain.ListEntry entry) {
        this.depTracker.releaseNode(entry);
    }

    public static Vector<SpreadsheetBook> getDependentBooks(SpreadsheetBook workBook, boolean shallow) {
        Recalculator engine = instanceOfBook(workBook);

        return engine.collectDependentBooks(workBook, shallow);
    }

    /**
     * Reads next before releasing each entry, since the released entry belongs to depTracker
     * again.
     */
    private void dispatchList(RecalcChain.ListEntry node) {
        while (node != null) {
            RecalcChain.ListEntry next = node.next;
            dispatchEntry(node);
            node = next;
        }
    }

    public static void clearCircularStatus(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);

        engine.clearCircular(workBook);
    }

    public static long queryCircular(Worksheet sheet, int row, int col) {
        Recalculator engine = instanceOfSheet(sheet);

        return engine.getCircularState(sheet, row, col);
    }

    /**
     * For each range in the list from node, asks depTracker for its dependent ranges and prepends
     * that list, whose last entry getTail returns, to dirtyHead; for ranges A then B the result is
     * B's dependents, then A's, then the old dirty list. The data-table cells the tracker gathered
     * are then moved into pendingCells, each with its listed mark cleared.
     */
    private void mergeChanges(RecalcChain.ListEntry node, boolean collectLiteral) {
        while (node != null) {
            RecalcChain.ListEntry collected = this.depTracker.buildNodeList(node.sheet, node.range, collectLiteral);
            if (collected != null) {
                RecalcChain.ListEntry tail = this.depTracker.getTail();
                tail.next = dirtyHead;
                dirtyHead = collected;
            }
            node = node.next;
        }

        ArrayList<TableEntry> dirty = this.depTracker.getDirtyCells();

        this.pendingCells.clear();

        int count = dirty.size();
        if (count > 0) {
            for (int i = 0; i < count; ++i) {
                TableEntry cell = dirty.get(i);
                cell.listed = false;

                this.pendingCells.add(cell);
            }
            dirty.clear();
        }
    }

    /**
     * Order matters: fireEvents reads this.workBook, which reset sets to null, so events go out
     * before reset, and sheet-changed notices follow in reverse list order; histories is null when
     * nothing changed or paste links are suspended. The two pass flags cleared here are set again
     * by runPass after its own finish.
     */
    private void finishRecalc() {
        checkCircularWarning();

        Worksheet[] histories = takeChangedSheets(true);

        this.workBook.fireEvents(16777216L);

        reset();

        if (histories != null) {
            for (int i = histories.length - 1; i >= 0; --i) {
                histories[i].fireSheetChanged(8);
            }
        }
        this.recalcPending = false;
        this.recalcRunning = false;
        this.formulaAdjusting = false;

        trace(" calc time: " + (System.nanoTime() - this.startTime) + "\n");
    }

    /**
     * Reduces a value to a double for the convergence test: null gives 0, numbers their value,
     * strings NumberUtil.parseNumber, true 1 and false 0, any other type NaN; a NaN makes the
     * difference test false, so that formula keeps the iteration from converging.
     */
    private double toNumber(Formula formula) {
        Object val = formula.getValue();
        if (val == null)
            return 0.0D;
        if (val instanceof Number)
            return ((Number) val).doubleValue();
        if (val instanceof String) {
            return NumberUtil.parseNumber((String) val);
        }
        if (val instanceof Boolean) {
            return ((Boolean) val).booleanValue() ? 1 : 0;
        }
        return 0.0D / 0.0D;
    }

    /**
     * Runs at the start of each chain evaluation, clearing the flags and stacks of every sheet
     * recorded by the previous one.
     */
    private void resetCircular() {
        for (int i = this.circularSheets.size() - 1; i >= 0; --i) {
            Sheet s = this.circularSheets.get(i);

            s.setCircularFlag(false);
            s.circleCellList.clear();
        }
        this.circularSheets.clear();
        this.circularCells.clear();

        // The previous result is kept before clearing so checkCircularWarning can tell a new cycle
        // from one already reported.
        this.prevCircular = this.circularFound;
        this.circularFound = false;
    }

    /**
     * With retained set, the list from cloned to retained, that is the changed ranges themselves,
     * goes in front of the dependency list so scanAndCalc scans them too; a head entry with no
     * sheet, as recalcBook leaves rootNode, is then skipped.
     */
    private void restoreList(RecalcChain.ListEntry cloned, RecalcChain.ListEntry retained) {
        if (retained != null) {
            retained.next = dirtyHead;
            dirtyHead = cloned;
        }
        if ((dirtyHead != null) && (dirtyHead.sheet == null))
            dirtyHead = dirtyHead.next;
    }

    public static void reset(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);

        engine.reset();
    }

    /**
     * Advances the cursor along the chain, starting at chainFirst when the cursor is null, and
     * returns null past the last formula; formulas appended during the walk are still reached
     * because each step reads nextFml afresh.
     */
    private Formula nextFormula() {
        this.cursor = (this.cursor == null ? this.chainFirst : (Formula) this.cursor.nextFml);
        return this.cursor;
    }

    /**
     * Replays the previous pass: the whole scan list becomes the chain as one block, and each
     * formula's sheet goes into changedSheets, its recalc flag is set and flags 4096 and 8192
     * (mask 12288) are cleared. Sheets are added without the formulaChanged check, so a sheet is
     * listed once per formula on it.
     */
    private void enqueueAll() {
        Formula node = this.scanFirst;
        if (node == null)
            return;
        this.chainFirst = node;
        this.chainLast = this.scanLast;
        while (node != null) {
            this.changedSheets.add(node.sheet);

            node.setRecalcFlag();
            node.clearFlag(12288);

            this.formulaCount += 1;
            node = (Formula) node.nextFml;
        }
    }

    /**
     * getRowLimit supplies the iteration pass limit and getTolerance the convergence tolerance for
     * this pass.
     */
    private void loadSettings() {
        DoorsWorkbook workBook = this.workBook.getParent();

        this.loading = SheetOptions.getRecalcFlag();
        this.maxIterations = SheetOptions.getRowLimit(workBook);
        this.iterationDelta = SheetOptions.getTolerance(workBook);
    }

    public static Recalculator instance() {
        return CalcServices.getRecalcEngine();
    }

    /**
     * Replaces savedHead with a copy of the list at source: the old copy is released first, and
     * each new entry gets the same sheet and a cloned range; copyList(null) only drops the saved
     * list.
     */
    private void copyList(RecalcChain.ListEntry source) {
        dispatchList(savedHead);
        this.savedHead = null;

        RecalcChain.ListEntry prev = null;
        while (source != null) {
            RecalcChain.ListEntry copy = new RecalcChain.ListEntry(null, source.sheet, (BasicRange) source.range.clone(), true);

            if (prev == null)
                this.savedHead = copy;
            else {
                prev.next = copy;
            }
            source = source.next;
            prev = copy;
        }
    }

    public static Recalculator instanceOfSheet(Worksheet sheet) {
        return CalcServices.getRecalcEngine();
    }

    /**
     * Appends to the dirty list and cuts the formula's nextFml, so a caller walking another list
     * through this formula must read nextFml first, as requeueFlagged does.
     */
    private void addToDirty(Formula formula) {
        if (this.dirtyFirst == null) {
            formula.prevFml = null;
            this.dirtyFirst = formula;
        } else {
            this.dirtyLast.nextFml = formula;
            formula.prevFml = this.dirtyLast;
        }
        formula.nextFml = null;
        this.dirtyLast = formula;
        this.formulaCount += 1;
    }

    public static Recalculator instanceOfBook(SpreadsheetBook workBook) {
        return CalcServices.getRecalcEngine();
    }

    /**
     * The column is narrowed to a short and readers mask it with 0xFFFF, so column 40000 is stored
     * as -25536 and read back as 40000.
     */
    private void setPosition(Formula formula, Worksheet sheet, int row, int col) {
        formula.sheet = sheet;
        formula.row = row;
        formula.col = ((short) col);
    }

    public static void requestFullRecalc() {
        Recalculator engine = instance();

        engine.markFullRecalc();
    }

    /**
     * True when the new dependency list matches the saved one entry by entry, that is when nothing
     * changed; runPass takes true as permission to replay.
     */
    private boolean hasChanged() {
        return sameList(this.dirtyHead, this.savedHead);
    }

    public static void suppressWarning() {
        Recalculator engine = instance();

        engine.suppressWarningNow();
    }

    /**
     * Visits every position of the inclusive rectangle, empty or not, and stops at the first
     * SheetFormula with flag 32768, so the cost grows with the rectangle's area.
     */
    private boolean hasFlaggedCells(Worksheet sheet, int sr, int sc, int er, int ec) {
        for (int row = sr; row <= er; ++row) {
            for (int col = sc; col <= ec; ++col) {
                Object val = sheet.getCellValue(row, col);
                if ((val instanceof SheetFormula) && (((SheetFormula) val).getFlag(32768)))
                    return true;
            }
        }
        return false;
    }

    /**
     * Prepares a pass: marks the evaluator dirty, sets scan mode 4, clears the tracker's dirty
     * flags and rereads the chart flag and options; recalcLocal overrides recalcMode after calling
     * it.
     */
    private void begin(SpreadsheetBook workBook) {
        this.engine.dirty = true;
        this.recalcMode = 4;
        this.workBook = ((WorkBook) workBook);

        this.depTracker.clearDirtyFlags();
        readChartFlag();
        loadSettings();
        this.formulaCount = 0;
    }

    public static void recalcNewRangesStatic(SpreadsheetBook workBook, CellRef[] refs) {
        Recalculator engine = instanceOfBook(workBook);
        engine.recalcNewRanges(workBook, refs);
    }

    /**
     * Lists match only with equal length and, pair by pair, the same sheet object and an equal
     * range; order counts, so the same ranges in another order do not match.
     */
    private boolean sameList(RecalcChain.ListEntry a, RecalcChain.ListEntry b) {
        while ((a != null) && (b != null)) {
            if ((a.sheet != b.sheet) || (!a.range.equals(b.range)))
                return false;
            a = a.next;
            b = b.next;
        }
        return (a == null) && (b == null);
    }

    /**
     * Marks each formula in the range with flag 1024 and takes it off the scan list without
     * putting it on the chain; formulas already marked and type 3 formulas are skipped, and
     * scanSheet with scanAll false later queues marked formulas.
     */
    private void markFormulas(Worksheet sheet, BasicRange range) {
        Iterator it = sheet.iterator(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), true);

        while (it.hasNext()) {
            CellModel frame = (CellModel) it.next();
            Object obj = frame.getCellValue();
            if ((obj instanceof Formula)) {
                Formula formula = (Formula) obj;
                if ((formula.getFlag(1024)) || (formula.getFormulaType() == 3)) {
                    continue;
                }
                unlinkFormula(formula);
                formula.setFlag(true, 1024);
            }
        }
    }

    public static void recalcBookEntry(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);

        engine.recalcBook(workBook);
    }

    /**
     * Marks the range and every range depTracker reports as depending on it; both callers use it
     * only when UndoHelper.undoLevel is 1.
     */
    private void recalcRange(Sheet sheet, int sr, int sc, int er, int ec) {
        this.tmpRange.set(sr, sc, er, ec);

        markFormulas(sheet, this.tmpRange);

        RecalcChain.ListEntry node = this.depTracker.buildNodeList(sheet, this.tmpRange, true);
        for (; node != null; node = node.next)
            markFormulas(node.sheet, node.range);
    }

    /**
     * Outside undo level 1 the pass starts from rootNode with no sheet and corners -1, which
     * restoreList drops from the scan, so only what depTracker returns for it is scanned; at level
     * 1 every sheet is recalculated through recalcNatural instead.
     */
    private void recalcBook(SpreadsheetBook workBook) {
        if (UndoHelper.undoLevel != 1) {
            this.workBook = ((WorkBook) workBook);

            begin(workBook);

            RecalcChain.ListEntry node = this.rootNode;
            node.sheet = null;
            node.range.set(-1, -1, -1, -1);
            node.next = null;

            notifyTables(workBook, runPass(true));

            ConditionalFormatUtil.checkSheets();
        } else
            recalcOnce(workBook);
    }

    /**
     * Collects the dependents of the rootNode ranges and picks a path. Unless recalcPending and
     * recalcRunning are both set, forceRecalc is clear, loading is off and the new list equals
     * savedHead, it saves the new list, runs a full scan and returns false. Otherwise the previous
     * scan list is replayed as the chain and it returns true, which tells notifyTables to reuse
     * lastCells.
     */
    private boolean runPass(boolean refresh) {
        mergeChanges(this.rootNode, refresh);

        // oldSkip ends true only when a previous pass is still recorded and its list equals the
        // new one.
        boolean oldSkip = this.recalcRunning;
        if (oldSkip)
            oldSkip = hasChanged();
        // A differing list replaces the saved copy, so the next pass compares against this one.
        if (!oldSkip)
            copyList(this.dirtyHead);
        if ((this.forceRecalc) || (!this.recalcPending) || (this.loading) || (!oldSkip)) {
            restoreList(this.rootNode, this.rangeHead);
            scanAndCalc(refresh);

            this.recalcPending = true;
            this.recalcRunning = true;
            this.forceRecalc = false;
            return false;
        }
        // Same dependency set as the previous pass: reuse the collected formulas
        dispatchList(this.dirtyHead);

        enqueueAll();

        recalcPendingChain();

        finishRecalc();

        this.recalcPending = true;
        this.recalcRunning = true;
        return true;
    }

    private void readChartFlag() {
        this.chartRecalc = ChartSeriesData.hasChartInDoors();
    }

    /**
     * Breadth-first walk over dependents: each loop scans every range in dirtyHead, queuing
     * unmarked formulas through recalcCell, then takes the next chain formula and sets dirtyHead
     * to the ranges depending on its cell. Example: A1 changes, B1 refers to A1 and C1 to B1; the
     * first scan queues B1, B1's dependents queue C1, C1 has none, so the chain is B1, C1 and the
     * walk ends.
     */
    private void scanAndCalc(boolean collectFormulas) {
        // Formulas flagged 16384 on the last scan list are pulled into the dirty list before the
        // scan starts.
        requeueFlagged();
        trace("Scan ");

        do {
            RecalcChain.ListEntry node = this.dirtyHead;
            while (node != null) {
                // With changed false, every unmarked formula in the range is taken, not only those
                // flagged 32768.
                scanRange(node.sheet, node.range, false);

                RecalcChain.ListEntry next = node.next;
                dispatchEntry(node);
                node = next;
            }

            Formula formula = nextFormula();
            if (formula == null) {
                // Requeued formulas go in front of the chain formulas; when the chain is empty,
                // chainLast comes from the dirty list.
                if (this.dirtyFirst != null) {
                    if (this.chainFirst == null)
                        this.chainLast = this.dirtyLast;
                    else {
                        this.dirtyLast.nextFml = this.chainFirst;
                        this.chainFirst.prevFml = this.dirtyLast;
                    }
                    this.chainFirst = this.dirtyFirst;
                }

                FormulaBuilder builder = CalcServices.getBuilder();
                if (!builder.numberCache.isEmpty()) {
                    builder.numberCache.clear();
                }

                recalcPendingChain();

                finishRecalc();
                return;
            }

            Sheet sheet = (Sheet) formula.sheet;
            int row = formula.row;
            int col = formula.col & 0xFFFF;
            this.tmpRange.set(row, col, row, col);

            // The formula's own cell becomes the next range whose dependents are collected; every
            // old dirtyHead entry was released in the loop above, so replacing the head loses
            // nothing.
            this.dirtyHead = this.depTracker.buildNodeList(sheet, this.tmpRange, collectFormulas);
        }
        while (true);
    }

    /**
     * Warns only for a newly found cycle: nothing is shown during conversion, after one
     * suppression request, without a cycle, when the previous evaluation already had one, or while
     * loading is set. A suppression request is used up even when there is no cycle to warn about.
     */
    private void checkCircularWarning() {
        if (MainControl.forEIOConvert) {
            return;
        }
        if (this.skipWarning) {
            this.skipWarning = false;
            return;
        }
        if ((!this.circularFound) || (this.prevCircular) || (this.loading))
            return;
        AwManager.showErrorKey("W10151");
    }

    /**
     * force true, used after a replayed pass, reuses lastCells because no scan ran; otherwise the
     * tracker's dirty cells become the new lastCells and the tracker list is emptied. pendingCells
     * are added without duplicates; contains checks each against the merged list, so the cost
     * grows with the product of both sizes.
     */
    private void notifyTables(SpreadsheetBook workBook, boolean force) {
        this.mergedCells.clear();

        if (force)
            this.mergedCells.addAll(this.lastCells);
        else {
            ArrayList<TableEntry> dirty = this.depTracker.getDirtyCells();

            this.lastCells.clear();
            this.lastCells.addAll(dirty);
            this.mergedCells.addAll(dirty);

            dirty.clear();
        }
        int n = this.pendingCells.size();
        for (int i = 0; i < n; ++i) {
            TableEntry cell = this.pendingCells.get(i);

            if (!this.mergedCells.contains(cell))
                this.mergedCells.add(cell);
        }
        DataTable.flushChangedTables(workBook, this.mergedCells);
    }

    /**
     * Nothing is recorded while loading is set; with reset true the cell also goes into
     * circularCells for clearCircular. The first key pushed onto a sheet's stack raises the
     * sheet's circular flag and adds the sheet to circularSheets, so each sheet is listed once per
     * evaluation.
     */
    private void recordCircular(Sheet sheet, int row, int col, boolean reset) {
        if (this.loading)
            return;
        if (reset) {
            this.circularCells.add(new SheetCellKey(sheet, row, col));
        }
        // Row in the high 32 bits, column in the low 32 bits
        long key = col | (long) row << 32;
        // For row 5 and column 3 the key is 5 × 2^32 + 3 = 21474836483; getCircularState packs
        // cells the same way.
        FormulaEvaluator.LongStack stack = sheet.circleCellList;
        if (stack == null) {
            stack = new FormulaEvaluator.LongStack();
            sheet.circleCellList = stack;
        }
        if (stack.isEmpty()) {
            sheet.setCircularFlag(true);
            this.circularSheets.add(sheet);
        }
        stack.add(key);
    }

    /**
     * Unlinks the formula from its neighbours and puts it before chainFirst, leaving a formula
     * already at the head as is; the chain must not be empty.
     */
    private void moveToHead(Formula formula) {
        Formula head = this.chainFirst;
        if (head == formula) return;
        Formula next = (Formula) formula.nextFml;
        Formula prev = (Formula) formula.prevFml;
        if (next != null) next.prevFml = prev;
        if (prev != null) prev.nextFml = next;
        head.prevFml = formula;
        formula.nextFml = head;
        formula.prevFml = null;
        this.chainFirst = formula;
    }

    private void recalcOnce(SpreadsheetBook workBook) {
        recalcNatural(workBook);
    }

    /**
     * Per cell, queues paste-link updates and, when charts exist, chart notices; per sheet, the
     * formulaChanged flag admits the sheet to changedSheets once until takeChangedSheets clears
     * it.
     */
    private void markSheetChanged(Worksheet sheet, int row, int col) {
        if (this.pastelinkSuspended) return;

        PasteLinkHelper.collectPendingLinks(sheet.getAuxSheet(), row, col);

        if (this.chartRecalc) ChartSeriesData.onCellChanged(sheet, row, col);

        if (!sheet.isFormulaChanged()) {
            sheet.setFormulaChanged(true);
            this.changedSheets.add(sheet);
        }
    }

    public static void recalcFormulaStatic(Worksheet sheet, Formula formula) {
        Recalculator engine = instanceOfSheet(sheet);
        engine.addToScanList(formula);
    }

    /**
     * Returns the changed sheets and clears their formulaChanged flags, or null when nothing
     * changed or paste links are suspended; in the suspended case the list is kept. Paste links
     * are flushed and charts refreshed before the list is taken.
     */
    private Worksheet[] takeChangedSheets(boolean flushDirty) {
        if (this.pastelinkSuspended) {
            return null;
        }
        PasteLinkHelper.flushPendingLinks();

        if (this.chartRecalc) {
            ChartSeriesData.refreshCharts(flushDirty);
            this.chartRecalc = false;
        }
        if (this.changedSheets.isEmpty()) return null;

        int i = this.changedSheets.size() - 1;
        while (i >= 0) {
            this.changedSheets.get(i).setFormulaChanged(false);
            --i;
        }
        Worksheet[] sheets = new Worksheet[this.changedSheets.size()];
        this.changedSheets.toArray(sheets);

        this.changedSheets.clear();

        return sheets;
    }

    /**
     * Appending overwrites nextFml and prevFml, so callers read the old nextFml first, as
     * recalcPendingChain does.
     */
    private void addToScanList(Formula formula) {
        if (this.scanFirst == null) {
            formula.prevFml = null;
            this.scanFirst = formula;
        } else {
            this.scanLast.nextFml = formula;
            formula.prevFml = this.scanLast;
        }
        formula.nextFml = null;
        this.scanLast = formula;
    }

    public static void onOpenMin(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);
        engine.openMin(workBook);
    }

    public static void onCellChanged(Worksheet sheet, int row, int col, SheetFormula oldValue) {
        Recalculator engine = instanceOfSheet(sheet);
        engine.handleCellChange(sheet, row, col, oldValue);
    }

    public static void openNaturalBook(SpreadsheetBook workBook, boolean flag) {
        Recalculator engine = instanceOfBook(workBook);
        engine.openNatural(workBook, flag);
    }

    public static void onSheetsChanged(SpreadsheetBook workBook, Worksheet[] targets, boolean reuse) {
        Recalculator engine = instanceOfBook(workBook);
        engine.beginSheets(workBook, targets, reuse);
    }

    private void beginSheets(SpreadsheetBook workBook, Worksheet[] targets, boolean reuse) {
        begin(workBook);
    }

    /**
     * Each scan-list formula with flag 16384 and a sheet is marked 1024, loses flags 4096 and
     * 8192, which recalcPendingChain sets from the evaluator status, and moves to the dirty list;
     * next is read before addToDirty rewrites the links.
     */
    private void requeueFlagged() {
        Formula node = this.scanFirst;
        while (node != null) {
            Formula next = (Formula) node.nextFml;

            if (node.getFlag(16384)) {
                Sheet sheet = (Sheet) node.sheet;
                if (sheet != null) {
                    node.setFlag(true, 1024);
                    node.setFlag(false, 4096);
                    node.setFlag(false, 8192);

                    addToDirty(node);

                    markSheetChanged(sheet, node.row, node.col & 0xFFFF);
                }
            }
            node = next;
        }
    }

    /**
     * Queues formulas across the whole sheet: with scanAll, every formula but type 3; without it,
     * only formulas already marked 1024, as markFormulas leaves them.
     */
    private void scanSheet(Sheet sheet, boolean scanAll) {
        PositionIterator<CellModel> it = sheet.iterator();
        while (it.hasNext()) {
            CellModel cell = it.next();
            Object value = cell.getCellValue();
            if ((!(value instanceof Formula))) continue;
            Formula formula = (Formula) value;
            if ((formula.getFormulaType() == 3) || ((!scanAll) && (!formula.getFlag(1024)))) {
                continue;
            }
            recalcCell(sheet, it.getRow(), it.getCol(), formula);
        }
    }

    public static void onRefRecalc(String bookName, int sheetIdx, int row, int col) {
        Recalculator engine = instance();
        engine.recalcAtRef(bookName, sheetIdx, row, col);
    }

    /**
     * Queues the formulas in the inclusive rectangle that are unmarked and not type 3, and with
     * changed set only those flagged 32768; the 1024 mark set by recalcCell keeps a formula
     * reached through several ranges from being queued twice. Each row stops at getMaxDataCol, so
     * for a range to column 100 on a row whose data ends at column 7, columns past 7 are not read.
     */
    private void scanRange(Worksheet sheet, BasicRange range, boolean changed) {
        if ((this.recalcMode == 1) && (sheet != this.localSheet)) {
            return;
        }
        int startRow = range.getStartRow();
        int startCol = range.getStartColumn();
        int endRow = range.getEndRow();
        int endCol = range.getEndColumn();

        for (int row = startRow; row <= endRow; ++row) {
            int maxCol = Math.min(sheet.getMaxDataCol(row), endCol);
            for (int col = startCol; col <= maxCol; ++col) {
                Object value = sheet.getCellValue(row, col);
                if (!(value instanceof Formula)) continue;
                Formula formula = (Formula) value;
                if ((!formula.getFlag(1024)) && (formula.getFormulaType() != 3) && ((!changed) || (formula.getFlag(32768))))
                    recalcCell(sheet, row, col, formula);
            }
        }
    }

    /**
     * Passes collectFormulas on as recalcWith's rangeMode, with refresh and check both true.
     */
    private void recalcCellAt(Worksheet sheet, int row, int col, boolean collectFormulas) {
        recalcWith(sheet, row, col, row, col, collectFormulas, true, true);
    }

    public static void onRecalcIfNatural(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);
        engine.recalcIfNatural(workBook);
    }

    public static void onRefRangeRecalc(String bookName, int sheetIdx, int sr, int sc, int er, int ec) {
        Recalculator engine = instance();
        engine.recalcRefRange(bookName, sheetIdx, sr, sc, er, ec);
    }

    /**
     * A negative start row or column is clamped to 0, so -1 becomes 0; the end values pass
     * unchanged.
     */
    public static void onRangeChanged(SpreadsheetBook workBook, Worksheet sheet, int sr, int sc, int er, int ec) {
        Recalculator engine = instanceOfSheet(sheet);
        engine.recalcRangeNow(workBook, sheet, Math.max(sr, 0), Math.max(sc, 0), er, ec);
    }

    /**
     * refresh stays true only at undo level 0, or at level 1 when rangeMode was asked for;
     * rangeMode is forced on unless the level is 1. Trace: rangeMode false at level 1 runs no
     * pass, only the optional conditional-format check; any level other than 0 or 1 runs the pass
     * without notifying tables.
     */
    private void recalcWith(Worksheet sheet, int sr, int sc, int er, int ec, boolean rangeMode, boolean refresh, boolean check) {
        SpreadsheetBook workBook = sheet.getBook();

        int undo = UndoHelper.undoLevel;

        refresh &= ((rangeMode ? undo == 1 : undo == 0) || (undo == 0));

        rangeMode = (rangeMode) || (undo != 1);
        if (rangeMode) {
            begin(workBook);

            RecalcChain.ListEntry node = this.rootNode;
            node.sheet = ((Sheet) sheet);
            node.range.set(sr, sc, er, ec);

            node.next = null;
            this.rangeHead = node;

            // The changed range is the only root entry, so rootNode is also rangeHead.
            boolean skip = runPass(refresh);

            if (refresh) notifyTables(workBook, skip);

        }

        if (check) ConditionalFormatUtil.checkSheets();
    }

    public static void onRangeChangedFlag(SpreadsheetBook workBook, Worksheet sheet, int sr, int sc, int er, int ec, boolean flag) {
        onRangeChanged(workBook, sheet, sr, sc, er, ec);
    }

    /**
     * Builds the root list from parallel arrays: the first range goes into rootNode and each
     * further one into an entry from depTracker, linked in array order with rangeHead at the tail.
     * Both arrays need the same length and at least one element; nothing happens at undo level 1.
     */
    private void recalcMultiRanges(Worksheet[] sheets, BasicRange[] ranges) {
        if (UndoHelper.undoLevel == 1) return;

        SpreadsheetBook workBook = sheets[0].getBook();

        RecalcChain.ListEntry node = this.rootNode;
        node.sheet = ((Sheet) sheets[0]);

        BasicRange range = ranges[0];
        node.range.set(range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn());

        node.next = null;
        this.rangeHead = node;

        begin(workBook);

        for (int i = 1; i < sheets.length; ++i) {
            Worksheet sheet = sheets[i];
            BasicRange id = ranges[i];

            RecalcChain.ListEntry entry = this.depTracker.obtainNode();
            entry.sheet = ((Sheet) sheet);
            entry.range.set(id.getStartRow(), id.getStartColumn(), id.getEndRow(), id.getEndColumn());

            this.rangeHead.next = entry;
            this.rangeHead = entry;
        }
        this.rangeHead.next = null;

        boolean restoreSelection = runPass(true);
        if (UndoHelper.undoLevel == 0)
            notifyTables(workBook, restoreSelection);
    }

    /**
     * At undo level 1 the range and its dependents are only marked, then formulas inside the range
     * itself that lack an exact value, other than type 3, are evaluated directly and the evaluator
     * reset; marked dependents outside the range are not evaluated here. Other levels run a normal
     * pass through recalcWith.
     */
    private void recalcRangeNow(SpreadsheetBook workBook, Worksheet sheet, int sr, int sc, int er, int ec) {
        this.workBook = ((WorkBook) workBook);
        if (UndoHelper.undoLevel == 1) {
            recalcRange((Sheet) sheet, sr, sc, er, ec);

            PositionIterator<CellModel> it = sheet.iterator(sr, sc, er, ec, true);
            while (it.hasNext()) {
                CellModel cell = it.next();
                int row = it.getRow();
                int col = it.getCol();
                Object value = cell.getCellValue();
                if ((!(value instanceof Formula)))
                    continue;
                Formula formula = (Formula) value;
                if ((formula.getExactValue() == null) && (formula.getFormulaType() != 3)) {
                    this.engine.recalcCell(formula, sheet, row, col);
                }
            }
            this.engine.reset();
        } else {
            recalcWith(sheet, sr, sc, er, ec, false, true, true);
        }
    }

    public static void onSheetOperation(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);
        engine.runSheetOperation(workBook);
    }

    public static void onCellRecalcSilently(Worksheet sheet, int row, int col) {
        Recalculator engine = instanceOfSheet(sheet);
        engine.recalcCellSilently(sheet, row, col);
    }

    /**
     * Does not call begin itself, so options, chart flag and formulaCount come from the last
     * begin, as run by beginSheets; at undo level 1 the state is reset instead of scanned.
     */
    private void runSheetOperation(SpreadsheetBook workBook) {
        this.workBook = ((WorkBook) workBook);
        if (UndoHelper.undoLevel != 1) {
            trace("Sheet operation ");
            scanAndCalc(true);
            if (UndoHelper.undoLevel == 0)
                notifyTables(workBook, false);
        } else {
            reset();
        }
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Evaluates the chain head first; formulas without flag 1024 go straight to the scan list. For
     * a marked formula the evaluator status decides: 0 is normal, 1024 marks it 2048 and steps
     * past it without moving it to the scan list, 2048 records a cycle, 8192 records one only for
     * a formula already marked 2048 and else marks it 8192, and 4 returns false at once, leaving
     * the chain as is.
     */
    private boolean recalcPendingChain() {
        boolean collectFormulas = true;
        boolean circular = false;

        resetCircular();

        this.scanFirst = null;
        this.scanLast = null;

        while (this.chainFirst != null) {
            Formula formula = this.chainFirst;

            if ((formula.formulaFlag & 0x400) != 0) {
                int type = formula.getFormulaType();

                this.engine.applyFormula(formula, type);

                // If chainFirst changed during applyFormula and the new head's flags are exactly
                // 1024, the loop restarts with that head and the current formula stays behind it.
                Formula first = this.chainFirst;
                if ((formula != first) && (first.formulaFlag == 1024))
                    continue;
                if (type == 2) {
                    this.engine.status = this.engine.depth;
                }
                int status = this.engine.status;
                if (status == 0) {
                    // Once a cycle was seen, collectFormulas turns false and is passed to
                    // recordCircular as reset, so later cells no longer enter circularCells.
                    if (circular)
                        collectFormulas = false;
                } else {
                    Sheet sheet = (Sheet) formula.sheet;
                    int row = formula.row;
                    short col = formula.col;
                    if (status == 1024) {
                        formula.setFlag(2048);

                        if (circular) {
                            collectFormulas = false;
                        }
                        first = this.chainFirst;
                        if (formula == first) {
                            Object nextFml = first.nextFml;
                            if (nextFml != null) {
                                this.chainFirst = ((Formula) nextFml);
                            }
                        }

                        continue;
                    }
                    if (status == 2048) {
                        formula.setFlag(4096);
                        recordCircular(sheet, row, col, collectFormulas);
                        circular = true;
                    } else if (status == 8192) {
                        if (formula.getFlag(2048)) {
                            formula.setFlag(4096);
                            recordCircular(sheet, row, col, collectFormulas);
                        } else {
                            formula.setFlag(8192);
                            collectFormulas = false;
                        }
                    } else if (status == 4) {
                        return false;
                    }
                }

                // Flags 1024 and 2048 (mask 3072) are cleared so the formula counts as unqueued
                // for the next scan.
                formula.clearFlag(3072);
            }

            // next is read before addToScanList rewrites the head's links.
            Formula first = this.chainFirst;
            Formula nextFml = (Formula) first.nextFml;
            addToScanList(first);
            this.chainFirst = nextFml;
        }

        // Without the loading option a cycle is reported through circularFound, which
        // checkCircularWarning and getCircularState read.
        if ((circular) && (!this.loading)) {
            this.circularFound = true;
            TextStyle.instance.visible = true;
        }
        // With loading set, cycles are solved by repetition: each pass re-evaluates, in scan-list
        // order, every formula passing getFlag(12288), and passes stop once every such value moved
        // by less than iterationDelta. With tolerance 0.001, a value going from 1.0 to 1.0004
        // keeps the pass converged and one going to 1.002 forces another, up to maxIterations
        // passes; with a limit of 0 none runs. chainFirst serves as the loop pointer and ends
        // null.
        if ((this.loading) && (circular)) {
            this.engine.status = 0;

            this.iterating = true;
            int limit = this.maxIterations;
            boolean converged = false;
            // Iterate the circular formulas until every value changes by less than the tolerance
            while ((limit > 0) && (!converged)) {
                this.chainFirst = this.scanFirst;
                converged = true;

                while (this.chainFirst != null) {
                    if (this.chainFirst.getFlag(12288)) {
                        Worksheet sheet = this.chainFirst.sheet;
                        int row = this.chainFirst.row;
                        int col = this.chainFirst.col & 0xFFFF;

                        double value = toNumber(this.chainFirst);
                        this.engine.recalcCell(this.chainFirst, sheet, row, col);

                        converged &= (Math.abs(toNumber(this.chainFirst) - value) < this.iterationDelta);
                    }
                    this.chainFirst = (Formula) this.chainFirst.nextFml;
                }

                limit--;
            }
            this.iterating = false;
        }
        return true;
    }

    public static void onActiveRecalc(SpreadsheetBook workBook) {
        Recalculator engine = instance();
        engine.recalcActive(workBook);
    }

    public static void onValueChanged(Object book, String activeRef, int i, int j, int k, Object sheetId) {
        Recalculator engine = instance();
        engine.applyValue(book, activeRef, i, j, k, sheetId);
    }

    public static void onValueChangedFlag(Object book, String activeRef, int i, int j, int k, Object sheetId, boolean onCalendar) {
        Recalculator engine = instance();
        engine.applyValueFlag(book, activeRef, i, j, k, sheetId, onCalendar);
    }

    public static void onBooksRecalc(Vector<SpreadsheetBook> books) {
        if (books.isEmpty()) return;

        Recalculator engine = instanceOfBook(books.get(0));
        engine.flushBooks(books);
    }

    private void trace(String message) {
    }

    public static void onNaturalRecalc(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);
        engine.recalcNatural(workBook);
    }

    public static void onFilterChanged(SpreadsheetBook workBook, Worksheet sheet, int sr, int sc, int er, int ec) {
        Recalculator engine = instanceOfSheet(sheet);
        engine.recalcFilter(workBook, sheet, Math.max(sr, 0), Math.max(sc, 0), er, ec);
    }

    public static void onSelectRecalc(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);
        engine.recalcSelected(workBook);
    }

    public static void onFormulaAdjust(SpreadsheetBook workBook) {
        Recalculator engine = instanceOfBook(workBook);
        engine.adjustFormulas(workBook);
    }

    public static void onLocalRecalc(SpreadsheetBook workBook, Worksheet sheet) {
        Recalculator engine = instanceOfSheet(sheet);
        engine.recalcLocal(workBook, sheet);
    }

    /**
     * begin runs only for the first adjustment step; later steps share that setup until
     * finishRecalc clears formulaAdjusting.
     */
    public void adjustFormulas(SpreadsheetBook workBook) {
        if (UndoHelper.undoLevel != 1) {
            trace("Formula adjust ");

            if (!this.formulaAdjusting) {
                begin(workBook);
                this.formulaAdjusting = true;
            }
            scanAndCalc(true);
            if (UndoHelper.undoLevel == 0)
                notifyTables(workBook, false);
        }
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Runs a local pass per selected sheet, last selected index first, then one more
     * conditional-format check after the per-sheet ones.
     */
    public void recalcSelected(SpreadsheetBook workBook) {
        int[] sheets = workBook.getSelectID();

        for (int i = sheets.length - 1; i >= 0; --i) {
            onLocalRecalc(workBook, workBook.getSheet(sheets[i]));
        }
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * recalcMode 1 is set after begin, which would reset it to 4. At undo level 1 the formulas
     * already marked 1024 on the sheet are queued first. Unlike most entry points it notifies
     * tables at every undo level.
     */
    public void recalcLocal(SpreadsheetBook workBook, Worksheet sheet) {
        trace("Local ");

        this.localSheet = ((Sheet) sheet);

        begin(workBook);
        this.recalcMode = 1;
        if (UndoHelper.undoLevel == 1) {
            scanSheet(this.localSheet, false);
        }
        scanAndCalc(true);
        notifyTables(workBook, false);

        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Starts from two ranges: the source in rootNode and the destination in an entry from
     * depTracker that is also rangeHead; mergeChanges collects the dependents of both, and
     * restoreList puts both ranges themselves ahead of them for scanning.
     */
    public void adjustSourceDest(SpreadsheetBook workBook, Worksheet srcSheet, BasicRange srcRange, Worksheet dstSheet, BasicRange dstRange) {
        if (UndoHelper.undoLevel != 1) {
            trace("Formula adjust source and dest ");

            this.workBook = ((WorkBook) workBook);

            if (!this.formulaAdjusting) {
                begin(workBook);
                this.formulaAdjusting = true;
            }
            RecalcChain.ListEntry node = this.rootNode;
            node.sheet = ((Sheet) srcSheet);
            node.range.set(srcRange.getStartRow(), srcRange.getStartColumn(), srcRange.getEndRow(), srcRange.getEndColumn());

            RecalcChain.ListEntry rangeNode = this.depTracker.obtainNode();
            rangeNode.sheet = ((Sheet) dstSheet);
            rangeNode.range.set(dstRange.getStartRow(), dstRange.getStartColumn(), dstRange.getEndRow(), dstRange.getEndColumn());

            this.rangeHead = rangeNode;

            node.next = rangeNode;
            rangeNode.next = null;

            mergeChanges(node, true);

            restoreList(this.rootNode, this.rangeHead);
            scanAndCalc(true);
            if (UndoHelper.undoLevel == 0)
                notifyTables(workBook, false);
        }
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Depth-first search over the books that refer to any sheet of a visited book, with needRecalc
     * as the visited mark, so each book is pushed at most once and reference cycles end. Example:
     * B refers to A and C to B; the result is A, B, C, and with retain false A's flag is cleared
     * and A removed, leaving B and C with their flags still set.
     */
    public Vector<SpreadsheetBook> collectDependentBooks(SpreadsheetBook workBook, boolean retain) {
        Vector<SpreadsheetBook> books = new Vector();
        Stack queue = new Stack();

        workBook.setNeedRecalc(true);
        queue.push(workBook);
        while (!queue.isEmpty()) {
            SpreadsheetBook ref = (SpreadsheetBook) queue.pop();

            books.add(ref);

            Vector<Worksheet> sheets = ref.getSheetVector();

            for (int i = sheets.size() - 1; i >= 0; --i) {
                Worksheet sheet = sheets.get(i);
                SpreadsheetBook[] books2 = SheetTransfer.findReferencingBooks(ref, sheet);

                int len = books2 == null ? 0 : books2.length;

                for (int j = len - 1; j >= 0; --j) {
                    SpreadsheetBook book = books2[j];

                    if ((book != null) && (!book.isNeedRecalc())) {
                        book.setNeedRecalc(true);
                        queue.push(book);
                    }
                }
            }
        }

        if (!retain) {
            workBook.setNeedRecalc(false);
            books.remove(workBook);
        }
        return books;
    }

    /**
     * Drops the previous pass so the next runPass takes the full path; then, if cycles were found,
     * removes this book's flagged sheets, table sheets included, and its circular cells.
     * circularFound clears only when no flagged sheet remains, and the status display updates when
     * that happens or any cell of this book was removed.
     */
    public void clearCircular(SpreadsheetBook workBook) {
        this.recalcPending = false;
        this.savedHead = null;
        this.recalcRunning = false;
        if (!this.circularFound)
            return;
        Vector sheets = workBook.getSheetVector();
        Vector tables = workBook.getTableSheetVector();
        if (tables != null) {
            Vector all = new Vector();

            all.addAll(sheets);
            all.addAll(tables);

            sheets = all;
        }
        int i = sheets.size() - 1;

        while (i >= 0) {
            Worksheet sheet = (Worksheet) sheets.get(i);
            if (sheet.hasCircularFlag())
                this.circularSheets.remove(sheet);
            --i;
        }
        boolean reset;
        if (this.circularSheets.isEmpty()) {
            this.circularFound = false;
            reset = true;
        } else
            reset = false;
        i = this.circularCells.size() - 1;
        while (i >= 0) {
            SheetCellKey sc = (SheetCellKey) this.circularCells.get(i);
            if (sc.sheet.getBook() == workBook) {
                this.circularCells.remove(i);
                reset = true;
            }
            --i;
        }
        if (reset)
            workBook.getSsMainControl().updateCircularStatus(false);
    }

    /**
     * Returns -2 when the last evaluation found no cycle, -1 when this sheet has none recorded,
     * this cell's packed key when its formula is marked 4096, or else the first key recorded on
     * the sheet; row 2 and column 7 pack to 8589934599.
     */
    public long getCircularState(Worksheet sheet, int row, int col) {
        if (!this.circularFound) return -2L;
        FormulaEvaluator.LongStack stack = ((Sheet) sheet).circleCellList;
        if ((stack == null) || (stack.isEmpty()))
            return -1L;
        Object o = sheet.getCellValue(row, col);
        if (((o instanceof Formula)) && (((Formula) o).getFlag(4096)))
            return (long) row << 32 | col;
        return stack.get(0);
    }

    /**
     * Removes a formula from the scan list and clears its 16384 flag; with an empty scan list it
     * returns before touching the flag. A middle formula is spliced out only when it has both
     * neighbours and each points back at it; its own links are not cleared.
     */
    protected void unlinkFormula(Formula formula) {
        if (this.scanFirst == null) {
            return;
        }

        formula.setFlag(false, 16384);

        if (formula == this.scanFirst) {
            if (this.scanFirst == this.scanLast) {
                this.scanFirst = null;
                this.scanLast = null;
            } else {
                this.scanFirst = (Formula) this.scanFirst.nextFml;
                this.scanFirst.prevFml = null;
            }
            return;
        }

        if (formula == this.scanLast) {
            this.scanLast = (Formula) this.scanLast.prevFml;
            this.scanLast.nextFml = null;
            return;
        }

        Formula next = (Formula) formula.nextFml;
        Formula prev = (Formula) formula.prevFml;

        if ((next == null) || (next.prevFml != formula) || (prev == null) || (prev.nextFml != formula))
            return;
        next.prevFml = prev;
        prev.nextFml = next;
    }

    /**
     * Ends a pass: clears the book, cursor, chain and dirty lists and the root range list, resets
     * the evaluator and depTracker, and leaves local mode. The scan list, savedHead and circular
     * records survive because runPass and clearCircular use them across passes.
     */
    public void reset() {
        this.workBook = null;
        this.cursor = null;
        this.chainLast = null;
        this.chainFirst = null;
        this.dirtyLast = null;

        this.dirtyFirst = null;

        RecalcChain.ListEntry node = this.rootNode;
        node.sheet = null;
        node.next = null;
        this.rangeHead = null;

        this.dirtyHead = null;

        this.engine.dirty = false;
        this.engine.reset();
        this.depTracker.reset();

        this.localSheet = null;
    }

    public void moveFormulaToHead(Formula cell) {
        moveToHead(cell);
    }

    protected void markFullRecalc() {
        this.forceRecalc = true;
    }

    public void suppressWarningNow() {
        this.skipWarning = true;
    }

    /**
     * Turns each reference into a one-cell range on its resolved sheet, walking the array from the
     * end, so ranges come out in reverse order; references whose book has no document are skipped.
     * The pass runs only when at least one resolves, since recalcMultiRanges reads element 0.
     */
    public void recalcNewRanges(SpreadsheetBook workBook, CellRef[] ranges) {
        SpreadsheetBook wb;
        Worksheet sheet;
        int row;
        int col;
        int len = ranges.length;
        ArrayList sheets = new ArrayList();
        ArrayList rangeList = new ArrayList();

        int count = 0;

        for (int i = len - 1; i >= 0; --i) {
            CellRef cellRef = ranges[i];

            DoorsWorkbook book = DoorsRegistry.findBook(cellRef.bookName);
            wb = book.getDocumentInfo();
            if (wb == null) {
                continue;
            }
            sheet = wb.getSheet(cellRef.sheetId);

            sheets.add(sheet);
            row = cellRef.row;
            col = cellRef.col;
            rangeList.add(new BasicRange(row, col, row, col));
            count++;
        }

        this.workBook = ((WorkBook) workBook);

        Worksheet[] targetSheets = (Worksheet[]) sheets.toArray(new Worksheet[count]);
        BasicRange[] targetRanges = (BasicRange[]) rangeList.toArray(new BasicRange[count]);
        if (count > 0)
            recalcMultiRanges(targetSheets, targetRanges);
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Scans what the lists already hold and, at undo level 0, notifies tables.
     */
    public void openMin(SpreadsheetBook workBook) {
        if (UndoHelper.undoLevel != 1) {
            trace("Open Min ");
            scanAndCalc(true);
            if (UndoHelper.undoLevel == 0)
                notifyTables(workBook, false);
        }
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * The first change of a run calls begin; later ones only add to the chain until a pass
     * finishes. A formula already marked 1024 or 16384 is skipped; otherwise it leaves the scan
     * list and is queued at its cell, so oldValue must be a Formula.
     */
    public void handleCellChange(Worksheet sheet, int row, int col, SheetFormula oldValue) {
        if (UndoHelper.undoLevel != 1) {
            if (!this.formulaAdjusting) {
                SpreadsheetBook workBook = sheet.getBook();
                begin(workBook);
                this.formulaAdjusting = true;
            }
            if ((oldValue.getFlag(1024)) || (oldValue.getFlag(16384)))
                return;
            Formula formula = (Formula) oldValue;
            unlinkFormula(formula);
            recalcCell((Sheet) sheet, row, col, formula);
        }
    }

    /**
     * Runs when skipConversion is set, the undo level is not 1 or the book is recovering;
     * otherwise it only resets. With AwManager disabled and restored in finally, it collects for
     * each sheet over the grid 0..65535 by 0..16383 the dependent ranges lying in other books and
     * releases the rest. Dropping savedHead and clearing recalcRunning stops the next runPass from
     * replaying, and the cursor starts at chainLast so formulas already queued are not walked
     * again.
     */
    public void openNatural(SpreadsheetBook workBook, boolean skipConversion) {
        if ((skipConversion) || (UndoHelper.undoLevel != 1) || (workBook.isRecovering())) {
            trace("Open Natural ");
            boolean reset = AwManager.isDisabled();
            AwManager.setDisabled(true);
            try {
                Vector<Worksheet> sheets = workBook.getSheetVector();
                int len = sheets.size();

                this.tmpRange.set(0, 0, 65535, 16383);

                int i = len - 1;
                while (i >= 0) {
                    Sheet sheet = (Sheet) sheets.get(i);
                    RecalcChain.ListEntry node = this.depTracker.buildNodeList(sheet, this.tmpRange, true);
                    while (node != null) {
                        RecalcChain.ListEntry next = node.next;
                        // Keep only dependents that live in other books
                        if (node.sheet.getBook() != workBook) {
                            // Both branches prepend the entry, setting its next to the current
                            // dirtyHead.
                            if (this.dirtyHead == null)
                                node.next = null;
                            else
                                node.next = this.dirtyHead;
                            this.dirtyHead = node;
                        } else {
                            dispatchEntry(node);
                        }
                        node = next;
                    }
                    --i;
                }
                copyList(null);

                this.recalcRunning = false;
                this.cursor = this.chainLast;
                scanAndCalc(true);
                if (UndoHelper.undoLevel == 0)
                    notifyTables(workBook, false);
            } finally {
                AwManager.setDisabled(reset);
            }
        } else {
            reset();
        }
    }

    /**
     * Runs a one-cell pass with no table refresh and no conditional-format check, keeping paste
     * links, charts and sheet notices out of it.
     */
    public void recalcCellSilently(Worksheet sheet, int row, int col) {
        this.pastelinkSuspended = true;
        recalcWith(sheet, row, col, row, col, true, false, false);
        this.pastelinkSuspended = false;
    }

    /**
     * Uses the active sheet or, when it is missing or not a spreadsheet sheet, the first sheet of
     * the last registered book that has sheets, returning when none is found; the -1 corners are
     * passed on unchanged.
     */
    public void recalcActive(SpreadsheetBook workBook) {
        Worksheet sheet = workBook.getSheet();
        if ((sheet == null) || (!sheet.isSpreadSheetApp())) {
            Vector spreadSheets = DoorsRegistry.getBooks();
            int i = spreadSheets.size() - 1;

            while (i >= 0) {
                DoorsWorkbook book = (DoorsWorkbook) spreadSheets.get(i);
                SpreadsheetBook parent = book.getDocumentInfo();
                if ((parent != null) && (parent.getSheetCount() > 0)) {
                    sheet = parent.getSheetFromIndex((byte) 0, 0);
                    break;
                }
                --i;
            }
            if (sheet == null) {
                return;
            }
        }
        recalcCellAt(sheet, -1, -1, false);
    }

    public void applyValue(Object book, String wbName, int sheetIdx, int row, int col, Object value) {
        applyValueFlag(book, wbName, sheetIdx, row, col, value, false);
    }

    public void flushBooks(Vector<SpreadsheetBook> books) {
        if (books.isEmpty()) return;

        boolean hasDialog = AwManager.isDisabled();
        AwManager.setDisabled(true);

        AwManager.setDisabled(hasDialog);
    }

    /**
     * At undo level 1 the cell and its dependents are marked first; with onCalendar also set, a
     * Formula value without an exact value, other than type 3, is evaluated on the spot and the
     * evaluator reset. In every other case a one-cell pass runs through recalcCellAt.
     */
    public void applyValueFlag(Object book, String wbName, int sheetIdx, int row, int col, Object value, boolean onCalendar) {
        DoorsWorkbook workbook = DoorsRegistry.findBook(wbName);

        SpreadsheetBook workBook = workbook.getDocumentInfo();

        Worksheet sheet = workBook.getSheet(sheetIdx);

        if (UndoHelper.undoLevel == 1) {
            recalcRange((Sheet) sheet, row, col, row, col);
        }
        if ((onCalendar) && (UndoHelper.undoLevel == 1)) {
            if ((value instanceof Formula)) {
                Formula formula = (Formula) value;
                if ((formula.getExactValue() != null) || (formula.getFormulaType() == 3)) {
                    return;
                }
                this.engine.recalcCell(formula, sheet, row, col);
                this.engine.reset();
            }
        } else {
            recalcCellAt(sheet, row, col, false);
        }
    }

    /**
     * Queues every formula except type 3 on every sheet of every registered book, so no dependency
     * walk is needed, then evaluates and finishes the chain and refreshes data tables.
     */
    public void recalcNatural(SpreadsheetBook workBook) {
        begin(workBook);

        trace("Natural ");

        Vector<DoorsWorkbook> books = DoorsRegistry.getBooks();
        int bsize = books.size();
        for (int bIndex = 0; bIndex < bsize; ++bIndex) {
            DoorsWorkbook book = (DoorsWorkbook) books.get(bIndex);
            SpreadsheetBook wb = book.getDocumentInfo();
            if (wb == null)
                continue;
            Vector<Worksheet> sheets = wb.getSheetVector();
            if (sheets == null)
                continue;
            int ssize = sheets.size();
            for (int sIndex = 0; sIndex < ssize; ++sIndex) {
                Sheet sheet = (Sheet) sheets.get(sIndex);

                scanSheet(sheet, true);
            }
        }
        recalcPendingChain();

        finishRecalc();

        DataTable.refreshTables(workBook);
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Keeps only those dependent ranges of the filtered area that contain a formula flagged 32768,
     * found cell by cell through hasFlaggedCells, prepends them to dirtyHead and scans.
     */
    public void recalcFilter(SpreadsheetBook workBook, Worksheet sheet, int sr, int sc, int er, int ec) {
        if (UndoHelper.undoLevel != 1) {
            trace("Filter ");

            begin(workBook);
            this.tmpRange.set(sr, sc, er, ec);

            RecalcChain.ListEntry node = this.depTracker.buildNodeList((Sheet) sheet, this.tmpRange, true);
            while (node != null) {
                boolean flagged = hasFlaggedCells(sheet, node.range.r0(), node.range.c0(), node.range.r1(), node.range.c1());

                RecalcChain.ListEntry next = node.next;
                if (flagged) {
                    if (this.dirtyHead == null) {
                        this.dirtyHead = node;
                        node.next = null;
                    } else {
                        node.next = this.dirtyHead;
                        this.dirtyHead = node;
                    }
                }
                node = next;
            }

            scanAndCalc(true);
            if (UndoHelper.undoLevel == 0) {
                notifyTables(workBook, false);
            }
        }
        ConditionalFormatUtil.checkSheets();
    }

    /**
     * Resolves the book by name and the sheet by index, then runs a range pass with rangeMode on,
     * refresh off and the check on.
     */
    public void recalcRefRange(String bookName, int sheetIdx, int sr, int sc, int er, int ec) {
        DoorsWorkbook workbook = DoorsRegistry.findBook(bookName);

        SpreadsheetBook workBook = workbook.getDocumentInfo();

        Worksheet sheet = workBook.getSheet(sheetIdx);

        recalcWith(sheet, sr, sc, er, ec, true, false, true);
    }

    public void recalcAtRef(String book, int i, int j, int k) {
        DoorsWorkbook workbook = DoorsRegistry.findBook(book);

        SpreadsheetBook workBook = workbook.getDocumentInfo();

        Worksheet sheet = workBook.getSheet(i);

        recalcCellAt(sheet, j, k, false);
    }

    public void recalcIfNatural(SpreadsheetBook workBook) {
        if (UndoHelper.undoLevel == 0)
            recalcOnce(workBook);
    }

    /**
     * Records the cell on the formula, marks it 1024 so scans skip it, clears 4096 and 8192,
     * appends it to the chain and reports the sheet changed; appending rewrites its links, so it
     * must not sit in another list, which is why handleCellChange unlinks it first.
     */
    protected void recalcCell(Worksheet sheet, int row, int col, Formula formula) {
        setPosition(formula, sheet, row, col);

        formula.setFlag(true, 1024);
        formula.setFlag(false, 4096);
        formula.setFlag(false, 8192);

        addToChain(formula);

        markSheetChanged(sheet, row, col);
    }

    /**
     * Appends at chainLast and counts the formula; nextFormula reaches it even when the walk is
     * already under way.
     */
    private void addToChain(Formula formula) {
        if (this.chainFirst == null) {
            formula.prevFml = null;
            this.chainFirst = formula;
        } else {
            this.chainLast.nextFml = formula;
            formula.prevFml = this.chainLast;
        }
        formula.nextFml = null;
        this.chainLast = formula;
        this.formulaCount += 1;
    }

    /**
     * Range key tagged with an index; equal only to another IndexedRangeKey with the same index
     * and corners.
     */
    public static class IndexedRangeKey extends RangeKey {
        public int index;

        public IndexedRangeKey(int index, int row, int col, int endRow, int endCol) {
            super(row, col, endRow, endCol);
            this.index = index;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof IndexedRangeKey) {
                IndexedRangeKey other = (IndexedRangeKey) obj;
                if (index == other.index && row == other.row && col == other.col && endRow == other.endRow && endCol == other.endCol) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getType() {
            return 4;
        }

        @Override
        public int hashCode() {
            // Packs the low 8 bits of index and 6 bits of each corner: index 1, row 2, col 3,
            // endRow 4, endCol 5 give 17318085; values above 63 wrap, so distinct ranges can share
            // a hash, which equals then separates.
            return (index & 0xff) << 24 | (row & 0x3f) << 18 | (endRow & 0x3f) << 12 | (col & 0x3f) << 6 | endCol & 0x3f;
        }
    }

    /**
     * Key for a cell range over a run of sheets in one book; books compare by identity.
     */
    public static class BookRangeKey extends RangeKey {
        SpreadsheetBook book;
        int startSheet;
        int endSheet;

        public BookRangeKey(SpreadsheetBook book, int startSheet, int endSheet, int row, int col, int endRow, int endCol) {
            super(row, col, endRow, endCol);
            this.book = book;
            this.startSheet = startSheet;
            this.endSheet = endSheet;
        }

        int getEndSheet() {
            return endSheet;
        }

        int getStartSheet() {
            return startSheet;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof BookRangeKey) {
                BookRangeKey other = (BookRangeKey) obj;
                if (book == other.book && startSheet == other.startSheet && endSheet == other.endSheet && row == other.row && col == other.col && endRow == other.endRow && endCol == other.endCol) {
                    return true;
                }
            }
            return false;
        }

        SpreadsheetBook getBook() {
            return book;
        }

        @Override
        public int getType() {
            // Returns 4 like IndexedRangeKey, so getType alone does not tell these two apart.
            return 4;
        }

        @Override
        public int hashCode() {
            // The book is left out of the hash, sheet indexes keep 4 bits and corners 6 bits each,
            // so the same range in two books hashes alike and only equals tells them apart.
            return (startSheet & 0xf) << 28 | (endSheet & 0xf) << 24 | (row & 0x3f) << 18 | (endRow & 0x3f) << 12 | (col & 0x3f) << 6 | endCol & 0x3f;
        }
    }

    /**
     * Range on one sheet, compared by sheet identity.
     */
    public static class SheetRangeKey extends RangeKey {
        Sheet sheet;

        public SheetRangeKey(Sheet sheet, int row, int col, int endRow, int endCol) {
            super(row, col, endRow, endCol);
            this.sheet = sheet;
        }

        @Override
        Sheet getSheet() {
            return sheet;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof SheetRangeKey) {
                SheetRangeKey other = (SheetRangeKey) obj;
                if (sheet == other.sheet && row == other.row && col == other.col && endRow == other.endRow && endCol == other.endCol) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getType() {
            return 3;
        }

        @Override
        public int hashCode() {
            // Low 4 bits of the sheet ID go on top and 7 bits per corner below; row 1, col 2,
            // endRow 3, endCol 4 on sheet ID 0 give 2097152 + 49152 + 256 + 4 = 2146564.
            return sheet.getID() << 28 | (row & 0x7f) << 21 | (endRow & 0x7f) << 14 | (col & 0x7f) << 7 | endCol & 0x7f;
        }
    }

    /**
     * Cell on a sheet; circularCells stores these so clearCircular can pick out one book's cells.
     */
    public static class SheetCellKey extends CellKey {
        Sheet sheet;

        SheetCellKey() {}

        public SheetCellKey(Sheet sheet, int row, int col) {
            super(row, col);
            this.sheet = sheet;
        }

        @Override
        public Sheet getSheet() {
            return sheet;
        }

        /**
         * Accepts any CellKey with the same row and column whose getSheet returns the same sheet
         * object.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof CellKey) {
                CellKey other = (CellKey) obj;
                if (row == other.row && col == other.col && sheet == other.getSheet()) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getType() {
            return 1;
        }

        @Override
        public int hashCode() {
            // CellKey's hash with the sheet ID shifted to bit 24 and up: row 2, col 3 on sheet ID
            // 1 give 515 | 16777216 = 16777731; without a sheet the plain cell hash is used.
            int hash = (row & 0xffff) << 8 | col & 0xff;
            Sheet owner = sheet;
            return owner != null ? hash | owner.getID() << 24 : hash;
        }
    }

    public static class RangeKey extends CellKey {
        public boolean endRowFlag;
        public boolean endColFlag;
        public int endRow;
        public int endCol;

        // An end coordinate of -1 falls back to the start coordinate
        public RangeKey(int row, int col, int endRow, int endCol) {
            super(row, col);
            // new RangeKey(4, 2, -1, -1) therefore describes the single cell at row 4, column 2.
            int lastCol = endCol != -1 ? endCol : col;
            this.endRow = endRow != -1 ? endRow : row;
            this.endCol = lastCol;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            // Any RangeKey with the same four corners matches, whatever its subclass.
            if (obj instanceof RangeKey) {
                RangeKey other = (RangeKey) obj;
                if (row == other.row && col == other.col && endRow == other.endRow && endCol == other.endCol) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getType() {
            return 2;
        }

        @Override
        public int hashCode() {
            // Row shifted into the top byte and the low 8 bits of the other three below: row 1,
            // col 2, endRow 3, endCol 4 give 16974340.
            return row << 24 | (endRow & 0xff) << 16 | (col & 0xff) << 8 | endCol & 0xff;
        }
    }

    /**
     * Base key for a cell position; subclasses add sheet, book or range data and report their kind
     * through getType, 0 here.
     */
    public static class CellKey implements Cloneable {
        public boolean rowFlag;
        public boolean colFlag;
        public int row;
        public int col;

        public CellKey() {}

        public CellKey(int row, int col) {
            this.row = row;
            this.col = col;
        }

        /**
         * Base keys have no sheet; SheetCellKey and SheetRangeKey override this.
         */
        Sheet getSheet() {
            return null;
        }

        @Override
        public Object clone() {
            try {
                return super.clone();
            } catch (CloneNotSupportedException e) {
                return null;
            }
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof CellKey) {
                CellKey other = (CellKey) obj;
                if (row == other.row && col == other.col) {
                    return true;
                }
            }
            return false;
        }

        public int getType() {
            return 0;
        }

        @Override
        public int hashCode() {
            // Row keeps 16 bits above the column's low 8: row 2, col 3 gives 515, and col 259
            // hashes like col 3, which equals still separates.
            return (row & 0xffff) << 8 | col & 0xff;
        }
    }
}
