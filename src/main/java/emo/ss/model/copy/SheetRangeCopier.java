/*
 * Fills a clipboard item from a worksheet's current selection and copies the content of a selected
 * range into a separate target workbook. prepareClipItem tries three sources in turn: selected
 * shapes, then the chart unit stored on the sheet's auxiliary sheet, then the cell selection. For
 * each it builds a root table of seven-int rows, attaches a CopyRange assistant and sets the delay
 * flag. copyRangeTo bounds the assistant's ranges and runs the copy steps into the target. Every
 * copy step finds its target sheet by passing the source sheet's ID to the target workbook's
 * getSheetByType, so the target must already hold a sheet with that ID.
 */
package emo.ss.model.copy;

import app.calc.function.FormulaText;

import app.content.ContentHolder;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.editor2.TextObjectEditor;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonobj.AttrHelper;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.SharedAttrLib;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.CompositeObject;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.simpletext.model.ComposeElement;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.format.ConditionalFormatUtil;
import emo.ss.model.state.SheetView;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.style.Style;
import emo.ss.style.StylesManager;
import emo.ss1.rowview.PositionIterator;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Holds only static helpers and no state of its own; data passes between calls through the
 * ClipItem and its CopyRange assistant.
 */
public class SheetRangeCopier {

    /**
     * Returns a canvas's own selected objects when the selection is exactly one shape of type 21.
     * Any other case returns null, which getSelectedShapes takes as the signal to use the plain
     * selection list.
     */
    private static ShapeObject[] getGroupSelection(ArrayList<ShapeObject> shapes) {
        if(shapes.size() == 1) {
            ShapeObject shape = shapes.get(0);
            // 21: canvas object
            if(shape.getObjectType() == 21) {
                CanvasObject canvas = (CanvasObject) shape;
                return canvas.getSelectedObjects();
            }
        }
        return null;
    }

    /**
     * Builds one root row per shape and collects text content from text editors, including those
     * one level down inside composite shapes. It also finds the top-left anchor over all shapes
     * and hands these to a CopyRange assistant as the shape row and column.
     */
    private static void setupShapeClip(ClipItem item, Worksheet sheet, ShapeObject[] shapes) {
        int n = shapes.length;
        int[][][] roots = new int[1][][];
        // These n rows are placeholders; the loop below replaces each with a new seven-int array.
        int[][] root = new int[n][7];
        boolean includeChart = false;
        ArrayList<ContentHolder> textObjects = new ArrayList<>();
        
        for (int i = 0; i < n; i++) {
            int columnIndex = ((SSShapeObjectManager) sheet.getShapeModel()).getObjectColumn(shapes[i]);
            // The third field is the auxiliary sheet's ID and the fifth is the shape's column in
            // the shape model, which is how the clip refers back to the shape.
            root[i] = new int[] {1, 1769472, sheet.getAuxSheet().getID(), 49, columnIndex, -1, -1};
            // Any top-level shape of type 3 sets includeChart, which later goes to setChartObject.
            if(shapes[i].getObjectType() == 3) {
                includeChart = true;
            }
            
            ShapeEditor editor = shapes[i].getDataByPointer();
            // Text is copied only from the editor's current range, into the item's data binder, so
            // it is captured now rather than read back from the shape later.
            if(editor != null && editor instanceof TextObjectEditor) {
                TextObjectEditor textEditor = (TextObjectEditor) editor;
                ComposeElement range = textEditor.getRange();
                ContentHolder content = textEditor.getEWord().getDocument().copy(item.getDataBinder(), range);
                textObjects.add(content);
            } else if(shapes[i] instanceof CompositeObject) {
                ShapeObject[] objects = ((CompositeObject) shapes[i]).getObjects();
                for (int j = 0; j < objects.length; j++) {
                    if(objects[j] != null) {
                        if(objects[j].getObjectType() == 3) {
                            includeChart = true;
                        }
                        editor = objects[j].getDataByPointer();
                        if(editor != null && editor instanceof TextObjectEditor) {
                            TextObjectEditor textEditor = (TextObjectEditor) editor;
                            ComposeElement range = textEditor.getRange();
                            ContentHolder content = textEditor.getEWord().getDocument().copy(item.getDataBinder(), range);
                            textObjects.add(content);
                        }
                    }
                }
            }
        }
        
        roots[0] = root;
        item.setRoots(roots);
        // -1 marks "not set yet", so the first shape always sets the anchor.
        int startRow = -1;
        int startCol = -1;
        for (int i = 0; i < n; i++) {
            // The smaller of start and end is used because a shape's start may be after its end.
            // Shapes spanning rows 5..3 and 2..8 give startRow min(3, 2) = 2.
            if(startRow > Math.min(shapes[i].getStartRow(), shapes[i].getEndRow()) || startRow == -1) {
                startRow = Math.min(shapes[i].getStartRow(), shapes[i].getEndRow());
            }
            if(startCol > Math.min(shapes[i].getStartColumn(), shapes[i].getEndColumn()) || startCol == -1) {
                startCol = Math.min(shapes[i].getStartColumn(), shapes[i].getEndColumn());
            }
        }
        
        ClipboardHelper.setItemShapeType(item, shapes);
        CopyRange cutHelper = new CopyRange(sheet.getBook(), sheet);
        
        // Whether the shapes sit in a canvas is judged from the first shape alone.
        boolean inCanvas = CanvasUtil.getCanvasOf(shapes[0]) != null;
        cutHelper.setShapeInContainer(inCanvas);
        
        // A negative anchor is clamped to 0, so row -1 becomes 0.
        startCol = startCol < 0 ? 0 : startCol;
        startRow = startRow < 0 ? 0 : startRow;
        
        cutHelper.setShapeRow(startRow);
        cutHelper.setShapeCol(startCol);
        cutHelper.setChartObject(includeChart);
        
        item.setAssistant(cutHelper);
        item.setSourceBinderName(sheet.getBook().getBookName());
        // Text nodes are set only when at least one text content was collected; otherwise the item
        // keeps whatever it already had.
        if(textObjects.size() > 0) {
            item.setTextObjectNodes(textObjects.toArray(new ContentHolder[0]));
        }
        item.setDelayFlag(true);
    }
    
    /**
     * Builds a single fixed root row for the sheet's chart unit, anchors the assistant at 0,0 with
     * the chart flag on, and sets shape type 5.
     */
    private static void setupChartClip(ClipItem item, Worksheet sheet, ApplicationChart chart) {
        int[][][] roots = new int[1][][];
        int[][] root = {{0, 65536, sheet.getAuxSheet().getID(), 202, 1, -1, -1}};
        roots[0] = root;
        
        CopyRange cutHelper = new CopyRange(sheet.getBook(), sheet);
        cutHelper.setShapeRow(0);
        cutHelper.setShapeCol(0);
        cutHelper.setChartObject(true);
        
        item.setAssistant(cutHelper);
        item.setRoots(roots);
        item.setSourceBinderName(sheet.getBook().getBookName());
        item.setShapeType(5);
        item.setDelayFlag(true);
    }
    
    /**
     * Returns silently, leaving the item unchanged, when the binder, book, sheet or cell selection
     * is missing. A book with no current sheet falls back to the first entry of its table sheet
     * vector.
     */
    public static void prepareClipItem(ClipItem item) {
        DoorsWorkbook sourceBinder = item.getDataBinder();
        if(sourceBinder == null) {
            return;
        }
        
        SpreadsheetBook book = sourceBinder.getDocumentInfo();
        if(book == null) {
            return;
        }
        
        Worksheet sheet = book.getSheet();
        if(sheet == null) {
            Vector<Worksheet> sheets = book.getTableSheetVector();
            if(sheets == null || sheets.size() == 0) {
                return;
            }
            sheet = sheets.get(0);
            if(sheet == null) {
                return;
            }
        }
        
        String sourceBinderName = book.getBookName();
        int sheetID = sheet.getID();
        
        ShapeObject[] shapes = getSelectedShapes(sheet);
        if(shapes != null && shapes.length > 0) {
            setupShapeClip(item, sheet, shapes);
            return;
        }
        
        // A chart is looked up only when no shapes are selected, so a shape selection always wins
        // over the chart.
        Object chart = sheet.getAuxSheet().getDoorsUnit(202, 1);
        if(chart instanceof ApplicationChart) {
            setupChartClip(item, sheet, (ApplicationChart) chart);
            return;
        }
        
        // The sheet ID serves as the view ID only when its number type is 10; any other type uses
        // the book's active view ID.
        int viewID = sheetID;
        int numberType = SheetUtils.getNumberType(sheetID);
        if(numberType != 10) {
            viewID = book.getActiveViewID();
        }
        
        Vector<BasicRange> ranges = sheet.getSelectVector(viewID);
        if(ranges == null || ranges.isEmpty()) {
            return;
        }
        
        CopyRange cutHelper;
        BasicRange[][] gridSelection = null;
        
        // With several ranges, the selection is deep-copied before the grid helpers get it, so
        // whatever they do to the vector stays off the sheet's own selection.
        if(ranges.size() > 1) {
            Vector<BasicRange> rangesCopy = (Vector<BasicRange>) SheetUtils.deepCopy(ranges);
            CopyHelper.isRegularGrid(rangesCopy);
            gridSelection = CopyHelper.toRangeGrid(rangesCopy);
            cutHelper = new CopyRange(book, sheet, gridSelection, true);
        } else {
            BasicRange range = ranges.get(0);
            int startRow = range.r0();
            int startCol = range.c0();
            int endRow = range.r1();
            int endCol = range.c1();
            
            // An existing CopyRange assistant on the item is re-initialised in place rather than
            // replaced; any other holder is dropped for a new one.
            ContentHolder holder = item.getAssistant();
            if(holder instanceof CopyRange) {
                cutHelper = (CopyRange) holder;
                cutHelper.initData(book, sheet, startRow, startCol, endRow, endCol, true);
            } else {
                cutHelper = new CopyRange(book, sheet, startRow, startCol, endRow, endCol);
            }
        }
        
        cutHelper.setSheetViewID(viewID);
        // The root row and prepare use the used extent, while saveClipData gets the full extent.
        // For start row 2 with usedRowsCount 3 and rowCount 10, endRow is 4 and fullEndRow is 11.
        int startRow = cutHelper.getRow();
        int startCol = cutHelper.getColumn();
        int endRow = startRow + cutHelper.usedRowsCount - 1;
        int endCol = startCol + cutHelper.usedColumnsCount - 1;
        int fullEndRow = startRow + cutHelper.rowCount - 1;
        int fullEndCol = startCol + cutHelper.columnCount - 1;
        
        int[][][] roots = new int[1][][];
        int[][] root = new int[1][7];
        root[0] = new int[] {0, 983040, sheetID, startRow, startCol, endRow, endCol};
        roots[0] = root;
        
        item.setRoots(roots);
        item.setAssistant(cutHelper);
        item.setSourceBinderName(sourceBinderName);
        
        // Grid cells are prepared and saved one by one in row-major order. The column count is
        // taken from the first grid row, so every row is read with that width.
        if(gridSelection != null) {
            int rows = gridSelection.length;
            int cols = gridSelection[0].length;
            for (int i = 0; i < rows; i++) {
                for (int j = 0; j < cols; j++) {
                    BasicRange range = gridSelection[i][j];
                    CopyHelper2.prepare(sheet, cutHelper, range.getStartRow(), 
                        range.getStartColumn(), range.getEndRow(), 
                        range.getEndColumn());
                    CopyHelper2.saveClipData(sheet, item, range.getStartRow(), 
                        range.getStartColumn(), range.getEndRow(), 
                        range.getEndColumn(), true);
                }
            }
        } else {
            // A single range is prepared over its used area but saved over its full area.
            CopyHelper2.prepare(sheet, cutHelper, startRow, startCol, endRow, endCol);
            CopyHelper2.saveClipData(sheet, item, startRow, startCol, fullEndRow, fullEndCol, true);
        }
        
        item.setDelayFlag(true);
    }
    
    /**
     * Collects selected shapes other than type 16. Returns null when the sheet has no shapes or
     * none are selected; otherwise it returns the canvas selection or an array of the collected
     * shapes.
     */
    public static ShapeObject[] getSelectedShapes(Worksheet sheet) {
        ShapeObject[] allShapes = sheet.getShapeModel().getCurrentObjects();
        ArrayList<ShapeObject> selectedShapes = new ArrayList<>();
        ShapeObject[] result = null;
        
        if(allShapes != null) {
            int n = allShapes.length;
            int count = 0;
            
            for (int i = 0; i < n; i++) {
                if(allShapes[i].isSelected() && allShapes[i].getObjectType() != 16) {
                    count++;
                    selectedShapes.add(allShapes[i]);
                    // From the 1001st selected shape on, border painting is switched off for each
                    // further shape; the first 1000 keep theirs.
                    if(count > 1000) {
                        allShapes[i].setPaintBorder(false);
                    }
                }
            }
            
            // Animation paths are searched only when nothing else is selected and the first
            // shape's application type is 2. A selected path shape is then added in place of its
            // owner.
            if(n > 0 && allShapes[0].getApplicationType() == 2 && selectedShapes.size() == 0) {
                for (int i = 0; i < n; i++) {
                    int[] animationKeys = allShapes[i].getAnimationPathByPointer();
                    if(animationKeys != null) {
                        int keyCount = animationKeys.length;
                        for (int j = 0; j < keyCount; j++) {
                            ShapeObject animationShape = allShapes[i].getAnimationPath(animationKeys[j]);
                            if(animationShape != null && animationShape.isSelected()) {
                                selectedShapes.add(animationShape);
                            }
                        }
                    }
                }
            }
            
            if(selectedShapes.size() > 0) {
                result = getGroupSelection(selectedShapes);
                if(result == null) {
                    result = new ShapeObject[selectedShapes.size()];
                    selectedShapes.toArray(result);
                }
            }
        }
        
        // Clearing the local list does not touch result, which is a separate array or the canvas's
        // own array.
        selectedShapes.clear();
        return result;
    }
    
    /**
     * Folds union over every entry, the first included, so the result bounds all ranges. The array
     * must have at least one element, or ranges[0] throws.
     */
    public static BasicRange unionRanges(BasicRange[] ranges) {
        BasicRange result = ranges[0];
        for (BasicRange range : ranges) {
            result = result.union(range);
        }
        return result;
    }
    
    private static void copyCells(Worksheet source, BasicRange range, DoorsWorkbook target) {
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        copyCellValues(source, range, targetSheet);
    }
    
    /**
     * For each position the iterator yields, copies the cell's attributes to the same row and
     * column of the target, then turns formulas and attribute helpers into plain values. When
     * target is source, the converted cell is not written back with setCell.
     */
    public static void copyCellValues(Worksheet source, BasicRange range, Worksheet target) {
        boolean displayFormulas = source.getDisplayFormulas();
        PositionIterator<CellModel> iterator = source.iterator(range.r0(), range.c0(), range.r1(), range.c1());
        
        while (iterator.hasNext()) {
            int row = iterator.getRow();
            int col = iterator.getCol();
            CellModel cell = null;
            
            cell = (CellModel) AttrUtil.copyCellAttrs(source, row, col, target, row, col, 1342177280);
            // A null from the attribute copy means there is nothing to carry at this position, so
            // it is skipped.
            if(cell == null) continue;
            
            Object value = cell.getCellValue();
            if(value instanceof SheetFormula) {
                SheetFormula formula = (SheetFormula) value;
                // The target receives no live formula: it gets the formula text when the source
                // sheet displays formulas, otherwise the formula's current value.
                value = displayFormulas ? FormulaText.formulaToText(formula, source, row, col) : formula.getValue();
                cell = cell.setCellValue(value);
            } else if(value instanceof AttrHelper) {
                AttrHelper attrHelper = (AttrHelper) value;
                // Attribute helpers are converted against the source sheet's parent before they
                // are stored.
                value = attrHelper.convert(source.getParent());
                cell = cell.setCellValue(value);
            }
            
            if(target != source) {
                target.setCell(row, col, cell);
            }
        }
    }

    /**
     * Copies each cell comment in the range into the target, together with its text, and then
     * rebinds connectors between old and new comments. Nothing happens without comments, without a
     * source sheet, or while the source book is recovering.
     */
    protected static void copyComments(CopyRange assistant, BasicRange range, DoorsWorkbook target) {
        Worksheet source = assistant.getSheet();
        if(!assistant.hasComment() || source == null || source.getBook().isRecovering()) {
            return;
        }
        
        DoorsSheet auxSheet = source.getAuxSheet();
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        
        int startRow = range.r0();
        int startCol = range.c0();
        int rowCount = range.getRowCount();
        int maxRows = source.getMaxCellDataRow();
        // The row count is capped at the source's max cell-data row value. For a 10-row range from
        // row 5 with that value at 6, rows 5..10 are scanned.
        rowCount = rowCount > maxRows ? maxRows : rowCount;
        int columnCount = range.getColumnCount();
        int maxCols = source.getMaxDataColumn();
        columnCount = columnCount > maxCols ? maxCols : columnCount;
        
        Vector<ShapeObject> sourceComments = new Vector<>();
        Vector<ShapeObject> targetComments = new Vector<>();
        
        for (int i = 0; i < rowCount; i++) {
            for (int j = 0; j < columnCount; j++) {
                int extIndex = ExtendCellUtil.getCellExtAttrIndexAt(source, startRow + i, startCol + j);
                // -1 means the cell has no extended attribute and therefore no comment.
                if(extIndex != -1) {
                    ShapeObject comment = source.getComment(extIndex);
                    if(comment != null) {
                        // copyObject returns the comment's new column in the target's unit 49, and
                        // the copy is read back from that column.
                        int columnIndex = AttrUtil.copyObject(auxSheet, 49, 
                            ((SSShapeObjectManager) source.getShapeModel()).getObjectColumn(comment), 
                            target, 49, -1, 0);
                        ShapeObject newComment = (ShapeObject) target.getSheetByType(auxSheet.getID()).getCellObject(49, columnIndex);
                        // Old and new comments are added only together, so the two lists stay
                        // paired by index, as rebindConnectors needs.
                        if(newComment != null) {
                            newComment.setColumnNumber(columnIndex);
                            sourceComments.add(comment);
                            targetComments.add(newComment);
                        }
                        
                        ShapeEditor editor = comment.getDataByPointer();
                        // Text is copied into the new comment's editor only when the copy exists
                        // and the source comment has a text editor.
                        if(newComment != null && editor != null && editor instanceof TextObjectEditor) {
                            TextObjectEditor textEditor = (TextObjectEditor) editor;
                            ComposeElement range0 = textEditor.getRange();
                            ContentHolder content = textEditor.getEWord().getDocument().copy(target, range0);
                            CopyHelper.executeCollect((TextObjectEditor) newComment.getDataByPointer(), content, newComment, false, null);
                        }
                    }
                }
            }
        }
        
        int commentCount = targetComments.size();
        if(commentCount > 0) {
            int[] commentColumns = new int[commentCount];
            ShapeObject[] sourceArray = sourceComments.toArray(new ShapeObject[commentCount]);
            ShapeObject[] targetArray = targetComments.toArray(new ShapeObject[commentCount]);
            
            for (int i = 0; i < commentCount; i++) {
                commentColumns[i] = targetArray[i].getColumnNumber();
            }
            
            // The target auxiliary sheet gets the new comments' column numbers, read from the
            // copies themselves after setColumnNumber.
            targetSheet.getAuxSheet().setDoorsUnit(201, 43, commentColumns);
            ShapeHandleUtil.rebindConnectors(sourceArray, targetArray);
        }
    }
    
    /**
     * Copies the two int arrays at (216, 2) and (216, 0) when they are non-empty. Deep copies keep
     * the target from sharing arrays with the source; a non-int[] value there would fail the cast.
     */
    protected static void copyDoorsObjects(Worksheet source, DoorsWorkbook target) {
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        
        Object baselines = source.getDoorsObject(216, 2);
        if(baselines != null && ((int[]) baselines).length > 0) {
            targetSheet.setDoorsObject(216, 2, SheetUtils.deepCopy(baselines));
        }
        
        Object borderline = source.getDoorsObject(216, 0);
        if(borderline != null && ((int[]) borderline).length > 0) {
            targetSheet.setDoorsObject(216, 0, SheetUtils.deepCopy(borderline));
        }
    }
    
    /**
     * Passes the same single range as both source and target range to fireFunChanged with code 13,
     * then applies conditional-format rule styles to the target sheet.
     */
    protected static void copyFormats(Worksheet source, BasicRange range, DoorsWorkbook target) {
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        
        BasicRange[] sourceRanges = {range};
        Worksheet[] sourceSheets = {source};
        Worksheet[] targetSheets = {targetSheet};
        
        source.getBook().fireFunChanged(targetSheets, sourceRanges, 
            sourceSheets, sourceRanges, 13, false, null);
        
        ConditionalFormatUtil.applyRuleStyles(source, range, targetSheet);
    }
    
    /**
     * Replaces the target's merge list with clones of the source merges that lie wholly inside the
     * range. For rows 3..7, a merge over rows 6..8 crosses the edge and is dropped.
     */
    protected static void copyMergeRanges(Worksheet source, BasicRange range, DoorsWorkbook target) {
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        
        int startRow = range.r0();
        int startCol = range.c0();
        int rowCount = range.getRowCount();
        int colCount = range.getColumnCount();
        
        Vector<BasicRange> mergeRanges = source != null ? source.getMergeVector() : null;
        int mergeCount = mergeRanges != null ? mergeRanges.size() : 0;
        Vector<BasicRange> mergeVector = new Vector<>();
        
        for (int i = 0; i < mergeCount; i++) {
            BasicRange merge = mergeRanges.elementAt(i);
            
            int mergeStartRow = merge.getStartRow();
            int mergeStartCol = merge.getStartColumn();
            int mergeEndRow = merge.getEndRow();
            int mergeEndCol = merge.getEndColumn();
            
            // 检查合并范围是否在指定范围内
            if(mergeStartRow >= startRow && 
               mergeEndRow <= startRow + rowCount - 1 &&
               mergeStartCol >= startCol && 
               mergeEndCol <= startCol + colCount - 1) {
                mergeVector.add((BasicRange) merge.clone());
            }
        }
        
        targetSheet.setMergeVector(mergeVector);
    }
    
    /**
     * Copies the sheet-level attribute index through the shared attribute libraries, then row
     * attributes (column -1) and column attributes (row -1). The row and column counts are capped
     * at the source's max data row and column.
     */
    protected static void copyAttributes(Worksheet source, BasicRange range, DoorsWorkbook target) {
        int startRow = range.r0();
        int startCol = range.c0();
        int height = range.getRowCount();
        int maxRows = source.getMaxDataRow();
        height = height > maxRows ? maxRows : height;
        int width = range.getColumnCount();
        int maxCols = source.getMaxDataColumn();
        width = width > maxCols ? maxCols : width;
        
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        SpreadsheetBook targetBook = target.getDocumentInfo();
        
        SharedAttrLib sourceAttrLib = source.getBook().getSharedAttrLib();
        SharedAttrLib targetAttrLib = targetBook.getSharedAttrLib();
        
        targetSheet.setAttrIndex(SharedAttrLib.copyAttr(sourceAttrLib, targetAttrLib, 
            268435484, source.getAttrIndex(), 0));
        
        for (int i = 0; i < height; i++) {
            int row = startRow + i;
            AttrUtil.copyCellAttrs(source, row, -1, targetSheet, row, -1, 1342177280);
        }
        
        for (int j = 0; j < width; j++) {
            int col = startCol + j;
            AttrUtil.copyCellAttrs(source, -1, col, targetSheet, -1, col, 1342177280);
        }
    }

    /**
     * Returns early without a shape model or with no object IDs. Otherwise it converts the range's
     * counts to end indices and copies the shapes that getObjectsInRange returns for those bounds.
     */
    protected static void copyShapes(Worksheet source, BasicRange range, DoorsWorkbook target) {
        SSShapeObjectManager shapeModel = (SSShapeObjectManager) source.getShapeModel();
        if(shapeModel == null) return;
        
        int[] objIndices = shapeModel.copyObjectIds();
        if(objIndices == null || objIndices.length == 0) return;
        
        int startRow = range.r0();
        int startCol = range.c0();
        int endRow = startRow + range.getRowCount() - 1;
        int endCol = startCol + range.getColumnCount() - 1;
        
        Vector<ShapeObject> shapeVector = shapeModel.getObjectsInRange(startRow, endRow, startCol, endCol, true);
        if(shapeVector != null) {
            int shapeCount = shapeVector.size();
            if(shapeCount != 0) {
                ShapeObject[] shapes = new ShapeObject[shapeCount];
                shapeVector.toArray(shapes);
                copyShapeObjects(source, shapes, target);
            }
        }
    }
    
    /**
     * Copies each shape into the target's unit 49 and its text into the copy's editor, including
     * the direct children of composites, whose copies are matched by index. It then stores the new
     * columns and rebinds connectors.
     */
    protected static void copyShapeObjects(Worksheet source, ShapeObject[] shapes, DoorsWorkbook target) {
        DoorsSheet sourceAuxSheet = source.getAuxSheet();
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        int count = shapes.length;
        ShapeObject[] newShapes = new ShapeObject[count];
        
        ((SSShapeObjectManager) targetSheet.getShapeModel()).ensureCapacity(count);
        int[] columnIndices = new int[count];
        
        for (int i = 0; i < count; i++) {
            // Only object type 7 passes flag 268435456 to copyObject; all others pass 0.
            int flag = (shapes[i].getObjectType() == 7) ? 268435456 : 0;
            columnIndices[i] = AttrUtil.copyObject(sourceAuxSheet, 49, 
                ((SSShapeObjectManager) source.getShapeModel()).getObjectColumn(shapes[i]), 
                target, 49, -1, flag);
            newShapes[i] = (ShapeObject) target.getSheetByType(sourceAuxSheet.getID()).getCellObject(49, columnIndices[i]);
            if(newShapes[i] != null) {
                newShapes[i].setColumnNumber(columnIndices[i]);
            }
            
            ShapeEditor editor = shapes[i].getDataByPointer();
            if(editor != null && editor instanceof TextObjectEditor) {
                TextObjectEditor textEditor = (TextObjectEditor) editor;
                ComposeElement range0 = textEditor.getRange();
                ContentHolder content = textEditor.getEWord().getDocument().copy(target, range0);
                CopyHelper.executeCollect((TextObjectEditor) newShapes[i].getDataByPointer(), content, newShapes[i], false, null);
            } else if(shapes[i] instanceof CompositeObject) {
                ShapeObject[] childShapes = ((CompositeObject) shapes[i]).getObjects();
                ShapeObject[] newChildShapes = ((CompositeObject) newShapes[i]).getObjects();
                
                for (int j = 0; j < childShapes.length; j++) {
                    if(childShapes[j] != null) {
                        editor = childShapes[j].getDataByPointer();
                        if(editor != null && editor instanceof TextObjectEditor) {
                            TextObjectEditor textEditor = (TextObjectEditor) editor;
                            ComposeElement range0 = textEditor.getRange();
                            ContentHolder content = textEditor.getEWord().getDocument().copy(target, range0);
                            CopyHelper.executeCollect((TextObjectEditor) newChildShapes[j].getDataByPointer(), content, newChildShapes[j], false, null);
                        }
                    }
                }
            }
        }
        
        // The column array lines up with shapes and newShapes, so entry i belongs to the i-th
        // copied shape.
        targetSheet.getAuxSheet().setDoorsUnit(201, 43, columnIndices);
        ShapeHandleUtil.rebindConnectors(shapes, newShapes);
    }

    private static void copyStylesToTarget(Worksheet source, DoorsWorkbook target) {
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        copyStyles(source, targetSheet);
    }
    
    /**
     * Empties the target's style list and refills it with clones of the source styles. Null
     * entries are kept as null so each index matches the source list.
     */
    private static void copyStyles(Worksheet source, Worksheet target) {
        StylesManager sourceMgr = (StylesManager) source.getBook().getFunction(1);
        StylesManager targetMgr = (StylesManager) target.getBook().getFunction(1);
        Vector<Style> targetStyles = targetMgr.getStyles();
        targetStyles.clear();
        
        Vector<Style> sourceStyles = sourceMgr.getStyles();
        int count = sourceStyles.size();
        
        for (int i = 0; i < count; i++) {
            Style style = sourceStyles.get(i);
            if(style != null) {
                style = (Style) style.clone(source, -1, target, -1, 805306368);
            }
            targetStyles.add(style);
        }
    }

    /**
     * Uses one bounding range over all of the assistant's ranges. When the assistant is not
     * all-object, cells, attributes, styles, sheet objects, formats, freeze panes, merges and
     * comments are copied in that order; shapes are copied in every case.
     */
    protected static void copyRangeTo(CopyRange assistant, DoorsWorkbook target) {
        Worksheet source = assistant.getSheet();
        BasicRange[] multiRanges = assistant.getMultiRange();
        BasicRange range = unionRanges(multiRanges);
        
        if(!assistant.isAllObject()) {
            copyCells(source, range, target);
            copyAttributes(source, range, target);
            copyStylesToTarget(source, target);
            copyDoorsObjects(source, target);
            copyFormats(source, range, target);
            copyFreezePanes(assistant, target);
            copyMergeRanges(source, range, target);
            copyComments(assistant, range, target);
        }
        
        copyShapes(source, range, target);
    }

    /**
     * Copies the assistant's sheet view into the target, gives it the source selection split at
     * hidden rows, and saves the view's row value at (210, 1). It stops without saving when the
     * view or its copy is missing.
     */
    protected static void copyFreezePanes(CopyRange assistant, DoorsWorkbook target) {
        if(assistant == null) {
            return;
        }
        
        Worksheet source = assistant.getSheet();
        Worksheet targetSheet = (Worksheet) target.getSheetByType(source.getID());
        
        if(source == null) {
            return;
        }
        
        SheetView sourceView = (SheetView) source.getSheetViewModel(assistant.getSheetViewID());
        if(sourceView == null) {
            return;
        }
        
        SheetView targetView = sourceView.copyFor(targetSheet);
        Vector<BasicRange> selection = CopyHelper.splitByHiddenRows(source, source.getSelectVector(assistant.getSheetViewID()));
        
        if(targetView == null) {
            return;
        }
        
        int activePane;
        // When the split/freeze type has any bit of 12 set, the selection goes to panes 0 to 3 and
        // pane 3 is used. Type 4 gives 4 & 12 = 4, so all four panes get it; type 1 gives 0, so
        // only the active pane does.
        if((targetView.getSplitFreezeType() & 12) != 0) {
            targetView.setSelectVector(0, selection);
            targetView.setSelectVector(1, selection);
            targetView.setSelectVector(2, selection);
            activePane = 3;
        } else {
            activePane = targetView.getActivePane();
        }
        
        targetView.setSelectVector(activePane, selection);
        
        // The target stores the view through the single value that saveDoorsRow returns, wrapped
        // in a one-element array.
        int[] params = {targetView.saveDoorsRow()};
        targetSheet.setDoorsObject(210, 1, params);
    }
}
