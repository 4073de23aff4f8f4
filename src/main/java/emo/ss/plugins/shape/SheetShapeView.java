/*
 * Draws and edits the shapes that sit over a spreadsheet grid, including charts, camera objects
 * and type-10 objects handled through the comment accessors. For painting, preparePaintCompoent
 * splits the view into up to four panes from the SheetView's split/freeze state and passes each
 * pane to paintSheetRegion. paintSheetRegion recomputes the zoom scales, works out a drawing
 * origin and calls the inherited paintView; the overridden paintAllObject and paintObject then
 * filter and draw single objects. The fields wScale, hScale, drawRange, printPreviewRegion,
 * editObjectID and rangeChanged are shared by painting, hit testing and location code. beginEdit
 * installs an undo manager and a text-change listener that stopEdit later removes, so the two
 * calls must come in pairs.
 */
package emo.ss.plugins.shape;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;

import sheet.layout.SheetLayout;
import app.sheet.render.RangeRenderUtil;
import emo.ss.plugins.shape.GlobalState;
import app.chart.ChartObject;
import app.chart.ChartView;
import app.editor.EditorController;
import app.editor.ShapeEditor;
import app.editor.ShapeObject;
import doc.model.api.Document2;
import doc.model.api.DocumentEvent;
import doc.model.api.Element2;
import app.editor2.TextObjectEditor;
import layout.view.ContentMeasure;

import com.android.java.awt.Color;
import com.android.java.awt.Dimension;
import com.android.java.awt.Point;
import com.android.java.awt.Rectangle;
import com.android.java.awt.geom.Point2D;
import com.android.java.awt.geom.Rectangle2D;
import com.android.java.awt.geom.RectangularShape;
import com.android.java.awt.Graphics2D;
import com.android.java.awt.Shape;
import com.android.java.awt.Stroke;
import com.syrotro.office.base.R;

import emo.chart.control.VChart;
import emo.chart.dialog.wizard.SeriesRangeBuilder;
import emo.chart.model.ApplicationChart;
import emo.commonkit.SheetUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.TextAttrUtil;
import emo.commonkit.UndoHelper;
import emo.commonkit.font.GraphicsContext;
import emo.commonpg.PGRenderUtils;
import emo.commonpg.PgTextUtils;
import emo.doors.DoorsRegistry;
import emo.doors.DoorsSheet;
import emo.doors.ErrorSink;
import emo.doors.SharedAttrLib;
import emo.doors.info.SheetOptions;
import emo.graphics.GraphicsEditView;
import emo.graphics.PointerTarget;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.ShapeTouchHandler;
import emo.graphics.function.CanvasUtil;
import emo.graphics.function.GraphicsMediator;
import emo.graphics.function.PathUtil;
import emo.graphics.function.SelectionAttrs;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.objects.SolidObject;
import emo.graphics.shapes.BaseShape;
import emo.interfaces.ss.LinkRangeModel;
import emo.interfaces.ss.PivotCellProvider;
import emo.interfaces.ss.SpreadsheetBook;
import emo.interfaces.ss.Worksheet;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.SystemConfig;
import emo.simpletext.control.SimpleTextView;
import emo.simpletext.control.TextChangeListener;
import emo.simpletext.control.TextControl;
import emo.simpletext.control.TextUnitUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementUtil;
import emo.ss.ctrl.SheetView;
import emo.ss.kit.CellGeometry;
import emo.ss.kit.SheetLayoutUtil;
import emo.ss.model.pivot.model.PivotSelectionHandler;
import emo.ss.model.state.SelectionState;
import java.util.Vector;

public class SheetShapeView
        extends GraphicsEditView
        implements ErrorSink, TextChangeListener {
    /**
     * Static, so every instance shares it; it is set through setdragging, and while it is true
     * stopEdit leaves chart editing running instead of calling stopChartEdit.
     */
    static boolean dragging;
    /**
     * When set, paintObject takes its paint mode from colorMode, and type-10 objects pass
     * paintObject's second branch only under that branch's extra conditions.
     */
    private boolean printPreview;
    private boolean paintCamera;
    /**
     * Holds the line-edit mode seen when the window was last deselected, so applySelectedState can
     * restore it when the window is selected again.
     */
    private boolean lineEdit;
    private PointerTarget containState;
    /**
     * Sheet range being previewed. With drawRange set, it replaces the live panes as the only
     * painted region, and it also drives getViewLocation, comment bounds and the extra visibility
     * filter in paintAllObject.
     */
    private SelectionState printPreviewRegion;
    /**
     * Preview zoom factors, used in place of the sheet zoom while drawRange is on. Any non-zero
     * value also makes paintSheetRegion recompute the scales on every call.
     */
    private float previewWidthScale;
    private float previewHeightScale;
    private boolean drawRange;
    /**
     * Set by scrollToEditObject. While it is false, the object whose ID equals editObjectID counts
     * as overlapping every range and is painted at the location shifted by the region's focus
     * values.
     */
    private boolean rangeChanged;
    /**
     * Target pixel size for the chart whose ID is editObjectID; paintObject scales that chart so
     * its shown bounds fill this size less one pixel.
     */
    private float embedWidth;
    private float embedHeight;
    private boolean chartEdit;
    /**
     * Chooses the inherited beginEdit overload in beginEditObject: true calls beginEdit(false),
     * false edits the given object.
     */
    public boolean editWholeObject = false;
    private boolean drawObject = false;
    /**
     * Scales from the last recompute; paintSheetRegion compares them with wScale and hScale to see
     * whether a recompute is due.
     */
    private double lastWScale = 1.0d;
    private double lastHScale = 1.0d;
    /**
     * Ratios of zoomed to unzoomed sheet size on each axis. getWHScale divides them, and paint
     * code gets the vertical scale by dividing the view scale by that ratio.
     */
    private double wScale = 1.0d;
    private double hScale = 1.0d;
    /**
     * Reused by each hitTestObject call so no Point is allocated per touch; dispose sets it to
     * null.
     */
    private Point touchPoint = new Point();
    private Vector selectedList = new Vector();
    /**
     * Render mode seen at the last chart paint; when PGRenderUtils reports a different mode, the
     * chart is flagged to lay itself out again.
     */
    private int lastPaintMode = 0;
    private int colorMode = 0;
    /**
     * ID of an object edited inside its own embedded area. Every check requires a value of zero or
     * more, so -1 means no such object.
     */
    private int editObjectID = -1;
    /**
     * Snapshot of the mediator's selection, refreshed in applySelectedState and
     * deselectChartObjects; it may be null or empty.
     */
    ShapeObject[] selectedObjects;

    /**
     * Registers this view with the mediator, and as a state listener on the mediator's model,
     * before the touch listeners are installed. The selection snapshot is taken last, once
     * registration is done.
     */
    public SheetShapeView(Context context, GraphicsMediator mediator, boolean mainView) {
        super(context, mediator, mainView);
        new Point2D.Float(0.0F, 0.0F);
        // Android skips onDraw for a View flagged willNotDraw; clearing the flag lets this view
        // paint its shapes.
        setWillNotDraw(false);
        this.mediator = mediator;
        if (mediator != null) {
            mediator.registerView(this, mainView);
            if (mediator.getModel() != null) {
                mediator.getModel().addStateChangeListener(this);
            }
        }
        installListeners();
        this.selectedObjects = mediator.getSelectedObjects();
    }

    /**
     * True when the object's comment cell lies inside printPreviewRegion and isOverlapping returns
     * false for that region. The counts are inclusive spans: rows 2..5 give 5 - 2 + 1 = 4.
     * printPreviewRegion must be set before this is called.
     */
    private boolean isCommentInRange(ShapeObject object) {
        int startRow = this.printPreviewRegion.getStartRow();
        int startColumn = this.printPreviewRegion.getStartColumn();
        int endRow = this.printPreviewRegion.getEndRow();
        int endColumn = this.printPreviewRegion.getEndColumn();
        int commentRow = object.getCommentRow();
        int commentColumn = object.getCommentColumn();
        return commentRow >= startRow && commentRow <= endRow && commentColumn >= startColumn && commentColumn <= endColumn
                && !isOverlapping(startColumn, startRow, endColumn - startColumn + 1, endRow - startRow + 1, object);
    }

    /**
     * Walks the objects in order and answers on the first one that decides. A type-10 object that
     * is shown (visible flag 1, hide 0), is the edit object or is selected returns !MINI_PAD. Any
     * other unhidden object returns true. Hidden type-10 objects are skipped, and a null or empty
     * list gives false. preparePaintCompoent uses the result to skip painting.
     */
    private boolean hasVisibleObject() {
        ShapeObject[] objects = getCurrentObjects();
        if (objects != null) {
            for (int index = 0; index < objects.length; index++) {
                if (objects[index].getObjectType() == 10) {
                    if (objects[index].getCommentVisible() == 1 && objects[index].getHide() == 0
                            || getEditObject() == objects[index] || objects[index].isSelected()) {
                        return !SystemConfig.MINI_PAD;
                    }
                } else if (objects[index].getObjectType() != 10 && objects[index].getHide() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Paints the shapes of one pane. It trims the pane to the canvas clip, recomputes the zoom
     * scales when needed, turns the pane's scroll position, header size and offsets into a drawing
     * origin, and calls paintView. x, y, width and height give the pane's rectangle in view
     * pixels; endColumn and endRow set the cell span used to measure the scales.
     */
    private void paintSheetRegion(GraphicsContext graphics, SheetView sheetView, Worksheet sheet, int endColumn, int endRow,
            int x, int y, int width, int height, SelectionState region) {
        int viewWidth = getWidth();
        if (sheetView != null) {
            // A pane ending at column 16383 or row 65535 (the clamp limits used in paintAllObject)
            // is stretched to the bounds from getRegionBounds, so shapes past the grid's last
            // cells are still drawn.
            int[] regionEnd = SheetShapeTouchHandler.getRegionBounds(sheetView, this, sheet, sheetView.getActiveSheetViewID(),
                    region.getMode());
            width = sheetView.getColumnEdge(region.getMode()) == 16383 ? regionEnd[0] - x : width;
            if (sheetView.getRowEdge(region.getMode()) == 65535) {
                height = regionEnd[1] - y;
            }
        }
        boolean rightToLeft = sheet.getRightToLeftForTable();
        Rectangle clipRect = graphics.getClipBounds();

        int left;
        // In right-to-left sheets the pane's x is negated before the clip test.
        if (rightToLeft) {
            left = -x;
        } else {
            left = x;
        }
        // In RTL, the leftover width from getRightOffset moves the clip test, because a grid
        // narrower than the view is placed against the right edge.
        int clipLeft = rightToLeft && sheetView != null
                ? left + getRightOffset(sheet, viewWidth, region.getStartColumn(), sheetView.getColumnEdge(region.getMode()))
                : left;
        int headerY;
        // When saving as PDF no clip test is made, so every pane is drawn in full. Otherwise a
        // pane outside the clip is skipped, and the rectangle from getClipBounds is narrowed to
        // the pane and later passed to paintView.
        if (!MainApp.getInstance().isSaveasPdf()) {
            if (!clipRect.intersects(clipLeft, y, width, height)) {
                return;
            }
            headerY = 0;
            intersectClip(clipRect, clipLeft, y, width, height);
        } else {
            headerY = 0;
        }
        // The scales are recomputed whenever the sheet is not shown at plain 100% without splits.
        if (this.lastWScale != this.wScale
                || this.lastHScale != this.hScale
                || (((SSShapeObjectManager) sheet.getShapeModel()).hasObjects() && sheet.getRowZoom() != 1.0F)
                || this.previewWidthScale != 0.0F
                || this.previewHeightScale != 0.0F
                || sheet.getColumnZoom() != 1.0F
                || sheet.getRowZoom() != 1.0F
                || (sheetView != null && sheetView.getTableType() != 0)
                || ((SSShapeObjectManager) sheet.getShapeModel()).getCommentObject() != null
                || (sheetView != null && sheetView.getSplitFreezeType() != 0)) {
            ((SSShapeObjectManager) sheet.getShapeModel()).setScaleUpdated(false);

            // The shape model's scale-updated flag was just cleared; setViewScaleInternal sets it
            // again. The combined zoom is the zoom percent times the smaller of row and column
            // zoom, e.g. 1.5 × min(1.0, 0.8) = 1.2. When a SheetView is present, the zoom of its
            // active sheet view is used.
            float zoom = (sheetView == null ? sheet.getZoomPercent() : sheet.getZoomPercent(sheetView.getActiveSheetViewID()))
                    * Math.min(sheet.getRowZoom(), sheet.getColumnZoom());

            // While previewing, the preview's own width and height zooms replace the combined
            // sheet zoom.
            float widthZoom = this.drawRange ? this.previewWidthScale : zoom;

            float heightZoom = this.drawRange ? this.previewHeightScale : zoom;

            double zoomedWidth;
            double zoomedHeight;
            if (this.drawRange) {
                // For a custom preview range, the offsets before the range are measured with
                // CellGeometry up to the cell just above and to the left of the start. setFocusRow
                // receives the horizontal pixel offset and setFocusColumn the vertical one, which
                // is how the origin code below reads them back.
                if (this.printPreviewRegion != null && this.printPreviewRegion.isCustomRange()) {
                    int previousRow = region.getStartRow() - 1;
                    int previousColumn = region.getStartColumn() - 1;
                    if (region.getStartRow() >= 0) {
                        region.setFocusRow((int) (CellGeometry.getColumnsWidth(sheet, 0, 0, previousRow, previousColumn, widthZoom) + 0.5D));
                    }
                    if (region.getStartColumn() >= 0) {
                        region.setFocusColumn((int) (CellGeometry.getRowsHeight(sheet, 0, 0, previousRow, previousColumn, heightZoom) + 0.5D));
                    }
                    zoomedWidth = CellGeometry.getColumnsWidth(sheet, 0, region.getStartColumn(), endRow, region.getEndColumn(), widthZoom);
                    zoomedHeight = CellGeometry.getRowsHeight(sheet, region.getStartRow(), 0, region.getEndRow(), endColumn, heightZoom);
                } else {
                    if (region.getStartRow() >= 0) {
                        region.setFocusRow(sheet.getViewColumnWidth(0, region.getStartColumn() - 1, widthZoom));
                    }
                    if (region.getStartColumn() >= 0) {
                        region.setFocusColumn(sheet.getViewRowHeigth(0, region.getStartRow() - 1, heightZoom));
                    }
                    zoomedWidth = sheet.getViewColumnWidth(0, endColumn, widthZoom);
                    zoomedHeight = sheet.getViewRowHeigth(0, endRow, heightZoom);
                }
            } else {
                zoomedWidth = sheet.getViewColumnWidth(0, endColumn, widthZoom);
                zoomedHeight = sheet.getViewRowHeigth(0, endRow, heightZoom);
            }

            double baseWidth = sheet.getViewColumnWidth(0, endColumn, 1.0F);
            double baseHeight = sheet.getViewRowHeigth(0, endRow, 1.0F);
            // Each scale is the zoomed size of a cell span over its unzoomed size. Example:
            // columns 0..endColumn measure 1000 px at 1.0 and 1200 px zoomed, so widthScale is
            // 1.2. Current and last scales are stored together so the next call sees no change,
            // and the view scale follows the width scale.
            double widthScale = zoomedWidth / baseWidth;
            double heightScale = zoomedHeight / baseHeight;

            this.wScale = widthScale;
            this.hScale = heightScale;
            this.lastWScale = widthScale;
            this.lastHScale = heightScale;

            setViewScale(widthScale);
        }
        int locationX;
        // The origin is the pane's screen position minus the pixel offset of its first cell. While
        // previewing a custom range, both axes start at 0 instead.
        if (this.drawRange && this.isPreviewShape && this.printPreviewRegion.isCustomRange()) {
            locationX = 0;
        } else {
            locationX = -region.getFocusRow() + x;
        }
        int locationY = this.drawRange && this.isPreviewShape && this.printPreviewRegion.isCustomRange() ? 0 : -region.getFocusColumn() + y;
        if (rightToLeft) {
            if (this.drawRange && this.isPreviewShape) {
                // RTL preview: the span up to the range's last column plus the span before its
                // first column, less the total grid width, gives the mirrored start. Example: 400
                // + 100 - 1000 = -500, times a wScale of 1.0 is -500. The result is rounded.
                double previewWidth = sheet.getViewColumnWidth(0, this.printPreviewRegion.getEndColumn(), 1.0F)
                        + sheet.getViewColumnWidth(0, this.printPreviewRegion.getStartColumn() - 1, 1.0F) - sheet.getTotalColumnWidth();

                locationX = (int) (previewWidth * this.wScale + 0.5D);
            } else if (sheetView != null) {
                // RTL live pane: the origin is mirrored across the pane width, moved left by the
                // zoomed total grid width, and then moved right by any leftover width.
                locationX = -locationX + width - (int) (sheet.getTotalColumnWidth() * sheet.getZoomPercent()
                        * Math.min(sheet.getColumnZoom(), sheet.getRowZoom()) + 0.5D)
                        + getRightOffset(sheet, viewWidth, region.getStartColumn(), sheetView.getColumnEdge(region.getMode()));
            }
        }

        int offsetX;
        int offsetY;
        int headerX;
        if (sheetView == null) {
            offsetX = 0;
            offsetY = 0;
            headerX = 0;
        } else {
            int[] headerSize = sheetView.getHeaderSize(null);
            SelectionState[] regions = sheetView.getSheetViewModel().getPanes();
            // Scroll offset and header size are removed only on the axes this pane scrolls with.
            // Mode 0 removes them horizontally only without pane 1, and vertically only without
            // pane 2. Mode 1 always removes them horizontally, and vertically only without pane 2.
            // Mode 2 always removes them vertically. Other modes remove both.
            switch (region.getMode()) {
                case 0:
                    offsetX = regions[1] == null ? sheetView.getOffsetX() : 0;
                    offsetY = regions[2] == null ? sheetView.getOffsetY() : 0;
                    headerX = regions[1] == null ? headerSize[0] : 0;
                    if (regions[2] == null) {
                        headerY = headerSize[1];
                    }
                    break;
                case 1:
                    offsetX = sheetView.getOffsetX();
                    offsetY = regions[2] == null ? sheetView.getOffsetY() : 0;
                    headerX = headerSize[0];
                    if (regions[2] == null) {
                        headerY = headerSize[1];
                    }
                    break;
                case 2:
                    offsetX = regions[1] == null ? sheetView.getOffsetX() : 0;
                    offsetY = sheetView.getOffsetY();
                    headerX = regions[1] == null ? headerSize[0] : 0;
                    headerY = headerSize[1];
                    break;
                default:
                    offsetX = sheetView.getOffsetX();
                    offsetY = sheetView.getOffsetY();
                    headerX = headerSize[0];
                    headerY = headerSize[1];
            }
        }
        paintView(graphics, new Point2D.Float(locationX - offsetX - headerX, locationY - offsetY - headerY), clipRect, this.wScale,
                this.hScale, region);
    }

    /**
     * Gives the leftover view width when a pane runs to column 16383 but its columns at the
     * current zoom are narrower than the view. Example: a view of 800 px and columns of 600 px
     * give 200. In every other case it returns 0.
     */
    private int getRightOffset(Worksheet sheet, int viewWidth, int startColumn, int endColumn) {
        if (endColumn == 16383) {
            int columnsWidth = sheet.getViewColumnWidth(startColumn, endColumn, sheet.getZoomPercent() * Math.min(sheet.getRowZoom(), sheet
                    .getColumnZoom()));
            if (columnsWidth < viewWidth) {
                return viewWidth - columnsWidth;
            }
        }
        return 0;
    }

    private void prepareRegion(int activeRegionID, int regionID, boolean splitOrFreeze) {
    }

    /**
     * Starts editing for beginEdit, and only when the parent is a SheetView; the pending insert
     * type is cleared first. Type-10 objects go through the SheetView's mediator component and
     * mark the book as needing a save. Other objects are refused while the sheet tab bar has an
     * editor open, and that editor gets focus instead. Otherwise editing starts here, and
     * text-editable objects put a status string on the status bar.
     */
    private void activateEdit(ShapeObject object) {
        if ((getParent() instanceof SheetView)) {
            SheetView sheetView = (SheetView) getParent();
            SSShapeObjectManager shapeModel = (SSShapeObjectManager) this.mediator.getModel();
            sheetView.getSsMainControl().setInsertType("");
            if ((object != null) && (object.getObjectType() == 10)) {

                shapeModel.setCurrentCommentObject(null);

                shapeModel.getBook().mustSave();
                sheetView.getMediatorComponent().beginEditObject(object);

                setEditObject(object);
            } else {
                View tabEditor = sheetView.getSheetTabBar().getEditor();
                if (tabEditor != null) {
                    tabEditor.requestFocus();
                    return;
                }
                beginEditObject(object);
                setEditObject(object);
                if (ShapeHelper.isTextEditable(object)) {
                    sheetView.getSsMainControl().setStatus(shapeModel.getSheet(), "编辑");
                }
            }
        }
    }

    /**
     * Calls the inherited beginEdit overload that fits the case: no argument for a null object,
     * beginEdit(false) when editWholeObject is set, or the per-object form. For type-10 objects,
     * whose data is cast to TextObjectEditor, the caret is then moved and a status event is fired
     * so listeners see the new position.
     */
    private void beginEditObject(ShapeObject object) {
        if (object == null) {
            super.beginEdit();
        } else if (this.editWholeObject) {
            super.beginEdit(false);
        } else {
            super.beginEdit(object);
        }
        if ((object != null) && (object.getObjectType() == 10)) {
            TextObjectEditor textEditor = (TextObjectEditor) object.getDataByPointer();
            SimpleTextView textView = textEditor.getEWord();
            // Put the caret at the end of the comment text.
            textView.getCaret().moveCaret(textEditor.getRange().getStartOffset(textView.getDocument()) + textEditor.getTextString().length() - 1L);

            textView.fireStatusEvent();
        }
    }

    private PointerTarget getContainState() {
        if (this.containState == null) {
            this.containState = PointerTarget.create(null, -1, null);
        }
        return this.containState;
    }

    /**
     * Pixel offset of the preview range's start at the preview zooms. A custom range is measured
     * with CellGeometry from its start row and column. Otherwise the sheet's column widths and row
     * heights from 0 through the start column and start row are summed.
     */
    private Point2D getPreviewRegionLocation() {
        Worksheet sheet = this.printPreviewRegion.getBook().getSheet(this.printPreviewRegion.getSheetID());
        if (this.printPreviewRegion.isCustomRange()) {
            int startRow = this.printPreviewRegion.getStartRow();
            int startColumn = this.printPreviewRegion.getStartColumn();
            return new Point2D.Float(CellGeometry.getColumnsWidth(sheet, 0, 0, startRow, startColumn, this.previewWidthScale),
                    CellGeometry.getRowsHeight(sheet, 0, 0, startRow, startColumn, this.previewHeightScale));
        }

        return new Point2D.Float(sheet.getViewColumnWidth(0, this.printPreviewRegion.getStartColumn(), this.previewWidthScale),
                sheet.getViewRowHeigth(0, this.printPreviewRegion.getStartRow(), this.previewHeightScale));
    }

    /**
     * Changes rect in place to its intersection with the given box, and returns it. Edges are
     * summed as longs so that large sizes cannot overflow int. Example: (0,0,100,100) with
     * (50,20,100,30) becomes (50,20,50,30). Boxes that do not overlap give a negative width or
     * height, which is clamped at Integer.MIN_VALUE.
     */
    private Rectangle intersectClip(Rectangle rect, int x, int y, int width, int height) {
        int left = rect.x;
        int top = rect.y;
        long right = (long) left + rect.width;
        long bottom = (long) top + rect.height;
        long clipRight = (long) x + width;
        long clipBottom = (long) y + height;
        if (left < x) left = x;
        if (top < y) top = y;
        if (right > clipRight) right = clipRight;
        if (bottom > clipBottom) bottom = clipBottom;

        right -= left;
        bottom -= top;
        if (right < -2147483648L) right = -2147483648L;
        if (bottom < -2147483648L) bottom = -2147483648L;
        rect.setBounds(left, top, (int) right, (int) bottom);
        return rect;
    }

    /**
     * Counts touching edges as a hit before calling Shape.intersects. Example: bounds from x 10
     * with width 5 end at 15, and a rect starting at x 15 returns true here. This keeps objects
     * that exactly touch the clip edge in the paint pass.
     */
    private boolean intersectsShape(Shape shape, Rectangle2D rect) {
        RectangularShape bounds = shape.getBounds2D();
        double boundsRight = bounds.getX() + bounds.getWidth();
        double boundsBottom = bounds.getY() + bounds.getHeight();
        double rectRight = rect.getX() + rect.getWidth();
        double rectBottom = rect.getY() + rect.getHeight();
        if ((bounds.getX() == rectRight) || (bounds.getY() == rectBottom) || (boundsRight == rect.getX()) || (boundsBottom == rect.getY()))
            return true;
        return shape.intersects(rect);
    }

    private void stopEditAll() {
        super.stopEdit();
        stopChartEdit();
    }

    /**
     * Sets the shared dragging flag that stopEdit reads.
     */
    public static void setdragging(boolean dragging) {
        SheetShapeView.dragging = dragging;
    }

    /**
     * Finds the chart that applies, in order: a selected type-3 object; on a chart sheet, the
     * sheet's application chart, or a single chart object selected inside it when the chart
     * mediator is not in object-select mode; otherwise a chart stored as the active cell's value.
     * Returns true only when that chart is editing its title, and false when the parent is not a
     * SheetView.
     */
    public boolean isChartTitleEditing() {
        if (getParent() instanceof SheetView) {
            SheetView sheetView = (SheetView) getParent();
            SpreadsheetBook book = sheetView.getModel();
            Worksheet activeSheet = sheetView.getActiveSheet();
            ShapeObject[] selection = this.mediator.getSelectedObjects();
            EditorController editorMediator = this.mediator;
            ChartView chartView = null;
            ShapeObject selectedObject;
            if (editorMediator != null && selection != null && selection.length > 0 && selection[0] != null) {
                selectedObject = selection[0];
            } else {
                selectedObject = null;
            }
            if (selectedObject != null && selectedObject.getObjectType() == 3) {
                chartView = ((ChartObject) selectedObject.getDataByPointer()).getIVChart();
            } else if (activeSheet != null && activeSheet.getSheetChartFlag()) {
                ChartObject applicationChart = book.getIApplicationChart(activeSheet.getID());
                if (applicationChart != null) {
                    chartView = applicationChart.getIVChart();
                }
                if (chartView != null) {
                    EditorController chartMediator = chartView.getChartMediator();
                    ShapeObject[] chartSelection = chartMediator.getSelectedObjects();
                    if (chartSelection != null && chartSelection.length == 1 && !chartMediator.isObjectSelect()
                            && chartSelection[0] != null && chartSelection[0].isChartType()
                            && chartSelection[0].getDataByPointer() instanceof ChartObject) {
                        chartView = ((ChartObject) chartSelection[0].getDataByPointer()).getIVChart();
                    }
                }
            } else {
                Object cellValue = activeSheet.getCellValue(activeSheet.getActiveRow(), activeSheet.getActiveColumn());
                if (cellValue instanceof ChartObject) {
                    chartView = ((ChartObject) cellValue).getIVChart();
                }
            }
            if (chartView != null && chartView.isTitleEdit()) {
                return true;
            }
        }
        return false;
    }

    public boolean isDrawObject() {
        return this.drawObject;
    }

    /**
     * True when every row is hidden, or every column is hidden. A sheet-level hide flag is not
     * enough on its own: any shown row up to getMaxDataRow clears the row result, and any shown
     * column up to getMaxDataColumn makes the method return false. Rows are checked first, and
     * columns are checked only when rows do not already settle it.
     */
    protected boolean isAllHidden() {
        if ((getParent() instanceof SheetView)) {
            Worksheet activeSheet = ((SheetView) getParent()).getActiveSheet();
            boolean rowHide = activeSheet.isRowHide();
            if (rowHide) {
                int maxDataRow = activeSheet.getMaxDataRow();
                for (int row = 0; row <= maxDataRow; row++) {
                    if (!activeSheet.isRowHide(row)) {
                        rowHide = false;
                        break;
                    }
                }
            }
            if (rowHide)
                return rowHide;
            boolean columnHide = activeSheet.isColumnHide();
            if (columnHide) {
                int maxDataColumn = activeSheet.getMaxDataColumn();
                for (int column = 0; column <= maxDataColumn; column++) {
                    if (!activeSheet.isColumnHide(column)) {
                        return false;
                    }
                }
            }
            return columnHide;
        }
        return false;
    }

    /**
     * Draws each shape from the view's getResizeRubbers with a 3 px dashed stroke (7 on, 2 off) in
     * the selection color, then restores the stroke; the color stays changed. Nothing is drawn
     * when the mediator has no mouse listener.
     */
    public void drawRotateRubbers(Graphics2D graphics) {
        Stroke oldStroke = graphics.getStroke();
        graphics.setStroke(new com.android.java.awt.BasicStroke(3.0F, 0, 0, 2.0F, new float[]{7.0F, 2.0F}, 4.0F));
        graphics.setColor(new Color(MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color)));
        if (((GraphicsMediator) this.mediator).getMouseListener() != null) {
            Shape[] rubbers = ((GraphicsMediator) this.mediator).getView().getResizeRubbers();
            if (rubbers != null) {
                for (Shape rubber : rubbers) {
                    graphics.draw(rubber);
                }
            }
        }
        graphics.setStroke(oldStroke);
    }

    /**
     * Same drawing as drawRotateRubbers; paintAllObject calls this one while a handle with index 0
     * to 7 is active.
     */
    public void drawResizeRubbers(Graphics2D graphics) {
        Stroke oldStroke = graphics.getStroke();
        graphics.setStroke(new com.android.java.awt.BasicStroke(3.0F, 0, 0, 2.0F, new float[]{7.0F, 2.0F}, 4.0F));
        graphics.setColor(new Color(MainTool.getContext().getResources().getColor(R.color.yozo_ui_object_select_line_color)));
        if (((GraphicsMediator) this.mediator).getMouseListener() != null) {
            Shape[] rubbers = ((GraphicsMediator) this.mediator).getView().getResizeRubbers();
            if (rubbers != null) {
                for (Shape rubber : rubbers) {
                    graphics.draw(rubber);
                }
            }
        }
        graphics.setStroke(oldStroke);
    }

    /**
     * Starts editing only when exactly one of the selected objects is editable; with none or
     * several, nothing happens. editWholeObject is cleared first so that the object itself is
     * edited.
     */
    @Override
    public void beginEdit() {
        ShapeObject[] objects = ShapeHelper.getEditableObjects(getMediator().getSelectedObjects());
        if (objects != null && objects.length == 1) {
            this.editWholeObject = false;
            beginEdit(objects[0]);
        }
    }

    @Override
    public void beginEdit(ShapeObject object) {
        if (!SheetOptions.isDoorsAutoHide() && object != null && object.getObjectType() != 10) {
            return;
        }
        if (getParent() instanceof SheetView) {
            SheetView sheetView = (SheetView) getParent();
            if (sheetView.getModel() != null && !GlobalState.locked) {
                if (object != null) {
                    // Cached drawing is switched off for the edit; stopEdit switches it back on.
                    object.enableCachDrawing(false);
                }
                sheetView.setSelectionVisible(false);
                PivotSelectionHandler.selectPivotCell(sheetView, -1, -1);
                activateEdit(object);
                sheetView.invalidate();
                // The undo manager and the view-change listener added here are removed in
                // stopEdit, so the two must stay paired.
                if (getEditObject() != null) {
                    TextControl.getInstance().getTextEditor(getEditObject().getCellObjectSheet(), 12)
                            .installUndoManager(UndoHelper.getUndoManager());
                    ShapeEditor shapeEditor = getEditObject().getDataByPointer();
                    if (shapeEditor instanceof TextObjectEditor) {
                        ((TextObjectEditor) shapeEditor).getEWord().addViewChangeListener(this);
                    }
                }
            }
        }
    }

    /**
     * Converts the clip into model units and paints only the objects whose boxes meet it. The
     * vertical scale is the given scale divided by getWHScale. Example: scale 2 with wScale 2 and
     * hScale 1 gives a ratio of 2 and a height scale of 1, so a clip x of 200 becomes 100 and its
     * y is unchanged.
     */
    public void paintCurrentObjects(GraphicsContext graphics, float scale, Point2D location) {
        ShapeObject[] objects = getCurrentObjects();
        if (objects != null && objects.length > 0) {
            double widthScale = scale;
            float heightScale = (float) (widthScale / getWHScale());
            Rectangle clip = new Rectangle(graphics.getClipBounds());
            double clipX = clip.getX() / widthScale;
            double clipY = clip.getY();
            double heightScaleValue = heightScale;
            clip.setRect(clipX, clipY / heightScaleValue, clip.getWidth() / widthScale, clip.getHeight() / heightScaleValue);
            for (ShapeObject object : objects) {
                // In sign view, type-1001 objects are never painted by this method.
                if (MainApp.getInstance().isSignView()) {
                    if (object.getObjectType() == 1001
                            || !clip.intersects(object.getX(), object.getY(), object.getWidth(), object.getHeight())) {
                        continue;
                    }
                } else if (!clip.intersects(object.getX(), object.getY(), object.getWidth(), object.getHeight())) {
                    continue;
                }
                paintObject(graphics, object, widthScale, heightScaleValue, location, true);
            }
        }
    }

    @Override
    public void changedUpdate(DocumentEvent event) {
    }

    @Override
    protected ShapeTouchHandler createMouseListener() {
        SheetShapeTouchHandler touchHandler = new SheetShapeTouchHandler(this);
        return touchHandler;
    }

    @Override
    public void dispose() {
        super.dispose();

        this.selectedObjects = null;

        this.touchPoint = null;

        if (this.selectedList != null) {
            this.selectedList.removeAllElements();
            this.selectedList = null;
        }

        this.containState = null;
    }

    @Override
    public int getAppType() {
        return 0;
    }

    /**
     * Returns (0, 0) when there is no viewport or the parent is not a SheetView. The center is
     * half of each far edge, e.g. viewport x 100 with width 400 gives (100 + 400) / 2 = 250. It is
     * moved by this view's left and top and then turned into a sheet location by pane.
     */
    public Point2D getCenterViewLocation() {
        Point2D location = new Point2D.Float(0.0F, 0.0F);
        Rectangle viewPort = this.mediator.getViewPortSize();
        if (viewPort == null) {
            return location;
        }
        if ((getParent() instanceof SheetView)) {
            SheetView sheetView = (SheetView) getParent();
            int centerX = (viewPort.x + viewPort.width) / 2;
            int centerY = (viewPort.y + viewPort.height) / 2;

            return getViewLocation(sheetView, getLeft() + centerX, getTop() + centerY);
        }
        return location;
    }

    /**
     * Finds the chart the same way as isChartTitleEditing, except that the active cell's value is
     * read through the book and charts are asked for their view of the sheet's aux sheet. Returns
     * that chart's mediator, or null when no chart is found or the parent is not a SheetView.
     */
    public EditorController getChartMediator() {
        if ((getParent() instanceof SheetView)) {
            SheetView sheetView = (SheetView) getParent();
            SpreadsheetBook book = sheetView.getModel();
            Worksheet activeSheet = sheetView.getActiveSheet();

            ShapeObject[] selection = this.mediator.getSelectedObjects();
            ShapeObject selectedObject;
            if ((this.mediator != null) && (selection != null) && (selection.length > 0) && (selection[0] != null)) {
                selectedObject = selection[0];
            } else {
                selectedObject = null;
            }
            ChartView chartView;
            if ((selectedObject != null) && (selectedObject.getObjectType() == 3)) {
                chartView = ((ChartObject) selectedObject.getDataByPointer()).getIVChart();
            } else if ((activeSheet == null) || (!activeSheet.getSheetChartFlag())) {
                Object cellValue = book.getCellValue(activeSheet.getID(), activeSheet.getActiveRow(), activeSheet
                        .getActiveColumn());
                if ((cellValue instanceof ChartObject)) {
                    chartView = ((ChartObject) cellValue).getIVChart(activeSheet.getAuxSheet());
                } else {
                    chartView = null;
                }
            } else {
                ChartObject applicationChart = book.getIApplicationChart(activeSheet.getID());
                if (applicationChart != null) {
                    chartView = applicationChart.getIVChart(activeSheet.getAuxSheet());
                } else {
                    chartView = null;
                }
                if (chartView != null) {
                    ShapeObject[] chartSelection = chartView.getChartMediator().getSelectedObjects();
                    if (chartSelection != null && chartSelection.length == 1
                            && !chartView.getChartMediator().isObjectSelect() && chartSelection[0] != null
                            && chartSelection[0].getObjectType() == 3) {
                        chartView = ((ChartObject) chartSelection[0].getDataByPointer()).getIVChart();
                    }
                }
            }
            if (chartView != null) {
                return chartView.getChartMediator();
            }
        }
        return null;
    }

    public SelectionState getPrintPreviewRegion() {
        return this.printPreviewRegion;
    }

    /**
     * The active sheet-view ID of the parent SheetView, or -1 when the view is not inside one.
     */
    public int getViewID() {
        ViewParent parent = getParent();
        if ((parent instanceof SheetView)) {
            return ((SheetView) parent).getActiveSheetViewID();
        }
        return -1;
    }

    @Override
    public Point2D getViewLocation() {
        if ((this.drawRange) && (this.printPreviewRegion != null)) {
            return getPreviewRegionLocation();
        }
        SheetView sheetView = (SheetView) getParent();
        if (sheetView == null) {
            if (this.printPreviewRegion != null) {

                return getPreviewRegionLocation();
            }
            return new Point2D.Float(0.0F, 0.0F);
        }
        int activeRegionID = sheetView.getActiveRegionViewID();
        getViewLocation(sheetView, sheetView.getActiveSheet(), activeRegionID);

        return getViewLocation(sheetView, sheetView.getActiveSheet(), activeRegionID);
    }

    @Override
    public Point2D getViewLocation(PivotCellProvider provider, int x, int y) {
        SheetView sheetView = (SheetView) provider;
        Worksheet activeSheet = sheetView.getActiveSheet();
        int localX = activeSheet.getRightToLeftForTable() ? getWidth() - x : x;
        int regionID = SheetLayoutUtil.getRegionAt(sheetView, false, localX + (int) getX(), y + (int) getY());

        return getViewLocation(provider, activeSheet, regionID);
    }

    @Override
    public Point2D getViewLocation(PivotCellProvider provider, Worksheet sheet, int regionID) {
        SheetView sheetView = (SheetView) provider;
        int sheetViewID = sheetView.getActiveSheetViewID();
        int viewX = sheetView.getViewX();
        int viewY = sheetView.getViewY();
        int splitFreezeType = sheet.getSplitFreezeType(sheetViewID);
        SelectionState[] regions = ((emo.ss.model.state.SheetView) sheet.getSheetViewModel(sheetViewID)).getPanes();
        if (regions != null) {
            int totalWidth = (int) (sheet.getTotalColumnWidth() * sheet.getZoomPercent() * Math.min(sheet.getColumnZoom(), sheet
                    .getRowZoom()) + 0.5D);
            int width = getWidth();
            // Bit 8 marks frozen columns and bit 4 frozen rows. Bits 2 and 1 mark a split on the
            // same axes, and for those the split position also includes tabBarMargin for the
            // divider gap.
            int columnFreeze = splitFreezeType & 8;
            boolean frozenColumns = columnFreeze != 0;
            int rowFreeze = splitFreezeType & 4;
            boolean frozenRows = rowFreeze != 0;
            int splitX;
            int splitY;
            if (regions[0] != null) {
                if ((splitFreezeType & 2) == 2) {
                    int split = sheetView.getSplitX() - viewX;
                    splitX = SheetLayout.tabBarMargin + split;
                } else if (columnFreeze == 8) {
                    splitX = sheetView.getSplitX() - viewX;
                } else {
                    sheetView.getWidth();
                    sheetView.getVScrollBarWidth(sheetViewID);
                    splitX = 0;
                }
                if ((splitFreezeType & 1) == 1) {
                    int split = sheetView.getSplitY() - viewY;
                    int margin = SheetLayout.tabBarMargin;
                    if (split + margin > sheetView.getHeight() - sheetView.getHScrollBarHeight(sheetViewID)) {
                        sheetView.getHeight();
                        sheetView.getHScrollBarHeight(sheetViewID);
                    }
                    splitY = sheetView.getSplitY() - viewY + margin;
                } else if (rowFreeze == 4) {
                    splitY = sheetView.getSplitY() - viewY;
                } else {
                    sheetView.getHeight();
                    sheetView.getHScrollBarHeight(sheetViewID);
                    splitY = 0;
                }
                // Pane 0 in left-to-right: x is -focusRow, less the offset unless columns are
                // frozen. Example for pane 1: focusRow 300, splitX 120 and offsetX 10 give -300 +
                // 120 - 10 = -190. In RTL, x is placed from the right edge by subtracting the
                // zoomed total grid width.
                if (regionID == 0) {
                    int locationX = sheetView.isRightToLeft()
                            ? -(-regions[0].getFocusRow() - splitX) + (width - splitX) - totalWidth : -regions[0].getFocusRow();
                    return new Point2D.Float(locationX - (frozenColumns ? 0 : sheetView.getOffsetX()),
                            -regions[0].getFocusColumn() - (frozenRows ? 0 : sheetView.getOffsetY()));
                }
                if ((regions[1] != null) && (regionID == 1)) {
                    int locationX = sheetView.isRightToLeft()
                            ? -(-regions[1].getFocusRow()) + (width - splitX) - totalWidth : -regions[1].getFocusRow() + splitX;
                    return new Point2D.Float(locationX - sheetView.getOffsetX(),
                            -regions[1].getFocusColumn() - (frozenRows ? 0 : sheetView.getOffsetY()));
                }
            } else {
                splitX = 0;
                splitY = 0;
            }

            if (regions[2] != null) {
                sheetView.getHeight();
                sheetView.getHScrollBarHeight(sheetViewID);
                // The lower panes add splitY, so their objects start below the horizontal divider.
                if (regionID == 2) {
                    int locationX = sheetView.isRightToLeft()
                            ? -(-regions[2].getFocusRow() - splitX) + (width - splitX) - totalWidth : -regions[2].getFocusRow();
                    return new Point2D.Float(locationX - (frozenColumns ? 0 : sheetView.getOffsetX()),
                            -regions[2].getFocusColumn() + splitY - sheetView.getOffsetY());
                }

                if ((regions[3] != null) && (regionID == 3)) {
                    int locationX = sheetView.isRightToLeft()
                            ? -(-regions[3].getFocusRow()) + (width - splitX) - totalWidth : -regions[3].getFocusRow() + splitX;
                    return new Point2D.Float(locationX - sheetView.getOffsetX(), -regions[3].getFocusColumn() + splitY - sheetView.getOffsetY());
                }
            }
        }

        return new Point2D.Float(0 - sheetView.getOffsetX(), 0 - sheetView.getOffsetY());
    }

    @Override
    public double getWHScale() {
        return this.wScale / this.hScale;
    }

    /**
     * Tells whether a touch at (x, y) hits a shape or handle, so the caller can route the event to
     * this layer. It is false outside a SheetView, when all rows or columns are hidden, while a
     * layout refresh is pending, on chart sheets and for negative coordinates. Visible handles
     * always take the touch. The hit position is turned into a sheet location and stored in
     * viewPoint before the touch listener is asked.
     */
    public boolean hitTestObject(int x, int y) {
        if (!(getParent() instanceof SheetView)) {
            return false;
        }
        SheetView sheetView =
                (SheetView) getParent();

        if ((isAllHidden()) || (SheetLayoutUtil.refreshNeeded)) {
            return false;
        }
        Worksheet activeSheet = sheetView.getActiveSheet();
        if (activeSheet.getSheetChartFlag()) {
            return false;
        }
        if ((x >= 0) && (y >= 0)) {
            if (ShapeHandleUtil.canShowHandles(this.mediator, null, -1)) {
                return true;
            }
            // A SheetShapeController that reports no auto shapes never takes the touch.
            if (((this.mediator instanceof SheetShapeController)) && (!((SheetShapeController) this.mediator).isHasAutoShape()))
                return false;
            int regionID = SheetLayoutUtil.getRegionAt(sheetView, false, x
                    + getLeft(), y + getTop());
            int splitFreezeType = sheetView.getSplitFreezeType();
            // Width of the divider strip: tabBarMargin for a split, 1 px for frozen columns, 0
            // otherwise. Touches inside the strip, on either axis, belong to the divider and not
            // to a shape.
            int splitSize;
            if ((splitFreezeType & 0x2) == 2) splitSize = SheetLayout.tabBarMargin;
            else {
                if ((splitFreezeType & 0x8) == 8) splitSize = 1;
                else splitSize = 0;
            }
            if (splitFreezeType != 0) {
                int splitX;
                if (activeSheet.getRightToLeftForTable())
                    splitX = sheetView.getWidth() - sheetView.getSplitX();
                else {
                    splitX = sheetView.getSplitX();
                }
                if ((x > splitX - sheetView.getViewX()) && (x < splitX + splitSize - sheetView.getViewX())) return false;
                if ((y > sheetView.getSplitY() - sheetView.getViewY()) && (y < sheetView.getSplitY() + splitSize - sheetView.getViewY()))
                    return false;
            }
            int offsetY = 0;
            int offsetX = 0;
            // Panes past a divider move the point by the strip width on that axis; pane 3 moves on
            // both axes and then falls into the empty pane-0 case.
            switch (regionID) {
                case 1:
                    offsetX += splitSize;
                    break;
                case 2:
                    offsetY += splitSize;
                    break;
                case 3:
                    offsetX += splitSize;
                    offsetY += splitSize;
                case 0:
            }
            this.viewPoint = getViewLocation(sheetView, x + offsetX, y + offsetY);

            this.touchPoint.x = x;
            this.touchPoint.y = y;
            PointerTarget hit = this.touchListener.getContainState(this.touchPoint);

            ShapeObject target = hit.getPrimaryObject();
            // Unless doors auto-hide is on, only a type-10 object that is being edited or is
            // selected can take the touch. For an application chart, the hit handle index and the
            // object are passed to its VChart before true is returned.
            if (target != null) {
                int objectType = target.getObjectType();
                if (!SheetOptions.isDoorsAutoHide()
                        && (objectType != 10 || objectType == 10 && this.editObject != target && !target.isSelected())) {
                    return false;
                }
                if ((target.getObjectType() == 3) && ((target.getDataByPointer() instanceof ApplicationChart))) {
                    VChart vChart = ((ApplicationChart) target.getDataByPointer()).getVChart();
                    if (vChart != null) {
                        vChart.setState(hit.getHandleIndex());
                        vChart.setObj(target);
                    }
                }
                return true;
            }
            // With no object hit, a handle that is still active from the last touch keeps the
            // touch, but only while the view is not locked and not editing.
            if ((!GlobalState.locked) && (!isEditing())
                    && (getMouseEvent() != null) && (getMouseEvent().getContainState() != null)
                    && (getMouseEvent().getContainState().getHandleIndex() != -1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resizes an object's text frame to fit its text and, where the attributes ask for it, resizes
     * the object itself. Objects without a TextObjectEditor and linked objects are skipped. Mode 0
     * never fires a change event, mode 2 applies the result even when the frame is unchanged, and
     * other modes fire the event.
     */
    @Override
    public void recalcTextBox(ShapeObject object, int mode) {
        if (object == null) return;
        ShapeEditor data = object.getDataByPointer();
        if ((data == null) || (!(data instanceof TextObjectEditor)) ||
                (object.getLinkData() != null)) {
            return;
        }
        float oldWidth = object.getWidth();
        float oldHeight = object.getHeight();

        TextObjectEditor textEditor = (TextObjectEditor) data;
        int applicationType = object.getApplicationType();
        SharedAttrLib attrLib = object.getShareAttLib();
        int attrRow = object.getTextAttRow();
        int attrLibIndex = object.getTextAttLib();

        boolean autoSize = TextAttrUtil.isAutoSize(attrLib, attrRow, attrLibIndex);
        int direction = TextAttrUtil.getTextDirection(attrLib, attrRow, attrLibIndex);
        boolean vertical = PgTextUtils.isTextUnitType(direction);
        boolean wordWrap = TextAttrUtil.isWordWrap(attrLib, attrRow, attrLibIndex);
        // fitFrame is true only when the application type is not 2, autoSize is off and word wrap
        // is off. So the next check returns only for word-wrapped objects of another type without
        // autoSize.
        boolean fitFrame;
        if ((applicationType == 2) || (autoSize) || (wordWrap)) {
            fitFrame = false;
        } else {
            fitFrame = true;
        }
        if ((applicationType != 2) && (!autoSize) && (!fitFrame)) {
            return;
        }
        SimpleTextView textView = textEditor.getEWord();
        Document2 document = textView.getDocument();
        Rectangle2D.Float frame = new Rectangle2D.Float();
        frame.setFrame(object.getDefaultTextSize());
        // In application type 1, while the root view's layout is invalid, the text size is cleared
        // and measuring waits for a later call.
        if ((applicationType == 1) && (textEditor.getRootView() != null) && (!((ContentMeasure) textEditor.getRootView()).isLayoutValid())) {
            object.setTextSize(null);
            return;
        }
        if (object.isPGFreeTable()) {
            autoSize = true;
            wordWrap = false;
        }
        DoorsSheet cellObjectSheet = object.getCellObjectSheet();
        byte defaultTextType = textEditor.getDefaultTextType();
        boolean editing = textEditor.isEditing();
        double contentWidth;
        double contentHeight;
        // In application type 2 with a default text type set and no edit running, the content size
        // counts as zero. A zero width then becomes 1.
        if ((applicationType == 2) && (defaultTextType != -1) && (!editing)) {
            contentWidth = 0.0D;
            contentHeight = 0.0D;
        } else {
            float[] contentSize = textEditor.getContentWH();
            contentWidth = contentSize[0];
            contentHeight = contentSize[1];
        }
        float leftInset = TextUnitUtil.toPixel(TextAttrUtil.getLeftInset(attrLib, attrRow, attrLibIndex));
        float rightInset = TextUnitUtil.toPixel(TextAttrUtil.getRightInset(attrLib, attrRow, attrLibIndex));
        float topInset = TextUnitUtil.toPixel(TextAttrUtil.getTopInset(attrLib, attrRow, attrLibIndex));
        float bottomInset = TextUnitUtil.toPixel(TextAttrUtil.getBottomInset(attrLib, attrRow, attrLibIndex));
        double textX = frame.getX() + leftInset;
        double textY = frame.getY() + topInset;
        if (contentWidth == 0.0D) contentWidth = 1.0D;
        int align = TextAttrUtil.getVerticalAlign(attrLib, attrRow, attrLibIndex);
        // For application type 2 text that is not a free table, the vertical anchor moves the
        // start. For centering, textY -= (content - frame + insets) / 2. Example: frame 100,
        // content 40, insets 5 + 5 give textY = top + 5 + 25, which centers 40 px in the 90 px
        // inner area. Vertical text shifts x instead.
        if ((applicationType == 2) && (!object.isPGFreeTable())) {
            if (align == 1 || align == 4) {
                if (vertical)
                    textX -= (contentWidth - frame.getWidth() + leftInset + rightInset) / 2.0D;
                else {
                    textY -= (contentHeight - frame.getHeight() + bottomInset + topInset) / 2.0D;
                }
            } else if (align == 2 || align == 5) {
                if (!vertical || applicationType != 2) {
                    textY = frame.getY() + frame.getHeight() - contentHeight - bottomInset;
                } else if (direction == 2) {
                    textX = frame.getX() + frame.getWidth() - contentWidth - rightInset;
                }
            } else if (vertical && direction != 2) {
                textX = frame.getX() + frame.getWidth() - contentWidth - rightInset;
            }
        }
        // Word wrap fixes the width (or the height, for vertical text) to the frame less its
        // insets. Without it, paragraph alignment 1 centers the content in the inner area and
        // alignment 2 aligns it to the far edge. Anchors of 3 or more always center.
        if (wordWrap) {
            if (vertical) contentHeight = frame.getHeight() - topInset - bottomInset;
            else
                contentWidth = frame.getWidth() - leftInset - rightInset;
        } else if ((applicationType == 2) && (!object.isPGFreeTable())) {
            int paraAlignType;
            if (align >= 3) {
                paraAlignType = 1;
            } else {
                ComposeElement range = textEditor.getRange();
                if (range != null) {
                    int startParaRow = range.getStartParaRow(document);

                    Element2 paragraph = ElementUtil.getElement(textEditor.getEditorType() == 10
                            ? cellObjectSheet.getMainSheet() : cellObjectSheet.getAuxSheet(), startParaRow, 0);

                    paraAlignType = document.getAttributeStyleManager().getParaAlignType(paragraph.getAttributes());
                } else {
                    paraAlignType = 1;
                }
            }
            switch (paraAlignType) {
                case 1:
                    if (vertical) textY += (frame.getHeight() - topInset - bottomInset - contentHeight) / 2.0D;
                    else
                        textX += (frame.getWidth() - leftInset - rightInset - contentWidth) / 2.0D;
                    break;
                case 2:
                    if (vertical) textY = frame.getY() + frame.getHeight() - bottomInset - contentHeight;
                    else {
                        textX = frame.getX() + frame.getWidth() - rightInset - contentWidth;
                    }
                    break;
            }
        }
        // Unwrapped application type 1 text is capped at the editor's maximum width.
        if ((!wordWrap) && (applicationType == 1)) {
            double maxWidth = textEditor.getMaxWidth();
            if (contentWidth > maxWidth) contentWidth = maxWidth;
        }

        double newX = textX - leftInset;
        double newY = textY - topInset;
        double newWidth = contentWidth + (leftInset + rightInset);
        double newHeight = contentHeight + (topInset + bottomInset);
        // The new frame is the content plus insets. With fitFrame, the cross-axis size stays the
        // frame's own height (or width, for vertical text).
        if (fitFrame) {
            if (vertical) newWidth = frame.getWidth();
            else
                newHeight = frame.getHeight();
        }
        frame.setFrame(newX, newY, newWidth, newHeight);
        RectangularShape textSize = object.getTextSize();

        // Frames are compared on truncated ints, so a change under one pixel is ignored unless
        // mode is 2.
        if ((mode != 2) && ((int) frame.getX() == (int) textSize.getX()
                && (int) frame.getY() == (int) textSize.getY()
                && (int) frame.getWidth() == (int) textSize.getWidth()
                && (int) frame.getHeight() == (int) textSize.getHeight())) {
            return;
        }
        // Only autoSize or fitFrame objects are reshaped to the text; the mediator is then told
        // about the text change.
        if ((autoSize) || (fitFrame)) {
            object.changeShapeByText((float) newX, (float) newY, (float) newWidth, (float) newHeight);

            if (getMediator() != null) {
                getMediator().changeTextAction(object);
            }
        }

        object.setTextSize(frame);
        if ((!autoSize) && (applicationType == 2) && (document.getUndoFlag())) {
            PgTextUtils.autoFitPlaceholder(object, frame, textView, vertical);
        }
        // While editing, except in application type 1, the text view is moved over the object. The
        // editor position is (text bounds + inset) × view scale, with y also divided by
        // getWHScale, plus the view location. The root view is attached first if the text view has
        // no child.
        if ((editing) && (applicationType != 1)) {
            RectangularShape textBounds = ShapeHandleUtil.getTextBounds(object, 1.0D, 1.0D, null);

            double editorX = (textBounds.getX() + leftInset) * getViewScale();
            double editorY = (textBounds.getY() + topInset) * getViewScale() / getWHScale();
            Point2D viewLocation = getViewLocation();
            if (viewLocation != null) {
                editorX += viewLocation.getX();
                editorY += viewLocation.getY();
            }
            if (textView.getUI().getView().getChild() == null) {
                textView.getUI().getView().replaceChildView((byte) 6, textEditor.getRootView(), false);
            }
            Dimension editorSize = textView.getUI().getPreferredSize(textView);

            if (!TextControl.isEmbeddedComponent(textView.getComponentType())) {
                if (applicationType == 0)
                    textView.setSize(editorSize.width, editorSize.height);
                else {
                    textView.setBounds((int) editorX, (int) editorY, editorSize.width, editorSize.height);
                }
            }
        }
        if (mode != 0) {
            if (getMediator() != null) {
                // With events not suppressed, a change event is fired; in application type 1 only
                // when the object's width or height really changed.
                if ((!ShapeHandleUtil.suppressEvents) && ((applicationType != 1) || ((oldWidth != object.getWidth()) || (oldHeight != object.getHeight())))) {

                    getMediator().getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(this, new ShapeObject[]{object}, true));
                }
            }
        }
    }

    /**
     * In edit modes 1, 2 and 4 it only resets the editor bounds and reports true. In other modes
     * it is true only when a single selected chart is editing, after its editor has been moved to
     * the current scale and location. It is false outside a SheetView.
     */
    public boolean refreshChartEdit() {
        if ((getParent() instanceof SheetView)) {
            int editMode = getEditMode();
            boolean handled = true;
            if ((editMode != 1) && (getEditMode() != 2) && (getEditMode() != 4)) {
                boolean chartEditing = false;
                ShapeObject[] selection = this.mediator.getSelectedObjects();
                double scale = getViewScale();
                if ((selection != null) && (selection.length == 1)
                        && (selection[0].getObjectType() == 3)) {
                    ApplicationChart chart = (ApplicationChart) selection[0].getDataByPointer();
                    if (chart.isEditing()) {
                        ShapeHelper.relocateEditor(selection[0], scale, scale / getWHScale(),
                                getViewLocation(), true);
                        chart.getVChart();

                        chartEditing = true;
                    }
                }
                getCurrentObjects();
                handled = chartEditing;
            } else {
                resetEditorBounds();
            }
            return handled;
        }
        return false;
    }

    @Override
    public boolean isSelected() {
        return ((SSShapeObjectManager) this.mediator.getModel()).hasSelectedObject();
    }

    /**
     * repaint true goes through the inherited setChanged; false only sets the flag and skips any
     * work that setChanged does.
     */
    protected void setChangedInternal(boolean changed, boolean repaint) {
        if (repaint) {
            super.setChanged(changed);
        } else {
            this.changed = changed;
        }
    }

    /**
     * Stores rangeChanged, and when it is true scrolls so the edited object sits one row and one
     * column inside the view. Example: start row 5 and start column 0 scroll to (4, 0); a start of
     * 0 is kept.
     */
    public void scrollToEditObject(boolean rangeChanged, SheetView sheetView) {
        this.rangeChanged = rangeChanged;
        if (rangeChanged) {
            ShapeObject[] objects = this.currentObjects;
            if (objects != null) {
                for (ShapeObject object : objects) {
                    if ((this.editObjectID >= 0) && (object.getObjectID() == this.editObjectID)) {
                        int startRow = object.getStartRow();
                        int startColumn = object.getStartColumn();
                        sheetView.scrollToCell(0, startRow > 0 ? startRow - 1 : startRow, startColumn > 0 ? startColumn - 1 : startColumn);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Runs for a positive scale that differs from the current one, or when forced. Without splits
     * or frozen panes, the given scale is ignored and the scales are measured again from pane 0's
     * cell span at the sheet zoom, as paintSheetRegion does. With splits the given scale is used.
     * Either way the shape model is marked scale-updated.
     */
    public void setViewScaleInternal(double scale, boolean force) {
        if (((scale > 0.0D) && (this.viewScale != scale)) || (force)) {
            if ((getParent() instanceof SheetView)) {
                SheetView sheetView = (SheetView) getParent();
                Worksheet activeSheet = sheetView.getActiveSheet();
                if (sheetView.getSplitFreezeType() == 0) {
                    SelectionState[] regions = sheetView.getSheetViewModel().getPanes();
                    int endColumn = sheetView.getColumnEdge(regions[0].getMode());
                    int endRow = sheetView.getRowEdge(regions[0].getMode());
                    float zoom = (sheetView == null ? activeSheet.getZoomPercent() : activeSheet.getZoomPercent(sheetView.getActiveSheetViewID())) * Math.min(activeSheet.getRowZoom(), activeSheet
                            .getColumnZoom());
                    double zoomedWidth = SheetLayoutUtil.getZoomedColumnRangeWidth(activeSheet, 0, endColumn, zoom);
                    double zoomedHeight = SheetLayoutUtil.getZoomedRowRangeHeight(activeSheet, 0, endRow, zoom);
                    double baseWidth = SheetLayoutUtil.getColumnRangeWidth(activeSheet, 0, endColumn);
                    double baseHeight = SheetLayoutUtil.getRowRangeHeight(activeSheet, 0, endRow);
                    this.wScale = (zoomedWidth / baseWidth);
                    this.hScale = (zoomedHeight / baseHeight);
                    this.lastWScale = this.wScale;
                    this.lastHScale = this.hScale;
                    this.viewScale = this.wScale;
                } else {
                    this.viewScale = scale;
                }
                ((SSShapeObjectManager) activeSheet.getShapeModel()).setScaleUpdated(true);
            } else {
                this.viewScale = scale;
            }
        }
    }

    /**
     * Selecting takes a new selection snapshot and syncs the mediator with it, or with null when
     * nothing is selected. Deselecting an enabled model saves the line-edit mode in lineEdit and
     * switches it off; reselecting puts it back when restoreLineEdit is set. A single selected
     * chart also has its first item selected and its series ranges refreshed.
     */
    public void applySelectedState(boolean selected, boolean restoreLineEdit) {
        if (selected) {
            if (isSelected()) {
                this.selectedObjects = this.mediator.getSelectedObjects();
                this.mediator.synchronizeState(this.selectedObjects);
            } else {
                this.selectedObjects = null;
                this.mediator.synchronizeState((ShapeObject[]) null);
            }
            if ((((SSShapeObjectManager) this.mediator.getModel()).isEnabled()) &&
                    (restoreLineEdit) && (lineEdit != isLineEdit())) {
                setLineEdit(lineEdit);
            }

        } else if ((((SSShapeObjectManager) this.mediator.getModel()).isEnabled()) &&
                ((lineEdit = isLineEdit()))) {
            setLineEdit(selected);
        }
        if ((selected) && (this.selectedObjects != null)
                && (this.selectedObjects.length == 1) && (this.selectedObjects[0].getObjectType() == 3)) {
            ApplicationChart chart = (ApplicationChart) this.selectedObjects[0].getDataByPointer();
            chart.getVChart().setSelectedItem(0, false);
            SeriesRangeBuilder.refreshChartRanges(chart.getVChart());
        }
        // When deselected, a chart sheet sends non-updating selection attributes to the auto-shape
        // manager, or, if the main control disallows selection, the mediator is synced with null.
        setDrawBorder(selected);
        if (selected) {
            invalidate();
        } else if ((getParent() instanceof SheetView)) {
            if (((SheetView) getParent()).getModel().getSheet().getSheetChartFlag()) {
                SelectionAttrs attrs = new SelectionAttrs(this.mediator);
                attrs.setUpdating(false);
                MainApp.getInstance().getMainControl().getAutoShapeManager().resolve(null, attrs);
            } else if (!MainApp.getInstance().getMainControl().getSsMainControl().canSelection()) {
                this.mediator.synchronizeState((ShapeObject[]) null);
            }
        }
    }

    /**
     * Reports whether the object's cell box intersects the given range. The edited object
     * (editObjectID) always counts as overlapping until rangeChanged is set. Reversed object
     * corners are handled so the first cell is the smaller one.
     */
    public boolean isOverlapping(int column, int row, int columnCount, int rowCount, ShapeObject object) {
        if ((this.editObjectID >= 0) && (object.getObjectID() == this.editObjectID) && (!this.rangeChanged)) {
            return true;
        }
        int startColumn = object.getStartColumn();

        int startRow = object.getStartRow();

        int endColumn = object.getEndColumn();

        int endRow = object.getEndRow();

        int columnSpan = endColumn - startColumn;
        int rowSpan = endRow - startRow;
        int firstColumn;
        int firstRow;

        if (columnSpan < 0) {
            firstColumn = endColumn;
            columnSpan = Math.abs(columnSpan) + 1;
        } else {
            firstColumn = startColumn;
            columnSpan++;
        }
        if (rowSpan < 0) {
            firstRow = endRow;
            rowSpan = Math.abs(rowSpan) + 1;
        } else {
            firstRow = startRow;
            rowSpan++;
        }

        // Both boxes become half-open [start, end) pairs; they overlap when each end lies past the
        // other's start on both axes. Example: object columns 2..4 give [2, 5), and range column 5
        // with count 2 gives [5, 7); since 5 > 5 is false, they do not overlap.
        columnSpan += firstColumn;
        rowSpan += firstRow;
        columnCount += column;
        rowCount += row;

        return ((columnSpan < firstColumn) || (columnSpan > column)) && ((rowSpan < firstRow) || (rowSpan > row))
                && ((columnCount < column) || (columnCount > firstColumn)) && ((rowCount < row) || (rowCount > firstRow));
    }

    /**
     * Stops editing of selected charts without clearing object or item selection.
     */
    public void deselectCharts(boolean keepSelected) {
        deselectChartObjects(keepSelected, false, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (((getParent() instanceof SheetView)) &&
                (((SheetView) getParent()).isRightToLeft())) {
            refreshChartEdit();
        }
    }

    /**
     * For each selected type-3 object, stops its chart edit and hides its tip. The flags choose
     * what else is cleared: deselectObject clears the object's selection, keepSelected keeps the
     * mediator in object-select mode, and any flag clears the chart's item selection;
     * deselectItems also empties the chart mediator's selection.
     */
    public void deselectChartObjects(boolean keepSelected, boolean deselectObject, boolean deselectItems) {
        ShapeObject[] selection = this.mediator.getSelectedObjects();
        this.selectedObjects = selection;
        if (this.selectedObjects != null) {
            int count = this.selectedObjects.length;
            for (int index = 0; index < count; index++) {
                if (this.selectedObjects[index].getObjectType() == 3) {
                    ShapeObject chartObject = this.selectedObjects[index];
                    if ((chartObject != null) && (getParent() != null) &&
                            ((getParent() instanceof SheetView))) {
                        SolidObject solidObject = CanvasUtil.getSolidObject(chartObject);
                        if ((solidObject != null) && (deselectObject)) {
                            solidObject.setSelected(this, false);
                        }
                        if ((chartObject.getDataByPointer() instanceof ApplicationChart)) {
                            ApplicationChart chart = (ApplicationChart) chartObject
                                    .getDataByPointer();
                            VChart vChart = chart.getVChart();
                            chart.stopEdit(this);
                            vChart.hideTip();
                            if (deselectObject) {
                                chartObject.setSelected(this, false);
                            }
                            if (keepSelected) {
                                this.mediator.setObjectSelected(true);
                            }
                            if ((deselectItems) || (keepSelected) || (deselectObject)) {
                                vChart.setSelectedItem(-1);
                                if (deselectItems)
                                    vChart.getChartMediator().deSelectAll(false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Paints every object that passes the filters. Objects outside the pane or the clip are
     * skipped, and the display comment is left to paintDisplayComment. The object under edit is
     * held back and painted after the others so it lies on top. Rubbers for an active resize or
     * rotate handle are drawn last.
     */
    @Override
    public void paintAllObject(Graphics2D graphics, ShapeObject[] objects, double widthScale, double heightScale, Point2D location, PivotCellProvider provider) {
        SelectionState region = (SelectionState) provider;
        int columnCount;
        int rowCount;
        SheetView sheetView;
        int regionID;
        int startRow;
        int startColumn;
        // In range-drawing mode the region's own span is used and there is no SheetView. Otherwise
        // the pane comes from the parent SheetView, with the active pane used when region is null.
        if (this.drawRange) {
            startColumn = region.getStartColumn();
            startRow = region.getStartRow();
            columnCount = region.getEndColumn() - startColumn + 1;
            rowCount = region.getEndRow() - startRow + 1;
            sheetView = null;
            regionID = 0;
        } else {
            if ((getParent() instanceof SheetView)) {
                sheetView = (SheetView) getParent();
                if (sheetView == null) {
                    return;
                }
                PGRenderUtils.setMode(0);
            } else {
                sheetView = null;
            }
            regionID = sheetView.getActiveRegionViewID();
            if (region == null) {
                region = (SelectionState) ((emo.ss.model.state.SheetView) sheetView.getActiveSheet()
                        .getSheetViewModel(sheetView.getActiveSheetViewID())).getPane(regionID);
            } else {
                regionID = region.getMode();
            }
            startColumn = region.getStartColumn();
            startRow = region.getStartRow();
            columnCount = sheetView.getColumnEdge(regionID) - startColumn + 1;
            rowCount = sheetView.getRowEdge(regionID) - startRow + 1;
        }
        // Start cells are clamped to 0..16383 columns and 0..65535 rows, and the counts are cut so
        // the span stops at those limits. Example: start column 16380 with 10 columns gives 16383
        // - 16380 + 1 = 4.
        startColumn = startColumn < 0 ? 0 : startColumn > 16383 ? 16383 : startColumn;
        startRow = startRow < 0 ? 0 : startRow > 65535 ? 65535 : startRow;
        int visibleColumns = startColumn + columnCount > 16383 ? 16383 - startColumn + 1 : columnCount;
        int visibleRows = startRow + rowCount > 65535 ? 65535 - startRow + 1 : rowCount;
        for (int index = 0; index < objects.length; index++) {
            objects[index].isSelected();
        }
        boolean realFont = ShapeHandleUtil.isRealFont(graphics);
        ShapeObject editingObject = null;
        for (int index = 0; index < objects.length; index++) {
            // On MINI_PAD, type-10 objects of application type 0 are deselected and not painted.
            if ((objects[index].getObjectType() == 10) && (objects[index].getApplicationType() == 0) && (SystemConfig.MINI_PAD)) {
                objects[index].setSelected(false);
            } else if ((getEditMode() != 0) && (objects[index].isSelected()) && (getEditObject() == objects[index])) {
                editingObject = objects[index];
            } else if ((!this.isPrintMode) || (objects[index].getPrintMode() == 1)) {
                int shapeType = objects[index].getShapeType();
                boolean visible;
                // Ordinary shapes outside the pane's cell span are never visible. Type-10 objects,
                // lines, freeforms, arcs, connectors, curves, composites and objects with cell
                // position 1 are instead tested against their shown bounds, and so is everything
                // while UndoHelper forces a draw.
                if ((objects[index].getObjectType() != 10) && (objects[index].getCellPosition() != 1)
                        && (!ShapeAttributeUtils.isLineShape(shapeType, true)) && (!ShapeAttributeUtils.isLineType(shapeType))
                        && (!(objects[index] instanceof CompositeObject)) && (!isOverlapping(startColumn, startRow, visibleColumns, visibleRows, objects[index]))
                        && (!UndoHelper.isForcedDraw()) && (!PathUtil.isFreeform(objects[index])) && (!PathUtil.isLine(objects[index]))
                        && (!PathUtil.isArc(objects[index])) && (!PathUtil.isConnector(objects[index])) && (!PathUtil.isCurve(objects[index]))) {
                    visible = false;
                } else {
                    Shape showBounds;
                    if ((objects[index].getObjectType() == 10) && (this.printPreviewRegion != null) && (this.printPreviewRegion.isCustomRange())
                            && (isCommentInRange(objects[index]))) {
                        showBounds = objects[index].getCommentPrintUseShowBounds(1);
                    } else {
                        showBounds = objects[index].getShowBounds(1);
                    }
                    Rectangle bounds = showBounds instanceof Rectangle ? (Rectangle) showBounds : showBounds.getBounds();
                    if ((this.editObjectID >= 0) && (objects[index].getObjectID() == this.editObjectID) && (!this.rangeChanged)) {
                        visible = true;
                    } else {
                        Shape clip = this.newClip;
                        if (clip instanceof Rectangle) {
                            Rectangle clipRect = (Rectangle) clip;
                            int boundsX = bounds.x;
                            int boundsY = bounds.y;
                            // Empty boxes count as 1 px wide or tall so zero-size objects that sit
                            // on the clip edge are still painted. A non-rectangular clip goes
                            // through intersectsShape.
                            int boundsRight = (bounds.width == 0 ? 1 : bounds.width) + boundsX;
                            int boundsBottom = (bounds.height == 0 ? 1 : bounds.height) + boundsY;

                            int clipX = clipRect.x;
                            int clipY = clipRect.y;
                            int clipRight = clipRect.width + clipX;
                            int clipBottom = clipRect.height + clipY;
                            visible = (clipRight > clipX) && (clipBottom > clipY) && (boundsRight >= clipX) && (boundsBottom >= clipY)
                                    && (clipRight >= boundsX) && (clipBottom >= boundsY);
                        } else {
                            if (bounds.width == 0) bounds.width = 1;

                            if (bounds.height == 0) bounds.height = 1;

                            visible = intersectsShape(clip, bounds);
                        }
                        // A custom preview range also drops any object outside its cells.
                        SelectionState previewRegion = this.printPreviewRegion;
                        if ((previewRegion != null) && (previewRegion.isCustomRange())) {
                            int previewRow = this.printPreviewRegion.getStartRow();
                            int previewColumn = this.printPreviewRegion.getStartColumn();
                            if (!isOverlapping(previewColumn, previewRow, this.printPreviewRegion.getEndColumn() - previewColumn + 1,
                                    this.printPreviewRegion.getEndRow() - previewRow + 1, objects[index])) {
                                visible = false;
                            }
                        }
                    }
                }
                ShapeObject displayComment = ((SSShapeObjectManager) this.mediator.getModel()).getCommentObject();
                if ((this.newClip == null) || (visible)) {
                    // A type-10 object on the same cell as the model's display comment is skipped
                    // here, because paintDisplayComment paints that comment itself.
                    if ((displayComment == null) || (objects[index].getObjectType() != 10)
                            || (objects[index].getCommentRow() != displayComment.getCommentRow())
                            || (objects[index].getCommentColumn() != displayComment.getCommentColumn())) {
                        if (UndoHelper.isForcedDraw()) {
                            this.drawObject = true;
                        }
                        ShapeObject target;
                        Point2D targetLocation;
                        // The edited object with an unchanged range is drawn relative to the
                        // pane's focus offsets, not the shared location.
                        if ((this.editObjectID >= 0) && (objects[index].getObjectID() == this.editObjectID) && (!this.rangeChanged)) {
                            target = objects[index];
                            targetLocation = new Point2D.Double(location.getX() - region.getFocusRow(), location.getY() - region.getFocusColumn());
                        } else {
                            target = objects[index];
                            targetLocation = location;
                        }
                        paintObject(graphics, target, widthScale, heightScale, targetLocation, realFont);
                    }
                }
            }
        }
        Point2D editLocation;
        // The held-back edit object is painted when an edit mode is active. A chart is also
        // painted when it overlaps the range (in range drawing) or the pane (otherwise).
        if (this.drawRange) {
            if (((getEditMode() != 0) && (editingObject != null)) || ((editingObject != null)
                    && ((editingObject.getDataByPointer() instanceof ApplicationChart))
                    && (isOverlapping(region.getStartColumn(), region.getStartRow(), region.getEndColumn() - region.getStartColumn() + 1,
                    region.getEndRow() - region.getStartRow() + 1, editingObject)))) {
                if ((this.editObjectID >= 0) && (editingObject.getObjectID() == this.editObjectID) && (!this.rangeChanged)) {
                    editLocation = new Point2D.Double(location.getX() - region.getFocusRow(), location.getY() - region.getFocusColumn());
                } else {
                    editLocation = location;
                }
                paintObject(graphics, editingObject, widthScale, heightScale, editLocation, realFont);
            }
        } else if (((getEditMode() != 0) && (editingObject != null)) || ((editingObject != null) && (editingObject.getObjectType() == 3)
                && (editingObject.getDataByPointer() instanceof ApplicationChart)
                && (isOverlapping(region.getStartColumn(), region.getStartRow(), sheetView.getColumnEdge(regionID) - region.getStartColumn() + 1,
                sheetView.getRowEdge(regionID) - region.getStartRow() + 1, editingObject)))) {

            if (UndoHelper.isForcedDraw()) {
                this.drawObject = true;
            }
            editLocation = location;
            paintObject(graphics, editingObject, widthScale, heightScale, editLocation, realFont);
        }
        ShapeTouchHandler mouseListener = ((GraphicsMediator) this.mediator).getMouseListener();

        if (!((GraphicsMediator) this.mediator).getView().isPictureClip()) {
            // Handle indices 0 to 7 show resize rubbers and 13 to 15 rotate rubbers; none are
            // drawn while a picture is being clipped.
            if ((mouseListener != null) && ((mouseListener.getContainState().getHandleIndex() == 0)
                    || (mouseListener.getContainState().getHandleIndex() == 1) || (mouseListener.getContainState().getHandleIndex() == 2)
                    || (mouseListener.getContainState().getHandleIndex() == 3) || (mouseListener.getContainState().getHandleIndex() == 4)
                    || (mouseListener.getContainState().getHandleIndex() == 5) || (mouseListener.getContainState().getHandleIndex() == 6)
                    || (mouseListener.getContainState().getHandleIndex() == 7))) {
                drawResizeRubbers(graphics);
            }
            if ((mouseListener != null) && ((mouseListener.getContainState().getHandleIndex() == 13) || (mouseListener.getContainState().getHandleIndex() == 15)
                    || (mouseListener.getContainState().getHandleIndex() == 14))) {

                drawRotateRubbers(graphics);
            }
        }
    }

    @Override
    public void paintBorder(Graphics2D graphics, ShapeObject object, double widthScale, double heightScale, Point2D location) {
        if ((isLineEdit()) || ((object.getObjectType() == 10) && (getEditObject() != object) && (!object
                .isSelected()) && (object.getCommentVisible() == 0))) {
            return;
        }
        if ((getParent() instanceof SheetView)) {
            PGRenderUtils.setMode(0);
        }
        ShapeHandleUtil.drawObjectSelection(this, graphics, object, widthScale, heightScale, location, false);
    }

    @Override
    public void paintDisplayComment(Graphics2D graphics, double widthScale, double heightScale, Point2D location) {
        ShapeObject comment = ((SSShapeObjectManager) this.mediator.getModel()).getCommentObject();
        if ((comment != null) && (intersectsShape(this.newClip, comment.getShowBounds(1)))) {
            paintObject(graphics, comment, widthScale, heightScale, location, ShapeHandleUtil.isRealFont(graphics));
            if (comment.isSelected()) {
                paintBorder(graphics, comment, widthScale, heightScale, location);
            }
        }
    }

    @Override
    public void paintObject(Graphics2D graphics, ShapeObject object, double widthScale, double heightScale, Point2D location, boolean realFont) {
        if (object.getHide() > 0) {
            return;
        }
        ShapeEditor data = object.getDataByPointer();
        BaseShape shape = object.getShapeByPointer();
        int objectType = object.getObjectType();
        boolean inSheetView = getParent() instanceof SheetView;
        int paintMode = 0;
        boolean spreadsheetApp = inSheetView && MainApp.getInstance().getAppType() == 1;
        // A camera object is registered with the range renderer before it is painted; one already
        // registered (a camera drawn inside its own range) is skipped unless this view sits in a
        // SheetView.
        if (objectType == 9 && data instanceof LinkRangeModel && ((LinkRangeModel) data).isCamera()) {
            if (RangeRenderUtil.isRegistered(object) && !(getParent() instanceof SheetView)) {
                return;
            }
            RangeRenderUtil.setListener(object);
        }
        // Charts get the current embed-edit flag, border flag, chart-link flag and solid object
        // before painting.
        if (objectType == 3) {
            ApplicationChart chart = (ApplicationChart) data;
            chart.setEmbedTableEdit(this.rangeChanged);
            chart.setDrawBorder(isDrawBorder());
            chart.setIsLinkChart(false);
            chart.setSolidObject(object);
            // A render mode that changed since the last chart paint forces the chart to lay out
            // again.
            if (this.lastPaintMode != PGRenderUtils.getMode()) {
                chart.getVChart().setNeedLayout(true);
            }
            // Print preview uses colorMode; a view outside a SheetView, or in a different app
            // type, uses the current render mode; a spreadsheet SheetView uses mode 0.
            if (this.printPreview) {
                paintMode = this.colorMode;
            } else if (!spreadsheetApp) {
                paintMode = PGRenderUtils.getMode();
            }
            Point2D chartLocation;
            boolean drawAbsorb;
            if (this.editObjectID >= 0 && object.getObjectID() == this.editObjectID) {
                // Scale the edited chart so that it fills the embedded area.
                Rectangle2D.Float showBounds = object.getShowBounds();
                // The embedded chart is scaled to fill the embed area less one pixel. Example:
                // embedWidth 201 over a shown width of 100 gives 2.0. The location is negated and
                // moved by the scaled shown origin so the chart's corner lands at the area's
                // corner.
                widthScale = (this.embedWidth - 1.0F) / showBounds.width;
                heightScale = (this.embedHeight - 1.0F) / showBounds.height;
                chartLocation = new Point2D.Double(-location.getX() - showBounds.x * widthScale, -location.getY() - showBounds.y * heightScale);
                drawAbsorb = this.isDrawAbsorb;
            } else {
                drawAbsorb = this.isDrawAbsorb;
                chartLocation = location;
            }
            object.paint(graphics, widthScale, heightScale, chartLocation, false, false, paintMode, realFont, drawAbsorb);
            this.lastPaintMode = PGRenderUtils.getMode();
        } else if (this.paintCamera || objectType != 10 || !this.printPreview && !this.isPrintMode || shape.getSheetID() < 100000
                && DoorsRegistry.findBook(shape.getBookName()).getWorkbook().getSheet(shape.getSheetID())
                .getReportInfo().getReportType() == 2) {
            // In print preview with the default color index, plain shapes use paint mode 2, while
            // link charts, type-9 objects and composites keep colorMode.
            if (this.printPreview && this.colorMode == SheetUtils.defaultIndex) {
                if (!object.isLinkChartType() && objectType != 9 && !object.isComposite()) {
                    paintMode = 2;
                } else {
                    paintMode = this.colorMode;
                }
            } else if (!spreadsheetApp) {
                paintMode = PGRenderUtils.getMode();
            }
            object.paint(graphics, widthScale, heightScale, location, false, false, paintMode, realFont, this.isDrawAbsorb);
        }
    }

    @Override
    public void preparePaintCompoent(GraphicsContext graphics) {
        MainApp.getInstance().isEditView();
        if (this.drawRange) {
            SelectionState previewRegion = this.printPreviewRegion;
            if (previewRegion != null) {
                paintSheetRegion(graphics, null, previewRegion.getBook().getSheet(this.printPreviewRegion.getSheetID()),
                        this.printPreviewRegion.getEndColumn(), this.printPreviewRegion.getEndRow(), 0, 0, getWidth(), getHeight(),
                        this.printPreviewRegion);
                return;
            }
        }
        SheetView sheetView = (SheetView) getParent();
        Worksheet activeSheet = sheetView.getActiveSheet();
        // Nothing is painted when no object is visible, there is no display comment and the table
        // type is not 1.
        if (!hasVisibleObject() && ((SSShapeObjectManager) activeSheet.getShapeModel()).getCommentObject() == null
                && sheetView.getTableType() != 1) {
            return;
        }
        int sheetViewID = sheetView.getActiveSheetViewID();
        int viewX = sheetView.getViewX();
        int viewY = sheetView.getViewY();
        int splitFreezeType = sheetView.getSplitFreezeType();

        SelectionState[] regions = sheetView.getSheetViewModel().getPanes();
        if (regions != null) {
            int activeRegionID = sheetView.getActiveRegionViewID();
            // Type values 1, 2 and 3 mean a split and 4, 8 and 12 mean frozen panes, matching the
            // bit tests below.
            boolean split = (splitFreezeType == 3) || (splitFreezeType == 2) || (splitFreezeType == 1);

            boolean frozen = (splitFreezeType == 12) || (splitFreezeType == 8) || (splitFreezeType == 4);

            int rightX;
            int bottomY;
            int leftWidth;
            if (regions[0] != null) {
                // Split: the right panes start tabBarMargin past the divider, and the left width
                // ends at the divider. Frozen: a 1 px line separates them. Example: split x 300
                // and view x 50 give a left width of 249 and a right start of 250. With neither,
                // pane 0 takes the full width less the scrollbar.
                if ((splitFreezeType & 0x2) == 2) {
                    int splitX = sheetView.getSplitX() - viewX;
                    int margin = SheetLayout.tabBarMargin;
                    rightX = splitX + margin;
                    leftWidth = rightX + 0 - margin;
                } else if ((splitFreezeType & 0x8) == 8) {
                    leftWidth = sheetView.getSplitX() - viewX - 0 - 1;
                    rightX = leftWidth + 0 + 1;
                } else {
                    leftWidth = sheetView.getWidth() - viewX - sheetView.getVScrollBarWidth(sheetViewID);
                    rightX = 0;
                }
                int topHeight;
                // For a split, the top height stops at the visible height above the horizontal
                // scrollbar, and the lower panes start tabBarMargin below the divider.
                if ((splitFreezeType & 0x1) == 1) {
                    int splitY = sheetView.getSplitY() - viewY - 0;
                    int margin = SheetLayout.tabBarMargin;
                    int splitBottom = splitY + margin;
                    topHeight = (splitBottom + 0 > sheetView.getHeight() - sheetView.getHScrollBarHeight(sheetViewID) - 0
                            ? sheetView.getHeight() - sheetView.getHScrollBarHeight(sheetViewID) - 0 : splitBottom) - margin;
                    bottomY = sheetView.getSplitY() - viewY + margin;
                } else if ((splitFreezeType & 0x4) == 4) {
                    topHeight = sheetView.getSplitY() - viewY - 0 - 1;
                    bottomY = topHeight + 0 + 1;
                } else {
                    topHeight = sheetView.getHeight() - 0 - sheetView.getHScrollBarHeight(sheetViewID);
                    bottomY = 0;
                }

                // In RTL, the left panes are shifted left by the width that lies outside them, so
                // mirrored x values land inside the pane.
                int leftX = activeSheet.getRightToLeftForTable() ? 0 - (getWidth() - leftWidth) : 0;

                prepareRegion(activeRegionID, 0, split || frozen);

                paintSheetRegion(graphics, sheetView, activeSheet, sheetView.getColumnEdge(regions[0].getMode()), sheetView
                        .getRowEdge(regions[0].getMode()), leftX, 0, leftWidth, topHeight, regions[0]);
                // The right pane's width is the SheetView's width less its start and the vertical
                // scrollbar.
                if (regions[1] != null) {
                    int secondX = activeSheet.getRightToLeftForTable()
                            ? rightX - (getWidth() - (sheetView.getWidth() - rightX - sheetView.getVScrollBarWidth(sheetViewID))) : rightX;

                    prepareRegion(activeRegionID, 1, split || frozen);

                    paintSheetRegion(graphics, sheetView, activeSheet, sheetView.getColumnEdge(regions[1].getMode()), sheetView
                            .getRowEdge(regions[1].getMode()), secondX, 0,
                            sheetView.getWidth() - rightX - sheetView.getVScrollBarWidth(sheetViewID), topHeight, regions[1]);
                }
            } else {
                leftWidth = 0;
                rightX = 0;
                bottomY = 0;
            }
            // The lower panes fill the height from bottomY down to the horizontal scrollbar.
            if (regions[2] != null) {
                int bottomHeight = sheetView.getHeight() - bottomY - sheetView.getHScrollBarHeight(sheetViewID);

                int leftX = activeSheet.getRightToLeftForTable() ? 0 - (getWidth() - leftWidth) : 0;

                prepareRegion(activeRegionID, 2, split || frozen);

                paintSheetRegion(graphics, sheetView, activeSheet, sheetView.getColumnEdge(regions[2].getMode()), sheetView
                        .getRowEdge(regions[2].getMode()), leftX, bottomY, leftWidth, bottomHeight, regions[2]);
                if (regions[3] != null) {
                    int secondX = activeSheet.getRightToLeftForTable()
                            ? rightX - (getWidth() - (sheetView.getWidth() - rightX - sheetView.getVScrollBarWidth(sheetViewID))) : rightX;

                    prepareRegion(activeRegionID, 3, split || frozen);

                    paintSheetRegion(graphics, sheetView, activeSheet, sheetView.getColumnEdge(regions[3].getMode()), sheetView
                            .getRowEdge(regions[3].getMode()), secondX, bottomY,
                            sheetView.getWidth() - rightX - sheetView.getVScrollBarWidth(sheetViewID), bottomHeight, regions[3]);
                }
            }
        }
    }

    @Override
    public void processEscAction() {
        this.mediator.escAction();
        SheetView sheetView = (SheetView) getParent();
        sheetView.setGainFocus(true);
        SpreadsheetBook book = sheetView.getModel();

        Worksheet sheet = book.getSheet();
        if (sheet.getSheetChartFlag()) {
            ChartView chartView = book.getIApplicationChart(sheet.getID()).getIVChart();
            chartView.setSelectedItem(0);
            ((View) chartView).invalidate();
        }
    }

    @Override
    public void resetEditorBounds() {
        if (this.editObject == null) {
            return;
        }
        if (!(getParent() instanceof SheetView)) {
            return;
        }
        if (getEditor() == null) {
            return;
        }
        super.resetEditorBounds();
    }

    @Override
    public void setChanged(boolean changed) {
        setChangedInternal(changed, true);
    }

    public void setChangedNoRepaint(boolean changed) {
        setChangedInternal(changed, false);
    }

    @Override
    public void setChartEdit(boolean chartEdit) {
        this.chartEdit = chartEdit;
    }

    public boolean isChartEditing() {
        return chartEdit;
    }

    public void setDrawObject(boolean drawObject) {
        this.drawObject = drawObject;
    }

    public void setDrawRange(boolean drawRange) {
        this.drawRange = drawRange;
    }

    public void setEmberTablePaintFlag(boolean flag) {
    }

    public void setHScale(double hScale) {
        // Sets only the vertical scale; unlike setWScale it leaves the view scale unchanged.
        this.hScale = hScale;
    }

    /**
     * Passes the scroll delta to the touch handler, which must be a SheetShapeTouchHandler.
     */
    public void setMouseScrollDelt(int[] delta) {
        ((SheetShapeTouchHandler) this.touchListener).setScrollDelta(delta);
    }

    public void setPaintCamera(boolean paintCamera) {
        this.paintCamera = paintCamera;
    }

    public void setPreviewHeightScale(float previewHeightScale) {
        this.previewHeightScale = previewHeightScale;
    }

    public void setPreviewWidthScale(float previewWidthScale) {
        this.previewWidthScale = previewWidthScale;
    }

    public void setPrintPreview(boolean printPreview) {
        this.printPreview = printPreview;
    }

    public void setPrintPreviewRegion(SelectionState printPreviewRegion) {
        this.printPreviewRegion = printPreviewRegion;
    }

    public void setSSColorMode(int colorMode) {
        this.colorMode = colorMode;
    }

    public void setViewScale(double scale) {
        // Applies only a positive scale that differs from the current one (see
        // setViewScaleInternal).
        setViewScaleInternal(scale, false);
    }

    public void setWScale(double wScale) {
        // Stores the width scale and makes it the view scale; without splits, setViewScaleInternal
        // measures the scales again from the sheet.
        this.wScale = wScale;
        setViewScale(wScale);
    }

    public void setWindowSelected(boolean selected) {
        // Restores the saved line-edit mode when the window is selected again.
        applySelectedState(selected, true);
    }

    @Override
    public void stateChanged(Object source) {
        if (!(source instanceof ShapeChangeEvent)) {
            return;
        }
        ShapeChangeEvent event = (ShapeChangeEvent) source;
        this.changed = true;
        super.stateChanged(event);
        for (ViewParent parent = getParent(); parent != null; parent = parent.getParent()) {
            if ((parent instanceof SheetView)) {
                ((SheetView) parent).requestRefresh();
                break;
            }
        }
        if (event.getEventType() != 142) {
            if ((event.getEventType() == 2) && (
                    (getParent() instanceof SheetView))) {
                ((SheetView) getParent()).refreshSheet(true);
            }
        }
    }

    @Override
    public void stopChartEdit() {
        deselectCharts(false);
    }

    @Override
    public void stopEdit() {
        if ((getParent() instanceof SheetView)) {
            ShapeObject editingObject = getEditObject();
            TextObjectEditor textEditor = null;
            if (editingObject != null) {
                ShapeEditor shapeEditor = editingObject.getDataByPointer();
                if ((shapeEditor instanceof TextObjectEditor)) {
                    textEditor = (TextObjectEditor) shapeEditor;
                    if (editingObject.getObjectType() == 10) {
                        textEditor.setInitCaretPosition(0L);
                    }
                }
            }
            if (editingObject != null)
                editingObject.enableCachDrawing(true);
            if (!dragging) {
                stopChartEdit();
            }
            getEditMode();
            super.stopEdit();
            SheetView sheetView = (SheetView) getParent();
            if ((editingObject != null) && (textEditor != null)) {
                TextControl.getInstance().getTextEditor(editingObject.getCellObjectSheet(), 12)
                        .uninstallUndoManager(UndoHelper.getUndoManager());

                textEditor.getEWord().removeViewChangeListener(this);
            }
            sheetView.getSsMainControl().setInsertType("");
        }
    }

    @Override
    public void updateStructure(DocumentEvent event) {
    }

    /**
     * Reports whether a chart or chart part is selected. It finds the chart like getChartMediator,
     * but it reads the mediator's selection only while chartEdit is set. It is true when the chart
     * has an item selected (index 0 or more, or -2), on a chart sheet whose chart has no selection
     * or whose doors auto-hide option is off, or when the chart's mediator has a selection. It
     * returns true at once while that mediator's view is editing.
     */
    public boolean hasChartSelection() {
        boolean selected = false;
        if ((getParent() instanceof SheetView)) {
            SheetView sheetView = (SheetView) getParent();
            SpreadsheetBook book = sheetView.getModel();
            Worksheet activeSheet = sheetView.getActiveSheet();
            ShapeObject[] selection;

            if ((this.chartEdit) && (this.mediator != null)) {
                selection = this.mediator.getSelectedObjects();
            } else {
                selection = null;
            }
            ShapeObject selectedObject;
            if ((selection != null) && (selection.length == 1) && (selection[0] != null)) {
                selectedObject = selection[0];
            } else {
                selectedObject = null;
            }
            ChartView chartView = null;
            boolean chartSheetSelection;

            if ((selectedObject != null) && (selectedObject.getObjectType() == 3)) {
                chartView = ((ChartObject) selectedObject.getDataByPointer()).getIVChart();
                chartSheetSelection = false;
            } else if ((activeSheet != null) && (activeSheet.getSheetChartFlag())) {
                ChartObject applicationChart = book.getIApplicationChart(activeSheet.getID());
                if (applicationChart != null) {
                    chartView = applicationChart.getIVChart(activeSheet.getAuxSheet());
                }
                if (chartView != null) {
                    EditorController chartMediator = chartView.getChartMediator();
                    ShapeObject[] chartSelection = chartMediator.getSelectedObjects();
                    if ((chartSelection != null) && (chartSelection.length == 1) && (!chartMediator
                            .isObjectSelect()) && (chartSelection[0] != null) && (chartSelection[0].getObjectType() == 3)) {

                        chartView = ((ChartObject) chartSelection[0].getDataByPointer()).getIVChart();
                        chartView.setPMediator(chartMediator);
                    }
                    chartSheetSelection = (chartSelection == null) || (!SheetOptions.isDoorsAutoHide());
                } else {
                    chartSheetSelection = false;
                }
            } else {
                Object cellValue = book.getCellValue(activeSheet.getID(), activeSheet
                        .getActiveRow(), activeSheet.getActiveColumn());
                if ((cellValue instanceof ChartObject)) {
                    chartView = ((ChartObject) cellValue).getIVChart(activeSheet.getAuxSheet());
                }
                chartSheetSelection = false;
            }
            if (chartView != null) {
                if ((chartView.getSelectItem() >= 0) || (chartView.getSelectItem() == -2) || (chartSheetSelection)) {

                    selected = true;
                }

                EditorController chartMediator = chartView.getChartMediator();
                if ((chartMediator != null) && (chartMediator.getSelectedObjects() != null)) {
                    selected = true;
                }
                if (chartMediator.getView().isEditing()) {
                    return true;
                }
            }
        }
        return selected;
    }

}
