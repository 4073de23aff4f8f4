/*
 * Applies 3D-effect settings to drawing shapes and records them for undo. Each public entry point
 * expands the editor's selection with ShapeHelper.expandObjects and opens a
 * ShapeUndoEditKit.StateUndoableEdit over it. It then adds the UndoEdit2 returned by a worker
 * method, ends the edit, publishes it with a label, synchronizes editor state and fires a
 * ShapeChangeEvent. Worker methods build a SolidObjectUndoKit before touching any shape and skip
 * shapes that ShapeHandleUtil.canApply3D rejects. They switch 3D on through ensureThreeD, store
 * each AttributeChecker setter's returned library back with setThreeDAttLib, and then ask the
 * shape's drawer to refresh.
 */
package emo.graphics.function;

import com.android.java.awt.Color;

import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ShapeHelper;
import emo.doors.undo.ECompoundEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.objects.SolidObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 三维效果应用功能类。
 */
public class ThreeDEffects {

    /**
     * 设置深度。
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param index  深度索引
     * @param depth  自定义深度值（当 index 为 6 或 10 时使用）
     * @return 撤销操作对象
     */
    public static final UndoEdit2 applyDepth(EditorController editor, ShapeObject[] shapes, int index, float depth) {
        // The kit is created before the loop changes any shape, and it is returned even when the
        // array is empty or no shape qualifies. Every worker in this class passes the trailing 0
        // as it is.
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);
        float depthValue = 0.0F;
        // Indexes 1 to 4 double from 36: index 1 gives 36, index 2 gives 72, index 3 gives 2^2 *
        // 36 = 144 and index 4 gives 288. Index 5 uses the fixed 9600. Any other index keeps 0
        // unless one of the checks below replaces it.
        switch (index) {
            case 1:
            case 2:
            case 3:
            case 4:
                depthValue = (float) (Math.pow(2, index - 1) * 36.0);
                break;
            case 5:
                depthValue = 9600.0F;
                break;
            default:
                break;
        }
        // Only indexes 6 and 10 take the caller's depth, so the depth parameter matters only for
        // them. Index 7, for example, stores a depth of 0.
        if (index == 6) {
            depthValue = depth;
        }
        if (index == 10) {
            depthValue = depth;
        }

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            // Shapes rejected here are left untouched by this loop.
            if (ShapeHandleUtil.canApply3D(shape)) {
                // ensureThreeD returns true only when 3D was already on. A shape it has just
                // switched on is instead marked with setShapeChanged(2), so the bounds flag is set
                // only for shapes that already had 3D.
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // Each setter takes the shared library, the 3D row and the current 3D library and
                // returns the library to keep. That result must be stored back before the next
                // setter, because the next call reads it through getThreeDAttLib.
                shape.setThreeDAttLib(AttributeChecker.setDepth(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), depthValue));
                // The path is flagged for recalculation before the drawer refresh, the same order
                // used by the other workers that change geometry.
                shape.setRecalPath(true);
                ((SolidObject) shape).getDrawer().refreshState(true);
            }
        }

        return undoKit;
    }

    /**
     * 切换三维特效的方向
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param index  方向索引 ( 0 -8 )
     * @return 撤销操作对象
     */
    public static final UndoEdit2 rotateShapes(EditorController editor, ShapeObject[] shapes, int index) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // Skew amount is set to 0.5 for every direction first, and case 4 then overwrites
                // it with 0. The order of these calls matters, since each one reads the library
                // stored by the one before it.
                shape.setThreeDAttLib(AttributeChecker.setSkewAmount(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 0.5F));
                // Direction index maps to a skew angle: 0→135, 1→90, 2→45, 3→180, 5→-360, 6→-135,
                // 7→-90, 8→-45. Index 4 zeroes both the amount and the angle. An index outside 0
                // to 8 changes only the amount to 0.5 and keeps the old angle.
                switch (index) {
                    case 0:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 135.0F));
                        break;
                    case 1:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 90.0F));
                        break;
                    case 2:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 45.0F));
                        break;
                    case 3:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 180.0F));
                        break;
                    case 4:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAmount(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 0.0F));
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 0.0F));
                        break;
                    case 5:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), -360.0F));
                        break;
                    case 6:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), -135.0F));
                        break;
                    case 7:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), -90.0F));
                        break;
                    case 8:
                        shape.setThreeDAttLib(AttributeChecker.setSkewAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), -45.0F));
                }

                // This worker flags the path and calls refreshLayout, whereas the light,
                // transparency, color and edge workers only call refreshView.
                shape.setRecalPath(true);
                ((SolidObject) shape).getDrawer().refreshLayout(true);
            }
        }

        return undoKit;
    }

    /**
     * 偏移阴影
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param index  方向索引 ( 0 -8 )
     * @return 撤销操作对象
     */
    public static final UndoEdit2 offsetShadow(EditorController editor, ShapeObject[] shapes, int index) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // The index is read as a 3×3 grid: column index % 3 and row index / 3, each
                // shifted to -1, 0 or 1 and scaled by 50000. Index 0 gives (-50000, -50000), and
                // index 5 (column 2, row 1) gives (50000, 0). Index 4 gives (0, 0), which the
                // explicit branch also sets.
                float[] bump = new float[3];
                if (index == 4) {
                    bump[0] = 0.0F;
                    bump[1] = 0.0F;
                } else {
                    bump[0] = (float) ((index % 3 - 1) * 50000);
                    bump[1] = (float) ((index / 3 - 1) * 50000);
                }

                // Both light positions get the same z of -10000; only x and y depend on the index.
                bump[2] = -10000.0F;
                shape.setThreeDAttLib(AttributeChecker.setFirstLightPosition(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), bump));
                // The second light mirrors one axis of the first. The middle column (index % 3 ==
                // 1) keeps x at 0 and negates y, so index 7 with a first light of (0, 50000) gets
                // (0, -50000). Other columns negate x and zero y, so index 0 with a first light of
                // (-50000, -50000) gets (50000, 0).
                float[] background = new float[3];
                if (index == 4) {
                    background[0] = 0.0F;
                    background[1] = 0.0F;
                } else if (index % 3 == 1) {
                    background[0] = 0.0F;
                    background[1] = -bump[1];
                } else {
                    background[0] = -bump[0];
                    background[1] = 0.0F;
                }

                background[2] = -10000.0F;
                // Once both lights are stored, only refreshView runs; this worker flags no path
                // recalculation.
                shape.setThreeDAttLib(AttributeChecker.setSecondLightPosition(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), background));
                ((SolidObject) shape).getDrawer().refreshView(true);
            }
        }

        return undoKit;
    }

    /**
     * 设置透明度
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param index  透明度索引(0,1, 2)
     * @return 撤销操作对象
     */
    public static final UndoEdit2 applyTransparency(EditorController editor, ShapeObject[] shapes, int index) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // Index 1 gives 0.7 and index 2 gives 0.4; index 0 or any other index keeps 1.0.
                float t = 1.0F;
                if (index == 1) {
                    t = 0.7F;
                } else if (index == 2) {
                    t = 0.4F;
                }

                shape.setThreeDAttLib(AttributeChecker.setTransparency(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), t));
                ((SolidObject) shape).getDrawer().refreshView(true);
            }
        }

        return undoKit;
    }

    /**
     * 确保图形具有三维效果。
     *
     * @param shape 形状对象
     * @return 如果已经具有三维效果返回 true，否则返回 false
     */
    private static final boolean ensureThreeD(ShapeObject shape) {
        // The method is not a pure query: a shape without 3D is switched on by the else branch, so
        // callers that only need to check must use something else.
        if (AttributeChecker.isThreeDOn(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib())) {
            return true;
        } else {
            // Before 3D is switched on, the flag read by CharAttrHelper.isItalic on the shadow row
            // is cleared. The returned library is written back with setShadowAttLib.
            if (CharAttrHelper.isItalic(shape.getShareAttLib(), shape.getShadowAttRow(), shape.getShadowAttLib())) {
                shape.setShadowAttLib(CharAttrHelper.setItalic(shape.getShareAttLib(), shape.getShadowAttRow(), shape.getShadowAttLib(), false));
            }

            shape.setThreeDAttLib(AttributeChecker.setThreeDOn(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), true));
            // setShapeChanged(2) marks the newly switched-on shape. Returning false tells callers
            // to skip setShowBoundsChanged for it.
            shape.setShapeChanged(2);
            return false;
        }
    }

    /**
     * 设置透视
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param flag 是否设置透视
     * @return 撤销操作对象
     */
    public static final UndoEdit2 applyPerspective(EditorController editor, ShapeObject[] shapes, boolean flag) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // Perspective is stored first, so the depth check below reads the library that
                // already holds the new flag.
                shape.setThreeDAttLib(AttributeChecker.setPerspective(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), flag));
                // When perspective is turned off and the depth is exactly 9600 (the value
                // applyDepth gives index 5), depth drops to 288 (the value index 4 gives). Turning
                // perspective on, or any other depth, leaves the depth as it is.
                if (AttributeChecker.getDepth(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib()) == 9600.0F
                        && !flag) {
                    shape.setThreeDAttLib(AttributeChecker.setDepth(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), 288.0F));
                }

                shape.setRecalPath(true);
                ((SolidObject) shape).getDrawer().refreshLayout(true);
            }
        }

        return undoKit;
    }

    /**
     * 增大旋转角度
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @return 撤销操作对象
     */
    public static final UndoEdit2 raiseRotation(EditorController editor, ShapeObject[] shapes) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // Rotation is read with getRotationY and written with setRotationAngle, while tilt
                // uses getRotationX and setTiltAngle.
                float rotating = AttributeChecker.getRotationY(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib());
                // The stop is an exact float match: from 80 the calls give 85 and then 90, after
                // which the angle is left alone. A shape at 90 still went through ensureThreeD
                // above, so 3D can be switched on even when the angle does not move.
                if (rotating != 90.0F) {
                    shape.setThreeDAttLib(AttributeChecker.setRotationAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), rotating + 5.0F));
                    shape.setRecalPath(true);
                    ((SolidObject) shape).getDrawer().refreshLayout(true);
                    // The fill info is invalidated only when the angle actually changed, right
                    // after the layout refresh.
                    shape.getFillInfo().invalidate();
                }
            }
        }

        return undoKit;
    }

    /**
     * 增大倾斜角度
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @return 撤销操作对象
     */
    public static final UndoEdit2 raiseTilt(EditorController editor, ShapeObject[] shapes) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                float tilt = AttributeChecker.getRotationX(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib());
                // Tilt steps up by 5 until it equals 90 exactly; from 75 it takes three calls: 80,
                // 85, 90.
                if (tilt != 90.0F) {
                    shape.setThreeDAttLib(AttributeChecker.setTiltAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), tilt + 5.0F));
                    shape.setRecalPath(true);
                    ((SolidObject) shape).getDrawer().refreshLayout(true);
                    shape.getFillInfo().invalidate();
                }
            }
        }

        return undoKit;
    }

    /**
     * 减小倾斜角度
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @return 撤销操作对象
     */
    public static final UndoEdit2 lowerTilt(EditorController editor, ShapeObject[] shapes) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                float tilt = AttributeChecker.getRotationX(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib());
                // The lower limit is -90: from -80 the calls give -85 and then -90, after which
                // the tilt stays put.
                if (tilt != -90.0F) {
                    shape.setThreeDAttLib(AttributeChecker.setTiltAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), tilt - 5.0F));
                    shape.setRecalPath(true);
                    ((SolidObject) shape).getDrawer().refreshLayout(true);
                    shape.getFillInfo().invalidate();
                }
            }
        }

        return undoKit;
    }

    /**
     * 减小旋转角度
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @return 撤销操作对象
     */
    public static final UndoEdit2 lowerRotation(EditorController editor, ShapeObject[] shapes) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                float rotating = AttributeChecker.getRotationY(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib());
                // This mirrors raiseRotation with a stop at -90: from -70, four calls give -75,
                // -80, -85 and -90.
                if (rotating != -90.0F) {
                    shape.setThreeDAttLib(AttributeChecker.setRotationAngle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), rotating - 5.0F));
                    shape.setRecalPath(true);
                    ((SolidObject) shape).getDrawer().refreshLayout(true);
                    shape.getFillInfo().invalidate();
                }
            }
        }

        return undoKit;
    }

    /**
     * 设置三维颜色
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param color  颜色
     * @param index  索引
     * @return 撤销操作对象
     */
    public static final UndoEdit2 applyThreeDColor(EditorController editor, ShapeObject[] shapes, Color color, int index) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // Color is stored before the color mode, so the mode call reads the library
                // returned by the color call. The index is passed to setColorMode unchanged.
                shape.setThreeDAttLib(AttributeChecker.setThreeDColor(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), color));
                shape.setThreeDAttLib(AttributeChecker.setColorMode(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), index));
                ((SolidObject) shape).getDrawer().refreshView(true);
            }
        }

        return undoKit;
    }

    /**
     * 设置边缘模式
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param index  边缘模式索引
     * @return 撤销操作对象
     */
    public static final UndoEdit2 applyEdgeMode(EditorController editor, ShapeObject[] shapes, int index) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // The index is passed through unchanged, and only a view refresh follows.
                shape.setThreeDAttLib(AttributeChecker.setEdgeMode(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), index));
                ((SolidObject) shape).getDrawer().refreshView(true);
            }
        }

        return undoKit;
    }

    /**
     * 应用深度样式。
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @param index  深度样式索引
     * @return 撤销操作对象
     */
    public static final UndoEdit2 applyDepthStyle(EditorController editor, ShapeObject[] shapes, int index) {
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);

        for (int i = 0; i < shapes.length; i++) {
            ShapeObject shape = shapes[i];
            if (ShapeHandleUtil.canApply3D(shape)) {
                if (ensureThreeD(shape)) {
                    shape.setShowBoundsChanged(true);
                }

                // setDepthStyle also receives the shape's current 3D type, read from the same
                // library before the write.
                shape.setThreeDAttLib(AttributeChecker.setDepthStyle(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib(), index, AttributeChecker.getThreeDType(shape.getShareAttLib(), shape.getThreeDAttRow(), shape.getThreeDAttLib())));
                // This worker uses refreshFill followed by invalidating the fill info, rather than
                // the refreshLayout used by the direction and rotation workers.
                shape.setRecalPath(true);
                ((SolidObject) shape).getDrawer().refreshFill(true);
                shape.getFillInfo().invalidate();
            }
        }

        return undoKit;
    }

    /**
     * 应用三维效果的主方法。
     *
     * @param editor 编辑对象
     * @param index  效果索引
     * @param depth  自定义深度值
     */
    public static void applyThreeDEffect(EditorController editor, int index, float depth) {
        // The selection is expanded here, and this array backs both the undo edit and the change
        // event. The worker gets a second expansion of the already expanded array.
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // The compound holds this single nested edit. It is ended before being published under the
        // label "三维效果".
        edit.addEdit(applyDepth(editor, ShapeHelper.expandObjects(objects), index, depth));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维效果");
        // Here the change event fires before synchronizeState, the reverse of most presets. The
        // true argument matches the presets whose workers flag path recalculation; the shadow,
        // transparency, color and edge presets pass false.
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, true));
        editor.synchronizeState(objects);
    }

    /**
     * 阶段旋转
     *
     * @param editor 编辑对象
     * @param index  效果索引( 1-4)
     */
    public static void applyRotationStep(EditorController editor, int index) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // A null expansion skips all work, undo records and events; only the edit built above is
        // created.
        if (objects != null) {
            UndoEdit2 undoKit = null;
            // Step indexes map as follows: 1 raises tilt, 2 lowers tilt, 3 lowers rotation, 4
            // raises rotation.
            if (index == 1) {
                undoKit = raiseTilt(editor, ShapeHelper.expandObjects(objects));
            } else if (index == 2) {
                undoKit = lowerTilt(editor, ShapeHelper.expandObjects(objects));
            } else if (index == 4) {
                undoKit = raiseRotation(editor, ShapeHelper.expandObjects(objects));
            } else if (index == 3) {
                undoKit = lowerRotation(editor, ShapeHelper.expandObjects(objects));
            }

            // For any other index undoKit stays null, so no undo entry is published and
            // synchronizeState is skipped. The change event below still fires.
            if (undoKit != null) {
                edit.addEdit(undoKit);
                edit.end();
                editor.fireUndoableEditUpdate(edit, "三维旋转");
                editor.synchronizeState(objects);
            }

            ShapeChangeEvent event = ShapeChangeEvent.getEvent(editor.getView(), objects, true);
            editor.getModel().fireStateChangeEvent(event);
        }
    }

    /**
     * 应用深度效果预设。
     *
     * @param editor 编辑对象
     * @param index  效果索引
     */
    public static void applyDepthPreset(EditorController editor, int index) {
        // The raw selection is passed here; expansion happens inside applyDepthEffect.
        applyDepthEffect(editor, index, editor.getSelectedObjects());
    }

    /**
     * 应用深度效果。
     *
     * @param editor 编辑对象
     * @param index  效果索引(0-20)
     * @param shapes 形状对象数组
     */
    public static void applyDepthEffect(EditorController editor, int index, ShapeObject[] shapes) {
        // Indexes outside 0 to 20 return without building an edit or firing anything.
        if (index >= 0 && index <= 20) {
            ShapeObject[] objects = ShapeHelper.expandObjects(shapes);
            // This is the only StateUndoableEdit in the class built with the extra true argument.
            ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects, true);
            edit.addEdit(applyDepthStyle(editor, ShapeHelper.expandObjects(objects), index));
            edit.end();
            // Index 20 is labelled "无三维效果" (no 3D effect); all other accepted indexes share the
            // generic 3D label.
            editor.fireUndoableEditUpdate(edit, index == 20 ? "无三维效果" : "三维效果");
            editor.synchronizeState(objects);
            ShapeChangeEvent event = ShapeChangeEvent.getEvent(editor.getView(), objects, true);
            editor.getModel().fireStateChangeEvent(event);
        }
    }

    /**
     * 应用旋转效果预设。
     *
     * @param editor 编辑对象
     * @param index  效果索引(0-8)
     */
    public static void applyRotationPreset(EditorController editor, int index) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // The index goes straight to rotateShapes, whose switch decides the skew angle.
        edit.addEdit(rotateShapes(editor, ShapeHelper.expandObjects(objects), index));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维效果");
        editor.synchronizeState(objects);
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, true));
    }

    /**
     * 应用阴影效果预设。
     *
     * @param editor 编辑对象
     * @param index  效果索引(0-8)
     */
    public static void applyShadowPreset(EditorController editor, int index) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // The index goes to offsetShadow unchanged; that worker refreshes only the view, which is
        // why the event below passes false.
        edit.addEdit(offsetShadow(editor, ShapeHelper.expandObjects(objects), index));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维效果");
        editor.synchronizeState(objects);
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, false));
    }

    /**
     * 应用透明度预设。
     *
     * @param editor 编辑对象
     * @param index  透明度索引(0-2)
     */
    public static void applyTransparencyPreset(EditorController editor, int index) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // Transparency indexes other than 1 and 2 fall back to fully opaque inside
        // applyTransparency.
        edit.addEdit(applyTransparency(editor, ShapeHelper.expandObjects(objects), index));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维效果");
        editor.synchronizeState(objects);
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, false));
    }

    /**
     * 应用透视效果预设。
     *
     * @param editor 编辑对象
     * @param flag 是否启用透视
     */
    public static void applyPerspectivePreset(EditorController editor, boolean flag) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // The flag is passed unchanged; false can also reset a 9600 depth to 288 inside
        // applyPerspective.
        edit.addEdit(applyPerspective(editor, ShapeHelper.expandObjects(objects), flag));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维效果");
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, true));
        editor.synchronizeState(objects);
    }

    /**
     * 应用颜色效果预设。
     *
     * @param editor 编辑对象
     * @param color  颜色值
     * @param index  索引
     */
    public static void applyColorPreset(EditorController editor, Color color, int index) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // Color and mode index go through together, so one undo entry under "三维颜色" covers both
        // writes.
        edit.addEdit(applyThreeDColor(editor, ShapeHelper.expandObjects(objects), color, index));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维颜色");
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, false));
        editor.synchronizeState(objects);
    }

    /**
     * 应用边缘模式效果预设。
     *
     * @param editor 编辑对象
     * @param index  边缘模式索引
     */
    public static void applyEdgeModePreset(EditorController editor, int index) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        edit.addEdit(applyEdgeMode(editor, ShapeHelper.expandObjects(objects), index));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "三维效果");
        editor.synchronizeState(objects);
        editor.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(editor.getView(), objects, false));
    }

    /**
     * 切换三维特效
     *
     * @param editor 编辑对象
     * @param shapes 形状对象数组
     * @return 撤销操作对象
     */
    public static final UndoEdit2 buildThreeDToggle(EditorController editor, ShapeObject[] shapes) {
        // The kit is built even for a null array, which is then returned at once with no shape
        // changed.
        SolidObjectUndoKit undoKit = new SolidObjectUndoKit(editor, shapes, 0);
        if (shapes == null) {
            return undoKit;
        } else {
            int num = shapes.length;
            boolean hasThreeD = false;
            boolean hasNotThreeD = false;
            List<ShapeObject> shapeList = new ArrayList<>();

            // The first pass keeps only shapes that accept 3D. It notes whether any of them has a
            // 3D effect per PathUtil.hasThreeDEffect and whether any lacks one, and once both are
            // seen the check is skipped for the remaining shapes. PathUtil is used here because
            // ensureThreeD would switch 3D on while checking.
            for (int i = 0; i < num; i++) {
                if (ShapeHandleUtil.canApply3D(shapes[i])) {
                    shapeList.add(shapes[i]);
                    if (!hasThreeD || !hasNotThreeD) {
                        if (PathUtil.hasThreeDEffect(shapes[i])) {
                            hasThreeD = true;
                        } else {
                            hasNotThreeD = true;
                        }
                    }
                }
            }

            // The parameter is replaced by the filtered array, so the second pass sees only shapes
            // that passed canApply3D.
            shapes = shapeList.toArray(new ShapeObject[0]);
            num = shapes.length;

            for (int ix = 0; ix < num; ix++) {
                if (ShapeHandleUtil.canApply3D(shapes[ix])) {
                    // A mixed selection turns 3D on for all shapes. When every kept shape has 3D,
                    // each is passed through ensureThreeD and then set off. When none has 3D, all
                    // are turned on. For example, one 3D shape plus one plain shape both end up
                    // with 3D, while two 3D shapes both lose it.
                    if (hasThreeD && hasNotThreeD) {
                        if (ensureThreeD(shapes[ix])) {
                            shapes[ix].setShowBoundsChanged(true);
                        }
                    } else if (hasThreeD) {
                        if (ensureThreeD(shapes[ix])) {
                            shapes[ix].setShowBoundsChanged(true);
                        }
                        // ensureThreeD runs first so the bounds flag is set for a shape that was
                        // on. The off setting is written afterwards, so it is the value that
                        // remains.
                        shapes[ix].setThreeDAttLib(AttributeChecker.setThreeDOn(shapes[ix].getShareAttLib(), shapes[ix].getThreeDAttRow(), shapes[ix].getThreeDAttLib(), false));
                    } else if (ensureThreeD(shapes[ix])) {
                        shapes[ix].setShowBoundsChanged(true);
                    }
                } else if (CharAttrHelper.isItalic(shapes[ix].getShareAttLib(), shapes[ix].getShadowAttRow(), shapes[ix].getShadowAttLib())) {
                    shapes[ix].setShadowAttLib(CharAttrHelper.setItalic(shapes[ix].getShareAttLib(), shapes[ix].getShadowAttRow(), shapes[ix].getShadowAttLib(), false));
                    shapes[ix].setShowBoundsChanged(true);
                }

                // Every kept shape is flagged for path recalculation, whichever branch ran; no
                // drawer refresh is requested in this method.
                shapes[ix].setRecalPath(true);
            }

            return undoKit;
        }
    }

    /**
     * 切换三维特效
     *
     * @param editor 编辑对象
     */
    public static void toggleThreeD(EditorController editor) {
        ShapeObject[] objects = ShapeHelper.expandObjects(editor.getSelectedObjects());
        ECompoundEdit edit = new ShapeUndoEditKit.StateUndoableEdit(editor, objects, objects);
        // The toggle works on a second expansion of the selection, while the undo edit and the
        // event use the first.
        edit.addEdit(buildThreeDToggle(editor, ShapeHelper.expandObjects(objects)));
        edit.end();
        editor.fireUndoableEditUpdate(edit, "切换三维");
        editor.synchronizeState(objects);
        ShapeChangeEvent event = ShapeChangeEvent.getEvent(editor.getView(), objects, true);
        editor.getModel().fireStateChangeEvent(event);
    }
}
