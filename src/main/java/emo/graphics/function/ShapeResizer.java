/*
 * Resizes or moves a set of child shapes when the box around them changes, keeping each child's
 * corners at the same fractional positions inside the box. computeRatios records each child's
 * start and end corner coordinates as fractions of the parent box. resizeGroupByDelta, reached
 * through resizeWithBounds and resizeGroup, maps those fractions onto the new box, and applyResize
 * moves each child's corners there. The ratio arrays persist between calls and are reused while
 * the child count stays the same. startPoint and endPoint are scratch points shared by both steps;
 * getInstance hands out one shared instance, and clone gives a copy with its own arrays and
 * points.
 */
package emo.graphics.function;

import com.android.java.awt.geom.AffineTransform;

import app.editor.ShapeObject;
import emo.commonkit.ShapeHelper;
import emo.graphics.objects.ShapeAttributeUtils;

public class ShapeResizer implements Cloneable {

    private static ShapeResizer instance;
    /**
     * Scratch corners rewritten for every child by computeRatios and applyResize, so their values
     * are not kept from one call to the next.
     */
    com.android.java.awt.geom.Point2D startPoint = new com.android.java.awt.geom.Point2D.Float(0, 0);
    com.android.java.awt.geom.Point2D endPoint = new com.android.java.awt.geom.Point2D.Float(0, 0);
    /**
     * Indexed like the children array: the fractions of the parent width or height at which each
     * child's start and end corners sit. Example: a parent at x 100 with width 200 and a child
     * spanning x 150 to 250 give left 0.25 and right 0.75.
     */
    double[] leftRatios, topRatios, rightRatios, bottomRatios;
    /**
     * 为true时跳过节点类型为0的成员
     */
    private boolean lockNodes;
    static {
        new com.android.java.awt.geom.Rectangle2D.Float();
    }

    /**
     * 获得单例
     */
    public final static ShapeResizer getInstance() {
        // Created on the first call, then the same instance is returned to every caller.
        if (instance == null) {
            instance = new ShapeResizer();
        }
        return instance;
    }

    private void applyResize(com.android.java.awt.geom.Rectangle2D src, ShapeObject obj, double offX1, double offY1,
                             double offX2, double offY2, int type, int pos, boolean setFix) {

        // src is the parent box the ratios were computed against. The offsets are edge moves:
        // offX1 and offY1 for the left and top edges, offX2 and offY2 for the right and bottom.
        // Example: width 200 with offX1 -10 and offX2 30 gives a new box starting 10 further left
        // and 240 wide.
        double px, py, sx, sy, dx, dy;
        double dW, dH;
        // 拖动所在外包矩形的属性值
        double x = src.getX();
        double y = src.getY();
        double w = src.getWidth();
        double h = src.getHeight();
        // 目标起点
        double startX = x + offX1;
        double startY = y + offY1;
        // 新的外包矩形大小
        dW = w + (offX2 - offX1);
        dH = h + (offY2 - offY1);

        // 锁定外包矩形边上参照点位置
        px = startX + leftRatios[pos] * dW;
        py = startY + topRatios[pos] * dH;

        // 锁定外包矩形边对面的参照点位置
        sx = startX + rightRatios[pos] * dW;
        sy = startY + bottomRatios[pos] * dH;

        double angle = obj.getViewRotateAngle();

        // Shapes with a non-zero cell position, outside any group, with the last argument false,
        // are only translated. Their size stays, and they shift so that their smaller corner meets
        // the smaller of the new corners.
        if (obj.getCellPosition() != 0 && obj.getGroup() == null && !setFix) {
            startPoint.setLocation(obj.getX(), obj.getY());
            endPoint.setLocation(obj.getX2(), obj.getY2());
            // At rotations of 45–135° or 225–315°, the current corners are first turned a quarter
            // turn about their midpoint, the same direction computeRatios turned them, so both
            // sides of the subtraction use one frame.
            if ((angle >= 45.0 && angle <= 135.0) || (angle >= 225.0 && angle <= 315.0)) {
                double tempA = 90;
                if (angle >= 225.0 && angle <= 315.0) {
                    tempA = -90;
                }
                com.android.java.awt.geom.Point2D center = new com.android.java.awt.geom.Point2D.Float(
                        (obj.getX() + obj.getX2()) / 2, (obj.getY() + obj.getY2()) / 2);
                com.android.java.awt.geom.Point2D rotated = ShapeHandleUtil.rotateAboutPoint(center, startPoint, tempA);
                startPoint.setLocation(rotated.getX(), rotated.getY());
                rotated = ShapeHandleUtil.rotateAboutPoint(center, endPoint, tempA);
                endPoint.setLocation(rotated.getX(), rotated.getY());
            }
            dx = (px < sx ? px : sx)
                    - (startPoint.getX() < endPoint.getX() ? startPoint : endPoint).getX();
            dy = (float) (py < sy ? py : sy)
                    - (startPoint.getY() < endPoint.getY() ? startPoint : endPoint).getY();
            // Both corners get the same dx and dy, so the shape moves without resizing.
            obj.moveByValue((float) dx, (float) dy, (float) dx, (float) dy, type);
        } else {
            // Otherwise the child's corners are set to the new positions outright.
            startPoint.setLocation(px, py);
            endPoint.setLocation(sx, sy);
            // Here the quarter turn goes the opposite way to computeRatios, bringing the corners
            // back into the frame of obj.getX and getY before the deltas are taken.
            if ((angle >= 45.0 && angle <= 135.0) || (angle >= 225.0 && angle <= 315.0)) {
                double tempA = -90;
                if (angle >= 225.0 && angle <= 315.0) {
                    tempA = 90;
                }
                com.android.java.awt.geom.Point2D center = new com.android.java.awt.geom.Point2D.Float((float) ((px + sx) / 2),
                        (float) ((py + sy) / 2));
                com.android.java.awt.geom.Point2D rotated = ShapeHandleUtil.rotateAboutPoint(center, startPoint, tempA);
                startPoint.setLocation(rotated.getX(), rotated.getY());
                rotated = ShapeHandleUtil.rotateAboutPoint(center, endPoint, tempA);
                endPoint.setLocation(rotated.getX(), rotated.getY());
            }
            // Each delta moves a stored corner to its target, and type is passed through from the
            // caller.
            obj.moveByValue((float) (startPoint.getX() - obj.getX()),
                    (float) (startPoint.getY() - obj.getY()),
                    (float) (endPoint.getX() - obj.getX2()), (float) (endPoint.getY() - obj.getY2()),
                    type);
            // The shape is marked as having changed points, and connectors also get change type 2.
            obj.setPointIsChanged(true);
            if (ShapeAttributeUtils.isConnector(obj.getShapeType(), false, false)) {
                obj.getShapeByPointer().setChangeType(2);
            }
        }
    }

    /**
     * 成员大小是否匹配
     */
    public final boolean hasMatchingSize(ShapeObject[] objs) {
        // Checks only that the stored ratios were computed for the same number of shapes as objs,
        // not that they belong to the same shapes.
        return (objs != null && leftRatios != null && objs.length == leftRatios.length);
    }

    /**
     * 计算成员相对外包矩形的变化量参数
     */
    public void computeRatios(double x1, double y1, double w, double h, ShapeObject[] objs) {
        if (objs == null) {
            return;
        }

        boolean b;
        int count = objs.length;

        // The arrays are reallocated only when the count changes; otherwise they are overwritten
        // in place.
        if (leftRatios == null || leftRatios.length != count) {
            leftRatios = new double[count];
            topRatios = new double[count];
            rightRatios = new double[count];
            bottomRatios = new double[count];
        }
        if (count == 0) {
            return;
        }
        // A zero parent width or height is treated as 1, so the divisions below stay finite and
        // the ratios then hold plain offsets from x1 or y1.
        if (w == 0.0) {
            w = 1.0;
        }
        if (h == 0.0) {
            h = 1.0;
        }
        double tx1, ty1, tx2, ty2;

        AffineTransform at = ShapeHelper.getTransform();

        for (int i = 0; i < count; i++) {
            // When beginResize returns true, endResize(null) is called once this child's ratios
            // are stored.
            b = objs[i].beginResize();
            com.android.java.awt.geom.Rectangle2D.Float rect = objs[i].getRectBounds();
            float bw = rect.width;
            float bh = rect.height;
            // For gear connectors and shape type 32, a zero width or height overrides the bounding
            // rectangle's extent. The start and end ratios then match, so the shape keeps zero
            // size in that direction after resizing.
            if (ShapeAttributeUtils.isGearConnector(objs[i].getShapeType(), true)
                    || objs[i].getShapeType() == 32) {
                if (objs[i].getWidth() == 0) {
                    bw = 0;
                }
                if (objs[i].getHeight() == 0) {
                    bh = 0;
                }
            }
            startPoint.setLocation(rect.x, rect.y);
            endPoint.setLocation(rect.x + bw, rect.y + bh);
            double angle = objs[i].getViewRotateAngle();
            // For shapes rotated near 90° or 270°, the corners are turned a quarter turn about
            // their center, so the ratios describe the box as it appears rotated, with width and
            // height swapped.
            if ((angle >= 45.0 && angle <= 135.0) || (angle >= 225.0 && angle <= 315.0)) {
                double tempA = Math.PI / 2;
                if (angle >= 225.0 && angle <= 315.0) {
                    tempA = -Math.PI / 2;
                }
                at.setToRotation(tempA, (startPoint.getX() + endPoint.getX()) / 2,
                        (startPoint.getY() + endPoint.getY()) / 2);
                at.transform(startPoint, startPoint);
                at.transform(endPoint, endPoint);
            }

            tx1 = startPoint.getX();
            ty1 = startPoint.getY();
            tx2 = endPoint.getX();
            ty2 = endPoint.getY();

            leftRatios[i] = ((tx1 - x1) / w);
            topRatios[i] = ((ty1 - y1) / h);
            rightRatios[i] = ((tx2 - x1) / w);
            bottomRatios[i] = ((ty2 - y1) / h);
            if (b) {
                objs[i].endResize(null);
            }
        }
    }

    @Override
    public Object clone() {
        // The copy gets new scratch points and copies of the ratio arrays, so it can work on
        // another set of shapes without disturbing this instance. lockNodes is copied by value.
        Object obj = null;
        try {
            obj = super.clone();
            ShapeResizer r = (ShapeResizer) obj;
            r.startPoint = new com.android.java.awt.geom.Point2D.Float(0, 0);
            r.endPoint = new com.android.java.awt.geom.Point2D.Float(0, 0);

            r.leftRatios = leftRatios != null ? leftRatios.clone() : null;
            r.topRatios = topRatios != null ? topRatios.clone() : null;
            r.rightRatios = rightRatios != null ? rightRatios.clone() : null;
            r.bottomRatios = bottomRatios != null ? bottomRatios.clone() : null;
        } catch (Exception e) {
        }
        return obj;
    }

    public void resizeWithBounds(ShapeObject obj, com.android.java.awt.geom.Rectangle2D oldBounds,
                                 com.android.java.awt.geom.Rectangle2D newBouns,
                                 ShapeObject[] objs, int doNow, boolean setFix) {
        // Turns two boxes into edge offsets: new left minus old left and new right minus old
        // right, and the same vertically. Example: old (0, 0, 100, 50) and new (10, 0, 120, 50)
        // give offX1 10 and offX2 30, with zero vertical offsets.
        resizeGroupByDelta(obj, oldBounds, objs,
                (float) (newBouns.getX() - oldBounds.getX()),
                (float) (newBouns.getY() - oldBounds.getY()),
                (float) (newBouns.getX() + newBouns.getWidth()
                        - (oldBounds.getX() + oldBounds.getWidth())),
                (float) (newBouns.getY() + newBouns.getHeight()
                        - (oldBounds.getY() + oldBounds.getHeight())),
                doNow, setFix);
    }

    public void resizeGroup(ShapeObject parent, com.android.java.awt.geom.Rectangle2D parentBounds,
                            ShapeObject[] children, float offX1, float offY1, float offX2, float offY2, int doNow) {

        // Takes the edge offsets directly, with the last argument of resizeGroupByDelta set to
        // false.
        resizeGroupByDelta(parent, parentBounds, children, offX1, offY1, offX2, offY2, doNow, false);
    }

    public void resizeGroupByDelta(ShapeObject parent, com.android.java.awt.geom.Rectangle2D parentBounds,
                                   ShapeObject[] children, float offX1, float offY1, float offX2,
                                   float offY2, int doNow, boolean setFix) {

        // A null children array also returns here.
        if (children == null || (Math.abs(offX1) < 0.001 && Math.abs(offY1) < 0.001
                && Math.abs(offX2) < 0.001 && Math.abs(offY2) < 0.001)) {
            // 变化量稍微偏差为0拖动，则不缩放
            return;
        }
        int objCount = children.length;

        if (objCount == 0) {
            return;
        }

        // Equal left and right offsets, and equal top and bottom offsets, mean the box only moved.
        // Every child then shifts by the same amount without using the ratios, visited last to
        // first.
        if (Math.abs(offX1 - offX2) < 0.001 && Math.abs(offY1 - offY2) < 0.001) {
            // 仅平移
            for (int i = objCount - 1; i >= 0; i--) {
                children[i].moveByValue(offX1, offY1, offX2, offY2, 2);
            }
            return;
        }
        // Ratios are recomputed only when they are missing or sized for another child count, so a
        // later call with the same count reuses the old ones even if parentBounds differ. When
        // there is a parent, parent.resetLockParam is called instead of computeRatios.
        if (leftRatios == null || leftRatios.length != objCount) {
            if (parent != null) {
                parent.resetLockParam();
            } else {
                computeRatios(parentBounds.getX(), parentBounds.getY(),
                        parentBounds.getWidth(), parentBounds.getHeight(), children);
            }
        }

        for (int i = 0; i < objCount; i++) {
            // With lockNodes set, children of node type 0 are left where they are.
            if (lockNodes && children[i].getNodeType() == 0) {
                continue;
            }
            applyResize(parentBounds, children[i], offX1, offY1, offX2, offY2, 2, i, setFix);
        }
    }

    /**
     * Takes effect on the next resizeGroupByDelta call.
     */
    public void setLockNodes(boolean lock) {
        lockNodes = lock;
    }
}
