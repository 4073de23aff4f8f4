/*
 * Applies glow, soft-edge, reflection and shadow effects to the editor's selected shapes as
 * undoable edits. Most public methods follow the same sequence: expand the controller's selection
 * into individual shapes, open a ShapeUndoEditKit.StateUndoableEdit over them, add the edit from
 * the matching build method, and end it. They then register the edit with the controller, fire a
 * ShapeChangeEvent and synchronize state; the apply methods do this only when cc is true. Each
 * build method creates a SolidObjectUndoKit over the shapes before touching any attribute, then
 * stores back the attribute index returned by every SharedAttrLib setter. In the argument arrays,
 * a NaN float or a negative integer field means leave that property unchanged.
 */
package emo.graphics.function;

import com.android.java.awt.Color;

import app.editor.EditorController;
import app.editor.ShapeObject;
import emo.commonkit.AttributeChecker;
import emo.commonkit.ShapeHelper;
import emo.doors.SharedAttrLib;
import emo.doors.undo.EAbstractUndoableEdit;
import emo.simpletext.model.undo.UndoEdit2;
import emo.graphics.ShapeChangeEvent;
import emo.graphics.attr.CharAttrHelper;
import emo.graphics.attr.ParagraphAttrHelper;
import emo.graphics.shapes.ShapePresets;
import emo.interfaces.pg.Slide2;

/**
 * Only static methods, so no state is kept between calls. All state lives on the shapes and their
 * shared attribute libraries.
 */
public class ShapeEffectEdits {
    /**
     * args[0] is a Color, where null keeps the current color. args[1] is a float array of weight,
     * shift, opacity and an optional fourth value written together with the color. When cc is
     * false, the finished edit is returned without being registered or announced, so the caller
     * can publish or merge it.
     */
    public static UndoEdit2 applyGlow(EditorController controller, Object[] args, boolean cc) {
        if (args == null)
            return null;
        Color color = (Color) args[0];
        float[] values = (float[]) args[1];
        // The weight is truncated toward zero, so 2.7 becomes 2 and -0.5 becomes 0, which counts
        // as "turn glow off", not "keep".
        int weight = (int) values[0];
        float shift = values[1];
        float opacity = values[2];
        // a NaN value (x != x) means "leave unchanged"
        if (weight < 0 && color == null && shift != shift && opacity != opacity)
            return null;

        // The selection is expanded here for the undo wrapper and expanded again for the builder,
        // so both work on an expanded array.
        ShapeObject[] shapes = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit undo = new ShapeUndoEditKit.StateUndoableEdit(controller, shapes, shapes, true);

        undo.addEdit(buildGlowEdit(controller, ShapeHelper.expandObjects(shapes), args));

        // The wrapper is ended after its child edit is added and before it is handed to the
        // controller. Every public method in this class keeps that order.
        undo.end();
        if (cc) {
            controller.fireUndoableEditUpdate(undo, "发光");

            controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), shapes, true));
            controller.synchronizeState(shapes);
        }
        return undo;

    }

    /**
     * Returns null for a null or empty array, in which case the wrapper receives a null child
     * edit. Glow is written into each shape's shine attribute row.
     */
    private final static EAbstractUndoableEdit buildGlowEdit(EditorController controller, ShapeObject[] shapeObjects, Object[] p) {
        if (shapeObjects == null || shapeObjects.length == 0)
            return null;
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);
        Color color = (Color) p[0];
        float[] values = (float[]) p[1];
        int weight = (int) values[0];
        float shift = values[1];
        float opacity = values[2];
        for (int i = 0; i < shapeObjects.length; i++) {
            ShapeObject shape = shapeObjects[i];
            SharedAttrLib lib = shape.getShareAttLib();
            int row = shape.getShineAttRow();
            int attLib = shape.getShineAttLib();
            // A zero weight is written and then skips every other field, so it clears the glow
            // regardless of color, shift or opacity. A negative weight keeps the stored weight but
            // still applies the other fields.
            if (weight >= 0) {
                attLib = ParagraphAttrHelper.setWeight(lib, row, attLib, weight);
            }
            if (weight != 0) {
                if (color != null) {
                    // The tint is set first, and attribute -441 is then set on the resulting
                    // index. Its value is values[3] when four or more values are given, otherwise
                    // -1.
                    attLib = lib.setAttr(row, ParagraphAttrHelper.setTint(lib, row, attLib,
                            color), -441, values.length >= 4 ? (int) values[3] : -1);
                }
                if (opacity == opacity) {
                    // Opacity is stored as an integer, so a fractional value such as 49.9 is
                    // written as 49.
                    attLib = ParagraphAttrHelper.setOpacity(lib, row, attLib, (int)
                            opacity);
                }
                if (shift == shift) {
                    attLib = ParagraphAttrHelper.setShift(lib, row, attLib, shift);
                }
            }
            // The updated index must be stored on the shape, otherwise the changes made above have
            // no effect on it. The path and bounds flags are raised so the shape is recomputed
            // with the new glow.
            shape.setShineAttLib(attLib);
            shape.setRecalPath(true);
            shape.setShowBoundsChanged(true);
        }
        return undo;
    }

    /**
     * args[0] is the extent and args[1] the level. Null is returned when the extent is negative
     * and the level is NaN, because nothing would change.
     */
    public static UndoEdit2 applySoftEdge(EditorController controller, float[] args, boolean cc) {
        if (args == null)
            return null;
        int extent = (int) args[0];
        float maxLevel = args[1];
        if (extent < 0 && maxLevel != maxLevel)
            return null;
        ShapeObject[] shapes = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit undo = new ShapeUndoEditKit.StateUndoableEdit(controller, shapes, shapes, true);
        undo.addEdit(buildSoftEdgeEdit(controller, ShapeHelper.expandObjects(shapes), args));
        undo.end();
        if (cc) {
            controller.fireUndoableEditUpdate(undo, "柔化边缘");
            controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), shapes, true));
            controller.synchronizeState(shapes);
        }
        return undo;
    }

    /**
     * Soft edge reads and writes the same shine attribute row and index that glow uses.
     */
    private final static EAbstractUndoableEdit buildSoftEdgeEdit(EditorController controller, ShapeObject[] shapeObjects, float[] args) {
        if (shapeObjects == null || shapeObjects.length == 0)
            return null;
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);

        int extent = (int) args[0];
        float maxLevel = args[1];
        for (int i = 0; i < shapeObjects.length; i++) {
            ShapeObject shape = shapeObjects[i];
            SharedAttrLib lib = shape.getShareAttLib();
            int row = shape.getShineAttRow();
            int attLib = shape.getShineAttLib();
            // As with glow weight, extent 0 is written and the level is ignored, while a negative
            // extent keeps the stored extent and still applies a non-NaN level.
            if (extent >= 0) {
                attLib = ParagraphAttrHelper.setExtent(lib, row, attLib, extent);
            }
            if (extent != 0) {

                if (maxLevel == maxLevel) {
                    attLib = ParagraphAttrHelper.setMaxLevel(lib, row, attLib, maxLevel);

                }

            }
            shape.setShineAttLib(attLib);
            shape.setRecalPath(true);
            shape.setShowBoundsChanged(true);
        }
        return undo;
    }

    /**
     * args must hold at least five floats: kind, spacing mode, line spacing, scale and offset.
     */
    public static UndoEdit2 applyReflection(EditorController controller, float[] args, boolean cc) {
        if (args == null)
            return null;
        float kindValue = args[0];
        if (kindValue != kindValue)
            return null;
        // With a negative kind and every other field NaN, nothing would change, so no edit is
        // built.
        if (kindValue < 0 && args[1] != args[1]
                && args[2] != args[2]
                && args[3] != args[3]
                && args[4] != args[4])
            return null;
        // Truncation decides which kinds pass. For example, 1.5 becomes 1 and is accepted, -0.5
        // becomes 0 and is accepted, and -1 or 2 are rejected.
        int kind = (int) kindValue;
        if (kind != 0 && kind != 1)
            return null;
        ShapeObject[] shapes = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit undo = new ShapeUndoEditKit.StateUndoableEdit(controller, shapes, shapes, true);
        undo.addEdit(buildReflectionEdit(controller, ShapeHelper.expandObjects(shapes), args));
        undo.end();
        if (cc) {
            controller.fireUndoableEditUpdate(undo, "映像");

            controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), shapes, true));
            controller.synchronizeState(shapes);
        }
        return undo;
    }

    private final static EAbstractUndoableEdit buildReflectionEdit(EditorController controller, ShapeObject[] shapeObjects, float[] args) {
        if (shapeObjects == null || shapeObjects.length == 0)
            return null;
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);
        // kind has already been checked to be 0 or 1 by applyReflection. This builder itself does
        // no such check.
        int kind = (int) args[0];
        float spacingMode = args[1];
        float lineSpacing = args[2];
        float scale = args[3];
        float offset = args[4];
        for (int i = 0; i < shapeObjects.length; i++) {
            ShapeObject shape = shapeObjects[i];
            SharedAttrLib lib = shape.getShareAttLib();
            int row = shape.getReflectAttRow();
            int attLib = shape.getReflectAttLib();
            // The kind is written for every shape. Kind 0 then skips the remaining four fields, so
            // switching the reflection off leaves their stored values as they were.
            int attr = ParagraphAttrHelper.setKind(lib, row, attLib, kind);
            if (kind != 0) {
                if (spacingMode == spacingMode) {
                    // The spacing mode is truncated to an int before it is stored.
                    attr = ParagraphAttrHelper.setSpacingMode(lib, row, attr, (int) spacingMode);
                }
                if (lineSpacing == lineSpacing) {
                    attr = ParagraphAttrHelper.setLineSpacing(lib, row, attr, lineSpacing);
                }
                if (scale == scale) {
                    attr = ParagraphAttrHelper.setScale(lib, row, attr, scale);
                }
                if (offset == offset) {
                    attr = ParagraphAttrHelper.setOffset(lib, row, attr, offset);
                }
            }
            shape.setReflectAttLib(attr);
            shape.setRecalPath(true);
            shape.setShowBoundsChanged(true);
        }
        return undo;
    }

    /**
     * args[0] is an Integer variant, args[1] a Color and args[2] a float array of up to ten values
     * or null. Null is returned when the color slot or controller is null, so no shadow edit is
     * built in that case.
     */
    public static UndoEdit2 applyShadow(EditorController controller, Object[] args, boolean cc) {
        if (args[1] == null || controller == null)
            return null;
        ShapeObject[] shapes = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit undo = new ShapeUndoEditKit.StateUndoableEdit(controller, shapes, shapes, true);
        undo.addEdit(buildShadowEdit(controller, ShapeHelper.expandObjects(shapes), args));
        undo.end();
        if (cc) {
            controller.fireUndoableEditUpdate(undo, "阴影");

            controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), shapes, true));
            controller.synchronizeState(shapes);
        }
        return undo;
    }

    /**
     * Unlike applyShadow, this always registers the edit. It also passes false rather than true
     * when creating the change event.
     */
    public static void applyShadowColor(EditorController controller, Color c, int value) {

        ShapeObject[] selectedObjects = ShapeHelper.expandObjects(controller.getSelectedObjects());

        ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(controller, selectedObjects, selectedObjects);
        edit.addEdit(buildShadowColorEdit(controller, ShapeHelper.expandObjects(selectedObjects), c, value));
        edit.end();
        controller.fireUndoableEditUpdate(edit, "阴影颜色");

        controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), selectedObjects, false));
        controller.synchronizeState(selectedObjects);
    }

    /**
     * Shapes rejected by ShapeHandleUtil.canEditPoints are skipped entirely. The kit still covers
     * them because it is built from the full array.
     */
    public final static UndoEdit2 buildShadowColorEdit(EditorController controller, ShapeObject[] shapeObjects, Color color, int value) {
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);
        for (int i = 0; i < shapeObjects.length; i++) {
            ShapeObject shape = shapeObjects[i];
            if (ShapeHandleUtil.canEditPoints(shape)) {
                SharedAttrLib lib = shape.getShareAttLib();
                int row = shape.getShadowAttRow();
                int attLib = shape.getShadowAttLib();
                Slide2 parent = shape.getParent();
                Integer rgb = null;
                // The old color is resolved against the parent slide's color scheme when the shape
                // has a parent, and without a scheme otherwise.
                Color oldColor = CharAttrHelper.resolveColor(lib, row, attLib, parent == null ? null : shape.getParent().getColorScheme(), 0);
                // the shadow image is rebuilt only when the color really changes
                if ((oldColor == null) ^ (color == null)
                        || oldColor != null && color != null && !oldColor.equals(color)) {
                    shape.setShadowImageFlag(true);
                }
                // The buffer capacity matches the number of attributes put: -445, -441 and -440
                // make three, and -444 is added only when the size is 20, giving four.
                int size = CharAttrHelper.getSize(lib, row, attLib);
                int buffer = lib.newAttrBuffer(size == 20 ? 4 : 3);
                lib.putAttr(buffer, -445, 1);
                if (size == 20) {
                    lib.putAttr(buffer, -444, 13);
                }
                lib.putAttr(buffer, -441, value);
                if (color != null) {
                    rgb = color.getRGB();
                }
                // A null color puts a null rgb value into the buffer rather than skipping the
                // attribute.
                lib.putAttr(buffer, -440, rgb);
                shape.setShadowAttLib(lib.commit(buffer, row, attLib));
                // Changing the shadow color also switches 3D off for the shape.
                shape.setThreeDAttLib(AttributeChecker.setThreeDOn(lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(), false));
                shape.setShowBoundsChanged(true);
            }
        }
        return undo;
    }

    /**
     * lead and gap are relative nudges, added to each shape's current shadow offset.
     */
    public static void offsetShadow(EditorController controller, int lead, int gap) {
        ShapeObject[] selectedObjects = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(controller, selectedObjects, selectedObjects);
        edit.addEdit(buildShadowOffsetEdit(controller, ShapeHelper.expandObjects(selectedObjects), lead, gap));
        edit.end();

        controller.fireUndoableEditUpdate(edit, "微移阴影");
        controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), selectedObjects, true));
        controller.synchronizeState(selectedObjects);
    }

    public final static UndoEdit2 buildShadowOffsetEdit(EditorController controller, ShapeObject[] shapeObjects, int lead, int gap) {
        return buildShadowMoveEdit(controller, shapeObjects, lead, gap, false);
    }

    /**
     * Worked example: with a stored lead of 5 and lead 2, a relative move writes 7, while an
     * absolute move writes 2. The buffer holds -445, -443 and -442, plus -444 when the size is 20.
     */
    public final static UndoEdit2 buildShadowMoveEdit(EditorController controller, ShapeObject[] shapeObjects, int lead, int gap, boolean absolute) {
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);

        for (int i = 0; i < shapeObjects.length; ++i) {
            ShapeObject shape = shapeObjects[i];
            if (ShapeHandleUtil.canEditPoints(shape)) {
                SharedAttrLib lib = shape.getShareAttLib();
                int row = shape.getShadowAttRow();
                int attLib = shape.getShadowAttLib();
                int size = CharAttrHelper.getSize(lib, row, attLib);
                int count = size == 20 ? 4 : 3;
                int buffer = lib.newAttrBuffer(count);
                lib.putAttr(buffer, -445, 1);
                if (size == 20) {
                    lib.putAttr(buffer, -444, 13);
                }

                // absolute sets the offset, otherwise it is added to the current one
                lib.putAttr(buffer, -443, absolute ? lead : CharAttrHelper.getLead(lib, row, attLib) + lead);
                lib.putAttr(buffer, -442, absolute ? gap : CharAttrHelper.getGap(lib, row, attLib) + gap);
                attLib = lib.commit(buffer, row, attLib);
                shape.setShadowAttLib(attLib);
                // As with the color edit, 3D is switched off for every shape whose shadow is
                // moved.
                row = shape.getThreeDAttRow();
                attLib = shape.getThreeDAttLib();
                attLib = AttributeChecker.setThreeDOn(lib, row, attLib, false);
                shape.setThreeDAttLib(attLib);
                shape.setRecalPath(true);
                shape.setShowBoundsChanged(true);
            }
        }

        return undo;
    }

    /**
     * Each editable shape gets its shadow image flag raised unconditionally. The buffer holds -445
     * and -439, plus -444 when the size is 20.
     */
    public final static UndoEdit2 buildShadowAlphaEdit(EditorController controller, ShapeObject[] shapeObjects) {
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);

        for (int i = 0; i < shapeObjects.length; ++i) {
            ShapeObject shape = shapeObjects[i];
            if (ShapeHandleUtil.canEditPoints(shape)) {
                SharedAttrLib lib = shapeObjects[i].getShareAttLib();
                shape.setShadowImageFlag(true);
                int row = shape.getShadowAttRow();
                int attLib = shape.getShadowAttLib();
                int size = CharAttrHelper.getSize(lib, row, attLib);
                int kerning = CharAttrHelper.getKerning(lib, row, attLib);
                int buffer = lib.newAttrBuffer(size == 20 ? 3 : 2);
                lib.putAttr(buffer, -445, 1);
                if (size == 20) {
                    lib.putAttr(buffer, -444, 13);
                }

                // toggles between 128 and 255
                int newKerning = kerning == 128 ? 255 : 128;
                // Any stored value other than 128, such as 0 or 255, becomes 128; only 128 becomes
                // 255.
                lib.putAttr(buffer, -439, newKerning);
                attLib = lib.commit(buffer, row, attLib);
                shape.setShadowAttLib(attLib);
                row = shape.getThreeDAttRow();
                attLib = shape.getThreeDAttLib();
                attLib = AttributeChecker.setThreeDOn(lib, row, attLib, false);
                shape.setThreeDAttLib(attLib);
                shape.setShowBoundsChanged(true);
            }
        }

        return undo;
    }

    public static void applyShadowAlpha(EditorController controller) {
        ShapeObject[] selectedObjects = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(controller, selectedObjects, selectedObjects);
        edit.addEdit(buildShadowAlphaEdit(controller, ShapeHelper.expandObjects(selectedObjects)));
        edit.end();

        controller.fireUndoableEditUpdate(edit, "绘图命令");

        controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), selectedObjects, false));

        controller.synchronizeState(selectedObjects);
    }

    /**
     * The preset's argument array goes through applyShadow with cc set to true. A preset whose
     * color slot is null therefore produces no edit.
     */
    public static void applyShadowPreset(EditorController controller, int preset) {
        Object[] args = ShapePresets.getShadowPreset(preset);
        applyShadow(controller, args, true);
    }

    /**
     * With a null array, an empty kit is returned; otherwise every shape is changed, with no
     * canEditPoints check.
     */
    public final static EAbstractUndoableEdit buildShadowEdit(EditorController controller, ShapeObject[] shapeObjects, Object[] args) {
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);

        if (shapeObjects == null)
            return undo;

        for (int i = 0; i < shapeObjects.length; ++i) {
            ShapeObject shape = shapeObjects[i];
            SharedAttrLib lib = shape.getShareAttLib();
            int row = shape.getShadowAttRow();
            int attLib = shape.getShadowAttLib();
            // The variant is read inside the loop, so the value 1000 is resolved separately for
            // each shape from that shape's own stored variant.
            int variant = (Integer) args[0];
            if (variant >= 0) {
                attLib = lib.setAttr(row, attLib, -445, 0);
            }


            boolean keepCurrent = false;
            // Variant -1 keeps the stored variant; any other value, including resolved 1000, is
            // written.
            if (variant != -1) {
                int currentVariant = CharAttrHelper.getVariant(lib, row, attLib);
                // 1000 keeps the current variant, or falls back to 1 when there is none
                if (variant == 1000) {
                    keepCurrent = currentVariant > 0;
                    if (!keepCurrent) variant = 1;
                    else variant = currentVariant;
                }

                attLib = CharAttrHelper.setVariant(lib, row, attLib, variant);
            }

            // Variant -1 also enters this branch, since only variant 0 takes the reset path.
            if (variant != 0) {
                Color color = (Color) args[1];
                if (color != null) {
                    attLib = CharAttrHelper.setColorAttr(lib, row, attLib, color);
                    float[] values = (float[]) args[2];
                    // The tenth float, at index 9, is written as attribute -441, or -1 when the
                    // array is null or shorter than ten.
                    attLib = lib.setAttr(row, attLib, -441, values != null && values.length >= 10 ? (int) values[9] : -1);
                }

                float[] params = (float[]) args[2];
                if (params != null) {
                    float mode = params[0];
                    float kerning = params[1];
                    float pitch = params[2];
                    float tiltRatio = params[3];
                    float skew = params[4];
                    float slant = params[5];
                    float gutter = params[6];
                    float padding = params[7];
                    float margin = params[8];
                    // When the stored variant is kept, mode, skew, slant and the tilt ratio are
                    // cleared to NaN so that variant's geometry survives. Kerning, gutter,
                    // padding, margin and pitch are still applied.
                    if (keepCurrent) {
                        mode = Float.NaN;
                        skew = mode;
                        tiltRatio = mode;
                        slant = mode;
                    }

                    if (mode == mode) {
                        attLib = CharAttrHelper.setMode(lib, row, attLib, (int) mode);
                    }

                    if (kerning == kerning) {
                        attLib = CharAttrHelper.setKerning(lib, row, attLib, (int) kerning);
                    }

                    if (gutter == gutter) {
                        attLib = CharAttrHelper.setGutter(lib, row, attLib, gutter);
                    }

                    if (padding == padding) {
                        attLib = CharAttrHelper.setPadding(lib, row, attLib, padding);
                    }

                    if (margin == margin) {
                        attLib = CharAttrHelper.setMargin(lib, row, attLib, margin);
                    }

                    // Pitch, tilt, skew and slant apply only to variant 1.
                    if (variant == 1) {
                        if (pitch == pitch) {
                            // A stored pitch of 0 is treated as 1 to avoid dividing by zero below.
                            float oldPitch = CharAttrHelper.getPitch(lib, row, attLib);
                            if (oldPitch == 0.0F) {
                                oldPitch = 1.0F;
                            }

                            attLib = CharAttrHelper.setPitch(lib, row, attLib, pitch);
                            float ratio;
                            if (tiltRatio != tiltRatio) {
                                // Without a given ratio, tilt keeps its proportion to pitch.
                                // Example: old pitch 2 and tilt 4 give ratio 2, so a new pitch of
                                // 3 writes tilt 6. The tilt is read from the index returned by
                                // setPitch.
                                ratio = CharAttrHelper.getTilt(lib, row, attLib) / oldPitch;
                            } else {
                                ratio = tiltRatio;
                            }

                            attLib = CharAttrHelper.setTilt(lib, row, attLib, ratio * pitch);
                        }

                        if (skew == skew) {
                            attLib = CharAttrHelper.setSkew(lib, row, attLib, skew);
                        }

                        if (slant == slant) {
                            attLib = CharAttrHelper.setSlant(lib, row, attLib, slant);
                        }
                    }
                }
            } else {

                // Variant 0 resets tilt to 1, skew and slant to 0, and clears the shadow image
                // flag.
                attLib = CharAttrHelper.setTilt(lib, row, attLib, 1.0F);
                attLib = CharAttrHelper.setSkew(lib, row, attLib, 0.0F);
                attLib = CharAttrHelper.setSlant(lib, row, attLib, 0.0F);
                shape.setShadowImageFlag(false);

            }

            shape.setShadowAttLib(attLib);
            shape.setRecalPath(true);
            shape.setShowBoundsChanged(true);
        }

        return undo;
    }

    /**
     * The first pass classifies the shapes by whether PathUtil.hasVisibleShadow reports a shadow.
     * It stops as soon as both kinds have been seen, since the outcome cannot change after that.
     */
    public final static UndoEdit2 buildShadowToggleEdit(EditorController controller, ShapeObject[] shapeObjects) {
        SolidObjectUndoKit undo = new SolidObjectUndoKit(controller, shapeObjects, 0);

        if (shapeObjects != null) {
            boolean hasShadow = false;
            boolean hasNoShadow = false;

            for (int i = 0; i < shapeObjects.length; ++i) {
                ShapeObject shape = shapeObjects[i];
                shape.getShareAttLib();
                if (PathUtil.hasVisibleShadow(shape)) {
                    hasShadow = true;
                } else {
                    hasNoShadow = true;
                }

                if (hasShadow && hasNoShadow) {
                    break;
                }
            }

            for (int i = 0; i < shapeObjects.length; ++i) {
                ShapeObject shape = shapeObjects[i];
                // The bounds flag is raised on every shape, including those that canEditPoints
                // rejects.
                shape.setShowBoundsChanged(true);
                SharedAttrLib lib = shape.getShareAttLib();
                int row = shape.getShadowAttRow();
                int attLib = shape.getShadowAttLib();
                if (ShapeHandleUtil.canEditPoints(shape)) {
                    int newAttLib;
                    // shadows are switched off only when every selected shape has one
                    if (hasShadow && hasNoShadow || !hasShadow || hasNoShadow) {
                        // Shapes for which isItalic reports true are left unchanged. Because of
                        // the continue, they also skip the setRecalPath call at the end of the
                        // loop.
                        if (CharAttrHelper.isItalic(lib, row, attLib)) {
                            continue;
                        }
                        if (AttributeChecker.isThreeDOn(lib, shape.getThreeDAttRow(), shape.getThreeDAttLib())) {
                            shape.setThreeDAttLib(AttributeChecker.setThreeDOn(lib, shape.getThreeDAttRow(),
                                    shape.getThreeDAttLib(), false));
                        }

                        // The buffer holds -445, plus -444 when the size is 20, matching the
                        // capacity of 1 or 2.
                        int size = CharAttrHelper.getSize(lib, row, attLib);
                        int buffer = lib.newAttrBuffer(size == 20 ? 2 : 1);
                        lib.putAttr(buffer, -445, 1);
                        if (size == 20) {
                            lib.putAttr(buffer, -444, 13);
                        }

                        newAttLib = lib.commit(buffer, row, attLib);
                    } else {
                        newAttLib = CharAttrHelper.setShadowEnabled(lib, row, attLib, false);
                    }
                    shape.setShadowAttLib(newAttLib);
                } else if (AttributeChecker.isThreeDOn(lib, shape.getThreeDAttRow(), shape.getThreeDAttLib())) {
                    shape.setThreeDAttLib(AttributeChecker.setThreeDOn(lib, shape.getThreeDAttRow(), shape.getThreeDAttLib(),
                            false));
                }

                shape.setRecalPath(true);
            }
        }

        return undo;
    }

    /**
     * Always registers the edit and fires the change event, with no flag to suppress publishing.
     */
    public static void toggleShadow(EditorController controller) {
        ShapeObject[] selectedObjects = ShapeHelper.expandObjects(controller.getSelectedObjects());
        ShapeUndoEditKit.StateUndoableEdit edit = new ShapeUndoEditKit.StateUndoableEdit(controller, selectedObjects, selectedObjects);
        edit.addEdit(buildShadowToggleEdit(controller, ShapeHelper.expandObjects(selectedObjects)));
        edit.end();

        controller.fireUndoableEditUpdate(edit, "切换阴影");
        controller.getModel().fireStateChangeEvent(ShapeChangeEvent.getEvent(controller.getView(), selectedObjects, true));
        controller.synchronizeState(selectedObjects);
    }

}
