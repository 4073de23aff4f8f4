/*
 * Provides static spreadsheet helpers that do four jobs: rewrite numeric cell values to match
 * their displayed number format, put pictures and charts into cells or onto the drawing layer,
 * render a range of cells into an image, and set sheet background pictures. The number helpers
 * read each cell's view attribute, format the value with NumberFormatter, parse the text back and
 * store it, then start recalculation for the touched cells. Picture insertion begins in
 * insertImage or insertImageWithBounds and goes to one of several targets: a chart, a text shape
 * being edited, a canvas, a floating shape, or an in-cell picture filled through fillRange after
 * applyDefaultCellAttrs. pastePicture moves an already pasted shape into one cell as its content.
 * Several paths save the book's reset flag, clear it while they work and restore it before
 * returning, and the insertion and paste paths finish by clearing the shared copy state.
 */
package emo.ss.model.format;

import android.widget.AbsoluteLayout;

import app.editor.EditorController;
import app.chart.view.ChartController;
import app.util.AwManager;
import app.chart.view.ChartController;
import app.editor.ShapeObject;
import app.calc.function.FunctionUtil;
import app.formula.parser.FormulaParser2;
import app.sheet.render.RangeRenderUtil;
import app.editor2.TextObjectEditor;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Rectangle;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Graphics;
import com.android.java.awt.Image;

import emo.chart.control.VChart;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.CellFactory;
import emo.commonkit.ChartUtils;
import emo.commonkit.ClassFactory;
import emo.commonkit.ShapeHelper;
import emo.commonkit.SheetUtils;
import emo.commonkit.UndoHelper;
import emo.commonkit.caption.CaptionValue;
import emo.commonkit.image.ImageKit;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.image.PictureService;
import emo.commonkit.image.PictureUtil;
import emo.commonkit.media.Media;
import emo.commonkit.media.MediaFormats;
import emo.commonkit.number.FormatResult;
import emo.commonkit.number.NumberFormatUtil;
import emo.commonkit.number.NumberFormatter;
import emo.commonkit.number.NumberUtil;
import emo.commonobj.AttrHelper;
import emo.commonobj.DCellAttr;
import emo.commonobj.Picture;
import emo.commonobj.chart.Chart;
import emo.doors.AttrUtil;
import emo.doors.BasicRange;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.DoorsWorkbook;
import emo.doors.info.SheetOptions;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.ShapeUndoEditKit;
import emo.graphics.objects.CanvasObject;
import emo.graphics.objects.SolidObject;
import emo.interfaces.ss.CellModel;
import emo.ss1.data.Formula;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.ss.calc.recalc.Recalculator;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.MultiCalculationSupport;
import emo.ss.model.copy.CopyHelper2;
import emo.ss.model.pivot.model.PivotTableUtils;
import emo.ss.pastelink.PasteLinkHelper;
import emo.ss.plugins.shape.SSShapeObjectManager;
import emo.ss.plugins.shape.SheetShapeController;
import emo.ss.plugins.shape.SheetShapeView;
import emo.ss.filter.RangeOps;
import emo.ss1.undo.UndoEdit;
import emo.system.link.pastelink.PasteLinkFlags;
import emo.system.link.pastelink.PasteLinkUtils;

import java.io.File;
import java.util.Vector;

/**
 * Has no instance state; it holds only static helpers and two nested undoable edits whose undo and
 * redo both swap stored state with the live sheet.
 */
public class NotAttribute {


    /**
     * Does nothing unless the provider, its book and the sheet vector are all non-null. When the
     * book uses cell precision, it visits every sheet, row and used column from last to first and
     * replaces each Long or Double value with the value parsed back from its formatted text. Cells
     * with no view attribute, or whose format is in the skipped group, keep their value.
     * Recalculation and the event fire afterwards whether or not the precision flag is set.
     */
    public static void reformatNumbers(PivotCellProvider pivotCellProvider) {
        if (pivotCellProvider == null) {
            return;
        }
        // The provider must be a SheetView, because the cast is not checked.
        SpreadsheetBook spreadsheetBook = ((SheetView) pivotCellProvider).getModel();
        if (spreadsheetBook == null) {
            return;
        }
        Vector<Worksheet> sheetVector = spreadsheetBook.getSheetVector();
        if (sheetVector == null) {
            return;
        }
        // With precision off, the loops are skipped and control goes straight to the recalculation
        // at the end.
        if (spreadsheetBook.isCellPrecision()) {
            int i = sheetVector.size() - 1;
            for (; i >= 0; i--) {
                Worksheet worksheet = sheetVector.get(i);
                // Rows run from getMaxDataRow() - 1 down to 0. The column bound is taken per row
                // from getRowEnd, so short rows cost fewer lookups.
                for (int j = worksheet.getMaxDataRow() - 1; j >= 0; j--) {
                    for (int k = worksheet.getRowEnd(j) - 1; k >= 0; k--) {
                        CellModel cellModel = worksheet.getCell(j, k);
                        if (cellModel == null) {
                            continue;
                        }
                        Object o = cellModel.getCellValue();
                        // Type code passed to formatValue: 1 for Long, 0 for Double, 2 for
                        // anything else. Only codes 0 and 1 are rewritten. getFormattedCellText
                        // uses the same codes.
                        int type;
                        if (o instanceof Long) {
                            type = 1;
                        } else if (o instanceof Double) {
                            type = 0;
                        } else {
                            type = 2;
                        }
                        if (type != 2) {
                            DCellAttr attr = worksheet.getViewAttribute(j, k);
                            if (attr == null) {
                                continue;
                            }
                            int index = attr.numberIndex;
                            // Number indexes 0, 4, 5, 7 and 9 leave the value as it is; break only
                            // leaves the switch, and the column loop goes on.
                            switch (index) {
                                case 0:
                                case 4:
                                case 5:
                                case 7:
                                case 9: {
                                    break;
                                }
                                // Index 10 is skipped when it has no format string or the format
                                // ends in "General". Otherwise it falls through into default with
                                // no break and is reformatted like the other indexes.
                                case 10: {
                                    String numberFormat = attr.numberFormat;
                                    if (numberFormat == null || numberFormat.endsWith("General")) {
                                        continue;
                                    }
                                }
                                default: {
                                    // Uses the same argument list as getFormattedCellText, so the
                                    // parsed text is what the cell shows for that font, those
                                    // options and the book's unit setting.
                                    FormatResult result = NumberFormatter.formatValue(type, o, attr.numberIndex, attr.numberFormat, NumberFormatUtil.getFont(worksheet, attr), NumberFormatUtil.getFormatOptions(attr), 5000, SheetOptions.isDoorsUnitSet(worksheet.getParent()));
                                    if (result == null) {
                                        continue;
                                    }
                                    // The trimmed display text is parsed as a value of this sheet
                                    // and stored. If the parser throws, the cell keeps its old
                                    // value and the scan moves to the next cell.
                                    String textTrim = result.getText().trim();
                                    try {
                                        o = FormulaParser2.parseValue(textTrim, worksheet, (short) 0);
                                        worksheet.setCellValue(j, k, o);
                                    } catch (Exception e) {
                                        continue;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs recalculation on the whole book before the event fires, so listeners see
        // recalculated values.
        Recalculator.onNaturalRecalc(spreadsheetBook);
        spreadsheetBook.getSheet().fireEvents(16777216L);
    }


    /**
     * Acts only when the attribute carries a number format with index 1, 2 or 3 and the workbook's
     * doors flag is set. For each selected range and each selected sheet, it re-parses every cell
     * through parseAndSetNumber and recalculates only the bounding box of the cells that changed.
     * For example, changes at (2,3) and (5,1) give a box of rows 2..5 and columns 1..3.
     */
    public static void applyNumberToSelection(SheetView table, DCellAttr mark) {
        if (!mark.hasNumber || (mark.numberIndex != 1 && mark.numberIndex != 2 && mark.numberIndex != 3)) {
            return;
        }
        SpreadsheetBook spreadSheetModel = table.getModel();
        if (!SheetOptions.isDoorsFlagSet(spreadSheetModel.getParent())) {
            return;
        }
        // The same row and column bounds are applied to every selected sheet, so a range selected
        // on the active sheet is rewritten on each grouped sheet too.
        Vector<BasicRange> ranges = spreadSheetModel.getSelectVector();
        int[] sheetIndexs = spreadSheetModel.getSelectSheetsIndex();
        int size = ranges.size();
        // Post-decrement walks the ranges from last to first: a size of 3 visits indexes 2, 1 and
        // 0.
        while (size-- > 0) {
            BasicRange range = ranges.get(size);
            int r1 = range.getStartRow(), c1 = range.getStartColumn(), r2 = range.getEndRow(), c2 = range.getEndColumn();
            for (int k = 0; k < sheetIndexs.length; k++) {
                Worksheet sheet = spreadSheetModel.getSheetFromIndex(sheetIndexs[k]);
                // collects the bounds of all cells whose value was rewritten
                BasicRange changed = new BasicRange();
                for (int i = r1; i <= r2; i++) {
                    for (int j = c1; j <= c2; j++) {
                        if (parseAndSetNumber(sheet, i, j)) {
                            expandRange(changed, i, j);
                        }
                    }
                }
                // A start row of -1 means no cell was reported changed, since expandRange treats
                // -1 as unset. In that case no recalculation is requested for this sheet.
                if (changed.getStartRow() != -1) {
                    Recalculator.onRangeChanged(spreadSheetModel, sheet, changed.getStartRow(), changed.getStartColumn(),
                            changed.getEndRow(), changed.getEndColumn());
                }
            }

        }
        // Refreshes the formula bar for the active cell so it shows the rewritten value.
        MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(table.getActiveRow(), table.getActiveColumn(), null);
    }


    /**
     * Returns true when an edit of the single cell must not go ahead, and false when it may. The
     * checks run in a fixed order and the first match decides. Chart sheets and cells inside a
     * multi-calculation range block without a message. Pivot overlap and AttrHelper values block
     * with their own message keys. Media and other non-null values ask through showErrorKey, and a
     * non-zero answer blocks. The remaining paths depend on canEditRangeSilently.
     */
    public static boolean isEditBlocked(Worksheet sheet, int row, int col) {
        String message;
        // The value is read once, before the checks, and reused by the instanceof and null tests
        // below.
        Object cellVaule = sheet.getCellValue(row, col);
        // These first two conditions return straight away, so none of the later prompts are shown
        // for them.
        if (sheet.getSheetChartFlag() || MultiCalculationSupport.checkCellInRange(sheet, row, col)) {
            return true;
        } else if (PivotTableUtils.overlapsAnyPivot(sheet, row, col, row, col)) {
            message = "w10941";
        } else if (cellVaule instanceof AttrHelper) {
            message = "w10505";
        } else if (cellVaule instanceof Media) {
            // A zero answer lets the media cell be replaced. Any media that is playing is disposed
            // first, then the method returns false.
            if (AwManager.showErrorKey("w20121") != 0) {
                return true;
            } else {
                if (MediaFormats.isPlaying()) {
                    MediaFormats.dispose(sheet.getBook());
                }
                return false;
            }
        } else if (cellVaule != null && AwManager.showErrorKey("w20121") != 0) {
            return true;
        } else if (!RangeOps.canEditRangeSilently(sheet, row, col, row, col, true)) {
            return false;
        } else {
            message = "w10255";
        }
        // Shared exit for the pivot, AttrHelper and final branches: shows the chosen message and
        // blocks.
        AwManager.showErrorKey(message);
        return true;
    }


    /**
     * False for null and for paths that exist but are not regular files, such as directories.
     */
    static boolean isExistingFile(File file) {
        return file != null && file.isFile();
    }


    /**
     * Accepts the string only when a picture service exists and returns metadata for it. In every
     * other case, a null string included, it shows one error message and returns false.
     */
    public static boolean isValidPicture(String valueStr) {
        PictureService server = PictureUtil.getPictureService();
        if (valueStr == null || server == null || server.getMetedata(valueStr) == null) {
            AwManager.showErrorKey("w10418");
            return false;
        }
        return true;
    }

    /**
     * Finds the rows and columns from the top-left corner that fill a 209 by 208 area and renders
     * them. Hidden rows and columns count as zero size, and the scans stop at 65536 rows and 16384
     * columns. Returns null for a null sheet.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    private static Image createSheetSnapshot(final SheetView table, final Worksheet sheet) {
        if (sheet == null) {
            return null;
        }
        int rh = 0;
        int length = 0;
        // The count includes the row that crosses the 208 limit. With 20-unit rows the loop stops
        // after 11 rows at a total of 220, giving length 11.
        for (int i1 = 0; rh < 208 && i1 < 65536; i1++) {
            int t_ = getVisibleRowHeight(sheet, i1);
            length++;
            rh += t_;
        }
        int widths = 0, length1 = 0;
        for (int i = 0; widths < 209 && i < 16384; i++) {
            int t_ = getVisibleColumnWidth(sheet, i);
            length1++;
            widths += t_;
        }
        // Turns the count into the last row index (11 rows become index 10). If every scanned row
        // had zero height, the range shrinks to row 0. Columns below follow the same rule.
        if (rh > 0) {
            length--;
        } else {
            length = 0;
        }
        if (widths > 0) {
            length1--;
        } else {
            length1 = 0;
        }
        // Rows go in as endRow and columns as endColumn, with the pixel size given as width 209
        // and height 208.
        return renderRangeImage(table, sheet, 0, 0, length, length1, 209, 208);
    }


    /**
     * Builds a LinkRangeValue model for the given cell block of the sheet's book and paints it,
     * headers included, into a new image of the requested pixel size. The range bounds are
     * inclusive indexes that are passed straight to the model.
     */
    public static Image renderRangeImage(SheetView table, Worksheet sheet,
                                     int startRow, int startColumn, int endRow, int endColumn, int width, int height) {
        // The model class is created by name through ClassFactory, so its constructor must accept
        // the sheet ID followed by the four bounds.
        LinkRangeModel model = (LinkRangeModel) ClassFactory.newInstance(
                "emo.ss.model.data.LinkRangeValue", sheet.getID(), startRow, startColumn, endRow, endColumn);
        model.setBookName(sheet.getBook().getBookName());
        model.setHasHeader(true);
        model.setDisplay(true);
        // A new image is made on each call, so callers own it and can keep it.
        com.android.java.awt.image.BufferedImage image = new com.android.java.awt.image.BufferedImage(width, height, 2);
        final Graphics graphics = (Graphics2D) image.getGraphics().create();
        Rectangle bound = new Rectangle(0, 0, width, height);
        // Clears the whole image to white first, so any part the range does not cover stays white.
        graphics.setColor(Color.white);
        graphics.fillRect(bound.x, bound.y, bound.width, bound.height);
        // These render modes are static settings, and they are set just before paintRangeInRect so
        // it paints in picture-preview mode.
        RangeRenderUtil.setPreviewMode(false);
        RangeRenderUtil.setPreviewPictureMode(true);
        RangeRenderUtil.paintRangeInRect(sheet.getBook(), graphics, bound, model, false);
        return image;
    }


    /**
     * Writes the fixed set of extended attributes that in-cell picture paths apply before they
     * fill a picture into a cell. Only the first value depends on textCell, taking 5 for a text
     * cell and 4 otherwise.
     */
    public static void applyDefaultCellAttrs(final Worksheet sheet, final int row, final int col, final boolean textCell) {
        // The values are written one attribute at a time, and each call sets only its own
        // attribute index for this cell.
        sheet.setExtAttrIndex(row, col, 16251, textCell ? 5 : 4);
        sheet.setExtAttrIndex(row, col, 16259, 100);
        sheet.setExtAttrIndex(row, col, 16252, 0);
        sheet.setExtAttrIndex(row, col, 16257, 100);
        sheet.setExtAttrIndex(row, col, 16254, 0);
        sheet.setExtAttrIndex(row, col, 16256, 0);
        sheet.setExtAttrIndex(row, col, 16255, 0);
        sheet.setExtAttrIndex(row, col, 16253, 0);
        // Unlike the calls above, the last call uses the overload with a trailing 1.
        sheet.setExtAttrIndex(row, col, 16258, 100, 1);
    }


    /**
     * Rounds the value to as many decimals as the cell's format shows. It returns NaN when the
     * sheet is null, the cell has no view attribute, or the number index is not 1, 2, 3 or 11, so
     * callers must test with Double.isNaN.
     */
    public static double roundToDisplayPrecision(final Worksheet sheet, final int row, final int col, double value) {
        DCellAttr attr;
        if (sheet == null) {
            attr = null;
        } else {
            attr = sheet.getViewAttribute(row, col);
        }
        if (attr != null) {
            if (!(attr.numberIndex == 1
                    || attr.numberIndex == 2
                    || attr.numberIndex == 3
                    || attr.numberIndex == 11)) {
                return Double.NaN;
            }
            // The format string must be non-null here, because countTrailingZeros calls methods on
            // it. For example, format "0.000" gives 3, and 2.71828 rounds to 2.718.
            int precision = countTrailingZeros(attr.numberFormat);
            return NumberUtil.round(value, precision);
        }
        return Double.NaN;
    }



    /**
     * Adds the picture as a floating shape whose top-left corner sits on the cell. It returns the
     * compound edit without recording it. With a null picture it reuses the controller's solid
     * object 0 and loads the image from the path. Otherwise it inserts a slimmed clone of the
     * given picture and copies the cell's hyperlink onto the new shape. A null path shows an error
     * and returns null.
     */
    public static UndoEdit2 insertPictureAtCell(SheetView table, Picture picture, final String imagePath,
                                                final int row, final int col, boolean alignToCell) {
        if (imagePath == null) {
            AwManager.showErrorKey("w10597");
            return null;
        }
        Worksheet sheet = table.getActiveSheet();
        DoorsSheet doorsSheet = sheet.getAuxSheet();
        table.selectShapeSheet(sheet.getID());
        // Editing mode is switched off only when the formula bar is shown.
        if (SheetOptions.isShowFormulaBar()) {
            table.setEditingMode(false);
        }
        // cx and cy become the space from the cell's on-screen offset to the region's right and
        // bottom edges. This is the room used to shrink the picture below.
        int regionViewId = table.getActiveRegionViewID();
        int vy = table.computeRowOffset(regionViewId, row, false);
        int vx = table.computeColumnOffset(regionViewId, col, false);
        // On a chart sheet the offsets are treated as zero, so the whole region counts as free
        // space.
        if (sheet.getSheetChartFlag()) vx = vy = 0;
        int cx = table.getColumnEdge(regionViewId, true);
        int cy = table.getRowEdge(regionViewId, true);
        cx -= vx;
        cy -= vy;
        Picture pictureCopy;
        ShapeObject object;
        // Path for the null picture: the solid object from the controller is reused. It gets a new
        // Picture when it holds none, or the path of its existing one is replaced.
        if (picture == null) {
            object = table.getMediator().getSolidObject(0);
            pictureCopy = (Picture) (object.getDataByPointer());
            if (pictureCopy == null) {
                pictureCopy = new Picture(imagePath);
                object.setDataByPointer(pictureCopy);
            } else {
                pictureCopy.setImagePath(imagePath);
            }
            object.setCellPosition(1);
        } else {
            // The source picture is slimmed, then cloned into this sheet, so the new shape does
            // not share the caller's Picture.
            picture.slim();
            object = table.getMediator().getSolidObject((Picture) picture.clone(doorsSheet, -1, doorsSheet, -1, 0));
            pictureCopy = (Picture) object.getDataByPointer();
            pictureCopy.setSolidObjectProperty(object);
            // Moves the cell's hyperlink onto the shape when that extended attribute holds a valid
            // index.
            int linkIndex = sheet.getExtAttrIndex(row, col, 32715);
            if (AttrUtil.isValidIndex(linkIndex)) {
                object.setHyperLinkPointer(linkIndex);
            }
        }
        // The default alias is the file name without folder and extension: "/pics/photo.png" gives
        // "photo", and a name with no dot is kept whole.
        if (pictureCopy.getPictureAlias(doorsSheet) == null) {
            int index = imagePath.lastIndexOf(".");
            pictureCopy.setPictureAlias(doorsSheet,
                    imagePath.substring(imagePath.lastIndexOf(File.separator) + 1, index == -1 ? imagePath.length() : index));
        }
        pictureCopy.setISheet(doorsSheet);

        // The basic size is multiplied by zoom so it can be compared with the screen-pixel room in
        // cx and cy. It is divided by zoom again when the bounds are stored.
        float pw = pictureCopy.getBasicWidth();
        float ph = pictureCopy.getBasicHeight();
        float z = table.getZoom();
        pw *= z;
        ph *= z;
        // shrink the picture to the visible area, keeping its aspect ratio
        if (cx >= 0 && cy >= 0 && alignToCell && (pw > cx || ph > cy)) {
            // Scales by the smaller ratio to keep the aspect. For example, pw 400, ph 200, cx 200,
            // cy 300: only the width exceeds, so rx is 0.5 and the size becomes 200 by 100.
            float rx = cx / pw;
            float ry = cy / ph;
            if (pw > cx && ph > cy) {
                if (rx <= ry) {
                    pw = cx;
                    ph = ph * rx;
                } else {
                    pw = pw * ry;
                    ph = cy;
                }
            } else if (pw > cx) {
                pw = cx;
                ph = ph * rx;
            } else if (ph > cy) {
                pw = pw * ry;
                ph = cy;
            }
        }
        // The x position is the total width of the columns left of col, and the y position is the
        // total height of the rows above row, both in model units.
        float lx = SheetLayoutUtil.getColumnRangeWidth(sheet, 0, col - 1);
        // In right-to-left sheets x is mirrored, so the picture's right edge lines up with the
        // cell.
        if (sheet.getRightToLeftForTable()) lx = sheet.getTotalColumnWidth() - lx - pw / z;
        object.setBounds(lx, SheetLayoutUtil.getRowRangeHeight(sheet, 0, row - 1),
                pw / z, ph / z);
        // The state edit stores the current selection before it is cleared, so undo can restore
        // that selection together with removing the shape.
        SheetShapeController mediator = table.getMediator();
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator, mediator.getSelectedObjects(), null);
        mediator.deSelectAll();
        UndoEdit2 edit2 = mediator.addObject(object);
        edit.addEdit(edit2);
        // The change event is fired after addObject, so listeners see the shape already in the
        // model.
        mediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator.getView(), object, false));
        // Selecting the new shape and showing its name in the formula bar happens only when the
        // formula bar is shown.
        if (SheetOptions.isShowFormulaBar()) {
            MainApp.getInstance().getMainControl().formulaBar.setAddress(ShapeHelper.getShapeName(object));
            mediator.select(object, true);
            object.setSelected(mediator.getView(), true);
            mediator.synchronizeState(object);
        }
        // The copy state is cleared and the edit ended before it is returned; the caller decides
        // whether to record it.
        CopyHelper2.clearCopyState();
        edit.end();
        return edit;
    }


    /**
     * Hidden columns count as width 0, so size sums skip them.
     */
    private static int getVisibleColumnWidth(final Worksheet sheet, final int column) {
        if (sheet.isColumnHide(column)) {
            return 0;
        }
        return sheet.getColumnWidth(column);
    }


    /**
     * Hidden rows count as height 0, so size sums skip them.
     */
    private static int getVisibleRowHeight(final Worksheet sheet, final int row) {
        if (sheet.isRowHide(row)) {
            return 0;
        }
        return sheet.getRowHeight(row);
    }



    /**
     * Counts the zeros in the run that starts at the first ".0" in the string. "#,##0.00" gives 2,
     * and "0.#0" gives 0 because ".0" never occurs. A null string throws.
     */
    private static int countTrailingZeros(final String valueStr) {
        int index = valueStr.indexOf(".0");
        if (index == -1) {
            return 0;
        }
        int count = 0;
        // Moves from the dot to the first zero, which is known to be '0' because of the ".0"
        // match.
        index++;
        while (index < valueStr.length() && valueStr.charAt(index) == '0') {
            count++;
            index++;
        }
        return count;
    }

    /**
     * Undo and redo both swap the stored cell model with the one now in the sheet. For example, if
     * it is built while cell A is present and B is then set, undo puts A back and keeps B, and
     * redo puts B back and keeps A. So it must be created before the cell is changed.
     */
    static class InsertChartEdit extends EAbstractUndoableEdit {
        ApplicationChart chartSource;
        Worksheet sheet;
        int row;
        int col;
        /**
         * The cell model that the next undo or redo puts back; it starts as the cell present at
         * construction time.
         */
        CellModel cell;

        /**
         * Takes a snapshot of the current cell model, which may be null for an empty cell.
         */
        InsertChartEdit(ApplicationChart chartSource, Worksheet sheet, int row, int col) {
            this.chartSource = chartSource;
            this.sheet = sheet;
            this.row = row;
            this.col = col;
            cell = sheet.getCell(row, col);
        }

        public InsertChartEdit(Worksheet sheet, int row, int col) {
            this(null, sheet, row, col);
        }

        /**
         * One swap serves both directions. Shared series-range state is cleared afterwards so
         * nothing computed for the old cell is reused.
         */
        private void undoOrRedo() {
            final CellModel old = sheet.getCell(row, col);
            sheet.setCell(row, col, cell);
            cell = old;
            SeriesRangeBuilder.clearSharedState();
        }

        /**
         * Drops the sheet and cell references, so the edit must not be undone or redone after
         * clear.
         */
        @Override
        public void clear() {
            cell = null;
            sheet = null;
            super.clear();
        }

        /**
         * Swaps only when the base class accepts the redo; otherwise it reports failure and
         * changes nothing.
         */
        @Override
        public boolean redo() {
            if (!super.redo())
                return false;
            undoOrRedo();
            return true;
        }

        /**
         * Swaps only when the base class accepts the undo; otherwise it reports failure and
         * changes nothing.
         */
        @Override
        public boolean undo() {
            if (!super.undo())
                return false;
            undoOrRedo();
            return true;
        }
    }

    /**
     * Grows the bounds to include (row, col), treating -1 in any field as unset. Starting from
     * (-1,-1,-1,-1), adding (4,2) gives rows 4..4 and columns 2..2, and then adding (1,5) gives
     * rows 1..4 and columns 2..5.
     */
    private static void expandRange(final BasicRange bounds, final int row, final int col) {
        final int startRow = bounds.getStartRow();
        final int startColumn = bounds.getStartColumn();
        final int endRow = bounds.getEndRow();
        final int endColumn = bounds.getEndColumn();
        bounds.set((startRow == -1 || startRow > row) ? row : startRow,
                (startColumn == -1 || startColumn > col) ? col : startColumn,
                (endRow == -1 || endRow < row) ? row : endRow,
                (endColumn == -1 || endColumn < col) ? col : endColumn);
    }

    /**
     * Turns the pasted shape in shapes[0] into the content of one target cell and returns the
     * compound edit. The array must have at least one element. Type 0 is handled as an image, type
     * 3 as a chart cloned from the same book, and type 8 only when it sits on the target sheet.
     * For any other type, only the content and relink edits are collected. On every exit after the
     * table check, thrown errors included, the book's reset flag is restored.
     */
    public static UndoEdit2 pastePicture(SpreadsheetBook book, Worksheet fromSheet, Worksheet toSheet, int row, int col, ShapeObject[] shapes, int selMode) {
        if (book == null) {
            return null;
        }
        String msgKey;
        // A protected target skips everything below and reaches the shared message at the end.
        if (book.isProtected(toSheet, row, col, 1, 1)) {
            msgKey = "w11392";
        } else {
            // A merged target is redirected to the merge's top-left cell, so every later step uses
            // that anchor.
            BasicRange merged = toSheet.getMergeCell(row, col);
            if (merged != null) {
                row = merged.getStartRow();
                col = merged.getStartColumn();
            }
            // isEditBlocked shows its own messages, so this path returns silently.
            if (isEditBlocked(toSheet, row, col)) {
                return null;
            }
            // A source sheet ID of 100000 or more may be pasted only onto that same sheet.
            if (fromSheet.getID() >= 100000) {
                if (fromSheet.getID() != toSheet.getID()) {
                    msgKey = "c10691";
                    AwManager.showErrorKey(msgKey);
                    return null;
                }
            }
            // Needs the active table for its shape controller and for the selection and scrolling
            // done after the paste.
            SheetView table = MainApp.getInstance().getActiveTable();
            if (table == null) {
                AwManager.showErrorKey("w10562");
                return null;
            }
            SheetShapeController mediator = table.getMediator();
            // The flag is saved before it is cleared, and each return below restores this saved
            // value.
            boolean wasResetFlagSet = book.getResetFlag();
            book.resetFlag(false);
            boolean paintRedraw = false;
            // paintRedraw turns true only once a cell has been filled, and only then is the view
            // scrolled to it, in both the normal and the error path.
            try {
                // For images the book is asked first whether the operation is allowed on this one
                // cell; a non-null answer cancels the paste.
                if (shapes[0].getObjectType() == 0
                        && book.canOperate(new Worksheet[]{toSheet}, new BasicRange[]{new BasicRange(row, col, row, col)}, 27, 0) != null) {
                    book.resetFlag(wasResetFlagSet);
                    return null;
                }
                ECompoundEdit edit = new ECompoundEdit();
                // 粘贴覆盖原表格的内容
                edit.addEdit(new UndoEdit.RangeContentEdit(toSheet, row, col, row, col, 1));
                // Relinking of paste links is recorded after the content snapshot, so undo handles
                // them in reverse order.
                edit.addEdit(PasteLinkHelper.createRelinkEdit(toSheet.getAuxSheet(), fromSheet.getAuxSheet(), shapes, row, col));
                // get paste or paste link pictures.
                UndoEdit2 edit2;
                if (shapes[0].getObjectType() == 0) { // image
                    Object value = toSheet.getCellValue(row, col);// 将image放进cell，需要先移除cell的内容
                    if (value != null) {
                        edit.addEdit(toSheet.clearRangeValue(row, col, row, col, 5));
                    }
                    Picture picture = (Picture) (shapes[0].getDataByPointer());
                    // A picture with no file path is saved from a rendering of the shapes to a
                    // temporary image, and its alias comes from that file name.
                    String picPath = picture.getImagePath();
                    if (picPath == null) {
                        picPath = ImageToFile.saveTempImage(ShapeHelper.renderObjects(shapes, true)); //暂存图片
                        picture = new Picture(picPath);
                        picture.setISheet(toSheet.getAuxSheet());
                        int index = picPath.lastIndexOf(File.separator);
                        int index2 = picPath.lastIndexOf(".");
                        if (picture.getPictureAlias(toSheet.getAuxSheet()) == null) {
                            picture.setPictureAlias(toSheet.getAuxSheet(),
                                    picPath.substring(index + 1, index2 == -1 ? picPath.length() : index2));
                        }
                    } else {
                        // A picture with a path is cloned into the target sheet and given a view
                        // size equal to the visible size of the cell or its merged range.
                        picture = (Picture) picture.clone(fromSheet.getAuxSheet(), -1, toSheet.getAuxSheet(), -1, 0);
                        picture.slim();
                        // Hidden columns and rows add nothing. For example, merged columns of
                        // widths 60, hidden and 80 give a width of 140.
                        BasicRange range = SheetLayoutUtil.findMergedRange(toSheet, row, col);
                        int pw = 0;
                        if (range != null) {
                            for (int i = range.getStartColumn(), end = range.getEndColumn(); i <= end; i++) {
                                pw += (toSheet.isColumnHide(i) ? 0 : toSheet.getColumnWidth(i));
                            }
                        } else {
                            pw = toSheet.getColumnWidth(col);
                        }
                        int ph = 0;
                        if (range != null) {
                            for (int j = range.getStartRow(), end = range.getEndRow(); j <= end; j++) {
                                ph += (toSheet.isRowHide(j) ? 0 : toSheet.getRowHeight(j));
                            }
                        } else {
                            ph = toSheet.getRowHeight(row);
                        }
                        picture.setViewDimension(0, 0, pw, ph);
                    }
                    picture.saveSolidObjectProperty(shapes[0]);
                    // A valid hyperlink moves from the shape to the cell attribute and is then
                    // removed from the shape.
                    int linkIndex = shapes[0].getHyperLinkPointer();
                    if (AttrUtil.isValidIndex(linkIndex)) {
                        toSheet.setExtAttrIndex(row, col, 32715, linkIndex, 1);
                        shapes[0].setHyperLinkByPointer(null); //删除掉粘贴后的 shape 上的hyperlink
                    }
                    mediator.select(shapes[0], true);
                    // The deleting flag is on only while the pasted shape is deleted, so
                    // paste-link code can tell this removal from a normal delete.
                    PasteLinkFlags.setDeleting(true);
                    edit.addEdit(mediator.deleteSelectObjects());
                    PasteLinkFlags.setDeleting(false);
                    // Calc modes 1 and 2 make the cell a text cell for applyDefaultCellAttrs.
                    int screenType = SheetOptions.getCalcMode();
                    boolean textCell = (screenType == 1 || screenType == 2);
                    applyDefaultCellAttrs(toSheet, row, col, textCell);

                    // The picture becomes the cell value. Links and recalculation are then updated
                    // for that single cell, and the cell is selected.
                    edit.addEdit(toSheet.fillRange(row, col, 1, 1, picture, 5));
                    PasteLinkHelper.updateLinksInRange(row, col, 1, 1, toSheet);
                    Recalculator.onRangeChanged(toSheet.getBook(), toSheet, row, col, row, col);
                    table.setActiveSheet(toSheet.getID());
                    table.setSelectRange(new BasicRange(row, col, row, col));
                    paintRedraw = true;
                } else if (shapes[0].getObjectType() == 3) {
                    ShapeObject oldShape = shapes[0];
                    // Charts are moved into a cell only when the shape's book name matches the
                    // target book; otherwise the user sees an error.
                    if (oldShape.getShapeByPointer().getBookName().equals(book.getBookName())) {
                        Object value = toSheet.getCellValue(row, col);// 将chart放进cell，需要先移除cell的内容
                        if (value != null) {
                            toSheet.getBook().clearRangeValue(toSheet, row, col, row, col, edit, 4);
                        }
                        mediator.select(shapes[0], true);
                        PasteLinkFlags.setDeleting(true);
                        edit2 = mediator.deleteSelectObjects();
                        PasteLinkFlags.setDeleting(false);
                        if (edit2 == null) {
                            book.resetFlag(wasResetFlagSet);
                            return null;
                        }
                        edit.addEdit(edit2);
                        ApplicationChart chart = (ApplicationChart) oldShape.getDataByPointer();
                        // The chart is cloned into the target sheet with the same index, and that
                        // index is used to look it up again after the cell is set.
                        ApplicationChart chart1 = (ApplicationChart) chart.clone(oldShape.getCellObjectSheet(), chart.getIndex(), toSheet.getAuxSheet(), chart.getIndex(), 0);
                        // A hidden target row is shown again so the chart cell can be seen.
                        if (toSheet.isRowHide(row)) {
                            edit.addEdit(toSheet.setRowHide(row, false, 5));
                        }
                        // This edit must be created before setCell below, because its constructor
                        // takes a snapshot of the cell that undo will put back.
                        edit.addEdit(new InsertChartEdit(toSheet, row, col));
                        CellModel model = toSheet.getCell(row, col), model1;
                        if (model == null) {
                            model1 = CellFactory.createCell(chart1);
                        } else {
                            model1 = model.setCellValue(chart1);
                        }
                        // An existing cell model gets the chart as its value; an empty cell gets a
                        // new model built from the chart.
                        toSheet.setCell(row, col, model1, 1025);
                        Chart chart2 = (Chart) toSheet.getAuxSheet().getCellObject(chart1.getIndex(), 0);
                        // The chart object stored in the sheet is saved through the workbook's
                        // main save right after it is placed.
                        chart2.justSave(toSheet.getParent().getMainSave(), toSheet.getAuxSheet(), chart1.getIndex(), 0, false, 0);
                        Recalculator.onRangeChanged(toSheet.getBook(), toSheet, row, col, row, col);
                        // Column width and row height are fitted to the chart only where the user
                        // has not set them by hand. The row height is then raised by one more
                        // unit.
                        if (!(toSheet.isColumnManualModify(col))) {
                            edit.addEdit(toSheet.configColumnWidth(col, row, col, row, 5));
                        }
                        if (!(toSheet.isRowManualModify(row))) {
                            edit.addEdit(toSheet.configRowHeight(row, row, true));
                            edit.addEdit(toSheet.setRowHeight(row, toSheet.getRowHeight(row) + 1, true));
                        }
                        // Hiding the auto-shapes is added to the same compound edit, so a single
                        // undo reverses it with the paste.
                        edit.addEdit(((SSShapeObjectManager) toSheet.getShapeModel()).getAutoShapeUtil().hideAll());
                        table.setActiveSheet(toSheet.getID());
                        table.setSelectRange(new BasicRange(row, col, row, col));
                        paintRedraw = true;
                    } else {
                        msgKey = "w10562";
                        AwManager.showErrorKey(msgKey);
                        book.resetFlag(wasResetFlagSet);
                        return null;
                    }
                } else if (shapes[0].getObjectType() == 8) {
                    // This branch needs the shape's own sheet to be the target sheet, and unlike
                    // the chart branch it clones nothing.
                    Worksheet shapeSheet = (Worksheet) shapes[0].getCellObjectSheet().getMainSheet();
                    if (shapeSheet.getID() == toSheet.getID()) {
                        Object value = toSheet.getCellValue(row, col);// 将chart放进cell，需要先移除cell的内容
                        if (value != null) {
                            toSheet.getBook().clearRangeValue(toSheet, row, col, row, col, edit, 4);
                        }
                        mediator.select(shapes[0], true);
                        PasteLinkFlags.setDeleting(true);
                        edit2 = mediator.deleteSelectObjects();
                        PasteLinkFlags.setDeleting(false);
                        if (edit2 == null) {
                            book.resetFlag(wasResetFlagSet);
                            return null;
                        }
                        edit.addEdit(edit2);
                        edit.addEdit(new InsertChartEdit(toSheet, row, col));
                        toSheet.getCell(row, col);
                        Recalculator.onRangeChanged(toSheet.getBook(), toSheet, row, col, row, col);
                        edit.addEdit(((SSShapeObjectManager) toSheet.getShapeModel()).getAutoShapeUtil().hideAll());
                        table.setActiveSheet(toSheet.getID());
                        table.setSelectRange(new BasicRange(row, col, row, col));
                        paintRedraw = true;
                    } else {
                        msgKey = "w10562";
                        AwManager.showErrorKey(msgKey);
                        book.resetFlag(wasResetFlagSet);
                        return null;
                    }
                }
                // Clean-up shared by all branches: ends the edit, clears the copy and paste-link
                // flags, refreshes, fires the event and restores the reset flag.
                edit.end();
                CopyHelper2.clearCopyState();
                PasteLinkUtils.setPasteEnabled(false);
                PasteLinkUtils.setPasteObjectFlag(false);
                table.refreshView();
                book.getSheet().fireEvents(4194304L);
                book.resetFlag(wasResetFlagSet);
                if (paintRedraw) {
                    table.scrollToCell(table.getActiveRegionViewID(), row, col);
                }
                return edit;
            } catch (Throwable t) {
                // On any error the flag is restored and the view scrolled if a cell was already
                // filled, then the error is thrown again.
                book.resetFlag(wasResetFlagSet);
                if (paintRedraw)
                    table.scrollToCell(table.getActiveRegionViewID(), row, col);
                throw t;
            }

        }
        // Reached only from the protected-cell branch.
        AwManager.showErrorKey(msgKey);
        return null;
    }


    /**
     * Same as insertImageIntoSheet with 8 as objectFlag.
     */
    public static UndoEdit2 insertImage(final PivotCellProvider pivotCellProvider, final String valueStr, final Worksheet sheet, final int row, final int col, final boolean moveToCell, final boolean alignToCell) {
        return insertImageIntoSheet(pivotCellProvider, valueStr, sheet, row, col, moveToCell, alignToCell, 8);
    }


    /**
     * Inserts the image at the first target that applies. The targets are a chart controller, a
     * text shape being edited, the current canvas, a floating picture, or an in-cell picture.
     * Returns the edit for the caller to record, or null when nothing was inserted, when the book
     * is null or when a check fails. The provider must be a SheetView.
     */
    public static UndoEdit2 insertImageIntoSheet(final PivotCellProvider pivotCellProvider, final String valueStr, final Worksheet sheet, final int row, final int col,
                                                 final boolean moveToCell, final boolean alignToCell, final int objectFlag) {
        SpreadsheetBook book = sheet.getBook();
        if (book != null) {
            SheetView table = (SheetView) pivotCellProvider;
            EditorController mediator = table.getChartMediator();
            // Chart target: the controller's solid object gets the picture and is placed at (3,
            // 3).
            if (mediator instanceof ChartController) {
                GraphicsMediator chartController = (ChartController) mediator;
                ShapeObject shapeObject = mediator.getSolidObject(0);
                Picture picture = (Picture) (shapeObject.getDataByPointer());
                if (picture == null) {
                    picture = new Picture(valueStr);
                    shapeObject.setDataByPointer(picture);
                } else {
                    picture.setImagePath(valueStr);
                }
                DoorsSheet auxSheet = book.getDoorsSheet(sheet.getID());
                picture.setISheet(auxSheet);
                Dimension dimension = new Dimension(picture.getBasicWidth(), picture.getBasicHeight());
                AbsoluteLayout chart = (VChart) ChartUtils.getActiveChartWithOptions(false, false);
                if (chart != null) {
                    int cw = chart.getWidth();
                    int ch = chart.getHeight();
                    // A side larger than the active chart is set to the chart size minus 6,
                    // leaving 3 on each side. A 500-wide picture in a 300-wide chart becomes 294
                    // wide, while a 299-wide picture stays as it is.
                    if (dimension.width > cw) {
                        dimension.width = cw - 6;
                    }
                    if (dimension.height > ch) {
                        dimension.height = ch - 6;
                    }
                }
                shapeObject.setBounds(3.0F, 3.0F, dimension.width, dimension.height);
                // The selection before insertion is stored, then cleared, so undo restores it.
                ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(chartController, chartController.getSelectedObjects(), null);
                chartController.deSelectAll();
                edit.addEdit(chartController.addObject(shapeObject));
                CopyHelper2.clearCopyState();
                edit.end();
                chartController.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(chartController.getView(), shapeObject, false));
                if (SheetOptions.isShowFormulaBar()) {
                    MainApp.getInstance().getMainControl().formulaBar.setAddress(ShapeHelper.getShapeName(shapeObject));
                    chartController.select(shapeObject, true);
                    chartController.synchronizeState(shapeObject);
                }
                return edit;

            } else {
                // While exactly one shape is being edited, the picture goes into its text editor.
                // For a group, the first expanded member is used.
                ShapeObject[] s = mediator.getSelectedObjects();
                if ((mediator.getView().isEditing())
                        && (s.length == 1)) {
                    ShapeObject mainShape = s[0];
                    if (s[0].isGroup()) {
                        mainShape = ShapeHelper.expandObjects(new ShapeObject[]{s[0]})[0];
                    }
                    if (mainShape.getDataByPointer() instanceof TextObjectEditor) {
                        ((TextObjectEditor) (mainShape.getDataByPointer())).getEWord().getMediator().insertPicture(valueStr);
                    }
                    // Returns null whether or not the shape held a text editor, so nothing is
                    // recorded.
                    return null;
                } else {
                    // With a current canvas, the picture is added to it at its basic size, and the
                    // canvas edit is returned.
                    CanvasObject canvas = table.getMediator().getCurrentCanvas();
                    if (canvas != null) {
                        ShapeObject shapeObject = table.getMediator().getSolidObject(0);
                        Picture picture = (Picture) (shapeObject.getDataByPointer());
                        if (picture == null) {
                            picture = new Picture(valueStr);
                            shapeObject.setDataByPointer(picture);
                        } else {
                            picture.setImagePath(valueStr);
                        }
                        DoorsSheet docSheet = book.getDoorsSheet(sheet.getID());
                        picture.setISheet(docSheet);
                        Dimension dimension = new Dimension(picture.getBasicWidth(), picture.getBasicHeight());
                        shapeObject.setSize(dimension.width, dimension.height);
                        return CanvasUtil.addShapeToCanvas(table.getMediator(), shapeObject, canvas);
                    }
                }
            }
            // Only the paths below check the picture through the picture service; the chart, text
            // and canvas paths above do not.
            if (!isValidPicture(valueStr)) {
                return null;
            }

            // The reset flag is cleared for the insertion and restored in finally on every return.
            boolean resetFlag = book.getResetFlag();
            book.resetFlag(false);
            try {
                if (valueStr == null) {
                    AwManager.showErrorKey("w10597");
                    return null;
                }
                UndoEdit2 edit = null;
                // Chart sheets, or calls with moveToCell false, get a floating picture instead of
                // an in-cell one.
                if (sheet.getSheetChartFlag() || !moveToCell) {
                    // A protected sheet accepts a floating picture only when option bit 0x2000 is
                    // set.
                    if (sheet.isProtected() && (sheet.getProtectOption() & 0x2000) == 0) {
                        AwManager.showErrorKey("w11393");
                        return null;
                    }
                    edit = insertPictureAtActiveCell(table, valueStr, row, col, alignToCell);
                } else {
                    if (isEditBlocked(sheet, row, col)) {
                        return null;
                    }
                    // Here only calc mode 1 makes a text cell, whereas pastePicture also accepts
                    // mode 2.
                    int index = SheetOptions.getCalcMode();
                    Picture picture = new Picture(valueStr);
                    picture.initImageInfo();
                    picture.setISheet(sheet.getAuxSheet());
                    int t = valueStr.lastIndexOf(File.separator);
                    int p = valueStr.lastIndexOf(".");

                    if (picture.getPictureAlias(sheet.getAuxSheet()) == null)
                        picture.setPictureAlias(sheet.getAuxSheet(), valueStr.substring(t + 1, p == -1 ? valueStr.length() : p));
                    boolean textCell = (index == 1);
                    applyDefaultCellAttrs(sheet, row, col, textCell);
                    // The fill edit is the one returned. The attributes written just before it are
                    // not added to it.
                    UndoEdit2 edit2 = sheet.fillRange(row, col, 1, 1, picture, 5);
                    Recalculator.onRangeChanged(sheet.getBook(), sheet, row, col, row, col);
                    CopyHelper2.clearCopyState();
                    sheet.fireEvents(4194304L);
                    edit = edit2;
                }
                // Marks the book as needing a save on both insertion paths.
                book.mustSave();
                return edit;
            } finally {
                book.resetFlag(resetFlag);
            }
        }
        return null;
    }

    /**
     * Passing -1 for both coordinates selects the centred, scaled placement of
     * insertImageWithBounds.
     */
    public static void insertImageAtDefault(SheetView table, String fileName) {
        insertImageWithBounds(table, fileName, -1, -1, false);
    }


    /**
     * Inserts the file as a picture shape on the active sheet, first trying a text shape being
     * edited (only when the app type is not 0) and then the current canvas. With explicit x and y
     * the shape is placed there at basic size and no undo edit is made. Otherwise it is centred on
     * the view, scaled by size and recorded as one undo step.
     */
    public static void insertImageWithBounds(SheetView table, String fileName, float x, float y, final boolean noMenu) {
        SpreadsheetBook book = table.getModel();
        Worksheet workSheet = table.getActiveSheet();
        EditorController mediator = table.getChartMediator();
        ShapeObject[] s = mediator.getSelectedObjects();
        // Unlike insertImageIntoSheet, the text-editor path here also requires a non-zero app
        // type.
        if ((mediator.getView().isEditing())
                && (s.length == 1) && (MainApp.getInstance().getAppType() != 0)) {
            ShapeObject mainShape = s[0];
            if (s[0].isGroup()) {
                mainShape = ShapeHelper.expandObjects(new ShapeObject[]{s[0]})[0];
            }
            if (mainShape.getDataByPointer() instanceof TextObjectEditor) {
                ((TextObjectEditor) (mainShape.getDataByPointer())).getEWord().getMediator().insertPicture(fileName);
            }
            return;
        }
        // On a canvas a fresh SolidObject is built and added at the picture's basic size.
        CanvasObject canvas = table.getMediator().getCurrentCanvas();
        if (canvas != null) {
            SolidObject shapeObject = new SolidObject(book.getDoorsSheet(workSheet.getID()), 0, 1, null, table.getMediator());
            Picture picture = (Picture) (shapeObject.getDataByPointer());
            if (picture == null) {
                picture = new Picture(fileName);
                shapeObject.setDataByPointer(picture);
            } else {
                picture.setImagePath(fileName);
            }
            DoorsSheet docSheet = book.getDoorsSheet(workSheet.getID());
            picture.setISheet(docSheet);
            Dimension dimension = new Dimension(picture.getBasicWidth(), picture.getBasicHeight());
            shapeObject.setSize(dimension.width, dimension.height);
            CanvasUtil.addShapeToCanvas(table.getMediator(), shapeObject, canvas);
            return;
        }
        SheetShapeController mediator1 = table.getMediator();
        SheetShapeView view = table.getMediatorComponent();
        Worksheet sheet = table.getActiveSheet();
        DoorsSheet auxSheet = sheet.getAuxSheet();
        table.selectShapeSheet(sheet.getID());
        SolidObject shape = null;
        Picture picture = null;
        // A new SolidObject is created for each insertion instead of reusing the controller's
        // object 0.
        shape = new SolidObject(auxSheet, 0, 1, null, mediator1);
        picture = (Picture) (shape.getDataByPointer());
        if (picture == null) {
            picture = new Picture(fileName);
            shape.setDataByPointer(picture);
        } else {
            picture.setImagePath(fileName);
        }
        picture.setISheet(auxSheet);
        shape.setCellPosition(1);

        // The alias is the file name without folder and extension, and a name with no dot is kept
        // whole.
        int t = fileName.lastIndexOf(File.separator);
        int p = fileName.lastIndexOf(".");

        if (picture.getPictureAlias(auxSheet) == null)
            picture.setPictureAlias(auxSheet, fileName.substring(t + 1, p == -1 ? fileName.length() : p));
        // Only the pair (-1, -1) selects centring, since the test needs both values to differ from
        // -1.
        if (x != -1 && y != -1) {
            shape.setBounds(x, y, picture.getBasicWidth(), picture.getBasicHeight());
            SheetShapeController shapeMediator = table.getMediator();
            shapeMediator.addObject(shape);
            // noMenu sets delete mode 0 on the new shape.
            if (noMenu)
                shape.setDeleteMode(0);
            shapeMediator.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(shapeMediator.getView(), shape, false));
            return;
        }

        // pw and ph are the zoomed size fitted inside the region edges with the aspect kept, and
        // they are used only to compute the position.
        int activeRegionViewID = table.getActiveRegionViewID();
        int w = table.getColumnEdge(activeRegionViewID, true);
        int h = table.getRowEdge(activeRegionViewID, true);
        float zoom = table.getZoom();
        float pw = picture.getBasicWidth() * zoom;
        float ph = picture.getBasicHeight() * zoom;
        // Fitting uses the smaller ratio. For example, 800 by 400 at zoom 1 in a 400 by 400 region
        // gives rx 0.5 and a size of 400 by 200.
        if (w >= 0 && h >= 0) {
            if (pw > w || ph > h) {
                float rx = w / pw;
                float ry = h / ph;
                if (rx <= ry) {
                    pw = w;
                    ph = ph * rx;
                } else {
                    pw = pw * ry;
                    ph = h;
                }
            }
        }
        // The longer side of the basic size picks the scale for the stored shape size.
        final float maxSize = Math.max(picture.getBasicWidth(),
                picture.getBasicHeight());

        // large pictures are inserted scaled down
        float size = 0f;
        // For example, a 2000 by 1000 picture falls in the over-1500 band and is stored as 400 by
        // 200, while one of 500 or less keeps scale 1.
        if (maxSize > 2500) {
            size = 0.1f;
        } else if (maxSize > 1500) {
            size = 0.2f;
        } else if (maxSize > 500) {
            size = 0.5f;
        } else if (maxSize >= 0) {
            size = 1f;
        }
        float pjw = picture.getBasicWidth() * size;
        float pjh = picture.getBasicHeight() * size;
        // x and y take the viewport origin plus half the space left beside the fitted size, minus
        // the view's centre location (0 when that is null), and are then divided by zoom into
        // model units.
        com.android.java.awt.geom.Point2D location = view.getCenterViewLocation();
        Rectangle rectangle = mediator1.getViewPortSize();
        float ox = location == null ? 0 : (float) (location.getX());
        float oy = location == null ? 0 : (float) (location.getY());
        shape.setBounds((rectangle.x + (rectangle.width - pw) / 2 - ox) / zoom, (rectangle.y + (rectangle.height - ph) / 2 - oy) / zoom, pjw, pjh);
        SheetShapeController mediator2 = table.getMediator();
        if (mediator2 != null) {
            // The rotation read for the file is applied to the view, so the picture shows in its
            // stored orientation.
            shape.setViewRotateAngle(mediator2.readPictureDegree(fileName));
        }
        // The selection is stored first so undo restores it, then the new shape is added, selected
        // and synchronised.
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(mediator2, mediator2.getSelectedObjects(), null);
        mediator2.deSelectAll();
        UndoEdit2 edit2 = mediator2.addObject(shape);
        edit.addEdit(edit2);
        mediator2.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(mediator2.getView(), shape, false));
        mediator2.select(shape, true);
        shape.setSelected(true);
        mediator2.synchronizeState(shape);
        edit.end();
        // The step is recorded in the book's undo history only when the compound edit collected
        // something.
        if (!edit.isEmpty()) {
            UndoHelper.recordEdit(edit, table.getModel(), "插入图片");
        }
    }


    /**
     * With a null picture, insertPictureAtCell reuses the controller's solid object and loads the
     * image from the path.
     */
    public static UndoEdit2 insertPictureAtActiveCell(SheetView table, final String imagePath, final int row, final int col, boolean alignToCell) {
        return insertPictureAtCell(table, null, imagePath, row, col, alignToCell);
    }

    /**
     * Returns the display text of a cell with number index 1 holding a numeric value. It returns
     * null when there is no attribute or value, when the index differs, when the unwrapped value
     * is not Long or Double, or when the formatter gives no result.
     */
    public static String getFormattedCellText(final Worksheet sheet, final int row, final int col) {
        DCellAttr attr = sheet.getViewAttribute(row, col);
        Object value = sheet.getCellValue(row, col);
        String valueStr = null;
        if (attr != null && value != null) {
            int type = 1;
            // The null test here is already covered by the outer check, so only numberIndex == 1
            // decides.
            if (attr == null || attr.numberIndex == 1) {
                int index = attr.numberIndex;
                String fmt = attr.numberFormat;
                // The value is unwrapped before its type is checked, so wrapped numbers still
                // format.
                value = FunctionUtil.unwrapValue(value);
                if (value instanceof Long) {
                    type = 1;
                } else if (value instanceof Double) {
                    type = 0;
                } else {
                    type = 2;
                }
                if (type == 2) {
                    return null;
                }
                FormatResult result = NumberFormatter.formatValue(type, value, index, fmt, NumberFormatUtil.getFont(sheet, attr), NumberFormatUtil.getFormatOptions(attr), 5000, SheetOptions.isDoorsUnitSet(sheet.getParent()));
                if (result != null)
                    valueStr = result.getText();
            }
        }
        return valueStr;
    }

    /**
     * Rewrites the cell with the number shown in its formatted text. Returns false only when there
     * is no formatted text; formula cells report true but keep their formula.
     */
    private static boolean parseAndSetNumber(Worksheet worksheet, int row, int coumn) {
        String text = getFormattedCellText(worksheet, row, coumn);
        if (text == null) {
            return false;
        }
        text = text.trim();
        // Commas are removed: "1,234.50" becomes "1234.50".
        int index = text.indexOf(',');
        if (index != -1)
            text = text.replaceAll(",", "");
        Number number;
        // A dot makes the text a Double (1234.5), and no dot makes it a Long ("1,000" gives 1000).
        // valueOf throws NumberFormatException for any other text, and that exception leaves this
        // method.
        int index2 = text.lastIndexOf('.');
        if (index2 != -1) {
            number = Double.valueOf(text);
        } else {
            number = Long.valueOf(text);
        }
        // A CaptionValue is unwrapped so a formula inside it is also detected.
        Object obj = worksheet.getCellValue(row, coumn);
        if (obj instanceof CaptionValue) {
            obj = ((CaptionValue) obj).getValue();
        }
        // Formula cells are left as they are, but true still widens the recalculation box in
        // applyNumberToSelection.
        if (obj instanceof Formula) {
            return true;
        }
        // The value is read again so a CaptionValue keeps its wrapper and only its inner value is
        // replaced.
        obj = worksheet.getCellValue(row, coumn);
        if (obj instanceof CaptionValue) {
            ((CaptionValue) obj).setValue(number);
        } else {
            worksheet.setCellValue(row, coumn, number);
        }
        return true;
    }



    /**
     * Renders the corner snapshot of the document info's sheet and saves it as the workbook's
     * preview image. The provider must be a SheetView.
     */
    public static void updatePrintImage(PivotCellProvider pivotCellProvider, DoorsWorkbook doorsBook) {
        Image image = createSheetSnapshot((SheetView) pivotCellProvider, doorsBook.getDocumentInfo().getSheet());
        SheetUtils.savePreviewImage(image, doorsBook);
    }

    /**
     * Sets the picture and background path on every sheet of the book when the file exists and
     * loads. Nothing happens for a missing file, and a file that fails to load shows an error.
     */
    public static void setSheetBackgroundImage(final SheetView table,
                                               final SpreadsheetBook book, final String filePath) {
        // The image is loaded once and the same instance is given to every sheet.
        if (isExistingFile(new File(filePath))) {
            final com.android.java.awt.image.BufferedImage img = ImageKit.getImage(filePath, false, null, false);

            // A file that exists but does not load as an image changes no sheet.
            if (img == null) {
                AwManager.showErrorKey("w10418");
                return;
            }

            java.util.List<Worksheet> sheets = book.getSheetVector();
            // Each sheet keeps its previous path so its own edit can restore it.
            for (Worksheet sheet : sheets) {
                final String previous;
                final String bkgrd = sheet.getBackground();
                if (bkgrd == null) {
                    previous = null;
                } else {
                    previous = bkgrd;
                }
                sheet.setSheetPicture(img);
                sheet.setBackground(filePath);
                sheet.fireEvents(16777216L);

                // A separate edit is recorded and the book marked for saving for each sheet,
                // inside the loop.
                SheetPictureEdit edit = new SheetPictureEdit(table, sheet, previous == null ? null : new File(previous));
                UndoHelper.recordEdit(edit, book, "设置工作表背景");
                book.mustSave(true);
            }
        }
    }

    /**
     * Class to handle setting a sheet's background picture with undo support.
     */
    static class SheetPictureEdit extends EAbstractUndoableEdit {
        /**
         * Used only to invalidate the view after a swap and may be null.
         */
        private SheetView table;
        /**
         * The book and sheet are stored by ID and looked up again on every swap.
         */
        private int bookID;
        /**
         * Sheet ID inside the book given by bookID.
         */
        private int sheetID;
        /**
         * The background file the next undo or redo applies; null means no background.
         */
        private File file;

        /**
         * previous is the background before the change, so the first undo restores it.
         */
        SheetPictureEdit(final SheetView table, final Worksheet sheet, final File previous) {
            this.table = table;
            this.sheetID = sheet.getID();
            this.bookID = sheet.getBook().getBookID();
            this.file = previous;
        }

        /**
         * Swaps the sheet's background with file. If the background was A and is now B, undo
         * applies A and keeps B, and redo applies B and keeps A. The image is loaded from disk
         * again on each swap.
         */
        private void undoOrRedo() {
            // The book must still be registered under bookID when undo or redo runs.
            Worksheet sheet = DoorsRegistry.getBook(bookID).getDocumentInfo().getSheet(sheetID);

            final String old = sheet.getBackground();
            final File bkgrd;
            if (old == null) {
                bkgrd = null;
            } else {
                bkgrd = new File(old);
            }


            // A null file clears both the picture and the stored path.
            sheet.setSheetPicture(file == null ? null : ImageKit.getImage(file.getPath(), false, null, false));
            sheet.setBackground(file == null ? null : file.getAbsolutePath());
            file = bkgrd;
            // Repaints only when a view was supplied.
            if (table != null) {
                table.invalidate();
            }
        }

        /**
         * Drops the stored file after the base clear.
         */
        @Override
        public void clear() {
            super.clear();
            file = null;
        }

        /**
         * Swaps only when the base class accepts the redo.
         */
        @Override
        public boolean redo() {
            if (!super.redo())
                return false;
            undoOrRedo();
            return true;
        }

        /**
         * Swaps only when the base class accepts the undo.
         */
        @Override
        public boolean undo() {
            if (!super.undo())
                return false;
            undoOrRedo();
            return true;
        }


    }


}
