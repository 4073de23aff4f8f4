/*
 * Wraps a pen-engine tool picker that is built by reflection from a class looked up by name. Each
 * public method forwards to the picker method of the same name through reflection. The
 * constructors keep the instance in mVivoToolPicker only when the engine is available and
 * construction succeeds, so every public method checks that field for null first. Values are
 * converted between this package's Pen, PenType and SizeLevel and the engine's PenInternal types,
 * and integer type codes are mapped to PenInternal.PenType. Alpha is rescaled between the public
 * 0-100 scale and the engine's scale, which is 0-255, or 0-100 for watercolor and mark pens. Any
 * failure is logged, and the method returns early or returns false or null instead of throwing.
 */
package com.vivo.penengine.impl;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.vivo.penengine.entity.PenInternal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds a reflected picker that stays null if setup fails, in which case every forwarding method
 * logs and does nothing.
 */
public class VivoToolPickerImpl {
    private static final String TAG = "VivoToolPickerImpl";

    private Context mContext;
    /**
     * Typed as Object because the picker class is only resolved by name at run time, so its
     * methods can only be reached reflectively.
     */
    private Object mVivoToolPicker;

    /**
     * Passing an Activity selects this overload, which differs from the Context one only in its
     * parameter type. If the engine check fails or any reflective step throws, both fields stay
     * null.
     */
    public VivoToolPickerImpl(Activity activity) {
        EngineLog.d(TAG, "invoke construct");

        if (!PenEngineManager.isEngineAvailable(activity)) {
            EngineLog.e(TAG, "init error: engine is not available");
            return;
        }

        try {
            // Resolves the picker class and its single-argument Context constructor by name, then
            // passes the activity to it.
            Class<?> clazz = Class.forName("com.vivo.penengine.view.VivoToolPicker");
            Constructor constructor = clazz.getConstructor(Context.class);
            mVivoToolPicker = constructor.newInstance(activity);
            mContext = activity;
        } catch (Exception e) {
            EngineLog.e(TAG, "init tool picker error", e);
        }
    }

    /**
     * Does the same as the Activity constructor for a plain Context. When the engine is
     * unavailable or construction throws, the wrapper is left inert.
     */
    public VivoToolPickerImpl(Context context) {
        EngineLog.d(TAG, "invoke construct");

        if (!PenEngineManager.isEngineAvailable(context)) {
            EngineLog.e(TAG, "init error: engine is not available");
            return;
        }


        try {
            Class<?> clazz = Class.forName("com.vivo.penengine.view.VivoToolPicker");
            Constructor constructor = clazz.getConstructor(Context.class);
            mVivoToolPicker = constructor.newInstance(context);
            mContext = context;
        } catch (Exception e) {
            EngineLog.e(TAG, "init tool picker error", e);
        }
    }

    /**
     * Turns the engine's pen into the public Pen and returns null for null input. Alpha is
     * rescaled to 0-100 using the type's own maximum. For example, a fountain pen with alpha 128
     * gives 128*100/255 = 50.19, which truncates to 50. A watercolor pen with alpha 60 stays at
     * 60, because its maximum is 100.
     */
    private Pen convertToPen(PenInternal penInternal) {
        if (penInternal == null) {
            return null;
        }
        Pen pen = new Pen();

        int maxAlpha = 255;
        if(penInternal.getType() == PenInternal.PenType.WATERCOLOR_PEN
                || penInternal.getType() == PenInternal.PenType.MARK_PEN) {
            maxAlpha = 100;
        }
        pen.setAlpha((int)(penInternal.getAlpha() * 100.0f / maxAlpha));
        pen.setMaxAlpha((int)(penInternal.getMaxAlpha() * 100.0f / maxAlpha));
        pen.setColor(penInternal.getColor());
        // Any size level other than LEVEL_0 through LEVEL_3, null included, falls through to
        // LEVEL_4.
        pen.setSizeLevel(penInternal.getSizeLevel() == PenInternal.SizeLevel.LEVEL_0
                ? SizeLevel.LEVEL_0 : penInternal.getSizeLevel() == PenInternal.SizeLevel.LEVEL_1
                ? SizeLevel.LEVEL_1 : penInternal.getSizeLevel() == PenInternal.SizeLevel.LEVEL_2
                ? SizeLevel.LEVEL_2 : penInternal.getSizeLevel() == PenInternal.SizeLevel.LEVEL_3
                ? SizeLevel.LEVEL_3 : SizeLevel.LEVEL_4);
        // Integer pen type codes: 1 pencil, 2 fountain pen, 3 mark pen, 4 watercolor pen,
        // 5 lasso, 6 point erase, 7 stroke erase
        pen.setType(penInternal.getType() == PenInternal.PenType.FOUNTAIN_PEN
                ? 2 : penInternal.getType() == PenInternal.PenType.PENCIL
                ? 1 : penInternal.getType() == PenInternal.PenType.WATERCOLOR_PEN
                ? 4 : penInternal.getType() == PenInternal.PenType.MARK_PEN
                ? 3 : penInternal.getType() == PenInternal.PenType.LASSO
                ? 5 : penInternal.getType() == PenInternal.PenType.POINT_ERASE
                ? 6 : 7);

        return pen;
    }

    /**
     * Is the inverse of the integer mapping in convertToPen. A code outside 1-7 yields null, and
     * callers pass that null on to the engine unchanged.
     */
    private PenInternal.PenType convertToPenType(int penType) {
        if(penType == 2) {
            return PenInternal.PenType.FOUNTAIN_PEN;
        } else if(penType == 1) {
            return PenInternal.PenType.PENCIL;
        } else if(penType == 3) {
            return PenInternal.PenType.MARK_PEN;
        } else if(penType == 4) {
            return PenInternal.PenType.WATERCOLOR_PEN;
        } else if(penType == 5) {
            return PenInternal.PenType.LASSO;
        } else if(penType == 6) {
            return PenInternal.PenType.POINT_ERASE;
        } else if(penType == 7) {
            return PenInternal.PenType.STROKE_ERASE;
        }
        return null;
    }

    /**
     * Maps the public PenType one to one onto the engine enum by name. An unmatched value, null
     * included, yields null.
     */
    private PenInternal.PenType convertToPenType(PenType penType) {
        if(penType == PenType.FOUNTAIN_PEN) {
            return PenInternal.PenType.FOUNTAIN_PEN;
        } else if(penType == PenType.PENCIL) {
            return PenInternal.PenType.PENCIL;
        } else if(penType == PenType.MARK_PEN) {
            return PenInternal.PenType.MARK_PEN;
        } else if(penType == PenType.WATERCOLOR_PEN) {
            return PenInternal.PenType.WATERCOLOR_PEN;
        } else if(penType == PenType.LASSO) {
            return PenInternal.PenType.LASSO;
        } else if(penType == PenType.POINT_ERASE) {
            return PenInternal.PenType.POINT_ERASE;
        } else if(penType == PenType.STROKE_ERASE) {
            return PenInternal.PenType.STROKE_ERASE;
        }
        return null;
    }

    /**
     * Maps the public size level onto the engine's size level by name. Null or an unmatched value
     * yields null.
     */
    private PenInternal.SizeLevel convertToSizeLevel(SizeLevel sizeLevel) {
        if(sizeLevel == SizeLevel.LEVEL_0) {
            return PenInternal.SizeLevel.LEVEL_0;
        } else if(sizeLevel == SizeLevel.LEVEL_1) {
            return PenInternal.SizeLevel.LEVEL_1;
        } else if(sizeLevel == SizeLevel.LEVEL_2) {
            return PenInternal.SizeLevel.LEVEL_2;
        } else if(sizeLevel == SizeLevel.LEVEL_3) {
            return PenInternal.SizeLevel.LEVEL_3;
        } else if(sizeLevel == SizeLevel.LEVEL_4) {
            return PenInternal.SizeLevel.LEVEL_4;
        }
        return null;
    }

    /**
     * Looks up the no-argument onResume on the picker's runtime class and invokes it. Any
     * reflective failure is logged only.
     */
    public void onResume () {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke onResume: picker is null");
            return;
        }

        EngineLog.d(TAG, "invoke onResume");
        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("onResume");
            method.invoke(mVivoToolPicker);
        } catch (Exception e) {
            EngineLog.e(TAG, "onResume error", e);
        }
    }

    /**
     * Forwards to the picker's no-argument onDestroy in the same way as onResume.
     */
    public void onDestroy () {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke onDestroy: picker is null");
            return;
        }

        EngineLog.d(TAG, "invoke onDestroy");
        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("onDestroy");
            method.invoke(mVivoToolPicker);
        } catch (Exception e) {
            EngineLog.e(TAG, "onDestroy error", e);
        }
    }

    /**
     * Takes an integer type code and a public alpha of 0-100, and converts both before calling the
     * engine's four-argument setPen.
     */
    public void setPen (int type, int alpha, int color, SizeLevel sizeLevel) {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke setPen: picker is null");
            return;
        }

        Class<?> clazzPenType = null;
        Class<?> clazzSizeLevel = null;
        try {
            // These nested engine enums are loaded by binary name because getMethod needs the
            // exact parameter classes. If either is missing, the call is abandoned before anything
            // is invoked.
            clazzPenType = Class.forName("com.vivo.penengine.entity.PenInternal$PenType");
            clazzSizeLevel = Class.forName("com.vivo.penengine.entity.PenInternal$SizeLevel");
        } catch (Exception e) {
            EngineLog.e(TAG, "setPen error: class not exists", e);
            return;
        }
        EngineLog.d(TAG, "invoke setPen: type=" + type + ", alpha=" + alpha
                + ", color=" + color + ", size level=" + sizeLevel.ordinal());

        PenInternal.PenType myPenType = convertToPenType(type);
        PenInternal.SizeLevel mySizeLevel = convertToSizeLevel(sizeLevel);

        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("setPen", clazzPenType, int.class, int.class, clazzSizeLevel);

            // Converts public alpha back to the engine scale with truncation. For example, alpha
            // 50 on a fountain pen (code 2) gives 50*255/100 = 127.5, which becomes 127. On a mark
            // pen (code 3) it stays at 50.
            int maxAlpha = 255;
            // watercolor pen (4) and mark pen (3) use a 0-100 alpha range
            if(type == 4 || type == 3) {
                maxAlpha = 100;
            }
            method.invoke(mVivoToolPicker, myPenType, (int)(alpha * maxAlpha / 100.0f), color, mySizeLevel);
        } catch (Exception e) {
            EngineLog.e(TAG, "setPen error", e);
        }
    }

    /**
     * Does the same as setPen, including the alpha rescaling, but targets the engine's
     * setPenWithAnimator.
     */
    public void setPenWithAnimator (int type, int alpha, int color, SizeLevel sizeLevel) {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke setPenWithAnimator: picker is null");
            return;
        }

        Class<?> clazzPenType = null;
        Class<?> clazzSizeLevel = null;
        try {
            clazzPenType = Class.forName("com.vivo.penengine.entity.PenInternal$PenType");
            clazzSizeLevel = Class.forName("com.vivo.penengine.entity.PenInternal$SizeLevel");
        } catch (Exception e) {
            EngineLog.e(TAG, "setPenWithAnimator error: class not exists", e);
            return;
        }
        EngineLog.d(TAG, "invoke setPenWithAnimator: type=" + type + ", alpha=" + alpha
                + ", color=" + color + ", size level=" + sizeLevel.ordinal());

        PenInternal.PenType myPenType = convertToPenType(type);
        PenInternal.SizeLevel mySizeLevel = convertToSizeLevel(sizeLevel);

        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("setPenWithAnimator", clazzPenType, int.class, int.class, clazzSizeLevel);

            int maxAlpha = 255;
            // watercolor pen (4) and mark pen (3) use a 0-100 alpha range
            if(type == 4 || type == 3) {
                maxAlpha = 100;
            }
            method.invoke(mVivoToolPicker, myPenType, (int)(alpha * maxAlpha / 100.0f), color, mySizeLevel);
        } catch (Exception e) {
            EngineLog.e(TAG, "setPenWithAnimator error", e);
        }
    }

    /**
     * Hands the engine the inner canvas object held by the wrapper rather than the wrapper itself.
     * A null canvasView throws inside the try, so it is only logged.
     */
    public void bindCanvasView(VivoCanvasViewImpl canvasView) {
        if (mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke bindCanvasView: picker is null");
            return;
        }

        EngineLog.d(TAG, "invoke bindCanvasView");
        try {
            // The parameter type is resolved by name so that getMethod matches the engine's
            // declared signature.
            Class<?> clazzVivoCanvasView = Class.forName("com.vivo.penengine.view.VivoCanvasView");
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("bindCanvasView", clazzVivoCanvasView);
            method.invoke(mVivoToolPicker, canvasView.getVivoCanvasView());
        } catch (Exception e) {
            EngineLog.e(TAG, "bindCanvasView error", e);
        }
    }

    /**
     * Unboxes the reflected Boolean result. A missing method, a failed call or a null result all
     * end in the catch and yield false.
     */
    public boolean isShowing() {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke isShowing: picker is null");
            return false;
        }

        EngineLog.d(TAG, "invoke isShowing");
        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("isShowing");
            return (boolean)method.invoke(mVivoToolPicker);
        } catch (Exception e) {
            EngineLog.e(TAG, "isShowing error", e);
            return false;
        }
    }

    /**
     * Forwards to the picker's hide and logs any failure.
     */
    public void hide() {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke hide: picker is null");
            return;
        }

        EngineLog.d(TAG, "invoke hide");
        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("hide");
            method.invoke(mVivoToolPicker);
        } catch (Exception e) {
            EngineLog.e(TAG, "hide error", e);
        }
    }

    /**
     * Forwards to the picker's show and logs any failure.
     */
    public void show() {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke show: picker is null");
            return;
        }

        EngineLog.d(TAG, "invoke show");
        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("show");
            method.invoke(mVivoToolPicker);
        } catch (Exception e) {
            EngineLog.e(TAG, "show error", e);
        }
    }

    /**
     * A null or empty set returns quietly before the picker null check, so nothing is logged in
     * that case.
     */
    public void disablePens(Set<PenType> penTypes) {
        if(penTypes == null || penTypes.size() == 0) {
            return;
        }
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke disablePens: picker is null");
            return;
        }


        boolean enginePrepare = true;
        try {
            // Only confirms the engine enum is loadable. The lookup below uses Set.class, so the
            // resolved class itself is not needed.
            Class.forName("com.vivo.penengine.entity.PenInternal$PenType");
        } catch (Exception e) {
            EngineLog.e(TAG, "disablePens error: class not exists", e);
            enginePrepare = false;
        }
        if(!enginePrepare) {
            return;
        }

        // Converted types are collected in a HashSet, so inputs that map to the same engine type
        // collapse into one entry.
        Set<PenInternal.PenType> result = new HashSet<>();
        for(PenType penType : penTypes) {
            result.add(convertToPenType(penType));
        }
        EngineLog.d(TAG, "invoke disablePens");
        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("disablePens", Set.class);
            method.invoke(mVivoToolPicker, result);
        } catch (Exception e) {
            EngineLog.e(TAG, "disablePens error", e);
        }
    }

    /**
     * Returns whatever int array the engine produces for the given pen's on-screen position. It
     * returns null when the picker is missing, the enum class cannot be loaded, or the call fails.
     */
    public int[] getPenLocationOnScreen(int penType) {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke getPenLocationOnScreen: picker is null");
            return null;
        }

        boolean enginePrepare = true;
        Class<?> clazzPenType = null;
        try {
            clazzPenType = Class.forName("com.vivo.penengine.entity.PenInternal$PenType");
        } catch (Exception e) {
            EngineLog.e(TAG, "getPenLocationOnScreen error: class not exists", e);
            enginePrepare = false;
        }
        if(!enginePrepare) {
            return null;
        }

        EngineLog.d(TAG, "invoke getPenLocationOnScreen: type=" + penType);
        // A code outside 1-7 converts to null and is still passed to the engine.
        PenInternal.PenType myPenType = convertToPenType(penType);

        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("getPenLocationOnScreen", clazzPenType);
            return (int[])method.invoke(mVivoToolPicker, myPenType);
        } catch (Exception e) {
            EngineLog.e(TAG, "getPenLocationOnScreen error", e);
        }
        return null;
    }

    /**
     * Reads the engine's current pen and converts it through convertToPen. It returns null on any
     * failure, or when the engine itself returns null.
     */
    public Pen getCurrentPen() {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke getCurrentPen: picker is null");
            return null;
        }

        boolean enginePrepare = true;
        try {
            Class.forName("com.vivo.penengine.entity.PenInternal");
        } catch (Exception e) {
            EngineLog.e(TAG, "getCurrentPen error: class not exists", e);
            enginePrepare = false;
        }
        if(!enginePrepare) {
            return null;
        }

        EngineLog.d(TAG, "invoke getCurrentPen");

        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("getCurrentPen");
            // A result of any other type fails the cast and is handled by the catch, which returns
            // null.
            PenInternal myPen = (PenInternal)method.invoke(mVivoToolPicker);
            return convertToPen(myPen);
        } catch (Exception e) {
            EngineLog.e(TAG, "getCurrentPen error", e);
        }
        return null;
    }

    /**
     * Asks the picker to attach itself to the given parent view. Unlike the other forwarders, it
     * writes no debug log before invoking.
     */
    public void addToViewGroup(ViewGroup parentView) {
        if(mVivoToolPicker == null) {
            EngineLog.e(TAG, "failed to invoke addToViewGroup: picker is null");
            return;
        }

        try {
            Class<?> clazz = mVivoToolPicker.getClass();
            Method method = clazz.getMethod("addToViewGroup", ViewGroup.class);
            method.invoke(mVivoToolPicker, parentView);
        } catch (Exception e) {
            EngineLog.e(TAG, "addToViewGroup error", e);
        }
    }
}
