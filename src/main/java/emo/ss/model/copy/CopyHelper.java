package emo.ss.model.copy;

import android.content.Context;

import com.android.java.awt.Color;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;

import app.chart.ChartObject;
import app.content.ContentHolder;
import app.editor.EditHandler;
import app.editor.EditorObserver;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import app.table.model.Table;
import app.table.model.WpClipHolder;
import app.editor2.TextObjectEditor;
import doc.model.api.Document2;
import doc.model.api.DocumentMetadata;
import doc.model.api.Element2;
import ui.strings.UiStrings;
import app.doc.util.ShortTableSearch;
import app.solid.SolidLinkUtils;
import app.util.AwManager;
import app.calc.function.FormulaCalculator;
import app.calc.function.FormulaText;
import app.formula.parser.CopyRange2;
import app.formula.parser.FormulaParser2;
import app.sheet.keys.InCellEditor;

import emo.chart.control.VChart;
import emo.chart.model.ApplicationChart;
import emo.commonkit.ClassFactory;
import emo.commonkit.FillPaintKit;
import emo.commonkit.SheetUtils;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.HyperLink;
import emo.commonkit.number.FormulaParsingException;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.PatternNumberFormat;
import emo.commonobj.ChartStyle;
import emo.commonobj.DCellAttr;
import emo.commonobj.IntList;
import emo.commonobj.Picture;
import emo.commonobj.pg.ColorScheme;
import emo.commonobj.pg.PGClipItemInfo;
import emo.doors.AbstractDoorsObject;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsWorkbook;
import emo.doors.DoorsAttribute;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.SharedAttrLib;
import emo.doors.SheetContainer;
import emo.doors.object.FormulaCommonError;
import emo.doors.info.SheetOptions;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeFunctions;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.interfaces.ss.CellModel;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.SheetTableView;
import emo.interfaces.ss.SheetFormula;
import emo.interfaces.ss.SheetViewInfo;
import emo.ss.pastelink.SSLinkAddress;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.CellEditorHost;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextControl;
import emo.simpletext.model.AttributeUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.ElementUtil;
import emo.simpletext.model.ParagraphElement;
import emo.simpletext.model.ParagraphUtil;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.Text;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.EmbedTable;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.ComposeElementKit;
import emo.ss.model.ArrayFormula;
import emo.ss.model.ConditionalFormat;
import emo.ss.model.ConditionalFormatManager;
import emo.ss.model.DataTable;
import emo.ss.model.ExtendCellUtil;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.TrackOperate;
import emo.ss.model.data.CellItem;
import emo.ss.model.format.CellFormatter;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.model.undo.ExtendEdit;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss1.EditDispatcher;
import emo.spreadsheet.WorkBook;
import emo.ss.filter.CellAttrUtil;
import emo.ss.filter.RangeOps;
import emo.ss.filter.AutoFitter;
import emo.ss1.undo.UndoEdit;
import emo.system.link.ClipItem;
import emo.system.link.ClipboardHelper;
import emo.system.link.pastelink.PasteLinkUtils;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.WPClipItemInfo;

import java.util.ArrayList;
import java.util.Vector;

public class CopyHelper {
    private static StringBuffer textBuffer;
    public static short[] attrFilter = {106, 107, 108, 109, -58, -306, -305, -304, -303, -301, -299,
            -298, -297, -296, -295, -282, 152, -6, -278};
    protected static ClipItem sharedClipItem;


    public static String buildRangeText(String sheetName, int sheetId, int startRow, int startCol, int rowCount, int colCount) {
        CopyRange2[] ranges = MultiCalculationSupport.getAllRanges(sheetName, sheetId);
        if (ranges == null || ranges.length == 0) {
            return null;
        }
        int rangeCount = ranges.length;
        int endRow = rowCount + startRow - 1;
        int endCol = colCount + startCol - 1;
        String result = "";

        for (int i = rangeCount - 1; i >= 0; --i) {
            if (ranges[i] != null) {
                int rangeStartRow = ranges[i].getStartRow();
                int rangeStartCol = ranges[i].getStartColumn();
                int rangeEndRow = ranges[i].getEndRow();
                int rangeEndCol = ranges[i].getEndColumn();
                int rangeMode = ranges[i].getType();
                if (rangeMode == 2 && startRow <= rangeEndRow && startCol <= rangeEndCol && endRow >= rangeStartRow && endCol >= rangeStartCol) {
                    result = result + (char) rangeMode;
                    result = result + (char) Math.max(rangeStartRow, startRow);
                    result = result + (char) Math.max(rangeStartCol, startCol);
                    result = result + (char) Math.min(rangeEndRow, endRow);
                    result = result + (char) Math.min(rangeEndCol, endCol);
                } else if (rangeMode == 1 && rangeStartRow >= startRow && rangeEndRow <= endRow && rangeStartCol >= startCol && rangeEndCol <= endCol) {
                    result = result + (char) rangeMode;
                    result = result + (char) Math.max(rangeStartRow, startRow);
                    result = result + (char) Math.max(rangeStartCol, startCol);
                    result = result + (char) Math.min(rangeEndRow, endRow);
                    result = result + (char) Math.min(rangeEndCol, endCol);
                }
            }
        }

        if (result.length() == 0) {
            result = null;
        }

        return result;
    }

    public static boolean overlapsMergeRange(Worksheet worksheet, int startRow, int startCol, int rowCount, int colCount) {
        if (worksheet != null && worksheet.getParent() != null) {
            Vector<BasicRange> mergeVector = worksheet.getMergeVector();
            if (mergeVector == null) {
                return false;
            } else {
                int endRow = rowCount + startRow - 1;
                int endCol = colCount + startCol - 1;
                int mergeCount = mergeVector.size();

                for (int i = 0; i < mergeCount; ++i) {
                    BasicRange mergeRange = mergeVector.get(i);
                    int mergeStartRow = mergeRange.getStartRow();
                    int mergeStartCol = mergeRange.getStartColumn();
                    int mergeEndRow = mergeRange.getEndRow();
                    int mergeEndCol = mergeRange.getEndColumn();
                    boolean overlaps = (mergeStartRow < startRow || mergeEndRow > endRow || mergeStartCol < startCol || mergeEndCol > endCol) && (mergeStartRow >= startRow || mergeEndRow >= startRow) && (mergeStartRow <= endRow || mergeEndRow <= endRow) && (mergeStartCol >= startCol || mergeEndCol >= startCol) && (mergeStartCol <= endCol || mergeEndCol <= endCol);
                    if (overlaps) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected static Point getCellOffset(Worksheet fromSheet, Worksheet toSheet, int fromRow, int fromCol, int toRow, int toCol) {
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        if (sheetView != null) {
            float zoomFactor = sheetView.getActiveSheet().getZoomPercent();
            Rectangle fromCellRect = sheetView.getBoundsInRegion(0, fromRow, fromCol, false);
            Rectangle toCellRect = sheetView.getBoundsInRegion(0, toRow, toCol, false);
            return new Point((int) ((toCellRect.x / toSheet.getColumnZoom() - fromCellRect.x / fromSheet.getColumnZoom()) / zoomFactor),
                    (int) ((toCellRect.y / toSheet.getRowZoom() - fromCellRect.y / fromSheet.getRowZoom()) / zoomFactor));
        } else {
            return new Point(0, 0);
        }
    }

    private static Object formatCellValue(Worksheet worksheet, Object value, int row, int col) {
        if (value instanceof Number) {
            DCellAttr attr;
            boolean show1904;
            if (worksheet != null && worksheet.getParent() != null) {
                show1904 = SheetOptions.isDate1904(worksheet.getParent());
                attr = worksheet.getAttribute(row, col);
            } else {
                attr = null;
                show1904 = false;
            }

            int fmtIndex = 0;
            String fmtStr = "General";
            if (attr != null) {
                fmtIndex = attr.numberIndex;
                fmtStr = attr.numberFormat;
                if (fmtStr == null) {
                    fmtStr = "General";
                    fmtIndex = 0;
                }
            }

            value = NumberFormatUtil.format(worksheet, ((Number) value).doubleValue(), fmtIndex, fmtStr, show1904, attr);
        } else if (value instanceof Element2) {
            value = SheetUtils.getPlainText((Element2) value);
        } else if (value instanceof CellModel) {
            value = "";
        }

        return value;
    }

    public static SheetTableView createEmbedTableFromClip(DoorsWorkbook book, ClipItem clipItem, float viewScale) {
        SheetViewInfo info = (SheetViewInfo) clipItem.getAssistant();
        int rows = info.getUsedRowsCount();
        int cols = info.getUsedColumnsCount();
        CopyRange range = (CopyRange) info;
        int startRow = range.row;
        int startCol = range.column;
        EmbedTable dataTable = new EmbedTable(book, rows, cols, viewScale);
        Vector<BasicRange> mergeRanges = new Vector<>();
        mergeRanges.add(new BasicRange(startRow, startCol, startRow, startCol));
        Worksheet linkSheet = dataTable.getSheet();
        dataTable.setReadStartCell(startRow, startCol);
        dataTable.adjustAfterOpen(MainTool.getContext(), book);
        boolean oldReset = linkSheet.getBook().getResetFlag();
        linkSheet.getBook().resetFlag(false);
        if (clipItem.getSourceObjectType() == 0 && !((SheetViewInfo) clipItem.getAssistant()).isMulti()) {
            Worksheet origSheet = (Worksheet) clipItem.getDataBinder().getDoorsSheet(clipItem.getRoots()[0][0][2]);
            linkSheet.setGridlineFlag(origSheet.hasGridline(info.getSheetViewID()));

            for (int deltaRow = 0; deltaRow < rows; ++deltaRow) {
                int row = deltaRow + startRow;
                linkSheet.setRowHeight(row, origSheet.getRowHeight(row), true);
            }

            for (int deltaCol = 0; deltaCol < cols; ++deltaCol) {
                int col = deltaCol + startCol;
                linkSheet.setColumnWidth(col, origSheet.getColumnWidth(col), true);
            }
        }

        CopyHelper2.pasteClip(linkSheet.getBook(), linkSheet, new int[]{linkSheet.getID()}, mergeRanges, clipItem, (byte) -1, null);

        for (int ir = 0; ir < rows; ++ir) {
            for (int ic = 0; ic < cols; ++ic) {
                int row = ir + startRow;
                int col = ic + startCol;
                linkSheet.setDoorsUnit(row, col, linkSheet.getCell(row, col), 1);
            }
        }

        linkSheet.getBook().resetFlag(oldReset);
        return dataTable;
    }

    protected static int[] computeSpanSizes(CopyCell[][] copyCells) {
        int rowCount = copyCells.length;
        int colCount = copyCells[0].length;
        int[] rowSpans = new int[rowCount];
        int[] colWidths = new int[colCount];
        int maxRowWidth = 0;
        int heightSum = 0;

        for (int ir = 0; ir < rowCount; ++ir) {
            int rowWidth = 0;
            int rowHeight = 1;

            for (int ic = 0; ic < colCount; ++ic) {
                rowWidth += copyCells[ir][ic].getColumnCount();
                rowHeight = Math.max(rowHeight, copyCells[ir][ic].getElementCount());
            }

            if (rowWidth > maxRowWidth) {
                maxRowWidth = rowWidth;
            }

            rowSpans[ir] = rowHeight;
            heightSum += rowHeight;
        }

        int totalColWidth = 0;

        for (int ic = 0; ic < colCount; ++ic) {
            int maxVal = 1;

            for (int ir = 0; ir < rowCount; ++ir) {
                maxVal = Math.max(maxVal, copyCells[ir][ic].getColumnCount());
            }

            colWidths[ic] = maxVal;
            totalColWidth += maxVal;
        }

        // a column holding a list of elements absorbs the extra width
        if (totalColWidth > maxRowWidth) {
            for (int ic = 0; ic < colCount; ++ic) {
                for (int ir = 0; ir < rowCount; ++ir) {
                    if (copyCells[ir][ic].getValue() instanceof Vector) {
                        colWidths[ic] -= totalColWidth - maxRowWidth;
                        totalColWidth = maxRowWidth;
                        break;
                    }
                }
            }
        }

        return new int[]{heightSum, totalColWidth};
    }

    protected static float[] getMinRootOffset(ClipItem clipItem) {
        DocumentMetadata[][] modelInfos = ((WpClipHolder) clipItem.getAssistant()).getWpClipInfos();
        float minX = 0.0F;
        float minY = 0.0F;

        for (int ir = 0; ir < modelInfos.length; ++ir) {
            for (int ic = 0; ic < modelInfos[0].length; ++ic) {
                int[][] parts = modelInfos[ir][ic] == null ? null : modelInfos[ir][ic].getAutoshapeRoots();
                if (parts != null) {
                    for (int icc = 0; icc < parts.length; ++icc) {
                        int[] part = parts[icc];
                        if (part[1] == 1769472) {
                            ShapeObject shape = (ShapeObject) clipItem.getRootObject(part[2], part[0], part[3], part[4]);
                            if (minX > shape.getX()) {
                                minX = shape.getX();
                            }

                            if (!(minX > 0.0F)) {
                                minX = shape.getX();
                            }

                            if (minY > shape.getY()) {
                                minY = shape.getY();
                            }

                            if (!(minY > 0.0F)) {
                                minY = shape.getY();
                            }
                        }
                    }
                }
            }
        }

        return new float[]{minX, minY};
    }

    private static CopyCell[][] buildCellGrid(Worksheet sheet, ClipItem tableItem, Table table) {
        int startRow = table.getStartRow();
        int startCol = table.getStartCol();
        int endRow = table.getEndRow();
        int endCol = table.getEndCol();
        int sheetId = table.getSheetID();
        if (tableItem.getSourceObjectType() == -1) {
            return null;
        }
        Worksheet sourceSheet = tableItem.getDataBinder().getSheet(sheetId);
        Vector<BasicRange> mergeVector = sourceSheet.getMergeVector();
        DoorsSheet auxSheet = sourceSheet.getAuxSheet();
        DoorsSheet paraSupport;
        if (auxSheet.getID() >= 165537 && auxSheet.getID() < 199999) {
            int index = auxSheet.getParentDoorsData().getIndex();
            paraSupport = auxSheet.getParent().getSheetAt(index);
        } else {
            paraSupport = null;
        }

        Document2 doc = TextControl.getInstance().getTextEditor(sheet, 7).getDocument();
        CopyCell[][] cells = new CopyCell[table.getRowCount()][table.getColCount() - 1];
        ChartStyle tableStyle = CopyHelper2.getTableStyle(sourceSheet);
        int styleIndex = sourceSheet.getAttrIndex();
        int globalIndex = styleIndex != -1
                ? SharedAttrLib.transferAttr(tableItem.getDataBinder().getSharedAttrLib(), sheet.getParent().getSharedAttrLib(), 268435484, styleIndex, 0)
                : styleIndex;
        DCellAttr globalAttr = sheet.getBook().getLibSet().getCellAttr(globalIndex);

        for (int ir = startRow; ir <= endRow; ++ir) {
            for (int ic = startCol; ic < endCol; ++ic) {
                CopyCell copyCell = new CopyCell();
                cells[ir][ic] = copyCell;
                Object value = CopyHelper2.getCellValue(sourceSheet, ir, ic);
                boolean isLeft = ic == startCol;
                boolean isRight = ic == endCol;
                boolean isTop = ir == startRow;
                boolean isBottom = ir == endRow;
                int attrIndex = sourceSheet.getAttrIndex(ir, ic);
                if (attrIndex != -1) {
                    attrIndex = SharedAttrLib.transferAttr(tableItem.getDataBinder().getSharedAttrLib(), sheet.getParent().getSharedAttrLib(),
                            268435484, attrIndex, 0);
                }

                DCellAttr cellAttr = sheet.getBook().getLibSet().getCellAttr(attrIndex);
                DCellAttr attr = cellAttr != null ? (DCellAttr) cellAttr.clone() : null;
                DCellAttr combined;
                if (globalAttr != null) {
                    combined = (DCellAttr) globalAttr.clone();
                    if (attr != null) {
                        combined.add(attr);
                    }
                } else {
                    combined = attr;
                }

                DCellAttr resolved = resolveBorders(combined, tableStyle, isLeft, isRight, isTop, isBottom);
                copyCell.setAttribute(resolved);
                if (resolved != null && resolved.isMerge) {
                    int[] span = getMergeSpan(mergeVector, ir, ic);
                    if (span[0] != 1 || span[1] != 1) {
                        copyCell.setRowSpan(span[0]);
                        copyCell.setColumnSpan(span[1]);
                    }
                }

                if (value instanceof ComposeElement) {
                    ComposeElement elem = (ComposeElement) value;
                    int startRPara = elem.getStartParaRow(null);
                    int endRPara = elem.getEndParaRow(null);
                    Element2[][] elems = new Element2[elem.getRowCount()][elem.getColumnCount() - 1];
                    long cellStartOffset = getStartOffsetOfElement(elem);
                    boolean isLinked = false;
                    HyperLink hyperLink = null;

                    for (int ir2 = startRPara; ir2 < endRPara; ++ir2) {
                        int rowIndex = ir2 - startRPara;
                        int attrCount = elems[rowIndex].length;
                        int ic2 = 0;

                        for (int ic3 = 0; ic3 < attrCount; ++ic3) {
                            Element2 obj = ElementUtil.getElement(auxSheet, ir2, ic3);
                            if (obj instanceof Text) {
                                Text text = (Text) obj;
                                HyperLink textLink = hyperLink;
                                if (text.getText().charAt(0) != '\u0007') {
                                    HyperLink linkNew = cloneHyperLink(text, paraSupport, sheet);
                                    if (linkNew != null) {
                                        // only the first hyperlink of the cell is kept
                                        if (isLinked) {
                                            textLink = null;
                                        } else {
                                            isLinked = true;
                                            textLink = linkNew;
                                        }
                                    }
                                }

                                if (text.getText().charAt(0) != '\b' && text.getText().charAt(0) != '\u0007' && text.getText().charAt(0) != '\u0001') {
                                    if (!isHiddenText(text)) {
                                        elems[rowIndex][ic2] = (Text) text.cloneForSS(auxSheet, -1, sheet, -1, 0, attrFilter);
                                        ++ic2;
                                    }
                                } else {
                                    short[] rid = new short[0];
                                    char[] chars = {'\n'};
                                    elems[rowIndex][ic2] = new Text(sheet.getParent().getSharedAttrLib().addAttrs(rid, 268435470), chars, null, doc);
                                    ++ic2;
                                }
                                hyperLink = textLink;
                            } else if (obj instanceof ParagraphElement) {
                                ParagraphElement para = (ParagraphElement) obj;
                                long cellOffset = para.getStartOffset() - cellStartOffset;
                                elems[rowIndex][ic2++] = ElementFactory.createParagraph(doc, null, cellOffset, cellOffset + 1L);
                                Object tableObj = getLinkedObject(tableItem.getDataBinder(), paraSupport, para);
                                if (tableObj != null) {
                                    char[] chars = getPlainTextOfTable((Table) tableObj, tableItem.getDataBinder()).toCharArray();
                                    int strLen = chars.length;

                                    for (int iii = 0; iii < strLen; ++iii) {
                                        if (chars[iii] == '\r') {
                                            chars[iii] = ' ';
                                        }
                                    }

                                    if (strLen > 0) {
                                        short[] rid = new short[0];
                                        elems[rowIndex][ic2] = new Text(sheet.getParent().getSharedAttrLib().addAttrs(rid, 268435470), chars, null, doc);
                                        ++ic2;
                                    }

                                    short[] rid = new short[0];
                                    if (ic2 < attrCount - 1) {
                                        elems[rowIndex][ic2] = new Text(sheet.getParent().getSharedAttrLib().addAttrs(rid, 268435470), new char[]{'\n'}, null, doc);
                                        ++ic2;
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    ComposeElement elem3 = ElementFactory.createRange(7, doc, doc.getAuxSheet(), elems);
                    ParagraphUtil.insertElement(doc, elem3, doc.getAreaStartOffset(elem3.getStartOffset(doc)));
                    if (SheetUtils.getPlainText(elem3) != null) {
                        copyCell.setValue(elem3);
                    }

                    copyCell.setHyperLink(hyperLink);
                }
            }
        }

        applyFillColors(cells, sheet.getParent().getSharedAttrLib());
        return cells;
    }

    public static Element2 getCellOfElement(ComposeElement elem) {
        return (Element2) elem.getSheet().getCellForWP(elem.getStartRow(), 1);
    }

    protected static Object getLinkedObject(DoorsWorkbook binder, DoorsSheet currentSupport, ParagraphElement para) {
        if (binder != null && currentSupport != null
                && ShortTableSearch.findValue(binder.getSharedAttrLib().getAttrs(268435469, para.getSharedAttrIndex()), -311) == 0) {
            DoorsSheet auxSheet = currentSupport.getAuxSheet();
            int index = ShortTableSearch.findValue(para.getOtherAttr(), 16048);
            if (index >= 0 && auxSheet != null) {
                return (AbstractDoorsObject) auxSheet.getCellObject(89, index);
            }
        }
        return null;
    }

    protected static int[] getMergeSpan(Vector<BasicRange> mergeVector, int row, int col) {
        if (mergeVector != null) {
            int mergeCount = mergeVector.size();

            for (int i = 0; i < mergeCount; ++i) {
                BasicRange mergeRange = mergeVector.get(i);
                if (row == mergeRange.getStartRow() && col == mergeRange.getStartColumn()) {
                    return new int[]{mergeRange.getRowCount(), mergeRange.getColumnCount()};
                }
            }
        }

        return new int[]{1, 1};
    }

    protected static BasicRange[][] toRangeGrid(Vector<BasicRange> mergeVector) {
        int mergeCount = mergeVector.size();
        int startRow = mergeVector.get(0).getStartRow();

        int colCount = 0;
        while (colCount < mergeCount && startRow == mergeVector.get(colCount).getStartRow()) {
            ++colCount;
        }

        int rowCount = mergeCount / colCount;
        BasicRange[][] grid = new BasicRange[rowCount][colCount];

        for (int i = 0; i < mergeCount; ++i) {
            grid[i / colCount][i % colCount] = mergeVector.get(i);
        }

        return grid;
    }

    private static int[] resolveSplitSize(int srcRows, int srcCols, int destRows, int destCols, int destRow, int destCol, boolean transpose, boolean allowPartial) {
        if (transpose) {
            int temp = srcCols;
            srcCols = srcRows;
            srcRows = temp;
        }

        int rowLimit = destRow + srcRows;
        int colLimit = destCol + srcCols;
        if (rowLimit <= 65536 && colLimit <= 16384) {
            if (srcRows == 65536 && srcCols == 16384) {
                return destRows == 65536 && destCols == 16384 || destRows == 1 && destCols == 1 && destRow == 0 && destCol == 0
                        ? UiStrings.unitWeights
                        : UiStrings.zeroWeights;
            }
            if (srcRows == 65536) {
                if (transpose) {
                    return UiStrings.zeroWeights;
                }
                if (destRows == 65536 && destCols == 1 || destRows + destCols == 2 && destRow == 0) {
                    return UiStrings.unitWeights;
                }
                if (destRows == 65536 || destRows == 1 && destRow == 0) {
                    int k = destCols / srcCols;
                    if (srcCols * k == destCols) {
                        return new int[]{1, k};
                    }
                }
            } else if (srcCols == 16384) {
                if (destCols == 16384 && destRows == 1 || destRows + destCols == 2 && destCol == 0) {
                    return UiStrings.unitWeights;
                }
                if (destCols == 16384 || destCols == 1 && destCol == 0) {
                    int k = destRows / srcRows;
                    if (srcRows * k == destRows) {
                        return new int[]{k, 1};
                    }
                }
            } else {
                if (destRows + destCols == 2 && rowLimit - 1 < 65536 && colLimit - 1 < 16384) {
                    return UiStrings.unitWeights;
                }
                if (destRows == 1) {
                    int k = destCols / srcCols;
                    if (k * srcCols == destCols && rowLimit - 1 < 65536) {
                        return new int[]{1, k};
                    }
                }

                if (destCols == 1) {
                    int k = destRows / srcRows;
                    if (k * srcRows == destRows && colLimit - 1 < 16384) {
                        return new int[]{k, 1};
                    }
                }

                int k = destRows / srcRows;
                if (k * srcRows == destRows) {
                    int k2 = destCols / srcCols;
                    if (k2 * srcCols == destCols) {
                        return new int[]{k, k2};
                    }
                }

                if (allowPartial && (srcRows != 1 || srcCols != 1)) {
                    return UiStrings.unitWeights;
                }
            }
            return UiStrings.zeroWeights;
        }
        return UiStrings.zeroWeights;
    }

    protected static int[] splitRangeDefault(int srcRows, int srcCols, BasicRange range, boolean transpose) {
        return splitRange(srcRows, srcCols, range, transpose, false);
    }

    protected static int[] splitRange(int srcRows, int srcCols, BasicRange range, boolean transpose, boolean allowPartial) {
        return resolveSplitSize(srcRows, srcCols, transpose ? 1 : range.getRowCount(), !transpose ? range.getColumnCount() : 1,
                range.getStartRow(), range.getStartColumn(), transpose, allowPartial);
    }

    protected static Object getLinkedShape(DoorsWorkbook book, DoorsSheet currentSupport, ParagraphElement para) {
        if (book == null) {
            return null;
        }
        short[] sids = book.getSharedAttrLib().getAttrs(268435469, para.getSharedAttrIndex());
        if (ShortTableSearch.findValue(sids, -311) == -48) {
            int idx = ShortTableSearch.findValue(sids, -48);
            if (idx >= 0) {
                return (DoorsAttribute) currentSupport.getAuxSheet().getCellObject(91, idx);
            }
        }

        return null;
    }

    private static long getStartOffsetOfElement(ComposeElement elem) {
        return ((ParagraphElement) elem.getSheet().getElement(elem.getStartParaRow(null), 0)).getStartOffset();
    }

    private static String getPlainTextOfTable(Table table, DoorsWorkbook binder) {
        int startRow = table.getStartRow();
        int endRow = table.getEndRow();
        int startCol = table.getStartCol();
        int endCol = table.getEndCol();
        Worksheet ws = (Worksheet) binder.getDoorsSheet(table.getSheetID());
        DoorsSheet supportSheet = ws.getAuxSheet();
        DoorsSheet currentSupport = binder.getSheetAt(supportSheet.getParentDoorsData().getIndex());
        String result = "";

        for (int row = startRow; row <= endRow; ++row) {
            for (int col = startCol; col <= endCol; ++col) {
                Object value = CopyHelper2.getCellValue(ws, row, col);
                if (value != null && value instanceof ComposeElement) {
                    ComposeElement elem = (ComposeElement) value;
                    int paraRow = elem.getStartParaRow(null);
                    int endParaRow = elem.getEndParaRow(null);

                    for (; paraRow < endParaRow; ++paraRow) {
                        ParagraphElement pe = (ParagraphElement) ElementUtil.getObject(supportSheet, paraRow, 0);
                        Table tb = (Table) currentSupport.getCellObject(89, ShortTableSearch.findValue(pe.getOtherAttr(), 16048));
                        if (tb != null) {
                            result = result.concat(getPlainTextOfTable(tb, binder));
                        } else {
                            int count = ElementUtil.getColumnCount(supportSheet, paraRow);

                            for (int icc = 0; icc < count; ++icc) {
                                Object obj = ElementUtil.getObject(supportSheet, paraRow, icc + 1);
                                if (obj instanceof Text) {
                                    result = result.concat(((Text) obj).getText());
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    protected static HyperLink cloneHyperLink(Text text, DoorsSheet supportSheet, Worksheet targetSheet) {
        if (supportSheet == null) {
            return null;
        }
        int idx = ShortTableSearch.findValue(text.getOtherAttr(), 32728);
        HyperLink hyperLinkOld = idx < 0 ? null : (HyperLink) ElementUtil.getObject(supportSheet, 30, idx);
        return hyperLinkOld != null ? (HyperLink) hyperLinkOld.clone(supportSheet, 30, targetSheet.getAuxSheet(), 30, 0) : null;
    }

    protected static String getClipboardText(ClipItem item) {
        try {
            if (item.getAssistant() == null || !(item.getAssistant() instanceof SheetViewInfo)) {
                return "";
            }

            SheetViewInfo info = (SheetViewInfo) item.getAssistant();
            int usedRows = ((CopyRange) info).usedRowsCount;
            int usedCols = ((CopyRange) info).usedColumnsCount;
            if (usedRows <= 0 || usedCols <= 0) {
                return "";
            }
            StringBuffer buffer = new StringBuffer();
            Worksheet sheet = info.getSheet();
            SpreadsheetBook book = info.getBook();
            if (info.isDataSaved()) {
                int rowCount = info.getRowsCount();
                int colCount = info.getColumnsCount();
                int startRow = info.getRow();
                int startCol = info.getColumn();

                for (int ir = 0; ir < rowCount; ++ir) {
                    for (int ic = 0; ic < colCount; ++ic) {
                        CellModel cell = info.getCell(item.getDataBinder(), ir, ic);
                        if (cell != null && cell.getCellValue() != null) {
                            if (!cell.getCellValue().toString().toUpperCase().equals("FALSE") && !cell.getCellValue().toString().toUpperCase().equals("TRUE")) {
                                StringBuffer text = cellToText(cell.getCellValue(), false, startRow + ir, startCol + ic, sheet, book, false, false);

                                for (int i = text.length() - 1; i >= 0; --i) {
                                    if (text.charAt(i) == '\n') {
                                        text.setCharAt(i, '\r');
                                    }
                                }

                                buffer.append(text);
                            } else {
                                buffer.append(cell.getCellValue().toString().toUpperCase());
                            }
                        }

                        if (ic != colCount - 1) {
                            buffer.append('\t');
                        }

                        if (buffer.length() >= 60) {
                            return buffer.substring(0, 60);
                        }
                    }

                    if (ir != rowCount - 1) {
                        buffer.append('\n');
                    }
                }

                return new String(buffer);
            }

            boolean zeroToEmpty = book != null && book.getDisplayZero() == 1;
            boolean formulaMode = sheet == null ? false : sheet.getDisplayFormulas();
            if (info.isMulti()) {
                BasicRange[] multiRange = info.getMultiRange();
                int rangeCount = multiRange.length;

                for (int i = 0; i < rangeCount; ++i) {
                    BasicRange range = multiRange[i];
                    int startRow = range.getStartRow();
                    int startCol = range.getStartColumn();
                    int endRow = range.getEndRow();
                    int endCol = range.getEndColumn();

                    for (int row = startRow; row <= endRow; ++row) {
                        for (int col = startCol; col <= endCol; ++col) {
                            CellModel cell = (CellModel) sheet.getDoorsUnit(row, col);
                            if (cell != null && cell.getCellValue() != null) {
                                Object value = cell.getCellValue();
                                if (value instanceof Boolean) {
                                    buffer.append(value.toString().toUpperCase());
                                } else if (value instanceof String) {
                                    buffer.append(value);
                                } else {
                                    StringBuffer text = cellToText(value, formulaMode, row, col, sheet, book, zeroToEmpty,
                                            book.isCellLockOrHidden(sheet, row, col, 1, 1) == 2);

                                    for (int k = text.length() - 1; k >= 0; --k) {
                                        if (text.charAt(k) == '\n') {
                                            text.setCharAt(k, '\r');
                                        }
                                    }

                                    buffer.append(text);
                                }
                            }

                            if (col != endCol) {
                                buffer.append('\t');
                            }

                            if (buffer.length() >= 60) {
                                return buffer.substring(0, 60);
                            }
                        }

                        if (row != endRow || i != rangeCount - 1) {
                            buffer.append('\n');
                        }
                    }
                }

                return new String(buffer);
            }

            int[][][] roots = item.getRoots();
            for (int ir = 0; ir < roots.length; ++ir) {
                int[][] parts = roots[ir];

                for (int ip = 0; ip < parts.length; ++ip) {
                    int[] part = parts[ip];
                    if (part[1] == 983040) {
                        for (int row = part[3]; row <= part[5]; ++row) {
                            for (int col = part[4]; col <= part[6]; ++col) {
                                if (item.getSourceObjectType() != -1) {
                                    CellModel cell = (CellModel) item.getDataBinder().getDoorsUnit(part[2], row, col);
                                    if (cell != null && cell.getCellValue() != null) {
                                        if (!cell.getCellValue().toString().toUpperCase().equals("FALSE") && !cell.getCellValue().toString().toUpperCase().equals("TRUE")) {
                                            buffer.append(cellToText(cell.getCellValue(), formulaMode, row, col, sheet, book,
                                                    zeroToEmpty, book.isCellLockOrHidden(sheet, row, col, 1, 1) == 2));
                                        } else {
                                            buffer.append(cell.getCellValue().toString().toUpperCase());
                                        }
                                    }

                                    if (col != part[6]) {
                                        buffer.append('\t');
                                    }

                                    if (buffer.length() >= 60) {
                                        return buffer.substring(0, 60);
                                    }
                                }
                            }

                            if (row != part[5]) {
                                buffer.append('\n');
                            }
                        }
                    }
                }
            }

            return new String(buffer);
        } catch (Exception e) {
            return "";
        }
    }

    protected static int[] getGridSizeOf(Worksheet sheet, ClipItem clipItem, int baseRow, int baseCol, Vector<Object> components) {
        int componentCount = components.size();
        int maxWidth = 0;

        for (int ii = 0; ii < componentCount; ++ii) {
            Object component = components.get(ii);
            if (component instanceof Table) {
                Table table = (Table) component;
                int startRow = table.getStartRow();
                int startCol = table.getStartCol();
                int endRow = table.getEndRow();
                int endCol = table.getEndCol();
                if (clipItem.getSourceObjectType() == -1) {
                    break;
                }

                CopyCell[][] cells = new CopyCell[table.getRowCount()][table.getColCount() - 1];

                for (int ir = startRow; ir <= endRow; ++ir) {
                    for (int ic = startCol; ic < endCol; ++ic) {
                        cells[ir][ic] = new CopyCell();
                    }
                }

                int[] sizes = computeSpanSizes(cells);
                baseRow += sizes[0];
                maxWidth = Math.max(maxWidth, sizes[1]);
            } else {
                if (component instanceof Text) {
                    String text = ((Text) component).getText();
                    if (text.length() == 1 && (text.charAt(0) == '\b' || text.charAt(0) == '\n' || text.charAt(0) == '\u0006')) {
                        continue;
                    }
                }

                ++baseRow;
            }
        }

        int endCol = baseCol + (maxWidth > 0 ? maxWidth - 1 : 0);
        int endRow = baseRow - 1;
        return new int[]{endRow, endCol};
    }

    protected static float[] getMinRootOffsetChecked(ClipItem clipItem) {
        int[][][] roots = clipItem.getRoots();
        if (roots == null) {
            return new float[]{0.0F, 0.0F};
        }
        float minX = 0.0F;
        float minY = 0.0F;

        for (int[][] parts : roots) {
            if (parts != null) {
                for (int[] part : parts) {
                    if (part[1] == 1769472) {
                        ShapeObject shape = (ShapeObject) clipItem.getRootObject(part[2], part[0], part[3], part[4]);
                        if (shape != null) {
                            if (minX > shape.getX()) {
                                minX = shape.getX();
                            }

                            if (!(minX > 0.0F)) {
                                minX = shape.getX();
                            }

                            if (minY > shape.getY()) {
                                minY = shape.getY();
                            }

                            if (!(minY > 0.0F)) {
                                minY = shape.getY();
                            }
                        }
                    }
                }
            }
        }

        return new float[]{minX, minY};
    }

    protected static ClipItem getContentClip(ClipItem item) {
        return (ClipItem) item.getAssistant().getContent(23, 0);
    }

    protected static boolean hasFormulaInRange(String bookName, int sheetId, int row, int col, int rowCount, int colCount) {
        CopyRange2[] formulaRanges = ArrayFormula.getRectanglesByName(bookName, sheetId);
        if (formulaRanges == null) {
            return false;
        }
        int rangeCount = formulaRanges.length;
        int endRow = rowCount + row - 1;
        int endCol = colCount + col - 1;

        for (int i = rangeCount - 1; i >= 0; --i) {
            if (formulaRanges[i] != null) {
                int rangeStartRow = formulaRanges[i].getStartRow();
                int rangeStartCol = formulaRanges[i].getStartColumn();
                int rangeEndRow = formulaRanges[i].getEndRow();
                int rangeEndCol = formulaRanges[i].getEndColumn();
                if (rangeStartRow <= endRow && rangeEndRow >= row && rangeStartCol <= endCol && rangeEndCol >= col) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isLinkAvailable(Context context) {
        return ClipboardHelper.getCurrentItem() != null;
    }

    private static boolean hasLinkedObjectInElement(ComposeElement elem, Document2 doc, DoorsSheet auxSheet) {
        int startRow = elem.getStartParaRow(doc);
        int endRow = elem.getEndParaRow(doc);
        Element2[][] elements = new Element2[elem.getRowCount()][elem.getColumnCount() - 1];

        for (int r = startRow; r < endRow; ++r) {
            int length = elements[r - startRow].length;

            for (int c = 0; c < length; ++c) {
                Element2 obj = ElementUtil.getElement(auxSheet, r, c);
                if (obj instanceof ParagraphElement) {
                    ParagraphElement para = (ParagraphElement) obj;
                    if (auxSheet.getID() >= 165537 && auxSheet.getID() < 199999) {
                        int index = auxSheet.getParentDoorsData().getIndex();
                        DoorsSheet paraSupport = auxSheet.getParent().getSheetAt(index);
                        if (getLinkedObject(auxSheet.getParent(), paraSupport, para) != null) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public static boolean hasMergeInside(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector == null) {
            return false;
        }
        int count = mergeVector.size();

        for (int i = 0; i < count; ++i) {
            BasicRange bRange = mergeVector.get(i);
            int mergeStartRow = bRange.getStartRow();
            int mergeStartCol = bRange.getStartColumn();
            int mergeEndRow = bRange.getEndRow();
            int mergeEndCol = bRange.getEndColumn();
            if (mergeStartRow >= startRow && mergeEndRow <= endRow && mergeStartCol >= startCol && mergeEndCol <= endCol) {
                return true;
            }
        }

        return false;
    }

    /**
     * The record a paste link of cells leaves in its destination: the ranges of desE become one
     * link address of the destination sheet (an SSLinkAddress of link type 0, the type whose
     * update writes the source values into its cells), kept in the aux sheet's row 79 through
     * the book's link manager; the returned edit takes it out again on undo.
     */
    protected static UndoEdit2 getLinkEdit(Worksheet sheet, SheetViewInfo desE) {
        BasicRange[] ranges = desE.getMultiRange();
        if (sheet == null || ranges == null || ranges.length == 0) {
            return null;
        }
        BasicRange first = ranges[0];
        SSLinkAddress address = new SSLinkAddress(sheet.getBook().getBookName(), sheet.getID(), first.getStartRow(),
                first.getStartColumn(), first.getEndRow(), first.getEndColumn(), 0);
        address.addPosition(ranges);
        return desE.getBook().getLinkManager().createPasteRecordUndo(sheet.getAuxSheet(), address);
    }

    protected static UndoEdit2 getLinkEdit(DoorsSheet oldSheet, GraphicsMediator mediator, DoorsSheet newSheet, int cellAddr) {
        Object cellObject = newSheet.getAuxSheet().getCellObject(86, cellAddr);
        if (cellObject instanceof LinkRangeModel) {
            return PasteLinkUtils.pasteLinkIntoWorksheet(MainTool.getCanvas(), oldSheet, mediator, (LinkRangeModel) cellObject);
        }
        return null;
    }

    protected static boolean dataTableIntersects(String bookName, int sheetId, int row, int col, int rowCount, int colCount) {
        CopyRange2[] tableRanges = DataTable.getTableRanges(bookName, sheetId);
        if (tableRanges == null) {
            return false;
        }
        int rangeCount = tableRanges.length;
        int endRow = rowCount + row - 1;
        int endCol = colCount + col - 1;

        for (int i = rangeCount - 1; i >= 0; --i) {
            int rangeStartRow = tableRanges[i].getStartRow();
            int rangeStartCol = tableRanges[i].getStartColumn();
            int rangeEndRow = tableRanges[i].getEndRow();
            int rangeEndCol = tableRanges[i].getEndColumn();
            if (rangeStartRow <= endRow && rangeEndRow >= row && rangeStartCol <= endCol && rangeEndCol >= col) {
                return true;
            }
        }

        return false;
    }

    protected static boolean isRegularGrid(Vector<BasicRange> mergeVector) {
        int count = mergeVector.size();
        if (!sortRangesRecursive(mergeVector, 0, count - 1)) {
            return false;
        }
        int startRow = mergeVector.get(0).getStartRow();
        int colCount = 1;
        while (colCount < count && mergeVector.get(colCount).getStartRow() == startRow) {
            ++colCount;
        }

        if (count % colCount != 0) {
            return false;
        }
        int rowCount = count / colCount;

        for (int ic = 0; ic < colCount; ++ic) {
            BasicRange r1 = mergeVector.get(ic);

            for (int ir = 1; ir < rowCount; ++ir) {
                BasicRange r2 = mergeVector.get(ir * colCount + ic);
                if (r1.getStartColumn() != r2.getStartColumn() || r1.getEndColumn() != r2.getEndColumn()) {
                    return false;
                }
            }
        }

        return true;
    }

    public static void pasteSheetRangeToClip(DoorsWorkbook book, ClipItem clipItem) {
        if (book == null) {
            return;
        }

        SpreadsheetBook jbook = book.getWorkBook();
        if (jbook == null) {
            return;
        }

        Worksheet sheet = jbook.getSheet();
        if (sheet == null) {
            return;
        }

        int endRow = sheet.getMaxViewDataRow() - 1;
        int endCol = sheet.getMaxViewDataColumn() - 1;
        int[] shapePos = ((SSShapeObjectManager) sheet.getShapeModel()).computeExtent();
        endRow = Math.max(endRow, shapePos[0]);
        endCol = Math.max(endCol, shapePos[1]);
        if (endRow >= 0 && endCol >= 0) {
            Vector<BasicRange> mergeVector = sheet.getMergeVector();
            if (mergeVector != null && mergeVector.size() > 0) {
                for (int i = mergeVector.size() - 1; i >= 0; --i) {
                    BasicRange range = mergeVector.get(i);
                    if (range.getEndRow() > endRow) {
                        endRow = range.getEndRow();
                    }

                    if (range.getEndColumn() > endCol) {
                        endCol = range.getEndColumn();
                    }
                }
            }

            CopyRange info = new CopyRange(jbook, sheet, 0, 0, endRow, endCol);
            int[][][] roots = new int[1][][];
            roots[0] = new int[][]{{0, 983040, sheet.getID(), 0, 0, endRow, endCol}};
            if (clipItem.getSourceObjectType() != -1) {
                DoorsWorkbook dataBinder = clipItem.getDataBinder();
                SpreadsheetBook binderBook = dataBinder.getWorkBook();
                CopyHelper2.copyRange(sheet, 0, 0, endRow, endCol, (binderBook == null ? new WorkBook(dataBinder) : binderBook).addDefSheet());
            }

            CopyHelper2.setCutFlag(false);
            clipItem.setRoots(roots);
            clipItem.setAssistant(info);
            clipItem.setSourceObjectType(0);
            CopyHelper2.saveClipData(sheet, clipItem, 0, 0, endRow, endCol, false);
        }
    }

    protected static String checkPasteError(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
        SpreadsheetBook book = sheet.getBook();
        MultiCalculationSupport.clearRecords(book);
        if (!MultiCalculationSupport.canPaste(sheet.getBook().getBookName(), sheet.getID(), startRow, startCol, endRow, endCol)) {
            MultiCalculationSupport.setModified(book, false);
            return "w10013";
        }
        if (!MultiCalculationSupport.checkArrayTarget(sheet.getBook().getBookName(), sheet.getID(), startRow, startCol, endRow, endCol)) {
            MultiCalculationSupport.setModified(book, false);
            return "w10203";
        }
        MultiCalculationSupport.setModified(book, true);
        if (sheet.isProtected(startRow, startCol, endRow, endCol, false)) {
            return "w11392";
        }
        if (!PivotTableUtils.canModifyRange(sheet, startRow, startCol, endRow, endCol, false)) {
            return "w10941";
        }
        for (int row = endRow; row >= startRow; row--) {
            for (int col = endCol; col >= startCol; col--) {
                if (sheet.getCellValue(row, col) instanceof FormulaCommonError) {
                    return "w10505";
                }
            }
        }
        if (endRow <= 65535 && endCol <= 16383) {
            return "CORRECT";
        }
        return "w20060";
    }

    protected static boolean rangesOverlap(int startRow, int startCol, int rowCount, int colCount, BasicRange[] ranges) {
        for (int i = ranges.length - 1; i >= 0; --i) {
            if (ranges[i].overlap(startRow, startCol, startRow + rowCount - 1, startCol + colCount - 1)) {
                return true;
            }
        }

        return false;
    }

    public static boolean isMergeSpanLimit(int srcRows, int srcCols, int destRows, int destCols, int destRow, int destCol) {
        if (srcRows == 65536 && srcCols == 16384) {
            return (destRows != 65536 || destCols != 16384) && (destRows != 1 || destCols != 1 || destRow != 0 || destCol != 0);
        } else if (srcRows == 65536) {
            return destCols != 1 && destCols != srcCols && (destRows + destCols != 2 || destRow != 0)
                    || destCol + srcCols - 1 >= 16384
                    || destRow + srcRows - 1 >= 65536;
        } else if (srcCols == 16384) {
            return destRows != 1 && destRows != srcRows && (destRows + destCols != 2 || destCol != 0)
                    || destRow + srcRows - 1 >= 65536
                    || destCol + srcCols - 1 >= 16384;
        } else {
            return (destRow + srcRows - 1 >= 65536 || destCol + srcCols - 1 >= 16384)
                    && (destRows != srcRows || destCols != srcCols);
        }
    }

    public static boolean isSingleMergeRange(String bookName, int sheetNumber, int startRow, int startColum, int rows, int columns) {
        if (rows == 1 && columns == 1) {
            return false;
        }
        if (DoorsRegistry.findBook(bookName) != null && DoorsRegistry.findBook(bookName).getWorkBook() != null) {
            Worksheet sheet = DoorsRegistry.findBook(bookName).getWorkBook().getSheet(sheetNumber);
            if (sheet == null) {
                return false;
            }
            Vector<BasicRange> mergeVector = sheet.getMergeVector();
            if (mergeVector != null && mergeVector.size() != 0) {
                int endRow = rows + startRow - 1;
                int endColum = columns + startColum - 1;

                for (int i = mergeVector.size() - 1; i >= 0; --i) {
                    BasicRange br = mergeVector.get(i);
                    if (br.getStartRow() == startRow && br.getEndRow() == endRow && br.getStartColumn() == startColum && br.getEndColumn() == endColum) {
                        if (sheet.getAttribute(startRow, startColum) != null) {
                            int halign = sheet.getAttribute(startRow, startColum).horAlign;
                        }

                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static UndoEdit2 prepareCellsUndo(Worksheet sheet, int startRow, int startCol, int endRow, int endCol, DCellAttr attr, int flags) {
        ECompoundEdit compound;
        if ((flags & 4) != 0) {
            compound = new ECompoundEdit();
            compound.addEdit(new UndoEdit.RangeContentEdit(sheet, startRow, startCol, endRow, endCol, true, true));
            int value = SheetUtils.getRangeType(startRow, startCol, endRow, endCol);
            if (value == 1 || value == 2 || value == 3) {
                flags &= ~4;
            }
        } else {
            compound = null;
        }

        int lastRow = Math.min(sheet.getMaxDataRow(), endRow);
        CellModel lastCell = null;
        CellModel lastNewCell = null;

        for (int ir = lastRow; ir >= startRow; --ir) {
            if (!RangeOps.isRowHidden(sheet, ir)) {
                int c = sheet.getRowEnd(ir) - 1;
                if (c > endCol) {
                    c = endCol;
                }

                for (int ic = c; ic >= startCol; --ic) {
                    CellModel cell = sheet.getCell(ir, ic);
                    Object cellValue = null;
                    if (cell != null) {
                        cellValue = cell.getCellValue();
                    }

                    if (cellValue instanceof ComposeElement) {
                        // cells sharing the same value and attributes reuse the previously created cell
                        if (cell != lastCell && (lastCell == null || cell == null || lastCell.getCellValue() != cellValue || cell.getAttrIndex() != lastCell.getAttrIndex())) {
                            ComposeElement cellValue1 = (ComposeElement) ((ComposeElement) cellValue).clone(sheet.getAuxSheet(), -1, sheet.getAuxSheet(), -1, 0);
                            ComposeElementKit.applyCellAttrToElement(sheet, cellValue1, attr);
                            lastNewCell = cell.setCellValue(cellValue1);
                            sheet.setCell(ir, ic, lastNewCell, 1026);
                            lastCell = cell;
                        } else {
                            sheet.setCell(ir, ic, lastNewCell, 1026);
                        }
                    }
                }
            }
        }

        UndoEdit2 undo = CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, startRow, startCol, endRow, endCol, attr, flags);
        if (compound != null) {
            compound.addEdit(undo);
            compound.end();
        }

        if (compound == null) {
            return undo;
        }
        return compound;
    }

    public static boolean isSingleMergeRangeByRange(String bookName, int sheetId, BasicRange range) {
        return isSingleMergeRange(bookName, sheetId, range.getStartRow(), range.getStartColumn(), range.getRowCount(), range.getColumnCount());
    }

    public static Vector<BasicRange> splitByHiddenRows(Worksheet sheet, Vector<BasicRange> ranges) {
        int size = ranges.size();
        Vector<BasicRange> result = new Vector<>(size);
        boolean needFilter = RangeOps.hasActiveFilter(sheet);

        for (int i = 0; i < size; ++i) {
            BasicRange range = ranges.get(i);
            int maxRow = range.getEndRow();
            int minRow = range.getStartRow();
            boolean isFiltered = false;
            int beginRow = minRow;

            for (int j = minRow; j <= maxRow; ++j) {
                if (needFilter && sheet.isRowHide(j)) {
                    if (!isFiltered) {
                        if (beginRow < j) {
                            result.add(new BasicRange(beginRow, range.getStartColumn(), j - 1, range.getEndColumn()));
                        }
                        isFiltered = true;
                    }
                } else if (isFiltered) {
                    isFiltered = false;
                    beginRow = j;
                }

                if (j == maxRow && !isFiltered) {
                    result.add(new BasicRange(beginRow, range.getStartColumn(), j, range.getEndColumn()));
                }
            }
        }

        return result;
    }

    public static boolean canPasteLink() {
        if (ClipboardHelper.isEmpty()) {
            return false;
        }
        return isSpecialClip(ClipboardHelper.getCurrentItem());
    }

    public static UndoEdit2 clearRangeWithUndo(Worksheet sheet, int row, int col, int endRow, int endCol, int containerType) {
        ECompoundEdit compound = new ECompoundEdit();
        compound.addEdit(new UndoEdit.GlobalEdit(sheet, sheet.getGlobalRowHeight(), sheet.getManModify(), true));
        compound.addEdit(new UndoEdit.RangeContentEdit(sheet, row, col, endRow, endCol));
        if (SheetUtils.getRangeType(row, col, endRow, endCol) == 3) {
            compound.addEdit(new UndoEdit.MergeEdit(sheet, sheet.getMergeVector()));
            sheet.setMergeVector(null);
        } else {
            compound.addEdit(sheet.unmergeCells(row, col, endRow, endCol, false));
        }

        if (!sheet.getBook().isRecovering() && RangeOps.isSharingActive(sheet.getBook())) {
            TrackOperate.recordSheetRange(sheet, row, col, endRow - row + 1, endCol - col + 1);
            compound.addEdit(new TrackOperate.MultiTrackEdit(sheet.getBook(), TrackOperate.trackCount));
            TrackOperate.trackCount = 0;
            TrackOperate.warnedTooMany = false;
        }

        compound.addEdit(ExtendCellUtil.removeExtendedCellAttrs(sheet, row, col, endRow, endCol, containerType));
        sheet.getBook().clearRangeAll(sheet, 0, 0, 65535, 16383, null, 16);

        for (int i = endRow; i >= row; --i) {
            if (!sheet.isRowManualModify(i)) {
                int height = sheet.getRowHeight(i, true);
                int newHeight = AutoFitter.getRowAutoHeight(sheet, i);
                if (newHeight != -1 && newHeight != height) {
                    compound.addEdit(new UndoEdit.RowColHWEdit(sheet, i, true));
                    sheet.setRowHeight(i, newHeight, false, containerType);
                }
            }
        }

        if (sheet.getTotalRowHeight() == -1) {
            compound.addEdit(((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().hideAll());
        }

        ConditionalFormatManager cfManager = (ConditionalFormatManager) sheet.getFunction(4);
        if (cfManager != null) {
            compound.addEdit(cfManager.createRangeUpdateEdit(row, col, endRow - row + 1, endCol - col + 1));
        }

        compound.addEdit(sheet.clearRangeValidation(row, col, endRow - row + 1, endCol - col + 1));
        RangeOps.resetAutoFilterInRange(sheet, row, col, endRow, endCol);
        compound.end();
        Recalculator.onRangeChanged(sheet.getBook(), sheet, row, col, endRow, endCol);
        sheet.fireEvents(2L);
        return compound;
    }

    public static boolean isSpecialClip(ClipItem clipItem) {
        if (clipItem != null && clipItem.getAssistant() != null) {
            ContentHolder assistant = clipItem.getAssistant();
            if (assistant instanceof CopyRange && ((CopyRange) assistant).isAllObject()) {
                return true;
            }
            if (assistant instanceof WPClipItemInfo) {
                WPClipItemInfo clipInfo = (WPClipItemInfo) assistant;
                if (clipInfo.isSingleCopyAutoShape() || clipInfo.isSingleCopyLinkRange() || clipInfo.isSingleCopyWorKTable()) {
                    return true;
                }
            }

            if (!(assistant instanceof PGClipItemInfo)) {
                return false;
            }
            PGClipItemInfo clipInfo = (PGClipItemInfo) assistant;
            return clipInfo.getInfoType() == 2 || clipInfo.getInfoType() == 3 || clipInfo.getInfoType() == 4;
        }
        return false;
    }

    private static int compareRanges(BasicRange range1, BasicRange range2) {
        if (range1 == range2) {
            return 1;
        }
        int startRow1 = range1.getStartRow();
        int startRow2 = range2.getStartRow();
        if (startRow1 == startRow2) {
            if (range1.getEndRow() != range2.getEndRow()) {
                return 0;
            }
            if (range1.getStartColumn() > range2.getEndColumn()) {
                return 1;
            }
            if (range1.getEndColumn() < range2.getStartColumn()) {
                return -1;
            }
            return 0;
        }
        if (startRow1 > startRow2) {
            if (startRow1 <= range2.getEndRow()) {
                return 0;
            }
            int startCol1 = range1.getStartColumn();
            int startCol2 = range2.getStartColumn();
            int endCol1 = range1.getEndColumn();
            int endCol2 = range2.getEndColumn();
            if (startCol1 == startCol2 && endCol1 == endCol2 || endCol1 < startCol2 || startCol1 > endCol2) {
                return 1;
            }
            return 0;
        }
        if (range1.getEndRow() >= startRow2) {
            return 0;
        }
        int startCol1 = range1.getStartColumn();
        int startCol2 = range2.getStartColumn();
        int endCol1 = range1.getEndColumn();
        int endCol2 = range2.getEndColumn();
        if (startCol1 == startCol2 && endCol1 == endCol2 || endCol1 < startCol2 || startCol1 > endCol2) {
            return -1;
        }
        return 0;
    }

    protected static boolean isHiddenText(Text text) {
        short[] suns = text.getOtherAttr();
        int hasHideTemp = Integer.MIN_VALUE;
        if (suns != null) {
            for (int i = 0; i < suns.length; i += 3) {
                if (suns[i] == 16043) {
                    int value = ShortTableSearch.packPair(suns[i + 1], suns[i + 2]);
                    if ((value & 8) != 0) {
                        hasHideTemp = value;
                    }
                    break;
                }
            }
        }
        return (hasHideTemp & 2) == 2;
    }

    protected static DCellAttr resolveBorders(DCellAttr cellAttr, ChartStyle style, boolean isLeft, boolean isRight, boolean isTop, boolean isBottom) {
        if (cellAttr == null) {
            return null;
        }
        DCellAttr cellAttr2 = (DCellAttr) cellAttr.clone();
        cellAttr2.hasLeftIndent = false;
        cellAttr2.leftIndent = 0;
        cellAttr2.hasRightIndent = false;
        cellAttr2.rightIndent = 0;
        cellAttr2.hasTopIndent = false;
        cellAttr2.topIndent = 0;
        cellAttr2.hasBottomIndent = false;
        cellAttr2.bottomIndent = 0;
        cellAttr2.isAddIndent = false;
        cellAttr2.textDirection = cellAttr2.textDirection <= 0 ? cellAttr2.textDirection : 0;
        if (isLeft && cellAttr2.lbType == -1) {
            cellAttr2.lbType = style.fillType;
            cellAttr2.lbColor = style.shadowColor;
            cellAttr2.lbWidth = style.shadowWidth;
        }

        if (cellAttr2.lbType == -1) {
            cellAttr2.lbType = style.axisType;
            cellAttr2.lbColor = style.legendColor;
            cellAttr2.lbWidth = style.legendWidth;
        }

        if (isRight && cellAttr2.rbType == -1) {
            cellAttr2.rbType = style.shadowType;
            cellAttr2.rbColor = style.textColor;
            cellAttr2.rbWidth = style.textWidth;
        }

        if (cellAttr2.rbType == -1) {
            cellAttr2.rbType = style.axisType;
            cellAttr2.rbColor = style.legendColor;
            cellAttr2.rbWidth = style.legendWidth;
        }

        if (isTop && cellAttr2.tbType == -1) {
            cellAttr2.tbType = style.mode;
            cellAttr2.tbColor = style.lineColor;
            cellAttr2.tbWidth = style.lineWidth;
        }

        if (cellAttr2.tbType == -1) {
            cellAttr2.tbType = style.titleType;
            cellAttr2.tbColor = style.axisColor;
            cellAttr2.tbWidth = style.axisWidth;
        }

        if (isBottom && cellAttr2.bbType == -1) {
            cellAttr2.bbType = style.lineType;
            cellAttr2.bbColor = style.fillColor;
            cellAttr2.bbWidth = style.fillWidth;
        }

        if (cellAttr2.bbType == -1) {
            cellAttr2.bbType = style.titleType;
            cellAttr2.bbColor = style.axisColor;
            cellAttr2.bbWidth = style.axisWidth;
        }

        if (cellAttr2.ltbType == -1) {
            cellAttr2.ltbType = style.gridType;
            cellAttr2.ltbColor = style.titleColor;
            cellAttr2.ltbWidth = style.titleWidth;
        }

        if (cellAttr2.rtbType == -1) {
            cellAttr2.rtbType = style.textType;
            cellAttr2.rtbColor = style.gridColor;
            cellAttr2.rtbWidth = style.gridWidth;
        }

        cellAttr2.lbType = cellAttr2.lbType == -2 ? -1 : cellAttr2.lbType;
        cellAttr2.rbType = cellAttr2.rbType == -2 ? -1 : cellAttr2.rbType;
        cellAttr2.tbType = cellAttr2.tbType == -2 ? -1 : cellAttr2.tbType;
        cellAttr2.bbType = cellAttr2.bbType == -2 ? -1 : cellAttr2.bbType;
        cellAttr2.ltbType = cellAttr2.ltbType == -2 ? -1 : cellAttr2.ltbType;
        cellAttr2.rtbType = cellAttr2.rtbType == -2 ? -1 : cellAttr2.rtbType;
        return cellAttr2;
    }

    public static boolean isMergedAtRange(String bookName, int sheetNumber, int startRow, int startCol, int rowCount, int colCount) {
        if (DoorsRegistry.findBook(bookName) != null && DoorsRegistry.findBook(bookName).getWorkBook() != null) {
            Worksheet sheet = DoorsRegistry.findBook(bookName).getWorkBook().getSheet(sheetNumber);
            if (sheet == null) {
                return false;
            }
            Vector<BasicRange> mergeVector = sheet.getMergeVector();
            if (mergeVector != null && mergeVector.size() != 0) {
                int endRow = rowCount + startRow - 1;
                int endCol = colCount + startCol - 1;

                for (int i = mergeVector.size() - 1; i >= 0; --i) {
                    BasicRange br = mergeVector.get(i);
                    if (br.getStartRow() <= startRow && br.getEndRow() >= endRow && br.getStartColumn() <= startCol && br.getEndColumn() >= endCol) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected static void buildCellValue(Worksheet sheet, ClipItem item, Worksheet sourceSheet, ComposeElement cellElement, CopyCell cell) {
        DoorsSheet sourceSupportSheet = sourceSheet.getAuxSheet();
        Document2 doc = TextControl.getInstance().getTextEditor(sheet, 7).getDocument();
        boolean hasTable = hasLinkedObjectInElement(cellElement, doc, sourceSupportSheet);
        Vector<Object> elemsArray = hasTable ? new Vector<>() : null;
        int startRow = cellElement.getStartParaRow(doc);
        int endRow = cellElement.getEndParaRow(doc);
        int colCount = cellElement.getColumnCount() - 1;
        DoorsSheet paraSupport;
        if (sourceSupportSheet.getID() >= 165537 && sourceSupportSheet.getID() < 199999) {
            int index = sourceSupportSheet.getParentDoorsData().getIndex();
            paraSupport = sourceSupportSheet.getParent().getSheetAt(index);
        } else {
            paraSupport = null;
        }

        // split the paragraphs into segments around paragraphs that hold a linked table
        IntList linkRows = new IntList();
        linkRows.add(startRow);

        for (int i = startRow; i < endRow; ++i) {
            Element2 obj = ElementUtil.getElement(sourceSupportSheet, i, 0);
            if (obj instanceof ParagraphElement) {
                ParagraphElement para = (ParagraphElement) obj;
                if (getLinkedObject(item.getDataBinder(), paraSupport, para) != null) {
                    if (i != startRow) {
                        linkRows.add(i);
                    }

                    linkRows.add(i + 1);
                }
            }
        }

        linkRows.add(endRow);
        int segmentCount = linkRows.size() - 1;
        boolean isLinked = false;
        ComposeElement elem = null;
        HyperLink hyperLink = null;

        for (int r = 0; r < segmentCount; ++r) {
            int startR = linkRows.get(r);
            int endR = linkRows.get(r + 1);
            Element2[][] rowAttrs = new Element2[endR - startR][colCount];
            long cellStartOffset = ((ParagraphElement) ElementUtil.getElement(sourceSupportSheet, startR, 0)).getStartOffset();

            for (int ir = startR; ir < endR; ++ir) {
                int ir2 = ir - startR;
                int attrCount = rowAttrs[ir2].length;
                int ic2 = 0;

                for (int ic = 0; ic < attrCount; ++ic) {
                    Element2 obj = ElementUtil.getElement(sourceSupportSheet, ir, ic);
                    if (obj instanceof Text) {
                        Text text = (Text) obj;
                        String content = text.getText();
                        HyperLink textLink = hyperLink;
                        if (content.charAt(0) != '\u0007') {
                            HyperLink hyperLinkNew = cloneHyperLink(text, paraSupport, sheet);
                            if (hyperLinkNew != null) {
                                // only the first hyperlink of the cell is kept
                                if (isLinked) {
                                    textLink = null;
                                } else {
                                    isLinked = true;
                                    textLink = hyperLinkNew;
                                }
                            }
                        }

                        if (text.getText().charAt(0) != '\b' && text.getText().charAt(0) != '\u0007' && text.getText().charAt(0) != '\u0001') {
                            if (!isHiddenText(text)) {
                                rowAttrs[ir2][ic2] = (Text) text.cloneForSS(sourceSupportSheet, -1, sheet, -1, 0, attrFilter);
                                ++ic2;
                            }
                        } else {
                            short[] rid = new short[0];
                            char[] chars = {'\n'};
                            rowAttrs[ir2][ic2] = new Text(sheet.getParent().getSharedAttrLib().addAttrs(rid, 268435470), chars, null, doc);
                            ++ic2;
                        }
                        hyperLink = textLink;
                    } else if (obj instanceof ParagraphElement) {
                        ParagraphElement para = (ParagraphElement) obj;
                        Object linkedObj = getLinkedObject(item.getDataBinder(), paraSupport, para);
                        if (linkedObj != null) {
                            elemsArray.add(buildCellGrid(sheet, item, (Table) linkedObj));
                            break;
                        } else {
                            long cellOffset = para.getStartOffset() - cellStartOffset;
                            rowAttrs[ir2][ic2++] = ElementFactory.createParagraph(doc, null, cellOffset, cellOffset + 1L);
                        }
                    }
                }
            }

            elem = ElementFactory.createRange(7, doc, doc.getAuxSheet(), rowAttrs);

            try {
                ParagraphUtil.insertElement(doc, elem, elem.getStartOffset(doc));
            } catch (Exception e) {
                continue;
            }

            if (SheetUtils.getPlainText(elem) != null && elemsArray != null) {
                elemsArray.add(elem);
            }
        }

        linkRows.clear();
        if (hasTable) {
            cell.setValue(elemsArray);
        } else if (SheetUtils.getPlainText(elem) != null) {
            cell.setValue(elem);
        }

        cell.setHyperLink(hyperLink);
    }

    public static boolean isNotSomeMode() {
        return SheetOptions.getMode() != 2;
    }

    protected static void applyFillColors(CopyCell[][] cells, SharedAttrLib attrLib) {
        if (cells != null && attrLib != null) {
            for (int ir = cells.length - 1; ir >= 0; --ir) {
                for (int ic = cells[0].length - 1; ic >= 0; --ic) {
                    DCellAttr cellAttr = cells[ir][ic].getAttribute();
                    if (cellAttr != null) {
                        int fillIndex = cellAttr.fillIndex;
                        attrLib.setInUse(268435479, fillIndex, false);
                        if (FillPaintKit.getFillType(attrLib, 268435479, fillIndex) == 2) {
                            Color c;
                            int type = FillPaintKit.getPatternType(attrLib, 268435479, fillIndex);
                            int colorIndex;
                            if (type == 0) {
                                c = FillPaintKit.getPatternForeColor(attrLib, 268435479, fillIndex);
                                colorIndex = FillPaintKit.setSolidColor(attrLib, 268435479, fillIndex, c);
                            } else if (type != 1) {
                                colorIndex = FillPaintKit.setSolidSchemeIndex(attrLib, 268435479, fillIndex, mapColorIndex(type));
                            } else {
                                c = FillPaintKit.getPatternBackColor(attrLib, 268435479, fillIndex);
                                colorIndex = FillPaintKit.setSolidColor(attrLib, 268435479, fillIndex, c);
                            }

                            attrLib.setInUse(268435479, cellAttr.fillIndex, true);
                            cellAttr.fillIndex = colorIndex;
                        }
                    }
                }
            }
        }
    }

    static boolean isFullRowsOrCols(Vector<BasicRange> ranges) {
        BasicRange range = ranges.get(0);
        return range.getRowCount() == 65536 || range.getColumnCount() == 16384;
    }

    public static UndoEdit2 configRowHeightEdit(Worksheet sheet, SheetViewInfo info) {
        if (info != null) {
            ECompoundEdit compound = new ECompoundEdit();
            CopyRange range = (CopyRange) info;
            int startRow = range.row;
            compound.addEdit(sheet.configRowHeight(startRow, range.rowCount + startRow - 1, true, 5));
            compound.end();
            return compound;
        }
        return null;
    }

    protected static boolean hasMergeOverlap(Worksheet sheet, int startRow, int startCol, int endRow, int endCol) {
        Vector<BasicRange> mergeVector = sheet.getMergeVector();
        if (mergeVector == null) {
            return false;
        }
        int count = mergeVector.size();

        for (int i = 0; i < count; ++i) {
            BasicRange r = mergeVector.get(i);
            int mergeStartRow = r.getStartRow();
            int mergeStartCol = r.getStartColumn();
            int mergeEndRow = r.getEndRow();
            int mergeEndCol = r.getEndColumn();
            boolean overlaps = (mergeStartRow < startRow || mergeEndRow > endRow || mergeStartCol < startCol || mergeEndCol > endCol)
                    && (mergeStartRow >= startRow || mergeEndRow >= startRow) && (mergeStartRow <= endRow || mergeEndRow <= endRow)
                    && (mergeStartCol >= startCol || mergeEndCol >= startCol) && (mergeStartCol <= endCol || mergeEndCol <= endCol);
            if (overlaps) {
                return true;
            }
        }

        return false;
    }

    public static ECompoundEdit executeCollect(TextObjectEditor textObjEditor, ContentHolder content, ShapeObject shape, boolean syncText, SheetView sheetView) {
        return collectEdit(textObjEditor, content, shape, syncText, sheetView, false);
    }

    protected static boolean hasBulletType(Element2 para, SharedAttrLib attrLib, ContentHolder context) {
        if (context != null && !context.isType(14)) {
            return false;
        }
        if (para.getOtherAttr() == null) {
            return false;
        }
        int index = ShortTableSearch.findValue(para.getOtherAttr(), 16042);
        if (index < 0) {
            return false;
        }
        int[] listAttrs = (int[]) attrLib.getObject(536870967, index);
        if (listAttrs == null) {
            return false;
        }
        for (int i = 0; i < listAttrs.length / 4; ++i) {
            if (listAttrs[i * 4 + 1] == 2) {
                return true;
            }
        }

        return false;
    }

    public static ECompoundEdit collectEdit(TextObjectEditor textObjEditor, ContentHolder content, ShapeObject shape, boolean syncText, SheetView sheetView, boolean forSolid) {
        UndoHelper.getInstance().startCollectEdit(2);
        shape.setPlaceHolderType(0);
        shape.setApplicationType(forSolid ? 6 : 0);
        textObjEditor.setEditorType(forSolid ? 26 : 12);
        textObjEditor.setDefaultTextType((byte) -1);
        ComposeElement range = textObjEditor.getRange();
        Document2 doc = textObjEditor.getEWord().getDocument();
        textObjEditor.getEWord().getMediator();
        if (content != null) {
            TextControl.getTextHelper().setPasteTextBox(textObjEditor.getSolidObject());
            doc.paste(content, range);
            TextControl.getTextHelper().setPasteTextBox(null);
        }

        doc.getAttributeStyleManager().resetAttrMemory();
        AttributeUtil.resetStyles(doc);
        TextControl.updateObject(textObjEditor);
        if (sheetView != null) {
            textObjEditor.dolayout();
            TextControl.refreshTextBox(shape, sheetView.getMediator());
        }

        return UndoHelper.getInstance().endCollectEdit(2);
    }

    protected static boolean isNonEmptyText(String text) {
        return text != null && text.length() != 0
                && (text.length() != 1 || text.charAt(0) != '\b' && text.charAt(0) != '\n' && text.charAt(0) != '\u0006')
                && (text.length() != 2 || text.charAt(0) != ' ' && text.charAt(0) != '\0' && text.charAt(0) != '\u0001'
                || text.charAt(1) != '\n');
    }

    private static int mapColorIndex(int oldIndex) {
        switch (oldIndex) {
            case 2:
                return 0;
            case 3:
            case 4:
                return 8;
            case 5:
            case 6:
                return 16;
            case 7:
                return 24;
            case 8:
                return 32;
            case 9:
            case 10:
            case 11:
                return 40;
            case 12:
            case 13:
                return 1;
            case 14:
            case 15:
            case 16:
                return 9;
            case 17:
            case 18:
                return 17;
            case 19:
                return 25;
            case 20:
                return 33;
            case 21:
            case 22:
            case 23:
            case 24:
                return 41;
            case 25:
                return 2;
            case 26:
                return 10;
            case 27:
                return 18;
            case 28:
                return 26;
            case 29:
                return 34;
            case 30:
                return 42;
            case 31:
                return 3;
            case 32:
                return 11;
            case 33:
                return 19;
            case 34:
                return 27;
            case 35:
                return 35;
            case 36:
                return 43;
            case 37:
                return 4;
            case 38:
                return 12;
            case 39:
                return 28;
            case 40:
                return 20;
            case 41:
                return 36;
            case 42:
                return 44;
            case 43:
                return 5;
            case 44:
                return 13;
            case 45:
                return 21;
            case 46:
                return 29;
            case 47:
                return 37;
            case 48:
                return 45;
            case 49:
                return 6;
            case 50:
                return 14;
            case 51:
                return 22;
            case 52:
                return 30;
            case 53:
                return 38;
            case 54:
                return 46;
            case 55:
                return 7;
            case 56:
                return 15;
            case 57:
                return 23;
            case 58:
                return 31;
            case 59:
                return 39;
            case 60:
                return 47;
            default:
                return -1;
        }
    }

    public static String formatRangeAddress(int row, int col, int referenceRow, int referenceCol, boolean isAbsolute) {
        StringBuffer address = new StringBuffer();
        if (UndoHelper.isDataTableRcMode()) {
            address.append('R');
            int rowDelta = row - referenceRow;
            if (rowDelta != 0) {
                address.append('[');
                address.append(rowDelta);
                address.append(']');
            }

            int colDelta = col - referenceCol;
            address.append('C');
            if (colDelta != 0) {
                address.append('[');
                address.append(colDelta);
                address.append(']');
            }
        } else {
            if (isAbsolute) {
                address.append('$');
            }

            if (col < 26) {
                address.append((char) (col + 65));
            } else {
                address.append(SheetUtils.toColumnLetters(col));
            }

            if (isAbsolute) {
                address.append('$');
            }

            address.append(row + 1);
        }

        return address.toString();
    }

    public static void copyConditionalFormats(Worksheet originSheet, Worksheet newSheet, SpreadsheetBook origBook, SpreadsheetBook newBook) {
        Vector<ConditionalFormat> oldCFs = originSheet.getConditionalFormatVector();
        if (oldCFs != null) {
            Vector<ConditionalFormat> newCFs = new Vector<>();
            SharedAttrLib origLib = origBook.getSharedAttrLib();
            SharedAttrLib newLib = newBook.getSharedAttrLib();
            int size = oldCFs.size();

            for (int i = 0; i < size; ++i) {
                ConditionalFormat cf = (ConditionalFormat) oldCFs.get(i).clone();
                if (cf != null) {
                    CellItem[] ruleArray = cf.getRuleData().getItems();

                    for (int ii = 0; ii < ruleArray.length; ++ii) {
                        if (ruleArray[ii] != null) {
                            int newIndex = SharedAttrLib.transferAttr(origLib, newLib, 268435484, ruleArray[ii].getStyleId(), 0);
                            ruleArray[ii].setStyleIndex(newIndex);
                        }
                    }

                    newCFs.add(cf);
                }
            }

            ConditionalFormatManager manager = (ConditionalFormatManager) newSheet.getFunction(4);
            (manager == null ? new ConditionalFormatManager(newSheet) : manager).addFormats(newCFs);
        }
    }

    public static void pasteLinkList(Element2[] topNodes, Document2 document, ContentHolder context) {
        if (System.identityHashCode(document) == ((Integer) context.getContent(52)).intValue()) {
            return;
        }

        if (((Integer) context.getContent(40)).intValue() == 1) {
            return;
        }

        ArrayList<Integer> attrILists = (ArrayList) context.getContent(35);
        ArrayList<Integer> rids = (ArrayList) context.getContent(36);
        if (attrILists == null || rids == null) {
            return;
        }

        DoorsWorkbook srcBinder = (DoorsWorkbook) context.getContent(30);
        DoorsWorkbook newBinder = document.getAuxSheet().getParent();
        SharedAttrLib srcLib = srcBinder.getSharedAttrLib();
        SharedAttrLib newLib = newBinder.getSharedAttrLib();
        ArrayList<Integer> newIndexs = new ArrayList<>();
        ArrayList<Integer> fontRids = (ArrayList) context.getContent(44);
        int fontRidCount = 0;
        if (fontRids != null) {
            fontRidCount = fontRids.size();
        }

        ArrayList<Integer> deletingRids;
        ArrayList<Integer> styleIndexs = null;
        ArrayList<Integer> fontStyleIds;
        if (fontRidCount > 0) {
            deletingRids = new ArrayList<>();
            styleIndexs = new ArrayList<>();
            fontStyleIds = new ArrayList<>();
        } else {
            deletingRids = null;
            fontStyleIds = null;
        }

        int size = rids.size();

        for (int i = 0; i < size; ++i) {
            int index = SharedAttrLib.transferAttr(srcLib, newLib, 268435469, rids.get(i), 536870912);
            if (fontRidCount > 0 && i < fontRidCount) {
                short[] sids = (short[]) newBinder.getSharedAttrLib().getAttrs(268435469, index).clone();
                int fontRid = fontRids.get(i);
                short[] pasted = TextControl.getTextHelper().pasteStyleList(document, (DocumentMetadata) context, fontRid, sids, deletingRids, styleIndexs);
                index = document.getSharedAttrLib().addAttrs(pasted, 268435469);
            }

            newIndexs.add(Integer.valueOf(index));
        }

        pasteAttrRecursive(topNodes, document, context, attrILists, newLib, newIndexs, fontStyleIds, fontRids);
        // drop list styles that were pasted but are not used by any paragraph
        if (styleIndexs != null && fontStyleIds != null) {
            ArrayList<Integer> sis = new ArrayList<>();
            int styleCount = styleIndexs.size();

            for (int i = 0; i < styleCount; ++i) {
                int styleIndex = styleIndexs.get(i).intValue();
                if (styleIndex != -1) {
                    SolidLinkUtils.addUniqueIndex(sis, styleIndex);
                }
            }

            int uniqueCount = sis.size();

            for (int i = 0; i < uniqueCount; ++i) {
                int styleIndex = sis.get(i).intValue();
                if (!fontStyleIds.contains(styleIndex)) {
                    SolidLinkUtils.clearSolidAt(document, styleIndex);
                }
            }
        }
    }

    public static UndoEdit2 pasteMultiCalc(int oldSheetID, int tarBookID, int startRow, int startCol, int tarRow, int tarCol, int rowCount, int colCount, String oldBookName, String newBookName, Worksheet sheet, boolean handleMerge) {
        return MultiCalculationSupport.createArrayFormulaEdit(oldSheetID, tarBookID, startRow, startCol, tarRow, tarCol, rowCount, colCount, oldBookName, sheet, handleMerge);
    }

    private static void pasteAttrRecursive(Element2[] topNodes, Document2 document, ContentHolder context, ArrayList<Integer> linkStyles, SharedAttrLib newLib, ArrayList<Integer> newIndexs, ArrayList<Integer> styleIndexs, ArrayList<Integer> styleLinks) {
        STAttrStyleManager styleMgr = document.getAttributeStyleManager();
        boolean hasLink = false;

        outer:
        for (int ii = 0; ii < topNodes.length; ++ii) {
            if (topNodes[ii] != null) {
                byte type = topNodes[ii].getType(document);
                if (type == 0) {
                    pasteAttrRecursive(SolidLinkUtils.getLinkedParagraphs(topNodes[ii], document), document, context, linkStyles, newLib, newIndexs, styleIndexs, styleLinks);
                    hasLink = true;
                } else if (type == 3) {
                    int sid = topNodes[ii].getAttrsID();
                    if (ShortTableSearch.findValue(newLib.getAttrs(268435469, sid), -311) == -48) {
                        int newSid = newLib.removeAttr(268435469, newLib.removeAttr(268435469, sid, -48), -311);
                        topNodes[ii].setAttrsID(newSid, document);
                        styleMgr.resetAttrMemory();
                    }

                    int linkStyle = styleMgr.getAttribute(topNodes[ii], -307);
                    short[] styleAttrs;
                    int listIndex;
                    if (linkStyle >= 0) {
                        int ind = linkStyles.indexOf(linkStyle);
                        if (ind >= 0) {
                            int styleIndex = newIndexs.get(ind).intValue();
                            if (styleIndex >= 0) {
                                styleAttrs = newLib.getAttrs(268435469, styleIndex);
                                if (styleLinks != null && styleLinks.size() > 0) {
                                    listIndex = styleLinks.get(ind).intValue();
                                } else {
                                    listIndex = -1;
                                }
                            } else {
                                listIndex = -1;
                                styleAttrs = null;
                            }
                        } else {
                            listIndex = -1;
                            styleAttrs = null;
                        }
                    } else {
                        listIndex = -1;
                        styleAttrs = null;
                    }

                    short[] attributes = topNodes[ii].getAttributes(document);
                    short[] params = AttributeUtil.removeAttr(AttributeUtil.mergeAttributes(SolidLinkUtils.filterAltTriangles(styleAttrs), attributes), -307);
                    if (listIndex != -1 && !AttributeUtil.hasAttr(attributes, -10) && !styleMgr.isHideBulletNumber(attributes)) {
                        SolidLinkUtils.addUniqueIndex(styleIndexs, listIndex);
                        SolidLinkUtils.addUniqueIndex(styleIndexs, BNUtility.getParentListIndex(document, listIndex));
                    }

                    int paraSid = document.getSharedAttrLib().addAttrs(params, 268435469);
                    topNodes[ii].setAttrsID(paraSid, document);
                    styleMgr.resetAttrMemory();

                    // the following text leaves take the paragraph style's text attributes
                    for (++ii; ii < topNodes.length; ++ii) {
                        if (topNodes[ii] != null) {
                            if (topNodes[ii].getType(document) != 4) {
                                --ii;
                                hasLink = true;
                                continue outer;
                            }

                            int textStyle = styleMgr.getAttribute(topNodes[ii], -307);
                            int ind;
                            short[] textStyleAttrs;
                            if (textStyle >= 0 && (ind = linkStyles.indexOf(textStyle)) >= 0) {
                                textStyleAttrs = newLib.getAttrs(268435469, newIndexs.get(ind).intValue());
                            } else {
                                textStyleAttrs = null;
                            }

                            short[] ssids = SolidLinkUtils.filterTriangles(styleAttrs);
                            if (textStyleAttrs != null) {
                                ssids = AttributeUtil.mergeAttributes(ssids, SolidLinkUtils.filterTriangles(textStyleAttrs));
                            }

                            short[] textAttrs = AttributeUtil.removeAttr(AttributeUtil.mergeAttributes(ssids, topNodes[ii].getAttributes(document)), -307);
                            int textSid = document.getSharedAttrLib().addAttrs(textAttrs, 268435470);
                            topNodes[ii].setAttrsID(textSid, document);
                            styleMgr.resetAttrMemory();
                            int textid = document.getSharedAttrLib().removeAttr(268435470, topNodes[ii].getAttrsID(), -294);
                            if (textid == -1) {
                                textid = document.getSharedAttrLib().addAttrs(new short[0], 268435470);
                            }

                            ((AbstractDoorsObject) topNodes[ii]).setSharedAttrIndex(document.getSharedAttrLib(), textid, -1, -1);
                        }
                    }

                    hasLink = true;
                }
            }
        }

        if (!hasLink) {
            int ind = linkStyles.indexOf((Integer) context.getContent(51));
            int styleIndex;
            short[] sids;
            if (ind >= 0 && (styleIndex = newIndexs.get(ind).intValue()) >= 0) {
                sids = newLib.getAttrs(268435469, styleIndex);
            } else {
                sids = null;
            }

            for (int ii = 0; ii < topNodes.length; ++ii) {
                if (topNodes[ii] != null && topNodes[ii].getType(document) == 4) {
                    int textStyle = styleMgr.getAttribute(topNodes[ii], -307);
                    int textInd;
                    short[] textStyleAttrs;
                    if (textStyle >= 0 && (textInd = linkStyles.indexOf(textStyle)) >= 0) {
                        textStyleAttrs = newLib.getAttrs(268435469, newIndexs.get(textInd).intValue());
                    } else {
                        textStyleAttrs = null;
                    }

                    short[] ssids = SolidLinkUtils.filterTriangles(sids);
                    if (textStyleAttrs != null) {
                        ssids = AttributeUtil.mergeAttributes(ssids, SolidLinkUtils.filterTriangles(textStyleAttrs));
                    }

                    short[] textAttrs = AttributeUtil.removeAttr(AttributeUtil.mergeAttributes(ssids, topNodes[ii].getAttributes(document)), -307);
                    int textSid = document.getSharedAttrLib().addAttrs(textAttrs, 268435470);
                    topNodes[ii].setAttrsID(textSid, document);
                    styleMgr.resetAttrMemory();
                    int textid = document.getSharedAttrLib().removeAttr(268435470, topNodes[ii].getAttrsID(), -294);
                    if (textid == -1) {
                        textid = document.getSharedAttrLib().addAttrs(new short[0], 268435470);
                    }

                    ((AbstractDoorsObject) topNodes[ii]).setSharedAttrIndex(document.getSharedAttrLib(), textid, -1, -1);
                }
            }
        }
    }

    public static UndoEdit2 pasteRangeDefault(int oldSheetID, int tarBookID, int tarSheetID, int tarRow, int tarCol, int rowCount, String oldBookName, String newBookName, Worksheet sheet, boolean handleMerge) {
        return pasteMultiCalc(0, 0, oldSheetID, tarBookID, tarSheetID, tarRow, tarCol, rowCount, oldBookName, newBookName, sheet, handleMerge);
    }

    public static void setShapeTypeFromObjects(ClipItem clipItem, ShapeObject[] shapeObjects) {
        if (shapeObjects.length == 0) {
            return;
        }

        if (shapeObjects.length > 1) {
            clipItem.setShapeType(1);
            return;
        }
        switch (shapeObjects[0].getObjectType()) {
            case 0:
                clipItem.setShapeType(3);
                break;
            case 3:
            case 14:
                clipItem.setShapeType(5);
                break;
            case 5:
            case 6:
            case 12:
                clipItem.setShapeType(6);
                break;
            case 8:
                clipItem.setShapeType(7);
                break;
            case 11:
                clipItem.setShapeType(8);
                break;
            case 13:
                clipItem.setShapeType(9);
                break;
            case 16:
                clipItem.setShapeType(11);
                break;
            case 17:
                clipItem.setShapeType(12);
                break;
            case 24:
                clipItem.setShapeType(13);
                break;
            default:
                clipItem.setShapeType(4);
                break;
        }
    }

    protected static UndoEdit2 pasteAutoshapeObject(Worksheet sheet, SheetShapeController mediator, ClipItem clipItem) {
        ShapeObject[] selectedObjects = mediator.getSelectedObjects();
        ECompoundEdit compound = new ECompoundEdit();
        ShapeObject shape = mediator.getSolidObject((TextObjectEditor) ClassFactory.newInstance("emo.wp.control.TextObject",
                (ComposeElement) ElementFactory.createRange(12, TextControl.getInstance().getTextEditor(sheet.getAuxSheet(), 12).getDocument()),
                null, sheet.getParent().getSharedAttrLib(), sheet.getAuxSheet(), Integer.valueOf(12)));
        shape.setTextSize(null);
        float tx;
        float ty;
        if (selectedObjects != null) {
            int count = selectedObjects.length;
            tx = Float.MAX_VALUE;
            ty = Float.MAX_VALUE;

            for (int ii = 0; ii < count; ++ii) {
                if (tx > selectedObjects[ii].getX()) {
                    tx = selectedObjects[ii].getX();
                }

                if (ty > selectedObjects[ii].getY()) {
                    ty = selectedObjects[ii].getY();
                }
            }
        } else if (sheet.getSheetChartFlag()) {
            ChartObject obj = sheet.getBook().getIApplicationChart(sheet.getID());
            tx = 10.0F;
            if (obj != null) {
                VChart chart = (VChart) obj.getIVChart();
                tx = chart.getX() + 10.0F;
                ty = chart.getY() + 10.0F;
            } else {
                ty = tx;
            }
        } else {
            tx = 100.0F;
            ty = tx;
        }

        shape.setBounds(tx, ty, 100.0F, 100.0F);
        UndoEdit2 undo = sheet.getShapeModel().addObject(shape);
        mediator.select(shape, true, false, true);
        shape.setXY(tx, ty);
        ShapeHandleUtil.setCellAnchors(shape, sheet);
        EditHandler editHandler = mediator.getView();
        editHandler.beginEdit();
        SimpleTextView textEditor = (SimpleTextView) editHandler.getEditor();
        textEditor.getActionManager().actionBegin(textEditor, 1023);
        textEditor.initActiveCompoundEdit();
        TextControl.getTextHelper().paste(textEditor, clipItem, null);
        Document2 document = textEditor.getDocument();
        long offset = SolidLinkUtils.getSelectionPosition(textEditor);
        if (TextControl.getTextHelper().hasAutoshape(document, document.getAreaStartOffset(offset), document.getAreaEndOffset(offset))
                && textEditor.getComponentType() == 0 && SolidLinkUtils.getActiveMediator().getSelectedObjects() != null) {
            SolidLinkUtils.selectAutoshape(textEditor);
        }

        editHandler.stopEdit();
        textEditor.getActionManager().actionEnd(textEditor, 15);
        ((GraphicsEditView) editHandler).setChanged(true);
        compound.addEdit(undo);
        compound.addEdit(new ShapeUndoEditKit.StateUndoableEdit1(mediator, selectedObjects, new ShapeObject[]{shape}));
        compound.end();
        return compound;
    }

    public static void setShapeType(ClipItem clipItem, ShapeObject[] shapeObjects, int shapeType) {
        if (shapeObjects != null && shapeObjects.length != 0) {
            setShapeTypeFromObjects(clipItem, shapeObjects);
            return;
        }
        clipItem.setShapeType(shapeType);
    }

    public static UndoEdit2 pasteFromSpec(String bookName, int destBookId, int row, int col, String attrInfo, String bookName2, int sheetId2) {
        if (attrInfo == null) {
            return null;
        }
        if (attrInfo.length() == 0) {
            return null;
        }
        return MultiCalculationSupport.createPasteEdit(bookName, destBookId, row, col, attrInfo, bookName2, sheetId2);
    }

    public static boolean rangesContainRange(int startRow, int startCol, int endRow, int endCol, BasicRange[] merges) {
        for (int i = 0; i < merges.length; ++i) {
            if (merges[i].getStartRow() <= startRow && merges[i].getStartColumn() <= startCol && merges[i].getEndRow() >= endRow && merges[i].getEndColumn() >= endCol) {
                return true;
            }
        }

        return false;
    }

    public static BasicRange getMergedRangeOf(String bookName, int sheetNumber, int startRow, int startColum, int endRow, int endColum) {
        if (DoorsRegistry.findBook(bookName) != null && DoorsRegistry.findBook(bookName).getWorkBook() != null) {
            Worksheet sheet = DoorsRegistry.findBook(bookName).getWorkBook().getSheet(sheetNumber);
            if (sheet == null) {
                return new BasicRange(startRow, startColum, endRow, endColum);
            }
            Vector<BasicRange> mergeVector = sheet.getMergeVector();
            if (mergeVector != null && mergeVector.size() != 0) {
                for (int i = mergeVector.size() - 1; i >= 0; --i) {
                    BasicRange br = mergeVector.get(i);
                    if (br.getStartRow() <= startRow && br.getEndRow() >= endRow && br.getStartColumn() <= startColum && br.getEndColumn() >= endColum) {
                        return br;
                    }
                }
            }
        }
        return new BasicRange(startRow, startColum, endRow, endColum);
    }

    public static boolean isCoveredBySingleRange(Vector<ConditionalFormat> sourceCFs, Vector<ConditionalFormat> targetCFs) {
        if (sourceCFs.size() == 1 && targetCFs.size() == 1) {
            ConditionalFormat cf1 = sourceCFs.elementAt(0);
            BasicRange[] crs1 = cf1.getRanges();
            ConditionalFormat cf2 = targetCFs.elementAt(0);
            BasicRange[] crs2 = cf2.getRanges();
            if (crs1.length == 1 && crs2.length == 1) {
                int mergeStartRow = crs2[0].getStartRow();
                int mergeStartCol = crs2[0].getStartColumn();
                int mergeEndRow = crs2[0].getEndRow();
                int mergeEndCol = crs2[0].getEndColumn();

                for (int i = 0; i < crs1.length; ++i) {
                    if (crs1[i].getStartRow() >= mergeStartRow && crs1[i].getStartColumn() >= mergeStartCol
                            && crs1[i].getEndRow() <= mergeEndRow && crs1[i].getEndColumn() <= mergeEndCol) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    protected static Vector<BasicRange> unionRange(Vector<BasicRange> ranges) {
        if (ranges != null && ranges.size() != 1) {
            Vector<BasicRange> result = new Vector<>();
            BasicRange range = new BasicRange(Integer.MAX_VALUE, Integer.MAX_VALUE, 0, 0);

            for (int i = ranges.size() - 1; i >= 0; --i) {
                BasicRange br2 = ranges.get(i);
                range.setStartRow(Math.min(range.getStartRow(), br2.getStartRow()));
                range.setStartColumn(Math.min(range.getStartColumn(), br2.getStartColumn()));
                range.setEndRow(Math.max(range.getEndRow(), br2.getEndRow()));
                range.setEndColumn(Math.max(range.getEndColumn(), br2.getEndColumn()));
            }

            result.add(range);
            return result;
        }
        return ranges;
    }

    // quick sort of the ranges; fails when two ranges cannot be ordered
    private static boolean sortRangesRecursive(Vector<BasicRange> list, int start, int end) {
        if (end <= start) {
            return true;
        }
        if (end - start == 1) {
            BasicRange r1 = list.get(end);
            BasicRange r2 = list.get(start);
            int comp = compareRanges(r1, r2);
            if (comp == 0) {
                return false;
            }

            if (comp == -1) {
                list.set(end, r2);
                list.set(start, r1);
            }

            return true;
        }
        int mid = (start + end) / 2;
        BasicRange pivot = list.get(mid);
        list.set(mid, list.get(start));
        list.set(start, pivot);
        int left = start + 1;
        int right = end;

        while (true) {
            if (left <= right) {
                int lComp = compareRanges(list.get(left), pivot);
                if (lComp == 0) {
                    return false;
                }
                if (lComp == -1) {
                    ++left;
                    continue;
                }
            }

            while (true) {
                int rComp = compareRanges(pivot, list.get(right));
                if (rComp == 0) {
                    return false;
                }
                if (rComp != -1) {
                    break;
                }
                --right;
            }

            if (left < right) {
                BasicRange temp = list.get(left);
                list.set(left, list.get(right));
                list.set(right, temp);
            }

            if (left >= right) {
                list.set(start, list.get(right));
                list.set(right, pivot);
                int leftEnd = right - 1;
                if (leftEnd > start && !sortRangesRecursive(list, start, leftEnd)) {
                    return false;
                }
                int rightStart = right + 1;
                return rightStart >= end || sortRangesRecursive(list, rightStart, end);
            }
        }
    }

    protected static int[] layoutCellsDefault(Worksheet sheet, int startRow, int startCol, CopyCell[][] cells, ECompoundEdit edit) {
        return layoutCells(sheet, startRow, startCol, cells, false, edit);
    }

    public static StringBuffer toStringBuffer(Object value, DCellAttr attr) {
        StringBuffer result = new StringBuffer();
        if (value instanceof SheetFormula) {
            value = ((SheetFormula) value).getValue();
            if (value != null && !(value instanceof Number)) {
                if (value instanceof FormulaCommonError) {
                    value = "";
                } else {
                    value = value.toString();
                }
            }
        }

        String strValue;
        if (value instanceof String) {
            strValue = (String) value;
        } else if (value instanceof Number) {
            String format = null;
            if (attr != null) {
                format = attr.numberFormat;
                if (attr.numberIndex == 1 && "".equals(format)) {
                    format = "0_ ";
                }
            }

            String pattern = format == null ? "General" : format;
            double dValue = ((Number) value).doubleValue();
            result.append((Object) new PatternNumberFormat().formatWithPattern(dValue, pattern));
            return result;
        } else if (value instanceof ComposeElement) {
            strValue = SheetUtils.getPlainText((ComposeElement) value);
        } else if (value instanceof FormulaCommonError) {
            strValue = ((FormulaCommonError) value).getCommonErrorString();
        } else {
            return result;
        }

        result.append(strValue);
        return result;
    }

    protected static int[] layoutCells(Worksheet sheet, int startRow, int startCol, CopyCell[][] cells, boolean placeHolder, ECompoundEdit edit) {
        int rowCount = cells.length;
        int colCount = cells[0].length;
        int[] rowHeights = new int[rowCount];
        int[] colWidths = new int[colCount];
        int endRowLimit = startRow;
        int maxRowWidth = 0;

        for (int r = 0; r < rowCount; ++r) {
            int rowWidth = 0;
            int rowHeight = 1;

            for (int c = 0; c < colCount; ++c) {
                rowWidth += cells[r][c].getColumnCount();
                rowHeight = Math.max(rowHeight, cells[r][c].getElementCount());
            }

            if (rowWidth > maxRowWidth) {
                maxRowWidth = rowWidth;
            }

            rowHeights[r] = rowHeight;
            endRowLimit += rowHeight;
        }

        int totalWidth = 0;

        for (int c = 0; c < colCount; ++c) {
            int width = 1;

            for (int r = 0; r < rowCount; ++r) {
                width = Math.max(width, cells[r][c].getColumnCount());
            }

            colWidths[c] = width;
            totalWidth += width;
        }

        if (totalWidth > maxRowWidth) {
            for (int c = 0; c < colCount; ++c) {
                for (int r = 0; r < rowCount; ++r) {
                    if (cells[r][c].getValue() instanceof Vector) {
                        colWidths[c] -= totalWidth - maxRowWidth;
                        totalWidth = maxRowWidth;
                        break;
                    }
                }
            }
        }

        int endColLimit = totalWidth + startCol;

        for (int row = startRow; row < endRowLimit; ++row) {
            for (int col = startCol; col < endColLimit; ++col) {
                if (placeHolder) {
                    sheet.setCellValue(row, col, null);
                } else {
                    sheet.setCell(row, col, null);
                }
            }
        }

        Vector<BasicRange> containers = null;
        Vector<BasicRange> merges = new Vector<>();

        for (int r = 0; r < rowCount; ++r) {
            int spanRows = rowHeights[r];
            int col = startCol;

            for (int c = 0; c < colCount; ++c) {
                int spanCols = colWidths[c];
                CopyCell cell = cells[r][c];
                Object cellElem = cell.getValue();
                DCellAttr attr = cell.getAttribute();
                HyperLink hl = cell.getHyperLink();
                boolean merged = attr != null && attr.isMerge && (cell.getRowSpan() != 0 || cell.getColumnSpan() != 0);
                if (merged) {
                    if (cell.getRowSpan() == 0) {
                        edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, startRow, col, startRow, col, attr, 1029));
                        col += colWidths[c];
                        continue;
                    }

                    for (int i = r + 1; i < r + cell.getRowSpan(); ++i) {
                        spanRows += rowHeights[i];
                    }

                    for (int i = c + 1; i < cell.getColumnSpan() + c; ++i) {
                        spanCols += colWidths[i];
                    }
                }

                int endC = col + spanCols - 1;
                int endR = startRow + spanRows - 1;
                if (endR > 65535) {
                    endR = 65535;
                }

                int clampedEndC = endC > 16383 ? 16383 : endC;

                if (cellElem == null) {
                    if (merged && (spanRows != 1 || spanCols != 1)) {
                        merges.add(new BasicRange(startRow, col, endR, clampedEndC));
                    }
                } else if (cellElem instanceof ComposeElement) {
                    if (spanRows != 1 || spanCols != 1) {
                        merges.add(new BasicRange(startRow, col, endR, clampedEndC));
                        spanRows = rowHeights[r];
                    }

                    fillCellWithElement(sheet, startRow, col, (ComposeElement) cellElem, hl, placeHolder, edit);
                } else if (cellElem instanceof Vector) {
                    Vector<?> elemList = (Vector<?>) cellElem;
                    int elemCount = elemList.size();
                    int rr = startRow;
                    int placedRows = 0;

                    for (int i = 0; i < elemCount; ++i) {
                        Object elem = elemList.get(i);
                        if (elem instanceof ComposeElement) {
                            if (spanCols != 1) {
                                merges.add(new BasicRange(rr, col, rr, clampedEndC));
                            }

                            fillCellWithElement(sheet, rr, col, (ComposeElement) elem, null, placeHolder, edit);
                            ++rr;
                            ++placedRows;
                        } else if (elem instanceof CopyCell[][]) {
                            CopyCell[][] grid = (CopyCell[][]) elem;
                            int gRows = grid.length;
                            int gCols = grid[0].length;
                            if (containers == null) {
                                containers = new Vector<>();
                            }

                            containers.add(new BasicRange(rr, col, rr + gRows - 1, col + gCols - 1));

                            for (int ir2 = 0; ir2 < gRows; ++ir2) {
                                int cellRow = rr + ir2;
                                if (cellRow > 65535) {
                                    break;
                                }

                                for (int ic2 = 0; ic2 < gCols; ++ic2) {
                                    int cellCol = col + ic2;
                                    if (cellCol > 16383) {
                                        break;
                                    }

                                    CopyCell gCell = grid[ir2][ic2];
                                    DCellAttr gAttr = gCell.getAttribute();
                                    HyperLink gLink = gCell.getHyperLink();
                                    sheet.addCellFormat(cellRow, cellCol, gAttr, 1024);
                                    if (gAttr != null && gAttr.isMerge) {
                                        if (gCell.getRowSpan() == 0) {
                                            edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, cellRow, cellCol, cellRow, cellCol, gAttr, 1029));
                                            continue;
                                        }

                                        merges.add(new BasicRange(cellRow, cellCol, cellRow + gCell.getRowSpan() - 1, cellCol + gCell.getColumnSpan() - 1));
                                    }

                                    fillCellWithElement(sheet, cellRow, cellCol, (ComposeElement) gCell.getValue(), gLink, placeHolder, edit);
                                }
                            }

                            placedRows += grid.length;
                            rr += grid.length;
                        }
                    }

                    if (placedRows < spanRows) {
                        merges.add(new BasicRange(rr, col, rr + spanRows - placedRows - 1, clampedEndC));
                    }
                }

                if (containers != null) {
                    // keep the outer cell's format away from the area covered by nested tables
                    for (int i = containers.size() - 1; i >= 0; --i) {
                        BasicRange cont = containers.get(i);
                        int sr = cont.r0();
                        int er = cont.r1();
                        int sc = cont.c0();
                        int ec = cont.c1();
                        if (endR >= sr && startRow <= er && endC >= sc && col <= ec) {
                            if (startRow < sr) {
                                edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, startRow, col, sr - 1, endC, attr, 1029));
                            }

                            if (endR > er) {
                                edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, er + 1, col, endR, endC, attr, 1029));
                            }

                            if (sc == col && attr.hasLeftB && attr.lbType != -1) {
                                DCellAttr leftTempAttr = new DCellAttr();
                                leftTempAttr.hasLeftB = true;
                                leftTempAttr.lbType = attr.lbType;
                                leftTempAttr.lbWidth = attr.lbWidth;
                                leftTempAttr.lbColor = attr.lbColor;
                                edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, Math.max(sr, startRow), col, Math.min(er, endR), col, leftTempAttr, 1029));
                            }

                            if (ec == endC && attr.hasRightB && attr.rbType != -1) {
                                DCellAttr rightTempAttr = new DCellAttr();
                                rightTempAttr.hasRightB = true;
                                rightTempAttr.rbType = attr.rbType;
                                rightTempAttr.rbWidth = attr.rbWidth;
                                rightTempAttr.rbColor = attr.rbColor;
                                edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, Math.max(sr, startRow), endC, Math.min(er, endR), endC, rightTempAttr, 1029));
                            }
                        } else {
                            edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, startRow, col, endR, endC, attr, 1029));
                        }
                    }
                } else {
                    edit.addEdit(CellAttrUtil.setRangeAttr(sheet.getBook(), sheet, startRow, col, endR, endC, attr, 1029));
                }

                col += colWidths[c];
                if (endR > 65535 || col > 16383 || col + spanCols - 1 > 16383) {
                    break;
                }
            }

            startRow += rowHeights[r];
            if (startRow > 65535) {
                break;
            }
        }

        for (int i = merges.size() - 1; i >= 0; --i) {
            BasicRange range = merges.get(i);
            edit.addEdit(sheet.mergeCells(range.r0(), range.c0(), range.r1(), range.c1(), false, false, 5));
        }

        edit.addEdit(((SSShapeObjectManager) sheet.getShapeModel()).getAutoShapeUtil().hideAll());
        return new int[]{endRowLimit, endColLimit};
    }

    private static void fillCellWithElement(Worksheet sheet, int row, int col, ComposeElement composeElem, HyperLink hl, boolean placeHolder, ECompoundEdit edit) {
        if (composeElem == null) {
            return;
        }
        Element2 elem = getCellOfElement(composeElem);
        if (!placeHolder) {
            SharedAttrLib lib = sheet.getParent().getSharedAttrLib();
            int newIndex = lib.addAttrs(lib.getAttrs(268435470, elem.getAttrsID()), 268435470);
            int attrIndex = sheet.getAttrIndex(row, col);
            int mergedIndex = ((EditDispatcher) sheet.getBook().getLibSet()).setFontOptions(attrIndex, newIndex);
            sheet.setAttribute(row, col, sheet.getBook().getLibSet().getCellAttr(mergedIndex), 1025);
        }

        String text = SheetUtils.getPlainText(composeElem);
        Object textValue = text;

        boolean isValue;
        try {
            Object elemValue = FormulaParser2.parse(text, sheet);
            if (!(elemValue instanceof Number) && !(elemValue instanceof SheetFormula)) {
                if (elemValue instanceof String) {
                    isValue = ((String) elemValue).length() == 0;
                } else {
                    isValue = false;
                }
            } else {
                isValue = true;
            }
        } catch (FormulaParsingException e) {
            isValue = false;
        }

        if (isValue) {
            Object value = CopyHelper2.parseCellValue(text, sheet, row, col);
            if (value != textValue) {
                sheet.addCellFormat(row, col, FormulaParser2.getFormatAttr(sheet), 1024);
            }

            if (RangeOps.isSharingActive(sheet.getBook())) {
                TrackOperate.trackCount = 0;
                edit.addEdit(new ExtendEdit.OthersAttrEdit(sheet, row, col, row, col, 16249));
                TrackOperate.recordCellRange(sheet, row, col, 1, 1, value);
                edit.addEdit(new TrackOperate.MultiTrackEdit(sheet.getBook(), TrackOperate.trackCount));
                TrackOperate.trackCount = 0;
                if (value instanceof SheetFormula) {
                    FormulaCalculator.evaluateCellValue((SheetFormula) value, sheet, row, col);
                }
            }

            sheet.setCellValue(row, col, value, 1);
        } else {
            if (RangeOps.isSharingActive(sheet.getBook())) {
                TrackOperate.trackCount = 0;
                edit.addEdit(new ExtendEdit.OthersAttrEdit(sheet, row, col, row, col, 16249));
                TrackOperate.recordCellRange(sheet, row, col, 1, 1, composeElem);
                edit.addEdit(new TrackOperate.MultiTrackEdit(sheet.getBook(), TrackOperate.trackCount));
                TrackOperate.trackCount = 0;
            }

            sheet.setCellValue(row, col, !placeHolder ? composeElem : textValue, 1);
        }

        if (hl != null) {
            sheet.setHyperLink(row, col, hl, 1);
            CellFormatter.applyUnderlineFont(sheet, row, col, row, col, true, 3073);
        }
    }

    public static StringBuffer cellToText(Object value, boolean formulaMode, int row, int col, Worksheet sheet, SpreadsheetBook book, boolean zeroValue2None, boolean isLockedOrHidden) {
        if (textBuffer == null) {
            textBuffer = new StringBuffer();
        } else {
            textBuffer.setLength(0);
        }

        if (formulaMode && !isLockedOrHidden && value instanceof SheetFormula) {
            textBuffer.append(FormulaText.formulaToText((SheetFormula) value, sheet, row, col));
        } else {
            Object textObj = "";
            if (zeroValue2None && "0".equals(value)) {
                value = "";
            }

            if (value instanceof SheetFormula) {
                value = ((SheetFormula) value).getValue();
                if (value instanceof Boolean) {
                    value = String.valueOf(value).toUpperCase();
                }
            }

            if (value instanceof FormulaCommonError) {
                textObj = ((FormulaCommonError) value).getCommonErrorString();
            } else if (value instanceof Picture) {
                textObj = ((Picture) value).getImagePath();
            } else if (!(value instanceof ApplicationChart)) {
                textObj = value;
            }

            if (sheet != null && textObj != null) {
                textObj = formatCellValue(sheet, textObj, row, col);
            }

            if (textObj != null) {
                textBuffer.append(textObj);
            }
        }

        if (textBuffer.indexOf("\n") != -1 || textBuffer.indexOf("\r") != -1) {
            textBuffer.insert(0, '"');
            textBuffer.append('"');
        }

        return textBuffer;
    }

    public static void setFormulaBarText(String text) {
        if (MainApp.getInstance().getMainControl().formulaBar == null) {
            return;
        }

        String formulaBarText = text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
        MainApp.getInstance().getMainControl().formulaBar.setFormula(formulaBarText);
        CellEditorHost editor = MainApp.getInstance().getMainControl().getSsMainControl().getCellEditor();
        if (editor instanceof InCellEditor) {
            SimpleTextView formulaEdit = ((InCellEditor) editor).getCellEditor();
            MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret()
                    .moveCaret((int) formulaEdit.getCaret().getDotOffset());
        }

        if (MainApp.getInstance().getMainControl().getSsMainControl().isFormulaSelect()
                && MainApp.getInstance().getMainControl().formulaBar != null) {
            MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
        }
    }

    protected static ShapeObject[][] pasteObjects(ClipItem item, DoorsSheet currentSheet, ECompoundEdit edit) {
        ContentHolder holder = item.getAssistant();
        int[][][] roots = item.getRoots();
        if (roots == null) {
            return null;
        }
        SheetView sheetView = MainApp.getInstance().getActiveTable();
        SheetShapeController mediator;
        if (sheetView != null) {
            mediator = sheetView.getMediator();
        } else {
            mediator = null;
        }

        int[][] rootList = roots[0];
        int count = rootList.length;
        if (item.getSourceObjectType() == -1) {
            return null;
        }
        SheetContainer dataBinder = item.getDataBinder();

        for (int i = 0; i < count; ++i) {
            int[] root = rootList[i];
            if (root != null) {
                int sourceId = root[2];
                int typeId = root[3];
                int objId = root[4];
                DoorsSheet sourceSheet = dataBinder.getDoorsSheet(sourceId);
                if (typeId == 49 && ((ShapeObject) sourceSheet.getCellObject(typeId, objId)).getObjectType() == 12) {
                    AwManager.showErrorKey("w10087");
                    return null;
                }
            }
        }

        ShapeObject[] rootShapes = new ShapeObject[count];
        ShapeObject[] oldShapes = new ShapeObject[count];
        int objCount = 0;
        int oldCount = 0;

        for (int index = 0; index < count; ++index) {
            int[] root = rootList[index];
            if (root != null) {
                int sourceId = root[2];
                int typeId = root[3];
                int objId = root[4];
                DoorsSheet sourceSheet = dataBinder.getDoorsSheet(sourceId);
                if (typeId == 49) {
                    ShapeObject oldShape = (ShapeObject) sourceSheet.getCellObject(typeId, objId);
                    oldShapes[oldCount++] = oldShape;
                    if (oldShape.getObjectType() == 13 && oldShape.getDataByPointer() == null) {
                        AwManager.showErrorKey("w10087");
                        return null;
                    }

                    ColorScheme scheme = (ColorScheme) sourceSheet.getCellObject(36, (Integer) holder.getContent(22));
                    if (oldShape.isComposite()) {
                        ShapeObject[] shapes = oldShape.getObjects();
                        for (ShapeObject child : shapes) {
                            ShapeFunctions.applyColorScheme(child, scheme);
                        }
                    } else {
                        ShapeFunctions.applyColorScheme(oldShape, scheme);
                    }

                    ShapeObject tempShape;
                    int newObjId;
                    if (oldShape.getObjectType() != 3 && oldShape.getObjectType() != 14 && oldShape.getObjectType() != 9 || !item.isFromSystem()) {
                        if (!(oldShape instanceof Group) || !item.isFromSystem()) {
                            newObjId = AttrUtil.copyCellObject(sourceSheet, typeId, objId, currentSheet, 49, -1, 536870912);
                            tempShape = (ShapeObject) currentSheet.getCellObject(49, newObjId);
                        } else {
                            tempShape = CopyHelper2.copyGroup(sheetView, currentSheet, sourceSheet, item.getBinderFileName(), (Group) oldShape);
                            newObjId = currentSheet.setCellObject(49, tempShape);
                        }
                    } else {
                        tempShape = CopyHelper2.copyShape(mediator, currentSheet, oldShape, item.getBinderFileName());
                        newObjId = currentSheet.setCellObject(49, tempShape);
                    }

                    tempShape.setColumnNumber(newObjId);
                    tempShape.setApplicationType(0);
                    ShapeEditor shapeEditor = tempShape.getDataByPointer();
                    if (shapeEditor != null && shapeEditor instanceof EditorObserver) {
                        ((EditorObserver) shapeEditor).registerListener(mediator);
                    }

                    if (shapeEditor != null && shapeEditor instanceof TextObjectEditor) {
                        UndoHelper.getInstance().startCollectEdit(2);
                        ContentHolder content = (ContentHolder) holder.getContent(25, index);
                        tempShape.setPlaceHolderType(0);
                        TextObjectEditor textObjEditor = (TextObjectEditor) shapeEditor;
                        textObjEditor.setEditorType(12);
                        textObjEditor.setDefaultTextType((byte) -1);
                        SimpleTextView ewordView = textObjEditor.getEWord();
                        ComposeElement range = textObjEditor.getRange();
                        range.setSheet(currentSheet);
                        Document2 doc = ewordView.getDocument();
                        doc.getAttributeStyleManager().resetAttrMemory();
                        AttributeUtil.resetStyles(doc);
                        tempShape.setFirstPaint(true);
                        TextControl.getTextHelper().setPasteTextBox(tempShape);
                        doc.paste(content, range);
                        TextControl.getTextHelper().setPasteTextBox(null);
                        if (tempShape.isPGFreeTable() || tempShape.getObjectType() == 1) {
                            TextControl.refreshTextBox(tempShape, mediator);
                        }

                        edit.addEdit(UndoHelper.getInstance().endCollectEdit(2));
                    } else if (tempShape instanceof CompositeObject) {
                        ShapeObject[] shapesNew = ((CompositeObject) tempShape).getObjects();
                        ContentHolder[] holders = (ContentHolder[]) holder.getContent(27, index);

                        for (int idx = 0; idx < shapesNew.length; ++idx) {
                            if (shapesNew[idx] != null) {
                                ShapeEditor childEditor = shapesNew[idx].getDataByPointer();
                                if (childEditor != null && childEditor instanceof TextObjectEditor) {
                                    UndoHelper.getInstance().startCollectEdit(2);
                                    ContentHolder content = holders[idx];
                                    TextObjectEditor textObjEditor = (TextObjectEditor) childEditor;
                                    textObjEditor.setEditorType(12);
                                    textObjEditor.setDefaultTextType((byte) -1);
                                    SimpleTextView ewordView = textObjEditor.getEWord();
                                    ComposeElement range = textObjEditor.getRange();
                                    range.setSheet(currentSheet);
                                    Document2 doc = ewordView.getDocument();
                                    doc.getAttributeStyleManager().resetAttrMemory();
                                    AttributeUtil.resetStyles(doc);
                                    shapesNew[idx].setTextAttLib(TextAttrUtil.copyTextAttLib(shapesNew[idx].getShareAttLib(),
                                            shapesNew[idx].getTextAttRow(), shapesNew[idx].getTextAttLib(), true));
                                    TextControl.getTextHelper().setPasteTextBox(shapesNew[idx]);
                                    doc.paste(content, range);
                                    TextControl.getTextHelper().setPasteTextBox(null);
                                    if (shapesNew[idx].isPGFreeTable() || shapesNew[idx].getObjectType() == 1) {
                                        TextControl.refreshTextBox(shapesNew[idx], mediator);
                                    }

                                    edit.addEdit(UndoHelper.getInstance().endCollectEdit(2));
                                }
                            }
                        }
                    }

                    rootShapes[objCount++] = tempShape;
                    tempShape.setColumnNumber(newObjId);
                    tempShape.setTextSize(null);
                }
            }
        }

        ShapeHandleUtil.rebindConnectors(oldShapes, rootShapes);
        if (objCount == 0) {
            return null;
        }

        ShapeObject[] shapes = new ShapeObject[objCount];
        System.arraycopy(rootShapes, 0, shapes, 0, objCount);
        return new ShapeObject[][]{oldShapes, shapes};
    }

    public static boolean hasMergeConflict(Worksheet sheet, int startRow, int startCol, int rows, int columns) {
        if (sheet == null) {
            return false;
        }
        Vector<BasicRange> ranges = sheet.getMergeVector();
        if (ranges == null) {
            return false;
        }
        int endRow = startRow + rows - 1;
        int endCol = startCol + columns - 1;
        int size = ranges.size();

        for (int i = 0; i < size; ++i) {
            BasicRange r = ranges.get(i);
            int startRow2 = r.getStartRow();
            int startCol2 = r.getStartColumn();
            int endRow2 = r.getEndRow();
            int endCol2 = r.getEndColumn();
            if ((startRow2 < startRow || endRow2 > endRow || startCol2 < startCol || endCol2 > endCol)
                    && (startRow2 >= startRow || endRow2 >= startRow) && (startRow2 <= endRow || endRow2 <= endRow)
                    && (startCol2 >= startCol || endCol2 >= startCol) && (startCol2 <= endCol || endCol2 <= endCol)
                    && (columns != 16384 || startRow2 > startRow || endRow2 < endRow)
                    && (rows != 65536 || startCol2 > startCol || endCol2 < endCol)) {
                return true;
            }
        }

        return false;
    }
}
