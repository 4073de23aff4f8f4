/*
 * Moves and hides the drawing objects of one worksheet when rows or columns are hidden or shown,
 * and builds the undo records for those changes. Callers set the mode with setMode, then store the
 * affected band's pixel bounds with saveRange, and then call hideShapesInRange or
 * showShapesInRange. Those two run applyToShapes, which updates each shape by cell indices, by
 * pixel offsets from computeOffsets, or by re-anchoring, depending on its cell position value.
 * hideRanges and hideAll instead rebuild positions from each shape's cell anchors through
 * applyToRange. ShapeHideEdit snapshots every shape's ShapeState, so undo and redo can swap
 * positions and hide flags back and forth.
 */
package emo.ss.plugins.shape;

import app.autosave.RealTimeSaver;
import app.editor.ShapeObject;

import com.android.java.awt.geom.Point2D;

import emo.commonkit.SheetUtils;
import emo.commonkit.ShapeHelper;
import emo.commonkit.isf.InkPathBuilder;
import emo.doors.BasicRange;
import emo.doors.CellAttributeSet;
import emo.doors.DoorsSheet;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.GraphicsEditView;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.function.SolidObjectUndoKit;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CompositeObject;
import emo.graphics.objects.Group;
import emo.graphics.objects.ShapeAttributeUtils;
import emo.graphics.shapes.BaseShape;
import emo.graphics.shapes.ConnectCallout;
import emo.graphics.shapes.Connector;
import emo.interfaces.ss.Worksheet;
import emo.interfaces.ss.SpreadsheetBook;
import emo.main.MainApp;
import emo.ss.kit.SheetLayoutUtil;

import java.util.HashMap;
import java.util.Vector;

/**
 * 图形相关
 *
 * 处理表格中图形在行列隐藏、显示时的位置与隐藏状态
 */

public class SSAutoShapeUtil implements CellAttributeSet {
    /**
     * 视图模式
     */
    private int viewMode = 1;
    /**
     * 为 true 时按行计算偏移，否则按列
     */
    private boolean reverseDirection = true;
    /**
     * 当前文档 sheet
     */
    private Worksheet sheet;
    /**
     * sheet 所属文档
     */
    SpreadsheetBook book;
    /**
     * 表格总宽度，用于右向左表格的坐标换算
     */
    private int totalWidth;
    /**
     * 保存范围的坐标
     */
    private float[] cellBounds;

    /**
     * @param sheet 当前 sheet
     */
    public SSAutoShapeUtil(Worksheet sheet) {
        // The book is read from the sheet, so the two stay paired until setBookAndSheet replaces
        // both.
        this.sheet = sheet;
        book = sheet.getBook();
    }

    /**
     * 根据图形所在的行列是否全部隐藏来设置图形的隐藏状态
     *
     * @param sheet SpeadSheet, 当前 sheet
     * @param shape ShapeObject， 图形对象
     * @return boolean 当图形被隐藏
     */
    public static boolean applyHidden(Worksheet sheet, ShapeObject shape) {
        // Type-10 objects carry a comment row and column. They are hidden as soon as that row or
        // that column is hidden, whatever rows and columns the box itself covers.
        if (shape.getObjectType() == 10 && (sheet.isRowHide(shape.getCommentRow()) || sheet.isColumnHide(shape.getCommentColumn()))) {
            shape.setHide(2);
            return true;
        } else if (shape.getObjectType() == 10 && shape.getCellPosition() != 0) {
            shape.setHide(0);
            return false;
        } else if (isRowsHidden(sheet, shape.getStartRow(), shape.getEndRow())
                || isColumnsHidden(sheet, shape.getStartColumn(), shape.getEndColumn())) {
            // Other shapes get hide state 2 only when every row of their span, or every column of
            // it, is hidden. For example, a shape on rows 2 to 4 with rows 2 and 3 hidden stays
            // visible because row 4 is still shown.
            shape.setHide(2);
            // Members of a group get the same hide value as the group, so that drawing them
            // follows the group.
            if (shape.isGroup()) {
                setHideAll(((Group) shape).getObjects(),
                        2);
            }
            return true;
        } else {
            shape.setHide(0);
            if (shape.isGroup()) {
                setHideAll(((Group) shape).getObjects(),
                        0);
            }
            return false;
        }
    }

    /**
     * 设置开始结束的位置
     * 翻转的图形交换起止坐标
     *
     * @param shape
     * @param left
     * @param top
     * @param right
     * @param bottom
     * @param strict  geomshape中用于设置起始值的一个标志
     */
    private void setStartEndFlipped(ShapeObject shape, float left, float top,
                                    float right, float bottom, boolean strict) {
        // Writes a new bounding box into the shape through setStartEnd. For shape types accepted
        // by isShapeTypeOf, a flipped shape keeps its flip because the start and end are swapped
        // on that axis.
        float startX;
        float startY;
        boolean bTemp = false;
        // Composite objects have scale-canvas forced on during the update, and their previous
        // setting is restored afterwards.
        boolean isCmp = shape instanceof CompositeObject;
        if (isCmp) {
            bTemp = ((CompositeObject) shape).isScaleCanvas();
            ((CompositeObject) shape).setScaleCanvas(true);
        }
        // The SSRC flag is cleared for the coordinate write and set again afterwards. Each caller
        // in this class wraps setStartEnd the same way.
        shape.setSSRC(false);

        // Example: with a horizontal flip, left 10 and right 50 become start x 50 and end x 10.
        // Without a flip, start x is 10 and the end stays at 50.
        if (ShapeAttributeUtils.isShapeTypeOf(shape.getShapeType())) {
            if (shape.isHorizontalFlip()) {
                startX = right;
                right = left;
            } else {
                startX = left;
            }

            if (shape.isVerticalFlip()) {
                startY = bottom;
                bottom = top;
            } else {
                startY = top;
            }
            shape.setStartEnd(startX, startY, right, bottom, strict);
        } else {
            shape.setStartEnd(left, top, right, bottom, strict);
        }
        shape.setSSRC(true);
        if (isCmp) {
            ((CompositeObject) shape).setScaleCanvas(bTemp);
        }

    }

    /**
     * 更新shape开始结束位置的cell
     *
     * @param shp
     */
    private void updateCellPositions(ShapeObject shp) {
        // Re-anchors the shape to the cells under its current coordinates, without moving it. In
        // the returned array, index 0 is the row, 1 the column, 2 the horizontal offset inside the
        // cell and 3 the vertical offset. It is queried once for the start point and once for the
        // end point.
        float[] params = SheetUtils.getShapeVisibleRange(sheet, shp.getX(), shp.getY(), shp, true);
        shp.setStartColumn((int) params[1]);
        shp.setStartRow((int) params[0]);
        shp.setStartCellHorScale(params[2]);
        shp.setStartCellVerScale(params[3]);
        params = SheetUtils.getShapeVisibleRange(sheet, shp.getX2(), shp.getY2(), shp, false);
        shp.setEndColumn((int) params[1]);
        shp.setEndRow((int) params[0]);
        shp.setEndCellHorScale(params[2]);
        shp.setEndCellVerScale(params[3]);
    }

    /**
     * 恢复 shape 最初的位置，不产生撤销记录
     * 图形最初的位置记录类{@link ShapeState}
     *
     * @param shape
     * @param state
     * @param saver 撤销时保存
     * @param aux   恢复信息时触发监听
     */
    static void restoreState(ShapeObject shape, ShapeState state,
                             RealTimeSaver saver, DoorsSheet aux) {
        //如果是批注尾巴要特殊处理
        if (shape.getObjectType() == 10) {
            // The comment point is marked as changed even when the early return below is taken, so
            // the tail is redrawn in either case.
            shape.setCommentPointChange(true);
        }
        //如果没有改变则不作处理
        if (!state.isChanged(shape)) {
            // An unchanged shape fires no save event and gets no composite canvas toggle.
            return;
        }
        boolean isCmp = shape instanceof CompositeObject;
        boolean bTemp = false;
        if (isCmp) {
            bTemp = ((CompositeObject) shape).isScaleCanvas();
            ((CompositeObject) shape).setScaleCanvas(true);
        }
        shape.setSSRC(false);
        //设置开始结束的坐标位置
        shape.setStartEnd((float) state.startPoint.getX(), (float) state.startPoint.getY(), (float) state.endPoint.getX(), (float) state.endPoint.getY(), true);
        shape.setSSRC(true);
        if (isCmp) {
            ((CompositeObject) shape).setScaleCanvas(bTemp);
        }
        //设置开始结束的行列号以及偏移
        shape.setStartRow(state.startRow);
        shape.setStartColumn(state.startColumn);
        shape.setEndRow(state.endRow);
        shape.setEndColumn(state.endColumn);
        shape.setStartCellHorScale(state.startCellHorScale);
        shape.setStartCellVerScale(state.startCellVerScale);
        shape.setEndCellHorScale(state.endCellHorScale);
        shape.setEndCellVerScale(state.endCellVerScale);

        //触发事件
        shape.justSave(saver, aux, 49,
                shape.getColumnNumber(), false, 0);
    }

    /**
     * 更新连接线
     *
     * @param obj
     */
    public static void updateConnector(BaseShape obj) {
        // The cast means the caller must pass a BaseShape that is a Connector. Every call in this
        // class checks instanceof first.
        Connector cns = (Connector) obj;
        ShapeObject startShape = cns.getStartAim();
        ShapeObject endShape = cns.getEndAim();
        //两端连接的图形都显示时才更新连接线
        if (startShape != null && startShape.getHide() == 0
                && endShape != null && endShape.getHide() == 0) {
            // Marking the connector as changed and then calling getShape makes it rebuild its path
            // against the new positions of both ends. If either end is missing or hidden, the
            // connector keeps its old path.
            cns.setChanged(true);
            cns.getShape();
        }
    }

    /**
     * 按保存的范围更新单个图形的位置
     *
     * @param sheet
     * @param range
     * @param shape
     * @param flag
     */
    private void applyToShape(Worksheet sheet, BasicRange range, ShapeObject shape, boolean flag) {
        // Without bounds from saveRange there is nothing to offset against, so the shape is left
        // untouched.
        if (cellBounds == null) {
            return;
        }
        ((SSShapeObjectManager) sheet.getShapeModel()).setEnabled(true);
        // This is a zero-filled delta array used only for type-10 objects in cell position 2.
        // adjustCommentOffset may fill it in; otherwise setShapeBounds gets all zeros.
        float[] tempbounds = new float[4];
        //当前单元格选项
        int cellPosition = shape.getCellPosition();
        // For cell position 2 the box keeps its pixels. Comments only get their tail or offset
        // adjusted, and other shapes have their cell anchors refreshed from the book.
        if (cellPosition == 2) {
            if (shape.getObjectType() == 10) {
                adjustCommentOffset(shape, range, tempbounds, flag); //调整批注中尾巴的位置
                setShapeBounds(shape, tempbounds[0], tempbounds[1], tempbounds[2], tempbounds[3]);
                shape.setCommentPointChange(true);
            } else {
                ShapeHandleUtil.updateCellAnchorsFromBook(shape);
            }
            return;
        }
        // For cell position 0 the shape is moved by row or column indices in moveRows or
        // moveColumns, not by pixel deltas.
        if (cellPosition == 0) {
            applyByMode(range, shape, flag, viewMode);
            return;
        }
        //获取图形的位置等信息
        com.android.java.awt.geom.Rectangle2D.Float tmpRect = getShapeRect(shape);
        //计算图形外接矩形的偏移
        float[] offset = computeOffsets(tmpRect, cellPosition, flag);
        // A null result means the box has under one pixel of extent at the sheet edge along the
        // active axis, and the shape is skipped.
        if (offset != null) {
            if (shape.getObjectType() == 10) {
                adjustCommentOffset(shape, range, offset, flag);
            }
            setShapeBounds(shape, offset[0], offset[1], offset[2], offset[3]);
        }
    }

    /**
     * 更新所有的图形,不产生撤销记录
     *
     * @param range
     * @param flag
     * @param allshape
     */
    private void applyToShapes(BasicRange range, boolean flag, ShapeObject[] allshape) {
        //获取文件关联的存储信息
        RealTimeSaver tempSaver = sheet.getBook().getMainSave();
        //获取 sheet 类用于触发事件
        DoorsSheet ds = sheet.getAuxSheet();
        //遍历图形更新图形的外界
        for (int i = 0; i < allshape.length; i++) {
            //记录改变前的图形状态，用于更新图形
            ShapeState state = new ShapeState(allshape[i]);
            // A snapshot is taken before the update so that only shapes that really changed fire a
            // save event.
            applyToShape(sheet, range, allshape[i], flag);
            //更新图形
            if (state.isChanged(allshape[i])) {
                // Event code 49 is passed through unchanged, together with the shape's column
                // number.
                allshape[i].justSave(tempSaver, ds, 49, allshape[i].getColumnNumber(), false, 0);
            }
        }
        //遍历更新连接线
        for (int i = 0; i < allshape.length; i++) {
            // Connectors are updated in a second pass, after every shape has moved. A connector
            // updated inside the first loop could read an end shape that has not moved yet.
            BaseShape obj = allshape[i].getShapeByPointer();
            if (obj instanceof Connector) {
                updateConnector(obj);
            } else if (allshape[i].isGroup()) {
                ShapeObject[] shpTemp = ((Group) allshape[i]).getObjects();
                // Group members are scanned for connectors as well, because a connector nested in
                // a group is not in the top-level list.
                for (int j = shpTemp.length - 1; j >= 0; j--) {
                    obj = shpTemp[j].getShapeByPointer();
                    if (obj instanceof Connector) {
                        updateConnector(obj);
                    }
                }
            } //if
        }
    }

    /**
     * 根据行列隐藏状态更新与范围相关的图形位置
     *
     * @param sheet1
     * @param x1
     * @param x2
     * @param flag
     * @param shapeList
     */
    private void applyToRange(Worksheet sheet1, int x1, int x2, boolean flag, ShapeObject[] shapeList) {
        ((SSShapeObjectManager) sheet1.getShapeModel()).setEnabled(true);
        ((SSShapeObjectManager) sheet1.getShapeModel()).setCurrentCommentObject(null);
        // Unlike applyToShapes, this path ignores cellBounds and recomputes coordinates from each
        // shape's cell anchors and the current row heights and column widths.
        RealTimeSaver tempSaver = sheet1.getBook().getMainSave();
        DoorsSheet ds = sheet1.getAuxSheet();
        //遍历图形进行更新
        for (int i = 0; i < shapeList.length; i++) {
            ShapeObject shp = shapeList[i];
            // Shapes that end before the affected span are skipped. Shapes inside or after it are
            // processed, because hiding rows moves everything below them.
            if (rangeOverlap(x1, x2, flag, shp) == -1) {
                continue;
            }
            // The snapshot lets the code below save only the shapes whose anchors, coordinates or
            // hide state changed.
            ShapeState state = new ShapeState(shp);

            int cellPosition = shp.getCellPosition();

            boolean hide = false;
            if (shp.getObjectType() == 10) {
                shp.setCommentPointChange(true);
            }

            // Shapes in cell position 0, and type-10 objects that are visible or already hidden,
            // first get their hide state recomputed. Shapes with hide state 1 are left alone
            // entirely.
            if (cellPosition == 0
                    || (shp.getObjectType() == 10 && (shp.getCommentVisible() == 1 || shp.getHide() > 0))) {
                if (shp.getHide() == 1) {
                    continue;
                }
                hide = applyHidden(sheet1, shp);
                // Since applyHidden always writes a hide value, this skips every shape that ends
                // up hidden, and its position is not recomputed.
                if ((shp.getHide() > 0 && !hide) || hide) {
                    continue;
                }
            }
            // Cell position 2 keeps the pixels and re-anchors them, for the group and for each
            // member. The other positions rebuild pixels from the anchors in updateCellBounds.
            if (cellPosition == 2) {
                updateCellPositions(shp);
                if (shp.isGroup()) {
                    ShapeObject objects[] = ((Group) shp).getObjects();
                    for (int j = 0; j < objects.length; j++) {
                        updateCellPositions(objects[j]);
                    }
                }
            } else {
                //简单和全方位处理方式相同
                updateCellBounds(shp, cellPosition);
            }

            if (state.isChanged(shp)) {
                // The SSRC flag is cleared while the save event is fired, then set back.
                shp.setSSRC(false);
                shp.justSave(tempSaver, ds, 49, shp.getColumnNumber(), false, 0);
                shp.setSSRC(true);
            }
        }
        //遍历更新连接线
        for (int i = 0; i < shapeList.length; i++) {
            // Connectors and callouts are refreshed in a second pass, once all shapes have their
            // final positions.
            ShapeObject shp = shapeList[i];
            BaseShape obj = shp.getShapeByPointer();
            if (obj instanceof Connector) {
                updateConnector(obj);
            } else if (shp.isGroup()) {
                ShapeObject[] shpTemp = ((Group) shp).getObjects();
                for (int j = shpTemp.length - 1; j >= 0; j--) {
                    BaseShape child = shpTemp[j].getShapeByPointer();
                    if (child instanceof Connector) {
                        updateConnector(child);
                    }
                }
            } //if

            //更新连接曲线两端的点
            if (obj instanceof ConnectCallout) {
                // A ConnectCallout has its two morph points moved onto the connector points of its
                // targets. Morph point 0 follows the start target and 1 follows the end target,
                // using the stored indices into each target's connector point array.
                ConnectCallout callout = (ConnectCallout) obj;
                ShapeObject startAim = callout.getStartAim();
                if (startAim != null) {
                    callout.setMorphPoint(startAim.getConnectorPoints()[callout.getStartIndex()], 0);
                }
                ShapeObject endAim = callout.getEndAim();
                if (endAim != null) {
                    callout.setMorphPoint(endAim.getConnectorPoints()[callout.getEndIndex()], 1);
                }
            }
        }
    }

    /**
     * 移动图形，针对列隐藏/显示
     * 隐藏或显示的列范围为【startColumn, endColumn】，图形所在的列为【x1, x2】
     *
     * @param shp
     * @param visible
     * @param startColumn
     * @param endColumn
     * @param x1          图形起始列
     * @param x2          图形结束列
     */
    private void moveColumns(ShapeObject shp, boolean visible, int startColumn, int endColumn, int x1, int x2) {
        //隐藏
        if (!visible) {
            // Hiding the columns [startColumn, endColumn] shifts the shape's column anchors left.
            // The cases are: the hidden block lies wholly before the shape, it covers the shape's
            // start, it lies inside the shape, or it lies after the shape.
            int num;
            // Example: hiding columns 2 to 3 with the shape on 5 to 8 gives num 2, so the anchors
            // become 3 to 6.
            if (startColumn >= 0 && startColumn <= x1) {
                if (endColumn < x1) {
                    num = endColumn - startColumn + 1;
                    shp.setStartColumn(x1 - num);
                    shp.setEndColumn(x2 - num);
                } else {
                    // The start collapses to startColumn, since x1 - (x1 - startColumn) equals
                    // startColumn, and its offset resets to 0. Example: hiding columns 4 to 6 with
                    // the shape on 5 to 8 gives a start of 4 and an end of 8 - 3 = 5.
                    shp.setStartColumn(x1 - (x1 - startColumn));
                    shp.setStartCellHorScale(0);
                    if (endColumn >= x2) {
                        shp.setEndColumn(x2 - (x2 - startColumn));
                        shp.setEndCellHorScale(0);
                    } else {
                        num = x2 - (endColumn - startColumn + 1);
                        shp.setEndColumn(num);
                    }
                }
            }
            else if (startColumn > x2) {
                // The hidden block lies after the shape, so nothing moves and no refresh is done.
                return;
            } else if (endColumn >= x2) {
                // The block starts inside the shape and runs past its end, so the end anchor lands
                // on startColumn with a zero offset.
                shp.setEndColumn(x2 - (x2 - startColumn));
                shp.setEndCellHorScale(0);
            } else {
                num = x2 - (endColumn - startColumn + 1);
                shp.setEndColumn(num);
            }
        } else {
            //显示
            if (startColumn >= 0 && startColumn <= x1) {
                // On show, a block starting at or before the shape's start pushes the start right
                // by the block width. Example: showing columns 2 to 3 with the shape on 5 to 8
                // moves the start to 7 and the end to 10.
                shp.setStartColumn(x1 + endColumn - startColumn + 1);
            } else if (startColumn <= x1 || startColumn > x2) {
                // This return is reached only for a negative startColumn or a block beyond x2. A
                // block that starts inside the shape falls through and stretches only the end.
                return;
            }
            shp.setEndColumn(x2 + endColumn - startColumn + 1);
        }

        // Pixel coordinates are rebuilt from the new anchors. Without this step the indices would
        // change but the drawing would not.
        refreshObjectBounds(shp, sheet);
    }

    /**
     * 移动图形，针对行隐藏/显示
     * 隐藏或显示的行范围为【startRow, endRow】，图形所在的行为【x1, x2】
     *
     * @param shp
     * @param visible
     * @param startRow
     * @param endRow
     * @param x1       图形起始行
     * @param x2       图形结束行
     */
    private void moveRows(ShapeObject shp, boolean visible, int startRow, int endRow, int x1, int x2) {
        // Row counterpart of moveColumns with the same case analysis. Example: hiding rows 1 to 2
        // with the shape on rows 4 to 6 moves it to rows 2 to 4.
        int rowNumber;
        if (!visible) {
            if (startRow >= 0 && startRow <= x1) {
                if (endRow < x1) {
                    rowNumber = endRow - startRow + 1;
                    shp.setStartRow(x1 - rowNumber);
                    shp.setEndRow(x2 - rowNumber);
                } else {
                    // The block covers the shape's start row, so the start collapses to startRow
                    // with a zero vertical offset.
                    shp.setStartRow(x1 - (x1 - startRow));
                    shp.setStartCellVerScale(0);
                    if (endRow >= x2) {
                        shp.setEndRow(x2 - (x2 - startRow));
                        shp.setEndCellVerScale(0);
                    } else {
                        rowNumber = x2 - (endRow - startRow + 1);
                        shp.setEndRow(rowNumber);
                    }
                }
            }
            else if (startRow > x2) {
                return;
            } else if (endRow >= x2) {
                shp.setEndRow(x2 - (x2 - startRow));
                shp.setEndCellVerScale(0);
            } else {
                rowNumber = x2 - (endRow - startRow + 1);
                shp.setEndRow(rowNumber);
            }
        } else {
            if (startRow >= 0 && startRow <= x1) {
                // Example: showing rows 3 to 4 with the shape on 5 to 7 gives anchors 7 to 9. A
                // block that starts inside the shape grows only the end row.
                shp.setStartRow(x1 + endRow - startRow + 1);
            } else if (startRow <= x1 || startRow > x2) {
                return;
            }
            shp.setEndRow(x2 + endRow - startRow + 1);
        }
        // The shape's coordinates are rebuilt from its updated row anchors.
        refreshObjectBounds(shp, sheet);
    }

    /**
     * 根据当前的模式，决定图形按行移动还是按列移动
     *
     * @param range
     * @param shapeObject
     * @param flag
     * @param mode        当前模式
     */
    private void applyByMode(BasicRange range, ShapeObject shapeObject, boolean flag, int mode) {
        // Modes 1 and 0 shift every shape, by rows and by columns respectively. Mode 3 shifts by
        // rows only if the shape's columns lie within the range's columns, and mode 2 shifts by
        // columns only if its rows lie within the range's rows. Any other mode leaves the shape
        // unchanged.
        switch (mode) {
            case 1: {
                moveRows(shapeObject, flag, range.getStartRow(), range.getEndRow(), shapeObject.getStartRow(), shapeObject.getEndRow());
                break;
            }
            case 3: {
                // Example: the range covers columns 2 to 6 and the shape covers columns 3 to 5, so
                // its rows are shifted. A shape on columns 1 to 5 is not.
                if (shapeObject.getStartColumn() >= range.getStartColumn() && shapeObject.getEndColumn() <= range.getEndColumn()) {
                    moveRows(shapeObject, flag, range.getStartRow(), range.getEndRow(), shapeObject.getStartRow(), shapeObject.getEndRow());
                }
                break;
            }
            case 2: {
                // The shape's rows must lie inside the range's rows before its columns are
                // shifted.
                if (shapeObject.getStartRow() >= range.getStartRow() && shapeObject.getEndRow() <= range.getEndRow()) {
                    moveColumns(shapeObject, flag, range.getStartColumn(), range.getEndColumn(), shapeObject.getStartColumn(), shapeObject.getEndColumn());
                }
                break;
            }
            case 0: {
                moveColumns(shapeObject, flag, range.getStartColumn(), range.getEndColumn(), shapeObject.getStartColumn(), shapeObject.getEndColumn());
                break;
            }
        }
    }

    /**
     * 根据行列的隐藏情况重新计算图形位置
     *
     * @param shp
     * @param cellPosition
     */
    private void updateCellBounds(ShapeObject shp, int cellPosition) {
        // Each in-cell offset is clamped to the size of its cell, and becomes 0 when the row or
        // column is hidden. The start point is then rebuilt from the cell's left and top edges
        // plus the offset.
        int startRow = shp.getStartRow();
        int startColumn = shp.getStartColumn();
        int endRow = shp.getEndRow();
        int endColumn = shp.getEndColumn();
        float endCellHorScale = 0;
        float startCellVerScale;
        float scale;
        // 偏移不超过所在行高或列宽，隐藏的行列偏移为0
        if (sheet.isRowHide(startRow)) {
            startCellVerScale = 0;
        } else {
            // Example: an offset of 30 in a row 20 high becomes 20, and an offset of 12 stays 12.
            scale = shp.getStartCellVerScale();
            startCellVerScale = sheet.getRowHeight(startRow);
            if (!(scale > startCellVerScale)) {
                startCellVerScale = scale;
            }
        }
        float startCellHorScale;
        if (sheet.isColumnHide(startColumn)) {
            startCellHorScale = 0;
        } else {
            scale = shp.getStartCellHorScale();
            startCellHorScale = sheet.getColumnWidth(startColumn);
            if (!(scale > startCellHorScale)) {
                startCellHorScale = scale;
            }
        }
        float endCellVerScale;
        if (sheet.isRowHide(endRow)) {
            endCellVerScale = 0;
        } else {
            scale = shp.getEndCellVerScale();
            endCellVerScale = sheet.getRowHeight(endRow);
            if (!(scale > endCellVerScale)) {
                endCellVerScale = scale;
            }
        }
        if (!sheet.isColumnHide(endColumn)) {
            scale = shp.getEndCellHorScale();
            endCellHorScale = sheet.getColumnWidth(endColumn);
            if (!(scale > endCellHorScale)) {
                endCellHorScale = scale;
            }
        }
        // For cell position 0 both corners come from their own anchors, so the box can stretch or
        // shrink. The other positions keep width and height and recompute only the end anchor.
        if (cellPosition == 0) {
            // 简单视图更新位置方式
            float x1 = getColumnX(startColumn) + startCellHorScale;
            float y1 = getRowY(startRow) + startCellVerScale;
            float x2 = getColumnX(endColumn) + endCellHorScale;
            float y2 = getRowY(endRow) + endCellVerScale;
            float swidth = Math.abs(x2 - x1);
            float sheight = Math.abs(y2 - y1);
            // For diagonal rotations the anchors describe the rotated visual box. The points are
            // converted back to the unrotated box about the same centre by swapping the half
            // extents.
            if (ShapeHelper.isDiagonalAngle(shp.getViewRotateAngle())) {
                // 斜置时调整起止点
                boolean rightandleft = sheet.getRightToLeftForTable();
                float swidth2 = swidth / 2;
                // 右向左表格
                if (rightandleft) {
                    // In right-to-left tables the x adjustment uses the opposite sign, because the
                    // box is mirrored in the step below.
                    float sheight2 = sheight / 2;
                    x1 = x1 - swidth2 + sheight2;
                    y1 = y1 + sheight2 - swidth2;
                    x2 = x2 + swidth2 - sheight2;
                    y2 = y2 - sheight2 + swidth2;
                } else {
                    float sheight2 = sheight / 2;
                    // Example: a visual box 40 wide and 100 tall starting at (0, 0) becomes x1 = 0
                    // + 20 - 50 = -30 and y1 = 0 + 50 - 20 = 30. This is the unrotated 100 by 40
                    // box around the same centre.
                    x1 = x1 + swidth2 - sheight2;
                    y1 = y1 + sheight2 - swidth2;
                    x2 = x2 - swidth2 + sheight2;
                    y2 = y2 - sheight2 + swidth2;
                }
            }

            // Coordinates are computed from the left, and right-to-left sheets mirror them against
            // the totalWidth cached by the public entry points.
            if (sheet.getRightToLeftForTable()) {
                x1 = totalWidth - x1;
                x2 = totalWidth - x2;
            }
            setStartEndFlipped(shp, x1, y1, x2, y2, true);
        } else {
            // 全方位更新方式
            setCellsPosition(shp, startCellHorScale, startCellVerScale, startColumn, startRow, endCellHorScale, endCellVerScale, endColumn, endRow);
        }

        // The ink path bounds are refreshed after either update.
        InkPathBuilder.updateBounds(shp);

    }

    /**
     * 获取当前shape的外接矩形。
     *
     * @param shp
     * @return
     */
    private com.android.java.awt.geom.Rectangle2D.Float getShapeRect(ShapeObject shp) {
        // Returns the shape's visual box. For diagonal rotations the width and height are swapped
        // around the same centre. Example: a 100 by 40 box at (0, 0) gives (30, -30, 40, 100).
        float x1 = shp.getX();
        shp.getX2();
        float y1 = shp.getY();
        shp.getY2();
        float width = shp.getWidth();
        float height = shp.getHeight();
        // 处理斜置情况，宽高互换
        if (ShapeHelper.isDiagonalAngle(shp.getViewRotateAngle())) {
            float halfwidth = width / 2;
            float halfheight = height / 2;

            x1 = x1 + halfwidth - halfheight;
            y1 = y1 + halfheight - halfwidth;

            height = shp.getWidth();
            width = shp.getHeight();
        }

        return new com.android.java.awt.geom.Rectangle2D.Float(x1, y1, width, height);
    }


    /**
     * 获取列左侧的x坐标。
     *
     * @param columnIndex
     * @return
     */
    private float getColumnX(int columnIndex) {
        // The sum of view widths of columns 0 to columnIndex - 1 gives the x of the column's left
        // edge.
        return sheet.getViewColumnWidth(0, columnIndex - 1, 1);
    }

    /**
     * 获取行顶部的y坐标。
     *
     * @param rowIndex
     * @return
     */
    private float getRowY(int rowIndex) {
        // The sum of view heights of rows 0 to rowIndex - 1 gives the y of the row's top edge.
        return sheet.getViewRowHeigth(0, rowIndex - 1, 1);
    }

    /**
     * 计算单元格范围大小
     *
     * @param range
     * @return float 依次为 左、上、右、下 坐标
     */
    private float[] computeCellBounds(BasicRange range) {
        // The result is laid out as left, top, right, bottom, and viewMode decides the band.
        // Because viewMode is read here, setMode has to run before saveRange.
        float x1 = 0, y1 = 0, x2, y2;
        if (viewMode == 1) {
            // Mode 1 gives a row band across the whole sheet width, from the top of the start row
            // to the top of the row after the end row.
            y1 = getRowY(range.getStartRow());
            x2 = sheet.getTotalColumnWidth();
            y2 = getRowY(range.getEndRow() + 1);
        } else if (viewMode == 0) {
            // Mode 0 gives a column band over the whole sheet height.
            x1 = getColumnX(range.getStartColumn());
            x2 = getColumnX(range.getEndColumn() + 1);
            y2 = sheet.getTotalRowHeight();
        } else {
            // Other modes give the exact rectangle of the range.
            x1 = getColumnX(range.getStartColumn());
            y1 = getRowY(range.getStartRow());
            x2 = getColumnX(range.getEndColumn() + 1);
            y2 = getRowY(range.getEndRow() + 1);
        }
        return new float[]{x1, y1, x2, y2};
    }

    /**
     * 创建图形状态更新的撤销事件
     *
     * @param allshape
     * @param ssom
     * @return
     */
    private UndoEdit2 createUndo(ShapeObject[] allshape, SSShapeObjectManager ssom) {
        // Builds one undo kit covering the top-level shapes and, when expansion returned a new
        // array, every expanded object that belongs to a group.
        ShapeObject[] counds = ShapeHelper.expandObjects(allshape);
        // If expansion gives nothing, the original list is used. When both are null there is no
        // undo.
        if (counds == null) {
            if (allshape == null) return null;
            counds = allshape;
        }
        // Example: with 2 top-level shapes and an expansion of 5 in which 3 objects have a group,
        // the new array holds the 2 shapes followed by those 3 members.
        if (counds != allshape) {
            int count = 0;
            for (int i = counds.length - 1; i >= 0; i--) {
                if (counds[i].getGroup() != null) {
                    count++;
                }
            }
            ShapeObject tempCounds[] = new ShapeObject[count + allshape.length];
            int Len = allshape.length;
            System.arraycopy(allshape, 0, tempCounds, 0, Len);
            for (int i = counds.length - 1; i >= 0; i--) {
                if (counds[i].getGroup() != null) {
                    tempCounds[Len] = counds[i];
                    Len++;
                }
            }
            allshape = tempCounds;
            counds = allshape;
        }

        // Without a graphics listener there is no mediator for the undo kit, so null is returned.
        GraphicsEditView plugInListener = ssom.getGraphicsListener();
        if (plugInListener != null) {
            return new SolidObjectUndoKit(plugInListener.getMediator(), counds, 10, true, false);
        }

        return null;
    }

    /**
     * 计算图形外接矩形的 dleft, dtop, dright, dbottom
     *
     * @param shpRect
     * @param position
     * @param isShow
     * @return
     */
    private float[] computeOffsets(com.android.java.awt.geom.Rectangle2D.Float shpRect, int position, boolean isShow) {
        // Returns the deltas for the left, top, right and bottom edges of the shape when the band
        // in cellBounds is hidden or shown. In row mode the vertical edges move, and only if the
        // shape lies horizontally inside the band. In column mode the roles swap.
        float x1 = cellBounds[0];
        float y1 = cellBounds[1];
        float x2 = cellBounds[2];
        float y2 = cellBounds[3];

        float shpx1 = shpRect.x;
        float shpy1 = shpRect.y;
        float shpwidth = shpRect.width;
        float shpheight = shpRect.height;
        float shpx2 = shpx1 + shpwidth;
        float shpy2 = shpy1 + shpheight;

        float temp;
        // Negative origins are clamped to 0 before the comparisons, so boxes sticking out past the
        // sheet origin are measured from 0.
        if (shpx1 < 0) {
            temp = 0;
        } else {
            temp = shpx1;
        }
        float shpx = temp;
        if (shpy1 < 0) {
            temp = 0;
        } else {
            temp = shpy1;
        }
        float shpy = temp;
        // In right-to-left tables the box is mirrored into left-based coordinates to match
        // cellBounds, and the deltas are mirrored back at the end.
        if (sheet.getRightToLeftForTable() == true) {
            temp = shpx;
            shpx = (sheet.getTotalColumnWidth() - shpx2);
            shpx2 = sheet.getTotalColumnWidth() - temp;
        }
        if (shpy2 - shpy < 1 && shpy == 0 && reverseDirection) {
            return null; // 由于图形原始坐标有误差,导致有些坐标的高或宽为0
        }
        if (shpx2 - shpx < 1 && shpx == 0 && !reverseDirection) {
            return null;// 同上
        }

        float dtop = 0;
        float dleft = 0;
        float dbottom = 0;
        float dright = 0;
        // 初始化偏移量

        if (reverseDirection) {
            // 按行偏移
            if (x1 <= shpx && x2 >= shpx2) {
                // Example on show, with a band at y 100 to 140: a shape starting at 150 moves down
                // by 40. A shape spanning 80 to 160 keeps its top and its bottom grows by 40.
                float shiftTop, shiftBottom;
                if (isShow) {
                    if (y1 <= shpy) { // 图形在范围之后
                        shiftTop = y2 - y1;
                        shiftBottom = shiftTop;
                    } else if (y1 <= shpy2) { // 范围起点在图形内
                        shiftBottom = y2 - y1;
                        shiftTop = 0;
                    } else {
                        shiftTop = 0;
                        shiftBottom = 0;
                    }
                } else if (y2 < shpy2) {
                    // Example on hide, with a band at 100 to 140: a shape at 200 to 260 moves up
                    // by 40 on both edges. A shape at 120 to 260 gets top -20 and bottom -40,
                    // giving 100 to 220.
                    shiftBottom = y1 - y2;
                    if (!(y2 >= shpy)) {
                        shiftTop = shiftBottom;
                    } else if (y1 <= shpy) {
                        shiftTop = y1 - shpy;
                    } else {
                        shiftTop = 0;
                    }
                } else if (y1 <= shpy2) {
                    // The band reaches the shape's bottom. Example: with a band of 100 to 140 and
                    // a shape at 50 to 120, the bottom gets -20 and lands at 100, while the top
                    // stays.
                    shiftBottom = y1 - shpy2;
                    if (y1 <= shpy) {
                        shiftTop = y1 - shpy;
                    } else {
                        shiftTop = 0;
                    }
                } else {
                    shiftTop = 0;
                    shiftBottom = 0;
                }
                dtop = shiftTop;
                // Position 1 copies the top delta to the bottom, so the shape moves without
                // resizing. Other positions let the two edges move independently.
                if (position == 1) {
                    dbottom = shiftTop;
                } else {
                    dbottom = shiftBottom;
                }
            }
        } else if (y1 <= shpy && y2 >= shpy2) {
            // 按列偏移
            float shiftLeft, shiftRight;
            // Column-mode mirror of the row logic, with left and right in place of top and bottom.
            if (isShow) {
                if (x1 <= shpx) {
                    shiftLeft = x2 - x1;
                    shiftRight = shiftLeft;
                } else if (x1 <= shpx2) {
                    shiftRight = x2 - x1;
                    shiftLeft = 0;
                } else {
                    shiftLeft = 0;
                    shiftRight = 0;
                }
            } else if (x2 < shpx2) {
                shiftRight = x1 - x2;
                if (!(x2 >= shpx)) {
                    shiftLeft = shiftRight;
                } else if (x1 <= shpx) {
                    shiftLeft = x1 - shpx;
                } else {
                    shiftLeft = 0;
                }
            } else if (x1 <= shpx2) {
                shiftRight = x1 - shpx2;
                if (x1 <= shpx) {
                    shiftLeft = x1 - shpx;
                } else {
                    shiftLeft = 0;
                }
            } else {
                shiftLeft = 0;
                shiftRight = 0;
            }
            dleft = shiftLeft;
            // Position 1 again moves the shape without resizing it.
            if (position == 1) {
                dright = shiftLeft;
            } else {
                dright = shiftRight;
            }
        }
        // The deltas are mirrored back for right-to-left tables: left takes the negated right and
        // right takes the negated left.
        if (sheet.getRightToLeftForTable() == true) {

            temp = dleft;
            dleft = -dright;
            dright = -temp;
        }
        return new float[]{dleft, dtop, dright, dbottom};
    }

    /**
     * [vColumn, hColumn] 内的列全部隐藏返回true。否则false
     *
     * @param table
     * @param vColumn 开始列
     * @param hColumn 结束列
     * @return
     */
    private static boolean isColumnsHidden(Worksheet table, int vColumn, int hColumn) {
        // The bounds are swapped when reversed, so the loop works for either order. It stops at
        // the first visible column.
        if (vColumn > hColumn) {
            int tmp = hColumn;
            hColumn = vColumn;
            vColumn = tmp;
        }
        while (vColumn <= hColumn) {
            if (!table.isColumnHide(vColumn))
                return false;
            vColumn++;
        }
        return true;
    }

    /**
     * 全是隐藏行则返回true，否则false
     *
     * @param table
     * @param vRow
     * @param hRow
     * @return
     */
    private static boolean isRowsHidden(Worksheet table, int vRow, int hRow) {
        // Same check as isColumnsHidden applied to rows. The bounds are accepted in either order.
        if (vRow > hRow) {
            int tmp = hRow;
            hRow = vRow;
            vRow = tmp;
        }
        while (vRow <= hRow) {
            if (!table.isRowHide(vRow))
                return false;
            vRow++;
        }
        return true;
    }

    /**
     * 调整批注尾巴的偏移
     * 尾巴有变化则需要执行setCommentPointChange操作
     *
     * @param shp
     * @param range
     * @param arrBounds
     * @param isShow
     */
    private float[] adjustCommentOffset(ShapeObject shp, BasicRange range, float[] arrBounds, boolean isShow) {
        // Adjusts the deltas of a type-10 object in place. The same array is returned, and callers
        // read it directly.
        int commentRow = shp.getCommentRow();
        int commentColumn = shp.getCommentColumn();
        //不用改变原来图形位置。变更尾巴长度就可以
        if (viewMode == 1 && commentRow > range.getEndRow()) {
            // A comment anchored below the range, in row mode, moves by the full band height. The
            // value is positive on show and negative on hide, and is used for both vertical edges.
            arrBounds[1] = arrBounds[3] = isShow ? (cellBounds[3] - cellBounds[1]) : (cellBounds[1] - cellBounds[3]);
        } else if (viewMode == 0 && commentColumn > range.getEndColumn()) {
            arrBounds[0] = arrBounds[2] = isShow ? (cellBounds[2] - cellBounds[0]) : (cellBounds[0] - cellBounds[2]);
        }

        // A reset is needed when no delta has been set yet, or when the comment visibility value
        // is 0.
        boolean bHide = false;
        //如果当前没有偏移，或者批注隐藏，则重置
        if ((arrBounds[0] == 0 && arrBounds[1] == 0 && arrBounds[2] == 0 && arrBounds[3] == 0) || shp.getCommentVisible() == 0) {
            bHide = true;
        }

        if (reverseDirection && commentColumn >= range.getStartColumn() && commentColumn <= range.getEndColumn()
                && bHide && commentRow >= range.getEndRow()) {
            // When the comment column lies inside the range's columns and the comment row is at or
            // below the range's end row, the box is shifted by the band height, and the sign is
            // flipped on hide.
            arrBounds[0] = 0;
            arrBounds[1] = cellBounds[3] - cellBounds[1];
            arrBounds[2] = 0;
            arrBounds[3] = arrBounds[1];
            if (!isShow) {
                arrBounds[1] = -arrBounds[1];
                arrBounds[3] = -arrBounds[3];
            }
        } else if (!reverseDirection && commentRow >= range.getStartRow() && commentRow <= range.getEndRow()
                && bHide && commentColumn >= range.getEndColumn()) {
            // This is the column-mode counterpart, shifting by the band width.
            arrBounds[0] = cellBounds[2] - cellBounds[0];
            arrBounds[1] = 0;
            arrBounds[2] = arrBounds[0];
            arrBounds[3] = 0;
            if (!isShow) {
                arrBounds[0] = -arrBounds[0];
                arrBounds[2] = -arrBounds[2];
            }
        }
        return arrBounds;
    }

    /**
     * 设置图形的外接矩形范围
     *
     * @param shp
     * @param dleft
     * @param dtop
     * @param dright
     * @param dbottom
     */
    private void setShapeBounds(ShapeObject shp, float dleft, float dtop, float dright, float dbottom) {
        // Converts the shape to its visual box, adds the four edge deltas, and converts the result
        // back to unrotated bounds before writing them.
        float newX, newY, newWidth, newHeight, x2, y2;
        float x1 = shp.getX();
        float y1 = shp.getY();
        x2 = shp.getX2();
        y2 = shp.getY2();
        float width = shp.getWidth();
        float height = shp.getHeight();
        // 处理斜置情况
        if (ShapeHelper.isDiagonalAngle(shp.getViewRotateAngle())) {
            float halfwidth = width / 2;
            float halfheight = height / 2;

            // For diagonal rotations both corners move to the visual box, so that the deltas
            // computed from getShapeRect line up.
            x1 = x1 + halfwidth - halfheight;
            y1 = y1 + halfheight - halfwidth;

            x2 = x2 - halfwidth + halfheight;
            y2 = y2 - halfheight + halfwidth;
        }

        // Example: with x 10 to 50 and deltas dleft 5 and dright 5, newX is 15 and newWidth is 50
        // + 5 - 15 = 40, which is a pure move.
        newX = x1 + dleft;
        newY = y1 + dtop;
        newWidth = x2 + dright - newX;
        newHeight = y2 + dbottom - newY;

        // The rotation is undone: the centre is kept and width and height are swapped back.
        if (ShapeHelper.isDiagonalAngle(shp.getViewRotateAngle())) {
            float mh = newHeight / 2;
            float mw = newWidth / 2;
            newX = newX - mh + mw;
            newY = newY - mw + mh;
            float swaph = newHeight;
            newHeight = newWidth;
            newWidth = swaph;
        }
        // setBounds runs with scale-canvas forced on for composites, and the previous setting is
        // restored afterwards.
        boolean isCmp = shp instanceof CompositeObject;
        boolean bTemp = false;
        if (isCmp) {
            bTemp = ((CompositeObject) shp).isScaleCanvas();
            ((CompositeObject) shp).setScaleCanvas(true);
        }
        shp.setBounds(newX, newY, newWidth, newHeight);
        if (isCmp) {
            ((CompositeObject) shp).setScaleCanvas(bTemp);
        }
        // 更新批注线
        if (shp.getObjectType() == 10) {
            this.sheet.getShapeModel().call(16, shp);
        }
    }


    /**
     * 判断图形与所选范围的位置关系
     *
     * @param x1
     * @param x2
     * @param flag
     * @param shp
     * @return int 0 : 相交或全部刷新， -1 : 图形在范围之前， 1 : 图形在范围之后
     */
    private int rangeOverlap(int x1, int x2, boolean flag, ShapeObject shp) {
        //全部刷新
        if (x1 == -1 || x2 == -1) {
            // A span given as -1 means the whole sheet is being refreshed, so every shape counts
            // as overlapping.
            return 0;
        }
        int max, min;
        // The shape's start and end are compared as min and max, so reversed anchors still work.
        // Example: rows 8 to 3 against the span 5 to 10 returns 0.
        if (flag) {
            max = Math.max(shp.getStartRow(), shp.getEndRow());
            if (max < x1) {
                return -1;
            }
            min = Math.min(shp.getStartRow(), shp.getEndRow());
            return min <= x2 ? 0 : 1;
        } else {
            max = Math.max(shp.getStartColumn(), shp.getEndColumn());
            if (max < x1) {
                return -1;
            }
            min = Math.min(shp.getStartColumn(), shp.getEndColumn());
            return min <= x2 ? 0 : 1;
        }
    }

    /**
     * 根据图形的起始行列和偏移，确定图形真实位置，并更新结束点的行列号和偏移。
     *
     * @param shp
     * @param startHorScale
     * @param startVerScale
     * @param startColumn
     * @param startRow
     * @param endHorScale
     * @param endVerScale
     * @param endColumn
     * @param endRow
     */
    private void setCellsPosition(ShapeObject shp, float startHorScale, float startVerScale, int startColumn, int startRow,
                                  float endHorScale, float endVerScale, int endColumn, int endRow) {
        // Keeps the current width and height and places the start point from the clamped start
        // anchor. The end anchors passed in are not used for the position, and the end cell is
        // found again from the resulting end point.
        float width = shp.getWidth();
        float height = shp.getHeight();
        float startX = getColumnX(startColumn) + startHorScale;
        float startY = getRowY(startRow) + startVerScale;
        // A diagonal shape's anchors give the visual start point, and the unrotated origin is
        // recovered by exchanging the half extents.
        if (ShapeHelper.isDiagonalAngle(shp.getViewRotateAngle())) {
            float halfwidth = width / 2;
            float halfheight = height / 2;
            //计算斜置后的起始点坐标
            startX = startX - halfwidth + halfheight;
            startY = startY - halfheight + halfwidth;
        }
        // Right-to-left tables mirror the start x against the cached totalWidth.
        if (sheet.getRightToLeftForTable()) {
            startX = totalWidth - startX;
        }
        setStartEndFlipped(shp, startX, startY, width + startX, height + startY, true);
        // The end anchors are recomputed because the end point moved with the start while the size
        // stayed the same.
        float[] p = SheetUtils.getShapeVisibleRange(sheet, shp.getX2(), shp.getY2(), shp, false);
        shp.setEndColumn((int) p[1]);
        shp.setEndRow((int) p[0]);
        shp.setEndCellHorScale(p[2]);
        shp.setEndCellVerScale(p[3]);
    }


    /**
     * 根据cell的位置，刷新图形的外接矩形
     *
     * @param shp
     * @param sheet
     */
    private void refreshObjectBounds(ShapeObject shp, Worksheet sheet) {
        // Places the shape from its cell anchors. Each corner comes from its row, column and
        // in-cell offsets.
        Point2D.Float p1 = (Point2D.Float) SheetLayoutUtil.getCellPoint(sheet, shp.getStartRow(), shp.getStartColumn(), shp.getStartCellHorScale(), shp.getStartCellVerScale());
        Point2D.Float p2 = (Point2D.Float) SheetLayoutUtil.getCellPoint(sheet, shp.getEndRow(), shp.getEndColumn(), shp.getEndCellHorScale(), shp.getEndCellVerScale());
        float x1, x2, y1, y2;
        // For diagonal shapes the corner points are treated as the visual box. It is converted to
        // the unrotated box about the same centre and written with strict set to true.
        if (ShapeHelper.isDiagonalAngle(shp.getViewRotateAngle())) {
            x1 = p1.x;
            y1 = p1.y;
            x2 = p2.x;
            y2 = p2.y;
            float w = x2 - x1;
            float h = y2 - y1;
            float mw = w / 2;
            float mh = h / 2;
            x1 = x1 + mw - mh;
            y1 = y1 + mh - mw;
            x2 = x2 - mw + mh;
            y2 = y2 - mh + mw;
            shp.setSSRC(false);
            shp.setStartEnd(x1, y1, x2, y2, true);
            shp.setSSRC(true);
            return;
        }
        shp.setSSRC(false);
        // The strict flag for setStartEnd is false for chart shape types and gear connectors, and
        // true for all other shapes.
        boolean flag = !ShapeHelper.isChartShapeType(shp.getShapeType(), false)
                && !ShapeAttributeUtils.isGearConnector(shp.getShapeType(), false);
        shp.setStartEnd(p1.x, p1.y, p2.x, p2.y, flag);
        shp.setSSRC(true);
        InkPathBuilder.updateBounds(shp);
    }

    /**
     * 设置全部图形的隐藏状态
     *
     * @param allshape
     * @param b
     */
    static void setHideAll(ShapeObject[] allshape, int b) {
        // Writes the same hide value to every element without recursing, so only direct members
        // are affected.
        for (int i = 0; i < allshape.length; i++) {
            allshape[i].setHide(b);
        }
    }

    /**
     * 隐藏范围时更新图形
     *
     * @param range
     * @return
     */
    public UndoEdit2 hideShapesInRange(BasicRange range) {
        // During recovery no change and no undo record are produced.
        if (sheet.getBook().isRecovering()) {
            return null;
        }
        SSShapeObjectManager manager = (SSShapeObjectManager) sheet.getShapeModel();
        ShapeObject[] counts = manager.getObjectsList(); // 获取所有对象
        if (counts == null || counts.length < 1) {
            return null; // 没有需要处理的对象
        }
        // The total width is cached for the right-to-left mirroring in updateCellBounds and
        // setCellsPosition.
        totalWidth = sheet.getTotalColumnWidth();
        // The compound edit holds, in order: a snapshot edit, the undo kit, and a second snapshot
        // edit. Both snapshot edits are built before any shape changes.
        ECompoundEdit ce = new ECompoundEdit();
        ShapeHideEdit chc = new ShapeHideEdit(sheet);
        ce.addEdit(chc);
        // The second snapshot is also taken before applyToShapes runs, so it captures the shapes
        // before the change.
        ShapeHideEdit shc = new ShapeHideEdit(this.sheet);

        ce.addEdit(createUndo(counts, manager));

        // false marks a hide operation. It reaches computeOffsets as isShow and applyByMode as
        // visible.
        applyToShapes(range, false, counts);

        // Listeners are notified once for the whole list, and only when an event could be built.
        ShapeChangeEvent event = ShapeChangeEvent.getEvent(manager.getGraphicsListener(), counts);
        if (event != null) {
            manager.fireStateChangeEvent(event);
        }

        // The compound edit is closed once both snapshot edits are in.
        ce.addEdit(shc);
        ce.end();
        return ce;
    }

    /**
     * 刷新所有图形
     *
     * @return
     */
    public UndoEdit2 hideAll() {
        // Passing no ranges makes applyToRange treat every shape as overlapping and rebuild it
        // from its anchors.
        return hideRanges(null, true);
    }

    /**
     * @param vector
     * @param flag   为true时按行处理，否则按列处理
     * @return
     */
    public UndoEdit2 hideRanges(Vector vector, boolean flag) {
        // Processes every range in the vector as a single span from the smallest start to the
        // largest end, by rows when flag is true and by columns otherwise.
        if (sheet.getBook().isRecovering()) {
            return null;
        }
        SSShapeObjectManager shapeObjectManager = (SSShapeObjectManager) sheet.getShapeModel();
        ShapeObject[] shapeList = shapeObjectManager.getObjectsList();
        if (shapeList == null || shapeList.length < 1) {
            return null; // 没有需要处理的对象
        }
        // The total width is cached for right-to-left coordinate mirroring, as in the other entry
        // points.
        totalWidth = sheet.getTotalColumnWidth();
        ECompoundEdit ce = new ECompoundEdit();
        ShapeHideEdit chc = new ShapeHideEdit(sheet);
        ce.addEdit(new ShapeHideEdit(sheet));

        ce.addEdit(createUndo(shapeList, shapeObjectManager));

        // Example: row ranges 3 to 5 and 10 to 12 merge into the span 3 to 12. Shapes between the
        // two ranges are still processed.
        if (vector != null && vector.size() > 0) {
            BasicRange range = (BasicRange) vector.elementAt(0);
            int i = 1, len = vector.size();
            int x1, x2;
            if (flag) {
                x1 = range.getStartRow();
                x2 = range.getEndRow();
                for (; i < len; i++) {
                    range = (BasicRange) vector.elementAt(i);
                    x1 = Math.min(x1, range.getStartRow());
                    x2 = Math.max(x2, range.getEndRow());
                }
            } else {
                x1 = range.getStartColumn();
                x2 = range.getEndColumn();
                for (; i < len; i++) {
                    range = (BasicRange) vector.elementAt(i);
                    x1 = Math.min(x1, range.getStartColumn());
                    x2 = Math.max(x2, range.getEndColumn());
                }
            }
            applyToRange(sheet, x1, x2, flag, shapeList);
        } else {
            // An empty or null vector sends -1, -1, which rangeOverlap reads as "all shapes".
            applyToRange(sheet, -1, -1, true, shapeList);
        }

        final SSShapeObjectManager finalManager = shapeObjectManager;
        final ShapeChangeEvent event = ShapeChangeEvent.getEvent(finalManager.getGraphicsListener(), shapeList);
        if (event != null) {
            // Unlike the other entry points, the state change event is posted to the Android UI
            // thread, and it is fired asynchronously after this method returns.
            MainApp.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finalManager.fireStateChangeEvent(event);
                }
            });

        }

        // The snapshot edit created at the start is added last, so the compound edit ends with a
        // snapshot as in hideShapesInRange.
        ce.addEdit(chc);
        ce.end();
        return ce;
    }

    /**
     * 显示该范围内的图形
     *
     * @param range
     * @return
     */
    public UndoEdit2 showShapesInRange(BasicRange range) {
        // Mirror of hideShapesInRange, with applyToShapes passing true for show.
        if (sheet.getBook().isRecovering()) {
            return null;
        }
        SSShapeObjectManager manager = (SSShapeObjectManager) sheet.getShapeModel();

        ShapeObject[] counts = manager.getObjectsList(); // 获取所有对象
        if (counts == null || counts.length < 1) {
            return null; // 没有需要处理的对象
        }
        totalWidth = sheet.getTotalColumnWidth();
        ECompoundEdit ce = new ECompoundEdit();
        ShapeHideEdit chc = new ShapeHideEdit(sheet);
        ce.addEdit(chc);
        ShapeHideEdit shc = new ShapeHideEdit(this.sheet);

        ce.addEdit(createUndo(counts, manager));

        // true makes computeOffsets push shapes after the band outward, and makes moveRows or
        // moveColumns add the shown count.
        applyToShapes(range, true, counts);

        ShapeChangeEvent event = ShapeChangeEvent.getEvent(manager.getGraphicsListener(), counts);
        if (event != null) {

            manager.fireStateChangeEvent(event);
        }

        ce.addEdit(shc);
        ce.end();
        return ce;
    }

    /**
     * 创建缩放图形的撤销记录
     *
     * @param scaleSrc
     * @param scaleDst
     * @param sheetShapeView
     * @return
     */
    public UndoEdit2 createZoomEdit(float scaleSrc, float scaleDst, SheetShapeView sheetShapeView) {

        // Only records the two scales. The view is not rescaled here, only later on undo or redo.
        return new ShapeZoomEdit(scaleSrc, scaleDst, sheetShapeView);
    }

    /**
     * 设置当前模式
     *
     * @param m
     */
    public void setMode(int m) {
        // Modes 1 and 3 offset shapes by rows in computeOffsets and adjustCommentOffset, and every
        // other mode offsets them by columns.
        this.viewMode = m;
        if (viewMode == 1 || viewMode == 3) {
            reverseDirection = true;
        } else {
            reverseDirection = false;
        }
    }

    /**
     * 保存范围的坐标
     *
     * @param range
     */
    public void saveRange(BasicRange range) {
        // Nothing is stored during recovery or on a sheet without shapes. In those cases
        // cellBounds keeps its previous value.
        if (sheet.getBook().isRecovering()) {
            return;
        }
        //没有图形时不处理
        ShapeObject[] shapes = (ShapeObject[]) sheet.getShapeModel().call(1, null);
        if (shapes == null || shapes.length < 1) {
            return;
        }
        // A null range also keeps the previous bounds, so applyToShape may use stale ones.
        if (range != null) {
            cellBounds = computeCellBounds(range);
        }
    }

    @Override
    public Object clone() {
        // super.clone is a shallow field copy, so the clone shares sheet, book and the cellBounds
        // array. On any exception the instance itself is returned.
        try {
            return (SSAutoShapeUtil) super.clone();
        } catch (Exception e) {
            return this;
        }
    }

    /**
     * 设置book 和 sheet
     *
     * @param book  所属文档
     * @param sheet 所属 sheet
     */
    public void setBookAndSheet(SpreadsheetBook book, Worksheet sheet) {
        // cellBounds, totalWidth and the mode are left as they were.
        this.book = book;
        this.sheet = sheet;
    }

    /**
     * Undo record for a zoom. Undo applies the source scale and redo the destination scale, each
     * to both the width and the height scale of the view.
     */
    class ShapeZoomEdit extends EAbstractUndoableEdit {

        private float scaleSrc;
        private float scaleDst;
        private SheetShapeView sheetShapeView;

        ShapeZoomEdit(float scaleSrc, float scaleDst, SheetShapeView sheetShapeView) {
            this.scaleSrc = scaleSrc;
            this.scaleDst = scaleDst;
            this.sheetShapeView = sheetShapeView;
        }

        /**
         * Does nothing once clear has dropped the view.
         */
        private void process2(float scale) {
            if (sheetShapeView == null) return;
            sheetShapeView.setWScale(scale);
            sheetShapeView.setHScale(scale);
        }

        @Override
        public void clear() {
            // After clear, undo and redo still succeed but change nothing.
            sheetShapeView = null;
        }

        @Override
        public boolean redo() {
            // The scale is applied only when the base class accepts the redo.
            if (!super.redo())
                return false;
            process2(scaleDst);
            return true;

        }

        @Override
        public boolean undo() {
            // The base class decides whether undo is allowed; only then is the source scale
            // applied.
            if (!super.undo())
                return false;

            process2(scaleSrc);
            return true;

        }
    }

    /**
     * 图形在行列隐藏/显示前的状态类
     */
    static class ShapeState {

        /**
         * Cell anchors and in-cell offsets of both corners, captured at construction.
         */
        int startRow, startColumn, endRow, endColumn;
        float startCellHorScale, startCellVerScale, endCellHorScale,
                endCellVerScale;
        Point2D startPoint, endPoint;
        int hide;

        /**
         * 实例类时，保存图形属性
         *
         * @param shape
         */
        public ShapeState(ShapeObject shape) {
            capture(shape);
        }

        /**
         * 捕获图形的行列号，偏移，坐标点以及隐藏标志
         *
         * @param object
         */
        private void capture(ShapeObject object) {
            startRow = object.getStartRow();
            startColumn = object.getStartColumn();
            endRow = object.getEndRow();
            endColumn = object.getEndColumn();
            startCellHorScale = object.getStartCellHorScale();
            startCellVerScale = object.getStartCellVerScale();
            endCellHorScale = object.getEndCellHorScale();
            endCellVerScale = object.getEndCellVerScale();
            // The points are copied into new Point2D objects, so later moves of the shape do not
            // alter the snapshot.
            startPoint = new Point2D.Float(object.getX(), object.getY());
            endPoint = new Point2D.Float(object.getX2(), object.getY2());
            hide = object.getHide();
        }

        /**
         * 判断图形属性是否改变
         *
         * @param shape
         * @return 是否改变
         */
        public boolean isChanged(ShapeObject shape) {
            // Uses exact comparison of floats, so any difference in an anchor, an offset, a
            // coordinate or the hide value counts as a change.
            return startRow != shape.getStartRow()
                    || startColumn != shape.getStartColumn()
                    || endRow != shape.getEndRow()
                    || endColumn != shape.getEndColumn()
                    || startCellHorScale != shape.getStartCellHorScale()
                    || startCellVerScale != shape.getStartCellVerScale()
                    || endCellHorScale != shape.getEndCellHorScale()
                    || endCellVerScale != shape.getEndCellVerScale()
                    || startPoint.getX() != shape.getX()
                    || startPoint.getY() != shape.getY()
                    || endPoint.getX() != shape.getX2()
                    || endPoint.getY() != shape.getY2()
                    || hide != shape.getHide();
        }
    }

    /**
     * 行列隐藏时，当前sheet中图形的状态
     */
    public static class ShapeHideEdit extends EAbstractUndoableEdit {

        /**
         * The sheet whose shapes are snapshotted and restored. When it is null, undo and redo do
         * nothing.
         */
        private Worksheet sheet;
        /**
         * Maps each shape to its ShapeState. After every undo or redo it holds the states that
         * were current before that call.
         */
        private HashMap hm;

        /**
         * 实例类时，保存当前图形的状态
         *
         * @param sheet
         */
        public ShapeHideEdit(Worksheet sheet) {
            this.sheet = sheet;
            //获取当前表格中的图形对象
            if (sheet == null) {
                return;
            }
            // The snapshot covers the shape array returned by call(1, null) when the edit is
            // built.
            ShapeObject[] shapes = (ShapeObject[]) sheet.getShapeModel().call(1, null);
            if (shapes == null) {
                return;
            }
            // One state is stored per shape object, and a shape that appears twice keeps only its
            // last state.
            hm = new HashMap();
            int len = shapes.length;
            ShapeObject shape;
            for (int i = 0; i < len; i++) {
                shape = shapes[i];
                hm.put(shape, new ShapeState(shape));
            }
        }

        /**
         * 更新图形
         */
        private void undoRedo() {
            //获取当前表格中保存的图形对象
            if (sheet == null || sheet.getShapeModel() == null) {
                return;
            }
            // The list is read again, and shapes added after the snapshot have no saved state, so
            // they are left where they are.
            ShapeObject[] shapes = (ShapeObject[]) sheet.getShapeModel().call(1, null);
            if (shapes == null) {
                return;
            }
            // The current states are collected before restoring, so the next undo or redo can
            // return to them. This is what lets one method serve both directions.
            HashMap hmTmp = new HashMap();
            int i, len = shapes.length;
            ShapeObject tmp;
            ShapeState st;
            RealTimeSaver tempSaver = sheet.getBook().getMainSave();
            DoorsSheet ds = sheet.getAuxSheet();
            //更新当前图形以及其状态
            for (i = 0; i < len; i++) {
                tmp = shapes[i];
                hmTmp.put(tmp, new ShapeState(tmp));
                st = (ShapeState) hm.get(tmp);
                if (st != null) {
                    // restoreState returns early for shapes that did not move, but the hide value
                    // below is still applied.
                    SSAutoShapeUtil.restoreState(tmp, st, tempSaver, ds);
                    // The hide value is written separately because restoreState compares it but
                    // does not write it back.
                    tmp.setHide(st.hide);
                    if (tmp.isGroup()) {
                        setHideAll(((Group) tmp).getObjects(), st.hide);
                    }
                    tmp.setSSRC(false);
                    // The drawn shape is marked as changed so it rebuilds from the restored data,
                    // with the SSRC flag cleared around the call.
                    tmp.getShapeByPointer().setChanged(true);
                    tmp.setSSRC(true);
                }
            }
            //遍历更新连接线
            for (i = 0; i < shapes.length; i++) {
                // Connectors are refreshed after all shapes are restored, including those nested
                // in groups, so both ends are final.
                ShapeObject shp = shapes[i];
                BaseShape obj = shp.getShapeByPointer();
                if (obj instanceof Connector) {
                    updateConnector(obj);
                } else if (shp.isGroup()) {
                    ShapeObject[] shpTemp = ((Group) shp).getObjects();
                    for (int j = shpTemp.length - 1; j >= 0; j--) {
                        obj = shpTemp[j].getShapeByPointer();
                        if (obj instanceof Connector) {
                            updateConnector(obj);
                        }
                    }
                } //if
            }
            // The swap makes a following redo restore the states that this call replaced.
            hm = hmTmp;

            // In page break preview an extra sheet event is fired after the restore.
            if (sheet.isPageBreakPreview()) {
                sheet.fireEvents(1073741824L);
            }

        }

        @Override
        public boolean redo() {
            // Redo and undo share undoRedo, because each call swaps the stored and current states.
            if (!super.redo())
                return false;
            undoRedo();
            return true;
        }


        @Override
        public boolean undo() {
            // Undo runs the same swap only after the base class allows it.
            if (!super.undo())
                return false;
            undoRedo();
            return true;
        }

    }

}
