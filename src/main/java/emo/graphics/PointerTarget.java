/*
 * Holds the state of one pointer hit on a drawing: the primary and secondary shape under the
 * pointer, the handle index that was hit, the pointer's view point, a drag flag, a canvas and
 * whether the primary shape sits inside a type-21 parent. Callers fill it through the constructor
 * or `setTarget` and clear it with `reset`. The read methods derive answers from both shapes
 * together, and `getHandleIndex` masks some handles while the primary shape is in text editing.
 * `rotateHandle` is a standalone helper that steps a handle index around a fixed cyclic order.
 */
package emo.graphics;

import com.android.java.awt.Point;

import app.editor.ShapeObject;
import emo.graphics.function.ShapeHandleUtil;
import emo.graphics.objects.CanvasObject;

public class PointerTarget {
    /**
     * 按给定步数在手柄顺序中轮换手柄索引。
     *
     * @param handle 手柄索引。
     * @param step   步数，正负代表轮换方向。
     * @return 轮换后的手柄索引。
     */
    public final static int rotateHandle(int handle, int step) {
        // Only the first eight entries form the cycle that the modulo 8 below walks; indexes 8 and
        // 9 can be found but are never returned.
        int[] hs = {2, 4, 3, 7, 1, 5, 0, 6, 8, 9};
        int idx = -1;
        for (int i = 0; i < 10; i++) {
            if (handle == hs[i]) {
                idx = i;
                // Setting `i` to 10 ends the search at the first match; a handle that is not in
                // the table leaves `idx` at -1.
                i = 10;
            }
        }
        // Example: handle 4 sits at position 1, so step 1 gives position 2 and returns 3; an
        // unknown handle with step 1 gives position 0 and returns 2.
        idx += step;
        if (step < 0) {
            // Adding 8 keeps a step of -1 from position 0 in range: 0 - 1 + 8 = 7, so handle 2
            // steps back to 6.
            idx += 8;
            return hs[idx % 8];
        }
        return hs[idx % 8];
    }

    /**
     * Unlike `setTarget`, this leaves `bInGroup` at false and does not inspect the parent.
     */
    PointerTarget(ShapeObject targetObj, int handle, Point viewPoint) {
        setPrimaryObject(targetObj);
        setHandleIndex(handle);
        setPoint(viewPoint);
    }

    public static PointerTarget create(ShapeObject targetObj, int handle, Point viewPoint) {
        return new PointerTarget(targetObj, handle, viewPoint);
    }

    private CanvasObject canObj;
    private boolean dragged;
    private ShapeObject sPrimaryObj;
    private int iHandleIndex;
    private ShapeObject sSecondaryObj;
    private Point pPoint;
    private boolean bInGroup;

    /**
     * 重置该对象中的成员变量。在重置该对象中的信息的同时，鼠标点位也要更新。
     *
     * @param viewPoint 当前鼠标点对应的视图点位。
     */
    public final void reset(Point viewPoint) {
        // The drag flag is not cleared here, so it carries over a reset until `setDragged` changes
        // it.
        this.pPoint = viewPoint;
        this.sPrimaryObj = null;
        this.iHandleIndex = -1;
        this.sSecondaryObj = null;
        this.canObj = null;
        bInGroup = false;
    }

    /**
     * 获取文档画布对象。
     */
    public CanvasObject getCanvasObject() {
        return canObj;
    }

    /**
     * 获取次级图形对象。
     */
    public ShapeObject getSecondaryObject() {
        return this.sSecondaryObj;
    }

    /**
     * 获取主级图形对象。
     */
    public final ShapeObject getPrimaryObject() {
        return sPrimaryObj;
    }

    /**
     * 获取手柄索引类型。
     */
    public final int getHandleIndex() {
        // While the primary shape is in text editing, handles 0 through 5 are reported as -1 (no
        // handle); all other indexes, and every index when not editing, pass through unchanged.
        if (ShapeHandleUtil.isTextEditing(sPrimaryObj)) {
            if (iHandleIndex != 5
                    && iHandleIndex != 4
                    && iHandleIndex != 0
                    && iHandleIndex != 1
                    && iHandleIndex != 3
                    && iHandleIndex != 2)
                return iHandleIndex;
            else return -1;
        } else {
            return iHandleIndex;
        }
    }

    /**
     * 获取当前鼠标点位。
     */
    public final Point getPoint() {
        return pPoint;
    }

    /**
     * 当前鼠标是否被拖动。
     */
    public final boolean isDragged() {
        return dragged;
    }

    /**
     * 是否为笔迹对象。
     */
    public boolean isInkMarked() {
        // True when either the primary or the secondary shape is an ink mark; if both are null the
        // result is false.
        if (sPrimaryObj == null
                || !sPrimaryObj.isInkMark()) {
            if (sSecondaryObj != null && sSecondaryObj.isInkMark()) return true;
            else return false;
        } else return true;
    }

    /**
     * 是否为特殊对象。
     */
    public boolean isSpecialObject() {
        // True when either shape has object type 20000; null shapes count as not matching.
        if (sPrimaryObj == null
                || sPrimaryObj.getObjectType() != 20000) {
            if (sSecondaryObj == null
                    || sSecondaryObj.getObjectType() != 20000) return false;
            else return true;
        } else return true;
    }

    public boolean isInGroup() {
        return bInGroup;
    }

    /**
     * 设置图形对象与手柄索引类型，并确定是否处在组合对象内。
     *
     * @param sPriObj 图形对象。
     * @param hIndex  图形对象对应的手柄索引类型。
     */
    public final void setTarget(ShapeObject sPriObj, int hIndex, Point point) {
        this.sPrimaryObj = sPriObj;
        this.iHandleIndex = hIndex;
        this.pPoint = point;

        // Recomputed on every call: true only when the primary shape is not of type 20 and its
        // parent exists and has type 21.
        this.bInGroup = false;
        if (sPriObj != null && sPriObj.getObjectType() != 20) {
            ShapeObject parent = (ShapeObject) sPriObj.getParentObject();
            if (parent != null && parent.getObjectType() == 21) {
                bInGroup = true;
            }
        }
    }

    public void setCanvasObject(CanvasObject canObj) {
        this.canObj = canObj;
    }

    /**
     * 设置次级图形对象。
     */
    public void setSecondaryObject(ShapeObject sObj) {
        this.sSecondaryObj = sObj;
    }

    /**
     * 设置当前鼠标是否被拖动。
     */
    public final void setDragged(boolean dragged) {
        this.dragged = dragged;
    }

    /**
     * 设置主级图形对象。
     */
    public void setPrimaryObject(ShapeObject sObj) {
        this.sPrimaryObj = sObj;
    }

    public void setHandleIndex(int handleIndex) {
        this.iHandleIndex = handleIndex;
    }

    public final void setPoint(Point viewPoint) {
        this.pPoint = viewPoint;
    }

}
